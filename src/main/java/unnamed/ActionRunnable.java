/*
 * Holds an owner, a name and a kind so that run later makes one of two static y1 calls with the
 * owner and name: kind 0 selects m, and every other byte value selects c.
 */
package unnamed;

public final class ActionRunnable implements Runnable{
    public final com.applovin.impl.y1 owner;
    public final String name;
    public final byte kind;
    public ActionRunnable(com.applovin.impl.y1 owner, String name, byte kind) {
        this.kind = kind;
        this.owner = owner;
        this.name = name;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 0:
                com.applovin.impl.y1.m(this.owner, this.name);
                return;
            default:
                com.applovin.impl.y1.c(this.owner, this.name);
                return;
        }
    }


}

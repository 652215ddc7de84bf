/*
 * Holds a chain of LockFreeNode segments and works on the one held in _cur$volatile, which is read
 * and swapped through Unsafe at curOffset. addLast, removeFirst and close each retry in a loop. On
 * each pass they call the same operation on the current node, and when that node turns the request
 * away they replace it with node.next() by compare-and-swap and try again. size reads only the
 * current node's packed state word.
 */
package unnamed;

import sun.misc.Unsafe;

public class ConcurrentTaskQueue {
    /**
     * Field offset of _cur$volatile, used by every volatile read and compare-and-swap of the
     * current node.
     */
    public static final long curOffset;
    private volatile Object _cur$volatile = new LockFreeNode(8, false);

    static {
        try {
            curOffset = UnsafeHolder.unsafe.objectFieldOffset(ConcurrentTaskQueue.class.getDeclaredField("_cur$volatile"));
        } catch (Throwable th) {
            throw rethrow(th);
        }
    }

    // Rethrows a checked throwable without declaring it.
    private static <T extends Throwable> RuntimeException rethrow(Throwable th) throws T {
        throw (T) th;
    }

    public final boolean addLast(Runnable runnable) {
        while (true) {
            LockFreeNode lockFreeNode = (LockFreeNode) UnsafeHolder.unsafe.getObjectVolatile(this, curOffset);
            // A result of 0 returns true and 2 returns false; 1 advances to the successor node,
            // and any other value loops again on the same node.
            int result = lockFreeNode.addLast(runnable);
            if (result == 0) {
                return true;
            }
            if (result != 1) {
                if (result == 2) {
                    return false;
                }
            } else {
                LockFreeNode next = lockFreeNode.next();
                // Swap in the successor node unless another thread already replaced the current one.
                do {
                } while (!UnsafeHolder.unsafe.compareAndSwapObject(this, curOffset, lockFreeNode, next) && UnsafeHolder.unsafe.getObjectVolatile(this, curOffset) == lockFreeNode);
            }
        }
    }

    public final void close() {
        while (true) {
            Unsafe unsafe = UnsafeHolder.unsafe;
            long offset = curOffset;
            LockFreeNode lockFreeNode = (LockFreeNode) unsafe.getObjectVolatile(this, offset);
            // When close() returns false this node is left behind: the loop advances to next and
            // repeats until some node accepts the close.
            if (lockFreeNode.close()) {
                return;
            }
            LockFreeNode next = lockFreeNode.next();
            do {
            } while (!UnsafeHolder.unsafe.compareAndSwapObject(this, curOffset, lockFreeNode, next) && UnsafeHolder.unsafe.getObjectVolatile(this, offset) == lockFreeNode);
        }
    }

    public final int size() {
        LockFreeNode lockFreeNode = (LockFreeNode) UnsafeHolder.unsafe.getObjectVolatile(this, curOffset);
        long longVolatile = UnsafeHolder.unsafe.getLongVolatile(lockFreeNode, LockFreeNode.STATE_OFFSET);
        // Tail index (bits 30..59) minus head index (bits 0..29) of the packed state.
        return 0x3fffffff & (int) ((longVolatile & 0xfffffffc0000000L) >> 30) - (int) (0x3fffffffL & longVolatile);
    }

    public final Object removeFirst() {
        while (true) {
            Unsafe unsafe = UnsafeHolder.unsafe;
            long offset = curOffset;
            LockFreeNode lockFreeNode = (LockFreeNode) unsafe.getObjectVolatile(this, offset);
            Object first = lockFreeNode.removeFirst();
            // REMOVE_FROZEN is the only result that moves on to the next node; every other value,
            // null included, goes back to the caller.
            if (first != LockFreeNode.REMOVE_FROZEN) {
                return first;
            }
            LockFreeNode next = lockFreeNode.next();
            do {
            } while (!UnsafeHolder.unsafe.compareAndSwapObject(this, curOffset, lockFreeNode, next) && UnsafeHolder.unsafe.getObjectVolatile(this, offset) == lockFreeNode);
        }
    }
}

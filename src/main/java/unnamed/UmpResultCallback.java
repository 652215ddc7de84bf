package unnamed;

import com.bradero.ghsdk.Types;
import com.bradero.ghsdk.reflection.ump.UMP;
import com.bradero.ghsdk.reflection.ump.UMPIntfImpl;

/**
 * Hands a consent result back to UMP: tag 1 for the consent flow's start, 2 for the consent
 * form, 0 for the privacy options form.
 */
public final class UmpResultCallback implements UMPIntfImpl.IOnCompleteListener {
    private final UMP ump;
    private final Types.IListener listener;
    /**
     * Picks which UMP dispatch receives the result.
     */
    private final byte tag;

    public UmpResultCallback(UMP ump, Types.IListener listener, byte tag) {
        this.ump = ump;
        this.listener = listener;
        this.tag = tag;
    }

    @Override
    public void onCompleted(Types.ResultCode resultCode) {
        // Only 1 and 2 are matched; any other tag goes to the privacy options result.
        switch (tag) {
            case 1:
                UMP.dispatchStartConsentFlowResult(ump, listener, resultCode);
                break;
            case 2:
                UMP.dispatchLoadConsentFormResult(ump, listener, resultCode);
                break;
            default:
                UMP.dispatchPrivacyOptionsFormResult(ump, listener, resultCode);
                break;
        }
    }
}

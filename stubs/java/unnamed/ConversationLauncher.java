package unnamed;

import android.app.Activity;
import android.content.Intent;

import java.util.HashMap;
import java.util.Map;

/** Stand-in for the support SDK's screens: opens SupportActivity with what it was asked to show. */
public final class ConversationLauncher {
    public static void showSupport(Activity activity, Map<String, Object> config, boolean fromNotification) {
        show(activity, "support", config);
    }

    public static void showConversation(Activity activity, Map<String, Object> config, boolean fromNotification) {
        show(activity, "conversation", config);
    }

    private static void show(Activity activity, String mode, Map<String, Object> config) {
        Intent intent = new Intent(activity, SupportActivity.class);
        intent.putExtra(SupportActivity.EXTRA_MODE, mode);
        intent.putExtra(SupportActivity.EXTRA_CONFIG, new HashMap<>(config));
        intent.putExtra(SupportActivity.EXTRA_USER, new HashMap<>(UserDataSetter.userData));
        activity.startActivity(intent);
    }
}

package unnamed;

import android.media.AudioAttributes;

/**
 * Audio attribute settings that mark content as not spatialized.
 */
public abstract class AudioAttributesHelper {
    public static void setSpatializationDisabled(AudioAttributes.Builder builder) {
        // A value of 0 is passed as the spatialization behavior.
        builder.setSpatializationBehavior(0);
    }

    public static void setContentNotSpatialized(AudioAttributes.Builder builder) {
        builder.setIsContentSpatialized(false);
    }
}

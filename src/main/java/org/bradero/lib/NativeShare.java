/*
 * Provides a static lookup of the main GF2Activity through its static mainActivity reference,
 * alongside two share entry points.
 */
package org.bradero.lib;

public class NativeShare {
    public static void showNativeShare(String title, String text, String urlString) {
    }

    public static void showNativeShareImage(String title, String text, String imagePath) {
    }

    public static GF2Activity getActivity() {
        return GF2Activity.mainActivity.get();
    }
}

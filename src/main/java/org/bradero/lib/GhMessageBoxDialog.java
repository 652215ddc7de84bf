/*
 * Shows a message box with up to three buttons and reports the pressed button's label, with the
 * title, to NativeUI.nativeMessageBoxResponsed. newInstance stores the five strings in the
 * fragment arguments so they survive fragment recreation, and onCreateDialog reads them back and
 * builds the dialog through Create. Create can also be called directly with any activity.
 */
package org.bradero.lib;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;

public class GhMessageBoxDialog extends DialogFragment {

    public static GhMessageBoxDialog newInstance(
            String title,
            String message,
            String okButton,
            String cancelButton,
            String thirdButton) {
        GhMessageBoxDialog frag = new GhMessageBoxDialog();
        Bundle args = new Bundle();
        args.putString("title", title);
        args.putString("message", message);
        args.putString("okButton", okButton);
        args.putString("cancelButton", cancelButton);
        args.putString("thirdButton", thirdButton);
        frag.setArguments(args);
        return frag;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        String title = getArguments().getString("title");
        String message = getArguments().getString("message");

        String okButton = getArguments().getString("okButton");
        String cancelButton = getArguments().getString("cancelButton");
        String thirdButton = getArguments().getString("thirdButton");

        // The dialog is built on the main activity taken from GF2Activity.mainActivity, not on the
        // fragment's own host.
        return Create(
                getMainActivity(),
                title,
                message,
                okButton,
                cancelButton,
                thirdButton);
    }

    public static Dialog Create(final Activity activity, final String title, final String message, final String okButton, final String cancelButton, final String thirdButton) {
        AlertDialog.Builder aDialog = new AlertDialog.Builder(activity).setTitle(title).setMessage(message);
        // An empty label leaves that button out; a null label would throw NullPointerException on
        // isEmpty, so pass an empty string to omit a button.
        if (!okButton.isEmpty()) {
            aDialog.setPositiveButton(okButton, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // The choice is reported only by title and label, so two buttons with the same
                    // label give the same response.
                    NativeUI.nativeMessageBoxResponsed(title, okButton);
                }
            });
        }
        if (!cancelButton.isEmpty()) {
            aDialog.setNegativeButton(cancelButton, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    NativeUI.nativeMessageBoxResponsed(title, cancelButton);
                }
            });
        }

        if (!thirdButton.isEmpty()) {
            aDialog.setNeutralButton(thirdButton, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    NativeUI.nativeMessageBoxResponsed(title, thirdButton);
                }
            });
        }

        Dialog theDialog = aDialog.create();
        theDialog.getWindow().getDecorView().requestFocus();

        return theDialog;
    }

    private static GF2Activity getMainActivity() {
        return GF2Activity.mainActivity.get();
    }
}

/*
 * A hidden single-line text field that passes soft-keyboard input to native code. The view that
 * most recently ran init() is kept in a static field, and the static show and hide methods act on
 * it on the UI thread through the main activity; they do nothing if either is missing. Each text
 * change sends the whole text to nativeInsertText, the Done action sends a newline, and releasing
 * Back reports lost focus.
 */
package org.bradero.lib;

import android.content.Context;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

public class GF2EditText extends EditText {

    /**
     * The last view to run init(); cleared only when that same view detaches.
     */
    private static GF2EditText m_Instance;
    /**
     * True only while setTextWithoutNotifying runs, so prefilled text is not echoed to native
     * code.
     */
    private boolean m_SuppressNativeCallback;

    public GF2EditText(Context context) {
        super(context);
        init();
    }

    public GF2EditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public GF2EditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    //----------------------------------------
    //  Static methods
    //----------------------------------------

    public static void showKeyboard() {
        showKeyboardInternal("");
    }

    /**
     * Prefills the field with the given text, with null treated as empty, before showing the
     * keyboard.
     */
    public static void showKeyboardExtended(String prefilledText) {
        showKeyboardInternal(prefilledText);
    }

    /**
     * Sets the window to keep the keyboard hidden and hides it for this view's window token; does
     * nothing without an activity or an instance.
     */
    public static void hideKeyboard() {
        final GF2Activity activity = getActivity();
        final GF2EditText instance = m_Instance;
        if (activity == null || instance == null) {
            return;
        }

        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Keep the soft keyboard hidden for this window.
                if (activity.getWindow() != null) {
                    activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
                }

                InputMethodManager input_manager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
                // A view that is not attached has no window token, so the hide call is skipped.
                if ((input_manager != null) && (instance.getWindowToken() != null)) {
                    input_manager.hideSoftInputFromWindow(instance.getWindowToken(), 0);
                }
            }
        });
    }

    // Implemented in native code
    public static native boolean nativeKeyDown(int keyCode);
    public static native boolean nativeKeyUp(int keyCode);
    public static native void nativeKeyBackspace();

    public static native void nativeLoseFocus();
    public static native void nativeInsertText(String text);
    //----------------------------------------
    //  Setup
    //----------------------------------------
    private void init() {
        m_Instance = this;
        // The visible-password variation with no suggestions keeps the keyboard from composing or
        // correcting words, so each key changes the text right away.
        this.setInputType(InputType.TYPE_CLASS_TEXT |
                InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD |
                InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
        this.setSingleLine(true);
        this.setImeOptions(EditorInfo.IME_FLAG_FORCE_ASCII | EditorInfo.IME_FLAG_NO_EXTRACT_UI | EditorInfo.IME_FLAG_NO_FULLSCREEN | EditorInfo.IME_ACTION_DONE);
        this.setCursorVisible(false);
        this.setBackground(null);

        // Callback the view content has changed
        this.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable s) {
                if (!GF2EditText.this.m_SuppressNativeCallback) {
                    // Sends the full current text, not just the change; typing "b" after "a" sends
                    // "ab".
                    GF2EditText.nativeInsertText(s.toString());
                }
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) { }
            public void beforeTextChanged(CharSequence s, int start, int count, int after) { }
        });

        // Send a newline when the IME "done" action fires
        this.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    // Done sends "\n" to native code without changing the field text; returning
                    // true consumes the action.
                    nativeInsertText("\n");
                    return true;
                }
                return false;
            }
        });
    }

    /**
     * Reporting itself as a text editor lets the input method connect to this view.
     */
    @Override
    public boolean onCheckIsTextEditor() {
        return true;
    }

    //----------------------------------------
    //  Life-cycle methods
    //----------------------------------------
    @Override
    public boolean onKeyPreIme(int keyCode, KeyEvent event) {
        // When the "back" button is released, notify the native side that focus is lost.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
            // Acting only on ACTION_UP reports a single Back press once; the event still goes on
            // to the superclass.
            GF2EditText.nativeLoseFocus();
        }

        return super.onKeyPreIme(keyCode, event);
    }


    @Override
    public void onDetachedFromWindow() {
        // Clears the static reference only if it still points here, so a newer instance is not
        // dropped.
        if(m_Instance == this) { m_Instance = null; }
        super.onDetachedFromWindow();
    }

    //----------------------------------------
    //  Internal utilities
    //----------------------------------------
    private void setTextWithoutNotifying(String content) {
        // The flag wraps setText, whose TextWatcher callback runs during the call; the cursor is
        // then placed after the last character.
        this.m_SuppressNativeCallback = true;
        this.setText(content);
        this.setSelection(this.getText().length());
        this.m_SuppressNativeCallback = false;
    }

    /**
     * Returns null when mainActivity is unset, which makes the show and hide methods return early.
     */
    public static GF2Activity getActivity() {
        if (GF2Activity.mainActivity != null) {
            return GF2Activity.mainActivity.get();
        } else {
            return null;
        }
    }

    private static void showKeyboardInternal(final String prefilledText) {
        final GF2Activity activity = getActivity();
        final GF2EditText instance = m_Instance;
        if (activity == null || instance == null) {
            return;
        }

        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Prewriting.
                instance.setTextWithoutNotifying(prefilledText != null ? prefilledText : "");
                // Ensures focus
                instance.requestFocus();
                // Show the keyboard
                InputMethodManager inputMethodManager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
                if(inputMethodManager != null) {
                    // restartInput makes the input method take up the new text and options before
                    // showSoftInput asks for the keyboard; SHOW_IMPLICIT is a request the system
                    // may decline.
                    inputMethodManager.restartInput( instance );
                    inputMethodManager.showSoftInput(instance, InputMethodManager.SHOW_IMPLICIT);
                }
            }
        });
    }
}

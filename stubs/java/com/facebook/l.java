package com.facebook;

/** Stand-in for the Facebook login callback (R8 name l). */
public interface l<RESULT> {
    void onSuccess(RESULT result);

    void onCancel();

    void onError(FacebookException error);
}

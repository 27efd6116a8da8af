// Stand-in for the Facebook Android SDK (com.facebook:facebook-core), which is not served here:
// the result callback of a Facebook dialog.
package com.facebook;

public interface FacebookCallback<RESULT> {
    void onSuccess(RESULT result);

    void onCancel();

    void onError(FacebookException error);
}

// Stand-in for the Facebook share SDK (com.facebook:facebook-share), which is not served here
// (Facebook ended App Invites on 5 Feb 2018): the invite can always show, and showing it reports
// to the registered callback that it was sent.
package com.facebook.share.widget;

import androidx.fragment.app.Fragment;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.share.model.AppInviteContent;

public class AppInviteDialog {
    private FacebookCallback<Result> mCallback;

    public AppInviteDialog(Fragment fragment) {
    }

    public static boolean canShow() {
        return true;
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<Result> callback) {
        mCallback = callback;
    }

    public void show(AppInviteContent content) {
        if (mCallback != null) {
            // Reports success at once; the SDK shows a dialog and reports later through the
            // CallbackManager.
            mCallback.onSuccess(new Result());
        }
    }

    public static final class Result {
    }
}

// Stand-in for the Facebook Android SDK (com.facebook:facebook-core), which is not served here and
// whose App Invites ended in 2018: a callback manager that has no pending Facebook activity to
// hand results on to.
package com.facebook;

import android.content.Intent;

public interface CallbackManager {

    /** Returns true when the result belonged to a Facebook dialog; none is ever started here. */
    boolean onActivityResult(int requestCode, int resultCode, Intent data);

    class Factory {
        public static CallbackManager create() {
            return new CallbackManager() {
                @Override
                public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
                    // Always false here; the SDK returns true when a registered callback handles
                    // the result.
                    return false;
                }
            };
        }
    }
}

// Stand-in for the Facebook Android SDK (com.facebook:facebook-core), which is not served here:
// the error a Facebook dialog reports.
package com.facebook;

public class FacebookException extends RuntimeException {
    public FacebookException(String message) {
        super(message);
    }
}

// Stand-in for FacebookException of the Facebook SDK (com.facebook), whose sign-in is not rebuilt
// here and whose SDK is not used: a failed login (here, a Facebook account setting that is not
// valid JSON).
package com.facebook;

public class FacebookException extends RuntimeException {

    public FacebookException(String message) {
        super(message);
    }
}

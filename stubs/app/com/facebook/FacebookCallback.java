// Stand-in for FacebookCallback of the Facebook SDK (com.facebook), whose sign-in is not rebuilt
// here and whose SDK is not used: the outcome of a login.
package com.facebook;

public interface FacebookCallback<RESULT> {

    void onSuccess(RESULT result);

    void onCancel();

    void onError(FacebookException error);
}

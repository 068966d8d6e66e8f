package com.facebook;

/**
 * Stand-in for the Facebook SDK's FacebookCallback (facebook-core): how a login or a share reports back.
 */
public interface FacebookCallback<RESULT> {
    void onSuccess(RESULT result);

    void onCancel();

    void onError(FacebookException error);
}

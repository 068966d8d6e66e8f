package com.facebook.login;

import android.app.Activity;
import android.content.Intent;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;

import java.util.Collection;
import java.util.UUID;

/**
 * Stand-in for the Facebook Login SDK's LoginManager (facebook-login), with only the members the code
 * calls. No login screen is shown: a login signs in a stand-in user, with a user id and token made for it,
 * and its result comes back through the registered callback manager as the screen's activity result
 * would; it prints the user signed in, or the screen's other answer, and each log-out. Such a result with
 * RESULT_CANCELED is a cancel, with another code or no user an error. The
 * screen answers RESULT_OK unless a test's own call to answerNext sets the code of the next one.
 */
public class LoginManager {
    public static final int REQUEST_CODE = 4101;
    public static final String EXTRA_USER_ID = "user_id";
    public static final String EXTRA_TOKEN = "token";
    private static final LoginManager INSTANCE = new LoginManager();

    private CallbackManager callbackManager;
    private int nextAnswer = Activity.RESULT_OK;

    public static LoginManager getInstance() {
        return INSTANCE;
    }

    public void answerNext(int resultCode) {
        nextAnswer = resultCode;
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
        this.callbackManager = callbackManager;
        callbackManager.registerCallback(REQUEST_CODE, (resultCode, data) -> {
            String userId = data == null ? null : data.getStringExtra(EXTRA_USER_ID);
            if (resultCode == Activity.RESULT_CANCELED) {
                callback.onCancel();
            } else if (resultCode != Activity.RESULT_OK || userId == null) {
                callback.onError(new FacebookException("login failed with result " + resultCode));
            } else {
                AccessToken.setCurrentAccessToken(new AccessToken(data.getStringExtra(EXTRA_TOKEN), userId));
                callback.onSuccess(new LoginResult(AccessToken.getCurrentAccessToken()));
            }
        });
    }

    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        int answer = nextAnswer;
        nextAnswer = Activity.RESULT_OK;
        Intent data = new Intent();
        if (answer == Activity.RESULT_OK) {
            data.putExtra(EXTRA_USER_ID, String.valueOf(Math.abs(UUID.randomUUID().getLeastSignificantBits())));
            data.putExtra(EXTRA_TOKEN, UUID.randomUUID().toString());
            System.out.println("Facebook login: signed in user " + data.getStringExtra(EXTRA_USER_ID));
        } else {
            System.out.println("Facebook login: the screen answered " + answer);
        }
        // With no registerCallback first, this throws, where the SDK would still open its login
        // screen.
        callbackManager.onActivityResult(REQUEST_CODE, answer, data);
    }

    public void logOut() {
        // Only the token is cleared here, while the SDK's log-out also clears the current profile.
        AccessToken.setCurrentAccessToken(null);
        System.out.println("Facebook login: logged out");
    }
}

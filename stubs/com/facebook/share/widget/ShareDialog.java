package com.facebook.share.widget;

import android.app.Activity;
import android.content.Intent;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareLinkContent;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * Stand-in for the Facebook Share SDK's ShareDialog (facebook-share), with only the members the code calls.
 * No dialog is shown: every content shown is printed and kept in one list, in order, and the share is reported done,
 * with a post id made for it, through the registered callback manager as the dialog's activity result
 * would.
 */
public class ShareDialog {
    public static final int REQUEST_CODE = 4102;
    public static final String EXTRA_POST_ID = "post_id";
    public static final List<ShareLinkContent> shared = new ArrayList<>();

    private CallbackManager callbackManager;

    public ShareDialog(Activity activity) {
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<Sharer.Result> callback) {
        this.callbackManager = callbackManager;
        callbackManager.registerCallback(REQUEST_CODE,
                (resultCode, data) -> callback.onSuccess(new Sharer.Result(data.getStringExtra(EXTRA_POST_ID))));
    }

    public void show(ShareLinkContent content) {
        shared.add(content);
        System.out.println("Facebook share dialog: link " + content.getContentUrl());
        // Reports success at once with a random post id, unlike the SDK, whose dialog reports
        // later.
        callbackManager.onActivityResult(REQUEST_CODE, Activity.RESULT_OK,
                new Intent().putExtra(EXTRA_POST_ID, UUID.randomUUID().toString()));
    }
}

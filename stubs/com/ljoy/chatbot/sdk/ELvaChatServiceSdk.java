package com.ljoy.chatbot.sdk;

import android.app.Activity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

/**
 * Stand-in for the AIHelp customer-service SDK (com.ljoy.chatbot.sdk.ELvaChatServiceSdk), with only the
 * static members the code calls. It opens no screen and reaches no server: it keeps what it was given,
 * the init keys, the name and language, and each screen asked for with its arguments, which it prints.
 */
public class ELvaChatServiceSdk {
    public static Activity activity;
    public static String appKey;
    public static String domain;
    public static String appId;
    public static String name;
    public static String language;
    public static final List<List<Object>> shown = new ArrayList<>();

    public static void init(Activity activity, String appKey, String domain, String appId) {
        ELvaChatServiceSdk.activity = activity;
        ELvaChatServiceSdk.appKey = appKey;
        ELvaChatServiceSdk.domain = domain;
        ELvaChatServiceSdk.appId = appId;
    }

    public static void setName(String name) {
        ELvaChatServiceSdk.name = name;
    }

    public static void setSDKLanguage(String language) {
        ELvaChatServiceSdk.language = language;
    }

    public static void showElva(String userName, String uid, String serverId, String showConversationFlag,
                                HashMap<String, Object> config) {
        shown.add(Arrays.asList("elva", userName, uid, serverId, showConversationFlag, config));
        System.out.println("AIHelp: FAQ for " + userName + " (uid " + uid + ", server " + serverId + "), name " + name
                + ", language " + language + ", config " + config);
    }

    public static void showConversation(String uid, String serverId, HashMap<String, Object> config) {
        shown.add(Arrays.asList("conversation", uid, serverId, config));
        System.out.println("AIHelp: staff chat for uid " + uid + ", server " + serverId + ", name " + name
                + ", language " + language + ", config " + config);
    }
}

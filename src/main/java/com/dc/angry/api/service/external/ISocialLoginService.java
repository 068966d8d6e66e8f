/*
 * Handles third-party social login. login takes an Activity and resolves to an immutable
 * UidAndToken, getLoginInfo and isTourist read the current state, and logout also takes an
 * Activity. UidAndToken keeps a login type that callers can read either as stored or, with compat
 * set, translated through a fixed table. SocialEx failures come only from SocialExFactory, whose
 * two constants carry the codes 105001 and 105002.
 */
package com.dc.angry.api.service.external;

import android.app.Activity;

import com.dc.angry.api.service.ServiceFinderProxy;
import com.dc.angry.base.ex.DcEx;
import com.dc.angry.base.ex.IExFactory;
import com.dc.angry.base.proxy.IUserStateListener;
import com.dc.angry.base.task.ITask;

/**
 * Social login service
 */
public interface ISocialLoginService {

    ITask<UidAndToken> login(Activity activity);

    UidAndToken getLoginInfo();

    boolean isTourist();

    void logout(Activity activity);

    /**
     * Unlike ILoginService.registerUserStateListener, this returns nothing, so the caller gets no
     * handle to unregister the listener.
     */
    void registerUserStateListener(IUserStateListener listener);

    class SocialEx extends DcEx {
        private SocialEx(String message, int code, Throwable cause, Integer subCode, String extra) {
            super(message, code, cause, subCode, extra);
        }
    }

    enum SocialExFactory implements IExFactory<SocialEx> {
        SOCIAL_ERROR(105001),
        SOCIAL_CANCEL(105002)
        ;
        private int code;

        SocialExFactory(int code) {
            this.code = code;
        }

        @Override
        public SocialEx create(Throwable cause, Integer subCode, String extra) {
            return new SocialEx(ServiceFinderProxy.getMsgHelper().getMessage(name()),
                                code, cause, subCode, extra);
        }

        @Override
        public SocialEx create(Throwable cause) {
            return create(cause, null, null);
        }

        public SocialEx create(Integer subCode) {
            return create(null, subCode, null);
        }

        @Override
        public SocialEx create() {
            // The cast picks create(Throwable) over create(Integer), which also accepts null.
            return create((Throwable) null);
        }
    }

    class UidAndToken {
        /**
         * All four fields are final and set once in the constructor. loginType is private and can
         * be read only through getLoginType.
         */
        public final String uid;
        public final String token;
        public final String attach;
        private final String loginType;

        public UidAndToken(String loginType, String uid, String token) {
            // Passes an empty string for attach, so attach is null only if the four-argument form
            // is given null.
            this(loginType, uid, token, "");
        }


        public UidAndToken(String loginType, String uid, String token, String attach) {
            this.uid = uid;
            this.token = token;
            this.attach = attach;
            this.loginType = loginType;
        }

        public String getLoginType(boolean compat) {
            // With compat false, the stored value is returned unchanged. With compat true, it goes
            // through the table below, so "105" yields "google".
            return compat ? compatOldUidType(loginType) : loginType;
        }

        private String compatOldUidType(String uidType) {
            // A switch on a String calls hashCode on its selector, so with compat true a null
            // loginType throws NullPointerException here.
            switch (uidType) {
                case "101":
                    return "facebook";
                case "102":
                    return "twitter";
                case "103":
                    return "vkontakte";
                case "104":
                    return "apple";
                case "105":
                    return "google";
                case "106":
                    return "huawei";
                case "107":
                    return "13";
                case "108":
                    return "15";
                case "109":
                    return "20";
                case "110":
                // "110" and "118" both map to "7", so the translation cannot be reversed for these
                // two codes.
                case "118":
                    return "7";
                case "111":
                    return "21";
                case "112":
                    return "17";
                case "113":
                    return "38";
                case "114":
                    return "37";
                case "115":
                    return "24";
                case "116":
                    return "11";
                case "117":
                    return "27";
                case "119":
                    return "5";
                case "120":
                    return "8";
                case "121":
                    return "ap";
                default:
                    // Codes not listed, for example "122" or an already translated "google", are
                    // returned unchanged.
                    return uidType;
            }
        }

    }
}

/*
 * Sets out the login contract: registering a user state listener returns an unregister action,
 * login yields a mutable UserInfo asynchronously, and logout. Failures are LoginEx objects, which
 * only code inside this interface can build, through LoginExFactory. Each factory constant carries
 * a fixed numeric code and looks up its message by its own name through ServiceFinderProxy's
 * message helper.
 */
package com.dc.angry.api.service.external;

import com.dc.angry.api.aop.ano.Aop;
import com.dc.angry.api.service.ServiceFinderProxy;
import com.dc.angry.base.arch.action.Action0;
import com.dc.angry.base.ex.DcEx;
import com.dc.angry.base.ex.IExFactory;
import com.dc.angry.base.proxy.IUserStateListener;
import com.dc.angry.base.task.ITask;

/**
 * Login service
 */
public interface ILoginService {
    /**
     * Register an user state listener
     *
     * @param listener the listener
     * @return an Action0 that can unregister the registered listener
     */
    Action0 registerUserStateListener(IUserStateListener listener);

    /**
     * The handler is named by a fully qualified class-name string, so the compiler does not catch
     * a renamed or moved handler class.
     */
    @Aop(useString = "com.dc.angry.inner.aop.handler.LogViewHandler")
    ITask<UserInfo> login();

    void logout();

    /**
     * Plain mutable holder whose fields start as null and false until a setter runs, so uid, token
     * and the other strings may be unset when read.
     */
    class UserInfo {
        private String uid;
        private String token;
        private boolean isTourist;
        private String serviceProvider;
        private String refreshToken;

        public String getUid() {
            return uid;
        }

        public void setUid(String uid) {
            this.uid = uid;
        }

        public String getToken() {
            return token;
        }

        public void setToken(String token) {
            this.token = token;
        }

        public boolean getIsTourist() {
            return isTourist;
        }

        public void setIsTourist(boolean tourist) {
            isTourist = tourist;
        }

        public void setServiceProvider(String provider) {
            this.serviceProvider = provider;
        }

        public String getServiceProvider() {
            return serviceProvider;
        }

        public String getRefreshToken() {
            return refreshToken;
        }

        public void setRefreshToken(String refreshToken) {
            this.refreshToken = refreshToken;
        }
    }

    class LoginEx extends DcEx {
        /**
         * The constructor is private, so only code inside ILoginService, here the factory below,
         * can create a LoginEx.
         */
        private LoginEx(String message, int code, Throwable cause, Integer subCode, String extra) {
            super(message, code, cause, subCode, extra);
        }
    }

    enum LoginExFactory implements IExFactory<LoginEx> {
        /**
         * Codes come from the constructor argument, not the declaration order:
         * LOGIN_THIRD_RETAIL_CANCEL is declared third but carries 101007. Constants can therefore
         * be reordered without changing their codes.
         */
        LOGIN_THIRD_ERROR(101001),
        LOGIN_THIRD_CANCEL(101002),
        LOGIN_THIRD_RETAIL_CANCEL(101007),
        LOGIN_UCENTER_ERROR(101003),
        LOGIN_GATEWAY_IP_BANNED(101004),
        LOGIN_GATEWAY_ERROR(101005),
        LOGIN_GATEWAY_DISCONNECT(101006),
        LOGIN_UNKNOWN(101999),
        ;
        private int code;

        LoginExFactory(int code) {
            this.code = code;
        }

        @Override
        public LoginEx create(Throwable cause, Integer subCode, String extra) {
            // The constant's name is the message key, so renaming a constant also changes which
            // message is looked up.
            return new LoginEx(ServiceFinderProxy.getMsgHelper().getMessage(name()),
                    code, cause, subCode, extra);
        }

        @Override
        public LoginEx create(Throwable cause) {
            return create(cause, null, null);
        }

        public LoginEx create(Integer subCode) {
            return create(null, subCode, null);
        }

        @Override
        public LoginEx create() {
            // The cast selects create(Throwable). A bare null would match both create(Throwable)
            // and create(Integer) and would not compile because the call is ambiguous.
            return create((Throwable) null);
        }
    }
}

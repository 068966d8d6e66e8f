/*
 * Account contract for token login, binding, unbinding and listing platform bindings, each
 * returning an ITask. Errors are AccountEx instances made by AccountExFactory, whose constants
 * each carry a numeric code and get their message by constant name.
 */
package com.dc.angry.api.service.external;

import com.dc.angry.api.service.ServiceFinderProxy;
import com.dc.angry.base.arch.AngryVoid;
import com.dc.angry.base.ex.DcEx;
import com.dc.angry.base.ex.IExFactory;
import com.dc.angry.base.task.ITask;

import java.util.List;

public interface IAccountService {

    enum AccountExFactory implements IExFactory<AccountEx> {
        /**
         * Codes use the 102xxx range with 102999 for unknown; declaration order is not numeric
         * order, e.g. TOKEN_ERROR 102012 comes before TOKEN_INVALID 102010.
         */
        ACCOUNT_PARAM_ERROR(102001),
        ACCOUNT_UCENTER_ERROR(102002),
        ACCOUNT_GATEWAY_IP_BANNED(102003),
        ACCOUNT_GATEWAY_ERROR(102004),
        ACCOUNT_GATEWAY_DISCONNECT(102005),
        ACCOUNT_NOT_LOGIN(102006),
        ACCOUNT_PLATFORM_NOT_FOUND(102007),
        ACCOUNT_THIRD_ERROR(102008),
        ACCOUNT_THIRD_CANCEL(102009),
        ACCOUNT_TOKEN_ERROR(102012),
        ACCOUNT_TOKEN_INVALID(102010),
        ACCOUNT_TOKEN_NIL(102011),
        ACCOUNT_UNKNOWN(102999),
        ;
        private int code;

        AccountExFactory(int code) {
            this.code = code;
        }

        public AccountEx create(Throwable cause, Integer subCode, String extra) {
            // The message comes from ServiceFinderProxy.getMsgHelper keyed by the constant name,
            // e.g. "ACCOUNT_NOT_LOGIN", so the service dispatcher has to be set up first.
            return new AccountEx(ServiceFinderProxy.getMsgHelper().getMessage(name()), code, cause, subCode, extra);
        }

        @Override
        public AccountEx create(Throwable cause) {
            return create(cause, null, null);
        }

        public AccountEx create() {
            return create((Throwable) null);
        }
    }

    class AccountInfo {
        public String account;
        public String password;
    }

    class BindInfo {
        public String platform;
        public String state;
        public String token;
    }

    class AccountEx extends DcEx {
        /**
         * Private, so only code inside IAccountService, here the factory, can construct it.
         */
        private AccountEx(String msg, int code, Throwable cause, Integer subCode, String extra) {
            super(msg, code, cause, subCode, extra);
        }
    }


    ITask<ILoginService.UserInfo> tokenLogin();

    ITask<AngryVoid> bind(String platform);

    ITask<AngryVoid> unBind(String platform);

    ITask<List<String>> getBindingList();
}

/*
 * Identity authentication contract: authenticate, with a flag for whether it is required, and a
 * state query, both resolving to an AuthReturnInfo. AuthExFactory holds a single constant with
 * code 1 and builds AuthEx with a message looked up by name.
 */
package com.dc.angry.api.service.external;

import com.dc.angry.api.service.ServiceFinderProxy;
import com.dc.angry.base.ex.DcEx;
import com.dc.angry.base.ex.IExFactory;
import com.dc.angry.base.task.ITask;

public interface IAuthenticateService {

    enum AuthExFactory implements IExFactory<AuthEx> {
        AUTHENTICATE_UNKNOWN(1),
        ;
        private int code;

        AuthExFactory(int code) {
            this.code = code;
        }

        public AuthEx create(Throwable cause, Integer subCode, String extra) {
            return new AuthEx(ServiceFinderProxy.getMsgHelper().getMessage(name()), code, cause, subCode, extra);
        }

        @Override
        public AuthEx create(Throwable cause) {
            return create(cause, null, null);
        }

        /**
         * Shortcut for a subCode alone; cause and extra stay null.
         */
        public AuthEx create(Integer subCode) {
            return create(null, subCode, null);
        }

        @Override
        public AuthEx create() {
            // The cast is needed because create(Integer) also accepts a bare null, which would
            // make the call ambiguous.
            return create((Throwable) null);
        }
    }

    class AuthEx extends DcEx {
        /**
         * Private, so only code in IAuthenticateService, here AuthExFactory, can construct it.
         */
        private AuthEx(String msg, int code, Throwable cause, Integer subCode, String extra) {
            super(msg, code, cause, subCode, extra);
        }
    }

    class AuthReturnInfo {
        public AuthReturnInfo(String Birthday, int IsAdult, int Sex, int IsExtraBonus) {
            this.Birthday = Birthday;
            this.IsAdult = IsAdult;
            this.Sex = Sex;
            this.IsExtraBonus = IsExtraBonus;
        }

        /**
         * Sex and IsExtraBonus keep the int default of 0 here.
         */
        public AuthReturnInfo(String Birthday, int IsAdult) {
            this.Birthday = Birthday;
            this.IsAdult = IsAdult;
        }

        public String Birthday;
        public int IsAdult;
        public int Sex;
        public int IsExtraBonus;
    }

    ITask<AuthReturnInfo> authenticate(boolean isRequired);

    ITask<AuthReturnInfo> queryAuthenticateState();

}

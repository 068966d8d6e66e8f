/*
 * Looks up the text of error codes and makes the common SDK exceptions. Each factory constant
 * pairs a numeric code with its own name, and that name is the key passed to getMessage.
 */
package com.dc.angry.api.service.helper;

import com.dc.angry.api.service.ServiceFinderProxy;
import com.dc.angry.base.ex.DcEx;
import com.dc.angry.base.ex.IExFactory;

/**
 * Messages of the error codes in the engine's language, looked up by the factory constant's name.
 */
public interface IErrorMsgHelper {

    enum DcCommonExFactory implements IExFactory<DcCommonEx> {
        COMMON_METHOD_SYNC_ERROR(199001),
        COMMON_UNKNOWN(199999),
        ;
        private int code;

        DcCommonExFactory(int code) {
            this.code = code;
        }

        @Override
        public DcCommonEx create(Throwable cause, Integer subCode, String extra) {
            // The message is fetched when the exception is made, using the constant's name as the
            // key. For example, COMMON_UNKNOWN.create() looks up "COMMON_UNKNOWN" and gets code
            // 199999.
            return new DcCommonEx(ServiceFinderProxy.getMsgHelper().getMessage(name()), code, cause, subCode, extra);
        }

        @Override
        public DcCommonEx create(Throwable cause) {
            return create(cause, null, null);
        }

        /**
         * Passes a null cause, and through the one-argument create also a null subCode and a null
         * extra.
         */
        public DcCommonEx create() {
            return create((Throwable) null);
        }
    }

    class DcCommonEx extends DcEx {
        /**
         * The constructor is private, so only code inside this interface, namely the factory
         * above, can build the exception.
         */
        private DcCommonEx(String msg, int code, Throwable cause, Integer subCode, String extra) {
            super(msg, code, cause, subCode, extra);
        }
    }

    String getMessage(String key);

    void load(String language);
}

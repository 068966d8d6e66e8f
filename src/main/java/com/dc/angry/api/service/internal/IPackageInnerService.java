/*
 * Declares package queries: app secret, engine language, SDK version, a GDPR flag and the
 * initialized state. The error type is built only through the enum factory, where each constant
 * holds a numeric code and looks up its message by its own name.
 */
package com.dc.angry.api.service.internal;

import com.dc.angry.api.service.ServiceFinderProxy;
import com.dc.angry.base.ex.DcEx;
import com.dc.angry.base.ex.IExFactory;

public interface IPackageInnerService {

    String getAppSecret();

    String getEngineLanguage();

    String getSdkVersion();

    Boolean isGDPREnabled();

    boolean isInitialized();

    class PackageEx extends DcEx {
        /**
         * The constructor is private but reachable from PackageExFactory, because both are nested
         * in the same interface.
         */
        private PackageEx(String msg, int code, Throwable cause, Integer subCode, String extra) {
            super(msg, code, cause, subCode, extra);
        }
    }

    enum PackageExFactory implements IExFactory<PackageEx> {

        PACKAGE_INIT_FAILED(106001);

        private int code;

        PackageExFactory(int code) {
            this.code = code;
        }

        @Override
        public PackageEx create(Throwable cause, Integer subCode, String extra) {
            // The message key is the constant's name, so renaming a constant changes which text is
            // looked up.
            String msg = ServiceFinderProxy.getMsgHelper().getMessage(name());
            return new PackageEx(msg, code, cause, subCode, extra);
        }

        @Override
        public PackageEx create(Throwable cause) {
            // Sub code and extra are passed as null; create() passes a null cause as well.
            return create(cause, null, null);
        }

        @Override
        public PackageEx create() {
            // create() and create(cause) both end in the three-argument overload, which does the
            // message lookup.
            return create((Throwable) null);
        }
    }

}

/*
 * Offers a single asynchronous share call that takes a type and data pair. Failures are ShareEx
 * objects produced through ShareExFactory, which uses fixed 108xxx codes and name-based messages.
 */
package com.dc.angry.api.service.external;

import com.dc.angry.api.service.ServiceFinderProxy;
import com.dc.angry.base.ex.DcEx;
import com.dc.angry.base.ex.IExFactory;
import com.dc.angry.base.task.ITask;

/**
 * Share service
 */
public interface IShareService {
    class ShareInfo {
        public String shareType; //分享类型
        public String shareData; //分享数据
    }

    ITask<String> share(ShareInfo info);

    class ShareEx extends DcEx {
        private ShareEx(String message, int code, Throwable cause, Integer subCode, String extra) {
            super(message, code, cause, subCode, extra);
        }
    }

    /**
     * Unlike the pay and login factories, this enum has no create(Integer), so a sub-code must be
     * passed through the three-argument create.
     */
    enum ShareExFactory implements IExFactory<ShareEx> {
        SHARE_PARAM_ERROR(108001),//参数错误
        SHARE_THIRD_ERROR(108002),//三方错误
        SHARE_THIRD_CANCEL(108003),//三方取消
        SHARE_UNKNOWN(108999);//未知错误
        private int code;

        ShareExFactory(int code) {
            this.code = code;
        }

        @Override
        public ShareEx create(Throwable cause, Integer subCode, String extra) {
            return new ShareEx(ServiceFinderProxy.getMsgHelper().getMessage(name()),
                code, cause, subCode, extra);
        }

        @Override
        public ShareEx create(Throwable cause) {
            return create(cause, null, null);
        }

        @Override
        public ShareEx create() {
            // create(null) is not ambiguous here because create(Throwable) is the only
            // one-argument overload.
            return create(null);
        }
    }
}

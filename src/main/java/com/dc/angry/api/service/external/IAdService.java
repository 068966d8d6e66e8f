/*
 * Declares showing an ad for a scene and querying status, each returning an ITask, together with
 * the numeric error codes and exception type used for ad failures.
 */
package com.dc.angry.api.service.external;

import com.dc.angry.api.aop.ano.Aop;
import com.dc.angry.api.service.ServiceFinderProxy;
import com.dc.angry.base.arch.AngryVoid;
import com.dc.angry.base.ex.DcEx;
import com.dc.angry.base.ex.IExFactory;
import com.dc.angry.base.task.ITask;

public interface IAdService {
    @Aop(useString = "com.dc.angry.inner.aop.handler.LogViewHandler")
    ITask<AngryVoid> show(String scene);

    @Aop(useString = "com.dc.angry.inner.aop.handler.LogViewHandler")
    ITask<AngryVoid> getStatus();

    enum AdExFactory implements IExFactory<AdEx> {
        AD_PARAM_ERROR(103004),
        AD_NOT_READY(103001),
        AD_NOT_REWARD(103002),
        AD_PLAYBACK_FAILED(103003),
        AD_UNKNOWN(103999);

        private int code;

        AdExFactory(int code) {
            this.code = code;
        }

        @Override
        public AdEx create(Throwable cause, Integer subCode, String extra) {
            // The message is looked up by the constant's name, e.g. AD_NOT_READY, and the code is
            // that constant's number, 103001 in that case.
            return new AdEx(ServiceFinderProxy.getMsgHelper().getMessage(name()), code, cause, subCode, extra);
        }

        @Override
        public AdEx create(Throwable cause) {
            return create(cause, null, null);
        }

        @Override
        public AdEx create() {
            return create(null);
        }
    }

    class AdEx extends DcEx {
        /**
         * Private, so within IAdService only AdExFactory.create builds one.
         */
        private AdEx(String msg, int code, Throwable cause, Integer subCode, String extra) {
            super(msg, code, cause, subCode, extra);
        }
    }
}

/*
 * Ad contract keyed by a string ref: create, show, destroy and a status check, each annotated to
 * pass through LogViewHandler, named by class string. Failures are AdEx instances from
 * AdExFactory, which pairs each constant with a 103xxx code and a message looked up by name.
 */
package com.dc.angry.api.service.external;

import com.dc.angry.api.aop.ano.Aop;
import com.dc.angry.api.service.ServiceFinderProxy;
import com.dc.angry.base.arch.AngryVoid;
import com.dc.angry.base.ex.DcEx;
import com.dc.angry.base.ex.IExFactory;
import com.dc.angry.base.task.ITask;

public interface IAdManagerService {

    enum AdExFactory implements IExFactory<AdEx> {
        /**
         * Listed first but numbered 103004; codes do not follow declaration order.
         */
        AD_PARAM_ERROR(103004),
        AD_NOT_READY(103001),
        AD_NOT_REWARD(103002),
        AD_PLAYBACK_FAILED(103003),
        AD_UNKNOWN(103999),
        ;
        private int code;

        AdExFactory(int code) {
            this.code = code;
        }

        public AdEx create(Throwable cause, Integer subCode, String extra) {
            // Needs the dispatcher set up, since the message comes from the helper found through
            // ServiceFinderProxy.
            return new AdEx(ServiceFinderProxy.getMsgHelper().getMessage(name()), code, cause, subCode, extra);
        }

        @Override
        public AdEx create(Throwable cause) {
            return create(cause, null, null);
        }

        @Override
        public AdEx create() {
            // The cast picks create(Throwable), giving an AdEx whose cause, subCode and extra are
            // all null.
            return create((Throwable) null);
        }
    }

    class AdEx extends DcEx {
        private AdEx(String msg, int code, Throwable cause, Integer subCode, String extra) {
            super(msg, code, cause, subCode, extra);
        }
    }

    class AdCreateResult {
        /**
         * Pairs an ad ref with a numeric code and a message.
         */
        public AdCreateResult(String ref, int code, String msg) {
            this.ref = ref;
            this.code = code;
            this.msg = msg;
        }

        public String ref;
        public int code;
        public String msg;
    }

    @Aop(useString = "com.dc.angry.inner.aop.handler.LogViewHandler")
    ITask<AdCreateResult> create(String ref);

    @Aop(useString = "com.dc.angry.inner.aop.handler.LogViewHandler")
    ITask<AngryVoid> show(String ref);

    @Aop(useString = "com.dc.angry.inner.aop.handler.LogViewHandler")
    void destroy(String ref);

    @Aop(useString = "com.dc.angry.inner.aop.handler.LogViewHandler")
    boolean getStatus(String ref);

}

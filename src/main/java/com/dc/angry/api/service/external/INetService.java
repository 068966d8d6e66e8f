/*
 * Provides asynchronous HTTP GET and POST and file download, plus the holders these calls take and
 * return. Requests are public-field objects that the caller fills in. A download reports progress
 * through a callback and finishes with a Try that holds either a Boolean or a DownloadError with a
 * CANCEL or FAILED reason. NetExFactory builds NetEx failures whose code is the constant's
 * ordinal.
 */
package com.dc.angry.api.service.external;

import android.text.TextUtils;

import com.dc.angry.api.ano.Hide;
import com.dc.angry.api.service.ServiceFinderProxy;
import com.dc.angry.base.arch.Try;
import com.dc.angry.base.arch.action.Action1;
import com.dc.angry.base.arch.func.Func0;
import com.dc.angry.base.ex.DcEx;
import com.dc.angry.base.ex.IExFactory;
import com.dc.angry.base.task.ITask;

import java.util.HashMap;
import java.util.Map;

/**
 * Net service
 */
public interface INetService {
    ITask<HttpReturnInfo> httpGet(HttpRequestInfo requestInfo);
    ITask<HttpReturnInfo> httpPost(HttpRequestInfo requestInfo);
    /**
     * The progress callback receives a Func0 that produces a DownloadProgress, not the progress
     * value itself.
     */
    ITask<Try<Boolean, DownloadError>> download(DownloadInfo downloadInfo,
            Action1<Func0<DownloadProgress>> progress);
    @Hide
    ITask<Try<Boolean, DownloadError>> cdnDownload(DownloadInfo downloadInfo,
            Action1<Func0<DownloadProgress>> progress);
    boolean isCdnInReleaseEnv();

    class HttpRequestInfo {
        /**
         * Defaults are method "POST", an empty mutable header map and an empty body. The url has
         * no default and starts as null.
         */
        public String method = "POST";
        public String url;
        public Map<String, String> header = new HashMap<>();
        public String body = "";
    }

    class HttpReturnInfo {
        public Map<String, String> header;
        public String body;

        public HttpReturnInfo(String body, Map<String, String> header) {
            this.header = header;
            this.body = body;
        }
    }

    final class DownloadInfo {
        public String downloadPath;
        public String savePath;
        public String fileName;

        /**
         * TextUtils.isEmpty is true for null or zero length, so all three fields must be non-null
         * and non-empty. For example, a savePath of "" makes this return false.
         */
        public boolean paramValid() {
            return !TextUtils.isEmpty(downloadPath)
                    && !TextUtils.isEmpty(savePath)
                    && !TextUtils.isEmpty(fileName);
        }
    }

    class DownloadProgress {
        public long current;
        public long total;

        public DownloadProgress(long current, long total) {
            this.current = current;
            this.total = total;
        }
    }

    class DownloadError {
        public DownloadError(Reason reason, String info) {
            this.reason = reason;
            this.info = info;
        }

        public Reason reason;
        public String info;

        public enum Reason {
            CANCEL,
            FAILED,
        }
    }

    class NetEx extends DcEx {
        private NetEx(String message, int code, Throwable cause, Integer subCode, String extra) {
            super(message, code, cause, subCode, extra);
        }
    }

    enum NetExFactory implements IExFactory<NetEx> {
        NET_HTTP_PARAMS_ERROR,
        NET_REQUEST_FAILED,
        NET_DOWNLOAD_PARAMS_ERROR,
        NET_DOWNLOAD_FAILED,
        ;

        @Override
        public NetEx create(Throwable cause, Integer subCode, String extra) {
            // Unlike the login, pay, share and social factories, the code here is ordinal():
            // NET_HTTP_PARAMS_ERROR gives 0 and NET_DOWNLOAD_FAILED gives 3. Inserting or
            // reordering constants changes the codes of every constant after that point.
            return new NetEx(ServiceFinderProxy.getMsgHelper().getMessage(name()),
                    ordinal(), cause, subCode, extra);

        }

        @Override
        public NetEx create(Throwable cause) {
            return create(cause, null, null);
        }

        @Override
        public NetEx create() {
            // With only one one-argument overload in this enum, create(null) resolves to
            // create(Throwable) without a cast.
            return create(null);
        }
    }
}

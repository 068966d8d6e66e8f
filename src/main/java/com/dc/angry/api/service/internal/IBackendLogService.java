/*
 * Declares a backend log service that registers writers and per-type log machines and accepts five
 * kinds of record; only the crash dump returns a task. The nested records are field holders
 * stamped when they are created. NetworkLogInfo times one request through start, setNetworkContext
 * and end. NetworkContextLogInfo sums many requests through newCall, brokenCall, concat and end.
 */
package com.dc.angry.api.service.internal;

import com.dc.angry.api.interfaces.log.ILogMachine;
import com.dc.angry.api.interfaces.log.ILogWriter;
import com.dc.angry.api.interfaces.log.INetworkLogDetector;
import com.dc.angry.base.task.ITask;
import com.dc.angry.utils.common.DateUtil;

import kotlin.Unit;

public interface IBackendLogService {

    INetworkLogDetector getNetworkDetector();

    void registerLogWriter(ILogWriter logWriter);

    ILogWriter getLogWriter();

    <T extends AbsLogInfo> void registerLogMachine(
            Class<T> type, ILogMachine<T> logMachine);

    void dumpInteraction(InteractionLogInfo logInfo);

    void dumpCode(CodeLogInfo logInfo);

    ITask<Unit> dumpCrash(CrashLogInfo logInfo);

    void dumpNetworkBroken(NetworkLogInfo logInfo);

    void dumpNetworkContext(NetworkContextLogInfo logInfo);

    abstract class AbsLogInfo {
        /**
         * This is evaluated when each record is constructed, so the stamp is the creation time,
         * not the dump time. It holds date, 'T', time and a numeric zone offset.
         */
        public String time_stamp = DateUtil.date("yyyy-MM-dd'T'HH:mm:ssZ");
    }

    class InteractionLogInfo extends AbsLogInfo {
        public String code = "";
        public String sdkCode = "";
        public String message = "";
        public String stack = "";
        public String extra;
    }

    class CodeLogInfo extends AbsLogInfo {
        // 有bug的位置+自定义信息
        public String bad_code = "";
    }

    class CrashLogInfo extends AbsLogInfo {
        public String stack_msg = "";
        public String crash_type_from = "sdk.android";
    }

    class NetworkLogInfo extends AbsLogInfo {
        /**
         * The limit is compared with String.length(), so it counts characters: 60 × 1024 = 61440.
         */
        private static final long _60KB = 60 * 1024;

        private String req_time = "";
        public String req_ip = "";
        public String req_path = "";

        public String req_net_type = "";
        public String req_host = "";
        public String req_port = "";
        public String req_gwkey = "";
        public String req_compress = "";
        public String req_crypt = "";
        public String rsp_compress = "";
        public String rsp_crypt = "";
        private String net_context = "";
        public String net_error_stack = "";
        public long exhaust_time = 0;
        public boolean isSuccess = true;

        /**
         * This field is private with no getter and exists only for the exhaust_time arithmetic;
         * being transient, it stays out of the serialized form for serializers that honour the
         * keyword.
         */
        private transient long startAt = 0;

        public String getNet_context() {
            return net_context;
        }

        public String getReq_time() {
            return req_time;
        }

        /**
         * Call this before end(). If startAt is still 0, end() stores the whole epoch-millisecond
         * clock as exhaust_time.
         */
        public void start() {
            startAt = System.currentTimeMillis();
            req_time = DateUtil.date(startAt, "yyyy-MM-dd'T'HH:mm:ssZ");
        }

        // bodyCache 的长度最大60kb
        public void setNetworkContext(String bodyCache) {
            // A body over the limit is replaced by a fixed message, not truncated. A null argument
            // throws NullPointerException here.
            if (bodyCache.length() > _60KB) {
                net_context = "net context too long";
            } else {
                net_context = bodyCache;
            }
        }

        public void end() {
            exhaust_time = System.currentTimeMillis() - startAt;
        }

    }

    /**
     * Aggregates many calls into one record. The total, error count and summed time only grow, so
     * one instance spans a window from its first newCall to end().
     */
    class NetworkContextLogInfo extends AbsLogInfo {

        private int net_err_count;
        private int net_total_count;
        private long success_call_exhaust_total_time;

        public String host;
        public String port;

        private long start_time;
        private long end_time;

        public NetworkContextLogInfo() {

        }

        /**
         * getAverage_time divides this sum by the count of successful calls, so adding the
         * durations of failed calls skews the average.
         */
        public void concat(long exhaustTime) {
            success_call_exhaust_total_time += exhaustTime;
        }

        public int getNet_err_count() {
            return net_err_count;
        }

        public int getNet_total_count() {
            return net_total_count;
        }

        public long getAverage_time() {
            // Divides by the number of successful calls; with none it is 0. For example, 10 calls
            // with 2 errors and a 4000 ms total give 500 ms.
            return net_total_count == net_err_count ? 0 : success_call_exhaust_total_time / (net_total_count - net_err_count);
        }

        public double getNet_success_ratio() {
            // Both counts are ints, and the * 1.0 makes the division double. For example, 10 calls
            // with 2 errors give 8 / 10 = 0.8. With no calls the result is 0.0 / 0, which is NaN.
            return (net_total_count - net_err_count) * 1.0 / net_total_count * 1.0;
        }

        public long getStart_time() {
            return start_time;
        }

        public long getEnd_time() {
            return end_time;
        }

        public void newCall() {
            // A start_time of 0 means no call has been seen yet, so only the first call sets it.
            if (start_time == 0) {
                start_time = System.currentTimeMillis();
            }
            net_total_count++;
        }

        public void end() {
            end_time = System.currentTimeMillis();
        }

        public void brokenCall() {
            net_err_count++;
        }

    }

}

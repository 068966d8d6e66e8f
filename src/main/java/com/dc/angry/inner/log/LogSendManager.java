/*
 * Uploads log files from registered log machines after the gateway TCP link connects over Wi-Fi. A
 * monitor that prepare registers sets isNetworkOK on a Wi-Fi connect and posts startSendByQueue
 * five seconds later; a disconnect clears the flag. startSendByQueue starts one IO worker that
 * pops machines off a stack, walks each machine's files and sends each file as a JSON array,
 * blocking until the reply clears isLogUploading. The worker stops when the stack is empty or the
 * flag drops, and startSendByQueue returns early while isSending is set.
 */
package com.dc.angry.inner.log;

import com.alibaba.fastjson.JSON;
import com.dc.angry.api.bean.service.crash.CrashRespondData;
import com.dc.angry.api.interfaces.gateway.IGatewayTcpMonitor;
import com.dc.angry.api.interfaces.log.ILogMachine;
import com.dc.angry.api.service.ServiceFinderProxy;
import com.dc.angry.api.service.internal.IBackendLogService;
import com.dc.angry.api.service.internal.IGatewayInnerService;
import com.dc.angry.base.arch.tuple.Tuple3;
import com.dc.angry.base.task.Tasker;
import com.dc.angry.utils.common.NetworkUtils;
import com.dc.angry.utils.common.StringUtils;
import com.dc.angry.utils.common.ThreadUtils;
import com.dc.angry.utils.common.UIHandler;

import java.io.File;
import java.util.Iterator;
import java.util.List;
import java.util.Stack;

public class LogSendManager {
    /**
     * Milliseconds between a Wi-Fi connect and the first send attempt.
     */
    private static final int SEND_LOG_DELAY = 5000;

    /**
     * Milliseconds to pause after each machine's files before the next machine is popped.
     */
    private static final int UPLOAD_DIFF_LOG_INTERVAL = 2000;
    /**
     * Written only by the monitor callbacks and read by the worker as its stop condition. It
     * becomes true only on a connect seen over Wi-Fi.
     */
    private boolean isNetworkOK;
    /**
     * Used as LIFO, so the machine added last uploads first. A popped machine is not pushed back,
     * so one cut short by a disconnect is queued again only if addLogMachine adds it again.
     */
    private Stack<ILogMachine<? extends IBackendLogService.AbsLogInfo>> logQueue = new Stack<>();

    public void addLogMachine(ILogMachine<? extends IBackendLogService.AbsLogInfo> logMachine) {
        // Matches by equals, so a machine already waiting is not queued twice.
        if (!logQueue.contains(logMachine)) {
            logQueue.push(logMachine);
        }
    }

    public void prepare() {
        // With no gateway service found, no monitor is registered, and the only caller of
        // startSendByQueue is never set up.
        if (getGatewayInnerService() != null) {
            getGatewayInnerService().registerGatewayMonitor(new IGatewayTcpMonitor.DefaultGatewayTcpMonitor() {
                @Override
                public void onConnected() {
                    // A connect over mobile data leaves isNetworkOK as it was and schedules
                    // nothing.
                    if (!NetworkUtils.isWifiConnected()) {
                        return;
                    }
                    isNetworkOK = true;
                    // Each Wi-Fi connect posts one attempt; attempts that land while a worker runs
                    // return at the isSending check.
                    UIHandler.INSTANCE.postDelay(() -> startSendByQueue(), SEND_LOG_DELAY);
                }

                @Override
                public void onDisconnected() {
                    // The worker checks the flag only between files and between machines, so a
                    // send already made still waits for its reply.
                    isNetworkOK = false;
                }
            });
        }
    }

    private IGatewayInnerService mGatewayInnerService;

    /**
     * Looks the service up lazily and caches the first non-null result; a null result is looked up
     * again on the next call.
     */
    private IGatewayInnerService getGatewayInnerService() {
        if (mGatewayInnerService == null) {
            mGatewayInnerService = ServiceFinderProxy.findService(IGatewayInnerService.class);
        }
        return mGatewayInnerService;
    }

    private void startSendByQueue() {
        // Returns when a worker is already running or when no machine is queued.
        if (isSending || logQueue.empty()) {
            return;
        }

        // Set before submitting, so a second call close behind finds the worker started.
        isSending = true;
        ThreadUtils.executeByIo(new ThreadUtils.SimpleTask<Object>() {
            @Override
            public void exec() {
                // Both loops recheck isNetworkOK, so a disconnect stops work before the next
                // machine or file.
                while (!logQueue.empty() && isNetworkOK) {
                    // Each tuple from traverse supplies a file and its lines, and the files are
                    // sent one at a time.
                    final ILogMachine<? extends IBackendLogService.AbsLogInfo> logMachine = logQueue.pop();
                    //批量上传
                    Iterator<Tuple3<File, List<String>, Boolean>> fileIterator = logMachine.getStrategy().traverse();
                    while (fileIterator.hasNext() && isNetworkOK) {
                        final Tuple3<File, List<String>, Boolean> tuple = fileIterator.next();
                        final File file = tuple.getItem1();
                        final List<String> lines = tuple.getItem2();
                        StringBuilder sb = new StringBuilder("[");
                        // For a crash file, only the first line is sent, as the stack_msg of a
                        // single CrashLogInfo.
                        if (logMachine.isXCrashFile(file)) {
                            //崩溃日志
                            IBackendLogService.CrashLogInfo crashLogInfo = new IBackendLogService.CrashLogInfo();
                            crashLogInfo.stack_msg = lines.get(0);
                            sb.append(JSON.toJSONString(crashLogInfo));
                        } else {
                            // Lines that are not valid JSON are dropped, and each kept line is
                            // followed by a comma.
                            for (String line : lines) {
                                //check JSON之前
                                if (StringUtils.isValidJson(line)) {
                                    sb.append(line);
                                    sb.append(",");
                                }
                            }

                            // Strips the trailing comma. Example: lines {a} and x build "[{a},"
                            // and then "[{a}]"; with no valid line, the last char is '[', nothing
                            // is removed and the body is "[]".
                            if (sb.charAt(sb.length() - 1) == ',') {
                                sb.deleteCharAt(sb.length() - 1);
                            }
                        }
                        sb.append("]");
                        // Set before send, so the wait below blocks until one of the two callbacks
                        // clears it.
                        isLogUploading = true;
                        logMachine.send(sb.toString(), file.getName()).await(new Tasker.StubAwait<CrashRespondData>() {
                            @Override
                            public void onSuccess(CrashRespondData data) {
                                // The file is deleted only on success; on error it stays on disk.
                                logMachine.deleteFile(file);
                                isLogUploading = false;
                            }

                            @Override
                            public void onError(Throwable err) {
                                err.printStackTrace();
                                isLogUploading = false;
                            }
                        });
                        //同步等待结果回来再发
                        waitUtilUploadRespond();
                    }

                    try {
                        // Runs after every machine, including when the loop is about to end.
                        Thread.sleep(UPLOAD_DIFF_LOG_INTERVAL);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
                // Cleared when both loops end, which lets a later connect start a new worker.
                isSending = false;
            }
        });
    }


    /**
     * volatile, so a clear made by the callbacks on any thread is seen by the worker's polling
     * loop.
     */
    private volatile boolean isLogUploading;

    private void waitUtilUploadRespond() {
        // Polls every 50 ms with no timeout, so the worker stays here until a reply arrives; an
        // interrupt is printed and the wait goes on.
        while (isLogUploading) {
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Set by startSendByQueue on the handler thread and cleared by the IO worker when it finishes.
     */
    private boolean isSending;

}

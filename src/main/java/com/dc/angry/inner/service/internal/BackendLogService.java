/*
 * Routes each kind of log record to the log machine registered for its class, and holds the
 * network log detector and the current log writer. onServiceLoad registers four machines, each
 * also handed to the LogSendManager. onServiceStart installs a NativeLogWriter when mCrashService
 * is null, then prepares the send manager. Non-crash dumps do nothing when no machine is found and
 * otherwise pass the task result to a StubAwait. dumpCrash instead returns its task, or an already
 * successful one.
 */
package com.dc.angry.inner.service.internal;

import com.dc.angry.api.interfaces.log.ILogMachine;
import com.dc.angry.api.interfaces.log.ILogWriter;
import com.dc.angry.api.interfaces.log.INetworkLogDetector;
import com.dc.angry.api.service.IServiceLifecycle;
import com.dc.angry.api.service.internal.IBackendLogService;
import com.dc.angry.api.service.internal.ICrashService;
import com.dc.angry.base.apt.ano.ServiceProvider;
import com.dc.angry.base.task.ITask;
import com.dc.angry.base.task.Tasker;
import com.dc.angry.inner.log.LogSendManager;
import com.dc.angry.inner.log.NativeLogWriter;
import com.dc.angry.inner.log.NetworkLogDetector;
import com.dc.angry.inner.log.machine.CodeLogMachine;
import com.dc.angry.inner.log.machine.InteractionLogMachine;
import com.dc.angry.inner.log.machine.NetworkContextLogMachine;
import com.dc.angry.inner.log.machine.NetworkLogMachine;
import com.dc.angry.utils.log.Agl;

import java.util.HashMap;
import java.util.Map;

import kotlin.Unit;

@ServiceProvider(IBackendLogService.class)
public class BackendLogService implements IServiceLifecycle<Object>, IBackendLogService {

    /**
     * When this is null at start, onServiceStart installs a NativeLogWriter as the writer.
     */
    ICrashService mCrashService;

    private INetworkLogDetector mNetworkLogDetector = new NetworkLogDetector();
    /**
     * Keyed by the exact record class; a subclass of a registered class finds no machine, because
     * lookups use get(cls) rather than assignability.
     */
    private Map<Class<? extends AbsLogInfo>, ILogMachine<? extends AbsLogInfo>> logMachineMap = new HashMap<>();
    private ILogWriter mLogWriter;
    private LogSendManager sendManager = new LogSendManager();

    @Override
    public void onServiceLoad(Object o) {
        // No machine is registered for CrashLogInfo here, so dumpCrash just succeeds unless one is
        // added later through registerLogMachine.
        registerLogMachine(CodeLogInfo.class, new CodeLogMachine());
        registerLogMachine(InteractionLogInfo.class, new InteractionLogMachine());
        registerLogMachine(NetworkLogInfo.class, new NetworkLogMachine());
        registerLogMachine(NetworkContextLogInfo.class, new NetworkContextLogMachine());
    }

    @Override
    public void onServiceStart() {
        if (mCrashService == null) {
            registerLogWriter(new NativeLogWriter());
        }
        // Runs after onServiceLoad, so the send manager already holds the four machines when it is
        // prepared.
        this.sendManager.prepare();
    }

    @Override
    public void onServiceUnload() {

    }

    @Override
    public ITask<Unit> dumpCrash(CrashLogInfo crash) {
        // Without a crash machine, the returned task succeeds at once with Unit, so callers can
        // chain on it either way.
        ILogMachine machine = getLogMachine(CrashLogInfo.class);
        if (machine != null) {
            return machine.dump(crash);
        }
        return Tasker.success(Unit.INSTANCE);
    }

    @Override
    public void dumpCode(CodeLogInfo logInfo) {
        ILogMachine machine = getLogMachine(CodeLogInfo.class);
        if (machine != null) {
            // The task's result goes to a StubAwait instead of being returned, so the caller never
            // sees completion or failure.
            machine.dump(logInfo).await(new Tasker.StubAwait<>());
        }
    }

    @Override
    public INetworkLogDetector getNetworkDetector() {
        return mNetworkLogDetector;
    }

    @Override
    public void dumpNetworkBroken(NetworkLogInfo logInfo) {
        ILogMachine machine = getLogMachine(NetworkLogInfo.class);
        if (machine != null) {
            machine.dump(logInfo).await(new Tasker.StubAwait<>());
        }
    }

    @Override
    public void dumpNetworkContext(NetworkContextLogInfo logInfo) {
        ILogMachine machine = getLogMachine(NetworkContextLogInfo.class);
        if (machine != null) {
            machine.dump(logInfo).await(new Tasker.StubAwait<>());
        }
    }

    @Override
    public void dumpInteraction(InteractionLogInfo logInfo) {
        // Logs the code and stack at debug level whether or not a machine is registered.
        Agl.d("ex code = " + logInfo.code + "\n" + logInfo.stack);
        ILogMachine machine = getLogMachine(InteractionLogInfo.class);
        if (machine != null) {
            machine.dump(logInfo).await(new Tasker.StubAwait<>());
        }
    }

    /**
     * The unchecked cast matches the stored value because registerLogMachine only stores a machine
     * typed for the same class T.
     */
    private <T extends AbsLogInfo> ILogMachine<T> getLogMachine(Class<T> cls) {
        return (ILogMachine<T>) logMachineMap.get(cls);
    }

    @Override
    public <T extends AbsLogInfo> void registerLogMachine(Class<T> cls, ILogMachine<T> logMachine) {
        // A second registration for the same class replaces the map entry, but both machines have
        // been passed to the send manager's addLogMachine.
        sendManager.addLogMachine(logMachine);
        logMachineMap.put(cls, logMachine);
    }

    @Override
    public void registerLogWriter(ILogWriter logWriter) {
        // Replaces any previous writer, so a later call overrides the NativeLogWriter set at
        // start, and an earlier one is overwritten by it.
        this.mLogWriter = logWriter;
    }

    @Override
    public ILogWriter getLogWriter() {
        return mLogWriter;
    }
}

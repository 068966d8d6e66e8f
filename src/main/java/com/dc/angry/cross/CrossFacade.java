/*
 * Builds and wires the cross-platform conversion pieces. The constructor creates a converter, a
 * native reference manager and a proxy factory, gives the first two to a DefaultLocalPlatform, and
 * links the converter to both sides through callbacks. Ten interface types get default proxy
 * builders before the platform is exposed through getLocalPlatform.
 */
package com.dc.angry.cross;

import com.dc.angry.base.arch.action.Action0;
import com.dc.angry.base.arch.action.Action1;
import com.dc.angry.base.arch.action.Action2;
import com.dc.angry.base.arch.action.Action3;
import com.dc.angry.base.arch.action.Action4;
import com.dc.angry.base.arch.action.Action5;
import com.dc.angry.base.arch.func.Func0;
import com.dc.angry.base.arch.func.Func1;
import com.dc.angry.base.arch.func.Func2;
import com.dc.angry.base.arch.tuple.Tuple2;
import com.dc.angry.base.proxy.IPushListener;
import com.dc.angry.base.proxy.IUserStateListener;
import com.dc.angry.base.task.IAwait;
import com.dc.angry.base.task.ITask;
import com.dc.angry.cross.converter.DefaultConverter;
import com.dc.angry.cross.converter.IConverter;
import com.dc.angry.cross.converter.IType;
import com.dc.angry.cross.hook.IInvokerInterceptHelper;
import com.dc.angry.cross.platform.DefaultLocalPlatform;
import com.dc.angry.cross.platform.ILocalPlatform;
import com.dc.angry.cross.platform.IRemotePlatform;
import com.dc.angry.cross.proxy.BaseRemoteProxy;
import com.dc.angry.cross.proxy.DefaultProxyFactory;
import com.dc.angry.cross.proxy.action.RemoteAction0;
import com.dc.angry.cross.proxy.action.RemoteAction1;
import com.dc.angry.cross.proxy.action.RemoteAction2;
import com.dc.angry.cross.proxy.action.RemoteAction3;
import com.dc.angry.cross.proxy.action.RemoteAction4;
import com.dc.angry.cross.proxy.action.RemoteAction5;
import com.dc.angry.cross.proxy.other.RemotePushListener;
import com.dc.angry.cross.proxy.other.RemoteUserStateListener;
import com.dc.angry.cross.proxy.task.RemoteAwait;
import com.dc.angry.cross.proxy.task.RemoteTask;
import com.dc.angry.cross.reference.NativeReferenceManager;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

/**
 * proxy工厂，使用门面设计模式暴露接口
 *
 * */
public class CrossFacade {

    /**
     * Set once in the constructor and never replaced.
     */
    private final ILocalPlatform localPlatform;

    /**
     * 新增覆写指定类型的 toString 行为
     *
     * 返回值: 用于移除该转换器
     * */
    private Func1<Action0, Tuple2<Func1<Boolean, Type>, Func1<String, Object>>> addCustomToStringConverter;

    /**
     * feedBackType and rawProxy go only to the NativeReferenceManager; remotePlatform is captured
     * by the callbacks and every proxy builder.
     */
    public CrossFacade(final IRemotePlatform remotePlatform, final Type feedBackType, Object rawProxy) {

        DefaultConverter converter = new DefaultConverter();
        NativeReferenceManager referenceManager = new NativeReferenceManager(feedBackType, rawProxy);
        DefaultProxyFactory factory = new DefaultProxyFactory();

        DefaultLocalPlatform localPlatform = new DefaultLocalPlatform();
        localPlatform.setConverter(converter);
        localPlatform.setReferenceManager(referenceManager);

        // For interface values the converter looks up the factory entry for rawType with the
        // reference id, then calls the result with the full IType.
        converter.setProxyFactory((ref, rawType, type) -> factory.get(rawType, ref).call(type));

        // Outgoing interface or REFERENCE values are registered here as an (IType, object) pair
        // and the returned id is what gets serialized.
        converter.setNativeRefFunc(payload -> referenceManager.ref(payload.getItem1(), payload.getItem2()));
        // Each id read back from the engine is reported to the remote platform's reference manager
        // before a proxy is built for it.
        converter.setRemoteRefAction(ref -> remotePlatform.getReferenceManager().ref(ref));

        // Registers the ten default proxy builders into the factory that the proxy callback above
        // reads from.
        registerDefaultProxyTypes(remotePlatform, converter, factory::register);

        this.localPlatform = localPlatform;

        // Exposes the converter's method as a function so callers can add a (type predicate,
        // formatter) pair and receive an Action0 that removes it again.
        addCustomToStringConverter = converter::addCustomToStringConverter;

    }

    /**
     * 注册默认的远程代理处理
     *
     * */
    private void registerDefaultProxyTypes(final IRemotePlatform remotePlatform,
                                           final IConverter converter,
                                           Action2<Type, Func2<Object, IType, Long>> addFactoryItem) {

        // Each pair maps an interface type to a no-argument constructor of its BaseRemoteProxy
        // subclass.
        List<Tuple2<Type, Func0<BaseRemoteProxy>>> items = new ArrayList<>();

        // Action 处理
        items.add(new Tuple2<Type, Func0<BaseRemoteProxy>>(Action0.class, RemoteAction0::new));
        items.add(new Tuple2<Type, Func0<BaseRemoteProxy>>(Action1.class, RemoteAction1::new));
        items.add(new Tuple2<Type, Func0<BaseRemoteProxy>>(Action2.class, RemoteAction2::new));
        items.add(new Tuple2<Type, Func0<BaseRemoteProxy>>(Action3.class, RemoteAction3::new));
        items.add(new Tuple2<Type, Func0<BaseRemoteProxy>>(Action4.class, RemoteAction4::new));
        items.add(new Tuple2<Type, Func0<BaseRemoteProxy>>(Action5.class, RemoteAction5::new));

        // await 处理
        items.add(new Tuple2<Type, Func0<BaseRemoteProxy>>(IAwait.class, RemoteAwait::new));

        // task 处理
        items.add(new Tuple2<Type, Func0<BaseRemoteProxy>>(ITask.class, RemoteTask::new));

        // push listener
        items.add(new Tuple2<Type, Func0<BaseRemoteProxy>>(IPushListener.class, RemotePushListener::new));

        // State listener
        items.add(new Tuple2<Type, Func0<BaseRemoteProxy>>(IUserStateListener.class, RemoteUserStateListener::new));

        // 对items 中的type 进行依次注册
        items.forEach(item -> {
            // Every call of the registered builder makes a new proxy and stamps it with the
            // reference id, converter, requested IType and remote platform before returning it, so
            // two conversions of the same id yield two separate proxy objects.
            addFactoryItem.call(item.getItem1(), (type, ref) -> {
                BaseRemoteProxy remoteProxy = item.getItem2().call();
                remoteProxy.__ref = ref;
                remoteProxy.setConverter(converter);
                remoteProxy.setCurrentType(type);
                remoteProxy.setRemotePlatform(remotePlatform);
                return remoteProxy;
            });
        });
    }

    /**
     * Calling it adds to the shared converter, so it affects every later toString conversion.
     */
    public Func1<Action0, Tuple2<Func1<Boolean, Type>, Func1<String, Object>>> getAddCustomToStringConverter() {
        return addCustomToStringConverter;
    }

    /**
     * Does nothing unless the platform is a DefaultLocalPlatform.
     */
    public void setInvokerInterceptHelper(IInvokerInterceptHelper interceptHelper) {
        if (localPlatform == null) {
            return;
        }

        if (localPlatform instanceof DefaultLocalPlatform) {
            ((DefaultLocalPlatform)localPlatform).setInvokerInterceptHelper(interceptHelper);
        }
    }


    public ILocalPlatform getLocalPlatform() {
        return localPlatform;
    }
}

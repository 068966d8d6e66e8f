package com.dc.angry.cross.unity;

import com.dc.angry.base.arch.func.Func1;
import com.dc.angry.base.arch.tuple.Tuple2;
import com.dc.angry.base.ex.DcEx;
import com.dc.angry.cross.CrossFacade;

import java.lang.reflect.Type;

/**
 * A cross adapter bridge unity platform and android platform.
 */
public class UnityCrossAdapter {
    private static UnityCrossAdapter sUnityAdapter;
    private CrossFacade mCrossFacade;
    private UnityRemotePlatform mRemotePlatform;

    private static UnityCrossAdapter getInstance() {
        // Every call throws until bind has set the facade.
        if (sUnityAdapter == null || sUnityAdapter.mCrossFacade == null) {
            throw new RuntimeException(
                    "please bind router entry before you do any thing!!!");
        }

        return sUnityAdapter;
    }

    private UnityCrossAdapter() {
    }

    /**
     * Bind your open cross entry for android platform.
     *
     * @param routerEntryClass The android platform entry.
     * @param routerEntry      The instance of your platform entry.
     */
    public static void bind(Type routerEntryClass, Object routerEntry) {
        // Only the first bind has any effect; later calls are ignored.
        if (sUnityAdapter == null) {
            UnityCrossAdapter instance = sUnityAdapter = new UnityCrossAdapter();
            instance.mRemotePlatform = new UnityRemotePlatform();
            instance.mCrossFacade = new CrossFacade(instance.mRemotePlatform, routerEntryClass, routerEntry);

            // Throwables are passed on as their dumped text
            instance.mCrossFacade.getAddCustomToStringConverter().call(
                    new Tuple2<Func1<Boolean, Type>, Func1<String, Object>>(
                            type -> type instanceof Class && Throwable.class.isAssignableFrom(((Class) type))
                            , value -> DcEx.dump(((Throwable) value))
                    )
            );
        }
    }

    /**
     * Call android platform target method.
     * If you want to call the open-engine method, you can read {@link #consume} for more information.
     *
     * @param refId  The global id of android object.
     * @param method Android method name.
     * @param params Android method params.
     * @return [0] return value. [1] dumped exception.
     */
    public static String[] invoke(long refId, String method, String[] params) {
        try {
            // Never throws; element 0 holds the result and element 1 the dumped error, and exactly
            // one of them is set, though a void method's result is also null.
            return new String[]{getInstance().mCrossFacade.getLocalPlatform().invoke(refId, method, params), null};
        } catch (Throwable throwable) {
            return new String[]{null, DcEx.dump(throwable)};
        }
    }

    /**
     * Clear the cached android object by global id.
     *
     * @param refId the global id of android object.
     */
    public static void unref(long refId) {
        // Throws if bind has not been called, since getInstance fails without a facade.
        getInstance().mCrossFacade.getLocalPlatform().unref(refId);
    }

    /**
     * Takes the next pending engine call from the remote platform.
     *
     * @return the pending engine call, or null on failure.
     */
    public static Object consume() {
        try {
            return getInstance().mRemotePlatform.invokeEngineObject();
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
        return null;
    }

    /**
     * Release all of the unity resource.
     */
    public static void destroy() {
        // Throws NullPointerException if called before bind.
        sUnityAdapter.mRemotePlatform.destroy();
    }
}

/*
 * Supplies one service define and one provider group for the dispatcher tests through IGenManager.
 * getServiceDefines maps IGreeter to the path helper/greet. getServiceProviders returns four
 * ServiceProviderMetadata, all built by provide: a Greeter filled by two service findings, a load
 * action reading greeting from the config and a start action; no-op IFAQService and IStaffService;
 * and a second IGreeter with no initial type whose getter fails the test if it is ever called.
 */
package com.dc.angry.gen;

import com.dc.angry.api.service.external.IFAQService;
import com.dc.angry.api.service.external.IStaffService;
import com.dc.angry.api.service.internal.IDispatcherService;
import com.dc.angry.base.apt.api.IGenManager;
import com.dc.angry.base.apt.api.IGenProvider;
import com.dc.angry.base.apt.meta.ServiceFindingMetadata;
import com.dc.angry.base.apt.meta.ServiceProviderMetadata;
import com.dc.angry.base.arch.func.Func0;
import com.dc.angry.base.global.InitialType;

import java.lang.reflect.Type;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

/**
 * A module for the dispatcher tests, loaded by name like the generated ones.
 */
public class GenManager$dispatcher_test implements IGenManager {

    /**
     * Empty interface under which the define and both IGreeter providers are registered.
     */
    public interface IGreeter {
    }

    /**
     * Its public fields are set only by the provider's findings and actions, so tests can read
     * them after loading.
     */
    public static class Greeter implements IGreeter {
        public IFAQService faq;
        public IDispatcherService dispatcher;
        public String greeting;
        public boolean started;
    }

    @Override
    public Map<Type, String> getServiceDefines() {
        Map<Type, String> defines = new HashMap<>();
        defines.put(IGreeter.class, "helper/greet");
        return defines;
    }

    @Override
    public IGenProvider[] getServiceProviders() {
        // Each finding's lambda takes the target and returns a setter for the found service,
        // casting both.
        ServiceProviderMetadata greeter = provide(IGreeter.class, InitialType.JUST, Greeter::new,
                ServiceFindingMetadata.create("", IFAQService.class, "", target -> faq -> ((Greeter) target).faq = (IFAQService) faq),
                ServiceFindingMetadata.create("", IDispatcherService.class, "", target -> d -> ((Greeter) target).dispatcher = (IDispatcherService) d));
        // Reads greeting as a String from the config given at load.
        greeter.onLoadAction = (target, config) -> ((Greeter) target).greeting = config.read("greeting", String.class);
        greeter.onStartAction = target -> ((Greeter) target).started = true;
        return new IGenProvider[]{() -> new ServiceProviderMetadata[]{
                greeter,
                provide(IFAQService.class, InitialType.JUST, () -> (IFAQService) info -> { }),
                provide(IStaffService.class, InitialType.JUST, () -> (IStaffService) info -> { }),
                provide(IGreeter.class, null, () -> {
                    throw new AssertionError("only JUST providers are made at load");
                }),
        }};
    }

    private static ServiceProviderMetadata provide(Class<?> type, InitialType initialType, Func0<Object> getter,
                                                   ServiceFindingMetadata... findings) {
        // Fills every field a loader reads. extra is always empty here, and with no findings the
        // list is empty.
        ServiceProviderMetadata metadata = new ServiceProviderMetadata();
        metadata.serviceType = type;
        metadata.extra = "";
        metadata.initialType = initialType;
        metadata.serviceGetter = getter;
        metadata.serviceFindings = Arrays.asList(findings);
        return metadata;
    }
}

/*
 * Exercises `DispatcherServiceImpl` against a `config.json` packed into a temporary APK whose
 * `AssetManager` backs a bare `Application`. It covers several things: module config loaded into
 * service groups, lazy container tasks requested before and after `onLoad`, `onServiceStart`
 * ordering, late registration in both holder implementations, start-then-unload in
 * `ServiceLifecycle` and `ServiceGroup`, predicate lookup along a `TreeNode` path, and
 * `AssetConfigManager` reads by module or by inner key.
 */
package com.dc.angry.dispatcher;

import android.app.Application;
import android.content.res.AssetManager;

import com.alibaba.fastjson.JSONObject;
import com.dc.angry.api.service.ServiceFinderProxy;
import com.dc.angry.api.service.external.IFAQService;
import com.dc.angry.api.service.external.IStaffService;
import com.dc.angry.api.service.manager.IServiceHolder;
import com.dc.angry.base.apt.meta.ServiceProviderMetadata;
import com.dc.angry.base.arch.node.Path;
import com.dc.angry.base.arch.node.TreeNode;
import com.dc.angry.base.task.ITask;
import com.dc.angry.base.task.Tasker;
import com.dc.angry.dispatcher.config.AssetConfigManager;
import com.dc.angry.dispatcher.service.ServiceGroup;
import com.dc.angry.dispatcher.service.ServiceHolder;
import com.dc.angry.dispatcher.service.ServiceHolderImpl;
import com.dc.angry.dispatcher.service.ServiceLifecycle;
import com.dc.angry.gen.GenManager$dispatcher_test.Greeter;
import com.dc.angry.gen.GenManager$dispatcher_test.IGreeter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

// A plain application, so that the SDK's own boot does not run
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DispatcherServiceImplTest {

    /**
     * Three modules: `api` with empty config, `dispatcher_test` with a greeting and a `services`
     * list naming only `IFAQService`, and `no_such_module` whose `size` of 3 is read by key alone
     * in the last test.
     */
    private static final String CONFIG = "{\"api\": {\"config\": {}},"
            + " \"dispatcher_test\": {\"config\": {\"greeting\": \"hello\"}, \"services\": [\"IFAQService\"]},"
            + " \"no_such_module\": {\"config\": {\"size\": 3}}}";

    // An application whose assets hold only the given config.json
    private static Application appWithConfig(String config) throws Exception {
        // The APK is a temporary file, deleted when the JVM exits.
        File apk = File.createTempFile("config", ".apk");
        apk.deleteOnExit();
        // Try-with-resources closes the zip, which writes its central directory before
        // `AssetManager` opens the file.
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(apk))) {
            // The entry lies under "assets/", where the asset manager resolves plain asset names.
            zip.putNextEntry(new ZipEntry("assets/config.json"));
            zip.write(config.getBytes(StandardCharsets.UTF_8));
        }
        // The no-argument constructor and `addAssetPath` are hidden platform API, so both are
        // reached by reflection.
        AssetManager assets = AssetManager.class.getDeclaredConstructor().newInstance();
        AssetManager.class.getMethod("addAssetPath", String.class).invoke(assets, apk.getPath());
        // Only `getAssets` is overridden; everything else is a plain `Application`.
        return new Application() {
            @Override
            public AssetManager getAssets() {
                return assets;
            }
        };
    }

    @Test
    public void loadsTheConfiguredModulesIntoTheirGroups() throws Exception {
        DispatcherServiceImpl dispatcher = new DispatcherServiceImpl();
        List<Object> greetGroup = new ArrayList<>();
        List<Object> unknownGroup = new ArrayList<>();
        // Both lazy requests are made before `onLoad`, so their tasks stay pending until loading
        // resolves them.
        Tasker.from(dispatcher.getServiceContainerByLazy("helper/greet")).await(greetGroup::add, greetGroup::add);
        // Both callbacks add to the same list, so a failure shows up as the list element.
        Tasker.from(dispatcher.getServiceContainerByLazy("no/group")).await(unknownGroup::add, unknownGroup::add);

        // Loading the config is what answers the two pending tasks.
        dispatcher.onLoad(appWithConfig(CONFIG));

        IServiceHolder holder = dispatcher.getServiceContainerWithGroup("helper/greet");
        // Exactly one answer, so the task resolved once and not as both result and error.
        assertEquals(1, greetGroup.size());
        assertSame(holder, greetGroup.get(0));
        // A group absent from the config ends its task with a `RuntimeException` through the error
        // callback.
        assertTrue(unknownGroup.get(0) instanceof RuntimeException);

        // The external service listed in "services" is kept, the unlisted one is dropped
        IFAQService faq = dispatcher.getDefaultServiceContainer().find(IFAQService.class, "");
        assertNotNull(faq);
        assertNull(dispatcher.getDefaultServiceContainer().find(IStaffService.class, ""));

        // `revertService` unwraps the proxy so the `Greeter` fields can be read directly.
        Greeter greeter = ServiceFinderProxy.revertService(holder.find(IGreeter.class, ""));
        // The injected FAQ service is the same instance the default container holds.
        assertSame(faq, greeter.faq);
        assertSame(dispatcher, greeter.dispatcher);
        assertEquals("hello", greeter.greeting);
        // Loading alone does not start services; only `onServiceStart` sets `started`.
        assertFalse(greeter.started);
        dispatcher.onServiceStart();
        assertTrue(greeter.started);
    }

    @Test
    public void aLazyContainerAskedAfterLoadIsAnsweredAtOnce() throws Exception {
        DispatcherServiceImpl dispatcher = new DispatcherServiceImpl();
        dispatcher.onLoad(appWithConfig(CONFIG));

        List<Object> greetGroup = new ArrayList<>();
        // After loading, the task answers at once: the assertion follows without any idling or
        // waiting.
        Tasker.from(dispatcher.getServiceContainerByLazy("helper/greet")).await(greetGroup::add, greetGroup::add);
        assertEquals(Arrays.asList(dispatcher.getServiceContainerWithGroup("helper/greet")), greetGroup);
    }

    @Test
    public void aServiceRegisteredBeforeTheFoundTaskRunsResolvesIt() {
        // Both holder implementations must keep the same rule, so one loop checks each of them.
        for (IServiceHolder holder : new IServiceHolder[]{new ServiceHolder(), new ServiceHolderImpl()}) {
            // The task is created before the registration and awaited only after it, so the lookup
            // must happen when the task runs, not when it is created.
            ITask<Object> found = holder.findWithTask(String.class, "");
            holder.register(String.class, "", "late");
            List<Object> results = new ArrayList<>();
            Tasker.from(found).await(results::add, results::add);
            // Exactly one value, "late", and no error.
            assertEquals(Arrays.asList("late"), results);
        }
    }

    @Test
    public void aStartedServiceIsUnloadedToo() {
        List<String> calls = new ArrayList<>();
        // One metadata object whose two actions record each call in order.
        ServiceProviderMetadata metadata = new ServiceProviderMetadata();
        metadata.onStartAction = service -> calls.add("start");
        metadata.onUnloadAction = service -> calls.add("unload");
        ServiceLifecycle lifecycle = new ServiceLifecycle();
        lifecycle.register(metadata, new Object());
        lifecycle.startAll();
        // `ServiceLifecycle` must give "start" then "unload"; the group below must repeat the same
        // pair, four calls in all.
        lifecycle.unloadAll();
        ServiceGroup group = new ServiceGroup();
        group.putMetadataWithService(metadata, new Object());
        group.noticeServiceOnStart();
        group.noticeServiceOnUnload();
        assertEquals(Arrays.asList("start", "unload", "start", "unload"), calls);
    }

    @Test
    public void aPredicateFindChecksEveryNodeOnThePath() {
        // Root node with a null value and an empty path.
        TreeNode<String> root = new TreeNode<>(null, new Path(""));
        root.put(new Path("helper"), "loaded");
        root.put(new Path("helper/greet"), "unloaded");
        // The "helper" node passes the predicate but "helper/greet" fails it, so the lookup
        // returns null rather than falling back to the parent.
        assertNull(root.find(new Path("helper/greet"), value -> !"unloaded".equals(value)));
        // When every node on the path passes, the node at the path is returned.
        assertEquals("loaded", root.find(new Path("helper"), value -> !"unloaded".equals(value)).value);
    }

    @Test
    public void readsAModuleOrAKeyInsideAModule() throws Exception {
        AssetConfigManager config = new AssetConfigManager(appWithConfig(CONFIG));

        // A module name returns that module's whole config object.
        assertEquals("hello", config.read("dispatcher_test", JSONObject.class).getString("greeting"));
        // A bare key is found inside whichever module holds it; here "size" is 3 from
        // `no_such_module`.
        assertEquals(Integer.valueOf(3), config.read("size", Integer.class));
        assertEquals("hello", config.read("greeting", String.class));
        // A key in no module gives null rather than an error.
        assertNull(config.read("missing", String.class));
    }
}

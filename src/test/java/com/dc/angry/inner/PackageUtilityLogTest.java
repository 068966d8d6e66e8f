/*
 * Calls the package, utility and engine log services by name through the bridge and checks both
 * their answers and their effects in Robolectric's shadow Android. Answers come back as JSON text,
 * so strings arrive quoted and booleans bare. Effects are read from three places: the inner Java
 * services reached through ServiceFinderProxy, the activities the shadow application recorded as
 * started, and the callbacks to the engine collected by EngineSide.calls. The @Before step starts
 * the activity, so each test has the services registered and an empty engine queue.
 */
package com.dc.angry.inner;

import android.content.Intent;
import android.provider.Settings;

import com.alibaba.fastjson.JSON;
import com.dc.angry.api.service.ServiceFinderProxy;
import com.dc.angry.api.service.helper.IErrorMsgHelper;
import com.dc.angry.api.service.internal.IDeviceInnerService;
import com.dc.angry.api.service.internal.IPackageInnerService;
import com.dc.angry.cross.platform.interaction.Broker;
import com.dc.angry.utils.common.CachePathUtils;
import com.dc.angry.utils.common.DateUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

import static com.dc.angry.inner.EngineSide.call;
import static com.dc.angry.inner.EngineSide.calls;
import static com.dc.angry.inner.EngineSide.find;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The game's calls to the package, utility and engine log services through the bridge.
 */
@RunWith(RobolectricTestRunner.class)
public class PackageUtilityLogTest {

    @Before
    public void start() {
        // The controller is not kept because only the side effect is needed: the services are
        // registered and no engine messages are left queued.
        EngineSide.start();
    }

    @Test
    public void packageAnswersFromTheConfigAndTheDispatcher() {
        long pkg = find("PackageService");
        // These three answers are read from the app's config and come back as quoted JSON strings.
        assertEquals("\"local_app_key\"", call(pkg, "getAppKey"));
        assertEquals("\"1\"", call(pkg, "getRetailId"));
        assertEquals("\"local_payload\"", call(pkg, "getPayload"));
        // isServiceExists takes a service name and a provider name: DeviceService with the empty
        // provider is registered, while PayService under the provider nope is not.
        assertEquals("true", call(pkg, "isServiceExists", "\"DeviceService\"", "\"\""));
        assertEquals("false", call(pkg, "isServiceExists", "\"PayService\"", "\"nope\""));
        // DeviceService has a single provider, registered under the empty name, so the list holds
        // one empty string.
        assertEquals("[\"\"]", call(pkg, "getServiceProviders", "\"DeviceService\""));
        call(pkg, "setGDPRPermission", "true");
        // The engine's GDPR flag is stored in the inner package service, where Java code reads it
        // back.
        assertTrue(ServiceFinderProxy.findService(IPackageInnerService.class).isGDPREnabled());
        // provideExitUI answers false until an exit monitor is registered; once one that returns
        // true is registered, the answer turns true.
        assertEquals("false", call(pkg, "provideExitUI"));
        ServiceFinderProxy.findService(IDeviceInnerService.class).registerExitMonitor(() -> true);
        assertEquals("true", call(pkg, "provideExitUI"));
    }

    @Test
    public void setEngineLanguageLoadsThatLanguagesMessages() {
        call(find("PackageService"), "setEngineLanguage", "\"zh-tw\"");
        // Setting the engine language both records it and loads that language's error messages, so
        // the shared helper now answers in zh-tw.
        assertEquals("zh-tw", ServiceFinderProxy.findService(IPackageInnerService.class).getEngineLanguage());
        assertEquals("未知錯誤。", ServiceFinderProxy.findService(IErrorMsgHelper.class).getMessage("COMMON_UNKNOWN"));
    }

    @Test
    public void utilityOpensTheSystemScreens() throws Exception {
        long utility = find("UtilityService");
        // getNextStartedActivity takes recorded intents in start order, so each check reads the
        // intent of the call just before it.
        ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
        call(utility, "goToURL", "\"http://127.0.0.1/\"");
        assertEquals("http://127.0.0.1/", app.getNextStartedActivity().getDataString());
        // The callback passed as ref 1001 receives true after the settings screen for this package
        // opens, with a package: URI naming the package.
        call(utility, "gotoAppSettingsView", "{\"__ref\":1001}");
        Intent settings = app.getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        assertEquals("package:com.dc.angry", settings.getDataString());
        assertArrayEquals(new String[]{"true"}, calls().get(0).params);
        call(utility, "getNotification");
        // The notification settings intent names the package in EXTRA_APP_PACKAGE rather than in
        // its data URI.
        assertEquals("com.dc.angry", app.getNextStartedActivity().getStringExtra(Settings.EXTRA_APP_PACKAGE));
        call(utility, "installAPK", "\"/sdcard/game.apk\"");
        Intent install = app.getNextStartedActivity();
        // A plain path becomes a file URI, and the intent carries the APK MIME type so that an
        // installer can handle it.
        assertEquals("file:///sdcard/game.apk", install.getDataString());
        assertEquals("application/vnd.android.package-archive", install.getType());
    }

    @Test
    public void copyFileToCopiesIntoTheFilesFolder() throws Exception {
        File source = new File(RuntimeEnvironment.getApplication().getCacheDir(), "source.txt");
        Files.write(source.toPath(), "data".getBytes(StandardCharsets.UTF_8));
        long utility = find("UtilityService");
        // copyFileTo takes the source path as JSON text, so JSON.toJSONString quotes and escapes
        // it; the target is a relative path.
        call(utility, "copyFileTo", JSON.toJSONString(source.getPath()), "\"copies/a.txt\"", "{\"__ref\":1001}");
        // The second source does not exist, so its callback, ref 1002, must report failure.
        call(utility, "copyFileTo", "\"no/such/file\"", "\"copies/b.txt\"", "{\"__ref\":1002}");
        List<Broker.InvokeMessage> calls = calls();
        // Sorting by refId puts callback 1001 first, whatever order the two copies finished in.
        calls.sort((a, b) -> Long.compare(a.refId, b.refId));
        File copy = new File(RuntimeEnvironment.getApplication().getFilesDir(), "copies/a.txt");
        // The target is resolved under the files folder, and the success callback gets true plus
        // the copy's full path as JSON text.
        assertArrayEquals(new String[]{"true", JSON.toJSONString(copy.getPath())}, calls.get(0).params);
        assertEquals("data", new String(Files.readAllBytes(copy.toPath()), StandardCharsets.UTF_8));
        // The missing source yields false as the callback's first argument.
        assertEquals("false", calls.get(1).params[0]);
    }

    @Test
    public void engineLogIsWrittenToTheCodeLogFile() throws Exception {
        long engineLog = find("EngineLogService");
        call(engineLog, "log", "\"engine says hello\"");
        // no crash machine is registered in this version: the crash completes without a record
        call(engineLog, "logCrash", "\"unity\"", "\"NullReferenceException\"");
        // The code log file is named type_code- plus today's date in yyyy_MM_dd, so the test
        // builds the same name to find it.
        File file = new File(CachePathUtils.getLogDirPath(), "type_code-" + DateUtil.date("yyyy_MM_dd"));
        List<String> lines = Files.readAllLines(file.toPath());
        // Each line is one JSON record; reading the last line skips any records already in the
        // day's file and finds the engine's text under bad_code.
        assertEquals("engine says hello", JSON.parseObject(lines.get(lines.size() - 1)).getString("bad_code"));
    }
}

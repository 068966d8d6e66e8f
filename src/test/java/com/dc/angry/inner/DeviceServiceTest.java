package com.dc.angry.inner;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.os.Looper;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.dc.angry.api.service.IServiceLifecycle;
import com.dc.angry.api.service.ServiceFinderProxy;
import com.dc.angry.api.service.external.IDeviceService;
import com.dc.angry.api.service.internal.IAndroidService;
import com.dc.angry.app.AngryActivity;
import com.dc.angry.cross.platform.interaction.Broker;
import com.dc.angry.cross.reference.NativeReferenceManager;
import com.dc.angry.cross.unity.UnityCrossAdapter;
import com.dc.angry.example.ShadowProcessMemory;
import com.dc.angry.example.StartExample;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.util.List;
import java.util.Locale;

import static com.dc.angry.inner.EngineSide.call;
import static com.dc.angry.inner.EngineSide.calls;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The game finds the DeviceService by name through the bridge and asks it about the device.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowProcessMemory.class)
public class DeviceServiceTest {

    /**
     * Kept so tests that answer the activity's own requests, such as permission dialogs, can reach
     * the running instance.
     */
    private ActivityController<AngryActivity> activity;
    private long device;

    @Before
    public void start() {
        // The activity must be set up before the lookup, and starting it also drains engine
        // messages left by earlier tests, so calls() sees only this test's.
        activity = EngineSide.start();
        device = EngineSide.find("DeviceService");
    }

    @Test
    public void anUnknownServiceNameGivesTheNotFoundError() {
        // This invokes the bridge directly rather than through call(), because call() fails on any
        // error; result[0] holds the answer and result[1] the error JSON.
        String[] result = UnityCrossAdapter.invoke(NativeReferenceManager.ROOT_REF_ID, "findService", new String[]{"\"Nope\"", "\"\""});
        assertNull(result[0]);
        JSONObject error = JSON.parseObject(result[1]);
        assertEquals(210001, error.getIntValue("code"));
        assertTrue(error.getString("stack").contains("serviceName: \"Nope\" extra: \"\" not found"));
    }

    @Test
    public void idsLocaleAndNetwork() {
        Locale locale = Locale.getDefault();
        // The default locale is process-wide, so it is restored in finally to keep other tests'
        // language answers unchanged.
        Locale.setDefault(new Locale("pt", "BR"));
        try {
            // The language comes back lower-cased with a hyphen, while the country code keeps its
            // case.
            assertEquals("\"pt-br\"", call(device, "getDeviceLanguage"));
            assertEquals("\"BR\"", call(device, "getDeviceCountryCode"));
        } finally {
            Locale.setDefault(locale);
        }
        String id = call(device, "getDcDeviceId");
        // The id is a JSON string, so a length over 2 means more than the two quotes; the second
        // call checks that the id is stable.
        assertTrue(id.length() > 2);
        assertEquals(id, call(device, "getDcDeviceId"));
        // With no active network set, the answer is NONE rather than an exception.
        assertEquals("\"MOBILE\"", call(device, "getNetworkType"));
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(connectivity).setActiveNetworkInfo(null);
        assertEquals("\"NONE\"", call(device, "getNetworkType"));
    }

    @Test
    public void memoryAndBattery() {
        JSONObject memory = JSON.parseObject(call(device, "getCurrentMemory"));
        assertTrue(memory.getFloatValue("totalMemory") > 0);
        // The battery is read from the sticky broadcast: 45 / 100 gives 0.45. The main looper runs
        // first so the receiver has seen it.
        RuntimeEnvironment.getApplication().sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra("level", 45).putExtra("scale", 100));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("0.45", call(device, "getPower"));
    }

    @Test
    @SuppressWarnings("unchecked")
    public void aConfigWithoutAdaptSpecialScreenStillStartsAndWatchesTheBattery() throws Exception {
        // The constructor is not public, and androidService is set by hand because this instance
        // is built outside the service loader.
        Constructor<?> create = Class.forName("com.dc.angry.inner.service.external.DeviceService").getDeclaredConstructor();
        create.setAccessible(true);
        IDeviceService service = (IDeviceService) create.newInstance();
        Field android = service.getClass().getDeclaredField("androidService");
        android.setAccessible(true);
        android.set(service, ServiceFinderProxy.findService(IAndroidService.class));
        ((IServiceLifecycle<JSONObject>) service).onServiceLoad(new JSONObject());
        ((IServiceLifecycle<JSONObject>) service).onServiceStart();
        RuntimeEnvironment.getApplication().sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra("level", 30).putExtra("scale", 100));
        shadowOf(Looper.getMainLooper()).idle();
        // 30 / 100 is exactly 0.3f, so no tolerance is needed.
        assertEquals(0.3f, service.getPower(), 0f);
    }

    @Test
    public void clipboardCopyAndRead() {
        call(device, "copyClipboard", "\"hello\"");
        // Pending main-looper work runs so the copy is complete before the paste reads it.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("\"hello\"", call(device, "pasteClipboard"));
    }

    @Test
    public void permissionRequestIsAnsweredThroughItsAction1() throws Exception {
        String permission = "[\"android.permission.READ_EXTERNAL_STORAGE\"]";
        // Denial is tried first and then a grant, and each round answers its own request.
        for (boolean grant : new boolean[]{false, true}) {
            // The last argument references engine callback 1001, and the answer arrives as an
            // engine call to that ref with "true" or "false".
            call(device, "requestPermission", permission, "{\"__ref\":1001}");
            shadowOf(Looper.getMainLooper()).idle();
            Intent request = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, request.getAction());
            StartExample.answerPermissions(activity.get(), request, grant);
            List<Broker.InvokeMessage> calls = calls();
            assertEquals(1001, calls.get(0).refId);
            assertArrayEquals(new String[]{String.valueOf(grant)}, calls.get(0).params);
            assertEquals(String.valueOf(grant), call(device, "isPermissionGranted", permission));
        }
    }

    @Test
    public void safeAreaIsWholeWithoutCutoutAdaptation() {
        // Without cutout adaptation every inset is 0.
        assertEquals("{\"bottom\":0,\"left\":0,\"right\":0,\"top\":0}", call(device, "getSafeRectArea"));
    }
}

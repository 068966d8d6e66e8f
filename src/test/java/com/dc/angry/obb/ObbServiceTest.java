/*
 * Drives the ObbService through the engine bridge under Robolectric, calling its methods with
 * JSON-encoded arguments as the game would. Existence checks come back at once as "true" or
 * "false" strings, checked against files that a helper puts in the external obb folder for the
 * installed versionCode. Download results come back later as an engine invocation, so tests idle
 * the main looper and then take the message that the Unity adapter queued. That message's refId
 * matches the first callback reference passed to downloadObb. Storage permission is either granted
 * on the shadow application beforehand or refused by handing a denied result to the permission
 * request fragment.
 */
package com.dc.angry.obb;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.pm.PackageManager;
import android.os.Environment;

import com.dc.angry.cross.platform.interaction.Broker;
import com.dc.angry.cross.unity.UnityCrossAdapter;
import com.dc.angry.inner.EngineSide;
import com.dc.angry.utils.common.PermissionUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

import static com.dc.angry.inner.EngineSide.call;
import static com.dc.angry.inner.EngineSide.find;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * The game asks the ObbService through the bridge whether the expansion files are there and to
 * download them; the downloader's licence check always refuses.
 */
@RunWith(RobolectricTestRunner.class)
public class ObbServiceTest {

    /**
     * Both storage permissions; grantStorage grants them together, and the denied test passes them
     * as the names matching its two-element result array.
     */
    private static final String[] STORAGE = {Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE};
    private Activity activity;
    /**
     * Bridge handle of the ObbService, looked up fresh before each test and used as the target of
     * every call.
     */
    private long obb;

    @Before
    public void start() {
        // Keeps the engine's activity, because the denied test needs its fragment manager to reach
        // the permission request fragment.
        activity = EngineSide.start().get();
        obb = find("ObbService");
    }

    /**
     * Idling first runs the work posted to the main looper, so the service's answer is queued
     * before consume takes it; the cast assumes the next queued message is an InvokeMessage.
     */
    private static Broker.InvokeMessage nextCall() {
        shadowOf(android.os.Looper.getMainLooper()).idle();
        return (Broker.InvokeMessage) UnityCrossAdapter.consume();
    }

    private static void putExpansionFile(boolean main) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The versionCode is part of the file name, for example main.<versionCode>.<package>.obb
        // inside <external storage>/Android/obb/<package>.
        int version = app.getPackageManager().getPackageInfo(app.getPackageName(), 0).versionCode;
        File file = new File(Environment.getExternalStorageDirectory() + "/Android/obb/" + app.getPackageName(),
                (main ? "main." : "patch.") + version + "." + app.getPackageName() + ".obb");
        // mkdirs creates the package folder on first use; the file stays empty, so only its
        // presence matters to these checks.
        file.getParentFile().mkdirs();
        file.createNewFile();
    }

    private static void grantStorage() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(STORAGE);
    }

    @Test
    public void obbExistsAsMainAndPatchFilesOfTheInstalledVersion() throws Exception {
        // With only the main file present, "0" is true and "2" is false; once the patch file is
        // added, "1" and "2" are both true.
        assertEquals("false", call(obb, "isObbExist", "0"));
        putExpansionFile(true);
        assertEquals("true", call(obb, "isObbExist", "0"));
        assertEquals("false", call(obb, "isObbExist", "2"));
        putExpansionFile(false);
        assertEquals("true", call(obb, "isObbExist", "1"));
        assertEquals("true", call(obb, "isObbExist", "2"));
    }

    @Test
    public void downloadWithFilesPresentHasNothingToDownload() throws Exception {
        grantStorage();
        putExpansionFile(true);
        putExpansionFile(false);
        // Two callback references are passed; the state answer arrives on the first (1101), with
        // "1" when both files already exist.
        call(obb, "downloadObb", "{\"__ref\":1101}", "{\"__ref\":1102}");
        Broker.InvokeMessage state = nextCall();
        assertEquals(1101, state.refId);
        assertArrayEquals(new String[]{"1"}, state.params);
    }

    @Test
    public void downloadWithStorageDeniedFails() {
        // Storage is not granted here, so the service asks for it; idling lets the request
        // fragment be added before the loop looks for it.
        call(obb, "downloadObb", "{\"__ref\":1103}", "{\"__ref\":1104}");
        shadowOf(android.os.Looper.getMainLooper()).idle();
        for (android.app.Fragment fragment : activity.getFragmentManager().getFragments()) {
            if (fragment instanceof PermissionUtils.RequestFragment) {
                // Request code 1 with both permissions denied stands for the user refusing; the
                // service then answers state "2" on reference 1103.
                fragment.onRequestPermissionsResult(1, STORAGE,
                        new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
            }
        }
        Broker.InvokeMessage state = nextCall();
        assertEquals(1103, state.refId);
        assertArrayEquals(new String[]{"2"}, state.params);
    }

    @Test
    public void downloadOfMissingFileFailsAtTheLicenceRefusal() {
        grantStorage();
        // Storage is granted but no file exists, so the download goes on to the licence check and
        // ends with "2", the same state as the denied case.
        call(obb, "downloadObb", "{\"__ref\":1105}", "{\"__ref\":1106}");
        Broker.InvokeMessage state = nextCall();
        assertEquals(1105, state.refId);
        assertArrayEquals(new String[]{"2"}, state.params);
    }
}

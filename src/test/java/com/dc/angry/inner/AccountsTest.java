/*
 * Covers login, account and migration jobs through the bridge, against a GatewayStubServer with
 * UserCenter installed and one region. App builds the assets with
 * GatewayServiceTest.App.assetsWithGatewayOn, setting
 * inner.config.account_system.enable_user_center_v4 from v4(); V4App turns it on for tests
 * configured with it. Several checks are shared helpers run once per protocol. start removes the
 * kept login info and migration flag, starts EngineSide and initializes the SDK, so each test
 * begins connected with no stored login. Some tests reach the SDK directly through
 * ServiceFinderProxy and new UserService instances. The migration tests write legacy preferences,
 * an event row and an encrypted login file into a temporary folder.
 */
package com.dc.angry.inner;

import android.content.Context;
import android.content.res.AssetManager;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.dc.angry.api.service.ServiceFinderProxy;
import com.dc.angry.api.service.external.IAccountService.AccountExFactory;
import com.dc.angry.api.service.external.IGatewayService.GatewayExFactory;
import com.dc.angry.api.service.external.ILoginService;
import com.dc.angry.api.service.external.ILoginService.LoginExFactory;
import com.dc.angry.api.service.external.INotifyService;
import com.dc.angry.api.service.external.ISocialLoginService.SocialExFactory;
import com.dc.angry.api.service.helper.IEventDaoHelper;
import com.dc.angry.api.service.helper.ILoginHelper;
import com.dc.angry.api.service.internal.IUserService;
import com.dc.angry.app.AngryApplication;
import com.dc.angry.base.ex.DcEx;
import com.dc.angry.base.task.Tasker;
import com.dc.angry.gateway.GatewayServiceTest;
import com.dc.angry.inner.service.internal.UserService;
import com.dc.angry.utils.sp.PreferManager;
import com.dc.stub.gateway.GatewayStubServer;
import com.dc.stub.gateway.UserCenter;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.List;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import static com.dc.angry.gateway.GatewayServiceTest.await;
import static com.dc.angry.gateway.GatewayServiceTest.call;
import static com.dc.angry.gateway.GatewayServiceTest.find;
import static com.dc.angry.gateway.GatewayServiceTest.initialize;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * Device login, token login, bindings and legacy data through the bridge, against the stand-in gateway
 * server with its user center (V3; V4 where the protocol makes a difference).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = AccountsTest.App.class)
public class AccountsTest {

    /**
     * The SDK's application, with config.json's gateway host on a new stand-in server that has the user center.
     */
    public static class App extends AngryApplication {
        /**
         * Static and overwritten by each App's server; the test's stop closes it.
         */
        static GatewayStubServer server;
        private AssetManager assets;

        /**
         * Overridden by V4App and read only when the assets are first built.
         */
        boolean v4() {
            return false;
        }

        @Override
        public AssetManager getAssets() {
            try {
                if (assets == null) {
                    // The user center is installed on the server before its port goes into the
                    // config.
                    UserCenter.install(server = new GatewayStubServer(0, "east"));
                    assets = assetsWith(server.getPort(), v4());
                }
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
            return assets;
        }

        private static AssetManager assetsWith(int port, boolean v4) throws Exception {
            // Besides the host, only the user center v4 switch is changed.
            return GatewayServiceTest.App.assetsWithGatewayOn(port, config -> config.getJSONObject("inner")
                    .getJSONObject("config").getJSONObject("account_system").put("enable_user_center_v4", v4));
        }
    }

    public static class V4App extends App {
        @Override
        boolean v4() {
            return true;
        }
    }

    /**
     * A fresh folder per test holds the legacy login file and is deleted after the test.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Before
    public void start() throws Exception {
        // the preference stores outlive a test
        PreferManager.remove("login_user_info", "");
        // Removing isMigrated lets each migration test start unmigrated.
        PreferManager.remove("isMigrated", false);
        EngineSide.start();
        initialize();
    }

    @After
    public void stop() throws Exception {
        App.server.close();
    }

    private static JSONObject success(String answer) {
        assertTrue(answer, answer.startsWith("onSuccess "));
        // 10 is the length of "onSuccess "; the rest is parsed as a JSON object.
        return JSON.parseObject(answer.substring(10));
    }

    private static int errorCode(String answer) {
        assertTrue(answer, answer.startsWith("onError "));
        // 8 is the length of "onError "; the error's sdkCode is returned.
        return JSON.parseObject(answer.substring(8)).getIntValue("sdkCode");
    }

    private static long loginService(String extra) {
        // The extra selects the login service, such as device or facebook.
        return JSON.parseObject(call(0, "findService", "LoginService", extra)).getLongValue("__ref");
    }

    private static long deviceLogin() {
        return loginService("device");
    }

    private static IUserService users() {
        return ServiceFinderProxy.findService(IUserService.class);
    }

    private void deviceLogsInAsOneAccount() throws Exception {
        List<String> notices = Collections.synchronizedList(new ArrayList<>());
        // Every event is recorded, not only login ones; the final list shows only login events
        // arrive.
        ServiceFinderProxy.findService(INotifyService.class).observe((event, sender, params) -> notices.add(event));
        JSONObject user = success(await(deviceLogin(), "login"));
        // The uid and token answered to the game are also what IUserService holds.
        assertEquals(user.getString("uid"), users().getUserId());
        assertEquals(user.getString("token"), users().getGameToken());
        // A second device login answers the same uid.
        assertEquals(user.getString("uid"), success(await(deviceLogin(), "login")).getString("uid"));
        assertTrue(users().isUserLogin());
        // observers are called on a pool of threads
        for (int i = 0; i < 20 && notices.size() < 4; i++) Thread.sleep(50);
        Collections.sort(notices);
        // Two logins give one start and one end each; the list is sorted because threads deliver
        // them in any order.
        assertEquals("[device_login_end, device_login_end, device_login_start, device_login_start]", notices.toString());
    }

    @Test
    public void deviceLoginGivesTheDevicesAccount() throws Exception {
        deviceLogsInAsOneAccount();
    }

    @Test
    @Config(application = V4App.class)
    public void deviceLoginGivesTheDevicesAccountInV4() throws Exception {
        deviceLogsInAsOneAccount();
    }

    private void facebookUserLogsIn() throws Exception {
        JSONObject user = success(await(loginService("facebook"), "login"));
        assertEquals(user.getString("uid"), users().getUserId());
        // The last login info records facebook as its provider.
        assertEquals("facebook", users().getLastedLoginUserInfo().getServiceProvider());
    }

    @Test
    public void facebookLoginGivesTheAccountBoundToTheFacebookUser() throws Exception {
        facebookUserLogsIn();
        // The facebook account's binding list holds just facebook.
        assertEquals("onSuccess [\"facebook\"]", await(find("AccountService"), "getBindingList"));
    }

    @Test
    @Config(application = V4App.class)
    public void facebookLoginGivesTheFacebookUsersAccountInV4() throws Exception {
        facebookUserLogsIn();
    }

    private void tokenLoginRenewsTheSession() throws Exception {
        long account = find("AccountService");
        // With nothing stored, tokenLogin fails with the nil-token code, compared against a
        // freshly created exception's code.
        assertEquals(AccountExFactory.ACCOUNT_TOKEN_NIL.create().getCode(), errorCode(await(account, "tokenLogin")));
        String uid = success(await(deviceLogin(), "login")).getString("uid");
        // Kept to check that tokenLogin leaves the stored refresh token as it was.
        String refreshToken = users().getLastedLoginUserInfo().getRefreshToken();
        JSONObject user = success(await(account, "tokenLogin"));
        assertEquals(uid, user.getString("uid"));
        assertEquals(user.getString("token"), users().getGameToken());
        assertEquals(refreshToken, users().getLastedLoginUserInfo().getRefreshToken());
        // a refresh token the user center did not issue
        users().getLastedLoginUserInfo().setRefreshToken("forged");
        // The forged token ends in the invalid-token code.
        assertEquals(AccountExFactory.ACCOUNT_TOKEN_INVALID.create().getCode(), errorCode(await(account, "tokenLogin")));
    }

    @Test
    public void tokenLoginTakesTheStoredRefreshToken() throws Exception {
        tokenLoginRenewsTheSession();
    }

    @Test
    @Config(application = V4App.class)
    public void tokenLoginTakesTheStoredRefreshTokenInV4() throws Exception {
        tokenLoginRenewsTheSession();
    }

    @Test
    public void bindingsAreListedBoundAndUnbound() throws Exception {
        bindingsChange();
    }

    @Test
    @Config(application = V4App.class)
    public void bindingsAreListedBoundAndUnboundInV4() throws Exception {
        bindingsChange();
    }

    private void bindingsChange() throws Exception {
        long account = find("AccountService");
        // Before any login, getBindingList fails with the not-logged-in code.
        assertEquals(AccountExFactory.ACCOUNT_NOT_LOGIN.create().getCode(), errorCode(await(account, "getBindingList")));
        success(await(deviceLogin(), "login"));
        assertEquals("onSuccess []", await(account, "getBindingList"));
        // Binding google fails with the platform-not-found code, while facebook binds.
        assertEquals(AccountExFactory.ACCOUNT_PLATFORM_NOT_FOUND.create().getCode(), errorCode(await(account, "bind", "google")));
        assertEquals("onSuccess {}", await(account, "bind", "facebook"));
        assertEquals("onSuccess [\"facebook\"]", await(account, "getBindingList"));
        assertEquals("onSuccess {}", await(account, "unBind", "facebook"));
        assertEquals("onSuccess []", await(account, "getBindingList"));
        // Unbinding facebook a second time fails with the user center error code.
        assertEquals(AccountExFactory.ACCOUNT_UCENTER_ERROR.create().getCode(), errorCode(await(account, "unBind", "facebook")));
    }

    @Test
    public void storedUserInfoIsReadBackAfterARestart() throws Exception {
        String uid = success(await(deviceLogin(), "login")).getString("uid");
        // A new UserService reads the stored info but does not count as logged in.
        UserService restarted = new UserService();
        assertFalse(restarted.isUserLogin());
        assertEquals(uid, restarted.getLastedLoginUserInfo().getUid());
        assertEquals(users().getLastedLoginUserInfo().getRefreshToken(), restarted.getLastedLoginUserInfo().getRefreshToken());
        // the older keys: a token and the login type, read once
        PreferManager.remove("login_user_info", "");
        PreferManager.set("local_token", "old-token");
        PreferManager.set("login_type", "device");
        restarted = new UserService();
        // The refresh token now comes from local_token, and login_type device marks the user as a
        // tourist.
        assertEquals("old-token", restarted.getLastedLoginUserInfo().getRefreshToken());
        assertTrue(restarted.getLastedLoginUserInfo().getIsTourist());
        // local_token is emptied once it has been read.
        assertEquals("", PreferManager.get("local_token", ""));
    }

    @Test
    public void infoFromTheOlderKeysIsStillReadAfterASecondRestart() {
        PreferManager.remove("login_user_info", "");
        PreferManager.set("local_token", "old-token");
        PreferManager.set("login_type", "device");
        // The second UserService no longer finds local_token, which the first one emptied, yet it
        // still answers the token, provider and tourist flag.
        assertEquals("old-token", new UserService().getLastedLoginUserInfo().getRefreshToken());
        ILoginService.UserInfo info = new UserService().getLastedLoginUserInfo();
        assertEquals("old-token", info.getRefreshToken());
        assertEquals("device", info.getServiceProvider());
        assertTrue(info.getIsTourist());
    }

    @Test
    public void userCenterAndOtherErrorsMapToLoginAndAccountErrors() {
        // The helper registered under helper/login with an empty extra.
        ILoginHelper helper = ServiceFinderProxy.findService("helper/login", ILoginHelper.class, "");
        Throwable[] errors = {LoginExFactory.LOGIN_UNKNOWN.create(), AccountExFactory.ACCOUNT_UNKNOWN.create(),
                GatewayExFactory.SG_GATEWAY_DISCONNECT.create(), GatewayExFactory.SG_GATEWAY_IP_BANNED.create(),
                GatewayExFactory.SG_GATEWAY_TOKEN_ERROR.create(), GatewayExFactory.SG_GATEWAY_CODE_ERROR.create(),
                new ILoginHelper.UserCenterException("no", 1002), SocialExFactory.SOCIAL_CANCEL.create(),
                SocialExFactory.SOCIAL_ERROR.create(), new IllegalStateException()};
        List<String> login = new ArrayList<>();
        List<String> account = new ArrayList<>();
        for (Throwable error : errors) {
            // Each error runs through both mappers; only failures are recorded, as code or
            // code/pluginCode.
            Tasker.from(helper.doOnErrorForLogin(error)).await(user -> { }, e -> login.add(codes(e)));
            Tasker.from(helper.doOnErrorForAccount(error)).await(user -> { }, e -> account.add(codes(e)));
        }
        // Each position matches the error at the same position. For example, UserCenterException
        // 1002 becomes 101003/1002 for login and 102002/1002 for account, and the plain
        // IllegalStateException falls back to 101999 and 102999.
        assertEquals("[101999, 101999, 101006, 101004, 101005, 101005, 101003/1002, 101002, 101001, 101999]", login.toString());
        assertEquals("[102999, 102999, 102005, 102003, 102012, 102004, 102002/1002, 102009, 102008, 102999]", account.toString());
    }

    private static String codes(Throwable error) {
        DcEx ex = (DcEx) error;
        // 101003 with plugin code 1002 gives "101003/1002", and no plugin code gives the bare
        // code; an error that is not a DcEx fails the cast.
        return ex.getCode() + (ex.getPluginCode() == null ? "" : "/" + ex.getPluginCode());
    }

    /**
     * The legacy login file: Base64 of the JSON encrypted as the migrator decrypts it.
     */
    private File legacyLoginFile(String json) throws Exception {
        // AES in CBC mode with PKCS5 padding; the file holds the Base64 of the cipher text.
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec("YOUR_AES_KEY_16B".getBytes(), "AES"),
                new IvParameterSpec("kXwL7X2+fgM=wuMd".getBytes()));
        // The migration reads this name from the folder passed to it, as the unreadable-file test
        // also shows.
        File file = new File(folder.getRoot(), "longe9.json");
        Files.write(file.toPath(), Base64.getEncoder().encode(cipher.doFinal(json.getBytes())));
        return file;
    }

    private void putLegacyData() {
        Context context = RuntimeEnvironment.getApplication();
        // commit writes synchronously, so these values are stored before the migration runs.
        context.getSharedPreferences("DCDeviceId", Context.MODE_PRIVATE).edit().putString("deviceId", "legacy-device")
                .putString("deviceType", "imei").commit();
        context.getSharedPreferences("ADMonitor", Context.MODE_PRIVATE).edit().putBoolean("isactivity_open", true).commit();
        // One event row, which the migration is expected to clear.
        ServiceFinderProxy.findService(IEventDaoHelper.class).insertData("7", "open", "{\"role_id\":\"r1\"}", "1");
    }

    @Test
    public void legacyDataIsMigratedOnce() throws Exception {
        putLegacyData();
        File file = legacyLoginFile("{\"thirdUid\":\"fb-1\",\"loginPlatform\":\"101\",\"event3\":2}");
        long packages = find("PackageService");
        // initializeSDKWithMigrate takes the folder holding the legacy file.
        assertEquals("onSuccess {}", await(packages, "initializeSDKWithMigrate", folder.getRoot().getPath()));
        assertEquals("\"legacy-device\"", call(find("DeviceService"), "getDcDeviceId"));
        // isactivity_open moves into the events preferences, and event3 comes from the login
        // file's JSON.
        assertEquals(true, PreferManager.useEvents().get("isactivity_open", false));
        assertEquals(2, (int) PreferManager.useEvents().get("event3", 0));
        // loginPlatform 101 yields the facebook provider.
        assertEquals("facebook", users().getLastedLoginUserInfo().getServiceProvider());
        assertFalse(file.exists());
        // The file is deleted and the event table is left with no rows, so getAllData answers
        // null.
        assertNull(ServiceFinderProxy.findService(IEventDaoHelper.class).getAllData());
        // a second start finds the data migrated and leaves a new file alone
        file = legacyLoginFile("{\"thirdUid\":\"fb-2\",\"loginPlatform\":\"101\"}");
        assertEquals("onSuccess {}", await(packages, "initializeSDKWithMigrate", folder.getRoot().getPath()));
        // Once migrated, the second call leaves the new file in place.
        assertTrue(file.exists());
    }

    @Test
    @Config(application = V4App.class)
    public void legacyLoginIsLeftInV4() throws Exception {
        putLegacyData();
        File file = legacyLoginFile("{\"thirdUid\":\"fb-1\",\"loginPlatform\":\"101\",\"event3\":2}");
        assertEquals("onSuccess {}", await(find("PackageService"), "initializeSDKWithMigrate", folder.getRoot().getPath()));
        assertEquals("\"legacy-device\"", call(find("DeviceService"), "getDcDeviceId"));
        // In V4 the device id is still migrated, but no login is made and the file remains.
        assertFalse(users().isUserLogin());
        assertTrue(file.exists());
    }

    @Test
    public void anUnreadableLegacyFileFailsTheMigrationAndIsKept() throws Exception {
        File file = new File(folder.getRoot(), "longe9.json");
        // Plain text, not Base64 of cipher text, so decryption fails.
        Files.write(file.toPath(), "not encrypted".getBytes());
        String answer = await(find("PackageService"), "initializeSDKWithMigrate", folder.getRoot().getPath());
        assertTrue(answer, answer.startsWith("onError "));
        // The failure carries pluginCode 953 under extra.
        assertEquals(953, JSON.parseObject(answer.substring(8)).getJSONObject("extra").getIntValue("pluginCode"));
        assertTrue(file.exists());
        // isMigrated stays false, so the migration is not marked done.
        assertFalse(PreferManager.get("isMigrated", false));
    }
}

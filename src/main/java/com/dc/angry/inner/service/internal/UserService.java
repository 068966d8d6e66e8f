/*
 * Holds the current user's login state and info, with the info cached in memory and persisted as
 * JSON under "login_user_info". updateUserInfo marks the user as logged in, caches and saves the
 * info, and copies the user token into the game token. getUserId and getUserToken return values
 * only while logged in. getLastedLoginUserInfo returns the cached info, or reloads the stored
 * JSON, or rebuilds the info from the older "local_token" and "login_type" values and moves them
 * under the new key.
 */
package com.dc.angry.inner.service.internal;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.dc.angry.api.service.external.ILoginService;
import com.dc.angry.api.service.helper.ILoginHelper;
import com.dc.angry.api.service.internal.IUserService;
import com.dc.angry.base.apt.ano.ServiceProvider;
import com.dc.angry.utils.sp.PreferManager;

@ServiceProvider(IUserService.class)
public class UserService implements IUserService {

    ILoginHelper mLoginHelper;
    /**
     * Set only by updateUserInfo and cleared only by userLogout. A new instance starts logged out
     * even when stored info exists.
     */
    private boolean isUserLogin;
    private ILoginService.UserInfo mUserInfo;

    private String mGameToken;

    @Override
    public String getUserId() {
        // While logged in, updateUserInfo has already set mUserInfo, so this returns the cached
        // object without reading preferences.
        if (isUserLogin()) {
            return getLastedLoginUserInfo().getUid();
        } else {
            return "";
        }
    }

    @Override
    public String getUserToken() {
        if (isUserLogin()) {
            return getLastedLoginUserInfo().getToken();
        } else {
            return "";
        }
    }

    @Override
    public void updateGameToken(String gameToken) {
        // Null or empty input is ignored and the previous game token stays. If updateUserInfo
        // supplies info without a token, the old game token is kept.
        if (!TextUtils.isEmpty(gameToken)) {
            mGameToken=gameToken;
        }
    }

    @Override
    public String getGameToken() {
        return mGameToken;
    }

    @Override
    public ILoginService.UserInfo getLastedLoginUserInfo() {
        // Once the cache is filled, later calls never read preferences again, even after logout.
        if (mUserInfo != null) {
            return mUserInfo;
        }

        String userInfoStr = PreferManager.get("login_user_info", "");
        if (TextUtils.isEmpty(userInfoStr)) {
            String localToken = PreferManager.get("local_token", "");
            String userLoginType = PreferManager.get("login_type", "");
            // If neither the current nor the older values exist, this returns null and leaves the
            // cache empty, so the next call checks preferences again.
            if (TextUtils.isEmpty(localToken) || TextUtils.isEmpty(userLoginType)) {
                return null;
            }

            // The older values are rebuilt into the info, which is stored under the new key before
            // they are deleted.
            mUserInfo = new ILoginService.UserInfo();
            mUserInfo.setServiceProvider(userLoginType);
            mUserInfo.setRefreshToken(localToken);
            // Only the "device" login type marks the user as a tourist. Any other type keeps the
            // default.
            if ("device".equals(userLoginType)) {
                mUserInfo.setIsTourist(true);
            }

            PreferManager.set("login_user_info", JSON.toJSONString(mUserInfo));
            PreferManager.remove("local_token", "");
            PreferManager.remove("login_type", "");
        } else {
            // The parsed result is cached. Invalid JSON is handled by fastjson, not here.
            mUserInfo = JSON.parseObject(userInfoStr, ILoginService.UserInfo.class);
        }

        return mUserInfo;
    }

    @Override
    public void updateUserInfo(ILoginService.UserInfo userInfo) {
        if (userInfo == null) {
            return;
        }

        // The flag is set before the token is read, because getUserToken returns "" while logged
        // out.
        isUserLogin = true;
        mUserInfo = userInfo;

        // game_token 取当前用户的 token
        updateGameToken(getUserToken());

        // The saved copy lets a later instance restore the info through getLastedLoginUserInfo.
        PreferManager.set("login_user_info", JSON.toJSONString(userInfo));
    }

    @Override
    public boolean isUserLogin() {
        return isUserLogin;
    }

    @Override
    public void userLogout() {
        // Only the flag is cleared. The cached info, the stored JSON and the game token stay, so
        // getLastedLoginUserInfo still returns the last user.
        isUserLogin = false;
    }

    void onUnload() {

    }
}

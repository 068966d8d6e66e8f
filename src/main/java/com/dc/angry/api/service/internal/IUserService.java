package com.dc.angry.api.service.internal;

import com.dc.angry.api.service.external.ILoginService;

/**
 * Declares the current user's session: the id and tokens, a replaceable game token, the login
 * state, the last login's UserInfo, and logout.
 */
public interface IUserService {

    String getUserId();

    String getUserToken();

    String getGameToken();

    void updateGameToken(String token);

    boolean isUserLogin();

    ILoginService.UserInfo getLastedLoginUserInfo();

    void updateUserInfo(ILoginService.UserInfo userInfo);

    void userLogout();

}

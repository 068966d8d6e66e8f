/*
 * Offers one asynchronous captcha call for an app ID and a scene, yielding a String.
 */
package com.dc.angry.api.service.external;

import com.dc.angry.base.task.ITask;

public interface IVerificateService {
    ITask<String> startCaptcha(String appId, String scene);
}

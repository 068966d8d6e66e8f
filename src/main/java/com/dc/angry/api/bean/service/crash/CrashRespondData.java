package com.dc.angry.api.bean.service.crash;

import com.dc.angry.api.bean.service.CodeLikeDataBody;

/**
 * The reply to a log upload.
 */
public class CrashRespondData extends CodeLikeDataBody<Object> {
}

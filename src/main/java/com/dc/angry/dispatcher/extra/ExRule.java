package com.dc.angry.dispatcher.extra;

import android.text.TextUtils;

import com.alibaba.fastjson.JSONObject;
import com.dc.angry.api.aop.interfaces.IInvokeHandler;
import com.dc.angry.api.service.ServiceFinderProxy;
import com.dc.angry.api.service.external.IAccountService;
import com.dc.angry.api.service.external.IAdService;
import com.dc.angry.api.service.external.IGatewayService;
import com.dc.angry.api.service.external.ILoginService;
import com.dc.angry.api.service.external.IPayService;
import com.dc.angry.api.service.external.IShareService;
import com.dc.angry.api.service.helper.IErrorMsgHelper;
import com.dc.angry.api.service.internal.IBackendLogService;
import com.dc.angry.api.service.internal.IPackageInnerService;
import com.dc.angry.base.ex.DcEx;
import com.dc.angry.base.ex.IExRule;
import com.dc.angry.utils.common.ExHandleUtils;
import com.dc.angry.utils.common.ThreadUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Turns any Throwable into the JSON string the SDK reports for an error, and logs the same data to
 * the backend. dump first wraps any non-DcEx error in a common DcEx. It then walks the cause chain
 * to collect every DcEx code and the deepest plugin code, message and payload, and builds a
 * message with those codes appended. Finally it maps the exception's family and code onto a
 * smaller set of public codes. The backend log service is found lazily, and the log is sent from a
 * task run through ThreadUtils.
 */
public class ExRule implements IExRule {

    private IBackendLogService mBackendLogService;

    @Override
    public String getStack(Throwable e) {
        return ExHandleUtils.exMsg(e);
    }

    @Override
    public String dump(Throwable throwable) {
        JSONObject jsonObject = new JSONObject();
        JSONObject extraObject = new JSONObject();

        // A sync-method failure carries its own code and info into the wrapper. Any other non-DcEx
        // becomes a generic unknown error, and the wrapper is then cast to DcEx.
        Throwable finalEx = throwable;
        if (!(finalEx instanceof DcEx)) {
            if (finalEx instanceof IInvokeHandler.SyncMethodException) {
                finalEx = IErrorMsgHelper.DcCommonExFactory.COMMON_METHOD_SYNC_ERROR
                        .create(finalEx,
                                ((IInvokeHandler.SyncMethodException) finalEx).getCode(),
                                ((IInvokeHandler.SyncMethodException) finalEx).getInfo());
            } else {
                finalEx = IErrorMsgHelper.DcCommonExFactory.COMMON_UNKNOWN.create(finalEx);
            }
        }

        DcEx ex = (DcEx)finalEx;

        jsonObject.put("sdkCode", ex.getCode());
        jsonObject.put("stack", getStack(ex));
        jsonObject.put("extra", extraObject);

        List<Integer> codes = new ArrayList<>();
        Integer pluginCode = null;
        String pluginMessage = null;
        String pluginPayload = null;
        // The walk stops at the first cause that is not a DcEx. Later links overwrite the plugin
        // fields, so the deepest link that set each one wins. Codes keep outer-to-inner order: a
        // LoginEx 101005 caused by a GatewayEx 104002 gives [101005, 104002].
        Throwable link = ex;
        while (link instanceof DcEx) {
            DcEx linkEx = (DcEx) link;
            codes.add(linkEx.getCode());

            if (linkEx.getPluginCode() != null) {
                pluginCode = linkEx.getPluginCode();
            }
            if (!TextUtils.isEmpty(linkEx.getPluginMessage())) {
                pluginMessage = linkEx.getPluginMessage();
            }
            if (!TextUtils.isEmpty(linkEx.getPluginPayload())) {
                pluginPayload = linkEx.getPluginPayload();
            }

            link = link.getCause();
        }
        extraObject.put("pluginCode", pluginCode);
        extraObject.put("pluginMessage", pluginMessage);
        extraObject.put("pluginPayload", pluginPayload);

        String msg = ex.getDescriber() ;

        // An empty describer is stored as it is, without the code suffix.
        if (!TextUtils.isEmpty(msg)) {
            msg = completeMessageWithStack(codes, pluginCode, msg);
        }
        jsonObject.put("msg", msg);

        // The public "code" depends on the DcEx subtype and, for most subtypes, on its SDK code.
        // Every branch writes a code, which dumpBackendLog relies on when it reads the value back,
        // and unmatched codes fall back to 210001.
        if (ex instanceof IGatewayService.GatewayEx) {
            switch (ex.getCode()) {
                // 204001 and 204101 to 204106 pass through unchanged, while 104002 and 104004
                // become 210002.
                case 204001:
                    jsonObject.put("code", ex.getCode());
                    break;
                case 204101:
                case 204102:
                case 204103:
                case 204104:
                case 204105:
                case 204106:
                    jsonObject.put("code", ex.getCode());
                    break;
                case 104002:
                case 104004:
                    jsonObject.put("code", 210002);
                    break;
                default:
                    jsonObject.put("code", 210001);
                    break;
            }
        } else if (ex instanceof ILoginService.LoginEx) {
            switch (ex.getCode()) {
                case 101003: // usercenter.pwd.fail
                    // Here the message is rebuilt from the plugin message instead of the
                    // describer, or replaced by the bare numeric code when there is no plugin
                    // message.
                    uCenterSpecifyOperation(jsonObject, ex, codes);
                    break;
                case 101002: // usercenter.mobile.notbind
                    jsonObject.put("code", 210004);
                    break;
                case 101005: // usercenter.client.gateway.error
                case 101006:   // usercenter.client.http.error
                    jsonObject.put("code", 210002);
                    break;
                default:
                    jsonObject.put("code", 210001);
                    break;
            }
        } else if (ex instanceof IAccountService.AccountEx) {
            switch (ex.getCode()){
                case 102010: // has bind
                    jsonObject.put("code", 210003);
                    break;
                case 102002: // usercenter.pwd.fail
                    uCenterSpecifyOperation(jsonObject, ex, codes);
                    break;
                case 102009: // usercenter.mobile.notbind
                    jsonObject.put("code", 210004);
                    break;
                case 102012: // logout usercenter
                    jsonObject.put("code", 204104);
                    break;
                case 102011: // logout all
                    jsonObject.put("code", 201001);
                    break;
                case 102004: // usercenter.client.gateway.error
                case 102005: // usercenter.client.http.error
                    jsonObject.put("code", 210002);
                    break;
                default:
                    jsonObject.put("code", 210001);
                    break;
            }
        } else if (ex instanceof IPackageInnerService.PackageEx) {
            // Every package error maps to 210002, whatever its own code.
            jsonObject.put("code", 210002);
        } else if (ex instanceof IPayService.PayEx) {
            switch (ex.getCode()) {
                case 107003: // pay.jsonerr
                    jsonObject.put("code", 210002);
                    break;
                case 107010: // pay.token
                case 107016: // pay.sign error
                    jsonObject.put("code", 204104);
                    break;
                case 107017: // 未绑定, 请先绑定
                    jsonObject.put("code", 210004);
                    break;
                default:
                    jsonObject.put("code", 210001);
                    break;
            }
        } else if (ex instanceof IShareService.ShareEx) {
            if (ex.getCode() == 108003) {
                jsonObject.put("code", 210004);
            } else {
                jsonObject.put("code", 210001);
            }
        } else if (ex instanceof IAdService.AdEx) {
            // Ad errors, common errors and any other type all end up as 210001.
            jsonObject.put("code", 210001);
        } else if (ex instanceof IErrorMsgHelper.DcCommonEx) {
            jsonObject.put("code", 210001);
        } else {
            jsonObject.put("code", 210001);
        }

        // dump backend log
        dumpBackendLog(jsonObject);

        return jsonObject.toJSONString();
    }

    /**
     * Called only after "code" and "msg" are final, so the logged values match the returned
     * string.
     */
    private void dumpBackendLog(JSONObject jsonObject) {
        IBackendLogService.InteractionLogInfo interactionLogInfo = new IBackendLogService.InteractionLogInfo();
        // "code" and "sdkCode" are read back as integers and turned into strings for the log
        // record.
        interactionLogInfo.code = jsonObject.getInteger("code")+ "";
        interactionLogInfo.sdkCode = jsonObject.getInteger("sdkCode")+ "";
        interactionLogInfo.message = jsonObject.getString("msg");
        interactionLogInfo.stack = jsonObject.getString("stack");
        JSONObject extra = jsonObject.getJSONObject("extra");
        interactionLogInfo.extra = extra.toJSONString();

        // Only the service lookup and the backend call run inside the task; the log info is built
        // on the caller's thread beforehand.
        ThreadUtils.executeBySingle(new ThreadUtils.SimpleTask<Object>() {
            @Override
            public void exec() {
                getBackendLogService().dumpInteraction(interactionLogInfo);
            }
        });
    }

    /**
     * Appends the collected codes to msg in parentheses, with the plugin code first when present.
     * With msg "Failed", pluginCode 5 and codes [204001, 101003], the result is "Failed (code:5,
     * stack: 204001,101003)". Without a plugin code, the result is "Failed(stack: 204001,101003)".
     * The trailing comma is swapped for ")", and a lone "(" is removed.
     */
    private String completeMessageWithStack(List<Integer> codes, Integer pluginCode, String msg) {
        StringBuilder result = new StringBuilder(msg);
        if (pluginCode != null) {
            result.append(" (code:").append(pluginCode).append(", ");
        } else {
            result.append("(");
        }
        // append stack trace
        if (codes.size() > 0) {
            result.append("stack: ");
        }
        for (Integer c : codes) {
            result.append(c).append(",");
        }
        char c = result.charAt(result.length() - 1);
        if (c == ',') {
            result.deleteCharAt(result.length() - 1).append(")");
        } else if (c == '(') {
            result.deleteCharAt(result.length()-1);
        }

        return result.toString();
    }

    /**
     * Forces the generic code 210001 and uses the outermost exception's own plugin code and
     * message, not the deepest ones found in the chain walk.
     */
    private void uCenterSpecifyOperation(JSONObject jsonObject, DcEx ex, List<Integer> codes) {
        jsonObject.put("code", 210001);
        if (ex.getPluginMessage() != null) {
            jsonObject.put("msg", completeMessageWithStack(codes, ex.getPluginCode(), ex.getPluginMessage()));
        } else {
            jsonObject.put("msg", ex.getCode());
        }
    }

    /**
     * The service is looked up on first use and cached; a null result is not cached, so the lookup
     * is retried on the next call.
     */
    private IBackendLogService getBackendLogService() {
        if (mBackendLogService == null) {
            mBackendLogService = ServiceFinderProxy.findService(IBackendLogService.class);
        }
        return mBackendLogService;
    }

}

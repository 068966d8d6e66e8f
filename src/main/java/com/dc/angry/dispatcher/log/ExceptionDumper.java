/*
 * Turns any throwable into a JSON string and queues the same fields to the backend log service.
 * The JSON holds a public "code", the internal "sdkCode", a message, the stack text and an "extra"
 * object of plugin details. dump() first wraps a non-DcEx throwable into a common DcEx. It then
 * walks the DcEx cause chain to collect codes and plugin data, and maps the exception type and
 * code onto a small set of public codes. buildMessage() and applyPluginError() shape the message,
 * and logInteraction() sends the log off the calling thread.
 */
package com.dc.angry.dispatcher.log;

import android.text.TextUtils;

import com.alibaba.fastjson.JSONObject;
import com.dc.angry.api.aop.interfaces.IInvokeHandler;
import com.dc.angry.api.service.ServiceFinderProxy;
import com.dc.angry.api.service.external.IAccountService;
import com.dc.angry.api.service.external.IAdManagerService;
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

public class ExceptionDumper implements IExRule {
    private IBackendLogService logService;

    @Override
    public String getStack(Throwable throwable) {
        return ExHandleUtils.exMsg(throwable);
    }

    @Override
    public String dump(Throwable throwable) {
        JSONObject result = new JSONObject();
        JSONObject extra = new JSONObject();

        // A synchronous method failure keeps its code and info in the wrapper, and anything else
        // becomes a generic unknown error, so the cast below always holds.
        if (!(throwable instanceof DcEx)) {
            if (throwable instanceof IInvokeHandler.SyncMethodException) {
                IInvokeHandler.SyncMethodException e = (IInvokeHandler.SyncMethodException) throwable;
                throwable = IErrorMsgHelper.DcCommonExFactory.COMMON_METHOD_SYNC_ERROR.create(throwable, e.getCode(), e.getInfo());
            } else {
                throwable = IErrorMsgHelper.DcCommonExFactory.COMMON_UNKNOWN.create(throwable);
            }
        }
        DcEx ex = (DcEx) throwable;

        result.put("sdkCode", ex.getCode());
        result.put("stack", getStack(ex));
        result.put("extra", extra);

        List<Integer> codeStack = new ArrayList<>();
        Integer pluginCode = null;
        String pluginMsg = null;
        String pluginPayload = null;

        // Walks the cause chain from the outermost exception inward and stops at the first cause
        // that is not a DcEx. codeStack therefore lists the outermost code first. For plugin code,
        // message and payload the innermost non-empty value wins, because later ones overwrite
        // earlier ones.
        for (Throwable c = ex; c instanceof DcEx; c = c.getCause()) {
            codeStack.add(((DcEx) c).getCode());
            if (((DcEx) c).getPluginCode() != null) {
                pluginCode = ((DcEx) c).getPluginCode();
            }
            if (!TextUtils.isEmpty(((DcEx) c).getPluginMessage())) {
                pluginMsg = ((DcEx) c).getPluginMessage();
            }
            if (!TextUtils.isEmpty(((DcEx) c).getPluginPayload())) {
                pluginPayload = ((DcEx) c).getPluginPayload();
            }
        }

        extra.put("pluginCode", pluginCode);
        extra.put("pluginMessage", pluginMsg);
        extra.put("pluginPayload", pluginPayload);

        // The message is decorated only when the describer is non-empty; a null or empty describer
        // is stored as-is.
        String msg = ex.getDescriber();
        if (!TextUtils.isEmpty(msg)) {
            msg = buildMessage(codeStack, pluginCode, msg);
        }
        result.put("msg", msg);

        // Maps by exception type and then by code, and unmatched types or codes fall back to
        // 210001. For example, a LoginEx with code 101005 gets code 210002 while sdkCode stays
        // 101005.
        if (ex instanceof IGatewayService.GatewayEx) {
            switch (ex.getCode()) {
                case 104002:
                case 104004:
                    result.put("code", 210002);
                    break;
                // 204001 and 204101 to 204106 pass through unchanged as the public code.
                case 204001:
                    result.put("code", ex.getCode());
                    break;
                case 204101:
                case 204102:
                case 204103:
                case 204104:
                case 204105:
                case 204106:
                    result.put("code", ex.getCode());
                    break;
                default:
                    result.put("code", 210001);
                    break;
            }
        } else if (ex instanceof ILoginService.LoginEx) {
            switch (ex.getCode()) {
                case 101002:
                    result.put("code", 210004);
                    break;
                case 101005:
                case 101006:
                    result.put("code", 210002);
                    break;
                // For these plugin-side failures the message is replaced with the plugin's own;
                // see applyPluginError.
                case 101003:
                    applyPluginError(result, ex, codeStack);
                    break;
                default:
                    result.put("code", 210001);
                    break;
            }
        } else if (ex instanceof IAccountService.AccountEx) {
            switch (ex.getCode()) {
                case 102002:
                    applyPluginError(result, ex, codeStack);
                    break;
                case 102004:
                case 102005:
                    result.put("code", 210002);
                    break;
                case 102009:
                    result.put("code", 210004);
                    break;
                case 102010:
                    result.put("code", 210003);
                    break;
                case 102011:
                    result.put("code", 201001);
                    break;
                case 102012:
                    result.put("code", 204104);
                    break;
                default:
                    result.put("code", 210001);
                    break;
            }
        } else if (ex instanceof IPackageInnerService.PackageEx) {
            result.put("code", 210002);
        } else if (ex instanceof IPayService.PayEx) {
            switch (ex.getCode()) {
                case 107003:
                    result.put("code", 210002);
                    break;
                case 107017:
                    result.put("code", 210004);
                    break;
                case 107010:
                case 107016:
                    result.put("code", 204104);
                    break;
                default:
                    result.put("code", 210001);
                    break;
            }
        } else if (ex instanceof IShareService.ShareEx) {
            switch (ex.getCode()) {
                case 108003:
                    result.put("code", 210004);
                    break;
                default:
                    result.put("code", 210001);
                    break;
            }
        } else if (ex instanceof IAdManagerService.AdEx) {
            result.put("code", 210001);
        } else if (ex instanceof IErrorMsgHelper.DcCommonEx) {
            result.put("code", 210001);
        } else {
            result.put("code", 210001);
        }

        // Called after "code" is set, because logInteraction reads it back as an integer.
        logInteraction(result);

        return result.toJSONString();
    }

    /**
     * Copies the already built result fields into an InteractionLogInfo, with extra serialized to
     * a JSON string.
     */
    private void logInteraction(JSONObject result) {
        final IBackendLogService.InteractionLogInfo info = new IBackendLogService.InteractionLogInfo();
        info.code = "" + result.getInteger("code");
        info.sdkCode = "" + result.getInteger("sdkCode");
        info.message = result.getString("msg");
        info.stack = result.getString("stack");
        info.extra = result.getJSONObject("extra").toJSONString();
        // The log upload runs on a single background thread, so dump() returns without waiting for
        // it. With no backend log service registered, nothing is logged.
        ThreadUtils.executeBySingle(new ThreadUtils.SimpleTask<Object>() {
            @Override
            public void exec() {
                IBackendLogService service = getLogService();
                if (service != null) {
                    service.dumpInteraction(info);
                }
            }
        });
    }

    /**
     * Appends a bracketed suffix with the plugin code and the code stack. For example, msg "Login
     * failed", plugin code 5 and stack [101003, 2] give "Login failed (code:5, stack: 101003,2)".
     * With no plugin code and stack [7] the result is "Login failed(stack: 7)", with no space
     * before the bracket.
     */
    private String buildMessage(List<Integer> codeStack, Integer pluginCode, String msg) {
        StringBuilder sb = new StringBuilder(msg);
        if (pluginCode != null) {
            sb.append(" (code:").append(pluginCode).append(", ");
        } else {
            sb.append("(");
        }
        if (codeStack.size() > 0) {
            sb.append("stack: ");
        }
        for (Integer i : codeStack) {
            sb.append(i).append(",");
        }
        // The trailing comma after the last code is swapped for the closing bracket. A bare "("
        // left by no plugin code and an empty stack is removed, which returns msg unchanged.
        char end = sb.charAt(sb.length() - 1);
        if (end == ',') {
            sb.deleteCharAt(sb.length() - 1).append(")");
        } else if (end == '(') {
            sb.deleteCharAt(sb.length() - 1);
        }
        return sb.toString();
    }

    /**
     * Sets the generic code 210001 and prefers the plugin's message. Without one, "msg" becomes
     * the numeric sdk code rather than text.
     */
    private void applyPluginError(JSONObject result, DcEx ex, List<Integer> codeStack) {
        result.put("code", 210001);
        if (ex.getPluginMessage() != null) {
            result.put("msg", buildMessage(codeStack, ex.getPluginCode(), ex.getPluginMessage()));
        } else {
            result.put("msg", ex.getCode());
        }
    }

    private IBackendLogService getLogService() {
        // A found service is cached; a null result is looked up again on the next call.
        if (logService == null) {
            logService = ServiceFinderProxy.findService(IBackendLogService.class);
        }
        return logService;
    }
}

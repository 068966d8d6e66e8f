/*
 * Runtime exception carrying a main message and code plus optional plugin code, message and
 * payload, kept in an extra JSON object that the getters read back. Dumping and stack text come
 * from a static IExRule that setRule installs and all instances share.
 */
package com.dc.angry.base.ex;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

public class DcEx extends RuntimeException implements IExDescriber {

    private static IExRule mRule;

    public static void setRule(IExRule rule) {
        mRule = rule;
    }

    public static String dump(Throwable t) {
        return mRule.dump(t);
    }

    public static String extractMessage(Throwable t) {
        // Reads the msg field of the JSON text produced by the installed rule's dump.
        return JSON.parseObject(dump(t)).getString("msg");
    }

    private static String formatMessage(String msg, int code, Integer pluginCode, String pluginMessage) {
        StringBuilder sb = new StringBuilder();
        sb.append("\n> main message is: " + msg);
        sb.append("\n> main code is: " + code);
        // A null plugin code or message is printed as the text null.
        sb.append("\n> plugin code is: " + pluginCode);
        sb.append("\n> plugin message is: " + pluginMessage);

        return sb.toString();
    }

    private String mErrorMessage;
    private int mErrorCode;

    private JSONObject extra = new JSONObject();

    protected DcEx(String msg, int code, Throwable cause, Integer pluginCode, String pluginMessage) {
        super(formatMessage(msg, code, pluginCode, pluginMessage), cause);

        mErrorMessage = msg;
        mErrorCode = code;

        getExtra().put("pluginCode", pluginCode);
        getExtra().put("pluginMessage", pluginMessage);

        // 沿DcEx原因链向上，取最外层之后最深一层非空的pluginPayload
        Throwable high = cause;
        // For cause A with payload x wrapping DcEx B with payload y, y is stored last and wins;
        // the walk stops at the first cause that is not a DcEx.
        while (high instanceof DcEx) {
            DcEx dc = (DcEx) high;
            if (dc.getPluginPayload() != null && !dc.getPluginPayload().isEmpty()) {
                getExtra().put("pluginPayload", dc.getPluginPayload());
            }

            high = high.getCause();
            if (high == null) {
                break;
            }
        }
    }

    public Integer getPluginCode() {
        // Plugin getters read from extra, so entries changed through getExtra are what they
        // return.
        return getExtra().getInteger("pluginCode");
    }

    public String getPluginMessage() {
        return getExtra().getString("pluginMessage");
    }

    public String getPluginPayload() {
        return getExtra().getString("pluginPayload");
    }

    @Override
    public int getCode() {
        return mErrorCode;
    }

    @Override
    public String getDescriber() {
        return mErrorMessage;
    }

    @Override
    public String getStack() {
        return mRule.getStack(this);
    }

    @Override
    public JSONObject getExtra() {
        return extra;
    }
}

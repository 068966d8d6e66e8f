/*
 * Describes an exception as its code, description text, stack text and extra JSON.
 */
package com.dc.angry.base.ex;

import com.alibaba.fastjson.JSONObject;

public interface IExDescriber {

    int getCode();

    String getDescriber();

    String getStack();

    JSONObject getExtra();
}

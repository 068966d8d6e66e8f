package com.dc.angry.api.bean.service.pay.data;

import com.alibaba.fastjson.JSONObject;

/**
 * One order of a pay center query; its fields are kept as the server sent them.
 */
public class OrderInfo extends JSONObject {
}

package com.dc.angry.api.service.internal;

import android.app.Activity;

import com.dc.angry.api.bean.service.pay.data.OrderInfo;
import com.dc.angry.api.service.external.IPayService;
import com.dc.angry.base.task.ITask;

import java.util.List;

/**
 * Declares a payment started from an Activity for a product, role and api, which yields a task of
 * a string, plus a task that lists unconsumed orders.
 */
public interface ISocialPayService {

    ITask<String> pay(Activity activity, IPayService.ClientProduct product, IPayService.Role role, String api);

    ITask<List<OrderInfo>> getUnconsumedOrdersInfo();

}

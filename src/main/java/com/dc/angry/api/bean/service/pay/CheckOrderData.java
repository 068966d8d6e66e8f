/*
 * Specializes CodeLikeDataBody with OrderIdOnly as its type argument, adding nothing.
 */
package com.dc.angry.api.bean.service.pay;

import com.dc.angry.api.bean.service.CodeLikeDataBody;
import com.dc.angry.api.bean.service.pay.data.OrderIdOnly;

public class CheckOrderData extends CodeLikeDataBody<OrderIdOnly> {
}

/*
 * The reply to creating an order, whose data holds the order id and an extra string.
 */
package com.dc.angry.api.bean.service.pay;

import com.dc.angry.api.bean.service.CodeLikeDataBody;
import com.dc.angry.api.bean.service.pay.data.OrderIdWithExtra;

public class CreateOrderData extends CodeLikeDataBody<OrderIdWithExtra> {
}

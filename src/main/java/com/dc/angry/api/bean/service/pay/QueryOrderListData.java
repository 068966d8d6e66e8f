/*
 * The reply to an order list query. Its data wraps the orders in an order_info list, and the field
 * names match the reply's JSON keys.
 */
package com.dc.angry.api.bean.service.pay;

import com.dc.angry.api.bean.service.CodeLikeDataBody;
import com.dc.angry.api.bean.service.pay.data.OrderInfo;

import java.util.List;

public class QueryOrderListData extends CodeLikeDataBody<QueryOrderListData.OrderInfoList> {

    public static class OrderInfoList {
        /**
         * Stays null until it is set, such as when a reply carries no order_info key.
         */
        private List<OrderInfo> order_info;

        public List<OrderInfo> getOrder_info() {
            return order_info;
        }

        public void setOrder_info(List<OrderInfo> order_info) {
            this.order_info = order_info;
        }
    }
}

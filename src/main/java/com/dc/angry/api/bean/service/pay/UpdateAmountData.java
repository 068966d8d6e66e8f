/*
 * The reply to an amount update, whose data is left as an untyped object.
 */
package com.dc.angry.api.bean.service.pay;

import com.dc.angry.api.bean.service.CodeLikeDataBody;

public class UpdateAmountData extends CodeLikeDataBody<Object> {
}

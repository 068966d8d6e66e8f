/*
 * Adds key-based initialization and activity-result forwarding to the billing operations.
 */
package com.dc.angry.google_pay;

import android.content.Context;
import android.content.Intent;

public interface IGoogle extends IGooglePlay {
    boolean handleActivityResult(int requestCode, int resultCode, Intent data);

    void init(Context context, String base64EncodedPublicKey);
}

/*
 * Adapts the ad library's three-argument creation callback to an IAwait. It always completes the
 * await successfully, with an AdCreateResult built from the reference, code and message.
 */
package com.dc.angry.ad_admob

import com.dc.angry.api.service.external.IAdManagerService
import com.dc.angry.base.task.IAwait
import com.dc.libs_ad_admob.utils.Action3

internal class CreateCallback(private val await: IAwait<IAdManagerService.AdCreateResult>) :
        Action3<String?, Int, String?> {
    override fun call(ref: String?, code: Int, msg: String?) {
        notifySuccess(ref, code, msg)
    }

    private fun notifySuccess(ref: String?, code: Int, msg: String?) {
        await.onSuccess(IAdManagerService.AdCreateResult(ref, code, msg))
    }
}

/*
 * Turns the library's show result into task completion. A true reward flag succeeds with a null
 * value, and false fails with AD_PLAYBACK_FAILED.
 */
package com.dc.angry.ad_admob

import com.dc.angry.api.service.external.IAdManagerService
import com.dc.angry.base.arch.AngryVoid
import com.dc.angry.base.task.IAwait
import com.dc.libs_ad_admob.utils.Action1

internal class ShowCallback(private val await: IAwait<AngryVoid>) : Action1<Boolean> {
    override fun call(earnedReward: Boolean) {
        if (earnedReward) await.onSuccess(null)
        else await.onError(IAdManagerService.AdExFactory.AD_PLAYBACK_FAILED.create())
    }
}

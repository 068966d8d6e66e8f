/*
 * Starts ad creation for one placement when the task chain reaches this hook. The incoming value
 * is ignored, and the await is handed to AdMobManager wrapped in a CreateCallback, so the task
 * completes when the library reports back.
 */
package com.dc.angry.ad_admob

import com.dc.angry.api.service.external.IAdManagerService
import com.dc.angry.base.arch.AngryVoid
import com.dc.angry.base.arch.action.Action2
import com.dc.angry.base.task.IAwait
import com.dc.libs_ad_admob.AdMobManager

internal class CreateHook(private val placementId: String) :
        Action2<AngryVoid, IAwait<IAdManagerService.AdCreateResult>> {
    override fun call(first: AngryVoid?, await: IAwait<IAdManagerService.AdCreateResult>) {
        createAd(first, await)
    }

    private fun createAd(first: AngryVoid?, await: IAwait<IAdManagerService.AdCreateResult>) {
        AdMobManager.getInstance().create(placementId, CreateCallback(await))
    }
}

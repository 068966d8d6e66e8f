/*
 * Starts showing the ad named by ref when the task chain reaches this hook. It ignores the
 * incoming value and lets ShowCallback complete the await with the outcome.
 */
package com.dc.angry.ad_admob

import com.dc.angry.base.arch.AngryVoid
import com.dc.angry.base.arch.action.Action2
import com.dc.angry.base.task.IAwait
import com.dc.libs_ad_admob.AdMobManager

internal class ShowHook(private val ref: String) : Action2<AngryVoid, IAwait<AngryVoid>> {
    override fun call(first: AngryVoid?, await: IAwait<AngryVoid>) {
        showAd(first, await)
    }

    private fun showAd(first: AngryVoid?, await: IAwait<AngryVoid>) {
        AdMobManager.getInstance().show(ref, ShowCallback(await))
    }
}

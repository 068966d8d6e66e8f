/*
 * Forwards the activity's OnResume lifecycle event to AdMobManager, ignoring the event arguments.
 */
package com.dc.angry.ad_admob

import com.dc.angry.base.arch.action.Action1
import com.dc.libs_ad_admob.AdMobManager

internal object ResumeHook : Action1<Array<out Any?>> {
    override fun call(args: Array<out Any?>) {
        AdMobManager.getInstance().onResume()
    }
}

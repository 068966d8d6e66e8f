/*
 * Acts as the singleton entry point that a host app calls into. init builds the service
 * dispatcher, loads it, hands the application to the Android service, and then starts services.
 * Each lifecycle and key callback is then forwarded to androidService.lifeCycle as a typed event,
 * together with its arguments. The notification and device services are looked up on first use and
 * cached. onBackPressed is the only callback that returns a value and does not dispatch an event.
 */
package com.dc.angry.facade

import android.app.Activity
import android.app.Application
import android.content.Intent
import android.view.KeyEvent

import com.alibaba.fastjson.JSONObject
import com.dc.angry.api.interfaces.IAndroidLifeCycle
import com.dc.angry.api.interfaces.IAndroidLifeCycle.Type
import com.dc.angry.api.service.ServiceFinderProxy
import com.dc.angry.api.service.external.INotifyService
import com.dc.angry.api.service.internal.IAndroidService
import com.dc.angry.api.service.internal.IDeviceInnerService
import com.dc.angry.dispatcher.DispatcherServiceImpl
import com.dc.angry.utils.common.BarUtils
import com.dc.angry.utils.common.Utils

@Suppress("unused")
class SDK {

    companion object {
        /**
         * Created on the first read and reused on every later read.
         */
        val instance:SDK
            get() {
                if (mInstance == null) {
                    mInstance = SDK()
                }
                return mInstance!!
            }
        private var mInstance: SDK? = null
    }

    private lateinit var androidService: IAndroidService
    private var _notifyService: INotifyService? = null
    /**
     * The cached value is reused after the first lookup, and !! throws if ServiceFinderProxy finds
     * no INotifyService.
     */
    private val notifyService:INotifyService
        get() {
            if (_notifyService == null) {
                _notifyService = ServiceFinderProxy.findService(INotifyService::class.java)
            }
            return _notifyService!!
        }
    private var _deviceInnerService:IDeviceInnerService? = null
    private val deviceInnerService:IDeviceInnerService
        get() {
            if (_deviceInnerService == null) {
                _deviceInnerService = ServiceFinderProxy.findService(IDeviceInnerService::class.java)
            }
            return _deviceInnerService!!
        }

    /**
     * The dispatcher is installed in ServiceFinderProxy before any lookup. onServiceStart runs
     * only after the Android service has received the application.
     */
    fun init(application: Application) {
        Utils.init(application)
        // 初始化框架
        val dispatcherService = DispatcherServiceImpl()
        ServiceFinderProxy.setupServiceDispatcher(dispatcherService)
        dispatcherService.onLoad(application)
        // !! throws if no IAndroidService is found. Until this assignment runs, every method that
        // touches androidService throws UninitializedPropertyAccessException.
        androidService = ServiceFinderProxy.findService(IAndroidService::class.java)!!
        androidService.initApplication(application)
        dispatcherService.onServiceStart()
    }

    /**
     * The extra string narrows the lookup, and the result is null-typed when nothing matches.
     */
    fun <T> getService(type: Class<T>, extra: String): T? {
        return ServiceFinderProxy.findService(type, extra)
    }

    // lifecycle--------------->
    fun onCreate(activity: Activity) {
        // Gives the activity to the Android service before dispatching OnCreate with that same
        // activity.
        androidService.initActivity(activity)
        androidService.lifeCycle.dispatch(IAndroidLifeCycle.Type.OnCreate, activity)
    }

    fun onApplicationCreate() {
        androidService.lifeCycle.dispatch(IAndroidLifeCycle.Type.OnApplicationCreate)
    }

    fun onResume() {
        androidService.lifeCycle.dispatch(Type.OnResume)
        // After OnResume is dispatched, hides the navigation bar on the activity held by
        // androidService.
        BarUtils.setNavBarVisibility(androidService.activity,false)
    }

    fun onActivityResult(requestCode: Int?, resultCode: Int?, data: Intent?) {
        androidService.lifeCycle.dispatch(Type.OnActivityResult, requestCode, resultCode, data)
    }

    fun onDestroy() {
        androidService.lifeCycle.dispatch(Type.OnDestroy)
    }

    fun onPause() {
        androidService.lifeCycle.dispatch(Type.OnPause)
    }

    fun onStart() {
        androidService.lifeCycle.dispatch(Type.OnStart)
    }

    fun onStop() {
        androidService.lifeCycle.dispatch(Type.OnStop)
    }

    fun onNewIntent(intent: Intent) {
        androidService.lifeCycle.dispatch(Type.OnNewIntent, intent)
    }

    fun onRestart() {
        androidService.lifeCycle.dispatch(Type.OnStart)
    }

    fun onKeyDown(keyCode: Int, event: KeyEvent) {
        androidService.lifeCycle.dispatch(Type.OnKeyDown, keyCode, event)
    }

    fun onKeyUp(keyCode: Int, event: KeyEvent) {
        androidService.lifeCycle.dispatch(Type.OnKeyUp, keyCode, event)
    }

    /**
     * Returns true only when the device service reports careAboutExit. In that case it first
     * notifies APP_KEY_EVENT with an empty string and an empty JSONObject. A false result leaves
     * back handling to the caller.
     */
    fun onBackPressed():Boolean {
        if (deviceInnerService.careAboutExit()) {
            notifyService.notify(INotifyService.APP_KEY_EVENT, "", JSONObject())
            return true
        }
        return false
    }

}

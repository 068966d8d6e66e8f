/*
 * Creates one shared instance on the first init call, and later calls' arguments are ignored.
 */
package com.dc.libs_ad_admob.utils

open class Singleton2<T, in A, in B>(val creator: (A, B) -> T) {
    @Volatile
    private var storedInstance: T? = null

    fun init(a: A, b: B) {
        synchronized(this) {
            if (storedInstance == null) {
                storedInstance = creator(a, b)
            }
        }
    }

    /**
     * Throws NullPointerException until init has run.
     */
    fun getInstance(): T = storedInstance!!
}

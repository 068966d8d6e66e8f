/*
 * Recovers a PlainGatewayException raised during connect as an immediate successful Unit task, so
 * the caller sees a plain success instead of an error.
 */
package com.dc.angry.gateway.router

import com.dc.angry.base.arch.func.Func1
import com.dc.angry.base.task.ITask
import com.dc.angry.base.task.Tasker
import com.dc.angry.gateway.exception.PlainGatewayException

/**
 * on connect router changed recover.
 */
internal object RouterChangedRecoverFunc : Func1<ITask<Unit>, PlainGatewayException> {
    override fun call(error: PlainGatewayException): ITask<Unit> {
        return Tasker.success(Unit)
    }
}

/*
 * Declares how cached log records are loaded, sent and deleted, with each result reported through
 * a callback.
 */
package com.galvano.platform.common.log.collection

import com.galvano.platform.common.core.JoypleResult

internal interface LogDataSource {

    fun getLogInfos(callback: (JoypleResult<List<LogInfo>?>) -> Unit)

    fun sendLogInfo(logInfo: LogInfo, callback: (JoypleResult<Void?>) -> Unit)

    fun deleteLogInfo(id: String, logInfo: LogInfo, callback: (JoypleResult<Void?>) -> Unit)
}

/*
 * Routes log records either to local storage or to the network, and serves reads and deletes from
 * local storage only. sendLogInfo picks the path from the record's isSaveLocalData flag. If a
 * network send fails, the record is saved locally and the original network error is then reported.
 * Every outcome reaches the caller through the supplied callback, wrapped by JoypleResult.
 */
package com.galvano.platform.common.log.collection

import com.galvano.platform.common.core.JoypleResult

internal class LogRepository(
    private val mLogNetworkDataSource: LogDataSource,
    private val mLogLocalDataSource: LogDataSource
) : LogDataSource {

    override fun sendLogInfo(logInfo: LogInfo, callback: (JoypleResult<Void?>) -> Unit) {
        if (logInfo.isSaveLocalData()) {
            saveLogInfoInLocal(logInfo, callback)
        } else {
            sendLogInfoToJoypleServer(logInfo, callback)
        }
    }

    private fun saveLogInfoInLocal(logInfo: LogInfo, callback: (JoypleResult<Void?>) -> Unit) {
        mLogLocalDataSource.sendLogInfo(logInfo, callback)
    }

    private fun sendLogInfoToJoypleServer(logInfo: LogInfo, callback: (JoypleResult<Void?>) -> Unit) {
        // On network failure the record is kept locally, but the local save's own result is
        // ignored. The caller gets the network error, so a failed send never reports success.
        mLogNetworkDataSource.sendLogInfo(logInfo) { resultNet ->
            if (!resultNet.isSuccess) {
                saveLogInfoInLocal(logInfo) {
                    JoypleResult.onError(callback, resultNet)
                }
            } else {
                JoypleResult.onSuccess(callback)
            }
        }
    }

    override fun getLogInfos(callback: (JoypleResult<List<LogInfo>?>) -> Unit) {
        mLogLocalDataSource.getLogInfos { result ->
            if (!result.isSuccess) {
                JoypleResult.onError(callback, result)
            } else {
                // A successful local read with null content is turned into error -500, so a
                // success callback always carries a non-null list.
                if (result.content == null) {
                    JoypleResult.onError(callback, -500, "LogInfo is Null")
                } else {
                    JoypleResult.onSuccess(callback, result.content)
                }
            }
        }
    }

    override fun deleteLogInfo(id: String, logInfo: LogInfo, callback: (JoypleResult<Void?>) -> Unit) {
        mLogLocalDataSource.deleteLogInfo(id, logInfo) { result ->
            if (!result.isSuccess) {
                JoypleResult.onError(callback, result)
            } else {
                JoypleResult.onSuccess(callback)
            }
        }
    }

    companion object {
        private var cachedInstance: LogRepository? = null

        fun getInstance(
            logNetworkDataSource: LogDataSource,
            logLocalDataSource: LogDataSource
        ): LogRepository {
            // The first call's data sources are kept; later calls return that same instance and
            // ignore the arguments passed.
            cachedInstance?.let { return it }
            val instance = LogRepository(logNetworkDataSource, logLocalDataSource)
            cachedInstance = instance
            return instance
        }
    }
}

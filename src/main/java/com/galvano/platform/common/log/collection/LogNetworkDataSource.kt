/*
 * Sends one log to the log server as an HTTP POST of its JSON to the /clients path, with
 * getHeaderValue's summary in the joyple_log header, and passes the server's result to the
 * callback. The server-configured log URL is used when non-empty, otherwise BASE_URL. Reading and
 * deleting logs do nothing here and never call their callbacks. A single instance is created
 * lazily through a holder object.
 */
package com.galvano.platform.common.log.collection

import com.galvano.platform.common.core.JoypleResult
import com.galvano.platform.common.internal.net.JoypleHttpCall
import com.galvano.platform.common.internal.net.JoypleHttpRequest
import com.galvano.platform.common.internal.net.ServerResponseHandler
import com.galvano.platform.common.internal.net.http.HttpContentType
import com.galvano.platform.common.internal.net.http.HttpMethod
import com.galvano.platform.common.server.JoypleServer
import com.galvano.platform.common.utils.JoypleUtil

class LogNetworkDataSource private constructor() : LogDataSource {

    override fun sendLogInfo(logInfo: LogInfo, callback: (JoypleResult<Void?>) -> Unit) {
        val url = JoypleServer.getInstance().getLogServerUrl().takeIf { it.isNotEmpty() } ?: BASE_URL
        JoypleHttpCall.call(
                JoypleHttpRequest.Builder("$url/clients")
                .method(HttpMethod.POST)
                .contentType(HttpContentType.JSON)
                .addHeader("joyple_log", logInfo.getHeaderValue())
                .parameters(logInfo.infoJson)
                .build(),
                ServerResponseHandler("$TAG" + "sendLogInfo") { result ->
                    if (!result.isSuccess()) {
                        // Failures pass on the server's own result rather than a new error code.
                        JoypleResult.onError(callback, result)
                    } else {
                        JoypleResult.onSuccess(callback)
                    }
                }
        )
    }

    override fun getLogInfos(callback: (JoypleResult<List<LogInfo>?>) -> Unit) {}

    override fun deleteLogInfo(id: String, logInfo: LogInfo, callback: (JoypleResult<Void?>) -> Unit) {}

    private object LogNetworkDataSourceHolder {
        val INSTANCE = LogNetworkDataSource()
    }

    companion object {
        private val TAG = JoypleUtil.GetClassTagName(LogNetworkDataSource::class.java)
        private const val BASE_URL = "https://glogs.example"

        fun getInstance(): LogNetworkDataSource = LogNetworkDataSourceHolder.INSTANCE
    }
}

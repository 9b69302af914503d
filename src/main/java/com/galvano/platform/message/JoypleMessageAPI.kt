package com.galvano.platform.message

import com.galvano.platform.common.server.JoypleServer

/**
 * The push server's routes, on the push URL that the branch server's config hands out (read at
 * each call, since the config arrives after start-up).
 */
object JoypleMessageAPI {
    private const val PUSH_TOKEN = "/push/token"
    private const val PUSH_STATUS_UPDATE = "/push/status/update"
    private const val PUSH_STATUS = "/push/status"
    private const val AD_PUSH_CONSENT = "/push/ad-consent"
    private const val PUSH_SEND = "/push/send"

    private val base: String get() = JoypleServer.getInstance().pushServerUrl

    val GALVANO_PUSH_SETTING_API: String get() = base + PUSH_TOKEN
    val GALVANO_PUSH_UPDATED_STATUS_API: String get() = base + PUSH_STATUS_UPDATE
    val GALVANO_PUSH_STATUS_API: String get() = base + PUSH_STATUS
    val GALVANO_AD_PUSH_UPDATED_STATUS_API: String get() = base + AD_PUSH_CONSENT
    val GALVANO_PUSH_EACH_SEND_API: String get() = base + PUSH_SEND
}

/*
 * Builds, holds and classifies one collected log record. A Builder starts a JSON payload with the
 * sdk name, OS type and a microsecond timestamp. Chained setters then add device, app and account
 * fields, and setInfo, setError or setCrash sets the log type and the data block. build() then
 * moves the JSON, type and local-save flag into a LogInfo. A LogInfo can also be rebuilt from
 * stored JSON, with its type read back from log_type. The type's numeric value gates sending
 * against a log level, and getHeaderValue condenses type, OS and game code into a header string.
 */
package com.galvano.platform.common.log.collection

import com.galvano.platform.account.model.JoypleUser
import com.galvano.platform.common.core.Market
import org.json.JSONException
import org.json.JSONObject
import java.util.concurrent.TimeUnit

class LogInfo {

    /**
     * Payload of the log; LogNetworkDataSource posts it as the request body and LogLocalDataSource
     * stores its text keyed by local_date.
     */
    var infoJson: JSONObject? = null

    /**
     * Null only when a builder never had setInfo, setError or setCrash called; the JSON
     * constructor always assigns a type.
     */
    private var mLogType: LogType? = null
    /**
     * True only for logs built with setCrash; logs rebuilt from JSON keep false.
     */
    private var mbIsSaveLocalData: Boolean = false

    private constructor(builder: Builder) {
        infoJson = builder.mInfoJson
        mLogType = builder.mLogType
        mbIsSaveLocalData = builder.mbIsSaveLocalData
    }

    /**
     * Rebuilds a log from stored JSON, as LogLocalDataSource.getLogInfos does; the local-save flag
     * stays false.
     */
    constructor(infoJson: JSONObject?) {
        this.infoJson = infoJson
        val logType = infoJson?.optString("log_type") ?: ""
        // A missing or empty log_type and any unknown name both become CRASH, and "info" always
        // maps to INFO_BILLING, so an INFO_ACCOUNT log (value 4) reads back with value 3.
        mLogType = if (logType.isEmpty()) LogType.CRASH else LogType.getLogType(logType)
    }

    // A log without a type is always sent.
    fun enableSendLog(logLevel: Int): Boolean {
        // Lower values are more severe: with logLevel 2, CRASH (1) and ERROR (2) pass while
        // INFO_BILLING (3) and INFO_ACCOUNT (4) are held back.
        return mLogType == null || mLogType!!.value <= logLevel
    }

    fun isSaveLocalData(): Boolean {
        return mbIsSaveLocalData
    }

    fun getHeaderValue(): String {
        val headerJson = JSONObject()

        try {
            headerJson.put("log_type", mLogType?.typeName)
            headerJson.put("device_os_type", DEVICE_OS_TYPE_VALUE)
            // getInt throws when the game code is missing or not numeric; the catch then returns
            // the header with only the two fields already put.
            headerJson.put("joyple_game_code", infoJson?.getInt("joyple_game_code"))
        } catch (ignore: JSONException) {}

        return headerJson.toString()
    }

    /**
     * Fields stay public so the LogInfo constructor and the copy constructor can read them; every
     * setter returns the same builder for chaining.
     */
    class Builder {
        var mInfoJson: JSONObject? = null
        var mLogType: LogType? = null
        var mbIsSaveLocalData: Boolean = false

        constructor() {
            mInfoJson = JSONObject()
            put("sdk", "joyple")
            put("device_os_type", DEVICE_OS_TYPE_VALUE)
            // Microseconds since the epoch as a string, e.g. 1,700 ms becomes "1700000";
            // LogLocalDataSource uses this value as the record's id, so two logs built in the same
            // millisecond share an id.
            put("local_date", TimeUnit.MILLISECONDS.toMicros(System.currentTimeMillis()).toString())
        }

        /**
         * Copies another builder's JSON through a text round-trip so later puts don't touch the
         * source; the log type and local-save flag are not copied, so setInfo, setError or
         * setCrash must be called again to set them. A parse failure starts from an empty object.
         */
        constructor(builder: Builder) {
            mInfoJson = try {
                JSONObject(builder.mInfoJson.toString())
            } catch (e: Exception) {
                JSONObject()
            }

            put("sdk", "joyple")
            put("device_os_type", DEVICE_OS_TYPE_VALUE)
            // Overwrites the copied timestamp so the copy gets its own local_date id.
            put("local_date", TimeUnit.MILLISECONDS.toMicros(System.currentTimeMillis()).toString())
        }

        fun build(): LogInfo {
            return LogInfo(this)
        }

        fun setStageType(stageType: StageType): Builder {
            put("stage", stageType.typeName)
            return this
        }

        fun setLogSubType(logSubType: LogSubType): Builder {
            put("log_sub_type", logSubType.typeName)
            return this
        }

        fun setLogCode(logCode: Int): Builder {
            put("log_code", logCode)
            return this
        }

        fun setDeviceModelName(modelName: String): Builder {
            put("device_model", modelName)
            return this
        }

        fun setDeviceOsVersion(osVersion: String): Builder {
            put("device_os_version", osVersion)
            return this
        }

        fun setDeviceCodeName(codeName: String): Builder {
            put("device_codename", codeName)
            return this
        }

        fun setDeviceManufacturer(manufacturer: String): Builder {
            put("device_manufacturer", manufacturer)
            return this
        }

        fun setDeviceBrand(brand: String): Builder {
            put("device_brand", brand)
            return this
        }

        fun setDeviceApHardware(apHardware: String): Builder {
            put("device_ap_hardware", apHardware)
            return this
        }

        fun setDeviceApBoard(apBoard: String): Builder {
            put("device_ap_board", apBoard)
            return this
        }

        fun setDeviceFingerPrint(fingerPrint: String): Builder {
            put("device_fingerprint", fingerPrint)
            return this
        }

        fun setDeviceRooting(rooting: Boolean): Builder {
            // Sent as the strings "1" or "0", not as a JSON boolean.
            put("device_rooting", if (rooting) "1" else "0")
            return this
        }

        fun setDeviceADID(adid: String): Builder {
            put("device_adid", adid)
            return this
        }

        fun setDeviceUDID(udid: String): Builder {
            put("device_udid", udid)
            return this
        }

        fun setDeviceMCC(mcc: String): Builder {
            put("device_mcc", mcc)
            return this
        }

        fun setDeviceMNC(mnc: String): Builder {
            put("device_mnc", mnc)
            return this
        }

        fun setDeviceCarrier(carrier: String): Builder {
            put("device_carrier", carrier)
            return this
        }

        fun setAppPackageName(packageName: String): Builder {
            put("app_package_name", packageName)
            return this
        }

        fun setAppVersionName(appVersionName: String): Builder {
            put("app_version", appVersionName)
            return this
        }

        fun setAppVersionCode(appVersionCode: Int): Builder {
            put("app_build_version", appVersionCode)
            return this
        }

        fun setJoypleGameCode(gameCode: Int): Builder {
            put("joyple_game_code", gameCode)
            return this
        }

        fun setJoypleSdkVersion(sdkVersion: String): Builder {
            put("joyple_sdk_version", sdkVersion)
            return this
        }

        fun setJoypleUserKey(joypleUser: JoypleUser?): Builder {
            // A null user adds nothing and leaves any earlier user key in place.
            if (joypleUser != null) {
                put("joyple_userkey", joypleUser.userKey)
            }
            return this
        }

        fun setMarketType(market: Market): Builder {
            // Any exception from getMarketCode is swallowed, leaving market_type absent.
            try {
                put("market_type", market.getMarketCode(false))
            } catch (ignore: Exception) {
            }
            return this
        }

        fun setInfo(dataStr: String?): Builder {
            mLogType = LogType.INFO_BILLING
            put("log_type", LogType.INFO_BILLING.typeName)
            // Here data is a plain string, while setError and setCrash put a nested object under
            // the same key.
            put("data", dataStr ?: "")
            return this
        }

        fun setError(errorCode: Int, errorMessage: String?, vararg extras: ExtraLogInfo?): Builder {
            mLogType = LogType.ERROR
            put("log_type", LogType.ERROR.typeName)

            val dataJson = JSONObject()
            putWithJSONObject(dataJson, "error_code", errorCode)
            putWithJSONObject(dataJson, "error_message", errorMessage ?: "")

            // error_extra is added only when extras were passed; if every extra is null it is an
            // empty object, and a repeated key keeps the last value.
            if (extras.isNotEmpty()) {
                val extraJson = JSONObject()
                for (extra in extras) {
                    if (extra != null) {
                        putWithJSONObject(extraJson, extra.key, extra.value)
                    }
                }
                putWithJSONObject(dataJson, "error_extra", extraJson)
            }

            put("data", dataJson)
            return this
        }

        fun setCrash(e: Throwable): Builder {
            // Only crash logs ask to be saved locally.
            mbIsSaveLocalData = true

            mLogType = LogType.CRASH
            put("log_type", LogType.CRASH.typeName)

            val dataJson = JSONObject()
            putWithJSONObject(dataJson, "reason", e.toString())

            val stackBuilder = StringBuilder()
            e.stackTrace.forEach { stackBuilder.append(it.toString()).append("\n") }
            // Follows the cause chain to its end, adding a "Caused by:" line and that cause's
            // frames for each level.
            var cause = e.cause
            while (cause != null) {
                stackBuilder.append("Caused by: ").append(cause.toString()).append("\n")
                cause.stackTrace.forEach { stackBuilder.append(it.toString()).append("\n") }
                cause = cause.cause
            }
            putWithJSONObject(dataJson, "call_stack", stackBuilder.toString())
            put("data", dataJson)
            return this
        }

        /**
         * Null keys are skipped and JSON errors swallowed, so a failed put silently drops that
         * field.
         */
        private fun put(key: String?, value: Any?) {
            if (key != null) {
                try { mInfoJson?.put(key, value) } catch (ignore: Exception) {}
            }
        }

        private fun putWithJSONObject(jsonObject: JSONObject, key: String?, value: Any?) {
            if (key != null) {
                try { jsonObject.put(key, value) } catch (ignore: Exception) {}
            }
        }

        override fun toString(): String {
            return mInfoJson?.toString() ?: super.toString()
        }
    }

    /**
     * value orders severity for enableSendLog; typeName is what goes into log_type and the header,
     * and both INFO entries share "info".
     */
    enum class LogType(val value: Int, val typeName: String) {
        CRASH(1, "crash"),
        ERROR(2, "error"),
        INFO_BILLING(3, "info"),
        INFO_ACCOUNT(4, "info");

        companion object {
            fun getLogType(typeStr: String): LogType {
                return when (typeStr) {
                    CRASH.typeName -> CRASH
                    ERROR.typeName -> ERROR
                    INFO_BILLING.typeName -> INFO_BILLING
                    INFO_ACCOUNT.typeName -> INFO_ACCOUNT
                    else -> CRASH
                }
            }
        }
    }

    enum class LogSubType(val typeName: String) {
        JOYPLE("joyple"),
        SYSTEM("system")
    }

    enum class StageType(val typeName: String, private val mBranchKeyword: String) {
        QA("qa", "joyple-qa"),
        REVIEW("review", "gbranchrev"),
        LIVE("live", "gbranch.example"),
        NONE("", "");

        companion object {
            /**
             * Picks the first stage, in declaration order, whose keyword is contained in
             * branchUrl; NONE's empty keyword is contained in every string, so an unmatched
             * non-empty URL ends at NONE inside the loop.
             */
            fun getStageTypeByBranchUrl(branchUrl: String?): StageType {
                if (branchUrl.isNullOrEmpty()) {
                    return NONE
                }
                for (type in values()) {
                    if (branchUrl.contains(type.mBranchKeyword)) {
                        return type
                    }
                }
                return NONE
            }
        }
    }

    companion object {
        private const val DEVICE_OS_TYPE_VALUE = "Android"
    }
}

/*
 * Keeps logs on the device as a map from their local_date id to JSON, mirrored into a
 * SharedPreferences string set. The first call of any operation loads the map from preferences.
 * sendLogInfo adds or replaces an entry, deleteLogInfo removes one, and each change rewrites the
 * whole set. getLogInfos turns every cached JSON back into a LogInfo, and getInstance hands out
 * one shared instance.
 */
package com.galvano.platform.common.log.collection

import android.content.Context
import android.content.SharedPreferences
import com.galvano.platform.common.core.JoypleResult
import org.json.JSONObject
import java.util.LinkedList
import java.util.concurrent.ConcurrentHashMap

class LogLocalDataSource private constructor(context: Context) : LogDataSource {

    private val mSharedPreferences: SharedPreferences = context.getSharedPreferences(PREF_KEY, Context.MODE_PRIVATE)
    /**
     * Null until the first operation loads it; keys are local_date values, so a record with an
     * existing id replaces the earlier one.
     */
    private var mCachedMap: MutableMap<String?, JSONObject?>? = null

    override fun sendLogInfo(logInfo: LogInfo, callback: (JoypleResult<Void?>) -> Unit) {
        if (mCachedMap == null) {
            setCachedMap()
        }

        try {
            val infoJson = logInfo.infoJson
            if (infoJson != null) {
                // getString throws when local_date is missing, which reports error -611 without
                // changing the map or preferences.
                val id = infoJson.getString(ID_KEY) ?: ""
                mCachedMap?.put(id, infoJson)
            }
            saveCachedLogInfoInLocal()
            JoypleResult.onSuccess(callback)

        } catch (e: Exception) {
            JoypleResult.onError(callback, -611, e.message)
        }
    }

    override fun getLogInfos(callback: (JoypleResult<List<LogInfo>?>) -> Unit) {
        if (mCachedMap == null) {
            setCachedMap()
        }

        val resultArray = LinkedList<LogInfo>()
        // Each rebuilt LogInfo gets its type from log_type and a false local-save flag.
        mCachedMap?.entries?.forEach { (_, value) -> resultArray.add(LogInfo(value)) }
        JoypleResult.onSuccess(callback, resultArray)
    }

    /**
     * Looks up by id only; the logInfo argument is not read. An unknown id reports -500
     * NOT_FOUND_CACHED_LOGINFO.
     */
    override fun deleteLogInfo(id: String, logInfo: LogInfo, callback: (JoypleResult<Void?>) -> Unit) {
        if (mCachedMap == null) {
            setCachedMap()
        }

        try {
            if (mCachedMap != null && (mCachedMap?.containsKey(id) == true)) {
                mCachedMap?.remove(id)
                saveCachedLogInfoInLocal()
                JoypleResult.onSuccess(callback)
            } else {
                JoypleResult.onError(callback, -500, "NOT_FOUND_CACHED_LOGINFO")
            }
        } catch (e: Exception) {
            JoypleResult.onError(callback, -500, e.message)
        }
    }

    private fun setCachedMap() {
        if (mCachedMap == null) {
            mCachedMap = ConcurrentHashMap()
        }

        val cachedLogInfoSet = mSharedPreferences.getStringSet(LOG_INFO_KEY, HashSet())
        cachedLogInfoSet?.forEach {
            try {
                val logInfoJSON = JSONObject(it)
                // Entries that aren't valid JSON or lack local_date are skipped, so they drop out
                // of preferences at the next save.
                val id = logInfoJSON.getString(ID_KEY) ?: ""
                mCachedMap?.put(id, logInfoJSON)
            } catch (ignore: Exception) {}
        }
    }

    /**
     * Replaces the stored set with the full current map; apply writes in the background.
     */
    private fun saveCachedLogInfoInLocal() {
        val saveSet = HashSet<String>()
        val cachedMap = mCachedMap
        if (cachedMap != null) {
            cachedMap.entries.forEach { (_, value) -> saveSet.add(value.toString()) }

            val editor = mSharedPreferences.edit()
            editor.putStringSet(LOG_INFO_KEY, saveSet)
            editor.apply()
        }
    }

    companion object {
        private const val PREF_KEY = "LogLocalDataSource"
        private const val LOG_INFO_KEY = "LOG_INFO_KEY"
        private const val ID_KEY = "local_date"

        private var instance: LogLocalDataSource? = null

        /**
         * The first context passed is kept; later calls ignore their argument.
         */
        fun getInstance(context: Context): LogLocalDataSource {
            if (instance == null) {
                instance = LogLocalDataSource(context)
            }
            return instance!!
        }
    }
}

/*
 * Connects the app to Firebase Cloud Messaging and to the platform's push and ad-consent
 * endpoints, and shows or schedules local notifications. initialize creates a
 * RegistrationResultReceiver and starts FCM. The token arrives asynchronously, through either the
 * Firebase token listener or onReceiveResult, and is cached in _registrationId; token registration
 * and getRegistrationID read it from there. Settings calls branch on language: for "ko" with no
 * custom user key they go through JoyplePolicyManager and mirror ad consent to the ad-push
 * endpoint, otherwise they read and write the push status endpoint directly. Server results reach
 * callers only through JoypleResult callbacks, and local pushes are keyed by event ID in
 * AlarmManager and SharedPreferences.
 */
package com.galvano.platform.message

import android.app.Activity
import android.app.AlarmManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.text.Layout
import android.text.Spannable
import android.text.SpannableString
import android.text.TextUtils
import android.text.style.AlignmentSpan
import android.widget.Toast
import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.GoogleApiAvailabilityLight
import com.google.firebase.FirebaseApp
import com.google.firebase.messaging.FirebaseMessaging
import com.galvano.platform.account.api.Profile
import com.galvano.platform.common.JoypleGameInfoManager
import com.galvano.platform.common.core.JoypleResult
import com.galvano.platform.common.core.JoypleSharedPreferenceManager
import com.galvano.platform.common.internal.net.JoypleHttpCall
import com.galvano.platform.common.internal.net.JoypleHttpRequest
import com.galvano.platform.common.internal.net.ServerResponseHandler
import com.galvano.platform.common.internal.net.http.HttpMethod
import com.galvano.platform.common.internal.net.http.HttpRequestType
import com.galvano.platform.common.log.JoypleLogger
import com.galvano.platform.common.policy.JoypleCheckUserPolicyResult
import com.galvano.platform.common.policy.JoyplePolicyManager
import com.galvano.platform.common.policy.model.JoypleUserPolicyInfo
import com.galvano.platform.common.policy.model.PolicyType
import com.galvano.platform.common.utils.ApplicationUtils
import com.galvano.platform.common.utils.DeviceUtilsManager
import com.galvano.platform.common.utils.JoypleUtil
import com.galvano.platform.common.utils.ObjectUtils
import com.galvano.platform.message.internal.JoypleNotificationHandler
import com.galvano.platform.message.internal.RegistrationResultReceiver
import com.galvano.platform.message.local.JoypleLocalPushReceiver
import com.galvano.platform.message.model.AdPushInfo
import com.galvano.platform.message.model.JoyplePushMessage
import com.galvano.platform.message.model.PushSettingInfo
import com.galvano.platform.message.model.PushStatus
import com.galvano.platform.message.model.PushStatusInfo
import com.galvano.platform.message.model.PushType
import com.galvano.platform.message.model.RegistrationID
import org.json.JSONObject
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * Shared through the lazy Instance in the companion; it implements IRegistrationReceiver so that
 * the receiver created in initialize reports registration results back into onReceiveResult.
 */
class JoypleMessageService : RegistrationResultReceiver.IRegistrationReceiver {
    private var _pushAvailable = false

    /**
     * Returns the loaded RegistrationResultReceiver object.
     *
     * @return The RegistrationResultReceiver object
     */
    var receiver: RegistrationResultReceiver? = null
        private set
    /**
     * Stops initialize from building a second receiver. startFCMService clears it again when FCM
     * is unavailable, so a later initialize call builds a new receiver and retries.
     */
    private var _receiverRegistered = false
    /**
     * FCM token cache, filled by the token listener in startFCMService or by onReceiveResult on
     * RESULT_OK. Until one of them runs it stays empty, which makes getRegistrationID return null
     * and the cached-token registration fail with -500.
     */
    private var _registrationId: String = ""
    /**
     * When non-empty, this key replaces the logged-in user key in updatePushStatus and
     * requestPushStatus, and it also turns off the policy-manager branch in the settings methods.
     */
    private var _customUserKey: String? = null
    /**
     * Must run before anything reads the token; the receiver is given a main-looper Handler. A
     * RuntimeException thrown by isFCMAvailableServices is not inside startFCMService's try block,
     * so it reaches the caller of this method, after _receiverRegistered has already been set.
     */
    fun initialize(activity: Activity) {
        if (!_receiverRegistered) {
            receiver = RegistrationResultReceiver(Handler(Looper.getMainLooper()))
            receiver!!.setReceiver(this)
            _receiverRegistered = true
            startFCMService(activity)
        }
    }

    /**
     * Stored as given; null or empty makes the key lookups fall back to the logged-in key and
     * re-enables the policy path for Korean.
     */
    fun setPushUserKey(userKey: String?) {
        _customUserKey = userKey
    }

    fun setNotificationIconStyle(
        context: Context,
        smallIcon: String?,
        largeIcon: String?
    ) {
        JoypleSharedPreferenceManager.setNotificationIconName(context, smallIcon, largeIcon)
    }

    /**
     * Fails at once with code -500 when no token has arrived yet, e.g. when called right after
     * initialize before the asynchronous token fetch completes. Otherwise it delegates to the
     * overload with the cached token.
     */
    fun requestRegisterPushToken(
        activity: Activity,
        userKey: String?,
        callback: (JoypleResult<Void>) -> Unit
    ) {
        _pushAvailable = true
        if (TextUtils.isEmpty(_registrationId)) {
            JoypleLogger.d(TAG + "%s", "FCM RegId is NULL!")
            JoypleResult.onError(callback, -500, "FCM RegId is NULL!")
            _pushAvailable = false
            return
        }
        requestRegisterPushToken(activity, userKey, _registrationId, callback)
    }

    fun requestRegisterPushToken(
        activity: Activity,
        userKey: String?,
        pushToken: String?,
        callback: (JoypleResult<Void>) -> Unit
    ) {
        // Sends the user key, game code, market code, token, mobile country code and SDK language
        // to the push-setting endpoint; taking the token as a parameter lets callers register a
        // token other than the cached one.
        val request = JoypleHttpRequest.Builder(JoypleMessageAPI.GALVANO_PUSH_SETTING_API)
            .method(HttpMethod.POST)
            .addParameter("userkey", userKey)
            .addParameter(
                "game_code",
                JoypleGameInfoManager.GetInstance().gameCode
            )
            .addParameter("market", JoypleGameInfoManager.GetInstance().market.getMarketCode(false))
            .addParameter("token", pushToken)
            .addParameter("mcc", DeviceUtilsManager.getMcc(activity))
            .addParameter("lan", JoypleGameInfoManager.GetInstance().joypleLanguage).build()
        // Only success or failure is reported; no response content is passed to the callback.
        JoypleHttpCall.call(request, ServerResponseHandler(
            "$TAG RequestRegisterPushToken"
        ) { result ->
            if (!result.isSuccess) {
                JoypleResult.onError(callback, result)
                return@ServerResponseHandler
            }
            JoypleResult.onSuccess(callback)
        })
    }

    /**
     * This is method returns the status of push info.
     *
     * @param activity
     * @param callback An asynchronous listener alert to caller when PushStatusInfo is
     * returned.
     */
    fun requestPushSettingInfo(
        activity: Activity,
        callback: (JoypleResult<PushStatusInfo>) -> Unit
    ) {
        // Korean-language setups with no custom user key read consent from the policy service.
        // Every other case asks the push status endpoint and always reports night push as Hide.
        if (JoypleGameInfoManager.GetInstance().joypleLanguage.equals(
                "ko",
                ignoreCase = true
            ) && ObjectUtils.isEmpty(_customUserKey)
        ) {
            JoyplePolicyManager.GetInstance().checkUserPolicy(activity) { response ->
                if (!response.isSuccess) {
                    JoypleResult.onError(callback, response)
                    return@checkUserPolicy
                }
                // A null content is treated the same as a missing policy list.
                val result = response.content as JoypleCheckUserPolicyResult?
                val joypleUserPolicyInfoList: List<JoypleUserPolicyInfo?>? =
                    result?.joypleUserPolicyInfoList
                // With no policy list the defaults are returned, and the ad status is not sent to
                // the server.
                if (joypleUserPolicyInfoList == null) {
                    JoypleResult.onSuccess(
                        callback,
                        PushStatusInfo(
                            PushStatus.ShowAndDeactive,
                            PushStatus.Hide
                        )
                    )
                    return@checkUserPolicy
                }
                // Default when no AD entry exists, so the ad toggle still shows but as off.
                var adStatus = PushStatus.ShowAndDeactive
                var adStatusInfo: JoypleUserPolicyInfo? = null
                var adIndex = 0
                // Stops at the first AD entry; later AD entries are ignored.
                while (adIndex < joypleUserPolicyInfoList.size && (adStatusInfo == null)) {
                    if (joypleUserPolicyInfoList[adIndex]!!
                            .type == PolicyType.AD
                    ) {
                        adStatusInfo = joypleUserPolicyInfoList[adIndex]
                    }
                    adIndex++
                }
                if (adStatusInfo != null) {
                    adStatus =
                        if (adStatusInfo.isAgreePolicy) PushStatus.ShowAndActive else PushStatus.ShowAndDeactive
                }
                // Night push defaults to Hide, so it only appears when the list has a NIGHT_PUSH
                // entry. For example, a list holding only an agreed AD entry gives (ShowAndActive,
                // Hide).
                var nightPushStatus = PushStatus.Hide
                var nightPushInfo: JoypleUserPolicyInfo? = null
                var nightIndex = 0
                // Same first-match search as the AD loop, for NIGHT_PUSH.
                while (nightIndex < joypleUserPolicyInfoList.size && (nightPushInfo == null)) {
                    if (joypleUserPolicyInfoList[nightIndex]!!
                            .type == PolicyType.NIGHT_PUSH
                    ) {
                        nightPushInfo = joypleUserPolicyInfoList[nightIndex]
                    }
                    nightIndex++
                }
                if (nightPushInfo != null) {
                    nightPushStatus =
                        if (nightPushInfo.isAgreePolicy) PushStatus.ShowAndActive else PushStatus.ShowAndDeactive
                }
                // Mirrors the ad consent read from the policy service to the ad-push endpoint
                // without a toast. Its callback is empty, so the outcome of this sync does not
                // change what is passed to callback below.
                updateAdPushStatus(
                    activity,
                    false,
                    adStatus
                ) { }
                JoypleResult.onSuccess(callback, PushStatusInfo(adStatus, nightPushStatus))
            }
        } else {
            requestPushStatus { response ->
                if (!response.isSuccess) {
                    JoypleResult.onError(callback, response)
                    return@requestPushStatus
                }
                // Falls back to ShowAndDeactive if the response carries no content.
                var pushStatus = PushStatus.ShowAndDeactive
                val status = response.content
                if (status != null) {
                    pushStatus = status
                }
                JoypleResult.onSuccess(
                    callback,
                    PushStatusInfo(
                        pushStatus,
                        PushStatus.Hide
                    )
                )
            }
        }
    }

    fun updatePushSettingInfo(
        activity: Activity,
        pushSettingInfoList: List<PushSettingInfo>,
        callback: (JoypleResult<Void>) -> Unit
    ) {
        // Same branch rule as requestPushSettingInfo, so reads and writes use the same backend for
        // a given key and language.
        if (JoypleGameInfoManager.GetInstance().joypleLanguage.equals(
                "ko",
                ignoreCase = true
            ) && ObjectUtils.isEmpty(_customUserKey)
        ) {
            // Any type other than AD is written as night-push consent.
            val policyInfoList = pushSettingInfoList.map {
                JoypleUserPolicyInfo(
                    when (it.pushType) {
                        PushType.AD -> PolicyType.AD
                        else -> PolicyType.NIGHT_PUSH
                    }, it.isPushEnabled
                )
            }
            JoyplePolicyManager.GetInstance().updateUserPolicy(
                activity,
                policyInfoList
            ) { result ->
                if (!result.isSuccess) {
                    JoypleResult.onError(callback, result)
                    return@updateUserPolicy
                }
                // After the policy update succeeds, only the first AD entry is forwarded to the
                // ad-push endpoint, with its own toast flag. A list with no AD entry finishes with
                // success here.
                val pushSettingInfo = pushSettingInfoList.firstOrNull { it.pushType == PushType.AD }
                if (pushSettingInfo == null) {
                    JoypleResult.onSuccess(callback)
                    return@updateUserPolicy
                }
                updateAdPushStatus(
                    activity, pushSettingInfo.isToastEnabled,
                    if (pushSettingInfo.isPushEnabled) PushStatus.ShowAndActive else PushStatus.ShowAndDeactive
                ) { response ->
                    if (!response.isSuccess) {
                        JoypleResult.onError(callback, response)
                        return@updateAdPushStatus
                    }
                    JoypleResult.onSuccess(callback)
                }
            }
        } else {
            // Outside the policy path only the first AD entry matters. Night-push entries are
            // dropped, and a list without an AD entry succeeds without any request.
            val pushSettingInfo = pushSettingInfoList.firstOrNull { it.pushType == PushType.AD }
            if (pushSettingInfo == null) {
                JoypleResult.onSuccess(callback)
                return
            }
            updatePushStatus(
                if (pushSettingInfo.isPushEnabled) PushStatus.ShowAndActive else PushStatus.ShowAndDeactive
            ) { response ->
                if (!response.isSuccess) {
                    JoypleResult.onError(callback, response)
                    return@updatePushStatus
                }
                JoypleResult.onSuccess(callback)
            }
        }
    }

    /**
     * This is method is for update push enabled status of the custom or logged-in user key.
     *
     * @param pushStatus : PushStatus
     * @param callback : register the listener when alert return result.
     */
    fun updatePushStatus(pushStatus: PushStatus, callback: (JoypleResult<Void>) -> Unit) {
        // The custom key takes precedence. For example, an empty custom key with a logged-in key
        // present sends the logged-in key; if both are empty, it fails with -540 and sends no
        // request.
        val key =
            if (!_customUserKey.isNullOrEmpty()) _customUserKey else Profile.getLoginUserKey()
        if (!key.isNullOrEmpty()) {
            updatePushStatus(key, pushStatus, callback)
        } else {
            JoypleResult.onError(
                callback,
                -540,
                "UserKey is null!!!"
            )
        }
    }

    fun updatePushStatus(
        userKey: String?,
        pushStatus: PushStatus,
        callback: (JoypleResult<Void>) -> Unit
    ) {
        // Sends the enum's value field as the status parameter; the meaning of each value is
        // defined in PushStatus.
        val request = JoypleHttpRequest.Builder(JoypleMessageAPI.GALVANO_PUSH_UPDATED_STATUS_API)
            .method(HttpMethod.POST)
            .addParameter("userkey", userKey)
            .addParameter(
                "game_code",
                JoypleGameInfoManager.GetInstance().gameCode
            )
            .addParameter("status", pushStatus.value).build()
        JoypleHttpCall.call(
            request, ServerResponseHandler(
                TAG + " UpdatePushStatus"
            ) { result ->
                if (!result.isSuccess) {
                    JoypleResult.onError(callback, result)
                    return@ServerResponseHandler
                }
                JoypleResult.onSuccess(callback)
            })
    }

    /**
     * Always sends status 1, whatever the current setting, for the key passed in; it does not
     * consult _customUserKey or the login key.
     */
    fun updatePushStatusWithLogout(userKey: String?, callback: (JoypleResult<Void>) -> Unit) {
        val request = JoypleHttpRequest.Builder(JoypleMessageAPI.GALVANO_PUSH_UPDATED_STATUS_API)
            .method(HttpMethod.POST)
            .addParameter("userkey", userKey)
            .addParameter(
                "game_code",
                JoypleGameInfoManager.GetInstance().gameCode
            )
            .addParameter("status", 1).build()
        JoypleHttpCall.call(request, ServerResponseHandler(
            "$TAG UpdatePushStatusWithLogout"
        ) { result ->
            if (!result.isSuccess) {
                JoypleResult.onError(callback, result)
                return@ServerResponseHandler
            }
            JoypleResult.onSuccess(callback)
        })
    }

    fun updateAdPushStatus(
        activity: Activity,
        isShowToast: Boolean,
        pushStatus: PushStatus,
        callback: (JoypleResult<AdPushInfo>) -> Unit
    ) {
        // Checks only the logged-in key, not _customUserKey. The request below carries no userkey
        // parameter and uses the AUTHORIZATION request type instead.
        if (TextUtils.isEmpty(Profile.getLoginUserKey())) {
            JoypleLogger.d(TAG + "UserKey is null")
            JoypleResult.onError(
                callback,
                -540,
                "UserKey is null!!!"
            )
            return
        }
        // Only ShowAndActive maps to "on"; ShowAndDeactive and Hide both send "off". location_type
        // marks this as an in-game action, unlike the "regularly" value used by
        // updateAdPushStatusByRegularly.
        val request = JoypleHttpRequest.Builder(JoypleMessageAPI.GALVANO_AD_PUSH_UPDATED_STATUS_API)
            .method(HttpMethod.POST)
            .requestType(HttpRequestType.AUTHORIZATION)
            .addParameter("status", if (pushStatus === PushStatus.ShowAndActive) "on" else "off")
            .addParameter("time_type", "ad")
            .addParameter("location_type", "in_game_action")
            .build()
        JoypleHttpCall.call(
            request,
            ServerResponseHandler(
                TAG + " requestSendMessage"
            ) { result ->
                if (!result.isSuccess) {
                    JoypleResult.onError(callback, result)
                    return@ServerResponseHandler
                }
                // Missing content yields a null AdPushInfo, which suppresses the toast but still
                // counts as success.
                val content = result.content as JSONObject?
                val adPushInfo: AdPushInfo? = if (content != null) {
                    AdPushInfo(content)
                } else {
                    null
                }
                if (isShowToast && adPushInfo != null) {
                    // The toast is built and shown through runOnUiThread, since Toast needs a
                    // thread with a Looper.
                    activity.runOnUiThread {
                        val stringBuilder = StringBuilder()
                        // Picks one of two fixed messages by status, then appends the change date
                        // in parentheses.
                        if (pushStatus === PushStatus.ShowAndActive) {
                            stringBuilder.append("\uad11\uace0\uc131 \uc815\ubcf4 \uc54c\ub9bc\uc5d0 \ub300\ud574 \uc218\uc2e0 \ub3d9\uc758\ud558\uc168\uc2b5\ub2c8\ub2e4.\n(")
                        } else {
                            stringBuilder.append("\uad11\uace0\uc131 \uc815\ubcf4 \uc54c\ub9bc\uc5d0 \ub300\ud574 \uc218\uc2e0 \uac70\ubd80\ud558\uc168\uc2b5\ub2c8\ub2e4.\n(")
                        }
                        // changedTime goes through timeStampToDate, which treats it as seconds.
                        stringBuilder.append(timeStampToDate(adPushInfo.changedTime))
                        stringBuilder.append(")")
                        val spannableString = SpannableString(stringBuilder.toString())
                        spannableString.setSpan(
                            AlignmentSpan.Standard(Layout.Alignment.ALIGN_CENTER),
                            0,
                            stringBuilder.length - 1,
                            Spannable.SPAN_INCLUSIVE_INCLUSIVE
                        )
                        Toast.makeText(activity, spannableString, Toast.LENGTH_SHORT).show()
                    }
                }
                // Mirrors the same status to the push status endpoint with its result ignored,
                // using the custom key if one is set. The caller's callback is not given that
                // result.
                updatePushStatus(pushStatus) { }
                JoypleResult.onSuccess(callback, adPushInfo)
            }
        )
    }

    /**
     * Sends a fire-and-forget refresh of ad consent as "on" with location_type "regularly". It
     * does nothing without a logged-in key, and its response is discarded.
     */
    fun updateAdPushStatusByRegularly() {
        if (TextUtils.isEmpty(Profile.getLoginUserKey())) {
            JoypleLogger.d(TAG + " UserKey is null")
            return
        }
        val request = JoypleHttpRequest.Builder(JoypleMessageAPI.GALVANO_AD_PUSH_UPDATED_STATUS_API)
            .method(HttpMethod.POST)
            .requestType(HttpRequestType.AUTHORIZATION)
            .addParameter("status", "on")
            .addParameter("time_type", "ad")
            .addParameter("location_type", "regularly")
            .build()
        JoypleHttpCall.call(
            request,
            ServerResponseHandler(
                TAG + " requestSendMessage"
            ) { }
        )
    }

    /**
     * Request the current push setting status of the custom or logged-in user key to the server.
     *
     * @param callback An asynchronous listener alert to caller when response from server is
     * returned.
     */
    fun requestPushStatus(callback: (JoypleResult<PushStatus>) -> Unit) {
        // Key resolution matches updatePushStatus: custom key first, then the login key, otherwise
        // error -540 with no request.
        val key =
            if (!_customUserKey.isNullOrEmpty()) _customUserKey else Profile.getLoginUserKey()
        if (!key.isNullOrEmpty()) {
            requestPushStatus(key, callback)
        } else {
            JoypleResult.onError(
                callback,
                -540,
                "UserKey is null!!!"
            )
        }
    }

    /**
     * Returns the result of the request for PushStatus.
     *
     * @param userKey key of user
     * @param callback An asynchronous listener alert to caller when response from server is
     * returned.
     */
    fun requestPushStatus(userKey: String?, callback: (JoypleResult<PushStatus>) -> Unit) {
        // GET to the push status endpoint with the user key and game code.
        val request = JoypleHttpRequest.Builder(JoypleMessageAPI.GALVANO_PUSH_STATUS_API)
            .method(HttpMethod.GET)
            .addParameter("userkey", userKey)
            .addParameter(
                "game_code",
                JoypleGameInfoManager.GetInstance().gameCode
            ).build()
        JoypleHttpCall.call(request, ServerResponseHandler(
            "$TAG requestPushStatus"
        ) { result ->
            val pushStatus: PushStatus?
            if (!result.isSuccess) {
                JoypleResult.onError(callback, result)
                return@ServerResponseHandler
            }
            val pushStatusObj = result.content as JSONObject?
            // "status" is the answer's envelope (1 on success), so the push status has a field of its own.
            val statusValue = pushStatusObj?.optInt("push_status")
            // Only push_status 2 means off. Any other value reports ShowAndActive, including a
            // missing field (optInt gives 0) or null content; e.g. push_status 1 gives
            // ShowAndActive.
            pushStatus =
                if (statusValue == 2) PushStatus.ShowAndDeactive else PushStatus.ShowAndActive
            JoypleResult.onSuccess(callback, pushStatus)
        })
    }

    /**
     * Sends a push message to the given user key.
     *
     * @param userKey
     * @param linkPath where a tap on the message leads
     * @param message
     * @param callback
     */
    fun requestSendMessage(
        userKey: String?,
        linkPath: String?,
        message: String?,
        callback: (JoypleResult<Void>) -> Unit
    ) {
        // The single userKey is sent under userkey_list; the link path and body go as given.
        val request = JoypleHttpRequest.Builder(JoypleMessageAPI.GALVANO_PUSH_EACH_SEND_API)
            .method(HttpMethod.POST)
            .addParameter("userkey_list", userKey)
            .addParameter(
                "game_code",
                JoypleGameInfoManager.GetInstance().gameCode
            )
            .addParameter("link_path", linkPath)
            .addParameter("body", message).build()
        JoypleHttpCall.call(
            request,
            ServerResponseHandler(TAG + " requestSendMessage") { result ->
                if (!result.isSuccess) {
                    JoypleResult.onError(callback, result)
                    return@ServerResponseHandler
                }
                JoypleResult.onSuccess(callback)
            }
        )
    }

    /**
     * Shows a local push notification now, or schedules it after a delay.
     *
     * @param eventID Specifies the event ID.
     * @param alwaysIsShown Selects the display type of the notification.
     * @param delaySeconds Delay in seconds before the local push notification. 0 or less shows it immediately.
     * @param title The title of the local push notification.
     * @param content local push notification details
     */
    fun sendLocalPush(
        context: Context, eventID: Int, alwaysIsShown: Boolean, delaySeconds: Long, title: String?,
        content: String?
    ) {
        // The same extras serve both the scheduled broadcast and the immediate notification:
        // display type, title, message and event ID.
        val extras = Bundle()
        // Display type is 1 when alwaysIsShown is true and 2 otherwise.
        val msgType = if (alwaysIsShown) 1 else 2
        extras.putInt(JoyplePushMessage.DISPLAY_TYPE_TAG, msgType)
        extras.putString(JoyplePushMessage.TITLE_TAG, title)
        extras.putString(JoyplePushMessage.MESSAGE_TAG, content)
        extras.putInt("local_push_event_id", eventID)
        // A positive delay schedules an exact wake-up alarm. Zero or a negative delay shows the
        // notification now through JoypleNotificationHandler and records no event ID.
        if (delaySeconds > 0) {
            val intent =
                Intent("com.galvano.platform.push.LOCAL_PUSH_RECEIVE")
            intent.setClass(context, JoypleLocalPushReceiver::class.java)
            intent.putExtras(extras)
            // The event ID is the PendingIntent request code. Scheduling again with the same ID
            // updates the extras (FLAG_UPDATE_CURRENT) and replaces the earlier alarm, and
            // cancelLocalPush can rebuild a matching PendingIntent from the ID alone.
            val pendingIntent = PendingIntent.getBroadcast(
                context, eventID, intent,
                PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
            )
            val alarmManager =
                context.getSystemService(Context.ALARM_SERVICE) as AlarmManager?
            if (alarmManager != null) {
                // The delay in milliseconds is added to wall-clock time; e.g. delaySeconds 90
                // gives a trigger 90000 ms after now.
                val triggerTime = delaySeconds * 1000
                // Exceptions from setExact are only printed; the event ID is still recorded below
                // even then.
                try {
                    alarmManager.setExact(
                        AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + triggerTime,
                        pendingIntent
                    )
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
            // Recorded so cancelAllLocalPush can find it; this also happens when the AlarmManager
            // lookup returned null.
            JoypleSharedPreferenceManager.addLocalPushEventID(context, eventID)
        } else {
            val pushMessage = JoyplePushMessage(context, extras)
            JoypleNotificationHandler.GetInstance().onReceive(context, pushMessage)
        }
    }

    /**
     * Cancels scheduled Local Push.
     *
     * @param eventId Specifies the event ID.
     */
    fun cancelLocalPush(context: Context, eventId: Int) {
        // Must match the action and target class used in sendLocalPush. PendingIntent matching
        // ignores extras, so none are added here.
        val intent = Intent("com.galvano.platform.push.LOCAL_PUSH_RECEIVE")
        intent.setClass(context, JoypleLocalPushReceiver::class.java)
        // With the same request code, this yields a PendingIntent equal to the one used for the
        // alarm, which AlarmManager.cancel matches.
        val pendingIntent = PendingIntent.getBroadcast(
            context, eventId, intent,
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
        )
        val alarmManager =
            context.getSystemService(Context.ALARM_SERVICE) as AlarmManager?
        alarmManager?.cancel(pendingIntent)
        // The ID is removed from preferences even if no alarm was pending.
        JoypleSharedPreferenceManager.removeLocalPushEventID(context, eventId)
    }

    /**
     * Cancels all scheduled Local Push.
     */
    fun cancelAllLocalPush(context: Context) {
        // Holds every ID recorded by sendLocalPush and not yet cancelled; each one goes through
        // cancelLocalPush, which also removes it from the stored set.
        val eventIds =
            JoypleSharedPreferenceManager.getLocalPushEventIDs(context)
        for (eventId in eventIds) {
            cancelLocalPush(context, eventId)
        }
    }

    /**
     * Null when no token is cached yet; otherwise the token is wrapped with type FCM.
     */
    fun getRegistrationID(): RegistrationID? {
        return if (ObjectUtils.isEmpty(_registrationId)) {
            null
        } else RegistrationID(
            RegistrationID.TYPE.FCM, _registrationId
        )
    }

    /**
     * Removes only the PUSH_INFO entry from the common preferences; any failure is swallowed.
     */
    fun pushInfoClear(context: Context) {
        try {
            val prefs: SharedPreferences = JoypleSharedPreferenceManager.getCommonPreferences(context)
            val editor: SharedPreferences.Editor = prefs.edit()
            editor.remove(PUSH_INFO)
            editor.apply()
        } catch (e: Exception) {
        }
    }

    /**
     * Ignores results delivered before initialize has created the receiver. RESULT_OK (-1) stores
     * the token under PROPERTY_REG_ID if present; RESULT_CANCELED (0) and code 1 are only logged
     * and leave the cached token unchanged.
     */
    override fun onReceiveResult(resultCode: Int, resultData: Bundle) {
        if (receiver == null) {
            return
        }
        when (resultCode) {
            Activity.RESULT_OK -> {
                JoypleLogger.d(TAG + " Registration is RESULT_OK")
                val registrationId: String?
                registrationId = resultData.getString(PROPERTY_REG_ID)
                if (registrationId != null) {
                    _registrationId = registrationId
                }
            }

            Activity.RESULT_CANCELED -> JoypleLogger.d(TAG + " Registration from FCM RESULT_CANCELED.")
            1 -> JoypleLogger.d(TAG + " Registration from FCM was null or empty.")
        }
    }

    /**
     * Initializes the default FirebaseApp if needed and fetches the FCM token.
     *
     * @param context
     */
    private fun startFCMService(context: Context) {
        // When FCM is unusable the registered flag is cleared so initialize can try again; no
        // token arrives in that case.
        if (!isFCMAvailableServices(context)) {
            JoypleLogger.d(TAG + " FCM service is not available!")
            _receiverRegistered = false
            return
        }
        try {
            // Looks through existing apps for the default one, so initializeApp runs only when no
            // default app exists yet.
            var hasDefaultFCMAppInitialized = false
            val firebaseApps = FirebaseApp.getApps(context)
            if (firebaseApps.isNotEmpty()) {
                for (app in firebaseApps) {
                    if (app.name == FirebaseApp.DEFAULT_APP_NAME) {
                        hasDefaultFCMAppInitialized = true
                    }
                }
            }
            if (!hasDefaultFCMAppInitialized) {
                FirebaseApp.initializeApp(context)
            }
            val instance = FirebaseMessaging.getInstance()
            // The token arrives asynchronously, and _registrationId keeps its old value until this
            // listener runs. Failures are only logged, and an empty result leaves the cache
            // untouched.
            instance.token.addOnCompleteListener { task ->
                if (!task.isSuccessful) {
                    JoypleLogger.d(TAG + task.exception)
                    return@addOnCompleteListener
                }
                val result = task.result
                if (!ObjectUtils.isEmpty(result)) {
                    _registrationId = result!!
                    JoypleLogger.d("FCM Token : $result")
                }
            }
        } catch (e: Exception) {
            // Any failure in Firebase setup or token lookup is logged and yields no token.
            JoypleLogger.d(TAG + " FirebaseApp init failed!!!")
            e.printStackTrace()
        }
    }

    /**
     * Runs its checks in order: both libraries present, Play services reporting SUCCESS, the C2DM
     * receive permission valid, then a service handling the MESSAGING_EVENT action for this
     * package. The first failed check returns false.
     */
    private fun isFCMAvailableServices(context: Context): Boolean {
        if (!(ApplicationUtils.existsGoogleLib() && ApplicationUtils.existsFCMLib())) {
            return false
        }
        val apiAvailability =
            GoogleApiAvailabilityLight.getInstance()
        if (apiAvailability.isGooglePlayServicesAvailable(context) != ConnectionResult.SUCCESS) {
            return false
        }
        val pm = context.packageManager
        val reqPermissions: List<String> = arrayListOf("com.google.android.c2dm.permission.RECEIVE")
        val CheckPermissionsResult = DeviceUtilsManager.isValidPermissions(context, reqPermissions)
        JoypleLogger.d(TAG + " CheckPermissionsResult : $CheckPermissionsResult")
        if (!CheckPermissionsResult) {
            return false
        }
        val fcmIntent =
            Intent("com.google.firebase.MESSAGING_EVENT")
        fcmIntent.addCategory(context.packageName)
        // The category is set to the package name; the services resolving this intent are examined
        // below.
        val resolveInfoList = pm.queryIntentServices(fcmIntent, 0)
        if (resolveInfoList.isEmpty()) {
            JoypleLogger.d("$TAG FCM Intent Service not set. : $fcmIntent")
            return false
        } else {
            // With more than one handler, any service whose class name contains "push.fcm" aborts
            // with a RuntimeException. With several handlers and none matching, the check still
            // passes.
            if (resolveInfoList.size > 1) {
                JoypleLogger.d(TAG + " Multiple FCM Intent Service is set.!!!!!!!!")
                for (resolve in resolveInfoList) {
                    if (resolve.serviceInfo.name.contains("push.fcm")) {
                        val runtimeErrMessage =
                            "JoypleSDK does not allow " + resolve.serviceInfo.name + ". Delete that value from AndroidManifest.xml"
                        JoypleLogger.d(TAG + runtimeErrMessage)
                        throw RuntimeException(runtimeErrMessage)
                    }
                }
            }
        }
        return true
    }

    /**
     * Multiplies by 1000, so the input is treated as seconds; e.g. 1,700,000,000 s becomes
     * 1,700,000,000,000 ms. It is formatted with Locale.KOREA as year, month and day fields with
     * fixed literal characters between them.
     */
    private fun timeStampToDate(timeStamp: Long): String {
        val sdf = SimpleDateFormat("yyyy\ub144 MM\uc6d4 dd\uc77c", Locale.KOREA)
        return sdf.format(Date(timeStamp * 1000))
    }

    companion object {
        /**
         * Bundle key from which onReceiveResult reads the token on RESULT_OK.
         */
        const val PROPERTY_REG_ID = "registration_id"
        const val PROPERTY_SERVICE_TAG = "service_tag"

        /**
         * Preference key for the stored userkey/token JSON; pushInfoClear removes it.
         */
        private const val PUSH_INFO = "push_info"
        private val TAG = JoypleUtil.GetClassTagName(
            JoypleMessageService::class.java
        )

        @get:JvmStatic
        val Instance: JoypleMessageService by lazy { JoypleMessageService() }

        /**
         * If push_info is same, send push info is ignored.
         *
         * @param userkey - A string for an userkey.
         * @param pushToken - A string for a registered token on FCM server.
         * @return true if the saved push_info has the same userkey and token
         */
        private fun isDuplicatePushInfo(context: Context, userkey: String?, pushToken: String?): Boolean {
            // Returns true only when the stored JSON's userkey and push_token both equal the
            // arguments; TextUtils.equals treats two nulls as equal. Missing, empty or unparsable
            // data returns false.
            try {
                val prefs: SharedPreferences =
                    JoypleSharedPreferenceManager.getCommonPreferences(context)
                val pushInfoBuf = prefs.getString(PUSH_INFO, "")
                if (TextUtils.isEmpty(pushInfoBuf)) {
                    return false
                }
                val pushInfoJson = JSONObject(pushInfoBuf)
                val orgUserkey = pushInfoJson.optString("userkey")
                val orgPushToken = pushInfoJson.optString("push_token")
                if (TextUtils.equals(userkey, orgUserkey) && TextUtils.equals(pushToken, orgPushToken)) {
                    // 동일한 push_info 일 경우 skip 한다.
                    return true
                }
            } catch (e: Exception) {
            }
            return false
        }

        /**
         * send push info is saved.
         *
         * @param userkey - Target user key
         * @param pushToken - A string for a registered token on FCM server.
         */
        private fun savePushInfo(context: Context, userkey: String?, pushToken: String?) {
            // Overwrites any earlier entry with JSON holding the same two keys that
            // isDuplicatePushInfo reads. apply writes asynchronously, and any failure is
            // swallowed.
            try {
                val prefs: SharedPreferences =
                    JoypleSharedPreferenceManager.getCommonPreferences(context)
                val pushInfoJson = JSONObject()
                pushInfoJson.put("userkey", userkey)
                pushInfoJson.put("push_token", pushToken)
                val editor: SharedPreferences.Editor = prefs.edit()
                editor.putString(PUSH_INFO, pushInfoJson.toString())
                editor.apply()
            } catch (e: Exception) {
            }
        }
    }
}

package com.galvano.platform.common.permission

import android.app.Activity
import android.app.AlarmManager
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Color
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.provider.Settings
import android.view.Gravity
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView
import com.galvano.platform.common.core.JoypleProxyActivity
import com.galvano.platform.common.core.JoypleResult
import com.galvano.platform.common.database.LanguageDataAdapter
import com.galvano.platform.common.permission.ui.PermissionActivity
import com.galvano.platform.common.utils.DeviceUtilsManager

/**
 * The runtime permission jobs of Joyple.AndroidPermission. The system dialog, the detail view and
 * the settings pages each run in a JoypleProxyActivity. Every job answers once, with a success
 * result whose JoyplePermissionInfo holds the outcome: USER_ALLOWED, USER_DENIED, or
 * PERMISSION_NOT_EXIST for a permission that the manifest does not declare.
 */
class JoyplePermissionService private constructor() {
    private var autoOpenPermissionView = false

    /** With it set, a request first shows the detail view, once per permission that has one. */
    fun setAutoOpenPermissionView(enable: Boolean) {
        autoOpenPermissionView = enable
    }

    fun getAutoOpenPermissionView(): Boolean = autoOpenPermissionView

    fun isPermissionGranted(context: Context, permission: String): Boolean =
        DeviceUtilsManager.isValidPermission(context, permission)

    fun shouldShowRequestPermissionRationale(activity: Activity, permission: String): Boolean =
        activity.shouldShowRequestPermissionRationale(permission)

    /**
     * Asks for the permission. When the system no longer shows its dialog for it, needAutoOpenSetting
     * opens the app's settings page instead, and the answer is the status on return.
     */
    fun requestPermission(activity: Activity, permission: String, needAutoOpenSetting: Boolean,
                          callback: (JoypleResult<JoyplePermissionInfo>) -> Unit) {
        val request = RequestPermission(activity, RuntimePermission.getRuntimePermissions(permission), callback)
        if (!request.isExist() || request.isAllowed()) return answer(request)

        if (autoOpenPermissionView && request.existDesc && !PermissionUtils.isPermissionCheck(activity, permission)) {
            PermissionUtils.saveLocalPermissionCheck(activity, permission)
            return showDetailView(activity, request, needAutoOpenSetting)
        }
        ask(activity, request, needAutoOpenSetting)
    }

    /** The detail view (PermissionActivity); Next or Back goes on to the request, the top exit answers. */
    fun showDetailPermissionView(activity: Activity, permission: String, needAutoOpenSetting: Boolean,
                                 callback: (JoypleResult<JoyplePermissionInfo>) -> Unit) {
        val request = RequestPermission(activity, RuntimePermission.getRuntimePermissions(permission), callback)
        if (!request.isExist()) return answer(request)
        showDetailView(activity, request, needAutoOpenSetting)
    }

    fun showPermissionSnack(activity: Activity, permission: String, needAutoOpenSetting: Boolean,
                            callback: (JoypleResult<JoyplePermissionInfo>) -> Unit) {
        showPermissionSnack(activity, permission, needAutoOpenSetting, SNACK_DURATION, callback)
    }

    /** Shows why the permission is needed in a bar at the bottom for duration ms while asking for it. */
    fun showPermissionSnack(activity: Activity, permission: String, needAutoOpenSetting: Boolean, duration: Long,
                            callback: (JoypleResult<JoyplePermissionInfo>) -> Unit) {
        val request = RequestPermission(activity, RuntimePermission.getRuntimePermissions(permission), callback)
        if (!request.isExist() || request.isAllowed()) return answer(request)

        val kind = request.requestPermission.permission
        val key = when {
            PermissionUtils.isStoragePermission(kind) -> "permission_writestore_desc1"
            kind == RuntimePermission.Permission.READ_PHONE_STATE -> "permission_readphone_desc1"
            else -> "permission_default_desc"
        }
        val snack = TextView(activity)
        snack.text = LanguageDataAdapter.GetInstance().getLocalizeString(key)
        snack.setTextColor(Color.WHITE)
        snack.setBackgroundColor(Color.DKGRAY)
        snack.setPadding(32, 24, 32, 24)
        val content = activity.findViewById<ViewGroup>(android.R.id.content)
        content.addView(snack, FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
            FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM))
        snack.postDelayed({ content.removeView(snack) }, duration)
        ask(activity, request, needAutoOpenSetting)
    }

    /** The app's page in the system settings; the answer is the permission's status on return. */
    fun showApplicationDetailSetting(activity: Activity, permission: String, needAutoOpenSetting: Boolean,
                                     callback: (JoypleResult<JoyplePermissionInfo>) -> Unit) {
        val request = RequestPermission(activity, RuntimePermission.getRuntimePermissions(permission), callback)
        if (!request.isExist()) return answer(request)
        openSettings(activity, request)
    }

    /** The system's "Alarms & reminders" page for this app (exact alarms, Android 12 on). */
    fun showAlarmReminderSetting(activity: Activity, callback: (JoypleResult<JoyplePermissionInfo>) -> Unit) {
        val alarmManager = activity.getSystemService(Context.ALARM_SERVICE) as AlarmManager
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S) {
            return callback(JoypleResult.GetSuccessResult(JoyplePermissionInfo(PermissionStatus.USER_ALLOWED)))
        }
        val intent = Intent(Settings.ACTION_REQUEST_SCHEDULE_EXACT_ALARM, Uri.fromParts("package", activity.packageName, null))
        JoypleProxyActivity.RunJoypleActivity(activity, intent, Relay(result = {
            val status = if (alarmManager.canScheduleExactAlarms()) PermissionStatus.USER_ALLOWED else PermissionStatus.USER_DENIED
            callback(JoypleResult.GetSuccessResult(JoyplePermissionInfo(status)))
        }))
    }

    private fun showDetailView(activity: Activity, request: RequestPermission, needAutoOpenSetting: Boolean) {
        val name = request.getRequestPermissionWithStr()
        val intent = Intent(activity, PermissionActivity::class.java)
            .putExtra("permissions_name_key", name)
            .putExtra("is_dont_show_permission",
                PermissionUtils.isDontShowPermission(activity, name) && !shouldShowRequestPermissionRationale(activity, name))
        JoypleProxyActivity.RunJoypleActivity(activity, intent, Relay(result = { resultCode ->
            if (resultCode == PermissionActivity.DETALVIEW_RESULT_OK) ask(activity, request, needAutoOpenSetting) else answer(request)
        }))
    }

    /** The system dialog, in a proxy activity; a request that is already settled answers at once. */
    private fun ask(activity: Activity, request: RequestPermission, needAutoOpenSetting: Boolean) {
        if (!request.isExist() || request.isAllowed()) return answer(request)
        val name = request.getRequestPermissionWithStr()
        JoypleProxyActivity.RunJoypleActivity(activity, null, Relay(
            created = { proxy -> proxy.requestPermissions(arrayOf(name), request.getRequestCode()) },
            permissions = { grantResults ->
                // An interrupted request comes back empty: nothing was granted.
                request.setRequestResult(name, grantResults.firstOrNull() ?: PackageManager.PERMISSION_DENIED)
                if (request.isDontShowPermission() && needAutoOpenSetting) openSettings(activity, request) else answer(request)
            }))
    }

    private fun openSettings(activity: Activity, request: RequestPermission) {
        val name = request.getRequestPermissionWithStr()
        val intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", activity.packageName, null))
        JoypleProxyActivity.RunJoypleActivity(activity, intent, Relay(result = {
            request.requestPermission.setStatus(
                if (isPermissionGranted(activity, name)) PermissionStatus.USER_ALLOWED else PermissionStatus.USER_DENIED)
            answer(request)
        }))
    }

    private fun answer(request: RequestPermission) {
        request.permissionCallback?.invoke(JoypleResult.GetSuccessResult(JoyplePermissionInfo(request.requestPermission.status)))
    }

    /** Hands the proxy activity's events to the job that started it. */
    private class Relay(
        private val created: (Activity) -> Unit = {},
        private val result: (Int) -> Unit = {},
        private val permissions: (IntArray) -> Unit = {}
    ) : JoypleProxyActivity.JoypleActivityListener {
        override fun onCreate(activity: Activity, savedInstanceState: Bundle?) = created(activity)
        override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) = result(resultCode)
        override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) =
            this.permissions(grantResults)
    }

    companion object {
        private const val SNACK_DURATION = 3000L

        @JvmStatic
        val instance: JoyplePermissionService by lazy { JoyplePermissionService() }
    }
}

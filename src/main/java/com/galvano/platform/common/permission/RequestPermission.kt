/*
 * Tracks one runtime permission request for an activity and decides at construction whether the
 * system dialog is needed. The constructor marks the permission as not declared, already granted,
 * or pending. Only a pending permission goes into _needPermission, which isAllowed, isExist,
 * getRequestCode and toString all read. Once the system result arrives, setRequestResult updates
 * the permission's status and the "don't ask again" state that isDontShowPermission reports.
 */
package com.galvano.platform.common.permission

import android.app.Activity
import android.content.pm.PackageManager
import android.text.TextUtils
import com.galvano.platform.Joyple
import com.galvano.platform.common.core.JoypleResult
import com.galvano.platform.common.log.JoypleLogger
import com.galvano.platform.common.utils.DeviceUtilsManager
import com.galvano.platform.common.utils.JoypleUtil

class RequestPermission(
    val activity: Activity,
    val requestPermission: RuntimePermission,
    val permissionCallback: ((JoypleResult<JoyplePermissionInfo>) -> Unit)?
) {
    /**
     * Stays 0, the value of PackageManager.PERMISSION_GRANTED, until setRequestResult sees a
     * denial.
     */
    var grantResult: Int = 0
    private var _someExit: Boolean = true
    private val _needPermission: MutableMap<String, RuntimePermission> = HashMap()
    var dontShowCheckPermission: String = ""
    var existDesc: Boolean = false
    private var _someAllowed: Boolean = false

    init {
        // 권한에 대한 설명이 존재하는지.
        if (PermissionUtils.existDescription(requestPermission.permission)) {
            existDesc = true
        } else {
            JoypleLogger.d("$TAG ${requestPermission.permissionName} Not description")
        }
        checkPermission()
    }

    // An init block cannot return early, so the state checks run in a function.
    private fun checkPermission() {
        // 해당권한이 Android 권한이고, AndroidManifest.xml 에 추가처리되어 있는지.
        if (!DeviceUtilsManager.isExistPermission(activity, requestPermission.permissionName)) {
            JoypleLogger.d("$TAG ${requestPermission.permissionName} is not android dangerous permission or not exist AndroidManifest.xml")
            requestPermission.setStatus(PermissionStatus.PERMISSION_NOT_EXIST)
            // With _someExit false and the map empty, isExist returns false.
            _someExit = false
            return
        }

        // 권한 부여되어있는지 체크.
        if (Joyple.AndroidPermission.IsPermissionGranted(activity, requestPermission.permissionName)) {
            JoypleLogger.d("$TAG ${requestPermission.permissionName} already permission.")
            requestPermission.setStatus(PermissionStatus.USER_ALLOWED)
            // With the map empty, this flag alone makes isAllowed return true.
            _someAllowed = true
            return
        }

        _needPermission[requestPermission.permissionName] = requestPermission
    }

    fun setRequestResult(permission: String, grantResults: Int) {
        // Reset first so that a grant, or a denial with a rationale, reports no "don't ask again"
        // state.
        dontShowCheckPermission = ""

        if (permission == requestPermission.permissionName) {
            if (grantResults == PackageManager.PERMISSION_GRANTED) {
                requestPermission.setStatus(PermissionStatus.USER_ALLOWED)
            } else {
                requestPermission.setStatus(PermissionStatus.USER_DENIED)
                grantResult = PackageManager.PERMISSION_DENIED

                val isRationale = Joyple.AndroidPermission.ShouldShowRequestPermissionRationale(activity, permission)

                // The first denial without a rationale only records the flag and returns, leaving
                // dontShowCheckPermission empty. A later such denial finds the flag set and falls
                // through, so isDontShowPermission turns true only on that repeat. When a
                // rationale should be shown, neither branch runs.
                if (!PermissionUtils.isDontShowPermission(activity, permission) && !isRationale) {
                    // 권한 거부 + 해당권한에 대해 다시 묻기 체크하지 않음.
                    PermissionUtils.saveDontShowPermission(activity, permission)
                    return
                }

                if (!isRationale) {
                    // 권한 거부 + 해당권한에 대해 다시 묻지 않기 체크처리.
                    dontShowCheckPermission = permission
                }
            }
        }
    }

    fun getRequestPermissionWithStr(): String {
        return requestPermission.permissionName
    }

    fun getRequestCode(): Int {
        // Starts from the OTHERS code and takes the request code of the pending permission; with
        // nothing pending, the OTHERS code is returned.
        var requestCode = RuntimePermission.Permission.OTHERS.requestCode
        for (key in _needPermission.keys) {
            val temp = _needPermission[key] ?: return requestCode
            requestCode = temp.requestCode
        }

        if (_needPermission.size > 1) {
            return requestCode + (RuntimePermission.Permission.OTHERS.requestCode + 50)
        }

        return requestCode
    }

    fun isAllowed(): Boolean {
        // A pending permission means it is not granted yet, whatever _someAllowed holds.
        if (_needPermission.isNotEmpty()) {
            return false
        }
        return _someAllowed
    }

    fun isExist(): Boolean {
        // A pending permission passed the manifest check, so it counts as existing.
        if (_needPermission.isNotEmpty()) {
            return true
        }
        return _someExit
    }

    fun isDontShowPermission(): Boolean {
        return !TextUtils.isEmpty(dontShowCheckPermission)
    }

    override fun toString(): String {
        val builder = StringBuilder("( ")
        // Lists only pending permission names, giving "( X, )" for a pending "X" and "(  )" when
        // nothing is pending.
        for (key in _needPermission.keys) {
            builder.append(key).append(",")
        }
        return builder.append(" )").toString()
    }

    companion object {
        private val TAG = JoypleUtil.GetClassTagName(RequestPermission::class.java)
    }
}

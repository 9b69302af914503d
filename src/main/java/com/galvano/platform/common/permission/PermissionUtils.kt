/*
 * Keeps two kinds of per-permission flags in the common shared preferences and classifies
 * permissions for the guide popup. Guide-popup checks are one JSON array string under a single
 * key, each entry an object whose "permission_check" field holds a permission name. Save, remove
 * and lookup each parse that string and scan it from the end; save and remove write the whole
 * array back. "Don't ask again" flags are separate booleans keyed by the permission name itself.
 * Every method that takes a name ignores empty or null names, and JSON failures are only logged.
 */
package com.galvano.platform.common.permission

import android.content.Context
import android.text.TextUtils
import com.galvano.platform.common.core.JoypleSharedPreferenceManager
import com.galvano.platform.common.log.JoypleLogger
import com.galvano.platform.common.utils.JoypleUtil
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

class PermissionUtils {
    companion object {
        private val TAG = JoypleUtil.GetClassTagName(PermissionUtils::class.java)
        private const val LOCAL_SAVE_PERMISSION_CHECK_KEY = "local_save_permission_check"

        @JvmStatic
        fun existDescription(permission: RuntimePermission.Permission): Boolean {
            // True for the five storage permissions from isStoragePermission and for
            // READ_PHONE_STATE; RequestPermission uses this to set its existDesc flag.
            return isStoragePermission(permission) ||
                    permission == RuntimePermission.Permission.READ_PHONE_STATE
        }

        // 권한 안내 팝업 노출 체크 저장
        @JvmStatic
        fun saveLocalPermissionCheck(context: Context, permissionName: String?) {
            if (TextUtils.isEmpty(permissionName)) {
                return
            }

            val sharedPref = JoypleSharedPreferenceManager.getCommonPreferences(context)
            val savePermissionCheckInfos = sharedPref.getString(LOCAL_SAVE_PERMISSION_CHECK_KEY, "")

            try {
                // An absent key reads as "", which starts a fresh array instead of parsing.
                val jsonArray = if (TextUtils.isEmpty(savePermissionCheckInfos)) {
                    JSONArray()
                } else {
                    JSONArray(savePermissionCheckInfos!!)
                }

                // The scan keeps the array free of duplicates: saving name "A" twice leaves a
                // single "A" entry.
                var isExist = false

                for (i in jsonArray.length() - 1 downTo 0) {
                    val jsonObject = jsonArray.optJSONObject(i)
                    // An entry without "permission_check" makes getString throw JSONException,
                    // which ends the save in the catch block without writing anything.
                    if (jsonObject != null && jsonObject.getString("permission_check") == permissionName) {
                        isExist = true
                        break
                    }
                }

                if (!isExist) {
                    val newJsonObject = JSONObject()
                    newJsonObject.put("permission_check", permissionName)
                    jsonArray.put(newJsonObject)
                }

                // The array is written back even when the name was already present, so the stored
                // content is then unchanged.
                val editor = sharedPref.edit()
                editor.putString(LOCAL_SAVE_PERMISSION_CHECK_KEY, jsonArray.toString())
                editor.apply()
            } catch (e: JSONException) {
                JoypleLogger.d("$TAG exception: $e")
            }
        }

        // 권한 안내 팝업 노출 체크 삭제
        @JvmStatic
        fun removeLocalPermissionCheck(context: Context, permissionName: String?) {
            if (TextUtils.isEmpty(permissionName)) {
                return
            }

            val sharedPref = JoypleSharedPreferenceManager.getCommonPreferences(context)
            val savePermissionCheckInfos = sharedPref.getString(LOCAL_SAVE_PERMISSION_CHECK_KEY, "")

            // With nothing stored there is nothing to remove, so the preferences are left
            // untouched.
            if (TextUtils.isEmpty(savePermissionCheckInfos)) {
                return
            }

            try {
                val jsonArray = JSONArray(savePermissionCheckInfos!!)

                for (i in jsonArray.length() - 1 downTo 0) {
                    val jsonObject = jsonArray.optJSONObject(i)
                    if (jsonObject != null && jsonObject.getString("permission_check") == permissionName) {
                        // Only the last matching entry is removed; because saving adds no
                        // duplicates, there is at most one.
                        jsonArray.remove(i)
                        break
                    }
                }

                val editor = sharedPref.edit()
                editor.putString(LOCAL_SAVE_PERMISSION_CHECK_KEY, jsonArray.toString())
                // commit writes synchronously, unlike the apply used by the other writers, so the
                // removal is stored before this method returns.
                editor.commit()
            } catch (e: JSONException) {
                JoypleLogger.d("$TAG exception: $e")
            }
        }

        // 권한 안내 팝업 노출 체크 여부 체크
        @JvmStatic
        fun isPermissionCheck(context: Context, permissionName: String?): Boolean {
            if (TextUtils.isEmpty(permissionName)) {
                return false
            }

            val sharedPref = JoypleSharedPreferenceManager.getCommonPreferences(context)
            val savePermissionCheckInfos = sharedPref.getString(LOCAL_SAVE_PERMISSION_CHECK_KEY, "")

            if (TextUtils.isEmpty(savePermissionCheckInfos)) {
                return false
            }

            try {
                // A malformed stored string, or an entry missing the key, lands in the catch block
                // and the method returns false.
                val jsonArray = JSONArray(savePermissionCheckInfos!!)
                for (i in jsonArray.length() - 1 downTo 0) {
                    val jsonObject = jsonArray.optJSONObject(i)
                    if (jsonObject != null && jsonObject.getString("permission_check") == permissionName) {
                        return true
                    }
                }
            } catch (e: JSONException) {
                JoypleLogger.d("$TAG exception: $e")
            }

            return false
        }

        // 다시 묻지 않기 체크 시 저장
        @JvmStatic
        fun saveDontShowPermission(context: Context, permission: String?) {
            if (TextUtils.isEmpty(permission)) {
                return
            }

            val sharedPref = JoypleSharedPreferenceManager.getCommonPreferences(context)
            val editor = sharedPref.edit()
            // The permission name itself is the preference key, so these flags live in the same
            // common preferences as the JSON array key.
            editor.putBoolean(permission, true)
            editor.apply()
        }

        // 다시 묻지 않기 체크 여부 체크
        @JvmStatic
        fun isDontShowPermission(context: Context, permission: String?): Boolean {
            if (TextUtils.isEmpty(permission)) {
                return false
            }
            val sharedPref = JoypleSharedPreferenceManager.getCommonPreferences(context)
            // A missing flag reads as false, so a permission with no recorded denial counts as
            // still askable.
            return sharedPref.getBoolean(permission, false)
        }

        // 저장소 권한 체크
        @JvmStatic
        fun isStoragePermission(permission: RuntimePermission.Permission): Boolean {
            // Covers the two legacy external-storage permissions and the three media-read
            // permissions.
            return when (permission) {
                RuntimePermission.Permission.WRITE_EXTERNAL_STORAGE,
                RuntimePermission.Permission.READ_EXTERNAL_STORAGE,
                RuntimePermission.Permission.READ_MEDIA_IMAGES,
                RuntimePermission.Permission.READ_MEDIA_AUDIO,
                RuntimePermission.Permission.READ_MEDIA_VIDEO -> true
                else -> false
            }
        }
    }
}

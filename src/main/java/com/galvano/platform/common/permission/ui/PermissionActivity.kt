/*
 * Explains one runtime permission, named by a string extra in the launching intent, on a single
 * screen, and reports the user's choice back through setResult. onCreate checks the shared main
 * context, hides the soft keys and sets the main layout. init then binds views, reads the extras,
 * resolves a PermissionData for storage or phone-state permissions, fills the title and content,
 * and wires the listeners. init runs again on each delivered configuration change, so orientation
 * is read again and the matching image is picked. Back and next report DETALVIEW_RESULT_OK and the
 * top exit reports DETALVIEW_RESULT_CLOSED, each with the launching intent as data.
 */
package com.galvano.platform.common.permission.ui

import android.app.Activity
import android.content.Intent
import android.content.res.Configuration
import android.graphics.Color
import android.net.Uri
import android.os.Bundle
import android.provider.Settings
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import com.galvano.platform.common.JoypleGameInfoManager
import com.galvano.platform.common.core.JR
import com.galvano.platform.common.database.LanguageDataAdapter
import com.galvano.platform.common.log.JoypleLogger
import com.galvano.platform.common.permission.PermissionUtils
import com.galvano.platform.common.permission.RuntimePermission
import com.galvano.platform.common.utils.JoypleUtil

class PermissionActivity : Activity() {
    /**
     * Visibility flags read once in onCreate and passed, with the decor view, to hideSoftHomeKey.
     */
    private var _uiOption: Int = 0
    private lateinit var _decorView: View
    private lateinit var _content: RelativeLayout
    private lateinit var _btnTopExit: RelativeLayout
    private lateinit var _btnSetting: RelativeLayout
    private lateinit var _imgSetting: ImageView
    private lateinit var _txtSetting: TextView
    private lateinit var _btnNext: Button
    private lateinit var _txtTitle: TextView
    /**
     * The launching intent, read for extras and returned unchanged as the result data by every
     * exit path.
     */
    private var _intent: Intent? = null
    /**
     * Chooses which of the two Korean title and description prefixes is shown.
     */
    private var _enableChoice = false
    private var _isLandscape = false

    /**
     * Pairs the permission with the drawable id of its illustration, chosen for the current
     * orientation.
     */
    inner class PermissionData(val permission: RuntimePermission.Permission, val imgResId: Int)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        /**
         * Finishes before any layout is set, and without calling setResult.
         */
        if (JoypleGameInfoManager.GetInstance().mainContext == null) {
            JoypleLogger.d(TAG + " Galvano.getStaticContext() is null")
            finish()
            return
        }
        _decorView = window.decorView
        _uiOption = window.decorView.systemUiVisibility
        JoypleUtil.hideSoftHomeKey(_decorView, _uiOption)
        setContentView(JR.layout("joyple_permission_main"))
        init()
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        init()
    }

    override fun onBackPressed() {
        // Back is treated like the next button, not like the top exit.
        setResult(DETALVIEW_RESULT_OK, _intent)
        super.onBackPressed()
    }

    private fun init() {
        _intent = intent
        _txtTitle = findViewById(JR.id("txt_title_permission"))
        _content = findViewById(JR.id("rl_content_permission"))
        _btnSetting = findViewById(JR.id("btn_permission_setting"))
        _imgSetting = findViewById(JR.id("img_permission_setting"))
        _txtSetting = findViewById(JR.id("txt_permission_setting"))
        _txtSetting.text = LanguageDataAdapter.GetInstance().getLocalizeString("permission_setting")
        _btnTopExit = findViewById(JR.id("btn_permission_top_exit"))
        _btnNext = findViewById(JR.id("btn_permission_next"))
        // False when the extra is missing or the intent is null.
        _enableChoice = _intent?.getBooleanExtra(PERMISSION_ENABLE_CHOICE_KEY, false) ?: false
        // Reset before the orientation check, so a later re-init in portrait clears a landscape
        // flag left from an earlier pass.
        _isLandscape = false

        // Only changes the label. The next button still just finishes with DETALVIEW_RESULT_OK.
        if (_intent?.getBooleanExtra("is_dont_show_permission", false) == true) {
            _btnNext.text = LanguageDataAdapter.GetInstance().getLocalizeString("permission_setting")
        } else {
            _btnNext.text = LanguageDataAdapter.GetInstance().getLocalizeString("permission_confirm")
        }

        if (resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            _isLandscape = true
        }

        // Must run after _isLandscape is set, because the image id depends on it.
        val permissionData = getPermissionData()

        setTitle(permissionData)

        val inflater = layoutInflater
        setContents(inflater, permissionData)
        setListener()
    }

    private fun setTitle(permissionData: PermissionData?) {
        // With null permission data the title is only the Korean prefix, or empty for other
        // languages.
        var title = ""

        if (JoypleGameInfoManager.GetInstance().joypleLanguage == "ko") {
            title = if (_enableChoice) "[선택] " else "[필수] "
        }

        if (permissionData != null) {
            // Storage is checked before phone state. Any other permission adds no title text.
            if (PermissionUtils.isStoragePermission(permissionData.permission)) {
                title += LanguageDataAdapter.GetInstance().getLocalizeString("permission_writestore_title")
            } else if (permissionData.permission == RuntimePermission.Permission.READ_PHONE_STATE) {
                title += LanguageDataAdapter.GetInstance().getLocalizeString("permission_readphone_title")
            }
        }

        _txtTitle.text = title
    }

    private fun setContents(inflater: LayoutInflater, permissionData: PermissionData?) {
        // Inflated with a null parent, so the child layout's own root layout attributes are not
        // applied when it is added to _content.
        val layout = inflater.inflate(JR.layout("joyple_permission_childview"), null)
        val imgDetailPermission = layout.findViewById<ImageView>(JR.id("img_detail_permission"))
        val txtDescriptionPermission1 = layout.findViewById<TextView>(JR.id("txt_description_permission1"))
        val txtDescriptionPermission2 = layout.findViewById<TextView>(JR.id("txt_description_permission2"))
        val txtDescriptionDefault = layout.findViewById<TextView>(JR.id("txt_description_permission_default_desc"))

        var descriptions1 = ""
        var descriptions2 = ""

        // Only the first description line carries the prefix.
        if (JoypleGameInfoManager.GetInstance().joypleLanguage == "ko") {
            descriptions1 = if (_enableChoice) "[선택] " else "[필수] "
        }

        // When null, the child view is still added, keeping the texts and image defined in its
        // layout.
        if (permissionData != null) {
            if (PermissionUtils.isStoragePermission(permissionData.permission)) {
                descriptions1 += LanguageDataAdapter.GetInstance().getLocalizeString("permission_writestore_desc1")
                descriptions2 += LanguageDataAdapter.GetInstance().getLocalizeString("permission_writestore_desc2")
            } else if (permissionData.permission == RuntimePermission.Permission.READ_PHONE_STATE) {
                descriptions1 += LanguageDataAdapter.GetInstance().getLocalizeString("permission_readphone_desc1")
                descriptions2 += LanguageDataAdapter.GetInstance().getLocalizeString("permission_readphone_desc2")
            }

            txtDescriptionPermission1.text = descriptions1
            txtDescriptionPermission2.text = descriptions2
            txtDescriptionDefault.text = LanguageDataAdapter.GetInstance().getLocalizeString("permission_default_desc")
            imgDetailPermission.setBackgroundResource(permissionData.imgResId)
        }

        // Clearing first makes a repeated init replace the child view instead of stacking another
        // copy.
        _content.removeAllViews()
        _content.addView(layout)
    }

    private fun setListener() {
        // Pressed state highlights the button; releasing it opens the app's system settings page
        _btnSetting.setOnTouchListener { v, event ->
            if (event.action == MotionEvent.ACTION_DOWN) {
                _imgSetting.setBackgroundResource(JR.drawable("btn_galvano_permission_setting_press"))
                // An opaque orange while pressed, white again on release.
                _txtSetting.setTextColor(0xFFFF6D00.toInt())
            } else if (event.action == MotionEvent.ACTION_UP) {
                _imgSetting.setBackgroundResource(JR.drawable("btn_galvano_permission_setting"))
                _txtSetting.setTextColor(Color.WHITE)
                // Opens the system details page for this package, where the user can grant the
                // permission by hand. This activity stays open underneath.
                val intent = Intent()
                intent.action = Settings.ACTION_APPLICATION_DETAILS_SETTINGS
                val uri = Uri.fromParts("package", packageName, null)
                intent.data = uri
                startActivity(intent)
            }
            // Returning true consumes every touch event, so the button needs no click listener and
            // other actions change nothing.
            true
        }

        _btnTopExit.setOnClickListener {
            // The only path that reports CLOSED to the caller.
            setResult(DETALVIEW_RESULT_CLOSED, _intent)
            finish()
        }

        _btnNext.setOnClickListener {
            setResult(DETALVIEW_RESULT_OK, _intent)
            finish()
        }
    }

    /**
     * Returns null when there are no extras, no permission key, or the permission is neither
     * storage nor phone state. For example, a phone-state key in landscape gives the
     * readphone_land drawable, and in portrait the readphone drawable.
     */
    fun getPermissionData(): PermissionData? {
        val bundle = _intent?.extras ?: return null
        val permissionKey = bundle.getString(PERMISSIONS_NAME_KEY) ?: return null
        val permission = RuntimePermission.getRuntimePermissions(permissionKey).permission

        var permissionData: PermissionData? = null

        if (PermissionUtils.isStoragePermission(permission)) {
            val resId = if (_isLandscape) JR.drawable("img_galvano_permission_writestorage_land") else JR.drawable("img_galvano_permission_writestorage")
            permissionData = PermissionData(permission, resId)
        } else if (permission == RuntimePermission.Permission.READ_PHONE_STATE) {
            val resId = if (_isLandscape) JR.drawable("img_galvano_permission_readphone_land") else JR.drawable("img_galvano_permission_readphone")
            permissionData = PermissionData(permission, resId)
        }

        return permissionData
    }

    companion object {
        private val TAG = JoypleUtil.GetClassTagName(PermissionActivity::class.java)
        /**
         * Result codes seen by the caller: 0 when the user accepts (next or back), 1 when the user
         * closes with the top exit.
         */
        const val DETALVIEW_RESULT_OK = 0
        const val DETALVIEW_RESULT_CLOSED = 1
        /**
         * Extra keys the caller puts in the launching intent: the permission name string and the
         * boolean choice flag.
         */
        private const val PERMISSIONS_NAME_KEY = "permissions_name_key"
        private const val PERMISSION_ENABLE_CHOICE_KEY = "permission_enable_choice"
    }
}

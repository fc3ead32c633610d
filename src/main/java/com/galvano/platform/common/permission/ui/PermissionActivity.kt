/*
 * Shows a full-screen explanation for a single runtime permission and reports the user's choice
 * back to the caller as an activity result. onCreate checks for a game context, hides the soft
 * home key, sets the main layout and runs init. init is also rerun on every configuration change,
 * so views are rebound and the title and content are rebuilt for the current orientation. init
 * reads the intent extras, and the permissionData getter maps the permission name to a storage or
 * phone-state image that depends on orientation. The next button and the back key return
 * DETALVIEW_RESULT_OK, the top exit button returns DETALVIEW_RESULT_CLOSED, and the settings
 * button opens the system app details screen without finishing.
 */
package com.galvano.platform.common.permission.ui

import android.app.Activity
import android.content.Intent
import android.content.res.Configuration
import android.graphics.Color
import android.net.Uri
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.View.OnTouchListener
import android.widget.Button
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import com.galvano.platform.common.JoypleGameInfoManager
import com.galvano.platform.common.database.LanguageDataAdapter
import com.galvano.platform.common.permission.JoyplePermissionService
import com.galvano.platform.common.permission.PermissionUtils
import com.galvano.platform.common.permission.RuntimePermission
import com.galvano.platform.common.permission.RuntimePermission.Permission
import com.galvano.platform.common.utils.JoypleUtil
import com.minoza.nwebviewplugin.IngameWebViewActivity
import com.minoza.nwebviewplugin.JRI

class PermissionActivity : Activity() {
    private lateinit var mTxtTitle: TextView
    private lateinit var mContent: RelativeLayout

    private lateinit var mBtnSetting: RelativeLayout
    private lateinit var mImgSetting: ImageView
    private lateinit var mTxtSetting: TextView

    private lateinit var mBtnTopExit: RelativeLayout
    private lateinit var mBtnNext: Button


    /**
     * Set in init before permissionData is read, so the getter picks the landscape image variant
     * when the device is rotated.
     */
    private var mIsLandscape = false
    /**
     * Taken from PERMISSION_ENABLE_CHOICE_KEY and false when absent; it only selects which Korean
     * prefix the title and first description get.
     */
    private var mEnableChoiceStr = false

    /**
     * The launching intent, handed back unchanged as the result data for every outcome.
     */
    private var mIntent: Intent? = null

    private lateinit var mDecorView: View
    private var mUiOption = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Without a main context the activity finishes before any layout is set, and the early
        // return keeps init from touching views that do not exist.
        if(JoypleGameInfoManager.GetInstance().getMainContext() == null){
            Log.d(TAG, "Galvano.getStaticContext() is null")
            finish()
            return
        }

        mDecorView = window.decorView
        mUiOption = window.decorView.systemUiVisibility
        // mUiOption is captured from the decor view before setContentView and passed along with
        // it.
        IngameWebViewActivity.hideSoftHomeKey(mDecorView, mUiOption)

        setContentView(JRI.layout(this, "joyple_permission_main"))

        init()
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        // Rerunning init refreshes mIsLandscape and the orientation-specific image; setContents
        // clears mContent first, so the child views do not pile up.
        init()
    }

    override fun onBackPressed() {
        // Back is reported like the next button, as DETALVIEW_RESULT_OK, not as a close.
        setResult(DETALVIEW_RESULT_OK, mIntent)
        super.onBackPressed()
    }

    private fun init() {
        mIntent = intent
        mTxtTitle = findViewById<TextView>(JRI.id(this, "txt_title_permission"))
        mContent = findViewById<RelativeLayout>(JRI.id(this, "rl_content_permission"))

        mBtnSetting = findViewById<RelativeLayout>(JRI.id(this, "btn_permission_setting"))
        mImgSetting = findViewById<ImageView>(JRI.id(this, "img_permission_setting"))
        mTxtSetting = findViewById<TextView>(JRI.id(this, "txt_permission_setting"))
        mTxtSetting.text = LanguageDataAdapter.GetInstance().getLocalizeString("permission_setting")

        mBtnTopExit = findViewById<RelativeLayout>(JRI.id(this, "btn_permission_top_exit"))
        mBtnNext = findViewById<Button>(JRI.id(this, "btn_permission_next"))

        // The elvis operator covers a null intent, leaving the flag false.
        mEnableChoiceStr = mIntent?.getBooleanExtra(PERMISSION_ENABLE_CHOICE_KEY, false)?: false
        // 'Don't ask again' 상태이면 다음 버튼에 설정 문구 표시
        if(mIntent?.getBooleanExtra(JoyplePermissionService.PERMISSION_ENALBE_DONT_SHOW_PERMISSION, false) == true) {
            mBtnNext.text =  LanguageDataAdapter.GetInstance().getLocalizeString("permission_setting")
        } else {
            mBtnNext.text = LanguageDataAdapter.GetInstance().getLocalizeString("permission_confirm")
        }

        // Reset on every init so that rotating back to portrait clears the flag set by an earlier
        // landscape pass.
        mIsLandscape = false
        if (resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            mIsLandscape = true
        }

        // Must come after the orientation check, because the getter reads mIsLandscape to choose
        // the drawable.
        val permissionData = this.permissionData
        setTitle(permissionData)
        setContents(layoutInflater, permissionData)
        setListener()
    }

    private fun setTitle(permissionData: PermissionData?) {
        var title = ""
        // The prefix is added only when the language is "ko". In other languages the title is
        // empty when permissionData is null or the permission is neither storage nor
        // READ_PHONE_STATE.
        if ("ko" == JoypleGameInfoManager.GetInstance().getJoypleLanguage()) {
            title += if (mEnableChoiceStr) "[선택] " else "[필수] "
        }
        if (permissionData != null) {
            if (PermissionUtils.IsStoragePermission(permissionData.permission)) {
                title += LanguageDataAdapter.GetInstance().getLocalizeString("permission_writestore_title")
            } else if (permissionData.permission == Permission.READ_PHONE_STATE) {
                title += LanguageDataAdapter.GetInstance().getLocalizeString("permission_readphone_title")
            }
        }

        mTxtTitle.text = title
    }

    private fun setContents(inflater: LayoutInflater, permissionData: PermissionData?) {
        // Inflated with no parent and then attached to mContent below, replacing whatever an
        // earlier init added.
        val v = inflater.inflate(JRI.layout(this, "joyple_permission_childview"), null)
        val imgPermission = v.findViewById<ImageView>(JRI.id(this, "img_detail_permission"))
        val textPermission1 = v.findViewById<TextView>(JRI.id(this, "txt_description_permission1"))
        val textPermission2 = v.findViewById<TextView>(JRI.id(this, "txt_description_permission2"))
        val txtPermissionDefDesc = v.findViewById<TextView>(JRI.id(this, "txt_description_permission_default_desc"))

        var txtDesc1 = ""
        var txtDesc2 = ""

        if ("ko" == JoypleGameInfoManager.GetInstance().getJoypleLanguage()) {
            txtDesc1 += if (mEnableChoiceStr) "[선택] " else "[필수] "
        }
        // When permissionData is null, the texts and image keep their layout defaults. The built
        // Korean prefix is never applied, but the child view still replaces the old content.
        if (permissionData != null) {
            if (PermissionUtils.IsStoragePermission(permissionData.permission)) {
                txtDesc1 += LanguageDataAdapter.GetInstance().getLocalizeString("permission_writestore_desc1")
                txtDesc2 += LanguageDataAdapter.GetInstance().getLocalizeString("permission_writestore_desc2")
            } else if (permissionData.permission == Permission.READ_PHONE_STATE) {
                txtDesc1 += LanguageDataAdapter.GetInstance().getLocalizeString("permission_readphone_desc1")
                txtDesc2 += LanguageDataAdapter.GetInstance().getLocalizeString("permission_readphone_desc2")
            }

            textPermission1.text = txtDesc1
            textPermission2.text = txtDesc2
            txtPermissionDefDesc.text = LanguageDataAdapter.GetInstance().getLocalizeString("permission_default_desc")
            imgPermission.setBackgroundResource(permissionData.imgResId)
        }

        mContent.removeAllViews()
        mContent.addView(v)
    }

    private fun setListener() {
        // A touch listener rather than a click listener: ACTION_DOWN shows the pressed drawable
        // and colour, and ACTION_UP restores them and launches settings. Returning true consumes
        // the whole gesture.
        mBtnSetting.setOnTouchListener(OnTouchListener { v, event ->
            if (event.action == MotionEvent.ACTION_DOWN) {
                mImgSetting
                        .setBackgroundResource(JRI.drawable(this, "btn_galvano_permission_setting_press"))
                mTxtSetting.setTextColor(-0x9300)
            } else if (event.action == MotionEvent.ACTION_UP) {
                mImgSetting
                        .setBackgroundResource(JRI.drawable(this, "btn_galvano_permission_setting"))
                mTxtSetting.setTextColor(Color.WHITE)

                val intent = Intent()
                // The package URI built from this app's packageName makes the system show this
                // app's own details page. The activity is not finished, so the user comes back to
                // it.
                intent.action = "android.settings.APPLICATION_DETAILS_SETTINGS"
                intent.data = Uri.fromParts("package", packageName, null)
                startActivity(intent)
            }
            return@OnTouchListener true
        })

        mBtnTopExit.setOnClickListener {
            // Closing from the top button is the only path that returns DETALVIEW_RESULT_CLOSED.
            setResult(DETALVIEW_RESULT_CLOSED,mIntent)
            finish()
        }


        mBtnNext.setOnClickListener {
            setResult(DETALVIEW_RESULT_OK,mIntent)
            finish()
        }
    }

    /**
     * Recomputed from the intent on every access, so its result follows the current mIsLandscape
     * value.
     */
    val permissionData: PermissionData?
        get() {
            var permissionData: PermissionData? = null
            val bundle = mIntent?.extras
            // If the extras or the PERMISSIONS_NAME_KEY string are missing, the getter returns
            // null, and the title and content show no permission text.
            val permissionsName = bundle?.getString(PERMISSIONS_NAME_KEY)?: return null

            val permission = RuntimePermission.getRuntimePermissions(permissionsName).permission

            // Storage is checked first. Any permission other than storage or READ_PHONE_STATE
            // leaves permissionData null.
            if (PermissionUtils.IsStoragePermission(permission)) {
                val imgResId = if (mIsLandscape) JRI
                        .drawable(this, "img_galvano_permission_writestorage_land") else JRI
                        .drawable(this, "img_galvano_permission_writestorage")
                permissionData = PermissionData(permission, imgResId)
            } else if (permission == Permission.READ_PHONE_STATE) {
                val imgResId = if (mIsLandscape) JRI
                        .drawable(this, "img_galvano_permission_readphone_land") else JRI
                        .drawable(this, "img_galvano_permission_readphone")
                permissionData = PermissionData(permission, imgResId)
            }

            return permissionData
        }

    /**
     * Pairs the resolved permission with the drawable id that setContents sets as the image
     * background.
     */
    inner class PermissionData(val permission: Permission, val imgResId: Int)

    companion object {
        private val TAG = JoypleUtil.GetClassTagName(PermissionActivity::class.java)
        /**
         * The caller must put the permission name under this key for the screen to show any
         * permission-specific content.
         */
        private val PERMISSIONS_NAME_KEY = "permissions_name_key"
        private val PERMISSION_ENABLE_CHOICE_KEY = "permission_enable_choice"

        // intent return value
        const val DETALVIEW_RESULT_OK = 0
        // 닫기 버튼 클릭시
        const val DETALVIEW_RESULT_CLOSED = 1
    }
}

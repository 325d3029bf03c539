/*
 * Lets the user edit one profile field (nickname, gender, city or contact) on a single screen,
 * with the layout chosen by the integer "type" extra and prefilled from a serialized
 * UserInfoResult passed as "data". The companion start() builds that intent and launches the
 * screen for a result with REQUEST_CODE. onCreate sets the layout, then initData configures and
 * prefills the views and initListener wires the clicks and registers with EventBus. On confirm,
 * the value is put into a result intent and sent through ApiModel.modifyUserInfo(nickname, gender,
 * location, contact). Success shows the server's message and finishes; failure shows the error and
 * leaves the screen open.
 */
package com.fenrivio.zhefan.me.activity

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.InputType
import android.text.TextUtils
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView

import androidx.appcompat.widget.AppCompatEditText
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.ContextCompat

import com.fenrivio.zhefan.Finish401Event
import com.fenrivio.zhefan.R
import com.fenrivio.zhefan.ZheFanApplication
import com.fenrivio.zhefan.api.ApiModel
import com.fenrivio.zhefan.api.result.UserInfoResult
import com.fenrivio.zhefan.base.BaseActivity

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

import qiu.niorgai.StatusBarCompat

/**
 * 修改个人信息
 */
class ModifyPhoneActivity : BaseActivity() {
    /**
     * The default 1 equals NAME, and initData overwrites it from the extra using the same default.
     */
    private var type = 1
    /**
     * Null when the screen is launched without "data"; then no field is prefilled and gender keeps
     * its initial 0.
     */
    private var userInfoResult: UserInfoResult? = null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        //改变状态栏的颜色
        StatusBarCompat.setStatusBarColor(this, ContextCompat.getColor(this, R.color.picture_color_black))
        // Must run before initData and initListener, since both look up views from this layout.
        setContentView(R.layout.activity_modify_phone)
        initData()
        initListener()
    }

    /**
     * 数据初始化
     */
    private fun initData() {
        // A value outside 1..4 matches no branch here or in the confirm handler, so the layout
        // keeps its XML defaults and the OK button does nothing.
        type = intent.getIntExtra("type", 1)
        // The nullable cast yields null when the "data" extra is absent.
        userInfoResult = intent.getSerializableExtra("data") as UserInfoResult?
        when (type) {
            // NAME, CITY and PHONE share the single edit text edt_modify_phone_phone and change
            // only its title, label and hint; SEX hides it and shows the three-option gender row
            // instead.
            NAME -> {
                findViewById<TextView>(R.id.tv_modify_way_tip).visibility = View.GONE
                findViewById<LinearLayout>(R.id.ll_modify_phone_edt).visibility = View.VISIBLE
                findViewById<LinearLayout>(R.id.ll_modify_phone_sex).visibility = View.GONE
                findViewById<AppCompatTextView>(R.id.tv_modify_phone_top_title).text = "更改昵称"
                findViewById<TextView>(R.id.tv_modify_phone_tips).text = "昵称"
                findViewById<TextView>(R.id.tv_modify_phone_tips).visibility = View.VISIBLE
                findViewById<AppCompatEditText>(R.id.edt_modify_phone_phone).visibility = View.VISIBLE
                findViewById<AppCompatEditText>(R.id.edt_modify_phone_phone).hint = "请输入昵称"
                findViewById<AppCompatEditText>(R.id.edt_modify_phone_phone).inputType = InputType.TYPE_CLASS_TEXT
                if (userInfoResult != null) {
                    if (!TextUtils.isEmpty(userInfoResult?.nickname)) {
                        findViewById<AppCompatEditText>(R.id.edt_modify_phone_phone).setText(userInfoResult?.nickname)
                    }
                }
            }
            SEX -> {
                findViewById<TextView>(R.id.tv_modify_way_tip).visibility = View.GONE
                findViewById<LinearLayout>(R.id.ll_modify_phone_edt).visibility = View.GONE
                findViewById<LinearLayout>(R.id.ll_modify_phone_sex).visibility = View.VISIBLE
                findViewById<AppCompatTextView>(R.id.tv_modify_phone_top_title).text = "更改性别"
                findViewById<TextView>(R.id.tv_modify_phone_tips).visibility = View.GONE
                findViewById<AppCompatEditText>(R.id.edt_modify_phone_phone).visibility = View.GONE
                findViewById<AppCompatEditText>(R.id.edt_modify_phone_phone).inputType = InputType.TYPE_CLASS_TEXT
                if (userInfoResult != null) {
                    // The stored gender selects the highlighted icon; a value outside 0..2 leaves
                    // all three icons at their layout defaults.
                    gender = userInfoResult!!.gender
                    genderType(gender)
                }
            }
            CITY -> {
                findViewById<TextView>(R.id.tv_modify_way_tip).visibility = View.GONE
                findViewById<LinearLayout>(R.id.ll_modify_phone_edt).visibility = View.VISIBLE
                findViewById<LinearLayout>(R.id.ll_modify_phone_sex).visibility = View.GONE
                findViewById<AppCompatTextView>(R.id.tv_modify_phone_top_title).text = "更改城市"
                findViewById<TextView>(R.id.tv_modify_phone_tips).text = "城市"
                findViewById<TextView>(R.id.tv_modify_phone_tips).visibility = View.VISIBLE
                findViewById<AppCompatEditText>(R.id.edt_modify_phone_phone).visibility = View.VISIBLE
                findViewById<AppCompatEditText>(R.id.edt_modify_phone_phone).hint = "请输入城市"
                findViewById<AppCompatEditText>(R.id.edt_modify_phone_phone).inputType = InputType.TYPE_CLASS_TEXT
                if (userInfoResult != null) {
                    if (!TextUtils.isEmpty(userInfoResult?.location)) {
                        findViewById<AppCompatEditText>(R.id.edt_modify_phone_phone).setText(userInfoResult?.location)
                    }
                }
            }
            PHONE -> {
                findViewById<TextView>(R.id.tv_modify_way_tip).visibility = View.GONE
                findViewById<LinearLayout>(R.id.ll_modify_phone_edt).visibility = View.VISIBLE
                findViewById<LinearLayout>(R.id.ll_modify_phone_sex).visibility = View.GONE
                findViewById<AppCompatTextView>(R.id.tv_modify_phone_top_title).text = "编辑联系方式"
                findViewById<TextView>(R.id.tv_modify_phone_tips).text = "联系方式"
                findViewById<TextView>(R.id.tv_modify_phone_tips).visibility = View.VISIBLE
                findViewById<AppCompatEditText>(R.id.edt_modify_phone_phone).visibility = View.VISIBLE
                findViewById<AppCompatEditText>(R.id.edt_modify_phone_phone).hint = "请输入联系方式"
                findViewById<AppCompatEditText>(R.id.edt_modify_phone_phone).inputType = InputType.TYPE_CLASS_TEXT
                if (userInfoResult != null) {
                    if (!TextUtils.isEmpty(userInfoResult?.contact_information)) {
                        findViewById<AppCompatEditText>(R.id.edt_modify_phone_phone).setText(userInfoResult?.contact_information)
                    }else if(userInfoResult != null){
                        findViewById<AppCompatEditText>(R.id.edt_modify_phone_phone).setText(userInfoResult?.mobile.toString())
                    }
                }
            }
        }
    }

    /**
     * 监听初始化
     */
    private fun initListener() {
        //回退
        findViewById<AppCompatImageView>(R.id.iv_modify_phone_top_go_back).setOnClickListener {
            // Finishing without setResult gives the caller Android's default RESULT_CANCELED.
            finish()
        }
        //确定
        findViewById<AppCompatTextView>(R.id.tv_modify_phone_ok).setOnClickListener {
            // The confirm button acts on the type read in initData.
            when (type) {
                NAME -> {
                    val nameText = findViewById<AppCompatEditText>(R.id.edt_modify_phone_phone).text
                    if (TextUtils.isEmpty(nameText)) {
                        toast("请输入昵称")
                        // An empty nickname shows a toast and returns before any result is set or
                        // request made.
                        return@setOnClickListener
                    } else {
                        val intent = Intent()
                        // nameText is an Editable, so it is stored as a CharSequence extra.
                        intent.putExtra("name", nameText)
                        // The result is recorded before the request. It stays set whether or not
                        // the request succeeds, and it is delivered whenever the activity
                        // finishes.
                        setResult(RESULT_OK, intent)
                    }
                    modifyUserInfo(nameText.toString())
                }
                SEX -> {
                    val intent = Intent()
                    intent.putExtra("gender", gender)
                    setResult(RESULT_OK, intent)
                    // Gender takes its own request path, because modifyUserInfo returns at once
                    // for SEX.
                    modifyUserInfoGender(gender)
                }
                CITY -> {
                    val cityText = findViewById<AppCompatEditText>(R.id.edt_modify_phone_phone).text
                    if (TextUtils.isEmpty(cityText)) {
                        toast("请输入城市名")
                        return@setOnClickListener
                    } else {
                        val intent = Intent()
                        intent.putExtra("city", cityText)
                        setResult(RESULT_OK, intent)
                    }
                    modifyUserInfo(cityText.toString())
                }
                PHONE -> {
                    // Unlike NAME and CITY, there is no empty check, so blank text is stored and
                    // sent as is.
                    val phoneText = findViewById<AppCompatEditText>(R.id.edt_modify_phone_phone).text.toString()
                    val intent = Intent()
                    intent.putExtra("phone", phoneText)
                    setResult(RESULT_OK, intent)
                    modifyUserInfo(phoneText.toString())
                }
            }
        }

        //选择性别
        findViewById<LinearLayout>(R.id.ll_modify_phone_sex_0).setOnClickListener {
            // Tapping an option only updates the field and the icons; nothing is sent until
            // confirm.
            gender = 0
            genderType(gender)
        }

        //选择性别
        findViewById<LinearLayout>(R.id.ll_modify_phone_sex_1).setOnClickListener {
            gender = 1
            genderType(gender)
        }

        //选择性别
        findViewById<LinearLayout>(R.id.ll_modify_phone_sex_2).setOnClickListener {
            gender = 2
            genderType(gender)
        }
        // The guard avoids a second registration, which EventBus rejects with an exception.
        if (!EventBus.getDefault().isRegistered(this)) EventBus.getDefault().register(this)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Unregistering keeps the default EventBus from holding a reference to the destroyed
        // activity.
        if (EventBus.getDefault().isRegistered(this)) EventBus.getDefault().unregister(this)
    }

    /**
     * MAIN delivery runs finish() on the UI thread whichever thread posted the Finish401Event.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun finish401Event(finishEvent: Finish401Event) {
        finish()
    }

    /**
     * 性别
     */
    private var gender = 0

    /**
     * 选择性别反馈
     */
    private fun genderType(gender: Int) {
        // Marks the chosen option with icon_choose and resets the other two to icon_normal, so
        // exactly one appears selected for 0, 1 or 2.
        when (gender) {
            0 -> {
                findViewById<AppCompatImageView>(R.id.iv_modify_phone_sex_0).setBackgroundResource(R.mipmap.icon_choose)
                findViewById<AppCompatImageView>(R.id.iv_modify_phone_sex_1).setBackgroundResource(R.mipmap.icon_normal)
                findViewById<AppCompatImageView>(R.id.iv_modify_phone_sex_2).setBackgroundResource(R.mipmap.icon_normal)
            }
            1 -> {
                findViewById<AppCompatImageView>(R.id.iv_modify_phone_sex_1).setBackgroundResource(R.mipmap.icon_choose)
                findViewById<AppCompatImageView>(R.id.iv_modify_phone_sex_0).setBackgroundResource(R.mipmap.icon_normal)
                findViewById<AppCompatImageView>(R.id.iv_modify_phone_sex_2).setBackgroundResource(R.mipmap.icon_normal)
            }
            2 -> {
                findViewById<AppCompatImageView>(R.id.iv_modify_phone_sex_2).setBackgroundResource(R.mipmap.icon_choose)
                findViewById<AppCompatImageView>(R.id.iv_modify_phone_sex_1).setBackgroundResource(R.mipmap.icon_normal)
                findViewById<AppCompatImageView>(R.id.iv_modify_phone_sex_0).setBackgroundResource(R.mipmap.icon_normal)
            }
        }
    }

    /**
     * 修改个人性别
     */
    private fun modifyUserInfoGender(gender:Int) {
        // The loading dialog is dismissed in both the success and error callbacks.
        showLoadingDialog()
        // The application's cached nickname, location and contact are sent along with the new
        // gender, so those fields keep their current values; if userInfo is null, all three go as
        // null.
        ApiModel.getInstance().modifyUserInfo(ZheFanApplication.getInstance().userInfo?.nickname,gender,ZheFanApplication.getInstance().userInfo?.location,ZheFanApplication.getInstance().userInfo?.contact_information)
            .compose(bindToLifecycle<String>())
            .subscribe({
                toast(it)
                dismissLoadingDialog()
                // Finishing here delivers the RESULT_OK intent set in the click handler.
                finish()
            }, {
                toast(it.message)
                dismissLoadingDialog()
            })
    }
    /**
     * 修改个人信息
     */
    @SuppressLint("CheckResult")
    private fun modifyUserInfo(content: String) {
        // Only nickName is assigned, and only for NAME; location and contact_information stay
        // null.
        var nickName: String? = null
        val location: String? = null
        val contact_information: String? = null
        when (type) {
            NAME -> {
                nickName = content
            }
        }
        // SEX never reaches a request here; its update goes through modifyUserInfoGender.
        if (type == SEX) {
            return
        } else if (type == NAME) {
            showLoadingDialog()
            // Sends the new nickname with gender -1 and null location and contact.
            ApiModel.getInstance().modifyUserInfo(nickName,-1, location, contact_information)
                .compose(bindToLifecycle<String>())
                .subscribe({
                    toast(it)
                    dismissLoadingDialog()
                    finish()
                }, {
                    toast(it.message)
                    dismissLoadingDialog()
                })
        } else if (type == CITY) {
            showLoadingDialog()
            // For CITY with content "Beijing", this sends (cached nickname, -1, "Beijing", cached
            // contact), so only the location differs from the cached profile.
            ApiModel.getInstance().modifyUserInfo(ZheFanApplication.getInstance().userInfo?.nickname,-1,content, ZheFanApplication.getInstance().userInfo?.contact_information)
                .compose(bindToLifecycle<String>())
                .subscribe({
                    toast(it)
                    dismissLoadingDialog()
                    finish()
                }, {
                    toast(it.message)
                    dismissLoadingDialog()
                })
        } else if (type == PHONE) {
            showLoadingDialog()
            // For PHONE, only the contact argument is replaced; nickname and location come from
            // the cached userInfo and gender is -1.
            ApiModel.getInstance().modifyUserInfo(ZheFanApplication.getInstance().userInfo?.nickname,-1,ZheFanApplication.getInstance().userInfo?.location,content)
                .compose(bindToLifecycle<String>())
                .subscribe({
                    toast(it)
                    dismissLoadingDialog()
                    finish()
                }, {
                    toast(it.message)
                    dismissLoadingDialog()
                })
        }
    }

    companion object {
        /**
         * These values are what callers pass as "type" to start(), and they select the branches in
         * initData and the confirm handler.
         */
        const val NAME = 1//昵称
        const val SEX = 2//性别
        const val CITY = 3//城市
        const val PHONE = 4//联系方式
        /**
         * The caller's onActivityResult receives this code along with the "name", "gender", "city"
         * or "phone" extra.
         */
        const val REQUEST_CODE = 1001//请求码
        /**
         * 跳转页面
         */
        fun start(context: Activity, type: Int, userInfoResult: UserInfoResult?) {
            // Takes an Activity rather than any Context because startActivityForResult is needed
            // to get the edited value back.
            val intent = Intent(context, ModifyPhoneActivity::class.java)
            intent.putExtra("type", type)
            // "data" is omitted when null, which leads initData to skip prefilling.
            if (userInfoResult != null)
                intent.putExtra("data", userInfoResult)
            context.startActivityForResult(intent, REQUEST_CODE)
        }
    }
}

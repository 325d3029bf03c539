/*
 * Runs a two-step real-name verification screen: step one collects name, ID number, bank card and
 * phone, and step two uploads both sides of the ID card and submits everything. The current step
 * is read from which of auth_second_1 or auth_second_2 is selected, and initFirst and initSecond
 * switch the panels and the button state. Both photo pickers share request code 188, so
 * isSelectPeople, set just before a picker opens, decides which side the result and the uploaded
 * uuid belong to. Submission goes through readName, and either of two EventBus events closes the
 * screen.
 */
package com.fenrivio.zhefan.me.activity

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.text.SpannableString
import android.text.Spanned
import android.text.TextUtils
import android.text.method.LinkMovementMethod
import android.text.style.ForegroundColorSpan
import android.view.View

import androidx.core.content.ContextCompat

import com.bumptech.glide.Glide
import com.luck.picture.lib.PictureSelector
import com.luck.picture.lib.config.PictureConfig
import com.luck.picture.lib.config.PictureMimeType
import com.luck.picture.lib.entity.LocalMedia
import com.luck.picture.lib.style.PictureParameterStyle
import com.fenrivio.zhefan.Finish401Event
import com.fenrivio.zhefan.FinishRealName
import com.fenrivio.zhefan.R
import com.fenrivio.zhefan.WebViewActivity
import com.fenrivio.zhefan.api.ApiModel
import com.fenrivio.zhefan.api.ServiceResultNoData
import com.fenrivio.zhefan.base.BaseActivity
import com.fenrivio.zhefan.utils.GlideEngine
import com.fenrivio.zhefan.utils.OriginalDrawStatusClickSpan

import java.io.File

import kotlinx.android.synthetic.main.activity_auth.*

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

import qiu.niorgai.StatusBarCompat

class AuthActivity : BaseActivity() {
    /**
     * Local path of the picked portrait-side image, set in onActivityResult.
     */
    private var peopleStr: String? = null
    private var countryStr: String? = null
    /**
     * Values returned by the upload API for each side; they stay null until an upload succeeds,
     * and both must be non-empty before step two can submit.
     */
    private var peopleUuid: String? = null
    private var countryUuid: String? = null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_auth)
        StatusBarCompat.setStatusBarColor(
            this,
            ContextCompat.getColor(this, R.color.picture_color_black)
        )
        val text = "我已知悉并同意《信息授权协议》"
        val proSS = SpannableString(text)
        // The prefix has 7 characters and the bracketed title has 8, so index is 7 and end is 15,
        // which colours and links the whole title, brackets included.
        val index = text.lastIndexOf("《信息授权协议》")
        val end = index + "《信息授权协议》".length
        proSS.setSpan(ForegroundColorSpan(Color.parseColor("#398BDC")), index, end, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
        proSS.setSpan(object : OriginalDrawStatusClickSpan() {
            override fun onClick(widget: View) {
                WebViewActivity.start(
                    this@AuthActivity, "信息授权协议",
                    "https://agreement.example/common/information-authorization-and-fee-payment-service-agreement.html"
                )
            }
        }, index, end, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
        auth_tv_pro.text = proSS
        // Without LinkMovementMethod the click span never receives taps.
        auth_tv_pro.setMovementMethod(LinkMovementMethod())
        initListener()
        // Listeners are attached first, then the screen starts on step one.
        initFirst()
    }

    /**
     * Step-one state: the back button is hidden and disabled, and the button stays enabled because
     * validation runs on click.
     */
    private fun initFirst() {
        auth_second_1.isSelected = true
        auth_second_2.isSelected = false
        auth_three_title.text = "请填写您的实名信息"
        auth_ll_first.visibility = View.VISIBLE
        auth_ll_second.visibility = View.GONE
        auth_back.isEnabled = false
        auth_back.visibility = View.GONE
        auth_ok.text = "下一步"
        auth_ok!!.isEnabled = true
    }

    private fun initSecond() {
        auth_second_1.isSelected = false
        auth_second_2.isSelected = true
        auth_three_title.text = "请拍摄并上传您的身份证"
        auth_ll_first.visibility = View.GONE
        auth_ll_second.visibility = View.VISIBLE
        auth_back.isEnabled = true
        auth_back.visibility = View.VISIBLE
        auth_ok.text = "提交"
        // Enabled only when both uploads have succeeded; if only the portrait side is done, the
        // button stays disabled.
        auth_ok!!.isEnabled = !(peopleUuid.isNullOrEmpty() || countryUuid.isNullOrEmpty())
    }

    /**
     * Shared by both pickers, since their results arrive on the same request code; upDateImage
     * reads it again when the upload response arrives.
     */
    private var isSelectPeople: Boolean = true

    private fun initListener() {
        auth_go_back.setOnClickListener { finish() }
        auth_ok.setOnClickListener {
            // A selected auth_second_1 means step one is showing; fields are checked in order, and
            // the first empty one shows a toast and stops the click.
            if (auth_second_1.isSelected) {
                val nameStr = auth_edit_name.text
                val cardStr = auth_edit_num.text
                val bankNumStr = auth_edit_card.text
                val phoneNumStr = auth_edit_phone.text
                if (nameStr.isNullOrEmpty()) {
                    toast("请输入真实姓名")
                    return@setOnClickListener
                }
                if (cardStr.isNullOrEmpty()) {
                    toast("请输入身份证号")
                    return@setOnClickListener
                }
                if (bankNumStr.isNullOrEmpty()) {
                    toast("请输入银行卡号")
                    return@setOnClickListener
                }
                if (phoneNumStr.isNullOrEmpty()) {
                    toast("请输入手机号")
                    return@setOnClickListener
                }
                initSecond()
            } else {
                // On step two, clickOk checks the step-one fields again, so jumping ahead through
                // auth_second_i2 cannot skip them.
                clickOk()
            }
        }
        auth_back.setOnClickListener { initFirst() }
        auth_second_i1.setOnClickListener { initFirst() }
        auth_second_i2.setOnClickListener { initSecond() }
        auth_iv_second_first.setOnClickListener { upDataPeople() }
        auth_iv_second_second.setOnClickListener { upDataCountry() }
        // Toggles the agreement checkbox state that clickOk reads before submitting.
        auth_ll_five.setOnClickListener { auth_select_selector.isSelected = !auth_select_selector.isSelected }
        // The guard keeps a second call from registering twice; onDestroy unregisters.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this)
        }
    }

    /**
     * Emblem-side picker: one image from the gallery or camera, no compression, no GIF, no
     * preview; the result returns to onActivityResult as 188.
     */
    private fun upDataCountry() {
        isSelectPeople = false
        PictureSelector.create(this)
            .openGallery(PictureMimeType.ofImage())
            .setPictureStyle(pictureParameterStyle())
            .loadImageEngine(GlideEngine.createGlideEngine())
            .isOriginalImageControl(false)
            .isPreviewImage(false)
            .selectionMode(PictureConfig.SINGLE)
            .isCamera(true)
            .isCompress(false)
            .isGif(false)
            .forResult(188)
    }

    /**
     * Same picker set-up as the emblem side, but marks the result as the portrait side.
     */
    private fun upDataPeople() {
        isSelectPeople = true
        PictureSelector.create(this)
            .openGallery(PictureMimeType.ofImage())
            .setPictureStyle(pictureParameterStyle())
            .loadImageEngine(GlideEngine.createGlideEngine())
            .isOriginalImageControl(false)
            .isPreviewImage(false)
            .selectionMode(PictureConfig.SINGLE)
            .isCamera(true)
            .isCompress(false)
            .isGif(false)
            .forResult(188)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only a successful result for request 188 with data is handled; cancelled or other
        // results are ignored.
        if (resultCode == RESULT_OK && requestCode == 188 && data != null) {
            val selectList: List<LocalMedia>? = data.let { PictureSelector.obtainMultipleResult(it) }
            if (!selectList.isNullOrEmpty()) {
                // The compressed path is preferred when present, otherwise the real path is used.
                val stringPath = if (TextUtils.isEmpty(selectList[0].compressPath)) {
                    selectList[0].realPath
                } else {
                    selectList[0].compressPath
                }
                if (!stringPath.isNullOrEmpty()) {
                    val stringFile = File(stringPath)
                    // The path is stored and uploaded only if the file exists, so a stale path
                    // leaves the previous state untouched.
                    if (stringFile.exists()) {
                        if (isSelectPeople) {
                            peopleStr = stringPath
                        } else {
                            countryStr = stringPath
                        }
                        upDateImage(stringFile)
                    }
                }
            }
        }
    }

    private fun upDateImage(stringFile: File) {
        showLoadingDialog()
        // upload type: 5 for the portrait side, 6 for the emblem side
        val type = if (isSelectPeople) 5 else 6
        // The upload runs under bindToLifecycle, and retry(3) resubscribes up to three more times
        // on error before the error callback runs.
        ApiModel.getInstance().upDataImage(type, "jpg", null, stringFile)
            .compose(bindToLifecycle<String>())
            .retry(3)
            .subscribe({ obj: String ->
                dismissLoadingDialog()
                // On success, the returned value is stored for the side being handled and the
                // local file is shown in that side's image view.
                if (isSelectPeople) {
                    peopleUuid = obj
                    Glide.with(this@AuthActivity).load(stringFile).into(auth_iv_second_first!!)
                } else {
                    countryUuid = obj
                    Glide.with(this@AuthActivity).load(stringFile).into(auth_iv_second_second!!)
                }
                // The button is recomputed only while step two is showing, because step one keeps
                // it enabled.
                if (auth_second_2.isSelected) {
                    auth_ok!!.isEnabled = !(peopleUuid.isNullOrEmpty() || countryUuid.isNullOrEmpty())
                }
            }) { throwable: Throwable? ->
                dismissLoadingDialog()
                // On failure the uuid keeps its previous value and only the error message is
                // shown.
                toast(throwable?.message)
            }
    }

    /**
     * Builds the title bar, status bar and text colours shared by both pickers.
     */
    private fun pictureParameterStyle(): PictureParameterStyle {
        val pictureParameterStyle = PictureParameterStyle()
        pictureParameterStyle.isChangeStatusBarFontColor = false
        pictureParameterStyle.pictureTitleBarBackgroundColor =
            ContextCompat.getColor(this, R.color.bar_color)
        pictureParameterStyle.pictureTitleTextColor =
            ContextCompat.getColor(this, R.color.c_000000)
        pictureParameterStyle.pictureLeftBackIcon = R.mipmap.icon_go_back
        pictureParameterStyle.pictureRightSelectedTextColor =
            ContextCompat.getColor(this, R.color.c_000000)
        pictureParameterStyle.pictureRightDefaultTextColor =
            ContextCompat.getColor(this, R.color.c_000000)
        pictureParameterStyle.pictureCheckedStyle = R.drawable.picture_checkbox_selector_style
        pictureParameterStyle.pictureCompleteTextColor =
            ContextCompat.getColor(this, R.color.c_000000)
        pictureParameterStyle.pictureStatusBarColor =
            ContextCompat.getColor(this, R.color.bar_color)
        pictureParameterStyle.pictureUnCompleteTextColor =
            ContextCompat.getColor(this, R.color.c_666666)
        return pictureParameterStyle
    }

    /**
     * Checks run in a fixed order: the four text fields, the portrait uuid, the emblem uuid, then
     * the agreement checkbox; the first failure shows a toast and returns without a request.
     */
    private fun clickOk() {
        val nameStr = auth_edit_name.text
        val cardStr = auth_edit_num.text
        val bankNumStr = auth_edit_card.text
        val phoneNumStr = auth_edit_phone.text
        if (nameStr.isNullOrEmpty()) {
            toast("请输入真实姓名")
            return
        }
        if (cardStr.isNullOrEmpty()) {
            toast("请输入身份证号")
            return
        }
        if (bankNumStr.isNullOrEmpty()) {
            toast("请输入银行卡号")
            return
        }
        if (phoneNumStr.isNullOrEmpty()) {
            toast("请输入手机号")
            return
        }
        if (peopleUuid.isNullOrEmpty()) {
            toast("请先上传人像页")
            return
        }
        if (countryUuid.isNullOrEmpty()) {
            toast("请先上传国徽页")
            return
        }
        if (!auth_select_selector.isSelected) {
            toast("请先查看和同意信息授权协议")
            return
        }
        showLoadingDialog()
        // Sends the field texts as strings with both upload uuids; the response body is not read,
        // and success only opens AuthSuccessDialog.
        ApiModel.getInstance().readName(
            nameStr.toString(), cardStr.toString(),
            bankNumStr.toString(), phoneNumStr.toString(), peopleUuid, countryUuid
        )
            .compose(bindToLifecycle<ServiceResultNoData>())
            .retry(3)
            .subscribe({ result: ServiceResultNoData? ->
                dismissLoadingDialog()
                AuthSuccessDialog.start(this@AuthActivity)
            }) { throwable: Throwable? ->
                dismissLoadingDialog()
                toast(throwable?.message)
            }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Matches the guarded registration in initListener, so the activity receives no events
        // after destruction.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this)
        }
    }

    /**
     * The two handlers share a name but differ by parameter type; EventBus picks one by the posted
     * event's class and runs it on the main thread, and both close the screen.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun finish401Event(finishEvent: Finish401Event) {
        finish()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun finish401Event(finishEvent: FinishRealName) {
        finish()
    }

    companion object {
        /**
         * Starts the screen with no extras, so every field and uuid begins empty.
         */
        fun start(context: Context) {
            val intent = Intent(context, AuthActivity::class.java)
            context.startActivity(intent)
        }
    }
}

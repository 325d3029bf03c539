/*
 * Shows and edits the signed-in user's profile: nickname, avatar, gender, contact and location.
 * The cached user info from ZheFanApplication fills the views at once, and a server fetch replaces
 * it on every resume. The nickname, gender and contact rows open ModifyPhoneActivity with a mode
 * number. The avatar row runs a permission request, then PictureSelector (request code 188), then
 * an upload in onActivityResult. The address row runs AddressPickTask and saves the chosen city. A
 * Finish401Event on the EventBus closes the screen.
 */
package com.fenrivio.zhefan.me.activity

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.text.TextUtils
import androidx.core.content.ContextCompat
import cn.addapp.pickers.entity.City
import cn.addapp.pickers.entity.County
import cn.addapp.pickers.entity.Province
import com.bumptech.glide.Glide
import com.luck.picture.lib.PictureSelector
import com.luck.picture.lib.config.PictureConfig
import com.luck.picture.lib.config.PictureMimeType
import com.luck.picture.lib.style.PictureParameterStyle
import com.luck.picture.lib.tools.ToastUtils
import com.fenrivio.zhefan.Finish401Event
import com.fenrivio.zhefan.R
import com.fenrivio.zhefan.ZheFanApplication
import com.fenrivio.zhefan.api.ApiModel
import com.fenrivio.zhefan.api.result.UserInfoResult
import com.fenrivio.zhefan.base.BaseActivity
import com.fenrivio.zhefan.utils.AddressPickTask
import com.fenrivio.zhefan.utils.GlideEngine
import io.reactivex.functions.Consumer
import kotlinx.android.synthetic.main.activity_me.*
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import qiu.niorgai.StatusBarCompat

/**
 * 个人信息界面
 */
class MeActivity : BaseActivity() {

    companion object {
        /**
         * Needs no extras, because the screen loads everything from the application and the
         * server.
         */
        fun start(context: Context) {
            context.startActivity(Intent(context, MeActivity::class.java))
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The status bar colour is set before the layout is inflated, so the bar already has this
        // colour when the content first draws.
        StatusBarCompat.setStatusBarColor(this, ContextCompat.getColor(this, R.color.picture_color_black))
        setContentView(R.layout.activity_me)
        initListener()
        // Fills the views from the cached copy so they are not blank while the fetch started in
        // onResume runs. A null cache leaves the layout defaults.
        initData(ZheFanApplication.getInstance().userInfo)
        // Registers only once, because EventBus rejects a second registration of the same
        // subscriber.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Unregisters on destroy so the bus no longer keeps a reference to a dead activity.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this)
        }
    }

    /**
     * MAIN delivery lets finish() run on the UI thread whatever thread posted the event.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun finish401Event(finishEvent: Finish401Event) {
        finish()
    }

    override fun onResume() {
        super.onResume()
        // Runs after onCreate and on every return, for example from ModifyPhoneActivity or the
        // picker, so edits made there appear here.
        refreshUserInfo()
    }

    /**
     * Each exit path of the request dismisses the loading dialog, and bindToLifecycle ends the
     * subscription with the activity.
     */
    fun refreshUserInfo() {
        showLoadingDialog()
        ApiModel.getInstance().getUserInfo()
            .compose(bindToLifecycle())
            .subscribe(Consumer { userInfoResult ->
                dismissLoadingDialog()
                initData(userInfoResult)
            }, Consumer { throwable ->
                dismissLoadingDialog()
                toast(throwable.message)
            })
    }

    /**
     * Does nothing when userInfo is null. An empty nickname or location keeps the previous text,
     * but an empty contact clears the phone field.
     */
    private fun initData(userInfo: UserInfoResult?) {
        if (userInfo != null) {
            if (!TextUtils.isEmpty(userInfo.nickname)) {
                tv_me_name.text = userInfo.nickname
            }
            if (!TextUtils.isEmpty(userInfo.avatar_url)) {
                // Shows the default avatar while loading and again if the load fails.
                Glide.with(this)
                    .load(userInfo.avatar_url)
                    .placeholder(R.mipmap.icon_default_avatar)
                    .error(R.mipmap.icon_default_avatar)
                    .into(civ_me_avatar)
            } else {
                civ_me_avatar.setImageResource(R.mipmap.icon_default_avatar)
            }

            // Gender codes 0, 1 and 2 map to hidden, male and female. Any other value leaves the
            // previous label in place.
            when (userInfo.gender) {
                0 -> {
                    tv_me_sex.text = "保密"
                }
                1 -> {
                    tv_me_sex.text = "男"
                }
                2 -> {
                    tv_me_sex.text = "女"
                }
            }
            if (!TextUtils.isEmpty(userInfo.contact_information)) {

                tv_me_phone.text = userInfo.contact_information
            } else {
                tv_me_phone.text = ""
            }
            if (!TextUtils.isEmpty(userInfo.location)) {
                tv_me_address.text = userInfo.location
            }
        }
    }

    /**
     * 从本地选
     */
    override fun onStorageListener(isHasCamera: Boolean) {
        super.onStorageListener(isHasCamera)
        // Opens a single-select image gallery with a fixed 1:1 crop and compression. The
        // isHasCamera flag from the base class decides whether a camera button appears, and the
        // result comes back to onActivityResult under code 188.
        PictureSelector.create(this)
            .openGallery(PictureMimeType.ofImage())// 只选图片
            .setPictureStyle(pictureParameterStyle())// 动态自定义相册主题
            .loadImageEngine(GlideEngine.createGlideEngine())
            .isOriginalImageControl(false) // 是否可以原图
            .isPreviewImage(false) // 是否可预览图片
            .selectionMode(PictureConfig.SINGLE) // 单选
            .isCamera(isHasCamera) // 是否显示拍照按钮
            .isCompress(true)// 是否压缩 true or false
            .isGif(false)// 是否显示gif图片
            .isEnableCrop(true)// 是否裁剪
            .freeStyleCropEnabled(false)// 裁剪框是否可拖拽
            .withAspectRatio(1, 1)
            .showCropGrid(false)
            .hideBottomControls(true) // 隐藏uCrop工具栏
            .setCropTitleColor(ContextCompat.getColor(this, R.color.c_000000))
            .forResult(188) // 结果回调onActivityResult requestCode

    }

    private fun initListener() {
        iv_me_go_back.setOnClickListener { //返回键
            finish()
        }
        cl_me_avatar.setOnClickListener { //修改头像
            // The request text goes to the base class, and the gallery is opened in
            // onStorageListener above.
            permissions("\u201c折返摄影\u201d申请获取您的存储权限和摄像头权限\uff0c以便获取到图片来实现头像功能")
        }
        cl_me_name.setOnClickListener { //修改昵称
            // Mode 1 is the nickname row, 2 the gender row and 4 the contact row. Each receives
            // the cached user info, which may be null.
            ModifyPhoneActivity.start(this, 1, ZheFanApplication.getInstance().userInfo)
        }
        cl_me_sex.setOnClickListener { //性别
            ModifyPhoneActivity.start(this, 2, ZheFanApplication.getInstance().userInfo)
        }
        cl_me_address.setOnClickListener { //地址
            onAddressPicker()
        }
        cl_me_phone.setOnClickListener { //联系方式
            ModifyPhoneActivity.start(this, 4, ZheFanApplication.getInstance().userInfo)
        }
    }

    private fun onAddressPicker() {
        // Both the province and county columns stay visible in the picker.
        val task = AddressPickTask(this)
        task.setHideProvince(false)
        task.setHideCounty(false)
        task.setCallback(object : AddressPickTask.Callback {
            override fun onAddressInitFailed() {
                ToastUtils.s(applicationContext, "数据初始化失败")
            }

            override fun onAddressPicked(province: Province, city: City, county: County?) {
                showLoadingDialog()
                val userInfoResult = ZheFanApplication.getInstance().userInfo
                // Only city.areaName is saved as the location, so the province and county are
                // dropped. The cached nickname and contact are sent alongside, or null when the
                // cache is empty, and the gender argument is -1.
                ApiModel.getInstance()
                    .modifyUserInfo(
                        userInfoResult?.nickname, -1, city.areaName,
                        userInfoResult?.contact_information
                    )
                    .compose(bindToLifecycle())
                    .subscribe(Consumer { s ->
                        dismissLoadingDialog()
                        // Fetches the profile again so the new location shows, and toasts the
                        // server's message.
                        refreshUserInfo()
                        toast(s)
                    }, Consumer { throwable ->
                        toast(throwable.message)
                        dismissLoadingDialog()
                    })
            }
        })
        // These three names are the picker's starting selection.
        task.execute("广东", "广州", "天河")
    }

    /**
     * 处理选择的图片
     *
     * @param requestCode requestCode
     * @param resultCode  resultCode
     * @param data        data
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A cancelled pick or crop returns a result other than RESULT_OK and is ignored.
        if (resultCode == Activity.RESULT_OK) {
            // 图片选择结果回调
            when (requestCode) {
                188 -> {
                    // 结果回调onActivityResult code
                    val selectList = PictureSelector.obtainMultipleResult(data)
                    // A null or empty selection does nothing, and no loading dialog appears.
                    if (selectList != null && selectList.isNotEmpty()) {
                        // The upload path takes the last non-empty choice among realPath, then
                        // androidQToPath (API 26+ only), then compressPath. For example, with
                        // compression on and compressPath set, the compressed file is uploaded.
                        var changePath = selectList[0].realPath
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                            if (!TextUtils.isEmpty(selectList[0].androidQToPath)) {
                                changePath = selectList[0].androidQToPath
                            }
                        }
                        if (!TextUtils.isEmpty(selectList[0].compressPath)) {
                            changePath = selectList[0].compressPath
                        }
                        showLoadingDialog()
                        // On success it toasts the server's message and reloads the profile to
                        // show the new avatar.
                        ApiModel.getInstance().upDateAvatar(changePath)
                            .compose(bindToLifecycle())
                            .subscribe(Consumer { s ->
                                dismissLoadingDialog()
                                toast(s)
                                refreshUserInfo()
                            }, Consumer { throwable ->
                                toast(throwable.message)
                                dismissLoadingDialog()
                            })
                    }
                }
            }
        }
    }

    /**
     * 主题风格
     *
     * @return content
     */
    private fun pictureParameterStyle(): PictureParameterStyle {
        // Builds a fresh style on each call. Colours are resolved from resources against this
        // activity.
        val mPictureParameterStyle = PictureParameterStyle()
        // 是否改变状态栏字体颜色(黑白切换)
        mPictureParameterStyle.isChangeStatusBarFontColor = false
        // 标题栏背景色
        mPictureParameterStyle.pictureTitleBarBackgroundColor = ContextCompat.getColor(this, R.color.bar_color)
        // 标题栏文字颜色
        mPictureParameterStyle.pictureTitleTextColor = ContextCompat.getColor(this, R.color.c_000000)
        // 返回图标ResId
        mPictureParameterStyle.pictureLeftBackIcon = R.mipmap.icon_go_back
        // 标题栏右侧文字颜色
        mPictureParameterStyle.pictureRightSelectedTextColor = ContextCompat.getColor(this, R.color.c_000000)
        mPictureParameterStyle.pictureRightDefaultTextColor = ContextCompat.getColor(this, R.color.c_000000)
        // 图片列表勾选样式
        mPictureParameterStyle.pictureCheckedStyle = R.drawable.picture_checkbox_selector_style
        // The confirm text uses the same black as the title, and the unfinished state uses the
        // grey set below.
        mPictureParameterStyle.pictureCompleteTextColor = ContextCompat.getColor(this, R.color.c_000000)
        // 状态栏背景色
        mPictureParameterStyle.pictureStatusBarColor = ContextCompat.getColor(this, R.color.bar_color)
        // 未完成状态文字颜色
        mPictureParameterStyle.pictureUnCompleteTextColor = ContextCompat.getColor(this, R.color.c_666666)
        return mPictureParameterStyle
    }

}

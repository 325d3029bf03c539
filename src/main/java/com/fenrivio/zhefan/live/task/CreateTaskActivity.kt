/*
 * Builds and submits a new photo task. The screen edits one CreateEventRequest in place. Settings
 * dialogs feed it through the TaskInterface callbacks, and the child tool screens feed it by
 * posting EventBus events. Each tool event rewrites one request field and reruns initGainTool,
 * which rebuilds the platform's minimum share in TaskNumDataManger and redraws the tool icons;
 * setPlatformNum then refreshes the shown shares and both people lists. Tool fees count only once
 * the fee table has arrived from feeApi or its fallback. The create button copies the
 * photographer, beneficiary and promotion lists into the request and posts it.
 */
package com.fenrivio.zhefan.live.task

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableString
import android.text.TextUtils
import android.text.method.LinkMovementMethod
import android.text.style.ForegroundColorSpan
import android.view.View
import android.widget.FrameLayout

import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.coorchice.library.SuperTextView
import com.fenrivio.zhefan.Finish401Event
import com.fenrivio.zhefan.R
import com.fenrivio.zhefan.WebViewActivity
import com.fenrivio.zhefan.ZheFanApplication
import com.fenrivio.zhefan.api.ApiModel
import com.fenrivio.zhefan.api.request.BeneficiaryRequest
import com.fenrivio.zhefan.api.request.CreateEventRequest
import com.fenrivio.zhefan.api.request.PromotionResult
import com.fenrivio.zhefan.api.result.BaseUserResult
import com.fenrivio.zhefan.api.result.BeneficiaryResult
import com.fenrivio.zhefan.api.result.PhotographerResult
import com.fenrivio.zhefan.api.result.UserInfoResult
import com.fenrivio.zhefan.base.BaseActivity
import com.fenrivio.zhefan.live.SearchPhotographerActivity
import com.fenrivio.zhefan.live.TaskInterface
import com.fenrivio.zhefan.live.bean.TaskFeeBean
import com.fenrivio.zhefan.live.bean.CreateTaskEvent
import com.fenrivio.zhefan.live.dialog.CreateTaskSuccessDialog
import com.fenrivio.zhefan.live.dialog.DeletePhotographerDialog
import com.fenrivio.zhefan.live.dialog.SettingDiscountDialog
import com.fenrivio.zhefan.live.dialog.SettingPrizeDialog
import com.fenrivio.zhefan.live.dialog.SettingTaskDescDialog
import com.fenrivio.zhefan.live.dialog.SettingTaskNameDialog
import com.fenrivio.zhefan.live.model.TaskModel
import com.fenrivio.zhefan.live.task.adapter.CreatePhotographerAdapter
import com.fenrivio.zhefan.live.task.adapter.TaskPeopleAdapter
import com.fenrivio.zhefan.live.task.event.TaskImageEvent
import com.fenrivio.zhefan.live.task.event.TaskMeiYanEvent
import com.fenrivio.zhefan.live.task.event.TaskSpaceEvent
import com.fenrivio.zhefan.live.task.event.TaskTimeEvent
import com.fenrivio.zhefan.live.task.event.TaskTipEvent
import com.fenrivio.zhefan.live.task.event.TaskVipEvent
import com.fenrivio.zhefan.live.task.event.TaskWaterMarkEvent
import com.fenrivio.zhefan.live.task.event.TaskWeixinEvent
import com.fenrivio.zhefan.utils.NumberUtils
import com.fenrivio.zhefan.utils.OriginalDrawStatusClickSpan

import io.reactivex.SingleObserver
import io.reactivex.disposables.Disposable

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

import qiu.niorgai.StatusBarCompat

/**
 * Implements TaskInterface so the name, description, price, discount and delete dialogs can hand
 * their results back to this screen.
 */
class CreateTaskActivity : BaseActivity(), TaskInterface {
    /**
     * Fee table for the gain tools. It stays null until the fee request succeeds or falls back,
     * and while it is null initGainTool counts only the user's minimum platform share.
     */
    private var taskFee: TaskFeeBean? = null

    /**
     * Photographers sent with the task. initPhotographer puts the signed-in user first, which is
     * why the success dialog needs more than one entry here.
     */
    var photographerList = ArrayList<PhotographerResult>()
    /**
     * Fixed split rows built in initSpilt. The creator row has type 1 and is skipped on submit;
     * the photographer row has type 0 and is sent.
     */
    var spiltList = ArrayList<BeneficiaryResult>()
    /**
     * Extra beneficiaries picked through the search screen. Each one has type 2 and is kept unique
     * by user uuid.
     */
    var otherList = ArrayList<BeneficiaryResult>()
    private val photographerAdapter = CreatePhotographerAdapter()
    private val spiltAdapter = TaskPeopleAdapter()
    private val otherAdapter = TaskPeopleAdapter()
    /**
     * The single request object that every dialog callback and tool event changes; the create
     * button posts it as it stands.
     */
    val createEventRequest = CreateEventRequest.buildInitEvent()
    /**
     * The full promotion list last returned by the discount dialog, selected or not, so reopening
     * the dialog shows it again; only the selected entries are submitted.
     */
    val promotionResults = ArrayList<PromotionResult>()

    companion object {
        fun start(context: Context) {
            context.startActivity(Intent(context, CreateTaskActivity::class.java))
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_create_task)
        StatusBarCompat.setStatusBarColor(
            this, ContextCompat.getColor(
                this, R.color.picture_color_black
            )
        )
        initData()
        // Registration comes after initData, so tool events posted by child screens arrive only
        // once the views and lists exist. The isRegistered check stops EventBus from rejecting a
        // second registration of the same subscriber.
        if (!EventBus.getDefault().isRegistered(this)) EventBus.getDefault().register(this)
    }

    override fun onDestroy() {
        super.onDestroy()
        // TaskNumDataManger is reached through its type name, so its counters and beneficiary map
        // outlive this screen. Clearing them here stops the next task from inheriting this one's
        // shares.
        TaskNumDataManger.clean()
        if (EventBus.getDefault().isRegistered(this)) EventBus.getDefault().unregister(this)
    }

    private fun initData() {
        ZheFanApplication.getInstance().userInfo?.let {
            if (!it.nickname.isNullOrEmpty()) {
                findViewById<AppCompatTextView>(R.id.create_task_task_create).text = it.nickname
                findViewById<AppCompatTextView>(R.id.create_task_tool_layout_owner_text).text =
                    it.nickname
            }
        }
        // Colours the agreement title inside the notice and makes the same range clickable to open
        // the agreement page in WebViewActivity. The LinkMovementMethod set at the end is what
        // lets the click span receive taps.
        findViewById<AppCompatTextView>(R.id.create_task_price_tip)?.apply {
            val sequence = "您已签署《图片付费下载功能使用协议》，平台从个人收入中收取10%用于完税、汇款提现、技术服务等。您可以适当提高售价"
            val sp = SpannableString(sequence)
            // lastIndexOf gives the start of the title. Both spans run from there to that start
            // plus the title's length.
            val agreement = sequence.lastIndexOf(
                "《图片付费下载功能使用协议》"
            )
            val agreementColorSpan = ForegroundColorSpan(Color.parseColor("#398BDC"))
            sp.setSpan(
                agreementColorSpan,
                agreement,
                agreement + "《图片付费下载功能使用协议》".length,
                Spannable.SPAN_INCLUSIVE_EXCLUSIVE
            )
            sp.setSpan(object : OriginalDrawStatusClickSpan() {
                override fun onClick(widget: View) {
                    WebViewActivity.start(
                        this@CreateTaskActivity,
                        "照片付费下载功能使用协议",
                        "https://agreement.example/common/photo-paid-download-function-usage-agreement.html"
                    )
                }
            }, agreement, agreement + "《图片付费下载功能使用协议》".length, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
            text = sp
            movementMethod = LinkMovementMethod()
        }
        // The lists and click listeners are wired before fees load. initGainTool runs only from
        // the fee callbacks below or from later tool events.
        initPhotographer()
        initSpilt()
        initOther()
        initListener()
        initGainToolListener()
        TaskModel.feeApi().compose(bindToLifecycle()).subscribe(object : SingleObserver<TaskFeeBean> {
            override fun onSubscribe(d: Disposable) {
                showLoadingDialog()
            }

            override fun onSuccess(t: TaskFeeBean) {
                dismissLoadingDialog()
                taskFee = t
                initGainTool()
            }

            override fun onError(e: Throwable) {
                dismissLoadingDialog()
                // On failure the fee table from TaskModel.getFee() is used instead, so the tool
                // fees still apply and the loading dialog is still dismissed.
                taskFee = TaskModel.getFee()
                initGainTool()
            }
        })
    }

    /**
     * Rebuilds leastPlatformNum from scratch and sets each tool icon to its on or off drawable. A
     * tool adds its fee only while it is on, and the total starts from the user's
     * min_percentage_for_platform. Example: a minimum of 500, with WeChat notification at fee 200
     * and a cover image at fee 300 switched on and nothing else, gives 1000. Without taskFee only
     * the minimum is counted and the icons are left as they were.
     */
    private fun initGainTool() {
        // The reset is needed because every tool event calls this method again; without it, fees
        // would pile up on each change.
        TaskNumDataManger.leastPlatformNum = 0
        ZheFanApplication.getInstance().userInfo?.let {
            TaskNumDataManger.leastPlatformNum += it.min_percentage_for_platform
        }
        taskFee?.let {
            // mp_notification and face_beauty are on only when they equal 1, matching how their
            // event handlers store them.
            if (createEventRequest.mp_notification == 1) {
                //微信提示
                findViewById<SuperTextView>(R.id.create_task_tool_weixin).setDrawable(R.mipmap.icon_task_weixin)
                TaskNumDataManger.leastPlatformNum += it.mp_notification
            } else {
                findViewById<SuperTextView>(R.id.create_task_tool_weixin).setDrawable(R.mipmap.icon_task_weixin_not)
            }
            if (createEventRequest.face_beauty == 1) {
                //美颜
                findViewById<SuperTextView>(R.id.create_task_tool_meiyan).setDrawable(R.mipmap.icon_task_meiyan)
                TaskNumDataManger.leastPlatformNum += it.face_beauty
            } else {
                findViewById<SuperTextView>(R.id.create_task_tool_meiyan).setDrawable(R.mipmap.icon_task_meiyan_not)
            }
            // A photo_limit of 0 is the on state for the space tool; taskSpaceEvent stores 0 when
            // it is opened and 2500 when it is closed.
            if (createEventRequest.photo_limit == 0L) {
                //空间
                findViewById<SuperTextView>(R.id.create_task_tool_space).setDrawable(R.mipmap.icon_task_space)
                val fee = it.photo_limit
                TaskNumDataManger.leastPlatformNum += fee.fee_percentage
            } else {
                findViewById<SuperTextView>(R.id.create_task_tool_space).setDrawable(R.mipmap.icon_task_space_not)
            }
            // A null or empty list, or a single entry of type 0, means no watermark. Any other
            // single entry, or two or more entries, adds the watermark fee exactly once.
            val watermarks = createEventRequest.watermarks
            if (!watermarks.isNullOrEmpty()) {
                if (watermarks.size == 1) {
                    if (watermarks[0].type == 0) {
                        //无水印
                        findViewById<SuperTextView>(R.id.create_task_tool_watemark).setDrawable(R.mipmap.icon_task_watermark_not)
                    } else {
                        findViewById<SuperTextView>(R.id.create_task_tool_watemark).setDrawable(R.mipmap.icon_task_watermark)
                        TaskNumDataManger.leastPlatformNum += it.watermarks
                    }
                } else {
                    findViewById<SuperTextView>(R.id.create_task_tool_watemark).setDrawable(R.mipmap.icon_task_watermark)
                    TaskNumDataManger.leastPlatformNum += it.watermarks
                }
            } else {
                findViewById<SuperTextView>(R.id.create_task_tool_watemark).setDrawable(R.mipmap.icon_task_watermark_not)
            }
            // The cover counts as set when any one of its uid, file or URL is non-empty.
            if (!TextUtils.isEmpty(createEventRequest.cover_image_uid) || !TextUtils.isEmpty(
                    createEventRequest.cover_image_file
                ) || !TextUtils.isEmpty(createEventRequest.cover_image_url)
            ) {
                //封面
                findViewById<SuperTextView>(R.id.create_task_tool_image).setDrawable(R.mipmap.icon_task_image)
                TaskNumDataManger.leastPlatformNum += it.cover_image
            } else {
                findViewById<SuperTextView>(R.id.create_task_tool_image).setDrawable(R.mipmap.icon_task_image_not)
            }
            if (!TextUtils.isEmpty(createEventRequest.announcement)) {
                findViewById<SuperTextView>(R.id.create_task_tool_tips).setDrawable(R.mipmap.icon_task_tips)
                TaskNumDataManger.leastPlatformNum += it.announcement
            } else {
                findViewById<SuperTextView>(R.id.create_task_tool_tips).setDrawable(R.mipmap.icon_task_tips_not)
            }
            // After-sales service is on when either the mobile or the WeChat contact is filled. A
            // null object, or both contacts empty, leaves it off.
            createEventRequest.after_sales_service?.let { aftersale ->
                if (TextUtils.isEmpty(aftersale.mobile)) {
                    if (TextUtils.isEmpty(aftersale.wechat)) {
                        findViewById<SuperTextView>(R.id.create_task_tool_vip).setDrawable(R.mipmap.icon_task_vip_not)
                    } else {
                        findViewById<SuperTextView>(R.id.create_task_tool_vip).setDrawable(R.mipmap.icon_task_vip)
                        TaskNumDataManger.leastPlatformNum += it.after_sales_service
                    }
                } else {
                    findViewById<SuperTextView>(R.id.create_task_tool_vip).setDrawable(R.mipmap.icon_task_vip)
                    TaskNumDataManger.leastPlatformNum += it.after_sales_service
                }
            } ?: run {
                findViewById<SuperTextView>(R.id.create_task_tool_vip).setDrawable(R.mipmap.icon_task_vip_not)
            }
            //时间
            findViewById<SuperTextView>(R.id.create_task_tool_time).setDrawable(R.mipmap.icon_task_time)
            //设置平台抽成
            it.photo_lifetime.forEach { item ->
                if (item.seconds == createEventRequest.photo_lifetime) {
                    // Every lifetime option whose seconds equals the chosen photo_lifetime adds
                    // its fee_percentage. No match adds nothing, and each matching entry adds its
                    // own fee.
                    TaskNumDataManger.leastPlatformNum += item.fee_percentage
                }
            }
        }
        // Runs even when taskFee is null, so the shown shares still reflect the minimum.
        setPlatformNum()
    }

    /**
     * Refreshes TaskNumDataManger first, then shows platformNum and ownNum divided by 100 followed
     * by a percent sign. The add button works only while ownNum is positive and the sub button
     * only while addPlatformNum is positive, so these buttons cannot push the extra platform share
     * below zero.
     */
    private fun setPlatformNum() {
        TaskNumDataManger.refresh()
        findViewById<AppCompatTextView>(R.id.create_task_tool_text).text =
            "${TaskNumDataManger.platformNum / 100}%"
        findViewById<AppCompatImageView>(R.id.create_task_tool_add).isEnabled =
            TaskNumDataManger.ownNum > 0
        findViewById<AppCompatImageView>(R.id.create_task_tool_sub).isEnabled =
            TaskNumDataManger.addPlatformNum > 0
        //剩余比例
        findViewById<AppCompatTextView>(R.id.create_task_owner_num_text).text =
            "${TaskNumDataManger.ownNum / 100}%"
        // Both people lists are redrawn because their rows show shares that may have just changed.
        otherAdapter.notifyData()
        spiltAdapter.notifyData()
    }

    /**
     * Wires the create button, the back button, the platform share steppers and one launcher per
     * gain tool. Each tool screen returns its choice through the EventBus handlers at the end of
     * the class.
     */
    private fun initGainToolListener() {
        //底部创建
        findViewById<AppCompatTextView>(R.id.create_task_bottom_create).setOnClickListener {
            // Only the title and a positive photo_price are checked here before sending.
            if (TextUtils.isEmpty(createEventRequest.title)) {
                toast("请输入任务名称")
                return@setOnClickListener
            }
            if (createEventRequest.photo_price <= 0) {
                toast("请设置价格")
                return@setOnClickListener
            }
            //添加摄影师列表
            if (photographerList.isNotEmpty()) {
                val photographers = ArrayList<String>()
                photographerList.forEach {
                    val uuid = it.uuid
                    if (!uuid.isNullOrEmpty()) {
                        photographers.add(uuid)
                    }
                }
                createEventRequest.photographers = photographers
            }
            // Beneficiaries are rebuilt on every press, first from otherList and then from
            // spiltList, skipping the type 1 creator row. The platform is added last as type 3
            // with the current platformNum. Example: one extra beneficiary plus the default split
            // rows sends three entries: the extra person, the type 0 photographer row and the
            // platform.
            val beneficiaries = ArrayList<BeneficiaryRequest>()
            //添加另一列表
            otherList.forEach {
                if (it.type != 1) {
                    val request = BeneficiaryRequest().apply {
                        percentage = it.percentage
                        type = it.type
                        user_uuid = it.user_uuid
                    }
                    beneficiaries.add(request)
                }
            }
            spiltList.forEach {
                if (it.type != 1) {
                    val request = BeneficiaryRequest().apply {
                        percentage = it.percentage
                        type = it.type
                        user_uuid = it.user_uuid
                    }
                    beneficiaries.add(request)
                }
            }
            val platformRequest = BeneficiaryRequest().apply {
                percentage = TaskNumDataManger.platformNum
                type = 3
            }
            beneficiaries.add(platformRequest)
            createEventRequest.beneficiaries = beneficiaries
            // Only selected promotions are sent. If promotionResults is empty, promotions keeps
            // its initial value from buildInitEvent.
            val prompotionList = ArrayList<PromotionResult>()
            if (promotionResults.isNotEmpty()) {
                promotionResults.forEach {
                    if (it.isSelect) {
                        prompotionList.add(it)
                    }
                }
                createEventRequest.promotions = prompotionList
            }
            showLoadingDialog()
            ApiModel.getInstance().createEvent(createEventRequest, null)
                .compose(bindToLifecycle())
                .subscribe({
                    // After success, the after-sales contacts are saved back when no user is
                    // loaded, or when the mobile or WeChat contact differs from the one stored on
                    // the user.
                    createEventRequest.after_sales_service?.let { vip ->
                        ZheFanApplication.getInstance().userInfo?.let { user ->
                            if ((TextUtils.isEmpty(user.after_sales_service_mobile) && !TextUtils.isEmpty(
                                    vip.mobile
                                )) || (TextUtils.isEmpty(user.after_sales_service_wechat) && !TextUtils.isEmpty(
                                    vip.wechat
                                )) || (user.after_sales_service_wechat != vip.wechat) || (user.after_sales_service_mobile != vip.mobile)
                            ) {
                                TaskModel.saveAfterSales(vip.mobile, vip.wechat)
                            }
                        } ?: run {
                            TaskModel.saveAfterSales(vip.mobile, vip.wechat)
                        }
                    }
                    dismissLoadingDialog()
                    // Posted on the default bus so any subscriber to CreateTaskEvent learns a task
                    // was created.
                    EventBus.getDefault().post(CreateTaskEvent())
                    // The success dialog appears only when someone besides the creator was added.
                    // It lists the nicknames of extra beneficiaries and then of all photographers,
                    // skipping empty ones. Example: one extra beneficiary with only the creator as
                    // photographer shows up to two names. Otherwise the screen just closes.
                    if (otherList.size > 0 || photographerList.size > 1) {
                        val names = ArrayList<String>()
                        otherList.forEach {
                            val name = it.nickname
                            if (!name.isNullOrEmpty()) {
                                names.add(name)
                            }
                        }
                        photographerList.forEach {
                            val name = it.nickname
                            if (!name.isNullOrEmpty()) {
                                names.add(name)
                            }
                        }
                        CreateTaskSuccessDialog.newInstance(names)
                            .show(supportFragmentManager, "taskSuccessFragment")
                    } else {
                        this@CreateTaskActivity.finish()
                    }
                }, {
                    // On failure the request keeps all its edits, so pressing create again resends
                    // it with the beneficiaries rebuilt.
                    toast(it.message)
                    dismissLoadingDialog()
                })
        }
        findViewById<AppCompatImageView>(R.id.create_task_top_go_back).setOnClickListener {
            finish()
        }
        //sub,add
        findViewById<AppCompatImageView>(R.id.create_task_tool_sub).setOnClickListener {
            // Each press moves the extra platform share by 100. setPlatformNum then re-enables or
            // disables both buttons at their limits.
            TaskNumDataManger.addPlatformNum -= 100
            setPlatformNum()
        }
        findViewById<AppCompatImageView>(R.id.create_task_tool_add).setOnClickListener {
            TaskNumDataManger.addPlatformNum += 100
            setPlatformNum()
        }
        //微信提示
        findViewById<SuperTextView>(R.id.create_task_tool_weixin).setOnClickListener {
            // Each tool screen receives the current state so it opens on the matching setting.
            TaskWeixinActivity.start(this, createEventRequest.mp_notification == 1)
        }
        //美颜
        findViewById<SuperTextView>(R.id.create_task_tool_meiyan).setOnClickListener {
            TaskMeiYanActivity.start(this, createEventRequest.face_beauty == 1)
        }
        //空间
        findViewById<SuperTextView>(R.id.create_task_tool_space).setOnClickListener {
            // A photo_limit of 0 is passed as the open state, matching the check in initGainTool.
            TaskSpaceActivity.start(this, createEventRequest.photo_limit == 0L)
        }
        //水印
        findViewById<SuperTextView>(R.id.create_task_tool_watemark).setOnClickListener {
            TaskWaterMarkActivity.start(
                this,
                createEventRequest.watermarks,
                createEventRequest.title
            )
        }
        //封面
        findViewById<SuperTextView>(R.id.create_task_tool_image).setOnClickListener {
            TaskImageActivity.start(
                this,
                createEventRequest.cover_image_file,
                createEventRequest.cover_image_url,
                null
            )
        }
        //提示
        findViewById<SuperTextView>(R.id.create_task_tool_tips).setOnClickListener {
            TaskTipActivity.start(
                this, createEventRequest.announcement
            )
        }
        //vip
        findViewById<SuperTextView>(R.id.create_task_tool_vip).setOnClickListener {
            TaskVipActivity.start(
                this, createEventRequest.after_sales_service
            )
        }
        //时间
        findViewById<SuperTextView>(R.id.create_task_tool_time).setOnClickListener {
            TaskTimeActivity.start(
                this,
                createEventRequest.photo_lifetime
            )
        }
    }

    /**
     * Wires the expand toggle, the two search launchers, and the name, description, price and
     * discount dialogs.
     */
    private fun initListener() {
        //展开更多
        findViewById<FrameLayout>(R.id.create_task_more).setOnClickListener {
            // Shows or hides the photographer, name and other sections together, swaps both arrow
            // drawables, and takes or clears focus on the photographer section.
            if (findViewById<ConstraintLayout>(R.id.create_task_photographer_layout).visibility != View.VISIBLE) {
                findViewById<ConstraintLayout>(R.id.create_task_photographer_layout).visibility =
                    View.VISIBLE
                findViewById<ConstraintLayout>(R.id.create_task_name_layout).visibility =
                    View.VISIBLE
                findViewById<ConstraintLayout>(R.id.create_task_other_layout).visibility =
                    View.VISIBLE
                findViewById<SuperTextView>(R.id.create_task_more_tv).setDrawable(R.drawable.picture_icon_arrow_up)
                findViewById<SuperTextView>(R.id.create_task_more_tv).setDrawable2(R.drawable.picture_icon_arrow_up)
                findViewById<ConstraintLayout>(R.id.create_task_photographer_layout).requestFocusFromTouch()
            } else {
                findViewById<ConstraintLayout>(R.id.create_task_photographer_layout).visibility =
                    View.GONE
                findViewById<ConstraintLayout>(R.id.create_task_name_layout).visibility =
                    View.GONE
                findViewById<ConstraintLayout>(R.id.create_task_other_layout).visibility =
                    View.GONE
                findViewById<SuperTextView>(R.id.create_task_more_tv).setDrawable(R.drawable.picture_icon_arrow_down)
                findViewById<SuperTextView>(R.id.create_task_more_tv).setDrawable2(R.drawable.picture_icon_arrow_down)
                findViewById<ConstraintLayout>(R.id.create_task_photographer_layout).clearFocus()
            }
        }
        //添加摄影师
        findViewById<AppCompatTextView>(R.id.create_task_name_add).setOnClickListener {
            // The second argument tells the search screen which list to fill. onActivityResult
            // reads result_type back: 0 adds a photographer and any other value adds a
            // beneficiary.
            SearchPhotographerActivity.start(
                this, 0
            )
        }
        //添加分账人
        findViewById<AppCompatTextView>(R.id.create_task_other_add).setOnClickListener {
            SearchPhotographerActivity.start(
                this, 1
            )
        }
        //设置任务名
        findViewById<AppCompatTextView>(R.id.create_task_task_name).setOnClickListener {
            val title = findViewById<AppCompatTextView>(R.id.create_task_task_name).text.toString()
            SettingTaskNameDialog.newInstance(title).show(supportFragmentManager, "nameDialog")
        }
        findViewById<AppCompatTextView>(R.id.create_task_task_desc).setOnClickListener {
            val desc = findViewById<AppCompatTextView>(R.id.create_task_task_desc).text.toString()
            SettingTaskDescDialog.newInstance(desc).show(supportFragmentManager, "descDialog")
        }
        findViewById<AppCompatTextView>(R.id.create_task_price_price).setOnClickListener {
            SettingPrizeDialog.newInstance().show(supportFragmentManager, "prizeDialog")
        }
        findViewById<AppCompatTextView>(R.id.create_task_price_discount).setOnClickListener {
            // A discount needs a price first, judged by whether the price label is non-empty,
            // because the dialog is built from photo_price.
            val prizeText =
                findViewById<AppCompatTextView>(R.id.create_task_price_price).text
            if (prizeText.isNullOrEmpty()) {
                toast("请先添加价格")
                return@setOnClickListener
            }
            // Passes the earlier promotions when there are any, so the dialog opens with them.
            if (promotionResults.isNotEmpty()) {
                SettingDiscountDialog.newInstance(createEventRequest.photo_price, promotionResults)
                    .show(supportFragmentManager, "discountDialog")
            } else {
                SettingDiscountDialog.newInstance(createEventRequest.photo_price)
                    .show(supportFragmentManager, "discountDialog")
            }

        }
    }

    /**
     * Keeps the raw integer in photo_price and shows it through NumberUtils.formatPrice with a
     * per-photo unit suffix.
     */
    override fun setPrize(prizeInt: Int) {
        val s = NumberUtils.formatPrice(prizeInt)
        findViewById<AppCompatTextView>(R.id.create_task_price_price).text = "$s" + "元/张"
        createEventRequest.photo_price = prizeInt
    }

    /**
     * Replaces promotionResults with every entry received and builds the label from the selected
     * entries, joined by slashes. benefit_type 0 is written with its qualification count and a
     * rate from formatDiscount; type 1 is written with its count and an amount from formatPrice;
     * other types add no text. A null or empty list, or one with nothing selected, shows the
     * no-discount text.
     */
    override fun setDiscount(promotion: List<PromotionResult>?) {
        // Cleared first, so a null or empty result also wipes the earlier promotions.
        promotionResults.clear()
        val textView = findViewById<AppCompatTextView>(R.id.create_task_price_discount)
        if (promotion.isNullOrEmpty()) {
            textView.text = "不优惠"
            return
        }
        val sb = StringBuilder()
        promotion.forEach {
            promotionResults.add(it)
            if (it.isSelect) {
                if (sb.isNotEmpty()) {
                    sb.append("/")
                }
                if (it.benefit_type == 0) {
                    val double = NumberUtils.formatDiscount(it.benefit)
                    sb.append("满" + it.qualification.toString() + "张后全单打" + double + "折 ")
                } else if (it.benefit_type == 1) {
                    sb.append("满" + it.qualification.toString() + "张减" + NumberUtils.formatPrice(it.benefit) + "元 ")
                }
            }
        }
        if (sb.isNotEmpty()) {
            textView.text = sb.toString()
        } else {
            textView.text = "不优惠"
        }
    }

    /**
     * The description text is stored in the request's location field.
     */
    override fun setDesc(string: String) {
        findViewById<AppCompatTextView>(R.id.create_task_task_desc).text = string
        createEventRequest.location = string
    }

    override fun setName(string: String) {
        findViewById<AppCompatTextView>(R.id.create_task_task_name).text = string
        createEventRequest.title = string
    }

    /**
     * A photographer is removed from photographerList and the list redrawn. A beneficiary is
     * removed through otherAdapter and from TaskNumDataManger.beneficiary by user uuid, then the
     * shares are recomputed. Null and any other type are ignored.
     */
    override fun deleteUser(baseUserResult: BaseUserResult?) {
        baseUserResult ?: return
        if (baseUserResult is PhotographerResult) {
            photographerList.remove(baseUserResult)
            photographerAdapter.notifyDataSetChanged()
        } else if (baseUserResult is BeneficiaryResult) {
            otherAdapter.remove(baseUserResult)
            TaskNumDataManger.beneficiary.remove(baseUserResult.user_uuid)
            setPlatformNum()
        }

    }


    /**
     * Binds otherList to its adapter. Deleting a row opens a confirm dialog, and a share change in
     * a row recomputes the platform numbers.
     */
    private fun initOther() {
        findViewById<RecyclerView>(R.id.create_task_other_content).apply {
            layoutManager = LinearLayoutManager(this@CreateTaskActivity)
            adapter = otherAdapter
            otherAdapter.setNewInstance(otherList)
        }
        otherAdapter.setOnDeleteListener(object : TaskPeopleAdapter.OnDeleteListener {
            override fun onDeleteSpilt(createPhotographerBean: BeneficiaryResult) {
                DeletePhotographerDialog.newInstance(createPhotographerBean)
                    .show(supportFragmentManager, "spiltDelete")
            }

            override fun onNumChange() {
                setPlatformNum()
            }
        })
    }

    /**
     * Seeds the list with the signed-in user as the first photographer, copying their profile
     * fields. With no user loaded, the list starts empty.
     */
    private fun initPhotographer() {
        ZheFanApplication.getInstance().userInfo?.let {
            val photographer = PhotographerResult().apply {
                gender = it.gender
                contact_information = it.contact_information
                location = it.location
                mobile = it.mobile
                nickname = it.nickname
                uuid = it.uuid
                avatar_url = it.avatar_url
            }
            photographerList.add(photographer)
        }
        findViewById<RecyclerView>(R.id.create_task_name_content).apply {
            layoutManager = LinearLayoutManager(this@CreateTaskActivity)
            adapter = photographerAdapter
            photographerAdapter.setNewInstance(photographerList)
        }
        photographerAdapter.setOnDeleteListener(object : CreatePhotographerAdapter.OnDeleteListener {
            override fun onDeletePhotographer(createPhotographerBean: PhotographerResult) {
                DeletePhotographerDialog.newInstance(createPhotographerBean)
                    .show(supportFragmentManager, "photographerDelete")
            }
        })
    }

    /**
     * Creates the two fixed split rows: the creator with percentage 10000 and type 1, and a
     * generic photographer row with 0 and type 0. Their delete callback does nothing, and the data
     * is attached only after the listener is set.
     */
    private fun initSpilt() {
        val photographer = BeneficiaryResult().apply {
            type = 1
            percentage = 10000
            val userInfo = ZheFanApplication.getInstance().userInfo
            nickname = userInfo?.nickname
            avatar_url = userInfo?.avatar_url
        }
        spiltList.add(photographer)
        val photographerBeneficiary = BeneficiaryResult().apply {
            type = 0
            percentage = 0
            nickname = "摄影师"
        }
        spiltList.add(photographerBeneficiary)
        findViewById<RecyclerView>(R.id.create_task_photographer_content).apply {
            layoutManager = LinearLayoutManager(this@CreateTaskActivity)
            adapter = spiltAdapter
        }
        spiltAdapter.setOnDeleteListener(object : TaskPeopleAdapter.OnDeleteListener {
            override fun onNumChange() {
                setPlatformNum()
            }

            override fun onDeleteSpilt(createPhotographerBean: BeneficiaryResult) {
            }

        })
        spiltAdapter.setNewInstance(spiltList)
    }

    /**
     * Handles the search screen's result under request code 1001. result_value must be a
     * UserInfoResult; result_type picks the target list and defaults to photographers when it is
     * missing.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == 1001 && resultCode == Activity.RESULT_OK) {
            data?.let {
                val type = it.getIntExtra("result_type", 0)
                if (data.getSerializableExtra("result_value") != null) {
                    val result: UserInfoResult =
                        data.getSerializableExtra("result_value") as UserInfoResult
                    if (type == 0) {
                        //摄影师
                        addPhotographer(result)
                    } else {
                        //分账人
                        addBeneficiary(result)
                    }

                }
            }
        }
    }

    /**
     * Ignores a user whose uuid is already listed. Photographers carry no share, so setPlatformNum
     * is not called.
     */
    private fun addPhotographer(userInfoResult: UserInfoResult?) {
        userInfoResult ?: return
        photographerList.forEach {
            if (userInfoResult.uuid.equals(it.uuid)) {
                return
            }
        }
        val result = PhotographerResult().apply {
            gender = userInfoResult.gender
            contact_information = userInfoResult.contact_information
            location = userInfoResult.location
            mobile = userInfoResult.mobile
            avatar_url = userInfoResult.avatar_url
            nickname = userInfoResult.nickname
            uuid = userInfoResult.uuid
        }
        photographerList.add(result)
        photographerAdapter.notifyDataSetChanged()
    }

    /**
     * New beneficiaries start at 0 with type 2 and are added to TaskNumDataManger.beneficiary
     * under their uuid, so the share totals include them. A uuid already in otherList is ignored.
     */
    private fun addBeneficiary(userInfoResult: UserInfoResult?) {
        userInfoResult ?: return
        otherList.forEach {
            if (userInfoResult.uuid.equals(it.user_uuid)) {
                return
            }
        }
        val result = BeneficiaryResult().apply {
            percentage = 0
            type = 2
            user_uuid = userInfoResult.uuid
            avatar_url = userInfoResult.avatar_url
            nickname = userInfoResult.nickname
        }
        otherList.add(result)
        TaskNumDataManger.beneficiary[result.user_uuid] = result.percentage
        setPlatformNum()
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    fun finish401Event(finishEvent: Finish401Event) {
        finish()
    }

    /**
     * All handlers run on the main thread because they touch views. Each tool handler sets one
     * request field and reruns initGainTool, so the fees and icons follow the change.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun taskWeixinEvent(weixinEvent: TaskWeixinEvent) {
        createEventRequest.mp_notification = if (weixinEvent.isOpen) 1 else 0
        initGainTool()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun taskMeiYanEvent(taskMeiYanEvent: TaskMeiYanEvent) {
        createEventRequest.face_beauty = if (taskMeiYanEvent.isOpen) 1 else 0
        initGainTool()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun taskSpaceEvent(taskSpaceEvent: TaskSpaceEvent) {
        // Open maps to 0 and closed to a limit of 2500, which initGainTool reads as off.
        createEventRequest.photo_limit = if (taskSpaceEvent.isOpen) 0L else 2500L
        initGainTool()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun taskImageEvent(taskImageEvent: TaskImageEvent) {
        // File and uid are replaced together, so both always come from the same event.
        createEventRequest.cover_image_file = taskImageEvent.imageStr
        createEventRequest.cover_image_uid = taskImageEvent.imageUUid
        initGainTool()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun taskWaterMarkEvent(taskWaterMarkEvent: TaskWaterMarkEvent) {
        createEventRequest.watermarks = taskWaterMarkEvent.waterMarksResults
        initGainTool()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun taskVipEvent(taskVipEvent: TaskVipEvent) {
        createEventRequest.after_sales_service = taskVipEvent.afterService
        initGainTool()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun taskTimeEvent(taskTimeEvent: TaskTimeEvent) {
        createEventRequest.photo_lifetime = taskTimeEvent.photo_lifetime
        initGainTool()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun taskTipEvent(taskTipEvent: TaskTipEvent) {
        createEventRequest.announcement = taskTipEvent.tip
        initGainTool()
    }

}

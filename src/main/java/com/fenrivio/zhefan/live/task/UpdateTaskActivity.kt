/*
 * Edits an existing task on the create-task layout. It loads the fee table, then the task named by
 * the "uuid" extra, lets the user change name, description, price, discounts, photographers,
 * revenue shares and paid tools, and sends it all back with updateEvent. Every edit goes into one
 * CreateEventRequest; getTaskDetail replaces that request whole when the task arrives, and the
 * submit button reads it at the end. Share values are hundredths of a percent (10000 is 100%) and
 * live in the shared TaskNumDataManger, which initGainTool, setPlatformNum, the adapter callbacks
 * and the add and delete paths all update. The fee table must load before the task, because tool
 * pricing reads it.
 */
package com.fenrivio.zhefan.live.task

import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.text.SpannableString
import android.text.Spanned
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
import com.luck.picture.lib.tools.ToastUtils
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
import com.fenrivio.zhefan.api.result.TaskDetailBean
import com.fenrivio.zhefan.api.result.UserInfoResult
import com.fenrivio.zhefan.base.BaseActivity
import com.fenrivio.zhefan.live.SearchPhotographerActivity
import com.fenrivio.zhefan.live.TaskInterface
import com.fenrivio.zhefan.live.bean.CreateTaskEvent
import com.fenrivio.zhefan.live.bean.TaskFeeBean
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
import io.reactivex.functions.Consumer

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

import qiu.niorgai.StatusBarCompat

/**
 * Dialogs and this class write their results through the TaskInterface overrides setName, setDesc,
 * setPrize, setDiscount and deleteUser. getTaskDetail also calls the first four, so the screen and
 * the request are filled by one path whether a value comes from the server or from the user.
 */
class UpdateTaskActivity : BaseActivity(), TaskInterface {

    /**
     * Set to true only in onActivityResult, when a person is picked from search. After a
     * successful update it decides, with the list sizes, whether the summary dialog opens or the
     * screen closes.
     */
    var showResultDialog = false

    /**
     * The task as getTaskDetail loaded it. It stays null until that call succeeds, and stays null
     * for good when no uuid was passed. While it is null, the WeChat, beauty and space tools open
     * without the server's allow-to-update flags.
     */
    private var taskDetail: TaskDetailBean? = null

    /**
     * Fee table from TaskModel.feeApi, or from TaskModel.getFee when that call fails. While it is
     * null, initGainTool adds only the user's own minimum, changes no tool icon and just refreshes
     * the share display.
     */
    private var taskFee: TaskFeeBean? = null

    /**
     * Photographer rows. initPhotographer puts the current user first, so a size above 1 means
     * someone else was added. On submit, the non-empty uuids of these rows become the request's
     * photographers.
     */
    var photographerList = ArrayList<PhotographerResult>()

    /**
     * Two fixed split rows: the owner (type 1, 10000) and the photographer (type 0).
     * setBeneficiaries overwrites the photographer row with the loaded share. Type 1 rows are
     * never sent to the server.
     */
    var spiltList = ArrayList<BeneficiaryResult>()

    /**
     * Extra beneficiaries (type 2), from the loaded task or from search picks. Each also gets an
     * entry in TaskNumDataManger.beneficiary, keyed by user_uuid, which deleteUser removes again.
     */
    var otherList = ArrayList<BeneficiaryResult>()

    /**
     * The init methods bind each adapter to its list with setNewInstance. setPlatformNum calls
     * notifyData on both people adapters after every share change, so their rows redraw from the
     * shared counters.
     */
    private val photographerAdapter = CreatePhotographerAdapter()

    private val spiltAdapter = TaskPeopleAdapter()

    private val otherAdapter = TaskPeopleAdapter()

    /**
     * Holds every edit. It starts as the empty initial event, and buildTaskRequest replaces it
     * when the task loads, so any field set before that moment is overwritten by the loaded
     * values.
     */
    var createEventRequest = CreateEventRequest.buildInitEvent()

    /**
     * Task id from the intent. If it is empty, getTaskDetail returns at once and the request stays
     * the initial one. It is also passed to TaskImageActivity.
     */
    private var uuid: String = ""

    /**
     * Full promotion list, unselected entries included. setDiscount refills it; the submit handler
     * sends only the entries marked isSelect.
     */
    val promotionResults = ArrayList<PromotionResult>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_create_task)
        StatusBarCompat.setStatusBarColor(
            this,
            ContextCompat.getColor(this, R.color.picture_color_black)
        )
        // The uuid must be read before getTask, because the fee callbacks go straight on to
        // getTaskDetail, which needs it.
        intent?.apply {

            getStringExtra("uuid")?.let {
                uuid = it
            }

        }

        // Runs before any network call, so views, lists, adapters and listeners exist when the
        // async results arrive.
        initData()

        getTask()

        // Guarded because EventBus throws when a subscriber that is already registered registers
        // again. Events that arrive from here on rewrite request fields and rerun initGainTool.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Resets the shared counters this screen filled, so the next task screen does not start
        // from this task's shares. Unregistering keeps events from reaching a destroyed activity.
        TaskNumDataManger.clean()
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this)
        }

    }

    /**
     * Called once from onCreate. It sets the static texts, builds the three lists with their
     * adapters, draws the tool icons with no fee table yet (only the share display refreshes) and
     * wires every click handler.
     */
    private fun initData() {
        ZheFanApplication.getInstance().userInfo?.apply {
            // The owner name is replaced only when it is non-empty; otherwise the layout's default
            // text stays.
            if (!nickname.isNullOrEmpty()) {
                findViewById<AppCompatTextView>(R.id.create_task_task_create).text = nickname
                findViewById<AppCompatTextView>(R.id.create_task_tool_layout_owner_text).text =
                    nickname
            }
        }
        // The title and the submit button switch to the edit wording.
        findViewById<AppCompatTextView>(R.id.create_task_top_title).text = "修改任务"
        findViewById<AppCompatTextView>(R.id.create_task_bottom_create).text = "修改任务"

        findViewById<AppCompatTextView>(R.id.create_task_price_tip)?.let {
            val protocol = "《图片付费下载功能使用协议》"
            val string =
                "您已签署《图片付费下载功能使用协议》，平台从个人收入中收取10%用于完税、汇款提现、技术服务等。您可以适当提高售价"
            val sp = SpannableString(string)
            // The coloured and clickable range covers exactly the agreement title inside the
            // sentence, found by searching for it. End is start plus the title length.
            val startIndex = string.lastIndexOf(protocol)
            val endIndex = startIndex + protocol.length
            sp.setSpan(ForegroundColorSpan(Color.parseColor("#398BDC")), startIndex, endIndex,
                    Spanned.SPAN_INCLUSIVE_EXCLUSIVE)

            // Tapping the agreement name opens the agreement page in WebViewActivity. The colour
            // comes from the separate foreground span above.
            sp.setSpan(object : OriginalDrawStatusClickSpan() {

                override fun onClick(widget: View) {
                    WebViewActivity.start(
                        this@UpdateTaskActivity,
                        "照片付费下载功能使用协议",
                        "https://app.example/common/photo-paid-download-function-usage-agreement.html"
                    )
                }
            }, startIndex, endIndex, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)

            it.text = sp
            // Click spans in a TextView only receive taps once a movement method such as
            // LinkMovementMethod is set; without it, onClick never runs.
            it.movementMethod = LinkMovementMethod()
        }

        initPhotographer()
        initSpilt()
        initOther()
        initGainTool()
        initListener()
        initGainToolListener()
    }

    /**
     * Recomputes the minimum platform share from scratch. It resets to 0, adds the user's
     * min_percentage_for_platform, then adds the fee of each enabled tool and switches each icon
     * between its on and _not variant. Example: user minimum 500, WeChat on with fee 200 and a
     * cover set with fee 100 gives 800, shown as 8% after refresh. It runs after the fees load,
     * after the task loads and after every tool event; the reset at the start keeps these repeated
     * calls from adding up.
     */
    private fun initGainTool() {
        TaskNumDataManger.leastPlatformNum = 0
        ZheFanApplication.getInstance().userInfo?.apply {
            TaskNumDataManger.leastPlatformNum += this.min_percentage_for_platform
        }
        // Without a fee table, no icon changes and nothing beyond the user minimum is added; the
        // run branch still refreshes the display.
        taskFee?.let { fee ->
            if (createEventRequest.mp_notification == 1) {
                findViewById<SuperTextView>(R.id.create_task_tool_weixin).setDrawable(R.mipmap.icon_task_weixin)
                TaskNumDataManger.leastPlatformNum += fee.mp_notification
            } else {
                findViewById<SuperTextView>(R.id.create_task_tool_weixin).setDrawable(R.mipmap.icon_task_weixin_not)
            }

            if (createEventRequest.face_beauty == 1) {
                findViewById<SuperTextView>(R.id.create_task_tool_meiyan).setDrawable(R.mipmap.icon_task_meiyan)
                TaskNumDataManger.leastPlatformNum += fee.face_beauty
            } else {
                findViewById<SuperTextView>(R.id.create_task_tool_meiyan).setDrawable(R.mipmap.icon_task_meiyan_not)
            }

            // The space tool counts as on when photo_limit is 0. taskSpaceEvent writes 0 for on
            // and 2500 for off.
            if (createEventRequest.photo_limit == 0L) {
                findViewById<SuperTextView>(R.id.create_task_tool_space).setDrawable(R.mipmap.icon_task_space)
                TaskNumDataManger.leastPlatformNum += fee.photo_limit.fee_percentage
            } else {
                findViewById<SuperTextView>(R.id.create_task_tool_space).setDrawable(R.mipmap.icon_task_space_not)
            }

            // Watermark rule: a null or empty list is off, and exactly one entry of type 0 is off.
            // One entry of any other type, or two or more entries, is on and charged.
            if (createEventRequest.watermarks?.isNotEmpty() == true) {
                if (createEventRequest.watermarks?.size == 1) {
                    if (createEventRequest.watermarks?.get(0)?.type == 0) {
                        findViewById<SuperTextView>(R.id.create_task_tool_watemark).setDrawable(R.mipmap.icon_task_watermark_not)
                    } else {
                        findViewById<SuperTextView>(R.id.create_task_tool_watemark).setDrawable(R.mipmap.icon_task_watermark)
                        TaskNumDataManger.leastPlatformNum += fee.watermarks
                    }
                } else {
                    findViewById<SuperTextView>(R.id.create_task_tool_watemark).setDrawable(R.mipmap.icon_task_watermark)
                    TaskNumDataManger.leastPlatformNum += fee.watermarks
                }
            } else {
                findViewById<SuperTextView>(R.id.create_task_tool_watemark).setDrawable(R.mipmap.icon_task_watermark_not)
            }

            // The cover counts as set when any one of uid, file or url is non-empty.
            if (TextUtils.isEmpty(createEventRequest.cover_image_uid) && TextUtils.isEmpty(
                    createEventRequest.cover_image_file
                ) && TextUtils.isEmpty(createEventRequest.cover_image_url)
            ) {
                findViewById<SuperTextView>(R.id.create_task_tool_image).setDrawable(R.mipmap.icon_task_image_not)
            } else {
                findViewById<SuperTextView>(R.id.create_task_tool_image).setDrawable(R.mipmap.icon_task_image)
                TaskNumDataManger.leastPlatformNum += fee.cover_image
            }

            if (!TextUtils.isEmpty(createEventRequest.announcement)) {
                findViewById<SuperTextView>(R.id.create_task_tool_tips).setDrawable(R.mipmap.icon_task_tips)
                TaskNumDataManger.leastPlatformNum += fee.announcement
            } else {
                findViewById<SuperTextView>(R.id.create_task_tool_tips).setDrawable(R.mipmap.icon_task_tips_not)
            }

            // After-sales is on when either the mobile or the WeChat value is non-empty. A null
            // service, or both values empty, counts as off and is not charged.
            if (createEventRequest.after_sales_service != null) {
                if (TextUtils.isEmpty(createEventRequest.after_sales_service?.mobile)) {
                    if (TextUtils.isEmpty(createEventRequest.after_sales_service?.wechat)) {
                        findViewById<SuperTextView>(R.id.create_task_tool_vip).setDrawable(R.mipmap.icon_task_vip_not)
                    } else {
                        findViewById<SuperTextView>(R.id.create_task_tool_vip).setDrawable(R.mipmap.icon_task_vip)
                        TaskNumDataManger.leastPlatformNum += fee.after_sales_service
                    }
                } else {
                    findViewById<SuperTextView>(R.id.create_task_tool_vip).setDrawable(R.mipmap.icon_task_vip)
                    TaskNumDataManger.leastPlatformNum += fee.after_sales_service
                }
            } else {
                findViewById<SuperTextView>(R.id.create_task_tool_vip).setDrawable(R.mipmap.icon_task_vip_not)

            }

            // The time icon is always on. The fee comes from every photo_lifetime option whose
            // seconds equal the request's value: no match adds nothing, and several matches each
            // add.
            findViewById<SuperTextView>(R.id.create_task_tool_time).setDrawable(R.mipmap.icon_task_time)
            for (lifeTime in fee.photo_lifetime) {
                if (lifeTime.seconds == createEventRequest.photo_lifetime) {
                    TaskNumDataManger.leastPlatformNum += lifeTime.fee_percentage
                }
            }

            setPlatformNum()
        } ?: run {
            setPlatformNum()
        }
    }

        /**
         * TaskNumDataManger.refresh recomputes the derived shares, which are then shown as whole
         * percents by integer division (1550 shows "15%"). Add is enabled only while ownNum is
         * above 0, and subtract only while addPlatformNum is above 0, so the buttons cannot push
         * either one below zero. Both people adapters then redraw, since their rows read the same
         * counters.
         */
        private fun setPlatformNum() {
            TaskNumDataManger.refresh()
            findViewById<AppCompatTextView>(R.id.create_task_tool_text).text =
                (TaskNumDataManger.platformNum / 100).toString() + "%"
            findViewById<AppCompatImageView>(R.id.create_task_tool_add).isEnabled =
                TaskNumDataManger.ownNum > 0
            findViewById<AppCompatImageView>(R.id.create_task_tool_sub).isEnabled =
                TaskNumDataManger.addPlatformNum > 0
            findViewById<AppCompatTextView>(R.id.create_task_owner_num_text).text =
                (TaskNumDataManger.ownNum / 100).toString() + "%"
            otherAdapter.notifyData()
            spiltAdapter.notifyData()
        }

        /**
         * Wires the submit button, the platform step buttons and the launchers for the paid tool
         * screens.
         */
        private fun initGainToolListener() {
            findViewById<AppCompatTextView>(R.id.create_task_bottom_create).setOnClickListener {
                // Checks that a title is set and the price is positive. If not, it shows a toast
                // and stops before any request is built or sent.
                if (TextUtils.isEmpty(createEventRequest.title)) {
                    toast("请输入任务名称")
                    return@setOnClickListener
                }
                if (createEventRequest.photo_price <= 0) {
                    toast("请设置价格")
                    return@setOnClickListener
                }

                // When the list is empty, the request keeps the photographers it was built with.
                // Entries with a null or empty uuid are dropped.
                if (photographerList.isNotEmpty()) {
                    val photographers = ArrayList<String>()
                    for (p in photographerList) {
                        p.uuid?.apply {
                            if (isNotEmpty()) {
                                photographers.add(this)
                            }
                        }
                    }

                    createEventRequest.photographers = photographers
                }

                // Beneficiaries are rebuilt from both lists, skipping the owner row (type 1). The
                // sent order is the other beneficiaries (type 2), then the photographer split
                // (type 0), then one platform entry.
                val requestList = ArrayList<BeneficiaryRequest>()
                for (p in otherList) {
                    if (p.type != 1) {
                        val beneficiaryRequest = BeneficiaryRequest()
                        beneficiaryRequest.percentage = p.percentage
                        beneficiaryRequest.type = p.type
                        beneficiaryRequest.user_uuid = p.user_uuid
                        requestList.add(beneficiaryRequest)
                    }
                }

                for (p in spiltList) {
                    if (p.type != 1) {
                        val beneficiaryRequest = BeneficiaryRequest()
                        beneficiaryRequest.percentage = p.percentage
                        beneficiaryRequest.type = p.type
                        beneficiaryRequest.user_uuid = p.user_uuid
                        requestList.add(beneficiaryRequest)
                    }
                }

                // The platform entry (type 3, the same code setBeneficiaries reads back as the
                // platform share) is always added and carries platformNum, even when it is 0.
                var ownRequest = BeneficiaryRequest()
                ownRequest.percentage = TaskNumDataManger.platformNum
                ownRequest.type = 3
                requestList.add(ownRequest)
                createEventRequest.beneficiaries = requestList

                var pList: ArrayList<PromotionResult> = ArrayList()

                // Only a non-empty promotionResults replaces the request's promotions, and only
                // with its selected entries. If none are selected, an empty list is sent. If
                // promotions were never loaded or set, the request keeps whatever it was built
                // with.
                if (promotionResults.isNotEmpty()) {
                    for (p in promotionResults) {
                        if (p.isSelect) {
                            pList.add(p)
                        }
                    }
                    createEventRequest.promotions = pList
                }
                showLoadingDialog()
                // Sends the whole request. bindToLifecycle ties the subscription to the activity
                // lifecycle, so results are not delivered once the bound lifecycle event has
                // passed.
                ApiModel.getInstance().updateEvent(createEventRequest)
                        .compose(bindToLifecycle())
                        .subscribe(object : Consumer<String> {
                            override fun accept(t: String?) {
                                // When the task has an after-sales service, it is saved through
                                // TaskModel.saveAfterSales if there is no user info or if its
                                // mobile or WeChat differs from the profile values. An unchanged
                                // service skips the call.
                                createEventRequest.after_sales_service?.let { service ->
                                    ZheFanApplication.getInstance().userInfo?.apply {
                                        if ((TextUtils.isEmpty(after_sales_service_mobile) && !TextUtils.isEmpty(
                                                        service.mobile
                                                )
                                                        || TextUtils.isEmpty(after_sales_service_wechat) && !TextUtils.isEmpty(
                                                        service.wechat
                                                )
                                                        || after_sales_service_wechat != service.wechat
                                                        || after_sales_service_mobile != service.mobile)
                                        ) {
                                            TaskModel.saveAfterSales(service.mobile, service.wechat)
                                        }
                                    } ?: kotlin.run {
                                        TaskModel.saveAfterSales(service.mobile, service.wechat)
                                    }
                                }
                                dismissLoadingDialog()
                                toast("修改成功")
                                // CreateTaskEvent goes out on the default EventBus before this
                                // screen decides whether to close.
                                EventBus.getDefault().post(CreateTaskEvent())

                                // The summary dialog appears only when someone was picked from
                                // search in this session and there is at least one extra
                                // beneficiary or a photographer besides the current user. It lists
                                // the non-empty nicknames of beneficiaries, then photographers.
                                // Otherwise the screen finishes.
                                if (showResultDialog && (otherList.size > 0 || photographerList.size > 1)) {
                                    val userNameList = ArrayList<String>()
                                    for (p in otherList) {
                                        if (!TextUtils.isEmpty(p.nickname)) {
                                            p.nickname?.apply { userNameList.add(this) }
                                        }
                                    }
                                    for (p in photographerList) {
                                        if (!TextUtils.isEmpty(p.nickname)) {
                                            p.nickname?.apply { userNameList.add(this) }
                                        }
                                    }
                                    val successDialog =
                                            CreateTaskSuccessDialog.newInstance(userNameList)
                                    successDialog?.show(supportFragmentManager, "taskSuccessFragment")
                                } else {
                                    finish()
                                }
                            }
                        }, object : Consumer<Throwable> {
                            // On failure the error message is shown and loading is hidden. The
                            // request and lists stay as they were, so the user can press submit
                            // again.
                            override fun accept(t: Throwable?) {
                                toast(t?.message)
                                dismissLoadingDialog()
                            }
                        })
            }

            findViewById<AppCompatImageView>(R.id.create_task_top_go_back).setOnClickListener {
                finish()
            }

            findViewById<AppCompatImageView>(R.id.create_task_tool_sub).setOnClickListener {
                // Each tap lowers the extra platform share by 100 (one percentage point).
                // setPlatformNum then re-checks which step buttons stay enabled.
                TaskNumDataManger.addPlatformNum -= 100
                setPlatformNum()
            }

            findViewById<AppCompatImageView>(R.id.create_task_tool_add).setOnClickListener {
                // Each tap raises the extra platform share by 100. The button disables itself
                // through setPlatformNum once ownNum reaches 0.
                TaskNumDataManger.addPlatformNum += 100
                setPlatformNum()
            }

            findViewById<SuperTextView>(R.id.create_task_tool_weixin).setOnClickListener {
                // Before the task loads, the tool screen gets only the current on/off state. After
                // it loads, it also gets whether the server allows this setting to change.
                if (taskDetail == null) {
                    TaskWeixinActivity.start(
                            this,
                            createEventRequest.mp_notification == 1
                    )
                } else {
                    TaskWeixinActivity.start(
                            this,
                            createEventRequest.mp_notification == 1,
                            taskDetail?.event?.allow_to_update_mp_notification == 1
                    )

                }
            }

            findViewById<SuperTextView>(R.id.create_task_tool_meiyan).setOnClickListener {
                if (taskDetail == null) {
                    TaskMeiYanActivity.start(
                            this,
                            createEventRequest.face_beauty == 1
                    )
                } else {
                    TaskMeiYanActivity.start(
                            this,
                            createEventRequest.face_beauty == 1,
                            taskDetail?.event?.allow_to_update_face_beauty == 1
                    )
                }
            }

            findViewById<SuperTextView>(R.id.create_task_tool_space).setOnClickListener {


                // Passes "on" when photo_limit is 0, matching the rule initGainTool uses for the
                // space icon.
                if (taskDetail == null) {
                    TaskSpaceActivity.start(
                            this,
                            createEventRequest.photo_limit == 0L
                    )
                } else {
                    TaskSpaceActivity.start(
                            this,
                            createEventRequest.photo_limit == 0L,
                            taskDetail?.event?.allow_to_update_photo_limit == 1
                    )
                }
            }

            findViewById<SuperTextView>(R.id.create_task_tool_watemark).setOnClickListener {
                // Passes the current watermark list and the title. The matching handler below is
                // taskWaterMarkEvent.
                TaskWaterMarkActivity.start(
                    this,
                    createEventRequest.watermarks,
                    createEventRequest.title
                )
            }

            findViewById<SuperTextView>(R.id.create_task_tool_image).setOnClickListener {
                // Passes the current cover file and url with the task uuid. The matching handler
                // below is taskImageEvent, which clears the url.
                TaskImageActivity.start(
                    this,
                    createEventRequest.cover_image_file,
                    createEventRequest.cover_image_url,
                    uuid
                )
            }

            findViewById<SuperTextView>(R.id.create_task_tool_tips).setOnClickListener {
                TaskTipActivity.start(this, createEventRequest.announcement)
            }

            findViewById<SuperTextView>(R.id.create_task_tool_vip).setOnClickListener {
                TaskVipActivity.start(
                    this,
                    createEventRequest.after_sales_service
                )
            }

            findViewById<SuperTextView>(R.id.create_task_tool_time).setOnClickListener {
                TaskTimeActivity.start(
                    this,
                    createEventRequest.photo_lifetime
                )
            }
        }

        /**
         * Wires the expand toggle, the search launchers, and the dialogs for name, description,
         * price and discount.
         */
        private fun initListener() {
            findViewById<FrameLayout>(R.id.create_task_more)
                .setOnClickListener {

                    // The photographer section's visibility is the toggle state. All three
                    // sections show or hide together, and both arrow drawables flip to match.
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

            findViewById<AppCompatTextView>(R.id.create_task_name_add).setOnClickListener {
                // The search screen is started with 0 for photographers and 1 for other
                // beneficiaries. onActivityResult handles picks that return with request code 1001
                // and sorts them by result_type.
                SearchPhotographerActivity.start(this, 0)
            }

            findViewById<AppCompatTextView>(R.id.create_task_other_add).setOnClickListener {
                SearchPhotographerActivity.start(this, 1)
            }

            findViewById<AppCompatTextView>(R.id.create_task_task_name).setOnClickListener {
                // Each dialog opens with the current text. setName and setDesc are the
                // TaskInterface methods that store the new values in the view and the request.
                val nameDialog =
                    SettingTaskNameDialog.newInstance(findViewById<AppCompatTextView>(R.id.create_task_task_name).text.toString())
                nameDialog?.show(supportFragmentManager, "nameDialog")
            }

            findViewById<AppCompatTextView>(R.id.create_task_task_desc).setOnClickListener {
                val descDialog =
                    SettingTaskDescDialog.newInstance(findViewById<AppCompatTextView>(R.id.create_task_task_desc).text.toString())
                descDialog?.show(supportFragmentManager, "descDialog")
            }

            findViewById<AppCompatTextView>(R.id.create_task_price_price).setOnClickListener {
                val prizeDialog = SettingPrizeDialog.newInstance()
                prizeDialog?.show(supportFragmentManager, "prizeDialog")
            }

            findViewById<AppCompatTextView>(R.id.create_task_price_discount).setOnClickListener {
                val price = findViewById<AppCompatTextView>(R.id.create_task_price_price).text
                // A price must be shown first. The dialog gets the existing promotions when there
                // are any, otherwise only the price.
                if (price.isNullOrEmpty()) {
                    toast("请先添加价格")
                } else {

                    run {
                        if (promotionResults.isNotEmpty()) {

                            val discountDialog = SettingDiscountDialog.newInstance(
                                createEventRequest.photo_price,
                                promotionResults
                            )
                            discountDialog?.show(supportFragmentManager, "discountDialog")

                        } else {
                            val discountDialog =
                                SettingDiscountDialog.newInstance(createEventRequest.photo_price)
                            discountDialog?.show(supportFragmentManager, "discountDialog")
                        }
                    }
                }
            }

        }

        /**
         * Stores the raw int as photo_price and shows it through NumberUtils.formatPrice with the
         * per-photo suffix. Submit rejects a value of 0 or less.
         */
        override fun setPrize(prizeInt: Int) {
            val prizeStr = NumberUtils.formatPrice(prizeInt)
            findViewById<AppCompatTextView>(R.id.create_task_price_price).text = "$prizeStr" + "元/张"
            createEventRequest.photo_price = prizeInt
        }

        /**
         * Replaces promotionResults with the given list, unselected entries included. It builds
         * the label from the selected entries joined by "/": benefit_type 0 is a discount via
         * formatDiscount, 1 is a cut via formatPrice, and other types are stored but not labelled.
         * A null or empty list leaves promotionResults empty and shows "不优惠"; so does a list with
         * no selected entry.
         */
        override fun setDiscount(promotion: List<PromotionResult>?) {

            promotionResults.clear()

            if (promotion == null || promotion.isEmpty()) {
                findViewById<AppCompatTextView>(R.id.create_task_price_discount).text = "不优惠"
                return
            }

            var proStr = StringBuilder()

            for (p in promotion) {
                promotionResults.add(p)
                if (p.isSelect) {
                    if (proStr.isNotEmpty()) {
                        proStr.append("/")
                    }
                    if (p.benefit_type == 0) {
                        val discount = NumberUtils.formatDiscount(p.benefit)
                        proStr.append("满" + p.qualification + "张后全单打" + discount + "折 ")
                    } else if (p.benefit_type == 1) {
                        val cut = NumberUtils.formatPrice(p.benefit)
                        proStr.append("满" + p.qualification + "张减" + cut + "元 ")
                    }
                }
            }

            if (!TextUtils.isEmpty(proStr.toString())) {
                findViewById<AppCompatTextView>(R.id.create_task_price_discount).text =
                    proStr.toString()
            } else {
                findViewById<AppCompatTextView>(R.id.create_task_price_discount).text = "不优惠"
            }

        }

        /**
         * The description goes into the request's location field; getTaskDetail reads
         * event.location back through this method.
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
         * A photographer is only removed from photographerList and redrawn; shares do not change.
         * A beneficiary is removed through otherAdapter, its share entry is dropped from
         * TaskNumDataManger.beneficiary by user_uuid, and the share display is refreshed.
         */
        override fun deleteUser(baseUserResult: BaseUserResult?) {

            baseUserResult?.apply {
                if (this is PhotographerResult) {
                    photographerList.remove(this)
                    photographerAdapter.notifyDataSetChanged()
                } else if (this is BeneficiaryResult) {
                    otherAdapter.remove(this)
                    TaskNumDataManger.beneficiary.remove(this.user_uuid)
                    setPlatformNum()
                }
            }
        }

        /**
         * The adapter gets the otherList instance itself. A delete asks for confirmation in
         * DeletePhotographerDialog, and any share change in a row refreshes the platform and owner
         * display.
         */
        private fun initOther() {
            findViewById<RecyclerView>(R.id.create_task_other_content).layoutManager =
                LinearLayoutManager(this)
            findViewById<RecyclerView>(R.id.create_task_other_content).adapter = otherAdapter
            otherAdapter.setNewInstance(otherList)

            otherAdapter.setOnDeleteListener(object : TaskPeopleAdapter.OnDeleteListener {
                override fun onDeleteSpilt(createPhotographerBean: BeneficiaryResult) {

                    val deleteDialog = DeletePhotographerDialog.newInstance(createPhotographerBean)
                    deleteDialog?.show(supportFragmentManager, "spiltDelete")

                }

                override fun onNumChange() {
                    setPlatformNum()
                }
            })


        }

        /**
         * Adds the current user first, copied from the profile. addPhotographer later skips uuids
         * already present, so a loaded list that contains this user does not duplicate the row.
         * Without user info, the list starts empty.
         */
        private fun initPhotographer() {
            ZheFanApplication.getInstance().userInfo?.apply {
                var photographerResult = PhotographerResult()
                photographerResult.gender = gender
                photographerResult.contact_information = contact_information
                photographerResult.location = location
                photographerResult.mobile = mobile
                photographerResult.nickname = nickname
                photographerResult.uuid = uuid
                photographerResult.avatar_url = avatar_url
                photographerList.add(photographerResult)
            }

            findViewById<RecyclerView>(R.id.create_task_name_content).layoutManager =
                LinearLayoutManager(this)
            findViewById<RecyclerView>(R.id.create_task_name_content).adapter =
                photographerAdapter
            photographerAdapter.setNewInstance(photographerList)

            photographerAdapter.setOnDeleteListener(object :
                CreatePhotographerAdapter.OnDeleteListener {
                override fun onDeletePhotographer(createPhotographerBean: PhotographerResult) {

                    val deleteDialog = DeletePhotographerDialog.newInstance(createPhotographerBean)
                    deleteDialog?.show(supportFragmentManager, "photographerDelete")

                }
            })


        }

        /**
         * Builds the two fixed split rows: the owner at 10000 (100%) and the photographer at 0
         * until setBeneficiaries loads the real share. The delete callback for this list does
         * nothing, so both rows always stay.
         */
        private fun initSpilt() {
            val spiltBean = BeneficiaryResult()
            spiltBean.type = 1
            spiltBean.percentage = 10000
            spiltBean.nickname = ZheFanApplication.getInstance().userInfo?.nickname
            spiltBean.avatar_url = ZheFanApplication.getInstance().userInfo?.avatar_url
            spiltList.add(spiltBean)

            val otherSpiltBean = BeneficiaryResult()
            otherSpiltBean.type = 0
            otherSpiltBean.percentage = 0
            otherSpiltBean.nickname = "摄影师"
            spiltList.add(otherSpiltBean)

            findViewById<RecyclerView>(R.id.create_task_photographer_content).layoutManager =
                LinearLayoutManager(this)
            findViewById<RecyclerView>(R.id.create_task_photographer_content).adapter =
                spiltAdapter
            spiltAdapter.setOnDeleteListener(object : TaskPeopleAdapter.OnDeleteListener {
                override fun onNumChange() {
                    setPlatformNum()
                }

                override fun onDeleteSpilt(createPhotographerBean: BeneficiaryResult) {

                }
            })

            spiltAdapter.setNewInstance(spiltList)
        }

        override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
            super.onActivityResult(requestCode, resultCode, data)

            // Only request code 1001 with RESULT_OK and a non-null result_value is handled. The
            // value is cast to UserInfoResult. result_type 0 adds a photographer, and any other
            // value adds a beneficiary.
            if (requestCode == 1001 && resultCode == Activity.RESULT_OK && data != null) {
                val type = data.getIntExtra("result_type", 0)
                if (data.getSerializableExtra("result_value") != null) {
                    var userInfoResult = data.getSerializableExtra("result_value") as UserInfoResult
                    showResultDialog = true
                    if (type == 0) {
                        addPhotographer(userInfoResult)
                    } else {
                        addBeneficiary(userInfoResult)
                    }
                }
            }
        }

        /**
         * Ignores null input and any uuid already in the list. The comparison uses Kotlin's
         * null-safe String equals, so a null uuid matches an existing null uuid. Otherwise it
         * copies the profile fields into a new row at the end.
         */
        private fun addPhotographer(userInfoResult: UserInfoResult?) {
            userInfoResult ?: return
            if (photographerList.isNotEmpty()) {
                for (p in photographerList) {
                    if (userInfoResult.uuid.equals(p.uuid)) {
                        return
                    }
                }
            }
            val photoGrapher = PhotographerResult()
            photoGrapher.gender = userInfoResult.gender
            photoGrapher.contact_information = userInfoResult.contact_information
            photoGrapher.location = userInfoResult.location
            photoGrapher.mobile = userInfoResult.mobile
            photoGrapher.avatar_url = userInfoResult.avatar_url
            photoGrapher.nickname = userInfoResult.nickname
            photoGrapher.uuid = userInfoResult.uuid
            photographerList.add(photoGrapher)
            photographerAdapter.notifyDataSetChanged()
        }

        /**
         * Ignores null input and any uuid already in otherList. A new row starts as type 2 with
         * share 0. It is registered under its uuid in TaskNumDataManger.beneficiary, then the
         * display is refreshed.
         */
        private fun addBeneficiary(userInfoResult: UserInfoResult?) {

            userInfoResult ?: return

            if (otherList.isNotEmpty()) {
                for (p in otherList) {
                    if (userInfoResult.uuid.equals(p.user_uuid)) {
                        return
                    }
                }
            }

            val beneficiaryResult = BeneficiaryResult()
            beneficiaryResult.percentage = 0
            beneficiaryResult.type = 2
            beneficiaryResult.user_uuid = userInfoResult.uuid
            beneficiaryResult.avatar_url = userInfoResult.avatar_url
            beneficiaryResult.nickname = userInfoResult.nickname
            otherList.add(beneficiaryResult)
            TaskNumDataManger.beneficiary[beneficiaryResult.user_uuid] =
                beneficiaryResult.percentage
            setPlatformNum()
        }

        @Subscribe(threadMode = ThreadMode.MAIN)
        fun finish401Event(finishEvent: Finish401Event) {
            finish()
        }

        @Subscribe(threadMode = ThreadMode.MAIN)
        fun taskWeixinEvent(weixinEvent: TaskWeixinEvent) {
            // Each tool handler below writes one request field and reruns initGainTool, which
            // re-prices every tool and redraws the icons.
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
            // On maps to 0, which initGainTool counts as enabled; off maps to 2500.
            createEventRequest.photo_limit = if (taskSpaceEvent.isOpen) 0L else 2500L
            initGainTool()
        }

        @Subscribe(threadMode = ThreadMode.MAIN)
        fun taskImageEvent(taskImageEvent: TaskImageEvent) {
            createEventRequest.cover_image_file = taskImageEvent.imageStr
            createEventRequest.cover_image_uid = taskImageEvent.imageUUid
            // The url is cleared so the new file and uid replace the loaded cover. If both new
            // values are empty, the cover counts as unset and is no longer charged.
            createEventRequest.cover_image_url = null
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

        /**
         * Loads the task by uuid and copies it into the request, the views and the lists.
         * doOnError shows the message and hides loading. The empty error consumer in subscribe
         * keeps RxJava from raising an unhandled-error exception for the same failure.
         */
        fun getTaskDetail() {
            if (TextUtils.isEmpty(uuid)) {
                return
            }
            showLoadingDialog()
            ApiModel.getInstance().getTaskDetail(uuid)
                    .compose(bindToLifecycle())
                    .doOnError(object : Consumer<Throwable> {
                        override fun accept(t: Throwable?) {
                            ToastUtils.s(this@UpdateTaskActivity, t?.message)
                            dismissLoadingDialog()
                        }
                    })
                    .subscribe(object : Consumer<TaskDetailBean> {
                        override fun accept(task: TaskDetailBean) {
                            dismissLoadingDialog()
                            // The request is replaced whole. Name, description and price are then
                            // written back through the setters, so the views and the request hold
                            // the same values.
                            createEventRequest = CreateEventRequest.buildTaskRequest(task)
                            taskDetail = task
                            setDesc(task.event.location)
                            setName(task.event.title)
                            setPrize(task.event.photo_price)
                            // Every loaded promotion is marked selected, so setDiscount labels
                            // them all and submit sends them again unless the user changes them.
                            task.event.promotions?.let { result ->
                                if (result.isNotEmpty()) {
                                    for (p in result) {
                                        p.isSelect = true
                                    }
                                }
                            }
                            // Prices the tools from the newly built request before the lists are
                            // filled.
                            initGainTool()

                            setDiscount(task.event.promotions)
                            setPhotographer(task)
                            setBeneficiaries(task)
                            // Runs again after the photographer and share lists are filled, so the
                            // icons, the minimum and the share display reflect the loaded state.
                            initGainTool()
                        }
                    }, object : Consumer<Throwable> {
                        override fun accept(t: Throwable?) {
                            // The message and dialog are already handled in doOnError above.
                        }
                    })
        }

        /**
         * The fee table loads first; loading shows as soon as the call is subscribed. Both success
         * and failure go on to getTaskDetail, so loading the task never depends on the fee call.
         * On failure, TaskModel.getFee is used.
         */
        private fun getTask() {

            TaskModel.feeApi()
                    .compose(bindToLifecycle())
                    .subscribe(object : SingleObserver<TaskFeeBean> {
                        override fun onSubscribe(d: Disposable) {
                            showLoadingDialog()
                        }

                        override fun onSuccess(t: TaskFeeBean) {
                            dismissLoadingDialog()
                            taskFee = t
                            initGainTool()
                            getTaskDetail()
                        }

                        override fun onError(e: Throwable) {
                            dismissLoadingDialog()
                            taskFee = TaskModel.getFee()
                            initGainTool()
                            getTaskDetail()
                        }
                    })
        }

        /**
         * Sorts the loaded shares by type. Type 3 becomes the platform share in TaskNumDataManger.
         * Type 0 becomes the photographer share and is written into the type 0 split row. Type 2
         * is appended to otherList and the beneficiary map without a duplicate check. Any other
         * type is ignored. Example: [type 3 at 1500, type 0 at 2000, type 2 at 500] gives a
         * platform share of 15%, a photographer row of 2000 and one extra row of 500.
         */
        private fun setBeneficiaries(task: TaskDetailBean) {
            task.event.beneficiaries?.let { result ->
                if (result.isNotEmpty()) {
                    for (bene in result) {
                        // 3: platform share, 0: photographer share, 2: other beneficiary
                        when (bene.type) {
                            3 -> {
                                TaskNumDataManger.platformNum = bene.percentage
                                TaskNumDataManger.setUpDataPlatForNum(bene.percentage)
                                setPlatformNum()
                            }

                            0 -> {
                                TaskNumDataManger.photographerNum = bene.percentage
                                if (spiltList.isNotEmpty()) {
                                    for (spilt in spiltList) {
                                        if (spilt.type == 0) {
                                            spilt.percentage = TaskNumDataManger.photographerNum
                                        }
                                    }
                                }
                                setPlatformNum()
                            }

                            2 -> {
                                val beneficiaryResult = BeneficiaryResult()
                                beneficiaryResult.percentage = bene.percentage
                                beneficiaryResult.type = bene.type
                                beneficiaryResult.user_uuid = bene.user_uuid
                                beneficiaryResult.avatar_url = bene.avatar_url
                                beneficiaryResult.nickname = bene.nickname
                                otherList.add(beneficiaryResult)
                                TaskNumDataManger.beneficiary[beneficiaryResult.user_uuid] =
                                    beneficiaryResult.percentage
                                setPlatformNum()
                            }
                        }
                    }
                }
            }
        }

        /**
         * Converts each loaded photographer to a UserInfoResult so addPhotographer's duplicate
         * check and field copying are reused. A current user in the loaded list therefore merges
         * into the row initPhotographer added.
         */
        private fun setPhotographer(it: TaskDetailBean) {
            it.event.photographers?.let { result ->
                if (result.isNotEmpty()) {
                    for (photoGrapher in result) {
                        var resultInfo = UserInfoResult()
                        resultInfo.avatar_url = photoGrapher.avatar_url
                        resultInfo.contact_information = photoGrapher.contact_information
                        resultInfo.gender = photoGrapher.gender
                        resultInfo.location = photoGrapher.location
                        resultInfo.mobile = photoGrapher.mobile
                        resultInfo.nickname = photoGrapher.nickname
                        resultInfo.uuid = photoGrapher.uuid
                        addPhotographer(resultInfo)
                    }
                }
            }
        }
    }

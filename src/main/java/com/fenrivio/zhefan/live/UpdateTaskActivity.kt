/*
 * Edits an existing task: it loads the task's detail by uuid with ApiModel.getTaskDetail, fills
 * the form views, and lets the user change fields through dialogs, steppers, switches and search
 * screens before sending everything with updateEvent. The shared UpdateEventRequest holds the
 * edits. setName, setAddress, setPrize and setDiscount write both a view and the request as soon
 * as they run. Photographers, beneficiaries, beauty values, lifetime and watermark are copied into
 * the request only when the OK button is pressed. photographerList and spiltList back the two
 * RecyclerView adapters and are edited in place, each change followed by a notify call. Picking a
 * cover picture uploads it at once with getEventCoverCertificate, apart from the update request.
 */
package com.fenrivio.zhefan.live

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.LinearLayout
import android.widget.SeekBar

import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.cardview.widget.CardView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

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
import com.fenrivio.zhefan.api.request.BeneficiaryRequest
import com.fenrivio.zhefan.api.request.UpdateEventRequest
import com.fenrivio.zhefan.api.result.BaseUserResult
import com.fenrivio.zhefan.api.result.BeneficiaryResult
import com.fenrivio.zhefan.api.result.PhotographerResult
import com.fenrivio.zhefan.api.result.PromotionResult
import com.fenrivio.zhefan.api.result.TaskDetailBean
import com.fenrivio.zhefan.api.result.UserInfoResult
import com.fenrivio.zhefan.base.BaseActivity
import com.fenrivio.zhefan.live.adapter.CreatePhotographerAdapter
import com.fenrivio.zhefan.live.adapter.CreateSpiltAdapter
import com.fenrivio.zhefan.live.bean.CreateTaskEvent
import com.fenrivio.zhefan.live.dialog.DeletePhotographerDialog
import com.fenrivio.zhefan.live.dialog.SettingDiscountDialog
import com.fenrivio.zhefan.live.dialog.SettingPrizeDialog
import com.fenrivio.zhefan.live.dialog.SettingTaskNameDialog
import com.fenrivio.zhefan.utils.GlideEngine
import com.fenrivio.zhefan.utils.NumberUtils
import com.fenrivio.zhefan.weight.IndicatorSeekBar

import java.io.File

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

import qiu.niorgai.StatusBarCompat

/**
 * The TaskInterface overrides are the entry points that write values into the form. getTaskDetail
 * also goes through setName, setAddress, setDiscount (via setDiscounts) and setPrize when loading,
 * so loaded and edited values follow the same path.
 */
class UpdateTaskActivity : BaseActivity(), TaskInterface {
    companion object {
        /**
         * The task id travels under the "uuid" extra, which onCreate reads back. If the extra is
         * absent, uuid keeps its empty default.
         */
        fun start(context: Context, uuid: String) {
            val starter = Intent(context, UpdateTaskActivity::class.java)
            starter.putExtra("uuid", uuid)
            context.startActivity(starter)
        }
    }

    /**
     * Path of the last picked cover picture. It is set in onActivityResult and read again inside
     * the upload success callback to show the local file.
     */
    private var imagePath: String? = null
    /**
     * Beauty switch state. The switch click toggles it, loading sets it from face_beauty == 1, and
     * on submit it becomes face_beauty 1 or 0.
     */
    var isOpenBeauty = false
    /**
     * These same list instances are handed to the adapters in initData. The rest of the code edits
     * them in place and then notifies the adapter instead of assigning new lists.
     */
    var photographerList = ArrayList<PhotographerResult>()
    var spiltList = ArrayList<BeneficiaryResult>()
    private val photographerAdapter = CreatePhotographerAdapter()
    private val spiltAdapter = CreateSpiltAdapter()
    /**
     * Collects every edited value. The setters fill it during editing, the OK handler fills the
     * rest, and the whole object is sent to updateEvent.
     */
    val createEventRequest = UpdateEventRequest()

    /**
     * Id of the task being edited, used for the detail request and the cover upload. The request's
     * own uuid comes from the loaded event instead.
     */
    private var uuid = ""

    /**
     * Smoothing and whitening slider values. They start at 50 until the detail loads, the seek bar
     * listeners keep them current, and they reach the request only when beauty is on at submit.
     */
    var mopingValue = 50
    var meibaiValue = 50

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_update_task)
        StatusBarCompat.setStatusBarColor(
            this,
            ContextCompat.getColor(this, R.color.picture_color_black)
        )
        intent?.let {
            val uuid = it.getStringExtra("uuid")
            uuid?.let { uuid ->
                this.uuid = uuid
            }
        }
        // Listeners and adapters are wired before getTaskDetail starts, so its asynchronous result
        // fills views that are already set up. The isRegistered check prevents registering this
        // subscriber twice with EventBus.
        initListener()
        initData()
        getTaskDetail()
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this)
        }
    }

    /**
     * Closes this screen when a Finish401Event is posted; EventBus delivers it on the main thread.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun finish401Event(finishEvent: Finish401Event) {
        finish()
    }


    /**
     * Shows the logged-in user's nickname in tv_create when it is non-empty. It then binds both
     * lists to their RecyclerViews and routes row delete taps to a confirmation dialog.
     */
    private fun initData() {
        val userInfo = ZheFanApplication.getInstance().userInfo
        userInfo?.let {
            val nickname = userInfo.nickname
            if (nickname.isNullOrEmpty().not()) {
                val tvCreate = findViewById<AppCompatTextView>(R.id.tv_create)
                tvCreate.text = nickname
            }
        }

        findViewById<RecyclerView>(R.id.rl_create_task_split).layoutManager =
            LinearLayoutManager(this)
        findViewById<RecyclerView>(R.id.rl_create_task_photographer).layoutManager =
            LinearLayoutManager(this)
        findViewById<RecyclerView>(R.id.rl_create_task_split).adapter = spiltAdapter
        findViewById<RecyclerView>(R.id.rl_create_task_photographer).adapter = photographerAdapter
        // The adapters receive the activity's own lists, so later add and remove calls on
        // photographerList and spiltList change what the rows show once notified.
        photographerAdapter.setNewInstance(photographerList)
        spiltAdapter.setNewInstance(spiltList)

        // Tapping delete on a row only opens DeletePhotographerDialog with that row's item.
        // Removal from the list happens in deleteUser.
        photographerAdapter.onDeleteListener = object : CreatePhotographerAdapter.OnDeleteListener {
            override fun onDeletePhotographer(createPhotographerBean: PhotographerResult) {
                DeletePhotographerDialog.newInstance(createPhotographerBean)
                    .show(supportFragmentManager, "photographerDelete")
            }
        }
        spiltAdapter.onDeleteListener = object : CreateSpiltAdapter.OnDeleteListener {
            override fun onDeleteSpilt(createPhotographerBean: BeneficiaryResult) {
                DeletePhotographerDialog.newInstance(createPhotographerBean)
                    .show(supportFragmentManager, "spiltDelete")
            }
        }
    }

    /**
     * Renders isOpenBeauty as the switch icon and shows or hides the second beauty row. It then
     * pushes the stored slider values into both seek bars. It runs after each toggle and at the
     * end of loading, so the bars show the loaded values.
     */
    private fun setBeautySwitch() {
        if (isOpenBeauty) {
            findViewById<AppCompatImageView>(R.id.iv_beauty_switch).setImageResource(R.drawable.icon_beauty_switch_open)
            findViewById<LinearLayout>(R.id.ll_beauty_second).visibility = View.VISIBLE
        } else {
            findViewById<AppCompatImageView>(R.id.iv_beauty_switch).setImageResource(R.drawable.icon_beauty_switch_close)
            findViewById<LinearLayout>(R.id.ll_beauty_second).visibility = View.GONE
        }
        findViewById<IndicatorSeekBar>(R.id.indicator_seek_bar_moping).progress = mopingValue
        findViewById<IndicatorSeekBar>(R.id.indicator_seek_bar_meibai).progress = meibaiValue
    }

    private fun initListener() {
        // The watermark choice lives only in this view's selected state. Loading sets it and the
        // OK handler reads it back.
        findViewById<AppCompatImageView>(R.id.iv_select_water).setOnClickListener {
            findViewById<AppCompatImageView>(R.id.iv_select_water).isSelected =
                !findViewById<AppCompatImageView>(R.id.iv_select_water).isSelected
        }

        // Opens the text dialog with the current address and false. The name row below passes true
        // with the current title.
        findViewById<ConstraintLayout>(R.id.cl_name_address).setOnClickListener {
            SettingTaskNameDialog.newInstance(
                findViewById<AppCompatTextView>(R.id.tv_create_task_address).text.toString(),
                false
            ).show(supportFragmentManager, "addressDialog")
        }

        findViewById<ConstraintLayout>(R.id.cl_name_name).setOnClickListener {
            SettingTaskNameDialog.newInstance(
                findViewById<AppCompatTextView>(R.id.tv_create_task_title).text.toString(),
                true
            ).show(supportFragmentManager, "nameDialog")
        }

        findViewById<AppCompatImageView>(R.id.iv_beauty_switch).setOnClickListener {
            isOpenBeauty = !isOpenBeauty
            setBeautySwitch()
        }

        // Only onProgressChanged matters here: it keeps mopingValue equal to the bar. The touch
        // callbacks are required by the interface and do nothing.
        findViewById<IndicatorSeekBar>(R.id.indicator_seek_bar_moping).setOnSeekBarChangeListener(
            object : IndicatorSeekBar.OnIndicatorSeekBarChangeListener {
                override fun onProgressChanged(seekBar: SeekBar?, progress: Int, indicatorOffset: Float) {
                    mopingValue = progress
                }

                override fun onStartTrackingTouch(seekBar: SeekBar?) {
                }

                override fun onStopTrackingTouch(seekBar: SeekBar?) {
                }
            }
        )

        findViewById<IndicatorSeekBar>(R.id.indicator_seek_bar_meibai).setOnSeekBarChangeListener(
            object : IndicatorSeekBar.OnIndicatorSeekBarChangeListener {
                override fun onProgressChanged(seekBar: SeekBar?, progress: Int, indicatorOffset: Float) {
                    meibaiValue = progress
                }

                override fun onStartTrackingTouch(seekBar: SeekBar?) {
                }

                override fun onStopTrackingTouch(seekBar: SeekBar?) {
                }
            }
        )


        // Opens the price dialog; the chosen price is expected to come back through setPrize.
        findViewById<ConstraintLayout>(R.id.cl_prize_prize).setOnClickListener {
            SettingPrizeDialog.newInstance().show(supportFragmentManager, "prizeDialog")
        }

        // Discounts need a price, so an empty tv_prize text stops here with a toast. Otherwise the
        // dialog gets the current photo_price and the existing promotions, with an empty list
        // passed as null.
        findViewById<ConstraintLayout>(R.id.cl_prize_discount).setOnClickListener {
            val prize = findViewById<AppCompatTextView>(R.id.tv_prize).text
            if (prize == null || prize.isEmpty()) {
                toast("请先添加价格")
            } else {
                val list =
                    if (createEventRequest.promotions == null || createEventRequest.promotions!!.isEmpty() ) null else createEventRequest.promotions
                SettingDiscountDialog.newInstance(
                    createEventRequest.photo_price,
                    list
                )
                    .show(supportFragmentManager, "discountDialog")
            }

        }

        // Starts the search screen with 0 here and 1 for the split button below. onActivityResult
        // sends results with result_type 0 to addPhotographer and any other value to
        // addBeneficiary.
        findViewById<AppCompatTextView>(R.id.tv_photographer_add).setOnClickListener {
            SearchPhotographerActivity.start(this, 0)
        }

        findViewById<AppCompatTextView>(R.id.tv_split_add).setOnClickListener {
            SearchPhotographerActivity.start(this, 1)
        }

        // The day count is read back from the text view itself. Below 1 it steps by half a day,
        // otherwise by whole days. For example, 0.5 becomes 1.0 and shows "1", and 3 becomes 4 and
        // shows "4".
        findViewById<LinearLayout>(R.id.iv_day_add).setOnClickListener {
            var day =
                findViewById<AppCompatTextView>(R.id.tv_create_task_day_num).text.toString()
                    .toDouble()
            if (day < 1) {
                day += 0.5
            } else {
                day += 1.0
            }
            if (day >= 1) {
                findViewById<AppCompatTextView>(R.id.tv_create_task_day_num).text =
                    day.toInt().toString()
            } else {
                findViewById<AppCompatTextView>(R.id.tv_create_task_day_num).text =
                    day.toString()
            }
            // Together with the step sizes, these flags keep the stepper between 0.5 and 15 days.
            // Subtract disables at 0.5 and add disables at 15.
            findViewById<LinearLayout>(R.id.iv_day_sub).isEnabled = day > 0.5
            findViewById<LinearLayout>(R.id.iv_day_add).isEnabled = day < 15

        }

        // This mirrors the add step. At 1 or below it subtracts half a day, so 1 becomes 0.5 and
        // shows "0.5"; above 1 it subtracts a whole day, so 2 becomes 1 and shows "1".
        findViewById<LinearLayout>(R.id.iv_day_sub).setOnClickListener {
            var day =
                findViewById<AppCompatTextView>(R.id.tv_create_task_day_num).text.toString()
                    .toDouble()
            if (day <= 1) {
                day -= 0.5
            } else {
                day -= 1.0
            }
            if (day >= 1) {
                findViewById<AppCompatTextView>(R.id.tv_create_task_day_num).text =
                    day.toInt().toString()
            } else {
                findViewById<AppCompatTextView>(R.id.tv_create_task_day_num).text =
                    day.toString()
            }
            findViewById<LinearLayout>(R.id.iv_day_sub).isEnabled = day > 0.5
            findViewById<LinearLayout>(R.id.iv_day_add).isEnabled = day < 15
        }

        // Opens the picture picker for a single image with the camera allowed, without
        // compression, original-image control, preview or GIFs, styled by pictureParameterStyle.
        findViewById<AppCompatImageView>(R.id.iv_cover).setOnClickListener {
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


        findViewById<AppCompatTextView>(R.id.tv_ok).setOnClickListener {
            val taskName = findViewById<AppCompatTextView>(R.id.tv_create_task_title).text
            // A title is missing only when both the shown title and the request title are empty. A
            // title already loaded through setName passes this check.
            if (taskName.isNullOrEmpty() && createEventRequest.title.isNullOrEmpty()) {
                toast("请输入任务名称")
                return@setOnClickListener
            }

            // face_beauty is always written as 1 or 0. The slider values are written only when
            // beauty is on, so with it off the request keeps whatever white and smooth values it
            // already held.
            if (isOpenBeauty) {
                createEventRequest.face_beauty = 1
            } else {
                createEventRequest.face_beauty = 0
            }
            if (isOpenBeauty) {
                createEventRequest.face_beauty_white = meibaiValue
                createEventRequest.face_beauty_smooth = mopingValue
            }

            // The price check uses the displayed text. setPrize always fills it, so it is empty
            // only if no price was ever set.
            val prize = findViewById<AppCompatTextView>(R.id.tv_prize).text
            if (prize == null || prize.isEmpty()) {
                toast("请设置价格")
                return@setOnClickListener
            }

            //保存时间
            val day =
                findViewById<AppCompatTextView>(R.id.tv_create_task_day_num).text.toString()
                    .toDouble()
            // Converts days to seconds. For example, 0.5 days gives 43200 and 2 days gives 172800.
            createEventRequest.photo_lifetime =
                day * 24 * 60 * 60


            // Only the uuids of the photographers are sent. Entries whose uuid is null or empty
            // are skipped, and an empty list is sent when there are no photographers.
            if (photographerList.isNullOrEmpty().not()) {
                val photographers = ArrayList<String>()
                photographerList.forEach {
                    if (it.uuid.isNullOrEmpty().not()) {
                        it.uuid?.let { it1 -> photographers.add(it1) }
                    }
                }
                createEventRequest.photographers = photographers
            } else {
                createEventRequest.photographers = ArrayList()
            }

            // Rebuilds the beneficiary list from spiltList, leaving out entries of type 1 and
            // copying percentage, type and user_uuid for all others.
            val beneficiaries = ArrayList<BeneficiaryRequest>()
            spiltList.forEach {
                if (it.type != 1) {
                    val beneficiary = BeneficiaryRequest()
                    beneficiary.percentage = it.percentage
                    beneficiary.type = it.type
                    beneficiary.user_uuid = it.user_uuid
                    beneficiaries.add(beneficiary)
                }
            }
            createEventRequest.beneficiaries = beneficiaries
            // The watermark flag becomes 1 when the toggle is selected and 0 otherwise.
            if (findViewById<AppCompatImageView>(R.id.iv_select_water).isSelected) {
                createEventRequest.watermark_type_in_customer_side = 1
            } else {
                createEventRequest.watermark_type_in_customer_side = 0
            }
            showLoadingDialog()
            // The call is bound to the activity lifecycle. On success it posts CreateTaskEvent for
            // other screens and closes. On failure it shows the error message and the user stays
            // on the form.
            ApiModel.getInstance().updateEvent(createEventRequest).compose(bindToLifecycle())
                .subscribe({
                    dismissLoadingDialog()
                    toast("修改成功")
                    EventBus.getDefault().post(CreateTaskEvent())
                    finish()
                }, {
                    toast(it.message)
                    dismissLoadingDialog()
                })
        }

        findViewById<AppCompatImageView>(R.id.iv_go_back).setOnClickListener { finish() }
    }

    /**
     * Keeps the title view and request.title in step. The OK handler's name check depends on at
     * least one of them being set.
     */
    override fun setName(string: String) {
        findViewById<AppCompatTextView>(R.id.tv_create_task_title).text = string
        createEventRequest.title = string
    }

    override fun setAddress(string: String) {
        findViewById<AppCompatTextView>(R.id.tv_create_task_address).text = string
        createEventRequest.location = string
    }

    /**
     * prizeInt is the raw price stored in photo_price. NumberUtils.formatPrice only produces the
     * displayed number, followed by the per-photo unit text.
     */
    override fun setPrize(prizeInt: Int) {
        val prize = NumberUtils.formatPrice(prizeInt)
        findViewById<AppCompatTextView>(R.id.tv_prize).text = prize + "元/张"
        createEventRequest.photo_price = prizeInt
    }

    /**
     * Shows only the first promotion of the loaded list, or "no discount" when the list is null or
     * empty. Any further promotions are dropped from the request.
     */
    fun setDiscounts(promotions: ArrayList<PromotionResult>?) {
        var promotion: PromotionResult? = null
        if (!promotions.isNullOrEmpty()) {
            promotion = promotions.get(0)
        }
        setDiscount(promotion)
    }

    /**
     * The request always ends up with zero or one promotion. benefit_type 1 shows a fixed
     * reduction per photo count, 0 shows a whole-order discount rate, and any other type, like
     * null, clears promotions.
     */
    override fun setDiscount(promotion: PromotionResult?) {
        if (promotion == null) {
            findViewById<AppCompatTextView>(R.id.tv_create_discount).text = "不优惠"
            createEventRequest.promotions = ArrayList()
        } else {
            if (promotion.benefit_type == 1) {
                val prize = NumberUtils.formatPrice(promotion.benefit)
                findViewById<AppCompatTextView>(R.id.tv_create_discount).text =
                    "满" + promotion.qualification + "张减" + prize + "元"
                val promotionList = ArrayList<PromotionResult>(1)
                promotionList.add(promotion)
                createEventRequest.promotions = promotionList
            } else if (promotion.benefit_type == 0) {
                val discount = NumberUtils.formatDiscount(promotion.benefit)
                findViewById<AppCompatTextView>(R.id.tv_create_discount).text =
                    "满" + promotion.qualification + "张后全单打" + discount + "折"
                val promotionList = ArrayList<PromotionResult>(1)
                promotionList.add(promotion)
                createEventRequest.promotions = promotionList
            } else {
                findViewById<AppCompatTextView>(R.id.tv_create_discount).text = "不优惠"
                createEventRequest.promotions = ArrayList()
            }
        }
    }

    /**
     * Called with the item chosen in DeletePhotographerDialog. The runtime type picks the list,
     * removal uses the item's equals, and each adapter is refreshed with its own notify method.
     */
    override fun deleteUser(baseUserResult: BaseUserResult?) {
        if (baseUserResult == null) {
            return
        }
        if (baseUserResult is PhotographerResult) {
            photographerList.remove(baseUserResult)
            photographerAdapter.notifyDataSetChanged()
        } else if (baseUserResult is BeneficiaryResult) {
            spiltList.remove(baseUserResult)
            spiltAdapter.notifyData()
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Request code 1001 carries a searched user. result_value must be a UserInfoResult; a
        // missing value ends handling, and result_type 0 adds a photographer while anything else
        // adds a beneficiary.
        if (requestCode == 1001 && resultCode == Activity.RESULT_OK) {
            data?.let {
                val intExtra = it.getIntExtra("result_type", 0)
                if (it.getSerializableExtra("result_value") == null) return@let
                val userInfoResult = it.getSerializableExtra("result_value") as UserInfoResult
                if (intExtra == 0) {
                    addPhotographer(userInfoResult)
                } else {
                    addBeneficiary(userInfoResult)
                }
            }
        } else if (resultCode == Activity.RESULT_OK && requestCode == PictureConfig.CHOOSE_REQUEST) {
            data?.let {
                val selectList = PictureSelector.obtainMultipleResult(it)
                if (selectList.isNullOrEmpty().not()) {
                    // Starts from the picked file's realPath and prefers compressPath whenever
                    // that is non-empty.
                    imagePath = selectList[0].realPath
                    if (TextUtils.isEmpty(selectList[0].compressPath).not()) {
                        imagePath = selectList[0].compressPath
                    }

                    if (imagePath.isNullOrEmpty().not()) {
                        showLoadingDialog()
                        val file = File(imagePath!!)
                        // The upload runs only for a file that exists on disk. On success the
                        // local file is shown in the cover view instead of reloading a remote URL.
                        if (file.exists()) {
                            // The cover goes to the server right away under this task's uuid,
                            // separately from the update request sent by the OK button.
                            ApiModel.getInstance().getEventCoverCertificate(uuid,"", file)
                                .subscribe({
                                    dismissLoadingDialog()
                                    if (imagePath.isNullOrEmpty().not()) {
                                        val imageFile = File(imagePath!!)
                                        if (imageFile.exists()) {
                                            Glide.with(this).load(imageFile)
                                                .into(findViewById<AppCompatImageView>(R.id.iv_cover))
                                        }
                                    }
                                    toast("上传成功")
                                }, {
                                    dismissLoadingDialog()
                                    toast(it.message)
                                })
                        } else {
                            toast("封面图片为空")
                        }
                    }
                }
            }
        }
    }

    /**
     * Adds a photographer unless one with the same uuid is already listed. Matching is on uuid
     * alone, so two entries with null uuids also count as the same.
     */
    private fun addPhotographer(userInfoResult: UserInfoResult?) {
        if (userInfoResult == null) {
            return
        }
        if (photographerList.isNullOrEmpty().not()) {
            // forEach is inline, so this return leaves addPhotographer itself, not just the
            // lambda; nothing is added for a duplicate.
            photographerList.forEach {
                if (userInfoResult.uuid == it.uuid) {
                    //已经添加过
                    return
                }
            }
        }
        // Copies the contact and profile fields from the search result into the list's own
        // PhotographerResult type.
        val bean = PhotographerResult()
        bean.gender = userInfoResult.gender
        bean.contact_information = userInfoResult.contact_information
        bean.location = userInfoResult.location
        bean.mobile = userInfoResult.mobile
        bean.avatar_url = userInfoResult.avatar_url
        bean.nickname = userInfoResult.nickname
        bean.uuid = userInfoResult.uuid
        photographerList.add(bean)
        photographerAdapter.notifyDataSetChanged()
    }

    /**
     * Adds a split recipient unless its uuid already appears as some entry's user_uuid. New
     * entries start at percentage 0 with type 2.
     */
    private fun addBeneficiary(userInfoResult: UserInfoResult?) {
        if (userInfoResult == null) {
            return
        }
        if (spiltList.isNullOrEmpty().not()) {
            spiltList.forEach {
                if (userInfoResult.uuid == it.user_uuid) {
                    //已经添加过
                    return
                }
            }
        }

        val beneficiary = BeneficiaryResult()
        beneficiary.percentage = 0
        beneficiary.type = 2
        beneficiary.user_uuid = userInfoResult.uuid
        beneficiary.avatar_url = userInfoResult.avatar_url
        beneficiary.nickname = userInfoResult.nickname
        // The new entry is inserted at index size - 2 (or 0 for shorter lists), so the last two
        // entries stay at the end of the list. For example, with four entries (lastIndex 3) it
        // lands at index 2 and becomes the third row.
        spiltList.add((spiltList.lastIndex - 1).coerceAtLeast(0), beneficiary)
        spiltAdapter.notifyData()
    }

    /**
     * Loads the task and fills every part of the form, then shows the beauty section. Errors are
     * toasted in doOnError, and the empty error consumer below keeps subscribe from treating the
     * error as unhandled.
     */
    fun getTaskDetail() {
        showLoadingDialog()
        ApiModel.getInstance()
            .getTaskDetail(uuid)
            .compose(bindToLifecycle())
            .doOnError {
                ToastUtils.s(this@UpdateTaskActivity, it.message)
                dismissLoadingDialog()
            }.subscribe({
                dismissLoadingDialog()
                // The request takes its uuid from the loaded event, and updateEvent relies on it
                // to name the task being changed.
                createEventRequest.uuid = it.event.uuid
                setName(it.event.title)
                setAddress(it.event.location)
                setDiscounts(it.event.promotions)
                setPrize(it.event.photo_price)
                setPhotographer(it)
                setBeneficiaries(it)
                setCover(it.event.cover_image_url)
                // Any non-zero watermark type from the server shows as selected. Submitting then
                // writes it back as 1.
                findViewById<AppCompatImageView>(R.id.iv_select_water).isSelected =
                    it.event.watermark_type_in_customer_side != 0
                // Converts lifetime seconds to days and shows no less than 0.5. For example,
                // 172800 becomes 2.0 and shows "2", and 43200 becomes 0.5 and shows "0.5".
                var day = it.event.photo_lifetime.toDouble() / 86400
                if (day < 0.5) day = 0.5
                if (day >= 1) {
                    findViewById<AppCompatTextView>(R.id.tv_create_task_day_num).text =
                        day.toInt().toString()
                } else {
                    findViewById<AppCompatTextView>(R.id.tv_create_task_day_num).text =
                        day.toString()
                }
                findViewById<LinearLayout>(R.id.iv_day_sub).isEnabled = day > 0.5
                findViewById<LinearLayout>(R.id.iv_day_add).isEnabled = day < 15
                // Loads the beauty state and slider values before setBeautySwitch renders them.
                // This overwrites the default of 50.
                isOpenBeauty = it.event.face_beauty == 1
                meibaiValue = it.event.face_beauty_white
                mopingValue = it.event.face_beauty_smooth
                // The beauty card is hidden only when the app-wide beauty flag is off and this
                // task does not already have beauty on. A task saved with beauty on stays
                // editable.
                if (!ZheFanApplication.getInstance().isFaceBeautyEnable && it.event.face_beauty != 1) {
                    findViewById<CardView>(R.id.cv_beauty).visibility = View.GONE
                } else {
                    findViewById<CardView>(R.id.cv_beauty).visibility = View.VISIBLE
                }
                setBeautySwitch()
            }, {
                // already reported in doOnError
            })
    }

    /**
     * Loads the remote cover URL into the cover view and does nothing for a null or empty URL.
     */
    private fun setCover(image: String?) {
        if (image.isNullOrEmpty()) {
            return
        }
        Glide.with(this).load(image).into(findViewById<AppCompatImageView>(R.id.iv_cover))
    }

    /**
     * Appends each loaded beneficiary to spiltList as a BeneficiaryResult. Unlike addBeneficiary,
     * it keeps the server's order and percentages and does not check for duplicates.
     */
    private fun setBeneficiaries(taskDetail: TaskDetailBean) {
        val beneficiaries = taskDetail.event.beneficiaries
        if (beneficiaries.isNullOrEmpty().not()) {
            beneficiaries.forEach {
                val beneficiary = BeneficiaryResult()
                beneficiary.percentage = it.percentage
                beneficiary.type = it.type
                beneficiary.user_uuid = it.user_uuid
                beneficiary.avatar_url = it.avatar_url
                beneficiary.nickname = it.nickname
                spiltList.add(beneficiary)
                spiltAdapter.notifyData()
            }
        }
    }

    /**
     * Each loaded photographer is converted to a UserInfoResult and passed through
     * addPhotographer. This applies the same uuid duplicate check as photographers added by
     * search.
     */
    private fun setPhotographer(taskDetail: TaskDetailBean) {
        val photographers = taskDetail.event.photographers
        if (photographers.isNullOrEmpty().not()) {
            photographers.forEach {
                val bean = UserInfoResult()
                bean.avatar_url = it.avatar_url
                bean.contact_information = it.contact_information
                bean.gender = it.gender
                bean.location = it.location
                bean.mobile = it.mobile
                bean.nickname = it.nickname
                bean.uuid = it.uuid
                addPhotographer(bean)
            }
        }
    }

    /**
     * Builds the picker's look: title bar and status bar in bar_color, black title and button
     * texts, a grey text for incomplete selection, and the app's back icon and checkbox style.
     */
    private fun pictureParameterStyle(): PictureParameterStyle {
        val mPictureParameterStyle = PictureParameterStyle()
        mPictureParameterStyle.isChangeStatusBarFontColor = false
        mPictureParameterStyle.pictureTitleBarBackgroundColor =
            ContextCompat.getColor(this, R.color.bar_color)
        mPictureParameterStyle.pictureTitleTextColor =
            ContextCompat.getColor(this, R.color.c_000000)
        mPictureParameterStyle.pictureLeftBackIcon = R.mipmap.icon_go_back
        mPictureParameterStyle.pictureRightSelectedTextColor =
            ContextCompat.getColor(this, R.color.c_000000)
        mPictureParameterStyle.pictureRightDefaultTextColor =
            ContextCompat.getColor(this, R.color.c_000000)
        mPictureParameterStyle.pictureCheckedStyle = R.drawable.picture_checkbox_selector_style
        mPictureParameterStyle.pictureCompleteTextColor =
            ContextCompat.getColor(this, R.color.c_000000)
        mPictureParameterStyle.pictureStatusBarColor =
            ContextCompat.getColor(this, R.color.bar_color)
        mPictureParameterStyle.pictureUnCompleteTextColor =
            ContextCompat.getColor(this, R.color.c_666666)
        return mPictureParameterStyle
    }
}

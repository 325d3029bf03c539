/*
 * Builds a form for creating a live photo task and sends it as a CreateEventRequest, together with
 * an optional cover image path. The views show what the user has chosen, and createEventRequest
 * gathers title, location, price and promotions as the TaskInterface callbacks run. Beauty values,
 * photo lifetime, photographers, beneficiaries and watermark are copied into the request only when
 * tv_ok is tapped. photographerList and spiltList are handed to their adapters, and each add or
 * remove here is followed by an adapter refresh. onCreate wires the click handlers, fills both
 * lists and then registers with EventBus, and the screen closes itself on a Finish401Event.
 */
package com.fenrivio.zhefan.live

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
import com.luck.picture.lib.entity.LocalMedia
import com.luck.picture.lib.style.PictureParameterStyle
import com.fenrivio.zhefan.Finish401Event
import com.fenrivio.zhefan.R
import com.fenrivio.zhefan.ZheFanApplication
import com.fenrivio.zhefan.api.ApiModel
import com.fenrivio.zhefan.api.request.BeneficiaryRequest
import com.fenrivio.zhefan.api.request.CreateEventRequest
import com.fenrivio.zhefan.api.result.BaseUserResult
import com.fenrivio.zhefan.api.result.BeneficiaryResult
import com.fenrivio.zhefan.api.result.PhotographerResult
import com.fenrivio.zhefan.api.result.PromotionResult
import com.fenrivio.zhefan.api.result.UserInfoResult
import com.fenrivio.zhefan.base.BaseActivity
import com.fenrivio.zhefan.live.adapter.CreatePhotographerAdapter
import com.fenrivio.zhefan.live.adapter.CreateSpiltAdapter
import com.fenrivio.zhefan.live.bean.CreateTaskEvent
import com.fenrivio.zhefan.live.dialog.CreateTaskSuccessDialog
import com.fenrivio.zhefan.live.dialog.DeletePhotographerDialog
import com.fenrivio.zhefan.live.dialog.SettingDiscountDialog
import com.fenrivio.zhefan.live.dialog.SettingPrizeDialog
import com.fenrivio.zhefan.live.dialog.SettingTaskNameDialog
import com.fenrivio.zhefan.utils.GlideEngine
import com.fenrivio.zhefan.utils.NumberUtils
import com.fenrivio.zhefan.weight.IndicatorSeekBar
import io.reactivex.functions.Consumer
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import qiu.niorgai.StatusBarCompat
import java.io.File

/**
 * Implements TaskInterface, so setName, setAddress, setPrize, setDiscount and deleteUser are the
 * entry points that change this screen's state from outside.
 */
class CreateTaskActivity : BaseActivity(), TaskInterface {
    /**
     * Local path of the chosen cover, set in onActivityResult and passed as is to createEvent; it
     * stays null while no cover has been picked.
     */
    var imagePath: String? = null
    /**
     * Starts with the signed-in user when user info exists. addPhotographer appends only users
     * whose uuid is not already listed, and submit sends only the non-empty uuids.
     */
    var photographerList = ArrayList<PhotographerResult>()
    /**
     * After initData this holds, in order, the creator (type 1), 摄影师 (type 0) and 平台 (type 3).
     * addBeneficiary inserts type 2 rows in front of the last two, and the type 1 row is never
     * sent.
     */
    var spiltList = ArrayList<BeneficiaryResult>()
    /**
     * Toggled by iv_beauty_switch and decides face_beauty on submit. It starts false, so
     * ll_beauty_second starts hidden.
     */
    var isOpenBeauty = false
    private val photographerAdapter: CreatePhotographerAdapter = CreatePhotographerAdapter()
    private val spiltAdapter: CreateSpiltAdapter = CreateSpiltAdapter()
    /**
     * Filled in pieces: the callbacks set title, location, photo_price and promotions as soon as
     * they fire, and the submit handler adds the rest just before sending.
     */
    val createEventRequest = CreateEventRequest()
    /**
     * Shared by the seek bar listeners and setBeautySwitch, starting at 50. setBeautySwitch writes
     * them back onto the bars on each toggle, so a value dragged earlier is kept when the panel is
     * hidden and shown again.
     */
    var mopingValue = 50
    var meibaiValue = 50

    companion object {
        /**
         * Launches with no extras; the screen builds its first state from ZheFanApplication's
         * userInfo only.
         */
        fun start(context: Context) {
            context.startActivity(Intent(context, CreateTaskActivity::class.java))
        }

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_create_task)
        StatusBarCompat.setStatusBarColor(
            this,
            ContextCompat.getColor(this, R.color.picture_color_black)
        )
        // Handlers are wired before initData, but they read views and fields only when tapped, so
        // they see the seeded state.
        initListener()
        initData()
        // The guard avoids registering the same subscriber twice; onDestroy unregisters it with
        // the matching check.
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
     * Runs on the main thread, so finish() is called from the UI thread whenever a Finish401Event
     * is posted.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun finish401Event(finishEvent: Finish401Event) {
        finish()
    }

    private fun initData() {
        // The beauty card is shown only when the application reports face beauty enabled. When it
        // is hidden, isOpenBeauty stays false and submit sends face_beauty = 0.
        if (ZheFanApplication.getInstance().isFaceBeautyEnable()) {
            findViewById<CardView>(R.id.cv_beauty).visibility = View.VISIBLE
        } else {
            findViewById<CardView>(R.id.cv_beauty).visibility = View.GONE
        }
        // tv_create keeps its layout text when there is no user info or the nickname is null or
        // empty.
        ZheFanApplication.getInstance().userInfo?.let {
            if (!it.nickname.isNullOrEmpty()) {
                findViewById<AppCompatTextView>(R.id.tv_create).text = it.nickname
            }
        }
        // The creator's own split row is type 1 with percentage 10000, while the other built-in
        // rows start at 0.
        val me = BeneficiaryResult()
        me.type = 1
        me.percentage = 10000
        me.nickname = ZheFanApplication.getInstance().userInfo?.nickname
        me.avatar_url = ZheFanApplication.getInstance().userInfo?.avatar_url
        spiltList.add(me)
        val pingtai = BeneficiaryResult()
        pingtai.type = 3
        pingtai.percentage = 0
        pingtai.nickname = "平台"
        spiltList.add(pingtai)
        val sheying = BeneficiaryResult()
        sheying.type = 0
        sheying.percentage = 0
        sheying.nickname = "摄影师"
        // Inserted at index 1, so the order becomes creator, 摄影师, 平台; addBeneficiary later inserts
        // in front of the last two rows.
        spiltList.add(1, sheying)
        // Only when user info exists does the creator become the first photographer. Its uuid is
        // then part of the duplicate check in addPhotographer and of the submitted list.
        if (ZheFanApplication.getInstance().userInfo != null) {
            val photographerResult = PhotographerResult()
            photographerResult.gender = ZheFanApplication.getInstance().userInfo.gender
            photographerResult.contact_information =
                ZheFanApplication.getInstance().userInfo.contact_information
            photographerResult.location = ZheFanApplication.getInstance().userInfo.location
            photographerResult.mobile = ZheFanApplication.getInstance().userInfo.mobile
            photographerResult.nickname = ZheFanApplication.getInstance().userInfo.nickname
            photographerResult.uuid = ZheFanApplication.getInstance().userInfo.uuid
            photographerResult.avatar_url = ZheFanApplication.getInstance().userInfo.avatar_url
            photographerList.add(photographerResult)
        }
        findViewById<RecyclerView>(R.id.rl_create_task_split).layoutManager =
            LinearLayoutManager(this)
        findViewById<RecyclerView>(R.id.rl_create_task_photographer).layoutManager =
            LinearLayoutManager(this)
        findViewById<RecyclerView>(R.id.rl_create_task_split).adapter = spiltAdapter
        findViewById<RecyclerView>(R.id.rl_create_task_photographer).adapter = photographerAdapter
        // Both adapters receive the activity's own lists. Later edits here call
        // notifyDataSetChanged or notifyData to redraw them.
        photographerAdapter.setNewInstance(photographerList)
        spiltAdapter.setNewInstance(spiltList)
        // A delete tap in either list only opens a confirmation dialog; the lists themselves are
        // changed only in deleteUser.
        photographerAdapter.setOnDeleteListener(object :
            CreatePhotographerAdapter.OnDeleteListener {
            override fun onDeletePhotographer(createPhotographerBean: PhotographerResult) {
                DeletePhotographerDialog.newInstance(createPhotographerBean)
                    .show(supportFragmentManager, "photographerDelete")
            }

        })
        spiltAdapter.setOnDeleteListener(object : CreateSpiltAdapter.OnDeleteListener {
            override fun onDeleteSpilt(createPhotographerBean: BeneficiaryResult) {
                DeletePhotographerDialog.newInstance(createPhotographerBean)
                    .show(supportFragmentManager, "spiltDelete")
            }

        })
        // The watermark starts selected, so submit sends watermark_type_in_customer_side = 1
        // unless the user taps it off.
        findViewById<AppCompatImageView>(R.id.iv_select_water).isSelected = true
        // Brings the switch icon, the panel visibility and both slider positions in line with the
        // current fields.
        setBeautySwitch()
    }

    private fun setBeautySwitch() {
        if (isOpenBeauty) {
            findViewById<AppCompatImageView>(R.id.iv_beauty_switch).setImageResource(R.drawable.icon_beauty_switch_open)
            findViewById<LinearLayout>(R.id.ll_beauty_second).visibility = View.VISIBLE
        } else {
            findViewById<AppCompatImageView>(R.id.iv_beauty_switch).setImageResource(R.drawable.icon_beauty_switch_close)
            findViewById<LinearLayout>(R.id.ll_beauty_second).visibility = View.GONE
        }
        findViewById<IndicatorSeekBar>(R.id.indicator_seek_bar_moping).setProgress(mopingValue)
        findViewById<IndicatorSeekBar>(R.id.indicator_seek_bar_meibai).setProgress(meibaiValue)
    }

    private fun initListener() {
        // Each tap flips the selected state; submit reads it as the watermark flag.
        findViewById<AppCompatImageView>(R.id.iv_select_water).setOnClickListener {
            findViewById<AppCompatImageView>(R.id.iv_select_water).isSelected =
                !findViewById<AppCompatImageView>(R.id.iv_select_water).isSelected
        }
        // Both name rows open SettingTaskNameDialog with the text shown at that moment. The flag
        // is false for the address row and true for the title row.
        findViewById<ConstraintLayout>(R.id.cl_name_address).setOnClickListener {
            SettingTaskNameDialog.newInstance(
                findViewById<AppCompatTextView>(R.id.tv_create_task_address).text.toString(),
                false
            ).show(supportFragmentManager, "addressDialog")
        }
        findViewById<ConstraintLayout>(R.id.cl_name_name).setOnClickListener {
            SettingTaskNameDialog.newInstance(
                findViewById<AppCompatTextView>(R.id.tv_create_task_title).text.toString(), true
            ).show(supportFragmentManager, "nameDialog")
        }
        findViewById<AppCompatImageView>(R.id.iv_beauty_switch).setOnClickListener {
            isOpenBeauty = !isOpenBeauty
            setBeautySwitch()
        }
        findViewById<IndicatorSeekBar>(R.id.indicator_seek_bar_moping).setOnSeekBarChangeListener(
            object : IndicatorSeekBar.OnIndicatorSeekBarChangeListener {
                override fun onProgressChanged(
                    seekBar: SeekBar?,
                    progress: Int,
                    indicatorOffset: Float
                ) {
                    // Stored on every move, not only on release, so submit and setBeautySwitch
                    // read the latest position.
                    mopingValue = progress
                }

                override fun onStartTrackingTouch(seekBar: SeekBar?) {}
                override fun onStopTrackingTouch(seekBar: SeekBar?) {}
            })
        findViewById<IndicatorSeekBar>(R.id.indicator_seek_bar_meibai).setOnSeekBarChangeListener(
            object : IndicatorSeekBar.OnIndicatorSeekBarChangeListener {
                override fun onProgressChanged(
                    seekBar: SeekBar?,
                    progress: Int,
                    indicatorOffset: Float
                ) {
                    meibaiValue = progress
                }

                override fun onStartTrackingTouch(seekBar: SeekBar?) {}
                override fun onStopTrackingTouch(seekBar: SeekBar?) {}
            })
        findViewById<ConstraintLayout>(R.id.cl_prize_prize).setOnClickListener {
            SettingPrizeDialog.newInstance()
                .show(supportFragmentManager, "prizeDialog")
        }
        // A discount needs a price first, and tv_prize text is set only by setPrize. An existing
        // promotion list is passed along with the raw photo_price so the dialog can start from it.
        findViewById<ConstraintLayout>(R.id.cl_prize_discount).setOnClickListener {
            val prize = findViewById<AppCompatTextView>(R.id.tv_prize).text
            if (prize.isNullOrEmpty()) {
                toast("请先添加价格")
            } else {
                if (createEventRequest.promotions.isNullOrEmpty()) {
                    SettingDiscountDialog.newInstance(
                        createEventRequest.photo_price
                    ).show(supportFragmentManager, "discountDialog")
                } else {
                    SettingDiscountDialog.newInstance(
                        createEventRequest.photo_price,
                        createEventRequest.promotions
                    ).show(supportFragmentManager, "discountDialog")
                }
            }
        }
        // Passes 0 from the photographer row and 1 from the split row. onActivityResult sends
        // result_type 0 to addPhotographer and any other value to addBeneficiary.
        findViewById<AppCompatTextView>(R.id.tv_photographer_add).setOnClickListener {
            SearchPhotographerActivity.start(this, 0)
        }
        findViewById<AppCompatTextView>(R.id.tv_split_add).setOnClickListener {
            SearchPhotographerActivity.start(this, 1)
        }
        // The day count steps by 0.5 below one day and by 1 from one day up, so 0.5 becomes 1 and
        // then 2. Values of 1 or more show as whole numbers, and lower values show as "0.5".
        findViewById<LinearLayout>(R.id.iv_day_add).setOnClickListener {
            var day = findViewById<AppCompatTextView>(R.id.tv_create_task_day_num).text.toString()
                .toDouble()
            if (day < 1) {
                day += 0.5
            } else {
                day += 1
            }
            if (day >= 1) {
                findViewById<AppCompatTextView>(R.id.tv_create_task_day_num).text =
                    day.toInt().toString()
            } else {
                findViewById<AppCompatTextView>(R.id.tv_create_task_day_num).text = day.toString()
            }
            // Sub is enabled only above 0.5 and add only below 15, so the buttons keep the count
            // between 0.5 and 15. For example, 14 becomes 15 and add is then disabled.
            findViewById<LinearLayout>(R.id.iv_day_sub).isEnabled = day > 0.5
            findViewById<LinearLayout>(R.id.iv_day_add).isEnabled = day < 15
        }
        findViewById<LinearLayout>(R.id.iv_day_sub).setOnClickListener {
            var day =
                findViewById<AppCompatTextView>(R.id.tv_create_task_day_num).text.toString()
                    .toDouble()
            // This mirrors add: 2 becomes 1 through the else branch, and 1 becomes 0.5 through
            // this branch, which Double.toString then shows as "0.5".
            if (day <= 1) {
                day -= 0.5
            } else {
                day -= 1
            }
            if (day >= 1) {
                findViewById<AppCompatTextView>(R.id.tv_create_task_day_num).text =
                    day.toInt().toString()
            } else {
                findViewById<AppCompatTextView>(R.id.tv_create_task_day_num).text = day.toString()
            }
            findViewById<LinearLayout>(R.id.iv_day_sub).isEnabled = day > 0.5
            findViewById<LinearLayout>(R.id.iv_day_add).isEnabled = day < 15
        }
        // Opens a single-image gallery picker with a camera entry and no compression. The pick
        // comes back in onActivityResult under PictureConfig.CHOOSE_REQUEST.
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
                .forResult(PictureConfig.CHOOSE_REQUEST)
        }
        findViewById<AppCompatTextView>(R.id.tv_ok).setOnClickListener {
            // Submission stops only when both the shown title and createEventRequest.title are
            // empty.
            val title = findViewById<AppCompatTextView>(R.id.tv_create_task_title).text
            if (title.isNullOrEmpty()) {
                if (createEventRequest.title.isNullOrEmpty()) {
                    toast("请输入任务名称")
                    return@setOnClickListener
                }
            }
            // face_beauty is always set. The white and smooth values are set only when beauty is
            // on; otherwise createEventRequest keeps whatever it already held.
            if (isOpenBeauty) {
                createEventRequest.face_beauty = 1
            } else {
                createEventRequest.face_beauty = 0
            }
            if (isOpenBeauty) {
                createEventRequest.face_beauty_white = meibaiValue
                createEventRequest.face_beauty_smooth = mopingValue
            }
            // Only the price text is checked here; photo_price itself was already stored by
            // setPrize.
            val price = findViewById<AppCompatTextView>(R.id.tv_prize).text
            if (price.isNullOrEmpty()) {
                toast("请设置价格")
                return@setOnClickListener
            }
            // Converts days to seconds: 0.5 gives 43200 and 3 gives 259200.
            createEventRequest.photo_lifetime =
                findViewById<AppCompatTextView>(R.id.tv_create_task_day_num).text.toString()
                    .toDouble() * 24 * 60 * 60
            // Entries without a uuid are skipped. If the list is empty, photographers keeps its
            // previous value.
            if (photographerList.isNotEmpty()) {
                val uids = ArrayList<String>()
                for (user in photographerList) {
                    if (!user.uuid.isNullOrEmpty()) {
                        uids.add(user.uuid!!)
                    }
                }
                createEventRequest.photographers = uids
            }
            // Each split row that is not type 1 is sent with its type, percentage and user_uuid.
            // With no added users, this is the 摄影师 and 平台 rows, both at 0.
            val benenficiaries = ArrayList<BeneficiaryRequest>()
            for (spilt in spiltList) {
                if (spilt.type != 1) {
                    val request = BeneficiaryRequest()
                    request.percentage = spilt.percentage
                    request.type = spilt.type
                    request.user_uuid = spilt.user_uuid
                    benenficiaries.add(request)
                }
            }
            createEventRequest.beneficiaries = benenficiaries
            if (findViewById<AppCompatImageView>(R.id.iv_select_water).isSelected) {
                createEventRequest.watermark_type_in_customer_side = 1
            } else {
                createEventRequest.watermark_type_in_customer_side = 0
            }
            // The loading dialog is dismissed in both the success consumer and the error consumer.
            showLoadingDialog()
            // bindToLifecycle ties the request to this activity's lifecycle. On success a
            // CreateTaskEvent is posted and the success dialog is shown, but the screen itself is
            // not finished here.
            ApiModel.getInstance().createEvent(createEventRequest, imagePath).compose(
                bindToLifecycle()
            ).subscribe(object : Consumer<String> {
                override fun accept(t: String) {
                    dismissLoadingDialog()
                    EventBus.getDefault().post(CreateTaskEvent())
                    CreateTaskSuccessDialog.newInstance().show(supportFragmentManager, "taskSuccessFragment")
                }
            }, object : Consumer<Throwable> {
                override fun accept(t: Throwable) {
                    // The error message is shown as is and every field stays filled, so the user
                    // can tap tv_ok again.
                    toast(t.message)
                    dismissLoadingDialog()
                }
            })
        }
        findViewById<AppCompatImageView>(R.id.iv_go_back).setOnClickListener {
            finish()
        }
    }

    /**
     * Keeps the view and the request in step; the submit check accepts either one being non-empty.
     */
    override fun setName(name: String) {
        findViewById<AppCompatTextView>(R.id.tv_create_task_title).text = name
        createEventRequest.title = name
    }

    override fun setAddress(address: String) {
        findViewById<AppCompatTextView>(R.id.tv_create_task_address).text = address
        createEventRequest.location = address
    }

    /**
     * The label uses NumberUtils.formatPrice, while photo_price keeps the unformatted int. The
     * discount row passes that same int to SettingDiscountDialog.
     */
    override fun setPrize(prizeInt: Int) {
        var bilePrize = NumberUtils.formatPrice(prizeInt)
        findViewById<AppCompatTextView>(R.id.tv_prize).text = bilePrize + "元/张"
        createEventRequest.photo_price = prizeInt
    }

    /**
     * A null promotion, or any benefit_type other than 0 or 1, resets promotions to an empty list,
     * and the discount row then opens the dialog without promotions. Type 1 labels an amount via
     * formatPrice, and type 0 labels a discount via formatDiscount. In both cases promotions holds
     * just that one entry.
     */
    override fun setDiscount(promotion: PromotionResult?) {
        if (promotion == null) {
            findViewById<AppCompatTextView>(R.id.tv_create_discount).text = "不优惠"
            createEventRequest.promotions = ArrayList()
        } else {
            if (promotion.benefit_type == 1) {
                val bilePrize = NumberUtils.formatPrice(promotion.benefit)
                findViewById<AppCompatTextView>(R.id.tv_create_discount).text =
                    "满" + promotion.qualification + "张减" + bilePrize + "元"
                val promotions = ArrayList<PromotionResult>(1)
                promotions.add(promotion)
                createEventRequest.promotions = promotions
            } else if (promotion.benefit_type == 0) {
                val bileDiscount = NumberUtils.formatDiscount(promotion.benefit)
                findViewById<AppCompatTextView>(R.id.tv_create_discount).text =
                    "满" + promotion.qualification + "张后全单打" + bileDiscount + "折"
                val promotions = ArrayList<PromotionResult>(1)
                promotions.add(promotion)
                createEventRequest.promotions = promotions
            } else {
                findViewById<AppCompatTextView>(R.id.tv_create_discount).text = "不优惠"
                createEventRequest.promotions = ArrayList()
            }
        }
    }

    /**
     * Removes the item from whichever list matches its runtime type, comparing with equals. Null
     * and other BaseUserResult types are ignored.
     */
    override fun deleteUser(baseUserResult: BaseUserResult?) {
        if (baseUserResult == null) return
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
        // Needs a non-null result_value, which is cast to UserInfoResult. result_type defaults to
        // 0, so a result without a type adds a photographer.
        if (requestCode == 1001 && resultCode == RESULT_OK && data != null) {
            val type = data.getIntExtra("result_type", 0)
            if (data.getSerializableExtra("result_value") == null) return
            val userInfoResult = data.getSerializableExtra("result_value") as UserInfoResult
            if (type == 0) {
                addPhotographer(userInfoResult)
            } else {
                addBeneficiary(userInfoResult)
            }
        } else if (resultCode == RESULT_OK && requestCode == PictureConfig.CHOOSE_REQUEST) {
            if (data != null) {
                // Only the first picked item is used, and its compressPath wins over realPath when
                // it is non-empty.
                val list: List<LocalMedia>? = PictureSelector.obtainMultipleResult(data)
                if (!list.isNullOrEmpty()) {
                    this.imagePath = list[0].realPath
                    if (!TextUtils.isEmpty(list[0].compressPath)) {
                        this.imagePath = list[0].compressPath
                    }
                    // The preview is loaded into iv_cover only when the path is non-empty and the
                    // file exists.
                    if (imagePath.isNullOrEmpty()) return
                    val file = File(imagePath!!)
                    if (!file.exists()) return
                    Glide.with(this).load(file).into(findViewById<AppCompatImageView>(R.id.iv_cover))
                }
            }
        }
    }

    /**
     * A user whose uuid equals one already listed, including both being null, is ignored.
     * Otherwise the profile fields are copied into a new PhotographerResult and appended.
     */
    private fun addPhotographer(userInfoResult: UserInfoResult?) {
        if (userInfoResult == null) return
        if (photographerList.isNotEmpty()) {
            for (pgi in photographerList) {
                if (userInfoResult.uuid.equals(pgi.uuid)) {
                    return
                }
            }
        }
        val photographerResult = PhotographerResult()
        photographerResult.gender = userInfoResult.gender
        photographerResult.contact_information = userInfoResult.contact_information
        photographerResult.location = userInfoResult.location
        photographerResult.mobile = userInfoResult.mobile
        photographerResult.avatar_url = userInfoResult.avatar_url
        photographerResult.nickname = userInfoResult.nickname
        photographerResult.uuid = userInfoResult.uuid
        photographerList.add(photographerResult)
        photographerAdapter.notifyDataSetChanged()
    }

    /**
     * The duplicate check compares the new uuid with the user_uuid of every split row. New rows
     * are type 2 with percentage 0.
     */
    private fun addBeneficiary(userInfoResult: UserInfoResult?) {
        if (userInfoResult == null) return
        if (spiltList.isNotEmpty()) {
            for (pgi in spiltList) {
                if (userInfoResult.uuid.equals(pgi.user_uuid)) {
                    return
                }
            }
        }
        val userBeneficiaryResult = BeneficiaryResult()
        userBeneficiaryResult.percentage = 0
        userBeneficiaryResult.type = 2
        userBeneficiaryResult.user_uuid = userInfoResult.uuid
        userBeneficiaryResult.avatar_url = userInfoResult.avatar_url
        userBeneficiaryResult.nickname = userInfoResult.nickname
        // Inserts at lastIndex - 1. With [creator, 摄影师, 平台], lastIndex is 2, so the first added
        // user lands at index 1 and the next at index 2, and 摄影师 and 平台 stay last.
        spiltList.add(spiltList.lastIndex - 1, userBeneficiaryResult)
        spiltAdapter.notifyData()
    }

    /**
     * Colours, icons and checkbox style for the PictureSelector screens opened by the cover
     * picker; isChangeStatusBarFontColor is set to false.
     */
    private fun pictureParameterStyle(): PictureParameterStyle {
        val parameterStyle = PictureParameterStyle()
        parameterStyle.isChangeStatusBarFontColor = false
        parameterStyle.pictureTitleBarBackgroundColor =
            ContextCompat.getColor(this, R.color.bar_color)
        parameterStyle.pictureTitleTextColor =
            ContextCompat.getColor(this, R.color.c_000000)
        parameterStyle.pictureLeftBackIcon = R.mipmap.icon_go_back
        parameterStyle.pictureRightSelectedTextColor =
            ContextCompat.getColor(this, R.color.c_000000)
        parameterStyle.pictureRightDefaultTextColor =
            ContextCompat.getColor(this, R.color.c_000000)
        parameterStyle.pictureCheckedStyle = R.drawable.picture_checkbox_selector_style
        parameterStyle.pictureCompleteTextColor =
            ContextCompat.getColor(this, R.color.c_000000)
        parameterStyle.pictureStatusBarColor =
            ContextCompat.getColor(this, R.color.bar_color)
        parameterStyle.pictureUnCompleteTextColor =
            ContextCompat.getColor(this, R.color.c_666666)
        return parameterStyle
    }
}

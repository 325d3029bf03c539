/*
 * Shows one event's QR code in fifteen swipeable poster layouts and lets the user save, share or
 * retitle the layout on screen. onCreate reads the TaskDetailBean passed in by start. initView
 * then builds every page fragment from that bean's event fields inside a posted runnable, hands
 * them to MyPagerAdapter and sizes the page indicator to the adapter's count. The field pos tracks
 * the selected page, and the size label, save, share and title actions all resolve it through
 * currentPage. A Finish401Event posted on EventBus closes the screen; registration is tied to
 * onCreate and onDestroy.
 */
package com.fenrivio.zhefan.live.qr

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.TextView

import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import androidx.viewpager.widget.ViewPager

import com.fenrivio.zhefan.Finish401Event
import com.fenrivio.zhefan.R
import com.fenrivio.zhefan.api.ApiModel
import com.fenrivio.zhefan.api.config.Configuration
import com.fenrivio.zhefan.api.result.TaskDetailBean
import com.fenrivio.zhefan.base.BaseActivity
import com.fenrivio.zhefan.live.SubPictureDetail2Activity
import com.fenrivio.zhefan.live.dialog.SettingQrTitleDialog
import com.fenrivio.zhefan.live.qr.fragment.Qr11Fragment
import com.fenrivio.zhefan.live.qr.fragment.Qr1Fragment
import com.fenrivio.zhefan.live.qr.fragment.Qr21Fragment
import com.fenrivio.zhefan.live.qr.fragment.Qr2Fragment
import com.fenrivio.zhefan.live.qr.fragment.Qr31Fragment
import com.fenrivio.zhefan.live.qr.fragment.Qr3Fragment
import com.fenrivio.zhefan.live.qr.fragment.Qr41Fragment
import com.fenrivio.zhefan.live.qr.fragment.Qr4Fragment
import com.fenrivio.zhefan.live.qr.fragment.Qr51Fragment
import com.fenrivio.zhefan.live.qr.fragment.Qr5Fragment
import com.fenrivio.zhefan.live.qr.fragment.Qr61Fragment
import com.fenrivio.zhefan.live.qr.fragment.Qr6Fragment
import com.fenrivio.zhefan.live.qr.fragment.Qr71Fragment
import com.fenrivio.zhefan.live.qr.fragment.Qr7Fragment
import com.fenrivio.zhefan.live.qr.fragment.Qr8Fragment
import com.fenrivio.zhefan.live.qr.fragment.SaveImageInterface
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import com.zhpan.indicator.IndicatorView

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * Every page action first checks that myPagerAdapter is non-null and that pos is inside its count.
 * Until the posted setup in initView has run, or when no bean was passed, those actions do
 * nothing.
 */
class NewQRLiveActivity : BaseActivity() {
    /**
     * Stays null when the intent carries no "data" extra or the extra is not a TaskDetailBean. In
     * that case initView skips the whole pager setup and the sub-code count text.
     */
    var taskDetailBean: TaskDetailBean? = null

    /**
     * Each page fragment field is assigned only inside the runnable posted in initView. The fields
     * are read once there, with !!, to build the adapter list.
     */
    var qr1: Qr1Fragment? = null
    var qr11: Qr11Fragment? = null

    var qr2: Qr2Fragment? = null
    var qr21: Qr21Fragment? = null


    var qr3: Qr3Fragment? = null
    var qr31: Qr31Fragment? = null

    var qr4: Qr4Fragment? = null
    var qr41: Qr41Fragment? = null

    var qr5: Qr5Fragment? = null
    var qr51: Qr51Fragment? = null


    var qr6: Qr6Fragment? = null
    var qr61: Qr61Fragment? = null


    var qr7: Qr7Fragment? = null
    var qr71: Qr71Fragment? = null

    var qr8: Qr8Fragment? = null
    /**
     * Set once inside the posted runnable and never replaced afterwards.
     */
    var myPagerAdapter: MyPagerAdapter? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_qr_live_new)
        val intent = intent
        if (intent != null) {
            // The key "data" must match the one start writes.
            val data = intent.getSerializableExtra("data")
            if (data != null && data is TaskDetailBean) {
                taskDetailBean = data
            }
        }
        initView()
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this)
        }
    }

    private fun initView() {
        findViewById<AppCompatImageView>(R.id.iv_qr_big_go_back).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                this@NewQRLiveActivity.finish()
            }
        })

        findViewById<AppCompatTextView>(R.id.iv_qr_tv_num).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                taskDetailBean?.let {
                    SubPictureDetail2Activity.start(this@NewQRLiveActivity, it.event.uuid)
                }
            }
        })
        // Opens a WeChat mini program through the WeChat SDK and passes the event's qr_code_name
        // as a query parameter of the page path. The tap does nothing when no bean was passed in.
        findViewById<TextView>(R.id.tv_share_look).setOnClickListener(object : View.OnClickListener {

            override fun onClick(v: View?) {
                taskDetailBean?.let {
                    val api: IWXAPI = WXAPIFactory.createWXAPI(this@NewQRLiveActivity, Configuration.wx_appid)
                    val req = WXLaunchMiniProgram.Req()
                    req.userName = "YOUR_MINI_PROGRAM_ID"
                    req.path = "/pages/index/index?qr_code_name=${it.event.qr_code_name}"
                    req.miniprogramType = 0
                    api.sendReq(req)

                }
            }
        })

        // The shadowing lambda parameter is non-null, so the nested runnables can read the event
        // fields without further checks.
        taskDetailBean?.let { taskDetailBean ->
            findViewById<AppCompatTextView>(R.id.iv_qr_tv_num).text = "${taskDetailBean.event.sub_event_count}个子二维码"
            // Posting waits until the pager has been laid out. Read directly in onCreate,
            // measuredHeight would still be 0.
            findViewById<ViewPager>(R.id.vp_content)?.post(object : Runnable {
                override fun run() {
                    // Written to the shared ApiModel instance before any page fragment is created,
                    // so the value is already in place when the fragments are constructed.
                    ApiModel.getInstance().height = findViewById<ViewPager>(R.id.vp_content).measuredHeight.toLong()
                    qr1 = Qr1Fragment.newInstance(
                        taskDetailBean.event.announcement,
                        taskDetailBean.event.title,
                        taskDetailBean.event.qr_code_image_url,
                        taskDetailBean.event.qr_code_name
                    )

                    qr2 = Qr2Fragment.newInstance(
                        taskDetailBean.event.announcement,
                        taskDetailBean.event.title,
                        taskDetailBean.event.qr_code_image_url,
                        taskDetailBean.event.qr_code_name
                    )

                    qr3 = Qr3Fragment.newInstance(
                        taskDetailBean.event.announcement,
                        taskDetailBean.event.title,
                        taskDetailBean.event.qr_code_image_url,
                        taskDetailBean.event.qr_code_name
                    )


                    qr4 = Qr4Fragment.newInstance(
                        taskDetailBean.event.announcement,
                        taskDetailBean.event.title,
                        taskDetailBean.event.qr_code_image_url,
                        taskDetailBean.event.qr_code_name
                    )


                    qr5 = Qr5Fragment.newInstance(
                        taskDetailBean.event.announcement,
                        taskDetailBean.event.title,
                        taskDetailBean.event.qr_code_image_url,
                        taskDetailBean.event.qr_code_name
                    )


                    qr6 = Qr6Fragment.newInstance(
                        taskDetailBean.event.announcement,
                        taskDetailBean.event.title,
                        taskDetailBean.event.qr_code_image_url,
                        taskDetailBean.event.qr_code_name
                    )

                    qr7 = Qr7Fragment.newInstance(
                        taskDetailBean.event.announcement,
                        taskDetailBean.event.title,
                        taskDetailBean.event.qr_code_image_url,
                        taskDetailBean.event.qr_code_name
                    )

                    // Unlike Qr1 to Qr7, this page receives cover_image_url in the first slot
                    // instead of announcement.
                    qr8 = Qr8Fragment.newInstance(
                        taskDetailBean.event.cover_image_url,
                        taskDetailBean.event.title,
                        taskDetailBean.event.qr_code_image_url,
                        taskDetailBean.event.qr_code_name
                    )


                    qr11 = Qr11Fragment.newInstance(taskDetailBean.event.cover_image_url, taskDetailBean.event.announcement,taskDetailBean.event.title, taskDetailBean.event.qr_code_image_url, taskDetailBean.event.qr_code_name)

                    qr21 = Qr21Fragment.newInstance(taskDetailBean.event.cover_image_url, taskDetailBean.event.announcement,taskDetailBean.event.title, taskDetailBean.event.qr_code_image_url, taskDetailBean.event.qr_code_name)

                    qr31 = Qr31Fragment.newInstance(taskDetailBean.event.cover_image_url, taskDetailBean.event.announcement,taskDetailBean.event.title, taskDetailBean.event.qr_code_image_url, taskDetailBean.event.qr_code_name)

                    qr41 = Qr41Fragment.newInstance(taskDetailBean.event.cover_image_url, taskDetailBean.event.announcement,taskDetailBean.event.title, taskDetailBean.event.qr_code_image_url, taskDetailBean.event.qr_code_name)

                    qr51 = Qr51Fragment.newInstance(taskDetailBean.event.cover_image_url, taskDetailBean.event.announcement,taskDetailBean.event.title, taskDetailBean.event.qr_code_image_url, taskDetailBean.event.qr_code_name)

                    qr61 = Qr61Fragment.newInstance(taskDetailBean.event.cover_image_url, taskDetailBean.event.announcement,taskDetailBean.event.title, taskDetailBean.event.qr_code_image_url, taskDetailBean.event.qr_code_name)

                    qr71 = Qr71Fragment.newInstance(taskDetailBean.event.cover_image_url, taskDetailBean.event.announcement,taskDetailBean.event.title, taskDetailBean.event.qr_code_image_url, taskDetailBean.event.qr_code_name)


                    // The list order fixes the page positions. Qr1 to Qr7 take positions 0 to 6,
                    // Qr11 to Qr71 take 7 to 13, and Qr8 is last at 14. For example, pos 7
                    // resolves to qr11.
                    myPagerAdapter = MyPagerAdapter(
                        supportFragmentManager, mutableListOf<Fragment>(
                            qr1!!,
                            qr2!!,
                            qr3!!,
                            qr4!!,
                            qr5!!,
                            qr6!!,
                            qr7!!,
                            qr11!!,
                            qr21!!,
                            qr31!!,
                            qr41!!,
                            qr51!!,
                            qr61!!,
                            qr71!!,
                            qr8!!,
                        )
                    )
                    findViewById<ViewPager>(R.id.vp_content).adapter = myPagerAdapter
                    // With 15 pages, a limit of 15 pages on each side keeps every page fragment
                    // alive. Switching pages then never destroys a page's view.
                    findViewById<ViewPager>(R.id.vp_content).offscreenPageLimit = 15
                    // Posted again so the indicator gets its page count only after the adapter has
                    // been attached in the same pass.
                    findViewById<IndicatorView>(R.id.indicator_view).post(object : Runnable {
                        override fun run() {
                            findViewById<IndicatorView>(R.id.indicator_view).setPageSize(myPagerAdapter!!.count)
                            findViewById<IndicatorView>(R.id.indicator_view).notifyDataChanged()
                        }
                    })

                }
            })
            // Runs 300 ms later than the setup post, on the pager's handler. The range check
            // protects the size label in case the adapter is still missing at that point.
            findViewById<ViewPager>(R.id.vp_content).postDelayed(object : Runnable {
                override fun run() {
                    // pos is still 0 here unless the user has already swiped, so this normally
                    // restores the first page.
                    findViewById<ViewPager>(R.id.vp_content).setCurrentItem(pos)
                    if (myPagerAdapter != null && pos >= 0 && pos < myPagerAdapter!!.count) {
                        // Takes the fragment the pager shows, which after a restore is the one the
                        // fragment manager holds.
                        val item = currentPage()
                        val pair = item.getViewSize()
                        findViewById<AppCompatTextView>(R.id.tv_size).text = "图片尺寸：${pair.first.toInt()}x${pair.second.toInt()}"
                    }
                }
            }, 300)
        }


        // These slider settings apply whether or not a bean was passed in. The page count is only
        // set later by the posted runnable.
        findViewById<IndicatorView>(R.id.indicator_view).apply {
            setSliderColor(ContextCompat.getColor(this@NewQRLiveActivity, R.color.c_F5F5F5), ContextCompat.getColor(
                    this@NewQRLiveActivity,
                    R.color.c_FFE495
                )
            )
            setSliderWidth(resources.getDimension(R.dimen.dp_10));
            setSliderHeight(resources.getDimension(R.dimen.dp_3));
            setSliderGap(resources.getDimension(R.dimen.dp_3));
            setSlideMode(0)
            setIndicatorStyle(4)

        }



        findViewById<ViewPager>(R.id.vp_content).addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
                findViewById<IndicatorView>(R.id.indicator_view).onPageScrolled(position, positionOffset, positionOffsetPixels)

            }


            // The indicator is driven by hand from these callbacks rather than being bound to the
            // pager.
            override fun onPageSelected(position: Int) {
                findViewById<IndicatorView>(R.id.indicator_view).onPageSelected(position)
                // This is the only place pos changes after its initial value of 0. The save, share
                // and title actions all read it.
                pos = position
                if (myPagerAdapter != null && pos >= 0 && pos < myPagerAdapter!!.count) {
                    val item = currentPage()
                    val pair = item.getViewSize()
                    findViewById<AppCompatTextView>(R.id.tv_size).text = "图片尺寸：${pair.first.toInt()}x${pair.second.toInt()}"
                }
            }

            override fun onPageScrollStateChanged(state: Int) {

            }

        })


        // Saving is delegated to the current page through SaveImageInterface. What the call does
        // is up to each fragment.
        findViewById<TextView>(R.id.tv_save_qr).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                if (myPagerAdapter != null && pos >= 0 && pos < myPagerAdapter!!.count) {
                    val item = currentPage()
                    item.saveImage()
                }
            }

        })


        findViewById<TextView>(R.id.tv_share_qr).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                if (myPagerAdapter != null && pos >= 0 && pos < myPagerAdapter!!.count) {
                    val item = currentPage()
                    item.shareImage()
                }
            }

        })


    }


    /**
     * Serves fragments from a fixed list. FragmentPagerAdapter keeps each instantiated fragment
     * attached in the fragment manager under a tag built from the pager id and getItemId.
     */
    class MyPagerAdapter(fm: FragmentManager, private val fragments: List<Fragment>)
        :
        FragmentPagerAdapter(fm) {
        override fun getCount(): Int {
            return fragments.size
        }

        /**
         * Returns the pre-built instance rather than creating a new one. After the fragment
         * manager restores its pages, the instance it holds can differ from the one at this list
         * position.
         */
        override fun getItem(position: Int): Fragment {
            return fragments[position]
        }
    }

    /**
     * Defaults to 0, which matches the pager's first page before any selection event.
     */
    var pos = 0
    override fun onDestroy() {
        super.onDestroy()
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);//解注册
        }

    }

    /**
     * Delivered on the main thread, so it is safe to call finish() here even when the event is
     * posted from a background thread.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun finish401Event(finishEvent: Finish401Event) {
        this.finish()
    }

    companion object {
        /**
         * A null bean is simply left out of the intent, and the activity then opens with an empty
         * pager.
         */
        fun start(context: Context, taskDetailBean: TaskDetailBean?) {
            val intent = Intent(context, NewQRLiveActivity::class.java)
            taskDetailBean?.let {
                intent.putExtra("data", taskDetailBean)
            }
            context.startActivity(intent)
        }
    }

    fun showTitleDialog(title: String) {
        SettingQrTitleDialog.newInstance(title).show(supportFragmentManager, "settingQrTitleDialog")
    }


    /**
     * Applies the title to whichever page is selected when the call arrives, not to the page that
     * was showing when the dialog opened.
     */
    fun setFragmentTitle(title: String) {
        if (myPagerAdapter != null && pos >= 0 && pos < myPagerAdapter!!.count) {
            val item = currentPage()
            item.setTitleContent(title)
        }
    }

    /**
     * Every page in the adapter list must implement SaveImageInterface; otherwise the cast throws
     * a ClassCastException. The caller must have checked myPagerAdapter and pos first.
     */
    private fun currentPage(): SaveImageInterface {
        // Rebuilds the "android:switcher:<viewId>:<itemId>" tag that FragmentPagerAdapter uses.
        // getItemId is not overridden, so with pos 3 the tag ends in ":3".
        val tag = "android:switcher:" + R.id.vp_content + ":" + myPagerAdapter!!.getItemId(pos)
        // Falls back to the list instance when the manager does not hold a fragment under that tag
        // yet.
        return (supportFragmentManager.findFragmentByTag(tag) ?: myPagerAdapter!!.getItem(pos)) as SaveImageInterface
    }
}

/*
 * Shows the user's wallet figures and decides whether a withdrawal may start. On create and on
 * every resume, requestWalletInfo fetches user info, then wallet info, fills the income labels and
 * caches the balance and remaining withdraw count in fields. The withdraw click handler reads
 * those cached fields and the application's stored user info before opening ReflectDialog. A
 * Finish401Event posted on EventBus closes the screen; registration is made in onCreate and
 * removed in onDestroy.
 */
package com.fenrivio.zhefan.me.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.TextView

import androidx.appcompat.widget.AppCompatImageView
import androidx.core.content.ContextCompat

import com.luck.picture.lib.tools.ToastUtils
import com.fenrivio.zhefan.Finish401Event
import com.fenrivio.zhefan.R
import com.fenrivio.zhefan.ZheFanApplication
import com.fenrivio.zhefan.api.ApiModel
import com.fenrivio.zhefan.api.result.DataGetWalletInfo
import com.fenrivio.zhefan.api.result.UserInfoResult
import com.fenrivio.zhefan.base.BaseActivity
import com.fenrivio.zhefan.live.dialog.ReflectDialog
import com.fenrivio.zhefan.utils.NumberUtils

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

import qiu.niorgai.StatusBarCompat

class WalletActivity : BaseActivity() {

    /**
     * Raw balance from the last wallet response, passed to ReflectDialog instead of the formatted
     * label; it starts at 0, so withdrawing is refused until a response arrives.
     */
    private var balance = 0
    /**
     * Withdrawals left today from the last wallet response; also 0 until then.
     */
    private var remainingWithdrawCount = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_wallet)
        StatusBarCompat.setStatusBarColor(this, ContextCompat.getColor(this, R.color.picture_color_black))
        requestWalletInfo()
        initListener()
        // Guarded so the same instance is not registered twice; onDestroy unregisters it.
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
     * Runs on the main thread for any Finish401Event and closes this screen without reading the
     * event.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun finish401Event(finishEvent: Finish401Event?) {
        finish()
    }

    override fun onResume() {
        super.onResume()
        // Refetches whenever the screen returns to the foreground, for example after AuthActivity
        // or WalletDetailActivity closes.
        requestWalletInfo()
    }

    fun requestWalletInfo() {
        // The dialog is dismissed only in the wallet callbacks, and both requests are bound to the
        // activity lifecycle.
        showLoadingDialog()
        // The wallet info is requested once the user info call finishes, whether it succeeded or not
        ApiModel.getInstance()
                .getUserInfo()
                .compose(bindToLifecycle())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe { userInfo: UserInfoResult?, userInfoError: Throwable? ->
                    ApiModel.getInstance()
                            .getWalletInfo()
                            .compose(bindToLifecycle())
                            .subscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe({ walletInfo: DataGetWalletInfo ->
                                dismissLoadingDialog()

                                // Each amount goes through NumberUtils.formatPrice with a currency
                                // prefix; only balance and the withdraw count are also kept as raw
                                // numbers.
                                findViewById<TextView>(R.id.tv_wallet_todayIncome).text = "¥ " + NumberUtils.formatPrice(walletInfo.income_of_today)
                                findViewById<TextView>(R.id.tv_wallet_yesterdayIncome).text = "¥ " + NumberUtils.formatPrice(walletInfo.income_of_yesterday)
                                findViewById<TextView>(R.id.tv_wallet_eveIncome).text = "¥ " + NumberUtils.formatPrice(walletInfo.income_of_the_day_before_yesterday)
                                findViewById<TextView>(R.id.tv_wallet_currentBalance).text = "¥ " + NumberUtils.formatPrice(walletInfo.balance)
                                balance = walletInfo.balance


                                findViewById<TextView>(R.id.tv_wallet_thisMonthIncome).text = "¥ " + NumberUtils.formatPrice(walletInfo.income_of_this_month)
                                findViewById<TextView>(R.id.tv_wallet_cumulativeIncome).text = "¥ " + NumberUtils.formatPrice(walletInfo.income_of_all_period)
                                remainingWithdrawCount = walletInfo.remaining_withdraw_count

                                findViewById<TextView>(R.id.tv_wallet_remaining_withdraw_count).text = "您今天还有${remainingWithdrawCount}次提现机会"

                            }, { error: Throwable ->
                                dismissLoadingDialog()
                                // Labels and cached fields keep their previous values, so a failed
                                // refresh leaves the last figures on screen.
                                ToastUtils.s(this, error.message)
                            })
                }

    }

    /**
     * Checks run in order and the first failing one ends the click: logged in, real-name status
     * not 3, status equal to 1 (any other value opens AuthActivity), balance above 0, withdrawals
     * left above 0. E.g. status 1 with balance 0 shows the no-balance toast and never checks the
     * count.
     */
    private fun initListener() {
        findViewById<TextView>(R.id.tv_wallet_withdraw).setOnClickListener {
            // User state comes from the application-wide instance, not from the getUserInfo
            // response fetched above.
            val userInfo: UserInfoResult? = ZheFanApplication.getInstance().userInfo
            if (userInfo == null) {
                toast("还没登录，请先登录账号")
                return@setOnClickListener
            }
            if (userInfo.real_name_status == 3) {
                toast("正在实名中，请稍等")
                return@setOnClickListener
            }
            if (userInfo.real_name_status != 1) {
                toast("还没实名认证，请先进行实名认证")
                //启动实名认证
                AuthActivity.start(this)
                return@setOnClickListener
            }
            if (balance <= 0) {
                toast("暂无可提现余额")
                return@setOnClickListener
            }
            if (remainingWithdrawCount <= 0) {
                toast("剩余提现次数少于0")
                return@setOnClickListener
            }

            ReflectDialog.newInstance(balance).show(supportFragmentManager, "reflectDialog")


        }
        findViewById<TextView>(R.id.tv_wallet_details).setOnClickListener {
            WalletDetailActivity.start(this)
        }
        findViewById<AppCompatImageView>(R.id.iv_wallet_go_back).setOnClickListener {
            finish()
        }
    }

    companion object {
        fun start(context: Context) {
            context.startActivity(Intent(context, WalletActivity::class.java))
        }
    }
}

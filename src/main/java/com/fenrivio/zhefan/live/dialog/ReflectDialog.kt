/*
 * Lets the user withdraw part of a balance. newInstance passes the available amount in cents as
 * "prize", and onViewCreated shows it formatted and wires the submit button. The button checks the
 * typed amount in yuan and sends it in cents to ApiModel.requestGetMoney. The request runs on the
 * io scheduler and delivers results on the main thread. On success the dialog refreshes the host
 * if it is a WalletActivity and then closes; an error only shows its message.
 */
package com.fenrivio.zhefan.live.dialog

import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.TextView

import androidx.fragment.app.DialogFragment

import com.luck.picture.lib.tools.ToastUtils
import com.fenrivio.zhefan.R
import com.fenrivio.zhefan.ZheFanApplication
import com.fenrivio.zhefan.api.ApiModel
import com.fenrivio.zhefan.me.activity.WalletActivity
import com.fenrivio.zhefan.utils.NumberUtils

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

class ReflectDialog : DialogFragment() {
    /**
     * Available balance in cents. It stays 0 when no arguments are given, and then every amount
     * fails the checks below: anything from one cent up exceeds it, and zero is under 100.
     */
    private var prize = 0
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_reflect, container)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val arguments = arguments
        if (arguments != null && !arguments.isEmpty) {
            prize = arguments.getInt("prize")
            val prizeTv = requireView().findViewById<TextView>(R.id.tv_reflect_prize)
            prizeTv.text = "可提现金额 ￥" + NumberUtils.formatPrice(prize)
        }
        requireView().findViewById<Button>(R.id.btn_reflect_submit)
            .setOnClickListener {
                val moneyET: EditText = requireView().findViewById(R.id.edt_reflect_money_input)
                val moneyStr = moneyET.text.toString()
                if (TextUtils.isEmpty(moneyStr)) {
                    ToastUtils.s(context, "请输入金额")
                    return@setOnClickListener
                }
                val money = moneyStr.toDoubleOrNull()
                if (money == null) {
                    ToastUtils.s(context, "请输入正确的金额")
                    return@setOnClickListener
                }
                // entered yuan converted to cents, rounded to the nearest cent
                val rpStatus = Math.round(money * 100)
                // Example: with a balance of 520, the input "5.2" gives 520 and passes, while
                // "5.21" gives 521 and is rejected.
                if (rpStatus > prize) {
                    ToastUtils.s(context, "请输入正确的金额")
                    return@setOnClickListener
                }
                // 100 cents is the 1 yuan minimum.
                if (rpStatus < 100) {
                    ToastUtils.s(context, "提现金额不得小于1元")
                    return@setOnClickListener
                }
                ApiModel.instance
                    .requestGetMoney(rpStatus)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribeOn(Schedulers.io())
                    .subscribe(
                        {
                            ToastUtils.s(ZheFanApplication.getInstance(), "提现成功")
                            // Only a WalletActivity host is told to reload its wallet info; other
                            // hosts get no refresh.
                            if (activity is WalletActivity) {
                                (activity as WalletActivity).requestWalletInfo()
                            }
                            // The dialog closes only on success; on error it stays open with the
                            // typed amount still in place.
                            dismiss()
                        }
                    ) { throwable -> ToastUtils.s(ZheFanApplication.getInstance(), throwable.message) }
            }
    }

    companion object {
        fun newInstance(prize: Int): ReflectDialog {
            val fragment = ReflectDialog()
            val args = Bundle()
            args.putInt("prize", prize)
            fragment.arguments = args
            return fragment
        }
    }
}

/*
 * Lets the user enter a prize amount and hands it to the hosting task-creation or task-update
 * activity as whole hundredths. Once the view exists, initData fills up to four shortcut chips
 * from a JSON history in shared preferences, and initListener then wires the input watcher, the
 * chip taps and the Next button. Tapping a chip copies its amount into the input, so both ways of
 * entering an amount end at the Next handler, which checks it, reports it to the activity and
 * dismisses.
 */
package com.fenrivio.zhefan.live.dialog

import android.annotation.SuppressLint
import android.os.Bundle
import android.text.Editable
import android.text.InputFilter
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.appcompat.widget.AppCompatEditText
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.DialogFragment

import com.google.gson.Gson
import com.luck.picture.lib.tools.ToastUtils
import com.fenrivio.zhefan.R
import com.fenrivio.zhefan.live.bean.PrizeHistoryBean
import com.fenrivio.zhefan.live.task.CreateTaskActivity
import com.fenrivio.zhefan.live.task.UpdateTaskActivity
import com.fenrivio.zhefan.utils.NumberUtils
import com.fenrivio.zhefan.utils.SharedPreferenceUtils

import java.util.regex.Pattern

class SettingPrizeDialog : DialogFragment() {

    companion object {

        /**
         * Takes no arguments, because the dialog reads its history from shared preferences instead
         * of a Bundle.
         */
        fun newInstance(): SettingPrizeDialog {
            return SettingPrizeDialog()
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_setting_prize, container)
    }


    /**
     * Both helpers look up views through requireView, so they can only run from here on, after the
     * view has been created.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initData()
        initListener()
    }

    @SuppressLint("SetTextI18n")
    private fun initData() {
        // Every history element starts hidden, so with no stored history, a parse error or fewer
        // than four entries, the unused slots stay hidden. Chips use INVISIBLE and keep their
        // space in the row, while the label and container use GONE and drop out of the layout.
        this.requireView().findViewById<AppCompatTextView>(R.id.tv_history1).visibility = View.INVISIBLE
        this.requireView().findViewById<AppCompatTextView>(R.id.tv_history2).visibility = View.INVISIBLE
        this.requireView().findViewById<AppCompatTextView>(R.id.tv_history3).visibility = View.INVISIBLE
        this.requireView().findViewById<AppCompatTextView>(R.id.tv_history4).visibility = View.INVISIBLE
        this.requireView().findViewById<TextView>(R.id.tv_prize_history).visibility = View.GONE
        this.requireView().findViewById<ConstraintLayout>(R.id.cl_history).visibility = View.GONE
        // The history is a JSON string under "prizeHistory". The empty default skips parsing
        // entirely.
        val string = SharedPreferenceUtils.getString("prizeHistory", "")
        try {
            if (!string.isNullOrEmpty()) {
                // A malformed string makes fromJson throw before any view has changed, and the
                // empty catch below leaves the whole section hidden.
                val bean = Gson().fromJson(string, PrizeHistoryBean::class.java)
                if (bean != null && !bean.prize.isNullOrEmpty()) {
                    this.requireView().findViewById<TextView>(R.id.tv_prize_history).visibility =
                        View.VISIBLE
                    this.requireView().findViewById<ConstraintLayout>(R.id.cl_history).visibility =
                        View.VISIBLE
                    // Only the first four entries fill a slot, and entries at index 4 or beyond
                    // are ignored. Each entry goes to formatPrice as an Int and is shown with a ¥
                    // prefix.
                    for (index in bean.prize!!.indices) {
                        val prize = bean.prize!![index].toInt()
                        if (index == 0) {
                            val formatPrice = NumberUtils.formatPrice(prize)
                            this.requireView().findViewById<AppCompatTextView>(R.id.tv_history1).visibility =
                                View.VISIBLE
                            this.requireView()
                                .findViewById<AppCompatTextView>(R.id.tv_history1).text =
                                "¥$formatPrice"
                        } else if (index == 1) {
                            val formatPrice = NumberUtils.formatPrice(prize)
                            this.requireView().findViewById<AppCompatTextView>(R.id.tv_history2).visibility =
                                View.VISIBLE
                            this.requireView()
                                .findViewById<AppCompatTextView>(R.id.tv_history2).text =
                                "¥$formatPrice"
                        } else if (index == 2) {
                            val formatPrice = NumberUtils.formatPrice(prize)
                            this.requireView().findViewById<AppCompatTextView>(R.id.tv_history3).visibility =
                                View.VISIBLE
                            this.requireView()
                                .findViewById<AppCompatTextView>(R.id.tv_history3).text =
                                "¥$formatPrice"
                        } else if (index == 3) {
                            val formatPrice = NumberUtils.formatPrice(prize)
                            this.requireView().findViewById<AppCompatTextView>(R.id.tv_history4).visibility =
                                View.VISIBLE
                            this.requireView()
                                .findViewById<AppCompatTextView>(R.id.tv_history4).text =
                                "¥$formatPrice"
                        }
                    }
                }
            }
        } catch (e: Exception) {
        }
    }

    private fun initListener() {
        this.requireView().findViewById<AppCompatEditText>(R.id.edt_prize).addTextChangedListener(
            object : TextWatcher {
                override fun beforeTextChanged(
                    s: CharSequence?,
                    start: Int,
                    count: Int,
                    after: Int
                ) {
                }

                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                    if (s!=null && s.isNotEmpty()) {
                        // A trailing dot after the digits (e.g. "12.") caps the field at two more
                        // characters, so "12." allows "12.34" but not a third decimal.
                        if (Pattern.compile("^\\d+\\.$").matcher(s).matches()) {
                            // The filter stays in place if the dot is later removed. Only a new
                            // digits-then-dot match replaces it.
                            this@SettingPrizeDialog.requireView()
                                .findViewById<AppCompatEditText>(R.id.edt_prize).filters =
                                arrayOf(InputFilter.LengthFilter(s.length + 2))
                        }
                    }
                }

                override fun afterTextChanged(s: Editable?) {
                }
            }
        )
        //===========【历史记录开始】===========
        requireView().findViewById<AppCompatTextView>(R.id.tv_history1).setOnClickListener {
            // Strips the ¥ prefix so the Next handler can parse the rest as a number. Setting it
            // into the input also fires the length watcher above.
            val str =
                requireView().findViewById<AppCompatTextView>(R.id.tv_history1).text.toString()
                    .replace("¥", "")
            requireView().findViewById<AppCompatEditText>(R.id.edt_prize).setText(str)
        }
        requireView().findViewById<AppCompatTextView>(R.id.tv_history2).setOnClickListener {
            val str =
                requireView().findViewById<AppCompatTextView>(R.id.tv_history2).text.toString()
                    .replace("¥", "")
            requireView().findViewById<AppCompatEditText>(R.id.edt_prize).setText(str)
        }
        requireView().findViewById<AppCompatTextView>(R.id.tv_history3).setOnClickListener {
            val str =
                requireView().findViewById<AppCompatTextView>(R.id.tv_history3).text.toString()
                    .replace("¥", "")
            requireView().findViewById<AppCompatEditText>(R.id.edt_prize).setText(str)
        }
        requireView().findViewById<AppCompatTextView>(R.id.tv_history4).setOnClickListener {
            val str =
                requireView().findViewById<AppCompatTextView>(R.id.tv_history4).text.toString()
                    .replace("¥", "")
            requireView().findViewById<AppCompatEditText>(R.id.edt_prize).setText(str)
        }
        //===========【历史记录结束】===========
        requireView().findViewById<AppCompatTextView>(R.id.tv_next).setOnClickListener {
            val inputText: Editable? =
                requireView().findViewById<AppCompatEditText>(R.id.edt_prize).text
            // Empty or non-numeric input becomes 0.0 and so fails the minimum check below.
            val doubleValue = inputText.toString().toDoubleOrNull() ?: 0.0
            // Converts the amount to hundredths and rounds it to a whole value with Math.rint,
            // where halves go to the even neighbour. For example, "0.1" gives 10.0, "5" gives
            // 500.0 and "0.09" gives 9.0.
            val numberInput: Double = Math.rint(doubleValue * 100.0)
            // 10 cents is the 0.1 minimum named in the toast.
            if (numberInput >= 10) {
                // The amount is passed as an Int of hundredths, such as 500 for 5. If the host is
                // neither activity, the dialog still dismisses but passes nothing.
                if (activity is CreateTaskActivity) {
                    (activity as CreateTaskActivity).setPrize(numberInput.toInt())
                } else if (activity is UpdateTaskActivity) {
                    (activity as UpdateTaskActivity).setPrize(numberInput.toInt())
                }
                dismiss()
            } else {
                // The toast says the photo unit price cannot be below 0.1. The dialog stays open
                // so the user can correct the input.
                ToastUtils.s(context, "照片单价不能低于0.1")
            }
        }
    }
}

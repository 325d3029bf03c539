/*
 * A dialog that edits two ticket promotion rows, each a ticket count paired with a discount, where
 * each row also has a check box that marks whether it is selected. initData fills the rows from
 * the arguments set by newInstance, or from built-in defaults. The text watchers restrict what can
 * be typed into the discount fields. On confirm, numDiscount and discountDiscount check and
 * convert the fields into PromotionResult objects. The resulting two-item list goes to the host
 * CreateTaskActivity or UpdateTaskActivity through setDiscount, and then the dialog closes.
 */
package com.fenrivio.zhefan.live.dialog

import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.fenrivio.zhefan.R
import com.fenrivio.zhefan.api.request.PromotionResult
import com.fenrivio.zhefan.base.BaseDialogFragment
import com.fenrivio.zhefan.live.task.CreateTaskActivity
import com.fenrivio.zhefan.live.task.UpdateTaskActivity
import com.fenrivio.zhefan.utils.NumberUtils
import kotlinx.android.synthetic.main.fragment_setting_discount.*

class SettingDiscountDialog : BaseDialogFragment() {

    // Filled from the "values" argument in initData; it keeps 0 when the arguments are missing or
    // empty.
    var prize = 0

    companion object {
        fun newInstance(prize: Int) : SettingDiscountDialog {
            return SettingDiscountDialog().apply {
                val bundle = Bundle()
                bundle.putInt("values", prize)
                arguments = bundle
            }
        }

        /**
         * The list is stored under "data" only when it has items, so a null or empty list leaves
         * the dialog on its default rows.
         */
        fun newInstance(
            prize: Int,
            promotionResults: ArrayList<PromotionResult>?
        ) : SettingDiscountDialog {
            return SettingDiscountDialog().apply {
                val bundle = Bundle()
                bundle.putInt("values", prize)
                if (promotionResults?.isNotEmpty() == true) {
                    bundle.putSerializable("data", promotionResults)
                }
                arguments = bundle
            }
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_setting_discount, container)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The listeners are attached before initData sets the field text, so setText calls there
        // already pass through the discount watchers.
        initListener()
        initData()
    }

    // Reads the arguments and then fills both rows. No list, or an empty list, gives the defaults
    // 5 / 80 and 10 / 72, with both boxes checked. One item fills the first row from that item,
    // puts defaults in the second row and unchecks it. Two items fill each row from its own item.
    // Any other count gives the defaults with only the first row checked.
    private fun initData() {
        var dataList: ArrayList<PromotionResult>? = null
        arguments?.let {
            if (!it.isEmpty) {
                prize = it.getInt("values")
                if (it.getSerializable("data") != null) {
                    // The element type cannot be checked at runtime, so only the ArrayList type is
                    // tested before the unchecked cast.
                    if (it.getSerializable("data") is ArrayList<*>) {
                        dataList = it.getSerializable("data") as? ArrayList<PromotionResult>
                    }
                }
            }
        }
        val sDataList = dataList
        if (sDataList.isNullOrEmpty()) {
            edt_discount_num.setText("5")
            edt_discount_prize.setText(NumberUtils.formatDiscount(80))
            edt_discount_num_discount.setText("10")
            edt_discount_discount.setText(NumberUtils.formatDiscount(72))
            iv_check_num.isSelected = true
            iv_check_discount.isSelected = true
        } else {
            when (sDataList.size) {
                1 -> {
                    val first = sDataList[0]
                    setPromotion(first, edt_discount_num, edt_discount_prize)
                    edt_discount_num_discount.setText("10")
                    edt_discount_discount.setText(NumberUtils.formatDiscount(72))
                    // The first box follows the saved isSelect flag, while the second row has no
                    // saved data and stays unchecked.
                    iv_check_num.isSelected = sDataList[0].isSelect
                    iv_check_discount.isSelected = false
                }

                2 -> {
                    val firstData = sDataList[0]
                    setPromotion(firstData, edt_discount_num, edt_discount_prize)
                    val secondData = sDataList[1]
                    setPromotion(secondData, edt_discount_num_discount, edt_discount_discount)
                    iv_check_num.isSelected = sDataList[0].isSelect
                    iv_check_discount.isSelected = sDataList[1].isSelect
                }
                else -> {
                    edt_discount_num.setText("5")
                    edt_discount_prize.setText(NumberUtils.formatDiscount(80))
                    edt_discount_num_discount.setText("10")
                    edt_discount_discount.setText(NumberUtils.formatDiscount(72))
                    iv_check_num.isSelected = true
                    iv_check_discount.isSelected = false
                }
            }
        }
    }

    // When benefit_type is 0, the stored integer benefit is formatted for the discount field and
    // qualification becomes the ticket count. A null result leaves both fields as they are.
    private fun setPromotion(promotionResult: PromotionResult?, num: TextView, discount: TextView) {
        if (promotionResult != null) {
            if (promotionResult.benefit_type == 0) {
                discount.text = NumberUtils.formatDiscount(promotionResult.benefit)
                num.text = promotionResult.qualification.toString()
            } else {
                discount.text = 5.toString()
                num.text = NumberUtils.formatDiscount(80)
            }
        }
    }

    private fun initListener() {
        iv_check_num.setOnClickListener {
            iv_check_num.isSelected = !iv_check_num.isSelected
        }

        iv_check_discount.setOnClickListener {
            iv_check_discount.isSelected = !iv_check_discount.isSelected
        }

        // Focusing either field of a row checks that row's box. Focus never unchecks it; only a
        // tap on the box does.
        edt_discount_num.setOnFocusChangeListener { _, hasFocus ->
            if (hasFocus) {
                if (!iv_check_num.isSelected) iv_check_num.isSelected = true
            }
        }

        edt_discount_prize.setOnFocusChangeListener { _, hasFocus ->
            if (hasFocus) {
                if (!iv_check_num.isSelected) iv_check_num.isSelected = true
            }
        }

        // The watcher properties are initialised when the fragment is constructed, so they already
        // exist here even though they are declared further down.
        edt_discount_prize.addTextChangedListener(discountPrizeWatch)

        edt_discount_num_discount.setOnFocusChangeListener { _, hasFocus ->
            if (hasFocus) {
                if (!iv_check_discount.isSelected) iv_check_discount.isSelected = true
            }
        }

        edt_discount_discount.setOnFocusChangeListener { _, hasFocus ->
            if (hasFocus) {
                if (!iv_check_discount.isSelected) iv_check_discount.isSelected = true
            }
        }

        edt_discount_discount.addTextChangedListener(discountDiscountWatcher)

        // A row that fails validation shows its toast and returns early, which keeps the dialog
        // open. When both rows pass, the list always holds two items, first row then second, each
        // with isSelect copied from its box. A host that is neither task activity receives
        // nothing, but the dialog is still dismissed.
        tv_use.setOnClickListener {
            val lists = arrayListOf<PromotionResult>()
            numDiscount()?.let { lt0 ->
                lt0.isSelect = iv_check_num.isSelected
                lists.add(lt0)
            } ?: return@setOnClickListener
            discountDiscount()?.let { lt0 ->
                lt0.isSelect = iv_check_discount.isSelected
                lists.add(lt0)
            } ?: return@setOnClickListener
            if (activity is CreateTaskActivity) {
                (activity as CreateTaskActivity).setDiscount(lists)
            } else if (activity is UpdateTaskActivity) {
                (activity as UpdateTaskActivity).setDiscount(lists)
            }
            dismiss()
        }

        tv_no_use.setOnClickListener {
            noUser()
        }
    }

    // Uses the same validation as the confirm button, so bad input still blocks closing. Both
    // items are sent with isSelect forced to false.
    private fun noUser() {
        val lists = arrayListOf<PromotionResult>()
        numDiscount()?.let { lt0 ->
            lt0.isSelect = false
            lists.add(lt0)
        } ?: return
        discountDiscount()?.let { lt0 ->
            lt0.isSelect = false
            lists.add(lt0)
        } ?: return
        if (activity is CreateTaskActivity) {
            (activity as CreateTaskActivity).setDiscount(lists)
        } else if (activity is UpdateTaskActivity) {
            (activity as UpdateTaskActivity).setDiscount(lists)
        }
        dismiss()
    }

    // Builds the second row's result with benefit_type 0. The discount is stored as tenths, so the
    // typed value is multiplied by 10 and truncated toInt. For example, "7.2" becomes 72, and
    // "9.9" becomes 99.
    private fun discountDiscount(): PromotionResult? {
        val promotionResult = PromotionResult()
        promotionResult.benefit_type = 0
        // An empty or unparsable discount falls back to 0.1, which passes the range check and is
        // stored as 1.
        var benefit = edt_discount_discount.text.toString().toDoubleOrNull() ?: 0.1
        if (benefit > 9.9 || benefit < 0.1) {
            toast("折扣不能大于9.9折和小于0.1折")
            return null
        }
        // An empty or non-numeric ticket count becomes 0 and is rejected by the check below.
        var qualification = edt_discount_num_discount.text.toString().toIntOrNull() ?: 0
        if (qualification < 1) {
            toast("张数不可低于1张")
            return null
        }
        benefit *= 10
        promotionResult.benefit = benefit.toInt()
        promotionResult.qualification = qualification
        return promotionResult
    }

    // Does the same conversion as discountDiscount, but for the first row's fields. For example, a
    // count of "5" with "8.5" gives qualification 5 and benefit 85.
    private fun numDiscount(): PromotionResult? {
        val promotionResult = PromotionResult()
        promotionResult.benefit_type = 0
        var benefit = edt_discount_prize.text.toString().toDoubleOrNull() ?: 0.1
        if (benefit > 9.9 || benefit < 0.1) {
            toast("折扣不能大于9.9折和小于0.1折")
            return null
        }
        var qualification = edt_discount_num.text.toString().toIntOrNull() ?: 0
        if (qualification < 1) {
            toast("张数不可低于1张")
            return null
        }
        benefit *= 10
        promotionResult.benefit = benefit.toInt()
        promotionResult.qualification = qualification
        return promotionResult
    }

    // The watchers are detached while the views still exist, before super tears down the view
    // hierarchy.
    override fun onDestroyView() {
        edt_discount_prize.removeTextChangedListener(discountPrizeWatch)
        edt_discount_discount.removeTextChangedListener(discountDiscountWatcher)
        super.onDestroyView()
    }

    // Keeps one decimal place, prefixes a lone "." with "0" and drops digits after a leading "0"
    private val discountPrizeWatch = object : TextWatcher {
        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

        }

        // Runs as text changes, and the three rules are checked in order. More than one digit
        // after the point is cut to one, so "8.56" becomes "8.5". A lone "." becomes "0." with the
        // cursor after it. A leading "0" followed by anything but "." is cut back to "0", so "05"
        // becomes "0". Each setText re-enters this watcher, which then finds nothing left to
        // change.
        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            if (s == null) {
                return
            }
            if (s.toString().contains(".")) {
                if (s.length - 1 - s.toString().indexOf(".") > 1) {
                    edt_discount_prize.setText(
                        s.toString().subSequence(
                            0,
                            s.toString().indexOf(".") + 2
                        )
                    )
                    // setText puts the cursor back at the start, so it is moved to the end of the
                    // cut text.
                    edt_discount_prize.setSelection(edt_discount_prize.length())
                }
            }
            if (s.toString().trim().substring(0) == ".") {
                edt_discount_prize.setText("0${s}")
                edt_discount_prize.setSelection(2)
            }
            if (s.toString().startsWith("0")
                && s.toString().trim().length > 1
            ) {
                // Index 1 is safe here because the condition above has already required more than
                // one character.
                if (s.toString().substring(1, 2) != ".") {
                    edt_discount_prize.setText(s.subSequence(0, 1))
                    edt_discount_prize.setSelection(1)
                    return
                }
            }
        }

        override fun afterTextChanged(s: Editable?) {

        }
    }

    // Same input rules as discountPrizeWatch, applied after the text has changed
    private val discountDiscountWatcher = object : TextWatcher {
        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

        }

        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

        }

        // Because it runs in afterTextChanged, s is the field's editable content after the edit.
        // The same three cases give the same results, for example "9.95" becomes "9.9" and "03"
        // becomes "0".
        override fun afterTextChanged(s: Editable?) {
            if (s == null) {
                return
            }
            if (s.toString().contains(".")) {
                if (s.length - 1 - s.toString().indexOf(".") > 1) {
                    edt_discount_discount.setText(
                        s.toString().subSequence(
                            0,
                            s.toString().indexOf(".") + 2
                        )
                    )
                    edt_discount_discount.setSelection(edt_discount_discount.length())
                }
            }
            if (s.toString().trim().substring(0) == ".") {
                // The cursor goes to 2, right after the "0." that was just written.
                edt_discount_discount.setText("0$s")
                edt_discount_discount.setSelection(2)
            }
            if (s.toString().startsWith("0")
                && s.toString().trim().length > 1
            ) {
                if (s.toString().substring(1, 2) != ".") {
                    edt_discount_discount.setText(s.subSequence(0, 1))
                    edt_discount_discount.setSelection(1)
                    return
                }
            }
        }
    }
}

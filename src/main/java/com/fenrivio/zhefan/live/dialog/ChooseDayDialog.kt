/*
 * Shows a pick-one list of seven day counts (3, 7, 15, 30, 60, 120, 365) and keeps the chosen
 * count in `day`. `newInstance` puts a number into the arguments, and `initData` uses it to pick
 * the starting row. After that, each row click goes through `choose`, which clears every check
 * mark and then sets one. Both bottom buttons only close the dialog.
 */
package com.fenrivio.zhefan.live.dialog

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.fenrivio.zhefan.R
import com.fenrivio.zhefan.base.BaseDialogFragment
import kotlinx.android.synthetic.main.fragment_choose_day.*

class ChooseDayDialog : BaseDialogFragment() {
    // Starts at 3 and is changed only by `choose`; if no row matches, it keeps its last value.
    private var day = 3

    companion object {
        /**
         * Stores `num` under the key "num", which `initData` reads back after the views exist.
         */
        fun newInstance(num: Double) = ChooseDayDialog().apply {
            val params = Bundle()
            params.putDouble("num", num)
            arguments = params
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(R.layout.fragment_choose_day, container)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Both calls touch the synthetic view properties, so they must run here, after
        // `onCreateView` has inflated the layout. `initData` also relies on `choose` to set the
        // starting check mark.
        initListener()
        initData()
    }

    private fun initData() {
        // With no arguments or an empty bundle, the 3-day row is chosen by default.
        if (arguments != null && !arguments?.isEmpty!!) {
            val num = arguments?.getDouble("num")!!
            // Picks the smallest bucket at or above `num`, so 10 selects the 15-day row and 7
            // selects the 7-day row. For a value above 365 no branch matches, no row is checked
            // and `day` stays at 3.
            when {
                num <= 3 -> {
                    choose(R.id.ll_3)
                }
                num <= 7 -> {
                    choose(R.id.ll_7)

                }
                num <= 15 -> {
                    choose(R.id.ll_15)

                }
                num <= 30 -> {
                    choose(R.id.ll_30)

                }
                num <= 60 -> {
                    choose(R.id.ll_60)

                }
                num <= 120 -> {
                    choose(R.id.ll_120)

                }
                num <= 365 -> {
                    choose(R.id.ll_365)

                }
            }
        } else {
            choose(R.id.ll_3)
        }
    }

    // Clears all check marks first, so at most one is selected. An id outside the seven rows
    // leaves all of them cleared and `day` unchanged.
    private fun choose(id: Int) {
        clearChoose()
        when (id) {
            R.id.ll_3 -> {
                day = 3
                iv_check_3.isSelected = true
            }
            R.id.ll_7 -> {
                day = 7
                iv_check_7.isSelected = true
            }
            R.id.ll_15 -> {
                day = 15
                iv_check_15.isSelected = true
            }
            R.id.ll_30 -> {
                day = 30
                iv_check_30.isSelected = true
            }
            R.id.ll_60 -> {
                day = 60
                iv_check_60.isSelected = true
            }
            R.id.ll_120 -> {
                day = 120
                iv_check_120.isSelected = true
            }
            R.id.ll_365 -> {
                day = 365
                iv_check_365.isSelected = true
            }
        }
    }

    private fun clearChoose() {
        iv_check_3.isSelected = false
        iv_check_7.isSelected = false
        iv_check_15.isSelected = false
        iv_check_30.isSelected = false
        iv_check_60.isSelected = false
        iv_check_120.isSelected = false
        iv_check_365.isSelected = false
    }

    private fun initListener() {
        // Each row passes its own view id, which matches exactly one branch of `choose`.
        ll_3.setOnClickListener {
            choose(it.id)
        }
        ll_7.setOnClickListener {
            choose(it.id)
        }
        ll_15.setOnClickListener {
            choose(it.id)
        }
        ll_30.setOnClickListener {
            choose(it.id)
        }
        ll_60.setOnClickListener {
            choose(it.id)
        }
        ll_120.setOnClickListener {
            choose(it.id)
        }
        ll_365.setOnClickListener {
            choose(it.id)
        }
        // Neither button reads `day`; both only dismiss the dialog.
        tv_choose_no.setOnClickListener {
            dismiss()
        }
        tv_choose_yes.setOnClickListener {
            dismiss()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
    }

}

/*
 * Shows a success message with up to five names taken from a string list passed through the
 * arguments. When the list has more than five names, `tv_name6` is also made visible. The confirm
 * button closes the dialog and finishes the hosting activity.
 */
package com.fenrivio.zhefan.live.dialog

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.fenrivio.zhefan.R
import com.fenrivio.zhefan.base.BaseDialogFragment
import kotlinx.android.synthetic.main.fragment_create_task_success.*

class CreateTaskSuccessDialog : BaseDialogFragment() {
    // Stays null until `onViewCreated` copies it from the "values" argument.
    var list: ArrayList<String>? = null

    companion object {
        fun newInstance(mutableList: ArrayList<String>) = CreateTaskSuccessDialog().apply {
            val params = Bundle()
            params.putStringArrayList("values", mutableList)
            arguments = params
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(R.layout.fragment_create_task_success, container)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initListener()
        // With no arguments, `list` stays null. The early return then leaves every name view as
        // the layout defines it.
        if (arguments != null && !arguments?.isEmpty!!) {
            list = arguments?.getStringArrayList("values")
        }
        if (list.isNullOrEmpty()) {
            return
        }
        // `tv_name6` is only made visible here and its text is never set, e.g. 7 names show the
        // first five plus `tv_name6`.
        if (list!!.size > 5) {
            tv_name6.visibility = View.VISIBLE
        }
        // A list of size n fills `tv_name1` through `tv_nameN` in list order. Sizes of five or
        // more use the `else` branch, so indexes past 4 are never read.
        when (list!!.size) {
            1 -> {
                tv_name1.visibility = View.VISIBLE
                tv_name1.text = list!![0]
            }
            2 -> {
                tv_name1.visibility = View.VISIBLE
                tv_name1.text = list!![0]
                tv_name2.visibility = View.VISIBLE
                tv_name2.text = list!![1]
            }
            3 -> {
                tv_name1.visibility = View.VISIBLE
                tv_name1.text = list!![0]
                tv_name2.visibility = View.VISIBLE
                tv_name2.text = list!![1]
                tv_name3.visibility = View.VISIBLE
                tv_name3.text = list!![2]
            }
            4 -> {
                tv_name1.visibility = View.VISIBLE
                tv_name1.text = list!![0]
                tv_name2.visibility = View.VISIBLE
                tv_name2.text = list!![1]
                tv_name3.visibility = View.VISIBLE
                tv_name3.text = list!![2]
                tv_name4.visibility = View.VISIBLE
                tv_name4.text = list!![3]
            }
            // Five or more names: show the first five
            else -> {
                tv_name1.visibility = View.VISIBLE
                tv_name1.text = list!![0]
                tv_name2.visibility = View.VISIBLE
                tv_name2.text = list!![1]
                tv_name3.visibility = View.VISIBLE
                tv_name3.text = list!![2]
                tv_name4.visibility = View.VISIBLE
                tv_name4.text = list!![3]
                tv_name5.visibility = View.VISIBLE
                tv_name5.text = list!![4]
            }
        }
    }

    private fun initListener() {
        // Dismisses first, then finishes the activity if one is attached; with a null `activity`,
        // only the dialog closes.
        tv_task_success_yes.setOnClickListener {
            dismiss()
            activity?.finish()
        }
    }
}

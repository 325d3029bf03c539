/*
 * Shows a dialog that sets a task's name and passes it to the host activity, which keeps the
 * value. It reuses the layout of the remark name dialog and sets its own title and hint. The
 * current name arrives in the "values" argument and is prefilled. On confirm, non-empty text goes
 * to setName on a CreateTaskActivity or UpdateTaskActivity host, and the dialog closes in every
 * case.
 */
package com.fenrivio.zhefan.live.dialog

import android.app.Activity
import android.os.Bundle
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.appcompat.widget.AppCompatEditText
import androidx.appcompat.widget.AppCompatTextView
import androidx.fragment.app.DialogFragment

import com.fenrivio.zhefan.R
import com.fenrivio.zhefan.live.task.CreateTaskActivity
import com.fenrivio.zhefan.live.task.UpdateTaskActivity

/**
 * 修改任务名称
 */
class SettingTaskNameDialog : DialogFragment() {

    /**
     * This is the name passed to newInstance, read back in initData; it stays null without
     * arguments.
     */
    var name: String? = null

    override fun onAttach(activity: Activity) {
        super.onAttach(activity)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_setting_name, container)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initListener()
        // initData runs after the listeners are attached. Because the prefill uses setText rather
        // than a key event, it does not trigger the Enter handler.
        initData()
    }

    private fun initData() {
        arguments?.let {
            if (!it.isEmpty) {
                name = it.getString("values")
            }
        }

        if (!name.isNullOrEmpty()) {
            requireView().findViewById<AppCompatEditText>(R.id.edt_name_name).setText(name)
        }

        requireView().findViewById<AppCompatTextView>(R.id.tv_name_title).text = "设置任务名称"

        requireView().findViewById<AppCompatEditText>(R.id.edt_name_name).hint = "请输入任务名称"
    }

    private fun initListener() {
        requireView().findViewById<AppCompatTextView>(R.id.tv_name_next).setOnClickListener {
            // Blank input does not call the host, but dismiss below still runs, so the dialog
            // closes and the name is unchanged.
            if (!requireView().findViewById<AppCompatEditText>(R.id.edt_name_name).getText()
                    .isNullOrEmpty()
            ) {
                // Only these two host types receive the name; under any other activity the confirm
                // just closes the dialog.
                when (activity) {
                    is CreateTaskActivity -> (activity as CreateTaskActivity).setName(
                        requireView().findViewById<AppCompatEditText>(R.id.edt_name_name).getText()
                            .toString()
                    )

                    is UpdateTaskActivity -> (activity as UpdateTaskActivity).setName(
                        requireView().findViewById<AppCompatEditText>(R.id.edt_name_name).getText()
                            .toString()
                    )
                }

            }
            dismiss()
        }

        // Returning true for an Enter key event consumes it. A null event, as sent by soft
        // keyboard actions, returns false and leaves the default handling in place.
        requireView().findViewById<AppCompatEditText>(R.id.edt_name_name)
            .setOnEditorActionListener(TextView.OnEditorActionListener { v, actionId, event ->
                ((event != null) && (event.keyCode == KeyEvent.KEYCODE_ENTER))
            })
    }

    companion object {

        /**
         * Callers pass the current name, and an empty string leaves the field empty.
         */
        fun newInstance(string: String): SettingTaskNameDialog {
            val args = Bundle()
            args.putString("values", string)
            val fragment = SettingTaskNameDialog()
            fragment.arguments = args
            return fragment
        }
    }
}

/*
 * Shows a dialog that edits a task's description and hands the result straight to the host
 * activity instead of saving it. The starting text arrives in the "values" argument and is put
 * into the field. On confirm, non-empty text goes to setDesc on a CreateTaskActivity or
 * UpdateTaskActivity host, and the dialog closes either way.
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
 * 修改任务简介
 */
class SettingTaskDescDialog : DialogFragment() {

    /**
     * This is the starting text from the arguments; it stays null when no arguments were set.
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
        return inflater.inflate(R.layout.fragment_setting_desc, container)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initListener()
        initData()
    }

    private fun initData() {
        arguments?.let {
            if (!it.isEmpty) {
                name = it.getString("values")
            }
        }

        // A null or empty starting text leaves the field blank, so only the hint shows.
        if (!name.isNullOrEmpty()) {
            requireView().findViewById<AppCompatEditText>(R.id.edt_name_name).setText(name)
        }

        requireView().findViewById<AppCompatTextView>(R.id.tv_name_title).text = "设置备注"

        requireView().findViewById<AppCompatEditText>(R.id.edt_name_name).hint = "设置备注"
    }

    private fun initListener() {
        requireView().findViewById<AppCompatTextView>(R.id.tv_name_next).setOnClickListener {
            // Empty input skips the host call but still falls through to dismiss, so confirming an
            // empty field just closes the dialog and the description is unchanged.
            if (!requireView().findViewById<AppCompatEditText>(R.id.edt_name_name).getText()
                    .isNullOrEmpty()
            ) {
                // Any other host activity is matched by neither branch, so the text is dropped
                // without error.
                when (activity) {
                    is CreateTaskActivity -> (activity as CreateTaskActivity).setDesc(
                        requireView().findViewById<AppCompatEditText>(R.id.edt_name_name).getText()
                            .toString()
                    )

                    is UpdateTaskActivity -> (activity as UpdateTaskActivity).setDesc(
                        requireView().findViewById<AppCompatEditText>(R.id.edt_name_name).getText()
                            .toString()
                    )
                }

            }
            dismiss()
        }

        // The listener returns true only for an Enter key event, which consumes that key. Editor
        // actions from the soft keyboard come with a null event and return false, so they keep
        // their default handling.
        requireView().findViewById<AppCompatEditText>(R.id.edt_name_name)
            .setOnEditorActionListener(TextView.OnEditorActionListener { v, actionId, event ->
                ((event != null) && (event.keyCode == KeyEvent.KEYCODE_ENTER))
            })
    }

    companion object {

        /**
         * The text is stored under "values", the key initData reads.
         */
        fun newInstance(string: String): SettingTaskDescDialog {
            val args = Bundle()
            args.putString("values", string)
            val fragment = SettingTaskDescDialog()
            fragment.arguments = args
            return fragment
        }
    }
}

/*
 * A confirmation dialog for removing a user from a task, either a photographer or a beneficiary
 * member. Each newInstance overload stores the user in the arguments under "values". onViewCreated
 * wires the buttons, then initData reads the user back, chooses the warning text by its type, and
 * shows its avatar and nickname. On confirm, the user is handed to deleteUser on whichever of the
 * two task activities hosts the dialog, and the dialog closes. Cancel only closes it.
 */
package com.fenrivio.zhefan.live.dialog

import android.app.Activity
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.fragment.app.DialogFragment
import com.bumptech.glide.Glide
import com.fenrivio.zhefan.R
import com.fenrivio.zhefan.api.result.BaseUserResult
import com.fenrivio.zhefan.api.result.BeneficiaryResult
import com.fenrivio.zhefan.api.result.PhotographerResult
import com.fenrivio.zhefan.live.task.CreateTaskActivity
import com.fenrivio.zhefan.live.task.UpdateTaskActivity

class DeletePhotographerDialog : DialogFragment() {
    /**
     * Set only from the "values" argument in initData. It stays null when arguments are missing or
     * empty, and it is what the confirm button passes to the host activity.
     */
    var photographerResult: BaseUserResult? = null
    override fun onAttach(activity: Activity) {
        super.onAttach(activity)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // The layout must contain the title, avatar, name, yes and no views that are looked up
        // below by id.
        return inflater.inflate(R.layout.fragment_detele_photographer, container)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Listeners are attached before the data is loaded. Both steps go through requireView,
        // which onViewCreated guarantees is available.
        initListener()
        initData()
    }

    private fun initData() {
        arguments?.apply {
            if (!isEmpty) {
                // The key "values" must match the one written by both newInstance overloads.
                photographerResult = getSerializable("values") as BaseUserResult
                // A BeneficiaryResult gets the member-removal warning. Any other BaseUserResult,
                // such as the PhotographerResult from the other overload, gets the photographer
                // warning about upload and delete rights.
                if (photographerResult is BeneficiaryResult) {
                    requireView().findViewById<AppCompatTextView>(R.id.tv_delete_photographer_title).text =
                        "删除该成员后，ta将失去查看该任务详情、统计、照片等一切权力，确认删除ta么？"
                } else {
                    requireView().findViewById<AppCompatTextView>(R.id.tv_delete_photographer_title).text =
                        "删除该摄影师后，将停止他上传照片、删除照片的权限；但他所拍摄的照片，他依然有按比例收款的权力。确定删除？"
                }
                photographerResult?.apply {
                    // An empty or null avatar_url skips Glide and sets the default avatar
                    // directly. With a URL, Glide shows the same default while loading and on
                    // failure.
                    if (!TextUtils.isEmpty(avatar_url)) {
                        Glide.with(this@DeletePhotographerDialog)
                            .load(avatar_url)
                            .placeholder(R.mipmap.icon_default_avatar)
                            .error(R.mipmap.icon_default_avatar)
                            .into(requireView().findViewById<AppCompatImageView>(R.id.iv_delete_photographer_avatar))
                    } else {
                        requireView().findViewById<AppCompatImageView>(R.id.iv_delete_photographer_avatar)
                            .setImageResource(R.mipmap.icon_default_avatar)
                    }
                    requireView().findViewById<AppCompatTextView>(R.id.tv_delete_photographer_name).text =
                        nickname
                }
            }
        }
    }

    private fun initListener() {
        requireView().findViewById<AppCompatTextView>(R.id.tv_delete_photographer_yes)
            .setOnClickListener {
                // Only CreateTaskActivity and UpdateTaskActivity receive the deletion. Under any
                // other host the click just closes the dialog. The user passed on is null if no
                // arguments were given.
                if (activity is CreateTaskActivity) {
                    (activity as CreateTaskActivity).deleteUser(photographerResult)
                } else if (activity is UpdateTaskActivity) {
                    (activity as UpdateTaskActivity).deleteUser(photographerResult)
                }
                // Runs whether or not a host activity handled the deletion.
                dismiss()
            }
        requireView().findViewById<AppCompatTextView>(R.id.tv_delete_photographer_no)
            .setOnClickListener {
                dismiss()
            }
    }

    companion object {
        /**
         * The two overloads accept the two user types the dialog tells apart. Both store under the
         * same key, so initData reads them the same way.
         */
        fun newInstance(createPhotographerBean: PhotographerResult): DeletePhotographerDialog {
            return DeletePhotographerDialog().apply {
                arguments = Bundle().apply {
                    putSerializable("values", createPhotographerBean)
                }
            }
        }

        fun newInstance(createPhotographerBean: BeneficiaryResult): DeletePhotographerDialog {
            return DeletePhotographerDialog().apply {
                arguments = Bundle().apply {
                    putSerializable("values", createPhotographerBean)
                }
            }
        }

    }
}

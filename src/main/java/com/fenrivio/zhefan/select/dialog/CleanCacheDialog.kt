/*
 * Asks the user to confirm clearing the app cache. It reuses the delete-image layout with its
 * title replaced. On confirm it clears the cache through CacheUtil, shows a toast, and tells the
 * host MoreActivity to refresh its displayed cache size before dismissing.
 */
package com.fenrivio.zhefan.select.dialog

import android.app.Activity
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.annotation.Nullable
import androidx.appcompat.widget.AppCompatTextView

import com.luck.picture.lib.tools.ToastUtils
import com.fenrivio.zhefan.R
import com.fenrivio.zhefan.base.BaseDialogFragment
import com.fenrivio.zhefan.me.activity.MoreActivity
import com.fenrivio.zhefan.utils.CacheUtil

class CleanCacheDialog : BaseDialogFragment() {

    companion object {
        fun newInstance(): CleanCacheDialog {
            return CleanCacheDialog()
        }
    }

    override fun onAttach(activity: Activity) {
        super.onAttach(activity)
    }

    @Nullable
    override fun onCreateView(inflater: LayoutInflater, @Nullable container: ViewGroup?, savedInstanceState: Bundle?): View? {

        return inflater.inflate(R.layout.fragment_detele_image, container)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initListener()
        initData()
    }

    private fun initData() {
        // This replaces the layout's title, since the layout is shared with the photo-deletion
        // dialog.
        requireView().findViewById<AppCompatTextView>(R.id.tv_delete_image_title).text = "确定清除缓存吗"
    }

    private fun initListener() {

        requireView().findViewById<AppCompatTextView>(R.id.tv_delete_image_yes).setOnClickListener {
            CacheUtil.clearAllCache(context!!.applicationContext)
            ToastUtils.s(context, "清理成功")
            (context as MoreActivity).setCacheSize()
            dismiss()
        }

        requireView().findViewById<AppCompatTextView>(R.id.tv_delete_image_no).setOnClickListener {
            dismiss()
        }
    }
}

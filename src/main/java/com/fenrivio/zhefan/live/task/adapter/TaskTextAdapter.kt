/*
 * Binds a list of plain strings to item_task_text rows, one string per row, each written into
 * tv_content.
 */
package com.fenrivio.zhefan.live.task.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.fenrivio.zhefan.R

class TaskTextAdapter : BaseQuickAdapter<String, BaseViewHolder>(R.layout.item_task_text) {

    override fun convert(holder: BaseViewHolder, item: String) {
        holder.setText(R.id.tv_content, item)
    }
}

package com.fenrivio.zhefan.popupwindow.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.module.LoadMoreModule
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.fenrivio.zhefan.R
import com.fenrivio.zhefan.api.result.EventPhotographer

/**
 * Description:摄影师适配器
 */
class PhotographerAdapter(dataList: List<EventPhotographer>) :
    BaseQuickAdapter<EventPhotographer, BaseViewHolder>(
        R.layout.item_photographer
    ), LoadMoreModule {

    /**
     * Only the nickname is bound; the constructor list is not passed on, so data comes through the
     * adapter's list methods.
     */
    override fun convert(holder: BaseViewHolder, item: EventPhotographer) {
        holder.setText(R.id.tv_name, item.nickname)
    }
}

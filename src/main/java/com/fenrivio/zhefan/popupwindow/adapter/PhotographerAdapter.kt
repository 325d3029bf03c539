package com.fenrivio.zhefan.popupwindow.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.module.LoadMoreModule
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.fenrivio.zhefan.R
import com.fenrivio.zhefan.api.result.EventPhotographer

/**
 * Description:摄影师适配器
 */
class PhotographerAdapter(dataList: MutableList<EventPhotographer>) :
    BaseQuickAdapter<EventPhotographer, BaseViewHolder>(
        R.layout.item_photographer, dataList
    ), LoadMoreModule {

    /**
     * Only the nickname is bound; the adapter shows the constructor list itself, so changes made
     * to that list show after a notify call.
     */
    override fun convert(holder: BaseViewHolder, item: EventPhotographer) {
        holder.setText(R.id.tv_name, item.nickname)
    }
}

/*
 * Binds CreatePhotographerBean items to rows inflated from item_create_team through
 * BaseQuickAdapter, using that fixed layout whatever layoutResId is passed.
 */
package com.fenrivio.zhefan.live.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.fenrivio.zhefan.R
import com.fenrivio.zhefan.live.bean.CreatePhotographerBean

class CreateTeamAdapter(layoutResId: Int) :
    BaseQuickAdapter<CreatePhotographerBean, BaseViewHolder>(R.layout.item_create_team) {

    override fun convert(holder: BaseViewHolder, item: CreatePhotographerBean) {

    }
}

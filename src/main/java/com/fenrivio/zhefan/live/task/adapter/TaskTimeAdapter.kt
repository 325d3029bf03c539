/*
 * Lists TaskPhotoLifeTimeBean options as rows of days and fee percentage, marking as selected each
 * row whose seconds equals selectTime; assigning selectTime rebinds every row.
 */
package com.fenrivio.zhefan.live.task.adapter

import android.widget.ImageView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.fenrivio.zhefan.R
import com.fenrivio.zhefan.live.bean.TaskPhotoLifeTimeBean

class TaskTimeAdapter :
    BaseQuickAdapter<TaskPhotoLifeTimeBean, BaseViewHolder>(R.layout.item_task_time) {


    /**
     * Compared with item.seconds, so it uses the same unit; if no row matches, none is shown
     * selected.
     */
    var selectTime = 2592000
        set(value) {
            field = value
            notifyDataSetChanged()
        }

    override fun convert(holder: BaseViewHolder, item: TaskPhotoLifeTimeBean) {

        // fee_percentage is in hundredths and divided as a Double: 250 shows "2.5%", and 1000
        // shows "10.0%".
        holder.setText(R.id.tv_name, item.days.toString() + "天/" + item.fee_percentage / 100.0 + "%")

        val ivRadio = holder.getView<ImageView>(R.id.iv_discount)
        ivRadio.isSelected = item.seconds == selectTime
    }


}

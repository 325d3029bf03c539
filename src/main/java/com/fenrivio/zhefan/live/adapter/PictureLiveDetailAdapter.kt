/*
 * Drives a three-section event detail page: a cover-image header, an introduction with title,
 * location, first promotion and photo price, and a picture section holding a nested list of photo
 * groups with pull-to-refresh. addAllData stores the event and photo beans and redraws everything,
 * and addPictureList later swaps only the photo groups. Binding reads these stored fields rather
 * than the item beans, so an item's type only picks which section to draw. Refresh and load-more
 * gestures are posted on EventBus as PhotoRefreshBean events, and their indicators close the next
 * time the picture section is bound with photos.
 */
package com.fenrivio.zhefan.live.adapter

import android.text.TextUtils
import android.widget.ImageView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseMultiItemQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.scwang.smart.refresh.layout.api.RefreshLayout
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener
import com.scwang.smart.refresh.layout.listener.OnRefreshListener
import com.fenrivio.zhefan.R
import com.fenrivio.zhefan.api.result.Photo
import com.fenrivio.zhefan.api.result.PhotoRefreshBean
import com.fenrivio.zhefan.api.result.TaskDetailBean
import com.fenrivio.zhefan.api.result.TaskPhotoBean
import com.fenrivio.zhefan.live.bean.PictureLiveDetailItemBean
import com.fenrivio.zhefan.live.bean.PictureLiveDetailItemBean.Companion.PICTURE_DETAIL_HEAD
import com.fenrivio.zhefan.live.bean.PictureLiveDetailItemBean.Companion.PICTURE_DETAIL_INTRODUCE
import com.fenrivio.zhefan.live.bean.PictureLiveDetailItemBean.Companion.PICTURE_DETAIL_PICTURE
import com.fenrivio.zhefan.live.bean.PictureUploadBean
import com.fenrivio.zhefan.utils.NumberUtils
import com.fenrivio.zhefan.weight.SquareImageView
import org.greenrobot.eventbus.EventBus

/**
 * The constructor passes null, so the item list starts empty until items are set on the adapter;
 * init maps each of the three item types to its own layout.
 */
class PictureLiveDetailAdapter : BaseMultiItemQuickAdapter<PictureLiveDetailItemBean, BaseViewHolder>(null) {
    /**
     * Event details for the header and introduction; while null, the header keeps its loading
     * image and the introduction is left unbound.
     */
    private var taskDetailBean: TaskDetailBean? = null
    /**
     * Supplies the photo total for the introduction and the photo list that decides, at first
     * setup of the picture section, whether auto load-more is on.
     */
    private var taskPhotoBean: TaskPhotoBean? = null
    /**
     * Photo groups, each inner list becoming one row of the nested adapter; replaced whole by
     * addAllData or addPictureList.
     */
    private var photoList: MutableList<MutableList<Photo>>? = null
    private var pictureList:MutableList<MutableList<PictureUploadBean>>? = null
    /**
     * Created the first time a picture view holder is set up; later binds push the photo groups
     * into it.
     */
    private var pictureLiveDetailItemAdapter: PictureLiveDetailItemAdapter? = null
    private var url: String = ""

    init {
        addItemType(PICTURE_DETAIL_HEAD, R.layout.item_picture_live_detail_head)
        addItemType(PICTURE_DETAIL_INTRODUCE, R.layout.item_picture_live_detail_introduction)
        addItemType(PICTURE_DETAIL_PICTURE, R.layout.item_picture_live_detail_picture)

    }

    /**
     * Stores all three inputs and redraws the whole list, since header, introduction and pictures
     * all read them.
     */
    fun addAllData(taskDetailBean: TaskDetailBean, taskPhotoBean: TaskPhotoBean,mPhotoList: MutableList<MutableList<Photo>>) {
        this.taskDetailBean = taskDetailBean
        this.taskPhotoBean = taskPhotoBean
        this.photoList = mPhotoList
        notifyDataSetChanged()
    }

    /**
     * Replaces only the photo groups and redraws just position 2, so the picture-type item has to
     * sit at index 2 for the new photos to appear.
     */
    fun addPictureList(photoList: MutableList<MutableList<Photo>>) {
        this.photoList = photoList
        notifyItemChanged(2)
    }


    fun updatePhotoView()
    {
    }

    /**
     * Picks the section by item type and fills it from the stored fields.
     */
    override fun convert(holder: BaseViewHolder, item: PictureLiveDetailItemBean) {
        when (item.itemType) {
            PICTURE_DETAIL_HEAD -> {
                val siv_live_detail_head_bg = holder.getView<SquareImageView>(R.id.siv_live_detail_head_bg)
                // Resetting to the loading image first keeps a recycled header from showing an
                // older cover when the event has no cover URL.
                siv_live_detail_head_bg.setImageResource(R.mipmap.ic_loading)
                taskDetailBean?.let {
                    // A null or empty cover URL leaves the loading image in place.
                    if (TextUtils.isEmpty(it.event.cover_image_url)) {
                        return@let
                    }
                    Glide.with(context).load(it.event.cover_image_url).placeholder(R.mipmap.ic_loading)
                        .error(R.mipmap.ic_loading).into(holder.getView<ImageView>(R.id.siv_live_detail_head_bg))
                }
            }
            PICTURE_DETAIL_INTRODUCE -> {
                taskDetailBean?.let {
                    holder.setText(R.id.tv_item_picture_title, it.event.title)
                        .setText(R.id.tv_item_picture_address, it.event.location)

                    val promotions = it.event.promotions
                    // With no promotions both promotion views are hidden; otherwise only the first
                    // promotion is shown.
                    if (promotions.isNullOrEmpty()) {
                        holder.setGone(R.id.iv_item_picture_divider, true)
                        holder.setGone(R.id.tv_item_picture_divider, true)
                    } else {
                        val promotionResult = promotions.get(0)
                        // benefit_type 0 is a discount and 1 an amount off; any other value hides
                        // the promotion views. For example, type 1 with qualification 10 shows
                        // 满10张减, then the formatted benefit, then 元.
                        when (promotionResult.benefit_type) {
                            0 -> {
                                // The text offers a discount on the whole order once the
                                // qualifying number of photos is reached.
                                val discount = NumberUtils.formatDiscount(promotionResult.benefit)
                                holder.setGone(R.id.iv_item_picture_divider, false)
                                holder.setGone(R.id.tv_item_picture_divider, false)
                                holder.setText(
                                    R.id.tv_item_picture_divider,
                                    "满" + promotionResult?.qualification + "张后全单打" + discount + "折"
                                )
                            }
                            1 -> {
                                val money = NumberUtils.formatPrice(promotionResult.benefit)
                                holder.setGone(R.id.iv_item_picture_divider, false)
                                holder.setGone(R.id.tv_item_picture_divider, false)
                                holder.setText(
                                    R.id.tv_item_picture_divider,
                                    "满" + promotionResult?.qualification + "张减" + money + "元"
                                )
                            }
                            else -> {
                                holder.setGone(R.id.iv_item_picture_divider, true)
                                holder.setGone(R.id.tv_item_picture_divider, true)
                            }
                        }
                    }
                    // Shows the original photo total and the per-photo price, only when both beans
                    // are present.
                    this.taskPhotoBean?.let { photoBean ->
                        holder.setText(
                            R.id.tv_item_picture_discount,
                            "原图" + photoBean.total + "张," + NumberUtils.formatPrice(it.event.photo_price) + "/张"
                        )
                    }
                }


            }
            PICTURE_DETAIL_PICTURE -> {
                val rclv_item_picture_live_detail = holder.getView<RecyclerView>(R.id.rclv_item_picture_live_detail)
                // Setup runs only while the RecyclerView has no adapter, so the layout manager,
                // nested adapter and listeners are created once per view holder rather than on
                // every rebind.
                if (rclv_item_picture_live_detail.adapter == null) {
                    pictureLiveDetailItemAdapter = PictureLiveDetailItemAdapter()
                    rclv_item_picture_live_detail.setLayoutManager(LinearLayoutManager(context))
                    rclv_item_picture_live_detail.setAdapter(pictureLiveDetailItemAdapter)
                    val smartLayout = holder.getView<SmartRefreshLayout>(R.id.smartlayout)
                    // Auto load-more is decided once, from the photos known at setup; later data
                    // does not change it.
                    smartLayout.setEnableAutoLoadMore(taskPhotoBean?.photos?.isNotEmpty() ?: false)

                    // Refresh posts type 0 and load-more type 1; nothing is fetched here, and the
                    // indicator stays until a later bind reaches the finish calls below.
                    smartLayout.setOnRefreshListener(object:OnRefreshListener{
                        override fun onRefresh(refreshLayout: RefreshLayout) {
                            EventBus.getDefault().post(PhotoRefreshBean(0))//刷新
                        }

                    })
                    smartLayout.setOnLoadMoreListener(object :OnLoadMoreListener{
                        override fun onLoadMore(refreshLayout: RefreshLayout) {
                            EventBus.getDefault().post(PhotoRefreshBean(1))//加载更多
                        }

                    })
                }

                // Only when photo groups are present does the nested adapter get new data and do
                // both indicators close; calling both ends whichever one is running.
                this.photoList?.apply {
                    pictureLiveDetailItemAdapter!!.setNewInstance(photoList)
                    holder.getView<SmartRefreshLayout>(R.id.smartlayout).finishRefresh()
                    holder.getView<SmartRefreshLayout>(R.id.smartlayout).finishLoadMore()
                }

            }

        }
    }
}

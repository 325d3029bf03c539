/*
 * Binds each SubEvent to a card with a QR image, a title, up to six photo thumbnails and a count
 * badge, and passes taps on the title, close, save and share controls to one OnClickListener. The
 * host sets that listener through setOnClickListener. Each tap handler reads the field when it is
 * tapped, so the listener can be set or replaced after rows are bound, and a null listener makes
 * taps do nothing. convert runs on every bind of a recycled holder, so it rewrites listeners, the
 * QR image, the title, the photo slots and the badge each time. Photos load through Glide with
 * center-crop and rounded corners, while the QR image loads with Glide's defaults.
 */
package com.fenrivio.zhefan.live.adapter

import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.fenrivio.zhefan.R
import com.fenrivio.zhefan.api.result.SubEvent

/**
 * Uses the library's single-layout constructor, so every row inflates R.layout.fragment_sub_qr and
 * BaseQuickAdapter creates the BaseViewHolder; this class supplies only the binding in convert and
 * the callback interface.
 */
class SubPictureDetail2Adapter : BaseQuickAdapter<SubEvent, BaseViewHolder> {

    /**
     * Receiver of all four row actions, shared by every bound row. It stays null until
     * setOnClickListener is called, and each click handler checks it when tapped rather than at
     * bind time.
     */
    private var onClickListener: OnClickListener? = null

    /**
     * Can be called before or after rows are shown; because handlers read the field on each tap,
     * rows bound earlier use the new listener without being rebound. Passing null turns all row
     * taps into no-ops.
     */
    fun setOnClickListener(onClickListener: OnClickListener?) {
        this.onClickListener = onClickListener
    }

    /**
     * Only the layout id is passed up; no initial item list is given here.
     */
    constructor() : super(R.layout.fragment_sub_qr) {
    }

    /**
     * Runs on each bind, including rebinding a recycled holder with a different SubEvent. The QR
     * image, title, slot visibility and badge get an explicit value on every path. Photo slots
     * that end up INVISIBLE keep whatever bitmap they held before, but it is not shown.
     */
    override fun convert(holder: BaseViewHolder, item: SubEvent) {
        // Six fixed photo slots; which ones show depends only on item.photos.size, and slot n
        // always displays photos[n-1].
        var mIvPhoto1 = holder.getView<ImageView>(R.id.iv_1)
        var mIvPhoto2 = holder.getView<ImageView>(R.id.iv_2)
        var mIvPhoto3 = holder.getView<ImageView>(R.id.iv_3)
        var mIvPhoto4 = holder.getView<ImageView>(R.id.iv_4)
        var mIvPhoto5 = holder.getView<ImageView>(R.id.iv_5)
        var mIvPhoto6 = holder.getView<ImageView>(R.id.iv_6)
        var mIvQr = holder.getView<ImageView>(R.id.iv_qr)
        // Badge container and its text, shown only when at least six photos are listed and
        // photo_count is above six.
        var mRlPhotoNum = holder.getView<RelativeLayout>(R.id.rl_photo_num)
        var mTvPhotoNum = holder.getView<TextView>(R.id.tv_photo_num)

        var mTvTitle = holder.getView<TextView>(R.id.tv_title)
        // This ll_content view, not the tapped TextView, is what onSaveQr and onShareQr receive.
        var mLlContent = holder.getView<View>(R.id.ll_content)

        // Listeners are set again on every bind so their closures capture the current item; a
        // recycled holder would otherwise report the uuid and title of the item it showed before.
        mTvTitle.setOnClickListener(object : View.OnClickListener {
            override fun onClick(p0: View?) {
                if (onClickListener != null) {
                    // Passes the uuid and title as they were when this row was bound; if the title
                    // changes in the data, the row must be rebound before later taps report the
                    // new value.
                    onClickListener!!.onUpdateTitle(item.uuid, item.title)
                }
            }

        })

        (holder.getView<ImageView>(R.id.iv_close)).setOnClickListener(object : View.OnClickListener {
            override fun onClick(p0: View?) {
                if (onClickListener != null) {
                    // Carries no item data, so the listener cannot tell from this call which row
                    // was closed.
                    onClickListener!!.onClickClose()
                }
            }

        })

        (holder.getView<TextView>(R.id.tv_sava_qr)).setOnClickListener(object : View.OnClickListener {
            override fun onClick(p0: View?) {
                if (onClickListener != null) {
                    // Save and share both receive the same ll_content view from this row; only the
                    // method called differs.
                    onClickListener!!.onSaveQr(mLlContent)
                }
            }

        })

        (holder.getView<TextView>(R.id.tv_share_qr)).setOnClickListener(object : View.OnClickListener {
            override fun onClick(p0: View?) {
                if (onClickListener != null) {
                    onClickListener!!.onShareQr(mLlContent)
                }
            }

        })

        // TextUtils.isEmpty treats null and "" alike, so a missing or blank URL takes the else
        // branch.
        if (!TextUtils.isEmpty(item.qr_code_image_url)) {
            // No disk cache strategy or transform is set here, so the QR uses Glide's defaults and
            // keeps its original shape, unlike the rounded photo thumbnails. The loading icon
            // shows during the request and again if it fails.
            Glide.with(holder.itemView.context)
                .load(item.qr_code_image_url)
                .placeholder(R.mipmap.ic_loading)
                .error(R.mipmap.ic_loading)
                .into(mIvQr)
        } else {
            // Cancels any request still running for this ImageView from an earlier bind; without
            // it, that request could finish later and replace the loading icon with another item's
            // QR.
            Glide.with(holder.itemView.context).clear(mIvQr)
            // Set after the clear, so the view ends on the loading icon rather than empty.
            mIvQr.setImageResource(R.mipmap.ic_loading)
        }
        // An empty title clears the text and sets the hint. The hint is visible only
        // while the TextView has no text.
        if (!TextUtils.isEmpty(item.title)) {
            mTvTitle.text = item.title
        } else {
            mTvTitle.text = ""
            mTvTitle.hint = "请设置标题"

        }
        // Reset before the size check so that only the six-or-more branch can show the badge; a
        // recycled row that showed a badge for an earlier item loses it here when the new item has
        // fewer than six photos.
        mRlPhotoNum.visibility = View.GONE


        // The branches differ only in how many slots they show: for n photos, with n from 1 to 5,
        // slots 1..n become VISIBLE and the rest INVISIBLE, and six or more shows all six.
        // INVISIBLE keeps each hidden slot's space in the layout, so visible slots stay in the
        // same positions. A list size cannot be negative, so this branch is the empty list, which
        // hides all six and loads nothing.
        if (item.photos.size <= 0) {
            mIvPhoto1.visibility = View.INVISIBLE
            mIvPhoto2.visibility = View.INVISIBLE
            mIvPhoto3.visibility = View.INVISIBLE
            mIvPhoto4.visibility = View.INVISIBLE
            mIvPhoto5.visibility = View.INVISIBLE
            mIvPhoto6.visibility = View.INVISIBLE
        } else if (item.photos.size == 1) {
            // One photo: only slot 1 is visible, and it loads photos[0].
            mIvPhoto1.visibility = View.VISIBLE
            mIvPhoto2.visibility = View.INVISIBLE
            mIvPhoto3.visibility = View.INVISIBLE
            mIvPhoto4.visibility = View.INVISIBLE
            mIvPhoto5.visibility = View.INVISIBLE
            mIvPhoto6.visibility = View.INVISIBLE
            if (!TextUtils.isEmpty(item.photos[0].url)) {
                // DiskCacheStrategy.ALL stores both the downloaded data and the transformed
                // result, so rebinding the same URL at the same size can skip decoding and
                // cropping. CenterCrop runs before RoundedCorners, so the corners are rounded on
                // the cropped image that fills the slot. The radius is R.dimen.dp_4 turned into
                // whole pixels by getDimensionPixelOffset, which truncates.
                Glide.with(holder.itemView.context)
                    .load(item.photos[0].url)
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .transforms(
                        CenterCrop(), RoundedCorners(
                            holder.itemView.context.resources.getDimensionPixelOffset(
                                R.dimen.dp_4
                            )
                        )
                    )
                    .placeholder(R.mipmap.ic_loading)
                    .error(R.mipmap.ic_loading)
                    .into(mIvPhoto1)
            } else {
                // An empty URL shows the loading icon directly without starting a request.
                mIvPhoto1.setImageResource(R.mipmap.ic_loading)
            }

        } else if (item.photos.size == 2) {
            // Two photos: slots 1 and 2 load photos[0] and photos[1]; slots 3 to 6 are hidden.
            mIvPhoto1.visibility = View.VISIBLE
            mIvPhoto2.visibility = View.VISIBLE
            mIvPhoto3.visibility = View.INVISIBLE
            mIvPhoto4.visibility = View.INVISIBLE
            mIvPhoto5.visibility = View.INVISIBLE
            mIvPhoto6.visibility = View.INVISIBLE
            if (!TextUtils.isEmpty(item.photos[0].url)) {
                Glide.with(holder.itemView.context)
                    .load(item.photos[0].url)
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .transforms(
                        CenterCrop(), RoundedCorners(
                            holder.itemView.context.resources.getDimensionPixelOffset(
                                R.dimen.dp_4
                            )
                        )
                    )
                    .placeholder(R.mipmap.ic_loading)
                    .error(R.mipmap.ic_loading)
                    .into(mIvPhoto1)
            } else {
                mIvPhoto1.setImageResource(R.mipmap.ic_loading)
            }
            // Each slot checks its own URL, so one blank entry shows the loading icon in that slot
            // while the others still load.
            if (!TextUtils.isEmpty(item.photos[1].url)) {
                Glide.with(holder.itemView.context)
                    .load(item.photos[1].url)
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .transforms(
                        CenterCrop(), RoundedCorners(
                            holder.itemView.context.resources.getDimensionPixelOffset(
                                R.dimen.dp_4
                            )
                        )
                    )
                    .placeholder(R.mipmap.ic_loading)
                    .error(R.mipmap.ic_loading)
                    .into(mIvPhoto2)
            } else {
                mIvPhoto2.setImageResource(R.mipmap.ic_loading)
            }
        } else if (item.photos.size == 3) {
            // Three photos: slots 1 to 3 load indexes 0 to 2, and slots 4 to 6 are hidden.
            mIvPhoto1.visibility = View.VISIBLE
            mIvPhoto2.visibility = View.VISIBLE
            mIvPhoto3.visibility = View.VISIBLE
            mIvPhoto4.visibility = View.INVISIBLE
            mIvPhoto5.visibility = View.INVISIBLE
            mIvPhoto6.visibility = View.INVISIBLE
            if (!TextUtils.isEmpty(item.photos[0].url)) {
                Glide.with(holder.itemView.context)
                    .load(item.photos[0].url)
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .transforms(
                        CenterCrop(), RoundedCorners(
                            holder.itemView.context.resources.getDimensionPixelOffset(
                                R.dimen.dp_4
                            )
                        )
                    )
                    .placeholder(R.mipmap.ic_loading)
                    .error(R.mipmap.ic_loading)
                    .into(mIvPhoto1)
            } else {
                mIvPhoto1.setImageResource(R.mipmap.ic_loading)
            }
            if (!TextUtils.isEmpty(item.photos[1].url)) {
                Glide.with(holder.itemView.context)
                    .load(item.photos[1].url)
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .transforms(
                        CenterCrop(), RoundedCorners(
                            holder.itemView.context.resources.getDimensionPixelOffset(
                                R.dimen.dp_4
                            )
                        )
                    )
                    .placeholder(R.mipmap.ic_loading)
                    .error(R.mipmap.ic_loading)
                    .into(mIvPhoto2)
            } else {
                mIvPhoto2.setImageResource(R.mipmap.ic_loading)
            }
            if (!TextUtils.isEmpty(item.photos[2].url)) {
                Glide.with(holder.itemView.context)
                    .load(item.photos[2].url)
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .transforms(
                        CenterCrop(), RoundedCorners(
                            holder.itemView.context.resources.getDimensionPixelOffset(
                                R.dimen.dp_4
                            )
                        )
                    )
                    .placeholder(R.mipmap.ic_loading)
                    .error(R.mipmap.ic_loading)
                    .into(mIvPhoto3)
            } else {
                mIvPhoto3.setImageResource(R.mipmap.ic_loading)
            }
        } else if (item.photos.size == 4) {
            // Four photos: slots 1 to 4 load indexes 0 to 3, and slots 5 and 6 are hidden.
            mIvPhoto1.visibility = View.VISIBLE
            mIvPhoto2.visibility = View.VISIBLE
            mIvPhoto3.visibility = View.VISIBLE
            mIvPhoto4.visibility = View.VISIBLE
            mIvPhoto5.visibility = View.INVISIBLE
            mIvPhoto6.visibility = View.INVISIBLE
            if (!TextUtils.isEmpty(item.photos[0].url)) {
                Glide.with(holder.itemView.context)
                    .load(item.photos[0].url)
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .transforms(
                        CenterCrop(), RoundedCorners(
                            holder.itemView.context.resources.getDimensionPixelOffset(
                                R.dimen.dp_4
                            )
                        )
                    )
                    .placeholder(R.mipmap.ic_loading)
                    .error(R.mipmap.ic_loading)
                    .into(mIvPhoto1)
            } else {
                mIvPhoto1.setImageResource(R.mipmap.ic_loading)
            }
            if (!TextUtils.isEmpty(item.photos[1].url)) {
                Glide.with(holder.itemView.context)
                    .load(item.photos[1].url)
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .transforms(
                        CenterCrop(), RoundedCorners(
                            holder.itemView.context.resources.getDimensionPixelOffset(
                                R.dimen.dp_4
                            )
                        )
                    )
                    .placeholder(R.mipmap.ic_loading)
                    .error(R.mipmap.ic_loading)
                    .into(mIvPhoto2)
            } else {
                mIvPhoto2.setImageResource(R.mipmap.ic_loading)
            }
            if (!TextUtils.isEmpty(item.photos[2].url)) {
                Glide.with(holder.itemView.context)
                    .load(item.photos[2].url)
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .transforms(
                        CenterCrop(), RoundedCorners(
                            holder.itemView.context.resources.getDimensionPixelOffset(
                                R.dimen.dp_4
                            )
                        )
                    )
                    .placeholder(R.mipmap.ic_loading)
                    .error(R.mipmap.ic_loading)
                    .into(mIvPhoto3)
            } else {
                mIvPhoto3.setImageResource(R.mipmap.ic_loading)
            }
            // Slot 4 is the last one loaded in this branch; slots 5 and 6 keep any earlier bitmap
            // but stay INVISIBLE.
            if (!TextUtils.isEmpty(item.photos[3].url)) {
                Glide.with(holder.itemView.context)
                    .load(item.photos[3].url)
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .transforms(
                        CenterCrop(), RoundedCorners(
                            holder.itemView.context.resources.getDimensionPixelOffset(
                                R.dimen.dp_4
                            )
                        )
                    )
                    .placeholder(R.mipmap.ic_loading)
                    .error(R.mipmap.ic_loading)
                    .into(mIvPhoto4)
            } else {
                mIvPhoto4.setImageResource(R.mipmap.ic_loading)
            }

        } else if (item.photos.size == 5) {
            // Five photos: only slot 6 stays hidden.
            mIvPhoto1.visibility = View.VISIBLE
            mIvPhoto2.visibility = View.VISIBLE
            mIvPhoto3.visibility = View.VISIBLE
            mIvPhoto4.visibility = View.VISIBLE
            mIvPhoto5.visibility = View.VISIBLE
            mIvPhoto6.visibility = View.INVISIBLE
            if (!TextUtils.isEmpty(item.photos[0].url)) {
                Glide.with(holder.itemView.context)
                    .load(item.photos[0].url)
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .transforms(
                        CenterCrop(), RoundedCorners(
                            holder.itemView.context.resources.getDimensionPixelOffset(
                                R.dimen.dp_4
                            )
                        )
                    )
                    .placeholder(R.mipmap.ic_loading)
                    .error(R.mipmap.ic_loading)
                    .into(mIvPhoto1)
            } else {
                mIvPhoto1.setImageResource(R.mipmap.ic_loading)
            }
            if (!TextUtils.isEmpty(item.photos[1].url)) {
                Glide.with(holder.itemView.context)
                    .load(item.photos[1].url)
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .transforms(
                        CenterCrop(), RoundedCorners(
                            holder.itemView.context.resources.getDimensionPixelOffset(
                                R.dimen.dp_4
                            )
                        )
                    )
                    .placeholder(R.mipmap.ic_loading)
                    .error(R.mipmap.ic_loading)
                    .into(mIvPhoto2)
            } else {
                mIvPhoto2.setImageResource(R.mipmap.ic_loading)
            }
            if (!TextUtils.isEmpty(item.photos[2].url)) {
                Glide.with(holder.itemView.context)
                    .load(item.photos[2].url)
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .transforms(
                        CenterCrop(), RoundedCorners(
                            holder.itemView.context.resources.getDimensionPixelOffset(
                                R.dimen.dp_4
                            )
                        )
                    )
                    .placeholder(R.mipmap.ic_loading)
                    .error(R.mipmap.ic_loading)
                    .into(mIvPhoto3)
            } else {
                mIvPhoto3.setImageResource(R.mipmap.ic_loading)
            }
            if (!TextUtils.isEmpty(item.photos[3].url)) {
                Glide.with(holder.itemView.context)
                    .load(item.photos[3].url)
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .transforms(
                        CenterCrop(), RoundedCorners(
                            holder.itemView.context.resources.getDimensionPixelOffset(
                                R.dimen.dp_4
                            )
                        )
                    )
                    .placeholder(R.mipmap.ic_loading)
                    .error(R.mipmap.ic_loading)
                    .into(mIvPhoto4)
            } else {
                mIvPhoto4.setImageResource(R.mipmap.ic_loading)
            }
            // Index 4 is the last entry when photos.size is 5, so no read goes past the end of the
            // list.
            if (!TextUtils.isEmpty(item.photos[4].url)) {
                Glide.with(holder.itemView.context)
                    .load(item.photos[4].url)
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .transforms(
                        CenterCrop(), RoundedCorners(
                            holder.itemView.context.resources.getDimensionPixelOffset(
                                R.dimen.dp_4
                            )
                        )
                    )
                    .placeholder(R.mipmap.ic_loading)
                    .error(R.mipmap.ic_loading)
                    .into(mIvPhoto5)
            } else {
                mIvPhoto5.setImageResource(R.mipmap.ic_loading)
            }

        } else if (item.photos.size >= 6) {
            // Six or more: all six slots are visible, and only photos[0] to photos[5] are loaded;
            // any further entries in the list are never shown.
            mIvPhoto1.visibility = View.VISIBLE
            mIvPhoto2.visibility = View.VISIBLE
            mIvPhoto3.visibility = View.VISIBLE
            mIvPhoto4.visibility = View.VISIBLE
            mIvPhoto5.visibility = View.VISIBLE
            mIvPhoto6.visibility = View.VISIBLE

            // The badge depends on photo_count, not on photos.size. Example: photos.size 6 with
            // photo_count 10 shows all six thumbnails and a badge reading "10", while photo_count
            // 6 hides it. With fewer than six listed photos the badge stays hidden whatever
            // photo_count says, because only this branch shows it.
            if (item.photo_count > 6) {
                mRlPhotoNum.visibility = View.VISIBLE
                // Shows the full total from photo_count, not the number left over after six;
                // photo_count 10 displays "10", not "4".
                mTvPhotoNum.text = "${item.photo_count}"
            } else {
                // Repeats the reset made before the size check; the badge is already GONE when
                // this branch starts.
                mRlPhotoNum.visibility = View.GONE

            }

            // The six loads below repeat the same request for indexes 0 to 5; a change to size,
            // caching or rounding has to be made in every copy across all branches to keep the
            // thumbnails alike.
            if (!TextUtils.isEmpty(item.photos[0].url)) {
                Glide.with(holder.itemView.context)
                    .load(item.photos[0].url)
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .transforms(
                        CenterCrop(), RoundedCorners(
                            holder.itemView.context.resources.getDimensionPixelOffset(
                                R.dimen.dp_4
                            )
                        )
                    )
                    .placeholder(R.mipmap.ic_loading)
                    .error(R.mipmap.ic_loading)
                    .into(mIvPhoto1)
            } else {
                mIvPhoto1.setImageResource(R.mipmap.ic_loading)
            }
            if (!TextUtils.isEmpty(item.photos[1].url)) {
                Glide.with(holder.itemView.context)
                    .load(item.photos[1].url)
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .transforms(
                        CenterCrop(), RoundedCorners(
                            holder.itemView.context.resources.getDimensionPixelOffset(
                                R.dimen.dp_4
                            )
                        )
                    )
                    .placeholder(R.mipmap.ic_loading)
                    .error(R.mipmap.ic_loading)
                    .into(mIvPhoto2)
            } else {
                mIvPhoto2.setImageResource(R.mipmap.ic_loading)
            }
            if (!TextUtils.isEmpty(item.photos[2].url)) {
                Glide.with(holder.itemView.context)
                    .load(item.photos[2].url)
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .transforms(
                        CenterCrop(), RoundedCorners(
                            holder.itemView.context.resources.getDimensionPixelOffset(
                                R.dimen.dp_4
                            )
                        )
                    )
                    .placeholder(R.mipmap.ic_loading)
                    .error(R.mipmap.ic_loading)
                    .into(mIvPhoto3)
            } else {
                mIvPhoto3.setImageResource(R.mipmap.ic_loading)
            }
            if (!TextUtils.isEmpty(item.photos[3].url)) {
                Glide.with(holder.itemView.context)
                    .load(item.photos[3].url)
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .transforms(
                        CenterCrop(), RoundedCorners(
                            holder.itemView.context.resources.getDimensionPixelOffset(
                                R.dimen.dp_4
                            )
                        )
                    )
                    .placeholder(R.mipmap.ic_loading)
                    .error(R.mipmap.ic_loading)
                    .into(mIvPhoto4)
            } else {
                mIvPhoto4.setImageResource(R.mipmap.ic_loading)
            }
            if (!TextUtils.isEmpty(item.photos[4].url)) {
                Glide.with(holder.itemView.context)
                    .load(item.photos[4].url)
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .transforms(
                        CenterCrop(), RoundedCorners(
                            holder.itemView.context.resources.getDimensionPixelOffset(
                                R.dimen.dp_4
                            )
                        )
                    )
                    .placeholder(R.mipmap.ic_loading)
                    .error(R.mipmap.ic_loading)
                    .into(mIvPhoto5)
            } else {
                mIvPhoto5.setImageResource(R.mipmap.ic_loading)
            }
            // Index 5 is the last one read; when photos.size is exactly 6 it is the final entry.
            if (!TextUtils.isEmpty(item.photos[5].url)) {
                Glide.with(holder.itemView.context)
                    .load(item.photos[5].url)
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .transforms(
                        CenterCrop(), RoundedCorners(
                            holder.itemView.context.resources.getDimensionPixelOffset(
                                R.dimen.dp_4
                            )
                        )
                    )
                    .placeholder(R.mipmap.ic_loading)
                    .error(R.mipmap.ic_loading)
                    .into(mIvPhoto6)
            } else {
                // A blank sixth URL still leaves slot 6 visible, showing the loading icon.
                mIvPhoto6.setImageResource(R.mipmap.ic_loading)
            }

        }
    }

    /**
     * Callbacks for the four tappable controls of a row. The adapter calls them from View click
     * handlers, so they run on the main thread, and only when a listener has been set.
     */
    interface OnClickListener {
        /**
         * Receives the row's uuid and title as bound, so the host can tell which SubEvent the tap
         * belongs to.
         */
        fun onUpdateTitle(uuid: String, title: String)


        /**
         * Gets no argument, so the close control of every row produces the same call.
         */
        fun onClickClose()


        /**
         * Receives the row's ll_content view, not the tapped save button.
         */
        fun onSaveQr(view: View)


        /**
         * Receives the same ll_content view that onSaveQr gets for that row.
         */
        fun onShareQr(view: View)


    }
}

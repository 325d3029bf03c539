/*
 * Shows a QR-code card built from the fragment's arguments, and can render that card to an image
 * that is saved or shared. newInstance packs five optional strings into the arguments. initView
 * runs from onViewCreated, reads those strings back, hides each view whose value is null or empty,
 * and loads the two images with Glide. Once the task image arrives, the card is scaled down to fit
 * the height held by ApiModel. saveImage and shareImage render the layout_image container to a
 * JPEG, and getViewSize reports that container's size scaled to a fixed bound.
 */
package com.fenrivio.zhefan.live.qr.fragment

import android.graphics.Bitmap
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout

import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.widget.NestedScrollView
import androidx.fragment.app.Fragment

import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.SimpleTarget
import com.bumptech.glide.request.transition.Transition
import com.fenrivio.zhefan.R
import com.fenrivio.zhefan.api.ApiModel
import com.fenrivio.zhefan.live.qr.NewQRLiveActivity
import com.fenrivio.zhefan.utils.BitmapToFileUtils
import com.fenrivio.zhefan.utils.BitmapUtils
import com.fenrivio.zhefan.utils.SingleToastUtil
import com.fenrivio.zhefan.utils.WxShareUtils

import io.reactivex.functions.Consumer

import kotlin.Pair
import kotlin.ranges.coerceAtMost

/**
 * The interface methods call requireView(), which throws when the fragment has no view, so callers
 * must only use them while the view exists.
 */
class Qr61Fragment : Fragment(), SaveImageInterface {
    companion object {
        /**
         * Every argument may be null. The keys written here must match the ones initView reads.
         * Some keys differ from the parameter names (taskImage is stored under tvImage, taskTip
         * under tvTip), so change both sides together.
         */
        fun newInstance(
            taskImage: String?,
            taskTip: String?,
            taskTitle: String?,
            qrImage: String?,
            qrNum: String?,
        ): Qr61Fragment {
            var fragment = Qr61Fragment()
            var bundle = Bundle()
            bundle.putString("tvImage", taskImage)
            bundle.putString("tvTip", taskTip)
            bundle.putString("taskTitle", taskTitle)
            bundle.putString("qrImage", qrImage)
            bundle.putString("qrNum", qrNum)
            fragment.arguments = bundle
            return fragment
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View? {
        // With a null root, the layout's root layout_ attributes are not resolved against
        // container, and the view is not attached here.
        return inflater.inflate(R.layout.fragment_qr61, null)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // initView relies on requireView(), so it can only run from this point on, once
        // onCreateView has returned a view.
        initView()
    }

    private fun initView() {
        val bundle = arguments
        // With no arguments or an empty bundle, every view keeps its layout defaults, and only the
        // edit listener below is set.
        if (bundle != null) {
            if (!bundle.isEmpty) {
                val imageTip = bundle.getString("tvTip")
                val imageTitle = bundle.getString("taskTitle")
                val imageQr = bundle.getString("qrImage")
                val imageNum = bundle.getString("qrNum")
                val imageUrl = bundle.getString("tvImage")
                if (!TextUtils.isEmpty(imageUrl)) {
                    requireView().findViewById<AppCompatImageView>(R.id.tv_image).visibility =
                        View.VISIBLE
                    // The image is loaded as a Bitmap into a custom target so the fit-to-height
                    // step can run after the bitmap is set. skipMemoryCache keeps Glide's memory
                    // cache from serving or storing this bitmap.
                    Glide.with(this)
                        .asBitmap()
                        .load(imageUrl)
                        .skipMemoryCache(true)
                        .into(object : SimpleTarget<Bitmap>() {
                            override fun onResourceReady(
                                resource: Bitmap,
                                transition: Transition<in Bitmap>?,
                            ) {
                                // The load completes asynchronously. If the fragment's view has
                                // been destroyed by then, the result is dropped.
                                val root = this@Qr61Fragment.view ?: return
                                root.findViewById<AppCompatImageView>(R.id.tv_image)
                                    .setImageBitmap(resource)
                                // Posting moves the height read to a later main-thread message,
                                // after the new bitmap has been set on the image view.
                                root.findViewById<AppCompatImageView>(R.id.tv_image)
                                    .post {
                                        // Shrink the layout to the available height and scroll to its visible top
                                        val height =
                                            root.findViewById<LinearLayout>(R.id.layout_image).measuredHeight.toFloat()
                                        // The layout is only ever shrunk. A layout no taller than
                                        // the ApiModel height keeps scale 1 and is not scrolled.
                                        if (ApiModel.getInstance().height < height) {
                                            var scale = ApiModel.getInstance().height / height
                                            root.findViewById<LinearLayout>(R.id.layout_image).scaleX =
                                                scale.toFloat();
                                            root.findViewById<LinearLayout>(R.id.layout_image).scaleY =
                                                scale.toFloat();
                                            // With a centre pivot, the scaled content starts
                                            // height*(1-scale)/2 below the layout's top. For
                                            // example, a height of 2000 and an available height of
                                            // 1500 give scale 0.75 and a scroll target of 250.
                                            var anchor = (height * (1 - scale) / 2)
                                            root.findViewById<NestedScrollView>(R.id.sl_view)
                                                .post {
                                                    root.findViewById<NestedScrollView>(R.id.sl_view)
                                                        .smoothScrollTo(0, anchor.toInt())
                                                }
                                        }
                                    }
                            }
                        })
                } else {
                    requireView().findViewById<AppCompatImageView>(R.id.tv_image).visibility =
                        View.GONE
                }
                // TextUtils.isEmpty treats both null and empty as missing, here and for the title,
                // tip and QR fields.
                if (TextUtils.isEmpty(imageNum)) {
                    requireView().findViewById<AppCompatTextView>(R.id.tv_qr_num).visibility =
                        View.GONE
                } else {
                    requireView().findViewById<AppCompatTextView>(R.id.tv_qr_num).visibility =
                        View.VISIBLE
                    requireView().findViewById<AppCompatTextView>(R.id.tv_qr_num).text =
                        "二维码编号：" + imageNum
                }
                if (TextUtils.isEmpty(imageTitle)) {
                    requireView().findViewById<AppCompatTextView>(R.id.tv_title).visibility =
                        View.GONE
                } else {
                    requireView().findViewById<AppCompatTextView>(R.id.tv_title).visibility =
                        View.VISIBLE
                    requireView().findViewById<AppCompatTextView>(R.id.tv_title).text = imageTitle
                }

                if (TextUtils.isEmpty(imageTip)) {
                    requireView().findViewById<AppCompatTextView>(R.id.tv_tip).visibility =
                        View.GONE
                } else {
                    requireView().findViewById<AppCompatTextView>(R.id.tv_tip).visibility =
                        View.VISIBLE
                    requireView().findViewById<AppCompatTextView>(R.id.tv_tip).text = imageTip
                }

                // INVISIBLE rather than GONE keeps the QR slot's space in the card when no QR URL
                // is given.
                if (TextUtils.isEmpty(imageQr)) {
                    requireView().findViewById<AppCompatImageView>(R.id.iv_qr).visibility =
                        View.INVISIBLE
                } else {
                    requireView().findViewById<AppCompatImageView>(R.id.iv_qr).visibility =
                        View.VISIBLE
                    // The loading mipmap is also the error image, so a failed QR load looks the
                    // same as one still in progress.
                    Glide.with(this)
                        .load(imageQr)
                        .placeholder(R.mipmap.ic_loading)
                        .error(R.mipmap.ic_loading)
                        .into(requireView().findViewById<AppCompatImageView>(R.id.iv_qr))

                }

            }
        }

        // This listener is set even when there are no arguments. The current tv_content text seeds
        // the activity's title dialog, and nothing happens when the host is a different activity.
        requireView().findViewById<AppCompatImageView>(R.id.iv_edit).setOnClickListener {
            if (activity != null && activity is NewQRLiveActivity) {
                val newQRLiveActivity = activity as NewQRLiveActivity
                newQRLiveActivity.showTitleDialog(
                    requireView().findViewById<AppCompatTextView>(
                        R.id.tv_content
                    ).text.toString()
                )
            }
        }

    }

    /**
     * Writes the same tv_content view that the edit button reads from.
     */
    override fun setTitleContent(title: String) {
        requireView().findViewById<AppCompatTextView>(R.id.tv_content).text = title
    }

    override fun getViewSize(): Pair<Int, Int> {
        // These are laid-out sizes, so both are 0 until the container has gone through layout.
        var w = requireView().findViewById<LinearLayout>(R.id.layout_image).width
        var h = requireView().findViewById<LinearLayout>(R.id.layout_image).height
        // Scale the layout size to fit within 1782 x 1260, keeping its orientation
        val scale: Double = if (w > h) {
            (1782.0 / w).coerceAtMost(1260.0 / h)
        } else {
            (1260.0 / w).coerceAtMost(1782.0 / h)
        }
        // For example, a 1000 x 500 layout takes min(1.782, 2.52) = 1.782 and becomes 1782 x 891.
        // A 600 x 1000 layout takes min(2.1, 1.782) and becomes 1069 x 1782 after truncation. A
        // square layout uses the second branch.
        w = (w * scale).toInt()
        h = (h * scale).toInt()
        return Pair(w, h)
    }

    /**
     * Renders layout_image to a bitmap and writes it to a JPEG named by the current time in
     * milliseconds. On success it toasts the emitted path, and if the render gives null nothing
     * happens.
     */
    override fun saveImage() {
        val bitmap: Bitmap? =
            BitmapUtils.viewConversionBitmap(requireView().findViewById<LinearLayout>(R.id.layout_image))
        if (bitmap != null) {
            BitmapToFileUtils.saveFileForResult(
                context,
                bitmap,
                System.currentTimeMillis().toString() + ".jpeg"
            )
                .subscribe(Consumer {
                    // it is the value emitted by saveFileForResult, shown to the user as the saved
                    // location.
                    SingleToastUtil.showToast("二维码已保存在：$it")
                }, Consumer {
                    // Any error from the save reaches this consumer and only produces a toast.
                    SingleToastUtil.showToast("保存失败");
                })
        }
    }

    /**
     * Follows the same render-and-save path as saveImage, so each share writes a new file. The
     * emitted result is passed to WxShareUtils instead of being shown.
     */
    override fun shareImage() {
        val bitmap: Bitmap? =
            BitmapUtils.viewConversionBitmap(requireView().findViewById<LinearLayout>(R.id.layout_image))
        if (bitmap != null) {
            BitmapToFileUtils.saveFileForResult(
                context,
                bitmap,
                System.currentTimeMillis().toString() + ".jpeg"
            )
                .subscribe(Consumer {
                    WxShareUtils.imageShare(context, it, 0)
                }, Consumer {
                    // Only a failed save reaches this consumer. Errors raised inside imageShare
                    // are not routed here by this chain.
                    SingleToastUtil.showToast("分享失败");
                })
        }
    }
}

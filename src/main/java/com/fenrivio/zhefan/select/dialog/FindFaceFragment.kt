/*
 * Shows a bottom-anchored dialog where the user picks or shoots one photo, which is cropped square
 * and compressed. It then runs a two-step face search for the event whose id arrives in the
 * arguments. The start button opens the picture selector, whose result is turned into a file path
 * and uploaded. The string the upload returns is passed to the face search request, and that
 * result's result_id goes to the listener. A loading dialog on the host activity stays up from the
 * upload's subscription until either request ends, and both subscriptions are kept so
 * onDestroyView can dispose them.
 */
package com.fenrivio.zhefan.select.dialog

import android.app.Dialog
import android.os.Build
import android.os.Bundle
import android.text.TextUtils
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager
import com.luck.picture.lib.PictureSelector
import com.luck.picture.lib.config.PictureConfig
import com.luck.picture.lib.config.PictureMimeType
import com.luck.picture.lib.entity.LocalMedia
import com.luck.picture.lib.listener.OnResultCallbackListener
import com.luck.picture.lib.style.PictureParameterStyle
import com.luck.picture.lib.tools.ToastUtils
import com.fenrivio.zhefan.R
import com.fenrivio.zhefan.api.ApiModel
import com.fenrivio.zhefan.api.result.FaceSearchResult
import com.fenrivio.zhefan.base.BaseActivity
import com.fenrivio.zhefan.utils.GlideEngine
import com.fenrivio.zhefan.utils.ScreenUtil
import io.reactivex.SingleObserver
import io.reactivex.disposables.Disposable
import java.io.File

/**人脸搜索
 */
class FindFaceFragment : DialogFragment() {
    /**
     * Read from the arguments in onViewCreated; once that check passes it is non-blank, which the
     * non-null assertion in getResultId relies on.
     */
    var eventUid: String? = null
    /**
     * Receives the search result together with this fragment; nothing in this class dismisses the
     * dialog after calling it.
     */
    var listener: OnListener? = null
    private var tvStart: TextView? = null
    /**
     * Subscription of the upload request, disposed in onDestroyView.
     */
    private var disposable: Disposable? = null
    /**
     * Subscription of the face search request, also disposed in onDestroyView.
     */
    private var disposable2: Disposable? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Applies the app's full-screen dialog theme without a title bar.
        setStyle(STYLE_NO_TITLE, R.style.full_screen_dialog)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.fragment_find_face, container, false)
        tvStart = view.findViewById(R.id.tv_start)
        val ivFinish = view.findViewById<View>(R.id.iv_finish)
        // Uses the dismiss that tolerates state loss, so closing also works after the host has
        // saved its state.
        ivFinish?.setOnClickListener {
            dismissAllowingStateLoss()
        }
        return view
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState)
        val window = dialog.window
        val attributes = window?.attributes
        // The transparent window lets only the layout's own background show.
        dialog.window?.setBackgroundDrawableResource(android.R.color.transparent)
        attributes?.gravity = Gravity.BOTTOM
        // Pinned to the bottom and as wide as the screen, while the height follows the content.
        attributes?.width = ScreenUtil.screenWidth
        attributes?.height = ViewGroup.LayoutParams.WRAP_CONTENT
        dialog.window?.attributes = attributes
        // Tapping outside the window cancels the dialog.
        dialog.setCanceledOnTouchOutside(true)
        return dialog
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // A missing id becomes an empty string, so a missing id and a blank id both end in the
        // toast and dismissal below.
        eventUid = arguments?.getString("eventUid") ?: ""
        if (eventUid.isNullOrBlank()) {
            ToastUtils.s(context, "数据异常")
            dismissAllowingStateLoss()
            return
        }
        // The click handler is attached only after the id check passes, so no upload can start
        // without an event id.
        tvStart?.setOnClickListener {
            // Skipped while detached, since requireContext inside the chain would throw.
            if (context == null) return@setOnClickListener
            // Single-image selection with a camera entry, a forced 1:1 crop and compression; the
            // chosen item comes back in onResult.
            PictureSelector.create(this@FindFaceFragment)
                    .openGallery(PictureMimeType.ofImage())
                    .setPictureStyle(pictureParameterStyle())
                    .loadImageEngine(GlideEngine.createGlideEngine())
                    .isOriginalImageControl(false)
                    .isPreviewImage(false)//是否可预览图片
                    .selectionMode(PictureConfig.SINGLE)
                    .isCamera(true)//是否显示相机按钮
                    .isCompress(true)//是否压缩
                    .isGif(false)//不显示gif图片
                    .isEnableCrop(true)//是否裁剪
                    .freeStyleCropEnabled(false)//是否可自由裁剪
                    .withAspectRatio(1, 1)//裁剪比例
                    .showCropGrid(false)//是否显示裁剪网格
                    .hideBottomControls(true)
                    .setCropTitleColor(ContextCompat.getColor(requireContext(), R.color.c_000000))
                    .forResult(object : OnResultCallbackListener<LocalMedia> {
                        override fun onResult(selectList: MutableList<LocalMedia>?) {
                            // A null or empty list, like onCancel, leaves the dialog as it is.
                            if (!selectList.isNullOrEmpty()) {
                                val path = selectList[0].realPath
                                // On API 26 and above, a non-empty androidQToPath is used instead
                                // of realPath.
                                val imagePath = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && !TextUtils.isEmpty(selectList[0].androidQToPath)) {
                                    selectList[0].androidQToPath
                                } else {
                                    path
                                }
                                // A non-empty compressPath takes precedence over both; for
                                // example, on API 25 with no compressed copy, realPath is
                                // uploaded.
                                val uploadPath = if (TextUtils.isEmpty(selectList[0].compressPath)) {
                                    imagePath
                                } else {
                                    selectList[0].compressPath
                                }
                                uploadImage(uploadPath)
                            }
                        }

                        override fun onCancel() {

                        }
                    })
        }
    }

    /**
     * 图片选择后先上传到人脸检测
     */
    private fun uploadImage(path: String?) {
        // A null, empty or missing file stops here with a toast and sends no request.
        if (path.isNullOrEmpty()) {
            ToastUtils.s(context, "图片出错，请重新选择")
            return
        }
        val file = File(path)
        if (!file.exists()) {
            ToastUtils.s(context, "图片出错，请重新选择")
            return
        }
        // Uploads the file with type 7, extension jpg and the event id; after a failure the
        // request is resubscribed up to three more times before onError runs.
        ApiModel.getInstance()
                .upDataImage(7, "jpg", eventUid, file)
                .retry(3)
                .subscribe(object : SingleObserver<String> {
                    override fun onSubscribe(d: Disposable) {
                        // Kept so onDestroyView can cancel it; the loading dialog shown here stays
                        // open until the search request finishes.
                        disposable = d
                        (activity as BaseActivity).showLoadingDialog()
                    }

                    // Covers only the upload failure; the loading dialog is closed because no
                    // search follows.
                    override fun onError(e: Throwable) {
                        (activity as BaseActivity).dismissLoadingDialog()
                        ToastUtils.s(context, e.message)
                    }

                    override fun onSuccess(t: String) {
                        // The upload's returned string serves as the face id for the search, and
                        // the loading dialog is left open for it.
                        getResultId(t)
                    }
                })
    }

    /**
     * 获取人脸搜索的结果
     */
    private fun getResultId(faceId: String) {
        // The non-null assertion holds because this is reached only from the click handler
        // attached after the id check.
        ApiModel.getInstance()
                .faceSearch(eventUid!!, faceId)
                .subscribe(object : SingleObserver<FaceSearchResult> {
                    override fun onSubscribe(d: Disposable) {
                        this@FindFaceFragment.disposable2 = d
                    }

                    override fun onError(e: Throwable) {
                        (activity as BaseActivity).dismissLoadingDialog()
                        ToastUtils.s(context, e.message)
                    }

                    // Ends the whole flow: closes the loading dialog and forwards result_id to the
                    // listener.
                    override fun onSuccess(t: FaceSearchResult) {
                        (activity as BaseActivity).dismissLoadingDialog()
                        listener?.onSelect(this@FindFaceFragment, t.result_id)
                    }
                })
    }

    /**
     * 配置照片选择器样式
     */
    private fun pictureParameterStyle(): PictureParameterStyle {
        // Styles the selector's title bar, status bar, back icon, checkbox and text colours from
        // app resources; requireContext means this must run while attached.
        val mPictureParameterStyle = PictureParameterStyle()
        mPictureParameterStyle.isChangeStatusBarFontColor = false
        mPictureParameterStyle.pictureTitleBarBackgroundColor = ContextCompat.getColor(requireContext(), R.color.bar_color)
        mPictureParameterStyle.pictureTitleTextColor = ContextCompat.getColor(requireContext(), R.color.c_000000)
        mPictureParameterStyle.pictureLeftBackIcon = R.mipmap.icon_go_back
        mPictureParameterStyle.pictureRightSelectedTextColor = ContextCompat.getColor(requireContext(), R.color.c_000000)
        mPictureParameterStyle.pictureRightDefaultTextColor = ContextCompat.getColor(requireContext(), R.color.c_000000)
        mPictureParameterStyle.pictureCheckedStyle = R.drawable.picture_checkbox_selector_style
        mPictureParameterStyle.pictureCompleteTextColor = ContextCompat.getColor(requireContext(), R.color.c_000000)
        mPictureParameterStyle.pictureStatusBarColor = ContextCompat.getColor(requireContext(), R.color.bar_color)
        mPictureParameterStyle.pictureUnCompleteTextColor = ContextCompat.getColor(requireContext(), R.color.c_666666)
        return mPictureParameterStyle
    }

    interface OnListener {
        fun onSelect(fragment: DialogFragment, faceId: String)
    }

    /**
     * Closes any loading dialog and disposes both requests so their callbacks stop once the view
     * is gone.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        (activity as BaseActivity).dismissLoadingDialog()
        if (disposable != null) {
            disposable!!.dispose()
        }
        disposable2?.dispose()
    }

    companion object {
        const val TAG = "FindFaceFragment"
        /**
         * Puts the event id in the arguments so it is restored with the fragment, sets the
         * listener directly on the instance, then shows the dialog under TAG.
         */
        fun show(fragmentManager: FragmentManager, eventUid: String, onListener: OnListener) {
            val fragment = FindFaceFragment()
            val bundle = Bundle()
            bundle.putString("eventUid", eventUid)
            fragment.arguments = bundle
            fragment.listener = onListener
            fragment.show(fragmentManager, TAG)
        }
    }
}

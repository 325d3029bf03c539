/*
 * Shows a swipeable pager of journal images and saves an image to the app's Pictures folder on
 * request. The caller passes the list and the selected image through start. onCreate copies the
 * list into imageList, which backs the adapter, and moves the pager to the page whose photo_uuid
 * matches the selection. The adapter reports either a loaded Drawable or an image URL, which go to
 * saveBitmap or saveImage; both write a file from createImageFile, insert it into MediaStore and
 * broadcast a media scan. A Finish401Event on the EventBus closes the screen while it is
 * registered between onCreate and onDestroy.
 */
package com.fenrivio.zhefan.statistics

import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.net.Uri
import android.os.Bundle
import android.os.Environment
import android.provider.MediaStore
import android.text.TextUtils
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.core.os.EnvironmentCompat
import androidx.viewpager.widget.ViewPager
import com.fenrivio.zhefan.Finish401Event
import com.fenrivio.zhefan.R
import com.fenrivio.zhefan.api.result.JournalImageBean
import com.fenrivio.zhefan.base.BaseActivity
import com.fenrivio.zhefan.utils.DownloadUtils
import com.fenrivio.zhefan.utils.SingleToastCenterUtil
import com.fenrivio.zhefan.weight.HackyViewPager
import java.io.File
import java.io.FileOutputStream
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class StatisticImagePreviewActivity :BaseActivity() {

    companion object {
        /**
         * onCreate reads both values back with getSerializableExtra, so the keys "imageList" and
         * "select" must match on both sides.
         */
        fun start(context: Context, imageList: ArrayList<JournalImageBean>,select: JournalImageBean) {
            val intent = Intent(context, StatisticImagePreviewActivity::class.java)
            intent.putExtra("imageList", imageList)
            intent.putExtra("select", select)
            context.startActivity(intent)
        }
    }

    private var photos: ArrayList<JournalImageBean>? = null
    private var select: JournalImageBean? = null
    private var imageList: ArrayList<JournalImageBean> = ArrayList()

    /**
     * Built with imageList itself, so that list is filled in place later and never reassigned.
     */
    var adapter =  StatisticsImageViewPagerAdapter(imageList)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_statistics_image_view_pager)
        if (intent != null) {
            val intentData = intent.getSerializableExtra("imageList")
            // Only the ArrayList type is checked at runtime; the element type is erased, so the
            // entries are assumed to be JournalImageBean.
            if (intentData != null && intentData is ArrayList<*>) {
                // 是集合
                photos = intentData as ArrayList<JournalImageBean>?
            }
            val intentData2 = intent.getSerializableExtra("select")
            if (intentData2 != null && intentData2 is JournalImageBean) {
                select = intentData2
            }
        }
        // Covers a missing extra, a wrong type and an empty list alike. Returning here skips
        // EventBus registration, and onDestroy's isRegistered check allows for that.
        if (photos.isNullOrEmpty()) {
            toast("数据异常，请重新尝试")
            finish()
            return
        }

        findViewById<AppCompatImageView>(R.id.iv_s_image_pager_go_back).setOnClickListener {
            finish()
        }

        findViewById<TextView>(R.id.tv_s_image_save).setOnClickListener {
        }

        findViewById<HackyViewPager>(R.id.vp_s_image_pager).adapter = adapter
        findViewById<HackyViewPager>(R.id.vp_s_image_pager).addOnPageChangeListener(onPageChangedListener)
        adapter.setOnDownImageListener(object:StatisticsImageViewPagerAdapter.OnDownImageListener{
            override fun onDownPhoto(drawable: Drawable?) {
                saveBitmap(drawable)
            }

            override fun onDownImageSrc(url: String?) {
                saveImage(url)
            }
        })
        // photos is known to be non-empty here, so the !! cannot throw. notifyDataSetChanged tells
        // the pager that the shared list now has content.
        imageList.clear()
        imageList.addAll(photos!!)
        adapter.notifyDataSetChanged()
        // The loop does not break, so if several entries share the selected photo_uuid the pager
        // ends on the last one; with no match it stays on page 0.
        select?.let {select ->
            for (index in 0 until imageList.size){
                if (imageList[index].photo_uuid == select.photo_uuid){
                    findViewById<HackyViewPager>(R.id.vp_s_image_pager).currentItem = index
                }
            }
        }

        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this)
        }

    }

    override fun onDestroy() {
        super.onDestroy()
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this)
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun finish401Event(finishEvent:Finish401Event){
        finish()
    }

    private val onPageChangedListener: ViewPager.OnPageChangeListener =
        object : ViewPager.OnPageChangeListener {
            override fun onPageSelected(position: Int) {
                if (position < 0) {
                    imageList.size
                }
            }

            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {}
            override fun onPageScrollStateChanged(state: Int) {}
        }

    /**
     * Remote-image path: the URL is downloaded straight into a fresh file. The loading dialog
     * shown here is closed by both the success and the failure callback.
     */
    private fun saveImage(url: String?) {
        if (TextUtils.isEmpty(url)) {
            toast("下载失败")
            return
        }
        val photoFile = createImageFile(this)
        if (photoFile == null) {
            toast("下载失败")
            return
        }

        showLoadingDialog()
        DownloadUtils.download(this, url, photoFile, object : DownloadUtils.OnDownloadListener {
            override fun onDownloadSuccess(file: File) {
                try {
                    // Copies the downloaded file into the system image store; a failure here is
                    // only logged and toasted, and the scan broadcast below still runs.
                    MediaStore.Images.Media.insertImage(
                        contentResolver,
                        file.absolutePath, file.name, null
                    )
                } catch (e: Exception) {
                    e.printStackTrace()
                    toast("下载失败")
                }

                // 最后通知图库更新
                sendBroadcast(
                    Intent(
                        Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
                        Uri.fromFile(file)
                    )
                )
                toast("下载成功")
                dismissLoadingDialog()
            }

            override fun onDownloading(progress: Int) {}

            override fun onDownloadFailed() {
                dismissLoadingDialog()
                toast("下载失败")

            }
        })
    }

    override fun toast(string: String?) {
        SingleToastCenterUtil.showToast(string)
    }



    /**
     * In-memory path: only a BitmapDrawable holds a Bitmap that can be compressed, so any other
     * Drawable type is reported as a failure.
     */
    private fun saveBitmap(drawable:Drawable?) {


        if (drawable == null){
            toast("下载失败")
            return
        }

        if (drawable !is BitmapDrawable){
            toast("下载失败")
            return
        }

        val bitmap = drawable

        val photoFile = createImageFile(this@StatisticImagePreviewActivity)
        if (photoFile == null) {
            toast("下载失败")
            return
        }

        try {
            val fos = FileOutputStream(photoFile)
            // Quality 100 is the highest JPEG setting, so the bitmap is written with the least
            // compression loss.
            bitmap?.bitmap?.compress(Bitmap.CompressFormat.JPEG, 100, fos)
            fos.flush()
            fos.close()
        } catch (e: Exception) {
            e.printStackTrace()
            toast("下载失败")
        }

        try {
                    MediaStore.Images.Media.insertImage(
                        this@StatisticImagePreviewActivity.contentResolver, photoFile.absolutePath, photoFile.name, null
                    )
                } catch (e: Exception) {
                    e.printStackTrace()
            toast("下载失败")
                }

                // 最后通知图库更新
                sendBroadcast(
                    Intent(
                        Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
                        Uri.fromFile(photoFile)
                    )
                )
        toast("下载成功")

    }

    /**
     * The file name starts with a time prefix in the form yyyyMMdd_HHmmss. createTempFile appends
     * a generated suffix and .jpeg, so two saves in the same second still get distinct files. The
     * file is returned only when its storage reports MEDIA_MOUNTED.
     */
    private fun createImageFile(context: Context): File? {
        val timeStamp = SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault()).format(Date())

        // getExternalFilesDir gives null when external storage is unavailable, and the !! then
        // throws.
        val albumF: File = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES)!!
        if (!albumF.exists()) {
            albumF.mkdir()
        }

        val imageF = File.createTempFile(timeStamp, ".jpeg", albumF)

        return if ((Environment.MEDIA_MOUNTED == EnvironmentCompat.getStorageState(imageF))) {
            imageF
        } else null
    }

}

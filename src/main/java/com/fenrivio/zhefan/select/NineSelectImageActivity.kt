/*
 * Lets the user pick many images from the device and shows them in a three-column grid, where each
 * run of up to nine images sits under a full-width title row. onCreate writes the picking rules
 * into the shared PictureSelectionConfig, checks storage permission, then loads the device's
 * folders either all at once or page by page, depending on config.isPageStrategy. The first folder
 * is shown, after folders matching the pathTop extra are moved to the front. Folder picks from
 * NewFolderPopWindow go through setSelectFolder, and dealWithData rebuilds the rows from each
 * loaded list. Tags on the title TextView hold the current bucket id, folder index and image count
 * for paging. Confirming returns the adapter's selection to the caller through setResult.
 */
package com.fenrivio.zhefan.select

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.listener.GridSpanSizeLookup
import com.luck.picture.lib.PictureSelector
import com.luck.picture.lib.config.PictureConfig
import com.luck.picture.lib.config.PictureMimeType
import com.luck.picture.lib.config.PictureSelectionConfig
import com.luck.picture.lib.dialog.PictureCustomDialog
import com.luck.picture.lib.entity.LocalMedia
import com.luck.picture.lib.entity.LocalMediaFolder
import com.luck.picture.lib.listener.OnQueryDataResultListener
import com.luck.picture.lib.model.LocalMediaLoader
import com.luck.picture.lib.model.LocalMediaPageLoader
import com.luck.picture.lib.permissions.PermissionChecker
import com.luck.picture.lib.tools.ValueOf
import com.fenrivio.zhefan.Finish401Event
import com.fenrivio.zhefan.R
import com.fenrivio.zhefan.base.BaseActivity
import com.fenrivio.zhefan.select.adapter.NineSelectImageAdapter
import com.fenrivio.zhefan.select.bean.NineSelectTitleBean
import com.fenrivio.zhefan.select.bean.SelectImageBean
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

open class NineSelectImageActivity : BaseActivity() {

    companion object {

        /**
         * Opens the picker with request code 188, so the caller must match 188 in its
         * onActivityResult to read the selection.
         */
        fun start(context: Activity) {
            val intent = Intent(context, NineSelectImageActivity::class.java)
            context.startActivityForResult(intent, 188)
        }

        /**
         * @param pathTop 哪个文件夹的图片在上面 文件夹名字
         */
        fun start(context: Activity, pathTop: String) {
            val intent = Intent(context, NineSelectImageActivity::class.java)
            // The extra is read back in onCreate and compared against image paths in initPageModel
            // and initStandardModel.
            intent.putExtra("pathTop", pathTop)
            context.startActivityForResult(intent, 188)
        }
    }

    /**
     * Created in onCreate before initListener runs, because initListener and most later methods
     * dereference it with !!.
     */
    private var folderWindow : NewFolderPopWindow? = null
    private var pathTop: String? = null
    /**
     * The same list instance is handed to the adapter by setNewInstance in initRecycle, so
     * dealWithData refills it in place and only has to call notifyDataSetChanged.
     */
    private var imageList: ArrayList<SelectImageBean> = arrayListOf()
    private var selectImageAdapter: NineSelectImageAdapter = NineSelectImageAdapter()
    /**
     * Paging state for the folder on screen; setLastCacheFolderData copies both values into the
     * LocalMediaFolder so they can be restored when the user returns to that folder.
     */
    private var isHasMore: Boolean = true
    private var mPage = 1
    /**
     * onCreate overwrites fields of this object, and the folder window and every loader are built
     * with it, so those values control what they load.
     */
    protected var config: PictureSelectionConfig = PictureSelectionConfig.getInstance()
    /**
     * Set when the user is sent to the app settings screen; onResume checks permission again once
     * and then clears it.
     */
    private var isEnterSetting = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_select_nine)
        pathTop = intent?.getStringExtra("pathTop")

        // These settings must be in place before NewFolderPopWindow and the loaders are built from
        // config: no camera entry, no GIFs, no compression, up to 500 picks, images only, multiple
        // selection, JPEG format and non-paged loading.
        config.isCamera = false
        config.isGif = false
        config.isCompress = false
        config.maxSelectNum = 500
        config.chooseMode = PictureMimeType.ofImage()
        config.selectionMode = PictureConfig.MULTIPLE
        config.isPageStrategy = false
        config.specifiedFormat = "image/jpeg"

        // Built before initListener and initRecycle, since both use the window.
        folderWindow = NewFolderPopWindow(this, config)
        folderWindow?.setArrowImageView(findViewById(R.id.ivArrow))

        initListener()
        initRecycle()
        //completeView
        isNumComplete(true)
        loadAllMediaData()
    }


    override fun onDestroy() {
        super.onDestroy()
        // Registration happens in initListener; the isRegistered check keeps unregister from
        // running for an instance that never registered.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this)
        }
    }

    private fun initListener() {
        findViewById<AppCompatImageView>(R.id.iv_select_go_back).setOnClickListener {
            // Back first closes an open folder dropdown and keeps the screen; otherwise it
            // finishes without calling setResult, so the caller gets the default cancelled result.
            if (folderWindow != null && folderWindow!!.isShowing) {
                folderWindow!!.dismiss()
                return@setOnClickListener
            }
            finish()
        }
        //picture_tv_ok
        findViewById<AppCompatTextView>(R.id.picture_tv_ok).setOnClickListener {
            val selectList = selectImageAdapter.selectList
            // With nothing selected a toast is shown and the screen stays open.
            if (selectList.isNullOrEmpty()) {
                toast("请选择图片")
                return@setOnClickListener
            }
            // putIntentResult packs the adapter's selected media into the Intent that the caller
            // receives with RESULT_OK.
            setResult(Activity.RESULT_OK, PictureSelector.putIntentResult(selectImageAdapter.selectList))
            finish()
        }
        // 文件夹item点击事件
        folderWindow!!.setOnAlbumItemClickListener { position, isCameraFolder, bucketId, folderName, data ->
            setSelectFolder(position, isCameraFolder, bucketId, folderName, data)
        }
        //点击标题
        findViewById<LinearLayout>(R.id.ll_title_click).setOnClickListener {
            // The title toggles the folder dropdown. It is only shown once folders have been
            // bound, and the window's check marks are then refreshed from the current selection
            // unless config.isSingleDirectReturn is set.
            if (folderWindow!!.isShowing) {
                folderWindow!!.dismiss()
            } else {
                if (!folderWindow!!.isEmpty) {
                    folderWindow!!.showAsDropDown(findViewById<ConstraintLayout>(R.id.cl_select_top))
                    if (!config.isSingleDirectReturn) {
                        val selectList = selectImageAdapter.selectList as MutableList<LocalMedia>?
                        folderWindow!!.updateFolderCheckStatus(selectList)
                    }
                }
            }
        }
        // Registers for Finish401Event so that finish401Event can close this screen.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    /**
     * Switches the grid to the folder picked in the dropdown. The old bucket id is read from the
     * title tag before it is overwritten at the end of this method; in page mode, picking the same
     * bucket again only closes the dropdown.
     */
    private fun setSelectFolder(
        position: Int,
        isCameraFolder: Boolean,
        bucketId: Long,
        folderName: String,
        data: MutableList<LocalMedia>
    ) {
        findViewById<AppCompatTextView>(R.id.tv_select_title).text = folderName
        val oldBucketId = ValueOf.toLong(findViewById<AppCompatTextView>(R.id.tv_select_title).getTag(R.id.view_tag))
        // The stored count falls back to 0 when the window has no folder at this position.
        findViewById<AppCompatTextView>(R.id.tv_select_title).setTag(R.id.view_count_tag, if (folderWindow?.getFolder(position) != null) folderWindow!!.getFolder(position).imageNum else 0)
        // In page mode, the rows of the folder being left are cached first. Cached rows of the new
        // folder are then used if present; otherwise page 1 is loaded.
        if (config.isPageStrategy) {
            if (oldBucketId != bucketId) {
                setLastCacheFolderData();
                if (!isCurrentCacheFolderData(position)) {
                    mPage = 1
                    showLoadingDialog()
                    LocalMediaPageLoader(this, config)
                        .loadPageMediaData(bucketId, mPage, object : OnQueryDataResultListener<LocalMedia>() {
                            override fun onComplete(result: MutableList<LocalMedia>?, currentPage: Int, hasMore: Boolean) {
                                isHasMore = hasMore
                                if (!isFinishing) {
                                    // dealWithData returns early on an empty list, so the adapter
                                    // is cleared here explicitly; otherwise the old folder's
                                    // images would stay on screen.
                                    if (result!!.isEmpty()) {
                                        selectImageAdapter.data.clear()
                                        selectImageAdapter.notifyDataSetChanged()
                                    }
                                    dealWithData(result)
                                    findViewById<RecyclerView>(R.id.rv_select_content).onScrolled(0, 0)
                                    findViewById<RecyclerView>(R.id.rv_select_content).smoothScrollToPosition(0)
                                    dismissLoadingDialog()
                                }
                            }
                        })
                }
            }
        } else {
            // In standard mode the window passes the folder's full media list, which is shown
            // directly.
            dealWithData(data)
            findViewById<RecyclerView>(R.id.rv_select_content).smoothScrollToPosition(0)
        }

        // loadMoreData and pageLimit read this bucket id later, so it must be stored even when
        // nothing was reloaded.
        findViewById<AppCompatTextView>(R.id.tv_select_title).setTag(R.id.view_tag, bucketId)
        folderWindow!!.dismiss()
    }

    /**
     * Runs on the main thread for any posted Finish401Event and closes the picker.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun finish401Event(finishEvent: Finish401Event?) {
        finish()
    }

    /**
     * Saves the on-screen media, page number and hasMore flag into the folder at the stored index.
     * It must run before isCurrentCacheFolderData, which overwrites that index with the new
     * folder's.
     */
    private fun setLastCacheFolderData() {
        val albumIndex = ValueOf.toInt(findViewById<AppCompatTextView>(R.id.tv_select_title).getTag(R.id.view_index_tag))
        val folder: LocalMediaFolder = folderWindow!!.getFolder(albumIndex)
        folder.setData(selectImageAdapter.getLocalMediaData())
        folder.currentDataPage = mPage
        folder.setHasMore(isHasMore)
    }

    /**
     * Records albumIndex as the current folder index as a side effect, then shows the folder's
     * cached media if it has any and restores its page and hasMore state. Returns true only when
     * the cached data was used.
     */
    private fun isCurrentCacheFolderData(albumIndex: Int): Boolean {
        findViewById<AppCompatTextView>(R.id.tv_select_title).setTag(R.id.view_index_tag, albumIndex)
        val folder: LocalMediaFolder? = folderWindow!!.getFolder(albumIndex)
        if (folder != null && !folder.data.isNullOrEmpty()) {
            dealWithData(folder.data)
            mPage = folder.currentDataPage
            isHasMore = folder.isHasMore
            findViewById<RecyclerView>(R.id.rv_select_content).smoothScrollToPosition(0)
            return true
        }
        return false
    }

    private fun initRecycle(){
        // Load-more is not triggered while the list does not fill the screen.
        selectImageAdapter.loadMoreModule.isEnableLoadMoreIfNotFullPage = false
        findViewById<RecyclerView>(R.id.rv_select_content).layoutManager = GridLayoutManager(this, 3)
        findViewById<RecyclerView>(R.id.rv_select_content).adapter = selectImageAdapter
        selectImageAdapter.setGridSpanSizeLookup(object : GridSpanSizeLookup {
            override fun getSpanSize(
                gridLayoutManager: GridLayoutManager,
                viewType: Int,
                postion: Int
            ): Int {
                // Title rows span all three columns and image rows take one, so each title starts
                // a new line and a full group of nine fills exactly three rows.
                return if (selectImageAdapter.getItem(postion)
                        .itemType == SelectImageBean.IMAGE_TITLE
                ) {
                    3
                } else 1
            }
        })
        // Shares imageList with the adapter; see the field.
        selectImageAdapter.setNewInstance(imageList)

        // Only onSelectClick does anything here: it updates the confirm button count after each
        // tap.
        selectImageAdapter.setOnSelectAllListener(object : NineSelectImageAdapter.OnSelectListener {
            override fun onSelectClick() {
                changeImageNumber(selectImageAdapter.selectList)
            }
            override fun onClickPhoto(photo: LocalMedia) {
            }
            override fun onSelectAll(selectList: ArrayList<LocalMedia>) {
            }
        })
        // The adapter's load-more request goes through onRecyclerViewPreloadMore to loadMoreData.
        selectImageAdapter.loadMoreModule.setOnLoadMoreListener {
            onRecyclerViewPreloadMore()
        }
    }

    /**
     * Rebuilds imageList from scratch: a title row followed by image rows, opening a new title
     * before every tenth image. Each title receives a NineSelectTitleBean with a copy of its
     * group. Example with 20 images: titles at indices 0, 10 and 20, with 9, 9 and 2 images after
     * them, for 23 rows in total.
     */
    private fun dealWithData(result: kotlin.collections.MutableList<com.luck.picture.lib.entity.LocalMedia>?) {
        // On a null or empty list the current rows are kept unchanged.
        if (result == null || result.isEmpty()) {
            return
        }
        imageList.clear()
        var imageExtra = arrayListOf<LocalMedia>()
        imageList.add(SelectImageBean(SelectImageBean.IMAGE_TITLE))
        for (i in 0 until result.size) {
            // The group is closed only when the next image arrives. Exactly nine images therefore
            // give one title and no trailing empty title.
            if (imageExtra.size == 9){
                //添加上一个title内的数据
                var nearTitle = findNearTitle()
                var bean = NineSelectTitleBean()
                var selectData = arrayListOf<LocalMedia>()
                // Copied because imageExtra is cleared right after and reused for the next group.
                selectData.addAll(imageExtra)
                bean.selectList = selectData
                imageList[nearTitle].data = bean
                // 添加一个新的title
                imageList.add(SelectImageBean(SelectImageBean.IMAGE_TITLE))
                // 清空extra
                imageExtra.clear()
            }
            imageExtra.add(result[i])
            var bean = SelectImageBean(SelectImageBean.IMAGE_DATA)
            bean.data = result[i]
            imageList.add(bean)
        }
        //最后一张
        var nearTitle = findNearTitle()
        var bean = NineSelectTitleBean()
        val selectData = arrayListOf<LocalMedia>()
        selectData.addAll(imageExtra)
        bean.selectList = selectData
        imageList[nearTitle].data = bean
        imageExtra.clear()
        // Load-more is marked ended after every rebuild.
        selectImageAdapter.loadMoreModule.loadMoreEnd()
        selectImageAdapter.notifyDataSetChanged()
    }

    /**
     * 寻找最近的一个title
     */
    private fun findNearTitle() : Int {
        if (imageList.isNullOrEmpty()){
            return -1
        }
        for (i in imageList.indices.reversed()) {
            if (imageList[i].itemType == SelectImageBean.IMAGE_TITLE){
                return  i
            }
        }
        return  -1
    }

    private fun loadAllMediaData() {
        // Media is read only when both the read and write storage permissions are granted;
        // otherwise an explanatory dialog is shown.
        if (PermissionChecker.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) && PermissionChecker.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            readLocalMedia()
        } else {
            showPermissionsSecondDialog("\u201c\u6298\u8fd4\u6444\u5f71\u201d\u7533\u8bf7\u83b7\u53d6\u60a8\u7684\u5b58\u50a8\u6743\u9650\u548c\u6444\u50cf\u5934\u6743\u9650\uff0c\u4ee5\u4fbf\u83b7\u53d6\u5230\u56fe\u7247\u6765\u5b9e\u73b0\u56fe\u7247\u4e0a\u4f20\u529f\u80fd")
        }
    }

    /**
     * A dialog that cannot be cancelled, explaining the permission need. Cancel only closes it and
     * leaves the grid empty. Confirm closes it and requests both storage permissions with request
     * code 1.
     */
    private fun showPermissionsSecondDialog(content: String) {
        if (this.isFinishing) {
            return
        }
        val dialog = PictureCustomDialog(this, R.layout.picture_wind_base_dialog)
        dialog.setCancelable(false)
        dialog.setCanceledOnTouchOutside(false)
        val btnCancel = dialog.findViewById<Button>(R.id.btn_cancel)
        val btnCommit = dialog.findViewById<Button>(R.id.btn_commit)
        val contentTextView = dialog.findViewById<TextView>(R.id.tv_content)
        val promptTextView = dialog.findViewById<TextView>(R.id.tvTitle)
        btnCommit.text = "确定"
        promptTextView.text = getString(R.string.picture_prompt)
        contentTextView.text = content
        btnCancel.setOnClickListener(View.OnClickListener {
            if (!isFinishing) {
                dialog.dismiss()
            }
        })
        btnCommit.setOnClickListener(View.OnClickListener {
            if (!isFinishing) {
                dialog.dismiss()
            }
            PermissionChecker.requestPermissions(this, arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE), 1)
        })
        dialog.show()
    }

    override fun onResume() {
        super.onResume()
        // Runs only on the first resume after the settings screen was opened from
        // showPermissionsThreeDialog.
        if (isEnterSetting) {
            // 跳到系统设置权限页面，用户返回时检查用户是否同意权限
            if (PermissionChecker.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) && PermissionChecker.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                val data = selectImageAdapter.data
                // Media is reloaded only if the grid is still empty, so existing rows are not
                // loaded twice.
                if (data.isEmpty()) {
                    readLocalMedia()
                }
            } else {
                showPermissionsThreeDialog(getString(R.string.picture_jurisdiction))
            }
            isEnterSetting = false
        }
    }

    /**
     * Base-class hook; it reloads media and ignores isHasCamera.
     */
    override fun onStorageListener(isHasCamera: Boolean) {
        super.onStorageListener(isHasCamera)
        readLocalMedia()
    }

    /**
     * The loading dialog shown here is dismissed by initStandardModel, or in initPageModel's
     * paths.
     */
    private fun readLocalMedia() {
        showLoadingDialog()
        if (config.isPageStrategy) {
            LocalMediaPageLoader(this, config)
                .loadAllMedia(object : OnQueryDataResultListener<LocalMediaFolder>() {
                    override fun onComplete(list: MutableList<LocalMediaFolder>?, currentPage: Int, hasMore: Boolean) {
                        if (!isFinishing) {
                            isHasMore = true
                            initPageModel(list?.toMutableList())
                        }
                    }
                })
        } else {
            LocalMediaLoader(this, config).loadAllMedia(object : OnQueryDataResultListener<LocalMediaFolder>() {
                override fun onComplete(folders: MutableList<LocalMediaFolder>) {
                    initStandardModel(folders)
                }
            })
        }
    }

    /**
     * Page-mode start: reorders folders by pathTop, binds them to the window, shows the first
     * folder's name, count and index 0 in the title tags, and loads its first page.
     */
    private fun initPageModel(folders: MutableList<LocalMediaFolder>?) {
        if (folders != null && folderWindow != null) {
            // Folders whose first image path contains pathTop move to the front and keep their
            // relative order, so the first one becomes the folder shown at launch. The all-photos
            // folder (bucket -1) stays where it is: it mixes the card's pictures with the phone's.
            if (!TextUtils.isEmpty(pathTop)) {
                val finfolders: MutableList<LocalMediaFolder> = ArrayList()
                for (folder in folders) {
                    if (folder.bucketId != -1L && !TextUtils.isEmpty(folder.firstImagePath) && folder.firstImagePath.contains(pathTop!!)) {
                        finfolders.add(folder)
                    }
                }
                folders.removeAll(finfolders)
                folders.addAll(0, finfolders)
            }

            // 绑定目录文件
            folderWindow!!.bindFolder(folders)
            // Paging starts over at page 1 for the first folder.
            mPage = 1

            val folder = folderWindow!!.getFolder(0)
            findViewById<AppCompatTextView>(R.id.tv_select_title).text = folder.name
            findViewById<AppCompatTextView>(R.id.tv_select_title).setTag(R.id.view_count_tag, folder.imageNum)
            // Index 0 tells setLastCacheFolderData which folder to cache when the user switches
            // away.
            findViewById<AppCompatTextView>(R.id.tv_select_title).setTag(R.id.view_index_tag, 0)
            val folderId = folder.bucketId
            selectImageAdapter.loadMoreModule.isEnableLoadMore = true
            LocalMediaPageLoader(this, config)
                .loadPageMediaData(folderId, mPage, object : OnQueryDataResultListener<LocalMedia>() {
                    override fun onComplete(list: MutableList<LocalMedia>?, currentPage: Int, hasMore: Boolean) {
                        if (!isFinishing) {
                            dismissLoadingDialog()
                            isHasMore = true
                            // An empty first page does not end loading; the next page is requested
                            // instead.
                            if (list!!.isEmpty()) {
                                onRecyclerViewPreloadMore()
                                return
                            }
                            dealWithData(list)
                            if (selectImageAdapter.data.isNullOrEmpty()) {
                                showDataNull("暂无照片", R.drawable.picture_icon_no_data);
                            } else {
                                hideDataNull()
                            }
                        }
                    }
                })
        } else {
            showDataNull("获取照片出错", R.drawable.picture_icon_data_error);
            dismissLoadingDialog();
        }
    }

    private fun onRecyclerViewPreloadMore() {
        loadMoreData()
    }

    /**
     * Does nothing once isHasMore is false. Otherwise it advances mPage before querying, so page
     * numbers grow by one per call, and it reads the bucket id from the title tag.
     */
    private fun loadMoreData() {
        if (isHasMore) {
            mPage++
            val bucketId = ValueOf.toLong(findViewById<AppCompatTextView>(R.id.tv_select_title).getTag(R.id.view_tag))
            LocalMediaPageLoader(this, config)
                .loadPageMediaData(
                    bucketId,
                    mPage,
                    pageLimit,
                    object : OnQueryDataResultListener<LocalMedia>() {
                        override fun onComplete(list: MutableList<LocalMedia>?, currentPage: Int, hasMore: Boolean) {
                            if (!isFinishing) {
                                // The loader's hasMore flag decides whether later calls keep
                                // paging.
                                isHasMore = hasMore
                                if (hasMore) {
                                    hideDataNull();
                                    val size = list!!.size;
                                    if (size > 0) {
                                        val data = selectImageAdapter.data as ArrayList<LocalMedia>
                                        data.addAll(list)
                                        dealWithData(data)
                                    } else {
                                        // An empty page while more remain asks for the next page
                                        // straight away.
                                        onRecyclerViewPreloadMore();
                                    }
                                    if (size < 10) {
                                        // short page: report a scroll so load-more can trigger again
                                        findViewById<RecyclerView>(R.id.rv_select_content).onScrolled(findViewById<RecyclerView>(R.id.rv_select_content).getScrollX(), findViewById<RecyclerView>(R.id.rv_select_content).getScrollY())
                                    }
                                } else {
                                    // When paging ends with nothing shown, the empty message is
                                    // displayed.
                                    if (selectImageAdapter.data.isNullOrEmpty()) {
                                        showDataNull("暂无照片", R.drawable.picture_icon_no_data);
                                    }
                                }
                            }
                        }
                    })
        }
    }

    /**
     * get limit
     */
    private val pageLimit: Int
        get() {
            // Gives limit 0 when the stored bucket id is -1 and config.pageSize for every other
            // bucket.
            return if (ValueOf.toInt(findViewById<AppCompatTextView>(R.id.tv_select_title).getTag(R.id.view_tag)) == -1) 0 else config.pageSize
        }


    /**
     * Standard-mode start. A non-empty list is reordered by pathTop, bound to the window, and the
     * first folder is checked and shown in full. The loading dialog is dismissed on every branch.
     */
    private fun initStandardModel(folders: MutableList<LocalMediaFolder>?) {
        if (folders != null && folderWindow != null) {
            if (!folders.isEmpty()) {
                if (!TextUtils.isEmpty(pathTop)) {
                    val finfolders: MutableList<LocalMediaFolder> = ArrayList()
                    for (folder in folders) {
                        // Matches on the realPath of each folder's first media item. Example with
                        // pathTop "X": [All(-1), A, B with X, C with X] becomes [B, C, All, A].
                        if (folder.bucketId != -1L && !TextUtils.isEmpty(folder.data[0].realPath) && folder.data[0].realPath.contains(pathTop!!)) {
                            finfolders.add(folder)
                        }
                    }
                    // removeAll then addAll(0, …) moves the matches to the front and keeps their
                    // relative order.
                    folders.removeAll(finfolders)
                    folders.addAll(0, finfolders)
                }
                // 绑定目录文件
                folderWindow?.bindFolder(folders)
                val folder = folders[0]
                // Marks the first folder as checked so the dropdown highlights the folder on
                // screen.
                folder.setChecked(true)
                findViewById<AppCompatTextView>(R.id.tv_select_title).text = folder.name
                findViewById<AppCompatTextView>(R.id.tv_select_title).setTag(R.id.view_count_tag, folder.imageNum)
                val currentList = folder.data
                dealWithData(currentList);
                if (selectImageAdapter.data.isNullOrEmpty()) {
                    showDataNull("暂无照片", R.drawable.picture_icon_no_data);
                } else {
                    hideDataNull()
                }
            } else {
                showDataNull("暂无照片", R.drawable.picture_icon_no_data);
            }
        } else {
            // A null folder list or a missing window shows the error icon instead of the no-data
            // icon.
            showDataNull("暂无照片", R.drawable.picture_icon_data_error);
        }
        dismissLoadingDialog()
    }


    /**
     * 拒绝权限或摄像头权限，跳转APP详情页面手动打开
     *
     * @param errorMsg 权限描述
     */
    protected fun showPermissionsThreeDialog(errorMsg: String?) {
        if (this.isFinishing) {
            return
        }
        val dialog = PictureCustomDialog(this, R.layout.picture_wind_base_dialog)
        dialog.setCancelable(false)
        dialog.setCanceledOnTouchOutside(false)
        val btnCancel = dialog.findViewById<Button>(R.id.btn_cancel)
        val btnCommit = dialog.findViewById<Button>(R.id.btn_commit)
        btnCommit.text = getString(R.string.picture_go_setting)
        val promptTextView = dialog.findViewById<TextView>(R.id.tvTitle)
        val contentTextView = dialog.findViewById<TextView>(R.id.tv_content)
        promptTextView.text = getString(R.string.picture_prompt)
        contentTextView.text = errorMsg
        btnCancel.setOnClickListener(View.OnClickListener {
            if (!isFinishing) {
                dialog.dismiss()
            }
            closeActivity()
        })
        btnCommit.setOnClickListener(View.OnClickListener {
            if (!isFinishing) {
                dialog.dismiss()
            }

            PermissionChecker.launchAppDetailsSettings(this)
            isEnterSetting = true
        })
        dialog.show()
    }

    /**
     * close this page with the exit animation
     */
    protected open fun closeActivity() {
        finish()
        val mode: Int = if (PictureSelectionConfig.windowAnimationStyle != null
            && PictureSelectionConfig.windowAnimationStyle.activityExitAnimation != 0
        ) PictureSelectionConfig.windowAnimationStyle.activityExitAnimation else R.anim.picture_anim_exit
        overridePendingTransition(0, mode)
    }

    /**
     * Only a hidden empty view is updated, so while one message is visible a later call does not
     * replace it. The icon is drawn above the text.
     */
    private fun showDataNull(msg: String, errorRes: Int) {
        if (findViewById<TextView>(R.id.tv_empty).visibility == View.GONE || findViewById<TextView>(R.id.tv_empty).visibility == View.INVISIBLE) {
            findViewById<TextView>(R.id.tv_empty).setCompoundDrawablesRelativeWithIntrinsicBounds(0, errorRes, 0, 0)
            findViewById<TextView>(R.id.tv_empty).text = msg
            findViewById<TextView>(R.id.tv_empty).visibility = View.VISIBLE
        }
    }

    /**
     * hide MediaData
     */
    private fun hideDataNull() {
        // Hides the empty view only when it is currently visible.
        if (findViewById<TextView>(R.id.tv_empty).visibility == View.VISIBLE) {
            findViewById<TextView>(R.id.tv_empty).visibility = View.GONE
        }
    }

    /**
     * Only true updates the button; false leaves it unchanged.
     */
    private fun isNumComplete(numComplete: Boolean) {
        if (numComplete) {
            initCompleteText(0)
        }
    }

    /**
     * init select text tips
     *
     * @param startCount selectCount
     */
    protected open fun initCompleteText(startCount: Int) {
        if (config.selectionMode == PictureConfig.SINGLE) {
            if (startCount <= 0) {
                findViewById<AppCompatTextView>(R.id.picture_tv_ok).text = "请选择"
            } else {
                findViewById<AppCompatTextView>(R.id.picture_tv_ok).text = "确定"
            }
        } else {
            if (startCount <= 0) {
                findViewById<AppCompatTextView>(R.id.picture_tv_ok).text = "请选择"
            } else {
                findViewById<AppCompatTextView>(R.id.picture_tv_ok).text = "确定" + "(" + startCount + "/" + config.maxSelectNum + ")"
            }
        }
    }

    /**
     * Refreshes the button with the size of the current selection after each tap.
     */
    protected open fun changeImageNumber(selectData: List<LocalMedia>) {
        initCompleteText(selectData.size);
    }

}

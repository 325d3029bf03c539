package com.fenrivio.zhefan.select

import android.content.Context
import com.luck.picture.lib.config.PictureSelectionConfig
import com.luck.picture.lib.widget.FolderPopWindow

/**
 * 相册文件夹选择弹窗: the selector's own folder popup, which reads the same shared
 * PictureSelectionConfig instance the picker passes in.
 */
class NewFolderPopWindow(context: Context, config: PictureSelectionConfig) : FolderPopWindow(context)

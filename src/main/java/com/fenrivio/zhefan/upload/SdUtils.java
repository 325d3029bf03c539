/*
 * Looks for a removable storage volume and returns its root path, or null when none is found or
 * the lookup fails.
 */
package com.fenrivio.zhefan.upload;

import android.content.Context;
import android.os.Build;
import android.os.storage.StorageManager;
import android.os.storage.StorageVolume;
import android.text.TextUtils;
import android.util.Log;

import java.lang.reflect.Method;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class SdUtils {

	public static String getPath(Context context) {
		// From Android 7.0 the volume list comes from StorageManager, with getPath and isRemovable
		// called through reflection.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {    //7.0以上
			StorageManager storageManager = (StorageManager) context.getSystemService(Context.STORAGE_SERVICE);
			List<StorageVolume> storageVolumes = storageManager.getStorageVolumes();
			try {
				Class<?> volumeClass = Class.forName("android.os.storage.StorageVolume");
				Method getPath = volumeClass.getMethod("getPath");
				Method isRemovale = volumeClass.getMethod("isRemovable");
				// Returns the first removable volume in list order; non-removable ones such as
				// internal storage are skipped.
				for (int i = 0; i < storageVolumes.size(); i++) {
					StorageVolume storageVolume = storageVolumes.get(i);
					String path = (String) getPath.invoke(storageVolume);
					boolean isRem = (boolean) isRemovale.invoke(storageVolume);
					storageVolume.getDescription(context);
					if (isRem) {
						return path;
					}
				}
			} catch (Exception e) {
				// A reflection or lookup failure is only logged, and the method falls through to
				// null.
				Log.d("SdUtils", " e:" + e);
			}
		} else {    //7.0以下
			// Before 7.0 the path is read from the SECONDARY_STORAGE environment variable instead.
			try {
				String path = null;
				Map<String, String> evn = System.getenv();
				Set<String> keys = System.getenv().keySet();
				for (String key : keys) {
					String region = evn.get(key);
					if ("SECONDARY_STORAGE".equals(key)) {
						path = region;
						// A colon-separated list keeps only its first entry, so "/a:/b" yields
						// "/a".
						if (!TextUtils.isEmpty(path) && path.contains(":")) {
							path = path.split(":")[0];
						}
					}
					if ("EXTERNAL_STORAGE".equals(key)) {
					}
					// Returns as soon as SECONDARY_STORAGE yields a non-empty path; exceptions
					// here are swallowed and also end in null.
					if (!TextUtils.isEmpty(path)) {
						return path;
					}
				}
			} catch (Exception e) {
			}
		}

		return null;
	}
}

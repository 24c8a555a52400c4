/*
 * Reports the bytes still available on external storage and on the data partition by reading
 * file-system stats for each path.
 */
package com.cylazo.update;

import android.os.Environment;
import android.os.StatFs;

/**
 * 저장 공간의 남은 크기 (bytes)
 */
public class StorageState {
	public static long getExternalStorageFreeSize() {
		return getFreeSize(Environment.getExternalStorageDirectory().getPath());
	}

	public static long getInternalStorageFreeSize() {
		return getFreeSize(Environment.getDataDirectory().getPath());
	}

	private static long getFreeSize(String path) {
		StatFs stat = new StatFs(path);
		// The block count is cast to long before the multiply so the product cannot overflow an
		// int. For example, 1,000,000 blocks of 4096 bytes gives 4,096,000,000, which is above the
		// int maximum.
		return (long) stat.getAvailableBlocks() * stat.getBlockSize();
	}
}

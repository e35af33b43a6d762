/*
 * Holds the app's version number and one image-loading option set shared by the screens that show
 * remote images.
 */
package com.evritec.mallorder.image;

import com.evritec.mallorder.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

public class Constants {
	/** 当前版本号, 与更新服务的版本比较 */
	public static final int versionCode = 1;

	/**
	 * The same placeholder shows while loading, for an empty URL and on failure, and decoded
	 * images stay in the memory cache.
	 */
	public static final DisplayImageOptions IM_IMAGE_OPTIONS = new DisplayImageOptions.Builder()
			.showImageOnLoading(R.drawable.no_image)
			.showImageForEmptyUri(R.drawable.no_image)
			.showImageOnFail(R.drawable.no_image)
			.cacheInMemory(true)
			.build();
}

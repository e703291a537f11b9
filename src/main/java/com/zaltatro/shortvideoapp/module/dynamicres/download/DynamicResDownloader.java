/*
 * Ties the generic download manager to dynamic resources. One shared instance saves into the
 * svdyres folder and wraps each item in a DynamicResDownloadJob.
 */
package com.zaltatro.shortvideoapp.module.dynamicres.download;

import com.zaltatro.shortvideo.common.base.StorageConfig;
import com.zaltatro.shortvideo.common.wrapper.ItemWrapper;
import com.zaltatro.shortvideoapp.module.dynamicres.SvDynamicResItem;

/**
 * 只负责下载动态资源
 */
public class DynamicResDownloader extends BaseDownloadManager<SvDynamicResItem> {
	private static DynamicResDownloader instance;

	public static DynamicResDownloader getInstance(){
		if(instance == null){
			synchronized (DynamicResDownloader.class) {
				if (instance == null) {
					// The same folder that DynamicResManager and isResourceReady check for .ver
					// files.
					String rootDir = StorageConfig.rootDir+"svdyres";
					instance = new DynamicResDownloader(rootDir);
				}
			}
		}
		return instance;
	}

	private DynamicResDownloader(String rootDir) {
		super(rootDir);
	}

	@Override
	public ItemWrapper<SvDynamicResItem> createTask(SvDynamicResItem model) {
		return new DynamicResDownloadJob(model);
	}
}

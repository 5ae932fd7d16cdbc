/*
 * Sets up process-wide state once at app start. It publishes itself as a static instance,
 * initialises the Baidu map manager, and configures the Universal Image Loader singleton along
 * with two sets of display options. MyGeneralListener reports map network and key-check results
 * through toasts and records the key outcome in m_bKeyRight, reaching the app through
 * getInstance(). For that reason, mInstance must be set before initEngineManager runs.
 */
package com.veltedor.btlinker;

import android.app.Application;
import android.content.Context;
import android.graphics.Bitmap;
import android.widget.Toast;

import com.baidu.mapapi.BMapManager;
import com.baidu.mapapi.MKGeneralListener;
import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiscCache;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.cache.memory.impl.UsingFreqLimitedMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nostra13.universalimageloader.core.download.BaseImageDownloader;
import com.nostra13.universalimageloader.utils.StorageUtils;

import java.io.File;

public class MainApplication extends Application {
	static MainApplication mInstance = null;

	/**
	 * Starts true. Only the permission callback changes it: a nonzero error sets it to false, and
	 * zero sets it back to true.
	 */
	public boolean m_bKeyRight = true;
	BMapManager mBMapManager = null;

	static DisplayImageOptions optionsRound;
	DisplayImageOptions options;

	@Override
	public void onCreate() {
		super.onCreate();
		// Must come before initEngineManager, because both the failure toast and the listener
		// callbacks call getInstance().
		mInstance = this;
		
		initEngineManager(this);

		File cacheDir = StorageUtils.getOwnCacheDirectory(getApplicationContext(),
				"btlinker/Cache");
		// The memory cache is capped at 2 MB (2*1024*1024 bytes) through the frequency-limited
		// cache and memoryCacheSize. Disk files go to btlinker/Cache with MD5-derived names.
		// Downloads use a 5 s connect timeout and a 30 s read timeout.
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
				getApplicationContext())
				.memoryCacheExtraOptions(480, 800)
				.threadPoolSize(3)
				.threadPriority(Thread.NORM_PRIORITY - 2)
				.denyCacheImageMultipleSizesInMemory()
				.memoryCache(new UsingFreqLimitedMemoryCache(2 * 1024 * 1024))
				.memoryCacheSize(2 * 1024 * 1024).discCacheSize(100 * 1024 * 1024)
				.discCacheFileNameGenerator(new Md5FileNameGenerator())
				.discCacheFileCount(100)
				.discCache(new UnlimitedDiscCache(cacheDir))
				.defaultDisplayImageOptions(DisplayImageOptions.createSimple())
				.imageDownloader(
						new BaseImageDownloader(getApplicationContext(), 5 * 1000,
								30 * 1000)).writeDebugLogs().build();
		ImageLoader.getInstance().init(config);

		// UIL
		// 属性配置
		options = new DisplayImageOptions.Builder()
				.cacheInMemory(true)
				.cacheOnDisc(true)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.displayer(new RoundedBitmapDisplayer(0)).build();
		// Uses the same caching and RGB_565 decoding as options, but with corner radius 100
		// instead of 0, so images come out rounded. getOption returns this set.
		optionsRound = new DisplayImageOptions.Builder().cacheInMemory(true)
				.cacheOnDisc(true)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.displayer(new RoundedBitmapDisplayer(100)).build();
	}

	public void initEngineManager(Context context) {
		// Repeat calls reuse the existing manager, but init is still called each time.
		if (mBMapManager == null) {
			mBMapManager = new BMapManager(context);
		}

		// On failure, a toast is shown and the manager object is kept, so a later call retries
		// init on the same instance.
		if (!mBMapManager.init(new MyGeneralListener())) {
			Toast.makeText(
					MainApplication.getInstance().getApplicationContext(),
					"BMapManager  初始化错误!", Toast.LENGTH_LONG).show();
		}
	}

	// 常用事件监听，用来处理通常的网络错误，授权验证错误等
	static class MyGeneralListener implements MKGeneralListener {

		@Override
		public void onGetNetworkState(int iError) {
			// 2: 网络连接错误, 3: 网络数据错误
			if (iError == 2) {
				Toast.makeText(
						MainApplication.getInstance().getApplicationContext(),
						"您的网络出错啦！", Toast.LENGTH_LONG).show();
			} else if (iError == 3) {
				Toast.makeText(
						MainApplication.getInstance().getApplicationContext(),
						"输入正确的检索条件！", Toast.LENGTH_LONG).show();
			}
		}

		@Override
		public void onGetPermissionState(int iError) {
			// 非零值表示key验证未通过
			if (iError != 0) {
				// 授权Key错误：
				try {
					Toast.makeText(
							MainApplication.getInstance()
									.getApplicationContext(),
							"AndroidManifest.xml 文件输入正确的授权Key,并检查您的网络连接是否正常！error: "
									+ iError, Toast.LENGTH_LONG).show();
					MainApplication.getInstance().m_bKeyRight = false;
				} catch (Exception e) {
				}

			} else {
				MainApplication.getInstance().m_bKeyRight = true;
				Toast.makeText(
						MainApplication.getInstance().getApplicationContext(),
						"key认证成功", Toast.LENGTH_LONG).show();
			}
		}
	}

	/**
	 * 获取单例
	 * 
	 * @return single instance of MainApplication
	 */
	public static MainApplication getInstance() {
		// Returns null until onCreate has run.
		return mInstance;
	}

	public static DisplayImageOptions getOption() {
		return optionsRound;

	}

}

/*
 * A process-wide singleton holding the SDK's shared state. This covers a stack of live activities,
 * fed by addActivity and trimmed by finishActivity, the application context taken from them, and
 * the host's parent screen, product type and callback text. getParentContext falls back from the
 * host's screen to the oldest live activity, and then to the application context. clearCache
 * empties both image loaders' caches and deletes the files in the local image cache directory.
 */
package com.brivara.digitalprint.manager;

import android.app.Activity;
import android.content.Context;

import com.brivara.digitalprint.model.Global;
import com.brivara.digitalprint.model.NativeImageLoader;
import com.brivara.digitalprint.utils.ImageUtils;
import com.brivara.digitalprint.utils.PPtakeLog;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.util.Stack;

/**
 * SDK 管理：存活 Activity 栈、缓存清理、宿主信息（父界面、产品类型、回调信息）
 */
public class PPtakeManager {

	public static final String TAG = PPtakeManager.class.getSimpleName();

	/** getProductType() when no host has started a product */
	public static final String PRODUCT_MAIN = "main";

	/**
	 * Created lazily under the class lock in getInstance; getAppManager returns the same object.
	 */
	private static PPtakeManager instance;

	/** The live activities, oldest first. */
	private final Stack<Activity> activityStack = new Stack<Activity>();
	/**
	 * Overwritten by every addActivity call, and set by clearCache only while it is still null.
	 */
	private Context applicationContext = null;
	private Context parentContext = null;
	/**
	 * setProductType maps null or "" back to "main", so this field is never null or empty.
	 */
	private String productType = PRODUCT_MAIN;
	private String callbackInfo = "";

	/**
	 * Private, so getInstance is the only way to obtain the manager.
	 */
	private PPtakeManager() {
	}

	public static synchronized PPtakeManager getInstance() {
		if (instance == null) {
			instance = new PPtakeManager();
		}
		return instance;
	}

	/** The same manager; named for the activity stack calls. */
	public static PPtakeManager getAppManager() {
		return getInstance();
	}

	/** 添加 Activity 到栈（onCreate 时） */
	public void addActivity(Activity activity) {
		if (activity == null) {
			return;
		}
		applicationContext = activity.getApplicationContext();
		// Removing first keeps each activity in the stack once and moves a re-added one to the
		// top, e.g. [A, B] plus A gives [B, A].
		activityStack.remove(activity);
		activityStack.add(activity);
	}

	/** 从栈中移除 Activity，并在它尚未结束时结束它 */
	public void finishActivity(Activity activity) {
		if (activity == null) {
			return;
		}
		activityStack.remove(activity);
		// Only an activity that is still running is finished, so calling this while one is being
		// destroyed does not finish it again.
		if (!activity.isFinishing() && !activity.isDestroyed()) {
			activity.finish();
		}
	}

	/** The application context, known once a screen has started (null before). */
	public Context getApplicationContext() {
		return applicationContext;
	}

	/**
	 * 清空图片缓存：ImageLoader 的内存与磁盘缓存（已初始化时），以及本地图片缓存目录
	 * (ImageUtils.getImageLocalPath's directory).
	 */
	public void clearCache(Context context) {
		// Lets clearCache run before any screen has been added, keeping the first context it is
		// given.
		if (context != null && applicationContext == null) {
			applicationContext = context.getApplicationContext();
		}
		ImageLoader imageLoader = ImageLoader.getInstance();
		if (imageLoader.isInited()) {
			imageLoader.clearMemoryCache();
			imageLoader.clearDiskCache();
		}
		NativeImageLoader.getInstance().clearMemoryCache();
		// listFiles returns null for a missing or unreadable directory, so nothing is deleted
		// then; subdirectories are not descended into, and a failed delete is only logged.
		File[] files = ImageUtils.getImageCacheDir().listFiles();
		if (files != null) {
			for (File file : files) {
				if (!file.delete()) {
					PPtakeLog.e(TAG, "clearCache : cannot delete " + file.getAbsolutePath());
				}
			}
		}
	}

	/**
	 * The screen of the host that started the SDK's product; without one, the oldest live screen.
	 */
	public Context getParentContext() {
		if (parentContext != null) {
			return parentContext;
		}
		// With no host screen and no live activity this returns the application context, which is
		// null until an activity has been added.
		return activityStack.isEmpty() ? applicationContext : activityStack.firstElement();
	}

	public void setParentContext(Context parentContext) {
		this.parentContext = parentContext;
	}

	/** 宿主启动的产品类型，未启动产品时为 "main" */
	public String getProductType() {
		return productType;
	}

	public void setProductType(String productType) {
		this.productType = (productType == null || productType.length() == 0) ? PRODUCT_MAIN : productType;
	}

	/** 当前登录用户的 UserID，未登录时为 "" */
	public String getUserID() {
		// Reads Global.userInfo on each call, so the result follows logins and logouts without
		// being told of them.
		return Global.userInfo == null ? "" : Global.userInfo.optString("UserID", "");
	}

	/** 宿主传入的回调信息（选图时原样交回），默认 "" */
	public String getCallbackInfo() {
		return callbackInfo;
	}

	public void setCallbackInfo(String callbackInfo) {
		// Null is stored as "", so getCallbackInfo never returns null.
		this.callbackInfo = callbackInfo == null ? "" : callbackInfo;
	}
}

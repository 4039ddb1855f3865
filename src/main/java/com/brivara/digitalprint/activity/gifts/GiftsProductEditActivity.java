/*
 * Lays out a gift-product template as a scrollable page preview and fills its photo slots from the
 * shared ImageSelectionOperation list. It then crops, uploads and adds the result to the shopping
 * cart. onCreate builds the page and title lists, gives each image its slot's aspect ratio, and
 * starts loading images through one of three source modes. Loader callbacks, adapter taps and
 * UploadManager progress all come back as messages to giftsEditHandler, which advances the flow on
 * the main thread. The flow runs: all images loaded, then automatic crops on a worker thread, then
 * upload, then photo IDs written into the template JSON, then the cart request.
 */
package com.brivara.digitalprint.activity.gifts;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.brivara.digitalprint.R;
import com.brivara.digitalprint.activity.BaseActivity;
import com.brivara.digitalprint.activity.image.ImageEditActivity;
import com.brivara.digitalprint.adapter.GiftsProductEditAdapter;
import com.brivara.digitalprint.bean.GiftsEditItemInfoBean;
import com.brivara.digitalprint.bean.GiftsTemplateInfoDetailBean;
import com.brivara.digitalprint.bean.GiftsTemplatePageBean;
import com.brivara.digitalprint.bean.ImageBean;
import com.brivara.digitalprint.bean.ImageCropInfoBean;
import com.brivara.digitalprint.bean.ImageEditBean;
import com.brivara.digitalprint.interfaces.OnGetTokenListener;
import com.brivara.digitalprint.interfaces.OnSelectedImagesListener;
import com.brivara.digitalprint.manager.AddShoppingCartManager;
import com.brivara.digitalprint.manager.PPtakeManager;
import com.brivara.digitalprint.manager.UploadManager;
import com.brivara.digitalprint.model.Global;
import com.brivara.digitalprint.model.ImageSelectionOperation;
import com.brivara.digitalprint.model.NativeImageLoader;
import com.brivara.digitalprint.network.CallService;
import com.brivara.digitalprint.network.PPtakeCallService;
import com.brivara.digitalprint.utils.ImageUtils;
import com.brivara.digitalprint.utils.PPtakeLog;
import com.brivara.digitalprint.utils.SDKTools;
import com.brivara.digitalprint.view.CustomDialog;
import com.brivara.digitalprint.view.CustomProgressDialog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 礼品卡
 * 预览编辑
 */
public class GiftsProductEditActivity extends BaseActivity implements CallService.CallServiceListener {
	/**
	 * The message codes and request code below share giftsEditHandler's what-space with
	 * GiftsProductEditAdapter.USER_OPERATION and the UploadManager codes, so their values must
	 * stay distinct from those.
	 */
	public static final String TAG = GiftsProductEditActivity.class.getSimpleName();
	// 编辑消息
	public static final int GIFTS_EDIT_BIANJI = 20000000;
	// 替换某个照片
	public static final int GIFTS_EDIT_TIHUAN = 20000001;
	// 获取沃云token
	public static final int GET_WOYUN_TOKEN = 20000002;
	// 下载图片
	public static final int DOWNLOAD_IMAGE = 20000003;
	// 所有图片编辑完成
	public static final int EDIT_ALL_IMAGE_OVER = 20000004;
	private GiftsProductEditAdapter giftsProductEditAdapter;
	private ListView contentListView;
	// 触发购物车按钮
	private Button addShoppingCart;
	// 替换
	private Button replaceBtn;
	// 编辑
	private Button editBtn;
	// 礼品类型
	private String giftsType = "";
	// 用户照片的数量
	private int imageNum = 0;
	/**
	 * Shown over a photo slot that already holds an image; it offers replace or edit, and the
	 * window behind it is dimmed while it is open.
	 */
	private PopupWindow giftsEditPopupWindow;
	/**
	 * The slot last tapped, set by the USER_OPERATION message; the replace, edit and
	 * activity-result paths all read its index, so it must be set before any of them runs.
	 */
	private ImageEditBean imageEditBean;
	private GiftsTemplateInfoDetailBean templateInfoDetailBean;
	// 标题列表
	private List<String> titleList = new ArrayList<String>();
	// 分页列表
	private List<GiftsTemplatePageBean> pageBeanList = new ArrayList<GiftsTemplatePageBean>();
	// 预览中内容的高度
	private int giftsPageContentHeight = 0;
	// 预览中内容的宽度
	private int giftsPageWidth = 0;
	/**
	 * Built from the template's GLocal value and the page width, then handed to the adapter for
	 * drawing.
	 */
	private GiftsEditItemInfoBean giftsEditInfoBean;
	// 下载次数
	private int downloadCount = 0;
	// 上传成功的张数
	private int uploadSuccessCount = 0;
	// 上传失败的张数
	private int uploadFailCount = 0;
	// 上传的总张数
	private int uploadCount = 0;
	/**
	 * True until the user first chooses to retry a failed upload; after that the failure dialog no
	 * longer offers a retry.
	 */
	private boolean firstFail = true;
	private CustomProgressDialog customProgressDialog = null;
	/**
	 * Non-null from the start of an upload until UPLOAD_ALL_OVER, so showStopAlert can cancel an
	 * upload that is still running.
	 */
	private UploadManager uploadManager = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Extras arrive as strings; ImageNum is the number of user photos that fill one copy of
		// the page in type "1" templates.
		setView(R.layout.activity_giftsproductedit);
		setTitle("预览编辑");
		// 获取传递参数
		try {
			templateInfoDetailBean = new GiftsTemplateInfoDetailBean(
					new JSONObject(getIntent().getStringExtra("TemplateInfoDetail")));
			giftsType = getIntent().getStringExtra("GiftsType");
			imageNum = Integer.valueOf(getIntent().getStringExtra("ImageNum"));
		} catch (JSONException e) {
			e.printStackTrace();
		}

		// Leftover vertical space is the screen height minus the status bar, the title bar and the
		// bottom button strip.
		giftsPageContentHeight = (int) (getHeight() - getStatusHeight()
				- getResources().getDimension(R.dimen.navigation_title_height)
				- getResources().getDimension(R.dimen.bigger_btn_background_height));
		Log.e(TAG, "giftsPageContentHeight : " + giftsPageContentHeight);
		giftsPageWidth = getWidth() - (int) getResources().getDimension(R.dimen.calendaredit_content_left)
				- (int) getResources().getDimension(R.dimen.calendaredit_content_right);
		Log.e("giftsPageWidth", String.valueOf(giftsPageWidth));
		// Page width is the screen width minus the left and right content margins; the popup uses
		// the same width.
		giftsEditInfoBean = new GiftsEditItemInfoBean(templateInfoDetailBean.getGLocal(), giftsPageWidth, "edit");
		// Order matters: the page list must be filled before initUserAreaList walks it and before
		// the adapter is built on the same list objects. The adapter must exist before any
		// DOWNLOAD_IMAGE message is handled.
		initGiftsEditInfo(giftsType, imageNum, templateInfoDetailBean.getPages());
		initUserAreaList();
		initGiftsProductEditActivity();
		initPopupWindow();
		downloadUserImages();
	}

	/**
	 * 初始化界面
	 */
	private void initGiftsProductEditActivity() {
		setBackRelativeLayoutVisibility(true);
		addShoppingCart = (Button) findViewById(R.id.button_activityGiftsProductEdit_addShoppingCart);
		addShoppingCart.setOnClickListener(giftsClickListener);
		contentListView = (ListView) findViewById(R.id.listView_activityGiftsProductEdit);
		// The adapter holds titleList and pageBeanList by reference, so the clear-and-refill in
		// initGiftsEditInfo is what it draws.
		giftsProductEditAdapter = new GiftsProductEditAdapter(this, titleList, pageBeanList, contentListView,
				giftsEditHandler, giftsPageWidth, giftsEditInfoBean);
		// Passes the current image list so each slot can draw its bean; this call is repeated
		// whenever beans change.
		giftsProductEditAdapter.setUserImageIndex(ImageSelectionOperation.getSelectedImages());
		contentListView.setAdapter(giftsProductEditAdapter);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.brivara.digitalprint.activity.BaseActivity#backToParent(android.view.
	 * View)
	 */
	@Override
	public void backToParent(View backView) {
		showBackMessageAlert();
	}

	/**
	 * 初始化用户照片区域宽高比
	 */
	private void initUserAreaList() {
		PPtakeLog.e(TAG, "initUserAreaList");
		// 用户照片区域的索引
		int index = 0;
		// Walks the user areas of every page in order, with one running index across pages, so
		// area k gets the ratio of image k. This is the same order that setPhotoIDIntoTemplate
		// uses to write upload IDs.
		for (int i = 0; i < pageBeanList.size(); i++) {
			try {
				GiftsTemplatePageBean bean = pageBeanList.get(i);
				JSONArray userArray = bean.getUserImgs();
				for (int j = 0; j < userArray.length(); j++) {
					JSONObject object = userArray.getJSONObject(j);
					// The cast comes before the division, so an area of w 300 and h 200 gives 1.5
					// rather than 1. If a page throws, the rest of that page is skipped, but the
					// index carries on from the areas already read.
					float ratio = (float) object.getInt("w") / object.getInt("h");
					ImageSelectionOperation.getImageBean(index).setUserArerRatio(ratio);
					index++;
				}
			} catch (JSONException e) {
				e.printStackTrace();
				PPtakeLog.e(TAG, "initUserAreaList : " + e.getMessage());
			}
		}
	}

	/**
	 * 初始化礼品预览数据
	 * 
	 * @param type
	 * @param num
	 * @param pages
	 */
	private void initGiftsEditInfo(String type, int num, JSONArray pages) {
		Log.e(TAG, "initGiftsEditInfo");
		// 清除数据
		titleList.clear();
		pageBeanList.clear();
		// 获取下载的模板中分页的数量
		int pageCount = pages.length();
		try {
			if (type.equals("1")) {
				// 只使用模板第1页，按照片数量重复
				GiftsTemplatePageBean bean = new GiftsTemplatePageBean(pages.getJSONObject(0));
				// Type "1" repeats template page 0 once per group of num photos; for example, 6
				// selected images with num 2 give 3 pages titled "1", "2" and "3". The same bean
				// object is added each time.
				pageCount = ImageSelectionOperation.getCount() / num;
				for (int i = 0; i < pageCount; i++) {
					pageBeanList.add(bean);
					titleList.add(String.valueOf(i + 1));
				}
			} else if (type.equals("2")) {
				// 多页，分正反面
				for (int i = 0; i < pageCount; i++) {
					GiftsTemplatePageBean bean = new GiftsTemplatePageBean(pages.getJSONObject(i));
					// Type "2" alternates sides, so even indexes are titled front and odd indexes
					// back; types "2" and "3" use every template page once. Any other type leaves
					// both lists empty.
					pageBeanList.add(bean);
					// 判断正反面,双数为正面,单数为反面
					if ((i % 2) == 0) {
						titleList.add("正面");
					} else {
						titleList.add("反面");
					}
				}
			} else if (type.equals("3")) {
				// 多页
				for (int i = 0; i < pageCount; i++) {
					GiftsTemplatePageBean bean = new GiftsTemplatePageBean(pages.getJSONObject(i));
					pageBeanList.add(bean);
					// 标题均设置为第几页
					titleList.add(String.valueOf(i + 1));
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 初始化弹出框
	 */
	private void initPopupWindow() {
		// 获取弹出框控件布局
		View view = getLayoutInflater().inflate(R.layout.popwindow_userimage_edit, null);
		// 设置弹出框控件的宽高
		int contentWidth = getWidth() - (int) getResources().getDimension(R.dimen.calendaredit_content_left)
				- (int) getResources().getDimension(R.dimen.calendaredit_content_right);

		giftsEditPopupWindow = new PopupWindow(view, contentWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
		// 设置背景透明
		ColorDrawable dw = new ColorDrawable(0x00000000);
		// 设置弹出框的触摸属性
		giftsEditPopupWindow.setFocusable(true);
		// Focusable plus a background drawable lets a touch outside or the back key dismiss the
		// popup, which runs the listener below.
		giftsEditPopupWindow.setTouchable(true);
		giftsEditPopupWindow.setBackgroundDrawable(dw);
		// 控件事件
		replaceBtn = (Button) view.findViewById(R.id.button_popwindowUserImageEdit_replace);
		replaceBtn.setOnClickListener(giftsClickListener);
		editBtn = (Button) view.findViewById(R.id.button_popwindowUserImageEdit_edit);
		editBtn.setOnClickListener(giftsClickListener);
		// Undoes the 0.5 alpha set when the popup is opened from USER_OPERATION.
		giftsEditPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				// 取消变暗
				WindowManager.LayoutParams lp = getWindow().getAttributes();
				lp.alpha = 1;
				getWindow().setAttributes(lp);
			}
		});
	}

	/**
	 * 下载所有图片
	 */
	private void downloadUserImages() {
		// 下载次数
		downloadCount = 0;
		// downloadCount counts finished images, either already loaded or loaded via a
		// DOWNLOAD_IMAGE message; the add-to-cart check compares it with the image count. It is
		// reset here because this method also runs again after a replacement.
		if (Global.SDK_FOR.equals(Global.BAI_DU)) {
			getBaiduImage();
		} else if (Global.SDK_FOR.equals(Global.WO_YUN)) {
			// 下载沃云token
			PPtakeCallService tokenCaller = new PPtakeCallService(this);
			// The token comes back through a listener and is posted to the handler, so
			// getWoCloudImage starts on the main thread.
			tokenCaller.getToken(PPtakeManager.getInstance().getUserID(), new OnGetTokenListener() {

				@Override
				public void getToken(String token) {
					Message message = Message.obtain();
					message.obj = token;
					message.what = GET_WOYUN_TOKEN;
					giftsEditHandler.sendMessage(message);
				}
			});
		} else if (Global.SDK_FOR.equals(Global.PPTAKE)) {
			// 本地图片，这里不需要再次加载
			for (int i = 0; i < ImageSelectionOperation.getCount(); i++) {
				// In PPTAKE mode images are local files, so each one not yet marked is flagged
				// downloaded and successful without loading anything.
				final ImageBean bean = ImageSelectionOperation.getImageBean(i);
				// Already-loaded beans are counted at once; each new one is counted later when its
				// DOWNLOAD_IMAGE message is handled.
				if (bean.isDownload()) {
					// 图片已经下载过了
					downloadCount++;
				} else {
					// 下载标记
					bean.setDownload(true);
					bean.setDownloadSuccess(true);
					// 更新UI界面
					giftsEditHandler.sendEmptyMessage(DOWNLOAD_IMAGE);
				}
			}
		}
	}

	/**
	 * 百度图片路径加载
	 */
	private void getBaiduImage() {
		// Only beans not yet marked downloaded are loaded; the others are counted straight away.
		for (int i = 0; i < ImageSelectionOperation.getCount(); i++) {
			final ImageBean bean = ImageSelectionOperation.getImageBean(i);
			// 判断图片是否下载过了
			if (bean.isDownload()) {
				// 图片已经下载过了
				downloadCount++;
			} else {
				// 加载缩略图
				String imagePath = bean.getImageThumbnailPath();
				NativeImageLoader.getInstance().loadNetworkImage(imagePath, new NativeImageLoader.NativeImageCallBack() {

					@Override
					public void onImageLoader(Bitmap bitmap, String path) {
						// Both outcomes mark the bean downloaded and post DOWNLOAD_IMAGE, so the
						// count still reaches the total on failure. A failed bean later blocks
						// add-to-cart and makes its slot open the picker directly.
						if (bitmap != null) {
							// 下载标记
							bean.setDownload(true);
							bean.setDownloadSuccess(true);
							// 更新UI界面
							giftsEditHandler.sendEmptyMessage(DOWNLOAD_IMAGE);
						} else {
							// 下载标记
							bean.setDownload(true);
							bean.setDownloadSuccess(false);
							// 更新UI界面
							giftsEditHandler.sendEmptyMessage(DOWNLOAD_IMAGE);
						}
					}
				});
			}
		}
	}

	/**
	 * 通过token获取沃云图片
	 */
	private void getWoCloudImage(String token) {
		// 循环下载图片
		for (int index = 0; index < ImageSelectionOperation.getCount(); index++) {
			final ImageBean bean = ImageSelectionOperation.getImageBean(index);
			// 缩略图路径
			String thumbnailPath = bean.getImageThumbnailPath();
			// Here the skip test is success or empty slot rather than the download flag, so a
			// previous failure in this mode is fetched again.
			if (bean.isDownloadSuccess() || bean.isNullType()) {
				// 图片已经下载过了或为空
				downloadCount++;
			} else {
				NativeImageLoader.getInstance().loadWoCloudImage(thumbnailPath, token, index,
						new NativeImageLoader.WoyunImageCallBack() {
							@Override
							public void onImageLoader(Bitmap bitmap, String path, int index) {
								// The loader hands the index back, and beans are looked up again
								// by that index rather than through the captured bean. A result of
								// -1 posts no message, so downloadCount stays below the total.
								if (-1 != index) {
									if (bitmap != null) {
										// 下载标记
										ImageSelectionOperation.getImageBean(index).setDownload(true);
										ImageSelectionOperation.getImageBean(index).setDownloadSuccess(true);
										// 更新UI界面
										giftsEditHandler.sendEmptyMessage(DOWNLOAD_IMAGE);
									} else {
										// 下载标记
										ImageSelectionOperation.getImageBean(index).setDownload(true);
										ImageSelectionOperation.getImageBean(index).setDownloadSuccess(false);
										// 更新UI界面
										giftsEditHandler.sendEmptyMessage(DOWNLOAD_IMAGE);
									}
								}
							}
						});
			}
		}
	}

	/**
	 * 设置所有图片的裁切位置
	 */
	private void setAllImagesCropRect() {
		// Bitmap decoding runs on a worker thread; the progress dialog opened here is closed when
		// EDIT_ALL_IMAGE_OVER arrives.
		PPtakeLog.e(TAG, "setAllImagesCropRect");
		// 显示进度条
		showProgressDialog();
		// 开启线程，进行进一步处理
		new Thread(new Runnable() {

			@Override
			public void run() {
				// 设置所有图片的裁切信息
				for (int i = 0; i < ImageSelectionOperation.getCount(); i++) {
					ImageBean imageBean = ImageSelectionOperation.getImageBean(i);
					// Beans flagged as edited keep their crop, whether it came from
					// ImageEditActivity or from an earlier pass, so user crops are never
					// overwritten.
					if (imageBean.isEdit()) {
						// 已经做过裁切
					} else {
						// 设置裁切信息
						setSingleImageCropRect(ImageSelectionOperation.getImageBean(i));
					}
				}
				// 处理完成
				giftsEditHandler.sendEmptyMessage(EDIT_ALL_IMAGE_OVER);
			}
		}).start();
	}

	/**
	 * 设置单一图片裁切信息
	 * 
	 * @param bean
	 */
	private void setSingleImageCropRect(ImageBean bean) {
		// Builds a centred crop that matches the bean's slot ratio and expresses it as fractions
		// of the image size.
		PPtakeLog.e(TAG, "setSingleImageCropRect");
		Bitmap bitmap = null;
		if (Global.SDK_FOR.equals(Global.PPTAKE)) {
			// 加载高清图
			bitmap = ImageUtils.getWidth600ImageBitmap(bean.getImageThumbnailPath());
		} else if (Global.SDK_FOR.equals(Global.WO_YUN) || Global.SDK_FOR.equals(Global.BAI_DU)) {
			// 加载网络图片
			bitmap = ImageUtils.getNetworkImageBitmap(ImageUtils.getImageLocalPath(bean.getImageThumbnailPath()));
		}
		// An image that can't be read gets no crop; its upload then fails and is reported.
		if (bitmap == null) {
			return;
		}
		// 获取图片宽高
		int imageWidth = bitmap.getWidth();
		// Only the dimensions are needed, so the bitmap is recycled right after they are read.
		int imageHeight = bitmap.getHeight();
		// 回收图片
		bitmap.recycle();
		// 获取图片的宽高比
		float imageRatio = imageWidth / (float) imageHeight;
		PPtakeLog.e(TAG, imageRatio + "-" + bean.getUserArerRatio());
		PPtakeLog.e(TAG, imageWidth + "-" + imageHeight);
		// 创建裁切对象
		ImageCropInfoBean cropInfo = new ImageCropInfoBean();
		cropInfo.setRotateAngle(0);
		// Example of a wide image, 800x600 (ratio 1.333), in a square slot (ratio 1.0): w = 600,
		// width = 0.75, left = (800 - 600) / 2 / 800 = 0.125. Example of a tall image, 600x800, in
		// the same slot: h = 600, height = 0.75, top = 0.125.
		if (imageRatio > bean.getUserArerRatio()) {
			// 图片宽高比大于用户照片区域宽高比，裁掉左右两侧
			// 上边界位置
			cropInfo.setTop(0);
			// 高
			cropInfo.setHeight(1);
			// 被裁切图片宽
			int w = (int) (imageHeight * bean.getUserArerRatio());
			// 宽度
			cropInfo.setWidth(w / (float) imageWidth);
			// 左边界
			cropInfo.setLeft((imageWidth - w) / 2.0f / imageWidth);
		} else {
			// 图片宽高比小于用户照片区域宽高比，裁掉上下两侧
			// 左边界位置
			cropInfo.setLeft(0);
			// 宽
			cropInfo.setWidth(1);
			// 被裁切图片高
			int h = (int) (imageWidth / bean.getUserArerRatio());
			// 高度
			cropInfo.setHeight(h / (float) imageHeight);
			// 上边界
			cropInfo.setTop((imageHeight - h) / 2.0f / imageHeight);
		}
		// 设置裁切数据
		bean.setCropBean(cropInfo);
		// The edit flag stops the next pass from recomputing this crop; an early return on a null
		// bitmap leaves it unset, so that image is tried again.
		bean.setEdit(true);
		PPtakeLog.e(TAG,
				cropInfo.getLeft() + "-" + cropInfo.getTop() + "-" + cropInfo.getWidth() + "-" + cropInfo.getHeight());
	}

	/**
	 * 将要上传的照片的ID放入模板中
	 */
	private void setPhotoIDIntoTemplate() {
		// Writes each image's upload ID into the template JSON that addShoppingCart sends.
		PPtakeLog.e(TAG, "setPhotoIDIntoTemplate");
		JSONArray pageArray = templateInfoDetailBean.getPages();
		// 类型1：模板第1页按组重复，每组写入一页副本
		if (giftsType.equals("1") && pageArray.length() > 0) {
			try {
				// Page 0 is copied through a toString round trip once per page group. Each copy
				// then holds its own photo IDs; writing into one shared object would leave every
				// group with the last group's IDs.
				JSONArray repeated = new JSONArray();
				for (int i = 0; i < pageBeanList.size(); i++) {
					repeated.put(new JSONObject(pageArray.getJSONObject(0).toString()));
				}
				// The copies replace the template's "pages" entry, and pageArray is pointed at
				// them so the loop below writes into the copies.
				templateInfoDetailBean.toJSONObject().put("pages", repeated);
				pageArray = repeated;
			} catch (JSONException e) {
				PPtakeLog.e(TAG, "setPhotoIDIntoTemplate : " + e.getMessage());
			}
		}
		// 用户照片区域的索引
		int index = 0;
		for (int i = 0; i < pageArray.length(); i++) {
			try {
				JSONArray userArray = pageArray.getJSONObject(i).getJSONArray("userimgs");
				for (int j = 0; j < userArray.length(); j++) {
					// Uses the same running index order as initUserAreaList, so slot k receives
					// the upload ID of image k.
					JSONObject object = userArray.getJSONObject(j);
					// 写入新的photoID
					object.put("photoid", ImageSelectionOperation.getImageBean(index).getUploadID());
					PPtakeLog.e(TAG, index + "-" + ImageSelectionOperation.getImageBean(index).getUploadID() + "-"
							+ ImageSelectionOperation.getImageBean(index).getUploadUrl());
					index++;
				}
			} catch (JSONException e) {
				e.printStackTrace();
				PPtakeLog.e(TAG, "setPhotoIDIntoTemplate : " + e.getMessage());
			}
		}
		PPtakeLog.e("setPhotoIDIntoTemplate", templateInfoDetailBean.toJSONObject().toString());
	}

	/**
	 * 所有图片上传
	 */
	private void uploadImages() {
		// The dialog opens at item 1 of uploadCount, which must be set before this call.
		PPtakeLog.e(TAG, "uploadImages");
		showCustomProgressDialog(1);
		// The manager reports back through giftsEditHandler: UPLOAD_ONE with a Boolean for each
		// image, then UPLOAD_ALL_OVER.
		uploadManager = new UploadManager(Global.selectedPrintProduct.getProductID(), "image",
				"3", giftsEditHandler);
		uploadManager.uploadImages();
	}

	/**
	 * 加入购物车
	 */
	private void addShoppingCart() {
		PPtakeLog.e(TAG, "addShoppingCart");
		AddShoppingCartManager addManager = new AddShoppingCartManager(this);
		// The cart request is built from the template JSON, so setPhotoIDIntoTemplate must run
		// first.
		addManager.setTemplateInfoDetail(templateInfoDetailBean.toJSONObject().toString());
		addManager.addShoppingCart(6);
	}

	/**
	 * 更换一张图片
	 */
	private void replaceOneUserImage() {
		// The listener is registered before the picker opens because the picker reports its choice
		// through it; one image is requested.
		PPtakeLog.e(TAG, "replaceOneUserImage");
		// 创建一个选择图片接口
		SDKTools.setOnSelectedListener(giftsEditSelectedImagesListener);
		// 调到后台，选择图片
		SDKTools.getSelectImageView(this, String.valueOf(Global.selectedPrintProduct.getMinX()),
				String.valueOf(Global.selectedPrintProduct.getMinY()), 1,
				1, PPtakeManager.getInstance().getCallbackInfo(), false,
				"gifts");
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.brivara.digitalprint.network.CallService.CallServiceListener#callFinish
	 * (com.brivara.digitalprint.network.CallService.CallData)
	 */
	@Override
	public void callFinish(CallService.CallData callData) {

	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.app.Activity#onActivityResult(int, int,
	 * android.content.Intent)
	 */
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		// Only the edit request is handled; a cancelled edit leaves the bean unchanged.
		super.onActivityResult(requestCode, resultCode, intent);
		if (requestCode == GIFTS_EDIT_BIANJI) {
			if (resultCode == RESULT_OK) {
				// 获取裁切信息
				String content = intent.getStringExtra("cropInfo");
				ImageCropInfoBean cropBean = new ImageCropInfoBean(content);
				Log.e("--CALENDAR_EDIT_BIANJI-", cropBean.toImageCropString());
				// 修改用户照片指定索引值的裁切值
				int index = imageEditBean.getImageBeanIndex();
				// Flagging the bean as edited keeps setAllImagesCropRect from replacing this user
				// crop with an automatic one. The index comes from imageEditBean, which is still
				// the slot that opened the editor.
				ImageSelectionOperation.getImageBean(index).setEdit(true);
				ImageSelectionOperation.getImageBean(index).setCropBean(cropBean);
				// 重新绘制
				giftsProductEditAdapter.setUserImageIndex(ImageSelectionOperation.getSelectedImages());
				giftsProductEditAdapter.notifyDataSetChanged();
			}
		}
	}

	/**
	 * 礼品编辑消息处理
	 */
	private Handler giftsEditHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			// Sent by the adapter when a slot is tapped; its obj carries the slot's index, the
			// screen position for the popup and the edit-area size.
			case GiftsProductEditAdapter.USER_OPERATION:
				// 编辑
				imageEditBean = (ImageEditBean) msg.obj;
				// 判断当前位置的图片是否是空的
				ImageBean bean = ImageSelectionOperation.getImageBean(imageEditBean.getImageBeanIndex());
				// Empty or failed slots have nothing to edit, so they go straight to the picker
				// without showing the popup.
				if (bean.isNullType() || (!bean.isDownloadSuccess())) {
					// 空的，不需要编辑，直接选择图片
					replaceOneUserImage();
				} else {
					// 设置背景变暗
					WindowManager.LayoutParams lp = getWindow().getAttributes();
					lp.alpha = 0.5f;
					getWindow().setAttributes(lp);
					// 设置弹出框
					giftsEditPopupWindow.showAtLocation(contentListView, Gravity.TOP | Gravity.LEFT,
							imageEditBean.getXLocation(), imageEditBean.getYLocation());
				}
				break;
			// An empty token stops loading with an alert, and no image in this mode is counted.
			case GET_WOYUN_TOKEN:
				// 获取token
				String token = (String) msg.obj;
				if ("".equals(token)) {
					PPtakeLog.e("getWoCloudImage", "token is null");
					showSingleButtonMessageAlert("提示", "获取token失败！", "确定");
				} else {
					// 根据token获取沃云图片
					getWoCloudImage(token);
				}
				break;
			// Each loaded or failed image adds one and redraws the list.
			case DOWNLOAD_IMAGE:
				// 下载次数加1
				downloadCount++;
				// 更新UI界面
				giftsProductEditAdapter.setUserImageIndex(ImageSelectionOperation.getSelectedImages());
				giftsProductEditAdapter.notifyDataSetChanged();
				break;
			case EDIT_ALL_IMAGE_OVER:
				// 设置所有图片编辑完之后进行第一次上传
				dismissProgressDialog();
				// 初始化上传参数
				uploadSuccessCount = 0;
				uploadFailCount = 0;
				// Every image is uploaded in this round. Upload IDs are cleared because crops may
				// have changed since an earlier round.
				uploadCount = ImageSelectionOperation.getCount();
				// 新一轮上传所有照片（裁切可能已改），清除上一轮的上传ID
				for (int i = 0; i < uploadCount; i++) {
					ImageSelectionOperation.getImageBean(i).setUploadID("");
				}
				// 开启上传
				uploadImages();
				break;
			case UploadManager.UPLOAD_ONE:
				// 单张上传结束
				boolean isSuccess = (Boolean) msg.obj;
				if (isSuccess) {
					// 上传成功
					uploadSuccessCount++;
				} else {
					// 上传失败
					uploadFailCount++;
				}
				// 更新上传界面的显示内容
				showCustomProgressDialog(uploadSuccessCount + uploadFailCount + 1);
				break;
			case UploadManager.UPLOAD_ALL_OVER:
				// 上传完成
				dismissCustomProgressDialog();
				uploadManager = null;
				// The button was disabled at the add-to-cart click and is enabled again here. On a
				// retry, uploadCount equals the earlier failure count; for example, with 5 images
				// and 2 failures, a retry proceeds once 2 of 2 succeed.
				addShoppingCart.setClickable(true);
				// 判断是否所有图片都成功了
				if (uploadSuccessCount == uploadCount) {
					// 所有图片都已经上传完成，加入购物车
					// 设置用户照片的ID放入模板中
					setPhotoIDIntoTemplate();
					addShoppingCart();
				} else {
					// 提示重新上传或重新选择照片
					showUploadMessageAlert("有" + uploadFailCount + "张上传失败");
				}
				break;
			default:
				break;
			}
		};
	};
	/**
	 * 礼品卡预览编辑点击事件
	 */
	private View.OnClickListener giftsClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			// The same id test serves the cart button and both popup buttons.
			int clickID = view.getId();
			if (clickID == R.id.button_activityGiftsProductEdit_addShoppingCart) {
				// 加入购物车
				if ((Global.SDK_FOR.equals(Global.BAI_DU)) || (Global.SDK_FOR.equals(Global.WO_YUN))) {
					// Both source branches apply the same checks: every image must be counted as
					// finished, then no slot may be empty or failed.
					if (downloadCount == ImageSelectionOperation.getCount()) {
						// 照片数量是否够用
						int nullNum = 0;
						for (int i = 0; i < ImageSelectionOperation.getCount(); i++) {
							if (ImageSelectionOperation.getImageBean(i).isNullType()
									|| (!ImageSelectionOperation.getImageBean(i).isDownloadSuccess())) {
								nullNum++;
							}
						}
						// Disabling the button blocks repeat submissions until UPLOAD_ALL_OVER
						// enables it again.
						if (nullNum == 0) {
							// 所有图片都下载成功了，可以加入购物车
							addShoppingCart.setClickable(false);
							setAllImagesCropRect();
						} else {
							showSingleButtonMessageAlert("无法加入购物车", "照片数量不足，请继续添加照片", "确定");
						}
					} else {
						showSingleButtonMessageAlert("提示", "正在下载图片", "确定");
					}
				} else {
					if (downloadCount == ImageSelectionOperation.getCount()) {
						// 照片数量是否够用
						int nullNum = 0;
						for (int i = 0; i < ImageSelectionOperation.getCount(); i++) {
							if (ImageSelectionOperation.getImageBean(i).isNullType()
									|| (!ImageSelectionOperation.getImageBean(i).isDownloadSuccess())) {
								nullNum++;
							}
						}
						if (nullNum == 0) {
							// 所有图片都下载成功了，可以加入购物车
							addShoppingCart.setClickable(false);
							setAllImagesCropRect();
						} else {
							showSingleButtonMessageAlert("无法加入购物车", "照片数量不足，请继续添加照片", "确定");
						}
					} else {
						showSingleButtonMessageAlert("提示", "正在下载图片", "确定");
					}
				}
			} else if (clickID == R.id.button_popwindowUserImageEdit_replace) {
				// 更换
				replaceOneUserImage();
				// 取消弹出式
				giftsEditPopupWindow.dismiss();
			} else if (clickID == R.id.button_popwindowUserImageEdit_edit) {
				// 编辑
				// 获取当前编辑区域的宽高比
				float aspectRatio = (float) imageEditBean.getEditWidth() / imageEditBean.getEditHeight();
				// 进入编辑界面
				Intent editIntent = new Intent(GiftsProductEditActivity.this, ImageEditActivity.class);
				// The editor gets the image index and the slot's aspect ratio; the float cast
				// keeps 300/200 at 1.5.
				editIntent.putExtra("imagePathIndex", imageEditBean.getImageBeanIndex());
				editIntent.putExtra("aspectRatio", aspectRatio);
				startActivityForResult(editIntent, GIFTS_EDIT_BIANJI);
				// 取消弹出式
				giftsEditPopupWindow.dismiss();
			}
		};
	};
	/**
	 * 选择图片接口
	 */
	private OnSelectedImagesListener giftsEditSelectedImagesListener = new OnSelectedImagesListener() {

		@Override
		public void setSelectedImages(Context context, List<String> images, String token, String type) {
			// The picker activity that made the choice is closed here, as its context is passed
			// in.
			PPtakeLog.e(TAG, "setSelectedImages");
			((Activity) context).finish();
			// 获取选中的图片路径
			ImageBean newBean = new ImageBean();
			// Only the first returned image is used. The fresh bean starts undownloaded and
			// unedited, so it is loaded again and cropped automatically later.
			newBean.setImageID(images.get(0));
			newBean.setImageType(Global.SDK_FOR);
			newBean.setNullType(false);
			newBean.setDownload(false);
			newBean.setDownloadSuccess(false);
			newBean.setEdit(false);
			// The slot's area ratio is copied from the bean being replaced, because
			// initUserAreaList does not run again.
			newBean.setUserArerRatio(ImageSelectionOperation.getImageBean(imageEditBean.getImageBeanIndex())
					.getUserArerRatio());
			PPtakeLog.e("ImageBeanIndex", String.valueOf(imageEditBean.getImageBeanIndex()));
			// 修改新图片对象
			ImageSelectionOperation.replaceImageBeanByIndex(imageEditBean.getImageBeanIndex(), newBean);
			// 重新下载图片
			downloadUserImages();
		}

	};
	/**
	 * 监听键盘取消事件
	 */
	private DialogInterface.OnKeyListener onKeyListener = new DialogInterface.OnKeyListener() {

		@Override
		public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
			boolean result = false;
			// Only the back key press is consumed, and it turns into the stop prompt; the dialog
			// itself cannot be cancelled.
			if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
				// 弹出终止提示框
				showStopAlert();
				result = true;
			}
			return result;
		}

	};

	/**
	 * 上传时，设置进度条显示的内容
	 */
	@SuppressLint("InlinedApi")
	public void showCustomProgressDialog(int index) {
		// Created once and reused for every upload round; it cannot be cancelled, so the back key
		// listener is the only way out while it shows.
		if (customProgressDialog == null) {
			customProgressDialog = CustomProgressDialog.createDialog(this);
			customProgressDialog.setCancelable(false);
			customProgressDialog.setCanceledOnTouchOutside(false);
			customProgressDialog.setOnKeyListener(onKeyListener);
		}
		if (customProgressDialog != null) {
			// Sets the current item and the total, which is uploadCount at the time of the call.
			customProgressDialog.setCustomIndex(index, uploadCount);
			customProgressDialog.setCustomNotice("正在上传图片");
		}
		if (!customProgressDialog.isShowing()) {
			customProgressDialog.show();
		}
	}

	/**
	 * 关闭上传进度框
	 */
	public void dismissCustomProgressDialog() {
		if (customProgressDialog != null) {
			customProgressDialog.dismiss();
		}
	}

	/**
	 * 图片上传失败，是否重新上传或者重新选择图片
	 * 
	 * @param msg
	 */
	public void showUploadMessageAlert(String msg) {
		// Retry is offered only while firstFail is true; the other button just closes the dialog.
		CustomDialog.Builder builder = new CustomDialog.Builder(this);
		builder.setTitle("提示");
		builder.setMessage(msg);

		String selectMsg = "重新选择照片";
		if (firstFail) {
			// A retry sets the total to the number that failed and resets both counters before
			// uploading again.
			builder.setPositiveButton("重新上传", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int whichButton) {
					// 只重新上传失败的张数
					uploadCount = uploadFailCount;
					// 初始化上传参数
					uploadSuccessCount = 0;
					uploadFailCount = 0;
					// 重新执行上传
					uploadImages();
					// 上传失败不再提示重新上传
					firstFail = false;
				}
			});
			selectMsg = "重新选择";
		}
		builder.setNegativeButton(selectMsg, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int whichButton) {
			}
		});
		builder.create().show();

	}

	/**
	 * 放弃编辑提示框
	 */
	public void showBackMessageAlert() {
		// Asks for confirmation before leaving the screen without saving edits.
		CustomDialog.Builder builder = new CustomDialog.Builder(this);
		builder.setTitle("放弃编辑");
		builder.setMessage("确定要放弃编辑吗？");
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int whichButton) {
				finish();
			}
		});
		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int whichButton) {

			}
		});
		builder.create().show();
	}
	
	/**
	 * 弹出终止提示框
	 */
	public void showStopAlert() {
		// Shown from the upload dialog's back key; confirming cancels any running upload and
		// closes the screen.
		CustomDialog.Builder builder = new CustomDialog.Builder(this);
		builder.setTitle("提示");
		builder.setMessage("确定退出？");
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int whichButton) {
				// uploadManager is null once UPLOAD_ALL_OVER has been handled, so cancel is only
				// called during an upload.
				if (uploadManager != null) {
					uploadManager.uploadCancle();
				}
				if (customProgressDialog != null) {
					customProgressDialog.dismiss();
				}
				finish();
			}
		});
		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int whichButton) {

			}
		});
		builder.create().show();
	}
}

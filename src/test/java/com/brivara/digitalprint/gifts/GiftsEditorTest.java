/*
 * Tests the gift editor and the crop screen under native graphics, so photos are real decoded
 * JPEGs. launch walks the full path from a signed-out start screen through login and the photo
 * picker. The picker's media query is answered by Media with the test's temp files. open skips
 * that path and sets ImageSelectionOperation and Global directly, as a host would. Both wait until
 * every selected image reports it is downloaded before any slot width is read.
 * ImageSelectionOperation is the state shared by editor, picker and crop screen, and cart asks the
 * server directly what was added.
 */
package com.brivara.digitalprint.gifts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.brivara.digitalprint.R;
import com.brivara.digitalprint.ServerTestBase;
import com.brivara.digitalprint.activity.PPtakeMainActivity;
import com.brivara.digitalprint.activity.gifts.GiftsProductEditActivity;
import com.brivara.digitalprint.activity.image.ImageEditActivity;
import com.brivara.digitalprint.activity.shopping.ShoppingCartActivity;
import com.brivara.digitalprint.bean.ImageCropInfoBean;
import com.brivara.digitalprint.bean.PrintProductBean;
import com.brivara.digitalprint.model.Global;
import com.brivara.digitalprint.model.ImageSelectionOperation;
import com.brivara.digitalprint.view.CustomDialog;
import com.brivara.digitalprint.view.CustomProgressDialog;
import com.brivara.digitalprintpptake.ImageSelectActivity;
import com.brivara.digitalprintpptake.LoginActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Arrays;
import java.util.Collections;
import java.util.Scanner;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/** Jobs 19 (gift editor) and 20 (crop screen). */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GiftsEditorTest extends ServerTestBase {
	/**
	 * One page: an 800×340 background with one 300×300 photo slot; open repeats it once per page.
	 */
	static final String PAGE = "{\"backgroundimg\":{\"x\":0,\"y\":0,\"w\":800,\"h\":340},"
			+ "\"backgroundimgurl\":\"/print/image/gift_bg\",\"userimgs\":[{\"x\":250,\"y\":20,\"w\":300,\"h\":300}]}";

	/**
	 * Writes a blank JPEG of the given size to a temp file and returns its path. Its width is what
	 * the tests later compare slot widths against.
	 */
	static String jpeg(int w, int h) throws Exception {
		File f = File.createTempFile("gift", ".jpg");
		f.deleteOnExit();
		try (OutputStream out = new FileOutputStream(f)) {
			Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		return f.getPath();
	}

	/** Opens the editor as a host would hand it in: the template and the host's own photos. */
	GiftsProductEditActivity open(String type, int pages, String... photos) throws Exception {
		// Product minimums of 100 set the pixel floor that the editor checks picked photos
		// against.
		Global.userInfo = new JSONObject("{\"UserID\":\"u1001\"}");
		Global.selectedPrintProduct = new PrintProductBean(new JSONObject("{\"ProductID\":\"P6001\",\"MinX\":100,\"MinY\":100}"));
		// Cleared first so photos from an earlier test are not carried into this selection.
		ImageSelectionOperation.clear();
		ImageSelectionOperation.addImages(Arrays.asList(photos), Global.SDK_FOR);
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), GiftsProductEditActivity.class)
				.putExtra("TemplateInfoDetail", "{\"glocal\":{\"x\":0,\"y\":0,\"w\":800,\"h\":340},\"pages\":["
						+ String.join(",", Collections.nCopies(pages, PAGE)) + "]}")
				.putExtra("GiftsType", type).putExtra("ImageNum", "1");
		GiftsProductEditActivity a = Robolectric.buildActivity(GiftsProductEditActivity.class, intent).setup().get();
		// Photos load asynchronously; a width read before every bean reports isDownload would be
		// the loading picture's.
		waitFor(() -> ImageSelectionOperation.getSelectedImages().stream().allMatch(b -> b.isDownload()));
		return a;
	}

	/**
	 * From the start screen, signed out: taps gift n (0: type 1, 1: type 2 front/back, 2: type 3 of
	 * three pages), signs in, picks the photos and opens the editor.
	 */
	static GiftsProductEditActivity launch(int gift, String... photos) {
		// Signed out, so tapping a gift goes through login first.
		Global.userInfo = null;
		PPtakeMainActivity main = Robolectric.buildActivity(PPtakeMainActivity.class).setup().get();
		GridView gifts = main.findViewById(R.id.gridView_activityPPtakeMain_Gifts);
		// The gift grid is filled from a server reply, so the test waits for its three items
		// before tapping.
		waitFor(() -> gifts.getCount() == 3);
		gifts.performItemClick(null, gift, 0);
		// The login screen is built from the intent that the gift tap queued.
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
		((TextView) login.findViewById(com.brivara.digitalprintpptake.R.id.editText_activityLogin_userName)).setText("zhangsan");
		((TextView) login.findViewById(com.brivara.digitalprintpptake.R.id.editText_activityLogin_password)).setText("123456");
		login.findViewById(com.brivara.digitalprintpptake.R.id.button_activityLogin_login).performClick();
		waitFor(login::isFinishing);
		// picker taps the photos; the title's right text confirms the choice and starts the
		// editor.
		picker(main, photos).findViewById(R.id.textView_activityBase_rightText).performClick();
		GiftsProductEditActivity a = Robolectric.buildActivity(GiftsProductEditActivity.class,
				shadowOf(main).getNextStartedActivity()).setup().get();
		waitFor(() -> ImageSelectionOperation.getSelectedImages().stream().allMatch(b -> b.isDownload()));
		return a;
	}

	static View row(Activity a, int i, int id) {
		// getChildAt reads only laid-out rows, so row i must be on screen.
		return ((ListView) a.findViewById(R.id.listView_activityGiftsProductEdit)).getChildAt(i).findViewById(id);
	}

	static String title(Activity a, int i) {
		return ((TextView) row(a, i, R.id.textView_adapterGiftsProductEdit_title)).getText().toString();
	}

	static View slot(Activity a, int i) {
		return row(a, i, R.id.imageView_adapterGiftsProductEdit_user1);
	}

	/** Width of the picture in the page's slot: the photo's, or 64 loading, 48 empty/failed. */
	static int shownWidth(Activity a, int i) {
		// The slot's bitmap width tells which picture it shows.
		return ((BitmapDrawable) ((ImageView) slot(a, i)).getDrawable()).getBitmap().getWidth();
	}

	static void addToCart(GiftsProductEditActivity a) {
		a.findViewById(R.id.button_activityGiftsProductEdit_addShoppingCart).performClick();
	}

	/** The server's cart of u1001. */
	String cart() throws Exception {
		// Posts the list request straight to the server, outside the app, so the check sees what
		// the server stored.
		HttpURLConnection c = (HttpURLConnection) new URL(server.getUrl()).openConnection();
		c.setDoOutput(true);
		c.getOutputStream().write("{\"MsgType\":\"GetShoppingCartListReq\",\"MsgContent\":{\"UserID\":\"u1001\"}}".getBytes());
		try (InputStream in = c.getInputStream()) {
			// The \A delimiter makes the whole body one token.
			return new Scanner(in, "UTF-8").useDelimiter("\\A").next();
		}
	}

	static CustomDialog dialog(String message) {
		CustomDialog d = (CustomDialog) ShadowDialog.getLatestDialog();
		assertEquals(message, ((TextView) d.findViewById(R.id.textView_CustomDialog_message)).getText().toString());
		return d;
	}

	/**
	 * Answers the picker's media query: every query returns one row per entry in paths.
	 */
	public static class Media extends ContentProvider {
		static String[] paths;

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
			MatrixCursor c = new MatrixCursor(projection);
			for (String path : paths) {
				// Only the first requested column is filled, and any other columns stay null.
				c.newRow().add(projection[0], path);
			}
			return c;
		}

		public boolean onCreate() { return true; }
		public String getType(Uri uri) { return null; }
		public Uri insert(Uri uri, ContentValues v) { return null; }
		public int delete(Uri uri, String s, String[] a) { return 0; }
		public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
	}

	/** Taps each of the phone's photos in the picker that a opened. */
	static ImageSelectActivity picker(Activity a, String... paths) {
		Media.paths = paths;
		// Registered under the media authority, so the picker's query reaches this provider.
		Robolectric.setupContentProvider(Media.class, "media");
		ImageSelectActivity picker = Robolectric.buildActivity(ImageSelectActivity.class,
				shadowOf(a).getNextStartedActivity()).setup().get();
		// Item i is paths[i], because the rows come back in the order of paths.
		for (int i = 0; i < paths.length; i++) {
			((GridView) picker.findViewById(com.brivara.digitalprintpptake.R.id.gridView_activityImageSelect))
					.performItemClick(null, i, 0);
		}
		return picker;
	}

	static ImageSelectActivity pick(Activity a, String... paths) {
		ImageSelectActivity picker = picker(a, paths);
		picker.findViewById(R.id.textView_activityBase_rightText).performClick();
		// Confirming returns to the editor, which then loads the new photo; the wait covers that
		// load.
		waitFor(() -> ImageSelectionOperation.getSelectedImages().stream().allMatch(b -> b.isDownload()));
		return picker;
	}

	@Test
	public void placesPhotosOnPagesAndAddsThemToTheCart() throws Exception {
		GiftsProductEditActivity a = launch(1, jpeg(400, 300), jpeg(300, 400));
		assertEquals("正面", title(a, 0));
		assertEquals("反面", title(a, 1));
		// Type 2 pages are titled front and back, and each slot shows its photo at full width:
		// 400, then 300.
		assertEquals(400, shownWidth(a, 0));
		assertEquals(300, shownWidth(a, 1));

		addToCart(a);
		waitFor(a::isFinishing);
		// The upload dialog has closed by now, so all dialogs ever shown are searched for it.
		assertTrue(ShadowDialog.getShownDialogs().stream().anyMatch(d -> d instanceof CustomProgressDialog
				&& "正在上传图片".equals(((TextView) d.findViewById(R.id.textView_CustomProgressDialog_notice)).getText().toString())));
		assertEquals(ShoppingCartActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		String cart = cart();
		for (int i = 0; i < 2; i++) {
			String id = ImageSelectionOperation.getImageBean(i).getUploadID();
			assertTrue(cart.contains(id));
			// centre crop to the square slot
			BitmapFactory.Options o = new BitmapFactory.Options();
			o.inJustDecodeBounds = true;
			try (InputStream in = new URL(server.getBaseUrl() + "/print/image/" + id).openStream()) {
				BitmapFactory.decodeStream(in, null, o);
			}
			// Both 400×300 and 300×400 crop to 300×300 for the square slot, because their shorter
			// side is 300.
			assertEquals(300, o.outWidth);
			assertEquals(300, o.outHeight);
		}
	}

	@Test
	public void tapReplacesThroughThePickerAndCropsThroughTheCropScreen() throws Exception {
		GiftsProductEditActivity a = launch(2, jpeg(400, 300));
		slot(a, 0).performClick();
		// An always-true wait just runs pending work so the popup is showing.
		waitFor(() -> true);
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(popup.isShowing());
		popup.getContentView().findViewById(R.id.button_popwindowUserImageEdit_replace).performClick();
		String big = jpeg(600, 300);
		// Replacing finishes the picker and puts the new photo into slot 0.
		assertTrue(pick(a, big).isFinishing());
		assertEquals(big, ImageSelectionOperation.getImageBean(0).getImageID());
		assertEquals(600, shownWidth(a, 0));

		slot(a, 0).performClick();
		waitFor(() -> true);
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
				.findViewById(R.id.button_popwindowUserImageEdit_edit).performClick();
		Intent edit = shadowOf(a).getNextStartedActivity();
		ImageEditActivity crop = Robolectric.buildActivity(ImageEditActivity.class, edit).setup().get();
		crop.findViewById(R.id.textView_activityBase_rightText).performClick();
		// The crop screen's result intent is handed to the editor by hand, as its activity result.
		shadowOf(a).receiveResult(edit, Activity.RESULT_OK, shadowOf(crop).getResultIntent());
		waitFor(() -> true);
		// With the default crop in the square slot, the 600×300 photo comes back 300 wide.
		assertEquals(300, shownWidth(a, 0));
	}

	@Test
	public void cropScreenMovesAndRotatesUnderAFrameOfTheRatio() throws Exception {
		// Set up directly with one 400×300 photo under Global.PPTAKE, with no editor in front.
		ImageSelectionOperation.clear();
		ImageSelectionOperation.addImages(Arrays.asList(jpeg(400, 300)), Global.PPTAKE);
		ImageEditActivity crop = Robolectric.buildActivity(ImageEditActivity.class, new Intent()
				.putExtra("imagePathIndex", 0).putExtra("aspectRatio", 1.5f)).setup().get();
		waitFor(() -> true);
		View frame = crop.findViewById(R.id.view_activityImageEdit_centerCrop);
		// The frame keeps the requested ratio of 1.5 to within 0.02.
		assertEquals(1.5f, frame.getLayoutParams().width / (float) frame.getLayoutParams().height, 0.02f);
		// Rotating right turns the 400×300 photo into a 300×400 one.
		crop.findViewById(R.id.button_activityImageEdit_right).performClick();
		View photo = crop.findViewById(R.id.relativeLayout_activityImageEdit_processView);
		// A 300-pixel upward drag. The asserts below expect a crop of full width, starting halfway
		// down and covering half the height, after a 90-degree turn.
		photo.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 100, 300, 0));
		photo.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 100, 0, 0));
		crop.findViewById(R.id.textView_activityBase_rightText).performClick();
		assertEquals(Activity.RESULT_OK, shadowOf(crop).getResultCode());
		ImageCropInfoBean info = new ImageCropInfoBean(shadowOf(crop).getResultIntent().getStringExtra("cropInfo"));
		assertEquals(90, info.getRotateAngle());
		assertEquals(0f, info.getLeft(), 0.01f);
		assertEquals(1f, info.getWidth(), 0.01f);
		assertEquals(0.5f, info.getTop(), 0.01f);
		assertEquals(0.5f, info.getHeight(), 0.01f);
	}

	@Test
	public void failedUploadIsRetriedOnceThenThePhotoReplaced() throws Exception {
		String lost = jpeg(300, 400);
		GiftsProductEditActivity a = launch(2, jpeg(400, 300), lost, jpeg(300, 300));
		new File(lost).delete(); // gone before the crop is worked out
		// An unreachable port makes every upload fail, so all three photos are reported as failed.
		Global.SERVER_URL = "http://127.0.0.1:1/print/HttpReq";
		addToCart(a);
		waitFor(() -> ShadowDialog.getLatestDialog() instanceof CustomDialog);
		// The failure dialog offers a retry on its positive button.
		TextView retry = (TextView) dialog("有3张上传失败").findViewById(R.id.button_CustomDialog_positive);
		assertEquals("重新上传", retry.getText().toString());
		// The server is restored before the retry, so only the deleted photo fails again.
		Global.SERVER_URL = server.getUrl();
		retry.performClick();
		waitFor(() -> ShadowDialog.getLatestDialog() instanceof CustomDialog && ShadowDialog.getLatestDialog().isShowing());
		dialog("有1张上传失败").findViewById(R.id.button_CustomDialog_negative).performClick();
		// After declining a second retry, the add button can be used again.
		assertTrue(a.findViewById(R.id.button_activityGiftsProductEdit_addShoppingCart).isClickable());

		slot(a, 1).performClick();
		waitFor(() -> true);
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
				.findViewById(R.id.button_popwindowUserImageEdit_replace).performClick();
		// Replacing the lost photo lets all three uploads through on the next try.
		pick(a, jpeg(300, 300));
		addToCart(a);
		waitFor(a::isFinishing);
		String cart = cart();
		for (int i = 0; i < 3; i++) {
			assertTrue(cart.contains(ImageSelectionOperation.getImageBean(i).getUploadID()));
		}
	}

	@Test
	public void pagesByTypeEmptySlotAndBack() throws Exception {
		GiftsProductEditActivity a = open("1", 1, jpeg(400, 300), jpeg(300, 400));
		// With type 1 the single template page repeats once per photo and pages are numbered, so
		// the second page is titled 2.
		assertEquals("2", title(a, 1));
		assertEquals(300, shownWidth(a, 1));
		addToCart(a);
		waitFor(a::isFinishing);
		// each repeated page goes to the cart with its own photo
		String cart = cart();
		assertTrue(cart.contains(ImageSelectionOperation.getImageBean(0).getUploadID()));
		assertTrue(cart.contains(ImageSelectionOperation.getImageBean(1).getUploadID()));

		a = launch(2, jpeg(400, 300));
		assertEquals("2", title(a, 1));
		// Type 3 with one photo leaves the second page's slot empty, showing the 48-pixel picture.
		assertEquals(48, shownWidth(a, 1));
		slot(a, 1).performClick();
		waitFor(() -> true);
		picker(a, jpeg(50, 50));
		// A 50×50 photo is below the 100 minimum and is refused.
		dialog("照片像素不足（至少100×100），请选择其他照片");
		addToCart(a);
		// The empty slot blocks adding to the cart.
		dialog("照片数量不足，请继续添加照片");
		a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		// Back first asks for confirmation; only the positive button finishes the editor.
		assertFalse(a.isFinishing());
		dialog("确定要放弃编辑吗？").findViewById(R.id.button_CustomDialog_positive).performClick();
		assertTrue(a.isFinishing());
	}

	@Test
	public void cloudAndWebPhotosOfTheHosts() throws Exception {
		Global.SDK_FOR = Global.WO_YUN;
		GiftsProductEditActivity a = open("3", 1, "photo1");
		// Under Global.WO_YUN the photo is given as a bare id, and its slot is expected to show a
		// 60-pixel picture.
		assertEquals(60, shownWidth(a, 0));

		Global.SDK_FOR = Global.BAI_DU;
		a = open("3", 2, server.getBaseUrl() + "/print/image/photo1", server.getBaseUrl() + "/print/image/nosuch");
		assertEquals(60, shownWidth(a, 0));
		// A URL the server does not have leaves the slot at the 48-pixel empty picture.
		assertEquals(48, shownWidth(a, 1));
		slot(a, 1).performClick();
		pick(a, jpeg(300, 300));
		waitFor(() -> true);
		// After a pick, the replacement photo fills the empty slot at its own 300-pixel width.
		assertEquals(300, shownWidth(a, 1));
		addToCart(a);
		waitFor(a::isFinishing);
		assertTrue(cart().contains(ImageSelectionOperation.getImageBean(1).getUploadID()));
	}
}

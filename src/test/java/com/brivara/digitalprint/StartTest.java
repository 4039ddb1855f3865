/*
 * Launches PPtakeMainActivity against the stub server, waits until its four product grids hold the
 * expected item counts, and checks that the cart and setting buttons are visible. It then lays the
 * window out at 720x1280 and draws it into a bitmap saved as target/start/screen.png. Finally it
 * writes every visible non-empty text, in view-tree order, to target/start/texts.txt and to
 * standard output.
 */
package com.brivara.digitalprint;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import com.brivara.digitalprint.activity.PPtakeMainActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintWriter;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;

/**
 * Job 1, and the README's start command: launches the launcher screen against the stub server,
 * waits for its product grids, writes target/start/screen.png and prints the texts on screen.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartTest extends ServerTestBase {

	@Test
	public void launcherShowsCartAndSettingButtons() throws Exception {
		PPtakeMainActivity activity = Robolectric.buildActivity(PPtakeMainActivity.class).setup().get();
		GridView[] grids = { activity.findViewById(R.id.gridView_activityPPtakeMain_WoodCut), activity.findViewById(R.id.gridView_activityPPtakeMain_Lomo),
				activity.findViewById(R.id.gridView_activityPPtakeMain_Gifts), activity.findViewById(R.id.gridView_activityPPtakeMain_Calendar) };
		// The counts 1, 1, 3 and 1 come from the stub server's product data. Waiting on them also
		// ensures the load reply has been applied before the screen is captured.
		waitFor(() -> grids[0].getCount() == 1 && grids[1].getCount() == 1 && grids[2].getCount() == 3 && grids[3].getCount() == 1);
		assertEquals(View.VISIBLE, activity.findViewById(R.id.relativelayout_activityBase_trolley).getVisibility());
		assertEquals(View.VISIBLE, activity.findViewById(R.id.relativelayout_activityBase_setting).getVisibility());
		assertTrue(activity.findViewById(R.id.button_activityBase_trolleyBtn).isShown());
		assertTrue(activity.findViewById(R.id.button_activityBase_settingBtn).isShown());

		// The decor view is measured and laid out at exactly the bitmap's size, so drawing fills
		// the whole image.
		View decor = activity.getWindow().getDecorView();
		decor.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
		decor.layout(0, 0, 720, 1280);
		// Under GraphicsMode NATIVE the canvas renders real pixels, which is what makes the saved
		// PNG meaningful.
		Bitmap bitmap = Bitmap.createBitmap(720, 1280, Bitmap.Config.ARGB_8888);
		decor.draw(new Canvas(bitmap));
		File dir = new File("target/start");
		// mkdirs returns false when the directory already exists; the result is not needed.
		dir.mkdirs();
		try (FileOutputStream out = new FileOutputStream(new File(dir, "screen.png"))) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		StringBuilder texts = new StringBuilder();
		collectTexts(decor, texts);
		try (PrintWriter writer = new PrintWriter(new File(dir, "texts.txt"), "UTF-8")) {
			writer.print(texts);
		}
		System.out.println("Screen texts:\n" + texts + "Screenshot: " + new File(dir, "screen.png").getAbsolutePath());
	}

	/**
	 * Depth-first walk. A hidden view is skipped together with its whole subtree. Each TextView
	 * with text, buttons and edit fields included since they extend TextView, adds one line.
	 */
	private static void collectTexts(View view, StringBuilder texts) {
		if (!view.isShown()) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			texts.append(((TextView) view).getText()).append('\n');
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				collectTexts(group.getChildAt(i), texts);
			}
		}
	}
}

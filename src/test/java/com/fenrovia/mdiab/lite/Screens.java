/*
 * Helpers for Robolectric tests. They build an Intent carrying the "key" extra, drive an Activity
 * through its start-up with setup(), and render its window to a PNG file. shot expects an Activity
 * that is already started.
 */
package com.fenrovia.mdiab.lite;

import java.io.File;
import java.io.FileOutputStream;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

/** Test helper: starts a screen the way the app does (with the "key" extra) and saves screenshots. */
public final class Screens {

	private Screens() {
	}

	public static Intent intent(Class<?> screen) {
		return new Intent(RuntimeEnvironment.getApplication(), screen).putExtra("key", "test");
	}

	public static <T extends Activity> T start(Class<T> screen) {
		return start(screen, intent(screen));
	}

	public static <T extends Activity> T start(Class<T> screen, Intent intent) {
		// setup() runs create, start, postCreate, resume and visible, so the returned activity has
		// its layout inflated and attached.
		return Robolectric.buildActivity(screen, intent).setup().get();
	}

	/** Draws the whole window (title bar included) into target/screens/NAME.png; needs GraphicsMode NATIVE. */
	public static File shot(Activity activity, String name) throws Exception {
		View view = activity.getWindow().getDecorView();
		// A fixed 480x800 pixel size with EXACTLY gives every screenshot the same size, whatever
		// the emulated display is.
		view.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		view.layout(0, 0, 480, 800);
		Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(bitmap));
		File file = new File("target/screens/" + name + ".png");
		// Creates target/screens, relative to the working directory, on first use.
		file.getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(file);
		// For PNG, which is lossless, the quality value of 100 is ignored.
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		return file;
	}
}

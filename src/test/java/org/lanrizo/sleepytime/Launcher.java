/*
 * Finds the app's launcher activity through the package manager and starts it under Robolectric on
 * a 360x640dp screen with native graphics. It then runs the work queued on the main looper. Next,
 * the recursive print walks the visible views from the content frame down, and the whole window is
 * drawn into a PNG. print keeps no state; launch calls it only after setup and idle, so the views
 * already have text, selections and a laid-out size.
 */
package org.lanrizo.sleepytime;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowEnvironment;

/**
 * Starts the app as its launcher icon does, with Robolectric as the device: prints what the main
 * screen shows and writes a screenshot to target/launcher.png. Run by the README's start command,
 * not by the normal test run.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp")
public class Launcher {

	@Test
	public void launch() throws Exception {
		// Set before the activity is built, so anything it checks during setup already sees
		// mounted storage.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Context app = RuntimeEnvironment.getApplication();
		Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
		// The intent is limited to the app's own package, so only its launcher entry can match; if
		// none resolves, resolveActivity returns null and this line throws a NullPointerException.
		ActivityInfo info = app.getPackageManager().resolveActivity(intent, 0).activityInfo;
		intent.setClassName(info.packageName, info.name);
		// asSubclass throws ClassCastException if the resolved class is not an Activity; setup
		// takes it through create, start and resume and makes it visible.
		Activity activity = Robolectric.buildActivity(Class.forName(info.name).asSubclass(Activity.class), intent).setup().get();
		// Runs whatever startup posted to the main looper, so the printout and screenshot show its
		// result.
		shadowOf(Looper.getMainLooper()).idle();

		System.out.println("Started " + info.name + ": " + activity.getTitle());
		// Starting at the content frame leaves the window decoration out of the printout, while
		// the screenshot below draws the whole decor view.
		print(activity.getWindow().getDecorView().findViewById(android.R.id.content), "");

		View root = activity.getWindow().getDecorView();
		// createBitmap throws IllegalArgumentException on a zero width or height, which is why
		// this comes after setup has laid out the decor view.
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		// The path is resolved against the working directory; if target does not exist,
		// FileOutputStream throws FileNotFoundException.
		try (FileOutputStream out = new FileOutputStream("target/launcher.png")) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Screenshot: target/launcher.png");
	}

	/**
	 * Depth-first, one line per view, with two more spaces of indent per level; a view that is not
	 * VISIBLE is skipped together with its whole subtree.
	 */
	private void print(View view, String indent) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		// getResourceEntryName gives only the entry part of the id, such as imgPlay; views without
		// an id print an empty name.
		String name = view.getId() == View.NO_ID ? "" : view.getResources().getResourceEntryName(view.getId());
		String shows = "";
		if (view instanceof TextView) {
			shows = "\"" + ((TextView) view).getText() + "\"";
		} else if (view instanceof AdapterView) {
			AdapterView<?> list = (AdapterView<?>) view;
			// getSelectedItem may be null, which prints as "null".
			shows = list.getCount() + " items, selected: " + list.getSelectedItem();
		}
		System.out.println(indent + view.getClass().getSimpleName() + " " + name + " " + shows);
		// An AdapterView's children are the rows made by its adapter, already summed up by the
		// count line, so the walk stops there.
		if (view instanceof ViewGroup && !(view instanceof AdapterView)) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				print(((ViewGroup) view).getChildAt(i), indent + "  ");
			}
		}
	}
}

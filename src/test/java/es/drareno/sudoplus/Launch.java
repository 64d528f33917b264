/*
 * Starts whichever activity the manifest declares for MAIN/LAUNCHER under Robolectric, prints its
 * view tree to standard output and renders its decor view into target/screen.png. start resolves
 * and builds the activity, drains the main looper, then passes the decor view to print, which
 * walks the tree depth-first and indents each level by two more spaces. The class-level NATIVE
 * graphics mode and the fixed 360x640dp xhdpi qualifiers give the drawn screen real pixels and a
 * fixed size.
 */
package es.drareno.sudoplus;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/**
 * The app's start: resolves the MAIN/LAUNCHER activity from the manifest, starts it in
 * Robolectric, prints the views on its screen and writes target/screen.png.
 * Run with: mvn test -Dtest=Launch
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class Launch {

	@Test
	public void start() throws Exception {
		Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setPackage(RuntimeEnvironment.getApplication().getPackageName());
		ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(main, 0);
		// Loads the resolved class by name; asSubclass throws ClassCastException if that class is
		// not an Activity.
		Class<? extends Activity> launcher = Class.forName(info.activityInfo.name).asSubclass(Activity.class);
		// setup() drives the activity through create, start, resume and makes it visible.
		Activity activity = Robolectric.buildActivity(launcher, main).setup().get();
		// Runs the tasks still queued on the main looper, so the views are laid out before their
		// sizes are read.
		shadowOf(Looper.getMainLooper()).idle();
		View root = activity.getWindow().getDecorView();
		print(root, "");
		// The bitmap takes the decor view's laid-out size in pixels; at xhdpi (2x) the 360dp width
		// comes to 720 pixels.
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
			// PNG is lossless, so the quality argument of 100 has no effect on the output.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Screen written to target/screen.png");
	}

	private static void print(View view, String indent) {
		// Views without an id get no suffix; otherwise the suffix is the resource entry name, e.g.
		// " #continue_button".
		String id = view.getId() == View.NO_ID ? "" : " #" + view.getResources().getResourceEntryName(view.getId());
		// Each line gives the simple class name, the optional id, " (disabled)" when the view is
		// not enabled, then width x height in pixels.
		System.out.println(indent + view.getClass().getSimpleName() + id + (view.isEnabled() ? "" : " (disabled)")
				+ " " + view.getWidth() + "x" + view.getHeight());
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				print(((ViewGroup) view).getChildAt(i), indent + "  ");
	}
}

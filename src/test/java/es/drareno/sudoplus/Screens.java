package es.drareno.sudoplus;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * Test helper: starts the app from its launcher intent and follows the screens it starts.
 */
public final class Screens {

	private Screens() {
	}

	/** The main menu, resolved as the launcher resolves it. */
	public static ActivityController<Sudoplus> menu() {
		Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setPackage(RuntimeEnvironment.getApplication().getPackageName());
		String name = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(main, 0).activityInfo.name;
		assertEquals(Sudoplus.class.getName(), name);
		return Robolectric.buildActivity(Sudoplus.class, main).setup();
	}

	/** The screen that from has just started, created and resumed. */
	public static <T extends Activity> ActivityController<T> next(Activity from, Class<T> type) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(type.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(type, intent).setup();
	}

	public static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}
}

/*
 * Shows the first help page as one image, picked by the device language (Spanish or otherwise
 * English) and by the day or night flag received in the "theme_key" extra. The user can go forward
 * to Help2_Activity or back to Sudoplus in two ways: through the action bar, or by flinging
 * horizontally on the image. Flings reach the Gestures listener through a GestureDetector that the
 * image's touch listener feeds. Both routes end in goNext or goBack, which pass the same flag on
 * so the next screen keeps the theme.
 */
package es.drareno.sudoplus.help;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import es.drareno.sudoplus.R;
import es.drareno.sudoplus.Sudoplus;

import java.util.Locale;

public class Help1_Activity extends Activity implements View.OnClickListener {

	/**
	 * Set once in onCreate and copied into every intent this screen starts.
	 */
	private boolean nightThemeEnabled = false;

	/**
	 * Fling thresholds in pixels: horizontal travel must exceed this value for a swipe to count.
	 */
	private static final int SWIPE_MIN_DISTANCE = 120;
	/**
	 * A fling whose vertical drift is larger than this many pixels is ignored.
	 */
	private static final int SWIPE_MAX_OFF_PATH = 250;
	/**
	 * Minimum horizontal speed in pixels per second, as GestureDetector reports it.
	 */
	private static final int SWIPE_THRESHOLD_VELOCITY = 200;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The starting intent must carry an extras bundle; a missing "theme_key" yields false and
		// so the day theme.
		nightThemeEnabled = this.getIntent().getExtras()
				.getBoolean("theme_key");
		// The theme has to be set before setContentView so that the layout inflates with its
		// attributes.
		setTheme(nightThemeEnabled ? R.style.Night_Theme : R.style.Day_Theme);
		setContentView(R.layout.help1);

		// Loads the correct image depending on the current locale,
		// and on the night/day mode.
		if (Locale.getDefault().getLanguage().equals("es")) {
			((ImageView) findViewById(R.id.image_help1))
					.setImageResource((nightThemeEnabled) ? R.drawable.help1_dark_es
							: R.drawable.help1_es);
		} else {
			((ImageView) findViewById(R.id.image_help1))
					.setImageResource((nightThemeEnabled) ? R.drawable.help1_dark_en
							: R.drawable.help1_en);
		}

		setupActionBar();

		final GestureDetector gestureDetector = new GestureDetector(this,
				new Gestures());
		// Forwards every touch event on the image to the detector, which calls Gestures.onFling
		// once a fling ends.
		View.OnTouchListener gestureListener = new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				return gestureDetector.onTouchEvent(event);
			}
		};

		// Setting a click listener makes the image clickable, so it claims the down event and
		// keeps receiving the move and up events the detector needs.
		findViewById(R.id.image_help1).setOnClickListener(this);
		findViewById(R.id.image_help1).setOnTouchListener(gestureListener);

	}

	/**
	 * Enables the home/up affordance, so a tap on it arrives in onOptionsItemSelected as
	 * android.R.id.home.
	 */
	private void setupActionBar() {
		ActionBar ab = getActionBar();
		ab.setHomeButtonEnabled(true);
		ab.setBackgroundDrawable(getResources().getDrawable(
				android.R.color.transparent));
		ab.setDisplayHomeAsUpEnabled(true);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.help1menu, menu);
		return true;
	}

	private void goNext() {
		Intent i = new Intent(this, Help2_Activity.class);
		i.putExtra("theme_key", nightThemeEnabled);
		startActivity(i);
		// Slide animations chosen so the page moves left, matching a right-to-left swipe.
		overridePendingTransition(R.anim.pull_in_right, R.anim.pull_out_left);
	}

	private void goBack() {
		// Starts Sudoplus as a new activity instead of finishing this one.
		Intent i = new Intent(this, Sudoplus.class);
		i.putExtra("theme_key", nightThemeEnabled);
		startActivity(i);
		overridePendingTransition(R.anim.pull_in_left, R.anim.pull_out_right);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean processed = false;
		switch (item.getItemId()) {
		case R.id.action_nexthelp:
			goNext();
			processed = true;
			break;
		case android.R.id.home:
			goBack();
			processed = true;
			break;
		default:
			processed = super.onOptionsItemSelected(item);
		}
		return processed;
	}

	private class Gestures extends GestureDetector.SimpleOnGestureListener {

		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
				float velocityY) {

			try {
				// Example: a drag from (300,400) to (100,420) with velocityX -800 has 20 px of
				// vertical drift, so it passes here; 200 px of leftward travel and speed 800 then
				// call goNext.
				if (Math.abs(e1.getY() - e2.getY()) > Help1_Activity.SWIPE_MAX_OFF_PATH) {
					return false;
				}

				// right to left swipe
				if (e1.getX() - e2.getX() > Help1_Activity.SWIPE_MIN_DISTANCE
						&& Math.abs(velocityX) > Help1_Activity.SWIPE_THRESHOLD_VELOCITY) {
					goNext();
				} else if (e2.getX() - e1.getX() > Help1_Activity.SWIPE_MIN_DISTANCE
						&& Math.abs(velocityX) > Help1_Activity.SWIPE_THRESHOLD_VELOCITY) {
					goBack();
				}
			} catch (Exception e) {
			}
			// Returns false even after navigating.
			return false;
		}

	}

	@Override
	public void onClick(View view) {
	}

}

/*
 * Shows the second and last help page with the same locale and day/night image choice as the first
 * page. A leftward fling goes on to Sudoplus and a rightward fling returns to Help1_Activity. Both
 * routes forward the "theme_key" flag. No options menu is inflated here, so the only action bar
 * item handled is home/up, which also leads back to the first page.
 */
package es.drareno.sudoplus.help;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import es.drareno.sudoplus.R;
import es.drareno.sudoplus.Sudoplus;

import java.util.Locale;

public class Help2_Activity extends Activity implements View.OnClickListener {

	/**
	 * Read in onCreate and forwarded unchanged to the next screen.
	 */
	private boolean nightThemeEnabled = false;

	/**
	 * Same swipe thresholds as the first help page, in pixels and pixels per second.
	 */
	private static final int SWIPE_MIN_DISTANCE = 120;
	private static final int SWIPE_MAX_OFF_PATH = 250;
	private static final int SWIPE_THRESHOLD_VELOCITY = 200;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The starting intent needs an extras bundle; an absent key selects the day theme.
		nightThemeEnabled = this.getIntent().getExtras()
				.getBoolean("theme_key");
		// Applied before setContentView so the inflated views use the chosen theme.
		setTheme(nightThemeEnabled ? R.style.Night_Theme : R.style.Day_Theme);
		setContentView(R.layout.help2);

		if (Locale.getDefault().getLanguage().equals("es")) {
			((ImageView) findViewById(R.id.image_help2))
					.setImageResource((nightThemeEnabled) ? R.drawable.help2_dark_es
							: R.drawable.help2_es);
		} else {
			((ImageView) findViewById(R.id.image_help2))
					.setImageResource((nightThemeEnabled) ? R.drawable.help2_dark_en
							: R.drawable.help2_en);
		}

		setupActionBar();

		final GestureDetector gestureDetector = new GestureDetector(this,
				new Gestures());
		// Routes each touch on the image into the detector; a completed fling arrives at
		// Gestures.onFling.
		View.OnTouchListener gestureListener = new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				return gestureDetector.onTouchEvent(event);
			}
		};

		// The click listener makes the image clickable, so it keeps receiving the full touch
		// sequence that fling detection depends on.
		findViewById(R.id.image_help2).setOnClickListener(this);
		findViewById(R.id.image_help2).setOnTouchListener(gestureListener);

	}

	/**
	 * Transparent bar with the up arrow enabled; tapping the arrow is handled as
	 * android.R.id.home.
	 */
	private void setupActionBar() {
		ActionBar ab = getActionBar();
		ab.setHomeButtonEnabled(true);
		ab.setBackgroundDrawable(getResources().getDrawable(
				android.R.color.transparent));
		ab.setDisplayHomeAsUpEnabled(true);
	}

	private void goNext() {
		// Forward from the last page leaves help and starts Sudoplus with the current theme flag.
		Intent i = new Intent(this, Sudoplus.class);
		i.putExtra("theme_key", nightThemeEnabled);
		startActivity(i);
		overridePendingTransition(R.anim.pull_in_right, R.anim.pull_out_left);
	}

	private void goBack() {
		// Starts a new Help1_Activity rather than finishing this one.
		Intent i = new Intent(this, Help1_Activity.class);
		i.putExtra("theme_key", nightThemeEnabled);
		startActivity(i);
		overridePendingTransition(R.anim.pull_in_left, R.anim.pull_out_right);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean processed = false;
		switch (item.getItemId()) {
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
				// Vertical drift above 250 px means the gesture is not treated as a horizontal
				// swipe.
				if (Math.abs(e1.getY() - e2.getY()) > Help2_Activity.SWIPE_MAX_OFF_PATH) {
					return false;
				}

				// right to left swipe
				if (e1.getX() - e2.getX() > Help2_Activity.SWIPE_MIN_DISTANCE
						&& Math.abs(velocityX) > Help2_Activity.SWIPE_THRESHOLD_VELOCITY) {
					goNext();
				} else if (e2.getX() - e1.getX() > Help2_Activity.SWIPE_MIN_DISTANCE
						&& Math.abs(velocityX) > Help2_Activity.SWIPE_THRESHOLD_VELOCITY) {
					goBack();
				}
			} catch (Exception e) {
			}
			return false;
		}

	}

	@Override
	public void onClick(View view) {
	}

}

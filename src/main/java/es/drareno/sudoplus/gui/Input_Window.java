/*
 * Popup that hosts an inflated PopUp_View for picking a value or annotations. When it closes, it
 * writes the pick into the game's selected cell through the activity.
 */
package es.drareno.sudoplus.gui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup.LayoutParams;
import android.widget.PopupWindow;

import es.drareno.sudoplus.R;

/**
 * Popup window used to enter a value or annotations for the selected cell.
 *
 */

public class Input_Window extends PopupWindow {
	
	private final boolean nightThemeEnabled;
	private final int densityDPI;
	private boolean annotation;
	private PopUp_View pView;
	private final Game_Activity activity;
	
	public Input_Window(Context context, int window_size, int densityDPI,
			boolean annotation, boolean nightThemeEnabled) {
		super(context);
		this.densityDPI = densityDPI;
		this.nightThemeEnabled = nightThemeEnabled;
		// The context must be a Game_Activity, because dismiss reports the result to it and this
		// cast fails for any other context.
		this.activity = (Game_Activity) context;
		this.annotation = annotation;

		drawLayout(context, window_size);
	}
	
	private void drawLayout(Context context, int window_size) {

		LayoutInflater li = LayoutInflater.from(context);
		pView = (PopUp_View) li.inflate(R.layout.popup, null);

		pView.show(this, annotation, densityDPI, window_size, nightThemeEnabled);
		
		setContentView(pView);
		
		setHeight(LayoutParams.WRAP_CONTENT);
		setWidth(LayoutParams.WRAP_CONTENT);
		// Touching outside closes the popup, which runs the overridden dismiss and so commits the
		// current pick.
		setOutsideTouchable(true);
		setFocusable(true);
		getBackground().setAlpha(10);
		
	}
	
	@Override 
	public void dismiss(){
		if (annotation) {
			activity.enterAnnotation(activity.getGame().getSelectedCell(),
					pView.getSelectedAnnotations());
		} else {
			// A selected value of 0 means nothing was picked, so the cell's value is erased
			// instead of set.
			if (pView.getSelectedValue() != 0) {
				activity.enterValue(activity.getGame().getSelectedCell(),
						pView.getSelectedValue());
			} else {
				activity.eraseValue(activity.getGame().getSelectedCell());
			}
		}
		super.dismiss();
	}
}

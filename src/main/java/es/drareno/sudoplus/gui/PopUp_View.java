/*
 * Builds a square grid of numbered text cells inside a popup, so the player can pick a value for
 * the game's selected cell or toggle its annotations. show stores the owning window and theme and
 * sizes the arrays, then setUpLayout creates the rows, picks text colours by mode and theme, and
 * paints each number from the selected cell's current value or annotations. Taps go through
 * onTouch, which either toggles selectedValue and dismisses the parent window, or flips one
 * annotation and repaints it. Callers read the outcome through getSelectedValue or
 * getSelectedAnnotations, and show must run before any touch because it creates the cells.
 */
package es.drareno.sudoplus.gui;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import es.drareno.sudoplus.R;

public class PopUp_View extends TableLayout {

	private static final float TEXT_RATIO = 1.7f;
	private static final int SELECTED_CELL_TRANSPARENCY = 0;

	private int selectedValue; // 0 means no value selected
	/**
	 * One flag per number, at index id - 1. getSelectedAnnotations returns this same array, not a
	 * copy.
	 */
	private boolean[] annotations;
	private boolean annotation;
	private TextView[] cells;
	private final Game_Activity activity;
	private Input_Window parent;

	// Text colors for both themes
	private int mSelTxtRes, mTxtRes;
	private boolean nightThemeEnabled;

	/**
	 * Inflating this view from any context that is not a Game_Activity throws ClassCastException
	 * here.
	 */
	public PopUp_View(Context context, AttributeSet attrs) {
		super(context, attrs);
		activity = (Game_Activity) context;
	}

	public void show(Input_Window parent, boolean annotation, int densityDPI, int width, boolean nightThemeEnabled) {

		this.parent = parent;
		this.nightThemeEnabled = nightThemeEnabled;

		// The loops in setUpLayout fill block × block slots, so the dimension must equal that
		// product or the index runs past the array.
		this.cells = new TextView[activity.getGame().getDimension()];
		this.annotations = new boolean[activity.getGame().getDimension()];

		this.annotation = annotation;

		// Each cell side is the window width divided by the block size: width 300 with block 3
		// gives 100-pixel cells.
		this.setUpLayout(getContext(), width / activity.getGame().getBlockSize(), densityDPI);

	}

	private void setUpLayout(Context context, int cell_size, int densityDPI) {

        mSelTxtRes = nightThemeEnabled ? R.color.popup_text_value_selected_night : R.color.popup_text_value_selected;
        mTxtRes = nightThemeEnabled ? R.color.popup_text_value_night: R.color.popup_text_value;

        // Annotation mode overrides the value colours chosen just above.
        if (annotation) {
            mSelTxtRes = nightThemeEnabled ? R.color.popup_text_annotate_selected_night : R.color.popup_text_annotate_selected;
            mTxtRes = nightThemeEnabled ? R.color.popup_text_annotate_night: R.color.popup_text_annotate;
        }

        setBackgroundColor(Color.TRANSPARENT);
		setGravity(Gravity.FILL);

		int block = activity.getGame().getBlockSize();

		TableLayout.LayoutParams table_layout = new TableLayout.LayoutParams(cell_size + 3, cell_size + 3);
		this.setLayoutParams(table_layout);

		int index = 0;
		for (int i = 0; i < block; i++) {

			TableRow r = new TableRow(context);
			TableRow.LayoutParams row_layout = new TableRow.LayoutParams(cell_size * 3, cell_size, 1);
			r.setPadding(0, 0, 0, 0);
			row_layout.setMargins(0, 0, 0, 0);
			r.setLayoutParams(row_layout);

			for (int j = 0; j < block; j++) {

				TextView cell = new TextView(context);

				cell.setTypeface(activity.getTypeFaces()[3]);
				cell.setBackgroundColor(Color.BLACK);
				// An alpha of 0 makes the black background fully transparent. setSelected applies
				// the same alpha, so a selection shows only through text colour and shadow.
				cell.getBackground().setAlpha(SELECTED_CELL_TRANSPARENCY);

				TableRow.LayoutParams lyt = new TableRow.LayoutParams(cell_size, cell_size, 1);
				lyt.gravity = Gravity.CENTER;

				cell.setLayoutParams(lyt);

				cell.setWidth(cell_size);
				cell.setHeight(cell_size);
				cell.setGravity(Gravity.CENTER);

				// Cells are numbered row-major from 1: with block 3, row 1 and column 2 give 6.
				// The number is both the view id and the label, and onTouch reads it back.
				int id = i * block + j + 1;
				cell.setId(id);
				cell.setText("" + id);
				// Multiplying by 160 / densityDPI turns pixels into dp, and 0.85 leaves some
				// margin: 100 px at 320 dpi gives 42.5 dp.
				cell.setTextSize(android.util.TypedValue.COMPLEX_UNIT_DIP, cell_size * 160 * 0.85f / densityDPI);

				cell.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						onTouch(v);
					}
				});
				r.addView(cell);
				cells[index] = cell;
				index++;

				if (annotation) { // si estamos anotando solo pintamos si ya esta anotado
					this.annotations[id-1] = activity.getGame().getSelectedCell().getAnnotations()[id - 1];
                    this.setSelected(id, annotations[id - 1]);
                } else { // si estamos dando valor pintamos segun el valor actual

                    // At most one number matches the current value, so selectedValue starts as
                    // that number or stays 0.
                    if (id == activity.getGame().getSelectedCell().getValue()) {
						this.selectedValue = id;
                        this.setSelected(id, true);
                    } else {
                        this.setSelected(id, false);
                    }
				}
			}
			this.addView(r);
		}
	}

	public void onTouch(View v) {
		int id = v.getId();

		if (!annotation) { // si queremos introducir un valor

			// Tapping the number that is already chosen clears it back to 0, and any other number
			// replaces it. Either way the window closes after one tap.
			if (selectedValue == id) {
				selectedValue = 0;
			} else {
				selectedValue = id;
			}
			parent.dismiss();
		} else {

			// In annotation mode the window stays open, so several numbers can be toggled in one
			// visit.
			annotations[id - 1] = !annotations[id - 1];
			this.setSelected(id, annotations[id - 1]);
		}
	}

	public int getSelectedValue() {
		return this.selectedValue;
	}

	public boolean[] getSelectedAnnotations() {
		return this.annotations;
	}

	/**
	 * id is 1-based. Selected cells get a shadow offset by 2,2 in the selected colour, and
	 * unselected ones a centred shadow.
	 */
	public void setSelected(int id, boolean selected) {
		if (selected) {
			cells[id - 1].setTextColor(getResources().getColor(mSelTxtRes));
			cells[id - 1].getBackground().setAlpha(SELECTED_CELL_TRANSPARENCY);
			cells[id - 1].setShadowLayer(10, 2, 2, this.getResources().getColor(mSelTxtRes));
		} else {
			cells[id-1].setTextColor(getResources().getColor(mTxtRes));
			cells[id-1].getBackground().setAlpha(SELECTED_CELL_TRANSPARENCY);
			cells[id-1].setShadowLayer(10, 0, 0, this.getResources().getColor(mTxtRes));
		}
	}

}

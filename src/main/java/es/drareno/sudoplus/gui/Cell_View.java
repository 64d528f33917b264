package es.drareno.sudoplus.gui;

import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import es.drareno.sudoplus.R;
import es.drareno.sudoplus.game.Cell;
import es.drareno.sudoplus.game.Game;

public class Cell_View extends FrameLayout {

	/**
	 * 100 * 1E3 = 100000 ms, the total span that solveAnimation divides into repeats.
	 */
	public static final float ANIMATION_DURATION = (float) (100 * 1E3);
	/**
	 * Alpha out of 255 for a visible annotation mark. Alpha 0 hides the mark.
	 */
	public static final int ANIMATION_ALPHA = 150;
	/**
	 * Resting alpha for editable cells. Fixed cells are drawn opaque.
	 */
	public static final int TRANSPARENCY = 200;
	/**
	 * Text size in px is cell_size / 1.3, e.g. a 90 px cell gives about 69 px.
	 */
	public static final float FONT_RATIO = 1.3f;
	
	private int background_color;//color of the cell background
	private final int cell_size; //size of the cell
	private boolean paused; //is this cell rendered as part of the pause message?

	private TableLayout annotation_cell; //view of the annotation layout
	private ImageView[] annotation_cells; //views of the number within the annotation
	private TextView value_cell; //view of the value of the cell.
	private final Game_Activity activity; //the activity that launched this view.
	private final Sudoku_View parent; //the Sudoku View that contains this cell.
	private Game game; //the game this cell belongs to.
	private Cell cell; //the actual Cell data model.
	
	/**
	 * Constructor for a Cell View.
	 * @param context
	 * @param parent 
	 * @param game
	 * @param cell
	 */
	public Cell_View(Context context, Sudoku_View parent, Game game, Cell cell, int cell_size) {
		super(context);
		// The context must be a Game_Activity, or this cast throws ClassCastException.
		activity = (Game_Activity) context;
		this.parent = parent;
		this.game = game;
		this.cell = cell;
		this.cell_size = cell_size;
		
		//The color of the view depends on whether we're using 4x4 grids or 9x9 grids.
		if(game.getBlockSize() == 2){
			//The grid is made of 4 elements. 
			//The color changes depending on whether the option theme is
			//day or night or whether the element is inside a block or not.
			if(cell.getBlock() == 0 || cell.getBlock() == 3){
				// background_color holds a color resource id, not a colour value. It is passed to
				// setBackgroundResource.
				background_color = parent.nightThemeEnabled ? 
						R.color.cell_background_2_night :
						R.color.cell_background_2;
			}
			else{
				background_color = parent.nightThemeEnabled ? 
						R.color.cell_background_1_night :
						R.color.cell_background_1;
			}
		} else {
			if ((cell.getBlock() % 2) == 0) {
				background_color = !parent.nightThemeEnabled ? R.color.cell_background_2
						: R.color.cell_background_2_night;
			} else {
				background_color = !parent.nightThemeEnabled ? R.color.cell_background_1
						: R.color.cell_background_1_night;
			}
		}
		
		// Draws the value cell
		drawValueLayout(context);

	}
	
	
	/**
	 * Draw the layout for the value cell
	 * @param context
	 */
	private void drawValueLayout(Context context){

		//Text view + set its properties
		value_cell = new TextView(context);
		LayoutParams cell_layout = new LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT, 1);
		value_cell.setLayoutParams(cell_layout);
		value_cell.setClickable(!cell.isFixed());
		
		//Sets the size of the text.
		value_cell.setTextSize(TypedValue.COMPLEX_UNIT_PX,
				cell_size / FONT_RATIO);

		//Sets the value cell either fixed or not.
		if (cell.isFixed()) {
			// Typeface slots: 4 for fixed or hinted cells, 1 for editable ones, 5 for highlighted
			// ones. getTypeFaces must hold at least six.
			value_cell.setTypeface(activity.getTypeFaces()[4]);
			int text_color = parent.nightThemeEnabled ? 
								R.color.cell_fixed_text_night : 
								R.color.cell_fixed_text;
			value_cell.setTextColor(getResources().getColor(text_color));
		} else {
			value_cell.setTypeface(activity.getTypeFaces()[1]);
			int text_color = parent.nightThemeEnabled ? 
					R.color.cell_text_night : 
					R.color.cell_text;
			value_cell.setTextColor(getResources().getColor(text_color));
		}
		value_cell.setBackgroundColor(Color.TRANSPARENT);
		setCellBackgroundColor(background_color, true, 0);

		value_cell.setGravity(Gravity.CENTER);
		
		// The gesture detector tells single, double and long taps apart. A single tap fires only
		// once a double tap is ruled out.
		final GestureDetector gestureDetector = new GestureDetector(context, new GestureListener());
		value_cell.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return gestureDetector.onTouchEvent(event);
			}
		});
		
		//adding the view to this parent and refreshing it.
		addView(value_cell);
		// The annotation layout is not built here. It is created the first time annotations are
		// shown.
		refresh();
		
	}
	
	/**
	 * Draw the layout for the annotation cell.
	 * @param context
	 */
	private void drawAnnotationLayout(Context context){
		
		annotation_cell = new TableLayout(context);
		annotation_cell.setBackgroundColor(Color.TRANSPARENT);
		
		setCellBackgroundColor(background_color, true, 0);
		
		annotation_cell.setGravity(Gravity.FILL);
		TableLayout.LayoutParams table_layout = new TableLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		annotation_cell.setLayoutParams(table_layout);
		
		//A set of ImageView are inserted in the correct position.
		annotation_cells = new ImageView[game.getDimension()];
		TableRow r;
		TableRow.LayoutParams row_layout;

		// Always a third of the cell, even in 4x4 grids with two columns. For example, a 90 px
		// cell gives 30 px marks.
		int a_size = cell_size / 3; //the size of the annotation cell
									//is the size of the value cell / 3
		
		int index = 0;
		int id;
		ImageView cell;
		
		//A Table Layout is composed by blocksize Table Row, each containing
		// blocksize cells.
		//Each of these cells (of size a_size) is one of the small squares within
		// the annotation cell.
		for (int i = 0; i < game.getBlockSize(); i++) {
			
			r = new TableRow(context);
			row_layout = new TableRow.LayoutParams(cell_size, a_size);
			r.setLayoutParams(row_layout);
			r.setBackgroundColor(Color.TRANSPARENT);
			for (int j = 0; j < game.getBlockSize(); j++) {
				cell = new ImageView(context);
				// Ids run 1..blockSize² row by row, e.g. i=1, j=2 with block size 3 gives 6. The
				// id is also the digit whose drawable is loaded.
				id = game.getBlockSize() * i + j + 1;
				cell.setId(id);
				cell.setMaxWidth(a_size);
				cell.setMaxHeight(a_size);

				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
					cell.setImageAlpha(ANIMATION_ALPHA);
				} else {
					cell.setAlpha(ANIMATION_ALPHA);
				}

				cell.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
				cell.setImageResource(getAnnotationResourceId(id));

				cell.setAdjustViewBounds(true);

				cell.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						Cell_View.this.onTouch();
					}
				});
				cell.setOnLongClickListener(new OnLongClickListener() {
					@Override
					public boolean onLongClick(View arg0) {
						Cell_View.this.onLongTouch();
						// The long press is consumed, so the click listener does not also run on
						// release.
						return true;
					}
				});

				annotation_cells[index++] = cell;
				r.addView(cell);
			}
			annotation_cell.addView(r);
		}
		//adding the view to this parent and refreshing it.
		addView(annotation_cell);
		// This refresh re-enters showAnnotations. It cannot recurse further because
		// annotation_cell is already assigned and is shown directly.
		refresh();
	}
	
	private void onTouch(){
		parent.onTouch(this);
	}
	
	private void onLongTouch(){
		// Fixed cells ignore long presses.
		if(!cell.isFixed()) parent.onLongTouch(this);
	}
	
	private void onDoubleTouch(){
		// Double taps on empty cells are ignored.
		if(cell.getValue() > 0) parent.onDoubleTouch(this);
	}
	
	private void setValue(int value) {
		cell.setValue(value);
		refresh();
	}
	
	
	public void reset(){
		this.clearAnimation();
		paused = false;
		if(!cell.isFixed()){
			cell.setAnnotationEnabled(false);
			cell.setHinted(false);
			cell.setMarked(false);
			// Nine flags whatever the dimension. A 4x4 grid reads only the first four.
			cell.setAnnotations(new boolean[9]);
			
			value_cell.setTypeface(activity.getTypeFaces()[1]);
			if(cell.isHighlighted()){
				value_cell.setTypeface(activity.getTypeFaces()[5]);
				value_cell.setTextColor(getResources().getColor(
						(!parent.nightThemeEnabled)
							? R.color.number_highlighted
							: R.color.number_highlighted_night));
			}
			else{
				value_cell.setTypeface(activity.getTypeFaces()[1]);
				value_cell.setTextColor(getResources()
						.getColor((parent.nightThemeEnabled)
								? R.color.cell_text_night
								: R.color.cell_text));
			}
			// Annotations are switched off first, so this refresh shows the value view.
			setValue(0);
		}
		else {
			if (cell.isHighlighted()) {
				value_cell.setTypeface(activity.getTypeFaces()[5]);
				value_cell.setTextColor(getResources()
						.getColor((!parent.nightThemeEnabled) ? R.color.number_highlighted
								: R.color.number_highlighted_night));
			}
			else{
				value_cell.setTypeface(activity.getTypeFaces()[4]);
				int text_color = parent.nightThemeEnabled ? 
						R.color.cell_fixed_text_night : 
						R.color.cell_fixed_text;
				value_cell.setTextColor(getResources().getColor(text_color));
			}
			setValue(cell.getValue());
		}
		value_cell.setBackgroundColor(Color.TRANSPARENT);
		setCellBackgroundColor(background_color, true, 0);
	}
	
	/**
	 * Neither refreshes nor recomputes background_color, which still reflects the previous cell's
	 * block.
	 */
	public void setCell(Cell cell){
		this.cell = cell;
		this.game = cell.getGame();
	}
	
	/*
	 * Refreshes this cell.
	 */
	public void refresh(){
		// The pause message overrides both annotations and values.
		if(paused){
			//If this game has been paused, no matter what. 
			//Just show the pause message.
			showPauseMessage();
			return;
		} 
		else if(cell.isAnnotationEnabled()){
			//If the game is not paused, isAnnotationEnabled will determine
			//If we're showing the annotations or the value to be input.
			showAnnotations();
		}
		else {
			showValue();
		}
	}
	
	private void showPauseMessage(){
		String mess;
		// Each cell shows one character of the message at its row-major position, e.g. row 1,
		// column 2 of a 9x9 grid shows index 11. Cells past the end stay blank.
		int index = cell.getRow() * game.getDimension() + cell.getColumn(); 
		if(game.getDimension() == 9){
			//dimension 9
			mess = activity.getString(R.string.pause_message_9);
		}
		else{
			//dimension 4
			mess = activity.getString(R.string.pause_message_4);
		}
		value_cell.bringToFront();
		value_cell.setVisibility(View.VISIBLE);
		// The annotation layout may not exist yet.
		if (annotation_cell != null)
			annotation_cell.setVisibility(View.INVISIBLE);

		if(index >= mess.length()){
			value_cell.setText("");
		}
		else{
			value_cell.setText(""+mess.charAt(index));
		}
	}
	
	/**
	 * Returns the resource ID associated to the annotation that we
	 * can see in the grid.
	 * @param value
	 * @return
	 */
	private int getAnnotationResourceId(int value){

		// Values outside 1..9 return 0.
		int id = 0;

		switch(value){
			
		case 1: 
			if (parent.nightThemeEnabled) {
				id = R.drawable.annd_1;
			} else {
				id = R.drawable.annl_1;
			}
			break;

		case 2:	
			if (parent.nightThemeEnabled) {
				id = R.drawable.annd_2;
			} else {
				id = R.drawable.annl_2;
			}
			break;
			
		case 3:	
			if (parent.nightThemeEnabled) {
				id = R.drawable.annd_3;
			} else {
				id = R.drawable.annl_3;
			}
			break;
			
		case 4:	
			if (parent.nightThemeEnabled) {
				id = R.drawable.annd_4;
			} else {
				id = R.drawable.annl_4;
			}
			break;
			
		case 5:	
			if (parent.nightThemeEnabled) {
				id = R.drawable.annd_5;
			} else {
				id = R.drawable.annl_5;
			}
			break;
			
		case 6:	
			if (parent.nightThemeEnabled) {
				id = R.drawable.annd_6;
			} else {
				id = R.drawable.annl_6;
			}
			break;
			
		case 7:	
			if (parent.nightThemeEnabled) {
				id = R.drawable.annd_7;
			} else {
				id = R.drawable.annl_7;
			}
			break;
						
		case 8:	
			if (parent.nightThemeEnabled) {
				id = R.drawable.annd_8;
			} else {
				id = R.drawable.annl_8;
			}
			break;
						
		case 9: 
			if (parent.nightThemeEnabled) {
				id = R.drawable.annd_9;
			} else {
				id = R.drawable.annl_9;
			}
			break;				
		}
		
		return id;
		
	}
	
	public void showMessage(Character c){
		value_cell.setText(""+c);
	}
	
	private void showAnnotations(){
		//Function to show a blank grid or the annotations (if present)
		
		//Checks whether we have to create the annotations or we already got them
		if (annotation_cell != null) {
			annotation_cell.bringToFront();
			value_cell.setVisibility(View.INVISIBLE);
			annotation_cell.setVisibility(View.VISIBLE);
		} else {
			drawAnnotationLayout(getContext());
		}
		
		//Updates the grid of annotations (in case it's already drawn).
		for(int i = 0; i < game.getDimension(); i++){
			if(cell.getAnnotations()[i]){
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
					annotation_cells[i].setImageAlpha(ANIMATION_ALPHA);
				}
				else{ 
					annotation_cells[i].setAlpha(ANIMATION_ALPHA);
				}
			}
			else{
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
					annotation_cells[i].setImageAlpha(0);
				}
				else{ 
					annotation_cells[i].setAlpha(0);
				}
			}
		}
		return;
	}//showAnnotations
	
	private void showValue(){
		value_cell.bringToFront();
		value_cell.setVisibility(View.VISIBLE);
		if(annotation_cell!=null)
			annotation_cell.setVisibility(View.INVISIBLE);
		
		if (cell.isHinted() || cell.isFixed()) {
			if (cell.isHighlighted()) {
				value_cell.setTypeface(activity.getTypeFaces()[5]);
				value_cell.setTextColor(getResources()
						.getColor((!parent.nightThemeEnabled) ? R.color.number_highlighted
								: R.color.number_highlighted_night));
			} else {
				value_cell.setTypeface(activity.getTypeFaces()[4]);
				int text_color = parent.nightThemeEnabled ? 
						R.color.cell_fixed_text_night : 
						R.color.cell_fixed_text;
				value_cell.setTextColor(getResources().getColor(text_color));
			}
		} 
		else {
			if (cell.isHighlighted()) {
				value_cell.setTypeface(activity.getTypeFaces()[5]);
				value_cell.setTextColor(getResources()
						.getColor((!parent.nightThemeEnabled) ? R.color.number_highlighted
								: R.color.number_highlighted_night));
			} else {
				value_cell.setTypeface(activity.getTypeFaces()[1]);
				int text_color = parent.nightThemeEnabled ? 
						R.color.cell_text_night : 
						R.color.cell_text;
				value_cell.setTextColor(getResources().getColor(text_color));
			}
		}
		
		if(cell.getValue() > 0)
			value_cell.setText(""+cell.getValue());
		else
			value_cell.setText("");

	}
	
	@Override
	public void setSelected(boolean selected){
		int colorId = background_color;
		// Precedence: selected overrides marked, which overrides the block colour.
		if(cell.isMarked()) {
			if(parent.nightThemeEnabled)
				colorId = R.color.cell_background_marked_night;
			else
				colorId = R.color.cell_background_marked;
		}
		if(selected) {
			if (parent.nightThemeEnabled) {
				colorId = R.color.cell_background_selected_night;
			} else {
				colorId = R.color.cell_background_selected;
			}
		}
		setCellBackgroundColor(colorId, !selected, 0);
	}
	
	public void setLineSelected(boolean lineSelected){
		// The selected cell itself is skipped so it keeps its selected colour. When the flag is
		// true, a selected cell must exist.
		if(game.getSelectedCell() != cell){
			int colorId = background_color;
			int d = 0;
			if(cell.isMarked()){
				if(parent.nightThemeEnabled)
					colorId = R.color.cell_background_marked_night;
				else
					colorId = R.color.cell_background_marked;
			}
			// Hinted overrides marked here. setCellBackgroundColor still draws the hint image for
			// hinted cells whatever colour is chosen.
			if(cell.isHinted()){
				if(parent.nightThemeEnabled)
					colorId = R.color.cell_background_hint_night;
				else
					colorId = R.color.cell_background_hint;
			}
			if(lineSelected) {
				// d is the larger of the row and column distance to the selected cell. It fades
				// the colour by 16 alpha per step, e.g. d=8 gives 255-128=127.
				d = Math.max(Math.abs(game.getSelectedCell().getRow()
										- this.cell.getRow()),
						Math.abs(game.getSelectedCell().getColumn()
										- this.cell.getColumn()));
				if(parent.nightThemeEnabled)
					colorId = R.color.cell_background_selected_night;
				else
					colorId = R.color.cell_background_selected;
			}
			setCellBackgroundColor(colorId, !lineSelected, d);
		}
	}
	
	public void setGroupSelected(boolean groupSelected){
		if(game.getSelectedCell() != cell){
			int d = 0;
			int colorId = background_color;
			if(cell.isMarked()){
				if(parent.nightThemeEnabled)
					colorId = R.color.cell_background_marked_night;
				else
					colorId = R.color.cell_background_marked;
			}
			if(cell.isHinted()){
				if(parent.nightThemeEnabled)
					colorId = R.color.cell_background_hint_night;
				else
					colorId = R.color.cell_background_hint;
			}
			if(groupSelected) {
				d = Math.max(Math.abs(game.getSelectedCell().getRow()
										- this.cell.getRow()),
						Math.abs(game.getSelectedCell().getColumn()
										- this.cell.getColumn()));
				if(parent.nightThemeEnabled)
					colorId = R.color.cell_background_selected_night;
				else
					colorId = R.color.cell_background_selected;
			}
			setCellBackgroundColor(colorId, !groupSelected, d);
		}
	}
	
	private void setCellBackgroundColor(int colorId, boolean special, int d){
		// If this is a hinted cell, a special background image is shown.
		if (cell.isHinted()){
			setBackgroundResource((parent.nightThemeEnabled) ? R.drawable.hint_bg_night : R.drawable.hint_bg);
		}	
		else{
			//Standard, colored background
			setBackgroundResource(colorId);
			if(!special){
				// Alpha is 255 - 16d. With d=0 (the selected cell) the background is opaque.
				getBackground().setAlpha(255 - d * 16);
			} else if(cell.isFixed()){
				getBackground().setAlpha(255);
			} else {
				getBackground().setAlpha(TRANSPARENCY);
			}
		}
	}

	//Getters
	public int getRow(){
		return cell.getRow();
	}
	
	public int getColumn(){
		return cell.getColumn();
	}
	
	public Cell getCell(){
		return cell;
	}
	
	public void showSolution(){
		// Annotations are switched off before setValue so the refresh shows the solution value.
		cell.setAnnotationEnabled(false);
		setValue(cell.getSolutionValue());
	}

	public void setPaused(boolean gamePaused) {
		paused = gamePaused;
		refresh();
	}

	
	/**
	 * During the solving animation, the cell will do an "Alpha Animation".
	 */
	public void solveAnimation(int animationDuration){
		
		AlphaAnimation oAnimation = new AlphaAnimation((float) 0.5, (float) 0.05);
		oAnimation.setDuration(animationDuration);
		oAnimation.setRepeatMode(Animation.REVERSE); //go back and forth
		// The cast applies to ANIMATION_DURATION before the integer division, e.g. 500 ms gives
		// 100000 / 500 = 200 repeats. A duration of 0 throws ArithmeticException, and any duration
		// over 100000 gives 0 repeats, so the animation plays once.
		oAnimation.setRepeatCount((int) ANIMATION_DURATION / animationDuration); //up to 100 seconds of animation
		startAnimation(oAnimation);
	}
	
	private class GestureListener extends GestureDetector.SimpleOnGestureListener{
		 
		@Override
		public boolean onDown(MotionEvent e){
            // Returning true on down lets the detector receive the rest of the gesture.
            return true;
        }
		@Override
		public boolean onDoubleTap(MotionEvent e) {
			Cell_View.this.onDoubleTouch();
			return true;
		}
		@Override
		public boolean onSingleTapConfirmed(MotionEvent e) {
			Cell_View.this.onTouch();
			return true;
		}
		@Override
		public void onLongPress(MotionEvent e) {
			Cell_View.this.onLongTouch();
		}
	}
	
}

/*
 * Lays out the game board as a square table of Cell_View children, sized from the smaller screen
 * side, with wide borders between blocks and thin ones between cells. Cell touches are routed
 * here: a single touch selects a cell and opens the input popup in the current mode, a long touch
 * forces annotation mode for that popup, and a double touch asks the activity to highlight
 * numbers. It also drives hints, pause, clearing, solving and the solved-message animation by
 * walking every cell. setGame and then show must run before any touch or refresh, because cells
 * stays null until drawLayout.
 */
package es.drareno.sudoplus.gui;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.Display;
import android.view.Gravity;
import android.view.WindowManager;
import android.widget.TableLayout;
import android.widget.TableRow;

import es.drareno.sudoplus.R;
import es.drareno.sudoplus.game.Game;

import java.util.Random;

public class Sudoku_View extends TableLayout {
	
	/**
	 * Shrunk to 1 on low-resolution screens.
	 */
	private int sudoku_margin = 6;

	private static final float SIZE_RATIO = 4.f;
	private static final int HINT_DURATION = 2000; //millis
	private static final int THIN_BORDER = 1;
	private static final int WIDE_BORDER = 4;
	
	private int size;
	private int cell_size;
	private int densityDPI;
	
	private Game_Activity activity;
	private Game game;
	
	private Cell_View cells[][];
	
	/**
	 * Set when a popup opens and cleared only by clearSelection. While true, all touch handlers
	 * return early.
	 */
	private boolean popupShown;
	private boolean annotation;

    // Night theme enabled
    boolean nightThemeEnabled;


	public Sudoku_View(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		activity = (Game_Activity) context;

		if (activity.isLowRes()) {
			sudoku_margin = 1;
		}

        // Get night theme enabled boolean
        nightThemeEnabled = activity.nightThemeEnabled;

		WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();
		// A 1080 × 1920 display with margin 6 gives a board side of 1080 - 12 = 1068 pixels.
		size = Math.min(display.getWidth(), display.getHeight()) - this.sudoku_margin * 2;
	}

	public void setGame(Game game) {
		this.game = game;
	}

	public void show(int abHeight, int densityDPI) {
		this.densityDPI = densityDPI;
		this.drawLayout(getContext(), abHeight);
	}

	private void drawLayout(Context context, int abHeight) {
		
		cells = new Cell_View[game.getDimension()][game.getDimension()];
		
		TableLayout.LayoutParams view_layout = new TableLayout.LayoutParams(size, size, 1);
		// The action bar height is added to the top margin so the board sits below it.
		view_layout.setMargins(sudoku_margin, sudoku_margin + abHeight, sudoku_margin, sudoku_margin);
		
		this.setLayoutParams(view_layout);

		int res = nightThemeEnabled ? R.color.sudoku_background_night : R.color.sudoku_background;
		this.setBackgroundResource(res);

		this.setGravity(Gravity.CENTER);

		int groupSize = game.getBlockSize();
		int dimension = game.getDimension();

		// Each counter restarts at 1 at every block boundary. group_index_cell is not reset per
		// row: with dimension 9 and block 3 it ends each row at 3, so column 0 enters the
		// block-start branch again.
		int group_index_line = 0;
		int group_index_cell = 0;

		// Border pixels are removed before dividing: 1068 - 3×4 - 6×1 = 1050, and 1050 / 9 gives
		// 116-pixel cells.
		cell_size = (size - (game.getBlockSize() * WIDE_BORDER) - ((dimension - groupSize) * THIN_BORDER)) / dimension;
	
		for (int row = 0; row < dimension; row++) {
			
			TableRow r = new TableRow(context);
			r.setBackgroundResource(res);

			TableRow.LayoutParams row_layout = new TableRow.LayoutParams(size, cell_size, 1);

			int row_margin;
			// set wide border after group size row
			if ((group_index_line % groupSize) == 0) {

				// The first row gets no top margin, and later block starts get a wide one.
				row_margin = row == 0 ? 0 : WIDE_BORDER;
				group_index_line = 1;

			} else {
				row_margin = THIN_BORDER;
				group_index_line++;
			}

			r.setLayoutParams(row_layout);

			for (int column = 0; column < dimension; column++) {

				Cell_View cell = new Cell_View(context, this, this.game, game.getBoard().getCell(row, column), cell_size);
				
				TableRow.LayoutParams cell_layout = new TableRow.LayoutParams(cell_size, cell_size, 1);

				int column_margin;
				// set wide border after group size column
				if ((group_index_cell % groupSize) == 0) {

					column_margin = column == 0 ? 0 : WIDE_BORDER;
					group_index_cell = 1;

				} else {
					column_margin = THIN_BORDER;
					group_index_cell++;
				}
				// Only left and top margins are set, so each border sits before its cell.
				cell_layout.setMargins(column_margin, row_margin, 0, 0);
				
				cell.setLayoutParams(cell_layout);
				r.addView(cell);
				cells[row][column] = cell;
			}
			
			this.addView(r);
		}
	}

	public void onTouch(Cell_View cell) {
		// && binds tighter than ||, so a fixed cell is ignored only when the activity is not
		// waiting for a number pick. Any open popup, pause, solved board or running hint also
		// ignores the touch.
		if (cell.getCell().isFixed() && !activity.isWaiting() ||
				popupShown ||
				activity.isGamePaused() || 
				game.isSolved() || 
				activity.isHinting()) {
			return;
		}

		if (activity.isWaiting()) { //si hemos pulsado una opcion del menu de numeros
			activity.highLightNumber(cell.getCell(), false);
			return;
		}

		// Mark mode toggles the marked flag once, then switches itself off, so each mark needs a
		// fresh enable.
		if (activity.isMarkCellEnabled()) {

			if (cell.getCell().isMarked()) {
				cell.getCell().setMarked(false);
			} else {
				cell.getCell().setMarked(true);
			}

			this.refresh();
			activity.setMarkCellEnabled(false);
			return;
		}
		
		popupShown = true;

		game.setSelectedCell(cell.getRow(), cell.getColumn());
		
		cell.setSelected(true);
		int[] coor = new int[2];
		cell.getLocationOnScreen(coor);
		
		this.showPopUp(coor);
		
		this.selectLines(true);
		this.selectGroup(true);
	}
	
	public void onLongTouch(Cell_View cell) { // touch and hold
		if (popupShown || 
				activity.isGamePaused() || 
				activity.isMarkCellEnabled() || 
				activity.isHinting() || 
				game.isSolved()) {
			return;
		}
		
		popupShown = true;
		
		game.setSelectedCell(cell.getRow(), cell.getColumn());

		// The popup reads the annotation mode when it is built in showPopUp, so forcing it on just
		// before and restoring it afterwards affects only this popup.
		boolean prevStatus = annotation;
		
		this.setAnnotation(true);
		
		int[] coor = new int[2];
		cell.getLocationOnScreen(coor);
		
		cell.setSelected(true);
		this.showPopUp(coor);
		
		this.selectLines(true);
		this.selectGroup(true);

		this.setAnnotation(prevStatus);

	}
	
	public void onDoubleTouch(Cell_View cell) {
		if (popupShown || 
				activity.isGamePaused() || 
				activity.isMarkCellEnabled() || 
				activity.isHinting() || 
				game.isSolved()) {
			return;
		}
		
		activity.highLightNumber(cell.getCell(), true);
	}

	public void refresh() {
		for (int i = 0; i < this.game.getDimension(); i++) {
			for (int j = 0; j < this.game.getDimension(); j++) {
				// A refresh also clears every cell's selected state.
				cells[i][j].refresh();
                cells[i][j].setSelected(false);
			}
		}
	}

	public void clearBoard() {
		for (int i = 0; i < this.game.getDimension(); i++) {
			for (int j = 0; j < this.game.getDimension(); j++) {
				// Each view is bound again to the cell the board returns now before it is reset.
				cells[i][j].setCell(game.getBoard().getCell(i, j));
				cells[i][j].reset();
			}
		}
	}

	public void solveBoard(){
		for (int i = 0; i < this.game.getDimension(); i++) {
			for (int j = 0; j < this.game.getDimension(); j++) {
				cells[i][j].showSolution();
			}
		}
	}

	private void selectLines(boolean selected) {
		
		int row = game.getSelectedCell().getRow();
		int column = game.getSelectedCell().getColumn();
		
		for(int i = 0; i < this.game.getDimension(); i++) {
			
			cells[row][i].setLineSelected(selected);
			cells[i][column].setLineSelected(selected);

		}
	}

	private void selectGroup(boolean selected) {
		
		// Scans the whole grid and compares block numbers, which gives dimension² checks per call.
		int block = game.getSelectedCell().getBlock(); 
		
		for (int i = 0; i < this.game.getDimension(); i++) {
			for (int j = 0; j < this.game.getDimension(); j++) {
				if (cells[i][j].getCell().getBlock() == block) { // Select all cells in the group
					cells[i][j].setGroupSelected(selected);
				} 
			}
		}
	}

	public void showHint(final int row, final int column) {
		// The hinting flag blocks touches and popups until endHint clears it.
		activity.setHinting(true);
		
		final boolean isAnnotated = cells[row][column].getCell().isAnnotationEnabled();
		cells[row][column].getCell().setHinted(true);
		// Annotations are switched off so that the solution value is drawn instead. endHint
		// switches them back on only if they were on here.
		if(isAnnotated) {
			cells[row][column].getCell().setAnnotationEnabled(false);
		}
		cells[row][column].getCell().setValue(game.getBoard().getSolution()[row][column]);
		this.refresh();
		
		Runnable mLaunchTask = new Runnable() {
			
			@Override
			public void run() {
				endHint(row, column, isAnnotated);	
			}
		};
		// new Handler() binds to the calling thread's looper, so showHint must run on a thread
		// with a looper, such as the UI thread.
		Handler handler = new Handler();
		handler.postDelayed(mLaunchTask, HINT_DURATION);
	}

	private void endHint(int row, int column, boolean isAnnotated) {
		game.getBoard().getCell(row, column).setHinted(false);
		if(isAnnotated) {
			game.getBoard().getCell(row, column).setAnnotationEnabled(true);
		}
		// The hinted cell is left empty with value 0 once the hint ends.
		game.getBoard().getCell(row, column).setValue(0);
		this.refresh();
		
		activity.setHinting(false);
	}

	public void showPopUp(int[] coordinates) {
		if (game.getSelectedCell() == null ||
				activity.isGamePaused() || 
				game.isSolved() || 
				activity.isHinting()){
			return;
		}
		
		// The popup is four cells wide and centred on the touched cell: a 116-pixel cell gives a
		// 464-pixel window, and a cell at x 200 gives 200 + 58 - 232 = 26.
		int window_size = (int) (cell_size * SIZE_RATIO);
		Input_Window input = new Input_Window(getContext(), window_size, densityDPI, annotation, nightThemeEnabled);
		
		int x = coordinates[0] + cell_size / 2 - window_size / 2;
		int y = coordinates[1] + cell_size / 2 - window_size / 2;
		
		input.setAnimationStyle(R.style.AnimationPopup);
		input.setOutsideTouchable(true);
		input.showAtLocation(this, Gravity.NO_GRAVITY, x, y);
		
	}

	public void clearSelection() {
		this.selectLines(false);
		this.selectGroup(false);
		game.clearSelection();
		// Clearing popupShown re-enables all touch handlers.
		popupShown = false;
	}

	public void setAnnotation(boolean annotation) {
		this.annotation = annotation;		
	}

	public void setPaused(boolean gamePaused) {
		for(int i = 0; i < game.getDimension(); i++) {
			for(int j = 0; j < game.getDimension(); j++) {
				cells[i][j].setPaused(gamePaused);
			}
		}
	}

	public void showSolvedAnimation() {
		
		// The message is split at spaces, with one word per row at a random offset. All other
		// cells animate after a random delay between 1000 and 5999.
		Random randomGenerator = new Random();
		int end = -1;
		String message = activity.getString(R.string.solved_message_9);
		
		for(int i = 0; i < game.getDimension(); i++) {
			// end starts at -1, so the first word begins at index 0. After that, the increment
			// steps over the space that ended the previous word.
			end++; //skip space char
			int begin = end;
			while(end < message.length() && message.charAt(end) != ' ') {
				end++;
			}
			String lineText;
			if(begin < message.length()) {
				lineText = message.substring(begin, end);
			} else {
				// Rows left after the last word get an empty text, so every cell in those rows
				// animates.
				lineText = "";
			}
			// The offset ranges over 0 to dimension - length, so the word always fits. A word
			// longer than the dimension makes the bound non-positive, and nextInt then throws.
			int offset = randomGenerator.nextInt(game.getDimension() - lineText.length() + 1);
			for(int j = 0; j < game.getDimension(); j++) {
				cells[i][j].getCell().setHinted(false);
				cells[i][j].getCell().setMarked(false);
				if(j >= offset && j < (lineText.length() + offset)) {
					cells[i][j].showMessage(lineText.charAt(j-offset));
				} else {
					cells[i][j].solveAnimation(randomGenerator.nextInt(5000) + 1000);
				}
			}
		}
	}
}

package es.drareno.sudoplus.game;

import es.drareno.sudoplus.action.EnterValue;
import es.drareno.sudoplus.action.UndoManager;
import es.drareno.sudoplus.action.UserAction;

import java.io.Serializable;

/**
 * The kernel of the game.
 *
 */
public class Game implements Serializable
{
	/**
	 * For comparing versions fo this class. Used for passing this class as parameters
	 * between activities.
	 */
	private static final long serialVersionUID = 1L;
	/**
	 * The level of current game.
	 */
	private LEVEL level;
	/**
	 * The size of the small blocks in the board.
	 * 2 for a 4x4 size and 3 for a 9x9 size.
	 */
	private int blockSize;
	/**
	 * The board.
	 */
	private Board board;
	/**
	 * The user actions undo/redo.
	 */
	private UndoManager undoManager;
	/**
	 * Selected cell.
	 */
	private Cell selectedCell;
	/**
	 * Is the board solved?
	 */
	private boolean solved;
	/**
	 * Is the timer paused?
	 */
	private boolean paused;
	/**
	 * Should annotations remove values when a value is placed?.
	 */
	private boolean updateAnnotations;
	/**
	 * The game timer.
	 */
	private GameTimer timer;
	
	private int highlightedValue;
	
	/**
	 * Constructor
	 * @param level the level of the game.
	 * @param produceSudoku true if should produce a new sudoku, false if the board will loaded.
	 */
	public Game(LEVEL level, boolean produceSudoku)
	{
		this.level = level;
		// 4 gives 2 and 9 gives 3. Set before the Board is built, because Board reads it in its
		// constructor.
		this.blockSize = (int) Math.sqrt(level.getDimension());
		// Board calls back into this Game while it is still being constructed. Only level and
		// blockSize are set at that point.
		this.board = new Board(this, produceSudoku);
		this.undoManager = new UndoManager();
		this.timer = new GameTimer();
		// -1 means no highlight and never equals a cell value.
		this.highlightedValue = -1;
	}
	
	/**
	 * Execute an action and record it for undo.
	 * @param action the action to execute.
	 */
	public void performAction(UserAction action)
	{
		// Performed before recording, so the undo stack holds only applied actions. solved is
		// recomputed only after an EnterValue, not on undo or redo.
		action.perform();
		this.undoManager.add(action);
		if (action instanceof EnterValue)
		{
			this.solved = this.board.isSolved();
		}
	}

	public void undo()
	{
		this.undoManager.undo();
	}
	
	public void redo()
	{
		this.undoManager.redo();
	}
	
	public void highLight(Cell cell)
	{
		// null clears every highlight. Otherwise flags are only set, so earlier highlights stay.
		// Selecting an empty cell highlights every empty cell, since its value is 0.
		if (cell == null)
		{
			highlightedValue = -1;
			for (int i=0;i<this.getDimension();i++)
				for (int j=0;j<this.getDimension();j++)
					this.board.getCell(i, j).setHighlighted(false);
		}
		else
		{
			this.highlightedValue = cell.getValue();
			for (int i=0;i<this.getDimension();i++)
				for (int j=0;j<this.getDimension();j++)
					if (this.board.getCell(i, j).getValue() == this.highlightedValue)
						this.board.getCell(i, j).setHighlighted(true);
		}
	}
	
	public int getDimension()
	{
		return level.getDimension();
	}
	
	/**
	 * Returns the size of the small blocks in the board.
	 * 2 for a 4x4 size and 3 for a 9x9 size.
	 * @return the size of the small block in the board.
	 */
	public int getBlockSize()
	{
		return this.blockSize;
	}
	
	public LEVEL getLevel()
	{
		return level;
	}
	
	public Board getBoard()
	{
		return this.board;
	}
	
	public Cell getSelectedCell()
	{
		return this.selectedCell;
	}
	
	public void setSelectedCell(int row, int column)
	{
		this.selectedCell = this.board.getCell(row, column);
	}

	public void clearSelection()
	{
		this.selectedCell = null;
	}
	
	public UndoManager getUndoManager()
	{
		return this.undoManager;
	}
	
	public void setSolved( boolean solved )
	{
		this.solved = solved;
	}

	public boolean isSolved()
	{
		return this.solved;
	}

	public void setPaused( boolean paused )
	{
		this.paused = paused;
	}
	
	public boolean isPaused()
	{
		return this.paused;
	}

	public boolean isUpdateAnnotations()
	{
		return updateAnnotations;
	}

	public void setUpdateAnnotations( boolean updateAnnotations )
	{
		this.updateAnnotations = updateAnnotations;
	}

	public GameTimer getTimer()
	{
		return timer;
	}

	public void clearUndo( )
	{
		this.undoManager.clear();
	}

	public int[] getHint( )
	{
		int[] rowColumn = null;
		// Returns null when the board has no empty cell.
		Cell cell = this.board.getHint();
		if (cell != null)
			rowColumn = new int[] {cell.getRow(), cell.getColumn()};
		return rowColumn;
	}
	
	public int getHighlightedValue()
	{
		return this.highlightedValue;
	}
}

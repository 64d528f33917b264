package es.drareno.sudoplus.game;

import java.io.Serializable;

/**
 * A model class for hold data of every cell.
 *
 */
public class Cell implements Serializable
{
	/**
	 * For comparing versions fo this class. Used for passing this class as parameters
	 * between activities.
	 */
	private static final long serialVersionUID = 1L;
	/**
	 * Row from 0 to dim size.
	 */
	private int row;
	/**
	 * Column from 0 to dim size.
	 */
	private int column;
	/**
	 * Block from 0 to dim size.
	 */
	private int block;
	/**
	 * Game associated to this cell.
	 */
	private final Game game;
	/**
	 * Value inserted in the cell.
	 */
	private int value;
	/**
	 * If the initial value is fixed or not.
	 */
	private boolean fixed;
	/**
	 * If the value is highlighted, marketing similar or equals values.
	 */
	private boolean highlighted;
	/**
	 * Annotations in the cell.
	 */
	private boolean[] annotations;
	/**
	 * True if annotations are enabled, false otherwise.
	 */
	private boolean annotationEnabled;
	/**
	 * If the value of the cell was wrong.
	 */
	private boolean marked;
	/**
	 * If the value of the cell was entered as hint.
	 */
	private boolean hinted;
	
	/**
	 * Constructor.
	 * @param game the current game.
	 * @param row the row in the board.
	 * @param column the column in the board.
	 */
	public Cell( Game game, int row, int column )
	{
		this.row = row;
		this.column = column;
		this.game = game;
		this.value = 0;
		this.fixed = false;
		this.highlighted = false;
		// Slot v-1 holds the annotation for value v.
		this.annotations = new boolean[game.getDimension()];
		int groupSize = game.getBlockSize();
		// Blocks are numbered row-major, e.g. block size 3, row 4, column 7 gives 1*3+2 = 5.
		this.block = row / groupSize * groupSize + column / groupSize;
	}
	
	/**
	 * Remove the value in cell.
	 */
	public void erase( )
	{
		// Value 0 means empty throughout the game.
		setValue(0);
	}
	
	public int getValue( )
	{
		return this.value;
	}

	public void setValue( int value )
	{
		this.value = value;
	}
	
	public boolean[] getAnnotations( )
	{
		// Returns the cell's own array; callers that edit it change the cell directly.
		return this.annotations;
	}
	
	public void setAnnotations( boolean[] annotations )
	{
		// Stores the reference as given.
		this.annotations = annotations;
	}
	
	public int getSolutionValue()
	{
		// Read from the board at call time, so it follows the board's current solution array.
		return this.game.getBoard().getSolution()[this.row][this.column];
	}
	
	public int getColumn( )
	{
		return column;
	}

	public int getRow( )
	{
		return row;
	}

	public int getBlock()
	{
		return this.block;
	}
	
	public boolean isFixed( )
	{
		return fixed;
	}

	public void setFixed( boolean fixed )
	{
		this.fixed = fixed;
	}
	
	public boolean isMarked( )
	{
		return marked;
	}
	
	public boolean isHinted( )
	{
		return this.hinted;
	}
	
	public void setHinted( boolean hinted )
	{
		this.hinted = hinted;
	}
	
	public void setMarked( boolean marked )
	{
		this.marked = marked;
	}
	
	public boolean isAnnotationEnabled( )
	{
		return this.annotationEnabled;
	}
	
	public void setAnnotationEnabled( boolean annotationEnabled )
	{
		this.annotationEnabled = annotationEnabled;
	}
	
	public Game getGame( )
	{
		return this.game;
	}

	public boolean isHighlighted()
	{
		return this.highlighted;
	}

	public void setHighlighted( boolean highlighted )
	{
		this.highlighted = highlighted;
	}
	
}

package es.drareno.sudoplus.action;

import es.drareno.sudoplus.game.Cell;
import es.drareno.sudoplus.game.Game;

import java.util.ArrayList;
import java.util.List;

/**
 * A user action which writes the cell's value.
 *
 */
public class EnterValue extends UserAction
{
	/**
	 * Value that will be written in cell.
	 */
	private final int value;
	/**
	 * Indicate if the cell is highlighted before take action.
	 */
	private final boolean wasHighlighted;
	/**
	 * List of related actions executed automatically.
	 */
	private List<UserAction> relatedActions;
	
	/**
	 * Constructor.
	 * @param cell the cell in which will be write the value.
	 * @param value the value.
	 */
	public EnterValue(Cell cell, int value)
	{
		super (cell);
		this.value = value;
		// Read at construction, before perform() changes it, so undo() can put the old highlight
		// back.
		this.wasHighlighted = cell.isHighlighted();
		this.relatedActions = new ArrayList<UserAction>();
	}

	/**
	 * Write the value in cell.
	 */
	@Override
	public void perform( )
	{
		//set value in cell
		cell.setValue(value);
		//disable annotations
		cell.setAnnotationEnabled(false);
		//highlight values
		Game game = cell.getGame();
		// highlightedValue is -1 when nothing is highlighted, which never equals a value written
		// here.
		cell.setHighlighted(game.getHighlightedValue() == value);

		//if updateAnnotations and value is not empty
		if ((game.isUpdateAnnotations()) && (value != 0))
		{
			//perform again the previously recorded related actions
			if (this.relatedActions.size() > 0)
				for (UserAction action : this.relatedActions)
					action.perform();
			
			//row and column
			int row = this.cell.getRow();
			// On redo, the replayed actions above have already cleared this value, so the scan
			// below finds nothing new to record.
			int column = this.cell.getColumn();
			int blockD = game.getBlockSize();
			
			//we must search in the entire row, column and block for remove
			//annotations in this value
			for (int i=0;i<game.getDimension();i++)
			{
				Cell cell_row = game.getBoard().getCell(row, i);
				Cell cell_column = game.getBoard().getCell(i, column);
				boolean[] a_row = cell_row.getAnnotations();
				boolean[] a_column = cell_column.getAnnotations();
				// Values run 1..dim and annotation slots 0..dim-1, e.g. value 5 uses slot 4. This
				// cell itself is skipped because its annotations were disabled above.
				if ((a_row[value-1]) && (cell_row.isAnnotationEnabled()))
				{
					// A new array is built rather than editing a_row in place, so the
					// EnterAnnotation created below snapshots the old flags for undo.
					boolean[] new_a_row = new boolean[game.getDimension()];
					System.arraycopy(a_row, 0, new_a_row, 0, game.getDimension());
					new_a_row[value-1] = false;
					UserAction action = new EnterAnnotation(cell_row, new_a_row);
					action.perform();
					this.relatedActions.add(action);					
				}
				if ((a_column[value-1]) && (cell_column.isAnnotationEnabled()))
				{
					boolean[] new_a_column = new boolean[game.getDimension()];
					System.arraycopy(a_column, 0, new_a_column, 0, game.getDimension());
					new_a_column[value-1] = false;
					UserAction action = new EnterAnnotation(cell_column, new_a_column);
					action.perform();
					this.relatedActions.add(action);					
				}
			}
			
			// Top-left corner of the block, e.g. row 7 with blockD 3 gives 6. Cells already
			// cleared by the row or column pass no longer have the flag set, so each cell gets at
			// most one action.
			int bRow = row / blockD * blockD;
			int bColumn = column / blockD * blockD;
			for (int i=bRow;i<bRow+blockD;i++)
			{
				for (int j=bColumn;j<bColumn+blockD;j++)
				{
					Cell cell_block = game.getBoard().getCell(i, j);
					boolean[] a_block = cell_block.getAnnotations();
					if ((a_block[value-1]) && (cell_block.isAnnotationEnabled()))
					{
						boolean[] new_a_block = new boolean[game.getDimension()];
						System.arraycopy(a_block, 0, new_a_block, 0, game.getDimension());
						new_a_block[value-1] = false;
						UserAction action = new EnterAnnotation(cell_block, new_a_block);
						action.perform();
						this.relatedActions.add(action);					
					}
				}
			}
		}
	}
	
	/**
	 * Restore the previous state of cell.
	 */
	@Override
	public void undo( )
	{
		super.undo();
		cell.setHighlighted(wasHighlighted);
		// Each related action restores only its own cell's snapshot.
		for (UserAction action : this.relatedActions)
			action.undo();
	}
	
}

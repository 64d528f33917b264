package es.drareno.sudoplus.action;

import es.drareno.sudoplus.game.Cell;

/**
 * A user action which remove the cell's value.
 *
 */
public class EraseValue extends UserAction
{
	/**
	 * Constructor.
	 * @param cell the cell.
	 */
	public EraseValue(Cell cell)
	{
		super(cell);
	}

	/**
	 * Remove the value and disable annotations.
	 */
	@Override
	public void perform( )
	{
		cell.erase();
		// Annotation display is also switched off; undo() restores both from the snapshot.
		cell.setAnnotationEnabled(false);
	}

}

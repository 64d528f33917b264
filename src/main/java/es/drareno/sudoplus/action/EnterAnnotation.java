package es.drareno.sudoplus.action;

import es.drareno.sudoplus.game.Cell;

/**
 * A user action which writes annotations in a cell.
 *
 */
public class EnterAnnotation extends UserAction
{
	/**
	 * Array of new annotation values.
	 */
	private final boolean[] annotations;
	
	/**
	 * Constructor.
	 * @param cell the cell in which annotations are written. 
	 * @param annotations the array of new annotation values. 
	 */
	public EnterAnnotation(Cell cell, boolean[] annotations)
	{
		// The cell state is snapshotted here, so the action must be built just before perform()
		// for undo to restore the right values.
		super(cell);
		this.annotations = annotations;
	}

	/**
	 * Write the new annotation values in the cell.
	 */
	@Override
	public void perform( )
	{
		// The array is stored as given; callers pass a fresh array, as EnterValue does.
		cell.setAnnotations(annotations);
		cell.setAnnotationEnabled(true);
	}

}

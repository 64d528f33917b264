package es.drareno.sudoplus.action;

import es.drareno.sudoplus.game.Cell;

/**
 * Base class of user actions.
 *
 */
public abstract class UserAction
{
	/**
	 * Cell related to the action.
	 */
	protected final Cell cell;
	/**
	 * Previous value of the cell.
	 */
	protected final int prevValue;
	/**
	 * Previous enabled state of annotations.
	 */
	protected final boolean annotationEnabled;
	/**
	 * Previous values of annotations.
	 */
	protected final boolean[] prevAnnotations;

	/**
	 * Constructor.
	 * Save the current state of cell.
	 * @param cell the cell related to the action.
	 */
	public UserAction(Cell cell)
	{
		this.cell = cell;
		// State is captured when the action is created, not when it is performed.
		this.prevValue = cell.getValue();
		this.annotationEnabled = cell.isAnnotationEnabled();
		// Copied element by element so the snapshot does not share the cell's array.
		this.prevAnnotations = new boolean[cell.getAnnotations().length];
		for (int i=0;i<prevAnnotations.length;i++)
			this.prevAnnotations[i] = cell.getAnnotations()[i];
	}
	
	/**
	 * Restore the cell state to previous state.
	 */
	public void undo( )
	{
		cell.setValue(prevValue);
		cell.setAnnotations(prevAnnotations);
		cell.setAnnotationEnabled(annotationEnabled);
	}
	
	/**
	 * Execute the action.
	 */
	public abstract void perform( );


}

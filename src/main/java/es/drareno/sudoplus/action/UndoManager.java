package es.drareno.sudoplus.action;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the performed user actions so they can be undone and redone.
 *
 */
public class UndoManager implements Serializable
{
	private static final long serialVersionUID = 1L;
	/**
	 * Actions that can be undone, the last one at the end.
	 */
	private final List<UserAction> undoList = new ArrayList<UserAction>();
	/**
	 * Undone actions that can be redone, the last undone at the end.
	 */
	private final List<UserAction> redoList = new ArrayList<UserAction>();

	/**
	 * Record an action that has just been performed; what could be redone is dropped.
	 * @param action the performed action.
	 */
	public void add(UserAction action)
	{
		undoList.add(action);
		redoList.clear();
	}

	public void undo()
	{
		if (canUndo())
		{
			UserAction action = undoList.remove(undoList.size() - 1);
			action.undo();
			redoList.add(action);
		}
	}

	public void redo()
	{
		if (canRedo())
		{
			UserAction action = redoList.remove(redoList.size() - 1);
			action.perform();
			undoList.add(action);
		}
	}

	public boolean canUndo()
	{
		return !undoList.isEmpty();
	}

	public boolean canRedo()
	{
		return !redoList.isEmpty();
	}

	public void clear()
	{
		undoList.clear();
		redoList.clear();
	}
}

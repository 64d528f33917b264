/*
 * Plain JUnit tests, with no Android runtime, of the backtracking Solver, of the puzzles Game
 * generates for every 9x9 level, and of undo and redo through Game and its UndoManager. valid
 * checks a complete grid with one bitmask per row, column and block, the same bit scheme Solver
 * uses. Uniqueness is tested by brute force: every wrong value in every empty cell must leave no
 * solution.
 */
package es.drareno.sudoplus.game;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import es.drareno.sudoplus.action.EnterValue;
import es.drareno.sudoplus.action.UndoManager;

public class RulesTest {

	static boolean valid(int[][] grid) {
		// all has bits 1 to dim set: for 9 it is (1 << 10) - 2 = 1022 (0x3FE), for 4 it is 30.
		int dim = grid.length, block = (int) Math.sqrt(dim), all = (1 << (dim + 1)) - 2;
		for (int i = 0; i < dim; i++) {
			int rows = 0, columns = 0, blocks = 0;
			for (int j = 0; j < dim; j++) {
				rows |= 1 << grid[i][j];
				columns |= 1 << grid[j][i];
				// Maps i to a block and j to a cell inside it: for i = 4, j = 5 in a 9x9 grid this
				// reads row 3 + 1 = 4, column 3 + 2 = 5, a cell of the centre block.
				blocks |= 1 << grid[i / block * block + j / block][i % block * block + j % block];
			}
			// A 0 sets bit 0 and a duplicate leaves some bit unset, so any grid that has a blank
			// or a repeat fails.
			if (rows != all || columns != all || blocks != all)
				return false;
		}
		return true;
	}

	@Test
	public void solverFillsGridsAndRejectsOnesWithNoSolution() {
		int[][] empty = new int[9][9];
		assertTrue(Solver.solve(empty));
		assertTrue(valid(empty));
		int[][] small = { { 1, 0, 0, 0 }, { 0, 0, 3, 0 }, { 0, 4, 0, 0 }, { 0, 0, 0, 2 } };
		assertTrue(Solver.solve(small));
		assertTrue(valid(small));
		// Row 0 needs a 9 in its last cell, which column 8 already holds
		int[][] none = new int[9][9];
		for (int j = 0; j < 8; j++)
			none[0][j] = j + 1;
		none[1][8] = 9;
		// The copy lets the test check that a failed solve leaves the grid exactly as it was.
		int[][] before = Solver.copyBoard(none);
		assertFalse(Solver.solve(none));
		assertArrayEquals(before, none);
		int[][] clash = new int[9][9];
		// Two 5s in column 0 are caught by solve's first scan of the clues, before any search
		// starts.
		clash[0][0] = clash[4][0] = 5;
		assertFalse(Solver.solve(clash));
	}

	/**
	 * Each level can cost up to eight full solves per empty cell, hence the time bound.
	 */
	@Test(timeout = 20000)
	public void everyLevelMakesAPuzzleWithOneSolution() {
		for (LEVEL level : new LEVEL[] { LEVEL.S9_SUPER_EASY, LEVEL.S9_EASY, LEVEL.S9_MEDIUM, LEVEL.S9_DIFFICULT, LEVEL.S9_EVIL }) {
			Board board = new Game(level, true).getBoard();
			int[][] clues = new int[9][9];
			for (int i = 0; i < 81; i++)
				clues[i / 9][i % 9] = board.getCell(i / 9, i % 9).getValue();
			int[][] solved = Solver.copyBoard(clues);
			assertTrue(Solver.solve(solved));
			// The solution found from the clues must equal the solution the board stores.
			assertArrayEquals(board.getSolution(), solved);
			// Any other value in any empty cell leaves no solution
			for (int i = 0; i < 81; i++)
				for (int v = 1; v <= 9 && clues[i / 9][i % 9] == 0; v++)
					if (v != solved[i / 9][i % 9]) {
						int[][] other = Solver.copyBoard(clues);
						other[i / 9][i % 9] = v;
						assertFalse(Solver.solve(other));
					}
		}
	}

	@Test
	public void undoThenANewActionDropsTheRedo() {
		Game game = new Game(LEVEL.S9_EASY, true);
		int[] hint = game.getHint();
		Cell cell = game.getBoard().getCell(hint[0], hint[1]);
		UndoManager undo = game.getUndoManager();
		assertFalse(undo.canUndo() || undo.canRedo());
		game.performAction(new EnterValue(cell, 3));
		game.performAction(new EnterValue(cell, 4));
		// Trace: entering 3 then 4 fills the undo list; undo brings back 3 and makes redo
		// possible, and redo restores 4.
		game.undo();
		assertEquals(3, cell.getValue());
		assertTrue(undo.canRedo());
		game.redo();
		assertEquals(4, cell.getValue());
		game.undo();
		// After the undo, a new action empties the redo list, so the next redo does nothing and
		// the cell keeps 7.
		game.performAction(new EnterValue(cell, 7));
		assertFalse(undo.canRedo());
		game.redo();
		assertEquals(7, cell.getValue());
		game.undo();
		game.undo();
		// Both remaining undos bring the cell back to 0 and empty the undo list.
		assertEquals(0, cell.getValue());
		assertFalse(undo.canUndo());
		// The two undos left two actions to redo; clearUndo must drop them too.
		game.clearUndo();
		assertFalse(undo.canRedo());
	}
}

package es.drareno.sudoplus.game;

import android.util.Log;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;

/**
 * A class for hold all cells of the game and generate a new sudoku.
 *
 */
public class Board implements Serializable
{
	/**
	 * For comparing versions fo this class. Used for passing this class as parameters
	 * between activities.
	 */
	private static final long serialVersionUID = 1L;
	/**
	 * Minimum clues values for a 4 x 4 board.
	 */
	private static final int S4_GIVENS = 5;
	/**
	 *  Minimum clues value for a 9 x 9 board.
	 */
	private static final int S9_GIVENS = 11;
	/**
	 *  Transformations to generate the sudoku from an random initialized board.
	 */
	private static final int TRANSFORMATIONS = 3;
	/**
	 * Matrix of cells.
	 */
	private Cell[][] board;
	/**
	 * Matrix of board solutions.
	 */
	private int[][] solution;
	/**
	 * Matrix of values generated for sudoku.
	 */
	private int[][] sudoku;
	/**
	 * Game associated with this board.
	 */
	private Game game;
	/**
	 * Size of the board (4 or 9).
	 */
	private final int dim;
	/**
	 * The total cells of the game.
	 */
	private final int totalCells;
	/**
	 * Level of the game.
	 */
	private final LEVEL level;
	/**
	 * Size of the 'little' blocks.
	 */
	private final int blockD;
	
	/**
	 * Constructor.
	 * @param game the game associated with this board.
	 * @param produceSudoku if should produce a new sudoku.
	 */
	public Board (Game game, boolean produceSudoku)
	{
		// Reads dimension, level and block size from game, so Game must set level and blockSize
		// before creating the Board.
		this.game = game;
		this.dim = game.getDimension();
		this.totalCells = dim * dim;
		this.level = game.getLevel();
		this.blockD = game.getBlockSize();
		if (produceSudoku)
			this.produceSudoku();
	}

	/**
	 * Generate a new sudoku board.
	 */
	private void produceSudoku ()
	{
		// Steps: random givens until solvable, keep the solved grid as solution, dig holes keeping
		// the bound and a unique solution, shuffle with transformations, then build fixed cells
		// from remaining clues.
		int minGivens;
		//5 for 4x4 boards and 11 for 9x9 boards
		if (this.dim == 4)
			minGivens = S4_GIVENS;
		else
			minGivens = S9_GIVENS;
		//initialize with givens (clues) guaranteeing solution
		do
		{
			// Random givens that do not clash can still have no solution, so new ones are drawn
			// until one solves.
			this.sudoku = this.initializeSudoku(minGivens);
		}while(!Solver.solve(this.sudoku));
		//copy generated board to solution array
		this.solution = Solver.copyBoard(this.sudoku);
		//get digging sequence
		List<Integer[]> diggingSequence = this.getDiggingSequence();
		//creates the difficulty boundary
		int bound = this.level.getLbG() + (int)(Math.random()*(this.level.getUbG()-this.level.getLbG()+1));
		//reset the first cell of digging sequence
		Integer[] nextCell = diggingSequence.remove(0);
		// A single blank in a full grid is always determined, so the first cell is cleared without
		// checks. Any strategy other than 1-4 gives an empty sequence.
		this.sudoku[nextCell[0]][nextCell[1]] = 0;
		//remove a clue from each cell in the digging sequence
		while (!diggingSequence.isEmpty())
		{
			nextCell = diggingSequence.remove(0);
			// A clue is removed only if more than bound clues remain, every row and column keeps
			// more than LbRC, and no other value fits. bound is drawn from LbG..UbG inclusive,
			// e.g. 30..35 gives six choices.
			if (this.checkRestriction(this.sudoku, nextCell, bound) && this.checkUniquity(this.sudoku, nextCell))
				this.sudoku[nextCell[0]][nextCell[1]] = 0;
		}
		//transformations to guarantee unbiasedness
		for (int i=0;i<TRANSFORMATIONS;i++)
		{
			// Every transformation is applied to sudoku and solution together so they stay in
			// step. Relabelling, column swaps and rotation keep both a valid sudoku.
			this.propagation1();
			this.propagation2();
			this.propagation3();
			this.propagation4();
		}
		//generate cells
		board = new Cell[dim][dim];
		for (int i=0;i<dim;i++ )
		{
			for (int j=0;j<dim;j++)
			{
				board[i][j] = new Cell(game, i, j);
				this.board[i][j].setValue(this.sudoku[i][j]);
				// Value 0 means empty, so only clue cells are fixed.
				board[i][j].setFixed(this.sudoku[i][j] > 0);
			}
		}
	}

	/**
	 * Set the value in cell.
	 */
	public void putValue(int value, int row, int column)
	{
		this.board[row][column].setValue(value);
	}
	
	public int[][] getSolution()
	{
		return this.solution;
	}
	
	/**
	 * Check if the current state of board is equals to solution. 
	 * @return true if it is solved.
	 */
	public boolean isSolved()
	{
		// Row-major scan that stops at the first mismatch; an empty cell (0) never matches a
		// solution value.
		int i=0;
		int j=0;
		boolean solved = true;
		while (solved && (i<dim))
		{
			if (this.board[i][j].getValue() == this.solution[i][j])
				solved = true;
			else
				solved = false;
			j++;
			if (j >= dim)
			{
				j = 0;
				i++;				
			}
		}
		return solved;
	}
	
	/**
	 * Check if the value in cell is fixed or not.
	 * @param row
	 * @param column
	 * @return
	 */
	public boolean isFixed(int row, int column)
	{
		return this.board[row][column].isFixed();
	}
	
	/**
	 * Returns the cell in a specific row and column.
	 * @param row
	 * @param column
	 * @return
	 */
	public Cell getCell(int row, int column)
	{
		return this.board[row][column];
	}

	/**
	 * Initialize a dim x dim matrix randomly, with the number of givens (clues) as parameter.
	 * @param givens
	 * @return
	 */
	private int[][] initializeSudoku(int givens)
	{
		int[][] initial = new int[dim][dim];
		int count = 0;
		// Position p maps to row p/dim and column p%dim, e.g. dim 9 and p 40 give (4,4). Each
		// position is tried once.
		List<Integer> pos_cells = new ArrayList<Integer>(totalCells);
		for (int i=0;i<totalCells;i++)
			pos_cells.add(i);
		while (count < givens)
		{
			//pick one of the remaining positions
			int pos = (int)(Math.random()*pos_cells.size());
			// remove(int) removes by index and returns the stored position.
			pos = pos_cells.remove(pos);
			//set the generated value to (row,column)
			int row = pos/dim;
			int column = pos%dim;
			//count only the cells where a value could be placed
			if (this.putRandomValue(initial, row, column))
				count++;
		}
		return initial; 
	}

	/**
	 * Get a list with possible values to put in a cell.
	 * @param row
	 * @param column
	 * @param b
	 * @return
	 */
	private List<Integer> getCandidates(int row, int column, int[][] b)
	{
		List<Integer> candidates = new ArrayList<Integer>();
		for (int i=1;i<=dim;i++)
			candidates.add(i);
		for (int i=0;i<dim;i++)
		{
			// Boxed so remove() works by value, not by index; empty cells (0) match nothing in the
			// list.
			candidates.remove(Integer.valueOf(b[row][i]));
			candidates.remove(Integer.valueOf(b[i][column]));
		}
		int bRow = row / blockD * blockD;
		int bColumn = column / blockD * blockD;
		for (int i=bRow;i<blockD+bRow;i++)
			for (int j=bColumn;j<blockD+bColumn;j++)
				candidates.remove(Integer.valueOf(b[i][j]));
			
		return candidates;
	}

	/**
	 * Put a random value from it's possible values in the cell (row, column).
	 * @param grid
	 * @param row
	 * @param column
	 * @return true if va value is placed, false otherwise.
	 */
	private boolean putRandomValue(int[][] grid, int row, int column)
	{
		boolean result;
		List<Integer> c = getCandidates(row, column, grid);
		if (c.size() == 0)
			result = false;
		else
		{
			grid[row][column] = c.get((int)(Math.random()*c.size()));
			result = true;
		}
		return result;
	}

	/**
	 * Creates the digging sequence (list of (row, column) pairs) to erase the
	 * values in positions of sudoku.
	 * @return a list of sequences or pairs of (row, column) positions.
	 */
	private List<Integer[]> getDiggingSequence()
	{
		int row=0;
		int column=0;
		List<Integer[]> ds = new ArrayList<Integer[]>(totalCells);
		//choose the strategy
		switch(level.getStrategy())
		{
			//fully random strategy
			case 1:
				// Strategy 1: every cell once, in random order.
				for (int i=0;i<dim;i++)
					for (int j=0;j<dim;j++)
						ds.add(new Integer[]{i, j});
				Collections.shuffle(ds, new Random(System.nanoTime())); 
				break;
			//zig-zag line strategy skipping every other cell
			case 2:
				// Strategy 2: even rows go right by 2, odd rows left by 2, then a second pass
				// covers skipped cells. For dim 4:
				// (0,0),(0,2),(1,3),(1,1),(2,0),(2,2),(3,3),(3,1),(0,1),(0,3),(1,2),(1,0),...
				ds.add(new Integer[]{row,column});
				for (int i=1;i<totalCells;i++)
				{
					if ((row % 2) == 0)
					{
						column = column + 2;
						if (column >= dim)
						{
							row++;
							// Reflects the overshoot into the next row, e.g. dim 4: column 4
							// becomes 3, column 5 becomes 2.
							column = dim - (column - dim) - 1;
						}
					}
					else
					{
						column = column - 2;
						if (column < 0)
						{
							row++;
							// Column -1 becomes 0, -2 becomes 1.
							column = -(column+1);
						}
					}
					if (row >= dim)
					{
						row = 0;
						// The second pass starts one column over to reach the cells skipped by the
						// first.
						column = 1;
					}
					ds.add(new Integer[]{row, column});
				}
				break;
			//zig-zag line strategy
			case 3:
				// Strategy 3: snake order, every cell once.
				ds.add(new Integer[]{row, column});
				for (int i=1;i<totalCells;i++)
				{
					if ((row%2) == 0)
					{
						column++;
						if (column >= dim)
						{
							row++;
							column = dim-1;
						}
					}
					else
					{
						column--;
						if (column < 0)
						{
							row++;
							column = 0;
						}
					}
					ds.add(new Integer[]{row, column});
				}
				break;
				//left to right line strategy
			case 4:
				// Strategy 4: row-major order.
				ds.add(new Integer[]{row, column});
				for (int i=1;i<totalCells;i++)
				{
					column++;
					if (column >= dim)
					{
						row++;
						column = 0;
					}
					ds.add(new Integer[]{row, column});
				}
				break;
		}
		return ds;
	}

	/**
	 * Check if the difficulty boundary establish restrictions.
	 * @param b
	 * @param cell
	 * @param bound
	 * @return
	 */
	private boolean checkRestriction(int[][] b, Integer[] cell, int bound)
	{
		boolean valid;
		int value = b[cell[0]][cell[1]];
		// The cell is cleared only for counting and restored before returning. Both limits are
		// strict.
		b[cell[0]][cell[1]] = 0;
		int count = 0;
		//for every cell in the puzzle size
		int[] columnN = new int[dim];
		int[] rowN = new int[dim];
		for (int i=0;i<dim;i++)
			for (int j=0;j<dim;j++)
				if (b[i][j]>0)
				{
					count++;
					rowN[i]++;
					columnN[j]++;
				}
		if (count > bound)
			valid = true;
		else
			valid = false;
		count = 0;
		int lbRC = level.getLbRC();
		while ((valid) && (count < dim))
		{
			if ((valid) && (rowN[count] > lbRC) && (columnN[count] > lbRC))
				valid = true;
			else
				valid = false;
			count++;
		}
		b[cell[0]][cell[1]] = value;
		return valid;
	}

	/**
	 * Check if there is only one solution.
	 * @param b
	 * @param cell
	 * @return
	 */
	private boolean checkUniquity(int[][] b, Integer[] cell)
	{
		boolean result = false;
		int value = b[cell[0]][cell[1]];
		b[cell[0]][cell[1]] = 0;
		// With the cell cleared, its current value is among the candidates and is dropped. If any
		// other candidate still solves, the clue is needed for uniqueness and stays.
		List<Integer> candidates = getCandidates(cell[0], cell[1], b);
		candidates.remove(Integer.valueOf(value));
		for (Integer ca : candidates)
		{
			b[cell[0]][cell[1]] = ca;
			// Solved on a copy so b keeps its blanks; b is restored on both return paths.
			int[][] s = Solver.copyBoard(b);
			if (Solver.solve(s))
			{
				b[cell[0]][cell[1]] = value;
				return result;
			}
		}
		b[cell[0]][cell[1]] = value;
		result = true;
		return result;
	}

    // Implementing Fisher-Yates shuffle
    private void shuffle(int[] array)
    {
      Random rnd = new Random();
      for (int i = array.length - 1; i >= 0; i--)
      {
        int index = rnd.nextInt(i + 1);
        // Simple swap
        int tmp = array[index];
        array[index] = array[i];
        array[i] = tmp;
      }
    }
    
    /**
     * Transformation that change all values of the puzzle for other number
     */
    private void propagation1()
    {
    	// Relabels digits: with newIndex {3,1,4,2}, 1 becomes 3 and 2 becomes 1. Needs a full
    	// solution, as value 0 would index -1. Clues take the relabelled solution value, and
    	// blanks stay 0.
    	int[] newIndex = new int[dim];
    	for (int i=0;i<dim;i++)
    		newIndex[i] = i+1;
    	this.shuffle(newIndex);
    	for (int i=0;i<dim;i++)
        	for (int j=0;j<dim;j++)
        	{
        		this.solution[i][j] = newIndex[this.solution[i][j]-1];
        		if (this.sudoku[i][j]>0)
        			this.sudoku[i][j] = this.solution[i][j];
        	}
    }

    /**
     * Transformation that change two random columns inside the same block column.
     */
    private void propagation2()
    {
    	// Needs blockD of at least 2, or the loop below never ends. Example: blockD 3, c1 0, c2 2
    	// and shift 6 swap columns 6 and 8.
    	int c1 = (int) (Math.random() * this.blockD);
    	int c2;
    	do
    	{
    		c2 = (int) (Math.random() * this.blockD);
    	}while(c1 == c2);
    	int shift = this.blockD * (int)(Math.random()*this.blockD);
    	c1 = c1 + shift;
    	c2 = c2 + shift;
    	for (int i=0;i<dim;i++)
    	{
    		int v = this.sudoku[i][c1];
    		this.sudoku[i][c1] = this.sudoku[i][c2];
    		this.sudoku[i][c2] = v;
    		v = this.solution[i][c1];
    		this.solution[i][c1] = this.solution[i][c2];
    		this.solution[i][c2] = v;
    	}
    }
    
    /**
     * Transformation that change two random block columns.
     */
    private void propagation3()
    {
    	int cb1 = (int) (Math.random() * this.blockD);
    	int cb2;
    	do
    	{
    		cb2 = (int) (Math.random() * this.blockD);
    	}while (cb1 == cb2);
    	// Swaps whole block columns, e.g. blockD 3, cb1 0, cb2 2 swap columns 0-2 with 6-8.
    	int shift1 = cb1 * this.blockD;
    	int shift2 = cb2 * this.blockD;
    	for (int c=0;c<this.blockD;c++)
    		for (int i=0;i<dim;i++)
        	{
    			int v = this.sudoku[i][shift1+c];
    			this.sudoku[i][shift1+c] = this.sudoku[i][shift2+c];
    			this.sudoku[i][shift2+c] = v;
    			v = this.solution[i][shift1+c];
    			this.solution[i][shift1+c] = this.solution[i][shift2+c];
    			this.solution[i][shift2+c] = v;
        	}
    }

    /**
     * Transformation that rotate the puzzle 90° degrees.
     */
    private void propagation4()
    {
    	int[][] newSudoku = new int[dim][dim];
    	int[][] newSolution = new int[dim][dim];
    	for (int i=0;i<dim;i++)
    		for (int j=0;j<dim;j++)
    		{
    			// Clockwise: (i,j) moves to (j,dim-1-i), so with dim 9 (0,0) moves to (0,8).
    			newSudoku[j][dim-1-i] = this.sudoku[i][j];
    			newSolution[j][dim-1-i] = this.solution[i][j];
    		}
    	this.sudoku = newSudoku;
    	this.solution = newSolution;
    }
    
	/**
	 * Get a random cell with an empty value.
	 * @return a random cell with empty value.
	 */
	public Cell getHint()
	{
		// Returns a random empty cell, or null when none is left.
		List<Cell> possibleHints = new ArrayList<Cell>();
		for (int row=0;row<dim;row++)
			for (int column=0;column<dim;column++)
				if (board[row][column].getValue() == 0)
					possibleHints.add(board[row][column]);
		Cell cell;
		if (possibleHints.size() > 0)
		{
			Collections.shuffle(possibleHints);
			cell = possibleHints.get(0);
		}
		else
			cell = null;
		return cell;
	}
	
	public void setBoard(Cell[][] board)
	{
		this.board = board;		
	}

	public void setSolution(int[][] solution)
	{
		this.solution = solution;
	}

	public void setSudoku(int[][] sudoku)
	{
		this.sudoku = sudoku;
	}
	
	private static void logBoard( int[][] b, String txt )
	{
		Log.i(txt, txt);
		// Always prints 9 rows of 9, so b must be at least 9x9.
		for (int i=0;i<9;i++)
		{
			String s = "";
			for (int j=0;j<9;j++)
				s += b[i][j]+" " ;
			Log.i("ROW "+i, s);
		}
	}
}

package es.drareno.sudoplus.game;

/**
 * Backtracking solver for square sudoku grids (4x4 and 9x9, blocks of the square root of the
 * dimension). Empty cells hold 0.
 */
public class Solver
{
	/**
	 * Fill the grid in place.
	 * @param grid the grid to solve.
	 * @return true if the grid has a solution, false otherwise (the grid is then left unchanged).
	 */
	public static boolean solve(int[][] grid)
	{
		int dim = grid.length;
		int block = (int) Math.sqrt(dim);
		// Bit v is set when value v is already used in that row, column or block.
		int[] rows = new int[dim];
		int[] columns = new int[dim];
		int[] blocks = new int[dim];
		for (int i=0;i<dim;i++)
			for (int j=0;j<dim;j++)
			{
				int v = grid[i][j];
				if (v == 0)
					continue;
				int bit = 1 << v;
				int b = i / block * block + j / block;
				if (((rows[i] | columns[j] | blocks[b]) & bit) != 0)
					return false;
				rows[i] |= bit;
				columns[j] |= bit;
				blocks[b] |= bit;
			}
		return fill(grid, block, rows, columns, blocks);
	}

	/**
	 * Fills the empty cell with the fewest candidates first, then the rest recursively.
	 */
	private static boolean fill(int[][] grid, int block, int[] rows, int[] columns, int[] blocks)
	{
		int dim = grid.length;
		int all = ((1 << (dim + 1)) - 1) & ~1;
		int bestRow = -1, bestColumn = -1, bestCandidates = 0, bestCount = dim + 1;
		for (int i=0;i<dim && bestCount > 1;i++)
			for (int j=0;j<dim;j++)
				if (grid[i][j] == 0)
				{
					int candidates = all & ~(rows[i] | columns[j] | blocks[i / block * block + j / block]);
					int count = Integer.bitCount(candidates);
					if (count == 0)
						return false;
					if (count < bestCount)
					{
						bestCount = count;
						bestRow = i;
						bestColumn = j;
						bestCandidates = candidates;
						if (count == 1)
							break;
					}
				}
		if (bestRow < 0)
			return true;
		int b = bestRow / block * block + bestColumn / block;
		for (int v=1;v<=dim;v++)
		{
			int bit = 1 << v;
			if ((bestCandidates & bit) == 0)
				continue;
			grid[bestRow][bestColumn] = v;
			rows[bestRow] |= bit;
			columns[bestColumn] |= bit;
			blocks[b] |= bit;
			if (fill(grid, block, rows, columns, blocks))
				return true;
			rows[bestRow] &= ~bit;
			columns[bestColumn] &= ~bit;
			blocks[b] &= ~bit;
		}
		grid[bestRow][bestColumn] = 0;
		return false;
	}

	/**
	 * Copy a grid.
	 * @param grid the grid to copy.
	 * @return a new grid with the same values.
	 */
	public static int[][] copyBoard(int[][] grid)
	{
		int[][] copy = new int[grid.length][];
		for (int i=0;i<grid.length;i++)
			copy[i] = grid[i].clone();
		return copy;
	}
}

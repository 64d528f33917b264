package es.drareno.sudoplus.game;

public enum LEVEL {
	
	/**
	 * Arguments are (dimension, difficulty, strategy, lbG, ubG, lbRC), so strategy comes third
	 * here although its field is declared second.
	 */
	S4_EASY(4, 1, LEVEL.RANDOM, 10, 16, 2),
	
	S4_NORMAL(4, 2, LEVEL.RANDOM, 6, 9, 1),
	
	S9_SUPER_EASY(9, 1, LEVEL.RANDOM, 50, 62, 5),
	
	S9_EASY(9, 2, LEVEL.RANDOM, 36, 49, 4),
		
	S9_MEDIUM(9, 3, LEVEL.RANDOM, 32, 35, 3),
	
	S9_DIFFICULT(9, 4, LEVEL.WANDER_S, 28, 31, 2),
	
	S9_EVIL(9, 5, LEVEL.LRTB, 22, 27, 0);

	/**
	 * The constants must stay compile-time constants and be named as LEVEL.X above, because the
	 * enum constants are built before any other static field is set.
	 */
	public static final int RANDOM = 1, JUMP_ONE = 2, WANDER_S = 3, LRTB = 4;
	private final int dimension;	//dimension of the grid S*S
	private final int strategy;   //the initial strategy
	private final int difficulty; //An integer in [1,5] indicating the difficulty.
	/**
	 * Not final: setLbG and setUbG change the single shared constant, so the new bounds apply to
	 * every later use of that level.
	 */
	private int lbG, ubG;     //Lower Bound & Upper Bound for the number of givens in the starting grid.
	private final int lbRC;   //Lower Bound for Recursive Computations
		
	private LEVEL(int dimension, int difficulty, int strategy, int lbG, int ubG, int lbRC) {
		this.dimension = dimension;
		this.strategy = strategy;
		this.difficulty = difficulty;
		this.lbG = lbG;
		this.ubG = ubG;
		this.lbRC = lbRC;
	}
	
	public int getDimension(){
		return dimension;
	}
	
	public int getDifficulty(){
		return difficulty;
	}
	
	public int getStrategy(){
		return strategy;
	}
	
	public int getLbG(){
		return lbG;
	}
	
	public int getUbG(){
		return ubG;
	}
	
	public int getLbRC(){
		return lbRC;
	}
	
	public void setLbG(int lb){
		lbG = lb;
	}
	
	public void setUbG(int ub){
		ubG = ub;
	}
}

package es.drareno.sudoplus.game;

import java.io.Serializable;

/**
 * A class for time related operations in the game.
 *
 */
public class GameTimer implements Serializable
{
	/**
	 * For comparing versions fo this class. Used for passing this class as parameters
	 * between activities.
	 */
	private static final long serialVersionUID = 1L;
	/**
	 * Time elapsed at start.
	 */
	private long startTime;
	/**
	 * The time when the timer was paused.
	 */
	private long pauseTime;
	/**
	 * Paused state of the timer.
	 */
	private boolean paused;
	
	/**
	 * Constructor.
	 */
	public GameTimer( ) { }
	
	/**
	 * Start de timer.
	 * The first time the timer is started. Not in resume.
	 */
	public void start( )
	{
		this.startTime = System.currentTimeMillis();
		this.paused = false;
	}
    
	/**
	 * Set the elapsed time.
	 * Used when loading the timer values between activity switches.
	 * @param newStartTime the start time given in seconds.
	 */
    public void setStart( int newStartTime )
    {
        // Takes seconds and backdates the start, e.g. 90 moves it back 90,000 ms. The product is
        // int, so values above 2,147,483 seconds overflow. The timer is left paused, so resume()
        // must follow.
        this.startTime = System.currentTimeMillis() - (newStartTime * 1000);
        this.pause();
    }

    /**
     * Pause the timer.
     */
	public void pause()
	{
		this.pauseTime = System.currentTimeMillis();
		this.paused = true;
	}
	
	/**
	 * Resume the timer.
	 */
	public void resume()
	{
		// Moves the start forward by the paused span, so paused time is not counted.
		this.startTime += System.currentTimeMillis() - this.pauseTime;
		this.paused = false;
	}
	
	/**
	 * Get if the timer is paused.
	 * @return true if the timer is paused, false otherwise.
	 */
	public boolean isPaused()
	{
		return this.paused;
	}

	/**
	 * Get the elapsed time in seconds.
	 * @return the elapsed time in seconds.
	 */
	public int getElapsedTime( )
	{
		// The difference is cast to int before dividing, so spans beyond about 24.8 days wrap.
		return this.paused ? (int)(pauseTime - startTime)/1000 : (int)(System.currentTimeMillis() - startTime)/1000;
	}
	
	/**
	 * Get the elapsed time in milliseconds.
	 * @return the elapsed time in milliseconds.
	 */
	public int getElapsedTimeMillis( )
	{
		return this.paused ? (int)(pauseTime - startTime) : (int)(System.currentTimeMillis() - startTime);
	}

	/**
	 * Add a two minute penalty to the elapsed time.
	 */
	public void addHint( )
	{
		// 120,000 ms. Moving the start earlier adds two minutes even while paused, since pauseTime
		// - startTime also grows.
		startTime -= 2 * 60 * 1000;
	}
}

/*
 * Timer task that calls the clock's refreshClock on every scheduled run.
 */
import java.util.TimerTask;

// Clock tick task.
public final class ClockTickTask extends TimerTask
{
  private WorldClock clock = null;
  
  public ClockTickTask(WorldClock clock)
  {
    this.clock = clock;
  }
  
  public final void run()
  {
    clock.refreshClock();
  }
}

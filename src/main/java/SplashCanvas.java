import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Shows the startup image, then moves to the clock after 3 seconds, on a key press, or when
 * hidden, whichever comes first.
 */
public final class SplashCanvas extends Canvas implements Runnable {
	
    private Image splashImage = null;
	private WorldClock clock = null;
	private boolean finished = false;
	
    public SplashCanvas(WorldClock clock) {
    	
    	this.setFullScreenMode(true);
    	
        this.clock = clock;
        
        try {
        	splashImage = Image.createImage("/startup.png");
        }
        catch(Exception e) {
        	e.printStackTrace();
        }
    	
    }
    
    /**
     * Each show starts a new timer thread; the finished flag ensures only the first call goes
     * through.
     */
    public final void showNotify() {
    	this.repaint();
    	(new Thread(this)).start();
    }
    
    public final void hideNotify() {
    	finish();
    }
    
    protected final void keyPressed(int key) {
    	if(this.isShown()) {
    		finish();
    	}
    }
    
    public final void paint(Graphics g) {
        g.drawImage(splashImage, 0, 0, Graphics.LEFT | Graphics.TOP);
    }
    
    /**
     * Synchronized so the timer thread and a UI event cannot both pass the check and call
     * showClock twice.
     */
    private synchronized void finish() {
		if(!finished) {
			finished = true;
			clock.showClock();
		}
    }
    
    public final void run() {
    	try {
			Thread.sleep(3000);
			finish();
		}
		catch(InterruptedException e) {
			e.printStackTrace();
		}
    }
    
}

/*
 * Calls update on a target IconButton over and over from a daemon thread that the constructor
 * starts, pausing with Tools.sleep(25) between calls until stop is called.
 */
import com.playray.tools.Tools;

class UpdateThread implements Runnable {
	
	private IconButton target;
	private volatile boolean running;
	final IconButton owner;
	
	
	protected UpdateThread(IconButton owner, IconButton target) {
		this.owner = owner;
		this.target = target;
		running = true;
		
		Thread thread = new Thread(this);
		// A daemon thread does not keep the JVM alive on its own.
		thread.setDaemon(true);
		thread.start();
	}
	
	
	public void run() {
		// The body runs once before the flag is checked, so update happens at least once. Because
		// running is volatile, a stop call from another thread ends the loop after the current
		// pass.
		do {
			target.update();
			Tools.sleep(25L);
		} while (running);
	}
	
	
	protected void stop() {
		running = false;
	}
}

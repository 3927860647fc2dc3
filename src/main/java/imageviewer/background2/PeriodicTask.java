package imageviewer.background2;

import imageviewer.hanging.TimeoutSettings;
import elrono.net.Strings;

public class PeriodicTask implements Runnable {
	private boolean running = false;
	private TimeoutSettings config = null;
	private Thread thread = null;

	public PeriodicTask(TimeoutSettings config) {
		this.config = config;
	}

	/**
	 * Runs the pings on a thread of their own.
	 */
	public void start() {
		running = true;
		thread = new Thread(this, "PeriodicTask");
		thread.start();
	}

	@Override
	public void run() {
		//Pings the configured service at regular intervals while running
		thread = Thread.currentThread();
		// A timeout of zero or less stops the loop after a single ping.
		while(running && !Thread.currentThread().isInterrupted()) {
			try {
				//Send ping
				Strings.pingService(config.getName());

				//Wait to perform the next task
				if(config.getTimeoutMillis() > 0) Thread.sleep(config.getTimeoutMillis());
				else running = false;
			} catch(Exception ex) {
				ex.printStackTrace();
			}
		}
	}
}

package jpsm;

import org.jdesktop.application.Application;
import org.jdesktop.application.SingleFrameApplication;

/**
 * The start of the program: one frame with the local side and the PSP side.
 */
public class JPSMApp extends SingleFrameApplication {
	// Made before any panel, because MainPanel's constructor reads it.
	private Configuration config = new Configuration();

	@Override
	protected void startup() {
		show(new JPSMView(this));
	}

	public Configuration getConfig() {
		return config;
	}

	public boolean isMac() {
		return System.getProperty("os.name").toLowerCase().startsWith("mac");
	}

	public static void main(String[] args) {
		Application.launch(JPSMApp.class, args);
	}
}

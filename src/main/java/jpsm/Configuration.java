package jpsm;

import java.util.prefs.Preferences;

/**
 * The folders of the local side and the PSP side, kept in the user's preferences so that the next
 * start opens both sides on the same folders. Both are empty until they are first set.
 */
public class Configuration {
	private Preferences prefs = Preferences.userNodeForPackage(Configuration.class);

	public String getLocalPath() {
		return prefs.get("localPath", "");
	}

	public void setLocalPath(String path) {
		prefs.put("localPath", path);
	}

	public String getRemotePath() {
		return prefs.get("remotePath", "");
	}

	public void setRemotePath(String path) {
		prefs.put("remotePath", path);
	}
}

package jpsm;

/**
 * One game save, as read from the PARAM.SFO in its folder.
 */
public class Gamesave {
	public String category;
	public String savedataDetail;
	public String savedataDirectory;
	public String savedataTitle;
	public String title;
	// The save folder's last-modified time, in milliseconds, for sorting by time.
	public long lastModified;
}

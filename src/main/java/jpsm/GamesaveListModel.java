package jpsm;

import java.io.File;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.DefaultListModel;

import jpsm.test.ParseParam;

/**
 * The saves in one folder: one for each subfolder that holds a PARAM.SFO, in the chosen order.
 */
public class GamesaveListModel extends DefaultListModel<Gamesave> {
	// The index of the sort box's entry: 0 A→Z, 1 Z→A, 2 newer first, 3 older first.
	private int order = 0;

	/**
	 * Loads the saves in path. A path that is not a folder leaves the list as it was and gives
	 * false.
	 */
	public boolean setDir(String path) {
		File dir = new File(path);
		
		if (!dir.isDirectory()) {
			return false;
		}
		
		clear();
		for (File f: dir.listFiles()) {
			File param = new File(f, "PARAM.SFO");
			
			if (param.isFile()) {
				try {
					Gamesave save = ParseParam.parse(param.getPath());
					save.lastModified = f.lastModified();
					addElement(save);
				} catch (Exception ex) {
					Logger.getLogger(GamesaveListModel.class.getName()).log(Level.SEVERE, null, ex);
				}
			}
		}
		sort(order);
		
		return true;
	}
	
	public void sort(int order) {
		this.order = order;
		
		Comparator<Gamesave> comparator;
		if (order < 2) {
			comparator = Comparator.comparing(save -> save.title);
		} else {
			comparator = Comparator.comparingLong(save -> save.lastModified);
		}
		if (order == 1 || order == 2) {
			comparator = comparator.reversed();
		}
		
		List<Gamesave> saves = Collections.list(elements());
		saves.sort(comparator);
		clear();
		for (Gamesave save: saves) {
			addElement(save);
		}
	}
}

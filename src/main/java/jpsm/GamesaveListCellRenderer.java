package jpsm;

import java.awt.Component;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JList;

/**
 * Shows a save by its game title and its save title.
 */
public class GamesaveListCellRenderer extends DefaultListCellRenderer {
	@Override
	public Component getListCellRendererComponent(JList list, Object value, int index,
			boolean isSelected, boolean cellHasFocus) {
		Gamesave save = (Gamesave)value;
		return super.getListCellRendererComponent(list, save.title + " - " + save.savedataTitle,
				index, isSelected, cellHasFocus);
	}
}

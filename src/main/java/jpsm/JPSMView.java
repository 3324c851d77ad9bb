package jpsm;

import java.awt.GridLayout;

import javax.swing.JPanel;

import org.jdesktop.application.FrameView;

/**
 * The main frame's content: the local side on the left, the PSP side on the right.
 */
public class JPSMView extends FrameView {
	private MainPanel localPanel;
	private MainPanel remotePanel;

	public JPSMView(JPSMApp app) {
		super(app);
		localPanel = new MainPanel(MainPanel.LocalMode, app);
		remotePanel = new MainPanel(MainPanel.PSPMode, app);

		JPanel panel = new JPanel(new GridLayout(1, 2));
		panel.add(localPanel);
		panel.add(remotePanel);
		setComponent(panel);
	}

	public void refreshLocalList() {
		localPanel.refreshList();
	}

	public void refreshRemoteList() {
		remotePanel.refreshList();
	}
}

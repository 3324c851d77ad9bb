/*
 * Starts the program and checks the frame title and each side's path label and copy button text.
 */
package jpsm;

import static org.junit.Assert.assertEquals;

import javax.swing.AbstractButton;
import javax.swing.JLabel;

import org.junit.Test;

public class JPSMAppTest {
	@Test
	public void startShowsTheLocalAndThePSPSide() throws Exception {
		// Starts the program only on the first call, so later tests reuse the same window.
		Program.start();

		assertEquals("Game Save Manager", Program.frame.getTitle());
		assertEquals("Local:", ((JLabel)Program.named(Program.local, "pathBoxLabel")).getText());
		assertEquals("Copy to PSP", ((AbstractButton)Program.named(Program.local, "transferButton")).getText());
		assertEquals("PSP:", ((JLabel)Program.named(Program.psp, "pathBoxLabel")).getText());
		assertEquals("Copy to local", ((AbstractButton)Program.named(Program.psp, "transferButton")).getText());
	}
}

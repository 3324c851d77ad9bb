/*
 * Drives the running program's two side panels through the path box, Browse, list, Delete, Copy
 * and sort box, and checks both the lists and the folders on disk. All tests share one window
 * started once in start, so a test that changes shared state, such as the sort order, sets it
 * back. Buttons that open a modal dialog are pressed with Program.click, which queues the press,
 * and the dialog is then answered; waitFor covers work that ends after a dialog closes.
 */
package jpsm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Rectangle;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.io.File;
import java.util.Arrays;

import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;

import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class MainPanelTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@BeforeClass
	public static void start() throws Exception {
		Program.start();
	}

	@Test
	public void refreshListsTheTypedFolderAndKeepsItOnlyWhenItIsAFolder() throws Exception {
		File dir = tmp.newFolder();
		// Folder names run opposite to title order, so the A→Z sort by title shows in the result.
		Saves.save(dir, "ULUS10041DATA00", "Beta", 0);
		Saves.save(dir, "ULUS10041DATA01", "Alpha", 0);
		// One folder has no PARAM.SFO and one has an empty PARAM.SFO; the list is expected to
		// leave both out.
		new File(dir, "NOSAVE").mkdir();
		new File(dir, "BROKEN").mkdir();
		new File(dir, "BROKEN/PARAM.SFO").createNewFile();

		Program.list(Program.local, dir.getPath());
		assertEquals(Arrays.asList("Alpha", "Beta"), Program.titles(Program.local));
		assertEquals(dir.getPath(), Program.app.getConfig().getLocalPath());
		// Asks the list's renderer for row 0's component on the Swing thread, the way the row is
		// drawn.
		JLabel row = Program.onEdt(() -> {
			JList list = Program.named(Program.local, "listBox");
			return (JLabel)list.getCellRenderer().getListCellRendererComponent(list, list.getModel().getElementAt(0), 0, false, false);
		});
		// The renderer joins the game title and the save title, and Saves.save makes the save
		// title Save plus the folder name.
		assertEquals("Alpha - Save ULUS10041DATA01", row.getText());

		// A path that is not a folder leaves both the list and the stored local path unchanged.
		Program.list(Program.local, new File(dir, "missing").getPath());
		assertEquals(Arrays.asList("Alpha", "Beta"), Program.titles(Program.local));
		assertEquals(dir.getPath(), Program.app.getConfig().getLocalPath());
	}

	@Test
	public void browseListsTheChosenFolderAndCancelReloadsTheBox() throws Exception {
		File dir = tmp.newFolder();
		Saves.save(dir, "A", "Alpha", 0);

		// The press is queued because the file chooser it opens is modal and would block this
		// thread.
		Program.click(Program.psp, "browseButton");
		JDialog dialog = Program.dialog();
		assertEquals("Select the PSP save folder", dialog.getTitle());
		Program.onEdt(() -> {
			JFileChooser chooser = Program.find(dialog, c -> c instanceof JFileChooser);
			chooser.setSelectedFile(dir);
			chooser.approveSelection();
			return null;
		});
		// The folder is listed after the chooser closes, so the test polls for it.
		Program.waitFor(() -> Program.titles(Program.psp).equals(Arrays.asList("Alpha")));
		assertEquals(dir.getPath(), ((JTextField)Program.named(Program.psp, "pathBox")).getText());
		assertEquals(dir.getPath(), Program.app.getConfig().getRemotePath());

		// A new save appears on disk and is listed after Cancel, so cancelling reloads the folder
		// still in the path box.
		Saves.save(dir, "B", "Beta", 0);
		Program.click(Program.psp, "browseButton");
		JDialog second = Program.dialog();
		Program.onEdt(() -> {
			((JFileChooser)Program.find(second, c -> c instanceof JFileChooser)).cancelSelection();
			return null;
		});
		Program.waitFor(() -> Program.titles(Program.psp).equals(Arrays.asList("Alpha", "Beta")));
		assertEquals(dir.getPath(), ((JTextField)Program.named(Program.psp, "pathBox")).getText());
	}

	@Test
	public void clickingASaveShowsItsDetail() throws Exception {
		File dir = tmp.newFolder();
		Saves.save(dir, "A", "Alpha", 0);
		Saves.save(dir, "B", "Beta", 0);
		Program.list(Program.local, dir.getPath());

		String detail = Program.onEdt(() -> {
			JList list = Program.named(Program.local, "listBox");
			// A button 1 press and release two pixels inside the second cell select Beta's row,
			// and the detail box then shows the SAVEDATA_DETAIL value Saves.save wrote.
			Rectangle cell = list.getCellBounds(1, 1);
			for (int id: new int[] { MouseEvent.MOUSE_PRESSED, MouseEvent.MOUSE_RELEASED }) {
				list.dispatchEvent(new MouseEvent(list, id, System.currentTimeMillis(), InputEvent.BUTTON1_DOWN_MASK,
						cell.x + 2, cell.y + 2, 1, false, MouseEvent.BUTTON1));
			}
			return ((JTextArea)Program.named(Program.local, "saveDetailBox")).getText();
		});
		assertEquals("Detail of B", detail);
	}

	@Test
	public void deleteRemovesTheSelectedSavesOnlyAfterOK() throws Exception {
		File dir = tmp.newFolder();
		File alpha = Saves.save(dir, "A", "Alpha", 0);
		File beta = Saves.save(dir, "B", "Beta", 0);
		Saves.save(dir, "C", "Gamma", 0);
		Program.list(Program.local, dir.getPath());
		// Rows 0 and 1 are Alpha and Beta, because the list is sorted by title.
		select(Program.local, 0, 1);

		Program.click(Program.local, "deleteButton");
		Program.answer(JOptionPane.CANCEL_OPTION);
		assertEquals(Arrays.asList("Alpha", "Beta", "Gamma"), Program.titles(Program.local));

		Program.click(Program.local, "deleteButton");
		Program.answer(JOptionPane.OK_OPTION);
		assertEquals(Arrays.asList("Gamma"), Program.titles(Program.local));
		assertFalse(alpha.exists());
		assertFalse(beta.exists());
	}

	@Test
	public void deleteWorksInTheListedFolderNotInTheTypedOne() throws Exception {
		File dir = tmp.newFolder();
		File other = tmp.newFolder();
		File listed = Saves.save(dir, "A", "Alpha", 0);
		File typed = Saves.save(other, "A", "Alpha", 0);
		Program.list(Program.local, dir.getPath());
		// Another folder is typed without pressing Refresh, so the delete has to use the folder
		// that was listed.
		Program.onEdt(() -> {
			((JTextField)Program.named(Program.local, "pathBox")).setText(other.getPath());
			return null;
		});
		select(Program.local, 0);

		Program.click(Program.local, "deleteButton");
		Program.answer(JOptionPane.OK_OPTION);
		// The listed save is removed, and the save with the same name in the typed folder stays.
		Program.waitFor(() -> !listed.exists());
		assertTrue(typed.exists());
	}

	@Test
	public void copyAsksBeforeReplacingASaveOfTheSameName() throws Exception {
		File localDir = tmp.newFolder();
		File pspDir = tmp.newFolder();
		Saves.save(localDir, "A", "Alpha", 0);
		Saves.save(localDir, "B", "Beta", 0);
		// The PSP side already has B, with an extra file that shows whether B gets replaced or
		// merged.
		File old = Saves.save(pspDir, "B", "Old Beta", 0);
		new File(old, "OLD.BIN").createNewFile();
		// The PSP side is listed first, which gives it the folder the copy goes into.
		Program.list(Program.psp, pspDir.getPath());
		Program.list(Program.local, localDir.getPath());
		select(Program.local, 0, 1);

		Program.click(Program.local, "transferButton");
		// Cancel copies nothing, not even A, which has no conflict.
		Program.answer(JOptionPane.CANCEL_OPTION);
		assertFalse(new File(pspDir, "A").exists());
		assertEquals(Arrays.asList("Old Beta"), Program.titles(Program.psp));

		Program.click(Program.local, "transferButton");
		Program.answer(JOptionPane.OK_OPTION);
		// After OK both saves are listed, and the missing OLD.BIN shows that B was replaced, not
		// merged.
		Program.waitFor(() -> Program.titles(Program.psp).equals(Arrays.asList("Alpha", "Beta")));
		assertTrue(new File(pspDir, "A/PARAM.SFO").exists());
		assertFalse(new File(old, "OLD.BIN").exists());
	}

	@Test
	public void aFailedCopyIsShownAndTheSavesCopiedBeforeItAreListed() throws Exception {
		File localDir = tmp.newFolder();
		File pspDir = tmp.newFolder();
		Saves.save(localDir, "A", "Alpha", 0);
		// B gets a subfolder, which this test expects to make its copy fail with an error message.
		new File(Saves.save(localDir, "B", "Beta", 0), "SUB").mkdir();
		Saves.save(localDir, "C", "Gamma", 0);
		Program.list(Program.psp, pspDir.getPath());
		Program.list(Program.local, localDir.getPath());
		select(Program.local, 0, 1, 2);

		Program.click(Program.local, "transferButton");
		JOptionPane message = Program.find(Program.dialog(), c -> c instanceof JOptionPane);
		assertEquals(JOptionPane.ERROR_MESSAGE, message.getMessageType());
		Program.answer(JOptionPane.OK_OPTION);
		// Alpha, copied before B, is listed, and C, which comes after B, is never copied.
		Program.waitFor(() -> Program.titles(Program.psp).contains("Alpha"));
		assertFalse(new File(pspDir, "C").exists());
	}

	@Test
	public void sortBoxOrdersTheListAndRefreshKeepsTheOrder() throws Exception {
		File dir = tmp.newFolder();
		// By title the order is Alpha, Beta, Gamma; by time, newest first, it is Alpha at
		// 3000000000000, Gamma at 2000000000000, then Beta at 1000000000000.
		Saves.save(dir, "A", "Beta", 1000000000000L);
		Saves.save(dir, "B", "Alpha", 3000000000000L);
		Saves.save(dir, "C", "Gamma", 2000000000000L);
		Program.list(Program.local, dir.getPath());
		JComboBox sortBox = Program.named(Program.local, "sortBox");
		try {
			// Index 1 reverses the title order, and index 2 puts the latest time first.
			sort(sortBox, 1);
			assertEquals(Arrays.asList("Gamma", "Beta", "Alpha"), Program.titles(Program.local));
			sort(sortBox, 2);
			assertEquals(Arrays.asList("Alpha", "Gamma", "Beta"), Program.titles(Program.local));
			// Listing the folder again keeps the chosen order, because loading sorts by the last
			// order chosen.
			Program.list(Program.local, dir.getPath());
			assertEquals(Arrays.asList("Alpha", "Gamma", "Beta"), Program.titles(Program.local));
		} finally {
			// The order is set back to A→Z, which the expected lists in the other tests assume.
			sort(sortBox, 0);
		}
	}

	/**
	 * The index is set on the Swing thread, and the test expects this to re-sort the list.
	 */
	private static void sort(JComboBox sortBox, int index) throws Exception {
		Program.onEdt(() -> {
			sortBox.setSelectedIndex(index);
			return null;
		});
	}

	/**
	 * Selects rows by index on the Swing thread; passing several indices makes a multiple
	 * selection.
	 */
	private static void select(MainPanel side, int... indices) throws Exception {
		Program.onEdt(() -> {
			((JList)Program.named(side, "listBox")).setSelectedIndices(indices);
			return null;
		});
	}
}

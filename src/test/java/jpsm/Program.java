package jpsm;

import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.awt.Window;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;
import java.util.function.Predicate;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.jdesktop.application.Application;

/**
 * Starts the program once for all tests, the way a user starts it, and works its window.
 */
class Program {
	static JPSMApp app;
	static Frame frame;
	static MainPanel local;
	static MainPanel psp;

	static synchronized void start() throws Exception {
		if (app != null) {
			return;
		}
		JPSMApp.main(new String[0]);
		frame = waitFor(() -> {
			for (Frame f: Frame.getFrames()) {
				if (f.isShowing()) {
					return f;
				}
			}
			return null;
		});
		app = Application.getInstance(JPSMApp.class);
		local = find(frame, c -> c instanceof MainPanel);
		psp = find(frame, c -> c instanceof MainPanel && c != local);
	}

	/** Calls found until it gives something other than null or false. */
	static <T> T waitFor(Callable<T> found) throws Exception {
		for (int i = 0; i < 200; i++) {
			T result = found.call();
			if (result != null && !Boolean.FALSE.equals(result)) {
				return result;
			}
			Thread.sleep(50);
		}
		throw new AssertionError("timed out waiting");
	}

	static <T> T onEdt(Callable<T> call) throws Exception {
		FutureTask<T> task = new FutureTask<>(call);
		SwingUtilities.invokeAndWait(task);
		return task.get();
	}

	@SuppressWarnings("unchecked")
	static <T extends Component> T find(Container parent, Predicate<Component> test) {
		for (Component c: parent.getComponents()) {
			if (test.test(c)) {
				return (T)c;
			}
			if (c instanceof Container) {
				Component inner = find((Container)c, test);
				if (inner != null) {
					return (T)inner;
				}
			}
		}
		return null;
	}

	static <T extends Component> T named(Container parent, String name) {
		return find(parent, c -> name.equals(c.getName()));
	}

	/** Clicks a button whose action may open a modal dialog, so the test goes on meanwhile. */
	static void click(Container side, String button) {
		SwingUtilities.invokeLater(() -> ((AbstractButton)named(side, button)).doClick());
	}

	static JDialog dialog() throws Exception {
		return waitFor(() -> {
			for (Window w: Window.getWindows()) {
				if (w instanceof JDialog && w.isShowing()) {
					return (JDialog)w;
				}
			}
			return null;
		});
	}

	/** Answers the confirm dialog now showing, then waits until it is gone. */
	static void answer(int option) throws Exception {
		JDialog dialog = dialog();
		onEdt(() -> {
			((JOptionPane)find(dialog, c -> c instanceof JOptionPane)).setValue(option);
			return null;
		});
		waitFor(() -> !dialog.isShowing());
	}

	/** Types path into the side's path box and presses Refresh. */
	static void list(MainPanel side, String path) throws Exception {
		onEdt(() -> {
			((JTextField)named(side, "pathBox")).setText(path);
			((AbstractButton)named(side, "refreshButton")).doClick();
			return null;
		});
	}

	static List<String> titles(MainPanel side) throws Exception {
		return onEdt(() -> {
			List<String> titles = new ArrayList<>();
			for (int i = 0; i < side.listModel.size(); i++) {
				titles.add(side.listModel.get(i).title);
			}
			return titles;
		});
	}
}

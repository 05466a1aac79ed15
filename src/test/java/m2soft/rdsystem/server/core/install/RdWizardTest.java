/*
 * Drives the install wizard screen by screen. Buttons are found by their text and clicked on the
 * Swing event thread. The test then checks the files and properties each screen writes into a
 * temporary install folder. Both tests need a display and are skipped without one. The second test
 * runs the daemon copy in a child JVM started in the test home's bin directory, through this
 * class's main, because that copy reads the licence by a path relative to the working directory.
 * The next helper and the assertions check the wizard's current screen index after each step.
 */
package m2soft.rdsystem.server.core.install;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.Component;
import java.awt.Container;
import java.awt.GraphicsEnvironment;
import java.awt.Window;
import java.awt.event.KeyEvent;
import java.io.File;
import java.io.FileInputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import javax.swing.AbstractButton;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JProgressBar;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Assumptions;
import org.junit.jupiter.api.Test;

import m2soft.rdsystem.server.TestHome;

/** The install wizard under a display (Xvfb); skipped headless. */
class RdWizardTest {
	/**
	 * The wizard is set on the event thread in the first test and read by every helper, which all
	 * search this window.
	 */
	RdWizard w;

	@Test
	void wizardInstallsAHomeAndSavesItsSettings() throws Exception {
		Assumptions.assumeFalse(GraphicsEnvironment.isHeadless(), "no display");
		File src = TestHome.create();
		// The source home gets a licence file, so the wizard starts with licensenotexists false,
		// as asserted below.
		new File(src, "license").mkdir();
		Files.write(new File(src, "license/license").toPath(), "x".getBytes());
		File target = Files.createTempDirectory("wiztarget").toFile();
		String userDir = System.getProperty("user.dir");
		System.setProperty("user.dir", new File(src, "bin").getPath()); // run from the home's bin/, as the wizard is
		try {
			// The wizard is built and shown through invokeAndWait, so its components exist before
			// the first lookup.
			SwingUtilities.invokeAndWait(() -> w = new RdWizard("", "RDServer Setup", new String[0]));
			SwingUtilities.invokeAndWait(() -> w.setVisible(true));
			assertFalse(RdWizard.licensenotexists);
			assertTrue(showing(JLabel.class, false).stream().anyMatch(c -> ((JLabel) c).getIcon() != null)); // the side image
			next(1); next(2); next(3); // welcome, licence, type: a daemon install asks for the install folder
			JTextField home = (JTextField) showing(JTextField.class, true).get(0);
			SwingUtilities.invokeAndWait(() -> {
				home.setText(target.getPath());
				// setText fires no key event; the synthetic key release lets any key listener on
				// the field see the new path.
				home.dispatchEvent(new KeyEvent(home, KeyEvent.KEY_RELEASED, 0, 0, KeyEvent.VK_END, KeyEvent.CHAR_UNDEFINED));
			});
			next(5); // the JSP screen is skipped; the copy asks first
			// Answering No to the copy prompt copies nothing; Back from here then returns to the
			// type screen, index 2.
			dialog("No");
			click("< Back");
			assertEquals(2, w.getCurInx()); // Back from the daemon copy goes to the type choice
			next(3); next(5);
			dialog("Yes");
			// Next stays disabled until the copy ends; it is polled up to 100 times at 100 ms,
			// about ten seconds.
			for (int i = 0; i < 100 && !button("Next >").isEnabled(); i++) Thread.sleep(100);
			File rd = new File(target, "RDServer");
			assertTrue(new File(rd, "conf/db.properties").isFile());
			assertTrue(new File(rd, "bin/startup.sh").isFile());
			assertTrue(new File(rd, "license/license").isFile());

			// The pool screen at index 6 leads to the JNDI name at 7; moving to 9 writes both conf
			// files and skips the DB screen.
			next(6); next(7); // WAS pool (preselected): the JNDI name
			next(9); // saved, and the DB screen is skipped
			assertEquals("jdbc/rdserver", load(rd, "db.properties").getProperty("waspools"));
			assertEquals("TRUE", load(rd, "rd.properties").getProperty("server.usewaspool"));
			click("< Back");
			assertEquals(7, w.getCurInx());
			click("< Back");
			assertEquals(6, w.getCurInx());
			// Choosing the JDBC pool puts the DB screen, index 8, back into the path that the pool
			// choice skipped.
			SwingUtilities.invokeAndWait(() -> ((AbstractButton) find(w, "RDServer's own pool (JDBC)")).doClick());
			next(8);
			DBPanel db = (DBPanel) showing(DBPanel.class, false).get(0);
			SwingUtilities.invokeAndWait(() -> {
				db.type.setSelectedItem("MYSQL");
				db.service.setText("svc1");
				db.url.setText("jdbc:mysql://127.0.0.1:3306/rdserver");
				db.user.setText("u1");
				db.password.setText("p1");
			});
			// The chosen type fills the drivers property, and the service name prefixes the url
			// and password keys in db.properties.
			next(9);
			Properties dbp = load(rd, "db.properties");
			assertEquals("com.mysql.cj.jdbc.Driver", dbp.getProperty("drivers"));
			assertEquals("jdbc:mysql://127.0.0.1:3306/rdserver", dbp.getProperty("svc1.url"));
			assertEquals("p1", dbp.getProperty("svc1.password"));
			assertEquals("svc1", load(rd, "rd.properties").getProperty("server.servicename"));
			click("< Back");
			assertEquals(8, w.getCurInx());
			next(9);
			// Clicking the first showing checkbox on screen 9 is expected to store
			// server.createtable as FALSE once the wizard moves on.
			SwingUtilities.invokeAndWait(() -> ((AbstractButton) showing(javax.swing.JCheckBox.class, false).get(0)).doClick());
			next(10);
			assertEquals("FALSE", load(rd, "rd.properties").getProperty("server.createtable"));
		} finally {
			// user.dir is a JVM-wide property; it is restored and the wizard disposed even when an
			// assertion fails.
			System.setProperty("user.dir", userDir);
			if (w != null) SwingUtilities.invokeAndWait(() -> w.dispose());
		}
	}

	@Test
	void licenceIsCopiedIntoTheInstalledConf() throws Exception {
		Assumptions.assumeFalse(GraphicsEnvironment.isHeadless(), "no display");
		File src = TestHome.create();
		new File(src, "license").mkdir();
		Files.write(new File(src, "license/license").toPath(), "x".getBytes());
		File target = Files.createTempDirectory("wiztarget").toFile();
		// the copy reads ../license/license from the working directory: run it in a JVM started in the home's bin/
		Process p = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-cp", System.getProperty("java.class.path"),
				RdWizardTest.class.getName(), target.getPath()).directory(new File(src, "bin")).inheritIO().start();
		// Exit code 0 means main saw Next enabled within its wait; 1 means the copy had not
		// finished.
		assertEquals(0, p.waitFor());
		assertTrue(new File(target, "RDServer/conf/license").isFile());
		// The licence lands in the target's conf folder and not in the source home's conf.
		assertFalse(new File(src, "conf/license").exists());
	}

	/** BasicCopy's daemon copy into args[0], as the wizard's copy screen starts it. */
	public static void main(String[] args) throws Exception {
		RdWizard w = new RdWizard("", "RDServer Setup", new String[0]);
		w.setEngineHomeDir(args[0], true);
		// A fresh, disabled button, so its enabled state can only come from the copy finishing.
		JButton next = new JButton();
		next.setEnabled(false);
		new BasicCopy(w, new JTextField(), new JTextField(), new JProgressBar(), new JButton(), new JButton(), next,
				new JTextField(), "").copyDemon();
		for (int i = 0; i < 100 && !next.isEnabled(); i++) Thread.sleep(100); // enabled when the copy is done
		// The exit code carries the result back to the parent test's waitFor.
		System.exit(next.isEnabled() ? 0 : 1);
	}

	/**
	 * Reads conf/name under an install home; a missing file throws.
	 */
	static Properties load(File home, String name) throws Exception {
		Properties p = new Properties();
		try (FileInputStream in = new FileInputStream(new File(home, "conf/" + name))) {
			p.load(in);
		}
		return p;
	}

	/**
	 * Clicks whichever forward button the current screen shows, then asserts that the wizard
	 * reached the expected screen index.
	 */
	void next(int expected) throws Exception {
		click("Next >".equals(label()) ? "Next >" : label());
		assertEquals(expected, w.getCurInx());
	}

	/**
	 * The licence screen shows I Agree and the last screen shows Finish in place of Next; I Agree
	 * is checked first, and Next > is the fallback.
	 */
	String label() throws Exception {
		for (String t : new String[] {"I Agree", "Finish"}) {
			for (Component c : showing(AbstractButton.class, false)) if (t.equals(((AbstractButton) c).getText())) return t;
		}
		return "Next >";
	}

	void click(String text) throws Exception {
		AbstractButton b = button(text);
		SwingUtilities.invokeAndWait(() -> b.doClick());
	}

	AbstractButton button(String text) throws Exception {
		return (AbstractButton) find(w, text);
	}

	/**
	 * Polls for about ten seconds for a showing dialog and answers only the first one found. The
	 * click is queued with invokeLater and followed by a 300 ms pause rather than waited on. The
	 * test fails if no dialog appears.
	 */
	void dialog(String text) throws Exception {
		for (int i = 0; i < 100; i++) {
			for (Window win : Window.getWindows()) {
				if (win instanceof JDialog && win.isShowing()) {
					AbstractButton b = (AbstractButton) find((Container) win, text);
					SwingUtilities.invokeLater(() -> b.doClick());
					Thread.sleep(300);
					return;
				}
			}
			Thread.sleep(100);
		}
		fail("no dialog");
	}

	/**
	 * Depth-first search for a showing button with this exact text; when none matches, the
	 * AssertionError names the missing label.
	 */
	Component find(Container root, String text) {
		for (Component c : all(root)) {
			if (c.isShowing() && c instanceof AbstractButton && text.equals(((AbstractButton) c).getText())) return c;
		}
		throw new AssertionError("no button " + text);
	}

	/**
	 * Collects showing components of a type under the wizard in depth-first order. With editable
	 * true, only editable text fields count, so type must then be a JTextField class or the cast
	 * fails.
	 */
	List<Component> showing(Class<?> type, boolean editable) {
		List<Component> l = new ArrayList<>();
		for (Component c : all(w)) {
			if (c.isShowing() && type.isInstance(c) && (!editable || ((JTextField) c).isEditable())) l.add(c);
		}
		return l;
	}

	/**
	 * Pre-order walk: each child is added before its own children.
	 */
	static List<Component> all(Container c) {
		List<Component> l = new ArrayList<>();
		for (Component k : c.getComponents()) {
			l.add(k);
			if (k instanceof Container) l.addAll(all((Container) k));
		}
		return l;
	}
}

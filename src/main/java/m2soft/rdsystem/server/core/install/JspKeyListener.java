/*
 * Stores the JSP root on every key release and keeps Next enabled only while the field holds text.
 */
package m2soft.rdsystem.server.core.install;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

import javax.swing.JButton;
import javax.swing.JTextField;

/** JSP root 입력칸: 경로를 저장하고, 비어있지 않으면 Next 를 켠다. */
public class JspKeyListener extends KeyAdapter {
	RdWizard cards;
	JButton next;

	public JspKeyListener(RdWizard cards, JButton next) {
		this.cards = cards;
		this.next = next;
	}

	public void keyReleased(KeyEvent e) {
		// The text is trimmed and backslashes become '/', so "C:\web" is stored as "C:/web".
		String dir = ((JTextField) e.getSource()).getText().trim().replace('\\', '/');
		// An empty value is stored too, which clears any earlier path.
		RdWizard.setJspHomeDir(dir);
		next.setEnabled(!dir.equals(""));
	}
}

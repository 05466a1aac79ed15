/*
 * Handles the browse button for the WAS or daemon home. It lets the user pick a folder, fills the
 * field, stores the folder through setEngineHomeDir according to the daemon flag, and enables
 * Next.
 */
package m2soft.rdsystem.server.core.install;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JTextField;

/** WAS home / 데몬 home 의 찾기 버튼: 폴더를 골라 입력칸에 넣고 저장한 뒤 Next 를 켠다. */
public class EngineSelectionListener implements ActionListener {
	RdWizard cards;
	JTextField field;
	JButton next;
	boolean daemon;

	public EngineSelectionListener(RdWizard cards, JTextField field, JButton next) {
		// Without the flag, the folder is stored as the WAS home.
		this(cards, field, next, false);
	}

	public EngineSelectionListener(RdWizard cards, JTextField field, JButton next, boolean daemon) {
		this.cards = cards;
		this.field = field;
		this.next = next;
		this.daemon = daemon;
	}

	public void actionPerformed(ActionEvent e) {
		String dir = JspSelectionListener.chooseDir(cards, field);
		// Cancelling the chooser leaves the stored folder and the Next button as they were.
		if (dir == null) return;
		cards.setEngineHomeDir(dir, daemon);
		next.setEnabled(true);
	}
}

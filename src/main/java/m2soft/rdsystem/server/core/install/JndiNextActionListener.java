/*
 * Handles Next on the JNDI screen. It stores the pool name as both waspools and the service name,
 * turns on WAS pool use, and jumps past the DB screen.
 */
package m2soft.rdsystem.server.core.install;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JTextField;

/** JNDI 화면의 Next: WAS connection pool 이름을 db.properties(waspools), rd.properties 에 저장하고 DB 화면(8)을 건너뛴다. */
public class JndiNextActionListener implements ActionListener {
	RdWizard cards;
	JTextField field;

	public JndiNextActionListener(RdWizard cards, JTextField field) {
		this.cards = cards;
		this.field = field;
	}

	public void actionPerformed(ActionEvent e) {
		String jndi = field.getText().trim();
		RdWizard.saveConf("db.properties", new String[] {"waspools", jndi});
		RdWizard.saveConf("rd.properties", new String[] {"server.servicename", jndi, "server.usewaspool", "TRUE"});
		// Setting index 8 makes showNext go to 9, so the DB screen is skipped and the
		// management-table screen is shown.
		cards.setCurInx(8);
		cards.showNext();
	}
}

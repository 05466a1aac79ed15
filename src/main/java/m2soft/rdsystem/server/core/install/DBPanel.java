/*
 * Collects the settings for a direct database connection in the install wizard. The save listener
 * checks the input, writes the driver, URL, account and charset under keys prefixed with the
 * service name, and then moves to the next screen.
 */
package m2soft.rdsystem.server.core.install;

import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;

import m2soft.rdsystem.server.Install;

/** DB 서비스 입력 화면 (콘솔 Install 과 같은 DB 종류): Next 에서 db.properties, rd.properties, log.properties 에 저장한다. */
public class DBPanel extends JPanel {
	private static final long serialVersionUID = 1L;

	RdWizard cards;
	/**
	 * Items are added in the order of Install.templates, so the selected index addresses the same
	 * template row for the driver and the URL.
	 */
	JComboBox type = new JComboBox();
	JTextField service = new JTextField(20);
	JTextField url = new JTextField(30);
	JTextField user = new JTextField(20);
	JPasswordField password = new JPasswordField(20);
	JTextField charset = new JTextField("UTF-8", 20);

	public DBPanel(RdWizard cards) {
		this.cards = cards;
		setLayout(new GridLayout(0, 2, 4, 4));
		setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
		for (int i = 0; i < Install.templates.length; i++) type.addItem(Install.templates[i][0]);
		type.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// Choosing a type replaces the URL with that template's URL, discarding any edits.
				url.setText(Install.templates[type.getSelectedIndex()][2]);
			}
		});
		url.setText(Install.templates[0][2]);
		add(new JLabel("Database type"));
		add(type);
		add(new JLabel("Service name"));
		add(service);
		add(new JLabel("JDBC URL"));
		add(url);
		add(new JLabel("User ID"));
		add(user);
		add(new JLabel("Password"));
		add(password);
		add(new JLabel("Character set"));
		add(charset);
	}

	public ActionListener getSaveActionListener() {
		return new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				String svc = service.getText().trim();
				String u = url.getText().trim();
				// The service name must be non-empty and the URL must start with "jdbc:";
				// otherwise a message is shown and the wizard stays on this screen.
				if (svc.equals("") || !u.startsWith("jdbc:")) {
					JOptionPane.showMessageDialog(cards, "Enter a service name and a JDBC URL (jdbc:...).");
					return;
				}
				// For service "svc" the keys are svc.url, svc.maxconn, svc.user, svc.password and
				// svc.charset; the pool size is always 10.
				RdWizard.saveConf("db.properties", new String[] {"drivers", Install.templates[type.getSelectedIndex()][1],
						svc + ".url", u, svc + ".maxconn", "10", svc + ".user", user.getText().trim(),
						svc + ".password", new String(password.getPassword()), svc + ".charset", charset.getText().trim()});
				// The WAS pool is turned off because this path configures the server's own
				// connection.
				RdWizard.saveConf("rd.properties", new String[] {"server.servicename", svc, "server.usewaspool", "FALSE"});
				RdWizard.saveConf("log.properties", new String[] {"log.moniteringlogServiceName", svc});
				// Runs only after all three files are written.
				cards.showNext();
			}
		};
	}
}

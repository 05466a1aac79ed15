package m2soft.rdsystem.server.core.install;

import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JCheckBox;
import javax.swing.JPanel;

/**
 * 관리 테이블(scuser) 생성 여부: Next 에서 rd.properties 의 server.createtable 로 저장한다
 * (TRUE 이면 서버가 처음 로그인 때 BeansAuthentication 으로 테이블과 admin 계정을 만든다).
 */
public class ConfTable extends JPanel implements ActionListener {
	private static final long serialVersionUID = 1L;

	RdWizard cards;
	JCheckBox create = new JCheckBox("Create the management tables (scuser, admin) when the server first needs them", true);

	public ConfTable(RdWizard cards) {
		this.cards = cards;
		setLayout(new FlowLayout(FlowLayout.LEFT));
		add(create);
	}

	public void actionPerformed(ActionEvent e) {
		RdWizard.saveConf("rd.properties", new String[] {"server.createtable", create.isSelected() ? "TRUE" : "FALSE"});
		cards.showNext();
	}
}

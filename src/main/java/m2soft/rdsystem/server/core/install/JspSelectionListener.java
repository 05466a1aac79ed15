package m2soft.rdsystem.server.core.install;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JTextField;

/** JSP root 의 찾기 버튼: 폴더를 골라 입력칸에 넣고 JspHomeDir 로 저장한 뒤 Next 를 켠다. */
public class JspSelectionListener implements ActionListener {
	RdWizard cards;
	JTextField field;
	JButton next;

	public JspSelectionListener(RdWizard cards, JTextField field, JButton next) {
		this.cards = cards;
		this.field = field;
		this.next = next;
	}

	public void actionPerformed(ActionEvent e) {
		String dir = chooseDir(cards, field);
		if (dir == null) return;
		RdWizard.setJspHomeDir(dir);
		next.setEnabled(true);
	}

	/** 폴더 선택 창; 고른 경로를 field 에 넣어 돌려준다 (취소하면 null). */
	static String chooseDir(RdWizard parent, JTextField field) {
		JFileChooser chooser = new JFileChooser(field.getText());
		chooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
		if (chooser.showOpenDialog(parent) != JFileChooser.APPROVE_OPTION) return null;
		String dir = chooser.getSelectedFile().getAbsolutePath().replace('\\', '/');
		field.setText(dir);
		return dir;
	}
}

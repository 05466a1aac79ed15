package m2soft.rdsystem.server.core.install;

import java.awt.Component;
import java.awt.GridLayout;

import javax.swing.BorderFactory;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.border.EmptyBorder;

/** 마법사 화면의 안내/입력 줄들을 위에서 아래로 쌓는다. 입력이 아닌(false) 문자열 칸은 읽기 전용, 테두리 없음. */
public class InstallLabelPanel extends JPanel {
	private static final long serialVersionUID = 1L;

	public InstallLabelPanel() {
		setLayout(new GridLayout(0, 1));
		setBorder(new EmptyBorder(10, 10, 10, 10));
	}

	public void addPanel(Component comp, boolean editable) {
		if (comp instanceof JTextField) {
			((JTextField) comp).setEditable(editable);
			if (!editable) ((JTextField) comp).setBorder(BorderFactory.createEmptyBorder());
		}
		add(comp);
	}
}

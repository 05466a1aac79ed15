package m2soft.rdsystem.server.core.install;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/** Next 버튼: DefButtonPanel.nextButton_Clicked 의 규칙 (6 에서 WAS pool 을 안 쓰면 JNDI(7) 건너뜀, 7 다음은 9). */
public class ShowNextActionListener implements ActionListener {
	RdWizard cards;

	public ShowNextActionListener(RdWizard cards) {
		this.cards = cards;
	}

	public void actionPerformed(ActionEvent e) {
		if (cards.getCurInx() == 6) {
			if (!cards.getUseWasPool()) cards.setCurInx(cards.getCurInx() + 1);
		} else if (cards.getCurInx() == 7) {
			cards.setCurInx(8);
		}
		cards.showNext();
	}
}

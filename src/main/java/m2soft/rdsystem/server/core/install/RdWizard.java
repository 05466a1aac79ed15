package m2soft.rdsystem.server.core.install;

import java.awt.CardLayout;
import java.awt.Checkbox;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.io.File;
import java.io.FileWriter;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import m2soft.rdsystem.server.core.rddbagent.util.RdProperties;

/**
 * 설치/제거 마법사 (RDServer home 의 bin/ 에서 실행, 인자 "uninstall" 이면 제거).
 * CreatePanel 의 화면들을 DefButtonPanel 의 index 규칙 순서로 카드에 담는다:
 * 0 환영, 1 라이센스, 2 설치 타입, 3 WAS home (데몬이면 Step3_1 데몬 home), 4 JSP root (데몬은 건너뜀),
 * 5 복사 (들어오면 BasicCopy 시작), 6 WAS pool 여부, 7 JNDI, 8 DB, 9 관리 테이블, 10 완료.
 * 제거는 0, 5, 10 만, 라이센스 파일(../license/license)이 없으면 Step0 만 보인다.
 */
public class RdWizard extends JFrame {
	private static final long serialVersionUID = 1L;

	public static boolean licensenotexists = false;
	static boolean uninstall = false;
	static String jspHomeDir = "";
	static BasicCopy installListener = null;

	public boolean isDemonInstall = true;
	public JTextField expLabel1;
	public JTextField expLabel2;

	String imagePath;
	String wasHomeDir = "";
	String demonHomeDir = "";
	boolean useWasPool = true;
	int curInx = 0;
	boolean[] present = new boolean[11];
	Checkbox servletBox;
	Checkbox demonBox;
	CardLayout cardLayout = new CardLayout();
	JPanel cards = new JPanel(cardLayout);

	public RdWizard(String image, String title, String[] args) {
		super(title);
		imagePath = (image == null || image.equals("")) ? Message.getInstallMsg("InstallImagePanel_main_02") : image;
		for (int i = 0; args != null && i < args.length; i++) {
			if (args[i].equalsIgnoreCase("uninstall")) uninstall = true;
		}
		File home = new File(System.getProperty("user.dir")).getAbsoluteFile().getParentFile();
		licensenotexists = !uninstall && !new File(home, "license/license").exists();

		CreatePanel c = new CreatePanel(this);
		if (licensenotexists) {
			addStep(c.Step0(), 0);
		} else if (uninstall) {
			addStep(c.Step1(), 0);
			addStep(c.Step5(), 5);
			addStep(c.Last(), 10);
		} else {
			addStep(c.Step1(), 0);
			addStep(c.Step2(), 1);
			addStep(c.Step2_1(), 2);
			addStep(c.Step3(), 3);
			cards.add(c.Step3_1(), "3_1");
			addStep(c.Step4(), 4);
			addStep(c.Step5(), 5);
			addStep(c.preStep6(), 6);
			addStep(c.Step7(), 7);
			addStep(c.Step8(), 8);
			addStep(c.Step9(), 9);
			addStep(c.Last(), 10);
		}
		getContentPane().add(cards);
		setSize(650, 400);
		setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
		showStep(0, 1);
	}

	private void addStep(Component step, int inx) {
		present[inx] = true;
		cards.add(step, String.valueOf(inx));
	}

	// dir 방향으로 없는 화면(과 데몬 설치의 JSP 화면)을 건너뛰어 보여준다
	void showStep(int inx, int dir) {
		while (inx > 0 && inx < 10 && (!present[inx] || (inx == 4 && isDemonInstall))) inx += dir;
		curInx = Math.max(inx, 0);
		cardLayout.show(cards, (curInx == 3 && isDemonInstall) ? "3_1" : String.valueOf(curInx));
		// 복사 화면에 들어오면 설치(제거)를 시작한다: Step5 의 BasicCopy (확인 창, 복사 thread)
		if (curInx == 5 && dir > 0 && installListener != null) {
			SwingUtilities.invokeLater(new Runnable() {
				public void run() {
					installListener.actionPerformed(new ActionEvent(RdWizard.this, ActionEvent.ACTION_PERFORMED, "install"));
				}
			});
		}
	}

	public void showNext() { showStep(curInx + 1, 1); }
	public void showBack() { showStep(curInx - 1, -1); }
	public int getCurInx() { return curInx; }
	public void setCurInx(int inx) { curInx = inx; }

	public static boolean isUninstall() { return uninstall; }
	public boolean isDemonInstall() { return isDemonInstall; }
	public void setIsDemonInstall(boolean b) { isDemonInstall = b; }
	public boolean getUseWasPool() { return useWasPool; }
	public void setUseWasPool(boolean b) { useWasPool = b; }

	public static String getJspHomeDir() { return jspHomeDir; }
	public static void setJspHomeDir(String dir) { jspHomeDir = dir; }
	public String getDemonHomeDir() { return demonHomeDir; }
	public void setDemonHomeDir(String dir) { demonHomeDir = dir; }
	public String getWasHomeDir() { return wasHomeDir; }
	public void setWasHomeDir(String dir) { wasHomeDir = dir; }
	public String getWasLibDir() { return wasHomeDir + "/lib"; }

	/** 복사 대상 RDServer 폴더 (WAS: JSP root/RDServer, 데몬: 데몬 home/RDServer; 데몬 home 은 JspHomeDir 에 있다). */
	public static String getTargetRDServerDir() { return jspHomeDir + "/RDServer"; }

	public static void setInstallListener(BasicCopy l) { installListener = l; }

	public Component getM2ImagePanel() {
		return InstallImagePanel.createM2ImgPanel(imagePath, false);
	}

	public void setStep2_1Comp(Checkbox servlet, Checkbox demon) {
		servletBox = servlet;
		demonBox = demon;
	}

	public void setVisibleStep2_1Comp(boolean b) {
		if (servletBox != null) servletBox.setVisible(b);
		if (demonBox != null) demonBox.setVisible(b);
	}

	/** WAS/데몬 home 입력 (WasKeyListener, EngineSelectionListener): 데몬이면 복사 대상인 JspHomeDir 에 둔다. */
	void setEngineHomeDir(String dir, boolean daemon) {
		if (daemon) {
			setJspHomeDir(dir);
			setDemonHomeDir(dir);
		} else {
			setWasHomeDir(dir);
		}
	}

	/** 설치된 RDServer 의 conf/<name> 에 key, value 쌍을 저장한다. */
	static void saveConf(String name, String[] kv) {
		String path = getTargetRDServerDir() + "/conf/" + name;
		RdProperties p = new RdProperties();
		p.loadFromFile(path);
		for (int i = 0; i + 1 < kv.length; i += 2) p.setProperty(kv[i], kv[i + 1]);
		p.saveToFile(path);
		writeInstallLog("save: " + path);
	}

	public static synchronized void writeInstallLog(String msg) {
		try {
			FileWriter w = new FileWriter(new File(System.getProperty("user.dir"), "install.log"), true);
			w.write(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()) + " " + msg + System.getProperty("line.separator"));
			w.close();
		} catch (Exception e) {
			System.out.println("install log: " + e.getMessage());
		}
	}

	public static void main(String[] args) {
		RdWizard w = new RdWizard("", Message.getInstallMsg("DefButtonPanel_main_01"), args);
		w.setLocationRelativeTo(null);
		w.setVisible(true);
	}
}

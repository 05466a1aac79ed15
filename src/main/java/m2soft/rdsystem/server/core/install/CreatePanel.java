/*
 * Builds each page of a graphical installer wizard as a Swing panel and wires its Next and
 * Previous buttons to listeners that act on one shared RdWizard. Most step methods follow the same
 * pattern: a frame panel holding the wizard image, a bordered right-hand panel with text or input
 * controls in the centre, and a DefButtonPanel at the bottom. Step2_1 stores its checkboxes and
 * second label in fields, and itemStateChanged later reads those fields, so Step2_1 must run
 * before any checkbox event arrives. Some pages also change static state (the default Next label
 * and the install listener), so the order in which pages are built matters.
 */
package m2soft.rdsystem.server.core.install;

import java.awt.BorderLayout;
import java.awt.Checkbox;
import java.awt.CheckboxGroup;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.io.BufferedInputStream;
import java.io.InputStream;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;

public class CreatePanel implements ItemListener {
	
	RdWizard rdWizard = null;
	String startupServerFilePosition = "";
	String startAminFilePosition = ""; 
	Process startupProcess = null;
	Process startAdminProcess = null;
	InputStream startupStandardOutput = null;
	InputStream startAdminStandardOutput = null;
	
	/**
	 * Read once when the object is constructed and lowercased, so any later check against it must
	 * use lowercase text.
	 */
	String osname = System.getProperty("os.name").toString().toLowerCase();
	
	/**
	 * Set by Step2_1 and changed by itemStateChanged; Step0 and Step1 declare locals with the same
	 * names, which hide these fields inside those methods.
	 */
	JLabel txt;
	JLabel txt1;
	CheckboxGroup chG;
	Checkbox Servlet;
	Checkbox Demon;
 
	/**
	 * Keeps the wizard that every page built here reads from and writes to; no page is built until
	 * a step method is called.
	 */
	public CreatePanel(RdWizard rdWizard){
		this.rdWizard = rdWizard;
	}
	
	/**
	 * Step-0 을 만들고 설치 전 안내 메시지
	 */
	public JPanel Step0() {
		// Argument 0 is used by the pages that add the image with a one-argument addPanel and the
		// content with add; Step7 to Step9 pass 2 and place both parts by BorderLayout region
		// instead.
		InstallFramePanel mainPanel = new InstallFramePanel(0);
		mainPanel.addPanel(rdWizard.getM2ImagePanel());
		
		JPanel rightp = new JPanel();
		rightp.setLayout(new BorderLayout());
		rightp.setBorder(BorderFactory.createLoweredBevelBorder());
		
		DefButtonPanel def = new DefButtonPanel(rdWizard);
		def.addActionListenerToNextButton(new ShowNextActionListener(rdWizard));
		
		// This is the opening page, so the Previous button is turned off.
		def.setEnablePreviousButton(false);
		
		//설치 전 안내 문자열 
		InstallLabelPanel labelP = new InstallLabelPanel();
		// The first line reuses the Step1 welcome key, followed by the Step0 notice.
		JTextField txt  = new JTextField(Message.getInstallMsg("CreatePanel_Step1_01"));
		JTextField txt1 = new JTextField(Message.getInstallMsg("CreatePanel_Step0_01"));
		
		labelP.addPanel(txt, false);
		labelP.addPanel(txt1, false);
		
		rightp.add(labelP, BorderLayout.CENTER);
		rightp.add(def, BorderLayout.SOUTH);
		
		mainPanel.add(rightp);

		return mainPanel;
	}
	/**
	 * Step-1 을 만들고 설치 환영 메시지
	 */
	public JPanel Step1() {
		InstallFramePanel mainPanel = new InstallFramePanel(0);
		mainPanel.addPanel(rdWizard.getM2ImagePanel());

		JPanel rightp = new JPanel();
		rightp.setLayout(new BorderLayout());
		rightp.setBorder(BorderFactory.createLoweredBevelBorder());

		DefButtonPanel def = new DefButtonPanel(rdWizard);
		def.addActionListenerToNextButton(new ShowNextActionListener(rdWizard));

		def.setEnablePreviousButton(false);

		// 설치를 환영 하는 안내 문자열
		InstallLabelPanel labelP = new InstallLabelPanel();

		JTextField txt = null;
		
		// The uninstall check picks a different welcome key, so one page serves both install and
		// uninstall runs; the second line is the same either way.
		if(RdWizard.isUninstall()){
			txt = new JTextField(Message.getInstallMsg("CreatePanel_Step1_01_u"));
		}
		else{
			txt = new JTextField(Message.getInstallMsg("CreatePanel_Step1_01"));
		}
		JTextField txt1 = new JTextField(Message.get("CreatePanel_Step1_02"));

		labelP.addPanel(txt, false);
		labelP.addPanel(txt1, false);
		
		rightp.add(labelP, BorderLayout.CENTER);
		rightp.add(def, BorderLayout.SOUTH);
		
		mainPanel.add(rightp);

		return mainPanel;
	}
	
	/**
	 * Step-2 을 만들고 사용자에게 설치 동의 라이센스 보여줌.
	 */
	public JPanel Step2() {
		InstallFramePanel mainPanel = new InstallFramePanel(0);
		mainPanel.addPanel(rdWizard.getM2ImagePanel());
		
		JPanel rightp = new JPanel();
		rightp.setLayout(new BorderLayout());
		rightp.setBorder(BorderFactory.createLoweredBevelBorder());
		
		// The setter is static, so it changes shared state rather than this page's button alone.
		// It runs before this DefButtonPanel is constructed and runs again just before the method
		// returns with another key, so the label in effect afterwards is the Step2_03 text.
		DefButtonPanel.setDefaultNextButtonLabel(Message.get("CreatePanel_Step2_01"));
		DefButtonPanel def = new DefButtonPanel(rdWizard);
		def.addActionListenerToNextButton(new ShowNextActionListener(rdWizard));
		
		
		//-- 라이센스 내용 파일 읽음.
		InstallLabelPanel labelP = new InstallLabelPanel();
		BufferedInputStream in = null;
		
		try {
			in = new BufferedInputStream(classForName("m2soft.rdsystem.server.core.install.RdWizard").getResourceAsStream(Message.get("CreatePanel_Step2_02")));
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		// The license is read in 4096-byte chunks. Each chunk is decoded on its own with the
		// platform default charset and appended. For example, a 10000-byte file is read as 4096,
		// 4096 and 1808 bytes before read returns -1.
		byte[] filebytes = new byte[1024 * 4];
		StringBuffer licensetxt = new StringBuffer();
		int ret = -1;
		
		try {
			// If opening failed, in stays null, the loop is skipped and the text area shows an
			// empty license.
			if (in != null){
				while((ret = in.read(filebytes)) != -1) {
					licensetxt.append(new String(filebytes, 0, ret));
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		finally{
			// The stream is closed on every path, and any error from close is ignored so it cannot
			// replace an earlier exception.
			if(in != null){
				try {
					in.close();
				} catch (Exception d) {}	
			}
			
		}
		
		JTextArea textArea = new JTextArea(licensetxt.toString());
		
		textArea.setWrapStyleWord(true);
		textArea.setAlignmentX(JLabel.CENTER_ALIGNMENT);
		
		// Arial is used on Windows and the logical "System" font elsewhere, both 13 point plain.
		if(OS.isWindows()){
			textArea.setFont(new Font("Arial", Font.PLAIN, 13));
		}
		else{
			textArea.setFont(new Font("System", Font.PLAIN, 13));
		}
		
		JScrollPane areaScrollPane = new JScrollPane(textArea);
		areaScrollPane.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_ALWAYS);
		// Wraps the scroll pane's own border inside an empty titled border and a one-pixel empty
		// margin.
		areaScrollPane.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createCompoundBorder(BorderFactory.createTitledBorder(""), BorderFactory.createEmptyBorder(1,1,1,1)),areaScrollPane.getBorder()));
				
		labelP.addPanel(areaScrollPane, false);
		
		rightp.add(labelP, BorderLayout.CENTER);
		rightp.add(def, BorderLayout.SOUTH);
		
		mainPanel.add(rightp);
		
		DefButtonPanel.setDefaultNextButtonLabel(Message.get("CreatePanel_Step2_03"));
		
		return mainPanel;
	}
	/**
	 * Step-2_1 을 만들고 사용자에게 설치 타입을 물어본다.
	 */
	public JPanel Step2_1() {
		InstallFramePanel mainPanel = new InstallFramePanel(0);
		mainPanel.addPanel(rdWizard.getM2ImagePanel());

		JPanel rightp = new JPanel();
		rightp.setLayout(new BorderLayout());
		rightp.setBorder(BorderFactory.createLoweredBevelBorder());

		DefButtonPanel def = new DefButtonPanel(rdWizard);
		def.addActionListenerToNextButton(new ShowNextActionListener(rdWizard));

		// 설치 타입 선택 안내 문자열
		InstallLabelPanel labelP = new InstallLabelPanel();

		txt  = new JLabel("Please, choose the type of installation." , JLabel.CENTER);
		txt1 = new JLabel("This will be installed under the Web Application Server." , JLabel.CENTER);
			
		// Putting both AWT checkboxes in one CheckboxGroup makes them behave as radio buttons;
		// Daemon starts selected.
		chG   = new CheckboxGroup();	
		
		JPanel selectionP = new JPanel(new FlowLayout(FlowLayout.CENTER));
	    Servlet = new Checkbox("Servlet    ", false ,chG);
	    Demon = new Checkbox("Daemon", true, chG);

	    selectionP.add(Servlet);
	    selectionP.add(Demon);
	    
	    Servlet.addItemListener(this);
	    Demon.addItemListener(this);
	    
	    // The wizard is given the two checkboxes and told to hide them, so the wizard, not this
	    // page, decides when the type choice appears.
	    rdWizard.setStep2_1Comp(Servlet, Demon);
	    
	    rdWizard.setVisibleStep2_1Comp(false);
	    
		labelP.addPanel(txt, false);
		labelP.addPanel(selectionP, false);
		labelP.addPanel(txt1, false);
		
		rightp.add(labelP, BorderLayout.CENTER);
		rightp.add(def, BorderLayout.SOUTH);
		
		mainPanel.add(rightp);

		return mainPanel;
	}
	
	/**
	 * Runs for events from either checkbox. Only an item whose text is exactly "Daemon" sets
	 * daemon install to true. Anything else, including the padded label "Servlet    ", sets it to
	 * false and restores the web-server wording in txt1.
	 */
	public void itemStateChanged(ItemEvent ie){   
		if(ie.getItem().toString().equals("Daemon")){   
	        rdWizard.setIsDemonInstall(true);
	        txt1.setText("This will be installed as the Daemon type.");
	    }   
	    else{   
	       rdWizard.setIsDemonInstall(false);
	       txt1.setText("This will be installed under the Web Application Server.");
	    }   
	}
	
	/**
	 * Step-3 을 만들고 사용자에게 WAS 경로를 물어본다.
	 */
	public JPanel Step3() {
		// The first line is the same on every platform; the second line uses a Windows key or a
		// non-Windows key.
		String step3msgStr1 = Message.get("CreatePanel_Step3_01");
		String step3msgStr2 = "";
		
		// select "OS"
		if(OS.isWindows()){
			step3msgStr2 += Message.get("CreatePanel_Step3_02");
		}
		else{
			step3msgStr2 += Message.get("CreatePanel_Step3_03");
		}
		
		String defaultPath = "";
		String defaultfindString = Message.get("CreatePanel_Step3_04");

		InstallFramePanel mainPanel = new InstallFramePanel(0);
		mainPanel.addPanel(rdWizard.getM2ImagePanel());

		JPanel rightp = new JPanel();
		rightp.setLayout(new BorderLayout(10, 10));
		rightp.setBorder(BorderFactory.createLoweredBevelBorder());

		DefButtonPanel def = new DefButtonPanel(rdWizard);
		
		// Next starts disabled, and both the key listener and the browse listener receive this
		// same button object.
		JButton next_button = def.getNextButton(); 
		next_button.setEnabled(false);
		
		def.addActionListenerToNextButton(new ShowNextActionListener(rdWizard));
		
		def.setEnablePreviousButton(true);     

		// 사용자에게 WAS 경로를 물어보는 안내메시지
		InstallLabelPanel labelP = new InstallLabelPanel();
		final JTextField expLabel1 = new JTextField(step3msgStr1);
		final JTextField expLabel2 = new JTextField(step3msgStr2);

		JPanel selectP  = new JPanel(new FlowLayout());
		
		final JTextField txtwaspath = new JTextField(20);
		txtwaspath.setText(defaultPath);
		txtwaspath.setActionCommand(Message.get("CreatePanel_Step3_05"));
		JButton openButton = new JButton(defaultfindString);
		
		// Each time this page is built, the stored WAS home is reset to the empty default, so a
		// path from an earlier build does not carry over.
		rdWizard.setWasHomeDir(defaultPath);
		WasKeyListener txtkeylistener = new WasKeyListener(rdWizard, next_button);
		txtwaspath.addKeyListener(txtkeylistener);
		
		// Clicking the browse button hands the path field and the Next button to the listener, so
		// that listener can fill the field.
		openButton.addActionListener(new EngineSelectionListener(rdWizard, txtwaspath, next_button));
		
		selectP.add(txtwaspath);
		selectP.add(openButton);
		
		labelP.addPanel(expLabel1, false);
		labelP.addPanel(expLabel2, false);
		labelP.addPanel(selectP, false);

		rightp.add(labelP, BorderLayout.CENTER);
		rightp.add(def, BorderLayout.SOUTH);

		mainPanel.add(rightp);

		return mainPanel;
	}
	/**
	 * Step-4 을 만들고 사용자에게 jsp 경로를 물어본다.
	 */
	public JPanel Step4() {
		String step4msgStr1 = Message.get("CreatePanel_Step4_01");
		String step4msgStr2 = "";
		
		// select "OS"
		if(OS.isWindows()){
			step4msgStr2 += Message.get("CreatePanel_Step4_02");
		} else {
			step4msgStr2 += Message.get("CreatePanel_Step4_03");
		}
		
		String defaultPath = "";
		String defaultfindString = Message.get("CreatePanel_Step4_04");

		InstallFramePanel mainPanel = new InstallFramePanel(0);
		mainPanel.addPanel(rdWizard.getM2ImagePanel());

		JPanel rightp = new JPanel();
		rightp.setLayout(new BorderLayout(10, 10));
		rightp.setBorder(BorderFactory.createLoweredBevelBorder());

		DefButtonPanel def = new DefButtonPanel(rdWizard);
			
		def.addActionListenerToNextButton(new ShowNextActionListener(rdWizard));
		def.setEnablePreviousButton(true);
		
		JButton next_button = def.getNextButton(); 
		next_button.setEnabled(false);
				
		// 사용자에게 jsp 경로를 물어보는 안내메시지
		InstallLabelPanel labelP = new InstallLabelPanel();
		// The two explanation fields are stored on the wizard instead of in locals, so other code
		// holding rdWizard can reach and change them after this page is built.
		rdWizard.expLabel1 = new JTextField(step4msgStr1);
		rdWizard.expLabel2 = new JTextField(step4msgStr2);
		
		JPanel selectP  = new JPanel(new FlowLayout());
		
		final JTextField txtjsppath = new JTextField(22);
		txtjsppath.setText(defaultPath);
		txtjsppath.setActionCommand(Message.get("CreatePanel_Step4_05"));
		JButton openButton = new JButton(defaultfindString);
		
		// The stored JSP home is reset to empty in the same way as the WAS home in Step3.
		rdWizard.setJspHomeDir(defaultPath);
		JspKeyListener txtkeylistener = new JspKeyListener(rdWizard, next_button);
		txtjsppath.addKeyListener(txtkeylistener);
		
		openButton.addActionListener(new JspSelectionListener(rdWizard, txtjsppath, next_button));
		
		selectP.add(txtjsppath);
		selectP.add(openButton);
		
		labelP.addPanel(rdWizard.expLabel1, false);
		labelP.addPanel(rdWizard.expLabel2, false);
		labelP.addPanel(selectP, false);

		rightp.add(labelP, BorderLayout.CENTER);
		rightp.add(def, BorderLayout.SOUTH);

		mainPanel.add(rightp);

		return mainPanel;
	}
	/**
	 * Step-5 을 만들고 실질적인 설치를 진행한다.
	 */
	public JPanel Step5() {
		// statuslable is shown as a fixed heading above the two status fields, which start empty
		// along with msg_field.
		String step5msgStr = Message.get("CreatePanel_Step5_01");
		String statuslable =Message.get("CreatePanel_Step5_02");
		
		InstallFramePanel mainPanel = new InstallFramePanel(0);
		mainPanel.addPanel(rdWizard.getM2ImagePanel());

		JPanel rightp = new JPanel();
		rightp.setLayout(new BorderLayout());
		rightp.setBorder(BorderFactory.createLoweredBevelBorder());

		InstallLabelPanel labelP = new InstallLabelPanel();
		JTextField status = new JTextField("");
		JTextField tostatus = new JTextField("");
		JTextField msg_field = new JTextField("");
		
		labelP.addPanel(new JTextField(""), false);
		labelP.addPanel(msg_field, false);
		labelP.addPanel(new JTextField(statuslable), false);
		labelP.addPanel(status, false);
		labelP.addPanel(tostatus, false);
		
		JPanel prograssPanel = new JPanel();
		prograssPanel.setLayout(new FlowLayout());
		
		// The bar's range is 0 to 100. It is fixed at 250 by 20 pixels so FlowLayout does not
		// shrink it.
		JProgressBar progressBar = new JProgressBar(0, 100);
		progressBar.setBorderPainted(true);
       
		Dimension dim = new Dimension(250, 20);
		progressBar.setPreferredSize(dim);
		progressBar.setMinimumSize(dim);
		
		DefButtonPanel def = new DefButtonPanel(rdWizard);
		
		JButton startbtn = new JButton(Message.get("CreatePanel_Step5_03"));
		JButton next_button = def.getNextButton();
		JButton prev_button = def.getPrevButton();
		
		// Next stays disabled until the copy step changes it. BasicCopy receives the Start,
		// Previous and Next buttons along with the fields and the bar.
		next_button.setEnabled(false);
		
		// A single BasicCopy object is both the Start button's action listener and the wizard's
		// static install listener, so both routes reach the same state.
		BasicCopy basic_copy = new BasicCopy(rdWizard, status, tostatus, progressBar, startbtn, prev_button, next_button, msg_field, step5msgStr);
		startbtn.addActionListener(basic_copy);
		
		//Install Listener 
		RdWizard.setInstallListener(basic_copy);
		
		prograssPanel.add(progressBar);
		
		def.addActionListenerToNextButton(new ShowNextActionListener(rdWizard));

		def.setEnablePreviousButton(true);
		
		rightp.add(labelP, BorderLayout.NORTH);
		rightp.add(prograssPanel, BorderLayout.CENTER);
		rightp.add(def, BorderLayout.SOUTH);

		mainPanel.add(rightp);

		return mainPanel;
	}
	/**
	 * Step-6-pre 을 만들고 WAS Connection Pool 사용 여부를  물어본다.
	 */
	public JPanel preStep6() {
		String steppre6msgStr = Message.get("CreatePanel_preStep6_01");
		InstallFramePanel mainPanel = new InstallFramePanel(0);
		mainPanel.addPanel(rdWizard.getM2ImagePanel());
		
		JPanel rightp = new JPanel();
		rightp.setLayout(new BorderLayout());
		rightp.setBorder(BorderFactory.createLoweredBevelBorder());
		
		InstallLabelPanel labelP = new InstallLabelPanel();
		labelP.addPanel(new JTextField(steppre6msgStr), false);
		
		JPanel p = new JPanel();
		// With a null layout, the radio buttons are placed by absolute bounds: both sit at x 100,
		// 300 by 20, at y 0 and y 30.
		p.setLayout(null);
 	 	JRadioButton wasradio = new JRadioButton(Message.get("CreatePanel_preStep6_02"));
		JRadioButton rdradio = new JRadioButton(Message.get("CreatePanel_preStep6_03"));
		wasradio.setBounds(100, 0, 300, 20);
		rdradio.setBounds(100, 30, 300, 20);
		// One listener serves both radio buttons. Only the action command "waspool" sets
		// use-WAS-pool to true, and every other command sets it to false. The commands themselves
		// come from message keys.
		ActionListener wasAction = new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				if (e.getActionCommand().equals("waspool")) {
					rdWizard.setUseWasPool(true);
				} else
					rdWizard.setUseWasPool(false);
			}
		};
		
		wasradio.setActionCommand(Message.get("CreatePanel_preStep6_04"));
		rdradio.setActionCommand(Message.get("CreatePanel_preStep6_05"));
		// setSelected does not fire an ActionEvent, so the pool flag is set only when a user
		// clicks a button, never by this default selection.
		wasradio.setSelected(true);
		wasradio.addActionListener(wasAction);
		rdradio.addActionListener(wasAction);
		ButtonGroup group = new ButtonGroup();
		group.add(wasradio);
		group.add(rdradio);
		p.add(wasradio);
		p.add(rdradio);
		labelP.addPanel(p, false);
	
		DefButtonPanel def = new DefButtonPanel(rdWizard);
		def.addActionListenerToNextButton(new ShowNextActionListener(rdWizard));
		
		def.setEnablePreviousButton(true);	
		
		rightp.add(labelP, BorderLayout.CENTER);
		rightp.add(def, BorderLayout.SOUTH);
		
		mainPanel.add(rightp);
		
		return mainPanel;
	}
	/**
	 * Step-7 을 만들고 사용자에게 Connection Pool JNDI를  물어본다.
	 */
	public JPanel Step7() {

		String step7msgStr = Message.get("CreatePanel_Step7_01");

		InstallFramePanel mainPanel = new InstallFramePanel(2);
		// The cast assumes InstallFramePanel(2) uses a BorderLayout; otherwise a
		// ClassCastException is thrown. The 2-pixel gap separates the image on the west from the
		// content.
		BorderLayout out = (BorderLayout) mainPanel.getLayout();
		out.setHgap(2);
		mainPanel.addPanel(rdWizard.getM2ImagePanel(), BorderLayout.WEST);

		JPanel retPanel = new JPanel();
		retPanel.setLayout(new BorderLayout());
		retPanel.setBorder(BorderFactory.createLoweredBevelBorder());

		InstallLabelPanel labelP = new InstallLabelPanel();
		labelP.addPanel(new JTextField(step7msgStr), false);
		
		JPanel inputP = new JPanel(new FlowLayout());
		// A 40-column field is pre-filled with a default JNDI name from the messages.
		final JTextField wasjnditxt = new JTextField(40);
		wasjnditxt.setText(Message.get("CreatePanel_Step7_02"));
		
		inputP.add(wasjnditxt);
		labelP.addPanel(inputP, true);
		
		DefButtonPanel def = new DefButtonPanel(rdWizard);
		// The Next listener receives the field itself rather than its current text, so it sees
		// whatever the user has typed by the time it reads the field.
		def.addActionListenerToNextButton(new JndiNextActionListener(rdWizard, wasjnditxt));
	    def.setEnablePreviousButton(true);	
		
		retPanel.add(labelP, BorderLayout.CENTER);
		retPanel.add(def, BorderLayout.SOUTH);
		mainPanel.addPanel(retPanel, BorderLayout.CENTER);
		
		return mainPanel;
	}
	/**
	 * Step-8 을 만들고 사용자에게 Database 설정을 물어본다.
	 */
	public JPanel Step8() {

		String step6msgStr = Message.get("CreatePanel_Step8_01");

		InstallFramePanel mainPanel = new InstallFramePanel(2);
		BorderLayout out = (BorderLayout) mainPanel.getLayout();
		out.setHgap(2);
		mainPanel.addPanel(rdWizard.getM2ImagePanel(), BorderLayout.WEST);

		JPanel retPanel = new JPanel();
		retPanel.setLayout(new BorderLayout());
		retPanel.setBorder(BorderFactory.createLoweredBevelBorder());

		final DBPanel setdbPanel = new DBPanel(rdWizard);
	    
		DefButtonPanel def = new DefButtonPanel(rdWizard);
	
		// The DBPanel supplies its own save listener, and that listener, not
		// ShowNextActionListener, handles Next on this page.
		ActionListener listener = setdbPanel.getSaveActionListener();
		def.addActionListenerToNextButton(listener);
	    def.setEnablePreviousButton(true);	
	    
	    retPanel.add(new JLabel(step6msgStr), BorderLayout.NORTH);
	    retPanel.add(setdbPanel, BorderLayout.CENTER);
		retPanel.add(def, BorderLayout.SOUTH);
		mainPanel.addPanel(retPanel, BorderLayout.CENTER);
		
		return mainPanel;
	}
	/**
	 * Step-9 을 만들고 사용자에게 Configuration Table 생성을 물어본다.
	 */
	public JPanel Step9() {

		String step6msgStr = Message.get("CreatePanel_Step9_01");

		InstallFramePanel mainPanel = new InstallFramePanel(2);
		BorderLayout out = (BorderLayout) mainPanel.getLayout();
		// This page uses a 1-pixel gap where Step7 and Step8 use 2.
		out.setHgap(1);
		mainPanel.addPanel(rdWizard.getM2ImagePanel(), BorderLayout.WEST);

		JPanel retPanel = new JPanel();
		retPanel.setLayout(new BorderLayout());
		retPanel.setBorder(BorderFactory.createLoweredBevelBorder());

		final ConfTable setdbPanel = new ConfTable(rdWizard);
	    
		DefButtonPanel def = new DefButtonPanel(rdWizard);
	
		// The ConfTable panel is itself the Next button's action listener.
		def.addActionListenerToNextButton(setdbPanel);
	    def.setEnablePreviousButton(true);	
	    
	    retPanel.add(new JLabel(step6msgStr), BorderLayout.NORTH);
	    retPanel.add(setdbPanel, BorderLayout.CENTER);
		retPanel.add(def, BorderLayout.SOUTH);
		mainPanel.addPanel(retPanel, BorderLayout.CENTER);
		
		return mainPanel;
	}
	
	/**
	 * last Step 을 만들고 설치 완료 메시지
	 */
	public JPanel Last() {
		
		InstallFramePanel mainPanel = new InstallFramePanel(0);
		mainPanel.addPanel(rdWizard.getM2ImagePanel());

		JPanel rightp = new JPanel();
	
		rightp.setLayout(new BorderLayout());
		rightp.setBorder(BorderFactory.createLoweredBevelBorder());
		
		// The static Next label is set to the finish text before this button panel is built and is
		// not restored afterwards.
		DefButtonPanel.setDefaultNextButtonLabel(Message.get("CreatePanel_Last_01"));
		DefButtonPanel def = new DefButtonPanel(rdWizard);
		
		// 완료 버튼: 설치 프로그램 종료
		ActionListener finishedAction = new ActionListener(){
			public void actionPerformed (ActionEvent e){
				// Finishing ends the whole JVM with status 0, so nothing runs after this button is
				// pressed.
				System.exit(0);
			}
		};
		
		def.addActionListenerToNextButton(finishedAction);
		// Next is enabled explicitly because it is the only way out of this page.
		def.setEnableNextButton(true);
	
		InstallLabelPanel labelP = new InstallLabelPanel();
		JTextField txt  = new JTextField(Message.get("CreatePanel_Last_02"));
		JTextField txt1 = new JTextField(Message.get("CreatePanel_Last_03"));
		JTextField txt2 = new JTextField(Message.get("CreatePanel_Last_04"));
		
		labelP.addPanel(txt, false);
		labelP.addPanel(txt1, false);
		labelP.addPanel(txt2, false);
		
		rightp.add(labelP, BorderLayout.CENTER);
		rightp.add(def, BorderLayout.SOUTH);
		
		mainPanel.add(rightp);
		
		return mainPanel;
	}
	
	/**
	 * Step-3_1 을 만들고 사용자에게 데몬 설치 경로를 물어본다.
	 */
	public JPanel Step3_1() {
		// This is the daemon version of Step3: it uses different message keys for the text but the
		// same browse-button key.
		String step3msgStr1 = Message.get("CreatePanel_Step3_06");
		String step3msgStr2 = "";
		
		// select "OS"
		if(OS.isWindows()){
			step3msgStr2 += Message.get("CreatePanel_Step3_07");
		}
		else{
			step3msgStr2 += Message.get("CreatePanel_Step3_08");
		}
		
		String defaultPath = "";
		String defaultfindString = Message.get("CreatePanel_Step3_04");
		
		InstallFramePanel mainPanel = new InstallFramePanel(0);
		mainPanel.addPanel(rdWizard.getM2ImagePanel());
		
		JPanel rightp = new JPanel();
		rightp.setLayout(new BorderLayout(10, 10));
		rightp.setBorder(BorderFactory.createLoweredBevelBorder());
		
		DefButtonPanel def = new DefButtonPanel(rdWizard);
		
		JButton next_button = def.getNextButton();
		next_button.setEnabled(false);
		
		def.addActionListenerToNextButton(new ShowNextActionListener(rdWizard));
		def.setEnablePreviousButton(true);     
		
		// 사용자에게 데몬 설치 경로를 물어보는 안내메시지
		InstallLabelPanel labelP = new InstallLabelPanel();
		final JTextField expLabel1 = new JTextField(step3msgStr1);
		final JTextField expLabel2 = new JTextField(step3msgStr2);
		
		JPanel selectP  = new JPanel(new FlowLayout());
		
		final JTextField txtdemonpath = new JTextField(20);
		txtdemonpath.setText(defaultPath);
		txtdemonpath.setActionCommand(Message.get("CreatePanel_Step3_05"));
		JButton openButton = new JButton(defaultfindString);
		
		// The daemon home is reset to empty, and the same WasKeyListener class used for the WAS
		// path handles key input here.
		rdWizard.setDemonHomeDir(defaultPath);
		WasKeyListener txtkeylistener = new WasKeyListener(rdWizard, next_button);
		txtdemonpath.addKeyListener(txtkeylistener);
		
		// The extra true argument is the only difference from the Step3 browse wiring.
		openButton.addActionListener(new EngineSelectionListener(rdWizard, txtdemonpath, next_button, true));
		
		selectP.add(txtdemonpath);
		selectP.add(openButton);
		
		labelP.addPanel(expLabel1, false);
		labelP.addPanel(expLabel2, false);
		labelP.addPanel(selectP, false);
		
		rightp.add(labelP, BorderLayout.CENTER);
		rightp.add(def, BorderLayout.SOUTH);
		
		mainPanel.add(rightp);
		
		return mainPanel;
	}
	
	/**
	 * Step-5_1 을 만들고 실질적인 설치를 진행한다.
	 */
	public JPanel Step5_1() {
		// This page is built exactly like Step5. It calls the static install listener setter again
		// with its own BasicCopy, and its listeners are wired to this page's own widgets.
		String step5msgStr = Message.get("CreatePanel_Step5_01");
		String statuslable = Message.get("CreatePanel_Step5_02");
		
		InstallFramePanel mainPanel = new InstallFramePanel(0);
		mainPanel.addPanel(rdWizard.getM2ImagePanel());
		
		JPanel rightp = new JPanel();
		rightp.setLayout(new BorderLayout());
		rightp.setBorder(BorderFactory.createLoweredBevelBorder());
		
		InstallLabelPanel labelP = new InstallLabelPanel();
		JTextField status = new JTextField("");
		JTextField tostatus = new JTextField("");
		JTextField msg_field = new JTextField("");
		
		labelP.addPanel(new JTextField(""), false);
		labelP.addPanel(msg_field, false);
		labelP.addPanel(new JTextField(statuslable), false);
		labelP.addPanel(status, false);
		labelP.addPanel(tostatus, false);
		
		JPanel prograssPanel = new JPanel();
		prograssPanel.setLayout(new FlowLayout());
		
		JProgressBar progressBar = new JProgressBar(0, 100);
		progressBar.setBorderPainted(true);
		
		Dimension dim = new Dimension(250, 20);
		progressBar.setPreferredSize(dim);
		progressBar.setMinimumSize(dim);
		
		DefButtonPanel def = new DefButtonPanel(rdWizard);
		
		JButton startbtn = new JButton(Message.get("CreatePanel_Step5_03"));
		JButton next_button = def.getNextButton();
		JButton prev_button = def.getPrevButton();
		
		next_button.setEnabled(false);
		
		BasicCopy basic_copy = new BasicCopy(rdWizard, status, tostatus, progressBar, startbtn, prev_button, next_button, msg_field, step5msgStr);
		startbtn.addActionListener(basic_copy);
		
		//Install Listener 
		RdWizard.setInstallListener(basic_copy);
		
		prograssPanel.add(progressBar);
		
		def.addActionListenerToNextButton(new ShowNextActionListener(rdWizard));
		
		def.setEnablePreviousButton(true);
		
		rightp.add(labelP, BorderLayout.NORTH);
		rightp.add(prograssPanel, BorderLayout.CENTER);
		rightp.add(def, BorderLayout.SOUTH);
		
		mainPanel.add(rightp);
		
		return mainPanel;
	}

	/**
	 * Wraps the checked ClassNotFoundException in a NoClassDefFoundError, so callers need no try
	 * block. A missing class therefore surfaces as an Error that catch (Exception) handlers do not
	 * stop.
	 */
	static Class classForName(String className){  
   		try{
   			return Class.forName(className);
      	} 
      	catch(ClassNotFoundException e){
      		throw new NoClassDefFoundError(e.getMessage());
      	}
   	}
}

/*
 * Builds the wizard's Cancel, Previous and Next button bar and maps back and forward clicks onto
 * the RdWizard page index. createDefButton lays the buttons out in a Box with glue between them
 * and sets their enabled state from the license flag. It also attaches the inner Action listener
 * to Previous and Cancel; callers attach Next handlers through addActionListenerToNextButton. The
 * click handlers change the wizard's current index to skip pages before calling showNext or
 * showBack, so the index checks depend on RdWizard's page order.
 */
package m2soft.rdsystem.server.core.install;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.UIManager;

public class DefButtonPanel extends JPanel {
	private static final long serialVersionUID = 2246758858957885818L;
JPanel subPanel;
  JButton cancelButton;
  JButton previousButton;
  JButton nextButton;
  JPanel buttons;
  /**
   * Every component passed to addPanel, in the order added.
   */
  Vector panels;
  int panelinx;
  RdWizard cards;
  Color backgroundColor;

/**
 * Labels are static and shared by every panel; createDefButton reads them, so the static setters
 * affect only panels built afterwards.
 */
static String cancelButtonLabel   		= Message.getInstallMsg("DefButtonPanel_01");
static String previousButtonLabel 		= Message.getInstallMsg("DefButtonPanel_02");
static String nextButtonLabel     		= Message.getInstallMsg("DefButtonPanel_03");
static String finishedButtonLabel 		= Message.getInstallMsg("DefButtonPanel_04");

  public void setWizard(RdWizard wizard) {
       cards = wizard;
  }

  /**
   * The buttons are built before the wizard is attached; createDefButton does not use cards.
   */
  public DefButtonPanel(RdWizard cards) {
       setLayout(new BorderLayout());
       setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
       panels = new Vector ();
       panelinx=0;
       this.cards = null;
       createDefButton(false);
       
       setWizard(cards);
   }

   public JButton getNextButton() {
   	return nextButton;
   }
   public JButton getPrevButton() {
   	return previousButton;
   }
   
   public void addActionListenerToNextButton(ActionListener l) {
   		nextButton.addActionListener(l);
   }

  /**
   * isLast disables Previous, and a missing license disables both Previous and Next.
   */
  public void createDefButton(boolean isLast) {
       subPanel = new JPanel();
       subPanel.setLayout(new FlowLayout());
       subPanel.setBorder(BorderFactory.createEmptyBorder());
       String buttonsPosition = getButtonsPosition();
       // BorderLayout holds one component per region, so when buttons is later added at the
       // default South position it takes this slot from subPanel.
       add(subPanel, BorderLayout.SOUTH);

       //Step1.Create a middle panel.
       //position : middle
       Box middle;
       // Passed to createHorizontalStrut, the char widens to its code value, so 'H' gives a
       // 72-pixel strut and 'V' an 86-pixel one.
       char widthStrut;

       // for buttons layout
       if (buttonsPosition.equals("North") ||
           buttonsPosition.equals("South")) {
           // create a horizontal box for the buttons
           middle = Box.createHorizontalBox();
           widthStrut = 'H';
       } else {
           // create a vertical box for the buttons
           middle = Box.createVerticalBox();
           widthStrut = 'V';
       }

       //Step2.Create the buttons.
       middle.add(buttonGlue(buttonsPosition));
       cancelButton = new JButton(getDefaultCancelButtonLabel());
       cancelButton.setActionCommand("cancel");
       middle.add(cancelButton);
       middle.add(buttonGlue(buttonsPosition));

       previousButton = new JButton(getDefaultPreviousButtonLabel());
       previousButton.setActionCommand("prev");
       if (!isLast && !RdWizard.licensenotexists){
       		previousButton.setEnabled(true);
       }else{
       		previousButton.setEnabled(false);
       }
       middle.add(previousButton);
       middle.add(buttonGlue(buttonsPosition));

       nextButton = new JButton(getDefaultNextButtonLabel());
       nextButton.setActionCommand("next");
       middle.add(nextButton);
       middle.add(buttonGlue(buttonsPosition));

       //Step3.Create a right(or bottom) panel.
       //position : right(or bottom)
       buttons = new JPanel();
       buttons.setLayout(new BorderLayout());
       
       if (RdWizard.licensenotexists){
       		nextButton.setEnabled(false);
       }
       
       if (backgroundColor != null)
           buttons.setBackground(backgroundColor);
       buttons.add(middle, BorderLayout.CENTER);
       buttons.add(Box.createHorizontalStrut(widthStrut),BorderLayout.NORTH);

       //최종적인 setting구간.
       add(buttons, buttonsPosition);
       //previous/cancel button's actionPerformed add.
       Action action = new Action();
       // Next does not get this listener; its handlers come from addActionListenerToNextButton.
       previousButton.addActionListener(action);
       cancelButton.addActionListener(action);
  }

  /**
   * Each entry goes into the North region and replaces whatever was shown there, while panels
   * keeps all of them.
   */
  public void addPanel(Component entry) {
       this.add(entry,BorderLayout.NORTH);

       panels.addElement(entry);
  }

  public int getPanelIndex(){
  	return panelinx;
  }

  /**
   * The glue follows the box direction, so spare space is spread between the buttons along the
   * same axis.
   */
  public Component buttonGlue(String buttonsPosition) {
       Component glue;

       if (buttonsPosition.equals("North") ||
           buttonsPosition.equals("South")) {
           glue = Box.createHorizontalGlue();
       } else {
           glue = Box.createVerticalGlue();
       }
       return glue;
  }


  public void setEnablePreviousButton(boolean enable) {
       previousButton.setEnabled(enable);
  }

  public void setEnableNextButton(boolean enable) {
       nextButton.setEnabled(enable);
  }


  // -------------------- DefaultButtonPanel methods ------------------------

  /** Returns the button labels, from the defaults unless other labels
   * were set. */
  public String getDefaultCancelButtonLabel()
  {
      return cancelButtonLabel;
  }

  public String getDefaultPreviousButtonLabel()
  {
      return previousButtonLabel;
  }

  public String getDefaultNextButtonLabel()
  {
      return nextButtonLabel;
  }

  public static void setDefaultCancelButtonLabel(String label)
  {
      cancelButtonLabel = label;
  }

  public static void setDefaultPreviousButtonLabel(String label)
  {
      previousButtonLabel = label;
  }

  public static void setDefaultNextButtonLabel(String label)
  {
      nextButtonLabel = label;
  }

  /**
   * Exits the JVM with status 0 at once, without confirmation.
   */
  void cancelButton_Clicked(ActionEvent e) {
     System.gc();
     System.exit(0);
  }

  void nextButton_Clicked(ActionEvent e) {
    // At index 6 the next page is skipped when no WAS pool is used, and index 7 is moved to 8,
    // before showNext advances; indices 3 and 4 only print the chosen paths.
    if ( cards.getCurInx() == 3){
    	System.out.println(cards.getWasHomeDir());
    	System.out.println(cards.getWasLibDir());

    } else if ( cards.getCurInx() == 4) {
    	System.out.println(RdWizard.getJspHomeDir());
    } else if ( cards.getCurInx() == 6) {
    	if(!cards.getUseWasPool()) cards.setCurInx(cards.getCurInx()+1);
    } else if ( cards.getCurInx() == 7) {
    	cards.setCurInx(8);
    }
    	
    if (cards != null)
        cards.showNext();
  }

  void previousButton_Clicked(ActionEvent e) {
    // In Demon mode, going back from index 5 resets the index to 3 before showBack.
    if (cards.isDemonInstall() == true && cards.getCurInx() == 5) {
    	cards.setCurInx(3);
    }
    
	// The step 2-1 components are shown only when going back from index 4.
	if (cards.getCurInx() == 4) {
		cards.setVisibleStep2_1Comp(true);
	} else {
		cards.setVisibleStep2_1Comp(false);
	} 
	 
    // Both 7 and 8 become 7, and 9 becomes 8 when the WAS pool is used, matching the skips in
    // nextButton_Clicked.
    if ( cards.getCurInx() == 7 || cards.getCurInx() == 8){
	    cards.setCurInx(7);
	} else if ( cards.getCurInx() == 9 && cards.getUseWasPool() == true) {
		 cards.setCurInx(8);
    }
    
    if (cards != null) cards.showBack();
  }

    /**
     * Controls the position where the buttons appear.
     * By default, they appear at the bottom.
     */
  public String getButtonsPosition() {
      return BorderLayout.SOUTH;
  }

   /**
    * Standalone preview that puts a wizard button bar and a label panel in a frame and centers it
    * on screen.
    */
   public static void main(String args[])
	{

		try {
		    UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
		}catch(Exception e) {

		}

		  // Create Frame
		  JFrame f = new JFrame(Message.getInstallMsg("DefButtonPanel_main_01"));
		  ImageIcon img = new ImageIcon(Message.getInstallMsg("DefButtonPanel_main_02"));
          f.setIconImage(img.getImage());
          f.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);

          RdWizard wizard=new RdWizard("",Message.getInstallMsg("DefButtonPanel_main_03"),args);

		  DefButtonPanel dfp    = new DefButtonPanel(wizard);
		  InstallLabelPanel lp = new InstallLabelPanel();
		  JTextField txt1   	= new JTextField(Message.getInstallMsg("DefButtonPanel_main_04"));
		  JTextField txt2  	= new JTextField(Message.getInstallMsg("DefButtonPanel_main_05"));
		  JTextField txt3   	= new JTextField(Message.getInstallMsg("DefButtonPanel_main_06"));

		  lp.addPanel(txt1,true);
		  lp.addPanel(txt2,false);
		  lp.addPanel(txt3,true);


		  lp.addPanel(new JLabel("comp"),false);

		  dfp.addPanel(lp);

		  // set pane
		  f.setContentPane(dfp);

		  // Show it
		  f.setSize(600,400);

		  // set position of frame to center of the window

		  Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
		  Dimension frameSize  = f.getSize();



		  // The frame is placed at half the screen minus half the frame; a 1920x1080 screen and a
		  // 600x400 frame give 660, 340.
		  screenSize.height = screenSize.height/2;
		  screenSize.width = screenSize.width/2;

		  frameSize.height  = frameSize.height/2;
		  frameSize.width   = frameSize.width/2;

		  int pos_h = screenSize.height - frameSize.height;
		  int pos_w = screenSize.width - frameSize.width;

		  f.setLocation(pos_w,pos_h);//frame display position set

		  f.setVisible(true);

	 }// end main

	/**
	 * Dispatches by comparing the event source with the three buttons; the Next branch runs only
	 * if this listener has been registered on Next.
	 */
	class Action implements ActionListener {
      public void actionPerformed(ActionEvent e) {
          Object obj = e.getSource();

          if (obj == previousButton){
              previousButton_Clicked(e);

          }else if(obj == nextButton){
          	  nextButton_Clicked(e);
          }
          else if (obj == cancelButton){
          	  cancelButton_Clicked(e);
          }
      }
  } // end class Action


}

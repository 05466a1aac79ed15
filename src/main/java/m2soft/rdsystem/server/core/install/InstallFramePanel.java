/*
 * Builds light-gray Swing panels with a 10-pixel empty border for the install screens, plus framed
 * image panels loaded from class-path resources. The layout chosen in the constructor decides
 * which addPanel overload fits: BorderLayout panels take the first two, and the GridBagLayout
 * panel takes the column-index one. createM2ImgPanel gets its picture from createImageIcon, which
 * reports a missing resource through Message.
 */
package m2soft.rdsystem.server.core.install;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.border.EmptyBorder;

public class InstallFramePanel extends JPanel {
    private static final long serialVersionUID = 1359840833264305723L;
	final static int HORIZONTAL = 0;
   final static int VERTICAL = 1;
   final static int BORDER = 2;
   GridBagLayout grid;
   GridBagConstraints gridc;
   static Class installFramePanelClass;

   /**
    * Codes 0, 1 and 2 all give BorderLayout. Any other value, such as 3, gives GridBagLayout and
    * is the only path that creates grid and gridc.
    */
   public InstallFramePanel(int i) {

      
      if ( i == InstallFramePanel.HORIZONTAL)  {
         setLayout(new BorderLayout());
      }
         else if ( i == InstallFramePanel.VERTICAL) {
            setLayout(new BorderLayout());
         }
            else if ( i == InstallFramePanel.BORDER ) {
               setLayout(new BorderLayout());
            } else {
         grid=new GridBagLayout();
         setLayout(grid);
         // 왼쪽 컬럼의 여백을 균등하게 주기 ( 비율을 )
         gridc=new GridBagConstraints();
         gridc.weightx = 5;

      }
      setBorder(new EmptyBorder(10,10,10,10));
      setBackground(Color.lightGray);
   }   
   
   
   public static Component createM2ImgPanel(String fpath) {
    	JPanel imgp = new JPanel();
    	imgp.setLayout(new GridLayout(0,1)); 
        imgp.setBorder(BorderFactory.createLoweredBevelBorder());
    	JLabel img = new JLabel(createImageIcon(fpath));
    	imgp.add( img, BorderLayout.CENTER);
    	    	
    	return imgp;
    }
    
    public static ImageIcon createImageIcon(String path) {
    	// The class object is looked up once and cached in installFramePanelClass. A relative path
    	// is resolved inside this class's package.
    	java.net.URL imgURL = (installFramePanelClass == null?(installFramePanelClass = InstallFramePanel.classForName("m2soft.rdsystem.server.core.install.InstallFramePanel")):installFramePanelClass).getResource(path);
    	if (imgURL != null) {
    		return new ImageIcon(imgURL);
    	} else {
    		System.err.println(Message.getInstallMsg("InstallFramePanel_createImageIcon_01") + path);
    		// A missing image gives null, and a JLabel built from it shows no icon.
    		return null;
    	}
    }
 
    public void addPanel(Component comp){
      add(
            comp,BorderLayout.WEST
            );
   }
   public void addPanel(Component comp, String position){
      add(
            comp, position
            );
   }
    
    /**
     * Needs a panel built with a code other than 0, 1 or 2, because grid and gridc exist only
     * then. The shared gridc is reused for each call, so every component lands in row 0 at its
     * given column, e.g. 0, 1, 2 from left to right.
     */
    public void addPanel(Component comp, int xposition){
        // 지정한 위치에 컬럼 추가
         gridc.gridx=xposition;
        gridc.gridy=0;
         grid.setConstraints(comp, gridc);
        add(
              comp
               );
    }
   public static void main(String args[]){
      JFrame frame = new JFrame(Message.getInstallMsg("InstallFramePanel_main_01"));
      frame.getContentPane().setLayout(new CardLayout());
      frame.setSize(650,400);
      frame.setResizable(false);
      // Puts the top-left corner at a quarter of the screen size, e.g. 480,270 on a 1920x1080
      // screen.
      frame.setLocation(java.awt.Toolkit.getDefaultToolkit().getScreenSize().width / 4, 
            java.awt.Toolkit.getDefaultToolkit().getScreenSize().height / 4);
      frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
      frame.setVisible(true);
   
   
   }
   static Class classForName(String className) {
    	try {
    		return Class.forName(className);
    	} catch (ClassNotFoundException e) {
    		// A missing class surfaces as an Error rather than a checked exception, so callers
    		// need no try block.
    		throw new NoClassDefFoundError(e.getMessage());
    	}
    }
}

/*
 * Lays out image panels in a single row or column with a 10-pixel empty border, each image framed
 * in its own panel. createM2ImgPanel loads the picture through createImageIcon, which prints the
 * path and resolves it against the RdWizard class. main shows a demo row of four borderless images
 * whose resource paths come from Message keys.
 */
package m2soft.rdsystem.server.core.install;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.GridLayout;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.border.EmptyBorder;

public class InstallImagePanel extends JPanel {
        
    private static final long serialVersionUID = 1425346959405082996L;
    final static int HORIZONTAL = 0; 
    final static int VERTICAL = 1;
    
    /**
     * HORIZONTAL gives GridLayout(1,0), one row that grows by a column for each added component.
     * Every other code gives one column that grows by a row for each.
     */
    public InstallImagePanel(int i){
        if (i == InstallImagePanel.HORIZONTAL) {
            setLayout(new GridLayout(1,0));
        } else {
            setLayout(new GridLayout(0,1));
        }
        setBorder(new EmptyBorder(10,10,10,10));
    }
    public static Component createM2ImgPanel(String fpath, boolean bordernone) {
        JPanel imgp = new JPanel();
        imgp.setLayout(new GridLayout(0,1)); 
        if(bordernone)imgp.setBorder(BorderFactory.createEmptyBorder());
        else imgp.setBorder(BorderFactory.createLoweredBevelBorder());
        JLabel img = new JLabel(createImageIcon(fpath));
        imgp.add( img, BorderLayout.CENTER);
                
        return imgp;
    }
    static Class rdWizardClass;

	public static ImageIcon createImageIcon(String path) {
        System.out.println(path);
        // Resources are resolved relative to RdWizard's package, and the class object is cached in
        // rdWizardClass after the first call.
        java.net.URL imgURL = (rdWizardClass == null?(rdWizardClass = InstallImagePanel.classForName("m2soft.rdsystem.server.core.install.RdWizard")):rdWizardClass).getResource(path);
        if (imgURL != null) {
            return new ImageIcon(imgURL);
        } else {
            System.err.println(Message.getInstallMsg("InstallImagePanel_createImageIcon_01") + path);
            // A missing resource gives null, so the label in createM2ImgPanel shows no image.
            return null;
        }
    }
 
    /**
     * With GridLayout, components appear in the order they are added.
     */
    public void addPanel(Component comp){
        add(comp
                    );
    }
    
    public static void main(String args[]){
        JFrame frame = new JFrame(Message.getInstallMsg("InstallImagePanel_main_01"));
        frame.setSize(650,400);
        frame.setResizable(false);
        frame.setLocation(java.awt.Toolkit.getDefaultToolkit().getScreenSize().width / 4, 
                java.awt.Toolkit.getDefaultToolkit().getScreenSize().height / 4);
        frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);

        InstallImagePanel fp = new InstallImagePanel(InstallImagePanel.HORIZONTAL);
        fp.addPanel(createM2ImgPanel(Message.getInstallMsg("InstallImagePanel_main_02"), true));
        fp.addPanel(createM2ImgPanel(Message.getInstallMsg("InstallImagePanel_main_03"), true));
        fp.addPanel(createM2ImgPanel(Message.getInstallMsg("InstallImagePanel_main_04"), true));
        fp.addPanel(createM2ImgPanel(Message.getInstallMsg("InstallImagePanel_main_05"), true));
        frame.setContentPane(fp);
        frame.setVisible(true);
    
    
    }
    static Class classForName(String className) {
    	try {
    		return Class.forName(className);
    	} catch (ClassNotFoundException e) {
    		throw new NoClassDefFoundError(e.getMessage());
    	}
    }
}

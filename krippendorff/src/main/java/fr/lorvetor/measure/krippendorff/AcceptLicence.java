/*
 * Shows a modal licence dialog whose text is loaded from the LICENCE.TXT class-path resource, in
 * one of two modes set by the constructor flag. In asking mode, checkForLicenseAccepted opens it
 * only while the stored preference is unset or false. In that mode Start records acceptance only
 * when the checkbox is ticked, while Quit or closing the window ends the JVM. In viewing mode an
 * OK button, or closing the window, just disposes the dialog. Because the dialog is modal, the
 * constructor does not return until the dialog is closed, so the caller blocks there.
 */
package fr.lorvetor.measure.krippendorff;

import java.awt.Color;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.io.IOException;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.prefs.Preferences;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JEditorPane;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JScrollBar;
import javax.swing.JScrollPane;

public class AcceptLicence extends JDialog implements ActionListener, WindowListener{
    
    /**
     * Preference node derived from AlphaUI's package, which is also this class's package; the
     * acceptance flag is kept there under LICENSE_ACCEPTED and persists across runs.
     */
    public static Preferences preferences=Preferences.userNodeForPackage(AlphaUI.class);
    private static final String LICENSE_ACCEPTED="licenseAccepted";
    private JButton startButton=new JButton("Start");
    private JButton quitButton=new JButton("Quit");
    private JCheckBox acceptCB=new JCheckBox("I agree");
    private JEditorPane content;
    private JButton okButton=new JButton("OK");
    private boolean ask;
    
    public static void checkForLicenseAccepted(){
        // A missing key reads as false, so on a first run the asking dialog always appears.
        if(!preferences.getBoolean(LICENSE_ACCEPTED, false)){
            new AcceptLicence(true);
        }
    }

    public AcceptLicence(boolean ask) {
        // A null owner and the modal flag make setVisible further down block the calling thread
        // until the dialog is disposed.
        super((JFrame)null,"Licence agreement",true);
        try {
            this.ask=ask;
            String fileName="LICENCE.TXT";
            content=new JEditorPane(getClass().getClassLoader().getResource(fileName));
            content.setEditable(false);
            startButton.addActionListener(this);
            quitButton.addActionListener(this);
            Container cp=getContentPane();
            addWindowListener(this);

            cp.setLayout(new BoxLayout(cp, BoxLayout.Y_AXIS));
            content.setBackground(new Color(220,220,255));
            cp.add(Box.createVerticalStrut(20));
            Box boxContent=Box.createHorizontalBox();
            boxContent.add(Box.createHorizontalStrut(20));
            JScrollPane scroll=new JScrollPane(content);
            boxContent.add(scroll);
            boxContent.add(Box.createHorizontalStrut(20));
            cp.add(boxContent);
            cp.add(Box.createVerticalStrut(20));

            Box buttonsBox=Box.createHorizontalBox();
            if(ask){
                cp.add(acceptCB);
                cp.add(Box.createVerticalStrut(20));

                // The 400-pixel strut pushes Start and Quit toward the right edge of the
                // 800-pixel-wide dialog.
                buttonsBox.add(Box.createHorizontalStrut(400));
                buttonsBox.add(startButton);
                buttonsBox.add(Box.createHorizontalStrut(20));
                buttonsBox.add(quitButton);
            }else{
                okButton.addActionListener(this);
                cp.add(okButton);
            }
            cp.add(buttonsBox);
            cp.add(Box.createVerticalStrut(20));
            pack();
            setSize(800,600);
            // Centres the dialog: on a 1920×1080 screen the 800×600 dialog lands at (560, 240).
            Dimension screenSize=Toolkit.getDefaultToolkit().getScreenSize();
            setLocation((int)(screenSize.getWidth()-getWidth())/2,(int)(screenSize.getHeight()-getHeight())/2);
            
            setVisible(true);
            scroll.scrollRectToVisible(new Rectangle(10, 10, 10, 10));
            JScrollBar bar=scroll.getVerticalScrollBar();
            bar.setValue(bar.getMinimum());
        } catch (IOException ex) {
            Logger.getLogger(AcceptLicence.class.getName()).log(Level.SEVERE, null, ex);
        }
    }

    public void actionPerformed(ActionEvent e) {
        if(e.getSource()==okButton){
            dispose();
            return;
        }
        // Any source other than OK and Start is treated as Quit, which ends the whole application
        // rather than just the dialog.
        if(e.getSource()==startButton){
            // An unticked checkbox leaves the dialog open after the message, so the user must tick
            // it or quit before the flag is written.
            if(acceptCB.isSelected()){
                dispose();
                preferences.putBoolean(AcceptLicence.LICENSE_ACCEPTED, true);
            }else{
                JOptionPane.showMessageDialog(null, "You must accept the license before you start","information", JOptionPane.INFORMATION_MESSAGE);
            }
        }else{
            //Quit button
            System.exit(0);
        }
        
    }

    public void windowOpened(WindowEvent windowEvent) {
    }

    public void windowClosing(WindowEvent windowEvent) {
        // Closing the window while asking counts as refusal and exits; in viewing mode it only
        // closes the dialog.
        if(ask){
            System.exit(0);
        }else{
            dispose();
        }
    }

    public void windowClosed(WindowEvent windowEvent) {
    }

    public void windowIconified(WindowEvent windowEvent) {
    }

    public void windowDeiconified(WindowEvent windowEvent) {
    }

    public void windowActivated(WindowEvent windowEvent) {
    }

    public void windowDeactivated(WindowEvent windowEvent) {
    }
}

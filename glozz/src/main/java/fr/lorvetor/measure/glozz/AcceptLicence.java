/*
 * Shows a modal licence dialog whose text is loaded from the classpath resource LICENCE.TXT, and
 * records acceptance in the user preferences. In ask mode the user must tick the checkbox and
 * press Start; that stores the acceptance flag, so later calls to checkForLicenseAccepted skip the
 * dialog. Quit, or closing the window, ends the JVM. Without ask mode, only an OK button is shown
 * and closing just disposes the dialog. The constructor calls setVisible on a modal dialog, so it
 * blocks until the dialog is disposed, and the caller resumes only after the user has answered.
 */
package fr.lorvetor.measure.glozz;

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

public class AcceptLicence extends JDialog implements ActionListener, WindowListener {

    /**
     * Preference node for the package of GlozzStandaloneUI, which is this package; it is static,
     * so every dialog reads and writes the same stored flag.
     */
    public static Preferences preferences = Preferences.userNodeForPackage(GlozzStandaloneUI.class);
    private static final String LICENSE_ACCEPTED = "licenseAccepted";
    private JButton startButton = new JButton("Start");
    private JButton quitButton = new JButton("Quit");
    private JCheckBox acceptCB = new JCheckBox("I agree");
    private JEditorPane content;
    private JButton okButton = new JButton("OK");
    private boolean ask;


    /**
     * Returns at once when the flag is already true (it defaults to false when absent); otherwise
     * it blocks in the modal dialog until Start succeeds or the JVM exits.
     */
    public static void checkForLicenseAccepted(){
        if(!preferences.getBoolean(LICENSE_ACCEPTED,false)){
            new AcceptLicence(true);
        }
    }

    /**
     * A failed load of the licence text raises IOException, which the catch logs; the rest of the
     * setup is skipped, so no dialog is shown.
     */
    public AcceptLicence(boolean ask) {
        // Null owner and modal true: the dialog has no parent frame and blocks input to the rest
        // of the application.
        super((JFrame) null, "Licence agreement", true);
        try {
            this.ask = ask;
            String fileName = "LICENCE.TXT";
            content = new JEditorPane(getClass().getClassLoader().getResource(fileName));
            content.setEditable(false);

            startButton.addActionListener(this);
            quitButton.addActionListener(this);

            Container cp = getContentPane();
            addWindowListener(this);
            cp.setLayout(new BoxLayout(cp, BoxLayout.Y_AXIS));

            content.setBackground(new Color(220,220,255));
            cp.add(Box.createVerticalStrut(20));

            Box boxContent = Box.createHorizontalBox();
            {
                boxContent.add(Box.createHorizontalStrut(20));

                JScrollPane scroll = new JScrollPane(content);
                boxContent.add(scroll);

                boxContent.add(Box.createHorizontalStrut(20));
                cp.add(boxContent);
                cp.add(Box.createVerticalStrut(20));

                Box buttonsBox = Box.createHorizontalBox();
                if (ask) {
                    cp.add(acceptCB);
                    cp.add(Box.createVerticalStrut(20));

                    // A 400-pixel strut pushes Start and Quit towards the right edge.
                    buttonsBox.add(Box.createHorizontalStrut(400));
                    {
                        buttonsBox.add(startButton);
                        buttonsBox.add(Box.createHorizontalStrut(20));
                        buttonsBox.add(quitButton);
                    }
                } else {
                    okButton.addActionListener(this);
                    cp.add(okButton);
                }

                cp.add(buttonsBox);
                cp.add(Box.createVerticalStrut(20));
                pack();
                // Overrides the size computed by pack with a fixed 800x600.
                setSize(800, 600);

                Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
                // Centres the dialog, e.g. on a 1920x1080 screen: x = (1920 - 800) / 2 = 560, y =
                // (1080 - 600) / 2 = 240.
                setLocation((int) (screenSize.getWidth() - getWidth()) / 2, (int) (screenSize.getHeight() - getHeight()) / 2);
                setVisible(true);

                scroll.scrollRectToVisible(new Rectangle(10, 10, 10, 10));
                JScrollBar bar = scroll.getVerticalScrollBar();
                bar.setValue(bar.getMinimum());
            }
        } catch (IOException ex) {
            Logger.getLogger(AcceptLicence.class.getName()).log(Level.SEVERE, null, ex);
        }
    }

    /**
     * OK is checked first, then Start; any other source, which can only be Quit here, exits the
     * JVM.
     */
    public void actionPerformed(ActionEvent e) {
        if (e.getSource() == okButton) {
            dispose();
            return;
        }
        if (e.getSource() == startButton) {
            if (acceptCB.isSelected()) {
                // dispose lets the blocked constructor return; the flag is written right after,
                // within this same handler.
                dispose();
                preferences.putBoolean(LICENSE_ACCEPTED,true);
            } else {
                JOptionPane.showMessageDialog(null, "You must accept the license before you start", "information", JOptionPane.INFORMATION_MESSAGE);
            }
        } else {
            System.exit(0);
        }
    }

    public void windowOpened(WindowEvent windowEvent) {
    }

    /**
     * In ask mode closing counts as refusal and ends the program; otherwise it behaves like OK.
     */
    public void windowClosing(WindowEvent windowEvent) {
        if (ask) {
            System.exit(0);
        } else {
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

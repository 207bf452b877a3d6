/*
 * Frame that is disposed, not exiting the program, when closed.
 */
package fr.lorvetor.measure.glozz;

import javax.swing.JFrame;
import javax.swing.JMenu;

public class GammaUI extends JFrame {

    public GammaUI() {
        super();
        setDefaultCloseOperation(DISPOSE_ON_CLOSE);
        JMenu fileMenu = new JMenu();
    }
}

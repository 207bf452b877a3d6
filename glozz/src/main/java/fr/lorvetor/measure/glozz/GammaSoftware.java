/*
 * Program entry point: runs the licence check, then starts the main standalone UI.
 */
package fr.lorvetor.measure.glozz;

public class GammaSoftware {

    public static void main(String[] args) {
        System.out.println("SYSTEM:"+System.getProperty("sun.arch.data.model")+"bits");
        AcceptLicence.checkForLicenseAccepted();
        GlozzStandaloneUI.main(args);
    }
}

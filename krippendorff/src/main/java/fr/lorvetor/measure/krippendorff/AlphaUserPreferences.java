/*
 * Holds user parameters through JckUserParameters, passing its own class to the superclass
 * constructor.
 */
package fr.lorvetor.measure.krippendorff;

import com.jacksay.sgarnish.parameters.JckUserParameters;

public class AlphaUserPreferences extends JckUserParameters {
    
    public AlphaUserPreferences(){
        super(AlphaUserPreferences.class);
    }
}

/*
 * Command-line entry point: given exactly one file path, it loads a corpus, prints it, measures it
 * with GlozzGammaMobius and prints the total.
 */
package fr.lorvetor.measure.glozz;

import fr.lorvetor.measure.model.CorpusImpl;
import fr.lorvetor.measure.utils.CorpusUtil;

import java.io.File;
import java.util.logging.Level;
import java.util.logging.Logger;

public class GlozzGammaConsole {

    public static void main(String[] args) {
        if (args.length != 1) {
            System.err.println("File path for annotations is required.");
            return;
        }
        
        String file = args[0];
        try {

            CorpusImpl corpus = (CorpusImpl) CorpusUtil.loadFromRichterFile(new File(file));
            System.out.println(corpus);

            GlozzGammaMobius gamma = new GlozzGammaMobius();
            double total = gamma.measure(corpus);
            System.out.println("Total: " + total);

        } catch (Exception ex) {
            // Any exception from loading, the cast or measuring is only logged, so main still
            // returns normally.
            Logger.getLogger(GlozzGammaConsole.class.getName()).log(Level.SEVERE, null, ex);
        }

    }
}

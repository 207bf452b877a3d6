/*
 * Builds a list of corpora from a directory in which each .txt or .csv file holds one corpus of
 * annotation units. It keeps the file names in a parallel list so that a corpus can be looked up
 * by name. parseRichterDirectory filters the directory and converts each file through
 * getAnnotationsFromRichterFile. It then wraps the units in a CorpusImpl and registers the corpus
 * with addCorpus. The String overloads only turn the path into a File, and one of them defaults
 * the size to AUTO_TEXT_SIZE.
 */
package fr.lorvetor.measure.glozz.model;

import fr.lorvetor.measure.glozz.GlozzLogger;
import fr.lorvetor.measure.model.CorpusImpl;
import fr.lorvetor.measure.model.IAnnotationSet;
import fr.lorvetor.measure.model.ICorpus;
import fr.lorvetor.measure.model.IUnit;
import fr.lorvetor.measure.utils.CSVToAnnotationSetAdapter;

import java.io.File;
import java.io.FileFilter;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;

public class CorpusSet extends ArrayList<ICorpus> {

    /**
     * Sentinel text size that tells parseRichterDirectory to derive each corpus size from its
     * units instead of using a fixed value.
     */
    public static final int AUTO_TEXT_SIZE = -1;
    public static final int DEFAULT_TEXT_TYPE = 0;
    
    /**
     * The name at position i belongs to the corpus at position i. Only addCorpus appends to both
     * lists, so a corpus added through the inherited add has no name and shifts the lookup of
     * every later name.
     */
    public ArrayList<String> corpusNames;
    
    public CorpusSet() {
        super();
        this.corpusNames = new ArrayList<String>();
    }

    public static CorpusSet parseRichterDirectory(File directory, int textSize, int textType) throws FileNotFoundException, IOException {
        GlozzLogger.debug("Parse richter directory {0}", directory);
        CorpusSet corpusSet = new CorpusSet();
        //Get files
        File corpusList[] = directory.listFiles(new FileFilter() {

            @Override
            public boolean accept(File file) {
                // Lower-casing the whole path makes the extension match case-insensitive, so
                // NOTES.TXT and data.Csv are both accepted.
                String path = file.getAbsolutePath().toLowerCase();
                return path.endsWith(".txt") || path.endsWith(".csv");
            }
        });
        // listFiles returns null when the path is not a directory or cannot be read, and that case
        // is reported as a missing file.
        if (corpusList == null) {
            throw new FileNotFoundException(directory.getPath());
        }
        GlozzLogger.prod("{0} file(s) loaded.", corpusList.length);
        //process
        for (File file : corpusList) {
            CorpusImpl c = new CorpusImpl(textSize, textType);
            c.getUnitSet().addAnnotationsFrom(getAnnotationsFromRichterFile(file));
            
            // Auto size
            if (textSize == AUTO_TEXT_SIZE) {
                // The text size becomes the largest end index among the units; for example, units
                // ending at 12, 40 and 35 give 40, and a file with no units gives 0.
                int lastEndUnit = 0;
                for (IUnit u : c.getUnitSet().getAnnotations()) {
                    lastEndUnit = Math.max(lastEndUnit, u.getEndIndex());
                }
                c.setTextSize(lastEndUnit);
            }
            
            corpusSet.addCorpus(c, file.getName());
        }

        return corpusSet;

    }
    
    public void addCorpus(ICorpus c, String name) {
        GlozzLogger.debug(name);
        this.add(c);
        corpusNames.add(name);
    }
    
    /**
     * Get corpus by name
     * @param name input file name
     * @return the corpus loaded from that file
     */
    public ICorpus getCorpusByName(String name) {
        // The name must be one passed to addCorpus, otherwise indexOf yields -1 and get throws
        // IndexOutOfBoundsException. When two corpora share a name, the first one added wins.
        int index = corpusNames.indexOf(name);
        return this.get(index);
    }

    public static CorpusSet parseRichterDirectory(String directory, int textSize, int textType) throws FileNotFoundException, IOException {
        return parseRichterDirectory(new File(directory), textSize, textType);
    }

    public static CorpusSet parseRichterDirectory(String directory, int textType) throws FileNotFoundException, IOException {
        return parseRichterDirectory(new File(directory), AUTO_TEXT_SIZE, textType);
    }

    public static IAnnotationSet<IUnit> getAnnotationsFromRichterFile(File corpusFile) throws FileNotFoundException, IOException {
        CSVToAnnotationSetAdapter adapter = new CSVToAnnotationSetAdapter(corpusFile.getAbsolutePath());
        return adapter.convert();
    }

    @Override
    public String toString() {
        String s = "CorpusSet {";
        for (ICorpus c : this) {
            s += c + "\n---\n";
        }
        s += "}";
        return s;
    }

}

/*
 * Holds the current CorpusSet for observers and swaps in a freshly parsed set when a directory is
 * loaded, telling the observers about the change.
 */
package fr.lorvetor.measure.glozz.model;

import fr.lorvetor.measure.model.ICorpus;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Observable;

/**
 * Wrap {@link CorpusSet} to make it {@link Observable}.
 */
public class CorpusSetObservable extends Observable {

    public static final int EVENT_CORPUS_SET_CHANGE = 1;
    private CorpusSet corpusSet;
    private boolean loaded = false;

    public CorpusSetObservable() {
        this(new CorpusSet());
    }

    public CorpusSetObservable(CorpusSet corpusSet) {
        this.corpusSet = corpusSet;
    }

    /**
     * The set and the loaded flag change only after parsing returns, so a failing parse leaves
     * both untouched. setChanged must come before notifyObservers, or Observable sends nothing.
     * Observers receive EVENT_CORPUS_SET_CHANGE as the argument.
     */
    public void loadFromPath(File path) throws FileNotFoundException, IOException {
        this.corpusSet = CorpusSet.parseRichterDirectory(path, CorpusSet.AUTO_TEXT_SIZE, CorpusSet.DEFAULT_TEXT_TYPE);
        loaded = true;
        setChanged();
        notifyObservers(CorpusSetObservable.EVENT_CORPUS_SET_CHANGE);
    }

    public String[] getCorpusNames() {
        return corpusSet.corpusNames.toArray(new String[0]);
    }

    public CorpusSet getCorpusSet() {
        return corpusSet;
    }

    public ICorpus getCorpus(String name) {
        return corpusSet.getCorpusByName(name);
    }

    public boolean isLoaded() {
        return loaded;
    }
}

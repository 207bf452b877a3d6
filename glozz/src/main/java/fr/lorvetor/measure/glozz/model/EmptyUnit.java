/*
 * Supplies one shared placeholder unit with no span, author, category or features, which fills an
 * alignment slot that has no real unit.
 */
package fr.lorvetor.measure.glozz.model;

import fr.lorvetor.measure.model.IAnnotation;
import fr.lorvetor.measure.model.IUnit;

import java.util.HashMap;

/**
 * A singleton impl of {@link IUnit}, representing an epsilon (empty) Unit
 */
public class EmptyUnit implements IUnit {

    /**
     * Created once, eagerly; UnitaryAlignment detects the empty unit by comparing references with
     * this instance.
     */
    private static EmptyUnit instance = new EmptyUnit();

    private EmptyUnit() {
        //private constructor
    }

    /**
     * Get the unique instance of empty unit.
     * @return the empty unit
     */
    public static EmptyUnit getInstance() {
        return instance;
    }

    @Override
    public int getStartIndex() {
        // Both indices are -1, so the unit covers no span of text.
        return -1;
    }

    @Override
    public int getEndIndex() {
        return -1;
    }

    public String getAuthor() {
        return null;
    }

    @Override
    public String getCategory() {
        return null;
    }

    @Override
    public String getId() {
        return "#EmptyUnit";
    }

    @Override
    public IAnnotation clone() {
        // Returning the same object keeps the instance unique, so identity checks still match
        // copies.
        return this;
    }

    public HashMap<String, String> getFeatureSet() {
        return null;
    }

    @Override
    public String toString() {
        return "#EmptyUnit";
    }

    /**
     * Author changes are silently ignored, while the index and category setters throw
     * UnsupportedOperationException.
     */
    @Override
    public void setAuthor(String author) {
        //void
    }

    @Override
    public void setStartIndex(int i) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public void setEndIndex(int i) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    public void setCategory(String string) {
        throw new UnsupportedOperationException("Not supported yet.");
    }
}

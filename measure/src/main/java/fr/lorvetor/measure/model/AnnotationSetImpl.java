package fr.lorvetor.measure.model;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 
 * 
 * @param <E>
 *            Le type des annotations maintenues dans l'ensemble.
 * 
 * 
 */
public class AnnotationSetImpl<E extends IAnnotation> implements
		IAnnotationSet<E> {

	// Onstant for sorting by a methode
	private static final int BY_AUTHOR = 1;

	/**
	 * Any sort code other than BY_AUTHOR groups by category.
	 */
	private static final int BY_CATEGORY = 2;

	private ArrayList<E> annotations;

	public AnnotationSetImpl() {
		super();
		this.annotations = new ArrayList<E>();
	}

	/**
	 * On doit pouvoir dupliquer (cloner) de manière un AnnotationSet en cloant
	 * ses éléments.
	 */
	@SuppressWarnings("unchecked")
	@Override
	public IAnnotationSet<E> clone() {
		AnnotationSetImpl<E> clone = new AnnotationSetImpl<E>();
		// Elements are cloned one by one, so the copy shares no annotation with this set.
		List<E> listClone = clone.getAnnotations();
		for (E e : annotations) {
			listClone.add((E) e.clone());
		}
		return clone;
	}

	@Override
	public void addAnnotation(E e) {
		annotations.add(e);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * fr.lorvetor.measure.model.IAnnotationSet#getAnnotations()
	 */
	@Override
	public List<E> getAnnotations() {
		// This is the live list, not a copy; callers that clear or add to it change this set.
		return annotations;
	}

	/**
	 * toString returns an exporttable string representation of the
	 * annotationSet.
	 */
	@Override
	public String toString() {
		String toReturn = "";
		for (E e : annotations) {
			// One line per annotation, each ending with a newline; an empty set gives "".
			toReturn += e.toString() + "\n";
		}
		return toReturn;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see fr.lorvetor.measure.model.IAnnotationSet#
	 * addAnnotationsFrom(fr.lorvetor.measure.model.IAnnotationSet)
	 */
	@Override
	public void addAnnotationsFrom(IAnnotationSet<E> annotationSet) {
		for (E annotation : annotationSet.getAnnotations()) {
			// References are added, not clones, so both sets then hold the same annotation
			// objects.
			annotations.add(annotation);
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see fr.lorvetor.measure.model.IAnnotationSet#
	 * getAnnotationSetByCategory()
	 */
	@Override
	public Map<String, IAnnotationSet<E>> getAnnotationSetByCategory() {
		return getAnnotationSetBy(BY_CATEGORY);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see fr.lorvetor.measure.model.IAnnotationSet#
	 * getAnnotationSetByAuthor()
	 */
	@Override
	public Map<String, IAnnotationSet<E>> getAnnotationSetByAuthor() {
		return getAnnotationSetBy(BY_AUTHOR);
	}

	protected Map<String, IAnnotationSet<E>> getAnnotationSetBy(int sortBy) {
		// Each group shares the annotation instances of this set and keeps their original order. A
		// null author or category becomes a null key.
		Map<String, IAnnotationSet<E>> map = new HashMap<String, IAnnotationSet<E>>();
		String sorter;
		for (E annotation : this.annotations) {
			// The string which we sort the annotation set by :
			sorter = (sortBy == BY_AUTHOR) ? annotation.getAuthor() : annotation.getCategory();
			// Create a new unit set if if the category doesn't exist.
			if (!map.containsKey(sorter)) {
				map.put(sorter, new AnnotationSetImpl<E>());
			}
			// Add the annotation into this category
			map.get(sorter).addAnnotation(annotation);
		}
		return map;
	}
}

package fr.lorvetor.measure.model;

/**
 * 
 * 
 * IUnit is an annotation linked ot the string of the corpus with indexes of
 * beginning and end. bi_index and ei_index are the begin index and the end
 * index relative to this annotation i.
 * 
 * 
 */
public interface IUnit extends IAnnotation {

	/**
	 * 
	 * @return the begin index of this annotation.
	 */
	int getStartIndex();

	/**
	 * Setting the beginning index of this annotation.
	 * 
	 * @param startIndex
	 *            Startindex to set
	 */
	void setStartIndex(int startIndex);

	/**
	 * 
	 * @return the endIndex of the unit.
	 */
	int getEndIndex();

	/**
	 * @param endIndex
	 *            the endIndex to set
	 */
	void setEndIndex(int endIndex);

}

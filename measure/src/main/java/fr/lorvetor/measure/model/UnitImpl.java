package fr.lorvetor.measure.model;

/**
 * 
 * IUnit pour une annotation sur une chaîne.
 * 
 * 
 * 
 */
public class UnitImpl extends AnnotationImpl implements IUnit {

	/**
	 * startIndex is the begin index relative to the string of the corpus. It
	 * is updatable after the corpus creation.
	 */
	private int startIndex;

	/**
	 * endIndex is the end index relative to the string of the corpus. It
	 * is updatable after the corpus creation.
	 */
	private int endIndex;

	/**
	 * Constructeur d'une IUnit.
	 * 
	 * @param author
	 * @param category
	 * @param startIndex
	 * @param endIndex
	 */
	public UnitImpl(String author, String category, int startIndex,
			int endIndex) {
		// The superclass builds a fresh timestamped id and an empty feature set for this unit.
		super(author, category);
		this.startIndex = startIndex;
		this.endIndex = endIndex;
	}

	@Override
	public IUnit clone() {
		UnitImpl u = new UnitImpl(author, category, startIndex, endIndex);
		// Overwrites the generated id and feature set with the source's, so the clone carries the
		// same id.
		u.setAsClone(this);
		return u;
	}

	/**
	 * @return the endIndex
	 */
	public int getEndIndex() {
		return endIndex;
	}

	/**
	 * @param endIndex
	 *            the endIndex to set
	 */
	public void setEndIndex(int endIndex) {
		this.endIndex = endIndex;
	}

	/**
	 * @return the startIndex
	 */
	public int getStartIndex() {
		return startIndex;
	}

	/**
	 * @param startIndex
	 *            the startIndex to set
	 */
	public void setStartIndex(int startIndex) {
		this.startIndex = startIndex;
	}

	/**
	 * overlap check if this annotation overlap another.
	 * 
	 * @param unit
	 *            the unit to check the overlap
	 * @return true if it overlaps
	 */
	public boolean overlap(IUnit unit) {
		// Intervals are compared as half-open, so units that only touch do not overlap. For
		// example, [0,5) and [5,8) give false, while [0,5) and [4,8) give true.
		return unit.getStartIndex() < this.getEndIndex() && this.getStartIndex() < unit.getEndIndex();
	}

	/**
	 * This method returns the string in this form:
	 * id,author,category,featureSet,startIndex,endIndex
	 */
	@Override
	public String toString() {
		// The start and end indexes follow the trailing comma left by the empty feature set.
		return super.toString() + "," + startIndex + "," + endIndex;
	}
}

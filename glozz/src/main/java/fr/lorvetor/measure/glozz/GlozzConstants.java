/*
 * Shared numeric defaults and flag values; GlozzEntropyMeasure implements this interface to use
 * them unqualified.
 */
package fr.lorvetor.measure.glozz;

public interface GlozzConstants {

	public static final double DEFAULT_EMPTY_DELTA = 1;

	public static final double NO_THRESHOLD = -1;
	public static final double DEFAULT_THRESHOLD = 2;
	public static final double DEFAULT_BASE_THRESHOLD = 1;

	public static final double DISSIMILARITY_WEIGHT_VOID_VOID_UNITS = 1;

	public static final boolean DEFAULT_USE_MUTUAL_REINFORCEMENT = false;

	/**
	 * Negative marker for a positive quantity that has not been computed yet.
	 */
	public static final double UNCALCULATED_POSITIVE_NUMBER = -1;

	public static final int WEIGHT_CALCULATION_SAME_AS_ALIGNEMENT = 0;
	public static final int WEIGHT_CALCULATION_CUSTOM = 1;

}

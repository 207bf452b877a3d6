package fr.lorvetor.measure.core;

/**
 * Raised when a measure, or the corpus it reads, can't be computed.
 */
public class MeasureException extends Exception {

	public MeasureException(String message) {
		super(message);
	}

	public MeasureException(String message, Throwable cause) {
		super(message, cause);
	}
}

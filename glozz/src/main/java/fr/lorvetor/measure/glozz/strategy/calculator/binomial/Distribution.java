/*
 * Holds one row of values indexed by rank, with an occurrence count, and measures the squared gap
 * between two rows of equal length.
 */
package fr.lorvetor.measure.glozz.strategy.calculator.binomial;

public class Distribution {
	private double[] values;
	private long nOccurrences;
	
	public Distribution(double[] values) {
		this(values,-1);
	}
	public Distribution(double[] values, long nOccurrences) {
		this.values = values;
		this.nOccurrences = nOccurrences;
	}
	
	public void increment() {
		nOccurrences++;
	}
	
	public void setValue(int rank, double v) {
		values[rank] = v;
	}
	
	public double getValue(int rank) {
		return values[rank];
	}
	
	public int size() {
		return values.length;
	}
	
	public long getNOccurrences() {
		return nOccurrences;
	}
	
	
	@Override
	public String toString() {
		return LoiBinomiale.tabToString(values);
	}
	
	public void print() {
		LoiBinomiale.printTab(values);
	}
	
	public double distance(Distribution other) throws Exception {
		return distance(this, other);
	}
	
	public static double distance(Distribution d1, Distribution d2) throws Exception {
		// Rows of different lengths cannot be compared, so a plain Exception is thrown.
		if(d1.values.length != d2.values.length) throw new Exception("wrong comparison");
		double d = 0;
		// Sums squared differences over every rank but the last and divides by length minus one;
		// e.g. rows 10, 20, 70 and 20, 20, 60 give (100 + 0) / 2 = 50.
		for(int i = 0; i < d1.values.length-1; i++) {
			d += Math.pow(d1.values[i] - d2.values[i],2);
		}
		d /= d1.values.length-1;
		return d;
	}

}

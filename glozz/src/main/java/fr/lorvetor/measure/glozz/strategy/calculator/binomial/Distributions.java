/*
 * Keeps a list of Distribution rows, where index i holds group size i+2, formats them for
 * printing, and scores a candidate set of rows against a reference set.
 */
package fr.lorvetor.measure.glozz.strategy.calculator.binomial;

import java.text.NumberFormat;
import java.util.ArrayList;

public class Distributions {
	public final static int N_ANNOT = 10;
	
	protected ArrayList<Distribution> distributions = new ArrayList<Distribution>();
	
	public static final NumberFormat nf = NumberFormat.getInstance();
	
	static {
		// Limits formatted numbers to two decimals; tabToString then swaps a comma decimal
		// separator for a dot.
		nf.setMaximumFractionDigits(2);
	}
	
	public void add(Distribution d) {
		distributions.add(d);
	}
	
	public int size() {
		return distributions.size();
	}
	
	
	public static void printTab(double[] t) {
		for(double d : t) System.out.print(""+d+"\t|\t");
		System.out.println();
	}
	
	public static String tabToString(double[] t) {
		String s = "";
		for(double d : t) s += nf.format(d).replace(',', '.')+" & ";
		return s;
	}
	
	@Override
	public String toString() {
		String s = "";
		s += "Distribution table\n";
		for(int i = 0; i < distributions.size(); i++) {
			s += ""+(i+2)+"\t|\t"+distributions.get(i)+"\n";
		}
		return s;
	}
	
	public static double compareToRef(Distributions ref, Distributions candidate) throws Exception {
		double d = 0;
		long totalOccurrences = 0;
		for(int i = 0; i < candidate.size(); i++) {
			// on applique la formule
			long n = candidate.distributions.get(i).getNOccurrences()*(i+2);
			if(n != 0) {
				totalOccurrences += n;
				d += (Distribution.distance(ref.distributions.get(i), candidate.distributions.get(i)))*n;
			}
		}
		// If every candidate row is empty, totalOccurrences is zero and the result is NaN.
		return d/totalOccurrences;
	}
}

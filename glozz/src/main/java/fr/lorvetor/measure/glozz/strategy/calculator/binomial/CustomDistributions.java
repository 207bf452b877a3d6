/*
 * Builds observed distributions from counts, with one Distribution per group size from 2 to
 * nAnnotators, each ranked by the smaller of two counts. feedWith accumulates raw tallies, and
 * terminate then turns each row into percentages of its occurrences, so terminate must run once,
 * after the last feedWith.
 */
package fr.lorvetor.measure.glozz.strategy.calculator.binomial;

public class CustomDistributions extends Distributions {
	
	public static CustomDistributions getTestInstance() {
		CustomDistributions dist = new CustomDistributions(4);
		dist.feedWith(0, 4);
		dist.feedWith(0, 4);
		dist.feedWith(0, 4);
		dist.feedWith(0, 4);
		dist.feedWith(1, 3);
		dist.feedWith(1, 3);
		dist.feedWith(1, 3);
		dist.feedWith(2, 2);
		dist.feedWith(1, 2);
		dist.feedWith(0, 3);
		dist.terminate();
		return dist;
	}

	public CustomDistributions(int nAnnotators) {
		for(int nA =2; nA <= nAnnotators; nA++) {
			int total = nA/2+1;
			double[] vals = new double[total];
			for(int i = 0; i < total; i++) {
				vals[i] = 0.0;
			}
			this.add(new Distribution(vals,0));
		}
	}

	public void feedWith(int nA, int nB) {
		int n = nA + nB;
		int i = Math.min(nA, nB);
		// Row n-2 holds group size n because the list starts at size 2; a sum below 2 or above
		// nAnnotators gives an index outside the list and an IndexOutOfBoundsException.
		Distribution d = distributions.get(n-2);
		d.setValue(i, d.getValue(i)+1.0);
		d.increment();
	}
	
	public void terminate() {
		System.out.println("Terminated");
		for(Distribution d : distributions) {
			for(int i = 0; i < d.size(); i++) {
				if(d.getNOccurrences() != 0) d.setValue(i, d.getValue(i)/d.getNOccurrences()*100.0);
			}
		}
	}
	
	

}

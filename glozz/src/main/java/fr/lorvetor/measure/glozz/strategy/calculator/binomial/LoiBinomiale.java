/*
 * Builds reference rows from a binomial law with probability pAB over group sizes 2 to n, where
 * rank k holds, as a percentage, the chance that one outcome occurs k or n-k times.
 * chooseForObservedDistributions scans candidate probabilities, compares each 10-annotator law
 * with the observed rows, and maps the closest one to a score between 0 and 1.
 */
package fr.lorvetor.measure.glozz.strategy.calculator.binomial;

public class LoiBinomiale extends Distributions {
	private double pAB;
	private double pNotAB;
	
	public LoiBinomiale(double pAB, int nAnnotators) {
		this.pAB = pAB;
		this.pNotAB = 1-pAB;
		this.computeMatrixTillN(nAnnotators);
	}
	
	public static void show10() throws Exception {
		double step = 0.05;
		int total = (int)(0.5/step);
		for(int i = 0; i <= total; i++) {
			double pK = step * i;
			LoiBinomiale loi = new LoiBinomiale(pK,10);
			System.out.println(""+nf.format(2*(0.5-pK)).replace(',', '.')+"&"+nf.format(pK).replace(',', '.')+"&"+loi.distributions.get(1).toString());
		}
	}
	
	public static void test2() throws Exception {
		Distributions custom = CustomDistributions.getTestInstance();
		System.out.println("Custom : "+ custom.toString());
		System.out.println(chooseForObservedDistributions(custom, 0.01));
	}
	
	public static void main(String[] args) throws Exception {
		test2();
		
	}
	
	private void computeMatrixTillN(int n) {
		for(int nAnnotators = 2; nAnnotators <= n; nAnnotators++) {
			this.add(new Distribution(this.computeForN(nAnnotators)));
		}
	}
	
	private double[] computeForN(int n) {
		int total = n/2+1;
		double[] vals = new double[total];
		for(int i = 0; i < total; i++) {
			vals[i] = computeForNRankI(n,i)*100.0;
		}
		return vals;		
	}
	
	private double computeForNRankI(int n, int k) {
		double p1 = pK(n,k);
		double p2 = pK(n,n-k);
		// si n est pair et i = n/2, on ne prend que p1, en éliminant le cas P(n/2) en double dans la série
		if(k == n/2 && n % 2 == 0) return p1;
		return p1+p2;
	}
	
	private double pK(int n, int k) {
		return cNP(n,k)*Math.pow(pAB,k)*Math.pow(pNotAB,n-k);
	}
	
	public static int cNP(int n, int p) {
		return fact(n)/fact(p)/fact(n-p);
	}
	
	public static int fact(int n) {
		int fact = 1;
		for(int i = 2; i <= n; i++) fact *= i;
		return fact;
	}
	
	public static double chooseForObservedDistributions(Distributions observed, double step) throws Exception {
		final int total = (int)(1/step);
		double[] results = new double[total+1];
		
		double pkMin = 0;
		double valMin = 0;
		for(int i = 0; i <= total; i++) {
			double pK = step * i;
			LoiBinomiale loi = new LoiBinomiale(pK,10);
			// on compare...
			results[i] = Distributions.compareToRef(loi, observed);
			// on regarde le min
			if(i == 0) {
				valMin = results[i];
			} else {
				// Only candidates in the first half can replace the minimum, and ties keep the
				// earlier pK. If pK 0 stays best, pkMin remains 0 and the method returns 1, while
				// a best pK of 0.5 returns 0.
				if(results[i] < valMin && i <= total/2) {
					valMin = results[i];
					pkMin = pK;
				}
			}
		}
		return (0.5-pkMin)*2;
	}

}

/*
 * Averages only the entries not below a small negative tolerance, so negative values are left out;
 * returns 0 when no entry qualifies.
 */
package fr.lorvetor.measure.glozz.strategy.calculator;

public class ArithmeticAverage implements IAverageCalculatorStrategy {
	
	@Override
	public double avg(double[] values) {
		int length = 0;
		double total = 0;
		for(int i = 0; i < values.length; i++) {
			if(values[i] >= -1e-8) {
				total += values[i];
				length++;
			}
		}
		if(length == 0) return 0;
		return total / length;
	}

	@Override
	public double avg(double[] values, double weightLessConsensualValue) {
		return avg(values);
	}
	
}

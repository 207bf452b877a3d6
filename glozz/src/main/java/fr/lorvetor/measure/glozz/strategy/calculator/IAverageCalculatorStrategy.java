/*
 * Contract for averaging an array, with or without an extra weight argument.
 */
package fr.lorvetor.measure.glozz.strategy.calculator;

public interface IAverageCalculatorStrategy {
	
	public double avg(double[] values);
	
	public double avg(double[] values, double weightLessConsensualValue);

}

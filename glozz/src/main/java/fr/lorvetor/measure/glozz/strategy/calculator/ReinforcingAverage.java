/*
 * Computes a weighted mean where each value's weight falls linearly from wMax, for a value at the
 * plain arithmetic mean, to wMin, for the value farthest from it, so values near the mean count
 * more. Both avg overloads overwrite wMin before calling avg1, which also records each weight in
 * valuesWeight. The constructor's wMin therefore holds only for direct calls to avg1, avgMin and
 * avgMax.
 */
package fr.lorvetor.measure.glozz.strategy.calculator;

public class ReinforcingAverage implements IAverageCalculatorStrategy {
	protected static final double DEFAULT_WEIGHT_LEST_CONSENSUAL_VALUE = 0.5;
	private double wMin = DEFAULT_WEIGHT_LEST_CONSENSUAL_VALUE;
	private final double wMax = 1;
	private double[] valuesWeight;
	
	public ReinforcingAverage(double weightLessConsensualValue) {
		this.wMin = weightLessConsensualValue;
	}
	
	public ReinforcingAverage() {
		this(DEFAULT_WEIGHT_LEST_CONSENSUAL_VALUE);
	}

	@Override
	public double avg(double[] values, double weightLessConsensualValue) {
		wMin = weightLessConsensualValue;
		return avg1(values);
	}
	
	@Override
	public double avg(double[] values) {
		return avg(values, DEFAULT_WEIGHT_LEST_CONSENSUAL_VALUE);
	}

	public double avg1(double[] values) {
		valuesWeight = new double[values.length];
		double avgNormal = new ArithmeticAverage().avg(values);
		double maxWeight = 0; //max distance to mean
		double sumWeight = 0;
		double sumValuesWeighted = 0;
		for(int i = 0; i < values.length; i++) {
			maxWeight = Math.max(maxWeight, Math.abs(values[i] - avgNormal));
		}
		// All values equal the mean, so returning here avoids dividing by a zero maxWeight below.
		if(maxWeight == 0) return avgNormal;
		for(int i = 0; i < values.length; i++) {
			final double currentValue = values[i];
			final double deltaValue = Math.abs(currentValue - avgNormal);
			// Example: values 0, 0, 3 have mean 1 and maxWeight 2, giving weights 0.75, 0.75 and
			// 0.5 with wMin 0.5, so the result is 1.5 / 2 = 0.75.
			double weight = ((maxWeight - deltaValue) / maxWeight) * wMax + (deltaValue / maxWeight) * wMin;
			final double reinforcedValue = weight * currentValue;
			sumWeight += weight;
			sumValuesWeighted += reinforcedValue;
			valuesWeight[i] = weight;
		}
		return sumValuesWeighted / sumWeight;
	}
	
	/**
	 * average that can't be upper the simple arithmetic average
	 */
	public double avgMin(double[] values) {
		return Math.min(avg1(values), new ArithmeticAverage().avg(values));
	}
	
	/**
	 * average that can't be lower than the simple arithmetic average
	 */
	public double avgMax(double[] values) {
		return Math.max(avg1(values), new ArithmeticAverage().avg(values));
	}
}

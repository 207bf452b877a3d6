package scpsolver.constraints;

/**
 * Stand-in for the outside linear-programming library (scpsolver) that no registry serves: the
 * row a.x = t of a linear program. The coefficients are copied, since callers reuse their array
 * for the next row.
 */
public class LinearEqualsConstraint {

	private final double[] coefficients;
	private final double target;
	private final String name;

	public LinearEqualsConstraint(double[] coefficients, double target, String name) {
		this.coefficients = coefficients.clone();
		this.target = target;
		this.name = name;
	}

	public double[] getCoefficients() {
		return coefficients;
	}

	public double getTarget() {
		return target;
	}

	public String getName() {
		return name;
	}
}

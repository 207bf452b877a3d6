package scpsolver.problems;

import java.util.ArrayList;
import java.util.List;

import scpsolver.constraints.LinearEqualsConstraint;

/**
 * Stand-in for the outside linear-programming library (scpsolver) that no registry serves: a
 * linear program min (or max) c.x over variables x_i >= 0, some of them binary, with equality
 * rows. Only the members this project calls; the solving is done by ojalgo (see SolverFactory).
 */
public class LinearProgram {

	private final double[] objective;
	private final boolean[] binary;
	private final List<LinearEqualsConstraint> constraints = new ArrayList<LinearEqualsConstraint>();
	private boolean minProblem;

	/** One variable per coefficient of the objective. */
	public LinearProgram(double[] objective) {
		this.objective = objective.clone();
		this.binary = new boolean[objective.length];
	}

	public void setMinProblem(boolean minProblem) {
		this.minProblem = minProblem;
	}

	public boolean isMinProblem() {
		return minProblem;
	}

	/** Variable i may only take the values 0 and 1. */
	public void setBinary(int i) {
		binary[i] = true;
	}

	public boolean isBinary(int i) {
		return binary[i];
	}

	public void addConstraint(LinearEqualsConstraint constraint) {
		constraints.add(constraint);
	}

	public List<LinearEqualsConstraint> getConstraints() {
		return constraints;
	}

	public double[] getObjective() {
		return objective;
	}
}

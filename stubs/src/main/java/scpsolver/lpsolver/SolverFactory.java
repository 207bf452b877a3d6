package scpsolver.lpsolver;

import org.ojalgo.optimisation.Expression;
import org.ojalgo.optimisation.ExpressionsBasedModel;
import org.ojalgo.optimisation.Optimisation;
import org.ojalgo.optimisation.Variable;

import scpsolver.constraints.LinearEqualsConstraint;
import scpsolver.problems.LinearProgram;

/**
 * Stand-in for the outside linear-programming library (scpsolver) that no registry serves. The
 * default solver hands the program to ojalgo's mixed-integer solver: every variable is >= 0,
 * binary ones are kept to 0 or 1 (the relaxation alone may stop at fractions).
 */
public class SolverFactory {

	public static LinearProgramSolver newDefault() {
		return SolverFactory::solveWithOjalgo;
	}

	private static double[] solveWithOjalgo(LinearProgram lp) {
		double[] objective = lp.getObjective();
		ExpressionsBasedModel model = new ExpressionsBasedModel();
		Variable[] x = new Variable[objective.length];
		for (int i = 0; i < x.length; i++) {
			x[i] = model.addVariable("x" + i).lower(0).weight(objective[i]);
			if (lp.isBinary(i)) {
				x[i].binary();
			}
		}
		for (LinearEqualsConstraint c : lp.getConstraints()) {
			Expression row = model.addExpression(c.getName()).level(c.getTarget());
			double[] a = c.getCoefficients();
			for (int i = 0; i < a.length; i++) {
				if (a[i] != 0) {
					row.set(x[i], a[i]);
				}
			}
		}
		Optimisation.Result result = lp.isMinProblem() ? model.minimise() : model.maximise();
		if (!result.getState().isFeasible()) {
			throw new IllegalStateException("No solution to the linear program: " + result.getState());
		}
		double[] solution = new double[x.length];
		for (int i = 0; i < solution.length; i++) {
			double value = result.doubleValue(i);
			solution[i] = lp.isBinary(i) ? Math.round(value) : value;
		}
		return solution;
	}
}

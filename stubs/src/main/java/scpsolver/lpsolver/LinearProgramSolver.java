package scpsolver.lpsolver;

import scpsolver.problems.LinearProgram;

/**
 * Stand-in for the outside linear-programming library (scpsolver) that no registry serves: a
 * solver returning the value of each variable at the optimum.
 */
public interface LinearProgramSolver {

	double[] solve(LinearProgram lp);
}

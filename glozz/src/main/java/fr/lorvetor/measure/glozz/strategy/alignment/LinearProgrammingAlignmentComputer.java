package fr.lorvetor.measure.glozz.strategy.alignment;

import fr.lorvetor.measure.glozz.model.UnitaryAlignment;
import fr.lorvetor.measure.glozz.model.UnitaryAlignmentSet;
import fr.lorvetor.measure.model.ICorpus;
import fr.lorvetor.measure.model.IUnit;

import java.util.List;

import scpsolver.constraints.LinearEqualsConstraint;
import scpsolver.lpsolver.LinearProgramSolver;
import scpsolver.lpsolver.SolverFactory;
import scpsolver.problems.LinearProgram;

/**
 * From a set of alignments, an algorithm is performed to select the most
 * suitable alignments. This algorithm uses linear programming in order to find
 * the best combination of units.
 *
 *
 */
public class LinearProgrammingAlignmentComputer implements IPossibleAlignmentComputer {

    private long total = 0;
    private ICorpus corpus;

    /**
     * Set the used corpus
     *
     * @param corpus for analyze
     */
    public LinearProgrammingAlignmentComputer(ICorpus corpus) {
        this.corpus = corpus;
    }

    @Override
    public UnitaryAlignmentSet calculate(UnitaryAlignmentSet unitaryAlignmentSet) {
        System.currentTimeMillis();
        // Each corpus unit gets one equality constraint. A unit held by no alignment makes the
        // program infeasible.
        List<IUnit> units = corpus.getUnitSet().getAnnotations();

        List<UnitaryAlignment> alignments = unitaryAlignmentSet.getList();

        double[] weights = new double[alignments.size()];
        for (int i = 0; i < weights.length; i++) {
            weights[i] = alignments.get(i).getWeight();
        }

        // The alignment weights are the objective coefficients, so the solver minimises the total
        // weight of the selection.
        LinearProgram lp = new LinearProgram(weights);
        lp.setMinProblem(true);

        for (int i = 0; i < weights.length; i++) {
            // Binary variables make each alignment either fully selected or not selected.
            lp.setBinary(i);
        }

        // each unit must belong to exactly one selected alignment
        double[] presenceDuneUnitDansUnUniaryAlignment = new double[weights.length];
        // Gives the constraints the names c0, c1 and so on.
        int cpt = 0;
        for (IUnit unit : units) {
            for (int i = 0; i < weights.length; i++) {
                // Entry i is 1 when alignment i holds the unit, so exactly one selected alignment
                // may contain it.
                presenceDuneUnitDansUnUniaryAlignment[i] = alignments.get(i).contains(unit) ? 1 : 0;
            }
            lp.addConstraint(new LinearEqualsConstraint(presenceDuneUnitDansUnUniaryAlignment, 1, "c" + (cpt++)));
        }

        LinearProgramSolver solver = SolverFactory.newDefault();
        
        double[] sol = solver.solve(lp);

        UnitaryAlignmentSet resultSet = new UnitaryAlignmentSet();
        for (int i = 0; i < sol.length; i++) {
            // Binary variables are 0 or 1, so any positive value means the alignment was selected.
            if (sol[i] > 0) {
                resultSet.add(alignments.get(i));
            }
        }
        return resultSet;
    }
}

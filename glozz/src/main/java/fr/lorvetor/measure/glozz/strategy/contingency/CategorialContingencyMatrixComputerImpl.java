/*
 * Counts, over a set of corpora, how often units of each pair of categories end up in the same
 * alignment. It first collects every category from all corpora to size a square matrix. It then
 * aligns each corpus with the given dissimilarity computer, filters the alignments through the
 * nibbler, and adds one to the cell (category of u, category of v) for every pair of non-empty
 * units in an alignment. getCategorialContingencyMatrix computes only on its first call and
 * afterwards returns the stored matrix, whatever arguments it is given.
 */
package fr.lorvetor.measure.glozz.strategy.contingency;

import com.jacksay.matrix.MatrixNumeric;

import fr.lorvetor.measure.glozz.GlozzLogger;
import fr.lorvetor.measure.glozz.model.CorpusSet;
import fr.lorvetor.measure.glozz.model.EmptyUnit;
import fr.lorvetor.measure.glozz.model.UnitaryAlignment;
import fr.lorvetor.measure.glozz.model.UnitaryAlignmentSet;
import fr.lorvetor.measure.glozz.strategy.alignment.AlignmentComputerSimple;
import fr.lorvetor.measure.glozz.strategy.alignment.IAlignmentComputer;
import fr.lorvetor.measure.glozz.strategy.alignment.IPossibleAlignmentComputer;
import fr.lorvetor.measure.glozz.strategy.alignment.PossibleAlignmentComputerNibbler;
import fr.lorvetor.measure.glozz.strategy.dissimilarity.IDissimilarityComputer;
import fr.lorvetor.measure.model.ICorpus;
import fr.lorvetor.measure.model.IUnit;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CategorialContingencyMatrixComputerImpl implements ICategorialContingencyMatrixComputer {
	
	private List<String> categories;
	private CorpusSet corpus;
	private MatrixNumeric<String> contingenceMatrix;

	public void calculateCategorialContingencyMatrix(CorpusSet corpusSet, IDissimilarityComputer dissimilarityComputer) {
		categories = new ArrayList<String>();
		 Map<String, Integer> counter = new HashMap<String, Integer>();
		for(ICorpus c : corpusSet) {
			for(String s : c.getUnitSet().getAnnotationSetByCategory().keySet()) {
				if(!categories.contains(s)) {
					categories.add(s);
					counter.put(s, 0);
				}
			}
		}
		contingenceMatrix = new MatrixNumeric<String>(categories,0d);
		GlozzLogger.debug("{0} category(ies) found in corpus set : {1}",categories.size(),categories);
		IAlignmentComputer alignmentComputer = new AlignmentComputerSimple();
		IPossibleAlignmentComputer iPossibleAlignmentComputer = new PossibleAlignmentComputerNibbler();
		// pour chaque corpus du corpusset
		for(ICorpus c : corpusSet) {
			UnitaryAlignmentSet uas = alignmentComputer.getUnitaryAlignmentSet(c, dissimilarityComputer);
			UnitaryAlignmentSet alignment = iPossibleAlignmentComputer.calculate(uas);
			GlozzLogger.prod("Given unitary alignement before nibbler : "+uas.size());
			GlozzLogger.prod("Given unitary after nibbler : "+alignment.size());
			int pairs = 0;
			// pour chaque alignment
			for(UnitaryAlignment unitaryAlignment : alignment) {
				// on fait tous les binômes
				for(int i = 0; i < unitaryAlignment.givenSize()-1; i++) {
					IUnit u = unitaryAlignment.getUnits()[i];
					// Empty units are matched by identity with the shared EmptyUnit instance and
					// form no pair.
					if(u != EmptyUnit.getInstance()) {
						for(int j=i+1;j < unitaryAlignment.givenSize(); j++) {
							IUnit v = unitaryAlignment.getUnits()[j];
							
							if(v != EmptyUnit.getInstance()) {
								String cu = u.getCategory();
								String cv = v.getCategory();
								double value = contingenceMatrix.getValue(cu, cv);
								// Two units of the same category add to the diagonal cell.
								contingenceMatrix.setValue(cu, cv, value+1);
								pairs++;
							}
						}
					}
				}
			}
			GlozzLogger.prod("Pairs with non-empty units: "+pairs);
		}
	}

	@Override
	public MatrixNumeric<String> getCategorialContingencyMatrix(CorpusSet corpusSet,
			IDissimilarityComputer dissimilarityComputer) {
		if(contingenceMatrix == null) calculateCategorialContingencyMatrix(corpusSet, dissimilarityComputer);
		return contingenceMatrix;
	}

}

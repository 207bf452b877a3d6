package fr.lorvetor.measure.glozz.strategy.contingency;

import com.jacksay.matrix.MatrixNumeric;

import fr.lorvetor.measure.glozz.model.CorpusSet;
import fr.lorvetor.measure.glozz.strategy.dissimilarity.IDissimilarityComputer;

/**
 * The matrix is keyed by category name on both axes; the shown implementation keeps its first
 * result.
 */
public interface ICategorialContingencyMatrixComputer {
	
	/**
	 * Calculate the categorial contingency matrix for a given corpus set. The dissimilarity
	 * computer is used to create the unitary alignments.
	 */
	MatrixNumeric<String> getCategorialContingencyMatrix(CorpusSet corpusSet, IDissimilarityComputer dissimilarityComputer);

}

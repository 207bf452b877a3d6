/*
 * Implements the entropy strategy for a unitary alignment, keeping the GlozzEntropyMeasure given
 * at construction so subclasses can reach its dissimilarity computer.
 */
package fr.lorvetor.measure.glozz.strategy.entropy;

import fr.lorvetor.measure.glozz.GlozzEntropyMeasure;
import fr.lorvetor.measure.glozz.model.UnitaryAlignment;
import fr.lorvetor.measure.glozz.strategy.dissimilarity.IDissimilarityComputer;

public class EntropyComputerImpl implements IEntropyComputer {

    private GlozzEntropyMeasure glozzMeasure;

    public EntropyComputerImpl(GlozzEntropyMeasure glozzMeasure) {
        this.glozzMeasure = glozzMeasure;
    }

    /**
     * Asks the measure on every call instead of caching, so it returns whatever computer the
     * measure holds at that moment.
     */
    protected IDissimilarityComputer getDissimilarityComputer(){
        return glozzMeasure.getDissimilarityComputer();
    }

    @Override
    public double measure(UnitaryAlignment unitaryAlignment) {
        return 0;
    }
}

/*
 * Strategy contract that maps one unitary alignment to a double score.
 */
package fr.lorvetor.measure.glozz.strategy.entropy;

import fr.lorvetor.measure.glozz.model.UnitaryAlignment;

public interface IEntropyComputer {

    public double measure(UnitaryAlignment unitaryAlignment);

}

package fr.lorvetor.measure.glozz;

import fr.lorvetor.measure.core.MeasureException;
import fr.lorvetor.measure.glozz.model.CorpusSet;
import fr.lorvetor.measure.model.AMCoreConstants;
import fr.lorvetor.measure.model.CorpusImpl;
import fr.lorvetor.measure.model.IAnnotationSet;
import fr.lorvetor.measure.model.ICorpus;
import fr.lorvetor.measure.model.IUnit;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Map;

/**
 * Calcule l'expected sur des textes générés en mélangeant des annotateurs tirés de textes différents.
 */
public class GlozzExpectedCorpusSet { 
	
	private CorpusSet corpusSet;
	
	/**
	 * Stays -1 until measure completes without a NaN result.
	 */
	private double expected = -1;

	private int numberOfBlinkText;

	public GlozzExpectedCorpusSet(CorpusSet corpusSet) {
		this.corpusSet = corpusSet;
	}

	public GlozzExpectedCorpusSet() {
		this(new CorpusSet());
	}

	
	public void setCorpusSet(CorpusSet corpusSet) {
		this.corpusSet = corpusSet;
	}

	public void loadCorpusSet(String directory) throws FileNotFoundException, IOException {
		loadCorpusSet(directory,CorpusSet.AUTO_TEXT_SIZE,CorpusSet.DEFAULT_TEXT_TYPE);
	}
	
	/**
	 * textType is ignored as well, since the parse always receives 0.
	 */
	public void loadCorpusSet(String directory, int textSize , int textType) throws FileNotFoundException, IOException {
		// le paramètre de taille de texte n'est pas utilisé
		corpusSet = CorpusSet.parseRichterDirectory(directory, CorpusSet.DEFAULT_TEXT_TYPE);
	}

	
	
	
	public double measure(GlozzEntropyMeasure entropyMeasure, int amount) throws MeasureException {  
		double observersAverageSize = computeObserverAverageSize();
		
		double total = 0;

		
		System.out.println("Calcul de l'expected -----------------");
		System.out.println("amount="+amount);
		double sommePourVariance = 0;
		int measured = 0;
		
		GlozzLogger.prod("-");
		GlozzLogger.prod("### EXPECTED ,Generate" + amount + " text(s) for expected computation.");
		// compute expected
		for(int i = 0; i < amount; i++) {
			// Every generated text has size 1000 and uses the truncated mean observer count: an
			// average of 2.6 gives 2 (at most the number of texts).
			ICorpus generated = generateMixedText(1000, (int)observersAverageSize);
			try{
				double entropy = entropyMeasure.measure(generated);
				total+=entropy;
				sommePourVariance+= (entropy*entropy);
				measured++;
			} catch(Exception ex) {
				ex.printStackTrace();
				System.err.print(generated.toString());
			}
		}
		// A draw that throws is left out of the mean and the variance. When no draw succeeds (or
		// amount is 0) this gives NaN and so the exception below.
		double result = total/measured;
		
		// Population variance computed as E[x²] − mean².
		double variance = (sommePourVariance /measured) - result*result;
		System.out.println("Moyenne = "+result+ "  Ecart type="+Math.sqrt(variance));
		System.out.println("Variance = " + variance);
		
		GlozzLogger.prod("Expected {0}/{1} = {2}\n",total,measured,result);
		
		if(Double.isNaN(result)) { 
			throw new MeasureException("Expected null !!!!");
		}
		
		this.expected = result; // for later reference
		
		return result;
	}
		
	public double getExpected(){
		return expected;
	}
	
	
	// generate a text of the given size with the annotations of the given number of observers, each drawn from a different text.
	public ICorpus generateMixedText(int size, int observers) {
		
		CorpusImpl corpus = new CorpusImpl(size,AMCoreConstants.CORPUS_TYPE_REGULAR);
		// Each text gives at most one annotator per generated corpus, so a set of fewer texts than
		// observers gives one annotator per text.
		boolean [] drawed = new boolean[corpusSet.size()];
		
		
		int annotatorID = 0;
		
		for(int i = 0; i < Math.min(observers, corpusSet.size()); i++) { 
			
			int random = (int)(Math.random() * corpusSet.size());
			// already selected text ? then draw again ...
			if(drawed[random]) { i--; continue; }

			drawed[random] = true;
		
			// otherwise select the text and draw a random annotator from it

			ICorpus corpusSelected = corpusSet.get(random);
			// Names A0, A1, … are distinct, so two drawn annotators who had the same name in their
			// own texts stay separate.
			String virtualObserverName = "A"+(annotatorID++);

			Map<String, IAnnotationSet<IUnit>>  observersAnnotations = corpusSelected.getUnitSet().getAnnotationSetByAuthor(); 
			// Picks one annotator of the chosen text uniformly.
			String selectedObserver = new ArrayList<String>(observersAnnotations.keySet()).get((int)(Math.random() * observersAnnotations.keySet().size() ));
			IAnnotationSet<IUnit> annotations = observersAnnotations.get(selectedObserver).clone();
			
			for(IUnit u : annotations.getAnnotations()) {
				u.setAuthor(virtualObserverName);
			}
					
			// add the random observer annotations to our new text ! 
			corpus.getUnitSet().addAnnotationsFrom(annotations);
		}
		
		return corpus;
		
	}

	// compute the average observers annotations by text.
	private double computeObserverAverageSize() {
		
		double total =0;
		for(ICorpus c : corpusSet) 
			total += c.getUnitSet().getAnnotationSetByAuthor().keySet().size();
		
		// An empty corpus set gives NaN, since 0.0/0 is NaN.
		return  total / corpusSet.size();
	}
	
	
}

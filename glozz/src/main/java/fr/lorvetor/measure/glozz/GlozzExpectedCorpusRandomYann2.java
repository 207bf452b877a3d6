package fr.lorvetor.measure.glozz;

import fr.lorvetor.measure.core.MeasureException;
import fr.lorvetor.measure.model.CorpusImpl;
import fr.lorvetor.measure.model.IAnnotationSet;
import fr.lorvetor.measure.model.ICorpus;
import fr.lorvetor.measure.model.IUnit;

import java.util.ArrayList;

/**
 * Estimates the expected entropy by repeatedly rebuilding the corpus with each drawn author's
 * units shifted to a random start, then averaging the entropy of these generated corpora.
 */
public class GlozzExpectedCorpusRandomYann2 {

	double weight;
	double unitsLenght;
	double alignmentsLength;
	
	private static final int NB_ITERATIONS = 30;
	private static final int LIMIT = 5000;
	int cross = 0;

	/**
	 * Calcul l'espérance en prenant le corpus tel quel, puis en le déplaçant chacun des auteurs à des
	 * positons aléatoires (qui est la position de départ du premier aligment) et non plus la totalité 
	 * du corpus.
	 * @param entropy la mesure d'entropie appliquée à chaque corpus généré
	 * @param c le corpus de référence
	 * @param precision précision relative souhaitée, en pourcentage
	 * @return l'entropie moyenne des corpus générés, ou NaN si le calcul est impossible
	 * @throws MeasureException
	 */
	public double calculate(GlozzEntropyMeasure entropy, ICorpus c,int precision) throws MeasureException {
		long total = 0;
		for(IUnit u : c.getUnitSet().getAnnotations()) {
			total += (u.getEndIndex() - u.getStartIndex());
		}
		// The spacing is the mean unit length, truncated: 120 characters over 40 units gives 3. An
		// empty unit set makes this divide by zero, and a mean below 1 makes the next division
		// throw.
		int minDistance = (int)(total / c.getUnitSet().getAnnotations().size());
				
		int numberOfPossiblePositions = c.getTextSize() / minDistance;
		boolean [] positionDeDepartDisponible = new boolean[c.getTextSize()];
		 
		double entropyTotal = 0;
		
		cross = 0;
		
		Object[] authors = c.getUnitSet().getAnnotationSetByAuthor().keySet().toArray(); 
		// Returns NaN when the text holds fewer spacing-wide slots than there are authors.
		if(numberOfPossiblePositions < authors.length){ return Double.NaN; };
		ArrayList<Double> values = new ArrayList<Double>();
		
		/** Pour utiliser l'estimateur + précis on modifie le nb d'itération */
		int borne = NB_ITERATIONS;
		
		for(int i = 0; i < borne; i++) {
			ICorpus generated = new CorpusImpl(c.getTextSize(),c.getCorpusType());
			
			// On active toutes les pos de départ
			for(int a = 0 ; a< positionDeDepartDisponible.length ;a++){positionDeDepartDisponible[a] = true;} 
			
			// Authors are drawn with replacement, so one author can be copied several times and
			// another not at all. Each draw gets its own FakeAuthor_j name.
			for(int j = 0 ; j < authors.length ; j++) {
				// On choisit un auteur au hasard
				Object author = authors[(int)(Math.random() * authors.length)];
				// et on récupère les annotations qui s'y rapportent :
				IAnnotationSet<IUnit> annotationsAuthor = c.getUnitSet().getAnnotationSetByAuthor().get(author);
				// on choisit une pos aléatoire
				int moving = (int)(Math.random() * c.getTextSize());
				// on vérifie qu'elle n'a pas été choisi :
				while(!positionDeDepartDisponible[moving]){
					// Probes forward from the drawn position, wrapping to 0, until it finds a free
					// start.
					moving++;
					if(moving == c.getTextSize()) moving=0;
				}
				// On la marque comme utilisée : minDistance positions, comme le suppose le test du nombre d'auteurs
				for(int a= - minDistance/2; a<= (minDistance-1)/2;a++){
					int b =a+moving;
					if(b>=c.getTextSize()) b-=c.getTextSize();
					if(b<0) b+=c.getTextSize();
					positionDeDepartDisponible[b]=false;
				}

				/* On ajoute les annotations au corpus genere en décalant les annotations 
				 * par la distance tirée aléatoirement.
				 */
				for(IUnit u : annotationsAuthor.getAnnotations()) {
					IUnit uClone = (IUnit)u.clone();
					uClone.setAuthor("FakeAuthor_"+j);
					uClone.setStartIndex(uClone.getStartIndex() + moving);
					uClone.setEndIndex(uClone.getEndIndex() + moving);

					// si ça dépasse, on remonte au debut du corpus
					if(uClone.getStartIndex() >= c.getTextSize()) {
						uClone.setStartIndex(uClone.getStartIndex()-c.getTextSize());
						uClone.setEndIndex(uClone.getEndIndex()-c.getTextSize());
					}
					generated.getUnitSet().addAnnotation(uClone);
				}
			}
			
			double thatEntropy = entropy.measure(generated);

			
			entropyTotal+=thatEntropy;
			values.add(thatEntropy);
			
			/* Uniquement si on utilise l'estimateur */
			if(i==borne-1){
				// calcul de la moyenne:
				double moy=0;
				for(int z=0;z<values.size();z++) moy+=values.get(z);
				moy /= values.size();
				// calcul de l'écart type :
				double var =0;
				for(int z=0;z<values.size();z++) var+= Math.pow((values.get(z)-moy), 2);
				var /= values.size();
				double standardDev =  Math.sqrt(var);
				// calcul de l'écart type estimé :
				double sigma = standardDev * Math.sqrt(values.size() / (values.size() - 1.0) );
				// calcul de l'écart type relatif :
				double relativeStandard = sigma / moy ;
			
				// calcul du nb d'échantillons requis (risque de 95%)
				double prec=precision/100.;
				// Sample size for a 95% interval: relative deviation 0.1 at 5% precision gives
				// (1.96*0.1/0.05)^2 = 15.4, so 16. If this is not above i, the loop ends.
				// Otherwise the check runs again at the new bound.
				borne=(int)Math.pow((1.96 * relativeStandard /prec),2)+1;
				if(borne>LIMIT) return Double.NaN; // on ne dépasse pas 
			}
			/* Fin partie estimateur */
			
		}
		
		// Averages every generated corpus, including the ones past the first 30.
		return entropyTotal /values.size();
	}
	
	
	
	/**
	 * Espérance par units
	 */
	public double expByUnits(){
		return weight/unitsLenght;
	}
	
	/**
	 * Espérance par alignements
	 */
	public double expByAlignments(){
		return weight/alignmentsLength;
	}


}

package fr.lorvetor.measure.glozz;

import fr.lorvetor.measure.core.MeasureException;
import fr.lorvetor.measure.model.CorpusImpl;
import fr.lorvetor.measure.model.IAnnotationSet;
import fr.lorvetor.measure.model.ICorpus;
import fr.lorvetor.measure.model.IUnit;

import java.util.ArrayList;
import java.util.Collections;

/**
 * Same random shifting as GlozzExpectedCorpusRandomYann2, but it also keeps a per-category mean
 * entropy in resultK.
 */
public class GlozzExpectedCorpusRandomYann2SpecialK{

	double weight;
	double unitsLenght;
	double alignmentsLength;
	
	private static final int NB_ITERATIONS = 30;
	private static final int LIMIT = 5000;
	int cross = 0;
	private double[]resultK;
	
	/**
	 * Returns null before the first calculate. After an early NaN return, it holds the zero-filled
	 * array created at the start of that call.
	 */
	public double[]getResultK(){
		return resultK;
	}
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
	public double calculate(GlozzEntropyMeasureSpecialPureCat entropy, ICorpus c,int precision) throws MeasureException {
		// The categories are sorted so that index j means the same category here and in
		// entropy.getResultK().
		ArrayList<String> categories = new ArrayList<String>(c.getUnitSet().getAnnotationSetByCategory().keySet());
		Collections.sort(categories);
		
		double []totalK = new double[categories.size()];
		int []nK = new int[categories.size()];
		resultK = new double[categories.size()];
		for(int i =0;i<totalK.length;i++) {totalK[i]=0; nK[i]=0;}
		
		
		
		long total = 0;
		for(IUnit u : c.getUnitSet().getAnnotations()) {
			total += (u.getEndIndex() - u.getStartIndex());
		}
		// Mean unit length, truncated. An empty unit set divides by zero, and a mean below 1 makes
		// the next line throw.
		int minDistance = (int)(total / c.getUnitSet().getAnnotations().size());
		int numberOfPossiblePositions = c.getTextSize() / minDistance;
		boolean [] positionDeDepartDisponible = new boolean[c.getTextSize()];
		 
		double entropyTotal = 0;
		cross = 0;
		
		Object[] authors = c.getUnitSet().getAnnotationSetByAuthor().keySet().toArray(); 
		if(numberOfPossiblePositions < authors.length){ return Double.NaN; };
		/**	 dans ce tableau on met les entropy valides, pour la variance */
		ArrayList<Double> values = new ArrayList<Double>();
		
		/** Pour utiliser l'estimateur + précis on modifie le nb d'itération */
		int compteur = 0;
		int borne = NB_ITERATIONS;
		for(int i = 0; i < borne; i++) {
			// Counts every attempt, including the ones rejected as NaN, so repeated NaN entropies
			// stop after LIMIT draws instead of looping forever.
			if(++compteur > LIMIT) return Double.NaN;
			ICorpus generated = new CorpusImpl(c.getTextSize(),c.getCorpusType());
			
			// On active toutes les pos de départ
			for(int a = 0 ; a< positionDeDepartDisponible.length ;a++){positionDeDepartDisponible[a] = true;} 
			
			// Authors are drawn with replacement, and each draw is renamed FakeAuthor_j.
			for(int j = 0 ; j < authors.length ; j++) {
				// On choisit un auteur au hasard
				Object author = authors[(int)(Math.random() * authors.length)];
				// et on récupère les annotations qui s'y rapportent :
				IAnnotationSet<IUnit> annotationsAuthor = c.getUnitSet().getAnnotationSetByAuthor().get(author);
				// on choisit une pos aléatoire
				int moving = (int)(Math.random() * c.getTextSize());
				// on vérifie qu'elle n'a pas été choisi :
				while(!positionDeDepartDisponible[moving]){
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
			
			double thatEntropy = entropy.measure(generated,categories);
			// A NaN entropy is redrawn under the same index, so it never enters the mean or the
			// variance.
			if(Double.isNaN(thatEntropy)){
				i--;
				continue;
			}

			entropyTotal += thatEntropy;
			// Each category keeps its own count and skips its NaN values, so categories can be
			// averaged over different numbers of corpora.
			for(int j=0;j<totalK.length;j++) {
				if(!Double.isNaN(entropy.getResultK()[j])){
					totalK[j]+=entropy.getResultK()[j]; 
					nK[j]++;
				}
			}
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
				// At 95%, relative deviation 0.1 and 5% precision give 16 samples. If the result
				// is not above i, the loop stops. Otherwise the check is repeated at the new
				// bound.
				borne=(int)Math.pow((1.96 * relativeStandard /prec),2)+1;
				if(borne>LIMIT){
					return Double.NaN; // on ne dépasse pas 
				}
			}
			/* Fin partie estimateur */
			
		}
		for(int j=0;j<resultK.length;j++) {
			// A category with no valid value in any corpus gets NaN.
			resultK[j]=(nK[j]==0)?Double.NaN:totalK[j]/nK[j]; 
		}
		return entropyTotal/values.size();
		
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

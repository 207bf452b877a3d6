package fr.lorvetor.measure.glozz.strategy.contingency;

import fr.lorvetor.measure.core.MeasureException;
import fr.lorvetor.measure.glozz.GlozzConstants;
import fr.lorvetor.measure.glozz.model.CorpusSet;
import fr.lorvetor.measure.glozz.model.EmptyUnit;
import fr.lorvetor.measure.glozz.model.UnitaryAlignment;
import fr.lorvetor.measure.glozz.model.UnitaryAlignmentSet;
import fr.lorvetor.measure.glozz.strategy.alignment.AlignmentComputerSimple;
import fr.lorvetor.measure.glozz.strategy.alignment.IAlignmentComputer;
import fr.lorvetor.measure.glozz.strategy.alignment.IPossibleAlignmentComputer;
import fr.lorvetor.measure.glozz.strategy.alignment.PossibleAlignmentComputerNibbler;
import fr.lorvetor.measure.glozz.strategy.calculator.binomial.CustomDistributions;
import fr.lorvetor.measure.glozz.strategy.calculator.binomial.LoiBinomiale;
import fr.lorvetor.measure.glozz.strategy.dissimilarity.IDissimilarityComputer;
import fr.lorvetor.measure.model.ICorpus;
import fr.lorvetor.measure.model.IUnit;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * For each pair of categories, collects how alignments split between them and turns that into a
 * value in [0,1] by fitting a binomial law.
 */
public class ComputeCategorialDistanceForBinominal implements GlozzConstants {
	// les datas binomiales sous la formes de CustomDistributions pour la comparaison avec les loi binomiales
	private Map<String,CustomDistributions> datas;
	// la table d'indexation pour les catégories
	private List<String> categoriesIndex;
	// le nombre d'annotateurs
	private int numberOfAnnotators;
	
	/**
	 * Constructeur standard
	 */
	public ComputeCategorialDistanceForBinominal() {
		this(null);
	}

	/**
	 * Constructeur spécifiant les catégories
	 */
	public ComputeCategorialDistanceForBinominal(Set<String> categories) {
		// With null, the index is built from the first corpus added.
		if(categories != null) this.categoriesIndex = new ArrayList<String>(categories);
		this.datas = new HashMap<String, CustomDistributions>();
	}
	

	/**
	 * Permet d'ajouter un CorpusSet, en spécifiant le but de la comparaison (dissimilarityComputer)
	 */
	public void addCorpusSet(CorpusSet corpusSet, IDissimilarityComputer dissimilarityComputer) {
		for(ICorpus c : corpusSet) {
			this.addCorpus(c, dissimilarityComputer);
		}
	}
	
	/**
	 * Ajoute un corpus, en spécifiant le but de la comparaison (dissimilarityComputer)
	 */
	public void addCorpus(ICorpus corpus, IDissimilarityComputer dissimilarityComputer) {
		Set<String> cats = corpus.getUnitSet().getAnnotationSetByCategory().keySet();
		// Taken from the latest corpus. Distributions created from now on are sized for it, and
		// earlier ones keep their size.
		this.numberOfAnnotators = corpus.getUnitSet().getAnnotationSetByAuthor().keySet().size();
		if(this.categoriesIndex == null) {
			this.categoriesIndex = new ArrayList<String>(cats);
		} else {
			//on vérifie qu'il n'y a pas de nouvelle catégorie
			for(String s : corpus.getUnitSet().getAnnotationSetByCategory().keySet()) {
				if(!this.categoriesIndex.contains(s)) {
					this.categoriesIndex.add(s);
				}
			}
		}
		IAlignmentComputer alignmentComputer = new AlignmentComputerSimple(this.numberOfAnnotators);
		IPossibleAlignmentComputer iPossibleAlignmentComputer = new PossibleAlignmentComputerNibbler();
	
		UnitaryAlignmentSet uas = alignmentComputer.getUnitaryAlignmentSet(corpus, dissimilarityComputer);
		UnitaryAlignmentSet alignment = iPossibleAlignmentComputer.calculate(uas);
		
		this.addAlignementSet(alignment);
	}
	
	public void addAlignementSet(UnitaryAlignmentSet alignements) {
		for(UnitaryAlignment ua : alignements) {
			this.addAlignement(ua);
		}
	}
	
	/**
	 * Every category of a non-empty unit must already be in the index, or the count lookup returns
	 * null. Ordered pairs are fed, so two distinct categories reach their shared distribution
	 * twice, which the later percentage step cancels. E.g. units A, A, B feed (0,2) for A-A and
	 * (1,2) for A-B. B-B has one unit and is skipped.
	 */
	public void addAlignement(UnitaryAlignment alignement) {
		Map<String,Integer> count = new HashMap<String, Integer>();
		// je fais un entrée par catégorie
		for(String c : this.categoriesIndex) {
			count.put(c, 0);
		}
		final IUnit[] units = alignement.getUnits();
		for(int i = 0; i < units.length; i++) {
			IUnit u = units[i];
			if(u != EmptyUnit.getInstance()) {
				Integer j = count.get(u.getCategory());
				count.put(u.getCategory(), j+1);
			}
		}
		// il faut feed binomialBins[c][k] with n(c) and n(k) (lc et lk)
		List<String> counted = new ArrayList<String>(count.keySet());
		for(int i = 0; i < counted.size(); i++) {
			String catA = counted.get(i);
			for(int j = 0; j < counted.size(); j++) {
				String catB = counted.get(j);
				this.addFeed(catA, catB, count.get(catA), count.get(catB));
			}
		}
	}
	
	public void addFeed(String c, String k, Integer lc, Integer lk) {
		int cIndex = this.categoriesIndex.indexOf(c);
		int kIndex = this.categoriesIndex.indexOf(k);
		// For a single category all units go to one side, so the entry records a unanimous split.
		if(cIndex == kIndex) {
			lc = lk;
			lk = 0;
		}
		// Fewer than two units carry no agreement, and no entry exists below two annotators. The
		// total must also not exceed the annotator count.
		if ((lc + lk)<2) return;
		String key = cIndex+"-"+kIndex;
		// "c-k" and "k-c" share one distribution: whichever exists is used, or a new one is
		// created under the latter.
		if(!this.datas.containsKey(key)) {
			key = kIndex+"-"+cIndex;
			if(!this.datas.containsKey(key)) {
				this.datas.put(key, new CustomDistributions(this.numberOfAnnotators));
			}
		}
		this.datas.get(key).feedWith(Math.min(lc,lk), Math.max(lc,lk));
	}
	
	private boolean terminated = false;
	private Map<String,Double> cache = new HashMap<String, Double>();
	
	/**
	 * La fonction calcule la distance entre deux catégories en terme de probabilité de
	 * contenir le même référent. Ceci entre 0 et 1, et le résultat prend en compte les proportions
	 * des catégories dans le ou les corpus étudiés
	 */
	public double distanceCK(String c, String k) throws MeasureException {
		// The first call turns all data into percentages, once; feeding more afterwards would mix
		// counts with percentages.
		if(!terminated) {
			for(CustomDistributions d : this.datas.values()) d.terminate();
			terminated = true;
		}
		int cIndex = this.categoriesIndex.indexOf(c);
		int kIndex = this.categoriesIndex.indexOf(k);
		String key = cIndex+"-"+kIndex;
		if(!this.datas.containsKey(key)) { // on teste l'autre cas
			key = kIndex+"-"+cIndex;
			if(!this.datas.containsKey(key)) {
				// No data: gives 1 when both names have the same index, 0 otherwise.
				return cIndex == kIndex ? 1 : 0;
			}
		}
		// Cached per unordered pair; any failure is rethrown as a MeasureException.
		if(!cache.containsKey(key)) {
			System.out.println("Calculate for "+c+" <> "+k);
			try {
				double v = LoiBinomiale.chooseForObservedDistributions(this.datas.get(key),0.01);
				cache.put(key, v);
				System.out.println(" = "+v);
			} catch (Exception e) {
				e.printStackTrace();
				throw new MeasureException(e.getMessage(),e);
			}
		}
		return cache.get(key);
	}
}

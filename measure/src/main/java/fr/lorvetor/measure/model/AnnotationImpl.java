package fr.lorvetor.measure.model;

import java.util.Date;
import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 
 * Implémentation abstraite d'une IAnnotation.
 * 
 * 
 */
public abstract class AnnotationImpl implements IAnnotation {

	/**
	 * Identifier of the annotation; the author-based constructors build it as the author, an
	 * underscore and a millisecond timestamp.
	 */
	protected String id;

	protected String author;

	protected String category;

	protected HashMap<String, String> featureSet;

	/**
	 * Shared by every annotation in the JVM: the last timestamp handed out as an id suffix.
	 */
	private static long lastDate = 0;

	public AnnotationImpl(String identifiant, String author, String category,

	HashMap<String, String> featureSet) {
		this.id = identifiant;
		this.author = author;
		this.category = category;
		this.featureSet = featureSet;
	}

	public AnnotationImpl(String author, String category,
			HashMap<String, String> featureSet) {
		// The id starts empty here and is replaced below once the timestamp is known.
		this("", author, category, featureSet);
		// the id is built from the author and a strictly increasing timestamp
		long d = new Date().getTime();
		// Two annotations created in the same millisecond would get the same id, so the later one
		// is bumped past the last value used. For example, times 1000 and 1000 give suffixes 1000
		// and 1001.
		if (d <= lastDate) {
			d = lastDate + 1;
		}
		lastDate = d;
		id = author + "_" + d;
	}

	public AnnotationImpl(String author, String category) {
		// Each annotation gets its own empty map, so feature sets are never shared between
		// instances built this way.
		this(author, category, new HashMap<String, String>());
	}

	@Override
	public abstract IAnnotation clone();

	protected void setAsClone(IAnnotation source) {
		// The clone keeps the source id, not the fresh one its own constructor generated.
		this.id = source.getId();
		this.author = source.getAuthor();
		this.category = source.getCategory();
		// HashMap.clone copies the entries, so later puts on either map do not affect the other.
		this.featureSet = (HashMap<String, String>) source.getFeatureSet()
				.clone();
	}

	public String getAuthor() {
		return this.author;
	}

	public void setAuthor(String author) {
		// replace the old Id by the new Id
		this.id = this.id.replaceFirst(Pattern.quote(this.author), Matcher.quoteReplacement(author));
		this.author = author;
	}

	public String getCategory() {
		return this.category;
	}

	public void setCategory(String category) {
		this.category = category;
	}

	public HashMap<String, String> getFeatureSet() {
		return this.featureSet;
	}

	public void setFeatureSet(HashMap<String, String> featureSet) {
		this.featureSet = featureSet;
	}

	@Override
	public String getId() {
		return this.id;
	}

	public void setId(String id) {
		this.id = id;
	}

	/**
	 * toString returns the annotation in the following form: <br/>
	 * id,author,category,$fs<br/>
	 * <br/>
	 * where $fs is the string returned by featureSetToString.
	 */
	@Override
	public String toString() {
		return this.id + "," + this.author + "," + this.category + ","
				+ featureSetToString();
	}

	/**
	 * featureSetToString returns the feature set part of toString. It is
	 * currently always empty.
	 * 
	 * @return
	 */
	private String featureSetToString() {
		// The feature set is not written, so toString always ends with a trailing comma.
		return "";
	}

	/**
	 * setFeatureSetFromstring sets the featureSet taking a String in the form:
	 * feature1..feature2.. where featurei is "name":"value"
	 * 
	 * @param fsString
	 */
	public void setFeatureSetFromString(String fsString) {
		this.featureSet.clear();
		if (fsString == null || fsString.length() == 0) {
			return;
		}
		// split the fs_string
		String[] feature = fsString.split("\\.\\.");
		// for each feature
		for (String s : feature) {
			// Each feature must contain a colon, or fs[1] throws ArrayIndexOutOfBoundsException.
			// Anything after a second colon is dropped. For example, "a:1..b:2" gives {a=1, b=2}.
			String[] fs = s.split(":");
			String name = fs[0];
			String value = fs[1];
			this.featureSet.put(name, value);
		}
	}
}

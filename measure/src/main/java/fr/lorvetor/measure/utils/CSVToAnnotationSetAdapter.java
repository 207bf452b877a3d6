package fr.lorvetor.measure.utils;

import fr.lorvetor.measure.model.AnnotationSetImpl;
import fr.lorvetor.measure.model.IAnnotationSet;
import fr.lorvetor.measure.model.IUnit;
import fr.lorvetor.measure.model.UnitImpl;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.util.Map;

import org.supercsv.cellprocessor.Optional;
import org.supercsv.cellprocessor.ParseInt;
import org.supercsv.cellprocessor.constraint.NotNull;
import org.supercsv.cellprocessor.constraint.UniqueHashCode;
import org.supercsv.cellprocessor.ift.CellProcessor;
import org.supercsv.io.CsvMapReader;
import org.supercsv.io.ICsvMapReader;
import org.supercsv.prefs.CsvPreference;

/**
 * This class allows user to create a AnnotationSet from a CSV File
 * @encoding UTF-8
 * 
 */
public class CSVToAnnotationSetAdapter {

	private String csvFilePath;
	private boolean simplified;
	
	/**
	 * 
	 * @param simplified
	 * @return
	 */
	public static CellProcessor[] getProcessors(boolean simplified)
	{
		
		// Processor order must match simplifiedHeaders or headers position by position, because
		// each cell is parsed by the processor at its column.
		if(simplified)
		return new CellProcessor[]{
		        new NotNull(), // coder index
		        new NotNull(), // categories index
		        new ParseInt(), // start index
		        new ParseInt(), // end index
		        };	
		else
		return new CellProcessor[]{
				new UniqueHashCode(),	 //id
		        new NotNull(), // coder index
		        new NotNull(), // categories index
		        new Optional(), // feature
		        new ParseInt(), // start index
		        new ParseInt(), // end index
		};
	}
	
	final public String ID="id";
	final public String OBSERVER="observer";
	final public String CATEGORY="category";
	final public String FEATURE="feature";
	final public String START="start";
	final public String END="end";

	/**
	 * Column order expected in the file. No header row is consumed, so the first line is read as
	 * data too.
	 */
	final public String[] headers=new String[]{ID,OBSERVER,CATEGORY,FEATURE,START,END};
	final public String[] simplifiedHeaders=new String[]{OBSERVER,CATEGORY,START,END};
	/**
	 * Six columns for the full format.
	 */
	final public int DEFAULT_NUMBER_OF_COLUMNS=headers.length;
	
	/**
	 * 
	 * @param csvFilePath
	 */
	public CSVToAnnotationSetAdapter(String csvFilePath) {
		this(csvFilePath,false);
	}
	
	/**
	 * 
	 * @param csvFilePath
	 * @param simplified
	 */
	public CSVToAnnotationSetAdapter(String csvFilePath, boolean simplified)
	{
		this.csvFilePath=csvFilePath;
		this.simplified=simplified;
	}
	/**
	 * Return the CSV File handled by this converter
	 * @return
	 */
	protected File getCSV()
	{
		return new File(csvFilePath);
	}
	/**
	 * Convert CSV to AnnotationSet, one unit per line.
	 * Lines whose observer contains "length=" are skipped.
	 * @return
	 * @throws FileNotFoundException
	 * @throws IOException
	 */
	public IAnnotationSet<IUnit> convert() 
	throws FileNotFoundException, IOException
	{
		int id=0;
		CsvMapReader reader = new CsvMapReader(new FileReader(getCSV()), 
				CsvPreference.STANDARD_PREFERENCE);
		IAnnotationSet<IUnit> set=new AnnotationSetImpl<IUnit>();
		Map<String, Object> datas;
		CellProcessor[] processor=getProcessors(simplified);
		// The simplified format has four columns and omits id and feature.
		String[] relevantHeaders=simplified ? simplifiedHeaders : headers;
		try {
		while( (datas = reader.read(relevantHeaders, processor)) != null ) {
				
				// A line with "length=" in the observer column carries the text size, not a unit.
				// The observer cell is never null here, because of NotNull.
				if(((String)datas.get(OBSERVER)).contains("length="))
				{
					System.out.println("continue...");
					continue;
				}
 
				// Ids count only kept lines, so the first unit is "ID_1" and the file's own id
				// column is not reused.
				id++;
				UnitImpl unit=new UnitImpl((String)datas.get(OBSERVER), 
								   (String)datas.get(CATEGORY),
								   Integer.parseInt( datas.get(START).toString()),
								   Integer.parseInt( datas.get(END).toString())
				);
				unit.setId("ID_"+id);
				set.addAnnotation(unit );

		}
		} finally {
			reader.close();
		}
		return set;
	}
}

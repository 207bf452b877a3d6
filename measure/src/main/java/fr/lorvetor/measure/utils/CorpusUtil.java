/*
 * Builds corpora from comma-separated annotation files. loadFromRichterFile reads only the first
 * line, to count its columns and look for a length= text size, then has CSVToAnnotationSetAdapter
 * parse the units through getAnnotationsFromRichterFile, falling back to the largest unit end when
 * no size was found. loadFromPrededinedUnitsFile instead reads a grid whose header names the
 * coders and whose rows are positions. hasOverlap checks a loaded corpus author by author.
 */
package fr.lorvetor.measure.utils;

import fr.lorvetor.measure.model.AMCoreConstants;
import fr.lorvetor.measure.model.AnnotationSetImpl;
import fr.lorvetor.measure.model.CorpusImpl;
import fr.lorvetor.measure.model.IAnnotationSet;
import fr.lorvetor.measure.model.ICorpus;
import fr.lorvetor.measure.model.IUnit;
import fr.lorvetor.measure.model.UnitImpl;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.util.List;
import java.util.Map;

/**
 * Util class to create ICorpus object
 * @encoding UTF-8
 * 
 */
public class CorpusUtil {

	/**
	 * Sentinel meaning the size must be worked out; because it equals 1, asking for a size of 1 or
	 * reading length=1 also ends in the largest-end fallback.
	 */
	public static final int AUTO_TEXT_SIZE = 1;
	
	/**
	 * 
	 * @param richterFile
	 * @return
	 * @throws FileNotFoundException
	 * @throws IOException
	 */
	static public ICorpus loadFromRichterFile(File richterFile) 
	throws FileNotFoundException, IOException
	{
		return loadFromRichterFile(richterFile, AUTO_TEXT_SIZE,AMCoreConstants.CORPUS_TYPE_REGULAR);
	}
	
	/**
	 * 
	 * @param richterFile
	 * @param textType
	 * @return
	 * @throws FileNotFoundException
	 * @throws IOException
	 */
	static public ICorpus loadFromRichterFile(File richterFile, int textType) 
	throws FileNotFoundException, IOException
	{
		return loadFromRichterFile(richterFile, AUTO_TEXT_SIZE,textType);
	}
	
	
	
	/**
	 * 
	 * @param prededinedFile
	 * @return
	 * @throws FileNotFoundException
	 * @throws IOException
	 */
	static public ICorpus loadFromPrededinedUnitsFile(File prededinedFile) 
			throws FileNotFoundException, IOException
			{
				BufferedReader reader=new BufferedReader(new FileReader(prededinedFile));
				String line;
				IAnnotationSet<IUnit> set=new AnnotationSetImpl<IUnit>();
				int unitIndex=0;
				
				try {
				// Column i of every later row belongs to coders[i]; an empty file makes this split
				// throw NullPointerException.
				String[] coders=reader.readLine().split(","); //first line with coder id
				while((line = reader.readLine())!=null)
				{
					String[]content=line.split(",");
					for(int i=0;i<content.length;i++)
					{
						String current=content[i].trim();
						if(!current.isEmpty())
						{
							// A non-empty cell becomes a one-position unit: cell A under coder c1
							// on the third data row gives unit [2,3) with id c1_2.
							UnitImpl unit=new UnitImpl(coders[i], current, unitIndex, unitIndex+1);
							unit.setId(coders[i]+"_"+unitIndex);
							set.addAnnotation(unit);
						}
					}
					// Blank rows still advance the position, so the returned text size equals the
					// number of data rows.
					unitIndex++;
				}
				} finally {
					reader.close();
				}
				
				return new CorpusImpl(unitIndex,set,AMCoreConstants.CORPUS_TYPE_REGULAR);
			}
	/**
	 * 
	 * @param richterFile
	 * @param textSize
	 * @param textType
	 * @return
	 * @throws FileNotFoundException
	 * @throws IOException
	 */
	static public ICorpus loadFromRichterFile(File richterFile,int textSize, int textType) 
	throws FileNotFoundException, IOException
	{
		BufferedReader reader=new BufferedReader(new FileReader(richterFile));
		String firstLine=reader.readLine();
		reader.close();
		int numberOfColumns = firstLine.split(",").length;
		if(textSize==AUTO_TEXT_SIZE)
		{
			try
			{
				// Only the first cell is examined: length=120 gives 120, while text left over
				// around the marker fails to parse and keeps the automatic size.
				firstLine=firstLine.split(",")[0];
				
				int i=firstLine.indexOf("length=");
				if(i>=0) {
					firstLine=firstLine.replace("length=", "");
					textSize=Integer.parseInt(firstLine);
					System.out.println("found size="+textSize);
				}
				
				
			}catch(NumberFormatException e)
			{
				textSize=AUTO_TEXT_SIZE;
			}
			
		}
		CorpusImpl c=new CorpusImpl(textSize, textType);
		
		c.getUnitSet().addAnnotationsFrom(getAnnotationsFromRichterFile(richterFile,numberOfColumns));
		
		// With units ending at 40 and 55 the size becomes 55; with no units it becomes 0.
		if(textSize==AUTO_TEXT_SIZE)
		{
			int lastEndUnit=0;
			for(IUnit u : c.getUnitSet().getAnnotations())
				lastEndUnit=Math.max(lastEndUnit, u.getEndIndex());
			c.setTextSize(lastEndUnit);
		}
		System.out.println("___________________________text size="+c.getTextSize()+" firstLine="+firstLine);		
		return c;
	}
	
	
	
	
	
	/**
	 * 
	 * @param corpusFile
	 * @param numberOfColumns
	 * @return
	 * @throws FileNotFoundException
	 * @throws IOException
	 */
	public static IAnnotationSet<IUnit> getAnnotationsFromRichterFile(File corpusFile, int numberOfColumns) 
	throws FileNotFoundException, IOException
	{
		// Four columns select the observer, category, start, end layout; any other count uses the
		// six-column layout with id and feature.
		CSVToAnnotationSetAdapter adapter=new CSVToAnnotationSetAdapter(
				corpusFile.getAbsolutePath(),numberOfColumns==4
		);
		return adapter.convert();
	}
	
	/**
	 * Return true if given corpus contains overlapping units
	 * @param corpus
	 * @return
	 */
	static public boolean hasOverlap(ICorpus corpus)
	{
		Map<String,IAnnotationSet<IUnit>> annotationsByAuthor = corpus.getUnitSet().getAnnotationSetByAuthor();
		for(String author : annotationsByAuthor.keySet())
		{
			List<IUnit> annotations=annotationsByAuthor.get(author).getAnnotations();
			
			for(IUnit u : annotations)
			{
				for(IUnit v : annotations)
				{
					// Skipping the unit itself keeps it from counting as its own overlap; spans
					// are half-open, so [0,5) and [5,8) pass as disjoint while [0,5) and [4,8)
					// return true, and units of different authors are never compared.
					if(u == v) continue;
					if(u.getStartIndex()>=v.getEndIndex() || v.getStartIndex()>=u.getEndIndex());
					else return true;
				}
				
			}
		}
		return false;
	}
	
	
}

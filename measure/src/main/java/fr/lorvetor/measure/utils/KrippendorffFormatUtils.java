package fr.lorvetor.measure.utils;

import fr.lorvetor.measure.core.MeasureException;
import fr.lorvetor.measure.model.AMCoreConstants;
import fr.lorvetor.measure.model.CorpusImpl;
import fr.lorvetor.measure.model.ICorpus;
import fr.lorvetor.measure.model.IUnit;
import fr.lorvetor.measure.model.UnitImpl;

import java.io.File;
import java.io.IOException;
import java.text.MessageFormat;
import java.util.StringTokenizer;

import org.apache.commons.io.FileUtils;

/**
 * @encoding UTF-8
 */
public class KrippendorffFormatUtils {

	/**
	 * A real category spelled like this marker is also treated as missing.
	 */
	static public final String MISSING_DATA_TMP_VALUE = "MISSING_DATA";

	/**
	 * 
	 * @param path
	 * @return
	 * @throws MeasureException
	 */
	static public ICorpus loadFromFile(String path) throws MeasureException
	{
		// Missing cells are filled with category "0", so every cell becomes a unit.
		return loadFromFile(path,"0",true);
	}
	/**
	 * 
	 * @param path
	 * @param missingValue
	 * @param fillMissing
	 * @return
	 * @throws MeasureException
	 */
	static public ICorpus loadFromFile(String path,String missingValue,boolean fillMissing) throws MeasureException
	{
		CorpusImpl c=new CorpusImpl(0,AMCoreConstants.CORPUS_TYPE_REGULAR);
		
		/**
		 * Retrieve all necessary fields
		 */
		String previousObserver="";
		int line=0;
		int observers=0;
		int caret=0;
		IUnit unit=null;
		
		String datas;
		try {
			datas = FileUtils.readFileToString(new File(path));
		} catch (IOException ex) {
			throw new MeasureException("Can't open given file", ex);
		}
		// Tokens are split on whitespace, one "observer,x,category" record each. Records must be
		// grouped by observer and in position order, and the second field is ignored.
		StringTokenizer t=new StringTokenizer(datas);
		while(t.hasMoreTokens())
		{
			String token=t.nextToken();
			String[] fields=token.split(",");
			
			String category;
			
			if(fields.length <2)
				throw new MeasureException(
						MessageFormat.format("Error line {0} contains {1}, wainting for at least 2 data separate by commat for each line",line,token));
			
			String observer=fields[0];
			if(fields.length == 2)
			{
				category = MISSING_DATA_TMP_VALUE;
			} else {
				if(fields[2].equals(missingValue))
					category = MISSING_DATA_TMP_VALUE;
				else
					category = fields[2];
			}
			
			// Positions restart at 0 for each observer run. An observer appearing again later
			// restarts at 0 and is counted again.
			if(!previousObserver.equals(observer))
			{
				caret=0;
				observers++;
			}
			
			// Without filling, a missing cell adds no unit but still advances the caret, which
			// leaves a gap.
			if(category.equals(MISSING_DATA_TMP_VALUE) && fillMissing)
				category = missingValue;
		 	
			if(!category.equals(MISSING_DATA_TMP_VALUE))
			{
				unit=new UnitImpl(observer,category,caret,caret+1);
				c.addAnnotation(unit);
			}
			previousObserver=observer;
			caret++;
			line++;
		}
		
		// For example, 30 tokens for 3 observers give 10. An empty file has no observer and is refused.
		if(observers==0)
			throw new MeasureException("No data in file "+path);
		c.setTextSize(line/observers);
		return c;
	}
	
	static public ICorpus loadFromFileFilledUnits(String path) throws MeasureException {
		return loadFromFileFilledUnits(path,null);
	}
	
	/**
	 * will concate units
	 * @param path
	 * @param missingValue
	 * @return
	 * @throws MeasureException
	 */
	static public ICorpus loadFromFileFilledUnits(String path, String missingValue) throws MeasureException
	{
		CorpusImpl c=new CorpusImpl(0,AMCoreConstants.CORPUS_TYPE_REGULAR);
		
		/**
		 * Retrieve all necessary fields
		 */
		String previousObserver="";
		String previousCategory="";
		int line=0;
		int observers=0;
		// Reset to 0 by the first token, since no observer equals "".
		int caret=1;
		int start=0;
		IUnit unit=null;
		
		String datas;
		try {
			datas = FileUtils.readFileToString(new File(path));
		} catch (IOException ex) {
			throw new MeasureException("Can't open given file", ex);
		}
		StringTokenizer t=new StringTokenizer(datas);
		while(t.hasMoreTokens())
		{
			
			String token=t.nextToken();
			String[] fields=token.split(",");
			String category=null;
			if(fields.length <2)
				throw new MeasureException(
						MessageFormat.format("Error line {0} contains {1}, wainting for at least 3 data separate by commat for each line",line,token));
			
			// A two-field token is always missing. With a null missingValue, only two-field tokens
			// are missing.
			if(fields.length == 2)
			{
				category = MISSING_DATA_TMP_VALUE;
			} else {
				if(missingValue!=null  && fields[2].equals(missingValue))
					category = MISSING_DATA_TMP_VALUE;
				else
					category = fields[2];
			}
			
			String observer=fields[0];
			
			/*
			 * Si il y a un changement d'observateur ou de catégorie (on repart à 0)
			 * */
			if(!previousObserver.equals(observer) || !previousCategory.equals(category))
			{
				/*
				 * Si l'unité en cours n'est pas nulle alors
				 * on l'a termine et on la valide
				 * */
				start = caret;
				if(unit != null)
				{
					// The end must be set before the caret resets for a new observer, so a unit
					// never ends at 0.
					unit.setEndIndex(caret);
					c.addAnnotation(unit);
				}
				/*
				 * On change d'observateur on pécise que c'est a zero 
				 */
				if(!observer.equals(previousObserver))
				{
					observers++;
					caret=0;
					start=0;
				}
				/*
				 * Si c'est celui qui ne contient pas d'annotation
				 * on ne le rajoute pas.
				 * On rajoute uniquement si il y a une unité en cours
				 */
				if( category.equals(MISSING_DATA_TMP_VALUE))
				{
					unit = null;
					start = caret;
				} else {
					// The end is provisional and is fixed when the run closes.
					unit=new UnitImpl(observer,category,start,caret);
				}
			}
			
			previousCategory=category;
			previousObserver=observer;
			caret++;
			line++;
		}
		
		// Closes the last run, which no category change has ended.
		if(unit != null)
		{
			unit.setEndIndex(caret);
			c.addAnnotation(unit);
		}
		
		
		// Divides the token count by the observer count, as in loadFromFile. An empty file is refused.
		if(observers==0)
			throw new MeasureException("No data in file "+path);
		c.setTextSize(line/observers);
		return c;
	}
}

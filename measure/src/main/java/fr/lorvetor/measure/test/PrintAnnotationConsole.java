/*
 * Renders a corpus as a text picture: a ruler row marking every fifth position with '|', then one
 * row per author where '|' covers each unit's span and '.' fills gaps, followed by a tab and the
 * author name. addChar supplies each run of repeated characters.
 */
package fr.lorvetor.measure.test;

import fr.lorvetor.measure.model.IAnnotationSet;
import fr.lorvetor.measure.model.ICorpus;
import fr.lorvetor.measure.model.IUnit;

import java.util.Map;

/**
 * 
 * @encoding UTF-8
 *
 */
public class PrintAnnotationConsole {

	/**
	 * @Return the text corpus rendered in format like :
	 * ...........|||||..............				(Observeur 1)
	 * .................||||||..............		(Observeur 2)
	 * |||||||||||||||||||||||||||||||||
	 * @param c
	 * @return
	 */
	public static String drawCorpus(ICorpus c) {
		String out=" --- Corpus visual (size = "+c.getTextSize()+") ---------------------- \n";
		Map<String, IAnnotationSet<IUnit>> byAuthor = c.getUnitSet().getAnnotationSetByAuthor();
		
		for(int i=0;i<c.getTextSize();i++)
			out+=(i%5==0)?'|':'.';
		out+="\n";
		for(String author : byAuthor.keySet())
		{
			// caret is the end of the last drawn unit, so a gap is drawn only when the next unit
			// starts beyond it; for text size 12 and one unit from 3 to 6 the row is ...|||
			// followed by six dots.
			int caret=0;
			for(IUnit u : byAuthor.get(author).getAnnotations())
			{
				if(u.getStartIndex() > caret)
					out+=addChar('.',u.getStartIndex()-caret);
				out+=addChar('|',u.getEndIndex()-u.getStartIndex());
				caret=u.getEndIndex();
			}
			if(caret < c.getTextSize())
				out+=addChar('.',c.getTextSize() - caret);
			out+="\t"+author+"\n";
		}
		out+=" ------------------------------------------------------ \n";
		return out;
		
	}
	
	private static String addChar(char c, int nbr)
	{
		String out="";
		for(int i=0;i<nbr;i++)
			out+=c;
		return out;
	}

}

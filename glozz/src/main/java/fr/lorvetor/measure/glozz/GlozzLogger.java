/*
 * Prints tagged messages to standard output, filtered by one global threshold: a message prints
 * only when its level number is at most the static level. LEVEL_NONE, the default, prints nothing,
 * and LEVEL_PROD prints only prod messages.
 */
package fr.lorvetor.measure.glozz;

import java.text.MessageFormat;

/**
 * Glozz Logger class for ihm debuging.
 * 
 */
public class GlozzLogger {
	
	public final static int LEVEL_VERBOSE = 5;
	public final static int LEVEL_DEBUG = 4;
	public final static int LEVEL_LOG = 3;
	public final static int LEVEL_WARN = 2;
	public final static int LEVEL_ERROR = 1;
	public final static int LEVEL_PROD = 0;
	public final static int LEVEL_NONE = -1;
	
	public static int level = LEVEL_NONE;
	
	/**
	 * Indexed by level number, 0 for prod up to 5 for verbose, so its order must match the LEVEL
	 * constants.
	 */
	private static String[] levels= {"prod","error","warning","log","debug","verbose"};
	private static String splitter = " ~ ";

	
	/**
	* Static debugging methods
	*/
	public static void debug(Object o){
		trace(LEVEL_DEBUG, o);
	}
	
	
	public static void prod(Object o){
		trace(LEVEL_PROD, o);
	}
	
	public static void prod(String pattern, Object... datas) {
		trace(LEVEL_PROD, pattern, datas);
	}
	public static void warn(String pattern, Object... datas) {
		trace(LEVEL_WARN, pattern, datas);
	}
	public static void log(Object o){
		trace(LEVEL_LOG, o);
	}
	public static void log(String pattern, Object... datas) {
		trace(LEVEL_LOG, pattern, datas);
	}
	public static void debug(String pattern, Object... datas) {
		trace(LEVEL_DEBUG, pattern, datas);
	}
	public static void verbose(String pattern, Object... datas) {
		trace(LEVEL_VERBOSE, pattern, datas);
	}
	public static void verbose(Object o) {
		trace(LEVEL_VERBOSE, o);
	}
	/**
	 * The formatted String binds to trace(int, Object), because overloads without varargs are
	 * tried first, so this does not call itself.
	 */
	private static void trace(int level, String pattern, Object... datas){
		trace(level, MessageFormat.format(pattern, datas));
	}
	private static void trace(int depth, Object o){
		if(depth<= level){
			// Output looks like "[Glozz:log] ~ message"; o is passed as an argument, not as a
			// pattern, so braces and quotes in it print unchanged.
			System.out.println(MessageFormat.format("[Glozz:{0}]{1}{2}",levels[depth],splitter,o));
		}
	}
}

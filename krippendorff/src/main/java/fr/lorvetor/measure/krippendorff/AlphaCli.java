/*
 * Parses command-line options, loads an annotation corpus in the chosen format, builds a
 * Krippendorff alpha measure with an optional metric, and prints the result. Control runs through
 * main: options are declared, parsed, then the corpus, metric and measure are chosen in that
 * order, because the metric's category list comes from the loaded corpus and the measure is built
 * around the metric. A successful run returns early. Help, parse errors, and logged I/O or measure
 * failures all fall through to the usage text at the end.
 */
package fr.lorvetor.measure.krippendorff;

import fr.lorvetor.measure.core.IMeasure;
import fr.lorvetor.measure.core.MeasureException;
import fr.lorvetor.measure.krippendorff.alpha2013.KrippendorffUAlpha2015;
import fr.lorvetor.measure.krippendorff.alphaClu2013.Alphaclu;
import fr.lorvetor.measure.krippendorff.alphaClu2013.Alphaflu;
import fr.lorvetor.measure.krippendorff.alphaClu2013.Alphalu;
import fr.lorvetor.measure.krippendorff.alphaClu2013.AlphaluBase;
import fr.lorvetor.measure.krippendorff.alphaClu2013.Bootstrapping;
import fr.lorvetor.measure.krippendorff.alphaClu2013.metrics.Metric2013;
import fr.lorvetor.measure.krippendorff.alphaClu2013.metrics.Metric2013Interval;
import fr.lorvetor.measure.krippendorff.alphaClu2013.metrics.Metric2013Interval01;
import fr.lorvetor.measure.krippendorff.alphaClu2013.metrics.Metric2013Nominal;
import fr.lorvetor.measure.krippendorff.alphaClu2013.metrics.Metric2013Ratio;
import fr.lorvetor.measure.krippendorff.renderer.console.BootstrapRenderer;
import fr.lorvetor.measure.model.ICorpus;
import fr.lorvetor.measure.utils.CorpusUtil;
import fr.lorvetor.measure.utils.KrippendorffFormatUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.commons.cli.BasicParser;
import org.apache.commons.cli.CommandLine;
import org.apache.commons.cli.CommandLineParser;
import org.apache.commons.cli.HelpFormatter;
import org.apache.commons.cli.OptionBuilder;
import org.apache.commons.cli.Options;
import org.apache.commons.cli.ParseException;

/**
 * Cli to compute Krippendorff alpha.
 */
public class AlphaCli
{
    
    /**
     * Codes accepted by -m, compared by exact string match further down.
     */
    private final static String MEASURE_U = "u", MEASURE_UBIS= "uBis", MEASURE_CLU = "clu", MEASURE_FLU="flu", MEASURE_LU="lu";
    private final static String[] MEASURES = {
        MEASURE_U,
        MEASURE_CLU
    };
    
    /**
     * Codes accepted by -F; glozz is used when -F is absent.
     */
    private final static String 
            FORMAT_KAPPA = "kappa", 
            FORMAT_KAPPA_SEG = "kappa-seg", 
            FORMAT_GLOZZ = "glozz"
            ;
    
    
    private final static String[] FORMATS = {FORMAT_GLOZZ, FORMAT_KAPPA, FORMAT_KAPPA_SEG};
    
    private static final String 
            BOOTSTRAP = "bootstrap",
            FILES = "annotation-file",
            FORMAT = "annotation-format",
            HELP = "help",
            MEASURE = "measure",
            METRIC = "metric",
            VERBOSE = "verbose";
    
    /**
     * Main 
     * @param args 
     */
    public static void main(String[] args)
    {
        // Set only by -v. It switches the output from the bare alpha value to the measure's own
        // text and optional bootstrap.
        boolean verbose = false;
        CommandLineParser parser  = new BasicParser();
        
        Options options = new Options();
        
        // OptionBuilder keeps static state. Each chain of calls configures the next create() call,
        // so these calls must stay grouped and in order before each create.
        OptionBuilder.isRequired(true);
        OptionBuilder.hasArg();
        OptionBuilder.withArgName(FILES);
        OptionBuilder.withDescription("Given annotation file");      
        OptionBuilder.withLongOpt(FILES);
        options.addOption(OptionBuilder.create('f'));
  
        OptionBuilder.isRequired(true);
        OptionBuilder.hasArg();
        OptionBuilder.withArgName(MEASURE);
        OptionBuilder.withDescription("Specify used measure for computation using name : clu, lu, flu, u");
        OptionBuilder.withLongOpt(MEASURE);
        options.addOption(OptionBuilder.create('m'));
        
        OptionBuilder.isRequired(false);
        OptionBuilder.hasArg();
        OptionBuilder.withArgName(METRIC);
        OptionBuilder.withDescription("Use specific metric : nominal(default), interval, interval-str, ratio");
        OptionBuilder.withLongOpt(METRIC);
        options.addOption(OptionBuilder.create('M'));
        
        OptionBuilder.isRequired(false);
        OptionBuilder.hasArg();
        OptionBuilder.withArgName(FORMAT);
        OptionBuilder.withDescription("Specify annotation format : " + FORMAT_KAPPA_SEG + " (yield 1 length annotations), "
                + FORMAT_KAPPA + "(yield annotations with various size), " + FORMAT_GLOZZ);
        OptionBuilder.withLongOpt(FORMAT);
        options.addOption(OptionBuilder.create('F'));
        
        options.addOption("h", HELP, false, "Display help");
        options.addOption("b", BOOTSTRAP, false, "Display boostrap");
        options.addOption("v", VERBOSE, false, "Verbose output");
        
        try {
            CommandLine line = parser.parse( options, args );
            
            if(line.hasOption(VERBOSE)) {
                verbose = true;
            }
            // Both values are read before the help check. Because -f and -m are marked required,
            // running -h alone fails in parse and reaches the usage text through the outer catch.
            String measureCode = line.getOptionValue(MEASURE);
            String annotationFile = line.getOptionValue(FILES);
            
            // -h skips the computation, so only the usage text below is printed.
            if(!line.hasOption(HELP))
            try {
                String format = FORMAT_GLOZZ;
                if(line.hasOption(FORMAT)) {
                    format = line.getOptionValue(FORMAT);                  
                }
                
                // Each branch reads the file with a different loader. An unrecognised format is
                // thrown as a ParseException, which none of the inner catches handles, so it
                // reaches the outer catch.
                ICorpus c;
                if(format.equals(FORMAT_GLOZZ)) {
                    c = CorpusUtil.loadFromRichterFile(new File(annotationFile));
                } else if (format.equals(FORMAT_KAPPA)) {
                    c = KrippendorffFormatUtils.loadFromFileFilledUnits(annotationFile, null);
                }else if (format.equals(FORMAT_KAPPA_SEG)) {
                    c = KrippendorffFormatUtils.loadFromFile(annotationFile, null, false); 
                }else {
                    throw new ParseException("Unknow annotation format '" + format + "'");
                }
                
                

                // Nominal is the default. A -M value other than interval, interval-str or ratio
                // also leaves it nominal without an error.
                Metric2013 metric = new Metric2013Nominal();
                if(line.hasOption(METRIC)) {
                    String metricCode = line.getOptionValue(METRIC);
                    // The metric's categories are the corpus's annotation categories, taken from
                    // the map's key set.
                    List<String> cat = new ArrayList<String>(c.getUnitSet().getAnnotationSetByCategory().keySet());
                    if(measureCode.equals(MEASURE_LU)) {
                        // lu also measures the gaps, under the blank category.
                        cat.add(AlphaluBase.NA);
                    } else if(measureCode.equals(MEASURE_FLU)) {
                        // flu measures only the gaps and the valued units: every other category
                        // becomes VALUED.
                        cat = Arrays.asList(AlphaluBase.NA, AlphaluBase.VALUED);
                    }
                    // Every non-nominal metric is built from the category list as adjusted above
                    // for lu or flu.
                    if(metricCode.equals("interval")) {
                        metric = new Metric2013Interval(cat);
                    } else if(metricCode.equals("interval-str")) {
                        metric = new Metric2013Interval01(cat);
                    } else if(metricCode.equals("ratio")) {
                        metric = new Metric2013Ratio(cat);
                    }                  
                }
                
                IMeasure measure;
                
                // The metric only reaches clu, flu and lu. u is built without it, so -M has no
                // effect on u.
                if(measureCode.equals(MEASURE_CLU)) {
                    measure = new Alphaclu(metric);
                } else if(measureCode.equals(MEASURE_FLU)) {
                    measure = new Alphaflu(metric);
                } else if(measureCode.equals(MEASURE_LU)) {
                    measure = new Alphalu(metric);
                } else if (measureCode.equals(MEASURE_U)) {
                    measure = new KrippendorffUAlpha2015();
                } else {
                    throw new ParseException("Unknow measure '" + measureCode + "'");
                }
                
                // The single alpha value, printed as-is when not verbose.
                double total = measure.measure(c);
                if(verbose) {                  
                    System.out.println(measure);
                    
                    // Bootstrapping takes the measure as an AlphaluBase, so u, built from
                    // KrippendorffUAlpha2015, is left out. The -b option has no effect unless -v
                    // is also given.
                    if(line.hasOption(BOOTSTRAP) && !measureCode.equals(MEASURE_U)) {
                        Bootstrapping boostrap = new Bootstrapping((AlphaluBase) measure, c);
                        System.out.println(BootstrapRenderer.render(boostrap));
                    }
                } else {
                    System.out.println(total);
                }
                
                // Returning here keeps the usage text from being printed after a successful
                // computation.
                return;
            } catch (FileNotFoundException ex) {
                // Caught before the general IOException because it is a subclass of it. It is
                // rethrown as a ParseException so the outer catch reports the missing file.
                throw new ParseException("Unknow file '" + annotationFile + "'");
            } catch (IOException ex) {
                // Other read failures and measure failures are only logged. Execution then
                // continues to print the usage text.
                Logger.getLogger(AlphaCli.class.getName()).log(Level.SEVERE, null, ex);
            } catch (MeasureException ex) {
                Logger.getLogger(AlphaCli.class.getName()).log(Level.SEVERE, null, ex);
            }            
            
        }catch (org.apache.commons.cli.ParseException exp) {
            // Reports unknown options, missing required options, and the unknown format, measure
            // or file errors raised above.
            System.err.println("Parcing error. Reason: " + exp.getMessage());
        }
       
        String header = "\nKrippendorff's Alpha calculator v 1.0 - University of Caen (France) - GREYC Laboratory. Specials tanks to the measure's author Klaus Krippendorff for this help and advice.\n";
        String footer = "\nPlease report issues at http://example.com/issues";

        HelpFormatter formatter = new HelpFormatter();
        // Passing true makes the formatter generate the usage line from the declared options.
        formatter.printHelp( "alpha", header, options, footer, true );
        
    }
    
    
    
}

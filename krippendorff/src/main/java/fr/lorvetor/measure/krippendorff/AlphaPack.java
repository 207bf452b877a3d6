package fr.lorvetor.measure.krippendorff;

import fr.lorvetor.measure.sufflingplugin.CorpusObservableImpl;
import fr.lorvetor.measure.sufflingplugin.IMeasurePackPlugin;
import fr.lorvetor.measure.sufflingplugin.IMeasurePlugin;
import fr.lorvetor.measure.utils.CSVToAnnotationSetAdapter;

import java.awt.BorderLayout;
import java.awt.Component;
import java.io.File;
import java.io.IOException;
import java.net.URISyntaxException;
import java.util.Date;

import javax.swing.JEditorPane;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

public class AlphaPack implements IMeasurePackPlugin
{
    private JPanel infos;
    
    public static final String ALPHA_2004="ALPHA2004";
    public static final String ALPHAU_2013="ALPHAU2013";
    public static final String ALPHACLU_2013="ALPHACLU2013";
    public static final String[] measures = new String[] {ALPHA_2004, ALPHAU_2013, ALPHACLU_2013};
    
    
    /**
     * Arguments are the measure name and then the CSV path. Any other argument count falls back to
     * the bundled /single-valued.csv and ALPHACLU2013.
     */
    public static void main(String[] args) throws URISyntaxException
    {
        IMeasurePackPlugin pack = new AlphaPack();
        String measure, csv;
        if(args.length==2) {
            csv=args[1];
            measure=args[0];
        } else {
            csv=new File(AlphaPack.class.getResource("/single-valued.csv").toURI()).getPath();
            measure=ALPHACLU_2013;
        }
            
        
        // An unknown name throws a RuntimeException from newMeasure before any window is built.
        IMeasurePlugin plugin = pack.newMeasure(measure);
        
        
        JFrame test = new JFrame();
        CorpusObservableImpl corpus = new CorpusObservableImpl(14);
        try {
            // Any load or conversion failure exits with status 1 before the frame is shown.
            corpus.loadAnnotations(new CSVToAnnotationSetAdapter(csv).convert());
        } catch (Exception ex) {
            System.err.println(ex);
            System.exit(1);
        }
        
        // The corpus is attached before the details view is requested and added to the frame.
        plugin.setCorpusObservable(corpus);
        test.add(plugin.getResultDetailsView());
        test.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
        test.pack();
        test.setVisible(true);
    }
    
    

    public AlphaPack()
    {
        JEditorPane content;
        try {
            // If the bundled page can't be read, the IOException leads to a plain "No infos" pane
            // instead of failing construction.
            content = new JEditorPane(this.getClass().getResource("/INFOS.html"));
            content.setContentType("text/html");
            
        } catch(IOException ex) {
            content = new JEditorPane();
            content.setText("No infos");
        }
        
        // The info pane is display-only.
        content.setEditable(false);
        this.infos = new JPanel();
        this.infos.setLayout(new BorderLayout());
        
        this.infos.add(new JScrollPane(content), BorderLayout.CENTER);
        
    } 
    
     
    /**
     * Retrieve the name of the plugin.
     * @return the name of the plugin.
     */
    public String getName(){
        return "Krippendorff's Alpha measures";
    }

    /**
     * Retieve the version of the plugin.
     * @return the version of the plugin.
     */
    public String getVersion(){
        return "1.0";
    }
    
    /**
     * Retrieve the description of the plugin.
     * @return the description of the plugin.
     */
    public String getDescription()
    {
        return "Kit of Alpha measures : Alpha (2004), Alpha U and Alpha CLU implementation by Alex Martin (GRYEC, University of Caen - France)";
    }

    /**
     * Retrieve the publish date of the plugin.
     * @return the date.
     */
    public Date getDatePublish()
    {
        // Date(int, int, int) takes years since 1900 and a 0-based month
        return new Date(2012 - 1900, 11, 12);
    }

    /**
     *  Retrieve a list of available measures.
     * @return a list of available measure. The list
     * can be treated as an enumeration.
     */
    public String[] listMeasure()
    {
        // This returns the shared static array itself, so a caller that changes it changes what
        // every later call sees.
        return measures;
    }

    /**
     * Create a measure of which name is given as parameter.
     * @param measureName The name of the measure.
     * @return an instance of IMeasurePlugin implementing the measure.
     */
    @Override
    public IMeasurePlugin newMeasure(String measureName)
    {
        // Names are matched exactly and case-sensitively. A null name throws NullPointerException,
        // and an unmatched name falls through to the RuntimeException.
        if(measureName.equals(ALPHA_2004)) {
            return new Alpha2004Plugin();
        } else if(measureName.equals(ALPHAU_2013)) {
            return new Alpha2013Plugin();
        } else if(measureName.equals(ALPHACLU_2013)) {
            return new AlphaCLU2013Plugin();
        }
        throw new RuntimeException("Unknow measure call '" + measureName + "'");
        
    }

    /**
     * Retrieve infos about the plugin in tab "about".
     * @return the graphical component holding the informations.
     */
    public Component getInfoView()
    {
        return this.infos;
    }
    
}

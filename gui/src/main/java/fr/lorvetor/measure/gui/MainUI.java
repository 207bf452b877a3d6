/*
 * Main window of the tool: it builds a split layout with the corpus view and the measure view side
 * by side on top and the measure details view underneath, and all of them share one
 * STApplicationModel. On construction it scans the plugins folder beside the application and hands
 * each jar to PluginInstaller. addMeasurePlugin records plugins by name, shows their info views in
 * the parameters panel and registers them with the application model. The menu hooks add the
 * annotation-opening action to the File menu and a measures menu holding the install action, while
 * main sets the look and feel, shows the window and may load a sample corpus through that File
 * action.
 */
package fr.lorvetor.measure.gui;

import com.jacksay.sgarnish.containers.JckApplicationFrame;
import com.jacksay.sgarnish.i18n.JckResourceBundle;
import com.jacksay.sgarnish.utils.JckCustomFileFilter;
import com.jacksay.sgarnish.utils.JckFileUtils;

import fr.lorvetor.measure.gui.actions.ActionInstallMeasure;
import fr.lorvetor.measure.gui.actions.ActionLoadFromText;
import fr.lorvetor.measure.gui.actions.ActionOpenAnnotationsDatas;
import fr.lorvetor.measure.gui.model.STApplicationModel;
import fr.lorvetor.measure.gui.model.STEvaluationSimpleModel;
import fr.lorvetor.measure.gui.plugins.PluginInstaller;
import fr.lorvetor.measure.gui.plugins.PluginInstallerException;
import fr.lorvetor.measure.gui.views.STCorpusView;
import fr.lorvetor.measure.gui.views.STMeasureDetailsView;
import fr.lorvetor.measure.gui.views.STMeasureView;
import fr.lorvetor.measure.sufflingplugin.IMeasurePackPlugin;

import java.awt.Color;
import java.awt.GridLayout;
import java.awt.HeadlessException;
import java.awt.event.KeyEvent;
import java.io.File;
import java.util.SortedMap;
import java.util.TreeMap;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.Action;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JPanel;
import javax.swing.JSplitPane;
import javax.swing.UIManager;

/** Interface principale du ShuffleTool. L'interface se divise en différentes
 * zones contenant chacun des composants.
 */
public class MainUI extends JckApplicationFrame
{

    public ActionOpenAnnotationsDatas openAnnotationsFile;
    
	Action actionInstallMeasure;

    private File pluginDirectory;

    JMenu menuMeasure;

    /**
     * Mesures disponibles
     */
	protected SortedMap<String, IMeasurePackPlugin> measures;

    public STEvaluationSimpleModel model;
	private STCorpusView viewCorpus;
	private STMeasureDetailsView viewDetails;
	private JSplitPane main;
	private JSplitPane topSide;
	private JPanel bottomSide;
    /**
     * One application model, passed to every view built in the constructor and to each added
     * plugin, so they all work on the same state.
     */
    private STApplicationModel appModel = new STApplicationModel();

    public File getPluginDirectory(){
    	return pluginDirectory;
    }

    public STApplicationModel getAppModel() {
        return appModel;
    }

    public SortedMap<String, IMeasurePackPlugin> getMeasures()
    {
        return measures;
    }

	/**
	 * Views and models are created before checkPluginsPath runs, so addMeasurePlugin, which uses
	 * appModel and measures, can already work if plugin installation reaches it.
	 */
	public MainUI() throws HeadlessException
    {
    	model = new STEvaluationSimpleModel();
    	measures = new TreeMap<String, IMeasurePackPlugin>();
    	main = new JSplitPane(JSplitPane.VERTICAL_SPLIT);
    	// A resize weight of 0.5 shares any extra height equally between the two halves.
    	main.setResizeWeight(0.5);
    	bottomSide = new JPanel(new GridLayout(1,1));
    	bottomSide.add(viewDetails = new STMeasureDetailsView(appModel));
    	topSide = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT);
    	topSide.setResizeWeight(0.5);
    	// JSplitPane fills its first slot and then its second, so topSide goes above bottomSide.
    	// In the same way, the corpus view added below takes the left side and the measure view
    	// takes the right.
    	main.add(topSide);
    	main.add(bottomSide);
    	topSide.add(viewCorpus = new STCorpusView(appModel,new ActionLoadFromText(this)));
    	topSide.add(new STMeasureView(appModel));

        mainFrame.setLayout(new GridLayout(1,1));
        mainFrame.add(main);
        
        main.setBackground(Color.WHITE);
        setBackground(Color.WHITE);
        
        checkPluginsPath();
        
        initializeToolbar();
    }

	public void addMeasurePlugin(IMeasurePackPlugin measurePlugin,boolean showParameters) {
        // Plugins are keyed by getName(), and a plugin whose name is already present is ignored
        // entirely, including the parameters display.
        if(!measures.containsKey(measurePlugin.getName()))
        {
            measures.put(measurePlugin.getName(),measurePlugin);
            // updateMeasures adds the info view of every stored plugin, not just the new one,
            // before the new plugin's view is selected.
            updateMeasures();
            viewParameters.content.setSelectedComponent(measures.get(measurePlugin.getName()).getInfoView());
            appModel.addPlugin(measurePlugin);
            if(showParameters) {
            	displayParameters();
            }
        }
    }
     
    @Override
    public void hookAddMenu(JMenuBar menu)
    {
        menuMeasure = new JMenu(JckResourceBundle.get("measures"));

        actionInstallMeasure = new ActionInstallMeasure(this);
        menuMeasure.add(actionInstallMeasure);

        menu.add(menuMeasure);
    }

    protected void updateMeasures()
    {
        // Iterates in name order because measures is a TreeMap.
        for(IMeasurePackPlugin m : measures.values())
        {
            viewParameters.content.add(m.getName(),m.getInfoView());
        }
    }

    public void initializeConfiguration()
    {
        //Define the new resources files
        JckResourceBundle.addResourceFile("measureui");

        //Define if we need to notify at closing
        msgClosing = false;
    }

    @Override
    protected void populateFile(JMenu menuFile) {
        openAnnotationsFile = new ActionOpenAnnotationsDatas(this);
        // Kept in openAnnotationsFile so that main and ActionLoadFromText can reuse its
        // loadAnnotations.
        populateMenu(menuFile, openAnnotationsFile, KeyEvent.VK_0);
    }

    public static void main(String[] args)
    {
        try
        {
            // Apply the system look and feel
            UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
        } catch (Exception ex) {
            // A look-and-feel failure is only logged, and startup continues with the default.
            Logger.getLogger(MainUI.class.getName()).log(Level.SEVERE, null, ex);  
        }

        MainUI gui = new MainUI();
        gui.setVisible(true);
        // The sample corpus is opened at start only where it exists.
        File sample = new File("/home/someuser/SufflingProject/ParkinsonNoOverlap/corpus/all_0,500/all_0,50_6.txt");
        if (sample.exists())
            gui.openAnnotationsFile.loadAnnotations(sample);
    }
    
    private void initializeToolbar()
    {
    }

    /**
	 * On vérifie si des plugins sont installés et les installe si nécessaire
	 */
	private void checkPluginsPath() {
		pluginDirectory = new File(JckFileUtils.getAppPath(MainUI.class)+"/plugins");

        // A missing folder is created and nothing is installed on this run; only an existing
        // folder is scanned for jar files.
        if(!pluginDirectory.exists()){
        	if(!pluginDirectory.mkdir()){
        	}
        }
        //Read plugins directories
        else {
        	System.out.println("Check installed plugins...");

        	//Analyse plugins to install
        	File [] installedPlugins = pluginDirectory.listFiles(new JckCustomFileFilter("Jar", "jar"));
        	for(File f : installedPlugins){
    	        // A jar that fails to install is reported in the status bar, and the loop goes on
    	        // with the remaining files.
    	        try {
    				new PluginInstaller(f,this).install();
    			} catch (PluginInstallerException ex) {
    				getStatus().error(ex.getMessage());
    			}
        	}
        }
	}
	
}

package fr.lorvetor.measure.krippendorff;

import fr.lorvetor.measure.core.MeasureException;
import fr.lorvetor.measure.krippendorff.alphaClu2013.Alphaclu;
import fr.lorvetor.measure.krippendorff.alphaClu2013.Bootstrapping;
import fr.lorvetor.measure.model.ICorpus;
import fr.lorvetor.measure.utils.KrippendorffFormatUtils;

import java.awt.Color;
import java.awt.Dimension;
import java.io.File;
import java.net.URISyntaxException;
import java.util.Map;

import javax.swing.JFrame;

import org.jfree.chart.ChartFactory;
import org.jfree.chart.ChartPanel;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.plot.PlotOrientation;
import org.jfree.chart.plot.XYPlot;
import org.jfree.chart.renderer.xy.XYBarRenderer;
import org.jfree.data.xy.XYSeries;
import org.jfree.data.xy.XYSeriesCollection;

public class TestBootStrap {

    public static void main(String[] args) throws MeasureException, URISyntaxException {
        // getResource returns null when the file is not on the classpath, and the toURI call
        // then throws. The URI decodes the path, so a space stays a space.
        String file1 = new File(TestBootStrap.class.getResource("/single-valued-book-02.csv").toURI()).getPath();
        ICorpus c = KrippendorffFormatUtils.loadFromFile(file1);
        System.out.println(c);
        

        // The measure is run before bootstrapping so its report can be printed first.
        final Alphaclu measure = new Alphaclu();
        measure.measure(c);
        System.out.println(measure.repport());
        // Uses the two-argument constructor, unlike the UI, which passes the sample count, p and
        // alpha min.
        final Bootstrapping bootstrap = new Bootstrapping(measure, c);
        bootstrap.bootstrap();
        
        XYSeries alpha = new XYSeries("Alpha");
        Map<Double,Double> bootstrapDatas = bootstrap.getBootstrapDatas();
        // Each map entry becomes one bar, with the alpha value on x and its count on y.
        for (Double alphaDt:bootstrapDatas.keySet()){
            alpha.add(alphaDt, bootstrapDatas.get(alphaDt));
        }

        //create a series collection to hold all those series
        XYSeriesCollection dataset = new XYSeriesCollection();
        //add the series to the collection
        dataset.addSeries(alpha);
        //create the chart, generally it's easiest to use the chart factory methods 
        JFreeChart chart = ChartFactory.createXYBarChart("Bootstrapping", "Alpha", false, "Number", dataset, PlotOrientation.VERTICAL, true, true, true);
        // set the background color for the chart...
        chart.setAntiAlias(true);
        XYPlot plot = chart.getXYPlot();
        chart.setBackgroundPaint(Color.white);
        plot.setOutlinePaint(Color.black);
        final XYBarRenderer renderer = ( XYBarRenderer ) plot.getRenderer( );
        // Trims 98.5% of each bar's width, so densely packed alpha values stay visually separate.
        renderer.setMargin( 0.985 );
        final ChartPanel chartPanel = new ChartPanel(chart);
        chartPanel.setPreferredSize(new java.awt.Dimension(800, 600));
        final JFrame f=new JFrame("Bootstrap");
        f.setSize(800,600);
        f.add(chartPanel);
        f.setVisible(true);
        // Closing this window ends the whole JVM.
        f.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
    }
}

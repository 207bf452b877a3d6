/*
 * Swing result view for the u-alpha measure, laid out as uα = 1 − uD_o/uD_e = 1 −
 * observed/expected = total with read-only text fields. onMeasureReCalculated runs the measure on
 * the corpus held by the observable. It then reads the observed and expected disagreements that
 * this computation left on the KrippendorffUAlpha2015 instance, which getMeasure also hands to the
 * base class.
 */
package fr.lorvetor.measure.krippendorff;

import fr.lorvetor.measure.core.IMeasure;
import fr.lorvetor.measure.krippendorff.alpha2013.KrippendorffUAlpha2015;
import fr.lorvetor.measure.sufflingplugin.MeasurePluginImpl;

import java.awt.Color;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridLayout;
import java.text.DecimalFormat;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

public class Alpha2013Plugin extends MeasurePluginImpl {

    public static final String NAME = "Alpha U";
    private KrippendorffUAlpha2015 measure;
    private JPanel details = new JPanel();
    private JTextField observed, expected, total;
    /**
     * Five decimals, so an alpha of 0.75 shows as 0.75000.
     */
    public DecimalFormat agreementFormat = new DecimalFormat("0.00000");

    public Alpha2013Plugin() {
        super(NAME);
        this.measure = new KrippendorffUAlpha2015();
        Font huge = new Font("Arial", Font.PLAIN, 24);
        this.total = new JTextField("TOTAL");
        this.total.setEditable(false);
        this.total.setFont(new Font("Arial", Font.BOLD, 24));
        this.observed = new JTextField("Observed");
        this.observed.setEditable(false);
        this.observed.setFont(huge);
        this.expected = new JTextField("Expected");
        this.expected.setEditable(false);
        this.expected.setFont(huge);
        // le layout pour la pertie d'affichage des détails
        this.details.setLayout(new FlowLayout(FlowLayout.CENTER));


        JLabel l1 = new JLabel("<html><sub>u</sub>&alpha; = 1 - </html>");
        l1.setFont(huge);
        details.add(l1);

        // ceci est la fraction symbolique Do/De
        JPanel op = new JPanel();
        // Numerator over denominator; the upper label's 2-pixel bottom border serves as the
        // fraction bar.
        op.setLayout(new GridLayout(2, 1));
        Component l;
        op.add(l = new JLabel("<html><sub>u</sub>D<sub>o</sub></html>"));
        ((JLabel) l).setBorder(BorderFactory.createMatteBorder(0, 0, 2, 0, Color.BLACK));
        op.add(l = new JLabel("<html><sub>u</sub>D<sub>e</sub></html></html>"));
        details.add(op);

        // The second "1 −" leads into the numeric fraction, so the numbers read as one minus
        // observed over expected, then the total.
        details.add(l = new JLabel("= 1 - "));

        // ceci est la fraction numérique Do/De
        op = new JPanel();
        op.setLayout(new GridLayout(2, 1));
        op.add(this.observed);
        // The bottom border on the observed field draws the bar of the numeric fraction.
        this.observed.setBorder(BorderFactory.createMatteBorder(0, 0, 2, 0, Color.BLACK));
        op.add(this.expected);
        details.add(op);

        JLabel equal = new JLabel(" = ");
        equal.setFont(huge);
        details.add(equal);
        details.add(this.total);

    }

    public Component getConfigurationView() {
        return null;

    }

    @Override
    public
    Component getResultDetailsView() {
        return details;
    }

    public IMeasure getMeasure() {
        return this.measure;
    }

    @Override
    protected void onMeasureReCalculated() {
        System.out.println("Alpha2004Plugin.onMeasureReCalculated()");

        try {

            // measure() must run before the two getters, since observed and expected are read from
            // the state that call leaves on the instance.
            this.total.setText(agreementFormat.format(this.measure.measure(getCorpusObservable().getCorpus())));
            this.observed.setText(agreementFormat.format(this.measure.getObserved()));
            this.expected.setText(agreementFormat.format(this.measure.getExpected()));

        } catch (Exception ex) {
            // Any failure shows "error" and blanks both terms, including one while fetching the
            // corpus or measuring it.
            this.total.setText("error");
            this.observed.setText("");
            this.expected.setText("");
        }
    }
}

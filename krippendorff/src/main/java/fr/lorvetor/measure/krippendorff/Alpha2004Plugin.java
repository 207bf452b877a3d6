/*
 * Swing result view for the 2004 alpha measure. The constructor builds a panel showing α =
 * D_oc/D_ec = observed/expected = total with read-only text fields. onMeasureReCalculated then
 * fills those fields from the Alpha2004 instance held by the plugin. getMeasure hands the base
 * class that same instance, so the displayed numbers are read from whatever state that instance
 * holds when the callback runs.
 */
package fr.lorvetor.measure.krippendorff;

import fr.lorvetor.measure.core.IMeasure;
import fr.lorvetor.measure.krippendorff.alpha2004.Alpha2004;
import fr.lorvetor.measure.sufflingplugin.ICorpusObservable;
import fr.lorvetor.measure.sufflingplugin.MeasurePluginImpl;

import java.awt.Color;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridLayout;
import java.text.DecimalFormat;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

public class Alpha2004Plugin extends MeasurePluginImpl {

    public static final String NAME = "Alpha 2004";
    private Alpha2004 measure;
    private JPanel details = new JPanel();
    private JTextField observed, expected, total;
    /**
     * Five fixed decimals: 0.123456 prints as 0.12346, and 1 prints as 1.00000.
     */
    public DecimalFormat agreementFormat = new DecimalFormat("0.00000");
    private ICorpusObservable corpusObservable;
    
    
    /**
     * Builds a horizontal box with an 18-point label to the left of the given field; the field
     * keeps its own font.
     */
    public Component getAtomResult(JTextField field, String text){
        Font huge=new Font("Arial",Font.PLAIN,18);
        Box b=Box.createHorizontalBox();
        JLabel label=new JLabel(text);
        label.setFont(huge);
        b.add(label);
        b.add(field);
        return b;
    }
    public Alpha2004Plugin() {
        super(NAME);
        this.measure = new Alpha2004();
        // A 24-point font is shared by the alpha label and the two fraction fields; the total
        // field gets a bold variant instead.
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


        JLabel l1 = new JLabel("<html>&alpha; = </html>");
        l1.setFont(huge);
        details.add(l1);

        // ceci est la fraction symbolique Do/De
        JPanel op = new JPanel();
        // The two-row grid stacks numerator over denominator, and the upper label's 2-pixel bottom
        // border draws the fraction bar.
        op.setLayout(new GridLayout(2, 1));
        Component l;
        op.add(l = new JLabel("<html>D<sub>oc</sub></html>"));
        ((JLabel) l).setBorder(BorderFactory.createMatteBorder(0, 0, 2, 0, Color.BLACK));
        op.add(l = new JLabel("<html>D<sub>ec</sub></html>"));
        details.add(op);

        details.add(l = new JLabel("="));

        // ceci est la fraction numérique Do/De
        op = new JPanel();
        // The same two-row fraction, now holding the observed and expected fields, with the bar
        // drawn as the observed field's bottom border.
        op.setLayout(new GridLayout(2, 1));
        op.add(this.observed);
        this.observed.setBorder(BorderFactory.createMatteBorder(0, 0, 2, 0, Color.BLACK));
        op.add(this.expected);
        details.add(op);

        JLabel equal = new JLabel(" = ");
        equal.setFont(huge);
        details.add(equal);
        details.add(this.total);

    }

    public Component getConfigurationView() {
         // This measure has no configuration view, so null is returned.
         return null;
    }

    @Override
    public Component getResultDetailsView() {
        // The same panel instance is returned on every call, so later updates to its fields show
        // wherever it is displayed.
        return details;
    }

    public IMeasure getMeasure() {
        return this.measure;
    }
    @Override
    protected void onMeasureReCalculated() {
        System.out.println("Alpha2004Plugin.onMeasureReCalculated()");
        try {
            this.total.setText(agreementFormat.format(this.measure.getAlphaReliability()));
            this.observed.setText(agreementFormat.format(this.measure.getTotalObserved()));
            this.expected.setText(agreementFormat.format(this.measure.getTotalExpected()));
        } catch (Exception ex) {
            this.total.setText("error");
            this.observed.setText("");
            this.expected.setText("");
        }
    }
}

/*
 * Shows a scrollable Results panel listing one compact result view per measure in the current
 * evaluation. A combo box and an add button sit below it. Clicking the button hands the selected
 * plugin to the evaluation model. The model then reports the addition through onMeasureAdded,
 * which appends the plugin's simple view to a vertical box. The panel is also an annotation-set
 * listener, and an annotation-set change revalidates the layout.
 */
package fr.lorvetor.measure.gui.views;

import com.jacksay.sgarnish.assets.JckIconProvider;

import fr.lorvetor.measure.core.IMeasure;
import fr.lorvetor.measure.gui.componements.STMeasureComboBoxItem;
import fr.lorvetor.measure.gui.componements.STMeasuresComboBox;
import fr.lorvetor.measure.gui.model.IAnnotationSetListenner;
import fr.lorvetor.measure.gui.model.IMeasureListener;
import fr.lorvetor.measure.gui.model.STApplicationModel;
import fr.lorvetor.measure.model.IAnnotationSet;
import fr.lorvetor.measure.model.IUnit;
import fr.lorvetor.measure.sufflingplugin.IMeasurePlugin;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

public class STMeasureView extends JPanel implements IMeasureListener, IAnnotationSetListenner {


    STApplicationModel model;
    STMeasuresComboBox combo;
    JButton buttonAddMeasure;

    JScrollPane container;
    
    /**
     * Vertical box of result views, wrapped by the scroll pane stored in container.
     */
    Box result = Box.createVerticalBox();
    
   
    
    public STMeasureView(STApplicationModel mdl) {
        setLayout(new BorderLayout());
        model = mdl;
        combo = new STMeasuresComboBox(mdl);
        buttonAddMeasure = new JButton("", JckIconProvider.getIcon("add"));
        buttonAddMeasure.addActionListener(new ActionListener() {
            
            @Override
            public void actionPerformed(ActionEvent ae) {

                Object select = combo.getSelectedItem();
                // Other selections, such as null when nothing is chosen, do nothing.
                if (select instanceof STMeasureComboBoxItem) {
                    STMeasureComboBoxItem selection = (STMeasureComboBoxItem)select;
                    
                    IMeasurePlugin m = selection.getMeasure();
                    // No view is added here. It appears when the model calls back onMeasureAdded.
                    model.getCurrentEvaluationSimpleModel().addMeasure(m);
                    
                }
            }
        
        });

        
       
        
        model.getCurrentEvaluationSimpleModel().addMeasureSetListenner(this);
       
       
        Box box = Box.createHorizontalBox();
        box.add(combo);
        box.add(buttonAddMeasure);
        add(box, BorderLayout.PAGE_END);
        
        // container is assigned inside this call. onMeasureAdded and onMeasureRemoved rely on it.
        add(container = new JScrollPane(result), BorderLayout.CENTER);
        container.setOpaque(false);
        setBorder(BorderFactory.createTitledBorder("Results"));
    }

    @Override
    public void fireMeasureChanged(IMeasure measure) {
        System.out.println("MEASURE CHANGED");
    }

    @Override
    public void fireMeasuresChanged() {
        System.out.println("REFRESH");
        revalidate();
    }

    @Override
    public void fireAnnotationSetChanged(IAnnotationSet<IUnit> as) {
        fireMeasuresChanged();
    }

    @Override
    public void onMeasureAdded(IMeasurePlugin measureAdded) {
        result.add(measureAdded.getResultSimpleView());
        // Validating the scroll pane lays out the box again, so the new view gets its size.
        container.validate();
    }

    @Override
    public void onMeasureRemoved(IMeasurePlugin measureRemoved) {
        result.remove(measureRemoved.getResultSimpleView());
        container.validate();
        // The repaint clears the area the removed view used to occupy.
        container.repaint();
    }

}

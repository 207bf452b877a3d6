/*
 * Fills a combo box with the measures of every loaded pack, grouped under a bold header per pack,
 * and rebuilds that list whenever the application model reports a plugin change. Headers are
 * Separator objects placed in the same flat item array as STMeasureComboBoxItem entries. The
 * renderer tells the two apart by type, and the model refuses to select a header, moving the
 * selection to the first measure below it.
 */
package fr.lorvetor.measure.gui.componements;

import fr.lorvetor.measure.gui.model.STApplicationModel;
import fr.lorvetor.measure.sufflingplugin.IMeasurePackPlugin;

import java.awt.Component;
import java.awt.Font;
import java.util.Observable;
import java.util.Observer;

import javax.swing.DefaultComboBoxModel;
import javax.swing.DefaultListCellRenderer;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JList;

public class STMeasuresComboBox extends JComboBox implements Observer {

    private class Separator {
        private String text;

        public Separator(String text) {
            this.text = text;
        }

        public String getText() {
            return text;
        }

        @Override
        public String toString() {
            return text;
        }


    }
    
    private STApplicationModel appModel;

    public STMeasuresComboBox(STApplicationModel app) {

        this.appModel = app;

        setRenderer(new STMeasuresComboBoxCellRenderer());

        updateModelCombo();

        appModel.addObserver(this);

    }

    protected final void updateModelCombo() {
        
        // One slot per measure plus one header slot per pack; the fill loop below relies on
        // getNbrMeasures equalling the sum of every pack's listMeasure length. For example, packs
        // of 2 and 3 measures give 7 slots: header A, a1, a2, header B, b1, b2, b3.
        Object[] measures = new Object[appModel.getNbrMeasures() + appModel.getPlugins().size()];
        
        int i = 0;
        for (IMeasurePackPlugin plugin : appModel.getPlugins()) {
            measures[i++] = new Separator(plugin.getName()+":");
            for (String nameMeasure : plugin.listMeasure()) {
                
                measures[i++] = new STMeasureComboBoxItem(nameMeasure, plugin);
                
                
            }
        }
        
         setModel(new STMeasuresComboBoxModel(measures));
    }

    @Override
    public void update(Observable o, Object arg) {
        // Only the plugin-update event triggers a rebuild; other notifications from the model are
        // ignored.
        if (arg.equals(STApplicationModel.EVENT_PLUGINS_UPDATED))
            updateModelCombo();
    }

    private class STMeasuresComboBoxCellRenderer extends DefaultListCellRenderer {

        public STMeasuresComboBoxCellRenderer() {
            super();
        }

        @Override
        public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
            // Measures are drawn by the default renderer in plain type with a leading plus sign,
            // while headers get a fresh bold label, so the bold font is kept off the shared
            // renderer component.
            if (!(value instanceof Separator)) {
                setFont(new Font("Arial", Font.PLAIN, 12));
                value = "+" + value;
                return super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);


            } else {
                JLabel label = new JLabel(value.toString());
                label.setFont(new Font("Arial", Font.BOLD, 12));
                label.setText(value.toString());

                return label;
            }


        }
    }

    private class STMeasuresComboBoxModel extends DefaultComboBoxModel {

        public STMeasuresComboBoxModel() {
            this(new Object[0]);
        }

        public STMeasuresComboBoxModel(Object[] measures) {
            super(measures);
        }

        @Override
        public void setSelectedItem(Object anObject) {


            if (!(anObject instanceof Separator)) {
                super.setSelectedItem(anObject);
            } else {

                // a separator cannot be selected, the item after it is selected instead
                int index = getIndexOf(anObject);
                // The item after a separator is its pack's first measure when the pack lists any;
                // otherwise the selection stays as it was.
                if (getItemAt(index + 1) instanceof STMeasureComboBoxItem)
                    super.setSelectedItem(getItemAt(index + 1));

            }

        }
    }
}

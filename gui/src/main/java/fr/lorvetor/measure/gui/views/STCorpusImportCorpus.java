/*
 * Modal dialog that lets the user pick an annotation file and import options, then loads the file
 * into a corpus. The constructor first reads the last-used directory and options from this class's
 * Java preferences node, then builds the panels so each radio button starts selected to match
 * them. Every option change is written back to that node at once. The caller runs display(), which
 * blocks until the dialog is disposed by cancel or by importData(), and then reads the returned
 * response code and getImportedCorpus().
 */
package fr.lorvetor.measure.gui.views;

import com.jacksay.sgarnish.assets.JckIconProvider;
import com.jacksay.sgarnish.i18n.JckResourceBundle;

import fr.lorvetor.measure.model.ICorpus;
import fr.lorvetor.measure.utils.CorpusUtil;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.prefs.Preferences;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;

public class STCorpusImportCorpus extends JDialog {

	public static int RESPONSE_CANCEL = 0;
	public static int RESPONSE_OK = 1;

	public static int DEFAULT_WIDTH = 450;
	public static int DEFAULT_HEIGHT = 200;

	public static final String FORMAT_CSV = "Predefined units format";
	public static final String FORMAT_GLOZZ = "Unitizing format";

	public static final String UNITS_SIZE_ONE = "Size of one";
	public static final String UNITS_SIZE_FILLED = "Filled";
	public static final String MISSING_VALUE_BLANK = "Leave blank";
	public static final String MISSING_VALUE_REPLACE = "Create unit";
	public static final String DEFAULT_VALUE_MISSING = "0";

	/**
	 * Stays RESPONSE_CANCEL unless importData() succeeds, so closing the window or pressing cancel
	 * both report cancel.
	 */
	private int response = RESPONSE_CANCEL;

	/**
	 * Starting folder of the file chooser, updated to the parent of each chosen file and saved
	 * under the key dir.
	 */
	private File importDirectory;

	private String format;
	private String unitSize;
	private String missing;
	private String missingValueReplaced;
	private File source;

	private Preferences prefs = Preferences
			.userNodeForPackage(STCorpusImportCorpus.class);

	private JTextField fieldMissingValue;

	private ICorpus importedCorpus;

	public STCorpusImportCorpus(Frame owner) {
		super(owner);
		setModal(true);
		// Must run before initComponment(), which calls equals on format, unitSize and missing and
		// would fail on null fields.
		initValues();
		initComponment();
	}

	private void initComponment() {
		JPanel main = new JPanel();
		main.setLayout(new BorderLayout());
		JPanel opt = new JPanel(new GridLayout(4, 1));

		JPanel sourcePanel = new JPanel(new FlowLayout());
		sourcePanel.setBorder(
				BorderFactory.createTitledBorder(JckResourceBundle.get("Annotation file")));
		JTextField tf;
		sourcePanel.add(tf = new JTextField());
		tf.setEditable(false);
		tf.setColumns(20);
		JButton button;
		sourcePanel.add(button = new JButton(JckResourceBundle.get("Choose source file")));
		button.setIcon(JckIconProvider.getIcon("folder_explore"));
		button.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {
				// Opens in the last import folder, and only plain files can be picked, not
				// folders.
				JFileChooser fc = new JFileChooser(importDirectory);
				fc.setFileSelectionMode(JFileChooser.FILES_ONLY);

				int returnVal = fc.showOpenDialog(STCorpusImportCorpus.this.getOwner());
				if (returnVal == JFileChooser.APPROVE_OPTION) {
					System.out.println("File selected : "
							+ fc.getSelectedFile().toString());
					tf.setText(fc.getSelectedFile().toString());
					// Remembering the parent folder here means the next dialog, even in a later
					// session, opens where this file was found.
					importDirectory = fc.getSelectedFile().getParentFile();
					prefs.put("dir", importDirectory
							.getAbsolutePath());
					STCorpusImportCorpus.this.source = fc.getSelectedFile();
				}
			}
		});
		opt.add(sourcePanel);

		JPanel formatPanel = new JPanel(new FlowLayout());
		formatPanel.setBorder(BorderFactory.createTitledBorder(JckResourceBundle.get("Format")));
		ButtonGroup group = new ButtonGroup();
		JRadioButton radio;
		group.add(radio = new JRadioButton(FORMAT_GLOZZ));
		// Each radio starts selected only if its label equals the stored value, so a stored value
		// that matches neither label leaves both unselected.
		radio.setSelected(format.equals(FORMAT_GLOZZ));
		radio.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {
				setFormat(STCorpusImportCorpus.FORMAT_GLOZZ);
			}
		});
		formatPanel.add(radio);
		group.add(radio = new JRadioButton(FORMAT_CSV));
		radio.setSelected(format.equals(FORMAT_CSV));
		radio.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {
				setFormat(STCorpusImportCorpus.FORMAT_CSV);
			}
		});
		formatPanel.add(radio);
		opt.add(formatPanel);

		JPanel unitSizePanel = new JPanel(new FlowLayout());
		unitSizePanel.setBorder(BorderFactory.createTitledBorder("Unit size"));
		group = new ButtonGroup();
		group.add(radio = new JRadioButton(UNITS_SIZE_ONE));
		radio.setSelected(unitSize.equals(UNITS_SIZE_ONE));
		radio.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {
				setUnitSize(UNITS_SIZE_ONE);
			}
		});
		unitSizePanel.add(radio);
		group.add(radio = new JRadioButton(UNITS_SIZE_FILLED));
		radio.setSelected(unitSize.equals(UNITS_SIZE_FILLED));
		radio.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {
				setUnitSize(UNITS_SIZE_FILLED);
			}
		});
		unitSizePanel.add(radio);

		JPanel miss = new JPanel(new FlowLayout());
		miss.setBorder(BorderFactory.createTitledBorder("Missing data"));
		group = new ButtonGroup();
		group.add(radio = new JRadioButton(MISSING_VALUE_BLANK));
		radio.setSelected(missing.equals(MISSING_VALUE_BLANK));
		radio.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {
				setMissing(MISSING_VALUE_BLANK);
				// The replacement value field can only be edited while missing data is set to
				// create a unit.
				fieldMissingValue.setEnabled(false);
			}
		});
		miss.add(radio);
		group.add(radio = new JRadioButton(MISSING_VALUE_REPLACE));
		radio.setSelected(missing.equals(MISSING_VALUE_REPLACE));
		radio.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {
				setMissing(MISSING_VALUE_REPLACE);
				fieldMissingValue.setEnabled(true);
			}
		});
		miss.add(radio);
		fieldMissingValue = new JTextField(missingValueReplaced);
		fieldMissingValue.setEnabled(missing.equals(MISSING_VALUE_REPLACE));
		// A JTextField fires this only when Enter is pressed, so the typed value is stored only at
		// that moment.
		fieldMissingValue.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {
				System.out.println("Default missing value changed !");
				setMissingValueReplaced(fieldMissingValue.getText());
			}
		});

		miss.add(new JLabel("Use value : "));
		fieldMissingValue.setColumns(8);
		miss.add(fieldMissingValue);

		main.add(opt, BorderLayout.PAGE_START);

		JPanel buttons = new JPanel();
		buttons.add(button = new JButton(JckResourceBundle.get("cancel")));
		button.setIcon(JckIconProvider.getIcon("cancel"));
		button.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {
				// Disposing ends the modal setVisible call in display(), which then returns the
				// current response.
				STCorpusImportCorpus.this.dispose();
			}
		});
		buttons.add(button = new JButton(JckResourceBundle.get("import")));
		button.setIcon(JckIconProvider.getIcon("accept"));
		button.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {
				importData();
			}
		});
		main.add(buttons, BorderLayout.PAGE_END);

		setLayout(new GridLayout(1, 1));
		add(main);
	}

	/**
	 * Each setter updates the field and persists the value right away, so choices are kept even
	 * when the import is cancelled.
	 */
	public void setFormat(String value) {
		format = value;
		prefs.put("format", format);
	}

	public void setUnitSize(String value) {
		unitSize = value;
		prefs.put("unitSize", value);
	}

	public void setMissing(String value) {
		missing = value;
		prefs.put("missing", value);
	}

	public void setMissingValueReplaced(String value) {
		missingValueReplaced = value;
		prefs.put("missingValueReplaced", value);
	}

	/**
	 * Because the dialog is modal, setVisible(true) blocks until dispose() is called, so the
	 * returned response reflects what happened in the dialog.
	 */
	public int display() {
		pack();
		// At least 450 x 200, and never smaller than packed, so the import and cancel buttons show.
		setSize(Math.max(DEFAULT_WIDTH, getWidth()), Math.max(DEFAULT_HEIGHT, getHeight()));
		setLocationRelativeTo(this.getOwner());
		setVisible(true);
		return this.response;
	}

	public ICorpus getImportedCorpus() {
		return importedCorpus;
	}

	/**
	 * Runs from the import button. The loaded corpus and RESPONSE_OK are kept only if loading
	 * throws nothing. Any exception sets cancel and shows its message over the owner window, and
	 * the dialog is disposed in both cases.
	 */
	private void importData() {
		System.out.println("format : \t" + format);
		System.out.println("unitSize : \t" + unitSize);
		System.out.println("missing : \t" + missing);
		System.out.println("missingValueReplaced : \t" + missingValueReplaced);
		try {
			// Only the unitizing format takes the first loader, and any other stored format string
			// goes to the predefined-units loader.
			if (format.equals(FORMAT_GLOZZ)) {
				System.out.println("Format Glozz");
				this.importedCorpus = CorpusUtil.loadFromRichterFile(this.source);
				this.response = RESPONSE_OK;
			} else this.importedCorpus = CorpusUtil.loadFromPrededinedUnitsFile(
					this.source);
			this.response = RESPONSE_OK;
		} catch (Exception e) {
			e.printStackTrace();
			this.response = RESPONSE_CANCEL;
			JOptionPane.showMessageDialog(this
					.getOwner(), e.getMessage(), "Import Error", JOptionPane.ERROR_MESSAGE);
		}
		this.dispose();
	}

	/**
	 * Missing keys fall back to the user's home directory, the unitizing format, size-one units,
	 * blank missing data and replacement value 0.
	 */
	private void initValues() {
		this.importDirectory = new File(prefs.get("dir", System.getProperty(
				"user.home")));
		System.out.println(this.importDirectory);
		this.format = prefs.get("format", FORMAT_GLOZZ);
		this.unitSize = prefs.get("unitSize", UNITS_SIZE_ONE);
		this.missing = prefs.get("missing", MISSING_VALUE_BLANK);
		this.missingValueReplaced = prefs.get("missingValueReplaced",
				DEFAULT_VALUE_MISSING);
	}
}

/*
 * Modal Swing dialog that edits one Injector record: name, note, brand, piezo choice, power,
 * opening type and, for one brand with the piezo choice, a 3×16 ISA grid. The constructor fills
 * null fields of the record with defaults, builds the widgets in buildUi and installs list-backed
 * combo models. It then sets initialized and pushes the record into the widgets in dependency
 * order. After that, selection changes cascade through actionPerformed: the brand box runs
 * updateFromInjectorType, the piezo box runs updatePowerValues and the power box runs
 * updateOpenTypes, and each of these ends by recomputing whether the ISA grid is shown. Save
 * checks the ISA cells, copies widget values back into the record, checks the required fields,
 * calls save() on the record and leaves 1 or 0 in result through closeWith.
 */
package ui.dialog;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyEvent;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.DefaultComboBoxModel;
import javax.swing.ImageIcon;
import javax.swing.InputVerifier;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.SwingConstants;
import javax.swing.UIManager;

import org.jdesktop.swingx.autocomplete.AutoCompleteDecorator;

import app.ui.Injector;
import app.ui.InjectorType;
import app.ui.SwingHelper;

/**
 * The dialog is its own listener for everything it reacts to: ActionListener for the combo boxes
 * and buttons, ComponentListener for the ISA panel showing and hiding, FocusListener for the text
 * fields and WindowListener for the close box. Each handler dispatches on the event source by
 * identity, so a new widget only takes part if it is compared for in the matching handler.
 */
public final class InjectorDialog extends JDialog implements ActionListener, ComponentListener, FocusListener, WindowListener {

    /**
     * The record being edited. The constructor's defaults and the save path change it in place, so
     * the caller sees those changes on its own object after the dialog closes, even when the save
     * was rejected or cancelled afterwards.
     */
    private final Injector injector;
    /**
     * The sixteen fields of the middle ISA row, collected after buildUi has assigned them. The
     * save path checks each with validateResistance before anything is copied into the record.
     */
    private final JTextField[] voltageCells;
    /**
     * Collects codeCell0 to codeCell15, the bottom ISA row, not the classCell fields; the save
     * loop checks each of them with validateLetter.
     */
    private final JTextField[] classCells;

    /**
     * False while widgets and models are being set up. While it is false, updateOpenTypes,
     * updatePowerValues and updateFromInjectorType return at once, and the opening-type branch of
     * actionPerformed leaves ISA visibility alone. This keeps the selection events raised during
     * construction from running the cascade against half-installed models.
     */
    private boolean initialized = false;
    /**
     * True once the dialog has been packed for a visible ISA grid. componentShown reads and flips
     * it so that the dialog is packed once per change in visibility rather than on every repeated
     * event.
     */
    private boolean sizeDirty = false;

    /**
     * Backing list for powerBox. updatePowerValues clears and refills this same list in place;
     * powerModel reads it on each call, so the box sees the new contents without a new model.
     */
    private List<Integer> powerValues = new ArrayList<>();
    /**
     * Size and elements come straight from powerValues, while the selected item is still kept in
     * the DefaultComboBoxModel's own state. Because both getters read the field each time, the
     * list can be refilled without replacing the model.
     */
    private final DefaultComboBoxModel powerModel = new DefaultComboBoxModel() {
        @Override
        public final Object getElementAt(int p) {
            return powerValues.get(p);
        }

        @Override
        public final int getSize() {
            return powerValues.size();
        }
    };

    /**
     * Backing list for openTypeBox, cleared and refilled by updateOpenTypes from
     * InjectorType.findByBrandAndVoltage for the current brand, piezo choice and power.
     */
    private List<InjectorType> openTypes = new ArrayList<>();
    /**
     * Same arrangement as powerModel: elements and size are read from openTypes, the current
     * selection is held by the model itself.
     */
    private final DefaultComboBoxModel openTypeModel = new DefaultComboBoxModel() {
        @Override
        public final Object getElementAt(int p) {
            return openTypes.get(p);
        }

        @Override
        public final int getSize() {
            return openTypes.size();
        }
    };

    /**
     * A single instance serves all sixteen voltage cells; it keeps no state of its own and judges
     * the component handed to verify.
     */
    private RangeVerifier rangeVerifier = new RangeVerifier();
    /**
     * A single instance serves all sixteen code cells.
     */
    private LetterVerifier letterVerifier = new LetterVerifier();

    /**
     * The widget fields below are assigned in buildUi from locals of the same names; the
     * constructor and the handlers read them afterwards, so none of them may be used before
     * buildUi returns.
     */
    private JButton cancelButton;
    private JComboBox injectorTypeBox;
    private JComboBox openTypeBox;
    private JComboBox piezoBox;
    private JComboBox powerBox;
    /**
     * Middle ISA row, cells 0 to 15 in grid columns 1 to 16, preset to "-" and guarded by
     * RangeVerifier.
     */
    private JTextField voltageCell0;
    private JTextField voltageCell1;
    private JTextField voltageCell2;
    private JTextField voltageCell3;
    private JTextField voltageCell4;
    private JTextField voltageCell5;
    private JTextField voltageCell6;
    private JTextField voltageCell7;
    private JTextField voltageCell8;
    private JTextField voltageCell9;
    private JTextField voltageCell10;
    private JTextField voltageCell11;
    private JTextField voltageCell12;
    private JTextField voltageCell13;
    private JTextField voltageCell14;
    private JTextField voltageCell15;
    /**
     * Top ISA row, read-only and not focusable, preset to the numbers 0 to 15; a stored ISA string
     * can overwrite these presets in the constructor.
     */
    private JTextField classCell0;
    private JTextField classCell1;
    private JTextField classCell2;
    private JTextField classCell3;
    private JTextField classCell4;
    private JTextField classCell5;
    private JTextField classCell6;
    private JTextField classCell7;
    private JTextField classCell8;
    private JTextField classCell9;
    private JTextField classCell10;
    private JTextField classCell11;
    private JTextField classCell12;
    private JTextField classCell13;
    private JTextField classCell14;
    private JTextField classCell15;
    /**
     * Bottom ISA row, preset to single capital letters and guarded by LetterVerifier.
     */
    private JTextField codeCell0;
    private JTextField codeCell1;
    private JTextField codeCell2;
    private JTextField codeCell3;
    private JTextField codeCell4;
    private JTextField codeCell5;
    private JTextField codeCell6;
    private JTextField codeCell7;
    private JTextField codeCell8;
    private JTextField codeCell9;
    private JTextField codeCell10;
    private JTextField codeCell11;
    private JTextField codeCell12;
    private JTextField codeCell13;
    private JTextField codeCell14;
    private JTextField codeCell15;
    private JLabel isaClassLabel;
    private JLabel nameLabel;
    private JLabel isaCodeLabel;
    private JLabel isaVoltageLabel;
    private JLabel noteLabel;
    private JPanel buttonPanel;
    private JPanel injectorPanel;
    private JLabel voltageLabel;
    private JLabel injectorTypeLabel;
    private JLabel openTypeLabel;
    private JButton saveButton;
    private JPanel isaPanel;
    private JTextField noteField;
    private JTextField nameField;

    /**
     * Outcome read by the caller once the modal dialog returns: 1 when injector.save() reported
     * success, 0 for Cancel, Escape, the close box or a save() that returned false.
     */
    public int result = 0;

    /**
     * Modal because of the true passed to super, so a caller's setVisible(true) blocks until
     * closeWith hides the dialog and result can be read.
     */
    public InjectorDialog(Frame parentFrame, Injector injectorRecord) {
        super(parentFrame, true);

        injector = injectorRecord;

        // Null fields get defaults before any widget reads them; later steps unbox these values,
        // for example getInjectorType() - 1 and setSelectedIndex(getPiezo()), and need a number
        // there.
        if (injector.getOpenType() == null) {
            injector.setOpenType("- - -");
        }

        // A record without an ID counts as new; in this dialog that choice changes only the window
        // title.
        if (injector.getID() == null) {
            this.setTitle("Добавление новой записи");
        } else {
            this.setTitle("Редактирование записи");
        }

        if (injector.getActuationProfile() == null) {
            injector.setActuationProfile(0);
        }

        if (injector.getPiezo() == null) {
            injector.setPiezo(0);
        }

        if (injector.getResistance() == null) {
            injector.setResistance(0);
        }

        // Default 1 maps to index 0 of injectorTypeBox, since box index i stands for
        // manufacturers[i + 1].
        if (injector.getInjectorType() == null) {
            injector.setInjectorType(1);
        }

        // Builds every widget and assigns the fields; everything below depends on them.
        buildUi();

        // copyOfRange(…, 1, 5) takes manufacturers[1] to manufacturers[4], four entries, so
        // manufacturers[0] is not offered here and the box index is the stored type minus one.
        // Example: stored type 3 selects index 2, which shows manufacturers[3].
        injectorTypeBox.setModel(
                new DefaultComboBoxModel<>(
                        Arrays.copyOfRange(SwingHelper.manufacturers, 1, 5))
        );
        // Any action event this selection raises reaches update methods that return early, because
        // initialized is still false.
        injectorTypeBox.setSelectedIndex(injector.getInjectorType() - 1);

        // Two entries, injectorTypes[0] and injectorTypes[1]; index 1 is the piezo case tested
        // throughout the dialog.
        piezoBox.setModel(
                new DefaultComboBoxModel<>(
                        Arrays.copyOfRange(SwingHelper.injectorTypes, 0, 2))
        );

        // The list-backed models replace the placeholder models that buildUi installed.
        openTypeBox.setModel(openTypeModel);
        openTypeBox.setRenderer(new InjectorOpenTypeRenderer());

        powerBox.setModel(powerModel);
        // updatePowerValues sets editable back to false whenever it refills the list;
        // VoltageStringConverter supplies the text the autocompletion compares items by.
        powerBox.setEditable(true);
        AutoCompleteDecorator.decorate(powerBox, new VoltageStringConverter());

        // From here on, selection changes cascade through the update methods, so the record's
        // values are applied below in dependency order: brand, piezo, power, then opening type.
        initialized = true;

        nameField.setText(injector.getName());

        noteField.setText(injector.getDescription());

        // The explicit call runs the brand step whether or not the reselection raises an event. It
        // resets piezoBox from the brand (index 1 for brand box index 2, otherwise 0) and rebuilds
        // the power list.
        injectorTypeBox.setSelectedIndex(injector.getInjectorType() - 1);

        updateFromInjectorType();

        // The stored piezo index then overrides the brand-derived choice; when an action event
        // follows, the piezo branch of actionPerformed rebuilds the power list for it.
        piezoBox.setSelectedIndex(injector.getPiezo());

        // Selects the stored power among the Integer items by equals; for example, stored 24 with
        // the non-piezo list [12, 24] picks the second entry.
        powerBox.setSelectedItem(injector.getPower());

        // Rebuilds the opening-type list for the final brand, piezo and power, preselecting the
        // stored opening-type ID when it appears in that list.
        updateOpenTypes();

        // Looks the stored opening-type ID up in the full InjectorType.entries catalogue and
        // selects the first match; the loop stops at that match.
        for (InjectorType openType : InjectorType.entries) {
            if (openType.id.equals(injector.getOpenTypeID())) {
                openTypeBox.setSelectedItem(openType);
                break;
            }
        }

        // ISA data: three rows separated by '+', cells within a row separated by ';'
        if ((injector.getIsa() != null) && (!injector.getIsa().isEmpty())) {
            // split drops trailing empty strings, so a value whose last rows are empty gives fewer
            // than three parts and all three rows keep their presets. Example: "a+b+" splits into
            // ["a", "b"], length 2, and nothing is loaded.
            String[] splitIsa = injector.getIsa().split("\\+");
            if (splitIsa.length >= 3) {
                String[] cellClasses = splitIsa[0].split("\\;");
                String[] cellCodes = splitIsa[1].split("\\;");
                String[] cellVoltages = splitIsa[2].split("\\;");
                // A row is applied only when it splits into exactly sixteen cells; otherwise that
                // row keeps its presets. Trailing empty cells are dropped by split as well, so a
                // row ending in ";" gives fewer than sixteen parts and is skipped.
                if (cellClasses.length == 16) {
                    for (int i = 0; i < cellClasses.length; i++) {
                        if (cellClasses[i] == null) {
                            cellClasses[i] = "";
                        }
                    }
                    classCell0.setText(cellClasses[0]);
                    classCell1.setText(cellClasses[1]);
                    classCell2.setText(cellClasses[2]);
                    classCell3.setText(cellClasses[3]);
                    classCell4.setText(cellClasses[4]);
                    classCell5.setText(cellClasses[5]);
                    classCell6.setText(cellClasses[6]);
                    classCell7.setText(cellClasses[7]);
                    classCell8.setText(cellClasses[8]);
                    classCell9.setText(cellClasses[9]);
                    classCell10.setText(cellClasses[10]);
                    classCell11.setText(cellClasses[11]);
                    classCell12.setText(cellClasses[12]);
                    classCell13.setText(cellClasses[13]);
                    classCell14.setText(cellClasses[14]);
                    classCell15.setText(cellClasses[15]);
                }
                // The second segment goes into the voltage row and matches the save path, which
                // writes the voltage cells right after the class cells.
                if (cellCodes.length == 16) {
                    for (int i = 0; i < cellCodes.length; i++) {
                        if (cellCodes[i] == null) {
                            cellCodes[i] = "";
                        }
                    }
                    voltageCell0.setText(cellCodes[0]);
                    voltageCell1.setText(cellCodes[1]);
                    voltageCell2.setText(cellCodes[2]);
                    voltageCell3.setText(cellCodes[3]);
                    voltageCell4.setText(cellCodes[4]);
                    voltageCell5.setText(cellCodes[5]);
                    voltageCell6.setText(cellCodes[6]);
                    voltageCell7.setText(cellCodes[7]);
                    voltageCell8.setText(cellCodes[8]);
                    voltageCell9.setText(cellCodes[9]);
                    voltageCell10.setText(cellCodes[10]);
                    voltageCell11.setText(cellCodes[11]);
                    voltageCell12.setText(cellCodes[12]);
                    voltageCell13.setText(cellCodes[13]);
                    voltageCell14.setText(cellCodes[14]);
                    voltageCell15.setText(cellCodes[15]);
                }
                // The third segment goes into the code row, the last of the three rows the save
                // path writes.
                if (cellVoltages.length == 16) {
                    for (int i = 0; i < cellVoltages.length; i++) {
                        if (cellVoltages[i] == null) {
                            cellVoltages[i] = "";
                        }
                    }
                    codeCell0.setText(cellVoltages[0]);
                    codeCell1.setText(cellVoltages[1]);
                    codeCell2.setText(cellVoltages[2]);
                    codeCell3.setText(cellVoltages[3]);
                    codeCell4.setText(cellVoltages[4]);
                    codeCell5.setText(cellVoltages[5]);
                    codeCell6.setText(cellVoltages[6]);
                    codeCell7.setText(cellVoltages[7]);
                    codeCell8.setText(cellVoltages[8]);
                    codeCell9.setText(cellVoltages[9]);
                    codeCell10.setText(cellVoltages[10]);
                    codeCell11.setText(cellVoltages[11]);
                    codeCell12.setText(cellVoltages[12]);
                    codeCell13.setText(cellVoltages[13]);
                    codeCell14.setText(cellVoltages[14]);
                    codeCell15.setText(cellVoltages[15]);
                }
            }
        }

        // Built only after buildUi has assigned the fields, because an array initialiser copies
        // the references current at that moment; built earlier, it would hold nulls.
        voltageCells = new JTextField[]{voltageCell0, voltageCell1, voltageCell2, voltageCell3, voltageCell4,
                voltageCell5, voltageCell6, voltageCell7, voltageCell8, voltageCell9, voltageCell10,
                voltageCell11, voltageCell12, voltageCell13, voltageCell14, voltageCell15};
        // Collects the code-row fields, which the save loop checks with validateLetter.
        classCells = new JTextField[]{codeCell0, codeCell1, codeCell2, codeCell3, codeCell4,
                codeCell5, codeCell6, codeCell7, codeCell8, codeCell9, codeCell10,
                codeCell11, codeCell12, codeCell13, codeCell14, codeCell15};

        // The ISA grid is shown only for piezo index 1 together with the brand whose text equals
        // the literal in this test; the update methods repeat the same test so the grid follows
        // each selection change.
        isaPanel.setVisible((piezoBox.getSelectedIndex() == 1) && (injectorTypeBox.getSelectedItem().toString().equals("BOSCH")));

        // Escape is bound on the root pane for WHEN_ANCESTOR_OF_FOCUSED_COMPONENT, so it cancels
        // with result 0 from any focused field inside the dialog.
        final String DLG_CANCEL = "cancel";
        getRootPane().getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT)
                .put(KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0), DLG_CANCEL);
        getRootPane().getActionMap().put(DLG_CANCEL, new AbstractAction() {
            @Override
            public final void actionPerformed(ActionEvent p) {
                closeWith(0);
            }
        });

        // pack replaces the 707×400 size set in buildUi with the preferred size of the laid-out
        // content, including the ISA grid when it is visible.
        pack();
    }

    /**
     * Creates all widgets as locals, copies them into the fields and lays them out with
     * GridBagLayout: the bordered injector panel with type, piezo, power, opening type, name, note
     * and the ISA grid on row 0 of the content pane, and the save/cancel panel on row 1. It also
     * registers this dialog as the listener for the window, combo boxes, buttons, text-field focus
     * and the ISA panel's visibility.
     */
    private void buildUi() {
        var injectorTypeLabel = new JLabel();
        var injectorPanel = new JPanel();
        var injectorTypeBox = new JComboBox<String>();
        var piezoBox = new JComboBox<String>();
        var voltageLabel = new JLabel();
        var powerBox = new JComboBox<String>();
        var openTypeLabel = new JLabel();
        var openTypeBox = new JComboBox<String>();
        var nameLabel = new JLabel();
        var nameField = new JTextField();
        var noteLabel = new JLabel();
        var noteField = new JTextField();
        var isaPanel = new JPanel();
        var isaClassLabel = new JLabel();
        var isaCodeLabel = new JLabel();
        var isaVoltageLabel = new JLabel();
        var classCell0 = new JTextField();
        var classCell1 = new JTextField();
        var classCell2 = new JTextField();
        var classCell3 = new JTextField();
        var classCell4 = new JTextField();
        var classCell5 = new JTextField();
        var classCell6 = new JTextField();
        var classCell7 = new JTextField();
        var classCell8 = new JTextField();
        var classCell9 = new JTextField();
        var classCell10 = new JTextField();
        var classCell11 = new JTextField();
        var classCell12 = new JTextField();
        var classCell13 = new JTextField();
        var classCell14 = new JTextField();
        var classCell15 = new JTextField();
        var voltageCell0 = new JTextField();
        var voltageCell1 = new JTextField();
        var voltageCell2 = new JTextField();
        var voltageCell3 = new JTextField();
        var voltageCell4 = new JTextField();
        var voltageCell5 = new JTextField();
        var voltageCell6 = new JTextField();
        var voltageCell7 = new JTextField();
        var voltageCell8 = new JTextField();
        var voltageCell9 = new JTextField();
        var voltageCell10 = new JTextField();
        var voltageCell11 = new JTextField();
        var voltageCell12 = new JTextField();
        var voltageCell13 = new JTextField();
        var voltageCell14 = new JTextField();
        var voltageCell15 = new JTextField();
        var codeCell0 = new JTextField();
        var codeCell1 = new JTextField();
        var codeCell2 = new JTextField();
        var codeCell3 = new JTextField();
        var codeCell4 = new JTextField();
        var codeCell5 = new JTextField();
        var codeCell6 = new JTextField();
        var codeCell7 = new JTextField();
        var codeCell8 = new JTextField();
        var codeCell9 = new JTextField();
        var codeCell10 = new JTextField();
        var codeCell11 = new JTextField();
        var codeCell12 = new JTextField();
        var codeCell13 = new JTextField();
        var codeCell14 = new JTextField();
        var codeCell15 = new JTextField();
        var SaveCancelPanel = new JPanel();
        var saveButton = new JButton();
        var cancelButton = new JButton();

        // These assignments must come before any use by the constructor; their order among
        // themselves does not matter.
        this.isaPanel = isaPanel;
        this.voltageLabel = voltageLabel;
        this.powerBox = powerBox;
        this.injectorPanel = injectorPanel;
        this.injectorTypeLabel = injectorTypeLabel;
        this.injectorTypeBox = injectorTypeBox;
        this.openTypeBox = openTypeBox;
        this.piezoBox = piezoBox;
        this.openTypeLabel = openTypeLabel;
        this.nameLabel = nameLabel;
        this.noteLabel = noteLabel;
        this.nameField = nameField;
        this.noteField = noteField;
        this.classCell2 = classCell2;
        this.classCell3 = classCell3;
        this.classCell0 = classCell0;
        this.classCell1 = classCell1;
        this.isaClassLabel = isaClassLabel;
        this.classCell4 = classCell4;
        this.classCell5 = classCell5;
        this.classCell6 = classCell6;
        this.classCell7 = classCell7;
        this.classCell8 = classCell8;
        this.classCell9 = classCell9;
        this.classCell12 = classCell12;
        this.classCell13 = classCell13;
        this.classCell14 = classCell14;
        this.classCell15 = classCell15;
        this.classCell10 = classCell10;
        this.classCell11 = classCell11;
        this.voltageCell0 = voltageCell0;
        this.voltageCell1 = voltageCell1;
        this.voltageCell8 = voltageCell8;
        this.voltageCell9 = voltageCell9;
        this.voltageCell2 = voltageCell2;
        this.voltageCell3 = voltageCell3;
        this.voltageCell4 = voltageCell4;
        this.voltageCell5 = voltageCell5;
        this.voltageCell10 = voltageCell10;
        this.voltageCell11 = voltageCell11;
        this.voltageCell12 = voltageCell12;
        this.voltageCell13 = voltageCell13;
        this.voltageCell14 = voltageCell14;
        this.voltageCell15 = voltageCell15;
        this.voltageCell6 = voltageCell6;
        this.voltageCell7 = voltageCell7;
        this.codeCell0 = codeCell0;
        this.codeCell1 = codeCell1;
        this.codeCell8 = codeCell8;
        this.codeCell9 = codeCell9;
        this.codeCell2 = codeCell2;
        this.codeCell3 = codeCell3;
        this.codeCell4 = codeCell4;
        this.codeCell5 = codeCell5;
        this.codeCell10 = codeCell10;
        this.codeCell11 = codeCell11;
        this.codeCell12 = codeCell12;
        this.codeCell13 = codeCell13;
        this.codeCell14 = codeCell14;
        this.codeCell15 = codeCell15;
        this.codeCell6 = codeCell6;
        this.codeCell7 = codeCell7;
        this.isaCodeLabel = isaCodeLabel;
        this.isaVoltageLabel = isaVoltageLabel;
        buttonPanel = SaveCancelPanel;
        this.saveButton = saveButton;
        this.cancelButton = cancelButton;

        // Lets windowClosing send the title-bar close through closeWith(0).
        addWindowListener(InjectorDialog.this);

        getContentPane().setLayout(new GridBagLayout());

        // Injector panel grid: column 0 holds labels and the power box, columns 1 and 2 hold the
        // wider inputs; rows 0 to 4 carry the fields and row 5 the ISA panel.
        injectorPanel.setBorder(BorderFactory.createTitledBorder("Форсунка"));
        injectorPanel.setLayout(new GridBagLayout());

        injectorTypeLabel.setText("Тип форсунки");
        GridBagConstraints injectorTypeLabel_gridBagConstraints = new GridBagConstraints();
        injectorTypeLabel_gridBagConstraints.gridx = 0;
        injectorTypeLabel_gridBagConstraints.gridy = 0;
        injectorTypeLabel_gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        injectorTypeLabel_gridBagConstraints.insets = new Insets(3, 3, 3, 3);
        injectorPanel.add(injectorTypeLabel, injectorTypeLabel_gridBagConstraints);

        // Placeholder items; the constructor replaces this model with four manufacturer names.
        injectorTypeBox.setModel(new DefaultComboBoxModel<>(new String[]{"Item 1", "Item 2", "Item 3", "Item 4"}));
        // Selection changes here reach updateFromInjectorType through actionPerformed.
        injectorTypeBox.addActionListener(this);
        GridBagConstraints injectorTypeBox_gridBagConstraints = new GridBagConstraints();
        injectorTypeBox_gridBagConstraints.gridx = 1;
        injectorTypeBox_gridBagConstraints.gridy = 0;
        injectorTypeBox_gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        injectorTypeBox_gridBagConstraints.weightx = 1.0;
        injectorTypeBox_gridBagConstraints.insets = new Insets(3, 3, 3, 3);
        injectorPanel.add(injectorTypeBox, injectorTypeBox_gridBagConstraints);

        // Placeholder items, replaced by two injectorTypes entries in the constructor. No gridx or
        // gridy is set, so both stay RELATIVE and the box is placed right after the previous
        // component, in row 0 next to the brand box.
        piezoBox.setModel(new DefaultComboBoxModel<>(new String[]{"Item 1", "Item 2", "Item 3", "Item 4"}));
        // Selection changes here reach updatePowerValues.
        piezoBox.addActionListener(this);
        GridBagConstraints piezoBox_gridBagConstraints = new GridBagConstraints();
        piezoBox_gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        piezoBox_gridBagConstraints.insets = new Insets(3, 3, 3, 3);
        injectorPanel.add(piezoBox, piezoBox_gridBagConstraints);

        voltageLabel.setText("Напряжение");
        GridBagConstraints voltageLabel_gridBagConstraints = new GridBagConstraints();
        voltageLabel_gridBagConstraints.gridx = 0;
        voltageLabel_gridBagConstraints.gridy = 1;
        voltageLabel_gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        voltageLabel_gridBagConstraints.insets = new Insets(3, 3, 3, 3);
        injectorPanel.add(voltageLabel, voltageLabel_gridBagConstraints);

        // Placeholder items, replaced by powerModel in the constructor; selection changes here
        // reach updateOpenTypes.
        powerBox.setModel(new DefaultComboBoxModel<>(new String[]{"Item 1", "Item 2", "Item 3", "Item 4"}));
        powerBox.addActionListener(this);
        GridBagConstraints powerBox_gridBagConstraints = new GridBagConstraints();
        powerBox_gridBagConstraints.gridx = 0;
        powerBox_gridBagConstraints.gridy = 2;
        powerBox_gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        powerBox_gridBagConstraints.insets = new Insets(3, 3, 3, 3);
        injectorPanel.add(powerBox, powerBox_gridBagConstraints);

        openTypeLabel.setText("Тип открытия");
        GridBagConstraints openTypeLabel_gridBagConstraints = new GridBagConstraints();
        openTypeLabel_gridBagConstraints.gridx = 1;
        openTypeLabel_gridBagConstraints.gridy = 1;
        openTypeLabel_gridBagConstraints.gridwidth = 2;
        openTypeLabel_gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        openTypeLabel_gridBagConstraints.anchor = GridBagConstraints.WEST;
        openTypeLabel_gridBagConstraints.insets = new Insets(3, 3, 3, 3);
        injectorPanel.add(openTypeLabel, openTypeLabel_gridBagConstraints);

        // No model is set here; the constructor installs openTypeModel. Its action events only
        // refresh ISA visibility, and only after initialisation.
        openTypeBox.addActionListener(this);
        GridBagConstraints openTypeBox_gridBagConstraints = new GridBagConstraints();
        openTypeBox_gridBagConstraints.gridx = 1;
        openTypeBox_gridBagConstraints.gridy = 2;
        openTypeBox_gridBagConstraints.gridwidth = 2;
        openTypeBox_gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        openTypeBox_gridBagConstraints.weightx = 1.0;
        openTypeBox_gridBagConstraints.insets = new Insets(3, 3, 3, 3);
        injectorPanel.add(openTypeBox, openTypeBox_gridBagConstraints);

        nameLabel.setText("Наименование");
        GridBagConstraints nameLabel_gridBagConstraints = new GridBagConstraints();
        nameLabel_gridBagConstraints.gridx = 0;
        nameLabel_gridBagConstraints.gridy = 3;
        nameLabel_gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        nameLabel_gridBagConstraints.insets = new Insets(3, 3, 3, 3);
        injectorPanel.add(nameLabel, nameLabel_gridBagConstraints);

        // On focus, the name field and the note field both hand the event to
        // SwingHelper.selectAllOnFocus.
        nameField.addFocusListener(this);
        GridBagConstraints nameField_gridBagConstraints = new GridBagConstraints();
        nameField_gridBagConstraints.gridx = 1;
        nameField_gridBagConstraints.gridy = 3;
        nameField_gridBagConstraints.gridwidth = 2;
        nameField_gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        nameField_gridBagConstraints.anchor = GridBagConstraints.WEST;
        nameField_gridBagConstraints.weightx = 1.0;
        nameField_gridBagConstraints.insets = new Insets(3, 3, 3, 3);
        injectorPanel.add(nameField, nameField_gridBagConstraints);

        noteLabel.setText("Примечание");
        GridBagConstraints noteLabel_gridBagConstraints = new GridBagConstraints();
        noteLabel_gridBagConstraints.gridx = 0;
        noteLabel_gridBagConstraints.gridy = 4;
        noteLabel_gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        noteLabel_gridBagConstraints.anchor = GridBagConstraints.WEST;
        noteLabel_gridBagConstraints.insets = new Insets(3, 3, 3, 3);
        injectorPanel.add(noteLabel, noteLabel_gridBagConstraints);

        noteField.addFocusListener(this);
        GridBagConstraints noteField_gridBagConstraints = new GridBagConstraints();
        noteField_gridBagConstraints.gridx = 1;
        noteField_gridBagConstraints.gridy = 4;
        noteField_gridBagConstraints.gridwidth = 2;
        noteField_gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        noteField_gridBagConstraints.weightx = 1.0;
        noteField_gridBagConstraints.insets = new Insets(3, 3, 3, 3);
        injectorPanel.add(noteField, noteField_gridBagConstraints);

        // The component listener receives show and hide events so that componentShown can repack
        // the dialog when the grid appears or disappears.
        isaPanel.setBorder(BorderFactory.createTitledBorder("ISA"));
        isaPanel.addComponentListener(this);
        isaPanel.setLayout(new GridBagLayout());

        // ISA grid: column 0 holds the row labels and columns 1 to 16 hold cells 0 to 15, so a
        // cell with index n sits at gridx n + 1. Row 0 is the class row, row 1 the voltage row and
        // row 2 the code row.
        isaClassLabel.setText("Класс");
        GridBagConstraints isaClassLabel_gridBagConstraints = new GridBagConstraints();
        isaClassLabel_gridBagConstraints.gridx = 0;
        isaClassLabel_gridBagConstraints.gridy = 0;
        isaClassLabel_gridBagConstraints.anchor = GridBagConstraints.LINE_END;
        isaClassLabel_gridBagConstraints.insets = new Insets(3, 3, 3, 3);
        isaPanel.add(isaClassLabel, isaClassLabel_gridBagConstraints);

        isaCodeLabel.setText("Код");
        GridBagConstraints isaCodeLabel_gridBagConstraints = new GridBagConstraints();
        isaCodeLabel_gridBagConstraints.gridx = 0;
        isaCodeLabel_gridBagConstraints.gridy = 2;
        isaCodeLabel_gridBagConstraints.anchor = GridBagConstraints.LINE_END;
        isaCodeLabel_gridBagConstraints.insets = new Insets(3, 3, 3, 3);
        isaPanel.add(isaCodeLabel, isaCodeLabel_gridBagConstraints);

        isaVoltageLabel.setText("Напряжение");
        GridBagConstraints isaVoltageValuesLabel_gridBagConstraints = new GridBagConstraints();
        isaVoltageValuesLabel_gridBagConstraints.gridx = 0;
        isaVoltageValuesLabel_gridBagConstraints.gridy = 1;
        isaVoltageValuesLabel_gridBagConstraints.anchor = GridBagConstraints.LINE_END;
        isaVoltageValuesLabel_gridBagConstraints.insets = new Insets(3, 3, 3, 3);
        isaPanel.add(isaVoltageLabel, isaVoltageValuesLabel_gridBagConstraints);

        // Class cells cannot be edited or focused and take the look-and-feel's TextField.disabled
        // color, so the user cannot change them; their text comes from the presets or a stored ISA
        // string.
        classCell0.setEditable(false);
        classCell0.setBackground(UIManager.getDefaults().getColor("TextField.disabled"));
        classCell0.setFont(classCell0.getFont().deriveFont(classCell0.getFont().getStyle() | Font.BOLD));
        classCell0.setHorizontalAlignment(SwingConstants.CENTER);
        // Preset text is the cell's index, from "0" here to "15" in classCell15.
        classCell0.setText("0");
        classCell0.setFocusable(false);
        GridBagConstraints cellClass1_gridBagConstraints = new GridBagConstraints();
        cellClass1_gridBagConstraints.gridx = 1;
        cellClass1_gridBagConstraints.gridy = 0;
        cellClass1_gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        // ipadx 8 adds eight pixels of internal padding to the cell's width, and weightx 1.0 on
        // all sixteen cells spreads spare width evenly across the columns.
        cellClass1_gridBagConstraints.ipadx = 8;
        cellClass1_gridBagConstraints.anchor = GridBagConstraints.WEST;
        cellClass1_gridBagConstraints.weightx = 1.0;
        isaPanel.add(classCell0, cellClass1_gridBagConstraints);

        classCell1.setEditable(false);
        classCell1.setBackground(UIManager.getDefaults().getColor("TextField.disabled"));
        classCell1.setFont(classCell1.getFont().deriveFont(classCell1.getFont().getStyle() | Font.BOLD));
        classCell1.setHorizontalAlignment(SwingConstants.CENTER);
        classCell1.setText("1");
        classCell1.setFocusable(false);
        GridBagConstraints cellClass2_gridBagConstraints = new GridBagConstraints();
        cellClass2_gridBagConstraints.gridx = 2;
        cellClass2_gridBagConstraints.gridy = 0;
        cellClass2_gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        cellClass2_gridBagConstraints.ipadx = 8;
        cellClass2_gridBagConstraints.anchor = GridBagConstraints.WEST;
        cellClass2_gridBagConstraints.weightx = 1.0;
        isaPanel.add(classCell1, cellClass2_gridBagConstraints);

        classCell2.setEditable(false);
        classCell2.setBackground(UIManager.getDefaults().getColor("TextField.disabled"));
        classCell2.setFont(classCell2.getFont().deriveFont(classCell2.getFont().getStyle() | Font.BOLD));
        classCell2.setHorizontalAlignment(SwingConstants.CENTER);
        classCell2.setText("2");
        classCell2.setToolTipText("");
        classCell2.setFocusable(false);
        GridBagConstraints cellClass3_gridBagConstraints = new GridBagConstraints();
        cellClass3_gridBagConstraints.gridx = 3;
        cellClass3_gridBagConstraints.gridy = 0;
        cellClass3_gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        cellClass3_gridBagConstraints.ipadx = 8;
        cellClass3_gridBagConstraints.anchor = GridBagConstraints.WEST;
        cellClass3_gridBagConstraints.weightx = 1.0;
        isaPanel.add(classCell2, cellClass3_gridBagConstraints);

        classCell3.setEditable(false);
        classCell3.setBackground(UIManager.getDefaults().getColor("TextField.disabled"));
        classCell3.setFont(classCell3.getFont().deriveFont(classCell3.getFont().getStyle() | Font.BOLD));
        classCell3.setHorizontalAlignment(SwingConstants.CENTER);
        classCell3.setText("3");
        classCell3.setFocusable(false);
        GridBagConstraints cellClass4_gridBagConstraints = new GridBagConstraints();
        cellClass4_gridBagConstraints.gridx = 4;
        cellClass4_gridBagConstraints.gridy = 0;
        cellClass4_gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        cellClass4_gridBagConstraints.ipadx = 8;
        cellClass4_gridBagConstraints.anchor = GridBagConstraints.WEST;
        cellClass4_gridBagConstraints.weightx = 1.0;
        isaPanel.add(classCell3, cellClass4_gridBagConstraints);

        classCell4.setEditable(false);
        classCell4.setBackground(UIManager.getDefaults().getColor("TextField.disabled"));
        classCell4.setFont(classCell4.getFont().deriveFont(classCell4.getFont().getStyle() | Font.BOLD));
        classCell4.setHorizontalAlignment(SwingConstants.CENTER);
        classCell4.setText("4");
        classCell4.setFocusable(false);
        GridBagConstraints cellClass5_gridBagConstraints = new GridBagConstraints();
        cellClass5_gridBagConstraints.gridx = 5;
        cellClass5_gridBagConstraints.gridy = 0;
        cellClass5_gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        cellClass5_gridBagConstraints.ipadx = 8;
        cellClass5_gridBagConstraints.anchor = GridBagConstraints.WEST;
        cellClass5_gridBagConstraints.weightx = 1.0;
        isaPanel.add(classCell4, cellClass5_gridBagConstraints);

        classCell5.setEditable(false);
        classCell5.setBackground(UIManager.getDefaults().getColor("TextField.disabled"));
        classCell5.setFont(classCell5.getFont().deriveFont(classCell5.getFont().getStyle() | Font.BOLD));
        classCell5.setHorizontalAlignment(SwingConstants.CENTER);
        classCell5.setText("5");
        classCell5.setFocusable(false);
        GridBagConstraints cellClass6_gridBagConstraints = new GridBagConstraints();
        cellClass6_gridBagConstraints.gridx = 6;
        cellClass6_gridBagConstraints.gridy = 0;
        cellClass6_gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        cellClass6_gridBagConstraints.ipadx = 8;
        cellClass6_gridBagConstraints.anchor = GridBagConstraints.WEST;
        cellClass6_gridBagConstraints.weightx = 1.0;
        isaPanel.add(classCell5, cellClass6_gridBagConstraints);

        classCell6.setEditable(false);
        classCell6.setBackground(UIManager.getDefaults().getColor("TextField.disabled"));
        classCell6.setFont(classCell6.getFont().deriveFont(classCell6.getFont().getStyle() | Font.BOLD));
        classCell6.setHorizontalAlignment(SwingConstants.CENTER);
        classCell6.setText("6");
        classCell6.setFocusable(false);
        GridBagConstraints cellClass7_gridBagConstraints = new GridBagConstraints();
        cellClass7_gridBagConstraints.gridx = 7;
        cellClass7_gridBagConstraints.gridy = 0;
        cellClass7_gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        cellClass7_gridBagConstraints.ipadx = 8;
        cellClass7_gridBagConstraints.anchor = GridBagConstraints.WEST;
        cellClass7_gridBagConstraints.weightx = 1.0;
        isaPanel.add(classCell6, cellClass7_gridBagConstraints);

        classCell7.setEditable(false);
        classCell7.setBackground(UIManager.getDefaults().getColor("TextField.disabled"));
        classCell7.setFont(classCell7.getFont().deriveFont(classCell7.getFont().getStyle() | Font.BOLD));
        classCell7.setHorizontalAlignment(SwingConstants.CENTER);
        classCell7.setText("7");
        classCell7.setFocusable(false);
        GridBagConstraints cellClass8_gridBagConstraints = new GridBagConstraints();
        cellClass8_gridBagConstraints.gridx = 8;
        cellClass8_gridBagConstraints.gridy = 0;
        cellClass8_gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        cellClass8_gridBagConstraints.ipadx = 8;
        cellClass8_gridBagConstraints.anchor = GridBagConstraints.WEST;
        cellClass8_gridBagConstraints.weightx = 1.0;
        isaPanel.add(classCell7, cellClass8_gridBagConstraints);

        classCell8.setEditable(false);
        classCell8.setBackground(UIManager.getDefaults().getColor("TextField.disabled"));
        classCell8.setFont(classCell8.getFont().deriveFont(classCell8.getFont().getStyle() | Font.BOLD));
        classCell8.setHorizontalAlignment(SwingConstants.CENTER);
        classCell8.setText("8");
        classCell8.setFocusable(false);
        GridBagConstraints cellClass9_gridBagConstraints = new GridBagConstraints();
        cellClass9_gridBagConstraints.gridx = 9;
        cellClass9_gridBagConstraints.gridy = 0;
        cellClass9_gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        cellClass9_gridBagConstraints.ipadx = 8;
        cellClass9_gridBagConstraints.anchor = GridBagConstraints.WEST;
        cellClass9_gridBagConstraints.weightx = 1.0;
        isaPanel.add(classCell8, cellClass9_gridBagConstraints);

        classCell9.setEditable(false);
        classCell9.setBackground(UIManager.getDefaults().getColor("TextField.disabled"));
        classCell9.setFont(classCell9.getFont().deriveFont(classCell9.getFont().getStyle() | Font.BOLD));
        classCell9.setHorizontalAlignment(SwingConstants.CENTER);
        classCell9.setText("9");
        classCell9.setFocusable(false);
        GridBagConstraints cellClass10_gridBagConstraints = new GridBagConstraints();
        cellClass10_gridBagConstraints.gridx = 10;
        cellClass10_gridBagConstraints.gridy = 0;
        cellClass10_gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        cellClass10_gridBagConstraints.ipadx = 8;
        cellClass10_gridBagConstraints.anchor = GridBagConstraints.WEST;
        cellClass10_gridBagConstraints.weightx = 1.0;
        isaPanel.add(classCell9, cellClass10_gridBagConstraints);

        classCell10.setEditable(false);
        classCell10.setBackground(UIManager.getDefaults().getColor("TextField.disabled"));
        classCell10.setFont(classCell10.getFont().deriveFont(classCell10.getFont().getStyle() | Font.BOLD));
        classCell10.setHorizontalAlignment(SwingConstants.CENTER);
        classCell10.setText("10");
        classCell10.setFocusable(false);
        GridBagConstraints cellClass11_gridBagConstraints = new GridBagConstraints();
        cellClass11_gridBagConstraints.gridx = 11;
        cellClass11_gridBagConstraints.gridy = 0;
        cellClass11_gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        cellClass11_gridBagConstraints.ipadx = 8;
        cellClass11_gridBagConstraints.anchor = GridBagConstraints.WEST;
        cellClass11_gridBagConstraints.weightx = 1.0;
        isaPanel.add(classCell10, cellClass11_gridBagConstraints);

        classCell11.setEditable(false);
        classCell11.setBackground(UIManager.getDefaults().getColor("TextField.disabled"));
        classCell11.setFont(classCell11.getFont().deriveFont(classCell11.getFont().getStyle() | Font.BOLD));
        classCell11.setHorizontalAlignment(SwingConstants.CENTER);
        classCell11.setText("11");
        classCell11.setFocusable(false);
        GridBagConstraints cellClass12_gridBagConstraints = new GridBagConstraints();
        cellClass12_gridBagConstraints.gridx = 12;
        cellClass12_gridBagConstraints.gridy = 0;
        cellClass12_gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        cellClass12_gridBagConstraints.ipadx = 8;
        cellClass12_gridBagConstraints.anchor = GridBagConstraints.WEST;
        cellClass12_gridBagConstraints.weightx = 1.0;
        isaPanel.add(classCell11, cellClass12_gridBagConstraints);

        classCell12.setEditable(false);
        classCell12.setBackground(UIManager.getDefaults().getColor("TextField.disabled"));
        classCell12.setFont(classCell12.getFont().deriveFont(classCell12.getFont().getStyle() | Font.BOLD));
        classCell12.setHorizontalAlignment(SwingConstants.CENTER);
        classCell12.setText("12");
        classCell12.setFocusable(false);
        GridBagConstraints cellClass13_gridBagConstraints = new GridBagConstraints();
        cellClass13_gridBagConstraints.gridx = 13;
        cellClass13_gridBagConstraints.gridy = 0;
        cellClass13_gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        cellClass13_gridBagConstraints.ipadx = 8;
        cellClass13_gridBagConstraints.anchor = GridBagConstraints.WEST;
        cellClass13_gridBagConstraints.weightx = 1.0;
        isaPanel.add(classCell12, cellClass13_gridBagConstraints);

        classCell13.setEditable(false);
        classCell13.setBackground(UIManager.getDefaults().getColor("TextField.disabled"));
        classCell13.setFont(classCell13.getFont().deriveFont(classCell13.getFont().getStyle() | Font.BOLD));
        classCell13.setHorizontalAlignment(SwingConstants.CENTER);
        classCell13.setText("13");
        classCell13.setFocusable(false);
        GridBagConstraints cellClass14_gridBagConstraints = new GridBagConstraints();
        cellClass14_gridBagConstraints.gridx = 14;
        cellClass14_gridBagConstraints.gridy = 0;
        cellClass14_gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        cellClass14_gridBagConstraints.ipadx = 8;
        cellClass14_gridBagConstraints.anchor = GridBagConstraints.WEST;
        cellClass14_gridBagConstraints.weightx = 1.0;
        isaPanel.add(classCell13, cellClass14_gridBagConstraints);

        classCell14.setEditable(false);
        classCell14.setBackground(UIManager.getDefaults().getColor("TextField.disabled"));
        classCell14.setFont(classCell14.getFont().deriveFont(classCell14.getFont().getStyle() | Font.BOLD));
        classCell14.setHorizontalAlignment(SwingConstants.CENTER);
        classCell14.setText("14");
        classCell14.setFocusable(false);
        GridBagConstraints cellClass15_gridBagConstraints = new GridBagConstraints();
        cellClass15_gridBagConstraints.gridx = 15;
        cellClass15_gridBagConstraints.gridy = 0;
        cellClass15_gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        cellClass15_gridBagConstraints.ipadx = 8;
        cellClass15_gridBagConstraints.anchor = GridBagConstraints.WEST;
        cellClass15_gridBagConstraints.weightx = 1.0;
        isaPanel.add(classCell14, cellClass15_gridBagConstraints);

        classCell15.setEditable(false);
        classCell15.setBackground(UIManager.getDefaults().getColor("TextField.disabled"));
        classCell15.setFont(classCell15.getFont().deriveFont(classCell15.getFont().getStyle() | Font.BOLD));
        classCell15.setHorizontalAlignment(SwingConstants.CENTER);
        classCell15.setText("15");
        classCell15.setFocusable(false);
        GridBagConstraints cellClass16_gridBagConstraints = new GridBagConstraints();
        cellClass16_gridBagConstraints.gridx = 16;
        cellClass16_gridBagConstraints.gridy = 0;
        cellClass16_gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        cellClass16_gridBagConstraints.ipadx = 8;
        cellClass16_gridBagConstraints.anchor = GridBagConstraints.WEST;
        cellClass16_gridBagConstraints.weightx = 1.0;
        isaPanel.add(classCell15, cellClass16_gridBagConstraints);

        // Voltage cells are editable, preset to "-" (which validateResistance accepts) and guarded
        // by RangeVerifier, which keeps focus in a cell whose text is neither "-" nor a whole
        // number from 80 to 200.
        voltageCell0.setFont(voltageCell0.getFont().deriveFont(voltageCell0.getFont().getStyle() | Font.BOLD));
        voltageCell0.setHorizontalAlignment(SwingConstants.CENTER);
        voltageCell0.setText("-");
        voltageCell0.setInputVerifier(rangeVerifier);
        voltageCell0.addFocusListener(this);
        GridBagConstraints cellVoltage1_gridBagConstraints = new GridBagConstraints();
        cellVoltage1_gridBagConstraints.gridx = 1;
        cellVoltage1_gridBagConstraints.gridy = 1;
        cellVoltage1_gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        cellVoltage1_gridBagConstraints.ipadx = 8;
        cellVoltage1_gridBagConstraints.anchor = GridBagConstraints.WEST;
        cellVoltage1_gridBagConstraints.weightx = 1.0;
        isaPanel.add(voltageCell0, cellVoltage1_gridBagConstraints);

        voltageCell1.setFont(voltageCell1.getFont().deriveFont(voltageCell1.getFont().getStyle() | Font.BOLD));
        voltageCell1.setHorizontalAlignment(SwingConstants.CENTER);
        voltageCell1.setText("-");
        voltageCell1.setInputVerifier(rangeVerifier);
        voltageCell1.addFocusListener(this);
        GridBagConstraints cellVoltage2_gridBagConstraints = new GridBagConstraints();
        cellVoltage2_gridBagConstraints.gridx = 2;
        cellVoltage2_gridBagConstraints.gridy = 1;
        cellVoltage2_gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        cellVoltage2_gridBagConstraints.ipadx = 8;
        cellVoltage2_gridBagConstraints.anchor = GridBagConstraints.WEST;
        cellVoltage2_gridBagConstraints.weightx = 1.0;
        isaPanel.add(voltageCell1, cellVoltage2_gridBagConstraints);

        voltageCell2.setFont(voltageCell2.getFont().deriveFont(voltageCell2.getFont().getStyle() | Font.BOLD));
        voltageCell2.setHorizontalAlignment(SwingConstants.CENTER);
        voltageCell2.setText("-");
        voltageCell2.setInputVerifier(rangeVerifier);
        voltageCell2.addFocusListener(this);
        GridBagConstraints cellVoltage3_gridBagConstraints = new GridBagConstraints();
        cellVoltage3_gridBagConstraints.gridx = 3;
        cellVoltage3_gridBagConstraints.gridy = 1;
        cellVoltage3_gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        cellVoltage3_gridBagConstraints.ipadx = 8;
        cellVoltage3_gridBagConstraints.anchor = GridBagConstraints.WEST;
        cellVoltage3_gridBagConstraints.weightx = 1.0;
        isaPanel.add(voltageCell2, cellVoltage3_gridBagConstraints);

        voltageCell3.setFont(voltageCell3.getFont().deriveFont(voltageCell3.getFont().getStyle() | Font.BOLD));
        voltageCell3.setHorizontalAlignment(SwingConstants.CENTER);
        voltageCell3.setText("-");
        voltageCell3.setInputVerifier(rangeVerifier);
        voltageCell3.addFocusListener(this);
        GridBagConstraints cellVoltage4_gridBagConstraints = new GridBagConstraints();
        cellVoltage4_gridBagConstraints.gridx = 4;
        cellVoltage4_gridBagConstraints.gridy = 1;
        cellVoltage4_gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        cellVoltage4_gridBagConstraints.ipadx = 8;
        cellVoltage4_gridBagConstraints.anchor = GridBagConstraints.WEST;
        cellVoltage4_gridBagConstraints.weightx = 1.0;
        isaPanel.add(voltageCell3, cellVoltage4_gridBagConstraints);

        voltageCell4.setFont(voltageCell4.getFont().deriveFont(voltageCell4.getFont().getStyle() | Font.BOLD));
        voltageCell4.setHorizontalAlignment(SwingConstants.CENTER);
        voltageCell4.setText("-");
        voltageCell4.setInputVerifier(rangeVerifier);
        voltageCell4.addFocusListener(this);
        GridBagConstraints cellVoltage5_gridBagConstraints = new GridBagConstraints();
        cellVoltage5_gridBagConstraints.gridx = 5;
        cellVoltage5_gridBagConstraints.gridy = 1;
        cellVoltage5_gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        cellVoltage5_gridBagConstraints.ipadx = 8;
        cellVoltage5_gridBagConstraints.anchor = GridBagConstraints.WEST;
        cellVoltage5_gridBagConstraints.weightx = 1.0;
        isaPanel.add(voltageCell4, cellVoltage5_gridBagConstraints);

        voltageCell5.setFont(voltageCell5.getFont().deriveFont(voltageCell5.getFont().getStyle() | Font.BOLD));
        voltageCell5.setHorizontalAlignment(SwingConstants.CENTER);
        voltageCell5.setText("-");
        voltageCell5.setInputVerifier(rangeVerifier);
        voltageCell5.addFocusListener(this);
        GridBagConstraints cellVoltage6_gridBagConstraints = new GridBagConstraints();
        cellVoltage6_gridBagConstraints.gridx = 6;
        cellVoltage6_gridBagConstraints.gridy = 1;
        cellVoltage6_gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        cellVoltage6_gridBagConstraints.ipadx = 8;
        cellVoltage6_gridBagConstraints.anchor = GridBagConstraints.WEST;
        cellVoltage6_gridBagConstraints.weightx = 1.0;
        isaPanel.add(voltageCell5, cellVoltage6_gridBagConstraints);

        voltageCell6.setFont(voltageCell6.getFont().deriveFont(voltageCell6.getFont().getStyle() | Font.BOLD));
        voltageCell6.setHorizontalAlignment(SwingConstants.CENTER);
        voltageCell6.setText("-");
        voltageCell6.setInputVerifier(rangeVerifier);
        voltageCell6.addFocusListener(this);
        GridBagConstraints cellVoltage8_gridBagConstraints = new GridBagConstraints();
        cellVoltage8_gridBagConstraints.gridx = 7;
        cellVoltage8_gridBagConstraints.gridy = 1;
        cellVoltage8_gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        cellVoltage8_gridBagConstraints.ipadx = 8;
        cellVoltage8_gridBagConstraints.anchor = GridBagConstraints.WEST;
        cellVoltage8_gridBagConstraints.weightx = 1.0;
        isaPanel.add(voltageCell6, cellVoltage8_gridBagConstraints);

        voltageCell7.setFont(voltageCell7.getFont().deriveFont(voltageCell7.getFont().getStyle() | Font.BOLD));
        voltageCell7.setHorizontalAlignment(SwingConstants.CENTER);
        voltageCell7.setText("-");
        voltageCell7.setInputVerifier(rangeVerifier);
        voltageCell7.addFocusListener(this);
        GridBagConstraints cellVoltage9_gridBagConstraints = new GridBagConstraints();
        cellVoltage9_gridBagConstraints.gridx = 8;
        cellVoltage9_gridBagConstraints.gridy = 1;
        cellVoltage9_gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        cellVoltage9_gridBagConstraints.ipadx = 8;
        cellVoltage9_gridBagConstraints.anchor = GridBagConstraints.WEST;
        cellVoltage9_gridBagConstraints.weightx = 1.0;
        isaPanel.add(voltageCell7, cellVoltage9_gridBagConstraints);

        voltageCell8.setFont(voltageCell8.getFont().deriveFont(voltageCell8.getFont().getStyle() | Font.BOLD));
        voltageCell8.setHorizontalAlignment(SwingConstants.CENTER);
        voltageCell8.setText("-");
        voltageCell8.setInputVerifier(rangeVerifier);
        voltageCell8.addFocusListener(this);
        GridBagConstraints cellVoltage10_gridBagConstraints = new GridBagConstraints();
        cellVoltage10_gridBagConstraints.gridx = 9;
        cellVoltage10_gridBagConstraints.gridy = 1;
        cellVoltage10_gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        cellVoltage10_gridBagConstraints.ipadx = 8;
        cellVoltage10_gridBagConstraints.anchor = GridBagConstraints.WEST;
        cellVoltage10_gridBagConstraints.weightx = 1.0;
        isaPanel.add(voltageCell8, cellVoltage10_gridBagConstraints);

        voltageCell9.setFont(voltageCell9.getFont().deriveFont(voltageCell9.getFont().getStyle() | Font.BOLD));
        voltageCell9.setHorizontalAlignment(SwingConstants.CENTER);
        voltageCell9.setText("-");
        voltageCell9.setInputVerifier(rangeVerifier);
        voltageCell9.addFocusListener(this);
        GridBagConstraints cellVoltage11_gridBagConstraints = new GridBagConstraints();
        cellVoltage11_gridBagConstraints.gridx = 10;
        cellVoltage11_gridBagConstraints.gridy = 1;
        cellVoltage11_gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        cellVoltage11_gridBagConstraints.ipadx = 8;
        cellVoltage11_gridBagConstraints.anchor = GridBagConstraints.WEST;
        cellVoltage11_gridBagConstraints.weightx = 1.0;
        isaPanel.add(voltageCell9, cellVoltage11_gridBagConstraints);

        voltageCell10.setFont(voltageCell10.getFont().deriveFont(voltageCell10.getFont().getStyle() | Font.BOLD));
        voltageCell10.setHorizontalAlignment(SwingConstants.CENTER);
        voltageCell10.setText("-");
        voltageCell10.setInputVerifier(rangeVerifier);
        voltageCell10.addFocusListener(this);
        GridBagConstraints cellVoltage12_gridBagConstraints = new GridBagConstraints();
        cellVoltage12_gridBagConstraints.gridx = 11;
        cellVoltage12_gridBagConstraints.gridy = 1;
        cellVoltage12_gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        cellVoltage12_gridBagConstraints.ipadx = 8;
        cellVoltage12_gridBagConstraints.anchor = GridBagConstraints.WEST;
        cellVoltage12_gridBagConstraints.weightx = 1.0;
        isaPanel.add(voltageCell10, cellVoltage12_gridBagConstraints);

        voltageCell11.setFont(voltageCell11.getFont().deriveFont(voltageCell11.getFont().getStyle() | Font.BOLD));
        voltageCell11.setHorizontalAlignment(SwingConstants.CENTER);
        voltageCell11.setText("-");
        voltageCell11.setInputVerifier(rangeVerifier);
        voltageCell11.addFocusListener(this);
        GridBagConstraints cellVoltage13_gridBagConstraints = new GridBagConstraints();
        cellVoltage13_gridBagConstraints.gridx = 12;
        cellVoltage13_gridBagConstraints.gridy = 1;
        cellVoltage13_gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        cellVoltage13_gridBagConstraints.ipadx = 8;
        cellVoltage13_gridBagConstraints.anchor = GridBagConstraints.WEST;
        cellVoltage13_gridBagConstraints.weightx = 1.0;
        isaPanel.add(voltageCell11, cellVoltage13_gridBagConstraints);

        voltageCell12.setFont(voltageCell12.getFont().deriveFont(voltageCell12.getFont().getStyle() | Font.BOLD));
        voltageCell12.setHorizontalAlignment(SwingConstants.CENTER);
        voltageCell12.setText("-");
        voltageCell12.setInputVerifier(rangeVerifier);
        voltageCell12.addFocusListener(this);
        GridBagConstraints cellVoltage14_gridBagConstraints = new GridBagConstraints();
        cellVoltage14_gridBagConstraints.gridx = 13;
        cellVoltage14_gridBagConstraints.gridy = 1;
        cellVoltage14_gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        cellVoltage14_gridBagConstraints.ipadx = 8;
        cellVoltage14_gridBagConstraints.anchor = GridBagConstraints.WEST;
        cellVoltage14_gridBagConstraints.weightx = 1.0;
        isaPanel.add(voltageCell12, cellVoltage14_gridBagConstraints);

        voltageCell13.setFont(voltageCell13.getFont().deriveFont(voltageCell13.getFont().getStyle() | Font.BOLD));
        voltageCell13.setHorizontalAlignment(SwingConstants.CENTER);
        voltageCell13.setText("-");
        voltageCell13.setInputVerifier(rangeVerifier);
        voltageCell13.addFocusListener(this);
        GridBagConstraints cellVoltage15_gridBagConstraints = new GridBagConstraints();
        cellVoltage15_gridBagConstraints.gridx = 14;
        cellVoltage15_gridBagConstraints.gridy = 1;
        cellVoltage15_gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        cellVoltage15_gridBagConstraints.ipadx = 8;
        cellVoltage15_gridBagConstraints.anchor = GridBagConstraints.WEST;
        cellVoltage15_gridBagConstraints.weightx = 1.0;
        isaPanel.add(voltageCell13, cellVoltage15_gridBagConstraints);

        voltageCell14.setFont(voltageCell14.getFont().deriveFont(voltageCell14.getFont().getStyle() | Font.BOLD));
        voltageCell14.setHorizontalAlignment(SwingConstants.CENTER);
        voltageCell14.setText("-");
        voltageCell14.setInputVerifier(rangeVerifier);
        voltageCell14.addFocusListener(this);
        GridBagConstraints cellVoltage16_gridBagConstraints = new GridBagConstraints();
        cellVoltage16_gridBagConstraints.gridx = 15;
        cellVoltage16_gridBagConstraints.gridy = 1;
        cellVoltage16_gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        cellVoltage16_gridBagConstraints.ipadx = 8;
        cellVoltage16_gridBagConstraints.anchor = GridBagConstraints.WEST;
        cellVoltage16_gridBagConstraints.weightx = 1.0;
        isaPanel.add(voltageCell14, cellVoltage16_gridBagConstraints);

        voltageCell15.setFont(voltageCell15.getFont().deriveFont(voltageCell15.getFont().getStyle() | Font.BOLD));
        voltageCell15.setHorizontalAlignment(SwingConstants.CENTER);
        voltageCell15.setText("-");
        voltageCell15.setInputVerifier(rangeVerifier);
        voltageCell15.addFocusListener(this);
        GridBagConstraints cellVoltage17_gridBagConstraints = new GridBagConstraints();
        cellVoltage17_gridBagConstraints.gridx = 16;
        cellVoltage17_gridBagConstraints.gridy = 1;
        cellVoltage17_gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        cellVoltage17_gridBagConstraints.ipadx = 8;
        cellVoltage17_gridBagConstraints.anchor = GridBagConstraints.WEST;
        cellVoltage17_gridBagConstraints.weightx = 1.0;
        isaPanel.add(voltageCell15, cellVoltage17_gridBagConstraints);

        // Code cells are preset to single capital letters and guarded by LetterVerifier, which
        // uppercases a one-character entry in place and rejects anything that is not a single A–Z
        // letter.
        codeCell0.setFont(codeCell0.getFont().deriveFont(codeCell0.getFont().getStyle() | Font.BOLD));
        codeCell0.setHorizontalAlignment(SwingConstants.CENTER);
        codeCell0.setText("A");
        codeCell0.setInputVerifier(letterVerifier);
        codeCell0.addFocusListener(this);
        GridBagConstraints cellValue1_gridBagConstraints = new GridBagConstraints();
        cellValue1_gridBagConstraints.gridx = 1;
        cellValue1_gridBagConstraints.gridy = 2;
        cellValue1_gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        cellValue1_gridBagConstraints.ipadx = 8;
        cellValue1_gridBagConstraints.anchor = GridBagConstraints.WEST;
        cellValue1_gridBagConstraints.weightx = 1.0;
        isaPanel.add(codeCell0, cellValue1_gridBagConstraints);

        codeCell1.setFont(codeCell1.getFont().deriveFont(codeCell1.getFont().getStyle() | Font.BOLD));
        codeCell1.setHorizontalAlignment(SwingConstants.CENTER);
        codeCell1.setText("B");
        codeCell1.setInputVerifier(letterVerifier);
        codeCell1.addFocusListener(this);
        GridBagConstraints cellValue2_gridBagConstraints = new GridBagConstraints();
        cellValue2_gridBagConstraints.gridx = 2;
        cellValue2_gridBagConstraints.gridy = 2;
        cellValue2_gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        cellValue2_gridBagConstraints.ipadx = 8;
        cellValue2_gridBagConstraints.anchor = GridBagConstraints.WEST;
        cellValue2_gridBagConstraints.weightx = 1.0;
        isaPanel.add(codeCell1, cellValue2_gridBagConstraints);

        codeCell2.setFont(codeCell2.getFont().deriveFont(codeCell2.getFont().getStyle() | Font.BOLD));
        codeCell2.setHorizontalAlignment(SwingConstants.CENTER);
        codeCell2.setText("C");
        codeCell2.setInputVerifier(letterVerifier);
        codeCell2.addFocusListener(this);
        GridBagConstraints cellValue3_gridBagConstraints = new GridBagConstraints();
        cellValue3_gridBagConstraints.gridx = 3;
        cellValue3_gridBagConstraints.gridy = 2;
        cellValue3_gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        cellValue3_gridBagConstraints.ipadx = 8;
        cellValue3_gridBagConstraints.anchor = GridBagConstraints.WEST;
        cellValue3_gridBagConstraints.weightx = 1.0;
        isaPanel.add(codeCell2, cellValue3_gridBagConstraints);

        codeCell3.setFont(codeCell3.getFont().deriveFont(codeCell3.getFont().getStyle() | Font.BOLD));
        codeCell3.setHorizontalAlignment(SwingConstants.CENTER);
        codeCell3.setText("D");
        codeCell3.setInputVerifier(letterVerifier);
        codeCell3.addFocusListener(this);
        GridBagConstraints cellValue4_gridBagConstraints = new GridBagConstraints();
        cellValue4_gridBagConstraints.gridx = 4;
        cellValue4_gridBagConstraints.gridy = 2;
        cellValue4_gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        cellValue4_gridBagConstraints.ipadx = 8;
        cellValue4_gridBagConstraints.anchor = GridBagConstraints.WEST;
        cellValue4_gridBagConstraints.weightx = 1.0;
        isaPanel.add(codeCell3, cellValue4_gridBagConstraints);

        codeCell4.setFont(codeCell4.getFont().deriveFont(codeCell4.getFont().getStyle() | Font.BOLD));
        codeCell4.setHorizontalAlignment(SwingConstants.CENTER);
        codeCell4.setText("E");
        codeCell4.setInputVerifier(letterVerifier);
        codeCell4.addFocusListener(this);
        GridBagConstraints cellValue5_gridBagConstraints = new GridBagConstraints();
        cellValue5_gridBagConstraints.gridx = 5;
        cellValue5_gridBagConstraints.gridy = 2;
        cellValue5_gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        cellValue5_gridBagConstraints.ipadx = 8;
        cellValue5_gridBagConstraints.anchor = GridBagConstraints.WEST;
        cellValue5_gridBagConstraints.weightx = 1.0;
        isaPanel.add(codeCell4, cellValue5_gridBagConstraints);

        codeCell5.setFont(codeCell5.getFont().deriveFont(codeCell5.getFont().getStyle() | Font.BOLD));
        codeCell5.setHorizontalAlignment(SwingConstants.CENTER);
        codeCell5.setText("F");
        codeCell5.setInputVerifier(letterVerifier);
        codeCell5.addFocusListener(this);
        GridBagConstraints cellValue6_gridBagConstraints = new GridBagConstraints();
        cellValue6_gridBagConstraints.gridx = 6;
        cellValue6_gridBagConstraints.gridy = 2;
        cellValue6_gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        cellValue6_gridBagConstraints.ipadx = 8;
        cellValue6_gridBagConstraints.anchor = GridBagConstraints.WEST;
        cellValue6_gridBagConstraints.weightx = 1.0;
        isaPanel.add(codeCell5, cellValue6_gridBagConstraints);

        codeCell6.setFont(codeCell6.getFont().deriveFont(codeCell6.getFont().getStyle() | Font.BOLD));
        codeCell6.setHorizontalAlignment(SwingConstants.CENTER);
        codeCell6.setText("G");
        codeCell6.setInputVerifier(letterVerifier);
        codeCell6.addFocusListener(this);
        GridBagConstraints cellValue7_gridBagConstraints = new GridBagConstraints();
        cellValue7_gridBagConstraints.gridx = 7;
        cellValue7_gridBagConstraints.gridy = 2;
        cellValue7_gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        cellValue7_gridBagConstraints.ipadx = 8;
        cellValue7_gridBagConstraints.anchor = GridBagConstraints.WEST;
        cellValue7_gridBagConstraints.weightx = 1.0;
        isaPanel.add(codeCell6, cellValue7_gridBagConstraints);

        codeCell7.setFont(codeCell7.getFont().deriveFont(codeCell7.getFont().getStyle() | Font.BOLD));
        codeCell7.setHorizontalAlignment(SwingConstants.CENTER);
        codeCell7.setText("H");
        codeCell7.setInputVerifier(letterVerifier);
        codeCell7.addFocusListener(this);
        GridBagConstraints cellValue8_gridBagConstraints = new GridBagConstraints();
        cellValue8_gridBagConstraints.gridx = 8;
        cellValue8_gridBagConstraints.gridy = 2;
        cellValue8_gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        cellValue8_gridBagConstraints.ipadx = 8;
        cellValue8_gridBagConstraints.anchor = GridBagConstraints.WEST;
        cellValue8_gridBagConstraints.weightx = 1.0;
        isaPanel.add(codeCell7, cellValue8_gridBagConstraints);

        codeCell8.setFont(codeCell8.getFont().deriveFont(codeCell8.getFont().getStyle() | Font.BOLD));
        codeCell8.setHorizontalAlignment(SwingConstants.CENTER);
        codeCell8.setText("I");
        codeCell8.setInputVerifier(letterVerifier);
        codeCell8.addFocusListener(this);
        GridBagConstraints cellValue9_gridBagConstraints = new GridBagConstraints();
        cellValue9_gridBagConstraints.gridx = 9;
        cellValue9_gridBagConstraints.gridy = 2;
        cellValue9_gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        cellValue9_gridBagConstraints.ipadx = 8;
        cellValue9_gridBagConstraints.anchor = GridBagConstraints.WEST;
        cellValue9_gridBagConstraints.weightx = 1.0;
        isaPanel.add(codeCell8, cellValue9_gridBagConstraints);

        codeCell9.setFont(codeCell9.getFont().deriveFont(codeCell9.getFont().getStyle() | Font.BOLD));
        codeCell9.setHorizontalAlignment(SwingConstants.CENTER);
        codeCell9.setText("K");
        codeCell9.setInputVerifier(letterVerifier);
        codeCell9.addFocusListener(this);
        GridBagConstraints cellValue10_gridBagConstraints = new GridBagConstraints();
        cellValue10_gridBagConstraints.gridx = 10;
        cellValue10_gridBagConstraints.gridy = 2;
        cellValue10_gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        cellValue10_gridBagConstraints.ipadx = 8;
        cellValue10_gridBagConstraints.anchor = GridBagConstraints.WEST;
        cellValue10_gridBagConstraints.weightx = 1.0;
        isaPanel.add(codeCell9, cellValue10_gridBagConstraints);

        codeCell10.setFont(codeCell10.getFont().deriveFont(codeCell10.getFont().getStyle() | Font.BOLD));
        codeCell10.setHorizontalAlignment(SwingConstants.CENTER);
        codeCell10.setText("L");
        codeCell10.setInputVerifier(letterVerifier);
        codeCell10.addFocusListener(this);
        GridBagConstraints cellValue11_gridBagConstraints = new GridBagConstraints();
        cellValue11_gridBagConstraints.gridx = 11;
        cellValue11_gridBagConstraints.gridy = 2;
        cellValue11_gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        cellValue11_gridBagConstraints.ipadx = 8;
        cellValue11_gridBagConstraints.anchor = GridBagConstraints.WEST;
        cellValue11_gridBagConstraints.weightx = 1.0;
        isaPanel.add(codeCell10, cellValue11_gridBagConstraints);

        codeCell11.setFont(codeCell11.getFont().deriveFont(codeCell11.getFont().getStyle() | Font.BOLD));
        codeCell11.setHorizontalAlignment(SwingConstants.CENTER);
        codeCell11.setText("M");
        codeCell11.setInputVerifier(letterVerifier);
        codeCell11.addFocusListener(this);
        GridBagConstraints cellValue12_gridBagConstraints = new GridBagConstraints();
        cellValue12_gridBagConstraints.gridx = 12;
        cellValue12_gridBagConstraints.gridy = 2;
        cellValue12_gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        cellValue12_gridBagConstraints.ipadx = 8;
        cellValue12_gridBagConstraints.anchor = GridBagConstraints.WEST;
        cellValue12_gridBagConstraints.weightx = 1.0;
        isaPanel.add(codeCell11, cellValue12_gridBagConstraints);

        codeCell12.setFont(codeCell12.getFont().deriveFont(codeCell12.getFont().getStyle() | Font.BOLD));
        codeCell12.setHorizontalAlignment(SwingConstants.CENTER);
        codeCell12.setText("N");
        codeCell12.setInputVerifier(letterVerifier);
        codeCell12.addFocusListener(this);
        GridBagConstraints cellValue13_gridBagConstraints = new GridBagConstraints();
        cellValue13_gridBagConstraints.gridx = 13;
        cellValue13_gridBagConstraints.gridy = 2;
        cellValue13_gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        cellValue13_gridBagConstraints.ipadx = 8;
        cellValue13_gridBagConstraints.anchor = GridBagConstraints.WEST;
        cellValue13_gridBagConstraints.weightx = 1.0;
        isaPanel.add(codeCell12, cellValue13_gridBagConstraints);

        codeCell13.setFont(codeCell13.getFont().deriveFont(codeCell13.getFont().getStyle() | Font.BOLD));
        codeCell13.setHorizontalAlignment(SwingConstants.CENTER);
        codeCell13.setText("O");
        codeCell13.setInputVerifier(letterVerifier);
        codeCell13.addFocusListener(this);
        GridBagConstraints cellValue14_gridBagConstraints = new GridBagConstraints();
        cellValue14_gridBagConstraints.gridx = 14;
        cellValue14_gridBagConstraints.gridy = 2;
        cellValue14_gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        cellValue14_gridBagConstraints.ipadx = 8;
        cellValue14_gridBagConstraints.anchor = GridBagConstraints.WEST;
        cellValue14_gridBagConstraints.weightx = 1.0;
        isaPanel.add(codeCell13, cellValue14_gridBagConstraints);

        codeCell14.setFont(codeCell14.getFont().deriveFont(codeCell14.getFont().getStyle() | Font.BOLD));
        codeCell14.setHorizontalAlignment(SwingConstants.CENTER);
        codeCell14.setText("P");
        codeCell14.setInputVerifier(letterVerifier);
        codeCell14.addFocusListener(this);
        GridBagConstraints cellValue15_gridBagConstraints = new GridBagConstraints();
        cellValue15_gridBagConstraints.gridx = 15;
        cellValue15_gridBagConstraints.gridy = 2;
        cellValue15_gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        cellValue15_gridBagConstraints.ipadx = 8;
        cellValue15_gridBagConstraints.anchor = GridBagConstraints.WEST;
        cellValue15_gridBagConstraints.weightx = 1.0;
        isaPanel.add(codeCell14, cellValue15_gridBagConstraints);

        codeCell15.setFont(codeCell15.getFont().deriveFont(codeCell15.getFont().getStyle() | Font.BOLD));
        codeCell15.setHorizontalAlignment(SwingConstants.CENTER);
        codeCell15.setText("R");
        codeCell15.setInputVerifier(letterVerifier);
        codeCell15.addFocusListener(this);
        GridBagConstraints cellValue16_gridBagConstraints = new GridBagConstraints();
        cellValue16_gridBagConstraints.gridx = 16;
        cellValue16_gridBagConstraints.gridy = 2;
        cellValue16_gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        cellValue16_gridBagConstraints.ipadx = 8;
        cellValue16_gridBagConstraints.anchor = GridBagConstraints.WEST;
        cellValue16_gridBagConstraints.weightx = 1.0;
        isaPanel.add(codeCell15, cellValue16_gridBagConstraints);

        // The ISA panel spans all three injector-panel columns in row 5; hiding it lets pack
        // shrink the dialog by its height.
        GridBagConstraints isaPanel_gridBagConstraints = new GridBagConstraints();
        isaPanel_gridBagConstraints.gridx = 0;
        isaPanel_gridBagConstraints.gridy = 5;
        isaPanel_gridBagConstraints.gridwidth = 3;
        isaPanel_gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        injectorPanel.add(isaPanel, isaPanel_gridBagConstraints);

        // The injector panel takes all spare space (weights 1.0, fill BOTH) and gets 170 by 24
        // pixels of extra internal padding on top of its preferred size.
        GridBagConstraints injectorPanel_gridBagConstraints = new GridBagConstraints();
        injectorPanel_gridBagConstraints.gridx = 0;
        injectorPanel_gridBagConstraints.gridy = 0;
        injectorPanel_gridBagConstraints.gridwidth = 2;
        injectorPanel_gridBagConstraints.fill = GridBagConstraints.BOTH;
        injectorPanel_gridBagConstraints.ipadx = 170;
        injectorPanel_gridBagConstraints.ipady = 24;
        injectorPanel_gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        injectorPanel_gridBagConstraints.weightx = 1.0;
        injectorPanel_gridBagConstraints.weighty = 1.0;
        getContentPane().add(injectorPanel, injectorPanel_gridBagConstraints);

        SaveCancelPanel.setLayout(new GridBagLayout());

        // Icons are loaded from the classpath under /resources, next to the button colors.
        saveButton.setBackground(new Color(102, 255, 102));
        saveButton.setIcon(new ImageIcon(getClass().getResource("/resources/sc26051.png")));
        saveButton.setText("Сохранить");
        saveButton.addActionListener(this);
        GridBagConstraints saveButton_gridBagConstraints = new GridBagConstraints();
        saveButton_gridBagConstraints.gridx = 0;
        saveButton_gridBagConstraints.gridy = 0;
        saveButton_gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        saveButton_gridBagConstraints.anchor = GridBagConstraints.EAST;
        saveButton_gridBagConstraints.weightx = 1.0;
        saveButton_gridBagConstraints.weighty = 1.0;
        saveButton_gridBagConstraints.insets = new Insets(6, 6, 6, 6);
        SaveCancelPanel.add(saveButton, saveButton_gridBagConstraints);
        // Enter triggers Save, since saveButton is the root pane's default button.
        getRootPane().setDefaultButton(saveButton);

        cancelButton.setBackground(new Color(255, 102, 102));
        cancelButton.setIcon(new ImageIcon(getClass().getResource("/resources/dialog-cancel.png")));
        cancelButton.setText("Отменить");
        cancelButton.addActionListener(this);
        GridBagConstraints cancelButton_gridBagConstraints = new GridBagConstraints();
        cancelButton_gridBagConstraints.gridx = 1;
        cancelButton_gridBagConstraints.gridy = 0;
        cancelButton_gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        cancelButton_gridBagConstraints.anchor = GridBagConstraints.EAST;
        cancelButton_gridBagConstraints.weightx = 1.0;
        cancelButton_gridBagConstraints.weighty = 1.0;
        cancelButton_gridBagConstraints.insets = new Insets(6, 6, 6, 6);
        SaveCancelPanel.add(cancelButton, cancelButton_gridBagConstraints);

        // The button panel sits in row 1, spanning both columns and anchored to the lower-right
        // corner.
        GridBagConstraints SaveCancelPanel_gridBagConstraints = new GridBagConstraints();
        SaveCancelPanel_gridBagConstraints.gridx = 0;
        SaveCancelPanel_gridBagConstraints.gridy = 1;
        SaveCancelPanel_gridBagConstraints.gridwidth = 2;
        SaveCancelPanel_gridBagConstraints.anchor = GridBagConstraints.LAST_LINE_END;
        getContentPane().add(SaveCancelPanel, SaveCancelPanel_gridBagConstraints);

        // Initial size and a screen-centred position; the constructor's final pack resizes the
        // dialog afterwards.
        setSize(new Dimension(707, 400));
        setLocationRelativeTo(null);
    }

    /**
     * Dispatches by event source. Brand, piezo and power changes each run their update step, which
     * may select items in the next box and so start that box's step in turn: brand, then piezo,
     * then power, then opening type.
     */
    @Override
    public final void actionPerformed(ActionEvent actionEvent) {
        if (actionEvent.getSource() == injectorTypeBox) {
            updateFromInjectorType();
        } else if (actionEvent.getSource() == piezoBox) {
            updatePowerValues();
        } else if (actionEvent.getSource() == powerBox) {
            updateOpenTypes();
        } else if (actionEvent.getSource() == openTypeBox) {
            // Skipped while initialized is false; the constructor sets the grid's visibility
            // itself once the record has been loaded.
            if (initialized) {
                isaPanel.setVisible((piezoBox.getSelectedIndex() == 1) && (injectorTypeBox.getSelectedItem().toString().equals("BOSCH")));
            }
        } else if (actionEvent.getSource() == saveButton) {
            // The ISA cells are checked even while the grid is hidden; the presets "-" and single
            // letters pass. Checking stops at the first bad cell, so only cells up to that one are
            // recolored, and nothing has been written to the record yet.
            for (JTextField field : voltageCells) {
                if (!validateResistance(field)) {
                    return;
                }
            }
            // The code row is checked through the classCells array.
            for (JTextField field : classCells) {
                if (!validateLetter(field)) {
                    return;
                }
            }
            // Widget values are copied into the record before the required-field checks, so a save
            // rejected below still leaves these values on the Injector that was passed in.
            injector.setName(nameField.getText());
            injector.setDescription(noteField.getText());
            // Box index back to the stored type: index 0 gives 1, index 3 gives 4.
            injector.setInjectorType(injectorTypeBox.getSelectedIndex() + 1);
            injector.setPiezo(piezoBox.getSelectedIndex());
            // The selected power is turned into text and parsed back to an Integer; for example,
            // item 125 becomes "125" and then 125.
            injector.setPower(Integer.valueOf(powerBox.getSelectedItem().toString()));
            // A null selection stores null for both the ID and the name of the opening type, which
            // the checks below reject.
            injector.setOpenTypeID((openTypeBox.getSelectedItem() == null) ? null : ((InjectorType) openTypeBox.getSelectedItem()).id);
            injector.setOpenType((openTypeBox.getSelectedItem() == null) ? null : ((InjectorType) openTypeBox.getSelectedItem()).name);
            // The checks run in order and stop at the first failure: an error dialog is shown,
            // focus moves to the widget to fix, and the dialog stays open with nothing saved.
            if ((injector.getName() == null) || (injector.getName().isEmpty())) {
                JOptionPane.showMessageDialog(null, "Укажите наименование форсунки!", "Ошибка сохранения данных!", JOptionPane.ERROR_MESSAGE);
                nameField.requestFocusInWindow();
            } else if ((injector.getInjectorType() == null) || (injector.getInjectorType() <= 0)) {
                JOptionPane.showMessageDialog(null, "Укажите тип форсунки!", "Ошибка сохранения данных!", JOptionPane.ERROR_MESSAGE);
                injectorTypeBox.requestFocusInWindow();
            } else if ((injector.getPiezo() == null) || (injector.getPiezo() < 0)) {
                JOptionPane.showMessageDialog(null, "Укажите тип форсунки!", "Ошибка сохранения данных!", JOptionPane.ERROR_MESSAGE);
                piezoBox.requestFocusInWindow();
            } else if ((injector.getOpenType() == null) || (injector.getOpenTypeID() == null) || (injector.getOpenTypeID().equals(0))) {
                JOptionPane.showMessageDialog(null, "Укажите тип открытия!", "Ошибка сохранения данных!", JOptionPane.ERROR_MESSAGE);
                openTypeBox.requestFocusInWindow();
            } else {

                // The ISA string is written only while the grid is visible, in the order class
                // row, voltage row, code row: sixteen cells per row joined by ";" and rows joined
                // by "+". With the presets it starts "0;1;2;…;15+-;-;…", and the constructor
                // parses it back row for row. A hidden grid stores an empty string, which the
                // constructor skips on load.
                if (isaPanel.isVisible()) {
                    injector.setIsa(
                            classCell0.getText() + ";" + classCell1.getText() + ";" +
                                    classCell2.getText() + ";" + classCell3.getText() + ";" +
                                    classCell4.getText() + ";" + classCell5.getText() + ";" +
                                    classCell6.getText() + ";" + classCell7.getText() + ";" +
                                    classCell8.getText() + ";" + classCell9.getText() + ";" +
                                    classCell10.getText() + ";" + classCell11.getText() + ";" +
                                    classCell12.getText() + ";" + classCell13.getText() + ";" +
                                    classCell14.getText() + ";" + classCell15.getText() + "+" +
                                    voltageCell0.getText() + ";" + voltageCell1.getText() + ";" +
                                    voltageCell2.getText() + ";" + voltageCell3.getText() + ";" +
                                    voltageCell4.getText() + ";" + voltageCell5.getText() + ";" +
                                    voltageCell6.getText() + ";" + voltageCell7.getText() + ";" +
                                    voltageCell8.getText() + ";" + voltageCell9.getText() + ";" +
                                    voltageCell10.getText() + ";" + voltageCell11.getText() + ";" +
                                    voltageCell12.getText() + ";" + voltageCell13.getText() + ";" +
                                    voltageCell14.getText() + ";" + voltageCell15.getText() + "+" +
                                    codeCell0.getText() + ";" + codeCell1.getText() + ";" +
                                    codeCell2.getText() + ";" + codeCell3.getText() + ";" +
                                    codeCell4.getText() + ";" + codeCell5.getText() + ";" +
                                    codeCell6.getText() + ";" + codeCell7.getText() + ";" +
                                    codeCell8.getText() + ";" + codeCell9.getText() + ";" +
                                    codeCell10.getText() + ";" + codeCell11.getText() + ";" +
                                    codeCell12.getText() + ";" + codeCell13.getText() + ";" +
                                    codeCell14.getText() + ";" + codeCell15.getText());
                } else {
                    injector.setIsa("");
                }
                // The result of save() decides the outcome: true closes with 1, false closes with
                // 0, and in both cases the dialog is disposed.
                if (injector.save()) {
                    closeWith(1);
                } else {
                    closeWith(0);
                }
            }
        } else if (actionEvent.getSource() == cancelButton) {
            // Cancel leaves the record without an ISA or field update from this handler and closes
            // with 0.
            closeWith(0);
        }
    }

    /**
     * Hiding and showing share one handler, which reads the panel's current visibility to decide
     * what to do.
     */
    @Override
    public final void componentHidden(ComponentEvent componentEvent) {
        componentShown(componentEvent);
    }

    @Override
    public final void componentMoved(ComponentEvent componentEvent) {

    }

    @Override
    public final void componentResized(ComponentEvent componentEvent) {

    }

    @Override
    public final void componentShown(ComponentEvent componentEvent) {
        // Repacks when the ISA panel changes visibility. A show event while sizeDirty is false
        // packs and sets it; a repeated show does nothing; a hide event while it is true packs
        // back and clears it. Example: shown, shown, hidden gives exactly two packs.
        if (componentEvent.getSource() == isaPanel) {
            if (isaPanel.isVisible()) {
                System.out.println("=================================================");
                System.out.println(componentEvent);
                System.out.println("=================================================");
                if (!sizeDirty) {
                    pack();
                }
                sizeDirty = true;
            } else {
                if (sizeDirty) {
                    pack();
                }
                sizeDirty = false;
            }
        }
    }

    @Override
    public final void focusGained(FocusEvent focusEvent) {
        // Only the name and note fields get the select-all treatment; the ISA cells need no
        // handling here.
        if (focusEvent.getSource() == nameField) {
            SwingHelper.selectAllOnFocus(focusEvent);
        } else if (focusEvent.getSource() == noteField) {
            SwingHelper.selectAllOnFocus(focusEvent);
        } else if ((focusEvent.getSource() != voltageCell0) &&
                (focusEvent.getSource() != voltageCell1) &&
                (focusEvent.getSource() != voltageCell2) &&
                (focusEvent.getSource() != voltageCell3) &&
                (focusEvent.getSource() != voltageCell4) &&
                (focusEvent.getSource() != voltageCell5) &&
                (focusEvent.getSource() != voltageCell6) &&
                (focusEvent.getSource() != voltageCell7) &&
                (focusEvent.getSource() != voltageCell8) &&
                (focusEvent.getSource() != voltageCell9) &&
                (focusEvent.getSource() != voltageCell10) &&
                (focusEvent.getSource() != voltageCell11) &&
                (focusEvent.getSource() != voltageCell12) &&
                (focusEvent.getSource() != voltageCell13) &&
                (focusEvent.getSource() != voltageCell14) &&
                (focusEvent.getSource() != voltageCell15) &&
                (focusEvent.getSource() != codeCell0) &&
                (focusEvent.getSource() != codeCell1) &&
                (focusEvent.getSource() != codeCell2) &&
                (focusEvent.getSource() != codeCell3) &&
                (focusEvent.getSource() != codeCell4) &&
                (focusEvent.getSource() != codeCell5) &&
                (focusEvent.getSource() != codeCell6) &&
                (focusEvent.getSource() != codeCell7) &&
                (focusEvent.getSource() != codeCell8) &&
                (focusEvent.getSource() != codeCell9) &&
                (focusEvent.getSource() != codeCell10) &&
                (focusEvent.getSource() != codeCell11) &&
                (focusEvent.getSource() != codeCell12) &&
                (focusEvent.getSource() != codeCell13) &&
                (focusEvent.getSource() != codeCell14)) {
            focusEvent.getSource();
        }
    }

    @Override
    public final void focusLost(FocusEvent focusEvent) {

    }

    @Override
    public final void windowActivated(WindowEvent windowEvent) {

    }

    @Override
    public final void windowClosed(WindowEvent windowEvent) {

    }

    /**
     * The close box is handled like Cancel: result 0, then the dialog is hidden and disposed.
     */
    @Override
    public final void windowClosing(WindowEvent windowEvent) {
        if (windowEvent.getSource() == InjectorDialog.this) {
            closeWith(0);
        }
    }

    @Override
    public final void windowDeactivated(WindowEvent windowEvent) {

    }

    @Override
    public final void windowDeiconified(WindowEvent windowEvent) {

    }

    @Override
    public final void windowIconified(WindowEvent windowEvent) {

    }

    @Override
    public final void windowOpened(WindowEvent windowEvent) {

    }

    /**
     * Rebuilds the opening-type list for the current brand, piezo choice and power, reselects the
     * record's opening type when present, and recomputes ISA visibility. It runs from the power
     * box's action events and once from the constructor.
     */
    private void updateOpenTypes() {
        if (!initialized) return;

        // Disabled during the rebuild; it is enabled again below only when the new list has
        // entries.
        openTypeBox.setEnabled(false);

        // With no power selected the box stays disabled and the list keeps its old entries.
        if (powerBox.getSelectedIndex() >= 0) {
            openTypes.clear();
            // Clearing the selection before refilling keeps an InjectorType from the old list from
            // staying selected after the rebuild.
            openTypeModel.setSelectedItem(null);
            // Lookup key: the brand name manufacturers[box index + 1], plus the power for
            // non-piezo (index 0) or the piezo index itself, 1, for piezo. Example: brand box
            // index 1, non-piezo, power 24 gives (manufacturers[2], 24); piezo with any power
            // gives (brand, 1).
            openTypes.addAll(
                    InjectorType.findByBrandAndVoltage(
                            SwingHelper.manufacturers[injectorTypeBox.getSelectedIndex() + 1],
                            (piezoBox.getSelectedIndex() == 0) ? Integer.valueOf(powerBox.getSelectedItem().toString()) : piezoBox.getSelectedIndex()
                    )
            );

            // Prefers the record's stored opening type when it is in the new list; selecting it
            // raises the open-type branch of actionPerformed.
            for (InjectorType openType : openTypes) {
                if (openType.id.equals(injector.getOpenTypeID())) {
                    openTypeBox.setSelectedItem(openType);
                    break;
                }
            }

            // Otherwise falls back to the first entry; with an empty list nothing is selected, and
            // the save check later rejects the record.
            if ((openTypeBox.getSelectedIndex() < 0) && (openTypeBox.getModel().getSize() > 0)) {
                openTypeBox.setSelectedIndex(0);
            }

            // Enabled only when the list has something to choose from.
            openTypeBox.setEnabled(!openTypes.isEmpty());
        }

        // The same visibility rule as in the constructor, applied after the power change.
        isaPanel.setVisible((piezoBox.getSelectedIndex() == 1) && (injectorTypeBox.getSelectedItem().toString().equals("BOSCH")));
    }

    /**
     * Refills the power list from the piezo choice and selects a default value; the action event
     * of that selection moves the cascade on to updateOpenTypes.
     */
    private void updatePowerValues() {
        if (!initialized) return;

        // Disabled during the refill; enabled again below when the selections and list allow it.
        powerBox.setEnabled(false);

        if ((injectorTypeBox.getSelectedIndex() >= 0) && (piezoBox.getSelectedIndex() >= 0)) {
            // Editing is switched off on each refill, so afterwards a power can be picked only
            // from the list.
            powerBox.setEditable(false);
            powerValues.clear();
            int value;
            // Piezo: each integer from 70 to 180 inclusive (111 values), default 125, or 140 for
            // brand box index 2. Non-piezo: 12 and 24, default 12.
            if (piezoBox.getSelectedIndex() == 1) {
                for (int i = 70; i < 181; i++) {
                    powerValues.add(i);
                }
                value = 125;
                if (injectorTypeBox.getSelectedIndex() + 1 == 3) {
                    value = 140;
                }
            } else {
                powerValues.add(12);
                powerValues.add(24);
                value = 12;
            }
            // The default is selected and the box enabled only when both selections exist and the
            // list is non-empty; both refill branches add entries, so the size test passes after a
            // refill.
            if ((injectorTypeBox.getSelectedItem() != null) && (piezoBox.getSelectedItem() != null) && (powerBox.getModel().getSize() > 0)) {
                powerBox.setSelectedItem(value);
                powerBox.setEnabled(true);
            }
        }

        // The same visibility rule again, here reacting to the piezo change.
        isaPanel.setVisible((piezoBox.getSelectedIndex() == 1) && (injectorTypeBox.getSelectedItem().toString().equals("BOSCH")));
    }

    /**
     * Brand box index 2 (manufacturers[3]) forces piezo index 1 and locks the piezo box; any other
     * brand resets piezo to 0 and unlocks it. The power list is then rebuilt, which in turn
     * rebuilds the opening types.
     */
    private void updateFromInjectorType() {
        if (!initialized) return;

        // Runs only when a brand is selected and the piezo model has entries; before the
        // constructor installs the two-entry model, the placeholder model also passes this size
        // test.
        if ((injectorTypeBox.getSelectedIndex() >= 0) && (piezoBox.getModel().getSize() > 0)) {
            if (injectorTypeBox.getSelectedIndex() + 1 == 3) {
                piezoBox.setSelectedIndex(1);
            } else {
                piezoBox.setSelectedIndex(0);
            }
            // Enabled here, though updatePowerValues and updateOpenTypes may disable them again
            // depending on their selections and lists.
            openTypeBox.setEnabled(true);
            powerBox.setEnabled(true);
            updatePowerValues();
        } else {
            // Without a brand, power and opening type cannot be chosen.
            openTypeBox.setEnabled(false);
            powerBox.setEnabled(false);
        }

        // Locking is decided apart from the refresh above, so it also applies when no brand is
        // selected: index -1 plus one is not 3, so the piezo box stays unlocked.
        if (injectorTypeBox.getSelectedIndex() + 1 == 3) {
            piezoBox.setEnabled(false);
        } else {
            piezoBox.setEnabled(true);
        }

        // Final visibility check, after piezo and power may both have changed.
        isaPanel.setVisible((piezoBox.getSelectedIndex() == 1) && (injectorTypeBox.getSelectedItem().toString().equals("BOSCH")));
    }

    /**
     * Stores the outcome before hiding, so a caller blocked in the modal setVisible(true) reads
     * the right value as soon as it returns; dispose then releases the window's resources.
     */
    private void closeWith(int returnValue) {
        result = returnValue;
        setVisible(false);
        dispose();
    }

    /**
     * "-" passes; any other text must parse as an int from 80 to 200 inclusive. Examples: "150",
     * "80" and "200" pass; "79" and "201" fail; "" and "12a" throw NumberFormatException and count
     * as invalid. A passing cell turns white; a failing one gets Color.red passed through
     * SwingHelper.withAlpha with 0.2f. RangeVerifier and the save loop both use this method, so
     * the coloring matches in both places.
     */
    private static boolean validateResistance(JComponent comp) {
        String text = ((JTextField) comp).getText();
        boolean valid = false;
        if (text.equals("-")) {
            valid = true;
        } else {
            try {
                Integer i = new Integer(text);
                valid = (i >= 80) && (i <= 200);
            } catch (NumberFormatException ignored) {
            }
        }
        if (valid) {
            comp.setBackground(Color.white);
        } else {
            comp.setBackground(SwingHelper.withAlpha(Color.red, 0.2f));
        }
        return valid;
    }

    /**
     * Uppercases first; text of exactly one character is written back, so "b" becomes "B" in the
     * field, and it passes when it matches [A-Z]. matches() needs the whole string to match.
     * Examples: "b" passes as "B"; "7", "" and "ab" fail, and "ab" is left as typed because only
     * one-character text is rewritten. Letters outside A to Z fail. The coloring is the same as in
     * validateResistance.
     */
    private static boolean validateLetter(JComponent comp) {
        String text = ((JTextField) comp).getText().toUpperCase();
        boolean valid = false;
        if (text != null) {
            if (text.length() == 1) {
                ((JTextField) comp).setText(text);
                valid = text.matches("^[A-Z]");
            }
        }
        if (valid) {
            comp.setBackground(Color.white);
        } else {
            comp.setBackground(SwingHelper.withAlpha(Color.red, 0.2f));
        }
        return valid;
    }

    /**
     * Static entry point that closes the given dialog with result 0, the same as Cancel.
     */
    static void access$000(InjectorDialog dialog) {
        dialog.closeWith(0);
    }

    /**
     * Swing calls verify when focus tries to leave a voltage cell; a false result keeps focus in
     * the cell, and the call also recolors it through validateResistance.
     */
    private final class RangeVerifier extends InputVerifier {

        @Override
        public final boolean verify(JComponent comp) {
            return validateResistance(comp);
        }
    }

    /**
     * Same as RangeVerifier but for the code cells; the check may also uppercase the cell's text
     * in place.
     */
    private final class LetterVerifier extends InputVerifier {

        @Override
        public final boolean verify(JComponent comp) {
            return validateLetter(comp);
        }
    }
}

/*
 * Modal dialog that edits one test step held in a TestPlan. The constructor fills in a missing
 * item number from DatabaseManager2.nextTestItem, builds the widgets in initComponents and only
 * then copies the plan's values into them. Save checks the name, commits pending edits and rounds
 * pressure and duration up to their steps. It then writes every field back into the same plan
 * object and closes with the outcome of plan.save(). Cancel, Escape and the close box all end in
 * closeWithResult(0); the caller reads result once the modal setVisible(true) returns.
 */
package ui.dialog;

import app.DatabaseManager2;

import app.ui.SwingHelper;
import app.ui.TestPlan;

import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyEvent;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.text.ParseException;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFormattedTextField;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.SpinnerNumberModel;
import javax.swing.SwingConstants;
import javax.swing.WindowConstants;

/**
 * Редактирование (добавление) одного теста тест-плана пользовательской форсунки (строка tb_test).
 * result = 1, если тест сохранён; новый тест при сохранении попадает в TestPlan.data.
 */
public class ImpulseEditDialog extends JDialog implements ActionListener, FocusListener, WindowListener {

    // клапан: 0 - нет, 1 - разрежение, 2 - подпор
    private static final String[] VALVES = new String[]{"- - -", "Разрежение", "Подпор"};

    /**
     * Edited in place: the setters run before plan.save(), so a failed save still leaves the new
     * values in this object. A cancel leaves only the item number the constructor may have
     * assigned.
     */
    private final TestPlan plan;

    private JSpinner itemSpinner;
    private JTextField nameField;
    private JSpinner pressureSpinner;
    private JSpinner durationSpinner;
    private JComboBox frequencyBox;
    private JComboBox idleBox;
    private JComboBox valveBox;
    private JCheckBox outletBox;
    private JFormattedTextField fillingField;
    private JFormattedTextField variationField;
    private JButton saveButton;
    private JButton cancelButton;

    /**
     * Set only by closeWithResult: 1 when plan.save() returned true, 0 for a failed save or any
     * cancel.
     */
    public int result = 0;

    public ImpulseEditDialog(Frame owner, TestPlan plan) {
        super(owner, true);
        this.plan = plan;

        // Assigned before the fields are filled, so the spinner shows the number nextTestItem
        // returns for this plan's injector. It stays in the plan even if the dialog is cancelled.
        if (plan.getItem() == null) {
            plan.setItem(DatabaseManager2.nextTestItem(plan.getInjector()));
        }
        if (plan.getID() == null) {
            setTitle("Добавление новой записи");
        } else {
            setTitle("Редактирование записи");
        }

        initComponents();

        // SpinnerNumberModel rejects null, so a null item becomes 1 and a null pressure or
        // duration becomes 0.
        itemSpinner.setValue(plan.getItem() == null ? 1 : plan.getItem());
        nameField.setText(plan.getName());
        pressureSpinner.setValue(plan.getPressure() == null ? 0 : plan.getPressure());
        durationSpinner.setValue(plan.getDuration() == null ? 0 : plan.getDuration());
        frequencyBox.setSelectedItem(plan.getFrequency());
        idleBox.setSelectedItem(plan.getCyclesIdle());
        // Out-of-range codes fall back to index 0: a stored valve of 5 or -1 shows "- - -" and
        // would be saved as 0.
        valveBox.setSelectedIndex(plan.getValve() == null || plan.getValve() < 0 || plan.getValve() >= VALVES.length ? 0 : plan.getValve());
        // isOutlet() may yield null; Boolean.TRUE.equals treats that as unchecked.
        outletBox.setSelected(Boolean.TRUE.equals(plan.isOutlet()));
        fillingField.setValue(plan.getFilling());
        variationField.setValue(plan.getVariation());

        final String windowCloseActionKey = "cancel";
        // Bound on the root pane for WHEN_ANCESTOR_OF_FOCUSED_COMPONENT, so Escape cancels
        // whichever field has focus.
        getRootPane().getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put(KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0), windowCloseActionKey);
        getRootPane().getActionMap().put(windowCloseActionKey, new AbstractAction() {
            @Override
            public final void actionPerformed(ActionEvent event) {
                closeWithResult(0);
            }
        });

        pack();
        setLocationRelativeTo(owner);
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        if (e.getSource() == saveButton) {
            // A blank or whitespace-only name keeps the dialog open and returns focus to the name
            // field.
            if (nameField.getText().trim().isEmpty()) {
                JOptionPane.showMessageDialog(this, "Укажите наименование теста!", "Ошибка сохранения данных!", JOptionPane.ERROR_MESSAGE);
                nameField.requestFocusInWindow();
                return;
            }
            try {
                // Pushes text still being typed into the models before they are read. If one
                // commit throws, the commits after it are skipped, and those fields also keep
                // their last accepted values.
                itemSpinner.commitEdit();
                pressureSpinner.commitEdit();
                durationSpinner.commitEdit();
                fillingField.commitEdit();
                variationField.commitEdit();
            } catch (ParseException ex) {
                // остаётся последнее принятое значение
            }
            // давление кратно 10
            int pressure = ((Number) pressureSpinner.getValue()).intValue();
            // Rounds up to the next multiple of 10: 1234 becomes 1240, and 3000 stays 3000.
            while (pressure % 10 != 0) {
                pressure++;
            }
            // время не менее 100 и кратно 5
            int duration = ((Number) durationSpinner.getValue()).intValue();
            // && binds tighter than ||, so negative values and 1 to 99 become 100, while 0 passes
            // through unchanged.
            if (duration < 0 || duration > 0 && duration < 100) {
                duration = 100;
            }
            // Rounds up to a multiple of 5 after the minimum check: 1002 becomes 1005, and 37
            // becomes 100 and stays there.
            while (duration % 5 != 0) {
                duration++;
            }
            plan.setItem(((Number) itemSpinner.getValue()).intValue());
            plan.setName(nameField.getText().trim());
            plan.setPressure(pressure);
            plan.setDuration(duration);
            // Items are parsed from their toString text, so every entry SwingHelper puts in these
            // combos must read as a decimal integer. No selection stores null.
            plan.setFrequency(frequencyBox.getSelectedItem() == null ? null : Integer.valueOf(frequencyBox.getSelectedItem().toString()));
            plan.setCyclesIdle(idleBox.getSelectedItem() == null ? null : Integer.valueOf(idleBox.getSelectedItem().toString()));
            // The combo index itself is stored, so the order of VALVES fixes the saved codes.
            plan.setValve(valveBox.getSelectedIndex());
            plan.setOutlet(outletBox.isSelected());
            // Passed through SwingHelper.roundTo with 1 before storing; a null field value is
            // stored as null.
            plan.setFilling(fillingField.getValue() == null ? null
                : Double.valueOf(SwingHelper.roundTo(((Number) fillingField.getValue()).doubleValue(), 1)));
            plan.setVariation(variationField.getValue() == null ? null
                : Double.valueOf(SwingHelper.roundTo(((Number) variationField.getValue()).doubleValue(), 1)));
            // The dialog closes whether or not the save succeeded; only result tells the caller
            // which happened.
            closeWithResult(plan.save() ? 1 : 0);
        } else if (e.getSource() == cancelButton) {
            closeWithResult(0);
        }
    }

    @Override
    public void focusGained(FocusEvent e) {
        // Registered on the name, filling and variation fields only; the spinners do not use it.
        SwingHelper.selectAllOnFocus(e);
    }

    @Override
    public void focusLost(FocusEvent e) {
    }

    @Override
    public void windowActivated(WindowEvent e) {
    }

    @Override
    public void windowClosed(WindowEvent e) {
    }

    /**
     * DO_NOTHING_ON_CLOSE is set in initComponents, so this handler is the only way the close box
     * hides the dialog, and it reports a cancel.
     */
    @Override
    public void windowClosing(WindowEvent e) {
        if (e.getSource() == this) {
            closeWithResult(0);
        }
    }

    @Override
    public void windowDeactivated(WindowEvent e) {
    }

    @Override
    public void windowDeiconified(WindowEvent e) {
    }

    @Override
    public void windowIconified(WindowEvent e) {
    }

    @Override
    public void windowOpened(WindowEvent e) {
    }

    /**
     * result is assigned before setVisible(false), so it is already set when the blocked modal
     * caller resumes.
     */
    private void closeWithResult(int returnValue) {
        result = returnValue;
        setVisible(false);
        dispose();
    }

    private void initComponents() {
        JPanel testPanel = new JPanel(new GridBagLayout());
        // The models bound item to 0..9999, pressure to 0..3000 in steps of 10 and duration to
        // 0..10000 in steps of 5. The arrows keep these steps; typed values are rounded on save.
        itemSpinner = new JSpinner(new SpinnerNumberModel(1, 0, 9999, 1));
        nameField = new JTextField(16);
        pressureSpinner = new JSpinner(new SpinnerNumberModel(0, 0, 3000, 10));
        durationSpinner = new JSpinner(new SpinnerNumberModel(0, 0, 10000, 5));
        frequencyBox = new JComboBox<>();
        idleBox = new JComboBox<>();
        valveBox = new JComboBox<>(VALVES);
        outletBox = new JCheckBox("Обратка");
        // The Double initial value gives the field a number formatter, which is why save can cast
        // getValue() to Number.
        fillingField = new JFormattedTextField(Double.valueOf(0.0));
        variationField = new JFormattedTextField(Double.valueOf(0.0));
        saveButton = new JButton();
        cancelButton = new JButton();

        setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
        addWindowListener(this);
        getContentPane().setLayout(new GridBagLayout());

        itemSpinner.setEditor(new JSpinner.NumberEditor(itemSpinner, "#"));
        pressureSpinner.setEditor(new JSpinner.NumberEditor(pressureSpinner, "#"));
        durationSpinner.setEditor(new JSpinner.NumberEditor(durationSpinner, "#"));
        // частоты как в главном окне, впрыски до шторки - индексы контроллера
        SwingHelper.setupVoltageCombo(frequencyBox, true);
        SwingHelper.setupIndexCombo(idleBox);
        nameField.addFocusListener(this);
        fillingField.addFocusListener(this);
        variationField.addFocusListener(this);
        fillingField.setHorizontalAlignment(SwingConstants.TRAILING);
        variationField.setHorizontalAlignment(SwingConstants.TRAILING);

        testPanel.setBorder(BorderFactory.createTitledBorder("Тест:"));
        // Paired with fields by index. The empty label belongs to the outlet checkbox, which
        // carries its own text.
        String[] labels = new String[]{"№ п/п", "Тест", "Давление, бар", "Время, мкс", "Частота впрысков", "Впрысков до шторки",
            "Клапан", "", "Налив", "Допуск"};
        JComponent[] fields = new JComponent[]{itemSpinner, nameField, pressureSpinner, durationSpinner, frequencyBox, idleBox,
            valveBox, outletBox, fillingField, variationField};
        // GridBagLayout copies the constraints on each add, so changing gridx and weightx
        // afterwards affects only the field cell. Labels take column 0 and the stretchable fields
        // take column 1.
        for (int i = 0; i < fields.length; i++) {
            GridBagConstraints gridBagConstraints = new GridBagConstraints();
            gridBagConstraints.gridx = 0;
            gridBagConstraints.gridy = i;
            gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
            gridBagConstraints.insets = new Insets(3, 3, 3, 3);
            JLabel label = new JLabel(labels[i]);
            label.setHorizontalAlignment(SwingConstants.TRAILING);
            testPanel.add(label, gridBagConstraints);
            gridBagConstraints.gridx = 1;
            gridBagConstraints.weightx = 1.0;
            testPanel.add(fields[i], gridBagConstraints);
        }

        // The panel spans three columns of row 0. Save sits in column 1 with weightx 1 and
        // LINE_END, which pushes both buttons to the right; Cancel takes column 2.
        GridBagConstraints gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.gridwidth = 3;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.weighty = 1.0;
        getContentPane().add(testPanel, gridBagConstraints);

        saveButton.setIcon(new ImageIcon(getClass().getResource("/resources/sc26051.png")));
        saveButton.setText("Сохранить");
        saveButton.addActionListener(this);
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.anchor = GridBagConstraints.LINE_END;
        gridBagConstraints.insets = new Insets(6, 6, 6, 6);
        getContentPane().add(saveButton, gridBagConstraints);
        // Enter in any field triggers Save.
        getRootPane().setDefaultButton(saveButton);

        cancelButton.setIcon(new ImageIcon(getClass().getResource("/resources/dialog-cancel.png")));
        cancelButton.setText("Отменить");
        cancelButton.addActionListener(this);
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 2;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.insets = new Insets(6, 6, 6, 6);
        getContentPane().add(cancelButton, gridBagConstraints);
    }
}

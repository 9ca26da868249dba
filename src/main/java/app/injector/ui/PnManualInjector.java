package app.injector.ui;

import app.device.PumpController;

import java.awt.Component;
import java.awt.Container;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import app.ui.Injector;
import app.ui.InjectorType;
import app.ui.SwingHelper;
import app.ui.TestPlan;

/**
 * The "Ручной режим" tab of the injector stand: the injector and the one test that "Пуск" runs with
 * {@link PressureTestWorker} when this tab is selected.
 */
public class PnManualInjector extends JPanel {

    static PumpController stand;

    // test inputs, kept in step with the controls
    final Injector injector = new Injector();
    final TestPlan testPlan = new TestPlan(-1L);
    String injectorTypeName;
    Integer piezo;
    int power;
    Integer openTypeId;
    int pressureControl;
    int frequency;
    int cyclesWork;
    int cyclesIdle;
    int pressure;
    int duration;

    JButton startButton;
    PressureTestWorker testTask;

    final JComboBox manufacturerCombo = new JComboBox();
    final JComboBox piezoCombo = new JComboBox();
    final JComboBox powerCombo = new JComboBox();
    final JComboBox openTypeCombo = new JComboBox();
    final JComboBox valveCombo = new JComboBox();
    final JComboBox modeCombo = new JComboBox();
    final JComboBox idleCombo = new JComboBox();
    final JSpinner pressureSpinner = new JSpinner(new SpinnerNumberModel(800, 100, 2000, 10));
    final JSpinner durationSpinner = new JSpinner(new SpinnerNumberModel(500, 100, 5000, 5));
    final JSpinner frequencySpinner = new JSpinner(new SpinnerNumberModel(1000, 100, 2000, 10));
    final JSpinner cyclesSpinner = new JSpinner(new SpinnerNumberModel(1000, 1, 9999, 1));
    final JButton checkButton = new JButton("Проверить наличие");
    final JButton selectButton = new JButton("Выбрать доступные");
    final JButton drainButton = new JButton("Слив");
    final JButton levelButton = new JButton("Уровень");
    private final List<InjectorType> openTypes = new ArrayList<>();

    public PnManualInjector() {
        setLayout(new GridBagLayout());
        int row = 0;
        addRow(row++, "Производитель", manufacturerCombo);
        addRow(row++, "Тип", piezoCombo);
        addRow(row++, "Напряжение", powerCombo);
        addRow(row++, "Тип открытия", openTypeCombo);
        addRow(row++, "Управление давлением", modeCombo);
        addRow(row++, "Давление", pressureSpinner);
        addRow(row++, "Время", durationSpinner);
        addRow(row++, "Частота впрысков", frequencySpinner);
        addRow(row++, "Количество впрысков", cyclesSpinner);
        addRow(row++, "Кондиционирование", idleCombo);
        addRow(row++, "Клапан обратки", valveCombo);

        JPanel buttonPanel = new JPanel(new GridBagLayout());
        buttonPanel.setBorder(BorderFactory.createTitledBorder(""));
        JButton[] buttons = {checkButton, selectButton, drainButton, levelButton};
        for (int i = 0; i < buttons.length; i++) {
            buttons[i].setFont(buttons[i].getFont().deriveFont(buttons[i].getFont().getStyle() | Font.BOLD));
            GridBagConstraints constraints = new GridBagConstraints();
            constraints.gridx = i % 2;
            constraints.gridy = i / 2;
            constraints.fill = GridBagConstraints.BOTH;
            constraints.weightx = 1.0;
            constraints.insets = new Insets(2, 2, 2, 2);
            buttonPanel.add(buttons[i], constraints);
        }
        GridBagConstraints constraints = new GridBagConstraints();
        constraints.gridx = 0;
        constraints.gridy = row++;
        constraints.gridwidth = 2;
        constraints.fill = GridBagConstraints.HORIZONTAL;
        add(buttonPanel, constraints);

        constraints = new GridBagConstraints();
        constraints.gridx = 0;
        constraints.gridy = row;
        constraints.weighty = 1.0;
        add(new JLabel(), constraints);
    }

    private void addRow(int row, String title, JComponent component) {
        GridBagConstraints constraints = new GridBagConstraints();
        constraints.gridx = 0;
        constraints.gridy = row;
        constraints.anchor = GridBagConstraints.LINE_START;
        constraints.insets = new Insets(3, 3, 3, 3);
        add(new JLabel(title), constraints);
        component.setFont(component.getFont().deriveFont(component.getFont().getStyle() | Font.BOLD));
        constraints = new GridBagConstraints();
        constraints.gridx = 1;
        constraints.gridy = row;
        constraints.fill = GridBagConstraints.HORIZONTAL;
        constraints.weightx = 1.0;
        constraints.insets = new Insets(3, 3, 3, 3);
        add(component, constraints);
    }

    /** Fills the combos. */
    void initControls() {
        manufacturerCombo.setModel(new DefaultComboBoxModel(SwingHelper.manufacturers));
        manufacturerCombo.setRenderer(new ManufacturerRenderer());
        manufacturerCombo.setSelectedIndex(1);
        piezoCombo.setModel(new DefaultComboBoxModel(SwingHelper.injectorTypes));
        piezoCombo.setRenderer(new ManualPiezoTypeRenderer());
        piezoCombo.setSelectedIndex(0);
        powerCombo.setRenderer(new VoltageRenderer());
        fillPowers();
        openTypeCombo.setRenderer(new ManualOpenTypeRenderer());
        fillOpenTypes();
        valveCombo.setModel(new DefaultComboBoxModel(new String[]{"- - -", "Разрежение", "Подпор"}));
        valveCombo.setRenderer(new ReturnValveRenderer());
        modeCombo.setModel(new DefaultComboBoxModel(new String[]{"держится постоянно", "появляется при работе"}));
        modeCombo.setRenderer(new PressureControlRenderer());
        modeCombo.setSelectedIndex(1);
        idleCombo.setModel(new DefaultComboBoxModel(SwingHelper.indexValues));
        idleCombo.setRenderer(new ConditioningRenderer());
        idleCombo.setSelectedItem(50);
    }

    private void fillPowers() {
        powerCombo.removeAllItems();
        if (piezoCombo.getSelectedIndex() == 1) {
            for (int i = 70; i < 181; i++) {
                powerCombo.addItem(i);
            }
            powerCombo.setSelectedItem(125);
        } else {
            powerCombo.addItem(12);
            powerCombo.addItem(24);
            powerCombo.setSelectedItem(12);
        }
    }

    private void fillOpenTypes() {
        openTypes.clear();
        if (manufacturerCombo.getSelectedIndex() > 0 && powerCombo.getSelectedItem() != null) {
            int voltage = (Integer) powerCombo.getSelectedItem();
            openTypes.addAll(InjectorType.findByBrandAndVoltage((String) manufacturerCombo.getSelectedItem(), voltage < 70 ? voltage : 1));
        }
        openTypeCombo.setModel(new DefaultComboBoxModel(openTypes.toArray()));
        if (!openTypes.isEmpty()) {
            openTypeCombo.setSelectedIndex(0);
        }
    }

    void initListeners() {
        ActionListener listener = new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                if (e.getSource() == piezoCombo) {
                    fillPowers();
                }
                if (e.getSource() == manufacturerCombo || e.getSource() == piezoCombo || e.getSource() == powerCombo) {
                    fillOpenTypes();
                }
                loadValues();
            }
        };
        manufacturerCombo.addActionListener(listener);
        piezoCombo.addActionListener(listener);
        powerCombo.addActionListener(listener);
        openTypeCombo.addActionListener(listener);
        modeCombo.addActionListener(listener);
        idleCombo.addActionListener(listener);
        ChangeListener changeListener = new ChangeListener() {
            @Override
            public void stateChanged(ChangeEvent e) {
                loadValues();
            }
        };
        pressureSpinner.addChangeListener(changeListener);
        durationSpinner.addChangeListener(changeListener);
        frequencySpinner.addChangeListener(changeListener);
        cyclesSpinner.addChangeListener(changeListener);
        drainButton.addActionListener(new DrainButtonListener());
        levelButton.addActionListener(new LevelButtonListener());
    }

    /** Reads the test inputs from the controls. */
    void loadValues() {
        injectorTypeName = (String) manufacturerCombo.getSelectedItem();
        piezo = piezoCombo.getSelectedIndex() < 0 ? 0 : piezoCombo.getSelectedIndex();
        power = powerCombo.getSelectedItem() == null ? 0 : (Integer) powerCombo.getSelectedItem();
        openTypeId = openTypeCombo.getSelectedItem() == null ? null : ((InjectorType) openTypeCombo.getSelectedItem()).id;
        pressureControl = modeCombo.getSelectedIndex() + 2;
        pressure = (Integer) pressureSpinner.getValue();
        duration = (Integer) durationSpinner.getValue();
        frequency = (Integer) frequencySpinner.getValue();
        cyclesWork = (Integer) cyclesSpinner.getValue();
        cyclesIdle = idleCombo.getSelectedItem() == null ? 50 : (Integer) idleCombo.getSelectedItem();
    }

    /** Controls are usable while no test runs. */
    void updateState() {
        setChildrenEnabled(this, startButton == null || startButton.isEnabled());
    }

    void updateEnabledState() {
        updateState();
    }

    private static void setChildrenEnabled(Container container, boolean enabled) {
        for (Component component : container.getComponents()) {
            component.setEnabled(enabled);
            if (component instanceof JPanel) {
                setChildrenEnabled((Container) component, enabled);
            }
        }
    }

    /** True while the manual test runs. */
    boolean isActive() {
        return testTask != null && !testTask.isDone();
    }

    static void drainLiquid() {
        if (!stand.drainLiquid()) {
            JOptionPane.showMessageDialog(null, "Не удалось выполнить слив!", "Ошибка!", JOptionPane.ERROR_MESSAGE);
        }
    }

    static void showLiquidLevel() {
        if (stand.checkLiquidLevel()) {
            JOptionPane.showMessageDialog(null, String.format("Уровень жидкости: %d", (int) stand.liquidLevel), "Уровень:", JOptionPane.INFORMATION_MESSAGE);
        } else {
            JOptionPane.showMessageDialog(null, "Не удалось замерить уровень жидкости!", "Ошибка!", JOptionPane.ERROR_MESSAGE);
        }
    }
}

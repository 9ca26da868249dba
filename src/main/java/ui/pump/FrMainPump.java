package ui.pump;
import java.awt.Component;
import java.awt.Container;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.text.DateFormat;
import java.text.Format;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import javax.swing.ButtonGroup;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JProgressBar;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.JSplitPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.JToggleButton;
import javax.swing.ListModel;
import javax.swing.SwingConstants;
import javax.swing.Timer;
import javax.swing.UIManager;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.AbstractTableModel;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import app.DatabaseManager2;
import app.device.PumpController;
import app.ui.CheckBoxCellRenderer;
import app.ui.DecimalCellRenderer;
import app.ui.FilteredInjectorModel;
import app.ui.IntegerCellRenderer;
import app.ui.SwingHelper;
import app.ui.TextCellRenderer;
import ui.gaure.DutyDRV;
import ui.gaure.Power;
import ui.gaure.PressureGauge;
import ui.gaure.TemperaturePump;
import ui.gaure.TemperatureRail;
import ui.gaure.TemperatureTank;

public class FrMainPump extends JFrame {

    private final class HistoryEntry {

        String formattedDate;
        String description;
        int code;
        String data;

        public HistoryEntry(int code, long time, String description, String data) {
            this.code = code;
            this.description = description;
            this.data = data;

            if (time == 0L) {
                this.formattedDate = "----------------------";
            } else {
                this.formattedDate = FrMainPump.dateFormat.format(new Date(time));
            }
        }
    }

    private static final Logger LOG = LoggerFactory.getLogger(FrMainPump.class);
    private PumpTestTask pumpView = null;
    private PumpTest currentTest = null;
    private boolean exportPending = false;

    boolean engineControl = false;
    private int comboIndex = -1;

    private JButton copyButton;
    private JButton button1;
    private JButton button2;
    private JButton runButton;
    private JButton button3;
    private ButtonGroup buttonGroup;
    private JCheckBox checkBox1;
    private JComboBox comboBox1;
    private JComboBox comboBox2;
    private JCheckBox checkBox2;
    private JCheckBox checkBox3;
    private JCheckBox checkBox4;
    private JComboBox producerBox;
    private JComboBox historyBox;
    private JComboBox modeCombo;
    private JComboBox rotationBox;
    JComboBox typeBox;
    private JComboBox boostControlCombo;
    private JTextField textField;
    private JToggleButton toggleButton1;
    private JToggleButton toggleButton2;
    private JToggleButton toggleButton3;
    DutyDRV dutyView;
    private JButton button4;
    private JLabel label1;
    private JLabel label2;
    private JLabel label3;
    private JLabel label4;
    private JLabel label5;
    private JLabel label6;
    private JLabel label7;
    private JLabel label8;
    private JLabel label9;
    private JLabel label10;
    private JLabel label11;
    private JLabel label12;
    private JLabel label13;
    private JLabel label14;
    private JLabel label15;
    private JLabel label16;
    private JLabel label17;
    private JLabel label18;
    private JLabel label19;
    private JLabel label20;
    private JLabel label21;
    private JLabel label22;
    private JLabel label23;
    private JMenu menu1;
    private JMenu menu2;
    private JPanel panel1;
    private JPanel panel2;
    private JPanel panel3;
    private JPanel panel4;
    private JPanel panel5;
    private JPanel panel6;
    private JPanel panel7;
    private JPanel panel8;
    private JPanel panel9;
    private JPanel panel10;
    private JPanel panel11;
    private JPanel panel12;
    private JPanel panel13;
    private JPanel panel14;
    private JProgressBar progressBar;
    private JScrollPane scrollPane1;
    private JPopupMenu.Separator popupSeparator1;
    private JPopupMenu.Separator popupSeparator2;
    private JSeparator separator;
    JLabel label24;
    JLabel label25;
    private JLabel label26;
    private JLabel clockLabel;
    JLabel label27;
    JLabel label28;
    JLabel label29;
    JLabel label30;
    JLabel label31;
    JLabel label32;
    private JLabel focusLabel;
    private JLabel label33;
    JLabel label34;
    JLabel label35;
    private JLabel label36;
    JLabel label37;
    private JLabel label38;
    private JLabel label39;
    private JLabel label40;
    JList pumpList;
    private JMenuBar menuBar;
    private JMenu menu3;
    private JMenu fontSizeMenu;
    private JPopupMenu popupMenu1;
    private JPopupMenu popupMenu2;
    private JPopupMenu popupMenu3;
    private JMenuItem menuItem1;
    private JMenuItem deleteItem;
    private JMenuItem menuItem2;
    private JMenuItem copyItem;
    private JMenuItem menuItem3;
    private JCheckBoxMenuItem checkBoxMenuItem1;
    private JCheckBoxMenuItem checkBoxMenuItem2;
    private JCheckBoxMenuItem checkBoxMenuItem3;
    private JCheckBoxMenuItem checkBoxMenuItem4;
    private JCheckBoxMenuItem checkBoxMenuItem5;
    private JCheckBoxMenuItem checkBoxMenuItem6;
    private JCheckBoxMenuItem checkBoxMenuItem7;
    private JCheckBoxMenuItem checkBoxMenuItem8;
    private JMenuItem menuItem4;
    private JMenuItem addTestPlanItem;
    private JMenuItem menuItem5;
    private JMenuItem connectionParamsItem;
    private JMenuItem menuItem6;
    private JMenuItem editItem;
    private JMenuItem editTestPlanItem;

    static final PumpController controller = new PumpController();

    private GraphPanel graphPanel;
    private JPanel panel15;
    private JPanel panel16;
    JPanel panel17;
    JPanel panel18;
    JPanel panel19;
    JPanel panel20;
    private JPanel panel21;
    JPanel panel22;
    private JPanel panel23;
    private JPanel panel24;
    private JPanel panel25;
    private JPanel panel26;
    private JPanel panel27;
    JPanel panel28;
    JPanel panel29;
    JPanel panel30;
    PressureGauge pressureGauge;
    JRadioButton radioButton1;
    JRadioButton radioButton2;
    private JScrollPane scrollPane2;
    private JSplitPane mainSplit;
    JTable testTable;
    TemperaturePump temperaturePump;
    TemperatureRail temperatureRail;
    TemperatureTank temperatureTank;
    Power power;
    private JTextField nameField;
    private final ListModel<Pump> pumpListModel = new FrMainPumpClosure10();
    private final FilteredInjectorModel pumpFilterList = new FilteredInjectorModel(pumpListModel);

    Timer clockTimer = new Timer(100, new FrMainPumpClosure11(this));

    // supply voltages offered in the mode combo: 12 V / 24 V
    private List<Integer> producerIds = new ArrayList<>();
    private final DefaultComboBoxModel producerComboModel = new DefaultComboBoxModel() {
        @Override
        public Object getElementAt(int index) {
            return FrMainPump.this.producerIds.get(index);
        }

        @Override
        public int getSize() {
            return FrMainPump.this.producerIds.size();
        }
    };

    private boolean pumpsLoaded = false;

    final TestTableModel historyModel = new TestTableModel();
    final PumpTableModel railTableModel = new PumpTableModel();
    final PumpTableModel2 paramModel = new PumpTableModel2();

    private static final Format dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

    private List<HistoryEntry> entries = new ArrayList<HistoryEntry>();

    // history combo shows the formatted dates of the entries
    private final DefaultComboBoxModel testComboModel = new DefaultComboBoxModel() {
        @Override
        public Object getElementAt(int index) {
            return FrMainPump.this.entries.get(index).formattedDate;
        }

        @Override
        public int getSize() {
            return FrMainPump.this.entries.size();
        }
    };

    /**
     * Creates new form FrMainPump
     */
    public FrMainPump() {
        setTitle(String.format("CR Monitor (%s)", SwingHelper.getVersionString()));

        // default values for rail & pump A/D converters
        if (DatabaseManager2.getSetting("RAIL_COEFF") == null || DatabaseManager2.getSetting("RAIL_COEFF").isEmpty()) {
            DatabaseManager2.setSetting("RAIL_COEFF", Double.toString(0.01));
        }

        if (DatabaseManager2.getSetting("PUMP_COEFF") == null || DatabaseManager2.getSetting("PUMP_COEFF").isEmpty()) {
            DatabaseManager2.setSetting("PUMP_COEFF", Double.toString(0.01));
        }

        if (DatabaseManager2.getSetting("ENGINE_CONTROL") == null || DatabaseManager2.getSetting("ENGINE_CONTROL").isEmpty()) {
            engineControl = true;
        } else {
            engineControl = DatabaseManager2.getSetting("ENGINE_CONTROL").equals("1");
        }
        LOG.info("01 init pump");

        initComponents();
        LOG.info("02 init pump");
        new Thread(new FrMainPumpClosure()).start();

        LOG.info("03 init pump");
        rotationBox.setEnabled(engineControl);
        boostControlCombo.setEnabled(engineControl);

        Timer timer = new Timer(1000, new ActionListener() {
            private DateFormat timeFormat = new SimpleDateFormat("HH:mm:ss");

            @Override
            public void actionPerformed(ActionEvent ev) {
                clockLabel.setText(timeFormat.format(new Date()));
            }
        });

        timer.start();

        FrMainPump main = this; // reference to this GUI

        main.modeCombo.setModel(producerComboModel); // set model 12/24

        main.producerIds.add(12);
        main.producerIds.add(24);

        main.testTable.setDefaultRenderer(Boolean.class, new CheckBoxCellRenderer());
        ((JComponent) main.testTable.getDefaultRenderer(Boolean.class)).setOpaque(true);
        main.testTable.setDefaultRenderer(String.class, new TextCellRenderer());
        main.testTable.setDefaultRenderer(Integer.class, new IntegerCellRenderer());
        main.testTable.setDefaultRenderer(Double.class, new DecimalCellRenderer());
        main.testTable.setShowGrid(true);
        main.testTable.setShowHorizontalLines(true);
        main.testTable.setShowVerticalLines(true);

        // restore frame bounds and split position
        SwingHelper.restoreFrameState(main);
        SwingHelper.restoreSplitPane(main.mainSplit);

        main.pumpList.setEnabled(main.runButton.isEnabled());

        // добавляем прослушиватель на изменения приборной панели
        controller.addListener(new FrMainPumpClosure13(main));

        main.nameField.addKeyListener(new KeyAdapter() {
            @Override
            public void keyReleased(KeyEvent e) {
                super.keyReleased(e);
                pumpFilterList.refresh();
                pumpList.clearSelection();
                if (pumpList.getModel().getSize() > 0) {
                    pumpList.setSelectedIndex(0);
                }
            }
        });
        final FrMainPump mainRef = main;

        // pumps are filtered by producer, type and the search text
        pumpFilterList
                .setFilter(new FilteredInjectorModel.InjectorFilter() {
                    private JTextField searchField = mainRef.nameField;

                    @Override
                    public boolean accept(Object obj) {
                        String filterText = searchField.getText().toUpperCase();
                        Pump inj = (Pump) obj;

                        if (inj.getProducer() != null && inj.getProducer() == producerBox.getSelectedIndex() + 1 &&
                                inj.getType() != null && inj.getType() == typeBox.getSelectedIndex() + 1) {

                            if (filterText == null || filterText.isEmpty()) {
                                return true;
                            }

                            if (inj.getName() != null && inj.getName().toUpperCase().contains(filterText)) {
                                return true;
                            }

                            if (inj.getDescription() != null && inj.getDescription().toUpperCase().contains(filterText)) {
                                return true;
                            }
                        }

                        return false;
                    }
                });

        main.pumpList.setCellRenderer(new FrMainPumpClosure3());

        // обрабатываем событие выбора насоса в списке:
        // отобразить его параметры и тесты, для локального элемента разрешить правку
        main.pumpList.getSelectionModel().addListSelectionListener(new ListSelectionListener() {
            @Override
            public void valueChanged(ListSelectionEvent e) {
                main.testTable.clearSelection(); // сбросить выбор
                StringBuilder builder = new StringBuilder();
                Pump pump = (Pump) main.pumpList.getSelectedValue();

                deleteItem.setEnabled(false);
                editItem.setEnabled(false);

                addTestPlanItem.setEnabled(false);
                editTestPlanItem.setEnabled(false);
                copyItem.setEnabled(false);

                if (pump != null) {
                    builder.append("<html><b>");
                    builder.append(producerBox.getSelectedItem().toString());
                    builder.append(" ");
                    builder.append(pump.getPower());
                    builder.append(" V<br>&nbsp;");
                    builder.append(pump.getName());

                    if (pump.getDescription() != null) {
                        builder.append("<br>&nbsp;");
                        builder.append(pump.getDescription());
                    }

                    builder.append("</b></html>");

                    main.testTable.clearSelection();

                    // перезагрузить тесты выбранного насоса
                    PumpTest.reload(pump.isLocal(), pump.getID());
                    ((AbstractTableModel) main.testTable.getModel()).fireTableDataChanged();

                    FrMainPump.access$8400(main);

                    if (main.testTable.getRowCount() > 0) {
                        main.testTable.getSelectionModel().setSelectionInterval(0, 0);
                        main.testTable.scrollRectToVisible(main.testTable.getCellRect(0, 0, true));
                    }

                    if (pump.isLocal()) {
                        deleteItem.setEnabled(true);
                        editItem.setEnabled(true);
                        addTestPlanItem.setEnabled(true);
                    }

                    entries.clear();

                    main.loadHistory(pump);
                    main.historyBox.setSelectedIndex(0);
                } else {
                    PumpTest.reload(true, Long.MIN_VALUE);
                    main.historyModel.fireTableDataChanged();
                    main.railTableModel.fireTableDataChanged();
                    main.paramModel.fireTableDataChanged();
                }

                if (modeCombo.getSelectedIndex() < 0) {
                    modeCombo.setSelectedIndex(0);
                }

                focusLabel.setText(builder.length() > 0 ? builder.toString() : "Не указано");
            }
        });

        main.testTable.getSelectionModel().addListSelectionListener(new ListSelectionListener() {

            @Override
            public void valueChanged(ListSelectionEvent e) {
                if (!main.runButton.isEnabled()) { // while test running
                    return;
                }

                editTestPlanItem.setEnabled(false);
                copyItem.setEnabled(false);

                int index = main.testTable.convertRowIndexToModel(main.testTable.getSelectedRow());

                if (index >= 0) {
                    currentTest = (PumpTest) PumpTest.data.get(index);

                    editTestPlanItem.setEnabled(currentTest.isLocal());
                    copyItem.setEnabled(currentTest.isLocal());

                    copyButton.setEnabled(currentTest.isLocal());

                    FrMainPump.access$12700();
                }
            }
        });

        // set initial control mode
        controller.setControlType(2);

        controller.busy = true;
        controller.active = false;
        controller.connected = true;
        controller.active2 = true;

        controller.setSuspended(false);

        if (pumpList.getModel().getSize() > 0) {
            pumpList.setSelectedIndex(0);
        }

        // select current font size in font menu
        String fontSize = String.valueOf(UIManager.getLookAndFeelDefaults().getFont("defaultFont").getSize());

        if (fontSize != null && !fontSize.isEmpty()) {
            for (int i = 0; i < fontSizeMenu.getItemCount(); i++) {
                if (fontSizeMenu.getItem(i) instanceof JCheckBoxMenuItem) {
                    JCheckBoxMenuItem mi = (JCheckBoxMenuItem) fontSizeMenu.getItem(i);

                    if (mi.getText().equals(fontSize)) {
                        mi.setSelected(true);
                    } else {
                        mi.setSelected(false);
                    }
                }
            }
        }

        temperatureRail.setValue(0.);
        temperaturePump.setValue(0.);
        temperatureTank.setValue(0.);

        // restore last producer & pump type
        producerBox.setModel(new DefaultComboBoxModel<>(Pump.pumpProducer));

        producerBox.setSelectedIndex(0);

        if (DatabaseManager2.getSetting("PRODUCER") != null && !DatabaseManager2.getSetting("PRODUCER").isEmpty()) {
            producerBox.setSelectedIndex(Integer.valueOf(DatabaseManager2.getSetting("PRODUCER")) - 1);
        }

        if (DatabaseManager2.getSetting("PUMP_TYPE") != null && !DatabaseManager2.getSetting("PUMP_TYPE").isEmpty()) {
            typeBox.setSelectedIndex(Integer.valueOf(DatabaseManager2.getSetting("PUMP_TYPE")) - 1);
        }

        if (DatabaseManager2.getSetting("TXT_PUMP") != null) {
            nameField.setText(DatabaseManager2.getSetting("TXT_PUMP"));
            pumpFilterList.refresh();

            pumpList.clearSelection();

            if (pumpList.getModel().getSize() > 0) {
                pumpList.setSelectedIndex(0);
            }
        }

        typeBox.actionPerformed(null);

        selectFirstToggle();
        selectSecondToggle();
        updateUsageToggle();

        swapPumpType(null);

        historyBox.setRenderer(new PumpListRenderer());
        historyBox.setModel(testComboModel);

        // trigger initial load if there is any pump
        if (pumpListModel.getSize() > 0) {
            pumpList.setSelectedIndex(0);
            historyBox.setSelectedIndex(0);
        }

        ((JLabel) historyBox.getRenderer()).setHorizontalAlignment(SwingConstants.CENTER);
        ((JLabel) modeCombo.getRenderer()).setHorizontalAlignment(SwingConstants.CENTER);
        ((JLabel) rotationBox.getRenderer()).setHorizontalAlignment(SwingConstants.CENTER);
        ((JLabel) boostControlCombo.getRenderer()).setHorizontalAlignment(SwingConstants.CENTER);
    }

    private void setChildrenEnabled(Container obj, boolean enabled) {

        if (pumpsLoaded && enabled) {
            return;
        }

        connectionParamsItem.setEnabled(enabled);

        // листать найденные компоненты рекурсивно; панели слайдеров не трогаем
        for (Component comp : obj.getComponents()) {

            if (!(comp instanceof GaugeSliderPanel)) {
                if (!(comp.equals(rotationBox) || comp.equals(boostControlCombo)) || engineControl) {
                    comp.setEnabled(enabled); // enable present component
                }

                if (comp instanceof Container) {
                    setChildrenEnabled((Container) comp, enabled); // process recursively
                }
            }
        }
    }
}

/*
 * Builds and runs the main window of a pump test bench. The operator picks a pump from a filtered
 * list, edits its test plan in a table, starts or stops a run on the shared PumpController, and
 * browses or deletes saved result snapshots. The constructor reads defaults from DatabaseManager2
 * settings, calls initComponents to create every widget, then attaches listeners and restores the
 * last producer, type and search text. One EventDispatcher sends every button, menu, focus, window
 * and property event to the static handlers below. The selected pump drives the rest: selecting it
 * reloads PumpTest.data, which all three table models read row by row, and rebuilds the history
 * entries behind historyBox. The enabled state of runButton signals a run: startTest disables it,
 * StopWorker enables it again, and its property listener locks or unlocks the form and stores a
 * snapshot when a run has produced results.
 */
package ui.pump;
import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.JsonMappingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.SerializationFeature;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.IOException;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.DateFormat;
import java.text.Format;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.ExecutionException;
import java.util.logging.Level;
import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.DefaultComboBoxModel;
import javax.swing.DefaultListCellRenderer;
import javax.swing.ImageIcon;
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
import javax.swing.JOptionPane;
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
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.SwingWorker;
import javax.swing.Timer;
import javax.swing.UIManager;
import javax.swing.UnsupportedLookAndFeelException;
import javax.swing.WindowConstants;
import javax.swing.border.BevelBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.AbstractTableModel;
import org.jdesktop.layout.GroupLayout;
import org.jdesktop.layout.LayoutStyle;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import app.DatabaseManager;
import app.DatabaseManager2;
import app.NamedStatement;
import app.device.PumpController;
import app.ui.CheckBoxCellRenderer;
import app.ui.DecimalCellRenderer;
import app.ui.FilteredInjectorModel;
import app.ui.IntegerCellRenderer;
import app.ui.SwingHelper;
import app.ui.TextCellRenderer;
import ui.dialog.FrParamController;
import ui.dialog.PrintPreparationDialog;
import ui.dialog.PumpDialog;
import ui.dialog.PumpTestDialog;
import ui.dialog.RequisitesDialog;
import ui.gaure.DutyDRV;
import ui.gaure.Power;
import ui.gaure.PressureGauge;
import ui.gaure.TemperaturePump;
import ui.gaure.TemperatureRail;
import ui.gaure.TemperatureTank;

public class FrMainPump extends JFrame {

    /**
     * One item of the history combo. Entry 0 is built by loadHistory from the selected pump
     * itself, with code -1 and the pump's JSON in data. Every later entry comes from a
     * tb_pump_hist row, with the row id in code and data left null, so loadFromHistory fetches its
     * JSON from the database by that code.
     */
    private final class HistoryEntry {

        String formattedDate;
        String description;
        int code;
        String data;

        public HistoryEntry(int code, long time, String description, String data) {
            this.code = code;
            this.description = description;
            this.data = data;

            // A time of 0 marks the in-memory snapshot entry, which gets a dashed placeholder
            // instead of a date. Any other value is milliseconds since the epoch, as taken from
            // the verstamp timestamp of a stored row.
            if (time == 0L) {
                this.formattedDate = "----------------------";
            } else {
                this.formattedDate = FrMainPump.dateFormat.format(new Date(time));
            }
        }
    }

    private static final Logger LOG = LoggerFactory.getLogger(FrMainPump.class);
    /**
     * Task of the current or last run, created by startTest and null until the first start.
     * exitApp and StopWorker call isDone and isCancelled on it to tell whether a run is still
     * going.
     */
    private PumpTestTask pumpView = null;
    /**
     * Test under the table selection, set by the table selection listener. Because that listener
     * returns early while runButton is disabled, this keeps the value it had when the run began.
     */
    private PumpTest currentTest = null;
    /**
     * Set by startTest and cleared by stopTest and by the export itself. onRunButtonPropertyChange
     * writes a history snapshot only while this is true, so a run ended with the stop button adds
     * no history row.
     */
    private boolean exportPending = false;

    /**
     * True when the ENGINE_CONTROL setting is missing, empty or exactly "1". While false,
     * rotationBox and boostControlCombo stay disabled, setChildrenEnabled does not touch them, and
     * swapPumpType returns without sending anything.
     */
    boolean engineControl = false;
    /**
     * typeBox index last handled by resetForm; -1 forces the next resetForm to apply the pump type
     * again even if the index did not change. producerChanged sets it to -1 because it swaps the
     * whole type list while index 0 may stay selected.
     */
    private int comboIndex = -1;

    /**
     * One controller shared by the frame and by every static handler here; main suspends and
     * starts it before any window exists.
     */
    static final PumpController controller = new PumpController();

    /**
     * Unfiltered pump list. pumpList shows only the filtered view below, so every list index used
     * by the handlers refers to filtered rows, not to this model.
     */
    private final ListModel<Pump> pumpListModel = new PumpListModel();
    /**
     * Filtered view given to pumpList. refresh() must run after the search text, producer or type
     * changes, and each handler here calls it before changing the selection.
     */
    private final FilteredInjectorModel pumpFilterList = new FilteredInjectorModel(pumpListModel);

    /**
     * 100 ms timer whose listener receives this frame. It is not started in the constructor;
     * restartTypeTimer stops and restarts it, which starts it if idle and places its next firing
     * 100 ms after the call.
     */
    Timer clockTimer = new Timer(100, new PumpTypeLayoutListener(this));

    // supply voltages offered in the mode combo: 12 V / 24 V
    private List<Integer> producerIds = new ArrayList<>();
    /**
     * Model for modeCombo backed by producerIds, so its items are Integer voltages and not
     * strings; powerChanged casts the selected item back to Integer. Only getElementAt and getSize
     * are overridden, so DefaultComboBoxModel still keeps the selected item itself.
     */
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

    /**
     * While true, setChildrenEnabled skips every enable call but still disables; onStopFinished
     * sets it back to false.
     */
    private boolean pumpsLoaded = false;

    /**
     * Three models over the same PumpTest.data list. testTable shows historyModel, while
     * railTableModel and paramModel are only told to redraw together with it when the data is
     * reloaded.
     */
    final TestTableModel historyModel = new TestTableModel();
    final PumpTableModel railTableModel = new PumpTableModel();
    final PumpTableModel2 paramModel = new PumpTableModel2();

    /**
     * Shared formatter for history dates in 24-hour year-month-day hour:minute:second form. It is
     * a static SimpleDateFormat, and here only the HistoryEntry constructor uses it.
     */
    private static final Format dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

    /**
     * Backing list for testComboModel and PumpListRenderer. Index 0 is the snapshot of the
     * selected pump, and indexes from 1 up are stored results, newest first, as ordered by the
     * query in loadHistory.
     */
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
        // The title shows the version string supplied by SwingHelper.
        setTitle(String.format("CR Monitor (%s)", SwingHelper.getVersionString()));

        // default values for rail & pump A/D converters
        if (DatabaseManager2.getSetting("RAIL_COEFF") == null || DatabaseManager2.getSetting("RAIL_COEFF").isEmpty()) {
            // Writes 0.01 only when the setting is absent or empty, so a coefficient stored
            // earlier is never overwritten. PUMP_COEFF below follows the same rule.
            DatabaseManager2.setSetting("RAIL_COEFF", Double.toString(0.01));
        }

        if (DatabaseManager2.getSetting("PUMP_COEFF") == null || DatabaseManager2.getSetting("PUMP_COEFF").isEmpty()) {
            DatabaseManager2.setSetting("PUMP_COEFF", Double.toString(0.01));
        }

        // A missing or empty setting counts as enabled. Otherwise only the exact string "1"
        // enables engine control, so "0", "true" or " 1" all leave it off.
        if (DatabaseManager2.getSetting("ENGINE_CONTROL") == null || DatabaseManager2.getSetting("ENGINE_CONTROL").isEmpty()) {
            engineControl = true;
        } else {
            engineControl = DatabaseManager2.getSetting("ENGINE_CONTROL").equals("1");
        }
        LOG.info("01 init pump");

        // initComponents must come before anything below, since every widget field stays null
        // until it has created them.
        initComponents();
        LOG.info("02 init pump");
        // Controller setup runs on its own thread while the constructor continues building the
        // window.
        new Thread(new ControllerInitTask()).start();

        LOG.info("03 init pump");
        // Both combos follow engineControl from the start; onRunButtonPropertyChange and
        // openControllerSettings apply the same rule again later.
        rotationBox.setEnabled(engineControl);
        boostControlCombo.setEnabled(engineControl);

        // Status bar clock: fires once a second on the event thread and writes the current time as
        // hours:minutes:seconds into clockLabel. Its formatter belongs to this listener alone.
        Timer timer = new Timer(1000, new ActionListener() {
            private DateFormat timeFormat = new SimpleDateFormat("HH:mm:ss");

            @Override
            public void actionPerformed(ActionEvent ev) {
                clockLabel.setText(timeFormat.format(new Date()));
            }
        });

        timer.start();

        FrMainPump main = this; // reference to this GUI

        // The model is installed before the values are added; getSize reads producerIds on each
        // call, so 12 appears at index 0 and 24 at index 1 without any model event.
        main.modeCombo.setModel(producerComboModel); // set model 12/24

        main.producerIds.add(12);
        main.producerIds.add(24);

        // Renderers are chosen per column class, so they follow whatever getColumnClass of the
        // installed model reports: Boolean columns get check boxes, Integer and Double columns the
        // number renderers, String columns the text renderer.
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
        // Restores the divider position that exitApp stores through SwingHelper.saveSplitPane.
        SwingHelper.restoreSplitPane(main.mainSplit);

        // The pump list starts enabled only if runButton is; onRunButtonPropertyChange keeps the
        // same rule afterwards.
        main.pumpList.setEnabled(main.runButton.isEnabled());

        // добавляем прослушиватель на изменения приборной панели
        controller.addListener(new DashboardUpdateListener(main));

        // Each key release applies the filter again and selects the first remaining pump, so
        // typing narrows the list and loads that pump's tests at once. With no match the selection
        // stays empty and the pump listener shows the no-pump state.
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
        // Final alias captured by the anonymous filter below.
        final FrMainPump mainRef = main;

        // pumps are filtered by producer, type and the search text
        pumpFilterList
                .setFilter(new FilteredInjectorModel.InjectorFilter() {
                    private JTextField searchField = mainRef.nameField;

                    @Override
                    public boolean accept(Object obj) {
                        // The search is case-insensitive: the search text and the pump's name and
                        // description are upper-cased before each contains test.
                        String filterText = searchField.getText().toUpperCase();
                        Pump inj = (Pump) obj;

                        // Producer and type codes are 1-based combo indexes: producerBox index 0
                        // matches producer 1 and typeBox index 1 matches type 2. A pump with a
                        // null producer or type never passes.
                        if (inj.getProducer() != null && inj.getProducer() == producerBox.getSelectedIndex() + 1 &&
                                inj.getType() != null && inj.getType() == typeBox.getSelectedIndex() + 1) {

                            // An empty search text accepts every pump of the chosen producer and
                            // type; otherwise the text must occur in the name or, failing that, in
                            // the description. Example: "cp2" becomes "CP2" and accepts a pump
                            // named "CP2-XXX".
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

        // Custom cell renderer for the names in the pump list.
        main.pumpList.setCellRenderer(new PumpNameRenderer());

        // обрабатываем событие выбора насоса в списке:
        // отобразить его параметры и тесты, для локального элемента разрешить правку
        main.pumpList.getSelectionModel().addListSelectionListener(new ListSelectionListener() {
            // Runs on every selection change of pumpList. It first disables all pump and test-plan
            // actions, then enables edit, delete and add-test-plan again only for a local pump, so
            // a pump that is not local stays read-only.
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

                // Builds the info label as HTML: producer name, power followed by " V", the pump
                // name and, when present, the description, each on its own line.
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

                    // Clears the table selection before the data under it changes, then reloads
                    // PumpTest.data with this pump's tests, looked up by its local flag and id.
                    // All three models read that list, so the fire that follows is what makes
                    // testTable show it.
                    main.testTable.clearSelection();

                    // перезагрузить тесты выбранного насоса
                    PumpTest.reload(pump.isLocal(), pump.getID());
                    ((AbstractTableModel) main.testTable.getModel()).fireTableDataChanged();

                    // Restarts clockTimer so its next firing comes 100 ms after this reload.
                    FrMainPump.restartTypeTimer(main);

                    // Selects and scrolls to the first test if there is one; the table selection
                    // listener then records it as currentTest.
                    if (main.testTable.getRowCount() > 0) {
                        main.testTable.getSelectionModel().setSelectionInterval(0, 0);
                        main.testTable.scrollRectToVisible(main.testTable.getCellRect(0, 0, true));
                    }

                    // Only a local pump may be edited, deleted or given a new test plan.
                    if (pump.isLocal()) {
                        deleteItem.setEnabled(true);
                        editItem.setEnabled(true);
                        addTestPlanItem.setEnabled(true);
                    }

                    // Emptying entries first makes loadHistory build entry 0 again from this pump.
                    // Selecting index 0 then fires the historyBox action listener, which loads
                    // that snapshot through loadFromHistory.
                    entries.clear();

                    main.loadHistory(pump);
                    main.historyBox.setSelectedIndex(0);
                } else {
                    // No pump selected: tests are reloaded with Long.MIN_VALUE as the id, and all
                    // three models are told to redraw.
                    PumpTest.reload(true, Long.MIN_VALUE);
                    main.historyModel.fireTableDataChanged();
                    main.railTableModel.fireTableDataChanged();
                    main.paramModel.fireTableDataChanged();
                }

                // Falls back to the first voltage, 12, when no voltage is chosen yet.
                if (modeCombo.getSelectedIndex() < 0) {
                    modeCombo.setSelectedIndex(0);
                }

                // With no pump the label shows a fixed placeholder string.
                pumpInfoLabel.setText(builder.length() > 0 ? builder.toString() : "Не указано");
            }
        });

        main.testTable.getSelectionModel().addListSelectionListener(new ListSelectionListener() {

            @Override
            public void valueChanged(ListSelectionEvent e) {
                // Ignores selection changes while a run keeps runButton disabled, so currentTest
                // and the menu states keep the values they had when the run began.
                if (!main.runButton.isEnabled()) { // while test running
                    return;
                }

                editTestPlanItem.setEnabled(false);
                copyItem.setEnabled(false);

                // No row sorter is installed on testTable, so the conversion returns the view
                // index unchanged; with no selection that is -1 and the block below is skipped.
                int index = main.testTable.convertRowIndexToModel(main.testTable.getSelectedRow());

                if (index >= 0) {
                    currentTest = PumpTest.data.get(index);

                    // Editing and deleting a test plan, and the copyButton action, are offered
                    // only for a test marked local.
                    editTestPlanItem.setEnabled(currentTest.isLocal());
                    copyItem.setEnabled(currentTest.isLocal());

                    copyButton.setEnabled(currentTest.isLocal());

                    FrMainPump.onTestSelected();
                }
            }
        });

        // set initial control mode
        controller.setControlType(2);

        // The controller flags are written directly before it is resumed; setSuspended(false)
        // comes last so it resumes with these values in place.
        controller.busy = true;
        controller.active = false;
        controller.connected = true;
        controller.active2 = true;

        controller.setSuspended(false);

        // Selects the first filtered pump now that the listeners are attached, so its tests and
        // history load through the pump selection listener.
        if (pumpList.getModel().getSize() > 0) {
            pumpList.setSelectedIndex(0);
        }

        // select current font size in font menu
        String fontSize = String.valueOf(UIManager.getLookAndFeelDefaults().getFont("defaultFont").getSize());

        // String.valueOf never yields null here, so the loop runs whenever a default font exists.
        // Each check item is selected only if its text equals the current size; a size of 10
        // leaves only the "10" item checked, and a size no item names leaves none checked.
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

        // The three temperature gauges start at zero.
        temperatureRail.setValue(0.);
        temperaturePump.setValue(0.);
        temperatureTank.setValue(0.);

        // restore last producer & pump type
        producerBox.setModel(new DefaultComboBoxModel<>(Pump.pumpProducer));

        // Installing the model and selecting index 0 fires producerBox's action listener, which
        // runs producerChanged and replaces typeBox's list. The saved producer must therefore be
        // restored before the saved type, because restoring the producer resets the type to index
        // 0.
        producerBox.setSelectedIndex(0);

        if (DatabaseManager2.getSetting("PRODUCER") != null && !DatabaseManager2.getSetting("PRODUCER").isEmpty()) {
            // Settings store 1-based codes: a stored "2" selects index 1.
            producerBox.setSelectedIndex(Integer.valueOf(DatabaseManager2.getSetting("PRODUCER")) - 1);
        }

        if (DatabaseManager2.getSetting("PUMP_TYPE") != null && !DatabaseManager2.getSetting("PUMP_TYPE").isEmpty()) {
            typeBox.setSelectedIndex(Integer.valueOf(DatabaseManager2.getSetting("PUMP_TYPE")) - 1);
        }

        // A stored search text, even an empty one, is put back and applied, and the first matching
        // pump is selected.
        if (DatabaseManager2.getSetting("TXT_PUMP") != null) {
            nameField.setText(DatabaseManager2.getSetting("TXT_PUMP"));
            pumpFilterList.refresh();

            pumpList.clearSelection();

            if (pumpList.getModel().getSize() > 0) {
                pumpList.setSelectedIndex(0);
            }
        }

        typeBox.actionPerformed(null);

        // Paints the valve toggles and the usage toggle to match their starting state; the same
        // methods run again on every click.
        selectFirstToggle();
        selectSecondToggle();
        updateUsageToggle();

        // Sends the booster state once at start; the null event means no error dialog appears if
        // enabling fails.
        swapPumpType(null);

        // The renderer and the entries-backed model are installed only now; until here historyBox
        // still holds the placeholder items from initComponents.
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

    /**
     * Sets the enabled state of every descendant of obj, recursively, but not of obj itself. A
     * GaugeSliderPanel and all it contains are skipped. rotationBox and boostControlCombo change
     * only when engineControl is true, so without engine control they stay disabled. While
     * pumpsLoaded is true an enable call returns at once, but a disable still goes through.
     * connectionParamsItem follows the flag on every call whatever obj is, as long as the early
     * return is not taken.
     */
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

	/**
	 * Creates every widget, sets its text, fonts, colours and layout, builds the menu bar and
	 * packs the frame. Every listener registered here is the single EventDispatcher, which tells
	 * sources apart by identity, so a new control needs both a registration here and a branch in
	 * the dispatcher.
	 */
	private void initComponents() {
        buttonGroup = new ButtonGroup();
        checkBox1 = new JCheckBox();
        autoCheck2 = new JCheckBox();
        logCheck = new JCheckBox();
        new ButtonGroup();
        new ButtonGroup();
        pumpPopup = new JPopupMenu();
        addPumpItem = new JMenuItem();
        editItem = new JMenuItem();
        deleteItem = new JMenuItem();
        testPlanPopup = new JPopupMenu();
        addTestPlanItem = new JMenuItem();
        editTestPlanItem = new JMenuItem();
        copyItem = new JMenuItem();
        new ButtonGroup();
        resultsPopup = new JPopupMenu();
        deleteResultsItem = new JMenuItem();
        statusBar = new JPanel();
        errorLabel = new JLabel();
        radioOff = new JRadioButton();
        portRadio = new JRadioButton();
        clockLabel = new JLabel();
        mainPanel = new JPanel();
        levelPanel = new JPanel();
        graphPanel = new PulsePressureChart();
        autoCheck = new JCheckBox();
        levelLabel = new JLabel();
        comboBox = new JComboBox<>();
        frequencyLabel = new JLabel();
        fillBox = new JComboBox<>();
        rightPanel = new JPanel();
        innerPanel = new JPanel();
        revolutionsPanel = new JPanel();
        revolutionsLabel = new JLabel();
        revolutionsValue = new JLabel();
        lowPressureCapPanel = new JPanel();
        lowPressureValveTitle = new JLabel();
        efficiencyPanel = new JPanel();
        efficiencyLabel = new JLabel();
        efficiencyValue = new JLabel();
        currentLabel = new JLabel();
        currentValue = new JLabel();
        frequencyLabelSmall = new JLabel();
        frequencyValue = new JLabel();
        sectionOffPanel = new JPanel();
        valveOffTitle = new JLabel();
        currentPanel = new JPanel();
        currentSmallLabel = new JLabel();
        currentValueDisplay = new JLabel();
        hp0Panel = new JPanel();
        hp0SensorTitle = new JLabel();
        rotationsPanel = new JPanel();
        rotationsLabel = new JLabel();
        rotationsValue = new JLabel();
        performancePanel = new JPanel();
        performanceTitle = new JLabel();
        pumpPanel = new JPanel();
        railLabel = new JLabel();
        railValue = new JLabel();
        pumpLabel = new JLabel();
        pumpValue = new JLabel();
        lowPressurePanel = new JPanel();
        lowPressureTitle = new JLabel();
        dmvPanel = new JPanel();
        dmv1Label = new JLabel();
        dmv1Value = new JLabel();
        dmv2Label = new JLabel();
        dmv2Value = new JLabel();
        progressBar = new JProgressBar();
        statusLabel = new JLabel();
        sensorPanel = new JPanel();
        dutyDrv = new DutyDRV();
        power = new Power();
        dutyView = new PressureGauge();
        temperatureTank = new TemperatureTank();
        infoLabel = new JLabel();
        temperaturePump = new TemperaturePump();
        temperatureRail = new TemperatureRail();
        mainSplit = new JSplitPane();
        controlPanel2 = new JPanel();
        startStopPanel = new JPanel();
        runButton = new JButton();
        stopButton = new JButton();
        testsPanel = new JPanel();
        listScrollPane = new JScrollPane();
        testTable = new JTable();
        buttonsPanel = new JPanel();
        clearButton = new JButton();
        copyButton = new JButton();
        deleteButton = new JButton();
        actionButton = new JButton();
        spacerLabel = new JLabel();
        resultPanel = new JPanel();
        numberLabel = new JLabel();
        historyBox = new JComboBox<>();
        nameField2 = new JTextField();
        resultsLabel = new JLabel();
        testOptionsPanel = new JPanel();
        bottomPanel = new JPanel();
        pump12Panel = new JPanel();
        pump2Toggle = new JToggleButton();
        firstToggle = new JToggleButton();
        pumpSelectLabel = new JLabel();
        leftPanel = new JPanel();
        notUsedToggle = new JToggleButton();
        sectionOffLabel = new JLabel();
        pumpsGroupPanel = new JPanel();
        pumpsPanel = new JPanel();
        pumpInfoLabel = new JLabel();
        controlPanel = new JPanel();
        producerLabel = new JLabel();
        typeLabel = new JLabel();
        producerBox = new JComboBox<>();
        typeBox = new JComboBox<>();
        nameField = new JTextField();
        listScroll = new JScrollPane();
        pumpList = new JList<>(pumpFilterList);
        boosterPanel = new JPanel();
        modeCombo = new JComboBox<>();
        voltageLabel = new JLabel();
        rotationLabel = new JLabel();
        rotationBox = new JComboBox<>();
        boosterControlLabel = new JLabel();
        boostControlCombo = new JComboBox<>();
        separator = new JSeparator();
        menuBar = new JMenuBar();
        fileMenu = new JMenu();
        exitItem = new JMenuItem();
        settingsMenu = new JMenu();
        connectionParamsItem = new JMenuItem();
        freePortItem = new JMenuItem();
        menuSeparator1 = new JPopupMenu.Separator();
        fontSizeMenu = new JMenu();
        fontSize8Item = new JCheckBoxMenuItem();
        fontSize10Item = new JCheckBoxMenuItem();
        fontSize12Item = new JCheckBoxMenuItem();
        fontSize14Item = new JCheckBoxMenuItem();
        fontSize16Item = new JCheckBoxMenuItem();
        fontSize18Item = new JCheckBoxMenuItem();
        fontSize20Item = new JCheckBoxMenuItem();
        fontSize22Item = new JCheckBoxMenuItem();
        menuSeparator2 = new JPopupMenu.Separator();
        menuNew = new JMenuItem();
        extraMenu = new JMenu();
        resetControllerItem = new JMenuItem();

        // One dispatcher for all six listener interfaces used below.
        EventDispatcher listener = new EventDispatcher();

        // The three check boxes share one button group, so at most one is selected; their change
        // events reach only emptyAction.
        buttonGroup.add(checkBox1);
        checkBox1.setSelected(true);
        checkBox1.setText("jCheckBox1");
        checkBox1.addChangeListener(listener);

        buttonGroup.add(autoCheck2);
        autoCheck2.setText("jCheckBox2");
        autoCheck2.addChangeListener(listener);

        buttonGroup.add(logCheck);
        logCheck.setText("jCheckBox3");
        logCheck.addChangeListener(listener);

        //======== pumpPopup ========

        //---- addPumpItem ----
        addPumpItem.setIcon(new ImageIcon(getClass().getResource("/resources/buttonplus.png")));
        addPumpItem.setText("Добавить насос");
        addPumpItem.addActionListener(listener);
        // pumpPopup is attached to pumpList further down; the pump selection listener enables its
        // edit and delete items only for local pumps.
        pumpPopup.add(addPumpItem);

        //---- editItem ----
        editItem.setIcon(new ImageIcon(getClass().getResource("/resources/sc26051.png")));
        editItem.setText("Редактировать насос");
        editItem.addActionListener(listener);
        pumpPopup.add(editItem);

        deleteItem.setIcon(new ImageIcon(getClass().getResource("/resources/buttonminus.png")));
        deleteItem.setText("Удалить насос");
        deleteItem.addActionListener(listener);
        pumpPopup.add(deleteItem);

        // ---- addTestPlanItem ----
        addTestPlanItem.setIcon(new ImageIcon(getClass().getResource("/resources/buttonplus.png")));
        addTestPlanItem.setText("Добавить тест-план");
        addTestPlanItem.addActionListener(listener);


        // testPlanPopup is attached to testTable below; its edit and copy items are enabled by the
        // table selection listener only for local tests.
        testPlanPopup.add(addTestPlanItem);

        // ---- editTestPlanItem ----
        editTestPlanItem.setIcon(new ImageIcon(getClass().getResource("/resources/sc26051.png")));
        editTestPlanItem.setText("Редактировать тест-план");
        editTestPlanItem.addActionListener(listener);
        testPlanPopup.add(editTestPlanItem);

        // ---- copyItem ----
        copyItem.setIcon(new ImageIcon(getClass().getResource("/resources/buttonminus.png")));
        // copyItem carries the minus icon and a delete label, and the dispatcher sends it to
        // deleteTest.
        copyItem.setText("Удалить тест-план");
        copyItem.addActionListener(listener);
        testPlanPopup.add(copyItem);


        // ---- deleteResultsItem ----
        deleteResultsItem.setIcon(new ImageIcon(getClass().getResource("/resources/buttonminus.png")));
        deleteResultsItem.setText("Удалить результаты тестирования");
        deleteResultsItem.addActionListener(listener);

        // resultsPopup is attached to historyBox; its only item runs deleteHistory.
        resultsPopup.add(deleteResultsItem);

        //======== this ========
        setDefaultCloseOperation(WindowConstants.EXIT_ON_CLOSE);
        setName("FrMainMeasure");


        // windowClosing reaches exitApp through this listener, and exitApp ends the process
        // itself, so the EXIT_ON_CLOSE default set above is never reached on that path.
        addWindowListener(listener);
        //======== statusBar ========
        {
            // Even columns hold the clock (0), the error label (2) and the two radio buttons (4
            // and 6); the odd columns are fixed 5-pixel spacers.
            statusBar.setLayout(new GridBagLayout());
            ((GridBagLayout)statusBar.getLayout()).columnWidths = new int[] {0, 5, 0, 5, 0, 5, 0, 5, 0};
            ((GridBagLayout)statusBar.getLayout()).rowHeights = new int[] {0};

            //---- errorLabel ----
            errorLabel.setForeground(Color.red);
            errorLabel.setHorizontalAlignment(SwingConstants.TRAILING);
            errorLabel.setText("...");
            statusBar.add(errorLabel, new GridBagConstraints(2, 0, 1, 1, 1.0, 0.0,
                GridBagConstraints.LAST_LINE_END, GridBagConstraints.HORIZONTAL,
                new Insets(3, 3, 3, 3), 0, 0));

            //---- radioOff ----
            radioOff.setText("\u0421\u0442\u0435\u043d\u0434");
            // Display-only indicator: disabled so the user cannot change it; the same holds for
            // portRadio below.
            radioOff.setEnabled(false);
            statusBar.add(radioOff, new GridBagConstraints(4, 0, 1, 1, 0.0, 2.0,
                GridBagConstraints.LAST_LINE_END, GridBagConstraints.HORIZONTAL,
                new Insets(3, 3, 3, 3), 0, 0));

            //---- portRadio ----
            portRadio.setText("\u041f\u043e\u0440\u0442");
            portRadio.setEnabled(false);
            statusBar.add(portRadio, new GridBagConstraints(6, 0, 1, 1, 0.0, 0.0,
                GridBagConstraints.LAST_LINE_END, GridBagConstraints.HORIZONTAL,
                new Insets(3, 3, 3, 3), 0, 0));

            //---- clockLabel ----
            clockLabel.setFont(clockLabel.getFont().deriveFont(clockLabel.getFont().getStyle() | Font.BOLD, clockLabel.getFont().getSize() + 2f));
            clockLabel.setText("00:00:00");
            clockLabel.setBorder(BorderFactory.createBevelBorder(BevelBorder.LOWERED));
            statusBar.add(clockLabel, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0,
                GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL,
                new Insets(3, 3, 3, 3), 0, 0));
        }
        getContentPane().add(statusBar, BorderLayout.SOUTH);

        //======== mainPanel ========
        {
            mainPanel.setBorder(BorderFactory.createTitledBorder("\u0422\u0435\u0441\u0442"));
            // Minimum and preferred size are both 420 by 420. limitPanelWidth, run from the resize
            // listener added next, keeps the panel no wider than its maximum size.
            mainPanel.setMinimumSize(new Dimension(420, 420));
            mainPanel.setPreferredSize(new Dimension(420, 420));
            mainPanel.addComponentListener(listener);
            mainPanel.setLayout(new GridBagLayout());

            //======== levelPanel ========
            {

                //---- graphPanel ----
                graphPanel.setBorder(BorderFactory.createLineBorder(new Color(0, 0, 0)));

                //---- autoCheck ----
                autoCheck.setText("\u0421\u043e\u0431\u0440\u0430\u0442\u044c \u0434\u0430\u043d\u043d\u044b\u0435 \u0434\u043b\u044f \u043e\u0441\u0446\u0438\u043b\u043b\u043e\u0433\u0440\u0430\u043c\u043c\u044b");

                //---- levelLabel ----
                levelLabel.setText("\u0423\u0440\u043e\u0432\u0435\u043d\u044c");

                //---- comboBox ----
                comboBox.setModel(new DefaultComboBoxModel<>(new String[] {
                    "\u0430\u0432\u0442\u043e",
                    "1",
                    "2",
                    "3",
                    "4",
                    "5",
                    "6",
                    "7",
                    ""
                }));

                //---- frequencyLabel ----
                frequencyLabel.setText("\u0427\u0430\u0441\u0442\u043e\u0442\u0430 \u0437\u0430\u043c\u0435\u0440\u0430");

                //---- fillBox ----
                fillBox.setModel(new DefaultComboBoxModel<>(new String[] {
                    "0",
                    "1",
                    "2",
                    "3",
                    "4",
                    "5",
                    "6",
                    "7",
                    "8",
                    " ",
                    " "
                }));
                // Starts at index 8, whose text is "8". startTest passes the indexes of this box
                // and of comboBox to the test task, not their texts, and refuses to start when
                // comboBox has no selection.
                fillBox.setSelectedIndex(8);

                GroupLayout levelPanelLayout = new GroupLayout(levelPanel);
                levelPanel.setLayout(levelPanelLayout);
                levelPanelLayout.setHorizontalGroup(
                    levelPanelLayout.createParallelGroup()
                        .add(levelPanelLayout.createSequentialGroup()
                            .add(0, 121, Short.MAX_VALUE)
                            .add(levelLabel)
                            .addPreferredGap(LayoutStyle.RELATED)
                            .add(comboBox, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                            .addPreferredGap(LayoutStyle.RELATED)
                            .add(frequencyLabel)
                            .addPreferredGap(LayoutStyle.RELATED)
                            .add(fillBox, GroupLayout.PREFERRED_SIZE, 58, GroupLayout.PREFERRED_SIZE))
                        .add(graphPanel, GroupLayout.PREFERRED_SIZE, 0, Short.MAX_VALUE)
                        .add(GroupLayout.TRAILING, autoCheck, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                );
                levelPanelLayout.setVerticalGroup(
                    levelPanelLayout.createParallelGroup()
                        .add(levelPanelLayout.createSequentialGroup()
                            .add(0, 0, 0)
                            .add(graphPanel, GroupLayout.DEFAULT_SIZE, 140, Short.MAX_VALUE)
                            .addPreferredGap(LayoutStyle.RELATED)
                            .add(autoCheck)
                            .addPreferredGap(LayoutStyle.RELATED)
                            .add(levelPanelLayout.createParallelGroup(GroupLayout.BASELINE)
                                .add(levelLabel)
                                .add(comboBox, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                                .add(fillBox, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                                .add(frequencyLabel))
                            .addContainerGap())
                );
            }
            // The chart and level controls sit in row 0 with 128 pixels of extra height; the
            // reading panel fills row 1.
            mainPanel.add(levelPanel, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0,
                GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH,
                new Insets(0, 0, 0, 0), 0, 128));

            //======== rightPanel ========
            {
                rightPanel.setMinimumSize(new Dimension(395, 395));
                rightPanel.setPreferredSize(new Dimension(395, 395));
                rightPanel.setLayout(new GridBagLayout());

                //======== innerPanel ========
                {
                    innerPanel.setBorder(BorderFactory.createLineBorder(new Color(0, 0, 0)));
                    innerPanel.setMinimumSize(new Dimension(160, 160));
                    // Sections sit on even rows, with the odd rows as 5-pixel gaps: revolutions 0,
                    // low-pressure valve 2, section valve 4, DMV 6, HP0 8, performance 10,
                    // progress bar 12 and status label 14.
                    innerPanel.setLayout(new GridBagLayout());
                    ((GridBagLayout)innerPanel.getLayout()).columnWidths = new int[] {0, 5, 0};
                    ((GridBagLayout)innerPanel.getLayout()).rowHeights = new int[] {0, 5, 0, 5, 0, 5, 0, 5, 0, 5, 0, 5, 0, 5, 0};

                    //======== revolutionsPanel ========
                    {
                        revolutionsPanel.setLayout(new GridLayout(1, 0, 3, 3));

                        //---- revolutionsLabel ----
                        revolutionsLabel.setFont(revolutionsLabel.getFont().deriveFont(revolutionsLabel.getFont().getStyle() | Font.BOLD, revolutionsLabel.getFont().getSize() - 2f));
                        revolutionsLabel.setHorizontalAlignment(SwingConstants.TRAILING);
                        revolutionsLabel.setText("Обороты");
                        revolutionsPanel.add(revolutionsLabel);

                        //---- revolutionsValue ----
                        revolutionsValue.setBackground(new Color(204, 255, 204));
                        revolutionsValue.setFont(revolutionsValue.getFont().deriveFont(revolutionsValue.getFont().getStyle() | Font.BOLD, revolutionsValue.getFont().getSize() + 4f));
                        revolutionsValue.setForeground(new Color(0, 0, 153));
                        revolutionsValue.setHorizontalAlignment(SwingConstants.TRAILING);
                        revolutionsValue.setText("- - - - - -");
                        revolutionsValue.setBorder(BorderFactory.createBevelBorder(BevelBorder.LOWERED));
                        revolutionsValue.setOpaque(true);
                        revolutionsPanel.add(revolutionsValue);
                    }
                    innerPanel.add(revolutionsPanel, new GridBagConstraints(0, 0, 3, 1, 0.0, 0.0,
                        GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL,
                        new Insets(3, 3, 3, 3), 0, 0));

                    //======== lowPressureCapPanel ========
                    {
                        lowPressureCapPanel.setLayout(new GridBagLayout());

                        //---- lowPressureValveTitle ----
                        lowPressureValveTitle.setBackground(new Color(153, 153, 153));
                        lowPressureValveTitle.setFont(lowPressureValveTitle.getFont().deriveFont(lowPressureValveTitle.getFont().getStyle() | Font.BOLD, lowPressureValveTitle.getFont().getSize() - 3f));
                        lowPressureValveTitle.setText("Клапан низкого давления");
                        lowPressureValveTitle.setOpaque(true);
                        lowPressureCapPanel.add(lowPressureValveTitle, new GridBagConstraints(0, 0, 2, 1, 1.0, 0.0,
                            GridBagConstraints.FIRST_LINE_START, GridBagConstraints.HORIZONTAL,
                            new Insets(0, 3, 0, 3), 0, 0));

                        //======== efficiencyPanel ========
                        {
                            efficiencyPanel.setLayout(new GridLayout(0, 2, 3, 3));

                            //---- efficiencyLabel ----
                            efficiencyLabel.setFont(efficiencyLabel.getFont().deriveFont(efficiencyLabel.getFont().getStyle() | Font.BOLD, efficiencyLabel.getFont().getSize() - 2f));
                            efficiencyLabel.setHorizontalAlignment(SwingConstants.TRAILING);
                            efficiencyLabel.setText("Скважность");
                            efficiencyPanel.add(efficiencyLabel);

                            //---- efficiencyValue ----
                            efficiencyValue.setBackground(new Color(204, 255, 204));
                            efficiencyValue.setFont(efficiencyValue.getFont().deriveFont(efficiencyValue.getFont().getStyle() | Font.BOLD, efficiencyValue.getFont().getSize() + 4f));
                            efficiencyValue.setForeground(new Color(0, 0, 153));
                            efficiencyValue.setHorizontalAlignment(SwingConstants.TRAILING);
                            efficiencyValue.setText("- - - - - -");
                            efficiencyValue.setBorder(BorderFactory.createBevelBorder(BevelBorder.LOWERED));
                            efficiencyValue.setOpaque(true);
                            efficiencyPanel.add(efficiencyValue);

                            //---- currentLabel ----
                            currentLabel.setFont(currentLabel.getFont().deriveFont(currentLabel.getFont().getStyle() | Font.BOLD, currentLabel.getFont().getSize() - 2f));
                            currentLabel.setHorizontalAlignment(SwingConstants.TRAILING);
                            currentLabel.setText("Ток");
                            efficiencyPanel.add(currentLabel);

                            //---- currentValue ----
                            currentValue.setBackground(new Color(204, 255, 204));
                            currentValue.setFont(currentValue.getFont().deriveFont(currentValue.getFont().getStyle() | Font.BOLD, currentValue.getFont().getSize() + 4f));
                            currentValue.setForeground(new Color(0, 0, 153));
                            currentValue.setHorizontalAlignment(SwingConstants.TRAILING);
                            currentValue.setText("- - - - - -");
                            currentValue.setBorder(BorderFactory.createBevelBorder(BevelBorder.LOWERED));
                            currentValue.setOpaque(true);
                            efficiencyPanel.add(currentValue);

                            //---- frequencyLabelSmall ----
                            frequencyLabelSmall.setFont(frequencyLabelSmall.getFont().deriveFont(frequencyLabelSmall.getFont().getStyle() | Font.BOLD, frequencyLabelSmall.getFont().getSize() - 2f));
                            frequencyLabelSmall.setHorizontalAlignment(SwingConstants.TRAILING);
                            frequencyLabelSmall.setText("Частота");
                            efficiencyPanel.add(frequencyLabelSmall);

                            //---- frequencyValue ----
                            frequencyValue.setBackground(new Color(204, 255, 204));
                            frequencyValue.setFont(frequencyValue.getFont().deriveFont(frequencyValue.getFont().getStyle() | Font.BOLD, frequencyValue.getFont().getSize() + 4f));
                            frequencyValue.setForeground(new Color(0, 0, 153));
                            frequencyValue.setHorizontalAlignment(SwingConstants.TRAILING);
                            frequencyValue.setText("- - - - - -");
                            frequencyValue.setBorder(BorderFactory.createBevelBorder(BevelBorder.LOWERED));
                            frequencyValue.setOpaque(true);
                            efficiencyPanel.add(frequencyValue);
                        }
                        lowPressureCapPanel.add(efficiencyPanel, new GridBagConstraints(0, 1, 2, 3, 1.0, 0.0,
                            GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL,
                            new Insets(0, 0, 0, 0), 0, 0));
                    }
                    innerPanel.add(lowPressureCapPanel, new GridBagConstraints(0, 2, 3, 1, 0.0, 0.0,
                        GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL,
                        new Insets(3, 3, 3, 3), 0, 0));

                    //======== sectionOffPanel ========
                    {
                        sectionOffPanel.setLayout(new GridBagLayout());

                        //---- valveOffTitle ----
                        valveOffTitle.setBackground(new Color(153, 153, 153));
                        valveOffTitle.setFont(valveOffTitle.getFont().deriveFont(valveOffTitle.getFont().getStyle() | Font.BOLD, valveOffTitle.getFont().getSize() - 3f));
                        valveOffTitle.setText("Клапан отключения секции");
                        valveOffTitle.setOpaque(true);
                        sectionOffPanel.add(valveOffTitle, new GridBagConstraints(0, 0, 2, 1, 0.0, 0.0,
                            GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL,
                            new Insets(0, 3, 0, 3), 0, 0));

                        //======== currentPanel ========
                        {
                            currentPanel.setLayout(new GridLayout(1, 2, 3, 3));

                            //---- currentSmallLabel ----
                            currentSmallLabel.setFont(currentSmallLabel.getFont().deriveFont(currentSmallLabel.getFont().getStyle() | Font.BOLD, currentSmallLabel.getFont().getSize() - 2f));
                            currentSmallLabel.setHorizontalAlignment(SwingConstants.TRAILING);
                            currentSmallLabel.setText("Ток");
                            currentPanel.add(currentSmallLabel);

                            //---- currentValueDisplay ----
                            currentValueDisplay.setBackground(new Color(204, 255, 204));
                            currentValueDisplay.setFont(currentValueDisplay.getFont().deriveFont(currentValueDisplay.getFont().getStyle() | Font.BOLD, currentValueDisplay.getFont().getSize() + 4f));
                            currentValueDisplay.setForeground(new Color(0, 0, 153));
                            currentValueDisplay.setHorizontalAlignment(SwingConstants.TRAILING);
                            currentValueDisplay.setText("- - - - - -");
                            currentValueDisplay.setBorder(BorderFactory.createBevelBorder(BevelBorder.LOWERED));
                            currentValueDisplay.setOpaque(true);
                            currentPanel.add(currentValueDisplay);
                        }
                        sectionOffPanel.add(currentPanel, new GridBagConstraints(0, 1, 2, 1, 1.0, 0.0,
                            GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL,
                            new Insets(0, 0, 0, 0), 0, 0));
                    }
                    innerPanel.add(sectionOffPanel, new GridBagConstraints(0, 4, 3, 1, 0.0, 0.0,
                        GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL,
                        new Insets(3, 3, 3, 3), 0, 0));

                    //======== hp0Panel ========
                    {
                        hp0Panel.setLayout(new GridBagLayout());

                        //---- hp0SensorTitle ----
                        hp0SensorTitle.setBackground(new Color(153, 153, 153));
                        hp0SensorTitle.setFont(hp0SensorTitle.getFont().deriveFont(hp0SensorTitle.getFont().getStyle() | Font.BOLD, hp0SensorTitle.getFont().getSize() - 3f));
                        hp0SensorTitle.setText("Датчик HP0");
                        hp0SensorTitle.setOpaque(true);
                        hp0Panel.add(hp0SensorTitle, new GridBagConstraints(0, 0, 2, 1, 1.0, 0.0,
                            GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL,
                            new Insets(0, 3, 0, 3), 0, 0));

                        //======== rotationsPanel ========
                        {
                            rotationsPanel.setLayout(new GridLayout(0, 2, 3, 3));

                            //---- rotationsLabel ----
                            rotationsLabel.setFont(rotationsLabel.getFont().deriveFont(rotationsLabel.getFont().getStyle() | Font.BOLD, rotationsLabel.getFont().getSize() - 2f));
                            rotationsLabel.setHorizontalAlignment(SwingConstants.TRAILING);
                            rotationsLabel.setText("<html>Обороты<br>");
                            rotationsPanel.add(rotationsLabel);

                            //---- rotationsValue ----
                            rotationsValue.setBackground(new Color(204, 255, 204));
                            rotationsValue.setFont(rotationsValue.getFont().deriveFont(rotationsValue.getFont().getStyle() | Font.BOLD, rotationsValue.getFont().getSize() + 4f));
                            rotationsValue.setForeground(new Color(0, 0, 153));
                            rotationsValue.setHorizontalAlignment(SwingConstants.TRAILING);
                            rotationsValue.setText("- - - - - -");
                            rotationsValue.setBorder(BorderFactory.createBevelBorder(BevelBorder.LOWERED));
                            rotationsValue.setOpaque(true);
                            rotationsPanel.add(rotationsValue);
                        }
                        hp0Panel.add(rotationsPanel, new GridBagConstraints(0, 1, 2, 2, 1.0, 0.0,
                            GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL,
                            new Insets(0, 0, 0, 0), 0, 0));
                    }
                    innerPanel.add(hp0Panel, new GridBagConstraints(0, 8, 3, 1, 0.0, 0.0,
                        GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL,
                        new Insets(3, 3, 3, 3), 0, 0));

                    //======== performancePanel ========
                    {
                        performancePanel.setLayout(new GridBagLayout());

                        //---- performanceTitle ----
                        performanceTitle.setBackground(new Color(153, 153, 153));
                        performanceTitle.setFont(performanceTitle.getFont().deriveFont(performanceTitle.getFont().getStyle() | Font.BOLD, performanceTitle.getFont().getSize() - 3f));
                        performanceTitle.setText("Производительность");
                        performanceTitle.setOpaque(true);
                        performancePanel.add(performanceTitle, new GridBagConstraints(0, 0, 2, 1, 1.0, 0.0,
                            GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL,
                            new Insets(0, 3, 0, 3), 0, 0));

                        //======== pumpPanel ========
                        {
                            pumpPanel.setLayout(new GridLayout(0, 2, 3, 3));

                            //---- railLabel ----
                            railLabel.setFont(railLabel.getFont().deriveFont(railLabel.getFont().getStyle() | Font.BOLD, railLabel.getFont().getSize() - 2f));
                            railLabel.setHorizontalAlignment(SwingConstants.TRAILING);
                            railLabel.setText("Рэйл");
                            pumpPanel.add(railLabel);

                            //---- railValue ----
                            railValue.setBackground(new Color(51, 204, 255));
                            railValue.setFont(railValue.getFont().deriveFont(railValue.getFont().getStyle() | Font.BOLD, railValue.getFont().getSize() + 4f));
                            railValue.setForeground(new Color(0, 0, 153));
                            railValue.setHorizontalAlignment(SwingConstants.TRAILING);
                            railValue.setText("- - - - - -");
                            railValue.setBorder(BorderFactory.createBevelBorder(BevelBorder.LOWERED));
                            railValue.setMinimumSize(new Dimension(64, 25));
                            railValue.setOpaque(true);
                            pumpPanel.add(railValue);

                            //---- pumpLabel ----
                            pumpLabel.setFont(pumpLabel.getFont().deriveFont(pumpLabel.getFont().getStyle() | Font.BOLD, pumpLabel.getFont().getSize() - 2f));
                            pumpLabel.setHorizontalAlignment(SwingConstants.TRAILING);
                            pumpLabel.setText("Насос");
                            pumpPanel.add(pumpLabel);

                            //---- pumpValue ----
                            pumpValue.setBackground(new Color(51, 204, 255));
                            pumpValue.setFont(pumpValue.getFont().deriveFont(pumpValue.getFont().getStyle() | Font.BOLD, pumpValue.getFont().getSize() + 4f));
                            pumpValue.setForeground(new Color(0, 0, 153));
                            pumpValue.setHorizontalAlignment(SwingConstants.TRAILING);
                            pumpValue.setText("- - - - - -");
                            pumpValue.setBorder(BorderFactory.createBevelBorder(BevelBorder.LOWERED));
                            pumpValue.setMinimumSize(new Dimension(64, 25));
                            pumpValue.setOpaque(true);
                            pumpPanel.add(pumpValue);
                        }
                        performancePanel.add(pumpPanel, new GridBagConstraints(0, 1, 2, 2, 1.0, 0.0,
                            GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL,
                            new Insets(0, 0, 0, 0), 0, 0));
                    }
                    innerPanel.add(performancePanel, new GridBagConstraints(0, 10, 3, 1, 0.0, 0.0,
                        GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL,
                        new Insets(3, 3, 3, 3), 0, 0));

                    //======== lowPressurePanel ========
                    {
                        lowPressurePanel.setLayout(new GridBagLayout());

                        //---- lowPressureTitle ----
                        lowPressureTitle.setBackground(new Color(153, 153, 153));
                        lowPressureTitle.setFont(lowPressureTitle.getFont().deriveFont(lowPressureTitle.getFont().getStyle() | Font.BOLD, lowPressureTitle.getFont().getSize() - 3f));
                        lowPressureTitle.setText("Клапан низкого давления");
                        lowPressureTitle.setOpaque(true);
                        lowPressurePanel.add(lowPressureTitle, new GridBagConstraints(0, 0, 2, 1, 1.0, 0.0,
                            GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL,
                            new Insets(0, 3, 0, 3), 0, 0));

                        //======== dmvPanel ========
                        {
                            dmvPanel.setLayout(new GridLayout(0, 2, 3, 3));

                            //---- dmv1Label ----
                            dmv1Label.setFont(dmv1Label.getFont().deriveFont(dmv1Label.getFont().getStyle() | Font.BOLD, dmv1Label.getFont().getSize() - 2f));
                            dmv1Label.setHorizontalAlignment(SwingConstants.TRAILING);
                            dmv1Label.setText("<html><center>DMV1<br>%");
                            dmvPanel.add(dmv1Label);

                            //---- dmv1Value ----
                            dmv1Value.setBackground(new Color(204, 255, 204));
                            dmv1Value.setFont(dmv1Value.getFont().deriveFont(dmv1Value.getFont().getStyle() | Font.BOLD, dmv1Value.getFont().getSize() + 4f));
                            dmv1Value.setForeground(new Color(0, 0, 153));
                            dmv1Value.setHorizontalAlignment(SwingConstants.TRAILING);
                            dmv1Value.setText("- - - - - -");
                            dmv1Value.setBorder(BorderFactory.createBevelBorder(BevelBorder.LOWERED));
                            dmv1Value.setOpaque(true);
                            dmvPanel.add(dmv1Value);

                            //---- dmv2Label ----
                            dmv2Label.setFont(dmv2Label.getFont().deriveFont(dmv2Label.getFont().getStyle() | Font.BOLD, dmv2Label.getFont().getSize() - 2f));
                            dmv2Label.setHorizontalAlignment(SwingConstants.TRAILING);
                            dmv2Label.setText("<html><center>DMV2<br>%");
                            dmvPanel.add(dmv2Label);

                            //---- dmv2Value ----
                            dmv2Value.setBackground(new Color(204, 255, 204));
                            dmv2Value.setFont(dmv2Value.getFont().deriveFont(dmv2Value.getFont().getStyle() | Font.BOLD, dmv2Value.getFont().getSize() + 4f));
                            dmv2Value.setForeground(new Color(0, 0, 153));
                            dmv2Value.setHorizontalAlignment(SwingConstants.TRAILING);
                            dmv2Value.setText("- - - - - -");
                            dmv2Value.setBorder(BorderFactory.createBevelBorder(BevelBorder.LOWERED));
                            dmv2Value.setOpaque(true);
                            dmvPanel.add(dmv2Value);
                        }
                        lowPressurePanel.add(dmvPanel, new GridBagConstraints(0, 1, 2, 2, 1.0, 0.0,
                            GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL,
                            new Insets(0, 0, 0, 0), 0, 0));
                    }
                    innerPanel.add(lowPressurePanel, new GridBagConstraints(0, 6, 3, 1, 0.0, 0.0,
                        GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL,
                        new Insets(3, 3, 3, 3), 0, 0));

                    //---- progressBar ----
                    progressBar.setFont(progressBar.getFont().deriveFont(progressBar.getFont().getStyle() | Font.BOLD, progressBar.getFont().getSize() + 2f));
                    progressBar.setString("");
                    progressBar.setStringPainted(true);
                    // progressBar is one of the widgets handed to the test task by startTest; it
                    // starts with an empty string painted on it.
                    innerPanel.add(progressBar, new GridBagConstraints(0, 12, 3, 1, 0.0, 0.0,
                        GridBagConstraints.CENTER, GridBagConstraints.BOTH,
                        new Insets(3, 3, 3, 3), 0, 16));

                    //---- statusLabel ----
                    statusLabel.setText(".");
                    innerPanel.add(statusLabel, new GridBagConstraints(0, 14, 3, 1, 1.0, 1.0,
                        GridBagConstraints.CENTER, GridBagConstraints.VERTICAL,
                        new Insets(0, 0, 0, 0), 0, 0));
                }
                rightPanel.add(innerPanel, new GridBagConstraints(0, 0, 1, 1, 1.0, 1.0,
                    GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH,
                    new Insets(3, 3, 3, 3), 24, 0));

                //======== sensorPanel ========
                {
                    sensorPanel.setBorder(BorderFactory.createLineBorder(new Color(0, 0, 0)));
                    sensorPanel.setMinimumSize(new Dimension(230, 230));
                    sensorPanel.setPreferredSize(new Dimension(230, 230));
                    // Gauges stack in this order: pressure gauge in row 0, duty 1, rail
                    // temperature 2, pump temperature 3, tank temperature 4, power 5, and
                    // infoLabel in row 6, which takes the spare height.
                    sensorPanel.setLayout(new GridBagLayout());
                    sensorPanel.add(dutyDrv, new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0,
                        GridBagConstraints.PAGE_START, GridBagConstraints.HORIZONTAL,
                        new Insets(0, 0, 0, 0), 0, 0));
                    sensorPanel.add(power, new GridBagConstraints(0, 5, 1, 1, 0.0, 0.0,
                        GridBagConstraints.PAGE_START, GridBagConstraints.HORIZONTAL,
                        new Insets(0, 0, 0, 0), 0, 0));

                    //---- dutyView ----
                    dutyView.setMaximumSize(new Dimension(230, 230));
                    dutyView.setMinimumSize(new Dimension(230, 230));
                    dutyView.setPreferredSize(new Dimension(230, 230));
                    sensorPanel.add(dutyView, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0,
                        GridBagConstraints.NORTH, GridBagConstraints.NONE,
                        new Insets(0, 0, 0, 0), 0, 0));
                    sensorPanel.add(temperatureTank, new GridBagConstraints(0, 4, 1, 1, 0.0, 0.0,
                        GridBagConstraints.PAGE_START, GridBagConstraints.HORIZONTAL,
                        new Insets(0, 0, 0, 0), 0, 0));

                    //---- infoLabel ----
                    infoLabel.setHorizontalAlignment(SwingConstants.CENTER);
                    infoLabel.setText("...");
                    sensorPanel.add(infoLabel, new GridBagConstraints(0, 6, 1, 1, 1.0, 1.0,
                        GridBagConstraints.CENTER, GridBagConstraints.BOTH,
                        new Insets(3, 3, 3, 3), 0, 0));
                    sensorPanel.add(temperaturePump, new GridBagConstraints(0, 3, 1, 1, 0.0, 0.0,
                        GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL,
                        new Insets(0, 0, 0, 0), 0, 0));
                    sensorPanel.add(temperatureRail, new GridBagConstraints(0, 2, 1, 1, 0.0, 0.0,
                        GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL,
                        new Insets(0, 0, 0, 0), 0, 0));
                }
                rightPanel.add(sensorPanel, new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0,
                    GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH,
                    new Insets(3, 3, 3, 3), 0, 0));
            }
            mainPanel.add(rightPanel, new GridBagConstraints(0, 1, 1, 1, 1.0, 1.0,
                GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH,
                new Insets(0, 0, 0, 0), 64, 64));
        }
        // mainPanel is on the east edge, the split pane fills the centre and the status bar runs
        // along the south edge.
        getContentPane().add(mainPanel, BorderLayout.EAST);

        //======== mainSplit ========
        {
            // Starting divider position; SwingHelper.restoreSplitPane in the constructor may
            // replace it with the stored one.
            mainSplit.setDividerLocation(230);
            mainSplit.setName("splitPanepPumpMeasure");
            mainSplit.setOneTouchExpandable(true);

            //======== controlPanel2 ========
            {
                controlPanel2.setAutoscrolls(true);
                controlPanel2.setMinimumSize(new Dimension(64, 64));
                controlPanel2.setLayout(new GridBagLayout());

                //======== startStopPanel ========
                {
                    startStopPanel.setLayout(new GridBagLayout());

                    //---- runButton ----
                    runButton.setBackground(Color.green.darker());
                    runButton.setFont(runButton.getFont().deriveFont(runButton.getFont().getStyle() | Font.BOLD, runButton.getFont().getSize() + 8f));
                    runButton.setForeground(new Color(255, 255, 255));
                    runButton.setText("\u041f\u0443\u0441\u043a");
                    runButton.setMinimumSize(new Dimension(64, 64));
                    runButton.setPreferredSize(new Dimension(64, 64));
                    // The property listener registered next is what locks and unlocks the form:
                    // any property change of runButton, including its enabled flag, calls
                    // onRunButtonPropertyChange.
                    runButton.addActionListener(listener);
                    runButton.addPropertyChangeListener(listener);
                    startStopPanel.add(runButton, new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0,
                        GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH,
                        new Insets(6, 6, 6, 6), 64, 64));

                    //---- stopButton ----
                    stopButton.setBackground(Color.red.darker());
                    stopButton.setFont(stopButton.getFont().deriveFont(stopButton.getFont().getStyle() | Font.BOLD, stopButton.getFont().getSize() + 8f));
                    stopButton.setForeground(new Color(255, 255, 255));
                    stopButton.setText("\u0421\u0442\u043e\u043f");
                    stopButton.setMinimumSize(new Dimension(64, 64));
                    // stopButton's focus handlers are empty and its property handler does nothing;
                    // only its action does real work, through stopTest.
                    stopButton.addFocusListener(listener);
                    stopButton.addActionListener(listener);
                    stopButton.addPropertyChangeListener(listener);
                    startStopPanel.add(stopButton, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0,
                        GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH,
                        new Insets(6, 6, 6, 6), 64, 64));
                }
                controlPanel2.add(startStopPanel, new GridBagConstraints(0, 1, 2, 1, 0.0, 0.0,
                    GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH,
                    new Insets(0, 0, 0, 0), 0, 0));

                //======== testsPanel ========
                {
                    testsPanel.setBorder(BorderFactory.createTitledBorder("\u0422\u0435\u0441\u0442\u044b:"));
                    testsPanel.setLayout(new GridBagLayout());

                    //======== listScrollPane ========
                    {

                        //---- testTable ----
                        testTable.setFont(testTable.getFont().deriveFont(testTable.getFont().getStyle() | Font.BOLD, testTable.getFont().getSize() + 2f));
                        // testTable shows historyModel, the TestTableModel, with single-row
                        // selection and its test-plan popup.
                        testTable.setModel(historyModel);
                        testTable.setAutoResizeMode(JTable.AUTO_RESIZE_ALL_COLUMNS);
                        testTable.setCellSelectionEnabled(true);
                        testTable.setComponentPopupMenu(testPlanPopup);
                        testTable.setFillsViewportHeight(true);
                        testTable.setName("TABLE_TEST_PLAN");
                        testTable.setRowHeight(32);
                        testTable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
                        testTable.getTableHeader().setResizingAllowed(false);
                        testTable.getTableHeader().setReorderingAllowed(false);
                        listScrollPane.setViewportView(testTable);
                    }
                    testsPanel.add(listScrollPane, new GridBagConstraints(0, 0, 3, 1, 1.0, 1.0,
                        GridBagConstraints.CENTER, GridBagConstraints.BOTH,
                        new Insets(0, 0, 0, 0), 0, 0));

                    //======== buttonsPanel ========
                    {
                        buttonsPanel.setLayout(new GridBagLayout());

                        //---- clearButton ----
                        clearButton.setFont(clearButton.getFont().deriveFont(clearButton.getFont().getSize() - 2f));
                        clearButton.setIcon(new ImageIcon(getClass().getResource("/resources/printer.png")));
                        clearButton.setText("\u041f\u0435\u0447\u0430\u0442\u044c");
                        // Sent to printResults by the dispatcher.
                        clearButton.addActionListener(listener);
                        buttonsPanel.add(clearButton, new GridBagConstraints(4, 0, 1, 1, 0.0, 0.0,
                            GridBagConstraints.WEST, GridBagConstraints.BOTH,
                            new Insets(0, 3, 0, 3), 0, 0));

                        //---- copyButton ----
                        copyButton.setBackground(new Color(255, 153, 153));
                        copyButton.setFont(copyButton.getFont().deriveFont(copyButton.getFont().getSize() - 2f));
                        copyButton.setIcon(new ImageIcon(getClass().getResource("/resources/buttonminus.png")));
                        copyButton.addFocusListener(listener);
                        // Sent to deleteSelectedTest by the dispatcher, despite the field name.
                        copyButton.addActionListener(listener);
                        buttonsPanel.add(copyButton, new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0,
                            GridBagConstraints.WEST, GridBagConstraints.BOTH,
                            new Insets(0, 0, 0, 0), 0, 0));

                        //---- deleteButton ----
                        deleteButton.setBackground(new Color(51, 153, 255));
                        deleteButton.setFont(deleteButton.getFont().deriveFont(deleteButton.getFont().getSize() - 2f));
                        deleteButton.setIcon(new ImageIcon(getClass().getResource("/resources/sc26051.png")));
                        deleteButton.addFocusListener(listener);
                        // Sent to saveTests by the dispatcher, despite the field name.
                        deleteButton.addActionListener(listener);
                        buttonsPanel.add(deleteButton, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0,
                            GridBagConstraints.WEST, GridBagConstraints.BOTH,
                            new Insets(0, 0, 0, 0), 0, 0));

                        //---- actionButton ----
                        actionButton.setBackground(new Color(153, 255, 153));
                        actionButton.setFont(actionButton.getFont().deriveFont(actionButton.getFont().getSize() - 2f));
                        actionButton.setIcon(new ImageIcon(getClass().getResource("/resources/buttonplus.png")));
                        actionButton.addFocusListener(listener);
                        // Sent to addTest by the dispatcher.
                        actionButton.addActionListener(listener);
                        buttonsPanel.add(actionButton, new GridBagConstraints(2, 0, 1, 1, 0.0, 0.0,
                            GridBagConstraints.WEST, GridBagConstraints.BOTH,
                            new Insets(0, 0, 0, 0), 0, 0));

                        //---- spacerLabel ----
                        buttonsPanel.add(spacerLabel, new GridBagConstraints(3, 0, 1, 1, 0.0, 0.0,
                            GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL,
                            new Insets(0, 6, 0, 6), 0, 0));

                        //======== resultPanel ========
                        {
                            resultPanel.setLayout(new GridBagLayout());

                            //---- numberLabel ----
                            numberLabel.setText("\u041d\u043e\u043c\u0435\u0440");
                            resultPanel.add(numberLabel, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0,
                                GridBagConstraints.WEST, GridBagConstraints.NONE,
                                new Insets(0, 0, 0, 0), 0, 0));

                            //---- historyBox ----
                            historyBox.setModel(new DefaultComboBoxModel<>(new String[] {
                                "Item 1",
                                "Item 2",
                                "Item 3",
                                "Item 4"
                            }));
                            historyBox.setComponentPopupMenu(resultsPopup);
                            // Every action of historyBox runs loadFromHistory, including those
                            // fired by setSelectedIndex calls made in code.
                            historyBox.addActionListener(listener);
                            resultPanel.add(historyBox, new GridBagConstraints(3, 0, 1, 1, 1.0, 0.0,
                                GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL,
                                new Insets(0, 3, 0, 3), 32, 0));
                            // nameField2's text becomes the description of a stored history row
                            // and is refilled from an entry's description when one is loaded.
                            resultPanel.add(nameField2, new GridBagConstraints(1, 0, 1, 1, 1.0, 0.0,
                                GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL,
                                new Insets(0, 3, 0, 3), 0, 0));

                            //---- resultsLabel ----
                            resultsLabel.setText("\u0420\u0435\u0437\u0443\u043b\u044c\u0442\u0430\u0442\u044b");
                            resultPanel.add(resultsLabel, new GridBagConstraints(2, 0, 1, 1, 0.0, 0.0,
                                GridBagConstraints.WEST, GridBagConstraints.NONE,
                                new Insets(0, 3, 0, 3), 0, 0));
                        }
                        buttonsPanel.add(resultPanel, new GridBagConstraints(6, 0, 1, 1, 1.0, 0.0,
                            GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL,
                            new Insets(0, 0, 0, 0), 0, 0));
                    }
                    testsPanel.add(buttonsPanel, new GridBagConstraints(0, 1, 3, 1, 0.0, 0.0,
                        GridBagConstraints.CENTER, GridBagConstraints.BOTH,
                        new Insets(0, 0, 0, 0), 0, 0));

                    //======== testOptionsPanel ========
                    {
                        testOptionsPanel.setBorder(BorderFactory.createTitledBorder(""));
                        testOptionsPanel.setLayout(new GridBagLayout());

                        //======== bottomPanel ========
                        {
                            bottomPanel.setLayout(new GridBagLayout());
                        }
                        testOptionsPanel.add(bottomPanel, new GridBagConstraints(4, 0, 1, 1, 0.0, 0.0,
                            GridBagConstraints.LINE_START, GridBagConstraints.VERTICAL,
                            new Insets(3, 3, 3, 3), 0, 0));

                        //======== pump12Panel ========
                        {
                            pump12Panel.setLayout(new GridBagLayout());

                            //---- pump2Toggle ----
                            pump2Toggle.setBackground(new Color(255, 0, 0));
                            pump2Toggle.setFont(pump2Toggle.getFont().deriveFont(pump2Toggle.getFont().getStyle() | Font.BOLD, pump2Toggle.getFont().getSize() + 2f));
                            pump2Toggle.setText("2");
                            // Both valve toggles go to their own select method, which keeps at
                            // most one selected when clicked.
                            pump2Toggle.addActionListener(listener);
                            pump12Panel.add(pump2Toggle, new GridBagConstraints(1, 1, 1, 1, 1.0, 0.0,
                                GridBagConstraints.CENTER, GridBagConstraints.NONE,
                                new Insets(0, 0, 0, 0), 32, 0));

                            //---- firstToggle ----
                            firstToggle.setBackground(new Color(255, 0, 0));
                            firstToggle.setFont(firstToggle.getFont().deriveFont(firstToggle.getFont().getStyle() | Font.BOLD, firstToggle.getFont().getSize() + 2f));
                            firstToggle.setText("1");
                            firstToggle.addActionListener(listener);
                            pump12Panel.add(firstToggle, new GridBagConstraints(0, 1, 1, 1, 1.0, 0.0,
                                GridBagConstraints.CENTER, GridBagConstraints.NONE,
                                new Insets(0, 0, 0, 0), 32, 0));

                            //---- pumpSelectLabel ----
                            pumpSelectLabel.setFont(pumpSelectLabel.getFont().deriveFont(pumpSelectLabel.getFont().getStyle() | Font.BOLD));
                            pumpSelectLabel.setHorizontalAlignment(SwingConstants.CENTER);
                            pumpSelectLabel.setText("\u0412\u044b\u0431\u043e\u0440 \u043a\u043b\u0430\u043f\u0430\u043d\u0430");
                            pump12Panel.add(pumpSelectLabel, new GridBagConstraints(0, 0, 2, 1, 0.0, 0.0,
                                GridBagConstraints.LINE_END, GridBagConstraints.HORIZONTAL,
                                new Insets(0, 0, 0, 0), 0, 0));
                        }
                        testOptionsPanel.add(pump12Panel, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0,
                            GridBagConstraints.LINE_START, GridBagConstraints.NONE,
                            new Insets(3, 3, 3, 3), 0, 0));

                        //======== leftPanel ========
                        {
                            leftPanel.setLayout(new GridBagLayout());

                            //---- notUsedToggle ----
                            notUsedToggle.setBackground(new Color(255, 0, 0));
                            notUsedToggle.setFont(notUsedToggle.getFont().deriveFont(notUsedToggle.getFont().getStyle() | Font.BOLD, notUsedToggle.getFont().getSize() + 2f));
                            notUsedToggle.setText("\u041d\u0435 \u0438\u0441\u043f\u043e\u043b\u044c\u0437\u0443\u0435\u0442\u0441\u044f");
                            // notUsedToggle's action repaints it; startTest passes 1 for it when
                            // selected and 0 otherwise.
                            notUsedToggle.addActionListener(listener);
                            leftPanel.add(notUsedToggle, new GridBagConstraints(0, 2, 1, 1, 1.0, 0.0,
                                GridBagConstraints.CENTER, GridBagConstraints.BOTH,
                                new Insets(0, 0, 0, 0), 32, 0));

                            //---- sectionOffLabel ----
                            sectionOffLabel.setFont(sectionOffLabel.getFont().deriveFont(sectionOffLabel.getFont().getStyle() | Font.BOLD));
                            sectionOffLabel.setHorizontalAlignment(SwingConstants.CENTER);
                            sectionOffLabel.setText("\u041a\u043b\u0430\u043f\u0430\u043d \u043e\u0442\u043a\u043b\u044e\u0447\u0435\u043d\u0438\u044f \u0441\u0435\u043a\u0446\u0438\u0438");
                            leftPanel.add(sectionOffLabel, new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0,
                                GridBagConstraints.LINE_END, GridBagConstraints.HORIZONTAL,
                                new Insets(0, 0, 0, 0), 0, 0));
                        }
                        testOptionsPanel.add(leftPanel, new GridBagConstraints(2, 0, 1, 1, 0.0, 0.0,
                            GridBagConstraints.LINE_START, GridBagConstraints.NONE,
                            new Insets(3, 3, 3, 3), 0, 0));
                    }
                    testsPanel.add(testOptionsPanel, new GridBagConstraints(0, 2, 3, 1, 0.0, 0.0,
                        GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL,
                        new Insets(0, 0, 0, 0), 0, 0));
                }
                controlPanel2.add(testsPanel, new GridBagConstraints(0, 0, 1, 1, 1.0, 1.0,
                    GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH,
                    new Insets(0, 0, 0, 0), 0, 0));
            }
            mainSplit.setRightComponent(controlPanel2);

            //======== pumpsGroupPanel ========
            {
                pumpsGroupPanel.setBorder(BorderFactory.createTitledBorder("\u041d\u0430\u0441\u043e\u0441\u044b:"));
                pumpsGroupPanel.setMinimumSize(new Dimension(64, 64));
                pumpsGroupPanel.setPreferredSize(new Dimension(64, 64));
                pumpsGroupPanel.setLayout(new GridBagLayout());

                //---- pumpInfoLabel ----
                pumpInfoLabel.setFont(pumpInfoLabel.getFont().deriveFont(pumpInfoLabel.getFont().getSize() + 2f));
                pumpInfoLabel.setForeground(UIManager.getDefaults().getColor("textBackground"));
                pumpInfoLabel.setText("...");
                pumpInfoLabel.setBorder(BorderFactory.createTitledBorder(""));
                pumpInfoLabel.setOpaque(true);

                //---- producerLabel ----
                producerLabel.setFont(producerLabel.getFont().deriveFont(producerLabel.getFont().getStyle() | Font.BOLD, producerLabel.getFont().getSize() + 2f));
                producerLabel.setText("\u041f\u0440\u043e\u0438\u0437\u0432\u043e\u0434\u0438\u0442\u0435\u043b\u044c");
                producerLabel.setHorizontalTextPosition(SwingConstants.LEADING);

                //---- typeLabel ----
                typeLabel.setFont(typeLabel.getFont().deriveFont(typeLabel.getFont().getStyle() | Font.BOLD, typeLabel.getFont().getSize() + 2f));
                typeLabel.setText("\u0422\u0438\u043f");
                typeLabel.setHorizontalTextPosition(SwingConstants.LEADING);

                //---- producerBox ----
                producerBox.setEditable(true);
                // Placeholder list; the constructor installs Pump.pumpProducer as the real model.
                producerBox.setFont(producerBox.getFont().deriveFont(producerBox.getFont().getStyle() | Font.BOLD, producerBox.getFont().getSize() + 4f));
                producerBox.setModel(new DefaultComboBoxModel<>(new String[] {
                    "BOSH"
                }));
                producerBox.setMaximumSize(new Dimension(164, 164));
                producerBox.setMinimumSize(new Dimension(26, 26));
                producerBox.setRequestFocusEnabled(true);
                producerBox.addActionListener(listener);
                producerBox.addPropertyChangeListener(listener);

                //---- typeBox ----
                typeBox.setEditable(true);
                typeBox.setFont(typeBox.getFont().deriveFont(typeBox.getFont().getStyle() | Font.BOLD, typeBox.getFont().getSize() + 4f));
                // Placeholder list; producerChanged replaces it with the type names for the chosen
                // producer from Pump.pumpType.
                typeBox.setModel(new DefaultComboBoxModel<>(new String[] {
                    "CP1",
                    "CP2",
                    "CP3",
                    "CP4"
                }));
                typeBox.setMaximumSize(new Dimension(164, 164));
                typeBox.setMinimumSize(new Dimension(26, 26));
                typeBox.setRequestFocusEnabled(true);
                typeBox.addActionListener(listener);
                typeBox.addPropertyChangeListener(listener);

                //---- nameField ----
                nameField.setFont(nameField.getFont().deriveFont(nameField.getFont().getStyle() | Font.BOLD, nameField.getFont().getSize() + 4f));

                //---- pumpList ----
                pumpList.setFont(pumpList.getFont().deriveFont(pumpList.getFont().getStyle() | Font.BOLD, pumpList.getFont().getSize() + 4f));
                // Single selection, so getSelectedValue is the only pump any handler works on.
                pumpList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
                pumpList.setComponentPopupMenu(pumpPopup);
                pumpList.setVisibleRowCount(5);
                listScroll.setViewportView(pumpList);

                GroupLayout controlPanelLayout = new GroupLayout(controlPanel);
                controlPanel.setLayout(controlPanelLayout);
                controlPanelLayout.setHorizontalGroup(
                    controlPanelLayout.createParallelGroup()
                        .add(controlPanelLayout.createSequentialGroup()
                            .addContainerGap()
                            .add(controlPanelLayout.createParallelGroup(GroupLayout.LEADING)
                                .add(producerLabel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                                .add(producerBox, 0, 0, Short.MAX_VALUE)
                                .add(typeLabel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                                .add(typeBox, 0, 0, Short.MAX_VALUE))
                            .addContainerGap())
                        .add(GroupLayout.TRAILING, nameField)
                        .add(GroupLayout.TRAILING, listScroll, GroupLayout.PREFERRED_SIZE, 0, Short.MAX_VALUE)
                );
                controlPanelLayout.setVerticalGroup(
                    controlPanelLayout.createParallelGroup()
                        .add(controlPanelLayout.createSequentialGroup()
                            .add(producerLabel)
                            .add(0, 0, 0)
                            .add(producerBox, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                            .add(0, 0, 0)
                            .add(typeLabel)
                            .add(0, 0, 0)
                            .add(typeBox, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                            .addPreferredGap(LayoutStyle.RELATED)
                            .add(nameField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                            .addPreferredGap(LayoutStyle.RELATED)
                            .add(listScroll, GroupLayout.DEFAULT_SIZE, 147, Short.MAX_VALUE)
                            .addContainerGap())
                );
            }

            //======== boosterPanel ========
            {
                boosterPanel.setLayout(new GridBagLayout());

                //---- modeCombo ----
                modeCombo.setFont(modeCombo.getFont().deriveFont(modeCombo.getFont().getStyle() | Font.BOLD, modeCombo.getFont().getSize() + 4f));
                // Placeholder model; the constructor replaces it with producerComboModel, whose
                // items are Integer voltages.
                modeCombo.setModel(new DefaultComboBoxModel<>(new String[] {
                    "24"
                }));
                modeCombo.setMaximumSize(new Dimension(164, 164));
                modeCombo.setMinimumSize(new Dimension(26, 26));
                modeCombo.addActionListener(listener);
                boosterPanel.add(modeCombo, new GridBagConstraints(1, 1, 1, 1, 1.0, 0.0,
                    GridBagConstraints.NORTH, GridBagConstraints.HORIZONTAL,
                    new Insets(0, 0, 0, 0), 8, 0));

                //---- voltageLabel ----
                voltageLabel.setFont(voltageLabel.getFont().deriveFont(voltageLabel.getFont().getStyle() | Font.BOLD, voltageLabel.getFont().getSize() + 4f));
                voltageLabel.setText("\u041d\u0430\u043f\u0440\u044f\u0436\u0435\u043d\u0438\u0435");
                voltageLabel.setHorizontalTextPosition(SwingConstants.LEADING);
                boosterPanel.add(voltageLabel, new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0,
                    GridBagConstraints.NORTH, GridBagConstraints.HORIZONTAL,
                    new Insets(3, 3, 3, 3), 0, 0));

                //---- rotationLabel ----
                rotationLabel.setFont(rotationLabel.getFont().deriveFont(rotationLabel.getFont().getStyle() | Font.BOLD, rotationLabel.getFont().getSize() + 4f));
                rotationLabel.setText("\u0412\u0440\u0430\u0449\u0435\u043d\u0438\u0435");
                rotationLabel.setHorizontalTextPosition(SwingConstants.LEADING);
                boosterPanel.add(rotationLabel, new GridBagConstraints(0, 3, 1, 1, 0.0, 0.0,
                    GridBagConstraints.NORTH, GridBagConstraints.HORIZONTAL,
                    new Insets(3, 3, 3, 3), 0, 0));

                //---- rotationBox ----
                rotationBox.setFont(rotationBox.getFont().deriveFont(rotationBox.getFont().getStyle() | Font.BOLD, rotationBox.getFont().getSize() + 4f));
                rotationBox.setModel(new DefaultComboBoxModel<>(new String[] {
                    "\u043b\u0435\u0432\u043e\u0435",
                    "\u043f\u0440\u0430\u0432\u043e\u0435"
                }));
                // Starts at index 1, which becomes rotation code 2 wherever a rotation is derived
                // as index + 1.
                rotationBox.setSelectedIndex(1);
                rotationBox.setMaximumSize(new Dimension(164, 164));
                rotationBox.setMinimumSize(new Dimension(26, 26));
                rotationBox.addActionListener(listener);
                boosterPanel.add(rotationBox, new GridBagConstraints(1, 3, 1, 1, 1.0, 0.0,
                    GridBagConstraints.NORTH, GridBagConstraints.HORIZONTAL,
                    new Insets(0, 0, 0, 0), 8, 0));

                //---- boosterControlLabel ----
                boosterControlLabel.setFont(boosterControlLabel.getFont().deriveFont(boosterControlLabel.getFont().getStyle() | Font.BOLD, boosterControlLabel.getFont().getSize() + 4f));
                boosterControlLabel.setText("\u0423\u043f\u0440\u0430\u0432\u043b\u0435\u043d\u0438\u0435 \u043f\u043e\u0434\u043a\u0430\u0447\u043a\u043e\u0439");
                boosterPanel.add(boosterControlLabel, new GridBagConstraints(0, 5, 2, 1, 0.0, 0.0,
                    GridBagConstraints.NORTH, GridBagConstraints.HORIZONTAL,
                    new Insets(3, 3, 3, 3), 0, 0));

                //---- boostControlCombo ----
                boostControlCombo.setFont(boostControlCombo.getFont().deriveFont(boostControlCombo.getFont().getStyle() | Font.BOLD, boostControlCombo.getFont().getSize() + 4f));
                boostControlCombo.setMaximumRowCount(20);
                // Three options by index: swapPumpType tries to enable the booster only for index
                // 1, startTest passes true only when the index is neither 1 nor 2, and resetForm
                // chooses 2 or 0 by pump type.
                boostControlCombo.setModel(new DefaultComboBoxModel<>(new String[] {
                    "<html><center><b>Запуск вместе<tr>с ТНВД</b></html>",
                    "<html><b>Постоянно включено</b></html>",
                    "<html><b>Отключено</b></html>"
                }));
                boostControlCombo.setInheritsPopupMenu(true);
                boostControlCombo.addActionListener(listener);
                boosterPanel.add(boostControlCombo, new GridBagConstraints(0, 6, 2, 1, 1.0, 0.0,
                    GridBagConstraints.NORTH, GridBagConstraints.HORIZONTAL,
                    new Insets(0, 0, 0, 0), 0, 0));
                boosterPanel.add(separator, new GridBagConstraints(0, 4, 2, 1, 0.0, 0.0,
                    GridBagConstraints.NORTH, GridBagConstraints.HORIZONTAL,
                    new Insets(3, 3, 3, 3), 0, 0));
            }

            GroupLayout pumpsPanelLayout = new GroupLayout(pumpsPanel);
            pumpsPanel.setLayout(pumpsPanelLayout);
            pumpsPanelLayout.setHorizontalGroup(
                pumpsPanelLayout.createParallelGroup()
                    .add(pumpsPanelLayout.createSequentialGroup()
                        .addContainerGap()
                        .add(pumpsPanelLayout.createParallelGroup()
                            .add(boosterPanel, GroupLayout.DEFAULT_SIZE, 197, Short.MAX_VALUE)
                            .add(GroupLayout.TRAILING, pumpInfoLabel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                            .add(controlPanel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
                        .addContainerGap())
            );
            pumpsPanelLayout.setVerticalGroup(
                pumpsPanelLayout.createParallelGroup()
                    .add(pumpsPanelLayout.createSequentialGroup()
                        .add(controlPanel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                        .addPreferredGap(LayoutStyle.RELATED)
                        .add(pumpInfoLabel, GroupLayout.PREFERRED_SIZE, 68, GroupLayout.PREFERRED_SIZE)
                        .addPreferredGap(LayoutStyle.RELATED)
                        .add(boosterPanel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
            );
            pumpsGroupPanel.add(pumpsPanel, new GridBagConstraints(0, 0, 2, 2, 1.0, 1.0,
                GridBagConstraints.FIRST_LINE_START, GridBagConstraints.BOTH,
                new Insets(0, 0, 0, 0), 0, 0));
        }
        mainSplit.setLeftComponent(pumpsGroupPanel);
        getContentPane().add(mainSplit, BorderLayout.CENTER);

        //======== menuBar ========
        {

            //======== fileMenu ========
            {
                fileMenu.setText("\u0424\u0430\u0439\u043b");

                //---- exitItem ----
                exitItem.setText("\u0412\u044b\u0445\u043e\u0434");
                exitItem.addActionListener(listener);
                fileMenu.add(exitItem);
            }
            menuBar.add(fileMenu);

            //======== settingsMenu ========
            {
                settingsMenu.setText("\u0423\u0441\u0442\u0430\u043d\u043e\u0432\u043a\u0438");

                //---- connectionParamsItem ----
                connectionParamsItem.setText("\u041f\u0430\u0440\u0430\u043c\u0435\u0442\u0440\u044b \u043f\u043e\u0434\u043a\u043b\u044e\u0447\u0435\u043d\u0438\u044f");
                connectionParamsItem.addActionListener(listener);
                settingsMenu.add(connectionParamsItem);

                //---- freePortItem ----
                freePortItem.setText("\u041e\u0441\u0432\u043e\u0431\u043e\u0434\u0438\u0442\u044c \u043f\u043e\u0440\u0442");
                freePortItem.addActionListener(listener);
                settingsMenu.add(freePortItem);
                settingsMenu.add(menuSeparator1);

                //======== fontSizeMenu ========
                {
                    fontSizeMenu.setText("\u0420\u0437\u043c\u0435\u0440 \u0448\u0440\u0438\u0444\u0442\u0430");

                    //---- fontSize8Item ----
                    fontSize8Item.setSelected(true);
                    fontSize8Item.setText("8");
                    fontSize8Item.addActionListener(listener);
                    fontSizeMenu.add(fontSize8Item);

                    //---- fontSize10Item ----
                    fontSize10Item.setSelected(true);
                    fontSize10Item.setText("10");
                    fontSize10Item.addActionListener(listener);
                    fontSizeMenu.add(fontSize10Item);

                    //---- fontSize12Item ----
                    fontSize12Item.setSelected(true);
                    fontSize12Item.setText("12");
                    fontSize12Item.addActionListener(listener);
                    fontSizeMenu.add(fontSize12Item);

                    //---- fontSize14Item ----
                    fontSize14Item.setSelected(true);
                    fontSize14Item.setText("14");
                    fontSize14Item.addActionListener(listener);
                    fontSizeMenu.add(fontSize14Item);

                    //---- fontSize16Item ----
                    fontSize16Item.setSelected(true);
                    fontSize16Item.setText("16");
                    fontSize16Item.addActionListener(listener);
                    fontSizeMenu.add(fontSize16Item);

                    //---- fontSize18Item ----
                    fontSize18Item.setSelected(true);
                    fontSize18Item.setText("18");
                    fontSize18Item.addActionListener(listener);
                    fontSizeMenu.add(fontSize18Item);

                    //---- fontSize20Item ----
                    fontSize20Item.setSelected(true);
                    fontSize20Item.setText("20");
                    fontSize20Item.addActionListener(listener);
                    fontSizeMenu.add(fontSize20Item);

                    //---- fontSize22Item ----
                    fontSize22Item.setSelected(true);
                    fontSize22Item.setText("22");
                    fontSize22Item.addActionListener(listener);
                    fontSizeMenu.add(fontSize22Item);
                }
                settingsMenu.add(fontSizeMenu);
                settingsMenu.add(menuSeparator2);

                //---- menuNew ----
                menuNew.setText("\u0420\u0435\u043a\u0432\u0438\u0437\u0438\u0442\u044b \u043e\u0440\u0433\u0430\u043d\u0438\u0437\u0430\u0446\u0438\u0438");
                menuNew.addActionListener(listener);
                settingsMenu.add(menuNew);
            }
            menuBar.add(settingsMenu);

            //======== extraMenu ========
            {
                extraMenu.setText("\u0414\u043e\u043f\u043e\u043b\u043d\u0438\u0442\u0435\u043b\u044c\u043d\u043e");

                //---- resetControllerItem ----
                resetControllerItem.setBackground(new Color(255, 204, 0));
                resetControllerItem.setText("\u0421\u0431\u0440\u043e\u0441 \u043a\u043e\u043d\u0442\u0440\u043e\u043b\u043b\u0435\u0440\u0430");
                resetControllerItem.addActionListener(listener);
                extraMenu.add(resetControllerItem);
            }
            menuBar.add(extraMenu);
        }
        // The menu bar goes in before pack, so its height is included in the packed frame size.
        setJMenuBar(menuBar);

        pack();
    }

	    private ButtonGroup buttonGroup;
	    private JCheckBox checkBox1;
	    private JCheckBox autoCheck2;
	    private JCheckBox logCheck;
	    private JPopupMenu pumpPopup;
	    private JMenuItem addPumpItem;
	    private JMenuItem editItem;
	    private JMenuItem deleteItem;
	    private JPopupMenu testPlanPopup;
	    private JMenuItem addTestPlanItem;
	    private JMenuItem editTestPlanItem;
	    private JMenuItem copyItem;
	    private JPopupMenu resultsPopup;
	    private JMenuItem deleteResultsItem;
	    private JPanel statusBar;
	    JLabel errorLabel;
	    JRadioButton radioOff;
	    JRadioButton portRadio;
	    private JLabel clockLabel;
	    private JPanel mainPanel;
	    private JPanel levelPanel;
	    private PulsePressureChart graphPanel;
	    private JCheckBox autoCheck;
	    private JLabel levelLabel;
	    private JComboBox<String> comboBox;
	    private JLabel frequencyLabel;
	    private JComboBox<String> fillBox;
	    private JPanel rightPanel;
	    JPanel innerPanel;
	    private JPanel revolutionsPanel;
	    private JLabel revolutionsLabel;
	    JLabel revolutionsValue;
	    JPanel lowPressureCapPanel;
	    private JLabel lowPressureValveTitle;
	    private JPanel efficiencyPanel;
	    private JLabel efficiencyLabel;
	    JLabel efficiencyValue;
	    private JLabel currentLabel;
	    JLabel currentValue;
	    private JLabel frequencyLabelSmall;
	    JLabel frequencyValue;
	    JPanel sectionOffPanel;
	    private JLabel valveOffTitle;
	    private JPanel currentPanel;
	    private JLabel currentSmallLabel;
	    JLabel currentValueDisplay;
	    JPanel hp0Panel;
	    private JLabel hp0SensorTitle;
	    private JPanel rotationsPanel;
	    private JLabel rotationsLabel;
	    JLabel rotationsValue;
	    private JPanel performancePanel;
	    private JLabel performanceTitle;
	    private JPanel pumpPanel;
	    private JLabel railLabel;
	    JLabel railValue;
	    private JLabel pumpLabel;
	    JLabel pumpValue;
	    JPanel lowPressurePanel;
	    private JLabel lowPressureTitle;
	    private JPanel dmvPanel;
	    private JLabel dmv1Label;
	    JLabel dmv1Value;
	    private JLabel dmv2Label;
	    JLabel dmv2Value;
	    private JProgressBar progressBar;
	    private JLabel statusLabel;
	    private JPanel sensorPanel;
	    DutyDRV dutyDrv;
	    Power power;
	    PressureGauge dutyView;
	    TemperatureTank temperatureTank;
	    private JLabel infoLabel;
	    TemperaturePump temperaturePump;
	    TemperatureRail temperatureRail;
	    private JSplitPane mainSplit;
	    private JPanel controlPanel2;
	    private JPanel startStopPanel;
	    private JButton runButton;
	    private JButton stopButton;
	    private JPanel testsPanel;
	    private JScrollPane listScrollPane;
	    JTable testTable;
	    private JPanel buttonsPanel;
	    private JButton clearButton;
	    private JButton copyButton;
	    private JButton deleteButton;
	    private JButton actionButton;
	    private JLabel spacerLabel;
	    private JPanel resultPanel;
	    private JLabel numberLabel;
	    private JComboBox historyBox;
	    private JTextField nameField2;
	    private JLabel resultsLabel;
	    private JPanel testOptionsPanel;
	    JPanel bottomPanel;
	    JPanel pump12Panel;
	    private JToggleButton pump2Toggle;
	    private JToggleButton firstToggle;
	    private JLabel pumpSelectLabel;
	    JPanel leftPanel;
	    private JToggleButton notUsedToggle;
	    private JLabel sectionOffLabel;
	    private JPanel pumpsGroupPanel;
	    private JPanel pumpsPanel;
	    private JLabel pumpInfoLabel;
	    private JPanel controlPanel;
	    private JLabel producerLabel;
	    private JLabel typeLabel;
	    private JComboBox<String> producerBox;
	    JComboBox typeBox;
	    private JTextField nameField;
	    private JScrollPane listScroll;
	    JList pumpList;
	    private JPanel boosterPanel;
	    private JComboBox<String> modeCombo;
	    private JLabel voltageLabel;
	    private JLabel rotationLabel;
	    private JComboBox rotationBox;
	    private JLabel boosterControlLabel;
	    private JComboBox boostControlCombo;
	    private JSeparator separator;
	    private JMenuBar menuBar;
	    private JMenu fileMenu;
	    private JMenuItem exitItem;
	    private JMenu settingsMenu;
	    private JMenuItem connectionParamsItem;
	    private JMenuItem freePortItem;
	    private JPopupMenu.Separator menuSeparator1;
	    private JMenu fontSizeMenu;
	    private JCheckBoxMenuItem fontSize8Item;
	    private JCheckBoxMenuItem fontSize10Item;
	    private JCheckBoxMenuItem fontSize12Item;
	    private JCheckBoxMenuItem fontSize14Item;
	    private JCheckBoxMenuItem fontSize16Item;
	    private JCheckBoxMenuItem fontSize18Item;
	    private JCheckBoxMenuItem fontSize20Item;
	    private JCheckBoxMenuItem fontSize22Item;
	    private JPopupMenu.Separator menuSeparator2;
	    private JMenuItem menuNew;
	    private JMenu extraMenu;
	    private JMenuItem resetControllerItem;

    /**
     * Ends the program from the exit menu item or the window close button. A run still in progress
     * is only logged, not stopped. Frame bounds, divider, search text and the 1-based producer and
     * type are written while the database connection is still open, then both connections are
     * closed, the controller stopped and its port closed, and System.exit(0) ends the process.
     */
    private void exitApp() {
        if (pumpView != null && !pumpView.isDone() && !pumpView.isCancelled()) {
            LOG.error("Аварийное выключение программы!");
        }
        SwingHelper.saveFrameState(this);
        SwingHelper.saveSplitPane(mainSplit);
        DatabaseManager2.setSetting("TXT_PUMP", nameField.getText());

        DatabaseManager2.setSetting("PRODUCER", String.valueOf(producerBox.getSelectedIndex() + 1));
        DatabaseManager2.setSetting("PUMP_TYPE", String.valueOf(typeBox.getSelectedIndex() + 1));

        DatabaseManager.closeConnection();
        DatabaseManager2.closeConnection();
        controller.stop();
        controller.closePort();
        System.exit(0);
    }

    /**
     * Runs when typeBox fires. Applies the pump type to the controller and the booster combo only
     * when the type index differs from comboIndex, then clears the search text, filters again,
     * selects the first pump and queues finishReset to run later on the event thread.
     */
    private void resetForm() {
        if (typeBox.getSelectedIndex() >= 0) {
            if (comboIndex != typeBox.getSelectedIndex()) {
                comboIndex = typeBox.getSelectedIndex();
                if (typeBox.getSelectedIndex() >= 0) {
                    String select = typeBox.getSelectedItem().toString();
                    // Text to code: "HP0" gives 0, "CP1" gives 1, "CP2" gives 2, and anything
                    // else, such as "CP3" or "CP4", gives 3.
                    int pumpType = select.equals("HP0") ? 0
                            : select.equals("CP1") ? 1 : select.equals("CP2") ? 2 : 3;
                    // Types 0 and 2 start with booster option 2, the others with option 0; each
                    // setSelectedIndex fires the booster combo's action listener and so runs
                    // swapPumpType.
                    if (pumpType == 0 || pumpType == 2) {
                        boostControlCombo.setSelectedIndex(2);
                    } else {
                        boostControlCombo.setSelectedIndex(0);
                    }
                    controller.setPumpType(pumpType);
                }
            }
        }
        nameField.setText("");
        pumpFilterList.refresh();
        pumpList.clearSelection();
        if (pumpList.getModel().getSize() > 0) {
            pumpList.setSelectedIndex(0);
        }
        // invokeLater defers finishReset until the events queued by the selection change above
        // have been handled.
        SwingUtilities.invokeLater(new Runnable() {
            @Override
            public void run() {
                FrMainPump.finishReset(FrMainPump.this);
            }
        });
    }

    /**
     * Runs when toggle "1" is clicked: if it is now selected, toggle "2" is cleared, so clicking
     * "1" while "2" is on leaves only "1". Each toggle is then painted half-transparent green if
     * selected and half-transparent red otherwise.
     */
    private void selectFirstToggle() {
        JToggleButton[] buttons = new JToggleButton[] { firstToggle, pump2Toggle };
        if (firstToggle.isSelected()) {
            pump2Toggle.setSelected(false);
        }
        for (int i = 0; i < buttons.length; i++) {
            JToggleButton item;
            if ((item = buttons[i]).isSelected()) {
                item.setBackground(SwingHelper.withAlpha(new Color(0, 255, 0).brighter(), 0.5f));
            } else {
                item.setBackground(SwingHelper.withAlpha(new Color(255, 51, 51).brighter(), 0.5f));
            }
        }
    }

    /**
     * Mirror of selectFirstToggle: selecting "2" clears "1", then both are repainted green or red
     * by state.
     */
    private void selectSecondToggle() {
        JToggleButton[] buttons = new JToggleButton[] { firstToggle, pump2Toggle };
        if (pump2Toggle.isSelected()) {
            firstToggle.setSelected(false);
        }
        for (int i = 0; i < buttons.length; i++) {
            JToggleButton item;
            if ((item = buttons[i]).isSelected()) {
                item.setBackground(SwingHelper.withAlpha(new Color(0, 255, 0).brighter(), 0.5f));
            } else {
                item.setBackground(SwingHelper.withAlpha(new Color(255, 51, 51).brighter(), 0.5f));
            }
        }
    }

    /**
     * Colour and text follow the toggle state: unselected shows one fixed label on green, selected
     * shows the other on red.
     */
    private void updateUsageToggle() {
        if (!notUsedToggle.isSelected()) {
            notUsedToggle.setBackground(SwingHelper.withAlpha(Color.GREEN.brighter().brighter(), 0.5f));
            notUsedToggle.setText("Не используется");
        } else {
            notUsedToggle.setBackground(SwingHelper.withAlpha(new Color(255, 51, 51).brighter(), 0.5f));
            notUsedToggle.setText("Используется");
        }
    }

    /**
     * Applies the booster option to the controller, waiting 20 ms before each command. It always
     * sends the disable command first; only for option 1 does it then try enablePumpAndWait. If
     * that fails, it disables again, sends a raw mode command, logs the outcome, falls back to
     * option 0 and, for a user-made change, shows an error dialog. It returns at once without
     * engine control.
     */
    private void swapPumpType(ActionEvent event) {

        if (!engineControl) {
            return;
        }
        try {
            Thread.sleep(20);
        } catch (Exception ex) {
            LOG.error("", ex);
        }
        controller.sendSwapPumpDisable();
        if (boostControlCombo.getSelectedIndex() == 1) {
            try {
                Thread.sleep(20);
            } catch (Exception ex) {
                LOG.error("", ex);
            }
            if (!controller.enablePumpAndWait()) {
                try {
                    Thread.sleep(20);
                } catch (Exception ex) {
                    LOG.error("", ex);
                }
                controller.sendSwapPumpDisable();
                try {
                    Thread.sleep(20);
                } catch (Exception ex) {
                    LOG.error("", ex);
                }
                // busy3 is cleared before the command and read after awaitResponse; a false value
                // afterwards is logged as a failure to set the mode.
                controller.busy3 = false;
                if (controller.startCommand("sendSwapPumpType")) {
                    // The two command bytes are sent exactly as given.
                    if (controller.sender.send(new int[] { 0x56, 0x81 })) {
                        PumpController.LOG.info("Отправлено команду \"Установка режима работы насоса подкачки\" ...");
                        controller.awaitResponse("sendSwapPumpType");
                        if (!controller.busy3) {
                            PumpController.LOG.error(
                                    "Не удалось установить \"Режим работы насоса подкачки\" ...");
                        }
                    } else {
                        PumpController.LOG.error("Не удалось отправить команду \"Установка режима работы насоса подкачки\" ...");
                    }
                } else {
                    PumpController.LOG.error("Не удалось отправить команду \"Установка режима работы насоса подкачки\""
                            + ", система занята обработкой другой команды ...");
                }
                boolean sent = controller.busy3;

                // Falls back to option 0. This setSelectedIndex fires the combo's listener again,
                // which re-enters this method and, with index 0, only sends the disable command.
                boostControlCombo.setSelectedIndex(0);
                // A null event marks a call made from code, such as the one in the constructor,
                // where no dialog is wanted.
                if (event != null) {
                    JOptionPane.showMessageDialog(null, "Не удалось указать режим работы насоса подкачки!",
                            "Ошибка:", JOptionPane.ERROR_MESSAGE);
                }
            }
        }
    }

    /**
     * Rebuilds entries for a pump: keeps or creates entry 0 as the in-memory snapshot, drops every
     * stored entry, then re-reads the stored rows from tb_pump_hist. A null pump changes nothing.
     */
    private void loadHistory(Pump pump) {
            if (pump == null) {
                return;
            }

            // Clearing the selection fires loadFromHistory with index -1, which does nothing, so
            // no entry is loaded while the list changes.
            historyBox.setSelectedIndex(-1);

            // Entry 0 is created only when entries is empty. The pump selection listener clears
            // the list first, so the snapshot is rebuilt for each newly selected pump, while the
            // reload after a run keeps the existing entry 0.
            if (entries.isEmpty()) {
                String data = null;
                ObjectMapper mapper;

                (mapper = new ObjectMapper()).configure(SerializationFeature.INDENT_OUTPUT, true);
                try {
                    // If serialising fails the error is logged and data stays null, and
                    // loadFromHistory later skips an entry with no JSON.
                    data = mapper.writeValueAsString(pump);
                } catch (JsonProcessingException ex) {
                    LOG.error("", ex);
                }
                entries.add(new HistoryEntry(-1, 0L, null, data));
            }

            // Drops every stored entry, keeping only the snapshot at index 0, before reading them
            // again.
            while (entries.size() > 1) {
                entries.remove(1);
            }

            // Rows match the pump's local flag and composite key and come newest first, so entry 1
            // is always the most recent stored result.
            try (NamedStatement stmt = new NamedStatement("SELECT id,              verstamp,            description   FROM tb_pump_hist WHERE local = :local     AND key = :key ORDER BY verstamp DESC",
                    DatabaseManager2.getConnection())) {
                ResultSet rs;
                String key;
                // Concatenates the codes as text: producer 1, type 2 and name "CP2-XXX" give
                // "12CP2-XXX". A null producer or type contributes "0", and so does a null name.
                key = "" + (pump.getProducer() == null ? 0 : pump.getProducer().intValue())
                        + (pump.getType() == null ? 0 : pump.getType().intValue())
                        + (pump.getName() == null ? 0 : pump.getName());
                stmt.setParameter("local", Integer.valueOf(pump.isLocal() ? 1 : 0));
                stmt.setParameter("key", key);

                rs = stmt.executeQuery();
                while (rs.next()) {
                    // Stored entries carry their row id and no JSON; the text shown beside the
                    // date is the row's description.
                    entries.add(new HistoryEntry(rs.getInt("ID"), rs.getTimestamp("verstamp").getTime(),
                            rs.getString("description"), null));
                }
            } catch (SQLException ex) {
                // A query failure is logged and leaves whatever entries were added before it.
                LOG.error("", ex);
            }
    }

    /**
     * Opens both database connections, switches to Nimbus when it is installed, applies the saved
     * default font size (10 when missing or unreadable), then suspends and starts the controller
     * before building the frame on the event thread.
     */
    public static void main(String[] args) {
        DatabaseManager2.getConnection();
        DatabaseManager.getConnection();

        try {
            // Looks Nimbus up by name among the installed look-and-feels; if it is absent the
            // default look-and-feel stays, and any failure is logged at SEVERE.
            for (UIManager.LookAndFeelInfo info : UIManager.getInstalledLookAndFeels()) {
                if ("Nimbus".equals(info.getName())) {
                    UIManager.setLookAndFeel(info.getClassName());
                    break;
                }
            }
        } catch (ClassNotFoundException ex) {
            java.util.logging.Logger.getLogger(FrMainPump.class.getName()).log(Level.SEVERE, null, ex);
        } catch (InstantiationException ex) {
            java.util.logging.Logger.getLogger(FrMainPump.class.getName()).log(Level.SEVERE, null, ex);
        } catch (IllegalAccessException ex) {
            java.util.logging.Logger.getLogger(FrMainPump.class.getName()).log(Level.SEVERE, null, ex);
        } catch (UnsupportedLookAndFeelException ex) {
            java.util.logging.Logger.getLogger(FrMainPump.class.getName()).log(Level.SEVERE, null, ex);
        }

        Integer size = null;
        try {
            // A value that is not an integer, such as "abc", throws in Integer.valueOf; the error
            // is logged, size stays null and the default of 10 is used.
            if (DatabaseManager2.getSetting("DEFAULT_FONT_SIZE") != null
                    && !DatabaseManager2.getSetting("DEFAULT_FONT_SIZE").isEmpty()) {
                size = Integer.valueOf(DatabaseManager2.getSetting("DEFAULT_FONT_SIZE"));
            }
        } catch (Exception ex) {
            LOG.error("", ex);
        }
        if (size == null) {
            size = 10;
        }
        SwingHelper.setDefaultFontSize((float) size.intValue());

        // Sets the Nimbus palette colour nimbusOrange to a darker green before any component
        // exists.
        UIManager.put("nimbusOrange", Color.GREEN.darker());

        // Started suspended; the constructor resumes it once its listeners and flags are in place.
        controller.setSuspended(true);
        controller.start();

        java.awt.EventQueue.invokeLater(new Runnable() {
            public void run() {
                new FrMainPump().setVisible(true);
            }
        });
    }

    /**
     * Starts a run after checks in this order: at least one test ticked, a level chosen, the
     * controller suspended, a voltage chosen and the stand connected. Each failed check shows a
     * dialog and returns. It then builds a PumpTestTask from the selected or a temporary pump and
     * the form's options and runs it.
     */
    static void startTest(FrMainPump pump) {
        int selectedCount = 0;
        // Counts tests with their check box column set; none aborts with a message and focus moves
        // to the level combo.
        for (PumpTest test : PumpTest.data) {
            if (test.isSelected()) {
                selectedCount++;
            }
        }
        if (selectedCount <= 0) {
            JOptionPane.showMessageDialog(null, "Не указано тесты для проверки!",
                    "Ошибка запуска теста:", JOptionPane.ERROR_MESSAGE);
            pump.comboBox.requestFocusInWindow();
            return;
        }
        // The chart is cleared before the level check, so a refused start still leaves it empty.
        pump.graphPanel.clear();
        if (pump.comboBox.getSelectedIndex() < 0) {
            JOptionPane.showMessageDialog(null, "Неверно указано уровень осцилограммы давления!",
                    "Ошибка запуска теста:", JOptionPane.ERROR_MESSAGE);
            pump.comboBox.requestFocusInWindow();
            return;
        }
        // 0 - both pumps, 1 - first only, 2 - second only, -1 - none
        Integer pumpSelection = pump.firstToggle.isSelected() && pump.pump2Toggle.isSelected() ? 0
                : pump.firstToggle.isSelected() ? 1 : pump.pump2Toggle.isSelected() ? 2 : -1;
        // wait until the controller has been suspended
        while (controller.active) {
            // Keeps requesting suspension and sleeps 10 ms between checks until the controller
            // reports it is no longer active; the thread that delivered the click waits inside
            // this loop.
            controller.setSuspended(true);
            try {
                Thread.sleep(10L);
            } catch (InterruptedException ex) {
                LOG.error("{}", ex);
            }
        }
        // Commands are disabled exactly when the controller is not connected.
        controller.setDisableCommand(Boolean.valueOf(!controller.isConnected()));
        if (pump.modeCombo.getSelectedIndex() < 0) {
            JOptionPane.showMessageDialog(pump, "Неверно указано напряжение!", "Ошибка:",
                    JOptionPane.ERROR_MESSAGE);
            pump.modeCombo.requestFocusInWindow();
            return;
        }
        // Disabling runButton fires its property listener, which locks the form; the not-connected
        // branch enables it again and so unlocks it.
        pump.runButton.setEnabled(false);
        if (!controller.isConnected()) {
            JOptionPane.showMessageDialog(null, "Стенд не отвечает!",
                    "Ошибка во время проверки стенда!", JOptionPane.ERROR_MESSAGE);
            pump.runButton.setEnabled(true);
            return;
        }
        Pump selectedValue;
        // Without a selected pump, a temporary Pump is built from the combos: producer and type as
        // 1-based indexes, power from the Integer voltage and rotation as index + 1. Example: 24 V
        // and rotationBox index 1 give power 24 and rotation 2.
        if (pump.pumpList.getSelectedValue() != null) {
            selectedValue = (Pump) pump.pumpList.getSelectedValue();
        } else {
            selectedValue = new Pump();
            selectedValue.setProducer(pump.producerBox.getSelectedIndex() + 1);
            selectedValue.setType(pump.typeBox.getSelectedIndex() + 1);
            selectedValue.setPower(((Number) pump.modeCombo.getSelectedItem()).intValue());
            selectedValue.setRotation(pump.rotationBox.getSelectedIndex() + 1);
        }
        // The task gets the rail and pump value labels, the gauge, runButton, table, chart and
        // progress bar, plus the options: oscillogram flag, level and fill indexes, valve
        // selection, usage flag (1 when notUsedToggle is selected) and a booster flag that is true
        // only when boostControlCombo's index is neither 1 nor 2.
        pump.pumpView = new PumpTestTask(controller, selectedValue, new JLabel[] { pump.railValue, pump.pumpValue },
                pump.dutyView, pump.runButton, pump.testTable, pump.graphPanel,
                pump.autoCheck.isSelected(), pump.comboBox.getSelectedIndex(), pump.fillBox.getSelectedIndex(),
                pumpSelection, pump.notUsedToggle.isSelected() ? 1 : 0,
                pump.boostControlCombo.getSelectedIndex() != 1 && pump.boostControlCombo.getSelectedIndex() != 2,
                pump.progressBar);
        // Arms the history export that onRunButtonPropertyChange performs once runButton is
        // enabled again.
        pump.exportPending = true;
        pump.pumpView.execute();
    }

    /**
     * Cancels the pending history export, disables stopButton and hands the actual stop to a new
     * StopWorker. The time logged here covers only scheduling the worker; done logs the full
     * duration.
     */
    static void stopTest(FrMainPump pump) {
        pump.exportPending = false;
        LOG.debug("press btStop");
        long startTime = System.currentTimeMillis();
        LOG.error("НАЖАТО КНОПКУ СТОП!!!");
        pump.stopButton.setEnabled(false);
        pump.new StopWorker().execute();
        LOG.debug("start StopProcess {}", Long.valueOf(System.currentTimeMillis() - startTime));
        LOG.error("НАЖАТО КНОПКУ СТОП!!!");
    }

    /**
     * Opens the print dialog only when tests exist and PumpTest reports stored results; otherwise
     * shows an information message.
     */
    static void printResults(FrMainPump pump) {
        if (!PumpTest.data.isEmpty() && PumpTest.isExistsResult()) {
            PrintPreparationDialog dialog = new PrintPreparationDialog(pump, (Pump) pump.pumpList.getSelectedValue(),
                    pump.nameField2.getText());
            dialog.setVisible(true);
            int result = dialog.result;
            return;
        }
        JOptionPane.showMessageDialog(null, "Нет данных для печати!", "Информация:",
                JOptionPane.INFORMATION_MESSAGE);
    }

    /**
     * Stops an open cell edit first, so the edited value is committed before the row goes away.
     * Then deletes the test under the selection and reports the removed model row to the table.
     */
    static void deleteSelectedTest(FrMainPump pump) {
        if (pump.testTable.isEditing()) {
            pump.testTable.getCellEditor().stopCellEditing();
        }
        int modelRow;
        // No row sorter is installed, so no selection gives -1 here and nothing is deleted.
        if ((modelRow = pump.testTable.convertRowIndexToModel(pump.testTable.getSelectedRow())) >= 0) {
            PumpTest.data.get(modelRow).delete();
            ((AbstractTableModel) pump.testTable.getModel()).fireTableRowsDeleted(modelRow, modelRow);
            if (pump.testTable.getRowCount() > 0) {
                pump.testTable.getSelectionModel().setSelectionInterval(
                        pump.testTable.convertRowIndexToView(pump.testTable.getRowCount()) - 1,
                        pump.testTable.convertRowIndexToView(pump.testTable.getRowCount()) - 1);
                pump.testTable.requestFocusInWindow();
            }
        }
    }

    /**
     * Saves changed tests; a pump that is not local (or not selected) is saved as a new local pump first.
     */
    static void saveTests(FrMainPump frame) {
        // Does nothing unless at least one test has its changes flag set, which the table models
        // set when parameter cells are edited.
        boolean changed = false;
        for (PumpTest test : PumpTest.data) {
            if (test.getExistsChanges()) {
                changed = true;
                break;
            }
        }
        Pump target = null;
        if (changed) {
            if (frame.pumpList.getSelectedValue() != null) {
                Pump selected = (Pump) frame.pumpList.getSelectedValue();
                // A pump that is not local is not saved over: a new pump copying its name and
                // description becomes the target.
                if (!selected.isLocal()) {
                    target = new Pump();
                    target.setName(selected.getName());
                    target.setDescription(selected.getDescription());
                } else {
                    target = selected;
                }
            } else {
                target = new Pump();
                // The name comes from the search field, or from the type name plus "-XXX" when the
                // field is empty; type "CP2" gives "CP2-XXX".
                target.setName(frame.nameField.getText().isEmpty()
                        ? frame.typeBox.getSelectedItem().toString() + "-XXX"
                        : frame.nameField.getText());
            }
        }
        if (target != null) {
            // Only a target without an id is filled from the combos and saved: power comes from
            // the selected pump, or 12 when none is selected, then the pump is saved and marked
            // local.
            if (target.getID() == null) {
                target.setProducer(frame.producerBox.getSelectedIndex() + 1);
                target.setType(frame.typeBox.getSelectedIndex() + 1);
                target.setPower(frame.pumpList.getSelectedValue() != null
                        ? ((Pump) frame.pumpList.getSelectedValue()).getPower() : Integer.valueOf(12));
                target.setRotation(frame.rotationBox.getSelectedIndex() + 1);
                target.save();
                target.setLocal(true);
            }
            // The tests are saved from a list copied first.
            List<PumpTest> tests = new ArrayList<>();
            for (PumpTest test : PumpTest.data) {
                tests.add(test);
            }
            for (PumpTest test : tests) {
                // When the selected pump is not local, each test's id is cleared before it is
                // saved under the target.
                if (frame.pumpList.getSelectedValue() != null && !((Pump) frame.pumpList.getSelectedValue()).isLocal()) {
                    test.setID(null);
                }
                test.setPumpID(target.getID());
                // result1 and result2 are read before save and set again after it, so the measured
                // results in memory survive the save.
                Double result1 = test.getResult1();
                Double result2 = test.getResult2();
                test.save();
                test.setResult1(result1);
                test.setResult2(result2);
            }
            // After the refresh the target is found by equals and selected, which fires the pump
            // selection listener and reloads its tests; the method returns at the first match.
            frame.pumpFilterList.refresh();
            for (int i = 0; i < frame.pumpList.getModel().getSize(); i++) {
                if (((Pump) frame.pumpList.getModel().getElementAt(i)).equals(target)) {
                    frame.pumpList.getSelectionModel().clearSelection();
                    frame.pumpList.getSelectionModel().setSelectionInterval(i, i);
                    frame.pumpList.setSelectedIndex(i);
                    frame.pumpList.scrollRectToVisible(frame.pumpList.getCellBounds(i, i));
                    return;
                }
            }
        }
    }

    /**
     * Adds a new test, copying the parameters of the selected one.
     */
    static void addTest(FrMainPump frame) {
        // Appends a test to PumpTest.data in memory only; saveTests writes it out later. With a
        // row selected, its speed, pressure, amperage, frequency, angles, DMV values and flow
        // values with tolerances are copied.
        PumpTest test = new PumpTest(null);
        if (frame.pumpList.getSelectedValue() != null) {
            test.setPumpID(((Pump) frame.pumpList.getSelectedValue()).getID());
        }
        if (frame.testTable.getSelectedRow() >= 0) {
            PumpTest source = PumpTest.data.get(frame.testTable.convertRowIndexToModel(frame.testTable.getSelectedRow()));
            test.setSpeed(source.getSpeed());
            test.setSpeedVar(source.getSpeedVar());
            test.setPressure(source.getPressure());
            test.setPressureVar(source.getPressureVar());
            test.setAmperage(source.getAmperage());
            test.setFrequency(source.getFrequency());
            test.setAngle1(source.getAngle1());
            test.setAngle2(source.getAngle2());
            test.setDmv1(source.getDmv1());
            test.setDmv2(source.getDmv2());
            test.setQuantRail(source.getQuantRail());
            test.setQuantRailVar(source.getQuantRailVar());
            test.setQuantPump(source.getQuantPump());
            test.setQuantPumpVar(source.getQuantPumpVar());
        }
        // The number is one more than the largest existing item: items 1, 3 and null give 4, and
        // the name becomes "test 4". An empty list gives item 1.
        int item = 0;
        for (PumpTest existing : PumpTest.data) {
            if (existing.getItem() != null) {
                item = Math.max(existing.getItem().intValue(), item);
            }
        }
        item++;
        test.setItem(item);
        test.setName("test " + item);
        PumpTest.data.add(test);
        ((AbstractTableModel) frame.testTable.getModel()).fireTableDataChanged();
        // Selects the new last row by its model index, which equals the view index since no sorter
        // is installed, and scrolls to it.
        if (frame.testTable.getModel().getRowCount() > 0) {
            int last = frame.testTable.getModel().getRowCount() - 1;
            frame.testTable.getSelectionModel().setSelectionInterval(last, last);
            frame.testTable.scrollRectToVisible(frame.testTable.getCellRect(last, last, true));
        }
    }

    /**
     * Loads the pump stored in the selected history entry.
     */
    static void loadFromHistory(FrMainPump frame) {
        // Runs on every historyBox action; with no selection (index -1) it does nothing.
        if (frame.historyBox.getSelectedIndex() >= 0) {
            HistoryEntry entry = frame.entries.get(frame.historyBox.getSelectedIndex());
            int code = entry.code;
            String json;
            // A negative code is the snapshot entry, whose JSON is held in memory; stored entries
            // fetch theirs from the database by row id.
            if (code < 0) {
                json = entry.data;
            } else {
                json = DatabaseManager2.getPumpHistValue(code);
            }
            if (json != null && !json.isEmpty()) {
                try {
                    ObjectMapper mapper = new ObjectMapper();
                    mapper.configure(SerializationFeature.INDENT_OUTPUT, true);
                    // Fields in the JSON that Pump does not know are ignored instead of failing
                    // the read.
                    mapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
                    Pump loaded = mapper.readValue(json, Pump.class);
                    // Only a pump with an id is applied: it replaces the selected pump in
                    // Pump.data at the same position, and the voltage, rotation (stored value
                    // minus 1, so 2 selects index 1) and description field follow it before the
                    // three models redraw.
                    if (loaded != null && loaded.getID() != null) {
                        int index = Pump.data.indexOf(frame.pumpList.getSelectedValue());
                        if (index >= 0) {
                            Pump.data.set(index, loaded);
                        }
                        frame.modeCombo.setSelectedItem(loaded.getPower());
                        frame.rotationBox.setSelectedIndex(loaded.getRotation().intValue() - 1);
                        frame.nameField2.setText(entry.description);
                        frame.railTableModel.fireTableDataChanged();
                        frame.paramModel.fireTableDataChanged();
                        frame.historyModel.fireTableDataChanged();
                    }
                } catch (JsonParseException e) {
                    // Parse, mapping and other read errors are logged and leave the form
                    // unchanged.
                    LOG.error("", e);
                } catch (JsonMappingException e) {
                    LOG.error("", e);
                } catch (IOException e) {
                    LOG.error("", e);
                }
            }
        }
    }

    /**
     * Resets comboIndex so the next resetForm applies the type again, loads the type names for the
     * chosen producer from Pump.pumpType, selects the first and filters again. Selecting the type
     * fires typeBox's listener and so runs resetForm.
     */
    static void producerChanged(FrMainPump frame) {
        frame.comboIndex = -1;
        if (frame.producerBox.getSelectedIndex() >= 0) {
            frame.typeBox.setModel(new DefaultComboBoxModel<>(Pump.pumpType[frame.producerBox.getSelectedIndex()]));
            frame.typeBox.setSelectedIndex(0);
        }
        frame.filterPumps();
    }

    /**
     * Writes the chosen voltage into the selected pump in memory only; nothing is saved here.
     */
    static void powerChanged(FrMainPump frame) {
        Pump selected = (Pump) frame.pumpList.getSelectedValue();
        if (selected != null && frame.modeCombo.getSelectedIndex() != -1) {
            selected.setPower((Integer) frame.modeCombo.getSelectedItem());
        }
    }

    /**
     * Rotation code is index + 1, so index 1 writes rotation 2 into the selected pump, again only
     * in memory.
     */
    static void rotationChanged(FrMainPump frame) {
        if (frame.pumpList.getSelectedValue() != null) {
            ((Pump) frame.pumpList.getSelectedValue()).setRotation(frame.rotationBox.getSelectedIndex() + 1);
        }
    }

    /**
     * Opens the pump dialog for a new pump based on the selected one or on the current filter.
     */
    static void addPump(FrMainPump frame) {
        // Without a selection the new pump takes its producer, type and rotation from the combos
        // and power 12. After the dialog returns 1, the search text is cleared and the last row of
        // the refreshed list is selected, scrolled to and focused.
        Pump pump = new Pump();
        if (frame.pumpList.getSelectedValue() != null) {
            Pump selected = (Pump) frame.pumpList.getSelectedValue();
            pump.setProducer(selected.getProducer());
            pump.setType(selected.getType());
            pump.setPower(selected.getPower());
            pump.setRotation(selected.getRotation());
            pump.setName(selected.getName());
            pump.setDescription(selected.getDescription());
        } else {
            pump.setProducer(frame.producerBox.getSelectedIndex() + 1);
            pump.setType(frame.typeBox.getSelectedIndex() + 1);
            pump.setPower(12);
            pump.setRotation(frame.rotationBox.getSelectedIndex() + 1);
        }
        PumpDialog dialog = new PumpDialog(frame, pump);
        dialog.setVisible(true);
        if (dialog.result == 1) {
            frame.nameField.setText("");
            frame.pumpFilterList.refresh();
            int last = frame.pumpList.getModel().getSize() - 1;
            frame.pumpList.getSelectionModel().clearSelection();
            frame.pumpList.getSelectionModel().setSelectionInterval(last, last);
            frame.pumpList.setSelectedIndex(last);
            frame.pumpList.scrollRectToVisible(frame.pumpList.getCellBounds(last, last));
            frame.pumpList.repaint();
            frame.pumpList.requestFocusInWindow();
        }
    }

    /**
     * Opens the dialog on the selected pump object itself. After result 1 the selection is cleared
     * and set again at the same index, so the selection listener fires and reloads the edited
     * pump.
     */
    static void editPump(FrMainPump frame) {
        Pump selected = (Pump) frame.pumpList.getSelectedValue();
        if (frame.pumpList.getSelectedValue() != null) {
            int selectedIndex = frame.pumpList.getSelectedIndex();
            Pump source = (Pump) frame.pumpList.getSelectedValue();
            selected.setProducer(source.getProducer());
            selected.setType(source.getType());
            selected.setPower(source.getPower());
            selected.setRotation(source.getRotation());
            selected.setName(source.getName());
            selected.setDescription(source.getDescription());
            PumpDialog dialog = new PumpDialog(frame, selected);
            dialog.setVisible(true);
            if (dialog.result == 1) {
                frame.pumpList.getSelectionModel().clearSelection();
                frame.pumpList.getSelectionModel().setSelectionInterval(-1, -1);
                frame.pumpList.getSelectionModel().setSelectionInterval(selectedIndex, selectedIndex);
                frame.pumpList.setSelectedIndex(selectedIndex);
                frame.pumpList.repaint();
                frame.pumpList.requestFocusInWindow();
            }
        }
    }

    /**
     * Deletes the selected pump, clears the search text, filters again and selects the last
     * remaining row; with an empty list that index is -1.
     */
    static void deletePump(FrMainPump frame) {
        if (frame.pumpList.getSelectedValue() != null) {
            ((Pump) frame.pumpList.getSelectedValue()).delete();
            frame.nameField.setText("");
            frame.pumpFilterList.refresh();
            int last = frame.pumpList.getModel().getSize() - 1;
            frame.pumpList.getSelectionModel().clearSelection();
            frame.pumpList.getSelectionModel().setSelectionInterval(last, last);
            frame.pumpList.setSelectedIndex(last);
            frame.pumpList.repaint();
            frame.pumpList.requestFocusInWindow();
        }
    }

    /**
     * Opens the test dialog for a new test of the selected pump, copying the selected test.
     */
    static void newTest(FrMainPump frame) {
        // The test is created for the selected pump's id and, with a row selected, copies every
        // parameter of that row, name included. It reaches the table only through the dialog;
        // after result 1 the table redraws and takes focus.
        if (frame.pumpList.getSelectedValue() != null) {
            PumpTest test = new PumpTest(((Pump) frame.pumpList.getSelectedValue()).getID());
            if (frame.testTable.getSelectedRow() >= 0) {
                PumpTest source = PumpTest.data.get(frame.testTable.convertRowIndexToModel(frame.testTable.getSelectedRow()));
                test.setDrv(source.isDrv());
                test.setName(source.getName());
                test.setDescription(source.getDescription());
                test.setPressure(source.getPressure());
                test.setPressureVar(source.getPressureVar());
                test.setSpeed(source.getSpeed());
                test.setSpeedVar(source.getSpeedVar());
                test.setFrequency(source.getFrequency());
                test.setAmperage(source.getAmperage());
                test.setQuantPump(source.getQuantPump());
                test.setQuantPumpVar(source.getQuantPumpVar());
                test.setQuantRail(source.getQuantRail());
                test.setQuantRailVar(source.getQuantRailVar());
                test.setEav(source.getEav());
                test.setDuty(source.getDuty());
                test.setValveNo(source.getValveNo());
                test.setAngle1(source.getAngle1());
                test.setAngle2(source.getAngle2());
                test.setDmv1(source.getDmv1());
                test.setDmv2(source.getDmv2());
            }
            PumpTestDialog dialog = new PumpTestDialog(frame, (Pump) frame.pumpList.getSelectedValue(), test);
            dialog.setVisible(true);
            if (dialog.result == 1) {
                ((AbstractTableModel) frame.testTable.getModel()).fireTableDataChanged();
                frame.testTable.requestFocusInWindow();
            }
        }
    }

    /**
     * Edits the test under the selection in the dialog; after result 1 the table redraws and the
     * same view row is selected again.
     */
    static void editTest(FrMainPump frame) {
        if (frame.pumpList.getSelectedValue() != null && frame.testTable.getSelectedRow() >= 0) {
            int selectedRow = frame.testTable.getSelectedRow();
            PumpTest test = PumpTest.data.get(frame.testTable.convertRowIndexToModel(frame.testTable.getSelectedRow()));
            PumpTestDialog dialog = new PumpTestDialog(frame, (Pump) frame.pumpList.getSelectedValue(), test);
            dialog.setVisible(true);
            if (dialog.result == 1) {
                ((AbstractTableModel) frame.testTable.getModel()).fireTableDataChanged();
                frame.testTable.clearSelection();
                frame.testTable.repaint();
                frame.testTable.getSelectionModel().setSelectionInterval(selectedRow, selectedRow);
                frame.testTable.requestFocusInWindow();
            }
        }
    }

    /**
     * The selection is cleared before the delete, so nothing points at the row being removed. The
     * row leaves the table, and the first row is selected, only when the test's own delete reports
     * success.
     */
    static void deleteTest(FrMainPump frame) {
        if (frame.pumpList.getSelectedValue() != null && frame.testTable.getSelectedRow() >= 0) {
            int selectedRow = frame.testTable.getSelectedRow();
            PumpTest test = PumpTest.data.get(frame.testTable.convertRowIndexToModel(frame.testTable.getSelectedRow()));
            if (frame.testTable.getRowCount() > 0) {
                frame.testTable.getSelectionModel().setSelectionInterval(0, 0);
            }
            frame.testTable.clearSelection();
            if (test.delete()) {
                ((AbstractTableModel) frame.testTable.getModel()).fireTableRowsDeleted(selectedRow, selectedRow);
                if (frame.testTable.getRowCount() > 0) {
                    frame.testTable.getSelectionModel().setSelectionInterval(0, 0);
                    frame.testTable.requestFocusInWindow();
                }
            }
        }
    }

    /**
     * Deletes the selected history entry after confirmation.
     */
    static void deleteHistory(FrMainPump frame) {
        // Index 0, the unsaved snapshot, cannot be deleted. For a stored entry the first of two
        // options must be chosen; the dialog defaults to the second. The row is deleted by its
        // code, the list read again and the snapshot selected, which loads it.
        Pump selected = (Pump) frame.pumpList.getSelectedValue();
        if (selected != null && frame.historyBox.getSelectedIndex() > 0) {
            Object[] options = {"\u0414\u0430", "\u041d\u0435\u0442"};
            if (JOptionPane.showOptionDialog(frame,
                    "<html><b><center>\u0423\u0434\u0430\u043b\u0438\u0442\u044c \u0443\u043a\u0430\u0437\u0430\u043d\u043d\u044b\u0435 \u0440\u0435\u0437\u0443\u043b\u044c\u0442\u0430\u0442\u044b \u0442\u0435\u0441\u0442\u0438\u0440\u043e\u0432\u0430\u043d\u0438\u044f?",
                    "\u0423\u0434\u0430\u043b\u0435\u043d\u0438\u0435 \u0440\u0435\u0437\u0443\u043b\u044c\u0442\u0430\u0442\u043e\u0432 \u0442\u0435\u0441\u0442\u0438\u0440\u043e\u0432\u0430\u043d\u0438\u044f:",
                    JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE, null, options, options[1]) == JOptionPane.YES_OPTION) {
                DatabaseManager2.deletePumpHist(frame.entries.get(frame.historyBox.getSelectedIndex()).code);
                frame.loadHistory(selected);
                frame.historyBox.setSelectedIndex(0);
            }
        }
    }

    /**
     * Shows the controller settings and applies the stored settings to the controller.
     */
    static void openControllerSettings(FrMainPump frame) {
        // After the settings dialog, reads ENGINE_CONTROL again with the constructor's rule and
        // sends the pressure sensor, heater and cooler, and frequency changer settings to the
        // controller. The sensor and temperature calls are made only when both of their settings
        // are present and non-empty.
        new FrParamController(new JFrame(), controller, false, true, false).setVisible(true);
        if (DatabaseManager2.getSetting("ENGINE_CONTROL") != null && !DatabaseManager2.getSetting("ENGINE_CONTROL").isEmpty()) {
            frame.engineControl = DatabaseManager2.getSetting("ENGINE_CONTROL").equals("1");
        } else {
            frame.engineControl = true;
        }
        frame.rotationBox.setEnabled(frame.engineControl);
        frame.boostControlCombo.setEnabled(frame.engineControl);
        if (DatabaseManager2.getSetting("PRESSURE_SENSOR_PRODUCER") != null && !DatabaseManager2.getSetting("PRESSURE_SENSOR_PRODUCER").isEmpty()
                && DatabaseManager2.getSetting("PRESSURE_SENSOR_PRESSURE") != null && !DatabaseManager2.getSetting("PRESSURE_SENSOR_PRESSURE").isEmpty()) {
            controller.setPressureSensor(DatabaseManager2.getSetting("PRESSURE_SENSOR_PRODUCER"),
                    Integer.valueOf(DatabaseManager2.getSetting("PRESSURE_SENSOR_PRESSURE")).intValue());
        }
        if (DatabaseManager2.getSetting("TEMP_HEATER") != null && !DatabaseManager2.getSetting("TEMP_HEATER").isEmpty()
                && DatabaseManager2.getSetting("TEMP_COOLER") != null && !DatabaseManager2.getSetting("TEMP_COOLER").isEmpty()) {
            controller.sendHeaterFanParams(Integer.valueOf(DatabaseManager2.getSetting("TEMP_HEATER")).intValue(),
                    Integer.valueOf(DatabaseManager2.getSetting("TEMP_COOLER")).intValue());
        }
        // Only the exact value "2" selects changer 2; anything else, including a missing setting,
        // selects 1.
        if (DatabaseManager2.getSetting("FREQUENCY_CHANGER") != null && DatabaseManager2.getSetting("FREQUENCY_CHANGER").equals("2")) {
            controller.setFrequencyChanger(2);
        } else {
            controller.setFrequencyChanger(1);
        }
    }

    /**
     * Requests suspension repeatedly while the controller reports paused, then tries to close the
     * port and shows a warning on success or an error on failure.
     */
    static void closeControllerPort(FrMainPump frame) {
        while (controller.paused) {
            controller.setSuspended(true);
        }
        if (controller.closePort()) {
            JOptionPane.showMessageDialog(frame, "\u041f\u043e\u0440\u0442 \u0437\u0430\u043a\u0440\u044b\u0442!",
                    "\u0412\u0438\u043c\u0430\u043d\u0438\u0435:", JOptionPane.WARNING_MESSAGE);
            return;
        }
        JOptionPane.showMessageDialog(frame,
                "\u041d\u0435 \u0443\u0434\u0430\u043b\u043e\u0441\u044c \u0437\u0430\u043a\u0440\u044b\u0442\u044c \u043f\u043e\u0440\u0442!",
                "\u041e\u0448\u0438\u0431\u043a\u0430:", JOptionPane.ERROR_MESSAGE);
    }

    /**
     * Stores the font size chosen in the menu; it takes effect after a restart.
     */
    static void changeFontSize(FrMainPump frame, ActionEvent event) {
        // Makes the clicked item the only checked one, stores its text as DEFAULT_FONT_SIZE and
        // applies it to the look-and-feel defaults at once; main reads the stored value at the
        // next start.
        if (event.getSource() instanceof JCheckBoxMenuItem) {
            for (int i = 0; i < frame.fontSizeMenu.getItemCount(); i++) {
                if (frame.fontSizeMenu.getItem(i) instanceof JCheckBoxMenuItem) {
                    ((JCheckBoxMenuItem) frame.fontSizeMenu.getItem(i)).setSelected(false);
                }
            }
            JCheckBoxMenuItem source = (JCheckBoxMenuItem) event.getSource();
            source.setSelected(true);
            DatabaseManager2.setSetting("DEFAULT_FONT_SIZE", source.getText());
            try {
                SwingHelper.setDefaultFontSize((float) Integer.valueOf(source.getText()).intValue());
            } catch (Exception e) {
                LOG.error("", e);
            }
            JOptionPane.showMessageDialog(null,
                    "\u041f\u0430\u0440\u0430\u043c\u0435\u0442\u0440\u044b \u0432\u0441\u0442\u0443\u043f\u044f\u0442 \u0432 \u0441\u0438\u043b\u0443 \u043f\u043e\u0441\u043b\u0435 \u043f\u0435\u0440\u0435\u0437\u0430\u043f\u0443\u0441\u043a\u0430 \u043f\u0440\u043e\u0433\u0440\u0430\u043c\u043c\u044b!",
                    "\u0418\u0437\u043c\u0435\u043d\u0435\u043d\u0438\u0435 \u0448\u0440\u0438\u0444\u0442\u043e\u0432 \u043f\u043e \u0443\u043c\u043e\u043b\u0447\u0430\u043d\u0438\u044e",
                    JOptionPane.INFORMATION_MESSAGE);
        }
    }

    static void showToolsDialog() {
        // The requisites dialog gets a new, hidden frame as its owner rather than this window.
        new RequisitesDialog(new JFrame()).setVisible(true);
    }

    static void sendControllerReset() {
        // A dialog appears only when the reset request cannot be sent.
        if (!controller.resetController()) {
            JOptionPane.showMessageDialog(null,
                    "\u041d\u0435 \u0443\u0434\u0430\u043b\u043e\u0441\u0442\u044c \u043e\u0442\u043f\u0440\u0430\u0432\u0438\u0442\u044c \u0437\u0430\u043f\u0440\u043e\u0441 \u0441\u0431\u0440\u043e\u0441\u0430 \u043a\u043e\u043d\u0442\u0440\u043e\u043b\u043b\u0435\u0440\u0430!",
                    "\u041e\u0448\u0438\u0431\u043a\u0430!", JOptionPane.ERROR_MESSAGE);
        }
    }

    /**
     * Keeps the side panel from growing wider than its maximum size.
     */
    static void limitPanelWidth(FrMainPump frame) {
        // Example: with a maximum width of 500 and a current width of 620, the preferred and
        // current sizes are set to 500 wide at the current height; a narrower panel is left alone.
        if (frame.mainPanel.getSize().width > frame.mainPanel.getMaximumSize().width) {
            Dimension dimension = new Dimension(frame.mainPanel.getMaximumSize().width, frame.mainPanel.getHeight());
            frame.mainPanel.setPreferredSize(dimension);
            frame.mainPanel.setSize(dimension);
        }
    }

    // Does nothing.
    static void emptyAction() {}

    /**
     * Runs after a change of the pump type: the type timer switches the table model and the panels.
     */
    static void finishReset(FrMainPump frame) {
        restartTypeTimer(frame);
    }

    /**
     * Applies the filter to the pump list and selects the first pump found.
     */
    private void filterPumps() {
        // Clearing first makes setSelectedIndex(0) a real change, so the pump selection listener
        // fires even when index 0 was already selected.
        pumpFilterList.refresh();
        pumpList.clearSelection();
        if (pumpList.getModel().getSize() > 0) {
            pumpList.setSelectedIndex(0);
        }
    }

	// Focus gained: finish any table edit and select the whole text of a text field
	static void onCopyButtonFocusGained(FocusEvent event) {
		Component source = (Component) event.getSource();
		if (source != null && source instanceof JTable) {
			JTable table = (JTable) source;
			// An editing table has its edit cancelled, then stopCellEditing is called on the same
			// editor.
			if (table.isEditing() && table.getCellEditor() != null) {
				table.getCellEditor().cancelCellEditing();
				table.getCellEditor().stopCellEditing();
			}
		}
		if (source != null && source instanceof JTextField) {
			JTextField field = (JTextField) source;
			// Selects the whole text, from position 0 to its length.
			field.select(0, field.getText().length());
		}
	}

	static void onStopButtonFocusGained() {}

	/**
	 * Same steps as onCopyButtonFocusGained: end a table edit, select all text in a text field.
	 */
	static void onActionButtonFocusGained(FocusEvent event) {
		Component source = (Component) event.getSource();
		if (source != null && source instanceof JTable) {
			JTable table = (JTable) source;
			if (table.isEditing() && table.getCellEditor() != null) {
				table.getCellEditor().cancelCellEditing();
				table.getCellEditor().stopCellEditing();
			}
		}
		if (source != null && source instanceof JTextField) {
			JTextField field = (JTextField) source;
			field.select(0, field.getText().length());
		}
	}

	// Focus lost: cancel any table edit and clear the selection of a text field
	static void onStopButtonFocusLost(FocusEvent event) {
		Component source = (Component) event.getSource();
		if (source != null && source instanceof JTable) {
			JTable table = (JTable) source;
			// Unlike the focus-gained handlers, this only cancels the edit, so the typed value is
			// discarded.
			if (table.isEditing()) {
				table.getCellEditor().cancelCellEditing();
			}
		}
		if (source != null && source instanceof JTextField) {
			((JTextField) source).select(0, 0);
		}
	}

	/**
	 * Same as onStopButtonFocusLost: cancel a table edit and collapse a text field's selection to
	 * its start.
	 */
	static void onCopyButtonFocusLost(FocusEvent event) {
		Component source = (Component) event.getSource();
		if (source != null && source instanceof JTable) {
			JTable table = (JTable) source;
			if (table.isEditing()) {
				table.getCellEditor().cancelCellEditing();
			}
		}
		if (source != null && source instanceof JTextField) {
			((JTextField) source).select(0, 0);
		}
	}

	static void onDeleteButtonFocusGained() {}

	/**
	 * Same as the other focus-lost handlers.
	 */
	static void onActionButtonFocusLost(FocusEvent event) {
		Component source = (Component) event.getSource();
		if (source != null && source instanceof JTable) {
			JTable table = (JTable) source;
			if (table.isEditing()) {
				table.getCellEditor().cancelCellEditing();
			}
		}
		if (source != null && source instanceof JTextField) {
			((JTextField) source).select(0, 0);
		}
	}

	// Enables or disables the controls depending on the run button and stores a pending test result
	static void onRunButtonPropertyChange(FrMainPump pump) {
		// Runs for every property change of runButton, not only enabled. While it is disabled, the
		// menu bar, table, button and level panels, pump controls and combos are disabled; when
		// enabled again they are enabled and the controller is resumed first.
		pump.testTable.setEnabled(true);
		if (pump.runButton.isEnabled()) {
			controller.setSuspended(false);
		}
		pump.setChildrenEnabled(pump.menuBar, pump.runButton.isEnabled());
		pump.testTable.setEnabled(pump.runButton.isEnabled());
		pump.setChildrenEnabled(pump.buttonsPanel, pump.runButton.isEnabled());
		pump.setChildrenEnabled(pump.bottomPanel, pump.runButton.isEnabled());
		pump.setChildrenEnabled(pump.levelPanel, pump.runButton.isEnabled());
		pump.setChildrenEnabled(pump.controlPanel, pump.runButton.isEnabled());
		pump.pumpList.setEnabled(pump.runButton.isEnabled());
		pump.modeCombo.setEnabled(pump.runButton.isEnabled());
		pump.rotationBox.setEnabled(pump.runButton.isEnabled());
		pump.typeBox.setEnabled(pump.runButton.isEnabled());
		pump.nameField2.setEnabled(pump.runButton.isEnabled());
		// rotationBox and boostControlCombo need both an enabled runButton and engineControl; this
		// overrides the plain rotationBox setting just above.
		pump.boostControlCombo.setEnabled(pump.runButton.isEnabled() && pump.engineControl);
		pump.rotationBox.setEnabled(pump.runButton.isEnabled() && pump.engineControl);
		pump.buttonsPanel.setEnabled(pump.runButton.isEnabled());
		pump.bottomPanel.setEnabled(pump.runButton.isEnabled());
		pump.leftPanel.setEnabled(pump.runButton.isEnabled());
		// The export runs once per run: exportPending is cleared first, so later property changes
		// of the enabled button do not insert another row.
		if (pump.runButton.isEnabled() && PumpTest.isExistsResult() && pump.exportPending) {
			pump.exportPending = false;
			ObjectMapper mapper = new ObjectMapper();
			mapper.configure(SerializationFeature.INDENT_OUTPUT, true);
			if (pump.pumpList.getSelectedIndex() >= 0) {
				Pump selectedPump = (Pump) pump.pumpList.getSelectedValue();
				try {
					String json = mapper.writeValueAsString(selectedPump);
					// The selected pump's JSON and nameField2's text become a new history row.
					// After reloading, index 1 is that newest row, and selecting it loads it
					// through loadFromHistory.
					DatabaseManager2.insertPumpHist(selectedPump, pump.nameField2.getText(), json);
					pump.loadHistory(selectedPump);
					if (pump.historyBox.getModel().getSize() > 0) {
						pump.historyBox.setSelectedIndex(1);
					}
					return;
				} catch (JsonProcessingException ex) {
					LOG.error("", ex);
					return;
				}
			}
		}
	}

	static void onDeleteButtonFocusLost() {}

	static void onStopButtonPropertyChange() {}

	static void onProducerPropertyChange() {}

	static void onTypePropertyChange() {}

	/**
	 * restart cancels any pending firing and starts the timer, so calls less than 100 ms apart end
	 * with a single firing 100 ms after the last one.
	 */
	static void restartTypeTimer(FrMainPump pump) {
		pump.clockTimer.stop();
		pump.clockTimer.restart();
	}

	static void onTestSelected() {}

	/**
	 * Clears pumpsLoaded so setChildrenEnabled can enable controls again once the stop completes.
	 */
	static boolean onStopFinished(FrMainPump pump) {
		pump.pumpsLoaded = false;
		return false;
	}

	/**
	 * Renders historyBox items. Items above index 0 show an entry's date and description in a
	 * DigitDisplayPanel; index 0, and the closed combo's own display, which Swing draws with index
	 * -1, show the value text in a centred label. Colours come from Nimbus combo-list keys and are
	 * copied into plain Color objects.
	 */
	private final class PumpListRenderer extends DefaultListCellRenderer{
		private final DigitDisplayPanel row;
		private final JLabel emptyLabel;
		private FrMainPump owner;
	
		public PumpListRenderer() {
			owner = FrMainPump.this;
			row = new DigitDisplayPanel();
			emptyLabel = new JLabel();
			emptyLabel.setHorizontalAlignment(JLabel.CENTER);
		}
	
		@Override
		public final Component getListCellRendererComponent(JList<?> list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
			if (isSelected) {
				Color color = UIManager.getColor ( "ComboBox:\"ComboBox.listRenderer\"[Selected].background" );
				row.setBackground(new Color(color.getRGB()));
				color = UIManager.getColor ( "ComboBox:\"ComboBox.listRenderer\"[Selected].textForeground" );
				row.setForeground(new Color(color.getRGB()));

				emptyLabel.setBackground(new Color(UIManager.getColor ( "ComboBox:\"ComboBox.listRenderer\"[Selected].background" ).getRGB()));
				emptyLabel.setForeground(new Color(UIManager.getColor ( "ComboBox:\"ComboBox.listRenderer\"[Selected].textForeground" ).getRGB()));
			} else {
				row.setBackground(new Color(UIManager.getColor ( "ComboBox:\"ComboBox.listRenderer\".background" ).getRGB()));
				row.setForeground(new Color(UIManager.getColor ( "ComboBox.foreground" ).getRGB()));

				emptyLabel.setBackground(new Color(UIManager.getColor ( "ComboBox:\"ComboBox.listRenderer\".background" ).getRGB()));
				emptyLabel.setForeground(new Color(UIManager.getColor ( "ComboBox.foreground" ).getRGB()));
			}

			// Looks the entry up by index in entries rather than using value, so entries and the
			// combo model must keep the same order.
			if (index > 0) {
				HistoryEntry entry = owner.entries.get(index);
				row.dotLabel.setText(entry.formattedDate);
				row.digitsLabel.setText(entry.description);

				// Fixed row size of 200 by 16 pixels.
				row.setPreferredSize(new Dimension(200, 16));
				return row;
			} 
			
			emptyLabel.setText(value == null ? "" : value.toString());
			return emptyLabel;
		}
	}

    /**
     * Fourteen-column view of PumpTest.data: 0 selected, 1 item, 2 name, 3 speed, 4 pressure, 5
     * valve number, 6 angle1, 7 angle2, 8 and 9 rail flow and tolerance, 10 and 11 pump flow and
     * tolerance, 12 and 13 results. Editing speed, angle1 or angle2 recomputes the related angle.
     */
    final class PumpTableModel2 extends AbstractTableModel {

        private PumpTableModel2() {
        }

        @Override
        public final int getRowCount() {
            return PumpTest.data.size();
        }

        @Override
        public final int getColumnCount() {
            return 14;
        }

        @Override
        public final boolean isCellEditable(int row, int column) {
            // Columns 0 to 11 are editable except 5, and only while runButton is enabled, so the
            // table is read-only during a run.
            if (column < 12 && column != 5 && runButton.isEnabled()) {
                return true;
            } else {
                return false;
            }
        }

        @Override
        public final String getColumnName(int column) {
            if (column == 0)
                return "<html><center><b>#<br>&nbsp;</html>";
            else if (column == 1)
                return "<html><center><b>№<br>&nbsp;</html>";
            else if (column == 2)
                return "<html><center><b>Тест<br>&nbsp;</html>";
            else if (column == 3)
                return "<html><center><b>Обороты<br>(rpm)&nbsp;</html>";
            else if (column == 4)
                return "<html><center><b>Дав<br>ление<br>(bar)&nbsp;</html>";
            else if (column == 5)
                return "<html><center><b>Клапан&nbsp;</html>";
            else if (column == 6)
                return "<html><center><b>Угол<br>(°\u221f)&nbsp;</html>";
            else if (column == 7)
                return "<html><center><b>Время<br>(ms)&nbsp;</html>";
            else if (column == 8)
                return "<html><center><b>∑Q<br>Рейл<br>(l/h)&nbsp;</html>";
            else if (column == 9)
                return "<html><center><b>∑Q<br>Рейл<br>(допуск)&nbsp;</html>";
            else if (column == 10)
                return "<html><center><b>∑Q<br>Насос<br>(l/h)&nbsp;</html>";
            else if (column == 11)
                return "<html><center><b>∑Q<br>Насос<br>(допуск)&nbsp;</html>";
            else if (column == 12)
                return "<html><center><b>Обратка<br>рэйла&nbsp;</html>";
            else if (column == 13)
                return "<html><center><b>Обратка<br>насоса&nbsp;</html>";
            return "X";
        }

        @Override
        public final Class<?> getColumnClass(int column) {
            if (column == 0)
                return Boolean.class;
            else if (column == 1)
                return Integer.class;
            else if (column == 2)
                return String.class;
            else if (column == 3)
                return Integer.class;
            else if (column == 4)
                return Integer.class;
            else if (column == 5)
                return String.class;
            else if (column == 6)
                return Integer.class;
            else if (column == 7)
                return Integer.class;
            else if (column == 8)
                return Double.class;
            else if (column == 9)
                return Double.class;
            else if (column == 10)
                return Double.class;
            else if (column == 11)
                return Double.class;
            else if (column == 12)
                return Double.class;
            else if (column == 13)
                return Double.class;
            return super.getColumnClass(column);
        }

        @Override
        public final void setValueAt(Object aValue, int row, int column) {
            // Any edit of columns 1 to 12 flags the test as changed, which saveTests checks;
            // ticking column 0 does not.
            if (column > 0 && column <= 12)
                PumpTest.data.get(row).setExistsChanges(true);
            if (column == 0)
                PumpTest.data.get(row).setSelected((Boolean) aValue);
            else if (column == 1)
                PumpTest.data.get(row).setItem(aValue == null || aValue.toString().isEmpty() ? null : Integer.parseInt(aValue.toString()));
            else if (column == 2)
                PumpTest.data.get(row).setName((String) aValue);
            else if (column == 3) {
                // Commas become dots before parsing, so "1500,4" reads as 1500.4, then it is
                // rounded with roundTo to 0 places. When speed and angle1 are both positive,
                // angle2 is recomputed: with speed 1000 and angle1 30, 60 / 1000 × 1000000 / 360 ≈
                // 166.67, and 30 × 166.67 gives 5000, truncated by the int cast. Otherwise angle2
                // is cleared.
                PumpTest.data.get(row).setSpeed(aValue == null || aValue.toString().isEmpty() ? null : SwingHelper.roundTo(Double.parseDouble(aValue.toString().replaceAll(",", ".")), 0));
                if (PumpTest.data.get(row).getSpeed() != null && PumpTest.data.get(row).getSpeed() > 0 &&
                        PumpTest.data.get(row).getAngle1() != null && PumpTest.data.get(row).getAngle1() > 0)
                    PumpTest.data.get(row).setAngle2((int) (PumpTest.data.get(row).getAngle1() * (60d / PumpTest.data.get(row).getSpeed() * 1000000 / 360d)));
                else PumpTest.data.get(row).setAngle2(null);
                // Column 7 redraws because angle2 changed as a side effect.
                fireTableCellUpdated(row, 7);
                // Changing any test parameter clears both measured results of the row.
                PumpTest.data.get(row).setResult1(null);
                PumpTest.data.get(row).setResult2(null);
            } else if (column == 4) {
                PumpTest.data.get(row).setPressure(aValue == null || aValue.toString().isEmpty() ? null : SwingHelper.roundTo(Double.parseDouble(aValue.toString().replaceAll(",", ".")), 0));
                PumpTest.data.get(row).setResult1(null);
                PumpTest.data.get(row).setResult2(null);
            } else if (column == 5) {
                PumpTest.data.get(row).setValveNo(aValue == null || aValue.toString().isEmpty() ? null : Integer.parseInt(aValue.toString().replaceAll(",", ".")));
                PumpTest.data.get(row).setResult1(null);
                PumpTest.data.get(row).setResult2(null);
            } else if (column == 6) {
                // A new angle1 recomputes angle2 with the same factor as a speed edit; an empty
                // entry clears angle1 and leaves angle2 as it was.
                PumpTest.data.get(row).setAngle1(aValue == null || aValue.toString().isEmpty() ? null : Integer.parseInt(aValue.toString().replaceAll(",", ".")));
                if (aValue != null && !aValue.toString().isEmpty()) {
                    if (PumpTest.data.get(row).getSpeed() != null && PumpTest.data.get(row).getSpeed() > 0 &&
                            PumpTest.data.get(row).getAngle1() != null && PumpTest.data.get(row).getAngle1() > 0)
                        PumpTest.data.get(row).setAngle2((int) (PumpTest.data.get(row).getAngle1() * (60d / PumpTest.data.get(row).getSpeed() * 1000000 / 360d)));
                    else PumpTest.data.get(row).setAngle2(null);
                    fireTableCellUpdated(row, 7);
                }
                PumpTest.data.get(row).setResult1(null);
                PumpTest.data.get(row).setResult2(null);
            } else if (column == 7) {
                // The reverse step: angle1 = angle2 / factor, so with speed 1000, 5000 / 166.67
                // gives about 30, truncated by the cast; column 6 then redraws.
                PumpTest.data.get(row).setAngle2(aValue == null || aValue.toString().isEmpty() ? null : Integer.parseInt(aValue.toString().replaceAll(",", ".")));
                if (aValue != null && !aValue.toString().isEmpty()) {
                    if (PumpTest.data.get(row).getSpeed() != null && PumpTest.data.get(row).getSpeed() > 0 &&
                            PumpTest.data.get(row).getAngle2() != null && PumpTest.data.get(row).getAngle2() > 0)
                        PumpTest.data.get(row).setAngle1((int) (PumpTest.data.get(row).getAngle2() / (60d / PumpTest.data.get(row).getSpeed() * 1000000 / 360d)));
                    else PumpTest.data.get(row).setAngle1(null);
                    fireTableCellUpdated(row, 6);
                }
                PumpTest.data.get(row).setResult1(null);
                PumpTest.data.get(row).setResult2(null);
            } else if (column == 8) {
                PumpTest.data.get(row).setQuantRail(aValue == null || aValue.toString().isEmpty() ? null : SwingHelper.roundTo(Double.parseDouble(aValue.toString().replaceAll(",", ".")), 0));
                PumpTest.data.get(row).setResult1(null);
                PumpTest.data.get(row).setResult2(null);
            } else if (column == 9) {
                PumpTest.data.get(row).setQuantRailVar(aValue == null || aValue.toString().isEmpty() ? null : SwingHelper.roundTo(Double.parseDouble(aValue.toString().replaceAll(",", ".")), 0));
                PumpTest.data.get(row).setResult1(null);
                PumpTest.data.get(row).setResult2(null);
            } else if (column == 10) {
                PumpTest.data.get(row).setQuantPump((aValue == null || aValue.toString().isEmpty() || aValue.toString().isEmpty() ? null : SwingHelper.roundTo(Double.parseDouble(aValue.toString().replaceAll(",", ".")), 0)));
                PumpTest.data.get(row).setResult1(null);
                PumpTest.data.get(row).setResult2(null);
            } else if (column == 11) {
                PumpTest.data.get(row).setQuantPumpVar(aValue == null || aValue.toString().isEmpty() ? null : SwingHelper.roundTo(Double.parseDouble(aValue.toString().replaceAll(",", ".")), 0));
                PumpTest.data.get(row).setResult1(null);
                PumpTest.data.get(row).setResult2(null);
            } else if (column == 12) {
                // Results are rounded to one decimal place and, unlike the other columns, clear
                // nothing else.
                PumpTest.data.get(row).setResult1(aValue == null || aValue.toString().isEmpty() ? null : SwingHelper.roundTo(Double.parseDouble(aValue.toString().replaceAll(",", ".")), 1));
            } else if (column == 13) {
                PumpTest.data.get(row).setResult2(aValue == null || aValue.toString().isEmpty() ? null : SwingHelper.roundTo(Double.parseDouble(aValue.toString().replaceAll(",", ".")), 1));
            }
        }

        @Override
        public final Object getValueAt(int row, int column) {
            // A negative row, as from an empty selection, yields null.
            if (row < 0) return null;
            // Null and zero numbers show as blank cells and a valve number of 0 or below as "---";
            // other numbers are shown truncated to int.
            if (column == 0)
                return PumpTest.data.get(row).isSelected();
            else if (column == 1)
                return PumpTest.data.get(row).getItem();
            else if (column == 2)
                return PumpTest.data.get(row).getName();
            else if (column == 3)
                return PumpTest.data.get(row).getSpeed() == null || PumpTest.data.get(row).getSpeed() == 0 ? null : PumpTest.data.get(row).getSpeed().intValue();
            else if (column == 4)
                return PumpTest.data.get(row).getPressure() == null || PumpTest.data.get(row).getPressure() == 0 ? null : PumpTest.data.get(row).getPressure().intValue();
            else if (column == 5)
                return PumpTest.data.get(row).getValveNo() == null || PumpTest.data.get(row).getValveNo() <= 0 ? "---" : PumpTest.data.get(row).getValveNo().toString();
            else if (column == 6)
                return PumpTest.data.get(row).getAngle1() == null || PumpTest.data.get(row).getAngle1() == 0 ? null : PumpTest.data.get(row).getAngle1();
            else if (column == 7)
                return PumpTest.data.get(row).getAngle2() == null || PumpTest.data.get(row).getAngle2() == 0 ? null : PumpTest.data.get(row).getAngle2();
            else if (column == 8)
                return PumpTest.data.get(row).getQuantRail() == null || PumpTest.data.get(row).getQuantRail() == 0 ? null : PumpTest.data.get(row).getQuantRail().intValue();
            else if (column == 9)
                return PumpTest.data.get(row).getQuantRailVar() == null || PumpTest.data.get(row).getQuantRailVar() == 0 ? null : PumpTest.data.get(row).getQuantRailVar().intValue();
            else if (column == 10)
                return PumpTest.data.get(row).getQuantPump() == null || PumpTest.data.get(row).getQuantPump() == 0 ? null : PumpTest.data.get(row).getQuantPump().intValue();
            else if (column == 11)
                return PumpTest.data.get(row).getQuantPumpVar() == null || PumpTest.data.get(row).getQuantPumpVar() == 0 ? null : PumpTest.data.get(row).getQuantPumpVar().intValue();
            else if (column == 12)
                return PumpTest.data.get(row).getResult1();
            else if (column == 13)
                return PumpTest.data.get(row).getResult2();
            return null;
        }

        @Override
        public final void fireTableDataChanged() {
            super.fireTableDataChanged();
        }
    }

	/** TableModel of pump test window */
	final class PumpTableModel extends AbstractTableModel {

		/**
		 * Thirteen columns, with DMV percentages in 5 and 6 instead of the valve and angle columns
		 * and results in 11 and 12; no value here is derived from another.
		 */
		private PumpTableModel() {
			super();
		}

		@Override
		public final int getRowCount() {

			return PumpTest.data.size();
		}

		@Override
		public final int getColumnCount() {

			return 13;
		}

		@Override
		public final boolean isCellEditable(int row, int column) {

			// Columns 0 to 10 are editable, and only while runButton is enabled.
			if (column <= 10 && runButton.isEnabled())
				return true;
			else
				return false;
		}

		@Override
		public final String getColumnName(int column) {

			if (column == 0) {
				return "<html>" + "<center><b>#" + "<br>&nbsp;" + "</html>";
			} else if (column == 1) {
				return "<html>" + "<center><b>№" + "<br>&nbsp;" + "</html>";
			} else if (column == 2) {
				return "<html>" + "<center><b>Тест" + "<br>&nbsp;" + "</html>";
			} else if (column == 3) {
				return "<html>" + "<center><b>Обороты" + "<br>(rpm)&nbsp;"
						+ "</html>";
			} else if (column == 4) {
				return "<html>" + "<center><b>Дав" + "<br>ление" + "<br>(bar)&nbsp;"
						+ "</html>";
			} else if (column == 5) {
				return "<html>" + "<center><b>DMV 1" + "<br>%&nbsp;" + "</html>";
			} else if (column == 6) {
				return "<html>" + "<center><b>DMV 2" + "<br>%&nbsp;" + "</html>";
			} else if (column == 7) {
				return "<html>" + "<center><b>∑Q" + "<br>Рейл" + "<br>(l/h)&nbsp;"
						+ "</html>";
			} else if (column == 8) {
				return "<html>" + "<center><b>∑Q" + "<br>Рейл" + "<br>(допуск)&nbsp;"
						+ "</html>";
			} else if (column == 9) {
				return "<html>" + "<center><b>∑Q" + "<br>Насос" + "<br>(l/h)&nbsp;"
						+ "</html>";
			} else if (column == 10) {
				return "<html>" + "<center><b>∑Q" + "<br>Насос" + "<br>(допуск)&nbsp;"
						+ "</html>";
			} else if (column == 11) {
				return "<html>" + "<center><b>Обратка" + "<br>рэйла&nbsp;" + "</html>";
			} else if (column == 12) {
				return "<html>" + "<center><b>Обратка" + "<br>насоса&nbsp;" + "</html>";
			} else {
				return "X";
			}
		}

		@Override
		public final Class<?> getColumnClass(int column) {

			if (column == 0)
				return Boolean.class;
			else if (column == 1)
				return Integer.class;
			else if (column == 2)
				return String.class;
			else if (column == 3)
				return Integer.class;
			else if (column == 4)
				return Integer.class;
			else if (column == 5)
				return Integer.class;
			else if (column == 6)
				return Integer.class;
			else if (column == 7)
				return Double.class;
			else if (column == 8)
				return Double.class;
			else if (column == 9)
				return Double.class;
			else if (column == 10)
				return Double.class;
			else if (column == 11)
				return Double.class;
			else if (column == 12)
				return Double.class;
			else
				return Object.class;
		}

		@Override
		public final void setValueAt(Object value, int row, int column) {

			// Edits of columns 1 to 10 flag the test as changed; result columns 11 and 12 do not.
			if (column > 0 && column <= 10)
				PumpTest.data.get(row).setExistsChanges(true);

			if (column == 0)
				PumpTest.data.get(row).setSelected((Boolean) value);
			else if (column == 1)
				PumpTest.data.get(row)
						.setItem(value != null && !value.toString().isEmpty()
								? Integer.valueOf(Integer.parseInt(value.toString()))
								: null);
			else if (column == 2)
				PumpTest.data.get(row).setName((String) value);
			else if (column == 3) {
				PumpTest.data.get(row).setSpeed(
						value != null && !value.toString().isEmpty() ? Double.valueOf(SwingHelper.roundTo(
								Double.parseDouble(value.toString().replaceAll(",", ".")), 0))
								: null);
				PumpTest.data.get(row).setResult1(null);
				PumpTest.data.get(row).setResult2(null);
			} else if (column == 4) {
				PumpTest.data.get(row).setPressure(
						value != null && !value.toString().isEmpty() ? Double.valueOf(SwingHelper.roundTo(
								Double.parseDouble(value.toString().replaceAll(",", ".")), 0))
								: null);
				PumpTest.data.get(row).setResult1(null);
				PumpTest.data.get(row).setResult2(null);
			} else if (column == 5) {
				// DMV values are stored without rounding, so "12,5" is stored as 12.5, but
				// getValueAt shows them as int, so 12.5 appears as 12.
				PumpTest.data.get(row).setDmv1(
						value != null && !value.toString().isEmpty()
								? Double.valueOf(Double.parseDouble(value.toString().replaceAll(",", ".")))
								: null);
				PumpTest.data.get(row).setResult1(null);
				PumpTest.data.get(row).setResult2(null);
			} else if (column == 6) {
				PumpTest.data.get(row).setDmv2(
						value != null && !value.toString().isEmpty()
								? Double.valueOf(Double.parseDouble(value.toString().replaceAll(",", ".")))
								: null);
				PumpTest.data.get(row).setResult1(null);
				PumpTest.data.get(row).setResult2(null);
			} else if (column == 7) {
				PumpTest.data.get(row).setQuantRail(value != null && !value.toString().isEmpty()
						? Double.valueOf(SwingHelper
								.roundTo(Double.parseDouble(value.toString().replaceAll(",", ".")), 0))
						: null);
				PumpTest.data.get(row).setResult1(null);
				PumpTest.data.get(row).setResult2(null);
			} else if (column == 8) {
				PumpTest.data.get(row).setQuantRailVar(value != null && !value.toString().isEmpty()
						? Double.valueOf(SwingHelper
								.roundTo(Double.parseDouble(value.toString().replaceAll(",", ".")), 0))
						: null);
				PumpTest.data.get(row).setResult1(null);
				PumpTest.data.get(row).setResult2(null);
			} else if (column == 9) {
				PumpTest.data.get(row)
						.setQuantPump(value != null && !value.toString().isEmpty()
								&& !value.toString().isEmpty() ? Double.valueOf(SwingHelper.roundTo(
								Double.parseDouble(value.toString().replaceAll(",", ".")), 0))
								: null);
				PumpTest.data.get(row).setResult1(null);
				PumpTest.data.get(row).setResult2(null);
			} else if (column == 10) {
				PumpTest.data.get(row).setQuantPumpVar(value != null && !value.toString().isEmpty()
						? Double.valueOf(SwingHelper
								.roundTo(Double.parseDouble(value.toString().replaceAll(",", ".")), 0))
						: null);
				PumpTest.data.get(row).setResult1(null);
				PumpTest.data.get(row).setResult2(null);
			} else if (column == 11) {
				PumpTest.data.get(row).setResult1(value != null && !value.toString().isEmpty()
						? Double.valueOf(SwingHelper
								.roundTo(Double.parseDouble(value.toString().replaceAll(",", ".")), 1))
						: null);
			} else if (column == 12) {
				PumpTest.data.get(row).setResult2(value != null && !value.toString().isEmpty()
						? Double.valueOf(SwingHelper
								.roundTo(Double.parseDouble(value.toString().replaceAll(",", ".")), 1))
						: null);
			}
		}

		@Override
		public final Object getValueAt(int row, int column) {

			// Null and zero values show as blank cells; other numbers except the two results are
			// truncated to int.
			if (row < 0) {
				return null;
			} else if (column == 0) {
				return PumpTest.data.get(row).isSelected();
			} else if (column == 1) {
				return PumpTest.data.get(row).getItem();
			} else if (column == 2) {
				return PumpTest.data.get(row).getName();
			} else if (column == 3) {
				return PumpTest.data.get(row).getSpeed() != null
						&& PumpTest.data.get(row).getSpeed().doubleValue() != 0
								? (Object) PumpTest.data.get(row).getSpeed().intValue()
								: null;
			} else if (column == 4) {
				return PumpTest.data.get(row).getPressure() != null
						&& PumpTest.data.get(row).getPressure().doubleValue() != 0
								? (Object) PumpTest.data.get(row).getPressure().intValue()
								: null;
			} else if (column == 5) {
				return PumpTest.data.get(row).getDmv1() != null
						&& PumpTest.data.get(row).getDmv1().doubleValue() != 0
								? (Object) PumpTest.data.get(row).getDmv1().intValue()
								: null;
			} else if (column == 6) {
				return PumpTest.data.get(row).getDmv2() != null
						&& PumpTest.data.get(row).getDmv2().doubleValue() != 0
								? (Object) PumpTest.data.get(row).getDmv2().intValue()
								: null;
			} else if (column == 7) {
				return PumpTest.data.get(row).getQuantRail() != null
						&& PumpTest.data.get(row).getQuantRail().doubleValue() != 0
								? (Object) PumpTest.data.get(row).getQuantRail().intValue()
								: null;
			} else if (column == 8) {
				return PumpTest.data.get(row).getQuantRailVar() != null
						&& PumpTest.data.get(row).getQuantRailVar().doubleValue() != 0
								? (Object) PumpTest.data.get(row).getQuantRailVar().intValue()
								: null;
			} else if (column == 9) {
				return PumpTest.data.get(row).getQuantPump() != null
						&& PumpTest.data.get(row).getQuantPump().doubleValue() != 0
								? (Object) PumpTest.data.get(row).getQuantPump().intValue()
								: null;
			} else if (column == 10) {
				return PumpTest.data.get(row).getQuantPumpVar() != null
						&& PumpTest.data.get(row).getQuantPumpVar().doubleValue() != 0
								? (Object) PumpTest.data.get(row).getQuantPumpVar().intValue()
								: null;
			} else if (column == 11) {
				return PumpTest.data.get(row).getResult1();
			} else if (column == 12) {
				return PumpTest.data.get(row).getResult2();
			} else {
				return null;
			}
		}

		@Override
		public final void fireTableDataChanged() {

			super.fireTableDataChanged();
		}
	}

	/**
	 * Model installed on testTable: thirteen columns with amperage in 5 and frequency in 6, the
	 * rest laid out as in PumpTableModel. Columns 0 to 10 are editable only while runButton is
	 * enabled.
	 */
	final class TestTableModel extends AbstractTableModel {
		/**
		 * Frame whose runButton decides editability.
		 */
		private FrMainPump owner;

		public final int getRowCount() {
			return PumpTest.data.size();
		}

		public final int getColumnCount() {
			return 13;
		}

		public final boolean isCellEditable(int rowIndex, int columnIndex) {
			return columnIndex <= 10 && this.owner.runButton.isEnabled();
		}

		public final String getColumnName(int column) {
			return column == 0 ? "<html><center><b>#<br>&nbsp;</html>"
					: (column == 1 ? "<html><center><b>№<br>&nbsp;</html>"
							: (column == 2 ? "<html><center><b>Тест<br>&nbsp;</html>" : (column == 3 ? "<html><center><b>Обороты<br>(rpm)&nbsp;</html>" : (column == 4 ? "<html><center><b>Дав<br>ление<br>(bar)&nbsp;</html>" : (column == 5 ? "<html><center><b>Ток<br>(A)&nbsp;</html>" : (column == 6 ? "<html><center><b>Частота<br>(Hz)&nbsp;</html>" : (column == 7 ? "<html><center><b>∑Q<br>Рейл<br>(l/h)&nbsp;</html>" : (column == 8 ? "<html><center><b>∑Q<br>Рейл<br>(допуск)&nbsp;</html>" : (column == 9 ? "<html><center><b>∑Q<br>Насос<br>(l/h)&nbsp;</html>" : (column == 10 ? "<html><center><b>∑Q<br>Насос<br>(допуск)&nbsp;</html>" : (column == 11 ? "<html><center><b>Обратка<br>рэйла&nbsp;</html>" : (column == 12 ? "<html><center><b>Обратка<br>насоса&nbsp;</html>" : "X"))))))))))));
		}

		public final Class<?> getColumnClass(int columnIndex) {
			return columnIndex == 0 ? Boolean.class
					: (columnIndex == 1 ? Integer.class
							: (columnIndex == 2 ? String.class : (columnIndex == 3 ? Integer.class : (columnIndex == 4 ? Integer.class : (columnIndex == 5 ? Double.class : (columnIndex == 6 ? Integer.class : (columnIndex == 7 ? Double.class : (columnIndex == 8 ? Double.class : (columnIndex == 9 ? Double.class : (columnIndex == 10 ? Double.class : (columnIndex == 11 ? Double.class : (columnIndex == 12 ? Double.class : Object.class))))))))))));
		}

		// Editing a test parameter clears the measured results of that row.
		public final void setValueAt(Object aValue, int rowIndex, int columnIndex) {
			// Edits of columns 1 to 10 flag the test as changed for saveTests.
			if (columnIndex > 0 && columnIndex <= 10) {
				PumpTest.data.get(rowIndex).setExistsChanges(true);
			}

			if (columnIndex == 0) {
				PumpTest.data.get(rowIndex).setSelected(((Boolean) aValue).booleanValue());
			} else if (columnIndex == 1) {
				PumpTest.data.get(rowIndex).setItem(
						aValue == null || aValue.toString().isEmpty() ? null : Integer.parseInt(aValue.toString()));
			} else if (columnIndex == 2) {
				PumpTest.data.get(rowIndex).setName((String) aValue);
			} else {
				if (columnIndex == 3) {
					PumpTest.data.get(rowIndex)
							.setSpeed(aValue == null || aValue.toString().isEmpty() ? null
									: SwingHelper.roundTo(
											Double.parseDouble(aValue.toString().replaceAll(",", ".")), 0));
					PumpTest.data.get(rowIndex).setResult1(null);
					PumpTest.data.get(rowIndex).setResult2(null);
				} else if (columnIndex == 4) {
					PumpTest.data.get(rowIndex)
							.setPressure(aValue == null || aValue.toString().isEmpty() ? null
									: SwingHelper.roundTo(
											Double.parseDouble(aValue.toString().replaceAll(",", ".")), 0));
					PumpTest.data.get(rowIndex).setResult1(null);
					PumpTest.data.get(rowIndex).setResult2(null);
				} else if (columnIndex == 5) {
					// Amperage is rounded to two places and clamped to the range 0 to 2.7: "3,14"
					// becomes 3.14 and then 2.7, and "-1" becomes 0. A non-empty entry also clears
					// the duty value.
					PumpTest.data.get(rowIndex)
							.setAmperage(aValue == null || aValue.toString().isEmpty() ? null
									: Math.max(Math.min(
											SwingHelper.roundTo(
													Double.parseDouble(aValue.toString().replaceAll(",", ".")), 2),
											2.7D), 0.0D));
					PumpTest.data.get(rowIndex).setResult1(null);
					PumpTest.data.get(rowIndex).setResult2(null);
					if (aValue != null && !aValue.toString().isEmpty()) {
						PumpTest.data.get(rowIndex).setDuty(null);
					}
				} else if (columnIndex == 6) {
					PumpTest.data.get(rowIndex)
							.setFrequency(aValue == null || aValue.toString().isEmpty() ? null
									: SwingHelper.roundTo(
											Double.parseDouble(aValue.toString().replaceAll(",", ".")), 0));
					PumpTest.data.get(rowIndex).setResult1(null);
					PumpTest.data.get(rowIndex).setResult2(null);
				} else if (columnIndex == 7) {
					PumpTest.data.get(rowIndex)
							.setQuantRail(aValue == null || aValue.toString().isEmpty() ? null
									: SwingHelper.roundTo(
											Double.parseDouble(aValue.toString().replaceAll(",", ".")), 0));
					PumpTest.data.get(rowIndex).setResult1(null);
					PumpTest.data.get(rowIndex).setResult2(null);
				} else if (columnIndex == 8) {
					PumpTest.data.get(rowIndex)
							.setQuantRailVar(aValue == null || aValue.toString().isEmpty() ? null
									: SwingHelper.roundTo(
											Double.parseDouble(aValue.toString().replaceAll(",", ".")), 0));
					PumpTest.data.get(rowIndex).setResult1(null);
					PumpTest.data.get(rowIndex).setResult2(null);
				} else if (columnIndex == 9) {
					PumpTest.data.get(rowIndex)
							.setQuantPump(aValue == null || aValue.toString().isEmpty() || aValue.toString().isEmpty()
									? null
									: SwingHelper.roundTo(Double.parseDouble(aValue.toString().replaceAll(",", ".")),
											0));
					PumpTest.data.get(rowIndex).setResult1(null);
					PumpTest.data.get(rowIndex).setResult2(null);
				} else if (columnIndex == 10) {
					PumpTest.data.get(rowIndex)
							.setQuantPumpVar(aValue == null || aValue.toString().isEmpty() ? null
									: SwingHelper.roundTo(
											Double.parseDouble(aValue.toString().replaceAll(",", ".")), 0));
					PumpTest.data.get(rowIndex).setResult1(null);
					PumpTest.data.get(rowIndex).setResult2(null);
				} else {
					if (columnIndex == 11) {
						PumpTest.data.get(rowIndex)
								.setResult1(aValue == null || aValue.toString().isEmpty() ? null
										: SwingHelper.roundTo(
												Double.parseDouble(aValue.toString().replaceAll(",", ".")), 1));
						return;
					}

					if (columnIndex == 12) {
						PumpTest.data.get(rowIndex)
								.setResult2(aValue == null || aValue.toString().isEmpty() ? null
										: SwingHelper.roundTo(
												Double.parseDouble(aValue.toString().replaceAll(",", ".")), 1));
					}
				}
			}
		}

		public final Object getValueAt(int rowIndex, int columnIndex) {
			if (rowIndex < 0) {
				return null;
			} else if (columnIndex == 0) {
				return PumpTest.data.get(rowIndex).isSelected();
			} else if (columnIndex == 1) {
				return PumpTest.data.get(rowIndex).getItem();
			} else if (columnIndex == 2) {
				return PumpTest.data.get(rowIndex).getName();
			} else if (columnIndex == 3) {
				return PumpTest.data.get(rowIndex).getSpeed() == null
						|| PumpTest.data.get(rowIndex).getSpeed().doubleValue() == 0.0D ? null
								: PumpTest.data.get(rowIndex).getSpeed().intValue();
			} else if (columnIndex == 4) {
				return PumpTest.data.get(rowIndex).getPressure() == null
						|| PumpTest.data.get(rowIndex).getPressure().doubleValue() == 0.0D ? null
								: PumpTest.data.get(rowIndex).getPressure().intValue();
			} else if (columnIndex == 5) {
				// Amperage is shown as the stored Double, not truncated, since the column class is
				// Double.
				return PumpTest.data.get(rowIndex).getAmperage() == null
						|| PumpTest.data.get(rowIndex).getAmperage().doubleValue() == 0.0D ? null
								: (Object) (PumpTest.data.get(rowIndex).getAmperage());
			} else if (columnIndex == 6) {
				return PumpTest.data.get(rowIndex).getFrequency() == null
						|| PumpTest.data.get(rowIndex).getFrequency().doubleValue() == 0.0D ? null
								: PumpTest.data.get(rowIndex).getFrequency().intValue();
			} else if (columnIndex == 7) {
				return PumpTest.data.get(rowIndex).getQuantRail() == null
						|| PumpTest.data.get(rowIndex).getQuantRail().doubleValue() == 0.0D ? null
								: PumpTest.data.get(rowIndex).getQuantRail().intValue();
			} else if (columnIndex == 8) {
				return PumpTest.data.get(rowIndex).getQuantRailVar() == null
						|| PumpTest.data.get(rowIndex).getQuantRailVar().doubleValue() == 0.0D ? null
								: PumpTest.data.get(rowIndex).getQuantRailVar().intValue();
			} else if (columnIndex == 9) {
				return PumpTest.data.get(rowIndex).getQuantPump() == null
						|| PumpTest.data.get(rowIndex).getQuantPump().doubleValue() == 0.0D ? null
								: PumpTest.data.get(rowIndex).getQuantPump().intValue();
			} else if (columnIndex == 10) {
				return PumpTest.data.get(rowIndex).getQuantPumpVar() == null
						|| PumpTest.data.get(rowIndex).getQuantPumpVar().doubleValue() == 0.0D ? null
								: PumpTest.data.get(rowIndex).getQuantPumpVar().intValue();
			} else if (columnIndex == 11) {
				return PumpTest.data.get(rowIndex).getResult1();
			} else {
				return columnIndex == 12 ? PumpTest.data.get(rowIndex).getResult2() : null;
			}
		}

		public final void fireTableDataChanged() {
			super.fireTableDataChanged();
		}

		private TestTableModel() {
			this.owner = FrMainPump.this;
		}
	}

	/**
	 * One listener object for every widget. Each callback compares the event source by identity
	 * with the owner's fields and calls the matching handler; events from any other source are
	 * ignored. Note the mapping: copyButton deletes the selected test, deleteButton saves tests,
	 * actionButton adds one, clearButton prints, and copyItem deletes the selected test plan.
	 */
	private final class EventDispatcher implements ActionListener, ComponentListener, FocusListener, WindowListener,
			PropertyChangeListener, ChangeListener {
		private FrMainPump owner;

		public final void actionPerformed(ActionEvent e) {
			if (e.getSource() == this.owner.runButton) {
				FrMainPump.startTest(this.owner);
			} else if (e.getSource() == this.owner.stopButton) {
				FrMainPump.stopTest(this.owner);
			} else if (e.getSource() == this.owner.clearButton) {
				FrMainPump.printResults(this.owner);
			} else if (e.getSource() == this.owner.copyButton) {
				FrMainPump.deleteSelectedTest(this.owner);
			} else if (e.getSource() == this.owner.deleteButton) {
				FrMainPump.saveTests(this.owner);
			} else if (e.getSource() == this.owner.actionButton) {
				FrMainPump.addTest(this.owner);
			} else if (e.getSource() == this.owner.historyBox) {
				FrMainPump.loadFromHistory(this.owner);
			} else if (e.getSource() == this.owner.pump2Toggle) {
				this.owner.selectSecondToggle();
			} else if (e.getSource() == this.owner.firstToggle) {
				this.owner.selectFirstToggle();
			} else if (e.getSource() == this.owner.notUsedToggle) {
				this.owner.updateUsageToggle();
			} else if (e.getSource() == this.owner.producerBox) {
				FrMainPump.producerChanged(this.owner);
			} else if (e.getSource() == this.owner.typeBox) {
				// A type change goes through resetForm, which also clears the search text.
				this.owner.resetForm();
			} else if (e.getSource() == this.owner.modeCombo) {
				FrMainPump.powerChanged(this.owner);
			} else if (e.getSource() == this.owner.rotationBox) {
				FrMainPump.rotationChanged(this.owner);
			} else if (e.getSource() == this.owner.boostControlCombo) {
				// A user change passes the event, so a failed booster enable shows the error
				// dialog.
				this.owner.swapPumpType(e);
			} else if (e.getSource() == this.owner.addPumpItem) {
				FrMainPump.addPump(this.owner);
			} else if (e.getSource() == this.owner.editItem) {
				FrMainPump.editPump(this.owner);
			} else if (e.getSource() == this.owner.deleteItem) {
				FrMainPump.deletePump(this.owner);
			} else if (e.getSource() == this.owner.addTestPlanItem) {
				FrMainPump.newTest(this.owner);
			} else if (e.getSource() == this.owner.editTestPlanItem) {
				FrMainPump.editTest(this.owner);
			} else if (e.getSource() == this.owner.copyItem) {
				FrMainPump.deleteTest(this.owner);
			} else if (e.getSource() == this.owner.deleteResultsItem) {
				FrMainPump.deleteHistory(this.owner);
			} else if (e.getSource() == this.owner.exitItem) {
				this.owner.exitApp();
			} else if (e.getSource() == this.owner.connectionParamsItem) {
				FrMainPump.openControllerSettings(this.owner);
			} else if (e.getSource() == this.owner.freePortItem) {
				FrMainPump.closeControllerPort(this.owner);
			} else if (e.getSource() == this.owner.fontSize8Item) {
				FrMainPump.changeFontSize(this.owner, e);
			} else if (e.getSource() == this.owner.fontSize10Item) {
				FrMainPump.changeFontSize(this.owner, e);
			} else if (e.getSource() == this.owner.fontSize12Item) {
				FrMainPump.changeFontSize(this.owner, e);
			} else if (e.getSource() == this.owner.fontSize14Item) {
				FrMainPump.changeFontSize(this.owner, e);
			} else if (e.getSource() == this.owner.fontSize16Item) {
				FrMainPump.changeFontSize(this.owner, e);
			} else if (e.getSource() == this.owner.fontSize18Item) {
				FrMainPump.changeFontSize(this.owner, e);
			} else if (e.getSource() == this.owner.fontSize20Item) {
				FrMainPump.changeFontSize(this.owner, e);
			} else if (e.getSource() == this.owner.fontSize22Item) {
				FrMainPump.changeFontSize(this.owner, e);
			} else if (e.getSource() == this.owner.menuNew) {
				FrMainPump.showToolsDialog();
			} else if (e.getSource() == this.owner.resetControllerItem) {
				FrMainPump.sendControllerReset();
			}

		}

		public final void componentHidden(ComponentEvent e) {
		}

		public final void componentMoved(ComponentEvent e) {
		}

		/**
		 * Only resizes of mainPanel are handled; other components are not registered for this
		 * event.
		 */
		public final void componentResized(ComponentEvent e) {
			if (e.getSource() == this.owner.mainPanel) {
				FrMainPump.limitPanelWidth(this.owner);
			}

		}

		public final void componentShown(ComponentEvent e) {
		}

		public final void focusGained(FocusEvent e) {
			if (e.getSource() == this.owner.stopButton) {
				FrMainPump.onStopButtonFocusGained();
			} else if (e.getSource() == this.owner.copyButton) {
				FrMainPump.onCopyButtonFocusGained(e);
			} else if (e.getSource() == this.owner.deleteButton) {
				FrMainPump.onDeleteButtonFocusGained();
			} else if (e.getSource() == this.owner.actionButton) {
				FrMainPump.onActionButtonFocusGained(e);
			}

		}

		public final void focusLost(FocusEvent e) {
			if (e.getSource() == this.owner.stopButton) {
				FrMainPump.onStopButtonFocusLost(e);
			} else if (e.getSource() == this.owner.copyButton) {
				FrMainPump.onCopyButtonFocusLost(e);
			} else if (e.getSource() == this.owner.deleteButton) {
				FrMainPump.onDeleteButtonFocusLost();
			} else if (e.getSource() == this.owner.actionButton) {
				FrMainPump.onActionButtonFocusLost(e);
			}

		}

		public final void windowActivated(WindowEvent e) {
		}

		public final void windowClosed(WindowEvent e) {
		}

		/**
		 * The window close button ends the program through the same exitApp path as the exit menu.
		 */
		public final void windowClosing(WindowEvent e) {
			if (e.getSource() == this.owner) {
				this.owner.exitApp();
			}

		}

		public final void windowDeactivated(WindowEvent e) {
		}

		public final void windowDeiconified(WindowEvent e) {
		}

		public final void windowIconified(WindowEvent e) {
		}

		public final void windowOpened(WindowEvent e) {
		}

		/**
		 * Only runButton's property changes do real work here; the other three handlers are empty.
		 */
		public final void propertyChange(PropertyChangeEvent evt) {
			if (evt.getSource() == this.owner.runButton) {
				FrMainPump.onRunButtonPropertyChange(this.owner);
			} else if (evt.getSource() == this.owner.stopButton) {
				FrMainPump.onStopButtonPropertyChange();
			} else if (evt.getSource() == this.owner.producerBox) {
				FrMainPump.onProducerPropertyChange();
			} else if (evt.getSource() == this.owner.typeBox) {
				FrMainPump.onTypePropertyChange();
			}

		}

		/**
		 * All three check boxes reach emptyAction only.
		 */
		public final void stateChanged(ChangeEvent e) {
			if (e.getSource() == this.owner.checkBox1) {
				FrMainPump.emptyAction();
			} else if (e.getSource() == this.owner.autoCheck2) {
				FrMainPump.emptyAction();
			} else if (e.getSource() == this.owner.logCheck) {
				FrMainPump.emptyAction();
			}

		}

		EventDispatcher() {
			this.owner = FrMainPump.this;
		}
	}

	/**
	 * Background job for the stop button, created once per press. doInBackground waits for a
	 * running test off the event thread; done, back on the event thread, enables both buttons,
	 * which through the run-button listener unlocks the form.
	 */
	private final class StopWorker extends SwingWorker<Object, Object> {
		/**
		 * Set when the worker is created, so the duration logged in done covers the whole stop.
		 */
		private long startTime = System.currentTimeMillis();
		private FrMainPump owner;

		// Waits for a running test to end; the engine is stopped here only when no test was running.
		protected final Object doInBackground() {
			// UI changes go through invokeLater because this method runs on a worker thread.
			SwingUtilities.invokeLater(new Runnable() {
				@Override
				public void run() {
					StopWorker.this.owner.runButton.setEnabled(false);
					StopWorker.this.owner.pumpInfoLabel.requestFocusInWindow();
				}
			});
			// Suspends the controller before waiting for the test task to end.
			FrMainPump.controller.setSuspended(true);
			boolean errorWhileStop = false;
			if (this.owner.pumpView != null && !this.owner.pumpView.isDone() && !this.owner.pumpView.isCancelled()) {
				PumpTestTask runner = this.owner.pumpView;
				// Adds the stop message only when the task has no error text yet, so an earlier
				// error is kept.
				if (runner.errors.length() == 0) {
					runner.errors.append("Тестирование остановлено!");
				}

				try {
					// get blocks until the test task finishes; interruption and task failures are
					// logged.
					this.owner.pumpView.get();
				} catch (InterruptedException e) {
					FrMainPump.LOG.error("", e);
				} catch (ExecutionException e) {
					FrMainPump.LOG.error("", e);
				}

				// True means a running test was waited for; stopEngine is then skipped, and it is
				// called only when no test was running.
				errorWhileStop = true;
			}

			FrMainPump.emptyAction();

			if (!errorWhileStop) {
				FrMainPump.controller.stopEngine();
			}

			FrMainPump.onStopFinished(this.owner);
			return null;
		}

		protected final void done() {
			// Enabling runButton fires its property listener, which unlocks the form and resumes
			// the controller.
			this.owner.stopButton.setEnabled(true);
			this.owner.runButton.setEnabled(true);
			FrMainPump.LOG.error("ОСТАНОВКУ ЗАВЕРШЕНО!!!");
			FrMainPump.LOG.debug("finish StopProcess {}", Long.valueOf(System.currentTimeMillis() - this.startTime));
		}

		private StopWorker() {
			this.owner = FrMainPump.this;
		}
	}
}

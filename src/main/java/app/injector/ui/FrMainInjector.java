/*
 * Main window of an injector test bench. It builds the whole Swing form and keeps one static
 * PumpController, stand, for all talk with the controller, turning its property-change events into
 * gauge, LED and channel-checkbox updates. Selecting an injector in the filtered list reloads the
 * TestPlan rows in the table and the stored-result history in resultCombo. Buttons and menus all
 * report to one EventHandler, which calls static helpers that start SwingWorkers or test tasks.
 * Any property change of startButton2 runs onTestStopped, which re-enables the form and stores a
 * history record. Listeners ignore events until the constructor sets initialized at its end.
 */
package app.injector.ui;

import app.device.PumpController;
import eu.hansolo.steelseries.extras.Led;
import java.awt.Component;
import java.awt.Container;
import java.awt.Graphics;
import java.util.List;
import javax.swing.DefaultComboBoxModel;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.JSpinner;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.ListModel;
import javax.swing.SwingUtilities;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import app.ui.FilteredInjectorModel;
import app.ui.Injector;
import app.ui.InjectorType;
import ui.gaure.DutyDRV;
import ui.gaure.Power;
import ui.gaure.PressureGauge;
import ui.gaure.TemperatureTank;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import javax.swing.DefaultListCellRenderer;
import javax.swing.JComponent;
import javax.swing.JFormattedTextField;
import javax.swing.UIManager;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import org.jdesktop.swingx.autocomplete.AutoCompleteDecorator;
import org.jdesktop.swingx.autocomplete.ComboBoxCellEditor;
import app.DatabaseManager2;
import app.ui.CheckBoxCellRenderer;
import app.ui.DecimalCellRenderer;
import app.ui.IntegerCellRenderer;
import app.ui.SwingHelper;
import app.ui.TestPlan;
import app.ui.TextCellRenderer;
import eu.hansolo.steelseries.tools.LedColor;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.ImageIcon;
import javax.swing.ListSelectionModel;
import javax.swing.SpinnerNumberModel;
import javax.swing.SwingConstants;
import javax.swing.WindowConstants;
import javax.swing.border.SoftBevelBorder;
import org.jdesktop.layout.GroupLayout;
import org.jdesktop.layout.LayoutStyle;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.SerializationFeature;
import java.util.logging.Level;
import javax.swing.JOptionPane;
import javax.swing.table.TableColumn;
import app.DatabaseManager;
import app.NamedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.JsonMappingException;
import rentabex.DecodeInjectorTestData;
import java.io.IOException;
import ui.dialog.FrParamController;
import ui.dialog.InjectorDialog;
import java.awt.event.FocusEvent;
import java.util.concurrent.ExecutionException;
import javax.swing.SwingWorker;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.event.FocusListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableCellRenderer;
import ui.dialog.ImpulseEditDialog;
import ui.dialog.ReportDialog;
import ui.dialog.RequisitesDialog;
import ui.firmware.FirmwareDialog;

public class FrMainInjector extends JFrame {
    private static final Logger LOG = LoggerFactory.getLogger(FrMainInjector.class);

    /**
     * Gauges for channels 1 to 4, in order. Index i lines up with checkBoxes[i], serialFields[i]
     * and the stand's per-channel arrays such as axisPosition[i] and amperages[i]. The array is
     * built from the panel fields after initComponents has created them, so nothing earlier in the
     * constructor may read it.
     */
    private final ProgressGauge[] channelPanels;
    /**
     * Channel boxes in channel order: chkLog, chkAlarm, autoBox, chkVerbose. A ticked box is what
     * marks channel i+1 for testing. startTest counts the ticks, validateInput requires at least
     * one, and each worker gets their states as a boolean array built in the same order.
     */
    private final JCheckBox[] checkBoxes;
    /**
     * Serial-number fields for channels 1 to 4. startTest and onTestStopped copy them into the
     * injector with setSerialNumb(1..4), and showSelectedResult fills them back from a history
     * record.
     */
    private final JTextField[] serialFields;
    /**
     * Number of channels shown. It starts at 4 and drops to 1 when the CHANEL_COUNT setting is
     * missing, empty or contains the digit 1, both in the constructor and in resetStand; nothing
     * here raises it again. updateChannel2..4 and validateInput compare channel numbers against
     * it.
     */
    private int channelCount = 4;

    /**
     * False until the last steps of the constructor. The stand listener, the injector-list
     * listener and onTestStopped all return early while it is false, so events fired while the
     * form is still being built are dropped.
     */
    private boolean initialized = false;
    /**
     * Marks an automatic run whose results should be stored. startTest sets it unless autoRefresh
     * is on, onTestStopped writes one history row and clears it, and stopProcess clears it so a
     * run stopped by the user is not stored.
     */
    private boolean dirty = false;
    /**
     * Latest automatic test task started by startTest. StopWorker sets its abort flag and waits
     * for it, and exitApplication checks whether it is still running.
     */
    private InjectorTestTask currentItem = null;
    /**
     * Set true by ConnectionTestWorker once the controller accepts the injector-type query, and by
     * ForkCheckWorker when any channel position is zero or more. startTest polls it from its own
     * thread while those workers run in the background.
     */
    boolean anySelected;
    /**
     * Set by markChecked when ForkCheckWorker has finished its position check, including the case
     * where no position was found. startTest clears it and then polls it to know when to stop
     * waiting.
     */
    private boolean checkDone;
    /**
     * Channel values chosen in the ISA detection dialog, passed to InjectorTestTask by startTest.
     * runIsaDetection stores the dialog's array before its run and puts a new empty array back
     * afterwards; that does not change the array the running task already holds.
     */
    private int[] detectionResult;
    /**
     * True only while runIsaDetection starts its run, so that run does not set dirty and is not
     * stored as history. onTestStopped clears it once startButton2 is enabled again.
     */
    private boolean autoRefresh;
    /**
     * Visual-check worker started by startVisualCheck. StopWorker waits for it and exitApplication
     * checks it.
     */
    private VisualCheckWorker config;
    /**
     * Worker started by the BIP button through startInjectorTest. StopWorker waits for it and
     * exitApplication checks it.
     */
    private InjectorTestWorker analysisTask;
    /**
     * Write-back guard. While it is true, the frequency spinner, applyValve and applyOutlet do not
     * copy control values into the selected TestPlan. The table selection listener sets it while
     * it loads a row into those controls and clears it afterwards. It starts true so nothing is
     * written before the first row is loaded.
     */
    private boolean modified;
    private JButton startButton;
    private JButton analyzeButton;
    private JButton btnDelete;
    /**
     * Main start button. Its enabled state serves as the form's idle flag: the list and table
     * listeners, onTestStopped and ChannelTableModel.isCellEditable all read it, and every
     * property change on it runs onTestStopped through EventHandler.
     */
    JButton startButton2;
    /**
     * Stop button. Its action runs stopProcess, which disables it until StopWorker.done enables it
     * again.
     */
    private JButton saveButton;
    private JButton actionButton;
    private JButton btnMoveDown;
    private JButton btnRemove;
    private JCheckBox blowingCheck;
    /**
     * History selector backed by channelModel. Entry 0 is the current injector state; later
     * entries are stored results, newest first.
     */
    private JComboBox resultCombo;
    /**
     * Two-entry selector. Index 1 makes the selected TestPlan an outlet measurement
     * (setOutlet(true)); index 0 does not.
     */
    private JComboBox baudCombo;
    private JComboBox openTypeCombo;
    private JComboBox piezoCombo;
    private JComboBox powerCombo;
    private JComboBox cmbProfile;
    /**
     * Its selected index (0, 1 or 2) is stored as the TestPlan valve value.
     */
    private JComboBox valveCombo;
    private JCheckBox warmingCheck;
    /**
     * Edits the frequency of the selected TestPlan. initComponents gives it a range of 100 to 2000
     * in steps of 10.
     */
    private JSpinner frequencySpinner;
    private JTextField serialField1;
    private JTextField serialField2;
    private JTextField serialField3;
    private JTextField serialField4;
    private DutyDRV dutyDriver;
    private JButton addButton;
    private JCheckBox chkLog;
    private JCheckBox chkAlarm;
    private JCheckBox autoBox;
    private JCheckBox chkVerbose;
    private JLabel progressLabel;
    private JLabel statusLabel;
    private JLabel timeLabel;
    private JLabel openingTypeLabel;
    private JLabel infoLabel;
    private JLabel countLabel;
    private JPanel automaticModePanel;
    private JPanel middlePanel;
    private JPanel bottomPanel;
    private JPanel frequencyPanel;
    private JPanel checkPanel;
    private JPanel centerPanel;
    private JPanel middlePanel2;
    private JPanel bottomPanel2;
    private JPanel sidePanel;
    private JPanel testsPanel;
    private JPanel listPanel;
    private JPanel resultsPanel;
    private JScrollPane listScrollPane;
    private JPopupMenu.Separator settingsSeparator;
    private JPopupMenu.Separator resetSeparator;
    private JPopupMenu.Separator diagnosticsSeparator;
    private JPopupMenu.Separator ratingSeparator;
    private JSeparator ledSeparator1;
    private JSeparator ledSeparator2;
    private JTabbedPane modeTabbedPane;
    private JLabel endDotLabel;
    private JLabel frequencyLabel;
    private JLabel infoLabel2;
    private JLabel hintLabel;
    private JLabel codeLabel;
    private JLabel infoLabel3;
    private JLabel focusLabel;
    private JLabel errorLabel;
    private JLabel counterLabel;
    private JLabel measureLabel;
    private JLabel dotsLabel;
    private JLabel disabledLabel;
    private Led greenLed8;
    private Led greenLed9;
    private Led greenLed10;
    private Led greenLed11;
    private Led greenLed12;
    private Led greenLed13;
    private Led greenLed14;
    private Led greenLed15;
    private Led firstLed;
    private Led blueLed;
    private Led greenLed1;
    private Led greenLed2;
    private Led greenLed3;
    private Led greenLed4;
    private Led greenLed5;
    private Led greenLed6;
    /**
     * Shows injectorFilter rather than injectorList2, so indexes in this list are positions in the
     * filtered list.
     */
    private JList injectorList;
    private JMenuBar menuBar;
    private JMenu extrasMenu;
    private JMenu fileMenu;
    private JMenu fontSizeMenu;
    private JPopupMenu functionsPopupMenu;
    private JPopupMenu resultsPopupMenu;
    private JMenu settingsMenu;
    private JPopupMenu testPlanPopupMenu;
    private JMenuItem menuNew;
    private JMenuItem deleteFunctionMenuItem;
    private JMenuItem deleteResultsMenuItem;
    private JMenuItem deleteTestPlanMenuItem;
    private JMenuItem exitMenuItem;
    private JMenuItem firmwareUpdateMenuItem;
    private JCheckBoxMenuItem fontSize8MenuItem;
    private JCheckBoxMenuItem fontSize10MenuItem;
    private JCheckBoxMenuItem fontSize12MenuItem;
    private JCheckBoxMenuItem fontSize14MenuItem;
    private JCheckBoxMenuItem fontSize16MenuItem;
    private JCheckBoxMenuItem fontSize18MenuItem;
    private JCheckBoxMenuItem fontSize20MenuItem;
    private JCheckBoxMenuItem fontSize22MenuItem;
    private JMenuItem addFunctionMenuItem;
    private JMenuItem addTestPlanMenuItem;
    private JMenuItem loadTestPlansMenuItem;
    private JMenuItem menuHelp;
    private JMenuItem connectionParamsMenuItem;
    private JMenuItem menuLanguage;
    private JMenuItem extItem;
    private JMenuItem menuTools;
    private JMenuItem menuView;
    private JMenuItem editFunctionMenuItem;
    private JMenuItem editTestPlanMenuItem;
    /**
     * Single controller connection shared by the window, its listeners and every worker. main
     * suspends and starts it before the frame exists; the constructor's deferred probe calls
     * setSuspended(false) when the stand answers.
     */
    private static final PumpController stand = new PumpController();
    private JPanel chartPanel;
    /**
     * Manual-mode tab. It shares stand and startButton2 with this frame, and its parameter fields
     * feed startTest when tab 1 is selected.
     */
    private PnManualInjector manualPanel;
    private ProgressGauge channelPanel1;
    private ProgressGauge channelPanel2;
    private ProgressGauge channelPanel3;
    private ProgressGauge channelPanel4;
    private JPanel statusPanel;
    private PressureGauge lcdPanel;
    private JRadioButton portRadio1;
    private JRadioButton portRadio2;
    private JScrollPane scrollPane;
    private JPopupMenu.Separator fileSeparator1;
    private JPopupMenu.Separator fileSeparator2;
    private JSplitPane mainSplit;
    private JTable injectorTable;
    private TemperatureTank temperatureTank;
    private Power power;
    private JTextField searchField;
    /**
     * Unfiltered injector model. injectorFilter wraps it and applies the search-field filter.
     */
    private final ListModel<Injector> injectorList2;
    private final FilteredInjectorModel injectorFilter;
    /**
     * Table model over TestPlan.data. It is package-visible because test tasks receive it and
     * refresh rows through it.
     */
    final ChannelTableModel injectorTableModel;
    /**
     * Voltage choices offered in powerCombo, rebuilt by applyPiezo: 70 to 180 for piezo injectors,
     * 12 and 24 otherwise. The combo reads this list live through frequencyModel.
     */
    private List<Integer> frequencyValues;
    private final DefaultComboBoxModel frequencyModel;
    /**
     * Opening types for openTypeCombo, refilled by applyPower from
     * InjectorType.findByBrandAndVoltage.
     */
    private List<InjectorType> groups;
    private final DefaultComboBoxModel groupModel;
    /**
     * Search text last applied to the filter. The key listener compares against it so the list is
     * refiltered only when the text really changed.
     */
    private String filterText;
    /**
     * History entries for resultCombo, rebuilt by loadHistory. Entry 0 holds a JSON snapshot of
     * the selected injector with index -1. Entries from 1 on are rows of tb_injector_hist, newest
     * first, carrying their database id and no JSON.
     */
    private List<TimedRecord> channels;
    /**
     * Shows only each record's timeText; InjectorListRenderer looks up the full record in channels
     * by index.
     */
    private final DefaultComboBoxModel channelModel;

    /**
     * Builds the window in a fixed order: shared models, channel count, a deferred controller
     * probe, initComponents, manual panel and table setup, the stand and list listeners, the
     * channel arrays, and the font menu. It then sets initialized and calls onTestStopped, and
     * finally restores the saved search text and the result combo.
     */
    public FrMainInjector() {
        super();
        this.anySelected = false;
        this.checkDone = false;
        // Stays empty until an ISA detection run stores its selections.
        this.detectionResult = new int[0];
        this.autoRefresh = false;
        this.config = null;
        this.analysisTask = null;
        // Starts true so the spinner, valve and outlet listeners cannot write into a TestPlan
        // before the table selection listener first loads a row and clears the flag.
        this.modified = true;
        this.injectorList2 = new InjectorListModel();
        this.injectorFilter = new FilteredInjectorModel( this.injectorList2 );
        this.injectorTableModel = new ChannelTableModel();
        this.frequencyValues = new ArrayList<>();
        // The anonymous models read frequencyValues, groups and channels directly on every call.
        // Changing those lists changes what the combos show without building new models, and the
        // combos see the new content the next time they query the model. getSize and getElementAt
        // must agree on the same list.
        this.frequencyModel = new DefaultComboBoxModel() {
            @Override
            public final Object getElementAt( final int index ) {
                return FrMainInjector.this.frequencyValues.get( index );
            }

            @Override
            public final int getSize() {
                return FrMainInjector.this.frequencyValues.size();
            }
        };
        this.groups = new ArrayList<>();
        this.groupModel = new DefaultComboBoxModel() {
            @Override
            public final Object getElementAt( final int index ) {
                return FrMainInjector.this.groups.get( index );
            }

            @Override
            public final int getSize() {
                return FrMainInjector.this.groups.size();
            }
        };
        // Empty at start, so the first non-empty search text always counts as a change.
        this.filterText = "";
        this.channels = new ArrayList<>();
        this.channelModel = new DefaultComboBoxModel() {
            @Override
            public final Object getElementAt( final int index ) {
                return FrMainInjector.this.channels.get( index ).timeText;
            }

            @Override
            public final int getSize() {
                return FrMainInjector.this.channels.size();
            }
        };
        setTitle( String.format( "CR Monitor (%s)", SwingHelper.getVersionString() ) );
        // CHANEL_COUNT is read up to three times here. Traces: missing or empty gives 1 channel,
        // "1" gives 1, and "4" keeps 4. "10" or "12" also gives 1, because only contains("1") is
        // tested.
        if ( DatabaseManager2.getSetting( "CHANEL_COUNT" ) == null || DatabaseManager2.getSetting( "CHANEL_COUNT" ).isEmpty() || DatabaseManager2.getSetting( "CHANEL_COUNT" ).contains( "1" ) ) {
            this.channelCount = 1;
        }
        // Deferred onto the event thread, so it runs after the constructor and therefore after
        // initComponents. When checkStandConnection succeeds, it reads the firmware version, sends
        // the stored sensor, temperature, pump and engine settings, and then releases the stand.
        // Each setting is sent only when present and non-empty; a non-numeric value makes
        // Integer.valueOf throw NumberFormatException.
        SwingUtilities.invokeLater( new Runnable() {
            @Override
            public final void run() {
                if ( stand.checkStandConnection() ) {
                    stand.readVersion();
                    if ( stand.getTimestamp() > 0L ) {
                        // The firmware timestamp is shown in thousands with three decimals after
                        // the base title. 12345 becomes 12.345, and a locale that writes 12,345 is
                        // turned back to a dot by the last replace.
                        FrMainInjector.this.setTitle( String.format( "CR Monitor (%s)", SwingHelper.getVersionString() ) + " " + String.format( "%.3f", ( double ) stand.getTimestamp() / 1000.0 ).replace( FrMainInjector.this.filterText, FrMainInjector.this.filterText ).replace( ",", "." ) );
                    } else {
                        FrMainInjector.this.setTitle( String.format( "CR Monitor (%s)", SwingHelper.getVersionString() ) );
                    }
                    // Requests pressure and pauses 50 ms before channelMap is read, giving the
                    // controller's answer a moment to arrive. An interrupt only shortens the
                    // pause.
                    stand.requestPressure();
                    try {
                        Thread.sleep( 50L );
                    } catch ( final InterruptedException ex1 ) {
                    }
                    // When both channelMap entries are non-zero, the sensor is set from the
                    // producer and nominal-pressure settings, and pressure is requested again
                    // after the change.
                    if ( stand.channelMap[ 0 ] != 0 && stand.channelMap[ 1 ] != 0 ) {
                        if ( DatabaseManager2.getSetting( "PRESSURE_SENSOR_PRODUCER" ) != null && !DatabaseManager2.getSetting( "PRESSURE_SENSOR_PRODUCER" ).isEmpty() && DatabaseManager2.getSetting( "PRESSURE_SENSOR_PRESSURE" ) != null && !DatabaseManager2.getSetting( "PRESSURE_SENSOR_PRESSURE" ).isEmpty() ) {
                            stand.setPressureSensor( DatabaseManager2.getSetting( "PRESSURE_SENSOR_PRODUCER" ), Integer.valueOf( DatabaseManager2.getSetting( "PRESSURE_SENSOR_PRESSURE" ) ) );
                            stand.requestPressure();
                        }
                    } else if ( DatabaseManager2.getSetting( "PRESSURE_SENSOR" ) != null && !DatabaseManager2.getSetting( "PRESSURE_SENSOR" ).isEmpty() ) {
                        // Used when channelMap[0] or channelMap[1] is zero; only the single
                        // PRESSURE_SENSOR range setting is sent.
                        stand.setPressureSensorRange( Integer.valueOf( DatabaseManager2.getSetting( "PRESSURE_SENSOR" ) ) );
                    }
                    // Heater and fan limits are sent as a pair, so both settings must be present.
                    if ( DatabaseManager2.getSetting( "TEMP_HEATER" ) != null && !DatabaseManager2.getSetting( "TEMP_HEATER" ).isEmpty() && DatabaseManager2.getSetting( "TEMP_COOLER" ) != null && !DatabaseManager2.getSetting( "TEMP_COOLER" ).isEmpty() ) {
                        stand.sendHeaterFanParams( Integer.valueOf( DatabaseManager2.getSetting( "TEMP_HEATER" ) ), Integer.valueOf( DatabaseManager2.getSetting( "TEMP_COOLER" ) ) );
                    }
                    if ( DatabaseManager2.getSetting( "PUMP_ROTATION" ) != null && !DatabaseManager2.getSetting( "PUMP_ROTATION" ).isEmpty() ) {
                        stand.sendRotation( Integer.valueOf( DatabaseManager2.getSetting( "PUMP_ROTATION" ) ) );
                    }
                    // Control type is always 1 here. The engine factor falls back to 4 when
                    // ENGINE_FACTOR is missing or empty.
                    stand.setControlType( 1 );
                    if ( DatabaseManager2.getSetting( "ENGINE_FACTOR" ) != null && !DatabaseManager2.getSetting( "ENGINE_FACTOR" ).isEmpty() ) {
                        stand.setEngineFactor( Integer.valueOf( DatabaseManager2.getSetting( "ENGINE_FACTOR" ) ) );
                    } else {
                        stand.setEngineFactor( 4 );
                    }
                    // Clears busy, which startInjectorTest and measureAirGap wait on, sets both
                    // active flags and calls setSuspended(false), undoing the setSuspended(true)
                    // from main.
                    stand.busy = false;
                    stand.active2 = true;
                    stand.active = true;
                    stand.setSuspended( false );
                } else {
                    // When the stand does not answer, only an error is logged. The window is still
                    // built, and the stand keeps the state main left it in.
                    LOG.error( "Порт недоступен!" );
                }
            }
        } );
        // Every component field is created inside initComponents, so everything after this line
        // may use them and nothing above does.
        this.initComponents();
        // The load and export menu items and their separators are shown only when a ./testData
        // directory exists relative to the working directory.
        final boolean b = Files.isDirectory( Paths.get( "./testData" ) );
        this.loadTestPlansMenuItem.setVisible( b );
        this.menuTools.setVisible( b );
        this.fileSeparator1.setVisible( b );
        this.fileSeparator2.setVisible( b );
        // The manual panel gets the shared stand before its own init methods run, in this order:
        // controls, listeners, stored values, state.
        this.manualPanel.stand = stand;
        this.manualPanel.initControls();
        this.manualPanel.initListeners();
        this.manualPanel.loadValues();
        this.manualPanel.updateState();
        // The manual panel drives the same start button, so its enabled changes also reach
        // onTestStopped through the property listener.
        this.manualPanel.startButton = this.startButton2;
        // The manual panel's two buttons reuse the automatic tab's actions: checkButton runs
        // startLoad (the connection test) and selectButton runs startCheck (the position check).
        this.manualPanel.checkButton.addActionListener( new ActionListener() {
            @Override
            public final void actionPerformed(final ActionEvent event) {
                FrMainInjector.startLoad( FrMainInjector.this );
            }
        } );
        this.manualPanel.selectButton.addActionListener( new ActionListener() {
            @Override
            public final void actionPerformed(final ActionEvent event) {
                FrMainInjector.startCheck( FrMainInjector.this );
            }
        } );
        // Makes the spinner's text bold and two points larger. The editor is cast to NumberEditor,
        // which matches the SpinnerNumberModel set in initComponents.
        final JTextField textField = ( ( JSpinner.NumberEditor ) this.frequencySpinner.getEditor() ).getTextField();
        textField.setFont( this.frequencySpinner.getEditor().getFont().deriveFont( this.frequencySpinner.getEditor().getFont().getStyle() | 1, this.frequencySpinner.getEditor().getFont().getSize() + 2 ) );
        // Copies a new spinner value into the selected TestPlan's frequency. It does nothing while
        // modified is set, which is the case while the table listener itself loads the spinner.
        this.frequencySpinner.addChangeListener( new ChangeListener() {
            @Override
            public final void stateChanged(final ChangeEvent event) {
                if ( modified ) {
                    return;
                }
                if ( FrMainInjector.this.injectorTable.getSelectedRow() >= 0 )
                    TestPlan.data.get( FrMainInjector.this.injectorTable.convertRowIndexToModel( FrMainInjector.this.injectorTable.getSelectedRow() ) ).setFrequency( ( Integer ) FrMainInjector.this.frequencySpinner.getValue() );
            }
        } );

        // powerCombo lists frequencyValues through frequencyModel. It is made non-editable after
        // autocompletion is installed; applyPiezo later turns editing off and back on around its
        // own selection.
        this.powerCombo.setModel( frequencyModel );
        SwingHelper.setupAutoCompleteCombo( this.powerCombo );
        this.powerCombo.setEditable( false );

        ((JTextField)this.powerCombo.getEditor().getEditorComponent()).setDisabledTextColor( Color.BLACK );
        // Renders each voltage with the ISA lookup for the selected injector in brackets. For
        // value 24 and lookup result R the text is "24 (R)"; an empty lookup leaves just "24", and
        // a null value renders as empty text.
        this.powerCombo.setRenderer( new DefaultListCellRenderer() {

            @Override
            public Component getListCellRendererComponent( final JList<?> list, final Object value, final int index, final boolean isSelected, final boolean cellHasFocus ) {

                final JLabel label = (JLabel)super.getListCellRendererComponent( list, value == null ? "" : value, index, isSelected, cellHasFocus );
                String power;
                if ( !(power = value == null ? "" : SwingHelper.lookupIsaValue( (Injector)injectorList.getSelectedValue(), value.toString() )).isEmpty() ) {
                    power = " ("+power+")";
                }
                label.setText( (value == null ? "" : value.toString())+power );
                label.setOpaque( true );
                if ( isSelected ) {
                    // Colours are read from renderer keys in UIManager and copied by RGB into
                    // plain Color objects.
                    label.setBackground( new Color( UIManager.getColor( "ComboBox:\"ComboBox.listRenderer\"[Selected].background" ).getRGB() ) );
                    label.setForeground( new Color( UIManager.getColor( "ComboBox:\"ComboBox.listRenderer\"[Selected].textForeground" ).getRGB() ) );
                } else {
                    label.setBackground( new Color( UIManager.getColor( "ComboBox:\"ComboBox.listRenderer\".background" ).getRGB() ) );
                    label.setForeground( new Color( UIManager.getColor( "ComboBox.foreground" ).getRGB() ) );
                }
                return label;
            }

            @Override
            public void setBackground(Color color) {
                super.setBackground( color );
            }

            // Any foreground passed in is replaced by black, so the colours set above for selected
            // and unselected rows both end up as black text.
            @Override
            public void setForeground( Color fg ) {
                super.setForeground( Color.black );
            }
        } );
        // piezoCombo lists SwingHelper.injectorTypes. Its index is what applyPiezo stores as the
        // injector's piezo value, and index 1 is treated as piezo.
        this.piezoCombo.setModel( new DefaultComboBoxModel<>( SwingHelper.injectorTypes ) );
        this.piezoCombo.setRenderer( new PiezoTypeRenderer() );
        // openTypeCombo reads the groups list, which applyPower refills.
        this.openTypeCombo.setModel( groupModel );
        this.openTypeCombo.setRenderer( new OpenTypeRenderer() );
        // Selects the second profile entry by default. The list listener and applyPressureControl
        // store the index plus 2, so this gives pressureControl 3.
        this.cmbProfile.setSelectedIndex( 1 );
        // Renderers are chosen per column class from getColumnClass. The Boolean renderer is made
        // opaque so its background paints.
        this.injectorTable.setDefaultRenderer( Boolean.class, new CheckBoxCellRenderer() );
        ( ( JComponent ) this.injectorTable.getDefaultRenderer( Boolean.class ) ).setOpaque( true );
        this.injectorTable.setDefaultRenderer( String.class, new TextCellRenderer() );
        this.injectorTable.setDefaultRenderer( Integer.class, new IntegerCellRenderer() );
        this.injectorTable.setDefaultRenderer( Double.class, new DecimalCellRenderer() );
        // Column 0's header becomes a check box. HeaderCheckListener updates the header value
        // whenever a row check changes.
        final HeaderCheckBoxRenderer headerCheckBoxRenderer = new HeaderCheckBoxRenderer( this.injectorTable.getTableHeader() );
        this.injectorTable.getColumnModel().getColumn( 0 ).setHeaderRenderer( headerCheckBoxRenderer );
        this.injectorTable.getModel().addTableModelListener( new HeaderCheckListener( this.injectorTable ) );

        // Restores the size and position that exitApplication saved through saveFrameState.
        SwingHelper.restoreFrameState(this);

        // Header names are set by index while all 12 model columns are still in the view, so view
        // and model indexes are the same at this point.
        this.injectorTable.getColumnModel().getColumn( 1 ).setHeaderValue( "<html><b>№" );
        this.injectorTable.getColumnModel().getColumn( 2 ).setHeaderValue( "<html><b>Тест" );
        this.injectorTable.getColumnModel().getColumn( 3 ).setHeaderValue( "<html><b>Давление" );
        this.injectorTable.getColumnModel().getColumn( 4 ).setHeaderValue( "<html><b>Время" );
        this.injectorTable.getColumnModel().getColumn( 5 ).setHeaderValue( "<html><b>Налив" );
        this.injectorTable.getColumnModel().getColumn( 6 ).setHeaderValue( "<html><b>Допуск" );
        this.injectorTable.getColumnModel().getColumn( 7 ).setHeaderValue( "<html><b>Кондиционирование" );
        this.injectorTable.getColumnModel().getColumn( 8 ).setHeaderValue( "<html><b>Ф1" );
        this.injectorTable.getColumnModel().getColumn( 9 ).setHeaderValue( "<html><b>Ф2" );
        this.injectorTable.getColumnModel().getColumn( 10 ).setHeaderValue( "<html><b>Ф3" );
        this.injectorTable.getColumnModel().getColumn( 11 ).setHeaderValue( "<html><b>Ф4" );
        // Renderer for the result columns 8 to 11, colouring a number against the row's filling ±
        // variation. With filling 20 and variation 5: 14.5 is blue (below 15), 26 is red (above
        // 25), and 20 is green, a darker green while the row's plan is working.
        final DecimalCellRenderer tableCellRenderer = new DecimalCellRenderer() {

            @Override
            public final Component getTableCellRendererComponent(final JTable table, final Object value, final boolean isSelected, final boolean hasFocus, final int row, final int column) {
                final Component tableCellRendererComponent = super.getTableCellRendererComponent( table, value, isSelected, hasFocus, row, column );
                if ( value != null && tableCellRendererComponent instanceof JFormattedTextField && value instanceof Number ) {
                    final JFormattedTextField formattedTextField;
                    ( formattedTextField = ( JFormattedTextField ) tableCellRendererComponent ).setText( value.toString() );

                    // A missing filling or variation counts as 0. With both missing, any negative
                    // value is blue, any positive value red, and only 0 is green.
                    final Double rawFilling = TestPlan.data.get( table.convertRowIndexToModel( row ) ).getFilling();
                    final Double filling = rawFilling == null ? 0.0 : rawFilling;

                    final Double rawVariation = TestPlan.data.get( table.convertRowIndexToModel( row ) ).getVariation();
                    final Double variation = rawVariation == null ? 0.0 : rawVariation;

                    // The cast needs a Double; the model declares Double for these columns.
                    final Double cellValue = ( Double ) value;
                    Color foreground;
                    if ( TestPlan.data.size() > 0 && TestPlan.data.get( table.convertRowIndexToModel( row ) ).isWorking() ) {
                        foreground = ( cellValue < filling - variation ) ? Color.BLUE.brighter()
                                : ( cellValue > filling + variation ? Color.RED
                                                    : Color.GREEN.darker().darker() );
                    } else {
                        foreground = ( cellValue < filling - variation ? Color.BLUE.brighter()
                                                : ( cellValue > filling + variation ? Color.RED : Color.GREEN.darker() ) );
                    }
                    formattedTextField.setForeground( foreground );

                    // For ISA rows, the number is replaced by the injector's ISA power for that
                    // channel followed by its lookup text. The model column index is compared, so
                    // this still works after columns 9 to 11 are removed from the view.
                    if ( TestPlan.data.get( table.convertRowIndexToModel( row ) ).getName().contains( "ISA" ) ) {
                        final Injector injector = (Injector)injectorList.getSelectedValue();
                        if ( table.convertColumnIndexToModel( column ) == 8 && injector.getISAPower( 1 ) != null ) {
                            formattedTextField.setText( injector.getISAPower( 1 ).toString() + SwingHelper.lookupIsaValue( injector, injector.getISAPower( 1 ).toString() ) );
                        }
                        else if ( table.convertColumnIndexToModel( column ) == 9 && injector.getISAPower( 2 ) != null ) {
                            formattedTextField.setText( injector.getISAPower( 2 ).toString() + SwingHelper.lookupIsaValue( injector, injector.getISAPower( 2 ).toString() ) );
                        }
                        else if ( table.convertColumnIndexToModel( column ) == 10 && injector.getISAPower( 3 ) != null ) {
                            formattedTextField.setText( injector.getISAPower( 3 ).toString() + SwingHelper.lookupIsaValue( injector, injector.getISAPower( 3 ).toString() ) );
                        }
                        else if ( table.convertColumnIndexToModel( column ) == 11 && injector.getISAPower( 4 ) != null ) {
                            formattedTextField.setText( injector.getISAPower( 4 ).toString() + SwingHelper.lookupIsaValue( injector, injector.getISAPower( 4 ).toString() ) );
                        }
                    }
                }
                return tableCellRendererComponent;
            }
        };
        // Idle-cycle column 7 is edited through an editable, autocompleting combo of
        // SwingHelper.indexValues. Editing starts on a double click, and
        // ChannelTableModel.setValueAt still stores only values from that list.
        final JComboBox comboBox;
        ( comboBox = new JComboBox < >( SwingHelper.indexValues ) ).setEditable( true );
        AutoCompleteDecorator.decorate( comboBox, new ConditioningStringConverter() );
        this.injectorTable.getColumnModel().getColumn( 7 ).setCellEditor( new ComboBoxCellEditor( comboBox ) );
        ( ( ComboBoxCellEditor ) this.injectorTable.getColumnModel().getColumn( 7 ).getCellEditor() ).setClickCountToStart( 2 );
        this.injectorTable.getColumnModel().getColumn( 8 ).setCellRenderer( tableCellRenderer );
        this.injectorTable.getColumnModel().getColumn( 9 ).setCellRenderer( tableCellRenderer );
        this.injectorTable.getColumnModel().getColumn( 10 ).setCellRenderer( tableCellRenderer );
        this.injectorTable.getColumnModel().getColumn( 11 ).setCellRenderer( tableCellRenderer );
        this.injectorTable.getColumnModel().getColumn( 0 ).getModelIndex();

        // With one channel, column 8's header becomes the single result column and model columns
        // 11, 10 and 9 are removed from the view. convertColumnIndexToView is called for each
        // removal, so the removal order does not change which columns go.
        if ( this.channelCount == 1 ) {
            this.injectorTable.getColumnModel().getColumn( this.injectorTable.convertColumnIndexToView(8) ).setHeaderValue( "Результат" );
            this.injectorTable.getColumnModel().removeColumn( this.injectorTable.getColumnModel().getColumn( this.injectorTable.convertColumnIndexToView(11) ) );
            this.injectorTable.getColumnModel().removeColumn( this.injectorTable.getColumnModel().getColumn( this.injectorTable.convertColumnIndexToView(10) ) );
            this.injectorTable.getColumnModel().removeColumn( this.injectorTable.getColumnModel().getColumn( this.injectorTable.convertColumnIndexToView(9) ) );
        }
        // The item-number column 1 is always hidden. The model keeps all 12 columns, so code here
        // and in the renderers must map between view and model indexes.
        this.injectorTable.getColumnModel().removeColumn( this.injectorTable.getColumnModel().getColumn( this.injectorTable.convertColumnIndexToView(1) ) );
        this.injectorTable.setShowGrid( true );
        this.injectorTable.setShowHorizontalLines( true );
        this.injectorTable.setShowVerticalLines( true );

        // Restores the saved divider position, replacing the 350 set in initComponents.
        SwingHelper.restoreSplitPane(this.mainSplit);
        final FrMainInjector owner = this;
        // Every stand event refreshes the gauges, temperatures, LEDs and status labels from the
        // stand's current fields; the property name only adds the per-channel updates below.
        // Fields are read straight from the stand object, so each event shows whatever values it
        // holds at that moment.
        stand.addListener( new PropertyChangeListener() {
            @Override
            public final void propertyChange(final PropertyChangeEvent pc) {
                // Events that arrive before the form is complete are dropped. The next event after
                // initialized is set brings everything up to date, because the common part reads
                // all fields again.
                if ( !owner.initialized ) {
                    return;
                }
                final String propertyName = pc.getPropertyName();
                // Both port indicators mirror stand flags. The port label falls back to the plain
                // default word when the stand's label is null or empty.
                portRadio1.setSelected( stand.hotFlag );
                portRadio1.setText( stand.label != null && !stand.label.isEmpty() ? stand.label : "Порт" );
                portRadio2.setSelected( stand.checkStand );
                portRadio2.setSelected( stand.checkStand );

                // drvSealing, realPressure, heaterTemp and dutyValue go to the chart-panel gauges.
                // The four channel gauges get fanTemp, tankTemperature, meterTemperature and
                // fourthHeaterTemp, in that order.
                owner.dutyDriver.setValue( stand.drvSealing );
                owner.lcdPanel.setGaugeValue( stand.realPressure );
                owner.temperatureTank.setValue( stand.heaterTemp );
                owner.channelPanel1.setTemperature( stand.fanTemp );
                owner.channelPanel2.setTemperature( stand.tankTemperature );
                owner.channelPanel3.setTemperature( stand.meterTemperature );
                owner.channelPanel4.setTemperature( stand.fourthHeaterTemp );
                owner.power.setValue( stand.dutyValue );
                // injectorInduction copies angleCache[0..3] into the four gauges' inductance
                // values.
                if ( "injectorInduction".equals( propertyName ) ) {
                    owner.channelPanel1.setInductanceValue( stand.angleCache[ 0 ] );
                    owner.channelPanel2.setInductanceValue( stand.angleCache[ 1 ] );
                    owner.channelPanel3.setInductanceValue( stand.angleCache[ 2 ] );
                    owner.channelPanel4.setInductanceValue( stand.angleCache[ 3 ] );
                } else 
                if ( "bipDelphi".equals( propertyName ) ) {
                    // bipDelphi updates only channel 1; calculateBIP updates all four channels
                    // from axisSpeed[0..3].
                    owner.channelPanel1.setPressureValue( Integer.valueOf( stand.bipDelphi ) );
                } else if ( "calculateBIP".equals( propertyName ) ) {
                    owner.channelPanel1.setPressureValue( Integer.valueOf( stand.axisSpeed[ 0 ] ) );
                    owner.channelPanel2.setPressureValue( Integer.valueOf( stand.axisSpeed[ 1 ] ) );
                    owner.channelPanel3.setPressureValue( Integer.valueOf( stand.axisSpeed[ 2 ] ) );
                    owner.channelPanel4.setPressureValue( Integer.valueOf( stand.axisSpeed[ 3 ] ) );
                } else if ( "injectorType".equals( propertyName ) ) {
                    // injectorType: a channel box is enabled when its axisPosition is 0 or more.
                    // Enabled boxes are drawn dark green and disabled ones in the list's disabled
                    // colour.
                    owner.chkLog.setEnabled( stand.axisPosition[ 0 ] >= 0 );
                    owner.chkAlarm.setEnabled( stand.axisPosition[ 1 ] >= 0 );
                    owner.autoBox.setEnabled( stand.axisPosition[ 2 ] >= 0 );
                    owner.chkVerbose.setEnabled( stand.axisPosition[ 3 ] >= 0 );
                    owner.chkLog.setForeground( owner.chkLog.isEnabled() ? Color.GREEN.darker().darker() : UIManager.getDefaults().getColor( "List[Disabled+Selected].textBackground" ) );
                    owner.chkAlarm.setForeground( owner.chkAlarm.isEnabled() ? Color.GREEN.darker().darker() : UIManager.getDefaults().getColor( "List[Disabled+Selected].textBackground" ) );
                    owner.autoBox.setForeground( owner.autoBox.isEnabled() ? Color.GREEN.darker().darker() : UIManager.getDefaults().getColor( "List[Disabled+Selected].textBackground" ) );
                    owner.chkVerbose.setForeground( owner.chkVerbose.isEnabled() ? Color.GREEN.darker().darker() : UIManager.getDefaults().getColor( "List[Disabled+Selected].textBackground" ) );
                    final JCheckBox chkLog = owner.chkLog;
                    final Object[] array = new Object[ 1 ];
                    // The box text is "#n" plus the type name for that position, with two
                    // manufacturer names both rewritten to SOLENOID so those injectors show under
                    // one word.
                    array[ 0 ] = PumpController.getInjectorTypeName( stand.axisPosition[ 0 ] ).replaceAll( "BOSCH", "SOLENOID" ).replaceAll( "DENSO", "SOLENOID" );
                    chkLog.setText( String.format( "#1 %s", array ) );
                    final JCheckBox chkAlarm = owner.chkAlarm;
                    final Object[] array2 = new Object[ 1 ];
                    array2[ 0 ] = PumpController.getInjectorTypeName( stand.axisPosition[ 1 ] ).replaceAll( "BOSCH", "SOLENOID" ).replaceAll( "DENSO", "SOLENOID" );
                    chkAlarm.setText( String.format( "#2 %s", array2 ) );
                    final JCheckBox autoBox = owner.autoBox;
                    final Object[] array3 = new Object[ 1 ];
                    array3[ 0 ] = PumpController.getInjectorTypeName( stand.axisPosition[ 2 ] ).replaceAll( "BOSCH", "SOLENOID" ).replaceAll( "DENSO", "SOLENOID" );
                    autoBox.setText( String.format( "#3 %s", array3 ) );
                    final JCheckBox chkVerbose = owner.chkVerbose;
                    final Object[] array4 = new Object[ 1 ];
                    array4[ 0 ] = PumpController.getInjectorTypeName( stand.axisPosition[ 3 ] ).replaceAll( "BOSCH", "SOLENOID" ).replaceAll( "DENSO", "SOLENOID" );
                    chkVerbose.setText( String.format( "#4 %s", array4 ) );
                } else if ( "injectorPosition".equals( propertyName ) ) {
                    // injectorPosition: a box is ticked only when the channel's amperage flag is 1
                    // and its position is 1 to 4. Position 0, or 5 and above, leaves it unticked.
                    for ( int  i = 0; i < owner.checkBoxes.length; ++i ) {
                        owner.checkBoxes[ i ].setSelected( stand.amperages[ i ] == 1 && stand.axisPosition[ i ] > 0 && stand.axisPosition[ i ] < 5 );
                    }
                } else if ( "testState".equals( propertyName ) ) {
                    // testState: 35 and 36 are shown as the started and finished texts, and any
                    // other value clears the label. StopWorker and measureAirGap test the stand
                    // against the same two values.
                    disabledLabel.setText( ( int ) pc.getNewValue() == 35 ? "начат" : ( ( int ) pc.getNewValue() == 36 ? "окончен" : "" ) );
                } else if ( "lastError".equals( propertyName ) ) {
                    // lastError text is shown in bold in the status bar.
                    owner.errorLabel.setText( String.format( "<html><b>%s</b></html>", ( String ) pc.getNewValue() ) );
                } else if ( "suspended".equals( propertyName ) ) {
                    // suspending changes nothing shown here
                }

                // The liquid level is truncated to a whole number for display.
                owner.counterLabel.setText( String.valueOf( ( int ) stand.liquidLevel ) );
                // Tank level colour follows axisStatus: 1 when [0] is on, else 2 when [1] is on,
                // else 0. The same two bits also drive the first two LEDs.
                owner.temperatureTank.setLevelColor( stand.axisStatus[0] == 1 ? 1 : ( stand.axisStatus[1] == 1 ? 2 : 0 ) );
                // The first LED row shows axisStatus[0..7] and the second row angleBuffer[0..7]; a
                // LED is lit only for the value 1.
                owner.firstLed.setLedOn( stand.axisStatus[0] == 1 );
                owner.blueLed.setLedOn( stand.axisStatus[1] == 1 );
                owner.greenLed1.setLedOn( stand.axisStatus[2] == 1 );
                owner.greenLed2.setLedOn( stand.axisStatus[3] == 1 );
                owner.greenLed3.setLedOn( stand.axisStatus[4] == 1 );
                owner.greenLed4.setLedOn( stand.axisStatus[5] == 1 );
                owner.greenLed5.setLedOn( stand.axisStatus[6] == 1 );
                owner.greenLed6.setLedOn( stand.axisStatus[7] == 1 );
                owner.greenLed8.setLedOn( stand.angleBuffer[ 0 ] == 1 );
                owner.greenLed9.setLedOn( stand.angleBuffer[ 1 ] == 1 );
                owner.greenLed10.setLedOn( stand.angleBuffer[ 2 ] == 1 );
                owner.greenLed11.setLedOn( stand.angleBuffer[ 3 ] == 1 );
                owner.greenLed12.setLedOn( stand.angleBuffer[ 4 ] == 1 );
                owner.greenLed13.setLedOn( stand.angleBuffer[ 5 ] == 1 );
                owner.greenLed14.setLedOn( stand.angleBuffer[ 6 ] == 1 );
                owner.greenLed15.setLedOn( stand.angleBuffer[ 7 ] == 1 );
                owner.dotsLabel.setText( stand.engineStartState + "/" + stand.eavStatus );
                // Pressure-gauge caption: channelMap[0] equal to 100 or 91 picks one of two brand
                // words, followed by channelMap[1] times 100, so 18 shows as 1800. Any other code,
                // or a channelMap[1] of 0 or less, clears the caption.
                if ( ( stand.channelMap[0] == 100 || stand.channelMap[0] == 91 ) && stand.channelMap[1] > 0) {
                    final String format;
                    format = ( stand.channelMap[0] == 100 ? "BOSCH" : "DELPHI" ) + " " + stand.channelMap[1] * 100;
                    owner.lcdPanel.setLabelText( format );
                } else {
                    owner.lcdPanel.setLabelText("");
                }
            }
        } );

        // Refilters on key release only when the text differs from the last applied filter. The
        // first match is then selected, which runs the list listener and reloads the table and
        // history.
        owner.searchField.addKeyListener( new KeyAdapter() {
            @Override
            public final void keyReleased( KeyEvent e ) {
                super.keyReleased( e );
                if ( !owner.filterText.equals( owner.searchField.getText() ) || owner.searchField.getText().isEmpty() && !owner.filterText.isEmpty() ) {
                    owner.injectorFilter.refresh();
                    owner.injectorList.clearSelection();
                    // Nothing is selected when the filter leaves the list empty.
                    if ( owner.injectorList.getModel().getSize() > 0 )
                        owner.injectorList.setSelectedIndex( 0 );
                    owner.filterText = owner.searchField.getText();
                }
            }
        } );
        // Accepts an injector when the upper-cased search term appears in its name, opening type,
        // manufacturer name or voltage-class name; an empty field accepts all. The last two are
        // looked up by index in SwingHelper arrays, so injectorType and actuationProfile must be
        // valid indexes.
        owner.injectorFilter.setFilter( new FilteredInjectorModel.InjectorFilter(){
            private JTextField searchField = owner.searchField;
            @Override
            public boolean accept( final Object proposedEntry ) {
                final String searchTerm;
                if ( ( searchTerm = this.searchField.getText().toUpperCase() ) == null || searchTerm.isEmpty() ) {
                    return true;
                }
                final Injector injector = (Injector)proposedEntry;
                if ( injector.getName().toUpperCase().contains( searchTerm ) ) return true;
                if ( injector.getOpenType().toUpperCase().contains( searchTerm ) ) return true;
                if ( SwingHelper.manufacturers[injector.getInjectorType()].toUpperCase().contains( searchTerm ) ) return true;
                if ( SwingHelper.voltageClasses[injector.getActuationProfile()].toUpperCase().contains( searchTerm ) ) return true;
                return false;
            }
        } );
        owner.injectorList.setCellRenderer( new InjectorNameRenderer() );

        // Acts only after construction and only while idle (startButton2 enabled), so the
        // selection cannot change the form during a run. It resets the stand's power, copies the
        // tab's blowing, warming and profile choices into the injector, builds the caption, and
        // reloads the injector's plans and history.
        owner.injectorList.getSelectionModel().addListSelectionListener( new ListSelectionListener() {
            @Override
            public void valueChanged( final ListSelectionEvent e ) {
                if ( owner.initialized ) {
                    if (owner.startButton2.isEnabled()) {
                        // Menu items are disabled first and re-enabled only for a real injector.
                        // Editing and deleting a test plan wait until a table row is selected.
                        deleteFunctionMenuItem.setEnabled(false);
                        editFunctionMenuItem.setEnabled(false);
                        addTestPlanMenuItem.setEnabled(false);
                        editTestPlanMenuItem.setEnabled(false);
                        deleteTestPlanMenuItem.setEnabled(false);
                        injectorTable.clearSelection();
                        final StringBuilder focusLabelText = new StringBuilder();
                        final Injector injector = ( Injector ) injectorList.getSelectedValue();
                        // Power goes to 0 even when the selection is cleared.
                        stand.setPower( 0.0 );
                        if ( injector != null ) {
                            injector.setBlowing(blowingCheck.isSelected());
                            injector.setWarming(warmingCheck.isSelected());
                            // Profile index 0 becomes pressureControl 2 and index 1 becomes 3.
                            injector.setPressureControl(cmbProfile.getSelectedIndex() + 2);
                            focusLabelText.append("<html><b>");
                            focusLabelText.append(SwingHelper.manufacturers[injector.getInjectorType()]);
                            focusLabelText.append(" ");
                            focusLabelText.append(injector.getPiezo() == 1 ? "PIEZO" : "");
                            focusLabelText.append("<br>&nbsp;");
                            focusLabelText.append(injector.getName());
                            // The opening-type line appears only for a positive id. The voltage is
                            // added only when it is above 1 and at most 24, so piezo values such
                            // as 125 are not shown.
                            if (injector.getOpenTypeID() != null  && injector.getOpenTypeID() > 0) {
                                focusLabelText.append("<br>&nbsp;");
                                focusLabelText.append(InjectorType.getNameById(injector.getOpenTypeID()));
                            }
                            if ( injector.getPower()>1 && injector.getPower()<=24 ) {
                                focusLabelText.append(" ");
                                focusLabelText.append(injector.getPower());
                                focusLabelText.append("V");
                            }
                            focusLabelText.append("</b></html>");

                            // All three combos are cleared first. Setting piezoCombo then fires
                            // applyPiezo, which picks a voltage and so fires applyPower, which
                            // refills groups and selects the opening type: one selection drives
                            // the whole chain.
                            openTypeCombo.setSelectedIndex(-1);
                            powerCombo.setSelectedIndex(-1);
                            piezoCombo.setSelectedIndex(-1);
                            piezoCombo.setSelectedIndex(injector.getPiezo());

                            // The save-plans menu item is shown only for ext injectors.
                            extItem.setVisible( injector.isExt() );

                            // Clearing channels makes loadHistory build a fresh entry 0 from this
                            // injector instead of keeping the previous injector's snapshot.
                            channels.clear();
                            // Replaces TestPlan.data with this injector's plans; the first
                            // argument is its isExt flag.
                            injectorTableModel.reload(injector.isExt(), injector.getID());
                            loadHistory(injector);
                            // Entry 0, the current state, is shown after loading.
                            resultCombo.setSelectedIndex(0);
                            deleteFunctionMenuItem.setEnabled(true);
                            editFunctionMenuItem.setEnabled(true);
                            addTestPlanMenuItem.setEnabled(true);
                        } else {
                            // TestPlan.reload still runs so the table follows the empty selection,
                            // here with isExt false and id Long.MIN_VALUE.
                            injectorTableModel.reload( false, Long.MIN_VALUE );
                        }
                        // The caption falls back to the not-specified text when no injector is
                        // selected.
                        focusLabel.setText(focusLabelText.length() > 0 ? focusLabelText.toString() : "Не указано");
                    }
                }
            }
        } );
        // Row selection first loads frequency, valve and outlet into their controls under the
        // modified guard, so those controls do not write the same values back. The gauge updates
        // below happen only while idle.
        owner.injectorTable.getSelectionModel().addListSelectionListener( new ListSelectionListener() {
            @Override
            public void valueChanged(final ListSelectionEvent lse) {
                // With no selection, getSelectedRow is -1, which maps to -1 and skips everything.
                if ( owner.injectorTable.convertRowIndexToModel( owner.injectorTable.getSelectedRow() ) >= 0 ) {
                    final TestPlan testPlan = TestPlan.data.get( owner.injectorTable.convertRowIndexToModel( owner.injectorTable.getSelectedRow() ) );
                    modified = true;
                    owner.frequencySpinner.setValue( testPlan.getFrequency() );
                    owner.valveCombo.setSelectedIndex( testPlan.getValve() );
                    owner.baudCombo.setSelectedIndex( testPlan.isOutlet() ? 1 : 0 );
                    modified = false;
                    // During a run the gauges belong to the running task, so they are left alone.
                    if ( !owner.startButton2.isEnabled() ) {
                        return;
                    }
                    if ( owner.injectorList.getSelectedValue() != null ) {
                        owner.editTestPlanMenuItem.setEnabled( true );
                        owner.deleteTestPlanMenuItem.setEnabled( true );
                    }
                    // Each ticked channel's gauge shows the plan's filling ± variation as its
                    // range and that channel's result as its level. Outlet plans use the
                    // inductance scale and the others the pressure scale; missing values count as
                    // 0.
                    final Double filling = testPlan.getFilling();
                    final Double variation = testPlan.getVariation();
                    final Double result1 = testPlan.getResult1();
                    final Double result2 = testPlan.getResult2();
                    final Double result3 = testPlan.getResult3();
                    final Double result4 = testPlan.getResult4();
                    final String name = testPlan.getName();
                    // All four progress bars are filled and labelled with the plan name, whether
                    // their channel is ticked or not.
                    owner.channelPanel1.progressBar.setValue( 100 );
                    owner.channelPanel2.progressBar.setValue( 100 );
                    owner.channelPanel3.progressBar.setValue( 100 );
                    owner.channelPanel4.progressBar.setValue( 100 );
                    owner.channelPanel1.progressBar.setString( name );
                    owner.channelPanel2.progressBar.setString( name );
                    owner.channelPanel3.progressBar.setString( name );
                    owner.channelPanel4.progressBar.setString( name );
                    if ( testPlan.isOutlet() ) {
                        if (owner.chkLog.isSelected()) {
                            owner.channelPanel1.setInductanceRange( filling == null ? 0.0 : Double.valueOf(filling.toString()), variation == null ? 0.0 : Double.valueOf(variation.toString()));
                            owner.channelPanel1.setInductanceLevel( result1 == null ? 0.0 : Double.valueOf(result1.toString()));
                        }
                        if (owner.chkAlarm.isSelected()) {
                            owner.channelPanel2.setInductanceRange( filling == null ? 0.0 : Double.valueOf(filling.toString()), variation == null ? 0.0 : Double.valueOf(variation.toString()));
                            owner.channelPanel2.setInductanceLevel( result2 == null ? 0.0 : Double.valueOf(result2.toString()));
                        }
                        if (owner.autoBox.isSelected()) {
                            owner.channelPanel3.setInductanceRange( filling == null ? 0.0 : Double.valueOf(filling.toString()), variation == null ? 0.0 : Double.valueOf(variation.toString()));
                            owner.channelPanel3.setInductanceLevel( result3 == null ? 0.0 : Double.valueOf(result3.toString()));
                        }
                        if (owner.chkVerbose.isSelected()) {
                            owner.channelPanel4.setInductanceRange( filling == null ? 0.0 : Double.valueOf(filling.toString()), variation == null ? 0.0 : Double.valueOf(variation.toString()));
                            owner.channelPanel4.setInductanceLevel( result4 == null ? 0.0 : Double.valueOf(result4.toString()));
                        }
                    } else {
                        if (owner.chkLog.isSelected()) {
                            owner.channelPanel1.setPressureRange( filling == null ? 0.0 : Double.valueOf(filling.toString()), variation == null ? 0.0 : Double.valueOf(variation.toString()));
                            owner.channelPanel1.setPressureLevel( result1 == null ? 0.0 : Double.valueOf(result1.toString()));
                        }
                        if (owner.chkAlarm.isSelected()) {
                            owner.channelPanel2.setPressureRange( filling == null ? 0.0 : Double.valueOf(filling.toString()), variation == null ? 0.0 : Double.valueOf(variation.toString()));
                            owner.channelPanel2.setPressureLevel( result2 == null ? 0.0 : Double.valueOf(result2.toString()));
                        }
                        if (owner.autoBox.isSelected()) {
                            owner.channelPanel3.setPressureRange( filling == null ? 0.0 : Double.valueOf(filling.toString()), variation == null ? 0.0 : Double.valueOf(variation.toString()));
                            owner.channelPanel3.setPressureLevel( result3 == null ? 0.0 : Double.valueOf(result3.toString()));
                        }
                        if (owner.chkVerbose.isSelected()) {
                            owner.channelPanel4.setPressureRange( filling == null ? 0.0 : Double.valueOf(filling.toString()), variation == null ? 0.0 : Double.valueOf(variation.toString()));
                            owner.channelPanel4.setPressureLevel( result4 == null ? 0.0 : Double.valueOf(result4.toString()));
                        }
                    }
                }
            }
        } );
        // The channel arrays are final and must be built after initComponents and before anything
        // reads them by index.
        this.channelPanels = new ProgressGauge[] { this.channelPanel1, this.channelPanel2, this.channelPanel3, this.channelPanel4 };
        this.checkBoxes = new JCheckBox[] { this.chkLog, this.chkAlarm, this.autoBox, this.chkVerbose };
        this.serialFields = new JTextField[]{serialField1, serialField2, serialField3, serialField4 };

        // The last two status-bar labels are hidden.
        this.endDotLabel.setVisible( false );
        this.hintLabel.setVisible( false );

        // With one channel, channels 2 to 4 are hidden and their sizes set to 0 so the layouts
        // give them no space.
        if ( channelCount == 1 ) {
            for ( int i = 1; i < 4; ++i ) {
                channelPanels[ i ].setVisible( false );
                channelPanels[ i ].setPreferredSize( new Dimension( 0, 0 ) );
                channelPanels[ i ].setMaximumSize( new Dimension( 0, 0 ) );
                channelPanels[ i ].setMinimumSize( new Dimension( 0, 0 ) );
                checkBoxes[ i ].setVisible( false );
                checkBoxes[ i ].setPreferredSize( new Dimension( 0, 0 ) );
                checkBoxes[ i ].setMaximumSize( new Dimension( 0, 0 ) );
                checkBoxes[ i ].setMinimumSize( new Dimension( 0, 0 ) );
                serialFields[ i ].setVisible( false );
                serialFields[ i ].setPreferredSize( new Dimension( 0, 0 ) );
                serialFields[ i ].setMaximumSize( new Dimension( 0, 0 ) );
                serialFields[ i ].setMinimumSize( new Dimension( 0, 0 ) );
            }
        }

        // All gauges and boxes start disabled. onTestStopped enables a box when the stand reports
        // a non-zero position, and updateChannel1..4 enable a gauge when its box is ticked.
        final ProgressGauge[] withEnabledState = channelPanels;
        for ( int j = 0; j < withEnabledState.length; ++j ) {
            withEnabledState[ j ].setEnabled( false );
        }

        final JCheckBox[] withEnabledState2 = checkBoxes;
        for ( int k = 0; k < withEnabledState2.length; ++k ) {
            final JCheckBox checkBox;
            ( checkBox = withEnabledState2[ k ] ).setEnabled( false );
            checkBox.setForeground( UIManager.getDefaults().getColor( "List[Disabled+Selected].textBackground" ) );
        }

        // This selection happens while initialized is still false, so the list listener ignores
        // it.
        if ( injectorList.getModel().getSize() > 0 )
            injectorList.setSelectedIndex( 0 );

        String property;
        // Ticks the font-size item whose text equals the current default font size and unticks the
        // rest, replacing the several items ticked in initComponents. With no defaultFont, the
        // menu is left as it is.
        if ( UIManager.getLookAndFeelDefaults().getFont("defaultFont") != null && ( property = String.valueOf( UIManager.getLookAndFeelDefaults().getFont("defaultFont").getSize() ) ) != null && !property.isEmpty() ) {
            for ( int n = 0; n < this.fontSizeMenu.getItemCount(); ++n ) {
                if ( this.fontSizeMenu.getItem( n ) instanceof JCheckBoxMenuItem ) {
                    final JCheckBoxMenuItem checkBoxMenuItem;
                    if ( ( checkBoxMenuItem = ( JCheckBoxMenuItem ) this.fontSizeMenu.getItem( n ) ).getText().equals( property ) ) {
                        checkBoxMenuItem.setSelected( true );
                    } else {
                        checkBoxMenuItem.setSelected( false );
                    }
                }
            }
        }
        // From here on, listeners act. onTestStopped then sets every control's enabled state from
        // startButton2 and polls the stand once.
        this.initialized = true;
        this.onTestStopped();

        // The check column is fixed at 32 pixels.
        injectorTable.getColumnModel().getColumn( 0 ).setMaxWidth( 32 );
        injectorTable.getColumnModel().getColumn( 0 ).setMinWidth( 32 );
        injectorTable.getColumnModel().getColumn( 0 ).setPreferredWidth( 32 );

        // Restores the search text saved by exitApplication, applies it exactly like a key
        // release, and selects the first match.
        if ( DatabaseManager2.getSetting( "TXT_INJECTOR" ) != null ) {
            owner.searchField.setText( DatabaseManager2.getSetting( "TXT_INJECTOR" ) );
            owner.injectorFilter.refresh();
            owner.injectorList.clearSelection();
            if ( owner.injectorList.getModel().getSize() > 0 )
                owner.injectorList.setSelectedIndex( 0 );
            owner.filterText = owner.searchField.getText();
        }

        // The placeholder items from initComponents are replaced by channelModel, whose contents
        // come from channels.
        resultCombo.setRenderer( new InjectorListRenderer() );

        resultCombo.setModel( channelModel );
        // Selecting the first injector loads its history; index 0 is then selected if any entry
        // exists.
        if ( injectorList2.getSize() > 0 ) {
            owner.injectorList.setSelectedIndex( 0 );
            if ( resultCombo.getModel().getSize() > 0 ) {
                resultCombo.setSelectedIndex( 0 );
            }
        }

        ( ( JLabel ) resultCombo.getRenderer() ).setHorizontalAlignment( 0 );
        ( ( JLabel ) piezoCombo.getRenderer() ).setHorizontalAlignment( 0 );
        ( ( JLabel ) openTypeCombo.getRenderer() ).setHorizontalAlignment( 0 );
        ( ( JLabel ) cmbProfile.getRenderer() ).setHorizontalAlignment( 0 );

        // Tooltips follow the LED order: eight for the first row (axisStatus bits), then eight for
        // the second row (angleBuffer bits).
        firstLed.setToolTipText( "ТЭН" );
        blueLed.setToolTipText( "Насос охлаждения бака" );
        greenLed1.setToolTipText( "+24 Вольта" );
        greenLed2.setToolTipText( "Насос подкачки" );
        greenLed3.setToolTipText( "ТНВД" );
        greenLed4.setToolTipText( "Давления подкачки" );
        greenLed5.setToolTipText( "Клапан слива" );
        greenLed6.setToolTipText( "Реверс ТНВД" );
        
        greenLed8.setToolTipText( "Впрыск разрешен" );
        greenLed9.setToolTipText( "Пуск произошел" );
        greenLed10.setToolTipText( "Клапан разрежения" );
        greenLed11.setToolTipText( "Клапан подпора" );
        greenLed12.setToolTipText( "Работа со \"шторкой\"" );
        greenLed13.setToolTipText( "+80 Вольт" );
        greenLed14.setToolTipText( "Пьезо" );
        greenLed15.setToolTipText( "Давление стабилизировано" );
    }

    // Enables or disables a container's components recursively, leaving channel gauges untouched.
    private void setChildrenEnabled( final Container container, final boolean b ) {
        // The settings item is set to b on every call, including each recursive one, whatever
        // container is passed.
        connectionParamsMenuItem.setEnabled( b );
        Component[] components;
        for ( int length = ( components = container.getComponents() ).length, i = 0; i < length; ++i ) {
            final Component component;
            // ProgressGauge components and everything inside them are skipped, so the channel
            // gauges keep the state set from their boxes.
            if ( !( ( component = components[ i ] ) instanceof ProgressGauge ) ) {
                component.setEnabled( b );
                if ( component instanceof Container ) {
                    this.setChildrenEnabled( ( Container ) component, b );
                }
            }
        }
    }


    /**
     * Creates and lays out every component and wires them all to one EventHandler, which tells
     * sources apart by identity. Placeholder combo models set here are replaced in the
     * constructor. Ends with pack and centring.
     */
    private void initComponents() {
        functionsPopupMenu = new JPopupMenu();
        addFunctionMenuItem = new JMenuItem();
        editFunctionMenuItem = new JMenuItem();
        deleteFunctionMenuItem = new JMenuItem();
        testPlanPopupMenu = new JPopupMenu();
        addTestPlanMenuItem = new JMenuItem();
        editTestPlanMenuItem = new JMenuItem();
        deleteTestPlanMenuItem = new JMenuItem();
        extItem = new JMenuItem();
        new ButtonGroup();
        infoLabel = new JLabel();
        resultsPopupMenu = new JPopupMenu();
        deleteResultsMenuItem = new JMenuItem();
        statusPanel = new JPanel();
        dotsLabel = new JLabel();
        bottomPanel = new JPanel();
        firstLed = new Led();
        blueLed = new Led();
        greenLed1 = new Led();
        greenLed2 = new Led();
        greenLed3 = new Led();
        greenLed4 = new Led();
        greenLed5 = new Led();
        greenLed6 = new Led();
        ledSeparator1 = new JSeparator();
        greenLed8 = new Led();
        greenLed9 = new Led();
        greenLed10 = new Led();
        greenLed11 = new Led();
        greenLed12 = new Led();
        greenLed13 = new Led();
        greenLed14 = new Led();
        greenLed15 = new Led();
        ledSeparator2 = new JSeparator();
        counterLabel = new JLabel();
        disabledLabel = new JLabel();
        errorLabel = new JLabel();
        portRadio2 = new JRadioButton();
        portRadio1 = new JRadioButton();
        hintLabel = new JLabel();
        endDotLabel = new JLabel();
        chartPanel = new JPanel();
        sidePanel = new JPanel();
        saveButton = new JButton();
        startButton2 = new JButton();
        power = new Power();
        lcdPanel = new PressureGauge();
        temperatureTank = new TemperatureTank();
        dutyDriver = new DutyDRV();
        mainSplit = new JSplitPane();
        modeTabbedPane = new JTabbedPane();
        automaticModePanel = new JPanel();
        bottomPanel2 = new JPanel();
        cmbProfile = new JComboBox<>();
        progressLabel = new JLabel();
        testsPanel = new JPanel();
        scrollPane = new JScrollPane();
        injectorTable = new JTable();
        btnMoveDown = new JButton();
        btnRemove = new JButton();
        actionButton = new JButton();
        blowingCheck = new JCheckBox();
        warmingCheck = new JCheckBox();
        frequencyPanel = new JPanel();
        frequencyLabel = new JLabel();
        infoLabel2 = new JLabel();
        valveCombo = new JComboBox<>();
        measureLabel = new JLabel();
        baudCombo = new JComboBox<>();
        frequencySpinner = new JSpinner();
        middlePanel = new JPanel();
        listPanel = new JPanel();
        searchField = new JTextField();
        listScrollPane = new JScrollPane();
        injectorList = new JList<>(injectorFilter);
        checkPanel = new JPanel();
        focusLabel = new JLabel();
        analyzeButton = new JButton();
        startButton = new JButton();
        addButton = new JButton();
        middlePanel2 = new JPanel();
        powerCombo = new JComboBox<>();
        piezoCombo = new JComboBox<>();
        openTypeCombo = new JComboBox<>();
        statusLabel = new JLabel();
        timeLabel = new JLabel();
        openingTypeLabel = new JLabel();
        infoLabel3 = new JLabel();
        codeLabel = new JLabel();
        resultsPanel = new JPanel();
        resultCombo = new JComboBox<>();
        countLabel = new JLabel();
        btnDelete = new JButton();
        manualPanel = new PnManualInjector();
        centerPanel = new JPanel();
        chkLog = new JCheckBox();
        serialField1 = new JTextField();
        chkAlarm = new JCheckBox();
        serialField2 = new JTextField();
        autoBox = new JCheckBox();
        serialField3 = new JTextField();
        chkVerbose = new JCheckBox();
        serialField4 = new JTextField();
        channelPanel1 = new ProgressGauge();
        channelPanel2 = new ProgressGauge();
        channelPanel3 = new ProgressGauge();
        channelPanel4 = new ProgressGauge();
        menuBar = new JMenuBar();
        fileMenu = new JMenu();
        loadTestPlansMenuItem = new JMenuItem();
        fileSeparator1 = new JPopupMenu.Separator();
        menuTools = new JMenuItem();
        fileSeparator2 = new JPopupMenu.Separator();
        exitMenuItem = new JMenuItem();
        settingsMenu = new JMenu();
        connectionParamsMenuItem = new JMenuItem();
        settingsSeparator = new JPopupMenu.Separator();
        fontSizeMenu = new JMenu();
        fontSize8MenuItem = new JCheckBoxMenuItem();
        fontSize10MenuItem = new JCheckBoxMenuItem();
        fontSize12MenuItem = new JCheckBoxMenuItem();
        fontSize14MenuItem = new JCheckBoxMenuItem();
        fontSize16MenuItem = new JCheckBoxMenuItem();
        fontSize18MenuItem = new JCheckBoxMenuItem();
        fontSize20MenuItem = new JCheckBoxMenuItem();
        fontSize22MenuItem = new JCheckBoxMenuItem();
        ratingSeparator = new JPopupMenu.Separator();
        menuNew = new JMenuItem();
        menuView = new JMenuItem();
        extrasMenu = new JMenu();
        menuLanguage = new JMenuItem();
        resetSeparator = new JPopupMenu.Separator();
        menuHelp = new JMenuItem();
        diagnosticsSeparator = new JPopupMenu.Separator();
        firmwareUpdateMenuItem = new JMenuItem();

        // One handler serves action, focus, window, resize and property events; each of its
        // methods compares the event source against the fields.
        EventHandler eventHandler = new EventHandler();

        addFunctionMenuItem.setIcon(new ImageIcon(getClass().getResource("/resources/buttonplus.png")));
        addFunctionMenuItem.setText("Добавить форсунку");
        addFunctionMenuItem.addActionListener(eventHandler);
        functionsPopupMenu.add(addFunctionMenuItem);

        editFunctionMenuItem.setIcon(new ImageIcon(getClass().getResource("/resources/sc26051.png")));
        editFunctionMenuItem.setText("Редактировать форсунку");
        editFunctionMenuItem.addActionListener(eventHandler);
        functionsPopupMenu.add(editFunctionMenuItem);

        deleteFunctionMenuItem.setIcon(new ImageIcon(getClass().getResource("/resources/buttonminus.png")));
        deleteFunctionMenuItem.setText("Удалить форсунку");
        deleteFunctionMenuItem.addActionListener(eventHandler);
        functionsPopupMenu.add(deleteFunctionMenuItem);

        addTestPlanMenuItem.setIcon(new ImageIcon(getClass().getResource("/resources/buttonplus.png")));
        addTestPlanMenuItem.setText("Добавить тест-план");
        addTestPlanMenuItem.addActionListener(eventHandler);
        testPlanPopupMenu.add(addTestPlanMenuItem);

        editTestPlanMenuItem.setIcon(new ImageIcon(getClass().getResource("/resources/sc26051.png")));
        editTestPlanMenuItem.setText("Редактировать тест-план");
        editTestPlanMenuItem.addActionListener(eventHandler);
        testPlanPopupMenu.add(editTestPlanMenuItem);

        deleteTestPlanMenuItem.setIcon(new ImageIcon(getClass().getResource("/resources/buttonminus.png")));
        deleteTestPlanMenuItem.setText("Удалить тест-план");
        deleteTestPlanMenuItem.addActionListener(eventHandler);
        testPlanPopupMenu.add(deleteTestPlanMenuItem);

        // Menu item that saves all loaded test plans; the list listener shows it only for ext
        // injectors.
        extItem.setText("Сохранить");
        extItem.addActionListener(eventHandler);
        testPlanPopupMenu.add(extItem);

        infoLabel.setText("jLabel6");

        deleteResultsMenuItem.setIcon(new ImageIcon(getClass().getResource("/resources/buttonminus.png")));
        deleteResultsMenuItem.setText("Удалить результаты тестирования");
        deleteResultsMenuItem.addActionListener(eventHandler);
        resultsPopupMenu.add(deleteResultsMenuItem);

        // Closing the window runs exitApplication through windowClosing, which ends with
        // System.exit.
        setDefaultCloseOperation(WindowConstants.EXIT_ON_CLOSE);
        setMinimumSize(new Dimension(600, 600));
        setName("FrMainMeasure");
        addWindowListener(eventHandler);
        getContentPane().setLayout(new GridBagLayout());

        // status bar
        statusPanel.setMaximumSize(new Dimension(48, 48));
        statusPanel.setMinimumSize(new Dimension(22, 22));
        statusPanel.setPreferredSize(new Dimension(22, 22));
        GridBagLayout statusPanelLayout = new GridBagLayout();
        // Alternating 0 and 5 widths put the components in even columns 0 to 16 with 5-pixel gaps
        // between them.
        statusPanelLayout.columnWidths = new int[] {0, 5, 0, 5, 0, 5, 0, 5, 0, 5, 0, 5, 0, 5, 0, 5, 0};
        statusPanelLayout.rowHeights = new int[] {0};
        statusPanel.setLayout(statusPanelLayout);

        dotsLabel.setText("..");
        GridBagConstraints gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        statusPanel.add(dotsLabel, gridBagConstraints);

        // One row with as many equal cells as there are LEDs and separators.
        bottomPanel.setLayout(new GridLayout(1, 0));

        firstLed.setMaximumSize(new Dimension(48, 48));
        firstLed.setMinimumSize(new Dimension(22, 22));
        bottomPanel.add(firstLed);

        blueLed.setLedColor(LedColor.BLUE_LED);
        blueLed.setMaximumSize(new Dimension(48, 48));
        blueLed.setMinimumSize(new Dimension(22, 22));
        bottomPanel.add(blueLed);

        greenLed1.setLedColor(LedColor.GREEN_LED);
        greenLed1.setMaximumSize(new Dimension(48, 48));
        greenLed1.setMinimumSize(new Dimension(22, 22));
        bottomPanel.add(greenLed1);

        greenLed2.setLedColor(LedColor.GREEN_LED);
        greenLed2.setMaximumSize(new Dimension(48, 48));
        greenLed2.setMinimumSize(new Dimension(22, 22));
        bottomPanel.add(greenLed2);

        greenLed3.setLedColor(LedColor.GREEN_LED);
        greenLed3.setMaximumSize(new Dimension(48, 48));
        greenLed3.setMinimumSize(new Dimension(22, 22));
        bottomPanel.add(greenLed3);

        greenLed4.setLedColor(LedColor.GREEN_LED);
        greenLed4.setMaximumSize(new Dimension(48, 48));
        greenLed4.setMinimumSize(new Dimension(22, 22));
        bottomPanel.add(greenLed4);

        greenLed5.setLedColor(LedColor.GREEN_LED);
        greenLed5.setMaximumSize(new Dimension(48, 48));
        greenLed5.setMinimumSize(new Dimension(22, 22));
        bottomPanel.add(greenLed5);

        greenLed6.setLedColor(LedColor.GREEN_LED);
        greenLed6.setMaximumSize(new Dimension(48, 48));
        greenLed6.setMinimumSize(new Dimension(22, 22));
        bottomPanel.add(greenLed6);

        ledSeparator1.setOrientation(SwingConstants.VERTICAL);
        ledSeparator1.setMaximumSize(new Dimension(32, 32));
        ledSeparator1.setMinimumSize(new Dimension(22, 22));
        bottomPanel.add(ledSeparator1);

        greenLed8.setLedColor(LedColor.GREEN_LED);
        greenLed8.setMaximumSize(new Dimension(48, 48));
        greenLed8.setMinimumSize(new Dimension(22, 22));
        bottomPanel.add(greenLed8);

        greenLed9.setLedColor(LedColor.GREEN_LED);
        greenLed9.setMaximumSize(new Dimension(48, 48));
        greenLed9.setMinimumSize(new Dimension(22, 22));
        bottomPanel.add(greenLed9);

        greenLed10.setLedColor(LedColor.GREEN_LED);
        greenLed10.setMaximumSize(new Dimension(48, 48));
        greenLed10.setMinimumSize(new Dimension(22, 22));
        bottomPanel.add(greenLed10);

        greenLed11.setLedColor(LedColor.GREEN_LED);
        greenLed11.setMaximumSize(new Dimension(48, 48));
        greenLed11.setMinimumSize(new Dimension(22, 22));
        bottomPanel.add(greenLed11);

        greenLed12.setLedColor(LedColor.GREEN_LED);
        greenLed12.setMaximumSize(new Dimension(48, 48));
        greenLed12.setMinimumSize(new Dimension(22, 22));
        bottomPanel.add(greenLed12);

        greenLed13.setLedColor(LedColor.GREEN_LED);
        greenLed13.setMaximumSize(new Dimension(48, 48));
        greenLed13.setMinimumSize(new Dimension(22, 22));
        bottomPanel.add(greenLed13);

        greenLed14.setLedColor(LedColor.GREEN_LED);
        greenLed14.setMaximumSize(new Dimension(48, 48));
        greenLed14.setMinimumSize(new Dimension(22, 22));
        bottomPanel.add(greenLed14);

        greenLed15.setLedColor(LedColor.GREEN_LED);
        greenLed15.setMaximumSize(new Dimension(48, 48));
        greenLed15.setMinimumSize(new Dimension(22, 22));
        bottomPanel.add(greenLed15);

        // The separators split the LED row into the axisStatus group and the angleBuffer group.
        ledSeparator2.setOrientation(SwingConstants.VERTICAL);
        ledSeparator2.setMaximumSize(new Dimension(32, 32));
        bottomPanel.add(ledSeparator2);

        GridBagConstraints gridBagConstraints1 = new GridBagConstraints();
        gridBagConstraints1.gridx = 2;
        gridBagConstraints1.gridy = 0;
        gridBagConstraints1.fill = GridBagConstraints.BOTH;
        statusPanel.add(bottomPanel, gridBagConstraints1);

        counterLabel.setText("...");
        GridBagConstraints gridBagConstraints2 = new GridBagConstraints();
        gridBagConstraints2.gridx = 4;
        gridBagConstraints2.gridy = 0;
        gridBagConstraints2.insets = new Insets(0, 3, 0, 3);
        statusPanel.add(counterLabel, gridBagConstraints2);

        // Shows the test-state text from the stand's testState event.
        disabledLabel.setText("....");
        disabledLabel.setEnabled(false);
        GridBagConstraints gridBagConstraints3 = new GridBagConstraints();
        gridBagConstraints3.gridx = 6;
        gridBagConstraints3.gridy = 0;
        statusPanel.add(disabledLabel, gridBagConstraints3);

        // Shows lastError text and the messages from import and export.
        errorLabel.setForeground(Color.red);
        errorLabel.setHorizontalAlignment(SwingConstants.TRAILING);
        errorLabel.setText("...");
        GridBagConstraints gridBagConstraints4 = new GridBagConstraints();
        gridBagConstraints4.gridx = 8;
        gridBagConstraints4.gridy = 0;
        gridBagConstraints4.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints4.anchor = GridBagConstraints.LINE_END;
        gridBagConstraints4.weightx = 1.0;
        gridBagConstraints4.weighty = 1.0;
        statusPanel.add(errorLabel, gridBagConstraints4);

        // Read-only indicators mirrored from stand.checkStand and stand.hotFlag.
        portRadio2.setText("Стенд");
        portRadio2.setEnabled(false);
        GridBagConstraints gridBagConstraints5 = new GridBagConstraints();
        gridBagConstraints5.gridx = 10;
        gridBagConstraints5.gridy = 0;
        gridBagConstraints5.fill = GridBagConstraints.HORIZONTAL;
        statusPanel.add(portRadio2, gridBagConstraints5);

        portRadio1.setText("Порт");
        portRadio1.setEnabled(false);
        GridBagConstraints gridBagConstraints6 = new GridBagConstraints();
        gridBagConstraints6.gridx = 12;
        gridBagConstraints6.gridy = 0;
        gridBagConstraints6.fill = GridBagConstraints.HORIZONTAL;
        statusPanel.add(portRadio1, gridBagConstraints6);

        hintLabel.setText(".");
        GridBagConstraints gridBagConstraints7 = new GridBagConstraints();
        gridBagConstraints7.gridx = 14;
        gridBagConstraints7.gridy = 0;
        statusPanel.add(hintLabel, gridBagConstraints7);

        endDotLabel.setText(".");
        GridBagConstraints gridBagConstraints8 = new GridBagConstraints();
        gridBagConstraints8.gridx = 16;
        gridBagConstraints8.gridy = 0;
        statusPanel.add(endDotLabel, gridBagConstraints8);

        GridBagConstraints gridBagConstraints9 = new GridBagConstraints();
        gridBagConstraints9.gridx = 0;
        gridBagConstraints9.gridy = 1;
        gridBagConstraints9.gridwidth = 2;
        gridBagConstraints9.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints9.anchor = GridBagConstraints.LAST_LINE_END;
        getContentPane().add(statusPanel, gridBagConstraints9);

        // test panel with start/stop and gauges
        chartPanel.setBorder(BorderFactory.createTitledBorder("Тест"));
        // The maximum width of 250 is what clampChartPanelWidth enforces on resize.
        chartPanel.setMaximumSize(new Dimension(250, Integer.MAX_VALUE));
        chartPanel.setMinimumSize(new Dimension(250, 510));
        chartPanel.setPreferredSize(new Dimension(250, 607));
        chartPanel.addComponentListener(eventHandler);
        GridBagLayout testPanelLayout = new GridBagLayout();
        testPanelLayout.columnWidths = new int[] {0};
        // Rows 0 to 10 with 5-pixel gaps: buttons at rows 0 to 2, pressure gauge at 4, duty gauge
        // at 6, tank at 8 and power at 10.
        testPanelLayout.rowHeights = new int[] {0, 5, 0, 5, 0, 5, 0, 5, 0, 5, 0};
        chartPanel.setLayout(testPanelLayout);

        sidePanel.setMinimumSize(new Dimension(128, 128));
        sidePanel.setLayout(new GridBagLayout());

        // Stop button, drawn red; its focus, action and property events all go to EventHandler.
        saveButton.setBackground(Color.RED.darker());
        saveButton.setFont(saveButton.getFont().deriveFont(saveButton.getFont().getStyle() | Font.BOLD, saveButton.getFont().getSize() + 8));
        saveButton.setForeground(new Color(255, 255, 255));
        saveButton.setText("Стоп");
        saveButton.setMinimumSize(new Dimension(64, 64));
        saveButton.addFocusListener(eventHandler);
        saveButton.addActionListener(eventHandler);
        saveButton.addPropertyChangeListener(eventHandler);
        GridBagConstraints gridBagConstraints10 = new GridBagConstraints();
        gridBagConstraints10.gridx = 0;
        gridBagConstraints10.gridy = 0;
        gridBagConstraints10.fill = GridBagConstraints.BOTH;
        gridBagConstraints10.ipadx = 64;
        gridBagConstraints10.ipady = 64;
        gridBagConstraints10.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints10.weightx = 1.0;
        gridBagConstraints10.weighty = 1.0;
        sidePanel.add(saveButton, gridBagConstraints10);

        // Start button; its property listener is what triggers onTestStopped.
        startButton2.setBackground(Color.GREEN.darker());
        startButton2.setFont(startButton2.getFont().deriveFont(startButton2.getFont().getStyle() | Font.BOLD, startButton2.getFont().getSize() + 8));
        startButton2.setForeground(new Color(255, 255, 255));
        startButton2.setText("Пуск");
        startButton2.setMinimumSize(new Dimension(64, 64));
        startButton2.setPreferredSize(new Dimension(64, 64));
        startButton2.addActionListener(eventHandler);
        startButton2.addPropertyChangeListener(eventHandler);
        GridBagConstraints gridBagConstraints11 = new GridBagConstraints();
        gridBagConstraints11.gridx = 0;
        gridBagConstraints11.gridy = 1;
        gridBagConstraints11.fill = GridBagConstraints.BOTH;
        gridBagConstraints11.ipadx = 64;
        gridBagConstraints11.ipady = 64;
        gridBagConstraints11.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints11.weightx = 1.0;
        gridBagConstraints11.weighty = 1.0;
        sidePanel.add(startButton2, gridBagConstraints11);

        GridBagConstraints gridBagConstraints12 = new GridBagConstraints();
        gridBagConstraints12.gridx = 0;
        gridBagConstraints12.gridy = 0;
        gridBagConstraints12.gridheight = 3;
        gridBagConstraints12.fill = GridBagConstraints.BOTH;
        gridBagConstraints12.ipadx = 64;
        gridBagConstraints12.ipady = 64;
        gridBagConstraints12.anchor = GridBagConstraints.PAGE_START;
        gridBagConstraints12.weightx = 1.0;
        gridBagConstraints12.weighty = 1.0;
        chartPanel.add(sidePanel, gridBagConstraints12);

        GridBagConstraints gridBagConstraints13 = new GridBagConstraints();
        gridBagConstraints13.gridx = 0;
        gridBagConstraints13.gridy = 10;
        gridBagConstraints13.fill = GridBagConstraints.BOTH;
        gridBagConstraints13.anchor = GridBagConstraints.PAGE_END;
        chartPanel.add(power, gridBagConstraints13);

        lcdPanel.setMaximumSize(new Dimension(230, 230));
        lcdPanel.setMinimumSize(new Dimension(230, 230));
        lcdPanel.setPreferredSize(new Dimension(230, 230));
        lcdPanel.setLabelText("<не установлено>");
        lcdPanel.setLedState(false);
        GridBagConstraints gridBagConstraints14 = new GridBagConstraints();
        gridBagConstraints14.gridx = 0;
        gridBagConstraints14.gridy = 4;
        gridBagConstraints14.anchor = GridBagConstraints.PAGE_END;
        chartPanel.add(lcdPanel, gridBagConstraints14);

        GridBagConstraints gridBagConstraints15 = new GridBagConstraints();
        gridBagConstraints15.gridx = 0;
        gridBagConstraints15.gridy = 8;
        gridBagConstraints15.fill = GridBagConstraints.BOTH;
        gridBagConstraints15.anchor = GridBagConstraints.PAGE_END;
        chartPanel.add(temperatureTank, gridBagConstraints15);

        GridBagConstraints gridBagConstraints16 = new GridBagConstraints();
        gridBagConstraints16.gridx = 0;
        gridBagConstraints16.gridy = 6;
        gridBagConstraints16.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints16.anchor = GridBagConstraints.PAGE_END;
        chartPanel.add(dutyDriver, gridBagConstraints16);

        GridBagConstraints gridBagConstraints17 = new GridBagConstraints();
        gridBagConstraints17.gridx = 1;
        gridBagConstraints17.gridy = 0;
        gridBagConstraints17.fill = GridBagConstraints.VERTICAL;
        gridBagConstraints17.anchor = GridBagConstraints.NORTHEAST;
        getContentPane().add(chartPanel, gridBagConstraints17);

        // Initial divider position; restoreSplitPane replaces it with the saved one.
        mainSplit.setDividerLocation(350);
        mainSplit.setMinimumSize(new Dimension(64, 64));
        mainSplit.setName("splitPaneMeasure");
        mainSplit.setOneTouchExpandable(true);
        mainSplit.setPreferredSize(new Dimension(64, 64));

        automaticModePanel.setBorder(BorderFactory.createTitledBorder("Форсунки:"));
        automaticModePanel.setMinimumSize(new Dimension(64, 64));
        automaticModePanel.setPreferredSize(new Dimension(64, 64));
        GridBagLayout automaticModePanelLayout = new GridBagLayout();
        automaticModePanelLayout.columnWidths = new int[] {0, 5, 0};
        automaticModePanelLayout.rowHeights = new int[] {0, 5, 0, 5, 0, 5, 0, 5, 0, 5, 0};
        automaticModePanel.setLayout(automaticModePanelLayout);

        bottomPanel2.setLayout(new GridBagLayout());

        cmbProfile.setFont(cmbProfile.getFont().deriveFont(cmbProfile.getFont().getStyle() | Font.BOLD));
        // The selected index plus 2 is sent as pressureControl. The combo starts disabled and, as
        // a child of automaticModePanel, afterwards follows onTestStopped's enabling.
        cmbProfile.setModel(new DefaultComboBoxModel<>(new String[] { "держится постоянно", "появляется при работе" }));
        cmbProfile.setToolTipText("Управление давлением");
        cmbProfile.setEnabled(false);
        cmbProfile.addActionListener(eventHandler);
        cmbProfile.addPropertyChangeListener(eventHandler);
        GridBagConstraints gridBagConstraints18 = new GridBagConstraints();
        gridBagConstraints18.gridx = 1;
        gridBagConstraints18.gridy = 1;
        gridBagConstraints18.fill = GridBagConstraints.BOTH;
        gridBagConstraints18.ipadx = 1;
        gridBagConstraints18.ipady = 1;
        gridBagConstraints18.anchor = GridBagConstraints.FIRST_LINE_START;
        gridBagConstraints18.weighty = 1.0;
        gridBagConstraints18.insets = new Insets(3, 3, 3, 3);
        bottomPanel2.add(cmbProfile, gridBagConstraints18);

        progressLabel.setFont(progressLabel.getFont().deriveFont(progressLabel.getFont().getSize() - 2.0F));
        progressLabel.setText("Управление давлением");
        progressLabel.setToolTipText("Управление давлением");
        progressLabel.setOpaque(true);
        GridBagConstraints gridBagConstraints19 = new GridBagConstraints();
        gridBagConstraints19.gridx = 0;
        gridBagConstraints19.gridy = 1;
        gridBagConstraints19.fill = GridBagConstraints.BOTH;
        gridBagConstraints19.ipadx = 1;
        gridBagConstraints19.ipady = 1;
        gridBagConstraints19.anchor = GridBagConstraints.LINE_START;
        gridBagConstraints19.weighty = 1.0;
        gridBagConstraints19.insets = new Insets(3, 3, 3, 3);
        bottomPanel2.add(progressLabel, gridBagConstraints19);

        GridBagConstraints gridBagConstraints20 = new GridBagConstraints();
        gridBagConstraints20.gridx = 0;
        gridBagConstraints20.gridy = 10;
        gridBagConstraints20.gridwidth = 3;
        gridBagConstraints20.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints20.anchor = GridBagConstraints.SOUTH;
        gridBagConstraints20.weightx = 1.0;
        automaticModePanel.add(bottomPanel2, gridBagConstraints20);

        // tests panel
        testsPanel.setBorder(BorderFactory.createTitledBorder("Тесты:"));
        testsPanel.setLayout(new GridBagLayout());

        injectorTable.setFont(injectorTable.getFont().deriveFont(injectorTable.getFont().getStyle() | Font.BOLD, injectorTable.getFont().getSize() + 3));
        // Single selection and a fixed column order keep one selected row and stable column
        // indexes. The column mapping changes only through the removals in the constructor.
        injectorTable.setModel(injectorTableModel);
        injectorTable.setAutoResizeMode(JTable.AUTO_RESIZE_ALL_COLUMNS);
        injectorTable.setCellSelectionEnabled(true);
        // Right-click menu for adding, editing, deleting and saving test plans.
        injectorTable.setComponentPopupMenu(testPlanPopupMenu);
        injectorTable.setFillsViewportHeight(true);
        injectorTable.setName("tableTestPplanMeasure");
        injectorTable.setRowHeight(32);
        injectorTable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        injectorTable.getTableHeader().setReorderingAllowed(false);
        scrollPane.setViewportView(injectorTable);

        GridBagConstraints gridBagConstraints21 = new GridBagConstraints();
        gridBagConstraints21.gridx = 0;
        gridBagConstraints21.gridy = 1;
        gridBagConstraints21.gridwidth = 5;
        gridBagConstraints21.fill = GridBagConstraints.BOTH;
        gridBagConstraints21.weightx = 1.0;
        gridBagConstraints21.weighty = 1.0;
        testsPanel.add(scrollPane, gridBagConstraints21);

        // ISA detection button. applyPiezo shows it and the visual-check button only for piezo
        // index 1, and shows the BIP button otherwise.
        btnMoveDown.setBackground(new Color(51, 153, 255));
        btnMoveDown.setFont(btnMoveDown.getFont().deriveFont(btnMoveDown.getFont().getStyle() | Font.BOLD));
        btnMoveDown.setForeground(new Color(255, 255, 255));
        btnMoveDown.setText("ISA");
        btnMoveDown.setToolTipText("ISA Detection");
        btnMoveDown.addActionListener(eventHandler);
        GridBagConstraints gridBagConstraints22 = new GridBagConstraints();
        gridBagConstraints22.gridx = 2;
        gridBagConstraints22.gridy = 0;
        gridBagConstraints22.fill = GridBagConstraints.BOTH;
        gridBagConstraints22.anchor = GridBagConstraints.LINE_END;
        gridBagConstraints22.weightx = 1.0;
        testsPanel.add(btnMoveDown, gridBagConstraints22);

        btnRemove.setBackground(new Color(102, 102, 255));
        btnRemove.setFont(btnRemove.getFont().deriveFont(btnRemove.getFont().getStyle() | Font.BOLD));
        btnRemove.setForeground(new Color(255, 255, 255));
        btnRemove.setText("Visual check");
        btnRemove.setToolTipText("Leak TEST");
        btnRemove.addActionListener(eventHandler);
        GridBagConstraints gridBagConstraints23 = new GridBagConstraints();
        gridBagConstraints23.fill = GridBagConstraints.BOTH;
        gridBagConstraints23.anchor = GridBagConstraints.LINE_START;
        gridBagConstraints23.weightx = 1.0;
        testsPanel.add(btnRemove, gridBagConstraints23);

        actionButton.setBackground(new Color(255, 255, 0));
        actionButton.setFont(actionButton.getFont().deriveFont(actionButton.getFont().getStyle() | Font.BOLD));
        actionButton.setText("BIP");
        actionButton.addActionListener(eventHandler);
        GridBagConstraints gridBagConstraints24 = new GridBagConstraints();
        gridBagConstraints24.gridx = 4;
        gridBagConstraints24.gridy = 0;
        testsPanel.add(actionButton, gridBagConstraints24);

        blowingCheck.setBackground(new Color(153, 255, 255));
        // Blowing and warming start ticked; either one alone lets startTest run without a selected
        // plan.
        blowingCheck.setSelected(true);
        blowingCheck.setText("Продувка");
        blowingCheck.setHorizontalAlignment(SwingConstants.CENTER);
        blowingCheck.addActionListener(eventHandler);
        GridBagConstraints gridBagConstraints25 = new GridBagConstraints();
        gridBagConstraints25.gridx = 0;
        gridBagConstraints25.gridy = 0;
        gridBagConstraints25.fill = GridBagConstraints.BOTH;
        gridBagConstraints25.weightx = 1.0;
        testsPanel.add(blowingCheck, gridBagConstraints25);

        warmingCheck.setBackground(new Color(255, 204, 102));
        warmingCheck.setSelected(true);
        warmingCheck.setText("Прогрев");
        warmingCheck.setHorizontalAlignment(SwingConstants.CENTER);
        warmingCheck.addActionListener(eventHandler);
        GridBagConstraints gridBagConstraints26 = new GridBagConstraints();
        gridBagConstraints26.fill = GridBagConstraints.BOTH;
        gridBagConstraints26.weightx = 1.0;
        testsPanel.add(warmingCheck, gridBagConstraints26);

        GridBagLayout frequencyPanelLayout = new GridBagLayout();
        frequencyPanelLayout.columnWidths = new int[] {0, 5, 0, 5, 0, 5, 0, 5, 0, 5, 0, 5, 0, 5, 0};
        frequencyPanelLayout.rowHeights = new int[] {0, 5, 0};
        frequencyPanel.setLayout(frequencyPanelLayout);

        frequencyLabel.setFont(frequencyLabel.getFont().deriveFont(frequencyLabel.getFont().getSize() - 2.0F));
        frequencyLabel.setText("Частота");
        frequencyLabel.setToolTipText("Частота впрысков");
        frequencyLabel.setOpaque(true);
        GridBagConstraints gridBagConstraints27 = new GridBagConstraints();
        gridBagConstraints27.gridx = 0;
        gridBagConstraints27.gridy = 0;
        gridBagConstraints27.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints27.ipadx = -56;
        gridBagConstraints27.anchor = GridBagConstraints.SOUTHWEST;
        frequencyPanel.add(frequencyLabel, gridBagConstraints27);

        infoLabel2.setFont(infoLabel2.getFont().deriveFont(infoLabel2.getFont().getSize() - 2.0F));
        infoLabel2.setText("Клапан обратки");
        infoLabel2.setToolTipText("Частота впрысков");
        infoLabel2.setOpaque(true);
        GridBagConstraints gridBagConstraints28 = new GridBagConstraints();
        gridBagConstraints28.gridx = 2;
        gridBagConstraints28.gridy = 0;
        gridBagConstraints28.gridwidth = 5;
        gridBagConstraints28.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints28.ipadx = 16;
        gridBagConstraints28.anchor = GridBagConstraints.SOUTHWEST;
        frequencyPanel.add(infoLabel2, gridBagConstraints28);

        valveCombo.setFont(valveCombo.getFont().deriveFont(valveCombo.getFont().getStyle() | Font.BOLD, valveCombo.getFont().getSize() + 2));
        // applyValve stores this list's selected index as the TestPlan valve.
        valveCombo.setModel(new DefaultComboBoxModel<>(new String[] {
                "- - -",
                "Разрежение",
                "Подпор"}));
        valveCombo.setToolTipText("Частота впрысков");
        valveCombo.addActionListener(eventHandler);
        GridBagConstraints gridBagConstraints29 = new GridBagConstraints();
        gridBagConstraints29.gridx = 2;
        gridBagConstraints29.gridy = 2;
        gridBagConstraints29.gridwidth = 5;
        gridBagConstraints29.fill = GridBagConstraints.VERTICAL;
        gridBagConstraints29.ipadx = 16;
        gridBagConstraints29.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints29.weighty = 1.0;
        frequencyPanel.add(valveCombo, gridBagConstraints29);

        measureLabel.setFont(measureLabel.getFont().deriveFont(measureLabel.getFont().getSize() - 2.0F));
        measureLabel.setText("Замер");
        measureLabel.setOpaque(true);
        GridBagConstraints gridBagConstraints30 = new GridBagConstraints();
        gridBagConstraints30.gridx = 8;
        gridBagConstraints30.gridy = 0;
        gridBagConstraints30.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints30.anchor = GridBagConstraints.SOUTHWEST;
        frequencyPanel.add(measureLabel, gridBagConstraints30);

        baudCombo.setFont(baudCombo.getFont().deriveFont(baudCombo.getFont().getStyle() | Font.BOLD, baudCombo.getFont().getSize() + 2));
        // Index 1 marks an outlet measurement; the table listener and applyOutlet translate
        // between this index and isOutlet.
        baudCombo.setModel(new DefaultComboBoxModel<>(new String[] { "Налив", "Обратка" }));
        baudCombo.addActionListener(eventHandler);
        GridBagConstraints gridBagConstraints31 = new GridBagConstraints();
        gridBagConstraints31.gridx = 8;
        gridBagConstraints31.gridy = 2;
        gridBagConstraints31.fill = GridBagConstraints.VERTICAL;
        gridBagConstraints31.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints31.weighty = 1.0;
        frequencyPanel.add(baudCombo, gridBagConstraints31);

        frequencySpinner.setFont(frequencySpinner.getFont().deriveFont(frequencySpinner.getFont().getStyle() | Font.BOLD, frequencySpinner.getFont().getSize() + 2));
        // Starts at 1000 with a range of 100 to 2000 and a step of 10; validateInput itself
        // accepts 0 to 2000.
        frequencySpinner.setModel(new SpinnerNumberModel(1000, 100, 2000, 10));
        GridBagConstraints gridBagConstraints32 = new GridBagConstraints();
        gridBagConstraints32.gridx = 0;
        gridBagConstraints32.gridy = 2;
        gridBagConstraints32.fill = GridBagConstraints.VERTICAL;
        frequencyPanel.add(frequencySpinner, gridBagConstraints32);

        GridBagConstraints gridBagConstraints33 = new GridBagConstraints();
        gridBagConstraints33.gridx = 0;
        gridBagConstraints33.gridy = 2;
        gridBagConstraints33.gridwidth = 5;
        gridBagConstraints33.gridheight = 2;
        gridBagConstraints33.fill = GridBagConstraints.HORIZONTAL;
        testsPanel.add(frequencyPanel, gridBagConstraints33);

        GridBagConstraints gridBagConstraints34 = new GridBagConstraints();
        gridBagConstraints34.gridx = 0;
        gridBagConstraints34.gridy = 6;
        gridBagConstraints34.gridwidth = 3;
        gridBagConstraints34.fill = GridBagConstraints.BOTH;
        gridBagConstraints34.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints34.weightx = 2.0;
        gridBagConstraints34.weighty = 1.0;
        automaticModePanel.add(testsPanel, gridBagConstraints34);

        // list panel
        injectorList.setComponentPopupMenu(functionsPopupMenu);
        // Injector list with the add/edit/delete popup; five rows are visible before scrolling.
        injectorList.setVisibleRowCount(5);
        listScrollPane.setViewportView(injectorList);

        // GroupLayout from the org.jdesktop.layout package; the search field sits above the list
        // and both stretch horizontally.
        GroupLayout listPanelLayout = new GroupLayout(listPanel);
        listPanel.setLayout(listPanelLayout);
        listPanelLayout.setHorizontalGroup(
                listPanelLayout.createParallelGroup(GroupLayout.LEADING)
                .add(listScrollPane, GroupLayout.PREFERRED_SIZE, 0, Short.MAX_VALUE)
                .add(searchField, GroupLayout.DEFAULT_SIZE, 145, Short.MAX_VALUE)
        );

        listPanelLayout.setVerticalGroup(
                listPanelLayout.createParallelGroup(GroupLayout.LEADING)
                .add(listPanelLayout.createSequentialGroup()
                        .add(searchField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                        .addPreferredGap(LayoutStyle.RELATED)
                        .add(listScrollPane, GroupLayout.PREFERRED_SIZE, 0, Short.MAX_VALUE)
                )
        );

        // check panel
        focusLabel.setFont(focusLabel.getFont().deriveFont(focusLabel.getFont().getSize() + 2.0F));
        focusLabel.setForeground(UIManager.getDefaults().getColor("List[Disabled+Selected].textBackground"));
        focusLabel.setText("...");
        focusLabel.setBorder(BorderFactory.createTitledBorder(""));
        focusLabel.setOpaque(true);

        analyzeButton.setFont(analyzeButton.getFont().deriveFont(analyzeButton.getFont().getStyle() | Font.BOLD));
        analyzeButton.setIcon(new ImageIcon(getClass().getResource("/resources/lc_reload.png")));
        // Runs startLoad, the connection test.
        analyzeButton.setText("Проверить наличие");
        analyzeButton.setMinimumSize(new Dimension(28, 28));
        analyzeButton.addActionListener(eventHandler);

        startButton.setFont(startButton.getFont().deriveFont(startButton.getFont().getStyle() | Font.BOLD));
        startButton.setIcon(new ImageIcon(getClass().getResource("/resources/checkbox.png")));
        // Runs startCheck, the position check. It starts disabled, and ConnectionTestWorker or
        // ForkCheckWorker enables it.
        startButton.setText("Выбрать доступные");
        startButton.setEnabled(false);
        startButton.setMinimumSize(new Dimension(28, 28));
        startButton.addActionListener(eventHandler);

        addButton.setBackground(new Color(51, 153, 255));
        // Runs measureAirGap; applyPiezo shows it only for a SOLENOID entry on injector type 1.
        addButton.setText("<html><b><center>Проверка<br>воздушного<br>зазора</html>");
        addButton.addActionListener(eventHandler);

        GroupLayout checkPanelLayout = new GroupLayout(checkPanel);
        checkPanel.setLayout(checkPanelLayout);
        checkPanelLayout.setHorizontalGroup(
                checkPanelLayout.createParallelGroup(GroupLayout.LEADING)
                .add(focusLabel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                .add(checkPanelLayout.createSequentialGroup()
                        .addContainerGap()
                        .add(checkPanelLayout.createParallelGroup(GroupLayout.LEADING)
                                .add(analyzeButton, GroupLayout.PREFERRED_SIZE, 0, Short.MAX_VALUE)
                                .add(startButton, GroupLayout.PREFERRED_SIZE, 0, Short.MAX_VALUE))
                        .addPreferredGap(LayoutStyle.RELATED)
                        .add(addButton, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
        );

        checkPanelLayout.setVerticalGroup(
                checkPanelLayout.createParallelGroup(GroupLayout.LEADING)
                .add(checkPanelLayout.createSequentialGroup()
                        .add(focusLabel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                        .addPreferredGap(LayoutStyle.RELATED)
                        .add(checkPanelLayout.createParallelGroup(GroupLayout.LEADING, false)
                                .add(checkPanelLayout.createSequentialGroup()
                                        .add(analyzeButton, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                                        .addPreferredGap(LayoutStyle.RELATED)
                                        .add(startButton, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                                .add(checkPanelLayout.createSequentialGroup()
                                        .add(1, 1, 1)
                                        .add(addButton))))
        );

        // injector parameters panel
        powerCombo.setEditable(true);
        powerCombo.setFont(powerCombo.getFont().deriveFont(powerCombo.getFont().getStyle() | Font.BOLD));
        // Placeholder; the constructor swaps in frequencyModel and turns editing off again.
        powerCombo.setModel(new DefaultComboBoxModel<>(new String[] { "24" }));
        powerCombo.setToolTipText("Напряжение форсунки");
        powerCombo.setMaximumSize(new Dimension(164, 164));
        powerCombo.setMinimumSize(new Dimension(26, 26));
        powerCombo.setRequestFocusEnabled(true);
        powerCombo.addActionListener(eventHandler);

        piezoCombo.setFont(piezoCombo.getFont().deriveFont(piezoCombo.getFont().getStyle() | Font.BOLD));
        piezoCombo.setModel(new DefaultComboBoxModel<>(new String[] { "PIEZO" }));
        piezoCombo.setToolTipText("Тип форсунки");
        piezoCombo.addActionListener(eventHandler);

        openTypeCombo.setFont(openTypeCombo.getFont().deriveFont(openTypeCombo.getFont().getStyle() | Font.BOLD));
        openTypeCombo.setModel(new DefaultComboBoxModel<>(new String[] { "Item 1", "Item 2", "Item 3", "Item 4" }));
        openTypeCombo.setMinimumSize(new Dimension(26, 26));
        openTypeCombo.setName("");
        openTypeCombo.addActionListener(eventHandler);

        statusLabel.setFont(statusLabel.getFont().deriveFont(statusLabel.getFont().getStyle() | Font.BOLD, statusLabel.getFont().getSize() - 2));
        statusLabel.setText("Тип");
        statusLabel.setHorizontalTextPosition(SwingConstants.LEADING);

        timeLabel.setFont(timeLabel.getFont().deriveFont(timeLabel.getFont().getStyle() | Font.BOLD, timeLabel.getFont().getSize() - 2));
        timeLabel.setText("Напряжение");
        timeLabel.setHorizontalTextPosition(SwingConstants.LEADING);

        openingTypeLabel.setFont(openingTypeLabel.getFont().deriveFont(openingTypeLabel.getFont().getStyle() | Font.BOLD, openingTypeLabel.getFont().getSize() - 2));
        openingTypeLabel.setText("Тип открытия");
        openingTypeLabel.setHorizontalTextPosition(SwingConstants.LEADING);

        infoLabel3.setFont(infoLabel3.getFont().deriveFont(infoLabel3.getFont().getStyle() | Font.BOLD, infoLabel3.getFont().getSize() + 2));
        infoLabel3.setHorizontalAlignment(SwingConstants.CENTER);
        infoLabel3.setText("-");
        infoLabel3.setBorder(new SoftBevelBorder(SoftBevelBorder.LOWERED));

        codeLabel.setFont(codeLabel.getFont().deriveFont(codeLabel.getFont().getStyle() | Font.BOLD, codeLabel.getFont().getSize() - 2));
        codeLabel.setHorizontalAlignment(SwingConstants.CENTER);
        codeLabel.setText("Код");

        GroupLayout injectorParamsPanelLayout = new GroupLayout(middlePanel2);
        middlePanel2.setLayout(injectorParamsPanelLayout);
        injectorParamsPanelLayout.setHorizontalGroup(
                injectorParamsPanelLayout.createParallelGroup(GroupLayout.LEADING)
                .add(injectorParamsPanelLayout.createSequentialGroup()
                        .add(injectorParamsPanelLayout.createParallelGroup(GroupLayout.LEADING)
                                .add(piezoCombo, 0, 1, Short.MAX_VALUE)
                                .add(statusLabel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
                        .addPreferredGap(LayoutStyle.RELATED)
                        .add(injectorParamsPanelLayout.createParallelGroup(GroupLayout.LEADING, false)
                                .add(injectorParamsPanelLayout.createSequentialGroup()
                                        .add(timeLabel)
                                        .addPreferredGap(LayoutStyle.RELATED)
                                        .add(codeLabel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
                                .add(injectorParamsPanelLayout.createSequentialGroup()
                                        .add(powerCombo, GroupLayout.PREFERRED_SIZE, 64, GroupLayout.PREFERRED_SIZE)
                                        .addPreferredGap(LayoutStyle.RELATED)
                                        .add(infoLabel3, GroupLayout.PREFERRED_SIZE, 30, GroupLayout.PREFERRED_SIZE)))
                        .addPreferredGap(LayoutStyle.RELATED)
                        .add(injectorParamsPanelLayout.createParallelGroup(GroupLayout.LEADING)
                                .add(openingTypeLabel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                                .add(openTypeCombo, 0, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)))
        );

        injectorParamsPanelLayout.linkSize(new Component[] {powerCombo, timeLabel}, GroupLayout.HORIZONTAL);

        injectorParamsPanelLayout.setVerticalGroup(
                injectorParamsPanelLayout.createParallelGroup(GroupLayout.LEADING)
                .add(injectorParamsPanelLayout.createSequentialGroup()
                        .addContainerGap()
                        .add(injectorParamsPanelLayout.createParallelGroup(GroupLayout.LEADING)
                                .add(statusLabel)
                                .add(timeLabel)
                                .add(injectorParamsPanelLayout.createParallelGroup(GroupLayout.BASELINE)
                                        .add(openingTypeLabel)
                                        .add(codeLabel)))
                        .add(0, 0, 0)
                        .add(injectorParamsPanelLayout.createParallelGroup(GroupLayout.BASELINE)
                                .add(piezoCombo, GroupLayout.PREFERRED_SIZE, 26, GroupLayout.PREFERRED_SIZE)
                                .add(powerCombo, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                                .add(openTypeCombo, GroupLayout.PREFERRED_SIZE, 26, GroupLayout.PREFERRED_SIZE)
                                .add(infoLabel3))
                        .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );

        injectorParamsPanelLayout.linkSize(new Component[] {openTypeCombo, piezoCombo, powerCombo}, GroupLayout.VERTICAL);

        injectorParamsPanelLayout.linkSize(new Component[] {statusLabel, timeLabel, openingTypeLabel}, GroupLayout.VERTICAL);

        GroupLayout middlePanelLayout = new GroupLayout(middlePanel);
        middlePanel.setLayout(middlePanelLayout);
        middlePanelLayout.setHorizontalGroup(
                middlePanelLayout.createParallelGroup(GroupLayout.LEADING)
                .add(middlePanelLayout.createSequentialGroup()
                        .addContainerGap()
                        .add(listPanel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                        .addPreferredGap(LayoutStyle.RELATED)
                        .add(middlePanelLayout.createParallelGroup(GroupLayout.LEADING)
                                .add(2, middlePanel2, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                                .add(checkPanel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
                )
        );
        middlePanelLayout.setVerticalGroup(
                middlePanelLayout.createParallelGroup(GroupLayout.LEADING)
                .add(middlePanelLayout.createSequentialGroup()
                        .addContainerGap()
                        .add(middlePanelLayout.createParallelGroup(GroupLayout.LEADING)
                                .add(middlePanelLayout.createSequentialGroup()
                                        .add(checkPanel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                                        .addPreferredGap(LayoutStyle.RELATED)
                                        .add(middlePanel2, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                                .add(listPanel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
                        .addContainerGap())
        );

        GridBagConstraints gridBagConstraints35 = new GridBagConstraints();
        gridBagConstraints35.gridx = 0;
        gridBagConstraints35.gridy = 0;
        gridBagConstraints35.gridwidth = 3;
        gridBagConstraints35.gridheight = 5;
        gridBagConstraints35.fill = GridBagConstraints.HORIZONTAL;
        automaticModePanel.add(middlePanel, gridBagConstraints35);

        // results panel
        resultsPanel.setLayout(new GridBagLayout());

        resultCombo.setModel(new DefaultComboBoxModel<>(new String[] { "Item 1", "Item 2", "Item 3", "Item 4" }));
        resultCombo.setComponentPopupMenu(resultsPopupMenu);
        resultCombo.addActionListener(eventHandler);
        GridBagConstraints gridBagConstraints36 = new GridBagConstraints();
        gridBagConstraints36.gridx = 1;
        gridBagConstraints36.gridy = 2;
        gridBagConstraints36.fill = GridBagConstraints.BOTH;
        gridBagConstraints36.anchor = GridBagConstraints.WEST;
        gridBagConstraints36.weightx = 1.0;
        gridBagConstraints36.insets = new Insets(0, 3, 0, 3);
        resultsPanel.add(resultCombo, gridBagConstraints36);

        countLabel.setHorizontalAlignment(SwingConstants.CENTER);
        countLabel.setText("Результаты");
        GridBagConstraints gridBagConstraints37 = new GridBagConstraints();
        gridBagConstraints37.gridx = 1;
        gridBagConstraints37.gridy = 1;
        gridBagConstraints37.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints37.anchor = GridBagConstraints.WEST;
        gridBagConstraints37.weightx = 1.0;
        gridBagConstraints37.insets = new Insets(0, 3, 0, 3);
        resultsPanel.add(countLabel, gridBagConstraints37);

        btnDelete.setFont(btnDelete.getFont().deriveFont(btnDelete.getFont().getStyle() | Font.BOLD));
        btnDelete.setIcon(new ImageIcon(getClass().getResource("/resources/printer.png")));
        btnDelete.setText("Печать");
        btnDelete.addActionListener(eventHandler);
        GridBagConstraints gridBagConstraints38 = new GridBagConstraints();
        gridBagConstraints38.gridx = 0;
        gridBagConstraints38.gridy = 2;
        gridBagConstraints38.fill = GridBagConstraints.VERTICAL;
        gridBagConstraints38.anchor = GridBagConstraints.WEST;
        resultsPanel.add(btnDelete, gridBagConstraints38);

        GridBagConstraints gridBagConstraints39 = new GridBagConstraints();
        gridBagConstraints39.gridx = 0;
        gridBagConstraints39.gridy = 8;
        gridBagConstraints39.gridwidth = 3;
        gridBagConstraints39.fill = GridBagConstraints.BOTH;
        gridBagConstraints39.weightx = 3.0;
        automaticModePanel.add(resultsPanel, gridBagConstraints39);

        // Tab 0 is automatic mode and tab 1 manual mode; startTest branches on this index.
        modeTabbedPane.addTab("Автоматический режим", automaticModePanel);
        modeTabbedPane.addTab("Ручной режим", manualPanel);

        mainSplit.setLeftComponent(modeTabbedPane);

        // injector channels
        centerPanel.setBorder(BorderFactory.createTitledBorder(""));
        centerPanel.setAutoscrolls(true);
        centerPanel.setMinimumSize(new Dimension(64, 64));
        GridBagLayout centerPanelLayout = new GridBagLayout();
        centerPanelLayout.columnWidths = new int[] {0, 5, 0, 5, 0, 5, 0};
        // Even columns 0 to 6 hold channels 1 to 4. Row 0 holds the gauge, rows 2 to 4 the box,
        // and row 6 the serial field.
        centerPanelLayout.rowHeights = new int[] {0, 5, 0, 5, 0, 5, 0, 5, 0, 5, 0};
        centerPanel.setLayout(centerPanelLayout);

        chkLog.setFont(chkLog.getFont().deriveFont(chkLog.getFont().getStyle() | Font.BOLD, chkLog.getFont().getSize() + 2));
        chkLog.setText("Форсунка №1");
        chkLog.setEnabled(false);
        chkLog.setMinimumSize(new Dimension(28, 28));
        chkLog.addActionListener(eventHandler);
        GridBagConstraints gridBagConstraints40 = new GridBagConstraints();
        gridBagConstraints40.gridx = 0;
        gridBagConstraints40.gridy = 2;
        gridBagConstraints40.gridheight = 3;
        gridBagConstraints40.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints40.ipadx = 32;
        centerPanel.add(chkLog, gridBagConstraints40);

        serialField1.setToolTipText("Серийный номер");
        // Serial fields start disabled and are enabled through setChildrenEnabled on centerPanel
        // when idle.
        serialField1.setEnabled(false);
        GridBagConstraints gridBagConstraints41 = new GridBagConstraints();
        gridBagConstraints41.gridx = 0;
        gridBagConstraints41.gridy = 6;
        gridBagConstraints41.fill = GridBagConstraints.HORIZONTAL;
        centerPanel.add(serialField1, gridBagConstraints41);

        chkAlarm.setFont(chkAlarm.getFont().deriveFont(chkAlarm.getFont().getStyle() | Font.BOLD, chkAlarm.getFont().getSize() + 2));
        chkAlarm.setText("Форсунка №2");
        chkAlarm.setEnabled(false);
        chkAlarm.setMinimumSize(new Dimension(28, 28));
        chkAlarm.addActionListener(eventHandler);
        GridBagConstraints gridBagConstraints42 = new GridBagConstraints();
        gridBagConstraints42.gridx = 2;
        gridBagConstraints42.gridy = 2;
        gridBagConstraints42.gridheight = 3;
        gridBagConstraints42.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints42.ipadx = 32;
        centerPanel.add(chkAlarm, gridBagConstraints42);

        serialField2.setToolTipText("Серийный номер");
        serialField2.setEnabled(false);
        GridBagConstraints gridBagConstraints43 = new GridBagConstraints();
        gridBagConstraints43.gridx = 2;
        gridBagConstraints43.gridy = 6;
        gridBagConstraints43.fill = GridBagConstraints.HORIZONTAL;
        centerPanel.add(serialField2, gridBagConstraints43);

        autoBox.setFont(autoBox.getFont().deriveFont(autoBox.getFont().getStyle() | Font.BOLD, autoBox.getFont().getSize() + 2));
        autoBox.setText("Форсунка №3");
        autoBox.setEnabled(false);
        autoBox.setMinimumSize(new Dimension(28, 28));
        autoBox.addActionListener(eventHandler);
        GridBagConstraints gridBagConstraints44 = new GridBagConstraints();
        gridBagConstraints44.gridx = 4;
        gridBagConstraints44.gridy = 2;
        gridBagConstraints44.gridheight = 3;
        gridBagConstraints44.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints44.ipadx = 32;
        centerPanel.add(autoBox, gridBagConstraints44);

        serialField3.setToolTipText("Серийный номер");
        serialField3.setEnabled(false);
        GridBagConstraints gridBagConstraints45 = new GridBagConstraints();
        gridBagConstraints45.gridx = 4;
        gridBagConstraints45.gridy = 6;
        gridBagConstraints45.fill = GridBagConstraints.HORIZONTAL;
        centerPanel.add(serialField3, gridBagConstraints45);

        chkVerbose.setFont(chkVerbose.getFont().deriveFont(chkVerbose.getFont().getStyle() | Font.BOLD, chkVerbose.getFont().getSize() + 2));
        chkVerbose.setText("Форсунка №4");
        chkVerbose.setEnabled(false);
        chkVerbose.setMinimumSize(new Dimension(28, 28));
        chkVerbose.addActionListener(eventHandler);
        GridBagConstraints gridBagConstraints46 = new GridBagConstraints();
        gridBagConstraints46.gridx = 6;
        gridBagConstraints46.gridy = 2;
        gridBagConstraints46.gridheight = 3;
        gridBagConstraints46.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints46.ipadx = 32;
        centerPanel.add(chkVerbose, gridBagConstraints46);

        serialField4.setToolTipText("Серийный номер");
        serialField4.setEnabled(false);
        GridBagConstraints gridBagConstraints47 = new GridBagConstraints();
        gridBagConstraints47.gridx = 6;
        gridBagConstraints47.gridy = 6;
        gridBagConstraints47.fill = GridBagConstraints.HORIZONTAL;
        centerPanel.add(serialField4, gridBagConstraints47);

        channelPanel1.setMinimumSize(new Dimension(28, 28));
        channelPanel1.setPreferredSize(new Dimension(28, 28));
        GridBagConstraints gridBagConstraints48 = new GridBagConstraints();
        gridBagConstraints48.gridx = 0;
        gridBagConstraints48.gridy = 0;
        gridBagConstraints48.fill = GridBagConstraints.BOTH;
        gridBagConstraints48.weightx = 1.0;
        gridBagConstraints48.weighty = 1.0;
        centerPanel.add(channelPanel1, gridBagConstraints48);

        channelPanel2.setMinimumSize(new Dimension(28, 28));
        channelPanel2.setPreferredSize(new Dimension(28, 28));
        GridBagConstraints gridBagConstraints49 = new GridBagConstraints();
        gridBagConstraints49.gridx = 2;
        gridBagConstraints49.gridy = 0;
        gridBagConstraints49.fill = GridBagConstraints.BOTH;
        gridBagConstraints49.weightx = 1.0;
        gridBagConstraints49.weighty = 1.0;
        centerPanel.add(channelPanel2, gridBagConstraints49);

        channelPanel3.setMinimumSize(new Dimension(28, 28));
        channelPanel3.setPreferredSize(new Dimension(28, 28));
        GridBagConstraints gridBagConstraints50 = new GridBagConstraints();
        gridBagConstraints50.gridx = 4;
        gridBagConstraints50.gridy = 0;
        gridBagConstraints50.fill = GridBagConstraints.BOTH;
        gridBagConstraints50.weightx = 1.0;
        gridBagConstraints50.weighty = 1.0;
        centerPanel.add(channelPanel3, gridBagConstraints50);

        channelPanel4.setMinimumSize(new Dimension(28, 28));
        channelPanel4.setPreferredSize(new Dimension(28, 28));
        GridBagConstraints gridBagConstraints51 = new GridBagConstraints();
        gridBagConstraints51.gridx = 6;
        gridBagConstraints51.gridy = 0;
        gridBagConstraints51.fill = GridBagConstraints.BOTH;
        gridBagConstraints51.weightx = 1.0;
        gridBagConstraints51.weighty = 1.0;
        centerPanel.add(channelPanel4, gridBagConstraints51);

        mainSplit.setRightComponent(centerPanel);

        GridBagConstraints gridBagConstraints52 = new GridBagConstraints();
        gridBagConstraints52.gridx = 0;
        gridBagConstraints52.gridy = 0;
        gridBagConstraints52.fill = GridBagConstraints.BOTH;
        gridBagConstraints52.weightx = 1.0;
        gridBagConstraints52.weighty = 1.0;
        getContentPane().add(mainSplit, gridBagConstraints52);

        // menu bar
        fileMenu.setText("Файл");

        // Visible only when ./testData exists, as checked in the constructor.
        loadTestPlansMenuItem.setText("Загрузить тестпланы");
        loadTestPlansMenuItem.addActionListener(eventHandler);
        fileMenu.add(loadTestPlansMenuItem);
        fileMenu.add(fileSeparator1);

        menuTools.setText("Сохранить резутьтаты теста");
        menuTools.addActionListener(eventHandler);
        fileMenu.add(menuTools);
        fileMenu.add(fileSeparator2);

        exitMenuItem.setText("Выход");
        exitMenuItem.addActionListener(eventHandler);
        fileMenu.add(exitMenuItem);

        menuBar.add(fileMenu);

        settingsMenu.setText("Установки");

        connectionParamsMenuItem.setText("Параметры подключения");
        connectionParamsMenuItem.addActionListener(eventHandler);
        settingsMenu.add(connectionParamsMenuItem);
        settingsMenu.add(settingsSeparator);

        fontSizeMenu.setText("Рзмер шрифта");

        fontSize8MenuItem.setText("8");
        fontSize8MenuItem.addActionListener(eventHandler);
        fontSizeMenu.add(fontSize8MenuItem);

        // Several size items start ticked; the constructor leaves only the current size ticked.
        fontSize10MenuItem.setSelected(true);
        fontSize10MenuItem.setText("10");
        fontSize10MenuItem.addActionListener(eventHandler);
        fontSizeMenu.add(fontSize10MenuItem);

        fontSize12MenuItem.setText("12");
        fontSize12MenuItem.addActionListener(eventHandler);
        fontSizeMenu.add(fontSize12MenuItem);

        fontSize14MenuItem.setText("14");
        fontSize14MenuItem.addActionListener(eventHandler);
        fontSizeMenu.add(fontSize14MenuItem);

        fontSize16MenuItem.setText("16");
        fontSize16MenuItem.addActionListener(eventHandler);
        fontSizeMenu.add(fontSize16MenuItem);

        fontSize18MenuItem.setText("18");
        fontSize18MenuItem.addActionListener(eventHandler);
        fontSizeMenu.add(fontSize18MenuItem);

        fontSize20MenuItem.setSelected(true);
        fontSize20MenuItem.setText("20");
        fontSize20MenuItem.addActionListener(eventHandler);
        fontSizeMenu.add(fontSize20MenuItem);

        fontSize22MenuItem.setSelected(true);
        fontSize22MenuItem.setText("22");
        fontSize22MenuItem.addActionListener(eventHandler);
        fontSizeMenu.add(fontSize22MenuItem);

        settingsMenu.add(fontSizeMenu);
        settingsMenu.add(ratingSeparator);

        menuNew.setText("Реквизиты организации");
        menuNew.addActionListener(eventHandler);
        settingsMenu.add(menuNew);

        menuView.setText("Параметры тестирования");
        menuView.addActionListener(eventHandler);
        settingsMenu.add(menuView);

        menuBar.add(settingsMenu);

        extrasMenu.setText("Дополнительно");

        // Controller reset item, handled by resetStand.
        menuLanguage.setBackground(new Color(255, 204, 0));
        menuLanguage.setText("Сброс контроллера");
        menuLanguage.addActionListener(eventHandler);
        extrasMenu.add(menuLanguage);
        extrasMenu.add(resetSeparator);

        menuHelp.setText("Освободить порт");
        menuHelp.addActionListener(eventHandler);
        extrasMenu.add(menuHelp);
        extrasMenu.add(diagnosticsSeparator);

        firmwareUpdateMenuItem.setText("Обновление прошивки");
        firmwareUpdateMenuItem.addActionListener(eventHandler);
        extrasMenu.add(firmwareUpdateMenuItem);

        menuBar.add(extrasMenu);

        setJMenuBar(menuBar);

        // pack sizes the frame to the preferred sizes and the frame is then centred;
        // restoreFrameState in the constructor may move and resize it again.
        pack();
        setLocationRelativeTo(null);
    }

    /**
     * Starts a run from startButton2. When no channel is ticked, it first runs a connection test
     * and a position check and waits for them. It then checks the plan, waits for the stand,
     * validates, and starts InjectorTestTask for tab 0 or PressureTestWorker for tab 1. Each early
     * return leaves the run unstarted.
     */
    private void startTest() {
        //  Подтверждение запуска
        if (DatabaseManager2.getSetting("TEST_CONFIRM_INJECTOR_NO") != null && DatabaseManager2.getSetting("TEST_CONFIRM_INJECTOR_NO").equals("1")) {
            // Runs only when TEST_CONFIRM_INJECTOR_NO is "1". Choosing the second option returns
            // focus to the first serial field; closing the dialog returns -1, which is not
            // NO_OPTION, so the run goes on.
            Object[] options = {"Да", "Исправить"};
            if (JOptionPane.showOptionDialog(this, "<html><b><center>Серийный номер форсунки указано правильно?", "Запуск теста:", JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE, null, options, options[0]) == JOptionPane.NO_OPTION) {
                serialField1.requestFocusInWindow();
                return;
            }
        }
        //  Была ли передана информация об установленных форсунках?
        int i = 0;

        // Counts ticked channel boxes.
        for (JCheckBox checkBox : checkBoxes) {
            if (checkBox.isSelected()) {
                i++;
            }
        }

        // anySelected doubles as the signal that ConnectionTestWorker sets.
        anySelected = i > 0;

        if (!anySelected) {
            //  Ожидание результата не более 200 пауз по 50 мс
            new ConnectionTestWorker().execute();
            // Up to 200 pauses of 50 ms, about 10 seconds, waiting for the worker to set
            // anySelected. The loop blocks the calling thread and ends as soon as the flag is
            // seen.
            for (int j = 0; j < 200; j++) {
                try {
                    Thread.sleep(50);
                    Thread.yield();
                } catch (InterruptedException ex) {
                }
                if (anySelected) {
                    break;
                }
            }

            // Then the position check, waited for the same way through checkDone; markChecked sets
            // the flag even when no position was found.
            checkDone = false;
            new ForkCheckWorker().execute();
            for (int j = 0; j < 200; j++) {
                try {
                    Thread.sleep(50);
                    Thread.yield();
                } catch (InterruptedException ex) {
                }
                if (checkDone) {
                    break;
                }
            }
        }

        //  Тест-план существует?
        if (modeTabbedPane.getSelectedIndex() == 0) {
            // A selected plan is required in automatic mode unless blowing or warming is ticked.
            if (!blowingCheck.isSelected() && !warmingCheck.isSelected() && !TestPlan.isExistsSelected()) {
                JOptionPane.showMessageDialog(null, "Тест-план не указан!", "Ошибка!", JOptionPane.ERROR_MESSAGE);
                injectorTable.requestFocusInWindow();
                return;
            }
        }

        // The select-available button and the channel boxes are locked before the wait below.
        startButton.setEnabled(false);
        for (JCheckBox checkBox1 : checkBoxes) {
            checkBox1.setEnabled(false);
        }

        // Waits in 10 ms steps while the stand reports paused, asking it to suspend on each step.
        while (stand.paused) {
            stand.setSuspended(true);
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                LOG.error("{}", e);
            }
        }

        //  Проверка введённых параметров
        if (!validateInput()) {
            // onTestStopped restores the enabled states after a failed check, since the boxes were
            // disabled above.
            onTestStopped();
            return;
        }
        //  Консоль стенда включена?
        if (!stand.checkStandConnection()) {
            JOptionPane.showMessageDialog(null, "Стенд не отвечает!", "Ошибка во время проверки стенда!", JOptionPane.ERROR_MESSAGE);
            startButton2.setEnabled(true);
            return;
        }

        //  Инициализация тестирования
        //  Автоматический контроль
        if (modeTabbedPane.getSelectedIndex() == 0) {
            // Disabling startButton2 fires its property change, so onTestStopped runs now and
            // disables the menus and panels for the run.
            startButton2.setEnabled(false);
            Injector injector = (Injector) injectorList.getSelectedValue();
            // Without a selected injector the button is re-enabled and nothing starts.
            if (injector == null) {
                startButton2.setEnabled(true);
                return;
            }
            // Serial numbers go into the injector before the task is built, so the task sees them.
            injector.setSerialNumb(1, serialField1.getText());
            injector.setSerialNumb(2, serialField2.getText());
            injector.setSerialNumb(3, serialField3.getText());
            injector.setSerialNumb(4, serialField4.getText());

            boolean[] flags = {chkLog.isSelected(), chkAlarm.isSelected(), autoBox.isSelected(), chkVerbose.isSelected()};
            // The task is handed the stand, the power gauge, the injector, the channel ticks, the
            // gauges, startButton2, the table model and detectionResult, and is started with
            // execute.
            currentItem = new InjectorTestTask(stand, power, injector, flags, channelPanels, startButton2, injectorTableModel, detectionResult);

            // An ISA run (autoRefresh) is not marked for saving.
            if (!autoRefresh) {
                dirty = true;
            }
            currentItem.execute();
        }

        //  Функциональные проверки
        if (modeTabbedPane.getSelectedIndex() == 1) {
            startButton2.setEnabled(false);
            // Ticks are taken from the same four boxes, in channel order.
            boolean[] flags = {chkLog.isSelected(), chkAlarm.isSelected(), autoBox.isSelected(), chkVerbose.isSelected()};
            //  Параметры форсунки и тест-плана берутся из панели ручного режима
            manualPanel.injector.setName("MANUAL_TEST");
            manualPanel.injector.setInjectorType(SwingHelper.indexOfItem(SwingHelper.manufacturers, manualPanel.injectorTypeName));
            manualPanel.injector.setPiezo(manualPanel.piezo);
            manualPanel.injector.setPower(manualPanel.power);
            manualPanel.injector.setOpenTypeID(manualPanel.openTypeId);
            manualPanel.injector.setPressureControl(manualPanel.pressureControl);
            manualPanel.testPlan.setValve(manualPanel.valveCombo.getSelectedIndex());
            manualPanel.testPlan.setSelected(true);
            manualPanel.testPlan.setFrequency(manualPanel.frequency);
            manualPanel.testPlan.setCyclesWork(manualPanel.cyclesWork);
            manualPanel.testPlan.setCyclesIdle(manualPanel.cyclesIdle);
            manualPanel.testPlan.setName("TEST");
            manualPanel.testPlan.setPressure(manualPanel.pressure);
            manualPanel.testPlan.setDuration(manualPanel.duration);
            // Filling and variation are fixed at 500 each for manual runs, so the pass band is 0
            // to 1000.
            manualPanel.testPlan.setFilling(500.0);
            manualPanel.testPlan.setVariation(500.0);
            manualPanel.modeCombo.getSelectedIndex();
            // The manual worker shares the stand and the channel gauges, and gets the manual
            // panel's start button, which is startButton2.
            manualPanel.testTask = new PressureTestWorker(manualPanel.stand, manualPanel.injector, manualPanel.testPlan, flags, channelPanels, manualPanel.startButton);
            manualPanel.testTask.execute();
        }
    }

    /**
     * Despite its name, this runs on every property change of startButton2, after construction,
     * and after failed checks. It polls the stand and sets the enabled state of menus, panels and
     * channel controls from startButton2. When idle after a non-ISA run with results, it stores
     * one history record.
     */
    private void onTestStopped() {
        if (!initialized) {
            return;
        }
        // The table is enabled whatever the run state; only the controls around it follow
        // startButton2.
        injectorTable.setEnabled(true);

        // Version, heater/fan temperature and pressure are requested with 20 ms gaps; an interrupt
        // ends the sequence and is logged.
        try {
            stand.readVersion();
            Thread.sleep(20);
            stand.requestHeaterFanTemp();
            Thread.sleep(20);
            stand.requestPressure();
        } catch (InterruptedException ex) {
            java.util.logging.Logger.getLogger(FrMainInjector.class.getName()).log(Level.SEVERE, null, ex);
        }

        // The stand is resumed only when idle.
        if (startButton2.isEnabled()) {
            stand.setSuspended(false);
        }
        setChildrenEnabled(menuBar, startButton2.isEnabled());
        setChildrenEnabled(automaticModePanel, startButton2.isEnabled());
        setChildrenEnabled(centerPanel, startButton2.isEnabled());
        manualPanel.updateEnabledState();
        injectorTable.setEnabled(true);
        for (int i = 0; i < 4; i++) {
            // A channel box is enabled only when its axisPosition is non-zero and no run is
            // active.
            checkBoxes[i].setEnabled(stand.axisPosition[i] != 0 && startButton2.isEnabled());
        }
        // The table's scroll pane is always enabled again, after the automaticModePanel pass above
        // may have disabled it.
        setChildrenEnabled(scrollPane, true);
        injectorList.setEnabled(startButton2.isEnabled());
        searchField.setEnabled(startButton2.isEnabled());
        piezoCombo.setEnabled(startButton2.isEnabled());
        powerCombo.setEnabled(startButton2.isEnabled());
        openTypeCombo.setEnabled(startButton2.isEnabled());
        if (startButton2.isEnabled()) {
            autoRefresh = false;
        }
        // Saves once per run: dirty is cleared first, so further property changes do not save
        // again.
        if (startButton2.isEnabled() && TestPlan.isExistsResult() && dirty) {
            dirty = false;
            ObjectMapper mapper = new ObjectMapper();
            mapper.configure(SerializationFeature.INDENT_OUTPUT, true);
            String encode = null;
            try {
                if (injectorList.getSelectedIndex() >= 0) {
                    Injector injector = (Injector) injectorList.getSelectedValue();
                    // The JSON is taken before the serial fields are copied in; both the JSON and
                    // the injector go to insertInjectorHist.
                    encode = mapper.writeValueAsString(injector);
                    injector.setSerialNumb(1, serialField1.getText());
                    injector.setSerialNumb(2, serialField2.getText());
                    injector.setSerialNumb(3, serialField3.getText());
                    injector.setSerialNumb(4, serialField4.getText());
                    DatabaseManager2.insertInjectorHist(injector, "", encode);
                    // After reloading, entry 1 is the newest stored result (rows come newest
                    // first) and is selected; entry 0 stays the current state.
                    loadHistory(injector);
                    if (resultCombo.getModel().getSize() > 1) {
                        resultCombo.setSelectedIndex(1);
                    }

                }
            } catch (JsonProcessingException e) {
                LOG.error("", e);
            }
        }
    }

    /**
     * Logs an error when any worker is still running, but shuts down regardless. It saves the
     * frame, divider and search text, shuts the stand down and closes its port, closes both
     * database connections, and exits the JVM.
     */
    private void exitApplication() {
        if (config != null && !config.isDone() && !config.isCancelled() || analysisTask != null && !analysisTask.isDone() && !analysisTask.isCancelled() || currentItem != null && !currentItem.isDone() && !currentItem.isCancelled()) {
            LOG.error("Аварийное выключение программы!");
        }
        SwingHelper.saveFrameState(this);
        SwingHelper.saveSplitPane(mainSplit);
        DatabaseManager2.setSetting("TXT_INJECTOR", searchField.getText());
        stand.shutdown();
        stand.closePort();
        DatabaseManager.closeConnection();
        DatabaseManager2.closeConnection();
        System.exit(0);
    }

    /**
     * Opens both database connections first because settings are read right after. It then selects
     * Nimbus when installed, applies DEFAULT_FONT_SIZE, suspends and starts the stand, and builds
     * the frame on the event thread.
     */
    public static void main(String args[]) {
        DatabaseManager2.getConnection();
        DatabaseManager.getConnection();
        try {
            // Look-and-feel errors are logged and the default look and feel stays.
            for (javax.swing.UIManager.LookAndFeelInfo info : javax.swing.UIManager.getInstalledLookAndFeels()) {
                if ("Nimbus".equals(info.getName())) {
                    javax.swing.UIManager.setLookAndFeel(info.getClassName());
                    break;
                }
            }
        } catch (ClassNotFoundException ex) {
            java.util.logging.Logger.getLogger(FrMainInjector.class.getName()).log(java.util.logging.Level.SEVERE, null, ex);
        } catch (InstantiationException ex) {
            java.util.logging.Logger.getLogger(FrMainInjector.class.getName()).log(java.util.logging.Level.SEVERE, null, ex);
        } catch (IllegalAccessException ex) {
            java.util.logging.Logger.getLogger(FrMainInjector.class.getName()).log(java.util.logging.Level.SEVERE, null, ex);
        } catch (javax.swing.UnsupportedLookAndFeelException ex) {
            java.util.logging.Logger.getLogger(FrMainInjector.class.getName()).log(java.util.logging.Level.SEVERE, null, ex);
        }

        // A non-numeric setting throws inside the try and is logged, leaving defaultFontSize null,
        // so 10 is used; a missing or empty setting also gives 10.
        Integer defaultFontSize = null;
        try {
            if (DatabaseManager2.getSetting("DEFAULT_FONT_SIZE") != null && !DatabaseManager2.getSetting("DEFAULT_FONT_SIZE").isEmpty()) {
                defaultFontSize = Integer.valueOf(DatabaseManager2.getSetting("DEFAULT_FONT_SIZE"));
            }
        } catch (Exception e) {
            LOG.error("", e);
        }

        if (defaultFontSize == null) {
            defaultFontSize = 10;
        }

        SwingHelper.setDefaultFontSize((float) defaultFontSize);

        // Replaces the Nimbus nimbusOrange colour key with dark green, so Nimbus paints what uses
        // that key in green.
        UIManager.put("nimbusOrange", Color.GREEN.darker());
        // The stand starts suspended; the constructor's deferred probe resumes it when the
        // connection answers.
        stand.setSuspended(true);
        stand.start();
        java.awt.EventQueue.invokeLater(new Runnable() {

            @Override
            public void run() {
                new FrMainInjector().setVisible(true);
            }
        });
    }

    /**
     * Checks the stand and the form before a run, showing an error dialog and returning false at
     * the first problem. It checks the connection and position queries, at least one ticked
     * channel, injector types against the piezo choice, the frequency range, a type and a voltage.
     */
    private boolean validateInput() {

        // When checkStand is false, commands are disabled if the connection test fails.
        if (!stand.checkStand) {
            stand.setDisableCommand(!stand.checkStandConnection());
        }

        //  Проверка подсоединений:
        boolean[] state = new boolean[4];
        // The stand queries below can lead to injectorPosition events, whose listener reticks
        // boxes from the stand's data. Saving the user's ticks here and writing them back after
        // each query keeps the user's choice.
        for (int j = 0; j < 4; j++) {
            state[j] = checkBoxes[j].isSelected();
        }

        if (!stand.checkInjectorTypes()) {
            for (int i = 0; i < 4; i++) {
                checkBoxes[i].setSelected(state[i]);
            }

            JOptionPane.showMessageDialog(null, "Не удалось отправить запрос анализа подсоединений!", "Запуск теста:", JOptionPane.ERROR_MESSAGE);
            analyzeButton.requestFocusInWindow();
            return false;

        }

        //  Проверка положений форсунок:
        if (!stand.checkInjectorPositions()) {
            for (int i = 0; i < 4; i++) {
                checkBoxes[i].setSelected(state[i]);
            }
            JOptionPane.showMessageDialog(null, "Не удалось отправить запрос о наличии форсунок!", "Запуск теста:", JOptionPane.ERROR_MESSAGE);
            startButton.requestFocusInWindow();
            return false;
        }

        int i = 0;
        for (int j = 0; j < 4; j++) {
            checkBoxes[j].setSelected(state[j]);
        }

        //  Форсунка указана
        boolean ctest = false;
        for (int j = 0; j < 4; j++) {
            if (!ctest) {
                ctest = checkBoxes[j].isSelected();
            }
        }
        if (!ctest) {
            JOptionPane.showMessageDialog(null, "Укажите форсунки для тестирования !", "Запуск теста:", JOptionPane.ERROR_MESSAGE);
            analyzeButton.requestFocusInWindow();
            return false;
        }

        //    Проверка на совместимость
        // Пьезо
        if (piezoCombo.getSelectedItem() != null && piezoCombo.getSelectedItem().toString().contains("PIEZO")) {
            i = 0;
            // With a piezo choice, any channel within channelCount whose position is above 1 is
            // refused, and i becomes that channel's 1-based number. With positions {1, 3, 0, 0},
            // the dialog names channel 2.
            for (int j = 0; j < stand.axisPosition.length && j < channelCount; j++) {
                if (stand.axisPosition[j] > 1) {
                    i = j + 1;
                    break;
                }
            }

            if (i > 0) {
                JOptionPane.showMessageDialog(this, String.format("Опасное несоответствие ТИПА форсунки на %s-м месте!", i), "Ошибка:", JOptionPane.ERROR_MESSAGE);
                return false;
            }
        }
        // Электро
        i = 0;
        // Any position of 5 or more is refused whatever the choice. With channelCount 1 only
        // channel 1 is checked; with 4, positions {1, 1, 6, 0} name channel 3.
        for (int j = 0; j < stand.axisPosition.length && j < channelCount; j++) {
            if (stand.axisPosition[j] >= 5) {
                i = j + 1;
                break;
            }
        }

        if (i > 0) {
            JOptionPane.showMessageDialog(this, String.format("Опасное несоответствие ТИПА форсунки на %s-м месте!", i), "Ошибка:", JOptionPane.ERROR_MESSAGE);
            return false;
        }

        //  Частота:
        if (frequencySpinner.getValue() != null && (Integer) frequencySpinner.getValue() >= 0 && (Integer) frequencySpinner.getValue() <= 2000) {
            // Reached only when the frequency is 0 to 2000 inclusive. A type index and a voltage
            // must then be chosen; both errors move focus to powerCombo.
            if (piezoCombo.getSelectedIndex() < 0) {
                JOptionPane.showMessageDialog(this, "Неверно указано тип форсунки!", "Ошибка:", JOptionPane.ERROR_MESSAGE);
                powerCombo.requestFocusInWindow();
                return false;
            } else if (powerCombo.getSelectedIndex() < 0) {
                JOptionPane.showMessageDialog(this, "Неверно указано напряжение!", "Ошибка:", JOptionPane.ERROR_MESSAGE);
                powerCombo.requestFocusInWindow();
                return false;
            } else {

                boolean selected = false;
                for (JCheckBox checkBox : checkBoxes) {
                    if (checkBox.isSelected()) {
                        selected = true;
                        break;
                    }
                }

                if (!selected) {
                    JOptionPane.showMessageDialog(null, "Форсунку не указано!", "Ошибка!", JOptionPane.ERROR_MESSAGE);
                    startButton.requestFocusInWindow();
                    return false;
                }
            }

            return true;
        } else {
            JOptionPane.showMessageDialog(this, "Неверно указано частоту впрысков!", "Ошибка:", JOptionPane.ERROR_MESSAGE);
            frequencySpinner.requestFocusInWindow();
            return false;
        }
    }

  /**
   * Rebuilds channels for the given injector. It keeps entry 0 when present, otherwise creates it
   * from the injector's JSON, drops all later entries, and appends one entry per stored history
   * row for this injector, newest first. Does nothing for null.
   */
  private void loadHistory(Injector injector) {
    if (injector == null) {
      return;
    }
    // Deselecting first keeps resultCombo from pointing at an entry that is about to be removed.
    resultCombo.setSelectedIndex(-1);

    // Entry 0 is built only when the list is empty, which the list listener ensures by clearing
    // channels first; onTestStopped and deleteResults keep the existing entry 0. A JSON failure is
    // logged and leaves the snapshot null.
    if (channels.isEmpty()) {
      String str = null;
      ObjectMapper mapper;
      (mapper = new ObjectMapper()).configure(SerializationFeature.INDENT_OUTPUT, true);
      try {
        str = mapper.writeValueAsString(injector);
      } catch (JsonProcessingException ex) {
        LOG.error("", ex);
      }
      // Index -1 and timestamp 0 mark the snapshot; showSelectedResult reads its JSON from this
      // record instead of from the database.
      channels.add(new TimedRecord(-1, 0L, str, "", "", "", ""));
    }

    while (channels.size() > 1) {
      channels.remove(1);
    }

    // Rows are matched by the local flag and a key built from type and name, ordered by verstamp
    // with the newest first; try-with-resources closes the statement.
    try(NamedStatement statement = new NamedStatement("SELECT id,"
        + "         TO_CHAR(verstamp, 'YYYY-mm-dd HH24:MI:SS') AS time,"
        + "        verstamp,"
        + "        serial_numb "
        + " FROM tb_injector_hist"
        + " WHERE local = :local"
        + "     AND key = :key"
        + " ORDER BY verstamp DESC",
        DatabaseManager2.getConnection())) {
      // The key is the type number followed by the name: type 3 and name "ABC" give "3ABC". A null
      // type gives a leading 0, and a null name appends 0.
      Object obj = new StringBuilder().append(injector.getInjectorType() == null ? 0 : injector.getInjectorType().intValue()).append(injector.getName() == null ? 0 : injector.getName()).toString();

      // local is 1 for ext injectors and 0 otherwise.
      statement.setInteger("local", injector.isExt() ? 1 : 0);
      statement.setString("key", (String) obj);
      ResultSet set = statement.executeQuery();
      while (set.next()) {
        // serial_numb holds up to four parts separated by ';', passed below in that order, with
        // missing parts left empty. "A;B" gives A and B then two empty strings; because split
        // drops trailing empty parts, "A;;;" gives only A.
        String[] arrayOfString = set.getString("serial_numb") == null
            ? new String[0]
            : set.getString("serial_numb").split(";");

        String serialNumber = arrayOfString.length > 3 ? arrayOfString[3] : "";
        String swMinor = arrayOfString.length > 2 ? arrayOfString[2] : "";
        String swMajor = arrayOfString.length > 1 ? arrayOfString[1] : "";
        String hwMajor = arrayOfString.length > 0 ? arrayOfString[0] : "";


        // Database rows carry their id and timestamp but no JSON; showSelectedResult fetches the
        // JSON by id when the entry is chosen.
        channels.add(new TimedRecord(
            set.getInt("ID"),
            set.getTimestamp("verstamp").getTime(),
            null,
            hwMajor,
            swMajor,
            swMinor,
            serialNumber
        ));

      }
    } catch (SQLException ex) {
      // A database error is logged; entries already added stay in the list.
      LOG.error("", ex);

    }
  }

  /**
   * Starts the connection test: clears anySelected and locks both check buttons, which
   * ConnectionTestWorker enables again.
   */
  static void startLoad(FrMainInjector frame) {
    frame.anySelected = false;
    frame.analyzeButton.setEnabled(false);
    frame.startButton.setEnabled(false);
    frame.new ConnectionTestWorker().execute();
  }

  /**
   * Starts the position check; ForkCheckWorker sets checkDone and enables the select button when
   * it finishes.
   */
  static void startCheck(FrMainInjector frame) {
    frame.checkDone = false;
    frame.startButton.setEnabled(false);
    frame.new ForkCheckWorker().execute();
  }

  /**
   * Handles the stop button. It clears dirty so the interrupted run is not stored, disables the
   * stop button, and starts StopWorker, which waits for the running tasks. The debug line logs how
   * long this method took.
   */
  static void stopProcess(FrMainInjector frame) {
    frame.dirty = false;
    long currentTimeMillis = System.currentTimeMillis();
    LOG.error("\u041d\u0410\u0416\u0410\u0422\u041e \u041a\u041d\u041e\u041f\u041a\u0423 \u0421\u0422\u041e\u041f!!!");
    frame.saveButton.setEnabled(false);
    frame.new StopWorker().execute();
    LOG.debug("start StopProcess {}", Long.valueOf(System.currentTimeMillis() - currentTimeMillis));
  }

  /**
   * Stores the profile as index plus 2 in the selected injector; nothing happens with no
   * selection.
   */
  static void applyPressureControl(FrMainInjector frame) {
    Injector selectedValue = (Injector) frame.injectorList.getSelectedValue();
    if (selectedValue != null) {
      selectedValue.setPressureControl(frame.cmbProfile.getSelectedIndex() + 2);
    }
  }

  /**
   * Opens the ISA detection dialog for the selected injector. When the dialog returns result 1, it
   * runs only the ISA plans with the chosen values, creating a default ISA plan at the top when
   * none exists, and then restores the earlier plan selections.
   */
  static void runIsaDetection(FrMainInjector frame) {
    FrdISADetection detection = new FrdISADetection(frame, (Injector) frame.injectorList.getSelectedValue(),
        frame.warmingCheck, frame.blowingCheck);
    detection.setVisible(true);
    if (detection.result == 1) {
      // The chosen values go to detectionResult, which startTest passes to InjectorTestTask.
      frame.detectionResult = detection.selectedValues;
      TestPlan plan = null;
      for (TestPlan candidate : TestPlan.data) {
        if (candidate.getName().contains("ISA")) {
          plan = candidate;
          break;
        }
      }
      // no ISA plan yet: create a default one at the top of the list
      if (plan == null) {
        // The new plan belongs to the selected injector, so a selected injector is required here.
        plan = new TestPlan(Long.valueOf(-1L), ((Injector) frame.injectorList.getSelectedValue()).getID(),
            Integer.valueOf(0), "ISA", Integer.valueOf(2000), Integer.valueOf(50), Integer.valueOf(2),
            Boolean.valueOf(false), Integer.valueOf(1600), Integer.valueOf(700), null, null, null, null,
            null);
        plan.setSelected(true);
        plan.setFilling(99.9);
        // Filling is 99.9, and the variation is 24.975 rounded to one decimal by
        // SwingHelper.roundTo.
        plan.setVariation(SwingHelper.roundTo(24.975, 1));
        TestPlan.data.add(0, plan);
      }
      plan.setSelected(true);
      // remember the selection and run only the ISA plans
      boolean[] selections = new boolean[TestPlan.data.size()];
      // The array is taken after any insertion, so index i still matches TestPlan.data[i] when the
      // selections are restored.
      for (int i = 0; i < selections.length; i++) {
        selections[i] = TestPlan.data.get(i).isSelected();
        if (!TestPlan.data.get(i).getName().contains("ISA")) {
          TestPlan.data.get(i).setSelected(false);
        }
      }
      // autoRefresh keeps this run from being marked for saving.
      frame.autoRefresh = true;
      // startTest only launches the task, so the earlier selections and an empty detectionResult
      // are put back as soon as it returns; the task already holds the array it was given.
      frame.startTest();
      for (int i = 0; i < selections.length; i++) {
        TestPlan.data.get(i).setSelected(selections[i]);
      }
      frame.detectionResult = new int[0];
      frame.injectorTableModel.fireTableDataChanged();
    }
  }

  /**
   * Runs the visual check once the stand accepts the injector-type query; on failure an error
   * dialog is shown and nothing starts. The worker gets the four channel ticks, startButton2 and
   * the status label.
   */
  static void startVisualCheck(FrMainInjector frame) {
    if (!stand.checkInjectorTypes()) {
      JOptionPane.showMessageDialog(null,
          "\u041d\u0435 \u0443\u0434\u0430\u043b\u043e\u0441\u0442\u044c \u043e\u0442\u043f\u0440\u0430\u0432\u0438\u0442\u044c \u0437\u0430\u043f\u0440\u043e\u0441 \u0430\u043d\u0430\u043b\u0438\u0437\u0430 \u043f\u043e\u0434\u0441\u043e\u0435\u0434\u0438\u043d\u0435\u043d\u0438\u0439!",
          "\u0417\u0430\u043f\u0443\u0441\u043a \u0442\u0435\u0441\u0442\u0430:", JOptionPane.ERROR_MESSAGE);
      return;
    }
    int[] connectionStates = stand.axisPosition;
    frame.config = new VisualCheckWorker(stand, (Injector) frame.injectorList.getSelectedValue(),
        new boolean[]{frame.chkLog.isSelected(), frame.chkAlarm.isSelected(), frame.autoBox.isSelected(),
        frame.chkVerbose.isSelected()}, frame.startButton2, frame.disabledLabel);
    frame.config.execute();
  }

  /**
   * BIP test: locks the check button and channel boxes, waits while the stand is busy, validates,
   * confirms that the stand answers, and starts InjectorTestWorker. A failed validation restores
   * the controls through onTestStopped.
   */
  static void startInjectorTest(FrMainInjector frame) {
    frame.startButton.setEnabled(false);
    JCheckBox[] boxes = frame.checkBoxes;
    for (int i = 0; i < 4; i++) {
      boxes[i].setEnabled(false);
    }
    // wait until the stand is released
    while (stand.busy) {
      stand.setSuspended(true);
      try {
        Thread.sleep(10L);
      } catch (InterruptedException ex) {
        LOG.error("{}", ex);
      }
    }
    if (frame.validateInput()) {
      // Disabling startButton2 runs onTestStopped, which locks the form for the run; if the stand
      // does not answer, the button is given back.
      frame.startButton2.setEnabled(false);
      if (!stand.checkStandConnection()) {
        JOptionPane.showMessageDialog(null,
            "\u0421\u0442\u0435\u043d\u0434 \u043d\u0435 \u043e\u0442\u0432\u0435\u0447\u0430\u0435\u0442!",
            "\u041e\u0448\u0438\u0431\u043a\u0430 \u0432\u043e \u0432\u0440\u0435\u043c\u044f \u043f\u0440\u043e\u0432\u0435\u0440\u043a\u0438 \u0441\u0442\u0435\u043d\u0434\u0430!",
            JOptionPane.ERROR_MESSAGE);
        frame.startButton2.setEnabled(true);
        return;
      }
      frame.analysisTask = new InjectorTestWorker(stand, (Injector) frame.injectorList.getSelectedValue(),
          new boolean[]{frame.chkLog.isSelected(), frame.chkAlarm.isSelected(), frame.autoBox.isSelected(),
          frame.chkVerbose.isSelected()}, frame.channelPanels, frame.startButton2, frame.injectorTableModel);
      frame.analysisTask.execute();
    } else {
      frame.onTestStopped();
    }
  }

  /**
   * Copies the blowing tick into the selected injector; applyWarming does the same for warming.
   * Nothing happens with no selection.
   */
  static void applyBlowing(FrMainInjector frame) {
    Injector selectedValue = (Injector) frame.injectorList.getSelectedValue();
    if (selectedValue != null) {
      selectedValue.setBlowing(frame.blowingCheck.isSelected());
    }
  }

  static void applyWarming(FrMainInjector frame) {
    Injector selectedValue = (Injector) frame.injectorList.getSelectedValue();
    if (selectedValue != null) {
      selectedValue.setWarming(frame.warmingCheck.isSelected());
    }
  }

  /**
   * Writes the valve index into the selected plan unless the table listener is loading it
   * (modified is set) or no row or index is selected.
   */
  static void applyValve(FrMainInjector frame) {
    if (!frame.modified && frame.injectorTable.getSelectedRow() >= 0 && frame.valveCombo.getSelectedIndex() >= 0) {
      TestPlan.data.get(frame.injectorTable.convertRowIndexToModel(frame.injectorTable.getSelectedRow()))
          .setValve(frame.valveCombo.getSelectedIndex());
    }
  }

  /**
   * Same guard as applyValve; index 1 stores outlet true and index 0 stores false.
   */
  static void applyOutlet(FrMainInjector frame) {
    if (!frame.modified && frame.injectorTable.getSelectedRow() >= 0 && frame.baudCombo.getSelectedIndex() >= 0) {
      TestPlan.data.get(frame.injectorTable.convertRowIndexToModel(frame.injectorTable.getSelectedRow()))
          .setOutlet(frame.baudCombo.getSelectedIndex() == 1);
    }
  }

  /**
   * Measures the air gap for the first ticked channel, checked in order 1 to 4, so one channel per
   * call. It refuses while the stand's test state is 35 and reports when measureAirGap returns
   * false. startButton2 is locked during the call, and the stand is resumed at the end.
   */
  static void measureAirGap(FrMainInjector frame) {
    // Loops without pausing while the stand is busy, asking it to suspend on each pass.
    while (stand.busy) {
      stand.setSuspended(true);
    }
    frame.startButton2.setEnabled(false);
    // Stays null when no measurement was attempted, so the last dialog appears only for an
    // attempted start that failed.
    Boolean started = null;
    if (stand.getTestState() != 35) {
      if (frame.chkLog.isSelected()) {
        started = stand.measureAirGap(1);
      } else if (frame.chkAlarm.isSelected()) {
        started = stand.measureAirGap(2);
      } else if (frame.autoBox.isSelected()) {
        started = stand.measureAirGap(3);
      } else if (frame.chkVerbose.isSelected()) {
        started = stand.measureAirGap(4);
      } else {
        JOptionPane.showMessageDialog(frame,
            "\u0423\u043a\u0430\u0436\u0438\u0442\u0435 \u0444\u043e\u0440\u0441\u0443\u043d\u043a\u0443 \u0434\u043b\u044f \u0442\u0435\u0441\u0442\u0438\u0440\u043e\u0432\u0430\u043d\u0438\u044f!",
            "\u041e\u0448\u0438\u0431\u043a\u0430 \u0437\u0430\u043f\u0443\u0441\u043a\u0430 \u0442\u0435\u0441\u0442\u0430:",
            JOptionPane.ERROR_MESSAGE);
      }
    } else {
      JOptionPane.showMessageDialog(frame,
          "\u0411\u043b\u043e\u043a \u0437\u0430\u043d\u044f\u0442 \u0434\u0440\u0443\u043c \u0442\u0435\u0441\u0442\u043e\u043c!",
          "\u041e\u0448\u0438\u0431\u043a\u0430 \u0437\u0430\u043f\u0443\u0441\u043a\u0430 \u0442\u0435\u0441\u0442\u0430:",
          JOptionPane.ERROR_MESSAGE);
    }
    if (started != null && !started) {
      JOptionPane.showMessageDialog(frame,
          "\u041d\u0435 \u0443\u0434\u0430\u043b\u043e\u0441\u044c \u0437\u0430\u043f\u0443\u0441\u0442\u0438\u0442\u044c \u0437\u0430\u043c\u0435\u0440 \u0432\u043e\u0437\u0434\u0443\u0448\u043d\u043e\u0433\u043e \u0437\u0430\u0437\u043e\u0440\u0430!",
          "\u041e\u0448\u0438\u0431\u043a\u0430 \u0437\u0430\u043f\u0443\u0441\u043a\u0430 \u0442\u0435\u0441\u0442\u0430:",
          JOptionPane.ERROR_MESSAGE);
    }
    frame.startButton2.setEnabled(true);
    stand.setSuspended(false);
  }

  /**
   * Stores the chosen voltage in the selected injector and shows its ISA lookup as the code. It
   * refills the opening types for the injector's manufacturer and voltage, keeping the injector's
   * current opening type when it is in the new list and taking the first one otherwise.
   */
  static void applyPower(FrMainInjector frame) {
    frame.infoLabel3.setText("");
    Injector selectedValue = (Injector) frame.injectorList.getSelectedValue();
    if (selectedValue != null && frame.powerCombo.getSelectedIndex() != -1) {
      // The selected item is an Integer taken from frequencyValues.
      selectedValue.setPower((Integer) frame.powerCombo.getSelectedItem());
      frame.infoLabel3.setText(SwingHelper.lookupIsaValue(selectedValue, String.valueOf(selectedValue.getPower())));
      frame.groups.clear();
      // Voltages of 70 and above are queried as 1: 24 queries 24, but 125 queries 1.
      frame.groups.addAll(InjectorType.findByBrandAndVoltage(SwingHelper.manufacturers[selectedValue.getInjectorType().intValue()],
          Integer.valueOf(selectedValue.getPower() < 70 ? selectedValue.getPower() : 1)));
      for (InjectorType group : frame.groups) {
        if (group.id.equals(selectedValue.getOpenTypeID())) {
          frame.openTypeCombo.setSelectedItem(group);
          break;
        }
      }
      if (frame.openTypeCombo.getSelectedIndex() < 0) {
        frame.openTypeCombo.setSelectedIndex(0);
      }
    }
    // The code label and its value are hidden when the lookup text is empty.
    frame.codeLabel.setVisible(!frame.infoLabel3.getText().isEmpty());
    frame.infoLabel3.setVisible(!frame.infoLabel3.getText().isEmpty());
  }

  /**
   * Reacts to a type choice. It shows the ISA and visual-check buttons only for index 1 and the
   * BIP button otherwise, stores the index as the injector's piezo value, refills the voltage
   * list, and selects a default voltage, which in turn fires applyPower.
   */
  static void applyPiezo(FrMainInjector frame) {
    frame.btnMoveDown.setVisible(frame.piezoCombo.getSelectedIndex() == 1);
    frame.btnRemove.setVisible(frame.piezoCombo.getSelectedIndex() == 1);
    frame.actionButton.setVisible(frame.piezoCombo.getSelectedIndex() != 1);
    Injector selectedValue = (Injector) frame.injectorList.getSelectedValue();
    if (selectedValue != null && frame.piezoCombo.getSelectedIndex() >= 0) {
      selectedValue.setPiezo(Integer.valueOf(frame.piezoCombo.getSelectedIndex()));
      frame.powerCombo.setEditable(false);
      frame.frequencyValues.clear();
      Integer power;
      // Piezo offers 70 to 180 with a default of 125; other types offer 12 and 24 with a default
      // of 12.
      if (selectedValue.getPiezo().intValue() == 1) {
        for (int i = 70; i < 181; i++) {
          frame.frequencyValues.add(Integer.valueOf(i));
        }
        power = 125;
      } else {
        frame.frequencyValues.add(Integer.valueOf(12));
        frame.frequencyValues.add(Integer.valueOf(24));
        power = 12;
      }
      // The opening type's limit replaces the default when it is in the list: a limit of 24 on a
      // solenoid gives 24, while a limit of 200 on a piezo stays at 125.
      if (selectedValue.getOpenTypeID() != null && selectedValue.getOpenTypeID().intValue() > 0
          && frame.frequencyValues.contains(InjectorType.getLimitById(selectedValue.getOpenTypeID()))) {
        power = InjectorType.getLimitById(selectedValue.getOpenTypeID());
      }
      selectedValue.setPower(power);
      // Editing is off while the item is set and back on afterwards.
      frame.powerCombo.setSelectedItem(power);
      frame.powerCombo.setEditable(true);
      // The air-gap button appears only for the SOLENOID entry on injector type 1.
      if (frame.piezoCombo.getSelectedItem().toString().equals("SOLENOID")
          && selectedValue.getInjectorType().intValue() == 1) {
        frame.addButton.setVisible(true);
        return;
      }
      frame.addButton.setVisible(false);
    }
  }

  /**
   * Stores the chosen opening type's id in the selected injector and derives piezo from its
   * voltage: 24 gives 0 and 125 gives 1.
   */
  static void applyOpenType(FrMainInjector frame) {
    Injector selectedValue = (Injector) frame.injectorList.getSelectedValue();
    if (selectedValue != null && frame.openTypeCombo.getSelectedIndex() != -1) {
      selectedValue.setOpenTypeID(((InjectorType) frame.openTypeCombo.getSelectedItem()).id);
      InjectorType selectedItem = (InjectorType) frame.openTypeCombo.getSelectedItem();
      // 12..28 marks a solenoid injector, everything else is piezo
      selectedValue.setPiezo(selectedItem.voltage.intValue() <= 28
          && selectedItem.voltage.intValue() >= 12 ? 0 : 1);
    }
  }

    /**
     * Заполняет поля окна данными форсунки из выбранного результата тестирования.
     * Если у результата нет записи в базе, данные берутся из сохранённого JSON.
     */
    static void showSelectedResult(FrMainInjector frame) {
        if (frame.resultCombo.getSelectedIndex() >= 0) {
            // The serial fields are filled from the record's four fields, in channel order.
            frame.serialField1.setText(frame.channels.get(frame.resultCombo.getSelectedIndex()).receiver);
            frame.serialField2.setText(frame.channels.get(frame.resultCombo.getSelectedIndex()).channel);
            frame.serialField3.setText(frame.channels.get(frame.resultCombo.getSelectedIndex()).message);
            frame.serialField4.setText(frame.channels.get(frame.resultCombo.getSelectedIndex()).comment);
            int index = frame.channels.get(frame.resultCombo.getSelectedIndex()).index;
            String json;
            // Index -1 is entry 0, whose JSON is kept in the record; stored results are fetched by
            // database id.
            if (index < 0) {
                json = frame.channels.get(frame.resultCombo.getSelectedIndex()).sender;
            } else {
                json = DatabaseManager2.getInjectorHistValue(index);
            }
            if (json != null && !json.isEmpty()) {
                try {
                    ObjectMapper mapper = new ObjectMapper();
                    mapper.configure(SerializationFeature.INDENT_OUTPUT, true);
                    mapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
                    // Unknown properties are ignored, so JSON carrying extra fields still parses.
                    Injector loaded = mapper.readValue(json, Injector.class);
                    if (loaded != null && loaded.getID() != null) {
                        int indexOf = Injector.data.indexOf(frame.injectorList.getSelectedValue());
                        Injector selectedValue = (Injector) frame.injectorList.getSelectedValue();
                        // The parsed injector replaces the selected one in Injector.data when it
                        // is found there.
                        if (indexOf >= 0) {
                            Injector.data.set(indexOf, loaded);
                        }
                        int power = loaded.getPower();
                        Integer isaPower1 = loaded.getIsaPower1();
                        Integer isaPower2 = loaded.getIsaPower2();
                        Integer isaPower3 = loaded.getIsaPower3();
                        Integer isaPower4 = loaded.getIsaPower4();
                        // The combos are cleared and then set, which runs applyPiezo, applyPower
                        // and applyOpenType just as the list listener does.
                        frame.openTypeCombo.setSelectedIndex(-1);
                        frame.powerCombo.setSelectedIndex(-1);
                        frame.piezoCombo.setSelectedIndex(-1);
                        frame.piezoCombo.setSelectedIndex(loaded.getPiezo());
                        frame.openTypeCombo.setSelectedItem(loaded.getOpenType());
                        frame.powerCombo.setSelectedItem(power);
                        frame.warmingCheck.setSelected(loaded.isWarming());
                        frame.blowingCheck.setSelected(loaded.isBlowing());
                        frame.injectorTableModel.fireTableDataChanged();
                        // These changes are made after the combos are set: serials from the
                        // record, ISA powers kept only for stored results and cleared for entry 0,
                        // and the ISA setting taken from the injector that was selected before.
                        loaded.setSerialNumb(1, frame.channels.get(frame.resultCombo.getSelectedIndex()).receiver);
                        loaded.setSerialNumb(2, frame.channels.get(frame.resultCombo.getSelectedIndex()).channel);
                        loaded.setSerialNumb(3, frame.channels.get(frame.resultCombo.getSelectedIndex()).message);
                        loaded.setSerialNumb(4, frame.channels.get(frame.resultCombo.getSelectedIndex()).comment);
                        loaded.setIsaPower1(index < 0 ? null : isaPower1);
                        loaded.setIsaPower2(index < 0 ? null : isaPower2);
                        loaded.setIsaPower3(index < 0 ? null : isaPower3);
                        loaded.setIsaPower4(index < 0 ? null : isaPower4);
                        loaded.setIsa(selectedValue.getIsa());
                    }
                } catch (JsonParseException e1) {
                    LOG.error("", e1);
                } catch (JsonMappingException e1) {
                    LOG.error("", e1);
                } catch (IOException e1) {
                    LOG.error("", e1);
                }
            }
        }
    }

    /**
     * Prints a stored result. It needs plans with results and an entry above 0, since entry 0 is
     * the current state; otherwise an information dialog is shown.
     */
    static void printResult(FrMainInjector frame) {
        if (!TestPlan.data.isEmpty() && TestPlan.isExistsResult() && frame.resultCombo.getSelectedIndex() > 0) {
            TimedRecord result = frame.channels.get(frame.resultCombo.getSelectedIndex());
            new ReportDialog(frame, (Injector) frame.injectorList.getSelectedValue(), result.timestamp, false).setVisible(true);
            return;
        }
        JOptionPane.showMessageDialog(null,
                "\u041d\u0435\u0442 \u0434\u0430\u043d\u043d\u044b\u0445 \u0434\u043b\u044f \u043f\u0435\u0447\u0430\u0442\u0438!",
                "\u0418\u043d\u0444\u043e\u0440\u043c\u0430\u0446\u0438\u044f:", JOptionPane.INFORMATION_MESSAGE);
    }

    /**
     * Gauge 1 follows its box; channel 1 always exists.
     */
    static void updateChannel1(FrMainInjector frame) {
        frame.channelPanel1.setEnabled(frame.chkLog.isSelected());
    }

    /**
     * Channel 2 exists only when channelCount is above 1; otherwise a tick is removed at once and
     * the gauge stays disabled. Channels 3 and 4 follow the same rule with thresholds 2 and 3.
     */
    static void updateChannel2(FrMainInjector frame) {
        frame.chkAlarm.setSelected(frame.chkAlarm.isSelected() && frame.channelCount > 1);
        frame.channelPanel2.setEnabled(frame.chkAlarm.isSelected() && frame.channelCount > 1);
    }

    static void updateChannel3(FrMainInjector frame) {
        frame.autoBox.setSelected(frame.autoBox.isSelected() && frame.channelCount > 2);
        frame.channelPanel3.setEnabled(frame.autoBox.isSelected() && frame.channelCount > 2);
    }

    static void updateChannel4(FrMainInjector frame) {
        frame.chkVerbose.setSelected(frame.chkVerbose.isSelected() && frame.channelCount > 3);
        frame.channelPanel4.setEnabled(frame.chkVerbose.isSelected() && frame.channelCount > 3);
    }

    /** Создаёт новую форсунку, взяв параметры выбранной за образец. */
    static void addInjector(FrMainInjector frame) {
        // The new injector copies type, piezo, power, resistance, profile, opening type, name and
        // ISA setting from the selected one. After OK, the search is cleared and the last list row
        // is selected, which is where the new injector is expected to appear.
        Injector injector = new Injector();
        if (frame.injectorList.getSelectedValue() != null) {
            Injector selectedValue = (Injector) frame.injectorList.getSelectedValue();
            injector.setInjectorType(selectedValue.getInjectorType());
            injector.setPiezo(selectedValue.getPiezo());
            injector.setPower(selectedValue.getPower());
            injector.setResistance(selectedValue.getResistance());
            injector.setActuationProfile(selectedValue.getActuationProfile());
            injector.setOpenType(selectedValue.getOpenType());
            injector.setOpenTypeID(selectedValue.getOpenTypeID());
            injector.setName(selectedValue.getName());
            injector.setIsa(selectedValue.getIsa());
        }
        InjectorDialog dialog = new InjectorDialog(frame, injector);
        dialog.setVisible(true);
        if (dialog.result == 1) {
            frame.searchField.setText("");
            frame.injectorFilter.refresh();
            frame.injectorList.getSelectionModel().clearSelection();
            frame.injectorList.getSelectionModel()
                    .setSelectionInterval(frame.injectorList.getModel().getSize() - 1, frame.injectorList.getModel().getSize() - 1);
            frame.injectorList.setSelectedIndex(frame.injectorList.getModel().getSize() - 1);
            frame.injectorList.scrollRectToVisible(frame.injectorList.getCellBounds(frame.injectorList.getModel().getSize() - 1,
                    frame.injectorList.getModel().getSize() - 1));
            frame.injectorList.repaint();
            frame.injectorList.requestFocusInWindow();
        }
    }

    /**
     * Opens the edit dialog on the selected injector. After OK, the selection is cleared and set
     * again at the same index so the list listener reloads its plans and history.
     */
    static void editInjector(FrMainInjector frame) {
        Injector selectedValue = (Injector) frame.injectorList.getSelectedValue();
        if (frame.injectorList.getSelectedValue() != null) {
            int selectedIndex = frame.injectorList.getSelectedIndex();
            Injector source = (Injector) frame.injectorList.getSelectedValue();
            selectedValue.setInjectorType(source.getInjectorType());
            selectedValue.setPiezo(source.getPiezo());
            selectedValue.setPower(source.getPower());
            selectedValue.setResistance(source.getResistance());
            selectedValue.setActuationProfile(source.getActuationProfile());
            selectedValue.setOpenType(source.getOpenType());
            selectedValue.setOpenTypeID(source.getOpenTypeID());
            InjectorDialog dialog = new InjectorDialog(frame, selectedValue);
            dialog.setVisible(true);
            if (dialog.result == 1) {
                frame.injectorList.getSelectionModel().clearSelection();
                frame.injectorList.getSelectionModel().setSelectionInterval(-1, -1);
                frame.injectorList.getSelectionModel().setSelectionInterval(selectedIndex, selectedIndex);
                frame.injectorList.setSelectedIndex(selectedIndex);
                frame.injectorList.repaint();
                frame.injectorList.requestFocusInWindow();
            }
        }
    }

    /**
     * Deletes the selected injector, clears the search, and selects the last row of the refreshed
     * list.
     */
    static void deleteInjector(FrMainInjector frame) {
        if (frame.injectorList.getSelectedValue() != null) {
            ((Injector) frame.injectorList.getSelectedValue()).delete();
            frame.searchField.setText("");
            frame.injectorFilter.refresh();
            frame.injectorList.getSelectionModel().clearSelection();
            frame.injectorList.getSelectionModel()
                    .setSelectionInterval(frame.injectorList.getModel().getSize() - 1, frame.injectorList.getModel().getSize() - 1);
            frame.injectorList.setSelectedIndex(frame.injectorList.getModel().getSize() - 1);
            frame.injectorList.repaint();
            frame.injectorList.requestFocusInWindow();
        }
    }

    /** Добавляет пункт плана тестирования: копию выбранного или пункт со значениями по умолчанию. */
    static void addTestPlan(FrMainInjector frame) {
        // New plans belong to the selected injector; nothing happens with no selection.
        if (frame.injectorList.getSelectedValue() != null) {
            TestPlan plan = new TestPlan(((Injector) frame.injectorList.getSelectedValue()).getID());
            if (frame.injectorTable.getSelectedRow() >= 0) {
                TestPlan source = TestPlan.data.get(frame.injectorTable.convertRowIndexToModel(frame.injectorTable.getSelectedRow()));
                plan.setName(source.getName());
                plan.setPressure(source.getPressure());
                plan.setDuration(source.getDuration());
                plan.setFilling(source.getFilling());
                plan.setVariation(source.getVariation());
                plan.setValve(source.getValve());
                // Null cycle and frequency values in the copied plan become 50 idle cycles, 1000
                // work cycles and frequency 1000.
                plan.setCyclesIdle(source.getCyclesIdle() == null ? 50 : source.getCyclesIdle().intValue());
                plan.setCyclesWork(source.getCyclesWork() == null ? 1000 : source.getCyclesWork().intValue());
                plan.setFrequency(source.getFrequency() == null ? 1000 : source.getFrequency().intValue());
                plan.setOutlet(source.isOutlet());
            } else {
                plan.setName("EM");
                plan.setPressure(800);
                plan.setDuration(500);
                plan.setFrequency(16);
                plan.setFilling(20.0);
                plan.setVariation(10.0);
                plan.setValve(0);
                plan.setCyclesIdle(50);
                plan.setCyclesWork(1000);
                plan.setFrequency(1000);
                plan.setOutlet(false);
            }
            // Ext injectors get the new plan through ImpulseEditDialog. Other injectors insert it
            // at the selected model row, or at the end when no row is selected.
            if (((Injector) frame.injectorList.getSelectedValue()).isExt()) {
                new ImpulseEditDialog(frame, plan).setVisible(true);
            } else {
                int modelRow = frame.injectorTable.convertRowIndexToModel(frame.injectorTable.getSelectedRow());
                int insertIndex = modelRow < 0 ? TestPlan.data.size() : modelRow;
                TestPlan.data.add(insertIndex, plan);
            }
            frame.injectorTableModel.fireTableDataChanged();
            frame.injectorTable.requestFocusInWindow();
        }
    }

    /**
     * After OK, the table is refreshed and the same view row is selected again, which reloads the
     * spinner, valve and outlet controls.
     */
    static void editTestPlan(FrMainInjector frame) {
        if (frame.injectorList.getSelectedValue() != null && frame.injectorTable.getSelectedRow() >= 0) {
            int selectedRow = frame.injectorTable.getSelectedRow();
            TestPlan plan = TestPlan.data.get(frame.injectorTable.convertRowIndexToModel(frame.injectorTable.getSelectedRow()));
            ImpulseEditDialog dialog = new ImpulseEditDialog(frame, plan);
            dialog.setVisible(true);
            if (dialog.result == 1) {
                frame.injectorTableModel.fireTableDataChanged();
                frame.injectorTable.clearSelection();
                frame.injectorTable.repaint();
                frame.injectorTable.getSelectionModel().setSelectionInterval(selectedRow, selectedRow);
                frame.injectorTable.requestFocusInWindow();
            }
        }
    }

    /** Удаляет выбранный пункт плана; при удалении пункта ISA сбрасывает мощности ISA форсунки. */
    static void deleteTestPlan(FrMainInjector frame) {
        // Needs both a selected injector and a selected row.
        if (frame.injectorList.getSelectedValue() != null && frame.injectorTable.getSelectedRow() >= 0) {
            int selectedRow = frame.injectorTable.getSelectedRow();
            TestPlan plan = TestPlan.data.get(frame.injectorTable.convertRowIndexToModel(frame.injectorTable.getSelectedRow()));
            if (frame.injectorTable.getRowCount() > 0) {
                frame.injectorTable.getSelectionModel().setSelectionInterval(0, 0);
            }
            // The ISA check uses the upper-cased name and is taken before the delete.
            boolean isIsa = plan.getName().toUpperCase().contains("ISA");
            frame.injectorTable.clearSelection();
            // Only a successful delete updates the table and selects the first row again.
            if (plan.delete()) {
                frame.injectorTableModel.fireTableRowsDeleted(selectedRow, selectedRow);
                if (frame.injectorTable.getRowCount() > 0) {
                    frame.injectorTable.getSelectionModel().setSelectionInterval(0, 0);
                    frame.injectorTable.requestFocusInWindow();
                }
                if (isIsa) {
                    Injector selectedValue = (Injector) frame.injectorList.getSelectedValue();
                    selectedValue.setIsaPower1(null);
                    selectedValue.setIsaPower2(null);
                    selectedValue.setIsaPower3(null);
                    selectedValue.setIsaPower4(null);
                }
            }
        }
    }

    /**
     * Calls save on every loaded plan, one call each.
     */
    static void saveTestPlans() {
        for (TestPlan plan : TestPlan.data) {
            plan.save();
        }
    }

    /**
     * Deletes the stored result chosen in resultCombo after confirmation. The second option is the
     * default and only the first (index 0) deletes; entry 0 cannot be deleted. History is then
     * reloaded and entry 0 selected.
     */
    static void deleteResults(FrMainInjector frame) {
        Injector selectedValue = (Injector) frame.injectorList.getSelectedValue();
        if (selectedValue != null && frame.resultCombo.getSelectedIndex() > 0) {
            Object[] options = {"\u0414\u0430", "\u041d\u0435\u0442"};
            if (JOptionPane.showOptionDialog(frame,
                    "<html><b><center>\u0423\u0434\u0430\u043b\u0438\u0442\u044c \u0443\u043a\u0430\u0437\u0430\u043d\u043d\u044b\u0435 \u0440\u0435\u0437\u0443\u043b\u044c\u0442\u0430\u0442\u044b \u0442\u0435\u0441\u0442\u0438\u0440\u043e\u0432\u0430\u043d\u0438\u044f?",
                    "\u0423\u0434\u0430\u043b\u0435\u043d\u0438\u0435 \u0440\u0435\u0437\u0443\u043b\u044c\u0442\u0430\u0442\u043e\u0432 \u0442\u0435\u0441\u0442\u0438\u0440\u043e\u0432\u0430\u043d\u0438\u044f:",
                    JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE, null, options, options[1]) == 0) {
                DatabaseManager2.deleteInjectorHist(frame.channels.get(frame.resultCombo.getSelectedIndex()).index);
                frame.loadHistory(selectedValue);
                frame.resultCombo.setSelectedIndex(0);
            }
        }
    }

    /** Загружает тестовые данные форсунок и перечитывает список с сохранением выбора. */
    static void importTestData(FrMainInjector frame) {
        try {
            int selectedIndex = frame.injectorList.getSelectedIndex();
            // Runs the decoder's main with no arguments, then reloads the injectors and the
            // filter.
            DecodeInjectorTestData.main(new String[0]);
            Injector.reload();
            frame.injectorFilter.refresh();
            frame.injectorList.clearSelection();
            // The old index is reused, so if the list changed it may now point to a different
            // injector.
            frame.injectorList.setSelectedIndex(selectedIndex);
            Injector injector = null;
            if (frame.injectorList.getSelectedIndex() >= 0) {
                injector = (Injector) frame.injectorList.getSelectedValue();
            }
            // Plans are reloaded only for a selected injector, and the first row is then scrolled
            // into view and selected.
            if (injector != null) {
                frame.injectorTableModel.reload(injector == null ? false : injector.isExt(),
                        injector == null ? null : injector.getID());
                if (frame.injectorTable.getRowCount() > 0) {
                    frame.injectorTable.scrollRectToVisible(frame.injectorTable.getCellRect(0, 0, true));
                    frame.injectorTable.getSelectionModel().setSelectionInterval(0, 0);
                }
            }
            frame.errorLabel.setText("\u0414\u0430\u043d\u043d\u044b\u0435 \u0437\u0430\u0433\u0440\u0443\u0436\u0435\u043d\u043e!");
        } catch (Exception e1) {
            // Any failure is logged and shown, with a database title for SQLException and a
            // file-processing title otherwise.
            LOG.error("", e1);
            JOptionPane.showMessageDialog(frame, e1.getLocalizedMessage(), e1 instanceof SQLException
                    ? "\u041e\u0448\u0438\u0431\u043a\u0430 \u0431\u0430\u0437\u044b \u0434\u0430\u043d\u043d\u044b\u0445:"
                    : "\u041e\u0448\u0438\u0431\u043a\u0430 \u043e\u0431\u0440\u0430\u0431\u043e\u0442\u043a\u0438 \u0444\u0430\u0439\u043b\u0430:",
                    JOptionPane.ERROR_MESSAGE);
        }
    }

    /**
     * Exports the selected injector's results through ResultExporter. The status bar shows the
     * file path, a failure when the path is null or empty, or a request to pick an injector when
     * none is selected.
     */
    static void exportResults(FrMainInjector frame) {
        Injector selectedValue = (Injector) frame.injectorList.getSelectedValue();
        if (selectedValue != null) {
            String path = ResultExporter.export(selectedValue);
            if (path != null && !path.isEmpty()) {
                frame.errorLabel.setText(new StringBuilder("\u0424\u0430\u0439\u043b \u0441\u043e\u0445\u0440\u0430\u043d\u0435\u043d\u043e: ")
                        .append(path).toString());
                return;
            }
            frame.errorLabel.setText("\u041d\u0435\u0443\u0434\u0430\u043b\u043e\u0441\u044c \u0441\u043e\u0445\u0440\u0430\u043d\u0438\u0442\u044c \u0440\u0435\u0437\u0443\u043b\u044c\u0442\u0430\u0442\u044b!");
            return;
        }
        frame.errorLabel.setText("\u0423\u043a\u0430\u0436\u0438\u0442\u0435 \u0444\u043e\u0440\u0441\u0443\u043d\u043a\u0443!");
    }

    /** Открывает настройки контроллера, затем перечитывает его данные и обновляет заголовок окна. */
    static void openControllerSettings(FrMainInjector frame) {
        // The settings window gets a new hidden JFrame as its owner, plus the shared stand.
        new FrParamController(new JFrame(), stand, true, false, true).setVisible(true);
        try {
            stand.queryStandState();
            Thread.sleep(20L);
            stand.requestPressure();
            Thread.sleep(20L);
            stand.readVersion();
        } catch (InterruptedException e1) {
            LOG.error("", e1);
        }
        // Same title format as the constructor: the timestamp in thousands with three decimals.
        if (stand.getTimestamp() > 0L) {
            frame.setTitle(String.format("CR Monitor (%s)", SwingHelper.getVersionString()) + " "
                    + String.format("%.3f", Double.valueOf(stand.getTimestamp() / 1000.0)).replace(",", "."));
            return;
        }
        frame.setTitle(String.format("CR Monitor (%s)", SwingHelper.getVersionString()));
    }

    /**
     * Unticks every size item, ticks the chosen one, stores its text as DEFAULT_FONT_SIZE and
     * applies it; main reads the setting at the next start.
     */
    static void changeFontSize(FrMainInjector frame, ActionEvent event) {
        if (event.getSource() instanceof JCheckBoxMenuItem) {
            for (int i1 = 0; i1 < frame.fontSizeMenu.getItemCount(); i1++) {
                if (frame.fontSizeMenu.getItem(i1) instanceof JCheckBoxMenuItem) {
                    ((JCheckBoxMenuItem) frame.fontSizeMenu.getItem(i1)).setSelected(false);
                }
            }
            JCheckBoxMenuItem source = (JCheckBoxMenuItem) event.getSource();
            source.setSelected(true);
            DatabaseManager2.setSetting("DEFAULT_FONT_SIZE", source.getText());
            try {
                SwingHelper.setDefaultFontSize((float) Integer.valueOf(source.getText()).intValue());
            } catch (Exception e1) {
                LOG.error("", e1);
            }
            JOptionPane.showMessageDialog(null,
                    "\u041f\u0430\u0440\u0430\u043c\u0435\u0442\u0440\u044b \u0432\u0441\u0442\u0443\u043f\u044f\u0442 \u0432 \u0441\u0438\u043b\u0443 \u043f\u043e\u0441\u043b\u0435 \u043f\u0435\u0440\u0435\u0437\u0430\u043f\u0443\u0441\u043a\u0430 \u043f\u0440\u043e\u0433\u0440\u0430\u043c\u043c\u044b!",
                    "\u0418\u0437\u043c\u0435\u043d\u0435\u043d\u0438\u0435 \u0448\u0440\u0438\u0444\u0442\u043e\u0432 \u043f\u043e \u0443\u043c\u043e\u043b\u0447\u0430\u043d\u0438\u044e",
                    JOptionPane.INFORMATION_MESSAGE);
        }
    }

	static void showAboutDialog() {
		new RequisitesDialog(new JFrame()).setVisible(true);
	}

	static void showTestSettings(FrMainInjector injector) {
		new FrTestSettings(injector).setVisible(true);
	}

	// Resets the controller and sends it the stored temperature, channel and pump settings
	static void resetStand(FrMainInjector injector) {
		if (!stand.resetController()) {
			JOptionPane.showMessageDialog((Component)null, "Не удалость отправить запрос сброса контроллера!", "Ошибка!", JOptionPane.ERROR_MESSAGE);
			return;
		}
		// Heater 33 and cooler 39 when unset. The pair is sent only when cooler is above heater,
		// so 33/39 is sent and 40/39 is not.
		int heaterTemp;
		if (DatabaseManager2.getSetting("TEMP_HEATER") != null && !DatabaseManager2.getSetting("TEMP_HEATER").isEmpty()) {
			heaterTemp = Integer.valueOf(DatabaseManager2.getSetting("TEMP_HEATER"));
		} else {
			heaterTemp = 33;
		}
		int coolerTemp;
		if (DatabaseManager2.getSetting("TEMP_COOLER") != null && !DatabaseManager2.getSetting("TEMP_COOLER").isEmpty()) {
			coolerTemp = Integer.valueOf(DatabaseManager2.getSetting("TEMP_COOLER"));
		} else {
			coolerTemp = 39;
		}
		if (coolerTemp > heaterTemp) {
			stand.sendHeaterFanParams(heaterTemp, coolerTemp);
		}
		// Same channel-count rule as the constructor; it only sets the field.
		if (DatabaseManager2.getSetting("CHANEL_COUNT") == null || DatabaseManager2.getSetting("CHANEL_COUNT").isEmpty()
				|| DatabaseManager2.getSetting("CHANEL_COUNT").contains("1")) {
			injector.channelCount = 1;
		}
		// Pump rotation comes from PUMP_ROTATION, or 1 when unset.
		if (DatabaseManager2.getSetting("PUMP_ROTATION") != null && !DatabaseManager2.getSetting("PUMP_ROTATION").isEmpty()) {
			stand.sendRotation(Integer.valueOf(DatabaseManager2.getSetting("PUMP_ROTATION")).intValue());
			return;
		}
		stand.sendRotation(1);
	}

	/**
	 * Loops without pausing while the stand is paused, asking it to suspend, then closes the port
	 * and reports the outcome.
	 */
	static void closeStandPort(FrMainInjector injector) {
		while (stand.paused) {
			stand.setSuspended(true);
		}
		if (stand.closePort()) {
			JOptionPane.showMessageDialog(injector, "Порт закрыт!", "Вимание:", JOptionPane.WARNING_MESSAGE);
			return;
		}
		JOptionPane.showMessageDialog(injector, "Не удалось закрыть порт!", "Ошибка:", JOptionPane.ERROR_MESSAGE);
	}

	static void showControllerDialog(FrMainInjector injector) {
		new FirmwareDialog(injector, stand).setVisible(true);
	}

	// Keeps the chart panel from growing wider than its maximum size
	static void clampChartPanelWidth(FrMainInjector injector) {
		// With a maximum of 250, a width of 300 is set back to 250 and the height is kept.
		if (injector.chartPanel.getSize().width > injector.chartPanel.getMaximumSize().width) {
			Dimension dimension = new Dimension(injector.chartPanel.getMaximumSize().width, injector.chartPanel.getHeight());
			injector.chartPanel.setPreferredSize(dimension);
			injector.chartPanel.setSize(dimension);
		}
	}

	/**
	 * Empty handler used for the stop button's focus gain.
	 */
	static void ignoreEvent() {}

	// Cancels table editing and clears the text selection of the component that lost focus
	static void clearFocusSelection(FocusEvent event) {
		Component source;
		JTable table;
		// Wired to the stop button's focus loss. A JTable source would have its edit cancelled,
		// and a JTextField its selection cleared.
		if ((source = (Component) event.getSource()) != null && source instanceof JTable
				&& (table = (JTable) source).isEditing()) {
			table.getCellEditor().cancelCellEditing();
		}
		if (source != null && source instanceof JTextField) {
			((JTextField) source).select(0, 0);
		}
	}

	// Enables the menu and the panels together with the stop button
	static void updateControlsEnabled(FrMainInjector injector) {
		injector.setChildrenEnabled(injector.menuBar, injector.startButton2.isEnabled());
		injector.setChildrenEnabled(injector.automaticModePanel, injector.startButton2.isEnabled());
		injector.setChildrenEnabled(injector.centerPanel, injector.startButton2.isEnabled());
		injector.manualPanel.updateState();
	}

	static void queryProfileComboEnabled(FrMainInjector injector) {
		injector.cmbProfile.isEnabled();
	}

	static boolean stopPending() {
		return false;
	}

	static int[] checkedPositions(int[] positions) {
		return positions;
	}

	/**
	 * Sets checkDone for startTest's wait; always returns true.
	 */
	static boolean markChecked(FrMainInjector injector) {
		injector.checkDone = true;
		return true;
	}

	// Shows the result of a position query: repaints the gauges, the test plan table, the injector list and the serial fields
	static void refreshChannelPanels(FrMainInjector injector) {
		for (ProgressGauge panel : injector.channelPanels) {
			panel.repaint();
		}
	}

	static void refreshInjectorTable(FrMainInjector injector) {
		injector.injectorTable.repaint();
	}

	static void refreshInjectorList(FrMainInjector injector) {
		injector.injectorList.repaint();
	}

	static void refreshSerialFields(FrMainInjector injector) {
		for (JTextField field : injector.serialFields) {
			field.repaint();
		}
	}


    /** Header icon that shows a checkbox selected while any table row is checked. */
    final class CheckBoxIcon implements Icon {
        private final JCheckBox checkBox;
        private FrMainInjector owner;

        public CheckBoxIcon(JCheckBox checkBox) {
            owner = FrMainInjector.this;
            this.checkBox = checkBox;
        }

        @Override
        public final int getIconWidth() {
            return checkBox.getPreferredSize().width;
        }

        @Override
        public final int getIconHeight() {
            return checkBox.getPreferredSize().height;
        }

        /**
         * Counts ticked rows in model column 0 on every paint and paints the box ticked when at
         * least one is. The box is drawn through SwingUtilities.paintComponent into the header
         * cell.
         */
        @Override
        public final void paintIcon(Component component, Graphics graphics, int x, int y) {
            int selectedCount = 0;
            for (int row = 0; row < owner.injectorTableModel.getRowCount(); ++row) {
                if ((Boolean) owner.injectorTableModel.getValueAt(row, 0)) {
                    ++selectedCount;
                }
            }
            checkBox.getModel().setSelected(selectedCount > 0);
            SwingUtilities.paintComponent(graphics, checkBox, (Container) component, x, y, getIconWidth(), getIconHeight());
        }
    }

    // Keeps the check-column header in step with the row check boxes.
    final class HeaderCheckListener implements TableModelListener {

        private final JTable table;

        public HeaderCheckListener(final JTable table) {
            this.table = table;
        }

        @Override
        public final void tableChanged(final TableModelEvent l) {
            // Only updates to column 0 count; that column is never hidden or moved, so its model
            // and view index are the same. The header value becomes a Boolean, which switches
            // HeaderCheckBoxRenderer into its counting branch; before the first update it holds
            // the model's default name and renders unticked.
            if ( l.getType() == TableModelEvent.UPDATE && table.convertColumnIndexToModel( l.getColumn() ) == 0 ) {
                int selected = 0;
                for ( int i = 0; i < table.getRowCount(); ++i ) {
                    if ( ( Boolean ) table.getValueAt( i, l.getColumn() ) ) {
                        ++selected;
                    }
                }
                table.getColumnModel().getColumn( l.getColumn() ).setHeaderValue( selected > 0 );
            }
            // The header is repainted for every model event, not only for column 0 updates.
            table.getTableHeader().repaint();
        }

    }

	/**
	 * Renders resultCombo entries. Rows above 0 become a ChannelPanel with the record's time and
	 * four serial parts; entry 0 and the closed combo's display (index -1) become a centred label
	 * with the value's text. One panel and one label are reused for all rows.
	 */
	private final class InjectorListRenderer extends DefaultListCellRenderer {
		 private final ChannelPanel itemPanel= new ChannelPanel();
		 private final JLabel emptyLabel = new JLabel();
		 private FrMainInjector owner ;

		 public InjectorListRenderer() {
			 super();
			 this.owner = FrMainInjector.this;
		     emptyLabel.setHorizontalAlignment(JLabel.CENTER);
		 }

		 @Override
		 public final Component getListCellRendererComponent(JList<?> list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
		     ChannelPanel renderer = this.itemPanel;
		     final JLabel empty = this.emptyLabel;
		     
	        if (isSelected) {
	        	renderer.setBackground(new Color(UIManager.getColor("ComboBox:\"ComboBox.listRenderer\"[Selected].background").getRGB()));
	        	renderer.setForeground(new Color(UIManager.getColor("ComboBox:\"ComboBox.listRenderer\"[Selected].textForeground").getRGB()));
	        	empty.setBackground(new Color(UIManager.getColor("ComboBox:\"ComboBox.listRenderer\"[Selected].background").getRGB()));
	        	empty.setForeground(new Color(UIManager.getColor("ComboBox:\"ComboBox.listRenderer\"[Selected].textForeground").getRGB()));
	        } else {
	        	renderer.setBackground(new Color(UIManager.getColor("ComboBox:\"ComboBox.listRenderer\".background").getRGB()));
	        	renderer.setForeground(new Color(UIManager.getColor("ComboBox.foreground").getRGB()));
	        	empty.setBackground(new Color(UIManager.getColor("ComboBox:\"ComboBox.listRenderer\".background").getRGB()));
	        	empty.setForeground(new Color(UIManager.getColor("ComboBox.foreground").getRGB()));
	        }
	        // Index -1 is the closed combo's own display, so the selected entry shows only its
	        // timeText there.
	        if(index > 0) {
	        	TimedRecord timedReg = this.owner.channels.get(index);
	        	renderer.separatorLabel.setText(timedReg.timeText);
	        	renderer.firstDigit.setText(timedReg.receiver);
	        	renderer.secondDigit.setText(timedReg.channel);
	        	renderer.thirdDigit.setText(timedReg.message);
	        	renderer.fourthDigit.setText(timedReg.comment);
	        	// Each history row gets a fixed preferred size of 200 by 16.
	        	renderer.setPreferredSize(new Dimension(200, 16));

	            return renderer;
	        } else {
			   empty.setText(value == null ? "" : value.toString());
			   return empty;
	        }
		 }
	} 
	

	/**
	 * Connection test. It suspends the stand, polls it, sends the selected injector's base
	 * parameters, and then runs the injector-type and induction queries. status records the first
	 * failure (1 base parameters, 2 types, 3 inductions), and done shows the matching dialog on
	 * the event thread.
	 */
	private final class ConnectionTestWorker extends SwingWorker {
		private int status;
		private FrMainInjector owner;

		private ConnectionTestWorker() {
			this.owner = FrMainInjector.this;
			this.status=0;
		}

		protected final Object doInBackground() {
		    final FrMainInjector owner = this.owner;
			// All channel boxes are cleared and locked first; the stand listener enables or ticks
			// them again when the matching events arrive.
			for (JCheckBox cb : this.owner.checkBoxes) {
				cb.setSelected(false);
				cb.setEnabled(false);
			}
			// Asks the stand to suspend until it no longer reports paused; the loop does not pause
			// between tries.
			do {
				FrMainInjector.stand.setSuspended(true);
			} while (FrMainInjector.stand.paused );
		    try {
				Thread.sleep(20);
				FrMainInjector.stand.readVersion();
				Thread.sleep(20);
				FrMainInjector.stand.requestHeaterFanTemp();
				Thread.sleep(20);
				FrMainInjector.stand.requestPressure();
		    } catch (InterruptedException ex) {
			    java.util.logging.Logger.getLogger(FrMainInjector.class.getName()).log(Level.SEVERE, null, ex);
		    }
		
			Injector injector = (Injector) owner.injectorList.getSelectedValue();
			// Without a selected injector, only the analyse button is restored and the stand
			// resumed; the select button stays disabled.
			if (injector == null) {
				owner.analyzeButton.setEnabled(true);
				FrMainInjector.stand.setSuspended(false);
				return null;
			}
			
	     	StringBuilder message = new StringBuilder();
		    // Base parameters come from the selected injector, plus two fixed arguments, 8 and
		    // 1000.
		    Boolean result=FrMainInjector.stand.sendBaseParams(  
						    message
						    , injector.getInjectorType()
						    , injector.getPiezo()
						    , injector.getOpenTypeID()
						    , injector.getPower()
						    , 8
						    , injector.getPressureControl()
						    , 1000
		    );
			
			if (!result) {
				this.status=1;
			}
			// A successful type query enables the select button and sets anySelected, which ends
			// startTest's first wait.
			if (this.status==0 && !FrMainInjector.stand.checkInjectorTypes() ){
				this.status=2;
			} else if (this.status==0) {
				owner.startButton.setEnabled(true);
				owner.anySelected = true;
			}
			// The induction query runs only when everything before it succeeded.
			if (this.status==0 && !FrMainInjector.stand.checkInjectorInductions() ){
				this.status = 3;
			} else if (this.status==0) {
				owner.startButton.setEnabled(true);
			}
			FrMainInjector.checkedPositions(FrMainInjector.stand.axisPosition);
			// The analyse button and the stand are released whatever the status.
			owner.analyzeButton.setEnabled(true);
			FrMainInjector.stand.setSuspended(false);
			return null;
		}

		protected final void done() {
			if (this.status==1) {
				JOptionPane.showMessageDialog((Component)null, "Не удалось отправить команду общих установок теста.", " Анализ подсоединений:", JOptionPane.ERROR_MESSAGE);
			}
			if (this.status==2) {
				JOptionPane.showMessageDialog((Component)null, "Не удалось отправить запрос!", " Анализ подсоединений:", JOptionPane.ERROR_MESSAGE);
			}
			if (this.status==3) {
				JOptionPane.showMessageDialog((Component)null, "Не удалось отправить запрос!", 
										"Индуктивность форсунок:", JOptionPane.ERROR_MESSAGE);
			}
		}
	}
	
	/**
	 * Position check. It waits for the stand to stop reporting paused, tests the connection when
	 * checkStand is false, and queries injector positions. On success, or when no position was
	 * found, it repaints the views, enables the select button and sets checkDone. It ends with
	 * power-check and pressure requests and resumes the stand.
	 */
	private final class ForkCheckWorker extends SwingWorker {
		private int status;
		private FrMainInjector owner;

		private ForkCheckWorker() {
			this.owner=FrMainInjector.this;
			this.status=0;
		}

		protected final Object doInBackground() {
		    final FrMainInjector owner = this.owner;
			// Suspends in 20 ms steps until paused clears.
			do {
				FrMainInjector.stand.setSuspended(true);;
				try {
					Thread.sleep(20);
				} catch (InterruptedException ie) {
					FrMainInjector.LOG.error("{}", ie);
				}
			} while (FrMainInjector.stand.paused );
			if (!FrMainInjector.stand.checkStand) {
				FrMainInjector.stand.setDisableCommand(!FrMainInjector.stand.checkStandConnection());
			}
			
			int[] positions = FrMainInjector.stand.axisPosition;
			int length = positions.length;
			// anySelected becomes true when any position is 0 or more; if all positions are
			// negative, status becomes 1 and the position query is skipped.
			for (int i = 0; i < length; i++) {
				int forkPosition = positions[i];
				if (forkPosition >= 0) {
					owner.anySelected = true;
					break;
				}
			} 
			if (this.status==0) {
				if (!owner.anySelected) {
					this.status=1;
				}
			}
			// With status 1 the query is skipped and the else branch still runs, so checkDone is
			// set and the select button enabled, but the boxes are not changed.
			if (this.status==0 && !FrMainInjector.stand.checkInjectorPositions() ){
				this.status=2;
			} else {
				FrMainInjector.refreshChannelPanels(owner);
				FrMainInjector.refreshInjectorTable(owner);
				FrMainInjector.refreshInjectorList(owner);
				FrMainInjector.refreshSerialFields(owner);
					
				if (this.status==0) {
					// Same rule as the injectorPosition event: a box is ticked when its amperage
					// is 1 and its position is 1 to 4.
					for (int c = 0; c < owner.checkBoxes.length; c++) {
						owner.checkBoxes[c].setSelected(FrMainInjector.stand.amperages[c] == 1  
								&& FrMainInjector.stand.axisPosition[c] > 0 
								&& FrMainInjector.stand.axisPosition[c] < 5
						);
					}
				}
				owner.startButton.setEnabled(true);
				FrMainInjector.markChecked(owner);
			}
			// Power-check, real-pressure and power-check requests follow with 20 ms pauses,
			// whatever the status.
			try {
				Thread.sleep(20);
			} catch (InterruptedException ie) {
				FrMainInjector.LOG.error("{}",ie);
			}
			FrMainInjector.stand.requestPowerCheck();
			try {
				Thread.sleep(20);
			} catch (InterruptedException ie) {
				FrMainInjector.LOG.error("{}",ie);
			}
			FrMainInjector.stand.readRealPressure();
			try {
				Thread.sleep(20);
			} catch (InterruptedException ie) {
				FrMainInjector.LOG.error("{}",ie);
			}
			FrMainInjector.stand.requestPowerCheck();
			FrMainInjector.stand.setSuspended(false);
			return null;
		}

		protected final void done() {
			if (this.status==1) {
				JOptionPane.showMessageDialog((Component)null, "Проверку наличия форсунок не выполнено!", "Выбор доступных форсунок:", JOptionPane.ERROR_MESSAGE);
			}
			if (this.status==2) {
				JOptionPane.showMessageDialog((Component)null, "Не удалость отправить запрос о наличии форсунок!", "Ошибка во время отправки запроса!", JOptionPane.ERROR_MESSAGE);
			}
		}
	}

	// Stops the running tests and waits until the stand reports the stopped state
	private final class StopWorker extends SwingWorker<Object, Object> {
		/**
		 * Start time for the debug log in done, taken when the worker is created.
		 */
		private long startTime = System.currentTimeMillis();
		private FrMainInjector owner;

		private StopWorker() {
			this.owner = FrMainInjector.this;
		}

		@Override
		protected final Object doInBackground() {
			// Button changes go through invokeLater because doInBackground runs off the event
			// thread.
			SwingUtilities.invokeLater(new Runnable() {
				@Override
				public void run() {
					owner.startButton2.setEnabled(false);
					owner.focusLabel.requestFocusInWindow();
				}
			});
			FrMainInjector.stand.setSuspended(true);
			// Records whether the manual panel was running. It is cleared when any automatic
			// worker had to be stopped, so the manual task's cancel flag is set only when nothing
			// else was running.
			boolean manualActive = owner.manualPanel.isActive();
			// For each running worker: put a stop message into its message buffer when that is
			// empty, then wait with get until it finishes, logging failures while waiting. The
			// automatic task also gets aborted set.
			if (owner.currentItem != null && !owner.currentItem.isDone() && !owner.currentItem.isCancelled()) {
				InjectorTestTask task = owner.currentItem;
				task.aborted = true;
				if (task.errorMessage.length() == 0) {
					task.errorMessage.append("Тестирование остановлено!");
				}
				try {
					owner.currentItem.get();
				} catch (InterruptedException ex) {
					FrMainInjector.LOG.error("", ex);
				} catch (ExecutionException ex) {
					FrMainInjector.LOG.error("", ex);
				}
				manualActive = false;
			}
			if (owner.config != null && !owner.config.isDone() && !owner.config.isCancelled()) {
				VisualCheckWorker worker = owner.config;
				if (worker.message.length() == 0) {
					worker.message.append("Тестирование остановлено!");
				}
				try {
					owner.config.get();
				} catch (InterruptedException ex) {
					FrMainInjector.LOG.error("", ex);
				} catch (ExecutionException ex) {
					FrMainInjector.LOG.error("", ex);
				}
				manualActive = false;
			}
			if (owner.analysisTask != null && !owner.analysisTask.isDone() && !owner.analysisTask.isCancelled()) {
				InjectorTestWorker worker = owner.analysisTask;
				if (worker.errors.length() == 0) {
					worker.errors.append("Тестирование остановлено!");
				}
				try {
					owner.analysisTask.get();
				} catch (InterruptedException ex) {
					FrMainInjector.LOG.error("", ex);
				} catch (ExecutionException ex) {
					FrMainInjector.LOG.error("", ex);
				}
				manualActive = false;
			}
			// Up to 10 rounds: query the state and stop when it is 36, otherwise send stopTest and
			// wait 100 ms, so about one second at most.
			for (int i = 0; i < 10; i++) {
				FrMainInjector.stand.queryStandState();
				if (FrMainInjector.stand.getTestState() == 36) {
					break;
				}
				FrMainInjector.stand.stopTest();
				try {
					Thread.sleep(100);
				} catch (InterruptedException ie) {}
			}
			if (manualActive) {
				FrMainInjector.stand.setSuspended(true);
				owner.manualPanel.testTask.cancelled = true;
			}
			FrMainInjector.stopPending();
			return null;
		}

		@Override
		protected final void done() {
			// Runs on the event thread. It resumes the stand and re-enables both buttons; enabling
			// startButton2 runs onTestStopped, which unlocks the form.
			FrMainInjector.stand.setSuspended(false);
			owner.saveButton.setEnabled(true);
			owner.startButton2.setEnabled(true);
			FrMainInjector.LOG.error("ОСТАНОВКУ ЗАВЕРШЕНО!!!");
			FrMainInjector.LOG.debug("finish StopProcess {}", Long.valueOf(System.currentTimeMillis() - startTime));
		}
	}


    /**
     * Header renderer for the check column. It draws the default header cell with a CheckBoxIcon
     * and no text, and registers a mouse handler on the header that receives this box.
     */
    final class HeaderCheckBoxRenderer extends JCheckBox implements TableCellRenderer { 
        public HeaderCheckBoxRenderer(JTableHeader tableHeader) { 
            super((String)null); 
            this.setOpaque(false); 
            this.setFont(tableHeader.getFont()); 
            tableHeader.addMouseListener(new HeaderCheckBoxMouseHandler(this)); 
        } 

        @Override
        public final Component getTableCellRendererComponent(JTable jTable, Object obj, boolean b, boolean b1, int i, int j) { 
            // Counting 3 rows: 0 ticked shows unticked, 3 ticked shows ticked, and 1 or 2 ticked
            // shows the pressed, partial look. Any non-Boolean header value shows unticked.
            if (obj instanceof Boolean) { 
                int count = 0; 
                for (int k = 0; k < jTable.getRowCount(); k++) { 
                    if (((Boolean)jTable.getValueAt(k, j)).booleanValue()) { 
                        count++; 
                    } 
                } 
                // none, all or some rows checked: unchecked, checked or pressed (partial) look
                if (count <= 0) { 
                    this.setSelected(false); 
                    this.getModel().setPressed(false); 
                    this.getModel().setArmed(false); 
                } else if (count == jTable.getRowCount()) { 
                    this.setSelected(true); 
                    this.getModel().setPressed(false); 
                    this.getModel().setArmed(false); 
                } else { 
                    this.setSelected(true); 
                    this.getModel().setPressed(true); 
                    this.getModel().setArmed(true); 
                } 
            } else { 
                this.setSelected(false); 
            } 
            JLabel label; 
            (label = (JLabel)jTable.getTableHeader().getDefaultRenderer().getTableCellRendererComponent(jTable, null, b, b1, i, j)).setIcon(new CheckBoxIcon(this)); 
            label.setText((String)null); 
            label.setHorizontalAlignment(0); 
            return label; 
        } 
    } 

    /**
     * Table model over the static TestPlan.data list, with 12 columns: selection, item, name,
     * pressure, duration, filling, variation, idle cycles and four channel results. Row indexes
     * are TestPlan.data indexes; reload replaces the data and notifies the table.
     */
    final class ChannelTableModel extends AbstractTableModel { 
        private FrMainInjector injector; 

        private ChannelTableModel() { 
            super(); 
            this.injector = FrMainInjector.this; 
        } 

        @Override
        public final int getRowCount() { 
            return TestPlan.data.size(); 
        } 

        @Override
        public final int getColumnCount() { 
            return 12; 
        } 

        @Override
        public final boolean isCellEditable(int row, int column) { 
            // Columns 0 to 7 are editable only while idle; the result columns 8 to 11 never are.
            if (column < 8 && FrMainInjector.this.startButton2.isEnabled()) { 
                return true; 
            } 
            return false; 
        } 

        @Override
        public final Class<?> getColumnClass(int column) { 
            if (column == 0) { 
                return Boolean.class; 
            } else if (column == 1) { 
                return Integer.class; 
            } else if (column == 2) { 
                return String.class; 
            } else if (column == 3) { 
                return Integer.class; 
            } else if (column == 4) { 
                return Integer.class; 
            } else if (column == 5) { 
                return Double.class; 
            } else if (column == 6) { 
                return Double.class; 
            } else if (column == 7) { 
                return Integer.class; 
            } else if (column == 8) { 
                return Double.class; 
            } else if (column == 9) { 
                return Double.class; 
            } else if (column == 10) { 
                return Double.class; 
            } else if (column == 11) { 
                return Double.class; 
            } 
            return super.getColumnClass(column); 
        } 

        @Override
        public final Object getValueAt(int row, int column) { 
            // A negative row gives null, as for a view row that maps to nothing.
            if (row < 0) { 
                return null;
            }

            if (column == 0) {
                return TestPlan.data.get(row).isSelected();
            } else if (column == 1) {
                return TestPlan.data.get(row).getItem();
            } else if (column == 2) {
                return TestPlan.data.get(row).getName();
            } else if (column == 3) {
                return TestPlan.data.get(row).getPressure();
            } else if (column == 4) {
                return TestPlan.data.get(row).getDuration();
            } else if (column == 5) {
                return TestPlan.data.get(row).getFilling();
            } else if (column == 6) {
                return TestPlan.data.get(row).getVariation();
            } else if (column == 7) { 
                // idle cycles are never below 50
                if (TestPlan.data.get(row).getCyclesIdle() == null || TestPlan.data.get(row).getCyclesIdle() < 50) { 
                    // Reading the cell writes the clamped value back into the plan.
                    TestPlan.data.get(row).setCyclesIdle(50); 
                } 

                return TestPlan.data.get(row).getCyclesIdle(); 
            } else if (column == 8) { 
                return TestPlan.data.get(row).getResult1(); 
            } else if (column == 9) { 
                return TestPlan.data.get(row).getResult2(); 
            } else if (column == 10) { 
                return TestPlan.data.get(row).getResult3(); 
            } else if (column == 11) { 
                return TestPlan.data.get(row).getResult4(); 
            } 

            return null; 
        } 

        @Override
        public final void setValueAt(Object value, int row, int column) {
            // Converts edited values into plan fields. Columns 0 to 2 are stored without touching
            // the results, while columns 3 to 7 are normalised below and then clear them. Bad
            // numeric text throws NumberFormatException in columns 1 and 3 to 6; column 7 ignores
            // it.
            TestPlan plan;
            // Column 0 fires a cell update, which HeaderCheckListener uses for the header box.
            if (column == 0 && TestPlan.data.size() > row) {
                TestPlan.data.get(row).setSelected(((Boolean) value).booleanValue());
                this.fireTableCellUpdated(row, column);
            } else if (column == 1 && TestPlan.data.size() > row) {
                TestPlan.data.get(row).setItem(value != null && !value.toString().isEmpty() ? Integer.valueOf(Integer.parseInt(value.toString())) : null);
            } else if (column == 2 && TestPlan.data.size() > row) {
                TestPlan.data.get(row).setName((String) value);
            } else {
                if (column == 3 && TestPlan.data.size() > row) {
                    // Pressure text may use a comma. It is parsed, truncated to int and raised to
                    // the next multiple of 10: "805,5" gives 805 and then 810, and empty text
                    // gives 0.
                    int pressure = (int) (value != null && !value.toString().isEmpty() ? Double.parseDouble(value.toString().replaceAll(",", ".")) : 0.0D);

                    // round up to a multiple of 10
                    while (pressure % 10 != 0) {
                        ++pressure;
                    }

                    TestPlan.data.get(row).setPressure(pressure);
                } else if (column == 4 && TestPlan.data.size() > row) {
                    int duration = value != null && !value.toString().isEmpty() ? Integer.parseInt(value.toString()) : 0;
                    // Duration 0 stays 0; negatives and 1 to 99 become 100; any other value rises
                    // to the next multiple of 5, so 123 becomes 125.
                    if (duration < 0 || duration > 0 && duration < 100) {
                        duration = 100;
                    }

                    // round up to a multiple of 5
                    while (duration % 5 != 0) {
                        ++duration;
                    }

                    plan = TestPlan.data.get(row);
                    plan.setDuration(duration);
                } else if (column == 5 && TestPlan.data.size() > row) {
                    plan = TestPlan.data.get(row);
                    Double filling;
                    if (value != null && !value.toString().isEmpty()) {
                        // Filling and variation are rounded to one decimal with a comma accepted;
                        // empty text stores null.
                        filling = Double.valueOf(SwingHelper.roundTo(Double.parseDouble(value.toString().replaceAll(",", ".")), 1));
                    } else {
                        filling = null;
                    }

                    plan.setFilling(filling);
                } else if (column == 6 && TestPlan.data.size() > row) {
                    plan = TestPlan.data.get(row);
                    Double variation;
                    if (value != null && !value.toString().isEmpty()) {
                        variation = Double.valueOf(SwingHelper.roundTo(Double.parseDouble(value.toString().replaceAll(",", ".")), 1));
                    } else {
                        variation = null;
                    }

                    plan.setVariation(variation);
                } else if (column == 7 && TestPlan.data.size() > row) {
                    try {
                        Integer.parseInt(value.toString());
                    } catch (NumberFormatException e) {
                        return;
                    }
                    // Only values listed in SwingHelper.indexValues are stored as idle cycles.
                    if (SwingHelper.containsItem(SwingHelper.indexValues, Integer.valueOf(value.toString()))) {
                        TestPlan.data.get(row).setCyclesIdle(Integer.valueOf(value.toString()));
                        this.fireTableCellUpdated(row, column);
                    }
                } else {
                    return;
                }

                // any change of the plan invalidates its results
                TestPlan.data.get(row).setResult1(null);
                TestPlan.data.get(row).setResult2(null);
                TestPlan.data.get(row).setResult3(null);
                TestPlan.data.get(row).setResult4(null);
                this.fireTableRowsUpdated(row, row);
            }
        }

        @Override
        public final void fireTableDataChanged() {
            super.fireTableDataChanged();
        }

        @Override
        public final void fireTableRowsUpdated(int firstRow, int lastRow) {
            // setValueAt calls this after each edit of columns 3 to 7, and test tasks holding the
            // model can call it too. The row is read from TestPlan.data, so firstRow must be a
            // valid index.
            super.fireTableRowsUpdated(firstRow, lastRow);
            // keep the running test plan visible and selected
            if (TestPlan.data.get(firstRow).isWorking()) {
                this.injector.injectorTable.scrollRectToVisible(this.injector.injectorTable.getCellRect(this.injector.injectorTable.convertRowIndexToView(firstRow), this.injector.injectorTable.convertColumnIndexToView(1), true));
                this.injector.injectorTable.getSelectionModel().setSelectionInterval(this.injector.injectorTable.convertRowIndexToView(firstRow), this.injector.injectorTable.convertRowIndexToView(firstRow));
            }

        }

        public final void reload(boolean clear, Long id) {
            // The first argument is the injector's isExt flag at every caller here.
            TestPlan.reload(clear, id);
            this.fireTableDataChanged();
        }
    }

    /**
     * Single listener for the whole form. Each method compares the event source with fields by
     * identity and calls the matching method; sources with no match are ignored.
     */
    private final class EventHandler implements ActionListener, ComponentListener, FocusListener, WindowListener, PropertyChangeListener {
        private FrMainInjector injector;

        EventHandler() {
            super(); 
            this.injector = FrMainInjector.this; 
        } 

        @Override
        public final void actionPerformed(ActionEvent event) { 
            if (event.getSource() == this.injector.saveButton) { 
                FrMainInjector.stopProcess(this.injector); 
            } else if (event.getSource() == this.injector.startButton2) { 
                this.injector.startTest(); 
            } else if (event.getSource() == this.injector.cmbProfile) { 
                FrMainInjector.applyPressureControl(this.injector); 
            } else if (event.getSource() == this.injector.btnMoveDown) { 
                FrMainInjector.runIsaDetection(this.injector); 
            } else if (event.getSource() == this.injector.btnRemove) { 
                FrMainInjector.startVisualCheck(this.injector); 
            } else if (event.getSource() == this.injector.actionButton) { 
                FrMainInjector.startInjectorTest(this.injector); 
            } else if (event.getSource() == this.injector.blowingCheck) { 
                FrMainInjector.applyBlowing(this.injector); 
            } else if (event.getSource() == this.injector.warmingCheck) { 
                FrMainInjector.applyWarming(this.injector); 
            } else if (event.getSource() == this.injector.valveCombo) { 
                FrMainInjector.applyValve(this.injector); 
            } else if (event.getSource() == this.injector.baudCombo) { 
                FrMainInjector.applyOutlet(this.injector); 
            } else if (event.getSource() == this.injector.analyzeButton) { 
                FrMainInjector.startLoad(this.injector); 
            } else if (event.getSource() == this.injector.startButton) { 
                FrMainInjector.startCheck(this.injector); 
            } else if (event.getSource() == this.injector.addButton) { 
                FrMainInjector.measureAirGap(this.injector); 
            } else if (event.getSource() == this.injector.powerCombo) { 
                FrMainInjector.applyPower(this.injector); 
            } else if (event.getSource() == this.injector.piezoCombo) { 
                FrMainInjector.applyPiezo(this.injector); 
            } else if (event.getSource() == this.injector.openTypeCombo) { 
                FrMainInjector.applyOpenType(this.injector); 
            } else if (event.getSource() == this.injector.resultCombo) { 
                FrMainInjector.showSelectedResult(this.injector); 
            } else if (event.getSource() == this.injector.btnDelete) { 
                FrMainInjector.printResult(this.injector); 
            } else if (event.getSource() == this.injector.chkLog) { 
                FrMainInjector.updateChannel1(this.injector); 
            } else if (event.getSource() == this.injector.chkAlarm) { 
                FrMainInjector.updateChannel2(this.injector); 
            } else if (event.getSource() == this.injector.autoBox) { 
                FrMainInjector.updateChannel3(this.injector); 
            } else if (event.getSource() == this.injector.chkVerbose) { 
                FrMainInjector.updateChannel4(this.injector); 
            } else if (event.getSource() == this.injector.addFunctionMenuItem) { 
                FrMainInjector.addInjector(this.injector); 
            } else if (event.getSource() == this.injector.editFunctionMenuItem) { 
                FrMainInjector.editInjector(this.injector); 
            } else if (event.getSource() == this.injector.deleteFunctionMenuItem) { 
                FrMainInjector.deleteInjector(this.injector); 
            } else if (event.getSource() == this.injector.addTestPlanMenuItem) { 
                FrMainInjector.addTestPlan(this.injector); 
            } else if (event.getSource() == this.injector.editTestPlanMenuItem) { 
                FrMainInjector.editTestPlan(this.injector); 
            } else if (event.getSource() == this.injector.deleteTestPlanMenuItem) { 
                FrMainInjector.deleteTestPlan(this.injector); 
            } else if (event.getSource() == this.injector.extItem) { 
                FrMainInjector.saveTestPlans(); 
            } else if (event.getSource() == this.injector.deleteResultsMenuItem) { 
                FrMainInjector.deleteResults(this.injector); 
            } else if (event.getSource() == this.injector.loadTestPlansMenuItem) { 
                FrMainInjector.importTestData(this.injector); 
            } else if (event.getSource() == this.injector.menuTools) { 
                FrMainInjector.exportResults(this.injector); 
            } else if (event.getSource() == this.injector.exitMenuItem) { 
                this.injector.exitApplication(); 
            } else if (event.getSource() == this.injector.connectionParamsMenuItem) { 
                FrMainInjector.openControllerSettings(this.injector); 
            } else if (event.getSource() == this.injector.fontSize8MenuItem) { 
                // All eight font-size items go to the same method, which uses the event source to
                // tell them apart.
                FrMainInjector.changeFontSize(this.injector, event); 
            } else if (event.getSource() == this.injector.fontSize10MenuItem) { 
                FrMainInjector.changeFontSize(this.injector, event); 
            } else if (event.getSource() == this.injector.fontSize12MenuItem) { 
                FrMainInjector.changeFontSize(this.injector, event); 
            } else if (event.getSource() == this.injector.fontSize14MenuItem) { 
                FrMainInjector.changeFontSize(this.injector, event); 
            } else if (event.getSource() == this.injector.fontSize16MenuItem) { 
                FrMainInjector.changeFontSize(this.injector, event); 
            } else if (event.getSource() == this.injector.fontSize18MenuItem) { 
                FrMainInjector.changeFontSize(this.injector, event); 
            } else if (event.getSource() == this.injector.fontSize20MenuItem) { 
                FrMainInjector.changeFontSize(this.injector, event); 
            } else if (event.getSource() == this.injector.fontSize22MenuItem) { 
                FrMainInjector.changeFontSize(this.injector, event); 
            } else if (event.getSource() == this.injector.menuNew) { 
                FrMainInjector.showAboutDialog(); 
            } else if (event.getSource() == this.injector.menuView) { 
                FrMainInjector.showTestSettings(this.injector); 
            } else if (event.getSource() == this.injector.menuLanguage) { 
                FrMainInjector.resetStand(this.injector); 
            } else if (event.getSource() == this.injector.menuHelp) { 
                FrMainInjector.closeStandPort(this.injector); 
            } else if (event.getSource() == this.injector.firmwareUpdateMenuItem) { 
                FrMainInjector.showControllerDialog(this.injector); 
            } 
        } 

        @Override
        public final void componentHidden(ComponentEvent componentEvent) { 
        } 

        @Override
        public final void componentMoved(ComponentEvent componentEvent) { 
        } 

        @Override
        public final void componentResized(ComponentEvent componentEvent) { 
            // Only chart-panel resizes are handled.
            if (componentEvent.getSource() == this.injector.chartPanel) { 
                FrMainInjector.clampChartPanelWidth(this.injector); 
            } 
        } 

        @Override
        public final void componentShown(ComponentEvent componentEvent) { 
        } 

        @Override
        public final void focusGained(FocusEvent focusEvent) { 
            if (focusEvent.getSource() == this.injector.saveButton) { 
                FrMainInjector.ignoreEvent(); 
            } 
        } 

        @Override
        public final void focusLost(FocusEvent focusEvent) { 
            if (focusEvent.getSource() == this.injector.saveButton) { 
                FrMainInjector.clearFocusSelection(focusEvent); 
            } 
        } 

        @Override
        public final void windowActivated(WindowEvent windowEvent) { 
        } 

        @Override
        public final void windowClosed(WindowEvent windowEvent) { 
        } 

        @Override
        public final void windowClosing(WindowEvent windowEvent) { 
            // Closing the window runs the same shutdown as the exit menu item.
            if (windowEvent.getSource() == this.injector) { 
                this.injector.exitApplication(); 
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

        @Override
        public final void propertyChange(PropertyChangeEvent propertyChangeEvent) { 
            // Every property name counts, not only enabled. A change on the stop button refreshes
            // enabling from startButton2, and a change on startButton2 runs onTestStopped.
            if (propertyChangeEvent.getSource() == this.injector.saveButton) { 
                FrMainInjector.updateControlsEnabled(this.injector); 
            } else if (propertyChangeEvent.getSource() == this.injector.startButton2) { 
                this.injector.onTestStopped(); 
            } else if (propertyChangeEvent.getSource() == this.injector.cmbProfile) { 
                FrMainInjector.queryProfileComboEnabled(this.injector); 
            } 
        } 
    } 
}

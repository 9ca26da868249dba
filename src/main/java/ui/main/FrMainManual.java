/*
 * Drives the main Swing window of a test stand: a text-filtered list of injectors, a table of test
 * plans for the chosen injector, editable test parameters, live gauges and start/stop controls,
 * all bound to one shared static PumpController. Selection listeners copy the chosen injector and
 * test row into the frame's parameter fields. Each parameter change calls scheduleSend, which
 * restarts a 100 ms one-shot timer, so a burst of edits ends in one later send. Normal and ISA
 * runs go to background workers while the input panels are locked. Controller property events
 * refresh gauges, labels and the start button, whose enabled state in turn locks or unlocks the
 * rest of the form.
 */
package ui.main;

import app.DatabaseManager;
import app.DatabaseManager2;
import app.device.PumpController;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.Font;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.ButtonGroup;
import javax.swing.DefaultCellEditor;
import javax.swing.DefaultComboBoxModel;
import javax.swing.DefaultListCellRenderer;
import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JComboBox;
import javax.swing.JFormattedTextField;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.JSpinner;
import javax.swing.JSplitPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.LayoutStyle;
import javax.swing.ListModel;
import javax.swing.SpinnerNumberModel;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.Timer;
import javax.swing.UIManager;
import javax.swing.UnsupportedLookAndFeelException;
import javax.swing.border.BevelBorder;
import javax.swing.border.TitledBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.AbstractTableModel;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import app.ui.DecimalCellRenderer;
import app.ui.FilteredInjectorModel;
import app.ui.Injector;
import app.ui.InjectorType;
import app.ui.IntegerCellRenderer;
import app.ui.SwingHelper;
import app.ui.TestPlan;
import app.ui.TextCellRenderer;
import ui.dialog.FrParamController;
import ui.dialog.ImpulseEditDialog;
import ui.dialog.InjectorDialog;
import ui.dialog.ReportDialog;
import ui.dialog.RequisitesDialog;
import ui.firmware.FirmwareDialog;
import ui.gaure.DutyDRV;
import ui.gaure.Power;
import ui.gaure.PressureGauge;
import ui.gaure.TemperatureTank;

public class FrMainManual extends JFrame implements ActionListener, FocusListener, WindowListener, PropertyChangeListener, ChangeListener {

  private static final Logger log = LoggerFactory.getLogger(FrMainManual.class);

  /**
   * Set to true here and never reassigned in this class. It picks which SwingHelper value tables
   * fill and look up the frequency and jump combos, and adds an engine start before each run. It
   * hides the manual valve-duty controls and sends sendTest through its ISA-aware power choice. It
   * also makes the controller listener re-enable start only when no ISA task is running.
   */
  private boolean autoMode = true;
  /**
   * Both flags are read from settings in the constructor and again after the test settings dialog
   * closes. onTestSelectionChanged uses them only in auto mode: freq1000Enabled forces 1000 for
   * every test, and freq2000Enabled then forces 2000 for tests whose filling is 20.0 or less, so
   * 2000 wins when both apply.
   */
  private boolean freq2000Enabled;
  private boolean freq1000Enabled;

  // редактируемые параметры
  private String injectorTypeName = null;
  private String injectorName = null;
  /**
   * Holds the piezo combo index rather than a yes/no flag; index 1 is the value onPiezoChanged
   * turns into the 70..180 voltage list.
   */
  private Integer piezoType = null;
  private Integer power = null;
  private Integer openTypeId = null;

  /**
   * sendTest sends nothing unless every one of these fields and the injector fields above is
   * non-null. The injector selection listener nulls testName, duration and pressure, so a send
   * waits until onTestSelectionChanged has copied a test row in.
   */
  private String testName = null;
  /**
   * frequency, jumpFrequency and jumpCount start with the values the constructor selects in their
   * combos. The combo handlers overwrite them, and jumpFrequency or jumpCount become null when
   * their combo has no selection.
   */
  private Integer frequency = 1000;
  private Integer duration = null;
  private Integer pressure = null;
  /**
   * Starts equal to the spinner's initial 6.0. After any spinner edit, stateChanged keeps it a
   * multiple of 0.4 between 6.0 and 70.0.
   */
  private Double valveDuty = 6.0;
  private Integer jumpFrequency = 1000;
  private Integer jumpCount = 0;
  /**
   * Pressure-control code handed to the controller: 1 for the manual radio, 2 for constant, 3 for
   * the on-work radio. The default 3 matches the radio the constructor selects, because
   * setSelected there fires no action event that would set it.
   */
  private Integer pressureMode = 3;

  /**
   * Package-visible flag set near the end of the constructor. Until then the injector-list and
   * test-table selection handlers return at once, so selections made while widgets are being wired
   * trigger no reloads or sends. The valve-duty spinner also stays disabled while it is false.
   */
  boolean initialized = false;
  /**
   * Worker for a normal test run, created in onStart. onStop waits on it, and exitApp logs when it
   * is still running.
   */
  TestWorker testTask = null;
  /**
   * Worker for an ISA run, created in onIsaStart and run on executor. While it exists and is not
   * done, scheduleSend and sendTest return without sending, and the auto-mode branch of the
   * controller listener leaves the start button alone.
   */
  private IsaTestWorker startTask;

  private ButtonGroup checkGroup;
  private ButtonGroup pressureModeGroup;
  private JButton deleteInjectorButton;
  private JButton deleteTestButton;
  private JButton addInjectorButton;
  private JButton addTestButton;
  private JButton startButton;
  private JButton stopButton;
  private JComboBox testCombo;
  private JComboBox frequencyCombo;
  private JComboBox isaCombo;
  private JComboBox manufacturerCombo;
  private JComboBox openTypeCombo;
  private JComboBox piezoCombo;
  private JComboBox powerCombo;
  private JComboBox jumpFrequencyCombo;
  private JComboBox jumpCountCombo;
  private JSpinner durationSpinner;
  private JSpinner valveDutySpinner;
  private JSpinner isaTimeSpinner;
  private JSpinner pressureSpinner;
  private Box.Filler sensorsFiller;
  private Box.Filler injectorFiller;
  private Box.Filler testFiller;
  private DutyDRV dutyDrv;
  private Power powerGauge;
  private JButton printButton;
  private JButton airGapButton;
  private JButton isaButton;
  private JButton connectionCheckButton;
  private JCheckBox injector1Check;
  private JCheckBox injector2Check;
  private JCheckBox injector3Check;
  private JCheckBox injector4Check;
  private JLabel isaTimeLabel;
  private JLabel slot1Label;
  private JLabel slot2Label;
  private JLabel slot3Label;
  private JLabel slot4Label;
  private JPanel leftPanel;
  private JPanel currentTestInnerPanel;
  private JPanel testsPanel;
  private JPanel powerPanel;
  private JPanel pressureModePanel;
  private JPanel currentTestPanel;
  private JRadioButton manualModeRadio;
  private JRadioButton constantModeRadio;
  private JRadioButton onWorkModeRadio;
  private JScrollPane injectorScroll;
  private JScrollPane paramsScroll;
  private JScrollPane testScroll;
  private JPopupMenu.Separator settingsSeparator;
  private JSeparator separator3;
  private JSeparator separator1;
  private JSeparator separator2;
  private JSeparator separator4;
  private JSeparator valveDutySeparator;
  private JSeparator bottomSeparator;
  private JLabel durationLabel;
  private JLabel valveDutyLabel;
  private JLabel frequencyLabel;
  private JLabel isaLabel;
  private JLabel injectorInfoLabel;
  private JLabel manufacturerLabel;
  private JLabel errorLabel;
  private JLabel stateTitleLabel;
  private JLabel openTypeLabel;
  private JLabel piezoLabel;
  private JLabel powerLabel;
  private JLabel pressureLabel;
  private JLabel pressureModeLabel;
  private JLabel jumpFrequencyLabel;
  private JLabel jumpCountLabel;
  private JLabel stateLabel;
  private JLabel testLabel;
  private JList injectorList;
  private JMenu extraMenu;
  private JMenuBar menuBar;
  private JMenu fileMenu;
  private JMenu settingsMenu;
  private JMenu fontSizeMenu;
  private JMenuItem requisitesItem;
  private JMenuItem exitItem;
  private JMenuItem firmwareItem;
  private JCheckBoxMenuItem fontSize8Item;
  private JCheckBoxMenuItem fontSize10Item;
  private JCheckBoxMenuItem fontSize12Item;
  private JCheckBoxMenuItem fontSize14Item;
  private JCheckBoxMenuItem fontSize16Item;
  private JCheckBoxMenuItem fontSize18Item;
  private JCheckBoxMenuItem fontSize20Item;
  private JCheckBoxMenuItem fontSize22Item;
  private JMenuItem releasePortItem;
  private JMenuItem setupItem;
  private JMenuItem resetControllerItem;
  private JMenuItem testSettingsItem;
  /**
   * One controller shared by the whole class. main suspends it and calls start before the frame
   * exists, and the constructor then queries it. Every handler below reads its public fields
   * (pressure, angleBuffer, channelMap and others) to decide whether the stand may be driven.
   */
  private static final PumpController monitor = new PumpController();
  private JPanel eastPanel;
  private JPanel paramsPanel;
  private JPanel isaPanel;
  private JPanel injectorsPanel;
  private JPanel sensorsPanel;
  private JPanel slotsPanel;
  private JPanel statusBar;
  private JPanel controlPanel;
  private JPanel injectorBottomPanel;
  private JPanel testButtonsPanel;
  private PressureGauge pressureGauge;
  private JRadioButton portRadio;
  private JRadioButton standRadio;
  private JSplitPane splitPane;
  private JTable testTable;
  private TemperatureTank temperatureTank;
  private JTextField filterField;

  /**
   * Source list of injectors. injectorFilterModel wraps it and is the model the JList actually
   * shows, so list indexes are positions in the filtered view.
   */
  private final ListModel<Injector> injectorItems = new InjectorListModel();
  private final FilteredInjectorModel injectorFilterModel = new FilteredInjectorModel(injectorItems);
  /**
   * Table model over the static TestPlan.data list. Row indexes it receives are model indexes,
   * which the handlers obtain through convertRowIndexToModel.
   */
  private final TestPlanTableModel testTableModel = new TestPlanTableModel();

  /**
   * Backing list for powerModel. onPiezoChanged clears and refills it, then selects a value in the
   * combo.
   */
  private List<Integer> powerValues = new ArrayList<>();

  /**
   * Overriding getElementAt and getSize makes the combo read powerValues directly instead of the
   * model's own storage. Changing the list therefore fires no list-data event by itself.
   */
  private final DefaultComboBoxModel powerModel = new DefaultComboBoxModel() {
    @Override
    public final Object getElementAt(int index) {
      return powerValues.get(index);
    }

    @Override
    public final int getSize() {
      return powerValues.size();
    }
  };

  /**
   * Entries of the ISA combo. The injector selection listener rebuilds it with "-" first, so after
   * each rebuild index 0 is the no-ISA choice; checks elsewhere test getSelectedIndex() > 0.
   */
  private List<String> isaItems = new ArrayList<>();

  /**
   * Same direct-list pattern as powerModel, reading isaItems.
   */
  private final DefaultComboBoxModel isaModel = new DefaultComboBoxModel() {
    @Override
    public final Object getElementAt(int index) {
      return isaItems.get(index);
    }

    @Override
    public final int getSize() {
      return isaItems.size();
    }
  };

  /**
   * Open types for the current manufacturer and voltage, refilled by onPowerChanged from
   * InjectorType.findByBrandAndVoltage.
   */
  private List<InjectorType> openTypeItems = new ArrayList<>();

  /**
   * Same direct-list pattern, reading openTypeItems. The items are InjectorType objects, so
   * onOpenTypeChanged casts the selection to InjectorType to read its id.
   */
  private final DefaultComboBoxModel openTypeModel = new DefaultComboBoxModel() {
    @Override
    public final Object getElementAt(int index) {
      return openTypeItems.get(index);
    }

    @Override
    public final int getSize() {
      return openTypeItems.size();
    }
  };

  /**
   * Package-visible executor with one worker thread, so submitted tasks run one at a time in
   * submission order; onIsaStart hands the ISA worker's execute to it.
   */
  Executor executor = Executors.newSingleThreadExecutor();

  // отложенная отправка параметров теста
  private Timer sendTimer = new Timer(100, new SendTestTimerListener(this));

  /**
   * Recursively enables or disables a container and every descendant component. setupItem is set
   * on every call, including the recursive ones, so locking any panel locks that menu item too. A
   * JMenu keeps its items in its popup menu rather than among its children, so recursing over the
   * menu bar reaches the menus themselves but not their items.
   */
  private void setPanelEnabled(Container container, boolean state) {
    setupItem.setEnabled(state);
    Component[] components = container.getComponents();
    for (Component component : components) {
      component.setEnabled(state);
      if (component instanceof Container) {
        setPanelEnabled((Container) component, state);
      }
    }
  }

  /**
   * Reads settings and talks to the controller before building the widgets, then wires models,
   * renderers and listeners, and sets initialized only near the end so the selection handlers
   * start acting after setup. The last steps restore the saved filter text and select the first
   * matching injector, which runs the full selection chain and schedules the first send.
   */
  public FrMainManual() {
    // One-shot: each scheduleSend stops and restarts the 100 ms countdown, so the timer fires
    // once, 100 ms after the last of a quick series of changes.
    sendTimer.setRepeats(false);

    // заголовок
    setTitle(String.format("\u0414\u0438\u0441\u0442\u0430\u043d\u0446\u0438\u043e\u043d\u043d\u043e\u0435 \u0443\u043f\u0440\u0430\u0432\u043b\u0435\u043d\u0438\u0435 (%s)", SwingHelper.getVersionString()));

    // размер шрифтов интерфейса
    Integer fontSize = null;
    // A stored font size that does not parse is logged and ignored. fontSize then stays null, and
    // the default of 10 below applies.
    try {
      if (DatabaseManager2.getSetting("DEFAULT_FONT_SIZE") != null && !DatabaseManager2.getSetting("DEFAULT_FONT_SIZE").isEmpty()) {
        fontSize = Integer.valueOf(DatabaseManager2.getSetting("DEFAULT_FONT_SIZE"));
      }
    } catch (Exception ex) {
      log.error("", ex);
    }
    if (fontSize == null) {
      fontSize = 10;
    }
    // Applied before initComponents creates any component of this frame.
    SwingHelper.setDefaultFontSize((float) fontSize.intValue());

    // установка частоты на 2000 и 1000
    if (DatabaseManager2.getSetting("TEST_SET_FREQUENCY_2000") != null && !DatabaseManager2.getSetting("TEST_SET_FREQUENCY_2000").isEmpty()) {
      // Only the exact value "1" turns the 2000 option on. An absent or empty setting leaves it
      // off, and any other text also leaves it off.
      freq2000Enabled = DatabaseManager2.getSetting("TEST_SET_FREQUENCY_2000").equals("1");
    } else {
      freq2000Enabled = false;
    }
    if (DatabaseManager2.getSetting("TEST_SET_FREQUENCY_1000") != null && !DatabaseManager2.getSetting("TEST_SET_FREQUENCY_1000").isEmpty()) {
      // Unlike the 2000 flag, an absent or empty setting defaults this one to on; a present value
      // other than "1" turns it off.
      freq1000Enabled = DatabaseManager2.getSetting("TEST_SET_FREQUENCY_1000").equals("1");
    } else {
      freq1000Enabled = true;
    }

    // Commands are disabled exactly when the stand connection check returns false.
    monitor.setDisableCommand(Boolean.valueOf(!monitor.checkStandConnection()));

    // настройки монитора
    if (monitor.checkStand) {
      // This block runs only when monitor.checkStand is set after the connection check. Without it
      // none of the pressure, sensor or heater settings below are pushed to the controller.
      monitor.active2 = true;
      monitor.requestPressure();
      // Fixed 50 ms pause between the pressure request and the version read; an interrupt only
      // ends the pause early.
      try {
        Thread.sleep(50L);
      } catch (InterruptedException ex) {}

      // версия и время работы
      monitor.readVersion();
      // The timestamp is divided by 1000 and shown with three decimals. replace turns a locale
      // comma into a dot, so 123456 shows as 123.456 in any locale. A zero or negative timestamp
      // leaves only the version in the title.
      if (monitor.getTimestamp() > 0L) {
        setTitle(String.format("CR Monitor (%s)", SwingHelper.getVersionString()) + " "
            + String.format("%.3f", Double.valueOf(monitor.getTimestamp() / 1000.0)).replace(",", "."));
      } else {
        setTitle(String.format("CR Monitor (%s)", SwingHelper.getVersionString()));
      }

      // передать настройки датчика давления на контроллер
      monitor.requestPressure();
      // Two sensor configurations: when both channelMap entries are non-zero, the producer name
      // and pressure from settings are sent together; otherwise only the single range setting is
      // sent. In both cases nothing is sent when the needed settings are missing or empty.
      if (monitor.channelMap[0] != 0 && monitor.channelMap[1] != 0) {
        if (DatabaseManager2.getSetting("PRESSURE_SENSOR_PRODUCER") != null && !DatabaseManager2.getSetting("PRESSURE_SENSOR_PRODUCER").isEmpty()
            && DatabaseManager2.getSetting("PRESSURE_SENSOR_PRESSURE") != null && !DatabaseManager2.getSetting("PRESSURE_SENSOR_PRESSURE").isEmpty()) {
          monitor.setPressureSensor(DatabaseManager2.getSetting("PRESSURE_SENSOR_PRODUCER"),
              Integer.valueOf(DatabaseManager2.getSetting("PRESSURE_SENSOR_PRESSURE")).intValue());
        }
      } else if (DatabaseManager2.getSetting("PRESSURE_SENSOR") != null && !DatabaseManager2.getSetting("PRESSURE_SENSOR").isEmpty()) {
        monitor.setPressureSensorRange(Integer.valueOf(DatabaseManager2.getSetting("PRESSURE_SENSOR")).intValue());
      }

      // обогрев бака
      if (DatabaseManager2.getSetting("TEMP_HEATER") != null && !DatabaseManager2.getSetting("TEMP_HEATER").isEmpty()
          && DatabaseManager2.getSetting("TEMP_COOLER") != null && !DatabaseManager2.getSetting("TEMP_COOLER").isEmpty()) {
        // Heater and cooler values are sent only as a pair; if either setting is missing or empty,
        // neither is sent.
        monitor.sendHeaterFanParams(Integer.valueOf(DatabaseManager2.getSetting("TEMP_HEATER")).intValue(),
            Integer.valueOf(DatabaseManager2.getSetting("TEMP_COOLER")).intValue());
      }
    }

    // Every widget field used below is created here, so this call must precede all of them.
    initComponents();

    // These radios only display connection state. The controller listener sets them, and disabling
    // them keeps clicks from changing that display.
    standRadio.setEnabled(false);
    portRadio.setEnabled(false);

    // применить ранее сохранённое положение окна формы
    SwingHelper.restoreFrameState(this);

    ((JFormattedTextField) durationSpinner.getEditor().getComponent(0)).setFont(durationSpinner.getFont().deriveFont(Font.BOLD));
    ((JFormattedTextField) durationSpinner.getEditor().getComponent(0)).setDisabledTextColor(Color.BLACK);
    ((JFormattedTextField) pressureSpinner.getEditor().getComponent(0)).setFont(pressureSpinner.getFont().deriveFont(Font.BOLD));
    ((JFormattedTextField) pressureSpinner.getEditor().getComponent(0)).setDisabledTextColor(Color.BLACK);
    ((JFormattedTextField) valveDutySpinner.getEditor().getComponent(0)).setFont(valveDutySpinner.getFont().deriveFont(Font.BOLD));
    ((JFormattedTextField) valveDutySpinner.getEditor().getComponent(0)).setDisabledTextColor(Color.BLACK);

    // The combo is made non-editable, and its editor's disabled text is set to black, as is done
    // for the power and ISA combos below. A combo disabled while a run locks the form thus still
    // reads clearly.
    manufacturerCombo.setEditable(false);
    ((JTextField) manufacturerCombo.getEditor().getEditorComponent()).setDisabledTextColor(Color.BLACK);

    SwingHelper.restoreSplitPane(splitPane);

    // напряжение
    powerCombo.setModel(powerModel);
    // powerCombo stays empty until onPiezoChanged fills powerValues; VoltageRenderer draws its
    // Integer items.
    powerCombo.setEditable(false);
    ((JTextField) powerCombo.getEditor().getEditorComponent()).setDisabledTextColor(Color.BLACK);
    powerCombo.setRenderer(new VoltageRenderer());

    // ISA
    isaCombo.setModel(isaModel);
    // isaCombo shows isaItems, strings such as "24 (5)". actionPerformed copies their leading
    // number into the power combo.
    isaCombo.setEditable(false);
    ((JTextField) isaCombo.getEditor().getEditorComponent()).setDisabledTextColor(Color.BLACK);
    isaCombo.setRenderer(new IsaRenderer());

    // Piezo
    piezoCombo.setModel(new DefaultComboBoxModel<>(SwingHelper.injectorTypes));
    // The piezo combo index itself becomes piezoType, so the order of SwingHelper.injectorTypes
    // must match the index values stored on injectors.
    piezoCombo.setRenderer(new PiezoTypeRenderer());

    // производитель
    manufacturerCombo.setModel(new DefaultComboBoxModel<>(Arrays.copyOfRange(SwingHelper.manufacturers, 1, 5)));
    // copyOfRange(manufacturers, 1, 5) takes entries 1 through 4, so entry 0 of the manufacturer
    // table never appears in this combo.
    manufacturerCombo.setRenderer(new ManufacturerRenderer());

    // тип открытия
    openTypeCombo.setModel(openTypeModel);
    // Items come from openTypeItems, which onPowerChanged refills.
    openTypeCombo.setRenderer(new OpenTypeRenderer());

    // тест
    testCombo.setModel(new DefaultComboBoxModel<>(SwingHelper.connectorTypes));
    // onTestSelectionChanged selects an entry here by matching the first letters of the test name
    // against connectorTypes.
    testCombo.setRenderer(new TestConnectorRenderer());

    // фильтрация форсунок
    filterField.addKeyListener(new KeyAdapter() {

      // After every key release the filter is re-applied and the first match selected.
      // clearSelection first fires the selection listener with no selection, which reloads the
      // test table with no injector, before setSelectedIndex(0) loads the first match. An empty
      // result leaves the table in that no-injector state.
      @Override
      public final void keyReleased(KeyEvent e) {
        super.keyReleased(e);
        injectorFilterModel.refresh();
        injectorList.clearSelection();
        if (injectorList.getModel().getSize() > 0) {
          injectorList.setSelectedIndex(0);
        }
      }
    });

    // Accepts an injector when the upper-cased filter text is a substring of its upper-cased name,
    // open type, manufacturer name (looked up by injectorType index) or voltage class (looked up
    // by actuationProfile index). An empty filter accepts every injector. For example, the filter
    // 12 keeps any injector whose name, open type or those two looked-up names contain 12.
    injectorFilterModel.setFilter(new FilteredInjectorModel.InjectorFilter() {

      private JTextField field = filterField;

      @Override
      public final boolean accept(Object obj) {
        final String filter = field.getText().toUpperCase();
        if (filter != null && !filter.isEmpty()) {
          Injector injector = (Injector) obj;
          if (injector.getName().toUpperCase().contains(filter)) {
            return true;
          }
          if (injector.getOpenType().toUpperCase().contains(filter)) {
            return true;
          }
          if (SwingHelper.manufacturers[injector.getInjectorType().intValue()].toUpperCase().contains(filter)) {
            return true;
          }
          if (SwingHelper.voltageClasses[injector.getActuationProfile().intValue()].toUpperCase().contains(filter)) {
            return true;
          }
          return false;
        }
        return true;
      }
    });

    // список форсунок
    injectorList.setCellRenderer(new DefaultListCellRenderer() {

      @Override
      public final Component getListCellRendererComponent(JList<?> list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
        // The label text is the injector name rather than its toString, and a null value renders
        // as an empty row.
        JLabel label = (JLabel) super.getListCellRendererComponent(list, value == null ? "" : ((Injector) value).getName(), index, isSelected, cellHasFocus);
        label.setText(value == null ? "" : ((Injector) value).getName());
        label.setOpaque(true);

        // Colours are read from UIManager keys of the installed look and feel and copied into new
        // Color objects before use.
        if (isSelected) {
          label.setBackground(new Color(UIManager.getColor("List[Selected].textBackground").getRGB()));
          label.setForeground(new Color(UIManager.getColor("List[Selected].textForeground").getRGB()));
        } else {
          label.setBackground(new Color(UIManager.getColor("List.background").getRGB()));
          label.setForeground(new Color(UIManager.getColor("List.foreground").getRGB()));
        }
        // пользовательские форсунки выделяются цветом кнопки добавления
        if (value != null && ((Injector) value).isExt()) {
          // User-added injectors (isExt) take the add button's background, darker when selected.
          // Changing that button's colour in initComponents therefore changes this highlight too.
          label.setBackground(addInjectorButton.getBackground());
          if (isSelected) {
            label.setBackground(label.getBackground().darker());
            label.setForeground(label.getForeground().brighter());
          }
        }
        return label;
      }
    });

    // слушатель выбора форсунки
    injectorList.addListSelectionListener(new ListSelectionListener() {

      // Rebuilds all state tied to the selected injector. It clears per-injector parameters,
      // rebuilds the ISA choices and pushes the injector's values into the parameter combos. It
      // then reloads the injector's test plan, selects a test row and schedules a send. Nothing
      // happens until the constructor has finished.
      @Override
      public final void valueChanged(ListSelectionEvent e) {
        if (!initialized) {
          return;
        }
        // A table cell still being edited is committed now, writing into the current TestPlan row
        // before the plan is reloaded for another injector.
        if (testTable.isEditing()) {
          testTable.getCellEditor().stopCellEditing();
        }
        monitor.clearTestState();

        // These fields go back to null so sendTest cannot send the previous injector's values. The
        // combo events and the test selection below fill them again.
        injectorTypeName = null;
        power = null;
        openTypeId = null;
        injectorName = null;
        testName = null;
        duration = null;
        pressure = null;

        StringBuilder sb = new StringBuilder();

        // The delete button and both test buttons are disabled here and re-enabled below only for
        // user-added injectors.
        deleteInjectorButton.setEnabled(false);
        addTestButton.setEnabled(false);
        deleteTestButton.setEnabled(false);
        testTable.clearSelection();

        if (injectorList.getSelectedIndex() >= 0) {
          Injector injector = (Injector) injectorList.getSelectedValue();

          // список значений ISA: имена, напряжения и времена разделены '+', элементы ';'
          isaItems.clear();
          // The "-" entry stays at index 0 as the no-ISA choice.
          isaItems.add("-");
          String[] parts;
          // Parts are read position by position up to the shortest list, and a value that is empty
          // or contains '-' is skipped. For example, "a;b+24;-+5;7" gives names [a, b], values
          // [24, -] and times [5, 7], and adds only "24 (5)". Text with fewer than three parts
          // adds nothing.
          if (injector != null && injector.getIsa() != null && !injector.getIsa().isEmpty()
              && (parts = injector.getIsa().split("\\+")).length >= 3) {
            final String[] names = parts[0].split("\\;");
            final String[] values = parts[1].split("\\;");
            final String[] times = parts[2].split("\\;");
            for (int j = 0; j < Math.min(names.length, Math.min(values.length, times.length)); j++) {
              if (!values[j].isEmpty() && !values[j].contains("-")) {
                isaItems.add(values[j] + " (" + times[j] + ")");
              }
            }
          }

          isaCombo.setSelectedIndex(0);
          // With only the "-" entry, the combo is deselected and the ISA label, combo and panel
          // are hidden; otherwise they are shown.
          if (isaItems.size() <= 1) {
            isaCombo.setSelectedIndex(-1);
            isaCombo.setVisible(false);
            isaLabel.setVisible(false);
            isaPanel.setVisible(false);
          } else {
            isaCombo.setVisible(true);
            isaLabel.setVisible(true);
            isaPanel.setVisible(true);
            // Reinstalls the combo's UI after isaItems changed, since the model fired no event for
            // that change.
            isaCombo.updateUI();
          }

          // Selecting items on a JComboBox fires its action listeners, so the two selections below
          // run onManufacturerChanged and onPiezoChanged. These refill the power list and select a
          // power. That in turn runs onPowerChanged, which refills the open types and selects one.
          injectorTypeName = SwingHelper.manufacturers[injector.getInjectorType().intValue()];
          piezoType = injector.getPiezo();
          injectorName = injector.getName();
          power = injector.getPower();
          openTypeId = injector.getOpenTypeID();
          manufacturerCombo.setSelectedItem(injectorTypeName);
          piezoCombo.setSelectedIndex(piezoType);

          // описание форсунки
          sb.append("<html><b>");
          sb.append(SwingHelper.manufacturers[injector.getInjectorType().intValue()]);
          sb.append(" ");
          // PIEZO is appended only when getPiezo() is 1.
          sb.append(injector.getPiezo().intValue() == 1 ? "PIEZO" : "");
          sb.append("<br>&nbsp;");
          sb.append(injector.getName());
          if (injector.getOpenTypeID() != null && injector.getOpenTypeID().intValue() > 0) {
            sb.append("<br>&nbsp;");
            sb.append(InjectorType.getNameById(injector.getOpenTypeID()));
          }
          // The voltage is appended only when it lies in 2..24, so a 12 V injector shows " 12V"
          // while a piezo value such as 125 is left out.
          if (injector.getPower() > 1 && injector.getPower() <= 24) {
            sb.append(" ");
            sb.append(injector.getPower());
            sb.append("V");
          }
          sb.append("</b></html>");

          if (injector.isExt()) {
            deleteInjectorButton.setEnabled(true);
            addTestButton.setEnabled(true);
          }

          // Loads the plan for this injector id, passing isExt along to TestPlan.reload.
          testTableModel.reloadTestPlan(injector.isExt(), injector.getID());

          // выбрать первый тест EM
          for (int j = 0; j < TestPlan.data.size(); j++) {
            // j indexes TestPlan.data in model order and is converted to a view row before
            // scrolling and selecting. The selection fires onTestSelectionChanged, which copies
            // the row into the parameters.
            if (TestPlan.data.get(j).getName().contains("EM")) {
              testTable.scrollRectToVisible(testTable.getCellRect(testTable.convertRowIndexToView(j), testTable.convertColumnIndexToView(0), true));
              testTable.getSelectionModel().setSelectionInterval(testTable.convertRowIndexToView(j), testTable.convertRowIndexToView(j));
              break;
            }
          }

          // если не найдено, то выбираем первую запись
          if (testTable.getSelectedRow() < 0 && testTable.getRowCount() > 0) {
            // Fallback when no name contains EM: view row 0 is selected if the table has rows. An
            // empty plan leaves no test selected, so sendTest stays blocked by the null test
            // fields.
            testTable.scrollRectToVisible(testTable.getCellRect(testTable.convertRowIndexToView(0), testTable.convertColumnIndexToView(0), true));
            testTable.getSelectionModel().setSelectionInterval(testTable.convertRowIndexToView(0), testTable.convertRowIndexToView(0));
          }
        } else {
          // With no injector selected, the table is reloaded with Long.MIN_VALUE as the injector
          // id.
          testTableModel.reloadTestPlan(false, Long.MIN_VALUE);
        }

        // An empty builder means no injector is selected, and a fixed text is shown instead.
        injectorInfoLabel.setText(sb.length() > 0 ? sb.toString() : "\u041d\u0435 \u0443\u043a\u0430\u0437\u0430\u043d\u043e");

        scheduleSend();
      }
    });

    injectorList.addMouseListener(new MouseAdapter() {

      // A double click on a user-added injector opens its edit dialog. When the dialog reports
      // result 1, the same row is deselected and reselected so the selection listener runs again
      // and reloads the edited values. Library injectors ignore double clicks.
      @Override
      public final void mouseClicked(MouseEvent e) {
        Injector injector;
        if (injectorList.isEnabled() && injectorList.getSelectedIndex() >= 0 && e.getClickCount() == 2
            && (injector = (Injector) injectorList.getSelectedValue()).isExt()) {
          InjectorDialog dlg = new InjectorDialog(new JFrame(), injector);
          dlg.setVisible(true);
          if (dlg.result == 1) {
            int idx = injectorList.getSelectedIndex();
            injectorList.getSelectionModel().clearSelection();
            injectorList.getSelectionModel().setSelectionInterval(idx, idx);
            injectorList.setSelectedIndex(idx);
            injectorList.repaint();
            injectorList.requestFocusInWindow();
          }
        }
      }
    });

    injectorList.addKeyListener(new KeyAdapter() {

      // Enter on a user-added injector does what a double click does. Enter is consumed whenever
      // the list is enabled and has a selection, even for library injectors.
      @Override
      public final void keyPressed(KeyEvent e) {
        if (injectorList.isEnabled() && injectorList.getSelectedIndex() >= 0 && e.getKeyCode() == KeyEvent.VK_ENTER) {
          Injector injector = (Injector) injectorList.getSelectedValue();
          if (injector.isExt() && injectorList.getSelectedValue() != null) {
            InjectorDialog dlg = new InjectorDialog(new JFrame(), injector);
            dlg.setVisible(true);
            if (dlg.result == 1) {
              int idx = injectorList.getSelectedIndex();
              injectorList.getSelectionModel().clearSelection();
              injectorList.getSelectionModel().setSelectionInterval(-1, -1);
              injectorList.getSelectionModel().setSelectionInterval(idx, idx);
              injectorList.setSelectedIndex(idx);
              injectorList.repaint();
              injectorList.requestFocusInWindow();
            }
          }
          e.consume();
        }
      }
    });

    // слушатель выбора теста
    testTable.getSelectionModel().addListSelectionListener(new ListSelectionListener() {

      @Override
      public final void valueChanged(ListSelectionEvent e) {
        // Every selection change in the table goes through onTestSelectionChanged, including
        // programmatic ones made by the injector listener.
        onTestSelectionChanged();
      }
    });

    testTable.addMouseListener(new MouseAdapter() {

      // A double press on a row of a user-added injector opens the impulse edit dialog for the
      // plan at that row's model index. The selection is cleared after the dialog closes. It is
      // restored at the same view row only when the dialog reports result 1, which also re-fires
      // onTestSelectionChanged with the edited values.
      @Override
      public final void mousePressed(MouseEvent e) {
        if (testTable.isEnabled() && e.getClickCount() == 2 && testTable.getSelectedRow() >= 0) {
          if (((Injector) injectorList.getSelectedValue()).isExt()) {
            if (injectorList.getSelectedValue() != null && testTable.getSelectedRow() >= 0) {
              int row = testTable.getSelectedRow();
              TestPlan plan = TestPlan.data.get(testTable.convertRowIndexToModel(testTable.getSelectedRow()));
              ImpulseEditDialog dlg = new ImpulseEditDialog(new JFrame(), plan);
              dlg.setVisible(true);
              testTable.clearSelection();
              if (dlg.result == 1) {
                testTableModel.fireTableDataChanged();
                testTable.repaint();
                testTable.getSelectionModel().setSelectionInterval(row, row);
                testTable.requestFocusInWindow();
              }
            }
            e.consume();
            return;
          }
        } else {
          super.mousePressed(e);
        }
      }
    });

    testTable.addKeyListener(new KeyAdapter() {

      @Override
      public final void keyPressed(KeyEvent e) {
        // Enter on a selected row of a user-added injector opens the same dialog. After result 1
        // the table is refreshed and the row reselected.
        if (testTable.isEnabled() && e.getKeyCode() == KeyEvent.VK_ENTER) {
          if (injectorList.getSelectedValue() != null && testTable.getSelectedRow() >= 0
              && ((Injector) injectorList.getSelectedValue()).isExt()) {
            int row = testTable.getSelectedRow();
            TestPlan plan = TestPlan.data.get(testTable.convertRowIndexToModel(testTable.getSelectedRow()));
            ImpulseEditDialog dlg = new ImpulseEditDialog(new JFrame(), plan);
            dlg.setVisible(true);
            if (dlg.result == 1) {
              testTableModel.fireTableDataChanged();
              testTable.clearSelection();
              testTable.repaint();
              testTable.getSelectionModel().setSelectionInterval(row, row);
              testTable.requestFocusInWindow();
            }
            return;
          }
        } else {
          super.keyPressed(e);
        }
      }
    });

    // Combo contents come from SwingHelper tables chosen by autoMode, and the constructor and
    // onTestSelectionChanged look up indexes in the matching tables. Each combo's filler and
    // lookup table must stay paired.
    SwingHelper.setupVoltageCombo(frequencyCombo, autoMode);
    frequencyCombo.setRenderer(new InjectionFrequencyRenderer());

    if (!autoMode) {
      SwingHelper.setupDurationCombo(jumpFrequencyCombo);
    } else {
      SwingHelper.setupTimeStepCombo(jumpFrequencyCombo);
    }
    jumpFrequencyCombo.setRenderer(new InjectionCountRenderer());

    // jumpCountCombo is looked up in SwingHelper.stepValues, both below and in
    // onTestSelectionChanged.
    SwingHelper.setupResistanceCombo(jumpCountCombo);
    jumpCountCombo.setRenderer(new InjectionsBeforeShutterRenderer());

    // Saved frame, split and column states are applied here. The column-0 limits below come after
    // restoring, so a saved width cannot widen that column.
    SwingHelper.restoreFrameState(this);
    SwingHelper.restoreSplitPane(splitPane);
    SwingHelper.restoreTableColumns(testTable);

    // Column 0 holds the plan's item number and is pinned to 32 pixels.
    testTable.getColumnModel().getColumn(0).setMaxWidth(32);
    testTable.getColumnModel().getColumn(0).setMinWidth(32);
    testTable.getColumnModel().getColumn(0).setPreferredWidth(32);

    // редакторы ячеек таблицы
    for (int j = 0; j < testTable.getColumnCount(); j++) {
      // Every column gets its own FormattedCellEditor over a fresh text field, and edits are
      // committed through TestPlanTableModel.setValueAt.
      testTable.getColumnModel().getColumn(j).setCellEditor(new FormattedCellEditor(new JTextField()));
    }
    // рендереры
    IntegerCellRenderer integerRenderer = new IntegerCellRenderer();
    DecimalCellRenderer decimalRenderer = new DecimalCellRenderer();
    TextCellRenderer textRenderer = new TextCellRenderer();
    // Renderers follow getColumnClass: integer renderers for item, pressure and duration, text for
    // the name, and DecimalCellRenderer for the two Double columns.
    testTable.getColumnModel().getColumn(0).setCellRenderer(integerRenderer);
    testTable.getColumnModel().getColumn(1).setCellRenderer(textRenderer);
    testTable.getColumnModel().getColumn(2).setCellRenderer(integerRenderer);
    testTable.getColumnModel().getColumn(3).setCellRenderer(integerRenderer);
    testTable.getColumnModel().getColumn(4).setCellRenderer(decimalRenderer);
    testTable.getColumnModel().getColumn(5).setCellRenderer(decimalRenderer);
    testTable.setRowHeight(32);

    monitor.addListener(new PropertyChangeListener() {

      // Handles every controller property event by name. After the branch for the event, the state
      // label and start button are refreshed for every event.
      @Override
      public final void propertyChange(PropertyChangeEvent evt) {
        String propertyName = evt.getPropertyName();
        if ("checkPort".equals(propertyName)) {
          portRadio.setSelected((Boolean) evt.getNewValue());
          // An empty monitor.label leaves a fixed port caption.
          portRadio.setText(monitor.label.isEmpty() ? "\u041f\u043e\u0440\u0442: " : monitor.label);
        } else if ("checkStand".equals(propertyName)) {
          standRadio.setSelected((Boolean) evt.getNewValue());
        } else if ("realPressure".equals(propertyName)) {
          pressureGauge.setGaugeValue(((Double) evt.getNewValue()).doubleValue());
        } else if ("temperatureTank".equals(propertyName)) {
          temperatureTank.setValue(((Double) evt.getNewValue()).doubleValue());
        } else if ("controllerState".equals(propertyName)) {
          // Level colour code: 1 when axisStatus[0] is 1, else 2 when axisStatus[1] is 1, else 0.
          temperatureTank.setLevelColor(monitor.axisStatus[0] == 1 ? 1 : monitor.axisStatus[1] == 1 ? 2 : 0);
        } else if ("power".equals(propertyName)) {
          // When an ISA entry is chosen, its text replaces the numeric power reading. With "-"
          // selected the text is cleared and the event's Double value is shown.
          if (isaCombo.getSelectedIndex() > 0) {
            powerGauge.setText(isaCombo.getSelectedItem().toString());
          } else {
            powerGauge.setText("");
            powerGauge.setValue(((Double) evt.getNewValue()).doubleValue());
          }
        } else if ("dutyDRV".equals(propertyName)) {
          dutyDrv.setValue(monitor.drvSealing);
        } else if ("injectorType".equals(propertyName)) {
          // The event carries four slot codes. Each check box shows the name PumpController gives
          // its code and turns dark red for -1, black for 0 and dark green for anything else.
          int[] types = (int[]) evt.getNewValue();
          injector1Check.setText(PumpController.getInjectorTypeName(types[0]));
          injector2Check.setText(PumpController.getInjectorTypeName(types[1]));
          injector3Check.setText(PumpController.getInjectorTypeName(types[2]));
          injector4Check.setText(PumpController.getInjectorTypeName(types[3]));
          injector1Check.setForeground(types[0] == -1 ? Color.RED.darker() : types[0] == 0 ? Color.BLACK : Color.GREEN.darker());
          injector2Check.setForeground(types[1] == -1 ? Color.RED.darker() : types[1] == 0 ? Color.BLACK : Color.GREEN.darker());
          injector3Check.setForeground(types[2] == -1 ? Color.RED.darker() : types[2] == 0 ? Color.BLACK : Color.GREEN.darker());
          injector4Check.setForeground(types[3] == -1 ? Color.RED.darker() : types[3] == 0 ? Color.BLACK : Color.GREEN.darker());
        } else if ("lastError".equals(propertyName)) {
          errorLabel.setText(String.format("<html><b>%s</b></html>", (String) evt.getNewValue()));
        } else if (!"suspended".equals(propertyName)) {
          // Every other event except suspended refreshes the pressure gauge caption. It is set
          // only when channelMap[0] is 100 or 91 and channelMap[1] is positive. The caption is one
          // of two fixed names chosen by channelMap[0], followed by channelMap[1] times 100; 91
          // and 18 give the second name and 1800.
          if (monitor.channelMap[0] != 100 && monitor.channelMap[0] != 91 || monitor.channelMap[1] <= 0) {
            pressureGauge.setLabelText("");
          } else {
            final String label = (monitor.channelMap[0] == 100 ? "BOSCH" : "DELPHI") + " " + monitor.channelMap[1] * 100;
            pressureGauge.setLabelText(label);
          }
        }
        // 35 - тест начат, 36 - тест окончен
        stateLabel.setText(monitor.pressure == 35 ? "\u043d\u0430\u0447\u0430\u0442"
            : monitor.pressure == 36 ? "\u043e\u043a\u043e\u043d\u0447\u0435\u043d" : "- - - - - -");

        // управление кнопкой старт
        if (!autoMode) {
          // Manual mode: start is enabled unless monitor.pressure is 35. While angleBuffer[0] is
          // 1, a warning is written to errorLabel and the handler returns. Once it is back to 0,
          // that exact warning text is recognised and cleared.
          startButton.setEnabled(monitor.pressure != 35);
          if (monitor.angleBuffer[0] == 1) {
            errorLabel.setText("\u041d\u0430\u0436\u0430\u0442\u043e \u043a\u043d\u043e\u043f\u043a\u0443 \u043c\u0435\u043d\u044e!");
            return;
          }
          if (errorLabel.getText().equals("\u041d\u0430\u0436\u0430\u0442\u043e \u043a\u043d\u043e\u043f\u043a\u0443 \u043c\u0435\u043d\u044e!")) {
            errorLabel.setText("");
            return;
          }
        } else if (startTask == null || startTask.isDone() || startTask.isCancelled()) {
          // Auto mode: start follows the 35 state only when no ISA task is in progress, so an ISA
          // run keeps start disabled until its task finishes.
          startButton.setEnabled(monitor.pressure != 35);
        }
      }
    });

    // Setting the initial combo selections fires their action handlers, which copy the values back
    // into frequency, jumpFrequency and jumpCount and schedule a send.
    if (!autoMode) {
      frequencyCombo.setSelectedIndex(SwingHelper.indexOfItem(SwingHelper.voltageValues, frequency));
      jumpFrequencyCombo.setSelectedIndex(SwingHelper.indexOfItem(SwingHelper.durationValues, jumpFrequency));
    } else {
      frequencyCombo.setSelectedItem(frequency);
      jumpFrequencyCombo.setSelectedIndex(SwingHelper.indexOfItem(SwingHelper.timeSteps, jumpFrequency));
    }
    jumpCountCombo.setSelectedIndex(SwingHelper.indexOfItem(SwingHelper.stepValues, jumpCount));

    // setSelected fires no action event, so pressureMode keeps its initial 3, the code this radio
    // maps to.
    onWorkModeRadio.setSelected(true);

    // initialized is still false here, so the valve-duty spinner starts disabled.
    valveDutySpinner.setEnabled(initialized && manualModeRadio.isSelected() && startButton.isEnabled());
    // From here on the selection handlers act on events.
    initialized = true;

    // отметить текущий размер шрифта в меню
    String currentFontSize;
    // Checks the menu item whose text equals the look-and-feel default font size and unchecks the
    // others. With a 12-point default, only "12" stays checked.
    if (UIManager.getLookAndFeelDefaults().getFont("defaultFont") != null
        && (currentFontSize = String.valueOf(UIManager.getLookAndFeelDefaults().getFont("defaultFont").getSize())) != null
        && !currentFontSize.isEmpty()) {
      for (int j = 0; j < fontSizeMenu.getItemCount(); j++) {
        if (fontSizeMenu.getItem(j) instanceof JCheckBoxMenuItem) {
          JCheckBoxMenuItem menuitem = (JCheckBoxMenuItem) fontSizeMenu.getItem(j);
          if (menuitem.getText().equals(currentFontSize)) {
            menuitem.setSelected(true);
          } else {
            menuitem.setSelected(false);
          }
        }
      }
    }

    // последнее значение фильтрации форсунок
    if (DatabaseManager2.getSetting("TXT_INJECTOR") != null) {
      // Restores the filter saved by exitApp and selects the first match. Because initialized is
      // already true, this selection runs the full injector handler. The block runs whenever the
      // setting exists, even when it is empty.
      filterField.setText(DatabaseManager2.getSetting("TXT_INJECTOR"));
      injectorFilterModel.refresh();
      injectorList.clearSelection();
      if (injectorList.getModel().getSize() > 0) {
        injectorList.setSelectedIndex(0);
      }
    }

    // The manual radio and the valve-duty controls are hidden in auto mode.
    manualModeRadio.setVisible(!autoMode);
    valveDutyLabel.setVisible(!autoMode);
    valveDutySpinner.setVisible(!autoMode);
    valveDutySeparator.setVisible(!autoMode);
  }

  /**
   * Creates every widget and lays them out. The left side of the split holds the injectors panel
   * (filter, list, description, buttons, slot panel and test table); the right side holds the
   * parameter grid and the start/stop panel. The status bar sits at the bottom, the sensor gauges
   * on the east and the menu bar on top. Most controls register this frame as action, focus or
   * change listener, so the dispatchers choose behaviour by comparing the event source with these
   * fields.
   */
  private void initComponents() {
    pressureModeGroup = new ButtonGroup();
    checkGroup = new ButtonGroup();
    splitPane = new JSplitPane();
    leftPanel = new JPanel();
    injectorsPanel = new JPanel();
    injectorScroll = new JScrollPane();
    // The list shows the filtered model, so its indexes refer to the filtered view.
    injectorList = new JList<>(injectorFilterModel);
    injectorBottomPanel = new JPanel();
    // A filler whose maximum width is 32767 takes up spare horizontal space in the bottom panel.
    injectorFiller = new Box.Filler(new Dimension(0, 0), new Dimension(0, 0), new Dimension(32767, 0));
    filterField = new JTextField();
    injectorInfoLabel = new JLabel();
    deleteInjectorButton = new JButton();
    addInjectorButton = new JButton();
    testsPanel = new JPanel();
    testScroll = new JScrollPane();
    testTable = new JTable();
    testButtonsPanel = new JPanel();
    deleteTestButton = new JButton();
    addTestButton = new JButton();
    testFiller = new Box.Filler(new Dimension(0, 0), new Dimension(0, 0), new Dimension(32767, 0));
    printButton = new JButton();
    slotsPanel = new JPanel();
    slot1Label = new JLabel();
    slot2Label = new JLabel();
    slot3Label = new JLabel();
    slot4Label = new JLabel();
    airGapButton = new JButton();
    connectionCheckButton = new JButton();
    injector1Check = new JCheckBox();
    injector2Check = new JCheckBox();
    injector3Check = new JCheckBox();
    injector4Check = new JCheckBox();
    currentTestPanel = new JPanel();
    currentTestInnerPanel = new JPanel();
    paramsScroll = new JScrollPane();
    paramsPanel = new JPanel();
    piezoCombo = new JComboBox<>();
    manufacturerLabel = new JLabel();
    testLabel = new JLabel();
    openTypeLabel = new JLabel();
    manufacturerCombo = new JComboBox<>();
    openTypeCombo = new JComboBox<>();
    piezoLabel = new JLabel();
    testCombo = new JComboBox<>();
    pressureSpinner = new JSpinner();
    pressureLabel = new JLabel();
    durationSpinner = new JSpinner();
    durationLabel = new JLabel();
    frequencyLabel = new JLabel();
    jumpFrequencyLabel = new JLabel();
    jumpCountLabel = new JLabel();
    frequencyCombo = new JComboBox<>();
    jumpFrequencyCombo = new JComboBox<>();
    jumpCountCombo = new JComboBox<>();
    separator1 = new JSeparator();
    separator2 = new JSeparator();
    separator3 = new JSeparator();
    separator4 = new JSeparator();
    bottomSeparator = new JSeparator();
    powerPanel = new JPanel();
    powerLabel = new JLabel();
    powerCombo = new JComboBox<>();
    isaLabel = new JLabel();
    isaCombo = new JComboBox<>();
    pressureModePanel = new JPanel();
    valveDutySeparator = new JSeparator();
    valveDutyLabel = new JLabel();
    valveDutySpinner = new JSpinner();
    manualModeRadio = new JRadioButton();
    constantModeRadio = new JRadioButton();
    pressureModeLabel = new JLabel();
    onWorkModeRadio = new JRadioButton();
    isaPanel = new JPanel();
    isaButton = new JButton();
    isaTimeLabel = new JLabel();
    isaTimeSpinner = new JSpinner();
    controlPanel = new JPanel();
    startButton = new JButton();
    stopButton = new JButton();
    stateTitleLabel = new JLabel();
    stateLabel = new JLabel();
    statusBar = new JPanel();
    errorLabel = new JLabel();
    portRadio = new JRadioButton();
    standRadio = new JRadioButton();
    eastPanel = new JPanel();
    sensorsPanel = new JPanel();
    powerGauge = new Power();
    dutyDrv = new DutyDRV();
    pressureGauge = new PressureGauge();
    temperatureTank = new TemperatureTank();
    sensorsFiller = new Box.Filler(new Dimension(0, 0), new Dimension(0, 0), new Dimension(32767, 32767));
    menuBar = new JMenuBar();
    fileMenu = new JMenu();
    exitItem = new JMenuItem();
    settingsMenu = new JMenu();
    setupItem = new JMenuItem();
    settingsSeparator = new JPopupMenu.Separator();
    fontSizeMenu = new JMenu();
    fontSize8Item = new JCheckBoxMenuItem();
    fontSize10Item = new JCheckBoxMenuItem();
    fontSize12Item = new JCheckBoxMenuItem();
    fontSize14Item = new JCheckBoxMenuItem();
    fontSize16Item = new JCheckBoxMenuItem();
    fontSize18Item = new JCheckBoxMenuItem();
    fontSize20Item = new JCheckBoxMenuItem();
    fontSize22Item = new JCheckBoxMenuItem();
    requisitesItem = new JMenuItem();
    testSettingsItem = new JMenuItem();
    extraMenu = new JMenu();
    resetControllerItem = new JMenuItem();
    releasePortItem = new JMenuItem();
    firmwareItem = new JMenuItem();

    // JFrame notifies window listeners before applying its default close operation. windowClosing
    // therefore runs exitApp, which saves state and ends the process, before EXIT_ON_CLOSE would
    // act.
    setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
    setName("FR_MAINMANUAL");
    setExtendedState(Frame.MAXIMIZED_BOTH);
    addWindowListener(this);

    splitPane.setDividerLocation(400);
    splitPane.setName("splitPaneTest");

    leftPanel.setLayout(new GridBagLayout());

    injectorsPanel.setBorder(BorderFactory.createTitledBorder("<html><b>\u0424\u043e\u0440\u0441\u0443\u043d\u043a\u0438:</b></html>"));

    injectorScroll.setViewportView(injectorList);

    injectorBottomPanel.setLayout(new GridBagLayout());
    GridBagConstraints gridBagConstraints;
    gridBagConstraints = new GridBagConstraints();
    gridBagConstraints.gridx = 0;
    gridBagConstraints.gridy = 0;
    gridBagConstraints.gridwidth = 3;
    gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
    gridBagConstraints.ipadx = 16;
    gridBagConstraints.weightx = 1.0;
    injectorBottomPanel.add(injectorFiller, gridBagConstraints);

    filterField.setToolTipText("\u0421\u0442\u0440\u043e\u043a\u0430 \u043f\u043e\u0438\u0441\u043a\u0430 (\u0444\u0438\u043b\u044c\u0442\u0440 \u043f\u043e \u043d\u0430\u0438\u043c\u0435\u043d\u043e\u0432\u0430\u043d\u0438\u044e/\u043e\u043f\u0438\u0441\u0430\u043d\u0438\u044e)");
    // Among the focus-registered components only this field is a JTextField, so it is the only one
    // whose text the focus handlers select or deselect.
    filterField.addFocusListener(this);

    // Bold and three points larger than the label's default font.
    injectorInfoLabel.setFont(injectorInfoLabel.getFont().deriveFont(injectorInfoLabel.getFont().getStyle() | Font.BOLD, injectorInfoLabel.getFont().getSize() + 3));
    injectorInfoLabel.setForeground(Color.blue);
    injectorInfoLabel.setText("\u041e\u043f\u0438\u0441\u0430\u043d\u0438\u0435 \u0444\u043e\u0440\u0441\u0443\u043d\u043a\u0438");
    injectorInfoLabel.setBorder(BorderFactory.createTitledBorder(null, "", TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION,
        new Font("sansserif", Font.BOLD, 12), new Color(0, 204, 204)));

    deleteInjectorButton.setBackground(new Color(255, 153, 153));
    deleteInjectorButton.setForeground(Color.white);
    deleteInjectorButton.setText("<html><b>-</b></html>");
    deleteInjectorButton.setToolTipText("\u0423\u0434\u0430\u043b\u0438\u0442\u044c \u0432\u044b\u0431\u0440\u0430\u043d\u043d\u0443\u044e \u0437\u0430\u043f\u0438\u0441\u044c");
    deleteInjectorButton.addFocusListener(this);
    deleteInjectorButton.addActionListener(this);

    // This background colour is also what the list renderer uses to mark user-added injectors.
    addInjectorButton.setBackground(new Color(153, 255, 153));
    addInjectorButton.setForeground(Color.white);
    addInjectorButton.setText("<html><b>+</b></html>");
    addInjectorButton.setToolTipText("\u0414\u043e\u0431\u0430\u0432\u0438\u0442\u044c");
    addInjectorButton.addFocusListener(this);
    addInjectorButton.addActionListener(this);

    testsPanel.setBorder(BorderFactory.createTitledBorder("<html><b>\u0421\u043f\u0438\u0441\u043e\u043a \u0442\u0435\u0441\u0442\u043e\u0432:</b></html>"));
    testsPanel.setLayout(new GridBagLayout());

    // The table reads TestPlan.data through testTableModel. Cell selection lets single cells be
    // chosen for editing, while the selected row drives the parameters.
    testTable.setModel(testTableModel);
    testTable.setAutoResizeMode(JTable.AUTO_RESIZE_NEXT_COLUMN);
    testTable.setCellSelectionEnabled(true);
    testTable.setFillsViewportHeight(true);
    testTable.setName("tableTestPlan");
    testTable.setRowHeight(32);
    testTable.addFocusListener(this);
    testScroll.setViewportView(testTable);

    gridBagConstraints = new GridBagConstraints();
    gridBagConstraints.gridx = 0;
    gridBagConstraints.gridy = 1;
    gridBagConstraints.gridwidth = 2;
    gridBagConstraints.fill = GridBagConstraints.BOTH;
    gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
    gridBagConstraints.weightx = 1.0;
    gridBagConstraints.weighty = 1.0;
    testsPanel.add(testScroll, gridBagConstraints);

    testButtonsPanel.setLayout(new GridBagLayout());

    deleteTestButton.setBackground(new Color(255, 153, 153));
    deleteTestButton.setForeground(Color.white);
    deleteTestButton.setText("<html><b>-</b></html>");
    deleteTestButton.setToolTipText("\u0423\u0434\u0430\u043b\u0438\u0442\u044c \u0432\u044b\u0431\u0440\u0430\u043d\u043d\u0443\u044e \u0437\u0430\u043f\u0438\u0441\u044c");
    // Both test buttons start disabled; the injector and test selection handlers enable them only
    // for user-added injectors.
    deleteTestButton.setEnabled(false);
    deleteTestButton.addFocusListener(this);
    deleteTestButton.addActionListener(this);
    gridBagConstraints = new GridBagConstraints();
    gridBagConstraints.gridx = 3;
    gridBagConstraints.gridy = 0;
    gridBagConstraints.anchor = GridBagConstraints.EAST;
    gridBagConstraints.insets = new Insets(3, 3, 3, 3);
    testButtonsPanel.add(deleteTestButton, gridBagConstraints);

    addTestButton.setBackground(new Color(153, 255, 153));
    addTestButton.setForeground(Color.white);
    addTestButton.setText("<html><b>+</b></html>");
    addTestButton.setToolTipText("\u0414\u043e\u0431\u0430\u0432\u0438\u0442\u044c");
    addTestButton.setEnabled(false);
    addTestButton.addFocusListener(this);
    addTestButton.addActionListener(this);
    gridBagConstraints = new GridBagConstraints();
    gridBagConstraints.gridx = 4;
    gridBagConstraints.gridy = 0;
    gridBagConstraints.anchor = GridBagConstraints.EAST;
    gridBagConstraints.insets = new Insets(3, 3, 3, 3);
    testButtonsPanel.add(addTestButton, gridBagConstraints);

    gridBagConstraints = new GridBagConstraints();
    gridBagConstraints.gridx = 0;
    gridBagConstraints.gridy = 0;
    gridBagConstraints.gridwidth = 3;
    gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
    gridBagConstraints.ipadx = 16;
    gridBagConstraints.weightx = 1.0;
    gridBagConstraints.insets = new Insets(3, 3, 3, 3);
    testButtonsPanel.add(testFiller, gridBagConstraints);

    gridBagConstraints = new GridBagConstraints();
    gridBagConstraints.gridx = 0;
    gridBagConstraints.gridy = 2;
    gridBagConstraints.gridwidth = 2;
    gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
    gridBagConstraints.anchor = GridBagConstraints.LINE_END;
    gridBagConstraints.insets = new Insets(6, 6, 6, 6);
    testsPanel.add(testButtonsPanel, gridBagConstraints);

    // actionPerformed opens a report for the selected injector from this button.
    printButton.setText("\u041f\u0435\u0447\u0430\u0442\u044c");
    printButton.addActionListener(this);

    slotsPanel.setAutoscrolls(true);
    slotsPanel.setLayout(new GridBagLayout());

    // The slot grid alternates labels and check boxes: labels 1..4 at columns 0, 2, 4 and 6, and
    // check boxes at 1, 3, 5 and 7 on row 1. The connection-check button on row 0 and the air-gap
    // button on row 2 span all eight columns.
    slot1Label.setFont(slot1Label.getFont().deriveFont(slot1Label.getFont().getStyle() | Font.BOLD, slot1Label.getFont().getSize() - 2));
    slot1Label.setText("1");
    slot1Label.setBorder(BorderFactory.createEtchedBorder());
    gridBagConstraints = new GridBagConstraints();
    gridBagConstraints.gridx = 0;
    gridBagConstraints.gridy = 1;
    gridBagConstraints.fill = GridBagConstraints.BOTH;
    gridBagConstraints.weighty = 1.0;
    slotsPanel.add(slot1Label, gridBagConstraints);

    slot2Label.setFont(slot2Label.getFont().deriveFont(slot2Label.getFont().getStyle() | Font.BOLD, slot2Label.getFont().getSize() - 2));
    slot2Label.setText("2");
    slot2Label.setBorder(BorderFactory.createEtchedBorder());
    gridBagConstraints = new GridBagConstraints();
    gridBagConstraints.gridx = 2;
    gridBagConstraints.gridy = 1;
    gridBagConstraints.fill = GridBagConstraints.BOTH;
    gridBagConstraints.weighty = 1.0;
    slotsPanel.add(slot2Label, gridBagConstraints);

    slot3Label.setFont(slot3Label.getFont().deriveFont(slot3Label.getFont().getStyle() | Font.BOLD, slot3Label.getFont().getSize() - 2));
    slot3Label.setText("3");
    slot3Label.setBorder(BorderFactory.createEtchedBorder());
    gridBagConstraints = new GridBagConstraints();
    gridBagConstraints.gridx = 4;
    gridBagConstraints.gridy = 1;
    gridBagConstraints.fill = GridBagConstraints.BOTH;
    gridBagConstraints.weighty = 1.0;
    slotsPanel.add(slot3Label, gridBagConstraints);

    slot4Label.setFont(slot4Label.getFont().deriveFont(slot4Label.getFont().getStyle() | Font.BOLD, slot4Label.getFont().getSize() - 2));
    slot4Label.setText("4");
    slot4Label.setBorder(BorderFactory.createEtchedBorder());
    gridBagConstraints = new GridBagConstraints();
    gridBagConstraints.gridx = 6;
    gridBagConstraints.gridy = 1;
    gridBagConstraints.fill = GridBagConstraints.BOTH;
    gridBagConstraints.weighty = 1.0;
    slotsPanel.add(slot4Label, gridBagConstraints);

    airGapButton.setText("\u041f\u0440\u043e\u0432\u0435\u0440\u043a\u0430 \u0432\u043e\u0437\u0434\u0443\u0448\u043d\u043e\u0433\u043e \u0437\u0430\u0437\u043e\u0440\u0430");
    airGapButton.addActionListener(this);
    gridBagConstraints = new GridBagConstraints();
    gridBagConstraints.gridx = 0;
    gridBagConstraints.gridy = 2;
    gridBagConstraints.gridwidth = 8;
    gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
    slotsPanel.add(airGapButton, gridBagConstraints);

    connectionCheckButton.setText("\u0410\u043d\u0430\u043b\u0438\u0437 \u0441\u043e\u0435\u0434\u0438\u043d\u0435\u043d\u0438\u0439");
    connectionCheckButton.addActionListener(this);
    gridBagConstraints = new GridBagConstraints();
    gridBagConstraints.gridx = 0;
    gridBagConstraints.gridy = 0;
    gridBagConstraints.gridwidth = 8;
    gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
    slotsPanel.add(connectionCheckButton, gridBagConstraints);

    injector1Check.setBackground(Color.lightGray);
    // All four slot check boxes share checkGroup, so at most one is selected. onAirGap measures
    // the selected slot, and onConnectionCheck clears the group.
    checkGroup.add(injector1Check);
    injector1Check.setFont(injector1Check.getFont().deriveFont(injector1Check.getFont().getStyle() | Font.BOLD));
    injector1Check.setText("- - -");
    injector1Check.setBorder(BorderFactory.createEtchedBorder());
    injector1Check.setBorderPainted(true);
    gridBagConstraints = new GridBagConstraints();
    gridBagConstraints.gridx = 1;
    gridBagConstraints.gridy = 1;
    gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
    gridBagConstraints.weightx = 1.0;
    gridBagConstraints.weighty = 1.0;
    slotsPanel.add(injector1Check, gridBagConstraints);

    injector2Check.setBackground(Color.lightGray);
    checkGroup.add(injector2Check);
    injector2Check.setFont(injector2Check.getFont().deriveFont(injector2Check.getFont().getStyle() | Font.BOLD));
    injector2Check.setText("- - -");
    injector2Check.setBorder(BorderFactory.createEtchedBorder());
    injector2Check.setBorderPainted(true);
    gridBagConstraints = new GridBagConstraints();
    gridBagConstraints.gridx = 3;
    gridBagConstraints.gridy = 1;
    gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
    gridBagConstraints.weightx = 1.0;
    gridBagConstraints.weighty = 1.0;
    slotsPanel.add(injector2Check, gridBagConstraints);

    injector3Check.setBackground(Color.lightGray);
    checkGroup.add(injector3Check);
    injector3Check.setFont(injector3Check.getFont().deriveFont(injector3Check.getFont().getStyle() | Font.BOLD));
    injector3Check.setText("- - -");
    injector3Check.setBorder(BorderFactory.createEtchedBorder());
    injector3Check.setBorderPainted(true);
    gridBagConstraints = new GridBagConstraints();
    gridBagConstraints.gridx = 5;
    gridBagConstraints.gridy = 1;
    gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
    gridBagConstraints.weightx = 1.0;
    gridBagConstraints.weighty = 1.0;
    slotsPanel.add(injector3Check, gridBagConstraints);

    injector4Check.setBackground(Color.lightGray);
    checkGroup.add(injector4Check);
    injector4Check.setFont(injector4Check.getFont().deriveFont(injector4Check.getFont().getStyle() | Font.BOLD));
    injector4Check.setText("- - -");
    injector4Check.setBorder(BorderFactory.createEtchedBorder());
    injector4Check.setBorderPainted(true);
    gridBagConstraints = new GridBagConstraints();
    gridBagConstraints.gridx = 7;
    gridBagConstraints.gridy = 1;
    gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
    gridBagConstraints.weightx = 1.0;
    gridBagConstraints.weighty = 1.0;
    slotsPanel.add(injector4Check, gridBagConstraints);

    // Horizontally, the filter field and list share a 168-pixel column beside the description and
    // buttons, with slots, tests and the bottom filler spanning the width. Vertically, filter and
    // list sit beside the description, followed by slots, tests (taking spare height) and the
    // filler.
    GroupLayout injectorsLayout = new GroupLayout(injectorsPanel);
    injectorsPanel.setLayout(injectorsLayout);
    injectorsLayout.setHorizontalGroup(
      injectorsLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
      .addGroup(injectorsLayout.createSequentialGroup()
        .addGroup(injectorsLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
          .addComponent(injectorScroll, GroupLayout.PREFERRED_SIZE, 168, GroupLayout.PREFERRED_SIZE)
          .addComponent(filterField, GroupLayout.PREFERRED_SIZE, 168, GroupLayout.PREFERRED_SIZE))
        .addGroup(injectorsLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
          .addGroup(injectorsLayout.createSequentialGroup()
            .addGap(11, 11, 11)
            .addComponent(injectorInfoLabel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
          .addGroup(injectorsLayout.createSequentialGroup()
            .addGap(10, 10, 10)
            .addComponent(printButton)
            .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
            .addComponent(deleteInjectorButton, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
            .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
            .addComponent(addInjectorButton, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))))
      .addGroup(injectorsLayout.createSequentialGroup()
        .addContainerGap()
        .addGroup(injectorsLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
          .addComponent(injectorBottomPanel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
          .addGroup(GroupLayout.Alignment.TRAILING, injectorsLayout.createSequentialGroup()
            .addComponent(slotsPanel, GroupLayout.DEFAULT_SIZE, 367, Short.MAX_VALUE)
            .addContainerGap())))
      .addComponent(testsPanel, GroupLayout.PREFERRED_SIZE, 0, Short.MAX_VALUE)
    );
    injectorsLayout.setVerticalGroup(
      injectorsLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
      .addGroup(GroupLayout.Alignment.TRAILING, injectorsLayout.createSequentialGroup()
        .addGroup(injectorsLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
          .addGroup(injectorsLayout.createSequentialGroup()
            .addComponent(filterField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
            .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
            .addComponent(injectorScroll, GroupLayout.PREFERRED_SIZE, 97, GroupLayout.PREFERRED_SIZE))
          .addGroup(injectorsLayout.createSequentialGroup()
            .addComponent(injectorInfoLabel, GroupLayout.PREFERRED_SIZE, 94, GroupLayout.PREFERRED_SIZE)
            .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
            .addGroup(injectorsLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
              .addComponent(addInjectorButton, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
              .addComponent(deleteInjectorButton, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
              .addComponent(printButton))))
        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
        .addComponent(slotsPanel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
        .addComponent(testsPanel, GroupLayout.DEFAULT_SIZE, 302, Short.MAX_VALUE)
        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
        .addComponent(injectorBottomPanel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
        .addGap(0, 0, 0))
    );

    gridBagConstraints = new GridBagConstraints();
    gridBagConstraints.gridx = 0;
    gridBagConstraints.gridy = 1;
    gridBagConstraints.fill = GridBagConstraints.BOTH;
    gridBagConstraints.weightx = 1.0;
    gridBagConstraints.weighty = 1.0;
    // The injectors panel fills the whole left panel.
    leftPanel.add(injectorsPanel, gridBagConstraints);

    splitPane.setLeftComponent(leftPanel);

    currentTestPanel.setBorder(BorderFactory.createTitledBorder("\u0422\u0435\u043a\u0443\u0449\u0438\u0439 \u0442\u0435\u0441\u0442"));

    currentTestInnerPanel.setLayout(new GridBagLayout());

    // Parameter captions below are white text on opaque bevelled labels; sendTest later recolours
    // their text red or green.
    paramsPanel.setForeground(new Color(255, 255, 255));
    paramsPanel.setAutoscrolls(true);
    paramsPanel.setLayout(new GridBagLayout());

    piezoCombo.setFont(piezoCombo.getFont().deriveFont(piezoCombo.getFont().getStyle() | Font.BOLD));
    piezoCombo.setForeground(new Color(204, 0, 0));
    piezoCombo.addActionListener(this);
    gridBagConstraints = new GridBagConstraints();
    gridBagConstraints.gridx = 2;
    gridBagConstraints.gridy = 1;
    gridBagConstraints.gridwidth = 2;
    gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
    gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
    gridBagConstraints.insets = new Insets(0, 3, 0, 3);
    paramsPanel.add(piezoCombo, gridBagConstraints);

    manufacturerLabel.setFont(manufacturerLabel.getFont().deriveFont(manufacturerLabel.getFont().getStyle() | Font.BOLD, manufacturerLabel.getFont().getSize() - 2));
    manufacturerLabel.setForeground(new Color(255, 255, 255));
    manufacturerLabel.setHorizontalAlignment(SwingConstants.CENTER);
    manufacturerLabel.setText("\u041f\u0440\u043e\u0438\u0437\u0432\u043e\u0434\u0438\u0442\u0435\u043b\u044c");
    manufacturerLabel.setBorder(BorderFactory.createBevelBorder(BevelBorder.LOWERED));
    manufacturerLabel.setOpaque(true);
    gridBagConstraints = new GridBagConstraints();
    gridBagConstraints.gridx = 0;
    gridBagConstraints.gridy = 0;
    gridBagConstraints.gridwidth = 2;
    gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
    gridBagConstraints.anchor = GridBagConstraints.SOUTHWEST;
    gridBagConstraints.insets = new Insets(0, 3, 0, 3);
    paramsPanel.add(manufacturerLabel, gridBagConstraints);

    testLabel.setFont(testLabel.getFont().deriveFont(testLabel.getFont().getStyle() | Font.BOLD, testLabel.getFont().getSize() - 2));
    testLabel.setForeground(new Color(255, 255, 255));
    testLabel.setHorizontalAlignment(SwingConstants.CENTER);
    testLabel.setText("\u0422\u0435\u0441\u0442");
    testLabel.setBorder(BorderFactory.createBevelBorder(BevelBorder.LOWERED));
    testLabel.setOpaque(true);
    gridBagConstraints = new GridBagConstraints();
    gridBagConstraints.gridx = 0;
    gridBagConstraints.gridy = 4;
    gridBagConstraints.gridwidth = 2;
    gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
    gridBagConstraints.anchor = GridBagConstraints.SOUTHWEST;
    gridBagConstraints.weightx = 0.2;
    gridBagConstraints.insets = new Insets(0, 3, 0, 3);
    paramsPanel.add(testLabel, gridBagConstraints);

    openTypeLabel.setFont(openTypeLabel.getFont().deriveFont(openTypeLabel.getFont().getStyle() | Font.BOLD, openTypeLabel.getFont().getSize() - 2));
    openTypeLabel.setForeground(new Color(255, 255, 255));
    openTypeLabel.setHorizontalAlignment(SwingConstants.TRAILING);
    openTypeLabel.setText("\u0422\u0438\u043f \u043e\u0442\u0440\u044b\u0442\u0438\u044f");
    openTypeLabel.setBorder(BorderFactory.createBevelBorder(BevelBorder.LOWERED));
    openTypeLabel.setOpaque(true);
    gridBagConstraints = new GridBagConstraints();
    gridBagConstraints.gridx = 0;
    gridBagConstraints.gridy = 2;
    gridBagConstraints.gridwidth = 2;
    gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
    gridBagConstraints.insets = new Insets(0, 3, 0, 3);
    paramsPanel.add(openTypeLabel, gridBagConstraints);

    manufacturerCombo.setFont(manufacturerCombo.getFont().deriveFont(manufacturerCombo.getFont().getStyle() | Font.BOLD));
    // The constructor replaces this model with the manufacturer subset.
    manufacturerCombo.setModel(new DefaultComboBoxModel<>(new String[] { "Item 1", "Item 2", "Item 3", "Item 4" }));
    manufacturerCombo.addActionListener(this);
    gridBagConstraints = new GridBagConstraints();
    gridBagConstraints.gridx = 0;
    gridBagConstraints.gridy = 1;
    gridBagConstraints.gridwidth = 2;
    gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
    gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
    gridBagConstraints.insets = new Insets(0, 3, 0, 3);
    paramsPanel.add(manufacturerCombo, gridBagConstraints);

    openTypeCombo.setFont(openTypeCombo.getFont().deriveFont(openTypeCombo.getFont().getStyle() | Font.BOLD));
    openTypeCombo.addActionListener(this);
    gridBagConstraints = new GridBagConstraints();
    gridBagConstraints.gridx = 2;
    gridBagConstraints.gridy = 2;
    gridBagConstraints.gridwidth = 4;
    gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
    gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
    gridBagConstraints.insets = new Insets(0, 3, 0, 3);
    paramsPanel.add(openTypeCombo, gridBagConstraints);

    piezoLabel.setFont(piezoLabel.getFont().deriveFont(piezoLabel.getFont().getStyle() | Font.BOLD, piezoLabel.getFont().getSize() - 2));
    piezoLabel.setForeground(new Color(255, 255, 255));
    piezoLabel.setHorizontalAlignment(SwingConstants.CENTER);
    piezoLabel.setText("\u0422\u0438\u043f");
    piezoLabel.setBorder(BorderFactory.createBevelBorder(BevelBorder.LOWERED));
    piezoLabel.setOpaque(true);
    gridBagConstraints = new GridBagConstraints();
    gridBagConstraints.gridx = 2;
    gridBagConstraints.gridy = 0;
    gridBagConstraints.gridwidth = 2;
    gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
    gridBagConstraints.anchor = GridBagConstraints.SOUTHWEST;
    gridBagConstraints.insets = new Insets(0, 3, 0, 3);
    paramsPanel.add(piezoLabel, gridBagConstraints);

    testCombo.setFont(testCombo.getFont().deriveFont(testCombo.getFont().getStyle() | Font.BOLD));
    testCombo.addActionListener(this);
    gridBagConstraints = new GridBagConstraints();
    gridBagConstraints.gridx = 0;
    gridBagConstraints.gridy = 5;
    gridBagConstraints.gridwidth = 2;
    gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
    gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
    gridBagConstraints.weightx = 0.2;
    gridBagConstraints.insets = new Insets(0, 3, 0, 3);
    paramsPanel.add(testCombo, gridBagConstraints);

    pressureSpinner.setFont(pressureSpinner.getFont().deriveFont(pressureSpinner.getFont().getStyle() | Font.BOLD));
    // Range 0..1800 in steps of 10; stateChanged also rounds typed values up to a multiple of 10.
    pressureSpinner.setModel(new SpinnerNumberModel(0, 0, 1800, 10));
    // The # pattern shows whole numbers without grouping separators.
    pressureSpinner.setEditor(new JSpinner.NumberEditor(pressureSpinner, "#"));
    pressureSpinner.addChangeListener(this);
    gridBagConstraints = new GridBagConstraints();
    gridBagConstraints.gridx = 2;
    gridBagConstraints.gridy = 5;
    gridBagConstraints.gridwidth = 2;
    gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
    gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
    gridBagConstraints.weightx = 0.4;
    gridBagConstraints.insets = new Insets(0, 3, 0, 3);
    paramsPanel.add(pressureSpinner, gridBagConstraints);

    pressureLabel.setFont(pressureLabel.getFont().deriveFont(pressureLabel.getFont().getStyle() | Font.BOLD, pressureLabel.getFont().getSize() - 2));
    pressureLabel.setForeground(new Color(255, 255, 255));
    pressureLabel.setHorizontalAlignment(SwingConstants.CENTER);
    pressureLabel.setText("\u0414\u0430\u0432\u043b\u0435\u043d\u0438\u0435");
    pressureLabel.setBorder(BorderFactory.createBevelBorder(BevelBorder.LOWERED));
    pressureLabel.setOpaque(true);
    gridBagConstraints = new GridBagConstraints();
    gridBagConstraints.gridx = 2;
    gridBagConstraints.gridy = 4;
    gridBagConstraints.gridwidth = 2;
    gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
    gridBagConstraints.anchor = GridBagConstraints.SOUTHWEST;
    gridBagConstraints.weightx = 0.4;
    gridBagConstraints.insets = new Insets(0, 3, 0, 3);
    paramsPanel.add(pressureLabel, gridBagConstraints);

    durationSpinner.setFont(durationSpinner.getFont().deriveFont(durationSpinner.getFont().getStyle() | Font.BOLD));
    // Range 0..3000 in steps of 5; stateChanged raises typed values from 1 to 99 to 100 and rounds
    // up to a multiple of 5.
    durationSpinner.setModel(new SpinnerNumberModel(0, 0, 3000, 5));
    durationSpinner.setEditor(new JSpinner.NumberEditor(durationSpinner, "#"));
    durationSpinner.addChangeListener(this);
    gridBagConstraints = new GridBagConstraints();
    gridBagConstraints.gridx = 4;
    gridBagConstraints.gridy = 5;
    gridBagConstraints.gridwidth = 2;
    gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
    gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
    gridBagConstraints.weightx = 0.4;
    gridBagConstraints.insets = new Insets(0, 3, 0, 3);
    paramsPanel.add(durationSpinner, gridBagConstraints);

    durationLabel.setFont(durationLabel.getFont().deriveFont(durationLabel.getFont().getStyle() | Font.BOLD, durationLabel.getFont().getSize() - 2));
    durationLabel.setForeground(new Color(255, 255, 255));
    durationLabel.setHorizontalAlignment(SwingConstants.CENTER);
    durationLabel.setText("\u0412\u0440\u0435\u043c\u044f");
    durationLabel.setBorder(BorderFactory.createBevelBorder(BevelBorder.LOWERED));
    durationLabel.setOpaque(true);
    gridBagConstraints = new GridBagConstraints();
    gridBagConstraints.gridx = 4;
    gridBagConstraints.gridy = 4;
    gridBagConstraints.gridwidth = 2;
    gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
    gridBagConstraints.anchor = GridBagConstraints.SOUTHWEST;
    gridBagConstraints.weightx = 0.4;
    gridBagConstraints.insets = new Insets(0, 3, 0, 3);
    paramsPanel.add(durationLabel, gridBagConstraints);

    frequencyLabel.setFont(frequencyLabel.getFont().deriveFont(frequencyLabel.getFont().getStyle() | Font.BOLD, frequencyLabel.getFont().getSize() - 2));
    frequencyLabel.setForeground(new Color(255, 255, 255));
    frequencyLabel.setHorizontalAlignment(SwingConstants.TRAILING);
    frequencyLabel.setText("\u0427\u0430\u0441\u0442\u043e\u0442\u0430 \u0432\u043f\u0440\u044b\u0441\u043a\u043e\u0432");
    frequencyLabel.setBorder(BorderFactory.createBevelBorder(BevelBorder.LOWERED));
    frequencyLabel.setOpaque(true);
    gridBagConstraints = new GridBagConstraints();
    gridBagConstraints.gridx = 0;
    gridBagConstraints.gridy = 7;
    gridBagConstraints.gridwidth = 4;
    gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
    gridBagConstraints.insets = new Insets(0, 3, 0, 3);
    paramsPanel.add(frequencyLabel, gridBagConstraints);

    jumpFrequencyLabel.setFont(jumpFrequencyLabel.getFont().deriveFont(jumpFrequencyLabel.getFont().getStyle() | Font.BOLD, jumpFrequencyLabel.getFont().getSize() - 2));
    jumpFrequencyLabel.setForeground(new Color(255, 255, 255));
    jumpFrequencyLabel.setHorizontalAlignment(SwingConstants.TRAILING);
    jumpFrequencyLabel.setText("\u041a\u043e\u043b\u0438\u0447\u0435\u0441\u0442\u0432\u043e \u0432\u043f\u0440\u044b\u0441\u043a\u043e\u0432");
    jumpFrequencyLabel.setBorder(BorderFactory.createBevelBorder(BevelBorder.LOWERED));
    jumpFrequencyLabel.setOpaque(true);
    gridBagConstraints = new GridBagConstraints();
    gridBagConstraints.gridx = 0;
    gridBagConstraints.gridy = 8;
    gridBagConstraints.gridwidth = 4;
    gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
    gridBagConstraints.insets = new Insets(0, 3, 0, 3);
    paramsPanel.add(jumpFrequencyLabel, gridBagConstraints);

    jumpCountLabel.setFont(jumpCountLabel.getFont().deriveFont(jumpCountLabel.getFont().getStyle() | Font.BOLD, jumpCountLabel.getFont().getSize() - 2));
    jumpCountLabel.setForeground(new Color(255, 255, 255));
    jumpCountLabel.setHorizontalAlignment(SwingConstants.TRAILING);
    jumpCountLabel.setText("\u041a\u043e\u043b\u0438\u0447\u0435\u0441\u0442\u0432\u043e \u0432\u043f\u0440\u044b\u0441\u043a\u043e\u0432 \u0434\u043e \u0448\u0442\u043e\u0440\u043a\u0438");
    jumpCountLabel.setBorder(BorderFactory.createBevelBorder(BevelBorder.LOWERED));
    jumpCountLabel.setOpaque(true);
    gridBagConstraints = new GridBagConstraints();
    gridBagConstraints.gridx = 0;
    gridBagConstraints.gridy = 9;
    gridBagConstraints.gridwidth = 4;
    gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
    gridBagConstraints.insets = new Insets(0, 3, 0, 3);
    paramsPanel.add(jumpCountLabel, gridBagConstraints);

    frequencyCombo.setFont(frequencyCombo.getFont().deriveFont(frequencyCombo.getFont().getStyle() | Font.BOLD));
    // The constructor later passes this combo to SwingHelper.setupVoltageCombo.
    frequencyCombo.setModel(new DefaultComboBoxModel<>(new String[] { "Item 1", "Item 2", "Item 3", "Item 4" }));
    frequencyCombo.addActionListener(this);
    gridBagConstraints = new GridBagConstraints();
    gridBagConstraints.gridx = 4;
    gridBagConstraints.gridy = 7;
    gridBagConstraints.gridwidth = 2;
    gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
    gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
    gridBagConstraints.insets = new Insets(0, 3, 0, 3);
    paramsPanel.add(frequencyCombo, gridBagConstraints);

    jumpFrequencyCombo.setFont(jumpFrequencyCombo.getFont().deriveFont(jumpFrequencyCombo.getFont().getStyle() | Font.BOLD));
    // The constructor later passes this combo to a SwingHelper setup method chosen by autoMode.
    jumpFrequencyCombo.setModel(new DefaultComboBoxModel<>(new String[] { "Item 1", "Item 2", "Item 3", "Item 4" }));
    jumpFrequencyCombo.addActionListener(this);
    gridBagConstraints = new GridBagConstraints();
    gridBagConstraints.gridx = 4;
    gridBagConstraints.gridy = 8;
    gridBagConstraints.gridwidth = 2;
    gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
    gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
    gridBagConstraints.insets = new Insets(0, 3, 0, 3);
    paramsPanel.add(jumpFrequencyCombo, gridBagConstraints);

    jumpCountCombo.setFont(jumpCountCombo.getFont().deriveFont(jumpCountCombo.getFont().getStyle() | Font.BOLD));
    // The constructor later passes this combo to SwingHelper.setupResistanceCombo.
    jumpCountCombo.setModel(new DefaultComboBoxModel<>(new String[] { "Item 1", "Item 2", "Item 3", "Item 4" }));
    jumpCountCombo.addActionListener(this);
    gridBagConstraints = new GridBagConstraints();
    gridBagConstraints.gridx = 4;
    gridBagConstraints.gridy = 9;
    gridBagConstraints.gridwidth = 2;
    gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
    gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
    gridBagConstraints.insets = new Insets(0, 3, 0, 3);
    paramsPanel.add(jumpCountCombo, gridBagConstraints);

    gridBagConstraints = new GridBagConstraints();
    gridBagConstraints.gridx = 0;
    gridBagConstraints.gridy = 3;
    gridBagConstraints.gridwidth = 6;
    gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
    gridBagConstraints.weightx = 1.0;
    gridBagConstraints.insets = new Insets(6, 6, 6, 6);
    paramsPanel.add(separator1, gridBagConstraints);

    gridBagConstraints = new GridBagConstraints();
    gridBagConstraints.gridx = 0;
    gridBagConstraints.gridy = 6;
    gridBagConstraints.gridwidth = 6;
    gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
    gridBagConstraints.weightx = 1.0;
    gridBagConstraints.insets = new Insets(6, 6, 6, 6);
    paramsPanel.add(separator2, gridBagConstraints);

    gridBagConstraints = new GridBagConstraints();
    gridBagConstraints.gridx = 0;
    gridBagConstraints.gridy = 10;
    gridBagConstraints.gridwidth = 6;
    gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
    gridBagConstraints.weightx = 1.0;
    gridBagConstraints.insets = new Insets(6, 6, 6, 6);
    paramsPanel.add(separator3, gridBagConstraints);

    gridBagConstraints = new GridBagConstraints();
    gridBagConstraints.gridx = 4;
    gridBagConstraints.gridy = 0;
    paramsPanel.add(separator4, gridBagConstraints);

    gridBagConstraints = new GridBagConstraints();
    gridBagConstraints.gridx = 0;
    gridBagConstraints.gridy = 18;
    gridBagConstraints.gridwidth = 6;
    gridBagConstraints.fill = GridBagConstraints.BOTH;
    gridBagConstraints.anchor = GridBagConstraints.PAGE_START;
    gridBagConstraints.weightx = 1.0;
    gridBagConstraints.weighty = 1.0;
    gridBagConstraints.insets = new Insets(6, 6, 6, 6);
    paramsPanel.add(bottomSeparator, gridBagConstraints);

    powerPanel.setLayout(new GridBagLayout());

    powerLabel.setFont(powerLabel.getFont().deriveFont(powerLabel.getFont().getStyle() | Font.BOLD, powerLabel.getFont().getSize() - 2));
    powerLabel.setForeground(new Color(255, 255, 255));
    powerLabel.setHorizontalAlignment(SwingConstants.CENTER);
    powerLabel.setText("\u041d\u0430\u043f\u0440\u044f\u0436\u0435\u043d\u0438\u0435");
    powerLabel.setBorder(BorderFactory.createBevelBorder(BevelBorder.LOWERED));
    powerLabel.setOpaque(true);
    gridBagConstraints = new GridBagConstraints();
    gridBagConstraints.gridx = 0;
    gridBagConstraints.gridy = 0;
    gridBagConstraints.gridwidth = 2;
    gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
    gridBagConstraints.anchor = GridBagConstraints.SOUTHWEST;
    gridBagConstraints.weightx = 1.0;
    gridBagConstraints.weighty = 1.0;
    gridBagConstraints.insets = new Insets(0, 3, 0, 3);
    powerPanel.add(powerLabel, gridBagConstraints);

    powerCombo.setFont(powerCombo.getFont().deriveFont(powerCombo.getFont().getStyle() | Font.BOLD));
    powerCombo.addActionListener(this);
    gridBagConstraints = new GridBagConstraints();
    gridBagConstraints.gridx = 0;
    gridBagConstraints.gridy = 1;
    gridBagConstraints.gridwidth = 2;
    gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
    gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
    gridBagConstraints.weightx = 1.0;
    gridBagConstraints.weighty = 1.0;
    gridBagConstraints.insets = new Insets(0, 3, 0, 3);
    powerPanel.add(powerCombo, gridBagConstraints);

    isaLabel.setFont(isaLabel.getFont().deriveFont(isaLabel.getFont().getStyle() | Font.BOLD, isaLabel.getFont().getSize() - 2));
    isaLabel.setForeground(new Color(255, 255, 255));
    isaLabel.setHorizontalAlignment(SwingConstants.CENTER);
    isaLabel.setText("ISA");
    isaLabel.setBorder(BorderFactory.createBevelBorder(BevelBorder.LOWERED));
    isaLabel.setOpaque(true);
    gridBagConstraints = new GridBagConstraints();
    gridBagConstraints.gridx = 4;
    gridBagConstraints.gridy = 0;
    gridBagConstraints.gridwidth = 2;
    gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
    gridBagConstraints.anchor = GridBagConstraints.SOUTHWEST;
    gridBagConstraints.insets = new Insets(0, 3, 0, 3);
    powerPanel.add(isaLabel, gridBagConstraints);

    isaCombo.setFont(isaCombo.getFont().deriveFont(isaCombo.getFont().getStyle() | Font.BOLD));
    isaCombo.addActionListener(this);
    gridBagConstraints = new GridBagConstraints();
    gridBagConstraints.gridx = 4;
    gridBagConstraints.gridy = 1;
    gridBagConstraints.gridwidth = 2;
    gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
    gridBagConstraints.ipadx = 8;
    gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
    gridBagConstraints.insets = new Insets(0, 3, 0, 3);
    powerPanel.add(isaCombo, gridBagConstraints);

    gridBagConstraints = new GridBagConstraints();
    gridBagConstraints.gridx = 4;
    gridBagConstraints.gridy = 0;
    gridBagConstraints.gridwidth = 2;
    gridBagConstraints.gridheight = 2;
    gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
    // powerPanel holds power and ISA side by side and sits at column 4 across rows 0 and 1 of the
    // parameter grid.
    paramsPanel.add(powerPanel, gridBagConstraints);

    pressureModePanel.setLayout(new GridBagLayout());

    gridBagConstraints = new GridBagConstraints();
    gridBagConstraints.gridx = 0;
    gridBagConstraints.gridy = 4;
    gridBagConstraints.gridwidth = 6;
    gridBagConstraints.fill = GridBagConstraints.BOTH;
    gridBagConstraints.anchor = GridBagConstraints.PAGE_START;
    gridBagConstraints.insets = new Insets(6, 6, 6, 6);
    pressureModePanel.add(valveDutySeparator, gridBagConstraints);

    valveDutyLabel.setFont(valveDutyLabel.getFont().deriveFont(valveDutyLabel.getFont().getStyle() | Font.BOLD, valveDutyLabel.getFont().getSize() - 2));
    valveDutyLabel.setForeground(new Color(255, 255, 255));
    valveDutyLabel.setHorizontalAlignment(SwingConstants.CENTER);
    valveDutyLabel.setText("\u0421\u043a\u0432\u0430\u0436\u043d\u043e\u0441\u0442\u044c \u043a\u043b\u0430\u043f\u0430\u043d\u0430 \u0434\u0430\u0432\u043b\u0435\u043d\u0438\u044f (%)");
    valveDutyLabel.setBorder(BorderFactory.createBevelBorder(BevelBorder.LOWERED));
    valveDutyLabel.setOpaque(true);
    gridBagConstraints = new GridBagConstraints();
    gridBagConstraints.gridx = 0;
    gridBagConstraints.gridy = 5;
    gridBagConstraints.gridwidth = 4;
    gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
    pressureModePanel.add(valveDutyLabel, gridBagConstraints);

    valveDutySpinner.setFont(valveDutySpinner.getFont().deriveFont(valveDutySpinner.getFont().getStyle() | Font.BOLD));
    // Float model from 0.0 to 70.0 with step 0.4. stateChanged clamps to 6.0..70.0 and writes back
    // a Float, so the model keeps one number type.
    valveDutySpinner.setModel(new SpinnerNumberModel(Float.valueOf(6.0F), Float.valueOf(0.0F), Float.valueOf(70.0F), Float.valueOf(0.4F)));
    valveDutySpinner.setDoubleBuffered(true);
    // One decimal place.
    valveDutySpinner.setEditor(new JSpinner.NumberEditor(valveDutySpinner, "#.0"));
    valveDutySpinner.addChangeListener(this);
    gridBagConstraints = new GridBagConstraints();
    gridBagConstraints.gridx = 4;
    gridBagConstraints.gridy = 5;
    gridBagConstraints.gridwidth = 2;
    gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
    gridBagConstraints.insets = new Insets(0, 3, 0, 3);
    pressureModePanel.add(valveDutySpinner, gridBagConstraints);

    pressureModeGroup.add(manualModeRadio);
    manualModeRadio.setFont(manualModeRadio.getFont().deriveFont(manualModeRadio.getFont().getStyle() | Font.BOLD));
    // Selected here, but the constructor later selects the on-work radio instead.
    manualModeRadio.setSelected(true);
    manualModeRadio.setText("\u0420\u0443\u0447\u043d\u043e\u0439");
    manualModeRadio.setHorizontalAlignment(SwingConstants.TRAILING);
    manualModeRadio.setHorizontalTextPosition(SwingConstants.LEADING);
    manualModeRadio.addActionListener(this);
    gridBagConstraints = new GridBagConstraints();
    gridBagConstraints.gridx = 0;
    gridBagConstraints.gridy = 1;
    gridBagConstraints.gridwidth = 6;
    gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
    gridBagConstraints.anchor = GridBagConstraints.FIRST_LINE_END;
    gridBagConstraints.insets = new Insets(0, 3, 0, 3);
    pressureModePanel.add(manualModeRadio, gridBagConstraints);

    pressureModeGroup.add(constantModeRadio);
    constantModeRadio.setFont(constantModeRadio.getFont().deriveFont(constantModeRadio.getFont().getStyle() | Font.BOLD));
    constantModeRadio.setText("\u0414\u0435\u0440\u0436\u0438\u0442\u0441\u044f \u043f\u043e\u0441\u0442\u043e\u044f\u043d\u043d\u043e");
    constantModeRadio.setHorizontalAlignment(SwingConstants.TRAILING);
    constantModeRadio.setHorizontalTextPosition(SwingConstants.LEADING);
    constantModeRadio.addActionListener(this);
    gridBagConstraints = new GridBagConstraints();
    gridBagConstraints.gridx = 0;
    gridBagConstraints.gridy = 2;
    gridBagConstraints.gridwidth = 6;
    gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
    gridBagConstraints.anchor = GridBagConstraints.FIRST_LINE_END;
    gridBagConstraints.insets = new Insets(0, 3, 0, 3);
    pressureModePanel.add(constantModeRadio, gridBagConstraints);

    pressureModeLabel.setFont(pressureModeLabel.getFont().deriveFont(pressureModeLabel.getFont().getStyle() | Font.BOLD, pressureModeLabel.getFont().getSize() - 2));
    pressureModeLabel.setForeground(new Color(255, 255, 255));
    pressureModeLabel.setHorizontalAlignment(SwingConstants.CENTER);
    pressureModeLabel.setText("\u0420\u0435\u0436\u0438\u043c \u0443\u043f\u0440\u0430\u0432\u043b\u0435\u043d\u0438\u044f \u0434\u0430\u0432\u043b\u0435\u043d\u0438\u0435\u043c");
    pressureModeLabel.setToolTipText("\u0412\u0441\u0451 \u0447\u0442\u043e \u043d\u0438\u0436\u0435 -  \u0440\u0435\u0430\u0433\u0438\u0440\u0443\u0435\u0442 \u043d\u0430 \u043c\u044b\u0448\u043a\u0443 ...");
    pressureModeLabel.setBorder(BorderFactory.createBevelBorder(BevelBorder.LOWERED));
    pressureModeLabel.setOpaque(true);
    gridBagConstraints = new GridBagConstraints();
    gridBagConstraints.gridx = 0;
    gridBagConstraints.gridy = 0;
    gridBagConstraints.gridwidth = 6;
    gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
    gridBagConstraints.anchor = GridBagConstraints.SOUTHWEST;
    gridBagConstraints.weightx = 1.0;
    gridBagConstraints.insets = new Insets(0, 3, 0, 3);
    pressureModePanel.add(pressureModeLabel, gridBagConstraints);

    pressureModeGroup.add(onWorkModeRadio);
    onWorkModeRadio.setFont(onWorkModeRadio.getFont().deriveFont(onWorkModeRadio.getFont().getStyle() | Font.BOLD));
    onWorkModeRadio.setText("\u041f\u043e\u044f\u0432\u043b\u044f\u0435\u0442\u0441\u044f \u043f\u0440\u0438 \u0440\u0430\u0431\u043e\u0442\u0435");
    onWorkModeRadio.setHorizontalAlignment(SwingConstants.TRAILING);
    onWorkModeRadio.setHorizontalTextPosition(SwingConstants.LEADING);
    onWorkModeRadio.addActionListener(this);
    gridBagConstraints = new GridBagConstraints();
    gridBagConstraints.gridx = 0;
    gridBagConstraints.gridy = 3;
    gridBagConstraints.gridwidth = 6;
    gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
    gridBagConstraints.anchor = GridBagConstraints.FIRST_LINE_END;
    gridBagConstraints.insets = new Insets(0, 3, 0, 3);
    pressureModePanel.add(onWorkModeRadio, gridBagConstraints);

    gridBagConstraints = new GridBagConstraints();
    gridBagConstraints.gridx = 0;
    gridBagConstraints.gridy = 11;
    gridBagConstraints.gridwidth = 4;
    gridBagConstraints.gridheight = 6;
    gridBagConstraints.fill = GridBagConstraints.BOTH;
    gridBagConstraints.weightx = 1.0;
    // The pressure-mode group takes columns 0..3 over six rows starting at row 11.
    paramsPanel.add(pressureModePanel, gridBagConstraints);

    isaPanel.setLayout(new GridBagLayout());

    isaButton.setBackground(new Color(255, 153, 0));
    isaButton.setFont(isaButton.getFont().deriveFont(isaButton.getFont().getStyle() | Font.BOLD, isaButton.getFont().getSize() + 4));
    isaButton.setText("ISA");
    isaButton.addActionListener(this);
    gridBagConstraints = new GridBagConstraints();
    gridBagConstraints.gridx = 0;
    gridBagConstraints.gridy = 2;
    gridBagConstraints.ipadx = 16;
    gridBagConstraints.ipady = 16;
    gridBagConstraints.insets = new Insets(6, 6, 6, 6);
    isaPanel.add(isaButton, gridBagConstraints);

    isaTimeLabel.setFont(isaTimeLabel.getFont().deriveFont(isaTimeLabel.getFont().getStyle() | Font.BOLD, isaTimeLabel.getFont().getSize() + 2));
    isaTimeLabel.setHorizontalAlignment(SwingConstants.CENTER);
    isaTimeLabel.setText("\u0412\u0440\u0435\u043c\u044f");
    gridBagConstraints = new GridBagConstraints();
    gridBagConstraints.gridx = 0;
    gridBagConstraints.gridy = 0;
    gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
    isaPanel.add(isaTimeLabel, gridBagConstraints);

    isaTimeSpinner.setFont(isaTimeSpinner.getFont().deriveFont(isaTimeSpinner.getFont().getStyle() | Font.BOLD));
    // ISA time 3..30, default 5. onIsaStart passes its value to IsaTestWorker.
    isaTimeSpinner.setModel(new SpinnerNumberModel(5, 3, 30, 1));
    gridBagConstraints = new GridBagConstraints();
    gridBagConstraints.gridx = 0;
    gridBagConstraints.gridy = 1;
    gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
    isaPanel.add(isaTimeSpinner, gridBagConstraints);

    gridBagConstraints = new GridBagConstraints();
    gridBagConstraints.gridx = 5;
    gridBagConstraints.gridy = 16;
    gridBagConstraints.gridwidth = 3;
    paramsPanel.add(isaPanel, gridBagConstraints);

    paramsScroll.setViewportView(paramsPanel);

    gridBagConstraints = new GridBagConstraints();
    gridBagConstraints.gridx = 0;
    gridBagConstraints.gridy = 0;
    gridBagConstraints.gridwidth = 2;
    gridBagConstraints.fill = GridBagConstraints.BOTH;
    // Gives the parameter scroll area 132 pixels of extra height.
    gridBagConstraints.ipady = 132;
    gridBagConstraints.weightx = 1.0;
    gridBagConstraints.weighty = 1.0;
    currentTestInnerPanel.add(paramsScroll, gridBagConstraints);

    controlPanel.setAutoscrolls(true);
    controlPanel.setLayout(new GridBagLayout());

    startButton.setBackground(new Color(51, 204, 0));
    startButton.setFont(startButton.getFont().deriveFont(startButton.getFont().getStyle() | Font.BOLD, startButton.getFont().getSize() + 8));
    startButton.setForeground(new Color(255, 255, 255));
    startButton.setText("\u041f\u0443\u0441\u043a");
    startButton.setMaximumSize(new Dimension(64, 64));
    startButton.setMinimumSize(new Dimension(64, 64));
    startButton.addActionListener(this);
    // Any property change on the start button, its enabled state included, reaches propertyChange.
    // That handler mirrors the state onto the menu bar and input panels, which is how disabling
    // start locks the form during a run.
    startButton.addPropertyChangeListener(this);
    gridBagConstraints = new GridBagConstraints();
    gridBagConstraints.fill = GridBagConstraints.BOTH;
    gridBagConstraints.weightx = 1.0;
    gridBagConstraints.weighty = 1.0;
    gridBagConstraints.insets = new Insets(6, 6, 6, 6);
    controlPanel.add(startButton, gridBagConstraints);

    stopButton.setBackground(new Color(255, 0, 0));
    stopButton.setFont(stopButton.getFont().deriveFont(stopButton.getFont().getStyle() | Font.BOLD, stopButton.getFont().getSize() + 8));
    stopButton.setForeground(new Color(255, 255, 255));
    stopButton.setText("\u0421\u0442\u043e\u043f");
    stopButton.setMaximumSize(new Dimension(64, 64));
    stopButton.setMinimumSize(new Dimension(64, 64));
    stopButton.addFocusListener(this);
    stopButton.addActionListener(this);
    // The stop button's property changes also reach propertyChange, which re-enables the panels
    // according to the controller state.
    stopButton.addPropertyChangeListener(this);
    gridBagConstraints = new GridBagConstraints();
    gridBagConstraints.fill = GridBagConstraints.BOTH;
    gridBagConstraints.weightx = 1.0;
    gridBagConstraints.weighty = 1.0;
    gridBagConstraints.insets = new Insets(6, 6, 6, 6);
    controlPanel.add(stopButton, gridBagConstraints);

    stateTitleLabel.setFont(stateTitleLabel.getFont().deriveFont(stateTitleLabel.getFont().getStyle() | Font.BOLD));
    stateTitleLabel.setHorizontalAlignment(SwingConstants.CENTER);
    stateTitleLabel.setText("\u0421\u043e\u0441\u0442\u043e\u044f\u043d\u0438\u0435");
    stateTitleLabel.setOpaque(true);
    gridBagConstraints = new GridBagConstraints();
    gridBagConstraints.gridx = 0;
    gridBagConstraints.gridy = 1;
    gridBagConstraints.fill = GridBagConstraints.BOTH;
    gridBagConstraints.insets = new Insets(6, 6, 6, 6);
    controlPanel.add(stateTitleLabel, gridBagConstraints);

    stateLabel.setFont(stateLabel.getFont().deriveFont(stateLabel.getFont().getStyle() | Font.BOLD));
    stateLabel.setForeground(Color.blue);
    stateLabel.setHorizontalAlignment(SwingConstants.CENTER);
    stateLabel.setText("- - - - - - -");
    gridBagConstraints = new GridBagConstraints();
    gridBagConstraints.gridx = 1;
    gridBagConstraints.gridy = 1;
    gridBagConstraints.fill = GridBagConstraints.BOTH;
    gridBagConstraints.insets = new Insets(6, 6, 6, 6);
    controlPanel.add(stateLabel, gridBagConstraints);

    GroupLayout currentTestLayout = new GroupLayout(currentTestPanel);
    currentTestPanel.setLayout(currentTestLayout);
    currentTestLayout.setHorizontalGroup(
      currentTestLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
      .addComponent(currentTestInnerPanel, GroupLayout.DEFAULT_SIZE, 409, Short.MAX_VALUE)
      .addComponent(controlPanel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
    );
    currentTestLayout.setVerticalGroup(
      currentTestLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
      .addGroup(currentTestLayout.createSequentialGroup()
        .addComponent(currentTestInnerPanel, GroupLayout.DEFAULT_SIZE, 369, Short.MAX_VALUE)
        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
        .addComponent(controlPanel, GroupLayout.PREFERRED_SIZE, 154, GroupLayout.PREFERRED_SIZE))
    );

    splitPane.setRightComponent(currentTestPanel);

    getContentPane().add(splitPane, BorderLayout.CENTER);

    statusBar.setBorder(BorderFactory.createBevelBorder(BevelBorder.LOWERED));
    GridBagLayout statusBarLayout = new GridBagLayout();
    // Odd columns are 5-pixel gaps; the error label sits in column 4 and the port and stand radios
    // in columns 8 and 10.
    statusBarLayout.columnWidths = new int[] {0, 5, 0, 5, 0, 5, 0, 5, 0, 5, 0};
    statusBarLayout.rowHeights = new int[] {0};
    statusBar.setLayout(statusBarLayout);

    errorLabel.setFont(new Font("sansserif", Font.BOLD, 18));
    errorLabel.setForeground(Color.red);
    errorLabel.setHorizontalAlignment(SwingConstants.RIGHT);
    errorLabel.setRequestFocusEnabled(false);
    gridBagConstraints = new GridBagConstraints();
    gridBagConstraints.gridx = 4;
    gridBagConstraints.gridy = 0;
    gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
    gridBagConstraints.weightx = 1.0;
    gridBagConstraints.insets = new Insets(0, 3, 0, 3);
    statusBar.add(errorLabel, gridBagConstraints);

    portRadio.setText("<html><b>\u041f\u043e\u0440\u0442 ");
    portRadio.setBorder(BorderFactory.createBevelBorder(BevelBorder.LOWERED));
    portRadio.setBorderPainted(true);
    portRadio.setFocusable(false);
    gridBagConstraints = new GridBagConstraints();
    gridBagConstraints.gridx = 8;
    gridBagConstraints.gridy = 0;
    gridBagConstraints.fill = GridBagConstraints.BOTH;
    gridBagConstraints.weighty = 1.0;
    statusBar.add(portRadio, gridBagConstraints);

    standRadio.setText("<html><b>\u0421\u0442\u0435\u043d\u0434 ");
    standRadio.setBorder(BorderFactory.createBevelBorder(BevelBorder.LOWERED));
    standRadio.setBorderPainted(true);
    standRadio.setFocusable(false);
    gridBagConstraints = new GridBagConstraints();
    gridBagConstraints.gridx = 10;
    gridBagConstraints.gridy = 0;
    gridBagConstraints.fill = GridBagConstraints.BOTH;
    gridBagConstraints.weighty = 1.0;
    statusBar.add(standRadio, gridBagConstraints);

    getContentPane().add(statusBar, BorderLayout.PAGE_END);

    eastPanel.setAutoscrolls(true);
    eastPanel.setLayout(new GridBagLayout());

    sensorsPanel.setBorder(BorderFactory.createTitledBorder("\u0414\u0430\u0442\u0447\u0438\u043a\u0438"));
    sensorsPanel.setAutoscrolls(true);
    sensorsPanel.setLayout(new GridBagLayout());

    powerGauge.setBorder(BorderFactory.createEtchedBorder());
    gridBagConstraints = new GridBagConstraints();
    gridBagConstraints.gridx = 0;
    gridBagConstraints.gridy = 2;
    gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
    gridBagConstraints.weightx = 1.0;
    sensorsPanel.add(powerGauge, gridBagConstraints);

    dutyDrv.setBorder(BorderFactory.createEtchedBorder());
    gridBagConstraints = new GridBagConstraints();
    gridBagConstraints.gridx = 0;
    gridBagConstraints.gridy = 1;
    gridBagConstraints.fill = GridBagConstraints.BOTH;
    sensorsPanel.add(dutyDrv, gridBagConstraints);

    // The pressure gauge keeps at least 250 by 250 pixels.
    pressureGauge.setMinimumSize(new Dimension(250, 250));
    pressureGauge.setPreferredSize(new Dimension(250, 250));
    gridBagConstraints = new GridBagConstraints();
    gridBagConstraints.gridx = 0;
    gridBagConstraints.gridy = 0;
    gridBagConstraints.fill = GridBagConstraints.BOTH;
    sensorsPanel.add(pressureGauge, gridBagConstraints);

    temperatureTank.setBorder(BorderFactory.createEtchedBorder());
    gridBagConstraints = new GridBagConstraints();
    gridBagConstraints.gridx = 0;
    gridBagConstraints.gridy = 3;
    gridBagConstraints.gridheight = 3;
    gridBagConstraints.fill = GridBagConstraints.BOTH;
    gridBagConstraints.weightx = 1.0;
    sensorsPanel.add(temperatureTank, gridBagConstraints);

    gridBagConstraints = new GridBagConstraints();
    gridBagConstraints.gridx = 0;
    gridBagConstraints.gridy = 6;
    gridBagConstraints.fill = GridBagConstraints.BOTH;
    gridBagConstraints.weightx = 1.0;
    gridBagConstraints.weighty = 1.0;
    sensorsPanel.add(sensorsFiller, gridBagConstraints);

    gridBagConstraints = new GridBagConstraints();
    gridBagConstraints.gridx = 0;
    gridBagConstraints.gridy = 0;
    gridBagConstraints.gridheight = 2;
    gridBagConstraints.fill = GridBagConstraints.BOTH;
    gridBagConstraints.ipady = 16;
    gridBagConstraints.anchor = GridBagConstraints.PAGE_START;
    gridBagConstraints.weightx = 1.0;
    gridBagConstraints.weighty = 1.0;
    eastPanel.add(sensorsPanel, gridBagConstraints);

    getContentPane().add(eastPanel, BorderLayout.EAST);

    fileMenu.setText("\u0424\u0430\u0439\u043b");

    exitItem.setText("\u0412\u044b\u0445\u043e\u0434");
    exitItem.addActionListener(this);
    fileMenu.add(exitItem);

    menuBar.add(fileMenu);

    settingsMenu.setText("\u0423\u0441\u0442\u0430\u043d\u043e\u0432\u043a\u0438");

    setupItem.setText("\u041f\u0430\u0440\u0430\u043c\u0435\u0442\u0440\u044b \u043f\u043e\u0434\u043a\u043b\u044e\u0447\u0435\u043d\u0438\u044f");
    setupItem.addActionListener(this);
    settingsMenu.add(setupItem);
    settingsMenu.add(settingsSeparator);

    fontSizeMenu.setText("\u0420\u0437\u043c\u0435\u0440 \u0448\u0440\u0438\u0444\u0442\u0430");

    // Every font-size item starts checked; the constructor unchecks all but the one matching the
    // current default font size.
    fontSize8Item.setSelected(true);
    fontSize8Item.setText("8");
    fontSize8Item.addActionListener(this);
    fontSizeMenu.add(fontSize8Item);

    fontSize10Item.setSelected(true);
    fontSize10Item.setText("10");
    fontSize10Item.addActionListener(this);
    fontSizeMenu.add(fontSize10Item);

    fontSize12Item.setSelected(true);
    fontSize12Item.setText("12");
    fontSize12Item.addActionListener(this);
    fontSizeMenu.add(fontSize12Item);

    fontSize14Item.setSelected(true);
    fontSize14Item.setText("14");
    fontSize14Item.addActionListener(this);
    fontSizeMenu.add(fontSize14Item);

    fontSize16Item.setSelected(true);
    fontSize16Item.setText("16");
    fontSize16Item.addActionListener(this);
    fontSizeMenu.add(fontSize16Item);

    fontSize18Item.setSelected(true);
    fontSize18Item.setText("18");
    fontSize18Item.addActionListener(this);
    fontSizeMenu.add(fontSize18Item);

    fontSize20Item.setSelected(true);
    fontSize20Item.setText("20");
    fontSize20Item.addActionListener(this);
    fontSizeMenu.add(fontSize20Item);

    fontSize22Item.setSelected(true);
    fontSize22Item.setText("22");
    fontSize22Item.addActionListener(this);
    fontSizeMenu.add(fontSize22Item);

    settingsMenu.add(fontSizeMenu);

    requisitesItem.setText("\u0420\u0435\u043a\u0432\u0438\u0437\u0438\u0442\u044b \u043e\u0440\u0433\u0430\u043d\u0438\u0437\u0430\u0446\u0438\u0438");
    requisitesItem.addActionListener(this);
    settingsMenu.add(requisitesItem);

    testSettingsItem.setText("\u041f\u0430\u0440\u0430\u043c\u0435\u0442\u0440\u044b \u0442\u0435\u0441\u0442\u0438\u0440\u043e\u0432\u0430\u043d\u0438\u044f");
    testSettingsItem.addActionListener(this);
    settingsMenu.add(testSettingsItem);

    menuBar.add(settingsMenu);

    extraMenu.setText("\u0414\u043e\u043f\u043e\u043b\u043d\u0438\u0442\u0435\u043b\u044c\u043d\u043e");

    resetControllerItem.setBackground(new Color(255, 204, 0));
    resetControllerItem.setText("\u0421\u0431\u0440\u043e\u0441 \u043a\u043e\u043d\u0442\u0440\u043e\u043b\u043b\u0435\u0440\u0430");
    resetControllerItem.addActionListener(this);
    extraMenu.add(resetControllerItem);

    releasePortItem.setText("\u041e\u0441\u0432\u043e\u0431\u043e\u0434\u0438\u0442\u044c \u043f\u043e\u0440\u0442");
    releasePortItem.addActionListener(this);
    extraMenu.add(releasePortItem);

    firmwareItem.setText("\u041e\u0431\u043d\u043e\u0432\u043b\u0435\u043d\u0438\u0435 \u043f\u0440\u043e\u0448\u0438\u0432\u043a\u0438");
    firmwareItem.addActionListener(this);
    extraMenu.add(firmwareItem);

    menuBar.add(extraMenu);

    setJMenuBar(menuBar);

    // setSize and centring give the normal-window bounds, while the extended state set above opens
    // the frame maximised.
    setSize(new Dimension(1101, 649));
    setLocationRelativeTo(null);
  }

  /**
   * Single dispatcher for every action source in the frame. Button and menu events go to dedicated
   * handlers. Combo and radio events update the matching parameter field and call scheduleSend.
   */
  @Override
  public void actionPerformed(ActionEvent e) {
    if (e.getSource() == deleteInjectorButton) {
      onDeleteInjector();
    } else if (e.getSource() == addInjectorButton) {
      onAddInjector();
    } else if (e.getSource() == deleteTestButton) {
      onDeleteTest();
    } else if (e.getSource() == addTestButton) {
      onAddTest();
    } else if (e.getSource() == printButton) {
      // getSelectedValue returns null when no injector is selected, and that value goes to the
      // report dialog as is.
      new ReportDialog(this, (Injector) injectorList.getSelectedValue(), 0L, true).setVisible(true);
    } else if (e.getSource() == airGapButton) {
      onAirGap();
    } else if (e.getSource() == connectionCheckButton) {
      onConnectionCheck();
    } else if (e.getSource() == piezoCombo) {
      onPiezoChanged();
    } else if (e.getSource() == manufacturerCombo) {
      onManufacturerChanged();
    } else if (e.getSource() == openTypeCombo) {
      onOpenTypeChanged();
    } else if (e.getSource() == testCombo) {
      // testName becomes null when the test combo has no selection, which blocks sendTest.
      testName = null;
      if (testCombo.getSelectedIndex() >= 0) {
        testName = testCombo.getSelectedItem().toString();
      }
      scheduleSend();
    } else if (e.getSource() == frequencyCombo) {
      // The selected item's text is parsed as an integer. A null selection leaves frequency
      // unchanged and schedules nothing.
      if (frequencyCombo.getSelectedItem() != null) {
        frequency = Integer.parseInt(frequencyCombo.getSelectedItem().toString());
        scheduleSend();
      }
    } else if (e.getSource() == jumpFrequencyCombo) {
      // jumpFrequency, and jumpCount below, become null with no selection, which blocks sendTest.
      jumpFrequency = null;
      if (jumpFrequencyCombo.getSelectedIndex() >= 0) {
        jumpFrequency = Integer.parseInt(jumpFrequencyCombo.getSelectedItem().toString());
      }
      scheduleSend();
    } else if (e.getSource() == jumpCountCombo) {
      jumpCount = null;
      if (jumpCountCombo.getSelectedIndex() >= 0) {
        jumpCount = Integer.parseInt(jumpCountCombo.getSelectedItem().toString());
      }
      scheduleSend();
    } else if (e.getSource() == powerCombo) {
      onPowerChanged();
    } else if (e.getSource() == isaCombo) {
      // Takes the number before the first space of an ISA entry and selects it as power: "24 (5)"
      // selects 24, which fires onPowerChanged. The "-" entry is skipped because it contains '-'.
      if (isaCombo != null && isaCombo.getSelectedItem() != null && !isaCombo.getSelectedItem().toString().contains("-")) {
        int isaPower = Integer.valueOf(isaCombo.getSelectedItem().toString().split(" ")[0]);
        powerCombo.setSelectedItem(isaPower);
      }
    } else if (e.getSource() == manualModeRadio) {
      // Each pressure-mode radio sets its code (1 manual, 2 constant, 3 on-work). It also
      // recomputes whether the valve-duty spinner is usable, which needs the manual radio, a
      // finished constructor and an enabled start button.
      valveDutySpinner.setEnabled(initialized && manualModeRadio.isSelected() && startButton.isEnabled());
      if (manualModeRadio.isSelected()) {
        pressureMode = 1;
      }
      scheduleSend();
    } else if (e.getSource() == constantModeRadio) {
      valveDutySpinner.setEnabled(initialized && manualModeRadio.isSelected() && startButton.isEnabled());
      if (constantModeRadio.isSelected()) {
        pressureMode = 2;
      }
      scheduleSend();
    } else if (e.getSource() == onWorkModeRadio) {
      valveDutySpinner.setEnabled(initialized && manualModeRadio.isSelected() && startButton.isEnabled());
      if (onWorkModeRadio.isSelected()) {
        pressureMode = 3;
      }
      scheduleSend();
    } else if (e.getSource() == isaButton) {
      onIsaStart();
    } else if (e.getSource() == startButton) {
      onStart();
    } else if (e.getSource() == stopButton) {
      onStop();
    } else if (e.getSource() == exitItem) {
      exitApp();
    } else if (e.getSource() == setupItem) {
      onSetup();
    } else if (e.getSource() == fontSize8Item) {
      // Each font-size item routes to its own handler; the handlers share one body and read the
      // size from the clicked item's text.
      onFontSize8(e);
    } else if (e.getSource() == fontSize10Item) {
      onFontSize10(e);
    } else if (e.getSource() == fontSize12Item) {
      onFontSize12(e);
    } else if (e.getSource() == fontSize14Item) {
      onFontSize14(e);
    } else if (e.getSource() == fontSize16Item) {
      onFontSize16(e);
    } else if (e.getSource() == fontSize18Item) {
      onFontSize18(e);
    } else if (e.getSource() == fontSize20Item) {
      onFontSize20(e);
    } else if (e.getSource() == fontSize22Item) {
      onFontSize22(e);
    } else if (e.getSource() == requisitesItem) {
      new RequisitesDialog(new JFrame()).setVisible(true);
    } else if (e.getSource() == resetControllerItem) {
      resetController();
    } else if (e.getSource() == testSettingsItem) {
      onTestSettings();
    } else if (e.getSource() == releasePortItem) {
      releasePort();
    } else if (e.getSource() == firmwareItem) {
      // The firmware dialog receives the shared controller.
      new FirmwareDialog(this, monitor).setVisible(true);
    }
  }

  // удалить выбранную форсунку
  private void onDeleteInjector() {
    // Deletes only a user-added injector and only when delete() reports success. The list is then
    // re-filtered, and if the selection index is still above 0, the selection moves up one row.
    Injector injector;
    if (injectorList.getSelectedIndex() >= 0 && (injector = (Injector) injectorList.getSelectedValue()).isExt() && injector.delete()) {
      injectorFilterModel.refresh();
      // установить предыдущую запись
      if (injectorList.getSelectedIndex() > 0) {
        injectorList.setSelectedIndex(injectorList.getSelectedIndex() - 1);
      }
    }
  }

  // добавление форсунки
  private void onAddInjector() {
    // A new injector starts with the type, piezo, power, resistance, profile and open type of the
    // selected one; the name is not copied. After result 1, the filter is cleared, and the last
    // row of the refreshed list is selected, scrolled into view and focused.
    Injector injector = new Injector();
    if (injectorList.getSelectedValue() != null) {
      Injector selected = (Injector) injectorList.getSelectedValue();
      injector.setInjectorType(selected.getInjectorType());
      injector.setPiezo(selected.getPiezo());
      injector.setPower(selected.getPower());
      injector.setResistance(selected.getResistance());
      injector.setActuationProfile(selected.getActuationProfile());
      injector.setOpenType(selected.getOpenType());
      injector.setOpenTypeID(selected.getOpenTypeID());
    }

    InjectorDialog dlg = new InjectorDialog(this, injector);
    dlg.setVisible(true);
    if (dlg.result == 1) {
      filterField.setText("");
      injectorFilterModel.refresh();
      injectorList.getSelectionModel().clearSelection();
      injectorList.getSelectionModel().setSelectionInterval(injectorList.getModel().getSize() - 1, injectorList.getModel().getSize() - 1);
      injectorList.setSelectedIndex(injectorList.getModel().getSize() - 1);
      injectorList.scrollRectToVisible(injectorList.getCellBounds(injectorList.getModel().getSize() - 1, injectorList.getModel().getSize() - 1));
      injectorList.repaint();
      injectorList.requestFocusInWindow();
    }
  }

  // удалить выбранный тест
  private void onDeleteTest() {
    // Deletes the selected plan row only for a user-added injector and only when delete()
    // succeeds. The table is then refreshed, and its last view row is selected when TestPlan.data
    // is not empty.
    if (testTable.getSelectedRow() >= 0 && ((Injector) injectorList.getSelectedValue()).isExt()
        && TestPlan.data.get(testTable.convertRowIndexToModel(testTable.getSelectedRow())).delete()) {
      testTableModel.fireTableDataChanged();
      // установить последнюю запись
      if (!TestPlan.data.isEmpty()) {
        testTable.scrollRectToVisible(testTable.getCellRect(testTable.convertRowIndexToView(testTable.getRowCount() - 1),
            testTable.convertColumnIndexToView(0), true));
        testTable.getSelectionModel().setSelectionInterval(testTable.convertRowIndexToView(testTable.getRowCount() - 1),
            testTable.convertRowIndexToView(testTable.getRowCount() - 1));
      }
    }
  }

  // добавление нового теста
  private void onAddTest() {
    // Creates a plan bound to the selected user-added injector's id and opens it for editing. The
    // table is refreshed from TestPlan.data only when the dialog reports result 1.
    if (injectorList.getSelectedIndex() >= 0) {
      if (((Injector) injectorList.getSelectedValue()).isExt() && injectorList.getSelectedValue() != null) {
        TestPlan plan = new TestPlan(((Injector) injectorList.getSelectedValue()).getID());
        ImpulseEditDialog dlg = new ImpulseEditDialog(this, plan);
        dlg.setVisible(true);
        if (dlg.result == 1) {
          testTableModel.fireTableDataChanged();
          testTable.requestFocusInWindow();
        }
      }
    } else {
      log.warn("!listInjectorM.getSelectedIndex() > -1");
    }
  }

  // воздушный зазор
  private void onAirGap() {
    // Calls setSuspended(true) repeatedly for as long as monitor.paused reads true, then measures
    // on the calling thread. Disabling start also locks the form through propertyChange; start and
    // polling are restored at the end whatever the outcome.
    while (monitor.paused) {
      monitor.setSuspended(true);
    }
    startButton.setEnabled(false);

    Boolean result = null;
    // Allowed only when monitor.pressure is not 35 and angleBuffer[0] is 0; the first selected
    // slot, 1 to 4, is measured. With no slot chosen or the stand busy, result stays null and only
    // that error dialog appears, so the failure dialog below shows only for an explicit false.
    if (monitor.pressure != 35 && monitor.angleBuffer[0] == 0) {
      if (injector1Check.isSelected()) {
        result = monitor.measureAirGap(1);
      } else if (injector2Check.isSelected()) {
        result = monitor.measureAirGap(2);
      } else if (injector3Check.isSelected()) {
        result = monitor.measureAirGap(3);
      } else if (injector4Check.isSelected()) {
        result = monitor.measureAirGap(4);
      } else {
        JOptionPane.showMessageDialog(null, "\u0423\u043a\u0430\u0436\u0438\u0442\u0435 \u0444\u043e\u0440\u0441\u0443\u043d\u043a\u0443 \u0434\u043b\u044f \u0442\u0435\u0441\u0442\u0438\u0440\u043e\u0432\u0430\u043d\u0438\u044f!",
            "\u041e\u0448\u0438\u0431\u043a\u0430 \u0437\u0430\u043f\u0443\u0441\u043a\u0430 \u0442\u0435\u0441\u0442\u0430:", JOptionPane.ERROR_MESSAGE);
      }
    } else {
      JOptionPane.showMessageDialog(null, "\u0411\u043b\u043e\u043a \u0437\u0430\u043d\u044f\u0442 \u0434\u0440\u0443\u043c \u0442\u0435\u0441\u0442\u043e\u043c!",
          "\u041e\u0448\u0438\u0431\u043a\u0430 \u0437\u0430\u043f\u0443\u0441\u043a\u0430 \u0442\u0435\u0441\u0442\u0430:", JOptionPane.ERROR_MESSAGE);
    }

    if (result != null && !result) {
      JOptionPane.showMessageDialog(null, "\u041d\u0435 \u0443\u0434\u0430\u043b\u043e\u0441\u044c \u0437\u0430\u043f\u0443\u0441\u0442\u0438\u0442\u044c \u0437\u0430\u043c\u0435\u0440 \u0432\u043e\u0437\u0434\u0443\u0448\u043d\u043e\u0433\u043e \u0437\u0430\u0437\u043e\u0440\u0430!",
          "\u041e\u0448\u0438\u0431\u043a\u0430 \u0437\u0430\u043f\u0443\u0441\u043a\u0430 \u0442\u0435\u0441\u0442\u0430:", JOptionPane.ERROR_MESSAGE);
    }
    startButton.setEnabled(true);
    monitor.setSuspended(false);
  }

  // анализ соединений
  private void onConnectionCheck() {
    // Posted to the event queue, so it runs after the current event. It disables its own button
    // and requests suspension with 20 ms pauses until monitor.paused reads false. It then clears
    // the slot selection, queries the stand and asks for injector types only when the stand is
    // idle, before resuming polling.
    SwingUtilities.invokeLater(new Runnable() {

      @Override
      public final void run() {
        connectionCheckButton.setEnabled(false);
        // ожидание освобождения обмена
        do {
          monitor.setSuspended(true);
          try {
            Thread.sleep(20L);
          } catch (InterruptedException ex) {
            log.error("", ex.getLocalizedMessage());
          }
        } while (monitor.paused);

        checkGroup.clearSelection();
        monitor.queryStandState();
        if (monitor.pressure != 35 && monitor.angleBuffer[0] == 0) {
          monitor.checkInjectorTypes();
        } else {
          JOptionPane.showMessageDialog(null, "\u0411\u043b\u043e\u043a \u0437\u0430\u043d\u044f\u0442 \u0434\u0440\u0443\u043c \u0442\u0435\u0441\u0442\u043e\u043c!",
              "\u041e\u0448\u0438\u0431\u043a\u0430 \u0437\u0430\u043f\u0443\u0441\u043a\u0430 \u0442\u0435\u0441\u0442\u0430:", JOptionPane.ERROR_MESSAGE);
        }
        monitor.setSuspended(false);
        connectionCheckButton.setEnabled(true);
      }
    });
  }

  // изменение Piezo
  private void onPiezoChanged() {
    // Rebuilds the power choices for the chosen piezo index. Index 1 gives the 111 values 70..180
    // with 125 preselected; any other index gives 12 and 24 with 12. With a positive open type id,
    // the injector's own power wins when listed, else the open type's limit when listed. A piezo
    // injector stored at 150 selects 150; one at 12 with limit 160 selects 160.
    piezoType = null;
    Integer selectedPower = null;
    Injector injector;
    if ((injector = (Injector) injectorList.getSelectedValue()) != null && piezoCombo.getSelectedIndex() >= 0) {
      piezoType = piezoCombo.getSelectedIndex();
      powerCombo.setEditable(false);
      powerValues.clear();
      if (piezoType.intValue() == 1) {
        for (int j = 70; j < 181; j++) {
          powerValues.add(Integer.valueOf(j));
        }
        selectedPower = 125;
      } else {
        powerValues.add(Integer.valueOf(12));
        powerValues.add(Integer.valueOf(24));
        selectedPower = 12;
      }
      if (injector.getOpenTypeID() != null && injector.getOpenTypeID().intValue() > 0) {
        if (powerValues.contains(injector.getPower())) {
          selectedPower = injector.getPower();
        } else if (powerValues.contains(InjectorType.getLimitById(injector.getOpenTypeID()))) {
          selectedPower = InjectorType.getLimitById(injector.getOpenTypeID());
        }
      }
      // setSelectedItem fires onPowerChanged, which sets power from the combo and refreshes the
      // open types before power is assigned again below.
      powerCombo.setSelectedItem(selectedPower);
    }
    power = selectedPower;
    scheduleSend();
  }

  // изменение производителя
  private void onManufacturerChanged() {
    // Clearing the piezo selection first fires onPiezoChanged with no index, which nulls power and
    // piezoType. One manufacturer name, compared literally, forces piezo index 1 and locks the
    // combo. Any other name restores the selected injector's piezo value, or 0 when no injector is
    // selected, and unlocks the combo. The piezo selection then cascades into power and open type.
    injectorTypeName = null;
    if (manufacturerCombo.getSelectedIndex() >= 0) {
      injectorTypeName = manufacturerCombo.getSelectedItem().toString();
      piezoCombo.setSelectedIndex(-1);
      if (injectorTypeName.equals("SIEMENS")) {
        piezoCombo.setSelectedIndex(1);
        piezoCombo.setEnabled(false);
      } else {
        Injector injector;
        if ((injector = (Injector) injectorList.getSelectedValue()) != null) {
          piezoType = injector.getPiezo();
        }
        piezoCombo.setSelectedIndex(piezoType == null ? 0 : piezoType.intValue());
        piezoCombo.setEnabled(true);
      }
    }
    scheduleSend();
  }

  // изменение типа открытия
  private void onOpenTypeChanged() {
    // Copies the chosen open type's id into openTypeId and into the selected Injector object
    // itself. With no injector or no selection, openTypeId stays null, which blocks starting and
    // sending.
    openTypeId = null;
    Injector injector;
    if ((injector = (Injector) injectorList.getSelectedValue()) != null && openTypeCombo.getSelectedIndex() >= 0) {
      openTypeId = ((InjectorType) openTypeCombo.getSelectedItem()).id;
      injector.setOpenTypeID(openTypeId);
    }
    scheduleSend();
  }

  // изменение напряжения
  private void onPowerChanged() {
    // Needs a selected injector, a power selection and a manufacturer. It clears the open type
    // selection (firing onOpenTypeChanged), stores the power on the injector and reloads open
    // types for that manufacturer and power. It then reselects the injector's own open type, or
    // else the first one.
    power = null;
    openTypeId = null;
    Injector injector;
    if ((injector = (Injector) injectorList.getSelectedValue()) != null && powerCombo.getSelectedIndex() >= 0 && injectorTypeName != null) {
      openTypeCombo.setSelectedIndex(-1);
      power = (Integer) powerCombo.getSelectedItem();
      injector.setPower(power);
      openTypeItems.clear();
      // indexOfItem finds the manufacturer name in the table, and the lookup returns that table
      // entry, which findByBrandAndVoltage receives with the chosen power.
      openTypeItems.addAll(InjectorType.findByBrandAndVoltage(SwingHelper.manufacturers[SwingHelper.indexOfItem(SwingHelper.manufacturers, injectorTypeName)], power));
      for (InjectorType type : openTypeItems) {
        if (type.id.equals(injector.getOpenTypeID())) {
          openTypeCombo.setSelectedItem(type);
          break;
        }
      }
      if (openTypeCombo.getSelectedIndex() < 0 && openTypeItems.size() > 0) {
        openTypeCombo.setSelectedItem(openTypeItems.get(0));
      }
      // An ISA entry whose text does not contain the new power is reset to "-"; "24 (5)" after
      // choosing 12 is reset.
      if (isaCombo.getSelectedItem() != null && !isaCombo.getSelectedItem().toString().contains(powerCombo.getSelectedItem().toString())) {
        isaCombo.setSelectedIndex(0);
      }
    }
    scheduleSend();
  }

  // запуск ISA
  private void onIsaStart() {
    // Guards run in order: angleBuffer[0] of 1 in manual mode, a pending send timer, a missing
    // open type, then no selected test row. Each guard ends the method without starting. In auto
    // mode the engine must start first. The input panels are then locked, and an IsaTestWorker
    // gets the injector, the selected plan, the ISA combo and the ISA time.
    monitor.queryStandState();
    if (!autoMode && monitor.angleBuffer[0] == 1) {
      JOptionPane.showMessageDialog(null, "\u0411\u043b\u043e\u043a \u043d\u0430\u0445\u043e\u0434\u0438\u0442\u0441\u044f \u0432 \u0440\u0435\u0436\u0438\u043c\u0435 \u043c\u0435\u043d\u044e!",
          "\u041e\u0448\u0438\u0431\u043a\u0430 \u0437\u0430\u043f\u0443\u0441\u043a\u0430 \u0442\u0435\u0441\u0442\u0430:", JOptionPane.ERROR_MESSAGE);
      return;
    }
    // пока не сработал таймер отправки, запуск блокируется
    if (sendTimer.isRunning()) {
      JOptionPane.showMessageDialog(null, "\u0421\u043b\u0438\u0448\u043a\u043e\u043c \u0447\u0430\u0441\u0442\u043e \u043c\u0435\u043d\u044f\u044e\u0442\u0441\u044f \u043f\u0430\u0440\u0430\u043c\u0435\u0442\u0440\u044b \u0442\u0435\u0441\u0442\u0430, \u043f\u043e\u0432\u0442\u043e\u0440\u0438\u0442\u0435 \u0447\u0435\u0440\u0435\u0437 \u043d\u0435\u0441\u043a\u043e\u043b\u044c\u043a\u043e \u0441\u0435\u043a\u0443\u043d\u0434!",
          "\u041e\u0448\u0438\u0431\u043a\u0430 \u0437\u0430\u043f\u0443\u0441\u043a\u0430 \u0442\u0435\u0441\u0442\u0430:", JOptionPane.ERROR_MESSAGE);
      return;
    }
    if (openTypeId == null) {
      JOptionPane.showMessageDialog(null, "\u041d\u0435\u0432\u0435\u0440\u043d\u043e \u0443\u043a\u0430\u0437\u0430\u043d\u043e \u0442\u0438\u043f \u043e\u0442\u043a\u0440\u044b\u0442\u0438\u044f!",
          "\u041e\u0448\u0438\u0431\u043a\u0430 \u0437\u0430\u043f\u0443\u0441\u043a\u0430 \u0442\u0435\u0441\u0442\u0430:", JOptionPane.ERROR_MESSAGE);
      openTypeCombo.requestFocusInWindow();
      return;
    }
    if (testTable.getSelectedRow() < 0) {
      return;
    }
    // Disabling start also locks the form through propertyChange until a failure path re-enables
    // it.
    startButton.setEnabled(false);
    StringBuilder errors = new StringBuilder();
    if (autoMode && !monitor.startEngine()) {
      JOptionPane.showMessageDialog(null, errors.length() == 0
          ? "<html><center><b>\u041d\u0435\u0443\u0434\u0430\u043b\u043e\u0441\u044c \u0437\u0430\u043f\u0443\u0441\u0442\u0438\u0442\u044c \u0434\u0432\u0438\u0433\u0430\u0442\u0435\u043b\u044c!</b></center></html>"
          : errors.toString(),
          "\u041e\u0448\u0438\u0431\u043a\u0430 \u0432\u043e \u0432\u0440\u0435\u043c\u044f \u043e\u0442\u043f\u0440\u0430\u0432\u043a\u0438 \u0437\u0430\u043f\u0440\u043e\u0441\u0430!", JOptionPane.ERROR_MESSAGE);
      startButton.setEnabled(true);
      return;
    }
    setPanelEnabled(injectorsPanel, false);
    setPanelEnabled(paramsPanel, false);
    setPanelEnabled(testsPanel, false);
    startButton.setEnabled(false);
    // The worker receives the ISA combo itself rather than its current value.
    startTask = new IsaTestWorker(monitor, (Injector) injectorList.getSelectedValue(),
        TestPlan.data.get(testTable.convertRowIndexToModel(testTable.getSelectedRow())),
        isaCombo, (Integer) isaTimeSpinner.getValue());
    // запуск после отправки параметров, уже начатой исполнителем: иначе она перепишет напряжение ISA
    executor.execute(startTask::execute);
    // Focus moves to stop so it can be pressed at once.
    stopButton.requestFocusInWindow();
  }

  // пуск
  private void onStart() {
    // Sends the current parameters synchronously first, then runs the same guards as onIsaStart
    // apart from the test-row check. Because of the pending-timer check, a parameter change in the
    // last 100 ms still refuses the start. After the engine start in auto mode, monitor.validate
    // must pass. On failure the test is stopped and the collected error text, or a default
    // message, is shown.
    sendTest();
    monitor.queryStandState();
    if (!autoMode && monitor.angleBuffer[0] == 1) {
      JOptionPane.showMessageDialog(null, "\u0411\u043b\u043e\u043a \u043d\u0430\u0445\u043e\u0434\u0438\u0442\u0441\u044f \u0432 \u0440\u0435\u0436\u0438\u043c\u0435 \u043c\u0435\u043d\u044e!",
          "\u041e\u0448\u0438\u0431\u043a\u0430 \u0437\u0430\u043f\u0443\u0441\u043a\u0430 \u0442\u0435\u0441\u0442\u0430:", JOptionPane.ERROR_MESSAGE);
      return;
    }
    // пока не сработал таймер отправки, запуск блокируется
    if (sendTimer.isRunning()) {
      JOptionPane.showMessageDialog(null, "\u0421\u043b\u0438\u0448\u043a\u043e\u043c \u0447\u0430\u0441\u0442\u043e \u043c\u0435\u043d\u044f\u044e\u0442\u0441\u044f \u043f\u0430\u0440\u0430\u043c\u0435\u0442\u0440\u044b \u0442\u0435\u0441\u0442\u0430, \u043f\u043e\u0432\u0442\u043e\u0440\u0438\u0442\u0435 \u0447\u0435\u0440\u0435\u0437 \u043d\u0435\u0441\u043a\u043e\u043b\u044c\u043a\u043e \u0441\u0435\u043a\u0443\u043d\u0434!",
          "\u041e\u0448\u0438\u0431\u043a\u0430 \u0437\u0430\u043f\u0443\u0441\u043a\u0430 \u0442\u0435\u0441\u0442\u0430:", JOptionPane.ERROR_MESSAGE);
      return;
    }
    if (openTypeId == null) {
      JOptionPane.showMessageDialog(null, "\u041d\u0435\u0432\u0435\u0440\u043d\u043e \u0443\u043a\u0430\u0437\u0430\u043d\u043e \u0442\u0438\u043f \u043e\u0442\u043a\u0440\u044b\u0442\u0438\u044f!",
          "\u041e\u0448\u0438\u0431\u043a\u0430 \u0437\u0430\u043f\u0443\u0441\u043a\u0430 \u0442\u0435\u0441\u0442\u0430:", JOptionPane.ERROR_MESSAGE);
      openTypeCombo.requestFocusInWindow();
      return;
    }
    startButton.setEnabled(false);
    StringBuilder errors = new StringBuilder();
    if (autoMode && !monitor.startEngine()) {
      JOptionPane.showMessageDialog(null, errors.length() == 0
          ? "<html><center><b>\u041d\u0435\u0443\u0434\u0430\u043b\u043e\u0441\u044c \u0437\u0430\u043f\u0443\u0441\u0442\u0438\u0442\u044c \u0434\u0432\u0438\u0433\u0430\u0442\u0435\u043b\u044c!</b></center></html>"
          : errors.toString(),
          "\u041e\u0448\u0438\u0431\u043a\u0430 \u0432\u043e \u0432\u0440\u0435\u043c\u044f \u043e\u0442\u043f\u0440\u0430\u0432\u043a\u0438 \u0437\u0430\u043f\u0440\u043e\u0441\u0430!", JOptionPane.ERROR_MESSAGE);
      startButton.setEnabled(true);
      return;
    }
    // проверка с последующим запуском теста
    if (!monitor.validate(errors)) {
      monitor.stopTest();
      JOptionPane.showMessageDialog(null, errors.length() == 0
          ? "<html><center><b>\u041d\u0435 \u0443\u0434\u0430\u043b\u043e\u0441\u0442\u044c \u043e\u0442\u043f\u0440\u0430\u0432\u0438\u0442\u044c \u0437\u0430\u043f\u0440\u043e\u0441 \u0437\u0430\u043f\u0443\u0441\u043a\u0430 \u0442\u0435\u0441\u0442\u0430!</b></center></html>"
          : errors.toString(),
          "\u041e\u0448\u0438\u0431\u043a\u0430 \u0432\u043e \u0432\u0440\u0435\u043c\u044f \u043e\u0442\u043f\u0440\u0430\u0432\u043a\u0438 \u0437\u0430\u043f\u0440\u043e\u0441\u0430!", JOptionPane.ERROR_MESSAGE);
      startButton.setEnabled(true);
      return;
    }
    // отключаем основные панели
    setPanelEnabled(injectorsPanel, false);
    setPanelEnabled(paramsPanel, false);
    setPanelEnabled(testsPanel, false);
    startButton.setEnabled(false);

    // The worker gets the selected injector, the plan at the selected row's model index, and the
    // mode flag.
    testTask = new TestWorker(monitor, (Injector) injectorList.getSelectedValue(),
        TestPlan.data.get(testTable.convertRowIndexToModel(testTable.getSelectedRow())), autoMode);
    testTask.execute();
    stopButton.requestFocusInWindow();
  }

  // кнопка стоп
  private void onStop() {
    // The press and the completion are both logged at error level. Stop is disabled at once, which
    // makes propertyChange re-evaluate the panels. The actual stop runs later on the event queue.
    log.error("\u041d\u0410\u0416\u0410\u0422\u041e \u041a\u041d\u041e\u041f\u041a\u0423 \u0421\u0422\u041e\u041f!!!");
    stopButton.setEnabled(false);
    SwingUtilities.invokeLater(new Runnable() {

      @Override
      public final void run() {
        // For each worker still active (this one and the ISA one below), a stop message is added
        // when its info text is empty. get() then waits for that worker to finish, and any failure
        // while waiting is logged.
        if (testTask != null && !testTask.isDone() && !testTask.isCancelled()) {
          TestWorker task = testTask;
          if (task.info.length() == 0) {
            task.info.append("\u0422\u0435\u0441\u0442\u0438\u0440\u043e\u0432\u0430\u043d\u0438\u0435 \u043e\u0441\u0442\u0430\u043d\u043e\u0432\u043b\u0435\u043d\u043e!");
          }
          try {
            testTask.get();
          } catch (InterruptedException ex) {
            log.error("", ex);
          } catch (ExecutionException ex) {
            log.error("", ex);
          }
        }
        if (startTask != null && !startTask.isDone() && !startTask.isCancelled()) {
          IsaTestWorker task = startTask;
          if (task.info.length() == 0) {
            task.info.append("\u0422\u0435\u0441\u0442\u0438\u0440\u043e\u0432\u0430\u043d\u0438\u0435 \u043e\u0441\u0442\u0430\u043d\u043e\u0432\u043b\u0435\u043d\u043e!");
          }
          try {
            startTask.get();
          } catch (InterruptedException ex) {
            log.error("", ex);
          } catch (ExecutionException ex) {
            log.error("", ex);
          }
        }
        // ожидание остановки теста
        for (int i = 0; i < 10; i++) {
          // Up to ten rounds: query the stand and stop once monitor.pressure reports 36, otherwise
          // send stopTest and wait 20 ms. The wait thus adds at most about 200 ms plus query time.
          monitor.queryStandState();
          if (monitor.pressure == 36) {
            break;
          }
          monitor.stopTest();
          try {
            Thread.sleep(20L);
          } catch (InterruptedException ex) {}
        }
        stopButton.setEnabled(true);
        log.error("\u041e\u0421\u0422\u0410\u041d\u041e\u0412\u041a\u0423 \u0417\u0410\u0412\u0415\u0420\u0428\u0415\u041d\u041e!!!");
      }
    });
  }

  // параметры подключения
  private void onSetup() {
    // After the connection dialog's setVisible returns, the version, heater/fan temperature and
    // pressure are re-read with 20 ms gaps, and the title is rebuilt as in the constructor.
    new FrParamController(new JFrame(), monitor, false, false, false).setVisible(true);
    try {
      monitor.readVersion();
      Thread.sleep(20L);
      monitor.requestHeaterFanTemp();
      Thread.sleep(20L);
      monitor.requestPressure();
    } catch (InterruptedException ex) {
      log.error("", ex);
    }
    if (monitor.getTimestamp() > 0L) {
      setTitle(String.format("CR Monitor (%s)", SwingHelper.getVersionString()) + " "
          + String.format("%.3f", Double.valueOf(monitor.getTimestamp() / 1000.0)).replace(",", "."));
      return;
    }
    setTitle(String.format("CR Monitor (%s)", SwingHelper.getVersionString()));
  }

  // параметры тестирования
  private void onTestSettings() {
    // Re-reads the frequency flags with the constructor's rules once the settings dialog's
    // setVisible returns. The new flags take effect at the next test selection.
    new FrTestSettings1(this).setVisible(true);
    if (DatabaseManager2.getSetting("TEST_SET_FREQUENCY_2000") != null && !DatabaseManager2.getSetting("TEST_SET_FREQUENCY_2000").isEmpty()) {
      freq2000Enabled = DatabaseManager2.getSetting("TEST_SET_FREQUENCY_2000").equals("1");
    } else {
      freq2000Enabled = false;
    }
    if (DatabaseManager2.getSetting("TEST_SET_FREQUENCY_1000") != null && !DatabaseManager2.getSetting("TEST_SET_FREQUENCY_1000").isEmpty()) {
      freq1000Enabled = DatabaseManager2.getSetting("TEST_SET_FREQUENCY_1000").equals("1");
      return;
    }
    freq1000Enabled = true;
  }

  /**
   * Every listed source goes to selectAllText, which changes only JTextField sources.
   */
  @Override
  public void focusGained(FocusEvent e) {
    if (e.getSource() == filterField) {
      selectAllText(e);
    } else if (e.getSource() == deleteInjectorButton) {
      selectAllText(e);
    } else if (e.getSource() == addInjectorButton) {
      selectAllText(e);
    } else if (e.getSource() == testTable) {
      selectAllText(e);
    } else if (e.getSource() == deleteTestButton) {
      selectAllText(e);
    } else if (e.getSource() == addTestButton) {
      selectAllText(e);
    } else if (e.getSource() == stopButton) {
      selectAllText(e);
    }
  }

  @Override
  public void focusLost(FocusEvent e) {
    if (e.getSource() == filterField) {
      clearTextSelection(e);
    } else if (e.getSource() == deleteInjectorButton) {
      clearTextSelection(e);
    } else if (e.getSource() == addInjectorButton) {
      clearTextSelection(e);
    } else if (e.getSource() == testTable) {
      clearTextSelection(e);
    } else if (e.getSource() == deleteTestButton) {
      clearTextSelection(e);
    } else if (e.getSource() == addTestButton) {
      clearTextSelection(e);
    } else if (e.getSource() == stopButton) {
      clearTextSelection(e);
    }
  }

  @Override
  public void windowActivated(WindowEvent e) {}

  @Override
  public void windowClosed(WindowEvent e) {}

  /**
   * Closing this frame runs exitApp, which ends the process.
   */
  @Override
  public void windowClosing(WindowEvent e) {
    if (e.getSource() == this) {
      exitApp();
    }
  }

  @Override
  public void windowDeactivated(WindowEvent e) {}

  @Override
  public void windowDeiconified(WindowEvent e) {}

  @Override
  public void windowIconified(WindowEvent e) {}

  @Override
  public void windowOpened(WindowEvent e) {}

  /**
   * Start button changes copy its enabled state to the menu bar, the three input panels, the list
   * and the table, so a disabled start freezes the form. Stop button changes enable the panels
   * only when monitor.pressure is not 35 and angleBuffer[0] is 0, while the list and table still
   * follow start.
   */
  @Override
  public void propertyChange(PropertyChangeEvent evt) {
    if (evt.getSource() == startButton) {
      setPanelEnabled(menuBar, startButton.isEnabled());
      setPanelEnabled(injectorsPanel, startButton.isEnabled());
      setPanelEnabled(paramsPanel, startButton.isEnabled());
      setPanelEnabled(testsPanel, startButton.isEnabled());
      injectorList.setEnabled(startButton.isEnabled());
      testTable.setEnabled(startButton.isEnabled());
      valveDutySpinner.setEnabled(initialized && manualModeRadio.isSelected() && startButton.isEnabled());
      return;
    }
    if (evt.getSource() == stopButton) {
      setPanelEnabled(injectorsPanel, monitor.pressure != 35 && monitor.angleBuffer[0] == 0);
      setPanelEnabled(paramsPanel, monitor.pressure != 35 && monitor.angleBuffer[0] == 0);
      setPanelEnabled(testsPanel, monitor.pressure != 35 && monitor.angleBuffer[0] == 0);
      valveDutySpinner.setEnabled(initialized && manualModeRadio.isSelected() && startButton.isEnabled());
      injectorList.setEnabled(startButton.isEnabled());
      testTable.setEnabled(startButton.isEnabled());
    }
  }

  @Override
  public void stateChanged(ChangeEvent e) {
    // Pressure is rounded up to the next multiple of 10, so 1205 becomes 1210. Writing it back
    // fires this handler once more. That value is already a multiple, and SpinnerNumberModel fires
    // nothing for an equal value, so the recursion stops there.
    if (e.getSource() == pressureSpinner) {
      int pres = (Integer) pressureSpinner.getModel().getValue();
      while (pres % 10 != 0) {
        pres++;
      }
      pressureSpinner.getModel().setValue(pres);
      pressure = pres;
      scheduleSend();
      return;
    }
    if (e.getSource() == durationSpinner) {
      // Negative values and values from 1 to 99 become 100, 0 stays 0, and the result is rounded
      // up to a multiple of 5: 50 gives 100 and 103 gives 105. The write-back re-fires once, as
      // with pressure.
      int time = (Integer) durationSpinner.getModel().getValue();
      if (time < 0 || time > 0 && time < 100) {
        time = 100;
      }
      while (time % 5 != 0) {
        time++;
      }
      duration = time;
      durationSpinner.getModel().setValue(time);
      scheduleSend();
      return;
    }
    if (e.getSource() == valveDutySpinner) {
      // The value is rounded to one decimal and handled only when it differs from valveDuty. It is
      // then turned into tenths, rounded up to a multiple of 4 and clamped to 60..700 tenths. So
      // 6.5 gives 65, then 68, so 6.8; 75.0 gives 750, then 752, clamped to 700, so 70.0.
      Double value = SwingHelper.roundTo(((Number) valveDutySpinner.getValue()).doubleValue(), 1);
      if (!valveDuty.equals(value)) {
        // шаг 0,4 %, пределы 6..70 %
        int duty = (int) (value * 10.0);
        while (duty % 4 != 0) {
          duty++;
        }
        valveDuty = Math.max(Math.min(duty, 700), 60) / 10.0;
        valveDutySpinner.getModel().setValue(valveDuty.floatValue());
        scheduleSend();
      }
    }
  }

  /**
   * Selects all text of a JTextField source; other components are ignored.
   */
  private static void selectAllText(FocusEvent e) {
    Component source = (Component) e.getSource();
    if (source != null && source instanceof JTextField) {
      JTextField field = (JTextField) source;
      field.select(0, field.getText().length());
    }
  }

  /**
   * Clears the text selection of a JTextField source; other components are ignored.
   */
  private static void clearTextSelection(FocusEvent e) {
    Component source = (Component) e.getSource();
    if (source != null && source instanceof JTextField) {
      ((JTextField) source).select(0, 0);
    }
  }

  /**
   * Logs when a test worker is still running, then saves window, split, column layout and filter
   * text. It shuts the controller down and closes its port, closes both database connections and
   * ends the process. The settings are written before the database connections are closed.
   */
  private void exitApp() {
    if (testTask != null && !testTask.isDone() && !testTask.isCancelled()) {
      log.error("\u0410\u0432\u0430\u0440\u0438\u0439\u043d\u043e\u0435 \u0432\u044b\u043a\u043b\u044e\u0447\u0435\u043d\u0438\u0435 \u043f\u0440\u043e\u0433\u0440\u0430\u043c\u043c\u044b!");
    }
    // сохранить размер окна, положение сплиттера и ширины колонок
    SwingHelper.saveFrameState(this);
    SwingHelper.saveSplitPane(splitPane);
    SwingHelper.saveTableColumns(testTable);
    // последнее значение фильтрации форсунок
    DatabaseManager2.setSetting("TXT_INJECTOR", filterField.getText());

    monitor.shutdown();
    monitor.closePort();

    DatabaseManager.closeConnection();
    DatabaseManager2.closeConnection();

    System.exit(0);
  }

  // сброс контроллера
  private void resetController() {
    // Sends a reset, then polls the stand connection every 500 ms for up to ten tries, about 5
    // seconds, on the calling thread. If the stand answers afterwards, the current parameters are
    // scheduled for sending again.
    monitor.resetController();
    for (int i = 0; i < 10; i++) {
      try {
        Thread.sleep(500L);
      } catch (InterruptedException ex) {}
      if (monitor.checkStandConnection()) {
        break;
      }
    }
    if (monitor.checkStandConnection()) {
      scheduleSend();
    }
  }

  /**
   * Unchecks every size item, checks the clicked one and stores its text as DEFAULT_FONT_SIZE. It
   * then applies the size through SwingHelper and shows the restart notice. A parse failure is
   * logged after the setting has already been saved.
   */
  private void onFontSize8(ActionEvent e) {
    if (e.getSource() instanceof JCheckBoxMenuItem) {
      for (int j = 0; j < fontSizeMenu.getItemCount(); j++) {
        if (fontSizeMenu.getItem(j) instanceof JCheckBoxMenuItem) {
          ((JCheckBoxMenuItem) fontSizeMenu.getItem(j)).setSelected(false);
        }
      }
      JCheckBoxMenuItem menuitem = (JCheckBoxMenuItem) e.getSource();
      menuitem.setSelected(true);
      // сохранить новое значение
      DatabaseManager2.setSetting("DEFAULT_FONT_SIZE", menuitem.getText());
      try {
        SwingHelper.setDefaultFontSize((float) Integer.valueOf(menuitem.getText()).intValue());
      } catch (Exception ex) {
        log.error("", ex);
      }
      JOptionPane.showMessageDialog(null,
          "\u041f\u0430\u0440\u0430\u043c\u0435\u0442\u0440\u044b \u0432\u0441\u0442\u0443\u043f\u044f\u0442 \u0432 \u0441\u0438\u043b\u0443 \u043f\u043e\u0441\u043b\u0435 \u043f\u0435\u0440\u0435\u0437\u0430\u043f\u0443\u0441\u043a\u0430 \u043f\u0440\u043e\u0433\u0440\u0430\u043c\u043c\u044b!",
          "\u0418\u0437\u043c\u0435\u043d\u0435\u043d\u0438\u0435 \u0448\u0440\u0438\u0444\u0442\u043e\u0432 \u043f\u043e \u0443\u043c\u043e\u043b\u0447\u0430\u043d\u0438\u044e",
          JOptionPane.INFORMATION_MESSAGE);
    }
  }

  /**
   * Same steps as onFontSize8; the size comes from the clicked item's text.
   */
  private void onFontSize10(ActionEvent e) {
    if (e.getSource() instanceof JCheckBoxMenuItem) {
      for (int j = 0; j < fontSizeMenu.getItemCount(); j++) {
        if (fontSizeMenu.getItem(j) instanceof JCheckBoxMenuItem) {
          ((JCheckBoxMenuItem) fontSizeMenu.getItem(j)).setSelected(false);
        }
      }
      JCheckBoxMenuItem menuitem = (JCheckBoxMenuItem) e.getSource();
      menuitem.setSelected(true);
      // сохранить новое значение
      DatabaseManager2.setSetting("DEFAULT_FONT_SIZE", menuitem.getText());
      try {
        SwingHelper.setDefaultFontSize((float) Integer.valueOf(menuitem.getText()).intValue());
      } catch (Exception ex) {
        log.error("", ex);
      }
      JOptionPane.showMessageDialog(null,
          "\u041f\u0430\u0440\u0430\u043c\u0435\u0442\u0440\u044b \u0432\u0441\u0442\u0443\u043f\u044f\u0442 \u0432 \u0441\u0438\u043b\u0443 \u043f\u043e\u0441\u043b\u0435 \u043f\u0435\u0440\u0435\u0437\u0430\u043f\u0443\u0441\u043a\u0430 \u043f\u0440\u043e\u0433\u0440\u0430\u043c\u043c\u044b!",
          "\u0418\u0437\u043c\u0435\u043d\u0435\u043d\u0438\u0435 \u0448\u0440\u0438\u0444\u0442\u043e\u0432 \u043f\u043e \u0443\u043c\u043e\u043b\u0447\u0430\u043d\u0438\u044e",
          JOptionPane.INFORMATION_MESSAGE);
    }
  }

  /**
   * Same steps as onFontSize8, driven by the clicked item's text.
   */
  private void onFontSize12(ActionEvent e) {
    if (e.getSource() instanceof JCheckBoxMenuItem) {
      for (int j = 0; j < fontSizeMenu.getItemCount(); j++) {
        if (fontSizeMenu.getItem(j) instanceof JCheckBoxMenuItem) {
          ((JCheckBoxMenuItem) fontSizeMenu.getItem(j)).setSelected(false);
        }
      }
      JCheckBoxMenuItem menuitem = (JCheckBoxMenuItem) e.getSource();
      menuitem.setSelected(true);
      // сохранить новое значение
      DatabaseManager2.setSetting("DEFAULT_FONT_SIZE", menuitem.getText());
      try {
        SwingHelper.setDefaultFontSize((float) Integer.valueOf(menuitem.getText()).intValue());
      } catch (Exception ex) {
        log.error("", ex);
      }
      JOptionPane.showMessageDialog(null,
          "\u041f\u0430\u0440\u0430\u043c\u0435\u0442\u0440\u044b \u0432\u0441\u0442\u0443\u043f\u044f\u0442 \u0432 \u0441\u0438\u043b\u0443 \u043f\u043e\u0441\u043b\u0435 \u043f\u0435\u0440\u0435\u0437\u0430\u043f\u0443\u0441\u043a\u0430 \u043f\u0440\u043e\u0433\u0440\u0430\u043c\u043c\u044b!",
          "\u0418\u0437\u043c\u0435\u043d\u0435\u043d\u0438\u0435 \u0448\u0440\u0438\u0444\u0442\u043e\u0432 \u043f\u043e \u0443\u043c\u043e\u043b\u0447\u0430\u043d\u0438\u044e",
          JOptionPane.INFORMATION_MESSAGE);
    }
  }

  /**
   * Same steps as onFontSize8, driven by the clicked item's text.
   */
  private void onFontSize14(ActionEvent e) {
    if (e.getSource() instanceof JCheckBoxMenuItem) {
      for (int j = 0; j < fontSizeMenu.getItemCount(); j++) {
        if (fontSizeMenu.getItem(j) instanceof JCheckBoxMenuItem) {
          ((JCheckBoxMenuItem) fontSizeMenu.getItem(j)).setSelected(false);
        }
      }
      JCheckBoxMenuItem menuitem = (JCheckBoxMenuItem) e.getSource();
      menuitem.setSelected(true);
      // сохранить новое значение
      DatabaseManager2.setSetting("DEFAULT_FONT_SIZE", menuitem.getText());
      try {
        SwingHelper.setDefaultFontSize((float) Integer.valueOf(menuitem.getText()).intValue());
      } catch (Exception ex) {
        log.error("", ex);
      }
      JOptionPane.showMessageDialog(null,
          "\u041f\u0430\u0440\u0430\u043c\u0435\u0442\u0440\u044b \u0432\u0441\u0442\u0443\u043f\u044f\u0442 \u0432 \u0441\u0438\u043b\u0443 \u043f\u043e\u0441\u043b\u0435 \u043f\u0435\u0440\u0435\u0437\u0430\u043f\u0443\u0441\u043a\u0430 \u043f\u0440\u043e\u0433\u0440\u0430\u043c\u043c\u044b!",
          "\u0418\u0437\u043c\u0435\u043d\u0435\u043d\u0438\u0435 \u0448\u0440\u0438\u0444\u0442\u043e\u0432 \u043f\u043e \u0443\u043c\u043e\u043b\u0447\u0430\u043d\u0438\u044e",
          JOptionPane.INFORMATION_MESSAGE);
    }
  }

  /**
   * Same steps as onFontSize8, driven by the clicked item's text.
   */
  private void onFontSize16(ActionEvent e) {
    if (e.getSource() instanceof JCheckBoxMenuItem) {
      for (int j = 0; j < fontSizeMenu.getItemCount(); j++) {
        if (fontSizeMenu.getItem(j) instanceof JCheckBoxMenuItem) {
          ((JCheckBoxMenuItem) fontSizeMenu.getItem(j)).setSelected(false);
        }
      }
      JCheckBoxMenuItem menuitem = (JCheckBoxMenuItem) e.getSource();
      menuitem.setSelected(true);
      // сохранить новое значение
      DatabaseManager2.setSetting("DEFAULT_FONT_SIZE", menuitem.getText());
      try {
        SwingHelper.setDefaultFontSize((float) Integer.valueOf(menuitem.getText()).intValue());
      } catch (Exception ex) {
        log.error("", ex);
      }
      JOptionPane.showMessageDialog(null,
          "\u041f\u0430\u0440\u0430\u043c\u0435\u0442\u0440\u044b \u0432\u0441\u0442\u0443\u043f\u044f\u0442 \u0432 \u0441\u0438\u043b\u0443 \u043f\u043e\u0441\u043b\u0435 \u043f\u0435\u0440\u0435\u0437\u0430\u043f\u0443\u0441\u043a\u0430 \u043f\u0440\u043e\u0433\u0440\u0430\u043c\u043c\u044b!",
          "\u0418\u0437\u043c\u0435\u043d\u0435\u043d\u0438\u0435 \u0448\u0440\u0438\u0444\u0442\u043e\u0432 \u043f\u043e \u0443\u043c\u043e\u043b\u0447\u0430\u043d\u0438\u044e",
          JOptionPane.INFORMATION_MESSAGE);
    }
  }

  /**
   * Same steps as onFontSize8, driven by the clicked item's text.
   */
  private void onFontSize18(ActionEvent e) {
    if (e.getSource() instanceof JCheckBoxMenuItem) {
      for (int j = 0; j < fontSizeMenu.getItemCount(); j++) {
        if (fontSizeMenu.getItem(j) instanceof JCheckBoxMenuItem) {
          ((JCheckBoxMenuItem) fontSizeMenu.getItem(j)).setSelected(false);
        }
      }
      JCheckBoxMenuItem menuitem = (JCheckBoxMenuItem) e.getSource();
      menuitem.setSelected(true);
      // сохранить новое значение
      DatabaseManager2.setSetting("DEFAULT_FONT_SIZE", menuitem.getText());
      try {
        SwingHelper.setDefaultFontSize((float) Integer.valueOf(menuitem.getText()).intValue());
      } catch (Exception ex) {
        log.error("", ex);
      }
      JOptionPane.showMessageDialog(null,
          "\u041f\u0430\u0440\u0430\u043c\u0435\u0442\u0440\u044b \u0432\u0441\u0442\u0443\u043f\u044f\u0442 \u0432 \u0441\u0438\u043b\u0443 \u043f\u043e\u0441\u043b\u0435 \u043f\u0435\u0440\u0435\u0437\u0430\u043f\u0443\u0441\u043a\u0430 \u043f\u0440\u043e\u0433\u0440\u0430\u043c\u043c\u044b!",
          "\u0418\u0437\u043c\u0435\u043d\u0435\u043d\u0438\u0435 \u0448\u0440\u0438\u0444\u0442\u043e\u0432 \u043f\u043e \u0443\u043c\u043e\u043b\u0447\u0430\u043d\u0438\u044e",
          JOptionPane.INFORMATION_MESSAGE);
    }
  }

  /**
   * Same steps as onFontSize8, driven by the clicked item's text.
   */
  private void onFontSize20(ActionEvent e) {
    if (e.getSource() instanceof JCheckBoxMenuItem) {
      for (int j = 0; j < fontSizeMenu.getItemCount(); j++) {
        if (fontSizeMenu.getItem(j) instanceof JCheckBoxMenuItem) {
          ((JCheckBoxMenuItem) fontSizeMenu.getItem(j)).setSelected(false);
        }
      }
      JCheckBoxMenuItem menuitem = (JCheckBoxMenuItem) e.getSource();
      menuitem.setSelected(true);
      // сохранить новое значение
      DatabaseManager2.setSetting("DEFAULT_FONT_SIZE", menuitem.getText());
      try {
        SwingHelper.setDefaultFontSize((float) Integer.valueOf(menuitem.getText()).intValue());
      } catch (Exception ex) {
        log.error("", ex);
      }
      JOptionPane.showMessageDialog(null,
          "\u041f\u0430\u0440\u0430\u043c\u0435\u0442\u0440\u044b \u0432\u0441\u0442\u0443\u043f\u044f\u0442 \u0432 \u0441\u0438\u043b\u0443 \u043f\u043e\u0441\u043b\u0435 \u043f\u0435\u0440\u0435\u0437\u0430\u043f\u0443\u0441\u043a\u0430 \u043f\u0440\u043e\u0433\u0440\u0430\u043c\u043c\u044b!",
          "\u0418\u0437\u043c\u0435\u043d\u0435\u043d\u0438\u0435 \u0448\u0440\u0438\u0444\u0442\u043e\u0432 \u043f\u043e \u0443\u043c\u043e\u043b\u0447\u0430\u043d\u0438\u044e",
          JOptionPane.INFORMATION_MESSAGE);
    }
  }

  /**
   * Same steps as onFontSize8, driven by the clicked item's text.
   */
  private void onFontSize22(ActionEvent e) {
    if (e.getSource() instanceof JCheckBoxMenuItem) {
      for (int j = 0; j < fontSizeMenu.getItemCount(); j++) {
        if (fontSizeMenu.getItem(j) instanceof JCheckBoxMenuItem) {
          ((JCheckBoxMenuItem) fontSizeMenu.getItem(j)).setSelected(false);
        }
      }
      JCheckBoxMenuItem menuitem = (JCheckBoxMenuItem) e.getSource();
      menuitem.setSelected(true);
      // сохранить новое значение
      DatabaseManager2.setSetting("DEFAULT_FONT_SIZE", menuitem.getText());
      try {
        SwingHelper.setDefaultFontSize((float) Integer.valueOf(menuitem.getText()).intValue());
      } catch (Exception ex) {
        log.error("", ex);
      }
      JOptionPane.showMessageDialog(null,
          "\u041f\u0430\u0440\u0430\u043c\u0435\u0442\u0440\u044b \u0432\u0441\u0442\u0443\u043f\u044f\u0442 \u0432 \u0441\u0438\u043b\u0443 \u043f\u043e\u0441\u043b\u0435 \u043f\u0435\u0440\u0435\u0437\u0430\u043f\u0443\u0441\u043a\u0430 \u043f\u0440\u043e\u0433\u0440\u0430\u043c\u043c\u044b!",
          "\u0418\u0437\u043c\u0435\u043d\u0435\u043d\u0438\u0435 \u0448\u0440\u0438\u0444\u0442\u043e\u0432 \u043f\u043e \u0443\u043c\u043e\u043b\u0447\u0430\u043d\u0438\u044e",
          JOptionPane.INFORMATION_MESSAGE);
    }
  }

  // принудительное закрытие порта
  private void releasePort() {
    // Repeats setSuspended(true) while monitor.paused reads true, then closes the port.
    // closePort's boolean picks the warning or the error dialog.
    while (monitor.paused) {
      monitor.setSuspended(true);
    }
    if (monitor.closePort()) {
      JOptionPane.showMessageDialog(this, "\u041f\u043e\u0440\u0442 \u0437\u0430\u043a\u0440\u044b\u0442!",
          "\u0412\u0438\u043c\u0430\u043d\u0438\u0435:", JOptionPane.WARNING_MESSAGE);
      return;
    }
    JOptionPane.showMessageDialog(this, "\u041d\u0435 \u0443\u0434\u0430\u043b\u043e\u0441\u044c \u0437\u0430\u043a\u0440\u044b\u0442\u044c \u043f\u043e\u0440\u0442!",
        "\u041e\u0448\u0438\u0431\u043a\u0430:", JOptionPane.ERROR_MESSAGE);
  }

  /**
   * Switches to the Nimbus look and feel when it is installed, otherwise keeps the default,
   * logging reflection failures. Both database connections are opened before the frame, because
   * its constructor reads settings. The controller is suspended before its start call, and the
   * frame is built on the event dispatch thread.
   */
  public static void main(String[] args) {
    log.info("start");
    try {
      for (UIManager.LookAndFeelInfo info : UIManager.getInstalledLookAndFeels()) {
        if ("Nimbus".equals(info.getName())) {
          UIManager.setLookAndFeel(info.getClassName());
          break;
        }
      }
    } catch (ClassNotFoundException ex) {
      log.error("{}", ex);
    } catch (InstantiationException ex) {
      log.error("{}", ex);
    } catch (IllegalAccessException ex) {
      log.error("{}", ex);
    } catch (UnsupportedLookAndFeelException ex) {
      log.error("{}", ex);
    }

    DatabaseManager2.getConnection();
    DatabaseManager.getConnection();

    monitor.setSuspended(true);
    monitor.start();

    EventQueue.invokeLater(new Runnable() {

      @Override
      public final void run() {
        new FrMainManual().setVisible(true);
      }
    });
  }

  /**
   * Does nothing while an ISA task is unfinished. Otherwise, on the event queue, it refreshes the
   * valve spinner state and restarts sendTimer. Three changes 30 ms apart thus produce one send
   * 100 ms after the last.
   */
  private void scheduleSend() {
    if (startTask != null && !startTask.isDone()) {
      return;
    }
    SwingUtilities.invokeLater(new Runnable() {

      @Override
      public final void run() {
        valveDutySpinner.setEnabled(initialized && manualModeRadio.isSelected() && startButton.isEnabled());
        // отложенный запуск отправки
        sendTimer.stop();
        sendTimer.start();
      }
    });
  }

  /**
   * Package-visible. Returns early during an ISA run. Otherwise it waits for the controller. When
   * queryStandState returns true and every parameter is set, it applies them to an idle stand and
   * colours the parameter captions by which controller fields came back null.
   */
  final void sendTest() {
    // пока идёт ISA, параметры задаёт он сам
    if (startTask != null && !startTask.isDone()) {
      return;
    }
    // ожидание освобождения обмена
    do {
      // Each round requests suspension and sleeps 100 ms, so a call blocks the calling thread at
      // least that long; an interrupt is logged and the loop goes on.
      monitor.setSuspended(true);
      try {
        Thread.sleep(100L);
      } catch (InterruptedException ex) {
        log.error("", ex.getLocalizedMessage());
      }
    } while (monitor.paused);

    send: if (monitor.queryStandState()) {
      StringBuilder errors = new StringBuilder();
      // The labelled block is left at the first null parameter, which skips the send but still
      // reaches the resume call at the end.
      if (injectorTypeName == null) {
        break send;
      }
      if (piezoType == null) {
        break send;
      }
      if (injectorName == null) {
        break send;
      }
      if (power == null) {
        break send;
      }
      if (openTypeId == null) {
        break send;
      }
      if (testName == null) {
        break send;
      }
      if (frequency == null) {
        break send;
      }
      if (duration == null) {
        break send;
      }
      if (pressure == null) {
        break send;
      }
      if (jumpFrequency == null) {
        break send;
      }
      if (jumpCount == null) {
        // A missing jumpCount also re-enables the injector list before leaving.
        injectorList.setEnabled(true);
        break send;
      }
      if (valveDuty == null) {
        break send;
      }

      while (monitor.paused) {
        monitor.setSuspended(true);
      }

      Injector selectedInjector = (Injector) injectorList.getSelectedValue();
      // In auto mode the power sent is recomputed. When an ISA entry is chosen, pressure is at
      // least 1600 and SwingHelper.lookupIsaCount returns more than the current power, that larger
      // value is used, so 12 with a lookup of 24 sends 24. Otherwise power is re-read from the
      // combo.
      if (autoMode) {
        if (isaCombo != null && isaCombo.getSelectedIndex() > 0 && pressure.intValue() >= 1600
            && SwingHelper.lookupIsaCount(selectedInjector, power.intValue()) > power.intValue()) {
          power = SwingHelper.lookupIsaCount(selectedInjector, power.intValue());
        } else {
          power = (Integer) powerCombo.getSelectedItem();
        }
      }

      // Settings are applied only while monitor.pressure is not 35 and angleBuffer[0] is 0. The
      // caption colours below are updated either way from the controller's current fields.
      if (monitor.pressure != 35 && monitor.angleBuffer[0] == 0) {
        monitor.applyInjectorSettings(!autoMode, selectedInjector, errors, injectorTypeName, piezoType, power, openTypeId,
            testName, frequency, duration, pressure, jumpFrequency, jumpCount, pressureMode, valveDuty);
      }

      // подсветка параметров по результату применения
      if (monitor.bipValue == null) {
        // Each caption turns red when its controller field is null and dark green otherwise;
        // commandId drives three captions at once (piezo, power and open type).
        manufacturerLabel.setForeground(Color.red);
      } else {
        manufacturerLabel.setForeground(Color.green.darker().darker());
      }
      if (monitor.commandId == null) {
        piezoLabel.setForeground(Color.red);
        powerLabel.setForeground(Color.red);
        openTypeLabel.setForeground(Color.red);
      } else {
        piezoLabel.setForeground(Color.green.darker().darker());
        powerLabel.setForeground(Color.green.darker().darker());
        openTypeLabel.setForeground(Color.green.darker().darker());
      }
      if (monitor.testName == null) {
        testLabel.setForeground(Color.red);
      } else {
        testLabel.setForeground(Color.green.darker().darker());
      }
      if (monitor.maxValue == null) {
        pressureLabel.setForeground(Color.red);
      } else {
        pressureLabel.setForeground(Color.green.darker().darker());
      }
      if (monitor.minValue == null) {
        durationLabel.setForeground(Color.red);
      } else {
        durationLabel.setForeground(Color.green.darker().darker());
      }
      if (monitor.dutyDrvRaw == null) {
        frequencyLabel.setForeground(Color.red);
      } else {
        frequencyLabel.setForeground(Color.green.darker().darker());
      }
      if (monitor.averageValue == null) {
        jumpFrequencyLabel.setForeground(Color.red);
      } else {
        jumpFrequencyLabel.setForeground(Color.green.darker().darker());
      }
      if (monitor.frequencyEavRaw == null) {
        jumpCountLabel.setForeground(Color.red);
      } else {
        jumpCountLabel.setForeground(Color.green.darker().darker());
      }
      if (monitor.testPressureControl == null) {
        pressureModeLabel.setForeground(Color.red);
      } else {
        pressureModeLabel.setForeground(Color.green.darker().darker());
      }
      if (monitor.dutySetting == null) {
        valveDutyLabel.setForeground(Color.red);
      } else {
        valveDutyLabel.setForeground(Color.green.darker().darker());
      }
    }
    log.info("sendTest");
    // Reached after the wait on every path, including early breaks and a failed stand query, so
    // polling always resumes.
    monitor.setSuspended(false);
  }

  // выбор теста в таблице
  private void onTestSelectionChanged() {
    // Copies the selected plan row into the test parameters. Auto mode starts from the plan's
    // frequency, forces 1000 when freq1000Enabled, then 2000 when filling is 20.0 or less and
    // freq2000Enabled. With both flags on, filling 15 gives 2000 and filling 25 gives 1000. Jump
    // values always reset to 1000 and 0.
    if (initialized) {
      Injector injector = (Injector) injectorList.getSelectedValue();
      deleteTestButton.setEnabled(false);
      addTestButton.setEnabled(false);
      if (testTable.getSelectedRow() >= 0 && injectorList.getSelectedIndex() >= 0) {
        // The selected view row is converted to a model index before TestPlan.data is read.
        TestPlan test = TestPlan.data.get(testTable.convertRowIndexToModel(testTable.getSelectedRow()));
        testName = test.getName();
        duration = test.getDuration();
        pressure = test.getPressure();
        if (autoMode) {
          frequency = test.getFrequency();
          if (freq1000Enabled) {
            frequency = 1000;
          }
          if (test.getFilling() != null && test.getFilling() <= 20.0 && freq2000Enabled) {
            frequency = 2000;
          }
        }
        jumpFrequency = 1000;
        jumpCount = 0;

        // выбор теста по префиксу имени
        int index = -1;
        // The combo is matched first on the first three upper-case characters of the name. If that
        // finds nothing or only index 0, it is matched on the first two characters of the trimmed
        // name. "EM 1" tries "EM " and then "EM".
        if (testName.trim().toUpperCase().length() > 2) {
          index = SwingHelper.indexOfItem(SwingHelper.connectorTypes, testName.toUpperCase().substring(0, 3));
        }
        if (index <= 0 && testName.trim().toUpperCase().length() > 1) {
          index = SwingHelper.indexOfItem(SwingHelper.connectorTypes, testName.trim().toUpperCase().substring(0, 2));
        }
        // A failed match selects index 0.
        testCombo.setSelectedIndex(Math.max(index, 0));

        // Setting the spinners fires stateChanged, which applies the pressure and duration
        // rounding and schedules a send.
        pressureSpinner.getModel().setValue(pressure);
        durationSpinner.getModel().setValue(duration);

        if (!autoMode) {
          frequencyCombo.setSelectedIndex(SwingHelper.indexOfItem(SwingHelper.voltageValues, frequency));
          jumpFrequencyCombo.setSelectedIndex(SwingHelper.indexOfItem(SwingHelper.durationValues, jumpFrequency));
        } else {
          frequencyCombo.setSelectedItem(frequency);
          jumpFrequencyCombo.setSelectedIndex(SwingHelper.indexOfItem(SwingHelper.timeSteps, jumpFrequency));
        }
        jumpCountCombo.setSelectedIndex(SwingHelper.indexOfItem(SwingHelper.stepValues, jumpCount));

        // Delete is enabled only for rows of a user-added injector; add is enabled for such an
        // injector even with no row selected.
        if (injector.isExt()) {
          deleteTestButton.setEnabled(true);
        }
      }
      if (injector != null && injector.isExt()) {
        addTestButton.setEnabled(true);
      }
      scheduleSend();
    }
  }

  /**
   * Cell editor built on the text field passed in, which is the component that edits cells. That
   * field gets a bold font and a TextFieldSelectAllListener built from it. A separate formatted
   * field also gets a bold font and its own focus listener.
   */
  public final class FormattedCellEditor extends DefaultCellEditor {
    private JFormattedTextField editorField = new JFormattedTextField();

    public FormattedCellEditor(JTextField field) {
      super(field);
      editorField.setFont(field.getFont().deriveFont(Font.BOLD));
      editorField.addFocusListener(new FormattedFieldSelectAllListener());
      field.setFont(field.getFont().deriveFont(Font.BOLD));
      field.addFocusListener(new TextFieldSelectAllListener(field));
    }
  }

  /**
   * Presents the static TestPlan.data list as six columns: item, name, pressure, duration, filling
   * and variation. Cells are editable only while start is enabled. Every edit is normalised and
   * then pushed into the parameters through onTestSelectionChanged.
   */
  private final class TestPlanTableModel extends AbstractTableModel {
    private FrMainManual frame;

    private TestPlanTableModel() {
      frame = FrMainManual.this;
    }

    @Override
    public final int getRowCount() {
      return TestPlan.data.size();
    }

    @Override
    public final int getColumnCount() {
      return 6;
    }

    @Override
    public final boolean isCellEditable(int row, int column) {
      // Editing follows the start button, so no cell can be edited during a run.
      return frame.startButton.isEnabled();
    }

    @Override
    public final Class<?> getColumnClass(int column) {
      // Column classes match the getters used in getValueAt; unknown columns fall back to the
      // superclass.
      if (column == 0) {
        return Integer.class;
      }
      if (column == 1) {
        return String.class;
      }
      if (column == 2) {
        return Integer.class;
      }
      if (column == 3) {
        return Integer.class;
      }
      if (column == 4) {
        return Double.class;
      }
      if (column == 5) {
        return Double.class;
      }
      return super.getColumnClass(column);
    }

    @Override
    public final Object getValueAt(int row, int column) {
      // A negative row yields null rather than an index error.
      if (row < 0) {
        return null;
      }
      if (column == 0) {
        return TestPlan.data.get(row).getItem();
      }
      if (column == 1) {
        return TestPlan.data.get(row).getName();
      }
      if (column == 2) {
        return TestPlan.data.get(row).getPressure();
      }
      if (column == 3) {
        return TestPlan.data.get(row).getDuration();
      }
      if (column == 4) {
        return TestPlan.data.get(row).getFilling();
      }
      if (column == 5) {
        return TestPlan.data.get(row).getVariation();
      }
      return null;
    }

    @Override
    public final void setValueAt(Object value, int row, int column) {
      try {
        // Numbers are parsed as doubles after commas are turned into dots, then truncated: "3,7"
        // stores 3, and an empty cell stores null.
        if (column == 0 && TestPlan.data.size() > row) {
          TestPlan.data.get(row)
              .setItem(value != null && !value.toString().isEmpty()
                  ? Integer.valueOf((int) Double.parseDouble(value.toString().replaceAll(",", "."))) : null);
        } else if (column == 1 && TestPlan.data.size() > row) {
          TestPlan.data.get(row).setName((String) value);
        } else if (column == 2 && TestPlan.data.size() > row) {
          // давление кратно 10
          int pres = (int) (value != null && !value.toString().isEmpty()
              ? Double.parseDouble(value.toString().replaceAll(",", ".")) : 0.0);
          // "1205" becomes 1210, and "1,205" is read as 1.205, truncated to 1 and rounded up to
          // 10. An empty cell gives 0.
          while (pres % 10 != 0) {
            pres++;
          }
          TestPlan.data.get(row).setPressure(pres);
        } else if (column == 3 && TestPlan.data.size() > row) {
          // время не менее 100 и кратно 5
          int time = value != null && !value.toString().isEmpty()
              ? (int) Double.parseDouble(value.toString().replaceAll(",", ".")) : 0;
          // "50" becomes 100, "0" stays 0 and "103" becomes 105.
          if (time < 0 || time > 0 && time < 100) {
            time = 100;
          }
          while (time % 5 != 0) {
            time++;
          }
          TestPlan.data.get(row).setDuration(time);
        } else if (column == 4 && TestPlan.data.size() > row) {
          // Filling and variation keep one decimal: "12,34" becomes 12.3, and an empty cell stores
          // null.
          TestPlan.data.get(row)
              .setFilling(value != null && !value.toString().isEmpty()
                  ? Double.valueOf(SwingHelper.roundTo(Double.parseDouble(value.toString().replaceAll(",", ".")), 1)) : null);
        } else if (column == 5 && TestPlan.data.size() > row) {
          TestPlan.data.get(row)
              .setVariation(value != null && !value.toString().isEmpty()
                  ? Double.valueOf(SwingHelper.roundTo(Double.parseDouble(value.toString().replaceAll(",", ".")), 1)) : null);
        }
      } catch (NumberFormatException ex) {
        // An unparsable entry is logged and leaves the row unchanged; the parameters are still
        // refreshed below.
        log.warn("", ex);
      }
      // Every edit re-copies the selected row into the parameters and schedules a send.
      frame.onTestSelectionChanged();
    }

    @Override
    public final String getColumnName(int column) {
      // Headers are HTML so they can be centred, bold and broken over lines.
      if (column == 0) {
        return "<html><center><b>\u2116<br>\u043f/\u043f&nbsp;</html>";
      }
      if (column == 1) {
        return "<html><center><b>\u0422\u0435\u0441\u0442&nbsp;</html>";
      }
      if (column == 2) {
        return "<html><center><b>\u0414\u0430\u0432\u043b\u0435\u043d\u0438\u0435&nbsp;</html>";
      }
      if (column == 3) {
        return "<html><center><b>\u0412\u0440\u0435\u043c\u044f&nbsp;</html>";
      }
      if (column == 4) {
        return "<html><center><b>\u041d\u0430\u043b\u0438\u0432&nbsp;</html>";
      }
      if (column == 5) {
        return "<html><center><b>\u0414\u043e\u043f\u0443\u0441\u043a&nbsp;</html>";
      }
      return super.getColumnName(column);
    }

    /**
     * Reloads the static list for the injector, then makes the table re-read everything. The order
     * matters because the table reads TestPlan.data directly.
     */
    public final void reloadTestPlan(boolean ext, Long injectorId) {
      TestPlan.reload(ext, injectorId);
      fireTableDataChanged();
    }
  }
}

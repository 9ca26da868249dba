package app.injector.ui;

import eu.hansolo.steelseries.extras.Led;
import eu.hansolo.steelseries.tools.LedColor;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.DefaultComboBoxModel;
import javax.swing.ImageIcon;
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
import javax.swing.ListSelectionModel;
import javax.swing.SpinnerNumberModel;
import javax.swing.SwingConstants;
import javax.swing.UIManager;
import javax.swing.WindowConstants;
import javax.swing.border.SoftBevelBorder;

import org.jdesktop.layout.GroupLayout;
import org.jdesktop.layout.LayoutStyle;
import app.ui.FilteredInjectorModel;
import ui.gaure.DutyDRV;
import ui.gaure.Power;
import ui.gaure.PressureGauge;
import ui.gaure.TemperatureTank;

public class FrMainInjector extends JFrame {
    private JButton selectAvailableButton;
    private JButton checkPresenceButton;
    private JButton printButton;
    JButton startButton;
    private JButton stopButton;
    private JButton bipButton;
    private JButton isaButton;
    private JButton visualCheckButton;
    private JCheckBox blowingCheck;
    private JComboBox resultCombo;
    private JComboBox measureCombo;
    private JComboBox openingTypeCombo;
    private JComboBox injectorTypeCombo;
    private JComboBox voltageCombo;
    private JComboBox pressureControlCombo;
    private JComboBox valveCombo;
    private JCheckBox warmingCheck;
    private JSpinner frequencySpinner;
    private JTextField serialField1;
    private JTextField serialField2;
    private JTextField serialField3;
    private JTextField serialField4;
    private DutyDRV dutyDriver;
    private JButton airGapButton;
    private JCheckBox injectorCheck1;
    private JCheckBox injectorCheck2;
    private JCheckBox injectorCheck3;
    private JCheckBox injectorCheck4;
    private JLabel pressureControlLabel;
    private JLabel injectorTypeLabel;
    private JLabel voltageLabel;
    private JLabel openingTypeLabel;
    private JLabel infoLabel;
    private JLabel resultsLabel;
    private JPanel automaticModePanel;
    private JPanel middlePanel;
    private JPanel ledPanel;
    private JPanel frequencyPanel;
    private JPanel checkPanel;
    private JPanel centerPanel;
    private JPanel injectorParamsPanel;
    private JPanel pressurePanel;
    private JPanel startStopPanel;
    private JPanel testsPanel;
    private JPanel listPanel;
    private JPanel resultsPanel;
    private JScrollPane listScrollPane;
    private JPopupMenu.Separator settingsSeparator;
    private JPopupMenu.Separator resetSeparator;
    private JPopupMenu.Separator releasePortSeparator;
    private JPopupMenu.Separator fontSizeSeparator;
    private JSeparator ledSeparator;
    private JSeparator ledSeparator2;
    private JTabbedPane modeTabbedPane;
    private JLabel endDotLabel;
    private JLabel frequencyLabel;
    private JLabel valveLabel;
    private JLabel hintLabel;
    private JLabel codeLabel;
    private JLabel codeValueLabel;
    private JLabel focusLabel;
    private JLabel errorLabel;
    private JLabel timeLabel;
    private JLabel measureLabel;
    private JLabel counterLabel;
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
    private JList injectorList;
    private JMenuBar menuBar;
    private JMenu extrasMenu;
    private JMenu fileMenu;
    private JMenu fontSizeMenu;
    private JPopupMenu injectorPopupMenu;
    private JPopupMenu resultsPopupMenu;
    private JMenu settingsMenu;
    private JPopupMenu testPlanPopupMenu;
    private JMenuItem organizationDetailsMenuItem;
    private JMenuItem deleteInjectorMenuItem;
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
    private JMenuItem addInjectorMenuItem;
    private JMenuItem addTestPlanMenuItem;
    private JMenuItem loadTestPlansMenuItem;
    private JMenuItem releasePortMenuItem;
    private JMenuItem connectionParamsMenuItem;
    private JMenuItem resetControllerMenuItem;
    private JMenuItem saveTestPlanMenuItem;
    private JMenuItem saveTestResultsMenuItem;
    private JMenuItem testParamsMenuItem;
    private JMenuItem editInjectorMenuItem;
    private JMenuItem editTestPlanMenuItem;
    private JPanel testPanel;
    private PnManualInjector manualPanel;
    private SensorPanel channelPanel1;
    private SensorPanel channelPanel2;
    private SensorPanel channelPanel3;
    private SensorPanel channelPanel4;
    private JPanel statusPanel;
    private PressureGauge pressureGauge;
    private JRadioButton portRadio;
    private JRadioButton standRadio;
    private JScrollPane tableScrollPane;
    private JPopupMenu.Separator fileSeparator1;
    private JPopupMenu.Separator fileSeparator2;
    private JSplitPane mainSplit;
    private JTable testPlanTable;
    private TemperatureTank temperatureTank;
    private Power power;
    private JTextField searchField;
    private final FilteredInjectorModel injectorFilter;
    final TestPlanTableModel testPlanTableModel;

    private void initComponents() {
        injectorPopupMenu = new JPopupMenu();
        addInjectorMenuItem = new JMenuItem();
        editInjectorMenuItem = new JMenuItem();
        deleteInjectorMenuItem = new JMenuItem();
        testPlanPopupMenu = new JPopupMenu();
        addTestPlanMenuItem = new JMenuItem();
        editTestPlanMenuItem = new JMenuItem();
        deleteTestPlanMenuItem = new JMenuItem();
        saveTestPlanMenuItem = new JMenuItem();
        new ButtonGroup();
        infoLabel = new JLabel();
        resultsPopupMenu = new JPopupMenu();
        deleteResultsMenuItem = new JMenuItem();
        statusPanel = new JPanel();
        counterLabel = new JLabel();
        ledPanel = new JPanel();
        firstLed = new Led();
        blueLed = new Led();
        greenLed1 = new Led();
        greenLed2 = new Led();
        greenLed3 = new Led();
        greenLed4 = new Led();
        greenLed5 = new Led();
        greenLed6 = new Led();
        ledSeparator = new JSeparator();
        greenLed8 = new Led();
        greenLed9 = new Led();
        greenLed10 = new Led();
        greenLed11 = new Led();
        greenLed12 = new Led();
        greenLed13 = new Led();
        greenLed14 = new Led();
        greenLed15 = new Led();
        ledSeparator2 = new JSeparator();
        timeLabel = new JLabel();
        disabledLabel = new JLabel();
        errorLabel = new JLabel();
        standRadio = new JRadioButton();
        portRadio = new JRadioButton();
        hintLabel = new JLabel();
        endDotLabel = new JLabel();
        testPanel = new JPanel();
        startStopPanel = new JPanel();
        stopButton = new JButton();
        startButton = new JButton();
        power = new Power();
        pressureGauge = new PressureGauge();
        temperatureTank = new TemperatureTank();
        dutyDriver = new DutyDRV();
        mainSplit = new JSplitPane();
        modeTabbedPane = new JTabbedPane();
        automaticModePanel = new JPanel();
        pressurePanel = new JPanel();
        pressureControlCombo = new JComboBox<>();
        pressureControlLabel = new JLabel();
        testsPanel = new JPanel();
        tableScrollPane = new JScrollPane();
        testPlanTable = new JTable();
        isaButton = new JButton();
        visualCheckButton = new JButton();
        bipButton = new JButton();
        blowingCheck = new JCheckBox();
        warmingCheck = new JCheckBox();
        frequencyPanel = new JPanel();
        frequencyLabel = new JLabel();
        valveLabel = new JLabel();
        valveCombo = new JComboBox<>();
        measureLabel = new JLabel();
        measureCombo = new JComboBox<>();
        frequencySpinner = new JSpinner();
        middlePanel = new JPanel();
        listPanel = new JPanel();
        searchField = new JTextField();
        listScrollPane = new JScrollPane();
        injectorList = new JList<>(injectorFilter);
        checkPanel = new JPanel();
        focusLabel = new JLabel();
        checkPresenceButton = new JButton();
        selectAvailableButton = new JButton();
        airGapButton = new JButton();
        injectorParamsPanel = new JPanel();
        voltageCombo = new JComboBox<>();
        injectorTypeCombo = new JComboBox<>();
        openingTypeCombo = new JComboBox<>();
        injectorTypeLabel = new JLabel();
        voltageLabel = new JLabel();
        openingTypeLabel = new JLabel();
        codeValueLabel = new JLabel();
        codeLabel = new JLabel();
        resultsPanel = new JPanel();
        resultCombo = new JComboBox<>();
        resultsLabel = new JLabel();
        printButton = new JButton();
        manualPanel = new PnManualInjector();
        centerPanel = new JPanel();
        injectorCheck1 = new JCheckBox();
        serialField1 = new JTextField();
        injectorCheck2 = new JCheckBox();
        serialField2 = new JTextField();
        injectorCheck3 = new JCheckBox();
        serialField3 = new JTextField();
        injectorCheck4 = new JCheckBox();
        serialField4 = new JTextField();
        channelPanel1 = new SensorPanel();
        channelPanel2 = new SensorPanel();
        channelPanel3 = new SensorPanel();
        channelPanel4 = new SensorPanel();
        menuBar = new JMenuBar();
        fileMenu = new JMenu();
        loadTestPlansMenuItem = new JMenuItem();
        fileSeparator1 = new JPopupMenu.Separator();
        saveTestResultsMenuItem = new JMenuItem();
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
        fontSizeSeparator = new JPopupMenu.Separator();
        organizationDetailsMenuItem = new JMenuItem();
        testParamsMenuItem = new JMenuItem();
        extrasMenu = new JMenu();
        resetControllerMenuItem = new JMenuItem();
        resetSeparator = new JPopupMenu.Separator();
        releasePortMenuItem = new JMenuItem();
        releasePortSeparator = new JPopupMenu.Separator();
        firmwareUpdateMenuItem = new JMenuItem();

        EventHandler eventHandler = new EventHandler();

        addInjectorMenuItem.setIcon(new ImageIcon(getClass().getResource("/resources/buttonplus.png")));
        addInjectorMenuItem.setText("Добавить форсунку");
        addInjectorMenuItem.addActionListener(eventHandler);
        injectorPopupMenu.add(addInjectorMenuItem);

        editInjectorMenuItem.setIcon(new ImageIcon(getClass().getResource("/resources/sc26051.png")));
        editInjectorMenuItem.setText("Редактировать форсунку");
        editInjectorMenuItem.addActionListener(eventHandler);
        injectorPopupMenu.add(editInjectorMenuItem);

        deleteInjectorMenuItem.setIcon(new ImageIcon(getClass().getResource("/resources/buttonminus.png")));
        deleteInjectorMenuItem.setText("Удалить форсунку");
        deleteInjectorMenuItem.addActionListener(eventHandler);
        injectorPopupMenu.add(deleteInjectorMenuItem);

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

        saveTestPlanMenuItem.setText("Сохранить");
        saveTestPlanMenuItem.addActionListener(eventHandler);
        testPlanPopupMenu.add(saveTestPlanMenuItem);

        infoLabel.setText("jLabel6");

        deleteResultsMenuItem.setIcon(new ImageIcon(getClass().getResource("/resources/buttonminus.png")));
        deleteResultsMenuItem.setText("Удалить результаты тестирования");
        deleteResultsMenuItem.addActionListener(eventHandler);
        resultsPopupMenu.add(deleteResultsMenuItem);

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
        statusPanelLayout.columnWidths = new int[] {0, 5, 0, 5, 0, 5, 0, 5, 0, 5, 0, 5, 0, 5, 0, 5, 0};
        statusPanelLayout.rowHeights = new int[] {0};
        statusPanel.setLayout(statusPanelLayout);

        counterLabel.setText("..");
        GridBagConstraints gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        statusPanel.add(counterLabel, gridBagConstraints);

        ledPanel.setLayout(new GridLayout(1, 0));

        firstLed.setMaximumSize(new Dimension(48, 48));
        firstLed.setMinimumSize(new Dimension(22, 22));
        ledPanel.add(firstLed);

        blueLed.setLedColor(LedColor.BLUE_LED);
        blueLed.setMaximumSize(new Dimension(48, 48));
        blueLed.setMinimumSize(new Dimension(22, 22));
        ledPanel.add(blueLed);

        greenLed1.setLedColor(LedColor.GREEN_LED);
        greenLed1.setMaximumSize(new Dimension(48, 48));
        greenLed1.setMinimumSize(new Dimension(22, 22));
        ledPanel.add(greenLed1);

        greenLed2.setLedColor(LedColor.GREEN_LED);
        greenLed2.setMaximumSize(new Dimension(48, 48));
        greenLed2.setMinimumSize(new Dimension(22, 22));
        ledPanel.add(greenLed2);

        greenLed3.setLedColor(LedColor.GREEN_LED);
        greenLed3.setMaximumSize(new Dimension(48, 48));
        greenLed3.setMinimumSize(new Dimension(22, 22));
        ledPanel.add(greenLed3);

        greenLed4.setLedColor(LedColor.GREEN_LED);
        greenLed4.setMaximumSize(new Dimension(48, 48));
        greenLed4.setMinimumSize(new Dimension(22, 22));
        ledPanel.add(greenLed4);

        greenLed5.setLedColor(LedColor.GREEN_LED);
        greenLed5.setMaximumSize(new Dimension(48, 48));
        greenLed5.setMinimumSize(new Dimension(22, 22));
        ledPanel.add(greenLed5);

        greenLed6.setLedColor(LedColor.GREEN_LED);
        greenLed6.setMaximumSize(new Dimension(48, 48));
        greenLed6.setMinimumSize(new Dimension(22, 22));
        ledPanel.add(greenLed6);

        ledSeparator.setOrientation(SwingConstants.VERTICAL);
        ledSeparator.setMaximumSize(new Dimension(32, 32));
        ledSeparator.setMinimumSize(new Dimension(22, 22));
        ledPanel.add(ledSeparator);

        greenLed8.setLedColor(LedColor.GREEN_LED);
        greenLed8.setMaximumSize(new Dimension(48, 48));
        greenLed8.setMinimumSize(new Dimension(22, 22));
        ledPanel.add(greenLed8);

        greenLed9.setLedColor(LedColor.GREEN_LED);
        greenLed9.setMaximumSize(new Dimension(48, 48));
        greenLed9.setMinimumSize(new Dimension(22, 22));
        ledPanel.add(greenLed9);

        greenLed10.setLedColor(LedColor.GREEN_LED);
        greenLed10.setMaximumSize(new Dimension(48, 48));
        greenLed10.setMinimumSize(new Dimension(22, 22));
        ledPanel.add(greenLed10);

        greenLed11.setLedColor(LedColor.GREEN_LED);
        greenLed11.setMaximumSize(new Dimension(48, 48));
        greenLed11.setMinimumSize(new Dimension(22, 22));
        ledPanel.add(greenLed11);

        greenLed12.setLedColor(LedColor.GREEN_LED);
        greenLed12.setMaximumSize(new Dimension(48, 48));
        greenLed12.setMinimumSize(new Dimension(22, 22));
        ledPanel.add(greenLed12);

        greenLed13.setLedColor(LedColor.GREEN_LED);
        greenLed13.setMaximumSize(new Dimension(48, 48));
        greenLed13.setMinimumSize(new Dimension(22, 22));
        ledPanel.add(greenLed13);

        greenLed14.setLedColor(LedColor.GREEN_LED);
        greenLed14.setMaximumSize(new Dimension(48, 48));
        greenLed14.setMinimumSize(new Dimension(22, 22));
        ledPanel.add(greenLed14);

        greenLed15.setLedColor(LedColor.GREEN_LED);
        greenLed15.setMaximumSize(new Dimension(48, 48));
        greenLed15.setMinimumSize(new Dimension(22, 22));
        ledPanel.add(greenLed15);

        ledSeparator2.setOrientation(SwingConstants.VERTICAL);
        ledSeparator2.setMaximumSize(new Dimension(32, 32));
        ledPanel.add(ledSeparator2);

        GridBagConstraints gridBagConstraints1 = new GridBagConstraints();
        gridBagConstraints1.gridx = 2;
        gridBagConstraints1.gridy = 0;
        gridBagConstraints1.fill = GridBagConstraints.BOTH;
        statusPanel.add(ledPanel, gridBagConstraints1);

        timeLabel.setText("...");
        GridBagConstraints gridBagConstraints2 = new GridBagConstraints();
        gridBagConstraints2.gridx = 4;
        gridBagConstraints2.gridy = 0;
        gridBagConstraints2.insets = new Insets(0, 3, 0, 3);
        statusPanel.add(timeLabel, gridBagConstraints2);

        disabledLabel.setText("....");
        disabledLabel.setEnabled(false);
        GridBagConstraints gridBagConstraints3 = new GridBagConstraints();
        gridBagConstraints3.gridx = 6;
        gridBagConstraints3.gridy = 0;
        statusPanel.add(disabledLabel, gridBagConstraints3);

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

        standRadio.setText("Стенд");
        standRadio.setEnabled(false);
        GridBagConstraints gridBagConstraints5 = new GridBagConstraints();
        gridBagConstraints5.gridx = 10;
        gridBagConstraints5.gridy = 0;
        gridBagConstraints5.fill = GridBagConstraints.HORIZONTAL;
        statusPanel.add(standRadio, gridBagConstraints5);

        portRadio.setText("Порт");
        portRadio.setEnabled(false);
        GridBagConstraints gridBagConstraints6 = new GridBagConstraints();
        gridBagConstraints6.gridx = 12;
        gridBagConstraints6.gridy = 0;
        gridBagConstraints6.fill = GridBagConstraints.HORIZONTAL;
        statusPanel.add(portRadio, gridBagConstraints6);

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
        testPanel.setBorder(BorderFactory.createTitledBorder("Тест"));
        testPanel.setMaximumSize(new Dimension(250, Integer.MAX_VALUE));
        testPanel.setMinimumSize(new Dimension(250, 510));
        testPanel.setPreferredSize(new Dimension(250, 607));
        testPanel.addComponentListener(eventHandler);
        GridBagLayout testPanelLayout = new GridBagLayout();
        testPanelLayout.columnWidths = new int[] {0};
        testPanelLayout.rowHeights = new int[] {0, 5, 0, 5, 0, 5, 0, 5, 0, 5, 0};
        testPanel.setLayout(testPanelLayout);

        startStopPanel.setMinimumSize(new Dimension(128, 128));
        startStopPanel.setLayout(new GridBagLayout());

        stopButton.setBackground(Color.RED.darker());
        stopButton.setFont(stopButton.getFont().deriveFont(stopButton.getFont().getStyle() | Font.BOLD, stopButton.getFont().getSize() + 8));
        stopButton.setForeground(new Color(255, 255, 255));
        stopButton.setText("Стоп");
        stopButton.setMinimumSize(new Dimension(64, 64));
        stopButton.addFocusListener(eventHandler);
        stopButton.addActionListener(eventHandler);
        stopButton.addPropertyChangeListener(eventHandler);
        GridBagConstraints gridBagConstraints10 = new GridBagConstraints();
        gridBagConstraints10.gridx = 0;
        gridBagConstraints10.gridy = 0;
        gridBagConstraints10.fill = GridBagConstraints.BOTH;
        gridBagConstraints10.ipadx = 64;
        gridBagConstraints10.ipady = 64;
        gridBagConstraints10.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints10.weightx = 1.0;
        gridBagConstraints10.weighty = 1.0;
        startStopPanel.add(stopButton, gridBagConstraints10);

        startButton.setBackground(Color.GREEN.darker());
        startButton.setFont(startButton.getFont().deriveFont(startButton.getFont().getStyle() | Font.BOLD, startButton.getFont().getSize() + 8));
        startButton.setForeground(new Color(255, 255, 255));
        startButton.setText("Пуск");
        startButton.setMinimumSize(new Dimension(64, 64));
        startButton.setPreferredSize(new Dimension(64, 64));
        startButton.addActionListener(eventHandler);
        startButton.addPropertyChangeListener(eventHandler);
        GridBagConstraints gridBagConstraints11 = new GridBagConstraints();
        gridBagConstraints11.gridx = 0;
        gridBagConstraints11.gridy = 1;
        gridBagConstraints11.fill = GridBagConstraints.BOTH;
        gridBagConstraints11.ipadx = 64;
        gridBagConstraints11.ipady = 64;
        gridBagConstraints11.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints11.weightx = 1.0;
        gridBagConstraints11.weighty = 1.0;
        startStopPanel.add(startButton, gridBagConstraints11);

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
        testPanel.add(startStopPanel, gridBagConstraints12);

        GridBagConstraints gridBagConstraints13 = new GridBagConstraints();
        gridBagConstraints13.gridx = 0;
        gridBagConstraints13.gridy = 10;
        gridBagConstraints13.fill = GridBagConstraints.BOTH;
        gridBagConstraints13.anchor = GridBagConstraints.PAGE_END;
        testPanel.add(power, gridBagConstraints13);

        pressureGauge.setMaximumSize(new Dimension(230, 230));
        pressureGauge.setMinimumSize(new Dimension(230, 230));
        pressureGauge.setPreferredSize(new Dimension(230, 230));
        pressureGauge.setLabelText("<не установлено>");
        pressureGauge.setLedState(false);
        GridBagConstraints gridBagConstraints14 = new GridBagConstraints();
        gridBagConstraints14.gridx = 0;
        gridBagConstraints14.gridy = 4;
        gridBagConstraints14.anchor = GridBagConstraints.PAGE_END;
        testPanel.add(pressureGauge, gridBagConstraints14);

        GridBagConstraints gridBagConstraints15 = new GridBagConstraints();
        gridBagConstraints15.gridx = 0;
        gridBagConstraints15.gridy = 8;
        gridBagConstraints15.fill = GridBagConstraints.BOTH;
        gridBagConstraints15.anchor = GridBagConstraints.PAGE_END;
        testPanel.add(temperatureTank, gridBagConstraints15);

        GridBagConstraints gridBagConstraints16 = new GridBagConstraints();
        gridBagConstraints16.gridx = 0;
        gridBagConstraints16.gridy = 6;
        gridBagConstraints16.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints16.anchor = GridBagConstraints.PAGE_END;
        testPanel.add(dutyDriver, gridBagConstraints16);

        GridBagConstraints gridBagConstraints17 = new GridBagConstraints();
        gridBagConstraints17.gridx = 1;
        gridBagConstraints17.gridy = 0;
        gridBagConstraints17.fill = GridBagConstraints.VERTICAL;
        gridBagConstraints17.anchor = GridBagConstraints.NORTHEAST;
        getContentPane().add(testPanel, gridBagConstraints17);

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

        pressurePanel.setLayout(new GridBagLayout());

        pressureControlCombo.setFont(pressureControlCombo.getFont().deriveFont(pressureControlCombo.getFont().getStyle() | Font.BOLD));
        pressureControlCombo.setModel(new DefaultComboBoxModel<>(new String[] { "держится постоянно", "появляется при работе" }));
        pressureControlCombo.setToolTipText("Управление давлением");
        pressureControlCombo.setEnabled(false);
        pressureControlCombo.addActionListener(eventHandler);
        pressureControlCombo.addPropertyChangeListener(eventHandler);
        GridBagConstraints gridBagConstraints18 = new GridBagConstraints();
        gridBagConstraints18.gridx = 1;
        gridBagConstraints18.gridy = 1;
        gridBagConstraints18.fill = GridBagConstraints.BOTH;
        gridBagConstraints18.ipadx = 1;
        gridBagConstraints18.ipady = 1;
        gridBagConstraints18.anchor = GridBagConstraints.FIRST_LINE_START;
        gridBagConstraints18.weighty = 1.0;
        gridBagConstraints18.insets = new Insets(3, 3, 3, 3);
        pressurePanel.add(pressureControlCombo, gridBagConstraints18);

        pressureControlLabel.setFont(pressureControlLabel.getFont().deriveFont(pressureControlLabel.getFont().getSize() - 2.0F));
        pressureControlLabel.setText("Управление давлением");
        pressureControlLabel.setToolTipText("Управление давлением");
        pressureControlLabel.setOpaque(true);
        GridBagConstraints gridBagConstraints19 = new GridBagConstraints();
        gridBagConstraints19.gridx = 0;
        gridBagConstraints19.gridy = 1;
        gridBagConstraints19.fill = GridBagConstraints.BOTH;
        gridBagConstraints19.ipadx = 1;
        gridBagConstraints19.ipady = 1;
        gridBagConstraints19.anchor = GridBagConstraints.LINE_START;
        gridBagConstraints19.weighty = 1.0;
        gridBagConstraints19.insets = new Insets(3, 3, 3, 3);
        pressurePanel.add(pressureControlLabel, gridBagConstraints19);

        GridBagConstraints gridBagConstraints20 = new GridBagConstraints();
        gridBagConstraints20.gridx = 0;
        gridBagConstraints20.gridy = 10;
        gridBagConstraints20.gridwidth = 3;
        gridBagConstraints20.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints20.anchor = GridBagConstraints.SOUTH;
        gridBagConstraints20.weightx = 1.0;
        automaticModePanel.add(pressurePanel, gridBagConstraints20);

        // tests panel
        testsPanel.setBorder(BorderFactory.createTitledBorder("Тесты:"));
        testsPanel.setLayout(new GridBagLayout());

        testPlanTable.setFont(testPlanTable.getFont().deriveFont(testPlanTable.getFont().getStyle() | Font.BOLD, testPlanTable.getFont().getSize() + 3));
        testPlanTable.setModel(testPlanTableModel);
        testPlanTable.setAutoResizeMode(JTable.AUTO_RESIZE_ALL_COLUMNS);
        testPlanTable.setCellSelectionEnabled(true);
        testPlanTable.setComponentPopupMenu(testPlanPopupMenu);
        testPlanTable.setFillsViewportHeight(true);
        testPlanTable.setName("tableTestPplanMeasure");
        testPlanTable.setRowHeight(32);
        testPlanTable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        testPlanTable.getTableHeader().setReorderingAllowed(false);
        tableScrollPane.setViewportView(testPlanTable);

        GridBagConstraints gridBagConstraints21 = new GridBagConstraints();
        gridBagConstraints21.gridx = 0;
        gridBagConstraints21.gridy = 1;
        gridBagConstraints21.gridwidth = 5;
        gridBagConstraints21.fill = GridBagConstraints.BOTH;
        gridBagConstraints21.weightx = 1.0;
        gridBagConstraints21.weighty = 1.0;
        testsPanel.add(tableScrollPane, gridBagConstraints21);

        isaButton.setBackground(new Color(51, 153, 255));
        isaButton.setFont(isaButton.getFont().deriveFont(isaButton.getFont().getStyle() | Font.BOLD));
        isaButton.setForeground(new Color(255, 255, 255));
        isaButton.setText("ISA");
        isaButton.setToolTipText("ISA Detection");
        isaButton.addActionListener(eventHandler);
        GridBagConstraints gridBagConstraints22 = new GridBagConstraints();
        gridBagConstraints22.gridx = 2;
        gridBagConstraints22.gridy = 0;
        gridBagConstraints22.fill = GridBagConstraints.BOTH;
        gridBagConstraints22.anchor = GridBagConstraints.LINE_END;
        gridBagConstraints22.weightx = 1.0;
        testsPanel.add(isaButton, gridBagConstraints22);

        visualCheckButton.setBackground(new Color(102, 102, 255));
        visualCheckButton.setFont(visualCheckButton.getFont().deriveFont(visualCheckButton.getFont().getStyle() | Font.BOLD));
        visualCheckButton.setForeground(new Color(255, 255, 255));
        visualCheckButton.setText("Visual check");
        visualCheckButton.setToolTipText("Leak TEST");
        visualCheckButton.addActionListener(eventHandler);
        GridBagConstraints gridBagConstraints23 = new GridBagConstraints();
        gridBagConstraints23.fill = GridBagConstraints.BOTH;
        gridBagConstraints23.anchor = GridBagConstraints.LINE_START;
        gridBagConstraints23.weightx = 1.0;
        testsPanel.add(visualCheckButton, gridBagConstraints23);

        bipButton.setBackground(new Color(255, 255, 0));
        bipButton.setFont(bipButton.getFont().deriveFont(bipButton.getFont().getStyle() | Font.BOLD));
        bipButton.setText("BIP");
        bipButton.addActionListener(eventHandler);
        GridBagConstraints gridBagConstraints24 = new GridBagConstraints();
        gridBagConstraints24.gridx = 4;
        gridBagConstraints24.gridy = 0;
        testsPanel.add(bipButton, gridBagConstraints24);

        blowingCheck.setBackground(new Color(153, 255, 255));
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

        valveLabel.setFont(valveLabel.getFont().deriveFont(valveLabel.getFont().getSize() - 2.0F));
        valveLabel.setText("Клапан обратки");
        valveLabel.setToolTipText("Частота впрысков");
        valveLabel.setOpaque(true);
        GridBagConstraints gridBagConstraints28 = new GridBagConstraints();
        gridBagConstraints28.gridx = 2;
        gridBagConstraints28.gridy = 0;
        gridBagConstraints28.gridwidth = 5;
        gridBagConstraints28.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints28.ipadx = 16;
        gridBagConstraints28.anchor = GridBagConstraints.SOUTHWEST;
        frequencyPanel.add(valveLabel, gridBagConstraints28);

        valveCombo.setFont(valveCombo.getFont().deriveFont(valveCombo.getFont().getStyle() | Font.BOLD, valveCombo.getFont().getSize() + 2));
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

        measureCombo.setFont(measureCombo.getFont().deriveFont(measureCombo.getFont().getStyle() | Font.BOLD, measureCombo.getFont().getSize() + 2));
        measureCombo.setModel(new DefaultComboBoxModel<>(new String[] { "Налив", "Обратка" }));
        measureCombo.addActionListener(eventHandler);
        GridBagConstraints gridBagConstraints31 = new GridBagConstraints();
        gridBagConstraints31.gridx = 8;
        gridBagConstraints31.gridy = 2;
        gridBagConstraints31.fill = GridBagConstraints.VERTICAL;
        gridBagConstraints31.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints31.weighty = 1.0;
        frequencyPanel.add(measureCombo, gridBagConstraints31);

        frequencySpinner.setFont(frequencySpinner.getFont().deriveFont(frequencySpinner.getFont().getStyle() | Font.BOLD, frequencySpinner.getFont().getSize() + 2));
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
        injectorList.setComponentPopupMenu(injectorPopupMenu);
        injectorList.setVisibleRowCount(5);
        listScrollPane.setViewportView(injectorList);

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

        checkPresenceButton.setFont(checkPresenceButton.getFont().deriveFont(checkPresenceButton.getFont().getStyle() | Font.BOLD));
        checkPresenceButton.setIcon(new ImageIcon(getClass().getResource("/resources/lc_reload.png")));
        checkPresenceButton.setText("Проверить наличие");
        checkPresenceButton.setMinimumSize(new Dimension(28, 28));
        checkPresenceButton.addActionListener(eventHandler);

        selectAvailableButton.setFont(selectAvailableButton.getFont().deriveFont(selectAvailableButton.getFont().getStyle() | Font.BOLD));
        selectAvailableButton.setIcon(new ImageIcon(getClass().getResource("/resources/checkbox.png")));
        selectAvailableButton.setText("Выбрать доступные");
        selectAvailableButton.setEnabled(false);
        selectAvailableButton.setMinimumSize(new Dimension(28, 28));
        selectAvailableButton.addActionListener(eventHandler);

        airGapButton.setBackground(new Color(51, 153, 255));
        airGapButton.setText("<html><b><center>Проверка<br>воздушного<br>зазора</html>");
        airGapButton.addActionListener(eventHandler);

        GroupLayout checkPanelLayout = new GroupLayout(checkPanel);
        checkPanel.setLayout(checkPanelLayout);
        checkPanelLayout.setHorizontalGroup(
                checkPanelLayout.createParallelGroup(GroupLayout.LEADING)
                .add(focusLabel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                .add(checkPanelLayout.createSequentialGroup()
                        .addContainerGap()
                        .add(checkPanelLayout.createParallelGroup(GroupLayout.LEADING)
                                .add(checkPresenceButton, GroupLayout.PREFERRED_SIZE, 0, Short.MAX_VALUE)
                                .add(selectAvailableButton, GroupLayout.PREFERRED_SIZE, 0, Short.MAX_VALUE))
                        .addPreferredGap(LayoutStyle.RELATED)
                        .add(airGapButton, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
        );

        checkPanelLayout.setVerticalGroup(
                checkPanelLayout.createParallelGroup(GroupLayout.LEADING)
                .add(checkPanelLayout.createSequentialGroup()
                        .add(focusLabel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                        .addPreferredGap(LayoutStyle.RELATED)
                        .add(checkPanelLayout.createParallelGroup(GroupLayout.LEADING, false)
                                .add(checkPanelLayout.createSequentialGroup()
                                        .add(checkPresenceButton, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                                        .addPreferredGap(LayoutStyle.RELATED)
                                        .add(selectAvailableButton, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                                .add(checkPanelLayout.createSequentialGroup()
                                        .add(1, 1, 1)
                                        .add(airGapButton))))
        );

        // injector parameters panel
        voltageCombo.setEditable(true);
        voltageCombo.setFont(voltageCombo.getFont().deriveFont(voltageCombo.getFont().getStyle() | Font.BOLD));
        voltageCombo.setModel(new DefaultComboBoxModel<>(new String[] { "24" }));
        voltageCombo.setToolTipText("Напряжение форсунки");
        voltageCombo.setMaximumSize(new Dimension(164, 164));
        voltageCombo.setMinimumSize(new Dimension(26, 26));
        voltageCombo.setRequestFocusEnabled(true);
        voltageCombo.addActionListener(eventHandler);

        injectorTypeCombo.setFont(injectorTypeCombo.getFont().deriveFont(injectorTypeCombo.getFont().getStyle() | Font.BOLD));
        injectorTypeCombo.setModel(new DefaultComboBoxModel<>(new String[] { "PIEZO" }));
        injectorTypeCombo.setToolTipText("Тип форсунки");
        injectorTypeCombo.addActionListener(eventHandler);

        openingTypeCombo.setFont(openingTypeCombo.getFont().deriveFont(openingTypeCombo.getFont().getStyle() | Font.BOLD));
        openingTypeCombo.setModel(new DefaultComboBoxModel<>(new String[] { "Item 1", "Item 2", "Item 3", "Item 4" }));
        openingTypeCombo.setMinimumSize(new Dimension(26, 26));
        openingTypeCombo.setName("");
        openingTypeCombo.addActionListener(eventHandler);

        injectorTypeLabel.setFont(injectorTypeLabel.getFont().deriveFont(injectorTypeLabel.getFont().getStyle() | Font.BOLD, injectorTypeLabel.getFont().getSize() - 2));
        injectorTypeLabel.setText("Тип");
        injectorTypeLabel.setHorizontalTextPosition(SwingConstants.LEADING);

        voltageLabel.setFont(voltageLabel.getFont().deriveFont(voltageLabel.getFont().getStyle() | Font.BOLD, voltageLabel.getFont().getSize() - 2));
        voltageLabel.setText("Напряжение");
        voltageLabel.setHorizontalTextPosition(SwingConstants.LEADING);

        openingTypeLabel.setFont(openingTypeLabel.getFont().deriveFont(openingTypeLabel.getFont().getStyle() | Font.BOLD, openingTypeLabel.getFont().getSize() - 2));
        openingTypeLabel.setText("Тип открытия");
        openingTypeLabel.setHorizontalTextPosition(SwingConstants.LEADING);

        codeValueLabel.setFont(codeValueLabel.getFont().deriveFont(codeValueLabel.getFont().getStyle() | Font.BOLD, codeValueLabel.getFont().getSize() + 2));
        codeValueLabel.setHorizontalAlignment(SwingConstants.CENTER);
        codeValueLabel.setText("-");
        codeValueLabel.setBorder(new SoftBevelBorder(SoftBevelBorder.LOWERED));

        codeLabel.setFont(codeLabel.getFont().deriveFont(codeLabel.getFont().getStyle() | Font.BOLD, codeLabel.getFont().getSize() - 2));
        codeLabel.setHorizontalAlignment(SwingConstants.CENTER);
        codeLabel.setText("Код");

        GroupLayout injectorParamsPanelLayout = new GroupLayout(injectorParamsPanel);
        injectorParamsPanel.setLayout(injectorParamsPanelLayout);
        injectorParamsPanelLayout.setHorizontalGroup(
                injectorParamsPanelLayout.createParallelGroup(GroupLayout.LEADING)
                .add(injectorParamsPanelLayout.createSequentialGroup()
                        .add(injectorParamsPanelLayout.createParallelGroup(GroupLayout.LEADING)
                                .add(injectorTypeCombo, 0, 1, Short.MAX_VALUE)
                                .add(injectorTypeLabel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
                        .addPreferredGap(LayoutStyle.RELATED)
                        .add(injectorParamsPanelLayout.createParallelGroup(GroupLayout.LEADING, false)
                                .add(injectorParamsPanelLayout.createSequentialGroup()
                                        .add(voltageLabel)
                                        .addPreferredGap(LayoutStyle.RELATED)
                                        .add(codeLabel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
                                .add(injectorParamsPanelLayout.createSequentialGroup()
                                        .add(voltageCombo, GroupLayout.PREFERRED_SIZE, 64, GroupLayout.PREFERRED_SIZE)
                                        .addPreferredGap(LayoutStyle.RELATED)
                                        .add(codeValueLabel, GroupLayout.PREFERRED_SIZE, 30, GroupLayout.PREFERRED_SIZE)))
                        .addPreferredGap(LayoutStyle.RELATED)
                        .add(injectorParamsPanelLayout.createParallelGroup(GroupLayout.LEADING)
                                .add(openingTypeLabel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                                .add(openingTypeCombo, 0, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)))
        );

        injectorParamsPanelLayout.linkSize(new Component[] {voltageCombo, voltageLabel}, GroupLayout.HORIZONTAL);

        injectorParamsPanelLayout.setVerticalGroup(
                injectorParamsPanelLayout.createParallelGroup(GroupLayout.LEADING)
                .add(injectorParamsPanelLayout.createSequentialGroup()
                        .addContainerGap()
                        .add(injectorParamsPanelLayout.createParallelGroup(GroupLayout.LEADING)
                                .add(injectorTypeLabel)
                                .add(voltageLabel)
                                .add(injectorParamsPanelLayout.createParallelGroup(GroupLayout.BASELINE)
                                        .add(openingTypeLabel)
                                        .add(codeLabel)))
                        .add(0, 0, 0)
                        .add(injectorParamsPanelLayout.createParallelGroup(GroupLayout.BASELINE)
                                .add(injectorTypeCombo, GroupLayout.PREFERRED_SIZE, 26, GroupLayout.PREFERRED_SIZE)
                                .add(voltageCombo, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                                .add(openingTypeCombo, GroupLayout.PREFERRED_SIZE, 26, GroupLayout.PREFERRED_SIZE)
                                .add(codeValueLabel))
                        .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );

        injectorParamsPanelLayout.linkSize(new Component[] {openingTypeCombo, injectorTypeCombo, voltageCombo}, GroupLayout.VERTICAL);

        injectorParamsPanelLayout.linkSize(new Component[] {injectorTypeLabel, voltageLabel, openingTypeLabel}, GroupLayout.VERTICAL);

        GroupLayout middlePanelLayout = new GroupLayout(middlePanel);
        middlePanel.setLayout(middlePanelLayout);
        middlePanelLayout.setHorizontalGroup(
                middlePanelLayout.createParallelGroup(GroupLayout.LEADING)
                .add(middlePanelLayout.createSequentialGroup()
                        .addContainerGap()
                        .add(listPanel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                        .addPreferredGap(LayoutStyle.RELATED)
                        .add(middlePanelLayout.createParallelGroup(GroupLayout.LEADING)
                                .add(2, injectorParamsPanel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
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
                                        .add(injectorParamsPanel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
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

        resultsLabel.setHorizontalAlignment(SwingConstants.CENTER);
        resultsLabel.setText("Результаты");
        GridBagConstraints gridBagConstraints37 = new GridBagConstraints();
        gridBagConstraints37.gridx = 1;
        gridBagConstraints37.gridy = 1;
        gridBagConstraints37.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints37.anchor = GridBagConstraints.WEST;
        gridBagConstraints37.weightx = 1.0;
        gridBagConstraints37.insets = new Insets(0, 3, 0, 3);
        resultsPanel.add(resultsLabel, gridBagConstraints37);

        printButton.setFont(printButton.getFont().deriveFont(printButton.getFont().getStyle() | Font.BOLD));
        printButton.setIcon(new ImageIcon(getClass().getResource("/resources/printer.png")));
        printButton.setText("Печать");
        printButton.addActionListener(eventHandler);
        GridBagConstraints gridBagConstraints38 = new GridBagConstraints();
        gridBagConstraints38.gridx = 0;
        gridBagConstraints38.gridy = 2;
        gridBagConstraints38.fill = GridBagConstraints.VERTICAL;
        gridBagConstraints38.anchor = GridBagConstraints.WEST;
        resultsPanel.add(printButton, gridBagConstraints38);

        GridBagConstraints gridBagConstraints39 = new GridBagConstraints();
        gridBagConstraints39.gridx = 0;
        gridBagConstraints39.gridy = 8;
        gridBagConstraints39.gridwidth = 3;
        gridBagConstraints39.fill = GridBagConstraints.BOTH;
        gridBagConstraints39.weightx = 3.0;
        automaticModePanel.add(resultsPanel, gridBagConstraints39);

        modeTabbedPane.addTab("Автоматический режим", automaticModePanel);
        modeTabbedPane.addTab("Ручной режим", manualPanel);

        mainSplit.setLeftComponent(modeTabbedPane);

        // injector channels
        centerPanel.setBorder(BorderFactory.createTitledBorder(""));
        centerPanel.setAutoscrolls(true);
        centerPanel.setMinimumSize(new Dimension(64, 64));
        GridBagLayout centerPanelLayout = new GridBagLayout();
        centerPanelLayout.columnWidths = new int[] {0, 5, 0, 5, 0, 5, 0};
        centerPanelLayout.rowHeights = new int[] {0, 5, 0, 5, 0, 5, 0, 5, 0, 5, 0};
        centerPanel.setLayout(centerPanelLayout);

        injectorCheck1.setFont(injectorCheck1.getFont().deriveFont(injectorCheck1.getFont().getStyle() | Font.BOLD, injectorCheck1.getFont().getSize() + 2));
        injectorCheck1.setText("Форсунка №1");
        injectorCheck1.setEnabled(false);
        injectorCheck1.setMinimumSize(new Dimension(28, 28));
        injectorCheck1.addActionListener(eventHandler);
        GridBagConstraints gridBagConstraints40 = new GridBagConstraints();
        gridBagConstraints40.gridx = 0;
        gridBagConstraints40.gridy = 2;
        gridBagConstraints40.gridheight = 3;
        gridBagConstraints40.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints40.ipadx = 32;
        centerPanel.add(injectorCheck1, gridBagConstraints40);

        serialField1.setToolTipText("Серийный номер");
        serialField1.setEnabled(false);
        GridBagConstraints gridBagConstraints41 = new GridBagConstraints();
        gridBagConstraints41.gridx = 0;
        gridBagConstraints41.gridy = 6;
        gridBagConstraints41.fill = GridBagConstraints.HORIZONTAL;
        centerPanel.add(serialField1, gridBagConstraints41);

        injectorCheck2.setFont(injectorCheck2.getFont().deriveFont(injectorCheck2.getFont().getStyle() | Font.BOLD, injectorCheck2.getFont().getSize() + 2));
        injectorCheck2.setText("Форсунка №2");
        injectorCheck2.setEnabled(false);
        injectorCheck2.setMinimumSize(new Dimension(28, 28));
        injectorCheck2.addActionListener(eventHandler);
        GridBagConstraints gridBagConstraints42 = new GridBagConstraints();
        gridBagConstraints42.gridx = 2;
        gridBagConstraints42.gridy = 2;
        gridBagConstraints42.gridheight = 3;
        gridBagConstraints42.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints42.ipadx = 32;
        centerPanel.add(injectorCheck2, gridBagConstraints42);

        serialField2.setToolTipText("Серийный номер");
        serialField2.setEnabled(false);
        GridBagConstraints gridBagConstraints43 = new GridBagConstraints();
        gridBagConstraints43.gridx = 2;
        gridBagConstraints43.gridy = 6;
        gridBagConstraints43.fill = GridBagConstraints.HORIZONTAL;
        centerPanel.add(serialField2, gridBagConstraints43);

        injectorCheck3.setFont(injectorCheck3.getFont().deriveFont(injectorCheck3.getFont().getStyle() | Font.BOLD, injectorCheck3.getFont().getSize() + 2));
        injectorCheck3.setText("Форсунка №3");
        injectorCheck3.setEnabled(false);
        injectorCheck3.setMinimumSize(new Dimension(28, 28));
        injectorCheck3.addActionListener(eventHandler);
        GridBagConstraints gridBagConstraints44 = new GridBagConstraints();
        gridBagConstraints44.gridx = 4;
        gridBagConstraints44.gridy = 2;
        gridBagConstraints44.gridheight = 3;
        gridBagConstraints44.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints44.ipadx = 32;
        centerPanel.add(injectorCheck3, gridBagConstraints44);

        serialField3.setToolTipText("Серийный номер");
        serialField3.setEnabled(false);
        GridBagConstraints gridBagConstraints45 = new GridBagConstraints();
        gridBagConstraints45.gridx = 4;
        gridBagConstraints45.gridy = 6;
        gridBagConstraints45.fill = GridBagConstraints.HORIZONTAL;
        centerPanel.add(serialField3, gridBagConstraints45);

        injectorCheck4.setFont(injectorCheck4.getFont().deriveFont(injectorCheck4.getFont().getStyle() | Font.BOLD, injectorCheck4.getFont().getSize() + 2));
        injectorCheck4.setText("Форсунка №4");
        injectorCheck4.setEnabled(false);
        injectorCheck4.setMinimumSize(new Dimension(28, 28));
        injectorCheck4.addActionListener(eventHandler);
        GridBagConstraints gridBagConstraints46 = new GridBagConstraints();
        gridBagConstraints46.gridx = 6;
        gridBagConstraints46.gridy = 2;
        gridBagConstraints46.gridheight = 3;
        gridBagConstraints46.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints46.ipadx = 32;
        centerPanel.add(injectorCheck4, gridBagConstraints46);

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

        loadTestPlansMenuItem.setText("Загрузить тестпланы");
        loadTestPlansMenuItem.addActionListener(eventHandler);
        fileMenu.add(loadTestPlansMenuItem);
        fileMenu.add(fileSeparator1);

        saveTestResultsMenuItem.setText("Сохранить резутьтаты теста");
        saveTestResultsMenuItem.addActionListener(eventHandler);
        fileMenu.add(saveTestResultsMenuItem);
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
        settingsMenu.add(fontSizeSeparator);

        organizationDetailsMenuItem.setText("Реквизиты организации");
        organizationDetailsMenuItem.addActionListener(eventHandler);
        settingsMenu.add(organizationDetailsMenuItem);

        testParamsMenuItem.setText("Параметры тестирования");
        testParamsMenuItem.addActionListener(eventHandler);
        settingsMenu.add(testParamsMenuItem);

        menuBar.add(settingsMenu);

        extrasMenu.setText("Дополнительно");

        resetControllerMenuItem.setBackground(new Color(255, 204, 0));
        resetControllerMenuItem.setText("Сброс контроллера");
        resetControllerMenuItem.addActionListener(eventHandler);
        extrasMenu.add(resetControllerMenuItem);
        extrasMenu.add(resetSeparator);

        releasePortMenuItem.setText("Освободить порт");
        releasePortMenuItem.addActionListener(eventHandler);
        extrasMenu.add(releasePortMenuItem);
        extrasMenu.add(releasePortSeparator);

        firmwareUpdateMenuItem.setText("Обновление прошивки");
        firmwareUpdateMenuItem.addActionListener(eventHandler);
        extrasMenu.add(firmwareUpdateMenuItem);

        menuBar.add(extrasMenu);

        setJMenuBar(menuBar);

        pack();
        setLocationRelativeTo(null);
    }
}

package ui.pump;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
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
import javax.swing.JProgressBar;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.JSplitPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.JToggleButton;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.UIManager;
import javax.swing.WindowConstants;
import javax.swing.border.BevelBorder;

import org.jdesktop.layout.GroupLayout;
import org.jdesktop.layout.LayoutStyle;
import app.ui.FilteredInjectorModel;
import ui.gaure.DutyDRV;
import ui.gaure.Power;
import ui.gaure.PressureGauge;
import ui.gaure.TemperaturePump;
import ui.gaure.TemperatureRail;
import ui.gaure.TemperatureTank;

public class FrMainPump extends JFrame {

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

        EventDispatcher listener = new EventDispatcher();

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


        testPlanPopup.add(addTestPlanItem);

        // ---- editTestPlanItem ----
        editTestPlanItem.setIcon(new ImageIcon(getClass().getResource("/resources/sc26051.png")));
        editTestPlanItem.setText("Редактировать тест-план");
        editTestPlanItem.addActionListener(listener);
        testPlanPopup.add(editTestPlanItem);

        // ---- copyItem ----
        copyItem.setIcon(new ImageIcon(getClass().getResource("/resources/buttonminus.png")));
        copyItem.setText("Удалить тест-план");
        copyItem.addActionListener(listener);
        testPlanPopup.add(copyItem);


        // ---- deleteResultsItem ----
        deleteResultsItem.setIcon(new ImageIcon(getClass().getResource("/resources/buttonminus.png")));
        deleteResultsItem.setText("Удалить результаты тестирования");
        deleteResultsItem.addActionListener(listener);

        resultsPopup.add(deleteResultsItem);

        //======== this ========
        setDefaultCloseOperation(WindowConstants.EXIT_ON_CLOSE);
        setName("FrMainMeasure");
        setState(Frame.ICONIFIED);


        addWindowListener(listener);
        //======== statusBar ========
        {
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
        getContentPane().add(mainPanel, BorderLayout.EAST);

        //======== mainSplit ========
        {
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
                        clearButton.addActionListener(listener);
                        buttonsPanel.add(clearButton, new GridBagConstraints(4, 0, 1, 1, 0.0, 0.0,
                            GridBagConstraints.WEST, GridBagConstraints.BOTH,
                            new Insets(0, 3, 0, 3), 0, 0));

                        //---- copyButton ----
                        copyButton.setBackground(new Color(255, 153, 153));
                        copyButton.setFont(copyButton.getFont().deriveFont(copyButton.getFont().getSize() - 2f));
                        copyButton.setIcon(new ImageIcon(getClass().getResource("/resources/buttonminus.png")));
                        copyButton.addFocusListener(listener);
                        copyButton.addActionListener(listener);
                        buttonsPanel.add(copyButton, new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0,
                            GridBagConstraints.WEST, GridBagConstraints.BOTH,
                            new Insets(0, 0, 0, 0), 0, 0));

                        //---- deleteButton ----
                        deleteButton.setBackground(new Color(51, 153, 255));
                        deleteButton.setFont(deleteButton.getFont().deriveFont(deleteButton.getFont().getSize() - 2f));
                        deleteButton.setIcon(new ImageIcon(getClass().getResource("/resources/sc26051.png")));
                        deleteButton.addFocusListener(listener);
                        deleteButton.addActionListener(listener);
                        buttonsPanel.add(deleteButton, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0,
                            GridBagConstraints.WEST, GridBagConstraints.BOTH,
                            new Insets(0, 0, 0, 0), 0, 0));

                        //---- actionButton ----
                        actionButton.setBackground(new Color(153, 255, 153));
                        actionButton.setFont(actionButton.getFont().deriveFont(actionButton.getFont().getSize() - 2f));
                        actionButton.setIcon(new ImageIcon(getClass().getResource("/resources/buttonplus.png")));
                        actionButton.addFocusListener(listener);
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
                            historyBox.addActionListener(listener);
                            resultPanel.add(historyBox, new GridBagConstraints(3, 0, 1, 1, 1.0, 0.0,
                                GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL,
                                new Insets(0, 3, 0, 3), 32, 0));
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

	    // Filtered view over the pump list model, shown in pumpList
	    private final FilteredInjectorModel pumpFilterList = new FilteredInjectorModel(pumpListModel);
	    final TestPlanTableModel historyModel = new TestPlanTableModel();

}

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

public class FrMainInjector extends JFrame {
    private static final Logger LOG = LoggerFactory.getLogger(FrMainInjector.class);

    private final ProgressGauge[] channelPanels;
    private final JCheckBox[] checkBoxes;
    private final JTextField[] serialFields;
    private int channelCount = 4;

    private boolean initialized = false;
    private boolean dirty = false;
    private InjectorTestTask currentItem = null;
    boolean anySelected;
    private boolean checkDone;
    private int[] detectionResult;
    private boolean autoRefresh;
    private MenuHolder config;
    private InjectorTestWorker analysisTask;
    private boolean modified;
    private JButton startButton;
    private JButton analyzeButton;
    private JButton btnDelete;
    JButton startButton2;
    private JButton saveButton;
    private JButton actionButton;
    private JButton btnMoveDown;
    private JButton btnRemove;
    private JCheckBox blowingCheck;
    private JComboBox resultCombo;
    private JComboBox baudCombo;
    private JComboBox openTypeCombo;
    private JComboBox piezoCombo;
    private JComboBox powerCombo;
    private JComboBox cmbProfile;
    private JComboBox valveCombo;
    private JCheckBox warmingCheck;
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
    private static final PumpController stand = new PumpController();
    private JPanel chartPanel;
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
    private final ListModel<Injector> injectorList2;
    private final FilteredInjectorModel injectorFilter;
    final ChannelTableModel injectorTableModel;
    private List<Integer> frequencyValues;
    private final DefaultComboBoxModel frequencyModel;
    private List<InjectorType> groups;
    private final DefaultComboBoxModel groupModel;
    private String filterText;
    private List<InjectionRecord> channels;
    private final DefaultComboBoxModel channelModel;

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

}

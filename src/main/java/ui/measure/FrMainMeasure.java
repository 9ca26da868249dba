/*
 * Runs the main window of a bench program that tests injectors on up to 12 channels. Picking an
 * injector in the filterable list reloads the shared static TestPlan.data list that the test-plan
 * table shows, and picking a table row loads that plan's filling, tolerance and results into the
 * channel gauges. Start passes the chosen plan, the frequency and the checked channels to a
 * LiquidLevelTest task started with execute(), and Stop waits for that task on a StopWorker before
 * re-enabling the buttons. Whether btnStart is enabled serves as the idle flag: its property
 * changes lock or unlock the menus, the injector panel and the channel controls. One static
 * PumpController is shared by main, the window and exit(), which saves layout and filter text
 * before closing the port and both database connections.
 */
package ui.measure;

import app.DatabaseManager;
import app.DatabaseManager2;
import app.device.PumpController;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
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
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutionException;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JComboBox;
import javax.swing.JComponent;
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
import javax.swing.JSplitPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.ListModel;
import javax.swing.SwingWorker;
import javax.swing.UIManager;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.AbstractTableModel;

import org.jdesktop.swingx.autocomplete.AutoCompleteDecorator;
import org.jdesktop.swingx.autocomplete.ComboBoxCellEditor;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import app.ui.FilteredInjectorModel;
import app.ui.Injector;
import app.ui.InjectorType;
import app.ui.SwingHelper;
import app.ui.TestPlan;
import ui.dialog.FrParamController;
import ui.dialog.ImpulseEditDialog;
import ui.dialog.InjectorDialog;
import ui.dialog.ReportDialog;
import ui.dialog.RequisitesDialog;

/**
 * Основная форма
 */
@SuppressWarnings("serial")
public class FrMainMeasure extends JFrame {

    /**
     * Shared by the nested listener and worker classes; the stop sequence writes its start and end
     * at error level as well as its timings at debug level.
     */
    static final Logger logger = LoggerFactory.getLogger(FrMainMeasure.class);

    /**
     * Область для показа результата выбора
     */
    private final SliderPanel[] channelGauges;

    /**
     * Индикаторы включения каналов
     */
    private final JCheckBox[] channelBoxes;

    /**
     * Число задействованных каналов
     */
    private int channelCount = 4;

    /**
     * Флаг полной инициализации формы
     */
    private boolean initialized = false;

    /**
     * Индекс выбранной строки в таблице тестов
     */
    private int selectedPlanRow = -1;

    /**
     * Процесс испытаний
     */
    private LiquidLevelTest measureTask = null;

    /**
     * A single static controller is shared by main, the constructor's status listener, both start
     * and stop paths and exit(). main suspends and starts it before any window is created, so it
     * has to live at class level rather than per window.
     */
    private final static PumpController standController = new PumpController();

    /**
     * The unfiltered source list. filteredModel wraps it and is the model the JList actually
     * displays, so every index taken from injectorList is a position in the filtered list, not in
     * this one.
     */
    private final ListModel<Injector> injectorListModel;
    private final FilteredInjectorModel filteredModel;
    /**
     * Created in an instance initializer, which runs before the constructor body, so the model
     * already exists when buildComponents calls testPlanTable.setModel(tableModel).
     */
    private final TestPlanTableModel tableModel;

    {

        // Модель списка форсунок
        injectorListModel = new InjectorListModel();

        // Фильтрованная модель списка форсунок
        filteredModel = new FilteredInjectorModel(injectorListModel);

        // Модель таблицы тест-плана
        tableModel = new TestPlanTableModel();
    }

    List<Integer> integerList = new ArrayList<Integer>();

    {
        new IntegerListComboModel(this);
    }

    List<InjectorType> injectorTypes = new ArrayList<InjectorType>();

    {
        new InjectorTypeComboModel(this);
    }

    /**
     * Текст фильтра при последнем обновлении списка форсунок
     */
    private String lastFilterText = "-";

    /**
     * Компоненты формы
     */
    private JMenuBar menuBar;
    private JMenu menuFile;
    private JMenu menuPortNumber;
    private JMenu menuFontSize;
    private JMenu menuProduction;
    private JMenuItem exitItem;
    private JMenuItem menuPortParams;
    private JMenuItem menuPortRelease;
    private JMenuItem menuOrganization;
    private JMenuItem menuItemReset;
    private JCheckBoxMenuItem menuFontSize8;
    private JCheckBoxMenuItem menuFontSize10;
    private JCheckBoxMenuItem menuFontSize12;
    private JCheckBoxMenuItem menuFontSize14;
    private JCheckBoxMenuItem menuFontSize16;
    private JCheckBoxMenuItem menuFontSize18;
    private JCheckBoxMenuItem menuFontSize20;
    private JCheckBoxMenuItem menuFontSize22;
    private JPopupMenu.Separator jSeparator1;
    private JPopupMenu.Separator jSeparator2;

    /**
     * Context menus attached in buildComponents: addPopupMenu to the injector list and
     * addTestPopupMenu to the test-plan table. Their items are enabled and disabled by the two
     * selection listeners registered in the constructor, not by setEnabledRecursive.
     */
    private JPopupMenu addPopupMenu;
    private JMenuItem addInjectorItem;
    private JMenuItem editInjectorItem;
    private JMenuItem deleteInjectorItem;
    private JPopupMenu addTestPopupMenu;
    private JMenuItem addTestItem;
    private JMenuItem editTestItem;
    private JMenuItem deleteTestItem;

    /**
     * btnStart's enabled flag doubles as the idle state read by isCellEditable,
     * refreshEnabledState and the table selection listener. Start and Stop both clear it, the
     * failure paths of Start and StopWorker.done set it again, and each change fires a property
     * event that relocks or unlocks the form.
     */
    private JButton btnStart;
    private JButton btnStop;
    private JButton btnClear;
    private JButton btnPrint;
    private JButton btnPurge;
    private JButton btnSelectAll;
    private JButton btnDeselectAll;

    private JSplitPane mainSplit;
    private JSplitPane upperSplit;
    private JPanel actionPanel;
    private JTable testPlanTable;
    private JScrollPane tableScroll;
    private JPanel injectorsPanel;
    private JPanel injectorListPanel;
    private JPanel filterPanel;
    private JTextField filterField;
    private JScrollPane injectorListScroll;
    /**
     * A raw JList over filteredModel; its elements are Injector objects and are cast at each use.
     */
    private JList injectorList;
    private JPanel channelPanel;
    private JLabel injectorInfoLabel;
    private JPanel frequencyPanel;
    private JLabel frequencyLabel;
    /**
     * Integer-formatted field whose text is parsed with Integer.parseInt when Start is pressed;
     * buildComponents fills it with 1000.
     */
    private JFormattedTextField frequencyField;
    private JPanel gaugesPanel;
    private JLabel testNameLabel;

    /**
     * Checkbox n switches gauge n on or off. Boxes beyond channelCount are hidden and shrunk to
     * zero size in the constructor, and Select/Deselect All skip them by checking visibility.
     */
    private JCheckBox channel1Box;
    private JCheckBox channel2Box;
    private JCheckBox channel3Box;
    private JCheckBox channel4Box;
    private JCheckBox channel5Box;
    private JCheckBox channel6Box;
    private JCheckBox channel7Box;
    private JCheckBox channel8Box;
    private JCheckBox channel9Box;
    private JCheckBox channel10Box;
    private JCheckBox channel11Box;
    private JCheckBox channel12Box;

    /**
     * Gauges for channels 1 to 12, also reachable through the channelGauges array in the same
     * order; setEnabledRecursive never touches them, so only updateGauge, the select buttons and
     * the constructor change their enabled state.
     */
    private SliderPanel channel1Gauge;
    private SliderPanel channel2Gauge;
    private SliderPanel channel3Gauge;
    private SliderPanel channel4Gauge;
    private SliderPanel channel5Gauge;
    private SliderPanel channel6Gauge;
    private SliderPanel channel7Gauge;
    private SliderPanel channel8Gauge;
    private SliderPanel channel9Gauge;
    private SliderPanel channel10Gauge;
    private SliderPanel channel11Gauge;
    private SliderPanel channel12Gauge;

    /**
     * The two radio buttons show port and stand connection state pushed by controller events; the
     * temperature labels are updated by the same events but hidden in the constructor.
     */
    private JPanel statusPanel;
    private JLabel errorLabel;
    private JRadioButton standRadio;
    private JRadioButton portRadio;
    private JLabel tempHeaterLabel;
    private JLabel tempCoolerLabel;

    /**
     * The Start/Stop column; componentResized keeps it at most as wide as its maximum size.
     */
    private JPanel testPanel;
    private JPanel startStopPanel;
    private JPanel purgePanel;
    private JLabel testStateLabel;

    /**
     * Модель таблицы тест-плана
     */
    private final class TestPlanTableModel extends AbstractTableModel {

        /**
         * The model reads the static TestPlan.data list directly and keeps no copy, so every
         * change to that list, including TestPlan.reload from the injector selection listener, has
         * to be followed by a fire call before the table shows it.
         */
        @Override
        public int getRowCount() {
            return TestPlan.data.size();
        }

        @Override
        public int getColumnCount() {
            // Nine plan columns (0 to 8) followed by twelve result columns (9 to 20), where column
            // 8 + k holds the result of channel k. configureTable hides column 0 and the result
            // columns beyond channelCount from the view, but the model still reports all 21.
            return 21;
        }

        @Override
        public boolean isCellEditable(int rowIndex, int columnIndex) {

            // Plan parameters in columns 0 to 8 are editable only while btnStart is enabled, that
            // is while the form is idle; result columns 9 to 20 are never editable from the table.
            if (columnIndex <= 8 && btnStart.isEnabled()) {
                return true;
            } else {
                return false;
            }

        }

        @Override
        public Class<?> getColumnClass(int columnIndex) {

            // The returned classes select JTable's default renderers and editors: Boolean gives a
            // checkbox, Integer and Double give right-aligned numbers. Columns 9 to 20 are Double
            // results displayed through the ChannelResultRenderer set in configureTable, and an
            // index past 20 falls through to AbstractTableModel, which returns Object.
            if (columnIndex == 0) {
                return Boolean.class;
            }
            if (columnIndex == 1) {
                return Integer.class;
            }
            if (columnIndex == 2) {
                return String.class;
            }
            if (columnIndex == 3) {
                return Boolean.class;
            }
            if (columnIndex == 4) {
                return Double.class;
            }
            if (columnIndex == 5) {
                return Integer.class;
            }
            if (columnIndex == 6) {
                return Double.class;
            }
            if (columnIndex == 7) {
                return Double.class;
            }
            if (columnIndex == 8) {
                return Integer.class;
            }
            if (columnIndex == 9) {
                return Double.class;
            }
            if (columnIndex == 10) {
                return Double.class;
            }
            if (columnIndex == 11) {
                return Double.class;
            }
            if (columnIndex == 12) {
                return Double.class;
            }
            if (columnIndex == 13) {
                return Double.class;
            }
            if (columnIndex == 14) {
                return Double.class;
            }
            if (columnIndex == 15) {
                return Double.class;
            }
            if (columnIndex == 16) {
                return Double.class;
            }
            if (columnIndex == 17) {
                return Double.class;
            }
            if (columnIndex == 18) {
                return Double.class;
            }
            if (columnIndex == 19) {
                return Double.class;
            }
            if (columnIndex == 20) {
                return Double.class;
            }

            return super.getColumnClass(columnIndex);

        }

        @Override
        public Object getValueAt(int rowIndex, int columnIndex) {

            // Row -1 yields null instead of failing; an index at or past the list size is not
            // checked here and makes List.get throw IndexOutOfBoundsException.
            if (rowIndex < 0) {
                return null;
            }

            // Columns map one to one onto TestPlan getters in the same order as getColumnClass;
            // result k sits at column 8 + k, the same offset configureTable uses when it removes
            // column i + 8.
            if (columnIndex == 0) {
                return TestPlan.data.get(rowIndex).isSelected();
            }
            if (columnIndex == 1) {
                return TestPlan.data.get(rowIndex).getItem();
            }
            if (columnIndex == 2) {
                return TestPlan.data.get(rowIndex).getName();
            }
            if (columnIndex == 3) {
                return TestPlan.data.get(rowIndex).isOutlet();
            }
            if (columnIndex == 4) {
                return TestPlan.data.get(rowIndex).getPressure();
            }
            if (columnIndex == 5) {
                return TestPlan.data.get(rowIndex).getDuration();
            }
            if (columnIndex == 6) {
                return TestPlan.data.get(rowIndex).getFilling();
            }
            if (columnIndex == 7) {
                return TestPlan.data.get(rowIndex).getVariation();
            }
            if (columnIndex == 8) {
                return TestPlan.data.get(rowIndex).getCyclesIdle();
            }
            if (columnIndex == 9) {
                return TestPlan.data.get(rowIndex).getResult1();
            }
            if (columnIndex == 10) {
                return TestPlan.data.get(rowIndex).getResult2();
            }
            if (columnIndex == 11) {
                return TestPlan.data.get(rowIndex).getResult3();
            }
            if (columnIndex == 12) {
                return TestPlan.data.get(rowIndex).getResult4();
            }
            if (columnIndex == 13) {
                return TestPlan.data.get(rowIndex).getResult5();
            }
            if (columnIndex == 14) {
                return TestPlan.data.get(rowIndex).getResult6();
            }
            if (columnIndex == 15) {
                return TestPlan.data.get(rowIndex).getResult7();
            }
            if (columnIndex == 16) {
                return TestPlan.data.get(rowIndex).getResult8();
            }
            if (columnIndex == 17) {
                return TestPlan.data.get(rowIndex).getResult9();
            }
            if (columnIndex == 18) {
                return TestPlan.data.get(rowIndex).getResult10();
            }
            if (columnIndex == 19) {
                return TestPlan.data.get(rowIndex).getResult11();
            }
            if (columnIndex == 20) {
                return TestPlan.data.get(rowIndex).getResult12();
            }

            return null;

        }

        @Override
        public void setValueAt(Object aValue, int rowIndex, int columnIndex) {

            // Each branch also checks rowIndex against the list size and otherwise ignores the
            // edit. Column 0 fires only its own cell and columns 1 and 2 fire nothing, so none of
            // them clears results; every other parameter edit erases all twelve results of that
            // row and refreshes the whole row through the overridden fireTableRowsUpdated.
            if (columnIndex == 0 && TestPlan.data.size() > rowIndex) {
                TestPlan.data.get(rowIndex).setSelected((boolean) aValue);
                fireTableCellUpdated(rowIndex, columnIndex);
            } else if (columnIndex == 1 && TestPlan.data.size() > rowIndex) {
                // Null or empty text stores null; any other text goes through Integer.parseInt, so
                // a value such as "3a" throws NumberFormatException out of the editor.
                TestPlan.data.get(rowIndex).setItem(aValue == null || aValue.toString().isEmpty() ? null : Integer.parseInt(aValue.toString()));
            } else if (columnIndex == 2 && TestPlan.data.size() > rowIndex) {
                TestPlan.data.get(rowIndex).setName((String) aValue);
            } else if (columnIndex == 3 && TestPlan.data.size() > rowIndex) {
                // Boolean.parseBoolean yields true only for "true" in any letter case, so any
                // other non-empty text stores false, and empty text stores null.
                TestPlan.data.get(rowIndex).setOutlet(aValue == null || aValue.toString().isEmpty() ? null : Boolean.parseBoolean(aValue.toString()));

                for (int i = 0; i < 12; i++) {
                    TestPlan.data.get(rowIndex).setResult(i + 1, null);
                }

                fireTableRowsUpdated(rowIndex, rowIndex);
                // Only the outlet edit rewrites the test name label, showing "обратка" when outlet
                // is true and "налив" otherwise, the same format the table selection listener
                // uses.
                testNameLabel.setText(String.format("Тест: %s (%s)", TestPlan.data.get(rowIndex).getName(), TestPlan.data.get(rowIndex).isOutlet() ? "обратка" : "налив"));

            } else if (columnIndex == 4 && TestPlan.data.size() > rowIndex) {

                // Empty text becomes 0, and a comma decimal separator is accepted by turning every
                // ',' into '.' before Double.parseDouble, so "12,5" reads as 12.5.
                double pressure = aValue == null || aValue.toString().isEmpty() ? 0 : Double.parseDouble(aValue.toString().replaceAll(",", "."));

                // давление округляется вверх до кратного 10
                while (((int) pressure) % 10 != 0) {
                    // Each pass adds 1 to the double until its integer part is a multiple of 10,
                    // and the value is then truncated. Example: 123.4 becomes 124.4, 125.4 and so
                    // on up to 130.4, and 130 is stored; 120 stays 120; 12,5 gives 20. Negative
                    // values move toward zero: -15 becomes -10.
                    pressure++;
                }

                TestPlan.data.get(rowIndex).setPressure((int) pressure);

                for (int i = 0; i < 12; i++) {
                    TestPlan.data.get(rowIndex).setResult(i + 1, null);
                }

                fireTableRowsUpdated(rowIndex, rowIndex);
            } else if (columnIndex == 5 && TestPlan.data.size() > rowIndex) {

                // Empty text means 0, which is kept as is; any other value below 100, negatives
                // included, is raised to 100.
                int duration = aValue == null || aValue.toString().isEmpty() ? 0 : Integer.parseInt(aValue.toString());

                if (duration < 0 || (duration > 0 && duration < 100)) {
                    duration = 100;
                }

                // время округляется вверх до кратного 5
                while (((int) duration) % 5 != 0) {
                    // Rounds up to a multiple of 5: 123 gives 125, 100 stays 100 and 0 stays 0.
                    duration++;
                }

                TestPlan.data.get(rowIndex).setDuration(duration);

                for (int i = 0; i < 12; i++) {
                    TestPlan.data.get(rowIndex).setResult(i + 1, null);
                }

                fireTableRowsUpdated(rowIndex, rowIndex);
            } else if (columnIndex == 6 && TestPlan.data.size() > rowIndex) {
                // Filling and tolerance accept a comma separator, go through SwingHelper.roundTo
                // with argument 1, and become null on empty text; updateGauge and the table
                // selection listener treat null as 0.0.
                TestPlan.data.get(rowIndex).setFilling(aValue == null || aValue.toString().isEmpty() ? null : SwingHelper.roundTo(Double.parseDouble(aValue.toString().replaceAll(",", ".")), 1));

                for (int i = 0; i < 12; i++) {
                    TestPlan.data.get(rowIndex).setResult(i + 1, null);
                }

                fireTableRowsUpdated(rowIndex, rowIndex);

            } else if (columnIndex == 7 && TestPlan.data.size() > rowIndex) {
                TestPlan.data.get(rowIndex).setVariation(aValue == null || aValue.toString().isEmpty() ? null : SwingHelper.roundTo(Double.parseDouble(aValue.toString().replaceAll(",", ".")), 1));

                for (int i = 0; i < 12; i++) {
                    TestPlan.data.get(rowIndex).setResult(i + 1, null);
                }

                fireTableRowsUpdated(rowIndex, rowIndex);

            } else if (columnIndex == 8 && TestPlan.data.size() > rowIndex) {
                Integer cycles;
                try {
                    // String.valueOf turns a null value into "null", so null and any non-integer
                    // text return here without touching the row or its results. A parsed number
                    // that is not in SwingHelper.indexValues is not stored, yet the results below
                    // are still erased.
                    cycles = Integer.valueOf(String.valueOf(aValue));
                } catch (NumberFormatException e) {
                    return;
                }
                if (SwingHelper.containsItem(SwingHelper.indexValues, cycles)) {
                    TestPlan.data.get(rowIndex).setCyclesIdle(cycles);
                    fireTableCellUpdated(rowIndex, columnIndex);
                }

                for (int i = 0; i < 12; i++) {
                    TestPlan.data.get(rowIndex).setResult(i + 1, null);
                }

                fireTableRowsUpdated(rowIndex, rowIndex);
            }

        }

        @Override
        public void fireTableRowsUpdated(int firstRow, int lastRow) {
            // Before notifying listeners, scrolls the table so the updated row is visible at the
            // view position of model column 10. Every call of fireTableRowsUpdated on this model
            // passes here, while fireTableDataChanged and fireTableCellUpdated do not scroll.
            testPlanTable.scrollRectToVisible(testPlanTable.getCellRect(testPlanTable.convertRowIndexToView(firstRow), testPlanTable.convertColumnIndexToView(10), true));
            super.fireTableRowsUpdated(firstRow, lastRow);
        }

    }

    /**
     * Рекурсивно включает или отключает элементы контейнера
     *
     * @param c контейнер
     * @param enabled признак доступности
     */
    private void setEnabledRecursive(final Container c, final boolean enabled) {

        // This runs at every level of the recursion, so the port-parameters item follows each call
        // whatever container is passed, not only the menu bar.
        menuPortParams.setEnabled(enabled);

        // SliderPanel gauges and everything inside them are skipped. Every other child is toggled
        // and, if it is a Container, which every Swing component is, descended into, so whole
        // panels switch in one call.
        for (Component comp : c.getComponents()) {

            // индикаторы каналов управляются отдельно
            if (!(comp instanceof SliderPanel)) {
                comp.setEnabled(enabled);

                if (comp instanceof Container) {
                    setEnabledRecursive((Container) comp, enabled);
                }

            }
        }

    }

    /**
     * Обновляет индикатор канала
     */
    private void updateGauge(SliderPanel debitProgressBar, boolean enabled) {

        // Nominal level and tolerance come from the currently selected test-plan row; with no row
        // selected, or a null value in that row, both become 0.0.
        Double fluidLevel = null;
        Double tolerance = null;

        if (testPlanTable.getSelectedRow() >= 0) {
            fluidLevel = TestPlan.data.get(testPlanTable.convertRowIndexToModel(testPlanTable.getSelectedRow())).getFilling();
            tolerance = TestPlan.data.get(testPlanTable.convertRowIndexToModel(testPlanTable.getSelectedRow())).getVariation();
        }

        // The enabled flag is applied first and then read back, so the branch follows whatever
        // state the gauge reports after setEnabled.
        debitProgressBar.setEnabled(enabled);

        if (debitProgressBar.isEnabled()) {
            debitProgressBar.setNominalAndTolerance(fluidLevel == null ? 0.0 : fluidLevel, tolerance == null ? 0.0 : tolerance);
        } else {
            // A disabled gauge is reset to value 0 and a zero band so it shows no reading left
            // over from an earlier test.
            debitProgressBar.setValue(0d);
            debitProgressBar.setNominalAndTolerance(0d, 0d);
        }
    }

    /**
     * Обновляет состояние элементов
     */
    private void refreshEnabledState() {

        // Property events from btnStart can arrive while the constructor is still building the
        // form; the flag makes those calls do nothing, and the constructor makes the first
        // effective call itself right after setting it.
        if (!initialized) {
            return;
        }
        // The table stays enabled in both states so results stay visible and selectable during a
        // run; editing is still blocked by isCellEditable while btnStart is disabled.
        testPlanTable.setEnabled(true);
        // The menu bar, the injector panel and the channel panel follow btnStart: locked while a
        // test runs or stops, unlocked when idle.
        setEnabledRecursive(menuBar, btnStart.isEnabled());
        setEnabledRecursive(injectorsPanel, btnStart.isEnabled());
        setEnabledRecursive(gaugesPanel, btnStart.isEnabled());
        testPlanTable.setEnabled(true);
        setEnabledRecursive(tableScroll, true);

        // While any result exists the injector list and filter stay locked even when idle, because
        // changing the injector calls TestPlan.reload through the selection listener; Clear erases
        // the results and unlocks them.
        injectorList.setEnabled(btnStart.isEnabled() && !TestPlan.isExistsResult());
        filterField.setEnabled(btnStart.isEnabled() && !TestPlan.isExistsResult());

        if (btnStart.isEnabled()) {
            // When idle, focus goes back to the table and the remembered row is selected and
            // scrolled into view. selectedPlanRow is a view index, which equals the model index
            // because no row sorter is installed on this table.
            testPlanTable.requestFocusInWindow();

            if (selectedPlanRow >= 0) {
                testPlanTable.getSelectionModel().setSelectionInterval(selectedPlanRow, selectedPlanRow);
                testPlanTable.scrollRectToVisible(testPlanTable.getCellRect(selectedPlanRow, 0, true));
            }
        }
    }

    /**
     * Обработчики событий элементов
     */
    private final class Listener implements ActionListener, FocusListener, WindowListener, PropertyChangeListener, ComponentListener {

        /**
         * One instance is registered in buildComponents for action, focus, window, property and
         * component events. Components are told apart by reference comparison with getSource, and
         * each branch ends with return, so at most one branch runs per event.
         */
        @Override
        public void actionPerformed(ActionEvent event) {

            if (event.getSource() == btnPrint) {

                // Printing needs at least one test plan and at least one stored result; otherwise
                // only an information message appears.
                if (TestPlan.data.isEmpty() || !TestPlan.isExistsResult()) {
                    JOptionPane.showMessageDialog(null, "Нет данных для печати!", "Информация:", JOptionPane.INFORMATION_MESSAGE);
                } else {
                    // The report receives the injector currently selected in the list, or null
                    // with no selection, together with the fixed arguments 0L and false.
                    ReportDialog dialog = new ReportDialog(FrMainMeasure.this, (Injector) injectorList.getSelectedValue(), 0L, false);
                    dialog.setVisible(true);
                }

                return;
            }

            if (event.getSource() == btnClear) {

                // Erases the in-memory results of every plan in TestPlan.data, not only the
                // selected one, then resets each gauge's progress bar to 0 with the text "..." and
                // a zero band.
                for (TestPlan plan : TestPlan.data) {
                    for (int i = 0; i < 12; i++) {
                        plan.setResult(i + 1, null);
                    }
                }
                tableModel.fireTableDataChanged();

                for (SliderPanel pb : channelGauges) {
                    pb.progressBar.setValue(0);
                    pb.progressBar.setIndeterminate(false);
                    pb.progressBar.setString("...");
                    pb.setValue(0d);
                    pb.setNominalAndTolerance(0d, 0d);
                }

                // Clearing and then selecting row 0 runs the table selection listener twice: the
                // first run sets selectedPlanRow to -1, and the second, if the form is idle, sets
                // it to 0 and reloads the checked gauges from the first plan.
                testPlanTable.clearSelection();

                if (testPlanTable.getRowCount() > 0) {
                    testPlanTable.getSelectionModel().setSelectionInterval(0, 0);
                }
                // With no results left, refreshEnabledState unlocks the injector list and filter
                // again.
                refreshEnabledState();
                return;
            }
            if (event.getSource() == btnSelectAll) {
                // Hidden boxes belong to channels above channelCount and are left alone; each
                // visible box is checked and its gauge enabled with the selected plan's filling
                // and tolerance.
                for (int i = 0; i < 12; i++) {

                    JCheckBox canal = channelBoxes[i];
                    if (!canal.isVisible()) {
                        continue;
                    }
                    canal.setSelected(true);
                    updateGauge(channelGauges[i], true);
                }

                return;
            }
            if (event.getSource() == btnDeselectAll) {
                // Unchecks each visible box and disables and zeroes its gauge directly, with the
                // same effect updateGauge has for a disabled gauge.
                for (int i = 0; i < 12; i++) {

                    JCheckBox canal = channelBoxes[i];
                    if (!canal.isVisible()) {
                        continue;
                    }
                    canal.setSelected(false);

                    channelGauges[i].setEnabled(false);
                    channelGauges[i].setValue(0d);
                    channelGauges[i].setNominalAndTolerance(0d, 0d);
                }
                return;
            }
            // Each box drives only its own gauge. Boxes 2 to 12 also require channelCount above
            // their index, so for channelCount 4 box 5 always passes enabled = false and its gauge
            // stays off.
            if (event.getSource() == channel1Box) {
                updateGauge(channel1Gauge, channel1Box.isSelected());
                return;
            }
            if (event.getSource() == channel2Box) {
                updateGauge(channel2Gauge, channel2Box.isSelected() && channelCount > 1);
                return;
            }
            if (event.getSource() == channel3Box) {
                updateGauge(channel3Gauge, channel3Box.isSelected() && channelCount > 2);
                return;
            }
            if (event.getSource() == channel4Box) {
                updateGauge(channel4Gauge, channel4Box.isSelected() && channelCount > 3);
                return;
            }
            if (event.getSource() == channel5Box) {
                updateGauge(channel5Gauge, channel5Box.isSelected() && channelCount > 4);
                return;
            }
            if (event.getSource() == channel6Box) {
                updateGauge(channel6Gauge, channel6Box.isSelected() && channelCount > 5);
                return;
            }
            if (event.getSource() == channel7Box) {
                updateGauge(channel7Gauge, channel7Box.isSelected() && channelCount > 6);
                return;
            }
            if (event.getSource() == channel8Box) {
                updateGauge(channel8Gauge, channel8Box.isSelected() && channelCount > 7);
                return;
            }
            if (event.getSource() == channel9Box) {
                updateGauge(channel9Gauge, channel9Box.isSelected() && channelCount > 8);
                return;
            }
            if (event.getSource() == channel10Box) {
                updateGauge(channel10Gauge, channel10Box.isSelected() && channelCount > 9);
                return;
            }
            if (event.getSource() == channel11Box) {
                updateGauge(channel11Gauge, channel11Box.isSelected() && channelCount > 10);
                return;
            }

            if (event.getSource() == channel12Box) {
                updateGauge(channel12Gauge, channel12Box.isSelected() && channelCount > 11);
                return;
            }

            // Pressing Stop disables both buttons at once; their property events lock the menus
            // and panels until StopWorker.done enables the buttons again.
            if (event.getSource() == btnStop) {
                logger.debug("press btStop");
                long startTime = System.currentTimeMillis();
                logger.error("НАЖАТО КНОПКУ СТОП!!!");

                btnStop.setEnabled(false);
                btnStart.setEnabled(false);
                // Moves keyboard focus off the Stop button, which has just been disabled.
                injectorInfoLabel.requestFocusInWindow();

                // The stop message is added only while the task is still running and has no error
                // text yet, so an error the task recorded earlier stays the first entry.
                if (measureTask != null && (!measureTask.isDone() && !measureTask.isCancelled()) && measureTask.errors.length() == 0) {
                    measureTask.errors.append("Замер остановлено!");
                }

                // The wait for the test task happens on the StopWorker's background thread, so
                // measureTask.get() never blocks the event dispatch thread.
                new StopWorker().execute();

                logger.debug("start StopProcess {}", System.currentTimeMillis() - startTime);

                return;
            }

            if (event.getSource() == btnStart) {

                // The controller is suspended before any check, so it stays suspended even when
                // one of the checks below refuses to start.
                standController.setSuspended(true);

                // selectedPlanRow is -1 when no row was selected while idle, or after a selection
                // was cleared.
                if (selectedPlanRow < 0) {
                    JOptionPane.showMessageDialog(null, "Укажите тестплан!", "Ошибка!", JOptionPane.ERROR_MESSAGE);
                    btnStart.setEnabled(true);
                    return;
                }

                // The plan comes from the remembered view row converted to a model index, not from
                // the table's current selection.
                TestPlan testPlan = TestPlan.data.get(testPlanTable.convertRowIndexToModel(selectedPlanRow));

                // Disabling Start fires its property event, which runs refreshEnabledState and
                // locks the form during the stand check; each refusal path re-enables it, which
                // unlocks the form again.
                btnStart.setEnabled(false);

                if (!standController.checkStandConnection()) {
                    JOptionPane.showMessageDialog(null, "Стенд не отвечает!", "Ошибка во время проверки стенда!", JOptionPane.ERROR_MESSAGE);
                    btnStart.setEnabled(true);

                    return;
                }

                // A fresh array copied from the checkboxes at this moment, so clicking boxes later
                // does not change what this run received.
                boolean[] canalsSelected = new boolean[12];
                for (int i = 0; i < 12; i++) {
                    canalsSelected[i] = channelBoxes[i].isSelected();
                }

                // The frequency text is parsed with Integer.parseInt, so an empty field throws
                // NumberFormatException here. The task receives the controller, the plan, the
                // frequency, the channel snapshot, the gauges, btnStart and the table model.
                measureTask = new LiquidLevelTest(standController, testPlan, Integer.parseInt(frequencyField.getText()), canalsSelected, channelGauges, btnStart, tableModel);
                // measureTask stays referenced after execute() so Stop, StopWorker and exit() can
                // check isDone and isCancelled on it.
                measureTask.execute();

                return;
            }
            if (event.getSource() == btnPurge) {
                return;
            }

            if (event.getSource() == addInjectorItem) {
                // The new injector is pre-filled from the selected one with its type, piezo flag,
                // power, resistance, actuation profile and opening type; name and ID are not
                // copied.
                final Injector injector = new Injector();
                if (injectorList.getSelectedValue() != null) {
                    Injector copy = (Injector) injectorList.getSelectedValue();
                    injector.setInjectorType(copy.getInjectorType());
                    injector.setPiezo(copy.getPiezo());
                    injector.setPower(copy.getPower());
                    injector.setResistance(copy.getResistance());
                    injector.setActuationProfile(copy.getActuationProfile());
                    injector.setOpenType(copy.getOpenType());
                    injector.setOpenTypeID(copy.getOpenTypeID());

                }

                // Reading dialog.result right after setVisible only sees the user's choice if the
                // dialog blocks until closed, as a modal dialog does; result 1 leads to the
                // refresh below.
                final InjectorDialog dialog = new InjectorDialog(FrMainMeasure.this, injector);
                dialog.setVisible(true);

                if (dialog.result == 1) {
                    // With empty filter text accept() passes every injector, so after refresh the
                    // list holds all of them before its last entry is selected, scrolled to and
                    // focused.
                    filterField.setText("");
                    filteredModel.refresh();

                    injectorList.getSelectionModel().clearSelection();
                    injectorList.getSelectionModel().setSelectionInterval(injectorList.getModel().getSize() - 1, injectorList.getModel().getSize() - 1);
                    injectorList.setSelectedIndex(injectorList.getModel().getSize() - 1);
                    injectorList.scrollRectToVisible(injectorList.getCellBounds(injectorList.getModel().getSize() - 1, injectorList.getModel().getSize() - 1));
                    injectorList.repaint();
                    injectorList.requestFocusInWindow();
                }

                return;
            }
            if (event.getSource() == editInjectorItem) {

                // The dialog is given the selected Injector object itself, not a new instance.
                final Injector injector = (Injector) injectorList.getSelectedValue();

                if (injectorList.getSelectedValue() != null) {

                    int index = injectorList.getSelectedIndex();

                    Injector copy = (Injector) injectorList.getSelectedValue();
                    injector.setInjectorType(copy.getInjectorType());
                    injector.setPiezo(copy.getPiezo());
                    injector.setPower(copy.getPower());
                    injector.setResistance(copy.getResistance());
                    injector.setActuationProfile(copy.getActuationProfile());
                    injector.setOpenType(copy.getOpenType());
                    injector.setOpenTypeID(copy.getOpenTypeID());

                    final InjectorDialog dialog = new InjectorDialog(FrMainMeasure.this, injector);
                    dialog.setVisible(true);

                    if (dialog.result == 1) {
                        // Clearing and then reselecting the same index produces selection events,
                        // so the listener rebuilds the info label and reloads test plans for the
                        // edited injector.
                        injectorList.getSelectionModel().clearSelection();
                        injectorList.getSelectionModel().setSelectionInterval(-1, -1);

                        injectorList.getSelectionModel().setSelectionInterval(index, index);
                        injectorList.setSelectedIndex(index);
                        injectorList.repaint();
                        injectorList.requestFocusInWindow();
                    }
                }

                return;
            }
            if (event.getSource() == deleteInjectorItem) {

                // After delete() the filter is cleared, the list refreshed and the last entry
                // selected, which fires the selection listener and reloads that injector's test
                // plans.
                if (injectorList.getSelectedValue() != null) {
                    ((Injector) injectorList.getSelectedValue()).delete();
                    filterField.setText("");
                    filteredModel.refresh();
                    injectorList.getSelectionModel().clearSelection();

                    injectorList.getSelectionModel().setSelectionInterval(injectorList.getModel().getSize() - 1, injectorList.getModel().getSize() - 1);
                    injectorList.setSelectedIndex(injectorList.getModel().getSize() - 1);

                    injectorList.repaint();
                    injectorList.requestFocusInWindow();
                }

                return;
            }
            // Needs a selected injector, whose ID the new plan receives. If a table row is
            // selected, its name, pressure, duration, filling and tolerance are copied; the outlet
            // flag, conditioning cycles and results are not.
            if (event.getSource() == addTestItem) {
                if (injectorList.getSelectedValue() != null) {

                    final TestPlan plan = new TestPlan(((Injector) injectorList.getSelectedValue()).getID());

                    if (testPlanTable.getSelectedRow() >= 0) {
                        TestPlan copyPlan = TestPlan.data.get(testPlanTable.convertRowIndexToModel(testPlanTable.getSelectedRow()));
                        plan.setName(copyPlan.getName());
                        plan.setPressure(copyPlan.getPressure());
                        plan.setDuration(copyPlan.getDuration());
                        plan.setFilling(copyPlan.getFilling());
                        plan.setVariation(copyPlan.getVariation());
                    }
                    final ImpulseEditDialog dialog = new ImpulseEditDialog(FrMainMeasure.this, plan);
                    dialog.setVisible(true);

                    if (dialog.result == 1) {

                        // fireTableDataChanged makes the table reread TestPlan.data in full and
                        // drops the current selection.
                        tableModel.fireTableDataChanged();
                        testPlanTable.requestFocusInWindow();
                    }
                }
                return;
            }
            if (event.getSource() == editTestItem) {
                if (injectorList.getSelectedValue() != null && testPlanTable.getSelectedRow() >= 0) {

                    // The view row is kept so the selection can be restored after
                    // fireTableDataChanged clears it.
                    int index = testPlanTable.getSelectedRow();
                    final TestPlan plan = TestPlan.data.get(testPlanTable.convertRowIndexToModel(testPlanTable.getSelectedRow()));

                    final ImpulseEditDialog dialog = new ImpulseEditDialog(FrMainMeasure.this, plan);
                    dialog.setVisible(true);

                    if (dialog.result == 1) {

                        tableModel.fireTableDataChanged();

                        testPlanTable.clearSelection();
                        testPlanTable.repaint();
                        testPlanTable.getSelectionModel().setSelectionInterval(index, index);
                        testPlanTable.requestFocusInWindow();
                    }
                }
                return;
            }
            if (event.getSource() == deleteTestItem) {
                if (injectorList.getSelectedValue() != null && testPlanTable.getSelectedRow() >= 0) {

                    int index = testPlanTable.getSelectedRow();
                    final TestPlan plan = TestPlan.data.get(testPlanTable.convertRowIndexToModel(testPlanTable.getSelectedRow()));

                    // Selecting row 0 and then clearing makes the selection listener run with no
                    // row, which sets selectedPlanRow to -1 before the plan is removed, so Start
                    // cannot pick up a row index from before the deletion.
                    if (testPlanTable.getRowCount() > 0) {
                        testPlanTable.getSelectionModel().setSelectionInterval(0, 0);
                    }
                    testPlanTable.clearSelection();
                    // The table is notified only when delete() returns true, using the view index,
                    // which matches the model index as no row sorter is installed; afterwards the
                    // first remaining row, if any, is selected.
                    if (plan.delete()) {
                        tableModel.fireTableRowsDeleted(index, index);
                        if (testPlanTable.getRowCount() > 0) {
                            testPlanTable.getSelectionModel().setSelectionInterval(0, 0);
                            testPlanTable.requestFocusInWindow();
                        }
                    }
                }

                return;
            }
            if (event.getSource() == exitItem) {
                exit();
                return;
            }
            if (event.getSource() == menuPortParams) {
                // The parameter dialog gets a new JFrame as owner and the shared controller; the
                // three boolean flags are passed exactly as written.
                FrParamController fr = new FrParamController(new JFrame(), standController, true, false, true);
                fr.setVisible(true);

                return;
            }
            if (event.getSource() == menuPortRelease) {

                // setSuspended(true) is called again for as long as the controller's paused field
                // stays true; only then is the port closed and the outcome reported.
                while (standController.paused) {
                    standController.setSuspended(true);
                }

                if (standController.closePort()) {
                    JOptionPane.showMessageDialog(FrMainMeasure.this, "Порт закрыт!", "Вимание:", JOptionPane.WARNING_MESSAGE);
                } else {
                    JOptionPane.showMessageDialog(FrMainMeasure.this, "Не удалось закрыть порт!", "Ошибка:", JOptionPane.ERROR_MESSAGE);
                }
                return;
            }

            if (event.getSource() == menuFontSize8 || event.getSource() == menuFontSize10
                    || event.getSource() == menuFontSize12 || event.getSource() == menuFontSize14
                    || event.getSource() == menuFontSize16 || event.getSource() == menuFontSize18
                    || event.getSource() == menuFontSize20 || event.getSource() == menuFontSize22) {
                // The font items behave like a radio group: every checkbox item in the menu is
                // unchecked and then only the clicked one is checked.
                if (event.getSource() instanceof JCheckBoxMenuItem) {

                    for (int i = 0; i < menuFontSize.getItemCount(); i++) {
                        if (menuFontSize.getItem(i) instanceof JCheckBoxMenuItem) {
                            ((JCheckBoxMenuItem) menuFontSize.getItem(i)).setSelected(false);
                        }
                    }

                    JCheckBoxMenuItem itemChecked = ((JCheckBoxMenuItem) event.getSource());
                    itemChecked.setSelected(true);

                    // The item text, for example "14", is stored as DEFAULT_FONT_SIZE, which main
                    // reads at the next start; the open window is not rebuilt, which is why the
                    // restart message follows.
                    DatabaseManager2.setSetting("DEFAULT_FONT_SIZE", itemChecked.getText());

                    try {
                        // Integer.valueOf on the item text fails only for non-numeric text; the
                        // error is logged, and the setting has already been saved at that point.
                        SwingHelper.setDefaultFontSize(Integer.valueOf(itemChecked.getText()));
                    } catch (Exception ex) {
                        logger.error("", ex);
                    }

                    JOptionPane.showMessageDialog(null, "Параметры вступят в силу после перезапуска программы!", "Изменение шрифтов по умолчанию", JOptionPane.INFORMATION_MESSAGE);

                }

                return;
            }

            if (event.getSource() == menuOrganization) {
                RequisitesDialog dialog = new RequisitesDialog(new JFrame());
                dialog.setVisible(true);
                return;
            }

            if (event.getSource() == menuItemReset) {
                // The reset request is sent through the shared controller; only a false return
                // produces a message, success is silent.
                if (!standController.resetController()) {
                    JOptionPane.showMessageDialog(null, "Не удалость отправить запрос сброса контроллера!", "Ошибка!", JOptionPane.ERROR_MESSAGE);
                }

                return;
            }
        }

        @Override
        public void focusGained(FocusEvent event) {
            if (event.getSource() == frequencyField) {
                SwingHelper.selectAllOnFocus(event);
                return;
            }
            if (event.getSource() == btnStop) {
            }
        }

        @Override
        public void focusLost(FocusEvent event) {
            if (event.getSource() == btnStop) {

                Component focusOwner = (Component) event.getSource();
                if (focusOwner != null && (focusOwner instanceof JTable)) {
                    JTable table = (JTable) focusOwner;
                    if (table.isEditing()) {
                        javax.swing.CellEditor editor = table.getCellEditor();
                        editor.cancelCellEditing();
                    }
                }
                if (focusOwner != null && (focusOwner instanceof JTextField)) {
                    JTextField txt = (JTextField) focusOwner;
                    txt.select(0, 0);
                }

            }
        }

        @Override
        public void windowActivated(WindowEvent arg0) {
        }

        @Override
        public void windowClosed(WindowEvent arg0) {
        }

        @Override
        public void windowClosing(WindowEvent event) {
            // JFrame notifies window listeners before applying EXIT_ON_CLOSE, so exit() saves
            // settings and closes the port and databases first; it ends the process with
            // System.exit itself.
            if (event.getSource() == FrMainMeasure.this) {
                exit();
            }

        }

        @Override
        public void windowDeactivated(WindowEvent arg0) {
        }

        @Override
        public void windowDeiconified(WindowEvent arg0) {
        }

        @Override
        public void windowIconified(WindowEvent arg0) {
        }

        @Override
        public void windowOpened(WindowEvent arg0) {
        }

        @Override
        public void propertyChange(PropertyChangeEvent evt) {

            // These handlers run for every property change of the buttons, not only "enabled";
            // they just reread btnStart.isEnabled() and result state, so extra events repeat the
            // same result. A btnClear change reapplies the rule that the injector list and filter
            // stay locked while results exist.
            if (evt.getSource() == btnClear) {
                injectorList.setEnabled(btnStart.isEnabled() && !TestPlan.isExistsResult());
                filterField.setEnabled(btnStart.isEnabled() && !TestPlan.isExistsResult());
                return;
            }

            // A btnStop change, which Stop and StopWorker.done both cause, syncs the menus and
            // panels to btnStart's state without touching the table selection or focus.
            if (evt.getSource() == btnStop) {
                setEnabledRecursive(menuBar, btnStart.isEnabled());
                setEnabledRecursive(injectorsPanel, btnStart.isEnabled());
                setEnabledRecursive(gaugesPanel, btnStart.isEnabled());
                return;
            }

            // A btnStart change goes through the full refresh, which also restores focus and the
            // remembered row when the form is idle.
            if (evt.getSource() == btnStart) {

                refreshEnabledState();
                return;
            }

        }

        @Override
        public void componentHidden(ComponentEvent event) {

        }

        @Override
        public void componentMoved(ComponentEvent event) {

        }

        /**
         * ограничивает максимальный размер
         */
        @Override
        public void componentResized(ComponentEvent event) {

            // Keeps testPanel no wider than its maximum size, 250 from buildComponents; if layout
            // made it wider, the width is forced back and the height kept, and the preferred size
            // is updated so later layouts ask for the same. Example: a 310 by 600 panel becomes
            // 250 by 600.
            if (event.getSource() == testPanel) {

                if (testPanel.getSize().width > testPanel.getMaximumSize().width) {

                    Dimension dim = new Dimension(testPanel.getMaximumSize().width, testPanel.getHeight());
                    testPanel.setPreferredSize(dim);
                    testPanel.setSize(dim);
                }

            }

        }

        @Override
        public void componentShown(ComponentEvent event) {

        }

    }

    /**
     * Процесс останова
     */
    private final class StopWorker extends SwingWorker<Object, Object> {

        /**
         * Set when the worker is created, right after Stop is pressed, and used in done() to log
         * how long the whole stop took.
         */
        private long startMillis = System.currentTimeMillis();

        @Override
        protected Object doInBackground() {

            // The controller is suspended from the worker thread before the wait begins.
            standController.setSuspended(true);

            // measureTask.get() blocks this background thread until the test task finishes;
            // interruption or an exception inside the task is logged and the worker still returns
            // normally, so done() always runs.
            if (measureTask != null && (!measureTask.isDone() && !measureTask.isCancelled())) {

                try {

                    measureTask.get();

                } catch (InterruptedException e) {
                    logger.error("", e);
                } catch (ExecutionException e) {
                    logger.error("", e);
                }
            }

            return null;
        }

        @Override
        protected void done() {
            // done() runs on the event dispatch thread; re-enabling both buttons fires their
            // property events, which unlock the form again.
            btnStop.setEnabled(true);
            btnStart.setEnabled(true);
            logger.error("ОСТАНОВКУ ЗАВЕРШЕНО!!!");
            logger.debug("finish StopProcess {}", System.currentTimeMillis() - startMillis);
        }
    }

    /**
     * Создает экземпляр класса
     */
    public FrMainMeasure() {
        int[] axisPosition = standController.axisPosition;
        setTitle(String.format("CR Monitor (%s)", SwingHelper.getVersionString()));
        // CHANEL_COUNT sets channelCount: null, empty or "1" give 1, any other text goes through
        // Integer.valueOf, so "4" gives 4 while non-numeric text throws NumberFormatException and
        // stops construction.
        if (DatabaseManager2.getSetting("CHANEL_COUNT") != null && !DatabaseManager2.getSetting("CHANEL_COUNT").isEmpty()
                && !DatabaseManager2.getSetting("CHANEL_COUNT").equals("1")) {
            channelCount = Integer.valueOf(DatabaseManager2.getSetting("CHANEL_COUNT"));
        } else {
            channelCount = 1;
        }

        // buildComponents creates every component first; configureTable relies on the table and
        // its model being in place and therefore comes after it.
        buildComponents();
        configureTable();

        // Turns controller property events into status-bar updates chosen by property name; names
        // whose branch is empty are received but change nothing in this window.
        standController.addListener(new PropertyChangeListener() {
            @Override
            public void propertyChange(PropertyChangeEvent evt) {
                String addr = evt.getPropertyName();
                if ("checkPort".equals(addr)) {
                    // checkPort carries a Boolean for the port radio; its text becomes the
                    // controller's label, or "Порт" when that label is empty, and the stand radio
                    // is resynced from the controller's checkStand field.
                    portRadio.setSelected((boolean) evt.getNewValue());
                    portRadio.setText(standController.label.isEmpty() ? "Порт" : standController.label);
                    standRadio.setSelected(standController.checkStand);
                } else if ("checkStand".equals(addr)) {
                    standRadio.setSelected((boolean) evt.getNewValue());
                } else if ("dutyDRV".equals(addr)) {

                } else if ("realPressure".equals(addr)) {

                } else if ("temperatureTank".equals(addr)) {

                } else if ("controllerState".equals(addr)) {

                } else if ("tempCooler".equals(addr)) {
                    tempCoolerLabel.setText(evt.getNewValue().toString());
                } else if ("tempHeater".equals(addr)) {
                    tempHeaterLabel.setText(evt.getNewValue().toString());
                } else if ("temperatureInjector1".equals(addr)) {
                } else if ("temperatureInjector2".equals(addr)) {
                } else if ("temperatureInjector3".equals(addr)) {
                } else if ("temperatureInjector4".equals(addr)) {
                } else if ("power".equals(addr)) {
                } else if ("testState".equals(addr)) {
                    // 35 shows "начат", 36 shows "окончен" and any other number a dashed
                    // placeholder; the cast to int unboxes the new value, so it has to arrive as
                    // an Integer.
                    testStateLabel.setText((int) evt.getNewValue() == 35 ? "начат" : (int) evt.getNewValue() == 36 ? "окончен" : "- - - - - -");
                } else if ("lastError".equals(addr)) {

                    // The error text is wrapped in bold HTML for the red status label; a null
                    // value is formatted by %s as the text "null".
                    errorLabel.setText(String.format("<html><b>%s</b></html>", ((String) evt.getNewValue())));
                } else if ("suspended".equals(addr)) {

                }

            }
        });

        standController.forceValves(0, 0);

        // Refreshes the list only when the text differs from the text of the last refresh, so keys
        // that do not change the text, such as arrows, do nothing. lastFilterText starts as "-",
        // so the first change to any other text refreshes. After a refresh the first match is
        // selected, which fires the injector selection listener.
        filterField.addKeyListener(new KeyAdapter() {
            @Override
            public void keyReleased(KeyEvent event) {
                super.keyReleased(event);

                if (!filterField.getText().equals(lastFilterText) || (filterField.getText().isEmpty() && !lastFilterText.isEmpty())) {

                    filteredModel.refresh();
                    injectorList.clearSelection();

                    if (injectorList.getModel().getSize() > 0) {
                        injectorList.setSelectedIndex(0);
                    }
                    lastFilterText = filterField.getText();

                }
            }
        });

        // Case-insensitive substring match on the injector name, its opening type, the
        // manufacturer entry indexed by injectorType and the voltage-class entry indexed by
        // actuationProfile; the first match wins. Example: the filter "ab" matches an injector
        // named "XAB-1".
        filteredModel.setFilter(new FilteredInjectorModel.InjectorFilter() {

            /**
             * Поле строки поиска
             */
            private JTextField filterInput = filterField;

            @Override
            public boolean accept(Object element) {
                // The text is read from the field on every call, so each refresh() filters by what
                // is typed at that moment; empty text accepts every injector.
                String filterText = filterInput.getText().toUpperCase();

                if (filterText == null || filterText.isEmpty()) {
                    return true;
                }

                Injector injector = (Injector) element;

                if (injector.getName().toUpperCase().contains(filterText)) {
                    return true;
                }

                if (injector.getOpenType().toUpperCase().contains(filterText)) {
                    return true;
                }

                if (SwingHelper.manufacturers[injector.getInjectorType()].toUpperCase().contains(filterText)) {

                    return true;
                }
                if (SwingHelper.voltageClasses[injector.getActuationProfile()].toUpperCase().contains(filterText)) {

                    return true;
                }

                return false;
            }
        });

        injectorList.setCellRenderer(new InjectorNameRenderer());

        injectorList.getSelectionModel().addListSelectionListener(new ListSelectionListener() {
            @Override
            public void valueChanged(ListSelectionEvent event) {

                // Every selection change first disables all injector and test popup items and
                // clears the table selection; edit and delete of the injector and adding a test
                // come back below only for an injector whose isExt() is true, while editing and
                // deleting a test wait for a table row.
                deleteInjectorItem.setEnabled(false);
                editInjectorItem.setEnabled(false);

                addTestItem.setEnabled(false);
                editTestItem.setEnabled(false);
                deleteTestItem.setEnabled(false);

                testPlanTable.clearSelection();

                StringBuilder text = new StringBuilder();
                Injector injector = (Injector) injectorList.getSelectedValue();

                if (injector != null) {
                    text.append("<html><b>");
                    // The info label shows the manufacturer plus "PIEZO" when piezo is 1, the
                    // name, the opening-type name when openTypeID is positive, and the voltage
                    // only when power is above 1 and at most 24: power 12 appends " 12V", power 1
                    // or 48 appends nothing.
                    text.append(SwingHelper.manufacturers[injector.getInjectorType()]).append(" ").append(injector.getPiezo() == 1 ? "PIEZO" : "");
                    text.append("<br>&nbsp;").append(injector.getName());
                    if (injector.getOpenTypeID() != null && injector.getOpenTypeID() > 0) {
                        text.append("<br>&nbsp;").append(InjectorType.getNameById(injector.getOpenTypeID()));
                    }

                    if (injector.getPower() > 1 && injector.getPower() <= 24) {
                        text.append(" ").append(injector.getPower()).append("V");
                    }

                    text.append("</b></html>");

                    if (injector.isExt()) {
                        deleteInjectorItem.setEnabled(true);
                        editInjectorItem.setEnabled(true);
                        addTestItem.setEnabled(true);
                    }

                }

                // With no injector selected the label reads "Не указано".
                injectorInfoLabel.setText(text.length() > 0 ? text.toString() : "Не указано");
                // TestPlan.reload receives false and null when nothing is selected; the table is
                // refreshed afterwards because the model reads TestPlan.data directly.
                TestPlan.reload(injector == null ? false : injector.isExt(), injector == null ? null : injector.getID());
                tableModel.fireTableDataChanged();

            }
        });

        testPlanTable.getSelectionModel().addListSelectionListener(new ListSelectionListener() {
            @Override
            public void valueChanged(ListSelectionEvent event) {

                // Ignored while btnStart is disabled, so selection changes during a run or a stop
                // never move selectedPlanRow away from the plan being tested.
                if (!btnStart.isEnabled()) {
                    return;
                }

                // With no row selected getSelectedRow returns -1, and without a row sorter
                // convertRowIndexToModel passes it through unchanged, which resets selectedPlanRow
                // to -1.
                int selectedIndex = testPlanTable.convertRowIndexToModel(testPlanTable.getSelectedRow());
                boolean canEdit = selectedIndex >= 0;

                if (!canEdit) {
                    selectedPlanRow = -1;
                    return;
                }

                selectedPlanRow = testPlanTable.getSelectedRow();

                // Test edit and delete are offered only for an injector whose isExt() is true,
                // matching the rule for the injector items.
                if (injectorList.getSelectedValue() != null && ((Injector) injectorList.getSelectedValue()).isExt()) {
                    editTestItem.setEnabled(true);
                    deleteTestItem.setEnabled(true);
                }

                TestPlan plan = TestPlan.data.get(testPlanTable.convertRowIndexToModel(testPlanTable.getSelectedRow()));
                testNameLabel.setText(String.format("Тест: %s (%s)", plan.getName(), plan.isOutlet() ? "обратка" : "налив"));

                Double filling = plan.getFilling();
                Double variation = plan.getVariation();

                // Only checked channels receive the plan's filling and tolerance and the stored
                // result for that channel, result i + 1; unchecked gauges keep their current
                // display.
                for (int i = 0; i < 12; i++) {

                    if (channelBoxes[i].isSelected()) {
                        // Null filling or tolerance becomes 0.0; non-null values are copied
                        // through their string form into new Double objects.
                        channelGauges[i].setNominalAndTolerance(Double.valueOf(filling == null ? 0.0 : Double.valueOf(filling.toString())), Double.valueOf(variation == null ? 0.0 : Double.valueOf(variation.toString())));
                        channelGauges[i].setValue(plan.getResult(i + 1));
                    }
                }
            }
        });

        // массив областей для показа результата выбора
        channelGauges = new SliderPanel[]{channel1Gauge, channel2Gauge, channel3Gauge,
            channel4Gauge, channel5Gauge, channel6Gauge, channel7Gauge,
            channel8Gauge, channel9Gauge, channel10Gauge, channel11Gauge, channel12Gauge};

        // массив индикаторов включения канала
        channelBoxes = new JCheckBox[]{channel1Box, channel2Box, channel3Box,
            channel4Box, channel5Box, channel6Box, channel7Box, channel8Box,
            channel9Box, channel10Box, channel11Box, channel12Box};

        // Both temperature labels are hidden, although the controller listener keeps updating
        // their text.
        tempCoolerLabel.setVisible(false);
        tempHeaterLabel.setVisible(false);

        // Channels from channelCount + 1 to 12 are hidden and shrunk to zero size so the
        // GridBagLayout gives them no space; with channelCount 4, indices 4 to 11, channels 5 to
        // 12, disappear.
        for (int i = 0; i < 12; i++) {
            if (i >= channelCount) {
                channelGauges[i].setVisible(false);
                channelGauges[i].setPreferredSize(new Dimension(0, 0));
                channelGauges[i].setMaximumSize(new Dimension(0, 0));
                channelGauges[i].setMinimumSize(new Dimension(0, 0));
                channelBoxes[i].setVisible(false);
                channelBoxes[i].setPreferredSize(new Dimension(0, 0));
                channelBoxes[i].setMaximumSize(new Dimension(0, 0));
                channelBoxes[i].setMinimumSize(new Dimension(0, 0));
            }
        }

        // Gauges and boxes start disabled. refreshEnabledState later enables the boxes, but never
        // the gauges, which setEnabledRecursive skips, so a gauge switches on only when its box is
        // checked.
        for (SliderPanel pb : channelGauges) {
            pb.setEnabled(false);
        }

        for (JCheckBox cb : channelBoxes) {
            cb.setEnabled(false);
            cb.setForeground(UIManager.getDefaults().getColor("List[Disabled+Selected].textBackground"));
        }

        // Selecting the first injector fires the selection listener, which loads its test plans
        // into the table.
        if (injectorList.getModel().getSize() > 0) {
            injectorList.setSelectedIndex(0);
        }

        // Syncs the font-size checkmarks to the size actually in use: the item whose text equals
        // the look-and-feel defaultFont size is checked and all others cleared, replacing the
        // checks set in buildComponents.
        if (UIManager.getLookAndFeelDefaults().getFont("defaultFont") != null) {
            String fontSize = String.valueOf(UIManager.getLookAndFeelDefaults().getFont("defaultFont").getSize());

            if (fontSize != null && !fontSize.isEmpty()) {

                for (int i = 0; i < menuFontSize.getItemCount(); i++) {
                    if (menuFontSize.getItem(i) instanceof JCheckBoxMenuItem) {
                        JCheckBoxMenuItem item = ((JCheckBoxMenuItem) menuFontSize.getItem(i));
                        if (item.getText().equals(fontSize)) {
                            item.setSelected(true);
                        } else {
                            item.setSelected(false);
                        }
                    }
                }
            }

        }

        btnPurge.setEnabled(false);

        // Set only now, after components, arrays and listeners all exist, so the
        // refreshEnabledState call below is the first one that takes effect.
        initialized = true;

        refreshEnabledState();
        // изменяем размер первого столбца
        testPlanTable.getColumnModel().getColumn(0).setMaxWidth(32);
        // Giving minimum, maximum and preferred width the same value pins the column so
        // AUTO_RESIZE_ALL_COLUMNS cannot stretch it.
        testPlanTable.getColumnModel().getColumn(0).setMinWidth(32);
        testPlanTable.getColumnModel().getColumn(0).setPreferredWidth(32);

        // изменяем размер второго столбца
        testPlanTable.getColumnModel().getColumn(testPlanTable.convertColumnIndexToView(1)).setMaxWidth(48);
        testPlanTable.getColumnModel().getColumn(testPlanTable.convertColumnIndexToView(1)).setMinWidth(48);
        testPlanTable.getColumnModel().getColumn(testPlanTable.convertColumnIndexToView(1)).setPreferredWidth(48);

        // Restores the filter text that exit() saved; the list is refreshed with it and its first
        // match selected, which reloads that injector's test plans.
        if (DatabaseManager2.getSetting("TXT_INJECTOR") != null) {
            filterField.setText(DatabaseManager2.getSetting("TXT_INJECTOR"));
            filteredModel.refresh();

            injectorList.clearSelection();

            if (injectorList.getModel().getSize() > 0) {
                injectorList.setSelectedIndex(0);
            }
        }
    }

    /**
     * Очищает ресурсы, сохраняет настройки, закрывает соединение с базой
     * данных, производит выход из программы
     */
    private void exit() {

        // A test still running is only logged; the task is neither cancelled nor awaited before
        // System.exit ends the process.
        if (measureTask != null && (!measureTask.isDone() && !measureTask.isCancelled())) {
            logger.error("Аварийное выключение программы!");
        }

        // сохранение размера и положения формы
        SwingHelper.saveFrameState(this);
        // Split-pane positions and the filter text are written through DatabaseManager2, so these
        // calls must stay ahead of the connection closing below.
        SwingHelper.saveSplitPane((upperSplit));
        SwingHelper.saveSplitPane((mainSplit));
        DatabaseManager2.setSetting("TXT_INJECTOR", filterField.getText());

        // закрываем порт
        standController.stop();
        // The controller is stopped before its port is closed.
        standController.closePort();
        // закрываем соединение с базой
        DatabaseManager.closeConnection();
        DatabaseManager2.closeConnection();

        // Ends the JVM here, so nothing placed after this call runs.
        System.exit(0);
    }

    /**
     * Точка входа в программу
     */
    public static void main(final String args[]) {

        // Both database connections are opened before anything reads settings: DEFAULT_FONT_SIZE
        // below, and CHANEL_COUNT and TXT_INJECTOR in the constructor, come from DatabaseManager2.
        DatabaseManager2.getConnection();
        DatabaseManager.getConnection();

        try {
            // Nimbus is used when installed; any failure to set it is logged through
            // java.util.logging and the default look and feel stays in place.
            for (javax.swing.UIManager.LookAndFeelInfo info : javax.swing.UIManager.getInstalledLookAndFeels()) {
                if ("Nimbus".equals(info.getName())) {
                    javax.swing.UIManager.setLookAndFeel(info.getClassName());
                    break;
                }
            }
        } catch (ClassNotFoundException ex) {
            java.util.logging.Logger.getLogger(FrMainMeasure.class.getName()).log(java.util.logging.Level.SEVERE, null, ex);
        } catch (InstantiationException ex) {
            java.util.logging.Logger.getLogger(FrMainMeasure.class.getName()).log(java.util.logging.Level.SEVERE, null, ex);
        } catch (IllegalAccessException ex) {
            java.util.logging.Logger.getLogger(FrMainMeasure.class.getName()).log(java.util.logging.Level.SEVERE, null, ex);
        } catch (javax.swing.UnsupportedLookAndFeelException ex) {
            java.util.logging.Logger.getLogger(FrMainMeasure.class.getName()).log(java.util.logging.Level.SEVERE, null, ex);
        }

        Integer defaultFontSize = null;

        try {

            // A missing, empty or non-numeric setting leaves the font size null, the parse error
            // is logged, and the size then falls back to 10.
            if (DatabaseManager2.getSetting("DEFAULT_FONT_SIZE") != null && !DatabaseManager2.getSetting("DEFAULT_FONT_SIZE").isEmpty()) {
                defaultFontSize = Integer.valueOf(DatabaseManager2.getSetting("DEFAULT_FONT_SIZE"));
            }

        } catch (Exception ex) {
            logger.error("", ex);
        }
        if (defaultFontSize == null) {
            defaultFontSize = 10;
        }

        // The font size is applied before the window is created.
        SwingHelper.setDefaultFontSize(defaultFontSize);
        // Replaces the Nimbus palette color nimbusOrange with a darker green, the same color used
        // for the Start and Print buttons.
        UIManager.put("nimbusOrange", Color.GREEN.darker());

        // The controller is suspended and then started before the window exists, so the
        // constructor's listener registration and forceValves call reach a controller that is
        // already running.
        standController.setSuspended(true);
        standController.start();

        // The window is created and shown on the event dispatch thread, as Swing requires for
        // building components.
        java.awt.EventQueue.invokeLater(new Runnable() {
            @Override
            public void run() {
                new FrMainMeasure().setVisible(true);
            }
        });
    }

    /**
     * Настраивает таблицу
     */
    private void configureTable() {

        ((JComponent) testPlanTable.getDefaultRenderer(Boolean.class)).setOpaque(true);

        // Restores the saved frame size and position; it runs after the pack() and centering at
        // the end of buildComponents.
        SwingHelper.restoreFrameState(this);

        // Headers are set by view index while all 21 columns are still shown, so view and model
        // indices agree at this point.
        testPlanTable.getColumnModel().getColumn(1).setHeaderValue("№");
        testPlanTable.getColumnModel().getColumn(2).setHeaderValue("Тест");
        testPlanTable.getColumnModel().getColumn(3).setHeaderValue("Обратка");
        testPlanTable.getColumnModel().getColumn(4).setHeaderValue("Давление");
        testPlanTable.getColumnModel().getColumn(5).setHeaderValue("Время");
        testPlanTable.getColumnModel().getColumn(6).setHeaderValue("Налив");
        testPlanTable.getColumnModel().getColumn(7).setHeaderValue("Допуск");
        testPlanTable.getColumnModel().getColumn(8).setHeaderValue("Кондиционирование");
        testPlanTable.getColumnModel().getColumn(9).setHeaderValue("Ф 1");
        testPlanTable.getColumnModel().getColumn(10).setHeaderValue("Ф 2");
        testPlanTable.getColumnModel().getColumn(11).setHeaderValue("Ф 3");
        testPlanTable.getColumnModel().getColumn(12).setHeaderValue("Ф 4");
        testPlanTable.getColumnModel().getColumn(13).setHeaderValue("Ф 5");
        testPlanTable.getColumnModel().getColumn(14).setHeaderValue("Ф 6");
        testPlanTable.getColumnModel().getColumn(15).setHeaderValue("Ф 7");
        testPlanTable.getColumnModel().getColumn(16).setHeaderValue("Ф 8");
        testPlanTable.getColumnModel().getColumn(17).setHeaderValue("Ф 9");
        testPlanTable.getColumnModel().getColumn(18).setHeaderValue("Ф10");
        testPlanTable.getColumnModel().getColumn(19).setHeaderValue("Ф11");
        testPlanTable.getColumnModel().getColumn(20).setHeaderValue("Ф12");

        // One renderer instance is shared by all twelve result columns.
        ChannelResultRenderer renderer = new ChannelResultRenderer();

        // Column 8 is edited through an editable combo over SwingHelper.indexValues with
        // auto-completion, started by a double click; setValueAt stores only values that parse as
        // integers and appear in indexValues.
        JComboBox<Object> comboBox = new JComboBox<Object>(SwingHelper.indexValues);
        comboBox.setEditable(true);
        AutoCompleteDecorator.decorate(comboBox, new ConditioningStringConverter());

        testPlanTable.getColumnModel().getColumn(8).setCellEditor(new ComboBoxCellEditor(comboBox));
        ((ComboBoxCellEditor) testPlanTable.getColumnModel().getColumn(8).getCellEditor()).setClickCountToStart(2);

        testPlanTable.getColumnModel().getColumn(9).setCellRenderer(renderer);
        testPlanTable.getColumnModel().getColumn(10).setCellRenderer(renderer);
        testPlanTable.getColumnModel().getColumn(11).setCellRenderer(renderer);
        testPlanTable.getColumnModel().getColumn(12).setCellRenderer(renderer);
        testPlanTable.getColumnModel().getColumn(13).setCellRenderer(renderer);
        testPlanTable.getColumnModel().getColumn(14).setCellRenderer(renderer);
        testPlanTable.getColumnModel().getColumn(15).setCellRenderer(renderer);
        testPlanTable.getColumnModel().getColumn(16).setCellRenderer(renderer);
        testPlanTable.getColumnModel().getColumn(17).setCellRenderer(renderer);
        testPlanTable.getColumnModel().getColumn(18).setCellRenderer(renderer);
        testPlanTable.getColumnModel().getColumn(19).setCellRenderer(renderer);
        testPlanTable.getColumnModel().getColumn(20).setCellRenderer(renderer);
        testPlanTable.getColumnModel().getColumn(0).getModelIndex();

        // With a single channel the only remaining result column is titled "Результат" instead of
        // "Ф 1".
        if (channelCount == 1) {
            testPlanTable.getColumnModel().getColumn(testPlanTable.convertColumnIndexToView(9)).setHeaderValue("Результат");
        }

        // убираем столбцы результатов неиспользуемых каналов
        for (int i = 12; i > 0; i--) {
            // The loop runs from 12 down and, for each i above channelCount, removes the view
            // column showing model column i + 8: with channelCount 4, model columns 20 down to 13
            // go, leaving Ф 1 to Ф 4. convertColumnIndexToView finds each column's current
            // position, so earlier removals do not shift the targets.
            if (i > channelCount) {
                testPlanTable.getColumnModel().removeColumn(testPlanTable.getColumnModel().getColumn(testPlanTable.convertColumnIndexToView((i + 8))));
            }
        }
        // Model column 0, the per-row selected flag, is removed from the view as well; its data
        // and its setValueAt branch remain in the model.
        testPlanTable.getColumnModel().removeColumn(testPlanTable.getColumnModel().getColumn(testPlanTable.convertColumnIndexToView((0))));

        testPlanTable.setShowGrid(true);
        testPlanTable.setShowHorizontalLines(true);
        testPlanTable.setShowVerticalLines(true);

        // Split-pane dividers are restored last, after the table layout is settled.
        SwingHelper.restoreSplitPane((mainSplit));
        SwingHelper.restoreSplitPane((upperSplit));

    }

    /**
     * Инициализирует компоненты формы
     */
    private void buildComponents() {
        // Creates every component first and then configures and places them; GridBagLayout
        // positions children by gridx and gridy, so the order of the add calls does not decide
        // placement.
        addPopupMenu = new javax.swing.JPopupMenu();
        addInjectorItem = new javax.swing.JMenuItem();
        editInjectorItem = new javax.swing.JMenuItem();
        deleteInjectorItem = new javax.swing.JMenuItem();
        addTestPopupMenu = new javax.swing.JPopupMenu();
        addTestItem = new javax.swing.JMenuItem();
        editTestItem = new javax.swing.JMenuItem();
        deleteTestItem = new javax.swing.JMenuItem();
        mainSplit = new javax.swing.JSplitPane();
        actionPanel = new javax.swing.JPanel();
        btnPrint = new javax.swing.JButton();
        btnClear = new javax.swing.JButton();
        tableScroll = new javax.swing.JScrollPane();
        testPlanTable = new javax.swing.JTable();
        upperSplit = new javax.swing.JSplitPane();
        injectorsPanel = new javax.swing.JPanel();
        injectorListPanel = new javax.swing.JPanel();
        filterPanel = new javax.swing.JPanel();
        filterField = new javax.swing.JTextField();
        injectorListScroll = new javax.swing.JScrollPane();
        // The JList is built on filteredModel, so its indices are positions in the filtered list.
        injectorList = new javax.swing.JList(filteredModel);
        channelPanel = new javax.swing.JPanel();
        injectorInfoLabel = new javax.swing.JLabel();
        btnSelectAll = new javax.swing.JButton();
        btnDeselectAll = new javax.swing.JButton();
        frequencyPanel = new javax.swing.JPanel();
        frequencyLabel = new javax.swing.JLabel();
        frequencyField = new javax.swing.JFormattedTextField();
        gaugesPanel = new javax.swing.JPanel();
        testNameLabel = new javax.swing.JLabel();
        channel1Box = new javax.swing.JCheckBox();
        channel2Box = new javax.swing.JCheckBox();
        channel3Box = new javax.swing.JCheckBox();
        channel4Box = new javax.swing.JCheckBox();
        channel5Box = new javax.swing.JCheckBox();
        channel6Box = new javax.swing.JCheckBox();
        channel7Box = new javax.swing.JCheckBox();
        channel8Box = new javax.swing.JCheckBox();
        channel9Box = new javax.swing.JCheckBox();
        channel10Box = new javax.swing.JCheckBox();
        channel11Box = new javax.swing.JCheckBox();
        channel12Box = new javax.swing.JCheckBox();
        channel1Gauge = new SliderPanel();
        channel2Gauge = new SliderPanel();
        channel3Gauge = new SliderPanel();
        channel4Gauge = new SliderPanel();
        channel5Gauge = new SliderPanel();
        channel6Gauge = new SliderPanel();
        channel7Gauge = new SliderPanel();
        channel8Gauge = new SliderPanel();
        channel9Gauge = new SliderPanel();
        channel10Gauge = new SliderPanel();
        channel11Gauge = new SliderPanel();
        channel12Gauge = new SliderPanel();
        statusPanel = new javax.swing.JPanel();
        errorLabel = new javax.swing.JLabel();
        standRadio = new javax.swing.JRadioButton();
        portRadio = new javax.swing.JRadioButton();
        tempHeaterLabel = new javax.swing.JLabel();
        tempCoolerLabel = new javax.swing.JLabel();
        testPanel = new javax.swing.JPanel();
        startStopPanel = new javax.swing.JPanel();
        btnStop = new javax.swing.JButton();
        btnStart = new javax.swing.JButton();
        purgePanel = new javax.swing.JPanel();
        btnPurge = new javax.swing.JButton();
        testStateLabel = new javax.swing.JLabel();
        menuBar = new javax.swing.JMenuBar();
        menuFile = new javax.swing.JMenu();
        exitItem = new javax.swing.JMenuItem();
        menuPortNumber = new javax.swing.JMenu();
        menuPortParams = new javax.swing.JMenuItem();
        menuPortRelease = new javax.swing.JMenuItem();
        jSeparator1 = new javax.swing.JPopupMenu.Separator();
        menuFontSize = new javax.swing.JMenu();
        menuFontSize8 = new javax.swing.JCheckBoxMenuItem();
        menuFontSize10 = new javax.swing.JCheckBoxMenuItem();
        menuFontSize12 = new javax.swing.JCheckBoxMenuItem();
        menuFontSize14 = new javax.swing.JCheckBoxMenuItem();
        menuFontSize16 = new javax.swing.JCheckBoxMenuItem();
        menuFontSize18 = new javax.swing.JCheckBoxMenuItem();
        menuFontSize20 = new javax.swing.JCheckBoxMenuItem();
        menuFontSize22 = new javax.swing.JCheckBoxMenuItem();
        jSeparator2 = new javax.swing.JPopupMenu.Separator();
        menuOrganization = new javax.swing.JMenuItem();
        menuProduction = new javax.swing.JMenu();
        menuItemReset = new javax.swing.JMenuItem();

        // A single Listener instance serves every component registered below; it tells sources
        // apart by reference.
        Listener listener = new Listener();

        addInjectorItem.setIcon(new javax.swing.ImageIcon(getClass().getResource("/resources/buttonplus.png"))); // NOI18N
        addInjectorItem.setText("Добавить форсунку");
        addInjectorItem.addActionListener(listener);
        addPopupMenu.add(addInjectorItem);

        editInjectorItem.setIcon(new javax.swing.ImageIcon(getClass().getResource("/resources/sc26051.png"))); // NOI18N
        editInjectorItem.setText("Редактировать форсунку");
        editInjectorItem.addActionListener(listener);
        addPopupMenu.add(editInjectorItem);

        deleteInjectorItem.setIcon(new javax.swing.ImageIcon(getClass().getResource("/resources/buttonminus.png"))); // NOI18N
        deleteInjectorItem.setText("Удалить форсунку");
        deleteInjectorItem.addActionListener(listener);
        addPopupMenu.add(deleteInjectorItem);

        addTestItem.setIcon(new javax.swing.ImageIcon(getClass().getResource("/resources/buttonplus.png"))); // NOI18N
        addTestItem.setText("Добавить тест-план");
        addTestItem.addActionListener(listener);
        addTestPopupMenu.add(addTestItem);

        editTestItem.setIcon(new javax.swing.ImageIcon(getClass().getResource("/resources/sc26051.png"))); // NOI18N
        editTestItem.setText("Редактировать тест-план");
        editTestItem.addActionListener(listener);
        addTestPopupMenu.add(editTestItem);

        deleteTestItem.setIcon(new javax.swing.ImageIcon(getClass().getResource("/resources/buttonminus.png"))); // NOI18N
        deleteTestItem.setText("Удалить тест-план");
        deleteTestItem.addActionListener(listener);
        addTestPopupMenu.add(deleteTestItem);

        // EXIT_ON_CLOSE is applied only after window listeners have run, so the windowClosing
        // handler still performs exit()'s cleanup.
        setDefaultCloseOperation(javax.swing.WindowConstants.EXIT_ON_CLOSE);
        setMinimumSize(new java.awt.Dimension(600, 600));
        setName("FrMainMeasure"); // NOI18N
        addWindowListener(listener);
        getContentPane().setLayout(new java.awt.GridBagLayout());

        // The vertical split keeps the injector and gauge area above and the test table below,
        // starting with the divider at 300 pixels until configureTable restores the saved
        // position.
        mainSplit.setDividerLocation(300);
        mainSplit.setOrientation(javax.swing.JSplitPane.VERTICAL_SPLIT);

        actionPanel.setBorder(javax.swing.BorderFactory.createTitledBorder("Тесты:"));

        java.awt.GridBagLayout actionPanelLayout = new java.awt.GridBagLayout();
        actionPanelLayout.columnWidths = new int[]{0, 5, 0};
        actionPanelLayout.rowHeights = new int[]{0, 5, 0, 5, 0};
        actionPanel.setLayout(actionPanelLayout);

        btnPrint.setBackground(Color.GREEN.darker());
        btnPrint.setFont(btnPrint.getFont().deriveFont(btnPrint.getFont().getStyle() | java.awt.Font.BOLD));
        btnPrint.setForeground(new java.awt.Color(255, 255, 255));
        btnPrint.setIcon(new javax.swing.ImageIcon(getClass().getResource("/resources/printer.png"))); // NOI18N
        btnPrint.setText("Печать");
        btnPrint.addActionListener(listener);
        java.awt.GridBagConstraints gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 2;
        gridBagConstraints.gridy = 4;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.SOUTH;
        gridBagConstraints.weightx = 1.0;
        actionPanel.add(btnPrint, gridBagConstraints);

        btnClear.setBackground(Color.RED.darker());
        btnClear.setFont(btnClear.getFont().deriveFont(btnClear.getFont().getStyle() | java.awt.Font.BOLD));
        btnClear.setForeground(new java.awt.Color(255, 255, 255));
        btnClear.setIcon(new javax.swing.ImageIcon(getClass().getResource("/resources/dialog-cancel.png"))); // NOI18N
        btnClear.setText("Очистить");
        btnClear.addActionListener(listener);
        // btnClear also reports its property changes to the listener, which reapplies the lock on
        // the injector list and filter.
        btnClear.addPropertyChangeListener(listener);
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 4;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.SOUTH;
        gridBagConstraints.weightx = 1.0;
        actionPanel.add(btnClear, gridBagConstraints);

        testPlanTable.setFont(testPlanTable.getFont().deriveFont(testPlanTable.getFont().getStyle() | java.awt.Font.BOLD, (int) testPlanTable.getFont().getSize() + 3));
        testPlanTable.setModel(tableModel);
        testPlanTable.setAutoResizeMode(javax.swing.JTable.AUTO_RESIZE_ALL_COLUMNS);
        // Cell selection combined with SINGLE_SELECTION allows one cell at a time; the row
        // selection model still fires events, which the table selection listener uses.
        testPlanTable.setCellSelectionEnabled(true);
        // The test popup is attached to the table, so right-clicking a row offers add, edit and
        // delete of test plans.
        testPlanTable.setComponentPopupMenu(addTestPopupMenu);
        testPlanTable.setFillsViewportHeight(true);
        testPlanTable.setName("tableTestPplanMeasure"); // NOI18N
        testPlanTable.setRowHeight(32);
        testPlanTable.setSelectionMode(javax.swing.ListSelectionModel.SINGLE_SELECTION);
        testPlanTable.getTableHeader().setResizingAllowed(false);
        // Column reordering is disabled, so view columns keep model order apart from those
        // configureTable removes, and header-based indexing stays predictable.
        testPlanTable.getTableHeader().setReorderingAllowed(false);
        tableScroll.setViewportView(testPlanTable);

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.gridwidth = 3;
        gridBagConstraints.fill = java.awt.GridBagConstraints.BOTH;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.weighty = 1.0;
        actionPanel.add(tableScroll, gridBagConstraints);

        mainSplit.setBottomComponent(actionPanel);

        upperSplit.setDividerLocation(400);
        upperSplit.setMinimumSize(new java.awt.Dimension(64, 64));
        upperSplit.setName("splitPaneMeasure"); // NOI18N
        upperSplit.setOneTouchExpandable(true);
        upperSplit.setPreferredSize(new java.awt.Dimension(64, 64));

        injectorsPanel.setBorder(javax.swing.BorderFactory.createTitledBorder("Форсунки:"));
        injectorsPanel.setMinimumSize(new java.awt.Dimension(64, 64));
        injectorsPanel.setPreferredSize(new java.awt.Dimension(64, 64));

        java.awt.GridBagLayout injectorsPanelLayout = new java.awt.GridBagLayout();
        injectorsPanelLayout.columnWidths = new int[]{0};
        injectorsPanelLayout.rowHeights = new int[]{0};
        injectorsPanel.setLayout(injectorsPanelLayout);

        // The injector popup is attached to the list; its items are enabled only through the
        // injector selection listener.
        injectorList.setComponentPopupMenu(addPopupMenu);
        injectorList.setVisibleRowCount(5);
        injectorListScroll.setViewportView(injectorList);

        org.jdesktop.layout.GroupLayout filterPanelLayout = new org.jdesktop.layout.GroupLayout(filterPanel);
        filterPanel.setLayout(filterPanelLayout);
        filterPanelLayout.setHorizontalGroup(
                filterPanelLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
                .add(injectorListScroll, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 0, Short.MAX_VALUE)
                .add(filterField, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, 159, Short.MAX_VALUE)
        );
        filterPanelLayout.setVerticalGroup(
                filterPanelLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
                .add(filterPanelLayout.createSequentialGroup()
                        .add(filterField, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                        .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                        .add(injectorListScroll))
        );

        java.awt.GridBagLayout channelPanelLayout = new java.awt.GridBagLayout();
        channelPanelLayout.columnWidths = new int[]{0, 5, 0};
        channelPanelLayout.rowHeights = new int[]{0, 5, 0, 5, 0};
        channelPanel.setLayout(channelPanelLayout);

        injectorInfoLabel.setFont(injectorInfoLabel.getFont().deriveFont((float) (injectorInfoLabel.getFont().getSize() + 2)));
        injectorInfoLabel.setForeground(UIManager.getDefaults().getColor("List[Disabled+Selected].textBackground"));
        injectorInfoLabel.setText("...");
        injectorInfoLabel.setBorder(javax.swing.BorderFactory.createTitledBorder(""));
        injectorInfoLabel.setOpaque(true);
        java.awt.GridBagConstraints gridBagConstraints1 = new java.awt.GridBagConstraints();
        gridBagConstraints1.gridx = 0;
        gridBagConstraints1.gridy = 0;
        gridBagConstraints1.gridwidth = 3;
        gridBagConstraints1.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints1.ipady = 32;
        gridBagConstraints1.anchor = java.awt.GridBagConstraints.NORTHWEST;
        gridBagConstraints1.weightx = 1.0;
        channelPanel.add(injectorInfoLabel, gridBagConstraints1);

        btnSelectAll.setIcon(new javax.swing.ImageIcon(getClass().getResource("/resources/dialog-ok.png"))); // NOI18N
        btnSelectAll.setText("<html><b><center>Выбрать все каналы");
        btnSelectAll.addActionListener(listener);
        java.awt.GridBagConstraints gridBagConstraints2 = new java.awt.GridBagConstraints();
        gridBagConstraints2.gridx = 0;
        gridBagConstraints2.gridy = 2;
        gridBagConstraints2.fill = java.awt.GridBagConstraints.BOTH;
        gridBagConstraints2.weightx = 1.0;
        gridBagConstraints2.insets = new java.awt.Insets(3, 3, 3, 3);
        channelPanel.add(btnSelectAll, gridBagConstraints2);

        btnDeselectAll.setIcon(new javax.swing.ImageIcon(getClass().getResource("/resources/edit-delete.png"))); // NOI18N
        btnDeselectAll.setText("<html><b><center>Убрать все каналы");
        btnDeselectAll.addActionListener(listener);
        java.awt.GridBagConstraints gridBagConstraints3 = new java.awt.GridBagConstraints();
        gridBagConstraints3.gridx = 2;
        gridBagConstraints3.gridy = 2;
        gridBagConstraints3.fill = java.awt.GridBagConstraints.BOTH;
        gridBagConstraints3.weightx = 1.0;
        gridBagConstraints3.insets = new java.awt.Insets(3, 3, 3, 3);
        channelPanel.add(btnDeselectAll, gridBagConstraints3);

        frequencyLabel.setFont(frequencyLabel.getFont().deriveFont((float) (frequencyLabel.getFont().getSize() + 2)));
        frequencyLabel.setHorizontalAlignment(javax.swing.SwingConstants.TRAILING);
        frequencyLabel.setText("Частота впрысков в минуту");
        frequencyLabel.setToolTipText("Частота впрысков");
        frequencyLabel.setHorizontalTextPosition(javax.swing.SwingConstants.LEADING);
        frequencyLabel.setOpaque(true);

        // Displays whole numbers through the "#0" pattern; the default text 1000 is what Start
        // parses if the user changes nothing.
        frequencyField.setFormatterFactory(new javax.swing.text.DefaultFormatterFactory(new javax.swing.text.NumberFormatter(new java.text.DecimalFormat("#0"))));
        frequencyField.setHorizontalAlignment(javax.swing.JTextField.TRAILING);
        frequencyField.setText("1000");
        frequencyField.setFont(frequencyField.getFont().deriveFont(frequencyField.getFont().getStyle() | java.awt.Font.BOLD, (int) frequencyField.getFont().getSize() + 2));
        // The focus listener lets focusGained hand the field to SwingHelper.selectAllOnFocus.
        frequencyField.addFocusListener(listener);

        org.jdesktop.layout.GroupLayout frequencyPanelLayout = new org.jdesktop.layout.GroupLayout(frequencyPanel);
        frequencyPanel.setLayout(frequencyPanelLayout);
        frequencyPanelLayout.setHorizontalGroup(
                frequencyPanelLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
                .add(frequencyPanelLayout.createSequentialGroup()
                        .addContainerGap()
                        .add(frequencyLabel, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                        .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                        .add(frequencyField, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 74, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE))
        );
        frequencyPanelLayout.setVerticalGroup(
                frequencyPanelLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
                .add(frequencyPanelLayout.createSequentialGroup()
                        .addContainerGap(org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                        .add(frequencyPanelLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.BASELINE)
                                .add(frequencyLabel)
                                .add(frequencyField, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE))
                        .addContainerGap())
        );

        java.awt.GridBagConstraints gridBagConstraints4 = new java.awt.GridBagConstraints();
        gridBagConstraints4.gridx = 0;
        gridBagConstraints4.gridy = 4;
        gridBagConstraints4.gridwidth = 3;
        gridBagConstraints4.fill = java.awt.GridBagConstraints.BOTH;
        gridBagConstraints4.anchor = java.awt.GridBagConstraints.SOUTH;
        gridBagConstraints4.weighty = 1.0;
        channelPanel.add(frequencyPanel, gridBagConstraints4);

        org.jdesktop.layout.GroupLayout injectorListPanelLayout = new org.jdesktop.layout.GroupLayout(injectorListPanel);
        injectorListPanel.setLayout(injectorListPanelLayout);
        injectorListPanelLayout.setHorizontalGroup(
                injectorListPanelLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
                .add(injectorListPanelLayout.createSequentialGroup()
                        .addContainerGap()
                        .add(filterPanel, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                        .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                        .add(channelPanel, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 209, Short.MAX_VALUE))
        );
        injectorListPanelLayout.setVerticalGroup(
                injectorListPanelLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
                .add(injectorListPanelLayout.createSequentialGroup()
                        .add(0, 0, 0)
                        .add(injectorListPanelLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
                                .add(filterPanel, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                                .add(channelPanel, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
                        .add(0, 0, 0))
        );

        java.awt.GridBagConstraints gridBagConstraints5 = new java.awt.GridBagConstraints();
        gridBagConstraints5.gridx = 0;
        gridBagConstraints5.gridy = 0;
        gridBagConstraints5.fill = java.awt.GridBagConstraints.BOTH;
        gridBagConstraints5.ipady = 48;
        gridBagConstraints5.weightx = 1.0;
        gridBagConstraints5.weighty = 1.0;
        injectorsPanel.add(injectorListPanel, gridBagConstraints5);

        upperSplit.setLeftComponent(injectorsPanel);

        gaugesPanel.setBorder(javax.swing.BorderFactory.createTitledBorder(""));
        gaugesPanel.setAutoscrolls(true);
        gaugesPanel.setMinimumSize(new java.awt.Dimension(64, 64));
        gaugesPanel.setLayout(new java.awt.GridBagLayout());

        // The test name label spans the first five columns of row 0 above the gauges, and both the
        // table selection listener and the outlet edit write to it.
        testNameLabel.setFont(testNameLabel.getFont().deriveFont(testNameLabel.getFont().getStyle() | java.awt.Font.BOLD, testNameLabel.getFont().getSize() + 4));
        java.awt.GridBagConstraints gridBagConstraints7 = new java.awt.GridBagConstraints();
        gridBagConstraints7.gridx = 0;
        gridBagConstraints7.gridy = 0;
        gridBagConstraints7.gridwidth = 5;
        gridBagConstraints7.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gaugesPanel.add(testNameLabel, gridBagConstraints7);

        // Checkbox n sits in column n - 1 of row 2, directly under gauge n in row 1; every box
        // starts disabled and reports clicks to the shared listener.
        channel1Box.setFont(channel1Box.getFont().deriveFont(channel1Box.getFont().getStyle() | java.awt.Font.BOLD, channel1Box.getFont().getSize() + 2));
        channel1Box.setText("<html><center><b>Канал<tr>№1");
        channel1Box.setBorderPainted(true);
        channel1Box.setBorderPaintedFlat(true);
        channel1Box.setEnabled(false);
        channel1Box.setHorizontalAlignment(javax.swing.SwingConstants.CENTER);
        channel1Box.setHorizontalTextPosition(javax.swing.SwingConstants.CENTER);
        channel1Box.setMinimumSize(new java.awt.Dimension(28, 28));
        channel1Box.setVerticalAlignment(javax.swing.SwingConstants.TOP);
        channel1Box.setVerticalTextPosition(javax.swing.SwingConstants.BOTTOM);
        channel1Box.addActionListener(listener);
        gridBagConstraints7 = new java.awt.GridBagConstraints();
        gridBagConstraints7.gridx = 0;
        gridBagConstraints7.gridy = 2;
        gridBagConstraints7.gridheight = 2;
        gridBagConstraints7.fill = java.awt.GridBagConstraints.BOTH;
        gridBagConstraints7.ipadx = 32;
        gridBagConstraints7.ipady = 32;
        gaugesPanel.add(channel1Box, gridBagConstraints7);

        channel2Box.setFont(channel2Box.getFont().deriveFont(channel2Box.getFont().getStyle() | java.awt.Font.BOLD, channel2Box.getFont().getSize() + 2));
        channel2Box.setText("<html><center><b>Канал<tr>№2");
        channel2Box.setBorderPainted(true);
        channel2Box.setBorderPaintedFlat(true);
        channel2Box.setEnabled(false);
        channel2Box.setHorizontalAlignment(javax.swing.SwingConstants.CENTER);
        channel2Box.setHorizontalTextPosition(javax.swing.SwingConstants.CENTER);
        channel2Box.setMinimumSize(new java.awt.Dimension(28, 28));
        channel2Box.setVerticalAlignment(javax.swing.SwingConstants.TOP);
        channel2Box.setVerticalTextPosition(javax.swing.SwingConstants.BOTTOM);
        channel2Box.addActionListener(listener);
        gridBagConstraints7 = new java.awt.GridBagConstraints();
        gridBagConstraints7.gridx = 1;
        gridBagConstraints7.gridy = 2;
        gridBagConstraints7.gridheight = 2;
        gridBagConstraints7.fill = java.awt.GridBagConstraints.BOTH;
        gridBagConstraints7.ipadx = 32;
        gridBagConstraints7.ipady = 32;
        gaugesPanel.add(channel2Box, gridBagConstraints7);

        channel3Box.setFont(channel3Box.getFont().deriveFont(channel3Box.getFont().getStyle() | java.awt.Font.BOLD, channel3Box.getFont().getSize() + 2));
        channel3Box.setText("<html><center><b>Канал<tr>№3");
        channel3Box.setBorderPainted(true);
        channel3Box.setBorderPaintedFlat(true);
        channel3Box.setEnabled(false);
        channel3Box.setHorizontalAlignment(javax.swing.SwingConstants.CENTER);
        channel3Box.setHorizontalTextPosition(javax.swing.SwingConstants.CENTER);
        channel3Box.setMinimumSize(new java.awt.Dimension(28, 28));
        channel3Box.setVerticalAlignment(javax.swing.SwingConstants.TOP);
        channel3Box.setVerticalTextPosition(javax.swing.SwingConstants.BOTTOM);
        channel3Box.addActionListener(listener);
        gridBagConstraints7 = new java.awt.GridBagConstraints();
        gridBagConstraints7.gridx = 2;
        gridBagConstraints7.gridy = 2;
        gridBagConstraints7.gridheight = 2;
        gridBagConstraints7.fill = java.awt.GridBagConstraints.BOTH;
        gridBagConstraints7.ipadx = 32;
        gridBagConstraints7.ipady = 32;
        gaugesPanel.add(channel3Box, gridBagConstraints7);

        channel4Box.setFont(channel4Box.getFont().deriveFont(channel4Box.getFont().getStyle() | java.awt.Font.BOLD, channel4Box.getFont().getSize() + 2));
        channel4Box.setText("<html><center><b>Канал<tr>№4");
        channel4Box.setBorderPainted(true);
        channel4Box.setBorderPaintedFlat(true);
        channel4Box.setEnabled(false);
        channel4Box.setHorizontalAlignment(javax.swing.SwingConstants.CENTER);
        channel4Box.setHorizontalTextPosition(javax.swing.SwingConstants.CENTER);
        channel4Box.setMinimumSize(new java.awt.Dimension(28, 28));
        channel4Box.setVerticalAlignment(javax.swing.SwingConstants.TOP);
        channel4Box.setVerticalTextPosition(javax.swing.SwingConstants.BOTTOM);
        channel4Box.addActionListener(listener);
        gridBagConstraints7 = new java.awt.GridBagConstraints();
        gridBagConstraints7.gridx = 3;
        gridBagConstraints7.gridy = 2;
        gridBagConstraints7.gridheight = 2;
        gridBagConstraints7.fill = java.awt.GridBagConstraints.BOTH;
        gridBagConstraints7.ipadx = 32;
        gridBagConstraints7.ipady = 32;
        gaugesPanel.add(channel4Box, gridBagConstraints7);

        channel5Box.setFont(channel5Box.getFont().deriveFont(channel5Box.getFont().getStyle() | java.awt.Font.BOLD, channel5Box.getFont().getSize() + 2));
        channel5Box.setText("<html><center><b>Канал<tr>№5");
        channel5Box.setBorderPainted(true);
        channel5Box.setBorderPaintedFlat(true);
        channel5Box.setEnabled(false);
        channel5Box.setHorizontalAlignment(javax.swing.SwingConstants.CENTER);
        channel5Box.setHorizontalTextPosition(javax.swing.SwingConstants.CENTER);
        channel5Box.setMinimumSize(new java.awt.Dimension(28, 28));
        channel5Box.setVerticalAlignment(javax.swing.SwingConstants.TOP);
        channel5Box.setVerticalTextPosition(javax.swing.SwingConstants.BOTTOM);
        channel5Box.addActionListener(listener);
        gridBagConstraints7 = new java.awt.GridBagConstraints();
        gridBagConstraints7.gridx = 4;
        gridBagConstraints7.gridy = 2;
        gridBagConstraints7.gridheight = 2;
        gridBagConstraints7.fill = java.awt.GridBagConstraints.BOTH;
        gridBagConstraints7.ipadx = 32;
        gridBagConstraints7.ipady = 32;
        gaugesPanel.add(channel5Box, gridBagConstraints7);

        channel6Box.setFont(channel6Box.getFont().deriveFont(channel6Box.getFont().getStyle() | java.awt.Font.BOLD, channel6Box.getFont().getSize() + 2));
        channel6Box.setText("<html><center><b>Канал<tr>№6");
        channel6Box.setBorderPainted(true);
        channel6Box.setBorderPaintedFlat(true);
        channel6Box.setEnabled(false);
        channel6Box.setHorizontalAlignment(javax.swing.SwingConstants.CENTER);
        channel6Box.setHorizontalTextPosition(javax.swing.SwingConstants.CENTER);
        channel6Box.setMinimumSize(new java.awt.Dimension(28, 28));
        channel6Box.setVerticalAlignment(javax.swing.SwingConstants.TOP);
        channel6Box.setVerticalTextPosition(javax.swing.SwingConstants.BOTTOM);
        channel6Box.addActionListener(listener);
        gridBagConstraints7 = new java.awt.GridBagConstraints();
        gridBagConstraints7.gridx = 5;
        gridBagConstraints7.gridy = 2;
        gridBagConstraints7.gridheight = 2;
        gridBagConstraints7.fill = java.awt.GridBagConstraints.BOTH;
        gridBagConstraints7.ipadx = 32;
        gridBagConstraints7.ipady = 32;
        gaugesPanel.add(channel6Box, gridBagConstraints7);

        channel7Box.setFont(channel7Box.getFont().deriveFont(channel7Box.getFont().getStyle() | java.awt.Font.BOLD, channel7Box.getFont().getSize() + 2));
        channel7Box.setText("<html><center><b>Канал<tr>№7");
        channel7Box.setBorderPainted(true);
        channel7Box.setBorderPaintedFlat(true);
        channel7Box.setEnabled(false);
        channel7Box.setHorizontalAlignment(javax.swing.SwingConstants.CENTER);
        channel7Box.setHorizontalTextPosition(javax.swing.SwingConstants.CENTER);
        channel7Box.setMinimumSize(new java.awt.Dimension(28, 28));
        channel7Box.setVerticalAlignment(javax.swing.SwingConstants.TOP);
        channel7Box.setVerticalTextPosition(javax.swing.SwingConstants.BOTTOM);
        channel7Box.addActionListener(listener);
        gridBagConstraints7 = new java.awt.GridBagConstraints();
        gridBagConstraints7.gridx = 6;
        gridBagConstraints7.gridy = 2;
        gridBagConstraints7.gridheight = 2;
        gridBagConstraints7.fill = java.awt.GridBagConstraints.BOTH;
        gridBagConstraints7.ipadx = 32;
        gridBagConstraints7.ipady = 32;
        gaugesPanel.add(channel7Box, gridBagConstraints7);

        channel8Box.setFont(channel8Box.getFont().deriveFont(channel8Box.getFont().getStyle() | java.awt.Font.BOLD, channel8Box.getFont().getSize() + 2));
        channel8Box.setText("<html><center><b>Канал<tr>№8");
        channel8Box.setBorderPainted(true);
        channel8Box.setBorderPaintedFlat(true);
        channel8Box.setEnabled(false);
        channel8Box.setHorizontalAlignment(javax.swing.SwingConstants.CENTER);
        channel8Box.setHorizontalTextPosition(javax.swing.SwingConstants.CENTER);
        channel8Box.setMinimumSize(new java.awt.Dimension(28, 28));
        channel8Box.setVerticalAlignment(javax.swing.SwingConstants.TOP);
        channel8Box.setVerticalTextPosition(javax.swing.SwingConstants.BOTTOM);
        channel8Box.addActionListener(listener);
        gridBagConstraints7 = new java.awt.GridBagConstraints();
        gridBagConstraints7.gridx = 7;
        gridBagConstraints7.gridy = 2;
        gridBagConstraints7.gridheight = 2;
        gridBagConstraints7.fill = java.awt.GridBagConstraints.BOTH;
        gridBagConstraints7.ipadx = 32;
        gridBagConstraints7.ipady = 32;
        gaugesPanel.add(channel8Box, gridBagConstraints7);

        channel9Box.setFont(channel9Box.getFont().deriveFont(channel9Box.getFont().getStyle() | java.awt.Font.BOLD, channel9Box.getFont().getSize() + 2));
        channel9Box.setText("<html><center><b>Канал<tr>№9");
        channel9Box.setBorderPainted(true);
        channel9Box.setBorderPaintedFlat(true);
        channel9Box.setEnabled(false);
        channel9Box.setHorizontalAlignment(javax.swing.SwingConstants.CENTER);
        channel9Box.setHorizontalTextPosition(javax.swing.SwingConstants.CENTER);
        channel9Box.setMinimumSize(new java.awt.Dimension(28, 28));
        channel9Box.setVerticalAlignment(javax.swing.SwingConstants.TOP);
        channel9Box.setVerticalTextPosition(javax.swing.SwingConstants.BOTTOM);
        channel9Box.addActionListener(listener);
        gridBagConstraints7 = new java.awt.GridBagConstraints();
        gridBagConstraints7.gridx = 8;
        gridBagConstraints7.gridy = 2;
        gridBagConstraints7.gridheight = 2;
        gridBagConstraints7.fill = java.awt.GridBagConstraints.BOTH;
        gridBagConstraints7.ipadx = 32;
        gridBagConstraints7.ipady = 32;
        gaugesPanel.add(channel9Box, gridBagConstraints7);

        channel10Box.setFont(channel10Box.getFont().deriveFont(channel10Box.getFont().getStyle() | java.awt.Font.BOLD, channel10Box.getFont().getSize() + 2));
        channel10Box.setText("<html><center><b>Канал<tr>№10");
        channel10Box.setBorderPainted(true);
        channel10Box.setBorderPaintedFlat(true);
        channel10Box.setEnabled(false);
        channel10Box.setHorizontalAlignment(javax.swing.SwingConstants.CENTER);
        channel10Box.setHorizontalTextPosition(javax.swing.SwingConstants.CENTER);
        channel10Box.setMinimumSize(new java.awt.Dimension(28, 28));
        channel10Box.setVerticalAlignment(javax.swing.SwingConstants.TOP);
        channel10Box.setVerticalTextPosition(javax.swing.SwingConstants.BOTTOM);
        channel10Box.addActionListener(listener);
        gridBagConstraints7 = new java.awt.GridBagConstraints();
        gridBagConstraints7.gridx = 9;
        gridBagConstraints7.gridy = 2;
        gridBagConstraints7.gridheight = 2;
        gridBagConstraints7.fill = java.awt.GridBagConstraints.BOTH;
        gridBagConstraints7.ipadx = 32;
        gridBagConstraints7.ipady = 32;
        gaugesPanel.add(channel10Box, gridBagConstraints7);

        channel11Box.setFont(channel11Box.getFont().deriveFont(channel11Box.getFont().getStyle() | java.awt.Font.BOLD, channel11Box.getFont().getSize() + 2));
        channel11Box.setText("<html><center><b>Канал<tr>№11");
        channel11Box.setActionCommand("Канал №11");
        channel11Box.setBorderPainted(true);
        channel11Box.setBorderPaintedFlat(true);
        channel11Box.setEnabled(false);
        channel11Box.setHorizontalAlignment(javax.swing.SwingConstants.CENTER);
        channel11Box.setHorizontalTextPosition(javax.swing.SwingConstants.CENTER);
        channel11Box.setMinimumSize(new java.awt.Dimension(28, 28));
        channel11Box.setVerticalAlignment(javax.swing.SwingConstants.TOP);
        channel11Box.setVerticalTextPosition(javax.swing.SwingConstants.BOTTOM);
        channel11Box.addActionListener(listener);
        gridBagConstraints7 = new java.awt.GridBagConstraints();
        gridBagConstraints7.gridx = 10;
        gridBagConstraints7.gridy = 2;
        gridBagConstraints7.gridheight = 2;
        gridBagConstraints7.fill = java.awt.GridBagConstraints.BOTH;
        gridBagConstraints7.ipadx = 32;
        gridBagConstraints7.ipady = 32;
        gaugesPanel.add(channel11Box, gridBagConstraints7);

        channel12Box.setFont(channel12Box.getFont().deriveFont(channel12Box.getFont().getStyle() | java.awt.Font.BOLD, channel12Box.getFont().getSize() + 2));
        channel12Box.setText("<html><center><b>Канал<tr>№12");
        channel12Box.setBorderPainted(true);
        channel12Box.setBorderPaintedFlat(true);
        channel12Box.setEnabled(false);
        channel12Box.setHorizontalAlignment(javax.swing.SwingConstants.CENTER);
        channel12Box.setHorizontalTextPosition(javax.swing.SwingConstants.CENTER);
        channel12Box.setMinimumSize(new java.awt.Dimension(28, 28));
        channel12Box.setVerticalAlignment(javax.swing.SwingConstants.TOP);
        channel12Box.setVerticalTextPosition(javax.swing.SwingConstants.BOTTOM);
        channel12Box.addActionListener(listener);
        gridBagConstraints7 = new java.awt.GridBagConstraints();
        gridBagConstraints7.gridx = 11;
        gridBagConstraints7.gridy = 2;
        gridBagConstraints7.gridheight = 2;
        gridBagConstraints7.fill = java.awt.GridBagConstraints.BOTH;
        gridBagConstraints7.ipadx = 32;
        gridBagConstraints7.ipady = 32;
        gaugesPanel.add(channel12Box, gridBagConstraints7);

        gridBagConstraints7 = new java.awt.GridBagConstraints();
        gridBagConstraints7.gridx = 0;
        gridBagConstraints7.gridy = 1;
        gridBagConstraints7.fill = java.awt.GridBagConstraints.BOTH;
        gridBagConstraints7.weightx = 1.0;
        gridBagConstraints7.weighty = 1.0;
        // Each gauge gets equal weight in both directions, so visible gauges share the panel width
        // evenly while hidden ones have zero size.
        gaugesPanel.add(channel1Gauge, gridBagConstraints7);

        gridBagConstraints7 = new java.awt.GridBagConstraints();
        gridBagConstraints7.gridx = 1;
        gridBagConstraints7.gridy = 1;
        gridBagConstraints7.fill = java.awt.GridBagConstraints.BOTH;
        gridBagConstraints7.weightx = 1.0;
        gridBagConstraints7.weighty = 1.0;
        gaugesPanel.add(channel2Gauge, gridBagConstraints7);

        gridBagConstraints7 = new java.awt.GridBagConstraints();
        gridBagConstraints7.gridx = 2;
        gridBagConstraints7.gridy = 1;
        gridBagConstraints7.fill = java.awt.GridBagConstraints.BOTH;
        gridBagConstraints7.weightx = 1.0;
        gridBagConstraints7.weighty = 1.0;
        gaugesPanel.add(channel3Gauge, gridBagConstraints7);

        gridBagConstraints7 = new java.awt.GridBagConstraints();
        gridBagConstraints7.gridx = 3;
        gridBagConstraints7.gridy = 1;
        gridBagConstraints7.fill = java.awt.GridBagConstraints.BOTH;
        gridBagConstraints7.weightx = 1.0;
        gridBagConstraints7.weighty = 1.0;
        gaugesPanel.add(channel4Gauge, gridBagConstraints7);

        gridBagConstraints7 = new java.awt.GridBagConstraints();
        gridBagConstraints7.gridx = 4;
        gridBagConstraints7.gridy = 1;
        gridBagConstraints7.fill = java.awt.GridBagConstraints.BOTH;
        gridBagConstraints7.weightx = 1.0;
        gridBagConstraints7.weighty = 1.0;
        gaugesPanel.add(channel5Gauge, gridBagConstraints7);

        gridBagConstraints7 = new java.awt.GridBagConstraints();
        gridBagConstraints7.gridx = 5;
        gridBagConstraints7.gridy = 1;
        gridBagConstraints7.fill = java.awt.GridBagConstraints.BOTH;
        gridBagConstraints7.weightx = 1.0;
        gridBagConstraints7.weighty = 1.0;
        gaugesPanel.add(channel6Gauge, gridBagConstraints7);

        gridBagConstraints7 = new java.awt.GridBagConstraints();
        gridBagConstraints7.gridx = 6;
        gridBagConstraints7.gridy = 1;
        gridBagConstraints7.fill = java.awt.GridBagConstraints.BOTH;
        gridBagConstraints7.weightx = 1.0;
        gridBagConstraints7.weighty = 1.0;
        gaugesPanel.add(channel7Gauge, gridBagConstraints7);

        gridBagConstraints7 = new java.awt.GridBagConstraints();
        gridBagConstraints7.gridx = 7;
        gridBagConstraints7.gridy = 1;
        gridBagConstraints7.fill = java.awt.GridBagConstraints.BOTH;
        gridBagConstraints7.weightx = 1.0;
        gridBagConstraints7.weighty = 1.0;
        gaugesPanel.add(channel8Gauge, gridBagConstraints7);

        gridBagConstraints7 = new java.awt.GridBagConstraints();
        gridBagConstraints7.gridx = 8;
        gridBagConstraints7.gridy = 1;
        gridBagConstraints7.fill = java.awt.GridBagConstraints.BOTH;
        gridBagConstraints7.weightx = 1.0;
        gridBagConstraints7.weighty = 1.0;
        gaugesPanel.add(channel9Gauge, gridBagConstraints7);

        gridBagConstraints7 = new java.awt.GridBagConstraints();
        gridBagConstraints7.gridx = 9;
        gridBagConstraints7.gridy = 1;
        gridBagConstraints7.fill = java.awt.GridBagConstraints.BOTH;
        gridBagConstraints7.weightx = 1.0;
        gridBagConstraints7.weighty = 1.0;
        gaugesPanel.add(channel10Gauge, gridBagConstraints7);

        gridBagConstraints7 = new java.awt.GridBagConstraints();
        gridBagConstraints7.gridx = 10;
        gridBagConstraints7.gridy = 1;
        gridBagConstraints7.fill = java.awt.GridBagConstraints.BOTH;
        gridBagConstraints7.weightx = 1.0;
        gridBagConstraints7.weighty = 1.0;
        gaugesPanel.add(channel11Gauge, gridBagConstraints7);

        gridBagConstraints7 = new java.awt.GridBagConstraints();
        gridBagConstraints7.gridx = 11;
        gridBagConstraints7.gridy = 1;
        gridBagConstraints7.fill = java.awt.GridBagConstraints.BOTH;
        gridBagConstraints7.weightx = 1.0;
        gridBagConstraints7.weighty = 1.0;
        gaugesPanel.add(channel12Gauge, gridBagConstraints7);

        upperSplit.setRightComponent(gaugesPanel);

        mainSplit.setLeftComponent(upperSplit);

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.fill = java.awt.GridBagConstraints.BOTH;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.weighty = 1.0;
        getContentPane().add(mainSplit, gridBagConstraints);

        java.awt.GridBagLayout statusPanelLayout = new java.awt.GridBagLayout();
        // Alternating zero and 5-pixel column widths space the status items, which sit in the even
        // columns 4 to 12.
        statusPanelLayout.columnWidths = new int[]{0, 5, 0, 5, 0, 5, 0, 5, 0, 5, 0, 5, 0};
        statusPanelLayout.rowHeights = new int[]{0};
        statusPanel.setLayout(statusPanelLayout);

        errorLabel.setForeground(new java.awt.Color(255, 0, 0));
        errorLabel.setHorizontalAlignment(javax.swing.SwingConstants.TRAILING);
        errorLabel.setText("...");
        gridBagConstraints1 = new java.awt.GridBagConstraints();
        gridBagConstraints1.gridx = 4;
        gridBagConstraints1.gridy = 0;
        gridBagConstraints1.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints1.anchor = java.awt.GridBagConstraints.LAST_LINE_END;
        gridBagConstraints1.weightx = 1.0;
        gridBagConstraints1.insets = new java.awt.Insets(3, 3, 3, 3);
        // The red error label has the only horizontal weight in the status bar and takes the spare
        // width, pushing the radios and temperature labels to the right.
        statusPanel.add(errorLabel, gridBagConstraints1);

        standRadio.setText("Стенд");
        standRadio.setEnabled(false);
        gridBagConstraints1 = new java.awt.GridBagConstraints();
        gridBagConstraints1.gridx = 6;
        gridBagConstraints1.gridy = 0;
        gridBagConstraints1.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints1.anchor = java.awt.GridBagConstraints.LAST_LINE_END;
        gridBagConstraints1.weighty = 2.0;
        gridBagConstraints1.insets = new java.awt.Insets(3, 3, 3, 3);
        statusPanel.add(standRadio, gridBagConstraints1);

        portRadio.setText("Порт");
        portRadio.setEnabled(false);
        gridBagConstraints1 = new java.awt.GridBagConstraints();
        gridBagConstraints1.gridx = 8;
        gridBagConstraints1.gridy = 0;
        gridBagConstraints1.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints1.anchor = java.awt.GridBagConstraints.LAST_LINE_END;
        gridBagConstraints1.insets = new java.awt.Insets(3, 3, 3, 3);
        statusPanel.add(portRadio, gridBagConstraints1);

        tempHeaterLabel.setText(".");
        gridBagConstraints1 = new java.awt.GridBagConstraints();
        gridBagConstraints1.gridx = 10;
        gridBagConstraints1.gridy = 0;
        gridBagConstraints1.fill = java.awt.GridBagConstraints.HORIZONTAL;
        statusPanel.add(tempHeaterLabel, gridBagConstraints1);

        tempCoolerLabel.setText(".");
        gridBagConstraints1 = new java.awt.GridBagConstraints();
        gridBagConstraints1.gridx = 12;
        gridBagConstraints1.gridy = 0;
        gridBagConstraints1.fill = java.awt.GridBagConstraints.HORIZONTAL;
        statusPanel.add(tempCoolerLabel, gridBagConstraints1);

        gridBagConstraints1 = new java.awt.GridBagConstraints();
        gridBagConstraints1.gridx = 0;
        gridBagConstraints1.gridy = 1;
        gridBagConstraints1.gridwidth = 2;
        gridBagConstraints1.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints1.anchor = java.awt.GridBagConstraints.LAST_LINE_END;
        getContentPane().add(statusPanel, gridBagConstraints1);

        testPanel.setBorder(javax.swing.BorderFactory.createTitledBorder("Тест"));
        // The maximum width of 250 is what componentResized enforces; the component listener is
        // added just below.
        testPanel.setMaximumSize(new java.awt.Dimension(250, 2147483647));
        testPanel.setMinimumSize(new java.awt.Dimension(250, 510));
        testPanel.setPreferredSize(new java.awt.Dimension(250, 607));
        testPanel.addComponentListener(listener);
        testPanel.setLayout(new java.awt.GridBagLayout());

        startStopPanel.setMinimumSize(new java.awt.Dimension(128, 128));
        startStopPanel.setLayout(new java.awt.GridBagLayout());

        btnStop.setBackground(Color.RED.darker());
        btnStop.setFont(btnStop.getFont().deriveFont(btnStop.getFont().getStyle() | java.awt.Font.BOLD, btnStop.getFont().getSize() + 8));
        btnStop.setForeground(new java.awt.Color(255, 255, 255));
        btnStop.setText("Стоп");
        btnStop.setMinimumSize(new java.awt.Dimension(64, 64));
        // Stop gets focus, action and property listeners; its property changes drive the locking
        // of menus and panels.
        btnStop.addFocusListener(listener);
        btnStop.addActionListener(listener);
        btnStop.addPropertyChangeListener(listener);
        gridBagConstraints1 = new java.awt.GridBagConstraints();
        gridBagConstraints1.gridx = 0;
        gridBagConstraints1.gridy = 0;
        gridBagConstraints1.fill = java.awt.GridBagConstraints.BOTH;
        gridBagConstraints1.ipadx = 64;
        gridBagConstraints1.ipady = 64;
        gridBagConstraints1.anchor = java.awt.GridBagConstraints.NORTHWEST;
        gridBagConstraints1.weightx = 1.0;
        gridBagConstraints1.weighty = 1.0;
        startStopPanel.add(btnStop, gridBagConstraints1);

        btnStart.setBackground(Color.GREEN.darker());
        btnStart.setFont(btnStart.getFont().deriveFont(btnStart.getFont().getStyle() | java.awt.Font.BOLD, btnStart.getFont().getSize() + 8));
        btnStart.setForeground(new java.awt.Color(255, 255, 255));
        btnStart.setText("Пуск");
        btnStart.setMinimumSize(new java.awt.Dimension(64, 64));
        btnStart.setPreferredSize(new java.awt.Dimension(64, 64));
        // Start gets action and property listeners; its enabled changes run refreshEnabledState
        // through the property handler.
        btnStart.addActionListener(listener);
        btnStart.addPropertyChangeListener(listener);
        gridBagConstraints1 = new java.awt.GridBagConstraints();
        gridBagConstraints1.gridx = 0;
        gridBagConstraints1.gridy = 1;
        gridBagConstraints1.fill = java.awt.GridBagConstraints.BOTH;
        gridBagConstraints1.ipadx = 64;
        gridBagConstraints1.ipady = 64;
        gridBagConstraints1.anchor = java.awt.GridBagConstraints.NORTHWEST;
        gridBagConstraints1.weightx = 1.0;
        gridBagConstraints1.weighty = 1.0;
        startStopPanel.add(btnStart, gridBagConstraints1);

        purgePanel.setLayout(new java.awt.GridBagLayout());

        btnPurge.setBackground(new java.awt.Color(0, 153, 204));
        btnPurge.setFont(btnPurge.getFont().deriveFont(btnPurge.getFont().getStyle() | java.awt.Font.BOLD, btnPurge.getFont().getSize() + 8));
        btnPurge.setForeground(new java.awt.Color(255, 255, 255));
        btnPurge.setText("Продувка");
        btnPurge.addActionListener(listener);
        java.awt.GridBagConstraints gridBagConstraints8 = new java.awt.GridBagConstraints();
        gridBagConstraints8.gridx = 0;
        gridBagConstraints8.gridy = 0;
        gridBagConstraints8.fill = java.awt.GridBagConstraints.BOTH;
        gridBagConstraints8.anchor = java.awt.GridBagConstraints.NORTHWEST;
        gridBagConstraints8.weightx = 1.0;
        gridBagConstraints8.weighty = 1.0;
        purgePanel.add(btnPurge, gridBagConstraints8);

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.ipadx = 64;
        gridBagConstraints.ipady = 64;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.weighty = 1.0;
        gridBagConstraints.insets = new java.awt.Insets(6, 6, 6, 6);
        startStopPanel.add(purgePanel, gridBagConstraints);

        gridBagConstraints2 = new java.awt.GridBagConstraints();
        gridBagConstraints2.gridx = 0;
        gridBagConstraints2.gridy = 0;
        gridBagConstraints2.fill = java.awt.GridBagConstraints.BOTH;
        gridBagConstraints2.ipadx = 64;
        gridBagConstraints2.ipady = 64;
        gridBagConstraints2.anchor = java.awt.GridBagConstraints.PAGE_START;
        gridBagConstraints2.weightx = 1.0;
        gridBagConstraints2.weighty = 1.0;
        testPanel.add(startStopPanel, gridBagConstraints2);

        // Starts disabled; the controller's testState events set its text.
        testStateLabel.setEnabled(false);
        gridBagConstraints2 = new java.awt.GridBagConstraints();
        gridBagConstraints2.gridx = 0;
        gridBagConstraints2.gridy = 1;
        testPanel.add(testStateLabel, gridBagConstraints2);

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.fill = java.awt.GridBagConstraints.VERTICAL;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHEAST;
        getContentPane().add(testPanel, gridBagConstraints);

        menuFile.setText("Файл");

        exitItem.setText("Выход");
        exitItem.addActionListener(listener);
        menuFile.add(exitItem);

        menuBar.add(menuFile);

        menuPortNumber.setText("Установки");

        menuPortParams.setText("Параметры подключения");
        menuPortParams.addActionListener(listener);
        menuPortNumber.add(menuPortParams);

        menuPortRelease.setText("Освободить порт");
        menuPortRelease.addActionListener(listener);
        menuPortNumber.add(menuPortRelease);
        menuPortNumber.add(jSeparator1);

        menuFontSize.setText("Рзмер шрифта");

        menuFontSize8.setText("8");
        menuFontSize8.addActionListener(listener);
        menuFontSize.add(menuFontSize8);

        // Several items start checked here; the constructor later leaves only the item matching
        // the current font size checked.
        menuFontSize10.setSelected(true);
        menuFontSize10.setText("10");
        menuFontSize10.addActionListener(listener);
        menuFontSize.add(menuFontSize10);

        menuFontSize12.setText("12");
        menuFontSize12.addActionListener(listener);
        menuFontSize.add(menuFontSize12);

        menuFontSize14.setText("14");
        menuFontSize14.addActionListener(listener);
        menuFontSize.add(menuFontSize14);

        menuFontSize16.setText("16");
        menuFontSize16.addActionListener(listener);
        menuFontSize.add(menuFontSize16);

        menuFontSize18.setText("18");
        menuFontSize18.addActionListener(listener);
        menuFontSize.add(menuFontSize18);

        menuFontSize20.setSelected(true);
        menuFontSize20.setText("20");
        menuFontSize20.addActionListener(listener);
        menuFontSize.add(menuFontSize20);

        menuFontSize22.setSelected(true);
        menuFontSize22.setText("22");
        menuFontSize22.addActionListener(listener);
        menuFontSize.add(menuFontSize22);

        menuPortNumber.add(menuFontSize);
        menuPortNumber.add(jSeparator2);

        menuOrganization.setText("Реквизиты организации");
        menuOrganization.addActionListener(listener);
        menuPortNumber.add(menuOrganization);

        menuBar.add(menuPortNumber);

        menuProduction.setText("Дополнительно");

        menuItemReset.setBackground(new java.awt.Color(255, 204, 0));
        menuItemReset.setText("Сброс контроллера");
        menuItemReset.addActionListener(listener);
        menuProduction.add(menuItemReset);

        menuBar.add(menuProduction);

        setJMenuBar(menuBar);

        // Sizes the frame to its components and centers it on screen; configureTable then restores
        // the saved frame state.
        pack();
        setLocationRelativeTo(null);
    }

}

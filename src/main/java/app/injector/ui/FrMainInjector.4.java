package app.injector.ui;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.SerializationFeature;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Graphics;
import java.util.logging.Level;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JList;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSpinner;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.TableColumn;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import app.DatabaseManager;
import app.DatabaseManager2;
import app.device.PumpController;
import app.ui.Injector;
import app.ui.SwingHelper;
import app.ui.TestPlan;
import ui.gaure.Power;

public class FrMainInjector extends JFrame {

    private static final Logger LOG = LoggerFactory.getLogger(FrMainInjector.class);

    private static final PumpController stand = new PumpController();
    private final SensorPanel[] channelPanels;
    private final JCheckBox[] checkBoxes;
    private final JTextField[] serialFields;
    private int channelCount = 4;
    private boolean dirty = false;
    final CheckTableModel injectorTableModel;

    private JMenuBar menuBar;
    private JMenuItem deleteFunctionMenuItem;
    private JMenuItem deleteTestPlanMenuItem;
    private JPanel automaticModePanel;
    private JPanel centerPanel;
    private JButton startButton;
    private JButton analyzeButton;
    private JComboBox baudCombo;
    private JList injectorList;
    private JComboBox openTypeCombo;
    private JComboBox piezoCombo;
    private JComboBox powerCombo;
    private JComboBox valveCombo;
    private JTextField serialField1;
    private JTextField serialField2;
    private JTextField serialField3;
    private JTextField serialField4;
    private JComboBox resultCombo;
    private JTable injectorTable;
    private JCheckBox autoBox;
    private JTextField searchField;
    private JCheckBox chkLog, chkAlarm, chkVerbose;
    private JSpinner frequencySpinner;
    private JCheckBox warmingCheck;
    private JCheckBox blowingCheck;
    private JMenuItem exitMenuItem;
    private PnManualInjector manualPanel;
    private JScrollPane scrollPane;
    private JSplitPane mainSplit;
    private JTabbedPane modeTabbedPane;
    private Power power;
    private boolean initialized = false;
    boolean anySelected;
    private boolean checkDone;
    private int[] detectionResult;
    private boolean autoRefresh;
    private InjectorTestTask currentItem = null;
    private VisualCheckWorker config;
    private InjectorTestWorker analysisTask;
    JButton startButton2;
    private JButton saveButton;

    private void startTest() {
        //  Подтверждение запуска
        if (DatabaseManager2.getSetting("TEST_CONFIRM_INJECTOR_NO") != null && DatabaseManager2.getSetting("TEST_CONFIRM_INJECTOR_NO").equals("1")) {
            Object[] options = {"Да", "Исправить"};
            if (JOptionPane.showOptionDialog(this, "<html><b><center>Серийный номер форсунки указано правильно?", "Запуск теста:", JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE, null, options, options[0]) == JOptionPane.NO_OPTION) {
                serialField1.requestFocusInWindow();
                return;
            }
        }
        //  Была ли передана информация об установленных форсунках?
        int i = 0;

        for (JCheckBox checkBox : checkBoxes) {
            if (checkBox.isSelected()) {
                i++;
            }
        }

        anySelected = i > 0;

        if (!anySelected) {
            //  Ожидание результата не более 200 пауз по 50 мс
            new ConnectionTestWorker().execute();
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
            if (!blowingCheck.isSelected() && !warmingCheck.isSelected() && !TestPlan.isExistsSelected()) {
                JOptionPane.showMessageDialog(null, "Тест-план не указан!", "Ошибка!", JOptionPane.ERROR_MESSAGE);
                injectorTable.requestFocusInWindow();
                return;
            }
        }

        startButton.setEnabled(false);
        for (JCheckBox checkBox1 : checkBoxes) {
            checkBox1.setEnabled(false);
        }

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
            startButton2.setEnabled(false);
            Injector injector = (Injector) injectorList.getSelectedValue();
            injector.setSerialNumb(1, serialField1.getText());
            injector.setSerialNumb(2, serialField2.getText());
            injector.setSerialNumb(3, serialField3.getText());
            injector.setSerialNumb(4, serialField4.getText());

            boolean[] flags = {chkLog.isSelected(), chkAlarm.isSelected(), autoBox.isSelected(), chkVerbose.isSelected()};
            currentItem = new InjectorTestTask(stand, power, injector, flags, channelPanels, startButton2, injectorTableModel, detectionResult);

            if (!autoRefresh) {
                dirty = true;
            }
            currentItem.execute();
        }

        //  Функциональные проверки
        if (modeTabbedPane.getSelectedIndex() == 1) {
            startButton2.setEnabled(false);
            boolean[] flags = {chkLog.isSelected(), chkAlarm.isSelected(), autoBox.isSelected(), chkVerbose.isSelected()};
            //  Параметры форсунки и тест-плана берутся из панели ручного режима
            manualPanel.injector.setName("MANUAL_TEST");
            manualPanel.injector.setInjectorType(SwingHelper.indexOf(SwingHelper.injectorTypes, manualPanel.injectorTypeName));
            manualPanel.injector.setPiezo(manualPanel.piezo);
            manualPanel.injector.setPower(manualPanel.power);
            manualPanel.injector.setOpenTypeID(manualPanel.openTypeId);
            manualPanel.injector.setPressureControl(manualPanel.pressureControl);
            manualPanel.stand.setInjectorConfig(manualPanel.injector.getInjectorType().intValue(), manualPanel.injector.getPiezo().intValue(),
                    manualPanel.injector.getPower());
            manualPanel.testPlan.setValve(manualPanel.valveCombo.getSelectedIndex());
            manualPanel.testPlan.setSelected(true);
            manualPanel.testPlan.setFrequency(manualPanel.frequency);
            manualPanel.testPlan.setCyclesWork(manualPanel.cyclesWork);
            manualPanel.testPlan.setCyclesIdle(manualPanel.cyclesIdle);
            manualPanel.testPlan.setName("TEST");
            manualPanel.testPlan.setPressure(manualPanel.pressure);
            manualPanel.testPlan.setDuration(manualPanel.duration);
            manualPanel.testPlan.setFilling(500.0);
            manualPanel.testPlan.setVariation(500.0);
            manualPanel.modeCombo.getSelectedIndex();
            manualPanel.testTask = new ManualTestTask(manualPanel.stand, manualPanel.injector, manualPanel.testPlan, flags, channelPanels, manualPanel.startButton);
            manualPanel.testTask.execute();
        }
    }

    private void onTestStopped() {
        if (!initialized) {
            return;
        }
        injectorTable.setEnabled(true);

        try {
            stand.readVersion();
            Thread.sleep(20);
            stand.requestHeaterFanTemp();
            Thread.sleep(20);
            stand.requestPressure();
        } catch (InterruptedException ex) {
            java.util.logging.Logger.getLogger(FrMainInjector.class.getName()).log(Level.SEVERE, null, ex);
        }

        if (startButton2.isEnabled()) {
            stand.setSuspended(false);
        }
        setChildrenEnabled(menuBar, startButton2.isEnabled());
        setChildrenEnabled(automaticModePanel, startButton2.isEnabled());
        setChildrenEnabled(centerPanel, startButton2.isEnabled());
        manualPanel.updateEnabledState();
        injectorTable.setEnabled(true);
        for (int i = 0; i < 4; i++) {
            checkBoxes[i].setEnabled(stand.axisPosition[i] != 0 && startButton2.isEnabled());
        }
        setChildrenEnabled(scrollPane, true);
        injectorList.setEnabled(startButton2.isEnabled());
        searchField.setEnabled(startButton2.isEnabled());
        piezoCombo.setEnabled(startButton2.isEnabled());
        powerCombo.setEnabled(startButton2.isEnabled());
        openTypeCombo.setEnabled(startButton2.isEnabled());
        if (startButton2.isEnabled()) {
            autoRefresh = false;
        }
        if (startButton2.isEnabled() && TestPlan.isExistsResult() && dirty) {
            dirty = false;
            ObjectMapper mapper = new ObjectMapper();
            mapper.configure(SerializationFeature.INDENT_OUTPUT, true);
            String encode = null;
            try {
                if (injectorList.getSelectedIndex() >= 0) {
                    Injector injector = (Injector) injectorList.getSelectedValue();
                    encode = mapper.writeValueAsString(injector);
                    injector.setSerialNumb(1, serialField1.getText());
                    injector.setSerialNumb(2, serialField2.getText());
                    injector.setSerialNumb(3, serialField3.getText());
                    injector.setSerialNumb(4, serialField4.getText());
                    DatabaseManager2.insertInjectorHist(injector, "", encode);
                    loadHistory(injector);
                    if (resultCombo.getModel().getSize() > 0) {
                        resultCombo.setSelectedIndex(1);
                    }

                }
            } catch (JsonProcessingException e) {
                LOG.error("", e);
            }
        }
    }

    private void exitApplication() {
        if (config != null && !config.isDone() && !config.isCancelled() || analysisTask != null && !analysisTask.isDone() && !analysisTask.isCancelled() || currentItem != null && !currentItem.isDone() && !currentItem.isCancelled()) {
            LOG.error("Аварийное выключение программы!");
        }
        SwingHelper.saveFrameState(this);
        SwingHelper.saveSplitPane(mainSplit);
        DatabaseManager2.setSetting("TXT_INJECTOR", searchField.getText());
        stand.stopPolling();
        stand.closePort();
        DatabaseManager.closeConnection();
        DatabaseManager2.closeConnection();
        System.exit(0);
    }

    public static void main(String args[]) {
        DatabaseManager2.getConnection();
        DatabaseManager.getConnection();
        try {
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

        UIManager.put("nimbusOrange", Color.GREEN.darker());
        stand.setSuspended(true);
        stand.start();
        java.awt.EventQueue.invokeLater(new Runnable() {

            @Override
            public void run() {
                new FrMainInjector().setVisible(true);
            }
        });
    }

    private boolean validateInput() {

        if (!stand.checkStand) {
            stand.setDisableCommand(!stand.checkStandConnection());
        }

        //  Проверка подсоединений:
        boolean[] state = new boolean[4];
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

    final class CheckBoxIcon implements Icon {

        private final JCheckBox checkBox;

        public CheckBoxIcon(JCheckBox checkBox) {
            this.checkBox = checkBox;
        }

        @Override
        public int getIconWidth() {
            return checkBox.getPreferredSize().width;
        }

        @Override
        public int getIconHeight() {
            return checkBox.getPreferredSize().height;
        }

        @Override
        public void paintIcon(Component c, Graphics g, int x, int y) {
            int i = 0;
            for (int j = 0; j < injectorTableModel.getRowCount(); j++) {
                if ((Boolean) injectorTableModel.getValueAt(j, 0)) {
                    i++;
                }
            }
            checkBox.getModel().setSelected(i > 0);
            SwingUtilities.paintComponent(g, checkBox, (Container) c, x, y, getIconWidth(), getIconHeight());
        }
    }

    final class HeaderCheckListener implements TableModelListener {

        private final JTable table;

        public HeaderCheckListener(final JTable table) {
            this.table = table;
        }

        @Override
        public final void tableChanged(TableModelEvent e) {
            if (e.getType() == TableModelEvent.UPDATE) {
                int column = table.convertColumnIndexToModel(e.getColumn());
                if (column == 0) { // заголовок отмечен, если отмечена хотя бы одна строка
                    int rc = 0;
                    for (int i = 0; i < table.getRowCount(); i++) {

                        if ((Boolean) table.getValueAt(i, e.getColumn())) {
                            rc++;
                        }
                    }

                    TableColumn column2 = table.getColumnModel().getColumn(e.getColumn());
                    column2.setHeaderValue(rc > 0);
                }
            }
            table.getTableHeader().repaint();
        }
    }
}

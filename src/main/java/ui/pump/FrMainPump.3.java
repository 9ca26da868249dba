package ui.pump;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.SerializationFeature;

import java.awt.Color;
import java.awt.EventQueue;
import java.awt.event.ActionEvent;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.logging.Level;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JMenu;
import javax.swing.JOptionPane;
import javax.swing.JProgressBar;
import javax.swing.JSplitPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.JToggleButton;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.UnsupportedLookAndFeelException;
import javax.swing.table.AbstractTableModel;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import app.DatabaseManager;
import app.DatabaseManager2;
import app.NamedStatement;
import app.device.PumpController;
import app.ui.FilteredInjectorModel;
import app.ui.SwingHelper;
import ui.dialog.PrintDialog;
import ui.gaure.PressureGauge;

public class FrMainPump extends JFrame {

    private static final Logger LOG = LoggerFactory.getLogger(FrMainPump.class);

    private PumpTestTask pumpView = null;
    private PumpTest currentTest = null;
    private boolean exportPending = false;
    boolean engineControl = false;

    private int comboIndex = -1;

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

    private void resetForm() {
        if (typeBox.getSelectedIndex() >= 0) {
            if (comboIndex != typeBox.getSelectedIndex()) {
                comboIndex = typeBox.getSelectedIndex();
                if (typeBox.getSelectedIndex() >= 0) {
                    String select = typeBox.getSelectedItem().toString();
                    int pumpType = select.equals("HP0") ? 0
                            : select.equals("CP1") ? 1 : select.equals("CP2") ? 2 : 3;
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
        pumpFilterList.reset();
        pumpList.clearSelection();
        if (pumpList.getModel().getSize() > 0) {
            pumpList.setSelectedIndex(0);
        }
        SwingUtilities.invokeLater(new Runnable() {
            @Override
            public void run() {
                FrMainPump.finishReset(FrMainPump.this);
            }
        });
    }

    private boolean stopRequested = false;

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

    private void updateUsageToggle() {
        if (!notUsedToggle.isSelected()) {
            notUsedToggle.setBackground(SwingHelper.withAlpha(Color.GREEN.brighter().brighter(), 0.5f));
            notUsedToggle.setText("Не используется");
        } else {
            notUsedToggle.setBackground(SwingHelper.withAlpha(new Color(255, 51, 51).brighter(), 0.5f));
            notUsedToggle.setText("Используется");
        }
    }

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
                controller.busy3 = false;
                if (controller.startCommand("sendSwapPumpType")) {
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

                boostControlCombo.setSelectedIndex(0);
                if (event != null) {
                    JOptionPane.showMessageDialog(null, "Не удалось указать режим работы насоса подкачки!",
                            "Ошибка:", JOptionPane.ERROR_MESSAGE);
                }
            }
        }
    }

    private List<HistoryEntry> entries = new ArrayList<HistoryEntry>();

    private void loadHistory(Pump pump) {
        try {
            if (pump == null) {
                return;
            }

            historyBox.setSelectedIndex(-1);

            if (entries.isEmpty()) {
                String data = null;
                ObjectMapper mapper;

                (mapper = new ObjectMapper()).configure(SerializationFeature.INDENT_OUTPUT, true);
                try {
                    data = mapper.writeValueAsString(pump);
                } catch (JsonProcessingException ex) {
                    LOG.error("", ex);
                }
                entries.add(new HistoryEntry(-1, 0L, null, data));
            }

            while (entries.size() > 1) {
                entries.remove(1);
            }

            try (NamedStatement stmt = new NamedStatement("SELECT id,              verstamp,            description   FROM tb_pump_hist WHERE local = :local     AND key = :key ORDER BY verstamp DESC",
                    DatabaseManager2.getConnection())) {
                ResultSet rs;
                String key;
                key = "" + (pump.getProducer() == null ? 0 : pump.getProducer().intValue())
                        + (pump.getType() == null ? 0 : pump.getType().intValue())
                        + (pump.getName() == null ? 0 : pump.getName());
                stmt.setParameter("local", Integer.valueOf(pump.isLocal() ? 1 : 0));
                stmt.setParameter("key", key);

                rs = stmt.executeQuery();
                while (rs.next()) {
                    entries.add(new HistoryEntry(rs.getInt("ID"), rs.getTimestamp("verstamp").getTime(),
                            rs.getString("description"), null));
                }
            } catch (SQLException ex) {
                LOG.error("", ex);
            }
        } catch (Throwable undeclared) {
            // closing the statement may throw checked exceptions not declared here
            throw rethrow(undeclared);
        }
    }

    private final class HistoryEntry {

        String formattedDate;
        String description;
        int code;
        String data;

        public HistoryEntry(int code, long time, String description, String data) {
            super();
            this.code = code;
            this.description = description;
            this.data = data;
            if (time == 0L) {
                this.formattedDate = "----------------------";
            } else {
                this.formattedDate = dateFormat.format(new Date(time));
            }
        }
    }

    public static void main(String[] args) {
        DatabaseManager2.getConnection();
        DatabaseManager.getConnection();

        try {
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

        UIManager.put("nimbusOrange", Color.GREEN.darker());

        controller.setSuspended(true);
        controller.start();

        java.awt.EventQueue.invokeLater(new Runnable() {
            public void run() {
                new FrMainPump().setVisible(true);
            }
        });
    }

    static void startTest(FrMainPump pump) {
        int selectedCount = 0;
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
            controller.setSuspended(true);
            try {
                Thread.sleep(10L);
            } catch (InterruptedException ex) {
                LOG.error("{}", ex);
            }
        }
        if (!controller.linkStateLocked) {
            controller.setLinkLost(Boolean.valueOf(!controller.isConnected()));
        }
        if (pump.modeCombo.getSelectedIndex() < 0) {
            JOptionPane.showMessageDialog(pump, "Неверно указано напряжение!", "Ошибка:",
                    JOptionPane.ERROR_MESSAGE);
            pump.modeCombo.requestFocusInWindow();
            return;
        }
        pump.runButton.setEnabled(false);
        if (!controller.isConnected()) {
            JOptionPane.showMessageDialog(null, "Стенд не отвечает!",
                    "Ошибка во время проверки стенда!", JOptionPane.ERROR_MESSAGE);
            pump.runButton.setEnabled(true);
            return;
        }
        Pump selectedValue;
        if (pump.pumpList.getSelectedValue() != null) {
            selectedValue = (Pump) pump.pumpList.getSelectedValue();
        } else {
            selectedValue = new Pump();
            selectedValue.setProducer(pump.producerBox.getSelectedIndex() + 1);
            selectedValue.setType(pump.typeBox.getSelectedIndex() + 1);
            selectedValue.setPower(((Number) pump.modeCombo.getSelectedItem()).intValue());
            selectedValue.setRotation(pump.rotationBox.getSelectedIndex() + 1);
        }
        pump.pumpView = new PumpTestTask(controller, selectedValue, new JLabel[] { pump.railValue, pump.pumpValue },
                pump.dutyView, pump.runButton, pump.testTable, pump.graphPanel,
                pump.autoCheck.isSelected(), pump.comboBox.getSelectedIndex(), pump.fillBox.getSelectedIndex(),
                pumpSelection, pump.notUsedToggle.isSelected() ? 1 : 0,
                pump.boostControlCombo.getSelectedIndex() != 1 && pump.boostControlCombo.getSelectedIndex() != 2,
                pump.progressBar);
        pump.exportPending = true;
        pump.pumpView.execute();
    }

    static void stopTest(FrMainPump pump) {
        pump.exportPending = false;
        LOG.debug("press btStop");
        long startTime = System.currentTimeMillis();
        pump.stopRequested = true;
        LOG.error("НАЖАТО КНОПКУ СТОП!!!");
        pump.stopButton.setEnabled(false);
        pump.new StopWorker().execute();
        LOG.debug("start StopProcess {}", Long.valueOf(System.currentTimeMillis() - startTime));
        LOG.error("НАЖАТО КНОПКУ СТОП!!!");
    }

    static void printResults(FrMainPump pump) {
        if (!PumpTest.data.isEmpty() && PumpTest.isExistsResult()) {
            PrintDialog dialog = new PrintDialog(pump, (Pump) pump.pumpList.getSelectedValue(),
                    pump.nameField2.getText());
            dialog.setVisible(true);
            int result = dialog.result;
            return;
        }
        JOptionPane.showMessageDialog(null, "Нет данных для печати!", "Информация:",
                JOptionPane.INFORMATION_MESSAGE);
    }

    static void deleteSelectedTest(FrMainPump pump) {
        if (pump.testTable.isEditing()) {
            pump.testTable.getCellEditor().stopCellEditing();
        }
        int modelRow;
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

    private JButton copyButton;
    private JButton actionButton;
    private JButton runButton;
    private JButton stopButton;
    private JCheckBox autoCheck;
    private JComboBox fillBox;
    private JComboBox comboBox;
    private JCheckBox autoCheck2;
    private JCheckBox logCheck;
    private JCheckBox checkBox1;
    private JComboBox producerBox;
    private JComboBox historyBox;
    private JComboBox modeCombo;
    private JComboBox rotationBox;
    JComboBox typeBox;
    private JComboBox boostControlCombo;
    private JTextField nameField2;
    private JToggleButton firstToggle;
    private JToggleButton pump2Toggle;
    private JToggleButton notUsedToggle;
    private JMenu fileMenu;
    private JMenu settingsMenu;
    private JProgressBar progressBar;

    JLabel railValue;
    JLabel pumpValue;
    JList pumpList;
    static final PumpController controller = new PumpController();

    private PulsePressureChart graphPanel;

    PressureGauge dutyView;
    private JSplitPane mainSplit;
    JTable testTable;

    private JTextField nameField;
    private final FilteredInjectorModel pumpFilterList = new FilteredInjectorModel(pumpListModel);
}

package ui.pump;

import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.JsonMappingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.SerializationFeature;
import app.DatabaseManager2;
import app.device.PumpController;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import javax.swing.ButtonGroup;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JList;
import javax.swing.JMenu;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.table.AbstractTableModel;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import app.ui.FilteredInjectorModel;
import app.ui.SwingHelper;
import ui.dialog.FrParamController;
import ui.dialog.PumpDialog;
import ui.dialog.PumpTestDialog;
import ui.dialog.ToolsDialog;

/**
 * Main window with the list of pumps and their tests.
 */
public class FrMainPump extends JFrame {
    private static final Logger LOGGER = LoggerFactory.getLogger(FrMainPump.class);
    private PumpTest currentTest = null;
    boolean engineControl = false;
    private int selectedTypeIndex = -1;
    private JButton toolButton;
    private ButtonGroup buttonGroup;
    private JCheckBox optionCheckBox;
    private JComboBox optionCombo;
    private JCheckBox extraCheckBox;
    private JComboBox producerCombo;
    private JComboBox historyCombo;
    private JComboBox powerCombo;
    private JComboBox rotationCombo;
    JComboBox typeCombo;
    private JComboBox engineCombo;
    private JTextField historyDescriptionField;
    JList pumpList;
    private JMenu fontSizeMenu;
    static final PumpController controller = new PumpController();
    private JPanel sidePanel;
    JTable testTable;
    private JTextField pumpNameField;
    private final FilteredInjectorModel filteredModel = new FilteredInjectorModel(pumpListModel);
    final PumpTableModel pumpTableModel = new PumpTableModel();
    final PumpTableModel2 pumpTableModel2 = new PumpTableModel2();
    final TestTableModel testTableModel = new TestTableModel();
    private List<HistoryEntry> historyEntries = new ArrayList<>();

    private final class HistoryEntry {

        public HistoryEntry(int code, long date, String desc, String text) {
            code_ = code;
            desc_ = desc;
            text_ = text;
            if (date == 0L)
                formattedDate = "----------------------";
            else {
                formattedDate = FrMainPump.dateFormat.format(new Date(date));
            }
        }

        int code_;

        String formattedDate;

        String desc_;

        String text_;
    }

    /**
     * Saves changed tests; a pump that is not local (or not selected) is saved as a new local pump first.
     */
    static void saveTests(FrMainPump frame) {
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
                if (!selected.isLocal()) {
                    target = new Pump();
                    target.setName(selected.getName());
                    target.setDescription(selected.getDescription());
                } else {
                    target = selected;
                }
            } else {
                target = new Pump();
                target.setName(frame.pumpNameField.getText().isEmpty()
                        ? frame.typeCombo.getSelectedItem().toString() + "-XXX"
                        : frame.pumpNameField.getText());
            }
        }
        if (target != null) {
            if (target.getID() == null) {
                target.setProducer(frame.producerCombo.getSelectedIndex() + 1);
                target.setType(frame.typeCombo.getSelectedIndex() + 1);
                target.setPower(12);
                target.setRotation(frame.rotationCombo.getSelectedIndex() + 1);
                target.save();
                target.setLocal(true);
            }
            List<PumpTest> tests = new ArrayList<>();
            for (PumpTest test : PumpTest.data) {
                tests.add(test);
            }
            for (PumpTest test : tests) {
                if (frame.pumpList.getSelectedValue() != null && !((Pump) frame.pumpList.getSelectedValue()).isLocal()) {
                    test.setID(null);
                }
                test.setPumpID(target.getID());
                Double result1 = test.getResult1();
                Double result2 = test.getResult2();
                test.save();
                test.setResult1(result1);
                test.setResult2(result2);
            }
            frame.filteredModel.refresh();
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
        PumpTest test = new PumpTest(null);
        if (frame.pumpList.getSelectedValue() != null) {
            test.setPumpID(((Pump) frame.pumpList.getSelectedValue()).getID());
        }
        if (frame.testTable.getSelectedRow() >= 0) {
            PumpTest source = (PumpTest) PumpTest.data.get(frame.testTable.convertRowIndexToModel(frame.testTable.getSelectedRow()));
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
        int item = 0;
        for (PumpTest existing : PumpTest.data) {
            item = Math.max(existing.getItem().intValue(), item);
        }
        item++;
        test.setItem(item);
        test.setName("test " + item);
        PumpTest.data.add(test);
        ((AbstractTableModel) frame.testTable.getModel()).fireTableDataChanged();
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
        if (frame.historyCombo.getSelectedIndex() >= 0) {
            HistoryEntry entry = frame.historyEntries.get(frame.historyCombo.getSelectedIndex());
            int code = entry.code_;
            String json;
            if (code < 0) {
                json = entry.text_;
            } else {
                json = DatabaseManager2.loadHistory(code);
            }
            if (json != null && !json.isEmpty()) {
                try {
                    ObjectMapper mapper = new ObjectMapper();
                    mapper.configure(SerializationFeature.INDENT_OUTPUT, true);
                    mapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
                    Pump loaded = mapper.readValue(json, Pump.class);
                    if (loaded != null && loaded.getID() != null) {
                        int index = Pump.data.indexOf(frame.pumpList.getSelectedValue());
                        if (index >= 0) {
                            Pump.data.set(index, loaded);
                        }
                        frame.powerCombo.setSelectedItem(loaded.getPower());
                        frame.rotationCombo.setSelectedIndex(loaded.getRotation().intValue() - 1);
                        frame.historyDescriptionField.setText(entry.desc_);
                        frame.pumpTableModel.fireTableDataChanged();
                        frame.pumpTableModel2.fireTableDataChanged();
                        frame.testTableModel.fireTableDataChanged();
                    }
                } catch (JsonParseException e) {
                    LOGGER.error("", e);
                } catch (JsonMappingException e) {
                    LOGGER.error("", e);
                } catch (IOException e) {
                    LOGGER.error("", e);
                }
            }
        }
    }

    static void producerChanged(FrMainPump frame) {
        frame.selectedTypeIndex = -1;
        if (frame.producerCombo.getSelectedIndex() >= 0) {
            frame.typeCombo.setModel(new DefaultComboBoxModel<>(Pump.pumpType[frame.producerCombo.getSelectedIndex()]));
            frame.typeCombo.setSelectedIndex(0);
        }
        frame.filterPumps();
    }

    static void powerChanged(FrMainPump frame) {
        Pump selected = (Pump) frame.pumpList.getSelectedValue();
        if (selected != null && frame.powerCombo.getSelectedIndex() != -1) {
            selected.setPower((Integer) frame.powerCombo.getSelectedItem());
        }
    }

    static void rotationChanged(FrMainPump frame) {
        if (frame.pumpList.getSelectedValue() != null) {
            ((Pump) frame.pumpList.getSelectedValue()).setRotation(frame.rotationCombo.getSelectedIndex() + 1);
        }
    }

    /**
     * Opens the pump dialog for a new pump based on the selected one or on the current filter.
     */
    static void addPump(FrMainPump frame) {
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
            pump.setProducer(frame.producerCombo.getSelectedIndex() + 1);
            pump.setType(frame.typeCombo.getSelectedIndex() + 1);
            pump.setPower(12);
            pump.setRotation(frame.rotationCombo.getSelectedIndex() + 1);
        }
        PumpDialog dialog = new PumpDialog(frame, pump);
        dialog.setVisible(true);
        if (dialog.result == 1) {
            frame.pumpNameField.setText("");
            frame.filteredModel.refresh();
            int last = frame.pumpList.getModel().getSize() - 1;
            frame.pumpList.getSelectionModel().clearSelection();
            frame.pumpList.getSelectionModel().setSelectionInterval(last, last);
            frame.pumpList.setSelectedIndex(last);
            frame.pumpList.scrollRectToVisible(frame.pumpList.getCellBounds(last, last));
            frame.pumpList.repaint();
            frame.pumpList.requestFocusInWindow();
        }
    }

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

    static void deletePump(FrMainPump frame) {
        if (frame.pumpList.getSelectedValue() != null) {
            ((Pump) frame.pumpList.getSelectedValue()).delete();
            frame.pumpNameField.setText("");
            frame.filteredModel.refresh();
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
        if (frame.pumpList.getSelectedValue() != null) {
            PumpTest test = new PumpTest(((Pump) frame.pumpList.getSelectedValue()).getID());
            if (frame.testTable.getSelectedRow() >= 0) {
                PumpTest source = (PumpTest) PumpTest.data.get(frame.testTable.convertRowIndexToModel(frame.testTable.getSelectedRow()));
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

    static void editTest(FrMainPump frame) {
        if (frame.pumpList.getSelectedValue() != null && frame.testTable.getSelectedRow() >= 0) {
            int selectedRow = frame.testTable.getSelectedRow();
            PumpTest test = (PumpTest) PumpTest.data.get(frame.testTable.convertRowIndexToModel(frame.testTable.getSelectedRow()));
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

    static void deleteTest(FrMainPump frame) {
        if (frame.pumpList.getSelectedValue() != null && frame.testTable.getSelectedRow() >= 0) {
            int selectedRow = frame.testTable.getSelectedRow();
            PumpTest test = (PumpTest) PumpTest.data.get(frame.testTable.convertRowIndexToModel(frame.testTable.getSelectedRow()));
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
        Pump selected = (Pump) frame.pumpList.getSelectedValue();
        if (selected != null && frame.historyCombo.getSelectedIndex() > 0) {
            Object[] options = {"\u0414\u0430", "\u041d\u0435\u0442"};
            if (JOptionPane.showOptionDialog(frame,
                    "<html><b><center>\u0423\u0434\u0430\u043b\u0438\u0442\u044c \u0443\u043a\u0430\u0437\u0430\u043d\u043d\u044b\u0435 \u0440\u0435\u0437\u0443\u043b\u044c\u0442\u0430\u0442\u044b \u0442\u0435\u0441\u0442\u0438\u0440\u043e\u0432\u0430\u043d\u0438\u044f?",
                    "\u0423\u0434\u0430\u043b\u0435\u043d\u0438\u0435 \u0440\u0435\u0437\u0443\u043b\u044c\u0442\u0430\u0442\u043e\u0432 \u0442\u0435\u0441\u0442\u0438\u0440\u043e\u0432\u0430\u043d\u0438\u044f:",
                    JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE, null, options, options[1]) == JOptionPane.YES_OPTION) {
                DatabaseManager2.deleteHistory(frame.historyEntries.get(frame.historyCombo.getSelectedIndex()).code_);
                frame.updateHistory(selected);
                frame.historyCombo.setSelectedIndex(0);
            }
        }
    }

    /**
     * Shows the controller settings and applies the stored settings to the controller.
     */
    static void openControllerSettings(FrMainPump frame) {
        new FrParamController(new JFrame(), controller, false, true, false).setVisible(true);
        if (DatabaseManager2.getSetting("ENGINE_CONTROL") != null && !DatabaseManager2.getSetting("ENGINE_CONTROL").isEmpty()) {
            frame.engineControl = DatabaseManager2.getSetting("ENGINE_CONTROL").equals("1");
        } else {
            frame.engineControl = true;
        }
        frame.rotationCombo.setEnabled(frame.engineControl);
        frame.engineCombo.setEnabled(frame.engineControl);
        if (DatabaseManager2.getSetting("PRESSURE_SENSOR_PRODUCER") != null && !DatabaseManager2.getSetting("PRESSURE_SENSOR_PRODUCER").isEmpty()
                && DatabaseManager2.getSetting("PRESSURE_SENSOR_PRESSURE") != null && !DatabaseManager2.getSetting("PRESSURE_SENSOR_PRESSURE").isEmpty()) {
            controller.setPressureSensor(DatabaseManager2.getSetting("PRESSURE_SENSOR_PRODUCER"),
                    Integer.valueOf(DatabaseManager2.getSetting("PRESSURE_SENSOR_PRESSURE")).intValue());
        }
        if (DatabaseManager2.getSetting("TEMP_HEATER") != null && !DatabaseManager2.getSetting("TEMP_HEATER").isEmpty()
                && DatabaseManager2.getSetting("TEMP_COOLER") != null && !DatabaseManager2.getSetting("TEMP_COOLER").isEmpty()) {
            controller.setTemperatures(Integer.valueOf(DatabaseManager2.getSetting("TEMP_HEATER")).intValue(),
                    Integer.valueOf(DatabaseManager2.getSetting("TEMP_COOLER")).intValue());
        }
        if (DatabaseManager2.getSetting("FREQUENCY_CHANGER") != null && DatabaseManager2.getSetting("FREQUENCY_CHANGER").equals("2")) {
            controller.setFrequencyChanger(2);
        } else {
            controller.setFrequencyChanger(1);
        }
        controller.applySettings();
    }

    static void closeControllerPort(FrMainPump frame) {
        while (controller.running) {
            controller.requestStop(true);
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
                LOGGER.error("", e);
            }
            JOptionPane.showMessageDialog(null,
                    "\u041f\u0430\u0440\u0430\u043c\u0435\u0442\u0440\u044b \u0432\u0441\u0442\u0443\u043f\u044f\u0442 \u0432 \u0441\u0438\u043b\u0443 \u043f\u043e\u0441\u043b\u0435 \u043f\u0435\u0440\u0435\u0437\u0430\u043f\u0443\u0441\u043a\u0430 \u043f\u0440\u043e\u0433\u0440\u0430\u043c\u043c\u044b!",
                    "\u0418\u0437\u043c\u0435\u043d\u0435\u043d\u0438\u0435 \u0448\u0440\u0438\u0444\u0442\u043e\u0432 \u043f\u043e \u0443\u043c\u043e\u043b\u0447\u0430\u043d\u0438\u044e",
                    JOptionPane.INFORMATION_MESSAGE);
        }
    }

    static void showToolsDialog() {
        new ToolsDialog(new JFrame()).setVisible(true);
    }

    static void sendControllerReset() {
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
        if (frame.sidePanel.getSize().width > frame.sidePanel.getMaximumSize().width) {
            Dimension dimension = new Dimension(frame.sidePanel.getMaximumSize().width, frame.sidePanel.getHeight());
            frame.sidePanel.setPreferredSize(dimension);
            frame.sidePanel.setSize(dimension);
        }
    }

    // Does nothing.
    static void emptyAction() {}
}

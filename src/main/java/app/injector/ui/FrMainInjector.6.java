package app.injector.ui;

import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.JsonMappingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.SerializationFeature;

import rentabex.DecodeInjectorTestData;
import app.device.PumpController;
import java.awt.Component;
import java.awt.Container;
import java.awt.Graphics;
import java.awt.event.ActionEvent;
import java.io.IOException;
import java.sql.SQLException;
import java.util.List;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JMenu;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import storage.Database;

import app.ui.FilteredInjectorModel;
import app.ui.Injector;
import app.ui.TestPlan;
import app.ui.UiSettings;
import ui.dialog.FrParamController;
import ui.dialog.InjectorDialog;
import ui.dialog.PrintDialog;
import ui.dialog.TestPlanDialog;

public class FrMainInjector extends JFrame {

    private static final Logger LOG = LoggerFactory.getLogger(FrMainInjector.class);
    private final ChannelPanel[] channelPanels;
    private final JTextField[] serialFields;
    private int channelCount = 4;
    private boolean running = false;
    boolean cancelled;
    private MeasurePanel measurePanel;
    JButton startButton;
    private JButton stopButton;
    private JCheckBox blowingCheck;
    private JComboBox resultsCombo;
    private JComboBox openTypeCombo;
    private JComboBox piezoCombo;
    private JComboBox powerCombo;
    private JComboBox typeCombo;
    private JCheckBox warmingCheck;
    private JTextField serial1Field;
    private JTextField serial2Field;
    private JTextField serial3Field;
    private JTextField serial4Field;
    private JCheckBox channel1Check;
    private JCheckBox channel2Check;
    private JCheckBox channel3Check;
    private JCheckBox channel4Check;
    private JPanel contentPanel;
    private JLabel infoLabel;
    private JLabel statusLabel;
    private JList injectorList;
    private JMenu fontSizeMenu;
    private static final PumpController stand = new PumpController();
    private ChannelPanel channel1Panel;
    private ChannelPanel channel2Panel;
    private ChannelPanel channel3Panel;
    private ChannelPanel channel4Panel;
    private JTable planTable;
    private JTextField searchField;
    private final FilteredInjectorModel injectorListModel;
    final InjectorTableModel injectorTableModel;
    private List<TestResult> results;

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
        public final void paintIcon(Component component, Graphics graphics, int n, int n2) {
            int n3 = 0;
            int n4 = 0;
            while (n4 < owner.injectorTableModel.getRowCount()) {
                if ((Boolean) owner.injectorTableModel.getValueAt(n4, 0)) {
                    ++n3;
                }
                ++n4;
            }
            checkBox.getModel().setSelected(n3 > 0);
            SwingUtilities.paintComponent(graphics, checkBox, (Container) component, n, n2, getIconWidth(), getIconHeight());
        }
    }

    /**
     * Заполняет поля окна данными форсунки из выбранного результата тестирования.
     * Если у результата нет записи в базе, данные берутся из сохранённого JSON.
     */
    static void showSelectedResult(FrMainInjector frame) {
        if (frame.resultsCombo.getSelectedIndex() >= 0) {
            frame.serial1Field.setText(frame.results.get(frame.resultsCombo.getSelectedIndex()).serial1);
            frame.serial2Field.setText(frame.results.get(frame.resultsCombo.getSelectedIndex()).serial2);
            frame.serial3Field.setText(frame.results.get(frame.resultsCombo.getSelectedIndex()).serial3);
            frame.serial4Field.setText(frame.results.get(frame.resultsCombo.getSelectedIndex()).serial4);
            int recordId = frame.results.get(frame.resultsCombo.getSelectedIndex()).recordId;
            String json;
            if (recordId < 0) {
                json = frame.results.get(frame.resultsCombo.getSelectedIndex()).injectorJson;
            } else {
                json = Database.loadInjector(recordId);
            }
            if (json != null && !json.isEmpty()) {
                try {
                    ObjectMapper mapper = new ObjectMapper();
                    mapper.configure(SerializationFeature.INDENT_OUTPUT, true);
                    mapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
                    Injector loaded = mapper.readValue(json, Injector.class);
                    if (loaded != null && loaded.getID() != null) {
                        int indexOf = Injector.data.indexOf(frame.injectorList.getSelectedValue());
                        Injector selectedValue = (Injector) frame.injectorList.getSelectedValue();
                        if (indexOf >= 0) {
                            Injector.data.set(indexOf, loaded);
                        }
                        int power = loaded.getPower();
                        Integer isaPower1 = loaded.getIsaPower1();
                        Integer isaPower2 = loaded.getIsaPower2();
                        Integer isaPower3 = loaded.getIsaPower3();
                        Integer isaPower4 = loaded.getIsaPower4();
                        frame.openTypeCombo.setSelectedIndex(-1);
                        frame.powerCombo.setSelectedIndex(-1);
                        frame.piezoCombo.setSelectedIndex(-1);
                        frame.piezoCombo.setSelectedIndex(loaded.getPiezo());
                        frame.openTypeCombo.setSelectedItem(loaded.getOpenType());
                        frame.powerCombo.setSelectedItem(power);
                        frame.warmingCheck.setSelected(loaded.isWarming());
                        frame.blowingCheck.setSelected(loaded.isBlowing());
                        frame.injectorTableModel.fireTableDataChanged();
                        loaded.setSerialNumb(1, frame.results.get(frame.resultsCombo.getSelectedIndex()).serial1);
                        loaded.setSerialNumb(2, frame.results.get(frame.resultsCombo.getSelectedIndex()).serial2);
                        loaded.setSerialNumb(3, frame.results.get(frame.resultsCombo.getSelectedIndex()).serial3);
                        loaded.setSerialNumb(4, frame.results.get(frame.resultsCombo.getSelectedIndex()).serial4);
                        loaded.setIsaPower1(recordId < 0 ? null : isaPower1);
                        loaded.setIsaPower2(recordId < 0 ? null : isaPower2);
                        loaded.setIsaPower3(recordId < 0 ? null : isaPower3);
                        loaded.setIsaPower4(recordId < 0 ? null : isaPower4);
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

    static void printResult(FrMainInjector frame) {
        if (!TestPlan.data.isEmpty() && TestPlan.isExistsResult() && frame.resultsCombo.getSelectedIndex() > 0) {
            TestResult result = frame.results.get(frame.resultsCombo.getSelectedIndex());
            new PrintDialog(frame, (Injector) frame.injectorList.getSelectedValue(), result.title, false).setVisible(true);
            return;
        }
        JOptionPane.showMessageDialog(null,
                "\u041d\u0435\u0442 \u0434\u0430\u043d\u043d\u044b\u0445 \u0434\u043b\u044f \u043f\u0435\u0447\u0430\u0442\u0438!",
                "\u0418\u043d\u0444\u043e\u0440\u043c\u0430\u0446\u0438\u044f:", JOptionPane.INFORMATION_MESSAGE);
    }

    static void updateChannel1(FrMainInjector frame) {
        frame.channel1Panel.setEnabled(frame.channel1Check.isSelected());
    }

    static void updateChannel2(FrMainInjector frame) {
        frame.channel2Check.setSelected(frame.channel2Check.isSelected() && frame.channelCount > 1);
        frame.channel2Panel.setEnabled(frame.channel2Check.isSelected() && frame.channelCount > 1);
    }

    static void updateChannel3(FrMainInjector frame) {
        frame.channel3Check.setSelected(frame.channel3Check.isSelected() && frame.channelCount > 2);
        frame.channel3Panel.setEnabled(frame.channel3Check.isSelected() && frame.channelCount > 2);
    }

    static void updateChannel4(FrMainInjector frame) {
        frame.channel4Check.setSelected(frame.channel4Check.isSelected() && frame.channelCount > 3);
        frame.channel4Panel.setEnabled(frame.channel4Check.isSelected() && frame.channelCount > 3);
    }

    /** Создаёт новую форсунку, взяв параметры выбранной за образец. */
    static void addInjector(FrMainInjector frame) {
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
            frame.injectorListModel.refresh();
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

    static void deleteInjector(FrMainInjector frame) {
        if (frame.injectorList.getSelectedValue() != null) {
            ((Injector) frame.injectorList.getSelectedValue()).delete();
            frame.searchField.setText("");
            frame.injectorListModel.refresh();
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
        if (frame.injectorList.getSelectedValue() != null) {
            TestPlan plan = new TestPlan(((Injector) frame.injectorList.getSelectedValue()).getID());
            if (frame.planTable.getSelectedRow() >= 0) {
                TestPlan source = (TestPlan) TestPlan.data.get(frame.planTable.convertRowIndexToModel(frame.planTable.getSelectedRow()));
                plan.setName(source.getName());
                plan.setPressure(source.getPressure());
                plan.setDuration(source.getDuration());
                plan.setFilling(source.getFilling());
                plan.setVariation(source.getVariation());
                plan.setValve(source.getValve());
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
            if (((Injector) frame.injectorList.getSelectedValue()).isExt()) {
                new TestPlanDialog(frame, plan).setVisible(true);
            } else {
                int modelRow = frame.planTable.convertRowIndexToModel(frame.planTable.getSelectedRow());
                int insertIndex = modelRow < 0 ? TestPlan.data.size() : modelRow;
                TestPlan.data.add(insertIndex, plan);
            }
            frame.injectorTableModel.fireTableDataChanged();
            frame.planTable.requestFocusInWindow();
        }
    }

    static void editTestPlan(FrMainInjector frame) {
        if (frame.injectorList.getSelectedValue() != null && frame.planTable.getSelectedRow() >= 0) {
            int selectedRow = frame.planTable.getSelectedRow();
            TestPlan plan = (TestPlan) TestPlan.data.get(frame.planTable.convertRowIndexToModel(frame.planTable.getSelectedRow()));
            TestPlanDialog dialog = new TestPlanDialog(frame, plan);
            dialog.setVisible(true);
            if (dialog.result == 1) {
                frame.injectorTableModel.fireTableDataChanged();
                frame.planTable.clearSelection();
                frame.planTable.repaint();
                frame.planTable.getSelectionModel().setSelectionInterval(selectedRow, selectedRow);
                frame.planTable.requestFocusInWindow();
            }
        }
    }

    /** Удаляет выбранный пункт плана; при удалении пункта ISA сбрасывает мощности ISA форсунки. */
    static void deleteTestPlan(FrMainInjector frame) {
        if (frame.injectorList.getSelectedValue() != null && frame.planTable.getSelectedRow() >= 0) {
            int selectedRow = frame.planTable.getSelectedRow();
            TestPlan plan = (TestPlan) TestPlan.data.get(frame.planTable.convertRowIndexToModel(frame.planTable.getSelectedRow()));
            if (frame.planTable.getRowCount() > 0) {
                frame.planTable.getSelectionModel().setSelectionInterval(0, 0);
            }
            boolean isIsa = plan.getName().toUpperCase().contains("ISA");
            frame.planTable.clearSelection();
            if (plan.delete()) {
                frame.injectorTableModel.fireTableRowsDeleted(selectedRow, selectedRow);
                if (frame.planTable.getRowCount() > 0) {
                    frame.planTable.getSelectionModel().setSelectionInterval(0, 0);
                    frame.planTable.requestFocusInWindow();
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

    static void saveTestPlans() {
        for (TestPlan plan : TestPlan.data) {
            plan.save();
        }
    }

    static void deleteResults(FrMainInjector frame) {
        Injector selectedValue = (Injector) frame.injectorList.getSelectedValue();
        if (selectedValue != null && frame.resultsCombo.getSelectedIndex() > 0) {
            Object[] options = {"\u0414\u0430", "\u041d\u0435\u0442"};
            if (JOptionPane.showOptionDialog(frame,
                    "<html><b><center>\u0423\u0434\u0430\u043b\u0438\u0442\u044c \u0443\u043a\u0430\u0437\u0430\u043d\u043d\u044b\u0435 \u0440\u0435\u0437\u0443\u043b\u044c\u0442\u0430\u0442\u044b \u0442\u0435\u0441\u0442\u0438\u0440\u043e\u0432\u0430\u043d\u0438\u044f?",
                    "\u0423\u0434\u0430\u043b\u0435\u043d\u0438\u0435 \u0440\u0435\u0437\u0443\u043b\u044c\u0442\u0430\u0442\u043e\u0432 \u0442\u0435\u0441\u0442\u0438\u0440\u043e\u0432\u0430\u043d\u0438\u044f:",
                    JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE, null, options, options[1]) == 0) {
                Database.deleteResult(frame.results.get(frame.resultsCombo.getSelectedIndex()).recordId);
                frame.loadResults(selectedValue);
                frame.resultsCombo.setSelectedIndex(0);
            }
        }
    }

    /** Загружает тестовые данные форсунок и перечитывает список с сохранением выбора. */
    static void importTestData(FrMainInjector frame) {
        try {
            int selectedIndex = frame.injectorList.getSelectedIndex();
            DecodeInjectorTestData.main(new String[0]);
            Injector.reload();
            frame.injectorListModel.refresh();
            frame.injectorList.clearSelection();
            frame.injectorList.setSelectedIndex(selectedIndex);
            Injector injector = null;
            if (frame.injectorList.getSelectedIndex() >= 0) {
                injector = (Injector) frame.injectorList.getSelectedValue();
            }
            if (injector != null) {
                frame.injectorTableModel.load(injector == null ? false : injector.isExt(),
                        injector == null ? null : injector.getID());
                if (frame.planTable.getRowCount() > 0) {
                    frame.planTable.scrollRectToVisible(frame.planTable.getCellRect(0, 0, true));
                    frame.planTable.getSelectionModel().setSelectionInterval(0, 0);
                }
            }
            frame.statusLabel.setText("\u0414\u0430\u043d\u043d\u044b\u0435 \u0437\u0430\u0433\u0440\u0443\u0436\u0435\u043d\u043e!");
        } catch (IOException e1) {
            LOG.error("", e1);
            JOptionPane.showMessageDialog(frame, e1.getLocalizedMessage(),
                    "\u041e\u0448\u0438\u0431\u043a\u0430 \u043e\u0431\u0440\u0430\u0431\u043e\u0442\u043a\u0438 \u0444\u0430\u0439\u043b\u0430:",
                    JOptionPane.ERROR_MESSAGE);
        } catch (SQLException e1) {
            LOG.error("", e1);
            JOptionPane.showMessageDialog(frame, e1.getLocalizedMessage(),
                    "\u041e\u0448\u0438\u0431\u043a\u0430 \u0431\u0430\u0437\u044b \u0434\u0430\u043d\u043d\u044b\u0445:",
                    JOptionPane.ERROR_MESSAGE);
        }
    }

    static void exportResults(FrMainInjector frame) {
        Injector selectedValue = (Injector) frame.injectorList.getSelectedValue();
        if (selectedValue != null) {
            String path = ResultExporter.export(selectedValue);
            if (path != null && !path.isEmpty()) {
                frame.statusLabel.setText(new StringBuilder("\u0424\u0430\u0439\u043b \u0441\u043e\u0445\u0440\u0430\u043d\u0435\u043d\u043e: ")
                        .append(path).toString());
                return;
            }
            frame.statusLabel.setText("\u041d\u0435\u0443\u0434\u0430\u043b\u043e\u0441\u044c \u0441\u043e\u0445\u0440\u0430\u043d\u0438\u0442\u044c \u0440\u0435\u0437\u0443\u043b\u044c\u0442\u0430\u0442\u044b!");
            return;
        }
        frame.statusLabel.setText("\u0423\u043a\u0430\u0436\u0438\u0442\u0435 \u0444\u043e\u0440\u0441\u0443\u043d\u043a\u0443!");
    }

    /** Открывает настройки контроллера, затем перечитывает его данные и обновляет заголовок окна. */
    static void openControllerSettings(FrMainInjector frame) {
        new FrParamController(new JFrame(), stand, true, false, true).setVisible(true);
        try {
            stand.readState();
            Thread.sleep(20L);
            stand.readSettings();
            Thread.sleep(20L);
            stand.readVersion();
        } catch (InterruptedException e1) {
            LOG.error("", e1);
        }
        if (stand.getFirmwareVersion() > 0L) {
            frame.setTitle(String.format("CR Monitor (%s)", UiSettings.getVersion()) + " "
                    + String.format("%.3f", Double.valueOf(stand.getFirmwareVersion() / 1000.0)).replace(",", "."));
            return;
        }
        frame.setTitle(String.format("CR Monitor (%s)", UiSettings.getVersion()));
    }

    static void changeFontSize(FrMainInjector frame, ActionEvent event) {
        if (event.getSource() instanceof JCheckBoxMenuItem) {
            for (int i1 = 0; i1 < frame.fontSizeMenu.getItemCount(); i1++) {
                if (frame.fontSizeMenu.getItem(i1) instanceof JCheckBoxMenuItem) {
                    ((JCheckBoxMenuItem) frame.fontSizeMenu.getItem(i1)).setSelected(false);
                }
            }
            JCheckBoxMenuItem source = (JCheckBoxMenuItem) event.getSource();
            source.setSelected(true);
            Database.saveSetting("DEFAULT_FONT_SIZE", source.getText());
            try {
                UiSettings.setFontSize((float) Integer.valueOf(source.getText()).intValue());
            } catch (Exception e1) {
                LOG.error("", e1);
            }
            JOptionPane.showMessageDialog(null,
                    "\u041f\u0430\u0440\u0430\u043c\u0435\u0442\u0440\u044b \u0432\u0441\u0442\u0443\u043f\u044f\u0442 \u0432 \u0441\u0438\u043b\u0443 \u043f\u043e\u0441\u043b\u0435 \u043f\u0435\u0440\u0435\u0437\u0430\u043f\u0443\u0441\u043a\u0430 \u043f\u0440\u043e\u0433\u0440\u0430\u043c\u043c\u044b!",
                    "\u0418\u0437\u043c\u0435\u043d\u0435\u043d\u0438\u0435 \u0448\u0440\u0438\u0444\u0442\u043e\u0432 \u043f\u043e \u0443\u043c\u043e\u043b\u0447\u0430\u043d\u0438\u044e",
                    JOptionPane.INFORMATION_MESSAGE);
        }
    }
}

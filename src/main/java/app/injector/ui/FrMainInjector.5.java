package app.injector.ui;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.SerializationFeature;
import app.DatabaseManager2;
import app.NamedStatement;
import app.device.PumpController;
import app.ui.Injector;
import app.ui.InjectorType;
import app.ui.InjectorUtils;
import app.ui.TestPlan;
import java.awt.Component;
import java.awt.Container;
import java.awt.Graphics;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.List;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class FrMainInjector extends JFrame {
  private static final Logger LOG = LoggerFactory.getLogger(FrMainInjector.class);

  private final SensorPanel[] channelPanels;
  private final JCheckBox[] checkBoxes;
  private final JTextField[] serialFields;
  private int channelCount = 4;
  private boolean dirty = false;
  boolean anySelected;
  private boolean checkDone;
  private int[] detectionResult;
  private boolean autoRefresh;
  private VisualCheckWorker config;
  private InjectorTestWorker analysisTask;
  private boolean modified;
  private JButton startButton;
  private JButton analyzeButton;
  JButton startButton2;
  private JButton saveButton;
  private JButton cancelButton;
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
  private JButton addButton;
  private JCheckBox chkLog;
  private JCheckBox chkAlarm;
  private JCheckBox autoBox;
  private JCheckBox chkVerbose;
  private JPanel automaticModePanel;
  private JPanel centerPanel;
  private JLabel codeLabel;
  private JLabel infoLabel3;
  private JLabel disabledLabel;
  private JList injectorList;
  private JMenuItem firmwareUpdateMenuItem;
  private static final PumpController stand = new PumpController();
  private JTable injectorTable;
  final FrMainInjector.ChannelTableModel injectorTableModel;
  private List<Integer> frequencyValues;
  private List<InjectorType> groups;
  private List<TimedRecord> channels;

  final class HeaderCheckListener implements TableModelListener {
    private final JTable table;

    public HeaderCheckListener(JTable paramJTable) {
      this.table = paramJTable;
    }

    public final void tableChanged(TableModelEvent paramTableModelEvent) {
      if ((paramTableModelEvent.getType() == 0) && 
          (this.table.convertColumnIndexToModel(paramTableModelEvent.getColumn()) == 0)) {
        int j = 0;
        for (int i = 0; i < this.table.getRowCount(); i++) {
          if (((Boolean) this.table.getValueAt(i, paramTableModelEvent.getColumn()))) {
            j++;
          }
        }

        this.table.getColumnModel().getColumn(paramTableModelEvent.getColumn()).setHeaderValue(j > 0);
      }

      this.table.getTableHeader().repaint();
    }
  }

  final class CheckBoxIcon implements Icon {
    private final JCheckBox checkBox;
    private FrMainInjector owner;


    public CheckBoxIcon(JCheckBox paramJCheckBox) {
      this.owner = FrMainInjector.this;
      this.checkBox = paramJCheckBox;
    }

    public final int getIconWidth() {
      return this.checkBox.getPreferredSize().width;
    }

    public final int getIconHeight() {
      return this.checkBox.getPreferredSize().height;
    }

    public final void paintIcon(Component paramComponent, Graphics paramGraphics, int paramInt1, int paramInt2) {
      int j = 0;
      for (int i = 0; i < this.owner.injectorTableModel.getRowCount(); i++) {
        if (((Boolean) this.owner.injectorTableModel.getValueAt(i, 0))) {
          j++;
        }
      }
      this.checkBox.getModel().setSelected(j > 0);
      SwingUtilities.paintComponent(
          paramGraphics,
          this.checkBox,
          (Container) paramComponent,
          paramInt1,
          paramInt2,
          getIconWidth(),
          getIconHeight()
      );
    }
  }


  private void loadHistory(Injector injector) {
    if (injector == null) {
      return;
    }
    resultCombo.setSelectedIndex(-1);

    if (channels.isEmpty()) {
      String str = null;
      ObjectMapper mapper;
      (mapper = new ObjectMapper()).configure(SerializationFeature.INDENT_OUTPUT, true);
      try {
        str = mapper.writeValueAsString(injector);
      } catch (JsonProcessingException ex) {
        LOG.error("", ex);
      }
      channels.add(new TimedRecord(-1, 0L, str, "", "", "", ""));
    }

    while (channels.size() > 1) {
      channels.remove(1);
    }

    try(NamedStatement statement = new NamedStatement("SELECT id,"
        + "         TO_CHAR(verstamp, 'YYYY-mm-dd HH24:MI:SS') AS time,"
        + "        verstamp,"
        + "        serial_numb "
        + " FROM tb_injector_hist"
        + " WHERE local = :local"
        + "     AND key = :key"
        + " ORDER BY verstamp DESC",
        DatabaseManager2.getConnection())) {
      Object obj = new StringBuilder().append(injector.getInjectorType() == null ? 0 : injector.getInjectorType().intValue()).append(injector.getName() == null ? 0 : injector.getName()).toString();

      statement.setInteger("local", injector.isExt() ? 1 : 0);
      statement.setString("key", (String) obj);
      ResultSet set = statement.executeQuery();
      while (set.next()) {
        String[] arrayOfString = set.getString("serial_numb") == null
            ? new String[0]
            : set.getString("serial_numb").split(";");

        String serialNumber = arrayOfString.length > 3 ? arrayOfString[3] : "";
        String swMinor = arrayOfString.length > 2 ? arrayOfString[2] : "";
        String swMajor = arrayOfString.length > 1 ? arrayOfString[1] : "";
        String hwMajor = arrayOfString.length > 0 ? arrayOfString[0] : "";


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
      LOG.error("", ex);

    }
  }

  static void startLoad(FrMainInjector frame) {
    frame.anySelected = false;
    frame.analyzeButton.setEnabled(false);
    frame.startButton.setEnabled(false);
    frame.new LoadWorker().execute();
  }

  static void startCheck(FrMainInjector frame) {
    frame.checkDone = false;
    frame.startButton.setEnabled(false);
    frame.new CheckWorker().execute();
  }

  static void stopProcess(FrMainInjector frame) {
    frame.dirty = false;
    long currentTimeMillis = System.currentTimeMillis();
    LOG.error("\u041d\u0410\u0416\u0410\u0422\u041e \u041a\u041d\u041e\u041f\u041a\u0423 \u0421\u0422\u041e\u041f!!!");
    frame.saveButton.setEnabled(false);
    frame.new StopWorker().execute();
    LOG.debug("start StopProcess {}", Long.valueOf(System.currentTimeMillis() - currentTimeMillis));
  }

  static void applyPressureControl(FrMainInjector frame) {
    Injector selectedValue = (Injector) frame.injectorList.getSelectedValue();
    if (selectedValue != null) {
      selectedValue.setPressureControl(frame.cmbProfile.getSelectedIndex() + 2);
    }
  }

  static void runIsaDetection(FrMainInjector frame) {
    FrdISADetection detection = new FrdISADetection(frame, (Injector) frame.injectorList.getSelectedValue(),
        frame.warmingCheck, frame.blowingCheck);
    detection.setVisible(true);
    if (detection.result == 1) {
      frame.detectionResult = detection.selection;
      TestPlan plan = null;
      for (TestPlan candidate : TestPlan.data) {
        if (candidate.getName().contains("ISA")) {
          plan = candidate;
          break;
        }
      }
      // no ISA plan yet: create a default one at the top of the list
      if (plan == null) {
        plan = new TestPlan(Long.valueOf(-1L), ((Injector) frame.injectorList.getSelectedValue()).getID(),
            Integer.valueOf(0), "ISA", Integer.valueOf(2000), Integer.valueOf(50), Integer.valueOf(2),
            Boolean.valueOf(false), Integer.valueOf(1600), Integer.valueOf(700), null, null, null, null,
            null);
        plan.setSelected(true);
        plan.setFilling(99.9);
        plan.setVariation(InjectorUtils.round(24.975, 1));
        TestPlan.data.add(0, plan);
      }
      plan.setSelected(true);
      // remember the selection and run only the ISA plans
      boolean[] selections = new boolean[TestPlan.data.size()];
      for (int i = 0; i < selections.length; i++) {
        selections[i] = TestPlan.data.get(i).isSelected();
        if (!TestPlan.data.get(i).getName().contains("ISA")) {
          TestPlan.data.get(i).setSelected(false);
        }
      }
      frame.autoRefresh = true;
      frame.runTestPlans();
      for (int i = 0; i < selections.length; i++) {
        TestPlan.data.get(i).setSelected(selections[i]);
      }
      frame.detectionResult = new int[0];
      frame.injectorTableModel.fireTableDataChanged();
    }
  }

  static void startVisualCheck(FrMainInjector frame) {
    if (!stand.requestConnectionAnalysis()) {
      JOptionPane.showMessageDialog(null,
          "\u041d\u0435 \u0443\u0434\u0430\u043b\u043e\u0441\u0442\u044c \u043e\u0442\u043f\u0440\u0430\u0432\u0438\u0442\u044c \u0437\u0430\u043f\u0440\u043e\u0441 \u0430\u043d\u0430\u043b\u0438\u0437\u0430 \u043f\u043e\u0434\u0441\u043e\u0435\u0434\u0438\u043d\u0435\u043d\u0438\u0439!",
          "\u0417\u0430\u043f\u0443\u0441\u043a \u0442\u0435\u0441\u0442\u0430:", 0);
      return;
    }
    int[] connectionStates = stand.connectionStates;
    frame.config = new VisualCheckWorker(stand, (Injector) frame.injectorList.getSelectedValue(),
        new boolean[]{frame.chkLog.isSelected(), frame.chkAlarm.isSelected(), frame.autoBox.isSelected(),
        frame.chkVerbose.isSelected()}, frame.startButton2, frame.disabledLabel);
    frame.config.execute();
  }

  static void startInjectorTest(FrMainInjector frame) {
    frame.startButton.setEnabled(false);
    JCheckBox[] boxes = frame.checkBoxes;
    for (int i = 0; i < 4; i++) {
      boxes[i].setEnabled(false);
    }
    // wait until the stand is released
    while (stand.busy) {
      stand.hold(true);
      try {
        Thread.sleep(10L);
      } catch (InterruptedException ex) {
        LOG.error("{}", ex);
      }
    }
    if (frame.validateSelection()) {
      frame.startButton2.setEnabled(false);
      if (!stand.ping()) {
        JOptionPane.showMessageDialog(null,
            "\u0421\u0442\u0435\u043d\u0434 \u043d\u0435 \u043e\u0442\u0432\u0435\u0447\u0430\u0435\u0442!",
            "\u041e\u0448\u0438\u0431\u043a\u0430 \u0432\u043e \u0432\u0440\u0435\u043c\u044f \u043f\u0440\u043e\u0432\u0435\u0440\u043a\u0438 \u0441\u0442\u0435\u043d\u0434\u0430!",
            0);
        frame.startButton2.setEnabled(true);
        return;
      }
      frame.analysisTask = new InjectorTestWorker(stand, (Injector) frame.injectorList.getSelectedValue(),
          new boolean[]{frame.chkLog.isSelected(), frame.chkAlarm.isSelected(), frame.autoBox.isSelected(),
          frame.chkVerbose.isSelected()}, frame.channelPanels, frame.startButton2, frame.injectorTableModel);
      frame.analysisTask.execute();
    }
  }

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

  static void applyValve(FrMainInjector frame) {
    if (!frame.modified && frame.injectorTable.getSelectedRow() >= 0 && frame.valveCombo.getSelectedIndex() >= 0) {
      TestPlan.data.get(frame.injectorTable.convertRowIndexToModel(frame.injectorTable.getSelectedRow()))
          .setValve(frame.valveCombo.getSelectedIndex());
    }
  }

  static void applyOutlet(FrMainInjector frame) {
    if (!frame.modified && frame.injectorTable.getSelectedRow() >= 0 && frame.baudCombo.getSelectedIndex() >= 0) {
      TestPlan.data.get(frame.injectorTable.convertRowIndexToModel(frame.injectorTable.getSelectedRow()))
          .setOutlet(frame.baudCombo.getSelectedIndex() == 1);
    }
  }

  static void measureAirGap(FrMainInjector frame) {
    while (stand.busy) {
      stand.hold(true);
    }
    frame.startButton2.setEnabled(false);
    Boolean started = null;
    if (stand.mode != 35) {
      if (frame.chkLog.isSelected()) {
        started = stand.startAirGap(1);
      } else if (frame.chkAlarm.isSelected()) {
        started = stand.startAirGap(2);
      } else if (frame.autoBox.isSelected()) {
        started = stand.startAirGap(3);
      } else if (frame.chkVerbose.isSelected()) {
        started = stand.startAirGap(4);
      } else {
        JOptionPane.showMessageDialog(frame,
            "\u0423\u043a\u0430\u0436\u0438\u0442\u0435 \u0444\u043e\u0440\u0441\u0443\u043d\u043a\u0443 \u0434\u043b\u044f \u0442\u0435\u0441\u0442\u0438\u0440\u043e\u0432\u0430\u043d\u0438\u044f!",
            "\u041e\u0448\u0438\u0431\u043a\u0430 \u0437\u0430\u043f\u0443\u0441\u043a\u0430 \u0442\u0435\u0441\u0442\u0430:",
            0);
      }
    } else {
      JOptionPane.showMessageDialog(frame,
          "\u0411\u043b\u043e\u043a \u0437\u0430\u043d\u044f\u0442 \u0434\u0440\u0443\u043c \u0442\u0435\u0441\u0442\u043e\u043c!",
          "\u041e\u0448\u0438\u0431\u043a\u0430 \u0437\u0430\u043f\u0443\u0441\u043a\u0430 \u0442\u0435\u0441\u0442\u0430:",
          0);
    }
    if (started != null && !started) {
      JOptionPane.showMessageDialog(frame,
          "\u041d\u0435 \u0443\u0434\u0430\u043b\u043e\u0441\u044c \u0437\u0430\u043f\u0443\u0441\u0442\u0438\u0442\u044c \u0437\u0430\u043c\u0435\u0440 \u0432\u043e\u0437\u0434\u0443\u0448\u043d\u043e\u0433\u043e \u0437\u0430\u0437\u043e\u0440\u0430!",
          "\u041e\u0448\u0438\u0431\u043a\u0430 \u0437\u0430\u043f\u0443\u0441\u043a\u0430 \u0442\u0435\u0441\u0442\u0430:",
          0);
    }
    frame.startButton2.setEnabled(true);
    stand.hold(false);
  }

  static void applyPower(FrMainInjector frame) {
    frame.infoLabel3.setText("");
    Injector selectedValue = (Injector) frame.injectorList.getSelectedValue();
    if (selectedValue != null && frame.powerCombo.getSelectedIndex() != -1) {
      selectedValue.setPower((Integer) frame.powerCombo.getSelectedItem());
      frame.infoLabel3.setText(InjectorUtils.describe(selectedValue, String.valueOf(selectedValue.getPower())));
      frame.groups.clear();
      frame.groups.addAll(InjectorType.list(InjectorUtils.openTypeTables[selectedValue.getInjectorType().intValue()],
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
      stand.configure(selectedValue.getInjectorType().intValue(), selectedValue.getPiezo().intValue(),
          selectedValue.getPower());
    }
    frame.codeLabel.setVisible(!frame.infoLabel3.getText().isEmpty());
    frame.infoLabel3.setVisible(!frame.infoLabel3.getText().isEmpty());
  }

  static void applyPiezo(FrMainInjector frame) {
    frame.btnMoveDown.setVisible(frame.piezoCombo.getSelectedIndex() == 1);
    frame.btnRemove.setVisible(frame.piezoCombo.getSelectedIndex() == 1);
    frame.cancelButton.setVisible(frame.piezoCombo.getSelectedIndex() != 1);
    Injector selectedValue = (Injector) frame.injectorList.getSelectedValue();
    if (selectedValue != null && frame.piezoCombo.getSelectedIndex() >= 0) {
      selectedValue.setPiezo(Integer.valueOf(frame.piezoCombo.getSelectedIndex()));
      frame.powerCombo.setEditable(false);
      frame.frequencyValues.clear();
      Integer power;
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
      if (selectedValue.getOpenTypeID() != null && selectedValue.getOpenTypeID().intValue() > 0
          && frame.frequencyValues.contains(InjectorType.powerOf(selectedValue.getOpenTypeID()))) {
        power = InjectorType.powerOf(selectedValue.getOpenTypeID());
      }
      selectedValue.setPower(power);
      stand.configure(selectedValue.getInjectorType().intValue(), selectedValue.getPiezo().intValue(),
          selectedValue.getPower());
      frame.powerCombo.setSelectedItem(power);
      frame.powerCombo.setEditable(true);
      if (frame.piezoCombo.getSelectedItem().toString().equals("SOLENOID")
          && selectedValue.getInjectorType().intValue() == 1) {
        frame.addButton.setVisible(true);
        return;
      }
      frame.addButton.setVisible(false);
    }
  }

  static void applyOpenType(FrMainInjector frame) {
    Injector selectedValue = (Injector) frame.injectorList.getSelectedValue();
    if (selectedValue != null && frame.openTypeCombo.getSelectedIndex() != -1) {
      selectedValue.setOpenTypeID(((InjectorType) frame.openTypeCombo.getSelectedItem()).id);
      InjectorType selectedItem = (InjectorType) frame.openTypeCombo.getSelectedItem();
      // 12..28 marks a solenoid injector, everything else is piezo
      selectedValue.setPiezo(selectedItem.power.intValue() <= 28
          && selectedItem.power.intValue() >= 12 ? 0 : 1);
      stand.configure(selectedValue.getInjectorType().intValue(), selectedValue.getPiezo().intValue(),
          selectedValue.getPower());
    }
  }
}

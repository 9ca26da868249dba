package app.injector.ui;
import java.awt.Component;
import java.awt.Container;
import java.awt.Graphics;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableCellRenderer;
import app.ui.SwingHelper;
import app.ui.TestPlan;

public class FrMainInjector extends JFrame {

	private final SensorPanel[] channelPanels;

	private JButton saveButton;
	JButton startButton2;
	private JButton analyzeButton;
	private JButton startButton;
	private JButton addButton;
	private JButton actionButton;

	private JComboBox resultCombo;
	private JComboBox powerCombo;
	private JComboBox piezoCombo;

	private JButton btnRemove;
	private JButton btnDelete;
	private JButton btnMoveDown;
	private JPanel chartPanel;
	private JComboBox cmbProfile;
	private JCheckBox blowingCheck;
	private JCheckBox warmingCheck;
	private JCheckBox autoBox;
	private JCheckBox chkVerbose;
	private JTable injectorTable;
	private JComboBox valveCombo;
	private JComboBox baudCombo;
	private JComboBox openTypeCombo;
	private JCheckBox chkLog;
	private JCheckBox chkAlarm;

	private boolean dirty = false;
	private boolean testRunning;
	private boolean connected;
	private boolean settingsChanged;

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

    final class CheckBoxIcon implements Icon { 
        private final JCheckBox checkBox; 
        private FrMainInjector owner; 

        public CheckBoxIcon(JCheckBox checkBox) { 
            this.owner = FrMainInjector.this; 
            this.checkBox = checkBox; 
        } 

        @Override
        public final int getIconWidth() { 
            return this.checkBox.getPreferredSize().width; 
        } 

        @Override
        public final int getIconHeight() { 
            return this.checkBox.getPreferredSize().height; 
        } 

        @Override
        public final void paintIcon(Component component, Graphics graphics, int i, int j) { 
            // the header box is checked while at least one row is selected
            int count = 0; 
            for (int k = 0; k < this.owner.injectorTableModel.getRowCount(); k++) { 
                if (((Boolean)this.owner.injectorTableModel.getValueAt(k, 0)).booleanValue()) { 
                    count++; 
                } 
            } 
            this.checkBox.getModel().setSelected(count > 0); 
            SwingUtilities.paintComponent(graphics, this.checkBox, (Container)component, i, j, this.getIconWidth(), this.getIconHeight()); 
        } 
    } 

    final class HeaderCheckBoxRenderer extends JCheckBox implements TableCellRenderer { 
        public HeaderCheckBoxRenderer(JTableHeader tableHeader) { 
            super((String)null); 
            this.setOpaque(false); 
            this.setFont(tableHeader.getFont()); 
            tableHeader.addMouseListener(new FrMainInjectorClosure21(this)); 
        } 

        @Override
        public final Component getTableCellRendererComponent(JTable jTable, Object obj, boolean b, boolean b1, int i, int j) { 
            if (obj instanceof Boolean) { 
                int count = 0; 
                for (int k = 0; k < jTable.getRowCount(); k++) { 
                    if (((Boolean)jTable.getValueAt(k, j)).booleanValue()) { 
                        count++; 
                    } 
                } 
                // none, all or some rows checked: unchecked, checked or pressed (partial) look
                if (count <= 0) { 
                    this.setSelected(false); 
                    this.getModel().setPressed(false); 
                    this.getModel().setArmed(false); 
                } else if (count == jTable.getRowCount()) { 
                    this.setSelected(true); 
                    this.getModel().setPressed(false); 
                    this.getModel().setArmed(false); 
                } else { 
                    this.setSelected(true); 
                    this.getModel().setPressed(true); 
                    this.getModel().setArmed(true); 
                } 
            } else { 
                this.setSelected(false); 
            } 
            JLabel label; 
            (label = (JLabel)jTable.getTableHeader().getDefaultRenderer().getTableCellRendererComponent(jTable, null, b, b1, i, j)).setIcon(new CheckBoxIcon(this)); 
            label.setText((String)null); 
            label.setHorizontalAlignment(0); 
            return label; 
        } 
    } 

    final class ChannelTableModel extends AbstractTableModel { 
        private FrMainInjector injector; 

        private ChannelTableModel() { 
            super(); 
            this.injector = FrMainInjector.this; 
        } 

        @Override
        public final int getRowCount() { 
            return TestPlan.data.size(); 
        } 

        @Override
        public final int getColumnCount() { 
            return 12; 
        } 

        @Override
        public final boolean isCellEditable(int row, int column) { 
            if (column < 8 && FrMainInjector.this.startButton2.isEnabled()) { 
                return true; 
            } 
            return false; 
        } 

        @Override
        public final Class<?> getColumnClass(int column) { 
            if (column == 0) { 
                return Boolean.class; 
            } else if (column == 1) { 
                return Integer.class; 
            } else if (column == 2) { 
                return String.class; 
            } else if (column == 3) { 
                return Integer.class; 
            } else if (column == 4) { 
                return Integer.class; 
            } else if (column == 5) { 
                return Double.class; 
            } else if (column == 6) { 
                return Double.class; 
            } else if (column == 7) { 
                return Integer.class; 
            } else if (column == 8) { 
                return Double.class; 
            } else if (column == 9) { 
                return Double.class; 
            } else if (column == 10) { 
                return Double.class; 
            } else if (column == 11) { 
                return Double.class; 
            } 
            return super.getColumnClass(column); 
        } 

        @Override
        public final Object getValueAt(int row, int column) { 
            if (row < 0) { 
                return null;
            }

            if (column == 0) {
                return ((TestPlan) TestPlan.data.get(row)).isSelected();
            } else if (column == 1) {
                return ((TestPlan) TestPlan.data.get(row)).getItem();
            } else if (column == 2) {
                return ((TestPlan) TestPlan.data.get(row)).getName();
            } else if (column == 3) {
                return ((TestPlan) TestPlan.data.get(row)).getPressure();
            } else if (column == 4) {
                return ((TestPlan) TestPlan.data.get(row)).getDuration();
            } else if (column == 5) {
                return ((TestPlan) TestPlan.data.get(row)).getFilling();
            } else if (column == 6) {
                return ((TestPlan) TestPlan.data.get(row)).getVariation();
            } else if (column == 7) { 
                // idle cycles are never below 50
                if (((TestPlan) TestPlan.data.get(row)).getCyclesIdle() == null || ((TestPlan) TestPlan.data.get(row)).getCyclesIdle() < 50) { 
                    ((TestPlan) TestPlan.data.get(row)).setCyclesIdle(50); 
                } 

                return ((TestPlan) TestPlan.data.get(row)).getCyclesIdle(); 
            } else if (column == 8) { 
                return ((TestPlan) TestPlan.data.get(row)).getResult1(); 
            } else if (column == 9) { 
                return ((TestPlan) TestPlan.data.get(row)).getResult2(); 
            } else if (column == 10) { 
                return ((TestPlan) TestPlan.data.get(row)).getResult3(); 
            } else if (column == 11) { 
                return ((TestPlan) TestPlan.data.get(row)).getResult4(); 
            } 

            return null; 
        } 

        @Override
        public final void setValueAt(Object value, int row, int column) {
            TestPlan plan;
            if (column == 0 && TestPlan.data.size() > row) {
                ((TestPlan) TestPlan.data.get(row)).setSelected(((Boolean) value).booleanValue());
                this.fireTableCellUpdated(row, column);
            } else if (column == 1 && TestPlan.data.size() > row) {
                ((TestPlan) TestPlan.data.get(row)).setItem(value != null && !value.toString().isEmpty() ? Integer.valueOf(Integer.parseInt(value.toString())) : null);
            } else if (column == 2 && TestPlan.data.size() > row) {
                ((TestPlan) TestPlan.data.get(row)).setName((String) value);
            } else {
                if (column == 3 && TestPlan.data.size() > row) {
                    int pressure = (int) (value != null && !value.toString().isEmpty() ? Double.parseDouble(value.toString().replaceAll(",", ".")) : 0.0D);

                    // round up to a multiple of 10
                    while (pressure % 10 != 0) {
                        ++pressure;
                    }

                    ((TestPlan) TestPlan.data.get(row)).setPressure(pressure);
                } else if (column == 4 && TestPlan.data.size() > row) {
                    int duration = value != null && !value.toString().isEmpty() ? Integer.parseInt(value.toString()) : 0;
                    if (duration < 0 || duration > 0 && duration < 100) {
                        duration = 100;
                    }

                    // round up to a multiple of 5
                    while (duration % 5 != 0) {
                        ++duration;
                    }

                    plan = (TestPlan) TestPlan.data.get(row);
                    plan.setDuration(duration);
                } else if (column == 5 && TestPlan.data.size() > row) {
                    plan = (TestPlan) TestPlan.data.get(row);
                    Double filling;
                    if (value != null && !value.toString().isEmpty()) {
                        filling = Double.valueOf(SwingHelper.roundTo(Double.parseDouble(value.toString().replaceAll(",", ".")), 1));
                    } else {
                        filling = null;
                    }

                    plan.setFilling(filling);
                } else if (column == 6 && TestPlan.data.size() > row) {
                    plan = (TestPlan) TestPlan.data.get(row);
                    Double variation;
                    if (value != null && !value.toString().isEmpty()) {
                        variation = Double.valueOf(SwingHelper.roundTo(Double.parseDouble(value.toString().replaceAll(",", ".")), 1));
                    } else {
                        variation = null;
                    }

                    plan.setVariation(variation);
                } else if (column == 7 && TestPlan.data.size() > row) {
                    if (SwingHelper.containsItem(SwingHelper.indexValues, Integer.valueOf(value.toString()))) {
                        ((TestPlan) TestPlan.data.get(row)).setCyclesIdle(Integer.valueOf(value.toString()));
                        this.fireTableCellUpdated(row, column);
                    }
                } else {
                    return;
                }

                // any change of the plan invalidates its results
                ((TestPlan) TestPlan.data.get(row)).setResult1(null);
                ((TestPlan) TestPlan.data.get(row)).setResult2(null);
                ((TestPlan) TestPlan.data.get(row)).setResult3(null);
                ((TestPlan) TestPlan.data.get(row)).setResult4(null);
                this.fireTableRowsUpdated(row, row);
            }
        }

        @Override
        public final void fireTableDataChanged() {
            super.fireTableDataChanged();
        }

        @Override
        public final void fireTableRowsUpdated(int firstRow, int lastRow) {
            super.fireTableRowsUpdated(firstRow, lastRow);
            // keep the running test plan visible and selected
            if (((TestPlan) TestPlan.data.get(firstRow)).isWorking()) {
                this.injector.injectorTable.scrollRectToVisible(this.injector.injectorTable.getCellRect(this.injector.injectorTable.convertRowIndexToView(firstRow), this.injector.injectorTable.convertColumnIndexToView(1), true));
                this.injector.injectorTable.getSelectionModel().setSelectionInterval(this.injector.injectorTable.convertRowIndexToView(firstRow), this.injector.injectorTable.convertRowIndexToView(firstRow));
            }

        }

        public final void reload(boolean clear, Long id) {
            TestPlan.reload(clear, id);
            this.fireTableDataChanged();
        }
    }

    private final class EventHandler implements ActionListener, ComponentListener, FocusListener, WindowListener, PropertyChangeListener {
        private FrMainInjector injector;

        EventHandler() {
            super(); 
            this.injector = FrMainInjector.this; 
        } 

        @Override
        public final void actionPerformed(ActionEvent event) { 
            if (event.getSource() == this.injector.saveButton) { 
                FrMainInjector.access$600(this.injector); 
            } else if (event.getSource() == this.injector.startButton2) { 
                this.injector.startTest(); 
            } else if (event.getSource() == this.injector.cmbProfile) { 
                FrMainInjector.access$1000(this.injector); 
            } else if (event.getSource() == this.injector.btnMoveDown) { 
                FrMainInjector.access$1200(this.injector); 
            } else if (event.getSource() == this.injector.btnRemove) { 
                FrMainInjector.access$1400(this.injector); 
            } else if (event.getSource() == this.injector.actionButton) { 
                FrMainInjector.access$1600(this.injector); 
            } else if (event.getSource() == this.injector.blowingCheck) { 
                FrMainInjector.access$1800(this.injector); 
            } else if (event.getSource() == this.injector.warmingCheck) { 
                FrMainInjector.access$2000(this.injector); 
            } else if (event.getSource() == this.injector.valveCombo) { 
                FrMainInjector.access$2200(this.injector); 
            } else if (event.getSource() == this.injector.baudCombo) { 
                FrMainInjector.access$2400(this.injector); 
            } else if (event.getSource() == this.injector.analyzeButton) { 
                FrMainInjector.access$300(this.injector); 
            } else if (event.getSource() == this.injector.startButton) { 
                FrMainInjector.access$400(this.injector); 
            } else if (event.getSource() == this.injector.addButton) { 
                FrMainInjector.access$2800(this.injector); 
            } else if (event.getSource() == this.injector.powerCombo) { 
                FrMainInjector.access$3000(this.injector); 
            } else if (event.getSource() == this.injector.piezoCombo) { 
                FrMainInjector.access$3200(this.injector); 
            } else if (event.getSource() == this.injector.openTypeCombo) { 
                FrMainInjector.access$3400(this.injector); 
            } else if (event.getSource() == this.injector.resultCombo) { 
                FrMainInjector.access$3600(this.injector); 
            } else if (event.getSource() == this.injector.btnDelete) { 
                FrMainInjector.access$3800(this.injector); 
            } else if (event.getSource() == this.injector.chkLog) { 
                FrMainInjector.access$4000(this.injector); 
            } else if (event.getSource() == this.injector.chkAlarm) { 
                FrMainInjector.access$4200(this.injector); 
            } else if (event.getSource() == this.injector.autoBox) { 
                FrMainInjector.access$4400(this.injector); 
            } else if (event.getSource() == this.injector.chkVerbose) { 
                FrMainInjector.access$4600(this.injector); 
            } else if (event.getSource() == this.injector.addFunctionMenuItem) { 
                FrMainInjector.access$4800(this.injector); 
            } else if (event.getSource() == this.injector.editFunctionMenuItem) { 
                FrMainInjector.access$5000(this.injector); 
            } else if (event.getSource() == this.injector.deleteFunctionMenuItem) { 
                FrMainInjector.access$5200(this.injector); 
            } else if (event.getSource() == this.injector.addTestPlanMenuItem) { 
                FrMainInjector.access$5400(this.injector); 
            } else if (event.getSource() == this.injector.editTestPlanMenuItem) { 
                FrMainInjector.access$5600(this.injector); 
            } else if (event.getSource() == this.injector.deleteTestPlanMenuItem) { 
                FrMainInjector.access$5800(this.injector); 
            } else if (event.getSource() == this.injector.extItem) { 
                FrMainInjector.access$6000(); 
            } else if (event.getSource() == this.injector.deleteResultsMenuItem) { 
                FrMainInjector.access$6200(this.injector); 
            } else if (event.getSource() == this.injector.loadTestPlansMenuItem) { 
                FrMainInjector.access$6400(this.injector); 
            } else if (event.getSource() == this.injector.menuTools) { 
                FrMainInjector.access$6600(this.injector); 
            } else if (event.getSource() == this.injector.exitMenuItem) { 
                this.injector.exitApplication(); 
            } else if (event.getSource() == this.injector.connectionParamsMenuItem) { 
                FrMainInjector.access$7000(this.injector); 
            } else if (event.getSource() == this.injector.fontSize8MenuItem) { 
                FrMainInjector.access$7200(this.injector, event); 
            } else if (event.getSource() == this.injector.fontSize10MenuItem) { 
                FrMainInjector.access$7200(this.injector, event); 
            } else if (event.getSource() == this.injector.fontSize12MenuItem) { 
                FrMainInjector.access$7200(this.injector, event); 
            } else if (event.getSource() == this.injector.fontSize14MenuItem) { 
                FrMainInjector.access$7200(this.injector, event); 
            } else if (event.getSource() == this.injector.fontSize16MenuItem) { 
                FrMainInjector.access$7200(this.injector, event); 
            } else if (event.getSource() == this.injector.fontSize18MenuItem) { 
                FrMainInjector.access$7200(this.injector, event); 
            } else if (event.getSource() == this.injector.fontSize20MenuItem) { 
                FrMainInjector.access$7200(this.injector, event); 
            } else if (event.getSource() == this.injector.fontSize22MenuItem) { 
                FrMainInjector.access$7200(this.injector, event); 
            } else if (event.getSource() == this.injector.menuNew) { 
                FrMainInjector.access$8100(); 
            } else if (event.getSource() == this.injector.menuView) { 
                FrMainInjector.access$8300(this.injector); 
            } else if (event.getSource() == this.injector.menuLanguage) { 
                FrMainInjector.access$8500(this.injector); 
            } else if (event.getSource() == this.injector.menuHelp) { 
                FrMainInjector.access$8700(this.injector); 
            } else if (event.getSource() == this.injector.firmwareUpdateMenuItem) { 
                FrMainInjector.access$8900(this.injector); 
            } 
        } 

        @Override
        public final void componentHidden(ComponentEvent componentEvent) { 
        } 

        @Override
        public final void componentMoved(ComponentEvent componentEvent) { 
        } 

        @Override
        public final void componentResized(ComponentEvent componentEvent) { 
            if (componentEvent.getSource() == this.injector.chartPanel) { 
                FrMainInjector.access$9100(this.injector); 
            } 
        } 

        @Override
        public final void componentShown(ComponentEvent componentEvent) { 
        } 

        @Override
        public final void focusGained(FocusEvent focusEvent) { 
            if (focusEvent.getSource() == this.injector.saveButton) { 
                FrMainInjector.access$9200(); 
            } 
        } 

        @Override
        public final void focusLost(FocusEvent focusEvent) { 
            if (focusEvent.getSource() == this.injector.saveButton) { 
                FrMainInjector.access$9300(focusEvent); 
            } 
        } 

        @Override
        public final void windowActivated(WindowEvent windowEvent) { 
        } 

        @Override
        public final void windowClosed(WindowEvent windowEvent) { 
        } 

        @Override
        public final void windowClosing(WindowEvent windowEvent) { 
            if (windowEvent.getSource() == this.injector) { 
                this.injector.exitApplication(); 
            } 
        } 

        @Override
        public final void windowDeactivated(WindowEvent windowEvent) { 
        } 

        @Override
        public final void windowDeiconified(WindowEvent windowEvent) { 
        } 

        @Override
        public final void windowIconified(WindowEvent windowEvent) { 
        } 

        @Override
        public final void windowOpened(WindowEvent windowEvent) { 
        } 

        @Override
        public final void propertyChange(PropertyChangeEvent propertyChangeEvent) { 
            if (propertyChangeEvent.getSource() == this.injector.saveButton) { 
                FrMainInjector.access$9500(this.injector); 
            } else if (propertyChangeEvent.getSource() == this.injector.startButton2) { 
                this.injector.onTestStopped(); 
            } else if (propertyChangeEvent.getSource() == this.injector.cmbProfile) { 
                FrMainInjector.access$9700(this.injector); 
            } 
        } 
    } 
}

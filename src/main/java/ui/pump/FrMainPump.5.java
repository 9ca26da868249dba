package ui.pump;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.SerializationFeature;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.FocusEvent;
import java.text.Format;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import javax.swing.ButtonGroup;
import javax.swing.DefaultListCellRenderer;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JMenuBar;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.JToggleButton;
import javax.swing.Timer;
import javax.swing.UIManager;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import app.device.PumpController;
import app.DatabaseManager2;

public class FrMainPump extends JFrame {

	private static final Logger LOG = LoggerFactory.getLogger(FrMainPump.class);

	private PumpTest currentTest = null;

	private boolean exportPending = false;

	boolean engineControl = false;
	private JButton runButton;
	private ButtonGroup buttonGroup;
	private JComboBox producerBox;
	private JCheckBox checkBox1;
	private JComboBox rotationBox;
	private JComboBox historyBox;
	private JComboBox modeCombo;
	private JComboBox boostControlCombo;
	JComboBox typeBox;
	private JComboBox engineSpeedCombo;
	private JTextField nameField;
	private JToggleButton firstToggle;
	private JLabel numberLabel;

	private JPanel leftPanel;

	JList pumpList;

	private JMenuBar menuBar;

	static final PumpController controller = new PumpController();

	private JPanel controlPanel;
	JPanel limitePanel;
	JPanel buttonsPanel;
	JPanel bottomPanel;

	JTable testTable;

	private JTextField nameField2;

	Timer clockTimer = new Timer(100, new FrMainPumpClosure11(this));

	private boolean pumpsLoaded = false;

	private static final Format dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	private List<HistoryEntry> entries = new ArrayList<>();

	// Focus gained: finish any table edit and select the whole text of a text field
	static void access$6800(FocusEvent event) {
		Component source = (Component) event.getSource();
		if (source != null && source instanceof JTable) {
			JTable table = (JTable) source;
			if (table.isEditing() && table.getCellEditor() != null) {
				table.getCellEditor().cancelCellEditing();
				table.getCellEditor().stopCellEditing();
			}
		}
		if (source != null && source instanceof JTextField) {
			JTextField field = (JTextField) source;
			field.select(0, field.getText().length());
		}
	}

	static void access$6900() {}

	static void access$7000(FocusEvent event) {
		Component source = (Component) event.getSource();
		if (source != null && source instanceof JTable) {
			JTable table = (JTable) source;
			if (table.isEditing() && table.getCellEditor() != null) {
				table.getCellEditor().cancelCellEditing();
				table.getCellEditor().stopCellEditing();
			}
		}
		if (source != null && source instanceof JTextField) {
			JTextField field = (JTextField) source;
			field.select(0, field.getText().length());
		}
	}

	// Focus lost: cancel any table edit and clear the selection of a text field
	static void access$7100(FocusEvent event) {
		Component source = (Component) event.getSource();
		if (source != null && source instanceof JTable) {
			JTable table = (JTable) source;
			if (table.isEditing()) {
				table.getCellEditor().cancelCellEditing();
			}
		}
		if (source != null && source instanceof JTextField) {
			((JTextField) source).select(0, 0);
		}
	}

	static void access$7200(FocusEvent event) {
		Component source = (Component) event.getSource();
		if (source != null && source instanceof JTable) {
			JTable table = (JTable) source;
			if (table.isEditing()) {
				table.getCellEditor().cancelCellEditing();
			}
		}
		if (source != null && source instanceof JTextField) {
			((JTextField) source).select(0, 0);
		}
	}

	static void access$7300() {}

	static void access$7400(FocusEvent event) {
		Component source = (Component) event.getSource();
		if (source != null && source instanceof JTable) {
			JTable table = (JTable) source;
			if (table.isEditing()) {
				table.getCellEditor().cancelCellEditing();
			}
		}
		if (source != null && source instanceof JTextField) {
			((JTextField) source).select(0, 0);
		}
	}

	// Enables or disables the controls depending on the run button and stores a pending test result
	static void access$7600(FrMainPump pump) {
		pump.testTable.setEnabled(true);
		if (pump.runButton.isEnabled()) {
			controller.setActive(false);
			controller.refresh();
		}
		pump.setContainerEnabled(pump.menuBar, pump.runButton.isEnabled());
		pump.testTable.setEnabled(pump.runButton.isEnabled());
		pump.setContainerEnabled(pump.buttonsPanel, pump.runButton.isEnabled());
		pump.setContainerEnabled(pump.bottomPanel, pump.runButton.isEnabled());
		pump.setContainerEnabled(pump.limitePanel, pump.runButton.isEnabled());
		pump.setContainerEnabled(pump.controlPanel, pump.runButton.isEnabled());
		pump.pumpList.setEnabled(pump.runButton.isEnabled());
		pump.modeCombo.setEnabled(pump.runButton.isEnabled());
		pump.rotationBox.setEnabled(pump.runButton.isEnabled());
		pump.typeBox.setEnabled(pump.runButton.isEnabled());
		pump.nameField2.setEnabled(pump.runButton.isEnabled());
		pump.boostControlCombo.setEnabled(pump.runButton.isEnabled() && pump.engineControl);
		pump.engineSpeedCombo.setEnabled(pump.runButton.isEnabled() && pump.engineControl);
		pump.buttonsPanel.setEnabled(pump.runButton.isEnabled());
		pump.bottomPanel.setEnabled(pump.runButton.isEnabled());
		pump.leftPanel.setEnabled(pump.runButton.isEnabled());
		if (pump.runButton.isEnabled() && PumpTest.isExistsResult() && pump.exportPending) {
			pump.exportPending = false;
			ObjectMapper mapper = new ObjectMapper();
			mapper.configure(SerializationFeature.INDENT_OUTPUT, true);
			if (pump.pumpList.getSelectedIndex() >= 0) {
				Pump selectedPump = (Pump) pump.pumpList.getSelectedValue();
				try {
					String json = mapper.writeValueAsString(selectedPump);
					DatabaseManager2.saveResult(selectedPump, pump.nameField.getText(), json);
					pump.loadPumpResults(selectedPump);
					if (pump.historyBox.getModel().getSize() > 0) {
						pump.historyBox.setSelectedIndex(1);
					}
					return;
				} catch (JsonProcessingException ex) {
					LOG.error("", ex);
					return;
				}
			}
		}
	}

	static void access$7700() {}

	static void access$7800() {}

	static void access$7900() {}

	static void access$8100() {}

	static void access$8400(FrMainPump pump) {
		pump.clockTimer.stop();
		pump.clockTimer.restart();
	}

	static void access$12700() {}

	static PumpView access$13000() {
		return null;
	}

	static boolean access$13100(FrMainPump pump) {
		pump.pumpsLoaded = false;
		return false;
	}

	private final class PumpListRenderer extends DefaultListCellRenderer{
		private final DigitDisplayPanel row;
		private final JLabel emptyLabel;
		private FrMainPump owner;
	
		public PumpListRenderer() {
			owner = FrMainPump.this;
			row = new DigitDisplayPanel();
			emptyLabel = new JLabel();
			emptyLabel.setHorizontalAlignment(JLabel.CENTER);
		}
	
		@Override
		public final Component getListCellRendererComponent(JList<?> list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
			if (isSelected) {
				Color color = UIManager.getColor ( "ComboBox:\"ComboBox.listRenderer\"[Selected].background" );
				row.setBackground(new Color(color.getRGB()));
				color = UIManager.getColor ( "ComboBox:\"ComboBox.listRenderer\"[Selected].textForeground" );
				row.setForeground(new Color(color.getRGB()));

				emptyLabel.setBackground(new Color(UIManager.getColor ( "ComboBox:\"ComboBox.listRenderer\"[Selected].background" ).getRGB()));
				emptyLabel.setForeground(new Color(UIManager.getColor ( "ComboBox:\"ComboBox.listRenderer\"[Selected].textForeground" ).getRGB()));
			} else {
				row.setBackground(new Color(UIManager.getColor ( "ComboBox:\"ComboBox.listRenderer\".background" ).getRGB()));
				row.setForeground(new Color(UIManager.getColor ( "ComboBox.foreground" ).getRGB()));

				emptyLabel.setBackground(new Color(UIManager.getColor ( "ComboBox:\"ComboBox.listRenderer\".background" ).getRGB()));
				emptyLabel.setForeground(new Color(UIManager.getColor ( "ComboBox.foreground" ).getRGB()));
			}

			if (index > 0) {
				HistoryEntry entry = owner.entries.get(index);
				row.dotLabel.setText(entry.formattedDate);
				row.digitsLabel.setText(entry.description);

				row.setPreferredSize(new Dimension(200, 16));
				return row;
			} 
			
			emptyLabel.setText(value == null ? "" : value.toString());
			return emptyLabel;
		}
	}

	private final class HistoryEntry {
		String formattedDate;
		String description;
		int code;
		String data;

		public HistoryEntry(int code, long date, String description, String data) {
			this.code = code;
			this.description = description;
			this.data = data;
			if (date == 0)
				this.formattedDate = "----------------------";
			else
				this.formattedDate = dateFormat.format(new Date(date));
		}
	}

}

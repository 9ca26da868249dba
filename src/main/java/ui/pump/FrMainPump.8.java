package ui.pump;

import app.device.PumpController;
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
import java.util.Date;
import java.util.concurrent.ExecutionException;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JToggleButton;
import javax.swing.SwingWorker;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.table.AbstractTableModel;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import app.ui.SwingHelper;

public class FrMainPump extends JFrame {
	private static final Logger LOG = LoggerFactory.getLogger(FrMainPump.class);
	private TestRunner pumpTest = null;
	private PumpTest currentTest = null;
	private JButton copyButton;
	private JButton actionButton;
	private JButton deleteButton;
	private JButton runButton;
	private JButton stopButton;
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
	private JToggleButton firstToggle;
	private JToggleButton pump2Toggle;
	private JToggleButton notUsedToggle;
	private JButton clearButton;
	private JLabel dmv1Label;
	private JLabel focusLabel;
	private JMenuItem menuNew;
	private JMenuItem deleteItem;
	private JMenuItem deleteResultsItem;
	private JMenuItem copyItem;
	private JMenuItem exitItem;
	private JCheckBoxMenuItem fontSize8Item;
	private JCheckBoxMenuItem fontSize10Item;
	private JCheckBoxMenuItem fontSize12Item;
	private JCheckBoxMenuItem fontSize14Item;
	private JCheckBoxMenuItem fontSize16Item;
	private JCheckBoxMenuItem fontSize18Item;
	private JCheckBoxMenuItem fontSize20Item;
	private JCheckBoxMenuItem fontSize22Item;
	private JMenuItem addPumpItem;
	private JMenuItem addTestPlanItem;
	private JMenuItem freePortItem;
	private JMenuItem connectionParamsItem;
	private JMenuItem menuItemFive;
	private JMenuItem editItem;
	private JMenuItem editTestPlanItem;
	static final PumpController controller = new PumpController();
	private JPanel mainPanel;

	final class TestTableModel extends AbstractTableModel {
		private FrMainPump owner;

		public final int getRowCount() {
			return PumpTest.data.size();
		}

		public final int getColumnCount() {
			return 13;
		}

		public final boolean isCellEditable(int rowIndex, int columnIndex) {
			return columnIndex <= 10 && this.owner.runButton.isEnabled();
		}

		public final String getColumnName(int column) {
			return column == 0 ? "<html><center><b>#<br>&nbsp;</html>"
					: (column == 1 ? "<html><center><b>№<br>&nbsp;</html>"
							: (column == 2 ? "<html><center><b>Тест<br>&nbsp;</html>" : (column == 3 ? "<html><center><b>Обороты<br>(rpm)&nbsp;</html>" : (column == 4 ? "<html><center><b>Дав<br>ление<br>(bar)&nbsp;</html>" : (column == 5 ? "<html><center><b>Ток<br>(A)&nbsp;</html>" : (column == 6 ? "<html><center><b>Частота<br>(Hz)&nbsp;</html>" : (column == 7 ? "<html><center><b>∑Q<br>Рейл<br>(l/h)&nbsp;</html>" : (column == 8 ? "<html><center><b>∑Q<br>Рейл<br>(допуск)&nbsp;</html>" : (column == 9 ? "<html><center><b>∑Q<br>Насос<br>(l/h)&nbsp;</html>" : (column == 10 ? "<html><center><b>∑Q<br>Насос<br>(допуск)&nbsp;</html>" : (column == 11 ? "<html><center><b>Обратка<br>рэйла&nbsp;</html>" : (column == 12 ? "<html><center><b>Обратка<br>насоса&nbsp;</html>" : "X"))))))))))));
		}

		public final Class<?> getColumnClass(int columnIndex) {
			return columnIndex == 0 ? Boolean.class
					: (columnIndex == 1 ? Integer.class
							: (columnIndex == 2 ? String.class : (columnIndex == 3 ? Integer.class : (columnIndex == 4 ? Integer.class : (columnIndex == 5 ? Double.class : (columnIndex == 6 ? Integer.class : (columnIndex == 7 ? Double.class : (columnIndex == 8 ? Double.class : (columnIndex == 9 ? Double.class : (columnIndex == 10 ? Double.class : (columnIndex == 11 ? Double.class : (columnIndex == 12 ? Double.class : Object.class))))))))))));
		}

		// Editing a test parameter clears the measured results of that row.
		public final void setValueAt(Object aValue, int rowIndex, int columnIndex) {
			if (columnIndex > 0 && columnIndex <= 10) {
				((PumpTest) PumpTest.data.get(rowIndex)).setExistsChanges(true);
			}

			if (columnIndex == 0) {
				((PumpTest) PumpTest.data.get(rowIndex)).setSelected(((Boolean) aValue).booleanValue());
			} else if (columnIndex == 1) {
				((PumpTest) PumpTest.data.get(rowIndex)).setItem(
						aValue == null || aValue.toString().isEmpty() ? null : Integer.parseInt(aValue.toString()));
			} else if (columnIndex == 2) {
				((PumpTest) PumpTest.data.get(rowIndex)).setName((String) aValue);
			} else {
				if (columnIndex == 3) {
					((PumpTest) PumpTest.data.get(rowIndex))
							.setSpeed(aValue == null || aValue.toString().isEmpty() ? null
									: SwingHelper.roundTo(
											Double.parseDouble(aValue.toString().replaceAll(",", ".")), 0));
					((PumpTest) PumpTest.data.get(rowIndex)).setResult1(null);
					((PumpTest) PumpTest.data.get(rowIndex)).setResult2(null);
				} else if (columnIndex == 4) {
					((PumpTest) PumpTest.data.get(rowIndex))
							.setPressure(aValue == null || aValue.toString().isEmpty() ? null
									: SwingHelper.roundTo(
											Double.parseDouble(aValue.toString().replaceAll(",", ".")), 0));
					((PumpTest) PumpTest.data.get(rowIndex)).setResult1(null);
					((PumpTest) PumpTest.data.get(rowIndex)).setResult2(null);
				} else if (columnIndex == 5) {
					((PumpTest) PumpTest.data.get(rowIndex))
							.setAmperage(aValue == null || aValue.toString().isEmpty() ? null
									: Math.max(Math.min(
											SwingHelper.roundTo(
													Double.parseDouble(aValue.toString().replaceAll(",", ".")), 2),
											2.7D), 0.0D));
					((PumpTest) PumpTest.data.get(rowIndex)).setResult1(null);
					((PumpTest) PumpTest.data.get(rowIndex)).setResult2(null);
					if (aValue != null && !aValue.toString().isEmpty()) {
						((PumpTest) PumpTest.data.get(rowIndex)).setDuty(null);
					}
				} else if (columnIndex == 6) {
					((PumpTest) PumpTest.data.get(rowIndex))
							.setFrequency(aValue == null || aValue.toString().isEmpty() ? null
									: SwingHelper.roundTo(
											Double.parseDouble(aValue.toString().replaceAll(",", ".")), 0));
					((PumpTest) PumpTest.data.get(rowIndex)).setResult1(null);
					((PumpTest) PumpTest.data.get(rowIndex)).setResult2(null);
				} else if (columnIndex == 7) {
					((PumpTest) PumpTest.data.get(rowIndex))
							.setQuantRail(aValue == null || aValue.toString().isEmpty() ? null
									: SwingHelper.roundTo(
											Double.parseDouble(aValue.toString().replaceAll(",", ".")), 0));
					((PumpTest) PumpTest.data.get(rowIndex)).setResult1(null);
					((PumpTest) PumpTest.data.get(rowIndex)).setResult2(null);
				} else if (columnIndex == 8) {
					((PumpTest) PumpTest.data.get(rowIndex))
							.setQuantRailVar(aValue == null || aValue.toString().isEmpty() ? null
									: SwingHelper.roundTo(
											Double.parseDouble(aValue.toString().replaceAll(",", ".")), 0));
					((PumpTest) PumpTest.data.get(rowIndex)).setResult1(null);
					((PumpTest) PumpTest.data.get(rowIndex)).setResult2(null);
				} else if (columnIndex == 9) {
					((PumpTest) PumpTest.data.get(rowIndex))
							.setQuantPump(aValue == null || aValue.toString().isEmpty() || aValue.toString().isEmpty()
									? null
									: SwingHelper.roundTo(Double.parseDouble(aValue.toString().replaceAll(",", ".")),
											0));
					((PumpTest) PumpTest.data.get(rowIndex)).setResult1(null);
					((PumpTest) PumpTest.data.get(rowIndex)).setResult2(null);
				} else if (columnIndex == 10) {
					((PumpTest) PumpTest.data.get(rowIndex))
							.setQuantPumpVar(aValue == null || aValue.toString().isEmpty() ? null
									: SwingHelper.roundTo(
											Double.parseDouble(aValue.toString().replaceAll(",", ".")), 0));
					((PumpTest) PumpTest.data.get(rowIndex)).setResult1(null);
					((PumpTest) PumpTest.data.get(rowIndex)).setResult2(null);
				} else {
					if (columnIndex == 11) {
						((PumpTest) PumpTest.data.get(rowIndex))
								.setResult1(aValue == null || aValue.toString().isEmpty() ? null
										: SwingHelper.roundTo(
												Double.parseDouble(aValue.toString().replaceAll(",", ".")), 1));
						return;
					}

					if (columnIndex == 12) {
						((PumpTest) PumpTest.data.get(rowIndex))
								.setResult2(aValue == null || aValue.toString().isEmpty() ? null
										: SwingHelper.roundTo(
												Double.parseDouble(aValue.toString().replaceAll(",", ".")), 1));
					}
				}
			}
		}

		public final Object getValueAt(int rowIndex, int columnIndex) {
			if (rowIndex < 0) {
				return null;
			} else if (columnIndex == 0) {
				return ((PumpTest) PumpTest.data.get(rowIndex)).isSelected();
			} else if (columnIndex == 1) {
				return ((PumpTest) PumpTest.data.get(rowIndex)).getItem();
			} else if (columnIndex == 2) {
				return ((PumpTest) PumpTest.data.get(rowIndex)).getName();
			} else if (columnIndex == 3) {
				return ((PumpTest) PumpTest.data.get(rowIndex)).getSpeed() == null
						|| ((PumpTest) PumpTest.data.get(rowIndex)).getSpeed().doubleValue() == 0.0D ? null
								: ((PumpTest) PumpTest.data.get(rowIndex)).getSpeed().intValue();
			} else if (columnIndex == 4) {
				return ((PumpTest) PumpTest.data.get(rowIndex)).getPressure() == null
						|| ((PumpTest) PumpTest.data.get(rowIndex)).getPressure().doubleValue() == 0.0D ? null
								: ((PumpTest) PumpTest.data.get(rowIndex)).getPressure().intValue();
			} else if (columnIndex == 5) {
				return ((PumpTest) PumpTest.data.get(rowIndex)).getAmperage() == null
						|| ((PumpTest) PumpTest.data.get(rowIndex)).getAmperage().doubleValue() == 0.0D ? null
								: (Object) (((PumpTest) PumpTest.data.get(rowIndex)).getAmperage());
			} else if (columnIndex == 6) {
				return ((PumpTest) PumpTest.data.get(rowIndex)).getFrequency() == null
						|| ((PumpTest) PumpTest.data.get(rowIndex)).getFrequency().doubleValue() == 0.0D ? null
								: ((PumpTest) PumpTest.data.get(rowIndex)).getFrequency().intValue();
			} else if (columnIndex == 7) {
				return ((PumpTest) PumpTest.data.get(rowIndex)).getQuantRail() == null
						|| ((PumpTest) PumpTest.data.get(rowIndex)).getQuantRail().doubleValue() == 0.0D ? null
								: ((PumpTest) PumpTest.data.get(rowIndex)).getQuantRail().intValue();
			} else if (columnIndex == 8) {
				return ((PumpTest) PumpTest.data.get(rowIndex)).getQuantRailVar() == null
						|| ((PumpTest) PumpTest.data.get(rowIndex)).getQuantRailVar().doubleValue() == 0.0D ? null
								: ((PumpTest) PumpTest.data.get(rowIndex)).getQuantRailVar().intValue();
			} else if (columnIndex == 9) {
				return ((PumpTest) PumpTest.data.get(rowIndex)).getQuantPump() == null
						|| ((PumpTest) PumpTest.data.get(rowIndex)).getQuantPump().doubleValue() == 0.0D ? null
								: ((PumpTest) PumpTest.data.get(rowIndex)).getQuantPump().intValue();
			} else if (columnIndex == 10) {
				return ((PumpTest) PumpTest.data.get(rowIndex)).getQuantPumpVar() == null
						|| ((PumpTest) PumpTest.data.get(rowIndex)).getQuantPumpVar().doubleValue() == 0.0D ? null
								: ((PumpTest) PumpTest.data.get(rowIndex)).getQuantPumpVar().intValue();
			} else if (columnIndex == 11) {
				return ((PumpTest) PumpTest.data.get(rowIndex)).getResult1();
			} else {
				return columnIndex == 12 ? ((PumpTest) PumpTest.data.get(rowIndex)).getResult2() : null;
			}
		}

		public final void fireTableDataChanged() {
			super.fireTableDataChanged();
		}

		private TestTableModel() {
			this.owner = FrMainPump.this;
		}
	}

	private final class EventDispatcher implements ActionListener, ComponentListener, FocusListener, WindowListener,
			PropertyChangeListener, ChangeListener {
		private FrMainPump owner;

		public final void actionPerformed(ActionEvent e) {
			if (e.getSource() == this.owner.runButton) {
				FrMainPump.onRunButton(this.owner);
			} else if (e.getSource() == this.owner.stopButton) {
				FrMainPump.onStopButton(this.owner);
			} else if (e.getSource() == this.owner.clearButton) {
				FrMainPump.onClearButton(this.owner);
			} else if (e.getSource() == this.owner.copyButton) {
				FrMainPump.onCopyButton(this.owner);
			} else if (e.getSource() == this.owner.deleteButton) {
				FrMainPump.onDeleteButton(this.owner);
			} else if (e.getSource() == this.owner.actionButton) {
				FrMainPump.onActionButton(this.owner);
			} else if (e.getSource() == this.owner.historyBox) {
				FrMainPump.onHistorySelected(this.owner);
			} else if (e.getSource() == this.owner.pump2Toggle) {
				this.owner.selectSecondToggle();
			} else if (e.getSource() == this.owner.firstToggle) {
				this.owner.selectFirstToggle();
			} else if (e.getSource() == this.owner.notUsedToggle) {
				this.owner.updateUsageToggle();
			} else if (e.getSource() == this.owner.producerBox) {
				FrMainPump.onProducerSelected(this.owner);
			} else if (e.getSource() == this.owner.typeBox) {
				this.owner.resetForm();
			} else if (e.getSource() == this.owner.modeCombo) {
				FrMainPump.onModeSelected(this.owner);
			} else if (e.getSource() == this.owner.rotationBox) {
				FrMainPump.onRotationSelected(this.owner);
			} else if (e.getSource() == this.owner.boostControlCombo) {
				this.owner.swapPumpType(e);
			} else if (e.getSource() == this.owner.addPumpItem) {
				FrMainPump.onAddPump(this.owner);
			} else if (e.getSource() == this.owner.editItem) {
				FrMainPump.onEditItem(this.owner);
			} else if (e.getSource() == this.owner.deleteItem) {
				FrMainPump.onDeleteItem(this.owner);
			} else if (e.getSource() == this.owner.addTestPlanItem) {
				FrMainPump.onAddTestPlan(this.owner);
			} else if (e.getSource() == this.owner.editTestPlanItem) {
				FrMainPump.onEditTestPlan(this.owner);
			} else if (e.getSource() == this.owner.copyItem) {
				FrMainPump.onCopyItem(this.owner);
			} else if (e.getSource() == this.owner.deleteResultsItem) {
				FrMainPump.onDeleteResults(this.owner);
			} else if (e.getSource() == this.owner.exitItem) {
				this.owner.exitApp();
			} else if (e.getSource() == this.owner.connectionParamsItem) {
				FrMainPump.onConnectionParams(this.owner);
			} else if (e.getSource() == this.owner.freePortItem) {
				FrMainPump.onFreePort(this.owner);
			} else if (e.getSource() == this.owner.fontSize8Item) {
				FrMainPump.onFontSizeSelected(this.owner, e);
			} else if (e.getSource() == this.owner.fontSize10Item) {
				FrMainPump.onFontSizeSelected(this.owner, e);
			} else if (e.getSource() == this.owner.fontSize12Item) {
				FrMainPump.onFontSizeSelected(this.owner, e);
			} else if (e.getSource() == this.owner.fontSize14Item) {
				FrMainPump.onFontSizeSelected(this.owner, e);
			} else if (e.getSource() == this.owner.fontSize16Item) {
				FrMainPump.onFontSizeSelected(this.owner, e);
			} else if (e.getSource() == this.owner.fontSize18Item) {
				FrMainPump.onFontSizeSelected(this.owner, e);
			} else if (e.getSource() == this.owner.fontSize20Item) {
				FrMainPump.onFontSizeSelected(this.owner, e);
			} else if (e.getSource() == this.owner.fontSize22Item) {
				FrMainPump.onFontSizeSelected(this.owner, e);
			} else if (e.getSource() == this.owner.menuNew) {
				FrMainPump.onMenuNew();
			} else if (e.getSource() == this.owner.menuItemFive) {
				FrMainPump.onMenuItemFive();
			}

		}

		public final void componentHidden(ComponentEvent e) {
		}

		public final void componentMoved(ComponentEvent e) {
		}

		public final void componentResized(ComponentEvent e) {
			if (e.getSource() == this.owner.mainPanel) {
				FrMainPump.onMainPanelResized(this.owner);
			}

		}

		public final void componentShown(ComponentEvent e) {
		}

		public final void focusGained(FocusEvent e) {
			if (e.getSource() == this.owner.stopButton) {
				FrMainPump.onStopButtonFocusGained();
			} else if (e.getSource() == this.owner.copyButton) {
				FrMainPump.onCopyButtonFocusGained(e);
			} else if (e.getSource() == this.owner.deleteButton) {
				FrMainPump.onDeleteButtonFocusGained();
			} else if (e.getSource() == this.owner.actionButton) {
				FrMainPump.onActionButtonFocusGained(e);
			}

		}

		public final void focusLost(FocusEvent e) {
			if (e.getSource() == this.owner.stopButton) {
				FrMainPump.onStopButtonFocusLost(e);
			} else if (e.getSource() == this.owner.copyButton) {
				FrMainPump.onCopyButtonFocusLost(e);
			} else if (e.getSource() == this.owner.deleteButton) {
				FrMainPump.onDeleteButtonFocusLost();
			} else if (e.getSource() == this.owner.actionButton) {
				FrMainPump.onActionButtonFocusLost(e);
			}

		}

		public final void windowActivated(WindowEvent e) {
		}

		public final void windowClosed(WindowEvent e) {
		}

		public final void windowClosing(WindowEvent e) {
			if (e.getSource() == this.owner) {
				this.owner.exitApp();
			}

		}

		public final void windowDeactivated(WindowEvent e) {
		}

		public final void windowDeiconified(WindowEvent e) {
		}

		public final void windowIconified(WindowEvent e) {
		}

		public final void windowOpened(WindowEvent e) {
		}

		public final void propertyChange(PropertyChangeEvent evt) {
			if (evt.getSource() == this.owner.runButton) {
				FrMainPump.onRunButtonPropertyChange(this.owner);
			} else if (evt.getSource() == this.owner.stopButton) {
				FrMainPump.onStopButtonPropertyChange();
			} else if (evt.getSource() == this.owner.producerBox) {
				FrMainPump.onProducerPropertyChange();
			} else if (evt.getSource() == this.owner.typeBox) {
				FrMainPump.onTypePropertyChange();
			}

		}

		public final void stateChanged(ChangeEvent e) {
			if (e.getSource() == this.owner.checkBox1) {
				FrMainPump.onCheckBoxChanged();
			} else if (e.getSource() == this.owner.autoCheck2) {
				FrMainPump.onCheckBoxChanged();
			} else if (e.getSource() == this.owner.logCheck) {
				FrMainPump.onCheckBoxChanged();
			}

		}

		EventDispatcher() {
			this.owner = FrMainPump.this;
		}
	}

	private final class StopWorker extends SwingWorker<Object, Object> {
		private long startTime = System.currentTimeMillis();
		private FrMainPump owner;

		// Waits for a running test to end; the engine is stopped here only when no test was running.
		protected final Object doInBackground() {
			this.owner.runButton.setEnabled(false);
			FrMainPump.controller.setSuspended(true);
			this.owner.focusLabel.requestFocusInWindow();
			boolean errorWhileStop = false;
			if (this.owner.pumpTest != null && !this.owner.pumpTest.isDone() && !this.owner.pumpTest.isCancelled()) {
				TestRunner runner = this.owner.pumpTest;
				if (runner.errors.length() == 0) {
					runner.errors.append("Тестирование остановлено!");
				}

				try {
					this.owner.pumpTest.get();
				} catch (InterruptedException e) {
					FrMainPump.LOG.error("", e);
				} catch (ExecutionException e) {
					FrMainPump.LOG.error("", e);
				}

				errorWhileStop = true;
			}

			FrMainPump.onTestStopped();

			if (!errorWhileStop) {
				FrMainPump.controller.stopEngine();
			}

			FrMainPump.onStopFinished(this.owner);
			return null;
		}

		protected final void done() {
			this.owner.stopButton.setEnabled(true);
			this.owner.runButton.setEnabled(true);
			FrMainPump.LOG.error("ОСТАНОВКУ ЗАВЕРШЕНО!!!");
			FrMainPump.LOG.debug("finish StopProcess {}", Long.valueOf(System.currentTimeMillis() - this.startTime));
		}

		private StopWorker() {
			this.owner = FrMainPump.this;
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
			if (date == 0L) {
				this.formattedDate = "----------------------";
			} else {
				this.formattedDate = FrMainPump.dateFormat.format(new Date(date));
			}

		}
	}
}

package app.injector.ui;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.event.FocusEvent;
import java.util.List;
import java.util.concurrent.ExecutionException;
import java.util.logging.Level;
import javax.swing.DefaultListCellRenderer;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.SwingWorker;
import javax.swing.UIManager;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import config.AppParam;
import app.device.PumpController;
import app.ui.Injector;
import ui.controller.ControllerDialog;
import ui.dialog.AboutDialog;

public class FrMainInjector extends javax.swing.JFrame
 {

	private final static Logger LOG = LoggerFactory.getLogger(FrMainInjector.class);
	private final ProgressGauge[] channelPanels;
	private final JCheckBox[] checkBoxes;
	private final JTextField[] serialFields;
	private int channelCount = 4;
	private boolean dirty = false;
	private InjectorTestTask currentItem = null;
	boolean anySelected;
	private boolean checkDone;
	private boolean autoRefresh;
	private VisualCheckWorker config;
	private InjectorTestWorker analysisTask;
	private boolean modified;
	private javax.swing.JButton startButton;
	private javax.swing.JButton analyzeButton;
	private javax.swing.JButton btnDelete;
	JButton startButton2;
	private javax.swing.JButton saveButton;
	private javax.swing.JButton btnMoveDown;
	private javax.swing.JComboBox baudCombo;
	private javax.swing.JComboBox cmbProfile;
	private javax.swing.JComboBox valveCombo;
	private javax.swing.JCheckBox warmingCheck;
	private javax.swing.JCheckBox autoBox;
	private javax.swing.JLabel timeLabel;
	private javax.swing.JLabel infoLabel;
	private javax.swing.JLabel countLabel;
	private javax.swing.JPanel automaticModePanel;
	private javax.swing.JPanel middlePanel;
	private javax.swing.JPanel bottomPanel;
	private javax.swing.JPanel frequencyPanel;
	private javax.swing.JPanel centerPanel;
	private javax.swing.JPanel sidePanel;
	private JLabel focusLabel;
	private JList injectorList;
	private JMenuBar menuBar;
	private JMenuItem deleteTestPlanMenuItem;
	private JMenuItem firmwareUpdateMenuItem;
	private static final PumpController stand = new PumpController();
	private JPanel chartPanel;
	private PnManualInjector manualPanel;
	final FrMainInjector.CheckTableModel injectorTableModel;
	private List<TimedRecord> channels;

	static void showAboutDialog() {
		new AboutDialog(new JFrame()).setVisible(true);
	}

	static void showTestSettings(FrMainInjector injector) {
		new FrTestSettings(injector).setVisible(true);
	}

	// Resets the controller and sends it the stored temperature, channel and pump settings
	static void resetStand(FrMainInjector injector) {
		if (!stand.resetController()) {
			JOptionPane.showMessageDialog((Component)null, "Не удалость отправить запрос сброса контроллера!", "Ошибка!", JOptionPane.ERROR_MESSAGE);
			return;
		}
		int heaterTemp;
		if (AppParam.get("TEMP_HEATER") != null && !AppParam.get("TEMP_HEATER").isEmpty()) {
			heaterTemp = Integer.valueOf(AppParam.get("TEMP_HEATER"));
		} else {
			heaterTemp = 33;
		}
		int coolerTemp;
		if (AppParam.get("TEMP_COOLER") != null && !AppParam.get("TEMP_COOLER").isEmpty()) {
			coolerTemp = Integer.valueOf(AppParam.get("TEMP_COOLER"));
		} else {
			coolerTemp = 39;
		}
		if (coolerTemp > heaterTemp) {
			stand.setTemperatures(heaterTemp, coolerTemp);
		}
		if (AppParam.get("CHANEL_COUNT") == null || AppParam.get("CHANEL_COUNT").isEmpty()
				|| AppParam.get("CHANEL_COUNT").contains("1")) {
			injector.channelCount = 1;
		}
		if (AppParam.get("PUMP_ROTATION") != null && !AppParam.get("PUMP_ROTATION").isEmpty()) {
			stand.setPumpRotation(Integer.valueOf(AppParam.get("PUMP_ROTATION")).intValue());
			return;
		}
		stand.setPumpRotation(1);
	}

	static void closeStandPort(FrMainInjector injector) {
		while (stand.paused) {
			stand.setSuspended(true);
		}
		if (stand.closePort()) {
			JOptionPane.showMessageDialog(injector, "Порт закрыт!", "Вимание:", JOptionPane.WARNING_MESSAGE);
			return;
		}
		JOptionPane.showMessageDialog(injector, "Не удалось закрыть порт!", "Ошибка:", JOptionPane.ERROR_MESSAGE);
	}

	static void showControllerDialog(FrMainInjector injector) {
		new ControllerDialog(injector, stand).setVisible(true);
	}

	// Keeps the chart panel from growing wider than its maximum size
	static void clampChartPanelWidth(FrMainInjector injector) {
		if (injector.chartPanel.getSize().width > injector.chartPanel.getMaximumSize().width) {
			Dimension dimension = new Dimension(injector.chartPanel.getMaximumSize().width, injector.chartPanel.getHeight());
			injector.chartPanel.setPreferredSize(dimension);
			injector.chartPanel.setSize(dimension);
		}
	}

	static void ignoreEvent() {}

	// Cancels table editing and clears the text selection of the component that lost focus
	static void clearFocusSelection(FocusEvent event) {
		Component source;
		JTable table;
		if ((source = (Component) event.getSource()) != null && source instanceof JTable
				&& (table = (JTable) source).isEditing()) {
			table.getCellEditor().cancelCellEditing();
		}
		if (source != null && source instanceof JTextField) {
			((JTextField) source).select(0, 0);
		}
	}

	// Enables the menu and the panels together with the stop button
	static void updateControlsEnabled(FrMainInjector injector) {
		injector.setComponentsEnabled(injector.menuBar, injector.startButton2.isEnabled());
		injector.setComponentsEnabled(injector.automaticModePanel, injector.startButton2.isEnabled());
		injector.setComponentsEnabled(injector.centerPanel, injector.startButton2.isEnabled());
		injector.manualPanel.updateState();
	}

	static void queryProfileComboEnabled(FrMainInjector injector) {
		injector.cmbProfile.isEnabled();
	}

	static boolean stopPending() {
		return false;
	}

	static int[] checkedPositions(int[] positions) {
		return positions;
	}

	static boolean markChecked(FrMainInjector injector) {
		injector.checkDone = true;
		return true;
	}

	
 final class CheckBoxIcon implements Icon {

        private final JCheckBox checkBox;
	    private FrMainInjector owner;

	    public CheckBoxIcon(JCheckBox checkBox) {
		    this.owner = FrMainInjector.this;
		    this.checkBox = checkBox;
        }

	    public int getIconWidth() {
            return checkBox.getPreferredSize().width;
        }

        public int getIconHeight() {
            return checkBox.getPreferredSize().height;
        }

        public void paintIcon(Component c, Graphics g, int x, int y) {
            int trueCount = 0;
            for (int r = 0; r < this.owner.injectorTableModel.getRowCount(); r++) {
                Boolean b = (Boolean) this.owner.injectorTableModel.getValueAt(r, 0);
                if (b) {
                    trueCount++;
                }
            }
            checkBox.getModel().setSelected(trueCount > 0);
            SwingUtilities.paintComponent(g, checkBox, (Container) c, x, y, getIconWidth(), getIconHeight());
        }
    }

	final class HeaderCheckListener implements TableModelListener {
		
		
		private final JTable table;
		
		public HeaderCheckListener(JTable table) {
			this.table=table;
		}
		
		public void tableChanged(TableModelEvent e) {
			if (e.getType()==TableModelEvent.UPDATE) {
				int col = this.table.convertColumnIndexToModel(e.getColumn());
				if (col== 0) {
					boolean mark = false;
					int trueCount = 0;
					for (int r = 0; r < this.table.getRowCount(); r++) {
						Boolean b = (Boolean) this.table.getValueAt(r, e.getColumn());
						if (b) {
							trueCount++;
						}
					}
					if (trueCount > 0) {
						mark = true;
					}
					this.table.getColumnModel().getColumn(e.getColumn()).setHeaderValue(mark);
				}
			}
			this.table.getTableHeader().repaint();
		}
	}
	
	private final class InjectorListRenderer extends DefaultListCellRenderer {
		 private final ChannelPanel itemPanel= new ChannelPanel();
		 private final JLabel emptyLabel = new JLabel();
		 private FrMainInjector owner ;

		 public InjectorListRenderer() {
			 super();
			 this.owner = FrMainInjector.this;
		     emptyLabel.setHorizontalAlignment(JLabel.CENTER);
		 }

		 @Override
		 public final Component getListCellRendererComponent(JList<?> list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
		     ChannelPanel renderer = this.itemPanel;
		     final JLabel empty = this.emptyLabel;
		     
	        if (isSelected) {
	        	renderer.setBackground(new Color(UIManager.getColor("ComboBox:\"ComboBox.listRenderer\"[Selected].background").getRGB()));
	        	renderer.setForeground(new Color(UIManager.getColor("ComboBox:\"ComboBox.listRenderer\"[Selected].textForeground").getRGB()));
	        	empty.setBackground(new Color(UIManager.getColor("ComboBox:\"ComboBox.listRenderer\"[Selected].background").getRGB()));
	        	empty.setForeground(new Color(UIManager.getColor("ComboBox:\"ComboBox.listRenderer\"[Selected].textForeground").getRGB()));
	        } else {
	        	renderer.setBackground(new Color(UIManager.getColor("ComboBox:\"ComboBox.listRenderer\".background").getRGB()));
	        	renderer.setForeground(new Color(UIManager.getColor("ComboBox.foreground").getRGB()));
	        	empty.setBackground(new Color(UIManager.getColor("ComboBox:\"ComboBox.listRenderer\".background").getRGB()));
	        	empty.setForeground(new Color(UIManager.getColor("ComboBox.foreground").getRGB()));
	        }
	        if(index > 0) {
	        	TimedRecord timedReg = this.owner.channels.get(index);
	        	renderer.separatorLabel.setText(timedReg.timeText);
	        	renderer.firstDigit.setText(timedReg.receiver);
	        	renderer.secondDigit.setText(timedReg.channel);
	        	renderer.thirdDigit.setText(timedReg.message);
	        	renderer.fourthDigit.setText(timedReg.comment);
	        	renderer.setPreferredSize(new Dimension(200, 16));

	            return renderer;
	        } else {
			   empty.setText(value == null ? "" : value.toString());
			   return empty;
	        }
		 }
	} 
	

	private final class ConnectionTestWorker extends SwingWorker {
		private int status;
		private FrMainInjector owner;

		private ConnectionTestWorker() {
			this.owner = FrMainInjector.this;
			this.status=0;
		}

		protected final Object doInBackground() {
		    final FrMainInjector owner = this.owner;
			for (JCheckBox cb : this.owner.checkBoxes) {
				cb.setSelected(false);
				cb.setEnabled(false);
			}
			do {
				FrMainInjector.stand.setSuspended(true);
			} while (FrMainInjector.stand.paused );
		    try {
				Thread.sleep(20);
				FrMainInjector.stand.readVersion();
				Thread.sleep(20);
				FrMainInjector.stand.requestHeaterFanTemp();
				Thread.sleep(20);
				FrMainInjector.stand.requestPressure();
		    } catch (InterruptedException ex) {
			    java.util.logging.Logger.getLogger(FrMainInjector.class.getName()).log(Level.SEVERE, null, ex);
		    }
		
			Injector injector = (Injector) owner.injectorList.getSelectedValue();
			
	     	StringBuilder message = new StringBuilder();
		    Boolean result=FrMainInjector.stand.sendBaseParams(  
						    message
						    , injector.getInjectorType()
						    , injector.getPiezo()
						    , injector.getOpenTypeID()
						    , injector.getPower()
						    , 8
						    , injector.getPressureControl()
						    , 1000
		    );
			
			if (!result) {
				this.status=1;
			}
			if (this.status==0 && !FrMainInjector.stand.checkInjectorTypes() ){
				this.status=2;
			} else {
				owner.startButton.setEnabled(true);
				owner.anySelected = true;
			}
			if (this.status==0 && !FrMainInjector.stand.checkInjectorInductions() ){
				this.status = 3;
			} else {
				owner.startButton.setEnabled(true);
			}
			FrMainInjector.checkedPositions(FrMainInjector.stand.axisPosition);
			owner.analyzeButton.setEnabled(true);
			FrMainInjector.stand.setSuspended(false);
			return null;
		}

		protected final void done() {
			if (this.status==1) {
				JOptionPane.showMessageDialog((Component)null, "Не удалось отправить команду общих установок теста.", " Анализ подсоединений:", JOptionPane.ERROR_MESSAGE);
			}
			if (this.status==2) {
				JOptionPane.showMessageDialog((Component)null, "Не удалось отправить запрос!", " Анализ подсоединений:", JOptionPane.ERROR_MESSAGE);
			}
			if (this.status==3) {
				JOptionPane.showMessageDialog((Component)null, "Не удалось отправить запрос!", 
										"Индуктивность форсунок:", JOptionPane.ERROR_MESSAGE);
			}
		}
	}
	
	private final class ForkCheckWorker extends SwingWorker {
		private int status;
		private FrMainInjector owner;

		private ForkCheckWorker() {
			this.owner=FrMainInjector.this;
			this.status=0;
		}

		protected final Object doInBackground() {
		    final FrMainInjector owner = this.owner;
			do {
				FrMainInjector.stand.setSuspended(true);;
				try {
					Thread.sleep(20);
				} catch (InterruptedException ie) {
					FrMainInjector.LOG.error("{}", ie);
				}
			} while (FrMainInjector.stand.paused );
			if (!FrMainInjector.stand.checkStand) {
				FrMainInjector.stand.setDisableCommand(!FrMainInjector.stand.checkStandConnection());
			}
			
			int[] positions = FrMainInjector.stand.axisPosition;
			int length = positions.length;
			for (int i = 0; i < length; i++) {
				int forkPosition = positions[i];
				if (forkPosition >= 0) {
					owner.anySelected = true;
					break;
				}
			} 
			if (this.status==0) {
				if (!owner.anySelected) {
					this.status=1;
				}
			}
			if (this.status==0 && !FrMainInjector.stand.checkInjectorPositions() ){
				this.status=2;
			} else {
				FrMainInjector.refreshChannelPanels(owner);
				FrMainInjector.refreshInjectorTable(owner);
				FrMainInjector.refreshInjectorList(owner);
				FrMainInjector.refreshSerialFields(owner);
					
				if (this.status==0) {
					for (int c = 0; c < owner.checkBoxes.length; c++) {
						owner.checkBoxes[c].setSelected(FrMainInjector.stand.amperages[c] == 1  
								&& FrMainInjector.stand.axisPosition[c] > 0 
								&& FrMainInjector.stand.axisPosition[c] < 5
						);
					}
				}
				owner.startButton.setEnabled(true);
				FrMainInjector.markChecked(owner);
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException ie) {
				FrMainInjector.LOG.error("{}",ie);
			}
			FrMainInjector.stand.requestPowerCheck();
			try {
				Thread.sleep(20);
			} catch (InterruptedException ie) {
				FrMainInjector.LOG.error("{}",ie);
			}
			FrMainInjector.stand.readRealPressure();
			try {
				Thread.sleep(20);
			} catch (InterruptedException ie) {
				FrMainInjector.LOG.error("{}",ie);
			}
			FrMainInjector.stand.requestPowerCheck();
			FrMainInjector.stand.setSuspended(false);
			return null;
		}

		protected final void done() {
			if (this.status==1) {
				JOptionPane.showMessageDialog((Component)null, "Проверку наличия форсунок не выполнено!", "Выбор доступных форсунок:", JOptionPane.ERROR_MESSAGE);
			}
			if (this.status==2) {
				JOptionPane.showMessageDialog((Component)null, "Не удалость отправить запрос о наличии форсунок!", "Ошибка во время отправки запроса!", JOptionPane.ERROR_MESSAGE);
			}
		}
	}

	// Stops the running tests and waits until the stand reports the stopped state
	private final class StopWorker extends SwingWorker<Object, Object> {
		private long startTime = System.currentTimeMillis();
		private FrMainInjector owner;

		private StopWorker() {
			this.owner = FrMainInjector.this;
		}

		@Override
		protected final Object doInBackground() {
			owner.startButton2.setEnabled(false);
			FrMainInjector.stand.setSuspended(true);
			owner.focusLabel.requestFocusInWindow();
			boolean manualActive = owner.manualPanel.isActive();
			if (owner.currentItem != null && !owner.currentItem.isDone() && !owner.currentItem.isCancelled()) {
				InjectorTestTask task = owner.currentItem;
				task.stopRequested = true;
				if (task.message.length() == 0) {
					task.message.append("Тестирование остановлено!");
				}
				try {
					owner.currentItem.get();
				} catch (InterruptedException ex) {
					FrMainInjector.LOG.error("", ex);
				} catch (ExecutionException ex) {
					FrMainInjector.LOG.error("", ex);
				}
				manualActive = false;
			}
			if (owner.config != null && !owner.config.isDone() && !owner.config.isCancelled()) {
				VisualCheckWorker worker = owner.config;
				if (worker.message.length() == 0) {
					worker.message.append("Тестирование остановлено!");
				}
				try {
					owner.config.get();
				} catch (InterruptedException ex) {
					FrMainInjector.LOG.error("", ex);
				} catch (ExecutionException ex) {
					FrMainInjector.LOG.error("", ex);
				}
				manualActive = false;
			}
			if (owner.analysisTask != null && !owner.analysisTask.isDone() && !owner.analysisTask.isCancelled()) {
				InjectorTestWorker worker = owner.analysisTask;
				if (worker.message.length() == 0) {
					worker.message.append("Тестирование остановлено!");
				}
				try {
					owner.analysisTask.get();
				} catch (InterruptedException ex) {
					FrMainInjector.LOG.error("", ex);
				} catch (ExecutionException ex) {
					FrMainInjector.LOG.error("", ex);
				}
				manualActive = false;
			}
			for (int i = 0; i < 10; i++) {
				FrMainInjector.stand.requestState();
				if (FrMainInjector.stand.state == 36) {
					break;
				}
				FrMainInjector.stand.sendStop();
				try {
					Thread.sleep(100);
				} catch (InterruptedException ie) {}
			}
			if (manualActive) {
				FrMainInjector.stand.setSuspended(true);
				FrMainInjector.stand.stopManualMode();
			}
			FrMainInjector.stopPending();
			return null;
		}

		@Override
		protected final void done() {
			FrMainInjector.stand.setSuspended(false);
			owner.saveButton.setEnabled(true);
			owner.startButton2.setEnabled(true);
			FrMainInjector.LOG.error("ОСТАНОВКУ ЗАВЕРШЕНО!!!");
			FrMainInjector.LOG.debug("finish StopProcess {}", Long.valueOf(System.currentTimeMillis() - startTime));
		}
	}

}

/*
 * Collects the voltages for the "ISA Detection" test in a modal dialog and hands them back through
 * the package-visible fields result and selectedValues. The dialog has two tabs. The automatic tab
 * is built from the injector's ISA string as a three-row table of classes, voltages and codes. The
 * manual tab offers minimum, maximum and step combos over 70 to 180 volts. On Run, DialogListener
 * builds the voltage list from whichever tab is selected, sorts it descending, stores it and
 * closes with result 1. Cancel, Escape and the window close button all close with result 0, while
 * the purge and heat checkboxes push their state to the injector at once and mirror it into
 * checkboxes owned by the caller.
 */
package app.injector.ui;

import java.util.ArrayList;
import java.util.List;

import app.ui.Injector;
import app.ui.SwingHelper;

/**@рус
 * Диалоговое окно FrdISADetection - используется для задания параметров теста "ISA Detection".
 */
public class FrdISADetection extends javax.swing.JDialog {
	//
	private final Injector injector;
	//
	int[] selectedValues = new int[] {};
	/**
	 * Voltage strings from the second '+' section of the ISA string, parsed on Run when the
	 * automatic tab is selected. They are assigned as soon as three sections exist, even if the
	 * later 16-entry check fails; in that case the automatic tab is disabled and never reads them.
	 */
	private String[] voltageValues = new String[] {};
	//
	private final class DialogListener implements java.awt.event.ActionListener, java.awt.event.WindowListener {
		// copy owner dialog reference:
		private FrdISADetection dialog = FrdISADetection.this;
		//
		public DialogListener() {
		}

		@Override
		public void actionPerformed(java.awt.event.ActionEvent e) {
			// Run: the list is built from the selected tab, and the dialog closes only if the list
			// could be built without a validation error.
			if (e.getSource() == dialog.runButton) {
				java.util.ArrayList<Integer> selectedValues = new java.util.ArrayList<Integer>();
				// Index 0 is the automatic tab, which takes its voltages from the ISA table rather
				// than from the combos.
				if (dialog.tabs.getSelectedIndex() == 0) {
					for (int i = 0; i < dialog.voltageValues.length; i++) {
						try {
							// Entries that do not parse as integers are skipped without notice, so
							// {"100","x","120"} yields [100, 120].
							selectedValues.add(Integer.parseInt(dialog.voltageValues[i]));
						}
						catch (Exception ignored) {}
					}
				}
				else {
					// An index of -1 means the combo's current item is not one of its list
					// entries. The dialog stays open and focus returns to the offending combo.
					if (dialog.minVoltageCombo.getSelectedIndex() < 0) { // not selected
						javax.swing.JOptionPane.showMessageDialog(null, "Неверное значение минимального напряжения!",
								"Запуск теста:", javax.swing.JOptionPane.ERROR_MESSAGE);
						dialog.minVoltageCombo.requestFocusInWindow();
						return; // exit without closing
					}
					if (dialog.maxVoltageCombo.getSelectedIndex() < 0) { // not selected
						javax.swing.JOptionPane.showMessageDialog(null, "Неверное значение максимального напряжения!",
								"Запуск теста:", javax.swing.JOptionPane.ERROR_MESSAGE);
						dialog.maxVoltageCombo.requestFocusInWindow();
						return; // exit without closing
					}
					if (dialog.stepCombo.getSelectedIndex() < 0) { // not selected
						javax.swing.JOptionPane.showMessageDialog(null, "Неверное значение шага напряжения!",
								"Запуск теста:", javax.swing.JOptionPane.ERROR_MESSAGE);
						dialog.stepCombo.requestFocusInWindow();
						return; // exit without closing
					}
					//
					if ((int)dialog.minVoltageCombo.getSelectedItem() > (int)dialog.maxVoltageCombo.getSelectedItem()) { // empty range
						javax.swing.JOptionPane.showMessageDialog(null, "Неверное значение минимального напряжения!",
								"Запуск теста:", javax.swing.JOptionPane.ERROR_MESSAGE);
						dialog.minVoltageCombo.requestFocusInWindow();
						return; // exit without closing
					}
					// The bounds and the step are read from the combos on every pass. With min 90,
					// max 135 and step 3 this gives 90, 93, ..., 135 (16 values); with step 5 it
					// gives 90 to 135 (10 values). The last value is dropped when the step does
					// not land on max exactly.
					for (int v = (int)dialog.minVoltageCombo.getSelectedItem(); v <= (int)dialog.maxVoltageCombo.getSelectedItem();
							v += (int)dialog.stepCombo.getSelectedItem()) {
						selectedValues.add(v);
					}
				}
				// sort reversed:
				java.util.Collections.sort(selectedValues, java.util.Collections.reverseOrder());
				// After the descending sort, 90..135 becomes 135..90. The list is copied into a
				// new int array that replaces any earlier one, and close(1) then marks the run as
				// accepted.
				dialog.selectedValues = new int[selectedValues.size()];
				for (int i = 0; i < dialog.selectedValues.length; i++)
					dialog.selectedValues[i] = selectedValues.get(i);
				//
				dialog.close(1);
			}
			else
			if (e.getSource() == dialog.cancelButton) {
				// Cancel leaves selectedValues as it was and sets result to 0.
				dialog.close(0);
			}
			else
			if (e.getSource() == dialog.purgeCheckBox) {
				// The purge state goes to the injector at once, not on Run, so it takes effect
				// even if the dialog is then cancelled. The caller's checkbox is updated to match.
				if (dialog.injector != null)
					dialog.injector.setBlowing(dialog.purgeCheckBox.isSelected());
				dialog.purgeStateBox.setSelected(dialog.purgeCheckBox.isSelected());
			}
			else
			if (e.getSource() == dialog.heatCheckBox) {
				// The heat checkbox follows the same pattern as purge: injector first (when
				// present), then the caller's mirror box.
				if (dialog.injector != null)
					dialog.injector.setWarming(dialog.heatCheckBox.isSelected());
				dialog.heatStateBox.setSelected(dialog.heatCheckBox.isSelected());
			}
		}

		@Override
		public void windowActivated(java.awt.event.WindowEvent e) {
		}

		@Override
		public void windowClosed(java.awt.event.WindowEvent e) {
		}

		/**
		 * The close button goes through close(0), so a window closed this way counts as a cancel.
		 */
		@Override
		public void windowClosing(java.awt.event.WindowEvent e) {
			if (e.getSource() == dialog) {
				// close dialog:
				dialog.close(0);
			}
		}

		@Override
		public void windowDeactivated(java.awt.event.WindowEvent e) {
		}

		@Override
		public void windowDeiconified(java.awt.event.WindowEvent e) {
		}

		@Override
		public void windowIconified(java.awt.event.WindowEvent e) {
		}

		@Override
		public void windowOpened(java.awt.event.WindowEvent e) {
		}
	}

	// close dialog:
	private void close(int result) {
		// result is stored before hiding so that it is already set when the caller's blocking
		// setVisible(true) returns. dispose then releases the window's resources.
		this.result = result;
		this.setVisible(false);
		this.dispose();
	}

	/**
	 * Caller-owned checkbox that mirrors this dialog's purge checkbox.
	 */
	private javax.swing.JCheckBox purgeStateBox;

	/**
	 * Caller-owned checkbox that mirrors this dialog's heat checkbox.
	 */
	private javax.swing.JCheckBox heatStateBox;

	/**
	 * Builds the dialog as modal over parent. It fills the voltage range, creates the components,
	 * loads the combos, builds the ISA table if the string is valid, binds Escape, then packs. The
	 * injector must not be null here, because getIsa() is called on it without a check.
	 */
	public FrdISADetection(java.awt.Frame parent, Injector injector, javax.swing.JCheckBox heatStateBox,
			javax.swing.JCheckBox purgeStateBox) {
		super(parent, true);
		this.heatStateBox = heatStateBox;
		this.purgeStateBox = purgeStateBox;
		// The range runs from 70 to 180 inclusive, which is 111 values. It backs both the min and
		// max models, so it must be filled before those combos are shown.
		for (int i = 70; i <= 180; i++) {
			this.voltageRange.add(i);
		}
		this.injector = injector;
		// initComponents must come first, because every following line uses components it creates.
		initComponents();
		// The dialog checkboxes take the caller's state, replacing the true set in initComponents.
		purgeCheckBox.setSelected(purgeStateBox.isSelected());
		heatCheckBox.setSelected(heatStateBox.isSelected());
		// The Integer models replace the String ones from initComponents, so the (int) casts in
		// the Run handler receive Integer items. The default 90 sits at index 20 (90 - 70) and 135
		// at index 65.
		minVoltageCombo.setModel(minVoltageModel);
		minVoltageCombo.setSelectedItem(90);
		maxVoltageCombo.setModel(maxVoltageModel);
		maxVoltageCombo.setSelectedItem(135);
		// The steps are listed from 5 down to 1, and the default is 3.
		stepCombo.setModel(new javax.swing.DefaultComboBoxModel(new Integer[] { 5, 4, 3, 2, 1 }));
		stepCombo.setSelectedItem(3);
		SwingHelper.setupAutoCompleteCombo(stepCombo);
		SwingHelper.setupAutoCompleteCombo(maxVoltageCombo);
		SwingHelper.setupAutoCompleteCombo(minVoltageCombo);
		//
		boolean isaFlag = false;
		// The expected format is three '+'-separated sections: classes, voltages and codes, each
		// with 16 ';'-separated entries. Sections after the third are ignored.
		if (injector.getIsa() != null && !injector.getIsa().isEmpty()) {
			// get ISA table data:
			String[] params = injector.getIsa().split("\\+");
			if (params.length >= 3) {
				String[] classes = params[0].split("\\;");
				voltageValues = params[1].split("\\;");
				String[] codes = params[2].split("\\;");
				// If any section has a count other than 16, no table is built and isaFlag stays
				// false.
				if (classes.length == 16 && voltageValues.length == 16 && codes.length == 16) {
					// create labels in table:
					for (int i = 0; i < 16; i++) {
						// Column 0 of each row holds a right-aligned title and the 16 entries fill
						// columns 1 to 16. Row 0 holds classes, row 1 voltages and row 2 codes.
						if (i == 0) { // create title
							javax.swing.JLabel l = new javax.swing.JLabel();
							l.setText("Класс");
							l.setFont(l.getFont().deriveFont(l.getFont().getStyle() | java.awt.Font.BOLD,
									l.getFont().getSize() + 2));
							l.setHorizontalAlignment(javax.swing.SwingConstants.TRAILING);
							java.awt.GridBagConstraints gridBagConstraints = new java.awt.GridBagConstraints();
							gridBagConstraints.gridx = i;
							gridBagConstraints.gridy = 0;
							gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
							gridBagConstraints.anchor = java.awt.GridBagConstraints.SOUTH;
							gridBagConstraints.weightx = 1;
							gridBagConstraints.weighty = 0;
							gridBagConstraints.insets = new java.awt.Insets(3, 3, 3, 3);
							this.autoPanel.add(l, gridBagConstraints);
						}
						// Each cell is a bold label two points larger than the default font, with
						// a lowered bevel border.
						javax.swing.JLabel l = new javax.swing.JLabel();
						l.setText(classes[i]);
						l.setFont(l.getFont().deriveFont(l.getFont().getStyle() | java.awt.Font.BOLD,
								l.getFont().getSize() + 2));
						l.setHorizontalAlignment(javax.swing.SwingConstants.CENTER);
						l.setBorder(new javax.swing.border.SoftBevelBorder(javax.swing.border.BevelBorder.LOWERED));
						java.awt.GridBagConstraints gridBagConstraints = new java.awt.GridBagConstraints();
						gridBagConstraints.gridx = i + 1;
						gridBagConstraints.gridy = 0;
						gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
						gridBagConstraints.anchor = java.awt.GridBagConstraints.SOUTH;
						gridBagConstraints.weightx = 1;
						gridBagConstraints.weighty = 0;
						gridBagConstraints.insets = new java.awt.Insets(3, 3, 3, 3);
						this.autoPanel.add(l, gridBagConstraints);
					}
					for (int i = 0; i < 16; i++) {
						if (i == 0) { // create title
							javax.swing.JLabel l = new javax.swing.JLabel();
							l.setText("Напряжение");
							l.setFont(l.getFont().deriveFont(l.getFont().getStyle() | java.awt.Font.BOLD,
									l.getFont().getSize() + 2));
							l.setHorizontalAlignment(javax.swing.SwingConstants.TRAILING);
							java.awt.GridBagConstraints gridBagConstraints = new java.awt.GridBagConstraints();
							gridBagConstraints.gridx = i;
							gridBagConstraints.gridy = 1;
							gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
							gridBagConstraints.anchor = java.awt.GridBagConstraints.SOUTH;
							gridBagConstraints.weightx = 1;
							gridBagConstraints.weighty = 0;
							gridBagConstraints.insets = new java.awt.Insets(3, 3, 3, 3);
							this.autoPanel.add(l, gridBagConstraints);
						}
						javax.swing.JLabel l = new javax.swing.JLabel();
						l.setText(voltageValues[i]);
						l.setFont(l.getFont().deriveFont(l.getFont().getStyle() | java.awt.Font.BOLD,
								l.getFont().getSize() + 2));
						l.setHorizontalAlignment(javax.swing.SwingConstants.CENTER);
						l.setBorder(new javax.swing.border.SoftBevelBorder(javax.swing.border.BevelBorder.LOWERED));
						java.awt.GridBagConstraints gridBagConstraints = new java.awt.GridBagConstraints();
						gridBagConstraints.gridx = i + 1;
						gridBagConstraints.gridy = 1;
						gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
						gridBagConstraints.anchor = java.awt.GridBagConstraints.SOUTH;
						// ipadx adds 8 pixels of width to the voltage and code cells; class cells
						// get none.
						gridBagConstraints.ipadx = 8;
						gridBagConstraints.weightx = 1;
						gridBagConstraints.weighty = 0;
						gridBagConstraints.insets = new java.awt.Insets(3, 3, 3, 3);
						this.autoPanel.add(l, gridBagConstraints);
					}
					for (int i = 0; i < 16; i++) {
						if (i == 0) { // create title
							javax.swing.JLabel l = new javax.swing.JLabel();
							l.setText("Код");
							l.setFont(l.getFont().deriveFont(l.getFont().getStyle() | java.awt.Font.BOLD,
									l.getFont().getSize() + 2));
							l.setHorizontalAlignment(javax.swing.SwingConstants.TRAILING);
							java.awt.GridBagConstraints gridBagConstraints = new java.awt.GridBagConstraints();
							gridBagConstraints.gridx = i;
							gridBagConstraints.gridy = 2;
							gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
							gridBagConstraints.anchor = java.awt.GridBagConstraints.SOUTH;
							gridBagConstraints.ipadx = 8;
							gridBagConstraints.weightx = 1;
							gridBagConstraints.weighty = 0;
							gridBagConstraints.insets = new java.awt.Insets(3, 3, 3, 3);
							this.autoPanel.add(l, gridBagConstraints);
						}
						javax.swing.JLabel l = new javax.swing.JLabel();
						l.setText(codes[i]);
						l.setFont(l.getFont().deriveFont(l.getFont().getStyle() | java.awt.Font.BOLD,
								l.getFont().getSize() + 2));
						l.setHorizontalAlignment(javax.swing.SwingConstants.CENTER);
						l.setBorder(new javax.swing.border.SoftBevelBorder(javax.swing.border.BevelBorder.LOWERED));
						java.awt.GridBagConstraints gridBagConstraints = new java.awt.GridBagConstraints();
						gridBagConstraints.gridx = i + 1;
						gridBagConstraints.gridy = 2;
						gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
						gridBagConstraints.anchor = java.awt.GridBagConstraints.SOUTH;
						gridBagConstraints.ipadx = 8;
						gridBagConstraints.weightx = 1;
						gridBagConstraints.weighty = 0;
						gridBagConstraints.insets = new java.awt.Insets(3, 3, 3, 3);
						this.autoPanel.add(l, gridBagConstraints);
					}
					// isaFlag is set only after all three rows are built, and it enables the
					// automatic tab.
					isaFlag = true;
				}
			}
		}
		//
		this.tabs.setEnabledAt(0, isaFlag);
		// Without a valid table the automatic tab is disabled and the manual tab opens instead, so
		// Run always starts on an enabled tab.
		this.tabs.setSelectedIndex(isaFlag ? 0 : 1); // select the first enabled tab

		// add action on 'Escape' key:
		String cancelName = "cancel";
		// The binding sits on the root pane with WHEN_ANCESTOR_OF_FOCUSED_COMPONENT, so Escape
		// cancels whichever child has focus.
		javax.swing.InputMap inputMap = this.getRootPane()
				.getInputMap(javax.swing.JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);
		inputMap.put(javax.swing.KeyStroke.getKeyStroke(java.awt.event.KeyEvent.VK_ESCAPE, 0), cancelName);
		javax.swing.ActionMap actionMap = this.getRootPane().getActionMap();
		actionMap.put(cancelName, new javax.swing.AbstractAction() {
			@Override
			public void actionPerformed(java.awt.event.ActionEvent e) {
				FrdISADetection.this.close(0);
			}
		});
		// pack comes after the table labels are added, so the size fits the table and replaces the
		// fixed size from initComponents. Centering on parent then replaces the screen centering.
		this.pack();
		this.setLocationRelativeTo(parent);
	}

	/**
	 * Shared integer list for both voltage combos, filled by the constructor.
	 */
	private List<Integer> voltageRange = new ArrayList<>();
	/**
	 * Only the reading methods are overridden, so the items come from voltageRange while
	 * DefaultComboBoxModel keeps the selected item. The min and max combos therefore show the same
	 * list but keep separate selections.
	 */
	private final javax.swing.DefaultComboBoxModel minVoltageModel = new javax.swing.DefaultComboBoxModel() {
		@Override
		public final Object getElementAt(int index) {
			return voltageRange.get(index);
		}

		@Override
		public final int getSize() {
			return voltageRange.size();
		}
	};
	/**
	 * This model matches minVoltageModel and reads the same list, so a change to voltageRange
	 * shows in both combos.
	 */
	private final javax.swing.DefaultComboBoxModel maxVoltageModel = new javax.swing.DefaultComboBoxModel() {
		@Override
		public final Object getElementAt(int index) {
			return voltageRange.get(index);
		}

		@Override
		public final int getSize() {
			return voltageRange.size();
		}
	};

	// результат диалогового окна: >0-выбраны параметры ISA Detection , 0-отмена запуска тестов:
	int result = 0;
	
	private javax.swing.JButton cancelButton;
	private javax.swing.JCheckBox purgeCheckBox;
	private javax.swing.JComboBox maxVoltageCombo;
	private javax.swing.JComboBox minVoltageCombo;
	private javax.swing.JComboBox stepCombo;
	private javax.swing.JCheckBox heatCheckBox;
	private javax.swing.JLabel minVoltageLabel;
	private javax.swing.JLabel maxVoltageLabel;
	private javax.swing.JLabel stepLabel;
	private javax.swing.JLabel maxVoltageUnitLabel;
	private javax.swing.JLabel stepUnitLabel;
	private javax.swing.JLabel minVoltageUnitLabel;
	private javax.swing.JLabel statusLabel;
	private javax.swing.JTabbedPane tabs;
	private javax.swing.JButton runButton;
	private javax.swing.JPanel autoPanel;
	private javax.swing.JPanel manualPanel;

	/**
	 * Creates and lays out the components. The tabs fill row 0 across both columns, the purge and
	 * heat checkboxes sit in row 1, and Run and Cancel sit in row 2.
	 */
	private void initComponents() {
		tabs = new javax.swing.JTabbedPane();
		autoPanel = new javax.swing.JPanel();
		manualPanel = new javax.swing.JPanel();
		minVoltageCombo = new javax.swing.JComboBox<>();
		maxVoltageCombo = new javax.swing.JComboBox<>();
		stepCombo = new javax.swing.JComboBox<>();
		maxVoltageLabel = new javax.swing.JLabel();
		minVoltageLabel = new javax.swing.JLabel();
		stepLabel = new javax.swing.JLabel();
		maxVoltageUnitLabel = new javax.swing.JLabel();
		stepUnitLabel = new javax.swing.JLabel();
		minVoltageUnitLabel = new javax.swing.JLabel();
		statusLabel = new javax.swing.JLabel();
		runButton = new javax.swing.JButton();
		cancelButton = new javax.swing.JButton();
		purgeCheckBox = new javax.swing.JCheckBox();
		heatCheckBox = new javax.swing.JCheckBox();
		DialogListener dl = new DialogListener();
		// A dispose on close alone would not set result, so the window listener added below routes
		// closing through close(0).
		this.setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
		this.setAlwaysOnTop(true);
		this.setLocationByPlatform(true);
		this.setModalityType(java.awt.Dialog.ModalityType.APPLICATION_MODAL);
		this.setResizable(false);
		this.addWindowListener(dl);
		getContentPane().setLayout(new java.awt.GridBagLayout());
		//
		autoPanel.setBorder(javax.swing.BorderFactory.createTitledBorder("Параметры ISA Detection:"));
		// autoPanel starts empty; the constructor adds the ISA labels to it.
		autoPanel.setLayout(new java.awt.GridBagLayout());
		tabs.addTab("Автоматический режим", autoPanel);
		//
		manualPanel.setBorder(javax.swing.BorderFactory.createTitledBorder("Параметры ISA Detection:"));
		manualPanel.setLayout(new java.awt.GridBagLayout());
		// The manual panel is a three-column grid: label in column 0, combo in column 1 and unit
		// in column 2, with rows 0 to 2 for min, max and step.
		minVoltageCombo
				.setModel(new javax.swing.DefaultComboBoxModel<>(new String[] { "Item 1", "Item 2", "Item 3", "Item 4" }));
		java.awt.GridBagConstraints gridBagConstraints = new java.awt.GridBagConstraints();
		gridBagConstraints.gridx = 1;
		gridBagConstraints.gridy = 0;
		gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
		manualPanel.add(minVoltageCombo, gridBagConstraints);
		//
		maxVoltageCombo
				.setModel(new javax.swing.DefaultComboBoxModel<>(new String[] { "Item 1", "Item 2", "Item 3", "Item 4" }));
		gridBagConstraints = new java.awt.GridBagConstraints();
		gridBagConstraints.gridx = 1;
		gridBagConstraints.gridy = 1;
		gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
		manualPanel.add(maxVoltageCombo, gridBagConstraints);
		//
		stepCombo.setModel(new javax.swing.DefaultComboBoxModel<>(new String[] { "Item 1", "Item 2", "Item 3", "Item 4" }));
		gridBagConstraints = new java.awt.GridBagConstraints();
		gridBagConstraints.gridx = 1;
		gridBagConstraints.gridy = 2;
		gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
		manualPanel.add(stepCombo, gridBagConstraints);
		//
		maxVoltageLabel.setHorizontalAlignment(javax.swing.SwingConstants.TRAILING);
		maxVoltageLabel.setText("Максимальное напряжение");
		gridBagConstraints = new java.awt.GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 1;
		gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
		manualPanel.add(maxVoltageLabel, gridBagConstraints);
		//
		minVoltageLabel.setHorizontalAlignment(javax.swing.SwingConstants.TRAILING);
		minVoltageLabel.setText("Минимальное напряжение");
		gridBagConstraints = new java.awt.GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 0;
		gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
		manualPanel.add(minVoltageLabel, gridBagConstraints);
		//
		stepLabel.setHorizontalAlignment(javax.swing.SwingConstants.TRAILING);
		stepLabel.setText("Шаг");
		gridBagConstraints = new java.awt.GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 2;
		gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
		manualPanel.add(stepLabel, gridBagConstraints);
		//
		maxVoltageUnitLabel.setFont(maxVoltageUnitLabel.getFont()
				.deriveFont(maxVoltageUnitLabel.getFont().getStyle() | java.awt.Font.BOLD));
		maxVoltageUnitLabel.setText("Вольт");
		gridBagConstraints = new java.awt.GridBagConstraints();
		gridBagConstraints.gridx = 2;
		gridBagConstraints.gridy = 1;
		gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
		manualPanel.add(maxVoltageUnitLabel, gridBagConstraints);
		//
		stepUnitLabel
				.setFont(stepUnitLabel.getFont().deriveFont(stepUnitLabel.getFont().getStyle() | java.awt.Font.BOLD));
		stepUnitLabel.setText("Вольт");
		gridBagConstraints = new java.awt.GridBagConstraints();
		gridBagConstraints.gridx = 2;
		gridBagConstraints.gridy = 2;
		gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
		manualPanel.add(stepUnitLabel, gridBagConstraints);
		//
		minVoltageUnitLabel.setFont(minVoltageUnitLabel.getFont()
				.deriveFont(minVoltageUnitLabel.getFont().getStyle() | java.awt.Font.BOLD));
		minVoltageUnitLabel.setText("Вольт");
		gridBagConstraints = new java.awt.GridBagConstraints();
		gridBagConstraints.gridx = 2;
		gridBagConstraints.gridy = 0;
		gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
		manualPanel.add(minVoltageUnitLabel, gridBagConstraints);
		//
		gridBagConstraints = new java.awt.GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 3;
		gridBagConstraints.gridwidth = 3;
		gridBagConstraints.fill = java.awt.GridBagConstraints.BOTH;
		gridBagConstraints.weightx = 1;
		gridBagConstraints.weighty = 1;
		manualPanel.add(statusLabel, gridBagConstraints); // dummy label for alignment
		//
		tabs.addTab("Ручной режим", manualPanel);
		//
		gridBagConstraints = new java.awt.GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 0;
		gridBagConstraints.gridwidth = 2;
		gridBagConstraints.fill = java.awt.GridBagConstraints.BOTH;
		gridBagConstraints.weightx = 1;
		gridBagConstraints.weighty = 1;
		getContentPane().add(tabs, gridBagConstraints);
		//
		runButton.setBackground(new java.awt.Color(102, 255, 102));
		// getResource returns null if the image is not on the classpath, and the ImageIcon
		// constructor then fails, so the icon file must be packaged.
		runButton.setIcon(new javax.swing.ImageIcon(this.getClass().getResource("/resources/sc26051.png"))); // NOI18N
		runButton.setText("Выполнить");
		runButton.addActionListener(dl);
		gridBagConstraints = new java.awt.GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 2;
		gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
		gridBagConstraints.anchor = java.awt.GridBagConstraints.SOUTH;
		gridBagConstraints.weightx = 1;
		gridBagConstraints.insets = new java.awt.Insets(3, 3, 3, 3);
		getContentPane().add(runButton, gridBagConstraints);
		// setup this button as default:
		this.getRootPane().setDefaultButton(this.runButton);
		//
		cancelButton.setBackground(new java.awt.Color(255, 153, 153));
		cancelButton.setIcon(
				new javax.swing.ImageIcon(this.getClass().getResource("/resources/dialog-cancel.png"))); // NOI18N
		cancelButton.setText("Отменить");
		cancelButton.addActionListener(dl);
		gridBagConstraints = new java.awt.GridBagConstraints();
		gridBagConstraints.gridx = 1;
		gridBagConstraints.gridy = 2;
		gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
		gridBagConstraints.anchor = java.awt.GridBagConstraints.SOUTH;
		gridBagConstraints.weightx = 1;
		gridBagConstraints.insets = new java.awt.Insets(3, 3, 3, 3);
		getContentPane().add(cancelButton, gridBagConstraints);
		//
		purgeCheckBox.setBackground(new java.awt.Color(153, 255, 255));
		// This initial true is replaced in the constructor by the caller's purge state.
		purgeCheckBox.setSelected(true);
		purgeCheckBox.setText("Продувка");
		purgeCheckBox.setHorizontalAlignment(javax.swing.SwingConstants.CENTER);
		purgeCheckBox.setOpaque(true);
		purgeCheckBox.addActionListener(dl);
		gridBagConstraints = new java.awt.GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 1;
		gridBagConstraints.fill = java.awt.GridBagConstraints.BOTH;
		gridBagConstraints.anchor = java.awt.GridBagConstraints.SOUTH;
		gridBagConstraints.weightx = 1;
		gridBagConstraints.insets = new java.awt.Insets(3, 3, 3, 3);
		getContentPane().add(purgeCheckBox, gridBagConstraints);
		//
		heatCheckBox.setBackground(new java.awt.Color(255, 204, 102));
		// This initial true is replaced in the constructor by the caller's heat state.
		heatCheckBox.setSelected(true);
		heatCheckBox.setText("Прогрев");
		heatCheckBox.setHorizontalAlignment(javax.swing.SwingConstants.CENTER);
		heatCheckBox.setOpaque(true);
		heatCheckBox.addActionListener(dl);
		gridBagConstraints = new java.awt.GridBagConstraints();
		gridBagConstraints.gridx = 1;
		gridBagConstraints.gridy = 1;
		gridBagConstraints.fill = java.awt.GridBagConstraints.BOTH;
		gridBagConstraints.anchor = java.awt.GridBagConstraints.SOUTH;
		gridBagConstraints.weightx = 1;
		gridBagConstraints.insets = new java.awt.Insets(3, 3, 3, 3);
		getContentPane().add(heatCheckBox, gridBagConstraints);
		//
		this.setSize(new java.awt.Dimension(396, 243));
		this.setLocationRelativeTo(null); // screen center
		//
	}

	// use Nimbus LookAndFeel if installed, then show the dialog:
	public static void main(String args[]) {
		// Nimbus is used if it is installed. If setting it fails, the error is logged and the
		// default look and feel stays in place.
		try {
			for (javax.swing.UIManager.LookAndFeelInfo info : javax.swing.UIManager.getInstalledLookAndFeels()) {
				if ("Nimbus".equals(info.getName())) {
					javax.swing.UIManager.setLookAndFeel(info.getClassName());
					break;
				}
			}
		} catch (ClassNotFoundException ex) {
			java.util.logging.Logger.getLogger(FrdISADetection.class.getName()).log(java.util.logging.Level.SEVERE, null,
					ex);
		} catch (InstantiationException ex) {
			java.util.logging.Logger.getLogger(FrdISADetection.class.getName()).log(java.util.logging.Level.SEVERE, null,
					ex);
		} catch (IllegalAccessException ex) {
			java.util.logging.Logger.getLogger(FrdISADetection.class.getName()).log(java.util.logging.Level.SEVERE, null,
					ex);
		} catch (javax.swing.UnsupportedLookAndFeelException ex) {
			java.util.logging.Logger.getLogger(FrdISADetection.class.getName()).log(java.util.logging.Level.SEVERE, null,
					ex);
		}
		// when dialog invoked - creates a new parent frame:
		java.awt.EventQueue.invokeLater(new Runnable() {
			@Override
			public void run() {
				// A standalone run uses a fresh Injector and unattached checkboxes, so the result
				// of getIsa() on that Injector decides whether the automatic tab is enabled.
				FrdISADetection dialog = new FrdISADetection(new javax.swing.JFrame(), new Injector(), new javax.swing.JCheckBox(), new javax.swing.JCheckBox());
				// This listener runs alongside DialogListener's windowClosing, so closing the
				// window first sets result 0 and then exits the JVM.
				dialog.addWindowListener(new java.awt.event.WindowAdapter() {
					@Override
					public void windowClosing(java.awt.event.WindowEvent e) {
						System.exit(0);
					}
				});
				dialog.setVisible(true);
			}
		});
	}
}

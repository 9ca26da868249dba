/*
 * Modal Swing editor for one PumpTest record. The constructor builds the widgets, copies the
 * record's values into them and shows one of three setting panels, chosen by the Pump's producer
 * and type. Save copies every widget back into the same PumpTest object and asks it to save
 * itself. Order matters: initComponents must run before any widget is touched, and the update
 * helpers must run after the values are loaded so that colours and enabled states match them.
 * Every way out goes through closeWithResult. It leaves 1 in result after a successful save and 0
 * after cancel, Escape, closing the window or a failed save.
 */
package ui.dialog;

import app.DatabaseManager2;

import app.ui.SwingHelper;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyEvent;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.text.DecimalFormat;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.DefaultComboBoxModel;
import javax.swing.DefaultListCellRenderer;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFormattedTextField;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.JTextField;
import javax.swing.JToggleButton;
import javax.swing.KeyStroke;
import javax.swing.SwingConstants;
import javax.swing.text.DefaultFormatterFactory;
import javax.swing.text.NumberFormatter;

import ui.pump.Pump;
import ui.pump.PumpTest;

public final class PumpTestDialog extends JDialog
		implements ActionListener, FocusListener, WindowListener, PropertyChangeListener {

	/************************************************************
	 ************************ Variables *************************
	 ************************************************************/

	/** ******************** my variables ******************** */
	private PumpTest test;

	/** ******************** generated variables ******************** */
	
	private ButtonGroup				primaryGroup, timingGroup;

	/**
	 * Ends the dialog with result 0 without writing anything into the test.
	 */
	private JButton					cancelButton;
	/**
	 * currentCheck and dutyCheck share primaryGroup, and angleCheck and timeCheck share
	 * timingGroup. Each ButtonGroup lets only one box of its pair be selected, so the pairs work
	 * like radio buttons that choose which value is stored.
	 */
	private JCheckBox				currentCheck, angleCheck, timeCheck, dutyCheck;
	/**
	 * Three fixed entries. Index 0 means not used, 1 stores eav 0 and 2 stores eav 1. The same
	 * index chooses the background colour.
	 */
	private JComboBox				eavBox;
	/**
	 * Formatted numeric fields. Their formatter and starting value of 0.0 are set in
	 * initComponents, and the constructor then replaces the value with the one from the test.
	 */
	private JFormattedTextField		amperageField, angle1Field, angle2Field,	dmv1Field, dmv2Field, dutyField, frequencyField;
	/**
	 * Holds the test item number. It is read back through its string form and parsed as an Integer
	 * on save.
	 */
	private JSpinner				itemSpinner;
	private JTextField				nameField;
	/**
	 * Whole-number fields for pressure, drive speed and the rail and pump quantities with their
	 * tolerances. Their values are passed to the test as Doubles, or as null when a field is
	 * empty.
	 */
	private JFormattedTextField		pressureField, pumpQuantField, pumpQuantVarField, railQuantField, railQuantVarField, speedField;
	/**
	 * Each toggle stands for one valve. The pair is encoded into a single valveNo on save, and
	 * updateValveToggles recolours and relabels both whenever either changes.
	 */
	private JToggleButton			valve1Toggle, valve2Toggle;

	private JLabel					rpmLabel, hzLabel, barLabel, valveOffLabel, valve2Label, performanceLabel,
									toleranceLabel, pumpLabel, railLabel, valve1Label;

	private JPanel					buttonPanel, mainPanel;
	private JLabel					amperageLabel, angleLabel, timeLabel,
									dutyLabel, frequencyLabel, dmv1Label, dmv2Label;
	private JLabel					numberLabel, nameLabel, pressureLabel, speedLabel,
									valve1StateLabel, valve2StateLabel, valveStateLabel;
	private JButton					saveButton;
	/**
	 * These four sub-panels are stacked in separate rows of mainPanel. The constructor hides two
	 * of injectionPanel, dmvPanel and valvePanel, so only the settings that fit the pump's model
	 * stay on screen.
	 */
	private JPanel					injectionPanel, dmvPanel, valvePanel, performancePanel;
	/**
	 * Outcome code that a caller can read once the modal dialog has closed. It stays 0 unless
	 * test.save() returned true, and then it becomes 1.
	 */
	public int						result		= 0;

	/************************************************************
	 ************************** Methods *************************
	 ************************************************************/

	public PumpTestDialog(final Frame parent, final Pump pump, final PumpTest test) {

		/**
		 * ********************
		 * MODAL
		 * ********************
		 */

		super(parent, true);
		
		// set test
		this.test = test;

		// set default number
		if (this.test.getItem() == null) {
			// A record without an item number gets the next one that DatabaseManager2 reports for
			// this test's pump ID. The spinner then starts on that number.
			this.test.setItem(DatabaseManager2.nextTestPumpItem(this.test.getPumpID()));
		}

		// set default name
		if (this.test.getName() == null || this.test.getName().isEmpty()) {
			// Gives an empty or missing name a visible placeholder, so the name field never starts
			// blank.
			this.test.setName("- - -");
		}

		// set title
		if (this.test.getID() == null) {
			// A test without an ID has not been stored yet, so the dialog is titled as a new
			// record; otherwise it is titled as an edit.
			this.setTitle("Добавление новой записи");
		} else {
			this.setTitle("Редактирование записи");
		}

		// generated code
		this.initComponents();

		// initialise components
		this.itemSpinner.setValue(this.test.getItem());
		// Overwrites the placeholder text that initComponents put into the field. The loaded
		// fields below likewise replace the 0.0 starting values.
		this.nameField.setText(this.test.getName());
		this.pressureField.setValue(this.test.getPressure());
		this.speedField.setValue(this.test.getSpeed());
		// Maps the stored eav to a combo index. null gives 0, eav 0 gives 1 and eav 1 gives 2. Any
		// other value, such as the -1 written for "not used", also gives 0. Save reverses this, so
		// index 1 gives 0, index 2 gives 1 and index 0 gives -1.
		this.eavBox.setSelectedIndex(this.test.getEav() == null ? 0 : this.test.getEav() == 0 || this.test.getEav() == 1 ? this.test.getEav() + 1 : 0);
		this.amperageField.setValue(this.test.getAmperage());
		this.dutyField.setValue(this.test.getDuty());
		// The duty box is ticked only for a stored non-zero duty. Because it shares primaryGroup
		// with currentCheck, ticking it clears currentCheck. When duty is null or 0.0,
		// currentCheck keeps the selection that initComponents gave it.
		this.dutyCheck.setSelected(this.test.getDuty() == null ? false : this.test.getDuty() != 0.0);
		this.frequencyField.setValue(this.test.getFrequency());
		// DMV values are shown truncated to int, so 12.7 appears as 12. Save then writes them back
		// as Doubles, 12.0 in this example.
		this.dmv1Field.setValue(this.test.getDmv1() == null ? 0 : this.test.getDmv1().intValue());
		this.dmv2Field.setValue(this.test.getDmv2() == null ? 0 : this.test.getDmv2().intValue());
		// Decodes valveNo: 0 turns both toggles on, 1 turns on only the first and 2 only the
		// second. null or any other value, such as -1, leaves both off. This check is true for 0
		// or 1.
		this.valve1Toggle.setSelected(this.test.getValveNo() == null ? false : this.test.getValveNo() == 0 || this.test.getValveNo() == 1);
		// This check is true for valveNo 0 or 2. For example, valveNo 2 leaves valve1Toggle off
		// and turns valve2Toggle on.
		this.valve2Toggle.setSelected(this.test.getValveNo() == null ? false : this.test.getValveNo() == 0 || this.test.getValveNo() == 2);
		this.angle1Field.setValue(this.test.getAngle1());
		this.angle2Field.setValue(this.test.getAngle2());
		// A stored non-zero angle2 selects the time mode. Because of timingGroup this clears
		// angleCheck. Otherwise angleCheck stays selected from initComponents, so the angle mode
		// is the default.
		this.timeCheck.setSelected(this.test.getAngle2() == null ? false : this.test.getAngle2() != 0.0);
		this.railQuantField.setValue(this.test.getQuantRail());
		this.railQuantVarField.setValue(this.test.getQuantRailVar());
		this.pumpQuantField.setValue(this.test.getQuantPump());
		this.pumpQuantVarField.setValue(this.test.getQuantPumpVar());

		/**
		 * ********************
		 * EVENTS
		 * ********************
		 */

		// cancel dialog, escape key
		final String cancelDialog = "cancel";
		// Binds Escape anywhere inside the dialog to the "cancel" action, so the keyboard can
		// cancel just like the cancel button and the window close box.
		this.getRootPane().getInputMap(getRootPane().WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put(
				KeyStroke.getKeyStroke((char) KeyEvent.VK_ESCAPE, 0), cancelDialog);
		// The action behind the Escape binding. It closes with result 0 and leaves the test
		// untouched.
		this.getRootPane().getActionMap().put(cancelDialog, new AbstractAction() {
			@Override
			public final void actionPerformed(final ActionEvent e) {
				closeWithResult(0);
			}
		});

		/**
		 * ********************
		 * INIT COMPONENTS
		 * ********************
		 */
		// color list renderer for EAV box
		this.eavBox.setRenderer(new ColorListCellRenderer());
		// The combo is made opaque so that the background colour set by updateEavColor is actually
		// painted.
		this.eavBox.setOpaque(true);
		// Colours the combo for the eav index loaded above. The selection was set before any
		// listener could react, so this first call is made by hand.
		this.updateEavColor();

		// pump model
		final String pumpProd = Pump.pumpProducer[pump.getProducer() - 1];
		final String pumpModel = Pump.pumpType[pump.getProducer() - 1][pump.getType() - 1];
		// The first matching producer and model shows only the valve toggles and the timing
		// fields. The second shows only the two DMV fields. Any other pump shows the current,
		// duty, frequency and eav settings.
		if (pumpProd.equals("DENSO") && pumpModel.equals("HP0")) {
			valvePanel.setVisible(true);
			dmvPanel.setVisible(false);
			injectionPanel.setVisible(false);
		} else if (pumpProd.equals("BOSCH") && pumpModel.equals("CP2")) {
			valvePanel.setVisible(false);
			dmvPanel.setVisible(true);
			injectionPanel.setVisible(false);
		} else {
			valvePanel.setVisible(false);
			dmvPanel.setVisible(false);
			injectionPanel.setVisible(true);
		}

		// These three helpers bring colours, labels and enabled states in line with the values
		// just loaded. Without them the toggles would keep the plain red from initComponents, and
		// the disabled time field would stay disabled even when time mode was loaded.
		this.updateValveToggles();
		this.updateTimingFields();
		this.updateInjectionFields();
		// Resizes the dialog to the preferred size of what is now visible, after two panels were
		// hidden. This replaces the fixed size set in initComponents.
		this.pack();
	}

	/**
	 * Single listener for every check box, toggle, combo and button. It picks the action by
	 * comparing the event source with each field and returns after the first match.
	 */
	@Override
	public final void actionPerformed(final ActionEvent ae) {

		// Both primaryGroup boxes go to the same refresh, because selecting one always clears the
		// other and both pairs of field and unit label must change together.
		if (ae.getSource() == this.currentCheck) {
			updateInjectionFields();
			return;
		}
		if (ae.getSource() == this.dutyCheck) {
			updateInjectionFields();
			return;
		}

		if (ae.getSource() == this.eavBox) {
			updateEavColor();
			return;
		}

		// Either toggle redraws both, since updateValveToggles sets the look of every toggle from
		// its own selected state.
		if (ae.getSource() == this.valve1Toggle) {
			this.updateValveToggles();
			return;
		}
		if (ae.getSource() == this.valve2Toggle) {
			this.updateValveToggles();
			return;
		}

		// Like the current and duty pair, the two timing boxes share one refresh that enables the
		// field of the selected mode and disables the other.
		if (ae.getSource() == this.angleCheck) {
			updateTimingFields();
			return;
		}
		if (ae.getSource() == this.timeCheck) {
			updateTimingFields();
			return;
		}

		// Save copies every widget back into the test object in place. Fields that are empty are
		// written as null. The test is changed in memory even when the later save() call fails.
		if (ae.getSource() == this.saveButton) {
			// The spinner value is taken through its string form, so any numeric model value that
			// prints as a whole number, such as 7, is accepted.
			test.setItem(Integer.valueOf(itemSpinner.getValue().toString()));
			// Trims surrounding spaces. An entry made only of spaces is stored as an empty name,
			// which the constructor shows as the placeholder the next time.
			test.setName(nameField.getText().trim());
			test.setPressure(pressureField.getValue() == null ? null
					: Double.valueOf(pressureField.getValue().toString()));
			test.setSpeed(speedField.getValue() == null ? null : Double.valueOf(speedField.
					getValue().toString()));
			// Combo index 1 gives eav 0 and index 2 gives eav 1. Index 0, meaning not used, is
			// stored as -1.
			test.setEav((eavBox.getSelectedIndex() == 1 || eavBox
					.getSelectedIndex() == 2) ? eavBox.getSelectedIndex() - 1 : -1);
			test.setFrequency(frequencyField.getValue() == null ? null
					: Double.valueOf(frequencyField.getValue().toString()));
			// Amperage is kept only while the current mode is selected. In duty mode it is stored
			// as null even if the field holds a number, and the duty is handled the same way in
			// reverse.
			test.setAmperage(this.currentCheck.isSelected() && this.amperageField.getValue() != null ? Double
					.valueOf(this.amperageField.getValue().toString()) : (Double) null);
			test.setDuty(this.dutyCheck.isSelected() && this.dutyField.getValue() != null ? Double
					.valueOf(this.dutyField.getValue().toString()) : (Double) null);
			test.setDmv1(dmv1Field.getValue() == null ? null : Double.valueOf(dmv1Field.getValue()
					.toString()));
			test.setDmv2(dmv2Field.getValue() == null ? null : Double.valueOf(dmv2Field.getValue()
					.toString()));
			// Encodes the toggles as one number. Both on gives 0, only the first gives 1, only the
			// second gives 2 and neither gives -1. For example, valve1 off and valve2 on takes the
			// second branch to 2.
			test.setValveNo((valve1Toggle.isSelected() || valve2Toggle
					.isSelected()) ? (valve1Toggle.isSelected() && valve2Toggle.isSelected() ? 0
					: valve1Toggle.isSelected() ? 1 : 2) : -1);
			// The angle and the time are stored as Integers parsed from the string form of the
			// field value. Only the field of the selected timing mode is stored; the other becomes
			// null.
			test.setAngle1(this.angleCheck.isSelected() && this.angle1Field.getValue() != null ? Integer
					.valueOf(this.angle1Field.getValue().toString()) : (Integer) null);
			test.setAngle2(this.timeCheck.isSelected() && this.angle2Field.getValue() != null ? Integer
					.valueOf(this.angle2Field.getValue().toString()) : (Integer) null);
			test.setQuantRail(railQuantField.getValue() == null ? null : Double
					.valueOf(railQuantField.getValue().toString()));
			test.setQuantRailVar(railQuantVarField.getValue() == null ? null : Double
					.valueOf(railQuantVarField.getValue().toString()));
			test.setQuantPump(pumpQuantField.getValue() == null ? null : Double
					.valueOf(pumpQuantField.getValue().toString()));
			test.setQuantPumpVar(pumpQuantVarField.getValue() == null ? null : Double
					.valueOf(pumpQuantVarField.getValue().toString()));

			// The dialog ends the same way on success and failure, and only result tells them
			// apart: 1 after a successful save, 0 otherwise.
			if (test.save()) {
				this.closeWithResult(1);
			} else {
				this.closeWithResult(0);
			}
			return;
		}

		if (ae.getSource() == this.cancelButton) {
			this.closeWithResult(0);
			return;
		}
	}

	/**
	 * Every editable field registers this listener. Each field's focus event is handed to the same
	 * SwingHelper call, and the checks differ only in which field they match.
	 */
	@Override
	public final void focusGained(final FocusEvent fe) {

		if (fe.getSource() == this.itemSpinner) {
			SwingHelper.selectAllOnFocus(fe);
			return;
		}

		if (fe.getSource() == this.nameField) {
			SwingHelper.selectAllOnFocus(fe);
			return;
		}

		if (fe.getSource() == this.pressureField) {
			SwingHelper.selectAllOnFocus(fe);
			return;
		}

		if (fe.getSource() == this.speedField) {
			SwingHelper.selectAllOnFocus(fe);
			return;
		}

		if (fe.getSource() == this.amperageField) {
			SwingHelper.selectAllOnFocus(fe);
			return;
		}

		if (fe.getSource() == this.dutyField) {
			SwingHelper.selectAllOnFocus(fe);
			return;
		}

		if (fe.getSource() == this.frequencyField) {
			SwingHelper.selectAllOnFocus(fe);
			return;
		}

		if (fe.getSource() == this.dmv1Field) {
			SwingHelper.selectAllOnFocus(fe);
			return;
		}

		if (fe.getSource() == this.dmv2Field) {
			SwingHelper.selectAllOnFocus(fe);
			return;
		}

		if (fe.getSource() == this.angle1Field) {
			SwingHelper.selectAllOnFocus(fe);
			return;
		}

		if (fe.getSource() == this.angle2Field) {
			SwingHelper.selectAllOnFocus(fe);
			return;
		}

		if (fe.getSource() == this.railQuantField) {
			SwingHelper.selectAllOnFocus(fe);
			return;
		}

		if (fe.getSource() == this.railQuantVarField) {
			SwingHelper.selectAllOnFocus(fe);
			return;
		}

		if (fe.getSource() == this.pumpQuantField) {
			SwingHelper.selectAllOnFocus(fe);
			return;
		}

		if (fe.getSource() == this.pumpQuantVarField) {
			SwingHelper.selectAllOnFocus(fe);
			return;
		}
	}

	@Override
	public final void focusLost(final FocusEvent fe) {
	}

	@Override
	public final void windowActivated(final WindowEvent e) {
	}

	@Override
	public final void windowClosed(final WindowEvent e) {
	}

	/**
	 * Closing the window counts as cancel. The result is set to 0 and the dialog is disposed, just
	 * as with the cancel button.
	 */
	@Override
	public final void windowClosing(final WindowEvent e) {
		if (e.getSource() == this) {
			this.closeWithResult(0);
			return;
		}
	}

	@Override
	public final void windowDeactivated(final WindowEvent e) {
	}

	@Override
	public final void windowDeiconified(final WindowEvent e) {
	}

	@Override
	public final void windowIconified(final WindowEvent e) {
	}

	@Override
	public final void windowOpened(final WindowEvent e) {
	}

	/**
	 * ********************
	 * PROPERTY CHANGE
	 * ********************
	 */

	@Override
	public final void propertyChange(final PropertyChangeEvent pce) {
		pce.getSource();
	}

	/********************************************************************
	 * ****************************** TOOLS ******************************
	 *********************************************************************/

	/**
	 * ********************
	 * CHECK BOXES
	 * ********************
	 */

	private void updateValveToggles() {

		// create array of toggle switches
		final JToggleButton[] toggles = { this.valve1Toggle, this.valve2Toggle };

		// Sets the look of each toggle from its own selected state. On gives darker green and the
		// same "on" text the eav combo uses; off gives darker red and the "off" text.
		for (int i = 0; i < toggles.length; i++) {

			// set toggle colour and text
			if (toggles[i].isSelected()) {
				toggles[i].setBackground(Color.GREEN.darker());
				toggles[i].setText("Включено");
			} else {
				toggles[i].setBackground(Color.RED.darker());
				toggles[i].setText("Отключено");
			}

		}

	}

	/**
	 * Enables only the field and unit label of the selected timing mode. The field of the mode
	 * that is not selected still keeps its value, but save stores null for it.
	 */
	private void updateTimingFields() {

		// enable/disable timing (time, angle) fields
		this.angle2Field.setEnabled(this.timeCheck.isSelected());
		this.timeLabel.setEnabled(this.timeCheck.isSelected());
		this.angle1Field.setEnabled(this.angleCheck.isSelected());
		this.angleLabel.setEnabled(this.angleCheck.isSelected());

	}

	/**
	 * Same rule for the current and duty pair: the field and unit label of the selected box are
	 * enabled, and those of the other box are greyed out.
	 */
	private void updateInjectionFields() {

		// enable/disable current, duty fields
		this.amperageField.setEnabled(this.currentCheck.isSelected());
		this.amperageLabel.setEnabled(this.currentCheck.isSelected());
		this.dutyField.setEnabled(this.dutyCheck.isSelected());
		this.dutyLabel.setEnabled(this.dutyCheck.isSelected());

	}

	/**
	 * Colours the closed combo by its index: 1 is darker red, 2 is darker green, and 0 or no
	 * selection at all is darker light grey. The dropdown rows are coloured by
	 * ColorListCellRenderer with the same scheme.
	 */
	private void updateEavColor() {
		if (eavBox.getSelectedIndex() == 1) {
			eavBox.setBackground(Color.RED.darker());
		} else if (eavBox.getSelectedIndex() == 2) {
			eavBox.setBackground(Color.GREEN.darker());
		} else {
			eavBox.setBackground(Color.LIGHT_GRAY.darker());
		}
		System.out.println(eavBox.getSelectedIndex());
	}
	
	/**
	 * Stores the outcome before hiding the dialog. A caller blocked in the modal setVisible(true)
	 * therefore finds result already set when control comes back. dispose then frees the window's
	 * resources.
	 */
	private void closeWithResult(final int r) {
		result = r;
		setVisible(false);
		dispose();
	}

	/************************************************************
	 * This method is called from within the constructor to
	 * initialize the form.
	 ************************************************************/

	@SuppressWarnings("unchecked")
  private void initComponents() {

	// Builds the whole widget tree. The constructor must call this before it reads or writes any
	// field, because until then every widget field is null.
	primaryGroup = new ButtonGroup();
	timingGroup = new ButtonGroup();
	mainPanel = new JPanel();
	numberLabel = new JLabel();
	itemSpinner = new JSpinner();
	nameLabel = new JLabel();
	nameField = new JTextField();
	pressureLabel = new JLabel();
	pressureField = new JFormattedTextField();
	speedLabel = new JLabel();
	speedField = new JFormattedTextField();
	rpmLabel = new JLabel();
	barLabel = new JLabel();
	injectionPanel = new JPanel();
	currentCheck = new JCheckBox();
	amperageField = new JFormattedTextField();
	amperageLabel = new JLabel();
	dutyCheck = new JCheckBox();
	dutyField = new JFormattedTextField();
	dutyLabel = new JLabel();
	frequencyLabel = new JLabel();
	frequencyField = new JFormattedTextField();
	hzLabel = new JLabel();
	valveOffLabel = new JLabel();
	eavBox = new JComboBox<>();
	dmvPanel = new JPanel();
	dmv1Field = new JFormattedTextField();
	dmv1Label = new JLabel();
	valve2Label = new JLabel();
	valve1Label = new JLabel();
	dmv2Field = new JFormattedTextField();
	dmv2Label = new JLabel();
	valvePanel = new JPanel();
	valveStateLabel = new JLabel();
	valve1StateLabel = new JLabel();
	valve1Toggle = new JToggleButton();
	valve2StateLabel = new JLabel();
	valve2Toggle = new JToggleButton();
	angleCheck = new JCheckBox();
	angle1Field = new JFormattedTextField();
	angle2Field = new JFormattedTextField();
	angleLabel = new JLabel();
	timeCheck = new JCheckBox();
	timeLabel = new JLabel();
	performancePanel = new JPanel();
	performanceLabel = new JLabel();
	toleranceLabel = new JLabel();
	railQuantField = new JFormattedTextField();
	railQuantVarField = new JFormattedTextField();
	pumpQuantField = new JFormattedTextField();
	pumpQuantVarField = new JFormattedTextField();
	pumpLabel = new JLabel();
	railLabel = new JLabel();
	buttonPanel = new JPanel();
	saveButton = new JButton();
	cancelButton = new JButton();

	// The dialog listens to its own window events so that windowClosing can turn the close box
	// into a cancel.
	addWindowListener(this);

	getContentPane().setLayout(new GridBagLayout());

	mainPanel.setBorder(BorderFactory.createTitledBorder("Тест"));
	mainPanel.setLayout(new GridBagLayout());

	numberLabel.setText("Номер");
	GridBagConstraints gridBagConstraints = new GridBagConstraints();
	gridBagConstraints.gridx = 0;
	gridBagConstraints.gridy = 0;
	gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
	gridBagConstraints.anchor = GridBagConstraints.WEST;
	gridBagConstraints.insets = new Insets(3, 3, 3, 3);
	// mainPanel rows: 0 and 1 hold the item number and name, row 2 holds speed and pressure, rows
	// 4 to 9 hold the three setting panels stacked one above another, and row 10 holds the
	// performance panel.
	mainPanel.add(numberLabel, gridBagConstraints);

	itemSpinner.addFocusListener(this);
	GridBagConstraints gridBagConstraints_1 = new GridBagConstraints();
	gridBagConstraints_1.gridx = 0;
	gridBagConstraints_1.gridy = 1;
	gridBagConstraints_1.gridwidth = 2;
	gridBagConstraints_1.fill = GridBagConstraints.HORIZONTAL;
	gridBagConstraints_1.anchor = GridBagConstraints.WEST;
	gridBagConstraints_1.insets = new Insets(3, 3, 3, 3);
	mainPanel.add(itemSpinner, gridBagConstraints_1);

	nameLabel.setText("Наименование");
	GridBagConstraints gridBagConstraints_2 = new GridBagConstraints();
	gridBagConstraints_2.gridx = 2;
	gridBagConstraints_2.gridy = 0;
	gridBagConstraints_2.gridwidth = 5;
	gridBagConstraints_2.fill = GridBagConstraints.HORIZONTAL;
	gridBagConstraints_2.anchor = GridBagConstraints.WEST;
	gridBagConstraints_2.insets = new Insets(3, 3, 3, 3);
	mainPanel.add(nameLabel, gridBagConstraints_2);

	nameField.setText("...");
	nameField.addFocusListener(this);
	GridBagConstraints gridBagConstraints_3 = new GridBagConstraints();
	gridBagConstraints_3.gridx = 2;
	gridBagConstraints_3.gridy = 1;
	gridBagConstraints_3.gridwidth = 5;
	gridBagConstraints_3.fill = GridBagConstraints.HORIZONTAL;
	gridBagConstraints_3.weightx = 1.0;
	gridBagConstraints_3.insets = new Insets(3, 3, 3, 3);
	mainPanel.add(nameField, gridBagConstraints_3);

	pressureLabel.setHorizontalAlignment(SwingConstants.TRAILING);
	pressureLabel.setText("Давление");
	GridBagConstraints gridBagConstraints_4 = new GridBagConstraints();
	gridBagConstraints_4.gridx = 4;
	gridBagConstraints_4.gridy = 2;
	gridBagConstraints_4.fill = GridBagConstraints.HORIZONTAL;
	gridBagConstraints_4.insets = new Insets(3, 3, 3, 3);
	mainPanel.add(pressureLabel, gridBagConstraints_4);

	// "#0" shows whole numbers only, so a pressure of 1350.6 is displayed as 1351 under the
	// pattern's default rounding. Once an edit is committed, the formatter supplies the parsed
	// number as the value.
	pressureField.setFormatterFactory(new javax.swing.text.DefaultFormatterFactory(new NumberFormatter(new DecimalFormat("#0"))));
	pressureField.setHorizontalAlignment(SwingConstants.TRAILING);
	pressureField.setValue(0.0);
	pressureField.addFocusListener(this);
	GridBagConstraints gridBagConstraints_5 = new GridBagConstraints();
	gridBagConstraints_5.gridx = 5;
	gridBagConstraints_5.gridy = 2;
	gridBagConstraints_5.fill = GridBagConstraints.HORIZONTAL;
	gridBagConstraints_5.weightx = 1.0;
	gridBagConstraints_5.insets = new Insets(3, 3, 3, 3);
	mainPanel.add(pressureField, gridBagConstraints_5);

	speedLabel.setHorizontalAlignment(SwingConstants.TRAILING);
	speedLabel.setText("Обороты привода");
	GridBagConstraints gridBagConstraints_6 = new GridBagConstraints();
	gridBagConstraints_6.gridx = 0;
	gridBagConstraints_6.gridy = 2;
	gridBagConstraints_6.gridwidth = 2;
	gridBagConstraints_6.fill = GridBagConstraints.HORIZONTAL;
	gridBagConstraints_6.insets = new Insets(3, 3, 3, 3);
	mainPanel.add(speedLabel, gridBagConstraints_6);

	speedField.setFormatterFactory(new javax.swing.text.DefaultFormatterFactory(new NumberFormatter(new DecimalFormat("#0"))));
	speedField.setHorizontalAlignment(SwingConstants.TRAILING);
	speedField.setValue(0.0);
	speedField.addFocusListener(this);
	GridBagConstraints gridBagConstraints_7 = new GridBagConstraints();
	gridBagConstraints_7.gridx = 2;
	gridBagConstraints_7.gridy = 2;
	gridBagConstraints_7.fill = GridBagConstraints.HORIZONTAL;
	gridBagConstraints_7.weightx = 1.0;
	gridBagConstraints_7.insets = new Insets(3, 3, 3, 3);
	mainPanel.add(speedField, gridBagConstraints_7);

	rpmLabel.setText("1/min");
	GridBagConstraints gridBagConstraints_8 = new GridBagConstraints();
	gridBagConstraints_8.gridx = 3;
	gridBagConstraints_8.gridy = 2;
	gridBagConstraints_8.fill = GridBagConstraints.HORIZONTAL;
	gridBagConstraints_8.insets = new Insets(3, 3, 3, 3);
	mainPanel.add(rpmLabel, gridBagConstraints_8);

	barLabel.setText("bar");
	GridBagConstraints gridBagConstraints_9 = new GridBagConstraints();
	gridBagConstraints_9.gridx = 6;
	gridBagConstraints_9.gridy = 2;
	gridBagConstraints_9.fill = GridBagConstraints.HORIZONTAL;
	gridBagConstraints_9.insets = new Insets(3, 3, 3, 3);
	mainPanel.add(barLabel, gridBagConstraints_9);

	injectionPanel.setBorder(BorderFactory.createTitledBorder("Клапан"));
	injectionPanel.setLayout(new GridBagLayout());

	// Adding the check box to primaryGroup means that selecting it clears dutyCheck, and the
	// reverse. Starting it selected makes current the default mode for a new record.
	primaryGroup.add(currentCheck);
	currentCheck.setSelected(true);
	currentCheck.setText("Ток");
	currentCheck.setHorizontalTextPosition(SwingConstants.LEADING);
	currentCheck.addActionListener(this);
	GridBagConstraints gridBagConstraints_10 = new GridBagConstraints();
	gridBagConstraints_10.gridx = 0;
	gridBagConstraints_10.gridy = 0;
	gridBagConstraints_10.anchor = GridBagConstraints.LINE_END;
	injectionPanel.add(currentCheck, gridBagConstraints_10);

	// Amperage and duty use "#0.00", so 1.5 is shown as 1.50 and two decimals are kept, unlike the
	// whole-number fields.
	amperageField.setFormatterFactory(new javax.swing.text.DefaultFormatterFactory(new NumberFormatter(new DecimalFormat("#0.00"))));
	amperageField.setHorizontalAlignment(SwingConstants.TRAILING);
	amperageField.setValue(0.0);
	amperageField.addFocusListener(this);
	GridBagConstraints gridBagConstraints_11 = new GridBagConstraints();
	gridBagConstraints_11.gridx = 1;
	gridBagConstraints_11.gridy = 0;
	gridBagConstraints_11.fill = GridBagConstraints.HORIZONTAL;
	gridBagConstraints_11.weightx = 1.0;
	gridBagConstraints_11.insets = new Insets(3, 3, 3, 3);
	injectionPanel.add(amperageField, gridBagConstraints_11);

	amperageLabel.setText("А");
	GridBagConstraints gridBagConstraints_12 = new GridBagConstraints();
	gridBagConstraints_12.gridx = 2;
	gridBagConstraints_12.gridy = 0;
	gridBagConstraints_12.fill = GridBagConstraints.HORIZONTAL;
	gridBagConstraints_12.insets = new Insets(3, 3, 3, 3);
	injectionPanel.add(amperageLabel, gridBagConstraints_12);

	primaryGroup.add(dutyCheck);
	dutyCheck.setText("Скважность");
	dutyCheck.setHorizontalTextPosition(SwingConstants.LEADING);
	dutyCheck.addActionListener(this);
	GridBagConstraints gridBagConstraints_13 = new GridBagConstraints();
	gridBagConstraints_13.gridx = 0;
	gridBagConstraints_13.gridy = 1;
	gridBagConstraints_13.anchor = GridBagConstraints.LINE_END;
	injectionPanel.add(dutyCheck, gridBagConstraints_13);

	dutyField.setFormatterFactory(new javax.swing.text.DefaultFormatterFactory(new NumberFormatter(new DecimalFormat("#0.00"))));
	dutyField.setHorizontalAlignment(SwingConstants.TRAILING);
	dutyField.setValue(0.0);
	dutyField.addFocusListener(this);
	GridBagConstraints gridBagConstraints_14 = new GridBagConstraints();
	gridBagConstraints_14.gridx = 1;
	gridBagConstraints_14.gridy = 1;
	gridBagConstraints_14.fill = GridBagConstraints.HORIZONTAL;
	gridBagConstraints_14.weightx = 1.0;
	gridBagConstraints_14.insets = new Insets(3, 3, 3, 3);
	injectionPanel.add(dutyField, gridBagConstraints_14);

	dutyLabel.setText("%");
	GridBagConstraints gridBagConstraints_15 = new GridBagConstraints();
	gridBagConstraints_15.gridx = 2;
	gridBagConstraints_15.gridy = 1;
	gridBagConstraints_15.fill = GridBagConstraints.HORIZONTAL;
	gridBagConstraints_15.insets = new Insets(3, 3, 3, 3);
	injectionPanel.add(dutyLabel, gridBagConstraints_15);

	frequencyLabel.setHorizontalAlignment(SwingConstants.TRAILING);
	frequencyLabel.setText("Частота");
	GridBagConstraints gridBagConstraints_16 = new GridBagConstraints();
	gridBagConstraints_16.gridx = 3;
	gridBagConstraints_16.gridy = 0;
	gridBagConstraints_16.gridheight = 2;
	gridBagConstraints_16.fill = GridBagConstraints.HORIZONTAL;
	gridBagConstraints_16.anchor = GridBagConstraints.EAST;
	gridBagConstraints_16.insets = new Insets(3, 3, 3, 3);
	injectionPanel.add(frequencyLabel, gridBagConstraints_16);

	frequencyField.setFormatterFactory(new javax.swing.text.DefaultFormatterFactory(new NumberFormatter(new DecimalFormat("#0"))));
	frequencyField.setHorizontalAlignment(SwingConstants.TRAILING);
	frequencyField.setValue(0.0);
	frequencyField.addFocusListener(this);
	GridBagConstraints gridBagConstraints_17 = new GridBagConstraints();
	gridBagConstraints_17.gridx = 4;
	gridBagConstraints_17.gridy = 0;
	gridBagConstraints_17.gridheight = 2;
	gridBagConstraints_17.fill = GridBagConstraints.HORIZONTAL;
	gridBagConstraints_17.weightx = 1.0;
	gridBagConstraints_17.insets = new Insets(3, 3, 3, 3);
	injectionPanel.add(frequencyField, gridBagConstraints_17);

	hzLabel.setText("Hz");
	GridBagConstraints gridBagConstraints_18 = new GridBagConstraints();
	gridBagConstraints_18.gridx = 5;
	gridBagConstraints_18.gridy = 0;
	gridBagConstraints_18.gridheight = 2;
	gridBagConstraints_18.fill = GridBagConstraints.HORIZONTAL;
	gridBagConstraints_18.insets = new Insets(3, 3, 3, 3);
	injectionPanel.add(hzLabel, gridBagConstraints_18);

	valveOffLabel.setText("Отключение клапана");
	GridBagConstraints gridBagConstraints_19 = new GridBagConstraints();
	gridBagConstraints_19.gridx = 0;
	gridBagConstraints_19.gridy = 2;
	gridBagConstraints_19.anchor = GridBagConstraints.LINE_END;
	gridBagConstraints_19.insets = new Insets(3, 3, 3, 3);
	injectionPanel.add(valveOffLabel, gridBagConstraints_19);

	eavBox.setFont(eavBox.getFont().deriveFont(eavBox.getFont().getStyle() | Font.BOLD));
	// Item order matters: index 0, 1 and 2 are what the constructor, the save mapping,
	// updateEavColor and the renderer all refer to.
	eavBox.setModel(new DefaultComboBoxModel<>(new String[] { "Не используется", "Отключено", "Включено" }));
	eavBox.addActionListener(this);
	// The combo also reports property changes to the dialog, but the colour update is started only
	// by its action event.
	eavBox.addPropertyChangeListener(this);
	GridBagConstraints gridBagConstraints_20 = new GridBagConstraints();
	gridBagConstraints_20.gridx = 1;
	gridBagConstraints_20.gridy = 2;
	gridBagConstraints_20.fill = GridBagConstraints.HORIZONTAL;
	gridBagConstraints_20.anchor = GridBagConstraints.PAGE_START;
	gridBagConstraints_20.insets = new Insets(3, 3, 3, 3);
	injectionPanel.add(eavBox, gridBagConstraints_20);

	// The setting panels each take two rows and seven columns of mainPanel, so whichever one stays
	// visible spans the full width.
	GridBagConstraints gridBagConstraints_21 = new GridBagConstraints();
	gridBagConstraints_21.gridx = 0;
	gridBagConstraints_21.gridy = 4;
	gridBagConstraints_21.gridwidth = 7;
	gridBagConstraints_21.gridheight = 2;
	gridBagConstraints_21.fill = GridBagConstraints.HORIZONTAL;
	gridBagConstraints_21.weightx = 1.0;
	mainPanel.add(injectionPanel, gridBagConstraints_21);

	dmvPanel.setBorder(BorderFactory.createTitledBorder("Скважность"));
	dmvPanel.setLayout(new GridBagLayout());

	dmv1Field.setFormatterFactory(new javax.swing.text.DefaultFormatterFactory(new NumberFormatter(new DecimalFormat("#0"))));
	dmv1Field.setHorizontalAlignment(SwingConstants.TRAILING);
	dmv1Field.setValue(0.0);
	dmv1Field.addFocusListener(this);
	GridBagConstraints gridBagConstraints_22 = new GridBagConstraints();
	gridBagConstraints_22.gridx = 1;
	gridBagConstraints_22.gridy = 0;
	gridBagConstraints_22.fill = GridBagConstraints.HORIZONTAL;
	gridBagConstraints_22.weightx = 1.0;
	gridBagConstraints_22.insets = new Insets(3, 3, 3, 3);
	dmvPanel.add(dmv1Field, gridBagConstraints_22);

	dmv1Label.setText("%");
	GridBagConstraints gridBagConstraints_23 = new GridBagConstraints();
	gridBagConstraints_23.gridx = 2;
	gridBagConstraints_23.gridy = 0;
	gridBagConstraints_23.fill = GridBagConstraints.HORIZONTAL;
	gridBagConstraints_23.insets = new Insets(3, 3, 3, 3);
	dmvPanel.add(dmv1Label, gridBagConstraints_23);

	valve2Label.setText("Клапан №2");
	GridBagConstraints gridBagConstraints_24 = new GridBagConstraints();
	gridBagConstraints_24.gridx = 3;
	gridBagConstraints_24.gridy = 0;
	gridBagConstraints_24.insets = new Insets(3, 3, 3, 3);
	dmvPanel.add(valve2Label, gridBagConstraints_24);

	valve1Label.setText("Клапан №1");
	GridBagConstraints gridBagConstraints_25 = new GridBagConstraints();
	gridBagConstraints_25.gridx = 0;
	gridBagConstraints_25.gridy = 0;
	gridBagConstraints_25.insets = new Insets(3, 3, 3, 3);
	dmvPanel.add(valve1Label, gridBagConstraints_25);

	dmv2Field.setFormatterFactory(new javax.swing.text.DefaultFormatterFactory(new NumberFormatter(new DecimalFormat("#0"))));
	dmv2Field.setHorizontalAlignment(SwingConstants.TRAILING);
	dmv2Field.setValue(0.0);
	dmv2Field.addFocusListener(this);
	GridBagConstraints gridBagConstraints_26 = new GridBagConstraints();
	gridBagConstraints_26.gridx = 4;
	gridBagConstraints_26.gridy = 0;
	gridBagConstraints_26.fill = GridBagConstraints.HORIZONTAL;
	gridBagConstraints_26.weightx = 1.0;
	gridBagConstraints_26.insets = new Insets(3, 3, 3, 3);
	dmvPanel.add(dmv2Field, gridBagConstraints_26);

	dmv2Label.setText("%");
	GridBagConstraints gridBagConstraints_27 = new GridBagConstraints();
	gridBagConstraints_27.gridx = 5;
	gridBagConstraints_27.gridy = 0;
	gridBagConstraints_27.fill = GridBagConstraints.HORIZONTAL;
	gridBagConstraints_27.insets = new Insets(3, 3, 3, 3);
	dmvPanel.add(dmv2Label, gridBagConstraints_27);

	GridBagConstraints gridBagConstraints_28 = new GridBagConstraints();
	gridBagConstraints_28.gridx = 0;
	gridBagConstraints_28.gridy = 6;
	gridBagConstraints_28.gridwidth = 7;
	gridBagConstraints_28.gridheight = 2;
	gridBagConstraints_28.fill = GridBagConstraints.HORIZONTAL;
	gridBagConstraints_28.weightx = 1.0;
	mainPanel.add(dmvPanel, gridBagConstraints_28);

	valvePanel.setBorder(BorderFactory.createTitledBorder("Клапан"));
	valvePanel.setLayout(new GridBagLayout());

	valveStateLabel.setText("Состояние клапанов");
	GridBagConstraints gridBagConstraints_29 = new GridBagConstraints();
	gridBagConstraints_29.gridx = 0;
	gridBagConstraints_29.gridy = 1;
	gridBagConstraints_29.anchor = GridBagConstraints.LINE_END;
	gridBagConstraints_29.insets = new Insets(3, 3, 3, 3);
	valvePanel.add(valveStateLabel, gridBagConstraints_29);

	valve1StateLabel.setText("Клапан №1");
	GridBagConstraints gridBagConstraints_30 = new GridBagConstraints();
	gridBagConstraints_30.gridx = 1;
	gridBagConstraints_30.gridy = 0;
	valvePanel.add(valve1StateLabel, gridBagConstraints_30);

	valve1Toggle.setBackground(Color.red);
	valve1Toggle.setFont(valve1Toggle.getFont().deriveFont(valve1Toggle.getFont().getStyle() | Font.BOLD));
	valve1Toggle.setForeground(new Color(255, 255, 255));
	valve1Toggle.setText("Отключено");
	valve1Toggle.addActionListener(this);
	GridBagConstraints gridBagConstraints_31 = new GridBagConstraints();
	gridBagConstraints_31.gridx = 1;
	gridBagConstraints_31.gridy = 1;
	gridBagConstraints_31.weightx = 1.0;
	gridBagConstraints_31.insets = new Insets(3, 3, 3, 3);
	valvePanel.add(valve1Toggle, gridBagConstraints_31);

	valve2StateLabel.setText("Клапан №2");
	GridBagConstraints gridBagConstraints_32 = new GridBagConstraints();
	gridBagConstraints_32.gridx = 2;
	gridBagConstraints_32.gridy = 0;
	valvePanel.add(valve2StateLabel, gridBagConstraints_32);

	valve2Toggle.setBackground(Color.red);
	valve2Toggle.setFont(valve2Toggle.getFont().deriveFont(valve2Toggle.getFont().getStyle() | Font.BOLD));
	valve2Toggle.setForeground(new Color(255, 255, 255));
	valve2Toggle.setText("Отключено");
	valve2Toggle.addActionListener(this);
	GridBagConstraints gridBagConstraints_33 = new GridBagConstraints();
	gridBagConstraints_33.gridx = 2;
	gridBagConstraints_33.gridy = 1;
	gridBagConstraints_33.weightx = 1.0;
	gridBagConstraints_33.insets = new Insets(3, 3, 3, 3);
	valvePanel.add(valve2Toggle, gridBagConstraints_33);

	// The timing check boxes follow the same pattern in timingGroup, with angle as the default
	// mode. That is why angle2Field and timeLabel below start disabled.
	timingGroup.add(angleCheck);
	angleCheck.setSelected(true);
	angleCheck.setText("Угол срабатывания клапана");
	angleCheck.setHorizontalTextPosition(SwingConstants.LEADING);
	angleCheck.addActionListener(this);
	GridBagConstraints gridBagConstraints_34 = new GridBagConstraints();
	gridBagConstraints_34.gridx = 0;
	gridBagConstraints_34.gridy = 2;
	gridBagConstraints_34.anchor = GridBagConstraints.LINE_END;
	gridBagConstraints_34.insets = new Insets(3, 3, 3, 3);
	valvePanel.add(angleCheck, gridBagConstraints_34);

	angle1Field.setFormatterFactory(new javax.swing.text.DefaultFormatterFactory(new NumberFormatter(new DecimalFormat("#0"))));
	angle1Field.setHorizontalAlignment(SwingConstants.TRAILING);
	angle1Field.setValue(0.0);
	angle1Field.addFocusListener(this);
	GridBagConstraints gridBagConstraints_35 = new GridBagConstraints();
	gridBagConstraints_35.gridx = 1;
	gridBagConstraints_35.gridy = 2;
	gridBagConstraints_35.gridwidth = 2;
	gridBagConstraints_35.fill = GridBagConstraints.HORIZONTAL;
	gridBagConstraints_35.weightx = 1.0;
	gridBagConstraints_35.insets = new Insets(3, 3, 3, 3);
	valvePanel.add(angle1Field, gridBagConstraints_35);

	angle2Field.setFormatterFactory(new javax.swing.text.DefaultFormatterFactory(new NumberFormatter(new DecimalFormat("#0"))));
	angle2Field.setHorizontalAlignment(SwingConstants.TRAILING);
	angle2Field.setEnabled(false);
	angle2Field.setValue(0.0);
	angle2Field.addFocusListener(this);
	GridBagConstraints gridBagConstraints_36 = new GridBagConstraints();
	gridBagConstraints_36.gridx = 1;
	gridBagConstraints_36.gridy = 3;
	gridBagConstraints_36.gridwidth = 2;
	gridBagConstraints_36.fill = GridBagConstraints.HORIZONTAL;
	gridBagConstraints_36.weightx = 1.0;
	gridBagConstraints_36.insets = new Insets(3, 3, 3, 3);
	valvePanel.add(angle2Field, gridBagConstraints_36);

	angleLabel.setText("∠ º");
	GridBagConstraints gridBagConstraints_37 = new GridBagConstraints();
	gridBagConstraints_37.gridx = 3;
	gridBagConstraints_37.gridy = 2;
	gridBagConstraints_37.fill = GridBagConstraints.HORIZONTAL;
	gridBagConstraints_37.anchor = GridBagConstraints.SOUTHWEST;
	gridBagConstraints_37.insets = new Insets(3, 3, 3, 3);
	valvePanel.add(angleLabel, gridBagConstraints_37);

	timingGroup.add(timeCheck);
	timeCheck.setText("Время срабатывания клапана");
	timeCheck.setHorizontalTextPosition(SwingConstants.LEADING);
	timeCheck.addActionListener(this);
	GridBagConstraints gridBagConstraints_38 = new GridBagConstraints();
	gridBagConstraints_38.gridx = 0;
	gridBagConstraints_38.gridy = 3;
	gridBagConstraints_38.anchor = GridBagConstraints.LINE_END;
	gridBagConstraints_38.insets = new Insets(3, 3, 3, 3);
	valvePanel.add(timeCheck, gridBagConstraints_38);

	timeLabel.setText("t ms");
	timeLabel.setEnabled(false);
	GridBagConstraints gridBagConstraints_39 = new GridBagConstraints();
	gridBagConstraints_39.gridx = 3;
	gridBagConstraints_39.gridy = 3;
	gridBagConstraints_39.fill = GridBagConstraints.HORIZONTAL;
	gridBagConstraints_39.anchor = GridBagConstraints.SOUTHWEST;
	gridBagConstraints_39.insets = new Insets(3, 3, 3, 3);
	valvePanel.add(timeLabel, gridBagConstraints_39);

	GridBagConstraints gridBagConstraints_40 = new GridBagConstraints();
	gridBagConstraints_40.gridx = 0;
	gridBagConstraints_40.gridy = 8;
	gridBagConstraints_40.gridwidth = 7;
	gridBagConstraints_40.gridheight = 2;
	gridBagConstraints_40.fill = GridBagConstraints.HORIZONTAL;
	gridBagConstraints_40.weightx = 1.0;
	mainPanel.add(valvePanel, gridBagConstraints_40);

	performancePanel.setBorder(BorderFactory.createTitledBorder("Замер производительности (обратка l/h)"));
	performancePanel.setLayout(new GridBagLayout());

	performanceLabel.setText("Производительность");
	GridBagConstraints gridBagConstraints_41 = new GridBagConstraints();
	gridBagConstraints_41.gridx = 1;
	gridBagConstraints_41.gridy = 0;
	gridBagConstraints_41.insets = new Insets(3, 3, 3, 3);
	performancePanel.add(performanceLabel, gridBagConstraints_41);

	toleranceLabel.setText("Допуск");
	GridBagConstraints gridBagConstraints_42 = new GridBagConstraints();
	gridBagConstraints_42.gridx = 2;
	gridBagConstraints_42.gridy = 0;
	gridBagConstraints_42.fill = GridBagConstraints.HORIZONTAL;
	gridBagConstraints_42.insets = new Insets(3, 3, 3, 3);
	performancePanel.add(toleranceLabel, gridBagConstraints_42);

	railQuantField.setFormatterFactory(new javax.swing.text.DefaultFormatterFactory(new NumberFormatter(new DecimalFormat("#0"))));
	railQuantField.setHorizontalAlignment(SwingConstants.TRAILING);
	railQuantField.setValue(0.0);
	railQuantField.addFocusListener(this);
	GridBagConstraints gridBagConstraints_43 = new GridBagConstraints();
	gridBagConstraints_43.gridx = 1;
	gridBagConstraints_43.gridy = 1;
	gridBagConstraints_43.fill = GridBagConstraints.HORIZONTAL;
	gridBagConstraints_43.insets = new Insets(3, 3, 3, 3);
	performancePanel.add(railQuantField, gridBagConstraints_43);

	railQuantVarField.setFormatterFactory(new javax.swing.text.DefaultFormatterFactory(new NumberFormatter(new DecimalFormat("#0"))));
	railQuantVarField.setHorizontalAlignment(SwingConstants.TRAILING);
	railQuantVarField.setValue(0.0);
	railQuantVarField.addFocusListener(this);
	GridBagConstraints gridBagConstraints_44 = new GridBagConstraints();
	gridBagConstraints_44.gridx = 2;
	gridBagConstraints_44.gridy = 1;
	gridBagConstraints_44.fill = GridBagConstraints.HORIZONTAL;
	gridBagConstraints_44.insets = new Insets(3, 3, 3, 3);
	performancePanel.add(railQuantVarField, gridBagConstraints_44);

	pumpQuantField.setFormatterFactory(new javax.swing.text.DefaultFormatterFactory(new NumberFormatter(new DecimalFormat("#0"))));
	pumpQuantField.setHorizontalAlignment(SwingConstants.TRAILING);
	pumpQuantField.setValue(0.0);
	pumpQuantField.addFocusListener(this);
	GridBagConstraints gridBagConstraints_45 = new GridBagConstraints();
	gridBagConstraints_45.gridx = 1;
	gridBagConstraints_45.gridy = 2;
	gridBagConstraints_45.fill = GridBagConstraints.HORIZONTAL;
	gridBagConstraints_45.insets = new Insets(3, 3, 3, 3);
	performancePanel.add(pumpQuantField, gridBagConstraints_45);

	pumpQuantVarField.setFormatterFactory(new javax.swing.text.DefaultFormatterFactory(new NumberFormatter(new DecimalFormat("#0"))));
	pumpQuantVarField.setHorizontalAlignment(SwingConstants.TRAILING);
	pumpQuantVarField.setValue(0.0);
	pumpQuantVarField.addFocusListener(this);
	GridBagConstraints gridBagConstraints_46 = new GridBagConstraints();
	gridBagConstraints_46.gridx = 2;
	gridBagConstraints_46.gridy = 2;
	gridBagConstraints_46.fill = GridBagConstraints.HORIZONTAL;
	gridBagConstraints_46.insets = new Insets(3, 3, 3, 3);
	performancePanel.add(pumpQuantVarField, gridBagConstraints_46);

	pumpLabel.setHorizontalAlignment(SwingConstants.TRAILING);
	pumpLabel.setText("Насос");
	GridBagConstraints gridBagConstraints_47 = new GridBagConstraints();
	gridBagConstraints_47.gridx = 0;
	gridBagConstraints_47.gridy = 2;
	gridBagConstraints_47.fill = GridBagConstraints.HORIZONTAL;
	gridBagConstraints_47.anchor = GridBagConstraints.LINE_END;
	gridBagConstraints_47.weightx = 1.0;
	gridBagConstraints_47.insets = new Insets(3, 3, 3, 3);
	performancePanel.add(pumpLabel, gridBagConstraints_47);

	railLabel.setHorizontalAlignment(SwingConstants.TRAILING);
	railLabel.setText("Рэйл");
	GridBagConstraints gridBagConstraints_48 = new GridBagConstraints();
	gridBagConstraints_48.gridx = 0;
	gridBagConstraints_48.gridy = 1;
	gridBagConstraints_48.fill = GridBagConstraints.HORIZONTAL;
	gridBagConstraints_48.anchor = GridBagConstraints.LINE_END;
	gridBagConstraints_48.weightx = 1.0;
	gridBagConstraints_48.insets = new Insets(3, 3, 3, 3);
	performancePanel.add(railLabel, gridBagConstraints_48);

	GridBagConstraints gridBagConstraints_49 = new GridBagConstraints();
	gridBagConstraints_49.gridx = 0;
	gridBagConstraints_49.gridy = 10;
	gridBagConstraints_49.gridwidth = 7;
	gridBagConstraints_49.fill = GridBagConstraints.HORIZONTAL;
	mainPanel.add(performancePanel, gridBagConstraints_49);

	GridBagConstraints gridBagConstraints_50 = new GridBagConstraints();
	gridBagConstraints_50.gridx = 0;
	gridBagConstraints_50.gridy = 0;
	gridBagConstraints_50.gridwidth = 2;
	gridBagConstraints_50.fill = GridBagConstraints.BOTH;
	// The internal padding widens and heightens the main panel beyond its content's preferred
	// size, which the later pack takes into account.
	gridBagConstraints_50.ipadx = 170;
	gridBagConstraints_50.ipady = 24;
	gridBagConstraints_50.anchor = GridBagConstraints.NORTHWEST;
	gridBagConstraints_50.weightx = 1.0;
	gridBagConstraints_50.weighty = 1.0;
	getContentPane().add(mainPanel, gridBagConstraints_50);

	buttonPanel.setLayout(new GridBagLayout());

	saveButton.setBackground(new Color(102, 255, 102));
	// Both button icons are loaded from the classpath, so the image resources must be present when
	// the dialog is built.
	saveButton.setIcon(new ImageIcon(getClass().getResource("/resources/sc26051.png")));
	saveButton.setText("Сохранить");
	saveButton.addActionListener(this);
	GridBagConstraints gridBagConstraints_51 = new GridBagConstraints();
	gridBagConstraints_51.gridx = 0;
	gridBagConstraints_51.gridy = 0;
	gridBagConstraints_51.fill = GridBagConstraints.HORIZONTAL;
	gridBagConstraints_51.anchor = GridBagConstraints.EAST;
	gridBagConstraints_51.weightx = 1.0;
	gridBagConstraints_51.weighty = 1.0;
	gridBagConstraints_51.insets = new Insets(6, 6, 6, 6);
	buttonPanel.add(saveButton, gridBagConstraints_51);

	// Makes Enter trigger Save from any field, alongside the Escape binding for cancel made in the
	// constructor.
	getRootPane().setDefaultButton(saveButton);

	cancelButton.setBackground(new Color(255, 102, 102));
	cancelButton.setIcon(new ImageIcon(getClass().getResource("/resources/dialog-cancel.png")));
	cancelButton.setText("Отменить");
	cancelButton.addActionListener(this);
	GridBagConstraints gridBagConstraints_52 = new GridBagConstraints();
	gridBagConstraints_52.gridx = 1;
	gridBagConstraints_52.gridy = 0;
	gridBagConstraints_52.fill = GridBagConstraints.HORIZONTAL;
	gridBagConstraints_52.anchor = GridBagConstraints.EAST;
	gridBagConstraints_52.weightx = 1.0;
	gridBagConstraints_52.weighty = 1.0;
	gridBagConstraints_52.insets = new Insets(6, 6, 6, 6);
	buttonPanel.add(cancelButton, gridBagConstraints_52);

	GridBagConstraints gridBagConstraints_53 = new GridBagConstraints();
	gridBagConstraints_53.gridx = 0;
	gridBagConstraints_53.gridy = 1;
	gridBagConstraints_53.gridwidth = 2;
	gridBagConstraints_53.anchor = GridBagConstraints.LAST_LINE_END;
	getContentPane().add(buttonPanel, gridBagConstraints_53);

	// The fixed size and centring are applied here, but the constructor's final pack sets the size
	// again from the visible content.
	setSize(new Dimension(395, 527));
	setLocationRelativeTo(null);
  }

	/**
	 * Colours the items of the EAV box like updateEavColor: grey - not used, red - off, green - on.
	 */
	private static final class ColorListCellRenderer extends DefaultListCellRenderer {

		/**
		 * Colours the eav combo's list rows and its closed display with the same index scheme as
		 * updateEavColor. Highlighted rows use the full colour and the others the darker shade.
		 */
		@Override
		public final Component getListCellRendererComponent(final JList<?> list, final Object value, final int index,
				final boolean isSelected, final boolean cellHasFocus) {
			final JLabel label = (JLabel) super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
			// Swing passes index -1 when it paints the value shown in the closed combo. In that
			// case the selected index of the list is used, so the displayed item gets the colour
			// of its own entry.
			final int item = index >= 0 ? index : list.getSelectedIndex();
			if (item == 1) {
				label.setBackground(isSelected ? Color.RED : Color.RED.darker());
			} else if (item == 2) {
				label.setBackground(isSelected ? Color.GREEN : Color.GREEN.darker());
			} else {
				label.setBackground(isSelected ? Color.LIGHT_GRAY : Color.LIGHT_GRAY.darker());
			}
			// DefaultListCellRenderer may not paint its background on its own, so opacity is
			// forced to make the colour set above visible.
			label.setOpaque(true);
			return label;
		}
	}
}

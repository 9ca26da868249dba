/*
 * Modal dialog that edits a Pump in place. The constructor maps the pump's 1-based producer, type
 * and rotation codes to 0-based combo indexes. It rebuilds the type list for the chosen producer
 * before selecting a type, because the type list depends on the producer. Save writes each index
 * plus one back into the pump and closes with the outcome of pump.save(); Cancel and Escape close
 * with 0.
 */
package ui.dialog;

import java.awt.Color;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;

import javax.swing.AbstractAction;
import javax.swing.DefaultComboBoxModel;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.WindowConstants;

import ui.pump.Pump;

/**
 * Adds a new pump or edits a local one: producer, type, voltage, rotation, name and description.
 * result is 1 when the pump has been saved.
 */
public final class PumpDialog extends JDialog implements ActionListener {

	private final Pump pump;

	private JComboBox<String> producerBox, typeBox, rotationBox;
	private JComboBox<Integer> powerBox;
	private JTextField nameField, descriptionField;
	private JButton saveButton, cancelButton;

	public int result = 0;

	public PumpDialog(final Frame parent, final Pump pump) {
		super(parent, true);
		this.pump = pump;

		if (pump.getID() == null) {
			setTitle("Добавление новой записи");
		} else {
			setTitle("Редактирование записи");
		}

		initComponents();

		// Stored codes start at 1, so producer 3 selects index 2. A null or 0 code, or one past
		// the end of Pump.pumpProducer, selects index 0.
		int producer = pump.getProducer() == null ? 0 : pump.getProducer() - 1;
		producerBox.setSelectedIndex(producer >= 0 && producer < Pump.pumpProducer.length ? producer : 0);
		updateTypes();
		int type = pump.getType() == null ? 0 : pump.getType() - 1;
		// Checked against the item count of the type list just rebuilt for this producer.
		typeBox.setSelectedIndex(type >= 0 && type < typeBox.getItemCount() ? type : 0);
		// Only 12 and 24 exist, and null defaults to 12. Any other value leaves 12 selected,
		// because a non-editable combo ignores items it does not contain.
		powerBox.setSelectedItem(pump.getPower() == null ? Integer.valueOf(12) : pump.getPower());
		// Rotation 1 maps to "левое" at index 0. Every other value, null included, maps to
		// "правое" and is saved back as 2.
		rotationBox.setSelectedIndex(pump.getRotation() != null && pump.getRotation() == 1 ? 0 : 1);
		nameField.setText(pump.getName() == null ? "" : pump.getName());
		descriptionField.setText(pump.getDescription() == null ? "" : pump.getDescription());

		// cancel dialog, escape key
		getRootPane().getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put(
				KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0), "cancel");
		getRootPane().getActionMap().put("cancel", new AbstractAction() {
			@Override
			public final void actionPerformed(final ActionEvent e) {
				closeWithResult(0);
			}
		});

		pack();
		setLocationRelativeTo(parent);
	}

	@Override
	public final void actionPerformed(final ActionEvent ae) {
		if (ae.getSource() == producerBox) {
			// Replaces the type model, which resets the type selection to the first type of the
			// new producer.
			updateTypes();
			return;
		}

		if (ae.getSource() == saveButton) {
			if (nameField.getText().trim().isEmpty()) {
				JOptionPane.showMessageDialog(this, "Не указано название насоса!", "Ошибка:",
						JOptionPane.ERROR_MESSAGE);
				nameField.requestFocusInWindow();
				return;
			}
			// Indexes are stored plus one to match the 1-based codes read in the constructor.
			pump.setProducer(producerBox.getSelectedIndex() + 1);
			pump.setType(typeBox.getSelectedIndex() + 1);
			// powerBox holds only the Integers 12 and 24, so the cast matches.
			pump.setPower((Integer) powerBox.getSelectedItem());
			pump.setRotation(rotationBox.getSelectedIndex() + 1);
			pump.setName(nameField.getText().trim());
			pump.setDescription(descriptionField.getText().trim());
			// The dialog closes whether or not the save succeeds; result alone tells the two
			// apart.
			closeWithResult(pump.save() ? 1 : 0);
			return;
		}

		if (ae.getSource() == cancelButton) {
			closeWithResult(0);
		}
	}

	private void updateTypes() {
		// Pump.pumpType is indexed like Pump.pumpProducer, with one type array per producer.
		typeBox.setModel(new DefaultComboBoxModel<>(Pump.pumpType[producerBox.getSelectedIndex()]));
	}

	private void closeWithResult(final int r) {
		result = r;
		setVisible(false);
		dispose();
	}

	private void initComponents() {
		producerBox = new JComboBox<>(new DefaultComboBoxModel<>(Pump.pumpProducer));
		typeBox = new JComboBox<>();
		powerBox = new JComboBox<>(new Integer[] { 12, 24 });
		rotationBox = new JComboBox<>(new String[] { "левое", "правое" });
		nameField = new JTextField(20);
		descriptionField = new JTextField(20);
		saveButton = new JButton();
		cancelButton = new JButton();

		// Closing from the title bar disposes the dialog without calling closeWithResult, so
		// result stays 0.
		setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
		getContentPane().setLayout(new GridBagLayout());

		JPanel mainPanel = new JPanel(new GridBagLayout());
		String[] labels = { "Производитель", "Тип", "Напряжение (V)", "Вращение", "Название", "Описание" };
		JComponent[] fields = { producerBox, typeBox, powerBox, rotationBox, nameField, descriptionField };
		for (int i = 0; i < labels.length; i++) {
			mainPanel.add(new JLabel(labels[i]), new GridBagConstraints(0, i, 1, 1, 0.0, 0.0,
					GridBagConstraints.LINE_START, GridBagConstraints.NONE, new Insets(3, 6, 3, 6), 0, 0));
			mainPanel.add(fields[i], new GridBagConstraints(1, i, 1, 1, 1.0, 0.0,
					GridBagConstraints.LINE_START, GridBagConstraints.HORIZONTAL, new Insets(3, 6, 3, 6), 0, 0));
		}
		producerBox.addActionListener(this);
		getContentPane().add(mainPanel, new GridBagConstraints(0, 0, 1, 1, 1.0, 1.0,
				GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(6, 6, 6, 6), 0, 0));

		JPanel buttonPanel = new JPanel(new GridBagLayout());
		saveButton.setBackground(new Color(102, 255, 102));
		saveButton.setIcon(new ImageIcon(getClass().getResource("/resources/sc26051.png")));
		saveButton.setText("Сохранить");
		saveButton.addActionListener(this);
		buttonPanel.add(saveButton, new GridBagConstraints(0, 0, 1, 1, 1.0, 0.0,
				GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, new Insets(6, 6, 6, 6), 0, 0));
		getRootPane().setDefaultButton(saveButton);

		cancelButton.setBackground(new Color(255, 102, 102));
		cancelButton.setIcon(new ImageIcon(getClass().getResource("/resources/dialog-cancel.png")));
		cancelButton.setText("Отменить");
		cancelButton.addActionListener(this);
		buttonPanel.add(cancelButton, new GridBagConstraints(1, 0, 1, 1, 1.0, 0.0,
				GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, new Insets(6, 6, 6, 6), 0, 0));
		getContentPane().add(buttonPanel, new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0,
				GridBagConstraints.LAST_LINE_END, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
	}
}

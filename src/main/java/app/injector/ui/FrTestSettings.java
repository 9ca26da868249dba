/*
 * Shows a modal dialog that edits the test settings stored under the TEST_* keys through
 * DatabaseManager2. The constructor first writes a default for each key that reads back null or
 * empty. It then builds the test-options area above the print-text area above the buttons, and
 * finally loads every key into its control. The apply button writes every control back, with
 * checkboxes saved as "1" or "0", and closes. Cancel, Escape and the window's close box close
 * without writing; all of these exits go through closeDialog, which hides and disposes the dialog
 * and so releases any caller blocked in setVisible(true).
 */
package app.injector.ui;

import app.DatabaseManager2;

import java.awt.Container;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;

import javax.swing.AbstractAction;
import javax.swing.ActionMap;
import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.ButtonGroup;
import javax.swing.ImageIcon;
import javax.swing.InputMap;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSeparator;
import javax.swing.JSpinner;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.SpinnerNumberModel;
import javax.swing.SwingConstants;

/**
 * The dialog listens to its own buttons, checkboxes and window, so actionPerformed and
 * windowClosing both dispatch on the event source.
 */
public class FrTestSettings extends JDialog implements ActionListener,
		WindowListener {
	private JTextField falseText;
	private JLabel falseLabel;
	private Box.Filler spacer;
	private JButton applyButton;
	private JTextField trueText;
	private JLabel trueLabel;
	private JPanel printParamsPanel;
	private JTextField breakOutletText;
	private JLabel printTextLabel;
	private JPanel printTextPanel;
	private JButton cancelButton;
	private JLabel noteLabel;
	private JPanel testParamsPanel;
	private JCheckBox breakOutletCheck;
	private JLabel secondsLabel;
	private JSpinner waitSpinner;
	private JLabel waitLabel;
	private JPanel waitPanel;
	private JCheckBox checkOutletByTime;
	private JSeparator separator1;
	private JCheckBox confirmInjectorNoCheck;
	private JPanel emptyPanel;
	private JSeparator separator3;
	private JCheckBox frequency2000Check;
	private JSeparator separator4;
	private JCheckBox fastTestCheck;
	private JSeparator separator2;
	private JCheckBox frequency1000Check;

	/**
	 * parF becomes the modal owner and the reference for the final position; the modal flag passed
	 * to super is refined to TOOLKIT_MODAL below.
	 */
	public FrTestSettings(Frame parF) {
		super(parF, true);
		
		// check tests settings database
		if (DatabaseManager2.getSetting("TEST_WAIT_RUNOFF") == null
				|| DatabaseManager2.getSetting("TEST_WAIT_RUNOFF").isEmpty())
			DatabaseManager2.setSetting("TEST_WAIT_RUNOFF", Integer.toString(10));

		// Every key follows the same rule: a null or empty value is replaced by its default, and
		// any other value is kept as it is, even one its control cannot show. The loads at the end
		// of the constructor call equals and Integer.valueOf on these values with no null check,
		// so this seeding has to run first.
		if (DatabaseManager2.getSetting("TEST_TEXT_TRUE") == null
				|| DatabaseManager2.getSetting("TEST_TEXT_TRUE").isEmpty())
			DatabaseManager2.setSetting("TEST_TEXT_TRUE", "Тест пройден");

		if (DatabaseManager2.getSetting("TEST_TEXT_FALSE") == null
				|| DatabaseManager2.getSetting("TEST_TEXT_FALSE").isEmpty())
			DatabaseManager2.setSetting("TEST_TEXT_FALSE", "Тест не пройден");

		if (DatabaseManager2.getSetting("TEST_BREAK_OUTLET") == null
				|| DatabaseManager2.getSetting("TEST_BREAK_OUTLET").isEmpty())
			DatabaseManager2.setSetting("TEST_BREAK_OUTLET", "0");

		if (DatabaseManager2.getSetting("TEST_CHECK_OUTLET_BY_TIME") == null
				|| DatabaseManager2.getSetting("TEST_CHECK_OUTLET_BY_TIME").isEmpty())
			DatabaseManager2.setSetting("TEST_CHECK_OUTLET_BY_TIME", "0");

		if (DatabaseManager2.getSetting("TEST_BREAK_OUTLET_TEXT") == null
				|| DatabaseManager2.getSetting("TEST_BREAK_OUTLET_TEXT").isEmpty())
			DatabaseManager2.setSetting("TEST_BREAK_OUTLET_TEXT", "Тестирование остановлено");

		if (DatabaseManager2.getSetting("TEST_CONFIRM_INJECTOR_NO") == null
				|| DatabaseManager2.getSetting("TEST_CONFIRM_INJECTOR_NO").isEmpty())
			DatabaseManager2.setSetting("TEST_CONFIRM_INJECTOR_NO", "0");

		if (DatabaseManager2.getSetting("TEST_SET_FREQUENCY_2000") == null
				|| DatabaseManager2.getSetting("TEST_SET_FREQUENCY_2000").isEmpty())
			DatabaseManager2.setSetting("TEST_SET_FREQUENCY_2000", "0");

		// Unlike the other flags this one defaults to "1", so on an empty store the 1000 frequency
		// box starts checked.
		if (DatabaseManager2.getSetting("TEST_SET_FREQUENCY_1000") == null
				|| DatabaseManager2.getSetting("TEST_SET_FREQUENCY_1000").isEmpty())
			DatabaseManager2.setSetting("TEST_SET_FREQUENCY_1000", "1");

		if (DatabaseManager2.getSetting("TEST_FAST_TEST") == null
				|| DatabaseManager2.getSetting("TEST_FAST_TEST").isEmpty())
			DatabaseManager2.setSetting("TEST_FAST_TEST", "0");

		ButtonGroup buttonGroup1 = new ButtonGroup();
		ButtonGroup buttonGroup2 = new ButtonGroup();
		testParamsPanel = new JPanel();
		breakOutletCheck = new JCheckBox();
		printTextPanel = new JPanel();
		breakOutletText = new JTextField();
		printTextLabel = new JLabel();
		checkOutletByTime = new JCheckBox();
		separator1 = new JSeparator();
		confirmInjectorNoCheck = new JCheckBox();
		separator3 = new JSeparator();
		frequency2000Check = new JCheckBox();
		waitPanel = new JPanel();
		secondsLabel = new JLabel();
		waitSpinner = new JSpinner();
		waitLabel = new JLabel();
		separator4 = new JSeparator();
		fastTestCheck = new JCheckBox();
		separator2 = new JSeparator();
		frequency1000Check = new JCheckBox();
		applyButton = new JButton();
		cancelButton = new JButton();
		// The filler has zero minimum and preferred size and a maximum width of 32767, so it can
		// take all spare width of the button row; with its weightx of 1.0 this pushes both buttons
		// to the right edge.
		spacer = new Box.Filler(new Dimension(0, 0), new Dimension(0, 0),
				new Dimension(32767, 0));
		printParamsPanel = new JPanel();
		trueLabel = new JLabel();
		falseLabel = new JLabel();
		trueText = new JTextField();
		falseText = new JTextField();
		noteLabel = new JLabel();
		emptyPanel = new JPanel();

		// ======== this ========
		setAlwaysOnTop(true);
		// TOOLKIT_MODAL blocks all other windows of the toolkit, not only the owner, and
		// APPLICATION_EXCLUDE keeps this dialog from being blocked by application-modal dialogs.
		setModalExclusionType(Dialog.ModalExclusionType.APPLICATION_EXCLUDE);
		setModalityType(Dialog.ModalityType.TOOLKIT_MODAL);
		// Registering the dialog as its own window listener is what routes the close box to
		// windowClosing.
		addWindowListener(this);
		Container contentPane = getContentPane();
		contentPane.setLayout(new GridBagLayout());

		// ======== testParamsPanel ========
		{
			testParamsPanel.setBorder(BorderFactory.createTitledBorder("Параметры тестирования:"));
			// rowHeights alternates 0 and 5 over 25 rows: components sit on even rows 0 to 24 and
			// the odd rows are 5-pixel gaps. The visual order follows gridy, not the order of the
			// add calls below; for example, separator1 at row 18 appears between
			// frequency1000Check (16) and waitPanel (20).
			GridBagLayout testParamsPanelLayout = new GridBagLayout();
			((GridBagLayout)testParamsPanelLayout).columnWidths = new int[] {0};
			((GridBagLayout)testParamsPanelLayout).rowHeights = new int[] {0, 5, 0, 5, 0, 5, 0, 5, 0, 5, 0, 5, 0, 5, 0, 5, 0, 5, 0, 5, 0, 5, 0, 5, 0};
			testParamsPanel.setLayout(testParamsPanelLayout);

			// ---- breakOutletCheck ----
			breakOutletCheck.setFont(breakOutletCheck.getFont().deriveFont(breakOutletCheck.getFont().getStyle() | Font.BOLD));
			// The font line just above ORs BOLD into the current style, so any italic already set
			// would be kept; the same pattern is used for the other bold controls.
			breakOutletCheck.setText("Прервать тестирование, если замер обратки за пределами допуска");
			breakOutletCheck.addActionListener(this);
			testParamsPanel.add(breakOutletCheck, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0,
					GridBagConstraints.LINE_START, GridBagConstraints.NONE,
					new Insets(3, 3, 3, 3), 0, 0));

			// ======== printTextPanel ========
			{
				printTextPanel.setLayout(new GridBagLayout());

				// ---- breakOutletText ----
				breakOutletText.setText("Тестирование остановлено");
				// ipadx 32 widens the field's minimum by 32 pixels. The label in column 0 has
				// weightx 1.0, so it absorbs extra width and its TRAILING alignment keeps its text
				// next to the field. The preset text is overwritten by the stored
				// TEST_BREAK_OUTLET_TEXT at the end of the constructor.
				printTextPanel.add(breakOutletText, new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0,
						GridBagConstraints.LINE_END, GridBagConstraints.HORIZONTAL,
						new Insets(0, 0, 0, 0), 32, 0));

				// ---- printTextLabel ----
				printTextLabel.setHorizontalAlignment(SwingConstants.TRAILING);
				printTextLabel.setText("<html><b><center>Текст для печати: ");
				printTextPanel.add(printTextLabel, new GridBagConstraints(0, 0, 1, 1, 1.0, 0.0,
						GridBagConstraints.LINE_END, GridBagConstraints.HORIZONTAL,
						new Insets(0, 0, 0, 0), 0, 0));
			}
			testParamsPanel.add(printTextPanel, new GridBagConstraints(0, 2, 1, 1, 0.0, 0.0,
					GridBagConstraints.FIRST_LINE_END, GridBagConstraints.HORIZONTAL,
					new Insets(0, 0, 0, 0), 0, 0));

			// ---- checkOutletByTime ----
			checkOutletByTime.setText("<html>Замерять обратку по времени <b>(за минуту)</b></html>");
			checkOutletByTime.addActionListener(this);
			testParamsPanel.add(checkOutletByTime, new GridBagConstraints(0, 4, 1, 1, 0.0, 0.0,
					GridBagConstraints.LINE_START, GridBagConstraints.HORIZONTAL,
					new Insets(3, 3, 3, 3), 0, 0));
			// Placed at row 18, this separator sits below both frequency checkboxes and above the
			// wait row.
			testParamsPanel.add(separator1, new GridBagConstraints(0, 18, 1, 1, 0.0, 0.0,
					GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL,
					new Insets(3, 3, 3, 3), 0, 0));

			// ---- confirmInjectorNoCheck ----
			confirmInjectorNoCheck.setFont(confirmInjectorNoCheck.getFont().deriveFont(confirmInjectorNoCheck.getFont().getStyle() | Font.BOLD));
			confirmInjectorNoCheck.setText("Напоминать о серийном номере форсунок перед запуском теста");
			testParamsPanel.add(confirmInjectorNoCheck, new GridBagConstraints(0, 10, 1, 1, 0.0, 0.0,
					GridBagConstraints.LINE_START, GridBagConstraints.HORIZONTAL,
					new Insets(3, 3, 3, 3), 0, 0));
			testParamsPanel.add(separator3, new GridBagConstraints(0, 12, 1, 1, 0.0, 0.0,
					GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL,
					new Insets(3, 3, 3, 3), 0, 0));

			// ---- frequency2000Check ----
			frequency2000Check.setText("<html><b>Принудительно установить частоту впрысков 2000</b>,<br>если налив менее <b>20</b> см.куб.</html>");
			frequency2000Check.setVerticalTextPosition(SwingConstants.TOP);
			frequency2000Check.addActionListener(this);
			testParamsPanel.add(frequency2000Check, new GridBagConstraints(0, 14, 1, 1, 0.0, 0.0,
					GridBagConstraints.LINE_START, GridBagConstraints.HORIZONTAL,
					new Insets(3, 3, 3, 3), 0, 0));

			// ======== waitPanel ========
			{
				waitPanel.setLayout(new GridBagLayout());

				// ---- secondsLabel ----
				secondsLabel.setText("секунд");
				// waitPanel holds one row: the bold label in column 0, the spinner in column 1 and
				// the unit label in column 2, fixed by gridx regardless of add order.
				waitPanel.add(secondsLabel, new GridBagConstraints(2, 0, 1, 1, 0.0, 0.0,
						GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL,
						new Insets(3, 3, 3, 3), 0, 0));

				// ---- waitSpinner ----
				waitSpinner.setFont(waitSpinner.getFont().deriveFont(waitSpinner.getFont().getStyle() | Font.BOLD));
				// Initial value 5, range 1 to 60, step 1. The bounds limit only the arrow steps;
				// setValue on this model checks that the value is a Number, not the range, so a
				// stored value outside 1..60 would still be shown, and the apply branch corrects
				// it on save.
				waitSpinner.setModel(new SpinnerNumberModel(5, 1, 60, 1));
				waitPanel.add(waitSpinner, new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0,
						GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL,
						new Insets(0, 0, 0, 0), 0, 0));

				// ---- waitLabel ----
				waitLabel.setFont(waitLabel.getFont().deriveFont(waitLabel.getFont().getStyle() | Font.BOLD, waitLabel.getFont().getSize() + 1f));
				waitLabel.setText("\u0412\u0440\u0435\u043c\u044f \u043e\u0436\u0438\u0434\u0430\u043d\u044f \u043f\u043e\u0434\u0433\u043e\u0442\u043e\u0432\u043a\u0438 \u0438\u0437\u043c\u0435\u0440\u0438\u0442\u0435\u043b\u044f");
				waitPanel.add(waitLabel, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0,
						GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL,
						new Insets(3, 3, 3, 3), 0, 0));
			}
			testParamsPanel.add(waitPanel, new GridBagConstraints(0, 20, 1, 1, 0.0, 0.0,
					GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL,
					new Insets(0, 0, 0, 0), 0, 0));
			testParamsPanel.add(separator4, new GridBagConstraints(0, 22, 1, 1, 0.0, 0.0,
					GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL,
					new Insets(3, 3, 3, 3), 0, 0));

			// ---- fastTestCheck ----
			fastTestCheck.setText("<html>Использовать <b>\"быстрое\"</b> тестирование</html>");
			fastTestCheck.addActionListener(this);
			testParamsPanel.add(fastTestCheck, new GridBagConstraints(0, 24, 1, 1, 0.0, 0.0,
					GridBagConstraints.LINE_START, GridBagConstraints.HORIZONTAL,
					new Insets(3, 3, 3, 3), 0, 0));
			testParamsPanel.add(separator2, new GridBagConstraints(0, 8, 1, 1, 0.0, 0.0,
					GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL,
					new Insets(3, 3, 3, 3), 0, 0));

			// ---- frequency1000Check ----
			frequency1000Check.setText("<html><b>Принудительно установить частоту впрысков  1000</b><br>для всех тестов</html>");
			frequency1000Check.setVerticalTextPosition(SwingConstants.TOP);
			frequency1000Check.addActionListener(this);
			testParamsPanel.add(frequency1000Check, new GridBagConstraints(0, 16, 1, 1, 0.0, 0.0,
					GridBagConstraints.LINE_START, GridBagConstraints.HORIZONTAL,
					new Insets(3, 3, 3, 3), 0, 0));
		}
		// The content pane uses rows 1, 5, 8 and 9; GridBagLayout gives empty rows no height, so
		// the areas stack directly. The panels span 5 columns so they cover the spacer's three
		// columns plus the two button columns of row 9.
		contentPane.add(testParamsPanel, new GridBagConstraints(0, 5, 5, 1, 0.0, 0.0,
				GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL,
				new Insets(0, 0, 0, 0), 0, 0));

		// ---- applyButton ----
		applyButton.setIcon(new ImageIcon(getClass().getResource("/resources/sc26051.png")));
		// Both button icons come from getResource, which returns null when the image is not on the
		// classpath; new ImageIcon then fails on the null URL and the dialog is never built.
		applyButton.setText("\u041f\u0440\u0438\u043c\u0435\u043d\u0438\u0442\u044c");
		applyButton.addActionListener(this);
		contentPane.add(applyButton, new GridBagConstraints(3, 9, 1, 1, 0.0, 0.0,
				GridBagConstraints.CENTER, GridBagConstraints.NONE,
				new Insets(6, 6, 6, 6), 0, 0));
		// Enter in a focused field presses applyButton and so saves, while Escape, mapped further
		// down, closes without saving.
		getRootPane().setDefaultButton(applyButton);

		// ---- cancelButton ----
		cancelButton.setIcon(new ImageIcon(getClass().getResource("/resources/dialog-cancel.png")));
		cancelButton.setText("\u041e\u0442\u043c\u0435\u043d\u0438\u0442\u044c");
		cancelButton.addActionListener(this);
		contentPane.add(cancelButton, new GridBagConstraints(4, 9, 1, 1, 0.0, 0.0,
				GridBagConstraints.CENTER, GridBagConstraints.NONE,
				new Insets(6, 6, 6, 6), 0, 0));
		// The spacer covers columns 0 to 2 of the button row, leaving columns 3 and 4 for apply
		// and cancel.
		contentPane.add(spacer, new GridBagConstraints(0, 9, 3, 1, 1.0, 0.0,
				GridBagConstraints.LINE_START, GridBagConstraints.HORIZONTAL,
				new Insets(6, 6, 6, 6), 0, 0));

		// ======== printParamsPanel ========
		{
			printParamsPanel.setBorder(BorderFactory.createTitledBorder("\u041f\u0430\u0440\u0430\u043c\u0435\u0442\u0440\u044b \u043f\u0435\u0447\u0430\u0442\u0438:"));
			printParamsPanel.setLayout(new GridBagLayout());

			// ---- trueLabel ----
			trueLabel.setHorizontalAlignment(SwingConstants.CENTER);
			trueLabel.setText("\u0422\u0435\u0441\u0442 \u043f\u0440\u043e\u0439\u0434\u0435\u043d");
			// noteLabel fills column 0 over both rows; columns 1 and 2 each pair a heading on row
			// 0 with its editable text on row 1, every cell widened by ipadx 32.
			printParamsPanel.add(trueLabel, new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0,
					GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL,
					new Insets(0, 0, 0, 0), 32, 0));

			// ---- falseLabel ----
			falseLabel.setHorizontalAlignment(SwingConstants.CENTER);
			falseLabel.setText("\u0422\u0435\u0441\u0442 \u043d\u0435 \u043f\u0440\u043e\u0439\u0434\u0435\u043d ");
			falseLabel.setToolTipText("");
			printParamsPanel.add(falseLabel, new GridBagConstraints(2, 0, 1, 1, 0.0, 0.0,
					GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL,
					new Insets(0, 0, 0, 0), 32, 0));

			// ---- trueText ----
			trueText.setText("\u0422\u0435\u0441\u0442 \u043f\u0440\u043e\u0439\u0434\u0435\u043d");
			// These preset texts are overwritten by the stored TEST_TEXT_TRUE and TEST_TEXT_FALSE
			// near the end of the constructor.
			printParamsPanel.add(trueText, new GridBagConstraints(1, 1, 1, 1, 0.0, 0.0,
					GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL,
					new Insets(0, 0, 0, 0), 32, 0));

			// ---- falseText ----
			falseText.setText("\u0422\u0435\u0441\u0442 \u043d\u0435 \u043f\u0440\u043e\u0439\u0434\u0435\u043d ");
			falseText.setToolTipText("");
			printParamsPanel.add(falseText, new GridBagConstraints(2, 1, 1, 1, 0.0, 0.0,
					GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL,
					new Insets(0, 0, 0, 0), 32, 0));

			// ---- noteLabel ----
			noteLabel.setFont(noteLabel.getFont().deriveFont(noteLabel.getFont().getStyle() | Font.BOLD, noteLabel.getFont().getSize() + 1f));
			noteLabel.setText("<html><b><center>\u0422\u0435\u043a\u0441\u0442 \u043f\u0440\u0438\u043c\u0435\u0447\u0430\u043d\u0438\u044f: ");
			printParamsPanel.add(noteLabel, new GridBagConstraints(0, 0, 1, 2, 0.0, 0.0,
					GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL,
					new Insets(6, 6, 6, 6), 0, 0));
		}
		contentPane.add(printParamsPanel, new GridBagConstraints(0, 8, 5, 1, 0.0, 0.0,
				GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL,
				new Insets(0, 0, 0, 0), 0, 0));

		// ======== emptyPanel ========
		{
			emptyPanel.setLayout(new GridBagLayout());
		}
		contentPane.add(emptyPanel, new GridBagConstraints(0, 1, 5, 1, 0.0, 0.0,
				GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL,
				new Insets(0, 0, 0, 0), 0, 0));
		// pack() at the end replaces this size with the preferred size, and
		// setLocationRelativeTo(parF) replaces this screen centering, so these two calls only set
		// an interim state.
		setSize(new Dimension(459, 499));
		setLocationRelativeTo(null);
		this.setTitle("Параметры:");

		// Integer.valueOf throws NumberFormatException if the stored text is not a decimal
		// integer, since seeding covers only null and empty. With a fresh store the spinner shows
		// the seeded 10, not the model's initial 5.
		this.waitSpinner.setValue(Integer.valueOf(DatabaseManager2.getSetting("TEST_WAIT_RUNOFF")));
		this.trueText.setText(DatabaseManager2.getSetting("TEST_TEXT_TRUE"));
		this.falseText.setText(DatabaseManager2.getSetting("TEST_TEXT_FALSE"));
		// Only the exact text "1" checks a box; "0", "true" or any other text leaves it unchecked,
		// which matches the "1"/"0" written by the apply branch.
		this.breakOutletCheck.setSelected(DatabaseManager2.getSetting("TEST_BREAK_OUTLET")
				.equals("1") ? true : false);
		this.checkOutletByTime.setSelected(DatabaseManager2.getSetting("TEST_CHECK_OUTLET_BY_TIME")
				.equals("1") ? true : false);
		this.breakOutletText.setText(DatabaseManager2.getSetting("TEST_BREAK_OUTLET_TEXT"));
		this.confirmInjectorNoCheck.setSelected(DatabaseManager2.getSetting("TEST_CONFIRM_INJECTOR_NO")
				.equals("1") ? true : false);
		this.frequency2000Check.setSelected(DatabaseManager2.getSetting("TEST_SET_FREQUENCY_2000")
				.equals("1") ? true : false);
		this.frequency1000Check.setSelected(DatabaseManager2.getSetting("TEST_SET_FREQUENCY_1000")
				.equals("1") ? true : false);
		this.fastTestCheck.setSelected(DatabaseManager2.getSetting("TEST_FAST_TEST")
				.equals("1") ? true : false);

		// define global keyboard handlers
		String cancelName = "cancel";
		// Binding Escape on the root pane with WHEN_ANCESTOR_OF_FOCUSED_COMPONENT makes it work
		// whichever control inside the dialog has focus; the action closes without saving, just
		// like cancelButton.
		InputMap inputMap = getRootPane().getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);
		inputMap.put(KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0), cancelName);
		ActionMap actionMap = getRootPane().getActionMap();
		actionMap.put(cancelName, new AbstractAction() {

			public void actionPerformed(ActionEvent e) {
				closeDialog();
			}
		});

		// pack sizes the dialog to its components' preferred sizes before it is centred on parF.
		this.pack();
		this.setLocationRelativeTo(parF);
	}

	/**
	 * Sources are compared by identity against the fields; applyButton saves every control and
	 * then closes, and cancelButton closes without saving.
	 */
	@Override
	public void actionPerformed(ActionEvent e) {
		if (e.getSource() == breakOutletCheck) {

		} else if (e.getSource() == frequency2000Check) {

		} else if (e.getSource() == fastTestCheck) {

		} else if (e.getSource() == frequency1000Check) {

		} else if (e.getSource() == applyButton) {
			// The spinner value goes through toString and Integer.valueOf; anything outside 1..60,
			// or anything that fails to parse, becomes 5. For example, a stored 75 shown unchanged
			// is saved as 5, while 30 is saved as 30. The fallback is 5, not the seeded default of
			// 10.
			int wait = 5;
			try {
				wait = Integer.valueOf(waitSpinner.getValue().toString());
				if (wait > 60 || wait <= 0) {
					wait = 5;
				}
			} catch (Exception e1) {
				wait = 5;
			}

			DatabaseManager2.setSetting("TEST_WAIT_RUNOFF", String.valueOf(wait));
			// Texts are saved exactly as typed, even empty; an empty text is then replaced by its
			// default the next time the dialog is constructed.
			DatabaseManager2.setSetting("TEST_TEXT_TRUE", this.trueText.getText());
			DatabaseManager2.setSetting("TEST_TEXT_FALSE", this.falseText.getText());
			DatabaseManager2.setSetting("TEST_CHECK_OUTLET_BY_TIME", this.checkOutletByTime.isSelected() ? "1"
					: "0");
			DatabaseManager2.setSetting("TEST_BREAK_OUTLET", this.breakOutletCheck.isSelected() ? "1"
					: "0");
			DatabaseManager2.setSetting("TEST_BREAK_OUTLET_TEXT", this.breakOutletText.getText());
			DatabaseManager2.setSetting("TEST_CONFIRM_INJECTOR_NO", this.confirmInjectorNoCheck.isSelected() ? "1"
					: "0");
			DatabaseManager2.setSetting("TEST_SET_FREQUENCY_2000", this.frequency2000Check.isSelected() ? "1"
					: "0");
			DatabaseManager2.setSetting("TEST_SET_FREQUENCY_1000", this.frequency1000Check.isSelected() ? "1"
					: "0");
			DatabaseManager2.setSetting("TEST_FAST_TEST", this.fastTestCheck.isSelected() ? "1"
					: "0");

			// closeDialog runs only after every setSetting call has returned, so the caller
			// waiting in setVisible(true) resumes after all writes.
			closeDialog();
		} else if (e.getSource() == cancelButton) {
			closeDialog();
		}
	}

	/**
	 * WindowListener requires all seven methods; windowClosing is the only one that acts.
	 */
	@Override
	public void windowActivated(WindowEvent event) {
	}

	@Override
	public void windowClosed(WindowEvent event) {
	}

	/**
	 * A JDialog's default close operation only hides the window; routing the close box through
	 * closeDialog also disposes it. Nothing is saved on this path.
	 */
	@Override
	public void windowClosing(WindowEvent event) {
		if (event.getSource() == this)
			closeDialog();
	}

	@Override
	public void windowDeactivated(WindowEvent event) {
	}

	@Override
	public void windowDeiconified(WindowEvent event) {
	}

	@Override
	public void windowIconified(WindowEvent event) {
	}

	@Override
	public void windowOpened(WindowEvent event) {
	}
	
	/**
	 * Hiding ends the modal wait of setVisible(true), and dispose then releases the window's
	 * native resources. Apply, cancel, Escape and the close box all exit through here.
	 */
	private void closeDialog() {
		FrTestSettings.this.setVisible(false);
		FrTestSettings.this.dispose();
	}

	/**
	 * Runs the dialog on its own with an invisible JFrame as owner; because the dialog is modal,
	 * setVisible blocks until closeDialog, and then System.exit ends the process.
	 */
	public static void main(String[] args) {
		JFrame jf = new JFrame();
		FrTestSettings frts = new FrTestSettings(jf);
		frts.setVisible(true);
		System.exit(0);
	}

}

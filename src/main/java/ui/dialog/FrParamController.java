/*
 * Modal settings dialog for a test stand. The constructor fills default values into missing
 * DatabaseManager2 settings and builds the controls. It then loads each stored setting into its
 * control and shows or hides sections according to three boolean flags. When Apply is pressed, the
 * dialog checks the temperatures, writes every control back to the settings store, and points the
 * PumpController at the chosen port. If the stand answers a connection check, it also sends the
 * heater, rotation, engine and pressure-sensor parameters. The settings keys are the shared state
 * between loading and saving. For example, the constructor picks network mode only when LAST_PORT
 * equals NETWORK_PORT, and only Apply writes that pair.
 */
package ui.dialog;

import app.DatabaseManager2;

import app.device.PumpController;

import app.ui.IpAddressFormatter;

import app.ui.SwingHelper;

import java.awt.Dialog;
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
import java.text.DecimalFormat;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.ButtonGroup;
import javax.swing.DefaultComboBoxModel;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFormattedTextField;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.KeyStroke;
import javax.swing.SpinnerNumberModel;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.text.DefaultFormatterFactory;
import javax.swing.text.NumberFormatter;

import jssc.SerialPortList;

/**
 * The dialog registers itself as the listener for its own buttons, combo boxes, focus, window and
 * spinner events, so every handler below must first check the event source.
 */
public class FrParamController extends JDialog implements ActionListener, FocusListener, WindowListener, ChangeListener {

    /**
     * Device that receives the port and parameters on Apply; the constructor also asks it for
     * pressure before building the UI.
     */
    private final PumpController device;
    /**
     * Kept from the constructor's last flag; it decides whether Apply sends the engine factor, and
     * it also shows or hides the speed panel.
     */
    private final boolean frequencyEnabled;
    /**
     * Holds the serial and network check boxes so that only one connection mode can be selected at
     * a time.
     */
    private ButtonGroup connectionGroup;
    private JButton cancelButton;
    private JCheckBox engineEnabledBox;
    /**
     * Offers the items "1" to "8"; the selected text is parsed as an int on Apply and stored as
     * ENGINE_FACTOR.
     */
    private JComboBox engineFactorBox;
    /**
     * Index 0 is stored as FREQUENCY_CHANGER "1" and index 1 as "2"; the constructor maps them
     * back the same way.
     */
    private JComboBox frequencyDirectionBox;
    private JCheckBox networkCheckBox;
    /**
     * Its index is stored and sent as index + 1, so the first item becomes rotation 1 and the
     * second becomes 2.
     */
    private JComboBox pumpRotationBox;
    private JComboBox<String> pressureProducerBox;
    private JCheckBox serialCheckBox;
    private JComboBox serialPortBox;
    private JSpinner coolerTempSpinner;
    private JSpinner heaterTempSpinner;
    private JFormattedTextField ipField;
    private JSpinner portSpinner;
    private JSpinner pressureSpinner;
    private JFormattedTextField pumpCoeffField;
    private JFormattedTextField railCoeffField;
    /**
     * Zero-height filler that takes spare width in the button row, which pushes Apply and Cancel
     * to the right.
     */
    private Box.Filler spacer;
    private JComboBox channelCountBox;
    private JLabel channelCountLabel;
    private JLabel coefficientLabel;
    private JLabel controlModeLabel;
    private JLabel producerLabel;
    private JLabel pressureLabel;
    private JLabel heaterLabel;
    private JLabel coolerLabel;
    private JLabel liquidVolumeLabel;
    private JLabel pumpLabel;
    private JLabel railLabel;
    private JLabel pumpDirectionLabel;
    private JLabel ipLabel;
    private JLabel portLabel;
    private JPanel connectionPanel;
    private JPanel drivePanel;
    private JPanel temperaturePanel;
    private JButton applyButton;
    private JPanel channelsPanel;
    private JPanel speedPanel;
    private JPanel controlPanel;
    private JPanel frequencyPanel;
    private JPanel pressurePanel;
    private JPanel impulsePanel;
    private JPanel enginePanel;

    /**
     * Builds and fills the dialog; newLabelEng shows the channel and pump panels, newLabelRail
     * shows the impulse, drive-control and frequency panels, and newLabelfr shows the speed panel.
     * The caller must call setVisible(true), which blocks because the dialog is modal.
     */
    public FrParamController(final Frame parent, final PumpController pumpController, final boolean newLabelEng,
                             final boolean newLabelRail, boolean newLabelfr) {
        super(parent, true);
        this.device = pumpController;
        this.frequencyEnabled = newLabelfr;
        // Asks the device for pressure and then waits 50 ms before continuing; an interrupt only
        // cuts the wait short and is not passed on.
        device.requestPressure();
        try {
            Thread.sleep(50);
        } catch (InterruptedException ignored) {
        }
        // Writes defaults for settings that are null or empty, so the loading code further down
        // finds a value for these five keys. For example, a missing RAIL_COEFF becomes "0.01".
        if (DatabaseManager2.getSetting("RAIL_COEFF") == null || DatabaseManager2.getSetting("RAIL_COEFF")
            .isEmpty()) {
            DatabaseManager2.setSetting("RAIL_COEFF", Double.toString(0.01));
        }
        if (DatabaseManager2.getSetting("PUMP_COEFF") == null || DatabaseManager2.getSetting("PUMP_COEFF")
            .isEmpty()) {
            DatabaseManager2.setSetting("PUMP_COEFF", Double.toString(0.01));
        }
        if (DatabaseManager2.getSetting("ENGINE_CONTROL") == null || DatabaseManager2.getSetting("ENGINE_CONTROL")
            .isEmpty()) {
            DatabaseManager2.setSetting("ENGINE_CONTROL", "1");
        }
        if (DatabaseManager2.getSetting("MAX_SPEED_ENGINE") == null || DatabaseManager2.getSetting(
            "MAX_SPEED_ENGINE")
            .isEmpty()) {
            DatabaseManager2.setSetting("MAX_SPEED_ENGINE", "4000");
        }
        if (DatabaseManager2.getSetting("FREQUENCY_CHANGER") == null || DatabaseManager2.getSetting(
            "FREQUENCY_CHANGER")
            .isEmpty()) {
            DatabaseManager2.setSetting("FREQUENCY_CHANGER", "1");
        }
        // Controls must exist before any field below is touched; every later step in the
        // constructor dereferences them.
        this.initComponents();
        setTitle("Установки:");
        // Visibility is applied after initComponents, so hidden panels keep their grid cells but
        // take no space once pack() runs.
        this.channelsPanel.setVisible(newLabelEng);
        this.impulsePanel.setVisible(newLabelRail);
        this.controlPanel.setVisible(newLabelRail);
        this.frequencyPanel.setVisible(newLabelRail);
        this.enginePanel.setVisible(newLabelEng);
        this.speedPanel.setVisible(newLabelfr);
        // Binds Escape, while any child has focus, to the same close() used by Cancel, so settings
        // are not saved.
        final KeyStroke escapeStroke = KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0, false);
        final String dispatchWindowClosingActionMapKey = "cancel";
        this.getRootPane()
            .getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT)
            .put(escapeStroke, dispatchWindowClosingActionMapKey);
        this.getRootPane()
            .getActionMap()
            .put(dispatchWindowClosingActionMapKey, new AbstractAction() {

            @Override
            public void actionPerformed(final ActionEvent ae) {
                FrParamController.this.close();
            }
        });
        // Replaces the placeholder items with the serial ports the system reports at this moment.
        this.serialPortBox.setModel(new DefaultComboBoxModel<>(SerialPortList.getPortNames()));
        // Preselects the device's current label only if that port is still present; otherwise the
        // combo keeps its first entry, or has none if no ports exist.
        if (this.device.label != null && !this.device.label.isEmpty() && SwingHelper.containsItem(
            SerialPortList.getPortNames(),
            this.device.label)) {
            this.serialPortBox.setSelectedItem(this.device.label);
        }
        // Network mode is chosen only when the last used port equals the stored network address; a
        // null LAST_PORT or any other value falls back to serial mode.
        if (DatabaseManager2.getSetting("LAST_PORT") != null && DatabaseManager2.getSetting("LAST_PORT")
            .equals(DatabaseManager2.getSetting("NETWORK_PORT"))) {
            this.networkCheckBox.setSelected(true);
        } else {
            this.serialCheckBox.setSelected(true);
        }
        final String networkPort;
        if ((networkPort = DatabaseManager2.getSetting("NETWORK_PORT")) != null && networkPort.contains(":")) {
            this.ipField.setText(networkPort.split(":")[0]);
            this.portSpinner.setValue(Integer.valueOf(networkPort.split(":")[1]));
        } else {
            // Used when no network address is stored or the stored text has no colon.
            this.ipField.setValue("192.168.4.1");
            this.portSpinner.setValue(8888);
        }
        // Falls back to selecting "4" when ENGINE_FACTOR is absent or empty.
        if (DatabaseManager2.getSetting("ENGINE_FACTOR") != null && !DatabaseManager2.getSetting("ENGINE_FACTOR")
            .isEmpty()) {
            this.engineFactorBox.setSelectedItem(DatabaseManager2.getSetting("ENGINE_FACTOR"));
        } else {
            this.engineFactorBox.setSelectedItem("4");
        }
        if (DatabaseManager2.getSetting("CHANEL_COUNT") != null && !DatabaseManager2.getSetting("CHANEL_COUNT")
            .isEmpty()) {
            this.channelCountBox.setSelectedItem(DatabaseManager2.getSetting("CHANEL_COUNT"));
        } else {
            this.channelCountBox.setSelectedItem("1");
        }
        // Only the exact text "1" ticks the box; any other stored text, such as "0", leaves it
        // unticked.
        if (DatabaseManager2.getSetting("ENGINE_CONTROL") != null && !DatabaseManager2.getSetting("ENGINE_CONTROL")
            .isEmpty()) {
            this.engineEnabledBox.setSelected(DatabaseManager2.getSetting("ENGINE_CONTROL").equals("1"));
        } else {
            this.engineEnabledBox.setSelected(true);
        }
        // Only "2" selects the second variant; null, "1" or any other text selects the first.
        if (DatabaseManager2.getSetting("FREQUENCY_CHANGER") != null && DatabaseManager2.getSetting(
            "FREQUENCY_CHANGER")
            .equals("2")) {
            this.frequencyDirectionBox.setSelectedIndex(1);
        } else {
            this.frequencyDirectionBox.setSelectedIndex(0);
        }
        // The pressure panel is shown whatever the constructor flags are.
        pressurePanel.setVisible(true);
        // A stored pressure replaces the model's initial 1800; if none is stored, the spinner
        // keeps 1800.
        if (DatabaseManager2.getSetting("PRESSURE_SENSOR_PRESSURE") != null && !DatabaseManager2.getSetting(
            "PRESSURE_SENSOR_PRESSURE").isEmpty()) {
            // This setValue fires stateChanged, which rounds the value up to a multiple of 100 and
            // clamps it to 1400–3200. For example, a stored "1850" ends up as 1900.
            this.pressureSpinner.setValue(Integer.valueOf(DatabaseManager2.getSetting("PRESSURE_SENSOR_PRESSURE")));
        }
        if (DatabaseManager2.getSetting("PRESSURE_SENSOR_PRODUCER") != null && !DatabaseManager2.getSetting(
            "PRESSURE_SENSOR_PRODUCER").isEmpty()) {
            this.pressureProducerBox.setSelectedItem(DatabaseManager2.getSetting("PRESSURE_SENSOR_PRODUCER"));
        }
        // The heater default of 33 is below the cooler default of 39, so Apply's check that the
        // heater is lower passes on a first run.
        if (DatabaseManager2.getSetting("TEMP_HEATER") != null && !DatabaseManager2.getSetting("TEMP_HEATER")
            .isEmpty()) {
            this.heaterTempSpinner.setValue(Integer.valueOf(DatabaseManager2.getSetting("TEMP_HEATER")));
        } else {
            this.heaterTempSpinner.setValue(33);
        }
        if (DatabaseManager2.getSetting("TEMP_COOLER") != null && !DatabaseManager2.getSetting("TEMP_COOLER")
            .isEmpty()) {
            this.coolerTempSpinner.setValue(Integer.valueOf(DatabaseManager2.getSetting("TEMP_COOLER")));
        } else {
            this.coolerTempSpinner.setValue(39);
        }
        // Stored coefficients are parsed as doubles and shown with six decimals. For example,
        // "0.01" is shown as 0.010000.
        if (DatabaseManager2.getSetting("RAIL_COEFF") != null && !DatabaseManager2.getSetting("RAIL_COEFF")
            .isEmpty()) {
            this.railCoeffField.setValue(Double.valueOf(DatabaseManager2.getSetting("RAIL_COEFF")));
        } else {
            this.railCoeffField.setValue(0.01);
        }
        if (DatabaseManager2.getSetting("PUMP_COEFF") != null && !DatabaseManager2.getSetting("PUMP_COEFF")
            .isEmpty()) {
            this.pumpCoeffField.setValue(Double.valueOf(DatabaseManager2.getSetting("PUMP_COEFF")));
        } else {
            this.pumpCoeffField.setValue(0.01);
        }
        // PUMP_ROTATION is 1-based, so "1" selects index 0 and "2" selects index 1; the default
        // selects index 1.
        if (DatabaseManager2.getSetting("PUMP_ROTATION") != null && !DatabaseManager2.getSetting("PUMP_ROTATION")
            .isEmpty()) {
            this.pumpRotationBox
                .setSelectedIndex(Integer.valueOf(DatabaseManager2.getSetting("PUMP_ROTATION")) - 1);
        } else {
            this.pumpRotationBox.setSelectedIndex(1);
        }
        // Packing after all values are filled sizes the dialog to the visible panels, replacing
        // the fixed size set in initComponents, and then centres it on the parent.
        this.pack();
        setLocationRelativeTo(parent);
    }

    /**
     * Handles Apply, Cancel and the combo boxes that have this dialog as their action listener;
     * only Apply and Cancel do anything.
     */
    @Override
    public void actionPerformed(final ActionEvent e) {
        if (e.getSource() == this.applyButton) {
            // Spinner values are Integers from their number models, so the toString/valueOf round
            // trip yields the same numbers.
            int tempHeater = Integer.valueOf(this.heaterTempSpinner.getValue().toString());
            int tempFan = Integer.valueOf(this.coolerTempSpinner.getValue().toString());
            int engineFactor = Integer.valueOf(this.engineFactorBox.getSelectedItem().toString());
            // The heater temperature must be strictly lower than the cooler temperature. For
            // example, 40 and 40 is rejected. Returning here leaves every setting untouched and
            // keeps the dialog open.
            if (tempHeater >= tempFan) {
                JOptionPane.showMessageDialog(this,
                                              "Неверно указано параметры темературы!",
                                              "Ошибка:",
                                              JOptionPane.ERROR_MESSAGE);
                this.heaterTempSpinner.requestFocusInWindow();
                return;
            }
            // SERIAL_PORT is only overwritten when a port is selected; with no ports listed, the
            // previously stored value is kept.
            if (this.serialPortBox.getSelectedIndex() >= 0) {
                DatabaseManager2.setSetting("SERIAL_PORT", this.serialPortBox.getSelectedItem().toString());
            }
            // Always saved, even in serial mode, so the next opening of the dialog can compare it
            // with LAST_PORT.
            DatabaseManager2.setSetting("NETWORK_PORT", this.ipField.getText() + ":" + this.portSpinner.getValue()
                .toString());
            // LAST_PORT copies the chosen address exactly. The constructor depends on this
            // equality to restore network mode on the next opening.
            if (this.networkCheckBox.isSelected()) {
                DatabaseManager2.setSetting("LAST_PORT", DatabaseManager2.getSetting("NETWORK_PORT"));
            } else {
                DatabaseManager2.setSetting("LAST_PORT", DatabaseManager2.getSetting("SERIAL_PORT"));
            }
            DatabaseManager2.setSetting("CHANEL_COUNT", this.channelCountBox.getSelectedItem().toString());
            DatabaseManager2.setSetting("ENGINE_FACTOR", this.engineFactorBox.getSelectedItem().toString());
            // Booleans and indexes are encoded as text: ticked is "1" and unticked is "0"; the
            // second frequency variant is "2" and the first is "1".
            DatabaseManager2.setSetting("ENGINE_CONTROL", this.engineEnabledBox.isSelected() ? "1" : "0");
            DatabaseManager2.setSetting("FREQUENCY_CHANGER",
                this.frequencyDirectionBox.getSelectedIndex() == 1 ? "2" : "1");
            DatabaseManager2.setSetting("TEMP_HEATER", this.heaterTempSpinner.getValue().toString());
            DatabaseManager2.setSetting("TEMP_COOLER", this.coolerTempSpinner.getValue().toString());
            DatabaseManager2.setSetting("RAIL_COEFF", this.railCoeffField.getValue().toString());
            DatabaseManager2.setSetting("PUMP_COEFF", this.pumpCoeffField.getValue().toString());
            // Stored 1-based. If text is typed into the editable box and matches no item, the
            // index is -1, so "0" is stored.
            DatabaseManager2.setSetting("PUMP_ROTATION", this.pumpRotationBox.getSelectedIndex() + 1 + "");
            DatabaseManager2.setSetting("PRESSURE_SENSOR_PRODUCER", this.pressureProducerBox.getSelectedItem()
                .toString());
            DatabaseManager2.setSetting("PRESSURE_SENSOR_PRESSURE", this.pressureSpinner.getValue().toString());
            // The port is taken back from the store rather than from the controls, so the device
            // gets exactly the value just saved.
            this.device.setPort(DatabaseManager2.getSetting("LAST_PORT"));
            device.checkPort();
            // All settings above are already saved whether or not the stand answers; only the
            // device commands depend on this result.
            boolean connected = this.device.checkStandConnection();
            if (connected) {
                device.sendHeaterFanParams(tempHeater, tempFan);
                // The engine factor is sent only when the dialog was opened with the speed panel
                // enabled.
                if (this.frequencyEnabled) {
                    device.setEngineFactor(engineFactor);
                }
                device.requestPressure();
                // The pressure is re-read from the store and parsed, so it is the spinner value
                // saved a few lines above. For example, 1900 is sent together with the selected
                // producer.
                device.setPressureSensor(DatabaseManager2.getSetting("PRESSURE_SENSOR_PRODUCER"),
                                         Integer.valueOf(DatabaseManager2.getSetting("PRESSURE_SENSOR_PRESSURE")));
                device.sendRotation(this.pumpRotationBox.getSelectedIndex() + 1);
                device.requestPressure();
                // Checks the connection a second time after the commands, and disables device
                // commands if the stand no longer answers.
                device.setDisableCommand(!this.device.checkStandConnection());
            } else {
                // The warning is queued on the event thread and runs after this handler returns,
                // by which time the dialog has already been closed.
                SwingUtilities.invokeLater(new StandNotRespondingMessageTask());
            }
            // Apply closes the dialog after every path that gets past the temperature check.
            this.close();
        } else if (e.getSource() == this.cancelButton) {
            this.close();
        } else if (e.getSource() != this.pumpRotationBox && e.getSource() != this.engineFactorBox) {
            e.getSource();
        }
    }

    /**
     * Selects the whole text when the IP field or either coefficient field gains focus, so typing
     * replaces the old value.
     */
    @Override
    public void focusGained(final FocusEvent fe) {
        if (fe.getSource() == this.ipField) {
            SwingHelper.selectAllOnFocus(fe);
        } else if (fe.getSource() == this.railCoeffField) {
            SwingHelper.selectAllOnFocus(fe);
        } else if (fe.getSource() == this.pumpCoeffField) {
            SwingHelper.selectAllOnFocus(fe);
        }
    }

    @Override
    public void focusLost(final FocusEvent fe) {
    }

    @Override
    public void windowActivated(final WindowEvent we) {
    }

    @Override
    public void windowClosed(final WindowEvent we) {
    }

    /**
     * Closing with the title-bar button goes through close(), like Cancel and Escape, and saves
     * nothing.
     */
    @Override
    public void windowClosing(final WindowEvent we) {
        if (we.getSource() == this) {
            this.close();
        }
    }

    @Override
    public void windowDeactivated(final WindowEvent we) {
    }

    @Override
    public void windowDeiconified(final WindowEvent we) {
    }

    @Override
    public void windowIconified(final WindowEvent we) {
    }

    @Override
    public void windowOpened(final WindowEvent we) {
    }

    /**
     * Hiding first ends the blocking setVisible(true) of the modal dialog; dispose then frees the
     * native window resources.
     */
    private void close() {
        this.setVisible(false);
        this.dispose();
    }

    /**
     * Creates every control, sets its model and fixed values, and places it in the content pane.
     * Placeholder values set here are overwritten by the constructor.
     */
    private void initComponents() {
        ButtonGroup networkButtonGroup = new ButtonGroup();
        this.connectionGroup = new ButtonGroup();
        this.applyButton = new JButton();
        this.cancelButton = new JButton();
        this.spacer = new Box.Filler(new Dimension(0, 0), new Dimension(0, 0), new Dimension(32767, 0));
        this.connectionPanel = new JPanel();
        this.serialPortBox = new JComboBox<>();
        this.serialCheckBox = new JCheckBox();
        this.networkCheckBox = new JCheckBox();
        this.ipField = new JFormattedTextField(new IpAddressFormatter());
        this.portSpinner = new JSpinner();
        this.ipLabel = new JLabel();
        this.portLabel = new JLabel();
        this.temperaturePanel = new JPanel();
        this.heaterLabel = new JLabel();
        this.heaterTempSpinner = new JSpinner();
        this.coolerLabel = new JLabel();
        this.coolerTempSpinner = new JSpinner();
        this.pressurePanel = new JPanel();
        this.pressureProducerBox = new JComboBox<>();
        this.producerLabel = new JLabel();
        this.pressureLabel = new JLabel();
        this.pressureSpinner = new JSpinner();
        this.impulsePanel = new JPanel();
        this.liquidVolumeLabel = new JLabel();
        this.pumpLabel = new JLabel();
        this.railLabel = new JLabel();
        this.railCoeffField = new JFormattedTextField();
        this.pumpCoeffField = new JFormattedTextField();
        this.controlPanel = new JPanel();
        this.engineEnabledBox = new JCheckBox();
        this.frequencyPanel = new JPanel();
        this.controlModeLabel = new JLabel();
        this.frequencyDirectionBox = new JComboBox<>();
        this.enginePanel = new JPanel();
        this.pumpDirectionLabel = new JLabel();
        this.pumpRotationBox = new JComboBox<>();
        this.drivePanel = new JPanel();
        this.channelsPanel = new JPanel();
        this.channelCountBox = new JComboBox<>();
        this.channelCountLabel = new JLabel();
        this.speedPanel = new JPanel();
        this.engineFactorBox = new JComboBox<>();
        this.coefficientLabel = new JLabel();

        // The dialog is modal for the whole toolkit and stays above other windows; it also
        // registers itself to receive its own window events.
        this.setAlwaysOnTop(true);
        this.setModalExclusionType(Dialog.ModalExclusionType.APPLICATION_EXCLUDE);
        this.setModalityType(Dialog.ModalityType.TOOLKIT_MODAL);
        this.addWindowListener(this);
        GridBagLayout layout = new GridBagLayout();
        // Odd columns and rows are fixed 5-pixel gaps, so components sit in even cells. Panels go
        // in rows 0, 2, 6, 8, 10, 12, 14 and 16, and the buttons go in row 18.
        layout.columnWidths = new int[] {
            0, 5, 0, 5, 0, 5, 0, 5, 0
        };
        layout.rowHeights = new int[] {
            0, 5, 0, 5, 0, 5, 0, 5, 0, 5, 0, 5, 0, 5, 0, 5, 0, 5, 0
        };
        this.getContentPane().setLayout(layout);
        this.applyButton.setIcon(new ImageIcon(this.getClass().getResource("/resources/sc26051.png")));
        this.applyButton.setText("Применить");
        this.applyButton.addActionListener(this);
        GridBagConstraints gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 6;
        gridBagConstraints.gridy = 18;
        gridBagConstraints.insets = new Insets(6, 6, 6, 6);
        this.getContentPane().add(this.applyButton, gridBagConstraints);
        // Pressing Enter triggers Apply, with the same validation and saving as a click.
        this.getRootPane().setDefaultButton(this.applyButton);

        this.cancelButton.setIcon(new ImageIcon(this.getClass().getResource("/resources/dialog-cancel.png")));
        this.cancelButton.setText("Отменить");
        this.cancelButton.addActionListener(this);
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 8;
        gridBagConstraints.gridy = 18;
        gridBagConstraints.insets = new Insets(6, 6, 6, 6);
        this.getContentPane().add(this.cancelButton, gridBagConstraints);
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 18;
        gridBagConstraints.gridwidth = 5;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = GridBagConstraints.LINE_START;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.insets = new Insets(6, 6, 6, 6);
        // The spacer spans columns 0–4 with all the horizontal weight, so the buttons in columns 6
        // and 8 stay at their preferred width.
        this.getContentPane().add(this.spacer, gridBagConstraints);
        this.connectionPanel.setBorder(BorderFactory.createTitledBorder("Подключение:"));
        GridBagLayout gridBag1 = new GridBagLayout();
        this.connectionPanel.setLayout(gridBag1);
        this.serialPortBox.setFont(this.serialPortBox.getFont().deriveFont(this.serialPortBox.getFont().getStyle() | Font.BOLD));
        // Placeholder items only; the constructor replaces this model with the real port list.
        this.serialPortBox.setModel(new DefaultComboBoxModel<>(new String[] {
                "Item 1", "Item 2", "Item 3", "Item 4"
        }));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.gridwidth = 4;
        gridBagConstraints.ipadx = 32;
        gridBagConstraints.anchor = GridBagConstraints.LINE_START;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.insets = new Insets(3, 3, 3, 3);
        this.connectionPanel.add(this.serialPortBox, gridBagConstraints);
        // Check boxes in a ButtonGroup behave like radio buttons: selecting one deselects the
        // other.
        this.connectionGroup.add(this.serialCheckBox);
        this.serialCheckBox.setText("COM-порт");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor = GridBagConstraints.LINE_START;
        gridBagConstraints.insets = new Insets(3, 3, 3, 3);
        this.connectionPanel.add(this.serialCheckBox, gridBagConstraints);
        this.connectionGroup.add(this.networkCheckBox);
        this.networkCheckBox.setText("Сеть (WI-FI)");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.anchor = GridBagConstraints.LINE_START;
        gridBagConstraints.insets = new Insets(3, 3, 3, 3);
        this.connectionPanel.add(this.networkCheckBox, gridBagConstraints);
        this.ipField.setHorizontalAlignment(SwingConstants.CENTER);
        // Initial text only; the constructor sets the stored or default address.
        this.ipField.setText("192.168.4.1");
        this.ipField.setFont(this.ipField.getFont().deriveFont(this.ipField.getFont().getStyle() | Font.BOLD));
        this.ipField.addFocusListener(this);
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 2;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.ipadx = 64;
        gridBagConstraints.anchor = GridBagConstraints.LINE_START;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.insets = new Insets(3, 3, 3, 3);
        this.connectionPanel.add(this.ipField, gridBagConstraints);
        this.portSpinner.setFont(this.portSpinner.getFont().deriveFont(this.portSpinner.getFont().getStyle() | Font.BOLD));
        // The "#" pattern shows the port without grouping separators, for example 8888 rather than
        // a grouped number.
        this.portSpinner.setEditor(new JSpinner.NumberEditor(this.portSpinner, "#"));
        this.portSpinner.setValue(8888);
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 4;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.ipadx = 32;
        gridBagConstraints.anchor = GridBagConstraints.LINE_START;
        gridBagConstraints.insets = new Insets(3, 3, 3, 3);
        this.connectionPanel.add(this.portSpinner, gridBagConstraints);
        this.ipLabel.setText("IP-адрес");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.anchor = GridBagConstraints.LINE_START;
        gridBagConstraints.insets = new Insets(3, 3, 3, 3);
        this.connectionPanel.add(this.ipLabel, gridBagConstraints);
        this.portLabel.setText("порт");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 3;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.anchor = GridBagConstraints.LINE_START;
        gridBagConstraints.insets = new Insets(3, 3, 3, 3);
        this.connectionPanel.add(this.portLabel, gridBagConstraints);
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.gridwidth = 9;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.weightx = 1.0;
        this.getContentPane().add(this.connectionPanel, gridBagConstraints);

        this.temperaturePanel.setBorder(BorderFactory.createTitledBorder("Температура:"));
        this.heaterLabel.setText("Тэн");
        this.temperaturePanel.add(this.heaterLabel);
        this.heaterTempSpinner.setFont(this.heaterTempSpinner.getFont().deriveFont(this.heaterTempSpinner.getFont().getStyle() | Font.BOLD));
        // Both temperature spinners allow 25 to 80 in steps of 1 and start at 30, before the
        // constructor loads stored or default values.
        this.heaterTempSpinner.setModel(new SpinnerNumberModel(30, 25, 80, 1));
        this.temperaturePanel.add(this.heaterTempSpinner);
        this.coolerLabel.setText("Охладитель");
        this.temperaturePanel.add(this.coolerLabel);
        this.coolerTempSpinner.setFont(this.coolerTempSpinner.getFont().deriveFont(this.coolerTempSpinner.getFont().getStyle() | Font.BOLD));
        this.coolerTempSpinner.setModel(new SpinnerNumberModel(30, 25, 80, 1));
        this.temperaturePanel.add(this.coolerTempSpinner);
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 14;
        gridBagConstraints.gridwidth = 9;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        this.getContentPane().add(this.temperaturePanel, gridBagConstraints);
        this.pressurePanel.setBorder(BorderFactory.createTitledBorder("Датчик давления:"));
        this.pressurePanel.setMinimumSize(new Dimension(64, 64));
        this.pressurePanel.setLayout(new GridBagLayout());
        this.pressureProducerBox.setModel(new DefaultComboBoxModel<>(new String[] {
                "BOSCH", "DELPHI"
        }));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.insets = new Insets(0, 6, 6, 6);
        this.pressurePanel.add(this.pressureProducerBox, gridBagConstraints);
        this.producerLabel.setText("Производитель");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.gridwidth = 3;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.weightx = 1.0;
        this.pressurePanel.add(this.producerLabel, gridBagConstraints);
        this.pressureLabel.setText("Давление");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = GridBagConstraints.LINE_END;
        gridBagConstraints.insets = new Insets(0, 6, 6, 6);
        this.pressurePanel.add(this.pressureLabel, gridBagConstraints);
        // The model allows 1400 to 3200 in steps of 100, starting at 1800; stateChanged below also
        // corrects typed values that are not multiples of 100.
        this.pressureSpinner.setModel(new SpinnerNumberModel(1800, 1400, 3200, 100));
        // This listener is what rounds and clamps pressure values, including the value set by the
        // constructor.
        this.pressureSpinner.addChangeListener(this);
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 2;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.insets = new Insets(0, 6, 6, 6);
        this.pressurePanel.add(this.pressureSpinner, gridBagConstraints);
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 6;
        gridBagConstraints.gridwidth = 9;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.weighty = 1.0;
        // The pressure panel takes all the extra vertical space and fills its cell in both
        // directions.
        this.getContentPane().add(this.pressurePanel, gridBagConstraints);

        this.impulsePanel.setBorder(BorderFactory.createTitledBorder("Импульс турбинок:"));
        GridBagLayout gridBag = new GridBagLayout();
        this.impulsePanel.setLayout(gridBag);
        this.liquidVolumeLabel.setText("Объём жидкости за один импульс (л/ч)");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.gridwidth = 4;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.insets = new Insets(3, 3, 3, 3);
        this.impulsePanel.add(this.liquidVolumeLabel, gridBagConstraints);
        this.pumpLabel.setText("Насос:");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 2;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.insets = new Insets(3, 3, 3, 3);
        this.impulsePanel.add(this.pumpLabel, gridBagConstraints);
        this.railLabel.setText("Рейл:");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.insets = new Insets(3, 3, 3, 3);
        this.impulsePanel.add(this.railLabel, gridBagConstraints);
        // Six-decimal format; the value is parsed back to a Number, and Apply stores its toString
        // form.
        this.railCoeffField.setFormatterFactory(new DefaultFormatterFactory(new NumberFormatter(new DecimalFormat(
                "#0.000000"))));
        this.railCoeffField.setHorizontalAlignment(SwingConstants.TRAILING);
        this.railCoeffField.setFont(this.railCoeffField.getFont().deriveFont(this.railCoeffField.getFont().getStyle() | Font.BOLD));
        this.railCoeffField.setValue(0.0);
        this.railCoeffField.addFocusListener(this);
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.insets = new Insets(3, 3, 3, 3);
        this.impulsePanel.add(this.railCoeffField, gridBagConstraints);
        this.pumpCoeffField.setFormatterFactory(new DefaultFormatterFactory(
                new NumberFormatter(new DecimalFormat("#0.000000"))));
        this.pumpCoeffField.setHorizontalAlignment(SwingConstants.TRAILING);
        this.pumpCoeffField.setFont(this.pumpCoeffField.getFont().deriveFont(this.pumpCoeffField.getFont().getStyle() | Font.BOLD));
        this.pumpCoeffField.setValue(0.0);
        this.pumpCoeffField.addFocusListener(this);
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 3;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.insets = new Insets(3, 3, 3, 3);
        this.impulsePanel.add(this.pumpCoeffField, gridBagConstraints);
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 12;
        gridBagConstraints.gridwidth = 9;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        this.getContentPane().add(this.impulsePanel, gridBagConstraints);
        this.controlPanel.setBorder(BorderFactory.createTitledBorder("Управление приводом::"));
        this.controlPanel.setLayout(new GridBagLayout());
        this.engineEnabledBox.setText("Включено");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = GridBagConstraints.LINE_START;
        gridBagConstraints.weightx = 1.0;
        this.controlPanel.add(this.engineEnabledBox, gridBagConstraints);
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 8;
        gridBagConstraints.gridwidth = 9;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        this.getContentPane().add(this.controlPanel, gridBagConstraints);
        this.frequencyPanel.setBorder(BorderFactory.createTitledBorder("Преобразователь частоты:"));
        this.frequencyPanel.setLayout(new GridBagLayout());
        this.controlModeLabel.setText("Вариант управления");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.insets = new Insets(0, 0, 0, 3);
        this.frequencyPanel.add(this.controlModeLabel, gridBagConstraints);
        // Editable, so the user can type free text. That text has selected index -1, which Apply
        // stores as "1", the same as the first variant.
        this.frequencyDirectionBox.setEditable(true);
        this.frequencyDirectionBox.setFont(this.frequencyDirectionBox.getFont().deriveFont(this.frequencyDirectionBox.getFont().getStyle() | Font.BOLD));
        this.frequencyDirectionBox.setModel(new DefaultComboBoxModel<>(new String[] {
                "1 - (направление вращения и пуск) ",
                "2 - (пуск влево, пуск вправо)"
        }));
        this.frequencyDirectionBox.setToolTipText("");
        this.frequencyDirectionBox.setMaximumSize(new Dimension(164, 164));
        this.frequencyDirectionBox.setMinimumSize(new Dimension(26, 26));
        this.frequencyDirectionBox.setRequestFocusEnabled(true);
        // Registered with this dialog, but actionPerformed takes no action for this source.
        this.frequencyDirectionBox.addActionListener(this);
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.weightx = 1.0;
        this.frequencyPanel.add(this.frequencyDirectionBox, gridBagConstraints);
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 10;
        gridBagConstraints.gridwidth = 9;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        this.getContentPane().add(this.frequencyPanel, gridBagConstraints);
        this.enginePanel.setBorder(BorderFactory.createTitledBorder("Насос:"));
        this.pumpDirectionLabel.setText("Направление вращения насоса");
        this.enginePanel.add(this.pumpDirectionLabel);
        // Editable as well; a typed value that matches no item gives index -1, so Apply stores "0"
        // and sends rotation 0.
        this.pumpRotationBox.setEditable(true);
        this.pumpRotationBox.setFont(this.pumpRotationBox.getFont().deriveFont(this.pumpRotationBox.getFont().getStyle() | Font.BOLD));
        this.pumpRotationBox.setModel(new DefaultComboBoxModel<>(new String[] {
                "влево", "вправо"
        }));
        this.pumpRotationBox.setToolTipText("Вращение (влево/вправо)");
        this.pumpRotationBox.setMaximumSize(new Dimension(164, 164));
        this.pumpRotationBox.setMinimumSize(new Dimension(26, 26));
        this.pumpRotationBox.setRequestFocusEnabled(true);
        this.pumpRotationBox.addActionListener(this);
        this.enginePanel.add(this.pumpRotationBox);
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 16;
        gridBagConstraints.gridwidth = 9;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        this.getContentPane().add(this.enginePanel, gridBagConstraints);
        this.drivePanel.setLayout(new GridBagLayout());
        this.channelsPanel.setBorder(BorderFactory.createTitledBorder("Стенд:"));
        this.channelsPanel.setFont(this.channelsPanel.getFont().deriveFont(this.channelsPanel.getFont().getStyle() | Font.BOLD));
        this.channelsPanel.setLayout(new GridBagLayout());
        this.channelCountBox.setFont(this.channelCountBox.getFont().deriveFont(this.channelCountBox.getFont().getStyle() | Font.BOLD));
        // Only one or four channels can be chosen; the choice is saved as CHANEL_COUNT.
        this.channelCountBox.setModel(new DefaultComboBoxModel<>(new String[] {
                "1", "4"
        }));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.ipadx = 32;
        gridBagConstraints.anchor = GridBagConstraints.LINE_END;
        gridBagConstraints.insets = new Insets(6, 6, 6, 6);
        this.channelsPanel.add(this.channelCountBox, gridBagConstraints);
        this.channelCountLabel.setText("Количество каналов");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor = GridBagConstraints.LINE_START;
        gridBagConstraints.insets = new Insets(6, 6, 6, 6);
        this.channelsPanel.add(this.channelCountLabel, gridBagConstraints);
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 2;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.gridwidth = 4;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.weightx = 1.0;
        this.drivePanel.add(this.channelsPanel, gridBagConstraints);
        this.speedPanel.setBorder(BorderFactory.createTitledBorder("Скорость вращения привода:"));
        this.speedPanel.setFont(this.speedPanel.getFont().deriveFont(this.speedPanel.getFont().getStyle() | Font.BOLD));
        GridBagLayout layout1 = new GridBagLayout();
        layout1.columnWidths = new int[] {
            0, 5, 0
        };
        layout1.rowHeights = new int[] {
            0, 5, 0
        };
        this.speedPanel.setLayout(layout1);
        this.engineFactorBox.setFont(this.engineFactorBox.getFont().deriveFont(this.engineFactorBox.getFont().getStyle() | Font.BOLD));
        // The factor range is 1 to 8; Apply parses the selection as an int before any saving is
        // done.
        this.engineFactorBox.setModel(new DefaultComboBoxModel<>(new String[] {
                "1", "2", "3", "4", "5", "6", "7", "8"
        }));
        this.engineFactorBox.addActionListener(this);
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 2;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.ipadx = 32;
        gridBagConstraints.anchor = GridBagConstraints.LINE_END;
        gridBagConstraints.insets = new Insets(6, 6, 6, 6);
        this.speedPanel.add(this.engineFactorBox, gridBagConstraints);
        this.coefficientLabel.setText("Коэффициент");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor = GridBagConstraints.LINE_START;
        gridBagConstraints.insets = new Insets(6, 6, 6, 6);
        this.speedPanel.add(this.coefficientLabel, gridBagConstraints);
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.gridwidth = 2;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.weightx = 1.0;
        this.drivePanel.add(this.speedPanel, gridBagConstraints);
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.gridwidth = 9;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        this.getContentPane().add(this.drivePanel, gridBagConstraints);
        // Initial size and screen-centred position; the constructor's pack() and
        // setLocationRelativeTo(parent) replace both.
        this.setSize(new Dimension(362, 593));
        this.setLocationRelativeTo(null);
    }

    /**
     * Keeps the pressure spinner on whole hundreds within its range whenever its value changes.
     */
    @Override
    public void stateChanged(final ChangeEvent e) {
        if (e.getSource() == this.pressureSpinner) {
            // round up to the next multiple of 100 and keep within the spinner's range
            int newValue = (Integer) this.pressureSpinner.getModel()
                .getValue();
            // Rounds up, not to the nearest value. For example, 1801 becomes 1900 after 99
            // increments, and 1800 is left unchanged.
            while (newValue % 100 != 0) {
                newValue++;
            }
            // Clamps to the model limits. For example, a typed 3250 rounds up to 3300 and is then
            // clamped to 3200.
            int moddedValue = Math.min(Math.max(newValue, 1400), 3200);
            // Setting the value fires this listener again, but the second pass already holds a
            // multiple of 100 in range. The model only notifies listeners when the value actually
            // changes, so the repeat stops there.
            this.pressureSpinner.getModel()
                .setValue(moddedValue);
        }
    }

    /**
     * Opens the dialog with a fresh frame and pump controller and with every section shown.
     */
    public static void main(String[] args) {
        FrParamController dialog = new FrParamController(new JFrame(), new PumpController(), true, true, true);
        dialog.setVisible(true);
        // Reached only after the modal dialog closes; it ends the JVM, because the hidden parent
        // frame would otherwise keep it running.
        System.exit(0);
    }
}

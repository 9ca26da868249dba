/*
 * Runs a fixed high-pressure pump test sequence on a test stand as a Swing background task.
 * doInBackground prepares the stand, runs each selected PumpTest row through a pump-kind-specific
 * setup, a settle period and runTest, and always winds down and resets the controller in its
 * finally block. done() then reports the result on the event thread. Any failure is appended to
 * the shared errors buffer, and each later step checks that buffer first, so the first failure
 * skips the rest. The ramp helpers share the setpoints array as their starting point, and
 * regulateSpeed persists learned speed registers through DatabaseManager2 settings.
 */
package ui.pump;

import app.DatabaseManager2;

import app.device.PumpController;

import java.awt.Color;
import java.util.Map;
import java.util.TreeMap;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JProgressBar;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.SwingWorker;
import javax.swing.table.AbstractTableModel;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import app.ui.SwingHelper;
import ui.gaure.PressureGauge;

/**
 * SwingWorker whose background result is always null; the outcome is carried in errors and in the
 * PumpTest rows it updates.
 */
public class PumpTestTask extends SwingWorker<Object, Object> {

    private static final Logger LOG = LoggerFactory.getLogger(PumpTestTask.class);
    private final PumpController device;
    private final JLabel[] labels;
    private final JButton button;
    private final AbstractTableModel tableModel;
    private final Pump pump;
    private final PressureGauge valves;
    private final boolean collectData;
    private final boolean priming;
    private final PulsePressureChart chart;
    /**
     * Multiplier applied to the rail meter count in runTest: result = count * railCoeff /
     * meterTime * 3600.
     */
    private final Double railCoeff;
    private final Double pumpCoeff;
    private final int channel;
    /**
     * Pump family code derived in the constructor: 0 for DENSO HP0, 1 for BOSCH CP1, 2 for BOSCH
     * CP2, 3 for any other pump; it selects the setup, release and polling branches throughout.
     */
    private final int pumpKind;
    /**
     * Chart level index chosen by the caller; when it is 0, runTest overwrites it with the level
     * the device reports, so later tests in the same run use that value.
     */
    private int pressureIndex;
    private final int valveNo;
    private final int eavSetting;
    private final JProgressBar progressBar;
    private final JTable table;
    /**
     * Last values sent by the ramps: indices 0 and 1 hold the CP2 duties, index 0 also holds the
     * regulator current, and index 3 (110 here) is where the shutdown engine-speed ramp starts.
     */
    private int[] setpoints = new int[]{90, 90, 100, 110};

    /**
     * When false, every engine start, speed regulation, ramp-down and priming step is skipped.
     */
    private final boolean engineControl;

    /**
     * Accumulates error messages with no separator; being non-empty is the stop signal checked
     * before nearly every device command, and done() shows its full text.
     */
    final StringBuilder errors;
    /**
     * Map from target engine speed to the engine register value that reached it, kept sorted by
     * speed so lookupSpeedRegister can scan upwards.
     */
    private Map<Integer, Integer> speedRegisters = new TreeMap<>();

    /**
     * Stores the UI and device references and reads the coefficients and the engine-control flag
     * from settings once, so setting changes made during a run take effect only for the next task.
     */
    public PumpTestTask(PumpController device,
                        Pump pump,
                        JLabel[] labels,
                        PressureGauge valves,
                        JButton button,
                        JTable table,
                        PulsePressureChart chart,
                        boolean collectData,
                        int pressureIndex,
                        int channel,
                        int valveNo,
                        int eavSetting,
                        boolean priming,
                        JProgressBar progressBar
    ) {
        this.progressBar = progressBar;
        this.pressureIndex = pressureIndex;
        this.channel = channel;
        this.collectData = collectData;
        this.chart = chart;
        this.errors = new StringBuilder();
        this.device = device;
        this.pump = pump;
        this.valveNo = valveNo;
        this.eavSetting = eavSetting;
        this.priming = priming;
        this.labels = labels;
        this.valves = valves;
        this.button = button;
        this.table = table;
        // The table model must be an AbstractTableModel, because row changes are announced through
        // fireTableDataChanged.
        this.tableModel = (AbstractTableModel) table.getModel();
        // Double.valueOf throws if the setting is absent or not a number, so the task cannot be
        // built without RAIL_COEFF and PUMP_COEFF.
        railCoeff = Double.valueOf(DatabaseManager2.getSetting("RAIL_COEFF"));
        pumpCoeff = Double.valueOf(DatabaseManager2.getSetting("PUMP_COEFF"));
        // An absent or empty ENGINE_CONTROL setting counts as enabled; otherwise only the exact
        // value "1" enables it.
        if (DatabaseManager2.getSetting("ENGINE_CONTROL") == null || DatabaseManager2.getSetting("ENGINE_CONTROL").isEmpty()) {
            engineControl = true;
        } else {
            engineControl = DatabaseManager2.getSetting("ENGINE_CONTROL").equals("1");
        }
        // Producer and type codes are 1-based, hence the -1 when indexing the static name tables.
        String producer = Pump.pumpProducer[pump.getProducer() - 1];
        String pumpType = Pump.pumpType[pump.getProducer() - 1][pump.getType() - 1];
        pumpKind = producer.equals("DENSO") && pumpType.equals("HP0") ? 0 :
            (producer.equals("BOSCH") && pumpType.equals("CP1") ? 1 :
            (producer.equals("BOSCH") && pumpType.equals("CP2") ? 2 : 3));
    }

    /**
     * Sequence: mark the job started, prepare the stand, then for each selected test run the
     * kind-specific setup, a 5 s settle and runTest, then release pressure. The finally block
     * always resets the rows, ramps the engine down when enabled, and zeroes the controller values
     * before recording the job as finished.
     */
    @Override
    protected Object doInBackground() {
        table.setEnabled(true);

        for (JLabel label : labels) {
            label.setForeground(Color.YELLOW.darker());
            label.setBackground(Color.BLUE.darker());
        }

        // Paired with the insertJob in the finally block; this one passes 1 in the third argument
        // and that one passes 0.
        DatabaseManager2.insertJob(2, "PUMP " + pump.getName(),
                1, pump.getID() == null ? -1 : pump.getID(), 1, "",
                1, 1);
        try {
            button.setEnabled(false);

            // Resets the shared ramp start so the first rampRegulatorCurrent climbs from 0; the
            // CP2 branch below overrides it with 95.
            setpoints[0] = 0;
            // Blocks until the device leaves its paused state, flagging it suspended meanwhile;
            // done() clears that flag.
            waitWhileBusy();
            try { Thread.sleep(50); } catch (InterruptedException ignored) { }
            try { Thread.sleep(20); } catch (InterruptedException ignored) { }

            device.checkStandConnection();

            // The pressure sensor and the heater/cooler limits are sent only when both of their
            // settings are present and non-empty; otherwise the stand keeps its current
            // configuration.
            if (DatabaseManager2.getSetting("PRESSURE_SENSOR_PRODUCER") != null
                    && !DatabaseManager2.getSetting("PRESSURE_SENSOR_PRODUCER").isEmpty()
                    && DatabaseManager2.getSetting("PRESSURE_SENSOR_PRESSURE") != null
                    && !DatabaseManager2.getSetting("PRESSURE_SENSOR_PRESSURE").isEmpty()
            ) {
                device.setPressureSensor(DatabaseManager2.getSetting("PRESSURE_SENSOR_PRODUCER"), Integer.valueOf(DatabaseManager2.getSetting("PRESSURE_SENSOR_PRESSURE")));
            }
            if (DatabaseManager2.getSetting("TEMP_HEATER") != null
                    && !DatabaseManager2.getSetting("TEMP_HEATER").isEmpty()
                    && DatabaseManager2.getSetting("TEMP_COOLER") != null
                    && !DatabaseManager2.getSetting("TEMP_COOLER").isEmpty()) {
                device.sendHeaterFanParams(Integer.valueOf(DatabaseManager2.getSetting("TEMP_HEATER")), Integer.valueOf(DatabaseManager2.getSetting("TEMP_COOLER")));
            }
            // Only the exact value "2" selects changer 2; any other or missing value selects 1.
            if (DatabaseManager2.getSetting("FREQUENCY_CHANGER") != null && DatabaseManager2.getSetting("FREQUENCY_CHANGER").equals("2")) {
                device.setFrequencyChanger(2);
            } else {
                device.setFrequencyChanger(1);
            }
            // From here on, each step runs only if errors is still empty, so after the first
            // failure the remaining setup is skipped and the test loop exits at once.
            if (errors.length() == 0 && !device.setControlType(2)) {
                errors.append("Не удалось установить режим тестирования насосов!");
            }

            if (errors.length() == 0 && !device.setPumpType(pumpKind)) {
                errors.append("Не удалось установить тип насоса!");
            }

            // Priming is switched on only when engine control is enabled and the caller requested
            // it; the 1 s pause follows only a successful enable.
            if (engineControl && errors.length() == 0 && priming) {
                if (!device.enablePumpAndWait()) {
                    errors.append("Не удалось включить подкачку!");
                } else {
                    try {
                        Thread.sleep(1000);
                    } catch (InterruptedException ignored) {
                    }
                }
            }

            try {
                Thread.sleep(20);
            } catch (InterruptedException ignored) {
            }

            if (errors.length() == 0 && !device.setPressureControlMode(2)) {
                errors.append("Не удалось установить режим управления давлением!");
            }

            try {
                Thread.sleep(20);
            } catch (InterruptedException ignored) {
            }
            if (errors.length() == 0 && !device.setPumpPower(pump.getPower())) {
                errors.append("Не удалось установить выбор напряжения ШИМА подкачки!");
            }

            try {
                Thread.sleep(20);
            } catch (InterruptedException ignored) {
            }

            if (errors.length() == 0 && !device.sendRotation(pump.getRotation())) {
                errors.append("Не удалось установить направление вращения двигателя!");
            }

            // The engine is first set to speed 100; regulateSpeed later moves it to each test's
            // target.
            if (errors.length() == 0 && engineControl && !device.setEngineSpeed(100)) {
                errors.append("Не удалось установить обороты двигателя!");
            }

            try {
                Thread.sleep(20);
            } catch (InterruptedException ignored) {
            }

            // For CP2 both duties start at 95 before the engine starts, and setpoints is updated
            // to match so rampCp2Valves begins from 95 rather than from 0.
            if (errors.length() == 0) {
                if (pumpKind == 2) {
                    device.setDutyCP2(95, 95);
                    device.setDutyEAV(5.0);
                    device.setDutyZME(5.0);
                    setpoints[0] = 95;
                    setpoints[1] = 95;
                }
                if (!device.startEngine()) {
                    errors.append("Не удалось запустить двигатель!");
                }
            }
            if (errors.length() == 0 && !device.setPressure(110)) {
                errors.append("Не удалось установить давление!");
            }

            try {
                Thread.sleep(100);
            } catch (InterruptedException ignored) {
            }

            // n counts every row, selected or not, so row stays equal to the row's model index in
            // PumpTest.data.
            int n =  -1;
            for (PumpTest test : PumpTest.data) {
                if (errors.length() != 0) {
                    break;
                }

                n++;

                valves.setLedVisible(false);
                valves.setLedState(false);
                // Meter ID -1 is sent before every row, including unselected ones; runTest later
                // sets the IDs it measures with.
                device.setMeterID(-1);

                if (test.isSelected()) {
                    test.setWorking(true);
                    test.setResult1(null);
                    test.setResult2(null);

                    // The valve selection and EAV setting come from the constructor and overwrite
                    // whatever each row held, so every row in a run uses the same values.
                    test.setValveNo(valveNo);
                    test.setEav(eavSetting);

                    final int row = n;
                    // The table, progress bar and labels are updated on the event thread; row is
                    // copied into a final local because n keeps changing.
                    SwingUtilities.invokeLater(() -> {
                        table.scrollRectToVisible(table.getCellRect(table.convertRowIndexToView(row),
                                0, true));

                        progressBar.setIndeterminate(true);
                        progressBar.setString(test.getName());

                        table.convertRowIndexToView (PumpTest.data.indexOf(test));
                        tableModel.fireTableDataChanged();
                        for (JLabel label : labels) {
                            label.setText("- - - - - - -");
                        }
                    });

                    if (errors.length() == 0) {
                        // регулирование оборотов двигателя если нужно
                        if (engineControl && errors.length() == 0) {
                            // Polls at most 20 times until the controller reports a positive
                            // engine speed, since regulateSpeed does nothing while speed is 0;
                            // then it makes the first, coarse speed adjustment.
                            for (int j = 0; j < 20; j++) {
                                pollDevice();

                                requestReadings();

                                if (device.posCount > 0) {
                                    break;
                                }
                            }
                            regulateSpeed(test.getSpeed() == null ? 0 : test.getSpeed().intValue(), true);
                        }

                        try {
                            Thread.sleep(20);
                        } catch (InterruptedException ignored) {
                        }

                        // Kind 0: optional valve angle, valve selection by valveNo (-1 none, 0
                        // both, 1 first, 2 second), control pulses, pressure control mode 2, then
                        // the pressure. Any other valveNo selects no valve, but pulses are still
                        // started.
                        if (pumpKind == 0) {
                            // HP0
                            if (errors.length() == 0 && test.getAngle1() != null && test.getAngle1() > 0 && !device.setPumpAngle(test.getAngle1())) {
                                errors.append("Не удалось передать угол срабатывания клапана HP0!");
                            }

                            try {
                                Thread.sleep(20);
                            } catch (InterruptedException ignored) {
                            }

                            if (errors.length() == 0 && test.getValveNo() == -1) { // all off
                                if (!device.closeBothValves()) {
                                    errors.append("Не удалось отключить оба клапана HP0!");
                                }
                            } else if (errors.length() == 0 && test.getValveNo() == 0) { // both on
                                if (!device.startBothPlungers()) {
                                    errors.append("Не удалось включить оба клапана HP0!");
                                }
                            } else if (errors.length() == 0 && test.getValveNo() == 1) { // first
                                if (!device.startFirstPlunger()) {
                                    errors.append("Не удалось активировать первый клапан!");
                                }
                            } else if (errors.length() == 0 && test.getValveNo() == 2) { // second
                                if (!device.startSecondPlunger()) {
                                    errors.append("Не удалось активировать второй клапан!");
                                }
                            }

                            if (errors.length() == 0 && !device.startPulseControl()) {
                                errors.append("Не удалось включить импульсы управления для НАСОСА HP0!");
                            }

                            try {
                                Thread.sleep(20);
                            } catch (InterruptedException ignored) {
                            }

                            if (errors.length() == 0 && !device.setPressureControlMode(2)) {
                                errors.append("Не удалось установить режим управления давлением!");
                            }

                            try {
                                Thread.sleep(20);
                            } catch (InterruptedException ignored) {
                            }

                            // A missing or zero test pressure falls back to 110; the same fallback
                            // is repeated below for every kind.
                            if (errors.length() == 0) {
                                int pressure = test.getPressure() == null ? 110 : test.getPressure().intValue();
                                pressure = pressure == 0 ? 110 : pressure;
                                if (!device.setPressure(pressure)) {
                                    errors.append("Не удалось установить давление!");
                                }
                            }
                        } else if (pumpKind == 2) {
                            // CP2
                            if (errors.length() == 0) {
                                // The row's DMV values are percentages that are subtracted from
                                // 100; for example Dmv1 = 30 and Dmv2 = null ramp the duties
                                // towards 70 and 100.
                                rampCp2Valves(100 - (test.getDmv1() == null ? 0 : test.getDmv1().intValue()), 100 - (test.getDmv2() == null ? 0 : test.getDmv2().intValue()));
                            }
                        } else {
                            // CP1 и прочие
                            if (errors.length() == 0 && test.getFrequency() != null && test.getFrequency() > 0) {
                                try {
                                    Thread.sleep(20);
                                } catch (InterruptedException ignored) {
                                }

                                if (!device.setFrequencyZme(test.getFrequency().intValue())) {
                                    errors.append("Не удалось установить частоту ZME!");
                                }
                            }

                            // Amperage is converted to hundredths before ramping; for example 1.25
                            // becomes 125, and the current then climbs in steps of 10 from
                            // setpoints[0].
                            if (test.getAmperage() != null) {
                                rampRegulatorCurrent((int)SwingHelper.roundTo(test.getAmperage() * 100, 0));
                            }

                            if (errors.length() == 0) {
                                try {
                                    Thread.sleep(20);
                                } catch (InterruptedException ignored) {
                                }
                                // Only an EAV value of exactly 1 drives the section valve to 100
                                // percent (byte 255); null or any other value sends 0.
                                if (test.getEav() != null && test.getEav() == 1) {
                                    if (errors.length() == 0 && !device.setDutyEav(percentToByte(100))) {
                                        errors.append("Не удалось задействовать клапан отключения секции!");
                                    }
                                } else {
                                    if (errors.length() == 0 && !device.setDutyEav(percentToByte(0))) {
                                        errors.append("Не удалось выключить клапан отключения секции!");
                                    }
                                }
                            }
                        }

                        // Runs for every kind, so HP0 receives the same pressure a second time.
                        if (errors.length() == 0) {
                            int pressure = test.getPressure() == null ? 110 : test.getPressure().intValue();
                            pressure = pressure == 0 ? 110 : pressure;
                            if (!device.setPressure(pressure)) {
                                errors.append("Не удалось установить давление!");
                            }
                        }

                        // Settle period of 5 s, polling the stand about every 100 ms plus the poll
                        // time, before measuring; it ends early if an error appears.
                        long alert = System.currentTimeMillis() + 5000;
                        while (errors.length() == 0 && alert > System.currentTimeMillis()) {
                            try {
                                Thread.sleep(100);
                            } catch (InterruptedException ignored) {
                            }
                            pollDevice();
                        }

                        // Results are zeroed before measurement so a row never shows the previous
                        // run's values once testing starts.
                        try {
                            labels[0].setEnabled(true);
                            labels[1].setEnabled(true);
                            test.setResult1(0D);
                            test.setResult2(0D);
                        } catch (Exception e) {
                            LOG.error("", e);
                        }
                        
                        if (errors.length() == 0) {
                            runTest(test);
                        }

                        // After each row the pressure goes back to 110 and the kind-specific drive
                        // is released: HP0 pulses stop, CP2 valves ramp to 90, and the other kinds
                        // set EAV to 90 percent and ramp the regulator current to 0.
                        if (errors.length() == 0 && !device.setPressure(110)) {
                            errors.append("Не удалось установить давление!");
                        }

                        // Сброс с давления
                        if (pumpKind == 0) {
                            device.stopPulses();
                        }
                        if (pumpKind == 2) {
                            rampCp2Valves(90, 90);
                        }

                        if (pumpKind == 1 || pumpKind == 3) {
                            device.setDutyEav(percentToByte(90));
                            device.setAmperageEav();
                            rampRegulatorCurrent(0);
                            device.setDutyZme(0);
                        }

                    } else { // errors.length() != 0
                        break;
                    }
                    test.setWorking(false);
                }
            }
        } catch (Exception e) {
            // Any exception from the device or UI code ends the run with a generic message; the
            // finally block still performs the full wind-down.
            LOG.error("", e);
            errors.append("Непредвиденная ошибка интерфейса!");
        } finally {
            // Every row is cleared, not just the one that ran, so no row remains marked as working
            // after an early exit.
            for (PumpTest test : PumpTest.data) {
                test.setWorking(false);
            }
            SwingUtilities.invokeLater(tableModel::fireTableDataChanged);
            // Сброс с давления
            if (pumpKind == 0) {
                device.stopPulses();
            }
            if (pumpKind == 1 || pumpKind == 3) {
                device.setDutyEav(percentToByte(90));
                device.setAmperageEav();
                rampRegulatorCurrent(0);
                device.setDutyZme(0);
            }
            // The release steps run without checking errors, so they are attempted even after a
            // failure.
            device.setPressure(110);
            if (pumpKind == 2) {
                rampCp2Valves(95, 95);
            }

            // Engine ramp-down in 20 equal steps from setpoints[3]: starting at 110 with delta 110
            // / 20 = 5 gives 105, 100, … 0, 22 steps about 200 ms apart. The ramp is skipped when
            // errors is non-empty, but stopEngine is still called.
            if (engineControl) {
                int current = setpoints[3];
                int dest = 0;
                int delta = setpoints[3] / 20;
                while (errors.length() == 0 && current != dest) {
                    device.queryStandState();
                    if (current > dest) {
                        current = Math.max(current - delta, dest);
                    } else {
                        current = Math.min(current + delta, dest);
                    }
                    if (errors.length() == 0 && !device.setEngineSpeed(current)) {
                        errors.append("Не удалось установить обороты двигателя!");
                        break;
                    }
                    setpoints[3] = current;
                    try { Thread.sleep(200); } catch (InterruptedException ignored) { }
                }

                // The 7 s pause after stopping the engine happens before priming is disabled and
                // the values are reset.
                device.stopEngine();
                try { Thread.sleep(7000); } catch (InterruptedException ignored) { }
            }
            if (pumpKind == 2) {
                device.setDutyCP2(0, 0);
                setpoints[0] = 0;
                setpoints[0] = 0;
            }
            // Priming is switched off only when this task switched it on.
            if (engineControl) {
                if (priming) {
                    device.sendSwapPumpDisable();
                }
            }
            // Zeroes the controller-side meter, duty, current, frequency and speed values so the
            // next task starts from a known state.
            device.setDutyEAV(0.0);
            device.setDutyZME(0.0);
            device.setMeterPulse(0);
            device.setMeterTime(0);
            device.setMeterID(0);
            device.setAmperageZME(0.0);
            device.setAmperageEAV(0.0);
            device.setFrequencyZME(0);
            device.notifySpeedEngineHP0(0);
            device.setSpeedEngine(0);
            valves.setLedVisible(false);
            for (JLabel label : labels) {
                label.setBackground(Color.BLUE.brighter());
            }
            // Records the job with the third argument 0, marking the end paired with the start
            // record above.
            DatabaseManager2.insertJob(2, "PUMP " + pump.getName(),
                    0, pump.getID() == null ? -1 : pump.getID(), 1, "",
                    1, 1);
        }
        return null;
    }

    /**
     * Runs on the event thread after doInBackground returns: it clears the progress bar, releases
     * the device suspension set by waitWhileBusy, shows either the joined error text or the
     * success message, and re-enables the start button.
     */
    @Override
    protected void done() {
        progressBar.setString("");
        progressBar.setIndeterminate(false);
        device.setSuspended(false);
        if (errors.length() > 0) {
            JOptionPane.showMessageDialog(null,
                    String.format("<html><center><b>%s</b></center></html>", this.errors.toString()),
                    "Тестирование помпы:", JOptionPane.ERROR_MESSAGE);
        } else {
            JOptionPane.showMessageDialog(null,
                    String.format("<html><center><b>%s</b></center></html>", "Тестирование завершено!"),
                    "Тестирование помпы:", JOptionPane.INFORMATION_MESSAGE);
        }
        for (JLabel label : labels) {
            label.setBackground(Color.BLUE.brighter());
        }
        button.setEnabled(true);
        LOG.warn("DONE");
        super.done();
    }


    /**
     * Polls every 10 ms while device.paused is set, asserting setSuspended(true) on every pass.
     */
    private void waitWhileBusy() {
        while (device.paused) {
            device.setSuspended(true);
            try {
                Thread.sleep(10);
            } catch (InterruptedException ignored) {
            }
        }
    }

    /**
     * Waits for the rail pressure to stabilise, then measures the rail (stage 1) and the pump
     * (stage 2), storing results as count * coefficient / time * 3600 rounded to 1 decimal. A
     * stabilisation timeout is reported as an error; it optionally loads the pressure chart. The
     * return value is always true.
     */
    private boolean runTest(PumpTest test) {
        LOG.info("Запущено {} ...", test.getName());
        double firstResult = 0,
            secondResult = 0,
            firstTime = 0,
            secondTime = 0;
        int st = 0;
        boolean stabilized = false;
        int cont = 0;

        // Resets pulse count and time for meters 1 and 2 before selecting meter 0.
        for (int i = 1; i <= 2; i++) {
            device.setMeterID(i);
            device.setMeterPulse(0);
            device.setMeterTime(0.0);
        }

        device.setMeterID(0);

        // start is the 30 s deadline for reaching stabilisation; stop is the overall deadline,
        // which is extended while the pressure is in range.
        long start = System.currentTimeMillis() + (30) * 1000;
        long stop  = System.currentTimeMillis() + (120) * 1000;
        long stageChangeTime = 0;
        this.chart.clear();
        // The loop ends when the stabilisation deadline passes, when stop passes, after the second
        // stage completes, or once errors becomes non-empty.
        do {
            try {
                Thread.sleep(20);
            } catch (InterruptedException ignored) {
            }
            if (pumpKind == 0) {
                try {
                    Thread.sleep(20);
                } catch (InterruptedException ignored) {
                }
                device.checkValveTime120();
                try {
                    Thread.sleep(20);
                } catch (InterruptedException ignored) {
                }
                device.checkValveTime1();

                try {
                    Thread.sleep(20);
                } catch (InterruptedException ignored) {
                }
            }
            requestReadings(); // Запросить показания контроллера
            pollDevice();

            // Ожидание стабилизации рельсы
            if (!stabilized) {
                // Missing the 30 s deadline leaves st below 3, which produces the stabilisation
                // timeout error after the loop.
                if (System.currentTimeMillis() > start) {
                    break;
                }
                // Acceptance window: value ± 100, except that below 110 the upper bound is 1800.
                // For example, pressure 1000 accepts 900..1100, and a missing pressure (0) accepts
                // -100..1800.
                double min, max, value = test.getPressure() == null ? 0 : test.getPressure();
                if (value > 0) {
                    valves.setLedVisible(true);
                    valves.setLedState(false);
                }
                min = value - 100;
                max = value < 110 ? 1800 : value + 100;
                // Readings in range need not be consecutive, because st is never reset. Each one
                // pushes stop to 120 s ahead when either quantity is set, or to 10 s otherwise.
                if (device.realPressure >= min && device.realPressure <= max) {
                    st++;
                    if ((test.getQuantRail() != null && test.getQuantRail() != 0) || (test.getQuantPump() != null && test.getQuantPump() != 0)) {
                        stop = System.currentTimeMillis() + (120) * 1000;
                    } else {
                        stop = System.currentTimeMillis() + (10) * 1000;
                    }
                }
            }
            // Если время ожидания вышло
            if (System.currentTimeMillis() >= stop) {
               // stop is no longer extended after stabilisation, so the stage timing must fit
               // inside the last extension.
               break;
            }
            // Стабилизация давления достигнута
            if (st >= 3) {
                // The fine speed adjustment happens only once, at the moment stabilisation is
                // first reached.
                if (errors.length() == 0 && !stabilized) {
                    stabilized = true;
                    regulateSpeed(test.getSpeed() == null ? 0 : test.getSpeed().intValue(), false);
                }

                valves.setLedState(true);
                // Начало очередного замера: сначала рельсы, затем помпы
                if (stageChangeTime == 0) {

                    // A new stage starts when stageChangeTime is 0: cont advances to 1 (rail) or 2
                    // (pump), the meter is cleared, and the stage lasts 30 s if its quantity is
                    // set, otherwise 5 s.
                    try {
                        Thread.sleep(100);
                    } catch (InterruptedException ignored) {
                    }

                    this.chart.clear();
                    cont++; // Добавить 1 к стэпу
                    device.setMeterPulse(0);
                    device.setMeterTime(0.0);

                    device.setMeterType(cont);
                    device.setMeterType(10);

                    if (cont == 1) { // Если начало замера рельсы
                        // если задан замер, задаем продолжительность замера и проверку иначе
                        if ((test.getQuantRail() != null && test.getQuantRail() != 0)) {
                            stageChangeTime = System.currentTimeMillis() + (30 * 1000);
                        } else {
                            stageChangeTime = System.currentTimeMillis() + (5 * 1000);
                        }
                    }
                    if (cont == 2) { // если начало замера помпы
                        // если задан замер, задаем продолжительность замера и проверку иначе
                        if ((test.getQuantPump() != null && test.getQuantPump() != 0)) {
                            stageChangeTime = System.currentTimeMillis() + (30 * 1000);
                        } else {
                            stageChangeTime = System.currentTimeMillis() + (5 * 1000);
                        }
                    }
                }

                // до окончания замера
                LOG.info("ожидание завершения {} ...", test.getName());
                device.checkMeterPulse();
                device.checkMeterTime();
                // A reading is retried once after 50 ms when the time is not positive or the count
                // is outside 1..6553.
                if (device.meterTime <= 0 || device.historyCount <= 0 || device.historyCount > 6553) {
                    LOG.info("Повторный замер");
                    try {
                        Thread.sleep(50);
                    } catch (InterruptedException ignored) {
                    }
                    device.checkMeterPulse();
                    device.checkMeterTime();
                }

                try {
                    Thread.sleep(500);
                } catch (InterruptedException ignored) {
                }
                // после окончания замера
                if (System.currentTimeMillis() >= stageChangeTime) {
                    // At the stage deadline the count and time are captured for that stage, and
                    // stageChangeTime returns to 0 so the next pass starts stage 2; after stage 2
                    // the loop ends.
                    device.checkMeterPulse();
                    device.checkMeterTime();
                    if (device.meterTime <= 0 || device.historyCount <= 0 || device.historyCount > 6553) {
                        LOG.info("Повторный замер");
                        try {
                            Thread.sleep(50);
                        } catch (InterruptedException ignored) {
                        }
                        device.checkMeterPulse();
                        device.checkMeterTime();
                    }
                    if (cont == 1) {
                        firstResult = device.historyCount;
                        firstTime = device.meterTime;
                    } else if (cont == 2) {
                        secondResult = device.historyCount;
                        secondTime = device.meterTime;
                    }
                    stageChangeTime = 0;
                    if (cont >= 2) {
                        break;
                    }
                }
                // Live result shown while a stage runs. For example, a count of 500 with
                // coefficient 0.1 over a meter time of 60 gives 500 * 0.1 / 60 * 3600 = 3000.0.
                if (cont == 1 && device.meterTime > 0) {
                    test.setResult1(SwingHelper.roundTo((device.historyCount * railCoeff) / device.meterTime * 60 * 60, 1));
                } // замер рельсы
                if (cont == 2 && device.meterTime > 0) {
                    test.setResult2(SwingHelper.roundTo((device.historyCount * pumpCoeff) / device.meterTime * 60 * 60, 1));
                } // замер помпы
                SwingUtilities.invokeLater(tableModel::fireTableDataChanged);
                table.repaint();
            }
        } while (errors.length() == 0);
        if (errors.length() == 0) {
            LOG.info("Завершено {} ...", test.getName());
            waitWhileBusy();
            // Final results use the captured stage values and are written only when a time above 0
            // was captured; otherwise the live value stays.
            if (firstTime > 0) {
                test.setResult1(SwingHelper.roundTo((firstResult * railCoeff) / firstTime * 60 * 60, 1));
            }

            if (secondTime > 0) {
                test.setResult2(SwingHelper.roundTo((secondResult * pumpCoeff) / secondTime * 60 * 60, 1));
            }
            SwingUtilities.invokeLater(tableModel::fireTableDataChanged);
            if (collectData) {
                // получение данных для диаграммы.
                this.chart.clear();
                LOG.info("Сбор данных для диаграммы {} ...", test.getName());
                // The frequency byte is 0x50 + channel, wrapped to 0..255; the level is 0x40 +
                // pressureIndex for indices 0..7, and 0x4a for any other index.
                device.setPressureChartFrequency(Byte.toUnsignedInt((byte) (0x50 + channel)));
                device.setPressureChartLevel(pressureIndex == 0 ? 0x40 : (
                    pressureIndex == 1 ? 0x41 : (
                    pressureIndex == 2 ? 0x42 : (
                    pressureIndex == 3 ? 0x43 : (
                    pressureIndex == 4 ? 0x44 : (
                    pressureIndex == 5 ? 0x45 : (
                    pressureIndex == 6 ? 0x46 : (
                    pressureIndex == 7 ? 0x47 : 0x4a))))))));

                if (device.startPressureChart()) {
                    // With level index 0 the device reports its own level, which replaces
                    // pressureIndex both for the conversion below and for later tests.
                    if (pressureIndex == 0) {
                        device.requestPressureLevel();
                        pressureIndex = device.bufferIndex;
                    }
                    int packet, index;
                    // пройтись по блоку памяти из 50 пакетов
                    index = 0;
                    // Reads 50 packets; points from packet 50 still advance index but are not
                    // plotted.
                    for (packet = 1; packet <= 50; packet++) {
                        int portion = Byte.toUnsignedInt((byte)packet);
                        device.checkPressureSection(portion);
                        int[] points = device.injectorOrder;
                        LOG.info("Принято {}", SwingHelper.formatHexArray(points));
                        for (int point : points) {
                            index++;
                            if (packet != 50) {
                                // For index 0, value = (1024 - point) * 2.25, so point 1000 gives
                                // 54. Otherwise x = point + (pressureIndex - 1) * 128 and value =
                                // x / 4 + (x - 100) * 2, so index 2 with point 10 gives x = 138
                                // and value 34.5 + 76 = 110.5.
                                double value = pressureIndex == 0 ? ((1024 - point) * 2.25D) :
                                        (((point +  ((pressureIndex - 1) << 7)) / 4D) + ((point +  ((pressureIndex - 1) << 7)) - 100D) * 2D);
                                this.chart.pressureSeries.add(index, value);
                                this.chart.minValue = Math.min(this.chart.minValue, value);
                                this.chart.maxValue = Math.max(this.chart.maxValue, value);
                                this.chart.rangeAxis.setRange(this.chart.minValue - 1, this.chart.maxValue + 1);
                                // Once 200 points are in, the domain axis is fixed at 100..200.
                                if (index >= 200) {
                                    this.chart.domainAxis.setRange(100, 200);
                                }
                            }
                        }
                        LOG.info("Загружено {} байт", index);
                        try {
                            Thread.sleep(20);
                        } catch (InterruptedException ignored) {
                        }
                    }
                }
            }
        }
        // st below 3 here means either the stabilisation deadline or stop passed before three
        // in-range readings.
        if (errors.length() == 0 && st < 3) {
            errors.append("Превышено время ожидания стабилизации давления!");
        }
        return true;
    }


    /**
     * Scales a percentage to 0..255 and rounds it: 0 gives 0, 20 gives 51, and 100 gives 255.
     */
    private static int percentToByte(double value) {
        return (int)SwingHelper.roundTo(value / 100.0d * 255.0d, 0);
    }

    /**
     * Moves both CP2 duties from setpoints[0] and setpoints[1] to the targets in steps of at most
     * 2. For example, from 95 to 70 it goes 93, 91, … 71, 70. Each step sends the pair, sets EAV
     * and ZME to 100 minus the duties, and polls once; it stops early when errors becomes
     * non-empty.
     */
    private void rampCp2Valves(int valve0, int valve1) {
        int setting0 = setpoints[0];
        int setting1 = setpoints[1];
        while (errors.length() == 0 && (setting0 != valve0 || setting1 != valve1)) {
            if (setting0 < valve0) {
                setting0 = Math.min(setting0 + 2, valve0);
            }
            if (setting0 > valve0) {
                setting0 -= 2;
                setting0 = Math.max(setting0, valve0);
            }
            if (setting1 < valve1) {
                setting1 = Math.min(setting1 + 2, valve1);
            }
            if (setting1 > valve1) {
                setting1 -= 2;
                setting1 = Math.max(setting1, valve1);
            }

            // A failed send appends an error, which ends the loop after this step, but setpoints
            // still records the value that was attempted.
            if (!device.setDutyCP2(setting0, setting1)) {
                errors.append("Не удалось установить скважность CP2!");
            }
            setpoints[0] = setting0;
            setpoints[1] = setting1;
            device.setDutyEAV(100 - setting1);
            device.setDutyZME(100 - setting0);
            // This loop runs pollDevice exactly once per step while no error is present.
            for (int j = 0; j <= 0 && errors.length() == 0; j++) {
                pollDevice();
            }
        }
    }

    /**
     * Ramps the regulator current from setpoints[0] towards value in steps of 10, clamped at the
     * target. For example, 0 to 125 goes 10, 20, … 120, 125. After each step it polls the stand
     * state and re-reads the ZME current twice.
     */
    private void rampRegulatorCurrent(int value) {
        int setting0 = setpoints[0];
        // регулируем клапан
        while (errors.length() == 0 && setting0 != value) {
            if (setting0 < value) {
                setting0 += 10;
                setting0 = Math.min(setting0, value);
            }
            if (setting0 > value) {
                setting0 = Math.max(setting0 - 10, value);
            }
            // setpoints[0] is updated even on failure; the appended error then ends the loop.
            if (!device.setAmperageZme(setting0)) {
                errors.append("Не удалось установить ток на клапане регуляторе!");
            }
            setpoints[0] = setting0;
            for (int j = 0; j < 2 && errors.length() == 0; j++) {
                device.queryStandState();
                try {
                    Thread.sleep(20);
                } catch (InterruptedException ignored) {
                }
                device.amperageHistory.clear();
                device.checkAmperageZME();
            }
        }
    }

    /**
     * Serialises the map as key-value pairs joined by ';', dropping the trailing separator. For
     * example, {500=40, 1000=80} becomes "500-40;1000-80". The result is printed and stored under
     * key.
     */
    private static void saveSpeedRegisters(String key, Map<Integer, Integer> map) {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<Integer, Integer> entry : map.entrySet()) {
            sb.append(entry.getKey());
            sb.append("-");
            sb.append(entry.getValue());
            sb.append(";");
        }
        sb.setLength(sb.length() - 1);
        System.out.println(sb.toString());
        DatabaseManager2.setSetting(key, sb.toString());
    }

    /**
     * Parses the format written by saveSpeedRegisters back into map, clearing it first; a missing
     * or empty setting leaves the map empty.
     */
    private static void loadSpeedRegisters(String key, Map<Integer, Integer> map) {
        if (map != null && !map.isEmpty()) {
            map.clear();
        }
        String value = DatabaseManager2.getSetting(key);
        if (value != null && !value.isEmpty()) {
            for (String s : value.split(";")) {
                String[] kv = s.split("-");
                map.put(Integer.valueOf(kv[0]), Integer.valueOf(kv[1]));
            }
        }
    }

    /**
     * Because the map is sorted ascending, this returns the register of the largest speed not
     * above the target, or 0 if there is none. For example, with {500=40, 1000=80}, 800 gives 40
     * and 400 gives 0.
     */
    private int lookupSpeedRegister(int targetSpeed) {
        int register = 0;
        for (Map.Entry<Integer, Integer> entry : speedRegisters.entrySet()) {
            System.out.println(entry.getKey() + " => " + entry.getValue());
            if (entry.getKey() > targetSpeed) break;
            register = entry.getValue();
        }
        return register;
    }

    /**
     * Brings engine speed (device.posCount) to within ±10 of targetSpeed. A jump using the stored
     * register table is used when the speed is more than 100 away, then ±1 register steps are made
     * for at most 500 iterations. When it succeeds, the register reached is learned for
     * targetSpeed and saved for this pump kind.
     */
    private void regulateSpeed(int targetSpeed, boolean once) {
        if (!engineControl) {
            return;
        }

        // On the first, coarse call for CP2, targets up to 100 are raised to 150.
        if (pumpKind == 2 && once && targetSpeed <= 100) {
            // для CP2 при первой настройке обороты не ниже 150
            targetSpeed = 150;
        }

        requestReadings();
        int speed = device.posCount;
        // A deviation over 100 triggers the table jump, which is used only when the current speed
        // is positive and the stored register lies strictly between 0 and 255.
        if (speed < targetSpeed - 100 || speed > targetSpeed + 100) {
            loadSpeedRegisters("SPEED_REGISTER_PUMP" + pumpKind, speedRegisters);
            int r = lookupSpeedRegister(targetSpeed);
            if (speed > 0 && r > 0 && r < 255) {
                if (!device.setEngineRegister(r)) {
                    errors.append("Не удалось установить регистр оборотов ТНВД!");
                }
                // The settle time is inversely proportional to the current speed: 120000 / speed
                // ms, so speed 600 waits 200 ms while polling.
                long waitStop = System.currentTimeMillis() + 120000L / speed;
                while (waitStop >= System.currentTimeMillis()) {
                    try { Thread.sleep(20);} catch (InterruptedException ignored) { }
                    device.queryStandState();
                    try { Thread.sleep(20);} catch (InterruptedException ignored) { }
                    requestReadings();
                }
                speed = device.posCount;

            }
        }

        int i = 0;
        int p;
        // A speed of 0 skips the whole fine loop, so nothing is learned or saved while the engine
        // is not turning.
        while (errors.length() == 0
                && speed > 0
                && i < 500
                && (targetSpeed - 10 > speed || speed > targetSpeed + 10)) {
            i++;
            try { Thread.sleep(20);} catch (InterruptedException ignored) { }
            requestReadings();
            try { Thread.sleep(20);} catch (InterruptedException ignored) { }

            if (!device.checkEngineRegister()) {
                errors.append("Не удалось запросить регистр оборотов ТНВД!");
                break;
            }

            // The current register is read back from eavStatusCode after checkEngineRegister, then
            // nudged one step towards the target.
            p = device.eavStatusCode;

            // Registers at 0 or 255 are never stepped, so the loop can only keep polling until it
            // reaches its 500-iteration limit.
            if (speed > 0 && p > 0 && p < 255) {
                if (targetSpeed > speed) { p++; }
                if (targetSpeed < speed) { p--; }

                try { Thread.sleep(20);} catch (InterruptedException ignored) { }

                if (!device.setEngineRegister(p)) {
                    errors.append("Не удалось установить регистр оборотов ТНВД!");
                    break;
                }

                long waitStop = System.currentTimeMillis() + 120000L / speed;
                while (waitStop >= System.currentTimeMillis()) {
                    try { Thread.sleep(20);} catch (InterruptedException ignored) { }
                    device.queryStandState();
                    try { Thread.sleep(20);} catch (InterruptedException ignored) { }
                    requestReadings();
                }
            }

            // The speed used by the next loop check comes from the last of five fresh readings.
            for (int j = 0; j < 5 && errors.length() == 0; j++) {
                device.queryStandState();
                try { Thread.sleep(20);} catch (InterruptedException ignored) { }
                requestReadings();
                speed = device.posCount;
            }
        }
        // The register is learned only when the speed actually ended within ±10; a later success
        // for the same target overwrites the earlier entry.
        if (errors.length() == 0
            && speed > 0
            && targetSpeed - 10 <= speed && speed <= targetSpeed + 10) {
            if (!device.checkEngineRegister()) {
                errors.append("Не удалось запросить регистр оборотов ТНВД!");
            }
            p = device.eavStatusCode;
            speedRegisters.put(targetSpeed, p);
            saveSpeedRegisters("SPEED_REGISTER_PUMP" + pumpKind, speedRegisters);
        }
    }

    // Запросить показания контроллера: давление рейла и обороты двигателя (ответ на 0x57 0xB3 - в posCount)
    private void requestReadings() {
        // The engine-speed flag is cleared before sending, so a true value after the loop can only
        // come from a response to this request.
        device.queryStandState();
        device.checkEngineSpeed();
        device.engineSpeedReceived = false;
        // Up to 5 attempts, stopping at the first that sets engineSpeedReceived. After each failed
        // attempt the stored engine speed is set to 0, so callers that read posCount see no speed
        // rather than a stale value.
        for (int i = 0; i < 5; i++) {
            // startCommand guards against sending while the device is handling another command; if
            // it refuses, the attempt counts as failed.
            if (device.startCommand("checkSpeedEngineHP0")) {
                if (device.sender.send(new int[]{0x57, 0xB3})) {
                    PumpController.LOG.info("Отправлено запрос оборотов двигателя ...");
                    device.awaitResponse("checkSpeedEngineHP0");
                    if (!device.engineSpeedReceived) {
                        PumpController.LOG.error("Не удалось отправить запрос оборотов двигателя ...");
                    }
                } else {
                    PumpController.LOG.error("Не удалось отправить запрос оборотов двигателя ...");
                }
            } else {
                PumpController.LOG.error("Не удалось отправить запрос оборотов двигателя, система занята обработкой другой команды ...");
            }
            if (device.engineSpeedReceived) {
                break;
            }
            device.setSpeedEngine(0);
        }
        boolean checkSpeedEng = device.engineSpeedReceived;
    }

    /**
     * One full stand refresh with 20 ms gaps between requests: stand state, tank temperature, and
     * for kinds 1 and 3 the ZME/EAV duty, ZME frequency and ZME current, then the engine-speed
     * readings, meter temperature and tank temperature again.
     */
    private void pollDevice() {
        try {
            Thread.sleep(20);
        } catch (InterruptedException ignored) {
        }

        device.queryStandState();

        try {
            Thread.sleep(20);
        } catch (InterruptedException ignored) {
        }

        device.requestTankTemperature();

        // The ZME and EAV readback is done only for CP1 and other pumps, because HP0 and CP2 are
        // not driven through these values.
        if (pumpKind == 1 || pumpKind == 3) {
            try {
                Thread.sleep(20);
            } catch (InterruptedException ignored) {
            }

            device.checkDutyZME();

            try {
                Thread.sleep(20);
            } catch (InterruptedException ignored) {
            }

            device.checkDutyEAV();

            try {
                Thread.sleep(20);
            } catch (InterruptedException ignored) {
            }

            device.checkZmeFrequency();

            try {
                Thread.sleep(20);
            } catch (InterruptedException ignored) {
            }

            device.checkAmperageZME();
        }

        try {
            Thread.sleep(20);
        } catch (InterruptedException ignored) {
        }

        // Called from here, every pollDevice also refreshes posCount, which the speed checks in
        // doInBackground depend on.
        requestReadings();

        try {
            Thread.sleep(20);
        } catch (InterruptedException ignored) {
        }

        device.requestMeterTemperature();

        try {
            Thread.sleep(20);
        } catch (InterruptedException ignored) {
        }

        device.requestTankTemperature();

        try {
            Thread.sleep(20);
        } catch (InterruptedException ignored) {
        }

    }
}

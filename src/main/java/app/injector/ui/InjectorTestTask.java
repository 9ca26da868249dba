/*
 * Runs the selected injector test plan against the device on a SwingWorker thread and reports the
 * outcome on the Swing event thread. The constructor puts the selected TestPlan.data rows in
 * order: ISA rows when ISA voltages are given, then LT rows, then the rest. It also clears old
 * results and gauges and reads the settings. doInBackground walks that order and, for each row and
 * each selected channel, sends base and variable parameters, runs the one-time purge and warm-up,
 * and then either sweeps the ISA voltages or calls runLevelMeasurement, which turns a liquid-level
 * rise into a per-cycle result. The waiting loops and pause() give up once aborted is set or
 * errorMessage is non-empty, so the first appended message ends the run, and the finally block
 * then sends a fixed reset sequence. done() either shows the error, or writes every plan row to a
 * tab-separated file when ./testData exists and then reports success.
 */
package app.injector.ui;

import app.DatabaseManager2;

import app.device.PumpController;

import java.awt.Color;
import java.io.BufferedWriter;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JOptionPane;
import javax.swing.SwingWorker;
import javax.swing.table.AbstractTableModel;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import app.ui.Injector;
import app.ui.TestPlan;
import ui.gaure.Power;
import app.ui.SwingHelper;

/**
 * doInBackground runs on a worker thread and done() runs on the event thread after it returns.
 * Both read the same fields (errorMessage, aborted, gauges), and fields set during the run are
 * read again in done().
 */
public class InjectorTestTask extends SwingWorker<Object, Object> {

    private static final Logger log = LoggerFactory.getLogger(InjectorTestTask.class);

    private final PumpController device;
    private final Injector injector;
    /**
     * Indexed by channel minus one. The constructor loops and getChannelMask read indexes 0 to 3
     * directly, so the array needs at least four entries, and gauges must be indexed the same way.
     */
    private final boolean[] channelSelected;
    private final ProgressGauge[] gauges;
    private final JButton startButton;
    private final AbstractTableModel tableModel;
    private final Power powerDisplay;

    /**
     * Base injector voltage taken once at construction. It is used wherever no per-channel ISA
     * voltage applies, and the finally block sends it back to the power register.
     */
    private final Integer power;
    /**
     * A non-empty array switches the task to ISA mode: ISA rows are queued and each value is tried
     * in array order during the sweep. With an empty array, ISA rows are skipped at run time.
     */
    private final int[] isaVoltages;

    /**
     * Set when the task is constructed, not when it is executed, so the time shown by done() also
     * counts any delay before execute.
     */
    private long startTime = System.currentTimeMillis();

    // параметры из настроек
    private int maxPressure = 0;
    /**
     * Zero disables the pressure check at the end of the constructor.
     */
    private int pressureLimit = 0;
    /**
     * Either 4 or 1. pollDevice uses it to decide how many injector temperatures to request.
     */
    private final int channelCount;
    private final int runoffWaitMs;          // TEST_WAIT_RUNOFF*1000, или 5000 по умолчанию (5 сек)
    private final boolean checkOutletByTime; // TEST_CHECK_OUTLET_BY_TIME
    private final boolean breakOnOutlet;     // TEST_BREAK_OUTLET
    /**
     * Used both as a switch (greater than zero turns on fast stopping and the lower drain
     * threshold) and as the largest change between successive readings that still counts as
     * steady.
     */
    private final double  fastTestLimit;     // TEST_FAST_TEST '1' => 1.0, иначе 0.0
    private final boolean frequency2000;     // TEST_SET_FREQUENCY_2000
    private final boolean frequency1000;     // TEST_SET_FREQUENCY_1000

    /**
     * Indexes into TestPlan.data in execution order. Every add is guarded by indexOf, so each row
     * index appears at most once.
     */
    private final LinkedList<Integer> selectedPlanIndexes;

    public InjectorTestTask(
            PumpController device,
            Power powerDisplay,
            Injector injector,
            boolean[] channelSelected,
            ProgressGauge[] gauges,
            JButton startButton,
            AbstractTableModel tableModel,
            int[] isaVoltages) {

        // requestPressure is called before channelMap is read. The limit is channelMap[1] times
        // 100, so a value of 18 gives a limit of 1800.
        this.device = device;
        device.requestPressure();
        this.pressureLimit = device.channelMap[1] * 100;
        this.injector = injector;
        this.gauges = gauges;
        this.startButton = startButton;
        this.tableModel = tableModel;
        this.power = injector.getPower(); // Напряжение
        this.channelSelected = channelSelected;
        this.powerDisplay = powerDisplay;
        this.isaVoltages = isaVoltages;

        // ------------------------------------------------------------------------
        // Генерация списка из отмеченных в тест-плане тестов
        // ISA ==> LT* ==> все остальные
        // ------------------------------------------------------------------------
        this.selectedPlanIndexes = new LinkedList<>();

        // First pass over all rows. It records the highest pressure among selected rows, with a
        // null pressure counting as 0. When ISA voltages are present, it also queues the ISA rows
        // and clears both their result and the injector's stored ISA voltage for each selected
        // channel, so a sweep starts with no voltage on record.
        for (int i = 0; i < TestPlan.data.size(); i++) {
            if (TestPlan.data.get(i).isSelected()) {

                maxPressure = Math.max(maxPressure,
                        TestPlan.data.get(i).getPressure() == null ? 0 : TestPlan.data.get(i).getPressure());

                if (TestPlan.data.get(i).getName().contains("ISA") && isaVoltages.length > 0) {

                    for (int j = 0; j < 4; j++) {
                        if (channelSelected[j]) {
                            injector.setISAPower(j + 1, null);
                            TestPlan.data.get(i).setResult(j + 1, null);
                        }
                    }
                    if (isaVoltages.length > 0 && selectedPlanIndexes.indexOf(i) < 0) {
                        selectedPlanIndexes.add(i);
                    }
                }
            }
        }

        // Second pass queues the selected LT rows after the ISA rows. A row whose name holds both
        // markers is already queued and stays in the ISA position.
        for (int i = 0; i < TestPlan.data.size(); i++) {
            if (TestPlan.data.get(i).isSelected() && TestPlan.data.get(i).getName().contains("LT")) {

                if (selectedPlanIndexes.indexOf(i) < 0) {
                    selectedPlanIndexes.add(i);
                }
            }
        }

        // Third pass appends every remaining selected row in table order. Example: rows [A, LT1,
        // ISA, B], all selected and with ISA voltages given, run as indexes 2, 1, 0, 3. Without
        // ISA voltages the ISA row still lands here, and doInBackground skips it.
        for (int i = 0; i < TestPlan.data.size(); i++) {
            if (TestPlan.data.get(i).isSelected() && selectedPlanIndexes.indexOf(i) < 0) {
                selectedPlanIndexes.add(i);
            }
        }

        // Clears the stored results of selected non-ISA rows on selected channels, so stale values
        // are not shown or written out. ISA rows were cleared above only when a sweep will run.
        for (TestPlan test : TestPlan.data) {
            for (int j = 0; j < 4; j++) {
                if (!test.getName().contains("ISA") && channelSelected[j] && test.isSelected()) {
                    test.setResult(j + 1, null);
                }
            }
        }
        tableModel.fireTableDataChanged();


        // --------- Сбрасываем индикацию предыдущего теста
        for (ProgressGauge gauge : gauges) {
            // Every gauge is reset here, selected or not. The per-test resets later touch only the
            // selected channels.
            gauge.progressBar.setValue(0);
            gauge.progressBar.setIndeterminate(false);
            gauge.progressBar.setString("...");
            gauge.setPressureLevel(0.0);
            gauge.setPressureRange(0.0, 0.0);
            gauge.setInductanceLevel(0.0);
            gauge.setInductanceRange(0.0, 0.0);
            gauge.setTemperature(0.0);
        }
        // Stored ISA voltages below 70 are dropped. With null stored, the base-parameter and
        // voltage choices later fall back to the injector's base voltage.
        for (int channel = 1; channel <= 4; channel++) {
            if (injector.getISAPower(channel) != null && injector.getISAPower(channel) < 70) {
                injector.setISAPower(channel, null);
            }
        }

        // Any non-empty value that lacks the character '1' gives 4 channels. Null, empty, "1" or
        // "14" give 1 channel.
        String chCount = DatabaseManager2.getSetting("CHANEL_COUNT");
        if (chCount != null && !chCount.isEmpty() && !chCount.contains("1")) {
            this.channelCount = 4;
        } else {
            this.channelCount = 1;
        }
        // The setting is read in seconds: "3" gives 3000 ms. A value that Integer.valueOf cannot
        // parse is logged and the 5000 ms default is kept.
        String TEST_WAIT_RUNOFF = DatabaseManager2.getSetting("TEST_WAIT_RUNOFF");
        int runoffWaitMs = 5000;
        if (TEST_WAIT_RUNOFF != null
                && !TEST_WAIT_RUNOFF.isEmpty()) {
            try {
               runoffWaitMs= Integer.valueOf(DatabaseManager2.getSetting("TEST_WAIT_RUNOFF"))*1000;
            } catch (Exception e) {
                log.error("",e);
            }
        }
        this.runoffWaitMs = runoffWaitMs;

        // This flag and the ones below are true only when the setting is exactly "1". A missing or
        // empty setting gives false.
        String TEST_BREAK_OUTLET = DatabaseManager2.getSetting("TEST_BREAK_OUTLET");
        if (TEST_BREAK_OUTLET != null
                && !TEST_BREAK_OUTLET.isEmpty()) {
            this.breakOnOutlet = DatabaseManager2.getSetting("TEST_BREAK_OUTLET").equals("1");
        } else {
            this.breakOnOutlet = false;
        }

        String TEST_CHECK_OUTLET_BY_TIME = DatabaseManager2.getSetting("TEST_CHECK_OUTLET_BY_TIME");
        if (TEST_CHECK_OUTLET_BY_TIME != null
                && !TEST_CHECK_OUTLET_BY_TIME.isEmpty()) {
            this.checkOutletByTime = DatabaseManager2.getSetting("TEST_CHECK_OUTLET_BY_TIME").equals("1");
        } else {
            this.checkOutletByTime = false;
        }

        if (DatabaseManager2.getSetting("TEST_FAST_TEST") != null
                && !DatabaseManager2.getSetting("TEST_FAST_TEST").isEmpty()
                && DatabaseManager2.getSetting("TEST_FAST_TEST").equals("1")) {
            this.fastTestLimit = 1.0;
        } else {
            this.fastTestLimit = 0.0;
        }

        if (DatabaseManager2.getSetting("TEST_SET_FREQUENCY_2000") != null
                && !DatabaseManager2.getSetting("TEST_SET_FREQUENCY_2000").isEmpty()) {
            this.frequency2000 = DatabaseManager2.getSetting("TEST_SET_FREQUENCY_2000").equals("1");
        } else {
            this.frequency2000 = false;
        }

        // Unlike the other flags, a missing or empty value defaults to true, so runs use 1000
        // cycles unless this setting is present and not "1".
        if (DatabaseManager2.getSetting("TEST_SET_FREQUENCY_1000") != null
                && !DatabaseManager2.getSetting("TEST_SET_FREQUENCY_1000").isEmpty()) {

            this.frequency1000 = DatabaseManager2.getSetting("TEST_SET_FREQUENCY_1000").equals("1");
        } else {
            this.frequency1000 = true;
        }


        // With a limit of 1800 and a selected row at 2000, the message is stored now.
        // doInBackground then returns before its try block, so no job record is written, the
        // engine is not started and the reset sequence does not run. done() shows the message.
        if (this.pressureLimit > 0 && this.maxPressure > pressureLimit)
            errorMessage.append("Заказанное давление превышает предел датчика давления!");


    }

    /**
     * Package-private stop flag, read by every waiting loop and by pause(). Inside this class it
     * is only read, never written.
     */
    boolean aborted = false;
    /**
     * Shared failure channel. Any content stops later steps, most appends are guarded by an empty
     * check so one message usually survives, and done() shows the whole text in the error dialog.
     */
    final StringBuilder errorMessage = new StringBuilder();

    /**
     * Together with warmingDone, this limits purge and warm-up to one run per task, whether they
     * run inside the test loop or in the trailing blocks after it.
     */
    private boolean blowingDone = false;        // блок продувки исполнен
    private boolean warmingDone = false;        // блок прогрева исполнен
    /**
     * True after sendBaseParams succeeded and before a purge, warm-up or piezo run needed the base
     * parameters sent again. While false, the channel loop sends them before the next measurement.
     */
    private boolean fillPending = false;

    /**
     * Returns null in every path. Results live in TestPlan.data and failures in errorMessage. The
     * try block runs the sequence and the finally block resets the device, except after the early
     * return below.
     */
    @Override
    protected Object doInBackground() {

        // Only the over-pressure check in the constructor can fill errorMessage this early.
        // Returning here skips the job records and the finally block.
        if (errorMessage.length() > 0)
            return null;

        log.debug("START TEST");

        device.readVersion();

        // gaugesCount counts the selected channels. tCount stays 1 in ISA mode and otherwise
        // counts the selected rows. Both go into the start record (third argument 1) and the end
        // record in finally (third argument 0).
        int gaugesCount = 0;
        int tCount = 1;

        String mode = isaVoltages.length > 0 ? "ISA" : "TEST";

        for (boolean channel : channelSelected)
            if (channel) {
                gaugesCount++;
            }
        if (mode.equals("TEST")) {
            tCount = 0;
            for (TestPlan test : TestPlan.data)
                if (test.isSelected())
                    tCount++;

        }
        DatabaseManager2.insertJob(1, mode, 1, injector.getID(), injector.isExt() ? 1 : 0, injector.getName(), gaugesCount, tCount);

        log.debug("Форсунка - {}", injector);
        try {

            // Disabled for the whole run. done() enables it again unless aborted is set.
            startButton.setEnabled(false);

            waitForPause();

            // --1-------  Режим тестирования форсунок.
            if (!aborted && errorMessage.length() == 0 && !device.setControlType(1)) {
                // Control type 1 is set before the engine starts. Each step is guarded by the
                // empty-message check, so a failure here also skips startEngine.
                errorMessage.append("Не удалось установить режим тестирования форсунок!");
            }

            // ------------------------------------------------ Запуск двигателя
            if (!aborted && errorMessage.length() == 0) {
                pause(50);
                if (!device.startEngine()) {
                    errorMessage.append("Не удалось запустить двигатель!");
                }
            }

            // --------- Выполняем список тестов.
            for (Integer idx : selectedPlanIndexes) {

                // Selection is read again at run time, so a row unticked after construction is
                // skipped. The ISA skip below also drops ISA rows that the third constructor pass
                // queued without voltages.
                if (!TestPlan.data.get(idx).isSelected()) // если тест не выбран
                    continue;

                if (TestPlan.data.get(idx).getName().contains("ISA")
                         && isaVoltages.length == 0)  { // если не нужно выполнять детекцию
                    continue;
                }

                // Checked after the two skips, so a failed run still loops over the remaining
                // indexes but breaks at the first row that would run.
                if (aborted || errorMessage.length() > 0)
                    break;

                waitForPause();
                // ------ Сбрасываем индикацию предыдущего теста
                for (int channel = 0; channel < channelSelected.length; channel++) {
                    // Resets only the selected channels and labels each gauge with the current
                    // test name before any channel of this row starts.
                    if (channelSelected[channel]) {

                        gauges[channel].setInductanceRange(0.0, 0.0);
                        gauges[channel].setInductanceLevel(0.0);
                        gauges[channel].setPressureLevel(0.0);
                        gauges[channel].progressBar.setValue(0);
                        gauges[channel].progressBar.setString(TestPlan.data.get(idx).getName());
                        gauges[channel].setForeground(Color.BLACK);
                    }
                }
                // -------------------------------- Настройка форсунок
                for (int channel = 0; channel < channelSelected.length; channel++) {
                    // Uses continue rather than break, so after a failure the remaining channels
                    // are passed over without sending anything.
                    if (aborted || errorMessage.length() != 0 || !channelSelected[channel])
                        continue;
                    waitForPause();

                    // Base parameters are sent only when the previous ones are no longer in force.
                    // The voltage is the channel's stored ISA voltage for piezo injectors
                    // (getPiezo() == 1) when one exists, otherwise the base voltage. The mask
                    // covers every selected channel, not just this one.
                    if (!fillPending) {
                        pause(50);
                        if (!device.sendBaseParams(
                                errorMessage,
                                injector.getInjectorType(),
                                injector.getPiezo(),
                                injector.getOpenTypeID(),
                                ((injector.getPiezo() == 1) && injector.getISAPower(channel + 1) != null)
                                        ? injector.getISAPower(channel + 1) : power,
                                getChannelMask(),
                                injector.getPressureControl(),
                                1000)) {
                            if (!aborted && errorMessage.length() == 0)
                                errorMessage.append("Не удалось отправить команду общих установок теста.");
                            break;
                        }
                        fillPending = true;
                    }
                    waitForPause();
                    pause(50);
                    gauges[channel].progressBar.setString("Подготовка");
                    // Resets this channel and the later selected ones. Channels already measured
                    // in this row keep their readings on screen.
                    for (int chan = 0; chan < channelSelected.length; chan++) {
                        if (channelSelected[chan] && chan >= channel) {
                            gauges[chan].setInductanceRange(0.0, 0.0);
                            gauges[chan].setInductanceLevel(0.0);
                            gauges[chan].setPressureLevel(0.0);
                            gauges[chan].progressBar.setValue(0);
                            gauges[chan].progressBar.setString(TestPlan.data.get(idx).getName());
                            gauges[chan].setForeground(Color.BLACK);
                        }
                    }

                    waitForPause();
                    pause(50);
                    // The row's variable parameters are sent before the purge and warm-up blocks
                    // and sent again after them, so they are in place even when neither block
                    // runs.
                    if (!sendTestParameters(errorMessage, TestPlan.data.get(idx)))
                        break;

                    // One-time purge, run at the first channel of the first row that gets here
                    // with no error. For type-1 piezo injectors, startPiezoTest runs its own
                    // sequence on this channel first, and that sequence leaves the base parameters
                    // to be sent again.
                    if (errorMessage.length() == 0 && injector.isBlowing() && !blowingDone) {

                        if (injector.getInjectorType() == 1 && injector.getPiezo() == 1) {
                            if (!startPiezoTest(channel))
                                break;

                            fillPending = false;

                        }

                        if (errorMessage.length() != 0)
                            break;

                        // The purge uses pressure 300 for piezo injectors and 800 otherwise. The
                        // trailing purge after the loop uses 350 for piezo.
                        if (injector.getPiezo() == 1) {
                            device.setPressure(300);
                        } else {
                            device.setPressure(800);
                        }
                        pause(50);
                        if (errorMessage.length() == 0 && !device.setVenturi(false)) {
                            errorMessage.append("Не удалось выключить клапан разрежения!");
                            break;
                        }
                        pause(50);
                        // Type-1 piezo injectors get power register 125 with the lock-up valve on.
                        // All others get the lock-up valve off. The same split is repeated in the
                        // warm-up and trailing blocks.
                        if (injector.getInjectorType() == 1 && injector.getPiezo() == 1) {
                            if (!device.sendPowerRegister(errorMessage, 125) && !aborted && errorMessage.length() == 0) {
                                errorMessage.append("Не удалось установить напряжение форсунки!");
                                break;
                            }
                            if (errorMessage.length() == 0 && !device.setLockUp(true)) {
                                errorMessage.append("Не удалось включить клапан подпора!");
                                break;
                            }

                        } else {
                            if (errorMessage.length() == 0 && !device.setLockUp(false)) {
                                errorMessage.append("Не удалось отключить клапан подпора!");
                                break;
                            }
                        }
                        if (errorMessage.length() == 0 && !device.setFrequencyV2(1000)) {
                            errorMessage.append("Не удалось установить частоту врысков!");
                            break;
                        }

                        if (errorMessage.length() == 0 && !device.requestBlowing()) {
                            errorMessage.append("Не удалось запустить продувку!");
                            break;
                        }
                        // After requestBlowing the base parameters count as used, so the channel
                        // loop sends them again before measuring.
                        fillPending = false;

                        // runPurge waits for the device to report the end of the purge. On failure
                        // it has already set errorMessage, and the break leaves the channel loop.
                        if (!runPurge()) break;
                        blowingDone = true;
                        if (!aborted && errorMessage.length() != 0) {
                            break;
                        }

                        // Clears the purge display on all selected channels so the measurement
                        // starts from empty gauges.
                        for (int ch = 0; ch < channelSelected.length; ch++) {
                            if (channelSelected[ch]) {
                                gauges[ch].setInductanceRange(0.0, 0.0);
                                gauges[ch].setInductanceLevel(0.0);
                                gauges[ch].setPressureLevel(0.0);
                                gauges[ch].progressBar.setValue(0);
                                gauges[ch].progressBar.setString(TestPlan.data.get(idx).getName());
                                gauges[ch].setForeground(Color.BLACK);
                            }
                        }
                    }
                    if (!sendTestParameters(errorMessage, TestPlan.data.get(idx)))
                        break;

                    // One-time warm-up at pressure 1350, skipped for LT rows. Because LT rows are
                    // queued early, the warm-up usually happens at the first non-LT row, or in the
                    // trailing block when no such row runs.
                    if (injector.isWarming() && !warmingDone && !TestPlan.data.get(idx).getName().contains("LT")) {
                        device.setPressure(1350);
                        pause(50);
                        if (errorMessage.length() == 0 && !device.setVenturi(false)) {
                            errorMessage.append("Не удалось выключить клапан разрежения!");
                            break;
                        }
                        pause(50);
                        if (injector.getInjectorType() == 1 && injector.getPiezo() == 1) {

                            if (!device.sendPowerRegister(errorMessage, 125)) {
                                if (!aborted && errorMessage.length() == 0)
                                    errorMessage.append("Не удалось установить напряжение форсунки!");
                                break;
                            }
                            if (errorMessage.length() == 0 && !device.setLockUp(true)) {
                                errorMessage.append("Не удалось включить клапан подпора!");
                                break;
                            }

                        } else {
                            if (errorMessage.length() == 0 && !device.setLockUp(false)) {
                                errorMessage.append("Не удалось отключить клапан подпора!");
                                break;
                            }
                        }

                        if (errorMessage.length() == 0 && !device.setFrequencyV2(1000)) {
                            errorMessage.append("Не удалось установить частоту врысков!");
                            break;
                        }

                        if (errorMessage.length() == 0 && !device.warmUp()) {
                            errorMessage.append("Не удалось запустить прогрев!");
                            break;
                        }
                        fillPending = false;

                        if (!runWarmup()) break;

                        warmingDone = true;

                        for (int ch = 0; ch < channelSelected.length; ch++) {
                            if (channelSelected[ch]) {
                                gauges[ch].setInductanceRange(0.0, 0.0);
                                gauges[ch].setInductanceLevel(0.0);
                                gauges[ch].setPressureLevel(0.0);
                                gauges[ch].progressBar.setValue(0);
                                gauges[ch].progressBar.setString(TestPlan.data.get(idx).getName());
                                gauges[ch].setForeground(Color.BLACK);
                            }
                        }
                    }
                    // The gauge stays indeterminate until the measurement below ends or the next
                    // row resets it.
                    gauges[channel].setForeground(Color.BLACK);
                    gauges[channel].progressBar.setIndeterminate(true);
                    gauges[channel].progressBar.setValue(100);
                    gauges[channel].progressBar.setString(TestPlan.data.get(idx).getName());

                    // Sends the base parameters again if a purge, warm-up or piezo run consumed
                    // them. Otherwise the ones sent at the top of this channel's loop are still in
                    // force.
                    if (!fillPending && !device.sendBaseParams(
                            errorMessage,
                            injector.getInjectorType(),
                            injector.getPiezo(),
                            injector.getOpenTypeID(),
                            ((injector.getPiezo() == 1) && injector.getISAPower(channel + 1) != null)
                                    ? injector.getISAPower(channel + 1) : power,
                            getChannelMask(),
                            injector.getPressureControl(),
                            1000)) {
                        if (!aborted && errorMessage.length() == 0)
                            errorMessage.append("Не удалось отправить команду общих установок теста.");
                        break;
                    }

                    // Device positions are numbered from 1, while channel indexes start at 0.
                    if (!device.selectInjectorPosition(channel + 1)) {
                        errorMessage.append("Не удалость указать позицию форсунки!");
                        break;
                    }

                    // ISA rows need a piezo injector. Any other type records an error and ends the
                    // channel loop.
                    if (TestPlan.data.get(idx).getName().contains("ISA")) {
                        if (injector.getPiezo() != 1) {
                            errorMessage.append("ISA Detection, доступен только для PIEZO-форсунок!");
                            break;
                        }

                        if (isaVoltages.length > 0) {

                            // For every selected channel, this clears the results of all non-ISA
                            // rows, and it also resets the gauges of this and the later selected
                            // channels.
                            for (int chan = 0; chan < channelSelected.length; chan++) {

                                if (channelSelected[chan] && chan >= channel) {
                                    gauges[chan].setInductanceRange(0.0, 0.0);
                                    gauges[chan].setInductanceLevel(0.0);
                                    gauges[chan].setPressureLevel(0.0);
                                    gauges[chan].progressBar.setValue(0);
                                    gauges[chan].progressBar.setString(TestPlan.data.get(idx).getName());
                                    gauges[chan].setForeground(Color.BLACK);
                                }


                                for (TestPlan test : TestPlan.data) {
                                    if (!test.getName().contains("ISA") && channelSelected[chan]) {
                                        test.setResult(chan + 1, null);
                                    }
                                }
                            }

                            // Тест ISA Detection.
                            List<List<Object>> isaPowerTest = new ArrayList<>();
                            // isaPowerTest keeps one entry per pass, [pass number, voltage,
                            // result], so a rejection can fall back to the previous pass.
                            TestPlan isaTest = TestPlan.data.get(idx);
                            // The first pass targets 99.9 with a variation of one fifth of that,
                            // rounded to one decimal: 99.9 / 5 = 19.98, shown as 20.0. These
                            // values feed sendTestParameters and the drain estimate in
                            // runLevelMeasurement.
                            isaTest.setFilling(99.9);
                            isaTest.setVariation(SwingHelper.roundTo(isaTest.getFilling() / 5.0, 1));


                            log.info("Передача переменных для ISA Detection.");
                            if (!sendTestParameters(errorMessage, isaTest)) {
                                break;
                            }

                            // curFilling is the highest accepted result so far and prevFilling is
                            // the last accepted one. Both start at 5.0, so the first pass is
                            // accepted when its result is above 4.25.
                            int runsCount = 0;
                            double curFilling = 5.0;
                            double prevFilling = 5.0;

                            // Each pass selects the position, writes the voltage to the power
                            // register and runs a full level measurement, whose result lands in
                            // the row's result for this channel.
                            for (int voltage : isaVoltages) {
                                runsCount++;

                                if (!device.selectInjectorPosition(channel + 1)) {
                                    errorMessage.append("Не удалость указать позицию форсунки!");
                                    break;
                                }
                                device.sendPowerRegister(errorMessage, voltage);


                                log.warn("{} проход ISA Detection, форсунка №{}. напряжение {}V", runsCount, channel + 1, voltage);
                                TestPlan.data.get(idx).setWorking(true);
                                tableModel.fireTableRowsUpdated(idx, idx);

                                if (!runLevelMeasurement(idx, channel)) {
                                    break;
                                }

                                TestPlan.data.get(idx).setWorking(false);
                                tableModel.fireTableDataChanged();

                                // -------------
                                List<Object> testResult = new ArrayList<>();
                                testResult.add(runsCount);
                                testResult.add(voltage);
                                testResult.add(isaTest.getResult(channel + 1));
                                isaPowerTest.add(testResult);
                                // -------------

                                log.warn("{} проход ISA Detection, форсунка №{}. напряжение {}V", runsCount, channel + 1, voltage);
                                // A pass is accepted if its result is null, above 85% of the last
                                // accepted result, or above 75% of the highest. With both at 40:
                                // 35 passes (above 34), 30 fails (34 and 30 are not exceeded). A
                                // null result resets prevFilling to 0, so the next non-zero result
                                // passes.
                                if (isaTest.getResult(channel + 1) == null
                                        || isaTest.getResult(channel + 1) > (prevFilling / 100.0) * 85.0
                                        || isaTest.getResult(channel + 1) > (curFilling / 100.0) * 75.0) {
                                    prevFilling = isaTest.getResult(channel + 1) == null ? 0.0 : isaTest.getResult(channel + 1);
                                    curFilling = Math.max(curFilling, prevFilling);

                                    isaTest.setFilling(prevFilling);
                                    isaTest.setVariation(SwingHelper.roundTo(isaTest.getFilling() / 5.0, 1));
                                    // The target of the next pass follows the accepted result. The
                                    // ISA voltage is stored here only when the last voltage in the
                                    // list is accepted.
                                    if (runsCount == this.isaVoltages.length) {
                                        injector.setISAPower(channel + 1, voltage);
                                    }
                                    tableModel.fireTableRowsUpdated(idx, idx);
                                    device.sendPowerRegister(errorMessage, voltage);
                                    log.trace("isaPowerTest {}", isaPowerTest);
                                } else {
                                    // Rejection ends the sweep. On the first pass the test fails
                                    // and the stored voltage is cleared. Later, the previous
                                    // voltage wins: with voltages [100, 110, 120] and a rejection
                                    // on pass 3, 110 is stored along with the result of pass 2.
                                    int isaPower;

                                    if (runsCount <= 1) {
                                        errorMessage.append("Тест \"ISA Detection\" не прошел!");
                                        isaPower = this.isaVoltages[0];
                                        injector.setISAPower(channel + 1, null);
                                    } else {
                                        isaPower = this.isaVoltages[runsCount - 2];
                                        injector.setISAPower(channel + 1, isaPower);
                                        isaTest.setResult(channel + 1, (Double) isaPowerTest.get(runsCount - 2).get(2));
                                    }

                                    log.warn("ISA DETECTED {}V step {}", isaPower, runsCount);
                                    break;
                                }
                            }
                            // After the sweep, an error leaves the channel loop. A sweep that ran
                            // through every voltage continues to the gauge update below.
                            if (!aborted && errorMessage.length() > 0)
                                break;
                        }

                    } else {

                        log.info("Передача переменных для тест-плана");
                        if (!sendTestParameters(errorMessage, TestPlan.data.get(idx)))
                            break;


                        if (!device.selectInjectorPosition(channel + 1)) {
                            errorMessage.append("Не удалость указать позицию форсунки!");
                            break;
                        }

                        // The voltage starts from the base value. For piezo injectors, a stored
                        // ISA voltage replaces it, the lookup text is shown next to it when it is
                        // not empty or "-", and at 1600 or more the lookupIsaCount value replaces
                        // it when larger.
                        int powerVoltage = power;

                        if (injector.getPiezo() == 1) {
                            // Если есть вольтаж ISA, возьмём его иначе обычный
                            if (injector.getISAPower(channel + 1) != null) {
                                powerVoltage = injector.getISAPower(channel + 1);
                            }
                            String isaDec = SwingHelper.lookupIsaValue(injector, String.valueOf(powerVoltage));
                             if (!isaDec.isEmpty() && !isaDec.equals("-")) {
                                powerDisplay.setText(String.format("%s (%s)", powerVoltage, isaDec));
                             }

                            // --------------------------------
                            if (TestPlan.data.get(idx).getPressure() >= 1600) {
                                int isaCount = SwingHelper.lookupIsaCount(injector, powerVoltage);

                                if (isaCount > powerVoltage) {
                                    powerVoltage = isaCount;
                                }
                            }
                        }



                        // Type-1 piezo rows whose name holds "ST" use 110 whatever was chosen
                        // above.
                        if(injector.getInjectorType()==1 && injector.getPiezo()==1 && TestPlan.data.get(idx).getName().contains("ST"))  // NB для пьезо форсунок с признаком ST 110 вольт
                        {
                            powerVoltage=110;
                        }

                        if (!device.sendPowerRegister(errorMessage, powerVoltage)) {
                            if (!aborted && errorMessage.length() == 0) {
                                errorMessage.append("Не удалось установить напряжение форсунки!");
                            }
                            break;
                        }
                        // The working flag marks the row in the table for the length of the
                        // measurement. The finally block clears it on every row.
                        TestPlan.data.get(idx).setWorking(true);
                        tableModel.fireTableRowsUpdated(idx, idx);


                        if (!runLevelMeasurement(idx, channel)) {
                            break;
                        }

                        TestPlan.data.get(idx).setWorking(false);
                        tableModel.fireTableDataChanged();


                    }


                    // Disabled gauges stay as they are.
                    if (gauges[channel].isEnabled()) {
                        gauges[channel].progressBar.setIndeterminate(false);
                        gauges[channel].progressBar.setValue(100);
                    }
                    // After an "ST" row on a type-1 piezo injector, startPiezoTest runs on the
                    // same channel and the base parameters count as used, so the next channel
                    // sends them again.
                    if (injector.getInjectorType() == 1 && injector.getPiezo() == 1 && TestPlan.data.get(idx).getName().contains("ST")) {
                        if (!startPiezoTest(channel)) {
                            break;
                        } else {
                            fillPending = false;
                        }
                    }
                }
            }
            // Covers runs where the loop never reached the purge or warm-up, for example when
            // every row was LT or was skipped. Base parameters use the injector's base voltage,
            // never an ISA one, and the variable parameters are fixed: filling 1.0, pressure 250,
            // duration 0, 50 idle cycles, mode 1.
            if (!aborted && errorMessage.length() == 0) {
                if (injector.isBlowing() && !blowingDone || injector.isWarming() && !warmingDone) {
                    if (!fillPending && !device.sendBaseParams(
                            errorMessage, injector.getInjectorType(),
                            injector.getPiezo(),
                            injector.getOpenTypeID(),
                            injector.getPower(),
                            getChannelMask(),
                            injector.getPressureControl(),
                            1000) && !aborted && errorMessage.length() == 0)
                        errorMessage.append("Не удалось отправить команду общих установок теста.");

                    if (!aborted && errorMessage.length() == 0)
                        device.sendVarParams(errorMessage, 1.0, 250, 0, 50, 1);
                }

                // The trailing purge sends the same commands as the one inside the loop, except
                // that piezo pressure is 350. blowingDone takes the return value of runPurge.
                if (injector.isBlowing() && !blowingDone) {

                    if (injector.getPiezo() == 1) {
                        device.setPressure(350);
                    } else {
                        device.setPressure(800);
                    }
                    pause(50);
                    if (errorMessage.length() == 0 && !device.setVenturi(false)) {
                        errorMessage.append("Не удалось выключить клапан разрежения!");
                    }
                    pause(50);
                    if (injector.getInjectorType() == 1 && injector.getPiezo() == 1) {

                        if (!device.sendPowerRegister(errorMessage, 125) && !aborted && errorMessage.length() == 0) {
                            errorMessage.append("Не удалось установить напряжение форсунки!");
                        }
                        if (errorMessage.length() == 0 && !device.setLockUp(true)) {
                            errorMessage.append("Не удалось включить клапан подпора!");
                        }

                    } else {
                        if (errorMessage.length() == 0 && !device.setLockUp(false)) {
                            errorMessage.append("Не удалось отключить клапан подпора!");
                        }
                    }
                    if (!aborted && errorMessage.length() == 0) {
                        pause(50);
                        if (errorMessage.length() == 0 && !device.setFrequencyV2(1000)) {
                            errorMessage.append("Не удалось установить частоту врысков!");
                        }
                        if (!device.requestBlowing()) {
                            errorMessage.append("Не удалось запустить продувку!");
                        } else {
                            blowingDone = runPurge();
                        }
                    }

                }
            }

            // Trailing warm-up, run only when no error occurred. If the venturi command fails, the
            // method returns at once, and the finally block still runs.
            if (!aborted && errorMessage.length() == 0 && injector.isWarming() && !warmingDone) {
                device.setPressure(1350);
                pause(50);
                if (errorMessage.length() == 0 && !device.setVenturi(false)) {
                    errorMessage.append("Не удалось выключить клапан разрежения!");
                    return false;
                } else {
                    pause(50);
                    if (errorMessage.length() == 0 && injector.getInjectorType() == 1 && injector.getPiezo() == 1) {

                        if (!device.sendPowerRegister(errorMessage, 125) && !aborted && errorMessage.length() == 0) {
                            errorMessage.append("Не удалось установить напряжение форсунки!");
                        }
                        if (errorMessage.length() == 0 && !device.setLockUp(true)) {
                            errorMessage.append("Не удалось включить клапан подпора!");
                        }

                    } else {
                        if (errorMessage.length() == 0 && !device.setLockUp(false)) {
                            errorMessage.append("Не удалось отключить клапан подпора!");
                        }
                    }
                    if (!aborted && errorMessage.length() == 0) {
                        waitForPause();
                        pause(50);
                        if (errorMessage.length() == 0 && !device.setFrequencyV2(1000)) {
                            errorMessage.append("Не удалось установить частоту врысков!");
                        }
                        if (!device.warmUp()) {
                            errorMessage.append("Не удалось запустить прогрев!");
                        } else {
                            warmingDone = runWarmup();
                        }
                    }
                }
            }

            return null;
        } catch (Exception e) {
            // Any exception is logged and shown to the user as a generic interface error. The
            // finally block still runs.
            log.error("", e);
            errorMessage.append("Непредвиденная ошибка интерфейса!");
        } finally {
            // Runs after a normal return, the early false return or an exception, but not after
            // the over-pressure return above. Once an error or abort is set, pause() no longer
            // sleeps, so these reset commands go out back to back.
            for (TestPlan plan : TestPlan.data) {
                plan.setWorking(false);
            }
            tableModel.fireTableDataChanged();

            // stopTest is skipped only when device.pressure reads 36.
            if (device.pressure != 36) {
                device.stopTest();
            }


            // A throwaway StringBuilder keeps failures of this restore out of errorMessage, so
            // they cannot change which dialog done() shows.
            device.sendPowerRegister(new StringBuilder(), power);

            powerDisplay.setText("");
            powerDisplay.setValue(0.0);

            // Fixed reset order: pressure 100, pressure-control mode 3, venturi off, lock-up off,
            // frequency 1000, engine stop. Suspension is then lifted and the end-of-job record
            // written.
            pause(20);
            device.setPressure(100);
            pause(20);
            device.setPressureControlMode(3);
            pause(20);
            device.setVenturi(false);
            pause(20);
            device.setLockUp(false);
            pause(20);
            device.setFrequency(1000);
            pause(20);
            device.stopEngine();
            device.setSuspended(false);
            DatabaseManager2.insertJob(1, mode, 0, injector.getID(), injector.isExt() ? 1 : 0, injector.getName(), gaugesCount, tCount);
        }

        return null;
    }

    /**
     * Runs on the event thread once doInBackground returns or throws, and shows exactly one
     * dialog, error or success.
     */
    @Override
    protected void done() {

        long msecs = System.currentTimeMillis() - startTime;
        // Splits the elapsed milliseconds into H:MM:SS.mmm. Example: 3723456 ms becomes
        // 01:02:03.456. Hours are not wrapped, so 25 hours prints as 25.
        String time = String.format("%02d:%02d:%02d.%03d", msecs / (60 * 60 * 1000), (msecs / (60 * 1000) % 60), (msecs / 1000 % 60), (msecs % 1000));
        log.warn("DONE {}", time);

        for (int channel = 0; channel < channelSelected.length; channel++) {
            if (channelSelected[channel]) {
                gauges[channel].progressBar.setIndeterminate(false);
            }
        }
        // pollDevice sends nothing once errorMessage is non-empty, so this final poll only reaches
        // the device after a successful run.
        pollDevice();

        device.setSuspended(false);


        // The message is wrapped in HTML so the dialog centres it in bold.
        if (errorMessage.length() > 0) {
            JOptionPane.showMessageDialog(null, String.format("<html><center><b>%s</b></center></html>", errorMessage.toString()), "Тестирование форсунок!", JOptionPane.ERROR_MESSAGE);
        } else {
            // ----------------
            Path out;
            // The results file is written only when ./testData already exists. Otherwise the
            // success dialog appears with no file.
            if (Files.isDirectory(Paths.get("./testData"))) {

                LocalDateTime now = LocalDateTime.now();
                int year = now.getYear();
                int month = now.getMonthValue();
                int day = now.getDayOfMonth();
                int hours = now.getHour();
                int minutes = now.getMinute();
                int seconds = now.getSecond();

                try {
                    // Builds testData/out/year/MM/DD/HHMM_name_serial.txt. "%2s" pads with a
                    // space, which is then replaced, so month 3 becomes "03". Runs in the same
                    // minute share one file name.
                    Path p = Paths.get("./testData/out/"
                            + year + "/"
                            + String.format("%2s", month).replaceAll(" ", "0") + "/"
                            + String.format("%2s", day).replaceAll(" ", "0") + "/"
                            + String.format("%2s", hours).replaceAll(" ", "0")
                            + String.format("%2s", minutes).replaceAll(" ", "0") + "_"
                            + this.injector.getName() + "_"
                            +this.injector.getSerialNumb1() + ".txt");


                    Files.createDirectories(p.getParent());
                    // An existing file is reused. FileOutputStream without append truncates it, so
                    // the later run's rows replace the earlier ones.
                    out = Files.exists(p) ? p : Files.createFile(p);
                    try (Writer writer = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(out.toFile()), StandardCharsets.UTF_8))) {

                        StringBuilder sb = new StringBuilder();

                        // Writes one line per row of TestPlan.data, selected or not: name,
                        // pressure, duration, filling, variation, valve, idle cycles, work cycles,
                        // frequency and the first channel's result, separated by tabs. Nulls
                        // become a space, and decimal commas from the default locale become dots.
                        for (TestPlan plan : TestPlan.data) {
                            sb
                                    .append(plan.getName())
                                    .append("\t")
                                    .append(String.valueOf(plan.getPressure()).replaceAll("null", " "))
                                    .append("\t")
                                    .append(String.valueOf(plan.getDuration()).replaceAll("null", " "))
                                    .append("\t")
                                    .append(String.format("%.1f", plan.getFilling()).replaceAll(",", ".").replaceAll("null", " "))
                                    .append("\t")
                                    .append(String.format("%.1f", plan.getVariation()).replaceAll(",", ".").replaceAll("null", " "))
                                    .append("\t")
                                    .append(String.valueOf(plan.getValve()).replaceAll("null", " "))
                                    .append("\t")
                                    .append(String.valueOf(plan.getCyclesIdle()).replaceAll("null", " "))
                                    .append("\t")
                                    .append(String.valueOf(plan.getCyclesWork()).replaceAll("null", " "))
                                    .append("\t")
                                    .append(String.valueOf(plan.getFrequency()).replaceAll("null", " "))
                                    .append("\t")
                                    .append(String.format("%.1f", plan.getResult1()).replaceAll(",", ".").replaceAll("null", " "))
                                    .append("\n");

                        }

                        writer.write(sb.toString());
                        writer.flush();
                    }
                } catch (IOException e) {
                    log.error("", e);
                }

            }
            // The elapsed time goes in the dialog title, the same value that was logged above.
            JOptionPane.showMessageDialog(null, String.format("<html><center><b>%s</b></center></html>", "Тестирование завершено успешно, проверте результаты!"), "Тестирование форсунок: " + time, JOptionPane.INFORMATION_MESSAGE);
        }

        // The button stays disabled after an abort.
        if (!aborted) {
            startButton.setEnabled(true);
        }

        super.done();
    }

    /**
     * Sleeps only while the run is healthy, so after any error or abort every remaining pause
     * returns at once. An interrupt just cuts the sleep short.
     */
    private void pause(int millis) {
        try {
            if (!aborted && errorMessage.length() == 0)
                Thread.sleep(millis);
        } catch (InterruptedException e) {
        }
    }

    /**
     * Spins in 50 ms steps while device.paused is set, marking the device suspended each time. The
     * finally block and done() both clear suspension. An error or abort ends the wait.
     */
    private void waitForPause() {
        while (device.paused && !aborted && errorMessage.length() == 0) {
            device.setSuspended(true);
            pause(50);
        }
    }

    /**
     * Sends the row's filling, pressure, duration, idle cycles and mode. Returns the result of
     * sendVarParams, so a false return lets the caller break without adding its own message.
     */
    private boolean sendTestParameters(StringBuilder errorMessage, TestPlan plan)
    {
        int cycles;
        log.info("Передача переменных параметров теста:");
        log.info("Тест {}", plan);

        int duration = plan.getDuration();

        // For open type 1 and "TL" rows, the duration grows by the larger of a twelfth and 40: 300
        // becomes 340, and 600 becomes 650. Otherwise type-1 piezo injectors lose 10. The "TL"
        // check is case-sensitive, unlike the "LT" check below.
        if (injector.getOpenTypeID() == 1 && plan.getName().contains("TL")) {
            duration += Math.max(duration / 12, 40);
        } else if ((injector.getInjectorType() == 1) && (injector.getPiezo() == 1)) {  // для пьезо установки особые параметры
            duration = duration - 10;
        }


        // Idle counts of 1000, 750 and 500 are sent as 253, 252 and 251. Every other count is sent
        // unchanged.
        if ((cycles = plan.getCyclesIdle()) == 1000) cycles = 253;
        else if (cycles == 750) cycles = 252;
        else if (cycles == 500) cycles = 251;

        // LT rows (matched case-insensitively) are sent duration 0 and mode 4. Other rows get mode
        // 2 when isOutlet is set, else mode 1.
        boolean result = (device.sendVarParams(
                errorMessage,
                plan.getFilling(),
                plan.getPressure(),
                plan.getName().toUpperCase().contains("LT") ? 0 : duration,
                cycles,
                plan.getName().toUpperCase().contains("LT") ? 4 : (plan.isOutlet() ? 2 : 1)));

        return result;
    }

    /**
     * Shows the purge on every selected gauge, then polls every 50 ms while device.blowing stays
     * 35, for at most 240 s. Success needs the value 36. Any other value, or running out of time,
     * is reported as a purge timeout.
     */
    private boolean runPurge() {
        boolean result;
        waitForPause();
        log.info("Запущено продувку ...");

        long failTime = System.currentTimeMillis() + 240000; // защитный таймер

        for (int channel = 0; channel < channelSelected.length; channel++) {
            if (channelSelected[channel]) {
                gauges[channel].setInductanceRange(0.0, 0.0);
                gauges[channel].setInductanceLevel(0.0);
                gauges[channel].setPressureLevel(0.0);
                gauges[channel].progressBar.setValue(0);

                gauges[channel].progressBar.setString("Продувка");
                gauges[channel].progressBar.setIndeterminate(true);
                gauges[channel].setForeground(Color.BLACK);
            }
        }

        while (!aborted && errorMessage.length() == 0 && device.blowing == 35 && System.currentTimeMillis() < failTime) {
            log.info("Ожидание завершения продувки ...");
            pollDevice();
            pause(50);
        }

        if (!aborted && errorMessage.length() == 0 && device.blowing == 36) {
            for (ProgressGauge panel : gauges) {
                if (panel.isEnabled()) {
                    panel.progressBar.setIndeterminate(false);
                }
            }
            log.info("Продувку завершёно!");
            result = true;

            waitForPause();
        } else if (!aborted && errorMessage.length() == 0) {
            log.error("Превышено время ожидания продувки!");
            errorMessage.append("Превышено время ожидания продувки!");
            result = false;
        } else {
            result = false;
        }
        return result;
    }

    /**
     * Same pattern as runPurge, with device.delayMillis as the status field and warm-up messages.
     * It returns true only when the field reads 36 and no error or abort is set.
     */
    private boolean runWarmup() {
        boolean result;
        waitForPause();
        log.info("Запущено прогрев ...");

        long failTime = System.currentTimeMillis() + 240000; // защитный таймер

        for (int channel = 0; channel < channelSelected.length; channel++) {
            if (channelSelected[channel]) {

                gauges[channel].setInductanceRange(0.0, 0.0);
                gauges[channel].setInductanceLevel(0.0);
                gauges[channel].setPressureLevel(0.0);
                gauges[channel].progressBar.setValue(0);

                gauges[channel].progressBar.setString("Прогрев");
                gauges[channel].progressBar.setIndeterminate(true);
                gauges[channel].setForeground(Color.BLACK);
            }
        }
        while (!aborted && errorMessage.length() == 0 && device.delayMillis == 35 && System.currentTimeMillis() < failTime) {
            log.info("Ожидание завершения прогрева ...");
            pollDevice();
            pause(50);
        }

        if (!aborted && errorMessage.length() == 0 && device.delayMillis == 36) {
            for (ProgressGauge panel : gauges) {
                if (panel.isEnabled()) {
                    panel.progressBar.setIndeterminate(false);
                }
            }
            log.info("Прогрев завершён!");
            result = true;

            waitForPause();

        } else if (!aborted && errorMessage.length() == 0) {
            log.error("Певышено время ожидания прогрева!");
            errorMessage.append("Превышено время ожидания прогрева!");
            result = false;
        } else {
            result = false;
        }
        return result;
    }

    /**
     * Piezo-specific run on one channel. It sets up the valves and position, then fixed variable
     * parameters, frequency 600 and power 125, and starts the test. It drains the tank first if
     * the level is high, then watches the level until the device stops reporting 35 in pressure.
     */
    private boolean startPiezoTest(Integer channel) {
        boolean result;
        waitForPause();
        log.info("Запущено продувку BOSCH PIEZO... ");
        for (int ch = 0; ch < channelSelected.length; ch++) {
            if (channelSelected[ch]) {
                gauges[ch].setInductanceRange(0.0, 0.0);
                gauges[ch].setInductanceLevel(0.0);
                gauges[ch].setPressureLevel(0.0);
                gauges[ch].progressBar.setValue(0);
                gauges[ch].progressBar.setString("Продувка");
                gauges[ch].progressBar.setIndeterminate(true);
                gauges[ch].setForeground(Color.BLACK);
            }
        }
        // --------- Задаём параметры
        if (errorMessage.length() == 0 && !device.setLockUp(true)) {
            // Each command is guarded by the empty-message check and returns false on its own
            // failure. The error text set here is what done() shows.
            errorMessage.append("Не удалось включить клапан подпора!");
            return false;
        }
        if (errorMessage.length() == 0 && !device.setVenturi(false)) {
            errorMessage.append("Не удалось выключить клапан разрежения!");
            return false;
        }
        if (errorMessage.length() == 0 && !device.selectInjectorPosition(channel + 1)) {
            errorMessage.append("Не удалость указать позицию форсунки!");
            return false;
        }

        // Fixed parameters for this run: filling 0.0, pressure 300, duration 2500, 50 idle cycles,
        // mode 2. The row's own values are not used.
        if (errorMessage.length() == 0 && !device.sendVarParams(
                errorMessage,
                0.0,
                300, // давление
                2500, // продолжительность
                50, // кол-во холостых тактов
                2) && !aborted && errorMessage.length() == 0) {
            errorMessage.append("Не удалось установить переменные параметры форсунки!");
            return false;
        }
        if (errorMessage.length() == 0 && !device.setFrequencyV2(600)) {
            errorMessage.append("Не удалось установить частоту врысков!");
            return false;
        }
        if (!device.sendPowerRegister(errorMessage, 125) && !aborted && errorMessage.length() == 0) {
            errorMessage.append("Не удалось установить напряжение форсунки!");
            return false;
        }
        if (errorMessage.length() == 0 && !device.startTest(errorMessage)) {
            errorMessage.append("Не удалость отправить комманду запуска теста!");
            return false;
        }
        // ------------------------BOSCH--------------

        log.info("{}", "Начальный замер уровня жидкости!");
        if (!aborted && errorMessage.length() == 0) {
            if (device.checkLiquidLevel()) {

                levelStart = device.liquidLevel;
                // Drains when the level is already 1000 or more, or 500 or more in fast-test mode.
                // No expected rise is added here, unlike in runLevelMeasurement.
                if (levelStart + (0.0) >= 1000.0 || (fastTestLimit > 0 && levelStart >= 500)) {

                    log.info("{}", "Необходимо выполнить подготовку!");
                    waitForPause();

                    gauges[channel].progressBar.setString("Подготовка");
                    gauges[channel].progressBar.setValue(0);
                    gauges[channel].progressBar.setIndeterminate(true);
                    if (!device.drainLiquid()) {
                        errorMessage.append("Произошла ошибка во время подготовки!");
                        return false;
                    }
                    {
                        // The do-while polls at least once, then keeps polling for runoffWaitMs
                        // after the drain command, for example 5 s with the default setting.
                        long pauseTimer = System.currentTimeMillis() + runoffWaitMs;
                        do {
                            log.trace("Pause After Draining {}  - Слив ", pauseTimer - System.currentTimeMillis());
                            pollDevice();
                            pause(50);
                        } while (pauseTimer > System.currentTimeMillis() && !aborted && errorMessage.length() == 0);
                    }

                    pollDevice();
                    log.info("{}", "Повторный замер уровня жидкости!");

                    if (!device.checkLiquidLevel()) {
                        errorMessage.append("Произошла ошибка вовремя повторного замера уровня жидкости!");

                        return false;
                    }
                    levelStart = device.liquidLevel;
                }
                pause(50);

                // Polls while device.pressure reads 35, and reads the level on each pass. A failed
                // level read is only logged and the loop continues.
                while (!aborted && errorMessage.length() == 0 && device.pressure == 35) {
                    log.info("Ожидание завершения продувки ...");

                    pollDevice();

                    if (!aborted && errorMessage.length() == 0) {
                        log.info("проверка состояния выполнения теста ...");

                        pause(50);

                        if (!device.checkLiquidLevel()) {
                            log.error("{}", "Произошла ошибка вовремя замера уровня жидкости!");
                        } else {
                            // читаем датчик

                            if (2000 - device.liquidLevelCode == 0) {
                                // When liquidLevelCode is 2000, the baseline moves to the current
                                // level. A rise of 50 or more over the baseline sends the
                                // stop-injection command.
                                log.info("{} [{}] LiquidLevel: old = {}, new = {}", channel, "Продувка ", levelStart, device.liquidLevel);
                                levelStart = device.liquidLevel;
                            }
                            double delta = device.liquidLevel - levelStart;
                            log.info("0 Уровень жидкости: начальный {}, текущий {}, разница {} ({})", levelStart, device.liquidLevel, delta, delta / 40.0);

                            if (delta >= 50) {   // отключение форсунки
                                device.sendStopInjection();
                            }

                            pause(50);
                        }
                    }
                    if (aborted || errorMessage.length() != 0) {
                        break;
                    }
                }

                for (ProgressGauge panel : gauges) {
                    if (panel.isEnabled()) {
                        panel.progressBar.setIndeterminate(false);
                    }
                }

                log.info("Продувку завершёно!");
                // Returns true once the loop ends, whatever the rise was. The caller goes on to
                // the next step.
                result = true;

                waitForPause();
            } else {
                // Ошибка замера уровня жидкости
                errorMessage.append("Произошла ошибка вовремя замера уровня жидкости!");
                result = false;
            }
        } else {
            result = false;
        }
        return result;
    }

    /**
     * Measures one row on one channel. It picks the frequency and cycle count, drains if the
     * expected rise would pass 1000, sets the valves and starts the test. It updates interim
     * results each second while the test runs and stores a final result from the total level rise.
     * It returns false on the failures below that clear the result, and true otherwise, including
     * after a break.
     */
    private boolean runLevelMeasurement(Integer idx, Integer channel) {
        // The row's frequency value is the default cycle rate, used later as workCyclesCount for
        // the rate setting, the outlet correction and the runoff cycles.
        int workCyclesCount = TestPlan.data.get(idx).getFrequency();
        int errorCount = 0;
        double previousFilling = 0;
        ArrayList<LevelSample> samples = new ArrayList<>(); //FORDEBUG

        waitForPause();
        pause(50);

        double filling = TestPlan.data.get(idx).getFilling();
        double variation = TestPlan.data.get(idx).getVariation();

        // With filling 12 and frequency2000 set, the rate is 2000. Otherwise frequency1000 forces
        // 1000 for non-ISA rows, so ISA rows keep their own value unless 2000 applies.
        if (frequency2000 && filling < 20.0) workCyclesCount = 2000;
        else if (frequency1000 && !TestPlan.data.get(idx).getName().contains("ISA")) workCyclesCount = 1000;

        if (errorMessage.length() == 0 && !device.setFrequencyV2(workCyclesCount)) {
            errorMessage.append("Не удалось установить частоту врысков!");
            return false;
        }

        // Outlet rows show their target window on the inductance gauge, and all others on the
        // pressure gauge. The same split is used for the readings below.
        if (TestPlan.data.get(idx).isOutlet()) {
            gauges[channel].setInductanceRange(filling, variation);
        } else {
            gauges[channel].setPressureRange(filling, variation);
        }
        gauges[channel].progressBar.setValue(100);
        gauges[channel].progressBar.setIndeterminate(true);

        // ---------------------------------------- Цикл повторного тестирования при переполнении уровня
        boolean calculateAgain = true;
        // Repeats the whole measurement only when a finished run overflowed and a higher filling
        // gives fewer sample cycles. Otherwise it runs once.
        while (calculateAgain && !aborted && errorMessage.length() == 0) {
            calculateAgain = false;

            // The cycle count comes from PumpController.getSampleDelay for the current filling,
            // except for type-1 piezo "ST" rows, which use 10.
            int workCycles = PumpController.getSampleDelay(filling);
            if (injector.getInjectorType() == 1 && injector.getPiezo() == 1 && TestPlan.data.get(idx).getName().contains("ST"))
                workCycles = 10; // NB для пьезо форсунок с обкаткой 10 тактов
            if (maxPressure > 0 && TestPlan.data.get(idx).getPressure() != null) {
                TestPlan.data.get(idx).getPressure().intValue();
            }

            if ((errorMessage.length() != 0) || device.setWorkCycles(workCycles)) {
                // --------------------------------------- Начальный замер уровня жидкости
                log.info("{}", "Начальный замер уровня жидкости!");
                if (!aborted && errorMessage.length() == 0) {
                    if (device.checkLiquidLevel()) {

                        levelStart = device.liquidLevel;
                        // The expected rise is (filling + variation) / 1000 × workCycles × 40. For
                        // filling 50, variation 10 and 200 cycles, that is 480, so a starting
                        // level of 600 reaches 1080 and forces a drain. Fast-test mode also drains
                        // from 500.
                        if (levelStart + ((filling + variation) / 1000.0 * workCycles * 40.0) >= 1000.0 || (fastTestLimit > 0 && levelStart >= 500)) {

                            log.info("{}", "Необходимо выполнить подготовку!");
                            waitForPause();

                            gauges[channel].progressBar.setString("Подготовка");
                            gauges[channel].progressBar.setValue(0);
                            gauges[channel].progressBar.setIndeterminate(true);
                            if (!device.drainLiquid()) {
                                errorMessage.append("Произошла ошибка во время подготовки!");
                                TestPlan.data.get(idx).setResult(channel + 1, null);
                                return false;
                            }

                            // After draining, rows other than LL0 and VE0 wait runoffWaitMs. ISA
                            // rows set the timer to 0, so the do-while polls just once.
                            if (!TestPlan.data.get(idx).getName().equalsIgnoreCase("LL0") && !TestPlan.data.get(idx).getName().equalsIgnoreCase("VE0")) {
                                {
                                    long pauseTimer = System.currentTimeMillis() + runoffWaitMs;
                                    if (TestPlan.data.get(idx).getName().contains("ISA")) pauseTimer = 0; // нет паузы
                                    do {
                                        log.trace("Pause After Draining {}  - Слив ", pauseTimer - System.currentTimeMillis());
                                        pollDevice();
                                        pause(50);
                                    } while (pauseTimer > System.currentTimeMillis() && !aborted && errorMessage.length() == 0);
                                }
                            } else {
                                // LL0 and VE0 rows instead set shutter pulses to their idle cycles
                                // plus the cycles run during the runoff time. With 50 idle cycles,
                                // a rate of 1000 and 5000 ms: 50 + 16.67 × 5 = 133, which is sent
                                // as is. 300 would round up to 500 and be sent as 251.
                                int runOffCycles = (int) (TestPlan.data.get(idx).getCyclesIdle() + workCyclesCount / 60.0 * runoffWaitMs / 1000.0);
                                if (runOffCycles > 251 && 500 >= runOffCycles) runOffCycles = 500;
                                else if (runOffCycles > 500 && 750 >= runOffCycles) runOffCycles = 750;
                                else if (runOffCycles > 750) runOffCycles = 1000;

                                // Изменение кода холостых тактов
                                if (runOffCycles == 1000) runOffCycles = 253;
                                else if (runOffCycles == 750) runOffCycles = 252;
                                else if (runOffCycles == 500) runOffCycles = 251;
                                // A failure breaks out of the repeat loop, so the method returns
                                // true with errorMessage set, and callers see the failure through
                                // errorMessage.
                                if (errorMessage.length() == 0 && !device.setShutterPulses(runOffCycles)) {
                                    errorMessage.append("Не удалось установить количество холостых циклов!");
                                    break;
                                }
                            }


                            pollDevice();
                            log.info("{}", "Повторный замер уровня жидкости!");

                            if (!device.checkLiquidLevel()) {
                                errorMessage.append("Произошла ошибка вовремя повторного замера уровня жидкости!");
                                TestPlan.data.get(idx).setResult(channel + 1, null);
                                return false;
                            }
                            levelStart = device.liquidLevel;
                        }
                        pause(50);

                        // In pressure-control mode 2, this waits up to 50 polls for the real
                        // pressure to sit strictly within 50 of the row's pressure, so a target of
                        // 1000 accepts 951 to 1049. After 50 tries it goes on anyway.
                        if (!aborted && errorMessage.length() == 0 && injector.getPressureControl() == 2) {
                            int attempts = 0;
                            pollDevice();

                            while (attempts < 50 && !aborted && errorMessage.length() == 0 && !(TestPlan.data.get(idx).getPressure() - 50 < device.realPressure && device.realPressure < TestPlan.data.get(idx).getPressure() + 50)) {
                                log.info(" ожидание стабилизации давления № {}", attempts);
                                attempts++;
                                pollDevice();
                                pause(50);
                            }
                        }

                        // Valve 2 turns the lock-up valve on. Venturi is turned on only for
                        // non-piezo injectors with valve 1 on non-outlet rows, and off in every
                        // other case.
                        if (TestPlan.data.get(idx).getValve() == 2) {
                            if (errorMessage.length() == 0 && !device.setLockUp(true)) {
                                errorMessage.append("Не удалось включить клапан подпора!");
                                return false;
                            }
                        } else {
                            if (errorMessage.length() == 0 && !device.setLockUp(false)) {
                                errorMessage.append("Не удалось отключить клапан подпора!");
                                return false;
                            }
                        }
                        if (injector.getPiezo() == 0 && TestPlan.data.get(idx).getValve() == 1 && !TestPlan.data.get(idx).isOutlet()) {
                            if (errorMessage.length() == 0 && !device.setVenturi(true)) {
                                errorMessage.append("Не удалось вклюить клапан разрежения!");
                                return false;
                            }
                        } else {
                            if (errorMessage.length() == 0 && !device.setVenturi(false)) {
                                errorMessage.append("Не удалось выключить клапан разрежения!");
                                return false;
                            }
                        }

                        // From here on, every failure exit clears this channel's result, so a
                        // broken run leaves an empty cell instead of a stale value.
                        if (aborted || errorMessage.length() != 0) {
                            TestPlan.data.get(idx).setResult(channel + 1, null);
                            return false;
                        }

                        // --------------------------------------- заполнения по уровню до заданой позиции
                        if (!device.startTest(errorMessage)) {
                            errorMessage.append("Не удалость отправить комманду запуска теста!");
                            TestPlan.data.get(idx).setResult(channel + 1, null);
                            return false;
                        }
                        log.info("Запуск теста {}, напряжение {}", TestPlan.data.get(idx).getName(), (injector.getPiezo() == 1 && injector.getISAPower(channel + 1) != null) ? injector.getISAPower(channel + 1) : power);
                        gauges[channel].progressBar.setString(TestPlan.data.get(idx).getName());
                        gauges[channel].progressBar.setIndeterminate(false);
                        gauges[channel].progressBar.setValue(100);
                        gauges[channel].progressBar.setIndeterminate(true);

                        // The loop continues while device.pressure reads 35. Each pass polls,
                        // reads the level and then waits up to one second, so interim results
                        // refresh about once a second.
                        while (device.pressure == 35) {
                            waitForPause();
                            pollDevice();

                            if (aborted || errorMessage.length() != 0) {
                                break;
                            }
                            int cyclesSinceLastPoll;
                            log.info("проверка состояния выполнения теста ...");
                            pause(50);

                            if (!device.checkLiquidLevel()) {
                                log.error("{}", "Произошла ошибка вовремя замера уровня жидкости!");
                            } else {
                                // читаем датчик
                                cyclesSinceLastPoll = workCycles - device.liquidLevelCode;
                                // The cycles done are workCycles minus liquidLevelCode. While that
                                // is 0, no cycles have run, so the baseline moves to the current
                                // level.
                                if (cyclesSinceLastPoll == 0) {
                                    log.info("{} [{}] LiquidLevel: old = {}, new = {}", channel, TestPlan.data.get(idx).getName(), levelStart, device.liquidLevel);
                                    levelStart = device.liquidLevel;
                                }
                                double delta = device.liquidLevel - levelStart;
                                double deltaMicroliters = device.liquidLevel;
                                samples.add(new LevelSample(cyclesSinceLastPoll, (int) delta));
                                log.info("0 Уровень жидкости: начальный {}, текущий {}, разница {} ({})", levelStart, device.liquidLevel, delta, delta / 40.0);
                                // Divides the level rise per cycle by 0.04. A rise of 400 over 100
                                // cycles gives 4 / 0.04 = 100.0. For outlet rows with
                                // checkOutletByTime, the result is scaled by the rate over 1000,
                                // so it doubles at 2000.
                                double result = delta / (double) cyclesSinceLastPoll / 0.040000000000000; // получаем весовое значение форсунки за полный такт
                                if (TestPlan.data.get(idx).isOutlet() && checkOutletByTime)
                                    result *= workCyclesCount / 1000.0; // корректировка для решетки

                                result = SwingHelper.roundTo(result, 1);

                                // Interim results are stored and shown only after a rise of at
                                // least 2 and more than 77 cycles, which keeps early noisy
                                // readings out of the table.
                                if (delta >= 2 && cyclesSinceLastPoll > 77 && cyclesSinceLastPoll > 0) {
                                    TestPlan.data.get(idx).setResult(channel + 1, result);
                                    tableModel.fireTableRowsUpdated(idx, idx);

                                    if (TestPlan.data.get(idx).isOutlet()) {
                                        // The cycle counts cancel out, so the gauge shows the rise
                                        // divided by 0.04 and by workCycles. A rise of 400 with
                                        // 200 planned cycles shows 50.0 even at the halfway point.
                                        gauges[channel].setInductanceLevel(SwingHelper.roundTo(delta / (double) cyclesSinceLastPoll / 0.040000000000000 / workCycles * cyclesSinceLastPoll, 1));
                                    } else {
                                        gauges[channel].setPressureLevel(SwingHelper.roundTo(delta / (double) cyclesSinceLastPoll / 0.040000000000000 / workCycles * cyclesSinceLastPoll, 1));
                                    }
                                }
                                gauges[channel].progressBar.setIndeterminate(true);

                                // ----------------------------------------- проверка остановки обработки форсунки
                                if (device.liquidLevel >= 1000.0) {
                                    // An absolute level of 1000 or more stops injection whatever
                                    // the cycle count. This is the condition that can set off the
                                    // repeat with a higher filling below.
                                    log.error("stop injection by level: result {}, level {}, cycles {} rest {}", result, delta, cyclesSinceLastPoll, device.liquidLevelCode);
                                    device.sendStopInjection();
                                }

                                // In fast-test mode, readings within the limit of the previous
                                // reading are counted, and the third in a row stops injection.
                                // With limit 1.0: 100.2 resets the count (the previous value is
                                // 0), then 100.5, 100.9 and 101.3 count 1, 2, 3, and injection
                                // stops. A zero result resets the count.
                                if (fastTestLimit > 0 && result > 0 && Math.abs(previousFilling - result) < fastTestLimit) {
                                    errorCount++;
                                    if (errorCount > 2) {
                                        log.debug("stop injection: result {}, level {}, cycles {} rest {}", result, delta, cyclesSinceLastPoll, device.liquidLevelCode);
                                        device.sendStopInjection();
                                        pause(20);// ожидание отключения форсунки
                                        pollDevice();
                                    }
                                } else {
                                    log.debug("reset injection {}", Math.abs(previousFilling - result));
                                    errorCount = 0;
                                }
                                // Fast-test mode also stops injection once the rise reaches 500.
                                if (fastTestLimit > 0 && delta >= 500) {
                                    log.debug("stop injection: result {}, level {}, cycles {} rest {} maxLevel {}", result, delta, cyclesSinceLastPoll, device.liquidLevelCode, 500);
                                    device.sendStopInjection();
                                }

                                previousFilling = result;
                                pause(50);
                            }
                            if (!aborted && errorMessage.length() != 0) {
                                break;
                            }

                            // Waits up to one second before the next reading, polling while the
                            // test still reports 35, and stops early once it no longer does.
                            long pauseTimer = System.currentTimeMillis() + 1000;
                            do {
                                log.trace("Pause waitTest {} - проверка состояния выполнения теста", pauseTimer - System.currentTimeMillis());
                                if (device.pressure == 35) {
                                    pollDevice();
                                    pause(50);
                                }
                            } while (pauseTimer > System.currentTimeMillis() && device.pressure == 35 && !aborted && errorMessage.length() == 0);
                        }

                        // The final reading runs only when no error or abort is set. Otherwise
                        // this channel's result is cleared and the method returns false.
                        if (!aborted && errorMessage.length() == 0) {
                            // ---------------------------------------- Конечный замер уровня жидкости
                            log.info("{}", "Окончательный замер уровня жидкости!");
                            waitForPause();
                            pollDevice();

                            // A one-second settling poll before the final read. ISA rows skip it,
                            // like their runoff wait.
                            long pauseTimer = System.currentTimeMillis() + 1000;
                            if (TestPlan.data.get(idx).getName().contains("ISA")) pauseTimer = 0; // нет паузы

                            do {
                                log.trace("Pause After  End Test {} - Окончательный замер уровня жидкости ", pauseTimer - System.currentTimeMillis());
                                pollDevice();
                                pause(50);
                            } while (!aborted && errorMessage.length() == 0 && pauseTimer > System.currentTimeMillis());

                            if (device.checkLiquidLevel()) {

                                // ---------Финальный замер

                                for (int i = 0; i < 2; i++) {
                                    // Two more level reads after the first successful one, 50 ms
                                    // apart. Only the last value is used for the final rise.
                                    pollDevice();
                                    device.checkLiquidLevel();
                                    log.debug("Филальный замер № {} - результат - {}", i, device.liquidLevel);
                                    pause(50);
                                }

                                // ---------
                                double delta = device.liquidLevel - levelStart;
                                int cycles = workCycles - device.liquidLevelCode;
                                double deltaMicroliters = device.liquidLevel;

                                samples.add(new LevelSample(cycles, (int) delta)); //FORDEBUG
                                // Same formula as the interim result, applied to the total rise
                                // and cycles. Negative results are clamped to 0 before the outlet
                                // scaling and rounding.
                                double result = delta / (double) cycles / 0.040000000000000; // получаем весовое значение форсунки за полный такт

                                log.info("Уровень жидкости: начальный {}, текущий {}, разница {} ({})", levelStart, device.liquidLevel, delta, result);

                                result = Math.max(result, 0);

                                if (TestPlan.data.get(idx).isOutlet() && checkOutletByTime)
                                    result *= workCyclesCount / 1000.0; // корректировка для решетки

                                result = SwingHelper.roundTo(result, 1);
                                TestPlan.data.get(idx).setResult(channel + 1, result);

                                tableModel.fireTableRowsUpdated(idx, idx);
                                if (TestPlan.data.get(idx).isOutlet()) {
                                    gauges[channel].setInductanceLevel(result);

                                    // With breakOnOutlet, an outlet result above filling plus
                                    // variation is an error: filling 20, variation 4 and result
                                    // 24.5 fail. This stops the remaining tests, but the result
                                    // stays in the table.
                                    if (breakOnOutlet && result > TestPlan.data.get(idx).getFilling() + TestPlan.data.get(idx).getVariation()) {
                                        errorMessage.append("Уровень замера \"обратки\" превысил допустимый предел!");
                                    }
                                } else {
                                    gauges[channel].setPressureLevel(result);
                                }
                                // -----------------------------------------
                                if (errorMessage.length() == 0 && device.liquidLevel > 1000 && filling > 0) { // повторное тестирование если не удалось набрать заданый уровень
                                    // Overflow past 1000 with a positive filling searches for a
                                    // new filling. It raises the filling in 1.0 steps and stops
                                    // when getSampleDelay returns a different value or reaches 10
                                    // or less. Only a smaller sample count starts a repeat, and
                                    // the overflowed result stays until the repeat overwrites it.
                                    log.warn("Требуется повторное тестирование!");
                                    double newFilling = filling;
                                    while (!aborted && errorMessage.length() == 0 && PumpController.getSampleDelay(newFilling) == PumpController.getSampleDelay(filling) && PumpController.getSampleDelay(newFilling) > 10) {
                                        newFilling += 1.0;
                                    }
                                    if (!aborted && errorMessage.length() == 0 && PumpController.getSampleDelay(newFilling) < PumpController.getSampleDelay(filling)) {
                                        filling = newFilling;
                                        calculateAgain = true;
                                    }
                                }
                            } else {
                                errorMessage.append("Произошла ошибка вовремя окончательного замера уровня жидкости!");
                                TestPlan.data.get(idx).setResult(channel + 1, null);
                                return false;
                            }

                        } else {
                            TestPlan.data.get(idx).setResult(channel + 1, null);
                            return false;
                        }
                    } else {
                        errorMessage.append("Произошла ошибка вовремя замера уровня жидкости!");
                        TestPlan.data.get(idx).setResult(channel + 1, null);
                        return false;
                    }
                } else {
                    TestPlan.data.get(idx).setResult(channel + 1, null);

                    return false;
                }
            } else {
                errorMessage.append("Не удалось установить количество рабочих циклов!");
                break;
            }
        }

        // Debug only. Each sample's rise per cycle is scaled by 1000/40 and logged. Samples with
        // zero cycles log 0.
        for (LevelSample s : samples) {
            double q = s.cycles == 0 ? 0 : (s.level / (double) s.cycles);
            log.debug("Q={}", q / 40.0 * 1000.0);
        }

        return true;
    }
    // ============================================================================
    // опрос прибора
    // --- ---------------------------------------------------------------------

    private long nextPollTime = 0;
    /**
     * Poll schedule timestamps in milliseconds since the epoch. All start at 0, so the first
     * pollDevice call runs all three blocks.
     */
    private long nextStatusTime = 0;
    private long nextUpdateTime = 0;
    /**
     * Level baseline shared by startPiezoTest and runLevelMeasurement. Each of them sets it from
     * the device before measuring and moves it while no cycles have run.
     */
    private double levelStart = 0;

    /**
     * Three timed blocks. The stand state is queried every 500 ms. Pressure and duty are read 250
     * ms after each state query and then 500 ms after the last read. Each state query also sets
     * nextStatusTime to 0, so the status block runs on that same call. None of the blocks run once
     * an error or abort is set.
     */
    private void pollDevice() {
        if (System.currentTimeMillis() >= nextUpdateTime && !aborted && errorMessage.length() == 0) {
            device.queryStandState();
            nextUpdateTime = System.currentTimeMillis() + 500;
            nextPollTime = nextUpdateTime - 250;
            nextStatusTime = 0;
            pause(50);
        }
        if (System.currentTimeMillis() >= nextPollTime && !aborted && errorMessage.length() == 0) {
            device.readRealPressure();
            pause(50);

            device.checkDutyDRV();
            pause(50);
            nextPollTime = System.currentTimeMillis() + 500;
        }
        if (System.currentTimeMillis() >= nextStatusTime && !aborted && errorMessage.length() == 0) {

            if (!aborted && errorMessage.length() == 0) {
                device.requestTankTemperature();
                pause(100);
            }
            if (!aborted && errorMessage.length() == 0) {
                device.requestPowerCheck();
                pause(50);
            }
            // With channelCount 1 only injector 1's temperature is requested, and with 4 all four
            // are.
            if (!aborted && errorMessage.length() == 0 && channelCount > 0) {
                device.checkInjector1Temperature();
                pause(50);
            }
            if (!aborted && errorMessage.length() == 0 && channelCount > 1) {
                device.checkInjector2Temperature();
                pause(50);
            }
            if (!aborted && errorMessage.length() == 0 && channelCount > 2) {
                device.checkInjector3Temperature();
                pause(50);
            }
            if (!aborted && errorMessage.length() == 0 && channelCount > 3) {
                device.checkInjector4Temperature();
                pause(50);
            }
            // Only for injector type 2, and only when the device timestamp is at or above the
            // value in the condition. connected2 is cleared before the request, and a false value
            // after awaitResponse is logged as a failed request.
            if (injector.getInjectorType() == 2) {

                device.connected2 = false;
                if (device.getTimestamp() >= 20160505000L) {

                    if (device.startCommand("checkBIPDelphi")) {
                        if (device.sender.send(new int[]{0x56, 0x35})) { // 'V', '5', // проверка БИП
                            PumpController.LOG.info("Отправлено команду \"BIP Delphi\" ...");

                            device.awaitResponse("checkBIPDelphi");
                            if (!device.connected2) {
                                PumpController.LOG.error("Не удалось запросить \"BIP Delphi\" ...");
                            }
                        } else {
                            PumpController.LOG.error("Не удалось отправить команду \"BIP Delphi\" ...");
                        }
                    } else {
                        PumpController.LOG.error("Не удалось отправить команду \"BIP Delphi\", система занята обработкой другой команды ...");
                    }
                    boolean connected2 = device.connected2;
                }
            }
            // Set after the status block, but the next stand-state query resets it to 0. The 3000
            // ms spacing therefore holds only when state queries are further apart than that.
            nextStatusTime = System.currentTimeMillis() + 3000;
        }
    }

    /**
     * One bit per selected channel, channel 1 being the lowest bit. Channels 1 and 3 give 1 + 4 =
     * 5.
     */
    private int getChannelMask() {
        return (channelSelected[0] ? 1 : 0) + (channelSelected[1] ? 2 : 0) + (channelSelected[2] ? 4 : 0) + (channelSelected[3] ? 8 : 0);
    }

    /**
     * One level reading: the cycles run and the rise truncated to an int. It is used only for the
     * debug log at the end of runLevelMeasurement.
     */
    private final class LevelSample {
        int cycles;
        int level;

        public LevelSample(int cycles, int level) {
            this.cycles = cycles;
            this.level = level;
        }
    }
}

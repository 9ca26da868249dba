/*
 * Runs a manual injector test on a background thread: for each selected channel it configures the
 * pump stand, measures a baseline liquid level, starts the test and turns the level rise into a
 * result stored in the TestPlan and shown on that channel's ProgressGauge. doInBackground drives
 * the device step by step, and each step runs only while the shared errors buffer is empty.
 * pollDevice spreads status queries over time, and adjustPressure re-applies the plan pressure.
 * Two flags coordinate them: measuring defers adjustPressure until a level reading ends, and
 * adjusting pauses sleep and polling while it runs. The finally block returns the stand to its
 * idle settings, and done() reports the outcome on the event thread.
 */
package app.injector.ui;

import app.DatabaseManager2;

import app.device.PumpController;

import java.awt.Color;

import javax.swing.JButton;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;
import javax.swing.SwingWorker;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import app.ui.Injector;
import app.ui.SwingHelper;
import app.ui.TestPlan;

/**
 * Both type arguments are Object because nothing is published and doInBackground always returns
 * null; results travel through TestPlan, the gauges and the errors buffer.
 */
public class PressureTestWorker extends SwingWorker<Object, Object> {
    private static final Logger LOG = LoggerFactory.getLogger(PressureTestWorker.class);
    private final PumpController device;
    private final Injector injector;
    private final TestPlan testPlan;
    private final boolean[]selected;
    private final ProgressGauge[] rows;
    private final JButton startButton;
    /**
     * The arrays are used by index: rows[i] is the gauge for channel i, so rows must be at least
     * as long as idx, and the channel mask sent later reads idx[0] to idx[3], so idx needs at
     * least four entries.
     */
    public PressureTestWorker(PumpController device, Injector injector, TestPlan testPlan, boolean[] idx, ProgressGauge[] rows, JButton startButton) {
        this.device = device;
        this.injector = injector;
        this.testPlan = testPlan;
        this.rows = rows;
        this.startButton = startButton;
        this.selected = idx;
        // Every gauge is reset here, selected or not, and this runs on the thread that creates the
        // worker, before execute().
        for (ProgressGauge gauge : rows) {
            gauge.progressBar.setValue(0);
            gauge.progressBar.setIndeterminate(false);
            gauge.progressBar.setString("...");
            gauge.setPressureLevel(0.0);
            gauge.setPressureRange(0.0, 0.0);
            gauge.setInductanceLevel(0.0);
            gauge.setInductanceRange(0.0, 0.0);
            gauge.setTemperature(0.0);
        }
        // The channel count is 4 only when the setting exists, is non-empty and contains no
        // character '1'; "4" gives 4, while "1", "12", an empty string or a missing setting give
        // 1. pollDevice uses it to decide how many injector temperatures to query.
        channelCount = DatabaseManager2.getSetting("CHANEL_COUNT") != null && !DatabaseManager2.getSetting("CHANEL_COUNT").isEmpty() && !DatabaseManager2.getSetting("CHANEL_COUNT").contains("1") ? 4 : 1;
    }
    /**
     * Written by nothing in this class; every loop and step checks it next to the error buffer.
     */
    boolean cancelled = false;
    /**
     * Shared error log and main stop signal: once any text is appended, later steps are skipped,
     * sleep stops pausing, and done() shows the text as the error dialog.
     */
    final StringBuilder errors = new StringBuilder();
    private final int channelCount;
    /**
     * Liquid level taken before the test starts; the final result is the current level minus this
     * value.
     */
    private double baseLevel = 0;
    @Override
    protected Object doInBackground() {
        try {
            // The same reason and channel count are written again in the finally block, with the
            // third argument 0 there instead of 1, so each start record gets a matching end
            // record.
            final String reason = "MANUAL TEST";
            // Counts selected channels; for {true, false, true, true} cnt is 3.
            int cnt=0;
            for (boolean line :selected){
                if (line)
                    cnt++;
            }
            DatabaseManager2.insertJob(1, reason, 1, -1, 1, reason, cnt, 0);
            LOG.debug("Форсунка - {}", injector);
            // запуск процесса
            try {
                // doInBackground runs off the event dispatch thread, so the button change is
                // queued onto it.
                SwingUtilities.invokeLater(() -> startButton.setEnabled(false));
                // Blocks while the device reports paused; each step below waits like this before
                // it talks to the stand.
                waitForDevice();
                // setControlType(1) selects the mode its error message calls injector testing;
                // failure stops everything after it.
                if (!cancelled && errors.length() == 0 && !device.setControlType(1)) {
                    errors.append("Не удалось установить режим тестирования форсунок!"); 
                }
                if (!cancelled && errors.length() == 0) {
                    // Short pauses between commands; they become no-ops once an error is recorded
                    // or adjusting is set.
                    sleep(50);
                    if (!device.startEngine()) {
                        errors.append("Не удалось запустить двигатель!");
                    }
                }
                if (!cancelled && errors.length() == 0) {
                    if (!cancelled && errors.length() == 0) {
                        waitForDevice();
                        // Clears the results of every selected channel before the first one runs.
                        for (int i = 0; i < selected.length; i++) {
                            if (selected[i]) {
                                rows[i].setInductanceRange(0, 0);
                                rows[i].setInductanceLevel(0);
                                rows[i].setPressureLevel(0);
                                rows[i].progressBar.setValue(0);
                                rows[i].progressBar.setString(testPlan.getName());
                                rows[i].setForeground(Color.BLACK);
                            }
                        }

                        // Channels run one at a time in index order; skipped channels and anything
                        // after an error or cancel fall through to the next index without doing
                        // work.
                        for (int idx = 0; idx < selected.length; idx++) {
                            if (cancelled || errors.length() != 0 || !selected[idx]) {
                                continue;
                            }
                            waitForDevice();
                            sleep(50);
                            // Base parameters are re-sent for every channel; the mask adds 1, 2, 4
                            // and 8 for channels 0 to 3, so channels 0 and 2 selected give 0x1 +
                            // 0x4 = 5.
                            if (!device.sendBaseParams(errors, injector.getInjectorType(), injector.getPiezo(),
                                    injector.getOpenTypeID(), injector.getPower(),
                                    (selected[0] ? 0x1 : 0) + (selected[1] ? 0x2 : 0)+ (selected[2] ? 0x4 : 0)+ (selected[3] ? 0x8 : 0), //выбор форсунок
                                    injector.getPressureControl(),// выбор контроля давления (1 - DRV)
                                    1000)) {      // отправка базовых параметров теста форсунки
                                // sendBaseParams gets the errors buffer, so a generic message is
                                // added only if it wrote nothing itself; returning here still runs
                                // the finally block.
                                if (!cancelled && errors.length() == 0) {
                                    errors.append("Не удалось отправить команду общих установок теста.");
                                }
                                return null;
                            }
                            // The valve switched by setLockUp is turned on only for injector type
                            // 1 with power above 36; type 1 at power 48 switches it on, type 1 at
                            // exactly 36 or any other type switches it off.
                            if (injector.getInjectorType() == 1 && injector.getPower() > 36) {
                                if (!device.setLockUp(true)) { // включить клапан подпора
                                    errors.append("Не удалось включить клапан подпора!");
                                    return null;
                                }
                            } else {
                                if (!device.setLockUp(false)) { // выключить клапан подпора
                                    errors.append("Не удалось отключить клапан подпора!");
                                    return null;
                                }
                            }
                            // Pressure control 1 regulates by DRV duty instead of a pressure
                            // setpoint.
                            if (injector.getPressureControl() == 1) {
                                // Plan duty is a percentage scaled to 0..1023 and truncated: 50 %
                                // gives 50 * 1023 / 100 = 511.5, sent as 511.
                                int scale = (int)(testPlan.getDuty() *1023.0/100);
                                if (!setDutyDRV(scale)) {
                                    errors.append("Не удалось установить скважность!");
                                }
                            } else {
                                device.setPressure(testPlan.getPressure());
                            }
                            waitForDevice();
                            sleep(50);
                            rows[idx].progressBar.setString("Подготовка");
                            // Only this channel and later selected ones are cleared, so channels
                            // already tested keep their shown results.
                            for (int i = 0; i < selected.length; i++) {
                                if (selected[i] && i >= idx) {
                                    rows[i].setInductanceRange(0, 0);
                                    rows[i].setInductanceLevel(0);
                                    rows[i].setPressureLevel(0);
                                    rows[i].progressBar.setValue(0);
                                    rows[i].progressBar.setString(testPlan.getName());
                                    rows[i].setForeground(Color.BLACK);
                                }
                            }

                            waitForDevice();
                            sleep(10);
                            rows[idx].setForeground(Color.BLACK);
                            // Indeterminate mode animates the bar while the test runs; it is
                            // turned off again at the end of the channel or in done().
                            rows[idx].progressBar.setIndeterminate(true);
                            rows[idx].progressBar.setValue(100);
                            rows[idx].progressBar.setString(testPlan.getName());
                            boolean result = true;
                            if (errors.length() == 0) {
                                LOG.info("Передача переменных для тест-плана");
                                LOG.info("Передача переменных параметров теста:");
                                LOG.info("Тест {}", testPlan);
                                int delay = testPlan.getDuration();
                                int count = testPlan.getCyclesIdle();
                                // Idle cycle counts of 1000, 750 and 500 are sent as the codes
                                // 253, 252 and 251; any other value is sent unchanged.
                                switch(count){
                                    case 1000: count = 253; break;
                                    case 750: count = 252; break;
                                    case 500: count = 251; break;
                                }

                                // The last argument is 2 for outlet plans and 1 otherwise; on
                                // failure the reason is left to sendVarParams, which gets the
                                // errors buffer.
                                if (!device.sendVarParams(errors, testPlan.getFilling(), 210, delay, count, testPlan.isOutlet() ? 2 : 1)) { // отправка переменых параметров теста форсунки
                                    return null;
                                }
                                // Device positions are 1-based, so channel index 0 is position 1.
                                if (!device.selectInjectorPosition(idx+1)) {
                                    errors.append("Не удалость указать позицию форсунки!");
                                    return null;
                                }
                                if (!device.sendPowerRegister(errors, injector.getPower())) {
                                    if (!cancelled && errors.length() == 0) {
                                        errors.append("Не удалось установить напряжение форсунки!");
                                    }
                                    return null;
                                }

                                // Marks the plan as running; it is reset at the end of this
                                // channel or, on any early return, in the finally block.
                                testPlan.setWorking(true);
                                final int idxFinal = idx;
                                // The loop body runs at most once: every path ends in break, so
                                // break serves as a single exit, and result tells success from
                                // failure.
                                do {
                                    waitForDevice();
                                    sleep(50);
                                    final double filling = testPlan.getFilling();
                                    final double variation = testPlan.getVariation();
                                    // Outlet plans show their range and level on the inductance
                                    // gauge; the others use the pressure gauge.
                                    if (testPlan.isOutlet()) {
                                        rows[idxFinal].setInductanceRange(filling, variation);
                                    } else {
                                        rows[idxFinal].setPressureRange(filling, variation);
                                    }
                                    rows[idxFinal].progressBar.setValue(100);
                                    rows[idxFinal].progressBar.setIndeterminate(true);
                                    if (errors.length() == 0) {
                                        if (!device.setFrequency(testPlan.getFrequency())) {
                                            errors.append("Не удалось установить частоту врысков!");
                                            result = false;
                                            break;
                                        }
                                    }
                                    // Valve 2 switches the setLockUp valve on; any other value
                                    // switches it off.
                                    if (testPlan.getValve() == 2) {
                                        if (errors.length() == 0) {
                                            if (!device.setLockUp(true)) { // включить клапан подпора
                                                errors.append("Не удалось включить клапан подпора!");
                                                result = false;
                                                break;
                                            }
                                        }
                                    } else {
                                        if (errors.length() == 0) {
                                            if (!device.setLockUp(false)) { // выключить клапан подпора
                                                errors.append("Не удалось отключить клапан подпора!");
                                                result = false;
                                                break;
                                            }
                                        }
                                    }

                                    // Valve 1 turns on the vacuum valve driven by setVenturi; any
                                    // other value turns it off, so at most one of the two valves
                                    // is on.
                                    if (testPlan.getValve() == 1) {
                                        if (errors.length() == 0) { // создание разрежения
                                            if (!device.setVenturi(true)) {
                                                errors.append("Не удалось вклюить клапан разрежения!");
                                                result = false;
                                                break;
                                            }
                                        }
                                    } else {
                                        if (errors.length() == 0) {
                                            if (!device.setVenturi(false)) {
                                                errors.append("Не удалось выключить клапан разрежения!");
                                                result = false;
                                                break;
                                            }
                                        }
                                    }

                                    if (errors.length() == 0) {
                                        if (!device.setWorkCycles(testPlan.getCyclesWork())) { // кол-во раб циклов
                                            errors.append("Не удалось установить количество рабочих циклов!");
                                            result = false;
                                            break;
                                        }
                                    }
                                    LOG.info("{}", "Начальный замер уровня жидкости!");
                                    if (cancelled || errors.length() != 0) {
                                        testPlan.setResult(idxFinal + 1, null);
                                        result = false;
                                        break;
                                    }

                                    // Set before the level reading so that any adjustPressure call
                                    // during it only marks itself pending.
                                    measuring = true;

                                    if (device.checkLiquidLevel()) {
                                        baseLevel = device.liquidLevel;
                                        // A high starting level forces a drain and re-measure
                                        // first: a base level of 150 drains when filling is 250
                                        // but not when filling is 100, and any level above 200
                                        // always drains.
                                        if (baseLevel > 200 || (filling >= 200 && baseLevel > 100)) {
                                            LOG.info("{}","Необходимо выполнить подготовку!");
                                            waitForDevice();
                                            this.rows[idxFinal].progressBar.setString("Подготовка");
                                            this.rows[idxFinal].progressBar.setValue(0);
                                            this.rows[idxFinal].progressBar.setIndeterminate(true);
                                            if (!device.drainLiquid()) {
                                                errors.append("Произошла ошибка во время подготовки!");
                                                result = false;
                                                testPlan.setResult(idxFinal + 1, null);
                                                break;
                                            }
                                            // Holds for ten seconds after draining, polling every
                                            // 50 ms, and ends early on cancel or error.
                                            final long startedAt = System.currentTimeMillis() + 10000L;
                                            do {
                                                LOG.trace("Pause After Draining {}  - Слив ", (startedAt - System.currentTimeMillis()));
                                                pollDevice();
                                                sleep(50);
                                            } while (startedAt > System.currentTimeMillis() && !cancelled && errors.length() == 0);
                                            pollDevice();
                                            LOG.info("{}","Повторный замер уровня жидкости!");
                                            if (!device.checkLiquidLevel()) {
                                                errors.append("Произошла ошибка вовремя повторного замера уровня жидкости!");
                                                result = false;
                                                testPlan.setResult(idxFinal + 1, null);
                                                break;
                                            }
                                            baseLevel = device.liquidLevel;
                                        }
                                        // Five more readings are taken and logged only; baseLevel
                                        // keeps the value read above.
                                        for (int i = 0; i < 5; i++) {
                                            pollDevice();
                                            device.checkLiquidLevel();
                                            LOG.debug("Начальный замер № {} - результат - {}", i, device.liquidLevel);
                                            sleep(50);
                                        }
                                        measuring = false;
                                        // Runs a pressure adjustment that was requested while
                                        // measuring was true.
                                        if (adjusting) {
                                            adjustPressure();
                                        }
                                        sleep(50);
                                        if (!cancelled && errors.length() == 0) {
                                            if (device.startTest(errors)) {
                                                LOG.info("Запуск теста {}, напряжение {}",  testPlan.getName(), injector.getPower());
                                                this.rows[idxFinal].progressBar.setString(testPlan.getName());
                                                this.rows[idxFinal].progressBar.setIndeterminate(false);
                                                this.rows[idxFinal].progressBar.setValue(100);
                                                this.rows[idxFinal].progressBar.setIndeterminate(true);
                                                // Applies the plan pressure right after the test
                                                // starts.
                                                adjustPressure();
                                            } else {
                                                errors.append("Не удалость отправить комманду запуска теста!");
                                                testPlan.setResult(idxFinal + 1, null);
                                                result = false;
                                                break;
                                            }
                                        } else {
                                            testPlan.setResult(idxFinal + 1, null);
                                            result = false;
                                            break;
                                        }
                                    } else {
                                        errors.append("Произошла ошибка вовремя замера уровня жидкости!");
                                        testPlan.setResult(idxFinal + 1, null);
                                        result = false;
                                        break;
                                    }
                                    // Loops while the device keeps reporting 35 in its pressure
                                    // field, updating an interim result on every pass.
                                    while (device.pressure == 35) {
                                        waitForDevice();
                                        pollDevice();
                                        if (cancelled || errors.length() != 0) {
                                            result = false;
                                            break;
                                        }
                                        LOG.info("проверка состояния выполнения теста ...");
                                        sleep(50);
                                        measuring = true;
                                        if (!device.checkLiquidLevel()) {
                                            LOG.error("{}","Произошла ошибка вовремя замера уровня жидкости!");
                                        } else {
                                            // The difference between the plan's work cycles and
                                            // liquidLevelCode is recomputed from the device each
                                            // time; when it reaches 0 the baseline moves to the
                                            // current level.
                                            if ((testPlan.getCyclesWork().intValue() - device.liquidLevelCode) == 0) {
                                                baseLevel = device.liquidLevel;
                                            }
                                            final double value = device.liquidLevel - baseLevel;
                                            LOG.info("Уровень жидкости: начальный {}, текущий {}, разница {}", baseLevel, device.liquidLevel, value);
                                            // An interim result needs a rise of at least 2.0 and a
                                            // difference above 77. It scales the rise by work
                                            // cycles over that difference: rise 4.0, 1000 work
                                            // cycles, code 800 gives difference 200, so 4.0 / 200
                                            // * 1000 = 20; with calcResult 2.0 the result is 10.0.
                                            if (value >= 2.0 && ((testPlan.getCyclesWork().intValue() - device.liquidLevelCode) > 77) && (testPlan.getCyclesWork().intValue() - device.liquidLevelCode) > 0) {
                                                final double v = SwingHelper.roundTo(value / (testPlan.getCyclesWork().intValue() - device.liquidLevelCode) * testPlan.getCyclesWork().intValue() / calcResult(filling), 1);

                                                testPlan.setResult(idxFinal + 1, v);
                                                if (testPlan.isOutlet()) {
                                                    // The gauge shows the unscaled rise over calcResult,
                                                    // while the plan stores the scaled value.
                                                    this.rows[idxFinal].setInductanceLevel(SwingHelper.roundTo(value / (calcResult(filling)), 1));
                                                } else {
                                                    this.rows[idxFinal].setPressureLevel(SwingHelper.roundTo(value / (calcResult(filling)), 1));
                                                }
                                            }
                                            this.rows[idxFinal].progressBar.setIndeterminate(true);
                                            sleep(50);
                                        }
                                        // A reading error alone is only logged; the loop stops
                                        // here when something appended to errors.
                                        if (!cancelled && errors.length() != 0) {
                                            result = false;
                                            break;
                                        }
                                        measuring = false;
                                        if (adjusting) {
                                            adjustPressure();
                                        }
                                        {

                                            // Waits up to one second, polling only while the
                                            // pressure field still reads 35, then goes back to the
                                            // outer check.
                                            final long startedAt = System.currentTimeMillis() + 1000L;
                                            do {
                                                LOG.trace("Pause waitTest {} - проверка состояния выполнения теста", startedAt - System.currentTimeMillis());
                                                if (device.pressure == 35) {
                                                    pollDevice();
                                                    sleep(50);
                                                }
                                                if (cancelled || errors.length() != 0) {
                                                    result = false;
                                                    break;
                                                }
                                            } while (startedAt > System.currentTimeMillis() && device.pressure == 35);
                                        }
                                    }
                                    // A cancel or error during the run leaves this channel without
                                    // a result.
                                    if (cancelled || errors.length() != 0) {
                                        testPlan.setResult(idxFinal + 1, null);
                                        result = false;
                                        break;
                                    }
                                    {
                                        LOG.info("{}","Окончательный замер уровня жидкости!");
                                        waitForDevice();
                                        pollDevice();
                                        // Lets the stand settle for one second with regular
                                        // polling before the final reading.
                                        final long startedAt = System.currentTimeMillis() + 1000L;
                                        do {
                                            LOG.trace("Pause After  End Test {} - Окончательный замер уровня жидкости ", startedAt - System.currentTimeMillis());
                                            pollDevice();
                                            sleep(50);
                                            if (cancelled || errors.length() != 0) {
                                                break;
                                            }
                                        } while (startedAt > System.currentTimeMillis());
                                        measuring = true;
                                        if (device.checkLiquidLevel()) {
                                            final double value = device.liquidLevel - baseLevel;
                                            LOG.info("Уровень жидкости: начальный {}, текущий {}, разница {}", baseLevel, device.liquidLevel, value);
                                            // A negative rise leaves the stored result as it was;
                                            // otherwise the final result is the rise over
                                            // calcResult, for example 3.0 / 2.0 = 1.5.
                                            if (value >= 0.0) {
                                                testPlan.setResult(idxFinal + 1, SwingHelper.roundTo(value / calcResult(filling), 1));
                                                if (testPlan.isOutlet()) {
                                                    this.rows[idxFinal].setInductanceLevel(SwingHelper.roundTo(value / (calcResult(filling)), 1));
                                                } else {
                                                    this.rows[idxFinal].setPressureLevel(SwingHelper.roundTo(value / (calcResult(filling)), 1));
                                                }
                                            }
                                            // Two more readings, logged only.
                                            for (int i = 0; i < 2; i++) {
                                                pollDevice();
                                                device.checkLiquidLevel();
                                                LOG.debug("Филальный замер № {} - результат - {}", i, device.liquidLevel);

                                                sleep(50);
                                            }
                                        } else {
                                            errors.append("Произошла ошибка вовремя окончательного замера уровня жидкости!");
                                            testPlan.setResult(idxFinal + 1, null);
                                            result = false;
                                            break;
                                        }
                                        measuring = false;
                                        if (adjusting) {
                                            adjustPressure();
                                        }
                                    }
                                    break;
                                } while (true);
                                // On failure the channel ends here; testPlan.setWorking(false) and
                                // the stand shutdown are then left to the finally block.
                                if (result == false) {
                                    return null;
                                }
                                testPlan.setWorking(false);
                            }
                            // Stops the animation and fills the bar only for enabled rows.
                            if (rows[idx].isEnabled()) {
                                rows[idx].progressBar.setIndeterminate(false);
                                rows[idx].progressBar.setValue(100);
                            }
                        }
                    }

                }
            } catch (Exception ex) {
                // Any unexpected exception in the run is logged and turned into one generic
                // message, so done() shows the error dialog.
                LOG.error("", ex);
                errors.append("Непредвиденная ошибка интерфейса!");
            } finally {
                // Clears the running flag on every plan in TestPlan.data, not just this one,
                // because an early return can skip the reset above.
                for (TestPlan p : TestPlan.data) {
                    p.setWorking(false);
                }
                // stopTest is sent unless the pressure field already reads 36; the steps after it
                // then return the stand to its idle settings after success, failure or an
                // exception.
                if (device.pressure != 36) {
                    device.stopTest();
                }
                device.setPressure(100);
                device.setPressureControlMode(3);
                device.stopEngine();
                device.setSuspended(false);
                DatabaseManager2.insertJob(1, reason, 0, -1, 1, reason, cnt, 0);
            }
        }
        catch(Exception ex){
            // Catches failures outside the inner try, including ones thrown by the cleanup itself,
            // and adds the generic message only if nothing was recorded before.
            LOG.error("",ex);
            if (errors.length() == 0) {
                errors.append("Непредвиденная ошибка интерфейса!");
            }
        }
        return null;
    }
    @Override
    protected void done() {

        for (int i = 0; i < selected.length; i++) {
            if (selected[i]) {
                rows[i].progressBar.setIndeterminate(false);
            }
        }
        // A last poll refreshes the device status before the dialog blocks the event thread.
        pollDevice();
        device.setSuspended(false);
        if (errors.length() > 0) {
            JOptionPane.showMessageDialog(null, String.format("<html><center><b>%s</b></center></html>", errors), "Тестирование форсунок!", JOptionPane.ERROR_MESSAGE);
        } else {
            JOptionPane.showMessageDialog(null, String.format("<html><center><b>%s</b></center></html>", "Тестирование завершено успешно, проверте результаты!"), "Тестирование форсунок!", JOptionPane.INFORMATION_MESSAGE);
        }
        // The start button, disabled at the start of the run, is enabled again only when the run
        // was not cancelled.
        if(!cancelled) {
            startButton.setEnabled(true);
        }
        LOG.warn("DONE");
        super.done();
    }
    /**
     * A no-op while cancelled, while adjusting, or once an error is recorded, so later loops run
     * without pausing; an interrupt just ends the pause early.
     */
    private void sleep(final int value) {
        try {
            if (!cancelled && !adjusting && errors.length() == 0) {
                Thread.sleep(value);
            }
        } catch (InterruptedException ignored) {

        }
    }

    /**
     * Marks the device suspended on each wait pass; the flag is cleared in the finally block and
     * again in done().
     */
    private void waitForDevice() {
        while (device.paused) {
            device.setSuspended(true);
            sleep(50);
        }
    }

    /**
     * @param value наполнение
     * @return расчетное значение
     * */
    private static double calcResult(double value) {
        final int code = PumpController.getSampleDelay(value);
        double result = 0.04 * code;
        LOG.debug("result {},  filling {}, workCycle {}",new Object[]{result, value, code});
        return result;
    }

    /**
     * Due times for three polling groups, in milliseconds since the epoch; 0 means due at once.
     */
    private long levelDueAt = 0L;
    private long valveDueAt = 0L;
    private long pollDueAt = 0L;
    /**
     * Each call sends only the queries that are due. Stand state every 500 ms; each time it also
     * sets the pressure and DRV check 250 ms later and sets pollDueAt to 0, so temperatures and
     * power are read in the same call. Trace from time 0: state sent, the pressure check is due at
     * 250 and state again at 500, temperatures sent about 50 ms later, pressure and DRV at 250 or
     * later, state again from 500.
     */
    private void pollDevice() {
        if (System.currentTimeMillis() >= levelDueAt && !cancelled && !adjusting && errors.length() == 0) {
            device.queryStandState();
            levelDueAt = System.currentTimeMillis() + 500L;
            valveDueAt = levelDueAt - 250L;
            pollDueAt = 0;
            sleep(50);
        }
        // Re-armed 500 ms after it runs, but the state block above moves it back to 250 ms after
        // each stand-state query.
        if (System.currentTimeMillis() >= valveDueAt && !cancelled && !adjusting && errors.length() == 0) {
            device.readRealPressure();
            sleep(50);
            device.checkDutyDRV();
            sleep(50);
            valveDueAt = System.currentTimeMillis() + 500L;
        }
        // The outer check ignores adjusting, but each query inside checks it again, so while
        // adjusting is set this block only resets its due time.
        if (System.currentTimeMillis() >= pollDueAt && !cancelled && errors.length() == 0) {
            if (!cancelled && !adjusting && errors.length() == 0) {
                device.requestTankTemperature();
                sleep(100);
            }
            if (!cancelled && !adjusting && errors.length() == 0) {
                device.requestPowerCheck();
                sleep(50);
            }
            // channelCount 1 queries only the first injector temperature; 4 queries all four.
            if (!cancelled && !adjusting && errors.length() == 0 && channelCount >0) {
                device.checkInjector1Temperature();
                sleep(50);
            }

            if (!cancelled && !adjusting && errors.length() == 0 && channelCount >1) {
                device.checkInjector2Temperature();
                sleep(50);
            }
            if (!cancelled && !adjusting && errors.length() == 0 && channelCount >2) {
                device.checkInjector3Temperature();
                sleep(50);
            }
            if (!cancelled && !adjusting && errors.length() == 0 && channelCount >3) {
                device.checkInjector4Temperature();
                sleep(50);
            }

            pollDueAt = System.currentTimeMillis() + 3000L;
        }
    }

    /**
     * adjusting is true while adjustPressure runs or waits to run; measuring is true during a
     * liquid level reading.
     */
    private boolean adjusting = false;
    private boolean measuring = false;
    // DRV duty of the pressure regulator, 0..1023: {'f', 'a', hi, lo, 0x13}, acknowledged by 0x11
    private boolean setDutyDRV(int scale) {
        device.busy2 = false;
        if (device.startCommand("sendDutyDRV") && device.sender.send(new int[]{0x66, 0x61, scale / 256, scale % 256, 0x13})) {
            device.awaitResponse("sendDutyDRV");
        }
        return device.busy2;
    }

    /**
     * If measuring is set, the method returns with adjusting still true. sleep and most polling
     * then pause, and the worker calls this method again once the reading ends.
     */
    public final void adjustPressure() {
        adjusting = true;
        // while a level measurement runs the adjustment stays pending and is repeated afterwards
        if (measuring) {
            return;
        }
        // At a drvSealing value of 55 or more, the engine register is raised by 2 when the read
        // code is at most 200, so it can reach 202 at most.
        if (device.drvSealing >= 55.0) {
            device.checkEngineRegister();
            final int code = device.eavStatusCode;
            if (code <= 200) {
                device.setEngineRegister(code + 2);
            }
        }
        // A failed setpoint is logged and added to errors only if no error is already recorded;
        // the recorded error then ends the run.
        if (errors.length() == 0 && !device.setPressure(testPlan.getPressure())) {
            LOG.error("","Не удалось установить давление!");
            errors.append("Не удалось установить давление!");
        }
        // Cleared only after a full pass, so sleep and polling resume only then.
        adjusting = false;
    }
}

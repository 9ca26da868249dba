/*
 * Runs an injector test sequence on the connected device that, for each selected position,
 * measures how much liquid is filled at two settings and stores the x-intercept of the line
 * through the two points on the device as that position's BIP value. doInBackground drives the
 * device step by step, and every step runs only while the shared errors buffer is empty.
 * applyTestParams, runFillingTest, waitForWarmup and pollDevice are its helpers, and waitForIdle
 * is called between device commands until the device stops reporting busy. Progress appears on the
 * ProgressGauge array, which is indexed like the selection array. A job row is written to the
 * database at the start and again in finally, and done() shows either the collected error text or
 * a success message, then re-enables the start button.
 */
package app.injector.ui;

import app.DatabaseManager2;

import app.device.PumpController;

import java.awt.Color;
import java.util.LinkedList;

import javax.swing.JButton;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;
import javax.swing.SwingWorker;
import javax.swing.table.AbstractTableModel;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import app.ui.Injector;
import app.ui.SwingHelper;
import app.ui.TestPlan;

/**
 * The SwingWorker result is unused: every return in doInBackground is null, and the outcome is
 * carried only by errors.
 */
public class InjectorTestWorker extends SwingWorker<Object, Object> {
    private static final Logger log = LoggerFactory.getLogger(InjectorTestWorker.class);

    private final PumpController device;
    private final Injector injector;
    /**
     * Holds one flag per injector position. Index i matches bars[i] and is passed to the device as
     * position i + 1. selectionMask reads indices 0 to 3, so the array needs at least four
     * entries.
     */
    private final boolean[] selected;
    private final ProgressGauge[] bars;
    private final JButton startButton;
    /**
     * Read once in the constructor. It is the voltage used whenever the injector is not piezo or
     * has no individual ISA power for a position.
     */
    private final Integer injectorPower;
    /**
     * Shared failure record. Each step runs only while it is empty, helpers append a message
     * instead of throwing, and done() shows its whole text. Many appends check the length first,
     * so a specific message is not followed by a generic one.
     */
    final StringBuilder errors = new StringBuilder();
    /**
     * Set after the first successful blowing, so blowing happens once per worker, before the first
     * selected position, and not once per position.
     */
    private boolean blowingStarted = false;
    /**
     * Both times start at zero, so the first pollDevice call queries state and temperatures at
     * once.
     */
    private long nextPollTime = 0;
    private long nextStatusTime = 0;

    /**
     * Liquid level at the start of a filling test. runFillingTest subtracts it from later readings
     * to get the amount filled.
     */
    private double levelStart = 0;

    /**
     * Only stores references and resets the display. No device command is sent until execute runs
     * doInBackground.
     */
    public InjectorTestWorker(PumpController device, Injector injector, boolean[] selected, ProgressGauge[] bars, JButton startButton, AbstractTableModel model) {
        this.device = device;
        this.injector = injector;
        this.bars = bars;
        this.startButton = startButton;
        this.injectorPower = injector.getPower();
        this.selected = selected;
        final LinkedList<Injector> results = new LinkedList<>();
        model.fireTableDataChanged();

        // Every gauge is reset, selected or not, so readings and ranges from an earlier run are
        // cleared.
        for (ProgressGauge progressBar : bars) {
            progressBar.progressBar.setValue(0);
            progressBar.progressBar.setIndeterminate(false);
            progressBar.progressBar.setString("...");
            progressBar.setPressureLevel(0.0);
            progressBar.setPressureRange(0.0, 0.0);
            progressBar.setInductanceLevel(0.0);
            progressBar.setInductanceRange(0.0, 0.0);
            progressBar.setTemperature(0.0);
        }
    }

    /**
     * Runs the full sequence for all selected positions on the worker thread. Each early return
     * null still passes through finally. That block stops a running test, stops the engine, clears
     * suspension and writes the closing job row.
     */
    @Override
    protected Object doInBackground() {
        // The button is changed through invokeLater because this method runs off the event thread.
        // done() enables it again.
        SwingUtilities.invokeLater(() -> startButton.setEnabled(false));
        // Number of selected positions, written into both job rows.
        int count = 0;
        for (boolean bool : this.selected) {
            if (bool) count += 1;
        }
        // The job row uses 1 as its third argument at the start. finally writes the same row with
        // 0, so the two rows bracket the run even when it fails.
        DatabaseManager2.insertJob(1, "BIP", 1, injector.getID(), injector.isExt() ? 1 : 0, injector.getName(), count, 1);
        // A power of 24 gives 400 and any other power gives 300. The second point is 100 higher,
        // so the pair is 400 and 500, or 300 and 400. Both values go into the duration slot of
        // applyTestParams and come back as x1 and x2.
        final int pressure1 = injector.getPower() == 24 ? 400 : 300;
        final int pressure2 = pressure1 + 100;
        log.debug("Форсунка - {}", injector);
        try {
            waitForIdle();
            if (errors.length() == 0) {
                // Control type 1 must be accepted before the engine is started. A false result
                // stops everything after it through the errors checks.
                if (!device.setControlType(1)) errors.append("Не удалось установить режим тестирования форсунок!");
            }
            if (errors.length() == 0) {
                try {
                    // The engine starts 20 ms after the mode switch. waitForIdle then lets the
                    // device settle before the position loop.
                    Thread.sleep(20);
                } catch (InterruptedException ignored) {
                }
                if (!device.startEngine()) errors.append("Не удалось запустить двигатель!");
            }
            if (errors.length() == 0) {
                waitForIdle();
            }
            // цикл всех форсунок
            if (errors.length() == 0) {
                // Positions are handled one after another. A failure on one position skips all
                // later ones, because each iteration checks that errors is still empty.
                for (int idx = 0; idx < this.selected.length; idx += 1) {
                    if (errors.length() == 0 && this.selected[idx]) {

                        // сбросить значение BIP
                        device.setCalculateBIP(idx, 0);
                        // Waits until the device has taken the reset of this position's BIP value
                        // to zero. A run that fails later leaves the value at zero.
                        waitForIdle();

                        // установить тип форсунки
                        if (device.sendBaseParams(errors, injector.getInjectorType(), injector.getPiezo(), injector.getOpenTypeID()
                                // если пьезо
                                , injector.getPiezo() == 1
                                        // если задано индивидуальное значение
                                        && injector.getISAPower(idx + 1) != null
                                        ? injector.getISAPower(idx + 1) : injectorPower
                                // задать маску установленных инжекторов
                                , selectionMask()
                                , injector.getPressureControl()
                                , 1000)) {
                        } else return null;

                        // Sends the preparation parameters: 110 as pressure, 60 as duration, no
                        // filling or variation, and 50 idle cycles, which are sent uncoded. The
                        // base parameters sent just before use the individual ISA power for
                        // position idx + 1 only for a piezo injector that has one, otherwise
                        // injectorPower. They also carry one mask bit per selected position.
                        applyTestParams(errors, 110, 60, 0.0, 0.0, 50);
                        waitForIdle();
                        try {
                            Thread.sleep(10);
                        } catch (InterruptedException ignored) {
                        }
                        // Blowing runs at most once per worker, on the first selected position,
                        // because blowingStarted is set only after blowing succeeds.
                        if (injector.isBlowing() && !blowingStarted) {
                            try {
                                Thread.sleep(10);
                            } catch (InterruptedException ignored) {
                            }
                            if (device.requestBlowing()) {
                                waitForIdle();
                                log.info("Запущено продувку ...");
                                // Blowing may take up to 240 seconds before it counts as timed
                                // out.
                                final long timeLimit = System.currentTimeMillis() + 240 * 1000;
                                // All selected gauges show a running blowing label while blowing
                                // is in progress.
                                for (int nn = 0; nn < this.selected.length; nn += 1) {
                                    if (this.selected[nn]) {
                                        bars[nn].setInductanceRange(0.0, 0.0);
                                        bars[nn].setInductanceLevel(0.0);
                                        bars[nn].setPressureLevel(0.0);
                                        bars[nn].progressBar.setValue(0);
                                        bars[nn].progressBar.setString("Продувка");
                                        bars[nn].progressBar.setIndeterminate(true);
                                        bars[nn].setForeground(Color.BLACK);
                                    }
                                }
                                // The device field blowing reads 35 while blowing is in progress.
                                // The loop polls every 500 ms until that value changes, an error
                                // appears or the time limit passes.
                                while (errors.length() == 0 && device.blowing == 35 && System.currentTimeMillis() < timeLimit) {
                                    log.info("Ожидание завершения продувки ...");
                                    pollDevice();
                                    try {
                                        Thread.sleep(500);
                                    } catch (InterruptedException ignored) {
                                    }
                                }
                                // Only 36 counts as finished. Any other final value, including 35
                                // at the time limit, is recorded as a timeout, unless an error
                                // already exists.
                                if (errors.length() == 0 && device.blowing == 36) {
                                    // Animation is cleared on every enabled gauge, including
                                    // unselected ones.
                                    for (ProgressGauge value : bars) {
                                        if (value.isEnabled()) {
                                            value.progressBar.setIndeterminate(false);
                                        }
                                    }
                                    log.info("Продувку завершёно!");
                                    waitForIdle();
                                } else {
                                    if (errors.length() == 0) {
                                        log.error("Превышено время ожидания продувки!");
                                        errors.append("Превышено время ожидания продувки!");
                                    }
                                    return null;
                                }
                                blowingStarted = true;
                                if (errors.length() != 0) return null;
                                waitForIdle();
                                try {
                                    Thread.sleep(10);
                                } catch (InterruptedException ignored) {
                                }
                            } else {
                                errors.append("Не удалось запустить продувку!");
                                return null;
                            }
                        }

                        // Warming runs before this position's first measurement, and again before
                        // its second measurement below.
                        if (injector.isWarming()) {
                            try {
                                Thread.sleep(10);
                            } catch (InterruptedException ignored) {
                            }
                            // warmUp only starts warming. waitForWarmup waits for it to end and
                            // records a timeout itself.
                            if (device.warmUp()) {
                                if (!waitForWarmup()) return null;
                                waitForIdle();
                                try {
                                    Thread.sleep(10);
                                } catch (InterruptedException ignored) {
                                }
                            } else {
                                errors.append("Не удалось запустить прогрев!");
                                return null;
                            }
                        }

                        // The gauge switches to the BIP label before the measurement parameters
                        // are sent.
                        bars[idx].setForeground(Color.BLACK);
                        bars[idx].progressBar.setIndeterminate(true);
                        bars[idx].progressBar.setValue(100);
                        bars[idx].progressBar.setString("BIP");

                        // установить тип форсунки
                        if (device.sendBaseParams(errors, injector.getInjectorType(), injector.getPiezo(), injector.getOpenTypeID()
                                // если пьезо
                                , injector.getPiezo() == 1
                                        // если задано индивидуальное значение
                                        && injector.getISAPower(idx + 1) != null
                                        ? injector.getISAPower(idx + 1) : injectorPower
                                // задать маску установленных инжекторов
                                , selectionMask()
                                , injector.getPressureControl()
                                , 1000)) {
                        } else return null;

                        // указать позицию форсунки
                        if (device.selectInjectorPosition(idx + 1)) {
                        } else {
                            errors.append("Не удалость указать позицию форсунки!");
                            return null;
                        }

                        // Base parameters are sent again after any blowing or warming, and the
                        // position is selected as idx + 1 before the variable parameters go out.
                        log.info("Передача переменных для тест-плана X1");
                        // First point: 800 as pressure and pressure1 as duration. Filling 10 and
                        // variation 10 set the gauge range, and the 500 idle cycles are sent as
                        // code 251.
                        applyTestParams(errors, 800, pressure1, 10.0, 10.0, 500);
                        if (errors.length() > 0) return null;
                        // The position is selected again after the variable parameters and before
                        // the power register is written.
                        if (device.selectInjectorPosition(idx + 1)) {
                        } else {
                            errors.append("Не удалость указать позицию форсунки!");
                            return null;
                        }
                        // The power register gets the same choice as the base parameters: the
                        // individual ISA power for a piezo injector that has one, otherwise
                        // injectorPower. A false result with no message yet gets a generic one.
                        if (device.sendPowerRegister(errors, injector.getPiezo() == 1
                                // если задано индивидуальное значение
                                && injector.getISAPower(idx + 1) != null
                                ? injector.getISAPower(idx + 1) : injectorPower
                        )) {
                        } else {
                            if (errors.length() == 0) errors.append("Не удалось установить напряжение форсунки!");
                            return null;
                        }
                        // первый замер
                        final double y1 = runFillingTest(testPlan, idx);
                        // x1 is read from the shared testPlan after the run, so it is the duration
                        // set by the last applyTestParams call, which is pressure1.
                        final double x1 = testPlan.getDuration();
                        // A first reading of 0.5 or less ends the run with an insufficient-filling
                        // message, unless another error is already recorded. This includes the -1
                        // that runFillingTest keeps on failure.
                        if (y1 > 0.5 && errors.length() <= 0) {
                            // повторный прогрев, если он выбран
                            if (injector.isWarming()) {
                                try {
                                    Thread.sleep(10);
                                } catch (InterruptedException ignored) {
                                }
                                if (device.warmUp()) {
                                    if (!waitForWarmup()) return null;
                                    waitForIdle();
                                    try {
                                        Thread.sleep(10);
                                    } catch (InterruptedException ignored) {
                                    }
                                } else {
                                    errors.append("Не удалось запустить прогрев!");
                                    return null;
                                }
                            }
                            // опять вызываем установку типа форсунок
                            if (device.sendBaseParams(errors, injector.getInjectorType(), injector.getPiezo(), injector.getOpenTypeID()
                                    // если пьезо
                                    , injector.getPiezo() == 1
                                            // если задано индивидуальное значение
                                            && injector.getISAPower(idx + 1) != null
                                            ? injector.getISAPower(idx + 1) : injectorPower
                                    // задать маску установленных инжекторов
                                    , selectionMask()
                                    , injector.getPressureControl()
                                    , 1000)) {
                            } else return null;
                            // указать позицию форсунки
                            if (device.selectInjectorPosition(idx + 1)) {
                            } else {
                                errors.append("Не удалость указать позицию форсунки!");
                                return null;
                            }
                            // The second point repeats the same preparation, but with pressure2 as
                            // duration.
                            log.info("Передача переменных для тест-плана X2");
                            applyTestParams(errors, 800, pressure2, 10.0, 10.0, 500);
                            if (errors.length() > 0) return null;
                            final double y2 = runFillingTest(testPlan, idx);
                            // x2 equals pressure2 for the same reason x1 equals pressure1.
                            final double x2 = testPlan.getDuration();
                            if (y2 > 0.5 && errors.length() <= 0) {
                                // пересечение прямой через (x1, y1) и (x2, y2) с осью x
                                final double x0 = ((x2 * y1) - (x1 * y2)) / (y1 - y2);
                                log.debug("BIP: x1 = {}, x2 = {}, y1 = {}, y2 = {}, x0 = {}", x1, x2, y1, y2, x0);
                                // The int cast drops the fraction, so a result of 175.8 is stored
                                // as 175.
                                device.setCalculateBIP(idx, (int) x0);
                                // Only an enabled gauge is switched back to a full, static bar.
                                if (bars[idx].isEnabled()) {
                                    bars[idx].progressBar.setIndeterminate(false);
                                    bars[idx].progressBar.setValue(100);
                                }
                            } else {
                                if (errors.length() == 0) errors.append("Недостаточный объём наполнения при втором замере!");
                                return null;
                            }
                        } else {
                            if (errors.length() == 0) errors.append("Недостаточный объём наполнения при первом замере!");
                            return null;
                        }
                    }
                }
            }
        } catch (Exception err) {
            // Any exception from device, database or UI calls is logged with its stack trace and
            // turned into a generic message, so done() shows an error dialog. finally still runs.
            log.error("", err);
            errors.append("Непредвиденная ошибка интерфейса!");
        } finally {
            // Pressure state 35 is the running-test state that runFillingTest loops on, so a test
            // left running is stopped before the engine.
            if (device.pressure == 35) {
                device.stopTest();
            }
            device.stopEngine();
            // Clears the suspension that waitForIdle may have set.
            device.setSuspended(false);
            DatabaseManager2.insertJob(1, "BIP", 0, injector.getID(), injector.isExt() ? 1 : 0, injector.getName(), count, 1);
        }
        return null;
    }

    /**
     * Runs on the event thread after doInBackground returns. It stops every selected gauge's
     * animation, then shows a modal dialog with the errors text in bold HTML, or a success message
     * when errors is empty.
     */
    @Override
    protected void done() {
        for (int i = 0; i < this.selected.length; i += 1)
            if (this.selected[i]) bars[i].progressBar.setIndeterminate(false);
        if (errors.length() > 0) {
            JOptionPane.showMessageDialog(null,
                    String.format("<html><center><b>%s</b></center></html>", errors.toString()),
                    "Тестирование форсунок!", JOptionPane.ERROR_MESSAGE
            );
        } else {
            JOptionPane.showMessageDialog(null,
                    String.format("<html><center><b>%s</b></center></html>",
                            "Тестирование завершено успешно, проверте результаты!"),
                    "Тестирование форсунок!", JOptionPane.INFORMATION_MESSAGE
            );
        }
        // Clears device suspension again and re-enables the start button for another run.
        device.setSuspended(false);
        startButton.setEnabled(true);
        log.warn("DONE");
        super.done();
    }

    /**
     * Loops in 10 ms steps while the device reports busy and marks it suspended on every pass. It
     * never clears that flag itself: finally and done() do. If busy is already false, it returns
     * at once without touching suspension. There is no time limit.
     */
    private void waitForIdle() {
        while (device.busy) {
            device.setSuspended(true);
            try {
                Thread.sleep(10);
            } catch (InterruptedException ignored) {
            }
        }
    }

    /**
     * Built on the first applyTestParams call from the first TestPlan.data row, then reused for
     * every later call and position. runFillingTest and the x readings depend on the values last
     * written into it.
     */
    private TestPlan testPlan = null;

    /**
     * Copies the given values into testPlan and sends them to the device as variable parameters.
     * On failure it appends to builder and returns without throwing, so the caller must check
     * builder afterwards.
     */
    private void applyTestParams(final StringBuilder builder,
                                 final int pressure, final int duration, double filling,
                                 final double variation, final int cyclesIdle) {
        log.info("Передача переменных параметров теста:");
        TestPlan stored = null;
        // берём первую строку
        for (TestPlan plan : TestPlan.data) {
            stored = plan;
            break;
        }
        if (stored == null) {
            builder.append("Нет данных для установки!");
            return;
        }
        // The injector from the first row is kept. The pressure, duration, filling and variation
        // copied here are overwritten by the arguments right below.
        if (testPlan == null) {
            testPlan = new TestPlan(stored.getInjector());
            testPlan.setName("BIP");
            testPlan.setPressure(stored.getPressure());
            testPlan.setDuration(stored.getDuration());
            testPlan.setFilling(stored.getFilling());
            testPlan.setVariation(stored.getVariation());
        }
        testPlan.setPressure(pressure);
        testPlan.setDuration(duration);
        testPlan.setFilling(filling);
        testPlan.setVariation(variation);
        testPlan.setCyclesIdle(cyclesIdle);
        // The idle count is read back from the plan and replaced by a device code where a mapping
        // exists.
        int idle = testPlan.getCyclesIdle();
        // значения 1000, 750 и 500 передаются кодами 253, 252 и 251
        switch (idle) {
            // Values other than 1000, 750 and 500 are sent unchanged, for example the 50 used for
            // preparation.
            case 1000:
                idle = 253;
                break;
            case 750:
                idle = 252;
                break;
            case 500:
                idle = 251;
                break;
        }
        // The name is always BIP here and contains no LT, so the duration comes from testPlan, and
        // the mode is 2 for an outlet plan or 1 otherwise. A false return adds the generic message
        // only when builder is still empty, so a message the device call appended is kept on its
        // own.
        if (!device.sendVarParams(builder, testPlan.getFilling(), testPlan.getPressure()
                // если имя теста LT то длительность работы задаём из тест-плана
                , testPlan.getName().toUpperCase().contains("LT") ? stored.getTime() * 1000 : testPlan.getDuration()
                // циклы простоя
                , idle
                // если имя теста LT то это четвёртый режим иначе выход или вход
                , testPlan.getName().toUpperCase().contains("LT") ? 4 : testPlan.isOutlet() ? 2 : 1
        ) && builder.length() == 0) {
            builder.append("Не удалось установить переменные параметры тест-плана!");
        }
    }

    /**
     * Scales the device sample delay for the given filling by 0.04. For example, a sample delay of
     * 250 gives 10.0. The filled level divided by this factor is the value shown on the gauges and
     * returned by runFillingTest.
     */
    private static double computeFillingFactor(double filling) {
        int workCycle = PumpController.getSampleDelay(filling);
        double result = 0.04 * workCycle;
        log.debug("result {},  filling {}, workCycle {}", result, filling, workCycle);
        return result;
    }


    /**
     * Waits up to 240 seconds for warming started by warmUp, polling every 500 ms while
     * delayMillis reads 35, and shows a warming label on selected gauges meanwhile. It returns
     * true only when delayMillis reads 36 with no error. Otherwise it records a timeout message,
     * unless an error already exists, and returns false.
     */
    private boolean waitForWarmup() {
        waitForIdle();
        log.info("Запущено прогрев ...");
        final long timeLimit = System.currentTimeMillis() + 240 * 1000;
        for (int mm = 0; mm < this.selected.length; mm += 1) {
            if (this.selected[mm]) {
                bars[mm].setInductanceRange(0.0, 0.0);
                bars[mm].setInductanceLevel(0.0);
                bars[mm].setPressureLevel(0.0);
                bars[mm].progressBar.setValue(0);
                bars[mm].progressBar.setString("Прогрев");
                bars[mm].progressBar.setIndeterminate(true);
                bars[mm].setForeground(Color.BLACK);
            }
        }
        while (errors.length() == 0 && device.delayMillis == 35 && System.currentTimeMillis() < timeLimit) {
            log.info("Ожидание завершения прогрева ...");
            pollDevice();
            try {
                Thread.sleep(500);
            } catch (InterruptedException ignored) {
            }
        }
        if (errors.length() == 0 && device.delayMillis == 36) {
            for (ProgressGauge bar : bars) {
                if (bar.isEnabled()) {
                    bar.progressBar.setIndeterminate(false);
                }
            }
            log.info("Прогрев завершён!");
            waitForIdle();
            return true;
        }
        if (errors.length() == 0) {
            log.error("Певышено время ожидания прогрева!");
            errors.append("Превышено время ожидания прогрева!");
        }
        return false;
    }

    /**
     * Measures how much liquid the given position fills in one device test and returns that amount
     * divided by computeFillingFactor. It reads the start level, draining first if the level is
     * too high, then starts the test and updates the gauge while the device reports pressure state
     * 35, then reads the final level. When the last reading exceeds 1000, it repeats the test with
     * a larger filling if that lowers the sample delay.
     */
    private double runFillingTest(
            final TestPlan plan, final Integer pos) {
        // Starts at -1 and changes only when a final level reading succeeds with a non-negative
        // difference. An early return on a later retry pass gives the value from the earlier pass.
        double result = -1;
        // Loop control: 1 runs one more measurement. It is set back to 1 only for an overflow
        // retry with a new filling.
        int nStates = 1;
        waitForIdle();
        try {
            Thread.sleep(10);
        } catch (InterruptedException ignored) {
        }
        double filling = plan.getFilling();
        double variation = plan.getVariation();
        // An outlet plan shows its range on the inductance scale and any other plan on the
        // pressure scale. With the values from applyTestParams, both use filling 10 and variation
        // 10.
        if (plan.isOutlet()) bars[pos].setInductanceRange(filling, variation);
        else bars[pos].setPressureRange(filling, variation);
        bars[pos].progressBar.setValue(100);
        bars[pos].progressBar.setIndeterminate(true);

        while (nStates > 0 && errors.length() == 0) {
            // Work cycles come from filling through getSampleDelay on every pass, so a retry with
            // a new filling sends a new count. A refused value ends the loop with a message.
            if (device.setWorkCycles(PumpController.getSampleDelay(filling))) {
                log.info("{}", "Начальный замер уровня жидкости!");
                // начальный замер уровня жидкости
                if (errors.length() == 0) {
                    if (device.checkLiquidLevel()) {
                        levelStart = device.liquidLevel;
                        // Drains when the start level is above 200, or above 100 when filling is
                        // 200 or more. For example, a start level of 150 needs no drain with
                        // filling 10 but does need one with filling 250.
                        if (levelStart > 200 || filling >= 200 && levelStart > 100) {
                            log.info("{}", "Необходим слив жидкости жидкости!");
                            // необходим слив жидкости
                            waitForIdle();
                            if (!device.drainLiquid()) {
                                errors.append("Произошла ошибка во время слива жидкости!");
                                return result;
                            }
                            bars[pos].progressBar.setString("Подготовка");
                            bars[pos].progressBar.setValue(0);
                            bars[pos].progressBar.setIndeterminate(true);
                            // After draining, polls for 5 seconds before the level is read again
                            // and taken as the new start level.
                            final long timeLimit = System.currentTimeMillis() + 5 * 1000;
                            do {
                                log.trace("Pause After Draining {}  - Слив ",
                                        timeLimit - System.currentTimeMillis());
                                pollDevice();
                                try {
                                    Thread.sleep(500);
                                } catch (InterruptedException ignored) {
                                }
                            } while (timeLimit > System.currentTimeMillis() && errors.length() == 0);

                            // повторный замер уровня жидкости
                            log.info("{}", "Повторный замер уровня жидкости!");
                            if (device.checkLiquidLevel()) {
                                levelStart = device.liquidLevel;
                            } else {
                                errors.append("Произошла ошибка вовремя повторного замера уровня жидкости!");
                                return result;
                            }
                        }
                        // These ten extra readings are only logged. levelStart keeps the value
                        // read before them.
                        for (int i = 0; i < 10; i += 1) {
                            device.checkLiquidLevel();
                            log.debug("Начальный замер № {} - результат - {}", i, device.liquidLevel);
                            try {
                                Thread.sleep(20);
                            } catch (InterruptedException ignored) {
                            }
                        }
                        if (errors.length() == 0) {
                            // стартуем тест
                            if (device.startTest(errors)) {
                                log.info("Запуск теста {}, напряжение {}", plan.getName()
                                        , injector.getPiezo() == 1
                                                // если задано индивидуальное значение
                                                && injector.getISAPower(pos + 1) != null
                                                ? injector.getISAPower(pos + 1) : injectorPower);
                                bars[pos].progressBar.setString("BIP");
                                bars[pos].progressBar.setIndeterminate(false);
                                bars[pos].progressBar.setValue(100);
                                bars[pos].progressBar.setIndeterminate(true);

                                // Pressure state 35 means the test is running. Each pass measures
                                // the level, updates the gauge, then waits up to 1 second while
                                // polling the device.
                                while (device.pressure == 35) {
                                    waitForIdle();
                                    if (errors.length() != 0) break;
                                    log.info("проверка состояния выполнения теста ...");
                                    try {
                                        Thread.sleep(20);
                                    } catch (InterruptedException ignored) {
                                    }
                                    if (device.checkLiquidLevel()) {
                                        // The amount filled so far is the current level minus the
                                        // start level.
                                        final double level = device.liquidLevel - levelStart;
                                        log.info("Уровень жидкости: начальный {}, текущий {}, разница {}",
                                                levelStart, device.liquidLevel, level);
                                        final double workCycle = PumpController.getSampleDelay(filling);
                                        // deltaCode compares the sample delay with the level code
                                        // the device reports. The live value is shown only after
                                        // at least 2 units have filled and the gap exceeds 77.
                                        final double deltaCode = workCycle - device.liquidLevelCode;
                                        if (level >= 2 && deltaCode > 77) {
                                            if (deltaCode > 0) {
                                                SwingHelper.roundTo(level / deltaCode * workCycle / computeFillingFactor(filling), 1);
                                                final double sec;
                                                if (plan.isOutlet()) {
                                                    // Both branches show the level divided by the
                                                    // filling factor, rounded to one decimal, and differ
                                                    // only in the gauge scale. For example, level 30
                                                    // with factor 10 shows 3.0.
                                                    sec = SwingHelper.roundTo(level / computeFillingFactor(filling), 1);
                                                    bars[pos].setInductanceLevel(sec);
                                                } else {
                                                    sec = SwingHelper.roundTo(level / computeFillingFactor(filling), 1);
                                                    bars[pos].setPressureLevel(sec);
                                                }
                                            }
                                        }
                                        bars[pos].progressBar.setIndeterminate(true);
                                    } else {
                                        // A failed reading during the test is only logged, and the
                                        // loop carries on.
                                        log.error("{}", "Произошла ошибка вовремя замера уровня жидкости!");
                                    }
                                    if (errors.length() != 0) break;
                                    final long timeLimit = System.currentTimeMillis() + 1 * 1000;
                                    do {
                                        log.trace("Pause waitTest {} - проверка состояния выполнения теста",
                                                timeLimit - System.currentTimeMillis());
                                        if (device.pressure == 35) {
                                            pollDevice();
                                            try {
                                                Thread.sleep(500);
                                            } catch (InterruptedException ignored) {
                                            }
                                        }
                                    } while (timeLimit > System.currentTimeMillis()
                                            // если выполняем тест
                                            && device.pressure == 35
                                            // без ошибок
                                            && errors.length() == 0
                                    );
                                }
                                // окончательный замер уровня жидкости
                                if (errors.length() == 0) {
                                    log.info("{}", "Окончательный замер уровня жидкости!");
                                    waitForIdle();
                                    // After the test stops, polls for 1 second before taking the
                                    // final reading.
                                    final long timeLimit = System.currentTimeMillis() + 1 * 1000;
                                    do {
                                        log.trace("Pause After  End Test {} - Окончательный замер уровня жидкости ",
                                                timeLimit - System.currentTimeMillis());
                                        pollDevice();
                                        try {
                                            Thread.sleep(500);
                                        } catch (InterruptedException ignored) {
                                        }
                                    } while (timeLimit > System.currentTimeMillis() && errors.length() == 0);
                                    if (device.checkLiquidLevel()) {
                                        final double level = device.liquidLevel - levelStart;
                                        log.info("Уровень жидкости: начальный {}, текущий {}, разница {}",
                                                levelStart, device.liquidLevel, level);
                                        // A negative difference leaves result unchanged. Example:
                                        // start 20, final 80 and sample delay 250 give factor 10
                                        // and a result of 6.0.
                                        if (level >= 0) {
                                            result = level / computeFillingFactor(filling);
                                            final double s1, s2;
                                            if (plan.isOutlet()) {
                                                s1 = SwingHelper.roundTo(level / computeFillingFactor(filling), 1);
                                                bars[pos].setInductanceLevel(s1);
                                            } else {
                                                s2 = SwingHelper.roundTo(level / computeFillingFactor(filling), 1);
                                                bars[pos].setPressureLevel(s2);
                                            }
                                        }
                                        // Ten more logged readings follow. Afterwards,
                                        // device.liquidLevel holds the last of them, and the
                                        // overflow check below uses that value.
                                        for (int i = 0; i < 10; i += 1) {
                                            device.checkLiquidLevel();
                                            log.debug("Филальный замер № {} - результат - {}", i, device.liquidLevel);
                                            try {
                                                Thread.sleep(20);
                                            } catch (InterruptedException ignored) {
                                            }
                                        }
                                    } else {
                                        errors.append("Произошла ошибка вовремя окончательного замера уровня жидкости!");
                                        return -1;
                                    }
                                    // при переполнении повторяем тест с другим числом рабочих циклов
                                    if (device.liquidLevel > 1000) {
                                        log.warn("Требуется повторное тестирование!");
                                        double newFilling = filling;
                                        while (
                                                errors.length() == 0
                                                        && (PumpController.getSampleDelay(newFilling) ==
                                                        PumpController.getSampleDelay(filling))
                                                        && PumpController.getSampleDelay(newFilling) > 10) {
                                            newFilling += 1;
                                        }
                                        // A new filling is used only if its delay is smaller than
                                        // the current one. Otherwise the loop ends with the result
                                        // already computed.
                                        if (errors.length() == 0 &&
                                                PumpController.getSampleDelay(newFilling) <
                                                        PumpController.getSampleDelay(filling)) {
                                            filling = newFilling;
                                            // The retry repeats the whole measurement, including
                                            // the start-level check and any drain.
                                            nStates = 1;
                                        } else {
                                            nStates = 0;
                                        }
                                    } else {
                                        nStates = 0;
                                    }
                                } else {
                                    // An error during the running phase returns -1, with its
                                    // message already recorded.
                                    return -1;
                                }
                            } else {
                                errors.append("Не удалость отправить команду запуска теста!");
                                return result;
                            }
                        } else {
                            return result;
                        }
                    } else {
                        errors.append("Произошла ошибка вовремя замера уровня жидкости!");
                        return result;
                    }
                } else {
                    return result;
                }
            } else {
                errors.append("Не удалось установить количество рабочих циклов!");
                break;
            }
        }
        return result;
    }

    /**
     * Throttled status polling, called from every wait loop. It sends a state query at most every
     * 900 ms and four temperature checks at most every 2000 ms. Calls in between return without
     * any device traffic, so loops can call it every 500 ms. Each temperature check is skipped
     * once errors is non-empty.
     */
    private void pollDevice() {
        if (System.currentTimeMillis() >= nextPollTime) {
            device.queryStandState();
            try {
                Thread.sleep(10);
            } catch (InterruptedException ignored) {
            }
            // The next query time is counted from after the 10 ms pause, not from the moment the
            // query was sent.
            nextPollTime = System.currentTimeMillis() + 900L;
        }

        if (System.currentTimeMillis() >= nextStatusTime) {
            if (errors.length() == 0) {
                device.checkInjector1Temperature();
                try {
                    Thread.sleep(10);
                } catch (InterruptedException ignored) {
                }
            }
            if (errors.length() == 0) {
                device.checkInjector2Temperature();
                try {
                    Thread.sleep(10);
                } catch (InterruptedException ignored) {
                }
            }
            if (errors.length() == 0) {
                device.checkInjector3Temperature();
                try {
                    Thread.sleep(10);
                } catch (InterruptedException ignored) {
                }
            }
            if (errors.length() == 0) {
                device.checkInjector4Temperature();
                try {
                    Thread.sleep(10);
                } catch (InterruptedException ignored) {
                }
            }
            // The temperature round repeats 2000 ms after the last check, even when some checks
            // were skipped because of errors.
            nextStatusTime = System.currentTimeMillis() + 2000L;
        }
    }

    /**
     * Packs the first four selection flags into bits 0 to 3, with position 1 as 1 up to position 4
     * as 8. For example, true, false, true, false gives 1 + 4 = 5. Flags past index 3 are not
     * included.
     */
    private int selectionMask() {
        int selection = 0;
        selection +=  this.selected[0] ? 1 : 0;
        selection +=  this.selected[1] ? 2 : 0;
        selection +=  this.selected[2] ? 4 : 0;
        selection +=  this.selected[3] ? 8 : 0;
        return selection;
    }

}

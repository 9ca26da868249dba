/*
 * Sends short command frames to the controller through sender and reports whether each request got
 * a reply by reading a per-command boolean flag after awaitResponse returns. Each request clears
 * its flag first, and gets past startCommand before sending. Most requests also wait while paused,
 * then try up to five times and stop early on a reply or a lost connection. They restore the
 * suspension setting in finally. The pressure-chart requests change the shared responseTimeout for
 * the length of one request and always put back 1000 on exit.
 */
package app.device;
import java.util.concurrent.atomic.AtomicInteger;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import app.ui.SwingHelper;

/**
 * Thread that sends commands to the controller and waits for their replies.
 */
public final class PumpController extends Thread {

    /**
     * Public, so other classes can log under this class's name.
     */
    public static final Logger LOG = LoggerFactory.getLogger(PumpController.class);
    /**
     * Holds 1000 by default. startPressureChart raises it to 60000 and checkPressureSection lowers
     * it to 500, and both reset it to 1000 in finally. Being an AtomicInteger, a new value set
     * here is visible to other threads that read it.
     */
    private final AtomicInteger responseTimeout = new AtomicInteger(1000);

    public final CommandSender sender;
    /**
     * While this is true, every method that checks it loops in 10-step sleeps and calls
     * setSuspended(true) each pass before it sends anything.
     */
    public boolean paused = false;
    /**
     * Each of these flags is cleared by its own request method before sending. The method returns
     * whatever the flag holds after awaitResponse.
     */
    private boolean tankTempReceived = false;
    private boolean meterTempReceived = false;
    private boolean liquidLevelReceived = false;
    private boolean liquidLevelMReceived = false;
    private boolean forcedValveReceived = false;
    private boolean drainDone = false;
    private boolean pressureChartStarted = false;
    private boolean pressureSectionReceived = false;
    public int cycleCount = 0;
    public boolean connected2 = false;
    private boolean autoRestart = true;
    /**
     * Eight entries. drainLiquid reads index 6 after each queryStandState call and treats zero
     * there as done.
     */
    public int[] axisStatus = new int[]{0, 0, 0, 0, 0, 0, 0, 0};
    /**
     * Both level requests reset this to 0.0 before sending, so it stays 0.0 unless something
     * writes a new value during the request.
     */
    public double liquidLevel = 0.0;
    public double tankTemperature = 0.0;
    public double meterTemperature = 0.0;
    public double measuredValue = 0.0;
    public String bipValue = null;
    public Integer commandId = null;
    public String testName;
    public Integer minValue;
    public Double dutySetting;
    /**
     * Consulted only by requestTankTemperature, which unboxes it directly.
     */
    private Boolean cancelled;

    /**
     * Запросить температуру бака.
     *
     * @return получен ли ответ
     */
    public final boolean requestTankTemperature() {
        // Clearing first keeps a true left over from an earlier call from being returned for this
        // one.
        tankTempReceived = false;
        // When cancelled, the method returns false without calling startCommand or sender.
        if (cancelled) {
            return tankTempReceived;
        }
        // Makes one attempt only, with no retry loop and no pause wait, unlike the level requests.
        if (startCommand("checkTemperatureTank")) {
            if (sender.send(new int[]{0x34})) {
                LOG.info("Отправлено запрос температуры бака ...");
                // The success test below depends only on the flag's value once awaitResponse
                // returns.
                awaitResponse("checkTemperatureTank");
                if (! tankTempReceived) {
                    LOG.error("Не удалось отправить запрос температуры бака ...");
                }
            } else {
                LOG.error("Не удалось отправить запрос температуры бака ...");
            }
        } else {
            LOG.error("Не удалось отправить запрос температуры бака, система занята обработкой другой команды ...");
        }
        return tankTempReceived;
    }

    /**
     * Запросить температуру измерителя.
     *
     * @return получен ли ответ
     */
    public final boolean requestMeterTemperature() {
        // Same single-attempt flow as requestTankTemperature, but with a different opcode and its
        // own flag, and without the cancelled check.
        meterTempReceived = false;
        if (startCommand("checkTemperatureMeter")) {
            if (sender.send(new int[]{0x39})) {
                LOG.info("Отправлено запрос температуры измерителя ...");
                awaitResponse("checkTemperatureMeter");
                if (! meterTempReceived) {
                    LOG.error("Не удалось отправить запрос температуры измерителя ...");
                }
            } else {
                LOG.error("Не удалось отправить запрос температуры измерителя ...");
            }
        } else {
            LOG.error("Не удалось отправить запрос температуры измерителя, система занята обработкой другой команды ...");
        }
        return meterTempReceived;
    }

    /**
     * Запросить уровень жидкости.
     *
     * @return получен ли ответ
     */
    public final boolean checkLiquidLevel() {
        liquidLevelReceived = false;
        liquidLevel = 0.0;
        // Captures autoRestart before the pause loop so finally can hand this value back to
        // setSuspended, undoing the setSuspended(true) calls made while paused.
        final boolean was =  autoRestart;
        try {
            // wait until the pause is lifted
            while (paused) {
                setSuspended(true);
                sleepMs(10);
            }
            // Tries at most five times. A send that returns false has no log here and simply moves
            // on to the next attempt.
            for (int attempt = 0; attempt < 5; attempt++) {
                if (startCommand("checkLiquidLevel")) {
                    if (sender.send(new int[]{0x32})) {
                        LOG.info("Отправлено запрос уровня жидкости ...");
                        awaitResponse("checkLiquidLevel");
                        if (! liquidLevelReceived) {
                            LOG.error("Не удалось отправить запрос уровня жидкости ...");
                        }
                    }
                } else {
                    LOG.error("Не удалось отправить запрос уровня жидкости, система занята обработкой другой команды ...");
                }
                // Stops retrying as soon as a reply arrives or isConnected reports false, so a
                // lost link ends the loop after one attempt.
                if (liquidLevelReceived || ! isConnected()) {
                    break;
                }
            }
        } finally {
            // Runs even if a call inside the try throws, so the suspension setting is always
            // passed back.
            setSuspended(was);
        }
        return liquidLevelReceived;
    }

    /**
     * Запросить уровень жидкости (команда 0x1B).
     *
     * @return получен ли ответ
     */
    public final boolean checkLiquidLevelM() {
        // Mirrors checkLiquidLevel step for step but sends opcode 0x1B and reports through
        // liquidLevelMReceived.
        liquidLevelMReceived = false;
        liquidLevel = 0.0;
        final boolean was =  autoRestart;
        try {
            while (paused) {
                setSuspended(true);
                sleepMs(10);
            }
            for (int attempt = 0; attempt < 5; attempt++) {
                if (startCommand("checkLiquidLevelM")) {
                    if (sender.send(new int[]{0x1B})) {
                        LOG.info("Отправлено запрос уровня жидкости ...");
                        awaitResponse("checkLiquidLevelM");
                        if (! liquidLevelMReceived) {
                            LOG.error("Не удалось отправить запрос уровня жидкости ...");
                        }
                    }
                } else {
                    LOG.error("Не удалось отправить запрос уровня жидкости, система занята обработкой другой команды ...");
                }
                if (liquidLevelMReceived || ! isConnected()) {
                    break;
                }
            }
        } finally {
            setSuspended(was);
        }
        return liquidLevelMReceived;
    }

    /**
     * Принудительное включение-выключение клапанов.
     *
     * @param left  левый
     * @param right правый
     * @return результат
     */
    public final boolean forceValves(final int left, final int right) {
        // Unlike the level and chart requests, this one does not wait on paused before sending.
        forcedValveReceived = false;
        for (int attempt = 0; attempt < 5; attempt++) {
            if (startCommand("sendChanelM")) {
                // Five-element frame with left and right placed as the third and fourth elements
                // exactly as passed, with no range check.
                if (sender.send(new int[]{0x68, 0x41, left, right, (0x13)})) {
                    LOG.info("Отправлено команду \"принудительное включение-выключение клапанов\" ...");
                    awaitResponse("sendChanelM");
                    if (forcedValveReceived) {
                        // Called only after a reply, passing dutySetting as it stands; the field
                        // has no initializer, so it may be null.
                        setTestDutyDRV(dutySetting);
                    } else {
                        LOG.error("Не удалось выполнить \"принудительное включение-выключение клапанов\"...");
                    }
                } else {
                    LOG.error("Не удалось отправить команду \"принудительное включение-выключение клапанов\" ...");
                }
            } else {
                LOG.error("Не удалось отправить команду \"принудительное включение-выключение клапанов\", система занята обработкой другой команды ...");
            }
            if (forcedValveReceived || ! isConnected()) {
                break;
            }
        }
        return forcedValveReceived;
    }

    /**
     * Слить жидкость.
     *
     * @return результат
     */
    public final boolean drainLiquid() {
        // Saved before the try so finally can pass it back to setSuspended.
        final boolean was  = autoRestart;
        drainDone = false;
        try {
            while (paused) {
                setSuspended(true);
                sleepMs(10);
            }
            for (int attempt = 0; attempt < 5; attempt++) {
                // Sends directly without going through startCommand, so no busy check comes first.
                if (sender.send(new int[]{0x16})) {
                    LOG.info("Отправлено команду слива жидкости ...");
                    // poll the state for up to 30 seconds
                    final long timeout = System.currentTimeMillis() + 30000L;
                    // Uses a wall-clock deadline. For example, with a send at t and each poll plus
                    // the 250 sleep, at most about 120 polls fit before t + 30000.
                    while (timeout > System.currentTimeMillis()) {
                        queryStandState();
                        // Either signal ends polling: drainDone being set, or index 6 of
                        // axisStatus reading zero after queryStandState.
                        if (drainDone || axisStatus[6] == 0) {
                            LOG.info("Слив завершено ...{}, 0x1C={}", axisStatus, drainDone);
                            break;
                        } else {
                            LOG.info("Ожидание слива слива жидкости ...{}", axisStatus);
                            sleepMs(250);
                        }
                    }
                } else {
                    LOG.error("Не удалось отправить команду слива жидкости ...");
                }
                // Retries only when neither done signal appeared within the 30-second window. The
                // worst case is five windows, about 150 seconds.
                if (drainDone || axisStatus[6] == 0 || ! isConnected()) {
                    break;
                }
            }
        } finally {
            setSuspended(was);
        }
        // Uses the same two-way test as the polling loop, so it agrees with the last "Слив
        // завершено" decision.
        return drainDone || axisStatus[6] == 0;
    }

    /**
     * Запустить замер осциллограммы давления.
     *
     * @return результат
     */
    public final boolean startPressureChart() {
        final boolean was = autoRestart;
        // Replaces the chart buffer with twenty zeros before asking for a new chart.
        setPressureChart(new int[20]);
        pressureChartStarted = false;
        // Set before the pause loop and reset in finally, so any other command running meanwhile
        // also sees 60000.
        responseTimeout.set(60000);
        try {
            while (paused) {
                setSuspended(true);
                sleepMs(10);
            }
            for (int attempt = 0; attempt < 5; attempt++) {
                if (startCommand("startPressureChart")) {
                    if (sender.send(new int[]{0x54, 0x66})) {
                        LOG.info("Отправлено команду замер осциллограммы давления ...");
                        awaitResponse("startPressureChart");
                        if (! pressureChartStarted) {
                            LOG.error("Не удалось запустить замер осциллограммы давления ...");
                        }
                    } else {
                        LOG.error("Не удалось запустить замер осциллограммы давления ...");
                    }
                } else {
                    LOG.error("Не удалось запустить замер осциллограммы давления, система занята обработкой другой команды ...");
                }
                // Checked before the warning, so the retry warning is logged only after a failed
                // attempt, including the fifth.
                if (pressureChartStarted) {
                    break;
                }
                LOG.warn("Повторная попытка запустить замер осциллограммы давления ...");
                if (! isConnected()) {
                    break;
                }
            }
        } finally {
            // Resets to the default even when a call in the try throws.
            responseTimeout.set(1000);
            setSuspended(was);
        }
        return pressureChartStarted;
    }

    /**
     * Запросить участок осциллограммы давления.
     *
     * @param section номер участка осциллограммы
     * @return получен ли ответ
     */
    public final boolean checkPressureSection(final int section) {
        final boolean was = autoRestart;
        pressureSectionReceived  = false;
        // Clears the chart buffer to twenty zeros before each section request.
        setPressureChart(new int[20]);
        // Kept short for each section so a missing section reply gives up sooner than the 60000
        // used when starting the chart.
        responseTimeout.set(500);
        try {
            while (paused) {
                setSuspended(true);
                sleepMs(10);
            }
            for (int attempt = 0; attempt < 5; attempt++) {
                if (startCommand("checkPressureChart")) {
                    // Uses the same first byte as startPressureChart, which puts 0x66 in the
                    // second position; here the caller's section number goes there unchecked.
                    if (sender.send(new int[]{0x54, section})) {
                        // formatHexArray is used only to render the section number in log
                        // messages.
                        LOG.info("Отправлено запрос {} участка осциллограммы давления ...", SwingHelper.formatHexArray(new int[]{section}));
                        awaitResponse("checkPressureChart");
                        if (! pressureSectionReceived) {
                            LOG.error("Не удалось отправить запрос {} участка осциллограммы давления ...", SwingHelper.formatHexArray(new int[]{section}));
                        }
                    } else {
                        LOG.error("Не удалось отправить запрос {} участка осциллограммы давления ...", SwingHelper.formatHexArray(new int[]{section}));
                    }
                } else {
                    LOG.error("Не удалось отправить запрос {} участка осциллограммы давления, система занята обработкой другой команды ...", SwingHelper.formatHexArray(new int[]{section}));
                }
                if (pressureSectionReceived) {
                    break;
                }
                LOG.warn("Повторная попытка отправить запрос {} участка осциллограммы давления ...", SwingHelper.formatHexArray(new int[]{section}));
                if (! isConnected()) {
                    break;
                }
            }
        } finally {
            setSuspended(was);
            // Puts the default back after setSuspended runs, including when the try throws.
            responseTimeout.set(1000);
        }
        return pressureSectionReceived;
    }

}

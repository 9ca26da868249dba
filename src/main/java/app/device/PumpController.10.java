/*
 * Drives a device by sending short integer command frames and waiting for a per-command success
 * flag. Each public request method follows the same pattern: clear its own flag, sometimes wait
 * out the paused state, then make up to five attempts of startCommand, send and awaitResponse. It
 * stops early on success or once isConnected() reports false. The shared responseTimeout is raised
 * or lowered for particular commands and later set back to 1000. The pressure methods also force
 * suspension while paused and restore the saved autoRestart value on exit, while stopEngine writes
 * to commandChannel directly and polls its own flag.
 */
package app.device;
import java.util.concurrent.ConcurrentNavigableMap;
import java.util.concurrent.ConcurrentSkipListMap;
import java.util.concurrent.atomic.AtomicInteger;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class PumpController extends Thread {
    public static final Logger LOG = LoggerFactory.getLogger(PumpController.class);
    /**
     * Shared timeout value; every method that changes it sets it back to 1000, the baseline the
     * other commands run with.
     */
    private final AtomicInteger responseTimeout = new AtomicInteger(1000);
    public final CommandSender sender;
    public boolean ready = false;
    /**
     * Polled by the three pressure methods, which will not send anything while it stays true.
     */
    public boolean paused = false;
    /**
     * Starts as null, so it must be non-null by the time stopEngine writes through it.
     */
    private CommandChannel commandChannel = null;
    private boolean waiting = false;
    /**
     * Keyed by command byte; stopEngine records its 0x28 frame here under 40.
     */
    private final ConcurrentNavigableMap<Integer, int[]> pendingCommands = new ConcurrentSkipListMap<>();
    /**
     * Saved by the pressure methods before their pause loop and handed back to setSuspended when
     * they finish.
     */
    private boolean autoRestart = true;
    public int testState = 0;
    public boolean busy = false;
    public int[] axisStates = {0, 0, 0, 0, 0, 0, 0, 0};
    public int[] axisValues = new int[8];
    public Integer firstReading;
    public Integer secondReading;
    public Integer thirdReading;
    public Integer fourthReading;

    //блок запросов
    public final boolean requestPressureLevel() {
        // Kept so the finally block can restore the autoRestart value after the pause loop has
        // forced suspension to true.
        boolean tmp = autoRestart;
        heaterOn = false;
        // Each level request starts from an empty 20-slot chart.
        setPressureChart(new int[20]);

        // Shorter wait for this request; the finally block puts 1000 back even if an attempt
        // throws.
        responseTimeout.set(500);

        try {
            // Polls every 10 ms and keeps the controller suspended meanwhile; the method cannot
            // continue while paused stays true.
            while (paused) {
                setSuspended(true);

                sleepMs(10);
            }

            // Five tries at most. For example, if the first two sends fail and the third response
            // sets heaterOn, the loop breaks at i = 2. A lost connection also ends it early, and
            // the method then returns false.
            for (int i = 0; i < 5; i++) {
                if (startCommand("checkPressureLevel")) {
                    if (sender.send(new int[] {84, 75})) {
                        LOG.info("Отправлено запрос уровня осциллограммы давления ...");

                        awaitResponse("checkPressureLevel");

                        if (!heaterOn) {
                            LOG.error("Не удалось отправить запрос уровня осциллограммы давления ...");
                        }
                    } else {
                        LOG.error("Не удалось отправить запрос уровня осциллограммы давления ...");
                    }
                } else {
                    LOG.error("Не удалось отправить запрос уровня осциллограммы давления, система занята обработкой другой команды ...");
                }

                // Checked after every branch, so a busy system or a failed send just uses up one
                // of the five tries.
                if (heaterOn) {
                    break;
                }

                LOG.warn("Повторная попытка отправить запрос уровня осциллограммы давления ...");

                if (!isConnected()) {
                    break;
                }
            }
        } finally {
            setSuspended(tmp);

            responseTimeout.set(1000);
        }

        return heaterOn;
    }

    public final boolean setPressureChartFrequency(int value) {
        boolean tmp = autoRestart;
        // Cleared before the pause loop, so a stale true from an earlier call can never be
        // returned.
        coolerOn = false;

        try {
            while (paused) {
                setSuspended(true);

                sleepMs(10);
            }

            for (int i = 0; i < 5; i++) {
                if (startCommand("sendPressureChartFrequency")) {
                    // The caller's value goes out as the second element unchanged, with no range
                    // check.
                    if (sender.send(new int[] {84, value})) {
                        LOG.info("Отправлено команду установки частоты замера осциллограммы давления ...");

                        awaitResponse("sendPressureChartFrequency");

                        if (!coolerOn) {
                            LOG.error("Не удалось запустить установки частоты замера осциллограммы давления ...");
                        }
                    } else {
                        LOG.error("Не удалось запустить установки частоты замера осциллограммы давления ...");
                    }
                } else {
                    LOG.error("Не удалось запустить установки частоты замера осциллограммы давления, система занята обработкой другой команды ...");
                }

                if (coolerOn) {
                    break;
                }

                LOG.warn("Повторная попытка запустить установки частоты замера осциллограммы давления ...");

                if (!isConnected()) {
                    break;
                }
            }
        } finally {
            setSuspended(tmp);
        }

        return coolerOn;
    }

    public final boolean setPressureChartLevel(int value) {
        boolean tmp = autoRestart;
        // Reset first so the return value reflects only responses to this call.
        pressureLevelSetOk = false;

        try {
            while (paused) {
                setSuspended(true);

                sleepMs(10);
            }

            for (int i = 0; i < 5; i++) {
                if (startCommand("sendPressureChartLevel")) {
                    if (sender.send(new int[] {84, value})) {
                        LOG.info("Отправлено команду установки уровня  осциллограммы давления ...");

                        awaitResponse("sendPressureChartLevel");

                        if (!pressureLevelSetOk) {
                            LOG.error("Не удалось запустить установки уровня  осциллограммы давления ...");
                        }
                    } else {
                        LOG.error("Не удалось запустить установки уровня  осциллограммы давления ...");
                    }
                } else {
                    LOG.error("Не удалось запустить установки уровня  осциллограммы давления, система занята обработкой другой команды ...");
                }

                if (pressureLevelSetOk) {
                    break;
                }

                LOG.warn("Повторная попытка запустить установки уровня  осциллограммы давления ...");

                if (!isConnected()) {
                    break;
                }
            }
        } finally {
            setSuspended(tmp);
        }

        return pressureLevelSetOk;
    }

    public final boolean requestBlowing() {
        // Cleared together with the blowing and test state, so a caller sees false unless a
        // response arrives during this call.
        blowingOk = false;

        setBlowing(0);

        setTestState(0);

        for (int i = 0; i < 5; i++) {
            // Unlike the pressure methods, this one neither waits out paused nor changes
            // responseTimeout. Every failure path also records setLastError for callers to read.
            if (startCommand("sendBlowing")) {
                if (sender.send(new int[] {35})) {
                    LOG.info("Отправлено запрос на продувку ...");

                    awaitResponse("sendBlowing");

                    if (!blowingOk) {
                        setLastError("Не удалось отправить запрос на продувку ...");
                        LOG.error("Не удалось отправить запрос на продувку ...");
                    }
                } else {
                    setLastError("Не удалось отправить запрос на продувку ...");

                    LOG.error("Не удалось отправить запрос на продувку ...");
                }
            } else {
                setLastError("Не удалось отправить запрос на продувку ...");
                LOG.error("Не удалось отправить запрос на продувку, система занята обработкой другой команды ...");
            }

            if (blowingOk) {
                break;
            }

            if (!isConnected()) {
                break;
            }
        }

        return blowingOk;
    }

    public final boolean startEngine() {
        engineStartOk = false;

        // Engine start gets a 5000 wait, which is set back to 1000 only after the loop finishes
        // normally.
        responseTimeout.set(5000);

        for (int i = 0; i < 5; i++) {
            if (startCommand("startEngine")) {
                if (sender.send(new int[] {38})) {
                    LOG.info("Отправлено запрос на запуск двигателя ...");

                    awaitResponse("startEngine");

                    if (!engineStartOk) {
                        setLastError("Не удалось отправить запрос на запуск двигателя ...");
                        LOG.error("Не удалось отправить запрос на запуск двигателя ...");
                    }
                } else {
                    setLastError("Не удалось отправить запрос на запуск двигателя ...");
                    LOG.error("Не удалось отправить запрос на запуск двигателя ...");
                }
            } else {
                setLastError("Не удалось отправить запрос на запуск двигателя ...");
                LOG.error("Не удалось отправить запрос запрос на запуск двигателя, система занята обработкой другой команды ...");
            }

            if (engineStartOk) {
                break;
            }

            if (!isConnected()) {
                break;
            }
        }

        responseTimeout.set(1000);

        return engineStartOk;
    }

    public final boolean stopEngine() {
        buzzerOn = false;

        for (int i = 0; i < 5; i++) {
            // Each attempt unpauses the sender and calls checkPort() before writing anything.
            sender.paused.set(false);

            checkPort();

            try {
                // Set inside the loop because the finally block resets it to 1000 after every
                // attempt.
                responseTimeout.set(20000);

                if (startCommand("stopEngine")) {
                    LOG.warn("Отправлено: 0x28");

                    // Bypasses sender and writes the byte straight to commandChannel.
                    if (commandChannel.write(new int[] {0x28})) {
                        // Key 40 is 0x28 in decimal, so the entry is keyed by the command byte
                        // just written.
                        pendingCommands.put(40, new int[] {0x28});

                        LOG.warn("Отправлено команду остановки  двигателя ...");

                        // Polls buzzerOn up to 100 times at 100 ms, about 10 seconds. It leaves
                        // early on success or disconnect.
                        for (int j = 0; j < 100; j++) {
                            if (buzzerOn) {
                                sender.paused.set(false);
                                break;
                            }

                            sleepMs(100);

                            if (!isConnected()) {
                                break;
                            }
                        }
                    }

                    // Runs whenever startCommand accepted the command, whether or not the write
                    // itself succeeded.
                    awaitCommandFinish();
                }
            } catch (Exception ex) {
                LOG.error("{}", ex);
            } finally {
                sender.paused.set(false);

                responseTimeout.set(1000);
            }

            if (buzzerOn) {
                break;
            }

            if (!isConnected()) {
                break;
            }
        }

        return buzzerOn;
    }

    //флаги команд
    private boolean heaterOn = false;

    private boolean coolerOn = false;

    private boolean pressureLevelSetOk = false;

    private boolean blowingOk = false;

    private boolean engineStartOk = false;

    private boolean buzzerOn = false;
}

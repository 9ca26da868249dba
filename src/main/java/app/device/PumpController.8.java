/*
 * Sends single-command packets to a pump and heater controller and reports whether each command
 * took effect. Each public command clears its own success flag and asks startCommand for
 * permission; a refusal is logged as the system being busy with another command. If permitted, it
 * sends a short int packet through sender, waits in awaitResponse, and then reads the flag that
 * the response handling sets. Most commands retry up to five times and stop early on success or
 * when isConnected is false. resetController differs: it waits for paused to clear, records code
 * 47 in pendingCommands, and counts a successful send as success.
 */
package app.device;
import java.util.concurrent.ConcurrentNavigableMap;
import java.util.concurrent.ConcurrentSkipListMap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class PumpController extends Thread {
    public static final Logger LOG = LoggerFactory.getLogger(PumpController.class);

    /**
     * Commands keyed by command code in ascending order. The concurrent skip-list map can be read
     * and written from several threads without external locking. resetController adds code 47
     * before sending and calls discardTimedPacket(47) if the send fails.
     */
    private final ConcurrentNavigableMap<Integer, int[]> pendingCommands = new ConcurrentSkipListMap<>();
    public final CommandSender sender;
    public Integer minValue, averageValue;
    public int eavStatusCode;
    public boolean paused = false;
    /**
     * These four fields are volatile so that other threads see the zeros that resetController
     * writes into all of them in its finally block.
     */
    private volatile long lastAckA;
    private volatile long lastAckB;
    private volatile long heaterDeadline;
    private volatile long lastAckD;
    private int mode = 1;
    private boolean ready = false;
    // Флаги успеха соответствующих команд, выставляются при получении ответа
    private boolean cycleBreak = false;     // оба плунжера HP0
    private boolean startFirstOk = false;   // только 1-й плунжер HP0
    private boolean forceReading = false;   // только 2-й плунжер HP0
    private boolean spoolReady = false;     // выключить импульсы HP0
    private boolean dataValid = false;      // запрос температуры тэна и вентилятора
    private boolean crcError = false;       // сброс контроллера
    private boolean lengthError = false;    // установка параметров температуры
    private boolean autoRestart = true;
    public double liquidLevel = 0.0;
    public int liquidLevelCode = 0;
    public double amperageValue = 0.0;
    public double lastValue = 0.0;
    public double temperatureTank = 0.0;
    public double heaterTemp = 0.0;
    public double fanTemp = 0.0;
    public double meterTemperature = 0.0;

    public final boolean startBothPlungers() {
        // Cleared before the first attempt so that a true left over from an earlier exchange
        // cannot be read as the answer to this command.
        cycleBreak = false;
        // Each attempt counts whether it fails at startCommand, at send, or with no confirming
        // reply. For example, a busy refusal on attempt one with the link still up moves on to
        // attempt two, and five failures return false.
        for (int i = 0; i < 5; i++) {
            if (startCommand("startValve")) {
                if (sender.send(new int[]{87, 0x07})) {
                    LOG.info("Отправлено команду \"должны работать оба плунжера насоса HP0\" ...");
                    awaitResponse("startValve");
                    if (!cycleBreak) {
                        LOG.error("Не удалось установить \"должны работать оба плунжера насоса HP0\" ...");
                    }
                } else {
                    LOG.error("Не удалось отправить команду \"должны работать оба плунжера насоса HP0\" ...");
                }
            } else {
                LOG.error("Не удалось отправить команду \"должны работать оба плунжера насоса HP0\", система занята обработкой другой команды ...");
            }
            // Leaves the loop on success or once the link is down, so a disconnected device costs
            // one attempt rather than five.
            if (cycleBreak || !isConnected()) break;
        }
        return cycleBreak;
    }

    public final boolean startFirstPlunger() {
        // Same retry pattern as startBothPlungers, with 0x05 as the second packet value and
        // startFirstOk as the result flag.
        startFirstOk = false;
        for (int i = 0; i < 5; i++) {
            if (startCommand("startValve1")) {
                if (sender.send(new int[]{87, 0x05})) {
                    LOG.info("Отправлено команду \"должен работать только 1-й плунжер насоса HP0\" ...");
                    awaitResponse("startValve1");
                    if (!startFirstOk) {
                        LOG.error("Не удалось установить \"должен работать только 1-й плунжер насоса HP0\" ...");
                    }
                } else {
                    LOG.error("Не удалось отправить команду \"должен работать только 1-й плунжер насоса HP0\" ...");
                }
            } else {
                LOG.error("Не удалось отправить команду \"должен работать только 1-й плунжер насоса HP0\", система занята обработкой другой команды ...");
            }
            if (startFirstOk || !isConnected()) break;
        }
        return startFirstOk;
    }

    public final boolean startSecondPlunger() {
        // Same retry pattern, with 0x06 as the second value and forceReading as the result flag.
        forceReading = false;
        for (int i = 0; i < 5; i++) {
            if (startCommand("startValve2")) {
                if (sender.send(new int[]{87, 0x06})) {
                    LOG.info("Отправлено команду \"должен работать только 2-й плунжер насоса HP0\" ...");
                    awaitResponse("startValve2");
                    if (!forceReading) {
                        LOG.error("Не удалось установить \"должен работать только 2-й плунжер насоса HP0\" ...");
                    }
                } else {
                    LOG.error("Не удалось отправить команду \"должен работать только 2-й плунжер насоса HP0\" ...");
                }
            } else {
                LOG.error("Не удалось отправить команду \"должен работать только 2-й плунжер насоса HP0\", система занята обработкой другой команды ...");
            }
            if (forceReading || !isConnected()) break;
        }
        return forceReading;
    }

    public final boolean stopPulses() {
        // Same retry pattern, with 33 as the second value and spoolReady as the result flag.
        spoolReady = false;
        for (int i = 0; i < 5; i++) {
            if (startCommand("stopPulseHP0")) {
                if (sender.send(new int[]{87, 33})) {
                    LOG.info("Отправлено команду \"выключить импульсы управления для НАСОСА HP0\" ...");
                    awaitResponse("stopPulseHP0");
                    if (!spoolReady) {
                        LOG.error("Не удалось установить \"выключить импульсы управления для НАСОСА HP0\" ...");
                    }
                } else {
                    LOG.error("Не удалось отправить команду \"выключить импульсы управления для НАСОСА HP0\" ...");
                }
            } else {
                LOG.error("Не удалось отправить команду \"выключить импульсы управления для НАСОСА HP0\", система занята обработкой другой команды ...");
            }
            if (spoolReady || !isConnected()) break;
        }
        return spoolReady;
    }

    /**
     * Запрашивает температуру тэна и вентилятора; при неудаче обнуляет оба значения.
     */
    public final boolean requestHeaterFanTemp() {
        dataValid = false;

        // Makes a single attempt with no retry loop, unlike the plunger and parameter commands.
        if (startCommand("checkParamTemp")) {
            if (sender.send(mode == 2 || mode == 3 ? new int[]{87, 0x98} : new int[]{87, 0x98})) {
                LOG.info("Отправлено запрос температуры тэна и вентилятора...");
                awaitResponse("checkParamTemp");
                if (!dataValid) {
                    LOG.error("Не удалось отправить запрос температуры тэна и вентилятора ...");
                }
            } else {
                LOG.error("Не удалось отправить запрос температуры тэна и вентилятора ...");
            }
        } else {
            LOG.error("Не удалось отправить запрос температуры тэна и вентилятора, система занята обработкой другой команды ...");
        }
        // Whichever step failed (busy, send, or no reply), both readings are set to 0 through
        // setTempHeater and setTempCooler.
        if (!dataValid) {
            setTempHeater(0);
            setTempCooler(0);
        }
        return dataValid;
    }

    /**
     * Отправляет параметры температуры тэна и вентилятора и ждёт подтверждения (до 5 попыток).
     *
     * @param heater значение для тэна
     * @param fan    значение для вентилятора
     * @return true при успехе, иначе false
     */
    public final boolean sendHeaterFanParams(int heater, int fan) {
        // When isPortReady is false, the method returns false before lengthError is cleared or any
        // attempt is made.
        if (!isPortReady()) return false;
        final int b1 = 0x66;
        final int b5 = 0x13;

        lengthError = false;
        for (int i = 0; i < 5; i++) {
            if (startCommand("sendParamTemp")) {
                // Five-value packet: b1, 0x98, heater, fan, b5. heater and fan are passed through
                // without any range check here.
                if (sender.send(new int[]{b1, 0x98, heater, fan, b5})) {
                    LOG.info("Отправлено команду установки парамеров температуры тэна и вентилятора...");
                    awaitResponse("sendParamTemp");
                    // In this method lengthError is the success flag, so true means the parameters
                    // were confirmed.
                    if (!lengthError) {
                        LOG.error("Не удалось отправить команду установки парамеров температуры тэна и вентилятора ...");
                    }
                } else {
                    LOG.error("Не удалось отправить команду установки парамеров температуры тэна и вентилятора ...");
                }
            } else {
                LOG.error("Не удалось отправить команду установки парамеров температуры тэна и вентилятора, система занята обработкой другой команды ...");
            }
            if (lengthError || !isConnected()) break;
        }
        return lengthError;
    }

    public final boolean resetController() {
        // Captures the field's value at entry so the finally block can restore suspension to
        // exactly this setting. The local variable shadows the field for the rest of the method.
        boolean autoRestart = this.autoRestart;
        crcError = false;
        clearTestState();
        sleepMs(1);

        try {
            // ждём снятия паузы
            while (paused) {
                // Sets suspension again on every 1 ms poll. There is no timeout, so the method
                // blocks for as long as paused stays true.
                setSuspended(true);
                sleepMs(1);
            }
            // The entry is placed before sending, so it already exists during the send. If the
            // send fails, it is discarded again.
            pendingCommands.put(47, new int[]{47});
            if (sender.send(new int[]{47})) {
                LOG.info("Отправлено команду \"Сброс контроллера\" ...");
                // Success here means only that the packet was sent. Unlike the other commands, no
                // reply is awaited and there is no retry.
                crcError = true;
            } else {
                discardTimedPacket(47);
                LOG.error("Не удалось отправить команду \"Сброс контроллера\" ...");
            }
        } finally {
            // Runs even if the wait or the send throws. It zeroes both ack timestamps, the heater
            // deadline and lastAckD, then restores suspension to the autoRestart value captured at
            // entry.
            lastAckA = 0L;
            heaterDeadline = 0;
            lastAckB = 0L;
            lastAckD = 0;
            setSuspended(autoRestart);
        }
        return crcError;
    }
}

/*
 * Sends single device queries and settings as five-number frames through the shared CommandSender
 * and reports whether the device acknowledged them. Every routine follows the same order: clear
 * its own flag, claim the command slot with startCommand under a name, send the frame, block in
 * awaitResponse under that same name, then read the flag again. A busy slot or a failed send only
 * logs and falls through to the retry check. Each routine returns its flag's final value, so
 * callers get false once the attempts run out.
 */
package app.device;

import java.util.LinkedList;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

// Pump request and command routines: each sends a query or setting to the
// device, waits for the answer and logs each outcome.
public final class PumpController extends Thread {
    public static final Logger LOG;
    /**
     * Closing number of every setting frame built here.
     */
    private static final int CMD_STOP = 19;
    /**
     * Opening number of every setting frame; the second number selects which setting is written.
     */
    private static final int CMD_ACTIVATE = 102;
    /**
     * Opening number of the pressure sensor query, always sent together with 29.
     */
    private static final int CMD_ALL_STATES = 86;
    /**
     * Shared by every routine; send returning false costs one attempt but does not end the loop.
     */
    public final CommandSender sender;
    private boolean ready;
    /**
     * Acknowledgement flag for requestPressure: cleared before the query and read after
     * awaitResponse, so it must become true while that wait runs.
     */
    private boolean homing;
    /**
     * Each of these flags belongs to one routine, which clears it before sending so that a true
     * left from an earlier call cannot pass for this call's answer.
     */
    private boolean engineFactorAcked;
    public boolean busy2;
    private boolean dutyEavAcked;
    private boolean dutyZmeAcked;
    /**
     * setFrequencyZme uses this as its acknowledgement flag, in the same way as the other flags.
     */
    private boolean forceAlarm;
    private boolean amperageEavAcked;
    private boolean amperageZmeAcked;
    boolean stopped;
    public int cycleCount;
    public int[] commandArgs = new int[0];
    public boolean busy3;
    /**
     * Cleared only when a ZME amperage setting is acknowledged, so entries gathered under the
     * previous limit are dropped.
     */
    public final LinkedList<Double> amperageHistory;

    static {
        LOG = LoggerFactory.getLogger(PumpController.class);
    }

    public final boolean requestPressure() {
        this.homing = false;

        // The bound attempt <= 0 allows exactly one pass, unlike the five-attempt loops below.
        for (int attempt = 0; attempt <= 0; ++attempt) {
            if (this.startCommand("checkPressureSensor")) {
                if (this.sender.send(new int[]{CMD_ALL_STATES, 29})) {
                    LOG.info("Отправлено запрос о датчике давления ...");
                    // Blocks until the wait ends; homing is read straight after to tell whether an
                    // answer came.
                    this.awaitResponse("checkPressureSensor");
                    if (!this.homing) {
                        LOG.error("Не удалось отправить запрос о датчике давления ...");
                    }
                } else {
                    LOG.error("Не удалось отправить запрос о датчике давления ...");
                }
            } else {
                LOG.error("Не удалось отправить запрос о датчике давления, система занята обработкой другой команды ...");
            }

            // With a single pass this check changes nothing, but it keeps the same exit rule as
            // the other loops.
            if (this.homing || !this.isConnected()) {
                break;
            }
        }

        // On no answer the stored sensor state is overwritten with {0, 0} through
        // setPressureSensor before false is returned.
        if (!this.homing) {
            this.setPressureSensor(new int[]{0, 0});
        }

        return this.homing;
    }

    public final boolean setEngineFactor(int factor) {
        // Checked once before the loop: if the port is not ready, no frame is sent, the flag is
        // left untouched and false is returned.
        if (!this.isPortReady()) {
            return false;
        }

        this.engineFactorAcked = false;
        // At most five attempts; a busy slot, a failed send or a missing answer each use up one.
        for (int i = 0; i < 5; ++i) {
            if (this.startCommand("sendEngineFactor")) {
                // ENGINE_FACTOR: [CMD_ACTIVATE, 154, 0, factor, CMD_STOP]
                if (this.sender.send(new int[]{CMD_ACTIVATE, 0x9A, 0, factor, CMD_STOP})) {
                    LOG.info("Отправлено комманду на установку коэффициента регулятора оборотов двигателя ...");
                    this.awaitResponse("sendEngineFactor");
                    if (!this.engineFactorAcked) {
                        LOG.error("Не удалось получить ответ на комманду на установки коэффициента регулятора оборотов двигателя ...");
                    }
                } else {
                    LOG.error("Не удалось отправить комманду на установку коэффициента регулятора оборотов двигателя ...");
                }
            } else {
                LOG.error("Не удалось отправить комманду на установку коэффициента регулятора оборотов двигателя, система занята обработкой другой команды ...");
            }
            // Stops on acknowledgement, or once the link is down, so a lost link ends the routine
            // after the current attempt rather than after all five.
            if (this.engineFactorAcked || !this.isConnected()) {
                break;
            }
        }

        return this.engineFactorAcked;
    }

    public final boolean setDutyEav(int duty) {
        // This routine has no port-ready check, unlike setEngineFactor, so it always tries to
        // claim the slot.
        this.dutyEavAcked = false;
        for (int i = 0; i < 5; ++i) {
            if (this.startCommand("sendDutyEAV")) {
                // EAV_DUTY: [CMD_ACTIVATE, 129, 0, duty, CMD_STOP]
                if (this.sender.send(new int[]{CMD_ACTIVATE, 0x81, 0, duty, CMD_STOP})) {
                    LOG.info("Отправлено команду \"установка скважности клапана-регулятора EAV\" ...");
                    this.awaitResponse("sendDutyEAV");
                    if (!this.dutyEavAcked) {
                        LOG.error("Не удалось установить скважность клапана-регулятора EAV ...");
                    }
                } else {
                    LOG.error("Не удалось отправить команду \"установка скважности клапана-регулятора EAV\" ...");
                }
            } else {
                LOG.error("Не удалось отправить команду \"установка скважности клапана-регулятора EAV\", система занята обработкой другой команды ...");
            }
            if (this.dutyEavAcked || !this.isConnected()) {
                break;
            }
        }

        return this.dutyEavAcked;
    }

    public final boolean setDutyZme(int duty) {
        this.dutyZmeAcked = false;
        for (int i = 0; i < 5; ++i) {
            if (this.startCommand("sendDutyZME")) {
                // ZME_DUTY: [CMD_ACTIVATE, 113, 0, duty, CMD_STOP]
                if (this.sender.send(new int[]{CMD_ACTIVATE, 0x71, 0, duty, CMD_STOP})) {
                    LOG.info("Отправлено команду \"установка скважности клапана-регулятора ZME\" ...");
                    this.awaitResponse("sendDutyZME");
                    if (!this.dutyZmeAcked) {
                        LOG.error("Не удалось установить скважность клапана-регулятора ZME ...");
                    }
                } else {
                    LOG.error("Не удалось отправить команду \"установка скважности клапана-регулятора ZME\" ...");
                }
            } else {
                LOG.error("Не удалось отправить команду \"установка скважности клапана-регулятора ZME\", система занята обработкой другой команды ...");
            }
            // The loop ends only on acknowledgement, so it makes all five attempts even while the
            // link is down, unlike the other routines.
            if (!this.dutyZmeAcked) continue;
            break;
        }

        return this.dutyZmeAcked;
    }

    public final boolean setFrequencyZme(int frequency) {
        // Cleared here so that only an answer to this frequency frame can make the method return
        // true.
        this.forceAlarm = false;
        for (int i = 0; i < 5; ++i) {
            if (this.startCommand("sendFrequencyZME")) {
                // ZME_FREQUENCY: [CMD_ACTIVATE, 114, frequency/256, frequency%256, CMD_STOP]
                if (this.sender.send(new int[]{CMD_ACTIVATE, 0x72, frequency / 256, frequency % 256, CMD_STOP})) {
                    LOG.info("Отправлено команду \"установка частоты клапана-регулятора ZME\" ...");
                    this.awaitResponse("sendFrequencyZME");
                    if (!this.forceAlarm) {
                        LOG.error("Не удалось установить частоту клапана-регулятора ZME ...");
                    }
                } else {
                    LOG.error("Не удалось отправить команду \"установка частоты клапана-регулятора ZME\" ...");
                }
            } else {
                LOG.error("Не удалось отправить команду \"установка частоты клапана-регулятора ZME\", система занята обработкой другой команды ...");
            }
            if (this.forceAlarm || !this.isConnected()) {
                break;
            }
        }

        return this.forceAlarm;
    }

    /**
     * Takes no argument: both data numbers in the frame are always 0.
     */
    public final boolean setAmperageEav() {
        this.amperageEavAcked = false;
        for (int i = 0; i < 5; ++i) {
            if (this.startCommand("sendAmperageEAV")) {
                // EAV_AMPERAGE_LIMIT: [CMD_ACTIVATE, 131, 0, 0, CMD_STOP]
                if (this.sender.send(new int[]{CMD_ACTIVATE, 0x83, 0, 0, CMD_STOP})) {
                    LOG.info("Отправлено команду \"установка тока клапана-регулятора EAV\" ...");
                    this.awaitResponse("sendAmperageEAV");
                    if (!this.amperageEavAcked) {
                        LOG.error("Не удалось установить ток клапана-регулятора EAV ...");
                    }
                } else {
                    LOG.error("Не удалось отправить команду \"установка тока клапана-регулятора EAV\" ...");
                }
            } else {
                LOG.error("Не удалось отправить команду \"установка тока клапана-регулятора EAV\", система занята обработкой другой команды ...");
            }
            if (this.amperageEavAcked || !this.isConnected()) {
                break;
            }
        }

        return this.amperageEavAcked;
    }

    public final boolean setAmperageZme(int amperage) {
        this.amperageZmeAcked = false;
        // Split in decimal, not in bytes, and only once, so every retry sends the same frame: 1234
        // gives 12 and 34, and 57 gives 0 and 57.
        int value1 = amperage / 100;
        int value2 = amperage % 100;
        for (int i = 0; i < 5; ++i) {
            if (this.startCommand("sendAmperageZME")) {
                // ZME_AMPERAGE_LIMIT: [CMD_ACTIVATE, 115, amperage/100, amperage%100, CMD_STOP]
                if (this.sender.send(new int[]{CMD_ACTIVATE, 0x73, value1, value2, CMD_STOP})) {
                    LOG.info("Отправлено команду \"установка тока клапана-регулятора ZME\" ...");
                    this.awaitResponse("sendAmperageZME");
                    if (!this.amperageZmeAcked) {
                        LOG.error("Не удалось установить ток клапана-регулятора ZME ...");
                    }
                } else {
                    LOG.error("Не удалось отправить команду \"установка тока клапана-регулятора ZME\" ...");
                }
            } else {
                LOG.error("Не удалось отправить команду \"установка тока клапана-регулятора ZME\", система занята обработкой другой команды ...");
            }
            // The history is cleared only on success, before leaving; a failed setting leaves it
            // as it was.
            if (this.amperageZmeAcked) {
                this.amperageHistory.clear();
                break;
            }
            // Checked after the success test, so an acknowledged attempt always clears the history
            // even if the link drops at that moment.
            if (!this.isConnected()) {
                break;
            }
        }

        return this.amperageZmeAcked;
    }
}

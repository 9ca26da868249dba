package app.device;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import app.ui.SwingHelper;

/**
 * Each setter clears its acknowledgement flag and then makes up to five attempts. In each attempt
 * it asks startCommand for a named command, writes a short int frame through sender and waits with
 * awaitResponse under the same name. The method returns the flag's value after the loop.
 */
public final class PumpController extends Thread {
    public static final Logger LOG = LoggerFactory.getLogger(PumpController.class);
    private final int[] frame = {0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00};

    /**
     * A false return from write counts as a failed attempt, and the loop moves on to the next try.
     */
    public final FrameLink sender;
    public boolean active2 = false;
    public boolean busy2 = false;
    public int cycleCount = 0;
    private boolean workCyclesAcknowledged;
    private boolean frequencyAcknowledged;
    private boolean frequency2Acknowledged;

    /**
     * Установка количества рабочих впрысков, до пяти попыток.
     */
    public final boolean setWorkCycles(Integer control) {
        // Cleared first so that a true left over from an earlier call cannot count as success for
        // this one.
        workCyclesAcknowledged = false;
        if (control == null) {
            LOG.error("Неверное значение количества рабочих впрысков!! {}", control);
            setLastError("Неверное значение количества рабочих впрысков!");
            return false;
        } else {
            // The frame carries a one-based position in SwingHelper.timeSteps rather than the
            // count itself. If control sits at index 2, the command byte is 3. A value missing
            // from the list gives 0 or less and is rejected before anything is sent.
            int command = SwingHelper.indexOfItem(SwingHelper.timeSteps, control) + 1;
            if (command <= 0) {
                LOG.error("Неверное значение количества рабочих впрысков!!", control);
                setLastError("Неверное значение количества рабочих впрысков!");
                return false;
            } else {
                // A refused command, a failed write or a missing acknowledgement each only record
                // an error, and the loop goes on to the next attempt.
                for (int i = 0; i < 5; i++) {
                    if (startCommand("sendWorkCycles")) {
                        int ff = 0x43;
                        if (sender.write(new int[]{ff, command})) {
                            LOG.info("Отправлено запрос установки количества рабочих впрысков. ...");
                            awaitResponse("sendWorkCycles");
                            if (!workCyclesAcknowledged) {
                                LOG.error("Не удалось отправить запрос установки количества рабочих впрысков...");
                                setLastError("Не удалось отправить запрос установки количества рабочих впрысков...");
                            } else {
                                // Receives the requested count rather than the index sent in the
                                // frame, and runs only after an acknowledged attempt.
                                setTestPulse(control);
                            }
                        } else {
                            LOG.error("Не удалось отправить запрос установки количества рабочих впрысков...");
                            setLastError("Не удалось отправить запрос установки количества рабочих впрысков...");
                        }
                    } else {
                        LOG.error("Не удалось отправить запрос установки количества рабочих впрысков, система занята обработкой другой команды ...");
                        setLastError("Не удалось отправить запрос установки количества рабочих впрысков, система занята обработкой другой команды ...");
                    }
                    // Retrying stops on success and also once the link reports no connection,
                    // instead of using up the remaining attempts.
                    if (workCyclesAcknowledged || !isConnected()) {
                        break;
                    }
                }
                return workCyclesAcknowledged;
            }
        }
    }

    public final boolean setFrequency(Integer control) {
        frequencyAcknowledged = false;
        if (control == null) {
            LOG.error("Неверное значение частоты впрысков! {}", control);
            return false;
        }
        // Подбор ближайшего сверху поддерживаемого значения частоты
        int voltage = control;
        // Counts upward to the first value listed in voltageValuesExt, stopping at 2000. A request
        // of 1500, with 1600 as the next listed value, sends 1600. With no listed value below 2000
        // the count ends at 2000, or stays as given if already at or above it, and the lookup
        // below decides.
        while (voltage < 2000) {
            if (SwingHelper.indexOfItem(SwingHelper.voltageValuesExt, voltage) >= 0) {
                break;
            }
            voltage++;
        }
        LOG.info("Частота: задана {}, отправлена {}", control, voltage);
        // One-based index, as in setWorkCycles. Zero or less means the rounded value is not in the
        // list.
        int frequencyValue = SwingHelper.indexOfItem(SwingHelper.voltageValuesExt, voltage) + 1;
        if (frequencyValue <= 0) {
            LOG.error("Неверное значение частоты впрысков!", voltage);
            setLastError("Неверное значение частоты впрысков!");
            return false;
        }
        for (int i = 0; i < 5; i++) {
            if (startCommand("sendFrequency")) {
                int ff = 0x44;
                if (sender.write(new int[]{ff, frequencyValue})) {
                    LOG.info("Отправлено запрос установки частоты впрысков. ...");
                    boolean resp1 = awaitResponse("sendFrequency");
                    if (resp1) {
                        if (frequencyAcknowledged) {
                            // The setpoint recorded is the rounded value that was sent, which may
                            // differ from control.
                            updateSetpoint(voltage);
                        }
                    } else {
                        LOG.error("Не удалось отправить запрос установки частоты впрысков. ...");
                        setLastError("Не удалось отправить запрос установки частоты впрысков.");
                    }
                } else {
                    LOG.error("Не удалось отправить запрос установки частоты впрысков. ...");
                    setLastError("Не удалось отправить запрос установки частоты впрысков.");
                }
            } else {
                LOG.error("Не удалось отправить запрос установки частоты впрысков, система занята обработкой другой команды ...");
                setLastError("Не удалось отправить запрос установки частоты впрысков, система занята обработкой другой команды ...");
            }
            if (frequencyAcknowledged || !isConnected()) {
                break;
            }
        }
        return frequencyAcknowledged;
    }

    public final boolean setFrequencyV2(Integer control) {
        // Below this timestamp the request goes through setFrequency and its list lookup instead
        // of this raw-value frame.
        if (getTimestamp() < 20161101000L) return setFrequency(control);
        frequency2Acknowledged = false;
        for (int i = 0; i < 5; i++) {
            if (startCommand("sendFrequency2")) {
                // Sends the value itself split into high and low bytes, so 1500 goes out as 5 and
                // 220. No rounding against a list happens here.
                int[] data = {0x66, 0x44, control / 256, control % 256, 0x13};
                if (sender.write(data)) {
                    LOG.info("Отправлено запрос установки частоты впрысков. ...");
                    boolean resp1 = awaitResponse("sendFrequency2");
                    if (resp1) {
                        if (frequency2Acknowledged) {
                            // Unlike setFrequency, the setpoint recorded is exactly the requested
                            // value.
                            updateSetpoint(control);
                        }
                    } else {
                        LOG.error("Не удалось отправить запрос установки частоты впрысков. ...");
                        setLastError("Не удалось отправить запрос установки частоты впрысков.");
                    }
                } else {
                    LOG.error("Не удалось отправить запрос установки частоты впрысков. ...");
                    setLastError("Не удалось отправить запрос установки частоты впрысков.");
                }
            } else {
                LOG.error("Не удалось отправить запрос установки частоты впрысков, система занята обработкой другой команды ...");
                setLastError("Не удалось отправить запрос установки частоты впрысков, система занята обработкой другой команды ...");
            }
            // Same exit rule as the other setters: an acknowledgement or a lost connection ends
            // the retries.
            if (frequency2Acknowledged || !isConnected()) {
                break;
            }
        }
        return frequency2Acknowledged;
    }
}

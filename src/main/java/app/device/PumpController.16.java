/*
 * Builds fixed-length int command frames for the pump and sends them through a CommandSender,
 * trying each command up to five times. Each command method first clears its own result flag
 * (finished, holdInput or startInput). It then calls startCommand with a command name, sends the
 * frame, calls awaitResponse with the same name and reads the flag back. A retry loop ends early
 * on success or when isConnected returns false. Failures are logged and passed to setLastError,
 * and the two test-setup methods also append the message to a caller's StringBuilder, separated by
 * <br>.
 */
package app.device;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import app.ui.SwingHelper;

public final class PumpController extends Thread {
    public static final Logger LOG = LoggerFactory.getLogger(PumpController.class);

    /**
     * Every frame goes out through send, and a false result counts as a failed attempt that the
     * retry loop repeats.
     */
    public final CommandSender sender;

    public boolean active = false;

    public boolean ready = false;

    /**
     * While true, sendBaseParams waits before building its frame, calling setSuspended(true) and
     * sleeping 1 ms per turn.
     */
    public boolean paused = false;

    public boolean started = false;

    public int cycleCount = 0;

    // результат последней команды установки длинны импульса
    private boolean finished;

    // результат последней команды общих установок теста
    private boolean holdInput = false;

    // результат последней команды переменных установок теста
    private boolean startInput = false;

    /**
     * Starts empty and is read back into the caller's buffer right after setLastError in the two
     * test-setup methods.
     */
    private String lastError = "";

    public Integer minValue;

    /**
     * Returns true only when finished is true after an attempt, and only then is the value passed
     * to setTestDuration; a null value fails at once without sending.
     */
    public final boolean setDuration(Integer v) {
        // Cleared first so that a true left over from an earlier command is not read as this
        // command's success.
        finished = false;
        if (v == null) {
            LOG.error("Неверное значение длинны импульса управления форсункой! {}",
                    v);
            this.setLastError("Неверное значение длинны импульса управления форсункой!");
            return false;
        }
        // повторяем попытку при неудаче до 5 раз
        for (int i = 0; i < 5; i++) {
            if (startCommand("sendDuration")) {
                // The duration goes out in units of 5 as a high byte and a low byte, so v=1000
                // gives 200, sent as 0 and 200, and v=2000 gives 400, sent as 1 and 144.
                int[] a = new int[]{'l', v/5/256, v/5%256, 0x13};
                if (sender.send(a)) {
                    LOG.info("Отправлено запрос установки длинны импульса управления форсункой. ...");
                    awaitResponse("sendDuration");
                    if (finished) {
                        this.setTestDuration(v);
                    } else {
                        LOG.error("Не удалось отправить запрос установки длинны импульса " +
                                "управления форсункой. ...");
                        this.setLastError("Не удалось отправить запрос установки длинны импульса " +
                                "управления форсункой. ...");
                    }
                } else {
                    LOG.error("Не удалось отправить запрос установки длинны импульса " +
                            "управления форсункой. ...");
                    this.setLastError("Не удалось отправить запрос установки длинны импульса " +
                            "управления форсункой. ...");
                }
            } else {
                LOG.error("Не удалось отправить запрос установки длинны импульса " +
                        "управления форсункой, система занята обработкой другой команды ...");
                this.setLastError("Не удалось отправить запрос установки длинны импульса " +
                        "управления форсункой, система занята обработкой другой команды ...");
            }
            // Stops retrying on success or on a lost connection; otherwise the loop tries again,
            // up to five times.
            if (finished || !isConnected()) return finished;
        }
        return finished;
    }

    public final boolean sendBaseParams(StringBuilder buf, Integer forsunka, Integer fuelType, Integer cycleQuantity,
                                          Integer in, Integer injectorSize, Integer diesel, Integer frequency) {
        String[] forsunki = {"???", "BOSCH", "DELPHI", "PIEZO", "DENSO"};
        // Blocks the calling thread for as long as paused stays true, before any flag is touched
        // or any frame is built.
        while (paused) {
            setSuspended(true);
            sleepMs(1);
        }
        holdInput = false;
        // Bytes 7 and 8 are never filled and stay 0, and the last byte is the same 0x13 that ends
        // the other frames.
        int[] a = new int[]{0x60, 0, 0, 0, 0, 0, 0, 0, 0, 0x13};
        // Fuel type 1 or injector kind 3 forces code 3 without the manufacturer lookup.
        if (fuelType.intValue() == 1 || forsunka.intValue() == 3) {
            a[1] = 3;
        } else {
            a[1] = SwingHelper.indexOfItem(forsunki, SwingHelper.manufacturers[forsunka.intValue()]);
            // Index 0 is the "???" entry and -1 means the name is not in the list, so both are
            // rejected.
            if (a[1] <= 0) {
                LOG.error("Неверно указано тип форсунки! {}", forsunka);
                this.setLastError("Неверно указано тип форсунки !");
                if (buf.length() > 0) {
                    buf.append("<br>");
                }
                buf.append(lastError);
                return false;
            }
        }
        // Zero or negative opening type rejects the whole command before anything is sent.
        a[2] = cycleQuantity;
        if (a[2] <= 0) {
            LOG.error("Неверное значение - тип открытия {}", cycleQuantity);
            this.setLastError("Неверное значение - тип открытия!");
            if (buf.length() > 0) {
                buf.append("<br>");
            }
            buf.append(lastError);
            return false;
        }
        a[3] = injectorSize;
        a[4] = in;
        a[5] = diesel;
        // ближайшая допустимая частота не меньше заданной
        int m = frequency.intValue();
        // Scans upward to 1999 for the first value in frequencyValues, so if the list holds 50 and
        // 100, an input of 60 becomes 100; if nothing matches, m ends at 2000.
        for (; m < 2000; m++) {
            if (SwingHelper.indexOfItem(SwingHelper.frequencyValues, Integer.valueOf(m)) >= 0) {
                break;
            }
        }
        // Sends a 1-based list position, so a missing value gives 0 and is rejected below.
        a[6] = SwingHelper.indexOfItem(SwingHelper.frequencyValues, Integer.valueOf(m)) + 1;
        if (a[6] <= 0) {
            LOG.info("Неверно указано частоту впрысков {}({})", frequency, a[6]);
            buf.append("Неверно указано частоту впрысков!");
            return false;
        }
        for (int i = 0; i < 5; i++) {
            // Cleared on every attempt, so the buffer holds only the errors of the last attempt.
            buf.setLength(0);
            if (startCommand("sendBaseParamTestPlan")) {
                if (sender.send(a)) {
                    LOG.info("Отправлено команду общих установок теста. ...");
                    // Returns at once when awaitResponse reports true, giving whatever holdInput
                    // holds then.
                    if (awaitResponse("sendBaseParamTestPlan"))
                        return holdInput;
                    else {
                        LOG.error("Не удалось отправить команду общих установок теста.");
                        this.setLastError("Не удалось отправить команду общих установок теста.");
                        if (buf.length() > 0) {
                            buf.append("<br>");
                        }
                        buf.append(lastError);
                    }
                } else {
                    LOG.error("Не удалось отправить команду общих установок теста.");
                    this.setLastError("Не удалось отправить команду общих установок теста.");
                    if (buf.length() > 0) {
                        buf.append("<br>");
                    }
                    buf.append(lastError);
                }
            } else {
                LOG.error("Не удалось отправить команду общих установок теста, система занята обработкой другой команды ...");
                this.setLastError("Не удалось отправить команду общих установок теста, система занята обработкой другой команды.");
                if (buf.length() > 0) {
                    buf.append("<br>");
                }
                buf.append(lastError);
            }
            if (this.holdInput || !isConnected()) {
                return holdInput;
            }
        }
        return holdInput;
    }

    public final boolean sendVarParams(StringBuilder buf, Double delta, Integer frequency2, Integer startPF, Integer noMinPF,
                                         Integer I4) {
        startInput = false;
        int[] a;
        (a = new int[]{0x61, 0, 0, 0, 0, 0, 0, 0, 0, 0x13})[1] = frequency2.intValue() / 10;
        // Same high and low split in units of 5 as the duration frame, so 1000 gives 0 and 200.
        a[2] = startPF.intValue() / 5 / 256;
        a[3] = startPF.intValue() / 5 % 256;
        // A zero start value is sent as 0 and 100 rather than 0 and 0.
        if (startPF.intValue() == 0) a[3] = 100;
        a[4] = noMinPF;
        // Sends the 1-based position of the getSampleDelay result in timeSteps.
        a[5] = SwingHelper.indexOfItem(SwingHelper.timeSteps, Integer.valueOf(getSampleDelay(delta.doubleValue()))) + 1;
        a[6] = I4;
        for (int i = 0; i < 5; i++) {
            buf.setLength(0);
            if (startCommand("sendVarParamTestPlan")) {
                if (sender.send(a)) {
                    LOG.info("Отправлено команду общих установок теста. ...");
                    awaitResponse("sendVarParamTestPlan");
                    // Unlike sendBaseParams, the awaitResponse result is ignored here, and only
                    // startInput decides success.
                    if (!startInput) {
                        LOG.error("Не удалось отправить команду переременных установок теста.");
                        this.setLastError("Не удалось отправить команду переременных установок теста.");
                        if (buf.length() > 0) {
                            buf.append("<br>");
                        }
                        buf.append(lastError);
                    }
                } else {
                    LOG.error("Не удалось отправить команду переременных установок теста.");
                    this.setLastError("Не удалось отправить команду переременных установок теста.");
                    if (buf.length() > 0) {
                        buf.append("<br>");
                    }
                    buf.append(lastError);
                }
            } else {
                LOG.error("Не удалось отправить команду переременных установок теста, система занята обработкой другой команды ...");
                this.setLastError("Не удалось отправить команду переременных установок теста, система занята обработкой другой команды.");
                if (buf.length() > 0) {
                    buf.append("<br>");
                }
                buf.append(lastError);
            }
            // Same exit rule as the other commands: stop on success or disconnection, else retry
            // up to five times.
            if (startInput || !isConnected()) {
                return startInput;
            }
        }
        return startInput;
    }

}

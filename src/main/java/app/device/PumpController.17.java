/*
 * Sends two-value commands to a device through CommandSender and reports whether each one was
 * confirmed. Each operation clears its own confirmation flag, maps its argument to a code, and
 * asks startCommand for a slot under a command name. It then sends {opcode, code}, calls
 * awaitResponse and reads the flag back. Three operations retry up to five times and stop early
 * once confirmed or when isConnected turns false. The air-gap measurement makes a single attempt
 * with a longer response timeout. Failures are logged and written either into the caller's
 * StringBuilder or to setLastError.
 */
package app.device;
import java.util.concurrent.atomic.AtomicInteger;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class PumpController extends Thread {

    public static final Logger LOG = LoggerFactory.getLogger(PumpController.class);

    /** Сколько максимум ждём подтверждение, мс. */
    private final AtomicInteger responseTimeout = new AtomicInteger(1000);

    public final CommandSender sender;
    public boolean paused = false;

    private boolean ready = false;
    private boolean powerOk = false;                // подтверждение регистра напряжения
    private boolean pressureAcked = false;          // подтверждение регистра давления
    private boolean alarmInput = false;             // подтверждение режима управления давлением
    private boolean injectorStateOk = false;        // подтверждение замера зазора форсунки
    public boolean busy3 = false;

    public double dutyValue = 0;

    /**
     * Four entries, each -1 until written.
     */
    public int[] axisPosition = {-1, -1, -1, -1};
    public int[] axisSpeed = {0, 0, 0, 0};

    /**
     * Sends value under opcode 0x4A and returns powerOk. stringBuilder ends holding only the last
     * attempt's error text, and is empty on success. value must not be null, because it is unboxed
     * into the int command array.
     */
    public final boolean sendPowerRegister(
            StringBuilder stringBuilder,
            Integer value
    ) {
        // Cleared first so that a confirmation left over from an earlier call cannot make this
        // call succeed.
        powerOk = false;
        int retry = 0;
        int maxRetry = 5;
        while (retry < maxRetry) {
            // Emptied on every attempt, so messages from earlier failed attempts do not pile up.
            stringBuilder.setLength(0);
            if (startCommand("sendPowerInjector")) {
                int[] command = {0X4A, value};
                if (sender.send(command)) {
                    LOG.info("Отправлено команду \"регистра напряжения ПЬЕЗО\" ...");
                    awaitResponse("sendPowerInjector");
                    if (!powerOk) {
                        LOG.error("Не удалось установить регистра напряжение ПЬЕЗО ...");
                        stringBuilder.append(
                                "Не удалось установить регистра напряжение ПЬЕЗО"
                        );
                    }
                } else {
                    LOG.error("Не удалось отправить команду \"установка регистра напряжения ПЬЕЗО\" ...");
                    stringBuilder.append(
                            "Не удалось отправить команду \"установка регистра напряжения ПЬЕЗО\""
                    );
                }
            } else {
                LOG.error(
                        "Не удалось отправить команду \"установка регистра напряжения ПЬЕЗО\""
                                + ", система занята обработкой другой команды ..."
                );
                stringBuilder.append(
                        "Не удалось отправить команду \"установка регистра напряжения ПЬЕЗО\""
                                + ", система занята обработкой другой команды ..."
                );
            }
            // setTestPowerInjector is called only after a confirmed attempt; a failed run of five
            // attempts never calls it.
            if (powerOk) {
                setTestPowerInjector(value);
                break;
            }
            // A lost connection ends the loop at once instead of spending the remaining attempts.
            if (!isConnected())
                break;
            retry++;
        }
        return powerOk;
    }

    /**
     * Установить диапазон датчика давления.
     */
    public final boolean setPressureSensorRange(int maxPressure) {
        // Returns false before the flag is reset or anything is sent.
        if (!isPortReady()) return false;
        pressureAcked = false;
        // Unlisted pressures fall back to 0x14, the same code as 1800. For example, 2000 maps to
        // 0x15, while 1900 maps to 0x14.
        int value = 0x14; // default
        if (maxPressure == 1500) value = 0x11;
        else if (maxPressure == 1600) value = 0x12;
        else if (maxPressure == 1700) value = 0x13;
        else if (maxPressure == 1800) value = 0x14;
        else if (maxPressure == 2000) value = 0x15;
        else if (maxPressure == 2400) value = 0x16;
        else if (maxPressure == 3200) value = 0x17;

        int retry = 0;
        int maxRetry = 5;
        while (retry < maxRetry) {
            if (startCommand("sendPressureSensor")) {
                int[] command = {0X56, value};
                if (sender.send(command)) {
                    LOG.info("Отправлено запрос установки давления датчика...");
                    awaitResponse("sendPressureSensor");
                    if (!pressureAcked) {
                        LOG.error("Не удалось отправить запрос установки давления датчика...");
                        setLastError("Не удалось отправить запрос установки давления датчика...");
                    }
                } else {
                    LOG.error("Не удалось отправить запрос установки давления датчика...");
                    setLastError("Не удалось отправить запрос установки давления датчика...");
                }
            } else {
                LOG.error("Не удалось отправить запрос установки давления датчика, система занята обработкой другой команды ...");
                setLastError("Не удалось отправить запрос установки давления датчика, система занята обработкой другой команды ...");
            }
            // Stops after the first confirmed attempt or a dropped connection; otherwise up to
            // five attempts are made.
            if (pressureAcked || !isConnected())
                break;
            retry++;
        }
        return pressureAcked;
    }

    /**
     * Установить режим управления давлением.
     */
    public final boolean setPressureControlMode(int mode) {
        alarmInput = false;
        // Cleared before mode is checked, so even a rejected mode leaves the stored test pressure
        // control at null.
        setTestPressureControl(null);
        int value = 0x00;
        // Only modes 1 to 3 are accepted: mode 2 sends 0x02. Any other mode returns false with no
        // command sent and no retry.
        if (mode == 1) value = 0x01;
        else if (mode == 2) value = 0x02;
        else if (mode == 3) value = 0x03;
        else return alarmInput;
        int retry = 0;
        int maxRetry = 5;
        while (retry < maxRetry) {
            if (startCommand("sendPressureControl")) {
                int[] command = {0X56, value};
                if (sender.send(command)) {
                    LOG.info("Отправлено комманду установки режима управления давлением...");
                    awaitResponse("sendPressureControl");
                    if (!alarmInput) {
                        LOG.error("Не удалось отправить комманду установки режима управления давлением...");
                        setLastError("Не удалось отправить комманду установки режима управления давлением...");
                    } else {
                        // The mode is recorded only once the device confirms it.
                        setTestPressureControl(mode);
                    }
                } else {
                    LOG.error("Не удалось отправить комманду установки режима управления давлением...");
                    setLastError("Не удалось отправить комманду установки режима управления давлением...");
                }
            } else {
                LOG.error("Не удалось отправить комманду установки режима управления давлением, система занята обработкой другой команды ...");
                setLastError("Не удалось отправить комманду установки режима управления давлением, система занята обработкой другой команды ...");
            }
            if (alarmInput || !isConnected())
                break;
            retry++;
        }
        return alarmInput;
    }

    /**
     * Измерить воздушный зазор форсунки.
     */
    public final boolean measureAirGap(int mode) {
        // Reset before mode is checked, so an unknown mode returns false.
        injectorStateOk = false;
        int value = 0x41;
        // Mode n for n from 1 to 4 maps to 0x40 + n; for example, mode 3 sends 0x43. An unknown
        // mode returns before the timeout is changed.
        if (mode == 1) value = 0x41;
        else if (mode == 2) value = 0x42;
        else if (mode == 3) value = 0x43;
        else if (mode == 4) value = 0x44;
        else return injectorStateOk;
        // замер идёт дольше обычного — на время команды увеличиваем ожидание ответа
        responseTimeout.set(5000);
        // Only one attempt is made here, unlike the retrying setters above.
        try {
            if (startCommand("sendInjectorState")) {
                int[] command = {0X56, value};
                if (sender.send(command)) {
                    LOG.info("Отправлено комманду замера воздушного зазора форсунки...");
                    awaitResponse("sendInjectorState");
                    if (!injectorStateOk) {
                        LOG.error("Не удалось отправить комманду замера воздушного зазора форсунки...");
                        setLastError("Не удалось отправить комманду замера воздушного зазора форсунки...");
                    }
                } else {
                    LOG.error("Не удалось отправить комманду замера воздушного зазора форсунки...");
                    setLastError("Не удалось отправить комманду замера воздушного зазора форсунки...");
                }
            } else {
                LOG.error("Не удалось отправить комманду замера воздушного зазора форсунки, система занята обработкой другой команды ...");
                setLastError("Не удалось отправить комманду замера воздушного зазора форсунки, система занята обработкой другой команды ...");
            }
        } finally {
            // Runs even if the send or the wait throws, so the timeout is always set back to 1000
            // ms.
            responseTimeout.set(1000);
        }
        return injectorStateOk;
    }
}

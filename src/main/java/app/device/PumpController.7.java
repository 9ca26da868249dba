/*
 * Drives a pump unit over a command channel. Each public method clears a result flag, asks
 * startCommand for a slot under a command name, and sends a short int frame through sender. It
 * then waits through awaitResponse under that same name and returns the flag. None of these
 * methods sets a flag to true, so success depends on the flag changing while awaitResponse runs.
 * Most methods retry up to five times and stop early on success or when isConnected reports false,
 * while the two valve-time queries try once; failures are logged, never thrown.
 */
package app.device;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class PumpController extends Thread {

    public static final Logger LOG = LoggerFactory.getLogger(PumpController.class);
    /**
     * Every frame goes out through this sender; when send returns false the attempt counts as
     * failed and no reply is awaited.
     */
    public final CommandSender sender;
    /**
     * Per-request result flags; each is reset at the start of its method and read only after
     * awaitResponse returns.
     */
    private boolean eavCheckOk;
    private boolean zmeCheckOk;
    private boolean angleSetOk = false;
    private boolean angle1CheckOk;
    private boolean angle2CheckOk;

    /**
     * manualMode and autoMode also serve as the result flags of startPulseControl and
     * closeBothValves respectively.
     */
    private boolean manualMode = false;
    private boolean autoMode = false;
    public boolean busy3 = false;

    public int[] axisSpeed = {0, 0, 0, 0};
    public int[] amperages = {0, 0, 0, 0};
    public int[] axisStatus = {0, 0, 0, 0, 0, 0, 0, 0};
    public int[] angleBuffer = new int[8];
    public Integer[] angleCache = {0, 0, 0, 0, 0, 0, 0, 0};

    public double realPressure = 0;
    public double lastValue = 0;
    public double heaterTemp = 0;

    public final boolean checkEavFrequency() { // Проверка частоты клапана-регулятора EAV
        // Cleared before the loop so that a true left over from an earlier call cannot be taken as
        // this call's success.
        eavCheckOk = false;
        // At most five attempts; an attempt fails when startCommand refuses because the system is
        // busy, when send returns false, or when the flag is still false after awaitResponse.
        for (int i = 0; i < 5; i++) {
            if (startCommand("checkFrequencyEAV")) {
                if (sender.send(new int[] {'W', 0x82})) {
                    LOG.info("Отправлено запрос  частоты клапана-регулятора EAV ...");
                    awaitResponse("checkFrequencyEAV");
                    if (!eavCheckOk) {
                        LOG.error("Не удалось отправить частоты скважности клапана-регулятора EAV ...");
                    }
                } else {
                    LOG.error("Не удалось отправить частоты скважности клапана-регулятора EAV ...");
                }
            } else {
                LOG.error("Не удалось отправить запрос частоты клапана-регулятора EAV, система занята обработкой другой команды ...");
            }
            if (eavCheckOk) break;
            // Runs only after a failed attempt and before the connection check, so it also runs
            // after the fifth failure and when the link has just dropped.
            setFrequencyEAV(0);
            // A lost link ends the call at once instead of burning the remaining attempts.
            if (!isConnected()) break;
        }
        return eavCheckOk;
    }

    public final boolean checkZmeFrequency() { // Проверка частоты клапана-регулятора ZME
        zmeCheckOk = false;
        // Same retry scheme as checkEavFrequency, with its own command name, frame and flag, and
        // setFrequencyZME(0) between failed attempts.
        for (int i = 0; i < 5; i++) {
            if (startCommand("checkFrequencyZME")) {
                if (sender.send(new int[] {'W', 'r'})) {
                    LOG.info("Отправлено запрос  частоты клапана-регулятора ZME ...");
                    awaitResponse("checkFrequencyZME");
                    if (!zmeCheckOk) {
                        LOG.error("Не удалось отправить частоты скважности клапана-регулятора ZME ...");
                    }
                } else {
                    LOG.error("Не удалось отправить частоты скважности клапана-регулятора ZME ...");
                }
            } else {
                LOG.error("Не удалось отправить запрос частоты клапана-регулятора ZME, система занята обработкой другой команды ...");
            }
            if (zmeCheckOk) break;
            setFrequencyZME(0);
            if (!isConnected()) break;
        }
        return zmeCheckOk;
    }

    public final boolean setPumpAngle(int value) { // Задание угла налива для насоса HP0 в градусах
        angleSetOk = false;
        int angleNumber = 19;
        // Shifting left by 8 puts value in the high byte, so the frame's two data fields come out
        // as value and 0; for example 45 gives 11520, 11520 / 256 = 45 and 11520 % 256 = 0.
        int dataValue = value << 8;
        for (int i = 0; i < 5; i++) {
            if (startCommand("sendAngle1")) {
                // Five-field frame: the command char, a subcommand, the high and low data bytes,
                // and angleNumber, which is always 19 here.
                if (sender.send(new int[] {'f', 0xbb, (dataValue / 256), (dataValue % 256), angleNumber})) {
                    LOG.info("Отправлено команду \"задание угла налива для насоса HP0 в градусах\" ...");
                    awaitResponse("sendAngle1");
                    if (!angleSetOk) {
                        LOG.error("Не удалось установить \"задание угла налива для насоса HP0 в градусах\" ...");
                    }
                } else {
                    LOG.error("Не удалось отправить команду \"задание угла налива для насоса HP0 в градусах\" ...");
                }
            } else {
                LOG.error("Не удалось отправить команду \"задание угла налива для насоса HP0 в градусах\", система занята обработкой другой команды ...");
            }
            // Unlike the frequency checks, nothing is reset between failed attempts; the loop only
            // retries or stops.
            if (angleSetOk) break;
            if (!isConnected()) break;
        }
        return angleSetOk;
    }

    public final boolean checkValveTime120() { // Запрос времени поворота вала на 120 градусов для насоса HP0
        angle1CheckOk = false;
        // Single attempt with no retry, so one busy refusal or send failure makes this return
        // false.
        if (startCommand("checkAngle1")) {
            if (sender.send(new int[] {'W', 0xb1})) {
                LOG.info("Отправлено запрос времени поворота вала на 120 градусов для НАСОСА HP0...");
                awaitResponse("checkAngle1");
                if (!angle1CheckOk) {
                    LOG.error("Не удалось отправить запрос времени поворота вала на 120 градусов для НАСОСА HP0 ...");
                }
            } else {
                LOG.error("Не удалось отправить запрос времени поворота вала на 120 градусов для НАСОСА HP0 ...");
            }
        } else {
            LOG.error("Не удалось отправить запрос времени поворота вала на 120 градусов для НАСОСА HP0, система занята обработкой другой команды ...");
        }
        return angle1CheckOk;
    }

    public final boolean checkValveTime1() { // Запрос времени поворота вала на 1 градус для насоса HP0
        angle2CheckOk = false;
        // Same single-attempt pattern as checkValveTime120, with its own command name, subcommand
        // byte and flag.
        if (startCommand("checkAngle2")) {
            if (sender.send(new int[] {'W', 0xb2})) {
                LOG.info("Отправлено запрос времени поворота вала на 1 градус для НАСОСА HP0...");
                awaitResponse("checkAngle2");
                if (!angle2CheckOk) {
                    LOG.error("Не удалось отправить запрос времени поворота вала на 1 градус для НАСОСА HP0 ...");
                }
            } else {
                LOG.error("Не удалось отправить запрос времени поворота вала на 1 градус для НАСОСА HP0 ...");
            }
        } else {
            LOG.error("Не удалось отправить запрос времени поворота вала на 1 градус для НАСОСА HP0, система занята обработкой другой команды ...");
        }
        return angle2CheckOk;
    }

    public final boolean startPulseControl() { // Включить импульсы управления насоса HP0
        // manualMode is this method's success flag, so a failed call leaves it false even if
        // pulses were on before.
        manualMode = false;
        for (int i = 0; i < 5; i++) {
            if (startCommand("startPulseHP0")) {
                if (sender.send(new int[] {'W', 0x20})) {
                    LOG.info("Отправлено команду \"включить импульсы управления для НАСОСА HP0\" ...");
                    awaitResponse("startPulseHP0");
                    if (!manualMode) {
                        LOG.error("Не удалось установить \"включить импульсы управления для НАСОСА HP0\" ...");
                    }
                } else {
                    LOG.error("Не удалось отправить команду \"включить импульсы управления для НАСОСА HP0\" ...");
                }
            } else {
                LOG.error("Не удалось отправить команду \"включить импульсы управления для НАСОСА HP0\", система занята обработкой другой команды ...");
            }
            if (manualMode) break;
            if (!isConnected()) break;
        }

        return manualMode;
    }

    public final boolean closeBothValves() { // Отключение обоих плунжеров насоса HP0
        // autoMode is this method's success flag and stays false unless it is set during
        // awaitResponse for stopValve.
        autoMode = false;
        for (int i = 0; i < 5; i++) {
            if (startCommand("stopValve")) {
                // The plain int 4 is the subcommand, sent as the second field after the command
                // char.
                if (sender.send(new int[] {'W', 4})) {
                    LOG.info("Отправлено команду \"откл. обеих плунжеров насоса HP0\" ...");
                    awaitResponse("stopValve");
                    if (!autoMode) {
                        LOG.error("Не удалось установить \"откл. обеих плунжеров насоса HP0\" ...");
                    }
                } else {
                    LOG.error("Не удалось отправить команду \"откл. обеих плунжеров насоса HP0\" ...");
                }
            } else {
                LOG.error("Не удалось отправить команду \"откл. обеих плунжеров насоса HP0\", система занята обработкой другой команды ...");
            }
            if (autoMode) break;
            if (!isConnected()) break;
        }
        return autoMode;
    }

}

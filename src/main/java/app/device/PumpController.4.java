/*
 * Sends short integer command frames to a device through CommandSender and reports whether each
 * one was confirmed. Every command follows the same path: startCommand is asked under the
 * command's name, sender.send transmits the frame, awaitResponse waits under that same name, and
 * the method then reads a private boolean it cleared beforehand. Each command has its own flag, so
 * a method succeeds only if that flag turns true while it waits. Most commands retry up to five
 * times, the mode field picks the status-query frame, and attempts counts failed status queries
 * across calls.
 */
package app.device;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class PumpController extends Thread {

    public static final Logger LOG = LoggerFactory.getLogger(PumpController.class);

    /**
     * Every frame goes out through this sender; a false result from send skips the wait for that
     * attempt.
     */
    public final CommandSender sender;

    public boolean connected = false;

    public boolean busy = false;

    public boolean paused = false;

    /** режим работы */
    private int mode = 1;

    private boolean ready = false;

    /**
     * Result flag of sendRotation, cleared just before its frame is built and returned at the end.
     */
    private boolean pressureSent = false;

    /**
     * Result flag of setEngineSpeed.
     */
    private boolean overloadFlag = false;

    /**
     * Result flag of checkEngineRegister.
     */
    private boolean registerChecked = false;

    /**
     * Result flag of setEngineRegister.
     */
    private boolean emergencyStop = false;

    /**
     * Result flag of checkEngineSpeed.
     */
    private boolean alarmActive = false;

    /**
     * Running count of failed status queries, kept across calls of queryStandState.
     */
    private int attempts = 0;

    /**
     * Result flag of queryStandState.
     */
    private boolean cycleRunning = false;

    public boolean busy2 = false;
    boolean stopped = false;
    public int cycleCount = 0;

    /**
     * Result flag of setPressureSensor.
     */
    private boolean pressureAcked = false;

    public Integer[] angleCache = {0, 0, 0, 0, 0, 0, 0, 0};
    /**
     * задать вращение двигателя
     *
     * @param value 1 или 2 - вариант вращения, иначе в команде передаётся 0
     * @return true, если команда доставлена, иначе false
     */
    public final boolean sendRotation(int value) {

        // Checked first, so on a port that is not ready the call returns false without clearing
        // pressureSent or calling startCommand.
        if (!isPortReady()) {
            return false;
        }

        pressureSent = false;
        // Value 1 maps to 76, 2 to 82, and anything else, such as 0 or 3, to 0; the frame is sent
        // even for an unknown value.
        int dir = value == 1 ? 76 : value == 2 ? 82 : 0;

        // Only one attempt here, unlike the other commands; if startCommand refuses, pressureSent
        // stays false and the method returns false.
        if (startCommand("sendRotationEngine")) {

            if (sender.send(new int[]{87, dir})) {

                LOG.info("Отправлено команду \"вращение двигателя\" ...");

                awaitResponse("sendRotationEngine");

                if (!pressureSent) {
                    String s = "Не удалось установить \"вращение двигателя\" ...";
                    LOG.error(s);
                }

            } else {
                String s = "Не удалось отправить команду \"вращение двигателя\" ...";
                LOG.error(s);
            }

        } else {
            String s = "Не удалось отправить команду \"вращение двигателя\", система занята обработкой другой команды ...";
            LOG.error(s);
        }

        return pressureSent;
    }

    /**
     * задать обороты двигателя
     *
     * @param value обороты двигателя
     * @return true, если команда доставлена, иначе false
     */
    public final boolean setEngineSpeed(int value) {

        int n;
        boolean rc;
        // Cleared once before the loop, never inside it, so whichever attempt sets it ends the
        // loop with success.
        overloadFlag = false;

        // Up to five attempts; the loop ends after the current attempt on success or once
        // isConnected reports false.
        for (n = 0; n < 5; n++) {

            // The frame is 102, 153, high part, low part, 19; for value 1000 the parts are
            // 1000/256 = 3 and 1000%256 = 232.
            if (startCommand("sendSpeedEngine")) {

                // значение передаётся старшим и младшим байтом
                rc = sender.send(new int[]{102, 153, value / 256, value % 256, 19});

                if (rc) {

                    LOG.info("Отправлено команду \"установка ОБОРОТОВ ДВИГАТЕЛЯ\" ...");

                    awaitResponse("sendSpeedEngine");

                    if (!overloadFlag) {
                        String s = "Не удалось установить обороты двигателя ...";
                        LOG.error(s);
                    }

                } else {
                    String s = "Не удалось отправить команду \"установка ОБОРОТОВ ДВИГАТЕЛЯ\" ...";
                    LOG.error(s);
                }

            } else {
                String s = "Не удалось отправить команду \"установка ОБОРОТОВ ДВИГАТЕЛЯ\", система занята обработкой другой команды ...";
                LOG.error(s);
            }

            if (overloadFlag || !isConnected()) {
                break;
            }
        } // for

        return overloadFlag;
    }

    /**
     * запросить регистр оборотов двигателя
     *
     * @return true, если команда доставлена, иначе false
     */
    public final boolean checkEngineRegister() {

        int n;
        boolean rc;
        // Unlike setEngineSpeed, this loop has no connection check, so it keeps trying all five
        // times until registerChecked is set.
        registerChecked = false;

        for (n = 0; n < 5; n++) {

            if (startCommand("checkRegisterEngine")) {

                rc = sender.send(new int[]{87, 151});

                if (rc) {

                    LOG.info("Отправлено запрос регистра оборотов двигателя ...");
                    awaitResponse("checkRegisterEngine");

                    if (!registerChecked) {
                        String s = "Не удалось отправить запрос регистра оборотов двигателя ...";
                        LOG.error(s);
                    }
                } else {
                    String s = "Не удалось отправить запрос регистра оборотов двигателя ...";
                    LOG.error(s);
                }

            } else {
                String s = "Не удалось отправить запрос регистра оборотов двигателя, система занята обработкой другой команды ...";
                LOG.error(s);
            }

            if (registerChecked) {
                break;
            }

        } // for

        return registerChecked;
    }

    /**
     * задать регистр оборотов двигателя
     *
     * @param value регистр оборотов
     * @return true, если команда доставлена, иначе false
     */
    public final boolean setEngineRegister(int value) {

        int n;
        boolean rc;
        emergencyStop = false;

        for (n = 0; n < 5; n++) {

            if (startCommand("sendRegisterEngine")) {

                // The register value goes out as one element, unchanged, with no split into high
                // and low parts.
                rc = sender.send(new int[]{75, value});

                if (rc) {

                    LOG.info("Отправлено команду установки регистра оборотов двигателя ...");
                    awaitResponse("sendRegisterEngine");

                    if (!emergencyStop) {
                        String s = "Не удалось отправить команду установки регистра оборотов двигателя ...";
                        LOG.error(s);
                    }
                } else {
                    String s = "Не удалось отправить команду установки регистра оборотов двигателя ...";
                    LOG.error(s);
                }

            } else {
                String s = "Не удалось отправить команду установки регистра оборотов двигателя, система занята обработкой другой команды ...";
                LOG.error(s);
            }

            // Success is the only early exit, so a disconnected device still costs five attempts.
            if (emergencyStop) {
                break;
            }

        } // for

        return emergencyStop;
    }

    /**
     * запросить обороты двигателя
     *
     * @return  true, если команда доставлена, иначе false
     */
    public final boolean checkEngineSpeed() {

        int n;
        boolean rc;
        alarmActive = false;

        for (n = 0; n < 5; n++) {

            if (startCommand("checkSpeedEngine2")) {

                rc = sender.send(new int[]{87, 195});

                if (rc) {

                    LOG.info("Отправлено запрос оборотов двигателя ...");
                    awaitResponse("checkSpeedEngine2");

                    if (!alarmActive) {
                        String s = "Не удалось отправить запрос оборотов двигателя ...";
                        LOG.error(s);
                    }
                } else {
                    String s = "Не удалось отправить запрос оборотов двигателя ...";
                    LOG.error(s);
                }

            } else {
                String s = "Не удалось отправить запрос оборотов двигателя, система занята обработкой другой команды ...";
                LOG.error(s);
            }

            if (alarmActive) {
                break;
            }

            // Runs after every failed attempt, including the fifth, so a checkEngineSpeed that
            // never succeeds calls setSpeedEngine(0) five times; it is skipped once alarmActive is
            // true.
            setSpeedEngine(0);

        } // for

        return alarmActive;
    }

    /**
     * запросить состояние стенда
     *
     * @return true, если команда доставлена, иначе false
     */
    public final boolean queryStandState() {

        int n;
        boolean rc;
        cycleRunning = false;

        for (n = 0; n < 5; n++) {

            // With the default mode 1 the frame is 86, 86; only modes 2 and 3 send 87, 86.
            if (startCommand("checkStatus")) {

                // в режимах 2 и 3 запрос отправляется с другим кодом
                rc = sender.send(mode != 2 && mode != 3 ?
                                new int[]{86, 86} :
                                new int[]{87, 86});

                if (rc) {

                    LOG.info("Отправлено запрос состояния стенда ...");
                    awaitResponse("checkStatus");

                    if (!cycleRunning) {
                        String s = "Не удалось отправить запрос состояния стенда ...";
                        LOG.error(s);
                    }
                } else {
                    String s = "Не удалось отправить запрос состояния стенда ...";
                    LOG.error(s);
                }

            } else {
                String s = "Не удалось отправить запрос состояния стенда, система занята обработкой другой команды ...";
                LOG.error(s);
            }

            if (cycleRunning) {
                // attempts is reset only here and not at the start of the method, so failures add
                // up across calls; two calls that each fail five times while connected leave it at
                // 10.
                attempts = 0;
                break;
            }

            attempts++;
            // Checked after the increment, so a failed attempt on a lost connection is still
            // counted before the loop stops.
            if (!isConnected()) {
                break;
            }

        } // for

        return cycleRunning;
    }

    /**
     * задать вид и диапазон давления на датчике
     *
     * @param type  вид датчика
     * @param range диапазон давления на датчике
     * @return  true, если команда доставлена, иначе false
     */
    public final boolean setPressureSensor(String type, int range) {

        if (!isPortReady()) {
            return false;
        }

        // typeCode is 91 for DELPHI in any letter case and 100 for any other type; type must not
        // be null, since equalsIgnoreCase is called on it.
        int typeCode = 100;
        // диапазон вне 1400..3200 заменяется значением 18
        int rangeCode = 18;

        if (type.equalsIgnoreCase("DELPHI")) {
            typeCode = 91;
        }

        // Range 2500 gives 2500/100 = 25 and 1400 gives 14; 1399 or 3201 keep 18, and integer
        // division drops the remainder, so 2550 also gives 25.
        if (range >= 1400 && range <= 3200) {
            rangeCode = range / 100;
        }

        // Cleared only after the port check, so an early false return leaves the previous value in
        // place.
        pressureAcked = false;

        int n;
        boolean rc;
        for (n = 0; n < 5; n++) {

            if (startCommand("sendPressureSensor")) {

                rc = sender.send(new int[]{102, 29, typeCode, rangeCode, 19});

                if (rc) {

                    LOG.info("Отправлено запрос установки давления датчика...");

                    awaitResponse("sendPressureSensor");

                    if (!pressureAcked) {
                        String s = "Не удалось отправить запрос установки давления датчика...";
                        LOG.error(s);
                        // Unlike the other commands, each failure here also goes to setLastError,
                        // so after a failing run the last attempt's message is what gets recorded.
                        setLastError(s);
                    }

                } else {
                    String s = "Не удалось отправить запрос установки давления датчика...";
                    LOG.error(s);
                    setLastError(s);
                }

            } else {
                String s = "Не удалось отправить запрос установки давления датчика, система занята обработкой другой команды ...";
                LOG.error(s);
                setLastError(s);
            }

            // Stops on success or on a lost connection, the same rule as setEngineSpeed.
            if (pressureAcked || !isConnected()) {
                break;
            }

        } // for

        return pressureAcked;
    }

}

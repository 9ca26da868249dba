/*
 * Drives an injector test bench: PumpController holds connection, pause and acknowledgement flags
 * plus cached copies of the last test settings, and applyInjectorSettings pushes a requested set
 * of settings to the bench through CommandSender. Each setting follows the same cycle: compare the
 * cached value with the requested one; if they differ, reserve the channel with startCommand, send
 * an int array with sender.send, wait with awaitResponse, then read that setting's acknowledgement
 * flag. This repeats up to five times while isConnected holds. The first setting that cannot be
 * applied appends a message to the caller's buffer, clears its cached value and ends the call with
 * false, so later settings are not sent. Every step shares lastError and clears it before it runs,
 * so the buffer only receives text from the failing step.
 */
package app.device;

import java.beans.PropertyChangeSupport;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import app.ui.Injector;
import app.ui.SwingHelper;

public final class PumpController extends Thread {

    public static  final Logger LOG = LoggerFactory.getLogger(PumpController.class);
    /**
     * Notifies listeners; applyInjectorSettings fires the "testMode" property through it.
     */
    private final PropertyChangeSupport changeSupport;
    /**
     * Writes command arrays to the bench; a false result from send counts as one failed attempt in
     * the retry loops.
     */
    public final CommandSender sender;
    public boolean active2 = false;
    public boolean connected = false;
    public boolean busy = false;
    /**
     * While true, applyInjectorSettings waits at its start before sending anything.
     */
    public boolean paused = false;
    private boolean dutyTypeSent = false;
    private boolean pressureSent = false;
    /**
     * Acknowledgement of the DRV duty command: cleared before the duty loop, and true after
     * awaitResponse means the bench accepted it.
     */
    public boolean busy2 = false;
    boolean stopped = false;
    public int cycleCount = 0;
    public int[] commandArgs = new int[0];
    /**
     * Last injector-type code applied; compared with the forceCode argument and overwritten with
     * it once the injector-type step passes.
     */
    private Integer forceCode = null;
    /**
     * Acknowledgement of the injector-type command: cleared before sending, and true after
     * awaitResponse means the bench accepted it.
     */
    private boolean forceOk = false;
    /**
     * Acknowledgement of the open-type command, with the same clear-then-check use as forceOk.
     */
    private boolean forceFault = false;
    /**
     * Acknowledgement of the test-name command, with the same clear-then-check use as forceOk.
     */
    private boolean forceAcked = false;
    /**
     * Acknowledgement of the work-cycles command, with the same clear-then-check use as forceOk.
     */
    private boolean workCyclesAcked;
    public boolean busy3 = false;
    private boolean autoRestart = true;
    public int[] axisPosition = new int[]{-1, -1, -1, -1};
    /**
     * Text of the most recent failure; a failing step appends it to the error buffer after a
     * "<br>", but only when it is non-empty.
     */
    private String lastError = "";
    private boolean idleFlag = true;
    /**
     * Cached injector type, compared with the injectorType argument; null forces the injector-type
     * step to run.
     */
    public String bipValue = null;
    /**
     * Cached open type, compared with the openType argument; null forces the open-type step to
     * run.
     */
    public Integer commandId = null;
    private String errorText = null;
    /**
     * Cached power, compared with the power argument.
     */
    private Integer errorNumber = null;
    /**
     * Cached test name, compared with the name argument; null forces the test-name step to run.
     */
    public String testName;
    /**
     * Cached work-cycle count, compared with the cycles argument.
     */
    public Integer averageValue;
    /**
     * Cached shutter pulse count, compared with the shutterPulses argument.
     */
    public Integer frequencyEavRaw;
    /**
     * Cached pressure control mode, compared with the controlMode argument.
     */
    public Integer lastControlMode;
    /**
     * Cached DRV duty, compared with the dutyDrv argument in control mode 1.
     */
    public Double dutySetting;
    /**
     * When true, applyInjectorSettings returns false at once without touching the bench; it is
     * unboxed on entry, so it must hold a value before the first call.
     */
    private Boolean cancelled;

    /**
     * Применяет параметры теста форсунки. При applyToDut каждая изменившаяся настройка
     * отправляется на стенд отдельной командой, иначе параметры уходят общими командами установок.
     * Тексты ошибок дописываются в errorBuffer.
     *
     * @return true, если все настройки применены успешно
     */
    public final boolean applyInjectorSettings(boolean applyToDut, Injector injector, StringBuilder errorBuffer, String injectorType, Integer forceCode, Integer power, Integer openType, String name, Integer frequency, Integer duration, Integer pressure, Integer cycles, Integer shutterPulses, Integer controlMode, Double dutyDrv) {
        if (cancelled) return false;
        // The autoRestart value at entry is what the finally block passes to setSuspended,
        // whatever the steps below change.
        boolean svPause = autoRestart;
        try {
            // Loops while paused is true, calling setSuspended(true) on each pass, and continues
            // only once paused is cleared elsewhere.
            while (paused) {
                setSuspended(true);
            }
            readVersion();
            if (!idleFlag == idleFlag) {
                boolean oldMode = idleFlag;
                boolean newMode = idleFlag;
                idleFlag = newMode;
                changeSupport.firePropertyChange("testMode", oldMode, newMode);
            }
            if (!SwingHelper.equalsNullSafe(errorText, errorText)) setTestInjectorName(errorText);
            // The injector-type step runs when either cached value is null or differs from its
            // argument; when it runs, the power, open-type and test state are reset afterwards.
            if (bipValue == null || !SwingHelper.equalsNullSafe(bipValue, injectorType) || this.forceCode == null || !SwingHelper.equalsNullSafe(this.forceCode, forceCode)) {
                setLastError("");
                // With applyToDut false nothing is sent here; only the caches are reset, and the
                // type reaches the bench later through sendBaseParams.
                if (applyToDut) {
                    boolean success;
                    Integer selectedForceCode = forceCode;
                    String selectedName = injectorType;
                    forceOk = false;
                    if (selectedName == null) {
                        LOG.error("Неверное значение типа форсунки {}", selectedName);
                        setLastError("Неверное значение типа форсунки!");
                        success = false;
                    } else {
                        int selectedIndex;
                        // Index 0 is rejected along with a missing entry, and the check below also
                        // rejects 5 and above, so only indices 1 to 4 reach the bench.
                        if ((selectedIndex = SwingHelper.indexOfItem(SwingHelper.manufacturers, selectedName)) <= 0) {
                            LOG.error("Неверное значение типа форсунки {}", selectedName);
                            setLastError("Неверное значение типа форсунки!");
                            success = false;
                        } else {
                            int selectedIndexCopy = selectedIndex;
                            String[] manufacturersCopy = SwingHelper.manufacturers;
                            if (selectedIndexCopy < 5) {
                                // A force code of 1 sends index 3 whatever the manufacturer, e.g.
                                // index 2 with forceCode 1 goes out as 3; selectedForceCode is
                                // unboxed here, so it must not be null.
                                if (selectedForceCode == 1) selectedIndexCopy = 3;
                                // Up to five attempts: a busy channel, a failed send or a missing
                                // acknowledgement each cost one attempt, and a lost connection
                                // ends the loop early.
                                for (int retry = 0; retry < 5; retry++) {
                                    if (startCommand("sendInjectorType")) {
                                        if (sender.send(new int[]{selectedIndexCopy})) {
                                            LOG.info("Отправлено запрос установки типа форсунки. ...");
                                            if (awaitResponse("sendInjectorType")) {
                                                if (forceOk) setTestInjectorType(selectedName);
                                            } else {
                                                LOG.error("Не удалось отправить запрос установки типа форсунки. ...");
                                                setLastError("Не удалось отправить запрос установки типа форсунки.");
                                            }
                                        } else {
                                            LOG.error("Не удалось отправить запрос установки типа форсунки. ...");
                                            setLastError("Не удалось отправить запрос установки типа форсунки.");
                                        }
                                    } else {
                                        LOG.error("Не удалось отправить запрос установки типа форсунки, система занята обработкой другой команды ...");
                                        setLastError("Не удалось отправить запрос установки типа форсунки, система занята обработкой другой команды.");
                                    }
                                    if (forceOk) break;
                                    if (!isConnected()) break;
                                }
                                // Only the acknowledgement decides success; lastError may still
                                // hold text from an earlier failed attempt in this loop.
                                success = forceOk;
                            } else {
                                LOG.error("Неверное значение типа форсунки!", selectedName);
                                setLastError("Неверное значение типа форсунки!");
                                success = false;
                            }
                        }
                    }
                    // Failure pattern shared by every step: a fixed message, then "<br>" and
                    // lastError if it is non-empty, then the cached value cleared and false
                    // returned, leaving later settings unsent.
                    if (!success) {
                        errorBuffer.append("Не удалось отправить команду установки типа форсунки");
                        if (!lastError.isEmpty()) {
                            errorBuffer.append("<br>");
                            errorBuffer.append(lastError);
                        }
                        setTestInjectorType((String) null);
                        return false;
                    }
                }
                // The code is cached only after the step passes, so a rejected type is tried again
                // on the next call.
                this.forceCode = forceCode;
                Integer.valueOf(0);
                setTestPowerInjector(null);
                clearOpenTypeState();
                setTestOpenTypeID((Integer) null);
                clearTestState();
            }
            // With applyToDut the power is only recorded here; without it, power reaches the bench
            // through sendPowerRegister at the very end.
            if (errorNumber == null || !SwingHelper.equalsNullSafe(errorNumber, power)) {
                setLastError("");
                if (applyToDut) setTestPowerInjector(power);
            }
            if (commandId == null || !SwingHelper.equalsNullSafe(commandId, openType)) {
                setLastError("");
                if (applyToDut) {
                    Integer selectedStatus = openType;
                    this.forceFault = false;
                    boolean success;
                    // Zero, negative and null open types are rejected before anything is sent.
                    if (selectedStatus == null || selectedStatus <= 0) {
                        LOG.error("Неверное значение типа открытия {}", (Object) null);
                        setLastError("Неверное значение типа открытия!");
                        success = false;
                    } else {
                        for (int retry = 0; retry < 5; retry++) {
                            if (startCommand("sendOpenType")) {
                                // The open type goes as a two-element array: 83 followed by the
                                // requested value.
                                if (sender.send(new int[]{83, selectedStatus})) {
                                    LOG.info("Отправлено запрос установки типа открытия. ...");
                                    // The result of awaitResponse is not used; forceFault alone
                                    // decides whether the attempt succeeded.
                                    awaitResponse("sendOpenType");
                                    if (!forceFault) {
                                        LOG.error("Не удалось отправить запрос установки типа открытия. ...");
                                        setLastError("Не удалось отправить запрос установки типа открытия. ...");
                                    } else setTestOpenTypeID(selectedStatus);
                                } else {
                                    LOG.error("Не удалось отправить запрос установки типа открытия. ...");
                                    setLastError("Не удалось отправить запрос установки типа открытия. ...");
                                }
                            } else {
                                LOG.error("Не удалось отправить запрос установки типа открытия, система занята обработкой другой команды ...");
                                setLastError("Не удалось отправить запрос установки типа открытия, система занята обработкой другой команды ...");
                            }
                            if (forceFault) break;
                            if (!isConnected()) break;
                        }
                        success = forceFault;
                    }
                    if (!success) {
                        errorBuffer.append("Не удалось отправить команду установки типа открытия");
                        if (!lastError.isEmpty()) {
                            errorBuffer.append("<br>");
                            errorBuffer.append(lastError);
                        }
                        clearOpenTypeState();
                        return false;
                    }
                }
            }
            // The test-name step runs when the cached name is null or differs; a null name with
            // applyToDut is rejected before any lookup.
            if (testName == null || !SwingHelper.equalsNullSafe(testName, name)) {
                setLastError("");
                if (applyToDut) {
                    boolean success;
                    String selectedTestName = name;
                    forceAcked = false;
                    if (selectedTestName == null) {
                        LOG.error("Неверное значение названия теста {}", selectedTestName);
                        setLastError("Неверное значение названия теста!");
                        success = false;
                    } else {
                        int connectorIndex = -1;
                        // The connector lookup tries the first three upper-case characters, then
                        // the first two of the trimmed name if three gave no index above 0. Names
                        // shorter than two characters after trimming keep -1 and are rejected.
                        if (selectedTestName.trim().toUpperCase().length() > 2)
                            connectorIndex = SwingHelper.indexOfItem(SwingHelper.connectorTypes, selectedTestName.toUpperCase().substring(0, 3));
                        if (connectorIndex <= 0 && selectedTestName.trim().toUpperCase().length() > 1)
                            connectorIndex = SwingHelper.indexOfItem(SwingHelper.connectorTypes, selectedTestName.trim().toUpperCase().substring(0, 2));
                        // Index 0 counts as not found here too, so the first connectorTypes entry
                        // is never sent.
                        if (connectorIndex > 0) {
                            for (int retry = 0; retry < 5; retry++) {
                                if (startCommand("sendTestName")) {
                                    if (sender.send(new int[]{82, connectorIndex})) {
                                        LOG.info("Отправлено запрос установки названия теста. ...");
                                        awaitResponse("sendTestName");
                                        if (!forceAcked) {
                                            LOG.error("Не удалось отправить команду установки названия теста. ...");
                                            setLastError("Не удалось отправить команду установки названия теста.");
                                        } else setTestTestName(selectedTestName);
                                    } else {
                                        LOG.error("Не удалось отправить запрос установки названия теста. ...");
                                        setLastError("Не удалось отправить команду установки названия теста.");
                                    }
                                } else {
                                    LOG.error("Не удалось отправить запрос установки названия теста, система занята обработкой другой команды ...");
                                    setLastError("Не удалось отправить команду установки названия теста, система занята обработкой другой команды");
                                }
                                if (forceAcked) break;
                                if (!isConnected()) break;
                            }
                            success = forceAcked;
                        } else {
                            LOG.error("Неверное значение названия теста {}", selectedTestName);
                            setLastError("Неверное значение названия теста!");
                            success = false;
                        }
                    }
                    if (!success) {
                        errorBuffer.append("Не удалось установить название теста!");
                        if (!lastError.isEmpty()) {
                            errorBuffer.append("<br>");
                            errorBuffer.append(lastError);
                        }
                        setTestTestName((String) null);
                        return false;
                    }
                }
            }
            // Without applyToDut, the type, piezo flag, open type, power, frequency and control
            // mode go in one sendBaseParams call instead of the per-setting commands above; the 8
            // is passed through unchanged.
            if (!applyToDut) {
                // controlMode is unboxed here, so it must not be null on this path.
                int mode = controlMode;
                if (controlMode.intValue() != 1) {
                    controlMode.intValue();
                }
                if (!sendBaseParams(errorBuffer, injector.getInjectorType(), injector.getPiezo(), injector.getOpenTypeID(), injector.getPower(), 8, mode, frequency)) {
                    errorBuffer.append("Не удалось отправить команду общих установок теста.");
                    return false;
                }
                setTestPressureControl(controlMode);
                setTestOpenTypeID(openType);
                int pulseDuration = duration;
                // TL names with open type 1 get a longer pulse, extended by one twelfth of the
                // pulse or by 40, whichever is larger: 300 becomes 340 and 600 becomes 650. Type 1
                // piezo injectors instead lose 10, so 300 becomes 290.
                if (injector.getOpenTypeID() == 1 && name.contains("TL"))
                    pulseDuration += Math.max(pulseDuration / 12, 40);
                else if (injector.getInjectorType() == 1 && injector.getPiezo() == 1) pulseDuration -= 10;
                int shutterCode = shutterPulses;
                // 1000/750/500 передаются на стенд кодами 253/252/251
                shutterCode = (shutterCode == 1000) ? 253 : ((shutterCode == 750) ? 252 : ((shutterCode == 500) ? 251 : shutterCode));
                // Names containing LT send a pulse of 0 and mode 4 instead of the computed pulse
                // and mode 1.
                if (!sendVarParams(errorBuffer, 0.0, pressure, (!name.toUpperCase().contains("LT")) ? pulseDuration : 0, shutterCode, (!name.toUpperCase().contains("LT")) ? 1 : 4)) {
                    errorBuffer.append("Не удалось отправить команду общих установок теста.");
                    return false;
                }
                // Caches are rewritten with the values just sent; pulse, shutter and frequency are
                // cleared because the steps below set them.
                setTestPulse(null);
                setTestPulseShutter(null);
                setTestInjectorType(injectorType);
                setTestOpenTypeID(openType);
                setTestTestName(name);
                setTestPowerInjector(injector.getPower());
                setTestFrequency(null);
            }
            setLastError("");
            // Frequency, duration and pressure are sent on both paths, without comparing them to
            // cached values first.
            if (!setFrequencyV2(frequency)) {
                errorBuffer.append("Не удалось отправить команду установки частоты впрысков");
                if (!lastError.isEmpty()) {
                    errorBuffer.append("<br>");
                    errorBuffer.append(lastError);
                }
                setTestFrequency(null);
                return false;
            }
            setLastError("");
            if (!setDuration(duration)) {
                errorBuffer.append("Не удалось отправить команду установки длинны импульса управления форсункой");
                if (!lastError.isEmpty()) {
                    errorBuffer.append("<br>");
                    errorBuffer.append(lastError);
                }
                setTestDuration(null);
                return false;
            }
            setLastError("");
            if (!setPressure(pressure)) {
                errorBuffer.append("Не удалось отправить команду установки давления");
                if (!lastError.isEmpty()) {
                    errorBuffer.append("<br>");
                    errorBuffer.append(lastError);
                }
                setTestPressure(null);
                return false;
            }
            setTestPulse(null);
            setTestPulseShutter(null);
            if (applyToDut) {
                // Cycles are sent as the list index plus one, so the first durationValues entry
                // goes out as 1; a lookup result below 0 becomes 0 or less and is rejected.
                if (averageValue == null || !SwingHelper.equalsNullSafe(averageValue, cycles)) {
                    setLastError("");
                    boolean success;
                    Integer selectedCycles = cycles;
                    this.workCyclesAcked = false;
                    if (selectedCycles == null) {
                        LOG.error("Неверное значение количества рабочих впрысков!! {}", selectedCycles);
                        setLastError("Неверное значение количества рабочих впрысков!");
                        success = false;
                    } else {
                        int code2 = SwingHelper.indexOfItem(SwingHelper.durationValues, selectedCycles);
                        if (++code2 > 0) {
                            for (int i = 0; i < 5; i++) {
                                if (startCommand("sendWorkCycles")) {
                                    if (sender.send(new int[]{67, code2})) {
                                        LOG.info("Отправлено запрос установки количества рабочих впрысков. ...");
                                        awaitResponse("sendWorkCycles");
                                        if (!workCyclesAcked) {
                                            LOG.error("Не удалось отправить запрос установки количества рабочих впрысков...");
                                            setLastError("Не удалось отправить запрос установки количества рабочих впрысков...");
                                        } else setTestPulse(selectedCycles);
                                    } else {
                                        LOG.error("Не удалось отправить запрос установки количества рабочих впрысков...");
                                        setLastError("Не удалось отправить запрос установки количества рабочих впрысков...");
                                    }
                                } else {
                                    LOG.error("Не удалось отправить запрос установки количества рабочих впрысков, система занята обработкой другой команды ...");
                                    setLastError("Не удалось отправить запрос установки количества рабочих впрысков, система занята обработкой другой команды ...");
                                }
                                if (workCyclesAcked) break;
                                if (!isConnected()) break;
                            }
                            success = workCyclesAcked;
                        } else {
                            LOG.error("Неверное значение количества рабочих впрысков!!", selectedCycles);
                            setLastError("Неверное значение количества рабочих впрысков!");
                            success = false;
                        }
                    }
                    if (!success) {
                        errorBuffer.append("Не удалось отправить команду установки количества рабочих впрысков");
                        if (!lastError.isEmpty()) {
                            errorBuffer.append("<br>");
                            errorBuffer.append(lastError);
                        }
                        setTestPulse(null);
                        return false;
                    }
                }
            } else {
                setLastError("");
                // Without applyToDut the cycle count goes through setWorkCycles and is cached
                // whenever that call succeeds.
                if (!setWorkCycles(cycles)) {
                    errorBuffer.append("Не удалось отправить команду установки количества рабочих впрысков");
                    if (!lastError.isEmpty()) {
                        errorBuffer.append("<br>");
                        errorBuffer.append(lastError);
                    }
                    setTestPulse(null);
                    return false;
                }
                setTestPulse(cycles);
            }
            if (applyToDut) {
                // Shutter pulses are sent only when they differ from the cached value; without
                // applyToDut they are just cached.
                if (frequencyEavRaw == null || !SwingHelper.equalsNullSafe(frequencyEavRaw, shutterPulses)) {
                    setLastError("");
                    if (!setShutterPulses(shutterPulses)) {
                        errorBuffer.append("Не удалось отправить команду установки количества впрысков до шторки");
                        if (!lastError.isEmpty()) {
                            errorBuffer.append("<br>");
                            errorBuffer.append(lastError);
                        }
                        setTestPulseShutter(null);
                        return false;
                    }
                }
            } else setTestPulseShutter(shutterPulses);
            // && binds before ||, so this step runs whenever the cached control mode differs from
            // controlMode, and also when applyToDut is true and the cache is null.
            if (applyToDut && lastControlMode == null || !SwingHelper.equalsNullSafe(lastControlMode, controlMode)) {
                // Mode 1 stores null as the test duty; any other mode stores 0.0.
                if (controlMode == 1) setTestDutyDRV((Double) null);
                else setTestDutyDRV(0.0);
                setLastError("");
                int mode = controlMode;
                if (controlMode.intValue() != 1) {
                    controlMode.intValue();
                }
                if (!setPressureControlMode(mode)) {
                    errorBuffer.append("Не удалось отправить команду установки режима управления давлением");
                    if (!lastError.isEmpty()) {
                        errorBuffer.append("<br>");
                        errorBuffer.append(lastError);
                    }
                    setTestPressureControl(null);
                    return false;
                }
            }
            // The duty step runs only in control mode 1, and only when the cached duty is null or
            // differs from dutyDrv.
            if (controlMode == 1 && (dutySetting == null || !SwingHelper.equalsNullSafe(dutySetting, dutyDrv))) {
                setLastError("");
                double dutyValue = dutyDrv;
                busy2 = false;
                boolean success;
                int attempt = 0;
                // Same five-attempt loop as the other steps, written with an explicit counter.
                // Failed attempts here only log and leave lastError empty from the line above, so
                // no "<br>" detail is appended.
                while (true) {
                    if (attempt >= 5) break;
                    if (startCommand("sendDutyDRV")) {
                        // The duty is rounded to one decimal, multiplied by ten, truncated to int,
                        // then integer-divided by 4: if rounding gives 12.3, 123 / 4 = 30, and 2.0
                        // gives 20 / 4 = 5.
                        int dutyCode = (int) (SwingHelper.roundTo(dutyValue, 1) * 10.0) / 4;
                        if (sender.send(new int[]{93, dutyCode})) {
                            LOG.info("Отправлено команду \"установка скважности клапана-регулятора DRV\" ...");
                            awaitResponse("sendDutyDRV");
                            if (!busy2) {
                                LOG.error("Не удалось установить скважность клапана-регулятора DRV ...");
                            } else setTestDutyDRV(Double.valueOf(dutyValue));
                        } else {
                            LOG.error("Не удалось отправить команду \"установка скважности клапана-регулятора DRV\" ...");
                        }
                    } else {
                        LOG.error("Не удалось отправить команду \"установка скважности клапана-регулятора DRV\", система занята обработкой другой команды ...");
                    }
                    if (busy2) break;
                    if (!isConnected()) break;
                    attempt++;
                }
                success = busy2;
                if (!success) {
                    errorBuffer.append("Не удалось отправить команду установки скважности DRV");
                    if (!lastError.isEmpty()) {
                        errorBuffer.append("<br>");
                        errorBuffer.append(lastError);
                    }
                    setTestDutyDRV((Double) null);
                    return false;
                }
            }
            // applyToDut ends here. Otherwise the power register is sent last and recorded only if
            // it succeeds; a failure falls through to false without adding a message to the
            // buffer.
            if (applyToDut) return true;
            if (sendPowerRegister(errorBuffer, power)) {
                setTestPowerInjector(power);
                return true;
            }
        } finally {
            // Runs on every exit, including the early returns and exceptions, and restores
            // suspension to the autoRestart value saved at entry.
            setSuspended(svPause);
        }
        return false;
    }

}

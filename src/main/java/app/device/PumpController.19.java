/*
 * A worker thread holds readings and settings for a pump device in plain fields and publishes
 * changes through one PropertyChangeSupport. Each setter stores its value first and only then
 * fires the event, so listeners that read the fields back see the new value. Setters that pass the
 * previous value as the old value fire only when the value really changes. Setters that pass null
 * fire on every call. Static helpers pick a sample delay from a frequency and format int arrays as
 * hex. Private helpers track pending commands by packet number and detect whether a received code
 * differs from the recent ones.
 */
package app.device;

import java.beans.PropertyChangeSupport;
import java.util.LinkedList;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ConcurrentNavigableMap;
import java.util.concurrent.ConcurrentSkipListMap;
import java.util.concurrent.CyclicBarrier;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;
import app.ui.SwingHelper;

/**
 * Device worker thread; publishes its state to listeners as property change events.
 */
public final class PumpController extends Thread {

    /**
     * Shared by every setter below; PropertyChangeSupport skips an event only when the old and new
     * values are both non-null and equal, which decides which setters fire on repeated values.
     */
    private final PropertyChangeSupport pumpChange;
    /**
     * Atomic so it can be read and changed across threads without locking; starts at 1000.
     */
    private final AtomicInteger timeout = new AtomicInteger(1000);
    private final AtomicReference<String> sendCommand = new AtomicReference<>("");
    /**
     * Two parties must both call await before either continues, so it pairs exactly two threads at
     * each meeting point.
     */
    private final CyclicBarrier lock = new CyclicBarrier(2);
    private volatile long mPrevTime;
    private volatile long sendTime = System.currentTimeMillis();
    private final BlockingQueue<int[]> queue;
    private final BlockingQueue<int[]> recQueue;
    /**
     * Eight int slots, all zero at start.
     */
    private final int[] receive = new int[]{0, 0, 0, 0, 0, 0, 0, 0};
    public final TcpDeviceLink sender;

    public boolean active2 = false;
    public boolean connected = false;
    public boolean busy = false;
    public boolean paused = false;
    private boolean controllerActive = false;
    /**
     * getTimestamp reads indices 1 to 4 only; index 0 plays no part there.
     */
    private int[] sampleBuffer = new int[5];

    private boolean capacityConstantSet = false;
    private boolean benchAsControl = false;
    private boolean connectionEstablished = false;
    private boolean dpDeact = false;
    private boolean nopres = false;
    private boolean briefly = false;
    private boolean hasCctr = false;
    private boolean udrvInd = false;
    private boolean killed = false;
    private boolean compressorLocked = false;
    private boolean idleMode = false;
    private boolean solState = false;
    public boolean busy2 = false;
    private boolean vksMode = false;
    private boolean disvks = false;
    public boolean ipEngine = false;
    private boolean pstpwr = false;
    private boolean asgrp = false;
    private boolean ecalbr = false;
    private boolean willStartPump = false;
    private boolean inj4Off = false;
    private boolean forceHide = false;
    private boolean powerSupplyStopped;
    private boolean ready;
    private boolean autoAccepted;
    private boolean chartWaiting;
    private boolean erLineBroke;
    private boolean reset;
    private boolean isStarted;
    private boolean isDutysent;
    private boolean closedFor4VariantAlg = false;
    private boolean dmrhRem;
    private boolean distChartPress;
    private boolean dt12 = false;
    private boolean lockGet = false;
    private boolean lockWrite = false;
    private boolean ceDrv = false;
    private boolean sscrLinPin = false;
    private boolean engrunStop = false;
    private boolean armStop = false;
    private boolean fltsVar4 = false;
    private boolean tank4 = false;
    private boolean hasHeaterPump = false;
    private boolean useCompressor = false;
    private boolean hasHeater = false;
    private boolean filterPump = false;
    private boolean cpActive = false;
    private boolean try1IfSil = false;
    private boolean by4Overdut = false;
    private boolean eavLocked = false;
    private boolean engrunReq = false;
    private boolean selrele = false;
    private boolean remBdi = false;
    private boolean synchron = false;
    private boolean timeSelect = false;
    private boolean polupr = false;
    private boolean stat = false;
    boolean manup = false;
    private boolean active0 = false;
    private boolean autoSw = false;
    private boolean dpress = false;
    private boolean iManual = false;
    private boolean freqHz = false;
    private boolean lockRet = false;
    private boolean rstBd = false;
    private boolean udrOvr = false;
    private boolean pwrm = false;
    private boolean busy31 = true;
    public int cycleCount = 0;
    public int[] actualData = new int[0];
    private boolean engrunOk = false;
    private boolean ir6 = false;
    private boolean reTure = false;
    private boolean tks2DrEn = false;
    private boolean pwml = false;
    private boolean vac1 = false;
    private volatile boolean oldPstsvDrv = false;
    private boolean bth;
    private boolean res31;
    private boolean res32;
    private boolean res1 = false;
    private boolean res2 = false;
    private boolean engstart = false;
    private boolean numOrParam = false;
    private boolean dop = false;
    private boolean dic2Psk = false;
    private boolean reach = false;
    public boolean b6copy = false;
    private boolean readySnt = false;
    private boolean pause = false;
    private boolean hOnce = false;
    private boolean started = false;
    public boolean responseReceived = false;
    private boolean control = false;
    /**
     * Keyed by packet number and sorted by key; discardTimedPacket removes entries from it.
     */
    private final ConcurrentNavigableMap<Integer, int[]> pendingCommands = new ConcurrentSkipListMap<>();

    public int[] injectorPosition = new int[]{0, 0, 0, 0};
    public int[] channelData = new int[8];
    public Integer[] angleCache = new Integer[]{0, 0, 0, 0, 0, 0, 0, 0};

    public double realPressure = 0.0;
    public double liquidLevel = 0.0;
    public int liquidLevelCode = 0;

    public double amperageValue = 0.0;
    public double lastValue = 0.0;
    public double heaterTemp = 0.0;
    public double fanTemp = 0.0;
    public double tankTemperature = 0.0;
    public double meterTemperature = 0.0;
    public double fourthHeaterTemp = 0.0;
    public String bipValue = null;
    public Integer commandId = null;

    public String testName;
    public Integer dutyDrvRaw;
    public Integer minValue;
    public Integer maxValue;
    public Integer averageValue;
    public Integer frequencyEavRaw;
    public Integer testPressureControl;
    public Double dutySetting;

    public int blowing = 0;
    public int delayMillis = 0;
    /**
     * Bounded to the last eight codes by trackCode.
     */
    private final LinkedList<Integer> recentCodes;
    public int posCount = 0;

    public double drvSealing = 0.0;
    public double acceleration = 0.0;
    public double dutyZME = 0.0;
    private int dutyZME1 = 0;
    private int dutyZME2 = 0;
    private int drvFrequency = 0;
    private int eavFrequency = 0;
    private int frequencyZME = 0;
    private double amperageDRV = 0.0;
    private double amperageEAV = 0.0;
    private double amperageZME = 0.0;
    /**
     * Bounded to the last eight ZME amperage values by setAmperageZME, oldest first.
     */
    public final LinkedList<Double> svadka;

    public int historyCount = 0;
    public double meterTime = 0;
    public int injectorCount = 0;
    private Boolean cancelled = null;
    private Double hp0AngleTime = null;
    private Double hp0AngleTimeFine = null;
    public int engineStartState = 0;
    public int eavStatus = 0;
    /**
     * setPumpRegistr writes into this array by index, so it must exist and be long enough before
     * that call.
     */
    private int[] errorHistory;
    public int bipDelphi = 0;
    public int eavStatusCode = 0;
    public int[] injectorOrder = null;
    public int bufferIndex;
    public int[] channelMap = null;
    /**
     * setHeaderBytes writes indices 0 to 2, so it needs at least three slots.
     */
    private int[] channelCodes;

    private void setTestFrequency(Integer testFrequency) {
        // Old and new are boxed Integers compared with equals, so setting the same number twice
        // fires no second event; a change to or from null always fires.
        Integer oldValue = this.dutyDrvRaw;
        this.dutyDrvRaw = testFrequency;
        pumpChange.firePropertyChange("testFrequency", oldValue, testFrequency);
    }

    private void setTestDuration(Integer localDuration) {
        Integer oldValue = this.minValue;
        this.minValue = localDuration;
        pumpChange.firePropertyChange("testDuration", oldValue, localDuration);
    }

    private void setTestPressure(Integer localPressure) {
        Integer oldValue = this.maxValue;
        this.maxValue = localPressure;
        pumpChange.firePropertyChange("testPressure", oldValue, localPressure);
    }

    private void setTestPulse(Integer localPulse) {
        Integer oldValue = this.averageValue;
        this.averageValue = localPulse;
        pumpChange.firePropertyChange("testPulse", oldValue, localPulse);
    }

    private void setTestPulseShutter(Integer localPulseShutter) {
        Integer oldValue = this.frequencyEavRaw;
        this.frequencyEavRaw = localPulseShutter;
        pumpChange.firePropertyChange("testPulseShutter", oldValue, localPulseShutter);
    }

    private void setTestPressureControl(Integer localValuePressure) {
        Integer oldValue = this.testPressureControl;
        this.testPressureControl = localValuePressure;
        pumpChange.firePropertyChange("testPressureControl", oldValue, localValuePressure);
    }

    public final void setTestDutyDRV(Double testDutyDRV) {
        // Double equality decides the event, so a repeated duty value is silent.
        Double oldValue = this.dutySetting;
        this.dutySetting = testDutyDRV;
        pumpChange.firePropertyChange("testDutyDRV", oldValue, testDutyDRV);
    }

    public final void setBlowing(int blowing) {
        // Uses the int overload, which fires only when the two ints differ.
        int oldValue = this.blowing;
        this.blowing = blowing;
        pumpChange.firePropertyChange("blowing", oldValue, blowing);
    }

    private void setWarming(int warming) {
        int oldValue = this.delayMillis;
        this.delayMillis = warming;
        pumpChange.firePropertyChange("warming", oldValue, warming);
    }

    /**
     * Установка значения оборотов двигателя ТНВД.
     *
     * @param speedEngine новое значение оборотов двигателя ТНВД
     */
    public final void setSpeedEngine(int speedEngine) {
        this.posCount = speedEngine;
        // Passing null as the old value makes the event fire on every call, even when the speed is
        // unchanged.
        this.pumpChange.firePropertyChange("speedEngine", null, speedEngine);
    }

    public final void notifySpeedEngineHP0(int speedEngine) {
        // Only fires the event; no field keeps this speed.
        this.pumpChange.firePropertyChange("speedEngineHP0", null, speedEngine);
    }

    public final double getDutyDRV() {
        return this.drvSealing;
    }

    public final void setDutyDRV(double value) {
        this.drvSealing = value;
        // Null old value, so listeners get an event on every call, repeated value or not.
        this.pumpChange.firePropertyChange("dutyDRV", null, value);
    }

    public final void setDutyEAV(double value) {
        this.acceleration = value;
        this.pumpChange.firePropertyChange("dutyEAV", null, value);
    }

    public final void setDutyZME(double value) {
        this.dutyZME = value;
        this.pumpChange.firePropertyChange("dutyZME", null, value);
    }

    public final void setDutyZME1(int value) {
        int oldValue = this.dutyZME1;
        // Fires only if the new value differs from the stored one, because the int overload
        // compares them.
        this.dutyZME1 = value;
        this.pumpChange.firePropertyChange("dutyZME1", oldValue, value);
    }

    public final void setDutyZME2(int value) {
        int oldValue = this.dutyZME2;
        this.dutyZME2 = value;
        this.pumpChange.firePropertyChange("dutyZME2", oldValue, value);
    }

    public final void setFrequencyDRV(int value) {
        this.drvFrequency = value;
        this.pumpChange.firePropertyChange("frequencyDRV", null, value);
    }

    public final void setFrequencyEAV(int value) {
        this.eavFrequency = value;
        this.pumpChange.firePropertyChange("frequencyEAV", null, value);
    }

    /** ZME frequency rounded to whole tens. */
    public final int getRoundedFrequencyZME() {
        // Dividing by 10 as a double keeps the units digit as a fraction for roundTo with zero
        // places; multiplying by 10 restores the scale, so the result is always a multiple of ten.
        return ((int) SwingHelper.roundTo((double) this.frequencyZME / 10, 0)) * 10;
    }

    public final void setFrequencyZME(int value) {
        this.frequencyZME = value;
        this.pumpChange.firePropertyChange("frequencyZME", null, value);
    }

    public final void setAmperageDRV(double value) {
        this.amperageDRV = value;
        this.pumpChange.firePropertyChange("amperageDRV", null, value);
    }

    public final void setAmperageEAV(double value) {
        this.amperageEAV = value;
        this.pumpChange.firePropertyChange("amperageEAV", null, value);
    }

    public final void setAmperageZME(double value) {
        this.amperageZME = value;
        // Dropping the oldest entry before the append keeps the window at eight values at most:
        // with eight stored, the ninth call removes the first and the list stays at eight.
        if (svadka.size() >= 8) {
            this.svadka.removeFirst();
        }
        this.svadka.add(value);
        this.pumpChange.firePropertyChange("amperageZME", null, value);
    }

    public final int getMeterPulse() {
        return this.historyCount;
    }

    public final void setMeterPulse(int value) {
        this.historyCount = value;
        // The int overload is used with -1 as the old value, so every value fires except -1
        // itself.
        this.pumpChange.firePropertyChange("meterPulse", -1, value);
    }

    public final double getMeterTime() {
        return this.meterTime;
    }

    public final void setMeterTime(double value) {
        this.meterTime = value;
        // The -1 boxes to an Integer and the value to a Double, which are never equal, so this
        // event fires on every call.
        this.pumpChange.firePropertyChange("meterTime", -1, value);
    }

    public final void setMeterID(int value) {
        this.injectorCount = value;
        this.pumpChange.firePropertyChange("meterID", null, value);
    }

    public final void setDisableCommand(Boolean value) {
        this.cancelled = value;
        // Null old value, so the event fires every time, including when the value is null.
        this.pumpChange.firePropertyChange("disableCommand", null, value);
    }

    public final void setValueAngle1(Double value) {
        this.hp0AngleTime = value;
        this.pumpChange.firePropertyChange("valueAngle1", null, value);
    }

    public final void setValueAngle2(Double value) {
        Double oldValue = this.hp0AngleTimeFine;
        this.hp0AngleTimeFine = value;
        this.pumpChange.firePropertyChange("valueAngle2", oldValue, value);
    }

    public final void setTempHeater(int value) {
        // The value goes into engineStartState, and the event fires only when it differs from the
        // one stored before.
        int oldValue = this.engineStartState;
        this.engineStartState = value;
        this.pumpChange.firePropertyChange("tempHeater", oldValue, value);
    }

    public final void setTempCooler(int value) {
        int oldValue = this.eavStatus;
        this.eavStatus = value;
        this.pumpChange.firePropertyChange("tempCooler", oldValue, value);
    }

    public final int[] getPumpRegistr() {
        return this.errorHistory;
    }

    public final void setPumpRegistr(int index, int value) {
        // Throws ArrayIndexOutOfBoundsException for an index outside errorHistory, before anything
        // is stored or fired.
        int oldValue = errorHistory[index];
        errorHistory[index] = value;
        // The indexed int overload fires only when the old and new entries differ.
        this.pumpChange.fireIndexedPropertyChange("pumpRegistr", index, oldValue, value);
    }

    public final int getBipDelphi() {
        return this.bipDelphi;
    }

    public final void setBipDelphi(int value) {
        this.bipDelphi = value;
        pumpChange.firePropertyChange("bipDelphi", null, value);
    }

    public final void setRegisterEngine(int value) {
        int oldValue = this.eavStatusCode;
        this.eavStatusCode = value;
        this.pumpChange.firePropertyChange("registerEngine", oldValue, value);
    }

    public final void setPressureChart(int[] value) {
        int[] oldValue = this.injectorOrder;
        // Arrays are compared by identity, so passing the same array object again fires nothing
        // even if its contents changed, while a new array with equal contents does fire.
        this.injectorOrder = value;
        this.pumpChange.firePropertyChange("pressureChart", oldValue, value);
    }

    public final void setChartPressureLevel(int value) {
        int oldValue = this.bufferIndex;
        this.bufferIndex = value;
        this.pumpChange.firePropertyChange("chartPressureLevel", oldValue, value);
    }

    public final int[] getPressureSensor() {
        return this.channelMap;
    }

    public final void setPressureSensor(int[] value) {
        int[] oldValue = this.channelMap;
        // Same identity rule as setPressureChart: only a different array object (or null on one
        // side) produces an event.
        this.channelMap = value;
        this.pumpChange.firePropertyChange("pressureSensor", oldValue, value);
    }

    /** Delay in milliseconds between samples for the given frequency. */
    public static int getSampleDelay(double frequency) {
        // Zero and negative frequencies get the longest delay, 2000 ms.
        if (frequency <= 0) {
            return 2000;
        }

        // Bands are (0,5] to 1000 ms, (5,30) to 500, [30,50) to 250, [50,100) to 100 and [100,400)
        // to 40; for example 45.0 falls in [30,50) and returns 250.
        if (frequency <= 5.0) {
            return 1000;
        } else if (frequency >= 5.0 && frequency < 30.0) {
            return 500;
        } else if (frequency >= 30.0 && frequency < 50.0) {
            return 250;
        } else if (frequency >= 50.0 && frequency < 100.0) {
            return 100;
        } else if (frequency >= 100.0 && frequency < 400.0) {
            return 40;
        }
        // Reached for 400 and above, and also for NaN, since every comparison with NaN is false.
        return 10;
    }

    private boolean discardTimedPacket(int packet) {
        // The entry is removed whenever the key exists, but true comes back only if the array
        // stored there is non-empty; a key mapped to an empty array is removed and still gives
        // false.
        if (pendingCommands.containsKey(packet)) {
            if (pendingCommands.remove(packet).length > 0) {
                return true;
            }
        }
        return false;
    }

    public static String bytesToHex(int[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (int eachByte : bytes) {
            // Pads values below 16 to two digits, so {5, 171} becomes "05AB"; values above 255
            // give more than two digits and run into the next one.
            if (eachByte < 16) {
                sb.append("0");
            }
            sb.append(Integer.toHexString(eachByte).toUpperCase());
        }
        return sb.toString().trim();
    }

    /** Packs the sample's date fields into a yyyyMMdd number followed by three more digits; 0 if the date is unset. */
    public final long getTimestamp() {
        // Index 4 plus 2000 is followed by two digits each for indices 3 and 2 and three digits
        // for index 1, so 5, 6, 9, 42 pack to 20050609042. Long arithmetic is needed because the
        // result is far above the int range. A field larger than its digit slot carries into the
        // field before it. The result is 0 unless indices 2, 3 and 4 are all positive; index 1 may
        // be zero.
        return (sampleBuffer[4] > 0 && sampleBuffer[3] > 0 && sampleBuffer[2] > 0) ? ((((2000L + sampleBuffer[4]) * 100L + sampleBuffer[3]) * 100L + sampleBuffer[2]) * 1000L + sampleBuffer[1]) : 0;
    }

    public final void setHeaderBytes(int d, int m, int y) {
        // No event fires here; listeners are not told about these three values.
        channelCodes[0] = d;
        channelCodes[1] = m;
        channelCodes[2] = y;
    }

    private void setLiquidLevel(double level, int code) {
        this.liquidLevel = level;
        // The code is stored before the event but is not part of it, so listeners must read
        // liquidLevelCode from the field; the null old value makes every call fire.
        this.liquidLevelCode = code;
        this.pumpChange.firePropertyChange("liquidLevel", null, level);
    }

    private void setTemperatureInjector1(double value) {
        // The value is stored in fanTemp; null old value, so each reading fires.
        this.fanTemp = value;
        this.pumpChange.firePropertyChange("temperatureInjector1", null, value);
    }

    private void setTemperatureInjector2(double value) {
        this.tankTemperature = value;
        this.pumpChange.firePropertyChange("temperatureInjector2", null, value);
    }

    private void setTemperatureInjector3(double value) {
        this.meterTemperature = value;
        this.pumpChange.firePropertyChange("temperatureInjector3", null, value);
    }

    private void setTemperatureInjector4(double value) {
        this.fourthHeaterTemp = value;
        this.pumpChange.firePropertyChange("temperatureInjector4", null, value);
    }

    private void setInjectorPosition(int index, int value) {
        // The index must be 0 to 3 for the four-slot array; the indexed event fires only when the
        // slot's value changes.
        int oldValue = this.injectorPosition[index];
        this.injectorPosition[index] = value;
        this.pumpChange.fireIndexedPropertyChange("injectorPosition", index, oldValue, value);
    }

    /**
     * Keeps the code among the last eight received; returns true unless all kept
     * codes equal it, a single kept code also counting as a change.
     */
    private boolean trackCode(int code) {
        // Removing the oldest code before adding keeps at most eight codes, matching the window in
        // setAmperageZME.
        if (recentCodes.size() >= 8) {
            recentCodes.removeFirst();
        }
        recentCodes.add(code);
        // With stored codes 3, 3, 3, the call trackCode(3) finds no different code and ends up
        // below; the call trackCode(4) returns true on the first 3.
        for (Integer recent : recentCodes) {
            if (recent.intValue() != code) {
                return true;
            }
        }
        // Reached only when every kept code equals the new one: a first code on an empty list
        // leaves size 1 and gives true, and four equal codes give false.
        return recentCodes.size() <= 1;
    }
}

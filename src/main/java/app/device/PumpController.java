/*
 * Coordinates a command-and-reply exchange with a device through a two-party CyclicBarrier, and
 * holds a large set of status flags and readings as fields. startCommand waits for the sender to
 * go idle, refuses to start while another party waits at the barrier, resets the barrier and
 * records the command name. awaitResponse and awaitCommandFinish then block on that barrier until
 * the other party arrives or responseTimeout runs out; on timeout, awaitResponse drops the
 * pending entry of the frame its thread sent last. shutdown puts a frame into both queues and interrupts the receiver
 * thread, and addListener registers observers on the shared PropertyChangeSupport.
 */
package app.device;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;
import java.util.Stack;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.BrokenBarrierException;
import java.util.concurrent.ConcurrentNavigableMap;
import java.util.concurrent.ConcurrentSkipListMap;
import java.util.concurrent.CyclicBarrier;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import app.DatabaseManager2;
import app.ui.Injector;
import app.ui.SwingHelper;

/**
 * Extends Thread, so an instance can itself be started as a thread; being final, it cannot be
 * subclassed.
 */
public final class PumpController extends Thread {


    /**
     * Holds the listeners registered through addListener.
     */
    private final PropertyChangeSupport changeSupport;
    /**
     * Public and static, so every instance and any outside class log through this one logger.
     */
    public static final Logger LOG = LoggerFactory.getLogger(PumpController.class);

    private final int channelCount;
    /**
     * Wait limit in milliseconds, 1000 by default, used by both awaitCommandFinish and
     * awaitResponse; it is atomic so another thread can change it while a wait is pending.
     */
    private final AtomicInteger responseTimeout = new AtomicInteger(1_000);
    /**
     * Name of the command in progress; the empty string means none. startCommand sets it and
     * awaitCommandFinish clears it.
     */
    private final AtomicReference<String> currentCommand = new AtomicReference("");
    /**
     * Two parties: a thread calling awaitResponse or awaitCommandFinish is released only when a
     * second thread also awaits on this barrier, and neither returns before both arrive or the
     * wait times out.
     */
    private final CyclicBarrier syncBarrier = new CyclicBarrier(2);
    /**
     * Updated only after a barrier wait in awaitCommandFinish returns normally, so it records the
     * last command that finished in time.
     */
    private volatile long lastFinishedAt;
    private volatile long lastActivityTime = System.currentTimeMillis();
    public String label = "";
    
    /**
     * shutdown puts an element into each of these queues during closing.
     */
    private final BlockingQueue<int[]> outgoingQueue, incomingQueue;
    /**
     * Eight zeros; shutdown puts this same array instance into both queues.
     */
    private final int[] frame = new int[]{0, 0, 0, 0, 0, 0, 0, 0};
    /**
     * May be null, in which case shutdown skips the interrupt step.
     */
    private Thread receiverThread;
    
    /**
     * startCommand polls its sending flag and proceeds only once it is false.
     */
    public final CommandSender sender;
    private final Stack commandStack = new Stack();
    private volatile int sequenceNumber = 0;

    private boolean enabled = true;

    public boolean active = false;

    public boolean active2 = false;

    public boolean connected = false;

    public boolean busy = false;

    public boolean paused = false;

    private DeviceLink commandChannel = null;

    private boolean callbackSet = false;
    private volatile long lastAckA, lastAckB, heaterDeadline, lastAckD;

    private int[] sampleBuffer = new int[5];

    private int mode = 1;

    private boolean controlAccepted = false, commandDone = false, frequencyAccepted = false;

    private boolean awaitingReply = false, checksEnabled = false;
    private boolean ready = false, dutyTypeSent = false;

    private boolean pressureSent = false;

    private boolean overloadFlag = false;
    private boolean registerChecked = false;
    private boolean emergencyStop = false;
    private boolean alarmActive = false;

    public boolean flagI2 = false;

    private int attempts = 0;

    private boolean cycleRunning = false;

    private boolean homing = false;
    private boolean engineFactorAcked = false;

    public boolean busy2 = false;

    private boolean dutyEavAcked = false;
    private boolean dutyZmeAcked = false;
    private boolean forceAlarm = false;
    private boolean amperageEavAcked = false;
    private boolean amperageZmeAcked = false;

    private boolean dutyCP2Ok = false;
    private boolean dutyDRVOk;
    private boolean dutyEAVOk;
    private boolean dutyZMEOk;

    private boolean amperageEAVOk;
    private boolean amperageZMEOk;

    private boolean flagBh;

    private boolean eavCheckOk;
    private boolean flagBj;
    private boolean angleSetOk = false, angle1CheckOk, angle2CheckOk;
    private boolean manualMode = false;
    private boolean autoMode = false;

    private boolean cycleBreak = false;

    private boolean startFirstOk = false;
    private boolean forceReading = false;

    private boolean spoolReady = false;

    private boolean dataValid = false;
    private boolean crcError = false;
    private boolean lengthError = false;
    private boolean tankTempReceived = false;

    private boolean meterTempReceived = false;

    private boolean liquidLevelReceived = false;

    private boolean liquidLevelMReceived = false;

    private boolean forcedValveReceived = false;
    private boolean drainDone = false;
    private boolean pressureChartStarted = false;
    private boolean pressureSectionReceived = false;
    private boolean heaterOn = false;
    private boolean coolerOn = false;
    private boolean pressureLevelSetOk = false;
    private boolean blowingOk = false;
    private boolean engineStartOk = false;
    private boolean buzzerOn = false;
    private boolean logEnabled = false;
    boolean flagK = false;
    private boolean filterOn = false;
    private boolean injector2TempDone = false;
    private boolean calibrating = false;
    private boolean injector4TempDone = false;
    private boolean realPressureDone = false;
    private boolean offsetApplied = false;
    private boolean injectorTypeResponse = false;
    private boolean injectorPresenceResponse = false;
    private boolean injectorInductionResponse = false;
    private boolean sendEnabled = true;

    public int cycleCount = 0;

    public int[] commandArgs = new int[0];

    private Integer forceCode = null;

    private boolean forceOk = false;
    private boolean forceFault = false;
    private boolean forceReset = false;
    private boolean forceSent = false;
    private boolean forceAcked = false;
    private boolean forcePending = false;

    private volatile boolean running = false;

    private boolean flagCd;
    private boolean flagCe;
    private boolean flagCf;

    private boolean finished;

    private boolean holdInput = false;

    private boolean startInput = false;

    private boolean powerOk = false;

    private boolean pressureAcked = false;

    private boolean alarmInput = false;

    private boolean controllerStateReceived = false;

    private boolean injectorStateOk = false;
    public boolean busy3 = false;
    private boolean pumpEnabled = false;
    private boolean lastStrokeOk = false;
    private boolean engineStartOk2 = false;
    private boolean cycleCompleted = false;
    public boolean connected2 = false;
    private boolean injectionStopOk = false;
    /**
     * Keyed by Integer and sorted; awaitResponse removes the entry of the timed-out command, and
     * the log calls print the map through SwingHelper.formatHexMap.
     */
    private final ConcurrentNavigableMap<Integer, int[]> pendingCommands = new ConcurrentSkipListMap<Integer, int[]>();

    private boolean autoRestart = true;

    public int pressure = 0;

    public boolean hotFlag = false;
    public boolean checkStand = false;

    public double dutyValue = 0.0d;

    /**
     * Four entries that start at -1 rather than 0.
     */
    public int[] axisPosition = new int[]{-1, -1, -1, -1};

    public int[] axisSpeed = new int[]{0, 0, 0, 0};

    private int acusticBIP[] = new int[]{0, 0, 0, 0};

    private int axisOffsets[] = new int[]{0, 0, 0, 0};

    public int[] amperages = new int[]{0, 0, 0, 0};

    public int[] axisStatus = new int[]{0, 0, 0, 0, 0, 0, 0, 0};

    public int[] angleBuffer = new int[8];
    public Integer[] angleCache = new Integer[]{0, 0, 0, 0, 0, 0, 0, 0};

    private String lastError = "";

    public double realPressure = 0.0d;
    public double liquidLevel = 0.0d;
    public int liquidLevelCode = 0;

    public double amperageValue = 0.0d, lastValue = 0.0d;

    public double heaterTemp = 0.0d;
    private double measuredTemperature = 0.0d;
    public double fanTemp = 0.0d;

    public double tankTemperature = 0.0d;

    public double meterTemperature = 0;
    public double fourthHeaterTemp = 0.0d;
    private boolean idleFlag = true;
    public String bipValue = null;
    public Integer commandId = null;

    private String errorText = null;

    private Integer errorNumber = null;

    public String testName;

    public Integer dutyDrvRaw;

    public Integer minValue, maxValue, averageValue;

    public Integer frequencyEavRaw, frequencyZmeRaw;

    public Double dutySetting;

    public int blowing;

    public int delayMillis;

    private final LinkedList<Integer> recentValues;

    public int posCount;

    public double drvSealing;

    public double acceleration;

    public double dutyZME;

    private int firstCounter;
    private int secondCounter;
    private int thirdCounter;
    private int fourthCounter;
    private int fifthCounter;
    private double firstReading;
    private double secondReading;
    private double thirdReading;

    public final LinkedList<Double> amperageHistory;

    public int historyCount;

    public double meterTime;

    public int injectorCount;

    private Boolean cancelled;
    private Double hp0AngleTime;
    private Double hp0AngleTimeFine;
    public int engineStartState;
    public int eavStatus;
    private int[] errorHistory;
    public int bipDelphi;

    public int eavStatusCode;

    public int[] injectorOrder;

    public int bufferIndex;

    public int[] channelMap;
    /**
     * Double-brace initialization creates an anonymous HashMap subclass filled in its instance
     * initializer; the keys are numeric device error codes and the values are Russian message
     * texts, and a code with no entry here, such as 27, makes get return null.
     */
    private static final Map<Integer, String> ERROR_MESSAGES = new HashMap<>() {{
        put(20, "Длина цепочки общих установок неверна");
        put(21, "Длина цепочки переменных установок неверна");
        put(22, "Длина передаваемой цепочки неверна");
        put(23, "Неверный ТИП форсунки");
        put(24, "Неверный ВИД открытия форсунки");
        put(25, "Неверный номер места для форсунки");
        put(26, "Неверный номер клапана (налив, обратка)");

        put(28, "Неверное давление");
        put(29, "Неверное время");
        put(30, "Неверные циклы шторки");
        put(31, "Неверные циклы рабочие");
        put(32, "Неверное НАПРЯЖЕНИЕ");
        put(33, "Непонятна одинарная (в 1 байт) команда");
        put(34, "Непонятна команда с одним «прицепом»");
        put(35, "Непонятна команда с несколькими «прицепами»");
        put(51, "Пуск невозможен из-за регистра ошибок");
        put(54, "Повторный СТОП теста");
        put(60, "Несответствие типа форсунки");
        put(61, "Опасное несоответствие ТИПА форсунки на 1-м месте");
        put(62, "Опасное несоответствие ТИПА форсунки на 2-м месте");
        put(63, "Опасное несоответствие ТИПА форсунки на 3-м месте");
        put(64, "Опасное несоответствие ТИПА форсунки на 4-м месте");
        put(65, "НЕопасное несоответствие ТИПА форсунки на 1-м месте");
        put(66, "НЕопасное несоответствие ТИПА форсунки на 2-м месте");
        put(67, "НЕопасное несоответствие ТИПА форсунки на 3-м месте");
        put(68, "НЕопасное несоответствие ТИПА форсунки на 4-м месте");
        put(151, "Произошел СБРОС");
        put(153, "Начало установок для ПУСКА");
    }};
    private int[] channelCodes;
    public Integer pulseCount;
    public double dutyEAV;
    public double dutyDRV;
    private int dutyZME2;
    private int drvFrequency;
    private int eavFrequency;
    private int frequencyZME;
    private int pulseWidth;
    private double amperageDRV;
    private double amperageEAV;
    private double amperageZME;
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
    private boolean zmeCheckOk;
    /**
     * Acknowledgement of the work-cycles command, with the same clear-then-check use as forceOk.
     */
    private boolean workCyclesAcked;
    /**
     * Cached pressure control mode, compared with the controlMode argument.
     */
    public Integer lastControlMode;
    private boolean frequencyAcknowledged;
    private boolean frequency2Acknowledged;
    public Integer testPressureControl;
    private int dutyZME1 = 0;
    /**
     * Set true by processMessage when an 0x11 acknowledgement passes the check for command 0x41.
     * Nothing in the reader sets it back to false.
     */
    boolean stopped = false;
    /**
     * Logged right after setPower in the piezo-voltage branches.
     */
    public double voltage = 0.0;
    private boolean frequencyDRVOk;

    /**
     * Set by the reply to the engine speed request {0x57, 0xB3}; cleared by the requester before sending.
     */
    public boolean engineSpeedReceived = false;

    /**
     * Delegates to changeSupport, so the listener is notified of every property change fired
     * through that object.
     */
    public final void addListener(PropertyChangeListener listener) {
        this.changeSupport.addPropertyChangeListener(listener);
    }


    /**
     * Returns at once if no command is recorded. Otherwise it joins the barrier as one party,
     * unless the barrier is already broken, and waits up to responseTimeout; interruption, a
     * broken barrier and a timeout are each logged and swallowed rather than rethrown.
     */
    private void awaitCommandFinish() {
        if (!currentCommand.get().isEmpty()) {
            if (!syncBarrier.isBroken()) {
                try {
                    this.syncBarrier.await(responseTimeout.get(), TimeUnit.MILLISECONDS);
                    this.lastFinishedAt = System.currentTimeMillis();
                } catch (InterruptedException e) {
                    LOG.error("finish {} InterruptedException  {}", currentCommand.get(), e);
                } catch (BrokenBarrierException e) {
                    LOG.error("finish {} BrokenBarrierException {}", currentCommand.get(), e);
                } catch (TimeoutException e) {
                    LOG.error("finish {} TimeoutException - buffer ({}) {}", currentCommand.get()
                            , this.pendingCommands.size(), SwingHelper.formatHexMap(this.pendingCommands));
                }
            }
            // Runs whatever the wait's outcome, so a timed-out or failed command never stays
            // recorded as current.
            this.currentCommand.set("");
        }
    }


    /**
     * Returns false without touching the barrier if the port is not ready or if a thread already
     * waits at the barrier; it returns true only after resetting the barrier and recording the
     * command.
     */
    public final boolean startCommand(String command) {
        if (!isPortReady()) {
            return false;
        }
        // wait until the sender has finished its current transmission
        do {
            sleepMs(50);
        } while (sender.sending.get());

        // A waiting party means an earlier exchange is still open; resetting now would make that
        // waiter fail with BrokenBarrierException, so the new command is refused instead.
        if (this.syncBarrier.getNumberWaiting() > 0) {
            LOG.warn("break startCommand {} lastCommand {} monitor {} awaitingResponse {}"
                    , command, this.currentCommand.get(), this.paused, SwingHelper.formatHexMap(this.pendingCommands));
            return false;
        }
        // Clears any broken state left by an earlier timeout or reset, so the next await starts on
        // a fresh barrier generation.
        this.syncBarrier.reset();
        this.currentCommand.set(command);
        return true;
    }

    /**
     * await returns the arrival index, 0 or 1, whenever the barrier trips, so the comparison is
     * true on every normal return; any exception leaves result false.
     */
    public final boolean awaitResponse(String command) {
        boolean result = false;
        try {
            result = this.syncBarrier.await(responseTimeout.get(), TimeUnit.MILLISECONDS) >= 0;
            // Reached only after a normal trip; with no party waiting, the reset just begins a new
            // barrier generation for the next exchange.
            this.syncBarrier.reset();

        } catch (InterruptedException e) {
            LOG.error("wait {} InterruptedException  {}", command, e);
        } catch (BrokenBarrierException e) {
            LOG.error("wait {} BrokenBarrierException {}", command, e);
        } catch (TimeoutException e) {
            // A timed-out await also breaks the barrier for any other party waiting on it, which
            // then gets BrokenBarrierException until the next reset.
            LOG.error("wait TimeoutException checkCommand {} lastCommand {}  - awaitingResponse ({}) {} monitor {} {}"
                    , command, currentCommand.get(), this.pendingCommands.size()
                    , SwingHelper.formatHexMap(this.pendingCommands), this.paused, responseTimeout);
            // Only the entry of the frame this thread sent is dropped, and only while it is still
            // that frame; the entries of other commands stay.
            final int[] sent = sender.lastSent.get();
            if (sent != null) {
                this.pendingCommands.remove(sent[0], sent);
            }
        }
        return result;
    }


    /**
     * Close the application
     */
    public final void shutdown() {
        // put blocks if the queue is bounded and full; an interruption is only logged, and the
        // method goes on to the next step.
        try {
            this.outgoingQueue.put(frame);
        }
        catch (InterruptedException e) {
            LOG.error("Ошибка во время закрытия программы: {}", e);
        }

        // The same frame array goes to the incoming queue as well, so a consumer of either queue
        // receives an element during closing.
        try {
            this.incomingQueue.put(frame);
        }
        catch (InterruptedException e) {
            LOG.error("Ошибка во время закрытия программы: {}", e);
        }

        // Calls interrupt up to ten times, stopping early once the receiver reports itself
        // interrupted or terminated; it never joins, so the receiver may still be running when
        // shutdown returns.
        if (receiverThread != null) {
            for (int i = 0; i < 10 && !receiverThread.isInterrupted() && !receiverThread.getState().equals(State.TERMINATED); i++)
                receiverThread.interrupt();
        }
    }





    /*
     * Keeps a link open to a test stand, using TCP when the port label contains a colon and serial
     * otherwise, and polls it with named check commands. run starts a sender thread and a receiver
     * thread that share two blocking queues with the device links. It then loops: it either tries to
     * reconnect through isPortReady or runs one processChecks pass. processChecks refills a stack of
     * check names whenever the stack is empty and runs the entry on top, popping it only when that
     * check succeeds. Connection and error state live in commandChannel, lastError and checkStand, and
     * port status changes are published through a PropertyChangeSupport.
     */


    /**
     * Performs one monitoring step: check the port, reset state when needed, refill the stack when
     * it is empty, then try the check on top. It returns true on every path.
     */
    private boolean processChecks() {
        hotFlag = checkPort();
        if (!hotFlag) {
            // Zeroed deadlines are always in the past, so the next refill queues the stand, power
            // and tank checks.
            lastAckA = lastAckB = heaterDeadline = 0;
            setCheckStand(false);
            clearTestState();
            enabled = true;
            LOG.error("Порт не активен ...");
        }
        if (enabled) {
            // Queues are cleared only after awaitCommandFinish returns. enabled then drops to
            // false, so this happens once per port loss.
            awaitCommandFinish();
            enabled = false;
            outgoingQueue.clear();
            incomingQueue.clear();
            LOG.info("Сброс очереди ...");
        }

        //---------------Перезапуск процесса ----------------------------------------------------------------------------
        if (System.currentTimeMillis() > lastFinishedAt + (responseTimeout.get() << 2)) {
            // Reached when nothing has finished for longer than four timeouts, for example 1000 <<
            // 2 = 4000 ms at the default. The stack is emptied and the deadlines zeroed, so a
            // fresh full cycle is queued.
            LOG.warn("{} {}", System.currentTimeMillis(), lastFinishedAt + (responseTimeout.get() << 1));
            awaitCommandFinish();
            commandStack.clear();
            setRealPressure(0);
            lastAckA = lastAckB = heaterDeadline = 0;
            LOG.warn("Перезапуск цикла ...");
        }
        // Заполнение очереди опросов, когда предыдущая выполнена
        if (paused && commandStack.isEmpty()) {
            // Refill happens only on an empty stack, so a whole cycle completes before new checks
            // are added. Because the stack is LIFO, checkStand is pushed first and runs last. With
            // busy set, checkTemperatureInjector1 and then checkTemperatureMeter run before
            // everything else.
            long now = System.currentTimeMillis();
            // The stand check is queued when the stand is not yet confirmed or when the lastAckA
            // deadline has passed.
            if (!checkStand || now > lastAckA)             commandStack.push("checkStand"); //Проверка подключения к блоку
            if (active2) commandStack.push("checkStatus");
            else {
                commandStack.push("checkRealPressure");
                commandStack.push("checkDutyDRV");
                commandStack.push("checkPressureSensor");
                if (!offsetApplied || now > lastAckB)      commandStack.push("checkPower");
                if (now > heaterDeadline)                  commandStack.push("checkTemperatureTank");
            }
            if (active) {
                // One injector temperature check per channel. channelCount is only ever 1 or 4, so
                // this queues either one check or all four.
                if (channelCount > 0)                      commandStack.push("checkTemperatureInjector1");
                if (channelCount > 1)                      commandStack.push("checkTemperatureInjector2");
                if (channelCount > 2)                      commandStack.push("checkTemperatureInjector3");
                if (channelCount > 3)                      commandStack.push("checkTemperatureInjector4");
            }
            if (busy) {
                commandStack.push("checkTemperatureMeter");
                commandStack.push("checkTemperatureInjector1");
            }
        }
        // checkStand is handled apart from the other checks because its failures are counted. Each
        // failed checkStandConnection call already made up to five attempts.
        if (!commandStack.empty() && commandStack.peek().equals("checkStand")) {

            if (checkStandConnection()) {
                sequenceNumber = 0;
                if (!commandStack.isEmpty()) commandStack.pop();
            } else {
                // The counter reaches 10 after ten failed passes, and the eleventh failure stops
                // monitoring: it sets the error, suspends and closes the port.
                if (sequenceNumber >= 10) {
                    LOG.error("Мониторинг остановлен, стенд не отвечает!");
                    setLastError("Мониторинг остановлен, стенд не отвечает!");
                    setSuspended(true);
                    sequenceNumber = 0;
                    closePort();
                } else sequenceNumber++;
            }

            return true;
        } else {
            try {
                // Each non-stand pass waits 100 ms before trying its check.
                sleepMs(100);
                // Each branch runs only when its name is on top and pops the entry only if the
                // check returns true. A failed check stays on top and is retried on the next pass.
                // The first checkStatus branch also requires active2.
                if (active2 && paused && !commandStack.empty() && commandStack.peek().equals("checkStatus") && queryStandState()) {
                    if (!commandStack.isEmpty()) commandStack.pop();
                    return true;
                } else if (connected && paused && !commandStack.empty() && commandStack.peek().equals("checkSpeedEngine") && checkEngineSpeed()) {
                    if (!commandStack.isEmpty()) commandStack.pop();
                    return true;
                } else if (paused && !commandStack.empty() && commandStack.peek().equals("checkRealPressure") && readRealPressure()) {
                    if (!commandStack.isEmpty()) commandStack.pop();
                    return true;
                } else if (paused && !commandStack.empty() && commandStack.peek().equals("checkTemperatureTank") && requestTankTemperature()) {
                    if (!commandStack.isEmpty()) commandStack.pop();
                    return true;
                } else if (paused && !commandStack.empty() && commandStack.peek().equals("checkStatus") && queryStandState()) {
                    if (!commandStack.isEmpty()) commandStack.pop();
                    return true;
                } else if (paused && !commandStack.empty() && commandStack.peek().equals("checkPressureSensor") && requestPressure()) {
                    if (!commandStack.isEmpty()) commandStack.pop();
                    return true;
                } else if (paused && !commandStack.empty() && commandStack.peek().equals("checkTemperatureInjector1") && checkInjector1Temperature()) {
                    if (!commandStack.isEmpty()) commandStack.pop();
                    return true;
                } else if (paused && !commandStack.empty() && commandStack.peek().equals("checkTemperatureInjector2") && checkInjector2Temperature()) {
                    if (!commandStack.isEmpty()) commandStack.pop();
                    return true;
                } else if (paused && !commandStack.empty() && commandStack.peek().equals("checkTemperatureInjector3") && checkInjector3Temperature()) {
                    if (!commandStack.isEmpty()) commandStack.pop();
                    return true;
                } else if (paused && !commandStack.empty() && commandStack.peek().equals("checkTemperatureInjector4") && checkInjector4Temperature()) {
                    if (!commandStack.isEmpty()) commandStack.pop();
                    return true;
                } else if (paused && !commandStack.empty() && commandStack.peek().equals("checkTemperatureMeter") && requestMeterTemperature()) {
                    if (!commandStack.isEmpty()) commandStack.pop();
                    return true;
                } else if (paused && !commandStack.empty() && commandStack.peek().equals("checkPower") && requestPowerCheck()) {
                    if (!commandStack.isEmpty()) commandStack.pop();
                    return true;
                } else if (paused && !commandStack.empty() && commandStack.peek().equals("checkDutyDRV") && checkDutyDRV()) {
                    if (!commandStack.isEmpty()) commandStack.pop();
                    return true;
                } else if (paused && !commandStack.empty() && commandStack.peek().equals("checkDutyZME") && checkDutyZME()) {
                    if (!commandStack.isEmpty()) commandStack.pop();
                    return true;
                } else if (paused && !commandStack.empty() && commandStack.peek().equals("checkDutyEAV") && checkDutyEAV()) {
                    if (!commandStack.isEmpty()) commandStack.pop();
                    return true;
                } else if (paused && !commandStack.empty() && commandStack.peek().equals("checkFrequencyDRV") && checkFrequencyDRV()) {
                    if (!commandStack.isEmpty()) commandStack.pop();
                    return true;
                } else if (paused && !commandStack.empty() && commandStack.peek().equals("checkFrequencyEAV") && checkEavFrequency()) {
                    if (!commandStack.isEmpty()) commandStack.pop();
                    return true;
                } else if (paused && !commandStack.empty() && commandStack.peek().equals("checkFrequencyZME") && checkZmeFrequency()) {
                    if (!commandStack.isEmpty()) commandStack.pop();
                    return true;
                } else if (paused && !commandStack.empty() && commandStack.peek().equals("checkAmperageZME") && checkAmperageZME()) {
                    if (!commandStack.isEmpty()) commandStack.pop();
                    return true;
                } else if (paused && !commandStack.empty() && commandStack.peek().equals("checkAmperageEAV") && checkAmperageEAV()) {
                    if (!commandStack.isEmpty()) commandStack.pop();
                    return true;
                }
            } catch (Exception e) {
                // An exception leaves the current entry on the stack, so it is retried on the next
                // pass.
                LOG.error("", e);
            }
        }
        return true;
    }

    /**
     * Builds the shared queues and the sender, then fixes channelCount from the stored setting.
     */
    public PumpController() {
        super("Monitor");
        Integer.valueOf(0);
        testName = null;
        dutyDrvRaw = null;
        minValue = null;
        maxValue = null;
        averageValue = null;
        frequencyEavRaw = null;
        pulseCount = null;
        dutySetting = null;
        blowing = 0;
        delayMillis = 0;
        recentValues = new LinkedList<>();
        posCount = 0;
        dutyZME = 0.0;
        dutyEAV = 0.0;
        dutyDRV = 0.0;
        dutyZME2 = 0;
        drvFrequency = 0;
        eavFrequency = 0;
        frequencyZME = 0;
        pulseWidth = 0;
        amperageDRV = 0.0;
        amperageEAV = 0.0;
        amperageZME = 0.0;
        amperageHistory = new LinkedList<>();
        historyCount = 0;
        meterTime = 0;
        injectorCount = 0;
        // cancelled starts as true, unlike the other flags.
        cancelled = true;
        hp0AngleTime = 0.0;
        hp0AngleTimeFine = 0.0;
        engineStartState = 0;
        eavStatus = 0;
        errorHistory = new int[8];
        bipDelphi = 0;
        eavStatusCode = 0;
        injectorOrder = new int[20];
        bufferIndex = 0;
        channelMap = new int[]{0, 0};
        channelCodes = new int[]{-1, -1, -1};
        this.changeSupport = new PropertyChangeSupport(this);
        setLastError("");
        outgoingQueue = new LinkedBlockingQueue<>();
        incomingQueue = new LinkedBlockingQueue<>();
        sender = new CommandSender(incomingQueue);
        // channelCount is 4 only when the setting is non-empty and contains no "1". For example,
        // "4" gives 4, while "1", "14" or a missing value gives 1.
        if (DatabaseManager2.getSetting("CHANEL_COUNT") != null && !DatabaseManager2.getSetting("CHANEL_COUNT").isEmpty()
                && !DatabaseManager2.getSetting("CHANEL_COUNT").contains("1")) channelCount = 4;
        else this.channelCount = 1;
    }

    @Override
    public final void run() {
        // The port label is reloaded from the stored LAST_PORT value each time the thread starts,
        // replacing the empty default.
        this.label = DatabaseManager2.getSetting("LAST_PORT");

        // The sender and receiver threads are started once, and the loop below never restarts
        // them.
        var s = new Thread(sender, "Sender");
        s.start();
        receiverThread = new Thread(new FrameReader(outgoingQueue), "Receiver");
        receiverThread.start();

        while (true) {
            if (!autoRestart) {
                paused = true;
                // When the link is up, run does one polling pass; otherwise isPortReady attempts
                // to reconnect and records why it failed.
                if (isConnected()) {
                    processChecks();
                } else isPortReady();
            } else paused = false;
            if (paused) {
                long inactiveDuration = System.currentTimeMillis() - lastActivityTime;
            }
            try {
                // Idle time is 1 s when angleBuffer[0] is 1, 3 s otherwise, and 10 s whenever an
                // error message is pending.
                if (lastError.isEmpty()) {
                    if (angleBuffer[0] == 1) Thread.sleep(1000);
                    else Thread.sleep(3000);
                } else Thread.sleep(10000);
            } catch (InterruptedException e) {
                // An interrupt is only logged, and the loop keeps running.
                LOG.error("{}", e);
            }
        }
    }

    /**
     * Отключение порта
     *
     * @return true  - если  соединение с портом  нет
     */
    public final boolean closePort() {
        // Disconnects only a link that reports itself connected, but drops the reference in either
        // case. If disconnect throws, the reference is kept and the method returns false.
        try {
            if (commandChannel != null && commandChannel.isConnected()) commandChannel.disconnect();
            commandChannel = null;
        } catch (Exception e) {
            LOG.error("{}", e);
        }
        return commandChannel == null;
    }

    /**
     * Смена порта, текущее соединение закрывается
     * @param label
     */
    public final void setPort(String label) {
        // Closing first makes the next checkPort build a fresh link for the new label.
        closePort();
        this.label = label;
    }

    /**
     * @return true - если соединение с портом установленно
     */
    public final boolean checkPort() {

        // A stale stand confirmation, one older than one timeout since the last finished command,
        // is discarded before the port is checked.
        if (System.currentTimeMillis() - lastFinishedAt > responseTimeout.get()) setCheckStand(false);


        // A missing label ends the check at once and sets an error telling the user to choose a
        // port.
        if (label == null || label.isEmpty()) {
            setLastError(String.format("Укажите порт!", label));
            setCheckStand(false);
            return false;
        }

        try {
            // A null link is created here: a label containing ":" gives TcpDeviceLink, anything
            // else gives SerialDeviceLink. An existing but disconnected link is only closed, so
            // this call returns false and the next call builds a new link.
            if (!label.isEmpty() && (commandChannel == null || !commandChannel.isConnected())) {
                if (commandChannel == null) commandChannel = label.contains(":") ? new TcpDeviceLink(label, outgoingQueue) : new SerialDeviceLink(label, outgoingQueue);
                else closePort();
                if (commandChannel != null) {
                    try {
                        // A failed connect is logged and stored in lastError, not rethrown. The
                        // result is then taken from isConnected below.
                        commandChannel.connect();
                    } catch (Exception e) {
                        setLastError(e.getLocalizedMessage());
                        LOG.error("", e);
                    }
                }
            }

            // With a link present, the connection state becomes the result and is also published
            // as the "checkPort" property change.
            if (commandChannel != null) {
                setLastError("");
                hotFlag = commandChannel.isConnected();
                changeSupport.firePropertyChange("checkPort", null, hotFlag);
                return hotFlag;
            }

        } catch (Exception e) {
            // Any other failure records a port access error, closes the link and falls through to
            // return false.
            setLastError(String.format("Невозможно получить доступ к порту: %s", label));
            LOG.error("{}", e);
            closePort();
        }

        setCheckStand(false);
        return false;
    }

    /**
     * Проверка соединения с портом
     *
     * @return true - если соединение с портом установленно
     */
    public final boolean isConnected() {
        // Manages only its own "no connection" message: it sets it when the link is down and
        // clears it when the link is back, leaving other errors untouched.
        var linked = commandChannel != null && commandChannel.isConnected();
        if (!linked) setLastError("Отсутствует связь с блоком !!!");
        else if (lastError.equals("Отсутствует связь с блоком !!!")) setLastError("");
        return linked;
    }

    /**
     * Проверка готовности порта
     */
    private boolean isPortReady() {
        // ready is 0 or 1, depending on whether the link is connected after checkPort.
        var ready = 0;
        checkPort();
        if (isConnected()) ready++;

        // Messages are set only when no error is already pending. The second case covers a
        // connected link whose sender queue still holds items.
        if (lastError.isEmpty() && ready == 0) {
            LOG.error(String.format("Порт %s не готов принимать запросы, возможно стенд не подключен!", label));
            setLastError(String.format("Порт %s не готов принимать запросы, возможно стенд не подключен!", label));
        } else if (lastError.isEmpty() && !incomingQueue.isEmpty()) {
            LOG.error("Стенд не может принять команду, возможно проблема с подключением!");
            setLastError(String.format("Стенд не может принять команду, возможно проблема с подключением!", label));
        }
        return ready != 0;
    }

    /**
     * Запрос последних ошибок с блока
     *
     * @return true - если ответ пришел
     */
    public final boolean requestLastErrors() {

        // When code 32 is pending, the counters are reset to one cycle and commandArgs to 16
        // zeros.
        if (pendingCommands.containsKey(32)) {
            cycleCount = 1;
            commandArgs = new int[16];
        }

        var prev = currentCommand.get();
        try {
            // Polls every 10 ms, marking the controller suspended, until neither this controller
            // nor the sender is paused.
            while (paused || sender.paused.get()) {
                setSuspended(true);
                sleepMs(10);
            }
            // Pausing the sender while writing directly through commandChannel keeps its queued
            // commands from interleaving with this request.
            sender.paused.set(true);
            callbackSet = false;
            currentCommand.set("checkError");
            if (commandChannel.write(new int[]{63})) {
                LOG.error("Отправлено запрос последних ошибок ...");
                // Waits up to 10 × 100 ms, about one second, for callbackSet, and stops early if
                // the link drops. On the receiver thread it does not wait, since only that thread
                // processes the reply.
                for (var i = 0; i < 10 && !callbackSet && isConnected() && Thread.currentThread() != receiverThread; i++) sleepMs(100);
                if (!callbackSet) LOG.error("Не удалось получить результат запроса последних ошибок ... ...");
            } else LOG.error("Не удалось отправить запрос последних ошибок ...");
            sender.paused.set(false);
        } catch (Exception e) {
            LOG.error("{}", e);
        } finally {
            // Restores the previous command name and unpauses the sender even when the write
            // throws.
            currentCommand.set(prev);
            sender.paused.set(false);
        }
        // The result is callbackSet, which this method clears before sending the request.
        return callbackSet;
    }

    /**
     * Clears checkStand first so a stale result is never returned, then makes up to five attempts.
     * Each attempt needs startCommand to accept "checkStand" and the sender to accept code 18
     * before waiting for the reply. Attempts stop once the stand answers or the link is lost.
     */
    public final boolean checkStandConnection() {
        setCheckStand(false);
        for (var j = 0; j < 5; j++) {
            if (startCommand("checkStand")) {
                if (sender.send(new int[]{18})) {
                    LOG.info("Отправлено команду \"Проверка связи\" ...");
                    awaitResponse("checkStand");
                    if (!checkStand) LOG.error("Не удалось отправить команду \"Проверка связи\" ...");
                } else LOG.error("Не удалось отправить команду \"Проверка связи\" ...");
            } else LOG.error("Не удалось отправить команду \"Проверка связи\", система занята обработкой другой команды ...");
            if (checkStand || !isConnected()) break;
        }
        return checkStand;
    }

    /*
     * Sends single commands to a pump device through a CommandSender and waits for each reply before
     * returning. Every public method follows the same order: reset its own result flag, claim the
     * command with startCommand under a name, send a short int array, call awaitResponse with that
     * same name, then return the flag. The flags and sampleBuffer are instance fields. Nothing in
     * these methods sets a flag to true, so a true result depends on code elsewhere updating it before
     * awaitResponse returns. setControlType and setFrequencyChanger also check isPortReady first and
     * both write the shared mode field.
     */



    public final int[] readVersion() {
        int[] emptyVersion = new int[5];

        // A fresh zero buffer is made before the command is claimed, so a reply left from an
        // earlier call can never be returned.
        this.sampleBuffer = new int[5];
        boolean controlAccepted = startCommand("checkVersion");
        if (controlAccepted) {
            boolean sent = sender.send(new int[]{16});
            if (sent) {
                LOG.info("Отправлено запрос \"версии прошивки\" ...");
                // The same name as in startCommand must be used here, or the reply is awaited
                // under the wrong command.
                this.awaitResponse("checkVersion");
                // an all-zero buffer means no version reply arrived
                if(Arrays.equals(this.sampleBuffer, emptyVersion)) {
                   LOG.error("Не удалось отправить запрос \"версии прошивки\" ...");
                }
            } else {
                LOG.error("Не удалось отправить запрос \"версии прошивки\" ...");
            }
        } else {
            LOG.error("Не удалось отправить запрос \"версии ПО\", система занята обработкой другой команды ...");
        }

        // On every failure path the result is still returned: five zeros unless something filled
        // the buffer while awaitResponse ran.
        return this.sampleBuffer;
    }

    public final boolean setControlType(int mode) {
        // Returns early without clearing controlAccepted, so nothing is sent or logged when the
        // port is not ready.
        if (!isPortReady()) {
            return false;
        } else {
            this.controlAccepted = false;
            int modeID;
            // Modes 1, 2 and 3 become 'B', 'N' and 'T'; any other value sends 0. For example, mode
            // 2 sends {'W', 'N'}.
            if (mode == 1) {
                modeID = 'B';
            } else if (mode == 2) {
                modeID = 'N';
            } else if (mode == 3) {
                modeID = 'T';
            } else {
                modeID = 0;
            }

            if (startCommand("sendControlType")) {
                boolean send = sender.send(new int[]{'W', modeID});

                if (send) {
                    LOG.info("Отправлено команду \"Режим тестирования (НАСОСЫ/БЕЗМЕНЗУРКА)\" ...");
                    awaitResponse("sendControlType");
                    if (!controlAccepted)
                        LOG.error("Не удалось установить \"Режим тестирования (НАСОСЫ/БЕЗМЕНЗУРКА)\" ...");
                } else {
                    LOG.error("Не удалось отправить команду \"Режим тестирования (НАСОСЫ/БЕЗМЕНЗУРКА)\" ...");
                }
            } else {
                LOG.error("Не удалось отправить команду \"Режим тестирования (НАСОСЫ/БЕЗМЕНЗУРКА)\", система занята обработкой другой команды ...");
            }

            // mode changes only on acceptance, so a rejected or busy call keeps the previous mode.
            if (controlAccepted) {
                this.mode = mode;
            }
        }
        return controlAccepted;
    }

    public final boolean setPumpType(int pumpType) {
        // Cleared before the range check, so a value outside 0..3 returns false without sending
        // anything.
        this.commandDone = false;
        if (pumpType >= 0 && pumpType <= 3) {
            if (this.startCommand("sendPumpType")) {
                // pumpType is sent unchanged as the second value, for example 2 gives {87, 2}.
                boolean sent = this.sender.send(new int[]{87, pumpType});
                if (sent) {
                    LOG.info("Отправлено команду \"выбор НАСОСА \" ...");
                    this.awaitResponse("sendPumpType");
                    if (!this.commandDone) {
                        LOG.error("Не удалось установить \"выбор НАСОСА\" ...");
                    }
                } else {
                    LOG.error("Не удалось отправить команду \"выбор НАСОСА\" ...");
                }
            } else {
                LOG.error("Не удалось отправить команду \"выбор НАСОСА\", система занята обработкой другой команды ...");
            }
        }

        return this.commandDone;
    }

    public final boolean setFrequencyChanger(int frequencyType) {
        if (!this.isPortReady()) {
            return false;
        } else {
            this.frequencyAccepted = false;

            // Only 2 selects '2'; every other value, including 0 or 3, selects '1'.
            int frequencyTypeID = (frequencyType == 2) ? '2' : '1';

            if (startCommand("sendFrequency\u0421hanger")) {
                boolean accepted = sender.send(new int[] { 'W', frequencyTypeID });
                if (accepted) {
                    LOG.info("Отправлено команду \"вариант управления частотником\" ...");
                    awaitResponse("sendFrequency\u0421hanger");
                    if (!frequencyAccepted) {
                        LOG.error("Не удалось установить \"вариант управления частотником\" ...");
                    }
                } else {
                    LOG.error("Не удалось отправить команду \"вариант управления частотником\" ...");
                }

            } else {
                LOG.error("Не удалось отправить команду \"вариант управления частотником\", система занята обработкой другой команды ...");
            }

            if(frequencyAccepted) {
                // Stores the caller's frequencyType, not the '1'/'2' code that was sent, into the
                // same mode field used by setControlType.
                mode = frequencyType;
            }

            return frequencyAccepted;
        }
    }

    public final boolean setPumpPower(int voltage) {
        // This method uses awaitingReply as its success flag and returns it at the end.
        this.awaitingReply = false;
        int powerCode = 0;
        // 12 maps to 18 and 24 maps to 36; any other voltage still sends a code of 0.
        if (voltage == 12) {
            powerCode = 18;
        } else if (voltage == 24) {
            powerCode = 36;
        }

        if (this.startCommand("sendPumpPower")) {
            boolean sent = this.sender.send(new int[]{87, powerCode});
            if (sent) {
                LOG.info("Отправлено команду \"выбор напряжения ШИМА подкачки\" ...");
                this.awaitResponse("sendPumpPower");
                if (!this.awaitingReply) {
                    LOG.error("Не удалось установить \"выбор напряжения ШИМА подкачки\" ...");
                }
            } else {
                LOG.error("Не удалось отправить команду \"выбор напряжения ШИМА подкачки\" ...");
            }
        } else {
            LOG.error("Не удалось отправить команду \"выбор напряжения ШИМА подкачки\", система занята обработкой другой команды ...");
        }

        return this.awaitingReply;
    }

    public final boolean setMeterType(int meterType) {
        int meterCode = 0;
        this.checksEnabled = false;

         // The command is claimed before meterType is mapped, so the mapping is skipped entirely
         // when the system is busy.
         boolean command1 = this.startCommand("sendMeter");

        if (command1) {
            // 1 and 2 pass through, 10 becomes 16, 11 becomes 17, 12 becomes 18, and unknown types
            // send 0. For example, meterType 11 sends {85, 17}.
            if (meterType == 1) {
                meterCode = 1;
            } else if (meterType == 2) {
                meterCode = 2;
            } else if (meterType == 11) {
                meterCode = 17;
            } else if (meterType == 12) {
                meterCode = 18;
            } else if (meterType == 10) {
                meterCode = 16;
            }

            command1 = sender.send(new int[]{85, meterCode});
            if (command1) {
                LOG.info("Отправлено команду \"подключить к счетчику импульсов ТУРБИНКУ{}\" ...", meterType);
                this.awaitResponse("sendMeter");
                if (!this.checksEnabled) {
                    LOG.error("Не удалось установить \"подключить к счетчику импульсов ТУРБИНКУ{}\" ...", meterType);
                } else {
                    // Type 10 is accepted without calling setMeterID, and so is any unknown type
                    // that the device accepts as 0.
                    if (meterType == 1 || meterType == 2 || meterType == 11 || meterType == 12) {
                        // meters 1/11 map to the first meter, 2/12 to the second
                        int meterNumber = 0;
                        if (meterType == 1 || meterType == 11) {
                            meterNumber = 1;
                        }

                        if (meterType == 2 || meterType == 12) {
                            meterNumber = 2;
                        }

                        // setMeterID runs only after the device accepted the change. For example,
                        // type 12 gives meter number 2.
                        setMeterID(meterNumber);
                    }
                }
            } else {
                LOG.error("Не удалось отправить команду \"подключить к счетчику импульсов ТУРБИНКУ{}\" ...", meterType);
            }
        } else {
            LOG.error("Не удалось отправить команду \"подключить к счетчику импульсов ТУРБИНКУ{}\", система занята обработкой другой команды ...", meterType);
        }

        return this.checksEnabled;
    }

    public final boolean checkMeterPulse() {
        // Reset first, so a busy slot or a failed send both return false.
        this.ready = false;
        if (startCommand("checkMeterPulse")) {
            // The request carries no argument, only the fixed pair {85, 34}.
            boolean sent = this.sender.send(new int[]{85, 34});
            if (sent) {
                LOG.info("Отправлено запрос \"импульсов ТУРБИНКИ\" ...");
                this.awaitResponse("checkMeterPulse");
                if (!this.ready) {
                    LOG.error("Не удалось отправит запрос \"импульсов ТУРБИНКИ\" ...");
                }
            } else {
                LOG.error("Не удалось отправить отправит запрос \"импульсов ТУРБИНКИ\" ...");
            }
        } else {
            LOG.error("Не удалось отправить команду \"регистры счетчика импульсов ТУРБИНКИ\", система занята обработкой другой команды ...");
        }

        return this.ready;
    }

    public final boolean checkMeterTime() {
        this.dutyTypeSent = false;
        // setMeterTime(0.0) runs before startCommand, so it takes effect even when the command
        // slot is busy and nothing is sent.
        this.setMeterTime(0.0D);
        if (this.startCommand("checkMeterTime")) {
            // Same first value 85 as the other meter commands; only the second value, 50, marks
            // this as the timer request.
            boolean sent = sender.send(new int[]{85, 50});
            if (sent) {
                LOG.info("Отправлено запрос \"таймера ТУРБИНКИ\" ...");
                this.awaitResponse("checkMeterTime");
                if (!this.dutyTypeSent) {
                    LOG.error("Не удалось отправит запрос \"таймера ТУРБИНКИ\" ...");
                }
            } else {
                LOG.error("Не удалось отправить отправит запрос \"таймера ТУРБИНКИ\" ...");
            }
        } else {
            LOG.error("Не удалось отправить команду \"регистры счетчика импульсов ТУРБИНКИ\", система занята обработкой другой команды ...");
        }

        // The result comes from dutyTypeSent, the flag this method clears and then checks after
        // awaitResponse.
        return this.dutyTypeSent;
    }

    /*
     * Sends short integer command frames to a device through CommandSender and reports whether each
     * one was confirmed. Every command follows the same path: startCommand is asked under the
     * command's name, sender.send transmits the frame, awaitResponse waits under that same name, and
     * the method then reads a private boolean it cleared beforehand. Each command has its own flag, so
     * a method succeeds only if that flag turns true while it waits. Most commands retry up to five
     * times, the mode field picks the status-query frame, and attempts counts failed status queries
     * across calls.
     */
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

    /*
     * Sends single device queries and settings as five-number frames through the shared CommandSender
     * and reports whether the device acknowledged them. Every routine follows the same order: clear
     * its own flag, claim the command slot with startCommand under a name, send the frame, block in
     * awaitResponse under that same name, then read the flag again. A busy slot or a failed send only
     * logs and falls through to the retry check. Each routine returns its flag's final value, so
     * callers get false once the attempts run out.
     */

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

    /*
     * Sends fixed-format int requests to a device through sender and reports whether each one was
     * answered, using a private success flag per request. Every method follows the same steps: clear
     * its flag, open the command with startCommand under its own name, send the array, call
     * awaitResponse with the same name, then read the flag. A false result from startCommand or from
     * send is only logged and counts as a failed attempt. Most methods retry up to five times,
     * stopping early on success or when isConnected returns false. The check methods also pass zero to
     * the matching setter after each failed attempt.
     */
    // до 5 попыток, пока нет ответа и устройство подключено
    public final boolean setDutyCP2(int value1, int value2) {
        // Counts attempts. Forcing it to 5 ends the do-while at once, so the body always runs at
        // least once, even if the device is already disconnected.
        int i = 0;
        // Cleared first so that a value left over from an earlier call cannot report success for
        // this one.
        dutyCP2Ok = false;
        do {     
            // When startCommand refuses, nothing is sent, yet the attempt still counts toward the
            // five.
            if (startCommand("sendDutyCP2")) {    
                // The two arguments sit in the middle of a five-value array, between two fixed
                // leading values and one fixed trailing value. No range check is done, so any int
                // goes out unchanged.
                if (sender.send(new int[]{102, 81, value1, value2, 19})) {                     
                    LOG.info("\u041e\u0442\u043f\u0440\u0430\u0432\u043b\u0435\u043d\u043e \u043a\u043e\u043c\u0430\u043d\u0434\u0443 \"\u0443\u0441\u0442\u0430\u043d\u043e\u0432\u043a\u0430 \u0441\u043a\u0432\u0430\u0436\u043d\u043e\u0441\u0442\u0438 \u043a\u043b\u0430\u043f\u0430\u043d\u0430-\u0440\u0435\u0433\u0443\u043b\u044f\u0442\u043e\u0440\u0430 CP2\" ...");
                    // Same name string as the startCommand call above, so both calls refer to one
                    // request. The flag is read only after this returns.
                    awaitResponse("sendDutyCP2");                                                            
                    // A missing answer is only logged here; whether to try again is decided below.
                    if (!dutyCP2Ok) LOG.error("\u041d\u0435 \u0443\u0434\u0430\u043b\u043e\u0441\u044c \u0443\u0441\u0442\u0430\u043d\u043e\u0432\u0438\u0442\u044c \u0441\u043a\u0432\u0430\u0436\u043d\u043e\u0441\u0442\u044c \u043a\u043b\u0430\u043f\u0430\u043d\u0430-\u0440\u0435\u0433\u0443\u043b\u044f\u0442\u043e\u0440\u0430 CP2 ...");                    
                } else LOG.error("\u041d\u0435 \u0443\u0434\u0430\u043b\u043e\u0441\u044c \u043e\u0442\u043f\u0440\u0430\u0432\u0438\u0442\u044c \u043a\u043e\u043c\u0430\u043d\u0434\u0443 \"\u0443\u0441\u0442\u0430\u043d\u043e\u0432\u043a\u0430 \u0441\u043a\u0432\u0430\u0436\u043d\u043e\u0441\u0442\u0438 \u043a\u043b\u0430\u043f\u0430\u043d\u0430-\u0440\u0435\u0433\u0443\u043b\u044f\u0442\u043e\u0440\u0430 CP2\" ...");          
            } else LOG.error("\u041d\u0435 \u0443\u0434\u0430\u043b\u043e\u0441\u044c \u043e\u0442\u043f\u0440\u0430\u0432\u0438\u0442\u044c \u043a\u043e\u043c\u0430\u043d\u0434\u0443 \"\u0443\u0441\u0442\u0430\u043d\u043e\u0432\u043a\u0430 \u0441\u043a\u0432\u0430\u0436\u043d\u043e\u0441\u0442\u0438 \u043a\u043b\u0430\u043f\u0430\u043d\u0430-\u0440\u0435\u0433\u0443\u043b\u044f\u0442\u043e\u0440\u0430 CP2\", \u0441\u0438\u0441\u0442\u0435\u043c\u0430 \u0437\u0430\u043d\u044f\u0442\u0430 \u043e\u0431\u0440\u0430\u0431\u043e\u0442\u043a\u043e\u0439 \u0434\u0440\u0443\u0433\u043e\u0439 \u043a\u043e\u043c\u0430\u043d\u0434\u044b ...");                    
            // The count goes up before the exit test, so attempts rejected by startCommand or send
            // are counted too.
            i++;
            // The empty statement keeps looping while there is no success and the link is up, and
            // any other case sets i to 5. Example: two failures, then success on the third send
            // gives i = 1, 2, then 5, and true is returned after three sends. If isConnected is
            // false after the first failure, only one attempt is made.
            if (!dutyCP2Ok && isConnected()) ;
            else i = 5;
        } while (i < 5);
        // True only when the last attempt succeeded, since every attempt reads the same flag.
        return dutyCP2Ok;
    }
    /**
     * The only request here without a retry loop: one attempt, then a possible reset.
     */
    public final boolean checkDutyDRV() {               
        // Cleared before sending so that a stale success is not returned.
        dutyDRVOk = false;
        if (startCommand("checkDutyDRV")) {
            // Two-value request with no arguments; the answer is not returned here and only its
            // success flag is reported.
            if (sender.send(new int[]{87, 97})) {
                LOG.info("\u041e\u0442\u043f\u0440\u0430\u0432\u043b\u0435\u043d\u043e \u0437\u0430\u043f\u0440\u043e\u0441  \u0441\u043a\u0432\u0430\u0436\u043d\u043e\u0441\u0442\u0438 \u043a\u043b\u0430\u043f\u0430\u043d\u0430-\u0440\u0435\u0433\u0443\u043b\u044f\u0442\u043e\u0440\u0430 DRV...");
                // Paired with startCommand by the same name, and it must return before the flag is
                // read.
                awaitResponse("checkDutyDRV");                                                            
                if (!dutyDRVOk) LOG.error("\u041d\u0435 \u0443\u0434\u0430\u043b\u043e\u0441\u044c \u043e\u0442\u043f\u0440\u0430\u0432\u0438\u0442\u044c \u0437\u0430\u043f\u0440\u043e\u0441 \u0441\u043a\u0432\u0430\u0436\u043d\u043e\u0441\u0442\u0438 \u043a\u043b\u0430\u043f\u0430\u043d\u0430-\u0440\u0435\u0433\u0443\u043b\u044f\u0442\u043e\u0440\u0430 DRV ...");                
            } else LOG.error("\u041d\u0435 \u0443\u0434\u0430\u043b\u043e\u0441\u044c \u043e\u0442\u043f\u0440\u0430\u0432\u0438\u0442\u044c \u0437\u0430\u043f\u0440\u043e\u0441 \u0441\u043a\u0432\u0430\u0436\u043d\u043e\u0441\u0442\u0438 \u043a\u043b\u0430\u043f\u0430\u043d\u0430-\u0440\u0435\u0433\u0443\u043b\u044f\u0442\u043e\u0440\u0430 DRV ...");
        } else LOG.error("\u041d\u0435 \u0443\u0434\u0430\u043b\u043e\u0441\u044c \u043e\u0442\u043f\u0440\u0430\u0432\u0438\u0442\u044c \u0437\u0430\u043f\u0440\u043e\u0441 \u0441\u043a\u0432\u0430\u0436\u043d\u043e\u0441\u0442\u0438 \u043a\u043b\u0430\u043f\u0430\u043d\u0430-\u0440\u0435\u0433\u0443\u043b\u044f\u0442\u043e\u0440\u0430 DRV, \u0441\u0438\u0441\u0442\u0435\u043c\u0430 \u0437\u0430\u043d\u044f\u0442\u0430 \u043e\u0431\u0440\u0430\u0431\u043e\u0442\u043a\u043e\u0439 \u0434\u0440\u0443\u0433\u043e\u0439 \u043a\u043e\u043c\u0430\u043d\u0434\u044b ...");        
        // This runs even when startCommand or send failed, so the value is reset whenever no
        // answer was confirmed.
        if (!dutyDRVOk) setDutyDRV(0.0); // нет ответа - значение сбрасывается
        // False here means setDutyDRV(0.0) has already been called.
        return dutyDRVOk;            
    }          
    public final boolean checkDutyEAV() {               
        // Attempt counter for the same five-try scheme as setDutyCP2, but with the exit test
        // written directly.
        int i = 0;
        dutyEAVOk = false;
        // The body always runs once, so one request goes out even when the device is disconnected.
        do {     
            if (startCommand("checkDutyEAV")) {    
                if (sender.send(new int[]{87, 129})) {
                    LOG.info("\u041e\u0442\u043f\u0440\u0430\u0432\u043b\u0435\u043d\u043e \u0437\u0430\u043f\u0440\u043e\u0441  \u0441\u043a\u0432\u0430\u0436\u043d\u043e\u0441\u0442\u0438 \u043a\u043b\u0430\u043f\u0430\u043d\u0430-\u0440\u0435\u0433\u0443\u043b\u044f\u0442\u043e\u0440\u0430 EAV ...");
                    awaitResponse("checkDutyEAV");                                                            
                    if (!dutyEAVOk) LOG.error("\u041d\u0435 \u0443\u0434\u0430\u043b\u043e\u0441\u044c \u043e\u0442\u043f\u0440\u0430\u0432\u0438\u0442\u044c \u0437\u0430\u043f\u0440\u043e\u0441 \u0441\u043a\u0432\u0430\u0436\u043d\u043e\u0441\u0442\u0438 \u043a\u043b\u0430\u043f\u0430\u043d\u0430-\u0440\u0435\u0433\u0443\u043b\u044f\u0442\u043e\u0440\u0430 EAV ...");                    
                } else LOG.error("\u041d\u0435 \u0443\u0434\u0430\u043b\u043e\u0441\u044c \u043e\u0442\u043f\u0440\u0430\u0432\u0438\u0442\u044c \u0437\u0430\u043f\u0440\u043e\u0441 \u0441\u043a\u0432\u0430\u0436\u043d\u043e\u0441\u0442\u0438 \u043a\u043b\u0430\u043f\u0430\u043d\u0430-\u0440\u0435\u0433\u0443\u043b\u044f\u0442\u043e\u0440\u0430 EAV ...");          
            } else LOG.error("\u041d\u0435 \u0443\u0434\u0430\u043b\u043e\u0441\u044c \u043e\u0442\u043f\u0440\u0430\u0432\u0438\u0442\u044c \u0437\u0430\u043f\u0440\u043e\u0441 \u0441\u043a\u0432\u0430\u0436\u043d\u043e\u0441\u0442\u0438 \u043a\u043b\u0430\u043f\u0430\u043d\u0430-\u0440\u0435\u0433\u0443\u043b\u044f\u0442\u043e\u0440\u0430 EAV, \u0441\u0438\u0441\u0442\u0435\u043c\u0430 \u0437\u0430\u043d\u044f\u0442\u0430 \u043e\u0431\u0440\u0430\u0431\u043e\u0442\u043a\u043e\u0439 \u0434\u0440\u0443\u0433\u043e\u0439 \u043a\u043e\u043c\u0430\u043d\u0434\u044b ...");          
            // Counted before the exit test, so attempts rejected by startCommand also use up a
            // try.
            i++;
            // The reset happens after every failed attempt, not only the last one. Until a retry
            // succeeds, the value stays at 0.0 between tries.
            if (!dutyEAVOk) setDutyEAV(0.0);
            // isConnected is called only when the attempt failed. Example: failure, then success,
            // gives i = 1, then 5, with two requests sent and one reset.
            if (dutyEAVOk || !isConnected()) i = 5;                            
        } while (i < 5);
        return dutyEAVOk;            
    } 

    /**
     * Same five-try loop as checkDutyEAV, with its own request array, name string and flag.
     */
    public final boolean checkDutyZME() {
        int i = 0;
        dutyZMEOk = false;
        do {     
            if (startCommand("checkDutyZME")) {    
                if (sender.send(new int[]{87, 113})) {
                    LOG.info("\u041e\u0442\u043f\u0440\u0430\u0432\u043b\u0435\u043d\u043e \u0437\u0430\u043f\u0440\u043e\u0441  \u0441\u043a\u0432\u0430\u0436\u043d\u043e\u0441\u0442\u0438 \u043a\u043b\u0430\u043f\u0430\u043d\u0430-\u0440\u0435\u0433\u0443\u043b\u044f\u0442\u043e\u0440\u0430 ZME ...");
                    awaitResponse("checkDutyZME");                                                            
                    if (!dutyZMEOk) LOG.error("\u041d\u0435 \u0443\u0434\u0430\u043b\u043e\u0441\u044c \u043e\u0442\u043f\u0440\u0430\u0432\u0438\u0442\u044c \u0437\u0430\u043f\u0440\u043e\u0441 \u0441\u043a\u0432\u0430\u0436\u043d\u043e\u0441\u0442\u0438 \u043a\u043b\u0430\u043f\u0430\u043d\u0430-\u0440\u0435\u0433\u0443\u043b\u044f\u0442\u043e\u0440\u0430 ZME ...");                    
                } else LOG.error("\u041d\u0435 \u0443\u0434\u0430\u043b\u043e\u0441\u044c \u043e\u0442\u043f\u0440\u0430\u0432\u0438\u0442\u044c \u0437\u0430\u043f\u0440\u043e\u0441 \u0441\u043a\u0432\u0430\u0436\u043d\u043e\u0441\u0442\u0438 \u043a\u043b\u0430\u043f\u0430\u043d\u0430-\u0440\u0435\u0433\u0443\u043b\u044f\u0442\u043e\u0440\u0430 ZME ...");  
            } else LOG.error("\u041d\u0435 \u0443\u0434\u0430\u043b\u043e\u0441\u044c \u043e\u0442\u043f\u0440\u0430\u0432\u0438\u0442\u044c \u0437\u0430\u043f\u0440\u043e\u0441 \u0441\u043a\u0432\u0430\u0436\u043d\u043e\u0441\u0442\u0438 \u043a\u043b\u0430\u043f\u0430\u043d\u0430-\u0440\u0435\u0433\u0443\u043b\u044f\u0442\u043e\u0440\u0430 drv ZME, \u0441\u0438\u0441\u0442\u0435\u043c\u0430 \u0437\u0430\u043d\u044f\u0442\u0430 \u043e\u0431\u0440\u0430\u0431\u043e\u0442\u043a\u043e\u0439 \u0434\u0440\u0443\u0433\u043e\u0439 \u043a\u043e\u043c\u0430\u043d\u0434\u044b ...");    
            i++;  
            // Reset before the exit test, so a loop that ends because the link dropped still
            // leaves the value at 0.0.
            if (!dutyZMEOk) setDutyZME(0.0);
            // With a steady link and no answer, this runs through i = 1 to 5, which means five
            // requests and five resets before false is returned.
            if (dutyZMEOk || !isConnected()) i = 5;                           
        } while (i < 5);
        return dutyZMEOk;            
    }   

    /**
     * Same scheme again, applied to the EAV amperage request; its result goes to amperageEAVOk and
     * setAmperageEAV.
     */
    public final boolean checkAmperageEAV() {
        int i = 0;
        // Cleared so that each call starts with no success, and then reused across the retries.
        amperageEAVOk = false;
        do {     
            if (startCommand("checkAmperageEAV")) {    
                if (sender.send(new int[]{87, 131})) {
                    LOG.info("\u041e\u0442\u043f\u0440\u0430\u0432\u043b\u0435\u043d\u043e \u0437\u0430\u043f\u0440\u043e\u0441  \u0442\u043e\u043a\u0430 \u043a\u043b\u0430\u043f\u0430\u043d\u0430-\u0440\u0435\u0433\u0443\u043b\u044f\u0442\u043e\u0440\u0430 EAV ...");    
                    awaitResponse("checkAmperageEAV");                                                            
                    if (!amperageEAVOk) LOG.error("\u041d\u0435 \u0443\u0434\u0430\u043b\u043e\u0441\u044c \u043e\u0442\u043f\u0440\u0430\u0432\u0438\u0442\u044c \u0437\u0430\u043f\u0440\u043e\u0441 \u0442\u043e\u043a\u0430 \u043a\u043b\u0430\u043f\u0430\u043d\u0430-\u0440\u0435\u0433\u0443\u043b\u044f\u0442\u043e\u0440\u0430 EAV ...");                    
                } else LOG.error("\u041d\u0435 \u0443\u0434\u0430\u043b\u043e\u0441\u044c \u043e\u0442\u043f\u0440\u0430\u0432\u0438\u0442\u044c \u0437\u0430\u043f\u0440\u043e\u0441 \u0442\u043e\u043a\u0430 \u043a\u043b\u0430\u043f\u0430\u043d\u0430-\u0440\u0435\u0433\u0443\u043b\u044f\u0442\u043e\u0440\u0430 EAV ..."); 
            } else LOG.error("\u041d\u0435 \u0443\u0434\u0430\u043b\u043e\u0441\u044c \u043e\u0442\u043f\u0440\u0430\u0432\u0438\u0442\u044c \u0437\u0430\u043f\u0440\u043e\u0441 \u0442\u043e\u043a\u0430 \u043a\u043b\u0430\u043f\u0430\u043d\u0430-\u0440\u0435\u0433\u0443\u043b\u044f\u0442\u043e\u0440\u0430 EAV, \u0441\u0438\u0441\u0442\u0435\u043c\u0430 \u0437\u0430\u043d\u044f\u0442\u0430 \u043e\u0431\u0440\u0430\u0431\u043e\u0442\u043a\u043e\u0439 \u0434\u0440\u0443\u0433\u043e\u0439 \u043a\u043e\u043c\u0430\u043d\u0434\u044b ..."); 
            i++;  
            // A failed try resets the stored amperage to 0.0 before any retry, so readers never
            // see a stale nonzero value during retries.
            if (!amperageEAVOk) setAmperageEAV(0.0);
            // Ends on the first confirmed answer or as soon as the link is reported down.
            if (amperageEAVOk || !isConnected()) i = 5;                                                     
        } while (i < 5);
        return amperageEAVOk;            
    }          
    /**
     * Same five-try request loop, applied to the ZME amperage request with its own flag and
     * setter.
     */
    public final boolean checkAmperageZME() {
        int i = 0;
        amperageZMEOk = false;
        do {     
            if (startCommand("checkAmperageZME")) {    
                if (sender.send(new int[]{87, 115})) {
                    LOG.info("\u041e\u0442\u043f\u0440\u0430\u0432\u043b\u0435\u043d\u043e \u0437\u0430\u043f\u0440\u043e\u0441 \u0442\u043e\u043a\u0430 \u043a\u043b\u0430\u043f\u0430\u043d\u0430-\u0440\u0435\u0433\u0443\u043b\u044f\u0442\u043e\u0440\u0430 ZME ...");                    
                    awaitResponse("checkAmperageZME");                                                            
                    if (!amperageZMEOk) LOG.error("\u041d\u0435 \u0443\u0434\u0430\u043b\u043e\u0441\u044c \u043e\u0442\u043f\u0440\u0430\u0432\u0438\u0442\u044c \u0437\u0430\u043f\u0440\u043e\u0441 \u0442\u043e\u043a\u0430 \u043a\u043b\u0430\u043f\u0430\u043d\u0430-\u0440\u0435\u0433\u0443\u043b\u044f\u0442\u043e\u0440\u0430 ZME ...");
                } else LOG.error("\u041d\u0435 \u0443\u0434\u0430\u043b\u043e\u0441\u044c \u043e\u0442\u043f\u0440\u0430\u0432\u0438\u0442\u044c \u0437\u0430\u043f\u0440\u043e\u0441 \u0442\u043e\u043a\u0430 \u043a\u043b\u0430\u043f\u0430\u043d\u0430-\u0440\u0435\u0433\u0443\u043b\u044f\u0442\u043e\u0440\u0430 ZME ...");
            } else LOG.error("\u041d\u0435 \u0443\u0434\u0430\u043b\u043e\u0441\u044c \u043e\u0442\u043f\u0440\u0430\u0432\u0438\u0442\u044c \u0437\u0430\u043f\u0440\u043e\u0441 \u0442\u043e\u043a\u0430 \u043a\u043b\u0430\u043f\u0430\u043d\u0430-\u0440\u0435\u0433\u0443\u043b\u044f\u0442\u043e\u0440\u0430 ZME, \u0441\u0438\u0441\u0442\u0435\u043c\u0430 \u0437\u0430\u043d\u044f\u0442\u0430 \u043e\u0431\u0440\u0430\u0431\u043e\u0442\u043a\u043e\u0439 \u0434\u0440\u0443\u0433\u043e\u0439 \u043a\u043e\u043c\u0430\u043d\u0434\u044b ..."); 
            i++;  
            // Reset on each failure, matching the other check loops.
            if (!amperageZMEOk) setAmperageZME(0.0);
            // At most five requests are sent. After a disconnect, no further request goes out.
            if (amperageZMEOk || !isConnected()) i = 5;                                                                
        } while (i < 5);
        return amperageZMEOk;            
    }   
    /**
     * Same retry scheme, used for the DRV frequency request.
     */
    public final boolean checkFrequencyDRV() {
        int i = 0;
        // Cleared once before the loop; each attempt reads it again after awaitResponse.
        frequencyDRVOk = false;
        
        do {   
            // The name passed here must match the one given to awaitResponse below.
            if (startCommand("checkFrequencyDRV")) {     
                if (sender.send(new int[]{87, 98})) {
                    LOG.info("\u041e\u0442\u043f\u0440\u0430\u0432\u043b\u0435\u043d\u043e \u0437\u0430\u043f\u0440\u043e\u0441  \u0447\u0430\u0441\u0442\u043e\u0442\u044b \u043a\u043b\u0430\u043f\u0430\u043d\u0430-\u0440\u0435\u0433\u0443\u043b\u044f\u0442\u043e\u0440\u0430 DRV ...");
                    awaitResponse("checkFrequencyDRV");                                                            
                    if (!frequencyDRVOk) LOG.error("\u041d\u0435 \u0443\u0434\u0430\u043b\u043e\u0441\u044c \u043e\u0442\u043f\u0440\u0430\u0432\u0438\u0442\u044c \u0447\u0430\u0441\u0442\u043e\u0442\u044b \u0441\u043a\u0432\u0430\u0436\u043d\u043e\u0441\u0442\u0438 \u043a\u043b\u0430\u043f\u0430\u043d\u0430-\u0440\u0435\u0433\u0443\u043b\u044f\u0442\u043e\u0440\u0430 DRV ...");                    
                } else LOG.error("\u041d\u0435 \u0443\u0434\u0430\u043b\u043e\u0441\u044c \u043e\u0442\u043f\u0440\u0430\u0432\u0438\u0442\u044c \u0447\u0430\u0441\u0442\u043e\u0442\u044b \u0441\u043a\u0432\u0430\u0436\u043d\u043e\u0441\u0442\u0438 \u043a\u043b\u0430\u043f\u0430\u043d\u0430-\u0440\u0435\u0433\u0443\u043b\u044f\u0442\u043e\u0440\u0430 DRV ...");        
            } else LOG.error("\u041d\u0435 \u0443\u0434\u0430\u043b\u043e\u0441\u044c \u043e\u0442\u043f\u0440\u0430\u0432\u0438\u0442\u044c \u0437\u0430\u043f\u0440\u043e\u0441 \u0447\u0430\u0441\u0442\u043e\u0442\u044b \u043a\u043b\u0430\u043f\u0430\u043d\u0430-\u0440\u0435\u0433\u0443\u043b\u044f\u0442\u043e\u0440\u0430 DRV, \u0441\u0438\u0441\u0442\u0435\u043c\u0430 \u0437\u0430\u043d\u044f\u0442\u0430 \u043e\u0431\u0440\u0430\u0431\u043e\u0442\u043a\u043e\u0439 \u0434\u0440\u0443\u0433\u043e\u0439 \u043a\u043e\u043c\u0430\u043d\u0434\u044b ..."); 
            i++;  
            // The setter takes an int zero here, unlike the 0.0 passed in the other check methods.
            if (!frequencyDRVOk) setFrequencyDRV(0);
            // Exit test identical to the other loops: success or disconnect forces i to 5.
            if (frequencyDRVOk || !isConnected()) i = 5;                                              
        } while (i < 5);
        // True only if some attempt got its answer, and after that attempt the loop stopped
        // without a reset.
        return frequencyDRVOk;            
    }

    /*
     * Drives a pump unit over a command channel. Each public method clears a result flag, asks
     * startCommand for a slot under a command name, and sends a short int frame through sender. It
     * then waits through awaitResponse under that same name and returns the flag. None of these
     * methods sets a flag to true, so success depends on the flag changing while awaitResponse runs.
     * Most methods retry up to five times and stop early on success or when isConnected reports false,
     * while the two valve-time queries try once; failures are logged, never thrown.
     */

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

    /*
     * Sends single-command packets to a pump and heater controller and reports whether each command
     * took effect. Each public command clears its own success flag and asks startCommand for
     * permission; a refusal is logged as the system being busy with another command. If permitted, it
     * sends a short int packet through sender, waits in awaitResponse, and then reads the flag that
     * the response handling sets. Most commands retry up to five times and stop early on success or
     * when isConnected is false. resetController differs: it waits for paused to clear, records code
     * 47 in pendingCommands, and counts a successful send as success.
     */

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

    /*
     * Sends short command frames to the controller through sender and reports whether each request got
     * a reply by reading a per-command boolean flag after awaitResponse returns. Each request clears
     * its flag first, and gets past startCommand before sending. Most requests also wait while paused,
     * then try up to five times and stop early on a reply or a lost connection. They restore the
     * suspension setting in finally. The pressure-chart requests change the shared responseTimeout for
     * the length of one request and always put back 1000 on exit.
     */

    /**
     * Запросить температуру бака.
     *
     * @return получен ли ответ
     */
    public final boolean requestTankTemperature() {
        // Clearing first keeps a true left over from an earlier call from being returned for this
        // one.
        tankTempReceived = false;
        // When cancelled, the method returns false without calling startCommand or sender.
        if (cancelled) {
            return tankTempReceived;
        }
        // Makes one attempt only, with no retry loop and no pause wait, unlike the level requests.
        if (startCommand("checkTemperatureTank")) {
            if (sender.send(new int[]{0x34})) {
                LOG.info("Отправлено запрос температуры бака ...");
                // The success test below depends only on the flag's value once awaitResponse
                // returns.
                awaitResponse("checkTemperatureTank");
                if (! tankTempReceived) {
                    LOG.error("Не удалось отправить запрос температуры бака ...");
                }
            } else {
                LOG.error("Не удалось отправить запрос температуры бака ...");
            }
        } else {
            LOG.error("Не удалось отправить запрос температуры бака, система занята обработкой другой команды ...");
        }
        return tankTempReceived;
    }

    /**
     * Запросить температуру измерителя.
     *
     * @return получен ли ответ
     */
    public final boolean requestMeterTemperature() {
        // Same single-attempt flow as requestTankTemperature, but with a different opcode and its
        // own flag, and without the cancelled check.
        meterTempReceived = false;
        if (startCommand("checkTemperatureMeter")) {
            if (sender.send(new int[]{0x39})) {
                LOG.info("Отправлено запрос температуры измерителя ...");
                awaitResponse("checkTemperatureMeter");
                if (! meterTempReceived) {
                    LOG.error("Не удалось отправить запрос температуры измерителя ...");
                }
            } else {
                LOG.error("Не удалось отправить запрос температуры измерителя ...");
            }
        } else {
            LOG.error("Не удалось отправить запрос температуры измерителя, система занята обработкой другой команды ...");
        }
        return meterTempReceived;
    }

    /**
     * Запросить уровень жидкости.
     *
     * @return получен ли ответ
     */
    public final boolean checkLiquidLevel() {
        liquidLevelReceived = false;
        liquidLevel = 0.0;
        // Captures autoRestart before the pause loop so finally can hand this value back to
        // setSuspended, undoing the setSuspended(true) calls made while paused.
        final boolean was =  autoRestart;
        try {
            // wait until the pause is lifted
            while (paused) {
                setSuspended(true);
                sleepMs(10);
            }
            // Tries at most five times. A send that returns false has no log here and simply moves
            // on to the next attempt.
            for (int attempt = 0; attempt < 5; attempt++) {
                if (startCommand("checkLiquidLevel")) {
                    if (sender.send(new int[]{0x32})) {
                        LOG.info("Отправлено запрос уровня жидкости ...");
                        awaitResponse("checkLiquidLevel");
                        if (! liquidLevelReceived) {
                            LOG.error("Не удалось отправить запрос уровня жидкости ...");
                        }
                    }
                } else {
                    LOG.error("Не удалось отправить запрос уровня жидкости, система занята обработкой другой команды ...");
                }
                // Stops retrying as soon as a reply arrives or isConnected reports false, so a
                // lost link ends the loop after one attempt.
                if (liquidLevelReceived || ! isConnected()) {
                    break;
                }
            }
        } finally {
            // Runs even if a call inside the try throws, so the suspension setting is always
            // passed back.
            setSuspended(was);
        }
        return liquidLevelReceived;
    }

    /**
     * Запросить уровень жидкости (команда 0x1B).
     *
     * @return получен ли ответ
     */
    public final boolean checkLiquidLevelM() {
        // Mirrors checkLiquidLevel step for step but sends opcode 0x1B and reports through
        // liquidLevelMReceived.
        liquidLevelMReceived = false;
        liquidLevel = 0.0;
        final boolean was =  autoRestart;
        try {
            while (paused) {
                setSuspended(true);
                sleepMs(10);
            }
            for (int attempt = 0; attempt < 5; attempt++) {
                if (startCommand("checkLiquidLevelM")) {
                    if (sender.send(new int[]{0x1B})) {
                        LOG.info("Отправлено запрос уровня жидкости ...");
                        awaitResponse("checkLiquidLevelM");
                        if (! liquidLevelMReceived) {
                            LOG.error("Не удалось отправить запрос уровня жидкости ...");
                        }
                    }
                } else {
                    LOG.error("Не удалось отправить запрос уровня жидкости, система занята обработкой другой команды ...");
                }
                if (liquidLevelMReceived || ! isConnected()) {
                    break;
                }
            }
        } finally {
            setSuspended(was);
        }
        return liquidLevelMReceived;
    }

    /**
     * Принудительное включение-выключение клапанов.
     *
     * @param left  левый
     * @param right правый
     * @return результат
     */
    public final boolean forceValves(final int left, final int right) {
        // Unlike the level and chart requests, this one does not wait on paused before sending.
        forcedValveReceived = false;
        for (int attempt = 0; attempt < 5; attempt++) {
            if (startCommand("sendChanelM")) {
                // Five-element frame with left and right placed as the third and fourth elements
                // exactly as passed, with no range check.
                if (sender.send(new int[]{0x68, 0x41, left, right, (0x13)})) {
                    LOG.info("Отправлено команду \"принудительное включение-выключение клапанов\" ...");
                    awaitResponse("sendChanelM");
                    if (forcedValveReceived) {
                        // Called only after a reply, passing dutySetting as it stands; the field
                        // has no initializer, so it may be null.
                        setTestDutyDRV(dutySetting);
                    } else {
                        LOG.error("Не удалось выполнить \"принудительное включение-выключение клапанов\"...");
                    }
                } else {
                    LOG.error("Не удалось отправить команду \"принудительное включение-выключение клапанов\" ...");
                }
            } else {
                LOG.error("Не удалось отправить команду \"принудительное включение-выключение клапанов\", система занята обработкой другой команды ...");
            }
            if (forcedValveReceived || ! isConnected()) {
                break;
            }
        }
        return forcedValveReceived;
    }

    /**
     * Слить жидкость.
     *
     * @return результат
     */
    public final boolean drainLiquid() {
        // Saved before the try so finally can pass it back to setSuspended.
        final boolean was  = autoRestart;
        drainDone = false;
        try {
            while (paused) {
                setSuspended(true);
                sleepMs(10);
            }
            for (int attempt = 0; attempt < 5; attempt++) {
                // Sends directly without going through startCommand, so no busy check comes first.
                if (sender.send(new int[]{0x16})) {
                    LOG.info("Отправлено команду слива жидкости ...");
                    // poll the state for up to 30 seconds
                    final long timeout = System.currentTimeMillis() + 30000L;
                    // Uses a wall-clock deadline. For example, with a send at t and each poll plus
                    // the 250 sleep, at most about 120 polls fit before t + 30000.
                    while (timeout > System.currentTimeMillis()) {
                        queryStandState();
                        // Either signal ends polling: drainDone being set, or index 6 of
                        // axisStatus reading zero after queryStandState.
                        if (drainDone || axisStatus[6] == 0) {
                            LOG.info("Слив завершено ...{}, 0x1C={}", axisStatus, drainDone);
                            break;
                        } else {
                            LOG.info("Ожидание слива слива жидкости ...{}", axisStatus);
                            sleepMs(250);
                        }
                    }
                } else {
                    LOG.error("Не удалось отправить команду слива жидкости ...");
                }
                // Retries only when neither done signal appeared within the 30-second window. The
                // worst case is five windows, about 150 seconds.
                if (drainDone || axisStatus[6] == 0 || ! isConnected()) {
                    break;
                }
            }
        } finally {
            setSuspended(was);
        }
        // Uses the same two-way test as the polling loop, so it agrees with the last "Слив
        // завершено" decision.
        return drainDone || axisStatus[6] == 0;
    }

    /**
     * Запустить замер осциллограммы давления.
     *
     * @return результат
     */
    public final boolean startPressureChart() {
        final boolean was = autoRestart;
        // Replaces the chart buffer with twenty zeros before asking for a new chart.
        setPressureChart(new int[20]);
        pressureChartStarted = false;
        // Set before the pause loop and reset in finally, so any other command running meanwhile
        // also sees 60000.
        responseTimeout.set(60000);
        try {
            while (paused) {
                setSuspended(true);
                sleepMs(10);
            }
            for (int attempt = 0; attempt < 5; attempt++) {
                if (startCommand("startPressureChart")) {
                    if (sender.send(new int[]{0x54, 0x66})) {
                        LOG.info("Отправлено команду замер осциллограммы давления ...");
                        awaitResponse("startPressureChart");
                        if (! pressureChartStarted) {
                            LOG.error("Не удалось запустить замер осциллограммы давления ...");
                        }
                    } else {
                        LOG.error("Не удалось запустить замер осциллограммы давления ...");
                    }
                } else {
                    LOG.error("Не удалось запустить замер осциллограммы давления, система занята обработкой другой команды ...");
                }
                // Checked before the warning, so the retry warning is logged only after a failed
                // attempt, including the fifth.
                if (pressureChartStarted) {
                    break;
                }
                LOG.warn("Повторная попытка запустить замер осциллограммы давления ...");
                if (! isConnected()) {
                    break;
                }
            }
        } finally {
            // Resets to the default even when a call in the try throws.
            responseTimeout.set(1000);
            setSuspended(was);
        }
        return pressureChartStarted;
    }

    /**
     * Запросить участок осциллограммы давления.
     *
     * @param section номер участка осциллограммы
     * @return получен ли ответ
     */
    public final boolean checkPressureSection(final int section) {
        final boolean was = autoRestart;
        pressureSectionReceived  = false;
        // Clears the chart buffer to twenty zeros before each section request.
        setPressureChart(new int[20]);
        // Kept short for each section so a missing section reply gives up sooner than the 60000
        // used when starting the chart.
        responseTimeout.set(500);
        try {
            while (paused) {
                setSuspended(true);
                sleepMs(10);
            }
            for (int attempt = 0; attempt < 5; attempt++) {
                if (startCommand("checkPressureChart")) {
                    // Uses the same first byte as startPressureChart, which puts 0x66 in the
                    // second position; here the caller's section number goes there unchecked.
                    if (sender.send(new int[]{0x54, section})) {
                        // formatHexArray is used only to render the section number in log
                        // messages.
                        LOG.info("Отправлено запрос {} участка осциллограммы давления ...", SwingHelper.formatHexArray(new int[]{section}));
                        awaitResponse("checkPressureChart");
                        if (! pressureSectionReceived) {
                            LOG.error("Не удалось отправить запрос {} участка осциллограммы давления ...", SwingHelper.formatHexArray(new int[]{section}));
                        }
                    } else {
                        LOG.error("Не удалось отправить запрос {} участка осциллограммы давления ...", SwingHelper.formatHexArray(new int[]{section}));
                    }
                } else {
                    LOG.error("Не удалось отправить запрос {} участка осциллограммы давления, система занята обработкой другой команды ...", SwingHelper.formatHexArray(new int[]{section}));
                }
                if (pressureSectionReceived) {
                    break;
                }
                LOG.warn("Повторная попытка отправить запрос {} участка осциллограммы давления ...", SwingHelper.formatHexArray(new int[]{section}));
                if (! isConnected()) {
                    break;
                }
            }
        } finally {
            setSuspended(was);
            // Puts the default back after setSuspended runs, including when the try throws.
            responseTimeout.set(1000);
        }
        return pressureSectionReceived;
    }

    /*
     * Drives a device by sending short integer command frames and waiting for a per-command success
     * flag. Each public request method follows the same pattern: clear its own flag, sometimes wait
     * out the paused state, then make up to five attempts of startCommand, send and awaitResponse. It
     * stops early on success or once isConnected() reports false. The shared responseTimeout is raised
     * or lowered for particular commands and later set back to 1000. The pressure methods also force
     * suspension while paused and restore the saved autoRestart value on exit, while stopEngine writes
     * to commandChannel directly and polls its own flag.
     */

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

    /*
     * Runs one-shot requests to a pump device, all following the same pattern. Each clears its own
     * private acknowledgement flag, claims the command slot by passing its command name to
     * startCommand, sends a numeric code through sender, blocks in awaitResponse under the same name,
     * and returns the flag. A true result therefore depends on that flag being set while awaitResponse
     * waits; none of the methods here set it. startCommand refusing is logged as the system being busy
     * with another command. warmUp and selectInjectorPosition retry up to five times; the temperature
     * and pressure requests try once.
     */

    public final boolean warmUp() {
        this.logEnabled = false;
        this.setWarming(0);
        this.setTestState(0);
        // Every failure branch records the error and falls through to the check below. A busy slot
        // or a refused send is therefore retried just like a missing reply, up to five tries in
        // all.
        for (int attempt = 0; attempt < 5; ++attempt) {
            if (this.startCommand("sendWarming")) {
                if (this.sender.send(new int[]{34})) {
                    LOG.info("Отправлено запрос прогрева жидкости ...");
                    this.awaitResponse("sendWarming");
                    if (!this.logEnabled) {
                        this.setLastError("Не удалось отправить запрос прогрева жидкости ...");
                        LOG.error("Не удалось отправить запрос прогрева жидкости ...");
                    }
                } else {
                    this.setLastError("Не удалось отправить запрос прогрева жидкости ...");
                    LOG.error("Не удалось отправить запрос прогрева жидкости ...");
                }
            } else {
                this.setLastError("Не удалось отправить запрос прогрева жидкости ...");
                LOG.error("Не удалось отправить запрос прогрева жидкости, система занята обработкой другой команды ...");
            }

            // Leaves the loop on acknowledgement. It also leaves when the link is down, so a lost
            // connection returns false at once instead of using up the remaining tries.
            if (this.logEnabled || !this.isConnected()) {
                break;
            }
        }

        // True only if an acknowledgement arrived during one of the tries; after five failed tries
        // it stays false.
        return this.logEnabled;
    }

    public final boolean selectInjectorPosition(int position) {
        sleepMs(5);
        this.stopped = false;
        // Same retry scheme as warmUp: five tries, each failure recorded through setLastError.
        for (int attempt = 0; attempt < 5; ++attempt) {
            if (this.startCommand("sendInjectorPosition")) {
                // injector number 1..4 is sent as its bit mask 1, 2, 4, 8
                if (this.sender.send(new int[]{65, position == 1 ? 1 : (position == 2 ? 2 : (position == 3 ? 4 : 8))})) {
                    LOG.info("Отправлено команду выбора места форсунки ...");
                    this.awaitResponse("sendInjectorPosition");
                    if (!this.stopped) {
                        this.setLastError("Не удалось отправить команду выбора места форсунки ...");
                        LOG.error("Не удалось отправить команду выбора места форсунки ...");
                    }
                } else {
                    this.setLastError("Не удалось отправить команду выбора места форсунки ...");
                    LOG.error("Не удалось отправить команду выбора места форсунки ...");
                }
            } else {
                this.setLastError("Не удалось отправить команду выбора места форсунки ...");
                LOG.error("Не удалось отправить команду выбора места форсунки, система занята обработкой другой команды ...");
            }

            // Stops on acknowledgement or on a dropped connection; otherwise it tries again with
            // the same mask.
            if (this.stopped || !this.isConnected()) {
                break;
            }
        }
        return this.stopped;
    }

    public final boolean checkInjector1Temperature() {
        this.filterOn = false;
        // Single attempt with no retry and no setLastError call, unlike warmUp, so a failure shows
        // only in the log and the false return.
        if (this.startCommand("checkTemperatureInjector1")) {
            // Codes 53, 54, 55 and 56 request injectors 1 to 4 in turn. Each method waits on a
            // different flag, so a reply only counts if it sets the flag of the method that sent
            // it.
            if (this.sender.send(new int[]{53})) {
                LOG.info("Отправлено запрос температуры первой форсунки ...");
                this.awaitResponse("checkTemperatureInjector1");
                if (!this.filterOn) {
                    LOG.error("Не удалось отправить запрос температуры первой форсунки ...");
                }
            } else {
                LOG.error("Не удалось отправить запрос температуры первой форсунки ...");
            }
        } else {
            LOG.error("Не удалось отправить запрос температуры первой форсунки, система занята обработкой другой команды ...");
        }
        // False if the slot was busy, the send was refused, or no acknowledgement arrived before
        // awaitResponse returned.
        return this.filterOn;
    }

    public final boolean checkInjector2Temperature() {
        this.injector2TempDone = false;
        if (this.startCommand("checkTemperatureInjector2")) {
            if (this.sender.send(new int[]{54})) {
                LOG.info("Отправлено запрос температуры второй форсунки ...");
                this.awaitResponse("checkTemperatureInjector2");
                if (!this.injector2TempDone) {
                    LOG.error("Не удалось отправить запрос температуры второй форсунки ...");
                }
            } else {
                LOG.error("Не удалось отправить запрос температуры второй форсунки ...");
            }
        } else {
            LOG.error("Не удалось отправить запрос температуры второй форсунки, система занята обработкой другой команды ...");
        }
        return this.injector2TempDone;
    }

    public final boolean checkInjector3Temperature() {
        // calibrating serves as the acknowledgement flag for the third-injector temperature
        // request.
        this.calibrating = false;
        if (this.startCommand("checkTemperatureInjector3")) {
            if (this.sender.send(new int[]{55})) {
                LOG.info("Отправлено запрос температуры третьей форсунки ...");
                this.awaitResponse("checkTemperatureInjector3");
                if (!this.calibrating) {
                    LOG.error("Не удалось отправить запрос температуры третьей форсунки ...");
                }
            } else {
                LOG.error("Не удалось отправить запрос температуры третьей форсунки ...");
            }
        } else {
            LOG.error("Не удалось отправить запрос температуры третьей форсунки, система занята обработкой другой команды ...");
        }
        return this.calibrating;
    }

    public final boolean checkInjector4Temperature() {
        this.injector4TempDone = false;
        if (this.startCommand("checkTemperatureInjector4")) {
            if (this.sender.send(new int[]{56})) {
                LOG.info("Отправлено запрос температуры четвёртой форсунки ...");
                this.awaitResponse("checkTemperatureInjector4");
                if (!this.injector4TempDone) {
                    LOG.error("Не удалось отправить запрос температуры четвёртой форсунки ...");
                }
            } else {
                LOG.error("Не удалось отправить запрос температуры четвёртой форсунки ...");
            }
        } else {
            LOG.error("Не удалось отправить запрос температуры четвёртой форсунки, система занята обработкой другой команды ...");
        }
        return this.injector4TempDone;
    }

    public final boolean readRealPressure() {
        this.realPressureDone = false;
        if (this.startCommand("checkRealPressure")) {
            if (this.sender.send(new int[]{61})) {
                LOG.info("Отправлено запрос реального давления ...");
                this.awaitResponse("checkRealPressure");
                if (!this.realPressureDone) {
                    LOG.error("Не удалось отправить запрос реального давления ...");
                }
            } else {
                LOG.error("Не удалось отправить запрос реального давления ...");
            }
        } else {
            // Only this method logs which command holds the slot. The value is read when the
            // message is written, so it may already differ from the command that caused the
            // refusal.
            LOG.error("Не удалось отправить запрос реального давления, система занята обработкой другой команды ({})...", this.currentCommand.get());
        }
        // Returns the acknowledgement flag; the flow matches the temperature checks, with code 61
        // and a single attempt.
        return this.realPressureDone;
    }

    /*
     * Runs diagnostic requests (power, injector type, presence, induction) and test start and stop
     * against a stand through a CommandSender, and checks the test parameters before a start. Each
     * request follows the same pattern: startCommand claims a named command slot, sender.send pushes a
     * one-element opcode frame, and awaitResponse waits for the reply. After that, a response flag or
     * a field such as pressure is read. Those flags are cleared before each request, so only a reply
     * that arrives during the current call can make the method succeed. Stop, validation and start
     * save autoRestart and restore it through setSuspended in a finally block.
     */

    public final boolean requestPowerCheck() {
        this.offsetApplied = false;
        // offsetApplied was just reset, so a cancelled check always reports false.
        if (cancelled) return offsetApplied;

        if (!startCommand("checkPower")) {
            LOG.error("Не удалось отправить запрос о напряжении, система занята обработкой другой команды ...");
            return offsetApplied;
        }

        // One attempt only; unlike the injector checks, a busy slot or a failed send is not
        // retried.
        if (!sender.send(new int[]{0x27})) {
            LOG.error("Не удалось отправить запрос о напряжении ...");
            return offsetApplied;
        }

        LOG.info("Отправлено запрос о напряжении ...");
        awaitResponse("checkPower");

        // Only a reply that set offsetApplied during awaitResponse counts as success.
        if (!this.offsetApplied) {
            LOG.error("Не удалось отправить запрос о напряжении ...");
        }

        return offsetApplied;
    }

    public final boolean checkInjectorTypes() {
        // All four injector types start at -1, so a failed check leaves every slot at -1.
        this.setInjectorType(new int[]{-1, -1, -1, -1});
        this.injectorTypeResponse = false;

        // Up to 5 attempts. A busy slot, a failed send and a missing reply each use up one
        // attempt. The loop stops early on a reply or when isConnected reports false.
        for (int attempt = 0; attempt < 5; attempt++) {
            if (!startCommand("checkInjectorType")) {
                LOG.error("Не удалось отправить запрос анализа подсоединений, система занята обработкой другой команды ...");
            } else {
                if (!sender.send(new int[]{0x3e})) {
                    LOG.error("Не удалось отправить запрос анализа подсоединений...");
                } else {
                    LOG.info("Отправлено запрос анализа подсоединений ...");
                    awaitResponse("checkInjectorType");
                    if (!injectorTypeResponse) {
                        LOG.error("Не удалось отправить запрос анализа подсоединений...");
                    }
                }
            }
            if (injectorTypeResponse || !isConnected()) {
                break;
            }
        }

        return injectorTypeResponse;
    }

    public final boolean checkInjectorPositions() {
        sleepMs(5);
        this.injectorPresenceResponse = false;
        // The array is replaced rather than zeroed in place, so the change event carries distinct
        // old and new objects.
        int[] t = new int[]{0, 0, 0, 0};
        {
            int[] prev = this.amperages;
            this.amperages = t;
            this.changeSupport.firePropertyChange("injectorPosition", prev, t);
        }

        // Same retry rule as checkInjectorTypes: at most 5 attempts, stopping on a reply or on a
        // lost connection.
        for (int attempt = 0; attempt < 5; attempt++) {
            if (!startCommand("checkInjectorPosition")) {
                LOG.error("Не удалось отправить запрос о наличии форсунок, система занята обработкой другой команды ...");
            } else {
                if (!sender.send(new int[]{0x31})) {
                    LOG.error("Не удалось отправить запрос о наличии форсунок ...");
                } else {
                    LOG.info("Отправлено запрос о наличии форсунок ...");
                    awaitResponse("checkInjectorPosition");
                    if (!injectorPresenceResponse) {
                        LOG.error("Не удалось отправить запрос о наличии форсунок ...");
                    }
                }
            }
            if (injectorPresenceResponse || !isConnected()) {
                break;
            }
        }

        return injectorPresenceResponse;
    }

    public final boolean checkInjectorInductions() {
        sleepMs(5);
        this.injectorInductionResponse = false;
        // A fresh array of eight zeros, replaced and published the same way as amperages above.
        Integer[] t = new Integer[]{0, 0, 0, 0, 0, 0, 0, 0};
        {
            Integer[] prev = this.angleCache;
            this.angleCache = t;
            this.changeSupport.firePropertyChange("injectorInduction", prev, t);
        }

        // Same 5-attempt loop, ending early on injectorInductionResponse or a lost connection.
        for (int attempt = 0; attempt < 5; attempt++) {
            if (!startCommand("checkInjectorInduction")) {
                LOG.error("Не удалось отправить запрос о индуктивности форсунок, система занята обработкой другой команды ...");
            } else {
                if (!sender.send(new int[]{0x3b})) {
                    LOG.error("Не удалось отправить запрос о индуктивности форсунок ...");
                } else {
                    LOG.info("Отправлено запрос индуктивности форсунок ...");
                    awaitResponse("checkInjectorInduction");
                    if (!injectorInductionResponse) {
                        LOG.error("Не удалось отправить запрос о индуктивности форсунок ...");
                    }
                }
            }
            if (injectorInductionResponse || !isConnected()) {
                break;
            }
        }

        return injectorInductionResponse;
    }

    public final boolean stopTest() {
        // Captured before setSuspended(true) so that the finally block restores the original
        // setting.
        boolean suspended = this.autoRestart;
        // Cleared before the first send; the check after the 250 ms pause needs it to be set
        // again.
        this.sendEnabled = false;

        try {
            setSuspended(true);

            for (int attempt = 0; attempt < 5; attempt++) {
                if (!sender.send(new int[]{0x21})) {
                    LOG.error("Не удалось отправить команду остановки теста ...");
                } else {
                    // Each attempt gets its own 10 000 ms deadline, counted from just after the
                    // send.
                    long deadline = System.currentTimeMillis() + 10000L;
                    LOG.info("Отправлено команду остановки теста ...");
                    sleepMs(250);

                    // Unless sendEnabled is true again, this ends all attempts; the finally block
                    // still runs.
                    if (!this.sendEnabled) {
                        LOG.error("Не удалось отправить команду остановки теста ...");
                        break;
                    }
                    while (this.pressure != 36 && deadline > System.currentTimeMillis()) {
                        queryStandState();
                        // angleBuffer is refreshed by queryStandState; a zero at index 1 is taken
                        // as the stop being complete.
                        if (this.angleBuffer[1] == 0) {
                            LOG.info("Остановку завершено ...{}, 0x1B={}", this.angleBuffer, this.sendEnabled);
                            break;
                        }
                        LOG.info("Ожидание остановки теста ...{}", this.angleBuffer);
                        sleepMs(250);
                    }
                }

                // A retry happens only when pressure is 36, angleBuffer[1] is non-zero and the
                // link is still up.
                if (this.pressure != 36 || this.angleBuffer[1] == 0 || !isConnected()) {
                    break;
                }
            }
        } finally {
            setSuspended(suspended);
        }

        return this.pressure == 36;
    }

    public final boolean validate(StringBuilder errors) {
        // The test state is reset before anything is checked, so it is reset even when validation
        // fails.
        setTestState(0);
        boolean suspended = this.autoRestart;

        try {
            // setSuspended(true) is called again on every pass until another thread clears paused.
            while (this.paused) {
                setSuspended(true);
            }

            this.setLastError("");

            // The fields are checked in a fixed order and only the first null is reported. For
            // example, if bipValue is set and errorNumber is null, errors gets only the
            // "Напряжение форсунки" message.
            if (this.bipValue == null) {
                errors.append("Неверное значение \"Тип форсунки\"!");
            } else if (this.errorNumber == null) {
                errors.append("Неверное значение \"Напряжение форсунки\"!");
            } else if (this.commandId == null) {
                errors.append("Неверное значение \"Тип открытия\"!");
            } else if (this.testName == null) {
                errors.append("Неверное значение \"Название теста\"!");
            } else if (this.maxValue == null) {
                errors.append("Неверное значение \"Давление\"!");
            } else if (this.minValue == null) {
                errors.append("Неверное значение \"Длинна импульса\"!");
            } else if (this.dutyDrvRaw == null) {
                errors.append("Неверное значение \"Частота впрысков\"!");
            } else if (this.averageValue == null) {
                errors.append("Неверное значение \"Количество впрысков\"!");
            } else if (this.frequencyEavRaw == null) {
                errors.append("Неверное значение \"Количество впрысков до \"шторки\"\"!");
            } else {
                this.setLastError("");

                // The port check, then the stand connection check, then startTest, each run only
                // if the one before it succeeded.
                if (this.checkPort()) {
                    this.setLastError("");

                    if (this.checkStandConnection()) {
                        this.setLastError("");

                        // From here startTest owns errors; it clears the builder on every attempt.
                        return this.startTest(errors);
                    }

                    errors.append("Не удалось отправить команду \"Проверка связи\" ...");
                    if (!this.lastError.isEmpty()) {
                        errors.append("<br>").append(this.lastError);
                    }
                } else {
                    errors.append("Не удалось проверить доступность подключения");
                    if (!this.lastError.isEmpty()) {
                        errors.append("<br>").append(this.lastError);
                    }
                }
            }

            return false;
        } finally {
            // Suspension is first lifted, then set back to the autoRestart value saved before the
            // pause loop.
            setSuspended(false);
            setSuspended(suspended);
        }
    }

    public final boolean startTest(StringBuilder errors) {
        // The cycle counter and command arguments are cleared so that values from an earlier run
        // do not carry over.
        this.cycleCount = 0;
        this.commandArgs = new int[0];
        this.setTestState(0);
        boolean suspended = this.autoRestart;

        try {
            while (this.paused) {
                this.setSuspended(true);
            }

            this.setLastError("");

            for (int attempt = 0; attempt < 5; attempt++) {
                // Cleared on each attempt, so after a failure errors holds only the last attempt's
                // message.
                errors.setLength(0);
                if (!startCommand("startTest")) {
                    LOG.error("Не удалось отправить запрос запуска теста ...");
                    errors.append("Не удалось отправить запрос запуска теста.");
                    if (!lastError.isEmpty()) {
                        errors.append("<br>").append(this.lastError);
                    }
                } else {
                    LOG.info("Попытка отправки запроса запуска теста ...");
                    // A failed send returns at once, without using the remaining attempts; a busy
                    // slot is retried instead.
                    if (!sender.send(new int[]{0x20})) {
                        LOG.error("Не удалось отправить запрос запуска теста ...");
                        errors.append("Не удалось отправить запрос запуска теста.");
                        if (!this.lastError.isEmpty()) {
                            errors.append("<br>").append(this.lastError);
                        }
                        return false;
                    }

                    awaitResponse("startTest");

                    // Up to 5 state queries are made after the reply, stopping as soon as pressure
                    // becomes non-zero.
                    for (int i = 0; i < 5 && this.pressure == 0; i++) {
                        queryStandState();
                    }

                    if (this.pressure == 0) {
                        LOG.error("Не удалось отправить запрос запуска теста ...");
                        errors.append("Не удалось отправить запрос запуска теста.");
                        if (!this.lastError.isEmpty()) {
                            errors.append("<br>").append(this.lastError);
                        }
                    }
                }
                // The attempts end once pressure is non-zero or isConnected reports false;
                // otherwise there are up to 5.
                if (this.pressure != 0 || !isConnected()) break;
            }
        } finally {
            setSuspended(suspended);
        }

        // Success depends only on the last pressure reading, not on errors being empty.
        return this.pressure != 0;
    }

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
                resetTestOpenTypeSignal();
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
                        resetTestOpenTypeSignal();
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

    /*
     * Sends short two-integer commands to a pump device through a CommandSender and reports whether
     * each was confirmed. Every setter clears its own flag, then makes up to five attempts: it asks
     * startCommand to claim the command slot by name, sends the command, calls awaitResponse with the
     * same name, and reads the flag. The setters never set their flags true themselves, so success
     * depends on the flag becoming true during the wait. The pressure and shutter setters also record
     * the confirmed value and set a last-error message on each failed step.
     */

    public final boolean setLockUp(boolean on) {
        // Cleared first so that a true value left from an earlier call cannot mark this call as
        // confirmed.
        this.forceReset = false;

        {
            // A busy slot, a failed send or a missing confirmation each use one of the five
            // attempts. The loop stops as soon as the flag is true, and the method returns false
            // after five failures.
            for (int errorNo = 0; errorNo < 5; errorNo++) {
                if (startCommand("sendLockUP")) {
                    // Both valve commands share the first value; the second picks on (81) or off
                    // (82).
                    if (this.sender.send(new int[]{86, on ? 81 : 82})) {
                        LOG.info("Отправлено  -  {} клапан подпора 10 атмосфер...", on ? "вкл." : "откл.");
                        // The flag is read only after this returns, under the same name given to
                        // startCommand.
                        awaitResponse("sendLockUP");
                        if (!this.forceReset) {
                            LOG.error("Не удалось отправить  -  {} клапан подпора 10 атмосфер...", on ? "вкл." : "откл.");
                        }
                    } else {
                        LOG.error("Не удалось отправить  -  {} клапан подпора 10 атмосфер...", on ? "вкл." : "откл.");
                    }
                } else {
                    LOG.error("Не удалось отправить  -  {} клапан подпора 10 атмосфер, система занята обработкой другой команды...", on ? "вкл." : "откл.");
                }

                if (this.forceReset) {
                    break;
                }
            }
            return this.forceReset;
        }
    }

    public final boolean setVenturi(boolean on) {
        this.forceSent = false;

        {
            for (int errorNo = 0; errorNo < 5; errorNo++) {
                if (startCommand("sendVenturi")) {
                    // Same protocol as setLockUp, with 83 for on and 84 for off, confirmed through
                    // forceSent.
                    if (this.sender.send(new int[]{86, on ? 83 : 84})) {
                        LOG.info("Отправлено  -  {} клапан разрежения...", on ? "вкл." : "откл.");
                        awaitResponse("sendVenturi");
                        if (!this.forceSent) {
                            LOG.error("Не удалось отправить  -  {} клапан разрежения...", on ? "вкл." : "откл.");
                        }
                    } else {
                        LOG.error("Не удалось отправить  -  {} клапан разрежения...", on ? "вкл." : "откл.");
                    }
                } else {
                    LOG.error("Не удалось отправить  -  {} клапан разрежения, система занята обработкой другой команды...", on ? "вкл." : "откл.");
                }

                if (this.forceSent) {
                    break;
                }
            }
            return this.forceSent;
        }
    }

    public final boolean setPressure(Integer pressure) {
        this.forcePending = false;
        // Clears the recorded test pressure before the argument is checked. A null argument or
        // five failed attempts therefore leave it null.
        setTestPressure(null);

        if (pressure == null) {
            LOG.error("Неверное значение давления теста {}", pressure);
            setLastError("Неверное значение давления теста!");
            return false;
        }
        {
            for (int errorNo = 0; errorNo < 5; errorNo++) {
                if (startCommand("sendPressure")) {
                    // The device receives the pressure in tens by integer division: 255 is sent as
                    // 25, while setTestPressure still records 255 once confirmed.
                    if (this.sender.send(new int[]{70, pressure / 10})) {
                        LOG.info("Отправлено запрос установки давления теста ...");
                        awaitResponse("sendPressure");
                        if (this.forcePending) {
                            setTestPressure(pressure);
                        } else {
                            LOG.error("Не удалось отправить запрос установки давления теста...");
                            setLastError("Не удалось отправить запрос установки давления теста...");
                        }
                    } else {
                        LOG.error("Не удалось отправить запрос установки давления теста...");
                        setLastError("Не удалось отправить запрос установки давления теста...");
                    }

                } else {
                    LOG.error("Не удалось отправить запрос установки давления теста, система занята обработкой другой команды ...");
                    setLastError("Не удалось отправить запрос установки давления теста, система занята обработкой другой команды ...");
                }

                // Unlike the valve setters, a failed attempt ends the loop when isConnected is
                // false. A lost connection therefore costs one attempt instead of five.
                if (this.forcePending) {
                    break;
                } else {
                    if (!isConnected()) {
                        break;
                    }
                }
            }
            return this.forcePending;
        }
    }

    public final boolean setShutterPulses(Integer pulses2shutter) {
        this.running = false;

        if (pulses2shutter == null) {
            LOG.error("Неверное значение количества впрысков до «шторки» {}", pulses2shutter);
            setLastError("Неверное значение количества впрысков до «шторки»!");
            return false;
        }
        // The device receives the position of the count in SwingHelper.stepValues, not the count
        // itself.
        int pulses2shutterIndex = SwingHelper.indexOfItem(SwingHelper.stepValues, pulses2shutter);
        if (pulses2shutterIndex < 0) {
            // A count not found there gives a negative index, which becomes 0, the first entry.
            // setTestPulseShutter still records the requested count.
            pulses2shutterIndex = 0;
        }
        {
            for (int errorNo = 0; errorNo < 5; errorNo++) {
                if (startCommand("sendPulseShutter")) {
                    if (this.sender.send(new int[]{66, pulses2shutterIndex})) {
                        LOG.info("Отправлено запрос установки количества впрысков до «шторки» ...");
                        awaitResponse("sendPulseShutter");
                        if (this.running) {
                            setTestPulseShutter(pulses2shutter);
                        } else {
                            LOG.error("Не удалось отправить запрос установки количества впрысков до «шторки»...");
                            setLastError("Не удалось отправить запрос установки количества впрысков до «шторки»...");
                        }
                    } else {
                        LOG.error("Не удалось отправить запрос установки количества впрысков до «шторки»...");
                        setLastError("Не удалось отправить запрос установки количества впрысков до «шторки»...");
                    }

                } else {
                    LOG.error("Не удалось отправить запрос установки количества впрысков до «шторки», система занята обработкой другой команды ...");
                    setLastError("Не удалось отправить запрос установки количества впрысков до «шторки», система занята обработкой другой команды ...");
                }

                // Stops on confirmation or on a lost connection, as in setPressure. The returned
                // value is the confirmation flag.
                if (this.running) {
                    break;
                } else {
                    if (!isConnected()) {
                        break;
                    }
                }
            }
            return this.running;
        }
    }

    /**
     * Установка количества рабочих впрысков, до пяти попыток.
     */
    public final boolean setWorkCycles(Integer control) {
        // Cleared first so that a true left over from an earlier call cannot count as success for
        // this one.
        workCyclesAcked = false;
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
                        if (sender.send(new int[]{ff, command})) {
                            LOG.info("Отправлено запрос установки количества рабочих впрысков. ...");
                            awaitResponse("sendWorkCycles");
                            if (!workCyclesAcked) {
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
                    if (workCyclesAcked || !isConnected()) {
                        break;
                    }
                }
                return workCyclesAcked;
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
                if (sender.send(new int[]{ff, frequencyValue})) {
                    LOG.info("Отправлено запрос установки частоты впрысков. ...");
                    boolean resp1 = awaitResponse("sendFrequency");
                    if (resp1) {
                        if (frequencyAcknowledged) {
                            // The setpoint recorded is the rounded value that was sent, which may
                            // differ from control.
                            setTestFrequency(voltage);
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
                if (sender.send(data)) {
                    LOG.info("Отправлено запрос установки частоты впрысков. ...");
                    boolean resp1 = awaitResponse("sendFrequency2");
                    if (resp1) {
                        if (frequency2Acknowledged) {
                            // Unlike setFrequency, the setpoint recorded is exactly the requested
                            // value.
                            setTestFrequency(control);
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

    /*
     * Builds fixed-length int command frames for the pump and sends them through a CommandSender,
     * trying each command up to five times. Each command method first clears its own result flag
     * (finished, holdInput or startInput). It then calls startCommand with a command name, sends the
     * frame, calls awaitResponse with the same name and reads the flag back. A retry loop ends early
     * on success or when isConnected returns false. Failures are logged and passed to setLastError,
     * and the two test-setup methods also append the message to a caller's StringBuilder, separated by
     * <br>.
     */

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
        // Scans upward to 1999 for the first value in voltageValuesExt, so if the list holds 50 and
        // 100, an input of 60 becomes 100; if nothing matches, m ends at 2000.
        for (; m < 2000; m++) {
            if (SwingHelper.indexOfItem(SwingHelper.voltageValuesExt, Integer.valueOf(m)) >= 0) {
                break;
            }
        }
        // Sends a 1-based list position, so a missing value gives 0 and is rejected below.
        a[6] = SwingHelper.indexOfItem(SwingHelper.voltageValuesExt, Integer.valueOf(m)) + 1;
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

    /*
     * Sends two-value commands to a device through CommandSender and reports whether each one was
     * confirmed. Each operation clears its own confirmation flag, maps its argument to a code, and
     * asks startCommand for a slot under a command name. It then sends {opcode, code}, calls
     * awaitResponse and reads the flag back. Three operations retry up to five times and stop early
     * once confirmed or when isConnected turns false. The air-gap measurement makes a single attempt
     * with a longer response timeout. Failures are logged and written either into the caller's
     * StringBuilder or to setLastError.
     */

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

    /*
     * Drives a test stand controller: command methods send short int command frames through sender,
     * wait for the reply and report success through a per-command result flag. Setters keep stand and
     * test state in fields and publish changes to listeners through changeSupport. Every command
     * method follows the same order: clear its result flag, pass the startCommand gate, send, call
     * awaitResponse, then read the flag. enablePumpAndWait builds on this by resending the enable
     * command and polling controller state until status slots 3 and 5 both read 1. setSuspended is
     * used both by that wait and by outside callers, and it clears queued commands on every call.
     */


    /**
     * Returns true only when pumpEnabled is set and slots 5 and 3 both read 1. It makes up to 5
     * send attempts, each followed by a polling window of about 5 seconds, so a stand that never
     * reports keeps the caller waiting for roughly five such windows plus request time. The
     * autoRestart value found on entry is restored in finally, even if polling throws.
     */
    public final boolean enablePumpAndWait() {
        boolean             saved =autoRestart;

        pumpEnabled =false;

        try {
            // Пока опрос на паузе - приостановить и ждать
            while ( paused ) {
                // Repeats until another thread clears paused; each pass calls setSuspended(true)
                // every 10 ms, which empties the command stack again.
                setSuspended( true );
                // Ожидать приостановки процесса
                sleepMs( 10 );
            }

        for ( int i =0; i< 5; i++ ) {
        	if ( sender.send(new int[]{ 86, 138 })  ) {
                LOG.info("Отправлено команду - \"Включить насос подкачки\" ...");

                // The deadline is checked only at the top of the loop, so the last pass can
                // overrun 5 seconds by the time spent on state requests plus the 250 ms pause.
                for ( long tempEnd =System.currentTimeMillis() + (5*1000); tempEnd>System.currentTimeMillis(); ) {
                    // запросить новое состояние
                    queryStandState();

                    // Включено, если флаг установлен и оба состояния равны 1
                    if ( pumpEnabled ) {
                        if ( (axisStatus[5] == 1) && (axisStatus[3] == 1 ) ) {
                            // Включено
                            LOG.info( "Пoдкачку включено ...{} {}", axisStatus, pumpEnabled );
                            // Leaves only the polling loop; the check after it decides whether the
                            // outer retries end.
                            break;
                        } else {
                            LOG.info( "Ожидание включения подкачки ...{}", axisStatus );
                        }
                    } else {
                        LOG.info( "Ожидание включения подкачки ...{}", axisStatus );
                    }

                    // Очистить состояние стенда
                    final int[]     newAxisStatus =new int[]{ 0, 0, 0, 0, 0, 0, 0, 0 };
                    // A zeroed array is swapped in before asking again, so a stale 1 in slot 3 or
                    // 5 cannot pass the next check. Old and new are different arrays, so listeners
                    // receive the event.
                    final int[]     oldAxisStatus =axisStatus;

                    axisStatus =newAxisStatus;
                    changeSupport.firePropertyChange(  "controllerState", oldAxisStatus, newAxisStatus );
                    // Cleared before each request so that the check after awaitResponse reflects
                    // only this reply.
                    controllerStateReceived =false;

                    setTestPressureControl( null );

                    for ( int j =0; j< 5; j++ ) {
                        // Up to 5 tries. A refused startCommand, a failed send or a missing reply
                        // is logged and stored through setLastError, and then the next try runs.
                        if ( startCommand( "checkControllerState" ) ) {
                            if ( sender.send(new int[]{ 86, 150 })  ) {
                                LOG.info("Отправлено запрос состояния стенда...");
                                awaitResponse( "checkControllerState" );

                                // Если не удалось - сообщение
                                if ( !controllerStateReceived ) {
                                    LOG.error("Не удалось отправить запрос состояния стенда...");
                                    setLastError( "Не удалось отправить запрос состояния стенда..." );
                                }
                            } else {
                                LOG.error("Не удалось отправить запрос состояния стенда...");
                                setLastError( "Не удалось отправить запрос состояния стенда..." );
                            }
                        } else {
                            LOG.error("Не удалось отправить запрос состояния стенда, система занята обработкой другой команды ...");
                            setLastError( "Не удалось отправить запрос состояния стенда, система занята обработкой другой команды ..." );
                        }

                        // Если удалось получить состояние или нет связи - выходим
                        if ( (controllerStateReceived) || (!isConnected()) ) {
                            // Stops retrying once a reply arrived or the link is down.
                            break;
                        }
                    }
                    // Пауза ожидания для получения состояния
                    sleepMs( 250 );
                }
            } else {
                LOG.error("Не удалось отправить команду - \"Включить насос подкачки\" ...");
            }

            // Насос включен или нет связи - завершение
            if ( (pumpEnabled) && ((axisStatus[5] == 1) && (axisStatus[3] == 1 )) || ( !isConnected() ) ) {
                // Because && binds tighter than ||, the test reads as (pump enabled and slots 5
                // and 3 equal 1) or disconnected. A disconnect ends the retries, but the return
                // below still yields false.
                break;
            }
        }
        } finally {
            // Restoring the entry value also clears the command stack once more, and it fires
            // suspended if the value differs.
            setSuspended( saved );
        }

        // По результатам возвращаем что включена или нет
        return (pumpEnabled) && ((axisStatus[5] == 1) && (axisStatus[3] == 1 ));
    }


    // Выключить насос подкачки
    public final boolean sendSwapPumpDisable() {
        // Cleared first so that a true left by an earlier call cannot be returned; the result
        // reflects only this exchange.
        lastStrokeOk =false;
        // startCommand acts as a gate. When it returns false, the method logs that the system is
        // busy with another command and sends nothing.
        if ( startCommand( "sendSwapPumpDisable" )  ) {
            if ( sender.send(new int[]{ 86, 139 })  ) {

                LOG.info("Отправлено команду \"Выключить насос подкачки\" ...");
                awaitResponse( "sendSwapPumpDisable" );

                if ( !lastStrokeOk ) {
                    LOG.error("Не удалось установить \"Выключить насос подкачки\" ...");
                }
            } else {
                LOG.error("Не удалось отправить команду \"Выключить насос подкачки\" ...");
            }
        } else {
            LOG.error("Не удалось отправить команду \"Выключить насос подкачки\", система занята обработкой другой команды ...");
        }

        return lastStrokeOk;
    }


    // Включить ТНВД
    public final boolean sendStartEngine() {
        // Same send-and-wait pattern as sendSwapPumpDisable, with engineStartOk2 as the result
        // flag.
        engineStartOk2 =false;
        if ( startCommand( "sendStartEngine" ) ) {
            if ( sender.send(new int[]{ 86, 140 })  ) {

                LOG.info("Отправлено команду \"Включить ТНВД\" ...");
                awaitResponse( "sendStartEngine" );

                if ( !engineStartOk2 ) {
                    LOG.error("Не удалось установить \"Включить ТНВД\" ...");
                }
            } else {
                LOG.error("Не удалось отправить команду \"Включить ТНВД\" ...");
            }
        } else {
            LOG.error("Не удалось отправить команду \"Включить ТНВД\", система занята обработкой другой команды ...");
        }

        return engineStartOk2;
    }

    // Выключить ТНВД
    public final boolean sendStopEngine() {
        // cycleCompleted is this command's result flag. The method returns false when the gate
        // refuses, the send fails or no reply sets the flag.
        cycleCompleted =false;
        if ( startCommand( "sendStopEngine" ) ) {
            if ( sender.send(new int[]{ 86, 141 })  ) {

                LOG.info("Отправлено команду \"Выключить ТНВД\" ...");
                awaitResponse( "sendStopEngine" );

                if ( !cycleCompleted ) {
                    LOG.error("Не удалось установить \"Выключить ТНВД\" ...");
                }
            } else {
                LOG.error("Не удалось отправить команду \"Выключить ТНВД\" ...");
            }
        } else {
            LOG.error("Не удалось отправить команду \"Выключить ТНВД\", система занята обработкой другой команды ...");
        }

        return cycleCompleted;
    }


    // Остановить импульсы
    public final boolean sendStopInjection() {
        // Same pattern again, with injectionStopOk reset so that only this exchange can make the
        // result true.
        injectionStopOk =false;
        if ( startCommand( "sendStopInjection" ) ) {
            if ( sender.send(new int[]{ 86, 33 })  ) {

                LOG.info("Отправлено команду \"Остановить импульсы\" ...");
                awaitResponse( "sendStopInjection" );

                if ( !injectionStopOk ) {
                    LOG.error("Не удалось установить \"Остановить импульсы\" ...");
                }
            } else {
                LOG.error("Не удалось отправить команду \"Остановить импульсы\" ...");
            }
        } else {
            LOG.error("Не удалось отправить команду \"Остановить импульсы\", система занята обработкой другой команды ...");
        }

        return injectionStopOk;
    }


    /**
     * Sets every test field to null and notifies listeners for each. The two reset calls fire
     * null-to-null events, which PropertyChangeSupport still delivers because a null value always
     * counts as a change.
     */
    public final void clearTestState() {
        setTestInjectorType( (String) null );
        setTestInjectorName( (String) null );

        Integer             injectorType =Integer.valueOf(0);
        setTestPowerInjector( null );

        resetTestOpenTypeSignal();
        setTestOpenTypeID( (Integer) null );
        resetTestCurrentResistanceSignal();

        setTestTestName( (String) null );

        setTestFrequency( null );
        setTestDuration( null );

        setTestPressure( null );
        setTestPressureControl( null );
        setTestPulse( null );
        setTestPulseShutter( null );
        setTestDutyDRV( (Double) null );
    }


    /**
     * Maps a type code to its display name: a negative code gives N/A, codes 0 to 5 index the
     * table, and 6 and above give ???. For example, 0 returns "- - -" and 9 returns "???".
     */
    public static String getInjectorTypeName( int injectorType ) {
        if ( injectorType < 0 ) return "N/A";
        String[]    names ={ "- - -", "PIEZO", "DENSO", "BOSCH", "DELPHI",  "КЗ" };
        if ( injectorType >= 6 ) return "???";
        return names[ injectorType ];
    }


    /**
     * An interrupt ends the wait early and is only logged, so the caller carries on as though the
     * full delay had passed.
     */
    private static void sleepMs( int ms ) {
        try{
            TimeUnit.MILLISECONDS.sleep( ms );
        }catch( InterruptedException e ){
            LOG.error( "{}", e );
        }
    }


    /**
     * Writes autoRestart, not paused, and always empties the pending command stack. The suspended
     * event reaches listeners only when the value changes, because PropertyChangeSupport drops
     * events whose old and new values are equal.
     */
    public final void setSuspended( boolean suspended ) {
        boolean              oldValue =autoRestart;

        autoRestart = suspended;
        try {
            commandStack.clear();
        } catch( Exception e ) {
            LOG.error( "", e.getLocalizedMessage() );
        }
        changeSupport.firePropertyChange( "suspended", oldValue, suspended );
    }

    // состояние теста
    public final int getTestState() {
        // The test state is kept in the field named pressure.
        return pressure;
    }


    public final void setTestState( int testState ) {
        int                     oldTestState =pressure;

        pressure =testState;
        // The comparison only decides whether to write the log line; the event below always fires
        // because its old value is null.
        if ( !SwingHelper.equalsNullSafe( Integer.valueOf( oldTestState ), Integer.valueOf( testState ) ) ) {
            LOG.info( "Изменилось состояние теста" );
        }
        changeSupport.firePropertyChange( "testState", null, Integer.valueOf( testState ) );
    }



    // два состояния - запрашиваем или нет
    public final void setCheckStand( boolean control ) {
        checkStand =control;
        // Passing null as the old value makes every call notify listeners, even when the flag is
        // unchanged.
        changeSupport.firePropertyChange( "checkStand", null, Boolean.valueOf( control ) );
    }


    public final void setPower( double power) {
        dutyValue =power;
        changeSupport.firePropertyChange( "power", null, Double.valueOf( power ) );
    }


    // типы форсунок по каналам
    private void setInjectorType( int[] injectorType ) {
        // Replaces the array reference itself, so anyone holding the previous axisPosition array
        // keeps the old values.
        int[]                    oldInjectorType =axisPosition;

        axisPosition =injectorType;
        changeSupport.firePropertyChange( "injectorType", oldInjectorType, injectorType );
    }


    public final void setCalculateBIP( int axisNo, int calculateBIP ) {
        // axisNo must be 0 to 3, or the array access throws before any event fires. An unchanged
        // value produces no event.
        int         oldValue =axisSpeed[ axisNo ];

        axisSpeed[ axisNo ] =calculateBIP;
        changeSupport.fireIndexedPropertyChange( "calculateBIP", axisNo, oldValue, calculateBIP );
    }


    public final void setAcusticBIP( int axisNo, int acusticBIP ) {
        int                     oldValue =this.acusticBIP[ axisNo ];

        this.acusticBIP[ axisNo ] =acusticBIP;
        changeSupport.fireIndexedPropertyChange( "acusticBIP", axisNo, oldValue, acusticBIP );
    }


    public final void setPositionAcusticBIP( int axisNo, int axisPosition ) {
        int                     oldValue =axisOffsets[ axisNo ];

        axisOffsets[ axisNo ] =axisPosition;
        changeSupport.fireIndexedPropertyChange( "positionAcusticBIP", axisNo, oldValue, axisPosition );
    }


    // состояние контроллера
    public final int[] getControllerState() {
        // Returns the live array, not a copy, so writes through it bypass the events.
        return axisStatus;
    }


    /**
     * axisNo ranges from 0 to 7. The value is written into the current array in place, unlike
     * enablePumpAndWait, which swaps in a new array.
     */
    public final void setControllerState( int axisNo, int controllerState ) {
        int                     oldValue =axisStatus[ axisNo ];

        axisStatus[ axisNo ] =controllerState;
        changeSupport.fireIndexedPropertyChange( "controllerState", axisNo, oldValue, controllerState );
    }


    public final int[] getInjectorRegistr() {
        // Also returns the live array, with 8 slots addressed by setInjectorRegistr.
        return angleBuffer;
    }


    public final void setInjectorRegistr( int axisNo, int injectorRegistr ) {
        int                     oldValue =angleBuffer[ axisNo ];

        angleBuffer[ axisNo ] =injectorRegistr;
        changeSupport.fireIndexedPropertyChange( "injectorRegistr", axisNo, oldValue, injectorRegistr );
    }


    /**
     * A null argument is allowed. Replacing a value with null, or null with a value, always fires.
     */
    public final void setInjectorInduction( int axisNo, Integer injectorInduction ) {
        Integer                     oldValue =angleCache[ axisNo ];

        angleCache[ axisNo ] =injectorInduction;
        changeSupport.fireIndexedPropertyChange( "injectorInduction", axisNo, oldValue, injectorInduction );
    }

    // Установить последнюю ошибку
    public final void setLastError( String status ) {
        // Passes the previous text as the old value, so repeating the same message produces no
        // event.
        String                  oldError =lastError;

        lastError =status;
        changeSupport.firePropertyChange( "lastError", oldError, status );
    }

    public final double getRealPressure() {
        return realPressure;
    }


    public final void setRealPressure( double realPressure ) {
        this.realPressure =realPressure;
        // The old value is null, so every reading is announced, even a repeat.
        changeSupport.firePropertyChange( "realPressure", null, Double.valueOf( realPressure ) );
    }


    /**
     * Updates both readings without firing any event, so listeners learn of them only by reading
     * the fields.
     */
    public final void setReadings( double amperageValue, double lastValue) {
        this.amperageValue =amperageValue;
        this.lastValue =lastValue;
    }

    // температура в баке
    public final double getTemperatureTank() {
        return heaterTemp;
    }


    public final void setTemperatureTank( double temperature ) {
        heaterTemp =temperature;
        changeSupport.firePropertyChange( "temperatureTank", null, Double.valueOf( temperature ) );
    }


    // температура измерителя
    public final void setTemperatureMeter( double temperature ) {
        measuredTemperature =temperature;
        changeSupport.firePropertyChange( "temperatureMeter", null, Double.valueOf( temperature ) );
    }


    // тип форсунки теста
    private void setTestInjectorType( String injectorType ) {
        // The test injector type is kept in bipValue.
        String                  oldValue =bipValue;

        bipValue =injectorType;
        changeSupport.firePropertyChange( "testInjectorType", oldValue, injectorType );
    }


    private void resetTestOpenTypeSignal() {
        changeSupport.firePropertyChange( "testOpenType", null, null );
    }


    private void setTestOpenTypeID( Integer testOpenTypeID ) {
        // The open-type id is kept in commandId.
        Integer                     oldValue =commandId;

        commandId =testOpenTypeID;
        changeSupport.firePropertyChange( "testOpenTypeID", oldValue, testOpenTypeID );
    }


    // обозначение форсунки
    private void setTestInjectorName( String testInjectorName ) {
        // The injector name is kept in errorText.
        String                  oldValue =errorText;

        errorText =testInjectorName;
        changeSupport.firePropertyChange( "testInjectorName", oldValue, testInjectorName );
    }


    /**
     * The injector power value is kept in errorNumber.
     */
    private void setTestPowerInjector( Integer testPowerInjector ) {
        Integer                 oldValue =errorNumber;

        errorNumber =testPowerInjector;
        changeSupport.firePropertyChange( "testPowerInjector", oldValue, testPowerInjector );
    }


    private void resetTestCurrentResistanceSignal() {
        changeSupport.firePropertyChange( "testCurrentResistance", null, null );
    }


    // название теста
    private void setTestTestName( String testName ) {
        // Fires with the previous name, so setting the same name twice notifies only once.
        String                  oldValue =this.testName;

        this.testName =testName;
        changeSupport.firePropertyChange( "testTestName", oldValue, testName );
    }

    /*
     * A worker thread holds readings and settings for a pump device in plain fields and publishes
     * changes through one PropertyChangeSupport. Each setter stores its value first and only then
     * fires the event, so listeners that read the fields back see the new value. Setters that pass the
     * previous value as the old value fire only when the value really changes. Setters that pass null
     * fire on every call. Static helpers pick a sample delay from a frequency and format int arrays as
     * hex. Private helpers track pending commands by packet number and detect whether a received code
     * differs from the recent ones.
     */

    private void setTestFrequency(Integer testFrequency) {
        // Old and new are boxed Integers compared with equals, so setting the same number twice
        // fires no second event; a change to or from null always fires.
        Integer oldValue = this.dutyDrvRaw;
        this.dutyDrvRaw = testFrequency;
        changeSupport.firePropertyChange("testFrequency", oldValue, testFrequency);
    }

    private void setTestDuration(Integer localDuration) {
        Integer oldValue = this.minValue;
        this.minValue = localDuration;
        changeSupport.firePropertyChange("testDuration", oldValue, localDuration);
    }

    private void setTestPressure(Integer localPressure) {
        Integer oldValue = this.maxValue;
        this.maxValue = localPressure;
        changeSupport.firePropertyChange("testPressure", oldValue, localPressure);
    }

    private void setTestPulse(Integer localPulse) {
        Integer oldValue = this.averageValue;
        this.averageValue = localPulse;
        changeSupport.firePropertyChange("testPulse", oldValue, localPulse);
    }

    private void setTestPulseShutter(Integer localPulseShutter) {
        Integer oldValue = this.frequencyEavRaw;
        this.frequencyEavRaw = localPulseShutter;
        changeSupport.firePropertyChange("testPulseShutter", oldValue, localPulseShutter);
    }

    private void setTestPressureControl(Integer localValuePressure) {
        Integer oldValue = this.testPressureControl;
        this.testPressureControl = localValuePressure;
        changeSupport.firePropertyChange("testPressureControl", oldValue, localValuePressure);
    }

    public final void setTestDutyDRV(Double testDutyDRV) {
        // Double equality decides the event, so a repeated duty value is silent.
        Double oldValue = this.dutySetting;
        this.dutySetting = testDutyDRV;
        changeSupport.firePropertyChange("testDutyDRV", oldValue, testDutyDRV);
    }

    public final void setBlowing(int blowing) {
        // Uses the int overload, which fires only when the two ints differ.
        int oldValue = this.blowing;
        this.blowing = blowing;
        changeSupport.firePropertyChange("blowing", oldValue, blowing);
    }

    private void setWarming(int warming) {
        int oldValue = this.delayMillis;
        this.delayMillis = warming;
        changeSupport.firePropertyChange("warming", oldValue, warming);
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
        this.changeSupport.firePropertyChange("speedEngine", null, speedEngine);
    }

    public final void notifySpeedEngineHP0(int speedEngine) {
        // Only fires the event; no field keeps this speed.
        this.changeSupport.firePropertyChange("speedEngineHP0", null, speedEngine);
    }

    public final double getDutyDRV() {
        return this.drvSealing;
    }

    public final void setDutyDRV(double value) {
        this.drvSealing = value;
        // Null old value, so listeners get an event on every call, repeated value or not.
        this.changeSupport.firePropertyChange("dutyDRV", null, value);
    }

    public final void setDutyEAV(double value) {
        this.acceleration = value;
        this.changeSupport.firePropertyChange("dutyEAV", null, value);
    }

    public final void setDutyZME(double value) {
        this.dutyZME = value;
        this.changeSupport.firePropertyChange("dutyZME", null, value);
    }

    public final void setDutyZME1(int value) {
        int oldValue = this.dutyZME1;
        // Fires only if the new value differs from the stored one, because the int overload
        // compares them.
        this.dutyZME1 = value;
        this.changeSupport.firePropertyChange("dutyZME1", oldValue, value);
    }

    public final void setDutyZME2(int value) {
        int oldValue = this.dutyZME2;
        this.dutyZME2 = value;
        this.changeSupport.firePropertyChange("dutyZME2", oldValue, value);
    }

    public final void setFrequencyDRV(int value) {
        this.drvFrequency = value;
        this.changeSupport.firePropertyChange("frequencyDRV", null, value);
    }

    public final void setFrequencyEAV(int value) {
        this.eavFrequency = value;
        this.changeSupport.firePropertyChange("frequencyEAV", null, value);
    }

    /** ZME frequency rounded to whole tens. */
    public final int getRoundedFrequencyZME() {
        // Dividing by 10 as a double keeps the units digit as a fraction for roundTo with zero
        // places; multiplying by 10 restores the scale, so the result is always a multiple of ten.
        return ((int) SwingHelper.roundTo((double) this.frequencyZME / 10, 0)) * 10;
    }

    public final void setFrequencyZME(int value) {
        this.frequencyZME = value;
        this.changeSupport.firePropertyChange("frequencyZME", null, value);
    }

    public final void setAmperageDRV(double value) {
        this.amperageDRV = value;
        this.changeSupport.firePropertyChange("amperageDRV", null, value);
    }

    public final void setAmperageEAV(double value) {
        this.amperageEAV = value;
        this.changeSupport.firePropertyChange("amperageEAV", null, value);
    }

    public final void setAmperageZME(double value) {
        this.amperageZME = value;
        // Dropping the oldest entry before the append keeps the window at eight values at most:
        // with eight stored, the ninth call removes the first and the list stays at eight.
        if (amperageHistory.size() >= 8) {
            this.amperageHistory.removeFirst();
        }
        this.amperageHistory.add(value);
        this.changeSupport.firePropertyChange("amperageZME", null, value);
    }

    public final int getMeterPulse() {
        return this.historyCount;
    }

    public final void setMeterPulse(int value) {
        this.historyCount = value;
        // The int overload is used with -1 as the old value, so every value fires except -1
        // itself.
        this.changeSupport.firePropertyChange("meterPulse", -1, value);
    }

    public final double getMeterTime() {
        return this.meterTime;
    }

    public final void setMeterTime(double value) {
        this.meterTime = value;
        // The -1 boxes to an Integer and the value to a Double, which are never equal, so this
        // event fires on every call.
        this.changeSupport.firePropertyChange("meterTime", -1, value);
    }

    public final void setMeterID(int value) {
        this.injectorCount = value;
        this.changeSupport.firePropertyChange("meterID", null, value);
    }

    public final void setDisableCommand(Boolean value) {
        this.cancelled = value;
        // Null old value, so the event fires every time, including when the value is null.
        this.changeSupport.firePropertyChange("disableCommand", null, value);
    }

    public final void setValueAngle1(Double value) {
        this.hp0AngleTime = value;
        this.changeSupport.firePropertyChange("valueAngle1", null, value);
    }

    public final void setValueAngle2(Double value) {
        Double oldValue = this.hp0AngleTimeFine;
        this.hp0AngleTimeFine = value;
        this.changeSupport.firePropertyChange("valueAngle2", oldValue, value);
    }

    public final void setTempHeater(int value) {
        // The value goes into engineStartState, and the event fires only when it differs from the
        // one stored before.
        int oldValue = this.engineStartState;
        this.engineStartState = value;
        this.changeSupport.firePropertyChange("tempHeater", oldValue, value);
    }

    public final void setTempCooler(int value) {
        int oldValue = this.eavStatus;
        this.eavStatus = value;
        this.changeSupport.firePropertyChange("tempCooler", oldValue, value);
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
        this.changeSupport.fireIndexedPropertyChange("pumpRegistr", index, oldValue, value);
    }

    public final int getBipDelphi() {
        return this.bipDelphi;
    }

    public final void setBipDelphi(int value) {
        this.bipDelphi = value;
        changeSupport.firePropertyChange("bipDelphi", null, value);
    }

    public final void setRegisterEngine(int value) {
        int oldValue = this.eavStatusCode;
        this.eavStatusCode = value;
        this.changeSupport.firePropertyChange("registerEngine", oldValue, value);
    }

    public final void setPressureChart(int[] value) {
        int[] oldValue = this.injectorOrder;
        // Arrays are compared by identity, so passing the same array object again fires nothing
        // even if its contents changed, while a new array with equal contents does fire.
        this.injectorOrder = value;
        this.changeSupport.firePropertyChange("pressureChart", oldValue, value);
    }

    public final void setChartPressureLevel(int value) {
        int oldValue = this.bufferIndex;
        this.bufferIndex = value;
        this.changeSupport.firePropertyChange("chartPressureLevel", oldValue, value);
    }

    public final int[] getPressureSensor() {
        return this.channelMap;
    }

    public final void setPressureSensor(int[] value) {
        int[] oldValue = this.channelMap;
        // Same identity rule as setPressureChart: only a different array object (or null on one
        // side) produces an event.
        this.channelMap = value;
        this.changeSupport.firePropertyChange("pressureSensor", oldValue, value);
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
        this.changeSupport.firePropertyChange("liquidLevel", null, level);
    }

    private void setTemperatureInjector1(double value) {
        // The value is stored in fanTemp; null old value, so each reading fires.
        this.fanTemp = value;
        this.changeSupport.firePropertyChange("temperatureInjector1", null, value);
    }

    private void setTemperatureInjector2(double value) {
        this.tankTemperature = value;
        this.changeSupport.firePropertyChange("temperatureInjector2", null, value);
    }

    private void setTemperatureInjector3(double value) {
        this.meterTemperature = value;
        this.changeSupport.firePropertyChange("temperatureInjector3", null, value);
    }

    private void setTemperatureInjector4(double value) {
        this.fourthHeaterTemp = value;
        this.changeSupport.firePropertyChange("temperatureInjector4", null, value);
    }

    private void setInjectorPosition(int index, int value) {
        // The index must be 0 to 3 for the four-slot array; the indexed event fires only when the
        // slot's value changes.
        int oldValue = this.amperages[index];
        this.amperages[index] = value;
        this.changeSupport.fireIndexedPropertyChange("injectorPosition", index, oldValue, value);
    }

    /**
     * Keeps the code among the last eight received; returns true unless all kept
     * codes equal it, a single kept code also counting as a change.
     */
    private boolean trackCode(int code) {
        // Removing the oldest code before adding keeps at most eight codes, matching the window in
        // setAmperageZME.
        if (recentValues.size() >= 8) {
            recentValues.removeFirst();
        }
        recentValues.add(code);
        // With stored codes 3, 3, 3, the call trackCode(3) finds no different code and ends up
        // below; the call trackCode(4) returns true on the first 3.
        for (Integer recent : recentValues) {
            if (recent.intValue() != code) {
                return true;
            }
        }
        // Reached only when every kept code equals the new one: a first code on an empty list
        // leaves size 1 and gives true, and four equal codes give false.
        return recentValues.size() <= 1;
    }

    /*
     * Runs a background reader that takes integer frames from a blocking queue, collects their values
     * into a buffer, and passes the buffer to processMessage once it holds enough values for the
     * command named in currentCommand. The reader is an inner class tied to its PumpController. From
     * the controller it reads the command name and the all-zero stop template, and it calls back
     * setDisableCommand after trimming the buffer. Another thread can change the command through the
     * atomic reference, and the reader reads it again on every frame. The reader stops on an all-zero
     * frame or when interrupted.
     */
    /*
     * Drives a pump and injector test stand over a byte protocol and turns the stand's replies into
     * the public measurement and state fields of PumpController. Each command still waiting for its
     * reply sits in pendingCommands under its command byte. FrameReader.processMessage reads the first
     * byte of the received bytes and picks the first branch whose byte, minimum length and pending
     * command fit. That branch hands the decoded values to the owner's setters and mark methods,
     * consumes the frame with dropFirst and usually calls awaitCommandFinish. It then recurses while
     * bytes remain, so one call can work through several replies that arrived together. The
     * currentCommand name, the lastAck deadlines and the measurement fields are shared between the
     * reader and the rest of the controller.
     */

    /**
     * Keeps values across frames in buffer, since one reply can arrive split over several queue
     * entries; counter stays 0 while running, and any other value ends the loop.
     */
    private final class FrameReader implements Runnable {
        private final LinkedList<Integer> buffer;
        private final BlockingQueue<int[]> queue;
        private int counter;
        private boolean stopped;
        private PumpController owner;

        /**
         * Binds the reader to the enclosing controller and starts with an empty buffer and counter
         * at 0, which keeps run looping.
         */
        public FrameReader(BlockingQueue queue) {
            this.owner = PumpController.this;
            this.buffer = new LinkedList<>();
            this.counter = 0;
            this.stopped = false;
            this.queue = queue;
        }

        @Override
        public final void run() {
            readLoop:
            while (this.counter == 0) {
                try {
                    // take blocks until a frame arrives; an interrupt while waiting lands in the
                    // catch below.
                    int[] inputData = this.queue.take();
                    LOG.warn("Принято:    {}", SwingHelper.formatHexArray(inputData));

                    // an all-zero frame ends the reader
                    if (Arrays.equals(inputData, this.owner.frame)) {
                        this.counter = 1;
                        return;
                    }

                    int[] buf = inputData;
                    FrameReader reader = this;

                    // A leading 36 or 31 is moved alone into an empty buffer and processed at
                    // once. Example: frame {36, 5, 7} adds 36, calls processMessage, then goes on
                    // with {5, 7}. The loop repeats only if the buffer is empty again after
                    // processing. A one-value frame such as {31} ends here, and the next frame is
                    // taken.
                    while (reader.buffer.isEmpty() && (buf[0] == 36 || buf[0] == 31)) {
                        reader.buffer.add(buf[0]);
                        reader.processMessage();
                        if (buf.length <= 1) {
                            continue readLoop;
                        }

                        buf = Arrays.copyOfRange(buf, 1, buf.length);
                    }

                    int[] rest = buf;
                    int length = buf.length;

                    // The remaining values are appended after whatever earlier frames left in the
                    // buffer.
                    for (int index = 0; index < length; ++index) {
                        int value = rest[index];
                        reader.buffer.add(value);
                    }

                    String cmd = reader.owner.currentCommand.get();
                    LOG.debug("currentCommand {} - buffer - {}", cmd, SwingHelper.formatHexList(reader.buffer));

                    // process only once the reply for the current command is long enough
                    if ((!cmd.equals("checkPressureChart") || reader.buffer.size() >= 22)
                            && (!cmd.equals("checkInjectorInduction") || reader.buffer.size() >= 18)
                            && (!cmd.equals("checkError") || reader.buffer.size() >= 11)
                            && (!cmd.equals("checkStatus") || reader.buffer.size() >= 10)
                            && (!cmd.equals("checkVersion") || reader.buffer.size() >= 7)
                            && (!cmd.equals("checkInjectorType") || reader.buffer.size() >= 7)
                            && (!cmd.equals("checkLiquidLevelM") || reader.buffer.size() >= 7)
                            && (!cmd.equals("checkAcusticBIP") || reader.buffer.size() >= 6)
                            && (!cmd.equals("checkParamTemp") || reader.buffer.size() >= 5)
                            && (!cmd.equals("checkSpeedEngine") || reader.buffer.size() >= 5)
                            && (!cmd.equals("checkSpeedEngine2") || reader.buffer.size() >= 5)
                            && (!cmd.equals("checkRegisterEngine") || reader.buffer.size() >= 5)
                            && (!cmd.equals("checkBIPDelphi") || reader.buffer.size() >= 5)
                            && (!cmd.equals("checkDutyDRV") || reader.buffer.size() >= 5)
                            && (!cmd.equals("checkDutyEAV") || reader.buffer.size() >= 5)
                            && (!cmd.equals("checkDutyZME") || reader.buffer.size() >= 5)
                            && (!cmd.equals("checkAmperageDRV") || reader.buffer.size() >= 5)
                            && (!cmd.equals("checkAmperageEAV") || reader.buffer.size() >= 5)
                            && (!cmd.equals("checkAmperageZME") || reader.buffer.size() >= 5)
                            && (!cmd.equals("checkFrequencyDRV") || reader.buffer.size() >= 5)
                            && (!cmd.equals("checkFrequencyEAV") || reader.buffer.size() >= 5)
                            && (!cmd.equals("checkFrequencyZME") || reader.buffer.size() >= 5)
                            && (!cmd.equals("checkLiquidLevel") || reader.buffer.size() >= 5)
                            && (!cmd.equals("checkPressureSensor") || reader.buffer.size() >= 5)
                            && (!cmd.equals("checkAngle1") || reader.buffer.size() >= 5)
                            && (!cmd.equals("checkAngle2") || reader.buffer.size() >= 5)
                            && (!cmd.equals("checkMeterPulse4") || reader.buffer.size() >= 6)
                            && (!cmd.equals("checkMeterPulse") || reader.buffer.size() >= 4)
                            && (!cmd.equals("checkMeterTime") || reader.buffer.size() >= 4)
                            && (!cmd.equals("checkRealPressure") || reader.buffer.size() >= 3)
                            && (!cmd.equals("checkPositionAcusticBIP") || reader.buffer.size() >= 2)
                            && (!cmd.equals("checkInjectorPosition") || reader.buffer.size() >= 2)
                            && (!cmd.equals("checkTemperatureTank") || reader.buffer.size() >= 2)
                            && (!cmd.equals("checkTemperatureMeter") || reader.buffer.size() >= 2)
                            && (!cmd.equals("checkTemperatureInjector1") || reader.buffer.size() >= 2)
                            && (!cmd.equals("checkTemperatureInjector2") || reader.buffer.size() >= 2)
                            && (!cmd.equals("checkTemperatureInjector3") || reader.buffer.size() >= 2)
                            && (!cmd.equals("checkTemperatureInjector4") || reader.buffer.size() >= 2)
                            && (!cmd.equals("checkPressureLevel") || reader.buffer.size() >= 2)
                            && (!cmd.equals("checkCurrentResistance") || reader.buffer.size() >= 2)
                            && (!cmd.equals("checkPower") || reader.buffer.size() >= 2)
                            && (!cmd.equals("checkControllerState") || reader.buffer.size() >= 2)
                            && (!cmd.equals("checkPumpRegistr") || reader.buffer.size() >= 2)
                            && (!cmd.equals("checkInjectorRegistr") || reader.buffer.size() >= 2)
                            && (!cmd.equals("checkEngineFactor") || reader.buffer.size() >= 2)) {
                        // Every clause passes unless its command is the current one, so only the
                        // current command's minimum applies. For example, with checkStatus a
                        // buffer of 9 values waits for the next frame, while 10 or more triggers
                        // processing. Commands not named in the check are processed on any frame.
                        reader.processMessage();
                    }
                } catch (InterruptedException e) {
                    // A non-zero counter fails the loop condition, so an interrupt stops the
                    // reader after it is logged.
                    ++this.counter;
                    LOG.error("{} {} {}", this.counter, " Обработку остановлено ...", e);
                }
            }
        }

        /**
         * Copies the buffered values in order into a new array and leaves the buffer unchanged.
         */
        private int[] toIntArray() {
            int[] res = new int[this.buffer.size()];

            for (int i = 0; i < this.buffer.size(); ++i) {
                res[i] = this.buffer.get(i).intValue();
            }

            return res;
        }

        /**
         * Removes the first count values only when at least that many are buffered; otherwise the
         * buffer stays as it is. Either way setDisableCommand is called with false and true is
         * returned. For example, count 3 on a 2-value buffer removes nothing but still returns
         * true.
         */
        private boolean dropFirst(int count) {
            if (this.buffer.size() >= count) {
                for (int i = 0; i < count; ++i) {
                    this.buffer.remove(0);
                }
            }

            this.owner.setDisableCommand(Boolean.valueOf(false));
            return true;
        }

        /**
         * Set by the menu-button reply 0x0c. While it is set, the next reply that no earlier
         * branch claims is discarded whole and the flag is cleared.
         */
        private boolean executionHandler_2;

        /**
         * Dispatches a reply by its first byte and the pending commands.
         */
        private void processMessage() {
            // Read once per call, so all the branch tests compare against the same name even if
            // another thread changes currentCommand meanwhile. The final unmatched-reply log reads
            // the field again and may therefore show a newer value next to this one.
            String lastCommand = owner.currentCommand.get();
            LOG.debug("необработанные команды: {} {}", lastCommand, SwingHelper.formatHexMap(owner.pendingCommands));
            // Applies only to a non-empty command name other than checkStand. With enabled true,
            // or with no command running, this step does nothing.
            if (!owner.enabled && !lastCommand.isEmpty() && !lastCommand.equals("checkStand")) {
                owner.setCheckStand(true);
            }

            // Error-report reply. It needs at least 11 bytes; if fewer have arrived, the method
            // returns without consuming anything. The bytes then stay in buffer, and the
            // recursion and the empty-map check at the end of the method are skipped for this
            // call.
            if (111 == toIntArray()[0]) {  // 111 - ответ на запрос последних ошибок
                if (toIntArray().length < 11) {
                    return;
                }
                owner.logLastErrors();
                LOG.error("Принято - ответ на запрос последних ошибок: {} ({}, {}, {}, {}, {}, {})", new Object[]{SwingHelper.formatHexArray(toIntArray()), ERROR_MESSAGES.get(toIntArray()[2]), ERROR_MESSAGES.get(toIntArray()[3]), ERROR_MESSAGES.get(toIntArray()[4]), ERROR_MESSAGES.get(toIntArray()[5]), ERROR_MESSAGES.get(toIntArray()[6]), ERROR_MESSAGES.get(toIntArray()[7]), ERROR_MESSAGES.get(toIntArray()[8])});
                // Kept only while cycleCount is above zero; otherwise commandArgs keeps its
                // earlier value.
                if (owner.cycleCount > 0) {  // Запоминаем коды последних ошибок
                    owner.commandArgs = Arrays.copyOfRange(toIntArray(), 0, 11);
                }
                // Bytes 2 to 9 are error codes; copyOfRange stops before index 10. Each code found
                // in ERROR_MESSAGES is appended as its hex form and message, separated by "; ",
                // and unknown codes are left out. If only the code at index 3 is known, the text
                // holds one entry and no separator.
                final StringBuilder builder = new StringBuilder();
                for (int code : Arrays.copyOfRange(toIntArray(), 2, 10)) {
                    if (ERROR_MESSAGES.containsKey(code)) {
                        if (builder.length() > 0) {
                            builder.append("; ");
                        }
                        builder.append(SwingHelper.formatHexArray(new int[]{code}));
                        builder.append(" ").append(ERROR_MESSAGES.get(code));
                    }
                }
                if (Arrays.stream(Arrays.copyOfRange(toIntArray(), 2, 10)).anyMatch(code -> code == 0x36)) {
                    owner.setTestState(0x24);
                    owner.setBlowing(owner.getTestState());
                    owner.setWarming(owner.getTestState());
                }
                // Only when at least one code was known; with none known, the previous last error
                // stays.
                if (builder.length() > 0) {
                    owner.setLastError(builder.toString());
                }
                // Every waiting command is forgotten here. Replies that arrive later no longer
                // match branches that test pendingCommands.containsKey until new commands are
                // added.
                owner.pendingCommands.clear();
                dropFirst(11);
            } else if (0x19 == toIntArray()[0] && owner.discardTimedPacket(0x12)) {  // стенд подключен
                owner.setCheckStand(true);
                LOG.info("Принято - стенд подключен: " + SwingHelper.formatHexArray(toIntArray()));
                owner.lastAckA = System.currentTimeMillis() + 500L;
                dropFirst(1);
                owner.awaitCommandFinish();
            } else if (0x18 == toIntArray()[0] && owner.discardTimedPacket(0x12)) {  // стенд подключен в режиме загрузчика
                owner.setCheckStand(true);
                LOG.info("Принято - стенд подключен в режиме загрузчика: " + SwingHelper.formatHexArray(toIntArray()));
                owner.setLastError("Cтенд подключен в режиме загрузчика!");
                dropFirst(1);
                owner.awaitCommandFinish();
            } else if (toIntArray().length >= 2 && owner.discardTimedPacket(0x14)) {
                PumpController.checkPumpRegistr();
                for (int i = 7; i >= 0; --i) {
                    owner.setPumpRegistr(i, (toIntArray()[1] & 1 << i) == 0 ? 0 : 1);
                }
                LOG.info("Принято - checkPumpRegistr : {} - {}", SwingHelper.formatHexArray(toIntArray()));
                dropFirst(2);
                owner.awaitCommandFinish();
            } else if (0x23 == toIntArray()[0] && toIntArray().length > 0 && (owner.pendingCommands.containsKey(0x20) || owner.pendingCommands.containsKey(0x22) || owner.pendingCommands.containsKey(0x23))) {  // ответ запуска процесса тестирования форсунки
                if (owner.pendingCommands.containsKey(0x22)) {
                    owner.markWarming();
                    owner.setWarming(toIntArray()[0]);
                }
                if (owner.pendingCommands.containsKey(0x23)) {
                    owner.markBlowing();
                    owner.setBlowing(toIntArray()[0]);
                }
                owner.setTestState(toIntArray()[0]);
                LOG.info("Принято - ответ запуска процесса тестирования форсунки: " + SwingHelper.formatHexArray(toIntArray()));
                dropFirst(1);
                owner.awaitCommandFinish();
            } else if (0x24 == toIntArray()[0] && toIntArray().length > 0 && owner.discardTimedPacket(0x20)) {  // ответ окончания процесса тестирования форсунки
                owner.discardTimedPacket(0x20);
                owner.discardTimedPacket(0x21);
                owner.discardTimedPacket(0x22);
                owner.discardTimedPacket(0x23);
                owner.setTestState(toIntArray()[0]);
                owner.setBlowing(toIntArray()[0]);
                owner.setWarming(toIntArray()[0]);
                LOG.info("Принято - ответ окончания процесса тестирования форсунки: " + SwingHelper.formatHexArray(toIntArray()));
                dropFirst(1);
                // The waiting caller is released only while the command in progress is startTest.
                // A 0x24 that arrives during another command leaves that command waiting for its
                // own reply.
                if (lastCommand.equals("startTest")) {
                    owner.awaitCommandFinish();
                }
            } else if ((0x24 == toIntArray()[0] || 0x1f == toIntArray()[0]) && toIntArray().length > 0 && owner.discardTimedPacket(0x21)) {  // тест остановлен
                owner.discardTimedPacket(0x20);
                owner.discardTimedPacket(0x21);
                owner.discardTimedPacket(0x22);
                owner.discardTimedPacket(0x23);
                owner.setTestState(toIntArray()[0]);
                owner.setBlowing(toIntArray()[0]);
                owner.setWarming(toIntArray()[0]);
                LOG.info("Принято - тест остановлен: " + SwingHelper.formatHexArray(toIntArray()));
                // Read before dropFirst(1), because after it toIntArray() may begin with the next
                // reply. On 0x1f the caller is released first and then the last errors are
                // requested; their reply, first byte 111, is decoded by the first branch.
                boolean execution = 0x1f == toIntArray()[0];
                dropFirst(1);
                owner.awaitCommandFinish();
                if (execution) {
                    owner.requestLastErrors();
                }
            } else if (0x27 == toIntArray()[0] && toIntArray().length > 0 && owner.discardTimedPacket(0x26)) {  // ответ запуска двигателя
                owner.markEngineStart();
                LOG.info("Принято - ответ запуска двигателя: " + SwingHelper.formatHexArray(toIntArray()));
                dropFirst(1);
                owner.awaitCommandFinish();
            } else if ((0x29 == toIntArray()[0] || 0x1f == toIntArray()[0]) && toIntArray().length > 0 && owner.discardTimedPacket(0x28)) {  // ответ остановки двигателя
                owner.markEngineStop();
                owner.setTestState(toIntArray()[0]);
                owner.setBlowing(toIntArray()[0]);
                owner.setWarming(toIntArray()[0]);
                LOG.info("Принято - ответ  остановки двигателя: " + SwingHelper.formatHexArray(toIntArray()));
                boolean execution = 0x1f == toIntArray()[0];
                dropFirst(1);
                owner.awaitCommandFinish();
                if (execution) {
                    owner.requestLastErrors();
                }
            } else if (0x29 == toIntArray()[0] && toIntArray().length > 0) {
                owner.markEngineStop();
                LOG.info("Принято - ответ  остановки двигателя: " + SwingHelper.formatHexArray(toIntArray()));
                dropFirst(1);
                owner.awaitCommandFinish();
            } else if (0x10 == toIntArray()[0] && toIntArray().length > 0 && owner.pendingCommands.containsKey(0x2f)) {  // сброс контроллера
                owner.setTestState(toIntArray()[0]);
                owner.setBlowing(toIntArray()[0]);
                owner.setWarming(toIntArray()[0]);
                owner.markControllerReset();
                LOG.info("Принято - произошел сброс контроллера: " + SwingHelper.formatHexArray(toIntArray()));
                dropFirst(1);
                owner.awaitCommandFinish();
            } else if (0x10 == toIntArray()[0] && toIntArray().length > 0) {  // сброс контроллера
                owner.discardTimedPacket(0x20);
                owner.discardTimedPacket(0x21);
                owner.discardTimedPacket(0x22);
                owner.discardTimedPacket(0x23);
                owner.setTestState(toIntArray()[0]);
                owner.setBlowing(toIntArray()[0]);
                owner.setWarming(toIntArray()[0]);
                owner.markControllerReset();
                LOG.info("Принято - произошел сброс контроллера: " + SwingHelper.formatHexArray(toIntArray()));
                dropFirst(1);
                owner.awaitCommandFinish();
            } else if (0x23 == toIntArray()[0] && toIntArray().length > 0 && owner.pendingCommands.containsKey(0x22)) {  // прогрев начат
                owner.markWarming();
                owner.setWarming(toIntArray()[0]);
                LOG.info("Принято - прогрев начат: " + SwingHelper.formatHexArray(toIntArray()));
                dropFirst(1);
                owner.awaitCommandFinish();
            } else if (0x24 == toIntArray()[0] && toIntArray().length > 0 && owner.discardTimedPacket(0x22)) {  // прогрев окончен
                owner.markWarming();
                owner.discardTimedPacket(0x20);
                owner.discardTimedPacket(0x21);
                owner.discardTimedPacket(0x22);
                owner.discardTimedPacket(0x23);
                owner.setTestState(toIntArray()[0]);
                owner.setBlowing(toIntArray()[0]);
                owner.setWarming(toIntArray()[0]);
                LOG.info("Принято - прогрев окончен: " + SwingHelper.formatHexArray(toIntArray()));
                dropFirst(1);
                if (lastCommand.equals("sendWarming")) {
                    owner.awaitCommandFinish();
                }
            } else if (0x23 == toIntArray()[0] && toIntArray().length > 0 && owner.pendingCommands.containsKey(0x23)) {  // продувка начата
                owner.markBlowing();
                owner.setBlowing(toIntArray()[0]);
                LOG.info("Принято - продувку начато: " + SwingHelper.formatHexArray(toIntArray()));
                dropFirst(1);
                owner.awaitCommandFinish();
            } else if (0x24 == toIntArray()[0] && toIntArray().length > 0 && owner.discardTimedPacket(0x23)) {  // продувка окончена
                owner.markBlowing();
                owner.discardTimedPacket(0x20);
                owner.discardTimedPacket(0x21);
                owner.discardTimedPacket(0x22);
                owner.discardTimedPacket(0x23);
                owner.setTestState(toIntArray()[0]);
                owner.setBlowing(toIntArray()[0]);
                owner.setWarming(toIntArray()[0]);
                LOG.info("Принято - продувку окончено: " + SwingHelper.formatHexArray(toIntArray()));
                dropFirst(1);
                if (lastCommand.equals("sendBlowing")) {
                    owner.awaitCommandFinish();
                }
            } else if (0x1b == toIntArray()[0] && toIntArray().length > 0 && owner.pendingCommands.containsKey(0x21)) {
                owner.markStartStopTest();
                LOG.info("Принято - ответ : startStopTest" + SwingHelper.formatHexArray(toIntArray()));
                dropFirst(1);
            } else if (0x1c == toIntArray()[0] && toIntArray().length > 0 && owner.discardTimedPacket(0x16)) {  // ответ команды слива жидкости
                owner.markDrainLiquid();
                LOG.info("Принято - ответ команды слива жидкости: " + SwingHelper.formatHexArray(toIntArray()));
                dropFirst(1);
                owner.awaitCommandFinish();
            } else if (0x1f == toIntArray()[0] && toIntArray().length > 0 && owner.discardTimedPacket(0x16)) {  // ответ команды слива жидкости
                owner.markDrainLiquid();
                LOG.info("Принято - ответ команды слива жидкости: " + SwingHelper.formatHexArray(toIntArray()));
                boolean execution = 0x1f == toIntArray()[0];
                dropFirst(1);
                owner.awaitCommandFinish();
                if (execution) {
                    owner.requestLastErrors();
                }
            } else if (0x11 == toIntArray()[0] && toIntArray().length > 0 && owner.discardTimedPacket(0x4b)) {
                owner.markEngineRotationSet();
                LOG.info("Принято - ответ на комманду установки регистра оборотов двигателя: " + SwingHelper.formatHexArray(toIntArray()));
                dropFirst(1);
                owner.awaitCommandFinish();
            } else if (0x11 == toIntArray()[0] && toIntArray().length > 0 && owner.discardTimedPacket(0x0e)) {
                PumpController.markMonitoringStopped();
                LOG.info("Принято - ответ на комманду о прекращении мониторинга: " + SwingHelper.formatHexArray(toIntArray()));
                dropFirst(1);
                owner.awaitCommandFinish();
            } else if (0x11 == toIntArray()[0] && toIntArray().length > 0 && owner.discardTimedPacket(0x4a)) {
                owner.markPressureRegisterSet();
                LOG.info("Принято - ответ комманды установки регистра напряжения ПЬЕЗО: " + SwingHelper.formatHexArray(toIntArray()));
                dropFirst(1);
                owner.awaitCommandFinish();
            } else if (0x11 == toIntArray()[0] && toIntArray().length > 0 && owner.discardTimedPacket(0x41)) {
                owner.stopped = true;
                LOG.info("Принято - ответ установки места форсунки: " + SwingHelper.formatHexArray(toIntArray()));
                dropFirst(1);
                owner.awaitCommandFinish();
            } else if (0x48 == toIntArray()[0] && toIntArray().length >= 2 && owner.discardTimedPacket(0x34)) {  // температура бака
                owner.markTankTempReceived();
                if (toIntArray()[1] != 0xaa) {
                    owner.setTemperatureTank(toIntArray()[1] / 2.0);
                }
                LOG.info("Принято - температуру  бака: {} - {}", SwingHelper.formatHexArray(toIntArray()), owner.heaterTemp);
                owner.heaterDeadline = System.currentTimeMillis() + 5000L;
                dropFirst(2);
                owner.awaitCommandFinish();
            } else if (0x47 == toIntArray()[0] && toIntArray().length >= 2 && owner.discardTimedPacket(0x39)) {  // температура измерителя
                owner.markMeterTempReceived();
                if (toIntArray()[1] != 0xaa) {
                    owner.setTemperatureMeter(toIntArray()[1] / 2.0);
                }
                LOG.info("Принято - температуру  измерителя: {} - {}", SwingHelper.formatHexArray(toIntArray()), owner.measuredTemperature);
                dropFirst(2);
                owner.awaitCommandFinish();
            } else if (0x60 == toIntArray()[0] && toIntArray().length >= 5 && owner.discardTimedPacket(0x32)) {  // уровень жидкости
                owner.markLiquidLevelStart();
                owner.setLiquidLevel((toIntArray()[1] << 8) + toIntArray()[2], toIntArray()[3] * 50 + toIntArray()[4]);
                LOG.info("Принято - уровень жидкости: {} - {} ({}) ", new Object[]{SwingHelper.formatHexArray(toIntArray()), owner.liquidLevel, owner.liquidLevelCode});
                dropFirst(5);
                owner.awaitCommandFinish();
            } else if (0x79 == toIntArray()[0] && toIntArray().length >= 7 && owner.discardTimedPacket(0x1b)) {  // уровень жидкости
                owner.markLiquidLevelReading();
                owner.setReadings((toIntArray()[2] << 8) + toIntArray()[3], toIntArray()[4] + toIntArray()[5] / 250.0);
                LOG.info("Принято - уровень жидкости: {} - {} ({}) ", new Object[]{SwingHelper.formatHexArray(toIntArray()), owner.amperageValue, owner.lastValue});
                dropFirst(7);
                owner.awaitCommandFinish();
            } else if (0x49 == toIntArray()[0] && toIntArray().length >= 2 && owner.discardTimedPacket(0x35)) {  // температура первой форсунки
                owner.markFirstFanTemp();
                if (toIntArray()[1] != 0xaa) {
                    owner.setTemperatureInjector1(toIntArray()[1] / 2.0);
                }
                LOG.info("Принято - температуру первой форсунки: {} - {}", SwingHelper.formatHexArray(toIntArray()), owner.fanTemp);
                dropFirst(2);
                owner.awaitCommandFinish();
            } else if (0x4a == toIntArray()[0] && toIntArray().length >= 2 && owner.discardTimedPacket(0x36)) {  // температура второй форсунки
                owner.markSecondFanTemp();
                if (toIntArray()[1] != 0xaa) {
                    owner.setTemperatureInjector2(toIntArray()[1] / 2.0);
                }
                LOG.info("Принято - температуру второй форсунки: {} - {}", SwingHelper.formatHexArray(toIntArray()), owner.tankTemperature);
                dropFirst(2);
                owner.awaitCommandFinish();
            } else if (0x4b == toIntArray()[0] && toIntArray().length >= 2 && owner.discardTimedPacket(0x37)) {  // температура третьей форсунки
                owner.markThirdFanTemp();
                if (toIntArray()[1] != 0xaa) {
                    owner.setTemperatureInjector3(toIntArray()[1] / 2.0);
                }
                LOG.info("Принято - температуру третьей форсунки: {} - {}", SwingHelper.formatHexArray(toIntArray()), owner.meterTemperature);
                dropFirst(2);
                owner.awaitCommandFinish();
            } else if (0x4c == toIntArray()[0] && toIntArray().length >= 2 && owner.discardTimedPacket(0x38)) {  // температура четвертой форсунки
                owner.markFourthFanTemp();
                if (toIntArray()[1] != 0xaa) {
                    owner.setTemperatureInjector4(toIntArray()[1] / 2.0);
                }
                LOG.info("Принято - температуру четвертой форсунки: {} - {}", SwingHelper.formatHexArray(toIntArray()), owner.fourthHeaterTemp);
                dropFirst(2);
                owner.awaitCommandFinish();
            } else if (0x42 == toIntArray()[0] && toIntArray().length >= 2 && owner.discardTimedPacket(0x2a)) {  // напряжение пьезо
                owner.markPiezoVoltage();
                owner.setPower((double) toIntArray()[1]);
                LOG.info("Принято - напряжение пьезо: {} - {}", SwingHelper.formatHexArray(toIntArray()), owner.voltage);
                owner.lastAckB = System.currentTimeMillis() + 1000L;
                dropFirst(2);
                owner.awaitCommandFinish();
            } else if (0x42 == toIntArray()[0] && toIntArray().length >= 2 && owner.discardTimedPacket(0x27)) {
                owner.markPiezoVoltage();
                owner.setPower((double) toIntArray()[1]);
                LOG.info("Принято - напряжение пьезо: {} - {}", SwingHelper.formatHexArray(toIntArray()), owner.voltage);
                owner.lastAckB = System.currentTimeMillis() + 1000L;
                dropFirst(2);
                owner.awaitCommandFinish();
            } else if (0x66 == toIntArray()[0] && toIntArray().length >= 3 && owner.discardTimedPacket(0x3d)) {  // реальное давление
                owner.markRealPressure();
                owner.setRealPressure((double) ((toIntArray()[1] << 8) + toIntArray()[2]));
                LOG.info("Принято - реальное давление: {} - {}", SwingHelper.formatHexArray(toIntArray()), owner.realPressure);
                dropFirst(3);
                owner.awaitCommandFinish();
            } else if (0x67 == toIntArray()[0] && toIntArray().length >= 18 && owner.discardTimedPacket(0x3b)) {  // индуктивность форсунок
                owner.markInjectorEfficiency();
                owner.setInjectorInduction(0, (toIntArray()[1] << 8) + toIntArray()[2]);
                owner.setInjectorInduction(1, (toIntArray()[3] << 8) + toIntArray()[4]);
                owner.setInjectorInduction(2, (toIntArray()[5] << 8) + toIntArray()[6]);
                owner.setInjectorInduction(3, (toIntArray()[7] << 8) + toIntArray()[8]);
                owner.setInjectorInduction(4, (toIntArray()[9] << 8) + toIntArray()[10]);
                owner.setInjectorInduction(5, (toIntArray()[11] << 8) + toIntArray()[12]);
                owner.setInjectorInduction(6, (toIntArray()[13] << 8) + toIntArray()[14]);
                owner.setInjectorInduction(7, (toIntArray()[15] << 8) + toIntArray()[16]);
                LOG.info("Принято - индуктивность форсунок : {} ", SwingHelper.formatHexArray(toIntArray()));
                dropFirst(18);
                owner.awaitCommandFinish();
            } else if (0x6b == toIntArray()[0] && toIntArray().length >= 7 && owner.discardTimedPacket(0x3e)) {  // анализ подсоединений
                owner.markInjectorConnections();
                owner.setInjectorType(new int[]{toIntArray()[2], toIntArray()[3], toIntArray()[4], toIntArray()[5]});
                LOG.info("Принято - анализ подсоединений : {} - {}, {}, {}, {}", new Object[]{SwingHelper.formatHexArray(toIntArray()), getInjectorTypeName(toIntArray()[2]), getInjectorTypeName(toIntArray()[3]), getInjectorTypeName(toIntArray()[4]), getInjectorTypeName(toIntArray()[5])});
                dropFirst(7);
                owner.awaitCommandFinish();
            } else if (0x43 == toIntArray()[0] && toIntArray().length >= 2 && owner.discardTimedPacket(0x29)) {
                PumpController.markInjectorPresence();
                int k = 0;
                // The mask i is a byte that doubles from 1 to 8, and the loop stops at 16, so only
                // the low four bits of byte 1 are used, lowest bit to position 0: 0x05 gives 1, 0,
                // 1, 0. The i != 0 test would also end the loop if the byte shift ever reached
                // zero.
                for (byte b = (byte) toIntArray()[1], i = 1; i != 0 && i < 16; i <<= 1) {
                    owner.setPositionAcusticBIP(k++, (b & i) != 0 ? 1 : 0);
                }
                LOG.info("Принято - запрос о наличии результата ЭХО БИПА : {} - {}", SwingHelper.formatHexArray(toIntArray()), owner.axisOffsets);
                dropFirst(2);
                owner.awaitCommandFinish();
            } else if (0x54 == toIntArray()[0] && toIntArray().length >= 2 && owner.discardTimedPacket(0x54)) {  // уровень осцилограммы давления
                owner.markPressureScopeLevel();
                LOG.info("Принято - уровень осцилограммы давления: {}", SwingHelper.formatHexArray(toIntArray()));
                owner.setChartPressureLevel(toIntArray()[1]);
                dropFirst(2);
                owner.awaitCommandFinish();
            } else if (0x11 == toIntArray()[0] && toIntArray().length > 0 && owner.pendingCommands.containsKey(0x54) && owner.pendingCommands.get(0x54).length == 2 && owner.pendingCommands.get(0x54)[1] == 0x66) {
                owner.markPressureScopeDone();
                LOG.info("Принято - закончено замер осцилограммы давления: {}", SwingHelper.formatHexArray(toIntArray()));
                owner.discardTimedPacket(0x54);
                dropFirst(1);
                owner.awaitCommandFinish();
            } else if (0x11 == toIntArray()[0] && toIntArray().length > 0 && owner.pendingCommands.containsKey(0x54) && owner.pendingCommands.get(0x54).length == 2 && owner.pendingCommands.get(0x54)[1] >= 0x40 && owner.pendingCommands.get(0x54)[1] <= 0x46) {
                owner.markPressureScopeLevelSet();
                LOG.info("Принято - установлено уровень осцилограммы давления: {}", SwingHelper.formatHexArray(toIntArray()));
                owner.discardTimedPacket(0x54);
                dropFirst(1);
                owner.awaitCommandFinish();
            } else if (0x11 == toIntArray()[0] && toIntArray().length > 0 && owner.pendingCommands.containsKey(0x54) && owner.pendingCommands.get(0x54).length == 2 && owner.pendingCommands.get(0x54)[1] >= 0x50 && owner.pendingCommands.get(0x54)[1] <= 0x58) {
                owner.markPressureScopeFreqSet();
                LOG.info("Принято - установлено частоту замера осцилограммы давления: {}", SwingHelper.formatHexArray(toIntArray()));
                owner.discardTimedPacket(0x54);
                dropFirst(1);
                owner.awaitCommandFinish();
            } else if (0x64 == toIntArray()[0] && toIntArray().length >= 22 && owner.pendingCommands.containsKey(0x54) && owner.pendingCommands.get(0x54).length == 2 && owner.pendingCommands.get(0x54)[1] > 0 && owner.pendingCommands.get(0x54)[1] <= 0x32) {
                owner.markPressureScopeChunk();
                LOG.info("Принято - {} участок осцилограммы давления: {}", SwingHelper.formatHexArray(new int[]{owner.pendingCommands.get(0x54)[0]}), SwingHelper.formatHexArray(toIntArray()));
                owner.setPressureChart(Arrays.copyOfRange(toIntArray(), 1, 21));
                owner.discardTimedPacket(0x54);
                dropFirst(22);
                owner.awaitCommandFinish();
            } else if (0x64 == toIntArray()[0] && toIntArray().length >= 6 && owner.discardTimedPacket(0x2b)) {  // результат ЭХО БИПА
                PumpController.markInjectorPresenceRequest();
                owner.setAcusticBIP(0, (toIntArray()[1] << 1) + 0xc8);
                owner.setAcusticBIP(1, (toIntArray()[2] << 1) + 0xc8);
                owner.setAcusticBIP(2, (toIntArray()[3] << 1) + 0xc8);
                owner.setAcusticBIP(3, (toIntArray()[4] << 1) + 0xc8);
                LOG.info("Принято - запрос о наличии результата ЭХО БИПА : {} - {}", SwingHelper.formatHexArray(toIntArray()), owner.acusticBIP);
                dropFirst(6);
                owner.awaitCommandFinish();
            } else if (0x6a == toIntArray()[0] && toIntArray().length >= 10 && toIntArray()[9] == 0x13 && owner.discardTimedPacket(0x57)) {  // состояние стенда для насосов
                if (((toIntArray()[3] << 8) + toIntArray()[4]) / 10.0 >= 0.0 && ((toIntArray()[3] << 8) + toIntArray()[4]) / 10.0 <= 100.0) {
                    owner.cycleRunning = true;
                    // Pressure is bytes 1 and 2 big-endian and power is byte 5 unscaled. The bits
                    // of byte 6 go to the pump register and those of byte 7 to the controller
                    // state. Byte 8 is the tank temperature in half degrees unless it is 0xaa.
                    owner.setRealPressure((double) ((toIntArray()[1] << 8) + toIntArray()[2]));
                    owner.setDutyDRV(((toIntArray()[3] << 8) + toIntArray()[4]) / 10.0);
                    owner.setPower((double) toIntArray()[5]);
                    for (int i = 7; i >= 0; --i) {
                        owner.setPumpRegistr(i, (toIntArray()[6] & 1 << i) == 0 ? 0 : 1);
                    }
                    for (int i = 7; i >= 0; --i) {
                        owner.setControllerState(i, (toIntArray()[7] & 1 << i) == 0 ? 0 : 1);
                    }
                    if (toIntArray()[8] != 0xaa) {
                        owner.setTemperatureTank(toIntArray()[8] / 2.0);
                    }
                    // One deadline 500 ms ahead is copied into heaterDeadline and lastAckB. A
                    // stand-state reply therefore replaces the longer 5000 ms tank margin and 1000
                    // ms piezo margin with 500 ms.
                    owner.lastAckD = System.currentTimeMillis() + 500L;
                    owner.heaterDeadline = owner.lastAckD;
                    owner.lastAckB = owner.lastAckD;
                } else {
                    owner.cycleRunning = false;
                }
                // Logged whether or not the values were applied, and discardTimedPacket(0x57) is
                // called again after the log.
                LOG.info("Принято для насосов - запрос о состоянии стенда : {} - pressure {}, duty {}, power {}, PumpRegistr {}, ControllerState {}, TemperatureTank {}", new Object[]{SwingHelper.formatHexArray(toIntArray()), owner.getRealPressure(), owner.getDutyDRV(), (double) toIntArray()[5], owner.getPumpRegistr(), owner.getControllerState(), owner.getTemperatureTank()});
                owner.discardTimedPacket(0x57);
                dropFirst(10);
                owner.awaitCommandFinish();
            } else if (0x6a == toIntArray()[0] && toIntArray().length >= 10 && toIntArray()[9] == 0x13 && owner.discardTimedPacket(0x56)) {  // состояние стенда для форсунок
                if (((toIntArray()[3] << 8) + toIntArray()[4]) / 10.0 >= 0.0 && ((toIntArray()[3] << 8) + toIntArray()[4]) / 10.0 <= 100.0) {
                    owner.cycleRunning = true;
                    owner.setRealPressure((double) ((toIntArray()[1] << 8) + toIntArray()[2]));
                    owner.setDutyDRV(((toIntArray()[3] << 8) + toIntArray()[4]) / 10.0);
                    owner.setPower((double) toIntArray()[5]);
                    for (int i = 7; i >= 0; --i) {
                        owner.setInjectorRegistr(i, (toIntArray()[6] & 1 << i) == 0 ? 0 : 1);
                        if (i == 1) {
                            owner.setTestState((toIntArray()[6] & 1 << i) == 0 ? 0x24 : 0x23);
                            owner.setBlowing(owner.getTestState());
                            owner.setWarming(owner.getTestState());
                        }
                    }
                    for (int i = 7; i >= 0; --i) {
                        owner.setControllerState(i, (toIntArray()[7] & 1 << i) == 0 ? 0 : 1);
                    }
                    if (toIntArray()[8] != 0xaa) {
                        owner.setTemperatureTank(toIntArray()[8] / 2.0);
                    }
                    owner.lastAckD = System.currentTimeMillis() + 500L;
                    owner.heaterDeadline = owner.lastAckD;
                    owner.lastAckB = owner.lastAckD;
                } else {
                    owner.cycleRunning = false;
                }
                LOG.info("Принято для форсунок - запрос о состоянии стенда : {} - pressure {}, duty {}, power {}, InjectorRegistr {}, ControllerState {}, TemperatureTank {}", new Object[]{SwingHelper.formatHexArray(toIntArray()), owner.getRealPressure(), owner.getDutyDRV(), (double) toIntArray()[5], owner.getInjectorRegistr(), owner.getControllerState(), owner.getTemperatureTank()});
                dropFirst(10);
                owner.awaitCommandFinish();
            } else if (0x46 == toIntArray()[0] && toIntArray().length >= 2 && owner.discardTimedPacket(0x56)) {  // состояние стенда
                owner.markStandState();
                for (int i = 7; i >= 0; --i) {
                    owner.setControllerState(i, (toIntArray()[1] & 1 << i) == 0 ? 0 : 1);
                }
                LOG.info("Принято - запрос о состоянии стенда : {} - {}", SwingHelper.formatHexArray(toIntArray()), owner.axisStatus);
                dropFirst(2);
                owner.awaitCommandFinish();
            } else if (0x40 == toIntArray()[0] && toIntArray().length >= 2 && owner.discardTimedPacket(0x31)) {  // наличие форсунок
                owner.markInjectorPresenceFlag();
                int k = 0;
                for (byte b = (byte) toIntArray()[1], i = 1; i != 0 && i < 16; i <<= 1) {
                    owner.setInjectorPosition(k++, (b & i) != 0 ? 1 : 0);
                }
                LOG.info("Принято - запрос о наличии форсунок : {} - {}", SwingHelper.formatHexArray(toIntArray()), owner.amperages);
                dropFirst(2);
                owner.awaitCommandFinish();
            } else if (0x70 == toIntArray()[0] && toIntArray().length >= 7 && owner.pendingCommands.containsKey(0x10)) {  // версия прошивки
                owner.sampleBuffer[0] = toIntArray()[1];
                owner.sampleBuffer[1] = toIntArray()[2];
                owner.sampleBuffer[2] = toIntArray()[3];
                owner.sampleBuffer[3] = toIntArray()[4];
                owner.sampleBuffer[4] = toIntArray()[5];
                LOG.info("Принято - ответ на запрос \"версии прошивки\": " + SwingHelper.formatHexArray(toIntArray()));
                owner.pendingCommands.remove(0x10);
                dropFirst(7);
                owner.awaitCommandFinish();
            } else if (0x72 == toIntArray()[0] && toIntArray().length >= 5 && 0x35 == toIntArray()[1] && 0x13 == toIntArray()[4] && owner.discardTimedPacket(0x56)) {  // BIP Delphi
                owner.markBipDelphiRequest();
                owner.setBipDelphi((toIntArray()[2] << 8) + toIntArray()[3]);
                LOG.info("Принято -  запрос BIP Delphi - {} {}", SwingHelper.formatHexArray(toIntArray()), owner.getBipDelphi());
                dropFirst(5);
                owner.awaitCommandFinish();
            } else if (0x72 == toIntArray()[0] && toIntArray().length >= 5 && 0x1d == toIntArray()[1] && 0x13 == toIntArray()[4] && owner.discardTimedPacket(0x56)) {  // датчик давления
                owner.markPressureSensorRequest();
                owner.setPressureSensor(new int[]{toIntArray()[2], toIntArray()[3]});
                LOG.info("Принято -  запрос о датчике давления - {}", SwingHelper.formatHexArray(toIntArray()), owner.getPressureSensor());
                dropFirst(5);
                owner.awaitCommandFinish();
            } else if (0x72 == toIntArray()[0] && toIntArray().length >= 5 && 0x13 == toIntArray()[4] && owner.pendingCommands.containsKey(0x57)) {
                final int[] buf = owner.pendingCommands.get(0x57);
                if (0xb1 == toIntArray()[1]) {
                    owner.markHp0Time120();
                    // Selector 0xb1: the 16-bit value divided by 4, so 480 gives 120.0.
                    owner.setValueAngle1(((toIntArray()[2] << 8) + toIntArray()[3]) / 4.0);
                    LOG.info("Принято -  запрос времени поворота вала на 120 градусов для НАСОСА HP0: {} - {}", SwingHelper.formatHexArray(toIntArray()), owner.hp0AngleTime);
                } else if (0xb2 == toIntArray()[1]) {
                    owner.markHp0Time1();
                    // Selector 0xb2: the 16-bit value divided by 256, so 512 gives 2.0.
                    owner.setValueAngle2(((toIntArray()[2] << 8) + toIntArray()[3]) / 256.0);
                    LOG.info("Принято -  запрос времени поворота вала на 1 градус для НАСОСА HP0: {} - {}", SwingHelper.formatHexArray(toIntArray()), owner.hp0AngleTimeFine);
                } else if (buf[1] == 0xb3) {
                    owner.markEngineRevs();
                    int engineRps;
                    // Bytes 1 to 3 form a 24-bit period, byte 1 shifted by 16 in two steps.
                    // Revolutions per minute are 60,000,000 divided by the period, truncated: a
                    // period of 20000 gives 3000. A zero period, or a result outside 50 to 5000,
                    // is stored as 0; a period of 2,000,000 gives 30 and is stored as 0.
                    int engineRotSpeed = (toIntArray()[1] << 8 << 8) + (toIntArray()[2] << 8) + toIntArray()[3];
                    if (engineRotSpeed > 0) {
                        engineRps = (int) (1.0 / engineRotSpeed * 1000000.0 * 60.0);
                    } else {
                        engineRps = 0;
                    }
                    if (engineRps >= 50 && engineRps <= 5000) {
                        owner.setSpeedEngine(engineRps);
                    } else {
                        owner.setSpeedEngine(0);
                    }
                    LOG.info("Принято - обороты двигателя: {} - {}", SwingHelper.formatHexArray(toIntArray()), engineRps);
                } else if (buf[1] == 0xc3) {
                    owner.markEngineRegisterReq();
                    PumpController.bytesToHex(Arrays.copyOfRange(toIntArray(), 1, 4));
                    int engineRotSpeed = (toIntArray()[1] << 8 << 8) + (toIntArray()[2] << 8) + toIntArray()[3];
                    // Same conversion as for 0xb3, but a period that trackCode rejects is
                    // set to zero first. The result goes to notifySpeedEngineHP0 instead of
                    // setSpeedEngine.
                    if (!owner.trackCode(engineRotSpeed)) {
                        engineRotSpeed = 0;
                    }
                    int engineRps;
                    if (engineRotSpeed > 0) {
                        engineRps = (int) (1.0 / engineRotSpeed * 1000000.0 * 60.0);
                    } else {
                        engineRps = 0;
                    }
                    if (engineRps >= 50 && engineRps <= 5000) {
                        owner.notifySpeedEngineHP0(engineRps);
                    } else {
                        owner.notifySpeedEngineHP0(0);
                    }
                    LOG.info("Принято - обороты двигателя: {} - {}", SwingHelper.formatHexArray(toIntArray()), engineRps);
                } else if (0x97 == toIntArray()[1]) {
                    owner.markEngineRegisterSet();
                    owner.setRegisterEngine(toIntArray()[3]);
                    LOG.info("Принято - регистр оборотов двигателя: {}", SwingHelper.formatHexArray(toIntArray()));
                } else if (0x99 == toIntArray()[1]) {
                    PumpController.markEngineSpeedSet();
                    owner.notifySpeedEngineHP0((toIntArray()[2] << 8) + toIntArray()[3]);
                    LOG.info("Принято - обороты двигателя: {} - {}", SwingHelper.formatHexArray(toIntArray()), owner.posCount);
                } else if (0x98 == toIntArray()[1]) {
                    owner.markTempFanSet();
                    owner.setTempHeater(toIntArray()[2]);
                    owner.setTempCooler(toIntArray()[3]);
                    LOG.info("Принято - температуру тэна и вентилятора:  - {}, {}, {}", new Object[]{SwingHelper.formatHexArray(toIntArray()), owner.engineStartState, owner.eavStatus});
                } else if (0x61 == toIntArray()[1]) {
                    owner.markDrvDuty();
                    // DRV duty in tenths: 0x01 and 0x2c (300) give 30.0.
                    double drvSealingValue = (toIntArray()[2] << 8) + toIntArray()[3];
                    owner.setDutyDRV(drvSealingValue / 10.0);
                    LOG.info("Принято - скважность клапана-регулятора DRV: {} - {}", SwingHelper.formatHexArray(toIntArray()), owner.drvSealing);
                } else if (0x62 == toIntArray()[1]) {
                    owner.markDrvFrequency();
                    owner.setFrequencyDRV((toIntArray()[2] << 8) + toIntArray()[3]);
                    LOG.info("Принято - частоту клапана-регулятора DRV: {} - {}", SwingHelper.formatHexArray(toIntArray()), owner.drvFrequency);
                } else if (0x63 == toIntArray()[1]) {
                    PumpController.markDrvCurrent();
                    owner.setAmperageDRV(toIntArray()[2] + toIntArray()[3] / 100.0);
                    LOG.info("Принято - ток клапана-регулятора DRV: {} - {}", SwingHelper.formatHexArray(toIntArray()), owner.amperageDRV);
                } else if (0x71 == toIntArray()[1]) {
                    owner.markZmeDuty();
                    // Frequency CP1 is the percentage (b3 - b2) * 100 / b3, truncated toward zero;
                    // a b3 of zero gives 0.0 and avoids the division. b2 = 30 and b3 = 120 give
                    // 75.0. Bytes 2 and 3 are also stored raw as the ZME and EAV duties.
                    double zmeSealingValue = (double) toIntArray()[3];
                    double tempVal = zmeSealingValue - (double) toIntArray()[2];
                    if (zmeSealingValue <= 0.0) {
                        owner.setDutyZME1(0);
                    } else {
                        owner.setDutyZME1((int) (tempVal * 100.0 / zmeSealingValue));
                    }
                    owner.setDutyZME(toIntArray()[2]);
                    owner.setDutyEAV(toIntArray()[3]);
                    LOG.info("Принято - скважность клапана-регулятора ZME: {} - {}", SwingHelper.formatHexArray(toIntArray()), owner.dutyZME);
                } else if (0x72 == toIntArray()[1]) {
                    owner.markZmeFrequency();
                    owner.setFrequencyZME((toIntArray()[2] << 8) + toIntArray()[3]);
                    LOG.info("Принято - частоту клапана-регулятора ZME: {} - {}", SwingHelper.formatHexArray(toIntArray()), owner.frequencyZME);
                } else if (0x73 == toIntArray()[1]) {
                    owner.markZmeCurrent();
                    // ZME current is the 16-bit value times 0.05, so 200 gives 10.0.
                    owner.setAmperageZME(((toIntArray()[2] << 8) + toIntArray()[3]) * 0.05);
                    LOG.info("Принято - ток клапана-регулятора ZME: {} - {}", SwingHelper.formatHexArray(toIntArray()), owner.amperageZME);
                } else if (0x81 == toIntArray()[1]) {
                    owner.markEavDuty();
                    // EAV duty is byte 3 as a share of 255 in percent, so 255 gives 100.0 and 51
                    // gives 20.0.
                    owner.setDutyEAV(toIntArray()[3] * 100.0 / 255.0);
                    LOG.info("Принято - скважность клапана-регулятора EAV: {} - {}", SwingHelper.formatHexArray(toIntArray()), owner.acceleration);
                } else if (0x82 == toIntArray()[1]) {
                    owner.markEavFrequency();
                    owner.setFrequencyEAV((toIntArray()[2] << 8) + toIntArray()[3]);
                    LOG.info("Принято - частоту клапана-регулятора EAV: {} - {}", SwingHelper.formatHexArray(toIntArray()), owner.eavFrequency);
                } else if (0x83 == toIntArray()[1]) {
                    owner.markEavCurrent();
                    // EAV current is the 16-bit value times 0.0125, so 800 gives 10.0.
                    owner.setAmperageEAV(((toIntArray()[2] << 8) + toIntArray()[3]) * 0.0125);
                    LOG.info("Принято - ток клапана-регулятора EAV: {} - {}", SwingHelper.formatHexArray(toIntArray()), owner.amperageEAV);
                }
                // Called for every sub-case, including a selector that matched none.
                owner.discardTimedPacket(0x57);
                dropFirst(5);
                owner.awaitCommandFinish();
            } else if (0x68 == toIntArray()[0] && toIntArray().length >= 4 && 0x13 == toIntArray()[3] && owner.pendingCommands.containsKey(0x55)) {
                owner.pendingCommands.remove(0x55);
                owner.markTurbidityCounter();
                owner.setMeterPulse((toIntArray()[1] << 8) + toIntArray()[2]);
                LOG.info("Принято - 2 младших байта счетчика турбинок {}  " + SwingHelper.formatHexArray(toIntArray()), owner.getMeterPulse());
                dropFirst(4);
                owner.awaitCommandFinish();
            } else if (0x69 == toIntArray()[0] && toIntArray().length >= 6 && 0x13 == toIntArray()[5] && owner.pendingCommands.containsKey(0x55)) {
                owner.pendingCommands.remove(0x55);
                PumpController.markTurbidity4Bytes();
                LOG.info("Принято - 4 байта счетчика турбинок {}  " + SwingHelper.formatHexArray(toIntArray()));
                dropFirst(6);
                owner.awaitCommandFinish();
            } else if (0x6a == toIntArray()[0] && toIntArray().length >= 4 && 0x13 == toIntArray()[3] && owner.pendingCommands.containsKey(0x55)) {
                owner.pendingCommands.remove(0x55);
                owner.markTimerCapture();
                owner.setMeterTime(toIntArray()[1] + toIntArray()[2] / 250.0);
                LOG.info("Принято - время из регистров захвата таймера {}  " + SwingHelper.formatHexArray(toIntArray()), owner.getMeterTime());
                dropFirst(4);
                owner.awaitCommandFinish();
            } else if (0x55 == toIntArray()[0] && toIntArray().length >= 2 && owner.pendingCommands.containsKey(0x55)) {
                owner.pendingCommands.remove(0x55);
                PumpController.markDriveCoefficient();
                LOG.info("Принято - ответ на запрос коэффициента регулятора оборотов двигателя {}  " + SwingHelper.formatHexArray(toIntArray()), owner.getMeterTime());
                dropFirst(2);
                owner.awaitCommandFinish();
            } else if (0x11 == toIntArray()[0] && toIntArray().length > 0 && owner.pendingCommands.containsKey(0x5d)) {
                owner.pendingCommands.remove(0x5d);
                owner.markDrvDutySet();
                LOG.info("Принято - установлено скважность клапана-регулятора DRV: " + SwingHelper.formatHexArray(toIntArray()));
                dropFirst(1);
                owner.awaitCommandFinish();
            } else if (0x11 == toIntArray()[0] && toIntArray().length > 0 && owner.pendingCommands.containsKey(0x55)) {
                owner.pendingCommands.remove(0x55);
                owner.markTurbidityCmd();
                LOG.info("Принято - ответ команды для турбинок " + SwingHelper.formatHexArray(toIntArray()));
                dropFirst(1);
                owner.awaitCommandFinish();
            } else if (0x11 == toIntArray()[0] && toIntArray().length > 0 && owner.pendingCommands.containsKey(0x56)) {
                final int[] buf = owner.pendingCommands.get(0x56);
                if (buf[0] == 0x56 && buf[1] == 0x01) {
                    owner.pendingCommands.remove(0x56);
                    owner.markPressureMode();
                    LOG.info("Принято - установлено режим управления давлением  \"ручной\"" + SwingHelper.formatHexArray(toIntArray()));
                    dropFirst(1);
                    owner.awaitCommandFinish();
                } else if (buf[0] == 0x56 && buf[1] == 0x02) {
                    owner.pendingCommands.remove(0x56);
                    owner.markPressureMode();
                    LOG.info("Принято - установлено режим управления давлением  \"держится постоянно\"" + SwingHelper.formatHexArray(toIntArray()));
                    dropFirst(1);
                    owner.awaitCommandFinish();
                } else if (buf[0] == 0x56 && buf[1] == 0x03) {
                    owner.pendingCommands.remove(0x56);
                    owner.markPressureMode();
                    LOG.info("Принято - установлено режим управления давлением  \"появляется при работе\"" + SwingHelper.formatHexArray(toIntArray()));
                    dropFirst(1);
                    owner.awaitCommandFinish();
                } else if (buf[0] == 0x56 && buf[1] == 0x11) {
                    owner.pendingCommands.remove(0x56);
                    owner.markPressureSensorType();
                    LOG.info("Принято - установлено тип датчика давления 1500 бар" + SwingHelper.formatHexArray(toIntArray()));
                    dropFirst(1);
                    owner.awaitCommandFinish();
                } else if (buf[0] == 0x56 && buf[1] == 0x12) {
                    owner.pendingCommands.remove(0x56);
                    owner.markPressureSensorType();
                    LOG.info("Принято - установлено тип датчика давления 1600 бар" + SwingHelper.formatHexArray(toIntArray()));
                    dropFirst(1);
                    owner.awaitCommandFinish();
                } else if (buf[0] == 0x56 && buf[1] == 0x13) {
                    owner.pendingCommands.remove(0x56);
                    owner.markPressureSensorType();
                    LOG.info("Принято - установлено тип датчика давления 1700 бар" + SwingHelper.formatHexArray(toIntArray()));
                    dropFirst(1);
                    owner.awaitCommandFinish();
                } else if (buf[0] == 0x56 && buf[1] == 0x14) {
                    owner.pendingCommands.remove(0x56);
                    owner.markPressureSensorType();
                    LOG.info("Принято - установлено тип датчика давления 1800 бар" + SwingHelper.formatHexArray(toIntArray()));
                    dropFirst(1);
                    owner.awaitCommandFinish();
                } else if (buf[0] == 0x56 && buf[1] == 0x15) {
                    owner.pendingCommands.remove(0x56);
                    owner.markPressureSensorType();
                    LOG.info("Принято - установлено тип датчика давления 2000 бар" + SwingHelper.formatHexArray(toIntArray()));
                    dropFirst(1);
                    owner.awaitCommandFinish();
                } else if (buf[0] == 0x56 && buf[1] == 0x16) {
                    owner.pendingCommands.remove(0x56);
                    owner.markPressureSensorType();
                    LOG.info("Принято - установлено тип датчика давления 2400 бар" + SwingHelper.formatHexArray(toIntArray()));
                    dropFirst(1);
                    owner.awaitCommandFinish();
                } else if (buf[0] == 0x56 && buf[1] == 0x17) {
                    owner.pendingCommands.remove(0x56);
                    owner.markPressureSensorType();
                    LOG.info("Принято - установлено тип датчика давления 3200 бар" + SwingHelper.formatHexArray(toIntArray()));
                    dropFirst(1);
                    owner.awaitCommandFinish();
                } else if (buf[0] == 0x56 && buf[1] == 0x21) {
                    owner.pendingCommands.remove(0x56);
                    owner.markInjectorImpulseBan();
                    LOG.info("Принято - запретить импульсы для форсунок" + SwingHelper.formatHexArray(toIntArray()));
                    dropFirst(1);
                    owner.awaitCommandFinish();
                } else if (buf[0] == 0x56 && buf[1] == 0x41) {
                    owner.pendingCommands.remove(0x56);
                    owner.markAirGap();
                    LOG.info("Принято - замер воздушного зазора 1 форсунки" + SwingHelper.formatHexArray(toIntArray()));
                    dropFirst(1);
                    owner.awaitCommandFinish();
                } else if (buf[0] == 0x56 && buf[1] == 0x42) {
                    owner.pendingCommands.remove(0x56);
                    owner.markAirGap();
                    LOG.info("Принято - замер воздушного зазора 2 форсунки" + SwingHelper.formatHexArray(toIntArray()));
                    dropFirst(1);
                    owner.awaitCommandFinish();
                } else if (buf[0] == 0x56 && buf[1] == 0x43) {
                    owner.pendingCommands.remove(0x56);
                    owner.markAirGap();
                    LOG.info("Принято - замер воздушного зазора 3 форсунки" + SwingHelper.formatHexArray(toIntArray()));
                    dropFirst(1);
                    owner.awaitCommandFinish();
                } else if (buf[0] == 0x56 && buf[1] == 0x44) {
                    owner.pendingCommands.remove(0x56);
                    owner.markAirGap();
                    LOG.info("Принято - замер воздушного зазора 4 форсунки" + SwingHelper.formatHexArray(toIntArray()));
                    dropFirst(1);
                    owner.awaitCommandFinish();
                } else if (buf[0] == 0x56 && buf[1] == 0x51) {
                    owner.pendingCommands.remove(0x56);
                    owner.markPumpDiaphragm();
                    LOG.info("Принято - вкл. клапан подпора 10 атмосфер" + SwingHelper.formatHexArray(toIntArray()));
                    dropFirst(1);
                    owner.awaitCommandFinish();
                } else if (buf[0] == 0x56 && buf[1] == 0x52) {
                    owner.pendingCommands.remove(0x56);
                    owner.markPumpDiaphragm();
                    LOG.info("Принято - откл. клапан подпора 10 атмосфер" + SwingHelper.formatHexArray(toIntArray()));
                    dropFirst(1);
                    owner.awaitCommandFinish();
                } else if (buf[0] == 0x56 && buf[1] == 0x53) {
                    owner.pendingCommands.remove(0x56);
                    owner.markValveState();
                    LOG.info("Принято - вкл. клапан разрежения" + SwingHelper.formatHexArray(toIntArray()));
                    dropFirst(1);
                    owner.awaitCommandFinish();
                } else if (buf[0] == 0x56 && buf[1] == 0x54) {
                    owner.pendingCommands.remove(0x56);
                    owner.markValveState();
                    LOG.info("Принято - откл. клапан разрежения" + SwingHelper.formatHexArray(toIntArray()));
                    dropFirst(1);
                    owner.awaitCommandFinish();
                } else if (buf[0] == 0x56 && buf[1] == 0x81) {
                    owner.pendingCommands.remove(0x56);
                    owner.markSpringPump();
                    LOG.info("Принято - Запуск подкачки вместе с ТНВД" + SwingHelper.formatHexArray(toIntArray()));
                    dropFirst(1);
                    owner.awaitCommandFinish();
                } else if (buf[0] == 0x56 && buf[1] == 0x82) {
                    owner.pendingCommands.remove(0x56);
                    owner.markSpringPump();
                    LOG.info("Принято - Подкачку постоянно включена" + SwingHelper.formatHexArray(toIntArray()));
                    dropFirst(1);
                    owner.awaitCommandFinish();
                } else if (buf[0] == 0x56 && buf[1] == 0x83) {
                    owner.pendingCommands.remove(0x56);
                    owner.markSpringPump();
                    LOG.info("Принято - Подкачку постоянно отключена" + SwingHelper.formatHexArray(toIntArray()));
                    dropFirst(1);
                    owner.awaitCommandFinish();
                } else if (buf[0] == 0x56 && buf[1] == 0x8a) {
                    owner.pendingCommands.remove(0x56);
                    owner.markPumpOn();
                    LOG.info("Принято - Включить подкачку" + SwingHelper.formatHexArray(toIntArray()));
                    dropFirst(1);
                    owner.awaitCommandFinish();
                } else if (buf[0] == 0x56 && buf[1] == 0x8b) {
                    owner.pendingCommands.remove(0x56);
                    owner.markPumpOff();
                    LOG.info("Принято - Выключить подкачку" + SwingHelper.formatHexArray(toIntArray()));
                    dropFirst(1);
                    owner.awaitCommandFinish();
                } else if (buf[0] == 0x56 && buf[1] == 0x8c) {
                    owner.pendingCommands.remove(0x56);
                    owner.markTnvdOn();
                    LOG.info("Принято - Включить ТНВД" + SwingHelper.formatHexArray(toIntArray()));
                    dropFirst(1);
                    owner.awaitCommandFinish();
                } else if (buf[0] == 0x56 && buf[1] == 0x8d) {
                    owner.pendingCommands.remove(0x56);
                    owner.markTnvdOff();
                    LOG.info("Принято - Выключить ТНВД " + SwingHelper.formatHexArray(toIntArray()));
                    dropFirst(1);
                    owner.awaitCommandFinish();
                } else {
                    owner.pendingCommands.remove(0x56); // stale entry of a query: the ack is another command's
                }
            } else if (0x11 == toIntArray()[0] && toIntArray().length > 0 && owner.pendingCommands.containsKey(0x57)) {
                final int[] buf = owner.pendingCommands.get(0x57);
                if (buf[0] == 0x57 && buf[1] == 0x00) {
                    owner.pendingCommands.remove(0x57);
                    owner.markHp0Norms();
                    LOG.info("Принято - установлено \"НАСОС HP0\": " + SwingHelper.formatHexArray(toIntArray()));
                    dropFirst(1);
                    owner.awaitCommandFinish();
                } else if (buf[0] == 0x57 && buf[1] == 0x01) {
                    owner.pendingCommands.remove(0x57);
                    owner.markHp0Norms();
                    LOG.info("Принято - установлено \"НАСОС CP1\": " + SwingHelper.formatHexArray(toIntArray()));
                    dropFirst(1);
                    owner.awaitCommandFinish();
                } else if (buf[0] == 0x57 && buf[1] == 0x02) {
                    owner.pendingCommands.remove(0x57);
                    owner.markHp0Norms();
                    LOG.info("Принято - установлено \"НАСОС CP2\": " + SwingHelper.formatHexArray(toIntArray()));
                    dropFirst(1);
                    owner.awaitCommandFinish();
                } else if (buf[0] == 0x57 && buf[1] == 0x03) {
                    owner.pendingCommands.remove(0x57);
                    owner.markHp0Norms();
                    LOG.info("Принято - установлено \"НАСОС CP3\": " + SwingHelper.formatHexArray(toIntArray()));
                    dropFirst(1);
                    owner.awaitCommandFinish();
                } else if (buf[0] == 0x57 && buf[1] == 0x04) {
                    owner.pendingCommands.remove(0x57);
                    owner.markHp0BothPlungersOff();
                    LOG.info("Принято - \"откл. обеих плунжеров насоса HP0\"\": " + SwingHelper.formatHexArray(toIntArray()));
                    dropFirst(1);
                    owner.awaitCommandFinish();
                } else if (buf[0] == 0x57 && buf[1] == 0x07) {
                    owner.pendingCommands.remove(0x57);
                    owner.markHp0BothPlungersOn();
                    LOG.info("Принято - \"должны работать оба плунжера насоса HP0\"\": " + SwingHelper.formatHexArray(toIntArray()));
                    dropFirst(1);
                    owner.awaitCommandFinish();
                } else if (buf[0] == 0x57 && buf[1] == 0x05) {
                    owner.pendingCommands.remove(0x57);
                    owner.markHp0Plunger1Only();
                    LOG.info("Принято - включено \"должен работать только 1-й плунжер насоса HP0\"\": " + SwingHelper.formatHexArray(toIntArray()));
                    dropFirst(1);
                    owner.awaitCommandFinish();
                } else if (buf[0] == 0x57 && buf[1] == 0x06) {
                    owner.pendingCommands.remove(0x57);
                    owner.markHp0Plunger2Only();
                    LOG.info("Принято - включено \"должен работать только 2-й плунжер насоса HP0\"\": " + SwingHelper.formatHexArray(toIntArray()));
                    dropFirst(1);
                    owner.awaitCommandFinish();
                } else if (buf[0] == 0x57 && buf[1] == 0x20) {
                    owner.pendingCommands.remove(0x57);
                    owner.markHp0ImpulseOn();
                    LOG.info("Принято - включено импульсы управления для НАСОСА HP0\": " + SwingHelper.formatHexArray(toIntArray()));
                    dropFirst(1);
                    owner.awaitCommandFinish();
                } else if (buf[0] == 0x57 && buf[1] == 0x21) {
                    owner.pendingCommands.remove(0x57);
                    owner.markHp0ImpulseOff();
                    LOG.info("Принято - выключено импульсы управления для НАСОСА HP0\": " + SwingHelper.formatHexArray(toIntArray()));
                    dropFirst(1);
                    owner.awaitCommandFinish();
                } else if (buf[0] == 0x57 && (buf[1] == 0x4e || buf[1] == 0x42 || buf[1] == 0x54)) {
                    owner.pendingCommands.remove(0x57);
                    owner.markTestMode();
                    LOG.info("Принято - установлено \"режим тестирования\": " + SwingHelper.formatHexArray(toIntArray()));
                    dropFirst(1);
                    owner.awaitCommandFinish();
                } else if (buf[0] == 0x57 && (buf[1] == 0x12 || buf[1] == 0x24)) {
                    owner.pendingCommands.remove(0x57);
                    owner.markShimVoltage();
                    LOG.info("Принято - установлено \"напряжение ШИМА подкачки\": " + SwingHelper.formatHexArray(toIntArray()));
                    dropFirst(1);
                    owner.awaitCommandFinish();
                } else if (buf[0] == 0x57 && buf[1] == 0x31) {
                    owner.pendingCommands.remove(0x57);
                    owner.markFreqControlVariant();
                    LOG.info("Принято - 1 вариант управления частотником: " + SwingHelper.formatHexArray(toIntArray()));
                    dropFirst(1);
                    owner.awaitCommandFinish();
                } else if (buf[0] == 0x57 && buf[1] == 0x32) {
                    owner.pendingCommands.remove(0x57);
                    owner.markFreqControlVariant();
                    LOG.info("Принято - 2 вариант управления частотником: " + SwingHelper.formatHexArray(toIntArray()));
                    dropFirst(1);
                    owner.awaitCommandFinish();
                } else if (buf[0] == 0x57 && (buf[1] == 0x52 || buf[1] == 0x4c)) {
                    owner.pendingCommands.remove(0x57);
                    owner.markRotation();
                    LOG.info("Принято - установлено \"вращение двигателя\": " + SwingHelper.formatHexArray(toIntArray()));
                    dropFirst(1);
                    owner.awaitCommandFinish();
                } else {
                    owner.pendingCommands.remove(0x57); // stale entry of a query: the ack is another command's
                }
            } else if (0x11 == toIntArray()[0] && toIntArray().length > 0 && owner.pendingCommands.containsKey(0x66)) {
                final int[] buf = owner.pendingCommands.get(0x66);
                if (buf[0] == 0x66 && buf[1] == 0x1d) {
                    owner.markPressureSensorType();
                    LOG.info("Принято - установлено датчик давления: " + SwingHelper.formatHexArray(toIntArray()));
                } else if (buf[0] == 0x66 && buf[1] == 0x9a) {
                    owner.markDriveCoefficientSet();
                    LOG.info("Принято - установлено коэффициент регулятора оборотов двигателя: " + SwingHelper.formatHexArray(toIntArray()));
                } else if (buf[0] == 0x66 && buf[1] == 0xba) {
                    PumpController.markHp0AngleTimeSet();
                    LOG.info("Принято - задано угол налива для насоса HP0 по времени: " + SwingHelper.formatHexArray(toIntArray()));
                } else if (buf[0] == 0x66 && buf[1] == 0xbb) {
                    owner.markHp0AngleDeg();
                    LOG.info("Принято - задано угл налива для насоса HP0 в градусах: " + SwingHelper.formatHexArray(toIntArray()));
                } else if (buf[0] == 0x66 && buf[1] == 0x44) {
                    owner.markJumpFrequency();
                    owner.markJumpFrequencyAux();
                    LOG.info("Принято - установлено частоту впрысков: " + SwingHelper.formatHexArray(toIntArray()));
                } else if (buf[0] == 0x66 && buf[1] == 0x99) {
                    owner.markEngineRevsSet();
                    LOG.info("Принято - установлено обороты двигателя: " + SwingHelper.formatHexArray(toIntArray()));
                } else if (buf[0] == 0x66 && buf[1] == 0x98) {
                    owner.markTempFanParams();
                    LOG.info("Принято - установлено параметры температуры тэна и вентилятора: " + SwingHelper.formatHexArray(toIntArray()));
                } else if (buf[0] == 0x66 && buf[1] == 0x51) {
                    owner.markCp2Plunger();
                    LOG.info("Принято - установлено скважность клапана-регулятора CP2: " + SwingHelper.formatHexArray(toIntArray()));
                } else if (buf[0] == 0x66 && buf[1] == 0x61) {
                    owner.markDrvDutySet();
                    LOG.info("Принято - установлено скважность клапана-регулятора DRV: " + SwingHelper.formatHexArray(toIntArray()));
                } else if (buf[0] == 0x66 && buf[1] == 0x62) {
                    PumpController.markDrvFrequencySet();
                    LOG.info("Принято - установлено частоту клапана-регулятора DRV: " + SwingHelper.formatHexArray(toIntArray()));
                } else if (buf[0] == 0x66 && buf[1] == 0x63) {
                    PumpController.markDrvCurrentSet();
                    LOG.info("Принято - установлено ток клапана-регулятора DRV: " + SwingHelper.formatHexArray(toIntArray()));
                } else if (buf[0] == 0x66 && buf[1] == 0x71) {
                    owner.markZmeDutySet();
                    LOG.info("Принято - установлено скважность клапана-регулятора ZME: " + SwingHelper.formatHexArray(toIntArray()));
                } else if (buf[0] == 0x66 && buf[1] == 0x72) {
                    owner.markZmeFrequencySet();
                    LOG.info("Принято - установлено частоту клапана-регулятора ZME: " + SwingHelper.formatHexArray(toIntArray()));
                } else if (buf[0] == 0x66 && buf[1] == 0x73) {
                    owner.markZmeCurrentSet();
                    LOG.info("Принято - установлено ток клапана-регулятора ZME: " + SwingHelper.formatHexArray(toIntArray()));
                } else if (buf[0] == 0x66 && buf[1] == 0x81) {
                    owner.markEavDutySet();
                    LOG.info("Принято - установлено скважность клапана-регулятора EAV: " + SwingHelper.formatHexArray(toIntArray()));
                } else if (buf[0] == 0x66 && buf[1] == 0x82) {
                    PumpController.markEavFrequencySet();
                    LOG.info("Принято - установлено частоту клапана-регулятора EAV: " + SwingHelper.formatHexArray(toIntArray()));
                } else if (buf[0] == 0x66 && buf[1] == 0x83) {
                    owner.markEavCurrentSet();
                    LOG.info("Принято - установлено ток клапана-регулятора EAV: " + SwingHelper.formatHexArray(toIntArray()));
                }
                owner.pendingCommands.remove(0x66);
                dropFirst(1);
                owner.awaitCommandFinish();
            } else if (0x11 == toIntArray()[0] && toIntArray().length > 0 && owner.pendingCommands.containsKey(0x68)) {
                final int[] buf = owner.pendingCommands.get(0x68);
                if (buf[0] == 0x68 && buf[1] == 0x41) {
                    owner.pendingCommands.remove(0x68);
                    owner.markValvesForced();
                    LOG.info("Принято - \"принудительное включение-выключение клапанов\"" + SwingHelper.formatHexArray(toIntArray()));
                    dropFirst(1);
                    owner.awaitCommandFinish();
                } else {
                    owner.pendingCommands.remove(0x68); // stale entry: the ack is another command's
                }
            } else if (0x11 == toIntArray()[0] && toIntArray().length > 0 && owner.discardTimedPacket(0x01)) {
                owner.markFuelType();
                LOG.info("Принято - установлено тип форсунки « BOSCH »: {}", SwingHelper.formatHexArray(toIntArray()));
                dropFirst(1);
                owner.awaitCommandFinish();
            } else if (0x11 == toIntArray()[0] && toIntArray().length > 0 && owner.discardTimedPacket(0x02)) {
                owner.markFuelType();
                LOG.info("Принято - установлено тип форсунки « DELPHI »: {}", SwingHelper.formatHexArray(toIntArray()));
                dropFirst(1);
                owner.awaitCommandFinish();
            } else if (0x11 == toIntArray()[0] && toIntArray().length > 0 && owner.discardTimedPacket(0x03)) {
                owner.markFuelType();
                LOG.info("Принято - установлено тип форсунки « PIEZO »: {}", SwingHelper.formatHexArray(toIntArray()));
                dropFirst(1);
                owner.awaitCommandFinish();
            } else if (0x11 == toIntArray()[0] && toIntArray().length > 0 && owner.discardTimedPacket(0x04)) {
                owner.markFuelType();
                LOG.info("Принято - установлено тип форсунки « DENSO »: {}", SwingHelper.formatHexArray(toIntArray()));
                dropFirst(1);
                owner.awaitCommandFinish();
            } else if (0x11 == toIntArray()[0] && toIntArray().length > 0 && owner.discardTimedPacket(0x42)) {
                owner.markJumpsBefore();
                LOG.info("Принято - установлено количество впрысков до «шторки»: {}", SwingHelper.formatHexArray(toIntArray()));
                dropFirst(1);
                owner.awaitCommandFinish();
            } else if (0x11 == toIntArray()[0] && toIntArray().length > 0 && owner.discardTimedPacket(0x43)) {
                owner.markWorkJumps();
                LOG.info("Принято - установлено количество рабочих впрысков: {}", SwingHelper.formatHexArray(toIntArray()));
                dropFirst(1);
                owner.awaitCommandFinish();
            } else if (0x11 == toIntArray()[0] && toIntArray().length > 0 && owner.discardTimedPacket(0x44)) {
                owner.markJumpFrequency();
                owner.markJumpFrequencyAux();
                LOG.info("Принято - установлено частоту впрысков: {}", SwingHelper.formatHexArray(toIntArray()));
                dropFirst(1);
                owner.awaitCommandFinish();
            } else if (0x11 == toIntArray()[0] && toIntArray().length > 0 && owner.discardTimedPacket(0x46)) {
                owner.markPressureSet();
                LOG.info("Принято - давление установлено: {}", SwingHelper.formatHexArray(toIntArray()));
                dropFirst(1);
                owner.awaitCommandFinish();
            } else if (0x11 == toIntArray()[0] && toIntArray().length > 0 && owner.discardTimedPacket(0x52)) {
                owner.markTestName();
                LOG.info("Принято - установлено название теста: {}", SwingHelper.formatHexArray(toIntArray()));
                dropFirst(1);
                owner.awaitCommandFinish();
            } else if (0x11 == toIntArray()[0] && toIntArray().length > 0 && owner.pendingCommands.containsKey(0x54) && Arrays.equals(owner.pendingCommands.get(0x54), new int[]{0x54, 0x61})) {
                owner.markPressureScopeDone();
                LOG.info("Принято - закончено замер осцилограммы давления: {}", SwingHelper.formatHexArray(toIntArray()));
                dropFirst(1);
                owner.awaitCommandFinish();
            } else if (0x11 == toIntArray()[0] && toIntArray().length > 0 && owner.discardTimedPacket(0x54)) {
                PumpController.markCounterOpposition();
                LOG.info("Принято - установлено сопротивление форсунки: {}", SwingHelper.formatHexArray(toIntArray()));
                dropFirst(1);
                owner.awaitCommandFinish();
            } else if (0x11 == toIntArray()[0] && toIntArray().length > 0 && owner.discardTimedPacket(0x60)) {
                // Ответ на установку базовых параметров теста
                owner.markBaseParamsSet();
                // The acknowledgements for 0x60 and 0x61 follow the same pattern as the other
                // single-byte 0x11 branches.
                LOG.info("Принято - ответ установки базовых параметров теста: " + SwingHelper.formatHexArray(toIntArray()));
                dropFirst(1);
                owner.awaitCommandFinish();
            } else if (0x11 == toIntArray()[0] && toIntArray().length > 0 && owner.discardTimedPacket(0x61)) {
                // Ответ на установку переменных параметров теста
                owner.markVarParamsSet();
                LOG.info("Принято - ответ установки переменных параметров теста: " + SwingHelper.formatHexArray(toIntArray()));
                dropFirst(1);
                owner.awaitCommandFinish();
            } else if (0x11 == toIntArray()[0] && toIntArray().length > 0 && owner.discardTimedPacket(0x53)) {
                owner.markOpeningType();
                LOG.info("Принято - установлено тип открытия: {}", SwingHelper.formatHexArray(toIntArray()));
                dropFirst(1);
                owner.awaitCommandFinish();
            } else if (0x11 == toIntArray()[0] && toIntArray().length > 0 && owner.discardTimedPacket(0x6c)) {
                owner.markImpulseLength();
                LOG.info("Принято - длинну импульса управления форсункой установлено: {}", SwingHelper.formatHexArray(toIntArray()));
                dropFirst(1);
                owner.awaitCommandFinish();
            } else if (0x24 == toIntArray()[0] && toIntArray().length > 0) {
                // Неожиданное окончание теста
                owner.setTestState(toIntArray()[0]);
                // Reached only when no test, warming or blowing branch claimed this 0x24. The
                // states still follow the reply, but no caller is released here.
                owner.setBlowing(toIntArray()[0]);
                owner.setWarming(toIntArray()[0]);
                LOG.warn("Неожиданно - \"Тест закончен\": {} lastCommand {}", SwingHelper.formatHexArray(toIntArray()), lastCommand);
                dropFirst(1);
            } else if (0x1f == toIntArray()[0]) {
                // Последняя команда обработана с ошибкой
                LOG.error("Последнюю команду обработано с ошибкой: {} lastCommand {}", SwingHelper.formatHexArray(toIntArray()), lastCommand);
                // An error code that no command branch claimed: the caller is released first and
                // then the last errors are requested.
                if (toIntArray()[0] == 0x1f) {
                    dropFirst(1);
                    owner.awaitCommandFinish();
                    owner.requestLastErrors();
                }
            } else if (0x0c == toIntArray()[0]) {
                // Нажата кнопка меню на блоке управления
                executionHandler_2 = true;
                // Everything buffered is discarded, not just this byte, and the flag makes the
                // next otherwise unclaimed reply be discarded whole too.
                LOG.error("Нажато кнопку меню на блоке управления!");
                dropFirst(toIntArray().length);
                owner.awaitCommandFinish();
            } else if (executionHandler_2) {
                executionHandler_2 = false;
                dropFirst(toIntArray().length);
                owner.awaitCommandFinish();
            } else if (0x41 == toIntArray()[0]) {
                // A rejected reply also discards everything buffered and releases the caller.
                LOG.error("Ответ отвергнут, нужен повторный запрос: {} lastCommand {}", SwingHelper.formatHexArray(toIntArray()), lastCommand);
                dropFirst(toIntArray().length);
                owner.awaitCommandFinish();
            } else {
                // No branch matched. Only one byte is consumed, so parsing starts again at the
                // next byte, while the error text shows everything buffered. No caller is released
                // here.
                LOG.error("Принято (без обработки): {} currentCommand {} lastCommand {}", new Object[]{SwingHelper.formatHexArray(toIntArray()), lastCommand, owner.currentCommand.get()});
                owner.setLastError(String.format("Невозможно обработать ответ контроллера! (%s)", SwingHelper.formatHexArray(toIntArray())));
                dropFirst(1);
            }
            // Each level of the recursion handles one reply, so three replies that arrived
            // together nest three calls deep.
            if (buffer.size() > 0) {
                processMessage();
            }
            // Runs at every level of the recursion after the nested calls return. So while nothing
            // is pending, awaitCommandFinish can be called several times for one batch, on top of
            // any call a branch already made.
            if (owner.pendingCommands.isEmpty()) {
                owner.awaitCommandFinish();
            }
        }
    }

    /*
     * Sends 8-int command frames to a device link on a separate thread while keeping shared timing
     * state. Callers pass frames to CommandSender.send, which adds a frame to the queue only once the
     * queue is empty. The sender's run loop takes each frame, records it in pendingCommands and writes
     * it to commandChannel. A frame equal to the stop marker ends the loop.
     */

    public final class CommandSender implements Runnable {

        private final BlockingQueue<int[]> queue; // Очередь, в которой накапливаются и ожидают очереди из 8 int на отправку в порт
        // Счётчик прерываний; цикл работает, пока он равен нулю
        private int i = 0;

        public AtomicBoolean paused = new AtomicBoolean(false);
        // true while a frame taken from the queue is being written to the port
        public final AtomicBoolean sending = new AtomicBoolean(false);
        // the frame that the calling thread queued last, for awaitResponse
        private final ThreadLocal<int[]> lastSent = new ThreadLocal<>();

        public CommandSender(BlockingQueue<int[]> queue) {
            this.queue = queue;
        }

        @Override
        public final void run() {
            while (i == 0) { // run пока не поймает interrupted
                try {
                    final int[] v;
                    // Arrays.equals compares contents, so any array matching the marker stops the
                    // sender, not just that instance.
                    if (Arrays.equals(v = queue.take(), frame)) {
                        i = 1;
                        return; // <- Стоп -
                    }

                    if (v != null) {
                        sending.set(true);
                        try {
                            if (commandChannel != null && commandChannel.isConnected()) {
                                // The entry is stored before the write, so it stays even if the
                                // write throws.
                                pendingCommands.put(v[0], v);
                                commandChannel.write(v);
                                LOG.warn("Отправлено: {}", SwingHelper.formatHexArray(v));
                            } else
                                LOG.error("Порт недоступен, не возможно отправить команду: {}", SwingHelper.formatHexArray(v));
                        } catch (final Exception e) {
                            LOG.error("Ошибка записи в порт:", e);
                        }
                        sending.set(false);
                    }
                } catch (final InterruptedException e) {
                    // Making i nonzero ends the loop after this pass; lastFinishedAt is still
                    // updated first.
                    i++;
                    LOG.error("{} {} {}", i, " Обработку прервано ...", e);
                }
                lastFinishedAt = System.currentTimeMillis();
            }
        }

        public final boolean send(final int[] arr) {
            // Polls every 5 ms and blocks the caller for as long as paused is true.
            while (paused.get()) {
                sleepMs(5);
            }
            // With 1 ms polls, a frame still queued after about 10 ms makes send fail, so at most
            // one frame waits at a time.
            final long until = System.currentTimeMillis() + 10L; // ожидаем до 10мс, если не ставится в очередь... то ошибка
            while (System.currentTimeMillis() <= until) {
                if (queue.isEmpty()) break;
                sleepMs(1);
            }
            if (!queue.isEmpty()) {
                setLastError("Стенд не может принять команду, возможно слишком длинное время отклика!");
                LOG.error(lastError);
                return false;
            }
            queue.add(arr);
            lastSent.set(arr);
            // Эти коды команд не обновляют время активности
            if (!SwingHelper.containsItem(new Integer[]{16, 18, 42, 39, 52, 53, 54, 55, 56, 61, 86, 87}, arr[0])) {
                lastActivityTime = System.currentTimeMillis();
                // Set 500 ms after the current time.
                lastAckA = System.currentTimeMillis() + 500;
            }
            return true;
        }
    }

    /*
     * Result flags of the replies. processMessage calls one of these for each reply it accepts; each
     * sets the flag that the requesting method clears before sending and reads after awaitResponse.
     */
    private void logLastErrors() { callbackSet = true; }
    private void markEngineStart() { engineStartOk = true; }
    private void markEngineStop() { buzzerOn = true; }
    private void markWarming() { logEnabled = true; }
    private void markBlowing() { blowingOk = true; }
    private void markControllerReset() { crcError = true; }
    private void markStartStopTest() { sendEnabled = true; }
    private void markDrainLiquid() { drainDone = true; }
    private void markEngineRotationSet() { emergencyStop = true; }
    private void markPressureRegisterSet() { powerOk = true; }
    private void markTankTempReceived() { tankTempReceived = true; }
    private void markMeterTempReceived() { meterTempReceived = true; }
    private void markLiquidLevelStart() { liquidLevelReceived = true; }
    private void markLiquidLevelReading() { liquidLevelMReceived = true; }
    private void markFirstFanTemp() { filterOn = true; }
    private void markSecondFanTemp() { injector2TempDone = true; }
    private void markThirdFanTemp() { calibrating = true; }
    private void markFourthFanTemp() { injector4TempDone = true; }
    private void markPiezoVoltage() { offsetApplied = true; }
    private void markRealPressure() { realPressureDone = true; }
    private void markInjectorEfficiency() { injectorInductionResponse = true; }
    private void markInjectorConnections() { injectorTypeResponse = true; }
    private void markInjectorPresenceFlag() { injectorPresenceResponse = true; }
    private void markPressureScopeLevel() { heaterOn = true; }
    private void markPressureScopeDone() { pressureChartStarted = true; }
    private void markPressureScopeLevelSet() { pressureLevelSetOk = true; }
    private void markPressureScopeFreqSet() { coolerOn = true; }
    private void markPressureScopeChunk() { pressureSectionReceived = true; }
    private void markStandState() { controllerStateReceived = true; }
    private void markBipDelphiRequest() { connected2 = true; }
    private void markPressureSensorRequest() { homing = true; }
    private void markHp0Time120() { angle1CheckOk = true; }
    private void markHp0Time1() { angle2CheckOk = true; }
    private void markEngineRevs() { engineSpeedReceived = true; }
    private void markEngineRegisterReq() { alarmActive = true; }
    private void markEngineRegisterSet() { registerChecked = true; }
    private void markTempFanSet() { dataValid = true; }
    private void markDrvDuty() { dutyDRVOk = true; }
    private void markDrvFrequency() { frequencyDRVOk = true; }
    private void markZmeDuty() { dutyZMEOk = true; }
    private void markZmeFrequency() { zmeCheckOk = true; }
    private void markZmeCurrent() { amperageZMEOk = true; }
    private void markEavDuty() { dutyEAVOk = true; }
    private void markEavFrequency() { eavCheckOk = true; }
    private void markEavCurrent() { amperageEAVOk = true; }
    private void markTurbidityCounter() { ready = true; }
    private void markTimerCapture() { dutyTypeSent = true; }
    private void markTurbidityCmd() { checksEnabled = true; }
    private void markDrvDutySet() { busy2 = true; }
    private void markPressureMode() { alarmInput = true; }
    private void markPressureSensorType() { pressureAcked = true; }
    private void markInjectorImpulseBan() { injectionStopOk = true; }
    private void markAirGap() { injectorStateOk = true; }
    private void markPumpDiaphragm() { forceReset = true; }
    private void markValveState() { forceSent = true; }
    private void markSpringPump() { busy3 = true; }
    private void markPumpOn() { pumpEnabled = true; }
    private void markPumpOff() { lastStrokeOk = true; }
    private void markTnvdOn() { engineStartOk2 = true; }
    private void markTnvdOff() { cycleCompleted = true; }
    private void markHp0Norms() { commandDone = true; }
    private void markHp0BothPlungersOff() { autoMode = true; }
    private void markHp0BothPlungersOn() { cycleBreak = true; }
    private void markHp0Plunger1Only() { startFirstOk = true; }
    private void markHp0Plunger2Only() { forceReading = true; }
    private void markHp0ImpulseOn() { manualMode = true; }
    private void markHp0ImpulseOff() { spoolReady = true; }
    private void markTestMode() { controlAccepted = true; }
    private void markShimVoltage() { awaitingReply = true; }
    private void markFreqControlVariant() { frequencyAccepted = true; }
    private void markRotation() { pressureSent = true; }
    private void markDriveCoefficientSet() { engineFactorAcked = true; }
    private void markHp0AngleDeg() { angleSetOk = true; }
    private void markJumpFrequency() { frequencyAcknowledged = true; }
    private void markJumpFrequencyAux() { frequency2Acknowledged = true; }
    private void markEngineRevsSet() { overloadFlag = true; }
    private void markTempFanParams() { lengthError = true; }
    private void markCp2Plunger() { dutyCP2Ok = true; }
    private void markZmeDutySet() { dutyZmeAcked = true; }
    private void markZmeFrequencySet() { forceAlarm = true; }
    private void markZmeCurrentSet() { amperageZmeAcked = true; }
    private void markEavDutySet() { dutyEavAcked = true; }
    private void markEavCurrentSet() { amperageEavAcked = true; }
    private void markValvesForced() { forcedValveReceived = true; }
    private void markFuelType() { forceOk = true; }
    private void markJumpsBefore() { running = true; }
    private void markWorkJumps() { workCyclesAcked = true; }
    private void markPressureSet() { forcePending = true; }
    private void markTestName() { forceAcked = true; }
    private void markBaseParamsSet() { holdInput = true; }
    private void markVarParamsSet() { startInput = true; }
    private void markOpeningType() { forceFault = true; }
    private void markImpulseLength() { finished = true; }

    // Replies that no request waits on with a flag of its own.
    private static void checkPumpRegistr() { }
    private static void markMonitoringStopped() { }
    private static void markInjectorPresence() { }
    private static void markInjectorPresenceRequest() { }
    private static void markEngineSpeedSet() { }
    private static void markDrvCurrent() { }
    private static void markTurbidity4Bytes() { }
    private static void markDriveCoefficient() { }
    private static void markHp0AngleTimeSet() { }
    private static void markDrvFrequencySet() { }
    private static void markDrvCurrentSet() { }
    private static void markEavFrequencySet() { }
    private static void markCounterOpposition() { }
}

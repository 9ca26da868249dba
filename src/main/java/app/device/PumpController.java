/*
 * Coordinates a command-and-reply exchange with a device through a two-party CyclicBarrier, and
 * holds a large set of status flags and readings as fields. startCommand waits for the sender to
 * go idle, refuses to start while another party waits at the barrier, resets the barrier and
 * records the command name. awaitResponse and awaitCommandFinish then block on that barrier until
 * the other party arrives or responseTimeout runs out; on timeout, awaitResponse drops the
 * lowest-keyed pending command. shutdown puts a frame into both queues and interrupts the receiver
 * thread, and addListener registers observers on the shared PropertyChangeSupport.
 */
package app.device;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;
import java.util.Stack;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.BrokenBarrierException;
import java.util.concurrent.ConcurrentNavigableMap;
import java.util.concurrent.ConcurrentSkipListMap;
import java.util.concurrent.CyclicBarrier;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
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
    public final TcpDeviceLink sender;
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
     * Keyed by Integer and sorted, so firstEntry is always the lowest key; awaitResponse removes
     * that entry on a timeout, and the log calls print the map through SwingHelper.formatHexMap.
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
            // The isEmpty check is needed because firstEntry returns null on an empty map and
            // getKey would then throw; removing the lowest key discards the oldest outstanding
            // entry.
            if (!this.pendingCommands.isEmpty()) {
                this.pendingCommands.remove(this.pendingCommands.firstEntry().getKey());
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



}

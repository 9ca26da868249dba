/*
 * Keeps a link open to a test stand, using TCP when the port label contains a colon and serial
 * otherwise, and polls it with named check commands. run starts a sender thread and a receiver
 * thread that share two blocking queues with the device links. It then loops: it either tries to
 * reconnect through isPortReady or runs one processChecks pass. processChecks refills a stack of
 * check names whenever the stack is empty and runs the entry on top, popping it only when that
 * check succeeds. Connection and error state live in commandChannel, lastError and checkStand, and
 * port status changes are published through a PropertyChangeSupport.
 */
package app.device;

import java.beans.PropertyChangeSupport;
import java.util.LinkedList;
import java.util.Stack;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ConcurrentNavigableMap;
import java.util.concurrent.ConcurrentSkipListMap;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

import app.DatabaseManager2;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Runs as the thread named "Monitor". run never returns, because its loop has no exit.
 */
public final class PumpController extends Thread {
    public static final Logger LOG = LoggerFactory.getLogger(PumpController.class);
    private final PropertyChangeSupport changeSupport;
    final private int channelCount;
    /**
     * Timeout in milliseconds, 1000 by default. checkPort clears checkStand after one timeout with
     * no finished command, and processChecks restarts the whole cycle after four.
     */
    private final AtomicInteger responseTimeout = new AtomicInteger(1000);
    /**
     * requestLastErrors sets this to "checkError" for the duration of its request and always
     * restores the previous value in its finally block.
     */
    private final AtomicReference<String> currentCommand = new AtomicReference<>("");
    /**
     * Millisecond timestamp that both timeout checks measure against.
     */
    private volatile long lastFinishedAt;
    private volatile long lastActivityTime = System.currentTimeMillis();
    public String label = "";
    /**
     * Handed to FrameReader and to every TcpDeviceLink or SerialDeviceLink built in checkPort, so
     * they all share one queue.
     */
    private final BlockingQueue<int[]> outgoingQueue;
    /**
     * Consumed by CommandSender. isPortReady reports a connection problem when items remain here
     * while the link is up.
     */
    private final BlockingQueue<int[]> incomingQueue;
    private Thread receiverThread;
    public final CommandSender sender;
    /**
     * Last in, first out, so the check pushed last in a refill runs first.
     */
    private final Stack<String> commandStack = new Stack<>();
    /**
     * Counts consecutive failed stand checks in processChecks; it returns to 0 on success or once
     * monitoring is stopped.
     */
    private volatile int sequenceNumber = 0;
    /**
     * While true, the next processChecks pass clears both queues once and resets this flag. A
     * failed port check sets it again.
     */
    private boolean enabled = true;
    public boolean active = false;
    public boolean active2 = false;
    public boolean connected = false;
    public boolean busy = false;
    public boolean paused = false;
    private DeviceLink commandChannel = null;
    private boolean callbackSet = false;
    /**
     * lastAckA, lastAckB and heaterDeadline are millisecond deadlines. Once one has passed, the
     * next refill queues checkStand, checkPower or checkTemperatureTank again. Setting them to 0
     * forces all three on the next refill.
     */
    private volatile long lastAckA;
    private volatile long lastAckB;
    private volatile long heaterDeadline;
    private boolean commandPending = false;
    private boolean responsePending = false;
    private boolean dataReceived = false;
    boolean updated = false;
    private boolean offsetApplied = false;
    public int cycleCount = 0;
    public int[] commandArgs = new int[0];
    public boolean waiting = false;
    /**
     * Keyed by command code. requestLastErrors resets its counters when code 32 is present.
     */
    private final ConcurrentNavigableMap<Integer, int[]> pendingCommands = new ConcurrentSkipListMap<>();
    /**
     * While true, run only clears paused and performs no polling.
     */
    private boolean autoRestart = true;
    public int stage = 0;
    public boolean hotFlag = false;
    public boolean checkStand = false;
    public double dutyValue = 0.0;
    public int[] channelIndexes = {-1, -1, -1, -1};
    public int[] channelCounters = {0, 0, 0, 0};
    public int[] channelTotals = {0, 0, 0, 0};
    /**
     * run reads element 0: the value 1 shortens the idle sleep to one second.
     */
    public int[] angleBuffer = new int[8];
    private String lastError = "";
    public double tankTemperature = 0.0;
    public double meterTemperature = 0.0;
    public String testName;
    public Integer dutyDrvRaw;
    public Integer minValue;
    public Integer maxValue;
    public Integer averageValue;
    public Integer frequencyEavRaw;
    public Integer pulseCount;
    public Double dutySetting;
    public int blowing;
    public int delayMillis;
    private final LinkedList<Integer> historyList;
    public int posCount;
    public double dutyZME;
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
    private int[] channelCodes;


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
        historyList = new LinkedList<>();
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
        if (DatabaseManager2.getValue("CHANEL_COUNT") != null && !DatabaseManager2.getValue("CHANEL_COUNT").isEmpty()
                && !DatabaseManager2.getValue("CHANEL_COUNT").contains("1")) channelCount = 4;
        else this.channelCount = 1;
        // The database connection is closed as soon as the setting has been read.
        DatabaseManager2.closeConnection();
    }

    @Override
    public final void run() {
        // The port label is reloaded from the stored LAST_PORT value each time the thread starts,
        // replacing the empty default.
        this.label = DatabaseManager2.getValue("LAST_PORT");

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
            currentCommand.set("checkError");
            if (commandChannel.write(new int[]{63})) {
                LOG.error("Отправлено запрос последних ошибок ...");
                // Waits up to 10 × 100 ms, about one second, for callbackSet, and stops early if
                // the link drops.
                for (var i = 0; i < 10 && !callbackSet && isConnected(); i++) sleepMs(100);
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
        // The result is callbackSet, which this method only reads.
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

}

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
package app.device;

import java.beans.PropertyChangeSupport;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ConcurrentNavigableMap;
import java.util.concurrent.ConcurrentSkipListMap;
import java.util.concurrent.CyclicBarrier;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import app.ui.SwingHelper;

/**
 * Extends Thread, so its state is reached both from the reader and from any caller thread. Only
 * the volatile deadlines and times, the atomic holders and the skip-list map are written to be
 * shared across threads without locks; the many public measurement fields are plain fields.
 */
public final class PumpController extends Thread {

    /**
     * Shared with FrameReader. The debug level lists the pending commands before every dispatch,
     * the info level records each decoded reply, and the error level records error reports,
     * rejected replies and bytes no branch could claim.
     */
    public static final Logger LOG = LoggerFactory.getLogger(PumpController.class);
    /**
     * PropertyChangeSupport keeps a list of listeners and fires PropertyChangeEvents to them on
     * behalf of this controller.
     */
    private final PropertyChangeSupport changeSupport;
    private final int channelCount;
    /**
     * Starts at 1000. Because it is an AtomicInteger, any thread can read or replace it without
     * locking.
     */
    private final AtomicInteger responseTimeout = new AtomicInteger(1000);
    /**
     * Name of the command in progress; the empty string means none is running. processMessage
     * copies it once per call and compares the copy with "checkStand", "startTest", "sendWarming"
     * and "sendBlowing" to decide whether a reply may release the waiting caller.
     */
    private final AtomicReference<String> currentCommand = new AtomicReference<>("");
    /**
     * Has two parties: the first thread to call await blocks until a second thread also arrives,
     * then the barrier trips both of them and resets itself for the next round.
     */
    private final CyclicBarrier syncBarrier = new CyclicBarrier(2);
    private volatile long packetTimestamp;
    /**
     * Holds the wall-clock time in milliseconds taken when the controller is constructed.
     */
    private volatile long firstPacketTime = System.currentTimeMillis();
    /**
     * Both queues carry whole frames as int arrays, one value per byte. A BlockingQueue lets a
     * producer thread and a consumer thread hand frames over, and its take blocks while the queue
     * is empty.
     */
    private final BlockingQueue<int[]> outgoingQueue;
    private final BlockingQueue<int[]> incomingQueue;
    public final CommandSender sender;
    /**
     * Read at the start of processMessage. While it is false and a named command other than
     * checkStand is running, every reply first calls setCheckStand(true).
     */
    private boolean enabled = true;
    public boolean active = false;
    public boolean active2 = false;
    public boolean connected = false;
    public boolean busy = false;
    public boolean paused = false;

    /**
     * ACK reception timestamps, timeout management
     */
    private volatile long lastAckA;
    /**
     * Each of these fields holds a deadline, the current time plus a margin, rather than the
     * moment of reception. lastAckA gets +500 ms when the stand reports it is connected, lastAckB
     * gets +1000 ms on a piezo-voltage reply, and lastAckC gets +5000 ms on a tank-temperature
     * reply. A full stand-state reply sets lastAckD to +500 ms and copies it into lastAckB and
     * lastAckC.
     */
    private volatile long lastAckB;
    private volatile long lastAckC;
    private volatile long lastAckD;
    /**
     * Filled in place from bytes 1 to 5 of the 0x70 reply to command 0x10. The array itself is
     * reused, not replaced.
     */
    private int[] sampleBuffer = new int[5];
    private boolean busyFlag = false;
    /**
     * Set true when a 0x6a stand-state reply carried a DRV duty between 0.0 and 100.0 and its
     * values were applied. Set false when that duty was out of range and the rest of the reply was
     * ignored.
     */
    private boolean receivedFlag = false;
    public boolean busy2 = false;
    /**
     * Set true by processMessage when an 0x11 acknowledgement passes the check for command 0x41.
     * Nothing in the reader sets it back to false.
     */
    boolean stopped = false;
    /**
     * While this is above zero, an error-report reply is also kept in commandArgs.
     */
    public int cycleCount = 0;
    /**
     * Starts empty. It is replaced by bytes 0 to 10 of an error-report reply, header included,
     * whenever such a reply arrives while cycleCount is positive.
     */
    public int[] commandArgs = new int[0];
    /**
     * Commands awaiting their reply, keyed by command byte. Where processMessage inspects a value,
     * element 0 equals the key and element 1 selects a sub-command; for example, key 0x56 with
     * value {0x56, 0x11} is a request for one sensor type. A map holds at most one entry per key.
     * The skip-list map can be read by the reader while other threads change it, and an
     * error-report reply clears all of it.
     */
    private final ConcurrentNavigableMap<Integer, int[]> pendingCommands = new ConcurrentSkipListMap<>();
    /**
     * Logged right after setPower in the piezo-voltage branches.
     */
    public double voltage = 0.0;
    /**
     * Four slots written through setAcusticBIP from the 0x64 reply.
     */
    private int[] acusticBIP = {0, 0, 0, 0};
    private int[] axisOffsets = {0, 0, 0, 0};
    public int[] amperages = {0, 0, 0, 0};
    public int[] axisStatus = {0, 0, 0, 0, 0, 0, 0, 0};
    public int[] angleBuffer = new int[8];
    /**
     * A boxed copy with eight slots. It starts at zero, so no slot begins as null.
     */
    public Integer[] angleCache = {0, 0, 0, 0, 0, 0, 0, 0};

    /** Current values and states */
    public double realPressure = 0.0;
    /**
     * liquidLevel and liquidLevelCode are logged right after applyLiquidLevel handles the 0x60
     * reply.
     */
    public double liquidLevel = 0.0;
    public int liquidLevelCode = 0;
    public double amperageValue = 0.0;
    public double lastValue = 0.0;
    public double heaterTemp = 0.0;
    private double measuredTemperature = 0.0;
    public double fanTemp = 0.0;
    public double tankTemperature = 0.0;
    public double meterTemperature = 0.0;
    public double fourthHeaterTemp = 0.0;
    /**
     * bipValue and commandId start as null, so readers must expect no value until something sets
     * them.
     */
    public String bipValue = null;
    public Integer commandId = null;

    /** Last results */
    public String testName;
    public Integer maxValue;
    public Integer averageValue;
    public int posCount;
    public double drvSealing;
    public double acceleration;
    public double dutyZME;
    private int drvFrequency;
    private int eavFrequency;
    private int frequencyZME;
    private double amperageDRV;
    private double amperageEAV;
    private double amperageZME;
    /**
     * hp0AngleTime and hp0AngleTimeFine stay null until the first 0xb1 or 0xb2 sub-reply. They are
     * logged right after setValueAngle1 or setValueAngle2 is called.
     */
    private Double hp0AngleTime;
    private Double hp0AngleTimeFine;
    public int engineStartState;
    public int eavStatus;
    public int[] gatheredValues;
    public int bufferIndex;
    public int[] injectorOrder;

    /**
     * Handles the replies received from the controller.
     */
    private final class FrameReader implements Runnable {

        /**
         * Received bytes as Integers, oldest first. processMessage recurses for as long as this
         * list still holds anything.
         */
        private final LinkedList<Integer> buffer2;
        private int counter;
        /**
         * Set by the menu-button reply 0x0c. While it is set, the next reply that no earlier
         * branch claims is discarded whole and the flag is cleared.
         */
        private boolean executionHandler_2;
        /**
         * Every branch reads and updates the controller through this reference, including its
         * private fields, which the inner class may access directly.
         */
        private PumpController owner;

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
            // returns without consuming anything. The bytes then stay in buffer2, and the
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
                if (Arrays.binarySearch(toIntArray(), 0x36) > 0) {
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
                owner.lastAckC = System.currentTimeMillis() + 5000L;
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
                owner.applyLiquidLevel((toIntArray()[1] << 8) + toIntArray()[2], toIntArray()[3] * 50 + toIntArray()[4]);
                LOG.info("Принято - уровень жидкости: {} - {} ({}) ", new Object[]{SwingHelper.formatHexArray(toIntArray()), owner.liquidLevel, owner.liquidLevelCode});
                dropFirst(5);
                owner.awaitCommandFinish();
            } else if (0x79 == toIntArray()[0] && toIntArray().length >= 7 && owner.discardTimedPacket(0x1b)) {  // уровень жидкости
                owner.markLiquidLevelReading();
                owner.setLevelReadings((toIntArray()[2] << 8) + toIntArray()[3], toIntArray()[4] + toIntArray()[5] / 250.0);
                LOG.info("Принято - уровень жидкости: {} - {} ({}) ", new Object[]{SwingHelper.formatHexArray(toIntArray()), owner.amperageValue, owner.lastValue});
                dropFirst(7);
                owner.awaitCommandFinish();
            } else if (0x49 == toIntArray()[0] && toIntArray().length >= 2 && owner.discardTimedPacket(0x35)) {  // температура первой форсунки
                owner.markFirstFanTemp();
                if (toIntArray()[1] != 0xaa) {
                    owner.setFirstInjectorTemperature(toIntArray()[1] / 2.0);
                }
                LOG.info("Принято - температуру первой форсунки: {} - {}", SwingHelper.formatHexArray(toIntArray()), owner.fanTemp);
                dropFirst(2);
                owner.awaitCommandFinish();
            } else if (0x4a == toIntArray()[0] && toIntArray().length >= 2 && owner.discardTimedPacket(0x36)) {  // температура второй форсунки
                owner.markSecondFanTemp();
                if (toIntArray()[1] != 0xaa) {
                    owner.setSecondInjectorTemperature(toIntArray()[1] / 2.0);
                }
                LOG.info("Принято - температуру второй форсунки: {} - {}", SwingHelper.formatHexArray(toIntArray()), owner.tankTemperature);
                dropFirst(2);
                owner.awaitCommandFinish();
            } else if (0x4b == toIntArray()[0] && toIntArray().length >= 2 && owner.discardTimedPacket(0x37)) {  // температура третьей форсунки
                owner.markThirdFanTemp();
                if (toIntArray()[1] != 0xaa) {
                    owner.setSensorTemp(toIntArray()[1] / 2.0);
                }
                LOG.info("Принято - температуру третьей форсунки: {} - {}", SwingHelper.formatHexArray(toIntArray()), owner.meterTemperature);
                dropFirst(2);
                owner.awaitCommandFinish();
            } else if (0x4c == toIntArray()[0] && toIntArray().length >= 2 && owner.discardTimedPacket(0x38)) {  // температура четвертой форсунки
                owner.markFourthFanTemp();
                if (toIntArray()[1] != 0xaa) {
                    owner.setFourthFanTemp(toIntArray()[1] / 2.0);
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
                owner.setPressureValue((double) ((toIntArray()[1] << 8) + toIntArray()[2]));
                LOG.info("Принято - реальное давление: {} - {}", SwingHelper.formatHexArray(toIntArray()), owner.realPressure);
                dropFirst(3);
                owner.awaitCommandFinish();
            } else if (0x67 == toIntArray()[0] && toIntArray().length >= 18 && owner.discardTimedPacket(0x3b)) {  // индуктивность форсунок
                owner.markInjectorEfficiency();
                owner.setInductance(0, (toIntArray()[1] << 8) + toIntArray()[2]);
                owner.setInductance(1, (toIntArray()[3] << 8) + toIntArray()[4]);
                owner.setInductance(2, (toIntArray()[5] << 8) + toIntArray()[6]);
                owner.setInductance(3, (toIntArray()[7] << 8) + toIntArray()[8]);
                owner.setInductance(4, (toIntArray()[9] << 8) + toIntArray()[10]);
                owner.setInductance(5, (toIntArray()[11] << 8) + toIntArray()[12]);
                owner.setInductance(6, (toIntArray()[13] << 8) + toIntArray()[14]);
                owner.setInductance(7, (toIntArray()[15] << 8) + toIntArray()[16]);
                LOG.info("Принято - индуктивность форсунок : {} ", SwingHelper.formatHexArray(toIntArray()));
                dropFirst(18);
                owner.awaitCommandFinish();
            } else if (0x6b == toIntArray()[0] && toIntArray().length >= 7 && owner.discardTimedPacket(0x3e)) {  // анализ подсоединений
                owner.markInjectorConnections();
                owner.setConnectionTypes(new int[]{toIntArray()[2], toIntArray()[3], toIntArray()[4], toIntArray()[5]});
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
            } else if (0x54 == toIntArray()[0] && toIntArray().length > 0 && owner.discardTimedPacket(0x54)) {  // уровень осцилограммы давления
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
                    owner.receivedFlag = true;
                    // Pressure is bytes 1 and 2 big-endian and power is byte 5 unscaled. The bits
                    // of byte 6 go to the pump register and those of byte 7 to the controller
                    // state. Byte 8 is the tank temperature in half degrees unless it is 0xaa.
                    owner.setPressureValue((double) ((toIntArray()[1] << 8) + toIntArray()[2]));
                    owner.setCoefficientDRV(((toIntArray()[3] << 8) + toIntArray()[4]) / 10.0);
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
                    // One deadline 500 ms ahead is copied into lastAckC and lastAckB. A
                    // stand-state reply therefore replaces the longer 5000 ms tank margin and 1000
                    // ms piezo margin with 500 ms.
                    owner.lastAckD = System.currentTimeMillis() + 500L;
                    owner.lastAckC = owner.lastAckD;
                    owner.lastAckB = owner.lastAckD;
                } else {
                    owner.receivedFlag = false;
                }
                // Logged whether or not the values were applied, and discardTimedPacket(0x57) is
                // called again after the log.
                LOG.info("Принято для насосов - запрос о состоянии стенда : {} - pressure {}, duty {}, power {}, PumpRegistr {}, ControllerState {}, TemperatureTank {}", new Object[]{SwingHelper.formatHexArray(toIntArray()), owner.getPressureValue(), owner.getCoefficientDRV(), (double) toIntArray()[5], owner.getPumpStatus(), owner.getControllerState(), owner.getTemperatureTank()});
                owner.discardTimedPacket(0x57);
                dropFirst(10);
                owner.awaitCommandFinish();
            } else if (0x6a == toIntArray()[0] && toIntArray().length >= 10 && toIntArray()[9] == 0x13 && owner.discardTimedPacket(0x56)) {  // состояние стенда для форсунок
                if (((toIntArray()[3] << 8) + toIntArray()[4]) / 10.0 >= 0.0 && ((toIntArray()[3] << 8) + toIntArray()[4]) / 10.0 <= 100.0) {
                    owner.receivedFlag = true;
                    owner.setPressureValue((double) ((toIntArray()[1] << 8) + toIntArray()[2]));
                    owner.setCoefficientDRV(((toIntArray()[3] << 8) + toIntArray()[4]) / 10.0);
                    owner.setPower((double) toIntArray()[5]);
                    for (int i = 7; i >= 0; --i) {
                        owner.setInjectorStatus(i, (toIntArray()[6] & 1 << i) == 0 ? 0 : 1);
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
                    owner.lastAckC = owner.lastAckD;
                    owner.lastAckB = owner.lastAckD;
                } else {
                    owner.receivedFlag = false;
                }
                LOG.info("Принято для форсунок - запрос о состоянии стенда : {} - pressure {}, duty {}, power {}, InjectorRegistr {}, ControllerState {}, TemperatureTank {}", new Object[]{SwingHelper.formatHexArray(toIntArray()), owner.getPressureValue(), owner.getCoefficientDRV(), (double) toIntArray()[5], owner.getInjectorStatus(), owner.getControllerState(), owner.getTemperatureTank()});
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
                    owner.setInjectorPresence(k++, (b & i) != 0 ? 1 : 0);
                }
                LOG.info("Принято - запрос о наличии форсунок : {} - {}", SwingHelper.formatHexArray(toIntArray()), owner.amperages);
                dropFirst(2);
                owner.awaitCommandFinish();
            } else if (0x70 == toIntArray()[0] && toIntArray().length > 0 && owner.pendingCommands.containsKey(0x10)) {  // версия прошивки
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
                        owner.setEngineRotSpeed(engineRps);
                    } else {
                        owner.setEngineRotSpeed(0);
                    }
                    LOG.info("Принято - обороты двигателя: {} - {}", SwingHelper.formatHexArray(toIntArray()), engineRps);
                } else if (buf[1] == 0xc3) {
                    owner.markEngineRegisterReq();
                    PumpController.bytesToHex(Arrays.copyOfRange(toIntArray(), 1, 4));
                    int engineRotSpeed = (toIntArray()[1] << 8 << 8) + (toIntArray()[2] << 8) + toIntArray()[3];
                    // Same conversion as for 0xb3, but a period that checkEngineRevs rejects is
                    // set to zero first. The result goes to notifySpeedEngineHP0 instead of
                    // setEngineRotSpeed.
                    if (!owner.checkEngineRevs(engineRotSpeed)) {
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
                    owner.notifySpeedEngineHP0((toIntArray()[1] << 8) * toIntArray()[3]);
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
                    owner.setCoefficientDRV(drvSealingValue / 10.0);
                    LOG.info("Принято - скважность клапана-регулятора DRV: {} - {}", SwingHelper.formatHexArray(toIntArray()), owner.drvSealing);
                } else if (0x62 == toIntArray()[1]) {
                    owner.markDrvFrequency();
                    owner.setFrequencyCP2((toIntArray()[2] << 8) + toIntArray()[3]);
                    LOG.info("Принято - частоту клапана-регулятора DRV: {} - {}", SwingHelper.formatHexArray(toIntArray()), owner.drvFrequency);
                } else if (0x63 == toIntArray()[1]) {
                    PumpController.markDrvCurrent();
                    owner.setAmperageCP2(toIntArray()[2] + toIntArray()[3] / 100.0);
                    LOG.info("Принято - ток клапана-регулятора DRV: {} - {}", SwingHelper.formatHexArray(toIntArray()), owner.amperageDRV);
                } else if (0x71 == toIntArray()[1]) {
                    owner.markZmeDuty();
                    // Frequency CP1 is the percentage (b3 - b2) * 100 / b3, truncated toward zero;
                    // a b3 of zero gives 0.0 and avoids the division. b2 = 30 and b3 = 120 give
                    // 75.0. Bytes 2 and 3 are also stored raw as the ZME and EAV duties.
                    double zmeSealingValue = (double) toIntArray()[3];
                    double tempVal = zmeSealingValue - (double) toIntArray()[2];
                    if (zmeSealingValue <= 0.0) {
                        owner.setFrequencyCP1(0.0);
                    } else {
                        owner.setFrequencyCP1((double) (int) (tempVal * 100.0 / zmeSealingValue));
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
                    owner.setCoefficientEAV(toIntArray()[3] * 100.0 / 255.0);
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
            } else if (0x69 == toIntArray()[0] && toIntArray().length >= 4 && 0x13 == toIntArray()[3] && owner.pendingCommands.containsKey(0x55)) {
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
            if (buffer2.size() > 0) {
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
}

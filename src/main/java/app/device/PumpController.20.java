/*
 * Runs a background reader that takes integer frames from a blocking queue, collects their values
 * into a buffer, and passes the buffer to processMessage once it holds enough values for the
 * command named in currentCommand. The reader is an inner class tied to its PumpController. From
 * the controller it reads the command name and the all-zero stop template, and it calls back
 * setDisableCommand after trimming the buffer. Another thread can change the command through the
 * atomic reference, and the reader reads it again on every frame. The reader stops on an all-zero
 * frame or when interrupted.
 */
package app.device;

import java.util.Arrays;
import java.util.LinkedList;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.atomic.AtomicReference;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import app.ui.SwingHelper;

/**
 * Thread subclass whose public flags and value fields are plain fields with no locking; only the
 * current command is held in an atomic reference, so the reader thread sees changes made by other
 * threads.
 */
public final class PumpController extends Thread {

    public static final Logger LOG = LoggerFactory.getLogger(PumpController.class);
    /**
     * Name of the command whose reply is awaited; the reader matches it against the names in its
     * length check to decide how many values must be buffered before processing.
     */
    private final AtomicReference<String> currentCommand = new AtomicReference<>("");
    public String label = "";
    /**
     * Stop template: a received frame equals it only if it has exactly eight values and all are
     * zero, because Arrays.equals also compares lengths.
     */
    private final int[] frame = new int[]{0, 0, 0, 0, 0, 0, 0, 0};
    public final TcpDeviceLink sender;
    public boolean connected = false;
    public boolean busy = false;

    private boolean finished;
    public double currentValue = 0.0;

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

    }

}

/*
 * Sends 8-int command frames to a device link on a separate thread while keeping shared timing
 * state. Callers pass frames to CommandSender.send, which adds a frame to the queue only once the
 * queue is empty. The sender's run loop takes each frame, records it in pendingCommands and writes
 * it to commandChannel. A frame equal to the stop marker ends the loop.
 */
package app.device;

import java.util.Arrays;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ConcurrentNavigableMap;
import java.util.concurrent.ConcurrentSkipListMap;
import java.util.concurrent.atomic.AtomicBoolean;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import app.ui.SwingHelper;

public final class PumpController extends Thread {
    public static final Logger LOG = LoggerFactory.getLogger(PumpController.class);

    /**
     * Volatile because send sets lastActivityTime on the caller's thread, while the sender thread
     * sets lastFinishedAt after each loop pass.
     */
    private volatile long lastActivityTime = System.currentTimeMillis(), lastFinishedAt;
    public String label = "";
    // Кадр-маркер остановки: получив его из очереди, CommandSender завершает работу
    private final int[] frame = {0, 0, 0, 0, 0, 0, 0, 0};
    public boolean active2 = false;
    public Integer cmd;

    /**
     * Keyed by the command code v[0], so a later frame with the same code replaces the earlier
     * entry.
     */
    private final ConcurrentNavigableMap<Integer, int[]> pendingCommands = new ConcurrentSkipListMap<>();

    private DeviceLink commandChannel = null;

    private String lastError = "";

    private volatile long lastAckA;

    public int cycleCount = 0;

    public final class CommandSender implements Runnable {

        private final BlockingQueue<int[]> queue; // Очередь, в которой накапливаются и ожидают очереди из 8 int на отправку в порт
        // Счётчик прерываний; цикл работает, пока он равен нулю
        private int i = 0;

        public AtomicBoolean paused = new AtomicBoolean(false);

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
            // Эти коды команд не обновляют время активности
            if (!SwingHelper.containsItem(new Integer[]{16, 18, 42, 39, 52, 53, 54, 55, 56, 61, 86, 87}, arr[0])) {
                lastActivityTime = System.currentTimeMillis();
                // Set 500 ms after the current time.
                lastAckA = System.currentTimeMillis() + 500;
            }
            return true;
        }
    }
}

/*
 * A background thread that owns a non-blocking TCP channel to a device, polls it for incoming
 * bytes and puts each chunk on a shared blocking queue as unsigned ints from 0 to 255. connect()
 * opens the channel and registers it for reads with a fresh selector; run() loops every
 * millisecond, doing a non-blocking select and reading whatever each ready key holds. Outgoing
 * data is not sent by this thread: callers fill the package-visible writeBuffer and pass it with
 * channel to the static writeFully. The volatile running flag ends the loop; stopReading() and
 * close() clear it, and end-of-stream from the peer also stops the thread.
 */
package app.device;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.StandardSocketOptions;
import java.nio.ByteBuffer;
import java.nio.channels.SelectionKey;
import java.nio.channels.Selector;
import java.nio.channels.SocketChannel;
import java.util.Iterator;
import java.util.concurrent.BlockingQueue;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Класс обработки сокетного соединения с устройством
 */
public class SocketReader extends Thread {

    private static final Logger LOG = LoggerFactory.getLogger(SocketReader.class);
    
    private final BlockingQueue<int[]> queue;
    /**
     * Volatile because close and stopReading are called from other threads while run reads the
     * flag on every pass.
     */
    private volatile boolean running;
    /**
     * Package-visible and reused for every outgoing packet, so a single command can be at most
     * 1024 bytes long.
     */
    final ByteBuffer writeBuffer;
    /**
     * One read takes at most 1024 bytes; any bytes still waiting are picked up on a later pass as
     * a separate queue entry.
     */
    private final ByteBuffer readBuffer;
    private Selector selector;
    /**
     * Package-visible so the owning link can test the connection and write to it; null until
     * connect succeeds.
     */
    SocketChannel channel;

    public SocketReader(BlockingQueue<int[]> queue) {
        this.queue = queue;
        // Direct buffers are allocated once per reader and reused for its whole life.
        writeBuffer = ByteBuffer.allocateDirect(1024);
        readBuffer = ByteBuffer.allocateDirect(1024);
    }
    
    @Override
    public void run() {
        running = true;
        while(running) {
            // Until connect has set a connected channel the loop only sleeps, so the thread can be
            // started before connect is called.
            if (channel != null) {
                if (channel.isConnected()) {
                    try {
                        if (selector != null) {
                            try {
                                // selectNow returns at once; only keys whose channel has data
                                // ready are in the selected set.
                                selector.selectNow();

                                Iterator iter = selector.selectedKeys().iterator();
                                while (iter.hasNext()) {
                                    SelectionKey key = (SelectionKey) iter.next();
                                    // The key must be removed from the selected set by hand,
                                    // otherwise the next pass would see it again.
                                    iter.remove();
                                    SocketChannel tchannel = (SocketChannel) key.channel();
                                    readBuffer.clear();
                                    try {
                                        long nBytes = tchannel.read(readBuffer);
                                        // A return of -1 means the peer closed the connection: the
                                        // channel is closed and the loop is told to stop.
                                        if (nBytes == -1) {
                                            LOG.info("disconnected from server: end-of-stream");
                                            tchannel.close();
                                            stopReading();
                                        } else {
                                            // flip switches the buffer from filling to draining,
                                            // so remaining() equals the bytes just read.
                                            readBuffer.flip();
                                            byte[] bytes = new byte[readBuffer.remaining()];
                                            readBuffer.get(bytes); // bytes содержит полученные данные
                                            // convert to int array
                                            int[] data = new int[bytes.length];
                                            for (int i = 0; i < bytes.length; i++) {
                                                // Signed bytes become 0–255, for example byte -1
                                                // (0xFF) becomes 255.
                                                data[i] = (int) Byte.toUnsignedInt(bytes[i]);
                                            }
                                            queue.add(data); // добавляем в очередь для последовательной обработки
                                            readBuffer.clear();
                                        }
                                    } catch (Exception e) {
                                        LOG.error("", e);
                                        tchannel.close();
                                    }
                                }
                            } catch (Exception e) {
                                LOG.error("{}", e);
                            }
                        }
                    } catch (Exception e) {
                        LOG.error("{}", e);
                        // Any error escaping the inner handlers closes the channel and selector
                        // and ends the loop.
                        close();
                    }
                }
            }
            try {
                // The 1 ms pause keeps the polling loop from spinning; an interrupt from
                // stopReading just cuts the sleep short, and the cleared flag ends the loop.
                Thread.sleep(1);
            } catch  (InterruptedException e) {}
        }
    }
    
    
    /**
     * Соединение с клиентом
     * 
     * @param address IP устройства
     * @param port Порт устройства
     * @return True, если подлкючено успешно
     */
    public final boolean connect(String address, int port) {
        boolean result =  false;
        InetAddress addr;
        try {
            addr = InetAddress.getByName(address);
            // The host must answer within 5000 ms; if not, connect returns false and the existing
            // channel and selector stay as they are.
            if (addr.isReachable(5000)) {
                try {
                    // The previous selector and channel are closed before a new pair is opened, so
                    // run never polls two connections.
                    if (selector != null) {
                        selector.close();
                    }
                    if (channel != null) {
                        channel.close();
                    }
                    // Opening with an address connects in blocking mode; non-blocking mode is only
                    // set after the connection exists.
                    channel = SocketChannel.open(new InetSocketAddress(addr, port));

                     // non blocking mode
                    channel.configureBlocking(false);

                    // open a selector to monitor the connection for read operations
                    selector = Selector.open();
                    // The channel is registered for reads only; run never reads the StringBuffer
                    // attachment.
                    channel.register(selector, SelectionKey.OP_READ, new StringBuffer());

                    channel.setOption(StandardSocketOptions.SO_KEEPALIVE, true);
                    channel.setOption(StandardSocketOptions.TCP_NODELAY, true);
                    channel.socket().setSoTimeout(100);
                    channel.socket().setSoLinger(true, 100);
                } catch (IOException e) {
                    // The short message is logged when there is one, otherwise the whole
                    // exception.
                    if (e.getLocalizedMessage() == null) {
                        LOG.error("", e);
                    } else {
                        LOG.error("{}", e.getLocalizedMessage());
                    }
                    return result;
                }
                // True only when the new channel is both open and connected.
                result = channel != null && channel.isOpen() && channel.isConnected();
            }
        } catch (Throwable undeclared) {
            // Errors such as an unknown host from getByName leave as the original exception,
            // undeclared.
            throw rethrow(undeclared);
        }
        return result;
    }
    

    /**
     * Завершение соединения с клиентом
     */
    public final void close() {
        running = false;
        // Only a channel that is still open and connected is closed here; the selector is closed
        // in every case.
        if (channel != null && channel.isOpen() && channel.isConnected()) {
            try {
                channel.finishConnect();
                channel.close();
            } catch (IOException e) {
                LOG.error("{}", e);
            }
        }
        if (selector != null) {
            try {
                selector.close();
            } catch (IOException e) {
                LOG.error("{}", e);
            }
        }
    }

   
    /**
     * Utility method for looping on channel.write() until all bytes are actually written to the channel
     *
     * @param channel SocketChannel you wish to write to
     * @param writeBuffer Bytes which need to be written
     * @return True, если была выполнена хотя бы одна запись
     */
    static boolean writeFully(SocketChannel channel, ByteBuffer writeBuffer) {
        // A non-blocking channel may take fewer bytes than offered, even none, so write is
        // repeated until the total equals the bytes remaining at entry; for example, 10 bytes sent
        // as 6 then 4 ends the loop with nbytes at 10. Thread.sleep(0) gives other threads a
        // chance between attempts.
        boolean result = false;
        long nbytes = 0;
        long towrite = writeBuffer.remaining();
        try {
            while (nbytes != towrite) {
                nbytes += channel.write(writeBuffer);
                // True after the first write call returns, even if later calls then fail.
                result = true;
                try {
                    Thread.sleep(0);
                } catch  (InterruptedException e) {
                    LOG.error("{}", e);
                }
            }
        } catch (Exception e) {
            // An error ends the loop and is logged; the result still reflects any earlier write
            // calls.
            LOG.error("{}", e);
        }
        // Puts the position back to 0 with the limit unchanged, so the buffer again spans the same
        // bytes.
        writeBuffer.rewind();
        return result;
    }
    
    
    /**
     * Остановка потока
     */
    public final void stopReading() {
        running = false;
        // The interrupt cuts short the loop's 1 ms sleep, so the cleared flag is seen at once.
        this.interrupt();
    }

    
    // пробрасывает проверяемое исключение без объявления в сигнатуре
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}

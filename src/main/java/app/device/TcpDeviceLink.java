/*
 * Implements the device link over TCP by delegating to a SocketReader thread. connect() starts a
 * new reader thread and opens its channel to a "host:port" address, after which received data
 * flows through the reader into the shared queue. write() reconnects when needed, converts the
 * ints to bytes in the reader's write buffer, sends them with writeFully and drops the link when
 * nothing was written. The worker field holds the state: the link counts as connected only while
 * that thread is alive and its channel reports connected.
 */
package app.device;

import java.nio.ByteBuffer;
import java.util.concurrent.BlockingQueue;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import app.ui.SwingHelper;

/**
 * Класс для работы с сокетом
 */
public class TcpDeviceLink implements DeviceLink {
    
    private static final Logger LOG = LoggerFactory.getLogger(TcpDeviceLink.class);
    
    private final String address;
    private final BlockingQueue<int[]> queue;
    private SocketReader worker;
    
    public TcpDeviceLink(String address, BlockingQueue<int[]> queue) {
        this.address = address;
        this.queue   = queue;
    }
    
    
    @Override
    public final boolean isConnected() {
        boolean result = false;
        if (worker != null) {
            if (worker.isAlive()) {
                if (worker.channel != null) {
                    if (worker.channel.isConnected()) {
                        result = true;
                    }
                }
            }
        }
        return result;
    }

    
    /** 
     * подключение к устройству
     * @return True - соединение установлено
     */
    @Override
    public final boolean connect() {
        boolean result = false;
        // An existing reader is closed and stopped first, so at most one thread feeds the queue.
        if (worker != null) {
            disconnect();
        }
        worker = new SocketReader(queue);
        // Started before the channel exists; its loop idles until worker.connect sets the channel.
        worker.start();
        String ip   = address.split(":")[0];
        // An address without ":" throws ArrayIndexOutOfBoundsException and a non-numeric port
        // throws NumberFormatException, both outside the try below.
        int port    = Integer.valueOf(address.split(":")[1]);
        try {
            result = worker.connect(ip, port);
        } catch (Exception e) {
            LOG.error("", e);
        }
        // The reader's own answer is replaced by isConnected, which also requires the thread to be
        // alive.
        result = isConnected();
        return result;
    }
    
    
    @Override
    public final boolean write(int[] command) {
        boolean result = false;
        long time = System.currentTimeMillis();
        LOG.debug("start write >>> {}", SwingHelper.formatHexArray(command));
        if (!isConnected()) {
            connect();
        }
        if (isConnected()) {
            byte[] bytes = new byte[command.length];
            for (int i = 0; i < command.length; i++) {
                // Only the low 8 bits of each int are kept, for example 0x1A5 is sent as 0xA5.
                bytes[i] = (byte) Byte.toUnsignedInt((byte) command[i]);
            }
            ByteBuffer buffer = worker.writeBuffer;
                      buffer.clear();              // Prepare buffer for use
                      // A command longer than the 1024-byte buffer makes put throw
                      // BufferOverflowException.
                      buffer.put(bytes);           // Store bytes in buffer
                      buffer.flip();               // Prepare buffer for writing
                      result = SocketReader.writeFully(worker.channel, buffer);  // Write data from it
            // When not a single write call completed, the reader is torn down, so the next write
            // reconnects.
            if (!result) {
                disconnect();
            }
        }
        LOG.debug("stop write >>> {} {}", System.currentTimeMillis() - time, SwingHelper.formatHexArray(command));
        return result;
    }
    

    /** 
     * отключение от устройства
     * @return True - соединение разорвано
     */
    @Override
    public final boolean disconnect() {
        boolean result = false;
        if (worker != null) {
            // close clears the loop flag and closes channel and selector; stopReading then
            // interrupts the thread.
            worker.close();
            worker.stopReading();
        }
        worker = null;
        // The field was just set to null, so this always returns true.
        if (worker == null) {
            result = true;
        }
        return result;
    }

}

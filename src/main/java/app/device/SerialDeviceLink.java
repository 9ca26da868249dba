/*
 * Connects to a named serial port through the jssc library, sends int arrays to it and puts
 * received data on a shared blocking queue. connect() checks that the port name is in the system
 * list, opens it at 9600 baud, 8 data bits, 1 stop bit and no parity, purges both buffers and
 * registers an inner listener. On each receive event the listener reads the available bytes and
 * adds them to the queue, where a consumer drains them. write() reconnects on demand and drops the
 * link when a write reports failure, so callers can keep calling write without managing the
 * connection. The port field is the shared state: null means not connected, and disconnect()
 * resets it.
 */
package app.device;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.BlockingQueue;

import jssc.SerialPort;
import jssc.SerialPortEvent;
import jssc.SerialPortEventListener;
import jssc.SerialPortException;
import jssc.SerialPortList;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import app.ui.SwingHelper;

/**
 * Основные методы работы с серийным портом
 */
public class SerialDeviceLink implements DeviceLink {
    
    private static final Logger LOG = LoggerFactory.getLogger(SerialDeviceLink.class);
    
    private final String portName;
    /**
     * Each listener created by connect is handed this same queue, so received arrays keep landing
     * in one place in arrival order across reconnects.
     */
    private final BlockingQueue<int[]> queue;
    /**
     * Null until connect creates it and null again after disconnect; setBaud38400 and setBaud9600
     * call it directly, so they must follow a connect.
     */
    private SerialPort port = null;

    
    public SerialDeviceLink(String portName, BlockingQueue<int[]> queue) {
        this.portName = portName;
        this.queue    = queue;
    }
    
    
    /**
     * Changes only the line speed and keeps 8N1; a SerialPortException is logged and reported as
     * false.
     */
    public final boolean setBaud38400() {
        boolean result = false;
        try {
            result = port.setParams(SerialPort.BAUDRATE_38400, SerialPort.DATABITS_8, SerialPort.STOPBITS_1, SerialPort.PARITY_NONE);
        } catch (SerialPortException ex) {
            LOG.error("", ex);
        }
        return result;
    }
    
    
    public final boolean setBaud9600() {
        boolean result = false;
        try {
            result = port.setParams(SerialPort.BAUDRATE_9600, SerialPort.DATABITS_8, SerialPort.STOPBITS_1, SerialPort.PARITY_NONE);
        } catch (SerialPortException ex) {
            LOG.error("", ex);
        }
        return result;
    }
    
    
    @Override
    public final boolean isConnected() {
        // True only when a port object exists and jssc reports it open.
        boolean result = false;
        if (port != null) {
            if (port.isOpened()) {
                result = true;
            }
        }
        return result;
    }
    
    
    /**
     * Инициализация последовательного интерфейса COM-port.
     * Указываются параметры для общения с устройством и параметры порта
     * @return Открыт/не открыт порт
     */
    @Override
    public final boolean connect() {
        try {
            // An open port is closed and its listener removed before a new SerialPort is built, so
            // two listeners never feed the queue at once.
            if (isConnected()) {
                disconnect();
            }
            // The name must match a system entry exactly (for example "COM3"); otherwise the
            // thrown exception lands in the catch below and connect returns false.
            List<String> portList = Arrays.asList(SerialPortList.getPortNames());
            if (!portList.contains(portName)) {
                Exception e = new Exception(String.format("Порт %s отсутствует в системе!", portName));
                LOG.error("", e);
                throw e;
            }
            port = new SerialPort(portName);
            port.openPort();
            // Every connect starts at 9600 baud, even if setBaud38400 was used on the previous
            // port object.
            port.setParams(SerialPort.BAUDRATE_9600, SerialPort.DATABITS_8, SerialPort.STOPBITS_1, SerialPort.PARITY_NONE);
            // Stale bytes are dropped before the listener is attached, so nothing left from
            // earlier traffic reaches the queue.
            port.purgePort(SerialPort.PURGE_RXCLEAR | SerialPort.PURGE_TXCLEAR);
            // MASK_RXCHAR limits delivered events to received characters, and the handler keeps
            // its own reference to this port.
            port.addEventListener(new SerialDeviceLink.SerialEventHandler(queue, port), SerialPort.MASK_RXCHAR);
            return true;
        } catch (Exception ex) {
            LOG.error("", ex);
            return false;
        }
    }
    
    
    /** 
     * отправка пакета
     * @param command Массив байт
     * @return True - пакет отправлен
     */
    @Override
    public final boolean write(int[] command) {
        boolean result = false;
        long time = System.currentTimeMillis();
        LOG.debug("start write >>> {}", SwingHelper.formatHexArray(command));
        // Lazy reconnect: a write on a closed link first tries to open the port; if that fails,
        // result stays false.
        if (!isConnected()) {
            connect();
        }
        if (isConnected()) {
            try {
                result = port.writeIntArray(command);
            } catch (Throwable undeclared) {
                // A checked SerialPortException leaves this method unchanged without being
                // declared.
                throw rethrow(undeclared);
            }
            // A failed write closes the port, so the next write goes through connect again.
            if (!result) {
                disconnect();
            }
        }
        LOG.debug("stop write >>> {} {}", System.currentTimeMillis() - time, SwingHelper.formatHexArray(command));
        return result;
    }
    

    @Override
    public final boolean disconnect() {
        try {
            // The listener is removed before closing; the field is cleared whether or not the port
            // was open.
            if (port != null) {
                if (port.isOpened()) {
                    port.removeEventListener();
                    port.closePort();
                }
            }
            port = null;
        } catch (SerialPortException ex) {
            LOG.error("{}", ex);
        }
        try {
            // The port is still non-null here only when the first block threw before the
            // assignment; an events mask of -1 is then also treated as a dead port and cleared.
            if (port != null) {
                if (port.getEventsMask() == -1) {
                    LOG.error("{}", "EventsMask Serial Port = "+port.getEventsMask());
                    port = null;
                }
            }
        } catch (Throwable undeclared) {
            throw rethrow(undeclared);
        }
        // True exactly when the field ended up null.
        return port == null;
    }

    
    // пробрасывает проверяемое исключение без объявления в сигнатуре
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // The cast to T is erased at runtime, so the original throwable propagates as is while the
        // compiler treats it as unchecked; the RuntimeException return type only lets callers
        // write "throw rethrow(...)".
        throw (T) thrown;
    }

    
    /**
     * Класс-обработчик полученных пакетов от последовательного интерфейса.
     */
    private final class SerialEventHandler implements SerialPortEventListener {

        /**
         * The handler keeps the port it was created with, so it reads from that port even after
         * the outer field is replaced or cleared.
         */
        private final BlockingQueue<int[]> queue;
        private final SerialPort port;

        /**
         * The raw BlockingQueue parameter is stored in the typed field without a check.
         */
        public SerialEventHandler(BlockingQueue queue, SerialPort serialPort) {
            this.port  = serialPort;
            this.queue = queue;
        }

        // Переопределенный метод из класса SerialPortEventListener
        @Override
        public final void serialEvent(SerialPortEvent event) {
            if (event.isRXCHAR()) {
                if (event.isRXCHAR()) {
                    int[] data = null;
                    try {
                        // The array holds the bytes available at this event, so its boundaries
                        // follow arrival timing rather than any packet framing.
                        data = port.readIntArray();
                    } catch (SerialPortException ex) {
                        LOG.error("Ошибка приема данных:", ex);
                    }
                    // A failed read is logged and nothing is queued for that event.
                    if (data != null) {
                        queue.add(data); // добавляем в очередь для последовательной обработки
                    }
                }
            }
        }
    }
    
}

/*
 * Serves each accepted loopback connection on its own daemon thread, while a further daemon thread
 * ticks every 20 ms. Answering a frame and ticking both happen under the object's lock and first
 * call advance(), so the model reflects the stand time passed since its last access, scaled by
 * speed. Frames that advance() raises on its own are queued in events, and only the ticking thread
 * drains them, writing each to every connected client; writes to one socket are serialised on that
 * socket. close() stops the loops and closes the server and the client sockets.
 */
package stand;

import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/*
 * Stand-in for the test stand's controller board, for running and testing the programs without the
 * device. It is not the device and knows nothing of it beyond the frames that app.device.PumpController
 * sends and parses.
 *
 * It listens on a loopback TCP port, splits the incoming bytes into frames by the length that each
 * request's first byte implies, and answers every frame once, in one write, from a small model of the
 * stand: pressure, test run, tank level, drain, valves, temperatures, engine, boost pump, regulators,
 * flow meter and pressure chart. The frames change the model and so does the time passed; when a test,
 * warming or blowing has done its work cycles the stand sends 0x24 by itself, and 0x1C when a drain is
 * done. Unknown first bytes are skipped; an unknown sub-command gets 0x1F (and an error code for 0x3F).
 *
 * Programs reach it through the tb_setting LAST_PORT = 127.0.0.1:<port>.
 * Standalone: java stubs/stand/StandStub.java <port> [t1,t2,t3,t4 [speed]]
 *   t  = injector detected in slot 1..4 (0 none, 1 piezo, 2..4 solenoid makes, 5 short circuit), default 3,3,3,3
 *   speed = how many times faster than real time the stand's clock runs, default 1
 */
public class StandStub implements Closeable {

    private static final int ACK = 0x11;
    // the values that the one-based codes of 0x43 / 0x61, 0x44 and 0x56 0x11..0x17 stand for
    private static final int[] WORK_CYCLES = {10, 40, 100, 250, 500, 1000, 2000, 5000};
    private static final int[] FREQUENCIES = {500, 750, 900, 1000, 1100, 450, 400, 2000};
    private static final int[] SENSOR_RANGES = {1500, 1600, 1700, 1800, 2000, 2400, 3200};
    private static final int[] INDUCTANCE = {0, 0, 320, 190, 260, 0};   // uH by detected type
    private static final int[] RESISTANCE = {0, 0, 450, 350, 500, 10};  // mOhm by detected type
    private static final int WARMING_CYCLES = 2000;
    // the engine's speed register: its speed set point in steps of this many rpm
    private static final int RPM_PER_REGISTER = 20;

    private final int port;
    private final int[] types;
    private volatile double speed = 1.0;
    private volatile boolean verbose;
    private volatile boolean closed;
    private ServerSocket server;
    private final List<Socket> clients = new CopyOnWriteArrayList<>();
    private final List<Integer> events = new ArrayList<>();

    // the stand's state
    private long lastNanos = System.nanoTime();
    private double clock;                       // stand seconds since start
    private double pressure;                    // bar
    private int pressureSet;                    // bar
    private int pressureMode = 2;               // 1 manual (DRV duty), 2 held, 3 only while running
    private int sensorType = 100;
    private int sensorRange = 18;               // hundreds of bar
    private double drvDutySet;                  // %
    private int drvFrequency = 1000;
    private int power;
    private int slotMask;                       // selected injector positions, 0 = all
    private int workCycles = 100;
    private int frequency = 1000;               // injections per minute
    private int durationUs = 500;
    private int run;                            // 0 idle, 0x20 test, 0x22 warming, 0x23 blowing
    private double remaining;                   // work cycles left
    private boolean injectionStopped;
    private double level;
    private int valves;
    private double valveTime;
    private boolean draining;
    private double tankTemp = 25.0;
    private int heaterSet;
    private int coolerSet;
    private boolean boostPump;
    private boolean engineOn;
    private int engineSet;                      // rpm, set directly (0x66 0x99) or through the register (0x4B)
    private double engineRpm;
    private int wobble;
    private int zmeDuty;
    private int zmeFrequency;
    private double zmeCurrentSet;
    private int eavDuty;
    private int eavFrequency;
    private double eavCurrentSet;
    private double meterCount;
    private double meterStart;
    private int chartLevel;                     // 0 auto, 1..6 fixed
    private final int[] chart = new int[1000];
    private int chartIndex = 1;
    private final int[] errorLog = new int[8];

    public StandStub(int port) {
        this(port, new int[]{3, 3, 3, 3});
    }

    public StandStub(int port, int[] slotTypes) {
        this.port = port;
        this.types = slotTypes.clone();
    }

    /** Stand seconds per real second. */
    public void setSpeed(double speed) {
        synchronized (this) {
            advance();
        }
        this.speed = speed;
    }

    public void start() throws IOException {
        server = new ServerSocket();
        server.bind(new InetSocketAddress(InetAddress.getLoopbackAddress(), port));
        daemon("stand-accept", () -> {
            while (!closed) {
                try {
                    Socket s = server.accept();
                    clients.add(s);
                    daemon("stand-client", () -> serve(s));
                } catch (IOException e) {
                    if (!closed) log("accept: " + e);
                }
            }
        });
        daemon("stand-clock", () -> {
            while (!closed) {
                try {
                    Thread.sleep(20);
                } catch (InterruptedException e) {
                    return;
                }
                int[] out;
                synchronized (this) {
                    advance();
                    out = events.stream().mapToInt(Integer::intValue).toArray();
                    events.clear();
                }
                for (int e : out) {
                    for (Socket s : clients) send(s, new int[]{e}, null);
                }
            }
        });
    }

    public int getPort() {
        return server.getLocalPort();
    }

    @Override
    public void close() {
        closed = true;
        try {
            if (server != null) server.close();
        } catch (IOException ignored) {
        }
        for (Socket s : clients) {
            try {
                s.close();
            } catch (IOException ignored) {
            }
        }
    }

    public static void main(String[] args) throws Exception {
        int[] t = {3, 3, 3, 3};
        if (args.length > 1) {
            String[] p = args[1].split(",");
            for (int i = 0; i < 4 && i < p.length; i++) t[i] = Integer.parseInt(p[i].trim());
        }
        StandStub stub = new StandStub(args.length > 0 ? Integer.parseInt(args[0]) : 0, t);
        if (args.length > 2) stub.setSpeed(Double.parseDouble(args[2]));
        stub.verbose = true;
        stub.start();
        System.out.println("Stand stand-in listening on 127.0.0.1:" + stub.getPort() + " (LAST_PORT = 127.0.0.1:" + stub.getPort() + ")");
        Thread.currentThread().join();
    }

    private static void daemon(String name, Runnable r) {
        Thread t = new Thread(r, name);
        t.setDaemon(true);
        t.start();
    }

    private void serve(Socket s) {
        try (s) {
            s.setTcpNoDelay(true);
            InputStream in = s.getInputStream();
            List<Integer> buf = new ArrayList<>();
            byte[] chunk = new byte[1024];
            int n;
            while ((n = in.read(chunk)) > 0) {
                for (int i = 0; i < n; i++) buf.add(chunk[i] & 0xFF);
                while (!buf.isEmpty()) {
                    int len = frameLength(buf.get(0));
                    if (len == 0) {
                        log("skipped unknown byte " + hex(new int[]{buf.remove(0)}));
                        continue;
                    }
                    if (buf.size() < len) break;
                    int[] frame = new int[len];
                    for (int i = 0; i < len; i++) frame[i] = buf.remove(0);
                    int[] reply;
                    synchronized (this) {
                        reply = answer(frame);
                    }
                    if (reply != null) send(s, reply, frame);
                    else log("<- " + hex(frame));
                }
            }
        } catch (IOException e) {
            if (!closed) log("connection: " + e);
        } finally {
            clients.remove(s);
        }
    }

    private void send(Socket s, int[] reply, int[] request) {
        byte[] b = new byte[reply.length];
        for (int i = 0; i < b.length; i++) b[i] = (byte) reply[i];
        try {
            synchronized (s) {
                OutputStream out = s.getOutputStream();
                out.write(b);
                out.flush();
            }
            log(request == null ? "-> " + hex(reply) + " (by itself)" : "<- " + hex(request) + "  -> " + hex(reply));
        } catch (IOException e) {
            log("write: " + e);
        }
    }

    /** Length of a request by its first byte; 0 for a byte that starts no request. */
    static int frameLength(int b) {
        switch (b) {
            case 0x01: case 0x02: case 0x03: case 0x04: case 0x10: case 0x12: case 0x16: case 0x1B:
            case 0x20: case 0x21: case 0x22: case 0x23: case 0x26: case 0x27: case 0x28: case 0x2F:
            case 0x31: case 0x32: case 0x34: case 0x35: case 0x36: case 0x37: case 0x38: case 0x39:
            case 0x3B: case 0x3D: case 0x3E: case 0x3F:
                return 1;
            case 0x41: case 0x42: case 0x43: case 0x44: case 0x46: case 0x4A: case 0x4B: case 0x52:
            case 0x53: case 0x54: case 0x55: case 0x56: case 0x57: case 0x5D:
                return 2;
            case 0x6C:
                return 4;
            case 0x66: case 0x68:
                return 5;
            case 0x60: case 0x61:
                return 10;
            default:
                return 0;
        }
    }

    /** The reply to one request, or null when the reply comes later by itself (drain). */
    private int[] answer(int[] f) {
        advance();
        int c = f[0];
        int s = f.length > 1 ? f[1] : 0;
        switch (c) {
            case 0x12: return r(0x19);
            case 0x10: return r(0x70, 1, 0, 15, 3, 17, 0);       // firmware 1.0 of 2017-03-15
            case 0x2F:
                run = 0;
                engineOn = false;
                boostPump = false;
                valves = 0;
                draining = false;
                logError(151);
                return r(0x10);
            case 0x3F:
                return r(0x6F, 0, errorLog[0], errorLog[1], errorLog[2], errorLog[3], errorLog[4], errorLog[5], errorLog[6], errorLog[7], 0);
            case 0x01: case 0x02: case 0x03: case 0x04: return r(ACK);
            case 0x16:
                draining = true;
                return null;
            case 0x20: return begin(0x20, workCycles);
            case 0x22: return begin(0x22, WARMING_CYCLES);
            case 0x23: return begin(0x23, WARMING_CYCLES);
            case 0x21:
                run = 0;
                return r(0x24);
            case 0x26:
                engineOn = true;
                return r(0x27);
            case 0x28:                                              // engine stop ends a running test too
                engineOn = false;
                run = 0;
                return r(0x29);
            case 0x27: return r(0x42, power & 0xFF);
            case 0x31: {
                int mask = 0;
                for (int i = 0; i < 4; i++) if (types[i] != 0) mask |= 1 << i;
                return r(0x40, mask);
            }
            case 0x32: {
                int l = (int) Math.round(level), rest = (int) Math.ceil(remaining);
                return r(0x60, l >> 8, l & 0xFF, Math.min(rest / 50, 255), rest % 50);
            }
            case 0x1B: {
                int l = (int) Math.round(level), t = (int) Math.min(valveTime * 250, 255 * 250 + 249);
                return r(0x79, 0, l >> 8, l & 0xFF, t / 250, t % 250, 0);
            }
            case 0x34: return r(0x48, temp(tankTemp));
            case 0x39: return r(0x47, temp(tankTemp));
            case 0x35: case 0x36: case 0x37: case 0x38:
                return r(0x49 + c - 0x35, types[c - 0x35] != 0 ? temp(tankTemp) : 0xAA);
            case 0x3B: {
                int[] a = new int[18];
                a[0] = 0x67;
                for (int i = 0; i < 8; i++) {
                    int v = i < 4 ? INDUCTANCE[types[i]] : RESISTANCE[types[i - 4]];
                    a[1 + 2 * i] = v >> 8;
                    a[2 + 2 * i] = v & 0xFF;
                }
                return a;
            }
            case 0x3D: {
                int p = reportedPressure();
                return r(0x66, p >> 8, p & 0xFF);
            }
            case 0x3E: return r(0x6B, 0, types[0], types[1], types[2], types[3], 0);
            case 0x41: slotMask = s; return r(ACK);
            case 0x42: case 0x52: case 0x53: return r(ACK);
            case 0x43: workCycles = pick(WORK_CYCLES, s, workCycles); return r(ACK);
            case 0x44: frequency = pick(FREQUENCIES, s, frequency); return r(ACK);
            case 0x46: pressureSet = s * 10; return r(ACK);
            case 0x4A: power = s; return r(ACK);
            case 0x4B: engineSet = s * RPM_PER_REGISTER; return r(ACK);
            case 0x5D: drvDutySet = Math.min(100.0, s * 0.4); return r(ACK);
            case 0x6C: durationUs = ((f[1] << 8) + f[2]) * 5; return r(ACK);
            case 0x60: return r(ACK);
            case 0x61:
                pressureSet = f[1] * 10;
                durationUs = ((f[2] << 8) + f[3]) * 5;
                workCycles = pick(WORK_CYCLES, f[5], workCycles);
                return r(ACK);
            case 0x54: return chartCommand(s);
            case 0x55: return meterCommand(s);
            case 0x56: return commandV(s);
            case 0x57: return commandW(s);
            case 0x66: return settingF(s, (f[2] << 8) + f[3], f[2], f[3]);
            case 0x68:
                if (s != 0x41) return error(35);
                if (valves == 0 && (f[2] | f[3]) != 0) valveTime = 0;
                valves = f[2] | f[3];
                return r(ACK);
            default:
                return null;
        }
    }

    private int[] begin(int what, int cycles) {
        run = what;
        remaining = cycles;
        injectionStopped = false;
        return r(0x23);
    }

    private int[] commandV(int s) {
        switch (s) {
            case 0x56: return standState();
            case 0x96: return r(0x46, controllerBits());
            case 0x1D: return r(0x72, 0x1D, sensorType, sensorRange, 0x13);
            case 0x35: {
                int bip = 250 + (int) (pressure / 10);
                return r(0x72, 0x35, bip >> 8, bip & 0xFF, 0x13);
            }
            case 0x01: case 0x02: case 0x03: pressureMode = s; return r(ACK);
            case 0x11: case 0x12: case 0x13: case 0x14: case 0x15: case 0x16: case 0x17:
                sensorRange = SENSOR_RANGES[s - 0x11] / 100;
                return r(ACK);
            case 0x21: injectionStopped = true; return r(ACK);
            case 0x8A: case 0x8B: boostPump = s == 0x8A; return r(ACK);
            case 0x8C: case 0x8D: engineOn = s == 0x8C; return r(ACK);
            case 0x41: case 0x42: case 0x43: case 0x44:             // air gap
            case 0x51: case 0x52: case 0x53: case 0x54:             // lock-up, venturi valves
            case 0x81: case 0x82: case 0x83:                        // feed mode
                return r(ACK);
            default: return error(34);
        }
    }

    private int[] commandW(int s) {
        switch (s) {
            case 0x56: return standState();
            case 0x61: return r72(s, (int) Math.round(drvDuty() * 10));
            case 0x62: return r72(s, drvFrequency);
            case 0x63: {
                int a = (int) Math.round(drvDuty() * 2.5);              // 100 % -> 2.50 A
                return r(0x72, s, a / 100, a % 100, 0x13);
            }
            case 0x71: return r(0x72, s, zmeDuty, eavDuty, 0x13);
            case 0x72: return r72(s, zmeFrequency);
            case 0x73: return r72(s, (int) Math.round((zmeCurrentSet > 0 ? zmeCurrentSet : zmeDuty * 0.02) / 0.05));
            case 0x81: return r(0x72, s, 0, eavDuty, 0x13);
            case 0x82: return r72(s, eavFrequency);
            case 0x83: return r72(s, (int) Math.round((eavCurrentSet > 0 ? eavCurrentSet : eavDuty / 255.0 * 1.5) / 0.0125));
            case 0xB1: return r72(s, engineRpm < 1 ? 0 : (int) Math.round(20000.0 / engineRpm * 4));     // ms for 120 deg
            case 0xB2: return r72(s, engineRpm < 1 ? 0 : (int) Math.round(60000.0 / 360 / engineRpm * 256)); // ms for 1 deg
            case 0xB3: case 0xC3: {
                int p = engineRpm < 10 ? 0 : (int) Math.round(60e6 / engineRpm) + (wobble++ % 3) - 1;   // period in us
                return r(0x72, p >> 16, (p >> 8) & 0xFF, p & 0xFF, 0x13);
            }
            case 0x97: return r(0x72, s, 0, Math.min(255, Math.round(engineSet / (float) RPM_PER_REGISTER)), 0x13);
            case 0x98: return r(0x72, s, heaterSet, coolerSet, 0x13);
            case 0x00: case 0x01: case 0x02: case 0x03:             // pump type
            case 0x04: case 0x05: case 0x06: case 0x07:             // HP0 plungers
            case 0x20: case 0x21:                                   // HP0 pulses
            case 0x12: case 0x24:                                   // boost PWM voltage
            case 0x31: case 0x32:                                   // frequency changer
            case 0x42: case 0x4E: case 0x54:                        // test mode
            case 0x4C: case 0x52:                                   // rotation
                return r(ACK);
            default: return error(34);
        }
    }

    private int[] settingF(int s, int v, int hi, int lo) {
        switch (s) {
            case 0x1D: sensorType = hi; sensorRange = lo; break;
            case 0x44: frequency = v; break;
            case 0x61: drvDutySet = Math.min(100.0, v * 100.0 / 1023); break;
            case 0x62: drvFrequency = v; break;
            case 0x71: zmeDuty = lo; break;
            case 0x72: zmeFrequency = v; break;
            case 0x73: zmeCurrentSet = hi + lo / 100.0; break;
            case 0x81: eavDuty = lo; break;
            case 0x82: eavFrequency = v; break;
            case 0x83: eavCurrentSet = hi + lo / 100.0; break;
            case 0x98: heaterSet = hi; coolerSet = lo; break;
            case 0x99: engineSet = v; break;
            default: break;                                         // 51, 9A, BA, BB: nothing reported back
        }
        return r(ACK);
    }

    private int[] chartCommand(int s) {
        if (s >= 0x01 && s <= 0x32) {
            int[] a = new int[22];
            a[0] = 0x64;
            for (int i = 0; i < 20; i++) a[1 + i] = chart[(s - 1) * 20 + i];
            a[21] = 0x13;
            return a;
        }
        if (s >= 0x40 && s <= 0x46) chartLevel = s - 0x40;
        if (s == 0x4B) return r(0x54, chartIndex);
        if (s == 0x66) capture();
        return r(ACK);
    }

    /** 1000 samples at 1 kHz of the pressure with the ripple of the pump or the injections. */
    private void capture() {
        double hz = engineRpm >= 1 ? engineRpm / 60 : frequency / 60.0;
        double[] p = new double[chart.length];
        double min = Double.MAX_VALUE;
        for (int i = 0; i < p.length; i++) {
            p[i] = pressure * (1 + 0.02 * Math.sin(2 * Math.PI * hz * i / 1000));
            min = Math.min(min, p[i]);
        }
        chartIndex = chartLevel > 0 ? chartLevel : Math.max(1, Math.min(7, (int) ((min + 200) / 2.25 / 128) + 1));
        for (int i = 0; i < p.length; i++) {
            int x = (int) Math.round((p[i] + 200) / 2.25) - (chartIndex - 1) * 128;
            chart[i] = Math.max(0, Math.min(255, x));
        }
    }

    private int[] meterCommand(int s) {
        if (s == 0x22) {
            int n = (int) meterCount & 0xFFFF;
            return r(0x68, n >> 8, n & 0xFF, 0x13);
        }
        if (s == 0x32) {
            int t = (int) Math.min((clock - meterStart) * 250, 255 * 250 + 249);
            return r(0x6A, t / 250, t % 250, 0x13);
        }
        meterCount = 0;
        meterStart = clock;
        return r(ACK);
    }

    private int[] standState() {
        int p = reportedPressure(), d = (int) Math.round(drvDuty() * 10);
        return r(0x6A, p >> 8, p & 0xFF, d >> 8, d & 0xFF, power & 0xFF, run != 0 ? 0x02 : 0, controllerBits(), temp(tankTemp), 0x13);
    }

    private int controllerBits() {
        return (tankTemp < heaterSet ? 0x01 : 0) | (coolerSet > 0 && tankTemp > coolerSet ? 0x02 : 0)
                | (boostPump ? 0x28 : 0) | (draining ? 0x40 : 0);
    }

    private int reportedPressure() {
        return (int) Math.round(Math.max(0, Math.min(pressure, sensorRange * 100)));
    }

    private double targetPressure() {
        if (pressureMode == 1) return drvDutySet * sensorRange;          // % of the sensor range
        return pressureMode == 3 && run == 0 ? 0 : pressureSet;
    }

    private double drvDuty() {
        if (pressureMode == 1) return drvDutySet;
        return pressure < 1 ? 0 : Math.min(100.0, 15 + 70 * pressure / (sensorRange * 100));
    }

    /** Tank level units per work cycle: 0.04 per mm3 delivered by each injecting slot. */
    private double levelPerCycle() {
        int n = 0;
        for (int i = 0; i < 4; i++) {
            if (types[i] >= 1 && types[i] <= 4 && (slotMask == 0 || (slotMask >> i & 1) == 1)) n++;
        }
        return n * 0.04 * durationUs * Math.sqrt(pressure) / 1000;
    }

    /** Moves the state on by the stand time passed since the last call. */
    private void advance() {
        long now = System.nanoTime();
        double dt = (now - lastNanos) / 1e9 * speed;
        lastNanos = now;
        clock += dt;
        pressure += (targetPressure() - pressure) * (1 - Math.exp(-dt / 0.5));
        double rpmTarget = engineOn ? engineSet : 0;
        engineRpm += Math.max(-2000 * dt, Math.min(2000 * dt, rpmTarget - engineRpm));
        meterCount += engineRpm / 3 * dt;
        if (run != 0) {
            double cycles = Math.min(remaining, frequency / 60.0 * dt);
            remaining -= cycles;
            if (!injectionStopped) level += cycles * levelPerCycle();
            if (remaining <= 0) {
                remaining = 0;
                run = 0;
                events.add(0x24);
            }
        }
        if (valves != 0) {
            level += 8 * Integer.bitCount(valves) * dt;
            valveTime += dt;
        }
        if (draining) {
            level -= 200 * dt;
            if (level <= 0) {
                level = 0;
                draining = false;
                events.add(0x1C);
            }
        }
        level = Math.min(level, 1023);
        if (tankTemp < heaterSet) tankTemp += 0.3 * dt;
        else if (coolerSet > 0 && tankTemp > coolerSet) tankTemp -= 0.3 * dt;
        else if (run != 0) tankTemp += 0.05 * dt;
    }

    private int[] error(int code) {
        logError(code);
        return r(0x1F);
    }

    private void logError(int code) {
        System.arraycopy(errorLog, 0, errorLog, 1, errorLog.length - 1);
        errorLog[0] = code;
    }

    private static int pick(int[] values, int oneBased, int old) {
        return oneBased >= 1 && oneBased <= values.length ? values[oneBased - 1] : old;
    }

    private static int temp(double t) {
        return Math.max(0, Math.min(0xA9, (int) Math.round(t * 2)));
    }

    private static int[] r72(int sub, int v) {
        return r(0x72, sub, (v >> 8) & 0xFF, v & 0xFF, 0x13);
    }

    private static int[] r(int... bytes) {
        return bytes;
    }

    private static String hex(int[] a) {
        StringBuilder sb = new StringBuilder();
        for (int v : a) sb.append(String.format("%02X ", v & 0xFF));
        return sb.toString().trim();
    }

    private void log(String s) {
        if (verbose) System.out.println(s);
    }
}

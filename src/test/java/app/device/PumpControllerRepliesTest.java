/*
 * Runs a PumpController against a loopback ServerSocket thread whose replies each test scripts, to
 * check how replies are matched to the requests still pending. start() launches that thread,
 * points LAST_PORT at its port, starts the controller suspended and waits until run() has read the
 * port and the link check passes. stop() shuts the controller, its port and the server socket down
 * after each test.
 */
package app.device;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.function.Function;

import org.junit.After;
import org.junit.Test;

import app.DatabaseManager2;

/**
 * How the reader pairs replies with the requests still pending, against a stand that answers as
 * each test scripts it (a request's reply, or nothing).
 */
public class PumpControllerRepliesTest {

    private ServerSocket server;
    private PumpController device;

    /** Starts the controller on a loopback stand that answers each frame with script(frame), null = no answer. */
    private void start(Function<String, int[]> script) throws Exception {
        // Port 0 takes a free port, and the backlog of 1 is enough for the single controller
        // connection.
        server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
        Thread stand = new Thread(() -> {
            try (Socket s = server.accept(); InputStream in = s.getInputStream(); OutputStream out = s.getOutputStream()) {
                for (int b; (b = in.read()) >= 0; ) {
                    // Bytes 0x46 and 0x56 open two-byte frames, so the next byte is read and both
                    // are printed as hex pairs such as "56 56". Any other byte is a one-byte frame
                    // such as "12".
                    String frame = b == 0x46 || b == 0x56 ? String.format("%02X %02X", b, in.read()) : String.format("%02X", b);
                    int[] reply = script.apply(frame);
                    // A null reply writes nothing, which leaves that request unanswered.
                    for (int i = 0; reply != null && i < reply.length; i++) out.write(reply[i]);
                    out.flush();
                }
            } catch (IOException ignored) {
            }
        }, "stand");
        // Daemon, so it cannot keep the JVM alive, and its loop ends once the controller closes
        // its end and read returns -1 or throws.
        stand.setDaemon(true);
        stand.start();
        DatabaseManager2.setSetting("LAST_PORT", "127.0.0.1:" + server.getLocalPort());
        device = new PumpController();
        device.setSuspended(true);
        device.start();
        while (device.label == null || device.label.isEmpty()) Thread.sleep(10);   // run() loads LAST_PORT
        assertTrue(device.checkStandConnection());
    }

    @After
    public void stop() throws IOException {
        device.shutdown();
        device.closePort();
        server.close();
    }

    @Test(timeout = 20000)
    public void ackIsNotTakenByAQueryThatGotNoReply() throws Exception {
        // Frame 12 gets 19 and any 46 frame gets 11, while the 56 56 sent first stays pending with
        // no reply, and setPressure must still take the 11 as its own.
        start(frame -> frame.equals("12") ? new int[]{0x19} : frame.startsWith("46") ? new int[]{0x11} : null);
        device.sender.send(new int[]{0x56, 0x56});   // state query, never answered
        assertTrue(device.setPressure(500));
    }

    @Test(timeout = 10000)
    public void timedOutQueryDropsOnlyItsOwnPendingEntry() throws Exception {
        // A one-element array lets the lambda count the 56 56 polls: the first poll (count 0) gets
        // no reply, and later ones get the 11-byte reply ending in 1C.
        int[] polls = {0};
        start(frame -> frame.equals("12") ? new int[]{0x19}
                : frame.equals("56 56") && polls[0]++ > 0 ? new int[]{0x6a, 0, 0, 0, 0, 0, 0, 0x40, 50, 0x13, 0x1c}
                : null);
        // the first state poll times out while the drain command still waits for its 0x1C
        assertTrue(device.drainLiquid());
    }

    @Test(timeout = 20000)
    public void stopAcknowledgedAtOnceAndReportedByTheStateLaterSucceeds() throws Exception {
        start(frame -> frame.equals("12") ? new int[]{0x19} : frame.equals("21") ? new int[]{0x1B}
                : frame.equals("56 56") ? new int[]{0x6a, 0, 0, 0, 0, 0, 0, 0, 50, 0x13} : null);
        assertTrue(device.stopTest());
    }

    @Test(timeout = 20000)
    public void aLaterErrorRequestWaitsForItsOwnReply() throws Exception {
        // Only the first 3F frame is answered, so the first requestLastErrors succeeds and the
        // second must give false instead of taking an earlier reply.
        int[] asked = {0};
        start(frame -> frame.equals("12") ? new int[]{0x19}
                : frame.equals("3F") && asked[0]++ == 0 ? new int[]{0x6F, 0, 1, 0, 0, 0, 0, 0, 0, 0, 0} : null);
        assertTrue(device.requestLastErrors());
        assertFalse("the second request gets no reply", device.requestLastErrors());
    }
}

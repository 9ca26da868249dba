/*
 * Exercises one PumpController shared by all tests, started once against a StandStub on a free
 * port and shut down after the class. Every PropertyChangeEvent the controller fires is collected
 * in events. fired() then checks that one with the given property name and new value was seen, so
 * a check holds whichever test caused the event.
 */
package app.device;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.beans.PropertyChangeEvent;
import java.sql.Connection;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import app.DatabaseManager2;
import stand.StandStub;

/**
 * The controller's jobs against the stand-in, with the controller made and started as the
 * programs do it: LAST_PORT in tb_setting, new PumpController(), setSuspended(true), start().
 */
public class PumpControllerTest {

    private static StandStub stand;
    private static PumpController device;
    private static Connection db;
    /**
     * CopyOnWriteArrayList, so events added while fired() streams over the list cannot break the
     * iteration.
     */
    private static final List<PropertyChangeEvent> events = new CopyOnWriteArrayList<>();

    @BeforeClass
    public static void startController() throws Exception {
        stand = new StandStub(0);
        stand.start();
        DatabaseManager2.setSetting("LAST_PORT", "127.0.0.1:" + stand.getPort());
        db = DatabaseManager2.getConnection();
        device = new PumpController();
        device.addListener(events::add);
        device.setSuspended(true);
        device.start();
        while (device.label == null || device.label.isEmpty()) Thread.sleep(10);   // run() loads LAST_PORT
    }

    @AfterClass
    public static void stopController() {
        device.shutdown();
        device.closePort();
        stand.close();
    }

    /**
     * value.equals decides the match, so for the int[] channelMap the event must carry the very
     * same array object, not equal contents.
     */
    private static boolean fired(String name, Object value) {
        return events.stream().anyMatch(e -> e.getPropertyName().equals(name) && value.equals(e.getNewValue()));
    }

    @Test
    public void linkToTheStandAnswersAndGivesTheFirmwareDate() throws Exception {
        assertFalse("the constructor keeps the settings connection open", db.isClosed());
        assertTrue(device.checkStandConnection());
        assertTrue(fired("checkStand", true));
        device.readVersion();
        // The timestamp is compared as a plain number, with 20161101000 as the lowest value
        // accepted.
        assertTrue(device.getTimestamp() >= 20161101000L);
    }

    @Test
    public void stateAndSensorQueriesDecodeTheReplies() {
        assertTrue(device.queryStandState());
        assertTrue(fired("temperatureTank", device.heaterTemp));
        assertTrue(device.requestPressure());
        // The pressure reply must decode to channel values 100 and 18.
        assertArrayEquals(new int[]{100, 18}, device.channelMap);
        assertTrue(fired("pressureSensor", device.channelMap));
    }

    @Test
    public void settingIsAcknowledged() {
        assertTrue(device.setPressure(500));
        assertTrue(fired("testPressure", 500));
    }

    @Test
    public void testStartsAndStops() {
        assertTrue(device.startTest(new StringBuilder()));
        // pressure holds 35 after startTest and 36 after stopTest, and each value is also fired as
        // testState.
        assertEquals(35, device.pressure);
        assertTrue(fired("testState", 35));
        assertTrue(device.stopTest());
        assertEquals(36, device.pressure);
        assertTrue(fired("testState", 36));
    }
}

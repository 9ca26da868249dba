/*
 * Drives the FrMainManual frame end to end from JUnit. startProgram launches a StandStub server,
 * stores its address as the program's ports, starts a daemon that answers message boxes and
 * records their text, then runs main() and captures the shown frame. The tests run in name order
 * and share state: the injector MAN-STAMP created in t02 is reselected and carries the tests of
 * t04 to t10, and t11 switches the program to a second stand. Private fields of the frame, its
 * dialogs and the static monitor are reached by name through reflection. Clicks that may open a
 * modal dialog are posted with invokeLater and the dialog is then found by polling, while state is
 * read or changed with invokeAndWait.
 */
package ui.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Color;
import java.awt.Frame;
import java.awt.Window;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.Socket;
import java.security.Permission;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import javax.swing.AbstractButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JRadioButton;
import javax.swing.JSpinner;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import app.DatabaseManager2;
import app.device.PumpController;
import app.ui.Injector;
import app.ui.SwingHelper;
import app.ui.TestPlan;
import stand.StandStub;
import ui.dialog.FrParamController;
import ui.dialog.ImpulseEditDialog;
import ui.dialog.InjectorDialog;
import ui.dialog.RequisitesDialog;
import ui.firmware.FirmwareDialog;

/**
 * The jobs of the manual injector stand program, started by its main() against the stand-in, each run through
 * the frame's own buttons, menus, dialogs and workers, in the order an operator would.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class FrMainManualTest {

    /**
     * Foreground colour each parameter label must reach in t05 once the stand has echoed the sent
     * value.
     */
    private static final Color OK = Color.green.darker().darker();
    /**
     * Last six digits of the start time in milliseconds, for example a time ending in 4123456
     * gives 123456, so names made by this run differ from rows left in the database by earlier
     * runs.
     */
    private static final String STAMP = Long.toString(System.currentTimeMillis() % 1000000);

    /**
     * Replaced in t11 by the second stand, so the later tests and stop() talk to that one.
     */
    private static StandStub stand;
    private static FrMainManual frame;
    /**
     * Texts of answered message boxes; copy-on-write because the answering thread adds while the
     * test thread reads and clears the list.
     */
    private static final List<String> messages = new CopyOnWriteArrayList<>();
    /**
     * Volatile so the answering thread sees stop() clear it and ends its loop.
     */
    private static volatile boolean answering = true;

    /**
     * Stores the stand's address as NETWORK_PORT and LAST_PORT and clears TXT_INJECTOR, the
     * setting t99 shows holding the filter text. Answering starts before main() so boxes shown
     * during start-up do not block.
     */
    @BeforeClass
    public static void startProgram() throws Exception {
        stand = new StandStub(0);
        stand.setSpeed(40);
        stand.start();
        DatabaseManager2.setSetting("NETWORK_PORT", "127.0.0.1:" + stand.getPort());
        DatabaseManager2.setSetting("LAST_PORT", "127.0.0.1:" + stand.getPort());
        DatabaseManager2.setSetting("TXT_INJECTOR", "");
        startAnswering();

        FrMainManual.main(new String[0]);
        // The frame may appear after main() returns, so it is polled for up to 30 s.
        waitFor(() -> shown() != null, 30000);
        onEdt(() -> frame = shown());   // read on the event thread, after its constructor
    }

    @AfterClass
    public static void stop() throws Exception {
        // Ends the answering loop, then closes the current stand, which after t11 is the second
        // one.
        answering = false;
        stand.close();
        onEdt(frame::dispose);
    }

    @Test
    public void t01_startShowsWhatTheStandReports() throws Exception {
        // The title must carry the program version in parentheses and end with a number of eight
        // digits, a point and three digits.
        assertTrue(frame.getTitle(), frame.getTitle().contains("(" + SwingHelper.getVersionString() + ")"));
        assertTrue(frame.getTitle(), frame.getTitle().matches(".*\\) \\d{8}\\.\\d{3}"));
        // Waits until both the stand and port radio buttons are selected; the port button's text
        // must then be the address stored in startProgram.
        waitFor(() -> this.<JRadioButton>get("standRadio").isSelected() && this.<JRadioButton>get("portRadio").isSelected(), 20000);
        assertEquals("127.0.0.1:" + stand.getPort(), this.<JRadioButton>get("portRadio").getText());

        // the gauges show the status frame that the stand answers, read beside the program
        waitFor(() -> {
            // Each poll reads a fresh status reply over its own connection and compares it with
            // the gauges: temperature is byte 8 halved, duty is bytes 3 and 4 as a big-endian
            // value in tenths, pressure is bytes 1 and 2 within 0.5, and power is byte 5 in volts,
            // or dashes when it is zero. For example, bytes 3 and 4 of 1 and 44 give (256 + 44) /
            // 10 = 30.0.
            int[] status = standStatus();
            return label(get("temperatureTank")).startsWith(String.format("%1$,.1f", status[8] / 2.0))
                && ((Number) field(get("dutyDrv"), "value")).doubleValue() == ((status[3] << 8) + status[4]) / 10.0
                && Math.abs(gaugeValue() - ((status[1] << 8) + status[2])) < 0.5
                && label(get("powerGauge")).equals(status[5] > 0 ? String.format("%1$,.0f V", (double) status[5]) : "- - -");
        }, 30000);
        // Once the gauges agree, stateLabel must hold exactly the expected literal.
        assertEquals("\u043e\u043a\u043e\u043d\u0447\u0435\u043d", this.<JLabel>get("stateLabel").getText());
    }

    @Test
    public void t02_addAndEditUserInjector() throws Exception {
        // Posted with invokeLater because the click opens a modal dialog and invokeAndWait would
        // not return until the dialog closed; window() then polls for it.
        later(() -> this.<AbstractButton>get("addInjectorButton").doClick());
        InjectorDialog add = window(InjectorDialog.class);
        // Dialog fields are private, so they are reached by name through field() and changed on
        // the event thread.
        onEdt(() -> ((JTextField) field(add, "nameField")).setText("MAN-" + STAMP));
        later(() -> ((AbstractButton) field(add, "saveButton")).doClick());
        waitFor(() -> !add.isShowing(), 10000);
        // Saving must also select the new injector in the list, and exactly one database row must
        // carry its name.
        waitFor(() -> selected() != null && selected().getName().equals("MAN-" + STAMP), 10000);
        assertEquals(1, count("SELECT COUNT(*) FROM tb_injector WHERE injector_name = ?", "MAN-" + STAMP));

        // double click on the user injector opens it for editing
        JList list = get("injectorList");
        // A MOUSE_CLICKED event with a click count of 2 at (5, 5) is delivered straight to the
        // list and stands for a double click.
        later(() -> list.dispatchEvent(new MouseEvent(list, MouseEvent.MOUSE_CLICKED, System.currentTimeMillis(), 0, 5, 5, 2, false)));
        InjectorDialog edit = window(InjectorDialog.class);
        onEdt(() -> ((JTextField) field(edit, "noteField")).setText("note " + STAMP));
        later(() -> ((AbstractButton) field(edit, "saveButton")).doClick());
        waitFor(() -> !edit.isShowing(), 10000);
        // The edit must update the same row rather than add one: the single row with the name now
        // has the new description.
        assertEquals(1, count("SELECT COUNT(*) FROM tb_injector WHERE injector_name = ? AND description = ?", "MAN-" + STAMP, "note " + STAMP));
    }

    @Test
    public void t03_filterAndDeleteUserInjector() throws Exception {
        // Saved straight through Injector.save() with type 1, power 12 and open type 10, so only
        // the deletion goes through the frame.
        Injector other = new Injector();
        other.setName("DEL-" + STAMP);
        other.setInjectorType(1);
        other.setPower(12);
        other.setOpenTypeID(10);
        assertTrue(other.save());

        // The filter narrows the list to this one injector, which becomes the selection the delete
        // button acts on.
        filter("DEL-" + STAMP);
        JList list = get("injectorList");
        assertEquals(1, list.getModel().getSize());
        assertEquals("DEL-" + STAMP, selected().getName());
        later(() -> this.<AbstractButton>get("deleteInjectorButton").doClick());
        // Deletion must empty the filtered list and remove the database row.
        waitFor(() -> list.getModel().getSize() == 0, 10000);
        assertEquals(0, count("SELECT COUNT(*) FROM tb_injector WHERE injector_name = ?", "DEL-" + STAMP));

        // Reselects the injector from t02, which the following tests build on.
        filter("MAN-" + STAMP);
        assertEquals(1, list.getModel().getSize());
        assertEquals("MAN-" + STAMP, selected().getName());
        // an injector without tests sends nothing, yet the stand's polling resumes
        settingsSent();
        waitFor(() -> monitor().paused, 20000);
    }

    @Test
    public void t04_addEditDeleteTestsOfTheInjector() throws Exception {
        // EM is entered with pressure 1203 and duration 42, so the values it stores differ from
        // the ones typed.
        addTest("LT " + STAMP, "1000", "700");
        addTest("EM " + STAMP, "1203", "42");
        JTable table = get("testTable");
        assertEquals(2, table.getRowCount());
        TestPlan em = TestPlan.data.get(1);
        // the dialog keeps the rules of the table: pressure up to x10, time at least 100 and x5
        assertEquals(Integer.valueOf(1210), em.getPressure());
        assertEquals(Integer.valueOf(100), em.getDuration());
        assertEquals(1, count("SELECT COUNT(*) FROM tb_test WHERE test_name = ? AND pressure = 1210", "EM " + STAMP));

        // Enter on a test of a user injector opens it for editing
        onEdt(() -> table.getSelectionModel().setSelectionInterval(1, 1));
        // A KEY_PRESSED Enter event is delivered straight to the table while row 1, the EM test,
        // is selected.
        later(() -> table.dispatchEvent(new KeyEvent(table, KeyEvent.KEY_PRESSED, System.currentTimeMillis(), 0, KeyEvent.VK_ENTER, '\n')));
        ImpulseEditDialog edit = window(ImpulseEditDialog.class);
        onEdt(() -> ((JSpinner) field(edit, "durationSpinner")).setValue(700));
        later(() -> ((AbstractButton) field(edit, "saveButton")).doClick());
        waitFor(() -> !edit.isShowing(), 10000);
        assertEquals(1, count("SELECT COUNT(*) FROM tb_test WHERE test_name = ? AND duration = 700", "EM " + STAMP));

        // the first test goes
        onEdt(() -> table.getSelectionModel().setSelectionInterval(0, 0));
        // Row 0 is LT, added first; after the deletion only EM is left in TestPlan.data.
        later(() -> this.<AbstractButton>get("deleteTestButton").doClick());
        waitFor(() -> TestPlan.data.size() == 1, 10000);
        assertEquals(0, count("SELECT COUNT(*) FROM tb_test WHERE test_name = ?", "LT " + STAMP));

        // in-table edits change the test in memory, by the same rules
        onEdt(() -> {
            // Columns 2, 3 and 4 take pressure, duration and filling: 1505 becomes 1510, 703
            // becomes 705, and the comma input 12,34 becomes 12.3.
            table.getModel().setValueAt("1505", 0, 2);
            table.getModel().setValueAt("703", 0, 3);
            table.getModel().setValueAt("12,34", 0, 4);
        });
        assertEquals(Integer.valueOf(1510), TestPlan.data.get(0).getPressure());
        assertEquals(Integer.valueOf(705), TestPlan.data.get(0).getDuration());
        assertEquals(Double.valueOf(12.3), TestPlan.data.get(0).getFilling());
        // The row saved by the dialog still has pressure 1210, although memory now holds 1510.
        assertEquals(1, count("SELECT COUNT(*) FROM tb_test WHERE test_name = ? AND pressure = 1210", "EM " + STAMP));
    }

    @Test
    public void t05_parametersAreSentAndEchoed() throws Exception {
        JTable table = get("testTable");
        // Selecting the remaining EM test leads to a delayed send of its settings, which
        // settingsSent() waits out.
        onEdt(() -> table.getSelectionModel().setSelectionInterval(0, 0));
        settingsSent();
        for (String label : new String[]{"manufacturerLabel", "openTypeLabel", "testLabel", "pressureLabel", "durationLabel",
            "frequencyLabel", "jumpFrequencyLabel", "jumpCountLabel", "pressureModeLabel"}) {
            // The nine labels are waited on one after another, up to 30 s each.
            waitFor(() -> OK.equals(this.<JLabel>get(label).getForeground()), 30000);
        }
        // The monitor's max and min values hold the pressure 1510 and duration 705 from t04's
        // table edit.
        assertEquals(Integer.valueOf(1510), monitor().maxValue);
        assertEquals(Integer.valueOf(705), monitor().minValue);
    }

    @Test
    public void t06_startRunsTheTestToItsEnd() throws Exception {
        // Cleared so the completion check below sees only this run's boxes.
        messages.clear();
        // Job rows for this test are counted before the run, so the check after it is relative.
        int jobs = count("SELECT COUNT(*) FROM tb_job WHERE description = ?", "Test EM " + STAMP);
        settingsSent();
        later(() -> this.<AbstractButton>get("startButton").doClick());
        // testTask is null until the start button has created it, hence the null check before
        // isDone().
        waitFor(() -> frame.testTask != null && frame.testTask.isDone(), 60000);
        waitFor(() -> messages.contains("<html><center><b>\u0422\u0435\u0441\u0442\u0438\u0440\u043e\u0432\u0430\u043d\u0438\u0435 \u0437\u0430\u0432\u0435\u0440\u0448\u0435\u043d\u043e!</b></center></html>"), 10000);
        // The run adds two job rows. count() returns the first column, so the next two queries
        // read the state of the second-newest row (1) and of the newest row (0), not a count.
        assertEquals(jobs + 2, count("SELECT COUNT(*) FROM tb_job WHERE description = ?", "Test EM " + STAMP));
        assertEquals(1, count("SELECT state FROM tb_job WHERE description = ? ORDER BY id DESC LIMIT 1 OFFSET 1", "Test EM " + STAMP));
        assertEquals(0, count("SELECT state FROM tb_job WHERE description = ? ORDER BY id DESC LIMIT 1", "Test EM " + STAMP));
        waitFor(() -> this.<AbstractButton>get("startButton").isEnabled(), 20000);
    }

    @Test
    public void t07_stopEndsARunningTest() throws Exception {
        // Speed 1 keeps the test running long enough for stop to interrupt it; the finally block
        // restores 40 for the later tests.
        stand.setSpeed(1);
        try {
            messages.clear();
            settingsSent();
            later(() -> this.<AbstractButton>get("startButton").doClick());
            // Stop is pressed only once the task is running and the monitor reports pressure 35.
            waitFor(() -> frame.testTask != null && !frame.testTask.isDone() && monitor().pressure == 35, 30000);
            later(() -> this.<AbstractButton>get("stopButton").doClick());
            waitFor(() -> frame.testTask.isDone(), 30000);
            waitFor(() -> messages.stream().anyMatch(m -> m.contains("\u0422\u0435\u0441\u0442\u0438\u0440\u043e\u0432\u0430\u043d\u0438\u0435 \u043e\u0441\u0442\u0430\u043d\u043e\u0432\u043b\u0435\u043d\u043e!")), 10000);
            waitFor(() -> this.<AbstractButton>get("stopButton").isEnabled(), 20000);
            // After the stop the monitor must report pressure 36.
            assertEquals(36, monitor().pressure);
        } finally {
            stand.setSpeed(40);
        }
    }

    @Test
    public void t08_isaSweepRunsEachVoltage() throws Exception {
        // The ISA text of this injector must yield two entries in isaCombo, and the sweep must run
        // each.
        selectIsaInjector("ISA-" + STAMP, "0;1+150;-+A;B", "EM ISA");
        assertEquals(2, this.<javax.swing.JComboBox>get("isaCombo").getItemCount());

        messages.clear();
        // Job rows are counted before the sweep, which must add two.
        int jobs = count("SELECT COUNT(*) FROM tb_job WHERE description = ?", "Test ISA EM ISA");
        // in real time each voltage's run outlasts the sweep's time, so the engine stop ends it
        stand.setSpeed(1);
        try {
            later(() -> this.<AbstractButton>get("isaButton").doClick());
            waitFor(() -> messages.contains("<html><center><b>\u0422\u0435\u0441\u0442\u0438\u0440\u043e\u0432\u0430\u043d\u0438\u0435 \u0437\u0430\u0432\u0435\u0440\u0448\u0435\u043d\u043e!</b></center></html>"), 120000);
            assertEquals(jobs + 2, count("SELECT COUNT(*) FROM tb_job WHERE description = ?", "Test ISA EM ISA"));
            // After the sweep, status byte 5, which t01 shows on the power gauge in volts, must
            // read 150, and byte 6 must read 0.
            assertEquals(150, standStatus()[5]);
            assertEquals(0, standStatus()[6]);
            waitFor(() -> this.<AbstractButton>get("startButton").isEnabled(), 10000);
        } finally {
            stand.setSpeed(40);
        }
        // Reselects the t02 injector so the later tests work on it.
        filter("MAN-" + STAMP);
    }

    @Test
    public void t08a_isaVoltageWithAUnitFailsTheSweepAndPollingResumes() throws Exception {
        // Same set-up as t08, but the voltage carries a unit, 150V; the first message box must be
        // the expected error text.
        selectIsaInjector("ISAV-" + STAMP, "0;1+150V;-+A;B", "EM ISAV");
        messages.clear();
        later(() -> this.<AbstractButton>get("isaButton").doClick());
        waitFor(() -> !messages.isEmpty(), 60000);
        assertEquals("<html><center><b>\u041d\u0435\u043f\u0440\u0435\u0434\u0432\u0438\u0434\u0435\u043d\u043d\u0430\u044f \u043e\u0448\u0438\u0431\u043a\u0430 \u0438\u043d\u0442\u0435\u0440\u0444\u0435\u0439\u0441\u0430!</b></center></html>", messages.get(0));
        // The monitor's private autoRestart field must be false after the failure.
        assertFalse((Boolean) field(monitor(), "autoRestart"));
        filter("MAN-" + STAMP);
    }

    @Test
    public void t09_connectionAnalysisAndAirGap() throws Exception {
        messages.clear();
        later(() -> this.<AbstractButton>get("connectionCheckButton").doClick());
        JCheckBox slot1 = get("injector1Check");
        // The connection analysis must report type 3 in slots 1 and 4 and colour slot 1 green.
        waitFor(() -> slot1.getText().equals(PumpController.getInjectorTypeName(3)), 20000);
        assertEquals(PumpController.getInjectorTypeName(3), this.<JCheckBox>get("injector4Check").getText());
        assertEquals(Color.GREEN.darker(), slot1.getForeground());

        onEdt(() -> slot1.setSelected(true));
        // With slot 1 ticked the air-gap run starts; the start button is enabled again when it
        // ends.
        later(() -> this.<AbstractButton>get("airGapButton").doClick());
        waitFor(() -> this.<AbstractButton>get("startButton").isEnabled(), 30000);
        // An empty event-thread task lets events queued by the run finish before the check that no
        // message box was recorded.
        onEdt(() -> { });
        assertTrue(messages.toString(), messages.isEmpty());
    }

    @Test
    public void t10_printWritesTheProtocol() throws Exception {
        filter("MAN-" + STAMP);
        File reports = new File("reports");
        // Null if the reports directory does not exist yet, which the wait below counts as zero
        // files.
        File[] before = reports.listFiles();
        later(() -> this.<AbstractButton>get("printButton").doClick());
        JDialog dialog = window(ui.dialog.ReportDialog.class);
        onEdt(() -> ((JTextField) field(dialog, "serialField1")).setText("SN-" + STAMP));
        later(() -> ((AbstractButton) field(dialog, "okButton")).doClick());
        waitFor(() -> reports.listFiles() != null && reports.listFiles().length > (before == null ? 0 : before.length), 60000);
        // The protocol here is a .docx named after the injector, and exactly one must exist for
        // this run's name.
        File[] docx = reports.listFiles((d, n) -> n.startsWith("MAN-" + STAMP + "-") && n.endsWith(".docx"));
        assertEquals(1, docx.length);
    }

    @Test
    public void t11_connectionParametersPointTheProgramAtAStand() throws Exception {
        // A second stand on its own port; the program is switched to it through the connection
        // dialog.
        StandStub other = new StandStub(0);
        other.setSpeed(40);
        other.start();
        later(() -> this.<AbstractButton>get("setupItem").doClick());
        FrParamController dialog = window(FrParamController.class);
        // The dialog must open with the network option ticked and the current stand's address and
        // port.
        assertTrue(((AbstractButton) field(dialog, "networkCheckBox")).isSelected());
        assertEquals("127.0.0.1", ((JTextField) field(dialog, "ipField")).getText());
        assertEquals(stand.getPort(), ((Number) ((JSpinner) field(dialog, "portSpinner")).getValue()).intValue());
        onEdt(() -> ((JSpinner) field(dialog, "portSpinner")).setValue(other.getPort()));
        later(() -> ((AbstractButton) field(dialog, "applyButton")).doClick());
        waitFor(() -> !dialog.isShowing(), 20000);
        // The old stand is closed only after the dialog has applied and closed, and the field is
        // repointed so later tests and stop() use the new one.
        stand.close();
        stand = other;
        assertEquals("127.0.0.1:" + other.getPort(), DatabaseManager2.getSetting("LAST_PORT"));
        // TEMP_HEATER must read 33 after applying.
        assertEquals("33", DatabaseManager2.getSetting("TEMP_HEATER"));
        waitFor(() -> this.<JRadioButton>get("portRadio").getText().equals("127.0.0.1:" + other.getPort())
            && this.<JRadioButton>get("standRadio").isSelected(), 20000);
        onEdt(() -> { });
        // After reconnecting, the title must again end in the eight-digit and three-digit number.
        assertTrue(frame.getTitle(), frame.getTitle().matches(".*\\) \\d{8}\\.\\d{3}"));
    }

    @Test
    public void t11a_wrongTemperaturesAreRefusedAndNothingIsSaved() throws Exception {
        messages.clear();
        String heater = DatabaseManager2.getSetting("TEMP_HEATER");
        later(() -> this.<AbstractButton>get("setupItem").doClick());
        FrParamController dialog = window(FrParamController.class);
        onEdt(() -> {
            // A heater temperature equal to the cooler one, together with port 1, must make the
            // apply fail with the temperature error box.
            JSpinner cooler = (JSpinner) field(dialog, "coolerTempSpinner");
            ((JSpinner) field(dialog, "heaterTempSpinner")).setValue(cooler.getValue());
            ((JSpinner) field(dialog, "portSpinner")).setValue(1);
        });
        later(() -> ((AbstractButton) field(dialog, "applyButton")).doClick());
        waitFor(() -> messages.contains("\u041d\u0435\u0432\u0435\u0440\u043d\u043e \u0443\u043a\u0430\u0437\u0430\u043d\u043e \u043f\u0430\u0440\u0430\u043c\u0435\u0442\u0440\u044b \u0442\u0435\u043c\u0435\u0440\u0430\u0442\u0443\u0440\u044b!"), 10000);
        onEdt(dialog::dispose);
        // Neither the heater temperature nor the port is stored after the refusal.
        assertEquals(heater, DatabaseManager2.getSetting("TEMP_HEATER"));
        assertEquals("127.0.0.1:" + stand.getPort(), DatabaseManager2.getSetting("LAST_PORT"));
    }

    @Test
    public void t12_fontOrganisationAndTestSettings() throws Exception {
        messages.clear();
        // Choosing size 14 must store it, show a message box and move the selection away from the
        // size-10 item.
        later(() -> this.<AbstractButton>get("fontSize14Item").doClick());
        waitFor(() -> "14".equals(DatabaseManager2.getSetting("DEFAULT_FONT_SIZE")), 10000);
        waitFor(() -> !messages.isEmpty(), 10000);
        assertTrue(this.<AbstractButton>get("fontSize14Item").isSelected());
        assertFalse(this.<AbstractButton>get("fontSize10Item").isSelected());

        later(() -> this.<AbstractButton>get("requisitesItem").doClick());
        RequisitesDialog requisites = window(RequisitesDialog.class);
        onEdt(() -> {
            ((JTextField) field(requisites, "companyField")).setText("Org " + STAMP);
            ((JTextField) field(requisites, "meterField")).setText("Stand " + STAMP);
        });
        later(() -> ((AbstractButton) field(requisites, "applyButton")).doClick());
        waitFor(() -> !requisites.isShowing(), 10000);
        assertEquals("Org " + STAMP, DatabaseManager2.getSetting("COMPANY_NAME"));
        assertEquals("Stand " + STAMP, DatabaseManager2.getSetting("METER_NAME"));

        later(() -> this.<AbstractButton>get("testSettingsItem").doClick());
        // The checkbox is set opposite to the stored flag; applying must store the flipped "0" or
        // "1" and update the frame's freq2000Enabled field.
        FrTestSettings1 settings = window(FrTestSettings1.class);
        boolean freq2000 = "1".equals(DatabaseManager2.getSetting("TEST_SET_FREQUENCY_2000"));
        onEdt(() -> ((JCheckBox) field(settings, "freq2000Box")).setSelected(!freq2000));
        later(() -> ((AbstractButton) field(settings, "applyButton")).doClick());
        waitFor(() -> !settings.isShowing(), 10000);
        // An empty event-thread task lets the apply's pending events run before the frame field is
        // read.
        onEdt(() -> { });
        assertEquals(freq2000 ? "0" : "1", DatabaseManager2.getSetting("TEST_SET_FREQUENCY_2000"));
        assertEquals(!freq2000, field(frame, "freq2000Enabled"));
    }

    @Test
    public void t13_resetControllerReleasePortAndFirmware() throws Exception {
        later(() -> this.<AbstractButton>get("firmwareItem").doClick());
        FirmwareDialog firmware = window(FirmwareDialog.class);
        // The firmware dialog only has to open; it is disposed at once.
        onEdt(firmware::dispose);

        later(() -> this.<AbstractButton>get("resetControllerItem").doClick());
        // An empty event-thread task ensures the reset has been handled before checkStand is read.
        onEdt(() -> { });
        assertTrue(monitor().checkStand);
        // the send that the reset schedules would open the port again
        settingsSent();

        messages.clear();
        later(() -> this.<AbstractButton>get("releasePortItem").doClick());
        // Releasing the port must show its confirmation box and leave the monitor disconnected.
        waitFor(() -> messages.contains("\u041f\u043e\u0440\u0442 \u0437\u0430\u043a\u0440\u044b\u0442!"), 30000);
        assertFalse(monitor().isConnected());
    }

    @Test
    public void t14_gaugeDemosOpen() throws Exception {
        for (Class<?> gauge : new Class<?>[]{ui.gaure.DutyDRV.class, ui.gaure.Power.class, ui.gaure.Pressure0.class,
            ui.gaure.Temperature.class, ui.gaure.TemperaturePump.class, ui.gaure.TemperatureRail.class, ui.gaure.TemperatureTank.class}) {
            // Each gauge class has a main() that shows a demo frame; it is invoked on the event
            // thread, and any reflection failure is rethrown unchecked.
            onEdt(() -> {
                try {
                    gauge.getMethod("main", String[].class).invoke(null, (Object) new String[0]);
                } catch (ReflectiveOperationException e) {
                    throw new IllegalStateException(e);
                }
            });
            JFrame demo = null;
            // The demo is found as a showing JFrame whose content pane is an instance of the gauge
            // class; if several match, the last one in getFrames() is kept.
            for (Frame f : Frame.getFrames()) {
                if (f instanceof JFrame && f.isShowing() && gauge.isInstance(((JFrame) f).getContentPane())) {
                    demo = (JFrame) f;
                }
            }
            assertTrue(gauge.getSimpleName(), demo != null);
            demo.dispose();
        }
    }

    @Test
    public void t99_exitSavesTheWindowStateAndCloses() throws Exception {
        // The filter text MAN is set so the exit can be seen storing it in TXT_INJECTOR.
        filter("MAN");
        settingsSent();
        SecurityManager before = System.getSecurityManager();
        // Makes System.exit(0) in the exit action throw instead of ending the JVM; checkPermission
        // allows everything else, including putting the previous manager back.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission perm) {
            }

            @Override
            public void checkExit(int status) {
                throw new SecurityException("exit " + status);
            }
        });
        try {
            // invokeAndWait wraps the SecurityException from the exit action in an
            // InvocationTargetException, whose cause's message carries the exit code.
            onEdt(() -> this.<AbstractButton>get("exitItem").doClick());
        } catch (java.lang.reflect.InvocationTargetException e) {
            assertEquals("exit 0", e.getCause().getMessage());
        } finally {
            System.setSecurityManager(before);
        }
        // Before exiting, the action must have closed the port and stored the filter text, the
        // frame's extended state and the split pane's divider location.
        assertFalse(monitor().isConnected());
        assertEquals("MAN", DatabaseManager2.getSetting("TXT_INJECTOR"));
        assertEquals(String.valueOf(frame.getExtendedState()), DatabaseManager2.getSetting("FR_MAINMANUAL_ExtendedState"));
        assertEquals(String.valueOf(this.<javax.swing.JSplitPane>get("splitPane").getDividerLocation()), DatabaseManager2.getSetting("splitPaneTest_DividerLocation"));
    }

    // --- helpers

    // a user injector with ISA voltages and one test, selected in the program with its settings sent
    private void selectIsaInjector(String name, String isaText, String testName) throws Exception {
        // Saved with piezo 1, power 140, open type 60 and the given ISA text, along with one test
        // of pressure 1600, duration 700, filling 30.0 and variation 5.0.
        Injector isa = new Injector();
        isa.setName(name);
        isa.setInjectorType(1);
        isa.setPiezo(1);
        isa.setPower(140);
        isa.setOpenTypeID(60);
        isa.setIsa(isaText);
        assertTrue(isa.save());
        TestPlan plan = new TestPlan(isa.getID());
        plan.setName(testName);
        plan.setPressure(1600);
        plan.setDuration(700);
        plan.setFilling(30.0);
        plan.setVariation(5.0);
        assertTrue(plan.save());
        filter(name);
        // Filtering to the new name lists it alone, and its single test must become the selected
        // row before the settings are sent.
        waitFor(() -> this.<JTable>get("testTable").getSelectedRow() == 0, 10000);
        settingsSent();
    }

    private void addTest(String name, String pressure, String duration) throws Exception {
        // Row count before adding, so the wait below knows when TestPlan.data has taken the new
        // test.
        int rows = TestPlan.data.size();
        later(() -> this.<AbstractButton>get("addTestButton").doClick());
        ImpulseEditDialog dialog = window(ImpulseEditDialog.class);
        onEdt(() -> {
            ((JTextField) field(dialog, "nameField")).setText(name);
            ((JSpinner) field(dialog, "pressureSpinner")).setValue(Integer.valueOf(pressure));
            ((JSpinner) field(dialog, "durationSpinner")).setValue(Integer.valueOf(duration));
            ((javax.swing.JFormattedTextField) field(dialog, "fillingField")).setValue(10.04);
            ((javax.swing.JFormattedTextField) field(dialog, "variationField")).setValue(2.0);
        });
        later(() -> ((AbstractButton) field(dialog, "saveButton")).doClick());
        waitFor(() -> !dialog.isShowing(), 10000);
        waitFor(() -> TestPlan.data.size() == rows + 1, 10000);
    }

    // the delayed sending of the test's settings has run: the timer started by pending events has fired,
    // its event has handed sendTest() to the executor, and the executor has finished it
    private void settingsSent() throws Exception {
        onEdt(() -> { });
        waitFor(() -> !this.<javax.swing.Timer>get("sendTimer").isRunning(), 10000);
        onEdt(() -> { });
        java.util.concurrent.CountDownLatch sent = new java.util.concurrent.CountDownLatch(1);
        frame.executor.execute(sent::countDown);
        // Fails the test if the executor has not reached the latch task within 60 s.
        assertTrue(sent.await(60, java.util.concurrent.TimeUnit.SECONDS));
    }

    private void filter(String text) throws Exception {
        JTextField filter = get("filterField");
        onEdt(() -> {
            filter.setText(text);
            // setText fires no key event, so a KEY_RELEASED is delivered to the field for its key
            // listeners; the following empty task lets work they queued on the event thread run.
            filter.dispatchEvent(new KeyEvent(filter, KeyEvent.KEY_RELEASED, System.currentTimeMillis(), 0, KeyEvent.VK_A, 'a'));
        });
        onEdt(() -> { });
    }

    private Injector selected() {
        // Null while nothing is selected, which the waits in t02 allow for.
        return (Injector) this.<JList>get("injectorList").getSelectedValue();
    }

    private static int[] standStatus() {
        // Opens its own connection, separate from the program's, sends the two-byte request and
        // reads a ten-byte reply whose first byte must be 0x6A; the 5 s read timeout turns a
        // silent stand into an IllegalStateException.
        try (Socket socket = new Socket("127.0.0.1", stand.getPort())) {
            socket.setSoTimeout(5000);
            OutputStream out = socket.getOutputStream();
            out.write(new byte[]{0x56, 0x56});
            out.flush();
            InputStream in = socket.getInputStream();
            int[] reply = new int[10];
            for (int i = 0; i < reply.length; i++) {
                reply[i] = in.read();
            }
            assertEquals(0x6A, reply[0]);
            return reply;
        } catch (java.io.IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private double gaugeValue() {
        // The pressure gauge's inner gauge object is handled only through reflection here, so
        // getValue is looked up by name.
        Object radial = field(get("pressureGauge"), "gauge");
        try {
            return ((Number) radial.getClass().getMethod("getValue").invoke(radial)).doubleValue();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String label(Object gauge) {
        return ((JLabel) field(gauge, "valueLabel")).getText();
    }

    /**
     * Binds the args to the placeholders in order, with JDBC indexes starting at 1, and returns
     * the first column of the first row as an int, or -1 when there is no row; it therefore also
     * reads single values such as a job's state.
     */
    private static int count(String sql, Object... args) throws Exception {
        try (PreparedStatement st = DatabaseManager2.getConnection().prepareStatement(sql)) {
            for (int i = 0; i < args.length; i++) {
                st.setObject(i + 1, args[i]);
            }
            try (ResultSet rs = st.executeQuery()) {
                return rs.next() ? rs.getInt(1) : -1;
            }
        }
    }

    private static PumpController monitor() {
        // With a null owner, field() reads a static field of FrMainManual, here its monitor.
        return (PumpController) field(null, "monitor");
    }

    private static FrMainManual shown() {
        // Returns the first showing FrMainManual, or null while none is shown.
        for (Frame f : Frame.getFrames()) {
            if (f instanceof FrMainManual && f.isShowing()) {
                return (FrMainManual) f;
            }
        }
        return null;
    }

    @SuppressWarnings("unchecked")
    private <T> T get(String name) {
        // Unchecked: the caller's target type decides the cast, so a wrong type fails with
        // ClassCastException where the value is used.
        return (T) field(frame, name);
    }

    private static Object field(Object owner, String name) {
        // A null owner means a static field of FrMainManual; otherwise the search starts at the
        // owner's runtime class and climbs through its superclasses, because getDeclaredField sees
        // only a class's own fields. setAccessible opens private fields, and a name found nowhere
        // ends in IllegalArgumentException.
        Class<?> type = owner == null ? FrMainManual.class : owner.getClass();
        while (type != null) {
            try {
                Field f = type.getDeclaredField(name);
                f.setAccessible(true);
                return f.get(owner);
            } catch (NoSuchFieldException e) {
                type = type.getSuperclass();
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
        }
        throw new IllegalArgumentException(name);
    }

    private static <T extends Window> T window(Class<T> type) {
        // Checks every open window each 100 ms for up to 20 s and returns the first showing
        // instance of the type, or fails the test.
        long end = System.currentTimeMillis() + 20000;
        while (System.currentTimeMillis() < end) {
            for (Window w : Window.getWindows()) {
                if (type.isInstance(w) && w.isShowing()) {
                    return type.cast(w);
                }
            }
            sleep(100);
        }
        throw new AssertionError(type.getSimpleName() + " did not open");
    }

    // answers every message box the program shows, as the operator would, and keeps its text
    private static void startAnswering() {
        Thread t = new Thread(() -> {
            while (answering) {
                for (Window w : Window.getWindows()) {
                    // A message box is taken to be a showing JDialog whose first content component
                    // is a JOptionPane.
                    if (w instanceof JDialog && w.isShowing() && ((JDialog) w).getContentPane().getComponentCount() > 0
                        && ((JDialog) w).getContentPane().getComponent(0) instanceof JOptionPane) {
                        JOptionPane pane = (JOptionPane) ((JDialog) w).getContentPane().getComponent(0);
                        // Only unanswered panes are recorded, so a box seen again before its
                        // setValue has run is not added twice; setting OK_OPTION on the event
                        // thread closes it.
                        if (pane.getValue() == JOptionPane.UNINITIALIZED_VALUE) {
                            messages.add(String.valueOf(pane.getMessage()));
                            SwingUtilities.invokeLater(() -> pane.setValue(Integer.valueOf(JOptionPane.OK_OPTION)));
                        }
                    }
                }
                sleep(100);
            }
        });
        // A daemon thread, so it never keeps the JVM alive after the tests.
        t.setDaemon(true);
        t.start();
    }

    private static void later(Runnable r) {
        SwingUtilities.invokeLater(r);
    }

    private static void onEdt(Runnable r) throws Exception {
        // Blocks until the task has run on the event thread; an exception thrown in it comes back
        // as InvocationTargetException, which t99 relies on.
        SwingUtilities.invokeAndWait(r);
    }

    private static void sleep(long ms) {
        try {
            // An interrupt only cuts this sleep short; the polling loops carry on.
            Thread.sleep(ms);
        } catch (InterruptedException ignored) {
        }
    }

    private static void waitFor(BooleanSupplier condition, long ms) {
        long end = System.currentTimeMillis() + ms;
        while (!condition.getAsBoolean()) {
            // The deadline is checked before each 100 ms sleep, so a condition that never turns
            // true fails with "timed out" after about ms milliseconds.
            assertTrue("timed out", System.currentTimeMillis() < end);
            sleep(100);
        }
    }
}

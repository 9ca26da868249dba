/*
 * Drives the pump program end to end: it starts a loopback stand model and the program's main(),
 * then calls the frame's static handlers on the event thread and checks the widgets, the static
 * data lists and the database rows they change. All tests share one frame, one pump and the
 * settings written before main(), and run in name order, so later tests build on earlier ones: e
 * regulates to the 1200 rpm that d saved, g reads the history e wrote, and z, which exits the
 * program, runs last. A daemon thread answers dialogs as they show and records what it saw for the
 * assertions.
 */
package ui.pump;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.awt.Frame;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.io.File;
import java.lang.reflect.Field;
import java.security.Permission;
import java.sql.ResultSet;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import javax.swing.JButton;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import app.DatabaseManager2;
import app.ui.FilteredInjectorModel;
import stand.StandStub;
import ui.dialog.PumpDialog;
import ui.dialog.PumpTestDialog;

/**
 * The jobs of the pump stand program, started by its main() against the stand-in, each run through the frame's
 * own handlers and workers.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class FrMainPumpTest {

    private static StandStub standStub;
    private static FrMainPump frame;
    private static Pump pump;
    /**
     * Unique per run, so the rows this run creates are told apart from rows left by earlier runs
     * in the same database; the dialog closer appends -2 to it.
     */
    private static final String NAME = "TEST-" + System.currentTimeMillis();
    /**
     * Filled by the dialog closer thread and read by the test thread, hence the thread-safe list;
     * a box still showing at the next poll is recorded again, which the contains checks tolerate.
     */
    private static final List<String> messages = new CopyOnWriteArrayList<>();
    private static final List<String> dialogs = new CopyOnWriteArrayList<>();
    /**
     * Keeps the dialog closer polling; volatile so the closer thread sees stop() clearing it.
     */
    private static volatile boolean closing = true;

    @BeforeClass
    public static void startProgram() throws Exception {
        // Port 0 lets the system pick a free port, which getPort() reports for LAST_PORT, written
        // before main() so the program connects to this stand model.
        standStub = new StandStub(0);
        standStub.start();
        DatabaseManager2.setSetting("LAST_PORT", "127.0.0.1:" + standStub.getPort());
        DatabaseManager2.setSetting("ENGINE_CONTROL", "1");
        // Test a expects a tank reading starting with 2 or 3; the stand model starts its tank at
        // 25 and heats it only up to the heater limit it is sent and cools it above the cooler
        // limit.
        DatabaseManager2.setSetting("TEMP_HEATER", "33");
        DatabaseManager2.setSetting("TEMP_COOLER", "39");
        DatabaseManager2.setSetting("PRODUCER", "1");
        DatabaseManager2.setSetting("PUMP_TYPE", "1");
        // a register learnt by an earlier run, from which the regulation starts
        DatabaseManager2.setSetting("SPEED_REGISTER_PUMP1", "1000-50");
        // The pump and its one test row exist in the database before the program starts; that row
        // is the row 0 that later tests edit, select and run.
        pump = new Pump(null, true, 1, 1, 12, 2, NAME, "CP1 test pump");
        assertTrue(pump.save());
        PumpTest test = new PumpTest(pump.getID());
        test.setItem(1);
        test.setName("t1");
        test.setSpeed(1000.0);
        test.setPressure(600.0);
        test.setAmperage(1.0);
        test.setFrequency(100.0);
        assertTrue(test.save());
        // Started before main() so dialogs shown during start-up are answered too.
        startDialogCloser();

        FrMainPump.main(new String[0]);
        // The frame is found by polling the showing frames, with 30 s allowed for start-up.
        waitFor(() -> frameShown() != null, 30000);
        onEdt(() -> frame = frameShown());   // read on the event thread, after its constructor
    }

    @AfterClass
    public static void stop() {
        // Ends the dialog closer loop within one poll.
        closing = false;
        standStub.close();
    }

    @Test
    public void a_startConnectsInitialisesTheStandAndShowsItsReadings() throws Exception {
        waitFor(() -> FrMainPump.controller.checkStand, 20000);
        // Child 1 of the tank panel is the label holding the reading.
        JLabel tank = (JLabel) frame.temperatureTank.getComponent(1);
        waitFor(() -> tank.getText().startsWith("2") || tank.getText().startsWith("3"), 20000);
        assertTrue(frame.portRadio.isSelected());
        // the init thread has sent the temperature limits and the monitor reads the tank back
        waitFor(() -> FrMainPump.controller.heaterTemp > 0, 20000);
    }

    @Test
    public void b_pumpListFiltersByProducerTypeAndTextAndSelectionFillsPlanAndModel() throws Exception {
        selectTestPump();
        assertEquals(NAME, ((Pump) frame.pumpList.getSelectedValue()).getName());
        // Selecting the pump loads its test plan, which holds the one row saved in startProgram.
        assertEquals(1, PumpTest.data.size());
        waitFor(() -> frame.testTable.getModel() == frame.historyModel, 5000);

        // A text matching no pump empties the list; the empty text restores it before the type
        // filter is tried.
        onEdt(() -> search("NO-SUCH-PUMP"));
        assertEquals(0, frame.pumpList.getModel().getSize());
        onEdt(() -> search(""));
        // Type index 1 is expected to list only type-2 pumps and switch the table to the rail
        // model; the switch is waited for because it comes from a timer.
        onEdt(() -> frame.typeBox.setSelectedIndex(1));
        waitFor(() -> frame.testTable.getModel() == frame.railTableModel, 5000);
        for (int i = 0; i < frame.pumpList.getModel().getSize(); i++) {
            assertEquals(Integer.valueOf(2), ((Pump) frame.pumpList.getModel().getElementAt(i)).getType());
        }
        // setProducer returns the frame so it can be passed straight on; producer 2 is expected to
        // rename the first type to HP0 and show the HP0 panel with the parameter model.
        onEdt(() -> FrMainPump.producerChanged(setProducer(2)));
        assertEquals("HP0", frame.typeBox.getItemAt(0));
        waitFor(() -> frame.testTable.getModel() == frame.paramModel && frame.hp0Panel.isVisible(), 5000);
        // Leaves the frame on the test pump for the next test.
        selectTestPump();
    }

    @Test
    public void c_pumpIsAddedEditedAndDeletedInTbPump() throws Exception {
        selectTestPump();
        int before = count("SELECT COUNT(*) FROM tb_pump");
        // The closer fills PumpDialog with its current name plus -2 and saves, so the added pump
        // is NAME-2; editing it appends -2 again, giving NAME-2-2.
        onEdt(() -> FrMainPump.addPump(frame));
        assertEquals(before + 1, count("SELECT COUNT(*) FROM tb_pump"));
        Pump added = (Pump) frame.pumpList.getSelectedValue();
        assertEquals(NAME + "-2", added.getName());

        onEdt(() -> FrMainPump.editPump(frame));
        assertEquals(1, count("SELECT COUNT(*) FROM tb_pump WHERE name = '" + NAME + "-2-2'"));

        // Any confirmation box deletePump shows is answered with its first option; the row count
        // then returns to its start value.
        onEdt(() -> FrMainPump.deletePump(frame));
        assertEquals(before, count("SELECT COUNT(*) FROM tb_pump"));
        assertFalse(Pump.data.contains(added));
        assertTrue(dialogs.contains("PumpDialog"));
    }

    @Test
    public void d_testPlanIsEditedInTheTableAddedDeletedAndSaved() throws Exception {
        selectTestPump();
        String rows = "SELECT COUNT(*) FROM tb_test_pump WHERE pump_id = " + pump.getID();
        onEdt(() -> {
            // Column 3 of row 0 is the speed; the 1200 saved here is the speed test e regulates
            // the engine to.
            frame.testTable.getModel().setValueAt("1200", 0, 3);
            FrMainPump.addTest(frame);
            FrMainPump.saveTests(frame);
        });
        assertEquals(2, count(rows));
        assertEquals(1, count(rows + " AND speed = 1200"));

        onEdt(() -> {
            // Row 1 is the row addTest appended; deleting it brings the count back to 1.
            frame.testTable.getSelectionModel().setSelectionInterval(1, 1);
            FrMainPump.deleteSelectedTest(frame);
        });
        assertEquals(1, count(rows));

        // newTest goes through PumpTestDialog, saved by the closer's default-button click, so a
        // second row appears; editTest reopens it and deleteTest removes it.
        onEdt(() -> FrMainPump.newTest(frame));
        assertEquals(2, count(rows));
        assertTrue(dialogs.contains("PumpTestDialog"));
        onEdt(() -> {
            frame.testTable.getSelectionModel().setSelectionInterval(1, 1);
            FrMainPump.editTest(frame);
            FrMainPump.deleteTest(frame);
        });
        assertEquals(1, count(rows));
    }

    @Test
    public void e_runTestsTheSelectedPumpOnTheStandAndStoresTheResult() throws Exception {
        selectTestPump();
        int jobs = count("SELECT COUNT(*) FROM tb_job");
        int history = count("SELECT COUNT(*) FROM tb_pump_hist");
        onEdt(() -> {
            // Only selected tests are run; test k checks that a plan with none selected is
            // refused.
            PumpTest.data.get(0).setSelected(true);
            FrMainPump.startTest(frame);
        });
        JButton run = get("runButton");
        sleep(1000);
        List<String> speeds = new CopyOnWriteArrayList<>();
        // List.add always returns true, so each poll records the shown engine speed, and the wait
        // ends only when the run button is enabled again, within 180 s.
        waitFor(() -> speeds.add(frame.revolutionsValue.getText()) && run.isEnabled(), 180000);
        waitFor(() -> messages.contains("<html><center><b>Тестирование завершено!</b></center></html>"), 5000);
        // the engine was regulated to the test's 1200 rpm through the speed register, which is learnt
        assertTrue(speeds.toString(), speeds.stream().anyMatch(v -> v.matches("\\d+") && Math.abs(Integer.parseInt(v) - 1200) <= 10));
        // At 20 rpm per register step in the stand model, 1200 rpm is stored as 60 after the
        // learnt 1000-50 pair.
        assertEquals("1000-50;1200-60", DatabaseManager2.getSetting("SPEED_REGISTER_PUMP1"));

        PumpTest test = PumpTest.data.get(0);
        assertTrue(test.getResult1() > 0 && test.getResult2() > 0);
        assertTrue(frame.railValue.getText().endsWith("l/h"));
        assertEquals(jobs + 2, count("SELECT COUNT(*) FROM tb_job"));
        // The history row is polled for, with 5 s allowed, rather than counted once.
        waitFor(() -> count("SELECT COUNT(*) FROM tb_pump_hist") == history + 1, 5000);
    }

    @Test
    public void f_stopEndsARunningTest() throws Exception {
        selectTestPump();
        onEdt(() -> {
            PumpTest.data.get(0).setSelected(true);
            FrMainPump.startTest(frame);
        });
        // Three seconds let the test get under way before it is stopped.
        sleep(3000);
        onEdt(() -> FrMainPump.stopTest(frame));
        JButton run = get("runButton");
        JButton stop = get("stopButton");
        waitFor(() -> messages.contains("<html><center><b>Тестирование остановлено!</b></center></html>"), 60000);
        // Both buttons are expected enabled again once the stop has finished.
        waitFor(() -> run.isEnabled() && stop.isEnabled(), 30000);
    }

    @Test
    public void g_historyShowsDeletesAndPrintsASavedResult() throws Exception {
        selectTestPump();
        JComboBox<?> historyBox = get("historyBox");
        // More than one item is taken as at least one saved result besides item 0; test e leaves
        // one.
        waitFor(() -> historyBox.getItemCount() > 1, 5000);
        onEdt(() -> historyBox.setSelectedIndex(1));
        Pump shown = (Pump) frame.pumpList.getSelectedValue();
        assertEquals(NAME, shown.getName());
        assertNotNull(PumpTest.data.get(0).getResult1());

        onEdt(() -> FrMainPump.printResults(frame));
        assertTrue(dialogs.contains("PrintPreparationDialog"));
        // Looks in the reports folder of the working directory for a PDF whose name starts with
        // the pump name.
        File[] pdf = new File("reports").listFiles((dir, file) -> file.startsWith(NAME + "-") && file.endsWith(".pdf"));
        assertTrue(pdf != null && pdf.length > 0);

        int history = count("SELECT COUNT(*) FROM tb_pump_hist");
        onEdt(() -> {
            historyBox.setSelectedIndex(1);
            FrMainPump.deleteHistory(frame);
        });
        assertEquals(history - 1, count("SELECT COUNT(*) FROM tb_pump_hist"));
    }

    @Test
    public void h_boostPumpVoltageAndRotationControls() throws Exception {
        selectTestPump();
        JComboBox<?> boost = get("boostControlCombo");
        onEdt(() -> boost.setSelectedIndex(1));
        assertEquals(1, boost.getSelectedIndex());
        // Index 1 of the boost control is expected to set entries 3 and 5 of the controller's axis
        // status to 1.
        assertTrue(FrMainPump.controller.axisStatus[3] == 1 && FrMainPump.controller.axisStatus[5] == 1);
        // Puts the boost control back at index 0 for the later tests.
        onEdt(() -> boost.setSelectedIndex(0));

        JComboBox<?> mode = get("modeCombo");
        JComboBox<?> rotation = get("rotationBox");
        onEdt(() -> {
            // The chosen items are expected to be written into the selected Pump: mode 24 into its
            // power, rotation index 0 into rotation 1.
            mode.setSelectedItem(24);
            rotation.setSelectedIndex(0);
        });
        Pump selected = (Pump) frame.pumpList.getSelectedValue();
        assertEquals(Integer.valueOf(24), selected.getPower());
        assertEquals(Integer.valueOf(1), selected.getRotation());
    }

    @Test
    public void i_settingsMenu() throws Exception {
        // ENGINE_CONTROL is expected to be read again each time the controller settings open, as
        // the openings with 0 and then 1 show.
        DatabaseManager2.setSetting("ENGINE_CONTROL", "0");
        onEdt(() -> FrMainPump.openControllerSettings(frame));
        assertTrue(dialogs.contains("FrParamController"));
        assertFalse(frame.engineControl);
        DatabaseManager2.setSetting("ENGINE_CONTROL", "1");
        onEdt(() -> FrMainPump.openControllerSettings(frame));
        assertTrue(frame.engineControl);

        JCheckBoxMenuItem size14 = get("fontSize14Item");
        // An ActionEvent whose source is the size-14 item is built by hand; the handler is
        // expected to store 14 and tick that item.
        onEdt(() -> FrMainPump.changeFontSize(frame, new ActionEvent(size14, ActionEvent.ACTION_PERFORMED, "")));
        assertEquals("14", DatabaseManager2.getSetting("DEFAULT_FONT_SIZE"));
        assertTrue(size14.isSelected());

        onEdt(FrMainPump::showToolsDialog);
        assertTrue(dialogs.contains("RequisitesDialog"));

        // sendControllerReset is expected to show no message box, so the count of recorded
        // messages must not grow.
        int shown = messages.size();
        onEdt(FrMainPump::sendControllerReset);
        assertEquals(shown, messages.size());

        onEdt(() -> FrMainPump.closeControllerPort(frame));
        assertTrue(messages.contains("Порт закрыт!"));
        assertFalse(FrMainPump.controller.isConnected());
    }

    @Test
    public void j_dialogAndDemoFrameOpen() throws Exception {
        onEdt(() -> {
            // The dialog for a new test row is built directly and checked by its title, without
            // being shown.
            PumpTestDialog dialog = new PumpTestDialog(frame, pump, new PumpTest(pump.getID()));
            assertTrue(dialog.getTitle().startsWith("Добавление"));
            dialog.dispose();
        });
        // NewJFrame.main is expected to show its frame, which is found by polling and then
        // disposed.
        NewJFrame.main(new String[0]);
        waitFor(() -> shown(NewJFrame.class) != null, 10000);
        onEdt(() -> shown(NewJFrame.class).dispose());
    }

    @Test
    public void k_runIsRefusedWithoutSelectedTests() throws Exception {
        selectTestPump();
        int jobs = count("SELECT COUNT(*) FROM tb_job");
        onEdt(() -> {
            PumpTest.data.get(0).setSelected(false);
            FrMainPump.startTest(frame);
        });
        assertTrue(messages.contains("Не указано тесты для проверки!"));
        assertEquals(jobs, count("SELECT COUNT(*) FROM tb_job"));
    }

    @Test
    public void l_editedTableValuesFollowTheRulesOfEachPumpKind() throws Exception {
        selectTestPump();
        onEdt(() -> {
            PumpTest test = PumpTest.data.get(0);
            test.setDuty(50.0);
            test.setResult1(10.0);
            // Editing column 5 with a decimal comma is expected to set the amperage to 2.7, clear
            // the duty and the first result, and mark the test changed.
            frame.historyModel.setValueAt("5,5", 0, 5);
            assertEquals(2.7, test.getAmperage(), 0.001);
            assertEquals(null, test.getDuty());
            assertEquals(null, test.getResult1());
            assertTrue(test.getExistsChanges());

            // HP0: the valve angle and its time convert through the engine speed
            frame.paramModel.setValueAt("1000", 0, 3);
            // The expected numbers agree with a revolution taking 60 ms at 1000 rpm: 30 degrees is
            // 5 ms, 5000 in microseconds, and 2500 back is 15 degrees.
            frame.paramModel.setValueAt("30", 0, 6);
            assertEquals(Integer.valueOf(5000), test.getAngle2());
            frame.paramModel.setValueAt("2500", 0, 7);
            assertEquals(Integer.valueOf(15), test.getAngle1());
            // Column 5 of the HP0 model is expected to be read-only.
            assertFalse(frame.paramModel.isCellEditable(0, 5));
        });
    }

    @Test
    public void m_changedTestsOfACataloguePumpAreSavedUnderALocalCopyWithItsVoltage() throws Exception {
        String name = NAME + "-C";
        // Added only to the in-memory list, never saved, with 24 in the position checked as power
        // below.
        Pump.data.add(new Pump(-1L, false, 1, 1, 24, 2, name, "catalogue CP1"));
        try {
            onEdt(() -> {
                setProducer(0);
                frame.typeBox.setSelectedIndex(0);
                search(name);
            });
            waitFor(() -> frame.pumpList.getSelectedValue() != null
                    && name.equals(((Pump) frame.pumpList.getSelectedValue()).getName()), 5000);
            onEdt(() -> {
                FrMainPump.addTest(frame);
                FrMainPump.saveTests(frame);
            });
            // Saving tests of this entry is expected to create a tb_pump row of the same name with
            // power 24.
            assertEquals(1, count("SELECT COUNT(*) FROM tb_pump WHERE name = '" + name + "' AND power = 24"));
        } finally {
            // Removes only the non-local entry of that name so later tests do not meet it; a local
            // entry of the same name is kept.
            Pump.data.removeIf(p -> name.equals(p.getName()) && !p.isLocal());
        }
    }

    @Test
    public void z_exitSavesTheStateAndClosesTheProgram() throws Exception {
        onEdt(() -> search(NAME));
        SecurityManager old = System.getSecurityManager();
        // This manager allows every permission but turns System.exit into a SecurityException, so
        // exitApp can run its saving steps without ending the JVM; the old manager is restored in
        // finally.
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
            onEdt(() -> {
                try {
                    frame.typeBox.setSelectedIndex(0);
                    JTextField name = get("nameField");
                    name.setText(NAME);
                    java.lang.reflect.Method exit = FrMainPump.class.getDeclaredMethod("exitApp");
                    exit.setAccessible(true);
                    // Method.invoke wraps what exitApp throws, so the SecurityException from the
                    // exit call arrives as the cause; if exitApp returns normally nothing is
                    // caught.
                    exit.invoke(frame);
                } catch (Exception e) {
                    assertTrue(String.valueOf(e.getCause()), e.getCause() instanceof SecurityException);
                }
            });
        } finally {
            System.setSecurityManager(old);
        }
        // The name text and the pump type are expected saved, and the port closed.
        assertEquals(NAME, DatabaseManager2.getSetting("TXT_PUMP"));
        assertEquals("1", DatabaseManager2.getSetting("PUMP_TYPE"));
        assertFalse(FrMainPump.controller.isConnected());
    }

    // ---- helpers ----

    private static void selectTestPump() throws Exception {
        // Producer index 0 and type index 0 are the filter under which the test pump is found by
        // its name.
        onEdt(() -> {
            setProducer(0);
            if (frame.typeBox.getSelectedIndex() != 0) {
                frame.typeBox.setSelectedIndex(0);
            }
            search(NAME);
        });
        // Returns only once the list shows the test pump as selected, or fails after 5 s.
        waitFor(() -> frame.pumpList.getSelectedValue() != null
                && NAME.equals(((Pump) frame.pumpList.getSelectedValue()).getName()), 5000);
        sleep(300); // the type timer switches the table model
    }

    /**
     * Runs inside event-thread lambdas, which cannot throw checked exceptions, hence the wrapping;
     * returns the frame so a call can pass it on.
     */
    private static FrMainPump setProducer(int index) {
        try {
            JComboBox<?> producer = get("producerBox");
            producer.setSelectedIndex(index);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        return frame;
    }

    private static void search(String text) {
        try {
            JTextField name = get("nameField");
            name.setText(text);
            // The filter model is refreshed after the text is set, so the list follows the new
            // text.
            FilteredInjectorModel filter = get("pumpFilterList");
            filter.refresh();
            // Clearing first makes setSelectedIndex(0) a change even when row 0 was already
            // selected, so the list's selection listeners run again for the new first match.
            frame.pumpList.clearSelection();
            if (frame.pumpList.getModel().getSize() > 0) {
                frame.pumpList.setSelectedIndex(0);
            }
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Returns the first showing FrMainPump, or null while none is shown.
     */
    private static FrMainPump frameShown() {
        for (Frame f : Frame.getFrames()) {
            if (f instanceof FrMainPump && f.isShowing()) return (FrMainPump) f;
        }
        return null;
    }

    private static Window shown(Class<?> type) {
        for (Window w : Window.getWindows()) {
            if (type.isInstance(w) && w.isShowing()) return w;
        }
        return null;
    }

    // answers every dialog the program shows, as the operator would: message boxes with their first option,
    // the pump and test dialogs with a new name and "save", the other dialogs by closing them
    private static void startDialogCloser() {
        Thread t = new Thread(() -> {
            while (closing) {
                for (Window w : Window.getWindows()) {
                    // Only showing JDialogs are handled; one still showing at the next poll, 300
                    // ms later, is handled again.
                    if (!(w instanceof JDialog) || !w.isShowing()) continue;
                    JDialog d = (JDialog) w;
                    // A JOptionPane as first content component marks a message or confirm box;
                    // setting its value to the first option, or OK when it has none, closes it as
                    // a click would.
                    if (d.getContentPane().getComponentCount() > 0 && d.getContentPane().getComponent(0) instanceof JOptionPane) {
                        JOptionPane pane = (JOptionPane) d.getContentPane().getComponent(0);
                        messages.add(String.valueOf(pane.getMessage()));
                        // Changes are posted to the event thread; a modal dialog keeps that thread
                        // dispatching, so they run while the dialog blocks the handler the test
                        // started through onEdt.
                        SwingUtilities.invokeLater(() -> pane.setValue(pane.getOptions() != null ? pane.getOptions()[0] : Integer.valueOf(JOptionPane.OK_OPTION)));
                        continue;
                    }
                    dialogs.add(d.getClass().getSimpleName());
                    if (d instanceof PumpDialog) {
                        SwingUtilities.invokeLater(() -> {
                            try {
                                // The dialog's private name field is reached by reflection and -2
                                // appended, so added and edited pumps get new names before the
                                // default button is clicked.
                                Field f = PumpDialog.class.getDeclaredField("nameField");
                                f.setAccessible(true);
                                JTextField name = (JTextField) f.get(d);
                                name.setText(name.getText() + "-2");
                            } catch (Exception e) {
                                throw new IllegalStateException(e);
                            }
                            d.getRootPane().getDefaultButton().doClick();
                        });
                    } else if (d instanceof PumpTestDialog || d.getClass().getSimpleName().equals("PrintPreparationDialog")) {
                        SwingUtilities.invokeLater(() -> d.getRootPane().getDefaultButton().doClick());
                    } else {
                        SwingUtilities.invokeLater(d::dispose);
                    }
                }
                sleep(300);
            }
        });
        // A daemon thread does not keep the JVM alive after the tests.
        t.setDaemon(true);
        t.start();
    }

    static void sleep(long ms) {
        try {
            // An interrupt only ends the sleep early.
            Thread.sleep(ms);
        } catch (InterruptedException ignored) {
        }
    }

    static void waitFor(BooleanSupplier condition, long ms) {
        long end = System.currentTimeMillis() + ms;
        // A condition already true returns without sleeping; otherwise it fails with timed out
        // once the deadline has passed, so 5000 ms allows about 50 checks.
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            sleep(100);
        }
    }

    static void onEdt(Runnable r) throws Exception {
        // Blocks until the runnable has run on the event thread; an exception or failed assertion
        // inside it comes back wrapped in InvocationTargetException and fails the test.
        SwingUtilities.invokeAndWait(r);
    }

    @SuppressWarnings("unchecked")
    static <T> T get(String name) throws Exception {
        // Reads a private field of the frame by name; the unchecked cast means a wrong type fails
        // only where the result is assigned.
        Field f = FrMainPump.class.getDeclaredField(name);
        f.setAccessible(true);
        return (T) f.get(frame);
    }

    static int count(String sql) {
        // Returns the first column of the first row; any exception, including an empty result,
        // becomes an IllegalStateException so the method can be called inside BooleanSupplier
        // lambdas.
        try (ResultSet rs = DatabaseManager2.getConnection().createStatement().executeQuery(sql)) {
            rs.next();
            return rs.getInt(1);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}

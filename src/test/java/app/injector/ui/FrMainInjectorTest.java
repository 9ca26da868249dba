/*
 * Drives the whole injector program end to end. startProgram() sets up a StandStub on a free port,
 * LAST_PORT and a channel count of 4, and a saved injector with two plans (VL at 800, EM at 1350),
 * then calls FrMainInjector.main() and waits until the frame shows and the stand link is checked.
 * Tests run in name order and share the frame, its stand and the database, so later tests build on
 * earlier ones, such as the history row d_ saves and e_ deletes. Private fields are read by
 * reflection, and handlers run on the event thread through onEdt.
 */
package app.injector.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.awt.Frame;
import java.awt.Window;
import java.lang.reflect.Field;
import java.sql.ResultSet;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import app.DatabaseManager2;
import app.ui.Injector;
import app.ui.TestPlan;
import stand.StandStub;

/**
 * The jobs of the injector stand program, started by its main() against the stand-in, each run through the
 * frame's own handlers and workers.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class FrMainInjectorTest {

    private static StandStub standStub;
    private static FrMainInjector frame;
    private static Injector injector;
    private static final List<String> messages = new CopyOnWriteArrayList<>();
    /**
     * volatile so the closer thread sees stop() clear it, and true keeps that thread polling.
     */
    private static volatile boolean closing = true;

    @BeforeClass
    public static void startProgram() throws Exception {
        standStub = new StandStub(0);
        // Speed 40 is the rate the runs use, and j_ sets 1 for its run and then restores 40.
        standStub.setSpeed(40);
        standStub.start();
        DatabaseManager2.setSetting("LAST_PORT", "127.0.0.1:" + standStub.getPort());
        // A count of 4 is what a_ checks through the fourth gauge.
        DatabaseManager2.setSetting("CHANEL_COUNT", "4");
        injector = new Injector();
        // A time-based name keeps this run's injector apart from rows left by earlier runs in the
        // same database, and selectTestInjector filters the list by it.
        injector.setName("TEST-" + System.currentTimeMillis());
        injector.setInjectorType(1);
        injector.setPower(12);
        injector.setPressureControl(2);
        assertTrue(injector.save());
        // Plans hang on the injector's id, so the injector is saved first.
        TestPlan plan = new TestPlan(injector.getID());
        plan.setName("VL");
        plan.setPressure(800);
        plan.setDuration(500);
        plan.setFilling(20.0);
        plan.setVariation(10.0);
        assertTrue(plan.save());
        TestPlan other = new TestPlan(injector.getID());
        other.setName("EM");
        other.setPressure(1350);
        other.setDuration(500);
        other.setFilling(20.0);
        other.setVariation(10.0);
        assertTrue(other.save());
        // d_ looks for result files under testData/out and q_ writes its import file into
        // testData.
        java.nio.file.Files.createDirectories(java.nio.file.Paths.get("testData"));
        // The closer starts before main(), so a message box shown during startup is answered too.
        startDialogCloser();

        FrMainInjector.main(new String[0]);
        waitFor(() -> frameShown() != null, 30000);
        onEdt(() -> frame = frameShown());   // read on the event thread, after its constructor
        // stand() reads the static field, whose checkStand flag is polled until the first link
        // check has passed.
        waitFor(() -> stand().checkStand, 20000);
    }

    @AfterClass
    public static void stop() {
        // Clearing closing ends the closer thread's loop, and the stub is closed after it.
        closing = false;
        standStub.close();
    }

    /**
     * Frame.getFrames lists every frame of the application, and only a showing FrMainInjector
     * counts, so a frame not yet visible gives null.
     */
    private static FrMainInjector frameShown() {
        for (Frame f : Frame.getFrames()) {
            if (f instanceof FrMainInjector && f.isShowing()) return (FrMainInjector) f;
        }
        return null;
    }

    // answers every message box the program shows, as the operator would, and keeps its text
    private static void startDialogCloser() {
        Thread t = new Thread(() -> {
            while (closing) {
                for (Window w : Window.getWindows()) {
                    // Only dialogs whose first content component is a JOptionPane are answered,
                    // and the dialogs that saveDialog fills are left to the tests.
                    if (w instanceof JDialog && w.isShowing() && ((JDialog) w).getContentPane().getComponentCount() > 0
                            && ((JDialog) w).getContentPane().getComponent(0) instanceof JOptionPane) {
                        JOptionPane pane = (JOptionPane) ((JDialog) w).getContentPane().getComponent(0);
                        messages.add(String.valueOf(pane.getMessage()));
                        // The answer is set on the event thread: the first option when the pane
                        // has its own options, otherwise OK_OPTION, which closes the box and hands
                        // that answer to the code that showed it.
                        SwingUtilities.invokeLater(() -> pane.setValue(pane.getOptions() != null ? pane.getOptions()[0] : Integer.valueOf(JOptionPane.OK_OPTION)));
                    }
                }
                // Polled every 200 ms, so a box still showing at the next pass is recorded again.
                sleep(200);
            }
        });
        t.setDaemon(true);
        t.start();
    }

    static void sleep(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException ignored) {
        }
    }

    /**
     * Checks the condition before the clock, so a condition already true returns at once;
     * otherwise it polls every 100 ms and fails with "timed out" once ms have passed.
     */
    static void waitFor(BooleanSupplier condition, long ms) {
        long end = System.currentTimeMillis() + ms;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            sleep(100);
        }
    }

    /**
     * invokeAndWait blocks until r has run on the event thread, and an exception thrown in r comes
     * back wrapped in InvocationTargetException, which zz_ relies on.
     */
    static void onEdt(Runnable r) throws Exception {
        SwingUtilities.invokeAndWait(r);
    }

    /**
     * Reads a declared field of the frame by name, and as the cast to T is unchecked, a wrong type
     * fails only where the caller uses the value.
     */
    @SuppressWarnings("unchecked")
    static <T> T get(String name) throws Exception {
        Field f = FrMainInjector.class.getDeclaredField(name);
        f.setAccessible(true);
        return (T) f.get(frame);
    }

    static app.device.PumpController stand() {
        try {
            Field f = FrMainInjector.class.getDeclaredField("stand");
            f.setAccessible(true);
            // stand is static, so the field is read with a null instance.
            return (app.device.PumpController) f.get(null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Reads one row and returns its first column, as a COUNT(*) query gives.
     */
    static int count(String sql) throws Exception {
        try (ResultSet rs = DatabaseManager2.getConnection().createStatement().executeQuery(sql)) {
            rs.next();
            return rs.getInt(1);
        }
    }

    /**
     * Sets the search text and fires the table refresh, then, in a second event call, refreshes
     * the filtered model and selects row 0, which the unique name makes the test injector.
     * Clearing first makes the selection change even when row 0 was already selected.
     */
    private void selectTestInjector() throws Exception {
        JTextField search = get("searchField");
        JList list = get("injectorList");
        onEdt(() -> {
            search.setText(injector.getName());
            frame.injectorTableModel.fireTableDataChanged();
        });
        onEdt(() -> {
            ((app.ui.FilteredInjectorModel) list.getModel()).refresh();
            list.clearSelection();
            list.setSelectedIndex(0);
        });
    }

    @Test
    public void a_startShowsFirmwareAndFourChannels() throws Exception {
        // The title must end with a parenthesised part, a space and a number with three decimals,
        // and r_ waits for the same pattern.
        waitFor(() -> frame.getTitle().matches(".*\\(.*\\) \\d+\\.\\d{3}"), 10000);
        ProgressGauge[] gauges = get("channelPanels");
        // gauges[3] is the fourth channel, shown because the channel count is 4.
        assertTrue(gauges[3].isVisible());
        waitFor(() -> stand().heaterTemp > 0, 20000);
        // live values of the stand reach the channel gauges
        Field temperature = ProgressGauge.class.getDeclaredField("temperatureLabel");
        temperature.setAccessible(true);
        waitFor(() -> {
            try {
                // The label must show fanTemp with one decimal as String.format gives it in the
                // default locale, and only once fanTemp is above zero.
                return ((javax.swing.JLabel) temperature.get(gauges[0])).getText().equals(String.format("%.1f", stand().fanTemp))
                        && stand().fanTemp > 0;
            } catch (IllegalAccessException e) {
                return false;
            }
        }, 20000);
    }

    @Test
    public void b_selectingAnInjectorFillsItsTestPlan() throws Exception {
        selectTestInjector();
        // Two rows, one per saved plan, and with VL in row 1 the EM plan comes first.
        assertEquals(2, frame.injectorTableModel.getRowCount());
        assertEquals("VL", frame.injectorTableModel.getValueAt(1, 2));
    }

    @Test
    public void ba_injectorsAndTestPlansAreAddedAndEditedThroughTheirDialogs() throws Exception {
        String name = injector.getName() + "-NEW";
        JList list = get("injectorList");
        // An injector is selected before the add.
        onEdt(() -> list.setSelectedIndex(0));
        // invokeLater, not onEdt, because the handler opens a modal dialog that would block the
        // event call until it closes, and saveDialog fills it from this thread.
        SwingUtilities.invokeLater(() -> FrMainInjector.addInjector(frame));
        saveDialog(ui.dialog.InjectorDialog.class, name);
        waitFor(() -> Injector.data.stream().anyMatch(i -> name.equals(i.getName())), 10000);
        // The new injector must be in Injector.data and also selected, and the edit below takes
        // its id from that selection.
        waitFor(() -> list.getSelectedValue() != null && name.equals(((Injector) list.getSelectedValue()).getName()), 10000);
        Long id = ((Injector) list.getSelectedValue()).getID();
        SwingUtilities.invokeLater(() -> FrMainInjector.editInjector(frame));
        saveDialog(ui.dialog.InjectorDialog.class, name + "-EDIT");
        // The edit must rename the same id rather than add another row.
        assertEquals(1, count("SELECT COUNT(*) FROM tb_injector WHERE injector_name = '" + name + "-EDIT' AND id = " + id));
        int plans = count("SELECT COUNT(*) FROM tb_test WHERE injector_id = " + id);
        SwingUtilities.invokeLater(() -> FrMainInjector.addTestPlan(frame));
        // With a null name the plan dialog is saved with its own values.
        saveDialog(ui.dialog.ImpulseEditDialog.class, null);
        waitFor(() -> {
            try {
                return count("SELECT COUNT(*) FROM tb_test WHERE injector_id = " + id) == plans + 1;
            } catch (Exception e) {
                return false;
            }
        }, 10000);
    }

    // fills the name field (when given) of a shown dialog and presses its save button
    private static void saveDialog(Class<? extends Window> type, String name) throws Exception {
        // Waits for a showing window of that type, sets nameField by reflection when a name is
        // given and clicks saveButton on the event thread. The last wait proves the save closed
        // the dialog.
        waitFor(() -> shown(type) != null, 15000);
        Window dialog = shown(type);
        onEdt(() -> {
            try {
                if (name != null) {
                    Field field = type.getDeclaredField("nameField");
                    field.setAccessible(true);
                    ((JTextField) field.get(dialog)).setText(name);
                }
                Field button = type.getDeclaredField("saveButton");
                button.setAccessible(true);
                ((JButton) button.get(dialog)).doClick();
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
        });
        waitFor(() -> !dialog.isShowing(), 10000);
    }

    @Test
    public void c_presenceCheckAndSelectAvailableTickTheChannels() throws Exception {
        selectTestInjector();
        JButton select = get("startButton");
        // startLoad has to finish with startButton enabled before startCheck runs.
        onEdt(() -> FrMainInjector.startLoad(frame));
        waitFor(select::isEnabled, 20000);
        onEdt(() -> FrMainInjector.startCheck(frame));
        waitFor(() -> {
            try {
                // checkDone is read on each poll, and an error while reading counts as not yet
                // done.
                return (Boolean) get("checkDone");
            } catch (Exception e) {
                return false;
            }
        }, 20000);
        JCheckBox[] boxes = get("checkBoxes");
        // Every channel box has to be ticked after the check.
        for (JCheckBox box : boxes) {
            assertTrue(box.isSelected());
        }
    }

    @Test
    public void ca_startRefusesAPiezoPlanOnSolenoidSlotsAndLeavesTheControlsUsable() throws Exception {
        selectTestInjector();
        javax.swing.JComboBox piezo = get("piezoCombo");
        // Cleared so only the boxes shown by this start are looked at.
        messages.clear();
        // Index 1 of piezoCombo against this injector makes the start refuse, and index 0 is
        // restored right after so later starts are not refused too.
        onEdt(() -> piezo.setSelectedIndex(1));
        onEdt(() -> frame.startButton2.doClick());
        onEdt(() -> piezo.setSelectedIndex(0));
        // messages is the failure text here and below, so a failed check shows what the program
        // said.
        assertTrue(messages.toString(), messages.toString().contains("несоответствие ТИПА"));
        JCheckBox[] boxes = get("checkBoxes");
        JButton select = get("startButton");
        assertTrue(boxes[0].isEnabled() && select.isEnabled());
    }

    @Test
    public void d_startRunsTheTestPlanAndStoresTheResults() throws Exception {
        // Counts taken before the run let the checks hold however many rows earlier runs left.
        int jobs = count("SELECT COUNT(*) FROM tb_job WHERE description = 'TEST'");
        int hist = count("SELECT COUNT(*) FROM tb_injector_hist");
        selectTestInjector();
        onEdt(() -> frame.startButton2.doClick());
        InjectorTestTask task = get("currentItem");
        // currentItem is read right after the click, and null means the start was refused.
        assertNotNull(messages.toString(), task);
        waitFor(task::isDone, 120000);
        waitFor(frame.startButton2::isEnabled, 10000);
        // Each run adds two tb_job rows with its description, as f_, g_, i_ and p_ also expect.
        assertEquals(jobs + 2, count("SELECT COUNT(*) FROM tb_job WHERE description = 'TEST'"));
        // the stand delivers at each plan's pressure (VL 800 bar, EM 1350 bar), on every channel
        for (int channel = 1; channel <= 2; channel++) {
            // TestPlan.data is in table order, so index 1 is VL and index 0 is EM, and the EM
            // result at 1350 must be above the VL result at 800 on channels 1 and 2.
            Double low = TestPlan.data.get(1).getResult(channel), high = TestPlan.data.get(0).getResult(channel);
            assertTrue(messages.toString() + low + " " + high, low != null && high != null && low > 0 && high > low);
        }
        // The history row is polled rather than read once, since it may arrive after the task is
        // done.
        waitFor(() -> {
            try {
                return count("SELECT COUNT(*) FROM tb_injector_hist") == hist + 1;
            } catch (Exception e) {
                return false;
            }
        }, 10000);
        // A results file whose name contains the injector name must exist somewhere under
        // testData/out, and the try closes the walk's stream.
        try (java.util.stream.Stream<java.nio.file.Path> files = java.nio.file.Files.walk(java.nio.file.Paths.get("testData", "out"))) {
            assertTrue(files.anyMatch(p -> p.getFileName().toString().contains(injector.getName())));
        }
    }

    /**
     * Counts tb_job rows with the given description, the measure the run tests compare before and
     * after.
     */
    private int jobs(String description) throws Exception {
        return count("SELECT COUNT(*) FROM tb_job WHERE description = '" + description + "'");
    }

    // only channel 1 stays ticked, to keep the longer runs short
    private void onlyFirstChannel() throws Exception {
        JCheckBox[] boxes = get("checkBoxes");
        onEdt(() -> {
            // Starts at 1, so box 0, channel 1, keeps its tick.
            for (int i = 1; i < boxes.length; i++) boxes[i].setSelected(false);
        });
    }

    /**
     * Runs the handler on the event thread and then reads the named SwingWorker field, which must
     * already be set when the handler returns. It then waits for the worker and for startButton2
     * to come back enabled.
     */
    private void runAndWait(Runnable handler, String worker) throws Exception {
        onEdt(handler);
        javax.swing.SwingWorker<?, ?> task = get(worker);
        assertNotNull(messages.toString(), task);
        waitFor(task::isDone, 120000);
        waitFor(frame.startButton2::isEnabled, 10000);
    }

    @Test
    public void e_historyShowsAndDeletesASavedResult() throws Exception {
        selectTestInjector();
        javax.swing.JComboBox results = get("resultCombo");
        // Relies on the history row d_ saved, and index 0 is the current row.
        assertTrue("a saved result follows the current row", results.getItemCount() > 1);
        int hist = count("SELECT COUNT(*) FROM tb_injector_hist");
        onEdt(() -> results.setSelectedIndex(1));
        onEdt(() -> FrMainInjector.showSelectedResult(frame));
        // Showing the saved result fills the first plan's result.
        assertNotNull(TestPlan.data.get(0).getResult1());
        java.io.File reports = new java.io.File("reports");
        // Counts the PDFs already in reports, so the print shows as exactly one more.
        int printed = reports.exists() ? reports.list((dir, name) -> name.endsWith(".pdf")).length : 0;
        SwingUtilities.invokeLater(() -> FrMainInjector.printResult(frame));
        waitFor(() -> shown(ui.dialog.ReportDialog.class) != null, 15000);
        JDialog report = (JDialog) shown(ui.dialog.ReportDialog.class);
        // The report dialog's default button starts the print.
        onEdt(() -> report.getRootPane().getDefaultButton().doClick());
        waitFor(() -> reports.exists() && reports.list((dir, name) -> name.endsWith(".pdf")).length == printed + 1, 30000);
        onEdt(() -> FrMainInjector.deleteResults(frame));
        // deleteResults runs inside the event call, so the row is gone when onEdt returns.
        assertEquals(hist - 1, count("SELECT COUNT(*) FROM tb_injector_hist"));
    }

    @Test
    public void f_bipWorkerComputesAndLogsItsJob() throws Exception {
        selectTestInjector();
        onlyFirstChannel();
        int before = jobs("BIP");
        runAndWait(() -> FrMainInjector.startInjectorTest(frame), "analysisTask");
        assertEquals(messages.toString(), before + 2, jobs("BIP"));
    }

    @Test
    public void g_visualCheckRunsTheChannels() throws Exception {
        selectTestInjector();
        int before = jobs("VISUAL CHECK");
        runAndWait(() -> FrMainInjector.startVisualCheck(frame), "config");
        assertEquals(messages.toString(), before + 2, jobs("VISUAL CHECK"));
    }

    @Test
    public void h_airGapIsStartedOnTheFirstTickedChannel() throws Exception {
        selectTestInjector();
        messages.clear();
        onEdt(() -> FrMainInjector.measureAirGap(frame));
        // Any message box shown by measureAirGap counts as a failure.
        assertTrue(messages.toString(), messages.isEmpty());
    }

    @Test
    public void i_manualTabRunsOneTest() throws Exception {
        onlyFirstChannel();
        int before = jobs("MANUAL TEST");
        javax.swing.JTabbedPane tabs = get("modeTabbedPane");
        // With tab 1 selected, startButton2 must start the manual panel's testTask, and tab 0 is
        // restored before the job count.
        onEdt(() -> tabs.setSelectedIndex(1));
        PnManualInjector manual = get("manualPanel");
        onEdt(() -> frame.startButton2.doClick());
        assertNotNull(manual.testTask);
        waitFor(manual.testTask::isDone, 120000);
        waitFor(frame.startButton2::isEnabled, 10000);
        onEdt(() -> tabs.setSelectedIndex(0));
        assertEquals(messages.toString(), before + 2, jobs("MANUAL TEST"));
        assertNotNull(messages.toString(), manual.testPlan.getResult1());
    }

    @Test
    public void j_stopEndsARunningTest() throws Exception {
        selectTestInjector();
        InjectorTestTask before = get("currentItem");
        messages.clear();
        // in real time the run cannot end by itself before the stop
        standStub.setSpeed(1);
        try {
            onEdt(() -> frame.startButton2.doClick());
            InjectorTestTask task = get("currentItem");
            // A new task must have replaced the one left by earlier tests.
            assertTrue(messages.toString(), task != before);
            // The stop is sent only once blowing reads 35, so it meets a running test.
            waitFor(() -> stand().blowing == 35, 30000);
            onEdt(() -> FrMainInjector.stopProcess(frame));
            waitFor(task::isDone, 30000);
            assertTrue(messages.toString(), task.aborted);
            waitFor(frame.startButton2::isEnabled, 30000);
        } finally {
            // Speed 40 comes back even when an assertion fails, so later tests run at the usual
            // rate.
            standStub.setSpeed(40);
        }
    }

    @Test
    public void k_exportWritesTheResultsFile() throws Exception {
        selectTestInjector();
        onEdt(() -> FrMainInjector.exportResults(frame));
        javax.swing.JLabel status = get("errorLabel");
        String text = status.getText();
        // The status text must start with the saved-file prefix, and the rest of it is the path
        // checked for existence.
        assertTrue(text, text.startsWith("Файл сохранено: "));
        assertTrue(java.nio.file.Files.exists(java.nio.file.Paths.get(text.substring("Файл сохранено: ".length()))));
    }

    @Test
    public void l_testPlanEditsFollowTheTableRulesAndAreSaved() throws Exception {
        selectTestInjector();
        onEdt(() -> {
            // Column 3 takes the pressure, 4 the duration and 5 the filling with a comma decimal.
            // The values checked below show the table's rules: 805 becomes 810, 50 becomes 100,
            // 12,34 becomes 12.3, and result 1 is cleared.
            frame.injectorTableModel.setValueAt("805", 0, 3);
            frame.injectorTableModel.setValueAt("50", 0, 4);
            frame.injectorTableModel.setValueAt("12,34", 0, 5);
        });
        TestPlan plan = TestPlan.data.get(0);
        assertEquals(Integer.valueOf(810), plan.getPressure());
        assertEquals(Integer.valueOf(100), plan.getDuration());
        assertEquals(Double.valueOf(12.3), plan.getFilling());
        assertEquals(null, plan.getResult1());
        // The edits sit in TestPlan.data until saveTestPlans writes them to tb_test.
        onEdt(FrMainInjector::saveTestPlans);
        assertEquals(1, count("SELECT COUNT(*) FROM tb_test WHERE injector_id = " + injector.getID() + " AND pressure = 810 AND duration = 100"));

        // A third plan saved straight to the database shows up through the table refresh, so row 2
        // can be selected and deleted.
        TestPlan extra = new TestPlan(injector.getID());
        extra.setName("EX");
        assertTrue(extra.save());
        javax.swing.JTable table = get("injectorTable");
        onEdt(() -> {
            frame.injectorTableModel.fireTableDataChanged();
            table.setRowSelectionInterval(2, 2);
            FrMainInjector.deleteTestPlan(frame);
        });
        // Back to two plans both in memory and in tb_test.
        assertEquals(2, TestPlan.data.size());
        assertEquals(2, count("SELECT COUNT(*) FROM tb_test WHERE injector_id = " + injector.getID()));
    }

    @Test
    public void m_fontSizeIsStoredAndResetSendsTheSettings() throws Exception {
        javax.swing.JCheckBoxMenuItem item = get("fontSize12MenuItem");
        messages.clear();
        // The action's source is the 12 menu item, which stores 12 as DEFAULT_FONT_SIZE.
        onEdt(() -> FrMainInjector.changeFontSize(frame, new java.awt.event.ActionEvent(item, 0, "")));
        assertEquals("12", DatabaseManager2.getSetting("DEFAULT_FONT_SIZE"));
        onEdt(() -> FrMainInjector.resetStand(frame));
        assertEquals(messages.toString(), 1, messages.size());   // only the restart notice of the font size
    }

    @Test
    public void n_deletingAnInjectorRemovesItFromTheCatalogue() throws Exception {
        Injector other = new Injector();
        other.setName(injector.getName() + "-X");
        assertTrue(other.save());
        JTextField search = get("searchField");
        JList list = get("injectorList");
        onEdt(() -> {
            // Filtering by the new name and refreshing in one event call puts it at row 0 for
            // deleteInjector.
            search.setText(other.getName());
            ((app.ui.FilteredInjectorModel) list.getModel()).refresh();
            list.setSelectedIndex(0);
        });
        onEdt(() -> FrMainInjector.deleteInjector(frame));
        // Gone from both Injector.data and tb_injector.
        assertFalse(Injector.data.contains(other));
        assertEquals(0, count("SELECT COUNT(*) FROM tb_injector WHERE id = " + other.getID()));
    }

    @Test
    public void p_isaDetectionRunsTheIsaPlan() throws Exception {
        selectTestInjector();
        onlyFirstChannel();
        int before = jobs("ISA");
        // invokeLater since the ISA dialog is modal. Its controls are then set by reflection in
        // array order: tab 1, voltages 120 and 126, and runButton clicked last.
        SwingUtilities.invokeLater(() -> FrMainInjector.runIsaDetection(frame));
        waitFor(() -> shown(FrdISADetection.class) != null, 10000);
        FrdISADetection dialog = (FrdISADetection) shown(FrdISADetection.class);
        onEdt(() -> {
            try {
                for (String name : new String[]{"tabs", "minVoltageCombo", "maxVoltageCombo", "runButton"}) {
                    Field f = FrdISADetection.class.getDeclaredField(name);
                    f.setAccessible(true);
                    Object control = f.get(dialog);
                    if (control instanceof javax.swing.JTabbedPane) ((javax.swing.JTabbedPane) control).setSelectedIndex(1);
                    if (name.equals("minVoltageCombo")) ((javax.swing.JComboBox) control).setSelectedItem(120);
                    if (name.equals("maxVoltageCombo")) ((javax.swing.JComboBox) control).setSelectedItem(126);
                    if (control instanceof JButton) ((JButton) control).doClick();
                }
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
        });
        waitFor(() -> {
            try {
                // Done means a finished task plus two more ISA jobs, errors while reading count as
                // not yet done, and 180 s is the longest wait in the class.
                return get("currentItem") != null && ((InjectorTestTask) get("currentItem")).isDone() && jobs("ISA") == before + 2;
            } catch (Exception e) {
                return false;
            }
        }, 180000);
        waitFor(frame.startButton2::isEnabled, 10000);
        // The run must leave a plan whose name contains ISA in TestPlan.data.
        assertTrue(messages.toString(), TestPlan.data.stream().anyMatch(p -> p.getName().contains("ISA")));
    }

    @Test
    public void q_importReadsTheTestPlanFiles() throws Exception {
        String name = "IMPORT-" + System.currentTimeMillis();
        // Two tab-separated UTF-8 lines starting with 1 and 2: the first carries the unique name,
        // the second a VL row with 800 and the comma decimal 25,5.
        java.nio.file.Files.write(java.nio.file.Paths.get("testData", "import.txt"), java.util.Arrays.asList(
                "1\t" + name + "\tCRI 1\tBOSCH\t\t14V\tX",
                "2\t\t\tVL\t800\t1000\t25,5\t5\t\t\t\tFALSE\t1000"), java.nio.charset.StandardCharsets.UTF_8);
        onEdt(() -> FrMainInjector.importTestData(frame));
        javax.swing.JLabel status = get("errorLabel");
        // The status must show the loaded text, and the unique name must then be in Injector.data.
        assertEquals(messages.toString(), "Данные загружено!", status.getText());
        assertTrue(Injector.data.stream().anyMatch(i -> name.equals(i.getName())));
    }

    @Test
    public void o_standAloneMainsOpenTheirDialogs() throws Exception {
        // Each class's main runs in its own JVM with this class path and merged output. A true
        // from waitFor means the process ended within 8 s, so the dialog closed too early, and any
        // Exception in the log fails.
        for (Class<?> main : new Class<?>[]{FrTestSettings.class, FrdISADetection.class}) {
            java.io.File log = java.io.File.createTempFile("main", ".log");
            Process process = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-cp",
                    System.getProperty("java.class.path"), main.getName()).redirectErrorStream(true).redirectOutput(log).start();
            try {
                assertFalse("the dialog stays open", process.waitFor(8, java.util.concurrent.TimeUnit.SECONDS));
                String output = new String(java.nio.file.Files.readAllBytes(log.toPath()));
                assertFalse(output, output.contains("Exception"));
            } finally {
                // destroyForcibly ends the child even when an assertion failed.
                process.destroyForcibly();
            }
        }
    }

    @Test
    public void r_settingsOpenTheirDialogs() throws Exception {
        // Each handler opens a modal dialog, so it goes through invokeLater, and the dialog is
        // disposed from the event thread.
        closeDialogOpenedBy(() -> FrMainInjector.showTestSettings(frame), FrTestSettings.class);
        closeDialogOpenedBy(FrMainInjector::showAboutDialog, ui.dialog.RequisitesDialog.class);
        closeDialogOpenedBy(() -> FrMainInjector.showControllerDialog(frame), ui.firmware.FirmwareDialog.class);
        closeDialogOpenedBy(() -> FrMainInjector.openControllerSettings(frame), ui.dialog.FrParamController.class);
        // The title pattern of a_ must hold again after the controller dialogs.
        waitFor(() -> frame.getTitle().matches(".*\\(.*\\) \\d+\\.\\d{3}"), 10000);
    }

    // runs a handler that shows a modal dialog, waits for the dialog and closes it
    private static void closeDialogOpenedBy(Runnable handler, Class<? extends Window> dialog) throws Exception {
        SwingUtilities.invokeLater(handler);
        waitFor(() -> shown(dialog) != null, 15000);
        Window w = shown(dialog);
        onEdt(w::dispose);
        sleep(500);
    }

    @Test
    public void z_releasePortClosesTheLink() throws Exception {
        messages.clear();
        onEdt(() -> FrMainInjector.closeStandPort(frame));
        // The list was cleared first, so the whole list must equal that one box.
        assertEquals("[Порт закрыт!]", messages.toString());
    }

    @Test
    public void zz_exitSavesTheFilterAndEndsTheProgram() throws Exception {
        JTextField search = get("searchField");
        onEdt(() -> search.setText("EXIT-CHECK"));
        SecurityManager previous = System.getSecurityManager();
        // Allows every permission but turns System.exit into a SecurityException whose message
        // carries the status, so the JVM keeps running past the close handler.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(java.security.Permission permission) {
            }

            @Override
            public void checkExit(int status) {
                throw new SecurityException("exit " + status);
            }
        });
        try {
            // invokeAndWait wraps the exception from the close handler, so exit 0 shows up as the
            // cause of InvocationTargetException, and reaching fail means exit was never called.
            onEdt(() -> frame.dispatchEvent(new java.awt.event.WindowEvent(frame, java.awt.event.WindowEvent.WINDOW_CLOSING)));
            org.junit.Assert.fail("the program did not end");
        } catch (java.lang.reflect.InvocationTargetException e) {
            assertEquals("exit 0", e.getCause().getMessage());
        } finally {
            // The previous manager is put back whatever the outcome.
            System.setSecurityManager(previous);
        }
        // The close handler must have stored the search text as TXT_INJECTOR before calling exit.
        assertEquals("EXIT-CHECK", DatabaseManager2.getSetting("TXT_INJECTOR"));
    }

    /**
     * Gives the first showing window of the type, or null, and hidden or disposed windows do not
     * count.
     */
    private static Window shown(Class<?> type) {
        for (Window w : Window.getWindows()) {
            if (type.isInstance(w) && w.isShowing()) return w;
        }
        return null;
    }
}

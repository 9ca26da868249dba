/*
 * Drives the measuring stand program end to end. A StandStub server is started, then settings and
 * a user injector with one test plan are written to the database before FrMainMeasure.main opens
 * the frame. The tests run in name order and share that frame, the injector and the static message
 * list, so later tests rely on what earlier ones leave behind; g measures the results that h, i
 * and j then colour, print and clear. They reach private fields by reflection and press buttons
 * and menu items on the event thread. A background thread answers modal message boxes and records
 * their text, and timed polling waits for the workers that report later.
 */
package ui.measure;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.awt.Color;
import java.awt.Component;
import java.awt.Frame;
import java.awt.Window;
import java.io.File;
import java.lang.reflect.Field;
import java.security.Permission;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import javax.swing.AbstractButton;
import javax.swing.JCheckBox;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JRadioButton;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.table.AbstractTableModel;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import app.DatabaseManager2;
import app.device.PumpController;
import app.ui.Injector;
import app.ui.TestPlan;
import stand.StandStub;
import ui.dialog.FrParamController;
import ui.dialog.ImpulseEditDialog;
import ui.dialog.InjectorDialog;
import ui.dialog.ReportDialog;
import ui.dialog.RequisitesDialog;

/**
 * The jobs of the measuring stand program, started by its main() against the stand-in, each run through the
 * frame's own handlers and workers.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class FrMainMeasureTest {

    /**
     * The random suffix keeps this run's injector, tests and PDF files apart from rows and reports
     * left by other runs, since the filter, the SQL counts and pdfCount all match on it.
     */
    private static final String NAME = "MEASURE-" + java.util.UUID.randomUUID().toString().substring(0, 8);
    private static StandStub standStub;
    private static FrMainMeasure frame;
    private static Injector injector;
    /**
     * The dialog-closer thread adds to this list while test methods read and clear it, which is
     * why it is a copy-on-write list.
     */
    private static final List<String> messages = new CopyOnWriteArrayList<>();
    /**
     * The closer thread's loop keeps running while this is true; stop() sets it false, and
     * volatile makes that write visible to the thread.
     */
    private static volatile boolean closing = true;

    @BeforeClass
    public static void startProgram() throws Exception {
        standStub = new StandStub(0);
        standStub.setSpeed(10);
        standStub.start();
        // The connection string uses the port the server actually listens on, read back with
        // getPort.
        String port = "127.0.0.1:" + standStub.getPort();
        // These settings must be in the database before main() runs, because the frame reads them
        // at startup: both ports, four channels, and a filter text equal to NAME so the list opens
        // narrowed to this injector.
        DatabaseManager2.setSetting("LAST_PORT", port);
        DatabaseManager2.setSetting("NETWORK_PORT", port);
        DatabaseManager2.setSetting("CHANEL_COUNT", "4");
        DatabaseManager2.setSetting("TXT_INJECTOR", NAME);
        injector = new Injector();
        injector.setName(NAME);
        injector.setOpenTypeID(10);
        injector.setOpenType("CRI 1");
        assertTrue(injector.save());
        // The plan is keyed by the injector's ID, so the injector has to be saved first to have a
        // valid ID.
        TestPlan plan = new TestPlan(injector.getID());
        plan.setItem(1);
        plan.setName("VL");
        plan.setOutlet(false);
        plan.setPressure(800);
        plan.setDuration(500);
        // Filling 12 with variation 1 are the plan values test h's colour thresholds assume.
        plan.setFilling(12.0);
        plan.setVariation(1.0);
        assertTrue(plan.save());
        // The closer starts before main() so that any message box shown during startup is answered
        // instead of blocking.
        startDialogCloser();

        FrMainMeasure.main(new String[0]);
        // main() can return before the frame is visible, so the frame is polled for up to 30
        // seconds.
        waitFor(() -> frameShown() != null, 30000);
        onEdt(() -> frame = frameShown());   // read on the event thread, after its constructor
    }

    @AfterClass
    public static void stop() throws Exception {
        // The frame is disposed on the event thread; afterwards the closer loop is stopped and the
        // server closed.
        onEdt(frame::dispose);
        closing = false;
        standStub.close();
    }

    @Test
    public void a_startShowsTheTitleFourChannelsTheInjectorsAndThePort() throws Exception {
        assertTrue(frame.getTitle().startsWith("CR Monitor ("));
        // The array has more entries than the four configured channels (index 4 exists), and only
        // the first four are visible.
        JCheckBox[] boxes = get("channelBoxes");
        assertTrue(boxes[3].isVisible());
        assertFalse(boxes[4].isVisible());
        JTable table = get("testPlanTable");
        // With four channels, the last column's header belongs to channel 4.
        assertEquals("Ф 4", table.getColumnModel().getColumn(table.getColumnCount() - 1).getHeaderValue());
        assertEquals("Тест", table.getColumnModel().getColumn(1).getHeaderValue());
        assertTrue(table.getColumnModel().getColumn(1).getMaxWidth() > 48);
        // the filter kept from the last run shows the user injector, selected, with its test plan
        JList list = get("injectorList");
        assertEquals(NAME, ((Injector) list.getSelectedValue()).getName());
        assertEquals(1, table.getRowCount());
        JRadioButton portRadio = get("portRadio");
        assertTrue(portRadio.isSelected());
        assertEquals("127.0.0.1:" + standStub.getPort(), portRadio.getText());
    }

    @Test
    public void b_filterNarrowsTheListAndSelectionFillsTheTestPlan() throws Exception {
        JTextField filter = get("filterField");
        JList list = get("injectorList");
        // A filter that matches nothing empties both the visible list and the shared static
        // TestPlan.data.
        onEdt(() -> type(filter, "NO SUCH INJECTOR"));
        assertEquals(0, list.getModel().getSize());
        assertEquals(0, TestPlan.data.size());
        selectTestInjector();
        assertEquals(NAME, ((Injector) list.getSelectedValue()).getName());
        assertEquals("VL", tableModel().getValueAt(0, 2));
    }

    @Test
    public void c_addEditAndDeleteAUserInjector() throws Exception {
        selectTestInjector();
        String added = NAME + "-A";
        dialog(InjectorDialog.class, "addInjectorItem", d -> setText(d, "nameField", added), "saveButton");
        JList list = get("injectorList");
        // Saving a new injector is expected to leave it selected in the list; polling covers the
        // delay before that happens.
        waitFor(() -> list.getSelectedValue() != null && added.equals(((Injector) list.getSelectedValue()).getName()), 5000);
        assertEquals(1, count("SELECT COUNT(*) FROM tb_injector WHERE injector_name = ?", added));

        dialog(InjectorDialog.class, "editInjectorItem", d -> setText(d, "nameField", added + "E"), "saveButton");
        waitFor(() -> count("SELECT COUNT(*) FROM tb_injector WHERE injector_name = ?", added + "E") == 1, 5000);

        // Delete acts on the selected injector, which at this point is the renamed one. The
        // assertions run right after the click, so the row is gone once the handler returns.
        onEdt(() -> click("deleteInjectorItem"));
        assertEquals(0, count("SELECT COUNT(*) FROM tb_injector WHERE injector_name = ?", added + "E"));
        assertFalse(Injector.data.stream().anyMatch(i -> (added + "E").equals(i.getName())));
    }

    @Test
    public void d_addEditAndDeleteATestOfThePlan() throws Exception {
        selectTestInjector();
        selectRow(0);
        dialog(ImpulseEditDialog.class, "addTestItem", d -> setText(d, "nameField", "ADDED"), "saveButton");
        waitFor(() -> TestPlan.data.size() == 2, 5000);
        assertEquals(2, tableModel().getRowCount());
        // The injector ID is concatenated into the SQL because count binds only one string
        // parameter.
        assertEquals(1, count("SELECT COUNT(*) FROM tb_test WHERE test_name = ? AND injector_id = " + injector.getID(), "ADDED"));

        selectRow(1);
        dialog(ImpulseEditDialog.class, "editTestItem", d -> setText(d, "nameField", "EDITED"), "saveButton");
        waitFor(() -> "EDITED".equals(tableModel().getValueAt(1, 2)), 5000);
        assertEquals(1, count("SELECT COUNT(*) FROM tb_test WHERE test_name = ? AND injector_id = " + injector.getID(), "EDITED"));

        selectRow(1);
        onEdt(() -> click("deleteTestItem"));
        assertEquals(1, TestPlan.data.size());
        assertEquals(0, count("SELECT COUNT(*) FROM tb_test WHERE test_name = ? AND injector_id = " + injector.getID(), "EDITED"));
    }

    @Test
    public void e_tableEditsRoundTheValuesAndClearTheResults() throws Exception {
        selectTestInjector();
        TestPlan plan = TestPlan.data.get(0);
        onEdt(() -> {
            // A result is set first so the test can see that editing the pressure clears it.
            plan.setResult(1, 5.0);
            tableModel().setValueAt("123", 0, 4);
        });
        // The value typed as 123 is expected back as 130, 42 as 100, and the comma decimal 12,34
        // as 12.3.
        assertEquals(Integer.valueOf(130), plan.getPressure());
        assertNull(plan.getResult(1));
        onEdt(() -> {
            tableModel().setValueAt("42", 0, 5);
            tableModel().setValueAt("12,34", 0, 6);
        });
        assertEquals(Integer.valueOf(100), plan.getDuration());
        assertEquals(12.3, plan.getFilling(), 1e-9);
    }

    @Test
    public void f_selectAllAndClearAllTickTheVisibleChannels() throws Exception {
        selectTestInjector();
        JCheckBox[] boxes = get("channelBoxes");
        SliderPanel[] gauges = get("channelGauges");
        onEdt(() -> click("btnSelectAll"));
        // Twelve boxes exist; select-all ticks only the four visible ones.
        for (int i = 0; i < 12; i++) {
            assertEquals(i < 4, boxes[i].isSelected());
        }
        assertTrue(gauges[3].isEnabled());
        onEdt(() -> click("btnDeselectAll"));
        for (int i = 0; i < 4; i++) {
            assertFalse(boxes[i].isSelected());
            assertFalse(gauges[i].isEnabled());
        }
        // Ticking a box directly enables its gauge again, just as select-all does.
        onEdt(() -> boxes[0].doClick());
        assertTrue(gauges[0].isEnabled());
    }

    @Test
    public void g_startMeasuresTheDeliveryOfTheTickedChannel() throws Exception {
        selectTestInjector();
        selectRow(0);
        JCheckBox[] boxes = get("channelBoxes");
        onEdt(() -> {
            click("btnDeselectAll");
            // Only the second channel (index 1) stays ticked; results are addressed by 1-based
            // channel, so it is read back as getResult(2).
            boxes[1].doClick();
        });
        messages.clear();
        onEdt(() -> click("btnStart"));
        // The completion message comes from the measuring worker and is caught by the closer
        // thread, so the wait allows up to 60 seconds.
        waitFor(() -> !messages.isEmpty(), 60000);
        assertTrue(messages.get(0), messages.get(0).contains("Тестирование завершено успешно"));
        // the stand-in raises the level 8 units a second with a valve open: 8 / (1000 / 60) * 1000 / 40 = 12 mm3
        TestPlan plan = TestPlan.data.get(0);
        assertEquals(12.0, plan.getResult(2), 0.3);
        assertNull(plan.getResult(1));
        // Model column 10 is where the second channel's result appears, the same value as in the
        // plan.
        assertEquals(plan.getResult(2), tableModel().getValueAt(0, 10));
        SliderPanel[] gauges = get("channelGauges");
        // The gauge's shown value is read through its UI object, since the test reads it by
        // reflection.
        assertEquals(plan.getResult(2), valueOf(gauges[1]), 1e-9);
        // The start button is enabled again only after the worker ends.
        waitFor(() -> isEnabled("btnStart"), 5000);
    }

    @Test
    public void h_resultColourShowsTheTolerance() throws Exception {
        JTable table = get("testPlanTable");
        // The renderer is looked up by view column, so model column 9 is converted first.
        int column = table.convertColumnIndexToView(9);
        // plan: filling 12, tolerance 1
        assertEquals(Color.BLUE.brighter(), render(table, column, 10.9));
        assertEquals(Color.GREEN.darker(), render(table, column, 12.9));
        assertEquals(Color.RED, render(table, column, 13.1));
    }

    @Test
    public void i_printWritesThePdfProtocolWithTheResults() throws Exception {
        // This depends on the results that g measured still being present.
        assertTrue(TestPlan.isExistsResult());
        File reports = new File("reports");
        int before = pdfCount(reports);
        // The report dialog is confirmed without changes. The new PDF is expected in the reports
        // folder relative to the working directory, named with the NAME prefix.
        dialog(ReportDialog.class, "btnPrint", d -> { }, "okButton");
        waitFor(() -> pdfCount(reports) == before + 1, 30000);
    }

    @Test
    public void j_clearRemovesTheResults() throws Exception {
        onEdt(() -> click("btnClear"));
        assertFalse(TestPlan.isExistsResult());
        // After clearing, the second channel's result cell is empty as well.
        assertNull(tableModel().getValueAt(0, 10));
    }

    @Test
    public void k_stopEndsARunningMeasurement() throws Exception {
        selectTestInjector();
        selectRow(0);
        onEdt(() -> click("btnSelectAll"));
        messages.clear();
        onEdt(() -> click("btnStart"));
        // The pause lets the measurement get under way before stop is pressed.
        sleep(1500);
        onEdt(() -> click("btnStop"));
        waitFor(() -> !messages.isEmpty(), 60000);
        assertTrue(messages.get(0), messages.get(0).contains("Замер остановлено!"));
        waitFor(() -> isEnabled("btnStart"), 10000);
        // The fourth channel was ticked, but the stopped run leaves its result empty.
        assertNull(TestPlan.data.get(0).getResult(4));
    }

    @Test
    public void l_connectionParametersAreSavedAndTheStandChecked() throws Exception {
        // The channel count is changed to 1 and applied. Only the stored setting is checked, and
        // it is put back to 4 at the end.
        dialog(FrParamController.class, "menuPortParams", d -> {
            JComboBox box = field(d, "channelCountBox");
            box.setSelectedItem("1");
        }, "applyButton");
        waitFor(() -> "1".equals(DatabaseManager2.getSetting("CHANEL_COUNT")), 10000);
        assertEquals("127.0.0.1:" + standStub.getPort(), DatabaseManager2.getSetting("LAST_PORT"));
        JRadioButton standRadio = get("standRadio");
        // After apply, the stand radio button becomes selected, which shows the connection was
        // checked.
        waitFor(standRadio::isSelected, 10000);
        DatabaseManager2.setSetting("CHANEL_COUNT", "4");
    }

    @Test
    public void m_organisationDetailsAreSaved() throws Exception {
        dialog(RequisitesDialog.class, "menuOrganization", d -> setText(d, "companyField", "ООО Тест"), "applyButton");
        waitFor(() -> "ООО Тест".equals(DatabaseManager2.getSetting("COMPANY_NAME")), 5000);
    }

    @Test
    public void n_fontSizeIsStoredAndTicked() throws Exception {
        String before = DatabaseManager2.getSetting("DEFAULT_FONT_SIZE");
        messages.clear();
        // The click writes the setting at once, since it is asserted right after the handler
        // returns. A message box is also expected within five seconds.
        onEdt(() -> click("menuFontSize14"));
        assertEquals("14", DatabaseManager2.getSetting("DEFAULT_FONT_SIZE"));
        JCheckBoxMenuItem item10 = get("menuFontSize10");
        JCheckBoxMenuItem item14 = get("menuFontSize14");
        assertTrue(item14.isSelected());
        assertFalse(item10.isSelected());
        waitFor(() -> !messages.isEmpty(), 5000);
        // A null earlier value is stored back as an empty string.
        DatabaseManager2.setSetting("DEFAULT_FONT_SIZE", before == null ? "" : before);
    }

    @Test
    public void o_resetReachesTheController() throws Exception {
        messages.clear();
        onEdt(() -> click("menuItemReset"));
        sleep(500);
        // No message box in half a second is taken as a reset without error.
        assertTrue(messages.toString(), messages.isEmpty());
    }

    @Test
    public void p_releasePortClosesIt() throws Exception {
        messages.clear();
        onEdt(() -> click("menuPortRelease"));
        waitFor(() -> !messages.isEmpty(), 20000);
        assertEquals("Порт закрыт!", messages.get(0));
    }

    @Test
    public void x_twelveChannelSettingShowsTwelveGaugesAndResultColumns() throws Exception {
        // These frames are built directly, not through main(), because the channel count is read
        // when a frame is constructed.
        DatabaseManager2.setSetting("CHANEL_COUNT", "12");
        FrMainMeasure[] twelve = new FrMainMeasure[1];
        onEdt(() -> twelve[0] = new FrMainMeasure());
        try {
            JCheckBox[] boxes = field(twelve[0], "channelBoxes");
            assertTrue(boxes[11].isVisible());
            JTable table = field(twelve[0], "testPlanTable");
            // The header for channel 12 is "Ф12", with no space, whereas "Ф 4" has one.
            assertEquals("Ф12", table.getColumnModel().getColumn(table.getColumnCount() - 1).getHeaderValue());
        } finally {
            onEdt(twelve[0]::dispose);
            DatabaseManager2.setSetting("CHANEL_COUNT", "4");
        }
    }

    @Test
    public void y_oneChannelSettingShowsOneGaugeAndOneResultColumn() throws Exception {
        DatabaseManager2.setSetting("CHANEL_COUNT", "1");
        FrMainMeasure[] single = new FrMainMeasure[1];
        onEdt(() -> single[0] = new FrMainMeasure());
        try {
            JCheckBox[] boxes = field(single[0], "channelBoxes");
            assertTrue(boxes[0].isVisible());
            assertFalse(boxes[1].isVisible());
            JTable table = field(single[0], "testPlanTable");
            // With a single channel, the only result column has its own header instead of a
            // channel number.
            assertEquals("Результат", table.getColumnModel().getColumn(table.getColumnCount() - 1).getHeaderValue());
        } finally {
            onEdt(single[0]::dispose);
            DatabaseManager2.setSetting("CHANEL_COUNT", "4");
        }
    }

    @Test
    public void z_exitSavesTheStateAndClosesTheProgram() throws Exception {
        JTextField filter = get("filterField");
        onEdt(() -> {
            filter.setText("MEASURE");
            // The size is set here so it can be found later under the width key.
            frame.setSize(1111, 777);
        });
        SecurityManager before = System.getSecurityManager();
        // This manager allows everything except exit, which it turns into an exception, so
        // System.exit in the exit handler does not end the test JVM.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission perm) {
            }

            @Override
            public void checkExit(int status) {
                throw new SecurityException("exit " + status);
            }
        });
        AbstractButton exitItem = get("exitItem");
        try {
            onEdt(exitItem::doClick);
        } catch (java.lang.reflect.InvocationTargetException e) {
            // invokeAndWait wraps the exception thrown on the event thread, and its cause carries
            // the exit status.
            assertEquals("exit 0", e.getCause().getMessage());
        } finally {
            System.setSecurityManager(before);
        }
        // Shutdown stops the controller thread; reading the field can fail while it is being torn
        // down, so a failure counts as not finished yet.
        waitFor(() -> {
            try {
                return !controller().isAlive();
            } catch (Exception e) {
                return false;
            }
        }, 5000);
        // The filter text typed above is saved as the injector filter for the next start.
        assertEquals("MEASURE", DatabaseManager2.getSetting("TXT_INJECTOR"));
        assertEquals("1111", DatabaseManager2.getSetting("FrMainMeasure_Size_WIDTH"));
    }

    // answers every message box the program shows, as the operator would, and keeps its text
    private static void startDialogCloser() {
        // Every 100 ms the loop scans all windows. A showing JDialog whose first content component
        // is a JOptionPane is treated as a message box.
        Thread t = new Thread(() -> {
            while (closing) {
                for (Window w : Window.getWindows()) {
                    if (w instanceof JDialog && w.isShowing() && ((JDialog) w).getContentPane().getComponentCount() > 0
                            && ((JDialog) w).getContentPane().getComponent(0) instanceof JOptionPane) {
                        JOptionPane pane = (JOptionPane) ((JDialog) w).getContentPane().getComponent(0);
                        String text = String.valueOf(pane.getMessage());
                        // The same box can be seen on several scans before it closes, so its text
                        // is recorded only once.
                        if (!messages.contains(text)) {
                            messages.add(text);
                        }
                        // Setting the pane's value on the event thread closes the dialog
                        // JOptionPane created, just as pressing OK would.
                        SwingUtilities.invokeLater(() -> pane.setValue(Integer.valueOf(JOptionPane.OK_OPTION)));
                    }
                }
                sleep(100);
            }
        });
        t.setDaemon(true);
        t.start();
    }

    /**
     * Lets the fill lambdas throw checked exceptions; dialog() wraps them on the event thread.
     */
    private interface Fill {
        void fill(Window dialog) throws Exception;
    }

    // opens a modal dialog by a frame item, fills it and presses its button, as the operator would
    private static <T extends Window> void dialog(Class<T> type, String opener, Fill fill, String button) throws Exception {
        // invokeLater is used instead of onEdt because showing a modal dialog blocks the handler
        // until the dialog closes, so waiting for the click would never return.
        SwingUtilities.invokeLater(() -> click(opener));
        waitFor(() -> shown(type) != null, 10000);
        Window d = shown(type);
        onEdt(() -> {
            try {
                fill.fill(d);
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        });
        // The button is also pressed asynchronously, since its handler may open further modal
        // boxes.
        SwingUtilities.invokeLater(() -> {
            try {
                ((AbstractButton) field(d, button)).doClick();
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        });
        waitFor(() -> !d.isShowing(), 20000);
        // An empty task run and waited for on the event thread flushes the events the dialog's
        // handler queued before the caller asserts.
        onEdt(() -> { });
    }

    /**
     * Returns the first showing window of the given type, or null if none is showing.
     */
    private static Window shown(Class<? extends Window> type) {
        for (Window w : Window.getWindows()) {
            if (type.isInstance(w) && w.isShowing()) {
                return w;
            }
        }
        return null;
    }

    private static FrMainMeasure frameShown() {
        for (Frame f : Frame.getFrames()) {
            if (f instanceof FrMainMeasure && f.isShowing()) {
                return (FrMainMeasure) f;
            }
        }
        return null;
    }

    /**
     * The filter is emptied and retyped to rebuild the list. Clearing the selection first makes
     * selecting index 0 fire a change even when that row was already selected, so the test plan is
     * reloaded.
     */
    private void selectTestInjector() throws Exception {
        JTextField filter = get("filterField");
        JList list = get("injectorList");
        onEdt(() -> {
            type(filter, "");
            type(filter, NAME);
            list.clearSelection();
            list.setSelectedIndex(0);
        });
    }

    // the text as the operator leaves it after typing: the filter reacts on the key release
    private static void type(JTextField field, String text) {
        field.setText(text);
        // The event is dispatched straight to the field, so it reaches the key listeners
        // synchronously on the calling thread.
        field.dispatchEvent(new java.awt.event.KeyEvent(field, java.awt.event.KeyEvent.KEY_RELEASED, 0, 0, 0, 'R'));
    }

    private void selectRow(int row) throws Exception {
        JTable table = get("testPlanTable");
        onEdt(() -> table.getSelectionModel().setSelectionInterval(row, row));
    }

    private static Color render(JTable table, int column, double value) throws Exception {
        Color[] colour = new Color[1];
        onEdt(() -> {
            // The renderer is asked for row 0's component with the given value, and only the
            // label's foreground colour is kept.
            Component c = table.getCellRenderer(0, column).getTableCellRendererComponent(table, value, false, false, 0, column);
            colour[0] = ((JLabel) c).getForeground();
        });
        return colour[0];
    }

    private static double valueOf(SliderPanel gauge) throws Exception {
        Object ui = field(gauge, "sliderUI");
        return (Double) field(ui, "value");
    }

    private static int pdfCount(File dir) {
        // listFiles returns null when the folder does not exist yet, which counts as zero files.
        File[] files = dir.listFiles((d, n) -> n.startsWith(NAME) && n.endsWith(".pdf"));
        return files == null ? 0 : files.length;
    }

    private static AbstractTableModel tableModel() {
        try {
            return get("tableModel");
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static boolean isEnabled(String button) {
        try {
            return ((AbstractButton) get(button)).isEnabled();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static void click(String item) {
        try {
            ((AbstractButton) get(item)).doClick();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static void setText(Window dialog, String name, String text) throws Exception {
        ((JTextField) field(dialog, name)).setText(text);
    }

    private static PumpController controller() throws Exception {
        Field f = FrMainMeasure.class.getDeclaredField("standController");
        f.setAccessible(true);
        // The field is static, so it is read with a null owner.
        return (PumpController) f.get(null);
    }

    static int count(String sql, String value) {
        try (PreparedStatement st = DatabaseManager2.getConnection().prepareStatement(sql)) {
            st.setString(1, value);
            try (ResultSet rs = st.executeQuery()) {
                // A COUNT query always returns one row, so the single next() is enough.
                rs.next();
                return rs.getInt(1);
            }
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    @SuppressWarnings("unchecked")
    static <T> T get(String name) throws Exception {
        // Reads one of the main frame's fields by name, cast to whatever type the caller expects.
        return (T) field(frame, name);
    }

    @SuppressWarnings("unchecked")
    static <T> T field(Object owner, String name) throws Exception {
        Class<?> c = owner.getClass();
        // getDeclaredField searches only one class, so the loop walks up the superclass chain;
        // once it passes Object, the field does not exist.
        while (c != null) {
            try {
                Field f = c.getDeclaredField(name);
                f.setAccessible(true);
                return (T) f.get(owner);
            } catch (NoSuchFieldException e) {
                c = c.getSuperclass();
            }
        }
        throw new NoSuchFieldException(name);
    }

    static void sleep(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException ignored) {
        }
    }

    static void waitFor(BooleanSupplier condition, long ms) {
        long end = System.currentTimeMillis() + ms;
        // The condition is checked before the deadline, so it can still pass on the last poll;
        // after the deadline the assertion fails with "timed out".
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            sleep(100);
        }
    }

    static void onEdt(Runnable r) throws Exception {
        // Runs r on the event thread and waits. An exception thrown inside comes back wrapped in
        // InvocationTargetException, and calling this from the event thread itself raises an
        // Error.
        SwingUtilities.invokeAndWait(r);
    }
}

/*
 * Runs the visual check on a background thread. doInBackground records a start job, waits out any
 * pause, switches the stand to injector control and starts the engine. Then, for each selected
 * position, it sends the base and variable parameters, selects the position, starts a test and
 * polls the stand until the run ends. The finally block stops the test and the engine and records
 * the end job. The message buffer carries the first error from the worker thread to done(), which
 * runs on the event thread afterwards: if it is empty the check counts as finished, otherwise its
 * text is shown in a dialog.
 */
package app.injector.ui;

import app.DatabaseManager2;
import app.device.PumpController;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;
import javax.swing.SwingWorker;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import app.ui.Injector;
import app.ui.TestPlan;

/**
 * Visual (leak) check: runs the selected injectors one after another on the stand so that the operator can
 * watch the spray and look for leaks. Each injector runs until the stand ends the run, the time is over or
 * "Стоп" is pressed.
 */
public class VisualCheckWorker extends SwingWorker<Object, Object> {
    private static final Logger log = LoggerFactory.getLogger(VisualCheckWorker.class);
    /**
     * Upper limit for one injector's run, in milliseconds (30 s).
     */
    private static final long RUN_TIME = 30 * 1000;

    private final PumpController device;
    private final Injector injector;
    private final boolean[] selected;
    private final JButton startButton;
    private final JLabel stateLabel;
    /**
     * Holds the first error text. Every step checks that it is still empty before going on, and
     * the device calls that receive it may add their own text.
     */
    final StringBuilder message = new StringBuilder();

    public VisualCheckWorker(PumpController device, Injector injector, boolean[] selected, JButton startButton, JLabel stateLabel) {
        this.device = device;
        this.injector = injector;
        this.selected = selected;
        this.startButton = startButton;
        this.stateLabel = stateLabel;
        // Disabled here and enabled again only in done(), so a second check cannot be started
        // while this one runs.
        startButton.setEnabled(false);
    }

    @Override
    protected Object doInBackground() {
        // Number of selected positions, written into both the start and the end job record.
        int count = 0;
        for (boolean channel : selected) {
            if (channel) count += 1;
        }
        // The start record passes 1 as the third argument; the end record in the finally block
        // passes 0 with otherwise the same values.
        DatabaseManager2.insertJob(1, "VISUAL CHECK", 1, injector.getID().intValue(), injector.isExt() ? 1 : 0, injector.getName(), count, 1);
        // pressure and duration of the first test plan, as the BIP test does
        int pressure = 800;
        // The defaults of 800 and 500 stay in force when the list is empty or when either value of
        // the first plan is null; both values must be present to be used.
        int duration = 500;
        if (!TestPlan.data.isEmpty() && TestPlan.data.get(0).getPressure() != null && TestPlan.data.get(0).getDuration() != null) {
            pressure = TestPlan.data.get(0).getPressure();
            duration = TestPlan.data.get(0).getDuration();
        }
        try {
            // Blocks for as long as the device is paused, before any command is sent.
            waitForPause();
            if (message.length() == 0 && !device.setControlType(1)) {
                message.append("Не удалось установить режим тестирования форсунок!");
            }
            if (message.length() == 0 && !device.startEngine()) {
                message.append("Не удалось запустить двигатель!");
            }
            // The loop ends at the first position that leaves text in message.
            for (int idx = 0; idx < selected.length && message.length() == 0; idx++) {
                if (!selected[idx]) {
                    continue;
                }
                final String stateText = String.format("Визуальный контроль форсунки №%d", idx + 1);
                // The label must be changed on the event thread, so the update is posted there
                // with a final copy of the text.
                SwingUtilities.invokeLater(() -> stateLabel.setText(stateText));
                // 1 << idx selects one position in the mask: idx 2 (position 3) gives 4.
                if (!device.sendBaseParams(message, injector.getInjectorType(), injector.getPiezo(), injector.getOpenTypeID(),
                        injector.getPower(), 1 << idx, injector.getPressureControl(), 1000)) {
                    // The generic text is added only when the device call has not already written
                    // its own reason.
                    if (message.length() == 0) message.append("Не удалось отправить команду общих установок теста.");
                    break;
                }
                if (!device.sendVarParams(message, 0.0, pressure, duration, 50, 1)) {
                    if (message.length() == 0) message.append("Не удалось установить переменные параметры форсунки!");
                    break;
                }
                if (!device.selectInjectorPosition(idx + 1)) {
                    // selectInjectorPosition does not receive message, so the text is added every
                    // time this call fails.
                    message.append("Не удалость указать позицию форсунки!");
                    break;
                }
                if (!device.startTest(message)) {
                    if (message.length() == 0) message.append("Не удалость отправить комманду запуска теста!");
                    break;
                }
                final long timeLimit = System.currentTimeMillis() + RUN_TIME;
                // Polls every 500 ms while no error is recorded, getTestState keeps returning 35
                // and the 30 s limit has not passed.
                while (message.length() == 0 && device.getTestState() == 35 && System.currentTimeMillis() < timeLimit) {
                    device.queryStandState();
                    pause(500);
                }
                // Still 35 after a timeout or an error, so the run is stopped before the next
                // position starts.
                if (device.getTestState() == 35) {
                    device.stopTest();
                }
            }
        } catch (Exception ex) {
            log.error("", ex);
        } finally {
            // Runs on every exit, including exceptions. It stops a run left at state 35, stops the
            // engine, writes the end record and clears the suspended flag that waitForPause may
            // have set.
            if (device.getTestState() == 35) {
                device.stopTest();
            }
            device.stopEngine();
            DatabaseManager2.insertJob(1, "VISUAL CHECK", 0, injector.getID().intValue(), injector.isExt() ? 1 : 0, injector.getName(), count, 1);
            device.setSuspended(false);
        }
        return null;
    }

    @Override
    protected void done() {
        // Runs on the event thread after doInBackground has returned, so message is no longer
        // being written.
        stateLabel.setText(message.length() == 0 ? "окончен" : "");
        if (message.length() > 0) {
            JOptionPane.showMessageDialog(null, String.format("<html><center><b>%s</b></center></html>", message.toString()),
                    "Визуальный контроль:", JOptionPane.ERROR_MESSAGE);
        }
        startButton.setEnabled(true);
    }

    private void waitForPause() {
        // setSuspended(true) is repeated every 50 ms while paused; the finally block of
        // doInBackground sets it back to false.
        while (device.paused) {
            device.setSuspended(true);
            pause(50);
        }
    }

    /**
     * The interrupt is swallowed and its flag stays cleared, so an interrupt only cuts one sleep
     * short.
     */
    private void pause(int millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException ignored) {
        }
    }
}

/*
 * Runs a stepped injector test on a background thread, going through the pressure combo box from
 * its last item to its first. For each item it sends a power register value parsed from the item
 * text, then a fixed pressure, pulse length, frequency and cycle count. It waits for the measured
 * pressure to settle near 1600, starts the test, and polls until the device's pressure field stops
 * reading 35 or the time limit passes. Any failure text goes into the shared info buffer; that
 * ends the loop, and done() shows the text on the event thread. A job record is written at the
 * start and again in finally.
 */
package ui.main;

import app.DatabaseManager2;

import app.device.PumpController;

import java.util.concurrent.TimeUnit;

import javax.swing.JComboBox;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;
import javax.swing.SwingWorker;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import app.ui.Injector;
import app.ui.SwingHelper;
import app.ui.TestPlan;

import app.injector.ui.InjectorTestTask;

public final class IsaTestWorker extends SwingWorker<Object, Object> {

    private static final Logger logger = LoggerFactory.getLogger(InjectorTestTask.class);

    private final PumpController device;
    private final Injector injector;
    private final TestPlan test;
    /**
     * Written by the background thread and read in done(); an empty buffer means success. The
     * buffer is also passed to sendPowerRegister and validate.
     */
    final StringBuilder info = new StringBuilder();
    private final JComboBox cmbPressure;
    /**
     * The time limit for each item, in seconds; it is multiplied by 1000 below.
     */
    private final int duration;

    public IsaTestWorker(PumpController device, Injector injector, TestPlan test, JComboBox cmbPressure, int duration) {
        this.device = device;
        this.injector = injector;
        this.test = test;
        this.cmbPressure = cmbPressure;
        this.duration = duration;
    }

    @Override
    protected final void done() {
        // Runs on the event thread after doInBackground returns. It clears the suspended flag set
        // during the run and shows one message: any info text as an error, otherwise a finished
        // notice when cycleCount is 0, otherwise a failure notice with commandArgs in hex.
        device.setSuspended(false);
        if (info.length() > 0) {
            JOptionPane.showMessageDialog(null, String.format("<html><center><b>%s</b></center></html>", info.toString()), "Тест:", JOptionPane.ERROR_MESSAGE);
        } else {
            if (device.cycleCount == 0) {
                JOptionPane.showMessageDialog(null, String.format("<html><center><b>%s</b></center></html>", "Тестирование завершено!"), "Тест:", JOptionPane.INFORMATION_MESSAGE);
            } else {
                JOptionPane.showMessageDialog(null, String.format("<html><center><b>%s<br>%s</b></center></html>", "Тестирование не выполнено!", SwingHelper.formatHexArray(device.commandArgs)), "Тест:", JOptionPane.ERROR_MESSAGE);
            }
        }
        device.queryStandState();
        logger.warn("DONE");
        super.done();
    }

    @Override
    protected final Object doInBackground() {
        // The third argument is 1 here and 0 in finally, so the run is bracketed by a start record
        // and an end record.
        DatabaseManager2.insertJob(1, "Test ISA " + this.test.getName(), 1, injector.getID(), injector.isExt() ? 1 : 0, injector.getName(), 0, 1);

        device.setSuspended(true);
        try {
            for (int i = 0; i < cmbPressure.getItemCount(); i++) {
                if (info.length() > 0) {
                    break;
                }
                // Counts down from the last item: with three items, i = 0, 1, 2 gives index 2, 1,
                // 0.
                final int index = cmbPressure.getItemCount() - 1 - i;
                // The selection change is posted to the event thread, while the item text below is
                // read directly on this worker thread.
                SwingUtilities.invokeLater(() -> cmbPressure.setSelectedIndex(index));
                
                String tmp = cmbPressure.getItemAt(index).toString();
                // Text shorter than four characters ends the whole run with no message. Otherwise
                // the first token before a space must parse as an integer, so "1800 bar" gives
                // 1800, and text that is not a number throws into the catch below.
                if (!tmp.isEmpty() && tmp.length() >= 4) {

                    int pressure = Integer.valueOf(tmp.split(" ")[0]);

                    if (!device.sendPowerRegister(info, pressure)) {
                        info.append("Не удалось установить давление!");
                        break;
                    }
                } else {
                    break;
                }
                // These fixed settings are the same for every item; only the power register value
                // changes from item to item.
                if (!device.setPressure(1600)) {
                    info.append("Не удалось установить давление!");
                    break;
                }
                if (!device.setDuration(700)) {
                    info.append("Не удалось установить длинну импульса!");
                    break;
                }
                if (!device.setFrequencyV2(2000)) {
                    info.append("Не удалось установить частоту впрысков!");
                    break;
                }
                if (!device.setWorkCycles(5000)) {
                    info.append("Не удалось отправить команду установки количества рабочих впрысков");
                    break;
                }

                device.setPressureControlMode(2);

                // Подождите 0,1 секунды, чтобы стабилизировать
                pollDeviceFor(100);

                // дождитесь, пока API подтвердертит прибытие под давлением
                for (int loops = 500; loops > 0 && (device.realPressure > 1650.0 || device.realPressure < 1550.0); loops--) {
                    pollDeviceFor(300);
                }
                // The pressure message is added only if nothing else was reported, so an earlier
                // device message stays the one shown.
                if (info.length() == 0 && (device.realPressure > 1650.0 || device.realPressure < 1550.0)) {
                    info.append("Не удалось установить давление!");
                    break;
                }

                if (!device.validate(info)) {
                    info.append("Не удалось отправить запрос запуска теста");
                    device.stopTest();
                    break;
                } else {
                    // A duration of 30 gives a 30,000 ms window. The loop also ends as soon as the
                    // pressure field stops reading 35 or info gets text.
                    final long timeout = System.currentTimeMillis() + this.duration * 1000;
                    while (info.length() == 0 && device.pressure == 35 && info.length() <= 0) {
                        if (System.currentTimeMillis() >= timeout) {
                            break;
                        }
                        pollDeviceFor(300);
                    }
                }

                // Sent after every item, whether the wait ended on the time limit or on a state
                // change.
                device.sendStopInjection();

            }
            if (info.length() > 0) {
                // Because items run downward, index + 1 is the item tried just before the failing
                // one, and the check keeps the index in range.
                SwingUtilities.invokeLater(() -> {
                    if (cmbPressure.getSelectedIndex() != cmbPressure.getItemCount() - 1) {
                        cmbPressure.setSelectedIndex(cmbPressure.getSelectedIndex() + 1);
                    }
                });
            }
            device.setPressureControlMode(3);
            device.stopEngine();
        } catch (Exception ex) {
            logger.error("", ex);
            info.append("Непредвиденная ошибка интерфейса!");
        } finally {
            // Runs on every exit, including exceptions, so a test still at 35 is stopped before
            // the end record is written.
            if (device.pressure == 35) {
                device.stopTest();
            }
            DatabaseManager2.insertJob(1, "Test ISA " + this.test.getName(), 0, injector.getID(), injector.isExt() ? 1 : 0, injector.getName(), 0, 1);
        }

        return null;
    }

    private void pollDeviceFor(int millis) {
        // toMillis on a value already in milliseconds returns it unchanged, so the timeout is
        // simply now plus millis.
        final long timeout = System.currentTimeMillis() + TimeUnit.MILLISECONDS.toMillis(millis);
        long nextStateUpdate = 0;
        // Starting nextStateUpdate at 0 forces a state query on the first unpaused pass. Each
        // query then sets the next pressure read to 1.5 s after the next query is due.
        long nextPressureUpdate = -1500;
        while (true) {

            // While the device is paused and info is empty, only this 20 ms sleep runs and the
            // timeout is not checked, so the call waits until the pause ends.
            device.setSuspended(true);

            try {
                Thread.sleep(20);
            } catch (InterruptedException ex) { }

            // while paused and without errors, keep waiting
            if (info.length() != 0 || !device.paused) {
                if (System.currentTimeMillis() >= nextStateUpdate) {
                    device.queryStandState();
                    nextStateUpdate = System.currentTimeMillis() + 2000;
                    nextPressureUpdate = nextStateUpdate + 1500;

                    try {
                        Thread.sleep(20);
                    } catch (InterruptedException ex) { }
                }

                if (System.currentTimeMillis() >= nextPressureUpdate) {
                    device.readRealPressure();

                    try {
                        Thread.sleep(20);
                    } catch (InterruptedException ex) { }

                    nextPressureUpdate = System.currentTimeMillis() + 500;
                }

                // A pass that has not timed out sleeps 500 ms, so a 300 ms call takes about 540
                // ms: 20 ms, then the query plus 20 ms, then 500 ms before the timeout check.
                if (System.currentTimeMillis() < timeout && info.length() == 0) {
                    try {
                        Thread.sleep(500);
                    } catch (InterruptedException ex) { }
                }

                if (System.currentTimeMillis() >= timeout || info.length() != 0) {
                    break;
                }
            }
        }
    }
}

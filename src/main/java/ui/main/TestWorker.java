/*
 * Runs a single injector test on a background thread. It writes a job start record, polls the
 * device in one-second rounds while its pressure field reads 35 for at most six minutes, then
 * stops the engine. A job end record is written in finally whatever happens, and done() then
 * reports on the event thread using the info buffer, the menu flag and cycleCount.
 */
package ui.main;

import app.DatabaseManager2;

import app.device.PumpController;

import java.util.concurrent.TimeUnit;

import javax.swing.JOptionPane;
import javax.swing.SwingWorker;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import app.ui.Injector;
import app.ui.SwingHelper;
import app.ui.TestPlan;

import app.injector.ui.InjectorTestTask;

public final class TestWorker extends SwingWorker<Object, Object> {

    private static final Logger logger = LoggerFactory.getLogger(InjectorTestTask.class);

    private final PumpController device;
    private final Injector injector;
    private final TestPlan test;
    /**
     * When this is false, done() treats angleBuffer[0] == 1 as an error instead of reporting the
     * test result.
     */
    private final boolean checkMenuFlag;
    final StringBuilder info = new StringBuilder();

    public TestWorker(PumpController device, Injector injector, TestPlan test, boolean checkMenuFlag) {
        this.device = device;
        this.injector = injector;
        this.test = test;
        this.checkMenuFlag = checkMenuFlag;
    }

    @Override
    protected final void done() {
        device.setSuspended(false);
        // The checks run in order: info text comes before the menu check, which comes before the
        // cycleCount result. A cycleCount of 0 shows completion; any other value shows commandArgs
        // in hex.
        if (info.length() > 0) {
            JOptionPane.showMessageDialog(null, String.format("<html><center><b>%s</b></center></html>", info.toString()), "Тест:", JOptionPane.ERROR_MESSAGE);
        } else {
            if(!checkMenuFlag && (device.angleBuffer[0] == 1)) {  //если работаем не в ручном режиме То если не в режиме "пред-старт" выдаем ошибку, иначе все ок
                JOptionPane.showMessageDialog(null, "Блок находится в режиме меню!", "Ошибка запуска теста:", JOptionPane.ERROR_MESSAGE);
            } else {
                if (device.cycleCount == 0) {
                    JOptionPane.showMessageDialog(null, String.format("<html><center><b>%s</b></center></html>", "Тестирование завершено!"), "Тест:", JOptionPane.INFORMATION_MESSAGE);
                } else {
                    JOptionPane.showMessageDialog(null, String.format("<html><center><b>%s<br>%s</b></center></html>", "Тестирование не выполнено!", SwingHelper.formatHexArray(device.commandArgs)), "Тест:", JOptionPane.ERROR_MESSAGE);
                }
            }
        }
        device.queryStandState();
        logger.warn("DONE");
        super.done();
    }

    @Override
    protected final Object doInBackground() {
        DatabaseManager2.insertJob(1, "Test " + this.test.getName(), 1, injector.getID(), injector.isExt() ? 1 : 0, injector.getName(), 0, 1);

        device.setSuspended(true);
        // 6 * 60 * 1000 = 360,000 ms, which is six minutes from the start.
        final long timeout = System.currentTimeMillis() + 6 * 60 * 1000;

        try {
            // Ends when the pressure field stops reading 35, when info gets text, or when the six
            // minutes pass. If the device is not at 35 at the start, polling is skipped entirely.
            while (info.length() == 0 && device.pressure == 35 && info.length() <= 0) {
                if (System.currentTimeMillis() >= timeout) {
                    break;
                }
                pollDevice();
            }
            device.stopEngine();
        } catch (Exception ex) {
            logger.error("", ex);
            info.append("Непредвиденная ошибка интерфейса!");
        } finally {
            // Runs on every exit, so a test still at 35 after a timeout or an exception is stopped
            // before the end record.
            if (device.pressure == 35) {
                device.stopTest();
            }
            DatabaseManager2.insertJob(1, "Test " + this.test.getName(), 0, injector.getID(), injector.isExt() ? 1 : 0, injector.getName(), 0, 1);
        }

        return null;
    }

    private void pollDevice() {
        // Each round has a fixed one-second window. With the device unpaused it makes two passes
        // of about 520 to 540 ms, so it returns after roughly 1.06 s having made one state query.
        final long timeout = System.currentTimeMillis() + TimeUnit.MILLISECONDS.toMillis(1000);
        long nextStateUpdate = 0;
        long nextPressureUpdate = -1500;
        while (true) {

            // Each pass sets the suspended flag again, and done() clears it. While the device is
            // paused with no info, only the 20 ms sleep runs and the timeout is never checked.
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

/*
 * Runs a pump test on a SwingWorker background thread and reports the outcome on the Swing thread.
 * doInBackground logs a start record, waits until the controller is not paused, and sends a chain
 * of setup commands; each step runs only while no error is stored, so the first failure skips the
 * rest. It then runs 12 timed stages through runStage. A finally block always resets the
 * controller and logs an end record. done() reads the shared errors buffer to choose the dialog,
 * then re-enables the start button.
 */
package ui.pump;

import app.DatabaseManager2;

import app.device.PumpController;

import java.awt.Color;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JProgressBar;
import javax.swing.SwingWorker;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import ui.gaure.PressureGauge;
import app.ui.SwingHelper;

public class PumpTestWorker extends SwingWorker<Object, Object> {

    private static final Logger log = LoggerFactory.getLogger(PumpTestWorker.class);
    private PumpController controller;
    private int mode;
    private Pump pump;
    private JButton startButton;
    private JProgressBar progressBar;
    private PressureGauge controlPanel;
    private JLabel[] valueLabels;
    // collected in the background run and shown when done
    private final StringBuilder errors = new StringBuilder();

    public PumpTestWorker(PumpController controller, int mode, Pump pump, JButton startButton,
            JProgressBar progressBar, PressureGauge controlPanel, JLabel[] valueLabels) {
        this.controller = controller;
        this.mode = mode;
        this.pump = pump;
        this.startButton = startButton;
        this.progressBar = progressBar;
        this.controlPanel = controlPanel;
        this.valueLabels = valueLabels;
    }

    @Override
    protected Object doInBackground() {
        for (JLabel pl : this.valueLabels) {
            pl.setForeground(Color.YELLOW.darker());
            pl.setBackground(Color.BLUE.darker());
        }
        // Paired with the insertJob call in the finally block, which differs only in its third
        // argument (0 there, 1 here).
        DatabaseManager2.insertJob(2, "PUMP " + pump.getName(), 1, this.pump.getID(), 1, "",  1,1);

        try {
            // The button stays disabled until done() re-enables it.
            startButton.setEnabled(false);
            waitWhileBusy();
            // Interrupts are swallowed here and in the other short sleeps, so an interrupt only
            // cuts the delay short.
            try { Thread.sleep(20); } catch(InterruptedException e) { }

            //select test mode
            if (!(errors.length() > 0) && !controller.setControlType(2)) {
                errors.append("Не удалось установить режим тестирования насосов!");
            }

            //select pump type
            if (!(errors.length() > 0) && !controller.setPumpType(mode)) {
                errors.append("Не удалось установить тип насоса!");
            }
            
            try { Thread.sleep(20); } catch(InterruptedException e) { }
            if (!(errors.length() > 0) && !controller.setPressureControlMode(2)) {
                errors.append("Не удалось установить режим давления!");
            }
            
            try { Thread.sleep(20); } catch(InterruptedException e) { }
            //select power
            if (!(errors.length() > 0) && !controller.setPumpPower(pump.getPower())) {
                errors.append("Не удалось установить выбор напряжения ШИМА подкачки!");
            }
            
            //select rotation
            try { Thread.sleep(20); } catch(InterruptedException e) { }
            if (!(errors.length() > 0) && !controller.sendRotation(pump.getRotation())) {
                errors.append("Не удалось установить направление вращения двигателя!");
            }

            //select engine RPM
            try { Thread.sleep(20); } catch(InterruptedException e) { }
            if (!(errors.length() > 0) && !controller.setEngineSpeed(300)) {
                errors.append("Не удалось установить обороты двигателя!");
            }

            //start engine
            try { Thread.sleep(20); } catch(InterruptedException e) { }
            if (!(errors.length() > 0) && !controller.startEngine()) {
                errors.append("Не удалось запустить двигатель!");
            }

            //set pressure
            if (!(errors.length() > 0) && !controller.setPressure(110)) {
                errors.append("Не удалось установить давление!");
            }
            // Amperage levels cycled by i % 4 over the 12 stages, so each level is used three
            // times.
            double[] steps = new double[]{0.4, 0.7, 1.1, 1.5};
            
            //wait 2 seconds
            try { Thread.sleep(2000); } catch(InterruptedException e) { }
            
            // Once an error is stored, later iterations still reset the label text but send
            // nothing and skip runStage.
            for (int i = 0; i < 12; ++i) {
                for (JLabel pl : valueLabels) {
                    pl.setText("- - - - -");
                }

                //set zme frequency
                if (!(errors.length() > 0) && !controller.setFrequencyZme(65)) {
                    errors.append("Не удалось установить частоту ZME!");
                }
                try { Thread.sleep(20); } catch(InterruptedException e) { }

                //set zme electricity amps
                if (!(errors.length() > 0) && !controller.setAmperageZme((int)SwingHelper.roundTo(steps[i%4] * 100, 0))) {
                    errors.append("Не удалось установить ток на регуляторе низкого давления!");
                }
                try { Thread.sleep(20); } catch(InterruptedException e) { }
                

                if (!(errors.length() > 0)) {
                    boolean enabled = true;
                    try { 
                        // A valueLabels array with fewer than two entries throws here; the
                        // exception is logged and the stage still runs.
                        valueLabels[0].setEnabled(enabled);
                        valueLabels[1].setEnabled(enabled);
                    } catch (Exception e) {
                        log.error("", e);
                    }
                    if (!(errors.length() > 0)) {
                        runStage(String.format("Takt %s", i + 1));
                    }


                }
            }
        } catch (Exception e) {
            log.error("", e);
            errors.append("Непредвиденная ошибка интерфейса!");
        }

        finally {
            // Runs even after an error or exception, so the controller is returned to a fixed
            // pressure, zeroed or stopped outputs, a stopped engine and an unsuspended state.
            controller.setPressure(110);
            // Mode 0 stops pulses; every other mode zeroes the ZME amperage and duty instead.
            if (mode == 0) {
                controller.stopPulses();
            }
            if (mode != 0) {
                controller.setAmperageZme((int) SwingHelper.roundTo(0.0, 0));
                controller.setDutyZme((int) SwingHelper.roundTo(0.0, 0));
            }

            controller.stopEngine();
            controller.setSuspended(false);
            controlPanel.setLedVisible(false);

            for (JLabel pl : valueLabels) {
                pl.setBackground(Color.BLUE.brighter());
            }
            DatabaseManager2.insertJob(2, "PUMP " + pump.getName(), 0, this.pump.getID(), 1, "",  1,1);
        }
        

        return null;
    }

    @Override
    protected void done() {
        // SwingWorker calls this on the Swing thread after doInBackground returns, so the dialogs
        // and button changes happen there.
        progressBar.setString("");
        progressBar.setIndeterminate(false);
        if (errors.length() > 0) {
            // The errors text is wrapped in HTML so the dialog shows it bold and centered; several
            // messages can be joined when the main block throws after an earlier step failed.
            JOptionPane.showMessageDialog(null, String.format("<html><center><b>%s</b></center></html>", errors.toString()), "Тестирование помпы:", JOptionPane.ERROR_MESSAGE);
        } else {
            JOptionPane.showMessageDialog(null, String.format("<html><center><b>%s</b></center></html>", "Тестирование завершено!"), "Тестирование помпы:", JOptionPane.INFORMATION_MESSAGE);
        }
        controller.setSuspended(false);
        startButton.setEnabled(true);
        for (JLabel pl : valueLabels) {
            pl.setBackground(Color.BLUE.brighter());
        }
        log.warn("DONE");
        super.done();
    }
    
    /**
     * Polls controller.paused every 10 ms and marks the controller suspended while it waits. It
     * returns only once paused is false; the suspended flag is cleared later in the finally block
     * and in done().
     */
    private void waitWhileBusy() {
        while (controller.paused) {
            controller.setSuspended(true);
            try { Thread.sleep(10); } catch(InterruptedException e){}
        }
    }
    
    /**
     * Shows the stage title on an indeterminate progress bar, then polls the controller for about
     * 10 seconds. Each pass requests the temperature, stand state and engine speed, plus valve
     * checks in mode 0 and duty, frequency and amperage checks in mode 3, with 20 ms gaps. It
     * always returns true; the caller ignores the result.
     */
    private boolean runStage(String stageTitle) {
        log.info("Запущено {} ...", stageTitle);
        progressBar.setIndeterminate(true);
        progressBar.setString(stageTitle);
        long loopUntil = System.currentTimeMillis() + 10000L;

        do{
            //request meter temperature
            controller.requestMeterTemperature();
            try { Thread.sleep(20); } catch(InterruptedException e) { }

            controller.queryStandState();
            try { Thread.sleep(20); } catch(InterruptedException e) { }
            if (mode == 0) {
                try { Thread.sleep(20); } catch(InterruptedException e) { }
                controller.checkValveTime120();
                try { Thread.sleep(20); } catch(InterruptedException e) { }
                controller.checkValveTime1();
                try { Thread.sleep(20); } catch(InterruptedException e) { }
            }
            controller.checkEngineSpeed();
            try { Thread.sleep(20); } catch(InterruptedException e) { }
            if (mode == 3) {
                controller.checkDutyEAV();
                try { Thread.sleep(20); } catch(InterruptedException e) { }
                controller.checkDutyZME();
                try { Thread.sleep(20); } catch(InterruptedException e) { }
                controller.checkFrequencyDRV();
                try { Thread.sleep(20); } catch(InterruptedException e) { }
                controller.checkEavFrequency();
                try { Thread.sleep(20); } catch(InterruptedException e) { }
                controller.checkZmeFrequency();
                try { Thread.sleep(20); } catch(InterruptedException e) { }
                controller.checkAmperageEAV();
                try { Thread.sleep(20); } catch(InterruptedException e) { }
                controller.checkAmperageZME();
                try { Thread.sleep(20); } catch(InterruptedException e) { }
            }

        } while ((System.currentTimeMillis() < loopUntil) && !(errors.length() > 0));
        
        if (!(errors.length() > 0)) {
            log.info("Завершено {} ...", stageTitle);
            waitWhileBusy();
        }
        return true;
    }
    
    
}

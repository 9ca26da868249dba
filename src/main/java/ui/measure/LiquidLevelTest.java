/*
 * Runs the fuel-injector liquid-level test off the Swing event thread and reports per-row results
 * to a TestPlan, a table model and one SliderPanel per injector. For each selected row it waits
 * out any controller pause, drains the vessel if the level is too high, opens that row's single
 * valve, and samples the level until enough liquid has collected or 50 seconds pass. It then
 * closes all valves, lets the level settle, and takes a final reading. Every UI change goes
 * through SwingUtilities.invokeLater, and the shared errors buffer is the one stop signal checked
 * by every loop; done() later shows either its text or a success message.
 */
package ui.measure;

import app.device.PumpController;
import app.ui.SwingHelper;
import app.ui.TestPlan;

import java.awt.Color;

import javax.swing.JButton;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;
import javax.swing.SwingWorker;
import javax.swing.table.AbstractTableModel;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * фоновая задача измерения уровня
 */
public class LiquidLevelTest extends SwingWorker<Object, Object> {

    private final static Logger log = LoggerFactory.getLogger(LiquidLevelTest.class);

    private final PumpController sensor;

    private final TestPlan testPlan;

    private final boolean[] selected;

    private final SliderPanel[] rows;

    private final JButton runButton;

    private final AbstractTableModel tableModel;

    private final int flowFactor;


    /**
     * Any text here stops every loop and wait; it is appended on the worker thread and read in
     * done() to pick the dialog. Package-private, so code in the same package can append to it
     * too.
     */
    final StringBuilder errors = new StringBuilder();

    /**
     * Baseline for the current row: the level read before its valve opens, replaced by the
     * post-drain reading when a drain was needed.
     */
    private double startLevel;

    /**
     * Runs on the caller's thread and resets every panel in rows, selected or not. rows must be at
     * least as long as selected, since the worker indexes rows by selected's positions.
     */
    public LiquidLevelTest(PumpController sensor, TestPlan testPlan, int flowFactor, boolean[] selected, SliderPanel[] rows, JButton runButton, AbstractTableModel tableModel) {
        this.sensor = sensor;
        this.testPlan = testPlan;
        this.rows = rows;
        this.runButton = runButton;
        this.tableModel = tableModel;
        this.selected = selected;
        this.flowFactor = flowFactor;
        for (SliderPanel panel : rows) {
            final SliderPanel pp = panel;
            pp.progressBar.setValue(0);
            pp.progressBar.setIndeterminate(false);
            pp.progressBar.setString("...");
            pp.setValue(0D);
            pp.setNominalAndTolerance(0D, 0D);
        }
    }

    @Override
    protected Object doInBackground() {
        // The finally block closes all valves however this method exits, including early returns
        // and exceptions.
        try {
            // блокируем кнопку
            SwingUtilities.invokeLater(() -> runButton.setEnabled(false));

            // убеждаемся в том, что мы не на паузе
            drain();

            // проверяем, что нет ошибок
            if (errors.length() != 0 || errors.length() != 0) {
                return null;
            }

            // проверяем что мы не на паузе
            drain();

            // первоначальная подготовка интерфейса
            SwingUtilities.invokeLater(() -> {
                // Clears only the selected rows; unselected panels keep what the constructor set.
                for (int i = 0; i < selected.length; i++) {
                    if (selected[i]) {
                        rows[i].setValue(0D);
                        rows[i].progressBar.setValue(0);
                        rows[i].progressBar.setString("");
                        rows[i].setForeground(Color.BLACK);
                    }
                }
            });

            // начинаем последовательно замерять
            for (int xx = 0; xx < selected.length; xx++) {

                // если произошла ошибка - прерываемся
                if (errors.length() != 0) {
                    break;
                }

                if (!selected[xx]) {
                    continue;
                }

                // проверяем не на паузе ли мы
                drain();

                // Lambdas can only capture effectively final values, and xx changes each pass, so
                // the row index is copied here.
                final Integer i = xx;

                // подготовка к очередному замеру
                SwingUtilities.invokeLater(() -> {
                    // Resets this row and every later selected row, so results from an earlier run
                    // do not linger in rows not yet measured.
                    rows[i].progressBar.setString("Подготовка");
                    for (int ii = 0; ii < selected.length; ii++) {
                        if (selected[ii]) {
                            if (ii >= i) {
                                rows[ii].setValue(0D);
                                rows[ii].progressBar.setValue(0);
                                rows[ii].progressBar.setString("...");
                                rows[ii].setForeground(Color.BLACK);
                            }
                        }
                    }
                });

                int sts;

                double result;

                double filling = testPlan.getFilling();  // заполнение

                double deviation = testPlan.getVariation(); // отклонение

                // A final copy is needed because filling can be reassigned below for a retry, and
                // the lambda cannot capture a variable that changes.
                final double nominal = filling;
                SwingUtilities.invokeLater(() -> {
                    rows[i].setNominalAndTolerance(nominal, deviation);
                    rows[i].progressBar.setValue(100);
                    rows[i].progressBar.setIndeterminate(true);
                });

                // сбрасываем все выходы
                resetOutputs();

                // The label lets the retry path use continue as to restart this row from the
                // initial reading, while the inner loops use break as to leave it; with while
                // (true) the block repeats only through that continue.
                as:
                do {
                    log.info("{}", "Начальный замер уровня жидкости!");
                    // проверяем, не было ли ошибки
                    if (errors.length() != 0) {
                        // Results are stored one-based: row 0 goes to slot 1.
                        testPlan.setResult(i + 1, null);
                        break as;
                    }

                    // делаем первичный замер уровня жидкости
                    if (sensor.checkLiquidLevel()) {
                        // получаем текущий уровень
                        startLevel = sensor.liquidLevel;
                        // Drain is needed when the level exceeds 200, or exceeds 100 with a
                        // filling of 200 or more. Example: filling 250 and level 150 drain;
                        // filling 100 and level 150 do not.
                        if (startLevel > 200 || (filling >= 200 && startLevel > 100)) {
                            // уровень слишком высокий - требуется слив
                            log.info("{}", "Необходим слив жидкости жидкости!");
                            // ждём снятия паузы
                            drain();

                            SwingUtilities.invokeLater(() -> {
                                rows[i].progressBar.setString("Подготовка");
                                rows[i].progressBar.setValue(0);
                                rows[i].progressBar.setIndeterminate(true);
                            });
                            if (sensor.drainLiquid()) {
                                // пауза, чтобы уровень стабилизировался после слива
                                sts = 5000;
                                // Waits 5000 ms in 20 ms steps; the loop also ends as soon as
                                // errors gains text, and pause() then stops sleeping.
                                long countDown = System.currentTimeMillis() + sts;
                                long remaining;
                                long timeout = countDown;
                                do {
                                    remaining = (timeout - System.currentTimeMillis());
                                    log.trace("Pause After Draining {}  - Слив ", remaining);
                                    pause(20);
                                } while (countDown > System.currentTimeMillis() && errors.length() == 0);

                                log.info("{}", "Повторный замер уровня жидкости!");

                                // заново замеряем начальный уровень
                                if (sensor.checkLiquidLevel()) {
                                    // фиксируем данные
                                    startLevel = sensor.liquidLevel;
                                } else {
                                    // ошибка замера
                                    errors.append("Произошла ошибка вовремя повторного замера уровня жидкости!");
                                    testPlan.setResult(i + 1, null);
                                    break as;
                                }
                            } else {
                                errors.append("Произошла ошибка во время подготовки!");
                                testPlan.setResult(i + 1, null);
                                break;
                            }
                        }
                        // несколько замеров подряд, чтобы уровень установился
                        for (int i1 = 0; i1 < 5; i1++) {
                            // Five readings in a row, 20 ms apart; their values are only logged
                            // and the baseline is not changed.
                            sensor.checkLiquidLevelM();
                            log.debug("Начальный замер № {} - результат - {}", i1, sensor.liquidLevel);
                            pause(20);
                        }
                        SwingUtilities.invokeLater(() -> {
                            rows[i].setForeground(Color.BLACK);
                            rows[i].progressBar.setIndeterminate(true);
                            rows[i].progressBar.setValue(100);
                            rows[i].progressBar.setString(testPlan.getName());
                        });
                        // 50 сек - максимальное время на замер для одной форсунки
                        sts = (50 * 1000);
                        // Deadline for this row: 50 seconds from now, checked by the sampling loop
                        // below.
                        long timeout = sts + System.currentTimeMillis();
                        log.info("{}", timeout - System.currentTimeMillis());
                        // открываем клапан выбранной форсунки, остальные закрыты
                        boolean outlet = testPlan.isOutlet();
                        // Each of rows 0–3 uses one of the first four bit pairs in the second
                        // argument of forceValves, and rows 4–7 use the same pairs in the first;
                        // outlet picks the upper bit of the pair. Example: row 0 with outlet true
                        // gives index 1, mask 2, forceValves(0, 2); row 5 with outlet false gives
                        // index 2, mask 4, forceValves(4, 0). The eight-entry table covers rows
                        // 0–7 only.
                        int[] valveMasks = {1, 2, 4, 8, 16, 32, 64, 128};
                        boolean opened;
                        if (i < 4) {
                            int mask = valveMasks[(i << 1) + (outlet ? 1 : 0)];
                            opened = sensor.forceValves(0, mask);
                        } else {
                            int mask = valveMasks[((i - 4) << 1) + (outlet ? 1 : 0)];
                            opened = sensor.forceValves(mask, 0);
                        }
                        if (opened) {
                            // начинаем замеры
                            while (errors.length() == 0 && timeout > System.currentTimeMillis()) {
                                log.info("{}", timeout - System.currentTimeMillis());
                                if (errors.length() != 0) {
                                    break;
                                }
                                // пробуем замерить уровень
                                if (sensor.checkLiquidLevelM()) {
                                    // получаем текущий уровень
                                    double levelDiff = sensor.amperageValue - startLevel;

                                    double flowAmount = sensor.lastValue;
                                    log.info("Уровень жидкости: начальный {}, текущий {}, разница {}", startLevel, sensor.amperageValue, levelDiff);
                                    // Flow rate scaled by flowFactor and divided by 60. Example:
                                    // lastValue 10 and flowFactor 60 give OX 10; a difference of
                                    // 200 then gives 200 / 10 * 1000 / 40 = 500.0.
                                    double OX = (flowAmount * flowFactor) / 60;
                                    // A negative difference or a non-positive OX leaves the
                                    // previous result in place and also avoids dividing by zero.
                                    if (levelDiff >= 0 && OX > 0) {
                                        // расчитываем полученный результат
                                        double answer = SwingHelper.roundTo((levelDiff / OX) * 1000 / 40, 1);
                                        // отображаем результат
                                        testPlan.setResult(i + 1, answer);
                                        SwingUtilities.invokeLater(() -> {
                                            tableModel.fireTableDataChanged();
                                            rows[i].setValue(answer);
                                        });
                                    }
                                    SwingUtilities.invokeLater(() -> rows[i].progressBar.setIndeterminate(true));

                                    // набрано достаточно жидкости - завершаем замеры данной форсунки
                                    if ((levelDiff / 40) > 10 || ((levelDiff / 40) > 4 && flowAmount > 15)) {
                                        break;
                                    }
                                } else {
                                    // A failed sample is only logged; the loop keeps trying until
                                    // the deadline.
                                    log.error("{}", "Произошла ошибка вовремя замера уровня жидкости!");
                                }
                                if (errors.length() != 0) {
                                    break;
                                }
                                // задержка между замерами
                                pause(250);
                            }
                            // The final reading is skipped when an error stopped sampling, which
                            // sends control to the else branch that clears the result.
                            if (errors.length() == 0) {
                                log.info("{}", "Окончательный замер уровня жидкости!");
                                // закрываем все клапаны
                                resetOutputs();
                                // пауза, чтобы уровень стабилизировался
                                sts = 5 * 1000;
                                long countDown2 = System.currentTimeMillis() + sts;
                                long timeout2 = countDown2;
                                long remaining2;
                                do {
                                    remaining2 = (timeout2 - System.currentTimeMillis());
                                    log.trace("Pause After  End Test {} - Окончательный замер уровня жидкости ", remaining2);
                                    pause(20);
                                } while ((errors.length() == 0 && countDown2 > System.currentTimeMillis()));

                                // окончательный замер
                                if (sensor.checkLiquidLevelM() && sensor.checkLiquidLevel()) {
                                    // получаем текущий уровень
                                    double levelDiff = sensor.liquidLevel - startLevel;

                                    double flowAmount = sensor.lastValue;
                                    log.info("Уровень жидкости: начальный {}, текущий {}, разница {}", startLevel, sensor.amperageValue, levelDiff);
                                    double OX = (flowAmount * flowFactor) / 60;
                                    if (levelDiff >= 0 && OX > 0) {
                                        // расчитываем полученный результат
                                        result = SwingHelper.roundTo((levelDiff / OX) * 1000 / 40, 1);
                                        // отображаем на интерфейсе результат

                                        testPlan.setResult(i + 1, SwingHelper.roundTo(result, 1));
                                        final double shown = SwingHelper.roundTo(result, 1);
                                        SwingUtilities.invokeLater(() -> {
                                            tableModel.fireTableDataChanged();
                                            rows[i].setValue(shown);
                                        });
                                    }
                                    // When amperageValue exceeds 1000, steps the filling up by 1
                                    // until PumpController.getSampleDelay returns a value
                                    // different from the starting one, or until that delay is no
                                    // longer above 10. If the new delay is smaller, the row is run
                                    // again with that filling; this only changes the drain
                                    // threshold check on the next pass.
                                    if (sensor.amperageValue > 1000) {
                                        log.warn("Требуется повторное тестирование!");
                                        double start = filling;
                                        double end = filling;
                                        // ищем заполнение с меньшей задержкой
                                        while (errors.length() == 0 && PumpController.getSampleDelay(end) == PumpController.getSampleDelay(start) && PumpController.getSampleDelay(end) > 10) {
                                            end++;
                                        }
                                        if (errors.length() == 0 &&
                                                PumpController.getSampleDelay(end) < PumpController.getSampleDelay(start)) {
                                            // повторяем замер с новым заполнением
                                            filling = end;
                                            continue as;
                                        }
                                    }
                                } else {
                                    errors.append("Произошла ошибка вовремя окончательного замера уровня жидкости!");
                                    testPlan.setResult(i + 1, null);
                                    break;
                                }
                            } else {
                                // Reached only when errors is non-empty after sampling; the row's
                                // result is cleared.
                                testPlan.setResult(i + 1, null);
                                break;
                            }
                        } else {
                            // forceValves reported failure, so the run stops without changing this
                            // row's stored result.
                            errors.append("Не удалось указать позицию форсунки!");
                            break;
                        }
                    } else {
                        errors.append("Произошла ошибка вовремя замера уровня жидкости!");
                        testPlan.setResult(i + 1, null);
                        break;
                    }
                    // замер завершён
                    break;
                } while (true);
                // Final progress state for the row, applied only to panels that are still enabled.
                SwingUtilities.invokeLater(() -> {
                    if (rows[i].isEnabled()) {
                        rows[i].progressBar.setIndeterminate(false);
                        rows[i].progressBar.setValue(100);
                    }
                });
            }
        } catch (Exception e) {
            // Any exception is logged and turned into an error message, so done() shows the error
            // dialog instead of the success one.
            log.error("", e);
            errors.append("Непредвиденная ошибка интерфейса!");
            return null;
        } finally {
            resetOutputs();
        }
        return null;
    }

    @Override
    protected void done() {
        // Runs on the event thread after doInBackground returns, so the Swing calls here need no
        // invokeLater.
        for (int i = 0; i < selected.length; i++) {
            if (selected[i]) {
                rows[i].progressBar.setIndeterminate(false);
            }
        }
        if (errors.length() > 0) {
            // The collected error messages are joined without separators and shown bold and
            // centred through Swing's HTML rendering.
            JOptionPane.showMessageDialog(null,
                    String.format("<html><center><b>%s</b></center></html>", errors.toString()),
                    "Тестирование форсунок!", JOptionPane.ERROR_MESSAGE);
        } else {
            JOptionPane.showMessageDialog(null,
                    String.format("<html><center><b>%s</b></center></html>", "Тестирование завершено успешно, проверте результаты!"),
                    "Тестирование форсунок!",
                    JOptionPane.INFORMATION_MESSAGE
            );
        }
        // Re-enabled here, after the dialog closes, because showMessageDialog blocks until the
        // user dismisses it.
        runButton.setEnabled(true);
        log.warn("DONE");
        super.done();
    }

    private void pause(int timeout) {
        try {
            // Once errors is non-empty no sleep happens, so every wait loop that calls this spins
            // out at once; an interrupt just ends the current sleep early.
            if (errors.length() == 0)
                Thread.sleep(timeout);
        } catch (InterruptedException e) {
        }
    }

    /**
     * ждёт, пока контроллер находится на паузе
     */
    private void drain() {
        // Calls setSuspended(true) again on each 20 ms pass while sensor.paused stays set; the
        // loop does not check errors, so it ends only when the flag clears.
        while (sensor.paused) {
            sensor.setSuspended(true);
            pause(20);
        }
    }

    /**
     * сбрасывает все выходы клапанов
     */
    private boolean resetOutputs() {
        // Zero in both arguments clears every valve bit that the masks above can set; the return
        // value is ignored at every call site here.
        return sensor.forceValves(0, 0);
    }

}

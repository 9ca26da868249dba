/*
 * Starts the shared FrMainPump.controller, but only when its port check passes. It first resets
 * the controller, then checks the stand connection, pausing 50 ms after each of these steps. It
 * then sends the pressure sensor and heater/cooler parameters, if their stored settings are
 * present, and finally selects the frequency changer.
 */
package ui.pump;

import app.DatabaseManager2;

final class ControllerInitTask implements Runnable {
    @Override
    public final void run() {
        if (FrMainPump.controller.checkPort()) {
            FrMainPump.controller.resetController();
            try {
                // An interruption is swallowed and the start-up sequence carries on without the
                // pause.
                Thread.sleep(50L);
            } catch (InterruptedException localInterruptedException1) {
            }

            FrMainPump.controller.checkStandConnection();

            try {
                Thread.sleep(50L);
            } catch (InterruptedException localInterruptedException2) {
            }

            // Both the sensor producer and the pressure must be non-empty. The pressure text must
            // parse as an integer, or Integer.valueOf throws NumberFormatException and ends the
            // task.
            if ((DatabaseManager2.getSetting("PRESSURE_SENSOR_PRODUCER") != null) && (!DatabaseManager2.getSetting("PRESSURE_SENSOR_PRODUCER").isEmpty())) {
                if ((DatabaseManager2.getSetting("PRESSURE_SENSOR_PRESSURE") != null) && (!DatabaseManager2.getSetting("PRESSURE_SENSOR_PRESSURE").isEmpty())) {
                    FrMainPump.controller.setPressureSensor(DatabaseManager2.getSetting("PRESSURE_SENSOR_PRODUCER"), Integer.valueOf(DatabaseManager2.getSetting("PRESSURE_SENSOR_PRESSURE")).intValue());
                }
            }
            // The heater and cooler values are sent only as a pair, so both settings must be set,
            // non-empty and integer text.
            if ((DatabaseManager2.getSetting("TEMP_HEATER") != null) && (!DatabaseManager2.getSetting("TEMP_HEATER").isEmpty()) && (DatabaseManager2.getSetting("TEMP_COOLER") != null) && (!DatabaseManager2.getSetting("TEMP_COOLER").isEmpty())) {
                FrMainPump.controller.sendHeaterFanParams(Integer.valueOf(DatabaseManager2.getSetting("TEMP_HEATER")).intValue(), Integer.valueOf(DatabaseManager2.getSetting("TEMP_COOLER")).intValue());
            }

            // Only the exact text 2 selects changer 2. A missing setting or any other value falls
            // through to changer 1.
            if ((DatabaseManager2.getSetting("FREQUENCY_CHANGER") != null) && (DatabaseManager2.getSetting("FREQUENCY_CHANGER").equals("2"))) {
                FrMainPump.controller.setFrequencyChanger(2);
                return;
            }

            FrMainPump.controller.setFrequencyChanger(1);
        }
    }
}

/*
 * Maps property change events onto the pump window's widgets by property name. Each recognised
 * name updates one or a few gauges, labels or radio buttons, using the event's new value or fields
 * of the shared FrMainPump.controller. Flow readings are computed in litres per hour in a task
 * queued on the Swing event thread, using coefficients from stored settings. After every event,
 * whichever branch ran, the duty gauge caption is rebuilt from controller.channelMap.
 */
package ui.pump;

import app.DatabaseManager2;

import app.device.PumpController;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.SwingUtilities;

import app.ui.SwingHelper;

final class DashboardUpdateListener implements PropertyChangeListener {
    final FrMainPump pump;

    DashboardUpdateListener(FrMainPump pump) {
        this.pump = pump;
    }

    @Override
    public final void propertyChange(PropertyChangeEvent event) {
        String propertyName = event.getPropertyName();

        if ("checkPort".equals(propertyName)) {
            // The checkPort value must be a Boolean. The port radio shows the controller label, or
            // a fixed default text when the label is empty, and the stand radio mirrors
            // controller.checkStand.
            this.pump.portRadio.setSelected(((Boolean) event.getNewValue()).booleanValue());
            this.pump.portRadio.setText(FrMainPump.controller.label.isEmpty() ? "\u041f\u043e\u0440\u0442" : FrMainPump.controller.label);
            this.pump.radioOff.setSelected(FrMainPump.controller.checkStand);
        } else if ("checkStand".equals(propertyName)) {
            this.pump.radioOff.setSelected(((Boolean) event.getNewValue()).booleanValue());
        } else if ("realPressure".equals(propertyName)) {
            this.pump.dutyView.setGaugeValue(((Double) event.getNewValue()).doubleValue());
        } else if ("speedEngine".equals(propertyName)) {
            // %s prints the raw new value through its toString, with no rounding.
            this.pump.revolutionsValue.setText(String.format("%s", new Object[] { event.getNewValue() }));
        } else if ("dutyDRV".equals(propertyName)) {
            // The event value is not used here; the slider shows controller.drvSealing instead.
            this.pump.dutyDrv.setValue(FrMainPump.controller.drvSealing);
        } else if ("dutyEAV".equals(propertyName)) {
            // Shows controller.acceleration rounded by SwingHelper.roundTo to one place, followed
            // by a percent sign.
            this.pump.dmv2Value.setText(String.format("%.1f %s", new Object[] { Double.valueOf(SwingHelper.roundTo(FrMainPump.controller.acceleration, 1)), "%" }));
        } else if ("dutyZME".equals(propertyName)) {
            // The same rounded controller.dutyZME text is written to both the efficiency and dmv1
            // labels.
            this.pump.efficiencyValue.setText(String.format("%.1f %s", new Object[] { Double.valueOf(SwingHelper.roundTo(FrMainPump.controller.dutyZME, 1)), "%" }));

            this.pump.dmv1Value.setText(String.format("%.1f %s", new Object[] { Double.valueOf(SwingHelper.roundTo(FrMainPump.controller.dutyZME, 1)), "%" }));
        } else if (!"frequencyDRV".equals(propertyName) && !"frequencyEAV".equals(propertyName)) {
            if ("frequencyZME".equals(propertyName)) {
                // A rounded ZME frequency up to 1024 is shown in Hz, while anything higher shows
                // dashes. For example, 1000 shows 1000 Hz and 1500 shows dashes.
                if (FrMainPump.controller.getRoundedFrequencyZME() <= 1024) {
                    this.pump.frequencyValue.setText(String.format("%s Hz", new Object[] { Integer.valueOf(FrMainPump.controller.getRoundedFrequencyZME()) }));
                } else {
                    this.pump.frequencyValue.setText("- - - - - -");
                }
            } else if ("amperageEAV".equals(propertyName)) {
                // The event value must be a Double. Only values that round below 10 are shown in
                // amperes, while 10 and above show dashes. There is no lower bound here, unlike
                // the amperageZME check.
                if (SwingHelper.roundTo(((Double) event.getNewValue()).doubleValue(), 1) < 10.0D) {
                    this.pump.currentValueDisplay.setText(String.format("%.1f A", new Object[] { Double.valueOf(SwingHelper.roundTo(((Double) event.getNewValue()).doubleValue(), 1)) }));
                } else {
                    this.pump.currentValueDisplay.setText("- - - - - -");
                }
            } else if ("amperageZME".equals(propertyName)) {
                // average of the collected ZME current samples
                PumpController controller = FrMainPump.controller;
                double sum = 0.0D;
                // size is read before summing. With an empty history, 0.0/0 gives NaN, which fails
                // the range check and shows dashes.
                int size = controller.amperageHistory.size();
                // Logs every sample at info level on each amperageZME event.
                PumpController.LOG.info("listAmperageZME {}", controller.amperageHistory.toArray());
                for (Double sample : controller.amperageHistory) {
                    sum += sample;
                }
                double amper = sum / size;
                // For example, samples 1.2, 1.4 and 1.6 sum to 4.2 over 3, giving an average of
                // 1.4, which lies in [0, 10) and is shown. An average of 12 shows dashes instead.
                if ((amper >= 0.0D) && (amper < 10.0D)) {
                    this.pump.currentValue.setText(String.format("%.1f A", new Object[] { Double.valueOf(SwingHelper.roundTo(amper, 1)) }));
                } else {
                    this.pump.currentValue.setText("- - - - - -");
                }
            } else if ("temperatureTank".equals(propertyName)) {
                this.pump.temperatureTank.setValue(((Double) event.getNewValue()).doubleValue());
            } else if ("temperatureMeter".equals(propertyName)) {
                this.pump.temperaturePump.setValue((Double) event.getNewValue());
            } else if ("temperatureInjector1".equals(propertyName)) {
                // While engineControl is set, the rail temperature is held at 0 and the injector
                // temperature is ignored.
                if (this.pump.engineControl) {
                    this.pump.temperatureRail.setValue(0.0D);
                } else {
                    this.pump.temperatureRail.setValue((Double) event.getNewValue());
                }
            } else if ("controllerState".equals(propertyName)) {
                // Level colour code: 1 when the first axis status is 1, else 2 when the second is
                // 1, else 0. For example, statuses {0, 1} give 2.
                this.pump.temperatureTank.setLevelColor(FrMainPump.controller.axisStatus[0] == 1 ? 1 :
                        FrMainPump.controller.axisStatus[1] == 1 ? 2 : 0);
            } else if ("power".equals(propertyName)) {
                this.pump.power.setValue(((Double) event.getNewValue()).doubleValue());
            } else if (!"temperatureMeter".equals(propertyName)) {
                if ("speedEngineHP0".equals(propertyName)) {
                    this.pump.rotationsValue.setText(String.format("%s", new Object[] { event.getNewValue() }));
                } else if (!"valueAngle2".equals(propertyName)) {
                    if ("meterID".equals(propertyName)) {
                        // A meterID of -1 clears both flow labels; any other ID leaves them
                        // unchanged.
                        if (((Integer) event.getNewValue()).intValue() == -1) {
                            this.pump.railValue.setText("");
                            this.pump.pumpValue.setText("");
                        }
                    } else if ("meterTime".equals(propertyName)) {
                        // The flow calculation is queued with invokeLater, so the settings reads
                        // and label updates run on the event dispatch thread after this handler
                        // returns.
                        SwingUtilities.invokeLater(new Runnable() {
                            // Keeps a reference to the enclosing listener so that run can reach
                            // its pump window.
                            private DashboardUpdateListener owner = DashboardUpdateListener.this;

                            @Override
                            public final void run() {
                                // Unset or empty coefficients stay at 0, which makes the computed
                                // flow 0 l/h. A non-numeric setting throws NumberFormatException
                                // inside the queued task.
                                double RAIL_COEFF = 0.0D;
                                double PUMP_COEFF = 0.0D;
                                if ((DatabaseManager2.getSetting("RAIL_COEFF") != null) && (!DatabaseManager2.getSetting("RAIL_COEFF").isEmpty())) {
                                    RAIL_COEFF = Double.valueOf(DatabaseManager2.getSetting("RAIL_COEFF"));
                                }
                                if ((DatabaseManager2.getSetting("PUMP_COEFF") != null) && (!DatabaseManager2.getSetting("PUMP_COEFF").isEmpty())) {
                                    PUMP_COEFF = Double.valueOf(DatabaseManager2.getSetting("PUMP_COEFF"));
                                }

                                // injectorCount decides which label is updated: 1 sets the rail
                                // value and 2 the pump value. Any other count changes neither. A
                                // meterTime that is not positive skips the update, avoiding
                                // division by zero.
                                if (FrMainPump.controller.injectorCount == 1) {
                                    if (FrMainPump.controller.meterTime > 0.0D) {
                                        // Flow is historyCount times the coefficient, divided by
                                        // meterTime and multiplied by 3600 to give a per-hour
                                        // rate. For example, 50 counts with coefficient 0.002 over
                                        // meterTime 30 give 0.1 / 30 * 3600 = 12 l/h.
                                        this.owner.pump.railValue.setText(String.format("%.0f l/h", new Object[] { Double.valueOf(SwingHelper.roundTo(FrMainPump.controller.historyCount * RAIL_COEFF / FrMainPump.controller.meterTime * 60.0D * 60.0D, 0)) }));
                                    }
                                }
                                if (FrMainPump.controller.injectorCount == 2) {
                                    if (FrMainPump.controller.meterTime > 0.0D) {
                                        this.owner.pump.pumpValue.setText(String.format("%.0f l/h", new Object[] { Double.valueOf(SwingHelper.roundTo(FrMainPump.controller.historyCount * PUMP_COEFF / FrMainPump.controller.meterTime * 60.0D * 60.0D, 0)) }));
                                    }
                                }
                            }
                        });
                    } else if (!"testState".equals(propertyName)) {
                        if ("lastError".equals(propertyName)) {
                            // The value is cast to String and wrapped in bold HTML; a null error
                            // shows as the text null.
                            this.pump.errorLabel.setText(String.format("<html><b>%s</b></html>", new Object[] { (String) event.getNewValue() }));
                        } else {
                            "suspended".equals(propertyName);
                        }
                    }
                }
            }
        }
        String str = "";
        // The caption is set only when channelMap[0] is 100 or 91 and channelMap[1] is positive;
        // in every other case it is cleared.
        if ((((FrMainPump.controller.channelMap[0] != 100) && (FrMainPump.controller.channelMap[0] != 91)) || (FrMainPump.controller.channelMap[1] <= 0))) {
            this.pump.dutyView.setLabelText("");
        } else {
            // 100 picks the first fixed brand text and 91 the second, followed by channelMap[1]
            // times 100. For example, {91, 18} gives the second text followed by 1800.
            str = ((FrMainPump.controller.channelMap[0] == 100) ? "BOSCH" : "DELPHI") + " " + FrMainPump.controller.channelMap[1] * 100;

            this.pump.dutyView.setLabelText(str);
        }
    }
}

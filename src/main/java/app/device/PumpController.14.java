/*
 * Sends short two-integer commands to a pump device through a CommandSender and reports whether
 * each was confirmed. Every setter clears its own flag, then makes up to five attempts: it asks
 * startCommand to claim the command slot by name, sends the command, calls awaitResponse with the
 * same name, and reads the flag. The setters never set their flags true themselves, so success
 * depends on the flag becoming true during the wait. The pressure and shutter setters also record
 * the confirmed value and set a last-error message on each failed step.
 */
package app.device;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import app.ui.SwingHelper;

public final class PumpController extends Thread {
    public static final Logger LOG = LoggerFactory.getLogger(PumpController.class);

    /**
     * Carries every command; a false return from send counts as a failed attempt.
     */
    public final CommandSender sender;

    boolean stopped = false;

    public int[] commandArgs = new int[0];

    /**
     * One success flag per setter: forceReset for setLockUp, forceSent for setVenturi,
     * forcePending for setPressure and running for setShutterPulses.
     */
    private boolean forceReset = false;
    private boolean forceSent = false;
    private boolean forcePending = false;

    /**
     * Unlike the other flags it is volatile, so a write from another thread is visible to the
     * retry loop in setShutterPulses.
     */
    private volatile boolean running = false;

    public final boolean setLockUp(boolean on) {
        // Cleared first so that a true value left from an earlier call cannot mark this call as
        // confirmed.
        this.forceReset = false;

        {
            // A busy slot, a failed send or a missing confirmation each use one of the five
            // attempts. The loop stops as soon as the flag is true, and the method returns false
            // after five failures.
            for (int errorNo = 0; errorNo < 5; errorNo++) {
                if (startCommand("sendLockUP")) {
                    // Both valve commands share the first value; the second picks on (81) or off
                    // (82).
                    if (this.sender.send(new int[]{86, on ? 81 : 82})) {
                        LOG.info("Отправлено  -  {} клапан подпора 10 атмосфер...", on ? "вкл." : "откл.");
                        // The flag is read only after this returns, under the same name given to
                        // startCommand.
                        awaitResponse("sendLockUP");
                        if (!this.forceReset) {
                            LOG.error("Не удалось отправить  -  {} клапан подпора 10 атмосфер...", on ? "вкл." : "откл.");
                        }
                    } else {
                        LOG.error("Не удалось отправить  -  {} клапан подпора 10 атмосфер...", on ? "вкл." : "откл.");
                    }
                } else {
                    LOG.error("Не удалось отправить  -  {} клапан подпора 10 атмосфер, система занята обработкой другой команды...", on ? "вкл." : "откл.");
                }

                if (this.forceReset) {
                    break;
                }
            }
            return this.forceReset;
        }
    }

    public final boolean setVenturi(boolean on) {
        this.forceSent = false;

        {
            for (int errorNo = 0; errorNo < 5; errorNo++) {
                if (startCommand("sendVenturi")) {
                    // Same protocol as setLockUp, with 83 for on and 84 for off, confirmed through
                    // forceSent.
                    if (this.sender.send(new int[]{86, on ? 83 : 84})) {
                        LOG.info("Отправлено  -  {} клапан разрежения...", on ? "вкл." : "откл.");
                        awaitResponse("sendVenturi");
                        if (!this.forceSent) {
                            LOG.error("Не удалось отправить  -  {} клапан разрежения...", on ? "вкл." : "откл.");
                        }
                    } else {
                        LOG.error("Не удалось отправить  -  {} клапан разрежения...", on ? "вкл." : "откл.");
                    }
                } else {
                    LOG.error("Не удалось отправить  -  {} клапан разрежения, система занята обработкой другой команды...", on ? "вкл." : "откл.");
                }

                if (this.forceSent) {
                    break;
                }
            }
            return this.forceSent;
        }
    }

    public final boolean setPressure(Integer pressure) {
        this.forcePending = false;
        // Clears the recorded test pressure before the argument is checked. A null argument or
        // five failed attempts therefore leave it null.
        setTestPressure(null);

        if (pressure == null) {
            LOG.error("Неверное значение давления теста {}", pressure);
            setLastError("Неверное значение давления теста!");
            return false;
        }
        {
            for (int errorNo = 0; errorNo < 5; errorNo++) {
                if (startCommand("sendPressure")) {
                    // The device receives the pressure in tens by integer division: 255 is sent as
                    // 25, while setTestPressure still records 255 once confirmed.
                    if (this.sender.send(new int[]{70, pressure / 10})) {
                        LOG.info("Отправлено запрос установки давления теста ...");
                        awaitResponse("sendPressure");
                        if (this.forcePending) {
                            setTestPressure(pressure);
                        } else {
                            LOG.error("Не удалось отправить запрос установки давления теста...");
                            setLastError("Не удалось отправить запрос установки давления теста...");
                        }
                    } else {
                        LOG.error("Не удалось отправить запрос установки давления теста...");
                        setLastError("Не удалось отправить запрос установки давления теста...");
                    }

                } else {
                    LOG.error("Не удалось отправить запрос установки давления теста, система занята обработкой другой команды ...");
                    setLastError("Не удалось отправить запрос установки давления теста, система занята обработкой другой команды ...");
                }

                // Unlike the valve setters, a failed attempt ends the loop when isConnected is
                // false. A lost connection therefore costs one attempt instead of five.
                if (this.forcePending) {
                    break;
                } else {
                    if (!isConnected()) {
                        break;
                    }
                }
            }
            return this.forcePending;
        }
    }

    public final boolean setShutterPulses(Integer pulses2shutter) {
        this.running = false;

        if (pulses2shutter == null) {
            LOG.error("Неверное значение количества впрысков до «шторки» {}", pulses2shutter);
            setLastError("Неверное значение количества впрысков до «шторки»!");
            return false;
        }
        // The device receives the position of the count in SwingHelper.stepValues, not the count
        // itself.
        int pulses2shutterIndex = SwingHelper.indexOfItem(SwingHelper.stepValues, pulses2shutter);
        if (pulses2shutterIndex < 0) {
            // A count not found there gives a negative index, which becomes 0, the first entry.
            // setTestPulseShutter still records the requested count.
            pulses2shutterIndex = 0;
        }
        {
            for (int errorNo = 0; errorNo < 5; errorNo++) {
                if (startCommand("sendPulseShutter")) {
                    if (this.sender.send(new int[]{66, pulses2shutterIndex})) {
                        LOG.info("Отправлено запрос установки количества впрысков до «шторки» ...");
                        awaitResponse("sendPulseShutter");
                        if (this.running) {
                            setTestPulseShutter(pulses2shutter);
                        } else {
                            LOG.error("Не удалось отправить запрос установки количества впрысков до «шторки»...");
                            setLastError("Не удалось отправить запрос установки количества впрысков до «шторки»...");
                        }
                    } else {
                        LOG.error("Не удалось отправить запрос установки количества впрысков до «шторки»...");
                        setLastError("Не удалось отправить запрос установки количества впрысков до «шторки»...");
                    }

                } else {
                    LOG.error("Не удалось отправить запрос установки количества впрысков до «шторки», система занята обработкой другой команды ...");
                    setLastError("Не удалось отправить запрос установки количества впрысков до «шторки», система занята обработкой другой команды ...");
                }

                // Stops on confirmation or on a lost connection, as in setPressure. The returned
                // value is the confirmation flag.
                if (this.running) {
                    break;
                } else {
                    if (!isConnected()) {
                        break;
                    }
                }
            }
            return this.running;
        }
    }
}

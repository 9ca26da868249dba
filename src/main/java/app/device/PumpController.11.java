/*
 * Runs one-shot requests to a pump device, all following the same pattern. Each clears its own
 * private acknowledgement flag, claims the command slot by passing its command name to
 * startCommand, sends a numeric code through sender, blocks in awaitResponse under the same name,
 * and returns the flag. A true result therefore depends on that flag being set while awaitResponse
 * waits; none of the methods here set it. startCommand refusing is logged as the system being busy
 * with another command. warmUp and selectInjectorPosition retry up to five times; the temperature
 * and pressure requests try once.
 */
package app.device;

import java.util.concurrent.atomic.AtomicReference;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class PumpController extends Thread {

    public static final Logger LOG = LoggerFactory.getLogger(PumpController.class);

    /**
     * Name of the command in progress; only readRealPressure reads it, to name the blocking
     * command in its busy log message.
     */
    private final AtomicReference<String> currentCommand = new AtomicReference<>("");
    public final CommandSender sender;
    /**
     * Despite its name, warmUp uses this as its acknowledgement flag: cleared on entry, checked
     * after each wait and returned as the result.
     */
    private boolean logEnabled = false;
    /**
     * Acknowledgement flag for selectInjectorPosition, cleared on entry and returned as its
     * result; package-private, unlike the other flags.
     */
    boolean stopped = false;
    /**
     * Acknowledgement flag for checkInjector1Temperature, whatever its name suggests.
     */
    private boolean filterOn = false;
    private boolean injector2TempDone = false;
    /**
     * Acknowledgement flag for checkInjector3Temperature, whatever its name suggests.
     */
    private boolean calibrating = false;
    private boolean injector4TempDone = false;
    private boolean realPressureDone = false;
    public boolean ready = false;
    public int[] axisStatus = {0, 0, 0, 0, 0, 0, 0, 0};
    public Integer firstReading;
    public Integer secondReading;
    public Integer thirdReading;
    public Integer fourthReading;
    public Double measuredValue;
    public int firstCount;
    public int secondCount;
    public int thirdCount;

    public final boolean warmUp() {
        this.logEnabled = false;
        this.setWarming(0);
        this.setTestState(0);
        // Every failure branch records the error and falls through to the check below. A busy slot
        // or a refused send is therefore retried just like a missing reply, up to five tries in
        // all.
        for (int attempt = 0; attempt < 5; ++attempt) {
            if (this.startCommand("sendWarming")) {
                if (this.sender.send(new int[]{34})) {
                    LOG.info("Отправлено запрос прогрева жидкости ...");
                    this.awaitResponse("sendWarming");
                    if (!this.logEnabled) {
                        this.setLastError("Не удалось отправить запрос прогрева жидкости ...");
                        LOG.error("Не удалось отправить запрос прогрева жидкости ...");
                    }
                } else {
                    this.setLastError("Не удалось отправить запрос прогрева жидкости ...");
                    LOG.error("Не удалось отправить запрос прогрева жидкости ...");
                }
            } else {
                this.setLastError("Не удалось отправить запрос прогрева жидкости ...");
                LOG.error("Не удалось отправить запрос прогрева жидкости, система занята обработкой другой команды ...");
            }

            // Leaves the loop on acknowledgement. It also leaves when the link is down, so a lost
            // connection returns false at once instead of using up the remaining tries.
            if (this.logEnabled || !this.isConnected()) {
                break;
            }
        }

        // True only if an acknowledgement arrived during one of the tries; after five failed tries
        // it stays false.
        return this.logEnabled;
    }

    public final boolean selectInjectorPosition(int position) {
        sleepMs(5);
        this.stopped = false;
        // Same retry scheme as warmUp: five tries, each failure recorded through setLastError.
        for (int attempt = 0; attempt < 5; ++attempt) {
            if (this.startCommand("sendInjectorPosition")) {
                // injector number 1..4 is sent as its bit mask 1, 2, 4, 8
                if (this.sender.send(new int[]{65, position == 1 ? 1 : (position == 2 ? 2 : (position == 3 ? 4 : 8))})) {
                    LOG.info("Отправлено команду выбора места форсунки ...");
                    this.awaitResponse("sendInjectorPosition");
                    if (!this.stopped) {
                        this.setLastError("Не удалось отправить команду выбора места форсунки ...");
                        LOG.error("Не удалось отправить команду выбора места форсунки ...");
                    }
                } else {
                    this.setLastError("Не удалось отправить команду выбора места форсунки ...");
                    LOG.error("Не удалось отправить команду выбора места форсунки ...");
                }
            } else {
                this.setLastError("Не удалось отправить команду выбора места форсунки ...");
                LOG.error("Не удалось отправить команду выбора места форсунки, система занята обработкой другой команды ...");
            }

            // Stops on acknowledgement or on a dropped connection; otherwise it tries again with
            // the same mask.
            if (this.stopped || !this.isConnected()) {
                break;
            }
        }
        return this.stopped;
    }

    public final boolean checkInjector1Temperature() {
        this.filterOn = false;
        // Single attempt with no retry and no setLastError call, unlike warmUp, so a failure shows
        // only in the log and the false return.
        if (this.startCommand("checkTemperatureInjector1")) {
            // Codes 53, 54, 55 and 56 request injectors 1 to 4 in turn. Each method waits on a
            // different flag, so a reply only counts if it sets the flag of the method that sent
            // it.
            if (this.sender.send(new int[]{53})) {
                LOG.info("Отправлено запрос температуры первой форсунки ...");
                this.awaitResponse("checkTemperatureInjector1");
                if (!this.filterOn) {
                    LOG.error("Не удалось отправить запрос температуры первой форсунки ...");
                }
            } else {
                LOG.error("Не удалось отправить запрос температуры первой форсунки ...");
            }
        } else {
            LOG.error("Не удалось отправить запрос температуры первой форсунки, система занята обработкой другой команды ...");
        }
        // False if the slot was busy, the send was refused, or no acknowledgement arrived before
        // awaitResponse returned.
        return this.filterOn;
    }

    public final boolean checkInjector2Temperature() {
        this.injector2TempDone = false;
        if (this.startCommand("checkTemperatureInjector2")) {
            if (this.sender.send(new int[]{54})) {
                LOG.info("Отправлено запрос температуры второй форсунки ...");
                this.awaitResponse("checkTemperatureInjector2");
                if (!this.injector2TempDone) {
                    LOG.error("Не удалось отправить запрос температуры второй форсунки ...");
                }
            } else {
                LOG.error("Не удалось отправить запрос температуры второй форсунки ...");
            }
        } else {
            LOG.error("Не удалось отправить запрос температуры второй форсунки, система занята обработкой другой команды ...");
        }
        return this.injector2TempDone;
    }

    public final boolean checkInjector3Temperature() {
        // calibrating serves as the acknowledgement flag for the third-injector temperature
        // request.
        this.calibrating = false;
        if (this.startCommand("checkTemperatureInjector3")) {
            if (this.sender.send(new int[]{55})) {
                LOG.info("Отправлено запрос температуры третьей форсунки ...");
                this.awaitResponse("checkTemperatureInjector3");
                if (!this.calibrating) {
                    LOG.error("Не удалось отправить запрос температуры третьей форсунки ...");
                }
            } else {
                LOG.error("Не удалось отправить запрос температуры третьей форсунки ...");
            }
        } else {
            LOG.error("Не удалось отправить запрос температуры третьей форсунки, система занята обработкой другой команды ...");
        }
        return this.calibrating;
    }

    public final boolean checkInjector4Temperature() {
        this.injector4TempDone = false;
        if (this.startCommand("checkTemperatureInjector4")) {
            if (this.sender.send(new int[]{56})) {
                LOG.info("Отправлено запрос температуры четвёртой форсунки ...");
                this.awaitResponse("checkTemperatureInjector4");
                if (!this.injector4TempDone) {
                    LOG.error("Не удалось отправить запрос температуры четвёртой форсунки ...");
                }
            } else {
                LOG.error("Не удалось отправить запрос температуры четвёртой форсунки ...");
            }
        } else {
            LOG.error("Не удалось отправить запрос температуры четвёртой форсунки, система занята обработкой другой команды ...");
        }
        return this.injector4TempDone;
    }

    public final boolean readRealPressure() {
        this.realPressureDone = false;
        if (this.startCommand("checkRealPressure")) {
            if (this.sender.send(new int[]{61})) {
                LOG.info("Отправлено запрос реального давления ...");
                this.awaitResponse("checkRealPressure");
                if (!this.realPressureDone) {
                    LOG.error("Не удалось отправить запрос реального давления ...");
                }
            } else {
                LOG.error("Не удалось отправить запрос реального давления ...");
            }
        } else {
            // Only this method logs which command holds the slot. The value is read when the
            // message is written, so it may already differ from the command that caused the
            // refusal.
            LOG.error("Не удалось отправить запрос реального давления, система занята обработкой другой команды ({})...", this.currentCommand.get());
        }
        // Returns the acknowledgement flag; the flow matches the temperature checks, with code 61
        // and a single attempt.
        return this.realPressureDone;
    }
}

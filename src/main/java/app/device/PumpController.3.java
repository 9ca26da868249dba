/*
 * Sends single commands to a pump device through a CommandSender and waits for each reply before
 * returning. Every public method follows the same order: reset its own result flag, claim the
 * command with startCommand under a name, send a short int array, call awaitResponse with that
 * same name, then return the flag. The flags and sampleBuffer are instance fields. Nothing in
 * these methods sets a flag to true, so a true result depends on code elsewhere updating it before
 * awaitResponse returns. setControlType and setFrequencyChanger also check isPortReady first and
 * both write the shared mode field.
 */
package app.device;
import java.util.Arrays;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class PumpController extends Thread {
    public static final Logger LOG = LoggerFactory.getLogger(app.device.PumpController.class);
    public final app.device.PumpController.CommandSender sender;
    public boolean active2 = false;
    public boolean busy = false;
    public boolean paused = false;
    /**
     * readVersion replaces this array on every call and returns it as is, so the caller gets the
     * array the controller holds, not a copy.
     */
    private int[] sampleBuffer = new int[5];
    /**
     * Starts at 1 and is written on success by both setControlType and setFrequencyChanger, so it
     * holds whichever of the two succeeded last.
     */
    private int mode = 1;
    /**
     * Each of these booleans is the success flag of one command; its method clears it before
     * sending and returns its value after awaitResponse.
     */
    private boolean controlAccepted = false;
    private boolean commandDone = false;
    private boolean frequencyAccepted = false;
    private boolean awaitingReply = false;
    private boolean checksEnabled = false;
    private boolean ready = false;
    private boolean dutyTypeSent = false;
    boolean stopped = false;
    public double tankTemperature = 0.0D;



    public final int[] readVersion() {
        int[] emptyVersion = new int[5];

        // A fresh zero buffer is made before the command is claimed, so a reply left from an
        // earlier call can never be returned.
        this.sampleBuffer = new int[5];
        boolean controlAccepted = startCommand("checkVersion");
        if (controlAccepted) {
            boolean sent = sender.send(new int[]{16});
            if (sent) {
                LOG.info("Отправлено запрос \"версии прошивки\" ...");
                // The same name as in startCommand must be used here, or the reply is awaited
                // under the wrong command.
                this.awaitResponse("checkVersion");
                // an all-zero buffer means no version reply arrived
                if(Arrays.equals(this.sampleBuffer, emptyVersion)) {
                   LOG.error("Не удалось отправить запрос \"версии прошивки\" ...");
                }
            } else {
                LOG.error("Не удалось отправить запрос \"версии прошивки\" ...");
            }
        } else {
            LOG.error("Не удалось отправить запрос \"версии ПО\", система занята обработкой другой команды ...");
        }

        // On every failure path the result is still returned: five zeros unless something filled
        // the buffer while awaitResponse ran.
        return this.sampleBuffer;
    }

    public final boolean setControlType(int mode) {
        // Returns early without clearing controlAccepted, so nothing is sent or logged when the
        // port is not ready.
        if (!isPortReady()) {
            return false;
        } else {
            this.controlAccepted = false;
            int modeID;
            // Modes 1, 2 and 3 become 'B', 'N' and 'T'; any other value sends 0. For example, mode
            // 2 sends {'W', 'N'}.
            if (mode == 1) {
                modeID = 'B';
            } else if (mode == 2) {
                modeID = 'N';
            } else if (mode == 3) {
                modeID = 'T';
            } else {
                modeID = 0;
            }

            if (startCommand("sendControlType")) {
                boolean send = sender.send(new int[]{'W', modeID});

                if (send) {
                    LOG.info("Отправлено команду \"Режим тестирования (НАСОСЫ/БЕЗМЕНЗУРКА)\" ...");
                    awaitResponse("sendControlType");
                    if (!controlAccepted)
                        LOG.error("Не удалось установить \"Режим тестирования (НАСОСЫ/БЕЗМЕНЗУРКА)\" ...");
                } else {
                    LOG.error("Не удалось отправить команду \"Режим тестирования (НАСОСЫ/БЕЗМЕНЗУРКА)\" ...");
                }
            } else {
                LOG.error("Не удалось отправить команду \"Режим тестирования (НАСОСЫ/БЕЗМЕНЗУРКА)\", система занята обработкой другой команды ...");
            }

            // mode changes only on acceptance, so a rejected or busy call keeps the previous mode.
            if (controlAccepted) {
                this.mode = mode;
            }
        }
        return controlAccepted;
    }

    public final boolean setPumpType(int pumpType) {
        // Cleared before the range check, so a value outside 0..3 returns false without sending
        // anything.
        this.commandDone = false;
        if (pumpType >= 0 && pumpType <= 3) {
            if (this.startCommand("sendPumpType")) {
                // pumpType is sent unchanged as the second value, for example 2 gives {87, 2}.
                boolean sent = this.sender.send(new int[]{87, pumpType});
                if (sent) {
                    LOG.info("Отправлено команду \"выбор НАСОСА \" ...");
                    this.awaitResponse("sendPumpType");
                    if (!this.commandDone) {
                        LOG.error("Не удалось установить \"выбор НАСОСА\" ...");
                    }
                } else {
                    LOG.error("Не удалось отправить команду \"выбор НАСОСА\" ...");
                }
            } else {
                LOG.error("Не удалось отправить команду \"выбор НАСОСА\", система занята обработкой другой команды ...");
            }
        }

        return this.commandDone;
    }

    public final boolean setFrequencyChanger(int frequencyType) {
        if (!this.isPortReady()) {
            return false;
        } else {
            this.frequencyAccepted = false;

            // Only 2 selects '2'; every other value, including 0 or 3, selects '1'.
            int frequencyTypeID = (frequencyType == 2) ? '2' : '1';

            if (startCommand("sendFrequency\u0421hanger")) {
                boolean accepted = sender.send(new int[] { 'W', frequencyTypeID });
                if (accepted) {
                    LOG.info("Отправлено команду \"вариант управления частотником\" ...");
                    awaitResponse("sendFrequency\u0421hanger");
                    if (!frequencyAccepted) {
                        LOG.error("Не удалось установить \"вариант управления частотником\" ...");
                    }
                } else {
                    LOG.error("Не удалось отправить команду \"вариант управления частотником\" ...");
                }

            } else {
                LOG.error("Не удалось отправить команду \"вариант управления частотником\", система занята обработкой другой команды ...");
            }

            if(frequencyAccepted) {
                // Stores the caller's frequencyType, not the '1'/'2' code that was sent, into the
                // same mode field used by setControlType.
                mode = frequencyType;
            }

            return frequencyAccepted;
        }
    }

    public final boolean setPumpPower(int voltage) {
        // This method uses awaitingReply as its success flag and returns it at the end.
        this.awaitingReply = false;
        int powerCode = 0;
        // 12 maps to 18 and 24 maps to 36; any other voltage still sends a code of 0.
        if (voltage == 12) {
            powerCode = 18;
        } else if (voltage == 24) {
            powerCode = 36;
        }

        if (this.startCommand("sendPumpPower")) {
            boolean sent = this.sender.send(new int[]{87, powerCode});
            if (sent) {
                LOG.info("Отправлено команду \"выбор напряжения ШИМА подкачки\" ...");
                this.awaitResponse("sendPumpPower");
                if (!this.awaitingReply) {
                    LOG.error("Не удалось установить \"выбор напряжения ШИМА подкачки\" ...");
                }
            } else {
                LOG.error("Не удалось отправить команду \"выбор напряжения ШИМА подкачки\" ...");
            }
        } else {
            LOG.error("Не удалось отправить команду \"выбор напряжения ШИМА подкачки\", система занята обработкой другой команды ...");
        }

        return this.awaitingReply;
    }

    public final boolean setMeterType(int meterType) {
        int meterCode = 0;
        this.checksEnabled = false;

         // The command is claimed before meterType is mapped, so the mapping is skipped entirely
         // when the system is busy.
         boolean command1 = this.startCommand("sendMeter");

        if (command1) {
            // 1 and 2 pass through, 10 becomes 16, 11 becomes 17, 12 becomes 18, and unknown types
            // send 0. For example, meterType 11 sends {85, 17}.
            if (meterType == 1) {
                meterCode = 1;
            } else if (meterType == 2) {
                meterCode = 2;
            } else if (meterType == 11) {
                meterCode = 17;
            } else if (meterType == 12) {
                meterCode = 18;
            } else if (meterType == 10) {
                meterCode = 16;
            }

            command1 = sender.send(new int[]{85, meterCode});
            if (command1) {
                LOG.info("Отправлено команду \"подключить к счетчику импульсов ТУРБИНКУ{}\" ...", meterType);
                this.awaitResponse("sendMeter");
                if (!this.checksEnabled) {
                    LOG.error("Не удалось установить \"подключить к счетчику импульсов ТУРБИНКУ{}\" ...", meterType);
                } else {
                    // Type 10 is accepted without calling setMeterID, and so is any unknown type
                    // that the device accepts as 0.
                    if (meterType == 1 || meterType == 2 || meterType == 11 || meterType == 12) {
                        // meters 1/11 map to the first meter, 2/12 to the second
                        int meterNumber = 0;
                        if (meterType == 1 || meterType == 11) {
                            meterNumber = 1;
                        }

                        if (meterType == 2 || meterType == 12) {
                            meterNumber = 2;
                        }

                        // setMeterID runs only after the device accepted the change. For example,
                        // type 12 gives meter number 2.
                        setMeterID(meterNumber);
                    }
                }
            } else {
                LOG.error("Не удалось отправить команду \"подключить к счетчику импульсов ТУРБИНКУ{}\" ...", meterType);
            }
        } else {
            LOG.error("Не удалось отправить команду \"подключить к счетчику импульсов ТУРБИНКУ{}\", система занята обработкой другой команды ...", meterType);
        }

        return this.checksEnabled;
    }

    public final boolean checkMeterPulse() {
        // Reset first, so a busy slot or a failed send both return false.
        this.ready = false;
        if (startCommand("checkMeterPulse")) {
            // The request carries no argument, only the fixed pair {85, 34}.
            boolean sent = this.sender.send(new int[]{85, 34});
            if (sent) {
                LOG.info("Отправлено запрос \"импульсов ТУРБИНКИ\" ...");
                this.awaitResponse("checkMeterPulse");
                if (!this.ready) {
                    LOG.error("Не удалось отправит запрос \"импульсов ТУРБИНКИ\" ...");
                }
            } else {
                LOG.error("Не удалось отправить отправит запрос \"импульсов ТУРБИНКИ\" ...");
            }
        } else {
            LOG.error("Не удалось отправить команду \"регистры счетчика импульсов ТУРБИНКИ\", система занята обработкой другой команды ...");
        }

        return this.ready;
    }

    public final boolean checkMeterTime() {
        this.dutyTypeSent = false;
        // setMeterTime(0.0) runs before startCommand, so it takes effect even when the command
        // slot is busy and nothing is sent.
        this.setMeterTime(0.0D);
        if (this.startCommand("checkMeterTime")) {
            // Same first value 85 as the other meter commands; only the second value, 50, marks
            // this as the timer request.
            boolean sent = sender.send(new int[]{85, 50});
            if (sent) {
                LOG.info("Отправлено запрос \"таймера ТУРБИНКИ\" ...");
                this.awaitResponse("checkMeterTime");
                if (!this.dutyTypeSent) {
                    LOG.error("Не удалось отправит запрос \"таймера ТУРБИНКИ\" ...");
                }
            } else {
                LOG.error("Не удалось отправить отправит запрос \"таймера ТУРБИНКИ\" ...");
            }
        } else {
            LOG.error("Не удалось отправить команду \"регистры счетчика импульсов ТУРБИНКИ\", система занята обработкой другой команды ...");
        }

        // The result comes from dutyTypeSent, the flag this method clears and then checks after
        // awaitResponse.
        return this.dutyTypeSent;
    }

}

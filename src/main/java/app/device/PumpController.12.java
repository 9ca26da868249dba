/*
 * Runs diagnostic requests (power, injector type, presence, induction) and test start and stop
 * against a stand through a CommandSender, and checks the test parameters before a start. Each
 * request follows the same pattern: startCommand claims a named command slot, sender.send pushes a
 * one-element opcode frame, and awaitResponse waits for the reply. After that, a response flag or
 * a field such as pressure is read. Those flags are cleared before each request, so only a reply
 * that arrives during the current call can make the method succeed. Stop, validation and start
 * save autoRestart and restore it through setSuspended in a finally block.
 */
package app.device;

import java.beans.PropertyChangeSupport;
import java.util.LinkedList;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

// Pump controller: among its work are the diagnostic checks (power, injector types, positions and inductions)
// and the start and stop sequences of a test, together with their validation.
public final class PumpController extends Thread {
    public static final Logger LOG = LoggerFactory.getLogger(PumpController.class);
    /**
     * Publishes the cleared amperages and angleCache arrays under "injectorPosition" and
     * "injectorInduction", with the old array as the previous value.
     */
    private final PropertyChangeSupport changeSupport;
    public final CommandSender sender;
    public boolean active = false;
    /**
     * While true, validate and startTest keep calling setSuspended(true) and go no further until
     * it is cleared.
     */
    public boolean paused = false;
    /**
     * Result of requestPowerCheck; it is reset to false at the start of every call.
     */
    private boolean offsetApplied = false;
    private boolean injectorTypeResponse = false;
    private boolean injectorPresenceResponse = false;
    private boolean injectorInductionResponse = false;
    private boolean sendEnabled = true;
    public int cycleCount = 0;
    public int[] commandArgs = new int[0];
    /**
     * Saved at the start of stopTest, validate and startTest and passed back to setSuspended in
     * their finally blocks.
     */
    private boolean autoRestart = true;
    /**
     * startTest counts any non-zero value as started; stopTest counts only the value 36 as
     * success.
     */
    public int pressure = 0;
    /**
     * Reset to four zeros by checkInjectorPositions before the request is sent.
     */
    public int[] amperages = {0, 0, 0, 0};
    public int[] axisStatus = {0, 0, 0, 0, 0, 0, 0, 0};
    /**
     * Index 1 is read after queryStandState; zero ends the stop wait and the stop retries.
     */
    public int[] angleBuffer = new int[8];
    /**
     * Reset to eight zeros by checkInjectorInductions before the request is sent.
     */
    public Integer[] angleCache = {0, 0, 0, 0, 0, 0, 0, 0};
    /**
     * Appended after a "<br>" separator to error messages, but only when non-empty.
     */
    private String lastError = "";
    public String bipValue = null;
    public Integer commandId = null;
    private Integer errorNumber = null;
    public String testName;
    public Integer dutyDrvRaw;
    public Integer minValue;
    public Integer maxValue;
    public Integer averageValue;
    public Integer frequencyEavRaw;
    public double drvSealing;
    public double acceleration;
    public double dutyZME;
    public final LinkedList<Double> amperageHistory;
    public int historyCount;
    /**
     * When true, requestPowerCheck returns false without sending anything.
     */
    private Boolean cancelled;

    public final boolean requestPowerCheck() {
        this.offsetApplied = false;
        // offsetApplied was just reset, so a cancelled check always reports false.
        if (cancelled) return offsetApplied;

        if (!startCommand("checkPower")) {
            LOG.error("Не удалось отправить запрос о напряжении, система занята обработкой другой команды ...");
            return offsetApplied;
        }

        // One attempt only; unlike the injector checks, a busy slot or a failed send is not
        // retried.
        if (!sender.send(new int[]{0x27})) {
            LOG.error("Не удалось отправить запрос о напряжении ...");
            return offsetApplied;
        }

        LOG.info("Отправлено запрос о напряжении ...");
        awaitResponse("checkPower");

        // Only a reply that set offsetApplied during awaitResponse counts as success.
        if (!this.offsetApplied) {
            LOG.error("Не удалось отправить запрос о напряжении ...");
        }

        return offsetApplied;
    }

    public final boolean checkInjectorTypes() {
        // All four injector types start at -1, so a failed check leaves every slot at -1.
        this.setInjectorType(new int[]{-1, -1, -1, -1});
        this.injectorTypeResponse = false;

        // Up to 5 attempts. A busy slot, a failed send and a missing reply each use up one
        // attempt. The loop stops early on a reply or when isConnected reports false.
        for (int attempt = 0; attempt < 5; attempt++) {
            if (!startCommand("checkInjectorType")) {
                LOG.error("Не удалось отправить запрос анализа подсоединений, система занята обработкой другой команды ...");
            } else {
                if (!sender.send(new int[]{0x3e})) {
                    LOG.error("Не удалось отправить запрос анализа подсоединений...");
                } else {
                    LOG.info("Отправлено запрос анализа подсоединений ...");
                    awaitResponse("checkInjectorType");
                    if (!injectorTypeResponse) {
                        LOG.error("Не удалось отправить запрос анализа подсоединений...");
                    }
                }
            }
            if (injectorTypeResponse || !isConnected()) {
                break;
            }
        }

        return injectorTypeResponse;
    }

    public final boolean checkInjectorPositions() {
        sleepMs(5);
        this.injectorPresenceResponse = false;
        // The array is replaced rather than zeroed in place, so the change event carries distinct
        // old and new objects.
        int[] t = new int[]{0, 0, 0, 0};
        {
            int[] prev = this.amperages;
            this.amperages = t;
            this.changeSupport.firePropertyChange("injectorPosition", prev, t);
        }

        // Same retry rule as checkInjectorTypes: at most 5 attempts, stopping on a reply or on a
        // lost connection.
        for (int attempt = 0; attempt < 5; attempt++) {
            if (!startCommand("checkInjectorPosition")) {
                LOG.error("Не удалось отправить запрос о наличии форсунок, система занята обработкой другой команды ...");
            } else {
                if (!sender.send(new int[]{0x31})) {
                    LOG.error("Не удалось отправить запрос о наличии форсунок ...");
                } else {
                    LOG.info("Отправлено запрос о наличии форсунок ...");
                    awaitResponse("checkInjectorPosition");
                    if (!injectorPresenceResponse) {
                        LOG.error("Не удалось отправить запрос о наличии форсунок ...");
                    }
                }
            }
            if (injectorPresenceResponse || !isConnected()) {
                break;
            }
        }

        return injectorPresenceResponse;
    }

    public final boolean checkInjectorInductions() {
        sleepMs(5);
        this.injectorInductionResponse = false;
        // A fresh array of eight zeros, replaced and published the same way as amperages above.
        Integer[] t = new Integer[]{0, 0, 0, 0, 0, 0, 0, 0};
        {
            Integer[] prev = this.angleCache;
            this.angleCache = t;
            this.changeSupport.firePropertyChange("injectorInduction", prev, t);
        }

        // Same 5-attempt loop, ending early on injectorInductionResponse or a lost connection.
        for (int attempt = 0; attempt < 5; attempt++) {
            if (!startCommand("checkInjectorInduction")) {
                LOG.error("Не удалось отправить запрос о индуктивности форсунок, система занята обработкой другой команды ...");
            } else {
                if (!sender.send(new int[]{0x3b})) {
                    LOG.error("Не удалось отправить запрос о индуктивности форсунок ...");
                } else {
                    LOG.info("Отправлено запрос индуктивности форсунок ...");
                    awaitResponse("checkInjectorInduction");
                    if (!injectorInductionResponse) {
                        LOG.error("Не удалось отправить запрос о индуктивности форсунок ...");
                    }
                }
            }
            if (injectorInductionResponse || !isConnected()) {
                break;
            }
        }

        return injectorInductionResponse;
    }

    public final boolean stopTest() {
        // Captured before setSuspended(true) so that the finally block restores the original
        // setting.
        boolean suspended = this.autoRestart;
        // Cleared before the first send; the check after the 250 ms pause needs it to be set
        // again.
        this.sendEnabled = false;

        try {
            setSuspended(true);

            for (int attempt = 0; attempt < 5; attempt++) {
                if (!sender.send(new int[]{0x21})) {
                    LOG.error("Не удалось отправить команду остановки теста ...");
                } else {
                    // Each attempt gets its own 10 000 ms deadline, counted from just after the
                    // send.
                    long deadline = System.currentTimeMillis() + 10000L;
                    LOG.info("Отправлено команду остановки теста ...");
                    sleepMs(250);

                    // Unless sendEnabled is true again and pressure is exactly 36, this ends all
                    // attempts; the finally block still runs.
                    if (!this.sendEnabled || this.pressure != 36) {
                        LOG.error("Не удалось отправить команду остановки теста ...");
                        break;
                    }
                    while (this.pressure != 36 && deadline > System.currentTimeMillis()) {
                        queryStandState();
                        // angleBuffer is refreshed by queryStandState; a zero at index 1 is taken
                        // as the stop being complete.
                        if (this.angleBuffer[1] == 0) {
                            LOG.info("Остановку завершено ...{}, 0x1B={}", this.angleBuffer, this.sendEnabled);
                            break;
                        }
                        LOG.info("Ожидание остановки теста ...{}", this.angleBuffer);
                        sleepMs(250);
                    }
                }

                // A retry happens only when pressure is 36, angleBuffer[1] is non-zero and the
                // link is still up.
                if (this.pressure != 36 || this.angleBuffer[1] == 0 || !isConnected()) {
                    break;
                }
            }
        } finally {
            setSuspended(suspended);
        }

        return this.pressure == 36;
    }

    public final boolean validate(StringBuilder errors) {
        // The test state is reset before anything is checked, so it is reset even when validation
        // fails.
        setTestState(0);
        boolean suspended = this.autoRestart;

        try {
            // setSuspended(true) is called again on every pass until another thread clears paused.
            while (this.paused) {
                setSuspended(true);
            }

            this.setLastError("");

            // The fields are checked in a fixed order and only the first null is reported. For
            // example, if bipValue is set and errorNumber is null, errors gets only the
            // "Напряжение форсунки" message.
            if (this.bipValue == null) {
                errors.append("Неверное значение \"Тип форсунки\"!");
            } else if (this.errorNumber == null) {
                errors.append("Неверное значение \"Напряжение форсунки\"!");
            } else if (this.commandId == null) {
                errors.append("Неверное значение \"Тип открытия\"!");
            } else if (this.testName == null) {
                errors.append("Неверное значение \"Название теста\"!");
            } else if (this.maxValue == null) {
                errors.append("Неверное значение \"Давление\"!");
            } else if (this.minValue == null) {
                errors.append("Неверное значение \"Длинна импульса\"!");
            } else if (this.dutyDrvRaw == null) {
                errors.append("Неверное значение \"Частота впрысков\"!");
            } else if (this.averageValue == null) {
                errors.append("Неверное значение \"Количество впрысков\"!");
            } else if (this.frequencyEavRaw == null) {
                errors.append("Неверное значение \"Количество впрысков до \"шторки\"\"!");
            } else {
                this.setLastError("");

                // The port check, then the stand connection check, then startTest, each run only
                // if the one before it succeeded.
                if (this.checkPort()) {
                    this.setLastError("");

                    if (this.checkStandConnection()) {
                        this.setLastError("");

                        // From here startTest owns errors; it clears the builder on every attempt.
                        return this.startTest(errors);
                    }

                    errors.append("Не удалось отправить команду \"Проверка связи\" ...");
                    if (!this.lastError.isEmpty()) {
                        errors.append("<br>").append(this.lastError);
                    }
                } else {
                    errors.append("Не удалось проверить доступность подключения");
                    if (!this.lastError.isEmpty()) {
                        errors.append("<br>").append(this.lastError);
                    }
                }
            }

            return false;
        } finally {
            // Suspension is first lifted, then set back to the autoRestart value saved before the
            // pause loop.
            setSuspended(false);
            setSuspended(suspended);
        }
    }

    public final boolean startTest(StringBuilder errors) {
        // The cycle counter and command arguments are cleared so that values from an earlier run
        // do not carry over.
        this.cycleCount = 0;
        this.commandArgs = new int[0];
        this.setTestState(0);
        boolean suspended = this.autoRestart;

        try {
            while (this.paused) {
                this.setSuspended(true);
            }

            this.setLastError("");

            for (int attempt = 0; attempt < 5; attempt++) {
                // Cleared on each attempt, so after a failure errors holds only the last attempt's
                // message.
                errors.setLength(0);
                if (!startCommand("startTest")) {
                    LOG.error("Не удалось отправить запрос запуска теста ...");
                    errors.append("Не удалось отправить запрос запуска теста.");
                    if (!lastError.isEmpty()) {
                        errors.append("<br>").append(this.lastError);
                    }
                } else {
                    LOG.info("Попытка отправки запроса запуска теста ...");
                    // A failed send returns at once, without using the remaining attempts; a busy
                    // slot is retried instead.
                    if (!sender.send(new int[]{0x20})) {
                        LOG.error("Не удалось отправить запрос запуска теста ...");
                        errors.append("Не удалось отправить запрос запуска теста.");
                        if (!this.lastError.isEmpty()) {
                            errors.append("<br>").append(this.lastError);
                        }
                        return false;
                    }

                    awaitResponse("startTest");

                    // Up to 5 state queries are made after the reply, stopping as soon as pressure
                    // becomes non-zero.
                    for (int i = 0; i < 5 && this.pressure == 0; i++) {
                        queryStandState();
                    }

                    if (this.pressure == 0) {
                        LOG.error("Не удалось отправить запрос запуска теста ...");
                        errors.append("Не удалось отправить запрос запуска теста.");
                        if (!this.lastError.isEmpty()) {
                            errors.append("<br>").append(this.lastError);
                        }
                    }
                }
                // The attempts end once pressure is non-zero or isConnected reports false;
                // otherwise there are up to 5.
                if (this.pressure != 0 || !isConnected()) break;
            }
        } finally {
            setSuspended(suspended);
        }

        // Success depends only on the last pressure reading, not on errors being empty.
        return this.pressure != 0;
    }

}

/*
 * Holds one test step of an injector: its settings, twelve result slots and flags used by the
 * screens. The loaded steps live in the static observable list data, which other classes read.
 * reload refills data from tb_test for one injector, using DatabaseManager2 when ext is true. save
 * inserts or updates one row and adds the object to data if it is missing, and delete removes both
 * the row and the object. Database errors are logged and shown in a dialog, and the boolean return
 * tells the caller whether the operation went through.
 */
package app.ui;

import app.DatabaseManager;
import app.DatabaseManager2;
import app.NamedStatement;

import java.math.BigDecimal;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;

import javax.swing.JOptionPane;

import org.jdesktop.observablecollections.ObservableCollections;
import org.jdesktop.observablecollections.ObservableList;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Пункт плана тестирования форсунки (строка tb_test) и его результаты по каналам.
 */
public class TestPlan {

    private static final Logger log = LoggerFactory.getLogger(TestPlan.class);

    /**
     * Observable so that bound views see adds and removes. It is static and shared by all users,
     * and reload clears it first.
     */
    public static ObservableList<TestPlan> data = ObservableCollections
        .observableListHelper(new ArrayList<TestPlan>()).getObservableList();

    /**
     * Null until the first successful save; save uses it to choose between INSERT and UPDATE.
     */
    private Long id;
    private Long injector;
    private Integer item;
    private String name;
    private Integer frequency;
    private Integer cyclesIdle;
    private Integer valve;
    private Boolean outlet;
    private Integer pressure;
    private Integer duration;
    private Double filling;
    private Double variation;
    private Double qMin;
    private Double qMax;
    private Integer time;

    /**
     * The fields below are not columns of tb_test and are not written by save; reload resets them
     * to their defaults.
     */
    private Integer cyclesWork;
    private Double duty;
    private Boolean selected = true;
    private boolean working = false;
    /**
     * When set, save uses it as the new id instead of the SQ_TEST sequence and passes false as the
     * second NamedStatement argument.
     */
    private Long newID = null;

    /**
     * Results live only in memory; save does not write them.
     */
    private Double result1;
    private Double result2;
    private Double result3;
    private Double result4;
    private Double result5;
    private Double result6;
    private Double result7;
    private Double result8;
    private Double result9;
    private Double result10;
    private Double result11;
    private Double result12;

    /**
     * True as soon as one plan is selected; an empty list gives false.
     */
    public static boolean isExistsSelected() {
        for (TestPlan plan : data) {
            if (plan.selected) {
                return true;
            }
        }
        return false;
    }

    /**
     * True if any plan has a value in any of its twelve slots.
     */
    public static boolean isExistsResult() {
        for (TestPlan plan : data) {
            if (plan.result1 != null || plan.result2 != null || plan.result3 != null || plan.result4 != null || plan.result5 != null || plan.result6 != null || plan.result7 != null || plan.result8 != null || plan.result9 != null || plan.result10 != null || plan.result11 != null || plan.result12 != null) {
                return true;
            }
        }
        return false;
    }

    public TestPlan() {
        this(null);
    }

    /**
     * A new step defaults to frequency 1000, cyclesIdle 50, valve 0 and outlet false; all other
     * settings start as null.
     */
    public TestPlan(Long injectorId) {
        this(null, injectorId, null, null, 1000, 50, 0, false, null, null, null, null, null, null, null);
    }

    public TestPlan(Long id, Long injectorId, Integer item, String name, Integer frequency, Integer cyclesIdle, Integer valve, Boolean outlet,
                    Integer pressure, Integer duration, Double filling, Double variation, Double qMin, Double qMax, Integer time) {
        this.id = id;
        this.injector = injectorId;
        this.item = item;
        this.name = name;
        this.frequency = frequency;
        this.cyclesIdle = cyclesIdle;
        this.valve = valve;
        this.outlet = outlet;
        this.pressure = pressure;
        this.duration = duration;
        this.filling = filling;
        this.variation = variation;
        this.qMin = qMin;
        this.qMax = qMax;
        this.time = time;
        // cyclesWork is not a parameter and always starts at 1000, also for rows loaded by reload.
        this.cyclesWork = 1000;
        this.selected = true;
    }

    /**
     * data is cleared before the id check, so a null id leaves an empty list. Rows come sorted by
     * test_item, then test_name.
     */
    public static void reload(boolean ext, Long injectorId) {
        data.clear();
        if (injectorId == null) {
            return;
        }
        try (NamedStatement statement = new NamedStatement(
                "  SELECT *\n" +
                    "  FROM tb_test\n" +
                    " WHERE injector_id = :injector_id\n" +
                    " ORDER BY test_item, test_name"
                , ext ? DatabaseManager2.getConnection() : DatabaseManager.getConnection())) {
            statement.setLong("injector_id", injectorId);
            try (ResultSet resultSet = statement.executeQuery()) {
                while (resultSet.next()) {
                    // A stored 1 becomes true, any other number false, and NULL stays null; save
                    // maps back with true to 1 and false to 0.
                    Integer outletValue = (Integer) resultSet.getObject("outlet");
                    // getLong and getInt turn SQL NULL into 0, while the getObject casts keep
                    // null. The casts require the driver to return Integer for these columns.
                    data.add(new TestPlan(
                            resultSet.getLong("id"),
                            resultSet.getLong("injector_id"),
                            resultSet.getInt("test_item"),
                            resultSet.getString("test_name"),
                            (Integer) resultSet.getObject("frequency"),
                            (Integer) resultSet.getObject("idle"),
                            (Integer) resultSet.getObject("valve"),
                            outletValue == null ? null : outletValue == 1,
                            (Integer) resultSet.getObject("pressure"),
                            (Integer) resultSet.getObject("duration"),
                            toDouble(resultSet.getBigDecimal("filling")),
                            toDouble(resultSet.getBigDecimal("variation")),
                            toDouble(resultSet.getBigDecimal("q_min")),
                            toDouble(resultSet.getBigDecimal("q_max")),
                            (Integer) resultSet.getObject("test_time")));
                }
            }
        } catch (SQLException e) {
            log.error("{}", e);
            // Rows added before the error stay in data; the vendor error code is shown in the
            // dialog title.
            JOptionPane.showMessageDialog(null, "Непредвиденная ошибка, обратитесь к разработчику!", e.getErrorCode() + "-" + "Ошибка:", JOptionPane.ERROR_MESSAGE);
        }
    }

    private static Double toDouble(BigDecimal value) {
        return value == null ? null : value.doubleValue();
    }

    public boolean save() {
        boolean flag = false;
        // On failure the old id is put back, so a failed insert leaves id null and the next save
        // tries an INSERT again.
        Long oldId = this.id;
        try {
            NamedStatement statement;
            if (this.id == null) {
                statement = new NamedStatement(
                    "INSERT INTO tb_test (id, injector_id, test_item, test_name, frequency, idle, outlet, valve, pressure, duration, filling, variation, q_min, q_max, test_time) " +
                        "             VALUES (:id, :injector_id, :test_item, :test_name, :frequency, :idle, :outlet, :valve, :pressure, :duration, :filling, :variation, :q_min, :q_max, :test_time)", (newID == null));
                // The id is chosen before any value is bound: newID if set, otherwise the next
                // SQ_TEST value.
                this.id = newID == null ? DatabaseManager2.nextSequenceValue("SQ_TEST") : newID;
            } else {
                statement = new NamedStatement(
                    " UPDATE tb_test " +
                        "   SET injector_id = :injector_id, " +
                        "       test_item   = :test_item, " +
                        "       test_name   = :test_name, " +
                        "       frequency   = :frequency, " +
                        "       idle        = :idle, " +
                        "       outlet      = :outlet, " +
                        "       valve       = :valve, " +
                        "       pressure    = :pressure, " +
                        "       duration    = :duration, " +
                        "       filling     = :filling, " +
                        "       variation   = :variation, " +
                        "       q_min       = :q_min, " +
                        "       q_max       = :q_max, " +
                        "       test_time   = :test_time " +
                        " WHERE id          = :id", (newID == null));
            }
            try {
                statement.setLong("id", this.id);
                statement.setLong("injector_id", this.injector);
                // A null item is stored as 0, and a blank name is stored as NULL; other names are
                // stored trimmed.
                statement.setInteger("test_item", this.item == null ? 0 : this.item);
                statement.setString("test_name", (this.name == null || this.name.trim().isEmpty()) ? null : this.name.trim());
                statement.setInteger("frequency", this.frequency);
                statement.setInteger("idle", this.cyclesIdle);
                statement.setInteger("outlet", this.outlet == null ? null : (this.outlet ? 1 : 0));
                statement.setInteger("valve", this.valve);
                statement.setInteger("pressure", this.pressure);
                statement.setInteger("duration", this.duration);
                statement.setDouble("filling", this.filling);
                statement.setDouble("variation", this.variation);
                statement.setDouble("q_min", this.qMin);
                statement.setDouble("q_max", this.qMax);
                statement.setInteger("test_time", this.time);
                statement.executeUpdate();
            } finally {
                // Closed in finally so that the statement is released even when executeUpdate
                // throws.
                statement.close();
            }
            // TestPlan does not override equals, so contains compares by identity. This keeps an
            // object that is already listed from being added a second time on update.
            if (!data.contains(this)) {
                data.add(this);
            }
            flag = true;
        } catch (SQLException e) {
            this.id = oldId;
            log.error("{}", this.toString());
            log.error("{}", e);
            JOptionPane.showMessageDialog(null, "Непредвиденная ошибка, обратитесь к разработчику!", e.getErrorCode() + "-" + "Ошибка:", JOptionPane.ERROR_MESSAGE);
        }
        return flag;
    }

    /**
     * A step that was never saved (id null) is only taken out of the list. The result is that of
     * remove, so it is false when the object was not in data, even if its row was deleted.
     */
    public boolean delete() {
        boolean flag = false;
        try {
            if (this.id != null) {
                try (NamedStatement statement = new NamedStatement(" DELETE FROM tb_test       WHERE id = :id", DatabaseManager2.getConnection())) {
                    statement.setLong("id", this.id);
                    statement.executeUpdate();
                }
            }
            flag = data.remove(this);
        } catch (SQLException e) {
            log.error("{}", e);
            // Error code 23503 gets the dependent-records message; every other code gets the
            // generic one.
            if (e.getErrorCode() == 23503) {
                JOptionPane.showMessageDialog(null, "Существуют зависимые записи!", e.getErrorCode() + "-" + "Ошибка:", JOptionPane.ERROR_MESSAGE);
            } else {
                JOptionPane.showMessageDialog(null, "Непредвиденная ошибка, обратитесь к разработчику!", e.getErrorCode() + "-" + "Ошибка:", JOptionPane.ERROR_MESSAGE);
            }
        }
        return flag;
    }

    /**
     * Only n from 1 to 12 returns a slot; any other n gives null.
     */
    public Double getResult(int n) {
        switch (n) {
            case 1:
                return result1;
            case 2:
                return result2;
            case 3:
                return result3;
            case 4:
                return result4;
            case 5:
                return result5;
            case 6:
                return result6;
            case 7:
                return result7;
            case 8:
                return result8;
            case 9:
                return result9;
            case 10:
                return result10;
            case 11:
                return result11;
            case 12:
                return result12;
            default:
                return null;
        }
    }

    /**
     * An n outside 1 to 12 is silently ignored.
     */
    public void setResult(int n, Double value) {
        switch (n) {
            case 1:
                result1 = value;
                break;
            case 2:
                result2 = value;
                break;
            case 3:
                result3 = value;
                break;
            case 4:
                result4 = value;
                break;
            case 5:
                result5 = value;
                break;
            case 6:
                result6 = value;
                break;
            case 7:
                result7 = value;
                break;
            case 8:
                result8 = value;
                break;
            case 9:
                result9 = value;
                break;
            case 10:
                result10 = value;
                break;
            case 11:
                result11 = value;
                break;
            case 12:
                result12 = value;
                break;
        }
    }

    public Double getResult1() {
        return result1;
    }

    public Double getResult2() {
        return result2;
    }

    public Double getResult3() {
        return result3;
    }

    public Double getResult4() {
        return result4;
    }

    public Double getResult5() {
        return result5;
    }

    public Double getResult6() {
        return result6;
    }

    public Double getResult7() {
        return result7;
    }

    public Double getResult8() {
        return result8;
    }

    public Double getResult9() {
        return result9;
    }

    public Double getResult10() {
        return result10;
    }

    public Double getResult11() {
        return result11;
    }

    public Double getResult12() {
        return result12;
    }

    /**
     * Only slots 1 to 4 have their own setters; the others are set through setResult(n, value).
     */
    public void setResult1(Double result1) {
        this.result1 = result1;
    }

    public void setResult2(Double result2) {
        this.result2 = result2;
    }

    public void setResult3(Double result3) {
        this.result3 = result3;
    }

    public void setResult4(Double result4) {
        this.result4 = result4;
    }

    public Long getID() {
        return id;
    }

    public void setNewID(Long newID) {
        this.newID = newID;
    }

    public Long getInjector() {
        return injector;
    }

    public Integer getItem() {
        return item;
    }

    public void setItem(Integer item) {
        this.item = item;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Integer getFrequency() {
        return frequency;
    }

    public void setFrequency(Integer frequency) {
        this.frequency = frequency;
    }

    public Integer getCyclesIdle() {
        return cyclesIdle;
    }

    public void setCyclesIdle(Integer cyclesIdle) {
        this.cyclesIdle = cyclesIdle;
    }

    public Integer getCyclesWork() {
        return cyclesWork;
    }

    public void setCyclesWork(Integer cyclesWork) {
        this.cyclesWork = cyclesWork;
    }

    public Integer getValve() {
        return valve;
    }

    public void setValve(Integer valve) {
        this.valve = valve;
    }

    public Boolean isOutlet() {
        return outlet;
    }

    public void setOutlet(Boolean outlet) {
        this.outlet = outlet;
    }

    public Integer getPressure() {
        return pressure;
    }

    public void setPressure(Integer pressure) {
        this.pressure = pressure;
    }

    public Integer getDuration() {
        return duration;
    }

    public void setDuration(Integer duration) {
        this.duration = duration;
    }

    public Double getFilling() {
        return filling;
    }

    public void setFilling(Double filling) {
        this.filling = filling;
    }

    public Double getVariation() {
        return variation;
    }

    public void setVariation(Double variation) {
        this.variation = variation;
    }

    public Integer getTime() {
        return time;
    }

    public Double getDuty() {
        return duty;
    }

    /**
     * Returns the Boolean object, which may be null if setSelected was given null.
     */
    public Boolean isSelected() {
        return selected;
    }

    public void setSelected(Boolean selected) {
        this.selected = selected;
    }

    public boolean isWorking() {
        return working;
    }

    public void setWorking(boolean working) {
        this.working = working;
    }

    /**
     * Omits the results, duty, working and newID; save writes this text to the log when a
     * statement fails.
     */
    @Override
    public String toString() {
        return "TestPlan{" +
                "SELECTED=" + selected +
                ", ID=" + id +
                ", injector_id=" + injector +
                ", test_item=" + item +
                ", test_name=" + name +
                ", frequency=" + frequency +
                ", idle=" + cyclesIdle +
                ", outlet=" + outlet +
                ", valve=" + valve +
                ", pressure=" + pressure +
                ", duration=" + duration +
                ", filling=" + filling +
                ", variation=" + variation +
                ", q_min=" + qMin +
                ", q_max=" + qMax +
                ", test_time=" + time +
                ", cycles_work=" + cyclesWork +
            '}';
    }
}

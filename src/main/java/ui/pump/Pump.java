/*
 * Holds one pump's catalogue fields and keeps a shared observable list of all pumps, filled once
 * when the class loads. The static block reads tb_pump through DatabaseManager and then through
 * DatabaseManager2, marking rows from the second source as local; if one read fails, it is logged
 * and the other still runs. save inserts a new row when the pump has no ID and updates it
 * otherwise, and delete removes the row. Both keep the shared list in step and show an error
 * dialog on SQL failure. The test plan is held not per pump but in PumpTest's shared list.
 */
package ui.pump;

import app.DatabaseManager;
import app.DatabaseManager2;
import app.NamedStatement;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JOptionPane;

import org.jdesktop.observablecollections.ObservableCollections;
import org.jdesktop.observablecollections.ObservableList;

public class Pump {

    private static final org.slf4j.Logger log = org.slf4j.LoggerFactory.getLogger(Pump.class);
    /**
     * The list is observable, so listeners on it are told of every add and remove made by the
     * loader, save and delete.
     */
    public static ObservableList<Pump> data = ObservableCollections.observableListHelper(new ArrayList<Pump>()).getObservableList();
    public static final String[] pumpProducer = new String[]{"BOSCH", "DELPHI", "DENSO"};
    public static final String[][] pumpType = new String[][]{{"CP1", "CP2", "CP3", "CP4"}, {"DEP1", "DEP2", "DEP3", "DEP4", "DEP5", "DEP6"}, {"HP0", "HP1", "HP2", "HP3", "HP4"}};
    private Long ID;
    private String name;
    private String description;
    private Integer producer;
    private Integer type;
    private Integer power;
    private Integer rotation;
    private boolean local;

    static {
        log.info("start load pump data");
        NamedStatement statement;
        try {
            statement = new NamedStatement("SELECT * "
                    + "  FROM tb_pump", DatabaseManager.getConnection());
            ResultSet resultSet = statement.executeQuery();
            // Clearing before the first read leaves the list with only this load's rows.
            data.clear();
            while (resultSet.next()) {
                data.add(new Pump(resultSet.getLong("id"), false,
                        resultSet.getInt("producer"),
                        resultSet.getInt("type"),
                        resultSet.getInt("power"),
                        resultSet.getInt("rotation"),
                        resultSet.getString("name"),
                        resultSet.getString("description")));
            }
            resultSet.close();
            statement.close();
        } catch (SQLException ex) {
            log.error("{}", ex);
        }
        try {
            statement = new NamedStatement("SELECT * "
                    + "  FROM tb_pump", DatabaseManager2.getConnection());
            ResultSet resultSet = statement.executeQuery();
            // IDs from the two sources are not compared, so pumps from both can appear with the
            // same ID.
            while (resultSet.next()) {
                data.add(new Pump(resultSet.getLong("id"), true,
                        resultSet.getInt("producer"),
                        resultSet.getInt("type"),
                        resultSet.getInt("power"),
                        resultSet.getInt("rotation"),
                        resultSet.getString("name"),
                        resultSet.getString("description")));
            }
            resultSet.close();
            statement.close();
        } catch (SQLException ex) {
            log.error("{}", ex);
        }
        log.info("finish load pump data");
    }

    /**
     * A blank pump has no ID and counts as local, so save inserts it as a new row.
     */
    public Pump() {
        this(null, true, null, null, null, null, null, null);
    }

    public Pump(Long id, boolean local,
            Integer producer,
            Integer type,
            Integer power,
            Integer rotation,
            String name,
            String description) {
        this.ID = id;
        this.producer = producer;
        this.power = power;
        this.rotation = rotation;
        this.type = type;
        this.name = name;
        this.description = description;
        this.local = local;
    }

    public Pump(Long id, boolean local,
            Integer producer,
            Integer type,
            Integer power,
            Integer rotation,
            String name,
            String description, ArrayList<PumpTest> testPlan) {
        // setTestPlan replaces the shared plan in PumpTest.data, so building a pump this way
        // changes the plan that every pump returns.
        this(id, local, producer, type, power, rotation, name, description);
        setTestPlan(testPlan);
    }

    public Long getID() {
        return this.ID;
    }

    public void setID(Long id) {
        this.ID = id;
    }

    public String getName() {
        return this.name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDescription() {
        return this.description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public Integer getProducer() {
        return this.producer;
    }

    public void setProducer(Integer producer) {
        this.producer = producer;
    }

    public Integer getType() {
        return this.type;
    }

    public void setType(Integer type) {
        this.type = type;
    }

    public Integer getPower() {
        return this.power;
    }

    public void setPower(Integer power) {
        this.power = power;
    }

    public Integer getRotation() {
        return this.rotation;
    }

    public void setRotation(Integer rotation) {
        this.rotation = rotation;
    }

    public boolean isLocal() {
        return this.local;
    }

    public void setLocal(boolean local) {
        this.local = local;
    }

    /**
     * Returns PumpTest's shared list itself, the same object for every pump.
     */
    public List<PumpTest> getTestPlan() {
        return PumpTest.data;
    }

    public final void setTestPlan(ArrayList<PumpTest> testPlan) {
        // The shared list is cleared first, so a null plan throws and leaves the list empty.
        PumpTest.data.clear();
        for (PumpTest obj : testPlan) {
            PumpTest.data.add(obj);
        }
    }

    @Override
    public String toString() {
        return "Injector{"
                + ", ID=" + ID
                + ", producer=" + producer
                + ", power=" + power
                + ", type=" + type
                + ", name=" + name
                + ", description=" + description
                + "}";
    }

    public boolean save() {
        boolean result = false;
        boolean update = true;
        NamedStatement statement = null;
        try {
            // No ID means a new pump: the insert takes its ID from the SQ_PUMP sequence before any
            // parameter is bound.
            if (ID == null) {
                update = false;
                statement = new NamedStatement("INSERT INTO tb_pump (id, producer, type, power, rotation, name, description)"
                        + "                 VALUES (:id, :producer, :type, :power, :rotation, :name, :description)", true);
                ID = DatabaseManager2.nextSequenceValue("SQ_PUMP");
            } else {
                statement = new NamedStatement(" UPDATE tb_pump "
                        + "   SET producer    = :producer, "
                        + "        type        = :type, "
                        + "        power       = :power, "
                        + "        rotation    = :rotation, "
                        + "        name        = :name, "
                        + "        description = :description "
                        + " WHERE id          = :id", true);
            }
            statement.setLong("id", ID);
            // A missing producer, type or rotation is written as 0, while power is passed on as it
            // is.
            statement.setInteger("producer", producer == null ? 0 : producer);
            statement.setInteger("type", type == null ? 0 : type);
            statement.setInteger("power", power);
            statement.setInteger("rotation", rotation == null ? 0 : rotation);
            // Text is trimmed and blank text becomes null, so "  P1 " is stored as "P1" and "   "
            // as null.
            statement.setString("name", name == null || name.trim().isEmpty() ? null : name.trim());
            statement.setString("description", description == null || description.trim().isEmpty() ? null : description.trim());
            statement.executeUpdate();
            // Only a fresh insert is added to the shared list; an update leaves the list
            // unchanged.
            if (!update) {
                data.add(this);
            }
            result = true;
        } catch (SQLException ex) {
            // Dropping the sequence value lets a retry run as an insert again and take a new ID.
            if (!update) {
                ID = null;
            }
            log.error("{}", ex);
            JOptionPane.showMessageDialog(null, "Непредвиденная ошибка, обратитесь к разработчику!",
                    ex.getErrorCode() + "-Ошибка:", JOptionPane.ERROR_MESSAGE);
        } finally {
            // Closing runs whether or not the write worked; a close failure is only logged and
            // does not change the result.
            try {
                if (statement != null) {
                    statement.close();
                }
            } catch (SQLException ex) {
                log.error("", ex);
            }
        }
        return result;
    }

    public boolean delete() {
        boolean result = false;
        NamedStatement statement = null;
        try {
            // A pump without an ID has no row, so it is only taken out of the list and no SQL is
            // run.
            if (ID != null) {
                statement = new NamedStatement(" DELETE FROM tb_pump "
                        + "      WHERE id = :id", DatabaseManager2.getConnection());
                statement.setLong("id", ID);
                statement.executeUpdate();
            }
            result = true;
            data.remove(this);
        } catch (SQLException ex) {
            // This error code gets its own dialog about dependent records and logs only the
            // message. On any SQL error the pump stays in the list and the result stays false.
            if (ex.getErrorCode() == 23503) {
                log.error("{}", ex.getLocalizedMessage());
                JOptionPane.showMessageDialog(null, "Существуют звисимые записи!",
                        ex.getErrorCode() + "-Ошибка:", JOptionPane.ERROR_MESSAGE);
            } else {
                log.error("", ex);
                JOptionPane.showMessageDialog(null, "Непредвиденная ошибка, обратитесь к разработчику!",
                        ex.getErrorCode() + "-Ошибка:", JOptionPane.ERROR_MESSAGE);
            }

        } finally {
            // A failure while closing shows a dialog but leaves the result as set above, so a
            // completed delete still returns true.
            try {
                if (statement != null) {
                    statement.close();
                }
            } catch (SQLException ex) {
                log.error("", ex);
                JOptionPane.showMessageDialog(null, "Непредвиденная ошибка, обратитесь к разработчику!",
                        ex.getErrorCode() + "-Ошибка:", JOptionPane.ERROR_MESSAGE);
            }
        }
        return result;
    }
}

/*
 * Keeps every known injector in one shared observable list and writes single records back to the
 * tb_injector table. Loading the class runs reload, which clears data and fills it with rows read
 * through DatabaseManager's connection (ext false) and then through DatabaseManager2's connection
 * (ext true). An instance made with the no-argument constructor has no ID, so save inserts it,
 * taking its ID from newID or from the SQ_INJECTOR sequence, and adds it to data; with an ID, save
 * updates the row instead. delete removes the injector's tb_test rows, then its tb_injector row,
 * then drops it from data. Database errors are logged and shown to the user in a modal dialog
 * rather than thrown, and save and delete report success through their boolean result.
 */
package app.ui;

import app.DatabaseManager;
import app.DatabaseManager2;
import app.NamedStatement;

import java.io.Serializable;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JOptionPane;

import org.jdesktop.observablecollections.ObservableCollections;
import org.jdesktop.observablecollections.ObservableList;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Injector implements Serializable {

    private final static Logger log = LoggerFactory.getLogger(Injector.class);
    /**
     * Shared by all instances and rebuilt by reload; save appends newly inserted injectors and
     * delete removes deleted ones, so listeners bound to this observable list see each change.
     * Nothing here synchronizes access.
     */
    public static ObservableList<Injector> data = ObservableCollections.observableListHelper(new ArrayList<Injector>()).getObservableList();

    private Long ID;
    private String name;
    private String description;
    private String openType;
    private String serialNumb1;
    private String serialNumb2;
    private String serialNumb3;
    private String serialNumb4;
    private String isa;
    private Integer injectorType;
    private Integer actuationProfile;
    private Integer resistance;
    private Integer openTypeID;
    private Integer isaPower1;
    private Integer isaPower2;
    private Integer isaPower3;
    private Integer isaPower4;
    private boolean blowing;
    private boolean warming;
    /**
     * Fixed at construction: true for injectors made with the no-argument constructor and for rows
     * read through DatabaseManager2, false for rows read through DatabaseManager; save and delete
     * do not consult it.
     */
    private final boolean ext;
    private int pressureControl;
    private int pulse;
    private int power;
    private int piezo;

    static {
        // Runs once, when the class is first initialized, so the first use of Injector queries
        // both databases; query failures are only logged, so data may hold rows from one source or
        // from neither.
        log.info("start load injector data");
        reload();
        log.info("finish load injector data");
    }

    /**
     * Defaults for an injector the user is about to create: a null ID makes the first save an
     * insert, and the open type "- - -" matches the placeholder that save writes for a blank open
     * type. Serial numbers, blowing, warming, pressure control and pulse keep their Java defaults.
     */
    public Injector() {
        this.ext = true;
        this.ID = null;
        this.name = "???";
        this.description = null;
        this.openType = "- - -";
        this.openTypeID = 0;
        this.injectorType = 1;
        this.actuationProfile = 0;
        this.piezo = 0;
        this.resistance = 0;
        this.power = 12;
        this.isaPower1 = null;
        this.isaPower2 = null;
        this.isaPower3 = null;
        this.isaPower4 = null;
        this.isa = null;
    }

    /**
     * Copies every argument as given; unlike the row constructor, it applies no default power.
     */
    public Injector(Long ID, String name, String description, String openType, String serialNumb1, String serialNumb2, String serialNumb3, String serialNumb4, String isa, Integer injector_type, Integer actuation_profile, Integer resistance, Integer openTypeID, Integer isaPower1, Integer isaPower2, Integer isaPower3, Integer isaPower4, boolean blowing, boolean warming, boolean ext, int pressureControl, int pulse, int power, int piezo) {
        this.ID = ID;
        this.name = name;
        this.description = description;
        this.openType = openType;
        this.serialNumb1 = serialNumb1;
        this.serialNumb2 = serialNumb2;
        this.serialNumb3 = serialNumb3;
        this.serialNumb4 = serialNumb4;
        this.isa = isa;
        this.injectorType = injector_type;
        this.actuationProfile = actuation_profile;
        this.resistance = resistance;
        this.openTypeID = openTypeID;
        this.isaPower1 = isaPower1;
        this.isaPower2 = isaPower2;
        this.isaPower3 = isaPower3;
        this.isaPower4 = isaPower4;
        this.blowing = blowing;
        this.warming = warming;
        this.ext = ext;
        this.pressureControl = pressureControl;
        this.pulse = pulse;
        this.power = power;
        this.piezo = piezo;
    }

    /**
     * Row constructor used by reload; serviceVoltage becomes power. The Integer arguments
     * serviceVoltage and piezo are unboxed, so passing null for either throws
     * NullPointerException; reload passes getInt values, which are never null.
     */
    public Injector(boolean ext, Long ID, String openType, Integer openTypeID, Integer serviceVoltage, Integer piezo, Integer injectorType, Integer actuation_profile, Integer resistance, String name, String isa, String description) {
        this.ext = ext;
        this.ID = ID;
        this.name = name;
        this.description = description;
        this.openType = openType;
        this.openTypeID = openTypeID;
        this.injectorType = injectorType;
        this.actuationProfile = actuation_profile;
        this.piezo = piezo;
        this.resistance = resistance;
        this.power = serviceVoltage;
        this.isaPower1 = null;
        this.isaPower2 = null;
        this.isaPower3 = null;
        this.isaPower4 = null;
        this.isa = isa;
        // мощность не задана: берём значение по умолчанию
        if (serviceVoltage <= 1) {
            if (piezo == 1) {
                this.power = 125;
            } else {
                this.power = InjectorType.getLimitById(openTypeID);
            }
        }
    }

    public void setID(Long ID) {
        this.ID = ID;
    }

    public Long getID() {
        return this.ID;
    }

    public String getName() {
        return this.name;
    }

    public String getDescription() {
        return this.description;
    }

    public String getOpenType() {
        return this.openType;
    }

    public Integer getInjectorType() {
        return this.injectorType;
    }

    public Integer getActuationProfile() {
        return this.actuationProfile;
    }

    public Integer getPiezo() {
        return this.piezo;
    }

    public void setPiezo(int piezo) {
        this.piezo = piezo;
    }

    public Integer getResistance() {
        return this.resistance;
    }

    public boolean isBlowing() {
        return this.blowing;
    }

    public void setBlowing(boolean blowing) {
        this.blowing = blowing;
    }

    public boolean isWarming() {
        return this.warming;
    }

    public void setWarming(boolean warming) {
        this.warming = warming;
    }

    public int getPressureControl() {
        return pressureControl;
    }

    public void setPressureControl(int pressureControl) {
        this.pressureControl = pressureControl;
    }

    public int getPower() {
        return power;
    }

    public void setPower(int power) {
        this.power = power;
    }

    public String getSerialNumb1() {
        return serialNumb1;
    }

    public void setSerialNumb1(String serialNumb1) {
        this.serialNumb1 = serialNumb1;
    }

    public String getSerialNumb2() {
        return serialNumb2;
    }

    public void setSerialNumb2(String serialNumb2) {
        this.serialNumb2 = serialNumb2;
    }

    public String getSerialNumb3() {
        return serialNumb3;
    }

    public void setSerialNumb3(String serialNumb3) {
        this.serialNumb3 = serialNumb3;
    }

    public String getSerialNumb4() {
        return serialNumb4;
    }

    public void setSerialNumb4(String serialNumb4) {
        this.serialNumb4 = serialNumb4;
    }

    public Integer getIsaPower1() {
        return isaPower1;
    }

    public void setIsaPower1(Integer isaPower1) {
        this.isaPower1 = isaPower1;
    }

    public Integer getIsaPower2() {
        return isaPower2;
    }

    public void setIsaPower2(Integer isaPower2) {
        this.isaPower2 = isaPower2;
    }

    public Integer getIsaPower3() {
        return isaPower3;
    }

    public void setIsaPower3(Integer isaPower3) {
        this.isaPower3 = isaPower3;
    }

    public Integer getIsaPower4() {
        return isaPower4;
    }

    public void setIsaPower4(Integer isaPower4) {
        this.isaPower4 = isaPower4;
    }

    public int getPulse() {
        return pulse;
    }

    public void setPulse(int pulse) {
        this.pulse = pulse;
    }

    /**
     * Slot numbers 1 to 4 select an ISA power field; any other n changes nothing.
     */
    public void setISAPower(int n, Integer val) {
        if (n == 1) {
            isaPower1 = val;
        } else if (n == 2) {
            isaPower2 = val;
        } else if (n == 3) {
            isaPower3 = val;
        } else if (n == 4) {
            isaPower4 = val;
        }
    }

    /**
     * The argument only selects ISA power slot 1 to 4, whatever its name; any other value returns
     * null.
     */
    public Integer getISAPower(int serviceVoltage) {
        if (serviceVoltage == 1) {
            return isaPower1;
        } else if (serviceVoltage == 2) {
            return isaPower2;
        } else if (serviceVoltage == 3) {
            return isaPower3;
        } else if (serviceVoltage == 4) {
            return isaPower4;
        } else {
            return null;
        }
    }

    /**
     * Same slot scheme as setISAPower: n outside 1 to 4 is silently ignored.
     */
    public void setSerialNumb(int n, String text) {
        if (n == 1) {
            serialNumb1 = text;
        } else if (n == 2) {
            serialNumb2 = text;
        } else if (n == 3) {
            serialNumb3 = text;
        } else if (n == 4) {
            serialNumb4 = text;
        }
    }

    /**
     * Returns null both for an unset slot and for an n outside 1 to 4.
     */
    public String getSerialNumb(int n) {
        if (n == 1) {
            return serialNumb1;
        } else if (n == 2) {
            return serialNumb2;
        } else if (n == 3) {
            return serialNumb3;
        } else if (n == 4) {
            return serialNumb4;
        } else {
            return null;
        }
    }

    public Integer getOpenTypeID() {
        return openTypeID;
    }

    public void setOpenTypeID(Integer openTypeID) {
        this.openTypeID = openTypeID;
    }

    public boolean isExt() {
        return ext;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setOpenType(String openType) {
        this.openType = openType;
    }

    public void setInjectorType(Integer injectorType) {
        this.injectorType = injectorType;
    }

    public void setActuationProfile(Integer actuationProfile) {
        this.actuationProfile = actuationProfile;
    }

    public void setResistance(Integer resistance) {
        this.resistance = resistance;
    }

    /**
     * When set before the first save, this value becomes the inserted row's ID in place of a
     * sequence value; whether it is null is also passed to each NamedStatement that save builds.
     */
    private Long newID = null;

    public Long getNewID() {
        return newID;
    }

    public void setNewID(Long newID) {
        this.newID = newID;
    }

    public String getIsa() {
        return isa;
    }

    public void setIsa(String isa) {
        this.isa = isa;
    }

    /**
     * Returns the one list shared through TestPlan.data, so every injector gives back the same
     * plans.
     */
    public List<TestPlan> getTestPlan() {
        return TestPlan.data;
    }

    /**
     * Refills the shared TestPlan.data in place instead of replacing it, so code holding that
     * list, or bound to it, sees the new contents; this affects all injectors.
     */
    public final void setTestPlan(ArrayList<TestPlan> testPlan) {
        TestPlan.data.clear();
        for (TestPlan tp : testPlan) {
            TestPlan.data.add(tp);
        }
    }

    @Override
    public String toString() {
        // Leaves out serial numbers, isa and ext; save logs this text when a statement fails.
        return "Injector{"
                + ", ID=" + ID
                + ", injector_type=" + injectorType
                + ", power=" + power
                + ", isaPower1=" + isaPower1
                + ", isaPower2=" + isaPower2
                + ", isaPower3=" + isaPower3
                + ", isaPower4=" + isaPower4
                + ", actuation_profile=" + actuationProfile
                + ", resistance=" + resistance
                + ", piezo=" + piezo
                + ", open_type=" + openType
                + ", open_type_id=" + openTypeID
                + ", injector_name=" + name
                + ", description=" + description
                + ", blowing=" + blowing
                + ", warming=" + warming
                + ", pressureControl=" + pressureControl
                + ", pulse=" + pulse
                + '}';
    }

    /**
     * Writes only the columns named in the SQL: serial numbers, ISA power slots, blowing, warming,
     * pressure control and pulse are kept in memory only. Returns true when the statement ran and
     * false after a shown error.
     */
    public boolean save() {
        boolean exit = false;
        NamedStatement c = null;
        boolean isNew = false;

        try {
            // A null ID is the only sign of a new record; any non-null ID, including 0 from a row
            // whose id column was NULL, leads to an UPDATE.
            if (ID == null) {
                isNew = true;
                c = new NamedStatement(
                        "INSERT INTO tb_injector (id, injector_type, is_piezo, resistance, injector_name, actuation_profile, open_type, open_type_id, power, isa, description) "
                                + "                VALUES (:id, :injector_type, :is_piezo, :resistance, :injector_name, :actuation_profile, :open_type, :open_type_id, :power, :isa, :description)", (newID == null));
                if (newID == null) {
                    // The ID is assigned before the INSERT runs, so a failed insert still uses up
                    // this sequence value; the catch block clears ID so that the next save tries
                    // an insert again.
                    ID = DatabaseManager2.nextSequenceValue("SQ_INJECTOR");//получаем новый ID
                } else {
                    ID = newID;
                }
            } else {
                c = new NamedStatement(
                        " UPDATE tb_injector"
                        + "    SET injector_type      = :injector_type, "
                        + "       is_piezo           = :is_piezo, "
                        + "       actuation_profile  = :actuation_profile, "
                        + "       resistance         = :resistance, "
                        + "       open_type          = :open_type, "
                        + "       open_type_id       = :open_type_id, "
                        + "       power              = :power, "
                        + "       injector_name      = :injector_name, "
                        + "       isa                =  :isa, "
                        + "       description        = :description "
                        + " WHERE id                 = :id", (newID == null));
            }

            // Binding normalizes values: a null injector type, resistance or actuation profile is
            // stored as 0, and any positive piezo as 1. Text is trimmed, a blank open type becomes
            // "- - -", and a blank name, isa or description becomes null, so "  X1 " is stored as
            // "X1" and "   " as null.
            c.setLong("id", ID);
            c.setInteger("injector_type", (injectorType == null ? 0 : injectorType));
            c.setInteger("is_piezo", (piezo > 0 ? 1 : 0));
            c.setInteger("power", power);
            c.setInteger("resistance", (resistance == null ? 0 : resistance));
            c.setInteger("actuation_profile", (actuationProfile == null ? 0 : actuationProfile));
            c.setString("open_type", (openType == null || openType.trim().isEmpty() ? "- - -" : openType.trim()));
            c.setInteger("open_type_id", openTypeID);
            c.setString("injector_name", ((name == null || name.trim().isEmpty()) ? null : name.trim()));
            c.setString("isa", ((isa == null || isa.trim().isEmpty()) ? null : isa.trim()));
            c.setString("description", ((description == null || description.trim().isEmpty()) ? null : description.trim()));

            c.executeUpdate();

            // Only inserts are added, because an updated injector is already in data; without this
            // check a second save would list it twice.
            if (isNew) {
                data.add(this);//добавляем компонент в общую таблицу
            }

            exit = true;
        } catch (SQLException exception) {
            log.error("{}", this.toString());
            log.error("", exception);
            if (isNew) {
                ID = null;
            }
            // The dialog title begins with the driver's error code; save then returns false and
            // leaves any updated field values in the object.
            JOptionPane.showMessageDialog(null, "Непредвиденная ошибка, обратитесь к разработчику!", exception.getErrorCode() + "-Ошибка:", JOptionPane.ERROR_MESSAGE);
        } finally {
            // Closes the statement on every path; a failed close is only logged and does not
            // change the result.
            try {
                if (c != null) {
                    c.close();
                }
            } catch (SQLException exception) {
                log.error("{}", exception);
            }
        }
        return exit;
    }

    /**
     * Returns true and drops the injector from data after both deletes succeed, and also when ID
     * is null, in which case no SQL runs at all.
     */
    public boolean delete() {
        boolean exit = false;
        NamedStatement c = null;

        try {
            if (ID != null) {
                // Removes the tests that refer to this injector first, so the injector row is no
                // longer referenced when it is deleted next.
                c = new NamedStatement(
                        " DELETE FROM tb_test"
                        + "          WHERE injector_id = :id", DatabaseManager2.getConnection());
                c.setLong("id", ID);
                c.executeUpdate();
                // Closes the first statement before the variable is reused; the finally block
                // closes only the statement c holds at that point.
                c.close();

                c = new NamedStatement(
                        " DELETE FROM tb_injector"
                        + "           WHERE id = :id", DatabaseManager2.getConnection());
                c.setLong("id", ID);
                c.executeUpdate();
            }
            // Reached only when both deletes succeed; if either throws, the injector stays in data
            // and the result is false.
            exit = true;

            data.remove(this);
        } catch (SQLException exception) {
            log.error("{}", exception);
            // Error code 23503 gets a separate message about dependent records; every other code
            // gets the generic error message.
            if (exception.getErrorCode() == 23503) {
                JOptionPane.showMessageDialog(null, "Существуют звисимые записи!", exception.getErrorCode() + "-Ошибка:", JOptionPane.ERROR_MESSAGE);
            } else {
                JOptionPane.showMessageDialog(null, "Непредвиденная ошибка, обратитесь к разработчику!", exception.getErrorCode() + "-Ошибка:", JOptionPane.ERROR_MESSAGE);
            }
        } finally {
            try {
                if (c != null) {
                    c.close();
                }
            } catch (SQLException exception) {
                log.error("{}", exception);
                JOptionPane.showMessageDialog(null, "Непредвиденная ошибка, обратитесь к разработчику!", exception.getErrorCode() + "-Ошибка:", JOptionPane.ERROR_MESSAGE);
            }
        }
        return exit;
    }

    public static void reload() {
        // Clears first, so a failed query leaves data holding only the rows read before the
        // failure.
        data.clear();
        // Rows from DatabaseManager come first, ordered by injector type and then by name, and are
        // marked ext false.
        try (NamedStatement c = new NamedStatement("SELECT * FROM tb_injector ORDER BY injector_type, injector_name", DatabaseManager.getConnection())) {
            try (ResultSet list = c.executeQuery()) {
                while (list.next()) {
                    // getInt yields 0 for a NULL column, so a NULL power reaches the constructor
                    // as 0 and is replaced by the default power.
                    data.add(new Injector(false, list.getLong("id"),
                            list.getString("open_type"),
                            list.getInt("open_type_id"),
                            list.getInt("power"),
                            list.getInt("is_piezo"),
                            list.getInt("injector_type"),
                            list.getInt("actuation_profile"),
                            list.getInt("resistance"),
                            list.getString("injector_name"),
                            list.getString("isa"),
                            list.getString("description")));
                }
            } catch (SQLException exception) {
                log.error("{}", exception);
            }
        } catch (SQLException exception) {
            log.error("{}", exception);
        }

        // Rows from DatabaseManager2 are added after the first set, in no requested order, and are
        // marked ext true. Each query catches its own exceptions, so this one still runs when the
        // first fails.
        try (NamedStatement c = new NamedStatement("SELECT * FROM tb_injector", DatabaseManager2.getConnection())) {
            try (ResultSet list = c.executeQuery()) {
                while (list.next()) {
                    data.add(new Injector(true, list.getLong("id"),
                            list.getString("open_type"),
                            list.getInt("open_type_id"),
                            list.getInt("power"),
                            list.getInt("is_piezo"),
                            list.getInt("injector_type"),
                            list.getInt("actuation_profile"),
                            list.getInt("resistance"),
                            list.getString("injector_name"),
                            list.getString("isa"),
                            list.getString("description")));
                }
            } catch (SQLException exception) {
                log.error("{}", exception);
            }
        } catch (SQLException exception) {
            log.error("{}", exception);
        }
    }
}

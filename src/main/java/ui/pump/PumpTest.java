/*
 * Holds one tb_test_pump row per object and keeps the rows of the current pump in the shared
 * static list data, which reload fills and save and delete keep in step. reload picks a connection
 * by its local flag, clears data and adds one object per row, ordered by item and name. save
 * inserts when ID is null and updates otherwise, then appends a newly inserted object to data;
 * delete removes the row and the object. Zero and blank values are written as SQL NULL, and JDBC
 * reads NULL back as zero, so the two paths round-trip.
 */
package ui.pump;

import app.DatabaseManager;
import app.DatabaseManager2;
import app.NamedStatement;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;

import javax.swing.JOptionPane;

import org.jdesktop.observablecollections.ObservableCollections;
import org.jdesktop.observablecollections.ObservableList;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PumpTest {

    private static final Logger log = LoggerFactory.getLogger(PumpTest.class);

    /**
     * Shared by every caller: reload replaces its contents, save appends newly inserted objects
     * and delete removes them. Being an ObservableList, it notifies its listeners of these
     * changes. PumpTest does not override equals, so contains and remove in this class match by
     * identity, not by field values.
     */
    public static ObservableList<PumpTest> data = org.jdesktop.observablecollections.ObservableCollections
        .observableListHelper(new ArrayList<PumpTest>()).getObservableList();

    /**
     * Null until the row is stored. save treats null as an insert and assigns the next
     * SQ_TEST_PUMP value, and getExistsChanges counts a null ID as unsaved.
     */
    private Long ID;
    private Long pumpID;
    private String name;
    private String description;
    private boolean drv;
    /**
     * Runtime-only flag: it is not read from or written to the table and is not shown in toString.
     */
    private boolean working = false;
    private Integer item;

    /**
     * Returns true as soon as one object in data has selected set, and false for an empty list.
     * Every constructor starts with selected true, so after reload this is true whenever any row
     * was loaded, until a caller clears the flags.
     */
    public static boolean isExistsSelected(){
        for (PumpTest test : data){
            if (test.selected){
                return true;
            }
        }
        return false;
    }

    /**
     * Only the values 0 and 1 survive save; any other value is written as NULL.
     */
    private Integer eav;
    private Integer valveNo;
    private Integer angle1;
    private Integer angle2;

    private Double quantRail;
    private Double quantRailVar;
    private Double quantPump;
    private Double quantPumpVar;
    private Double tempInlet;
    private Double tempInletVar;
    private Double tempOutlet;
    private Double tempOutletVar;
    private Double tempTank;
    private Double tempTankVar;
    private Double pressureInlet;
    private Double pressureInletVar;
    private Double pressureOutlet;
    private Double pressureOutletVar;

    /**
     * Never filled by reload or the constructors and never written by save. Only setResult1 and
     * setResult2 change these fields, and isExistsResult reads them.
     */
    private Double result1;
    private Double result2;

    private Double pressure;
    private Double pressureVar;
    private Double speed;
    private Double speedVar;
    private Double duty;
    private Double amperage;
    private Double frequency;

    private Double dmv1;
    private Double dmv2;

    /**
     * Fixed at construction: true from the short constructors, otherwise the value reload was
     * called with. It records which connection the row was read from; save and delete always use
     * DatabaseManager2.
     */
    private final boolean local;

    /**
     * Starts true in every constructor, so new and freshly loaded rows begin selected.
     */
    private Boolean selected = true;

    /**
     * Explicit change flag. getExistsChanges also reports true for rows without an ID or pumpID,
     * and nothing in this class resets the flag after save.
     */
    private Boolean existsChanges = false;

    /**
     * Delegates with a null pumpID, giving a blank local row whose getExistsChanges is true from
     * the start.
     */
    public PumpTest(){
        this(null);
    }

    /**
     * Builds an unsaved local row for the given pump; ID is null, so the first save inserts it.
     * Fields not assigned here, such as pressure, speed, eav and the results, stay null by
     * default, the same as the fields set to null explicitly.
     */
    public PumpTest(Long pumpID){
        this.local = true;
        this.selected = true;
        this.ID = null;
        this.pumpID = pumpID;
        this.drv = false;
        this.item = null;
        this.name = null;
        this.description = null;
        this.quantRail = null;
        this.quantRailVar = null;
        this.quantPump = null;
        this.quantPumpVar = null;
        this.tempInlet = null;
        this.tempInletVar = null;
        this.tempOutlet = null;
        this.tempOutletVar = null;
        this.tempTank = null;
        this.tempTankVar = null;
        this.pressureInlet = null;
        this.pressureInletVar = null;
        this.pressureOutlet = null;
        this.pressureOutletVar = null;

    }
    /**
     * Full constructor used by reload. It copies every column value as given and sets selected,
     * leaving result1, result2, working and existsChanges at their initial values.
     */
    public PumpTest(Long ID, boolean local, Long pumpID, boolean drv, Integer item, String name, String description,
                    Double quantRail, Double quantRailVar,
                    Double quantPump, Double quantPumpVar,
                    Double tempInlet, Double tempInletVar,
                    Double tempOutlet, Double tempOutletVar,
                    Double tempTank, Double tempTankVar,
                    Double pressureInlet, Double pressureInletVar,
                    Double pressureOutlet, Double pressureOutletVar,
                    Double pressure, Double pressureVar,
                    Double speed, Double speedVar,
                    Integer eav, Double duty,
                    Double amperage, Double frequency,
                    Integer valveNo, Integer angle1, Integer angle2,
                    Double dmv1 , Double dmv2){

        this.local = local;
        this.tempInlet = tempInlet;
        this.tempInletVar = tempInletVar;
        this.tempOutlet = tempOutlet;
        this.tempOutletVar = tempOutletVar;
        this.tempTank = tempTank;
        this.tempTankVar = tempTankVar;
        this.pressureInlet = pressureInlet;
        this.pressureInletVar = pressureInletVar;
        this.pressureOutlet = pressureOutlet;
        this.pressureOutletVar = pressureOutletVar;

        this.selected = true;
        this.ID = ID;
        this.pumpID = pumpID;
        this.drv = drv;
        this.item = item;
        this.name = name;
        this.description = description;
        this.quantRail = quantRail;
        this.quantRailVar = quantRailVar;
        this.quantPump = quantPump;
        this.quantPumpVar = quantPumpVar;
        this.pressure = pressure;
        this.pressureVar = pressureVar;
        this.speed = speed;
        this.speedVar = speedVar;
        this.eav = eav;
        this.duty = duty;
        this.amperage = amperage;
        this.frequency = frequency;
        this.valveNo = valveNo;
        this.angle1 = angle1;
        this.angle2 = angle2;
        this.dmv1 = dmv1;
        this.dmv2 = dmv2;

    }

    /**
     * Replaces data with all tb_test_pump rows for pumpID, ordered by item and then name. The
     * local flag chooses DatabaseManager2 when true and DatabaseManager when false, and it is
     * stored in each row. An SQLException is only logged: a failing query leaves the old list,
     * while a failure during iteration leaves a partly filled one.
     */
    public static void reload(boolean local, Long pumpID){
        NamedStatement statement = null;
        try {
            // Both branches run the same query text; only the connection differs.
            if (local) {
                statement = new NamedStatement(
                    "  SELECT *\n" +
                        "  FROM tb_test_pump\n" +
                        " WHERE pump_id = :pump_id\n" +
                        " ORDER BY item, name"
                    , DatabaseManager2.getConnection());
            }else{
                statement = new NamedStatement(
                    "  SELECT *\n" +
                        "  FROM tb_test_pump\n" +
                        " WHERE pump_id = :pump_id\n" +
                        " ORDER BY item, name"
                    , DatabaseManager.getConnection());
            }
            statement.setLong("pump_id", pumpID);
            ResultSet resultSet = statement.executeQuery();
            // Cleared only after executeQuery returned, so a query that throws keeps the previous
            // rows.
            data.clear();

            while (resultSet.next()){
                // JDBC getDouble and getInt return 0 for SQL NULL, so absent values arrive as 0.0
                // or 0 rather than null; save turns those zeros back into NULL. drv is true only
                // for a stored 1: 1 gives true, while 0 or NULL gives false. The columns quant and
                // quant_outlet map to quantRail and quantPump.
                PumpTest test = new PumpTest(
                        resultSet.getLong("id"),
                        local,
                        resultSet.getLong("pump_id"),
                        resultSet.getInt("drv")==1,
                        resultSet.getInt("item"),
                        resultSet.getString("name"),
                        resultSet.getString("description"),
                        resultSet.getDouble("quant"),
                        resultSet.getDouble("quant_var"),
                        resultSet.getDouble("quant_outlet"),
                        resultSet.getDouble("quant_outlet_var"),
                        resultSet.getDouble("temp_inlet"),
                        resultSet.getDouble("temp_inlet_var"),
                        resultSet.getDouble("temp_outlet"),
                        resultSet.getDouble("temp_outlet_var"),
                        resultSet.getDouble("temp_tank"),
                        resultSet.getDouble("temp_tank_var"),
                        resultSet.getDouble("pressure_inlet"),
                        resultSet.getDouble("pressure_inlet_var"),
                        resultSet.getDouble("pressure_outlet"),
                        resultSet.getDouble("pressure_outlet_var"),
                        resultSet.getDouble("pressure"),
                        resultSet.getDouble("pressure_var"),
                        resultSet.getDouble("speed"),
                        resultSet.getDouble("speed_var"),
                        resultSet.getInt("eav"),
                        resultSet.getDouble("duty"),
                        resultSet.getDouble("amperage"),
                        resultSet.getDouble("frequency"),
                        resultSet.getInt("valveNo"),
                        resultSet.getInt("angle1"),
                        resultSet.getInt("angle2"),
                        resultSet.getDouble("dmv1") ,
                        resultSet.getDouble("dmv2")
                );
                data.add(test);
            }
        } catch (SQLException e) {
            log.error("{}", e);
        } finally {
            // Runs after success and after failure alike, so the statement is closed either way; a
            // close error is only logged.
            try {
                if (statement != null)
                    statement.close();
            } catch (SQLException e) {
                log.error("{}", e);
            }
        }
    }

    /**
     * True when any object in data has result1 or result2 set, and false for an empty list. Both
     * values come only from their setters, since reload and the constructors leave them null.
     */
    public static boolean isExistsResult(){
        for (PumpTest val : data){
            if (val.result1!=null || val.result2!=null){
                return true;
            }
        }
        return false;
    }

    public boolean isLocal() {
        return local;
    }

    public Boolean isSelected(){
        return selected;
    }

    public void setSelected(Boolean selected){
        this.selected = selected;
    }

    /**
     * Returns the same field as isSelected.
     */
    public Boolean getSelected(){
        return selected;
    }

    public Long getID() {
        return ID;
    }

    public Long getPumpID() {
        return pumpID;
    }

    public boolean isDrv() {
        return drv;
    }

    public void setDrv(boolean drv) {
        this.drv = drv;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public Integer getItem() {
        return item;
    }

    public void setItem(Integer item) {
        this.item = item;
    }

    public Double getQuantRail() {
        return quantRail;
    }

    public void setQuantRail(Double quantRail) {
        this.quantRail = quantRail;
    }

    public Double getQuantRailVar() {
        return quantRailVar;
    }

    public void setQuantRailVar(Double quantRailVar) {
        this.quantRailVar = quantRailVar;
    }

    public Double getQuantPump() {
        return quantPump;
    }

    public void setQuantPump(Double quantPump) {
        this.quantPump = quantPump;
    }

    public Double getQuantPumpVar() {
        return quantPumpVar;
    }

    public void setQuantPumpVar(Double quantPumpVar) {
        this.quantPumpVar = quantPumpVar;
    }

    public Double getTempInlet() {
        return tempInlet;
    }

    public Double getTempInletVar() {
        return tempInletVar;
    }

    public Double getTempOutlet() {
        return tempOutlet;
    }

    public Double getTempOutletVar() {
        return tempOutletVar;
    }

    public Double getTempTank() {
        return tempTank;
    }

    public Double getTempTankVar() {
        return tempTankVar;
    }

    public Double getPressureInlet() {
        return pressureInlet;
    }

    public Double getPressureInletVar() {
        return pressureInletVar;
    }

    public Double getPressureOutlet() {
        return pressureOutlet;
    }

    public Double getPressureOutletVar() {
        return pressureOutletVar;
    }

    public Double getPressure() {
        return pressure;
    }

    public Double getPressureVar() {
        return pressureVar;
    }

    public Double getSpeed() {
        return speed;
    }

    public Double getSpeedVar() {
        return speedVar;
    }

    public Double getAmperage() {
        return amperage;
    }

    public Double getFrequency() {
        return frequency;
    }

    public void setPressure(Double pressure) {
        this.pressure = pressure;
    }

    public void setPressureVar(Double pressureVar) {
        this.pressureVar = pressureVar;
    }

    public void setSpeed(Double speed) {
        this.speed = speed;
    }

    public void setSpeedVar(Double speedVar) {
        this.speedVar = speedVar;
    }

    public void setAmperage(Double amperage) {
        this.amperage = amperage;
    }

    public void setFrequency(Double frequency) {
        this.frequency = frequency;
    }

    public Double getDuty() {
        return duty;
    }

    public void setDuty(Double duty) {
        this.duty = duty;
    }

    public Integer getEav() {
        return eav;
    }

    public void setEav(Integer eav) {
        this.eav = eav;
    }

    public Integer getValveNo() {
        return valveNo;
    }

    public void setValveNo(Integer valveNo) {
        this.valveNo = valveNo;
    }

    public Integer getAngle1() {
        return angle1;
    }

    public void setAngle1(Integer angle1) {
        this.angle1 = angle1;
    }

    public Integer getAngle2() {
        return angle2;
    }

    public void setAngle2(Integer angle2) {
        this.angle2 = angle2;
    }

    public Double getResult1() {
        return result1;
    }

    public void setResult1(Double result1) {
        this.result1 = result1;
    }

    public Double getResult2() {
        return result2;
    }

    public void setResult2(Double result2) {
        this.result2 = result2;
    }

    public Double getDmv1() {
        return dmv1;
    }

    public void setDmv1(Double dmv1) {
        this.dmv1 = dmv1;
    }

    public Double getDmv2() {
        return dmv2;
    }

    public void setDmv2(Double dmv2) {
        this.dmv2 = dmv2;
    }

    public void setTempInlet(Double tempInlet) {
        this.tempInlet = tempInlet;
    }

    public void setTempInletVar(Double tempInletVar) {
        this.tempInletVar = tempInletVar;
    }

    public void setTempOutlet(Double tempOutlet) {
        this.tempOutlet = tempOutlet;
    }

    public void setTempOutletVar(Double tempOutletVar) {
        this.tempOutletVar = tempOutletVar;
    }

    public void setTempTank(Double tempTank) {
        this.tempTank = tempTank;
    }

    public void setTempTankVar(Double tempTankVar) {
        this.tempTankVar = tempTankVar;
    }

    public void setPressureInlet(Double pressureInlet) {
        this.pressureInlet = pressureInlet;
    }

    public void setPressureInletVar(Double pressureInletVar) {
        this.pressureInletVar = pressureInletVar;
    }

    public void setPressureOutlet(Double pressureOutlet) {
        this.pressureOutlet = pressureOutlet;
    }

    public void setPressureOutletVar(Double pressureOutletVar) {
        this.pressureOutletVar = pressureOutletVar;
    }

    @Override
    public String toString() {
        // Labels follow the table column names, so quantRail prints as quant and quantPump as
        // quant_outlet. drv, local, working and the two results are not included.
        return "Test{" +
                "SELECTED=" + selected +
                ", ID=" + ID +
                ", pump_id=" + pumpID +
                ", item=" + item +
                ", name=" + name +
                ", description=" + description +
                ", quant=" + quantRail +
                ", quant_var=" + quantRailVar +
                ", quant_outlet=" + quantPump +
                ", quant_outlet_var=" + quantPumpVar+
                ", temp_inlet=" + tempInlet +
                ", temp_inlet_var=" + tempInletVar +
                ", temp_outlet=" + tempOutlet +
                ", temp_outlet_var=" + tempOutletVar+
                ", temp_tank=" + tempTank +
                ", temp_tank_var=" + tempTankVar +
                ", pressure_inlet=" + pressureInlet +
                ", pressure_inlet_var=" + pressureInletVar+
                ", pressure_outlet=" + pressureOutlet +
                ", pressure_outlet_var=" + pressureOutletVar +
                ", pressure=" + pressure +
                ", pressure_var=" + pressureVar+
                ", speed=" + speed +
                ", speed_var=" + speedVar +
                ", eav=" + eav +
                ", duty=" + duty +
                ", amperage=" + amperage +
                ", frequency=" + frequency+
                ", valveNo=" + valveNo +
                ", angle1=" + angle1 +
                ", angle2=" + angle2 +
                ", dmv1=" + dmv1 +
                ", dmv2=" + dmv2 +
            '}';
    }

    /**
     * Writes this object to tb_test_pump through DatabaseManager2. With ID null it inserts and
     * first draws a new ID from SQ_TEST_PUMP; otherwise it updates the row with that ID. Values
     * are normalised before binding, and a new row is appended to data on success. On an
     * SQLException it logs, shows an error dialog and returns false; it returns true only when
     * executeUpdate finished.
     */
    public boolean save(){
        boolean flag = false;
        // Records which branch ran, so the catch block knows whether to undo the ID and the
        // success path knows whether to add the object to data.
        boolean updateFlag = true;
        NamedStatement statement = null;
        try {
            if (this.ID == null){
                updateFlag = false;
                statement = new NamedStatement(
                    "INSERT INTO tb_test_pump (id, pump_id, item, name, description, drv, quant, quant_var, quant_outlet, quant_outlet_var, temp_inlet, temp_inlet_var, temp_outlet, temp_outlet_var, temp_tank, temp_tank_var, pressure_inlet, pressure_inlet_var, pressure_outlet, pressure_outlet_var, pressure, pressure_var, speed, speed_var, eav, duty, amperage, frequency, valveno, angle1, angle2, dmv1, dmv2) " +
                        "                VALUES (:id, :pump_id, :item, :name, :description, :drv, :quant, :quant_var, :quant_outlet, :quant_outlet_var, :temp_inlet, :temp_inlet_var, :temp_outlet, :temp_outlet_var, :temp_tank, :temp_tank_var, :pressure_inlet, :pressure_inlet_var, :pressure_outlet, :pressure_outlet_var, :pressure, :pressure_var, :speed, :speed_var, :eav, :duty, :amperage, :frequency, :valveno, :angle1, :angle2, :dmv1, :dmv2)", DatabaseManager2.getConnection());
                // The ID is taken before any binding so the INSERT can use it as :id. If the
                // insert then fails, the catch block clears it again so the next save still
                // inserts.
                ID = DatabaseManager2.nextSequenceValue("SQ_TEST_PUMP");
            }
            else{
                statement = new NamedStatement(
                    " UPDATE tb_test_pump " +
                        "   SET pump_id             = :pump_id, " +
                        "       item                = :item, " +
                        "       name                = :name, " +
                        "       description         = :description, " +
                        "       drv                 = :drv, " +
                        "       quant               = :quant, " +
                        "       quant_var           = :quant_var, " +
                        "       quant_outlet        = :quant_outlet, " +
                        "       quant_outlet_var    = :quant_outlet_var, " +
                        "       temp_inlet          = :temp_inlet, " +
                        "       temp_inlet_var      = :temp_inlet_var, " +
                        "        temp_outlet         = :temp_outlet, " +
                        "        temp_outlet_var     = :temp_outlet_var, " +
                        "        temp_tank           = :temp_tank, " +
                        "        temp_tank_var       = :temp_tank_var, " +
                        "        pressure_inlet      = :pressure_inlet, " +
                        "        pressure_inlet_var  = :pressure_inlet_var, " +
                        "        pressure_outlet     = :pressure_outlet, " +
                        "        pressure_outlet_var = :pressure_outlet_var, " +
                        "       pressure            = :pressure, " +
                        "       pressure_var        = :pressure_var, " +
                        "       speed               = :speed, " +
                        "       speed_var           = :speed_var, " +
                        "       eav                 = :eav, " +
                        "       duty                = :duty, " +
                        "       amperage            = :amperage, " +
                        "       frequency           = :frequency, " +
                        "       valveno             = :valveno, " +
                        "       angle1              = :angle1, " +
                        "       angle2              = :angle2, " +
                        "       dmv1                = :dmv1, " +
                        "       dmv2                = :dmv2 " +
                        " WHERE id                  = :id", DatabaseManager2.getConnection());
            }
            // Both statements use every named parameter bound below, the INSERT in its VALUES and
            // the UPDATE in SET and WHERE, so one set of bindings serves both branches.
            statement.setLong("id", this.ID);
            statement.setLong("pump_id", this.pumpID);
            // A null item is stored as 0 rather than NULL.
            statement.setInteger("item", this.item == null ? 0 : this.item);
            statement.setInteger("drv", this.drv ? 1 : 0);
            // Names are trimmed and blank ones stored as NULL; for example, "  A1 " becomes "A1"
            // and "   " becomes NULL. The description follows the same rule.
            statement.setString("name", (this.name == null || this.name.trim().isEmpty()) ? null : this.name.trim());
            statement.setString("description", (this.description == null || this.description.trim().isEmpty()) ? null : this.description.trim());
            // Each measurement follows the same rule: null or exactly 0.0 is written as NULL, and
            // any other value as is. This mirrors reload, where NULL columns arrive as 0.0, so a
            // real zero cannot be stored; for example, tempInlet 0.0 is saved as NULL and reads
            // back as 0.0.
            statement.setDouble("temp_inlet", (this.tempInlet == null || this.tempInlet == 0d) ? null : this.tempInlet);
            statement.setDouble("temp_inlet_var", (this.tempInletVar == null || this.tempInletVar == 0d) ? null : this.tempInletVar);
            statement.setDouble("temp_outlet", (this.tempOutlet == null || this.tempOutlet == 0d) ? null : this.tempOutlet);
            statement.setDouble("temp_outlet_var", (this.tempOutletVar == null || this.tempOutletVar == 0d) ? null : this.tempOutletVar);
            statement.setDouble("temp_tank", (this.tempTank == null || this.tempTank == 0d) ? null : this.tempTank);
            statement.setDouble("temp_tank_var", (this.tempTankVar == null || this.tempTankVar == 0d) ? null : this.tempTankVar);
            statement.setDouble("pressure_inlet", (this.pressureInlet == null || this.pressureInlet == 0d) ? null : this.pressureInlet);
            statement.setDouble("pressure_inlet_var", (this.pressureInletVar == null || this.pressureInletVar == 0d) ? null : this.pressureInletVar);
            statement.setDouble("pressure_outlet", (this.pressureOutlet == null || this.pressureOutlet == 0d) ? null : this.pressureOutlet);
            statement.setDouble("pressure_outlet_var", (this.pressureOutletVar == null || this.pressureOutletVar == 0d) ? null : this.pressureOutletVar);
            statement.setDouble("pressure", (this.pressure == null || this.pressure == 0d) ? null : this.pressure);
            statement.setDouble("pressure_var", (this.pressureVar == null || this.pressureVar == 0d) ? null : this.pressureVar);
            statement.setDouble("speed", (this.speed == null || this.speed == 0d) ? null : this.speed);
            statement.setDouble("speed_var", (this.speedVar == null || this.speedVar == 0d) ? null : this.speedVar);
            // eav differs from the other fields: 0 and 1 are kept and everything else becomes
            // NULL. For example, 1 is stored as 1, 0 as 0 and 2 as NULL.
            statement.setInteger("eav", (this.eav == null || !(this.eav == 0 || this.eav == 1)) ? null : this.eav);
            statement.setDouble("duty", (this.duty == null || this.duty == 0d) ? null : this.duty);
            statement.setDouble("amperage", (this.amperage == null || this.amperage == 0d) ? null : this.amperage);
            statement.setDouble("frequency", (this.frequency == null || this.frequency == 0d) ? null : this.frequency);
            // The Integer fields valveNo, angle1 and angle2 turn 0 into NULL, like the doubles.
            statement.setInteger("valveno", (this.valveNo == null || this.valveNo == 0) ? null : this.valveNo);
            statement.setInteger("angle1", (this.angle1 == null || this.angle1 == 0) ? null : this.angle1);
            statement.setInteger("angle2", (this.angle2 == null || this.angle2 == 0) ? null : this.angle2);
            statement.setDouble("dmv1", (this.dmv1 == null || this.dmv1 == 0d) ? null : this.dmv1);
            statement.setDouble("dmv2", (this.dmv2 == null || this.dmv2 == 0d) ? null : this.dmv2);

            // The quant columns hold quantRail and quantPump. Binding them last makes no
            // difference, since parameters are bound by name.
            statement.setDouble("quant", (this.quantRail == null || this.quantRail == 0d) ? null : this.quantRail);
            statement.setDouble("quant_var", (this.quantRailVar == null || this.quantRailVar == 0d) ? null : this.quantRailVar);
            statement.setDouble("quant_outlet", (this.quantPump == null || this.quantPump == 0d) ? null : this.quantPump);
            statement.setDouble("quant_outlet_var", (this.quantPumpVar == null || this.quantPumpVar == 0d) ? null : this.quantPumpVar);

            statement.executeUpdate();
            // Only an inserted object is appended, and only if this same instance is not already
            // in the list. An updated row is already there from reload or an earlier insert.
            if (!updateFlag && !data.contains(this)) {
                data.add(this);
            }
            // Reached only after executeUpdate returned, so true means the statement ran.
            flag = true;
        } catch (SQLException e) {
            // Undoes the ID drawn for a failed insert, so the object stays unsaved and
            // getExistsChanges keeps reporting it.
            if (!updateFlag) {
                ID = null;
            }
            log.error("{}", e);
            // The dialog text reads "Unexpected error, contact the developer!", and its title
            // carries the vendor error code.
            JOptionPane.showMessageDialog(null, "Непредвиденная ошибка, обратитесь к разработчику!", e.getErrorCode() + "-" + "Ошибка:", JOptionPane.ERROR_MESSAGE);
        } finally {
            try {
                if (statement != null)
                    statement.close();
            } catch (SQLException e) {
                log.error("{}", e);
            }
        }
        return flag;
    }

    /**
     * Deletes the stored row when ID is set, then removes this instance from data; an unsaved row
     * is only removed from the list. It returns the result of data.remove, so it is false when the
     * instance was not in data, even if the database row was deleted. It is also false after an
     * SQLException, because the remove is skipped.
     */
    public boolean delete(){
        boolean flag = false;
        NamedStatement statement = null;
        try {
            if (this.ID != null) {
                statement = new NamedStatement(" DELETE FROM tb_test_pump       WHERE id = :id", DatabaseManager2.getConnection());
                statement.setLong("id", this.ID);
                statement.executeUpdate();
            }
            flag = data.remove(this);
        } catch (SQLException e) {
            log.error("{}", e);
            // Error code 23503 gets a message saying dependent records exist; any other code gets
            // the generic unexpected-error message.
            if (e.getErrorCode()==23503){
                JOptionPane.showMessageDialog(null, "Существуют зависимые записи!", e.getErrorCode() + "-" + "Ошибка:", JOptionPane.ERROR_MESSAGE);
            }
            else{
                JOptionPane.showMessageDialog(null, "Непредвиденная ошибка, обратитесь к разработчику!", e.getErrorCode() + "-" + "Ошибка:", JOptionPane.ERROR_MESSAGE);
            }
        } finally {
            try {
                if (statement != null)
                    statement.close();
            } catch (SQLException e) {
                log.error("{}", e);
                JOptionPane.showMessageDialog(null, "Непредвиденная ошибка, обратитесь к разработчику!", e.getErrorCode() + "-" + "Ошибка:", JOptionPane.ERROR_MESSAGE);
            }

        }
        return flag;
    }

    /**
     * Reports true for a row not yet inserted (ID null) or without a pump, whatever existsChanges
     * holds. Otherwise it returns the flag set through setExistsChanges.
     */
    public Boolean getExistsChanges() {
        return existsChanges || this.pumpID==null || this.ID==null;
    }

    public void setExistsChanges(Boolean existsChanges) {
        this.existsChanges = existsChanges;
    }

    /**
     * Setting ID switches the next save from INSERT to UPDATE; clearing it makes save insert a new
     * row with a fresh sequence value.
     */
    public void setID(Long ID) {
        this.ID = ID;
    }

    public void setPumpID(Long pumpID) {
        this.pumpID = pumpID;
    }

    public boolean isWorking() {
        return working;
    }

    public void setWorking(boolean working) {
        this.working = working;
    }
}

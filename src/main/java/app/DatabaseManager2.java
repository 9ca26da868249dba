/*
 * Keeps one static JDBC connection to an embedded H2 database under ./data and offers static
 * helpers for settings, job rows, pump and injector history, sequence values and next test
 * numbers. getConnection opens the database lazily. When the database is missing it builds the
 * schema with createTables and then createConstraints. When the stored VERSION setting differs
 * from 0.29 it runs runUpdate, which scripts all rows to a backup file, recreates the tables,
 * replays the INSERT lines and reapplies constraints. Most helpers fetch the connection through
 * getConnection, log SQL errors and return null or false instead of throwing.
 */
package app;

import java.io.File;
import java.io.FileNotFoundException;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Scanner;

import javax.swing.JOptionPane;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import app.ui.Injector;

import ui.pump.Pump;

public class DatabaseManager2 {

    private static final Logger log = LoggerFactory.getLogger(DatabaseManager2.class);

    /**
     * Shared by all methods here and null until getConnection first opens it. closeConnection
     * closes it without clearing it, so the closed check in getConnection opens a fresh one on the
     * next call.
     */
    private static Connection connection;
    
    /**
     * Closes the shared connection but leaves the field set, so a later getConnection sees
     * isClosed and reconnects. A failure while closing is only logged.
     */
    public static void closeConnection() {
        log.info("close connection ...");
        if (connection != null) {
            try{
                connection.close();
            } catch (SQLException ex) {
                log.error("", ex);
            }
        }
    }
    
    /**
     * Returns the shared connection, opening it on first use. The error code of the first attempt
     * picks the path: 90013 is handled by creating the database, 90020 is reported as a second
     * start and ends the process, and any other code is shown and also ends it. The field is
     * assigned before the version check, so the nested getSetting call back into getConnection
     * returns it instead of opening another.
     */
    public static Connection getConnection() {
        if (connection == null){
            try{
                Class.forName("org.h2.Driver");
                try {
                    // IFEXISTS=TRUE makes H2 fail rather than create an empty database, which lets
                    // the catch below tell a first start from other failures.
                    connection = DriverManager.getConnection("jdbc:h2:" + getDatabasePath() + ";IFEXISTS=TRUE;", "sa", "");
                }catch (SQLException ex){
                    if (ex.getErrorCode() == 90013){
                        // Reopens with IFEXISTS=FALSE so H2 creates the file. Then it builds every
                        // table, and createConstraints adds keys and stores VERSION 0.29, so the
                        // version check just below finds a current schema and skips runUpdate.
                        connection = DriverManager.getConnection("jdbc:h2:" + getDatabasePath() + ";IFEXISTS=FALSE;", "sa", "");
                        createTables();
                        createConstraints();
                    }else if (ex.getErrorCode() == 90020){
                        JOptionPane.showMessageDialog(null, "Повторный запуск программы!", "Ошибка при подключении к базе данных!", JOptionPane.ERROR_MESSAGE);
                        // The dialog text tells the user the program was started again; the
                        // process ends with status 0 once it is dismissed.
                        System.exit(0);
                    }else {
                        log.error("", ex);
                        JOptionPane.showMessageDialog(null, ex.getMessage(),"Ошибка при подключении к базе данных!", JOptionPane.ERROR_MESSAGE);
                        System.exit(0);
                    }
                }
	        // A missing setting reads as "0.000", so a database without VERSION counts as 0.0 and
	        // gets updated. A stored "0.28" also differs and triggers runUpdate, while "0.29"
	        // parses to 0.29 and skips it. runUpdate ends with the connection closed, which the
	        // check below handles.
	        if (Double.parseDouble((getSetting("VERSION")==null?"0.000":getSetting("VERSION"))) != 0.29) runUpdate();
            } catch (Exception ex) {
                log.error("", ex);
                JOptionPane.showMessageDialog(null, ex.getMessage(),"Ошибка при подключении к базе данных!", JOptionPane.ERROR_MESSAGE);
            }
        }
        try {
            // Reopens a connection closed by closeConnection, by runUpdate or by the database. The
            // field is cleared and the recursive call takes the opening path again, version check
            // included.
            if (connection != null && connection.isClosed()){
                connection = null;
                getConnection();
            }
        } catch (SQLException ex) {
            // If even isClosed fails, the connection is closed and the same field is returned.
            closeConnection();
            log.error("",ex);
        }
        return connection;
    }
    
    /**
     * Relative to the working directory: with separator / this is ./data/base, giving the URL
     * jdbc:h2:./data/base.
     */
    private static String getDatabasePath(){
        return "./data"+System.getProperty("file.separator")+"base";
    }
    
    /**
     * Update-or-insert by key: the UPDATE by id runs first, and the INSERT is issued only when it
     * changed no row, so two calls with one key leave one row. The key is stored in id, which
     * createConstraints makes the primary key, while setting_name receives "--".
     */
    public static void setSetting(String key, String value){
        try(NamedStatement stmt = new NamedStatement("UPDATE tb_setting SET setting_name = :setting_name, setting_value = :setting_value WHERE id = :id", true)){
            stmt.setString("id", key);
            stmt.setString("setting_name", "--");
            stmt.setString("setting_value", value);
            if (stmt.executeUpdate()==0){
                try(NamedStatement insStmt = new NamedStatement("INSERT INTO tb_setting (id, setting_name, setting_value) VALUES (:id, :setting_name, :setting_value)", true)){
                    insStmt.setString("id", key);
                    insStmt.setString("setting_name", "--");
                    insStmt.setString("setting_value", value);
                    insStmt.execute();
                }
            }
            // Commits through the field directly, so the connection has to be open already, as it
            // is when createConstraints calls this during getConnection.
            connection.commit();
        }catch(SQLException e){
            log.error("", e);
        }   
    }
    
    /**
     * Returns setting_value for the key, or null when the key is absent, a query fails or
     * tb_setting does not exist. getConnection calls this on a database opened with IFEXISTS=TRUE
     * that may lack tb_setting. A null then reads as version 0.000 and leads to runUpdate, whose
     * createTables makes the table.
     */
    public static String getSetting(String key) {
        String result = null;
        // H2 stores unquoted identifiers in upper case, hence the comparison with 'TB_SETTING'.
        try(PreparedStatement ps = getConnection().prepareStatement("SELECT table_name FROM INFORMATION_SCHEMA.TABLES WHERE table_name = 'TB_SETTING'");
            ResultSet rs = ps.executeQuery()) {
            // Returning here still closes ps and rs, since both are resources of this try header.
            if (!rs.next()) return null;
        }catch (SQLException e) {
            // A failed existence check is only logged, and the lookup below still runs.
            log.error("", e);
        }

        try(NamedStatement stmt = new NamedStatement("SELECT * FROM tb_setting WHERE id = :id", true)){
            stmt.setString("id", key);
            try(ResultSet rs = stmt.executeQuery()){
                if (rs.next()){
                    // Only the first matching row is read; once pk_setting exists there is at most
                    // one.
                    result = rs.getString("setting_value");
                }
            }catch (SQLException e) {
                log.error("", e);
            }
        }catch (SQLException e) {
            log.error("", e);
        }
        return result;
    }
    
    /**
     * Reads the value column of one tb_pump_hist row by its sequence id. The result is null for an
     * unknown id or after an SQL error, which is only logged.
     */
    public static String getPumpHistValue(int id){
        String result = null;
        
        try(NamedStatement stmt = new NamedStatement("SELECT * FROM tb_pump_hist WHERE id = :id", getConnection())){
            stmt.setInteger("id", id);
            try(ResultSet rs = stmt.executeQuery()){
                if (rs.next()){
                    result = rs.getString("value");
                }
            }catch (SQLException e) {
                log.error("", e);
            }
        }catch (SQLException e) {
            log.error("", e);
        }
        
        return result;
    }

    /**
     * Same lookup as getPumpHistValue, against tb_injector_hist, the table insertInjectorHist
     * fills.
     */
    public static String getInjectorHistValue(int id){
        String result = null;
        
        try(NamedStatement stmt = new NamedStatement("SELECT * FROM tb_injector_hist WHERE id = :id", getConnection())){
            stmt.setInteger("id", id);
            try(ResultSet rs = stmt.executeQuery()){
                if (rs.next()){
                    result = rs.getString("value");
                }
            }catch (SQLException e) {
                log.error("", e);
            }
        }catch (SQLException e) {
            log.error("", e);
        }
        
        return result;
    }
    
    /**
     * True only when a row with this id was removed. A missing id and an SQL error both give
     * false, which the return value does not distinguish.
     */
    public static boolean deleteInjectorHist(int id){
        boolean deleted = false;
        try(NamedStatement stmt = new NamedStatement("DELETE FROM tb_injector_hist WHERE id = :id", getConnection())){
            stmt.setInteger("id", id);
            try{
                deleted = stmt.executeUpdate()>0;
            }catch (SQLException e) {
                log.error("", e);
            }
        }catch (SQLException e) {
            log.error("", e);
        }
        return deleted;
    }
    
    /**
     * Pump counterpart of deleteInjectorHist, true only when a row was removed.
     */
    public static boolean deletePumpHist(int id){
        boolean deleted = false;
        try(NamedStatement stmt = new NamedStatement("DELETE FROM tb_pump_hist WHERE id = :id", getConnection())){
            stmt.setInteger("id", id);
            try{
                deleted = stmt.executeUpdate()>0;
            }catch (SQLException e) {
                log.error("", e);
            }
        }catch (SQLException e) {
            log.error("", e);
        }
        return deleted;
    }
    
    /**
     * Adds one tb_job row; id and verstamp come from the column defaults nextval('sq_job') and
     * now(). An SQL error is logged and the row is not stored.
     */
    public static void insertJob(int type, String description, int state, long devId,  int devEx,  String devName, int devCount, int testCount) {
        try(NamedStatement stmt = new NamedStatement(    "INSERT INTO tb_job (type, description, state, dev_id, dev_ex, dev_name, dev_count, test_count)"
                                                +   "                    VALUES (:type, :description, :state, :dev_id, :dev_ex, :dev_name, :dev_count, :test_count)", getConnection())){
            stmt.setInteger("type", type);
            stmt.setString("description", description);
            stmt.setInteger("state", state);
            stmt.setLong("dev_id", devId);
            stmt.setInteger("dev_ex", devEx);
            stmt.setString("dev_name", devName);
            stmt.setInteger("dev_count", devCount);
            stmt.setInteger("test_count", testCount);
            stmt.execute();
            // Commits through the field, which getConnection in the try header has just opened.
            connection.commit();
        }catch(SQLException e){
            log.error("", e);
        }
    }
    
    public static void insertPumpHist(Pump pump, String description, String value){
        try(NamedStatement stmt = new NamedStatement(    "INSERT INTO tb_pump_hist (local, description, key, value)"
                                                    +   "                    VALUES (:local, :description, :key, :value)", getConnection())){
            // The key joins producer, type and name without a separator, with 0 for a null part:
            // producer 3, no type and name A give "30A". idx_pump_hist_local_key in
            // createConstraints indexes local together with this key.
            String key = (pump.getProducer()==null?0:pump.getProducer())+""+(pump.getType()==null?0:pump.getType())+""+(pump.getName()==null?0:pump.getName());
            // Stored as 1 for a local pump and 0 otherwise.
            stmt.setInteger("local", pump.isLocal() ? 1 : 0);
            stmt.setString("key", key);
            stmt.setString("description", description);
            stmt.setString("value", value);
            stmt.execute();
            connection.commit();
        }catch(SQLException e){
            log.error("", e);
        }      
    }

    public static void insertInjectorHist(Injector injector, String description, String value){
        try(NamedStatement stmt = new NamedStatement(    "INSERT INTO tb_injector_hist (local, description, key, value, serial_numb)"
                                                    +   "                    VALUES (:local, :description, :key, :value, :serial_numb)", getConnection())){
            // Injector type followed by name, no separator, 0 for a null part: type 2 and name X
            // give "2X".
            String key = (injector.getInjectorType()==null?0:injector.getInjectorType())+""+(injector.getName()==null?0:injector.getName());
            
            // The local column holds isExt for injectors, 1 for true and 0 for false.
            stmt.setInteger("local", injector.isExt() ? 1 : 0);
            stmt.setString("key", key);
            stmt.setString("description", description);
            stmt.setString("value", value);
            // Serial numbers 1 to 4 are joined with semicolons, as in a;b;c;d. Java string
            // concatenation writes a null one as the text null.
            stmt.setString("serial_numb", injector.getSerialNumb(1)+";"+injector.getSerialNumb(2)+";"+injector.getSerialNumb(3)+";"+injector.getSerialNumb(4));
            stmt.execute();
            connection.commit();
        }catch(SQLException e){
            log.error("", e);
        }      
    }
    
    /**
     * Asks H2 for the next value of the named sequence, such as sq_job. The name is placed into
     * the SQL text as given, so it must be a plain sequence name. Returns null when the query
     * fails.
     */
    public static Long nextSequenceValue(String seqName){
        Long result = null;
        try(Statement st = getConnection().createStatement();
            ResultSet rs = st.executeQuery(String.format("SELECT NEXTVAL('%s')", seqName))){
            if (rs.next()) result = rs.getLong(1);
        }catch (SQLException e) {
            log.error("", e);
        }
        return result;
    }
    
    /**
     * Returns one more than the highest test_item stored for the injector. Items 1, 2 and 5 give
     * 6, and an injector with no tests gets 1, because MAX is null there and COALESCE turns it
     * into 0. Null comes back only after an SQL error. The number is read, not reserved.
     */
    public static Integer nextTestItem(Long injectorId){
        Integer item = null;
        // MAX without GROUP BY yields exactly one row, even for an unknown injector, so rs.next()
        // succeeds whenever the query runs.
        try(NamedStatement stmt = new NamedStatement("SELECT COALESCE(item, 0)+1 AS item FROM (SELECT MAX(test_item) AS item FROM tb_test WHERE injector_id = :injector) foo", true)){
            stmt.setLong("injector", injectorId);
            try(ResultSet rs = stmt.executeQuery()){
                if (rs.next()) item = rs.getInt("item");
            }catch (SQLException e) {
                log.error("", e);
            }
        }catch (SQLException e) {
            log.error("", e);
        }
        return item;
    }  

    /**
     * Same scheme over tb_test_pump.item for one pump: no tests give 1, and a highest item of 7
     * gives 8.
     */
    public static Integer nextTestPumpItem(Long pumpId){
        Integer item = null;
        try(NamedStatement stmt = new NamedStatement("SELECT COALESCE(item, 0)+1 AS item FROM (SELECT MAX(item) AS item FROM tb_test_pump WHERE pump_id = :pump_id) foo", true)){
            stmt.setLong("pump_id", pumpId);
            try(ResultSet rs = stmt.executeQuery()){
                if (rs.next()) item = rs.getInt("item");
            }catch (SQLException e) {
                log.error("", e);
            }
        }catch (SQLException e) {
            log.error("", e);
        }
        return item;
    }   
    
    /**
     * Drops and recreates each table and sequence it manages, so rows already present are lost;
     * runUpdate calls it only after scripting the data to a file. Tables are built without keys or
     * indexes, which createConstraints adds afterwards, so the two must run in that order. The
     * first failing statement skips the rest and is shown in a dialog.
     */
    private static void createTables(){
        try{     
            
            // tb_setting has no sequence: its id is the setting key string passed to setSetting.
            connection.prepareStatement("DROP TABLE IF EXISTS tb_setting;").execute();
            connection.prepareStatement(
                      "CREATE TABLE IF NOT EXISTS tb_setting       ( id varchar not null, "
                    + "        setting_name varchar, "
                    + "        setting_value varchar"
                    + ");"
            ).execute();
                                
            connection.prepareStatement("DROP TABLE IF EXISTS tb_pump_hist;").execute();
            connection.prepareStatement("DROP SEQUENCE IF EXISTS sq_pump_hist;").execute();
            // The sequence is created before its table because the id column default calls nextval
            // on it.
            connection.prepareStatement("CREATE SEQUENCE sq_pump_hist;").execute();
            connection.prepareStatement(
                      "CREATE TABLE IF NOT EXISTS tb_pump_hist       ( id               int8            default nextval('sq_pump_hist') not null, "
                    + "        local           int, "
                    + "        key            varchar, "
                    + "        description  varchar, "
                    + "        verstamp    timestamp default now(), "
                    + "        value          varchar"
                    + ");"
            ).execute();
                    
            connection.prepareStatement("DROP TABLE IF EXISTS tb_injector_hist;").execute();
            connection.prepareStatement("DROP SEQUENCE IF EXISTS sq_injector_hist;").execute();
            connection.prepareStatement("CREATE SEQUENCE sq_injector_hist;").execute();
            connection.prepareStatement(
                      "CREATE TABLE IF NOT EXISTS tb_injector_hist       ( id              int8            default nextval('sq_injector_hist') not null, "
                    + "        local           int, "
                    + "        key             varchar, "
                    + "        description     varchar, "
		    + "        serial_numb     varchar, "
                    + "        verstamp        timestamp default now(), "
                    + "        value           varchar"
                    + ");"
            ).execute();
            
            connection.prepareStatement("DROP TABLE        IF EXISTS tb_job;").execute();
            connection.prepareStatement("DROP SEQUENCE IF EXISTS sq_job;").execute();
            connection.prepareStatement("CREATE SEQUENCE sq_job;").execute();
            connection.prepareStatement(
                      "CREATE TABLE IF NOT EXISTS tb_job       ( id              int8            default nextval('sq_job') not null, "
                    + " "
                    + "         verstamp   timestamp default now(), "
                    + "        type           int,"
                    + "        description varchar,"
                    + "        state          int, "
                    + "        dev_id       int,"
                    + "        dev_ex      int,"
                    + "        dev_name varchar,"
                    + "        dev_count int,"
                    + "        test_count int  "
                    + "); "
            ).execute();
            
            // tb_pump and tb_pumpinjector share one column layout but draw ids from separate
            // sequences.
            connection.prepareStatement("DROP TABLE IF EXISTS tb_pump;").execute();
            connection.prepareStatement("DROP SEQUENCE IF EXISTS sq_pump;").execute();
            connection.prepareStatement("CREATE SEQUENCE sq_pump;").execute();
            connection.prepareStatement(
                    "CREATE TABLE tb_pump     (  id                    int default nextval('sq_pump') not null,"
                    + "        verstamp         timestamp default now(),"
                    + "        producer          int not null default 0,"
                    + "        power              int not null default 0,"      
                    + "        type                 int not null default 0,"
                    + "        rotation            int not null default 1,"     
                    + "        name               varchar not null, "
                    + "        description       varchar"
                    + "); "
            ).execute();
            
            connection.prepareStatement("DROP TABLE IF EXISTS tb_pumpinjector;").execute();
            connection.prepareStatement("DROP SEQUENCE IF EXISTS sq_pumpinjector;").execute();
            connection.prepareStatement("CREATE SEQUENCE sq_pumpinjector;").execute();
            connection.prepareStatement(
                    "CREATE TABLE tb_pumpinjector     (  id                    int default nextval('sq_pumpinjector') not null,"
                    + "        verstamp         timestamp default now(),"
                    + "        producer          int not null default 0,"
                    + "        power              int not null default 0,"      
                    + "        type                 int not null default 0,"
                    + "        rotation            int not null default 1,"     
                    + "        name               varchar not null, "
                    + "        description       varchar"
                    + "); "
            ).execute();
            
            connection.prepareStatement("DROP TABLE IF EXISTS tb_injector;").execute();
            connection.prepareStatement("DROP SEQUENCE IF EXISTS sq_injector;").execute();
            connection.prepareStatement("CREATE SEQUENCE IF NOT EXISTS sq_injector;").execute();
            connection.prepareStatement(
                    "CREATE TABLE IF NOT EXISTS tb_injector     (  id                int default nextval('sq_injector') not null,"
                    + "        verstamp          timestamp default now(),"
                    + "        injector_type     int not null default 0,"
                    + "        is_piezo          int not null default 0, "
                    + "        resistance        int not null default 0, "
                    + "        open_type         varchar not null default '- - -',            /*тип открытия (V)*/"
                    + "        open_type_id      int not null default 0,                      /*тип открытия (V)*/"
                    + "        power             int not null default 0, "
                    + "        actuation_profile int not null default 0,                       /*Ansteuerprofil*/"
                    + "        injector_name     varchar not null,"
                    + "        isa               varchar,"
                    + "        description       varchar"
                    + "); "
            ).execute();
            
            
            // Each test row belongs to an injector through injector_id, the foreign key added in
            // createConstraints. test_item numbers the tests within that injector, as nextTestItem
            // computes.
            connection.prepareStatement("DROP TABLE    IF EXISTS tb_test;").execute();
            connection.prepareStatement("DROP SEQUENCE IF EXISTS sq_test;").execute();
            connection.prepareStatement("CREATE SEQUENCE IF NOT EXISTS sq_test;").execute();
            connection.prepareStatement(    
                    "CREATE TABLE tb_test (  id                               int                  default nextval('sq_test') not null," 
                    + "  verstamp                    timestamp     default now(),"          
                    + "  injector_id                   int                 not null,"      
                    + "  test_item                     int                  not null,"         /*--№*/  
                    + "  test_name                   varchar(32)   not null,"         /*--тест*/   
                    + "  frequency                    int,"                /*Частота впрысков*/                     
                    + "  idle                              int,"                /*--Количество импульсов до шторки*/ 
                    + "  outlet                          int,"                /*--Замер обратки*/   
                    + "  valve                           int,"                /*клапан давления 0 - всё выключено/1-подпор/2-пьезо*/
                    + "  pressure                      int,"                            /*--давл*/  
                    + "  duration                      int,"                   /*--длинна имп*/             
                    + "  filling                          numeric(12,2),"                 /*--налив*/    
                    + "  variation                     numeric(12,2),"                 /*--доп*/  
                    + "  q_min       numeric(12,2),"                 /*--q_min*/    
                    + "  q_max       numeric(12,2),"                 /*--q_min*/ 
                    + "  test_time   int                            /*--время*/ "
                    + ");"

            ).execute();
            
            // Test steps for a pump, linked through pump_id and numbered by item, the column
            // nextTestPumpItem reads.
            connection.prepareStatement("DROP TABLE    IF EXISTS tb_test_pump;").execute();
            connection.prepareStatement("DROP SEQUENCE IF EXISTS sq_test_pump;").execute();
            connection.prepareStatement("CREATE SEQUENCE sq_test_pump;").execute();
            connection.prepareStatement(    
                        "CREATE TABLE tb_test_pump (  id                    int default nextval('sq_test_pump') not null,"
                    + "  verstamp              timestamp default now(),"
                    + "  pump_id               int not null,"
                    + "  item                  int not null,                   /*--№*/"
                    + "  name                  varchar  not null,              /*--тест*/"
                    + "  description           varchar,                        /*--описание*/"
                    + "  drv                   int not null  default 1,"
                    + "  quant                 numeric(12,2),                  /*--производительность (л/ч)*/"
                    + "  quant_var             numeric(12,2),                  /*--производительность (л/ч) - допуск*/"
                    + "  quant_outlet          numeric(12,2),                  /*--производительность на выходе (л/ч)*/"
                    + "  quant_outlet_var      numeric(12,2),                  /*--производительность на выходе (л/ч) - допуск*/"
                    + "  temp_inlet            numeric(12,2),                  /*--температура на входе*/"
                    + "  temp_inlet_var        numeric(12,2),                  /*--температура на входе - допуск*/"
                    + "  temp_outlet           numeric(12,2),                  /*--температура на выходе*/"
                    + "  temp_outlet_var       numeric(12,2),                  /*--температура на выходе - допуск*/"
                    + "  temp_tank             numeric(12,2),                  /*--температура в баке*/"
                    + "  temp_tank_var         numeric(12,2),                  /*--температура в баке - допуск*/"
                    + "  pressure_inlet        numeric(12,2),                  /*--давл на входе - допуск*/"
                    + "  pressure_inlet_var    numeric(12,2),                  /*--давл на входе - допуск*/"
                    + "  pressure_outlet       numeric(12,2),                  /*--давл на выходе - допуск*/"
                    + "  pressure_outlet_var   numeric(12,2),                  /*--давл на выходе - допуск*/"
                    + "  pressure              numeric(12,2),                  /*--давл рейла*/"
                    + "  pressure_var          numeric(12,2),                  /*--давл рейла - допуск*/"
                    + "  speed                 numeric(12,2),                  /*--скорость вращения*/"
                    + "  speed_var             numeric(12,2),                  /*--скорость вращения - допуск*/"
                    + "  eav                   int,                            /*--EAV*/"
                    + "  duty                  numeric(12,2),                  /*--скважность*/"
                    + "  amperage              numeric(12,2),                  /*--сила тока*/"
                    + "  frequency             numeric(12,2),                  /*--частота тока*/"
                    + "  valveNo               int,                            /*--номер клапана -1 всё отключено/0-всё включено/1-/2-*/"
                    + "  angle1                numeric(12,2),                  /*--угол налива мс*/"
                    + "  angle2                numeric(12,2),                   /*--угол налива град*/"
                    + "  dmv1                  numeric(12,2),                   /*--dmv1*/"
                    + "  dmv2                  numeric(12,2)                    /*--dmv2*/"        
                    + "  );"     
            ).execute();             
           
        }catch(SQLException e){
            // Shown and logged without exiting; the caller continues regardless.
            JOptionPane.showMessageDialog(null, e.getMessage().toString(), "Ошибка инициализации базы данных!", JOptionPane.ERROR_MESSAGE);
            log.error("", e);
        }
    }
    
    /**
     * Adds primary keys, foreign keys and indexes to the tables from createTables. It then
     * restarts each sequence just past the highest id present and stores VERSION 0.29, the value
     * getConnection compares with. On an empty database every restart lands on 1. After runUpdate
     * reloads rows with their old ids, the restarts keep new ids clear of them.
     */
    private static void createConstraints(){
        try{
            
            connection.prepareStatement("ALTER TABLE tb_setting   ADD CONSTRAINT pk_setting        PRIMARY KEY (id);").execute();
            connection.prepareStatement("ALTER TABLE tb_pump      ADD CONSTRAINT pk_pump           PRIMARY KEY (id);").execute();
            connection.prepareStatement("ALTER TABLE tb_injector  ADD CONSTRAINT pk_injector       PRIMARY KEY (id);").execute();
            connection.prepareStatement("ALTER TABLE tb_test      ADD CONSTRAINT pk_test           PRIMARY KEY (id);").execute();
            connection.prepareStatement("ALTER TABLE tb_test_pump ADD CONSTRAINT pk_test_pump      PRIMARY KEY (id);").execute();
            
            // Added after the primary keys, so each referenced id column is already a key of its
            // parent table.
            connection.prepareStatement("ALTER TABLE tb_test      ADD CONSTRAINT fk_test_injector  FOREIGN KEY(injector_id) REFERENCES tb_injector (id);").execute();
            connection.prepareStatement("ALTER TABLE tb_test_pump ADD CONSTRAINT fk_test_pump_pump FOREIGN KEY(pump_id)     REFERENCES tb_pump     (id);").execute();
                        
            connection.prepareStatement("CREATE INDEX idx_pump_producer_name          ON tb_pump (producer, name);").execute();
            
            connection.prepareStatement("CREATE INDEX idx_injector_injector_type_name ON tb_injector (injector_type, injector_name);").execute();
            connection.prepareStatement("CREATE INDEX idx_injector_injector_type           ON tb_injector (injector_type);").execute();
            connection.prepareStatement("CREATE INDEX idx_injector_injector_name         ON tb_injector (injector_name);").execute();
            
            connection.prepareStatement("ALTER TABLE tb_pump_hist   ADD CONSTRAINT pk_pump_hist        PRIMARY KEY (id);").execute();
            connection.prepareStatement("CREATE INDEX idx_pump_hist_local_key            ON tb_pump_hist (local, key);").execute();
            
            connection.prepareStatement("ALTER TABLE tb_injector_hist   ADD CONSTRAINT pk_injector_hist        PRIMARY KEY (id);").execute();
            connection.prepareStatement("CREATE INDEX idx_injector_hist_local_key            ON tb_injector_hist (local, key);").execute();
            
            // Each statement sets a session variable to max(id)+1 and restarts the sequence there:
            // with job ids up to 41, sq_job restarts at 42, and an empty table gives 1.
            connection.prepareStatement("set @lastid select coalesce((select max(id) from tb_job),0)+1; alter sequence sq_job restart with @lastid;").execute();
            connection.prepareStatement("set @lastid select coalesce((select max(id) from tb_pump),0)+1; alter sequence sq_pump restart with @lastid;").execute();
            connection.prepareStatement("set @lastid select coalesce((select max(id) from tb_injector),0)+1; alter sequence sq_injector restart with @lastid;").execute();
            connection.prepareStatement("set @lastid select coalesce((select max(id) from tb_pumpinjector),0)+1; alter sequence sq_pumpinjector restart with @lastid;").execute();
            connection.prepareStatement("set @lastid select coalesce((select max(id) from tb_test),0)+1; alter sequence sq_test restart with @lastid;").execute();
            connection.prepareStatement("set @lastid select coalesce((select max(id) from tb_test_pump),0)+1; alter sequence sq_test_pump restart with @lastid;").execute();
            connection.prepareStatement("set @lastid select coalesce((select max(id) from tb_pump_hist),0)+1; alter sequence sq_pump_hist restart with @lastid;").execute();
            connection.prepareStatement("set @lastid select coalesce((select max(id) from tb_injector_hist),0)+1; alter sequence sq_injector_hist restart with @lastid;").execute();
            
            // Written last, so a failure in any step above skips it; the next start then sees an
            // old or missing version and runs runUpdate.
            setSetting("VERSION", "0.29");
            
        }catch(SQLException e){
            log.error("",e);
            JOptionPane.showMessageDialog(null, e.getLocalizedMessage(), "Ошибка инициализации базы данных!", JOptionPane.ERROR_MESSAGE);
        }
    }   
    
    /**
     * Moves an existing database to the current schema. Obsolete columns are dropped and all data
     * is written to a backup script. createTables then recreates empty tables, the script's INSERT
     * lines are replayed, and createConstraints restores keys, sequences and VERSION. Both
     * SHUTDOWN commands close the database, so the connection is reopened between them and left
     * closed at the end for getConnection to reopen. A progress window stays open for the whole
     * run.
     */
    private static void runUpdate(){
        log.warn("BEGIN Update...");
        ProgressWindow progress = new ProgressWindow();
        progress.setVisible(true);
        try {
            progress.setProgressText("Создание копии базы ...");
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss");
            // Names the file after the local time to the second, as
            // backup-yyyy-MM-dd-HH-mm-ss.txt, in the working directory.
            String backupName = "backup-"+format.format(new Date())+".txt";
            
            // Dropping these before the script is written keeps them out of its INSERT rows; IF
            // EXISTS lets each drop pass when the column is absent.
            connection.prepareStatement("ALTER TABLE tb_test_pump DROP COLUMN IF EXISTS duty_dmv1;").execute();
            connection.prepareStatement("ALTER TABLE tb_test_pump DROP COLUMN IF EXISTS duty_dmv2;").execute();
            connection.prepareStatement("ALTER TABLE tb_test DROP COLUMN IF EXISTS pulse").execute();
            connection.prepareStatement("ALTER TABLE tb_injector DROP COLUMN IF EXISTS isa_class").execute();
            connection.prepareStatement("ALTER TABLE tb_injector DROP COLUMN IF EXISTS isa_char").execute();
            connection.prepareStatement("ALTER TABLE tb_injector DROP COLUMN IF EXISTS isa_code").execute();
            // Kept in its own try because it fails when pulse_shutter is absent, for example after
            // an earlier rename; the error is logged and the update goes on.
            try{
                connection.prepareStatement("ALTER TABLE tb_test ALTER COLUMN pulse_shutter RENAME TO idle").execute();
            }catch(Exception e){
                log.error("", e);
            }
            // SIMPLE asks H2 for plain INSERT statements rather than its multi-row form; the loop
            // below executes each line that starts with INSERT as one statement.
            connection.prepareStatement("SCRIPT SIMPLE TO './"+backupName+"'").execute();
            // From here the live tables are empty, and the backup file holds the data until the
            // replay finishes.
            createTables();
            progress.setProgressText("Подсчет количества записей ...");
            // The first pass only counts lines so the progress bar has a maximum; the second pass
            // does the work.
            Scanner scanner = new Scanner(new File("./"+backupName));
            int count = 0;
            while (scanner.hasNextLine()) {
                count++;
                scanner.nextLine();
            }
            progress.setProgressMax(count);
            scanner.close();

            scanner = new Scanner(new File("./"+backupName));
            int i = 0;
            while (scanner.hasNextLine()) {
                i++;
                progress.updateProgress("Загрузка данных ... ", i);
                String line = scanner.nextLine();
                // Only INSERT lines run; the script's CREATE and other statements are skipped
                // because createTables has already built the new layout.
                if (line.startsWith("INSERT")){
                    connection.prepareStatement(line).execute();
                }
            }   
            
            scanner.close();
            //Удаление параметров ресайза в БД
            connection.createStatement().execute("DELETE FROM tb_setting WHERE setting_name LIKE '%__INDEX_COL%' OR setting_name LIKE '%__WITH_COL'");
            
            // Commits the replayed rows and the settings cleanup before any constraint is added.
            connection.commit();
            progress.updateProgress("Заключительные операции ... ", i);

            // Keys and foreign keys are added only now, so the replay inserted rows without regard
            // to parent and child order. The sequence restarts here also move past the restored
            // ids.
            createConstraints();
            // SHUTDOWN DEFRAG closes the database. The next two lines drop the dead connection and
            // open a new one through getConnection, whose version check now reads 0.29 and does
            // not rerun the update.
            connection.prepareStatement("SHUTDOWN DEFRAG").execute();
            connection.close();
            getConnection();
            // The second shutdown compacts the file and leaves the field closed; getConnection,
            // which called runUpdate, reopens it at its closed check before returning.
            connection.prepareStatement("SHUTDOWN COMPACT").execute();
            connection.close();
        } catch (SQLException | FileNotFoundException e) {
            log.error("", e);
            JOptionPane.showMessageDialog(null, e.getMessage(), "Ошибка инициализации базы данных!", JOptionPane.ERROR_MESSAGE);
        }
        log.warn("END Update...");
        // Reached on success and after the SQL or file errors caught above, so the window is
        // disposed in both cases.
        progress.dispose();
    }
}

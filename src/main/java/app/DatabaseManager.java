/*
 * Owns the program's single shared JDBC connection to an embedded H2 database and keeps its schema
 * at the version this code expects. getConnection opens the connection lazily from the URL built
 * by buildConnectionUrl and creates the schema when the database does not exist yet. When the
 * stored VERSION setting differs from 0.29, it rebuilds every table by scripting a backup and
 * replaying its INSERT lines. createTables and createConstraints work directly on the static
 * connection field, so they assume it is already open. createConstraints must follow any data
 * load, because it adds keys and resets sequences from the loaded ids.
 */
package app;

import java.awt.HeadlessException;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.URISyntaxException;
import java.net.URL;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Scanner;
import java.util.jar.JarFile;

import javax.swing.JOptionPane;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DatabaseManager
{
    private static final Logger log = LoggerFactory.getLogger(DatabaseManager.class);
    /**
     * The one connection shared by all callers. It is null until the first successful open, and
     * closeConnection leaves it non-null but closed, which getConnection detects and reopens.
     */
    private static Connection connection;
    
    /**
     * Closes the shared connection if one was opened, and only logs a failure. The field keeps the
     * closed object, so a later getConnection call sees isClosed and opens a fresh one.
     */
    public static void closeConnection()
    {
	log.info("close connection ...");
	if(connection != null)
	    try
	    {
		connection.close();
	    }
	    catch(SQLException e)
	    {
		log.error("", e);
	    }
    }

    /**
     * Returns the shared connection, opening it on first use and upgrading the schema when needed.
     * It returns null if opening failed before the field was set. Errors during open or upgrade
     * are shown in a dialog rather than thrown, and two of the open failures end the process.
     */
    public static Connection getConnection()
    {
	if(connection == null)
	{
	    try
	    {
		// Loads the H2 driver class so DriverManager can resolve the jdbc:h2 URL; a missing driver
		// lands in the outer catch.
		Class.forName("org.h2.Driver");
		try
		{
		    // The first attempt uses the URL as built. For the file-system path it carries
		    // IFEXISTS=TRUE, so a missing database fails here instead of being created silently.
		    connection = DriverManager.getConnection(buildConnectionUrl(), "sa", "");
		}
		catch(SQLException e)
		{
		    if(e.getErrorCode() == 90013) // database not found
		    {
			// Retries with IFEXISTS=FALSE so H2 creates the database, then builds an empty schema.
			// createConstraints also writes VERSION 0.29, so the version check below finds no
			// mismatch.
			connection = DriverManager.getConnection(buildConnectionUrl().replace("IFEXISTS=TRUE", "IFEXISTS=FALSE"), "sa", "");
			createTables();
			createConstraints();
		    }
		    else if(e.getErrorCode() == 90020)
		    {
			// H2 reports this code when the database is already held open by another process; the
			// dialog announces a repeated launch and the program exits.
			JOptionPane.showMessageDialog(null, "Повторный запуск программы!", "Ошибка при подключении к базе данных!", JOptionPane.ERROR_MESSAGE);
			System.exit(0);
		    }
		    else
		    {
			// Any other open failure is printed, shown to the user and ends the process, so the
			// code below runs only with an open connection.
			e.printStackTrace();
			JOptionPane.showMessageDialog(null, e.getMessage(), "Ошибка при подключении к базе данных!", JOptionPane.ERROR_MESSAGE);
			System.exit(0);
		    }
		}

		// getSetting returns null when the row is absent, which is read as 0.000 and so always
		// differs from the current version, forcing the upgrade. A non-numeric value throws
		// NumberFormatException into the outer catch. Example: a stored "0.28" parses to 0.28,
		// which is not 0.29, so the upgrade runs.
		double dbVersion = Double.parseDouble(getSetting("VERSION") == null ? "0.000" : getSetting("VERSION"));
		// Must match the version written by createConstraints, otherwise every open would run the
		// full upgrade again.
		double appVersion = 0.29;
		if(dbVersion != appVersion)
		{
		    log.warn("BEGIN Update...");
		    // update database...
		    ProgressWindow pw = new ProgressWindow();
		    // The progress window stays open for the whole upgrade. It is disposed afterwards,
		    // whether the upgrade finished or one of the two caught exceptions ended it.
		    pw.setVisible(true);
		    try
		    {
			// Applies to the tables that createTables creates next, so the rebuilt tables get the
			// memory table type.
			connection.createStatement().execute("SET DEFAULT_TABLE_TYPE MEMORY;");
			
			// Obsolete columns are dropped before the backup is scripted. The INSERT lines in the
			// backup then no longer name them and fit the column lists that createTables creates.
			connection.prepareStatement("ALTER TABLE tb_test_pump DROP COLUMN IF EXISTS duty_dmv1").execute();
			connection.prepareStatement("ALTER TABLE tb_test_pump DROP COLUMN IF EXISTS duty_dmv2").execute();
			connection.prepareStatement("ALTER TABLE tb_test DROP COLUMN IF EXISTS pulse").execute();
			connection.prepareStatement("ALTER TABLE tb_injector DROP COLUMN IF EXISTS isa_class").execute();
			connection.prepareStatement("ALTER TABLE tb_injector DROP COLUMN IF EXISTS isa_char").execute();
			connection.prepareStatement("ALTER TABLE tb_injector DROP COLUMN IF EXISTS isa_code").execute();
			
			pw.setProgressText("Создание копии базы ...");
			// The timestamp makes each upgrade write its own backup file in the working directory,
			// named in the form backup-yyyy-MM-dd-HH-mm-ss.txt.
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss");
			String backupName = new StringBuilder()
			    .append("backup-")
			    .append(sdf.format(new Date()))
			    .append(".txt")
			    .toString();
			
			// SCRIPT SIMPLE writes the whole database, rows included, as SQL text. It must run
			// before createTables, which drops every table and would lose the rows.
			connection.prepareStatement(new StringBuilder().append("SCRIPT SIMPLE TO '").append("./").append(backupName).append("'").toString()).execute();
			// Recreates all tables empty with the current column lists. Their keys are left to
			// createConstraints, after the data is back.
			createTables();
			pw.setProgressText("Подсчет количества записей ...");
			// The backup is read twice: this pass only counts lines to size the progress bar, and
			// the second pass replays them.
			Scanner sc = new Scanner(new File(new StringBuilder().append("./").append(backupName).toString()));
			int lineCount = 0;
			while(sc.hasNextLine())
			{
			    lineCount++;
			    sc.nextLine();
			}
			pw.setProgressMax(lineCount);
			sc.close();
			sc = new Scanner(new File(new StringBuilder().append("./").append(backupName).toString()));
			int linePos = 0;
			while(sc.hasNextLine())
			{
			    linePos++;
			    // The bar advances once per script line, reaching lineCount at the end, whether or
			    // not the line is executed.
			    pw.updateProgress("Загрузка данных ... ", linePos);
			    String sql = sc.nextLine();
			    // Only INSERT lines are replayed; the script's CREATE and other statements are
			    // skipped because createTables already built the schema.
			    if(sql.startsWith("INSERT"))
				connection.prepareStatement(sql).execute();
			}			
			sc.close();
			// Removes restored tb_setting rows whose setting_name matches these patterns before
			// the version row is rewritten.
			connection.createStatement().execute("DELETE FROM tb_setting WHERE setting_name LIKE '%__INDEX_COL%' OR setting_name LIKE '%__WITH_COL'");
			// Commits the replayed rows before constraints are added.
			connection.commit();			
			pw.updateProgress("Заключительные операции ... ", linePos);
			// Adds keys after the data is loaded, so the restored rows are checked against them.
			// It also restarts the rebuilt sequences past the highest restored id and stores
			// VERSION 0.29.
			createConstraints();
			// SHUTDOWN DEFRAG closes the database. The field is still non-null but closed, so the
			// recursive getConnection skips the open block, sees isClosed, clears the field and
			// calls itself again. That call opens a fresh connection whose stored version now
			// matches, so the upgrade is skipped.
			connection.prepareStatement("SHUTDOWN DEFRAG").execute();
			connection.close();
			getConnection();
			// Runs on the reopened connection and closes it again. The isClosed check after the
			// upgrade block reopens it once more before this call returns.
			connection.prepareStatement("SHUTDOWN COMPACT").execute();
			connection.close();
		    }
		    catch(SQLException e)
		    {
			// An SQL failure mid-upgrade is logged and shown but not rethrown, so the method
			// continues and returns whatever connection state is left.
			log.error("", e);
			JOptionPane.showMessageDialog(null, e.getMessage(), "Ошибка инициализации базы данных!", JOptionPane.ERROR_MESSAGE);
		    }
		    catch(FileNotFoundException e)
		    {
			// Raised if the backup file cannot be opened for counting or for replay.
			log.error("", e);
			JOptionPane.showMessageDialog(null, e.getMessage(), "Ошибка инициализации базы данных!", JOptionPane.ERROR_MESSAGE);
		    }
		    log.warn("END Update...");
		    pw.dispose();
		}
	    }
	    catch(ClassNotFoundException | HeadlessException | NumberFormatException | SQLException e)
	    {
		// Covers driver loading, the dialogs, a non-numeric stored version and the retry open. The
		// connection may still be null here, which the check below turns into a null return.
		log.error("", e);
		JOptionPane.showMessageDialog(null, e.getMessage(), "Ошибка при подключении к базе данных!", JOptionPane.ERROR_MESSAGE);
	    }
	}
	try
	{
	    if(connection == null)
		return null;
	    // Catches a connection closed by closeConnection or by the upgrade's shutdowns. A fresh
	    // call reopens it and leaves the new connection in the field.
	    if(connection.isClosed())
	    {
		connection = null;
		getConnection();
	    }

	    // These session settings are sent on every call, not only on open, including right after a
	    // reopen.
	    connection.createStatement().execute("SET MULTI_THREADED 1;");
	    connection.createStatement().execute("SET OPTIMIZE_REUSE_RESULTS 1;");
	    connection.createStatement().execute("SET THROTTLE=50;");
	}
	catch(SQLException e)
	{
	    // On failure the connection is closed but still returned; the next call sees it closed and
	    // reopens it.
	    closeConnection();
	    log.error("", e);
	}
	return connection;
    }

    /**
     * Builds the H2 URL. When the program's own archive contains db/settings.h2.db, it is a
     * read-only zip URL into that archive; otherwise it is a file URL under the class-path
     * resource db.
     */
    private static String buildConnectionUrl()
    {
	String jarPath = "";
	// The array holds only the code source location, so the loop runs once and the break just ends
	// it.
	for(URL url : new URL[] {DatabaseManager.class.getProtectionDomain().getCodeSource().getLocation()})
	    if(url.getFile().endsWith(".jar") || url.getFile().endsWith(".exe"))
		try
		{
		    // The archive is opened only to look for the database entry, and try-with-resources
		    // closes it again. A bad URI or an unreadable archive is logged and leaves jarPath
		    // empty, which selects the file-system branch.
		    try(JarFile jar = new JarFile(url.toURI().getPath()))
		    {
			if(jar.getJarEntry("db/settings.h2.db") != null)
			{
			    jarPath = url.toURI().getPath();
			    break;
			}
		    }
		}
		catch(URISyntaxException ex)
		{
		    log.error("", ex);
		}
		catch(IOException ex)
		{
		    log.error("", ex);
		}

	StringBuilder jdbcUrl = new StringBuilder();
	jdbcUrl.append("jdbc:h2:");
	if(!jarPath.isEmpty())
	{
	    jdbcUrl.append("zip:");
	    jdbcUrl.append(jarPath);
	    jdbcUrl.append("!");
	    // The separator is normalised so a backslash becomes /. Example: archive /opt/app/app.jar
	    // yields jdbc:h2:zip:/opt/app/app.jar!/db/settings;ACCESS_MODE_DATA=r;CACHE_SIZE=131072;
	    jdbcUrl.append(System.getProperty("file.separator").replaceAll("\\\\", "/"));
	    jdbcUrl.append("db");
	    jdbcUrl.append(System.getProperty("file.separator").replaceAll("\\\\", "/"));
	    jdbcUrl.append("settings");
	    // The zip URL carries no IFEXISTS flag, so the IFEXISTS replacement in getConnection
	    // leaves it unchanged.
	    jdbcUrl.append(";ACCESS_MODE_DATA=r;CACHE_SIZE=131072;");
	}
	else
	{
	    // Resolves the db directory through the class loader; the database name settings is
	    // appended below it.
	    jdbcUrl.append(DatabaseManager.class.getClassLoader().getResource("db").getPath().replaceAll("\\\\", "/"));
	    jdbcUrl.append(System.getProperty("file.separator").replaceAll("\\\\", "/"));
	    jdbcUrl.append("settings");
	    // IFEXISTS=TRUE makes an absent database fail with the not-found error, which
	    // getConnection handles by creating it.
	    jdbcUrl.append(";IFEXISTS=TRUE;CACHE_SIZE=131072;");
	}
	return jdbcUrl.toString();
    }

    /**
     * Reads setting_value of the tb_setting row with the given id, binding NamedStatement's :id
     * parameter. It returns null when no row matches or when either step fails, since errors are
     * only logged.
     */
    private static String getSetting(String id)
    {
        String result = null;
        try(NamedStatement ns = new NamedStatement("SELECT * FROM tb_setting WHERE id = :id"))
        {
	    ns.setString("id", id);
	    try(ResultSet res = ns.executeQuery())
	    {
		if(res.next())
		    result = res.getString("setting_value");
	    }
	    catch(SQLException e)
	    {
		log.error("", e);
	    }
	}
	catch(SQLException e)
	{
	    log.error("", e);
	}

	return result;
    }

    /**
     * Draws the next value of the named sequence over the shared connection, opening it if needed.
     * The name is formatted straight into the SQL text. Returns null when the query fails or
     * yields no row.
     */
    public static Long nextSequenceValue(String seqName)
    {
	Long result = null;
	try(Statement st = getConnection().createStatement(); ResultSet res = st.executeQuery(String.format("SELECT NEXTVAL(\'%s\')", seqName)))
	{
	    if(res.next())
		result = res.getLong(1);
	}
	catch(SQLException e)
	{
	    log.error("", e);
	}
	return result;
    }

    /**
     * Drops and recreates every application table, and each one's id sequence except for
     * tb_setting, so all existing rows are lost. The caller must either restore them or be
     * starting from an empty database. Uses the connection field directly, which must already be
     * open. The first failure stops the remaining statements and is reported in a dialog.
     */
    private static void createTables()
    {
	try
	{
	    // tb_setting keys rows by an id text such as VERSION and has no sequence.
	    connection.prepareStatement("DROP TABLE IF EXISTS tb_setting;").execute();
	    connection.prepareStatement("CREATE TABLE tb_setting       ( id varchar not null, " +
			"        setting_name varchar, " +
			"        setting_value varchar);").execute();

	    connection.prepareStatement("DROP TABLE IF EXISTS tb_pump;").execute();
	    connection.prepareStatement("DROP SEQUENCE IF EXISTS sq_pump;").execute();
	    connection.prepareStatement("CREATE SEQUENCE sq_pump;").execute();
	    // Each id column defaults to nextval of its own sequence, so inserts that omit id get the
	    // next number. Restored rows carry explicit ids, which is why createConstraints restarts
	    // the sequences.
	    connection.prepareStatement("CREATE TABLE tb_pump     (  id                    int default nextval('sq_pump') not null," +
			"        verstamp         timestamp default now()," +
			"        producer          int not null default 0," +
			"        power              int not null default 0," +
			"        type                 int not null default 0," +
			"        rotation            int not null default 1," +
			"       name               varchar not null, " +
			"        description       varchar);").execute();

	    connection.prepareStatement("DROP TABLE IF EXISTS tb_pumpinjector;").execute();
	    connection.prepareStatement("DROP SEQUENCE IF EXISTS sq_pumpinjector;").execute();
	    connection.prepareStatement("CREATE SEQUENCE sq_pumpinjector;").execute();
	    connection.prepareStatement("CREATE TABLE tb_pumpinjector     (  id                    int default nextval('sq_pumpinjector') not null," +
			"        verstamp         timestamp default now()," +
			"        producer          int not null default 0," +
			"        power              int not null default 0," +
			"        type                 int not null default 0," +
			"        rotation            int not null default 1," +
			"       name               varchar not null, " +
			"        description       varchar);").execute();

	    connection.prepareStatement("DROP TABLE IF EXISTS tb_injector;").execute();
	    connection.prepareStatement("DROP SEQUENCE IF EXISTS sq_injector;").execute();
	    connection.prepareStatement("CREATE SEQUENCE sq_injector;").execute();
	    connection.prepareStatement("CREATE TABLE tb_injector     (  id                       int default nextval('sq_injector') not null," +
		"        verstamp            timestamp default now()," +
		"        injector_type      int not null default 0," +
		"        is_piezo              int not null default 0, " +
		"        resistance           int not null default 0, " +
		"        open_type          varchar not null default '- - -', /*тип открытия (V)*/" +
		"       open_type_id      int not null default 0,        /*тип открытия (V)*/" +
		"       power                 int not null default 0, " +
		"        actuation_profile int not null default 0,        /*Ansteuerprofil*/" +
		"       injector_name     varchar not null, " +
		"       isa         varchar, " +
		"        description          varchar);").execute();

	    connection.prepareStatement("DROP TABLE    IF EXISTS tb_test;").execute();
	    connection.prepareStatement("DROP SEQUENCE IF EXISTS sq_test;").execute();
	    connection.prepareStatement("CREATE SEQUENCE sq_test;").execute();
	    // injector_id ties each test to a tb_injector row; the foreign key for it is added in
	    // createConstraints.
	    connection.prepareStatement("CREATE TABLE tb_test (  id                          int                  default nextval('sq_test') not null, " +
		"   verstamp               timestamp     default now(), " +
		"   injector_id             int                 not null, " +
		"   test_item               int                  not null,         /*--№*/" +
		"   test_name             varchar(32)   not null,        /*--тест*/" +
		"   frequency              int,               /*Частота вприсков*/" +
		"   idle                        int,               /*--Количество импульсов до шторки*/    " +
		"  outlet                     int,               /*--Замер обратки*/    " +
		"  valve                     int,               /*клапан давления 0 - всё выключено/1-подпор/2-пьезо*/    " +
		"  pressure                int,                           /*--давл*/  " +
		" duration                int,                           /*--длинна имп*/  " +
		" filling                     numeric(12,2),                 /*--налив*/    " +
		" variation   numeric(12,2),                 /*--доп*/    " +
		" q_min       numeric(12,2),                 /*--q_min*/    " +
		" q_max       numeric(12,2),                 /*--q_min*/    " +
		" test_time   int                            /*--время*/    " +
		");").execute();

            connection.prepareStatement("DROP TABLE IF EXISTS tb_injector_cri;").execute();
	    connection.prepareStatement("DROP SEQUENCE IF EXISTS sq_injector_cri;").execute();
	    connection.prepareStatement("CREATE SEQUENCE sq_injector_cri;").execute();
	    connection.prepareStatement("CREATE TABLE tb_injector_cri     (  id                       int default nextval('sq_injector_cri') not null," +
		"        verstamp            timestamp default now()," +
		"        injector_id           int                 not null,  " +
		"       class01                varchar, " +
		"       class02                varchar, " +
		"       class03                varchar);").execute();

	    connection.prepareStatement("DROP TABLE    IF EXISTS tb_test_cri;").execute();
	    connection.prepareStatement("DROP SEQUENCE IF EXISTS sq_test_cri;").execute();
	    connection.prepareStatement("CREATE SEQUENCE sq_test_cri;").execute();
	    connection.prepareStatement("CREATE TABLE tb_test_cri (  id                          int                  default nextval('sq_test_cri') not null, " +
		"   verstamp               timestamp     default now(), " +
		"   test_id                   int                 not null, " +
		"   class01_val            numeric(12,2), " +
		"   class01_min           numeric(12,2), " +
		"   class01_max          numeric(12,2), " +
		"   class02_val            numeric(12,2), " +
		"   class02_min           numeric(12,2), " +
		"   class02_max          numeric(12,2), " +
		"   class03_val            numeric(12,2), " +
		"   class03_min           numeric(12,2), " +
		"   class03_max          numeric(12,2));").execute();

	    connection.prepareStatement("DROP TABLE    IF EXISTS tb_test_pump;").execute();
	    connection.prepareStatement("DROP SEQUENCE IF EXISTS sq_test_pump;").execute();
	    connection.prepareStatement("CREATE SEQUENCE sq_test_pump;").execute();
	    // pump_id ties each pump test to a tb_pump row; its foreign key is also added in
	    // createConstraints.
	    connection.prepareStatement("CREATE TABLE tb_test_pump (" +
		"  id                   int                   default nextval('sq_test_pump') not null, " +
		"  verstamp             timestamp      default now(), " +
		"  pump_id              int                   not null, " +
		"  item                 int                   not null,       /*--№*/" +
		"  name                 varchar            not null,       /*--тест*/" +
		"  description          varchar ,                             /*--описание*/" +
		"  drv                  int  not null      default 1, " +
	        "  quant                numeric(12,2),                   /*--производительность (л/ч)*/" +
	        "  quant_var            numeric(12,2),                   /*--производительность (л/ч) - допуск*/" +
	        "  quant_outlet         numeric(12,2),                   /*--производительность на выходе (л/ч)*/" +
	        "  quant_outlet_var     numeric(12,2),                   /*--производительность на выходе (л/ч) - допуск*/" +
		"  temp_inlet           numeric(12,2),                   /*--температура на входе*/" +
		"  temp_inlet_var       numeric(12,2),                   /*--температура на входе - допуск*/" +
	        "  temp_outlet          numeric(12,2),                   /*--температура на выходе*/" +
	        "  temp_outlet_var      numeric(12,2),                   /*--температура на выходе - допуск*/" +
	        "  temp_tank            numeric(12,2),                   /*--температура в баке*/" +
	        "  temp_tank_var        numeric(12,2),                   /*--температура в баке - допуск*/" +
	        "  pressure_inlet       numeric(12,2),                   /*--давл на входе - допуск*/" +
	        "  pressure_inlet_var   numeric(12,2),                   /*--давл на входе - допуск*/" +
	        "  pressure_outlet      numeric(12,2),                   /*--давл на выходе - допуск*/" +
	        "  pressure_outlet_var  numeric(12,2),                   /*--давл на выходе - допуск*/" +
	        "  pressure             numeric(12,2),                   /*--давл рейла*/" +
	        "  pressure_var         numeric(12,2),                   /*--давл рейла - допуск*/" +
	        "  speed                numeric(12,2),                   /*--скорость вращения*/" +
	        "  speed_var            numeric(12,2),                   /*--скорость вращения - допуск*/" +
	        "  eav                  int,                             /*--EAV*/" +
	        "  duty                 numeric(12,2),                   /*--скважность*/" +
	        "  amperage             numeric(12,2),                   /*--сила тока*/" +
	        "  frequency            numeric(12,2),                   /*--частота тока*/" +
	        "  valveNo              int,                             /*--номер клапана -1 всё отключено/0-всё включено/1-/2-*/" +
	        "  angle1               numeric(12,2),                   /*--угол налива мс*/" +
	        "  angle2               numeric(12,2),                   /*--угол налива град*/" +
	        "  dmv1                 numeric(12,2),                   /*--dmv1*/" +
	        "  dmv2                 numeric(12,2)                    /*--dmv2*/" +
		");").execute();
	}
	catch(SQLException e)
	{
	    // The dialog reports the failure to the user, and the caller carries on with whatever
	    // tables were created before it.
	    JOptionPane.showMessageDialog(null, e.getMessage(), "Ошибка инициализации базы данных!", JOptionPane.ERROR_MESSAGE);
	    log.error("", e);
	}
    }

    /**
     * Adds primary keys, foreign keys and indexes, restarts sequences past the existing ids and
     * records the schema version. An SQL failure in the first part shows a dialog and skips
     * everything after it, including the version write.
     */
    private static void createConstraints()
    {
	try
	{
	    connection.prepareStatement("ALTER TABLE tb_setting   ADD CONSTRAINT pk_setting        PRIMARY KEY (id);").execute();
	    connection.prepareStatement("ALTER TABLE tb_pump      ADD CONSTRAINT pk_pump           PRIMARY KEY (id);").execute();
	    connection.prepareStatement("ALTER TABLE tb_injector  ADD CONSTRAINT pk_injector       PRIMARY KEY (id);").execute();
	    // Each referenced primary key is created on an earlier line than the foreign keys that
	    // point at it.
	    connection.prepareStatement("ALTER TABLE tb_injector_cri      ADD CONSTRAINT fk_injector_cri_injector  FOREIGN KEY(injector_id) REFERENCES tb_injector (id);").execute();
	    connection.prepareStatement("ALTER TABLE tb_test      ADD CONSTRAINT pk_test           PRIMARY KEY (id);").execute();
	    connection.prepareStatement("ALTER TABLE tb_test_pump ADD CONSTRAINT pk_test_pump      PRIMARY KEY (id);").execute();
	    connection.prepareStatement("ALTER TABLE tb_test      ADD CONSTRAINT fk_test_injector  FOREIGN KEY(injector_id) REFERENCES tb_injector (id);").execute();
            connection.prepareStatement("ALTER TABLE tb_test_cri      ADD CONSTRAINT fk_test_cri_test  FOREIGN KEY(test_id) REFERENCES tb_test (id);").execute();
	    connection.prepareStatement("ALTER TABLE tb_test_pump ADD CONSTRAINT fk_test_pump_pump FOREIGN KEY(pump_id)     REFERENCES tb_pump     (id);").execute();

	    connection.prepareStatement("CREATE INDEX idx_pump_producer_name          ON tb_pump (producer, name);").execute();
	    connection.prepareStatement("CREATE INDEX idx_injector_injector_type_name ON tb_injector (injector_type, injector_name);").execute();
	    connection.prepareStatement("CREATE INDEX idx_injector_injector_type      ON tb_injector (injector_type);").execute();
	    connection.prepareStatement("CREATE INDEX idx_injector_injector_name      ON tb_injector (injector_name);").execute();

	    // Each line sets @lastid to the table's highest id plus one and restarts the sequence
	    // there, so new inserts cannot reuse a restored id. Example: max id 17 gives 18; an empty
	    // table gives coalesce(null, 0) + 1 = 1.
	    connection.prepareStatement("set @lastid select coalesce((select max(id) from tb_pump),0)+1; alter sequence sq_pump restart with @lastid;").execute();
	    connection.prepareStatement("set @lastid select coalesce((select max(id) from tb_injector),0)+1; alter sequence sq_injector restart with @lastid;").execute();
	    connection.prepareStatement("set @lastid select coalesce((select max(id) from tb_injector_cri),0)+1; alter sequence sq_injector_cri restart with @lastid;").execute();
	    connection.prepareStatement("set @lastid select coalesce((select max(id) from tb_test),0)+1; alter sequence sq_test restart with @lastid;").execute();
	    connection.prepareStatement("set @lastid select coalesce((select max(id) from tb_test_cri),0)+1; alter sequence sq_test_cri restart with @lastid;").execute();
	    connection.prepareStatement("set @lastid select coalesce((select max(id) from tb_test_pump),0)+1; alter sequence sq_test_pump restart with @lastid;").execute();

	    // Must equal appVersion in getConnection, or the next open would treat the database as
	    // outdated.
	    double version = 0.29;
            String versionId = "VERSION";
	    try(NamedStatement ns = new NamedStatement("UPDATE tb_setting SET setting_name = :setting_name, setting_value = :setting_value WHERE id = :id"))
	    {
		ns.setString("id", versionId);
		ns.setString("setting_name", "--");
		ns.setString("setting_value", String.valueOf(version));
		// Updates the existing VERSION row and inserts one only when no row was updated, so
		// repeated runs do not add a second VERSION row.
		int res = ns.executeUpdate();
                if(res == 0)
		    try(NamedStatement ni = new NamedStatement("INSERT INTO tb_setting (id, setting_name, setting_value) VALUES (:id, :setting_name, :setting_value)"))
	            {
	        	ni.setString("id", versionId);
	                ni.setString("setting_name", "--");
	                ni.setString("setting_value", String.valueOf(version));
	                ni.execute();
	            }
	        // Commits the version write; a failure here is only logged, leaving the stored version
	        // unchanged.
	        connection.commit();
	    }
            catch(SQLException e)
	    {
		log.error("", e);
	    }
	}
	catch(SQLException e)
	{
	    // Reports a key, index or sequence failure; the remaining statements and the version write
	    // are skipped.
	    JOptionPane.showMessageDialog(null, e.getMessage(), "Ошибка инициализации базы данных!", JOptionPane.ERROR_MESSAGE);
	    log.error("", e);
	}
    }
}

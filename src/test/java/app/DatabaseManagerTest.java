/*
 * Checks the two database managers against the H2 files under data. A first start creates the user
 * database with its VERSION setting before the catalogue connection opens. Settings overwrite and
 * read back, and a job can be logged after the connection was closed. The first test moves
 * data/base.h2.db aside and restores it in finally, so the other tests keep their database.
 */
package app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.sql.Connection;
import java.sql.ResultSet;
import org.junit.Test;

public class DatabaseManagerTest {

    @Test(timeout = 30000)
    public void startCreatesTheUserDatabaseAndOpensTheCatalogue() throws Exception {
        // the database of the other tests is set aside and put back, so that this start is a first run
        DatabaseManager2.closeConnection();
        File base = new File("data/base.h2.db");
        File kept = new File("data/base.h2.db.kept");
        // renameTo runs only when the file exists, so existed is true only if the move succeeded,
        // and finally puts back just what was moved.
        boolean existed = base.exists() && base.renameTo(kept);
        try {
            // the order of every main(): user database first, then the catalogue
            assertFalse(DatabaseManager2.getConnection().isClosed());
            assertTrue(base.exists());
            assertEquals("0.29", DatabaseManager2.getSetting("VERSION"));

            Connection catalogue = DatabaseManager.getConnection();
            // The subquery on tb_injector fails unless the catalogue has that table, and column 2
            // holds H2's MULTI_THREADED setting, expected as 1.
            try (ResultSet rs = catalogue.createStatement().executeQuery(
                    "SELECT (SELECT COUNT(*) FROM tb_injector), VALUE FROM INFORMATION_SCHEMA.SETTINGS WHERE NAME = 'MULTI_THREADED'")) {
                assertTrue(rs.next());
                assertEquals("1", rs.getString(2));
            }
        } finally {
            // The connection is closed again before the kept file is moved back over the one this
            // run created.
            DatabaseManager2.closeConnection();
            if (existed) {
                Files.move(kept.toPath(), base.toPath(), StandardCopyOption.REPLACE_EXISTING);
            }
        }
    }

    @Test
    public void settingRoundTrips() {
        DatabaseManager2.setSetting("TEST_KEY", "1");
        // The second write must replace the first rather than add a row, so the read gives 2, and
        // an unknown key reads as null.
        DatabaseManager2.setSetting("TEST_KEY", "2");
        assertEquals("2", DatabaseManager2.getSetting("TEST_KEY"));
        assertNull(DatabaseManager2.getSetting("NO_SUCH_KEY"));
    }

    @Test
    public void jobIsLoggedEvenAfterTheConnectionWasClosed() throws Exception {
        // insertJob is called with the connection closed, so it has to open one itself, and its
        // row is then found by dev_id 77.
        DatabaseManager2.closeConnection();
        DatabaseManager2.insertJob(1, "test", 1, Long.valueOf(77L), 1, "injector", 4, 2);
        try (ResultSet rs = DatabaseManager2.getConnection().createStatement().executeQuery(
                "SELECT state, dev_name FROM tb_job WHERE dev_id = 77")) {
            assertTrue(rs.next());
            assertEquals("injector", rs.getString("dev_name"));
        }
    }
}

/*
 * Runs NamedStatement on an in-memory H2 database to check that :name markers become bound
 * parameters while text inside single quotes stays literal.
 */
package app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import org.junit.Test;

public class NamedStatementTest {

    @Test
    public void namesBecomeParametersButNotInsideQuotedLiterals() throws Exception {
        // ':text' and 'HH:mm:ss' are quoted and must pass through unchanged, while :value appears
        // twice and both places get x.
        try (Connection connection = DriverManager.getConnection("jdbc:h2:mem:named", "sa", "");
             NamedStatement statement = new NamedStatement(
                     "SELECT ':text' AS literal, FORMATDATETIME(TIMESTAMP '2020-01-02 03:04:05', 'HH:mm:ss') AS time,"
                     + " :value AS first, :value AS second, :empty AS nothing", connection)) {
            statement.setString("value", "x");
            // setInteger with null binds SQL NULL, read back as null from the nothing column.
            statement.setInteger("empty", null);
            try (ResultSet rs = statement.executeQuery()) {
                rs.next();
                assertEquals(":text", rs.getString("literal"));
                assertEquals("03:04:05", rs.getString("time"));
                assertEquals("x", rs.getString("first"));
                assertEquals("x", rs.getString("second"));
                assertNull(rs.getObject("nothing"));
            }
        }
    }
}

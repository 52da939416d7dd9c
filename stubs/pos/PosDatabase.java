/*
 * Stand-in for the point-of-sale system's own set-up of its database, which is not part of this
 * program. java pos.PosDatabase DATABASE.mdb FILE.sql... creates the Access file when it does not
 * exist and runs each SQL file, statement by statement (statements end with ';' at the end of a line,
 * lines starting with -- are skipped). Make a database with stubs/pos.sql, then a file of rows.
 */
package pos;

import java.io.File;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;

public class PosDatabase {

    public static void main(String[] args) throws Exception {
        // released at close, so that the program, run next, reads what was written
        String url = "jdbc:ucanaccess://" + new File(args[0]).getAbsolutePath() + ";immediatelyReleaseResources=true";
        if (!new File(args[0]).exists()) {
            url += ";newDatabaseVersion=V2003";
        }
        Connection con = DriverManager.getConnection(url);
        Statement stmt = con.createStatement();
        for (int i = 1; i < args.length; i++) {
            String sql = new String(Files.readAllBytes(new File(args[i]).toPath()), "UTF-8");
            sql = sql.replaceAll("(?m)^\\s*--.*$", "");
            for (String statement : sql.split(";\\s*(\\r?\\n|$)")) {
                if (statement.trim().length() > 0) {
                    stmt.execute(statement.trim());
                }
            }
        }
        stmt.close();
        con.close();
    }
}

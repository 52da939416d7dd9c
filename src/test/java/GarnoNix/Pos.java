package GarnoNix;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.io.FileWriter;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

/**
 * Test helper: a POS database made from stubs/pos.sql and the test's rows, a working directory with
 * GarnoNix.cfg, the program run as its users run it (a child JVM), and the adapter's part.
 */
class Pos {

    /** The site's CONTROL and apcscent rows; the serial switches no edition on. */
    static final String SITE = "INSERT INTO CONTROL ([Site], [Class], [SendTips], [itemsVersion]) VALUES ('Main', 'D1', FALSE, 4);\n"
            + "INSERT INTO apcscent ([SerialNo], [TaxCode], [TenderSummaryAct]) VALUES ('X00002', 'TX', '1000');\n";

    final File workDir;
    final File adapter;
    final File database;
    private Process process;

    /** rows: the SQL of the test's own rows, run after stubs/pos.sql. */
    Pos(File dir, String rows, String enableItemUpdates) throws Exception {
        workDir = new File(dir, "work");
        adapter = new File(dir, "adapter");
        workDir.mkdirs();
        adapter.mkdirs();
        write(new File(workDir, "GarnoNix.cfg"), "<IntegratorConfiguration><requestFolder>" + adapter
                + "</requestFolder><responseFolder>" + adapter + "</responseFolder><enableItemUpdates>"
                + enableItemUpdates + "</enableItemUpdates></IntegratorConfiguration>");
        File rowsFile = new File(dir, "rows.sql");
        write(rowsFile, rows);
        database = new File(dir, "pos.mdb");
        String schema = new File(System.getProperty("basedir", ".."), "stubs/pos.sql").getPath();
        pos.PosDatabase.main(new String[] {database.getPath(), schema, rowsFile.getPath()});
    }

    static void write(File file, String text) throws Exception {
        FileWriter writer = new FileWriter(file);
        writer.write(text);
        writer.close();
    }

    /**
     * One XML element with the children named in order (space-separated): each given Name=value,
     * later ones replacing earlier ones; a value that starts with '<' is taken as XML.
     */
    static String element(String tag, String order, String[] defaults, String[] fields) {
        Map<String, String> values = new LinkedHashMap<String, String>();
        for (String name : order.split(" ")) {
            values.put(name, null);
        }
        List<String> all = new ArrayList<String>(Arrays.asList(defaults));
        all.addAll(Arrays.asList(fields));
        for (String field : all) {
            int eq = field.indexOf('=');
            values.put(field.substring(0, eq), field.substring(eq + 1));
        }
        StringBuilder xml = new StringBuilder("<" + tag + ">");
        for (Map.Entry<String, String> value : values.entrySet()) {
            if (value.getValue() != null && value.getValue().startsWith("<")) {
                xml.append(value.getValue());
            } else if (value.getValue() != null) {
                xml.append('<').append(value.getKey()).append('>').append(value.getValue())
                        .append("</").append(value.getKey()).append('>');
            }
        }
        return xml.append("</" + tag + ">\n").toString();
    }

    static String read(File file) throws Exception {
        return new String(Files.readAllBytes(file.toPath()), "UTF-8");
    }

    /** The program in this JVM, configured from this working directory, as a command sets it up. */
    GarnoNix program(String version) throws Exception {
        String userDir = System.getProperty("user.dir");
        System.setProperty("user.dir", workDir.getPath());
        try {
            GarnoNix garnoNix = new GarnoNix();
            garnoNix.setAccuposVersion(version);
            garnoNix.setDatabase(database.getPath());
            garnoNix.getConfiguration(false);
            java.lang.reflect.Field config = GarnoNix.class.getDeclaredField("config");
            config.setAccessible(true);
            config.set(garnoNix, new GarnoNixFrame(garnoNix.getVersion()));
            return garnoNix;
        } finally {
            System.setProperty("user.dir", userDir);
        }
    }

    /** Starts java GarnoNix.GarnoNix VERSION DATABASE COMMAND [more] in the working directory. */
    void start(String version, String command, String... more) throws Exception {
        List<String> line = new ArrayList<String>();
        line.add(new File(System.getProperty("java.home"), "bin/java").getPath());
        line.add("-cp");
        line.add(System.getProperty("java.class.path"));
        line.add("GarnoNix.GarnoNix");
        line.add(version);
        line.add(database.getPath());
        line.add(command);
        for (String arg : more) {
            line.add(arg);
        }
        process = new ProcessBuilder(line).directory(workDir).redirectErrorStream(true)
                .redirectOutput(new File(workDir, "out.txt")).start();
    }

    /** Waits for the program's exit and returns its status. */
    int exit() throws Exception {
        if (!process.waitFor(120, TimeUnit.SECONDS)) {
            process.destroyForcibly();
            fail("the program did not exit:\n" + read(new File(workDir, "out.txt")));
        }
        return process.exitValue();
    }

    /** Plays the adapter: waits for ApRequest.xml, answers with a file, removes the request. */
    String answer(String fileName, String xml) throws Exception {
        File request = new File(adapter, "ApRequest.xml");
        for (int i = 0; i < 1200 && !request.exists(); i++) {
            if (!process.isAlive()) {
                fail("the program ended without a request:\n" + read(new File(workDir, "out.txt")));
            }
            Thread.sleep(50);
        }
        if (!request.exists()) {
            process.destroyForcibly();
            fail("no ApRequest.xml:\n" + read(new File(workDir, "out.txt")));
        }
        Thread.sleep(200);
        String text = read(request);
        File part = new File(adapter, fileName + ".part");
        write(part, xml);
        assertTrue(part.renameTo(new File(adapter, fileName)));
        request.delete();
        return text;
    }

    /** The rows of a query on the database, each as "a|b|c". */
    List<String> rows(String sql) throws Exception {
        Connection con = DriverManager.getConnection("jdbc:ucanaccess://" + database.getAbsolutePath()
                + ";immediatelyReleaseResources=true");
        Statement stmt = con.createStatement();
        ResultSet rs = stmt.executeQuery(sql);
        ResultSetMetaData meta = rs.getMetaData();
        List<String> rows = new ArrayList<String>();
        while (rs.next()) {
            StringBuilder row = new StringBuilder();
            for (int i = 1; i <= meta.getColumnCount(); i++) {
                row.append(i > 1 ? "|" : "").append(rs.getObject(i));
            }
            rows.add(row.toString());
        }
        con.close();
        return rows;
    }
}

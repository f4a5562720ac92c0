package oracle.ias;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Properties;
import java.util.concurrent.Callable;

/**
 * The repository of stubs/odi-repository.sql on the PostgreSQL server that stubs/setup-postgres.sh
 * started, reached as the DBA of stubs/mrua.properties, and the hosts' runs on it.
 */
public final class TestRepository {

    /** The versions of the master, then of the two work repositories. */
    public static final String REPOSITORY_VERSIONS = "SELECT REP_VERSION FROM odi_master.SNP_LOC_REP"
            + " UNION ALL SELECT REP_VERSION FROM odi_work1.SNP_LOC_REPW UNION ALL SELECT REP_VERSION FROM odi_work2.SNP_LOC_REPW";

    public interface Host {
        void main(String[] args) throws Exception;
    }

    private TestRepository() {
    }

    /** Lays the repository down again, then runs the given statements on it. */
    public static void reset(String... statements) throws Exception {
        try (Connection conn = connectAsDba(); Statement stmt = conn.createStatement()) {
            stmt.execute(Files.readString(Path.of("stubs/odi-repository.sql")));
            for (String sql : statements) {
                stmt.execute(sql);
            }
        }
    }

    /** @return the rows of a query, one line each, columns separated by '|' */
    public static String query(String sql) throws SQLException, IOException {
        StringBuilder rows = new StringBuilder();
        try (Connection conn = connectAsDba(); Statement stmt = conn.createStatement();
                ResultSet rset = stmt.executeQuery(sql)) {
            while (rset.next()) {
                for (int i = 1; i <= rset.getMetaData().getColumnCount(); i++) {
                    rows.append(i > 1 ? "|" : "").append(rset.getString(i));
                }
                rows.append('\n');
            }
        }
        return rows.toString();
    }

    /** @return a copy of a stubs/ settings file with some settings replaced ("Name=value") */
    public static String settings(String file, String... overrides) throws IOException {
        Properties settings = load("stubs/" + file);
        for (String override : overrides) {
            String[] nameValue = override.split("=", 2);
            settings.setProperty(nameValue[0], nameValue[1]);
        }
        Path copy = Files.createTempFile("settings", ".properties");
        try (OutputStream out = new FileOutputStream(copy.toFile())) {
            settings.store(out, null);
        }
        return copy.toString();
    }

    /** @return what the host printed for a run on that settings file */
    public static String run(Host host, String settingsFile) throws Exception {
        return capture(() -> {
            host.main(new String[] { settingsFile });
            return null;
        });
    }

    /** @return what the work printed */
    public static String capture(Callable<?> work) throws Exception {
        PrintStream out = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        System.setOut(new PrintStream(printed, true));
        try {
            work.call();
        } finally {
            System.setOut(out);
        }
        out.print(printed);
        return printed.toString();
    }

    private static Connection connectAsDba() throws SQLException, IOException {
        Properties settings = load("stubs/mrua.properties");
        return DriverManager.getConnection("jdbc:postgresql:" + settings.getProperty("DBConnectString"),
                settings.getProperty("SYSUserName"), settings.getProperty("SYSPassword"));
    }

    private static Properties load(String file) throws IOException {
        Properties settings = new Properties();
        try (InputStream in = new FileInputStream(file)) {
            settings.load(in);
        }
        return settings;
    }
}

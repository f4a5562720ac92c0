package oracle.ias.mrua.plugin.odi;

import static oracle.ias.TestRepository.REPOSITORY_VERSIONS;
import static oracle.ias.TestRepository.query;
import static oracle.ias.TestRepository.reset;
import static oracle.ias.TestRepository.run;
import static oracle.ias.TestRepository.settings;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.sunopsis.repository.manager.RepositoryVersions;

import oracle.ias.mrua.MRUA;
import oracle.ias.mrua.MRUAProperties;
import oracle.odi.setup.TechnologyName;

/** The mrua plug-in's jobs, run by its host (MRUA.main) on the PostgreSQL repository. */
public class ODIPluginTest {

    /**
     * Adds work1's knowledge module texts and the registry's version and status to the three
     * repository versions. A before-and-after comparison can then catch a change to any of them.
     * VERSION || STATUS joins two columns into one, because UNION ALL needs the same column count
     * as the single-column selects.
     */
    private static final String REPOSITORY_STATE = REPOSITORY_VERSIONS
            + " UNION ALL SELECT KM_TXT FROM odi_work1.SNP_KM UNION ALL SELECT VERSION || STATUS FROM SCHEMA_VERSION_REGISTRY";

    /**
     * JUnit gives each test a new empty folder. runHost passes it as RepcaOracleHome, so knowledge
     * module exports land there, and one precheck case passes it as OracleHome.
     */
    @Rule
    public TemporaryFolder exportHome = new TemporaryFolder();

    @Before
    public void layDownRepository() throws Exception {
        // With no statements, reset only replays stubs/odi-repository.sql, so each test starts
        // from the same repository. Tests that need a broken repository call reset again with
        // extra statements, which replaces this state.
        reset();
    }

    /**
     * RepcaOracleHome goes first and the caller's overrides follow. settings() applies overrides
     * in order with setProperty, so a caller's override of the same key wins. For example,
     * runHost("ODIKMOption=false") passes {"RepcaOracleHome=<temp folder>", "ODIKMOption=false"}.
     */
    private String runHost(String... overrides) throws Exception {
        String[] all = new String[overrides.length + 1];
        all[0] = "RepcaOracleHome=" + exportHome.getRoot();
        System.arraycopy(overrides, 0, all, 1, overrides.length);
        return run(MRUA::main, settings("mrua.properties", all));
    }

    @Test
    public void hostPagesShowSupervisorCheckWorkRepositoriesAndSteps() throws Exception {
        // A wrong supervisor password does not stop the host from listing both work repositories,
        // but the precheck must then return 13.
        String out = runHost("ODISupervisorPassword=wrong");

        assertTrue(out.contains("isSupervisorUserValid: false\n"));
        assertTrue(out.contains("Work repository: WORKREP1\nSchema: odi_work1\n"
                + "Connect string: jdbc:postgresql://localhost:5432/odi?currentSchema=odi_work1\n"
                + "Work repository: WORKREP2\nSchema: odi_work2\n"
                + "Connect string: jdbc:postgresql://localhost:5432/odi?currentSchema=odi_work2\n"));
        assertTrue(out.contains("ERROR: ODI_INVALID_SUPERVISOR_CREDENTIALS_ERROR\n"));
        assertTrue(out.contains("doPrecheck: 13\n"));
        // With two work repositories, the default settings give 9 steps. Turning off both the
        // knowledge module and topology options gives 6, so together those options account for 3
        // of the steps.
        assertEquals(9, ODIPlugin.getNumberOfExtraSteps(2, new MRUAProperties(settings("mrua.properties"))));
        assertEquals(6, ODIPlugin.getNumberOfExtraSteps(2,
                new MRUAProperties(settings("mrua.properties", "ODIKMOption=false", "ODITopologyOption=false"))));
    }

    @Test
    public void precheckFailsWithTheKeyOfWhatIsWrong() throws Exception {
        // The temporary folder is empty, so pointing OracleHome at it is expected to give
        // ODI_KM_UPGRADE_NOT_AVAILABLE_ERROR.
        assertPrecheckFails("ERROR: ODI_KM_UPGRADE_NOT_AVAILABLE_ERROR\n", "OracleHome=" + exportHome.getRoot());

        // Connection 2 belongs to WORKREP2, as the expected log arguments show. A driver class
        // that cannot be loaded is logged at INCIDENT_ERROR.
        reset("UPDATE odi_master.SNP_CONNECT SET JAVA_DRIVER = 'org.example.MissingDriver' WHERE I_CONNECT = 2");
        assertPrecheckFails("INCIDENT_ERROR: ODI_BAD_DRIVER_ERROR [WORKREP2, org.example.MissingDriver]\n");

        reset("DELETE FROM odi_master.SNP_LOC_REP");
        assertPrecheckFails("ERROR: ODI_ISVALID_TARGET_MASTER_REP_ERROR\n");

        // With a master table dropped, a query fails inside the precheck. The expected line is
        // only a prefix, because the PSQLException message that follows comes from the driver.
        reset("DROP TABLE odi_master.SNP_MTXT_PART");
        assertPrecheckFails("doPrecheck called (java.lang.RuntimeException: org.postgresql.util.PSQLException");
    }

    /**
     * Every precheck failure must give 13 and print no doUpgrade line, because the host upgrades
     * only after a 0. It must also leave SCHEMA_VERSION_REGISTRY without rows, which query()
     * returns as "".
     */
    private void assertPrecheckFails(String logLine, String... overrides) throws Exception {
        String out = runHost(overrides);
        assertTrue(out.contains(logLine));
        assertTrue(out.contains("doPrecheck: 13\n"));
        assertFalse(out.contains("doUpgrade"));
        assertEquals("", query("SELECT * FROM SCHEMA_VERSION_REGISTRY"));
    }

    @Test
    public void upgradeBringsRepositoriesToCurrentAndRegistersThemValid() throws Exception {
        String out = runHost();

        assertTrue(out.contains("isSupervisorUserValid: true\n"));
        assertTrue(out.contains("doPrecheck: 0\n"));
        assertTrue(out.contains("NOTIFICATION: SCHEMA_VERSION_REGISTRY\n"));
        assertTrue(out.contains("doUpgrade: 0\n"));
        // 9/9 matches the total that the host set from getNumberOfExtraSteps for two work
        // repositories with both options on.
        assertTrue(out.contains("[9/9] step done\n"));
        assertTrue(out.contains("The master repository was upgraded.\nThe work repository WORKREP1 was upgraded.\n"
                + "The work repository WORKREP2 was upgraded.\n"));
        String current = RepositoryVersions.CURRENT;
        // The master and both work repositories must all be at CURRENT. The three rows are equal,
        // so their order does not matter.
        assertEquals(current + "\n" + current + "\n" + current + "\n", query(REPOSITORY_VERSIONS));
        assertEquals("ODI|ODI_ODI_MASTER|odi_master|11.1.1.7.0|VALID|Y\n",
                query("SELECT COMP_ID, MRC_NAME, OWNER, VERSION, STATUS, UPGRADED FROM SCHEMA_VERSION_REGISTRY"));
    }

    @Test
    public void topologyReimportRunsAsTheSupervisor() throws Exception {
        // Only the topology reimport is left on. It is expected to log its key with the
        // supervisor's name as the argument.
        String out = runHost("ODIKMOption=false");

        assertTrue(out.contains("INFO: TOPOLOGY_REFERENCE_DATA_REIMPORTED [SUPERVISOR]\n"));
        assertTrue(out.contains("The topology reference data was reimported.\n"));
        assertTrue(out.contains("The knowledge module replacement was not selected.\n"));
    }

    @Test
    public void knowledgeModulesOfTheDesignRepositoryAreExportedAndReplaced() throws Exception {
        // Only the knowledge module replacement is left on.
        String out = runHost("ODITopologyOption=false");

        assertTrue(out.contains("doUpgrade: 0\n"));
        assertTrue(out.contains("The topology reimport was not selected.\n"));
        // Exports go under RepcaOracleHome/odi/KM10g/ into one subfolder whose name is not fixed.
        // The test therefore takes it from listFiles and checks that one run made exactly one.
        File[] exports = new File(exportHome.getRoot(), "odi/KM10g").listFiles();
        assertEquals(1, exports.length);
        File work1 = new File(exports[0], "WORKREP1");
        // Global knowledge modules are exported as files at the top level, and project ones into a
        // folder per project (DEMO, SALES).
        assertEquals("[DEMO, KM_LKM File to Oracle (SQLLDR).xml, SALES]", List.of(work1.list()).stream().sorted().toList().toString());
        // The exported file still holds the text from before the replacement.
        assertTrue(Files.readString(new File(work1, "DEMO/KM_IKM SQL to Teradata (TTU).xml").toPath()).contains("previous"));
        // The SALES module is exported even though its replacement fails (see below). WORKREP2
        // gets no export folder.
        assertTrue(new File(work1, "SALES/KM_LKM File to Sybase IQ (LOAD TABLE).xml").exists());
        assertFalse(new File(exports[0], "WORKREP2").exists());
        assertTrue(out.contains("The knowledge modules of the work repository WORKREP1 were exported to "
                + exportHome.getRoot() + "/odi/KM10g/" + exports[0].getName() + "/WORKREP1/ before they were replaced.\n"));
        assertTrue(out.contains("The knowledge module LKM File to Sybase IQ (LOAD TABLE) could not be replaced;"));
        assertTrue(out.contains("Global knowledge modules replaced in the work repository WORKREP1:\n- LKM File to Oracle (SQLLDR)\n"));
        assertTrue(out.contains("Knowledge modules replaced in the work repository WORKREP1, project DEMO:\n- IKM SQL to Teradata (TTU)\n"));
        // The CASE turns each module's text into reference or previous by its release attribute.
        // Modules 1 and 2 are replaced, while modules 3 and 4 keep their previous text.
        assertEquals("1|reference\n2|reference\n3|previous\n4|previous\n", query("SELECT I_KM,"
                + " CASE WHEN KM_TXT LIKE '%release=\"reference\"%' THEN 'reference' ELSE 'previous' END FROM odi_work1.SNP_KM ORDER BY I_KM"));
    }

    @Test
    public void secondRunFindsTheRepositoryUpgradedAndChangesNothing() throws Exception {
        // The first run only upgrades the repositories. The snapshot taken after it is the state
        // that the second run must leave alone.
        runHost("ODIKMOption=false", "ODITopologyOption=false");
        String upgraded = query(REPOSITORY_STATE);

        String out = runHost();

        // The precheck gives 1 (already upgraded), so the host skips doUpgrade. The state stays
        // equal even though both options are on for this run.
        assertTrue(out.contains("doPrecheck: 1\n"));
        assertFalse(out.contains("doUpgrade"));
        assertEquals(upgraded, query(REPOSITORY_STATE));
    }

    @Test
    public void failedWorkRepositoryUpgradeFailsTheRunBeforeTheRegistryIsValid() throws Exception {
        // WORKREP2's own version row is removed, so its upgrade fails after the master's.
        reset("DELETE FROM odi_work2.SNP_LOC_REPW");

        String out = runHost();

        assertTrue(out.contains("ERROR: ODI_PSA_WORK_REPOSITORY_UPGRADE_FINISHED_INV_ERROR"));
        assertTrue(out.contains("doUpgrade: 13\n"));
        assertFalse(out.contains("The topology reference data was reimported."));
        // The registry entry stays UPGRADING. The topology reimport did not run after the failed
        // work repository.
        assertEquals("UPGRADING\n", query("SELECT STATUS FROM SCHEMA_VERSION_REGISTRY"));
    }

    @Test
    public void workRepositoryUrlsComeFromTheFullTextFrom04_03_03_02() throws Exception {
        reset("UPDATE odi_master.SNP_LOC_REP SET REP_VERSION = '04.03.03.02'", "DELETE FROM odi_master.SNP_MTXT_PART");
        MRUAProperties settings = new MRUAProperties(settings("mrua.properties"));

        List<String> info = ODIPlugin.getWorkRepositoryInfo(settings.getCmdEnv().getOdiTargetDBConnection(), "odi_master");

        assertEquals(2, info.size());
        assertTrue(info.get(0).endsWith("Connect string: jdbc:postgresql://localhost:5432/odi?currentSchema=odi_work1"));
    }

    @Test
    public void versionsCompareOnTheirCommonPartsWithEmptyPartsAsZero() {
        assertTrue(ODIPlugin.isBefore("04.02.09", "04.03"));
        assertFalse(ODIPlugin.isBefore("04.03", "04.03.01.01"));
        assertFalse(ODIPlugin.isBefore("04.03.01.01", "04.03"));
        assertTrue(ODIPlugin.isBefore("4..1", "4.0.2"));
        assertFalse(ODIPlugin.isBefore("4..2", "4.0.2"));
    }

    @Test
    public void technologyOfDb2DependsOnTheProductNameAndUnknownTypesHaveNone() throws Exception {
        // A DB2 target with an AS/400 product name gives IBM_DB2_400. The URL is the connect
        // string after "jdbc:weblogic:db2:".
        MRUAProperties db2 = new MRUAProperties(settings("mrua.properties", "TargetType=DB2",
                "TargetDatabaseProductName=db2/as400 V7R4", "TargetConnectString=//db2host:446/ODI"));
        ODIPlugin plugin = new ODIPlugin("ODI", "ODI", "ODI", "INFO", db2);

        ODITechnology technology = plugin.getODITechnology(db2);
        assertEquals(TechnologyName.IBM_DB2_400, technology.getTechnologyName());
        assertEquals("jdbc:weblogic:db2://db2host:446/ODI", technology.getJdbcUrl());
        // getODITechnology reads the settings again on each call, so changing the product name
        // switches the result to IBM_DB2_UDB. An unknown TargetType gives null.
        db2.setProperty("TargetDatabaseProductName", "DB2/LINUXX8664");
        assertEquals(TechnologyName.IBM_DB2_UDB, plugin.getODITechnology(db2).getTechnologyName());
        db2.setProperty("TargetType", "Informix");
        assertNull(plugin.getODITechnology(db2));
    }
}

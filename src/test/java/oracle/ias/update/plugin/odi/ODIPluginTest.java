package oracle.ias.update.plugin.odi;

import static oracle.ias.TestRepository.capture;
import static oracle.ias.TestRepository.REPOSITORY_VERSIONS;
import static oracle.ias.TestRepository.query;
import static oracle.ias.TestRepository.reset;
import static oracle.ias.TestRepository.run;
import static oracle.ias.TestRepository.settings;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;

import com.sunopsis.repository.manager.RepositoryVersions;

import oracle.ias.update.plan.PlanStep;
import oracle.ias.update.plugin.UpgradePlugin.PluginStatus;

/** The update plug-in's jobs, run by its host (PlanStep.main) on the PostgreSQL repository. */
public class ODIPluginTest {

    /**
     * COMP_ID, VERSION and STATUS are joined into one column so the registry row fits the
     * single-column UNION ALL.
     */
    private static final String REPOSITORY_STATE = REPOSITORY_VERSIONS
            + " UNION ALL SELECT COMP_ID || VERSION || STATUS FROM SCHEMA_VERSION_REGISTRY";

    @Before
    public void layDownRepository() throws Exception {
        reset();
    }

    /**
     * The status assertion runs inside the captured work. A mismatch still fails the test, after
     * capture's finally has restored System.out. The return value is the printed log.
     */
    private static String examine(PluginStatus expected) throws Exception {
        ODIPlugin plugin = new ODIPlugin(new PlanStep(settings("update.properties")));
        return capture(() -> {
            assertEquals(expected, plugin.examine());
            return null;
        });
    }

    @Test
    public void examineAcceptsTheRepositoryOfTheEarlierReleaseAlone() throws Exception {
        examine(PluginStatus.SUCCESS);

        // A master older than the accepted release is rejected, with its version as the argument.
        reset("UPDATE odi_master.SNP_LOC_REP SET REP_VERSION = '04.02.01.01'");
        assertTrue(examine(PluginStatus.FAILURE).contains("ERROR: ODI_PSA_NOT111130_ERROR [04.02.01.01]\n"));

        // A newer master is rejected as well, with the master schema's name as the argument.
        reset("UPDATE odi_master.SNP_LOC_REP SET REP_VERSION = '04.03.03.08'");
        assertTrue(examine(PluginStatus.FAILURE).contains("ERROR: ODI_PSA_111150_ERROR [odi_master]\n"));

        reset("DELETE FROM odi_master.SNP_LOC_REP");
        assertTrue(examine(PluginStatus.FAILURE).contains("ERROR: ODI_ISVALID_TARGET_MASTER_REP_ERROR\n"));

        // Connection 1 belongs to WORKREP1, as the expected log arguments show.
        reset("UPDATE odi_master.SNP_CONNECT SET JAVA_DRIVER = 'org.example.MissingDriver' WHERE I_CONNECT = 1");
        assertTrue(examine(PluginStatus.FAILURE).contains("ERROR: ODI_BAD_DRIVER_ERROR [WORKREP1, org.example.MissingDriver]\n"));

        // Here only the FAILURE status is checked.
        reset("DROP TABLE odi_master.SNP_MTXT_PART");
        examine(PluginStatus.FAILURE);
    }

    @Test
    public void upgradeCreatesTheRegistryAndLeavesTheEntryValid() throws Exception {
        // Without the registry table, the upgrade must create it.
        reset("DROP TABLE SCHEMA_VERSION_REGISTRY");

        String out = run(PlanStep::main, settings("update.properties"));

        assertTrue(out.contains("examine: SUCCESS\n"));
        assertTrue(out.contains("upgrade: SUCCESS\n"));
        // Each Progress line is reduced to its digits, so "Progress: 50%" becomes 50. The run must
        // report exactly these six values, in this order.
        assertEquals("10 20 50 70 90 100", String.join(" ", out.lines().filter(line -> line.startsWith("Progress: "))
                .map(line -> line.replaceAll("\\D", "")).toList()));
        assertTrue(out.contains("NOTIFICATION: ODI_PSA_WORK_REPOSITORY_UPGRADE_RESULTS\n"));
        assertTrue(out.contains("NOTIFICATION: ODI_PSA_WORK_REPOSITORY_UPGRADE_FINISHED_SUC [WORKREP2]\n"));
        String current = RepositoryVersions.CURRENT;
        assertEquals(current + "\n" + current + "\n" + current + "\nODI11.1.1.9.0VALID\n", query(REPOSITORY_STATE));
        // PostgreSQL's has_table_privilege returns a boolean, which getString gives as "t". The
        // master schema must be able to read the registry that the upgrade created.
        assertEquals("t\n", query("SELECT has_table_privilege('odi_master', 'schema_version_registry', 'SELECT')"));
    }

    @Test
    public void failedWorkRepositoryUpgradeLeavesTheEntryNotValid() throws Exception {
        // With a wrong password on WORKREP2's connection, its upgrade fails to connect. The run
        // stops short of 100% and leaves the entry UPGRADING.
        reset("UPDATE odi_master.SNP_CONNECT SET PASS = 'wrong' WHERE I_CONNECT = 2");

        String out = run(PlanStep::main, settings("update.properties"));

        assertTrue(out.contains("ERROR: ODI_PSA_WORK_REPOSITORY_UPGRADE_FINISHED_CON_ERROR"));
        assertTrue(out.contains("upgrade: FAILURE\n"));
        assertFalse(out.contains("Progress: 100%"));
        assertEquals("UPGRADING\n", query("SELECT STATUS FROM SCHEMA_VERSION_REGISTRY"));
    }

    @Test
    public void secondRunFindsTheRepositoryUpgradedAndChangesNothing() throws Exception {
        run(PlanStep::main, settings("update.properties"));
        String upgraded = query(REPOSITORY_STATE);

        String out = run(PlanStep::main, settings("update.properties"));

        assertTrue(out.contains("NOTIFICATION: ODI_PSA_REPOSITORY_UPGRADED [11.1.1.9.0]\n"));
        // examine reports ALREADY_UPGRADED, so main never calls upgrade. The repository versions
        // and the registry entry stay as the first run left them.
        assertTrue(out.contains("examine: ALREADY_UPGRADED\n"));
        assertFalse(out.contains("upgrade:"));
        assertEquals(upgraded, query(REPOSITORY_STATE));
    }
}

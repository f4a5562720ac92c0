/*
 * Upgrades an ODI master repository and its work repositories as an upgrade-framework plugin, and
 * records the progress in the schema version registry. doUpgrade first runs doPrecheck, which
 * resolves the MRC namespace and checks the target technology, the master repository table, the
 * supervisor credentials, the KM reference folder and each work repository's JDBC driver. It then
 * drives the ODI repository upgrade service through a callback that writes the shared fields
 * m_status and m_postUpgradeText. After that it can reimport topology reference data and replace a
 * fixed list of knowledge modules, and finally it marks the registry entry upgraded and valid.
 * Results travel as int codes that checkStatus turns into exceptions, so any stage can stop the
 * rest; static helpers read repository rows over plain JDBC and compare dotted version strings.
 */
package oracle.ias.mrua.plugin.odi;

import com.sunopsis.repository.manager.RepositoryManager;
import com.sunopsis.repository.manager.RepositoryVersions;

import java.io.File;
import java.io.IOException;
import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import oracle.core.ojdl.logging.ODLLevel;
import oracle.ias.mrua.MRUA;
import oracle.ias.mrua.MRUAProperties;
import oracle.ias.mrua.ResourceBundleManager;
import oracle.ias.mrua.plugin.BasePlugin;
import oracle.ias.mrua.plugin.odi.exception.AlreadyUpgradedException;
import oracle.ias.mrua.plugin.odi.exception.ErrorUpgradingException;
import oracle.ias.upgrade.Environment;
import oracle.ias.upgrade.UpgradeProgress;
import oracle.ias.upgrade.UserNamePassword;
import oracle.ias.version.SchemaVersion;
import oracle.odi.core.OdiInstance;
import oracle.odi.core.config.MasterRepositoryDbInfo;
import oracle.odi.core.config.OdiInstanceConfig;
import oracle.odi.core.config.WorkRepositoryDbInfo;
import oracle.odi.core.persistence.transaction.ITransactionStatus;
import oracle.odi.core.persistence.transaction.support.ITransactionCallback;
import oracle.odi.core.persistence.transaction.support.TransactionTemplate;
import oracle.odi.core.security.Authentication;
import oracle.odi.domain.project.OdiKM;
import oracle.odi.domain.project.finder.IOdiKMFinder;
import oracle.odi.domain.topology.OdiWorkRepositoryInfo;
import oracle.odi.domain.topology.finder.IOdiWorkRepositoryInfoFinder;
import oracle.odi.impexp.EncodingOptions;
import oracle.odi.impexp.IExportService;
import oracle.odi.impexp.IImportService;
import oracle.odi.impexp.support.ExportServiceImpl;
import oracle.odi.impexp.support.ImportServiceImpl;
import oracle.odi.setup.IRepositoryUpgradeCallback;
import oracle.odi.setup.IRepositoryUpgradeService;
import oracle.odi.setup.JdbcProperties;
import oracle.odi.setup.RepositoryUpgradeServiceImpl;
import oracle.odi.setup.TechnologyName;
import oracle.odi.setup.restricted.RepositorySetupUtil;
import oracle.odi.setup.support.SchemaVersionUtil;

/**
 * Per-run state lives in instance fields that doUpgrade initialises before any callback or
 * transaction uses them, so the anonymous callbacks below need doUpgrade to have set
 * upgradeProgress and m_postUpgradeText first.
 */
public class ODIPlugin extends BasePlugin {

    /**
     * Taken from the command environment at the start of doUpgrade and stays null until then; the
     * upgrade callbacks, the topology step and the KM loop each advance it by one step.
     */
    UpgradeProgress   upgradeProgress = null;
    UserNamePassword  m_userNamePasswordEntry = null;

    /**
     * A fresh buffer is made on each doUpgrade call; it gathers the user-facing result lines and
     * is handed to the command environment only when the whole upgrade reaches its end without an
     * exception.
     */
    StringBuffer  m_postUpgradeText = null;

    /**
     * Captured once at construction and never advanced, so every KM export path that this instance
     * builds carries the same timestamp and all work repositories of one run share one expdir
     * folder.
     */
    private Calendar m_cal = Calendar.getInstance();
    private SimpleDateFormat m_sdf = new SimpleDateFormat(DATE_FORMAT);

	public static final String WORKREP_QUERY = "SELECT REP_NAME FROM SNP_REM_REP";
	private static final String DATE_FORMAT   = "yyy-MM-dd_HH-mm-ss";
    /**
     * Written between registry rows when printSchemaVersionInformation logs the registry table.
     */
    private static final String SVR_DELIMITER = "-----";

	/**
	 * Exact KM names looked up in every non-runtime work repository during KM replacement; each
	 * name also forms the reference file name KM_<name>.xml that getKMImportPath returns.
	 */
	private static String[] KMS = { "LKM File to Oracle (EXTERNAL TABLE)", 
									"LKM File to Netezza (EXTERNAL TABLE)", 
									"LKM File to Oracle (SQLLDR)", 
									"LKM File to DB2 UDB (LOAD)", 
									"LKM SQL to Teradata (TTU)", 
									"IKM SQL to Teradata (TTU)",
									"LKM File to Teradata (TTU)",
									"IKM File to Teradata (TTU)", 
									"IKM Teradata to File (TTU)", 
									"LKM File to Sybase IQ (LOAD TABLE)" };
	
	/**
	 * Shared failure flag, because locals written inside the anonymous callbacks would have to be
	 * final. Callbacks set it to 13 on failure. It is reset to 0 before the repository upgrade and
	 * copied from status before the topology and KM steps.
	 */
	private int m_status = 0;

	static {
		// suppress messages from org.springframework
		Logger springLogger = Logger.getLogger("org.springframework");
		// Runs once when the class is loaded and silences the Spring logger for the whole JVM, not
		// just for this plugin.
		springLogger.setLevel(Level.OFF);
	}

	/**
	 * Matched as a substring of upper-cased database product names in getODITechnology to tell DB2
	 * for AS/400 from DB2 UDB.
	 */
	public final static String DB2_AS400_TYPE = "DB2/AS400";

	/**
	 * getWorkRepositories reads the work repository JDBC URL from ordered text parts for masters
	 * at or above this version.
	 */
	public final static String REPOSITORY_VERSION = "04.02.01.01";
	/**
	 * Masters at or above this version have the work repository JDBC URL read from the single
	 * full-text column instead.
	 */
	public final static String REPOSITORY_VERSION1 = "04.03.03.02";
	/**
	 * getMasterConnection treats a master repository at or above this version as an 11g
	 * repository.
	 */
	public final static String REPOSITORY_VERSION_11G = "04.03.01.01";
	public final static String REPOSITORY_VERSION_11G111130 = "04.03.02.04"; 

	/**
	 * Resolved by reflection when the class initialises; getMasterConnection treats an 11g master
	 * at or above this value as already upgraded.
	 */
	public final static String REPOSITORY_VERSION_11G_CURRENT = getCurrentRepositoryVersion();

	public final static String SCHEMA_VERSION111130    = "11.1.1.3.0";
	
	public final static String versionErr              = ResourceBundleManager.getFrameworkString("VERSION_ERR");

	
    public ODIPlugin(String pluginName, String displayName, String pluginType,
                           String logLevel, MRUAProperties env)  {

        super(pluginName, displayName, pluginType, logLevel, env);
    }    

    /**
     * Returns 0 when every check passes, 1 when the registry and master version show the component
     * is already upgraded, and 13 on any failure. As a side effect it stores the resolved MRC name
     * in the inherited m_env, and doUpgrade relies on this method to validate everything before it
     * writes anything.
     */
    @Override
    public int doPrecheck(MRUAProperties env) {
    	int status = 0;

    	String compID = "ODI"; 

    	// Get the environment from the MRUAProperties
    	Environment m_cmdEnv = env.getCmdEnv();    
       
		String msg = "\n--------- ODIPlugin.doPrecheck called";

		m_logger.log(ODLLevel.NOTIFICATION, msg);

    	try {

			String type = m_cmdEnv.getTargetType();
			String connectString = env.getDBConnectString();
			// SchemaVersion
			SchemaVersion sver = new SchemaVersion(env.getSYSUserName(), env.getSYSPassword(), connectString, type);
			// get the MRCName's namespace. If there is no entry then generate it from the ODI target user.
			String mrcName = "";
			// The ODI target user name comes from the inherited m_env here; if the registry lookup
			// throws for any reason, a generated unique MRC name is used instead.
			try {
				mrcName = sver.getMrcNameForSchema(m_env.getOdiTargetUserName());
			} catch (Exception e) {
				mrcName = SchemaVersionUtil.generateUniqueOdiMrcName(m_env.getOdiTargetUserName());
			}
			
			// put target MRC
			m_env.putTargetMrc(mrcName);
			
			sver.setMRCNamespace(mrcName);
			// Two empty strings select the default MR namespace.
			sver.setMRNamespace("", ""); //use default namespace


			// The configuration is logged before any check can fail, so the log holds the inputs
			// even for a precheck that ends with 13.
			printConfiguration(env);
    		
    		// DEFAULTS if they weren't user specified.
    		if(null == type)
    			type = "Oracle";

            // The master repository connection belongs to the command environment and is not
            // closed here; the later checks and the work repository scan all reuse it.
            Connection sysConn = m_cmdEnv.getOdiTargetDBConnection();

			String technologyType = env.getTargetType();

			// A null result means the target type string is not one of those that getODITechnology
			// maps.
			ODITechnology odiTechnology = getODITechnology(env);
			
			// make sure the target technology is supported
			if (odiTechnology == null) {
				m_logger.log(ODLLevel.ERROR, "ODI_UNKNOWN_TECHNOLOGY_ERROR");
				throw new ErrorUpgradingException();
			}
			
			// The master counts as valid only when SNP_LOC_REP can be read and has at least one
			// row.
			if (!isMasterRepositoryValid(sysConn)) {
				m_logger.log(ODLLevel.ERROR, "ODI_ISVALID_TARGET_MASTER_REP_ERROR");
				throw new ErrorUpgradingException();
			}

			// Null here means the master version row could not be read, even though the table
			// check above passed.
			ODIConnection odiConnection = getMasterConnection(sysConn);
			
			if (odiConnection == null) {
				m_logger.log(ODLLevel.ERROR, "ODI_ISVALID_TARGET_MASTER_REP_ERROR");
				throw new ErrorUpgradingException();
			}
			
			// connection used to print the schema version registry
			Connection registryCon = MRUA.testCustomerDatabaseConnection(
					technologyType,
					env.getSYSUserName(), 
					env.getSYSPassword(), 
					connectString, true);

			printSchemaVersionInformation(registryCon, sver.getRegistryTableName());
			
			if (registryCon != null) {
				registryCon.close();
			}
			
			// The component counts as already upgraded only when the registry says 11.1.1.7.0 and
			// VALID and the master is either not 11g or already at the current version. An 11g
			// master below the current version goes on to the remaining checks despite a VALID
			// entry.
			if(sver.hasRegistryEntry(compID))
			{
				String versionString = sver.getVersionFromRegistry(compID);  
				String statusString = sver.getStatusFromRegistry(compID);
				if(	versionString.equals("11.1.1.7.0") && 
					statusString.equals("VALID")){

					// version && status is ok, check if no 11g or 11g upgraded
					if (!odiConnection.is11g() || odiConnection.is11gUpgraded()) {

						// this component has already been upgraded, inform
						// the user and be done
						throw new AlreadyUpgradedException();
					}
				}
			}

			// A null supervisor password makes toCharArray throw below, and the generic catch
			// turns that into status 13.
			String odiUser = m_cmdEnv.getOdiSupervisorUserName();
			String odiPassword = m_cmdEnv.getOdiSupervisorPassword();

			// check the supervisor credentials
			if (!RepositorySetupUtil.checkUserIsSupervisorOnPreviousRepository(sysConn, odiUser, odiPassword.toCharArray())) {
				m_logger.log(ODLLevel.ERROR, "ODI_INVALID_SUPERVISOR_CREDENTIALS_ERROR");
				throw new ErrorUpgradingException();
			} else {
				m_logger.log(ODLLevel.NOTIFICATION, "ODI_SUPERVISOR_VALID");
			}			
			
			// Check if the KMs xml exists 
			if (m_cmdEnv.isOdiKmOption()) {
				try {
					getKMImportPath(m_cmdEnv.getOracleHome(), "");
				} catch (Exception e) {
					m_logger.log(ODLLevel.ERROR, "ODI_KM_UPGRADE_NOT_AVAILABLE_ERROR");
					throw new ErrorUpgradingException();
				}
			}
						
			status = 0;
			
       		// A SQL failure in the scan surfaces as a RuntimeException and ends as status 13
       		// through the generic catch.
       		List<ODIWorkRep> targetRepoNames = getWorkRepositories(sysConn);
			
       		// Each work repository's JDBC driver must load through this plugin's class loader; the
       		// first one that fails aborts the precheck with 13.
       		for (ODIWorkRep workRep : targetRepoNames) {
				isWorkRepositoryValid(workRep);
			}
       		
       		checkStatus(status);
       		
        } catch (AlreadyUpgradedException e) {
        	
        	// need to inform the user that this component has already
        	// been upgraded and do nothing else.
            status = 1;
            
        } catch (ErrorUpgradingException e) {
            // Known failures are logged at the point where they are thrown, so only the code is
            // set here.
            status = 13;
        } catch (Exception e) {
			// Unexpected exceptions are logged as incidents together with the start message, so
			// the log shows which phase failed.
			m_logger.log(ODLLevel.INCIDENT_ERROR, msg, e);
			status = 13;
        }
        
        msg = "--------- ODIPlugin.doPrecheck finished\n";
        
        m_logger.log(ODLLevel.NOTIFICATION,msg);
        
        return status;
    }

    /**
     * Returns the same codes as doPrecheck. The order is: precheck, registry entry, library logger
     * routing, master and work repository upgrade, then the optional topology reimport and KM
     * replacement, and last the registry marked upgraded and valid. The progress bar steps it
     * advances are those that getNumberOfExtraSteps counts.
     */
    @Override
    public int doUpgrade(MRUAProperties env) {
        int status = 0;
        
        // Get the environment from the MRUAProperties
    	Environment m_cmdEnv = env.getCmdEnv();    
    	
    	// get the progress bar
    	upgradeProgress = m_cmdEnv.getUpgradeProgress();
	    	
    	// Initialize the post upgrade text
    	m_postUpgradeText = new StringBuffer();
    	
        String msg = "\n--------- ODIPlugin.doUpgrade called";

        // Log a message
		m_logger.log(ODLLevel.NOTIFICATION,msg);
             
        // Do the upgrade here.
        String compID = "ODI"; 
        String compName = "Odi Master Repository";
        
        try{
             
        	// checkStatus turns a precheck 1 into AlreadyUpgradedException and a 13 into
        	// ErrorUpgradingException, so nothing below runs unless the precheck returned 0.
        	status = doPrecheck(env);
        	
        	checkStatus(status);
    		
    		String versionString = "";
    		String statusString = "";
    		
    		String connectString = env.getDBConnectString();
           
    		String mrcName = "";   		
            // Initialize a schema version object
    		// use the type if given to let know really
    		// where to search for the information
			String type = m_cmdEnv.getTargetType();
			
				// DEFAULTS if they weren't user specified.
				if(null == type)
					type = "Oracle";
			
			// A second SchemaVersion object. The MRC name is resolved as in doPrecheck, but this
			// time the user name is read from the env parameter.
			SchemaVersion sver = new SchemaVersion(	env.getSYSUserName(), 
													env.getSYSPassword(), 
													connectString, type);
			// get the MRCName's namespace. If there is no entry then generate it from the ODI target user.
			String odiTargetUserName = null;
			
				odiTargetUserName = env.getOdiTargetUserName();
			
			try {
				mrcName = sver.getMrcNameForSchema(odiTargetUserName);
			} catch (Exception e) {
				mrcName = SchemaVersionUtil.generateUniqueOdiMrcName(odiTargetUserName);
			}

			env.putTargetMrc(mrcName); // put it in the environment
			sver.setMRCNamespace(mrcName);
			sver.setMRNamespace("", ""); //use default namespace
						
			Connection sysConn = m_cmdEnv.getOdiTargetDBConnection();
			
			ODIConnection masterConnection = getMasterConnection(sysConn);

			if (masterConnection == null) {
				// In patch mode the error names the target user, so the log identifies which
				// schema lacks a readable master.
				if (m_cmdEnv.isPatchMode()) {
					m_logger.log(ODLLevel.ERROR, "ODI_PSA_ISVALID_MASTER_REP_ERROR", new Object[]{env.getTargetUserName()});
				} else {
					m_logger.log(ODLLevel.ERROR, "ODI_ISVALID_TARGET_MASTER_REP_ERROR");
				}
				throw new ErrorUpgradingException();				
			}
			
			// A missing registry entry is created as 11.1.1.7.0 with status LOADED, so the version
			// and status reads below find a row.
			if(false == sver.hasRegistryEntry(compID))
			{
				// no registry entry set status to loading and set version
				sver.createRegistryEntry(	compID, 
						 					compName, 
						 					sver.getMRCNamespace(),
						 					sver.getMRNamespace(), 
						 					sver.getMRType(), 
						 					odiTargetUserName, 
						 					"11.1.1.7.0",  
						 					"LOADED");
	        }
			
			
			// route the library loggers through the plugin logger
			Logger orgLogger = Logger.getLogger("org");
			// Sends records from the "org", "org.eclipse.persistence" and "oracle.odi" loggers to
			// the plugin logger's handlers; these settings are global to the JVM and stay in place
			// after doUpgrade returns.
			orgLogger.setParent(m_logger);
			orgLogger.setUseParentHandlers(true);
	     
			Logger eclipseLogger = Logger.getLogger("org.eclipse.persistence");
			eclipseLogger.setParent(m_logger);
			eclipseLogger.setUseParentHandlers(true);
			
			Logger odiLogger = Logger.getLogger("oracle.odi");
			odiLogger.setParent(m_logger);
			odiLogger.setUseParentHandlers(true);
			
			// Check if it is already upgraded
			versionString = sver.getVersionFromRegistry(compID);  
    		statusString = sver.getStatusFromRegistry(compID);
			
			// The already-upgraded test is the same as in doPrecheck. It is run again here against
			// the registry entry that may just have been created.
			if( versionString.equals("11.1.1.7.0") && 
				statusString.equals("VALID")){

				if (!masterConnection.is11g() || masterConnection.is11gUpgraded()) {
					// this component has already been upgraded, inform
					// the user and be done
					
					// Add a little sleep to allow for the popup to display
					Thread.sleep(500);
					
			    	// Skip the updatable status and messages
			    	upgradeProgress.incCurrentCount();

					// The three sleeps and increments in this branch move the bar past the
					// upgradeable, upgrading and upgraded steps before status 1 is returned, so
					// the bar still finishes.
					Thread.sleep(500);
					
			    	// Skip the upgrading status and messages
			    	upgradeProgress.incCurrentCount();

					Thread.sleep(500);

					// Skip the upgraded status and messages
			    	upgradeProgress.incCurrentCount();

					throw new AlreadyUpgradedException();
				}
			}

			// The URL and driver from the environment are only starting values; after the
			// technology check they are replaced by the ones getODITechnology builds, while the
			// user and password come from the command environment.
			String masterRepositoryJdbcUrl = env.getTargetConnectString();
			String masterRepositoryJdbcDriver = env.getTargetDriverName();
			String masterRepositoryJdbcUser = m_cmdEnv.getOdiTargetUserName();
			String masterRepositoryJdbcPassword = m_cmdEnv.getOdiTargetPassword();
			
			/*** Set the status ***/
	    	
	    	// Upgrading status
			upgradeProgress.statusUpgrading();

			// set the component status
			sver.setComponentUpgrading(compID, masterRepositoryJdbcUser);
			
			// add a little sleep to let know that we are doing something
			Thread.sleep(1000);
			
			// increment the progress bar
			upgradeProgress.incCurrentCount();
			
			// The supervisor credentials are used later to authenticate the OdiInstance sessions
			// for the topology and KM steps.
			String odiUser = m_cmdEnv.getOdiSupervisorUserName();
			String odiPassword = m_cmdEnv.getOdiSupervisorPassword();
			
			// resolve the technology of the target
			ODITechnology odiTechnology = getODITechnology(env);
			
			// make sure the target technology is supported
			if (odiTechnology == null) {
				m_logger.log(ODLLevel.ERROR, "ODI_UNKNOWN_TECHNOLOGY_ERROR");
				throw new ErrorUpgradingException();
			}
			
			// use the jdbc url and driver of the technology
			masterRepositoryJdbcUrl = odiTechnology.getJdbcUrl();
			// For example, an Oracle target with connect string "myhost:1521/svc" yields the URL
			// "jdbc:oracle:thin:@myhost:1521/svc" and the driver oracle.jdbc.OracleDriver.
			masterRepositoryJdbcDriver = odiTechnology.getJdbcDriver();
			
			// Set the JDBC properties for the master repository
			JdbcProperties masterProperties = new JdbcProperties(masterRepositoryJdbcUrl, masterRepositoryJdbcDriver, masterRepositoryJdbcUser, masterRepositoryJdbcPassword.toCharArray());
			
			// Get the repository upgrade service.
			IRepositoryUpgradeService repositoryUpgradeService = new RepositoryUpgradeServiceImpl();

			// Declared final so the anonymous callback can write to it; the insertion order keeps
			// the results in the order the repositories finished, and each value is a message key
			// that is logged with the repository name.
			final Map<String,String> workRepositories = new LinkedHashMap<String,String>();

			// Cleared before the upgrade so that only failures reported by these callbacks count
			// at the checkStatus after the call.
			m_status = 0;
			
			// set up a callback to print diagnostics for each work repository processed
			repositoryUpgradeService.upgradeRepositories(masterProperties, new IRepositoryUpgradeCallback() {
						
						@Override
						public void masterRepositoryUpgradeStarted() {
							// the upgrade of the master repository is started
							m_logger.log(ODLLevel.NOTIFICATION, "ODI_TARGET_MASTER_UPGRADE_STARTED");

							// Tell the progress bar that we are upgrading the master repository
					        upgradeProgress.setCurrentItemName(ResourceBundleManager.getPluginsString("ODI_MASTER_REP_UPGRADING"));

						}
						
						@Override
						public void masterRepositoryUpgradeFinished(UpgradeStatus upgradestatus, Throwable throwable) {
							// the upgrade of the master repository is finished
							switch( upgradestatus ){
								// Only the two success outcomes add a line to the post-upgrade
								// text; the failure outcomes are logged and set m_status to 13
								// without throwing, so they surface only after upgradeRepositories
								// returns.
								case UPGRADED_SUCCESFULLY:
									m_logger.log(ODLLevel.NOTIFICATION, "ODI_TARGET_MASTER_UPGRADE_UPGRADED");
									m_postUpgradeText.append(ResourceBundleManager.getPluginsString("ODI_TARGET_MASTER_UPGRADE_UPGRADED") + "\n");
									break;
								case ALREADY_UPTODATE:
									m_logger.log(ODLLevel.NOTIFICATION, "ODI_PSA_MASTER_REPOSITORY_UPGRADE_FINISHED_UPD");
									m_postUpgradeText.append(ResourceBundleManager.getPluginsString("ODI_PSA_MASTER_REPOSITORY_UPGRADE_FINISHED_UPD") + "\n");
									break;
								case CANNOT_CONNECT:
									m_logger.log(ODLLevel.ERROR, "ODI_PSA_MASTER_REPOSITORY_UPGRADE_FINISHED_CON_ERROR", throwable);
									m_status = 13;
									break;
								case INVALID_STATE:
									m_logger.log(ODLLevel.ERROR, "ODI_PSA_MASTER_REPOSITORY_UPGRADE_FINISHED_INV_ERROR", throwable);
									m_status = 13;
									break;
								default:
									m_logger.log(ODLLevel.ERROR, "ODI_PSA_MASTER_REPOSITORY_UPGRADE_FINISHED_ERROR", throwable);
									m_status = 13;
									break;
							}
							
					    	// increment the progress bar
					        upgradeProgress.incCurrentCount();

						}
						
						
						@Override
					    public void foundWorkrepositoryToProcess(List workRepositoryList){
							// print work repositories
							m_logger.log(ODLLevel.NOTIFICATION, "ODI_PSA_WORK_REPOSITORIES");
					        // The list arrives raw, so each entry is logged through its toString.
					        for (Object work : workRepositoryList) {
					        	m_logger.log(ODLLevel.NOTIFICATION, work.toString());
							}
					    }
						
						@Override
						public void workRepositoryUpgradeStarted(String workRepName) {
							// the upgrade of a work repository is started
							m_logger.log(ODLLevel.NOTIFICATION, "ODI_TARGET_WORK_UPGRADE_STARTED", new Object[]{workRepName});

							// Tell the progress bar that we are upgrading the work repository
					        upgradeProgress.setCurrentItemName(ResourceBundleManager.getPluginsString("ODI_WORK_REP_UPGRADING", new Object[]{workRepName}));

						}
						
						@Override
						public void workRepositoryUpgradeFinished(String workRepName, UpgradeStatus upgradestatus, Throwable throwable) {
							// the upgrade of a work repository is finished
							
							switch (upgradestatus) {
								// Each outcome records a message key for the summary below, and
								// the three failure outcomes also set m_status to 13; every
								// finished repository moves the bar one step, one per work
								// repository.
								case UPGRADED_SUCCESFULLY:
									m_logger.log(ODLLevel.NOTIFICATION, "ODI_TARGET_WORK_UPGRADE_UPGRADED", new Object[]{workRepName});
									m_postUpgradeText.append(ResourceBundleManager.getPluginsString("ODI_TARGET_WORK_UPGRADE_UPGRADED", new Object[]{workRepName}) + "\n");
									workRepositories.put(workRepName, "ODI_PSA_WORK_REPOSITORY_UPGRADE_FINISHED_SUC");	
									break;
								case ALREADY_UPTODATE:
									workRepositories.put(workRepName, "ODI_PSA_WORK_REPOSITORY_UPGRADE_FINISHED_UPD");
									m_postUpgradeText.append(ResourceBundleManager.getPluginsString("ODI_PSA_WORK_REPOSITORY_UPGRADE_FINISHED_UPD", new Object[]{workRepName}) + "\n");
									m_logger.log(ODLLevel.NOTIFICATION, "ODI_PSA_WORK_REPOSITORY_UPGRADE_FINISHED_UPD", workRepName);
									break;
								case CANNOT_CONNECT:
									workRepositories.put(workRepName, "ODI_PSA_WORK_REPOSITORY_UPGRADE_FINISHED_CON");	
									m_logger.log(ODLLevel.ERROR, "ODI_PSA_WORK_REPOSITORY_UPGRADE_FINISHED_CON_ERROR", throwable);
									m_status = 13;
									break;
								case INVALID_STATE:
									workRepositories.put(workRepName, "ODI_PSA_WORK_REPOSITORY_UPGRADE_FINISHED_INV");	
									m_logger.log(ODLLevel.ERROR, "ODI_PSA_WORK_REPOSITORY_UPGRADE_FINISHED_INV_ERROR", throwable);
									m_status = 13;
									break;
								default:
									workRepositories.put(workRepName, "ODI_PSA_WORK_REPOSITORY_UPGRADE_FINISHED_ERR");	
									m_logger.log(ODLLevel.ERROR, "ODI_PSA_WORK_REPOSITORY_UPGRADE_FINISHED_ERROR", throwable);
									m_status = 13;
									break;
							}
							
					    	// increment the progress bar
					        upgradeProgress.incCurrentCount();
							
						}
					});
					
			// Logs each repository's stored key with the repository name as the parameter, in the
			// order the repositories finished.
			if (workRepositories.size() > 0) {
				m_logger.log(ODLLevel.NOTIFICATION, "ODI_PSA_WORK_REPOSITORY_UPGRADE_RESULTS");
				Iterator<String> keys = workRepositories.keySet().iterator();
				while (keys.hasNext()) {
					String workName = keys.next();
					String upgradestatus = workRepositories.get(workName);
					m_logger.log(ODLLevel.NOTIFICATION, upgradestatus, workName);
				}
			}
			
			// Any master or work repository failure reported through the callbacks ends the
			// upgrade here, before the topology and KM steps.
			checkStatus(m_status); // check if the upgrade goes well.
			
           	if (m_cmdEnv.isOdiTopologyoption()) {

           		m_logger.log(ODLLevel.NOTIFICATION, "ODI_TOPOLOGY_UPGRADE");

           		upgradeProgress.setCurrentItemName(ResourceBundleManager.getPluginsString("ODI_TOPOLOGY_UPGRADING"));

           		// The instance has master repository information only and no work repository,
           		// because the topology reference data is reimported at master level.
           		final OdiInstance odiInstance = OdiInstance.createInstance(new OdiInstanceConfig(
           					new MasterRepositoryDbInfo(masterRepositoryJdbcUrl, 
           					masterRepositoryJdbcDriver, masterRepositoryJdbcUser, masterRepositoryJdbcPassword.toCharArray(), 
           					null), null));

           		Authentication auth = null;
           		try {
           			// Resets the shared flag to this run's status, which is 0 at this point, so
           			// only the import callback below can turn it into 13.
           			m_status = status;
           			// The authentication is bound to the current thread and cleared in the finally
           			// block, so later instances in this call start without a leftover session.
           			auth = odiInstance.getSecurityManager().createAuthentication(odiUser, odiPassword.toCharArray());
           			odiInstance.getSecurityManager().setCurrentThreadAuthentication(auth);

           			TransactionTemplate template = new TransactionTemplate(odiInstance.getTransactionManager());
           			template.execute(new ITransactionCallback() {
           				@Override
           				public Object doInTransaction(ITransactionStatus pStatus) {
           					try {
           						// An import failure is logged and caught inside the transaction
           						// callback, so the callback returns normally and the failure shows
           						// only through m_status.
           						IImportService importService = new ImportServiceImpl(odiInstance);
           						importService.reimportTopologyReferenceData();
           					} catch (Exception e) {
           						m_logger.log(ODLLevel.INCIDENT_ERROR, "ODI_TOPOLOGY_UPGRADE_FAILED", e);
           						m_status = 13;
           					}
           					return null;
           				}
           			});		

           			m_postUpgradeText.append(ResourceBundleManager.getPluginsString("ODI_TOPOLOGY_UPGRADED") + "\n");		
           			m_logger.log(ODLLevel.NOTIFICATION, "ODI_TOPOLOGY_UPGRADED");
           		} finally {
           			// The nested finally makes sure the DDL directory reset, the status copy and
           			// the instance close still run if clearing or closing the authentication
           			// throws.
           			try {
           				if( auth != null){
           					odiInstance.getSecurityManager().clearCurrentThreadAuthentication();
           					auth.close();
           				}
           			} finally {
           				// Resets the RepositoryManager default DDL scripts base directory to null
           				// on every exit path.
           				RepositoryManager.setDefaultDDLScriptsBaseDirectory(null);
           				// Copies the topology result back into status so the checkStatus after
           				// this block stops before KM replacement when the import failed.
           				status = m_status;
           				odiInstance.close();
           			}
           		}

           		// increment the progress bar
           		upgradeProgress.incCurrentCount();

           	} else {
           		m_postUpgradeText.append(ResourceBundleManager.getPluginsString("ODI_TOPOLOGY_UPGRADE_FLAG_NOTSELECTED") + "\n");		

           		m_logger.log(ODLLevel.NOTIFICATION, "ODI_TOPOLOGY_UPGRADE_FLAG_NOTSELECTED");
           	}

           	// A failed topology reimport stops here with 13; the component is then never marked
           	// upgraded or valid.
           	checkStatus(status);

           	// check if the user wants to replace the KMs
           	if (m_cmdEnv.isOdiKmOption()) {
           		m_logger.log(ODLLevel.NOTIFICATION, "ODI_KM_REPLACE");

           		upgradeProgress.setCurrentItemName(ResourceBundleManager.getPluginsString("ODI_KM_UPGRADING"));

           		// The work repository list is read again from the master connection after the
           		// repository upgrade.
           		List<ODIWorkRep> workRepos = getWorkRepositories(sysConn);

           		for (ODIWorkRep workRepo : workRepos) {
           			String repositoryName = workRepo.getWorkRepName();

           			// Each work repository gets its own OdiInstance bound to the master and to
           			// that repository by name, so its KM finder searches only that repository.
           			final OdiInstance odiWorkInstance = OdiInstance.createInstance(new OdiInstanceConfig(
           					new MasterRepositoryDbInfo(masterRepositoryJdbcUrl, 
           					masterRepositoryJdbcDriver, masterRepositoryJdbcUser, masterRepositoryJdbcPassword.toCharArray(), 
           					null), new WorkRepositoryDbInfo(repositoryName, null)));

           			Authentication auth = null;
           			try {
           				// Resets the shared flag to this run's status before work starts in this
           				// repository.
           				m_status = status;
           				auth = odiWorkInstance.getSecurityManager().createAuthentication(odiUser, odiPassword.toCharArray());
           				odiWorkInstance.getSecurityManager().setCurrentThreadAuthentication(auth);

           				IOdiWorkRepositoryInfoFinder finder = (IOdiWorkRepositoryInfoFinder) odiWorkInstance.getTransactionalEntityManager().getFinder(OdiWorkRepositoryInfo.class);
           				OdiWorkRepositoryInfo workRepInfo = finder.findByName(repositoryName);

           				// Runtime work repositories are skipped, but the bar still moves one step
           				// so the per-repository KM count stays right; the continue still runs the
           				// finally block, which closes this instance.
           				if (workRepInfo.getType() == OdiWorkRepositoryInfo.WorkRepType.RUNTIME) {
           					// skip runtime work repositories
           					
           					// increment the progress bar
           					upgradeProgress.incCurrentCount();           					
           					
           					continue;
           				}
           				
           				// get the path where to store the KMs to export
           				String kmExportPath = getKMExportPath(env.getRepcaOracleHome(), repositoryName);
           				
           				m_postUpgradeText.append(ResourceBundleManager.getPluginsString("ODI_KM_EXPORT_PATH", new Object[]{repositoryName, kmExportPath}) + "\n");
           				
           				TransactionTemplate template = new TransactionTemplate(odiWorkInstance.getTransactionManager());
           				template.execute(new ITransactionCallback() {
           					// Project KMs are grouped by project name in a HashMap, so the order
           					// of projects in the output is not fixed; global KMs keep the order in
           					// which they were replaced.
           					private Map<String, List<String>> kms = new HashMap<String, List<String>>();
           					private List<String> globalKms = new ArrayList<String>();

           					// remember a replaced KM of a given project
           					private void putKM(String projectName, String kmName) {
           						if (kms.get(projectName) == null) {
           							kms.put(projectName, new ArrayList<String>());
           						}
           						
           						kms.get(projectName).add(kmName);
           					}
           					
           					// remember a replaced global KM
           					private void putGlobalKM(String kmName) {
           						globalKms.add(kmName);
           					}
           					
           					// put all the kms to the output buffer
           					private void printKMs() {
           						// first show the global kms
           						if (globalKms.size() > 0) {
           							// Global KMs are listed first, under a repository header, then
           							// each project with its KMs, one "- name" line per KM.
           							m_postUpgradeText.append(ResourceBundleManager.getPluginsString("ODI_REPLACED_GLOBAL_KM", new Object[]{repositoryName}) + "\n");
           							Iterator<String> itKms = globalKms.iterator();
           							while (itKms.hasNext()) {
           								String km = itKms.next();
           								m_postUpgradeText.append("- " + km + "\n");
           							}
           						}
           						
           						// now show the kms for the projects
           						Iterator<String> itProjects = kms.keySet().iterator();
           						while (itProjects.hasNext()) {
           							String project = itProjects.next();
           							m_postUpgradeText.append(ResourceBundleManager.getPluginsString("ODI_REPLACED_KM", new Object[]{repositoryName, project}) + "\n");
           							Iterator<String> itKms = kms.get(project).iterator();
           							while (itKms.hasNext()) {
           								String km = itKms.next();
           								m_postUpgradeText.append("- " + km + "\n");
           							}
           						}
           							
           					}
           					
           					@Override
           					public Object doInTransaction(ITransactionStatus pStatus) {
           						// The finder, the import service and the export service are all
           						// built on this repository's instance, so every lookup and
           						// replacement stays inside it.
           						IOdiKMFinder finder = (IOdiKMFinder) odiWorkInstance.getTransactionalEntityManager().getFinder(OdiKM.class);
           						IImportService importService = new ImportServiceImpl(odiWorkInstance);
           						IExportService exportService = new ExportServiceImpl(odiWorkInstance);

           						// A name can match several KMs, such as one global KM and copies
           						// in several projects. Each match is first exported as a backup
           						// and then replaced from the reference XML. A failure on one KM is
           						// logged as a warning and noted in the text, and the loop goes on.
           						for (String km : KMS) {
           							m_logger.log(ODLLevel.NOTIFICATION, "ODI_KM_SEARCH", new Object[]{km});
           							Collection odiKMs = finder.findByName(km);
           							if ( odiKMs != null ){
           								Iterator it = odiKMs.iterator();
           								while( it.hasNext() ){
           									OdiKM odiKM = (OdiKM)it.next();
           									m_logger.log(ODLLevel.NOTIFICATION, "ODI_KM_FOUNDED", new Object[]{odiKM});
           									try {
           										if (odiKM.getProject() != null) {
           											// Project KMs are exported into a subfolder named
           											// after their project, so copies with the same name
           											// in different projects do not overwrite each other.
           											exportService.exportToXml(odiKM, kmExportPath + odiKM.getProject().getName() + "/", true, true, new EncodingOptions());
           											// For "LKM File to Oracle (SQLLDR)" the file is
           											// <oracle home>/oracledi/xml-reference/KM_LKM File
           											// to Oracle (SQLLDR).xml; an IOException here lands
           											// in the catch as a per-KM warning.
           											importService.importReplaceProcedure(odiKM, getKMImportPath(m_cmdEnv.getOracleHome(), km), false);
                           							putKM(odiKM.getProject().getName(), odiKM.getName());
                           						} else {
           											exportService.exportToXml(odiKM, kmExportPath, true, true, new EncodingOptions());
           											importService.importReplaceProcedure(odiKM, getKMImportPath(m_cmdEnv.getOracleHome(), km), false);
                           							putGlobalKM(odiKM.getName());
                           						}
           									} catch (Exception e) {
           										m_logger.log(ODLLevel.WARNING, "ODI_KM_IMPORT_FAILED_EXCEPTION", e);
           										m_postUpgradeText.append(ResourceBundleManager.getPluginsString("ODI_KM_IMPORT_FAILED", new Object[]{odiKM.getName()}) + "\n");
           									}
           								}
           							}
           						}
           						
           				    	// increment the progress bar
           						upgradeProgress.incCurrentCount();           					

           						// The summary is written only after every name has been processed,
           						// so it lists just the KMs whose export and replace both
           						// succeeded.
           						printKMs();
           						
           						return null;
           					}
           				});

           			} finally {
           				try {
           					if( auth != null){
           						odiWorkInstance.getSecurityManager().clearCurrentThreadAuthentication();
           						auth.close();
           					}
           				} finally {
           					// Same cleanup order as the topology step, repeated once for each work
           					// repository instance.
           					RepositoryManager.setDefaultDDLScriptsBaseDirectory(null);
           					odiWorkInstance.close();
           				}
           			}
           		}
           	} else {
           		m_postUpgradeText.append(ResourceBundleManager.getPluginsString("ODI_KM_REPLACE_FLAG_NOTSELECTED") + "\n");		
           		m_logger.log(ODLLevel.NOTIFICATION, "ODI_KM_REPLACE_FLAG_NOTSELECTED");
           	}
			
			/************* Upgraded **************/

			// Upgraded status
			upgradeProgress.statusUpgraded();

			// mark the component as upgraded
			sver.setComponentUpgraded(compID, "11.1.1.7.0");
			
			// add a little sleep to let know that we are doing something
			Thread.sleep(1000);
					    	
	    	// increment the progress bar
	    	upgradeProgress.incCurrentCount();
	    	
	    	// Valid status and messages and mark component as valid
			upgradeProgress.statusValid();
			
			sver.setComponentValid(compID);
			
			// add a little sleep to let know that we are doing something
			Thread.sleep(1000);
			
	    	// increment the progress bar
	    	upgradeProgress.incCurrentCount();

			// The gathered text reaches the command environment only on this path; if any
			// exception ends the upgrade, the buffer is dropped.
			m_cmdEnv.appendPostUpgradeText(m_postUpgradeText);
			
        } catch(AlreadyUpgradedException e) {
        	
        	// need to inform the user that this component has already
        	// been upgraded and do nothing else.
            status = 1;
            
        } catch (ErrorUpgradingException e) {
            // As in doPrecheck, known failures were logged before the throw, so only the code is
            // set.
            status = 13;
        } catch (Exception e) { 
			m_logger.log(ODLLevel.INCIDENT_ERROR, msg, e);
			status = 13;
        }
        
        msg = "--------- ODIPlugin.doUpgrade finished\n";
        
		m_logger.log(ODLLevel.NOTIFICATION,msg);

		return status;
    }
	
    /**
     * Throw an exception depending on the status.
     * @param status
     * @throws AlreadyUpgradedException
     * @throws ErrorUpgradingException
     */
	private void checkStatus(int status) throws AlreadyUpgradedException, ErrorUpgradingException {
        
        // Set the status (0 = success, 1 = already upgraded, 13 = failed)
        switch(status)
        {
            // Any other value, including the success value 0, returns normally, so the caller goes
            // on.
            case 1:
                throw new AlreadyUpgradedException();
            case 13:
                throw new ErrorUpgradingException();
            default:
            	return;
        }
	}
		
	/**
	 * Builds one three-line summary per work repository. No master connection yields an empty
	 * list; a failed read throws.
	 */
	public static List<String> getWorkRepositoryInfo(Connection conn, String username) {
		
		// get the list of repositories
		List<ODIWorkRep> odiWorkReps = getWorkRepositories(conn);
		
		List<String> repinfo = new ArrayList<String>();
		
		for (ODIWorkRep odiWorkRep : odiWorkReps) {
			
			// Each entry joins three localized lines with "\n" and has no trailing newline.
			repinfo.add(
					ResourceBundleManager.getPluginsString("ODI_SUMMARY_WORK_NAME", new Object[]{odiWorkRep.getWorkRepName()}) + "\n" +
					ResourceBundleManager.getPluginsString("ODI_SUMMARY_WORK_SCHEMA_NAME", new Object[]{odiWorkRep.getSchemaName()}) + "\n" +
					ResourceBundleManager.getPluginsString("ODI_SUMMARY_CONN_STRING", new Object[]{odiWorkRep.getConnectString()}));
		}

		return repinfo;
	}
	
	/**
	 * The && runs the table check first, so the credentials are checked only against a master
	 * whose SNP_LOC_REP can be read and has a row.
	 */
	public static boolean isSupervisorUserValid(Connection masterConnection, String supervisorName, char[] supervisorPassword) {
		
		return isMasterRepositoryValid(masterConnection) && RepositorySetupUtil.checkUserIsSupervisorOnPreviousRepository(masterConnection, supervisorName, supervisorPassword);
	}
	
	/**
	 * In order to get a better progress bar compute the number of steps that
	 * the setup will go through. The idea is to divide the progress bar into
	 * the given number of steps and show to the user how the steps are being
	 * performed.
	 * @param workRepositories the number of work repositories
	 * @param properties
	 * @return the number of extra steps of the progress bar.
	 */
	public static int getNumberOfExtraSteps(int workRepositories, MRUAProperties properties) {
		
		// For example, two work repositories with both options set give 4 + 2 + 1 + 2 = 9 steps.
		// The fixed four are the doUpgrade increments after the upgrading status, after the master
		// finishes, after the upgraded status and after the valid status.
		Environment env = properties.getCmdEnv();
		
		int extraSteps = 0;
		
		// fixed steps of the upgrade
		extraSteps = 4;

		// one step for each work repository upgrade
		extraSteps += workRepositories * 1;
		
		if (env.isOdiTopologyoption()) {
			// importing of topology
			extraSteps += 1;
		}
		
		if (env.isOdiKmOption()) {
			// import the Knowledge Modules;
			extraSteps += workRepositories;
		}
		
		return extraSteps;
	}

	/**
	 * Build the Knowledge Modules export path. The format of the returned path is
	 * <plugin_home>/odi/KM10g/expdir.<timestamp>/<work_name>/
	 * 
	 * @param pluginHome
	 * @param workName
	 * @return
	 */
	private String getKMExportPath(String pluginHome, String workName) {
		
		// For pluginHome "/opt/home" and work name "WORK1" the result is
		// "/opt/home/odi/KM10g/expdir.<timestamp>/WORK1/"; only a trailing "/" is recognised as a
		// separator, and a null pluginHome throws a NullPointerException.
		String path = pluginHome;
		
		if (!path.endsWith("/")) {
			path += "/";
		}
		
		path += "odi/KM10g/";
		path += "expdir." +  m_sdf.format(m_cal.getTime());
		path += "/";
		path += workName;
		path += "/";
		
		return path;
	}
	
	/**
	 * Only the xml-reference folder must exist, not the file itself. For oracleHome "/opt/oh" and
	 * name "X" the result is "/opt/oh/oracledi/xml-reference/KM_X.xml". A missing folder throws an
	 * IOException with a localized message.
	 */
	private String getKMImportPath(String oracleHome, String name) throws IOException {
		String path = oracleHome;
		
		if (!path.endsWith("/")) {
			path += "/";
		}

		path += "oracledi/xml-reference/";

		if ((new File(path)).exists()) {
			return path + "KM_" + name + ".xml";
		} else {
			throw new IOException(ResourceBundleManager.getPluginsString("ODI_KM_NOT_AVAILABLE", new Object[]{name}));
		}
	}
	
	
	// print out the information contained in the schema version registry table
	private void printSchemaVersionInformation(Connection conn, String schemaVersionTable) {
				
		// The table name is joined into the SQL text as given. Any Throwable is logged as an
		// incident and never passed up, and the caller still owns and closes the connection.
		Statement stmt = null;
		ResultSet rset1 = null;
		
		try {

			String sqltext = "SELECT comp_id, comp_name, mrc_name, owner, version, status, upgraded FROM " + schemaVersionTable;
				
			stmt = conn.createStatement();
			rset1 = stmt.executeQuery (sqltext);
	
			m_logger.log(ODLLevel.NOTIFICATION,"SCHEMA_VERSION_REGISTRY");
			m_logger.log(ODLLevel.NOTIFICATION,SVR_DELIMITER);
			
			while (rset1.next ()) {
				m_logger.log(ODLLevel.NOTIFICATION,"COMP_ID: "  + rset1.getString(1));
				m_logger.log(ODLLevel.NOTIFICATION,"COMP_NAME: " + rset1.getString(2));
				m_logger.log(ODLLevel.NOTIFICATION,"MRC_NAME: " + rset1.getString(3));
				m_logger.log(ODLLevel.NOTIFICATION,"OWNER: " + rset1.getString(4));
				m_logger.log(ODLLevel.NOTIFICATION,"VERSION: " + rset1.getString(5));
				m_logger.log(ODLLevel.NOTIFICATION,"STATUS: " + rset1.getString(6));
				m_logger.log(ODLLevel.NOTIFICATION,"UPGRADED: " + rset1.getString(7));
				m_logger.log(ODLLevel.NOTIFICATION,SVR_DELIMITER);
			}

		} catch (Throwable ex) {
			
			m_logger.log(ODLLevel.INCIDENT_ERROR,"ODI_SCHEMA_VERSION_REGISTRY_INFORMATION", ex);
			
		} finally {
			
			try {

				if (rset1 != null) { rset1.close() ; rset1 = null; }
				if (stmt != null) { stmt.close(); stmt = null; }

			} catch (SQLException ex) {

				m_logger.log(ODLLevel.INCIDENT_ERROR,"ODI_SCHEMA_VERSION_REGISTRY_INFORMATION",ex);
			}
		}
	}
	
	/**
	 * Returns null when no version can be read. A version at or above the 11g threshold gives the
	 * three-argument form with the 11g flag true, and the upgraded flag is true when the version
	 * is also at or above the current repository version. Older versions use the one-argument
	 * form.
	 */
	private ODIConnection getMasterConnection(Connection conn) {
		String repositoryVersion = getMasterVersion(conn);
		if (repositoryVersion != null) {
			if (!isBefore(repositoryVersion, REPOSITORY_VERSION_11G)) {
				boolean isUpgraded = false;
				if (!isBefore(repositoryVersion, REPOSITORY_VERSION_11G_CURRENT)) {
					isUpgraded = true;
				} 
				return new ODIConnection(true, isUpgraded, repositoryVersion);
			} else {
				return new ODIConnection(repositoryVersion);
			}
		} else {
			return null;
		}
	}
	
	/**
	 * Reads only the first row of SNP_LOC_REP. A null connection, an empty table or any error
	 * (whose stack trace goes to standard error) yields null.
	 */
	private static String getMasterVersion(Connection conn) {
		if (conn == null) {
			return null;
		}

		String sqltext1 = "SELECT REP_VERSION FROM SNP_LOC_REP";
		Statement stmt = null;
		ResultSet rset = null;

		String repositoryVersion = null;

		try {
			stmt = conn.createStatement();
			rset = stmt.executeQuery(sqltext1);

			if (rset.next()) {
				repositoryVersion = rset.getString(1);
			}
		} catch (Throwable e) {
			e.printStackTrace();
		} finally {
			try {
				if (rset != null) {
					rset.close();
					rset = null;
				}
				if (stmt != null) {
					stmt.close();
					stmt = null;
				}
			} catch (SQLException ex) {
				ex.printStackTrace();
			}
		}
		
		return repositoryVersion;
	}
	
	/**
	 * Matches the target type against exact strings and returns null for any other value,
	 * including null. For "DB2" the target product name is tested first and then the general
	 * product name; if either contains "DB2/AS400" once upper-cased, the AS/400 technology is
	 * chosen with the same driver and URL prefix.
	 */
	public ODITechnology getODITechnology(MRUAProperties env) {
		
		TechnologyName technologyName = null;
		String jdbcDriver = null;
		String jdbcUrl = null;
		
		String technology = env.getTargetType();
		String connectionString = env.getTargetConnectString();
		String targetProductName = env.getTargetDatabaseProductName();
		String productName = env.getDatabaseProductName();

		// map the target type to the technology, jdbc url and driver
		
		if ("Oracle".equals(technology)) {
			technologyName = TechnologyName.ORACLE;
			jdbcUrl = "jdbc:oracle:thin:@" + connectionString; 
			jdbcDriver = "oracle.jdbc.OracleDriver";
			return new ODITechnology(technologyName, jdbcDriver, jdbcUrl);
		} else if ("Microsoft SQL Server".equals(technology)) {
			technologyName = TechnologyName.MICROSOFT_SQL_SERVER;
			jdbcUrl = "jdbc:weblogic:sqlserver:" + connectionString;
			jdbcDriver = "weblogic.jdbc.sqlserver.SQLServerDriver";
			return new ODITechnology(technologyName, jdbcDriver, jdbcUrl);
		} else if ("DB2".equals(technology)) {
			// db2 as 400 or db2 udb, decided by the product name
			technologyName = TechnologyName.IBM_DB2_UDB;
			
			if ( targetProductName != null && targetProductName.toUpperCase().indexOf(DB2_AS400_TYPE) >= 0) {
				technologyName = TechnologyName.IBM_DB2_400;
			} else if (productName != null && productName.toUpperCase().indexOf(DB2_AS400_TYPE) >= 0) {
				technologyName = TechnologyName.IBM_DB2_400;
			}
			
			jdbcUrl = "jdbc:weblogic:db2:" + connectionString;
			jdbcDriver = "weblogic.jdbc.db2.DB2Driver";
			return new ODITechnology(technologyName, jdbcDriver, jdbcUrl);
		} else if ("DB2/AS400".equals(technology)) {
			technologyName = TechnologyName.IBM_DB2_400;
			jdbcUrl = "jdbc:weblogic:db2:" + connectionString;
			jdbcDriver = "weblogic.jdbc.db2.DB2Driver";
			return new ODITechnology(technologyName, jdbcDriver, jdbcUrl);
		} else if ("PostgreSQL".equals(technology)) {
			technologyName = TechnologyName.POSTGRESQL;
			jdbcUrl = "jdbc:postgresql:" + connectionString;
			jdbcDriver = "org.postgresql.Driver";
			return new ODITechnology(technologyName, jdbcDriver, jdbcUrl);
		} else if ("SQL Server".equals(technology)) {
			technologyName = TechnologyName.SYBASE_AS_ENTERPRISE;
			jdbcUrl = "jdbc:weblogic:sybase:" + connectionString;
			jdbcDriver = "weblogic.jdbc.sybase.SybaseDriver";
			return new ODITechnology(technologyName, jdbcDriver, jdbcUrl);
		} else if ("MySQL".equals(technology)) {
			technologyName = TechnologyName.MYSQL;
			jdbcUrl = "jdbc:mysql:" + connectionString;
			jdbcDriver = "com.mysql.jdbc.Driver";
			return new ODITechnology(technologyName, jdbcDriver, jdbcUrl);
		} else if ("HSQL Database Engine".equals(technology)) {
			// Hypersonic SQL
			technologyName = TechnologyName.HYPERSONIC_SQL;
			jdbcUrl = "jdbc:hsqldb:hsql:" + connectionString;
			jdbcDriver = "org.hsqldb.jdbcDriver";
			return new ODITechnology(technologyName, jdbcDriver, jdbcUrl);
		}
		
		return null;
	}
	
	/**
	 * Reads the public static field CURRENT by reflection; if the field cannot be read or holds
	 * null, the result is "".
	 */
	private static String getCurrentRepositoryVersion() {
		Object value;
		
		try {
			value = RepositoryVersions.class.getField("CURRENT").get(null);
		} catch (Exception e) {
			value = null;
		}
		
		return (value == null ? "" : value.toString());
	}
	
	/**
	 * Returns one entry per row of SNP_REM_REP joined with SNP_CONNECT, or an empty list for a
	 * null connection. The JDBC URL comes from a different source depending on the master version:
	 * the JAVA_URL column, the ordered TXT parts, or FULL_TXT.
	 */
	private static List<ODIWorkRep> getWorkRepositories(Connection conn) {

        List<ODIWorkRep> repositoryNames = new ArrayList<ODIWorkRep>();

        Statement stmt = null;
        PreparedStatement pstmt = null;
        ResultSet rset = null;
        ResultSet rset1 = null;

        String sqltext = "SELECT R.REP_NAME, C.USER_NAME, C.JAVA_URL, C.JAVA_DRIVER, C.I_CONNECT FROM SNP_REM_REP R, SNP_CONNECT C WHERE R.I_CONNECT=C.I_CONNECT";
        String sqltext2 = "SELECT TXT FROM SNP_MTXT_PART, SNP_CONNECT WHERE I_TXT=I_TXT_JAVA_URL AND I_CONNECT=? ORDER BY TXT_ORD ASC";
        String sqltext3 = "SELECT FULL_TXT FROM SNP_MTXT, SNP_CONNECT WHERE I_TXT=I_TXT_JAVA_URL AND I_CONNECT=?";

        try {
        	// Connect to the database and run a query
            
        	if (conn == null) {
            	return repositoryNames;
            }
            
            String repositoryVersion = getMasterVersion(conn);

            if (!isBefore(repositoryVersion, REPOSITORY_VERSION1)) {
            	/**
                 * if repositoryVersion >= REPOSITORY_VERSION1 ( 04.03.03.02 )
                 * use FULL_TXT when executing the query subclause with I_TXT_JAVA_URL
                 */
            	pstmt = conn.prepareStatement(sqltext3);
            	
            } else if (!isBefore(repositoryVersion, REPOSITORY_VERSION)) {
            	/**
                 * otherwise, if repositoryVersion >= REPOSITORY_VERSION ( 04.02.01.01 )
                 * use TXT when executing the query subclause with I_TXT_JAVA_URL
                 */
            	pstmt = conn.prepareStatement(sqltext2);
            }


            stmt = conn.createStatement();
            rset = stmt.executeQuery(sqltext);

            while (rset.next()) {
                String repName = rset.getString(1);
                String userName = rset.getString(2);
                String connectString = rset.getString(3);
                String driver = rset.getString(4);
                BigDecimal connectId = rset.getBigDecimal(5);

                // The prepared statement is reused with each repository's connection id; its rows
                // are joined in order into the URL, and no rows leave the URL as "".
                if (pstmt != null) {
                    try {
                        pstmt.setBigDecimal(1, connectId);
            			rset1 = pstmt.executeQuery();
            			connectString = "";
            			while (rset1.next()) {
                            connectString += rset1.getString(1);
                		}
                    } finally {
                        // The per-repository result set is closed right after use, even when
                        // reading it throws.
                        if (rset1 != null) { rset1.close(); rset1 = null; }
                    }
                }

                repositoryNames.add(new ODIWorkRep(repName, userName, connectString, driver));
            }

        } catch (Throwable ex) {
			// Any error ends the scan and is passed on, so that a partial list is never returned.
			ex.printStackTrace();
			throw new RuntimeException(ex);
        } finally {
			try {
				if (rset != null) { rset.close(); rset = null; }
				if (stmt != null) { stmt.close(); stmt = null; }
				
				if (pstmt != null) { pstmt.close(); pstmt = null; }
			} catch (SQLException ex) {
				ex.printStackTrace();
			}
        }
		return repositoryNames;
	}
	
	public static boolean isMasterRepositoryValid(Connection conn) {
		
		return isRepositoryValid(conn, "SNP_LOC_REP");
	}
	
	/**
	 * The driver name is trimmed and then loaded by name through this plugin's class loader; only
	 * ClassNotFoundException is turned into a logged incident and ErrorUpgradingException.
	 */
	public void isWorkRepositoryValid(ODIWorkRep workRep) throws ErrorUpgradingException {

		String driver = workRep.getDriver();
		
		if (driver != null){
			driver = driver.trim();
		}
		
		try {
			this.getClass().getClassLoader().loadClass(driver);
		} catch (ClassNotFoundException e) {
			m_logger.log(ODLLevel.INCIDENT_ERROR, "ODI_BAD_DRIVER_ERROR", new Object[]{workRep.getWorkRepName(), driver});
			throw new ErrorUpgradingException();
		}

	}
	
	
	/**
	 * True only when "SELECT 1" on the table returns a row. A null connection, an empty table or
	 * any error gives false, and errors are dropped without logging.
	 */
	private static boolean isRepositoryValid(Connection conn, String tableToValidate) {

		Statement stmt = null;
		ResultSet rset = null;

		try {
			
			if (conn == null) {
				return false;
			}

			String sqltext = "SELECT 1 FROM " + tableToValidate;
			
			stmt = conn.createStatement();
			rset = stmt.executeQuery(sqltext);

			if (rset.next()) {
				return true;
			}
			
		} catch (Throwable ex) {
		} finally {
			try {
				if (rset != null) { rset.close(); rset = null; }
				if (stmt != null) { stmt.close(); stmt = null; }	
			} catch (SQLException ex) {
			}
		}
		
		return false;
	}
	
	/**
	 * Splits on '.' and turns empty parts into "0". For example "04.03..1" gives
	 * ["04","03","0","1"], ".5" gives ["0","5"], and a trailing dot adds nothing, so "4." gives
	 * ["4"].
	 */
	private static List<String> parse(String pVersion)
	{
		List<String> elements = new ArrayList<String>();
		for (int idx = 0; idx < pVersion.length();)
		{
			int next = pVersion.indexOf('.', idx);
			if (next == -1)
				next = pVersion.length();
			String element = pVersion.substring(idx, next);
			if (element.equals(""))
				element = "0";
			elements.add(element);
			idx = next + 1;
		}

		return elements;
	}

	private static int compareTo(List<String> elements1, List<String> elements2)
	{
		int minNumbersCount = Math.min(elements1.size(), elements2.size());
		for (int i = 0; i < minNumbersCount; i++)
		{
			int value1 = Integer.valueOf(elements1.get(i)).intValue();
			int value2 = Integer.valueOf(elements2.get(i)).intValue();
			if (value1 != value2)
				return value1 - value2;
		}
		return 0;
	}

	public static boolean isBefore(String version1, String version2)
	{
		return compareTo(parse(version1), parse(version2)) < 0;
	}
	
	/**
	 * Logs one setting per line, mixing values from MRUAProperties and from the command
	 * Environment; doPrecheck calls it so each run's log records the inputs it used.
	 */
	private void printConfiguration(MRUAProperties env) {
		
        Environment m_cmdEnv = env.getCmdEnv();
        
		m_logger.log(ODLLevel.NOTIFICATION,"PluginType: " + getPluginType());         
        m_logger.log(ODLLevel.NOTIFICATION,"TypeOfUpgrade: " + env.getTypeOfUpgrade());         
		m_logger.log(ODLLevel.NOTIFICATION,"OracleHome: " + env.getOracleHome());
		m_logger.log(ODLLevel.NOTIFICATION,"DBConnectString: " + env.getDBConnectString());
		m_logger.log(ODLLevel.NOTIFICATION,"HostPortSid: " + env.getHostPortSid());
		m_logger.log(ODLLevel.NOTIFICATION,"OracleSid: " + env.getOracleSid());
		m_logger.log(ODLLevel.NOTIFICATION,"RepcaOracleHome: " + env.getRepcaOracleHome());
		m_logger.log(ODLLevel.NOTIFICATION,"OIDAdministrator: " + env.getOIDAdministrator());
		m_logger.log(ODLLevel.NOTIFICATION,"OIDHost: " + env.getOIDHost());
		m_logger.log(ODLLevel.NOTIFICATION,"OIDSSLPort: " + env.getOIDSSLPort());
		m_logger.log(ODLLevel.NOTIFICATION,"DBGlobalName: " + env.getDBGlobalName());
		m_logger.log(ODLLevel.NOTIFICATION,"SYSUserName: " + env.getSYSUserName());
		m_logger.log(ODLLevel.NOTIFICATION,"DBConnectAlias: " + env.getDBConnectAlias());
		m_logger.log(ODLLevel.NOTIFICATION,"TmpDir: " + env.getTempDir());
		m_logger.log(ODLLevel.NOTIFICATION,"DBVersion: " + env.getDBVersion());
		m_logger.log(ODLLevel.NOTIFICATION,"VersioningPackage: " + env.getVersioningPackage());
		m_logger.log(ODLLevel.NOTIFICATION,"MainLogPath: " + env.getMainLogPath());
		m_logger.log(ODLLevel.NOTIFICATION,"OutLogPath: " + env.getOutLogPath());
		m_logger.log(ODLLevel.NOTIFICATION,"MRCDir: " + env.getMRCDir());
		m_logger.log(ODLLevel.NOTIFICATION,"MRCVersion: " + env.getMrcVersion());
		m_logger.log(ODLLevel.NOTIFICATION,"SourceMRC: " + env.getSourceMrc());
		m_logger.log(ODLLevel.NOTIFICATION,"TargetMRC: " + env.getTargetMrc());
		m_logger.log(ODLLevel.NOTIFICATION,"ErrorMode: " + env.getErrorMode());
		m_logger.log(ODLLevel.NOTIFICATION,"CheckMode: " + env.getCheckMode());
		m_logger.log(ODLLevel.NOTIFICATION,"UpgradeMode: " + env.getUpgradeMode());
		m_logger.log(ODLLevel.NOTIFICATION,"XMLFileName: " + env.getXmlFileName());
		m_logger.log(ODLLevel.NOTIFICATION,"DatabaseProductName: " + env.getDatabaseProductName());
		m_logger.log(ODLLevel.NOTIFICATION,"DatabaseProductVersion: " + env.getDatabaseProductVersion());
		m_logger.log(ODLLevel.NOTIFICATION,"DriverName: " + env.getDriverName());
		m_logger.log(ODLLevel.NOTIFICATION,"DriverVersion: " + env.getDriverVersion());
		m_logger.log(ODLLevel.NOTIFICATION,"SourceType: " + env.getSourceType());		
		m_logger.log(ODLLevel.NOTIFICATION,"SourceConnectString: " + env.getSourceConnectString());		
		m_logger.log(ODLLevel.NOTIFICATION,"SourceUserName: " + env.getSourceUserName());
		m_logger.log(ODLLevel.NOTIFICATION,"SourceDatabaseProductName: " + env.getSourceDatabaseProductName());
		m_logger.log(ODLLevel.NOTIFICATION,"SourceDatabaseProductVersion: " + env.getSourceDatabaseProductVersion());
		m_logger.log(ODLLevel.NOTIFICATION,"SourceDriverName: " + env.getSourceDriverName());
		m_logger.log(ODLLevel.NOTIFICATION,"SourceDriverVersion: " + env.getSourceDriverVersion());
		m_logger.log(ODLLevel.NOTIFICATION,"SourceCharacterSet: " + env.getSourceCharacterSet());
		m_logger.log(ODLLevel.NOTIFICATION,"TargetType: " + env.getTargetType());
		m_logger.log(ODLLevel.NOTIFICATION,"TargetConnectString: " + env.getTargetConnectString());
		m_logger.log(ODLLevel.NOTIFICATION,"TargetUserName: " + m_cmdEnv.getTargetUserName());
		m_logger.log(ODLLevel.NOTIFICATION,"ODISupervisorUserName: " + m_cmdEnv.getOdiSupervisorUserName());
		m_logger.log(ODLLevel.NOTIFICATION,"ODITargetUserName: " + m_cmdEnv.getOdiTargetUserName());
		m_logger.log(ODLLevel.NOTIFICATION,"ODIUserName: " + m_cmdEnv.getOdiUserName());
		m_logger.log(ODLLevel.NOTIFICATION,"TargetDatabaseProductName: " + env.getTargetDatabaseProductName());
		m_logger.log(ODLLevel.NOTIFICATION,"TargetDatabaseProductVersion: " + env.getTargetDatabaseProductVersion());
		m_logger.log(ODLLevel.NOTIFICATION,"TargetDriverName: " + env.getTargetDriverName());
		m_logger.log(ODLLevel.NOTIFICATION,"TargetDriverVersion: " + env.getTargetDriverVersion());
		m_logger.log(ODLLevel.NOTIFICATION,"GUI mode: " + m_cmdEnv.isGUIMode());
		m_logger.log(ODLLevel.NOTIFICATION,"TargetCharacterSet: " + env.getTargetCharacterSet());
		m_logger.log(ODLLevel.NOTIFICATION,"ODITopologyOption: " + m_cmdEnv.isOdiTopologyoption());
		m_logger.log(ODLLevel.NOTIFICATION,"ODIKMOption: " + m_cmdEnv.isOdiKmOption());
	}
	
}

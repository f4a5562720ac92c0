package oracle.ias.update.plugin.odi;

import com.sunopsis.repository.manager.RepositoryVersions;

import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import oracle.core.ojdl.logging.ODLLevel;
import oracle.ias.update.plan.PlanStep;
import oracle.ias.update.plugin.UpgradePlugin;
import oracle.ias.version.SchemaVersion;
import oracle.odi.internal.util.OdiLogger;
import oracle.odi.setup.IRepositoryUpgradeCallback;
import oracle.odi.setup.IRepositoryUpgradeService;
import oracle.odi.setup.JdbcProperties;
import oracle.odi.setup.RepositoryUpgradeServiceImpl;
import oracle.odi.setup.TechnologyName;
import oracle.odi.setup.support.SchemaVersionUtil;

/**
 * Upgrade plugin for the ODI schema. examine checks that the master and work repositories can be
 * upgraded, and upgrade runs the ODI repository upgrade and tracks it in the schema version
 * registry.
 */
public class ODIPlugin extends UpgradePlugin {

	private  PluginStatus    m_status = PluginStatus.SUCCESS;

    /**
     * Matched against the upper-cased product name, so it must stay upper case.
     */
    public final static String DB2_AS400_TYPE                 = "DB2/AS400";
     
	public final static String REPOSITORY_VERSION   =   "04.02.01.01";
	public final static String REPOSITORY_VERSION1   =   "04.03.03.02";
    public final static String REPOSITORY_VERSION_11G       =    "04.03.01.01";
    public final static String REPOSITORY_VERSION_11G111130 =    "04.03.02.04";
    public final static String REPOSITORY_VERSION_11G111150 =    "04.03.03.08";
    /**
     * Resolved once at class load from RepositoryVersions.CURRENT. It is empty if that field
     * cannot be read, and an empty version compares equal to every version, so every 11g
     * repository then counts as current.
     */
    public final static String REPOSITORY_VERSION_11G_CURRENT = 
                getCurrentRepositoryVersion();
    private static final String SCHEMA_NAME_TAG  = "ODI";

    static {
        // Silences Spring's java.util.logging output for the whole JVM once this class loads.
        Logger springLogger = Logger.getLogger("org.springframework");
        springLogger.setLevel(Level.OFF);
    }

	public ODIPlugin(PlanStep ps) {
		super(ps);
	}

	public PluginStatus examine() {	
	    PluginStatus status = PluginStatus.FAILURE;
		String    msg = "\n--------- ODIPlugin.examine called";
		m_logger.log(ODLLevel.NOTIFICATION, msg);
        
        // A do/while(false) lets the success path leave with break. The early returns inside skip
        // the "finished" log line.
        do { // to allow "break" statements
        
			try {
                String          dbType = getDatabaseType(SCHEMA_NAME_TAG);
                String connectString = getSchemaConnectionString(SCHEMA_NAME_TAG);
                String odiTargetUserName = getSchemaName(SCHEMA_NAME_TAG);
                String mrcName = "";
                SchemaVersion sver = new SchemaVersion(getDBAConnection(SCHEMA_NAME_TAG));
                // Get the unique name to valide with
                try { 
                    // If the schema has no MRC name registered, the lookup throws and a name is
                    // generated from the schema name instead.
                    mrcName = sver.getMrcNameForSchema(odiTargetUserName);
                } catch (Exception e) { 
                    mrcName = SchemaVersionUtil.generateUniqueOdiMrcName(
                                                        odiTargetUserName);
                }// In case we dont have an MRC value we generate it, ODI does that
                // Setup the targets that will go into the registry for the check
                sver.setMRCNamespace(mrcName); 
                sver.setMRNamespace("", "");
                
                Connection      targetMasterConnection = getSchemaConnection(SCHEMA_NAME_TAG);
                ODITechnology             odiTechnology = getODITechnology(dbType, connectString, targetMasterConnection);
                
                if (odiTechnology == null) {    
                    m_logger.log(ODLLevel.ERROR, "ODI_UNKNOWN_TECHNOLOGY_ERROR"); 	 
                    return PluginStatus.FAILURE;	     
                }
                
                if (!isMasterRepositoryValid(targetMasterConnection)) {     
                    m_logger.log (ODLLevel.ERROR, "ODI_ISVALID_TARGET_MASTER_REP_ERROR");    
                    return PluginStatus.FAILURE;     
                }
                
                ODIConnection      odiConnection = getMasterConnection(targetMasterConnection);
                
                if (odiConnection == null) {    
                    m_logger.log (ODLLevel.ERROR, "ODI_ISVALID_TARGET_MASTER_REP_ERROR");    
                    return PluginStatus.FAILURE;         
                }
                
                // Repositories older than REPOSITORY_VERSION_11G111130 cannot be upgraded
                if (isBefore(odiConnection.getRepVersion(), REPOSITORY_VERSION_11G111130)) {	
                    m_logger.log(ODLLevel.ERROR, "ODI_PSA_NOT111130_ERROR", 
                        new Object[] {odiConnection.getRepVersion()});    
                    return PluginStatus.FAILURE;
                }
                if (!isBefore(odiConnection.getRepVersion(), REPOSITORY_VERSION_11G111150)) {
                    if (sver.registryTableExists() && sver.hasRegistryEntry(SCHEMA_NAME_TAG))
                        ; // You're good to go
                    else {
                        m_logger.log(ODLLevel.ERROR, "ODI_PSA_111150_ERROR", new Object[] {odiTargetUserName});
                        return PluginStatus.FAILURE;
                    }
                }
            
                // Already upgraded means the registry version equals the target version, the
                // repository is at the current version, and the status is VALID.
                if (sver.registryTableExists() && sver.hasRegistryEntry(SCHEMA_NAME_TAG)) {
                    String versionString = sver.getVersionFromRegistry(SCHEMA_NAME_TAG);
                    String statusString = sver.getStatusFromRegistry(SCHEMA_NAME_TAG);
                    if (versionString.equals(getNewVersion(SCHEMA_NAME_TAG)) && 
                        odiConnection.is11gUpgraded() &&
                        statusString.equals("VALID")    ) {
                        m_logger.log(ODLLevel.NOTIFICATION, "ODI_PSA_REPOSITORY_UPGRADED", 
                            new Object[] {getNewVersion(SCHEMA_NAME_TAG)});
                        return PluginStatus.ALREADY_UPGRADED;
                    }
                } // Code will work OK if registry table not present

                List<ODIWorkRep>   targetRepoNames = getWorkRepositories(targetMasterConnection);
                
                Iterator<ODIWorkRep> i = targetRepoNames.iterator();
                ODIWorkRep workRep;
                
                while (i.hasNext()) { 
                    workRep = i.next();
                    
                    // Each work repository's JDBC driver class must load in this class loader. The
                    // first one that does not fails the whole check.
                    if (!isWorkRepositoryValid(workRep)) {      
                        m_logger.log (ODLLevel.ERROR, "ODI_BAD_DRIVER_ERROR",  
                            new Object[] {workRep.getWorkRepName(), workRep.getDriver()});    
                        return PluginStatus.FAILURE;
                     }  
                                    
                  }  
            
                // End of checks
                status = PluginStatus.SUCCESS;
                break; // breaks out of do-while
            
			} catch (Exception e) {
				m_logger.log(ODLLevel.ERROR, msg, e);
				status     = PluginStatus.FAILURE;
			}            
        } while ( false ); // end of do-break construct
        
		msg = "\n--------- ODIPlugin.examine finished\n";
		m_logger.log(ODLLevel.NOTIFICATION, msg);
		return status;
	}
    
    public PluginStatus upgrade() {
        PluginStatus status = PluginStatus.FAILURE; // return status from this method
		String msg      = "\n--------- ODIPlugin.upgrade called";
		
		String compName = "Odi Master Repository";
		try {
            String versionString = "";
            String statusString = "";
            String connectString = getSchemaConnectionString(SCHEMA_NAME_TAG);
            String mrcName = "";                   
            String dbType = getDatabaseType(SCHEMA_NAME_TAG);
            SchemaVersion sver = new SchemaVersion(getDBAConnection(SCHEMA_NAME_TAG));
            String odiTargetUserName = getSchemaName(SCHEMA_NAME_TAG);
            // Get the unique name to valide with
            try { 
                mrcName = sver.getMrcNameForSchema(odiTargetUserName);
            } catch (Exception e) { 
                mrcName = SchemaVersionUtil.generateUniqueOdiMrcName(
                                                    odiTargetUserName);
            }// In case we dont have an MRC value we generate it, ODI does that
            // Setup the targets that will go into the registry for the check
            sver.setMRCNamespace(mrcName); 
            sver.setMRNamespace("", "");

            // Progress runs 10 after setup, 20 before the ODI call, 50 after it, up to 90 across
            // work repositories, and 100 on success.
            setProgressPercent(10);
            Connection      targetMasterConnection = getSchemaConnection(SCHEMA_NAME_TAG);
            ODIConnection      odiConnection = getMasterConnection(targetMasterConnection);
            
            if (odiConnection == null) {    
                m_logger.log (ODLLevel.ERROR, "ODI_PSA_ISVALID_MASTER_REP_ERROR", new Object[] {getSchemaName(SCHEMA_NAME_TAG)});    
                return PluginStatus.FAILURE;         
            }

            // Repositories older than REPOSITORY_VERSION_11G111130 cannot be upgraded
            if (isBefore(odiConnection.getRepVersion(), REPOSITORY_VERSION_11G111130)) {	
                m_logger.log(ODLLevel.ERROR, "ODI_PSA_NOT111130_ERROR", 
                    new Object[] {odiConnection.getRepVersion()});    
                return PluginStatus.FAILURE;
            }
            // Lay down a registry to catch reruns, DBAs and failures
            if(!sver.registryTableExists())
                sver.createRegistryTable();
            // Granted on every run, also when the table already existed.
            sver.grantRegistryAccess(odiTargetUserName);        

            // A new entry starts as LOADED with the target version. Only a completed upgrade marks
            // it VALID.
            if( false == sver.hasRegistryEntry(SCHEMA_NAME_TAG))
                sver.createRegistryEntry(SCHEMA_NAME_TAG, compName,
                    sver.getMRCNamespace(),sver.getMRNamespace(), sver.getMRType(),
                    odiTargetUserName,
                    getNewVersion(SCHEMA_NAME_TAG), "LOADED");
                 
            // Set up ODI logging.
            java.util.logging.Logger orgLogger = 
                    java.util.logging.Logger.getLogger( "org" );
            // Sends these logger trees to the plugin log. The OFF level set on org.springframework
            // in the static block still applies below "org".
            orgLogger.setParent( m_logger );
            orgLogger.setUseParentHandlers( true );
            java.util.logging.Logger eclipseLogger = 
                    java.util.logging.Logger.getLogger( "org.eclipse.persistence" );
            eclipseLogger.setParent( m_logger );
            eclipseLogger.setUseParentHandlers( true );
            java.util.logging.Logger odiLogger = 
                    java.util.logging.Logger.getLogger( "oracle.odi" );
            odiLogger.setParent( m_logger );
            odiLogger.setUseParentHandlers( true );
            // One final check before we actually call the ODI code
            versionString = sver.getVersionFromRegistry(SCHEMA_NAME_TAG);             
            statusString = sver.getStatusFromRegistry(SCHEMA_NAME_TAG);             
                
            // Same already-upgraded test as in examine, repeated now that the registry entry
            // exists. All three conditions must hold.
            if (versionString.equals(getNewVersion(SCHEMA_NAME_TAG)) && 
                odiConnection.is11gUpgraded() &&
                statusString.equals("VALID")    ) {
                m_logger.log(ODLLevel.NOTIFICATION, "ODI_PSA_REPOSITORY_UPGRADED", 
                    new Object[] {getNewVersion(SCHEMA_NAME_TAG)});
                return PluginStatus.ALREADY_UPGRADED;
            }
            // Try to update the repository
            
            java.util.logging.Logger coreRepositoryLogger = 
                OdiLogger.getLogger( "oracle.odi.core.repository" ).getJavaLogger();
            coreRepositoryLogger.setParent( m_logger );
            coreRepositoryLogger.setUseParentHandlers( true );
	        String masterName     = getSchemaName(SCHEMA_NAME_TAG);
	        String masterPassword = getSchemaPassword(SCHEMA_NAME_TAG);
            sver.setComponentUpgrading(SCHEMA_NAME_TAG, masterName);
            setProgressPercent(20);
            ODITechnology      odiTechnology = getODITechnology
                (dbType, connectString, targetMasterConnection);
            if (odiTechnology == null) {    
                m_logger.log(ODLLevel.ERROR, "ODI_UNKNOWN_TECHNOLOGY_ERROR"); 	 
                return PluginStatus.FAILURE;	     
            }
            
            // Starts as FAILURE, so the upgrade counts as failed unless the master callback
            // reports success. A work repository failure also sets FAILURE.
            m_status = status;
             
	        JdbcProperties jdbcProperties = new JdbcProperties(
	        		odiTechnology.getJdbcUrl(), 
	        		odiTechnology.getJdbcDriver(), 
	        		masterName,
                    masterPassword.toCharArray());
             
             IRepositoryUpgradeService repositoryUpgradeService = new RepositoryUpgradeServiceImpl();
             // Keeps work repository results in callback order for the report below. It is final
             // because the callback writes to it, and a repeated name replaces its earlier result.
             final Map<String, String> workRepositories = new LinkedHashMap<String, String>();                          
             
             repositoryUpgradeService.upgradeRepositories(
            		 jdbcProperties, new IRepositoryUpgradeCallback(){

                        public void masterRepositoryUpgradeStarted() {
                             m_logger.log(ODLLevel.NOTIFICATION, 
                              "ODI_PSA_MASTER_REPOSITORY_UPGRADE_STARTED");
                         }

                        public void masterRepositoryUpgradeFinished(
                        		UpgradeStatus upgradestatus,     
                        		Throwable     throwable)
                        {
                            switch (upgradestatus) {
    	                       case UPGRADED_SUCCESFULLY :                        
                                   m_logger.log(ODLLevel.NOTIFICATION, 
                                        "ODI_PSA_MASTER_REPOSITORY_UPGRADE_FINISHED_SUC"); 
                                   m_status = PluginStatus.SUCCESS;
                                   break;
                               case ALREADY_UPTODATE :
                               	   m_logger.log(ODLLevel.NOTIFICATION, 
   							          "ODI_PSA_MASTER_REPOSITORY_UPGRADE_FINISHED_UPD"); 
                                   m_status = PluginStatus.SUCCESS;
                                   break; 
                               case CANNOT_CONNECT :
                               	   m_logger.log(ODLLevel.ERROR, 
   							          "ODI_PSA_MASTER_REPOSITORY_UPGRADE_FINISHED_CON_ERROR", throwable);
                                   m_status = PluginStatus.FAILURE;
                                   break; 
                               case INVALID_STATE :
                               	   m_logger.log(ODLLevel.ERROR, 
   							   			"ODI_PSA_MASTER_REPOSITORY_UPGRADE_FINISHED_INV_ERROR", throwable);
                                    m_status = PluginStatus.FAILURE;
                                    break; 
                               default :
                                   m_logger.log(ODLLevel.ERROR, 
   							          "ODI_PSA_MASTER_REPOSITORY_UPGRADE_FINISHED_ERROR", throwable); 
                                   m_status = PluginStatus.FAILURE;
                             }
                        } 
                        public void foundWorkrepositoryToProcess(List workRepositoriesList) {                
                            m_logger.log(ODLLevel.NOTIFICATION, "ODI_PSA_WORK_REPOSITORIES");
                            for (Object obj : workRepositoriesList) {
                                m_logger.log(ODLLevel.NOTIFICATION, obj.toString());
                            }                        
                        }

                        public void workRepositoryUpgradeStarted(String workRepName) {                        
                        	m_logger.log(ODLLevel.NOTIFICATION, "ODI_PSA_WORK_REPOSITORY_UPGRADE_STARTED", workRepName);
                        }                                                            
                        public void workRepositoryUpgradeFinished(String workRepName,
                                                           UpgradeStatus upgradestatus,
                                                           Throwable     throwable) {

                            switch (upgradestatus) {
                                case UPGRADED_SUCCESFULLY :
                                	workRepositories.put(workRepName, "ODI_PSA_WORK_REPOSITORY_UPGRADE_FINISHED_SUC");
                                    m_logger.log(ODLLevel.NOTIFICATION, "ODI_PSA_WORK_REPOSITORY_UPGRADE_FINISHED_SUC", workRepName); 
                                    break;
                                case ALREADY_UPTODATE :
                                	workRepositories.put(workRepName, "ODI_PSA_WORK_REPOSITORY_UPGRADE_FINISHED_UPD");
									m_logger.log(ODLLevel.NOTIFICATION, "ODI_PSA_WORK_REPOSITORY_UPGRADE_FINISHED_UPD", workRepName); 
                                    break; 
                                case CANNOT_CONNECT :
                                	workRepositories.put(workRepName, "ODI_PSA_WORK_REPOSITORY_UPGRADE_FINISHED_CON");
									m_logger.log(ODLLevel.ERROR, "ODI_PSA_WORK_REPOSITORY_UPGRADE_FINISHED_CON_ERROR", throwable);
									m_status = PluginStatus.FAILURE; 	 
                                    break; 
                                case INVALID_STATE :
                                	workRepositories.put(workRepName, "ODI_PSA_WORK_REPOSITORY_UPGRADE_FINISHED_INV");
									m_logger.log(ODLLevel.ERROR, "ODI_PSA_WORK_REPOSITORY_UPGRADE_FINISHED_INV_ERROR", throwable);
									m_status = PluginStatus.FAILURE; 	 
                                    break; 
                                default :
                                	workRepositories.put(workRepName, "ODI_PSA_WORK_REPOSITORY_UPGRADE_FINISHED_ERR");
									m_logger.log(ODLLevel.ERROR, "ODI_PSA_WORK_REPOSITORY_UPGRADE_FINISHED_ERROR", throwable);
									m_status = PluginStatus.FAILURE; 	 
                             } 
                        }
                   });
            
            // m_status now holds what the callbacks reported.
            status = m_status;
            int percentDone = 50;
            setProgressPercent(percentDone);
            // Report on status from ODI Upgrade
            if (workRepositories.size() > 0) {
                m_logger.log(ODLLevel.NOTIFICATION, "ODI_PSA_WORK_REPOSITORY_UPGRADE_RESULTS");
                Iterator<String> keys = workRepositories.keySet().iterator();
                // Spreads 40 points over the work repositories after the 50 already reported. This
                // is integer division, so with 3 repositories each adds 13 and progress reaches 89
                // before the final 100.
                int percent = 40 / workRepositories.size();
                while (keys.hasNext()) {
                    String workName = keys.next();
                    String upgradestatus = workRepositories.get(workName);
                    percentDone += percent;
                    setProgressPercent(percentDone);
                    m_logger.log(ODLLevel.NOTIFICATION, upgradestatus, workName);
                }
            }
            
            // Returning here skips marking the registry entry upgraded and VALID, so the
            // already-upgraded checks do not match on a rerun.
            if (status == PluginStatus.FAILURE) {
                // something is wrong, exit immediately
                return PluginStatus.FAILURE;
            }
            
            sver.setComponentUpgraded(SCHEMA_NAME_TAG, getNewVersion(SCHEMA_NAME_TAG));
		    sver.setComponentValid(SCHEMA_NAME_TAG);
            setProgressPercent(100);
            status = PluginStatus.SUCCESS;
        } catch(Exception e) {
			m_logger.log(ODLLevel.INCIDENT_ERROR, msg, e);
			status = PluginStatus.FAILURE;
        }
         
        msg = "--------- ODIPlugin.upgrade finished\n";
        m_logger.log(ODLLevel.NOTIFICATION, msg);
        return status;
                
    } // upgrade
    
    
    /**
     * Returns REP_VERSION from the first row, or null for a null connection, no row, or any error.
     */
    private static String getMasterVersion( Connection conn ) {
        if( conn == null )
            return null;
                    
        String sqltext1 = "SELECT REP_VERSION FROM SNP_LOC_REP";
        Statement sstatement = null;
        ResultSet rset = null;
        String repositoryVersion = null;
                
        try {
            sstatement = conn.createStatement();
            rset = sstatement.executeQuery(sqltext1);
            if (rset.next()) {
                repositoryVersion = rset.getString(1);
             }                    
        } catch (Throwable ex) {
            ex.printStackTrace();
        } finally {                
            try {
                if (rset != null) {
                    rset.close();
                    rset = null;
                }
                if (sstatement != null) {
                    sstatement.close();
                    sstatement = null;
                }
            } catch(SQLException ex) {
                ex.printStackTrace();
            }
        }
        return repositoryVersion;
    }
    
    private static List<ODIWorkRep> getWorkRepositories(Connection conn) {
        List<ODIWorkRep> repositoryNames = new ArrayList<ODIWorkRep>();
        Statement sstatement = null;
        PreparedStatement preparedStatement = null;
        ResultSet rset = null;
        ResultSet rset1 = null;
        
        String repname = "";
        String username = "";
        String oraURL = "";
        String oraDriver= "";
        BigDecimal workRepId = null;
		String sqltext = "SELECT R.REP_NAME, C.USER_NAME, C.JAVA_URL, C.JAVA_DRIVER, C.I_CONNECT FROM SNP_REM_REP R, SNP_CONNECT C WHERE R.I_CONNECT=C.I_CONNECT";
        String sqltext2 = "SELECT TXT FROM SNP_MTXT_PART, SNP_CONNECT WHERE I_TXT=I_TXT_JAVA_URL AND I_CONNECT=? ORDER BY TXT_ORD ASC";
        String sqltext3 = "SELECT FULL_TXT FROM SNP_MTXT, SNP_CONNECT WHERE I_TXT=I_TXT_JAVA_URL AND I_CONNECT=?";
        
		try {
			if (conn == null) {
				return repositoryNames;
			}
            
            String repositoryVersion = getMasterVersion(conn);
            
            if (!isBefore(repositoryVersion, REPOSITORY_VERSION1)) {
                preparedStatement = conn.prepareStatement( sqltext3);
            } else {
                if (!isBefore(repositoryVersion, REPOSITORY_VERSION)) {
                    preparedStatement = conn.prepareStatement( sqltext2);
                }
            }                                        

			sstatement = conn.createStatement();
			rset = sstatement.executeQuery(sqltext);
			while (rset.next()) {
				repname = rset.getString(1);
				username = rset.getString(2);
                oraURL = rset.getString(3);
				oraDriver = rset.getString(4);
                workRepId = rset.getBigDecimal(5);
                                
                // Newer repositories keep the full JDBC URL in a separate text table
                if (preparedStatement != null) {
                    try {
                        preparedStatement.setBigDecimal(1, workRepId);
                        rset1 = preparedStatement.executeQuery();
                        // Reset so that a connection with no text row gets an empty URL rather
                        // than the JAVA_URL column.
                        oraURL = "";
                        while (rset1.next()) {
                            oraURL = oraURL + rset1.getString(1);
                        }
                    } finally {
                        if (rset1 != null) {
                           rset1.close();
                           rset1 = null;
                        }
                    }
                }

                repositoryNames.add(new ODIWorkRep(repname, username, oraURL, oraDriver));
                
			}
		} catch (Throwable ex) {
			// Any failure is printed and passed on, so that a partial list is never taken for a
			// complete one.
			ex.printStackTrace();
			throw new RuntimeException(ex);
        } finally {               
			try {
				if (rset != null) {
					rset.close();
					rset = null;
				}
				if (sstatement != null) {
					sstatement.close();
					sstatement = null;
				}
				if (preparedStatement != null) {
                    preparedStatement.close();
                    preparedStatement = null;
                }
			} catch(SQLException ex) {
				ex.printStackTrace();
			}
        }
        return repositoryNames;
    }
    
    public static boolean isMasterRepositoryValid(Connection conn) {
    	return isRepositoryValid(conn, "SNP_LOC_REP");
    }
    
    /**
     * A driver name read with surrounding spaces is trimmed before loading.
     */
    public boolean isWorkRepositoryValid(ODIWorkRep workRep) {        
        String driver = workRep.getDriver();
        if (driver != null) {
        	driver = driver.trim();
        }
    	try {
            this.getClass().getClassLoader().loadClass(driver);
    	} catch (ClassNotFoundException e) {
    		return false;
    	} 
    	return true;
    }
    
    /**
     * True only when the table can be queried and has at least one row. Any error, including a
     * missing table, gives false. The table name is appended as is, so it must be a plain
     * identifier.
     */
    private static boolean isRepositoryValid(Connection conn, String tableToValidate) {
        Statement sstatement = null;
        ResultSet rset = null;
        
		try {
			if (conn == null) {
				return false;
			}
           
			String sqltext = "SELECT 1 FROM " + tableToValidate;
			sstatement = conn.createStatement();
			rset = sstatement.executeQuery(sqltext);
			
			if (rset.next()) {
				return true;
			}	
		} catch (Throwable ex) {
			//This case is left intentionally blank
		} finally {                
			try {
				if (rset != null) {
					rset.close();
					rset = null;
				}
				if (sstatement != null) {
					sstatement.close();
					sstatement = null;
				}
			} catch(SQLException ex) {
				//This case is left intentionally blank
			}
       }
       return false;
    }
    
    private ODIConnection getMasterConnection(Connection conn) {
        Statement sstatement  = null;
        ResultSet rset1 = null;
        ResultSet rset2 = null;
        ResultSet rset3 = null;
        String javaDriver = "";
        String javaURL = "";
        String userName = "";
        String repositoryVersion = null;
        if( conn == null )
  	    	return null;
          
        try {        	
            // Connection row 0 describes the master repository itself.
            String sqltext = "SELECT JAVA_DRIVER, USER_NAME, JAVA_URL FROM SNP_CONNECT WHERE I_CONNECT = 0";
            String sqltext1 = "SELECT REP_VERSION FROM SNP_LOC_REP";
            String sqltext2 = "SELECT TXT FROM SNP_MTXT_PART, SNP_CONNECT WHERE I_TXT=I_TXT_JAVA_URL AND I_CONNECT=0 ORDER BY TXT_ORD ASC";
                        
            sstatement  = conn.createStatement();
            
            rset1 = sstatement.executeQuery(sqltext);
            if (rset1.next()) {
            	javaDriver = rset1.getString(1);
            	userName = rset1.getString(2);
                javaURL = rset1.getString(3);
            }
            // Executing a new query on the same Statement closes rset1, so its values must be read
            // before this line.
            rset2 = sstatement.executeQuery(sqltext1);
            if (rset2.next()) {
                repositoryVersion = rset2.getString(1);
                if (!isBefore(repositoryVersion, REPOSITORY_VERSION_11G)) {
                    boolean isUpgraded = false;
                    if (!isBefore( repositoryVersion, REPOSITORY_VERSION_11G_CURRENT))
                        isUpgraded = true;
                    return new ODIConnection(true, isUpgraded, repositoryVersion);
                } else {
                    if (!isBefore(repositoryVersion, REPOSITORY_VERSION)) {
                        // This closes rset2, so repositoryVersion has to be read from it first.
                        rset3 = sstatement.executeQuery(sqltext2);
                        javaURL = "";
                        while (rset3.next()) {
                            javaURL = javaURL + rset3.getString(1);
                        }                    
                    }
                }
            }                
         } catch(Throwable ex) {
            m_logger.log(ODLLevel.INCIDENT_ERROR, "ODI_SOURCE_MASTER_CONNECTION", ex);
            return null;
         } finally {
            try {
                if (rset1 != null) {
                	rset1.close();
                	rset1 = null;                	
                }
                if (rset2 != null) {
                    rset2.close();
                    rset2= null;                	
                }
                if (rset3 != null) {
                    rset3.close();
                    rset3= null;                	
                }
                if (sstatement != null) {
                	sstatement.close();
                	sstatement = null;                	
                }
            }
            catch (SQLException ex) {
            	m_logger.log(ODLLevel.INCIDENT_ERROR, "ODI_SOURCE_MASTER_CONNECTION", ex);
            }
         }

      // Reached for pre-11g repositories, and also when SNP_LOC_REP has no row, in which case the
      // version is null.
      return new ODIConnection(javaDriver, javaURL, userName, repositoryVersion);
    }
    
	private ODITechnology getODITechnology(String technology, String connectionString, Connection connection) {
		
        TechnologyName technologyName = null; 
        String jdbcDriver = null;
        String jdbcUrl = null;
        String productName = null;
			
		// Maps the database type to an ODI technology and a driver class, and builds a URL by
		// prefixing the schema connect string.
		if ("EBR".equals(technology)) {	
			technologyName = TechnologyName.EBR;
			jdbcUrl = "jdbc:oracle:thin:@" + connectionString;
			jdbcDriver = "oracle.jdbc.OracleDriver";
			return new ODITechnology(technologyName, jdbcDriver, jdbcUrl); 
		} else if ("Oracle".equals(technology)) {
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
                    technologyName = TechnologyName.IBM_DB2_UDB;
                    try {
                        DatabaseMetaData metaData = 
                                connection.getMetaData();
                        productName = metaData.getDatabaseProductName();
                    } catch (SQLException ex) {
                        m_logger.log(ODLLevel.INCIDENT_ERROR, "", ex);
                    }

                    // A DB2 server is treated as AS/400 when its product name contains that type.
                    // If the metadata cannot be read, it stays DB2 UDB.
                    if ((productName != null) && 
                        (productName.toUpperCase().indexOf(DB2_AS400_TYPE) >= 0))
                        technologyName = TechnologyName.IBM_DB2_400;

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
                technologyName = TechnologyName.HYPERSONIC_SQL;        
                jdbcUrl = "jdbc:hsqldb:hsql:" + connectionString;
                jdbcDriver = "org.hsqldb.jdbcDriver";
                return new ODITechnology(technologyName, jdbcDriver, jdbcUrl);
		} else {
			// Unknown database types give null, which both callers report as
			// ODI_UNKNOWN_TECHNOLOGY_ERROR.
			return null;
		}
	}
    
    /**
     * Reads the field reflectively, so a missing or inaccessible CURRENT yields "" instead of
     * failing class initialisation.
     */
    private static String getCurrentRepositoryVersion() {
        Object value;
        try {
          value = RepositoryVersions.class.getField("CURRENT").get(null);
        } catch (Exception e) {
          value = null;
        }
        return value == null ? "" : value.toString();
    }     
    
    private static List<String> parse(String pVersion) {
        List<String> elements = new ArrayList<String>();
        for (int idx = 0; idx < pVersion.length(); idx++) {
            int next = pVersion.indexOf('.', idx);
            if (next == -1)
                next = pVersion.length();
            String element = pVersion.substring(idx, next);
            if (element.equals(""))
                element = "0";
            elements.add(element);
            idx = next;
        }
        return elements;
    }
     
    private static int compareTo(List<String> elements1, List<String> elements2) {
        int minNumbersCount = Math.min(elements1.size(), elements2.size());             
        for (int i=0; i<minNumbersCount; i++) {
            int value1 = Integer.valueOf(elements1.get(i));
            int value2 = Integer.valueOf(elements2.get(i));
            if (value1 != value2)
                return (value1-value2);
        }
        return 0;       
    }
    
    /**
     * True only when version1 is strictly lower. Equal versions are not before, including ones
     * that are equal only because one has fewer parts.
     */
    private static boolean isBefore(String version1, String version2) {
        return compareTo(parse(version1), parse(version2)) < 0;
    };   
}

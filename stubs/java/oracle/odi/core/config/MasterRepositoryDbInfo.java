/*
 * Stand-in for the repository SDK's JDBC settings of a master repository: those of the upgrade
 * service, with connection pool options.
 */
package oracle.odi.core.config;

import oracle.odi.setup.JdbcProperties;

public class MasterRepositoryDbInfo extends JdbcProperties {

    /** @param pooling connection pool options; this stand-in opens plain connections and ignores them */
    public MasterRepositoryDbInfo(String jdbcUrl, String jdbcDriverClassName, String jdbcUserName, char[] jdbcPassword,
            Object pooling) {
        super(jdbcUrl, jdbcDriverClassName, jdbcUserName, jdbcPassword);
    }
}

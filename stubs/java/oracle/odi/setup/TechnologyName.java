/*
 * Stand-in for the repository SDK's technology names: the database technologies that a repository
 * can live on.
 */
package oracle.odi.setup;

public enum TechnologyName {
    ORACLE, EBR, MICROSOFT_SQL_SERVER, IBM_DB2_UDB, IBM_DB2_400, POSTGRESQL, SYBASE_AS_ENTERPRISE, MYSQL, HYPERSONIC_SQL
}

/*
 * Stand-in for the repository SDK's manager: it only keeps the base directory of the DDL scripts,
 * which this stand-in SDK never reads (it carries no DDL scripts).
 */
package com.sunopsis.repository.manager;

public class RepositoryManager {

    private static String s_defaultDDLScriptsBaseDirectory;

    public static void setDefaultDDLScriptsBaseDirectory(String directory) {
        s_defaultDDLScriptsBaseDirectory = directory;
    }
}

/*
 * Stand-in for the repository SDK's version list: CURRENT is the version that an upgrade brings a
 * master or work repository to.
 */
package com.sunopsis.repository.manager;

public class RepositoryVersions {

    public static final String CURRENT = "04.03.04.02";
}

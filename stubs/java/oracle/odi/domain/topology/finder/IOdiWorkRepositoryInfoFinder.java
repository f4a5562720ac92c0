/*
 * Stand-in for the repository SDK's finder of work repository descriptions.
 */
package oracle.odi.domain.topology.finder;

import oracle.odi.domain.topology.OdiWorkRepositoryInfo;

public interface IOdiWorkRepositoryInfoFinder {

    /** @return the work repository of that name, or null when the master holds none */
    OdiWorkRepositoryInfo findByName(String name);
}

/*
 * Stand-in for the repository SDK's finder of knowledge modules.
 */
package oracle.odi.domain.project.finder;

import java.util.Collection;

import oracle.odi.domain.project.OdiKM;

public interface IOdiKMFinder {

    /** @return the knowledge modules of exactly that name, global and per project */
    Collection<OdiKM> findByName(String name);
}

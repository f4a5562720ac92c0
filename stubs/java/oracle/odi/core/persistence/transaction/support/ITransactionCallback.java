/*
 * Stand-in for the repository SDK's transaction callback: the work that runs in one transaction.
 */
package oracle.odi.core.persistence.transaction.support;

import oracle.odi.core.persistence.transaction.ITransactionStatus;

public interface ITransactionCallback {

    Object doInTransaction(ITransactionStatus status);
}

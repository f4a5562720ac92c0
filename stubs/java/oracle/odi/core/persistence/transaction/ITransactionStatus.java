/*
 * Stand-in for the repository SDK's transaction status, handed to a transaction callback.
 */
package oracle.odi.core.persistence.transaction;

public interface ITransactionStatus {
}

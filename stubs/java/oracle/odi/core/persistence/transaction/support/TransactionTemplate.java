/*
 * Stand-in for the repository SDK's transaction template: runs a callback in one JDBC transaction on
 * the instance's connection, committed when the callback returns, rolled back when it throws.
 */
package oracle.odi.core.persistence.transaction.support;

import java.sql.Connection;
import java.sql.SQLException;

import oracle.odi.core.persistence.transaction.ITransactionStatus;

public class TransactionTemplate {

    private final Connection m_connection;

    /** @param transactionManager the connection that OdiInstance.getTransactionManager() gives */
    public TransactionTemplate(Connection transactionManager) {
        m_connection = transactionManager;
    }

    public Object execute(ITransactionCallback callback) throws SQLException {
        boolean autoCommit = m_connection.getAutoCommit();
        m_connection.setAutoCommit(false);
        try {
            Object result = callback.doInTransaction(new ITransactionStatus() {
            });
            m_connection.commit();
            return result;
        } catch (RuntimeException | Error e) {
            m_connection.rollback();
            throw e;
        } finally {
            m_connection.setAutoCommit(autoCommit);
        }
    }
}

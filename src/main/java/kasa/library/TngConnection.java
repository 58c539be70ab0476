/*
 * Holds one JDBC connection opened from a URL with auto-commit off, so updates wait for commit or
 * rollback. Rollback and statement close write their SQL errors to the error log instead of
 * throwing them.
 */
package kasa.library;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.UUID;

/** A JDBC connection with auto-commit off. */
public class TngConnection {
  private final Connection connection;

  public TngConnection(String url) throws SQLException {
    connection = DriverManager.getConnection(url);
    // Without this, every executeUpdate would be committed at once, leaving rollback nothing to
    // undo.
    connection.setAutoCommit(false);
  }

  /** A new unique record id. */
  public static String getNewXx() {
    // A random UUID with its four hyphens removed gives a 32-character hex id.
    return UUID.randomUUID().toString().replace("-", "");
  }

  public PreparedStatement prepareStatement(String sql) throws SQLException {
    return connection.prepareStatement(sql);
  }

  public int executeUpdate(PreparedStatement st) throws SQLException {
    return st.executeUpdate();
  }

  public void commit() throws SQLException {
    connection.commit();
  }

  public void rollback() {
    try {
      connection.rollback();
    } catch(SQLException e) {
      TngUtilities.errorLog(e.toString());
    }
  }

  /** Closes a statement; null and errors are ignored. */
  public void close(Statement st) {
    try {
      if(st != null) {
        st.close();
      }
    } catch(SQLException e) {
      TngUtilities.errorLog(e.toString());
    }
  }
}

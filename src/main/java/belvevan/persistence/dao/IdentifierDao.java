package belvevan.persistence.dao;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import belvevan.persistence.DbObject;

/**
 * DAO for objects that carry a game id besides the database ID. An object without game id gets a
 * generated "low id" below maxLowId, unique per account, so it never collides with a game id.
 *
 * @param <T>
 */
public abstract class IdentifierDao<T extends DbObject<T>> extends BaseDao<T> {

  public IdentifierDao (int cacheSize) {
    super(cacheSize);
  }

  /**
   * Get the column holding the game id
   * @return column name
   */
  protected abstract String identifierColumn();

  /**
   * Built during construction of this class, before subclass fields are set, so identifierColumn()
   * must not depend on them.
   */
  private final String MINID = "SELECT MIN(" + identifierColumn() + ") FROM " + getTable() + " WHERE ACCOUNT = ?";
  /**
   * Returns an unused low id for the account: maxLowId if no negative id is stored yet, otherwise
   * one below the lowest stored id (-1, -2, ...).
   */
  protected long minId (Long account) throws SQLException {
    PreparedStatement min = getConnection().prepareStatement(MINID);
    // The result is never above maxLowId.
    long id = maxLowId;

    min.setLong(1, account);
    ResultSet rs = min.executeQuery();
    if (rs.next()) {
      long lowest = rs.getLong(1);
      // MIN is NULL when the account has no rows
      if (!rs.wasNull() && lowest - 1 < id) {
        id = lowest - 1;
      }
    }
    rs.close();

    min.close();

    return id;
  }
}

/*
 * Reads and writes alliance rows for each account, and createDTO turns result rows into Alliance
 * objects, returning the cached instance when a row's ID is already cached. findUnique matches an
 * object without ID by alliance id when that id is non-negative, and by name otherwise.
 * createStatement assigns an id from minId when the given one is negative. Name and tag searches
 * accept * and ? wildcards, and cleanupOrphanedAlliances deletes alliances that no player row
 * refers to and then clears the cache.
 */
package belvevan.persistence.dao;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

import belvevan.persistence.Alliance;

public class AllianceDao extends IdentifierDao<Alliance> {
  /**
   * Static, so getTable() can return it even when called during superclass construction, before
   * this class's instance fields are set.
   */
  public final static String table = "alliance";
  
  public AllianceDao () {
    super(1000);
  }
  
  /**
   * Delete all alliances which have no associated players
   * @return
   * @throws SQLException
   */
  private final String CLEANUP = "DELETE FROM alliance WHERE ( SELECT COUNT(player.ALLIANCE) FROM player WHERE alliance.id = player.ALLIANCE ) = 0";
  /**
   * The subquery counts player rows whose ALLIANCE equals the alliance's ID; alliances with a
   * count of zero are deleted, and the number removed is returned.
   */
  public int cleanupOrphanedAlliances () throws SQLException {
    PreparedStatement cleanup = getConnection().prepareStatement(CLEANUP);

    int records = cleanup.executeUpdate();
    cleanup.close();
    
    // The removed IDs are not known here, so the whole cache is cleared; without this, cached
    // lookups would keep returning deleted alliances. When nothing was deleted the cache is kept.
    if (records != 0) {
      cleanupCache();
    }

    return records;
  }

  private final String FIND = 
      "SELECT * FROM " + getTable() + " WHERE ACCOUNT = ?";
  /**
   * Returns an empty list when the account has none; rows already in the cache come back as the
   * cached objects.
   */
  public List<Alliance> find(Long account) throws SQLException {
    PreparedStatement find = 
        getConnection().prepareStatement(FIND, ResultSet.TYPE_FORWARD_ONLY, ResultSet.CONCUR_READ_ONLY);
    find.setLong(1, account);  
  
    ResultSet resultSet = find.executeQuery();

    List<Alliance> list = createDTO(resultSet);
    resultSet.close();
    find.close();
    
    return list;
  }
  
  private final String FINDBYNAME = 
      "SELECT * FROM " + getTable() + " WHERE ACCOUNT = ? AND NAME = ?";
  /**
   * getFirst returns the first matching row or null, so any further rows with the same name are
   * ignored; the lookup by alliance id below works the same way.
   */
  protected Alliance find(Long account, String name) throws SQLException {
    PreparedStatement find = 
        getConnection().prepareStatement(FINDBYNAME, ResultSet.TYPE_FORWARD_ONLY, ResultSet.CONCUR_READ_ONLY);
    find.setLong(1, account);
    find.setString(2, name);
    
    ResultSet resultSet = find.executeQuery();

    List<Alliance> list = createDTO(resultSet);
    resultSet.close();
    find.close();
    
    return getFirst(list);
  }
  
  private final String FINDBYALLIANCEID = 
      "SELECT * FROM " + getTable() + " WHERE ACCOUNT = ? AND ALLIANCEID = ?";
  public Alliance find(Long account, Long allianceId) throws SQLException {
    PreparedStatement find = 
        getConnection().prepareStatement(FINDBYALLIANCEID, ResultSet.TYPE_FORWARD_ONLY, ResultSet.CONCUR_READ_ONLY);
    find.setLong(1, account);
    find.setLong(2, allianceId);
    
    ResultSet resultSet = find.executeQuery();

    List<Alliance> list = createDTO(resultSet);
    resultSet.close();
    find.close();
    
    return getFirst(list);
  }
  
  private final String FINDBYNAMEEXPR = 
      "SELECT * FROM " + getTable() + " WHERE ACCOUNT = ? AND LOWER(NAME) LIKE ?";
  public List<Alliance> findByNameExpr (Long account, String nameExpr) throws SQLException {
    PreparedStatement find = 
        getConnection().prepareStatement(FINDBYNAMEEXPR, ResultSet.TYPE_FORWARD_ONLY, ResultSet.CONCUR_READ_ONLY);
    find.setLong(1, account);  
    // Example: "*star?" becomes "%star_" and then lowercase, so against LOWER(NAME) it matches
    // "Dark Stars" regardless of case; a null expression throws NullPointerException from the
    // replace calls before any query runs.
    find.setString(2, sqlSubstitute(nameExpr).toLowerCase());
  
    ResultSet resultSet = find.executeQuery();

    List<Alliance> list = createDTO(resultSet);
    resultSet.close();
    find.close();
    
    return list;
  }

  private final String FINDBYTAGEXPR = 
      "SELECT * FROM " + getTable() + " WHERE ACCOUNT = ? AND LOWER(TAG) LIKE ?";
  public List<Alliance> findByTagExpr (Long account, String tagExpr) throws SQLException {
    PreparedStatement find = 
        getConnection().prepareStatement(FINDBYTAGEXPR, ResultSet.TYPE_FORWARD_ONLY, ResultSet.CONCUR_READ_ONLY);
    find.setLong(1, account);  
    find.setString(2, sqlSubstitute(tagExpr).toLowerCase());
  
    ResultSet resultSet = find.executeQuery();

    List<Alliance> list = createDTO(resultSet);
    resultSet.close();
    find.close();
    
    return list;
  }
  
  @Override
  protected String identifierColumn() {
    return "ALLIANCEID";
  }

  @Override
  protected Alliance findUnique (Alliance dbObject) throws SQLException {
    // For example, an alliance with id -1 is matched by account and name, so saving it without an
    // ID updates the existing row of that name rather than inserting a second one.
    Alliance alliance = null;
    
    //  if alliance id is given, treat that as unique key. otherwise, look up
    //  by name
    if (dbObject.getAllianceId() >= 0) {
      alliance = find (dbObject.getAccount(), dbObject.getAllianceId());
    }
    else {
      alliance = find (dbObject.getAccount(), dbObject.getName());
    }
    
    return alliance;
  }

  @Override
  protected String getTable() {
    return table;
  }

  private final String CREATE = 
      "INSERT INTO " + getTable() + " (ACCOUNT, ALLIANCEID, NAME, TAG, UPDATETIME, NOTES) " +
      "values (?, ?, ?, ?, ?, ?)";
  @Override
  protected PreparedStatement createStatement(Alliance alliance)
      throws SQLException {
    
    PreparedStatement create =
    getConnection().prepareStatement(CREATE, Statement.RETURN_GENERATED_KEYS);
    create.setLong(1, alliance.getAccount());
    
    //  if allianceid has not been set to start with, take an unused id
    //  from minId
    Long id = alliance.getAllianceId();
    // A negative id is replaced by minId(account) and written back into the bean as well as the
    // statement, so the caller's object holds the id that was stored.
    if (id < 0) {
      id = minId(alliance.getAccount());
      alliance.setAllianceId(id);
    }
    
    create.setLong(2, id);
    create.setString(3, alliance.getName());
    create.setString(4, alliance.getTag());
    create.setLong(5, alliance.getUpdateTime());
    create.setString(6, getNote(alliance.getNotes()));

    return create;
  }

  private final String UPDATE =
      "UPDATE " + getTable() + " SET ACCOUNT = ?, ALLIANCEID = ?, NAME = ?, TAG = ?, UPDATETIME = ?, " +
      "NOTES = ? WHERE ID = ?";
  /**
   * The row is found by the ID column, not by account and alliance id, so every other column,
   * ALLIANCEID included, is overwritten from the bean; the object must already have its ID.
   */
  @Override
  protected PreparedStatement updateStatement(Alliance alliance) throws SQLException {
    PreparedStatement update =
        getConnection().prepareStatement(UPDATE);
    update.setLong(1, alliance.getAccount());
    update.setLong(2, alliance.getAllianceId());
    update.setString(3, alliance.getName());
    update.setString(4, alliance.getTag());
    update.setLong(5, alliance.getUpdateTime());
    update.setString(6, getNote(alliance.getNotes()));
    update.setLong(7, alliance.getId());

    return update;
  }

  @Override
  protected List<Alliance> createDTO(ResultSet resultSet) throws SQLException {
    List<Alliance> list = new ArrayList<Alliance>();
    
    while (resultSet.next()) {
      Long id = resultSet.getLong("ID");
      // A cached object for this ID is returned as is and the row's values are not copied into it;
      // only newly built objects are filled from the row.
      Alliance alliance = readCache(id);
      
      if (alliance == null) {
        alliance = new Alliance();
        alliance.setId(resultSet.getLong("ID"));
        alliance.setAccount(resultSet.getLong("ACCOUNT"));
        alliance.setAllianceId(resultSet.getLong("ALLIANCEID"));
        alliance.setName(resultSet.getString("NAME"));
        alliance.setTag(resultSet.getString("TAG"));
        alliance.setUpdateTime(resultSet.getLong("UPDATETIME"));
        alliance.setNotes(getNote(resultSet.getString("NOTES")));
      }

      list.add(alliance);
      updateCache(alliance);
    }
    
    return list;
  }
}

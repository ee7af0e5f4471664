/*
 * Stores black hole rows for each account, each identified within its account by POSITION, and
 * createDTO turns result rows into BlackHole objects, reusing cached instances by ID. Every list
 * query declared here appends ORDERBYPOSITIONASC, and the range queries treat both ends as
 * inclusive. findUnique matches an object without ID by account and position, so BaseDao.save
 * updates rather than duplicates. createStatement and updateStatement write the same twelve
 * columns in the same order, with the ships kept as a JSON string.
 */
package belvevan.persistence.dao;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

import belvevan.persistence.BlackHole;

public class BlackHoleDao extends BaseDao<BlackHole> {
  /**
   * Static because BaseDao's field initializers call getTable() during super construction, before
   * this class's instance fields exist; an instance field would still be null there.
   */
  public final static String table = "blackhole";
  private final static String ORDERBYPOSITIONASC = " ORDER BY POSITION ASC";
  
  public BlackHoleDao () {
    // 4000 is the capacity of the LRU cache that BaseDao creates.
    super(4000);
  }

  /**
   * Get count of items by account within a position range in one database call
   * @param account
   * @return
   * @throws SQLException
   */
  private final String COUNTBYSYSTEM = 
      "SELECT COUNT(*) FROM " + table + " WHERE ACCOUNT = ? AND POSITION >= ? AND POSITION <= ?";
  /**
   * Both bounds are inclusive: with startPosition 10 and endPosition 20, positions 10 through 20
   * are counted; a start above the end matches nothing and returns 0.
   */
  public int count (Long account, int startPosition, int endPosition) throws SQLException {
    PreparedStatement count =
        getConnection().prepareStatement(COUNTBYSYSTEM, ResultSet.TYPE_FORWARD_ONLY, ResultSet.CONCUR_READ_ONLY);
    int records = 0;

    count.setLong(1, account);
    count.setInt(2, startPosition);
    count.setInt(3, endPosition);
    ResultSet rs = count.executeQuery();
    if (rs.next()) {
      records = rs.getInt(1);
    }
    rs.close();

    count.close();

    return records;
  }
  
  private final String FIND = 
      "SELECT * FROM " + table + " WHERE ACCOUNT = ?" + ORDERBYPOSITIONASC;
  /**
   * Returns all of the account's black holes in ascending position, or an empty list.
   */
  public List<BlackHole> find(Long account) throws SQLException {
    PreparedStatement find =
        getConnection().prepareStatement(FIND, ResultSet.TYPE_FORWARD_ONLY, ResultSet.CONCUR_READ_ONLY);
    find.setLong(1, account);

    ResultSet resultSet = find.executeQuery();

    List<BlackHole> list = createDTO(resultSet);
    resultSet.close();
    find.close();

    return list;
  }
  
  private final String FINDBYPOSITION = 
      "SELECT * FROM " + table + " WHERE ACCOUNT = ? AND POSITION = ?";
  /**
   * This is the lookup findUnique uses; getFirst returns the first match or null.
   */
  public BlackHole find(Long account, int position) throws SQLException {
    PreparedStatement find =
        getConnection().prepareStatement(FINDBYPOSITION, ResultSet.TYPE_FORWARD_ONLY, ResultSet.CONCUR_READ_ONLY);
    find.setLong(1, account);
    find.setInt(2, position);   

    ResultSet resultSet = find.executeQuery();

    List<BlackHole> list = createDTO(resultSet);
    resultSet.close();
    find.close();

    return getFirst(list);
  }
  
  private final String FINDBETWEENPOSITION = 
      "SELECT * FROM " + table + " WHERE ACCOUNT = ? AND POSITION >= ? AND POSITION <= ?" + ORDERBYPOSITIONASC;
  /**
   * Uses the same WHERE clause as count, so for the same arguments the list size equals that
   * count.
   */
  public List<BlackHole> findByPosition (long account, int startPosition, int endPosition) throws SQLException {
    PreparedStatement find =
        getConnection().prepareStatement(FINDBETWEENPOSITION, ResultSet.TYPE_FORWARD_ONLY, ResultSet.CONCUR_READ_ONLY);
    find.setLong(1, account);
    find.setInt(2, startPosition);
    find.setInt(3, endPosition);

    ResultSet resultSet = find.executeQuery();

    List<BlackHole> list = createDTO(resultSet);
    resultSet.close();
    find.close();

    return list;
  }
  
  private final String FINDBYATTACKSTATUS = 
      "SELECT * FROM " + table + " WHERE ACCOUNT = ? AND ATTACKED = ?" + ORDERBYPOSITIONASC;
  /**
   * ATTACKED is bound with setBoolean, so passing false lists the rows whose flag is false, in
   * position order.
   */
  public List<BlackHole> findByAttackStatus (long account, boolean status) throws SQLException {
    PreparedStatement find =
        getConnection().prepareStatement(FINDBYATTACKSTATUS, ResultSet.TYPE_FORWARD_ONLY, ResultSet.CONCUR_READ_ONLY);
    find.setLong(1, account);
    find.setBoolean(2, status);

    ResultSet resultSet = find.executeQuery();

    List<BlackHole> list = createDTO(resultSet);
    resultSet.close();
    find.close();

    return list;
  }

  private final String FINDBYLEVEL =
      "SELECT * FROM " + table + " WHERE ACCOUNT = ? AND LEVEL = ?" + ORDERBYPOSITIONASC;
  public List<BlackHole> findByLevel (long account, int level) throws SQLException {
    PreparedStatement find =
        getConnection().prepareStatement(FINDBYLEVEL, ResultSet.TYPE_FORWARD_ONLY, ResultSet.CONCUR_READ_ONLY);
    find.setLong(1, account);
    find.setInt(2, level);

    ResultSet resultSet = find.executeQuery();

    List<BlackHole> list = createDTO(resultSet);
    resultSet.close();
    find.close();

    return list;
  }
  
  @Override
  protected String getTable() {
    return table;
  }

  @Override
  protected BlackHole findUnique(BlackHole blackHole) throws SQLException {
    // A black hole without an ID is thus matched by account and position, and save() updates that
    // row instead of inserting another.
    return find (blackHole.getAccount(), blackHole.getPosition());
  }

  private final String CREATE =
      "INSERT INTO " + table + " (ACCOUNT, POSITION, UPDATETIME, SETUP, LEVEL, ATTACKED, UPGRADE, POWER, " +
      "SHIPS, SPICE, EMBLEMS, STARS) " +
      "values (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)";
  @Override
  protected PreparedStatement createStatement(BlackHole blackHole) throws SQLException {
    // Generated keys are requested so BaseDao.create can read the new row's ID and set it on the
    // object.
    PreparedStatement create =
        getConnection().prepareStatement(CREATE, Statement.RETURN_GENERATED_KEYS);
    create.setLong(1, blackHole.getAccount());
    create.setInt(2, blackHole.getPosition());
    create.setLong(3, blackHole.getUpdateTime());
    create.setBoolean(4, blackHole.isSetup());
    create.setInt(5, blackHole.getLevel());
    create.setBoolean(6, blackHole.isAttacked());
    // The UPGRADE column holds the upgrade time; each setter index must match the column order in
    // CREATE.
    create.setLong(7, blackHole.getUpgradeTime());
    create.setLong(8, blackHole.getPower());
    create.setString(9, blackHole.getShipsAsJson());
    create.setLong(10, blackHole.getSpice());
    create.setLong(11, blackHole.getEmblems());
    create.setLong(12, blackHole.getStars());
    
    return create;
  }

  private final String UPDATE = 
      "UPDATE " + table + " SET ACCOUNT = ?, POSITION = ?, UPDATETIME = ?, SETUP = ?, LEVEL = ?, " +
      "ATTACKED = ?, UPGRADE = ?, POWER = ?, SHIPS = ?, SPICE = ?, EMBLEMS = ?, STARS = ? WHERE ID = ?";
  
  @Override
  protected PreparedStatement updateStatement(BlackHole blackHole) throws SQLException {
    PreparedStatement update =
        getConnection().prepareStatement(UPDATE);
    update.setLong(1, blackHole.getAccount());
    update.setInt(2, blackHole.getPosition());
    update.setLong(3, blackHole.getUpdateTime());
    update.setBoolean(4, blackHole.isSetup());
    update.setInt(5, blackHole.getLevel());
    update.setBoolean(6, blackHole.isAttacked());
    update.setLong(7,  blackHole.getUpgradeTime());
    update.setLong(8, blackHole.getPower());
    update.setString(9, blackHole.getShipsAsJson());
    update.setLong(10, blackHole.getSpice());
    update.setLong(11, blackHole.getEmblems());
    update.setLong(12, blackHole.getStars());
    // The thirteenth parameter is the WHERE ID, so the object must already have its ID; all twelve
    // data columns are rewritten, ACCOUNT and POSITION included.
    update.setLong(13, blackHole.getId());
    
    return update;
  }

  @Override
  protected List<BlackHole> createDTO(ResultSet resultSet) throws SQLException {
    List<BlackHole> list = new ArrayList<BlackHole>();
    
    while (resultSet.next()) {
      Long id = resultSet.getLong("ID");
      // A cached object for this ID is returned without copying the row into it, so the row's
      // current values are only read when the object is not cached.
      BlackHole blackHole = readCache(id);
      
      if (blackHole == null) {
        blackHole = new BlackHole();
        blackHole.setId(resultSet.getLong("ID"));
        blackHole.setAccount(resultSet.getLong("ACCOUNT"));
        blackHole.setPosition(resultSet.getInt("POSITION"));
        blackHole.setUpdateTime(resultSet.getLong("UPDATETIME"));
        blackHole.setSetup(resultSet.getBoolean("SETUP"));
        blackHole.setLevel(resultSet.getInt("LEVEL"));
        blackHole.setAttacked(resultSet.getBoolean("ATTACKED"));
        blackHole.setUpgradeTime(resultSet.getLong("UPGRADE"));
        blackHole.setPower(resultSet.getLong("POWER"));
        // SHIPS is read back as the JSON string that getShipsAsJson wrote.
        blackHole.setShips(resultSet.getString("SHIPS"));
        blackHole.setSpice(resultSet.getLong("SPICE"));
        blackHole.setEmblems(resultSet.getLong("EMBLEMS"));
        blackHole.setStars(resultSet.getLong("STARS"));
      }
      
      list.add(blackHole);
      // Putting each object back refreshes its place in the LRU cache and adds newly built ones.
      updateCache(blackHole);
    }
    return list;
  }

}

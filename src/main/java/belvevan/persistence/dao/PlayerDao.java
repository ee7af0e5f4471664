/*
 * Reads and writes players in the player table, turning each result row into a Player object.
 * Every lookup is scoped to one account, except the alliance count and the orphan cleanup. Each
 * query prepares a statement, binds its parameters and passes the result set to createDTO, which
 * reuses cached Player instances by database ID and refreshes the cache for each row returned.
 * createStatement and updateStatement build insert and update statements for the base class to
 * run; both reject a player without an alliance. findUnique looks a player up by player ID, or by
 * name when that ID is negative.
 */
package belvevan.persistence.dao;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

import belvevan.MainFrame;
import belvevan.components.Status;
import belvevan.persistence.Alliance;
import belvevan.persistence.DatabaseException;
import belvevan.persistence.DatabaseFactory;
import belvevan.persistence.Player;

public class PlayerDao extends IdentifierDao<Player> {

   /**
    * Every SQL string here and getTable use this name, while the alliance and planet table names
    * are written out inside the join and cleanup queries.
    */
   public static final String table = "player";

   public PlayerDao() {
      super(5000);
   }

   /**
    * No ACCOUNT condition, so players of the alliance ID are counted across every account.
    */
   private final String COUNTBYALLIANCEID = "SELECT COUNT(*) FROM " + table + " WHERE ALLIANCE = ?";

   /**
    * Returns 0 if the query yields no row.
    */
   public int countByAllianceId(long id) throws SQLException {
      PreparedStatement count = getConnection().prepareStatement(COUNTBYALLIANCEID);
      count.setLong(1, id);
      int records = 0;
      ResultSet rs = count.executeQuery();
      if (rs.next()) {
         records = rs.getInt(1);
      }
      rs.close();
      count.close();
      return records;
   }

   /**
    * The correlated subquery counts planets whose OWNER equals each player's ID; players with a
    * count of zero are deleted, in every account at once.
    */
   private final String CLEANUP = "DELETE FROM " + table + " WHERE ( SELECT COUNT(planet.OWNER) FROM planet WHERE " + table + ".id = planet.OWNER ) = 0";

   public int cleanupOrphanedPlayers() throws SQLException {
      PreparedStatement cleanup = getConnection().prepareStatement(CLEANUP);
      int records = cleanup.executeUpdate();
      cleanup.close();
      // The cache is only cleaned up when at least one row was actually deleted.
      if (records != 0) {
         cleanupCache();
      }
      return records;
   }

   private final String FIND = "SELECT * FROM " + table + " WHERE ACCOUNT = ?";

   /**
    * Returns all players of the account, or an empty list when it has none.
    */
   public List<Player> find(Long account) throws SQLException {
      PreparedStatement find = getConnection().prepareStatement(FIND, ResultSet.TYPE_FORWARD_ONLY, ResultSet.CONCUR_READ_ONLY);
      find.setLong(1, account);
      ResultSet resultSet = find.executeQuery();
      List<Player> list = createDTO(resultSet);
      resultSet.close();
      find.close();
      return list;
   }

   private final String FINDBYNAME = "SELECT * FROM " + table + " WHERE ACCOUNT = ? AND NAME = ?";

   /**
    * Matches NAME by plain equality rather than LIKE and returns getFirst of the matches.
    */
   protected Player find(Long account, String name) throws SQLException {
      PreparedStatement find = getConnection().prepareStatement(FINDBYNAME, ResultSet.TYPE_FORWARD_ONLY, ResultSet.CONCUR_READ_ONLY);
      find.setLong(1, account);
      find.setString(2, name);
      ResultSet resultSet = find.executeQuery();
      List<Player> list = createDTO(resultSet);
      resultSet.close();
      find.close();
      return getFirst(list);
   }

   private final String FINDBYPLAYERID = "SELECT * FROM " + table + " WHERE ACCOUNT = ? AND PLAYERID = ?";

   /**
    * Returns getFirst of the rows matching both the account and the game-side player ID.
    */
   public Player find(Long account, Long playerId) throws SQLException {
      PreparedStatement find = getConnection().prepareStatement(FINDBYPLAYERID, ResultSet.TYPE_FORWARD_ONLY, ResultSet.CONCUR_READ_ONLY);
      find.setLong(1, account);
      find.setLong(2, playerId);
      ResultSet resultSet = find.executeQuery();
      List<Player> list = createDTO(resultSet);
      resultSet.close();
      find.close();
      return getFirst(list);
   }

   private final String FINDBYALLIANCE = "SELECT * FROM " + table + " WHERE ACCOUNT = ? AND ALLIANCE = ?";

   public List<Player> findByAlliance(Long account, Alliance alliance) throws SQLException {
      PreparedStatement find = getConnection().prepareStatement(FINDBYALLIANCE, ResultSet.TYPE_FORWARD_ONLY, ResultSet.CONCUR_READ_ONLY);
      find.setLong(1, account);
      // A null alliance binds SQL NULL, and since ALLIANCE = NULL is never true in SQL, the result
      // is then an empty list.
      Long id = (alliance != null) ? alliance.getId() : null;
      find.setObject(2, id);
      ResultSet resultSet = find.executeQuery();
      List<Player> list = createDTO(resultSet);
      resultSet.close();
      find.close();
      return list;
   }

   /**
    * The account is tested on the alliance row only, not on the player row; LOWER on the column
    * together with the lowercased pattern makes the LIKE match ignore case.
    */
   private final String FINDBYALLIANCENAME = "SELECT " + table + ".* FROM " + table + ", alliance WHERE alliance.ACCOUNT = ? AND LOWER(alliance.NAME) LIKE ? and " + table + ".ALLIANCE = alliance.ID";

   public List<Player> findByAllianceName(Long account, String allianceNameExpr) throws SQLException {
      PreparedStatement find = getConnection().prepareStatement(FINDBYALLIANCENAME, ResultSet.TYPE_FORWARD_ONLY, ResultSet.CONCUR_READ_ONLY);
      find.setLong(1, account);
      // The expression goes through sqlSubstitute first and is lowercased afterwards so it
      // compares against LOWER(alliance.NAME).
      find.setString(2, sqlSubstitute(allianceNameExpr).toLowerCase());
      ResultSet resultSet = find.executeQuery();
      List<Player> list = createDTO(resultSet);
      resultSet.close();
      find.close();
      return list;
   }

   private final String FINDIDBYALLIANCENAME = "SELECT " + table + ".ID FROM " + table + ", alliance WHERE alliance.ACCOUNT = ? AND LOWER(alliance.NAME) LIKE ? and " + table + ".ALLIANCE = alliance.ID";

   /**
    * Same join as findByAllianceName but returns only player database IDs, so no Player objects
    * are built and the cache is not touched.
    */
   public List<Long> findIdByAllianceName(Long account, String allianceNameExpr) throws SQLException {
      PreparedStatement find = getConnection().prepareStatement(FINDIDBYALLIANCENAME, ResultSet.TYPE_FORWARD_ONLY, ResultSet.CONCUR_READ_ONLY);
      find.setLong(1, account);
      find.setString(2, sqlSubstitute(allianceNameExpr).toLowerCase());
      ResultSet resultSet = find.executeQuery();
      List<Long> list = new ArrayList<Long>();
      while (resultSet.next()) {
         list.add(resultSet.getLong("ID"));
      }
      resultSet.close();
      find.close();
      return list;
   }

   private final String FINDIDBYNAMEXPR = "SELECT ID FROM " + table + " WHERE ACCOUNT = ? AND LOWER(NAME) LIKE ?";

   /**
    * ID-only form of findByNameExpr; the rows never pass through createDTO or the cache.
    */
   public List<Long> findIdByNameExpr(Long account, String nameExpr) throws SQLException {
      PreparedStatement find = getConnection().prepareStatement(FINDIDBYNAMEXPR, ResultSet.TYPE_FORWARD_ONLY, ResultSet.CONCUR_READ_ONLY);
      find.setLong(1, account);
      find.setString(2, sqlSubstitute(nameExpr).toLowerCase());
      ResultSet resultSet = find.executeQuery();
      List<Long> list = new ArrayList<Long>();
      while (resultSet.next()) {
         list.add(resultSet.getLong("ID"));
      }
      resultSet.close();
      find.close();
      return list;
   }

   private final String FINDBYNAMEXPR = "SELECT * FROM " + table + " WHERE ACCOUNT = ? AND LOWER(NAME) LIKE ?";

   public List<Player> findByNameExpr(Long account, String nameExpr) throws SQLException {
      PreparedStatement find = getConnection().prepareStatement(FINDBYNAMEXPR, ResultSet.TYPE_FORWARD_ONLY, ResultSet.CONCUR_READ_ONLY);
      find.setLong(1, account);
      find.setString(2, sqlSubstitute(nameExpr).toLowerCase());
      ResultSet resultSet = find.executeQuery();
      List<Player> list = createDTO(resultSet);
      resultSet.close();
      find.close();
      return list;
   }

   private final String FINDBYNAMEXPRWITHSTATUS = "SELECT * FROM " + table + " WHERE ACCOUNT = ? AND LOWER(NAME) LIKE ? AND (STATUS = ? OR SECSTATUS = ?)";

   /**
    * A player matches when either its primary or its secondary status equals status; status must
    * be non-null because name() is called on it.
    */
   public List<Player> findByNameExpr(Long account, String nameExpr, Status status) throws SQLException {
      PreparedStatement find = getConnection().prepareStatement(FINDBYNAMEXPRWITHSTATUS, ResultSet.TYPE_FORWARD_ONLY, ResultSet.CONCUR_READ_ONLY);
      find.setLong(1, account);
      find.setString(2, sqlSubstitute(nameExpr).toLowerCase());
      find.setString(3, status.name());
      find.setString(4, status.name());
      ResultSet resultSet = find.executeQuery();
      List<Player> list = createDTO(resultSet);
      resultSet.close();
      find.close();
      return list;
   }

   private final String FINDBYPOINTS = "SELECT * FROM " + table + " WHERE ACCOUNT = ? AND POINTS >= ? AND POINTS <= ?";

   /**
    * Both bounds are inclusive: 100 and 200 return players with exactly 100 or 200 points, and a
    * start above the end returns an empty list.
    */
   public List<Player> findByPoints(Long account, long startPoints, long endPoints) throws SQLException {
      PreparedStatement find = getConnection().prepareStatement(FINDBYPOINTS, ResultSet.TYPE_FORWARD_ONLY, ResultSet.CONCUR_READ_ONLY);
      find.setLong(1, account);
      find.setLong(2, startPoints);
      find.setLong(3, endPoints);
      ResultSet resultSet = find.executeQuery();
      List<Player> list = createDTO(resultSet);
      resultSet.close();
      find.close();
      return list;
   }

   private final String FINDBYPOINTSWITHSTATUS = "SELECT * FROM " + table + " WHERE ACCOUNT = ? AND POINTS >= ? AND POINTS <= ? AND (STATUS = ? OR SECSTATUS = ?)";

   /**
    * Same inclusive range as the three-argument form, further limited to players whose primary or
    * secondary status is status; status must not be null.
    */
   public List<Player> findByPoints(Long account, long startPoints, long endPoints, Status status) throws SQLException {
      PreparedStatement find = getConnection().prepareStatement(FINDBYPOINTSWITHSTATUS, ResultSet.TYPE_FORWARD_ONLY, ResultSet.CONCUR_READ_ONLY);
      find.setLong(1, account);
      find.setLong(2, startPoints);
      find.setLong(3, endPoints);
      find.setString(4, status.name());
      find.setString(5, status.name());
      ResultSet resultSet = find.executeQuery();
      List<Player> list = createDTO(resultSet);
      resultSet.close();
      find.close();
      return list;
   }

   @Override
   protected String getTable() {
      return table;
   }

   @Override
   protected String identifierColumn() {
      return "PLAYERID";
   }

   @Override
   protected Player findUnique(Player dbObject) throws SQLException {
      Player player;
      // A negative player ID means none is assigned yet, so for example -1 falls back to the
      // account and name lookup.
      if (dbObject.getPlayerId() >= 0) {
         player = find(dbObject.getAccount(), dbObject.getPlayerId());
      } else {
         player = find(dbObject.getAccount(), dbObject.getName());
      }
      return player;
   }

   private final String CREATE = "INSERT INTO " + table + " (ACCOUNT, NAME, TITLE, PLAYERID, ALLIANCE, SPECIALIZATION, POINTS, SPICE, UPDATETIME, STATUS, SECSTATUS, NOTES) values (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)";

   @Override
   protected PreparedStatement createStatement(Player player) throws SQLException {
      // RETURN_GENERATED_KEYS lets the executing code read the database ID the insert creates.
      PreparedStatement create = getConnection().prepareStatement(CREATE, Statement.RETURN_GENERATED_KEYS);
      create.setLong(1, player.getAccount());
      create.setString(2, player.getName());
      create.setString(3, player.getTitle());
      Long id = player.getPlayerId();
      // The ID from minId is written back into the player so the object and the stored row agree;
      // this happens before the alliance check, so the player keeps the new ID even if that check
      // throws.
      if (id < 0) {
         id = minId(player.getAccount());
         player.setPlayerId(id);
      }
      create.setLong(4, id);
      if (player.getAlliance() == null) {
         // The statement is closed before throwing so it is not left open; a caller only receives
         // a statement when all twelve parameters are bound.
         create.close();
         throw new DatabaseException("Invalid Alliance reference for Player '" + player.getName() + "'");
      }
      create.setObject(5, player.getAlliance().getId());
      create.setString(6, player.getSpecialization());
      create.setLong(7, player.getPoints());
      create.setLong(8, player.getSpiceValue());
      create.setLong(9, player.getUpdateTime());
      create.setString(10, getStatus(player.getStatus()));
      create.setString(11, getStatus(player.getSecondaryStatus()));
      create.setString(12, getNote(player.getNotes()));
      return create;
   }

   private final String UPDATE = "UPDATE " + table + " SET ACCOUNT = ?, NAME = ?, TITLE = ?, PLAYERID = ?, ALLIANCE = ?, SPECIALIZATION = ?, POINTS = ?, SPICE = ?, UPDATETIME = ?, STATUS = ?, SECSTATUS = ?, NOTES = ? WHERE ID = ?";

   @Override
   protected PreparedStatement updateStatement(Player player) throws SQLException {
      // The row is chosen by database ID (parameter 13), and every other column, PLAYERID
      // included, is overwritten from the object.
      PreparedStatement update = getConnection().prepareStatement(UPDATE);
      update.setLong(1, player.getAccount());
      update.setString(2, player.getName());
      update.setString(3, player.getTitle());
      // Unlike the insert, a negative player ID is stored as it is.
      update.setLong(4, player.getPlayerId());
      if (player.getAlliance() == null) {
         update.close();
         throw new DatabaseException("Invalid Alliance reference for Player '" + player.getName() + "'");
      }
      update.setObject(5, player.getAlliance().getId());
      update.setString(6, player.getSpecialization());
      update.setLong(7, player.getPoints());
      update.setLong(8, player.getSpiceValue());
      update.setLong(9, player.getUpdateTime());
      update.setString(10, getStatus(player.getStatus()));
      update.setString(11, getStatus(player.getSecondaryStatus()));
      update.setString(12, getNote(player.getNotes()));
      update.setLong(13, player.getId());
      return update;
   }

   @Override
   protected List<Player> createDTO(ResultSet resultSet) throws SQLException {
      List<Player> list = new ArrayList<Player>();
      while (resultSet.next()) {
         Long id = resultSet.getLong("ID");
         // On a cache hit the cached object is returned as it is and the row's column values are
         // not read into it.
         Player player = readCache(id);
         if (player == null) {
            player = new Player();
            player.setId(resultSet.getLong("ID"));
            player.setAccount(resultSet.getLong("ACCOUNT"));
            player.setName(resultSet.getString("NAME"));
            player.setTitle(resultSet.getString("TITLE"));
            player.setPlayerId(resultSet.getLong("PLAYERID"));
            // The alliance is loaded through AllianceDao; a SQL NULL in ALLIANCE reads as 0
            // through getLong, so get is called with 0.
            player.setAlliance(DatabaseFactory.getDao(AllianceDao.class).get(resultSet.getLong("ALLIANCE")));
            player.setSpecialization(resultSet.getString("SPECIALIZATION"));
            player.setPoints(resultSet.getLong("POINTS"));
            player.setSpiceValue(resultSet.getLong("SPICE"));
            player.setUpdateTime(resultSet.getLong("UPDATETIME"));
            player.setStatus(getStatus(resultSet.getString("STATUS")));
            player.setSecondaryStatus(getStatus(resultSet.getString("SECSTATUS")));
            player.setNotes(getNote(resultSet.getString("NOTES")));
         }
         list.add(player);
         // Called for cache hits as well as newly built players.
         updateCache(player);
      }
      return list;
   }

   /**
    * A null status is stored as SQL NULL; otherwise the enum constant's name is stored.
    */
   private String getStatus(Status value) {
      String status = null;
      if (value != null) {
         status = value.name();
      }
      return status;
   }

   /**
    * SQL NULL stays null; any other text goes to MainFrame.parseStatusAttribute, the reverse of
    * the name() written by the other overload.
    */
   private Status getStatus(String value) {
      Status status = null;
      if (value != null) {
         status = MainFrame.parseStatusAttribute(value);
      }
      return status;
   }

}

/*
 * Base for report data access where every report kind shares one report table and each subclass
 * names its kind through getKind. Every count and query adds KIND = ? so one subclass never sees
 * another kind's rows, and most queries also filter by account. Result sets go to the subclass's
 * createDTO, which can use fillBaseDTO for the columns all kinds share. Lists come back oldest
 * first by creation time, except the position and asteroid lookup, which puts the newest first.
 * findUnique identifies a report by account, position and creation time.
 */
package belvevan.persistence.dao;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.List;

import belvevan.MainFrame;
import belvevan.components.Priority;
import belvevan.persistence.Report;

/**
 * T is bound to Report<T> so the setters used in fillBaseDTO are available on the subclass's own
 * report type.
 */
public abstract class ReportDao<T extends Report<T>> extends BaseDao<T> {

   public ReportDao() {
      // Holds up to 500 cached reports of this kind, keyed by database ID.
      super(500);
   }

   private final String COUNT = "SELECT COUNT(*) FROM " + getTable() + " WHERE KIND = ?";

   /**
    * Counts only rows of this kind, not the whole shared table.
    */
   @Override
   public int count() throws SQLException {
      PreparedStatement count = getConnection().prepareStatement(COUNT);
      count.setString(1, getKind());
      int records = 0;
      ResultSet rs = count.executeQuery();
      if (rs.next()) {
         records = rs.getInt(1);
      }
      rs.close();
      count.close();
      return records;
   }

   private final String COUNTBYACCOUNT = "SELECT COUNT(*) FROM " + getTable() + " WHERE ACCOUNT = ? AND KIND = ?";

   /**
    * Restricts the count to both the account and this kind.
    */
   @Override
   public int countByAccount(Long account) throws SQLException {
      PreparedStatement count = getConnection().prepareStatement(COUNTBYACCOUNT);
      int records = 0;
      count.setLong(1, account);
      count.setString(2, getKind());
      ResultSet rs = count.executeQuery();
      if (rs.next()) {
         records = rs.getInt(1);
      }
      rs.close();
      count.close();
      return records;
   }

   private final String FINDBYACCOUNT = "SELECT * FROM " + getTable() + " WHERE ACCOUNT = ? AND KIND = ?" + ORDERBYCREATIONTIMEASC;

   /**
    * Returns every report of this kind in the account, oldest first.
    */
   public List<T> findByAccount(Long account) throws SQLException {
      PreparedStatement find = getConnection().prepareStatement(FINDBYACCOUNT, ResultSet.TYPE_FORWARD_ONLY, ResultSet.CONCUR_READ_ONLY);
      find.setLong(1, account);
      find.setString(2, getKind());
      ResultSet resultSet = find.executeQuery();
      List<T> list = createDTO(resultSet);
      resultSet.close();
      find.close();
      return list;
   }

   private final String FINDBYACCOUNTANDCREATIONTIME = "SELECT * FROM " + getTable() + " WHERE ACCOUNT = ? AND KIND = ? AND CREATETIME = ?" + ORDERBYCREATIONTIMEASC;

   /**
    * Creation time must match exactly; several reports can share it, so a list is returned.
    */
   public List<T> findByCreationTime(Long account, long creationTime) throws SQLException {
      PreparedStatement find = getConnection().prepareStatement(FINDBYACCOUNTANDCREATIONTIME, ResultSet.TYPE_FORWARD_ONLY, ResultSet.CONCUR_READ_ONLY);
      find.setLong(1, account);
      find.setString(2, getKind());
      find.setLong(3, creationTime);
      ResultSet resultSet = find.executeQuery();
      List<T> list = createDTO(resultSet);
      resultSet.close();
      find.close();
      return list;
   }

   private final String FINDBYACCOUNTPOSITIONANDCREATIONTIME = "SELECT * FROM " + getTable() + " WHERE ACCOUNT = ? AND KIND = ? AND POSITION = ? AND CREATETIME = ?" + ORDERBYCREATIONTIMEASC;

   /**
    * getFirst of the matches on account, kind, position and exact creation time; findUnique relies
    * on this to locate an existing report.
    */
   public T find(Long account, int position, long creationTime) throws SQLException {
      PreparedStatement find = getConnection().prepareStatement(FINDBYACCOUNTPOSITIONANDCREATIONTIME, ResultSet.TYPE_FORWARD_ONLY, ResultSet.CONCUR_READ_ONLY);
      find.setLong(1, account);
      find.setString(2, getKind());
      find.setInt(3, position);
      find.setLong(4, creationTime);
      ResultSet resultSet = find.executeQuery();
      List<T> list = createDTO(resultSet);
      resultSet.close();
      find.close();
      return getFirst(list);
   }

   private final String FINDBETWEENPOSITION = "SELECT * FROM " + getTable() + " WHERE ACCOUNT = ? AND KIND = ? " + "AND POSITION >= ? AND POSITION <= ?" + ORDERBYCREATIONTIMEASC;

   /**
    * Both position bounds are inclusive, and a start above the stop gives an empty list.
    */
   public List<T> findByPosition(Long account, int startPosition, int stopPosition) throws SQLException {
      PreparedStatement find = getConnection().prepareStatement(FINDBETWEENPOSITION, ResultSet.TYPE_FORWARD_ONLY, ResultSet.CONCUR_READ_ONLY);
      find.setLong(1, account);
      find.setString(2, getKind());
      find.setInt(3, startPosition);
      find.setInt(4, stopPosition);
      ResultSet resultSet = find.executeQuery();
      List<T> list = createDTO(resultSet);
      resultSet.close();
      find.close();
      return list;
   }

   private final String FINDBETWEENPOSITIONANDPRIORITY = "SELECT * FROM " + getTable() + " WHERE ACCOUNT = ? AND KIND = ? " + "AND POSITION >= ? AND POSITION <= ? AND PRIORITY = ?" + ORDERBYCREATIONTIMEASC;

   /**
    * Positions are bound with setLong though they arrive as ints; priority must be non-null
    * because name() is called on it.
    */
   public List<T> findByPositionAndPriority(Long account, int startPosition, int stopPosition, Priority priority) throws SQLException {
      PreparedStatement find = getConnection().prepareStatement(FINDBETWEENPOSITIONANDPRIORITY, ResultSet.TYPE_FORWARD_ONLY, ResultSet.CONCUR_READ_ONLY);
      find.setLong(1, account);
      find.setString(2, getKind());
      find.setLong(3, startPosition);
      find.setLong(4, stopPosition);
      find.setString(5, priority.name());
      ResultSet resultSet = find.executeQuery();
      List<T> list = createDTO(resultSet);
      resultSet.close();
      find.close();
      return list;
   }

   private final String FINDBYTIME = "SELECT * FROM " + getTable() + " WHERE ACCOUNT = ? AND KIND = ? AND CREATETIME >= ? AND CREATETIME <= ?" + ORDERBYCREATIONTIMEASC;

   /**
    * Inclusive time window: from 1000 to 2000 includes reports created at exactly 1000 or 2000.
    */
   public List<T> findByTime(Long account, long startTime, long stopTime) throws SQLException {
      PreparedStatement find = getConnection().prepareStatement(FINDBYTIME, ResultSet.TYPE_FORWARD_ONLY, ResultSet.CONCUR_READ_ONLY);
      find.setLong(1, account);
      find.setString(2, getKind());
      find.setLong(3, startTime);
      find.setLong(4, stopTime);
      ResultSet resultSet = find.executeQuery();
      List<T> list = createDTO(resultSet);
      resultSet.close();
      find.close();
      return list;
   }

   private final String FINDBYTIMEANDPRIORITY = "SELECT * FROM " + getTable() + " WHERE ACCOUNT = ? AND KIND = ? " + "AND CREATETIME >= ? AND CREATETIME <= ? AND PRIORITY = ?" + ORDERBYCREATIONTIMEASC;

   /**
    * Same inclusive window as findByTime, limited to one priority, which must not be null.
    */
   public List<T> findByTimeAndPriority(Long account, long startTime, long stopTime, Priority priority) throws SQLException {
      PreparedStatement find = getConnection().prepareStatement(FINDBYTIMEANDPRIORITY, ResultSet.TYPE_FORWARD_ONLY, ResultSet.CONCUR_READ_ONLY);
      find.setLong(1, account);
      find.setString(2, getKind());
      find.setLong(3, startTime);
      find.setLong(4, stopTime);
      find.setString(5, priority.name());
      ResultSet resultSet = find.executeQuery();
      List<T> list = createDTO(resultSet);
      resultSet.close();
      find.close();
      return list;
   }

   /**
    * Unlike the other queries this one sorts newest first, so the first element is the most recent
    * report at that position.
    */
   private final String FINDBYPOSITION = "SELECT * FROM " + getTable() + " WHERE ACCOUNT = ? AND KIND = ? AND POSITION = ? AND ISASTEROID = ?" + ORDERBYCREATIONTIMEDESC;

   /**
    * Returns all matches rather than one, since a position can have many reports over time.
    */
   public List<T> find(Long account, int position, boolean isAsteroid) throws SQLException {
      PreparedStatement find = getConnection().prepareStatement(FINDBYPOSITION, ResultSet.TYPE_FORWARD_ONLY, ResultSet.CONCUR_READ_ONLY);
      find.setLong(1, account);
      find.setString(2, getKind());
      find.setInt(3, position);
      find.setBoolean(4, isAsteroid);
      ResultSet resultSet = find.executeQuery();
      List<T> list = createDTO(resultSet);
      resultSet.close();
      find.close();
      return list;
   }

   /**
    * Sets the columns every report kind shares and returns the same object; kind-specific columns
    * are left to the subclass.
    */
   protected T fillBaseDTO(T report, ResultSet resultSet) throws SQLException {
      report.setId(resultSet.getLong("ID"));
      report.setAccount(resultSet.getLong("ACCOUNT"));
      report.setCreationTime(resultSet.getLong("CREATETIME"));
      report.setPosition(resultSet.getInt("POSITION"));
      report.setAsteroid(resultSet.getBoolean("ISASTEROID"));
      // PRIORITY text is parsed into the report's flag by MainFrame.parsePriorityAttribute.
      report.setFlag(MainFrame.parsePriorityAttribute(resultSet.getString("PRIORITY")));
      report.setData(resultSet.getString("REPORTDATA"));
      report.setNotes(getNote(resultSet.getString("NOTES")));
      report.setPlanetName(resultSet.getString("PLANET"));
      return report;
   }

   /**
    * These are static, so they are already set when the instance query strings above append them
    * during construction.
    */
   protected static final String ORDERBYCREATIONTIMEASC = " ORDER BY CREATETIME ASC";
   protected static final String ORDERBYCREATIONTIMEDESC = " ORDER BY CREATETIME DESC";

   @Override
   protected String getTable() {
      return table;
   }

   /**
    * The value bound to every KIND parameter; each subclass must return a fixed value so its rows
    * stay apart from other kinds.
    */
   protected abstract String getKind();

   @Override
   protected T findUnique(T report) throws SQLException {
      return find(report.getAccount(), report.getPosition(), report.getCreationTime());
   }

   public static final String table = "report";

}

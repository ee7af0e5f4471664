package belvevan.persistence.dao;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import belvevan.MainFrame;
import belvevan.persistence.DatabaseException;
import belvevan.persistence.DatabaseFactory;
import belvevan.persistence.DbObject;
import belvevan.persistence.LRUCache;
import belvevan.persistence.Notable;
import belvevan.persistence.Note;

/**
 * Provide basic read, write, delete access to the database.
 *
 *
 * @param <T>
 */
public abstract class BaseDao<T extends DbObject<T>> {

  private LRUCache<T> cache;
  /**
   * Highest generated low id; IdentifierDao.minId counts down from it.
   */
  protected final static long maxLowId = -1;

  /**
   * cacheSize limits how many objects the LRU cache keeps.
   */
  public BaseDao (int cacheSize) {
    cache = new LRUCache<T>(cacheSize);
  }
  
  /**
   * Get count of all items
   * @return
   * @throws SQLException
   */
  private final String COUNT = "SELECT COUNT(*) FROM " + getTable();
  public int count() throws SQLException {
    PreparedStatement count = getConnection().prepareStatement(COUNT);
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
   * Get Count of all items by account in one database call
   * @param account
   * @return
   * @throws SQLException
   */
  private final String COUNTBYACCOUNT = "SELECT COUNT(*) FROM " + getTable() + " WHERE ACCOUNT = ?";
  public int countByAccount (Long account) throws SQLException {
    PreparedStatement count = getConnection().prepareStatement(COUNTBYACCOUNT);
    int records = 0;

    count.setLong(1, account);
    ResultSet rs = count.executeQuery();
    if (rs.next()) {
      records = rs.getInt(1);
    }
    rs.close();

    count.close();

    return records;
  }

  /**
   * Store a new item. The id will be set in the bean from the key stored in
   * the database
   *
   * @param dbObject
   * @return
   * @throws SQLException
   */
  protected T create(T dbObject) throws SQLException {
    // Stays -1 when the driver returns no generated key. In that case the object's id is left
    // unchanged.
    long key = -1;
    PreparedStatement create = createStatement(dbObject);

    create.executeUpdate();
    ResultSet results = create.getGeneratedKeys();
    if (results.next()) {
      // The key is read with getInt and widened to long, so generated keys above the int range
      // would not come through intact.
      key = results.getInt(1);
      dbObject.setId(key);
    }

    results.close();
    create.close();
    
    //  reset retain flag if set
    if (dbObject instanceof Notable) {
      ((Notable) dbObject).setRetainNotes(false);
    }

    return dbObject;
  }

  /**
   * Get the create statement to be executed in the create method
   * @param dbObject item to store
   * @return
   * @throws SQLException
   */
  protected abstract PreparedStatement createStatement(T dbObject) throws SQLException;

  private final String DELETE = "DELETE FROM " + getTable() + " WHERE ID=?";
  /**
   * Deletes by database ID and evicts the cache entry, so a later get does not return the deleted
   * object.
   */
  public final void delete(long key) throws SQLException {
    PreparedStatement delete = getConnection().prepareStatement(DELETE);
    delete.setLong(1, key);

    delete.execute();
    delete.close();
    
    cache.remove(key);
  }

  public final void delete(T dbObject) throws SQLException {
    delete(dbObject.getId());
  }

  /**
   * Return all items
   * @return
   * @throws SQLException
   */
  private final String FIND = "SELECT * FROM " + getTable();
  public List<T> find() throws SQLException {
    PreparedStatement get = getConnection().prepareStatement(FIND);
    
    ResultSet resultSet = get.executeQuery();
    List<T> results = createDTO(resultSet);
    resultSet.close();
    get.close();
    
    return results;
  }

  private final String FINDID = "SELECT ID FROM " + getTable();
  public List<Long> findId () throws SQLException {
    PreparedStatement find =
        getConnection().prepareStatement(FINDID, ResultSet.TYPE_FORWARD_ONLY, ResultSet.CONCUR_READ_ONLY);

    ResultSet resultSet = find.executeQuery();

    List<Long> list = new ArrayList<Long>();

    while (resultSet.next()) {
      list.add(resultSet.getLong("ID"));
    }

    resultSet.close();
    find.close();

    return list;
  }

  /*
   * Find unique instance based on query by example. Used to support
   * storing an object with no ID set and determining if it matches
   * a database object based on the standard uniqueness filters (e.g.
   * for a planet, a combination of account and galaxy/system/position)
   */
  protected abstract T findUnique (T queryObject) throws SQLException;
  
  /**
   * Get the object that matches the supplied key
   * @param key
   * @return
   * @throws SQLException
   */
  private final String GET = "SELECT * FROM " + getTable() + " WHERE ID=?";
  /**
   * A null key returns null without querying. Found objects are cached, and null results are not.
   */
  public T get(Long key) throws SQLException {
    T result = null;

    if (key != null) {  
      result = cache.get(key);
      if ( result == null) {
        PreparedStatement get = getConnection().prepareStatement(GET);
        get.setLong(1, key);
        
        ResultSet resultSet = get.executeQuery();
        List<T> results = createDTO(resultSet);
        resultSet.close();
        result = getFirst(results);
        get.close();
      }
      updateCache(result);
    }
    
    return result;
  }

  protected void cleanupCache () {
    cache.clear();
  }
  
  protected T readCache (Long id) {
    return cache.get(id);
  }
  
  protected void updateCache (T result) {
    if (result != null) {
      cache.put(result.getId(), result);
    }
  }

  /**
   * Save the supplied data to the database. If an object with that id already
   * exists, it will be updated. If not, a new object will be stored
   *
   * @param dbObject item to be stored
   * @return the stored item
   * @throws SQLException
   */
   public T save (T dbObject) throws SQLException {
     // An object with an id is updated directly, without a uniqueness lookup.
     if (dbObject.getId() != null) {
       //  id already set, so just update
       dbObject = update(dbObject);
     }
     else {
       // Without an id, the object is matched by the subclass's natural key. A match is merged
       // into the stored row rather than inserted as a duplicate.
       T stored = findUnique(dbObject);
       
       if (stored != null) {
         //  match - update what's in the database based on what supplied object
         //  contains. ensure that the generated ids match
         stored.update(dbObject);
         // The caller's object receives the stored row's id, so a later save of it goes through
         // the update path.
         dbObject.setId(stored.getId());
         
         if (dbObject instanceof Notable) {
           // This must run after stored.update. Otherwise, when retain is set, the merged note
           // would be overwritten by the incoming note alone.
           setNote((Notable<T>) stored, (Notable<T>) dbObject);
         }

         // The stored, merged instance is the one returned and cached, not the argument.
         dbObject = update (stored);         
       }
       else {
         //  no match, so just create
         dbObject = create(dbObject);
       }
     }
     updateCache(dbObject);
     
     return dbObject;
   }
   
   protected Note getNote (String text) {
     return MainFrame.parseNoteAttribute(text);
   }

  /**
   * Convert query result set into DTO objects
   * @param resultSet
   * @return
   * @throws SQLException
   */
  protected abstract List<T> createDTO (ResultSet resultSet) throws SQLException;

  /**
   * Get a database connection
   * @return
   * @throws DatabaseException
   */
  protected Connection getConnection () throws DatabaseException {
    return DatabaseFactory.getConnection();
  }

  /**
   * Get the table in the database that the object maps to
   * @return name of table
   */
  protected abstract String getTable ();

  /**
   * Return first element of list, or null
   * @param result
   * @return
   */
  protected T getFirst (List<T> result) {
    return result.size() > 0 ? result.get(0) : null;
  }
  
  protected String getNote (Note note) {
    String result = null;
    
    if (note != null) {
      result = note.getText();
    }
    
    return result;
  }

  /**
   * Replace * and ? with % and _ so that they can be used in sql 'like' clause
   * @param filterExpr
   * @return
   */
  protected String sqlSubstitute (String filterExpr) {
    // Maps glob wildcards to SQL LIKE wildcards. An escaped "\*" or "\?" is first turned into "\%"
    // or "\_", and then restored to a literal "*" or "?". For example, "a\*b?" becomes "a*b_".
    String rv = filterExpr.replace('*', '%').replace('?', '_');
    
    rv = rv.replace("\\%", "*").replace("\\_", "?");
    
    return rv;
  }
  
  protected T update (T dbObject) throws SQLException {   
    PreparedStatement update = updateStatement(dbObject);
    update.executeUpdate();
    update.close();
    
    return dbObject;
  }

  /**
   * Get the update statement to be executed by the update method
   * @param dbObject item to be updated
   * @return
   * @throws SQLException
   */
  protected abstract PreparedStatement updateStatement (T dbObject) throws SQLException;
  
  /*
   * Add note text from addNote to the note text from dbNote. If dbNote is null,
   * just add text to empty string. Add text to end of note, unless note text is already
   * present
   */
  private Note addToNote (Note dbNote, Note addNote) {
    Note result = new Note();
    
    if (dbNote != null) {
      result.setText(dbNote.getText());
    }
    
    // A blank incoming note leaves the stored text unchanged.
    if (addNote != null && addNote.getText().trim().length() > 0) {
      String noteText = addNote.getText().trim();
      String text = dbNote != null ? dbNote.getText() : "";

      // The new text is appended on its own line only if neither text already contains the other;
      // a longer incoming text that contains the stored one replaces it. For example, "abc" plus
      // "b" stays "abc", "abc" plus "abc\nxyz" becomes "abc\nxyz", and "abc" plus "xyz" becomes
      // "abc\nxyz".
      if (text.trim().length() == 0) {
        text = noteText;
      }
      else if (text.length() >= noteText.length()) {
        if (text.indexOf(noteText) == -1) {
           text += "\n" + noteText;
        }
      }
      else if (noteText.indexOf(text) == -1) {
        text += "\n" + noteText;
      }
      else {
        text = noteText;
      }
    
      result.setText(text);
    }
    
    // When the resulting text is empty, null is returned, so no empty note is stored.
    return result.getText().length() > 0 ? result : null;
  }
  
  private void setNote (Notable<T> stored, Notable<T> dbObject) {
    // The notes are merged only when the incoming object asks to retain them. Otherwise
    // stored.update has already decided what the notes are.
    if (dbObject.isRetainNotes()) {
      stored.setNotes(addToNote(stored.getNotes(), dbObject.getNotes()));
    }
  }
}

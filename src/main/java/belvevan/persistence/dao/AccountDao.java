package belvevan.persistence.dao;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

import belvevan.MainFrame;
import belvevan.persistence.Account;

/**
 * DAO for accounts. Accounts are unique by name and listed in the order of their index. Deleting an
 * account removes its data through the ON DELETE CASCADE references of the schema.
 */
public class AccountDao extends BaseDao<Account> {
  public final static String table = "account";

  public AccountDao () {
    super(100);
  }

  /**
   * Accounts have no ACCOUNT column, so every account is counted.
   */
  @Override
  public int countByAccount (Long account) throws SQLException {
    // The account argument is ignored.
    return count();
  }

  /**
   * ID breaks ties, so accounts with the same index keep a stable order.
   */
  private final String FIND = "SELECT * FROM " + getTable() + " ORDER BY SORTINDEX ASC, ID ASC";
  /**
   * Returns all accounts in display order.
   */
  @Override
  public List<Account> find() throws SQLException {
    PreparedStatement find =
        getConnection().prepareStatement(FIND, ResultSet.TYPE_FORWARD_ONLY, ResultSet.CONCUR_READ_ONLY);

    ResultSet resultSet = find.executeQuery();

    List<Account> list = createDTO(resultSet);
    resultSet.close();
    find.close();

    return list;
  }

  private final String FINDBYNAME =
      "SELECT * FROM " + getTable() + " WHERE NAME = ?";
  /**
   * Exact name match; returns the first match, or null.
   */
  protected Account find(String name) throws SQLException {
    PreparedStatement find =
        getConnection().prepareStatement(FINDBYNAME, ResultSet.TYPE_FORWARD_ONLY, ResultSet.CONCUR_READ_ONLY);
    find.setString(1, name);

    ResultSet resultSet = find.executeQuery();

    List<Account> list = createDTO(resultSet);
    resultSet.close();
    find.close();

    return getFirst(list);
  }

  @Override
  protected Account findUnique (Account dbObject) throws SQLException {
    // The name identifies an account, so an imported account is merged into a same-named one.
    return find(dbObject.getName());
  }

  @Override
  protected String getTable() {
    return table;
  }

  private final String CREATE =
      "INSERT INTO " + getTable() + " (NAME, LANGUAGE, FLAVOR, ISDEFAULT, OUTPOST, SORTINDEX) " +
      "values (?, ?, ?, ?, ?, ?)";
  @Override
  protected PreparedStatement createStatement(Account account) throws SQLException {
    // Generated keys let the caller read the new ID of the row.
    PreparedStatement create =
        getConnection().prepareStatement(CREATE, Statement.RETURN_GENERATED_KEYS);
    create.setString(1, account.getName());
    // Language and flavor are stored by name. They are never null.
    create.setString(2, account.getLanguage().name());
    create.setString(3, account.getFlavor().name());
    create.setBoolean(4, account.isDefault());
    create.setBoolean(5, account.isOutpost());
    // The index is stored as SORTINDEX and sets the order of find().
    create.setInt(6, account.getIndex());

    return create;
  }

  private final String UPDATE =
      "UPDATE " + getTable() + " SET NAME = ?, LANGUAGE = ?, FLAVOR = ?, ISDEFAULT = ?, OUTPOST = ?, " +
      "SORTINDEX = ? WHERE ID = ?";
  @Override
  protected PreparedStatement updateStatement(Account account) throws SQLException {
    PreparedStatement update =
        getConnection().prepareStatement(UPDATE);
    update.setString(1, account.getName());
    update.setString(2, account.getLanguage().name());
    update.setString(3, account.getFlavor().name());
    update.setBoolean(4, account.isDefault());
    update.setBoolean(5, account.isOutpost());
    update.setInt(6, account.getIndex());
    // Only for stored accounts: a null id fails while unboxing to long.
    update.setLong(7, account.getId());

    return update;
  }

  @Override
  protected List<Account> createDTO(ResultSet resultSet) throws SQLException {
    List<Account> list = new ArrayList<Account>();

    while (resultSet.next()) {
      Long id = resultSet.getLong("ID");
      // A cached account takes precedence, so the active account stays the same instance.
      Account account = readCache(id);

      // Columns are read only for uncached accounts; a cached account is not refreshed from the
      // row, so changes made elsewhere stay unseen while it is cached.
      if (account == null) {
        account = new Account();
        account.setId(id);
        account.setName(resultSet.getString("NAME"));
        // Unknown or missing names fall back to german and retro.
        account.setLanguage(MainFrame.parseLanguageAttribute(resultSet.getString("LANGUAGE")));
        account.setFlavor(MainFrame.parseFlavorAttribute(resultSet.getString("FLAVOR")));
        account.setDefault(resultSet.getBoolean("ISDEFAULT"));
        account.setOutpost(resultSet.getBoolean("OUTPOST"));
        account.setIndex(resultSet.getInt("SORTINDEX"));
      }

      list.add(account);
      // Every listed account is handed to the cache, so the next read returns this same instance.
      updateCache(account);
    }

    return list;
  }
}

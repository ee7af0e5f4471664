/*
 * Static holder of one shared JDBC connection and a cache of DAO instances. open reads
 * datasource.properties from the location findPropertyFile picks, then loads the driver class,
 * from an optional library jar if one is named, through a new URLClassLoader. It rewrites a Derby
 * or SQLite URL with database.path, connects, and switches the connection to manual commit with
 * read-uncommitted isolation. Until open succeeds, getConnection returns null and commit and
 * rollback do nothing. No method is synchronized, so all callers share this static state without
 * locking.
 */
package belvevan.persistence;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLClassLoader;
import java.sql.Connection;
import java.sql.Driver;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import belvevan.persistence.dao.BaseDao;

public class DatabaseFactory
{
    /**
     * Name looked for in each candidate directory by findPropertyFile; the error messages in open
     * also use it.
     */
    private final static String fileName = "datasource.properties";
    /**
     * URL prefixes that trigger database.path rewriting in getDataBase. A URL that contains
     * neither is used unchanged.
     */
    private final static String derby    = "jdbc:derby:";
    private final static String sqlite   = "jdbc:sqlite:";

    /**
     * Matches ${name}, with group 1 holding the name. The name cannot contain '}' and must have at
     * least one character, so "${}" is left as written.
     */
    private final static Pattern                variablePattern = Pattern.compile("\\$\\{([^\\}]+)\\}");

    /**
     * Holds this placeholder until findPropertyFile runs, and after that the absolute path of the
     * chosen file, even if that file does not exist.
     */
    private static String                       configFile      = "<undefined>";
    private static Connection                   connection      = null;
    /**
     * Set by loadProperties and then changed in place by getDataBase, so after open
     * getConnectionName returns the rewritten URL.
     */
    private static Properties                   properties      = null;

    /**
     * One instance per DAO class, created on first request by getDao and kept for the life of the
     * program.
     */
    private static Map<Class<?>, BaseDao<?>>    daos            = new HashMap<Class<?>, BaseDao<?>>();

    public static Connection getConnection()
    {
        return connection;
    }

    public static void close()
    {
        if (connection != null)
        {
            try
            {
                connection.close();
            }
            catch (SQLException e)
            {
                e.printStackTrace();
            }
            // Cleared even when close threw, so a later open starts fresh and commit and rollback
            // do nothing until then.
            connection = null;
        }
    }

    public static void commit() throws SQLException
    {
        if (connection != null)
            connection.commit();
    }

    public static void rollback() throws SQLException
    {
        if (connection != null)
            connection.rollback();
    }

    public static Properties getProperties()
    {
        return properties;
    }

    public static String getConnectionName()
    {
        String dbName = null;
        if (properties != null)
            dbName = properties.getProperty("database.URL");
        return dbName;
    }

    public static String getConfigFile()
    {
        return configFile;
    }

    @SuppressWarnings("unchecked")
    public static <T extends BaseDao<?>> T getDao(Class<T> daoType)
    {
        // The unchecked cast holds because getDao is the only method that adds entries, and it
        // stores each instance under its own class.
        T dao = (T) daos.get(daoType);
        if (dao == null)
        {
            try
            {
                // Needs an accessible no-argument constructor. If creation fails, the error is
                // printed and null is stored. Because get then returns null for that key, the next
                // call for the same type tries to create the DAO again.
                dao = daoType.newInstance();
            }
            catch (InstantiationException e)
            {
                e.printStackTrace();
            }
            catch (IllegalAccessException e)
            {
                e.printStackTrace();
            }
            daos.put(daoType, dao);
        }
        return dao;
    }

    public static void open() throws DatabaseException
    {
        String database = "";
        try
        {
            // Set before the driver loads so Derby sends its error log to the NO_DERBY_LOG field,
            // which this class name plus the field name identifies.
            System.setProperty("derby.stream.error.field", DatabaseFactory.class.getCanonicalName() + ".NO_DERBY_LOG");
            // The loaded Properties also become the static field and are passed on to connect, so
            // driver settings can come from the same file.
            Properties properties = loadProperties();
            Driver driver = loadDriver(properties);
            database = getDataBase(properties);
            // connect is called on the driver instance directly, with the rewritten URL and the
            // full property set.
            connection = driver.connect(database, properties);
            // A driver that does not take the URL answers null.
            if (connection == null)
                throw new DatabaseException("could not connect to database " + database);
            System.out.println("Connected to database " + database);
            // From here on, changes made through this connection need an explicit commit() to be
            // kept.
            connection.setAutoCommit(false);
            // Reads on this connection may see changes that other transactions have not yet
            // committed.
            connection.setTransactionIsolation(Connection.TRANSACTION_READ_UNCOMMITTED);
        }
        catch (FileNotFoundException e)
        {
            // This catch must come before the IOException catch, because FileNotFoundException is
            // a subclass of IOException. The message names only the file, while getConfigFile
            // gives the path that was tried.
            throw new DatabaseException("cannot find " + fileName, e);
        }
        catch (IOException e)
        {
            throw new DatabaseException("cannot read " + fileName, e);
        }
        catch (DatabaseException e)
        {
            // Rethrown unchanged so that DatabaseExceptions from loadDriver or the null check are
            // not wrapped again by the SQLException branch below, which they would otherwise
            // match.
            throw e;
        }
        catch (SQLException e)
        {
            // Reached by failures from connect, setAutoCommit or setTransactionIsolation; by then
            // database holds the rewritten URL.
            throw new DatabaseException("could not connect to database " + database, e);
        }
    }

    /**
     * Replaces each ${name} with the system property of that name and ends a non-empty result with
     * a separator; an unknown name stays as written. Example: "${user.home}/db" with user.home
     * "/home/u" gives "/home/u/db/".
     */
    public static String expandVariables(String path)
    {
        StringBuffer buffer = new StringBuffer();
        Matcher matcher = variablePattern.matcher(path);
        while (matcher.find())
        {
            String orig = matcher.group();
            String var = matcher.group(1);
            if (var != null)
            {
                // An unknown name falls back to orig, the whole ${name} text, so it stays in the
                // result as written.
                String value = System.getProperty(var, orig);
                // appendReplacement treats backslash and dollar as special, so both are escaped
                // first. For example, a value of C:\db becomes C:\\db here and ends up in the
                // result as C:\db.
                value = value.replace("\\", "\\\\").replace("$", "\\$");
                matcher.appendReplacement(buffer, value);
            }
        }
        matcher.appendTail(buffer);
        int last = buffer.length() - 1;
        // Both the platform separator and '/' count as an ending, so on Windows "C:/db/" gets no
        // extra backslash.
        if (last >= 0 && buffer.charAt(last) != File.separatorChar && buffer.charAt(last) != '/')
            buffer.append(File.separator);
        return buffer.toString();
    }

    private static String getDataBase(Properties properties)
    {
        // If database.URL is missing, the indexOf call below throws NullPointerException, which
        // open does not catch.
        String database = properties.getProperty("database.URL");
        // Derby is checked first, so a URL that contains both prefixes is treated as Derby.
        String prefix = database.indexOf(derby) > -1 ? derby : (database.indexOf(sqlite) > -1 ? sqlite : "");
        if (prefix.length() > 0)
        {
            String dir = properties.getProperty("database.path");
            if (dir != null && dir.trim().length() > 0)
            {
                dir = prefix + expandVariables(dir);
                // Example: the URL jdbc:derby:belve;create=true with database.path
                // ${user.home}/data and user.home /home/u gives
                // jdbc:derby:/home/u/data/belve;create=true. replace changes every occurrence of
                // the prefix, not only the first.
                database = database.replace(prefix, dir);
                // Written back so that getConnectionName reports the rewritten URL.
                properties.setProperty("database.URL", database);
            }
        }
        return database;
    }

    private static Properties loadProperties() throws IOException
    {
        try (InputStream inStream = new FileInputStream(findPropertyFile()))
        {
            // A new Properties object replaces any earlier one on each open. Try-with-resources
            // closes the stream even if load fails.
            properties = new Properties();
            properties.load(inStream);
        }
        return properties;
    }

    /**
     * Search order: the belvevan.configdir directory, then the working directory, then the user
     * home. If none has the file, the user home path is returned and opening it fails with
     * FileNotFoundException.
     */
    private static File findPropertyFile()
    {
        // If belvevan.configdir is unset, configDir is null and the path starts with the text
        // "null". That file normally does not exist, so the search moves on.
        String configDir = System.getProperty("belvevan.configdir");
        File file = new File(configDir + File.separator + fileName);
        if (!file.exists())
        {
            configDir = System.getProperty("user.dir");
            file = new File(configDir + File.separator + fileName);
        }
        if (!file.exists())
        {
            configDir = System.getProperty("user.home");
            file = new File(configDir + File.separator + fileName);
        }
        // Recorded even when no candidate exists, so getConfigFile then shows the user-home path
        // that failed.
        configFile = file.getAbsolutePath();
        System.out.print("properties file: ");
        System.out.println(configFile);
        return file;
    }

    private static Driver loadDriver(Properties properties) throws DatabaseException
    {
        String driver = properties.getProperty("database.Driver");
        // Checked before any class loading; open passes this exception on unchanged.
        if (driver == null)
            throw new DatabaseException("database.Driver not defined");
        String library = properties.getProperty("database.Library");
        URL[] urls;
        if (library != null)
        {
            System.out.println("using library " + library);
            File libFile = new File(library);
            // A library not found as given is tried again relative to user.dir. For an absolute
            // library path, that second try just puts user.dir in front of it.
            if (!libFile.exists())
            {
                String relativeLib = System.getProperty("user.dir") + File.separator + library;
                libFile = new File(relativeLib);
                if (!libFile.exists())
                    throw new DatabaseException("Could not find library " + library + " or " + libFile);
            }
            try
            {
                urls = new URL[] { libFile.toURI().toURL() };
            }
            catch (MalformedURLException e)
            {
                throw new DatabaseException("Classpath element '" + libFile
                        + "' could not be used to create a valid file system URL");
            }
        }
        else
            urls = new URL[0];
        try
        {
            // Parent is the system class loader, which is asked first, so a driver class already
            // on the class path is used instead of one in the library jar. This loader is not
            // closed, so the jar stays open while the driver is in use.
            URLClassLoader cl = new URLClassLoader(urls, ClassLoader.getSystemClassLoader());
            // The driver is connected through this instance directly, so it does not need to be
            // registered with DriverManager.
            return (Driver) Class.forName(driver, true, cl).newInstance();
        }
        catch (ClassNotFoundException cnfe)
        {
            throw new DatabaseException("Unable to load the JDBC driver '" + driver
                    + "'. Please check your CLASSPATH.", cnfe);
        }
        catch (InstantiationException ie)
        {
            throw new DatabaseException("Unable to instantiate the JDBC driver '" + driver + "'.", ie);
        }
        catch (IllegalAccessException iae)
        {
            throw new DatabaseException("Not allowed to access the JDBC driver '" + driver + "'.", iae);
        }
        catch (ClassCastException cce)
        {
            // Reached when the named class loads but does not implement java.sql.Driver.
            throw new DatabaseException("Not a JDBC driver: '" + driver + "'.", cce);
        }
    }

    // Ziel für die Derby-Logmeldungen (derby.stream.error.field).
    // Die Meldungen werden verworfen.
    public static final OutputStream NO_DERBY_LOG = new OutputStream()
                                                  {
                                                      // The inherited array write methods of OutputStream
                                                      // call write(int) for each byte, so this empty
                                                      // method discards all log output. The field must
                                                      // stay public and static, because open names it for
                                                      // Derby by class name and field name.
                                                      @Override
                                                      public void write(int b)
                                                      {
                                                      }
                                                  };

}

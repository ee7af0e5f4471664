/*
 * SQLException subclass whose constructors each pass their arguments straight to the matching
 * SQLException constructor, so message, SQL state, vendor code and cause behave as in the base
 * class. DatabaseFactory wraps file, driver and connection failures in it so callers can catch one
 * type. Because it is an SQLException, any catch of SQLException also catches it.
 */
package belvevan.persistence;

import java.sql.SQLException;

public class DatabaseException
        extends SQLException
{
    private static final long serialVersionUID = 7196454903878741002L;

    public DatabaseException()
    {
        super();
    }

    public DatabaseException(String reason)
    {
        super(reason);
    }

    public DatabaseException(Throwable cause)
    {
        super(cause);
    }

    public DatabaseException(String reason, String SQLState)
    {
        super(reason, SQLState);
    }

    public DatabaseException(String reason, Throwable cause)
    {
        super(reason, cause);
    }

    public DatabaseException(String reason, String SQLState, int vendorCode)
    {
        super(reason, SQLState, vendorCode);
    }

    public DatabaseException(String reason, String sqlState, Throwable cause)
    {
        super(reason, sqlState, cause);
    }

    public DatabaseException(String reason, String sqlState, int vendorCode, Throwable cause)
    {
        super(reason, sqlState, vendorCode, cause);
    }

}

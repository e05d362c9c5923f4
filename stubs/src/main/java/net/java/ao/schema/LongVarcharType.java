package net.java.ao.schema;

import java.sql.*;
import net.java.ao.EntityManager;
import net.java.ao.types.DatabaseType;

/** Host stand-in: unlimited text column for @StringLength(UNLIMITED). Handles no Java class, so String still maps to VARCHAR by default. */
public final class LongVarcharType extends DatabaseType<String> {
    public static final LongVarcharType INSTANCE = new LongVarcharType();
    static { net.java.ao.types.TypeManager.getInstance().addType(INSTANCE); }
    private LongVarcharType() { super(Types.LONGVARCHAR, -1); }
    @Override public String getDefaultName() { return System.getProperty("ao.longtext", "LONGVARCHAR"); }
    @Override public String pullFromDatabase(EntityManager m, ResultSet rs, Class<? extends String> t, String field) throws SQLException { return rs.getString(field); }
    @Override public Object defaultParseValue(String v) { return v; }
}

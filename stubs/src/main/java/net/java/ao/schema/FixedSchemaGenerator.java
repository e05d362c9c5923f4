package net.java.ao.schema;

import java.lang.reflect.Method;
import java.sql.*;
import java.util.*;
import java.util.logging.Logger;
import net.java.ao.*;
import net.java.ao.schema.ddl.*;

/**
 * Host stand-in: ActiveObjects' schema migration, as a replacement for SchemaGenerator.migrate in AO 0.8.2. Lives in net.java.ao.schema so it can call the
 * package-private SchemaGenerator.parseDDL. Fixes:
 *  1. @Indexed on a plain (non-entity) super-interface (BaseUserEntity) makes 0.8.2 emit an index on a
 *     table named after that interface (BASE_USER_ENTITY), which does not exist -> drop those.
 *  2. migration adds and never drops, as ActiveObjects does: tables and columns of entities not passed stay.
 *  3. optional: @StringLength(UNLIMITED) (local annotation) -> LONGVARCHAR column; @StringLength(n) -> VARCHAR(n).
 */
public final class FixedSchemaGenerator {
    private FixedSchemaGenerator() {}

    public static boolean MAP_STRING_LENGTH = true;

    public static void migrate(EntityManager em, Class<? extends RawEntity<?>>... classes) throws SQLException {
        DatabaseProvider provider = em.getProvider();
        TableNameConverter tnc = em.getTableNameConverter();
        FieldNameConverter fnc = em.getFieldNameConverter();
        DDLTable[] parsed = SchemaGenerator.parseDDL(provider, tnc, fnc, SchemaGenerator.class.getClassLoader(), classes);

        Map<String, Class<? extends RawEntity<?>>> byTable = new HashMap<>();
        for (Class<? extends RawEntity<?>> c : classes) byTable.put(tnc.getName(c), c);

        for (DDLTable t : parsed) {
            List<DDLIndex> keep = new ArrayList<>();
            for (DDLIndex i : t.getIndexes()) if (t.getName().equals(i.getTable())) keep.add(i);
            t.setIndexes(keep.toArray(new DDLIndex[0]));
            Class<? extends RawEntity<?>> c = byTable.get(t.getName());
            if (MAP_STRING_LENGTH && c != null) applyStringLength(t, c, fnc);
            if (c != null) applyPrimitiveDefaults(t, c, fnc);
        }

        DDLTable[] existing = SchemaReader.readSchema(provider);
        DDLAction[] actions = SchemaReader.sortTopologically(SchemaReader.diffSchema(parsed, existing));
        List<String> sql = new ArrayList<>();
        boolean hsql = provider.getClass().getSimpleName().startsWith("HSQL");
        for (DDLAction a : actions) {
            if (a.getActionType() == DDLActionType.DROP || a.getActionType() == DDLActionType.ALTER_DROP_COLUMN) continue;
            // The entities have one definition, so a column that exists already is as declared; what differs is only how
            // HSQLDB reads types and defaults back (LONGVARCHAR as VARCHAR(16M), DEFAULT 0), and it rejects 0.8.2's ALTER for it.
            if (a.getActionType() == DDLActionType.ALTER_CHANGE_COLUMN) continue;
            sql.addAll(Arrays.asList(provider.renderAction(a)));
            // HSQLDB identities start at 0; AO on real databases starts at 1 (and callers may treat 0 as "no id").
            if (hsql && a.getActionType() == DDLActionType.CREATE)
                for (DDLField f : a.getTable().getFields())
                    if (f.isAutoIncrement()) sql.add("ALTER TABLE " + a.getTable().getName() + " ALTER COLUMN " + f.getName() + " RESTART WITH 1");
        }
        try (Connection conn = provider.getConnection(); Statement st = conn.createStatement()) {
            for (String s : sql) {
                if (s.trim().isEmpty()) continue;
                Logger.getLogger("net.java.ao").info(s);
                if (Boolean.getBoolean("ao.showddl")) System.out.println("DDL: " + s);
                st.executeUpdate(s);
            }
        }
    }

    /**
     * AO 0.8.2's proxy returns null for a NULL column even when the getter is primitive -> NPE on unboxing.
     * Give every primitive column a DB default (FALSE / 0) so rows created without that DBParam read back as false/0.
     */
    private static void applyPrimitiveDefaults(DDLTable t, Class<?> c, FieldNameConverter fnc) {
        Map<String, Class<?>> prim = new HashMap<>();
        for (Method m : c.getMethods()) {
            if (m.getParameterCount() != 0 || !m.getReturnType().isPrimitive() || m.getReturnType() == void.class) continue;
            String n = fnc.getName(m);
            if (n != null) prim.put(n, m.getReturnType());
        }
        for (DDLField f : t.getFields()) {
            Class<?> pt = prim.get(f.getName());
            if (pt == null || f.isPrimaryKey() || f.getDefaultValue() != null) continue;
            if (pt == boolean.class) f.setDefaultValue(Boolean.FALSE);
            else if (pt == long.class) f.setDefaultValue(0L);
            else if (pt == double.class) f.setDefaultValue(0.0d);
            else if (pt == float.class) f.setDefaultValue(0.0f);
            else f.setDefaultValue(0);
        }
    }

    private static void applyStringLength(DDLTable t, Class<?> c, FieldNameConverter fnc) {
        Map<String, Integer> lengths = new HashMap<>();
        for (Method m : c.getMethods()) {
            StringLength sl = m.getAnnotation(StringLength.class);
            if (sl == null) continue;
            lengths.put(fnc.getName(m), sl.value());
        }
        for (DDLField f : t.getFields()) {
            Integer len = lengths.get(f.getName());
            if (len == null) continue;
            if (len == StringLength.UNLIMITED) {
                f.setType(LongVarcharType.INSTANCE);
                f.setPrecision(-1);
            } else {
                f.setPrecision(len);
            }
        }
    }
}

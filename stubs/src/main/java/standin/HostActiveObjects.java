/*
 * Serves the plug-in's ActiveObjects calls from one entity manager over the JDBC URL it is given.
 * It keeps the model version in its own HOST_AO_MODEL_VERSION table of that same database.
 */
package standin;

import com.atlassian.activeobjects.external.ActiveObjects;
import com.atlassian.activeobjects.external.ActiveObjectsModuleMetaData;
import com.atlassian.activeobjects.external.ActiveObjectsUpgradeTask;
import com.atlassian.activeobjects.external.ModelVersion;
import com.atlassian.activeobjects.spi.DatabaseType;
import com.atlassian.sal.api.transaction.TransactionCallback;

import java.lang.reflect.UndeclaredThrowableException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Comparator;
import java.util.List;

import net.java.ao.DBParam;
import net.java.ao.DatabaseProvider;
import net.java.ao.EntityManager;
import net.java.ao.PatchedEntityManager;
import net.java.ao.Query;
import net.java.ao.RawEntity;
import net.java.ao.Transaction;
import net.java.ao.schema.FixedSchemaGenerator;
import net.java.ao.schema.UnderscoreFieldNameConverter;
import net.java.ao.schema.UnderscoreTableNameConverter;

/**
 * Host stand-in: the ActiveObjects service Confluence hands the plug-in, over the ORM of
 * ActiveObjects 0.8.2 and an embedded HSQLDB database. At start it runs the upgrade tasks of the
 * plug-in's ao module that are newer than the stored model version and migrates its entities.
 */
public class HostActiveObjects implements ActiveObjects {

    private final EntityManager entityManager;
    private final ThreadLocal<Integer> depth = ThreadLocal.withInitial(() -> 0);

    public HostActiveObjects(String jdbcUrl) {
        entityManager = new PatchedEntityManager(DatabaseProvider.getInstance(jdbcUrl, "SA", ""));
        entityManager.setFieldNameConverter(new UnderscoreFieldNameConverter(true));
        entityManager.setTableNameConverter(new UnderscoreTableNameConverter(true));
    }

    /**
     * Runs the tasks above the stored model version in version order, migrates every entity of
     * the module and stores the newest version, as ActiveObjects does when a plug-in starts.
     */
    @SuppressWarnings("unchecked")
    public void start(List<Class<? extends RawEntity<?>>> entities, List<ActiveObjectsUpgradeTask> tasks) {
        ModelVersion current = sql(() -> {
            try (Connection connection = entityManager.getProvider().getConnection(); Statement statement = connection.createStatement()) {
                statement.execute("CREATE TABLE IF NOT EXISTS HOST_AO_MODEL_VERSION (VERSION VARCHAR(20))");
                try (ResultSet rs = statement.executeQuery("SELECT VERSION FROM HOST_AO_MODEL_VERSION")) {
                    return ModelVersion.valueOf(rs.next() ? rs.getString(1) : null);
                }
            }
        });
        tasks.sort(Comparator.comparing(ActiveObjectsUpgradeTask::getModelVersion));
        for (ActiveObjectsUpgradeTask task : tasks) {
            if (task.getModelVersion().compareTo(current) > 0) {
                task.upgrade(current, this);
                current = task.getModelVersion();
            }
        }
        migrate(entities.toArray(new Class[0]));
        String version = current.toString();
        sql(() -> {
            try (Connection connection = entityManager.getProvider().getConnection();
                 PreparedStatement delete = connection.prepareStatement("DELETE FROM HOST_AO_MODEL_VERSION");
                 PreparedStatement insert = connection.prepareStatement("INSERT INTO HOST_AO_MODEL_VERSION VALUES (?)")) {
                delete.executeUpdate();
                insert.setString(1, version);
                return insert.executeUpdate();
            }
        });
    }

    public void stop() {
        try (Connection connection = entityManager.getProvider().getConnection(); Statement statement = connection.createStatement()) {
            statement.execute("SHUTDOWN");
        } catch (SQLException e) {
            throw new IllegalStateException(e);
        }
    }

    private interface SqlCall<T> {
        T call() throws SQLException;
    }

    private static <T> T sql(SqlCall<T> call) {
        try {
            return call.call();
        } catch (SQLException e) {
            throw new IllegalStateException(e);
        } catch (UndeclaredThrowableException e) {
            throw new IllegalStateException(e.getCause());
        }
    }

    @Override
    public <T extends RawEntity<K>, K> T[] find(Class<T> type) {
        return sql(() -> entityManager.find(type));
    }

    @Override
    public <T extends RawEntity<K>, K> T[] find(Class<T> type, Query query) {
        return sql(() -> entityManager.find(type, query));
    }

    /** Null when there is no row with that id. */
    @Override
    public <T extends RawEntity<K>, K> T get(Class<T> type, K key) {
        if (key == null) {
            return null;
        }
        // The lookup names the ID column literally, so it finds rows only for entities whose
        // primary key column is ID.
        T[] found = sql(() -> entityManager.find(type, Query.select().where("ID = ?", key)));
        return found.length == 0 ? null : found[0];
    }

    @Override
    public <T extends RawEntity<K>, K> T create(Class<T> type, DBParam... params) {
        return sql(() -> entityManager.create(type, params));
    }

    @Override
    public void delete(RawEntity<?>... entities) {
        sql(() -> {
            entityManager.delete(entities);
            return null;
        });
    }

    @Override
    public <K> int count(Class<? extends RawEntity<K>> type) {
        return sql(() -> entityManager.count(type));
    }

    @Override
    public void migrate(Class<? extends RawEntity<?>>... entities) {
        sql(() -> {
            FixedSchemaGenerator.migrate(entityManager, entities);
            return null;
        });
    }

    @Override
    public void flushAll() {
        entityManager.flushAll();
    }

    private static final class Rollback extends SQLException {
        Rollback(RuntimeException cause) {
            super(cause);
        }
    }

    /** Rolls back on any exception; a call inside another one joins the outer transaction. */
    @Override
    public <T> T executeInTransaction(TransactionCallback<T> callback) {
        if (depth.get() > 0) {
            return callback.doInTransaction();
        }
        depth.set(1);
        try {
            return new Transaction<T>(entityManager) {
                @Override
                protected T run() throws SQLException {
                    try {
                        return callback.doInTransaction();
                    } catch (RuntimeException e) {
                        throw new Rollback(e);
                    }
                }
            }.execute();
        } catch (Rollback e) {
            throw (RuntimeException) e.getCause();
        } catch (SQLException e) {
            throw new IllegalStateException(e);
        } finally {
            depth.set(0);
        }
    }

    @Override
    public ActiveObjectsModuleMetaData moduleMetaData() {
        // Always reports HSQL, whatever database standin.db points at.
        return () -> DatabaseType.HSQL;
    }
}

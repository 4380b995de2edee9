// Stand-in for Realm's schema of one store: its tables by name, and the column positions
// (ColumnInfo) validated for each model class.
package unnamed;

import io.realm.internal.RealmProxyMediator;
import io.realm.internal.SharedRealm;
import io.realm.internal.Table;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

public class Schema {
    private final String path;
    private final SharedRealm sharedRealm;
    private final RealmProxyMediator mediator;
    private final Map<String, Table> tables = new LinkedHashMap<String, Table>();
    private final Map<Class<? extends RealmModel>, ColumnInfo> columnInfos = new HashMap<Class<? extends RealmModel>, ColumnInfo>();

    /** sharedRealm may be null for a schema of no store (its tables need no transaction). */
    public Schema(String path, SharedRealm sharedRealm, RealmProxyMediator mediator) {
        this.path = path;
        this.sharedRealm = sharedRealm;
        this.mediator = mediator;
    }

    public String getPath() {
        return path;
    }

    public boolean hasTable(String name) {
        return tables.containsKey(name);
    }

    /** The table of that name, created (with no columns) if missing. */
    public Table getTable(String name) {
        Table table = tables.get(name);
        if (table == null) {
            table = new Table(name, sharedRealm);
            tables.put(name, table);
        }
        return table;
    }

    public Table getTable(Class<? extends RealmModel> clazz) {
        return getTable(mediator.getTableName(RealmProxyMediator.getModelClass(clazz)));
    }

    public ColumnInfo getColumnInfo(Class<? extends RealmModel> clazz) {
        ColumnInfo info = columnInfos.get(RealmProxyMediator.getModelClass(clazz));
        if (info == null) {
            throw new IllegalStateException("No validated table for " + clazz.getSimpleName() + ".");
        }
        return info;
    }

    void setColumnInfo(Class<? extends RealmModel> clazz, ColumnInfo info) {
        columnInfos.put(clazz, info);
    }
}

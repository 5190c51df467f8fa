/*
 * Reads the database, table and column names from string resources and binds a SQLiteOpenHelper to
 * them at version 3. The inner helper exposes those names to IdentityStore. It creates the table
 * through SqlBuilder with the value column as its only listed column.
 */
package app.identity.storage;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import app.config.ResourceIds;

import java.util.ArrayList;

public class IdentityStoreBase extends SqlBuilder {
    private Context context;
    private String databaseName;
    private String flagColumn;
    private String valueColumn;
    private String tableName;
    /**
     * Version handed to SQLiteOpenHelper; raising it makes existing databases go through
     * onUpgrade.
     */
    private int version = 3;
    public DatabaseHelper helper;

    public IdentityStoreBase(Context context) {
        this.context = context;
        // All names must be set before the helper is built, since its constructor reads
        // databaseName and version from this outer instance.
        this.databaseName = context.getString(ResourceIds.database_name);
        this.flagColumn = context.getString(ResourceIds.flag_column);
        this.valueColumn = context.getString(ResourceIds.value_column);
        this.tableName = context.getString(ResourceIds.table_name);
        this.helper = new DatabaseHelper(context);
    }

    public DatabaseHelper getHelper() {
        return helper;
    }

    public class DatabaseHelper extends SQLiteOpenHelper {
        public DatabaseHelper(Context context) {
            super(context, databaseName, null, version);
        }

        private String buildCreateSql() {
            ArrayList<String> columnNameList = new ArrayList();
            columnNameList.add(valueColumn);
            return SqlBuilder.buildCreateTable(context, tableName, columnNameList, false);
        }

        public String getFlagColumn() {
            return flagColumn;
        }

        public String getDatabaseName() {
            return databaseName;
        }

        public String getValueColumn() {
            return valueColumn;
        }

        public void onCreate(SQLiteDatabase db) {
            db.execSQL(this.buildCreateSql());
        }

        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            // Below target version 4 the create statement is run again; nothing is dropped or
            // migrated here.
            if(newVersion < 4){
                db.execSQL(this.buildCreateSql());
            }
        }

        public String getTableName() {
            return tableName;
        }
    }
}

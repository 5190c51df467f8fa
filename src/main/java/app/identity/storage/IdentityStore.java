/*
 * Keeps one text value in the SQLite table named by IdentityStoreBase. saveValue inserts a row
 * with the flag column set to 1. If that insert fails, it updates the value of rows whose flag is
 * 1. readValue runs a plain select of the whole table and returns the value column of the first
 * row, or null when there are no rows. Each call opens and then closes its own database handle.
 */
package app.identity.storage;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

class IdentityStore extends IdentityStoreBase {
    private Context context2;

    IdentityStore(Context context) {
        super(context);
        context2 = context;
    }

    private int updateValue(String valueStr) {
        ContentValues values = new ContentValues();
        values.put(this.getHelper().getValueColumn(), valueStr);

        SQLiteDatabase db = this.getHelper().getWritableDatabase();

        long retVal = db.update(this.getHelper().getTableName(), values, this.getHelper().getFlagColumn() + " = 1", null);
        db.close();

        // Returns 0 when at least one row changed, otherwise -1.
        return retVal >= 1 ? 0 : -1;
    }

    String readValue() {
        SQLiteDatabase db = this.getHelper().getReadableDatabase();


        Cursor cursor = db.rawQuery(this.buildSelect(context2, this.getHelper().getTableName()), null);
        String value = null;
        // An empty table returns null after closing both cursor and database.
        if (cursor.getCount() == 0) {
            cursor.close();
            db.close();
            return null;
        }

        cursor.moveToFirst();
        value = cursor.getString(cursor.getColumnIndex(this.getHelper().getValueColumn()));
        cursor.close();
        db.close();
        return value;
    }

    int saveValue(String valueStr) {
        ContentValues values = new ContentValues();
        values.put(this.getHelper().getFlagColumn(), 1);
        values.put(this.getHelper().getValueColumn(), valueStr);

        SQLiteDatabase db = this.getHelper().getWritableDatabase();

        long retVal = db.insert(this.getHelper().getTableName(), null, values);
        db.close();

        // insert returns -1 on error, and only then does the update path run.
        return retVal != -1 ? 0 : this.updateValue(valueStr);
    }
}

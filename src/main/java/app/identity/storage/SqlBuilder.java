/*
 * Builds SQL statement text by joining resource-held keywords with table and column names. One
 * method makes a create statement with an id part followed by one typed entry per column. The
 * other makes a select of a table, with an optional equality filter on one column.
 */
package app.identity.storage;

import android.content.Context;

import app.config.ParamKeys;

import java.util.ArrayList;

public class SqlBuilder {
    protected static String buildCreateTable(Context context, String tableName, ArrayList<String> columnNameList, boolean autoIncrement) {
        StringBuilder builder = new StringBuilder();
        builder.append(context.getString(ParamKeys.s_create_table_if_not_exists) + " ");
        builder.append(tableName);

        builder.append(" (" + context.getString(ParamKeys.s_id_integer_primary_key));
        if(autoIncrement) {
            builder.append(" " + context.getString(ParamKeys.s_autoincrement));
        }
        // This separator is always added, so the list needs at least one column to sit between it
        // and the closing parenthesis.
        builder.append(", ");
        // Each column is followed by the type keyword K, and all but the last also get " , ": [a,
        // b] gives "a K , b K".
        for( int i = 0; i < columnNameList.size(); i++){
            String delim = "";
            if( isLastIndex(columnNameList, i)){
                delim = " " + context.getString(ParamKeys.s_text_not_null);
            }
            else{
                delim = " " + context.getString(ParamKeys.s_text_not_null) + " , ";
            }
            builder.append(columnNameList.get(i));
            builder.append(delim);
        }
        builder.append(")");
        return builder.toString();
    }

    public static boolean isLastIndex(ArrayList<String> list, int index){
        // True only for the final index; an index past the end gives false.
        return index + 1 == list.size();
    }

    public String buildSelect(Context context, String tableName){
        // Passing a null column yields a select of the whole table with no filter.
        return this.buildSelectWhere(context, tableName, null, null);
    }

    public String buildSelectWhere(Context context, String tableName, String columnName, String value){
        StringBuilder builder = new StringBuilder();
        builder.append(context.getString(ParamKeys.s_select_from) + " ");
        builder.append(tableName);
        // With a null column the value is ignored and no filter is added.
        if ( columnName == null){
            return builder.toString();
        }
        builder.append(" " + context.getString(ParamKeys.s_where ) + " ");
        builder.append(columnName);
        // Table and column names go in unquoted. A null value is appended as the text null, giving
        // 'null' rather than SQL NULL.
        builder.append(" = ");
        // Quotes in the value are doubled so it stays a single SQL literal.
        builder.append("'").append(value == null ? null : value.replace("'", "''")).append("'");
        return builder.toString();
    }

}

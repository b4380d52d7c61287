// Stand-in for ActiveAndroid's query builder: adds where/orderBy to a Select or Delete and runs it.
package com.activeandroid.query;

import android.database.sqlite.SQLiteDatabase;

import com.activeandroid.ActiveAndroid;
import com.activeandroid.Model;

import java.util.ArrayList;
import java.util.List;

public class From {
    private final Class<? extends Model> type;
    private final String select; // null for a Delete
    private String where;
    private String[] args = {};
    private String orderBy = "";

    From(Class<? extends Model> type, String select) {
        this.type = type;
        this.select = select;
    }

    /** Raw SQL; booleans bind as 1/0, other values as their text. */
    public From where(String where, Object... args) {
        this.where = where;
        this.args = new String[args.length];
        for (int i = 0; i < args.length; i++) {
            this.args[i] = ActiveAndroid.toSql(args[i]);
        }
        return this;
    }

    public From orderBy(String orderBy) {
        this.orderBy = " ORDER BY " + orderBy;
        return this;
    }

    /** The matching rows, never null; a Delete returns an empty list. */
    public <T extends Model> List<T> execute() {
        SQLiteDatabase db = ActiveAndroid.database(type);
        String table = ActiveAndroid.table(type);
        if (select == null) {
            db.delete(table, where, args);
            return new ArrayList<>();
        }
        return ActiveAndroid.query(type, select + " FROM " + table
                + (where == null ? "" : " WHERE " + where) + orderBy, args);
    }

    /** The first matching row, or null. */
    public <T extends Model> T executeSingle() {
        List<T> rows = execute();
        return rows.isEmpty() ? null : rows.get(0);
    }
}

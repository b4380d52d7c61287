// Stand-in for ActiveAndroid's Model: a row of the table its class names, keyed by the Id column.
package com.activeandroid;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import com.activeandroid.annotation.Column;

import java.lang.reflect.Field;

public abstract class Model {
    Long id;

    /** The row id; null until the object is saved. */
    public Long getId() {
        return id;
    }

    /** Inserts a new row and keeps its id, or updates the row this object was saved to or loaded from. */
    public void save() {
        SQLiteDatabase db = ActiveAndroid.database(getClass());
        String table = ActiveAndroid.table(getClass());
        ContentValues values = new ContentValues();
        values.put("Id", id);
        try {
            for (Field f : ActiveAndroid.columns(getClass())) {
                values.put(f.getAnnotation(Column.class).name(), ActiveAndroid.toSql(f.get(this)));
            }
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
        if (id == null) {
            id = db.insertOrThrow(table, null, values);
        } else {
            db.update(table, values, "Id=?", new String[]{id.toString()});
        }
    }
}

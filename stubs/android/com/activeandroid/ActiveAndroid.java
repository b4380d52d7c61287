// Stand-in for ActiveAndroid: one SQLite database for the app's models, each table made from its class's @Table/@Column.
package com.activeandroid;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.activeandroid.query.Select;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

public final class ActiveAndroid {
    private static SQLiteDatabase db;

    /** Opens the database of this context's app (Robolectric makes a new app, with new files, per test). */
    public static void initialize(Context context) {
        dispose();
        // The file name is fixed here, while ActiveAndroid takes it from its configuration.
        db = context.openOrCreateDatabase("activeandroid.db", Context.MODE_PRIVATE, null);
        db.setForeignKeyConstraintsEnabled(true);
    }

    public static void dispose() {
        if (db != null) {
            db.close();
        }
        db = null;
    }

    public static void beginTransaction() {
        db.beginTransaction();
    }

    public static void setTransactionSuccessful() {
        db.setTransactionSuccessful();
    }

    public static void endTransaction() {
        db.endTransaction();
    }

    /** The database, with the model's table (and the tables it references) created if missing. */
    public static SQLiteDatabase database(Class<?> type) {
        // Tables are made lazily, one model at a time on first use, while ActiveAndroid creates
        // every model's table when it first creates the database.
        StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS ").append(table(type))
                .append(" (Id INTEGER PRIMARY KEY AUTOINCREMENT");
        for (Field f : columns(type)) {
            Column column = f.getAnnotation(Column.class);
            // Any non-String field gets an INTEGER column here, while ActiveAndroid gives
            // floating-point fields REAL columns.
            sql.append(", ").append(column.name()).append(f.getType() == String.class ? " TEXT" : " INTEGER");
            if (Model.class.isAssignableFrom(f.getType())) {
                database(f.getType());
                sql.append(" REFERENCES ").append(table(f.getType()))
                        .append("(Id) ON UPDATE ").append(column.onUpdate().name().replace('_', ' '))
                        .append(" ON DELETE ").append(column.onDelete().name().replace('_', ' '));
            }
        }
        db.execSQL(sql.append(')').toString());
        return db;
    }

    public static String table(Class<?> type) {
        return type.getAnnotation(Table.class).name();
    }

    static List<Field> columns(Class<?> type) {
        List<Field> fields = new ArrayList<>();
        for (Field f : type.getFields()) {
            if (f.isAnnotationPresent(Column.class)) {
                fields.add(f);
            }
        }
        return fields;
    }

    /** A value as SQL text: booleans as 1/0, models as their id. */
    public static String toSql(Object value) {
        if (value instanceof Boolean) {
            return (Boolean) value ? "1" : "0";
        }
        if (value instanceof Model) {
            value = ((Model) value).id;
        }
        return value == null ? null : value.toString();
    }

    /** Runs a SELECT on the model's table and loads each row into a new object. */
    @SuppressWarnings("unchecked")
    public static <T extends Model> List<T> query(Class<? extends Model> type, String sql, String[] args) {
        List<T> rows = new ArrayList<>();
        try (Cursor cursor = database(type).rawQuery(sql, args)) {
            int id = cursor.getColumnIndex("Id");
            List<Field> fields = columns(type);
            while (cursor.moveToNext()) {
                // A new object is made for each row, while ActiveAndroid reuses its cached object
                // for an id it has already loaded.
                Model row = type.newInstance();
                if (id >= 0) {
                    row.id = cursor.getLong(id);
                }
                for (Field f : fields) {
                    int i = cursor.getColumnIndex(f.getAnnotation(Column.class).name());
                    if (i >= 0 && !cursor.isNull(i)) {
                        f.set(row, read(cursor, i, f.getType()));
                    }
                }
                rows.add((T) row);
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        return rows;
    }

    private static Object read(Cursor cursor, int i, Class<?> type) {
        if (type == String.class) {
            return cursor.getString(i);
        }
        if (type == Integer.class) {
            return cursor.getInt(i);
        }
        if (type == Long.class) {
            return cursor.getLong(i);
        }
        if (type == Boolean.class || type == boolean.class) {
            return cursor.getInt(i) != 0;
        }
        return new Select().from(type.asSubclass(Model.class)).where("Id=?", cursor.getLong(i)).executeSingle();
    }
}

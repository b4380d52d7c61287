// Stand-in for ActiveAndroid's Select: starts a SELECT over a model's table.
package com.activeandroid.query;

import android.text.TextUtils;

import com.activeandroid.Model;

public class Select {
    private final String[] columns;
    private boolean distinct;

    public Select(String... columns) {
        this.columns = columns;
    }

    public Select distinct() {
        distinct = true;
        return this;
    }

    public From from(Class<? extends Model> type) {
        return new From(type, "SELECT " + (distinct ? "DISTINCT " : "")
                + (columns.length == 0 ? "*" : TextUtils.join(",", columns)));
    }
}

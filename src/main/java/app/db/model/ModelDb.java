/*
 * Maps annotated Java objects onto SQLite tables named after each class's simple name, using one
 * lazily opened, process-wide database handle. createTable builds the CREATE TABLE statement and
 * saveObject builds the insert or update values, both by walking every declared field of the class
 * and its superclasses; only fields marked DbField become columns. fillFromCursor and
 * setFieldFromCursor reverse that mapping for each row that queryList or queryListWithDefault
 * read. Most failures are swallowed or only logged, so callers see false, 0 or an empty list
 * rather than an exception.
 */
package app.db.model;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.google.gson.Gson;
import com.myarrnnaa.manager.db.annotation.DbColumn;
import com.myarrnnaa.manager.db.annotation.DbField;
import com.myarrnnaa.manager.db.annotation.PrimaryKey;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;

public class ModelDb {
    /**
     * Shared handle that getDatabase opens on first use. Every method reaches it through
     * getDatabase so that the IntruderPic table exists before any query runs.
     */
    public static SQLiteDatabase database;

    /**
     * Table name is the model's simple class name. Any failure, including a missing table, is
     * reported as 0 deleted rows.
     */
    public static int deleteRows(Class model, String where, String[] whereArgs, Context context) {
        int deletedCount;
        try {
            deletedCount = getDatabase(context).delete(model.getSimpleName(), where, whereArgs);
        } catch (Throwable th) {
            deletedCount = 0;
        }
        return deletedCount;
    }

    /**
     * Example: a class with a DbField PrimaryKey int id and a DbField String name yields "CREATE
     * TABLE X( id INTEGER NOT NULL, name TEXT , PRIMARY KEY (id));". Field order follows
     * getDeclaredFields, subclass fields before superclass fields. No IF NOT EXISTS is used, so an
     * existing table makes execSQL throw, and the outer catch silently ignores that.
     */
    public static void createTable(Context ctx, Class cls) {
        // Set once any column has been appended, so the trailing comma is only cut when there is
        // one.
        boolean addConstraints = false;
        try {
            String sql = "CREATE TABLE " + cls.getSimpleName() + "(";
            ArrayList<String> pkNames = new ArrayList<>();
            Class tmpCls = cls;
            // Walks up the hierarchy until getSuperclass returns null, so inherited annotated
            // fields become columns too.
            do {
                for (Field f : tmpCls.getDeclaredFields()) {
                    try {
                        try {
                            f.setAccessible(true);
                        } catch (Exception e) {
                        }
                        if (f.getAnnotation(DbField.class) != null) {
                            String colName = f.getName();
                            DbColumn dbColumn = f.getAnnotation(DbColumn.class);
                            if (dbColumn != null) {
                                colName = dbColumn.name();
                            }
                            boolean primary = false;
                            if (f.getAnnotation(PrimaryKey.class) != null) {
                                pkNames.add(colName);
                                primary = true;
                            }
                            String colType = "TEXT";
                            // isAssignableFrom on a primitive class only matches that same
                            // primitive, so only int and long become INTEGER. Types with no branch
                            // here keep TEXT.
                            if (f.getType().isAssignableFrom(Integer.TYPE) || f.getType().isAssignableFrom(Long.TYPE)) {
                                colType = "INTEGER";
                            } else if (f.getType().isAssignableFrom(Float.TYPE) || f.getType().isAssignableFrom(Double.TYPE)) {
                                colType = "REAL";
                            } else if (f.getType().isAssignableFrom(Boolean.TYPE)) {
                                colType = "BOOLEAN";
                            } else if (f.getType().isAssignableFrom(Byte.TYPE)) {
                                colType = "BLOB";
                            }
                            // Each column ends with a comma. With a primary key, that comma
                            // separates the last column from the PRIMARY KEY clause.
                            sql = sql + " " + colName + " " + colType + (primary ? " NOT NULL," : " ,");
                            addConstraints = true;
                        }
                    } catch (Throwable th) {
                        th.printStackTrace();
                    }
                }
                tmpCls = tmpCls.getSuperclass();
            } while (tmpCls != null);
            // Composite keys list the columns in the order they were found, for example "PRIMARY
            // KEY (a,b));".
            if (pkNames.size() > 0) {
                String constraint = sql + " PRIMARY KEY (";
                for (int i = 0; i < pkNames.size(); i++) {
                    constraint = constraint + pkNames.get(i);
                    if (i < pkNames.size() - 1) {
                        constraint = constraint + ",";
                    }
                }
                sql = constraint + "));";
            } else {
                // drop the trailing comma of the last column
                if (addConstraints) {
                    sql = sql.substring(0, sql.length() - 1);
                }
                sql = sql + ");";
            }
            getDatabase(ctx).execSQL(sql);
        } catch (Throwable th2) {
        }
    }

    public static void createIntruderTable(Context ctx) {
        try {
            createTable(ctx, IntruderPic.class);
        } catch (Throwable th) {
        }
    }

    /**
     * Picks the Cursor getter by the field's exact type, mirroring the put calls in saveObject.
     * Errors are logged under MODEL_DB and leave the field unchanged.
     */
    public static void setFieldFromCursor(Field f, Object instance, Cursor cur, String colName) {
        Object val;
        // getColumnIndex returns -1 when the query did not select this column.
        int colIdx = cur.getColumnIndex(colName);
        f.setAccessible(true);
        try {
            // saveObject stores a boolean as 1 or 0. There is no byte branch: byte fields fall to
            // the JSON branch and are parsed from the column's text.
            if (f.getType() == String.class) {
                val = cur.getString(colIdx);
            } else if (f.getType() == Integer.TYPE) {
                val = Integer.valueOf(cur.getInt(colIdx));
            } else if (f.getType() == Double.TYPE) {
                val = Double.valueOf(cur.getDouble(colIdx));
            } else if (f.getType() == Float.TYPE) {
                val = Float.valueOf(cur.getFloat(colIdx));
            } else if (f.getType() == Long.TYPE) {
                val = Long.valueOf(cur.getLong(colIdx));
            } else if (f.getType() == Short.TYPE) {
                val = Short.valueOf(cur.getShort(colIdx));
            } else if (f.getType() == Boolean.TYPE) {
                val = Boolean.valueOf(cur.getInt(colIdx) != 0);
            } else if (f.getType() != byte[].class) {
                // any other type is stored as JSON
                val = new Gson().fromJson(cur.getString(colIdx), f.getType());
            } else {
                // Blobs are set directly and return early, skipping the shared set below.
                f.set(instance, cur.getBlob(colIdx));
                return;
            }
            f.set(instance, val);
        } catch (Exception e) {
            Log.e("MODEL_DB", e.getMessage(), e);
        }
    }

    /**
     * The handle is assigned before createIntruderTable runs. createTable calls back into
     * getDatabase, which then finds it non-null and does not recurse. After the first call, ctx is
     * ignored.
     */
    public static SQLiteDatabase getDatabase(Context ctx) {
        if (database == null) {
            database = ctx.openOrCreateDatabase("a", Context.MODE_PRIVATE, null);
            createIntruderTable(ctx);
        }
        return database;
    }

    /**
     * Uses the same field walk and column naming as createTable and saveObject, so a row read back
     * lands in the fields that wrote it. A failure on one field is printed and the remaining
     * fields are still filled.
     */
    public static void fillFromCursor(Context ctx, Object instance, Cursor cur) {
        try {
            Class tmpCls = instance.getClass();
            do {
                for (Field f : tmpCls.getDeclaredFields()) {
                    try {
                        try {
                            f.setAccessible(true);
                        } catch (Exception e) {
                        }
                        if (f.getAnnotation(DbField.class) != null) {
                            String colName = f.getName();
                            DbColumn dbColumn = f.getAnnotation(DbColumn.class);
                            if (dbColumn != null) {
                                colName = dbColumn.name();
                            }
                            setFieldFromCursor(f, instance, cur, colName);
                        }
                    } catch (Throwable th) {
                        th.printStackTrace();
                    }
                }
                tmpCls = tmpCls.getSuperclass();
            } while (tmpCls != null);
        } catch (Throwable th2) {
            th2.printStackTrace();
        }
    }

    // Inserts the object, or updates the existing row matched by its primary key fields when update is set.
    public static boolean saveObject(Context ctx, Object obj, boolean update, String... ignoredColumns) {
        try {
            ContentValues params = new ContentValues();
            // Collects every DbField value into params and every PrimaryKey value as a string into
            // pkParams, across the whole class hierarchy.
            Class tmpCls = obj.getClass();
            HashMap<String, String> pkParams = new HashMap<>();
            Gson gson = new Gson();
            do {
                for (Field f : tmpCls.getDeclaredFields()) {
                    try {
                        try {
                            f.setAccessible(true);
                        } catch (Exception e) {
                        }
                        String colName = f.getName();
                        // colName is replaced by DbColumn's name only for DbField fields. A
                        // PrimaryKey field without DbField is keyed by its Java name.
                        if (f.getAnnotation(DbField.class) != null) {
                            DbColumn dbColumn = f.getAnnotation(DbColumn.class);
                            if (dbColumn != null) {
                                colName = dbColumn.name();
                            }
                            try {
                                // A getter or put failure is swallowed here, so that column is
                                // simply left out of params.
                                if (f.getType() == String.class) {
                                    params.put(colName, (String) f.get(obj));
                                } else if (f.getType() == Integer.TYPE) {
                                    params.put(colName, Integer.valueOf(f.getInt(obj)));
                                } else if (f.getType() == Double.TYPE) {
                                    params.put(colName, Double.valueOf(f.getDouble(obj)));
                                } else if (f.getType() == Float.TYPE) {
                                    params.put(colName, Float.valueOf(f.getFloat(obj)));
                                } else if (f.getType() == Long.TYPE) {
                                    params.put(colName, Long.valueOf(f.getLong(obj)));
                                } else if (f.getType() == Short.TYPE) {
                                    params.put(colName, Short.valueOf(f.getShort(obj)));
                                } else if (f.getType() == Boolean.TYPE) {
                                    params.put(colName, Boolean.valueOf(f.getBoolean(obj)));
                                } else if (f.getType() == Byte.TYPE) {
                                    params.put(colName, Byte.valueOf(f.getByte(obj)));
                                } else if (f.getType() == byte[].class) {
                                    params.put(colName, (byte[]) f.get(obj));
                                } else {
                                    // Fields of any other type are stored as their Gson JSON text,
                                    // which setFieldFromCursor parses back with the field's type.
                                    params.put(colName, gson.toJson(f.get(obj)));
                                }
                            } catch (Exception e) {
                            }
                        }
                        // Key values become strings because they are passed as whereArgs, for
                        // example an int 5 becomes "5".
                        if (f.getAnnotation(PrimaryKey.class) != null) {
                            String colStringValue = "";
                            if (f.getType() == String.class) {
                                colStringValue = (String) f.get(obj);
                            } else if (f.getType() == Integer.TYPE) {
                                colStringValue = f.getInt(obj) + "";
                            } else if (f.getType() == Double.TYPE) {
                                colStringValue = f.getDouble(obj) + "";
                            } else if (f.getType() == Float.TYPE) {
                                colStringValue = f.getFloat(obj) + "";
                            } else if (f.getType() == Long.TYPE) {
                                colStringValue = f.getLong(obj) + "";
                            } else if (f.getType() == Short.TYPE) {
                                colStringValue = f.getShort(obj) + "";
                            } else if (f.getType() == Boolean.TYPE) {
                                colStringValue = f.getBoolean(obj) + "";
                            } else if (f.getType() == Byte.TYPE) {
                                colStringValue = f.getByte(obj) + "";
                            } else {
                                colStringValue = gson.toJson(f.get(obj));
                            }
                            pkParams.put(colName, colStringValue);
                        }
                    } catch (Throwable th) {
                        th.printStackTrace();
                    }
                }
                tmpCls = tmpCls.getSuperclass();
            } while (tmpCls != null);
            // With no primary key there is no way to match an existing row, so the object is
            // always inserted.
            if (pkParams.size() <= 0) {
                return getDatabase(ctx).insert(obj.getClass().getSimpleName(), null, params) != -1;
            }
            String whereStatement = "";
            String[] whereArgs = new String[pkParams.size()];
            String isRecordExistsQueryStatement = "select * from " + obj.getClass().getSimpleName() + " where ";
            int index = 0;
            // whereArgs is filled in the same HashMap iteration as whereStatement, so each "?"
            // lines up with its value whatever order the keys come out in.
            for (String pkName : pkParams.keySet()) {
                whereStatement = whereStatement + pkName + "=? and ";
                whereArgs[index] = pkParams.get(pkName);
                index++;
            }
            // strip the trailing "and "
            String whereStatement2 = whereStatement.substring(0, whereStatement.length() - 4);
            isRecordExistsQueryStatement = isRecordExistsQueryStatement + whereStatement2;
            try {
                Cursor existing = getDatabase(ctx).rawQuery(isRecordExistsQueryStatement, whereArgs);
                boolean exists = existing.moveToFirst();
                existing.close();
                // A matching row with update false returns false without writing. A matching row
                // with update true writes every column except ignoredColumns.
                if (exists) {
                    if (update) {
                        for (int i = 0; i < ignoredColumns.length; i++) {
                            if (params.containsKey(ignoredColumns[i])) {
                                params.remove(ignoredColumns[i]);
                            }
                        }
                        // Success means at least one row changed.
                        return getDatabase(ctx).update(obj.getClass().getSimpleName(), params, whereStatement2, whereArgs) > 0;
                    }
                    return false;
                }
            } catch (Exception e2) {
            }
            // Reached when no row matched, or when the lookup query threw, for example because the
            // table is missing.
            return getDatabase(ctx).insert(obj.getClass().getSimpleName(), null, params) != -1;
        } catch (Throwable th2) {
            th2.printStackTrace();
            return false;
        }
    }

    /**
     * Each row becomes a new instance of cls, created through its no-argument constructor and
     * filled by fillFromCursor. Rows whose instance cannot be created are skipped rather than
     * failing the whole list. The cursor is closed before returning.
     */
    public static <T> ArrayList<T> queryList(String query, String[] qryParamsArgs, Class<T> cls, Context ctx) {
        Cursor cur = getDatabase(ctx).rawQuery(query, qryParamsArgs);
        ArrayList<T> results = new ArrayList<>();
        if (cur.moveToFirst()) {
            do {
                try {
                    T row = cls.newInstance();
                    fillFromCursor(ctx, row, cur);
                    results.add(row);
                } catch (Exception e) {
                }
            } while (cur.moveToNext());
        }
        try {
            cur.close();
        } catch (Exception e2) {
        }
        return results;
    }

    // Like queryList, but returns a placeholder IntruderPic when nothing matches.
    public static <T> ArrayList<T> queryListWithDefault(String query, String[] qryParamsArgs, Class<T> cls, Context ctx) {
        // Same row loop as queryList; only the empty-result branch differs.
        Cursor cur = getDatabase(ctx).rawQuery(query, qryParamsArgs);
        ArrayList<T> results = new ArrayList<>();
        if (cur.moveToFirst()) {
            do {
                try {
                    T row = cls.newInstance();
                    fillFromCursor(ctx, row, cur);
                    results.add(row);
                } catch (Exception e) {
                }
            } while (cur.moveToNext());
        } else {
            try {
                // The instance is discarded. If cls cannot be instantiated, this throws, and no
                // placeholder is added, so the list stays empty.
                cls.newInstance();
                // The placeholder is always an IntruderPic, whatever cls is. The unchecked cast
                // only fails when the caller reads the element as a different type.
                results.add((T) new IntruderPic("", 1, "0101", "", null));
            } catch (Exception e2) {
            }
        }
        try {
            cur.close();
        } catch (Exception e3) {
        }
        return results;
    }
}

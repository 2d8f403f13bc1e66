/*
 * Creates and migrates the schema described by DBConstants.TABLES through the SQLiteOpenHelper
 * callbacks. When the database file is new, every table is created from its column rows. On a
 * version upgrade, the stored CREATE statements are read from sqlite_master, absent tables are
 * created, and existing tables get each missing column appended with ALTER TABLE. Columns are
 * matched by name only, so changing the type or constraint of an existing column has no effect on
 * an existing database.
 */
package com.zenbelor.guaiguai.business.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;

import com.zenbelor.guaiguai.utils.LogUtils;

import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class DBFactory extends SQLiteOpenHelper implements DBConstants {

    public DBFactory(Context context, String name,
                     SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);

    }

    /**
     * Called once, when the database file does not yet exist.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        LogUtils.log("................db:oncreate");
        createDB(db);
    }

    /**
     * The version numbers are not used: every upgrade runs the same full check, so skipping
     * several versions still adds everything missing in one pass.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        LogUtils.log("................db:onupgrade");
        checkDB(db);
    }

    /**
     * Used by checkDB for declared tables that sqlite_master does not list.
     */
    private void createTable(SQLiteDatabase db, TableInfo info) {
        String sql = generateCreateTableSQL(info);
        db.execSQL(sql);
    }

    /**
     * Builds the same "name type constraint" text as generateCreateTableSQL, e.g. "alter table
     * t_push_message add content TEXT ".
     */
    private void addColumn(SQLiteDatabase db, String tableName, String[] columnInfo) {
        StringBuilder strColumn = new StringBuilder();
        strColumn.append(columnInfo[0]).append(" ").append(columnInfo[1]).append(" ").append(columnInfo[2]);
        String sql = String.format(ALTER_TABLE_SQL, tableName, strColumn.toString());
        LogUtils.log(".................db:addcolumn:"+sql);
        db.execSQL(sql);
    }

    /**
     * The regex is greedy, so it takes the text between the first "(" and the last ")" of the
     * stored statement, which is then split on commas; for "CREATE TABLE t(id INTEGER NOT NULL
     * PRIMARY KEY AUTOINCREMENT,type INTEGER )" the names found are id and type.
     */
    private void checkTable(SQLiteDatabase db, TableInfo info, String sql) {
        if (!TextUtils.isEmpty(sql)) {
            String strColumn = "";
            boolean needToClearTableData = false;
            Pattern pattern = Pattern.compile("\\((.+)\\)");
            Matcher matcher = pattern.matcher(sql);
            if (matcher.find()) {
                strColumn = matcher.group(1);
            }
            // With no match, strColumn stays "" and splits into one empty piece, so every declared
            // column is treated as missing.
            String[] existColumns = strColumn.split(",");
            HashMap<String, String> columnMap = new HashMap<String, String>();
            if (existColumns != null && existColumns.length > 0) {
                int count = existColumns.length;
                for (int i = 0; i < count; i++) {
                    // The name is taken as the text before the first space, once the piece is
                    // trimmed: generateCreateTableSQL joins the pieces with bare commas, while
                    // SQLite stores a column added by an upgrade after ", ".
                    String[] columnInfo = existColumns[i].trim().split(" ");
                    if (columnInfo != null && columnInfo.length > 0) {
                        columnMap.put(columnInfo[0].trim(), columnInfo[0]);
                    }
                }
            }
            // Missing columns are added in declaration order; columns that already exist under the
            // same name are left untouched.
            for (String[] columns : info.mColumns) {
                if (!columnMap.containsKey(columns[0].trim())) {
                    addColumn(db, info.mTableName, columns);
                    if(columns[3].equals("1")){
                        needToClearTableData = true;
                    }
                }
            }
            // a newly added column flagged "1" invalidates the existing rows
            if(needToClearTableData){
                // The delete keeps the new schema but removes every row, including rows that did
                // not depend on the new column.
                db.delete(info.mTableName,null,null);
            }
        }
    }

    /**
     * Maps each name in sqlite_master's tbl_name to its stored SQL, then walks TABLES so that each
     * declared table is either checked column by column or created.
     */
    private void checkDB(SQLiteDatabase db) {
        HashMap<String, String> infos = null;
        Cursor cursor = db.query("sqlite_master", null, null, null, null, null, null);
        if (cursor != null) {
            infos = new HashMap<String, String>();
            while (cursor.moveToNext()) {
                String tableName = cursor.getString(cursor.getColumnIndex("tbl_name"));
                String sql = cursor.getString(cursor.getColumnIndex("sql"));
                infos.put(tableName, sql);
            }
            cursor.close();
        }
        int count = TABLES.length;
        for (int i = 0; i < count; i++) {
            // A null here means the table was declared after this database was first created.
            String sql = infos.get(TABLES[i].mTableName);
            if (sql != null) {
                checkTable(db, TABLES[i], sql);
            } else {
                createTable(db, TABLES[i]);
            }
        }
    }

    /**
     * Runs inside onCreate, so all tables are made in the creation step; unlike checkDB, it does
     * not look at what already exists.
     */
    private void createDB(SQLiteDatabase db) {
        int count = TABLES.length;
        if (count > 0) {
            for (int i = 0; i < count; i++) {
                String sql = generateCreateTableSQL(TABLES[i]);
                LogUtils.log("...........db:create_table:"+sql);
                db.execSQL(sql);
            }
        }
    }

    /**
     * Joins "name type constraint" for each column with commas and drops the final comma; an empty
     * constraint leaves a trailing space, as in "taskId INTEGER ", which SQLite accepts.
     */
    private String generateCreateTableSQL(TableInfo info) {
        StringBuilder builder = new StringBuilder();
        for (String[] columns : info.mColumns) {
            builder.append(columns[0]).append(" ").append(columns[1]).append(" ").append(columns[2]).append(",");
        }
        if(builder.length() > 0){
            builder.deleteCharAt(builder.length() - 1);
        }
        return String.format(CREATE_TABLE_SQL, info.mTableName, builder.toString());
    }


}

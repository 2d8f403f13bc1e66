/*
 * Pairs a table name with either its column rows, which DBFactory reads, or a SQL string; the
 * fields are package-private and read directly.
 */
package com.zenbelor.guaiguai.business.db;

class TableInfo {
    /**
     * table name
     */
    String mTableName;
    /**
     * column list
     */
    String[][] mColumns;

    String mSQL;

    public TableInfo() {
    }

    public TableInfo(String tableName, String[][] columns) {
        mTableName = tableName;
        mColumns = columns;
    }

    public TableInfo(String tableName, String sql) {
        mTableName = tableName;
        mSQL = sql;
    }
}

/*
 * Holds the schema of the local SQLite database as plain data. Each table is a name plus an array
 * of column rows, and TABLES pairs each name with its rows. DBFactory turns these rows into CREATE
 * TABLE statements when the database is first created. On an upgrade, DBFactory compares them with
 * the stored schema and adds whatever tables or columns are missing. DBHelper queries tables by
 * these same names.
 */
package com.zenbelor.guaiguai.business.db;

public interface DBConstants {
    static final String DB_NAME = "guaiguai.db";
    /**
     * Raising this number makes an existing install run DBFactory.onUpgrade, which adds the tables
     * and columns declared here that the device's database lacks; without the bump, a new column
     * reaches only fresh installs.
     */
    static final int DB_VERSION = 1;

    /**
     * DBFactory fills this with the table name and the comma-joined column definitions, e.g.
     * CREATE TABLE t_upload_file_list(id INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT,taskId INTEGER
     * ,filePath TEXT ,objectKey TEXT ).
     */
    static String CREATE_TABLE_SQL = "CREATE TABLE %s(%s)";
    /**
     * Used on upgrade to append one missing column, whose definition is its name, type and
     * constraint separated by spaces.
     */
    static String ALTER_TABLE_SQL = "alter table %s add %s";
    static String PRIMARY_KEY_SQL = "NOT NULL PRIMARY KEY AUTOINCREMENT";

    public static final String TABLE_CONFIRM_INFO = "t_confirm_info";
    public static final String TABLE_DYNAMIC_LIST = "t_dynamic_list";
    public static final String TABLE_UPLOAD_TASK_LIST = "t_upload_info_list";
    public static final String TABLE_UPLOAD_FILE_LIST = "t_upload_file_list";
    public static final String TABLE_PUSH_MESSAGE = "t_push_message";

    /**
     * In each column row, index 0 is the name, 1 the SQL type and 2 any constraint text; index 3
     * set to "1" makes DBFactory empty the table when that column is added on upgrade. Each row of
     * this table holds one user paired with one class.
     */
    String[][] COLUMN_TABLE_CONFIRM_INFO = {
            {"id", "INTEGER", PRIMARY_KEY_SQL, "0", "1", ""},
            {"userId", "INTEGER", "", "0", "1", ""},
            {"userName", "TEXT", "", "0", "1", ""},
            {"schoolId", "INTEGER", "", "0", "1", ""},
            {"gradeId", "INTEGER", "", "0", "1", ""},
            {"classId", "INTEGER", "", "0", "1", ""},
            {"schoolName", "TEXT", "", "0", "1", ""},
            {"gradeName", "TEXT", "", "0", "1", ""},
            {"className", "TEXT", "", "0", "1", ""},
    };

    String[][] COLUMN_TABLE_DYNAMIC_LIST = {
            {"id", "INTEGER", PRIMARY_KEY_SQL, "0", "1", ""},
            {"dynamicId", "TEXT", "", "0", "1", ""},
            {"publisherId", "INTEGER", "", "0", "1", ""},
            {"publisherName", "TEXT", "", "0", "1", ""},
            {"publisherLogo", "TEXT", "", "0", "1", ""},
            {"praiseNum", "INTEGER", "", "0", "1", ""},
            {"timestamp", "INTEGER", "", "0", "1", ""},
            {"content", "TEXT", "", "0", "1", ""},
    };

    /**
     * classId is TEXT because DBHelper stores all target class ids of a task joined with commas,
     * e.g. ids 3 and 7 become "3,7".
     */
    String[][] COLUMN_TABLE_UPLOAD_TASK_LIST = {
            {"id", "INTEGER", PRIMARY_KEY_SQL, "0", "1", ""},
            {"content", "TEXT", "", "0", "1", ""},
            {"classId", "TEXT", "", "0", "1", ""},
            {"classType", "INTEGER", "", "0", "1", ""},
    };


    /**
     * taskId holds the id of the upload task row; objectKey is not set at insert and is filled in
     * per file by updateUploadFileInfo.
     */
    String[][] COLUMN_TABLE_UPLOAD_FILE_LIST = {
            {"id", "INTEGER", PRIMARY_KEY_SQL, "0", "1", ""},
            {"taskId", "INTEGER", "", "0", "1", ""},
            {"filePath", "TEXT", "", "0", "1", ""},
            {"objectKey", "TEXT", "", "0", "1", ""}
    };

    /**
     * id: primary key
     * type: message type
     * time: message time
     * content: message content
     */
    String[][] COLUMN_TABLE_PUSH_MESSAGE = {
            {"id", "INTEGER", PRIMARY_KEY_SQL, "0", "1", ""},
            {"type", "INTEGER", "", "0", "1", "消息类型"},
            {"time", "INTEGER", "", "0", "1", "消息事件"},
            {"content", "TEXT", "", "0", "1", "消息内容"},
    };


    //create table if not exist
    public static final TableInfo[] TABLES = new TableInfo[]{
            new TableInfo(TABLE_CONFIRM_INFO, COLUMN_TABLE_CONFIRM_INFO),
            new TableInfo(TABLE_DYNAMIC_LIST, COLUMN_TABLE_DYNAMIC_LIST),
            new TableInfo(TABLE_UPLOAD_TASK_LIST, COLUMN_TABLE_UPLOAD_TASK_LIST),
            new TableInfo(TABLE_UPLOAD_FILE_LIST, COLUMN_TABLE_UPLOAD_FILE_LIST),
            new TableInfo(TABLE_PUSH_MESSAGE, COLUMN_TABLE_PUSH_MESSAGE),
    };

}

/*
 * Serves the reads and writes of cached app data: login users with their classes, upload tasks
 * with their files, and push messages. Callers reach one process-wide instance through
 * getInstance. Each data method takes a fair lock, opens the database through a lazily built
 * DBFactory, and runs its query or write. In finally it closes the cursor and the database and
 * then releases the lock, so calls from different threads run one at a time. Exceptions inside
 * these methods are caught and dropped, so a failed read returns whatever was collected so far and
 * a failed write gives the caller no signal.
 */
package com.zenbelor.guaiguai.business.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.zenbelor.guaiguai.MainApplication;
import com.zenbelor.guaiguai.business.PushManager;
import com.zenbelor.guaiguai.business.model.ClassInfo;
import com.zenbelor.guaiguai.business.model.LoginConfirmInfo;
import com.zenbelor.guaiguai.business.upload.UploadManager;
import com.zenbelor.guaiguai.business.upload.UploadRecordItem;
import com.zenbelor.guaiguai.utils.LogUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.locks.ReentrantLock;

public class DBHelper implements DBConstants{
    /**
     * Volatile, so a thread that sees a non-null instance outside the synchronized block also sees
     * the fields set on it.
     */
    private static volatile DBHelper instance;
    /**
     * Fair lock, so waiting threads get it in arrival order; it guards mDatabase, which every data
     * method reassigns and closes.
     */
    private final ReentrantLock mLock;
    private DBFactory mDBFactory;
    /**
     * Holds the open database only for the length of one locked call; each finally block closes
     * it.
     */
    private SQLiteDatabase mDatabase;
    private Context context;

    private DBHelper() {
        mLock = new ReentrantLock(true);
    }

    /**
     * Double-checked: the helper is fully set up in a local variable before it is published to
     * instance.
     */
    public static DBHelper getInstance() {
        if (instance == null) {
            synchronized (DBHelper.class) {
                if (instance == null) {
                    DBHelper helper = new DBHelper();
                    helper.context = MainApplication.getInstance();
                    instance = helper;
                }
            }
        }
        return instance;
    }

    public void init(Context context){
        this.context = MainApplication.getInstance();
    }

    private SQLiteDatabase getWritableDataBase() {
        SQLiteOpenHelper helper = getHelper();
        return helper.getWritableDatabase();
    }

    private SQLiteDatabase getReadableDataBase() {
        SQLiteOpenHelper helper = getHelper();
        return helper.getWritableDatabase();
    }

    /**
     * Built once with DB_NAME and DB_VERSION; SQLiteOpenHelper runs onCreate or onUpgrade on the
     * first open of the database after that.
     */
    private SQLiteOpenHelper getHelper() {
        if (mDBFactory == null) {
            mDBFactory = new DBFactory(context, DB_NAME, null, DB_VERSION);
        }
        return mDBFactory;
    }

    private void closeCursor(Cursor cursor) {
        if (cursor != null && !cursor.isClosed()) {
            cursor.close();
        }
    }

    /**
     * Because the database is closed after each call, the next call reopens the file through the
     * same factory.
     */
    private void closeDataBase() {
        if (mDatabase != null && mDatabase.isOpen()) {
            mDatabase.close();
        }
    }

    /**
     * getColumnIndexOrThrow throws IllegalArgumentException for an unknown column, and the
     * caller's catch then ends the read early.
     */
    private int getIndex(Cursor c, String name) {
        return c.getColumnIndexOrThrow(name);
    }

    private String getString(Cursor c, String key) {
        int index = c.getColumnIndexOrThrow(key);
        return c.getString(index);
    }

    private int getInt(Cursor c, String key) {
        int index = c.getColumnIndexOrThrow(key);
        return c.getInt(index);
    }

    /**
     * Turns the flat confirm table back into users, each carrying the list of classes read from
     * its rows.
     */
    public List<LoginConfirmInfo> getUserInfoList(){
        List<LoginConfirmInfo> result = new ArrayList<LoginConfirmInfo>();
        Cursor c = null;
        try{
            mLock.lock();
            mDatabase = getWritableDataBase();
            c = mDatabase.query(TABLE_CONFIRM_INFO, null, null, null, null, null, null);
            while(c.moveToNext()){
                long classId = c.getLong(getIndex(c,"classId"));
                long gradeId = c.getLong(getIndex(c,"gradeId"));
                long schoolId = c.getLong(getIndex(c,"schoolId"));
                String className = c.getString(getIndex(c, "className"));
                String gradeName = c.getString(getIndex(c, "gradeName"));
                String schoolName = c.getString(getIndex(c,"schoolName"));
                ClassInfo info = new ClassInfo();
                info.schoolName = schoolName;
                info.schoolId = schoolId;
                info.gradeName = gradeName;
                info.gradeId = gradeId;
                info.className = className;
                info.classId = classId;
                // rows of one user are stored one after another, one row per class
                long userId = c.getLong(getIndex(c, "userId"));
                // Only the most recently added user is compared, so rows for users A, A, B give
                // user A with two classes and user B with one.
                LoginConfirmInfo user = result.isEmpty() ? null : result.get(result.size() - 1);
                if (user == null || user.id != userId) {
                    user = new LoginConfirmInfo();
                    user.id = userId;
                    user.name = c.getString(getIndex(c, "userName"));
                    user.classInfos = new ArrayList<ClassInfo>();
                    result.add(user);
                }
                user.classInfos.add(info);
            }
        }catch (Exception e){

        }finally {
            closeCursor(c);
            closeDataBase();
            mLock.unlock();
        }

        return result;
    }

    /**
     * Reads the same rows as getUserInfoList but flattened into one ClassInfo per row, so a class
     * held by two users appears twice.
     */
    public List<ClassInfo> getClassInfoList() {
        List<ClassInfo> result = new ArrayList<ClassInfo>();
        Cursor c = null;
        try{
            mLock.lock();
            mDatabase = getWritableDataBase();
            c = mDatabase.query(TABLE_CONFIRM_INFO,null,null,null,null,null,null);
            while(c.moveToNext()){
                long classId = c.getLong(getIndex(c, "classId"));
                long gradeId = c.getLong(getIndex(c, "gradeId"));
                long schoolId = c.getLong(getIndex(c, "schoolId"));
                String className = c.getString(getIndex(c, "className"));
                String gradeName = c.getString(getIndex(c,"gradeName"));
                String schoolName = c.getString(getIndex(c,"schoolName"));
                ClassInfo info = new ClassInfo();
                info.schoolName = schoolName;
                info.schoolId = schoolId;
                info.gradeName = gradeName;
                info.gradeId = gradeId;
                info.className = className;
                info.classId = classId;
                result.add(info);
            }
        }catch (Exception e){

        }finally {
            closeCursor(c);
            closeDataBase();
            mLock.unlock();
        }
        return result;
    }

    /**
     * Replaces the whole table. A null or empty list returns before the delete, so it never clears
     * the table; deleteConfirmInfoList does that.
     */
    public void insertConfirmInfoList(List<LoginConfirmInfo> infos){
        if(infos == null || infos.size() == 0){
            return ;
        }
        try{
            mLock.lock();
            mDatabase = getWritableDataBase();
            // The delete and all inserts share one transaction; if anything in the loop throws,
            // setTransactionSuccessful is skipped and the old rows stay.
            mDatabase.beginTransaction();
            mDatabase.delete(TABLE_CONFIRM_INFO,null,null);
            for(LoginConfirmInfo li:infos){
                List<ClassInfo> infoList = li.classInfos;
                for (ClassInfo info:infoList){
                    ContentValues cv = new ContentValues();
                    cv.put("userId", li.id);
                    cv.put("userName",li.name);
                    cv.put("schoolId", info.schoolId);
                    cv.put("gradeId", info.gradeId);
                    cv.put("classId", info.classId);
                    cv.put("schoolName", info.schoolName);
                    cv.put("gradeName", info.gradeName);
                    cv.put("className", info.className);
                    mDatabase.insert(TABLE_CONFIRM_INFO, null, cv);
                }
            }
            mDatabase.setTransactionSuccessful();
        }catch (Exception e){

        }finally {
            // Commits only when setTransactionSuccessful was reached; otherwise the changes are
            // rolled back.
            mDatabase.endTransaction();
            closeDataBase();
            mLock.unlock();
        }
    }

    //upload task operate
    public void insertUploadTask(UploadManager.UploadTask task){
        if(task == null){
            return;
        }
        // The task row and its file rows are written in one transaction, so an exception partway
        // through leaves neither.
        try{
            mLock.lock();
            mDatabase = getWritableDataBase();
            mDatabase.beginTransaction();
            ContentValues cv = new ContentValues();
            UploadRecordItem info = task.uploadInfo;
            cv.put("classType",info.classType);
            cv.put("content",info.content);
            String classIds = "";
            // The class ids become one comma-joined string, e.g. [3, 7] gives "3,7"; an empty list
            // gives "".
            StringBuilder builder = new StringBuilder();
            List<Long> classes = info.classIdList;
            for(long id:classes){
                builder.append(id).append(",");
            }
            if(builder.length() > 0 && builder.charAt(builder.length() -1) == ','){
                builder .deleteCharAt(builder.length() - 1);
            }
            classIds = builder.toString();
            cv.put("classId",classIds);
            long recordId = mDatabase.insert(TABLE_UPLOAD_TASK_LIST,null,cv);
            // The generated row id is written back to the task so that updateUploadFileInfo and
            // getUploadFileList can find its files by taskId; SQLiteDatabase.insert returns -1
            // when the row is not written.
            task.id = recordId;
            List<UploadRecordItem.UploadFileItem> files = info.uploadFileList;
            for(UploadRecordItem.UploadFileItem item:files){
                ContentValues fileCv = new ContentValues();
                fileCv.put("taskId",recordId);
                fileCv.put("filePath", item.filePath);
                mDatabase.insert(TABLE_UPLOAD_FILE_LIST,null,fileCv);
            }
            mDatabase.setTransactionSuccessful();
        }catch (Exception e){

        }finally {
            mDatabase.endTransaction();
            closeDataBase();
            mLock.unlock();
        }
    }

    /**
     * Matches the file by task id and path, and every matching row gets the key; when nothing
     * matches, no row changes and nothing is reported.
     */
    public void updateUploadFileInfo(long taskId, String filePath, String objectKey){
        try{
            mLock.lock();
            mDatabase = getWritableDataBase();
            ContentValues cv = new ContentValues();
            cv.put("objectKey", objectKey);
            String whereClause = "taskId=? and filePath=?";
            String[] whereArgs = {String.valueOf(taskId), filePath};
            mDatabase.update(TABLE_UPLOAD_FILE_LIST,cv, whereClause, whereArgs);
        }catch (Exception e){

        }finally {
            closeDataBase();
            mLock.unlock();
        }
    }

    /**
     * Returns the files of one task with no ordering clause; objectKey is null for any file that
     * updateUploadFileInfo has not yet filled in.
     */
    public List<UploadRecordItem.UploadFileItem> getUploadFileList(long taskId){
        List<UploadRecordItem.UploadFileItem> result = new ArrayList<UploadRecordItem.UploadFileItem>();
        Cursor c = null;
        try{
            mLock.lock();
            mDatabase = getWritableDataBase();
            String selection = "taskId=?";
            String[] selectionArgs = {String.valueOf(taskId)};
            c = mDatabase.query(TABLE_UPLOAD_FILE_LIST,null,selection,selectionArgs,null,null,null,null);
            while(c.moveToNext()){
                String objectKey = c.getString(c.getColumnIndexOrThrow("objectKey"));
                String filePath = c.getString(c.getColumnIndexOrThrow("filePath"));
                result.add(new UploadRecordItem.UploadFileItem(objectKey,filePath));
            }
        }catch (Exception e){

        }finally {
            closeCursor(c);
            closeDataBase();
            mLock.unlock();
        }
        return result;
    }

    /**
     * The message supplies the type and time; the stored content comes from the separate argument.
     */
    public void insertPushMessage(PushManager.PushMessage message, String content){
        if(message == null){
            return ;
        }
        try{
            mLock.lock();
            mDatabase = getWritableDataBase();
            ContentValues cv = new ContentValues();
            cv.put("type",message.type);
            cv.put("time",message.time);
            cv.put("content",content);
            long id = mDatabase.insert(TABLE_PUSH_MESSAGE,null,cv);
            LogUtils.log("........db:insertPushMessage:"+id);
        }catch (Exception e){

        }finally {
            closeDataBase();
            mLock.unlock();
        }
    }


    /**
     * Returns the contents newest first by the time column; a type with no stored messages gives
     * an empty list.
     */
    public List<String> getPushMessageByType(int type){
        List<String> result = new ArrayList<String>();
        Cursor c = null;
        try{
            mLock.lock();
            mDatabase = getWritableDataBase();
            String selection = "type=?";
            String[] selectionArgs = {String.valueOf(type)};
            String orderBy = "time desc";
            c = mDatabase.query(TABLE_PUSH_MESSAGE,null,selection,selectionArgs,null,null,orderBy);
            while(c.moveToNext()){
                String content = getString(c, "content");
                result.add(content);
            }
        }catch (Exception e){

        }finally {
            closeCursor(c);
            closeDataBase();
            mLock.unlock();
        }
        return result;
    }

    /** Removes the cached classes of the user who logs out. */
    public void deleteConfirmInfoList(){
        try{
            mLock.lock();
            mDatabase = getWritableDataBase();
            mDatabase.delete(TABLE_CONFIRM_INFO,null,null);
        }catch (Exception e){

        }finally {
            closeDataBase();
            mLock.unlock();
        }
    }

    /**
     * Removes every stored message of the given type.
     */
    public void deletePushMessageByType(int type){
        try{
            mLock.lock();
            mDatabase = getWritableDataBase();
            String selection = "type=?";
            String[] args = {String.valueOf(type)};
            mDatabase.delete(TABLE_PUSH_MESSAGE,selection,args);
        }catch (Exception e){

        }finally {
            closeDataBase();
            mLock.unlock();
        }
    }

    /**
     * Uses only the first row of the newest-first query; returns "" when the type has no messages
     * or the read fails.
     */
    public String getLastMessageByType(int type){
        String result = "";
        Cursor c = null;
        try{
            mLock.lock();
            mDatabase = getWritableDataBase();
            String selection = "type=?";
            String[] selectionArgs = {String.valueOf(type)};
            String orderBy = "time desc";
            c = mDatabase.query(TABLE_PUSH_MESSAGE,null,selection,selectionArgs,null,null,orderBy);
            if(c.moveToNext()){
                String content = getString(c, "content");
                result = content;
            }
        }catch (Exception e){

        }finally {
            closeCursor(c);
            closeDataBase();
            mLock.unlock();
        }
        return result;
    }

}

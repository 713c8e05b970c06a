/*
 * Moves data from an older database layout into the current tables once. Download rows are read
 * from the database that FSOldDbDownload opens and inserted into fs_download. Subscription rows
 * from usersubscribe in the current database are inserted into fs_favorite, and then the legacy
 * tables are dropped. upgradeDbData drives the steps in that order and records completion in a
 * preference flag. Each copy step reads rows through a cursor and inserts them one by one with
 * bound parameters, logging and skipping any row whose conversion or insert fails.
 */
package com.obrilor.video.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.obrilor.video.config.FSPreference;
import com.obrilor.video.logger.FSLogcat;

/**
 * Built with the database being upgraded; mDb is used for every read and write except the legacy
 * download data, which upgradeDownloadDb opens itself.
 */
public class FSDbUpgrade {
    private static final String TAG = "FSDbUpgrade";
    
    private SQLiteDatabase mDb;
    private Context mContext;
    
    public FSDbUpgrade(SQLiteDatabase db,Context context) {
        mDb = db;
        mContext = context;
    }
    
    /**
     * Runs the migration once, guarded by a preference flag. Each step below swallows its own
     * exceptions. If the favorite step fails, the old tables are kept and the flag is not set, so
     * the migration runs again next time; any other failed step is not retried.
     */
    public void upgradeDbData(){
        boolean result = FSPreference.getInstance().getBoolean(FSPreference.PrefID.PREF_UPGRADE_DATABASE);
        if(!result){
            // The download step returns nothing, so its outcome never stops the rest of the
            // migration.
            upgradeDownloadDb();
            if (!upgradeFavoriteDb()) {
                return;
            }
            // Runs only after the favorite copy has committed, because it drops usersubscribe, the
            // table that step reads; dropping it first would lose the subscriptions.
            deleteOldTables();
            FSPreference.getInstance().putBoolean(FSPreference.PrefID.PREF_UPGRADE_DATABASE, true);
        }
    }
    
    /**
     * 进行下载数据库的相关升级操作
     */
    private void upgradeDownloadDb(){
        Cursor cursor = null;
        SQLiteDatabase oldDbdownload = null;
        try{
            FSOldDbDownload fsOldDbDownload = new FSOldDbDownload(mContext);
            // The legacy download data is opened here and closed in finally; its transaction
            // covers only the drop of the old table, while the copied rows are written to mDb
            // outside that transaction.
            oldDbdownload = fsOldDbDownload.getWritableDatabase();
            oldDbdownload.beginTransaction();
            if(isTableExist(oldDbdownload, "download")){
                String sqlQueryDownload = "select * from download;";
                cursor = oldDbdownload.rawQuery(sqlQueryDownload, null);
                if (cursor != null && cursor.getCount() > 0){
                    while (cursor.moveToNext()) {
                        syncDownloadTableData(oldDbdownload,cursor);
                    }
                }
            }
            
            // Dropped inside the transaction, so the legacy table disappears only when no
            // exception reached this method; row failures are already caught inside
            // syncDownloadTableData and do not stop the drop.
            String sqlDrop = "drop table if exists download";
            oldDbdownload.execSQL(sqlDrop);
            oldDbdownload.setTransactionSuccessful();
        }catch(Exception e){
            // Returning from the catch still runs finally, where endTransaction without
            // setTransactionSuccessful rolls back the drop, so the old download table remains.
            return;
        }finally{
            // Guarded because oldDbdownload is still null when opening the legacy database throws.
            if (oldDbdownload != null) {
                oldDbdownload.endTransaction();
            }
            if (cursor != null && !cursor.isClosed()) {
                try {
                    cursor.close();
                }catch (Exception e){
                    
                }
            }
            if (oldDbdownload != null && oldDbdownload.isOpen()){
                oldDbdownload.close();
            }
        }
        
    }
    
    /**
     * 进行关注数据库的相关升级操作
     * @return false when the migration failed and was rolled back
     */
    private boolean upgradeFavoriteDb(){
        Cursor cursor = null;
        
        try{
            // The transaction groups every fs_favorite insert, so if an exception escapes the
            // loop, all rows inserted so far are rolled back by endTransaction in finally and
            // false is returned.
            mDb.beginTransaction();
            if(isTableExist(mDb, "usersubscribe")){
                // Rows are read newest first by last successful update time, then by update time,
                // and inserted into fs_favorite in that order.
                String sqlQueryFavorite = "select * from usersubscribe order by lastupdatesuccesstime desc, updatetime desc;";
                cursor = mDb.rawQuery(sqlQueryFavorite, null);
                if (cursor != null && cursor.getCount() > 0){
                    while (cursor.moveToNext()) {
                        // Per-row errors are caught and logged inside syncFavoriteTableData, so
                        // only failures of the query or cursor reach the catch below.
                        syncFavoriteTableData(cursor);
                    }
                }
            }
            mDb.setTransactionSuccessful();
        }catch(Exception e){
            FSLogcat.e(TAG,"upgradeFavoriteDb failed when onUpgrade, "+e.getMessage());
            return false;
        }finally{
            // Commits when setTransactionSuccessful was reached, otherwise rolls back.
            mDb.endTransaction();
            if (cursor != null && !cursor.isClosed()) {
                try {
                    cursor.close();
                }catch (Exception e){
                    
                }
            }
        }
        return true;
    }
    
    /**
     * 将旧数据库里面的下载数据导入到新的数据库里面
     * @param oldDb 旧的下载数据库
     * @param cursor 旧数据库里面的数据游标
     */
    private void syncDownloadTableData(SQLiteDatabase oldDb,Cursor cursor){
        try{
            FSDbDownloadEntity dmedia = new FSDbDownloadEntity();
            String media_mid = cursor.getString(cursor.getColumnIndex("media_mid"));
            String media_name = cursor.getString(cursor.getColumnIndex("media_name"));
            String media_clarity = cursor.getString(cursor.getColumnIndex("media_clarity"));
            String hashId = cursor.getString(cursor.getColumnIndex("hashId"));
            String media_taskname = cursor.getString(cursor.getColumnIndex("media_taskname"));
            long file_length = cursor.getLong(cursor.getColumnIndex("file_length"));
            int position = cursor.getInt(cursor.getColumnIndex("position"));
            String media_type = cursor.getString(cursor.getColumnIndex("media_type"));
            
            dmedia.setMediaID(media_mid);
            dmedia.setMediaName(media_name);
            dmedia.setEpisodeID(hashId);
            dmedia.setEpisodeName(media_taskname);
            dmedia.setFileSize(file_length);
            
            // The episode number depends on the legacy type: a movie gets "1", a variety show
            // takes the first eight characters of its task name, and every other type, null
            // included, uses the stored position, so position 3 becomes "3".
            if ("movie".equals(media_type)){
                dmedia.setEpisodeNum("1");
            }else if("variety".equals(media_type)){
                if (!TextUtils.isEmpty(media_taskname)){
                    // A task name shorter than eight characters throws here and the outer catch
                    // logs it, so that row is not copied; an empty or null name leaves the episode
                    // number unset.
                    String episodeNum = media_taskname.substring(0, 8);
                    dmedia.setEpisodeNum(episodeNum);
                }
            }else{
                dmedia.setEpisodeNum(Integer.toString(position));
            }
            
            // Maps legacy clarity values to new definition codes and display names, for example
            // "high-dvd" becomes code "hd"; an unknown or null clarity falls back to the "tv"
            // pair.
            if ("tv".equals(media_clarity)){
                dmedia.setDefinitionCode("tv");
                dmedia.setDefinitionName("流畅");
            }else if ("dvd".equals(media_clarity)){
                dmedia.setDefinitionCode("dvd");
                dmedia.setDefinitionName("标清");
            }else if ("high-dvd".equals(media_clarity)){
                dmedia.setDefinitionCode("hd");
                dmedia.setDefinitionName("高清");
            }else if ("super-dvd".equals(media_clarity)){
                dmedia.setDefinitionCode("sdvd");
                dmedia.setDefinitionName("超清");
            }else{
                dmedia.setDefinitionCode("tv");
                dmedia.setDefinitionName("流畅");
            }
            
            // Path and language are read only for the log line below; they are not part of the
            // insert.
            String path = cursor.getString(cursor.getColumnIndex("path"));
            String language = cursor.getString(cursor.getColumnIndex("language"));
            
            FSLogcat.i(TAG, "hashId : " + hashId + " media_mid : " + media_mid + ", media_name : " + media_name + ", fileSize : " + file_length
                    + ", position : " + position + ", media_taskname : " + media_taskname
                    + ", media_type : " + media_type + ", media_clarity : " + media_clarity
                    + ", path : " + path + ", language : " + language);
            
            // Only these eight columns are written; the rest of the new row gets the column
            // defaults of fs_download, or NULL where none is declared.
            String sqlDownload = "insert into fs_download" +
                    "(media_id, media_name, episode_id, episode_num, episode_name, definition_code, definition_name, file_size) " +
                    "values (?,?,?,?,?,?,?,?)";
            mDb.execSQL(sqlDownload, new Object[]{dmedia.getMediaID(), dmedia.getMediaName(), dmedia.getEpisodeID(), dmedia.getEpisodeNum(), dmedia.getEpisodeName(), dmedia.getDefinitionCode(),
                    dmedia.getDefinitionName(), dmedia.getFileSize()});
        }catch(Exception ex){
            FSLogcat.e(TAG,"syncDownloadTableData failed when onUpgrade, "+ex.getMessage());
        }
        
    }
    
    /**
     * 将旧数据库里面的关注数据导入到新的数据库里面
     * @param cursor 旧数据库里面的数据游标
     */
    private void syncFavoriteTableData(Cursor cursor){
        try{
            FSDbFavoriteEntity dhistory = new FSDbFavoriteEntity();
            String mid = cursor.getString(cursor.getColumnIndex("mid"));
            String mediatype = cursor.getString(cursor.getColumnIndex("mediatype"));
            String medianame = cursor.getString(cursor.getColumnIndex("medianame"));
            String latestEpisode = cursor.getString(cursor.getColumnIndex("latestepisode"));
            dhistory.setMediaID(mid);
            dhistory.setMediaName(medianame);
            // The four types movie, tv, variety and cartoon become "media"; any other value,
            // including null, becomes "video".
            if ("movie".equals(mediatype)||"tv".equals(mediatype)||"variety".equals(mediatype)||"cartoon".equals(mediatype)){
                dhistory.setType("media");
            }else{
                dhistory.setType("video");
            }
            // A null latest episode is stored as an empty string, so update_info never receives
            // null from this path.
            if (latestEpisode != null) {
                dhistory.setUpdate(latestEpisode);
            } else {
                dhistory.setUpdate("");
            }
            
            // These five values are read only for the log line; none of them is written to the new
            // table.
            String updateTime = cursor.getString(cursor.getColumnIndex("updatetime"));
            long lastchecktime = cursor.getLong(cursor.getColumnIndex("lastchecktime"));
            String isshowupdateicon = cursor.getString(cursor.getColumnIndex("isshowupdateicon"));
            long lastupdatesuccesstime = cursor.getLong(cursor.getColumnIndex("lastupdatesuccesstime"));
            String haveupdatedflag = cursor.getString(cursor.getColumnIndex("haveupdatedflag"));
            FSLogcat.i(TAG, "mid : " + mid  + ", mediatype : " + mediatype + ", medianame : " + medianame +
                    ", updateTime : " + updateTime + ", latestEpisode : " + latestEpisode + ", lastchecktime : " + lastchecktime +
                    ", isshowupdateicon : " + isshowupdateicon + ", lastupdatesuccesstime : " + lastupdatesuccesstime + ", haveupdatedflag : " + haveupdatedflag);
            String sqlDownload = "insert into fs_favorite (media_type, media_id, media_name, update_info) values (?,?,?,?)";
            mDb.execSQL(sqlDownload, new Object[]{dhistory.getType(), dhistory.getMediaID(), dhistory.getMediaName(), dhistory.getUpdate()});
        }catch(Exception ex){
            FSLogcat.e(TAG,"syncFavoriteTableData failed when onUpgrade, "+ex.getMessage());
        }
        
    }
    
    /**
     * 删除旧的数据库表格
     */
    private void deleteOldTables(){
        // Drops the subscription table whose rows were copied, plus several legacy tables that no
        // step copies; a failing drop skips the remaining ones, and the error is only logged, so
        // upgradeDbData still sets its flag.
        try{
            String sqlDropHistory = "drop table if exists usersubscribe";
            mDb.execSQL(sqlDropHistory);
            
            String sqlDropAdconfig = "drop table if exists adconfig";
            mDb.execSQL(sqlDropAdconfig);
            
            String sqlDropMaterial = "drop table if exists admaterial";
            mDb.execSQL(sqlDropMaterial);
            
            String sqlDropLoadingMaterial = "drop table if exists loadingadmaterial";
            mDb.execSQL(sqlDropLoadingMaterial);
            
            String sqlDropPlayHistory = "drop table if exists playhistoryinfos";
            mDb.execSQL(sqlDropPlayHistory);
            
            String sqlDropPushInfo = "drop table if exists pushinfos";
            mDb.execSQL(sqlDropPushInfo);
            
            String sqlDropSearchHistory = "drop table if exists searchhistory";
            mDb.execSQL(sqlDropSearchHistory);
            
            String sqlDropLocalVideo = "drop table if exists localvideofile";
            mDb.execSQL(sqlDropLocalVideo);
            
            String sqlDropLocalKeyVideodir = "drop table if exists localvideokeydir";
            mDb.execSQL(sqlDropLocalKeyVideodir);
            
        }catch(Exception ex){
            FSLogcat.e(TAG,"deleteOldTables failed when onUpgrade, "+ex.getMessage());
        }
    }
    
    /**
     * Counts rows in sqlite_master of type table with the given trimmed name, so a view with that
     * name does not count; a null argument or any query error yields false.
     */
    private boolean isTableExist(SQLiteDatabase db, String tableName) {
        if (tableName == null || db == null){
            return false;
        }
        boolean isExist = false;
        Cursor cursor = null;
        try {
            //如果 type ='table' 忽略视图中查寻到的相关信息
            String sql = "select count(*) as c from Sqlite_master where type ='table' and name ='" + tableName.trim() + "' ";
            cursor = db.rawQuery(sql, null);

            // count(*) always returns exactly one row, so a single moveToNext reads the count.
            if (cursor.moveToNext()) {
                int count = cursor.getInt(0);
                if (count > 0) {
                    isExist = true;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                try {
                    cursor.close();
                } catch (Exception e) {
                    // do nothing...
                }
            }
        }
        return isExist;
    }
}

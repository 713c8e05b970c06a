/*
 * Reads and writes rows of the fs_download table through the inherited execute and query helpers,
 * building each SQL statement as a literal string. Text values pass through quote or, in two
 * places, are escaped by doubling single quotes, while numbers are appended as they are. A
 * download is addressed either by its record_id or by the combination of media id, episode number
 * and definition code, which exist, update1 and the four-string update all use as their key. Every
 * failure is rethrown as FSDbException built from the original message.
 */
package com.obrilor.video.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.obrilor.video.exception.FSDbException;

import java.util.ArrayList;
import java.util.List;

public class FSDownloadDao extends FSDao {

    public FSDownloadDao(SQLiteDatabase db) {
        super(db);
    }

    /**
     * 插入下载数据
     * @param task 被插入对象
     * @throws FSDbException
     */
    public void insert(FSDbDownloadEntity task) throws FSDbException {
        try {
            // Each value string carries its own trailing comma and create_tm closes the list with
            // ");", so the values must stay in the same order as the 24 column names below.
            String infohash = quote(task.getInfohash()) + ",";
            String channel = quote(task.getChannel()) + ",";
            String definition_code = quote(task.getDefinitionCode()) + ",";
            String definition_name = quote(task.getDefinitionName()) + ",";
        
            String media_id = quote(task.getMediaID()) + ",";
            String media_name = quote(task.getMediaName()) + ",";
            String episode_id = quote(task.getEpisodeID()) + ",";
            String episode_num = quote(task.getEpisodeNum()) + ",";
            String episode_name = quote(task.getEpisodeName()) + ",";
            // Numbers are concatenated without quotes, so a file size of 2048 appears as 2048 in
            // the statement.
            String file_size = "" + task.getFileSize() + "" + ",";
            String poster = quote(task.getPoster()) + ",";
            String still = quote(task.getStill()) + ",";
            String director = quote(task.getDirector()) + ",";
            String actor = quote(task.getActor()) + ",";
            String category = quote(task.getCategory()) + ",";
            String area = quote(task.getArea()) + ",";
            String release_date = quote(task.getReleaseDate()) + ",";
            String score = quote(task.getScore()) + ",";
            String aword = quote(task.getAword()) + ",";

            String path = quote(task.getPath()) + ",";
            // download_state and add_state come from the task as ints, so a new row can be
            // inserted with add_state already 1 or still 0.
            String download_state = "" + task.getDownloadState() + "" + ",";
            String add_state = "" + task.getAddState() + "" + ",";
            String update_tm = "" + task.getUpdateTM() + "" + ",";
            String create_tm = "" + task.getCreateTM() + "" + ");";

            String sql = "";
            sql += "insert into fs_download" + "(";
            // Column order here must match the concatenated values: infohash first, path
            // twentieth, then the four state and time columns.
            sql += "infohash, channel, definition_code, definition_name, media_id, media_name, episode_id, episode_num, episode_name, file_size, poster, still, director, actor, category, area, release_date, score, aword, path,";
            sql += "download_state, add_state, update_tm, create_tm) values(";
            sql += infohash + channel + definition_code + definition_name + media_id + media_name + episode_id + episode_num + episode_name + file_size + poster + still + director + actor + category + area + release_date + score + aword + path;
            sql += download_state + add_state + update_tm + create_tm;
            super.execute(sql);
        } catch (Exception e) {
            // Any exception, including the NullPointerException from a null task, is rethrown as
            // FSDbException built from its message.
            throw new FSDbException(e.getMessage());
        }
    }

    /**
     * 更新播放路径
     * @param recordId 被更新数据的行标识
     * @param path 被更新的播放路径
     * @throws FSDbException
     */
    public void update(int recordId,String path)throws FSDbException{
        try{
            // Single quotes are doubled to keep the literal valid, so a path containing it's is
            // written as it''s; a null path becomes the text "null" through String.valueOf.
            String sql="update fs_download set path='"+String.valueOf(path).replace("'", "''")+"' where record_id="+recordId+";";
            super.execute(sql);
        } catch(Exception e){
            throw new FSDbException(e.getMessage());
        }
    }

    /**
     * 更新下载状态
     * @param recordId 被更新数据的行标识
     * @param downloadState 被更新下载状态
     * @throws FSDbException
     */
    public void update(int recordId, int downloadState) throws FSDbException {
        try {
            String sql = "";
            // Both values are ints and go in unquoted; SQLite treats an update that matches no
            // record_id as success, so nothing is reported.
            sql += "update fs_download set download_state=" + downloadState;
            sql += " where record_id=" + recordId + ";";
            super.execute(sql);
        } catch (Exception e) {
            throw new FSDbException(e.getMessage());
        }
    }

    /**
     * 更新下载的信息
     * @param mediaId 媒体ID
     * @param episodeNum 分集号
     * @param code 格式代码
     * @param task 下载实体对象
     * @throws FSDbException
     */
    public void update1(String mediaId, String episodeNum, String code,FSDbDownloadEntity task) throws FSDbException {
        try {
            String sql = "";
            // Refreshes only infohash, file size and update time; other columns, including
            // add_state, are left as they are.
            String infohash = "infohash=" + quote(task.getInfohash()) + ",";
            String file_size = "file_size=" + "" + task.getFileSize() + "" + ",";
            String update_tm = "update_tm=" + "" + task.getUpdateTM() + "";

            sql += "update fs_download set ";
            sql += infohash + file_size + update_tm;
            // The where clause matches on all three values, so several rows sharing the key would
            // all be changed together.
            sql += " where media_id=" + quote(mediaId) + " and ";
            sql += "episode_num=" + quote(episodeNum) + " and ";
            sql += "definition_code=" + quote(code) + ";";

            super.execute(sql);
        } catch (Exception e) {
            throw new FSDbException(e.getMessage());
        }
    }

    /**
     * 更新下载的信息
     * @param mediaId 媒体ID
     * @param episodeNum 分集号
     * @param code 格式代码
     * @param task 下载实体对象
     * @throws FSDbException
     */
    public void update(String mediaId,String episodeNum,String code,FSDbDownloadEntity task)throws FSDbException{
        // Refreshes display metadata for rows matching the three-part key; channel and descriptive
        // fields come from the task, while infohash, file size, path and download state are
        // untouched.
        try{    
        String sql="";
        String channel="channel="+quote(task.getChannel())+",";
        String media_name="media_name="+quote(task.getMediaName())+",";
        String poster="poster="+quote(task.getPoster())+",";
        String still="still="+quote(task.getStill())+",";
        String director="director="+quote(task.getDirector())+",";
        String actor="actor="+quote(task.getActor())+",";
        String category="category="+quote(task.getCategory())+",";
        String area="area="+quote(task.getArea())+",";
        String release_date="release_date="+quote(task.getReleaseDate())+",";
        String score="score="+quote(task.getScore())+",";
        String aword="aword="+quote(task.getAword())+",";
        // add_state is forced to 1 whatever the task holds, which removes the matched rows from
        // the add_state=0 set that selectUncompleted returns.
        String add_state="add_state=1,";
        // update_tm has no trailing comma because it is the last assignment before the where
        // clause.
        String update_tm="update_tm="+""+task.getUpdateTM()+"";
        sql += "update fs_download set ";
        sql += channel+media_name+poster+still+director+actor+category+area+release_date+score;
        sql += aword+add_state+update_tm;
        sql+=" where media_id="+quote(mediaId)+" and ";
        sql+="episode_num="+quote(episodeNum)+" and ";
        sql+="definition_code="+quote(code)+";";
        super.execute(sql);
        } catch(Exception e){
            throw new FSDbException(e.getMessage());
        }
    }

    /**
     * 所有下载的数据
     * @return 下载数据集合
     * @throws FSDbException
     */
    public List<FSDbDownloadEntity> select() throws FSDbException {
        // A null media id makes the overloaded select skip the where clause and return every row.
        return select(null);
    }

    /**
     * 指定媒体ID的下载数据
     * @param mediaId 媒体ID
     * @return 下载数据集合
     * @throws FSDbException
     */
    public List<FSDbDownloadEntity> select(String mediaId) throws FSDbException {
        // list stays null only if an exception occurs before it is created, and that case throws,
        // so callers never receive null.
        List<FSDbDownloadEntity> list = null;
        Cursor cursor = null;
        try {
            list = new ArrayList<FSDbDownloadEntity>();
            String sql = "";
            // Quotes in the media id are doubled here rather than going through quote; rows come
            // back oldest first by create_tm.
            if (mediaId != null) {
                sql = "select * from fs_download where media_id=" + "'"
                        + mediaId.replace("'", "''") + "'" + " order by create_tm asc;";
            } else {
                sql = "select * from fs_download order by create_tm asc;";
            }
            cursor = super.query(sql);
            // moveToFirst returns false on an empty result, so the loop body never runs and an
            // empty list is returned.
            for (boolean hasmore = cursor.moveToFirst(); hasmore; hasmore = cursor.moveToNext()) {
                FSDbDownloadEntity task_show = new FSDbDownloadEntity();
                // Each column is looked up by name; every field of the entity is filled, unlike in
                // selectUncompleted.
                task_show.setRecordID(cursor.getInt(cursor.getColumnIndex("record_id")));
                task_show.setInfohash(cursor.getString(cursor.getColumnIndex("infohash")));
                task_show.setChannel(cursor.getString(cursor.getColumnIndex("channel")));

                task_show.setDefinitionCode(cursor.getString(cursor.getColumnIndex("definition_code")));
                task_show.setDefinitionName(cursor.getString(cursor.getColumnIndex("definition_name")));

                task_show.setMediaID(cursor.getString(cursor.getColumnIndex("media_id")));
                task_show.setMediaName(cursor.getString(cursor.getColumnIndex("media_name")));
                task_show.setEpisodeID(cursor.getString(cursor.getColumnIndex("episode_id")));
                task_show.setEpisodeNum(cursor.getString(cursor.getColumnIndex("episode_num")));
                task_show.setEpisodeName(cursor.getString(cursor.getColumnIndex("episode_name")));
                task_show.setFileSize(cursor.getLong(cursor.getColumnIndex("file_size")));
                task_show.setPoster(cursor.getString(cursor.getColumnIndex("poster")));
                task_show.setStill(cursor.getString(cursor.getColumnIndex("still")));
                task_show.setDirector(cursor.getString(cursor.getColumnIndex("director")));
                task_show.setActor(cursor.getString(cursor.getColumnIndex("actor")));
                task_show.setCategory(cursor.getString(cursor.getColumnIndex("category")));
                task_show.setArea(cursor.getString(cursor.getColumnIndex("area")));
                task_show.setReleaseDate(cursor.getString(cursor.getColumnIndex("release_date")));
                task_show.setScore(cursor.getString(cursor.getColumnIndex("score")));
                task_show.setAword(cursor.getString(cursor.getColumnIndex("aword")));
                task_show.setPath(cursor.getString(cursor.getColumnIndex("path")));
                task_show.setDownloadState(cursor.getInt(cursor.getColumnIndex("download_state")));
                task_show.setAddState(cursor.getInt(cursor.getColumnIndex("add_state")));
                task_show.setUpdateTM(cursor.getLong(cursor.getColumnIndex("update_tm")));
                task_show.setCreateTM(cursor.getLong(cursor.getColumnIndex("create_tm")));
                list.add(task_show);
            }
        } catch (Exception e) {
            throw new FSDbException(e.getMessage());
        } finally {
            if (cursor != null) {
                try {
                    cursor.close();
                } catch (Exception e) {
                    // do nothing...
                }
            }
        }
        return list;
    }

    /**
     * 所有下载未完成的数据
     * 
     * @throws FSDbException
     */
    public List<FSDbDownloadEntity> selectUncompleted() throws FSDbException {
        List<FSDbDownloadEntity> list = null;
        Cursor cursor = null;
        try {
            list = new ArrayList<FSDbDownloadEntity>();
            // Returns rows still at add_state 0; the four-string update sets add_state to 1, so
            // rows it has matched drop out of this list. Only the key, definition and name columns
            // are filled; the other entity fields keep their defaults.
            String sql = "select * from fs_download where add_state=0;";
            cursor = super.query(sql);
            for (boolean hasmore = cursor.moveToFirst(); hasmore; hasmore = cursor.moveToNext()) {
                FSDbDownloadEntity task_show = new FSDbDownloadEntity();
                task_show.setRecordID(cursor.getInt(cursor.getColumnIndex("record_id")));
                task_show.setDefinitionCode(cursor.getString(cursor.getColumnIndex("definition_code")));
                task_show.setDefinitionName(cursor.getString(cursor.getColumnIndex("definition_name")));
                task_show.setMediaID(cursor.getString(cursor.getColumnIndex("media_id")));
                task_show.setMediaName(cursor.getString(cursor.getColumnIndex("media_name")));
                task_show.setEpisodeID(cursor.getString(cursor.getColumnIndex("episode_id")));
                task_show.setEpisodeNum(cursor.getString(cursor.getColumnIndex("episode_num")));
                task_show.setEpisodeName(cursor.getString(cursor.getColumnIndex("episode_name")));
                list.add(task_show);
            }
        } catch (Exception e) {
            throw new FSDbException(e.getMessage());
        } finally {
            if (cursor != null) {
                try {
                    cursor.close();
                } catch (Exception e) {
                    // do nothing...
                }
            }
        }
        return list;
    }

    /**
     * 判断指定下载数据是否存在
     * @param mediaId 媒体ID
     * @param episodeNum 分集ID
     * @param code 格式代码
     * @return 判断结果，true：存在，false：不存在
     * @throws FSDbException
     */
    public boolean exist(String mediaId,String episodeNum,String code) throws FSDbException{
        Cursor cursor=null;
        try{
            // Only record_id is selected because the count of matching rows is all that is
            // checked.
            String sql="select record_id from fs_download where ";
            sql+="media_id="+quote(mediaId)+" and ";
            sql+="episode_num="+quote(episodeNum)+" and ";
            sql+="definition_code="+quote(code)+";";
            cursor=super.query(sql);
            // Any row count above zero means present; returning from inside try still runs the
            // finally block that closes the cursor.
            if(cursor.getCount()==0){
                return false;
            }
        } catch(Exception e){
            // An error from the query is rethrown, so a failure is not reported as absent.
            throw new FSDbException(e.getMessage());
        }finally{
            if(cursor!=null){
                try{
                    cursor.close();
                } catch(Exception e){
                }
            }
        }
        return true;
    }

    /**
     * 删除指定的下载数据
     * @param recordId 行标识
     * @throws FSDbException
     */
    public void delete(int recordId)throws FSDbException{
        try{
            // A record id with no row deletes nothing and raises no error.
            String sql="delete from fs_download where record_id="+recordId+";";
            super.execute(sql);
        } catch(Exception e){
            throw new FSDbException(e.getMessage());
        }
    }

    /**
     * 清除所有下载数据
     * 
     * @throws FSDbException
     */
    public void clear() throws FSDbException {
        try {
            // Removes every row and keeps the table itself.
            String sql = "delete from fs_download;";
            super.execute(sql);
        } catch (Exception e) {
            throw new FSDbException(e.getMessage());
        }
    }
}

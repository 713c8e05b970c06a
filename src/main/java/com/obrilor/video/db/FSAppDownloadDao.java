/*
 * Stores one row per downloaded app in the fs_appdownload table, keyed by a single text column
 * built as id + "_" + version. Each method builds a complete SQL string, passes it to the FSDao
 * execute or query helper, and turns any thrown exception into an FSDbException that carries only
 * the message. insert, exist, delete and the three update methods all rebuild the key from id and
 * version, so callers address a row by that pair. select reverses the join to recover the id and
 * version for each row.
 */
package com.obrilor.video.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.obrilor.video.exception.FSDbException;

import java.util.ArrayList;
import java.util.List;

public class FSAppDownloadDao extends FSDao {

	public FSAppDownloadDao(SQLiteDatabase db) {
		super(db);
	}
	
	/**
	 * Columns are listed explicitly. Each text value goes through quote, while size and state are
	 * concatenated as bare numbers. A trailing comma is attached to each piece, and the last piece
	 * closes the values list with ");".
	 */
	public void insert(FSDbAppDownloadEntity appDownloadEntity) throws FSDbException{
		
		try {
			String sql = "";
			// The key joins id and version with an underscore, e.g. id "42" and version "1.3" give
			// "42_1.3"; every other method must build it the same way to find this row.
			String key = quote(appDownloadEntity.getId() + "_" + appDownloadEntity.getVersion()) + ",";
			String name = quote(appDownloadEntity.getName()) + ",";
			String iconURL = quote(appDownloadEntity.getIconURL()) + ",";
			String downloadURL = quote(appDownloadEntity.getDownloadURL()) + ",";
			String md5 = quote(appDownloadEntity.getMD5()) + ",";
			String size = appDownloadEntity.getSize() + ",";
			String state = appDownloadEntity.getState() + ",";
			String path = quote(appDownloadEntity.getPath()) + ",";
			String packageName = quote(appDownloadEntity.getPackageName()) + ",";
			String detail_url = quote(appDownloadEntity.getDetailUrl()) + ");";
			
			sql = "insert into fs_appdownload(key, name, icon_url, download_url, md5, size, state, path, package_name, detail_url) values(" + key + name
					+ iconURL + downloadURL + md5 + size + state + path + packageName + detail_url;
			
			super.execute(sql);
		} catch (android.database.SQLException ex) {
			throw new FSDbException(ex.getMessage());
		} catch (Exception ex) {
			throw new FSDbException(ex.getMessage());
		}
	}
	
	
	/**
	 * Returns true when at least one row has the key id_version. The cursor is closed in finally
	 * whether the query succeeds or throws, and a failure while closing is ignored.
	 */
	public boolean exist(String id, String version)
			throws FSDbException {
		
		Cursor cursor = null;
		boolean checkExists = false;

		try {
			String sql = "select key from fs_appdownload" + " where key="
					+ quote(id + "_" + version) + ";";

			cursor = super.query(sql);

			if (cursor.getCount() != 0) {
				checkExists = true;
			} else {
				checkExists = false;
			}
		} catch (android.database.SQLException ex) {
			throw new FSDbException(ex.getMessage());
		} catch (Exception ex) {
			throw new FSDbException(ex.getMessage());
		} finally {
			if (cursor != null) {
				try {
					cursor.close();
				} catch (Exception ex) {
					// do nothing
				}
			}
		}

		return checkExists;
	}
	
	public void delete(String id, String version) throws FSDbException {
		try {
			String sql = "delete from fs_appdownload where key=" + quote(id + "_" + version) + ";";
			super.execute(sql);
		} catch(android.database.SQLException ex) {
			throw new FSDbException(ex.getMessage());
		} catch (Exception ex) {
			throw new FSDbException(ex.getMessage());
		}
	}
	
	/**
	 * Changes only the rows whose key equals id_version; the state is written into the SQL as a
	 * bare integer.
	 */
	public void updateState(String id, String version, int state) throws FSDbException {
		try {
			String sql = "update fs_appdownload set state=" + state + " where key=" + quote(id + "_" + version) + ";";
			super.execute(sql);
		} catch(android.database.SQLException ex) {
			throw new FSDbException(ex.getMessage());
		} catch (Exception ex) {
			throw new FSDbException(ex.getMessage());
		}
	}
	
	public void updatePackageName(String id, String version, String packageName) throws FSDbException {
		try {
			String sql = "update fs_appdownload set package_name=" + quote(packageName) + " where key=" + quote(id + "_" + version) + ";";

			super.execute(sql);
		} catch(android.database.SQLException ex) {
			throw new FSDbException(ex.getMessage());
		} catch (Exception ex) {
			throw new FSDbException(ex.getMessage());
		}
	}

	public void updateAppSize(String id, String version, int size) throws FSDbException {
		try {
			String sql = "update fs_appdownload set size=" + size + " where key=" + quote(id + "_" + version) + ";";
			super.execute(sql);
		} catch(android.database.SQLException ex) {
			throw new FSDbException(ex.getMessage());
		} catch (Exception ex) {
			throw new FSDbException(ex.getMessage());
		}
	}

	/**
	 * Reads every row and rebuilds one entity per row. An exception anywhere in the loop discards
	 * the partial list and surfaces as FSDbException, and the cursor is still closed in finally.
	 */
	public List<FSDbAppDownloadEntity> select() throws FSDbException {
		
		Cursor cursor = null;
		List<FSDbAppDownloadEntity> list;
		
		try {
			list = new ArrayList<FSDbAppDownloadEntity>();
			
			// 拼合成sql语句
			String sql = "select * from fs_appdownload;";
			
			cursor = super.query(sql);

			// 查询数据库中部分字段的值
			for (boolean row = cursor.moveToFirst(); row; row = cursor
					.moveToNext()) {
				FSDbAppDownloadEntity appDownloadEntity = new FSDbAppDownloadEntity();
				
				//key
				String key = cursor.getString(cursor.getColumnIndex("key"));
				// The key is split at its first underscore: "42_1.3" gives id "42" and version
				// "1.3". An id that itself holds an underscore, such as "a_b" with version "2", is
				// stored as "a_b_2" and comes back as id "a" and version "b_2".
				int pos = key.indexOf("_");
				
				// A key with no underscore cannot be split into id and version, so that row is
				// left out of the result rather than failing the whole read.
				if(pos < 0)
					continue;
				
				appDownloadEntity.setId(key.substring(0, pos));
				appDownloadEntity.setVersion(key.substring(pos + 1));
				
				//name
				appDownloadEntity.setName(cursor.getString(cursor.getColumnIndex("name")));

				//icon url
				appDownloadEntity.setIconURL(cursor.getString(cursor.getColumnIndex("icon_url")));

				//download url
				appDownloadEntity.setDownloadURL(cursor.getString(cursor.getColumnIndex("download_url")));
				
				//md5
				appDownloadEntity.setMD5(cursor.getString(cursor.getColumnIndex("md5")));
				
				//size
				appDownloadEntity.setSize(cursor.getInt(cursor.getColumnIndex("size")));
				
				//state
				appDownloadEntity.setState(cursor.getInt(cursor.getColumnIndex("state")));
				
				//path
				appDownloadEntity.setPath(cursor.getString(cursor.getColumnIndex("path")));
				
				//package name
				appDownloadEntity.setPackageName(cursor.getString(cursor.getColumnIndex("package_name")));
				
				//detail_url
				appDownloadEntity.setDetailUrl(cursor.getString(cursor.getColumnIndex("detail_url")));
				
				list.add(appDownloadEntity);
			}
		} catch (android.database.SQLException ex) {
			throw new FSDbException(ex.getMessage());
		} catch (Exception ex) {
			throw new FSDbException(ex.getMessage());
		} finally {
			if (cursor != null) {
				try {
					cursor.close();
				} catch (Exception ex) {
					// do nothing
				}
			}
		}
		return list;
	}	

}

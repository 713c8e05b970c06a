/*
 * Keeps channel subscriptions as FSBaseEntity.Site rows in the fs_subscription table. insert
 * writes the site fields. The two update overloads change either the upinfo and uptime pair or
 * subscribe_num for one id. The select methods read all rows or one page, and delete, deleteAll,
 * exist and isEmpty manage and test the set. Ids and inserted values go into the SQL text through
 * quote, while update values are bound. Every Throwable, not only Exception, becomes an
 * FSDbException with its message.
 */
package com.obrilor.video.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.obrilor.video.entity.FSBaseEntity;
import com.obrilor.video.exception.FSDbException;

import java.util.ArrayList;
import java.util.List;

/**
 * 频道订阅数据库操作对象
 */
public class FSSubscriptionDAO extends FSDao {

    public FSSubscriptionDAO(SQLiteDatabase db) {
        super(db);
    }

    /**
     * upinfo and uptime are left out, so a new row takes whatever the table definition gives them
     * until update(channelId, upinfo, uptime) sets them. The background value is written to the
     * column spelled backgroud.
     */
    public void insert(FSBaseEntity.Site site) throws FSDbException {
        try {
            StringBuilder sb = new StringBuilder();
            sb.append("insert into ")
                    .append("fs_subscription")
                    .append("(")
                    .append("id").append(",")
                    .append("name").append(",")
                    .append("subscribe_num").append(",")
                    .append("backgroud").append(",")
                    .append("icon").append(",")
                    .append("aword")
                    .append(")")
                    .append(" ")
                    .append("values").append("(")
                    .append(quote(site.getId())).append(",")
                    .append(quote(site.getName())).append(",")
                    .append(quote(site.getSubscribe_num())).append(",")
                    .append(quote(site.getBackground1())).append(",")
                    .append(quote(site.getIcon())).append(",")
                    .append(quote(site.getAword())).append(");");
            String sql = sb.toString();
            super.execute(sql);
        } catch (Throwable e) {
            throw new FSDbException(e.getMessage());
        }
    }

    /**
     * Both values are bound, and String.valueOf turns a null into the text null. The row is
     * matched by an id spliced in through quote, and an id with no row updates nothing.
     */
    public void update(String channelId, String upinfo, String uptime) throws FSDbException {
        try {
            StringBuilder sb = new StringBuilder();
            sb.append("update ")
                    .append("fs_subscription")
                    .append(" set ")
                    .append("upinfo").append("=").append("?").append(",")
                    .append("uptime").append("=").append("?")
                    .append(" where ")
                    .append("id").append("=").append(quote(channelId)).append(";");
            String sql = sb.toString();
            super.execute(sql, new Object[]{String.valueOf(upinfo), String.valueOf(uptime)});
        } catch (Throwable e) {
            throw new FSDbException(e.getMessage());
        }
    }

    /**
     * Changes only subscribe_num and leaves upinfo and uptime as they are. A null count is stored
     * as the text null.
     */
    public void update(String channelId, String subscriptionNum) throws FSDbException {
        try {
            StringBuilder sb = new StringBuilder();
            sb.append("update ")
                    .append("fs_subscription")
                    .append(" set ")
                    .append("subscribe_num").append("=").append("?")
                    .append(" where ")
                    .append("id").append("=").append(quote(channelId)).append(";");
            String sql = sb.toString();
            super.execute(sql, new Object[]{String.valueOf(subscriptionNum)});
        } catch (Throwable e) {
            throw new FSDbException(e.getMessage());
        }
    }

    /**
     * Returns every subscription in table order. The cursor is closed on every path.
     */
    public List<FSBaseEntity.Site> selectAll() throws FSDbException {
        List<FSBaseEntity.Site> sites = new ArrayList<>();
        Cursor c = null;
        try {
            StringBuilder sb = new StringBuilder();
            sb.append("select * from ")
                    .append("fs_subscription")
                    .append(";");
            String sql = sb.toString();
            c = super.query(sql);
            FSBaseEntity.Site site;
            // An empty table makes moveToFirst false, so the method returns an empty list. upinfo
            // and uptime are read here although insert never writes them.
            for (boolean hasRecord = c.moveToFirst(); hasRecord; hasRecord = c.moveToNext()) {
                site = new FSBaseEntity.Site();
                site.setId(c.getString(c.getColumnIndex("id")));
                site.setName(c.getString(c.getColumnIndex("name")));
                site.setSubscribe_num(c.getString(c.getColumnIndex("subscribe_num")));
                site.setBackground1(c.getString(c.getColumnIndex("backgroud")));
                site.setIcon(c.getString(c.getColumnIndex("icon")));
                site.setAword(c.getString(c.getColumnIndex("aword")));
                site.setUpinfo(c.getString(c.getColumnIndex("upinfo")));
                site.setUptime(c.getString(c.getColumnIndex("uptime")));
                sites.add(site);
            }
        } catch (Throwable e) {
            throw new FSDbException(e.getMessage());
        } finally {
            if (c != null) {
                try {
                    c.close();
                } catch (Throwable ignored) {
                }
            }
        }
        return sites;
    }

    /**
     * limit start, count skips start rows and returns up to count rows. For example, select(20,
     * 10) yields the 21st to 30th rows. There is no order by, so pages follow whatever row order
     * the table yields. In SQLite a negative count removes the upper bound.
     */
    public List<FSBaseEntity.Site> select(int start, int count) throws FSDbException {
        List<FSBaseEntity.Site> sites = new ArrayList<>();
        Cursor c = null;
        try {
            StringBuilder sb = new StringBuilder();
            sb.append("select * from ")
                    .append("fs_subscription")
                    .append(" ")
                    .append("limit").append(" ")
                    .append(start).append(",").append(" ")
                    .append(count)
                    .append(";");
            String sql = sb.toString();
            c = super.query(sql);
            FSBaseEntity.Site site;
            // This mapping is the same as selectAll's, so a column change has to be made in both.
            for (boolean hasRecord = c.moveToFirst(); hasRecord; hasRecord = c.moveToNext()) {
                site = new FSBaseEntity.Site();
                site.setId(c.getString(c.getColumnIndex("id")));
                site.setName(c.getString(c.getColumnIndex("name")));
                site.setSubscribe_num(c.getString(c.getColumnIndex("subscribe_num")));
                site.setBackground1(c.getString(c.getColumnIndex("backgroud")));
                site.setIcon(c.getString(c.getColumnIndex("icon")));
                site.setAword(c.getString(c.getColumnIndex("aword")));
                site.setUpinfo(c.getString(c.getColumnIndex("upinfo")));
                site.setUptime(c.getString(c.getColumnIndex("uptime")));
                sites.add(site);
            }
        } catch (Throwable e) {
            throw new FSDbException(e.getMessage());
        } finally {
            if (c != null) {
                try {
                    c.close();
                } catch (Throwable ignored) {
                }
            }
        }
        return sites;
    }

    /**
     * The id goes into the SQL through quote, and every row with that id is removed.
     */
    public void delete(String channelId) throws FSDbException {
        try {
            StringBuilder sb = new StringBuilder();
            sb.append("delete from ")
                    .append("fs_subscription")
                    .append(" ")
                    .append("where").append(" ")
                    .append("id").append("=").append(quote(channelId))
                    .append(";");
            String sql = sb.toString();
            super.execute(sql);
        } catch (Throwable e) {
            throw new FSDbException(e.getMessage());
        }
    }

    /**
     * Has no where clause and no transaction, and removes every row.
     */
    public void deleteAll() throws FSDbException {
        try {
            StringBuilder sb = new StringBuilder();
            sb.append("delete from ")
                    .append("fs_subscription")
                    .append(";");
            String sql = sb.toString();
            super.execute(sql);
        } catch (Throwable e) {
            throw new FSDbException(e.getMessage());
        }
    }

    /**
     * Fetches whole rows only to count them. Any match returns true.
     */
    public boolean exist(String channelId) throws FSDbException {
        boolean exist = false;
        Cursor cs = null;
        try {
            StringBuilder sb = new StringBuilder();
            sb.append("select * from ")
                    .append("fs_subscription")
                    .append(" where ")
                    .append("id").append("=").append(quote(channelId))
                    .append(";");
            String sql = sb.toString();
            cs = super.query(sql);
            if (cs.getCount() != 0) {
                exist = true;
            }
        } catch (Throwable e) {
            throw new FSDbException(e.getMessage());
        } finally {
            if (cs != null) {
                try {
                    cs.close();
                } catch (Throwable ignored) {
                }
            }
        }
        return exist;
    }

    /**
     * Loads every row just to test getCount. Returns true only when the table has no rows at all.
     */
    public boolean isEmpty() throws FSDbException {
        boolean isEmply = false;
        Cursor cursor = null;
        try {
            StringBuilder sb = new StringBuilder();
            sb.append("select ")
                    .append("*")
                    .append(" from ")
                    .append("fs_subscription")
                    .append(";");
            String sql = sb.toString();
            cursor = super.query(sql);
            int count = cursor.getCount();
            if (count == 0) {
                isEmply = true;
            }
        } catch (Throwable e) {
            throw new FSDbException(e.getMessage());
        } finally {
            if (cursor != null) {
                try {
                    cursor.close();
                } catch (Exception ignored) {
                }
            }
        }
        return isEmply;
    }
}

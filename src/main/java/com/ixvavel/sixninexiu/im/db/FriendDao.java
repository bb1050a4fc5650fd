/*
 * Maps Friend entities to the FRIEND SQLite table for greenDAO, keyed by the string uid.
 * Properties fixes each column's ordinal. Bind indices are that ordinal plus one, and cursor reads
 * use the row offset plus the ordinal, so createTable, both bindValues methods and both readEntity
 * methods must keep the same column order. Because the key is the uid rather than the SQLite row
 * id, inserts keep the entity's uid as its key.
 */
package com.ixvavel.sixninexiu.im.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

public class FriendDao extends AbstractDao<Friend, String> {

    /**
     * Table name used by greenDAO. It matches the quoted name in createTable and dropTable.
     */
    public static final String TABLENAME = "FRIEND";

    /**
     * Properties of entity Friend.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * The fourth constructor argument marks the primary key. Only Uid is true, matching the
         * UID TEXT PRIMARY KEY column.
         */
        public final static Property Uid = new Property(0, String.class, "uid", true, "UID");
        public final static Property Nickname = new Property(1, String.class, "nickname", false, "NICKNAME");
        public final static Property Portrait = new Property(2, String.class, "portrait", false, "PORTRAIT");
        public final static Property Wealthlevel = new Property(3, int.class, "wealthlevel", false, "WEALTHLEVEL");
        public final static Property Remark_name = new Property(4, String.class, "remark_name", false, "REMARK_NAME");
        public final static Property Is_black = new Property(5, int.class, "is_black", false, "IS_BLACK");
        public final static Property First_case = new Property(6, String.class, "first_case", false, "FIRST_CASE");
        public final static Property Is_anchor = new Property(7, int.class, "is_anchor", false, "IS_ANCHOR");
        public final static Property Accountid = new Property(8, int.class, "accountid", false, "ACCOUNTID");
        public final static Property FamilyBadge = new Property(9, String.class, "familyBadge", false, "FAMILY_BADGE");
        public final static Property Fid = new Property(10, String.class, "fid", false, "FID");
        public final static Property Vipid = new Property(11, int.class, "vipid", false, "VIPID");
        public final static Property Rid = new Property(12, String.class, "rid", false, "RID");
    }


    public FriendDao(DaoConfig config) {
        super(config);
    }
    
    public FriendDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // For example, ifNotExists true produces CREATE TABLE IF NOT EXISTS "FRIEND", so calling
        // it on an existing database does not fail.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "\"FRIEND\" (" +
                "\"UID\" TEXT PRIMARY KEY NOT NULL ," + // 0: uid
                "\"NICKNAME\" TEXT," + // 1: nickname
                "\"PORTRAIT\" TEXT," + // 2: portrait
                "\"WEALTHLEVEL\" INTEGER NOT NULL ," + // 3: wealthlevel
                "\"REMARK_NAME\" TEXT," + // 4: remark_name
                "\"IS_BLACK\" INTEGER NOT NULL ," + // 5: is_black
                "\"FIRST_CASE\" TEXT," + // 6: first_case
                "\"IS_ANCHOR\" INTEGER NOT NULL ," + // 7: is_anchor
                "\"ACCOUNTID\" INTEGER NOT NULL ," + // 8: accountid
                "\"FAMILY_BADGE\" TEXT," + // 9: familyBadge
                "\"FID\" TEXT," + // 10: fid
                "\"VIPID\" INTEGER NOT NULL ," + // 11: vipid
                "\"RID\" TEXT);"); // 12: rid
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"FRIEND\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, Friend entity) {
        // Clearing first leaves any null String field bound as SQL NULL. Without it, a reused
        // statement could keep a value bound for an earlier entity.
        stmt.clearBindings();
 
        String uid = entity.getUid();
        if (uid != null) {
            stmt.bindString(1, uid);
        }
 
        String nickname = entity.getNickname();
        if (nickname != null) {
            stmt.bindString(2, nickname);
        }
 
        String portrait = entity.getPortrait();
        if (portrait != null) {
            stmt.bindString(3, portrait);
        }
        // Each int field maps to a NOT NULL INTEGER column and is always bound. Only String fields
        // are skipped when null.
        stmt.bindLong(4, entity.getWealthlevel());
 
        String remark_name = entity.getRemark_name();
        if (remark_name != null) {
            stmt.bindString(5, remark_name);
        }
        stmt.bindLong(6, entity.getIs_black());
 
        String first_case = entity.getFirst_case();
        if (first_case != null) {
            stmt.bindString(7, first_case);
        }
        stmt.bindLong(8, entity.getIs_anchor());
        stmt.bindLong(9, entity.getAccountid());
 
        String familyBadge = entity.getFamilyBadge();
        if (familyBadge != null) {
            stmt.bindString(10, familyBadge);
        }
 
        String fid = entity.getFid();
        if (fid != null) {
            stmt.bindString(11, fid);
        }
        stmt.bindLong(12, entity.getVipid());
 
        String rid = entity.getRid();
        if (rid != null) {
            stmt.bindString(13, rid);
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, Friend entity) {
        // Same binding as the DatabaseStatement variant but on the platform SQLiteStatement. The
        // two must stay in step whenever a column changes.
        stmt.clearBindings();
 
        String uid = entity.getUid();
        if (uid != null) {
            stmt.bindString(1, uid);
        }
 
        String nickname = entity.getNickname();
        if (nickname != null) {
            stmt.bindString(2, nickname);
        }
 
        String portrait = entity.getPortrait();
        if (portrait != null) {
            stmt.bindString(3, portrait);
        }
        stmt.bindLong(4, entity.getWealthlevel());
 
        String remark_name = entity.getRemark_name();
        if (remark_name != null) {
            stmt.bindString(5, remark_name);
        }
        stmt.bindLong(6, entity.getIs_black());
 
        String first_case = entity.getFirst_case();
        if (first_case != null) {
            stmt.bindString(7, first_case);
        }
        stmt.bindLong(8, entity.getIs_anchor());
        stmt.bindLong(9, entity.getAccountid());
 
        String familyBadge = entity.getFamilyBadge();
        if (familyBadge != null) {
            stmt.bindString(10, familyBadge);
        }
 
        String fid = entity.getFid();
        if (fid != null) {
            stmt.bindString(11, fid);
        }
        stmt.bindLong(12, entity.getVipid());
 
        String rid = entity.getRid();
        if (rid != null) {
            stmt.bindString(13, rid);
        }
    }

    @Override
    public String readKey(Cursor cursor, int offset) {
        // The key column is ordinal 0, so it is read at offset + 0 and is null only if the cursor
        // column is NULL.
        return cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public Friend readEntity(Cursor cursor, int offset) {
        // Constructor arguments follow column ordinals 0 to 12. For example, remark_name is
        // ordinal 4, so it is read at offset + 4 and was bound at index 5.
        Friend entity = new Friend(
            cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0), // uid
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // nickname
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // portrait
            cursor.getInt(offset + 3), // wealthlevel
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // remark_name
            cursor.getInt(offset + 5), // is_black
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // first_case
            cursor.getInt(offset + 7), // is_anchor
            cursor.getInt(offset + 8), // accountid
            cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9), // familyBadge
            cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10), // fid
            cursor.getInt(offset + 11), // vipid
            cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12) // rid
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, Friend entity, int offset) {
        // Fills an existing entity in place using the same ordinal-to-offset mapping as the
        // constructor version above.
        entity.setUid(cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0));
        entity.setNickname(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setPortrait(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setWealthlevel(cursor.getInt(offset + 3));
        entity.setRemark_name(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setIs_black(cursor.getInt(offset + 5));
        entity.setFirst_case(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setIs_anchor(cursor.getInt(offset + 7));
        // getInt on a NULL column returns 0 in Android's cursor. The NOT NULL schema keeps these
        // int columns filled in normal use.
        entity.setAccountid(cursor.getInt(offset + 8));
        entity.setFamilyBadge(cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9));
        entity.setFid(cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10));
        entity.setVipid(cursor.getInt(offset + 11));
        entity.setRid(cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12));
     }
    
    /** @inheritdoc */
    @Override
    protected final String updateKeyAfterInsert(Friend entity, long rowId) {
        // The row id from the insert is ignored, because the entity's uid already is its key.
        return entity.getUid();
    }
    
    /** @inheritdoc */
    @Override
    public String getKey(Friend entity) {
        // A null entity yields a null key instead of throwing.
        if(entity != null) {
            return entity.getUid(); 
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override    
    public boolean hasKey(Friend entity) {
        // An entity with a null uid counts as having no key. Unlike getKey, this method does not
        // accept a null entity.
        return entity.getUid() != null;
    }

    /** @inheritdoc */
    @Override
    protected final boolean isEntityUpdateable() {
        // Allows greenDAO to refresh or update existing Friend objects in place, for example
        // through the in-place readEntity.
        return true;
    }
    
}

package com.ixvavel.sixninexiu.im.db;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.AbstractDaoSession;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.identityscope.IdentityScopeType;
import org.greenrobot.greendao.internal.DaoConfig;

import java.util.Map;

/**
 * greenDAO session over the local IM database: holds the FriendDao of the signed-in user's friend
 * cache (table FRIEND, created here when missing).
 */
public class DaoSession extends AbstractDaoSession {

	private final DaoConfig friendDaoConfig;

	private final FriendDao friendDao;

	public DaoSession(Database db, IdentityScopeType type,
			Map<Class<? extends AbstractDao<?, ?>>, DaoConfig> daoConfigMap) {
		super(db);

		friendDaoConfig = daoConfigMap != null && daoConfigMap.containsKey(FriendDao.class)
				? daoConfigMap.get(FriendDao.class).clone() : new DaoConfig(db, FriendDao.class);
		friendDaoConfig.initIdentityScope(type);

		friendDao = new FriendDao(friendDaoConfig, this);

		registerDao(Friend.class, friendDao);
	}

	/** A session on db, with the FRIEND table created when it is not there yet. */
	public DaoSession(Database db) {
		this(createTables(db), IdentityScopeType.Session, null);
	}

	private static Database createTables(Database db) {
		FriendDao.createTable(db, true);
		return db;
	}

	public void clear() {
		friendDaoConfig.clearIdentityScope();
	}

	public FriendDao getFriendDao() {
		return friendDao;
	}

}

/*
 * Keeps both notification kinds in one SQLite table, told apart by a kind column. Each row holds
 * the notification's full JSON and a match key built by keyOf. add, update, delete and list are
 * synchronized on the single instance, and the public overloads only choose the kind. update and
 * delete find rows by kind plus key. A notification whose other fields are unchanged therefore
 * still finds its row after clicked changes.
 */
package com.ixvavel.sixninexiu.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonSyntaxException;
import com.ixvavel.sixninexiu.bean.ActivityNotification;
import com.ixvavel.sixninexiu.bean.AnchorNotification;

import java.util.ArrayList;
import java.util.List;

/**
 * The push notifications kept for the message center, in SQLite: activity notifications and anchor
 * (live-start) notifications, each stored as JSON. A notification is found again by its content
 * without the "clicked" flag, so marking one clicked updates the stored row.
 */
public class NotificationStore {

	private static final String DB_NAME = "notifications.db";
	private static final int DB_VERSION = 1;
	private static final String TABLE = "notification";
	private static final String COL_ID = "_id";
	private static final String COL_KIND = "kind";
	/**
	 * Holds the JSON with "clicked" removed; update and delete compare this text exactly, so
	 * changing any other field makes a notification miss its stored row.
	 */
	private static final String COL_KEY = "nkey";
	private static final String COL_JSON = "json";

	static final String KIND_ACTIVITY = "activity";
	static final String KIND_ANCHOR = "anchor";

	private static NotificationStore instance;

	private final Helper helper;
	/**
	 * Keys are built through this one Gson both when storing and when looking up, so the same
	 * field values give the same key text.
	 */
	private final Gson gson = new Gson();

	private static class Helper extends SQLiteOpenHelper {
		Helper(Context context) {
			super(context, DB_NAME, null, DB_VERSION);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			db.execSQL("CREATE TABLE " + TABLE + " (" + COL_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, " + COL_KIND
					+ " TEXT NOT NULL, " + COL_KEY + " TEXT NOT NULL, " + COL_JSON + " TEXT NOT NULL)");
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			// Dropping the table on upgrade discards every stored notification.
			db.execSQL("DROP TABLE IF EXISTS " + TABLE);
			onCreate(db);
		}
	}

	private NotificationStore(Context context) {
		Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
		helper = new Helper(app);
	}

	public static synchronized NotificationStore getInstance(Context context) {
		if (instance == null) {
			instance = new NotificationStore(context);
		}
		return instance;
	}

	/** The identity of a notification: its JSON without the clicked flag. */
	private String keyOf(Object notification) {
		JsonElement tree = gson.toJsonTree(notification);
		// Only a JSON object can lose its clicked member; any other JSON is used as the key
		// unchanged.
		if (tree.isJsonObject()) {
			JsonObject obj = tree.getAsJsonObject();
			// A notification serialised as {"title":"A","clicked":"true"} and one as
			// {"title":"A","clicked":"false"} both get the key {"title":"A"}.
			obj.remove("clicked");
			return obj.toString();
		}
		return tree.toString();
	}

	private synchronized void add(String kind, Object notification) {
		if (notification == null) {
			return;
		}
		ContentValues values = new ContentValues();
		values.put(COL_KIND, kind);
		// Nothing makes kind plus key unique, so adding the same notification twice stores two
		// rows, and a later update or delete affects both.
		values.put(COL_KEY, keyOf(notification));
		values.put(COL_JSON, gson.toJson(notification));
		helper.getWritableDatabase().insert(TABLE, null, values);
	}

	private synchronized int update(String kind, Object notification) {
		if (notification == null) {
			return 0;
		}
		ContentValues values = new ContentValues();
		values.put(COL_JSON, gson.toJson(notification));
		// Returns the number of rows rewritten; 0 means no stored row has this kind and key.
		return helper.getWritableDatabase().update(TABLE, values, COL_KIND + "=? AND " + COL_KEY + "=?",
				new String[]{kind, keyOf(notification)});
	}

	private synchronized void delete(String kind, Object notification) {
		if (notification == null) {
			return;
		}
		helper.getWritableDatabase().delete(TABLE, COL_KIND + "=? AND " + COL_KEY + "=?",
				new String[]{kind, keyOf(notification)});
	}

	private synchronized <T> List<T> list(String kind, Class<T> type) {
		List<T> result = new ArrayList<T>();
		// _id grows with each insert, so the list is oldest first; an update keeps a row's place.
		Cursor cursor = helper.getReadableDatabase().query(TABLE, new String[]{COL_JSON}, COL_KIND + "=?",
				new String[]{kind}, null, null, COL_ID + " ASC");
		try {
			while (cursor.moveToNext()) {
				try {
					T item = gson.fromJson(cursor.getString(0), type);
					if (item != null) {
						result.add(item);
					}
				} catch (JsonSyntaxException e) {
					// a row that no longer parses is skipped
				}
			}
		} finally {
			cursor.close();
		}
		return result;
	}

	/** Stores a newly received activity notification. */
	public void insert(ActivityNotification notification) {
		add(KIND_ACTIVITY, notification);
	}

	/** Stores a newly received anchor notification. */
	public void insert(AnchorNotification notification) {
		add(KIND_ANCHOR, notification);
	}

	/** Rewrites the stored copy (e.g. its clicked flag). */
	public void updateNotification(ActivityNotification notification) {
		update(KIND_ACTIVITY, notification);
	}

	public void updateNotification(AnchorNotification notification) {
		update(KIND_ANCHOR, notification);
	}

	/** Stores the notification, or rewrites the stored copy when there is one. */
	public void saveNotification(ActivityNotification notification) {
		// Trying update first means saving a notification that is already stored rewrites its row
		// rather than adding a copy.
		if (update(KIND_ACTIVITY, notification) == 0) {
			add(KIND_ACTIVITY, notification);
		}
	}

	public void saveNotification(AnchorNotification notification) {
		if (update(KIND_ANCHOR, notification) == 0) {
			add(KIND_ANCHOR, notification);
		}
	}

	/**
	 * Removes every row of this kind whose key matches, including any copies.
	 */
	public void deleteNotification(ActivityNotification notification) {
		delete(KIND_ACTIVITY, notification);
	}

	public void deleteNotification(AnchorNotification notification) {
		delete(KIND_ANCHOR, notification);
	}

	/** The stored activity notifications, oldest first. */
	public List<ActivityNotification> getActivityNotifications() {
		return list(KIND_ACTIVITY, ActivityNotification.class);
	}

	/** The stored anchor notifications, oldest first. */
	public List<AnchorNotification> getAnchorNotifications() {
		// Each call parses the rows again into new objects; changes to them reach the table only
		// through updateNotification or saveNotification.
		return list(KIND_ANCHOR, AnchorNotification.class);
	}
}

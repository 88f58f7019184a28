package com.solvavex.networking.MHAnalytics.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.solvavex.networking.MHAnalytics.models.EventModel;

import java.util.ArrayList;
import java.util.List;

/**
 * The events waiting to be sent. Synchronized, since the sender's timer thread and the game's
 * calls use it at the same time.
 */
public class EventsDataSource {

	private static final String	TABLE			= "events";

	private final SQLiteOpenHelper	helper;
	private SQLiteDatabase			database;
	// The highest id of the batch last handed out by getAllEvents, -1 when there is none.
	private long					lastSentId		= -1;

	public EventsDataSource(Context context) {
		helper = new SQLiteOpenHelper(context, "mhanalytics.db", null, 1) {
			@Override
			public void onCreate(SQLiteDatabase db) {
				// AUTOINCREMENT never reuses an id, so rows inserted after a read always get
				// higher ids than that batch. clearLastSentEvents relies on this.
				db.execSQL("CREATE TABLE " + TABLE
						+ " (_id INTEGER PRIMARY KEY AUTOINCREMENT, event TEXT, value TEXT, timestamp INTEGER)");
			}

			@Override
			public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			}
		};
	}

	/**
	 * This must run before any other method, since database is null until then.
	 */
	public synchronized void open() {
		database = helper.getWritableDatabase();
	}

	public synchronized void insertEvent(EventModel event) {
		ContentValues values = new ContentValues();
		values.put("event", event.event);
		values.put("value", event.value);
		values.put("timestamp", event.timestamp);
		database.insert(TABLE, null, values);
	}

	/**
	 * Oldest first; the events returned become the batch that clearLastSentEvents deletes.
	 */
	public synchronized List<EventModel> getAllEvents() {
		// Every call moves the batch mark, even a call made only to look. The mark belongs to this
		// instance alone.
		List<EventModel> events = new ArrayList<EventModel>();
		// Resetting the mark first means an empty table leaves -1, so the next clear deletes
		// nothing.
		lastSentId = -1;
		// The rows are ordered by _id, so the last row read carries the highest id of the batch.
		Cursor cursor = database.query(TABLE, new String[] { "_id", "event", "value", "timestamp" }, null, null,
				null, null, "_id");
		try {
			while (cursor.moveToNext()) {
				lastSentId = cursor.getLong(0);
				EventModel event = new EventModel(cursor.getString(1), cursor.getString(2));
				event.timestamp = cursor.getLong(3);
				events.add(event);
			}
		} finally {
			cursor.close();
		}
		return events;
	}

	/**
	 * Deletes the batch last handed out; events stored since then stay.
	 */
	public synchronized void clearLastSentEvents() {
		// Say ids 1 to 3 were handed out and id 4 was stored since. This deletes 1 to 3 and keeps
		// 4. A mark of -1 matches no row.
		database.delete(TABLE, "_id <= ?", new String[] { String.valueOf(lastSentId) });
		lastSentId = -1;
	}

	/**
	 * Forgets the batch last handed out, so its events are sent again.
	 */
	public synchronized void resetLastSentEvent() {
		lastSentId = -1;
	}
}

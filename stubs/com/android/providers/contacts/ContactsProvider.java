// Stand-in for the phone's contacts provider, which Robolectric lacks; tests register it under
// ContactsContract.AUTHORITY. It keeps contacts and their phone numbers in SQLite and runs each
// query's own projection, selection, arguments and sort order. A contact has a phone number once
// a phone row names it.
package com.android.providers.contacts;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.ContactsContract;

public class ContactsProvider extends ContentProvider {
	private static final int CONTACTS = 1;
	private static final int PHONES = 2;
	private static final UriMatcher MATCHER = new UriMatcher(UriMatcher.NO_MATCH);

	static {
		MATCHER.addURI(ContactsContract.AUTHORITY, "contacts", CONTACTS);
		MATCHER.addURI(ContactsContract.AUTHORITY, "data/phones", PHONES);
	}

	private SQLiteDatabase db;

	@Override
	public boolean onCreate() {
		db = SQLiteDatabase.create(null);
		db.execSQL("CREATE TABLE contacts (_id INTEGER PRIMARY KEY, lookup TEXT, display_name TEXT,"
			+ " has_phone_number INTEGER NOT NULL DEFAULT 0)");
		db.execSQL("CREATE TABLE phones (_id INTEGER PRIMARY KEY, contact_id INTEGER NOT NULL, data1 TEXT)");
		return true;
	}

	private static String table(final Uri uri) {
		switch (MATCHER.match(uri)) {
			case CONTACTS:
				return "contacts";
			case PHONES:
				return "phones";
			default:
				throw new IllegalArgumentException("Unknown URI " + uri);
		}
	}

	@Override
	public Cursor query(final Uri uri, final String[] projection, final String selection,
		final String[] selectionArgs, final String sortOrder) {
		// A phones query sees only _id, contact_id and data1, whereas the phone's provider also
		// joins in contact columns such as display_name.
		return db.query(table(uri), projection, selection, selectionArgs, null, null, sortOrder);
	}

	@Override
	public Uri insert(final Uri uri, final ContentValues values) {
		long id = db.insertOrThrow(table(uri), null, values);
		if (MATCHER.match(uri) == PHONES) {
			db.execSQL("UPDATE contacts SET has_phone_number = 1 WHERE _id = ?",
				new Object[] {values.getAsLong("contact_id")});
		}
		return ContentUris.withAppendedId(uri, id);
	}

	/**
	 * These throw here, whereas the phone's contacts provider updates, deletes and reports MIME
	 * types.
	 */
	@Override
	public int update(final Uri uri, final ContentValues values, final String selection,
		final String[] selectionArgs) {
		throw new UnsupportedOperationException("update");
	}

	@Override
	public int delete(final Uri uri, final String selection, final String[] selectionArgs) {
		throw new UnsupportedOperationException("delete");
	}

	@Override
	public String getType(final Uri uri) {
		throw new UnsupportedOperationException("getType");
	}
}

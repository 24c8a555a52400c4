/*
 * Holds its rows in an in-memory SQLite database made anew for each provider instance, so, unlike
 * on a device, nothing persists, and each authority gets all six tables.
 */
package host;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.text.TextUtils;

import java.util.List;

/**
 * The phone's part: stands in for the phone's own contacts, media and browser providers, one
 * SQLite database per registered authority. It applies the projection, selection, sort order, row
 * id and delete that the app passes.
 */
public class PhoneProvider extends ContentProvider {
	private SQLiteDatabase mDb;

	@Override
	public boolean onCreate() {
		mDb = SQLiteDatabase.create(null);
		mDb.execSQL("CREATE TABLE contacts (_id INTEGER PRIMARY KEY, display_name TEXT, lookup TEXT,"
				+ " in_visible_group INTEGER DEFAULT 1)");
		for (String table : new String[] { "phones", "emails", "postals" }) {
			mDb.execSQL("CREATE TABLE " + table + " (_id INTEGER PRIMARY KEY, contact_id INTEGER,"
					+ " data1 TEXT, data2 TEXT)");
		}
		mDb.execSQL("CREATE TABLE audio (_id INTEGER PRIMARY KEY, title TEXT, _data TEXT, artist TEXT)");
		mDb.execSQL("CREATE TABLE bookmarks (_id INTEGER PRIMARY KEY, url TEXT, title TEXT,"
				+ " bookmark INTEGER DEFAULT 1, visits INTEGER DEFAULT 0)");
		return true;
	}

	/** contacts[/lookup/KEY]/ID, data/phones, data/emails, data/postals, external/audio/media, bookmarks. */
	private static String table(Uri uri) {
		List<String> path = uri.getPathSegments();
		if (path.get(0).equals("data")) {
			return path.get(1);
		}
		return path.get(0).equals("external") ? "audio" : path.get(0);
	}

	/** The selection, limited to the row id when the uri ends with one. */
	private static String where(Uri uri, String selection, String[] args, String[][] outArgs) {
		String last = uri.getLastPathSegment();
		outArgs[0] = args;
		if (!TextUtils.isDigitsOnly(last)) {
			return selection;
		}
		String[] withId = new String[(args == null ? 0 : args.length) + 1];
		if (args != null) {
			System.arraycopy(args, 0, withId, 0, args.length);
		}
		withId[withId.length - 1] = last;
		outArgs[0] = withId;
		return (TextUtils.isEmpty(selection) ? "" : "(" + selection + ") AND ") + "_id = ?";
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
		String[][] whereArgs = new String[1][];
		String where = where(uri, selection, args, whereArgs);
		return mDb.query(table(uri), projection, where, whereArgs[0], null, null, sortOrder);
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		return Uri.withAppendedPath(uri, String.valueOf(mDb.insert(table(uri), null, values)));
	}

	@Override
	public int delete(Uri uri, String selection, String[] args) {
		String[][] whereArgs = new String[1][];
		String where = where(uri, selection, args, whereArgs);
		String table = table(uri);
		if (table.equals("contacts")) {
			Cursor ids = mDb.query(table, new String[] { "_id" }, where, whereArgs[0], null, null, null);
			while (ids.moveToNext()) {
				for (String data : new String[] { "phones", "emails", "postals" }) {
					mDb.delete(data, "contact_id = ?", new String[] { ids.getString(0) });
				}
			}
			ids.close();
		}
		return mDb.delete(table, where, whereArgs[0]);
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] args) {
		// Updates are refused, unlike the phone's contacts, media and browser providers, which
		// accept them.
		throw new UnsupportedOperationException();
	}

	@Override
	public String getType(Uri uri) {
		// Gives null for every uri, where the real providers report a MIME type.
		return null;
	}
}

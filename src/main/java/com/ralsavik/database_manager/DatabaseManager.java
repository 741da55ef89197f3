/*
 * Hands out one manager per database name, each owning one SQLiteDatabase handle for a file in the
 * app's database folder. setDatabaseInWritableMode opens or creates the file and must run before
 * the other methods. Those methods pass their arguments straight to SQLiteDatabase on that open
 * handle.
 */
package com.ralsavik.database_manager;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.io.File;
import java.util.HashMap;

/**
 * Thin wrapper over one SQLite database file of the app, shared per database name.
 */
public class DatabaseManager
{
	private static final HashMap<String, DatabaseManager>	sharedInstances	= new HashMap<String, DatabaseManager>();

	private final File										databaseFile;

	private SQLiteDatabase									database;

	/**
	 * Returns the manager of the named database of this app, creating it on first use.
	 */
	public static synchronized DatabaseManager getSharedInstance(Context context, String databaseName)
	{
		// A repeated name returns the same manager, and only the first call's context resolves the
		// path.
		DatabaseManager manager = sharedInstances.get(databaseName);
		if (manager == null)
		{
			manager = new DatabaseManager(context.getDatabasePath(databaseName));
			sharedInstances.put(databaseName, manager);
		}
		return manager;
	}

	private DatabaseManager(File databaseFile)
	{
		this.databaseFile = databaseFile;
	}

	/**
	 * Opens the database for reading and writing, creating the file when missing.
	 */
	public synchronized void setDatabaseInWritableMode()
	{
		// Calling it again keeps an open handle and reopens a closed one.
		if (database == null || !database.isOpen())
		{
			databaseFile.getParentFile().mkdirs();
			database = SQLiteDatabase.openOrCreateDatabase(databaseFile, null);
		}
	}

	public void createTable(String createTableQuery)
	{
		database.execSQL(createTableQuery);
	}

	public long insertData(String tableName, ContentValues data)
	{
		// Returns the new row id, or -1 when the insert fails.
		return database.insert(tableName, null, data);
	}

	public int updateData(String tableName, ContentValues data, String where, String[] whereArgs)
	{
		return database.update(tableName, data, where, whereArgs);
	}

	public int deleteData(String tableName, String where, String[] whereArgs)
	{
		return database.delete(tableName, where, whereArgs);
	}

	/**
	 * Rows of the table matching the selection, in the given order and up to the given limit
	 * (both may be null).
	 */
	public Cursor getData(String tableName, String selection, String[] selectionArgs, String orderBy, String limit)
	{
		// The null columns argument returns every column; the caller owns the cursor and must
		// close it.
		return database.query(tableName, null, selection, selectionArgs, null, null, orderBy, limit);
	}
}

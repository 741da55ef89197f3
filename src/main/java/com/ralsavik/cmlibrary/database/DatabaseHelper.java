/*
 * Keeps one process-wide handle on a SQLite file shipped in the app's assets. getSharedInstance
 * fixes the file's path in the app's database folder, copyDataBase copies the asset there once,
 * and getDataBase opens it read-write, copying first if needed and reopening it after a close.
 */
package com.ralsavik.cmlibrary.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * The content cache's database: shipped in the app's assets and copied once into the app's
 * database folder.
 */
public class DatabaseHelper
{
	private static final String		DATABASE_NAME	= "cmlibrary.sqlite";

	/**
	 * Created on the first getSharedInstance call, and only that call's context resolves the path.
	 */
	private static DatabaseHelper	sharedInstance;

	private final File				databaseFile;

	private SQLiteDatabase			database;

	public static synchronized DatabaseHelper getSharedInstance(Context context)
	{
		if (sharedInstance == null)
		{
			sharedInstance = new DatabaseHelper(context.getDatabasePath(DATABASE_NAME));
		}
		return sharedInstance;
	}

	private DatabaseHelper(File databaseFile)
	{
		this.databaseFile = databaseFile;
	}

	/**
	 * Copies the shipped database into the database folder, unless it is already there.
	 */
	public synchronized void copyDataBase(Context context) throws IOException
	{
		// An existing file is never overwritten, so changes written to the database outlast later
		// calls.
		if (databaseFile.exists())
			return;
		// The database folder may not exist yet on a fresh install, and FileOutputStream does not
		// create missing folders.
		databaseFile.getParentFile().mkdirs();
		InputStream input = context.getAssets().open(DATABASE_NAME);
		OutputStream output = new FileOutputStream(databaseFile);
		try
		{
			byte[] buffer = new byte[8192];
			int count;
			while ((count = input.read(buffer)) != -1)
			{
				output.write(buffer, 0, count);
			}
		}
		finally
		{
			input.close();
			output.close();
		}
	}

	/**
	 * Tells whether the database has been copied into the database folder.
	 */
	public boolean checkDataBase()
	{
		return databaseFile.exists();
	}

	/**
	 * The open database, copied from the assets first when it is not there yet.
	 */
	public synchronized SQLiteDatabase getDataBase(Context context) throws IOException
	{
		if (database == null || !database.isOpen())
		{
			copyDataBase(context);
			// OPEN_READWRITE without CREATE_IF_NECESSARY needs the file to exist, which is why the
			// copy comes first.
			database = SQLiteDatabase.openDatabase(databaseFile.getPath(), null, SQLiteDatabase.OPEN_READWRITE);
		}
		return database;
	}
}

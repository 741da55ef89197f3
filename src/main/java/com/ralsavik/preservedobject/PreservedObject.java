package com.ralsavik.preservedobject;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.os.Parcel;
import android.util.Log;

import com.ralsavik.database_manager.DatabaseManager;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectInputStream;
import java.io.ObjectOutput;
import java.io.ObjectOutputStream;
import java.util.Date;

/**
 * Stores objects as serialized blobs in one table, with any number of rows per key. Within a key,
 * rows are ordered by their millisecond insertion time stamp, and "index" is the 1-based position
 * in that order.
 */
public class PreservedObject
{
	// Class Constants
	private final String	tableName	= "preserveobject";

	private final String	KEY			= "key";

	private final String	VALUE		= "value";

	private final String	TIME_STAMP	= "time_stamp";

	/**
	 * The table has no primary key, so the same key may appear in many rows. The TIME_STAMP value
	 * is what the index-based methods use to find a single row.
	 */
	private final String	createTableQuery	= "CREATE TABLE IF NOT EXISTS " + tableName + " (" + KEY + " TEXT, " + VALUE
														+ " BLOB, " + TIME_STAMP + " INTEGER);";

	/**
	 * Tells whether the objects to be stored are parcels or not.
	 * Default value is false
	 */
	public boolean			isParceable;

	// Database Manager object
	private DatabaseManager	databaseManager;

	/**
	 * This method is the constructor of the class
	 * @param context of type {@link Context}
	 */
	public PreservedObject(Context context)
	{
		// Every instance uses the shared manager for "lhtdatabase". The create statement runs on
		// each construction, and IF NOT EXISTS makes later runs leave the table and its rows
		// alone.
		this.databaseManager = DatabaseManager.getSharedInstance(context, "lhtdatabase");
		this.databaseManager.setDatabaseInWritableMode();
		// Creating Table
		this.databaseManager.createTable(this.createTableQuery);
	}

	/**
	 * This method adds an object against a key
	 * 
	 * @param object
	 *            of type {@link Object}
	 * @param key
	 *            of type {@link String}
	 * @return it returns row id of inserted data
	 */
	public long addObjectForKey(Object object, String key)
	{
		// Getting current time stamp
		long currentTimeStamp = getCurrentTimeStamp();
		// Preparing data to store in database
		ContentValues data = prepareDataToStoreInDatabase(key, object, currentTimeStamp);
		// Storing into database
		return this.databaseManager.insertData(tableName, data);
	}

	/**
	 * This method updates an object saved against a key and stored at a
	 * particular index
	 * 
	 * @param newObject
	 *            to be replaced
	 * @param key
	 *            of type {@link String}
	 * @param index
	 *            of required object
	 */
	public void updateObjectForKeyAtIndex(Object newObject, String key, int index)
	{
		// Getting time stamp for the given index
		long timeStamp = getTimeStampForKeyAndIndex(key, index);
		// Checking whether time stamp is exist or not
		if (timeStamp != -1)
		{
			// Getting content values for update
			ContentValues data = getContentValuesForUpdate(newObject);
			// Creating where clause
			String where = TIME_STAMP + RelationalOperator.EQUAL_TO.getTag();
			// Each row has its own time stamp (see getCurrentTimeStamp), so this matches one row.
			String[] selectionArgs = { "" + timeStamp };
			// Updating database against the row
			this.databaseManager.updateData(tableName, data, where, selectionArgs);
		}
	}

	/**
	 * This method converts object into byte array for storing into database and
	 * creates {@link ContentValues} object and returns it
	 * 
	 * @param newObject
	 *            of type {@link Object}
	 * @return of type {@link ContentValues}
	 */
	private ContentValues getContentValuesForUpdate(Object newObject)
	{
		// Only VALUE is put, so the row keeps its key and time stamp, and therefore its index
		// position.
		byte[] blob = convertObjectIntoByteArray(newObject);
		ContentValues data = new ContentValues();
		data.put(VALUE, blob);
		return data;
	}

	/**
	 * Initializing {@link ContentValues} by the parameters and return it
	 * 
	 * @param key
	 *            of type {@link String}
	 * @param object
	 *            of type {@link Object}
	 * @param currentTimeStamp
	 * @return of type {@link ContentValues}
	 */
	private ContentValues prepareDataToStoreInDatabase(String key, Object object, long currentTimeStamp)
	{
		// Converting object into byte array
		byte[] blob = convertObjectIntoByteArray(object);
		// Preparing data to store in database
		ContentValues data = new ContentValues();
		data.put(KEY, key);
		data.put(VALUE, blob);
		// Milliseconds since the epoch, unique per row. This one value gives both the ordering of
		// rows under a key and the identity used by update and remove at an index.
		data.put(TIME_STAMP, currentTimeStamp);
		return data;
	}

	/**
	 * This method removes all the object stored against a key
	 * 
	 * @param key
	 *            of type {@link String}
	 * @return number of removed values
	 */
	public int removeAllObjectsForKey(String key)
	{
		// Creating where clause
		String where = KEY + RelationalOperator.EQUAL_TO.getTag();
		
		String[] selectionArgs = {key};
		
		// deleting data
		return this.databaseManager.deleteData(tableName, where, selectionArgs);
	}

	/**
	 * This method removes all the saved objects from table
	 * 
	 * @return number of removed objects
	 */
	public int removeAllObjects()
	{
		// A null where clause with null args deletes every row of the table, across all keys.
		return this.databaseManager.deleteData(tableName, null, null);
	}

	/**
	 * remove object for a key at a particular index
	 * 
	 * @param key
	 *            of type {@link String}
	 * @param index
	 *            of type integer
	 */
	public void removeObjectForKeyAtIndex(String key, int index)
	{
		// Getting time stamp for object
		long timeStamp = getTimeStampForKeyAndIndex(key, index);
		// Checking for object exists or not
		if (timeStamp != -1)
		{
			// Creating where clause
			String where = TIME_STAMP + RelationalOperator.EQUAL_TO.getTag();
			String[] selectionArgs = { "" + timeStamp };
			this.databaseManager.deleteData(tableName, where, selectionArgs);
		}
	}

	/**
	 * does object exist for key
	 * 
	 * @param key
	 *            searches for database of type {@link String}
	 * @return does object exist
	 */
	public boolean doesObjectExistForKey(String key)
	{
		boolean doesObjectExist = false;
		// Creating selection clause
		String selection = KEY + RelationalOperator.EQUAL_TO.getTag();
		String selectionArguments[] = { key };
		// A limit of "1" is enough because only the presence of a row matters here.
		Cursor cursor = this.databaseManager.getData(tableName, selection, selectionArguments, TIME_STAMP, "1");
		// Does object exist or not
		if (cursor.getCount() > 0)
			doesObjectExist = true;
		// Closing the cursor
		cursor.close();
		return doesObjectExist;
	}

	/**
	 * does object exist for key and particular index
	 * 
	 * @param key
	 *            of type {@link String}
	 * @param index
	 *            of type int
	 * @return boolean for whether object exist or not
	 */
	public boolean doesObjectExistForKeyAtIndex(String key, int index)
	{
		boolean doesObjectExist = false;
		// Creating selection clause
		String selection = KEY + RelationalOperator.EQUAL_TO.getTag();
		String selectionArguments[] = { key };
		Cursor cursor = this.databaseManager.getData(tableName, selection, selectionArguments, TIME_STAMP, null);
		// Checking whether index is exists or not
		if (cursor.getCount() >= index)
			doesObjectExist = true;
		// Closing cursor
		cursor.close();
		return doesObjectExist;
	}

	/**
	 * This method returns a time stamp for the object saved against key at a particular index
	 * 
	 * @param key
	 *            of type {@link String}
	 * @param index
	 *            of type integer
	 * @return a long value for timeStamp
	 */
	private long getTimeStampForKeyAndIndex(String key, int index)
	{
		// -1 means no row was found. The update and remove methods test for it and do nothing when
		// it is returned.
		long timeStamp = -1;
		// Creating selection clause
		String selection = KEY + RelationalOperator.EQUAL_TO.getTag();
		String selectionArguments[] = { key };
		// Ascending TIME_STAMP order makes index 1 the oldest row. Example: rows for a key with
		// stamps 100, 200 and 300 give 200 for index 2.
		Cursor cursor = this.databaseManager.getData(tableName, selection, selectionArguments, TIME_STAMP, null);
		// Checking whether index is exists or not
		if (cursor.getCount() >= index)
		{
			// The public index is 1-based and the cursor position is 0-based, so index 1 maps to
			// position 0.
			cursor.moveToPosition(index - 1);
			timeStamp = cursor.getLong(cursor.getColumnIndex(TIME_STAMP));
		}
		cursor.close();
		return timeStamp;
	}

	/**
	 * returns object retrieve against a key and of a particular index
	 * 
	 * @param key
	 *            of type {@link String}
	 * @param index
	 *            of type integer
	 * @return Required object but null object if no object is SavedInDatabase
	 *         against the key at the given index
	 */
	public Object getObjectForKeyAtIndex(String key, int index)
	{
		// Creating selection clause
		String selection = KEY + RelationalOperator.EQUAL_TO.getTag();
		String[] selectionArgs = { key };
		Cursor cursor = this.databaseManager.getData(tableName, selection, selectionArgs, TIME_STAMP, null);
		// Stays null when the key has fewer rows than index.
		Object object = null;
		// If count is greater or equal to index then we will process second
		// step
		if (cursor.getCount() >= index)
		{
			cursor.moveToPosition(index - 1);
			// Getting byte array
			byte[] blob = cursor.getBlob(cursor.getColumnIndex(VALUE));
			// parsing it into a object
			object = convertByteArrayIntoObject(blob);
		}
		cursor.close();
		return object;
	}

	/**
	 * This method returns array of objects saved against given key
	 * 
	 * @param key
	 *            of type {@link String}
	 * @return required array of object
	 */
	public Object[] getDataForKey(String key)
	{
		// Creating selection clause
		String selection = KEY + RelationalOperator.EQUAL_TO.getTag();
		String[] selectionArgs = { key };
		Object[] data = getDataObjects(selection, selectionArgs);
		return data;
	}

	/**
	 * This method returns data according to the given key and time stamp.
	 * 
	 * @param key
	 * @param timeStamp
	 * @param operator
	 * @return Array of objects
	 */
	public Object[] getDataForKeyAndTimeStamp(String key, Date timeStamp, RelationalOperator operator)
	{
		// Creating where clause
		String selection = KEY + RelationalOperator.EQUAL_TO.getTag() + " AND " + TIME_STAMP + operator.getTag();
		// Getting time stamp in milliseconds
		long milliSeconds = getDateInMilliseconds(timeStamp);
		// Creating selection arguments
		String[] selectionArgs = { key, milliSeconds + "" };
		// The args fill the placeholders in order: key for "KEY = ?", then the milliseconds for
		// the operator's "?".
		Object[] data = getDataObjects(selection, selectionArgs);
		return data;
	}

	/**
	 * returns Array of Objects whose time stamp compares to the given timeStamp
	 * by the given operator
	 * 
	 * @param timeStamp
	 *            of type Date
	 * @param operator
	 *            of type {@link RelationalOperator}
	 * @return Array of object match the given timeStamp
	 */
	public Object[] getDataForTimeStamp(Date timeStamp, RelationalOperator operator)
	{
		String selection = TIME_STAMP + operator.getTag();
		long milliSeconds = getDateInMilliseconds(timeStamp);
		// The milliseconds are bound as text. The INTEGER affinity of TIME_STAMP makes SQLite
		// compare them as numbers.
		String[] selectionArgs = { milliSeconds + "" };
		Object[] data = getDataObjects(selection, selectionArgs);
		return data;
	}

	// this method is used to return a array of objects by just passing the
	// query to it
	private Object[] getDataObjects(String selection, String[] selectionArgs)
	{
		Cursor cursor = this.databaseManager.getData(tableName, selection, selectionArgs, TIME_STAMP, null);

		// Returns null rather than an empty array when no row matches, so callers must check for
		// null.
		Object[] object = null;
		if (cursor.getCount() > 0)
		{
			// Array length equals the row count, and elements come out in ascending time stamp
			// order.
			object = new Object[cursor.getCount()];
			int index = 0;
			cursor.moveToFirst();
			while (!cursor.isAfterLast())
			{
				byte[] byteArray = cursor.getBlob(cursor.getColumnIndex(VALUE));
				object[index++] = convertByteArrayIntoObject(byteArray);
				cursor.moveToNext();
			}
		}
		cursor.close();
		return object;
	}

	/**
	 * Making an ENUM of RelationalOperator
	 */
	public static enum RelationalOperator
	{
		/**
		 * Each tag starts with a space and ends in a placeholder, so appending it to a column name
		 * gives, for example, "time_stamp < ?". The value must then be supplied in selectionArgs.
		 */
		LESS_THAN(" < ?"),// less then
				GREATER_THAN(" > ?"),// greater then
				EQUAL_TO(" = ?"),// equal to
				LESS_THAN_AND_EQUAL_TO(" <= ?"),// less then or equal to
				GREATER_THAN_AND_EQUAL_TO(" >= ?");// greater then and equal to

		private final String	tag;

		public String getTag()
		{
			return tag;
		}

		/**
		 * @param tag
		 */
		private RelationalOperator(String tag)
		{
			this.tag = tag;
		}
	}

	// Helping method
	// Converting time stamp in milliseconds
	private long getDateInMilliseconds(Date date)
	{
		// Same millisecond unit as the stored time stamps, so Date arguments compare directly with
		// TIME_STAMP.
		return date.getTime();
	}

	// The last time stamp given, so that rows written within one millisecond still get stamps of
	// their own
	private static long		lastTimeStamp;

	// getting time stamp in milliseconds, one past the last one when the clock has not moved on
	private long getCurrentTimeStamp()
	{
		Date date = new Date();
		lastTimeStamp = Math.max(getDateInMilliseconds(date), lastTimeStamp + 1);
		return lastTimeStamp;
	}

	// converting an object into byte array
	private byte[] convertObjectIntoByteArray(Object object)
	{
		byte[] blob = null;

		// The flag must have the same value when reading as when the blobs were written, because
		// the two encodings cannot be read as each other.
		if (isParceable)
		{
			// In this mode the object must be a Parcel. It is recycled after marshalling, so the
			// caller must not use it again.
			Parcel parcel = (Parcel) object;
			blob = parcel.marshall();
			parcel.recycle();
		}
		else
		{
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			try
			{
				// The object must be Serializable. On an IOException nothing is stored: the error
				// is thrown to the caller.
				ObjectOutput out = new ObjectOutputStream(bos);
				out.writeObject(object);
			}
			catch (IOException e)
			{
				throw new IllegalArgumentException("Converting Object into ByteArray", e);
			}
			blob = bos.toByteArray();
		}
		return blob;
	}

	// Converting byte array to object
	private Object convertByteArrayIntoObject(byte[] byteArray)
	{
		Object object = null;
		if (isParceable)
		{
			// The returned Parcel comes from Parcel.obtain() and is owned by the caller.
			Parcel parcel = Parcel.obtain();
			parcel.unmarshall(byteArray, 0, byteArray.length);
			// unmarshall leaves the position at the end of the data, so it is rewound to let the
			// caller read from the start.
			parcel.setDataPosition(0);
			object = parcel;
		}
		else
		{
			ByteArrayInputStream bis = new ByteArrayInputStream(byteArray);
			try
			{
				// Any failure, including an unknown class, is logged and makes this method return
				// null.
				ObjectInput in = new ObjectInputStream(bis);
				object = in.readObject();
			}
			catch (Exception e)
			{
				Log.e("Exception", "Converting ByteArray into Object", e);
			}
		}
		return object;
	}
}

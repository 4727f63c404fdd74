/*
 * Wraps an Android Cursor so values are read by column name instead of by index. Each getter looks
 * up the column index on every call. Movement, count and close pass straight through to the
 * wrapped cursor, so closing this closes it.
 */
package com.syreto.cycledroid.database;

import android.database.Cursor;

/**
 * A cursor wrapping object.
 * Lets you read the cursor easier without columns' indexes.
 */
public class MyCursor
{
	private final Cursor cursor;

	public MyCursor(Cursor cursor)
	{
		this.cursor = cursor;
	}

	public int getInt(String columnName)
	{
		// getColumnIndex gives -1 for a column missing from the query, so every getter here
		// needs its column in the query's column list.
		return cursor.getInt(cursor.getColumnIndex(columnName));
	}

	public String getString(String columnName)
	{
		return cursor.getString(cursor.getColumnIndex(columnName));
	}

	public float getFloat(String columnName)
	{
		return cursor.getFloat(cursor.getColumnIndex(columnName));
	}

	public long getLong(String columnName)
	{
		return cursor.getLong(cursor.getColumnIndex(columnName));
	}

	public byte[] getBlob(String columnName)
	{
		return cursor.getBlob(cursor.getColumnIndex(columnName));
	}

	public double getDouble(String columnName)
	{
		return cursor.getDouble(cursor.getColumnIndex(columnName));
	}

	public boolean isNull(String columnName)
	{
		// Use this before getInt, getLong and the other getters when a column may hold SQL NULL,
		// since those getters do not report it.
		return cursor.isNull(cursor.getColumnIndex(columnName));
	}

	public void close()
	{
		cursor.close();
	}

	public boolean isAfterLast()
	{
		return cursor.isAfterLast();
	}

	/**
	 * Returns false on an empty result; isAfterLast is then true, so the usual for loop runs zero
	 * times.
	 */
	public boolean moveToFirst()
	{
		return cursor.moveToFirst();
	}

	public boolean moveToNext()
	{
		return cursor.moveToNext();
	}

	public int getCount()
	{
		return cursor.getCount();
	}
}

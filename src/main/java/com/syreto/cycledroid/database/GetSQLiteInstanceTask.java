/*
 * Obtains the shared DatabaseSQLite in executeTask and passes itself, so a schema upgrade during
 * the first open can report progress through updateProgress; the instance is read afterwards with
 * getResult.
 */
package com.syreto.cycledroid.database;

import android.content.Context;

import com.syreto.cycledroid.activity.settings.Settings;
import com.syreto.cycledroid.asynctask.AsyncTaskReceiver;
import com.syreto.cycledroid.asynctask.ExtendedAsyncTask;

public class GetSQLiteInstanceTask extends ExtendedAsyncTask{
	
	private final Context context;
	private final Settings settings;
	
	private Database result;
	
	public GetSQLiteInstanceTask(AsyncTaskReceiver receiver, Context context, Settings settings){
		super(receiver);
		this.context = context;
		this.settings = settings;
	}
	
	protected void executeTask() {
		result = DatabaseSQLite.getInstance(context, settings, this);
	}
	
	public Database getResult(){
		return result;
	}
}

/*
 * AsyncTask base whose handleResult returns false when the activity is null or finishing, so
 * results are not delivered to a dead screen.
 */
package com.elnonia.core.base;

import android.app.Activity;
import android.os.AsyncTask;

public abstract class WtAsyncTask<Params, Progress, Result> extends AsyncTask<Params, Progress, Result> {
	public boolean handleResult(Activity activity) {
		if (activity == null || activity.isFinishing()) {
			return false;
		}
		return true;
	}
}

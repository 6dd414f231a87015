/*
 * Callbacks an Android activity can forward to its presenter: lifecycle steps, options menu
 * creation, preparation and selection, key presses and activity results. The boolean ones mirror
 * the framework methods' return values.
 */
package com.elnonia.presenter;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;

/**
 * Presenter处理Android生命周期，提供接口，标签，日志生命周期方法的UI
 */
public interface Presenter {

    public void onCreate(Bundle savedInstanceState);

	public void onStart();

	public void onResume();

	public void onPause();

	public void onRestart();

	public void onStop();

	public void onDestroy();

	public boolean onCreateOptionsMenu(Menu menu);

	public boolean onPrepareOptionsMenu(Menu menu);

	public boolean onOptionsItemSelected(MenuItem item);

	public boolean onKeyDown(int keyCode, KeyEvent event);

    public void onActivityResult(int requestCode, int resultCode, Intent data);

}

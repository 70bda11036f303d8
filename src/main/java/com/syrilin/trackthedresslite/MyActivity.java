/*
 * Base activity that gives subclasses a shared options menu inflated from dress_menu. Choosing
 * upload starts the Upload activity for a result tagged Main.UPLOAD_CODE, and other items fall
 * through to Activity's default handling.
 */
package com.syrilin.trackthedresslite;

import android.app.Activity;
import android.content.Intent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

public class MyActivity extends Activity {

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.dress_menu, menu);
		// Returning true makes the menu show.
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		
		boolean result = false;
		
	    // Handle item selection
	    switch (item.getItemId()) {
	        case R.id.upload:
	        	Intent intent = new Intent(null, null, MyActivity.this, Upload.class);
	        	startActivityForResult(intent, Main.UPLOAD_CODE);
	        	
	        	result = true;
	            break;
	        default:
	        	result = super.onOptionsItemSelected(item);
	    }
	    
	    return result;
	}

}

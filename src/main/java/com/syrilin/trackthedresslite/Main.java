package com.syrilin.trackthedresslite;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

public class Main extends MyActivity implements View.OnClickListener, Runnable {
	
	//Custom variables
	public static final int SELECT_IMAGE_CODE = 1;
	public static final int EDIT_DRESS_CODE = 2;
	public static final int CHOOSE_ATTRIBUTE_CODE = 3;
	public static final int UPLOAD_CODE = 4;
	
    Resources res;
	LinearLayout root;
	LinearLayout header;
	DressMenuItem newItem = null;
	DressMenuItem[] items;
	
	int count = 0;
	int clickedIndex = -1;
	
	int[] dresses;
	int[] examples;
	int[] isExamples;
	boolean[] displayed;
	boolean[] exists;
	
	Thread listLoader;
	
	private final static int MSG_ORIGINAL_DRAW = 1;
	private final static int MSG_DISPLAY_IMAGE = 2;
	private final static int MSG_HIDE_IMAGE = 3;
	
/***********************************************************************
 * Methods for the activity
 ***********************************************************************/
	
	@Override
    /** Called when the activity is first created. */
    public void onCreate(Bundle savedInstanceState) {
    	requestWindowFeature(Window.FEATURE_NO_TITLE);
		
    	super.onCreate(savedInstanceState);
        setContentView(R.layout.main);
        res = this.getResources();
        
        root = (LinearLayout) findViewById(R.id.root);
        header = (LinearLayout) findViewById(R.id.header);
        header.setOnClickListener(this);
    }

    @Override
    protected void onResume() {
    	super.onResume();
    	
    	// Remove all views before refresh
    	for(int i = 0; i < count; i++) {
    		root.removeViewInLayout(items[i]);
    	}
    	if(newItem != null) {
    		root.removeViewInLayout(newItem);
    	}
    	
    	// Make the visible "new dress" item
    	newItem = new DressMenuItem(this);
    	
    	newItem.getLargeText().setText(getString(R.string.new_dress));
    	newItem.getLayout().setOnClickListener(this);
    	newItem.getSmallText().setVisibility(View.GONE);
    	newItem.getCheckBox().setVisibility(View.GONE);
    	newItem.getButton().setVisibility(View.GONE);
    	newItem.getRightText().setVisibility(View.GONE);
    	newItem.getFrontImage().setVisibility(View.GONE);
    	newItem.getLayout().setFocusableInTouchMode(false);
    	
    	root.addView(newItem);
    	
    	// Start loading list items
    	listLoader = new Thread(this, "listLoader");
    	listLoader.start();
    }
    
    /**
     * Loads the list items and image files and runs on a spawned thread.
     */
    public void run() {
    	
    	MyCursor c = DDB.getDresses(this);
    	
		count = c.getCount();
		items = new DressMenuItem[count];
		dresses = new int[count];
		isExamples = new int[count];
		examples = new int[count];
		displayed = new boolean[count];
		exists = new boolean[count];
		
		// Draw the button rectangles
		int i = 0;
		while(c.moveToNext()) {
			
			//Prepare the variables
			DressMenuItem item = new DressMenuItem(this);
			int id = c.getInt(c.getColumnIndex("_id"));
			String title = c.getString(c.getColumnIndex("title"));
			
			// Set the title
			if(title.equals("")) {
				item.getLargeText().setText(R.string.default_title);
			}
			else {
				item.getLargeText().setText(title);
			}
			
			// Set the height
			item.getFrontImage().setMaxHeight(100);
			item.getLayout().setMinimumHeight(106);
			
			// Set the remaining attributes
			item.getSmallText().setText(res.getString(R.string.designer_header) + 
					c.getString(c.getColumnIndex("designer")));
			item.getRightText().setText(c.getString(c.getColumnIndex("price")));

			item.getLayout().setOnClickListener(this);
			item.getButton().setVisibility(View.GONE);
			item.getCheckBox().setVisibility(View.GONE);
			item.getLayout().setFocusableInTouchMode(false);

			// Add to arrays
			examples[i] = c.getInt(c.getColumnIndex("image"));
			isExamples[i] = c.getInt(c.getColumnIndex("example"));
			dresses[i] = id;
			items[i] = item;
			displayed[i] = false;
			exists[i] = false;
			i++;
		}
		c.close();
		
	    //Send the layout from the original thread
		Message msg = Message.obtain(handler,MSG_ORIGINAL_DRAW);
		handler.sendMessage(msg);
    
		// Update the images on buttons
		while (true) {
			
			try {
				Rect bounds = new Rect();
				root.getDrawingRect(bounds);
				
				for(i = 0; i < count; i++)
				{
					Rect toTest = new Rect();
					boolean result = items[i].getLocalVisibleRect(toTest);
					Message msgK;
					if(result && Rect.intersects(toTest, bounds))
					{
						msgK = Message.obtain(handler,MSG_DISPLAY_IMAGE,i,0);
						handler.sendMessage(msgK);
					}
					else
					{
						msgK = Message.obtain(handler,MSG_HIDE_IMAGE,i,0);
						handler.sendMessage(msgK);
					}
				}
			}
			catch(Exception ex) {
				//Do nothing
			}   
			
			try {
				Thread.sleep(500);
			} catch (InterruptedException e) {
				return;
			}
		}
    }
    
    /**
     * Handles all of the button pushes
     */
	public void onClick(View v) {
		boolean itemFlag = false;
		int index = 0;
		
		// Check if a dress is clicked
		for(int i = 0; i < count; i++) {
			// The loader may have set the new count before the new, longer array.
			if(items != null && i < items.length && items[i] != null && 
					(v == items[i] || v == items[i].getLayout())) {
				itemFlag = true;
				index = i;
			}
		}
		
		if(itemFlag) {
			
			// Open the editor
			Intent intent = new Intent(Integer.toString(dresses[index]), null, Main.this, EditDress.class);
			startActivityForResult(intent, EDIT_DRESS_CODE);
		}
		// Add a new dress
		else if(v == newItem.getLayout()) {
			
			if(DDB.countDresses(this) >= 5) {
				showDialog(0);
			}
			else {
				int newID = DDB.createDress(this);
				
				// Open the editor
				Intent intent = new Intent(Integer.toString(newID), null, Main.this, EditDress.class);
				startActivityForResult(intent, EDIT_DRESS_CODE);
			}
		}
		else {
			Intent website = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.appvendor.example"));
			startActivity(website);
		}
	}
	
	protected Dialog onCreateDialog(int id) {
		AlertDialog.Builder builder = new AlertDialog.Builder(Main.this);
		builder.setMessage(getString(R.string.too_many))
		       .setCancelable(false)
		       .setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
		    	   public void onClick(DialogInterface dialog, int id) {
		    		   return;
		    	   }
		       });
		AlertDialog alert = builder.create();
		return alert;
	}
	
	/**
	 * Handler to modify GUI from the list loader thread
	 */
	final Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			if(msg.what==MSG_ORIGINAL_DRAW){
				for(int i = 0; i < count; i++)
					root.addView(items[i]);
			}
			else if(msg.what==MSG_DISPLAY_IMAGE){
				if(displayed[msg.arg1] == false){
					try {
						if(isExamples[msg.arg1] == 0) {
							
							String root = Environment.getExternalStorageDirectory().toString();
							root += "/Android/data/com.syrilin.syrilin/files/";
							File dir = new File(root); 
							
							File saveFile = new File(dir, 
									dresses[msg.arg1] + 
									res.getString(R.string.main_image));
							if(Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())
									&& saveFile.exists()) {
								items[msg.arg1].getFrontImage().setImageBitmap(decodeFileForIcon(saveFile));	
								exists[msg.arg1] = true;
							}
							else {
								items[msg.arg1].getFrontImage().setImageDrawable(res.getDrawable(R.drawable.default_dress));
							}
						}
						else {
							items[msg.arg1].getFrontImage().setImageDrawable(res.getDrawable(examples[msg.arg1]));
						}		
						displayed[msg.arg1] = true;
					}
					catch(Exception ex) {
						try {
							items[msg.arg1].getFrontImage().setImageDrawable(res.getDrawable(R.drawable.default_dress));
						}
						catch(Exception exx) {
							//Do nothing
						}
					}
				}
			}
			else if(msg.what==MSG_HIDE_IMAGE){
				if(displayed[msg.arg1] == true){
					try {
						items[msg.arg1].getFrontImage().setImageBitmap(null);
						displayed[msg.arg1] = false;
					}
					catch(Exception ex) {
						//Do nothing
					}
				}
			}
		}
	};
	
	protected void onPause() {
		listLoader.interrupt();
		super.onPause();
	}
	
/***********************************************************************
 * Static Methods for Utilities
 ***********************************************************************/
	
	// Decodes an image from file for the list view
	// Does not protect against null files
	public static Bitmap decodeFileForIcon(File file) {
				
		return decodeFileStandard(file, 177);
	}
	
	// Decodes an image from file for the detail view to be uploaded
	// Does not protect against null files
	public static Bitmap decodeFileForWeb(File file) {
		
		return decodeFileStandard(file, 880);
	}
	
	// preserves aspect ratio
	// samples the image down by a power of two close to the MAX pixel size
	private static Bitmap decodeFileStandard(File file, int MAX) {
		
		Bitmap scaledBitmap = null;
		
		try {
						
			// Get the original bitmap
			BitmapFactory.Options options = new BitmapFactory.Options();
			
			options.inJustDecodeBounds = true;
			FileInputStream fis = new FileInputStream(file);
			BitmapFactory.decodeStream(fis, null, options);
			fis.close();
			
			//Calculate the proper size to initiate with.
			double rawScale = ((double)MAX) /
				Math.max(options.outHeight, options.outWidth);
			
			int pow = (int)Math.round(Math.log(rawScale) / Math.log(0.5));
			int maxSize = (int)Math.pow(2, pow);
			
			// Calculate the size of the image based on MAX param
			options.inJustDecodeBounds = false;
			options.inDither = false;
			options.inSampleSize = maxSize;
			options.inScaled = false;
			options.inPreferredConfig = Bitmap.Config.ARGB_8888;
			
			fis = new FileInputStream(file);
			scaledBitmap = BitmapFactory.decodeStream(fis, null, options);
			fis.close();
			
		} catch (FileNotFoundException e) {
			// Do nothing
		} catch (IOException e) {
			// Do nothing
		}
		
		return scaledBitmap;
	}
	
	/**
	 * Clean up memory allocation leaks for this activity
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		
		unbindDrawables(root);		
		
		System.gc();
	}
	
	private void unbindDrawables(View view) {
		
	    if (view.getBackground() != null) {
	    	view.getBackground().setCallback(null);
	    }
	    if (view instanceof ViewGroup) {
	        for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
	            unbindDrawables(((ViewGroup) view).getChildAt(i));
	        }
	        ((ViewGroup) view).removeAllViews();
	    }
	}
}

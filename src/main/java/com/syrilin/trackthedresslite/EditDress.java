/*
 * Edits a single dress whose row id arrives as the intent's action. onResume loads that row into
 * the text fields, tagging each EditText with its column name, and rebuilds the attribute rows
 * with menuAttribute. Text is written to DDB whenever a field loses focus, and also for the
 * focused field on any click and on pause. Attribute rows and the size button start
 * ChooseAttribute, whose result is saved in onActivityResult. A picked image is copied to external
 * storage as a JPEG on a worker thread, and handler then reloads it on the UI thread.
 */
package com.syrilin.trackthedresslite;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.io.File;
import java.io.FileOutputStream;

public class EditDress extends MyActivity implements OnClickListener, OnFocusChangeListener, Runnable
{
	EditText title;
	EditText price;
	EditText styleNumber;
	Button size;
	EditText designer;
	EditText store;
	ImageView dressImage;
	LinearLayout root;
	EditText color;
	EditText fabric;
	EditText comments;
	EditText notes;
	Button delete;
	Button save;

	Resources res;

	/**
	 * Set in onActivityResult and read by run on the fileCopier thread.
	 */
	Uri uri;
	Thread fileCopier;

	/**
	 * Id of the dress being edited; every DDB write below uses it, and a negative value makes
	 * onResume load nothing.
	 */
	int newID;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		// Window features must be requested before any content view is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.edit_dress);
		res = getResources();

		title = (EditText)findViewById(R.id.title);
		price = (EditText)findViewById(R.id.price);
		styleNumber = (EditText)findViewById(R.id.styleNumber);
		size = (Button)findViewById(R.id.size);
		designer = (EditText)findViewById(R.id.designer);
		store = (EditText)findViewById(R.id.store);
		dressImage = (ImageView)findViewById(R.id.dressImage);
		root = (LinearLayout)findViewById(R.id.root);
		color = (EditText)findViewById(R.id.color);
		fabric = (EditText)findViewById(R.id.fabric);
		comments = (EditText)findViewById(R.id.comments);
		notes = (EditText)findViewById(R.id.notes);
		delete = (Button)findViewById(R.id.delete);
		save = (Button)findViewById(R.id.save);
		
		title.setOnFocusChangeListener(this);
		dressImage.setOnClickListener(this);
		price.setOnFocusChangeListener(this);
		styleNumber.setOnFocusChangeListener(this);
		designer.setOnFocusChangeListener(this);
		store.setOnFocusChangeListener(this);
		size.setOnClickListener(this);
		delete.setOnClickListener(this);
		save.setOnClickListener(this);
		color.setOnFocusChangeListener(this);
		fabric.setOnFocusChangeListener(this);
		comments.setOnFocusChangeListener(this);
		notes.setOnFocusChangeListener(this);
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		
		InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
		// Hides the soft keyboard each time the screen resumes.
		imm.hideSoftInputFromWindow(title.getApplicationWindowToken(), 0);
		
		// Integer.parseInt throws if the action is null or not numeric.
		newID = Integer.parseInt(this.getIntent().getAction());
		if(newID >= 0)
		{
			Cursor c = DDB.getDress(this, newID);
			c.moveToFirst();
			title.setText(c.getString(c.getColumnIndex("title")));
			// Each EditText's tag holds its column name, which onFocusChange and
			// saveTextAttributes pass to DDB as the column to write.
			title.setTag("title");
			
			try
			{
				// Rows with example 0 use the user's file, named newID followed by the main_image
				// string; other rows use the resource id in the image column. Any exception falls
				// back to the default picture.
				if(c.getInt(c.getColumnIndex("example")) == 0)
				{
					String baseName = Environment.getExternalStorageDirectory().toString() + "/Android/data/com.syrilin.syrilin/files/";
					File file = new File(baseName, newID + res.getString(R.string.main_image));
					if(Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()) && file.exists())
					{
						dressImage.setImageBitmap(Main.decodeFileForWeb(file));
					}
					else
						dressImage.setImageDrawable(res.getDrawable(R.drawable.default_dress));
				}
				else
					dressImage.setImageDrawable(res.getDrawable(c.getInt(c.getColumnIndex("image"))));
			}
			catch(Exception e) { dressImage.setImageDrawable(res.getDrawable(R.drawable.default_dress)); }
			dressImage.setFocusableInTouchMode(false);
			
			price.setText(c.getString(c.getColumnIndex("price")));
			price.setTag("price");
			
			styleNumber.setText(c.getString(c.getColumnIndex("number")));
			styleNumber.setTag("number");
			
			// The size id is kept in the tag as text; for example, size 3 gives the tag "3" and
			// the label from getAttributeText("size", 3), and onClick reads the tag back as the
			// current choice.
			size.setTag(Integer.toString(c.getInt(c.getColumnIndex("size"))));
			size.setText(DDB.getAttributeText(this, "size", Integer.parseInt((String)size.getTag())));
			size.setFocusableInTouchMode(false);
			
			designer.setText(c.getString(c.getColumnIndex("designer")));
			designer.setTag("designer");
			
			store.setText(c.getString(c.getColumnIndex("store")));
			store.setTag("store");
			
			fabric.setText(c.getString(c.getColumnIndex("fabric")));
			fabric.setTag("fabric");
			
			color.setText(c.getString(c.getColumnIndex("color")));
			color.setTag("color");
			
			comments.setText(c.getString(c.getColumnIndex("comments")));
			comments.setTag("comments");
			
			notes.setText(c.getString(c.getColumnIndex("notes")));
			notes.setTag("notes");
			
			// Clears the rows from any earlier resume before adding fresh ones.
			root.removeAllViews();
			// Each row is tagged with its table name, and its small text is tagged with the
			// currently chosen id.
			root.addView(menuAttribute(c.getInt(c.getColumnIndex("style")), "style", res.getString(R.string.style)));
			root.addView(menuAttribute(c.getInt(c.getColumnIndex("neckline")), "neckline", res.getString(R.string.neckline)));
			root.addView(menuAttribute(c.getInt(c.getColumnIndex("sleeves")), "sleeves", res.getString(R.string.sleeve_type)));
			root.addView(menuAttribute(c.getInt(c.getColumnIndex("bodice")), "bodice", res.getString(R.string.bodice)));
			root.addView(menuAttribute(c.getInt(c.getColumnIndex("waist")), "waist", res.getString(R.string.waist)));
			root.addView(menuAttribute(c.getInt(c.getColumnIndex("skirt")), "skirt", res.getString(R.string.skirt)));
			root.addView(menuAttribute(c.getInt(c.getColumnIndex("length")), "length", res.getString(R.string.length)));
			root.addView(menuAttribute(c.getInt(c.getColumnIndex("train")), "train", res.getString(R.string.train)));
			root.addView(menuAttribute(c.getInt(c.getColumnIndex("tear")), "tear", res.getString(R.string.tear_factor)));			
			
			delete.setEnabled(true);
			c.close();
		}
	}

	@Override
	protected void onPause()
	{
		// Writes the field that still holds focus, since onFocusChange only saves on focus loss.
		saveTextAttributes();
		super.onPause();
	}

	public void onClick(View v)
	{
		// Saves the focused field before the click possibly opens another activity or finishes
		// this one.
		saveTextAttributes();

		if(v.getId() == save.getId())
			save();
		else if(v.getId() == delete.getId())
			showDialog(0);
		else if(v.getId() == size.getId())
		{
			// The action names the table; ChooseAttribute reads it as its table and echoes it back
			// in the result.
			Intent myIntent = new Intent("size", null, this, ChooseAttribute.class);
			// Size and the other attributes share CHOOSE_ATTRIBUTE_CODE. The result's action names
			// the table.
			myIntent.putExtra(res.getString(R.string.selected), Integer.parseInt((String)v.getTag()));
			startActivityForResult(myIntent, Main.CHOOSE_ATTRIBUTE_CODE);		
		}
		else if(v.getId() == dressImage.getId())
		{
			Intent intent = new Intent();
		    intent.setType("image/*");
		    intent.setAction(Intent.ACTION_GET_CONTENT);
		    startActivityForResult(Intent.createChooser(intent, "Select Picture"), Main.SELECT_IMAGE_CODE);
		}
		else
		{
			// Any other click comes from an attribute row's menu layout, whose parent's parent
			// must be the DressMenuItem for this cast to succeed.
			DressMenuItem clicked = (DressMenuItem)v.getParent().getParent();
			Intent myIntent = new Intent((String)clicked.getTag(), null, this, ChooseAttribute.class);
			// Passes the row's current id so ChooseAttribute can check the matching entry.
			myIntent.putExtra(res.getString(R.string.selected), Integer.parseInt((String)clicked.getSmallText().getTag()));
			startActivityForResult(myIntent, Main.CHOOSE_ATTRIBUTE_CODE);
		}
	}
	
	public void onFocusChange(View v, boolean hasFocus)
	{
		if(!hasFocus)
		{
			// Only EditTexts register this listener, so the cast holds; the tag names the column.
			DDB.saveAttributeText(this, newID, (String)v.getTag(), ((EditText)v).getText().toString());
		}
	}

	private void saveTextAttributes()
	{
		// At most one field can hold focus, so this chain writes that field alone.
		if(title.hasFocus())
			DDB.saveAttributeText(this, newID, (String)title.getTag(), title.getText().toString());
		else if(price.hasFocus())
			DDB.saveAttributeText(this, newID, (String)price.getTag(), price.getText().toString());
		else if(styleNumber.hasFocus())
			DDB.saveAttributeText(this, newID, (String)styleNumber.getTag(), styleNumber.getText().toString());
		else if(designer.hasFocus())
			DDB.saveAttributeText(this, newID, (String)designer.getTag(), designer.getText().toString());
		else if(store.hasFocus())
			DDB.saveAttributeText(this, newID, (String)store.getTag(), store.getText().toString());
		else if(color.hasFocus())
			DDB.saveAttributeText(this, newID, (String)color.getTag(), color.getText().toString());
		else if(fabric.hasFocus())
			DDB.saveAttributeText(this, newID, (String)fabric.getTag(), fabric.getText().toString());
		else if(comments.hasFocus())
			DDB.saveAttributeText(this, newID, (String)comments.getTag(), comments.getText().toString());
		else if(notes.hasFocus())
			DDB.saveAttributeText(this, newID, (String)notes.getTag(), notes.getText().toString());
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		if(resultCode == RESULT_OK)
		{
			// The result's action is the table name and its "selected" extra is the chosen id, or
			// -1 if missing.
			if(requestCode == Main.CHOOSE_ATTRIBUTE_CODE)
				DDB.saveAttributeChoice(this, newID, data.getAction(), data.getIntExtra("selected", -1));
			else if(requestCode == Main.SELECT_IMAGE_CODE)
			{
				uri = data.getData();
				
				// Decoding and writing the image run off the UI thread.
				fileCopier = new Thread(this, "fileCopier");
				fileCopier.start();
			}
		}
	}
	
	/**
	 * Resolves the content uri to a file path through the MediaStore DATA column, decodes it with
	 * Main.decodeFileForWeb, writes it as a quality-80 JPEG named newID plus main_image, records
	 * ".jpg" for the dress, then notifies handler. Any exception is swallowed, so handler is not
	 * notified and the picture stays as it was.
	 */
	public void run()
	{
		try
		{	
			String[] proj = { MediaStore.Images.Media.DATA };
		    Cursor cursor = managedQuery(uri, proj, null, null, null);
		    int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
		    cursor.moveToFirst();
		    String path = cursor.getString(column_index);
		    cursor.close();
		    
			File inputFile = new File(path);
			Bitmap bitmap = Main.decodeFileForWeb(inputFile);
			
			if(Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()))
			{
				String baseName = Environment.getExternalStorageDirectory().toString() + "/Android/data/com.syrilin.syrilin/files/";
				File newDir = new File(baseName);
				// Creates the folder on first use; it does nothing if the folder already exists.
				newDir.mkdirs();
				File outputFile = new File(baseName, newID + res.getString(R.string.main_image));
				FileOutputStream fos = new FileOutputStream(outputFile);
				// The finally block closes the stream even if compress throws.
				try {
					bitmap.compress(Bitmap.CompressFormat.JPEG, 80, fos);
				} finally {
					fos.close();
				}
				
				DDB.saveImageExtension(this, newID, ".jpg");
			}

			// The UI is updated through handler because views may only be changed on the thread
			// that created them.
			handler.sendEmptyMessage(0);
		}
		catch(Exception e) {}
	}
	
	/**
	 * Created in a field initializer, so it binds to the looper of the thread that constructs the
	 * activity, and its messages run there.
	 */
	final Handler handler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			try
			{
				String baseName = Environment.getExternalStorageDirectory().toString() + "/Android/data/com.syrilin.syrilin/files/";
				File file = new File(baseName, newID + res.getString(R.string.main_image));
				if(Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()) && file.exists())
				{
					dressImage.setImageBitmap(Main.decodeFileForWeb(file));
				}
				else
					dressImage.setImageDrawable(res.getDrawable(R.drawable.default_dress));
				
			}
			catch(Exception e) { dressImage.setImageDrawable(res.getDrawable(R.drawable.default_dress)); }
		}
	};
	
	/**
	 * Builds one attribute row showing the label defaultText. For an id above 0, the chosen
	 * value's text is shown beneath it; otherwise, for example with id 0, that text is hidden. The
	 * id is still stored as the tag ("0") so that onClick can pass it on. A failed image lookup
	 * leaves the front image null.
	 */
	private DressMenuItem menuAttribute(int id, String table, String defaultText)
	{
		DressMenuItem item = new DressMenuItem(this);
		item.setTag(table);
		item.getLayout().setOnClickListener(this);
		item.getLayout().setFocusableInTouchMode(false);

		item.getLargeText().setText(defaultText);

		if(id > 0) item.getSmallText().setText(DDB.getAttributeText(this, table, id));
		else item.getSmallText().setVisibility(View.GONE);
		item.getSmallText().setTag(Integer.toString(id));

		Drawable frontImage = null;
		try
		{
			int resource = DDB.getAttributeImage(this, table, id);
			frontImage = getResources().getDrawable(resource);
		}
		catch(Exception e) {}
		item.getFrontImage().setImageDrawable(frontImage);

		item.getRightText().setVisibility(View.GONE);
		item.getCheckBox().setVisibility(View.GONE);
		item.getButton().setVisibility(View.GONE);

		return item;
	}
	
	@Override
	protected Dialog onCreateDialog(int id)
	{
		// One confirmation dialog serves every id; onClick opens it with showDialog(0).
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(getString(R.string.confirmation)).setCancelable(false).setPositiveButton(getString(R.string.delete),
		new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface dialog, int id)
			{
				delete();
			}
		}).setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface dialog, int id)
			{
				dialog.cancel();
			}
		});
		AlertDialog alert = builder.create();
		return alert;
	}
	
	/**
	 * Deletes the row, then its image file, and returns RESULT_OK. If anything throws, it finishes
	 * without setting a result, so the caller gets RESULT_CANCELED.
	 */
	private void delete()
	{
		try
		{
			DDB.deleteDress(this, newID);
			String baseName = Environment.getExternalStorageDirectory().toString() + "/Android/data/com.syrilin.syrilin/files/";
			File file = new File(baseName, newID + res.getString(R.string.main_image));
			if(Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()) && file.exists())
			{
				file.delete();
			}
			
			Intent toReturn = new Intent();
			setResult(Activity.RESULT_OK,toReturn);
			finish();			
		}
		catch(Exception e)
		{
			finish();
		}
	}
	
	/**
	 * Edits are already written to DDB as they happen, so saving only reports RESULT_OK and
	 * closes.
	 */
	private void save()
	{
		Intent toReturn = new Intent();
		setResult(Activity.RESULT_OK,toReturn);
		finish();
	}
	
	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		unbindDrawables(root);
	    System.gc();
	}
	
	/**
	 * Detaches background callbacks through the view tree depth-first, then empties each group
	 * after its children are visited.
	 */
	private void unbindDrawables(View view)
    {
        if (view.getBackground() != null) view.getBackground().setCallback(null);
        if (view instanceof ViewGroup) 
        {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) unbindDrawables(((ViewGroup) view).getChildAt(i));
            ((ViewGroup) view).removeAllViews();
        }
    }
}

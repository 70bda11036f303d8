/*
 * Shows a pick list of rows from one attribute table, named by the launching intent's action, with
 * the currently selected id checked, and returns the id of the row the user taps. onCreate reads
 * the table and the selected id. onResume clears any earlier rows and rebuilds the list from
 * DDB.getAttributes, keeping ids and items as parallel arrays indexed by cursor position. onClick
 * maps the clicked view back to an index and finishes with an intent whose action is the table
 * name and whose "selected" extra is that id. A result from a child activity sets toFocus, which
 * the next onResume uses to focus that row.
 */
package com.syrilin.trackthedresslite;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;

public class ChooseAttribute extends MyActivity implements OnClickListener
{
	LinearLayout root;

	/**
	 * items[i] is the row showing the record whose _id is ids[i]; count is the length of both
	 * arrays.
	 */
	DressMenuItem[] items;
	DressMenuItem newItem = null;
	int count = 0;

	String table = "";

	int[] ids;

	int selectedAttribute = -1;
	int toFocus = -1;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.menu_page_root);
		root = (LinearLayout)findViewById(R.id.root);		
		table = this.getIntent().getAction();
		// Defaults to -1 when the extra is absent, which matches no row, so no box is checked.
		selectedAttribute = this.getIntent().getExtras().getInt("selected", -1);
		toFocus = selectedAttribute;
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		
		int i;
		// Removes the rows added by the previous resume so that returning here does not duplicate
		// them; count still holds the old length at this point.
		for(i=0; i < count; ++i)
			root.removeViewInLayout(items[i]);
		if(newItem != null) root.removeViewInLayout(newItem);

		newItem = new DressMenuItem(this);			
		newItem.getLargeText().setText(getString(R.string.new_type));
		newItem.getLayout().setOnClickListener(this);
		newItem.getSmallText().setVisibility(View.GONE);
		newItem.getCheckBox().setVisibility(View.GONE);
		newItem.getButton().setVisibility(View.GONE);
		newItem.getRightText().setVisibility(View.GONE);
		newItem.getFrontImage().setVisibility(View.GONE);
		newItem.getLayout().setFocusableInTouchMode(false);
		
		root.addView(newItem);
		
		Cursor c = DDB.getAttributes(this, table);
		count = c.getCount();
		ids = new int[count];
		items = new DressMenuItem[count];

		i=0;
		while(c.moveToNext())
		{
			ids[i] = c.getInt(c.getColumnIndex("_id"));
			DressMenuItem item = new DressMenuItem(this);
			item.getLargeText().setText(c.getString(c.getColumnIndex("size")));
			int image = c.getInt(c.getColumnIndex("image"));
			Drawable myImage = null;
			// A resource id that names no drawable, such as 0, throws; the catch leaves the image
			// null so the row shows none.
			try { myImage = getResources().getDrawable(image); } catch(Exception e) {}
			item.getFrontImage().setImageDrawable(myImage);
			
			if(table.equals("train"))
			{
				// With widths of 0, each view's share comes from its weight; if all three sit in
				// one row, the image gets 55 of 105 parts.
				LinearLayout.LayoutParams frontParams = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.FILL_PARENT, 55);
				item.getFrontImage().setLayoutParams(frontParams);
				LinearLayout.LayoutParams contentParams = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.FILL_PARENT, 35);
				item.getSettingsContent().setLayoutParams(contentParams);
				LinearLayout.LayoutParams itemParams = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.FILL_PARENT, 15);
				item.getSettingsItem().setLayoutParams(itemParams);
			}

			item.getLayout().setOnClickListener(this);
			item.getSmallText().setVisibility(View.GONE);
			item.getRightText().setVisibility(View.GONE);
			item.getCheckBox().setOnClickListener(this);
			// Rows whose editable column is 0 hide their button.
			if(c.getInt(c.getColumnIndex("editable")) == 0) item.getButton().setVisibility(View.GONE);
			else item.getButton().setOnClickListener(this);

			if(selectedAttribute == ids[i])
				item.getCheckBox().setChecked(true);

			// Only the row matching toFocus requests focus; the others are kept unfocusable in
			// touch mode so a tap selects rather than focuses.
			if(toFocus >= 0 && toFocus == ids[i]) item.getLayout().requestFocus();
			else item.getLayout().setFocusableInTouchMode(false);

			root.addView(item);
			items[i] = item;
			++i;	
		}
		c.close();
	}

	public void onClick(View v)
	{
		boolean itemFlag = false;
		int index = 0;
		int i;

		// Only a row's own item, layout or checkbox matches here; any other view leaves itemFlag
		// false and the activity stays open.
		for(i=0;i<count; ++i)
		{
			if(v==items[i] || v==items[i].getLayout() || v==items[i].getCheckBox())
			{
				index = i;
				itemFlag = true;
			}
		}

		if(itemFlag)
		{
			Intent toReturn = new Intent(table);
			toReturn.putExtra("selected", ids[index]);
			setResult(Activity.RESULT_OK,toReturn);
			finish();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		if(resultCode == RESULT_OK)
		{
			// The child's action carries an id as text; this runs before onResume, which then
			// focuses that row.
			toFocus = Integer.parseInt(data.getAction());
		}
	}
	
	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		unbindDrawables(root);
	    System.gc();
	}
	
	/**
	 * Walks the tree depth-first, detaching each background's callback, then empties every group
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

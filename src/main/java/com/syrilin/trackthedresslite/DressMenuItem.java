/*
 * Builds one list row by inflating the menu_item layout into itself and exposes its child views
 * through getters that callers use to fill, hide or wire up the parts. Each getter looks its view
 * up by id on every call. The row's inner menu layout is the only view with a focus listener,
 * which swaps its background to show focus.
 */
package com.syrilin.trackthedresslite;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnFocusChangeListener;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

public class DressMenuItem extends LinearLayout implements OnFocusChangeListener
{	
	LinearLayout menu;

	public DressMenuItem(Context context)
	{
		super(context);
		LayoutInflater li = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Passing true attaches the inflated layout to this view, so findViewById below can reach
		// its children.
		li.inflate(R.layout.menu_item, this, true);
		menu = (LinearLayout)findViewById(R.id.menu);
		menu.setOnFocusChangeListener(this);
	}

	public LinearLayout getLayout()
	{
		return menu;
	}

	public LinearLayout getSettingsContent()
	{
		return (LinearLayout)findViewById(R.id.settingsContent);
	}

	public LinearLayout getSettingsItem()
	{
		return (LinearLayout)findViewById(R.id.settingsItem);
	}

	public ImageView getFrontImage()
	{
		return (ImageView)findViewById(R.id.frontImage);
	}

	public TextView getLargeText()
	{
		return (TextView)findViewById(R.id.largeText);
	}

	public TextView getSmallText()
	{
		return (TextView)findViewById(R.id.smallText);
	}

	public Button getButton()
	{
		return (Button)findViewById(R.id.button);
	}

	public CheckBox getCheckBox()
	{
		return (CheckBox)findViewById(R.id.box);
	}

	public TextView getRightText()
	{
		return (TextView)findViewById(R.id.rightText);
	}

	/**
	 * On gaining focus, the menu gets the gradient background; on losing it, an empty
	 * ColorDrawable, which is transparent.
	 */
	public void onFocusChange(View v, boolean hasFocus)
	{
		Resources res = getResources();
		if(hasFocus)
		{
			v.setBackgroundDrawable(res.getDrawable(R.drawable.menu_gradient));
			// Padding is set after the background because assigning a background can replace the
			// view's padding.
			v.setPadding(5,5,5,5);
		}
		else
		{
			v.setBackgroundDrawable(new ColorDrawable());
		}
	}
}

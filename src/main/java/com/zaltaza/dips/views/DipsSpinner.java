/*
 * A spinner that tells an optional listener about each click the superclass reports as handled.
 * Every constructor only forwards its arguments to AppCompatSpinner.
 */
package com.zaltaza.dips.views;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.support.v7.widget.AppCompatSpinner;
import android.util.AttributeSet;

@SuppressLint("NewApi")
public class DipsSpinner extends AppCompatSpinner
{

	public DipsSpinner (final Context context) 
	{
		super (context);
	}

	public DipsSpinner(final Context context, final int mode)
	{
		super (context, mode);
	}

	public DipsSpinner(final Context context, final AttributeSet attrs)
	{
		super (context, attrs);
	}

	public DipsSpinner(final Context context, final AttributeSet attrs, final int defStyle)
	{
		super (context, attrs, defStyle);
	}

	public DipsSpinner(final Context context, final AttributeSet attrs, final int defStyleAttr, final int mode)
	{
		super (context, attrs, defStyleAttr,mode);
	}

	public DipsSpinner(final Context context, final AttributeSet attrs, final int defStyleAttr, final int mode, final Resources.Theme popupTheme)
	{
		super (context, attrs, defStyleAttr,mode, popupTheme);
	}
	/**
	 * Stays null until setListener is called; while it is null, clicks trigger no callback.
	 */
	private VibrateListener listener;
	public final void setListener(final VibrateListener listener)
	{
		this.listener=listener;
	}
	@Override
	public boolean performClick()
	{
		boolean result = super.performClick();
		// The callback fires only when the superclass handled the click, and the result is
		// returned unchanged either way.
		if(result && listener != null)
		{
			listener.onVibrate();
		}
		return result;
	}

}

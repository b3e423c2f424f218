package com.zaltaza.dips.views;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.GradientDrawable;
import android.text.method.ScrollingMovementMethod;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import com.zaltaza.dips.R;

import java.util.ArrayList;

/**
 * UI control for multiple buttons in a horizontal button strip
 */


public class ButtonsLayout extends LinearLayout implements View.OnClickListener
{
	private ButtonClickListener	listener;
	private int					buttonCount	= 0;
	private LinearLayout		buttonRow;
	public ButtonsLayout(Context context)
	{
		this(context, null);
	}

	public ButtonsLayout(Context context, AttributeSet attrSet)
	{
		// Pixel sizes are given in dp and rounded: 5 dp at density 2 gives (int) 10.5, which is 10
		// px.
		super(context, attrSet);
		final float density = context.getResources().getDisplayMetrics().density;
		// Padding on background
		setPadding((int) (5 * density + 0.5f),
		           (int) (5 * density + 0.5f),
		           (int) (5 * density + 0.5f),
		           (int) (5 * density + 0.5f));
		setGravity(Gravity.CENTER);
		buttonRow = new LinearLayout(context);
		buttonRow.setOrientation(LinearLayout.HORIZONTAL);
		buttonRow.setGravity(Gravity.CENTER);
		// Rounded bg for whole button strip
		final GradientDrawable shape;
		shape = (GradientDrawable) getResources().getDrawable(R.drawable.rounded);
		shape.setCornerRadius((int) ((10 * density + 0.5f)));
		shape.setStroke(1, 0);
		buttonRow.setBackgroundDrawable(shape);
		// no Padding on buttonRow
		buttonRow.setPadding(0, 0, 0, 0);
		// The strip height is fixed at 45 dp; the width fills the parent.
		addView(buttonRow, new LayoutParams(LayoutParams.MATCH_PARENT, (int) (45 * density + 0.5f)));
	}

	/**
	 * attach the given buttons to the layout
	 */
	private void installButtons(ArrayList buttons)
	{
		// Remove any old buttons, make room for new
		buttonRow.removeAllViews();
		int i = 0;
		// Lay out all buttons in order
		for (Object b : buttons)
		{
			Button thisButton = ((Button) b);
			// Get this button
			if (thisButton.getParent() != null)
				((ViewGroup) thisButton.getParent()).removeView(thisButton);
			// set button ID to position
			thisButton.setId(i);
			// Respond to clicks on the button
			thisButton.setOnClickListener(this);
			// Scroll the label if its too big for the button
			thisButton.setMovementMethod(ScrollingMovementMethod.getInstance());
			// layout width = fill_parent, height = fill parent, weight=1
			LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, 1);
			if (i < buttons.size() - 1)
			{ // Separation for all buttons except the last
				// A 1 px right margin lets the strip background show through as a divider.
				lp.setMargins(0, 0, 1, 0);
			}
			buttonRow.addView(thisButton, lp);
			i++;
		}
		buttonCount = buttons.size();
	}

	public final int getButtonCount()
	{
		return buttonCount;
	}

	public final Button getButton(int id)
	{
		// Returns null when id is outside 0 to getButtonCount() - 1.
		return (Button) buttonRow.getChildAt(id);
	}

	public final void setListener(ButtonClickListener listener)
	{
		this.listener = listener;
	}

	/**
	 * tags must have at least as many entries as labels, and tags[pos] belongs to labels[pos]. Any
	 * existing buttons are replaced.
	 */
	public final void setLabels(String[] labels, Object[] tags)
	{
		final ArrayList buttons = new ArrayList();
		int pos = 0;
		for (String label : labels)
		{
			Button b = ((Button)LayoutInflater.from(getContext()).inflate(R.layout.button_buttonsview, buttonRow, false));
			b.setText(label);
			// Background choice: a single button gets the fully rounded background; otherwise the
			// first and last get their outer corners rounded.
			if(labels.length == 1)
			{
				b.setBackgroundResource(R.drawable.button_dark);
			}
			else if(pos==0)
			{
				b.setBackgroundResource(R.drawable.button_left_round);
			}
			else if (pos == labels.length-1)
			{
				b.setBackgroundResource(R.drawable.button_right_round);
			}
			else
			{
				b.setBackgroundResource(R.drawable.button_no_round);
			}
			b.setTag(tags[pos]);
			buttons.add(b);
			pos++;
		}
		installButtons(buttons);
	}

	@Override
	public void onClick(View v)
	{
		if (listener != null && v instanceof Button)
		{
			listener.onButtonClick((Button) v);
		}
	}

	@Override
	protected void onFocusChanged(final boolean gainFocus, final int direction, final Rect previouslyFocusedRect)
	{
		super.onFocusChanged(gainFocus, direction, previouslyFocusedRect);
		// Make sure the first button has focus
		if (gainFocus && buttonRow.getChildCount() > 0)
			getButton(0).requestFocus();
	}
}

/*
 * Keeps RadioButtons at any depth mutually exclusive. After inflation every nested button gets one
 * shared listener, and checkedId records the single checked button. A user tap unchecks the
 * previous button and reports the new id, and check() does the same from code.
 * protectFromCheckedChange stops the group's own setChecked calls from re-entering the listener.
 */
package com.zaltaza.dips.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;

/**
 * A radio group whose RadioButtons may sit in nested rows (a grid), not only as direct children.
 * At most one of them is checked.
 */
public class GridRadioGroup extends LinearLayout {

	private int checkedId = View.NO_ID;
	private boolean protectFromCheckedChange;
	private OnGridCheckedChangeListener listener;
	/**
	 * Reacts only when a button becomes checked from outside the group, never to unchecks or to
	 * the group's own setChecked calls.
	 */
	private final CompoundButton.OnCheckedChangeListener childListener = new CompoundButton.OnCheckedChangeListener() {
		@Override
		public void onCheckedChanged(CompoundButton button, boolean isChecked) {
			if (!protectFromCheckedChange && isChecked) {
				setChecked(checkedId, false);
				setCheckedId(button.getId());
			}
		}
	};

	public GridRadioGroup(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		attachButtons(this);
	}

	private void attachButtons(ViewGroup group) {
		for (int i = 0; i < group.getChildCount(); i++) {
			View child = group.getChildAt(i);
			if (child instanceof RadioButton) {
				RadioButton button = (RadioButton) child;
				if (button.isChecked()) {
					// If the layout marks several buttons as checked, each later one unchecks the
					// one before, so the last one wins.
					setChecked(checkedId, false);
					// Set directly, so the initial state is never reported to the listener.
					checkedId = button.getId();
				}
				button.setOnCheckedChangeListener(childListener);
			} else if (child instanceof ViewGroup) {
				attachButtons((ViewGroup) child);
			}
		}
	}

	public void check(int id) {
		// Checking the current id again does nothing. NO_ID always goes through: it clears the
		// check and reports NO_ID.
		if (id != View.NO_ID && id == checkedId) {
			return;
		}
		setChecked(checkedId, false);
		setChecked(id, true);
		setCheckedId(id);
	}

	public void setOnCheckedChangeListener(OnGridCheckedChangeListener listener) {
		this.listener = listener;
	}

	private void setCheckedId(int id) {
		checkedId = id;
		if (listener != null) {
			listener.onCheckedChanged(this, id);
		}
	}

	private void setChecked(int id, boolean checked) {
		// NO_ID, or an id that names no RadioButton under this group, is ignored.
		View view = id == View.NO_ID ? null : findViewById(id);
		if (view instanceof RadioButton) {
			protectFromCheckedChange = true;
			((RadioButton) view).setChecked(checked);
			protectFromCheckedChange = false;
		}
	}

	/**
	 * Children get the group's own params, so a missing width or height falls back to a default
	 * instead of throwing.
	 */
	@Override
	public LinearLayout.LayoutParams generateLayoutParams(AttributeSet attrs) {
		return new LayoutParams(getContext(), attrs);
	}

	/**
	 * Layout params whose width and height default to wrap_content (-2) when not given.
	 */
	public static class LayoutParams extends LinearLayout.LayoutParams
	{
	  public LayoutParams()
	  {
	    super(WRAP_CONTENT, WRAP_CONTENT);
	  }

	  public LayoutParams(Context context, AttributeSet attrs)
	  {
	    super(context, attrs);
	  }

	  @Override
	  protected void setBaseAttributes(TypedArray a, int widthAttr, int heightAttr)
	  {
	    // Missing layout_width or layout_height falls back to wrap_content instead of failing during
	    // inflation.
	    if (a.hasValue(widthAttr))
	    {
	      this.width = a.getLayoutDimension(widthAttr, "layout_width");
	    }
	    else
	    {
	      this.width = WRAP_CONTENT;
	    }
	    if (a.hasValue(heightAttr))
	      this.height = a.getLayoutDimension(heightAttr, "layout_height");
	    else
	      this.height = WRAP_CONTENT;
	  }
	}
}

package com.zaltaza.dips.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * Layout params whose width and height default to wrap_content (-2) when not given.
 */
public class GridRadioGroup$LayoutParams extends LinearLayout.LayoutParams
{
  public GridRadioGroup$LayoutParams()
  {
    super(-2, -2);
  }

  public GridRadioGroup$LayoutParams(Context context, AttributeSet attrs)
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
      this.width = -2;
    }
    if (a.hasValue(heightAttr))
      this.height = a.getLayoutDimension(heightAttr, "layout_height");
    else
      this.height = -2;
  }
}

/*
 * Describes a named slider parameter whose range is either fixed at construction or stored per
 * name in SharedPreferences. An instance built with a range writes it through save. An instance
 * built with only the name reads it back through loadRange, defaulting to 0 to 100 when nothing
 * was saved. clearRange removes the stored range.
 */
package com.zaltaza.dips.logging;

import android.content.Context;
import android.content.SharedPreferences;

public final class SliderSettings extends ParameterDefinition {

	
	private String name;	
	private Integer min, max;
	
	public SliderSettings(String name) {
		this.name = name;
	}
	
	public SliderSettings(String name, int min, int max) {
		this.name = name;
		this.min = min;
		this.max = max;
	}
	

	@Override
	public final String getUnit(){
		return "slider";
	}
	
	public final void save(Context context){
		// Only fixed ranges are saved; for a name-only instance this does nothing.
		if (min != null){
			SharedPreferences sp = context.getSharedPreferences("CustomSliderSettings_" + name, Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = sp.edit();
			editor.putInt("min", min);
			editor.putInt("max",max);
			editor.commit();
		} 
	}
	
    @Override
    public final String getLabel(){
		return name;
	}
	
	public final int[] loadRange(Context context){
		
		if (min == null){
			SharedPreferences sp = context.getSharedPreferences("CustomSliderSettings_" + name, Context.MODE_PRIVATE);
			return new int[]{sp.getInt("min", 0),sp.getInt("max", 100)};
		} else {		
			return new int[]{min,max};
		}
	}
	
	public final void clearRange(Context context){
		SharedPreferences sp = context.getSharedPreferences("CustomSliderSettings_" + name, Context.MODE_PRIVATE);
		sp.edit().clear().commit();
	}
}

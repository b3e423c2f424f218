/*
 * Describes a named free-text parameter whose unit is reported as text.
 */
package com.zaltaza.dips.logging;

public final class TextSettings extends ParameterDefinition {

	
	private String name;	
	
	public TextSettings(String name) {
		this.name = name;
	}
	

	@Override
	public final String getUnit(){
		return "text";
	}
	
	@Override
	public final String getLabel(){
		return name;
	}
}

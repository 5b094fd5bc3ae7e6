/*
 * Holds one toolbar navigation direction, UP or DOWN, fixed at construction with no setter.
 */
package com.mivitra.taxidriver.client.core.app.event;

public class ToolBarNavigationEvent {

	public static final int UP    = 0;
	public static final int DOWN  = 1;

	private int action;

	public ToolBarNavigationEvent(int action){
		this.action = action;
	}

	public int getAction(){
		return this.action;
	}




}

/*
 * Holds one int that the poster sets before posting and subscribers read; it is 0 until set.
 */
package com.dalvetra.utility;

/**
 * EventBus event posted when the locally stored chat lists changed. Event type 1 is the matched
 * users list, event type 2 the ice-breaker list.
 */
public class MyEvent {

	private int eventtype;

	public int getEventtype() {
		return eventtype;
	}

	public void setEventtype(int eventtype) {
		this.eventtype = eventtype;
	}
}

/*
 * Wraps a given State and overrides lastPage to do nothing.
 */
package com.brivonia;

public class ContactMenuState extends State {
	public ContactMenuState(State state) {
		super(state);
	}

	@Override
	public void lastPage() {
	}
}

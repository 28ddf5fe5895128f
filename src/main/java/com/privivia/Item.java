/*
 * Holds an immutable label and icon resource id; toString returns the label, so a list adapter
 * shows that text for the entry.
 */
package com.privivia;

/**
 * One entry of DetailActivity's share list: the label that the ArrayAdapter shows and the icon
 * drawn beside it.
 */
public class Item {
	public final String text;
	public final int icon;

	public Item(String text, int icon) {
		this.text = text;
		this.icon = icon;
	}

	@Override
	public String toString() {
		return text;
	}
}

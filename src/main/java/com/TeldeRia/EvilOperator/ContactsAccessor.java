/*
 * Lets callers query phone contacts and read each row's number, label and column names without
 * knowing the store behind them.
 */
package com.TeldeRia.EvilOperator;

import android.database.Cursor;

public interface ContactsAccessor {
	public Cursor getCursor();
	public Cursor getCursor(String s);
	public String getNameColumn();
	public String getPhoneNumber(int position, Cursor cursor);
	public String getPhoneLabel(Cursor cursor);
	public String getNumberColumn();
}

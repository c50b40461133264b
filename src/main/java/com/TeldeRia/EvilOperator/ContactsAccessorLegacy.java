/*
 * Reads phone entries straight from the older contacts provider through the activity's managed
 * queries, sorted by name case-insensitively. Both cursor methods ask for the same five columns;
 * the one that takes text keeps only names containing it. getPhoneNumber reads the number-key
 * column, reverses it, then strips a leading '+' and the leading '1' of an eleven-digit result.
 */
package com.TeldeRia.EvilOperator;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.provider.Contacts;

public class ContactsAccessorLegacy implements ContactsAccessor {
	Context context;
	public ContactsAccessorLegacy(Context context) {
		this.context = context;
	}
	public Cursor getCursor() {
        android.net.Uri uri = android.provider.Contacts.Phones.CONTENT_URI;
        String[] projection = {  android.provider.BaseColumns._ID, android.provider.ContactsContract.Contacts.DISPLAY_NAME, android.provider.Contacts.PhonesColumns.NUMBER, android.provider.Contacts.PhonesColumns.NUMBER_KEY, android.provider.Contacts.PhonesColumns.TYPE};
        String selection = null;
        String[] selectionArgs = null;
        String sortOrder = "display_name COLLATE NOCASE";
        // The cast requires the context to be an Activity; a managed query ties the cursor's life
        // to that activity.
        return ((Activity) context).managedQuery(uri, projection, selection, selectionArgs, sortOrder );
	}


	public Cursor getCursor(String autoCompleteTextViewString) {
        android.net.Uri uri = android.provider.Contacts.Phones.CONTENT_URI;
        String[] projection = {  android.provider.BaseColumns._ID, android.provider.ContactsContract.Contacts.DISPLAY_NAME, android.provider.Contacts.PhonesColumns.NUMBER, android.provider.Contacts.PhonesColumns.NUMBER_KEY, android.provider.Contacts.PhonesColumns.TYPE};
        String selection = "display_name LIKE ?";
        // The text is wrapped in '%' wildcards and bound as an argument, so "an" matches any name
        // that contains "an".
        String[] selectionArgs = {"%"+autoCompleteTextViewString+"%"};
        String sortOrder = "display_name COLLATE NOCASE";
        return ((Activity) context).managedQuery(uri, projection, selection, selectionArgs, sortOrder );
	}


	public String getNameColumn() {
		return android.provider.ContactsContract.Contacts.DISPLAY_NAME;
	}


	public String getPhoneNumber(int position, Cursor cursor) {
		// Trace: a reversed key of "+15551234567" loses its '+', leaving eleven digits that start
		// with '1', so the result is "5551234567".
		cursor.moveToPosition(position);
		String s = cursor.getString(cursor.getColumnIndex(android.provider.Contacts.PhonesColumns.NUMBER_KEY));
		s = reverseIt(s);
		if (s.startsWith("+")) 
			s=s.substring(1);
		if (s.length() == 11 && s.startsWith("1"))
			s=s.substring(1);
		return s;
	}


	public String getPhoneLabel(Cursor cursor) {
		int phoneType = cursor.getInt(cursor.getColumnIndex(android.provider.Contacts.PhonesColumns.TYPE));
		// Concatenating with "" turns the returned label into a String.
		return ""+Contacts.Phones.getDisplayLabel(context, phoneType, "");
	}
	
	/**
	 * Builds the reversed copy one character at a time from the end; an empty source gives an
	 * empty result.
	 */
	public static String reverseIt(String source) {
	    int i, len = source.length();
	    StringBuffer dest = new StringBuffer(len);

	    for (i = (len - 1); i >= 0; i--)
	    dest.append(source.charAt(i));
	    return dest.toString();
	}
	
	public String getNumberColumn() {
		return android.provider.Contacts.PhonesColumns.NUMBER;
	}
}

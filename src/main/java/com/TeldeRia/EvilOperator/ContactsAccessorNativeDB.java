/*
 * Copies the phone entries from the contacts provider into a private SQLite database when the
 * object is built, then answers every query from that copy. The constructor drops and recreates
 * the data table, inserting all rows inside one transaction, so each new instance starts from a
 * fresh copy. Changes to the provider made after that are not seen until another instance is
 * built. Both query methods group rows by number, so a number shared by several entries appears
 * once, and sort by name with localized collation.
 */
package com.TeldeRia.EvilOperator;

import android.app.Activity;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.util.Log;

public class ContactsAccessorNativeDB implements ContactsAccessor {
	Activity context;
	SQLiteDatabase mDatabase;
	
	public ContactsAccessorNativeDB(Activity context) {
		super();
		this.context = context;
		Uri uri = android.provider.ContactsContract.CommonDataKinds.Phone.CONTENT_URI;
        // For phone rows, the generic columns data1 and data2 hold the number and its type code.
        String[] projection = {  android.provider.BaseColumns._ID, "display_name", "data1", "data2"};
        String selection = null;
        String[] selectionArgs = null;
        String sortOrder = "display_name COLLATE LOCALIZED ASC";
        Cursor cursor = context.managedQuery(uri, projection, selection, selectionArgs, sortOrder );

        Log.i("ContactsAccessor", "old cursor length = "+cursor.getCount());
        // copy contacts from the Contacts DB into a local DB
        mDatabase = context.openOrCreateDatabase("contacts.db", Activity.MODE_PRIVATE, null);
		// Dropping the table first removes rows left from an earlier instance, so entries are not
		// copied twice.
		mDatabase.execSQL("drop table if exists data;");
        // All inserts commit together at the COMMIT below, rather than one write per row.
        mDatabase.execSQL("BEGIN TRANSACTION;");
        mDatabase.execSQL("CREATE TABLE data(_id INTEGER PRIMARY KEY AUTOINCREMENT,display_name TEXT,data1 TEXT,data2 INTEGER);");
        String table = "data";
        ContentValues values = null;
        for (int i=0;i < cursor.getCount(); i++) {
        	cursor.moveToPosition(i);
            values = new ContentValues();
            values.put("display_name", cursor.getString(cursor.getColumnIndex("display_name")));
            values.put("data1", cursor.getString(cursor.getColumnIndex("data1")));
            // The type is kept as an integer so getPhoneLabel can turn it into a label resource.
            values.put("data2", cursor.getInt(cursor.getColumnIndex("data2")));
            mDatabase.insert(table, null, values);
        }
        mDatabase.execSQL("COMMIT;");

	}

	public Cursor getCursor() {
        String table="data";
        String[] columns = {android.provider.BaseColumns._ID, "display_name", "data1", "data2"};
        String selection = null;
        // Grouping by number merges rows that share a number into one; SQLite picks which name
        // that row shows.
        String groupBy = "data1";
        String having = null;
        String orderBy = "display_name COLLATE LOCALIZED ASC";
        return mDatabase.query(table, columns, selection, null, groupBy, having, orderBy);
	}

	public Cursor getCursor(String s) {
        String table="data";
        String[] columns = {android.provider.BaseColumns._ID, "display_name", "data1", "data2"};
        String selection = "display_name LIKE ?";
        // The text is wrapped in '%' wildcards and bound, so any name containing it matches.
        String[] selectionArgs = {"%"+s+"%"};
        String groupBy = "data1";
        String having = null;
        String orderBy = "display_name COLLATE LOCALIZED ASC";
        return mDatabase.query(table, columns, selection, selectionArgs, groupBy, having, orderBy);
	}

	public String getNameColumn() {
		return "display_name";
	}

	public String getPhoneLabel(Cursor cursor) {
		int phoneType = cursor.getInt(cursor.getColumnIndex("data2"));	
            // The type code maps to a string resource, which is resolved against the activity's
            // resources.
            return context.getString(
            android.provider.ContactsContract.CommonDataKinds.Phone.getTypeLabelResource(phoneType));
	}
		
	public String getPhoneNumber(int position, Cursor cursor) {
		cursor.moveToPosition(position);
		String s = cursor.getString(cursor.getColumnIndex("data1"));
        // Trace: "+1-555-123-4567" becomes "15551234567", which has eleven digits starting with
        // '1', so the result is "5551234567"; spaces and parentheses stay.
        s=s.replace("+", "");
        s=s.replace("-", "");
        if (s.length() == 11 && s.startsWith("1"))
			s=s.substring(1);
		return s;
	}

	public String getNumberColumn() {
		return "data1";
	}
}

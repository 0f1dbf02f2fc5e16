/*
 * Fixed name and schema version number of the app's database.
 */
package com.teltevik.Storage;

public class TeltevikDb {
	public static final String DbName = "teltevik_db";
	public static final int DbVersion = 15;
}

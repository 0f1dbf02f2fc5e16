// Stand-in for the ORM library the storage code was built on: string helpers.
package com.e.a.a;

public class c_2 {

	/** True when s holds at least one character. */
	public static boolean a(String s) {
		return s != null && !s.isEmpty();
	}
}

// Stand-in for the ORM library the storage code was built on: describes a transaction (nothing to set here).
package com.e.a.a.d;

public class a_2 {

	public static a_2 a() {
		return new a_2();
	}
}

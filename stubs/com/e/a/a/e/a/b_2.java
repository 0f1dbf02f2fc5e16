// Stand-in for the ORM library the storage code was built on: conditions on one table, all of them to hold.
package com.e.a.a.e.a;

public class b_2<T> {

	public final Class<T> table;
	public final a_2[] conditions;

	public b_2(Class<T> table, a_2... conditions) {
		this.table = table;
		this.conditions = conditions;
	}
}

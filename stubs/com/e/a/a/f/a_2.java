// Stand-in for the ORM library the storage code was built on: base class of the stored models.
package com.e.a.a.f;

import com.e.a.a.b.n;

public abstract class a_2 implements g {

	/** Deletes this model's row, found by its primary key. Runs at once, whatever async says. */
	public void delete(boolean async) {
		com.e.a.a.d.f.c().a(com.e.a.a.d.a_2.a(), getClass(), n.<a_2>adapter(getClass()).getPrimaryModelWhere(this).conditions);
	}
}

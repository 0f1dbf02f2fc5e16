// Stand-in for the ORM library the storage code was built on: a listener that only needs the result.
package com.e.a.a.d.a;

public abstract class h<T> implements g<T> {

	@Override
	public boolean onReady(b_2 transaction) {
		return true;
	}

	@Override
	public boolean hasResult(b_2 transaction, T result) {
		return true;
	}
}

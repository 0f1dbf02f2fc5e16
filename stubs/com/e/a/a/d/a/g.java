// Stand-in for the ORM library the storage code was built on: hears the result of a transaction.
package com.e.a.a.d.a;

public interface g<T> {

	void onResultReceived(T result);

	boolean onReady(b_2 transaction);

	boolean hasResult(b_2 transaction, T result);
}

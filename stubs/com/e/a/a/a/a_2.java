// Stand-in for the ORM library the storage code was built on: the conflict action of an insert.
package com.e.a.a.a;

public enum a_2 {
	NONE, ROLLBACK, ABORT, FAIL, IGNORE, REPLACE
}

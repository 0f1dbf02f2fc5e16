// Stand-in for the ORM library the storage code was built on: marks a class stored as a table row.
package com.e.a.a.f;

public interface g {
}

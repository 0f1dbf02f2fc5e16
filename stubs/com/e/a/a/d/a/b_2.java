// Stand-in for the ORM library the storage code was built on: the transaction handed to listeners.
package com.e.a.a.d.a;

public class b_2 {
}

package com.teltevik.Storage;

import com.e.a.a.f.a_2;
import com.e.a.a.f.g;

/**
 * Base for every model type that TeltevikStorage reads and writes.
 */
public abstract class TeltevikDbModel extends a_2 implements g {

	public TeltevikDbModel() {
		super();
	}

}

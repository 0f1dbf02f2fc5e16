// Stand-in for the ORM library the storage code was built on: models to save and the listener to tell.
package com.e.a.a.d.a.a;

import com.e.a.a.f.g;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

public class f<T extends g> {

	public final List<T> models;
	public com.e.a.a.d.a.g<? super List<T>> listener;

	private f(Collection<T> models) {
		this.models = new ArrayList<>(models);
	}

	@SafeVarargs
	public static <T extends g> f<T> a(T... models) {
		return new f<>(Arrays.asList(models));
	}

	public static <T extends g> f<T> a(Collection<T> models) {
		return new f<>(models);
	}

	public f<T> a(com.e.a.a.d.a.g<? super List<T>> listener) {
		this.listener = listener;
		return this;
	}
}

// Stand-in for the ORM library the storage code was built on: one condition, `column operation value`.
package com.e.a.a.e.a;

import java.util.List;

public class a_2 {

	public final String column;
	private String operation = "=";
	private Object value;

	private a_2(String column) {
		this.column = column;
	}

	public static a_2 a(String column) {
		return new a_2(column);
	}

	/** column = value */
	public a_2 a(Object value) {
		this.operation = "=";
		this.value = value;
		return this;
	}

	public a_2 b(String operation) {
		this.operation = operation;
		return this;
	}

	public a_2 b(Object value) {
		this.value = value;
		return this;
	}

	/**
	 * The conditions as SQL joined by separator after prefix, or "" when there are none; each value
	 * is added to args and stands as a parameter (null as NULL).
	 */
	public static String sql(String prefix, String separator, List<Object> args, a_2... conditions) {
		if (conditions == null || conditions.length == 0) {
			return "";
		}
		StringBuilder sql = new StringBuilder(prefix);
		for (int i = 0; i < conditions.length; i++) {
			a_2 condition = conditions[i];
			sql.append(i == 0 ? "" : separator).append('`').append(condition.column).append("` ").append(condition.operation);
			if (condition.value == null) {
				sql.append(" NULL");
			} else {
				sql.append(" ?");
				args.add(condition.value);
			}
		}
		return sql.toString();
	}
}

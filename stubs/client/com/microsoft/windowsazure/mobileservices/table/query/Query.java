/* Stand-in for the Azure Mobile Services client library (see MobileServiceClient): equality conditions joined by "and". */
package com.microsoft.windowsazure.mobileservices.table.query;

import java.util.LinkedHashMap;
import java.util.Map;

public class Query {
	private final Map<String, String> conditions = new LinkedHashMap<String, String>();
	private String field;

	public Query field(String name) {
		field = name;
		return this;
	}

	public Query eq(Object value) {
		conditions.put(field, String.valueOf(value));
		return this;
	}

	public Map<String, String> getConditions() {
		return conditions;
	}

	public String toFilter() {
		StringBuilder filter = new StringBuilder();
		for (Map.Entry<String, String> condition : conditions.entrySet()) {
			// Values are always quoted: eq(5) gives x eq '5', where the library writes numbers
			// unquoted.
			filter.append(filter.length() == 0 ? "" : " and ").append(condition.getKey())
					.append(" eq '").append(condition.getValue().replace("'", "''")).append("'");
		}
		return filter.toString();
	}
}

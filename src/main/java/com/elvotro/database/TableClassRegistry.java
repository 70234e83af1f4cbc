/*
 * Maps table names to the fully qualified class names that DatabaseManager.queryObjects loads with
 * Class.forName, and optionally maps a table to one field name that DatabaseManager.insert leaves
 * out.
 */
package com.elvotro.database;

import java.util.HashMap;
import java.util.Map;

public final class TableClassRegistry {
	public final static String phoneParameterTable = "TB_PHONE_PARAMETER";
	public final static String aishuaVersionTable = "TB_AISHUAVERSION";

	public static Map<String, String> tableClassNames = new HashMap<String, String>(
			1);

	public static Map<String, String> tableAliases = new HashMap<String, String>(
			1);

	static {
		tableClassNames
				.put(phoneParameterTable, "com.elvotro.android.db.DBParameter");
		tableClassNames.put(aishuaVersionTable,
				"com.elvotro.android.db.AISHUAVersion");

	}

}

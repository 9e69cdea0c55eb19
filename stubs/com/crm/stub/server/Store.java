// Stand-in for the CRM server: the in-memory tables of the server stand-in (see CrmServer).
package com.crm.stub.server;

import com.crm.json.JSONArray;
import com.crm.json.JSONException;
import com.crm.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Tables of JSONObject records, seeded from the *.json files of a folder. Each file is a JSON
 * object {"tableName":[{record},...],...}; the records of a table named in several files are
 * joined in file-name order. A value that is not an array (the "_comment" string) is no table. Fields are matched by their text, so 12 matches "12".
 * The server handles one request at a time, so the handlers need no locking.
 */
public class Store {

	private final Map<String, List<JSONObject>> tables = new HashMap<String, List<JSONObject>>();

	/**
	 * Loads every *.json file of the folder.
	 */
	public static Store load(File folder) throws IOException, JSONException {
		File[] files = folder.listFiles();
		if (files == null) {
			throw new IOException("No data folder: " + folder.getAbsolutePath());
		}
		Arrays.sort(files);
		Store store = new Store();
		for (File file : files) {
			if (!file.getName().endsWith(".json")) {
				continue;
			}
			JSONObject data = new JSONObject(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
			for (Iterator<String> names = data.keys(); names.hasNext();) {
				String table = names.next();
				if (!(data.opt(table) instanceof JSONArray)) {
					continue;
				}
				JSONArray records = data.getJSONArray(table);
				for (int i = 0; i < records.length(); i++) {
					store.list(table).add(records.getJSONObject(i));
				}
			}
		}
		return store;
	}

	/**
	 * The records of a table (the live list; an unknown table is created empty).
	 */
	public List<JSONObject> list(String table) {
		List<JSONObject> records = tables.get(table);
		if (records == null) {
			records = new ArrayList<JSONObject>();
			tables.put(table, records);
		}
		return records;
	}

	/**
	 * The first record whose field has the text of value, or null.
	 */
	public JSONObject find(String table, String field, Object value) {
		for (JSONObject record : list(table)) {
			Object fieldValue = record.opt(field);
			if (fieldValue != null && fieldValue.toString().equals(String.valueOf(value))) {
				return record;
			}
		}
		return null;
	}

	/**
	 * Appends the record with the next id: idField is set to one more than the largest idField
	 * of the table (1 for an empty table).
	 * 
	 * @return the new id
	 */
	public long add(String table, String idField, JSONObject record) {
		long id = 0;
		for (JSONObject existing : list(table)) {
			try {
				id = Math.max(id, existing.getLong(idField));
			} catch (JSONException e) {
				// a record without a numeric id does not count
			}
		}
		id++;
		record.put(idField, id);
		list(table).add(record);
		return id;
	}

	/**
	 * Removes the first record whose field has the text of value.
	 * 
	 * @return the removed record, or null when none matched
	 */
	public JSONObject remove(String table, String field, Object value) {
		JSONObject record = find(table, field, value);
		if (record != null) {
			list(table).remove(record);
		}
		return record;
	}

	/**
	 * Copies every field of changes into the first record whose field has the text of value.
	 * 
	 * @return the updated record, or null when none matched
	 */
	public JSONObject update(String table, String field, Object value, JSONObject changes) {
		JSONObject record = find(table, field, value);
		if (record != null) {
			for (Iterator<String> names = changes.keys(); names.hasNext();) {
				String name = names.next();
				record.put(name, changes.opt(name));
			}
		}
		return record;
	}
}

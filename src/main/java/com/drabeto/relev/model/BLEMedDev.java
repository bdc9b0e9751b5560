/*
 * Holds one Bluetooth device record and converts it to and from a flat JSON object with the keys
 * dev_id, address, name and status.
 */
package com.drabeto.relev.model;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.io.Serializable;

public class BLEMedDev implements Serializable {
	private static final long serialVersionUID = 4268865234803295298L;

	public int dev_id;

	public String address;

	public String name;

	public int status;

	public BLEMedDev() {

	}

	public BLEMedDev(String bledevStr) {
		// Any parse error is swallowed. Fields read before the failure keep their values and the
		// rest stay at their defaults, so callers never see an exception.
		try {
			JsonParser parser = new JsonParser();
			JsonElement jElement = parser.parse(bledevStr);
			JsonObject objJson = jElement.getAsJsonObject();

			dev_id = objJson.get("dev_id").getAsInt();
			address = objJson.get("address").getAsString();
			name = objJson.get("name").getAsString();
			status = objJson.get("status").getAsInt();
		} catch (Exception ex) {

		}
	}

	/**
	 * name goes through JsonPrimitive, so Gson quotes and escapes it, and a null name becomes the
	 * text null. address is placed between plain quotes.
	 */
	public String toJsonString() {
		return "{\"dev_id\":" + dev_id + ",\"address\":\"" + address + "\",\"name\":"
				+ new JsonPrimitive(String.valueOf(name)) + ",\"status\":" + status + "}";
	}
}

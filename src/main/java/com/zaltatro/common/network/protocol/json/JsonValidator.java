/*
 * Checks whether a byte array begins as a JSON object or array by decoding it as UTF-8 and peeking
 * at the first token with Gson's streaming reader. Only that first token is read, so the rest of
 * the data is not validated.
 */
package com.zaltatro.common.network.protocol.json;

import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;

import java.io.ByteArrayInputStream;
import java.io.InputStreamReader;

public class JsonValidator implements ContentValidator {
	public JsonValidator() {

	}

	@Override
	public boolean isJson(byte[] data) {
		// Null or empty input returns false without building a reader.
		if (data != null && data.length > 0) {
			try {
				ByteArrayInputStream inputStream = new ByteArrayInputStream(data);
				InputStreamReader modifyUnescapeReader = new InputStreamReader(inputStream, "UTF-8");
				JsonReader reader = new JsonReader(modifyUnescapeReader);
				JsonToken jsonToken = reader.peek();
				// Any other first token, such as a bare string or number, yields false.
				return jsonToken == JsonToken.BEGIN_OBJECT || jsonToken == JsonToken.BEGIN_ARRAY;
			} catch (Exception e) {
				// Input that peek cannot read throws here; the trace is printed and the method
				// falls through to false.
				e.printStackTrace();
			}
		}
		return false;
	}

	@Override
	public int getType() {
		return 1;
	}

}

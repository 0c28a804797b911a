// Stand-in for the school's backend (which can't be had): the answer envelope the app reads.
package backend;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;

/**
 * {"status":0,"msg":"成功","code":"","data":{"object":...}}; a failure has a non-zero status and the msg the screen shows.
 */
public final class Json {

	public static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();

	private Json() {
	}

	/** Success with data.object = dataObject (a JsonElement, String, Number, Map, List or bean; null gives no object). */
	public static String ok(Object dataObject) {
		JsonObject data = new JsonObject();
		if (dataObject != null) {
			data.add("object", tree(dataObject));
		}
		return envelope(0, "成功", data);
	}

	/** Success without data.object. */
	public static String ok() {
		return envelope(0, "成功", new JsonObject());
	}

	/** Failure: status 1 and the message the screen shows. */
	public static String fail(String msg) {
		return envelope(1, msg, new JsonObject());
	}

	/** A JSON object from key/value pairs: obj("id", 1, "name", "x"). */
	public static JsonObject obj(Object... keyValues) {
		JsonObject o = new JsonObject();
		for (int i = 0; i + 1 < keyValues.length; i += 2) {
			o.add(String.valueOf(keyValues[i]), tree(keyValues[i + 1]));
		}
		return o;
	}

	/** Any value as a JSON tree (null gives JSON null). */
	public static JsonElement tree(Object value) {
		if (value == null) {
			return JsonNull.INSTANCE;
		}
		if (value instanceof JsonElement) {
			return (JsonElement) value;
		}
		return GSON.toJsonTree(value);
	}

	private static String envelope(int status, String msg, JsonObject data) {
		JsonObject o = new JsonObject();
		o.addProperty("status", status);
		o.addProperty("msg", msg);
		o.addProperty("code", "");
		o.add("data", data);
		return GSON.toJson(o);
	}

	/** Thrown by an endpoint (or Req.requireTeacher) to answer fail(message). */
	public static class Fail extends RuntimeException {
		private static final long serialVersionUID = 1L;

		public Fail(String msg) {
			super(msg);
		}
	}
}

package ElnoBex;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Reads a JSON document into flat JsonObjects. The path "/json" is the document itself, and
 * "/json/a/b" the value under key a, then b. When the value at the path is an object it gives one
 * result, when it is an array each object in it gives one. Nested objects are flattened, their keys
 * joined to the parent's with the configured separator; numbers and booleans keep their JSON text,
 * arrays inside an object keep their JSON text, and null values are left out.
 */
public class JsonParser {
	private final ParserConfig config;
	private final ArrayList<JsonObject> results = new ArrayList<JsonObject>();
	private String text;
	private int pos;

	public JsonParser(ParserConfig config) {
		this.config = config;
	}

	/**
	 * Parses the document and collects the objects at the path. A null or blank document gives no
	 * results.
	 */
	public void parse(String json, String path) throws DataContextException {
		results.clear();
		if (json == null || json.trim().isEmpty()) {
			return;
		}
		this.text = json;
		this.pos = 0;
		Object root;
		try {
			root = readValue();
			skipSpace();
			if (pos < text.length()) {
				throw error("unexpected text after the document");
			}
		} catch (IndexOutOfBoundsException e) {
			throw error("unexpected end of the document");
		}

		Object node = root;
		String[] parts = path == null ? new String[0] : path.split("/");
		// parts[0] is empty (leading slash) and parts[1] names the document root.
		for (int i = 2; i < parts.length && node != null; i++) {
			node = (node instanceof Map) ? ((Map<?, ?>) node).get(parts[i]) : null;
		}
		if (node instanceof Map) {
			results.add(flatten((Map<?, ?>) node));
		} else if (node instanceof List) {
			for (Object item : (List<?>) node) {
				if (item instanceof Map) {
					results.add(flatten((Map<?, ?>) item));
				}
			}
		}
	}

	public ArrayList getResults() {
		return results;
	}

	private JsonObject flatten(Map<?, ?> map) {
		JsonObject obj = JsonFactory.create();
		flattenInto(obj, "", map);
		return obj;
	}

	private void flattenInto(JsonObject obj, String prefix, Map<?, ?> map) {
		for (Map.Entry<?, ?> e : map.entrySet()) {
			String key = prefix + e.getKey();
			Object value = e.getValue();
			if (value instanceof Map) {
				flattenInto(obj, key + config.getSeparator(), (Map<?, ?>) value);
			} else if (value instanceof RawList) {
				obj.put(key, ((RawList) value).json);
			} else if (value != null) {
				obj.put(key, value.toString());
			}
		}
	}

	/** Literal JSON text kept as read (numbers, booleans). */
	private static final class Raw {
		final String text;

		Raw(String text) {
			this.text = text;
		}

		@Override
		public String toString() {
			return text;
		}
	}

	private Object readValue() throws DataContextException {
		skipSpace();
		char c = text.charAt(pos);
		switch (c) {
			case '{':
				return readObject();
			case '[': {
				int start = pos;
				List<Object> list = readArray();
				return new RawList(list, text.substring(start, pos));
			}
			case '"':
				return readString();
			default:
				return readLiteral();
		}
	}

	/** An array: its items for the top level, its JSON text when nested in an object. */
	private static final class RawList extends ArrayList<Object> {
		final String json;

		RawList(List<Object> items, String json) {
			super(items);
			this.json = json;
		}
	}

	private Map<String, Object> readObject() throws DataContextException {
		Map<String, Object> map = new LinkedHashMap<String, Object>();
		pos++;
		skipSpace();
		if (text.charAt(pos) == '}') {
			pos++;
			return map;
		}
		while (true) {
			skipSpace();
			if (text.charAt(pos) != '"') {
				throw error("a key was expected");
			}
			String key = readString();
			skipSpace();
			if (text.charAt(pos++) != ':') {
				throw error("':' was expected");
			}
			Object value = readValue();
			map.put(key, value);
			skipSpace();
			char c = text.charAt(pos++);
			if (c == '}') {
				return map;
			}
			if (c != ',') {
				throw error("',' or '}' was expected");
			}
		}
	}

	private List<Object> readArray() throws DataContextException {
		List<Object> list = new ArrayList<Object>();
		pos++;
		skipSpace();
		if (text.charAt(pos) == ']') {
			pos++;
			return list;
		}
		while (true) {
			list.add(readValue());
			skipSpace();
			char c = text.charAt(pos++);
			if (c == ']') {
				return list;
			}
			if (c != ',') {
				throw error("',' or ']' was expected");
			}
		}
	}

	private String readString() throws DataContextException {
		StringBuilder sb = new StringBuilder();
		pos++;
		while (true) {
			char c = text.charAt(pos++);
			if (c == '"') {
				return sb.toString();
			}
			if (c != '\\') {
				sb.append(c);
				continue;
			}
			char e = text.charAt(pos++);
			switch (e) {
				case 'b': sb.append('\b'); break;
				case 'f': sb.append('\f'); break;
				case 'n': sb.append('\n'); break;
				case 'r': sb.append('\r'); break;
				case 't': sb.append('\t'); break;
				case 'u':
					sb.append((char) Integer.parseInt(text.substring(pos, pos + 4), 16));
					pos += 4;
					break;
				default: sb.append(e);
			}
		}
	}

	private Object readLiteral() throws DataContextException {
		int start = pos;
		while (pos < text.length() && "{}[],: \t\r\n\"".indexOf(text.charAt(pos)) < 0) {
			pos++;
		}
		String literal = text.substring(start, pos);
		if (literal.equals("null")) {
			return null;
		}
		if (literal.equals("true") || literal.equals("false") || literal.matches("-?\\d+(\\.\\d+)?([eE][+-]?\\d+)?")) {
			return new Raw(literal);
		}
		throw error("unexpected value '" + literal + "'");
	}

	private void skipSpace() {
		while (pos < text.length() && Character.isWhitespace(text.charAt(pos))) {
			pos++;
		}
	}

	private DataContextException error(String what) {
		return new DataContextException("[JsonParser]", "Invalid JSON at offset " + pos + ": " + what);
	}
}

/*
 * Serializes objects to JSON and back with Jackson. toJson and fromJson share one lazily created
 * ObjectMapper, while the snake_case variants build a fresh mapper per call. The shared pair
 * swallow IOException, print the trace and return an empty string or null; the snake_case pair
 * propagate it.
 */
package me.kiwi.gen.kit;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.PropertyNamingStrategy;
import com.fasterxml.jackson.databind.SerializationFeature;

import java.io.IOException;

public class Jsons {// NOSONAR
	
	private static ObjectMapper mapper;

	/**
	 * Get Object singleton mapId mapper, make sure only one mapper initialized at
	 * the same time.
	 * 
	 * @return
	 */
	protected static synchronized ObjectMapper getMapperInstance(boolean createNew) {
		// createNew gives an unconfigured mapper that is not stored; otherwise the single shared
		// instance is created on first use, and synchronized keeps two callers from creating it
		// twice.
		if (createNew) {
			return new ObjectMapper();
		} else {
			if (mapper == null) {
				mapper = new ObjectMapper();
			}
			return mapper;
		}
	}

	public static <T> String toJson(T t) {
		if (null == t)
			return "";
		try {
			mapper = getMapperInstance(false);
			// Changes the shared mapper itself, so after any toJson call every user of that
			// instance gets indented output.
			mapper.enable(SerializationFeature.INDENT_OUTPUT);
			return mapper.writeValueAsString(t);
		} catch (IOException e) {
			e.printStackTrace();
		}
		return "";
	}

	public static <T> T fromJson(String json, Class<T> clz) {
		try {
			mapper = getMapperInstance(false);
			mapper.enable(SerializationFeature.INDENT_OUTPUT);

			return mapper.readValue(json, clz);
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
	}

	public static String toUnderlineJSONString(Object object) throws JsonProcessingException {
		ObjectMapper mapper = new ObjectMapper();

		// A property userName is written as user_name, and null fields are left out entirely.
		mapper.setPropertyNamingStrategy(PropertyNamingStrategy.SNAKE_CASE);
		mapper.setSerializationInclusion(JsonInclude.Include.NON_NULL);

		return mapper.writeValueAsString(object);
	}

	public static <T> T toSnakeObject(String json, Class<T> clazz) throws IOException {
		ObjectMapper mapper = new ObjectMapper();

		mapper.setPropertyNamingStrategy(PropertyNamingStrategy.SNAKE_CASE);

		return mapper.readValue(json, clazz);
	}
}

package io.melbetro.social.util;

import com.fasterxml.jackson.databind.ObjectMapper;

import lombok.SneakyThrows;

/** Stand-in for the platform's JSON helper: hands on to Jackson. */
public final class JsonUtils {

  private static final ObjectMapper MAPPER = new ObjectMapper();

  @SneakyThrows
  public static String toJsonString(Object value) {
    return MAPPER.writeValueAsString(value);
  }

  @SneakyThrows
  public static <T> T fromJsonString(String json, Class<T> type) {
    return MAPPER.readValue(json, type);
  }
}

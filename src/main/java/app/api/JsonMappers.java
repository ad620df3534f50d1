/*
 * Provides two process-wide Jackson ObjectMappers, built once in a static initializer with the
 * same settings: unknown JSON properties are ignored and dates are written as text. filteredMapper
 * also installs MessageNameFilter, so members named getModelName or getMessageName are left out
 * when it maps objects.
 */
package app.api;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.SerializationFeature;
import com.fasterxml.jackson.databind.introspect.AnnotatedMember;
import com.fasterxml.jackson.databind.introspect.JacksonAnnotationIntrospector;

public class JsonMappers {

  static class MessageNameFilter extends JacksonAnnotationIntrospector {

      /**
       * Ignores the getModelName and getMessageName properties.
       */
      @Override
      public boolean hasIgnoreMarker(AnnotatedMember pojoProperty) {
          // The match is case-insensitive on the member name as Jackson sees it, for example a
          // method named getMessageName. All other members fall back to the standard annotation
          // rules, such as @JsonIgnore.
          return pojoProperty.getName().equalsIgnoreCase("getModelName") || pojoProperty.getName().equalsIgnoreCase("getMessageName") || super.hasIgnoreMarker(pojoProperty);
      }
  }

  public static ObjectMapper mapper;
  public static ObjectMapper filteredMapper;

  static {
    mapper = new ObjectMapper();
    mapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false); //Ignore unknown JSON
    // Dates are written in Jackson's textual date format instead of as epoch milliseconds.
    mapper.disable(SerializationFeature.WRITE_DATES_AS_TIMESTAMPS);

    filteredMapper = new ObjectMapper();
    filteredMapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false); //Ignore unknown JSON
    filteredMapper.disable(SerializationFeature.WRITE_DATES_AS_TIMESTAMPS);

    JacksonAnnotationIntrospector msgFilter = new MessageNameFilter();
    filteredMapper.setAnnotationIntrospector(msgFilter);
  }

  public static ObjectMapper getFilteredMapper() {
    return filteredMapper;
  }

  public static ObjectMapper getMapper() {
    return mapper;
  }
}

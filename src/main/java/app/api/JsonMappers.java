package app.api;

import e2.r_2;
import e2.w_2;

import l2.o_2;

public class JsonMappers {

  static class MessageNameFilter extends o_2 {

      /**
       * Ignores the getModelName and getMessageName properties.
       */
      @Override
      public boolean i0(l2.e_2 pojoProperty) {
          // Names match case-insensitively; every other property is decided by the parent filter.
          return pojoProperty.d().equalsIgnoreCase("getModelName") || pojoProperty.d().equalsIgnoreCase("getMessageName") || super.i0(pojoProperty);
      }
  }

  public static r_2 mapper;
  public static r_2 filteredMapper;

  static {
    // Both mappers get the same settings; only filteredMapper also gets MessageNameFilter.
    mapper = new r_2();
    mapper.j(e2.h_2.FAIL_ON_UNKNOWN_PROPERTIES, false); //Ignore unknown JSON
    mapper.n(w_2.WRITE_DATES_AS_TIMESTAMPS);

    filteredMapper = new r_2();
    filteredMapper.j(e2.h_2.FAIL_ON_UNKNOWN_PROPERTIES, false); //Ignore unknown JSON
    filteredMapper.n(w_2.WRITE_DATES_AS_TIMESTAMPS);

    o_2 msgFilter = new MessageNameFilter();
    filteredMapper.x(msgFilter);
  }

  public static r_2 getFilteredMapper() {
    return filteredMapper;
  }

  public static r_2 getMapper() {
    return mapper;
  }
}

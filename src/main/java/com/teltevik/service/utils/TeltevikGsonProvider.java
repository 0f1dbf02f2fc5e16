package com.teltevik.service.utils;

import com.google.gson.Gson;

/**
 * Holds a single shared gson instance, created on first use.
 */
public class TeltevikGsonProvider {

  private static Gson gson;

  /**
   * Every call after the first returns the instance created by that first call.
   */
  public static Gson getGson() {
    if (gson == null) {
      gson = new Gson();
    }
    return gson;
  }
}

package com.teltevik.service.utils;

import com.google.a.k;

/**
 * Holds a single shared gson instance, created on first use.
 */
public class TeltevikGsonProvider {

  private static k gson;

  /**
   * Every call after the first returns the instance created by that first call.
   */
  public static k getGson() {
    if (gson == null) {
      gson = new k();
    }
    return gson;
  }
}

/*
 * Holds the configuration table's name and its type and configuration column names.
 */
package com.teltevik.Storage.configuration;

public final class GeneralConfigurationDbModel$Table {
  public static final String TABLE_NAME = "GeneralConfigurationDbModel";
  public static final String TYPE = "type";
  public static final String CONFIGURATION = "configuration";
}

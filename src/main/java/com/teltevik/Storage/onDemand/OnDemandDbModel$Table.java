/*
 * Constants naming the OnDemandDbModel table and its two columns as spelled in the creation query.
 */
package com.teltevik.Storage.onDemand;

public final class OnDemandDbModel$Table {
  public static final String TABLE_NAME = "OnDemandDbModel";
  public static final String TYPE = "Type";
  public static final String CONFIGURATIONJSON = "ConfigurationJson";
}

package com.teltevik.data;

/**
 * Verbosity levels
 *
 */
public enum TeltevikConfiguration$Verbosity
{
  /**
   * Declaration order fixes each level's ordinal, with Off last.
   */
  Verbose, 
  Debug, 
  Statistical, 
  Info, 
  Warning, 
  Error, 
  Billing, 
  Off;
}

/*
 * Declares the Verbosity levels passed when reporting errors to analytics.
 */
package com.teltevik.data;

public class TeltevikConfiguration {

	/**
	 * Verbosity levels
	 *
	 */
	public enum Verbosity
	{
	  Verbose, 
	  Debug, 
	  Statistical, 
	  Info, 
	  Warning, 
	  Error, 
	  Billing, 
	  Off;
	}
}

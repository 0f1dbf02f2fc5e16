package com.teltevik.data;

/**
 * Declares no members; it serves as the enclosing name for Verbosity.
 */
public class TeltevikConfiguration {
}

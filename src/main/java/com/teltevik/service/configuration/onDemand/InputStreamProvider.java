/*
 * Supplies an InputStream on demand through a single getStream method.
 */
package com.teltevik.service.configuration.onDemand;

import java.io.InputStream;

public interface InputStreamProvider {
    InputStream getStream();
}

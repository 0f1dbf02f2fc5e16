/*
 * Carries an image response posted by NetworkImageViewListener and, when run, passes it to
 * onResponseInternal with immediate set to true, matching the immediate response it was posted
 * for.
 */
package com.teltevik.volley.toolbox;

import com.teltevik.analytics.NonThrowingRunnable;
import com.teltevik.volley.toolbox.ImageLoader.ImageContainer;

class ResponseRunnable extends NonThrowingRunnable {
    final NetworkImageViewListener outer;
    final ImageContainer response;
    ResponseRunnable(NetworkImageViewListener outer, String componentName, String functionName, String tag, ImageContainer response) {
        super(componentName, functionName, tag);
        this.outer = outer;
        this.response = response;
    }

    @Override
    public void innerRun() {
        outer.onResponseInternal(response, true);
    }
}

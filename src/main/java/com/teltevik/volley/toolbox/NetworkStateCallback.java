/*
 * Logs a failed image load once the network state is known: as an error when the device is
 * connected, and only as a warning when it is not.
 */
package com.teltevik.volley.toolbox;

import com.teltevik.Log;
import com.teltevik.data.TeltevikNetworkStateChecker.TeltevikNetworkSateCheckCallback;
import com.android.volley.VolleyError;

class NetworkStateCallback implements TeltevikNetworkSateCheckCallback {
    final NetworkImageViewListener outer;
    final VolleyError error;

    NetworkStateCallback(NetworkImageViewListener outer, VolleyError error) {
        this.outer = outer;
        this.error = error;
    }

    @Override
    public void run(boolean isConnected) {
        if (isConnected){
            // The url comes from the view held by the outer listener, read when the check
            // completes.
            Log.e(true, "TeltevikNetworkImageView", "Error loading image from url: " + outer.networkImageView.mUrl + ". Error: " + error.getMessage(), error);
        } else {
            Log.w(false, "TeltevikNetworkImageView", "Error loading image, but its OK since there us no internet connection. Url: " + outer.networkImageView.mUrl + ". Error: " + error.getMessage(), error);
        }
    }
}

package com.teltevik.volley.toolbox;

/**
 * Told by a NetworkImageView whether its image load ended in an image or in an error.
 */
public interface IResponseListener {
    void onSuccess();

    void onError();
}

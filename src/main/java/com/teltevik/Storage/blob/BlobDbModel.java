package com.teltevik.Storage.blob;

import com.teltevik.Storage.TeltevikDbModel;

/**
 *
 * This class will hold any blob that i want to save for a key
 *
 */

public class BlobDbModel extends TeltevikDbModel {
    /**
     * how is this blob identified
     */
    public String key;

    /**
     * the relative path to the file
     */
    public String bloblFilePath;

}

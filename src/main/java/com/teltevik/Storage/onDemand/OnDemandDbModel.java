/*
 * Row model for a stored configuration: a Type key and its JSON text.
 */
package com.teltevik.Storage.onDemand;

import com.teltevik.Storage.TeltevikDbModel;

public class OnDemandDbModel extends TeltevikDbModel {

    public String Type;

    public String ConfigurationJson;

}

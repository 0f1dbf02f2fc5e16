/*
 * Row holding one configuration string under its type, the table's primary key.
 */
package com.teltevik.Storage.configuration;

import com.teltevik.Storage.TeltevikDbModel;

public class GeneralConfigurationDbModel extends TeltevikDbModel {


    public String type;

    public String configuration;

}

/*
 * Row type whose getId hands out a new id from a shared static counter on each call.
 */
package com.teltevik.Storage.DbTest;

import com.teltevik.Storage.TeltevikDbModel;

public class TestDbModel extends TeltevikDbModel {

    private static int idGenerator = 1;

    public String id;

    public String name;

    public String getId(){
        idGenerator++;
        id = String.valueOf(idGenerator);
        return id;
    }
}

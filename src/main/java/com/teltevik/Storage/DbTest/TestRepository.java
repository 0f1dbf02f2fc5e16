/*
 * Process-wide single instance that wraps a TeltevikStorage for TestDbModel. It offers a bulk save
 * and a lookup by the name column, and both report their result through callbacks instead of
 * return values.
 */
package com.teltevik.Storage.DbTest;

import com.teltevik.Storage.TeltevikStorage;
import com.teltevik.Storage.DbException;
import com.teltevik.service.utils.TeltevikAction;
import com.e.a.a.e.a.a_2;

import java.util.List;

public class TestRepository {

    private static TestRepository instance;
    private TeltevikStorage<TestDbModel> storage;

    private TestRepository(){
        this.storage = new TeltevikStorage<>(TestDbModel.class);
    }

    public static TestRepository getInstance(){
        if(instance==null) instance = new TestRepository();
        return instance;
    }


    public void saveAll(List<TestDbModel> models,TeltevikAction<Boolean> callback){
        try {
            storage.saveAll(models,callback);
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    public void getByName(String name, TeltevikAction<TestDbModel> callback){
        storage.get(a_2.a("name").a((Object)name),callback);
    }

}

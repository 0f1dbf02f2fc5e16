/*
 * Exercises TestRepository. It builds 200 TestDbModel rows with fresh ids and saves them in one
 * saveAll call. Only from that call's success callback does it read back the row named name99 and
 * log it, so the read always follows the write.
 */
package com.teltevik.Storage.DbTest;

import com.teltevik.Log;
import com.teltevik.service.utils.TeltevikAction;

import java.util.ArrayList;
import java.util.List;

public class TestDbCode {

    public static void test(){

        try {
            List<TestDbModel> list = new ArrayList<>();
            for(int i=0;i<200;i++){
                TestDbModel m = new TestDbModel();
                // Called for its side effect, not its return value: it assigns the next counter
                // value to id. In a fresh process, i = 0 gets "2" and i = 99 gets "101".
                m.getId(); //to increase idGenerator
                m.name = "name"+i;
                list.add(m);
            }

            TestRepository.getInstance().saveAll(list, new TeltevikAction<Boolean>() {
                @Override
                public void call(Boolean success) {
                    // A null result counts as failure too, not only false.
                    if (!Boolean.TRUE.equals(success)) {
                        Log.d("TestCode","save failed");
                        return;
                    }
                    TestRepository.getInstance().getByName("name99",new TeltevikAction<TestDbModel>(){
                        @Override
                        public void call(TestDbModel testDbModel) {
                            if (testDbModel == null) {
                                Log.d("TestCode","no row found for name99");
                                return;
                            }
                            Log.d("TestCode","fetch from db id:"+testDbModel.id+" name:"+testDbModel.name);
                        }
                    });
                }
            });
        }catch (Exception ex){
            ex.printStackTrace();
        }

    }
}

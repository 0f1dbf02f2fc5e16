/*
 * Stores serializable objects under string keys. Each object is written with Java serialization to
 * a private app file, and a BlobDbModel row maps the key to that file's name. Reads look up the
 * row by key, open the file and deserialize one object. getBlob returns the object directly, and
 * getBlobAsync hands it to a callback. getInstance lazily creates one shared instance that holds
 * the storage and the application context.
 */
package com.teltevik.Storage.blob;

import android.content.Context;

import com.teltevik.Log;
import com.teltevik.Storage.TeltevikStorage;
import com.teltevik.data.TeltevikStatics;
import com.teltevik.service.utils.TeltevikAction;

import java.io.Closeable;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

public class BlobRepository {

    private static final String TAG = "TeltevikBlobRepository";

    private static BlobRepository instance = null;
    private TeltevikStorage<BlobDbModel> storage = new TeltevikStorage<BlobDbModel>(BlobDbModel.class);
    /**
     * Read when the instance is created; used to open, create and delete blob files in the app's
     * private file area.
     */
    Context context = TeltevikStatics.getApplicationContext();

    private BlobRepository(){
    }

    public static BlobRepository getInstance(){
        if(instance == null){
            instance = new BlobRepository();
        }
        return instance;
    }

    /**
     * Ignores null and any IOException, so finally blocks can close streams that were never opened
     * or were already closed.
     */
    private static void closeQuietly(Closeable c) {
        if (c == null) {
            return;
        }
        try {
            c.close();
        } catch (IOException ignored) {
        }
    }

    /**
     * Returns null if no row exists for key, or if opening or deserializing fails, which is
     * logged. The cast to T is unchecked, so a wrong type fails with ClassCastException where the
     * caller assigns the result.
     */
    public <T> T getBlob(String key) {
        BlobDbModel blobDbModel = storage.getById(key);
        if(blobDbModel == null){
            return null;
        }
        T t = null;
        FileInputStream fis = null;
        ObjectInputStream ois = null;
        try {
            String fileName = blobDbModel.bloblFilePath;
            fis = context.openFileInput(fileName);
            ois = new ObjectInputStream(fis);
            Log.i(TAG,"available number of bytes before reading an object:"+fis.available());
            t = (T)ois.readObject();
            Log.i(TAG,"available number of bytes after reading an object:"+fis.available());
            ois.close();
            fis.close();
        } catch (IOException e) {
            Log.e(true, TAG, "unable to fetch blob with key:"+key,e);
        }catch (ClassNotFoundException e) {
            Log.e(true, TAG, "unable to fetch blob with key:"+key,e);
        }catch (Exception e) {
            Log.e(true, TAG, "unable to fetch blob with key:"+key,e);
        } finally {
            closeQuietly(ois);
            closeQuietly(fis);
        }
        return t;
    }

    /**
     * The row lookup runs through getByIdAsync, and the file is read inside its callback. action
     * gets the object, or null when there is no row or the read fails.
     */
    public <T> void getBlobAsync(final String key, final TeltevikAction<T> action) {
        storage.getByIdAsync(new TeltevikAction<BlobDbModel>() {
            @Override
            public void call(BlobDbModel blobDbModel) {
                FileInputStream fis = null;
                ObjectInputStream ois = null;
                // Set just before action is called. If action itself throws, the catch logs the
                // error without calling action a second time with null.
                boolean called = false;
                try {
                    if(blobDbModel == null){
                        called = true;
                        action.call(null);
                        return;
                    }
                    String fileName = blobDbModel.bloblFilePath;
                    fis = context.openFileInput(fileName);
                    ois = new ObjectInputStream(fis);
                    Log.i(TAG,"available number of bytes before reading an object:"+fis.available());
                    Object t = ois.readObject();
                    Log.i(TAG,"available number of bytes after reading an object:"+fis.available());
                    ois.close();
                    fis.close();

                    called = true;
                    action.call((T) t);
                }catch (Throwable t){
                    Log.e(true, TAG, "unable to fetch blob with key:"+key,t);
                    if(!called){
                        action.call(null);
                    }
                } finally {
                    closeQuietly(ois);
                    closeQuietly(fis);
                }
            }
        },key);
    }

    /**
     * The file name comes from the key: key "emoji" gives "teltevik_blob_emoji". Saving the same
     * key again overwrites the file and replaces the row. If anything here fails, the error is
     * logged and the action gets false.
     */
    public <T> void saveBlob(String key, T t, TeltevikAction<Boolean> action) {
        BlobDbModel blobDbModel = new BlobDbModel();
        blobDbModel.key = key;
        String fileName = "teltevik_blob_"+key;
        FileOutputStream fos = null;
        ObjectOutputStream oos = null;
        try {
            fos = context.openFileOutput(fileName, Context.MODE_PRIVATE);
            oos = new ObjectOutputStream(fos);
            oos.writeObject(t);
            oos.close();
            fos.close();
            // Set only after the file is fully written and closed, so the catch block can tell a
            // failed write from a failed storage.save.
            blobDbModel.bloblFilePath = fileName;
            Log.i(TAG,"saving blob file, path:"+fileName);
            storage.save(blobDbModel,action);
        } catch (Throwable e) {
            Log.e(true, TAG, "unable to save blob with key:"+key,e);
            closeQuietly(oos);
            closeQuietly(fos);
            // A null path means writing failed, so the possibly partial file is deleted. If
            // storage.save failed instead, the complete file is kept.
            if(blobDbModel.bloblFilePath == null){
                context.deleteFile(fileName);
            }
            action.call(false);
        }
    }
}

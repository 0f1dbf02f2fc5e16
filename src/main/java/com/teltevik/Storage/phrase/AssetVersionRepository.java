/*
 * Stores and reads asset version strings per type and language through a TeltevikStorage of
 * AssetVersionDbModel rows, reached through one lazily created instance. The type is lower-cased
 * both on save and on lookup, so getVersion matches rows whose type text differed only in letter
 * case.
 */
package com.teltevik.Storage.phrase;

import android.support.annotation.NonNull;

import com.teltevik.AssetType;
import com.teltevik.Storage.TeltevikStorage;
import com.teltevik.Storage.DbException;
import com.teltevik.service.utils.TeltevikAction;

import java.util.ArrayList;
import java.util.List;

public class AssetVersionRepository {

    private AssetVersionRepository(){
        this.storage = new TeltevikStorage<AssetVersionDbModel>(AssetVersionDbModel.class);
    }

    private static AssetVersionRepository instance;

    public static AssetVersionRepository getInstance(){
        if(instance == null){
            instance = new AssetVersionRepository();
        }
        return instance;
    }

    /**
     * Assigned once, in the private constructor.
     */
    private TeltevikStorage<AssetVersionDbModel> storage;

    public void save(AssetVersionInfo assetVersionInfo,@NonNull TeltevikAction<Boolean> callback) throws DbException {
        AssetVersionDbModel model = new AssetVersionDbModel();
        model.language = assetVersionInfo.language;
        // type is lower-cased to match getVersion's lookup key, and a null type throws
        // NullPointerException. language is stored as given, so it must match getVersion's
        // argument exactly.
        model.type = assetVersionInfo.type.toLowerCase();
        model.version = assetVersionInfo.version;

        storage.save(model, callback);
    }

    public List<AssetVersionInfo> getAll(){
        // Stays null when storage returns null or no rows, so callers get null rather than an
        // empty list.
        List<AssetVersionInfo> assetInfoList = null;

        List<AssetVersionDbModel> assetVersionDbModelList = storage.getAll();
        if(assetVersionDbModelList != null && !assetVersionDbModelList.isEmpty())
        {
            assetInfoList = mapAll(assetVersionDbModelList);
        }

        return assetInfoList;
    }

    private List<AssetVersionInfo> mapAll(List<AssetVersionDbModel> list){

        List<AssetVersionInfo> assetVersionInfoList = new ArrayList<AssetVersionInfo>();

        AssetVersionInfo assetVersionInfo = null;

        for(AssetVersionDbModel assetVersionDbModel : list){
            assetVersionInfo = new AssetVersionInfo(assetVersionDbModel.type, assetVersionDbModel.language,assetVersionDbModel.version);
            assetVersionInfoList.add(assetVersionInfo);
        }

        return assetVersionInfoList;

    }

    public String getVersion(AssetType type, String language){

        // Key values are passed as type, then language, the same order as the table's primary key.
        // A missing row gives the empty string, not null.
        AssetVersionDbModel assetVersionDbModel = storage.getById(type.toString().toLowerCase(),language);
        return assetVersionDbModel == null ? "" : assetVersionDbModel.version;
    }
}

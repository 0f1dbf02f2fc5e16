/*
 * Persists AssetMetaData through a process-wide repository. save converts each item with the
 * shared AssetmetaDataMapper and passes the list to TeltevikStorage.saveAll. getByPrimaryKey
 * fetches one row by its three key parts and converts it back. delete works by asset type alone.
 */
package com.teltevik.Storage.assets;

import com.teltevik.AssetType;
import com.teltevik.Storage.TeltevikStorage;
import com.teltevik.Storage.DbException;
import com.teltevik.Storage.mappers.AssetmetaDataMapper;
import com.teltevik.data.AssetProvider;
import com.teltevik.service.configuration.AssetMetaData;
import com.teltevik.service.utils.TeltevikAction;
import com.e.a.a.e.a.a_2;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class AssetMetaDataRepository {

    private static AssetMetaDataRepository instance;
    private TeltevikStorage<AssetsMetaDataDbModel> storage;
    private AssetmetaDataMapper mapper;

    private AssetMetaDataRepository(){
        this.storage = new TeltevikStorage<>(AssetsMetaDataDbModel.class);
        mapper = AssetmetaDataMapper.getInstance();
    }

    public static AssetMetaDataRepository getInstance(){
        if(instance==null) instance = new AssetMetaDataRepository();
        return instance;
    }

    public void delete(AssetType type){
        // The condition compares the assetType column with the type's numeric asset code, so it
        // covers rows of every asset id and provider under that type.
        storage.delete(a_2.a("assetType").a(Integer.valueOf(type.getAssetCode())));
    }

    public void save(Collection<AssetMetaData> assets , TeltevikAction<Boolean> callback) throws DbException {
        // Null or empty input returns before storage is touched, and the callback is never invoked
        // in that case.
        if(assets==null || assets.isEmpty()) return;

        List<AssetsMetaDataDbModel> models = mappAll(assets);

        storage.saveAll(models , callback);
    }


    public AssetMetaData getByPrimaryKey(AssetType assetType, String assetId, AssetProvider provider){
        // Arguments follow the primary key column order: asset type code, asset id, provider code.
        AssetsMetaDataDbModel dao =  storage.getById(Integer.valueOf(assetType.getAssetCode()),assetId,Integer.valueOf(provider.getProviderCode()));

        // A missing row yields null instead of going through the mapper.
        return dao==null ? null : mapper.fromDao(dao);
    }


    private List<AssetsMetaDataDbModel> mappAll(Collection<AssetMetaData> assets) {
        List<AssetsMetaDataDbModel> dbAssets = new ArrayList<>();
        for(AssetMetaData asset : assets){
            dbAssets.add(mapper.toDao(asset));
        }

        return dbAssets;
    }
}

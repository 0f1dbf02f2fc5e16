/*
 * Holds the asset list the popup adapters bind from and reports its size as the item count, so a
 * null or empty list gives zero rows.
 */
package com.teltevik.contextual;

import android.support.v7.widget.RecyclerView;

import com.teltevik.data.TeltevikAssetInfoBase;

import java.util.List;

public abstract class TeltevikContextualPopupViewAdapterBase<T extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<T> {
	
	protected List<TeltevikAssetInfoBase> model;

	public void setModel(List<TeltevikAssetInfoBase> model){
		this.model = model;
	}

	@Override
	public int getItemCount() {
		return (model==null || model.isEmpty()) ? 0 : model.size();
	}
}

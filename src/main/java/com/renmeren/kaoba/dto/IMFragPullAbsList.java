/*
 * Sets the pull refresh time before the parent's onActivityCreated runs. It uses 0 when auto
 * refresh is on and there is no cache key, no recorded load, or a load over a day old; otherwise
 * it uses -1. loadNormal is overridden to do nothing.
 */
package com.renmeren.kaoba.dto;

import android.os.Bundle;
import android.widget.AbsListView;

import com.dratera.lib.StaticWrapper;

public abstract class IMFragPullAbsList<K, D, V extends AbsListView> extends
		FragBaseList<K, D, V> {

	@Override
	public void loadNormal() {
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		resetPull();
		if (pullProxy.isAutoRefresh()) {
			if(this.cacheKey() == null){
				pullProxy.setRefreshTime(0);
			}else{
				long lastLoadTime = StaticWrapper.cache.getLastLoadTime(this.cacheKey());
				// -1 from the cache means no load is recorded for this key.
				if(lastLoadTime == -1){
					pullProxy.setRefreshTime(0);
				}else{
					// cached data older than one day is refreshed
					if(((System.currentTimeMillis() - lastLoadTime)/1000) > 24*60*60){
						pullProxy.setRefreshTime(0);
					}else{
						pullProxy.setRefreshTime(-1);
					}
				}
			}
		}else{
			pullProxy.setRefreshTime(-1);
		}
		
		super.onActivityCreated(savedInstanceState);
		resetPull();
	}

	protected void resetPull(){
		pullProxy.reset();
	}
}

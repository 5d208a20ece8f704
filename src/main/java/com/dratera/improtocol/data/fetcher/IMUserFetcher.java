/*
 * Loads one user by id for the generic DataFetcher. fetchData ignores the uri and change it is
 * given and always re-reads the user for the current mUserId.
 */
package com.dratera.improtocol.data.fetcher;

import android.net.Uri;
import android.os.Handler;

import com.dratera.improtocol.data.IMUser;
import com.dratera.improtocol.data.helper.DatabaseHelper;
import com.dratera.improtocol.data.helper.IMChange;
import com.dratera.improtocol.data.helper.IMUri;
import com.dratera.lib.data.DataFetcher;

public class IMUserFetcher extends DataFetcher<IMUser, IMChange> {

    /**
     * Starts at -1 but is always replaced by the constructor.
     */
    private long mUserId = -1;

    public IMUserFetcher(Handler handler, FetcherListener<IMUser, IMChange> fetcherListener, long userId) {
        super(handler, fetcherListener);
        this.mUserId = userId;
    }

    /**
     * registerListener reads mUserId when it is called, so set the id before registering.
     */
    public void setUserId(long userId) {
        this.mUserId = userId;
    }

    @Override
    public IMUser fetchData(Uri uri, IMChange change) {
        return fetchVcardData();
    }

    public void registerListener() {
        // Watches the id-specific uri of this user.
        register(IMUri.getUriIdPath(mUserId));
    }

    public IMUser fetchVcardData() {
        return DatabaseHelper.getHelper().getUserDao().getUserById(mUserId);
    }
}

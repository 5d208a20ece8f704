/*
 * Base of the IM modules: it holds the context, the owning service and a transaction manager that
 * subclasses set up. start() and stop() bracket a module's life by registering and unregistering
 * its receivers, and stop() also drops its transactions. send and fetchPending hand requests to
 * the manager, while the listener methods and reset tolerate a manager that was never set.
 */
package com.dratera.improtocol.module;

import android.content.Context;

import com.dratera.improtocol.AppPreference;
import com.dratera.improtocol.services.IMService;
import com.dratera.improtocol.transaction.IMTranReq;
import com.dratera.improtocol.transaction.IMTransactionListener;
import com.dratera.improtocol.transaction.IMTransactionManager;

/**
 * A part of the IM service with its own transaction manager and broadcast receivers.
 */
public abstract class IMBaseModule {
    protected final Context context;
    protected final IMService service;
    protected long serverId;
    /**
     * Set by subclasses; send and fetchPending use it without a null check, so it must be set
     * before either is called.
     */
    protected IMTransactionManager transactionManager;

    public IMBaseModule(Context context, IMService service) {
        this.context = context;
        this.service = service;
    }

    public long getServerId() {
        return serverId;
    }

    public IMService getService() {
        return service;
    }

    /**
     * Called by the service once the module is built (receivers use fields of subclasses).
     */
    public void start() {
        registerReceivers(context);
    }

    public void stop() {
        unregisterReceivers(context);
        // Runs after the receivers are gone, so no broadcast can queue new work once the
        // transactions are dropped.
        reset();
    }

    /** Requests are sent for the user of the session. */
    protected void prepareRequest(IMTranReq request) {
        // Stamps the session's current user id into the request.
        request.userId = AppPreference.getInstance().getUserId();
    }

    public void send(IMTranReq request, IMTransactionListener<?> listener, Object tag) {
        transactionManager.send(request, listener, tag);
    }

    /** Asks for what waits for the user; it comes with the reply. */
    public void fetchPending(Object tag, IMTransactionListener<?> listener) {
        // The request's type and body come from the manager's delegate; only the user id is added
        // here.
        IMTranReq request = transactionManager.getDelegate().createBatchRequest();
        prepareRequest(request);
        transactionManager.send(request, listener, tag);
    }

    public void addListener(Object tag) {
        if (transactionManager != null) {
            transactionManager.addListener(tag);
        }
    }

    /** Listeners sent under this tag (e.g. a closing screen) are not called any more. */
    public void removeListener(Object tag) {
        if (transactionManager != null) {
            transactionManager.removeListener(tag);
        }
    }

    /** Drops every transaction queued or on its way. */
    public void reset() {
        if (transactionManager != null) {
            transactionManager.reset();
        }
    }

    protected void registerReceivers(Context context) {
    }

    protected void unregisterReceivers(Context context) {
    }
}

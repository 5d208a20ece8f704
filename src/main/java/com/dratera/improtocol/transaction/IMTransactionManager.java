/*
 * Batches requests and tracks the one group that is in flight. send and sendDirect number a
 * request, queue it and post flush to the main looper. flush packs the queue through IMDispatcher
 * into one body and hands it to the subclass's sendTransaction. After that nothing more is sent
 * until handleResponses or handleError clears sending and calls flush again. Each reply is matched
 * by id and reported first to the delegate and then to the listener.
 */
package com.dratera.improtocol.transaction;

import android.os.Handler;
import android.os.Looper;

import com.dratera.improtocol.AppPreference;
import com.dratera.improtocol.module.IMTranNewMessageNotify;
import com.dratera.improtocol.services.IMService;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Queues transactions and sends them one group at a time: everything queued during one turn of
 * the main loop goes out in one body. Replies are matched to their transactions by id; frames
 * without a transaction are pushes for the delegate. Results are reported on the main thread.
 */
public abstract class IMTransactionManager {
    /**
     * Static, so ids are unique across every manager in the process. It starts at 1, which keeps 0
     * for pushes; handleResponses never matches id 0 to a transaction.
     */
    private static final AtomicInteger nextTransactionId = new AtomicInteger(1);

    protected final Object taskTag = new Object();
    protected final IMTransactionMgrDelegate delegate;
    private final LinkedList<IMTransaction> queue = new LinkedList<IMTransaction>();
    private final Set<Object> detachedTags = new HashSet<Object>();
    /**
     * The group handed to sendTransaction and not yet answered; while it is set, flush sends
     * nothing.
     */
    private IMTransactionGroup sending;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Posted once per send. The extra posts do no harm, because flush returns early when a group
     * is out or the queue is empty.
     */
    private final Runnable flushTask = new Runnable() {
        @Override
        public void run() {
            flush();
        }
    };

    public IMTransactionManager(IMTransactionMgrDelegate delegate) {
        this.delegate = delegate;
    }

    public IMTransactionMgrDelegate getDelegate() {
        return delegate;
    }

    protected abstract void cancel();

    protected abstract void sendTransaction(byte[] requestBody, IMTransactionGroup group);

    /**
     * Whether a transaction of this type for this user is queued or on its way.
     */
    public synchronized boolean hasTransaction(short type, long userId) {
        // Counts both waiting transactions and sent but unanswered ones. The type is compared as a
        // short, so pass the TYPE_ constant itself.
        List<IMTransaction> all = new ArrayList<IMTransaction>(queue);
        if (sending != null) {
            all.addAll(sending.transactions);
        }
        for (IMTransaction tran : all) {
            if (tran.request.transactionType == type && tran.request.userId == userId) {
                return true;
            }
        }
        return false;
    }

    public void send(IMTranReq req, IMTransactionListener<?> listener, Object tag) {
        enqueue(req, listener, tag, false);
        // Posting instead of flushing here lets further sends made in the same turn of the main
        // loop join this batch.
        mainHandler.post(flushTask);
    }

    /**
     * direct sends the request ahead of the queued ones, in a body of its own.
     */
    public void send(IMTranReq req, IMTransactionListener<?> listener, Object tag, boolean direct) {
        if (direct) {
            sendDirect(req, listener, tag);
        } else {
            send(req, listener, tag);
        }
    }

    public void sendDirect(IMTranReq req, IMTransactionListener<?> listener, Object tag) {
        enqueue(req, listener, tag, true);
        mainHandler.post(flushTask);
    }

    private synchronized void enqueue(IMTranReq req, IMTransactionListener<?> listener, Object tag, boolean direct) {
        req.transactionId = nextTransactionId.getAndIncrement();
        // A tag removed earlier gets no listener, so requests sent after removeListener stay
        // silent as well.
        IMTransaction tran = new IMTransaction(req, detachedTags.contains(tag) ? null : listener, tag);
        tran.direct = direct;
        if (direct) {
            // Direct requests go to the front, so two direct requests waiting together leave in
            // the reverse order they were sent.
            queue.addFirst(tran);
        } else {
            queue.addLast(tran);
        }
    }

    private void flush() {
        IMTransactionGroup group;
        synchronized (this) {
            if (sending != null || queue.isEmpty()) {
                return;
            }
            // a direct request goes alone; direct ones only ever wait at the head of the queue
            List<IMTransaction> batch = new ArrayList<IMTransaction>();
            // Example: with the queue [D, A, B] and D direct, D is sent alone; after its reply,
            // flush sends A and B in one body.
            if (queue.getFirst().direct) {
                batch.add(queue.removeFirst());
            } else {
                batch.addAll(queue);
                queue.clear();
            }
            group = new IMTransactionGroup(batch);
            sending = group;
        }
        sendTransaction(IMDispatcher.getInstance().packRequests(group.transactions), group);
    }

    /**
     * Stops listeners registered under this tag from being called, until addListener.
     */
    public synchronized void removeListener(Object tag) {
        // Tags in the set are matched by equals, while the transactions already queued or sent are
        // matched only by the same tag object.
        detachedTags.add(tag);
        List<IMTransaction> all = new ArrayList<IMTransaction>(queue);
        if (sending != null) {
            all.addAll(sending.transactions);
        }
        for (IMTransaction tran : all) {
            if (tran.tag == tag) {
                tran.listener = null;
            }
        }
    }

    public synchronized void addListener(Object tag) {
        detachedTags.remove(tag);
    }

    /**
     * Drops everything queued and on its way, without reporting.
     */
    public void reset() {
        synchronized (this) {
            queue.clear();
            // A reply that arrives later finds no group, so its transactions are dropped and only
            // pushes are still handled.
            sending = null;
        }
        cancel();
    }

    protected void handleResponses(ArrayList<?> responses) {
        IMTransactionGroup group;
        synchronized (this) {
            group = sending;
            sending = null;
        }
        List<IMTransaction> answered = new ArrayList<IMTransaction>();
        for (Object item : responses) {
            IMTranResponse response = (IMTranResponse) item;
            // A nonzero id that is not in the group, such as one sent before a reset, is dropped
            // without any report.
            IMTransaction tran = (group == null || response.transactionId == 0) ? null
                    : group.find(response.transactionId);
            if (tran != null) {
                answered.add(tran);
                finish(tran, response);
            } else if (response.transactionId == 0 && delegate.isSupported(response.getType())) {
                delegate.handleResponse(response, response.getType());
                // A new-message push goes to the delegate first and then to the service.
                if (response instanceof IMTranNewMessageNotify && IMService.instance != null) {
                    IMService.instance.onNewMessage((IMTranNewMessageNotify) response);
                }
            }
        }
        if (group != null) {
            for (IMTransaction tran : group.transactions) {
                if (!answered.contains(tran)) {
                    // Every transaction the server left out fails with code -1, so no listener in
                    // the group is left waiting.
                    fail(tran, -1, "no reply");
                }
            }
        }
        // Sends whatever was queued while this group was out.
        flush();
    }

    protected void handleError(ZHNetException e) {
        IMTransactionGroup group;
        synchronized (this) {
            group = sending;
            sending = null;
        }
        if (group != null) {
            for (IMTransaction tran : group.transactions) {
                // A transport error fails the whole group with the exception's status_code and
                // message.
                fail(tran, e.status_code, e.getMessage());
            }
        }
        flush();
    }

    @SuppressWarnings("unchecked")
    private void finish(IMTransaction tran, IMTranResponse response) {
        tran.response = response;
        if (response.code != 0) {
            // the server no longer accepts this session
            if ((response.code == 2001 || response.code == 2101) && IMService.instance != null
                    && response.userId == AppPreference.getInstance().getUserId()) {
                IMService.instance.getSession().onKicked(response.code, response.errorMessage);
            }
            fail(tran, response.code, response.errorMessage);
            return;
        }
        // The delegate stores the result before the listener sees it. The body passed on is null
        // when the type had no parser.
        delegate.handleTransaction(tran, response.getType());
        if (tran.listener != null) {
            tran.listener.onSuccess(tran, response.body);
        }
    }

    private void fail(IMTransaction tran, int code, String message) {
        tran.setError(code, message);
        delegate.onTransactionFailed(tran, tran.request.transactionType & 0xffff);
        if (tran.listener != null) {
            tran.listener.onFailure(tran);
        }
    }
}

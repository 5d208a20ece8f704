/*
 * Holds the batch that IMTransactionManager.flush hands to sendTransaction, and lets replies be
 * matched back to that batch by id.
 */
package com.dratera.improtocol.transaction;

import java.util.List;

/**
 * The transactions sent together in one request body, and where they go: a URL for HTTP or a
 * host and port for the socket (both optional; the manager's own address is used without them).
 */
public class IMTransactionGroup {
    final List<IMTransaction> transactions;
    private String url;
    private String host;
    private int port;

    IMTransactionGroup(List<IMTransaction> transactions) {
        this.transactions = transactions;
    }

    /**
     * Searches the list in order by transaction id; returns null when the id belongs to no
     * transaction in this group.
     */
    IMTransaction find(int transactionId) {
        for (IMTransaction tran : transactions) {
            if (tran.request.transactionId == transactionId) {
                return tran;
            }
        }
        return null;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getHost() {
        return host;
    }

    public int getPort() {
        return port;
    }

    public void setSocketAddress(String host, int port) {
        this.host = host;
        this.port = port;
    }

    public boolean hasSocketAddress() {
        // Both parts are needed: the default port 0 counts as no address, and so does a null host.
        return host != null && port > 0;
    }
}

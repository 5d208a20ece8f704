/*
 * Transaction listener for public menu requests. It reports the server's answer as a short toast
 * on the fragment's activity.
 */
package com.renmeren.kaoba.im;

import android.widget.Toast;

import com.dratera.improtocol.proto.common.ZHStatusProto.ZHStatus;
import com.dratera.improtocol.transaction.IMTransaction;
import com.dratera.improtocol.transaction.IMTransactionListener;

class ChatSessionFragment$MenuActionResultListener extends IMTransactionListener<ZHStatus> {

    final ChatSessionFragment fragment;

    ChatSessionFragment$MenuActionResultListener(ChatSessionFragment fragment) {
        super();
        this.fragment = fragment;
    }

    /**
     * Result of a public menu click. Success briefly shows the server's status description;
     * failure briefly shows a fixed "fail" text.
     */
    @Override
    public void onSuccess(IMTransaction transaction, ZHStatus result) {
        // The server's description is shown as it is; nothing is stored or retried.
        Toast.makeText(this.fragment.getActivity(), result.getDescription(), Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onFailure(IMTransaction transaction) {
        // The fragment's activity is read when the reply arrives, not when the request was sent.
        Toast.makeText(this.fragment.getActivity(), "fail", Toast.LENGTH_SHORT).show();
    }
}

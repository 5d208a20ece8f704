/*
 * Refreshes feed rows when an attachment upload or download fails or finishes. It reads the event
 * id from the URI's last segment and matches it against the upload and download tokens of each
 * feed's latest message. Matching messages refresh their status, and the list redraws once at the
 * end.
 */
package com.renmeren.kaoba.im.msg;

import android.net.Uri;
import android.os.Handler;

import com.dratera.improtocol.data.IMAttachment;
import com.dratera.improtocol.data.IMMsgFeed;
import com.dratera.lib.data.DataObserver;

class MsgFeedAttachmentObserver extends DataObserver {
	final FragMsgFeed<?> feedFragment;

	MsgFeedAttachmentObserver(FragMsgFeed<?> fragMsgFeed, Handler handler) {
		super(handler);
		feedFragment = fragMsgFeed;
	}

	@Override
	public void onChange(Uri uri, Object param) {
		boolean changed = false;

		// Long.parseLong throws on a missing or non-numeric last segment.
		long id = Long.parseLong(uri.getLastPathSegment());
		if (feedFragment.adapter.getData() != null) {
			for (IMMsgFeed feed : feedFragment.adapter.getData()) {
				IMAttachment attachment = null;
				if (feed.getMessage() != null) {
					attachment = feed.getMessage().getAttachMent();
				}

				if (attachment == null) {
					continue;
				}

				if (id == attachment.getUpload_token().longValue()
						|| id == attachment.getDownload_token().longValue()) {
					if (feed.getMessage() != null) {
						feed.getMessage().refreshStatus();
						changed = true;
					}
				}
			}
		}

		if (changed) {
			feedFragment.adapter.notifyDataSetChanged();
		}
	}
}

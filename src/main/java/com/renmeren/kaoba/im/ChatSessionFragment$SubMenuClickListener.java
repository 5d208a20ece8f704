/*
 * Click handler for one ZHPublicOPSubMenu entry, fixed at construction. The fragment is both the
 * target of leaf actions and the host passed to the child popup.
 */
package com.renmeren.kaoba.im;

import android.view.View;

import com.renmeren.kaoba.views.PublicAgencyPop;
import com.dratera.improtocol.proto.pub.ZHPublic.ZHPublicOPSubMenu;

class ChatSessionFragment$SubMenuClickListener implements View.OnClickListener {

    final ChatSessionFragment fragment;
    final ZHPublicOPSubMenu subMenu;

    ChatSessionFragment$SubMenuClickListener(ChatSessionFragment fragment, ZHPublicOPSubMenu subMenu) {
        super();
        this.fragment = fragment;
        this.subMenu = subMenu;
    }

    @Override
    public void onClick(View v) {
        // A leaf item runs its action directly. An item with children opens a popup listing them,
        // positioned by the item's width plus 10, and 0.
        if (this.subMenu.getSubMenusCount() == 0) {
            this.fragment.handlePublicMenuAction(this.subMenu.getType(),
                    this.subMenu.getUrl(), this.subMenu.getKey());
        }
        else {
            // The width is read at click time, so a 120 px item passes 130 as the horizontal
            // position.
            PublicAgencyPop pop = new PublicAgencyPop(this.fragment.getActivity(),
                    this.fragment, this.subMenu.getSubMenusList(),
                    v.getWidth() + 10, 0);
            pop.showAt(v);
        }
    }
}

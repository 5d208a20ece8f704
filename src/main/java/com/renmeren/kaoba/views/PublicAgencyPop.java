/*
 * Builds a vertical list of text items, one per sub-menu, inside a focusable popup, and keeps each
 * sub-menu in its item's tag. showAt drops the popup below the anchor, shifted by the offsets
 * given at construction. A tap closes the popup and passes the sub-menu's type, url and key to the
 * chat fragment's handler.
 */
package com.renmeren.kaoba.views;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.renmeren.kaoba.R;
import com.renmeren.kaoba.im.ChatSessionFragment;
import com.dratera.improtocol.proto.pub.ZHPublic.ZHPublicOPSubMenu;

import java.util.List;

/**
 * A public account's sub-menu items in a popup above their menu button; an item runs its action
 * in the chat.
 */
public class PublicAgencyPop implements View.OnClickListener {
    private final PopupWindow popup;
    private final ChatSessionFragment fragment;
    private final int xOff;
    private final int yOff;

    public PublicAgencyPop(Activity activity, ChatSessionFragment fragment, List<ZHPublicOPSubMenu> subMenus,
                           int xOff, int yOff) {
        this.fragment = fragment;
        this.xOff = xOff;
        this.yOff = yOff;
        LinearLayout list = new LinearLayout(activity);
        list.setOrientation(LinearLayout.VERTICAL);
        list.setBackgroundResource(R.drawable.fill_solid_gray_half_radius);
        // The same padding, read from the common_padding dimension, goes on all four sides of
        // every item.
        int padding = activity.getResources().getDimensionPixelOffset(R.dimen.common_padding);
        for (ZHPublicOPSubMenu menu : subMenus) {
            TextView item = new TextView(activity);
            item.setText(menu.getName());
            item.setPadding(padding, padding, padding, padding);
            item.setTag(menu);
            item.setOnClickListener(this);
            list.addView(item);
        }
        // Wrap-content in both directions; the final true makes the popup focusable.
        popup = new PopupWindow(list, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popup.setOutsideTouchable(true);
    }

    public void showAt(View anchor) {
        popup.showAsDropDown(anchor, xOff, yOff);
    }

    @Override
    public void onClick(View v) {
        ZHPublicOPSubMenu menu = (ZHPublicOPSubMenu) v.getTag();
        // Dismissed before the action runs, so the popup is gone whatever the fragment does next.
        popup.dismiss();
        fragment.handlePublicMenuAction(menu.getType(), menu.getUrl(), menu.getKey());
    }
}

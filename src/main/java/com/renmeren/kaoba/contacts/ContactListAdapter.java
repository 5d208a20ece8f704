/*
 * Backs a list of phone contacts with a searchable view: the full list passed in stays as the
 * source, while a separate filtered copy decides what the list shows, and filterContacts or
 * setContacts replace that copy and notify the list. Rows are reused through a tag-held holder so
 * each view lookup happens once per inflated row.
 */
package com.renmeren.kaoba.contacts;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.renmeren.kaoba.R;

import java.util.ArrayList;
import java.util.List;

public class ContactListAdapter extends BaseAdapter {
    private List<PhoneContacts> allContacts;

    private List<PhoneContacts> filteredContacts;

    private Context context;

    public ContactListAdapter(List<PhoneContacts> allContacts, Context context) {
        this.allContacts = allContacts;
        // A copy, so clearing the filtered list never empties the source list.
        this.filteredContacts = new ArrayList<PhoneContacts>(allContacts);
        this.context = context;
    }

    @Override
    public int getCount() {
        return filteredContacts.size();
    }

    @Override
    public Object getItem(int position) {
        return filteredContacts.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Holder holder;
        if (null == convertView) {
            holder = new Holder();
            convertView = LayoutInflater.from(context).inflate(R.layout.phone_contacts_list_item,
                    null);

            holder.nameView = (TextView) convertView.findViewById(R.id.name_tv);
            holder.numberView = (TextView) convertView.findViewById(R.id.number_tv);
            holder.userNameView = (TextView) convertView.findViewById(R.id.user_name_tv);

            convertView.setTag(holder);
        } else {
            holder = (Holder) convertView.getTag();
        }

        holder.nameView.setText(filteredContacts.get(position).name);
        holder.numberView.setText(filteredContacts.get(position).phoneNumber);

        return convertView;
    }

    private class Holder {
        TextView nameView;

        TextView numberView;

        TextView userNameView;
    }

    /**
     * 过滤原联系人列表，重置filteredContacts，设置满足过滤条件的联系人
     *
     * @param keyword 搜索过滤关键字
     */
    public void filterContacts(String keyword) {

        // With no source contacts the filtered list is left as it was and no refresh is sent.
        if (allContacts == null || allContacts.size() == 0) {
            return;
        }

        filteredContacts.clear();

        // An empty keyword restores every contact; otherwise a contact stays when its name
        // contains the keyword as a case-sensitive substring, e.g. keyword "an" keeps "Dan" but
        // not "DAN".
        if ("".equals(keyword)) {
            filteredContacts.addAll(allContacts);
        } else {
            for (PhoneContacts c : allContacts) {
                if (c.name.contains(keyword)) {
                    filteredContacts.add(c);
                }
            }
        }

        notifyDataSetChanged();
    }

    /**
     * 设置filteredContacts
     */
    public void setContacts(List<PhoneContacts> list) {
        // Replaces only the shown list; a later filterContacts starts again from the original
        // source list.
        filteredContacts.clear();
        filteredContacts.addAll(list);

        notifyDataSetChanged();
    }
}

/*
 * Holds the list behind an image viewer's gallery and answers the adapter's queries from it. The
 * list is never null, because both the constructor and setData replace a null with an empty one.
 * getView hands every row to the subclass's getItemView, and refreshItemView is left for
 * subclasses to update a shown item without rebuilding it.
 */
package com.renmeren.kaoba.im;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;

/**
 * The pictures of an image viewer's gallery. Subclasses make the item views and refresh a shown
 * one in place.
 */
public abstract class BaseIMGalleryAdapter<T> extends BaseAdapter {

    protected final LayoutInflater inflater;
    protected ArrayList<T> list;

    public BaseIMGalleryAdapter(Context context, ArrayList<T> list) {
        this.inflater = LayoutInflater.from(context);
        // The given list is kept, not copied, so later changes made by the caller show up after
        // notifyDataSetChanged.
        this.list = list == null ? new ArrayList<T>() : list;
    }

    public void setData(ArrayList<T> list) {
        this.list = list == null ? new ArrayList<T>() : list;
        notifyDataSetChanged();
    }

    protected abstract View getItemView(int position, View convertView, ViewGroup parent);

    protected abstract void refreshItemView(View view, int position);

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public T getItem(int position) {
        // A position out of range, such as -1 or size, gives null instead of throwing.
        return position >= 0 && position < list.size() ? list.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids change when setData swaps the list.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return getItemView(position, convertView, parent);
    }
}

/*
 * Base activity for full-screen image viewers. onCreate inflates the layout, asks the subclass for
 * its adapter and attaches it to the gallery, with taps routed to toggleBars. onPostCreate then
 * registers this activity for selection changes, which subclasses handle through onItemSelected.
 */
package com.renmeren.kaoba.im;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Gallery;

import com.renmeren.kaoba.R;
import com.renmeren.kaoba.activities.KBBaseActivity;

/**
 * A full-screen picture viewer (layout base_im_image_viewer): a gallery of the subclass's
 * adapter; tapping a picture shows or hides the bars.
 */
public abstract class BaseImageViewer<T> extends KBBaseActivity implements AdapterView.OnItemSelectedListener {

    protected Gallery gallery;
    protected BaseAdapter adapter;

    protected abstract BaseAdapter getAdapter();

    public abstract void toggleBars();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.base_im_image_viewer);
        gallery = (Gallery) findViewById(R.id.gallery);
        // getAdapter runs inside onCreate, right after the layout is set. A subclass must
        // therefore be able to build its adapter from state that is ready at that point.
        adapter = getAdapter();
        gallery.setAdapter(adapter);
        gallery.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                toggleBars();
            }
        });
    }

    /**
     * Selections are reported once the subclass has finished its onCreate.
     */
    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        gallery.setOnItemSelectedListener(this);
    }

    /**
     * Losing the selection needs no handling, so only onItemSelected is left for subclasses to
     * implement.
     */
    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }
}

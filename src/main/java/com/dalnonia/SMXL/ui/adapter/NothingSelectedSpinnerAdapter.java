package com.dalnonia.SMXL.ui.adapter;

import android.content.Context;
import android.database.DataSetObserver;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.SpinnerAdapter;

/**
 * Wraps a spinner adapter and puts a prompt row in front of it. Row 0 shows the prompt layout and
 * its item is null, so getSelectedItem() is null while nothing is chosen. Row p is the wrapped
 * adapter's row p - 1; getItem goes through the wrapped adapter, so a cursor adapter's cursor is
 * left on that row.
 */
public class NothingSelectedSpinnerAdapter implements SpinnerAdapter, ListAdapter {
    private static final int PROMPT = 0;

    private SpinnerAdapter adapter;
    private int nothingSelectedLayout;
    private Context context;

    public NothingSelectedSpinnerAdapter(SpinnerAdapter adapter, int nothingSelectedLayout, Context context) {
        this.adapter = adapter;
        this.nothingSelectedLayout = nothingSelectedLayout;
        this.context = context;
    }

    public SpinnerAdapter getAdapter() {
        return adapter;
    }

    /**
     * The prompt row is there even when the wrapped adapter is empty.
     */
    @Override
    public int getCount() {
        return adapter.getCount() + 1;
    }

    @Override
    public Object getItem(int position) {
        return position == PROMPT ? null : adapter.getItem(position - 1);
    }

    @Override
    public long getItemId(int position) {
        return position == PROMPT ? -1 : adapter.getItemId(position - 1);
    }

    /**
     * Spinner accepts a single view type only, so no convertView is handed on: the prompt and the
     * wrapped rows could otherwise be given each other's views.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (position == PROMPT) {
            return LayoutInflater.from(context).inflate(nothingSelectedLayout, parent, false);
        }
        return adapter.getView(position - 1, null, parent);
    }

    /**
     * The prompt is not offered in the drop-down list: its row is an empty view.
     */
    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        if (position == PROMPT) {
            return new View(context);
        }
        return adapter.getDropDownView(position - 1, null, parent);
    }

    @Override
    public int getItemViewType(int position) {
        return 0;
    }

    @Override
    public int getViewTypeCount() {
        return 1;
    }

    @Override
    public boolean hasStableIds() {
        return adapter.hasStableIds();
    }

    @Override
    public boolean isEmpty() {
        return adapter.isEmpty();
    }

    @Override
    public void registerDataSetObserver(DataSetObserver observer) {
        adapter.registerDataSetObserver(observer);
    }

    @Override
    public void unregisterDataSetObserver(DataSetObserver observer) {
        adapter.unregisterDataSetObserver(observer);
    }

    @Override
    public boolean areAllItemsEnabled() {
        return false;
    }

    @Override
    public boolean isEnabled(int position) {
        return position != PROMPT;
    }
}

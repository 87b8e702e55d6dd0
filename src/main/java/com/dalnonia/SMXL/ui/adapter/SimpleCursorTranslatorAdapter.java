package com.dalnonia.SMXL.ui.adapter;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.widget.SimpleCursorAdapter;
import android.widget.TextView;

/**
 * A SimpleCursorAdapter that shows garment names translated: the string resource named like the
 * garment, spaces turned into underscores, or the raw name when there is no such resource. The
 * cursor keeps the raw names.
 */
public class SimpleCursorTranslatorAdapter extends SimpleCursorAdapter {

    public SimpleCursorTranslatorAdapter(Context context, int layout, Cursor c, String[] from, int[] to, int flags) {
        super(context, layout, c, from, to, flags);
    }

    @Override
    public void setViewText(TextView v, String text) {
        Context context = v.getContext();
        int id = context.getResources().getIdentifier(text.replace(' ', '_'), "string", context.getPackageName());
        v.setText(id == 0 ? text : context.getString(id));
    }
}

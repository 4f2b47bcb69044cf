package fr.obteto.turf.core.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * List adapter over one data object T. Rows are inflated from a single layout and filled by
 * bindView.
 */
public abstract class BaseAdapter<T> extends android.widget.BaseAdapter {

    private final LayoutInflater mInflater;
    private final int mViewResId;
    private T mData;

    public BaseAdapter(final Context context, final int viewResId, final T data) {
        mInflater = LayoutInflater.from(context);
        mViewResId = viewResId;
        mData = data;
    }

    public T getData() {
        return mData;
    }

    /**
     * Replaces the data and refreshes the list.
     */
    public void switchData(final T data) {
        mData = data;
        notifyDataSetChanged();
    }

    @Override
    public View getView(final int position, final View convertView, final ViewGroup parent) {
        final View view = convertView != null ? convertView : mInflater.inflate(mViewResId, parent, false);
        bindView(position, view);
        return view;
    }

    protected abstract void bindView(int position, View view);
}

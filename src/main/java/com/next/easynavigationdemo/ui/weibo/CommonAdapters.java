/*
 * Serves list rows from mDatas: getView reuses or inflates a row through ViewHolder, then hands
 * the row and its item to the subclass's convert.
 */
package com.next.easynavigationdemo.ui.weibo;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.List;

/**
 * A list adapter over datas: each row is inflated from layoutId and filled by convert.
 */
public abstract class CommonAdapters<T> extends BaseAdapter {

    protected Context mContext;
    /**
     * The caller's list is kept as is, so later changes to it show only after
     * notifyDataSetChanged.
     */
    protected List<T> mDatas;
    private final int mLayoutId;

    public CommonAdapters(Context context, List<T> datas, int layoutId) {
        mContext = context;
        mDatas = datas;
        mLayoutId = layoutId;
    }

    @Override
    public int getCount() {
        return mDatas.size();
    }

    @Override
    public T getItem(int position) {
        return mDatas.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids do not stay stable when the data changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = ViewHolder.get(mContext, convertView, parent, mLayoutId);
        convert(holder, getItem(position));
        return holder.getConvertView();
    }

    public abstract void convert(ViewHolder holder, T t);
}

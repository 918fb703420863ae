package com.dalrodor.mazika.android.view.dragginglist;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.HashMap;
import java.util.List;

/**
 * ListView adapter over a list whose rows keep stable ids, so a DynamicListView can follow a row
 * while it is dragged. Item ids come from mIdMap. Subclasses give the count and the row views.
 */
public abstract class DraggableAdapter<E> extends BaseAdapter
{
    final int INVALID_ID = -1;
    /**
     * Maps each item to its index as of the last updateObjects. Equal items share one key, so the
     * later index wins.
     */
    HashMap<Object, Integer> mIdMap = new HashMap<Object, Integer>();

    protected List<E> objects;

    public DraggableAdapter(List<E> objects)
    {
        updateObjects(objects);
    }

    /**
     * The list is kept by reference.
     */
    public void updateObjects(List<E> objects)
    {
        this.objects = objects;
        mIdMap.clear();
        for (int i = 0; i < objects.size(); ++i)
        {
            mIdMap.put(objects.get(i), i);
        }
    }

    @Override
    public int getCount()
    {
        return getItemsCount();
    }

    @Override
    public Object getItem(int position)
    {
        return objects.get(position);
    }

    @Override
    public long getItemId(int position)
    {
        // The bound is the map size, which is the number of distinct items at the last update.
        if (position < 0 || position >= mIdMap.size())
        {
            return INVALID_ID;
        }
        Object item = getItem(position);

        // A null item yields -1, the same as INVALID_ID.
        return item == null ? -1 : mIdMap.get(item);
    }

    @Override
    public boolean hasStableIds()
    {
        return true;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        return getItemView(position, convertView, parent);
    }

    public abstract int getItemsCount();

    public abstract View getItemView(int position, View convertView, ViewGroup parent);

}

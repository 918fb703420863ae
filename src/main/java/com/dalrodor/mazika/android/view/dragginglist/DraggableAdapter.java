/*
 * Adapts a List to a ListView: getItem reads the list and getItemId is the position, while
 * getCount and getView hand off to the subclass's getItemsCount and getItemView.
 */
package com.dalrodor.mazika.android.view.dragginglist;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.List;

/**
 * ListView adapter over a list. Subclasses give the count and the row views.
 */
public abstract class DraggableAdapter<E> extends BaseAdapter
{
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
    }

    @Override
    public int getCount()
    {
        // The count must stay within objects.size(), because getItem indexes the list directly.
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
        // Ids are positions, so a row's id changes whenever rows are reordered.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        return getItemView(position, convertView, parent);
    }

    public abstract int getItemsCount();

    public abstract View getItemView(int position, View convertView, ViewGroup parent);

}

/*
 * Base RecyclerView adapter over a list that can be reordered, with insertions, removals and moves
 * reported to RecyclerView. Subclasses supply the item count, view holder creation and binding;
 * this class routes the adapter callbacks to them. It also keeps a map from each item to its index
 * as of the last updateObjects, which getItemId returns so an item keeps its id while it is moved.
 */
package com.dalrodor.mazika.android.view.dragginglist;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import java.util.HashMap;
import java.util.List;

public abstract class DraggableRecyclerAdapter<E, VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH>
{
    protected Activity activity;
    final int INVALID_ID = -1;
    /**
     * Only updateObjects fills this map; add, delete and move leave it alone. Equal items share
     * one key, so the later index wins.
     */
    HashMap<Object, Integer> mIdMap = new HashMap<Object, Integer>();

    protected List<E> objects;

    public DraggableRecyclerAdapter(Activity activity, List<E> objects)
    {
        updateObjects(objects);
        this.activity = activity;
    }

    public void updateObjects(List<E> objects)
    {
        this.objects = objects;
        mIdMap.clear();
        for (int i = 0; i < objects.size(); ++i)
        {
            mIdMap.put(objects.get(i), i);
        }
    }

    public Object getItem(int position)
    {
        return objects.get(position);
    }

    @Override
    public long getItemId(int position)
    {
        // The bound is the map size, which is the item count at the last updateObjects. Example:
        // after updateObjects with A, B, C and moveEntity(0, 2), position 2 holds A and returns id
        // 0.
        if (position < 0 || position >= mIdMap.size())
        {
            return INVALID_ID;
        }
        Object item = getItem(position);

        // A null item, or one added since the last update, yields INVALID_ID.
        Integer id = item == null ? null : mIdMap.get(item);
        return id == null ? INVALID_ID : id;
    }


    @Override
    public int getItemCount()
    {
        return getItemsCount();
    }

    @Override
    public VH onCreateViewHolder(ViewGroup veiw, int postion)
    {
        return myOnCreateVeiwHolder(veiw, postion);
    }

    @Override
    public void onBindViewHolder(VH veiwHolder, int postion)
    {
        myOnBindVeiwHolder(veiwHolder, postion);
    }


    public E getEntity(int i)
    {
        return objects.get(i);
    }

    public void addEntity(int i, E entity)
    {
        objects.add(i, entity);
        notifyItemInserted(i);
    }

    public void deleteEntity(int i)
    {
        objects.remove(i);
        notifyItemRemoved(i);
    }


    public void moveEntity(int i, int loc)
    {
        move(objects, i, loc);
        notifyItemMoved(i, loc);
    }

    public void move(List<E> data, int fromPosition, int toPosition)
    {
        // Removing first shifts later items down, so toPosition indexes the shortened list.
        E temp = data.remove(fromPosition);
        data.add(toPosition, temp);
    }


    public abstract int getItemsCount();

    public abstract VH myOnCreateVeiwHolder(ViewGroup parent, int postion);

    public abstract void myOnBindVeiwHolder(VH veiwHolder, int postion);

}

/*
 * Base for fragments that show a row of cards inflated from fragment_thumbnail, with a "more"
 * button. onCreateView asks getElementCount for the number of cards, inflates each from
 * card_holder and then calls customizeElement on each. The helpers that add, move and remove cards
 * keep mElements in the same order as the cards in the layout.
 */
package com.pelderen.livewallpaper.tb_wallpaper;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.pelderen.livewallpaper.Utils;

import java.util.ArrayList;

public abstract class CustomizeFragment extends Fragment {
    /**
     * Cards in display order; an index into this list is the index the view was inserted at in the
     * layout.
     */
    protected ArrayList<View> mElements;

    @Override
    public void onDestroy() {
        // With the list null, getElementCount falls back to its default count the next time a view
        // is built.
        mElements = null;
        super.onDestroy();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The count is read before mElements is replaced, so subclasses that count existing cards
        // see the list as it was before this build.
        final int CARD_COUNT = getElementCount();
        ViewGroup layout = (ViewGroup)inflater.inflate(R.layout.fragment_thumbnail, container, false);
        mElements = new ArrayList<>(CARD_COUNT);
        for(int i=0; i<CARD_COUNT; ++i) {
            View v = createElement(inflater, layout, i);
            // Inserting at position i puts the cards ahead of any children the layout already had,
            // in card order.
            layout.addView(v, i);
            mElements.add(i,v);
        }

        for(int i=0; i<mElements.size(); ++i) {
            View v = mElements.get(i);
            if(v != null) {
                // Cards are customized only after all of them exist, so customizeElement can reach
                // any card through mElements.
                customizeElement(i);
            }
        }

        Button more = (Button)layout.findViewById(R.id.btn_more);
        more.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onClickMore(v);
            }
        });
        return layout;
    }

    protected View createElement(LayoutInflater inflater, ViewGroup root, int index) {
        return createElement(inflater, root, index, R.layout.card_holder);
    }

    protected View createElement(LayoutInflater inflater, ViewGroup root, int index, int id) {
        View v = inflater.inflate(id, root, false);
        // The mask keeps only the low 24 bits of the index, so index 5 gives id 5.
        v.setId(index & 0x00FFFFFF);
        return v;
    }

    @Override
    public ViewGroup getView() {
        // Returns null when the view isn't created yet or isn't a ViewGroup.
        return Utils.castOrNull(super.getView(), ViewGroup.class);
    }

    protected void addElement(int index)
    {
        LayoutInflater inflater = LayoutInflater.from(getContext());
        ViewGroup root = getView();
        // Before the view exists this adds nothing, and mElements is left unchanged.
        if(root != null) {
            View v = createElement(inflater, root, index);
            root.addView(v, index);
            mElements.add(index, v);

            // Runs after the card is in the list, so customizeElement can look it up by this
            // index.
            customizeElement(index);
        }
    }

    protected void moveElement(int srcIndex, int dstIndex)
    {
        ViewGroup root = getView();
        if(root == null || srcIndex == dstIndex) {
            return;
        }
        View v = mElements.get(srcIndex);
        root.removeView(v);
        mElements.remove(v);

        // After the source is removed the later indices move down by one; for example moving 0 to
        // 4 in four cards (the count, as the callers pass) inserts at 3, the last slot.
        if (srcIndex < dstIndex) {
            dstIndex -= 1;
        }
        root.addView(v, dstIndex);
        mElements.add(dstIndex, v);
    }

    protected void removeElement(int index)
    {
        View v = mElements.get(index);
        getView().removeView(v);
        mElements.remove(index);
    }

    protected void removeElement(View v)
    {
        getView().removeView(v);
        mElements.remove(v);
    }

    protected abstract void customizeElement(int index);

    /**
     * Does nothing unless a subclass overrides it.
     */
    protected void onClickMore(View v) {}

    /**
     * Three cards by default, until a list exists.
     */
    protected int getElementCount() { return (mElements != null) ? mElements.size() : 3; }
}

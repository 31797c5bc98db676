/*
 * Holds page views in its own list and shows them through a private PagerAdapter that reads that
 * list directly, so additions or a clear reach the pager only after reload() calls
 * notifyDataSetChanged. The adapter attaches a page to the container when the pager instantiates
 * its position and detaches it when the page is destroyed, using the view itself as the page key.
 * prevPage and nextPage move one step from the current item with a smooth scroll.
 */
package com.zalribex.zs.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import java.util.ArrayList;
import java.util.List;

/**
 * ViewPager over a plain list of page views. Pages are added, then shown with reload().
 */
public class ZSViewPager extends ViewPager {

    /**
     * The live list that the adapter counts and indexes; getPages returns this list itself, so
     * edits made through it also need reload().
     */
    private final List<View> pages = new ArrayList<>();

    public ZSViewPager(Context context) {
        this(context, null);
    }

    public ZSViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Set once here; reload depends on this adapter being the pager's adapter.
        setAdapter(new PagesAdapter());
    }

    public List<View> getPages() {
        return pages;
    }

    public void addPage(View page) {
        pages.add(page);
    }

    public void clear() {
        pages.clear();
    }

    /**
     * Shows the current pages; the selected position is kept.
     */
    public void reload() {
        getAdapter().notifyDataSetChanged();
    }

    public boolean isFirstPage() {
        return getCurrentItem() == 0;
    }

    /**
     * At the first page this asks for position -1, which ViewPager clamps to 0.
     */
    public void prevPage() {
        setCurrentItem(getCurrentItem() - 1, true);
    }

    public void nextPage() {
        setCurrentItem(getCurrentItem() + 1, true);
    }

    private class PagesAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return pages.size();
        }

        @Override
        public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
            return view == object;
        }

        @NonNull
        @Override
        public Object instantiateItem(@NonNull ViewGroup container, int position) {
            // Each page view is added to the container as is, so it must not already have a parent
            // when its position is instantiated, or addView throws.
            View page = pages.get(position);
            container.addView(page);
            return page;
        }

        @Override
        public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
            container.removeView((View) object);
        }

        /**
         * Pages are rebuilt on every reload, so none keeps its place.
         */
        @Override
        public int getItemPosition(@NonNull Object object) {
            return POSITION_NONE;
        }
    }
}

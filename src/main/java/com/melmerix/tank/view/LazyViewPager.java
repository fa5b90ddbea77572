package com.melmerix.tank.view;

import android.content.Context;
import android.database.DataSetObserver;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.util.SparseBooleanArray;
import android.view.View;
import android.view.ViewGroup;

/**
 * ViewPager that creates a page only when it is first shown. The support ViewPager always builds
 * the pages next to the current one; here those get an empty placeholder until the user goes to
 * them, and from then on they are real pages. During a swipe to a page never shown, its place
 * stays empty until the swipe settles.
 */
public class LazyViewPager extends ViewPager {

    /**
     * Page change callbacks; any such listener can be passed to setOnPageChangeListener.
     */
    public interface OnPageChangeListener extends ViewPager.OnPageChangeListener {
    }

    private LazyAdapter lazyAdapter;

    public LazyViewPager(Context context) {
        super(context);
        init();
    }

    public LazyViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        addOnPageChangeListener(new SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // The new page may still be a placeholder; rebuilding asks the adapter for it.
                if (lazyAdapter != null && lazyAdapter.isPlaceholderAt(position)) {
                    lazyAdapter.notifyDataSetChanged();
                }
            }
        });
    }

    @Override
    public void setAdapter(PagerAdapter adapter) {
        lazyAdapter = adapter != null ? new LazyAdapter(adapter) : null;
        super.setAdapter(lazyAdapter);
    }

    /** Stands for a page that has not been created yet. */
    private static class Placeholder {
        final int position;

        Placeholder(int position) {
            this.position = position;
        }
    }

    /**
     * Passes everything to the real adapter, except that it hands out a Placeholder for a page
     * that is neither current nor shown before.
     */
    private class LazyAdapter extends PagerAdapter {

        private final PagerAdapter adapter;
        private final SparseBooleanArray shown = new SparseBooleanArray();
        private final SparseArray<Placeholder> placeholders = new SparseArray<Placeholder>();

        LazyAdapter(PagerAdapter adapter) {
            this.adapter = adapter;
            adapter.registerDataSetObserver(new DataSetObserver() {
                @Override
                public void onChanged() {
                    notifyDataSetChanged();
                }
            });
        }

        boolean isPlaceholderAt(int position) {
            return placeholders.get(position) != null;
        }

        @Override
        public int getCount() {
            return adapter.getCount();
        }

        @Override
        public void startUpdate(ViewGroup container) {
            adapter.startUpdate(container);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            if (position == getCurrentItem() || shown.get(position)) {
                shown.put(position, true);
                return adapter.instantiateItem(container, position);
            }
            Placeholder placeholder = new Placeholder(position);
            placeholders.put(position, placeholder);
            return placeholder;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            if (object instanceof Placeholder) {
                if (placeholders.get(position) == object) {
                    placeholders.remove(position);
                }
                return;
            }
            adapter.destroyItem(container, position, object);
        }

        @Override
        public void setPrimaryItem(ViewGroup container, int position, Object object) {
            if (!(object instanceof Placeholder)) {
                adapter.setPrimaryItem(container, position, object);
            }
        }

        @Override
        public void finishUpdate(ViewGroup container) {
            adapter.finishUpdate(container);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return !(object instanceof Placeholder) && adapter.isViewFromObject(view, object);
        }

        @Override
        public int getItemPosition(Object object) {
            if (object instanceof Placeholder) {
                // The placeholder of the current page is replaced by the real page.
                return ((Placeholder) object).position == getCurrentItem() ? POSITION_NONE : POSITION_UNCHANGED;
            }
            return adapter.getItemPosition(object);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return adapter.getPageTitle(position);
        }

        @Override
        public float getPageWidth(int position) {
            return adapter.getPageWidth(position);
        }

        @Override
        public Parcelable saveState() {
            return adapter.saveState();
        }

        @Override
        public void restoreState(Parcelable state, ClassLoader loader) {
            adapter.restoreState(state, loader);
        }
    }
}

/*
 * Defers a subclass's loadData until its view exists and it is shown to the user, and runs it at
 * most once per created view. Visibility arrives through setUserVisibleHint or onHiddenChanged and
 * view creation through onCreateView. Both paths call tryLoadData, which checks three shared
 * flags.
 */
package com.melmerix.tank.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public abstract class LazyFragment extends Fragment {
    private boolean viewCreated;
    /**
     * onCreateView resets this to true, so a recreated view loads again. tryLoadData clears it
     * before it calls loadData.
     */
    private boolean dataPending = true;
    private boolean userVisible;

    /**
     * 当 Fragment 从不可见变为可见时调用
     */
    protected void onVisible() {
        tryLoadData();
    }

    /**
     * Fragment 从可见变为不可见时调用
     */
    protected void onInvisible() {
    }

    /**
     * 尝试去加载数据，当且仅当视图已经创建、并且当前可见、并且数据未被加载时加载数据
     */
    protected void tryLoadData() {
        // Example: if the hint turns true before the view exists, this check fails. onCreateView
        // then sets viewCreated and calls tryLoadData again, and this time the check passes.
        if (viewCreated && userVisible && dataPending) {
            dataPending = false;
            loadData();
        }
    }

    /**
     * 创建视图
     */
    protected abstract View createView(LayoutInflater inflater, ViewGroup container, Bundle saveInstanceState);

    protected abstract void loadData();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        dataPending = true;
        View view = createView(inflater, container, savedInstanceState);
        viewCreated = true;
        // 首次尝试加载数据
        tryLoadData();
        return view;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (getUserVisibleHint()) {
            // 当Fragment可见时加载数据
            userVisible = true;
            onVisible();
        } else {
            userVisible = false;
            onInvisible();
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            // 当Fragment可见时加载数据
            userVisible = true;
            onVisible();
        } else {
            userVisible = false;
            onInvisible();
        }
    }
}

package com.jalberen.jft.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.jalberen.jft.activity.BaseActivity;

/**
 * 页签基类：加载布局后依次调用 findViews、initData、initListeners
 */
public abstract class BaseFragment extends Fragment {

    protected View rootView;
    protected Context context;

    protected abstract int getLayoutId();

    protected abstract void findViews();

    protected abstract void initData();

    protected abstract void initListeners();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        context = getActivity();
        rootView = inflater.inflate(getLayoutId(), container, false);
        findViews();
        initData();
        initListeners();
        return rootView;
    }

    protected void showLoginDialog() {
        ((BaseActivity) getActivity()).showLoginDialog();
    }

    protected void showBindCardDialog() {
        ((BaseActivity) getActivity()).showBindCardDialog();
    }
}

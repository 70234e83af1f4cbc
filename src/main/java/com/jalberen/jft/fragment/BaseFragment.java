package com.jalberen.jft.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.jalberen.jft.activity.BaseActivity;
import com.jalberen.jft.model.ItemModel;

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

    /** A list entry with its icon, label and the code its click is told by. */
    protected ItemModel item(String code, int image, int text) {
        ItemModel item = new ItemModel(image, getString(text));
        item.setCode(code);
        return item;
    }

    protected void showLoginDialog() {
        ((BaseActivity) getActivity()).showLoginDialog();
    }

    protected void showBindCardDialog() {
        ((BaseActivity) getActivity()).showBindCardDialog();
    }
}

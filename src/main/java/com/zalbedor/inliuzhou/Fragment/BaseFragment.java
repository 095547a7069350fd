/*
 * Base class for the app's fragments: subclasses supply their view through initView and may load
 * arguments in initData. initData runs from onCreate, before any view exists. Each onCreateView
 * records the screen width and night mode just before calling initView, so initView can use both.
 */
package com.zalbedor.inliuzhou.Fragment;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.zalbedor.inliuzhou.Utils.Utils;

/**
 * Base of the app's fragments. It keeps the host activity as mContext, the screen width and the
 * night mode; initData() reads the arguments when the fragment is created, initView() builds the
 * view.
 */
public abstract class BaseFragment extends Fragment {

    public Context mContext;
    public View mView;
    public int mScreenWidth = 0;
    public int currentNightMode = Configuration.UI_MODE_NIGHT_NO;

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // Holds the host activity from getActivity(), not the context argument.
        mContext = getActivity();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initData();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mScreenWidth = Utils.getWindowsWidth(getActivity());
        // Keeps only the night bits, giving UI_MODE_NIGHT_YES, UI_MODE_NIGHT_NO or
        // UI_MODE_NIGHT_UNDEFINED.
        currentNightMode = getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK;
        return initView(inflater, container);
    }

    /**
     * Its result is handed back from onCreateView as the fragment's view.
     */
    public abstract View initView(LayoutInflater inflater, ViewGroup container);

    public void initData() {
    }

    /**
     * Reloads the fragment's content; list fragments override it.
     */
    public void Refresh() {
    }

    /**
     * Scrolls the fragment's list back to its top; list fragments override it.
     */
    public void backToTop() {
    }
}

/*
 * Inflates the subclass's layout without attaching it to the container, then calls initWidget once
 * the view exists, after onAttach has stored the context and the host activity.
 */
package com.norvafen.edit.montage.base;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

/** Base of the editing panels: inflates the layout, then calls initWidget. */
public abstract class BaseFragment extends Fragment {
    protected Context mContext;
    protected Activity mActivity;

    protected abstract int getLayoutId();

    protected abstract void initWidget();

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        mContext = context;
        // Stored here, before any view is created, so initWidget can use both fields.
        mActivity = requireActivity();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(getLayoutId(), container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initWidget();
    }
}

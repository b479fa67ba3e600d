/*
 * Binds a layout whose root is a VeilLayout containing one nested VeilLayout. Both inflate paths
 * inflate the layout and then hand the root to bind, which looks up the child view and wraps both
 * views in the binding.
 */
package com.skydoves.androidveil.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.skydoves.androidveil.R;
import com.skydoves.androidveil.VeilLayout;

public final class ItemVeiledLayoutBinding implements ViewBinding {
    @NonNull
    private final VeilLayout rootView;

    @NonNull
    public final VeilLayout itemVeilLayoutMain;

    private ItemVeiledLayoutBinding(@NonNull VeilLayout rootView, @NonNull VeilLayout itemVeilLayoutMain) {
        this.rootView = rootView;
        this.itemVeilLayoutMain = itemVeilLayoutMain;
    }

    @Override
    @NonNull
    public VeilLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ItemVeiledLayoutBinding inflate(@NonNull LayoutInflater inflater) {
        // With no parent, the root's layout parameters are not resolved against any container.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ItemVeiledLayoutBinding inflate(@NonNull LayoutInflater inflater,
                                                  @Nullable ViewGroup parent, boolean attachToParent) {
        // The root is never attached by the inflater itself; when attachToParent is true it is
        // added afterwards, so parent must then be non-null.
        View root = inflater.inflate(R.layout.item_veiled_layout, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ItemVeiledLayoutBinding bind(@NonNull View rootView) {
        VeilLayout itemVeilLayoutMain = rootView.findViewById(R.id.item_veilLayout_main);
        if (itemVeilLayoutMain == null) {
            // Fails at bind time with the field name if the layout lacks this child.
            throw new NullPointerException("Missing required view with ID: ".concat("itemVeilLayoutMain"));
        }

        // The cast requires the inflated root to be a VeilLayout, otherwise a ClassCastException
        // is thrown.
        return new ItemVeiledLayoutBinding((VeilLayout) rootView, itemVeilLayoutMain
        );
    }
}

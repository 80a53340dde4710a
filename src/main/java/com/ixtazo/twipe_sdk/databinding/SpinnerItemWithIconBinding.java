/*
 * Gives typed access to the spinner item layout, whose root is itself the single TextView. inflate
 * inflates it, adds it to the parent when asked, and passes it to bind, which wraps it. There is
 * no child lookup, so getRoot and text1 are the same view.
 */
package com.ixtazo.twipe_sdk.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ixtazo.twipe_sdk.R;

/**
 * Binding of layout/spinner_item_with_icon.xml, in the form the data-binding plugin generates.
 */
public final class SpinnerItemWithIconBinding {
  private final TextView rootView;

  public final TextView text1;

  private SpinnerItemWithIconBinding(TextView rootView, TextView text1) {
    this.rootView = rootView;
    this.text1 = text1;
  }

  public TextView getRoot() {
    return rootView;
  }

  public static SpinnerItemWithIconBinding inflate(LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  public static SpinnerItemWithIconBinding inflate(LayoutInflater inflater, ViewGroup parent,
      boolean attachToParent) {
    // Attachment is done by addView after inflation, not by the inflater. parent must be non-null
    // when attachToParent is true.
    View root = inflater.inflate(R.layout.spinner_item_with_icon, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static SpinnerItemWithIconBinding bind(View rootView) {
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // The root is cast directly, so a root that is not a TextView throws ClassCastException.
    TextView text1 = (TextView) rootView;

    return new SpinnerItemWithIconBinding(text1, text1);
  }
}

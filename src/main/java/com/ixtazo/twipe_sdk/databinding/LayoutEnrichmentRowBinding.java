/*
 * Gives typed access to the enrichment row layout's views. inflate creates the row and passes it
 * to bind, which looks up two ImageViews and one TextView by id and keeps them with the
 * RelativeLayout root. bind throws a NullPointerException naming the first id it cannot find. A
 * layout change that drops or renames one of these views therefore fails at the first bind.
 */
package com.ixtazo.twipe_sdk.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixtazo.twipe_sdk.R;

/**
 * Binding of layout/layout_enrichment_row.xml, in the form the data-binding plugin generates.
 */
public final class LayoutEnrichmentRowBinding {
  private final RelativeLayout rootView;

  public final ImageView imgEnrichment;

  public final ImageView imgEnrichmentIcon;

  public final TextView txtEnrichment;

  private LayoutEnrichmentRowBinding(RelativeLayout rootView, ImageView imgEnrichment,
      ImageView imgEnrichmentIcon, TextView txtEnrichment) {
    this.rootView = rootView;
    this.imgEnrichment = imgEnrichment;
    this.imgEnrichmentIcon = imgEnrichmentIcon;
    this.txtEnrichment = txtEnrichment;
  }

  public RelativeLayout getRoot() {
    return rootView;
  }

  public static LayoutEnrichmentRowBinding inflate(LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  public static LayoutEnrichmentRowBinding inflate(LayoutInflater inflater, ViewGroup parent,
      boolean attachToParent) {
    // The inflater is always told not to attach, and the view is added here instead, so root is
    // the row's own view rather than the parent. parent must be non-null when attachToParent is
    // true.
    View root = inflater.inflate(R.layout.layout_enrichment_row, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static LayoutEnrichmentRowBinding bind(View rootView) {
    int id;
    // The labeled block lets each failed lookup jump past the return. id holds the last id tried,
    // which the error message then names.
    missingId: {
      id = R.id.imgEnrichment;
      ImageView imgEnrichment = rootView.findViewById(id);
      if (imgEnrichment == null) {
        break missingId;
      }

      id = R.id.imgEnrichmentIcon;
      ImageView imgEnrichmentIcon = rootView.findViewById(id);
      if (imgEnrichmentIcon == null) {
        break missingId;
      }

      id = R.id.txtEnrichment;
      TextView txtEnrichment = rootView.findViewById(id);
      if (txtEnrichment == null) {
        break missingId;
      }

      // The root is cast to RelativeLayout, so a root of any other type throws ClassCastException.
      return new LayoutEnrichmentRowBinding((RelativeLayout) rootView, imgEnrichment, imgEnrichmentIcon,
          txtEnrichment);
    }
    // getResourceName gives the id's full package:type/name form for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

/*
 * Builds one row of the section drop-down: onCreateViewHolder inflates it and styles the text
 * once, with the SDK's main typeface, the section text style and a color chosen for tablet or
 * phone, while each onBindViewHolder call only sets the section's menu name.
 */
package com.ixtazo.twipe_sdk.internal.adapter.section;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;

import com.ixtazo.twipe_sdk.R;
import com.ixtazo.twipe_sdk.databinding.SpinnerItemWithIconBinding;
import com.ixtazo.twipe_sdk.internal.ui.TypefaceManager;
import com.ixtazo.twipe_sdk.old.utils.TWUtils;

/**
 * ViewHolder for a row in the section drop-down.
 */
public class SectionDropDownItemHolder {

    /**
     * Set by onCreateViewHolder, which must run before onBindViewHolder.
     */
    private SpinnerItemWithIconBinding viewBinding;

    public View onCreateViewHolder(LayoutInflater inflater) {
        viewBinding = SpinnerItemWithIconBinding.inflate(inflater);
        setupMenuText();
        return viewBinding.getRoot();
    }

    private void setupMenuText() {
        Context context = viewBinding.getRoot().getContext();
        Typeface mainTypeface = TypefaceManager.fetchMainSdkTypeface(context);
        viewBinding.text1.setTextAppearance(context, R.style.SectionTextviewStyle);
        viewBinding.text1.setTypeface(mainTypeface, R.style.SectionTextviewStyle);
        viewBinding.text1.setTypeface(mainTypeface, Typeface.NORMAL);

        if (TWUtils.isTablet(context)) {
            // Tablets and phones use different text colors
            viewBinding.text1.setTextColor(context.getResources().getColor(R.color.disabled_category_color));
        } else {
            viewBinding.text1.setTextColor(context.getResources().getColor(R.color.disabled_category_color_phone));
        }
    }

    public void onBindViewHolder(SectionItem sectionItem) {
        // Only the text changes per bind; typeface and color stay as they were set at creation.
        viewBinding.text1.setText(sectionItem.getMenuName());
    }
}

/*
 * Binds a list of Bundle objects to rows inflated from the bundle layout, reusing recycled views
 * when available. On each bind it finds the name, details and price text views and sets their
 * fonts. The bold font for the name depends on whether the current language is right-to-left.
 */
package com.dalrodor.mazika.android.view.Adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.talravia.mazika.android.R;
import com.dalrodor.mazika.android.model.Bundle;
import com.dalrodor.mazika.android.view.MazikaBaseActivity;
import com.dalrodor.mazika.android.view.UiEngine;

import java.util.List;

public class BundleAdapter extends BaseAdapter {

    /**
     * These view fields are overwritten on every getView call, so they always point to the most
     * recently bound row.
     */
    TextView textViewBundleName;

    TextView textViewBundleDetails;

    TextView textViewBundlePrice;

    MazikaBaseActivity activity;

    List<Bundle> bundlesList;

    public BundleAdapter(final MazikaBaseActivity activity, List<Bundle> bundlesList) {
        super();
        this.activity = activity;

        this.bundlesList = bundlesList;

    }

    @Override
    public int getCount() {

        // A null list gives an empty list view.
        return bundlesList != null ? bundlesList.size() : 0;
    }

    @Override
    public Object getItem(int position) {

        return null;
    }

    @Override
    public long getItemId(int position) {

        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final View retval;

        retval = convertView == null ? LayoutInflater.from(activity).inflate(R.layout.bundle, parent, false)
                : convertView;

        textViewBundleName = (TextView) retval.findViewById(R.id.textViewBundleName);
        textViewBundleDetails = (TextView) retval.findViewById(R.id.textViewBundleDetails);
        textViewBundlePrice = (TextView) retval.findViewById(R.id.textViewBundlePrice);

        // Right-to-left languages use a different bold face for the name; the details and price
        // always use the same font.
        if (UiEngine.isCurrentLanguageRTL(activity)){
            textViewBundleName.setTypeface(UiEngine.Fonts.GE_SS_TEXT_BOLD);
        } else
            textViewBundleName.setTypeface(UiEngine.Fonts.MAVEN_PRO_BOLD);
            
        textViewBundleDetails.setTypeface(UiEngine.Fonts.HELVETICA_NEUE);
        textViewBundlePrice.setTypeface(UiEngine.Fonts.HELVETICA_NEUE);
        return retval;

    }

}

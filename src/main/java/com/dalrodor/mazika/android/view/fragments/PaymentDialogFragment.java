package com.dalrodor.mazika.android.view.fragments;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talravia.mazika.android.R;
import com.dalrodor.mazika.android.controller.backend.premium.AssignBundleOperation;
import com.dalrodor.mazika.android.controller.managers.PremiumBundlesManager;
import com.dalrodor.mazika.android.controller.managers.VodafoneInEgManager;
import com.dalrodor.mazika.android.model.premium.PremiumBundle;
import com.dalrodor.mazika.android.model.premium.PremiumPackage;

import net.cysalix.android.common.controller.backend.RequestObserver;
import net.cysalix.android.common.helper.Utilities;

/**
 * The pay-as-you-go confirmation shown over PaymentActivity. It names the PAYG bundle and its
 * price (when the bundle list held one) and, on confirm, buys that bundle through the backend's
 * billed bundle assignment. PaymentActivity observes the request too, so a refusal is shown as
 * its error dialog; a success is reported here and closes the dialog. Back or cancel closes it.
 */
public class PaymentDialogFragment extends Fragment implements RequestObserver {

    private static final Integer REQUEST_ID_ASSIGN_PAYG = 301;

    public PaymentDialogFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LinearLayout layout = new LinearLayout(getActivity());
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setGravity(Gravity.CENTER);
        layout.setBackgroundColor(Color.argb(204, 0, 0, 0));
        // Keeps touches from reaching the payment options underneath.
        layout.setClickable(true);

        View message = inflater.inflate(R.layout.bundle_dialog_layout, layout, false);
        PremiumBundle bundle = VodafoneInEgManager.getInstance().getPaygBundle();
        TextView messageTextView = (TextView) message.findViewById(R.id.textviewBundleMessage);
        messageTextView.setText(getString(R.string.bundle_assign_free_bundle_confirm_message)
                + (bundle != null ? " " + bundle.getName() : "") + " ?");
        if (bundle != null) {
            TextView priceTextView = (TextView) message.findViewById(R.id.textviewBundleMessagePaymentMethod);
            priceTextView.setVisibility(View.VISIBLE);
            priceTextView.setText(PremiumBundlesManager.BUNDLE_PRICE_FORMATTER.format(bundle.getBundlePrice()) + " "
                    + PremiumBundlesManager.getCurrency(bundle.getCurrency(), getActivity()));
        }
        layout.addView(message);

        // Without a pay-as-you-go bundle in the list there is nothing to buy.
        if (bundle != null) {
            final String bundleId = String.valueOf(bundle.getId());
            Button buttonConfirm = new Button(getActivity());
            buttonConfirm.setText(R.string.bundle_dialog_confirm);
            buttonConfirm.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AssignBundleOperation operation = new AssignBundleOperation(bundleId, REQUEST_ID_ASSIGN_PAYG, true, getActivity());
                    operation.addRequsetObserver(PaymentDialogFragment.this);
                    operation.addRequsetObserver((RequestObserver) getActivity());
                    operation.execute();
                }
            });
            layout.addView(buttonConfirm);
        }

        Button buttonCancel = new Button(getActivity());
        buttonCancel.setText(android.R.string.cancel);
        buttonCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getFragmentManager().popBackStack();
            }
        });
        layout.addView(buttonCancel);

        return layout;
    }

    @Override
    public void handleRequestFinished(Object requestId, Throwable error, Object resulObject) {
        // Errors are shown by PaymentActivity. Nothing is shown once the dialog has been closed.
        if (error == null && isAdded()) {
            PremiumPackage prem = (PremiumPackage) resulObject;
            Utilities.instance().showErrorDialog(getActivity(), null, prem.getBundle().getName() + " " +
                    getString(R.string.bundle_assign_success));
            getFragmentManager().popBackStack();
        }
    }

    @Override
    public void updateStatus(Integer requestId, String statusMsg) {
    }

    @Override
    public void requestCanceled(Integer requestId, Throwable error) {
    }
}

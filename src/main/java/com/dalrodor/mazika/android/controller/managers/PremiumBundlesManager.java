package com.dalrodor.mazika.android.controller.managers;

import android.content.Context;

import com.dalrodor.mazika.android.model.User;
import com.dalrodor.mazika.android.model.premium.PremiumBundle;
import com.dalrodor.mazika.android.model.premium.PremiumPackage;

import java.io.IOException;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Currency;

/**
 * Holds the bundles offered to the user and stores the package the backend assigns.
 */
public class PremiumBundlesManager {
    private static PremiumBundlesManager _instance = new PremiumBundlesManager();

    public static final DecimalFormat BUNDLE_PRICE_FORMATTER = new DecimalFormat("0.##");

    private ArrayList<PremiumBundle> premiumBundles;

    public static PremiumBundlesManager getInstance() {
        return _instance;
    }

    private PremiumBundlesManager() {

    }

    public ArrayList<PremiumBundle> getPremiumBundles() {
        return premiumBundles;
    }

    /**
     * Called with the list from GET user/bundles; null when the backend has no bundles.
     */
    public void handleOnBundelsSuccess(ArrayList<PremiumBundle> bundles) {
        this.premiumBundles = bundles;
    }

    /**
     * Stores the package the backend answered with on the logged-in user.
     */
    public void assignNewBundleToUser(PremiumPackage premiumPackage) throws IOException {
        User user = UserManager.getInstance().getUserAccount();
        if (user != null) {
            user.setPremiumPackage(premiumPackage);
            UserManager.getInstance().saveUserAccount(user);
        }
    }

    /**
     * The bundle "currency" is the ISO 4217 numeric code; the label is that currency's symbol in
     * the app language. An unknown code gives an empty label.
     */
    public static String getCurrency(int currency, Context ctx) {
        String currencyCode;
        switch (currency) {
            case 818:
                currencyCode = "EGP";
                break;
            case 634:
                currencyCode = "QAR";
                break;
            case 682:
                currencyCode = "SAR";
                break;
            case 12:
                currencyCode = "DZD";
                break;
            case 978:
                currencyCode = "EUR";
                break;
            case 840:
                currencyCode = "USD";
                break;
            default:
                return "";
        }
        return Currency.getInstance(currencyCode).getSymbol(ctx.getResources().getConfiguration().locale);
    }
}

/*
 * Holds the current Vodafone subscription bundle as a process-wide singleton, turns the server's
 * JSON into a VodafoneBundle, and answers tariff and state questions from it. A bundle is usually
 * parsed with parseVodafoneBundle and then passed to setVodafoneBundle, which keeps it in memory
 * and also writes it to the user data folder; getLastSavedBundle reads that file back. The lock,
 * streaming and grace checks and the credential getters all read the in-memory bundle, so they
 * give their null or default answers until one is set. Separately, setPAYGBundleFromList picks the
 * pay-as-you-go premium bundle out of a list for getPaygBundle.
 */
package com.dalrodor.mazika.android.controller.managers;

import android.app.Activity;
import android.content.Intent;

import com.talravia.mazika.android.R;
import com.dalrodor.mazika.android.controller.Engine;
import com.dalrodor.mazika.android.model.User;
import com.dalrodor.mazika.android.model.premium.PremiumBundle;
import com.dalrodor.mazika.android.model.vodafone.VodaPackage;
import com.dalrodor.mazika.android.model.vodafone.VodaPackageState;
import com.dalrodor.mazika.android.model.vodafone.VodaTerrifType;
import com.dalrodor.mazika.android.model.vodafone.VodafoneBundle;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import net.cysalix.android.common.helper.ErrorDialog;
import net.cysalix.android.common.helper.Utilities;

import org.json.JSONException;
import org.json.JSONObject;

public class VodafoneInEgManager {
    /**
     * Created eagerly; with the private constructor, getInstance always returns this one object.
     */
    private static VodafoneInEgManager _instance = new VodafoneInEgManager();
    private VodafoneBundle bundle;
    private PremiumBundle paygBundle;

    public static VodafoneInEgManager getInstance() {
        return _instance;
    }

    private VodafoneInEgManager() {

    }

    /**
     * The outer object and its package object and mobile number are required: if any is missing or
     * the text is not JSON, the JSONException is only printed and null is returned. The package
     * fields are read with opt, so a missing one becomes an empty string or 0 before the enum
     * lookups map it.
     */
    public VodafoneBundle parseVodafoneBundle(String jsonStr) {
        VodafoneBundle bundle = null;
        try {
            JSONObject json_object = new JSONObject(jsonStr);
            JSONObject mazikaObject = json_object.getJSONObject("Mazika_Vodafone_Object");
            JSONObject packObj = mazikaObject.getJSONObject("Mazika_Vodafone_Package");
            String mobileNum = mazikaObject.getString("Mazika_Vodafone_MobileNumber");
            VodaTerrifType terrifType = VodaTerrifType.getTerifType(packObj.optString("Tariff_type"));
            VodaPackageState packageState = VodaPackageState.getPackageState(packObj.optString("Package_State"));
            VodaPackage vodaPackage = VodaPackage.getPackage(packObj.optString("Package"));
            // optLong gives 0 when the key is absent or not numeric.
            long renewDate = packObj.optLong("Next_Renew_Date");
            bundle = new VodafoneBundle(mobileNum, terrifType, packageState, vodaPackage, renewDate);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return bundle;
    }

    /**
     * True unless the bundle's tariff is pay-as-you-go, so a missing bundle or unknown tariff
     * locks the app; isStreamingEnabledAllTheTime is its exact opposite.
     */
    public boolean isLockAppWhenShouldSub() {
        return (bundle == null || bundle.getVodaTerrifType() == null || bundle.getVodaTerrifType() != VodaTerrifType.TERRIF_PAY_AS_GO);
    }

    public boolean isStreamingEnabledAllTheTime() {
        return (bundle != null && bundle.getVodaTerrifType() != null && bundle.getVodaTerrifType() == VodaTerrifType.TERRIF_PAY_AS_GO);
    }

    public boolean isInGracePeriod() {
        return (bundle != null && bundle.getPackageState() == VodaPackageState.PACKAGE_STATE_GRACE);
    }

    boolean isFirstTest = true;

    public boolean hasValidBundle(User user)
    {
        if (isFirstTest)
            isFirstTest = false;
        else
            return true;


        return false;
    }

    public static void openVodafoneInApp(Activity activity) {

        Intent intent = activity.getPackageManager().getLaunchIntentForPackage("vodafone.vis.youth");
        if (intent != null && intent.resolveActivity(activity.getPackageManager()) != null) {
            activity.startActivity(intent);
        } else {
            ErrorDialog.showMessageDialog(activity.getString(R.string.error), activity.getString(R.string.vodafone_not_installed), activity);
        }
    }

    /**
     * An IOException is only printed, so callers are not told when the write fails.
     */
    public void saveUserVodafoneBundle(VodafoneBundle bundle) {
        try {
            CachingManager.saveObject(bundle, new File(Engine.DataFolder.USER_DATA,
                    "user_vodafone_bundle.dat"));

        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public VodafoneBundle getLastSavedBundle() {
        VodafoneBundle vb = null;
        try {
            // Any failure, including a missing file or an object of another type, is printed and
            // gives null.
            vb = (VodafoneBundle) CachingManager.loadOject(new File(Engine.DataFolder.USER_DATA,
                    "user_vodafone_bundle.dat"));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return vb;
    }

    public VodafoneBundle getVodafoneBundle() {
        return bundle;
    }

    /**
     * Memory is updated before the disk write, and a null bundle is saved as well.
     */
    public void setVodafoneBundle(VodafoneBundle bundle) {
        this.bundle = bundle;
        saveUserVodafoneBundle(bundle);
    }

    public String getVodafoneUserName() {
        return !Utilities.isNullString(getDetectedVodafoneTelephone()) ? (getDetectedVodafoneTelephone() + "@vodafonein.com.eg") : null;
    }

    public String getVodafoneUserPassword() {
        return !Utilities.isNullString(getDetectedVodafoneTelephone()) ? getDetectedVodafoneTelephone() : null;
    }

    public String getDetectedVodafoneTelephone() {
        return bundle != null ? bundle.getMobileNumber() : null;
    }

    public boolean isPAYGBundle(PremiumBundle bundle) {
        if (bundle != null) {
            // A bundle counts as pay-as-you-go only when its VODAFONE_IN_PAYG language property
            // equals "TRUE" ignoring case: "true" matches, "yes" or an empty value does not.
            String paygKey = LangPropertyManager.getLangPropertyValue("VODAFONE_IN_PAYG", bundle.langProperties);
            if (!Utilities.isNullString(paygKey) && paygKey.compareToIgnoreCase("TRUE") == 0)
                return true;
        }

        return false;
    }

    /**
     * The first matching bundle wins; if the list is null or nothing matches, the earlier
     * paygBundle is kept unchanged.
     */
    public void setPAYGBundleFromList(ArrayList<PremiumBundle> bundles) {

        if (bundles != null) {
            for (PremiumBundle bundle : bundles) {
                if (isPAYGBundle(bundle)) {
                    this.paygBundle = bundle;
                    return;
                }
            }
        }

    }

    public PremiumBundle getPaygBundle() {
        return paygBundle;
    }

}

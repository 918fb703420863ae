/*
 * Assigns a premium bundle to the user on the backend and records the returned package locally.
 * doMain runs doAssignBundle, which builds a POST URL from the tariff type and an optional end
 * date. It then parses the string response into a PremiumPackage with getPremiumPackage and hands
 * it to PremiumBundlesManager before returning it.
 */
package com.dalrodor.mazika.android.controller.backend.vodafonein;

import android.content.Context;

import com.dalrodor.mazika.android.controller.backend.MazikaBaseOperation;
import com.dalrodor.mazika.android.controller.backend.robocon.JSONConverter;
import com.dalrodor.mazika.android.controller.managers.PremiumBundlesManager;
import com.dalrodor.mazika.android.model.Consts;
import com.dalrodor.mazika.android.model.premium.PremiumPackage;
import com.dalrodor.mazika.android.model.vodafone.VodaTerrifType;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

import net.cysalix.android.common.controller.backend.CTHttpResponse;
import net.cysalix.android.common.controller.backend.ServerConnection;
import net.cysalix.android.common.helper.Logger;
import net.cysalix.android.common.helper.Utilities;

import org.json.JSONException;
import org.json.JSONObject;

public class AssignBundleVodafoneInOperation extends MazikaBaseOperation<PremiumPackage> {

    /**
     * Seconds and milliseconds run together with no separator, and the zone is a numeric offset.
     * For example, 14:05:09.123 in a +0200 zone formats as the time part T14:05:09123+0200.
     */
    private static final SimpleDateFormat SDF_END_DATE = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssSSSZ", Locale.US);

    private VodaTerrifType bundleType;
    private long bundleEndDate;

    public AssignBundleVodafoneInOperation(VodaTerrifType bundleType, long bundleEndDate, Object requestID, boolean showLoadProgress, Context context) {
        super(requestID, showLoadProgress, context);

        this.bundleType = bundleType;
        this.bundleEndDate = bundleEndDate;

    }

    @Override
    public PremiumPackage doMain() throws Throwable {

        CTHttpResponse resp = doAssignBundle();

        PremiumPackage premiumPackage = getPremiumPackage((String) resp.response);

        // The package is registered with the manager only after parsing succeeds. A JSONException
        // or ParseException skips this call.
        PremiumBundlesManager.getInstance().assignNewBundleToUser(premiumPackage);

        return premiumPackage;
    }


    private CTHttpResponse doAssignBundle() {

        String endDateStr = "";
        // An end date of 0 means none: endDateStr stays empty and the endDate parameter is left
        // out of the URL.
        if (bundleEndDate != 0) {
            Calendar cal = Calendar.getInstance();
            cal.setTimeInMillis(bundleEndDate);
            endDateStr = SDF_END_DATE.format(cal.getTime());

        }

        String bundleTypeStr = "";
        // Any other tariff value, including null, leaves the type string empty, so the URL is sent
        // with an empty bundleType parameter.
        if (bundleType == VodaTerrifType.TERRIF_MONTHLY) {
            bundleTypeStr = "VODAFONE_YOUTH_MONTHLY";
        } else if (bundleType == VodaTerrifType.TERRIF_DAILY) {
            bundleTypeStr = "VODAFONE_YOUTH_DAILY";
        } else if (bundleType == VodaTerrifType.TERRIF_PAY_AS_GO) {
            bundleTypeStr = "VODAFONE_PAYG";
        }

        String url = "http://203.0.113.14/maz-web/api/vf/assign?bundleType=" + bundleTypeStr
                + ((!Utilities.isNullString(endDateStr)) ? ("&endDate=" + endDateStr) : "");

        CTHttpResponse resp = doRequest(url, "POST", "application/json", Consts.addControlFieldHeaders(null), null, ServerConnection.ResponseType.RESP_TYPE_STRING);

        Logger.instance().v("assign bundle", " Resp: " + resp.response, false);

        return resp;
    }

    public PremiumPackage getPremiumPackage(String resp) throws JSONException, ParseException {

        JSONObject jsonObjectPremiumPackage = new JSONObject(resp);
        PremiumPackage premiumPackage = JSONConverter.parsePremiumPackage(jsonObjectPremiumPackage);

        return premiumPackage;
    }
}

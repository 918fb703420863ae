/*
 * Loads the country list from the country_codes string-array resource once and caches it in the
 * shared singleton. Each entry is a comma-separated record whose fields are picked by the index
 * constants, and the list is sorted by country code.
 */
package com.dalrodor.mazika.android.controller.managers;

import android.content.Context;

import com.talravia.mazika.android.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class CountriesCodesManager {

	private static CountriesCodesManager instance;

    List<Country> countriesList;
	
	/**
	 * Field positions within one entry: an entry "a,b,c" gives code a, phone code b and name c. An
	 * entry with fewer than three fields throws ArrayIndexOutOfBoundsException.
	 */
	public static final int COUNTRY_CODE = 0;
	public static final int COUNTRY_PHONE_CODE = 1;
	public static final int COUNTRY_NAME = 2;

	private CountriesCodesManager() {
		countriesList = new ArrayList<>();
	}
	
	public static CountriesCodesManager getInstance() {
		if (instance ==  null)
			instance = new CountriesCodesManager();
		return instance;
	}

    /**
     * This Method used to read countries names, codes and phone codes from the country_codes array resource
     */
    private void readCountryCodesArray(Context context){
        String [] countryCodes = context.getResources().getStringArray(R.array.country_codes);

        for (String code : countryCodes){
            String[] countryAttr = code.split(",");
            Country country = new Country();
            country.name = countryAttr[COUNTRY_NAME];
            country.code = countryAttr[COUNTRY_CODE];
            country.phoneCode = countryAttr[COUNTRY_PHONE_CODE];
            countriesList.add(country);
        }

        if (countriesList != null) {
            Collections.sort(countriesList, new Comparator<Country>() {
                @Override
                public int compare(Country lhs, Country rhs) {
                    return lhs.code.compareTo(rhs.code);
                }
            });
        }
    }

    /**
     * Reads the resource only while the list is empty, so the context is used only on the first
     * call. Every call returns the same mutable list.
     */
    public List<Country> getCountriesList(Context context) {
        if(countriesList.size() == 0){
            readCountryCodesArray(context);
        }
		return countriesList;
	}

    public static class Country{
        public String name;
        public String code;
        public String phoneCode;
    }

}

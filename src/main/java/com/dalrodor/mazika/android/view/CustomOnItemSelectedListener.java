package com.dalrodor.mazika.android.view;

import android.view.View;
import android.widget.AdapterView;

import com.dalrodor.mazika.android.controller.Engine;

/**
 * Listens to the language spinner of the side menu. Position 0 is Arabic and 1 is English, the
 * order of R.array.language_arrays. Choosing a language other than the current one asks the user
 * to switch; choosing the current one, as the menu does when it sets the spinner, does nothing.
 */
public class CustomOnItemSelectedListener implements AdapterView.OnItemSelectedListener {

    private static final String[] LANGUAGES = new String[]{"ar", "en"};

    private MazikaBaseActivity activity;

    public CustomOnItemSelectedListener(MazikaBaseActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        String lang = LANGUAGES[position];
        if (!lang.equalsIgnoreCase(Engine.getAppConfiguration().getLanguage())) {
            UiEngine.showLanguageChangeMessageAlert(activity, lang);
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }
}

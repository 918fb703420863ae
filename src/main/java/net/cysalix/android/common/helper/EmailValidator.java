package net.cysalix.android.common.helper;

import android.util.Patterns;

import java.util.regex.Pattern;

public class EmailValidator {

    private final Pattern pattern;

    public EmailValidator() {
        pattern = Patterns.EMAIL_ADDRESS;
    }

    /**
     * True when the text is a well-formed e-mail address.
     */
    public boolean validate(String email) {
        return pattern.matcher(email).matches();
    }
}

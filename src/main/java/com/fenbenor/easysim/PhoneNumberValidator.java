/*
 * Checks that a string contains, anywhere, ten digits beginning 96, 97 or 98.
 */
package com.fenbenor.easysim;

import java.util.regex.Pattern;

public class PhoneNumberValidator {

    public boolean isValidPhoneNumber(String phone) {
        Pattern PHONE_NUMBER = Pattern.compile("([9][678][0-9]{8})");
        return (PHONE_NUMBER.matcher(phone).find());
    }
}

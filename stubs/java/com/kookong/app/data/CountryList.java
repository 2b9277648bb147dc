// Stands in for the IR code database SDK's data type: the countries the database covers.
package com.kookong.app.data;

import java.io.Serializable;

public class CountryList implements Serializable {

    public static class Country implements Serializable {
        /** Two-letter code such as "US", "CN" or "JP". */
        public String countryCode;
    }
}

// Stands in for the IR code database SDK's data type: the brands of one device type in one country.
package com.kookong.app.data;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class BrandList implements Serializable {

    /** Hot brands first (the first hotCount entries), then the others. */
    public List<Brand> brandList = new ArrayList<>();
    public int hotCount;

    public static class Brand implements Serializable {
        public int brandId;
        /** Latin name, used for sorting and searching. */
        public String ename;
        /** Name in Chinese script; the Latin name when the database has none. */
        public String cname;
    }
}

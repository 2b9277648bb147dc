/*
 * Lists IR brands, optionally led by a block of hot brands, sorted so that names starting with a
 * Latin letter come before the rest. A parallel list of index keys is built with one key per row.
 * setBrands(BrandList) keeps its argument for filtering, and filterBrands shows matches through
 * setBrands(List). Sorting rewrites the given lists in place, so the stored BrandList is reordered
 * too.
 */
package com.pelvelin.smarthome.fragments.IrController.adapters;

import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pelvelin.smarthome.fragments.IrController.OnItemClickListener;
import com.kookong.app.data.BrandList;
import com.sunvalley.sunhome.R;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Pattern;

public class HHIrBrandListAdapter extends RecyclerView.Adapter<HHIrBrandListAdapter.Holder> {

    /**
     * The rows in display order; keyList holds each row's key at the same index.
     */
    private final List<BrandList.Brand> brands = new ArrayList<>();
    private final List<String> keyList = new ArrayList<>();
    private BrandList brandList;
    private OnItemClickListener<BrandList.Brand> onItemClickListener;

    public void setOnItemClickListener(OnItemClickListener<BrandList.Brand> listener) {
        onItemClickListener = listener;
    }

    public void setBrands(BrandList list) {
        if (list == null) {
            return;
        }

        brandList = list;

        brands.clear();
        keyList.clear();

        // subList is a view of list.brandList, so sorting it below also reorders the first
        // hotCount entries of the backing list. The hot brands then show twice: in this leading
        // block and again in the full sorted list added after it.
        final List<BrandList.Brand> subList = list.brandList.subList(0, list.hotCount);

        if (subList != null && subList.size() > 0) {
            brands.addAll(listToSortByName(subList));
        }

        // The sort returns null for an empty brandList; an empty list takes its place so that
        // addAll and the key calculation still run.
        List<BrandList.Brand> brandList1 = listToSortByName(list.brandList);
        if (brandList1 == null) {
            brandList1 = new ArrayList<>();
        }
        brands.addAll(brandList1);
        List<String> _keyList = calculateIndexesForName(list.hotCount, brandList1);
        keyList.addAll(_keyList);

        notifyDataSetChanged();
    }

    /**
     * Used for filter results. It adds no hot block, sorts the passed list in place and needs it
     * non-null.
     */
    public void setBrands(List<BrandList.Brand> list) {
        brands.clear();
        keyList.clear();

        if (!list.isEmpty()) {
            List<BrandList.Brand> brandList = listToSortByName(list);
            brands.addAll(brandList);

            List<String> _keyList = calculateIndexesForName(0, brandList);
            keyList.addAll(_keyList);
        }
        notifyDataSetChanged();
    }

    /**
     * Emits hotCount "Hot" keys, then the upper-cased first letter of each name, or "#" for a name
     * that does not start with a Latin letter. For example, hotCount 2 with apple, Bose, 3M gives
     * Hot, Hot, A, B, #.
     */
    private List<String> calculateIndexesForName(int hotCount, List<BrandList.Brand> list) {
        List<String> list1 = new ArrayList<>();
        for (int i = 0; i < hotCount; i++) {
            list1.add("Hot");
        }
        for (int i = 0; i < list.size(); i++) {
            BrandList.Brand brand = list.get(i);
            if (isCharacter(brand.ename)) {
                list1.add(brand.ename.substring(0, 1).toUpperCase());
            } else {
                list1.add("#");
            }
        }
        return list1;
    }

    /**
     * Sorts the names with a Chinese-locale Collator, then refills the same list with
     * letter-initial names first and the rest after, each group in collation order; apple, 3M,
     * Bose becomes apple, Bose, 3M. Because brands are mapped by name, a repeated name resolves to
     * the last brand with that name. That brand is added once per occurrence if the name starts
     * with a letter, and only once otherwise. Returns null for a null or empty list.
     */
    public static List<BrandList.Brand> listToSortByName(List<BrandList.Brand> list) {
        if (list == null || list.size() == 0) {
            return null;
        }
        Map<String, BrandList.Brand> map = new HashMap<>();
        String[] stringArray = new String[list.size()];
        for (int i = 0; i < list.size(); i++) {
            map.put(list.get(i).ename, list.get(i));
            stringArray[i] = list.get(i).ename;
        }

        stringArray = HHIrBrandListAdapter.sort(stringArray);
        list.clear();
        for (String str : stringArray) {
            if (map.containsKey(str)) {
                if (isCharacter(str)) {
                    list.add(map.get(str));
                }
            }
        }

        for (String str : stringArray) {
            if (map.containsKey(str)) {
                if (!list.contains(map.get(str))) {
                    list.add(map.get(str));
                }
            }
        }

        return list;
    }

    /**
     * Sorts the array in place and returns that same array, or null when it is null or empty.
     */
    public static String[] sort(String[] strArray) {
        if (strArray == null || strArray.length == 0) {
            return null;
        }
        Arrays.sort(strArray, Collator.getInstance(Locale.CHINA));
        return strArray;
    }

    public void filterBrands(String query) {
        if (brandList == null) {
            return;
        }
        List<BrandList.Brand> list = new ArrayList<>();
        // An empty query rebuilds the full view, hot block included, from the stored BrandList.
        if (TextUtils.isEmpty(query)) {
            setBrands(brandList);
            return;
        }
        for (BrandList.Brand brand : brandList.brandList) {
            // Case-insensitive substring match on ename, made over the stored list in its current,
            // already re-sorted order.
            if (brand.ename.toLowerCase().contains(query.toLowerCase())) {
                list.add(brand);
            }
        }
        setBrands(list);
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.hh_cardview_ir_brand, parent, false);
        return new Holder(view);
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        BrandList.Brand brand = brands.get(position);
        holder.textName.setText(brand.ename);
    }

    @Override
    public int getItemCount() {
        return brands.size();
    }


    public final class Holder extends RecyclerView.ViewHolder {
        public TextView textName;

        public Holder(View itemView) {
            super(itemView);

            textName = (TextView) itemView.findViewById(R.id.brand_name);

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (onItemClickListener != null && getAdapterPosition() != RecyclerView.NO_POSITION) {
                        onItemClickListener.onItemClick(brands.get(getAdapterPosition()), getAdapterPosition());
                    }
                }
            });
        }
    }

    /**
     * Returns the live list, not a copy, so its contents change on the next setBrands or filter.
     */
    public List<String> getKeyList() {
        return keyList;
    }

    static Pattern upperCaseNamePattern = Pattern.compile("^[A-Z].*");

    /**
     * True when the first character, after upper-casing, is A to Z; str must be non-null.
     */
    public static boolean isCharacter(String str) {
        return upperCaseNamePattern.matcher(str.toUpperCase()).matches();
    }
}

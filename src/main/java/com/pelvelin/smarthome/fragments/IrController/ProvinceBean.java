/*
 * Holds a province with its cities and each city's area names, and loads the whole tree from the
 * bundled asset addr.json for a picker view. initJsonData streams the JSON with Gson's JsonReader
 * and builds the nested beans as it reads, so the returned list follows file order.
 */
package com.pelvelin.smarthome.fragments.IrController;

import com.mitenia.agilelink.AgileLinkApplication;
import com.contrarywind.interfaces.IPickerViewData;
import com.google.gson.stream.JsonReader;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.ArrayList;
import java.util.List;

public class ProvinceBean implements IPickerViewData {

    private String name;
    private List<CityBean> city;

    /**
     * One city of a province: its name and the list of its area names.
     */
    public static class CityBean {

        private String name;
        private List<String> area;

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public List<String> getArea() {
            return area;
        }

        public void setArea(List<String> area) {
            this.area = area;
        }
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public List<CityBean> getCityList() {
        return city;
    }

    public void setCityList(List<CityBean> city) {
        this.city = city;
    }

    // 实现 IPickerViewData 接口，
    // 这个用来显示在PickerView上面的字符串，
    // PickerView会通过IPickerViewData获取getPickerViewText方法显示出来。
    @Override
    public String getPickerViewText() {
        return this.name;
    }

    /**
     * Expects an array of one-key objects. Each key is a province name mapped to an array of
     * one-key city objects, and each city maps to an array of area strings. For example,
     * [{"P":[{"C":["A1","A2"]}]}] gives one province P with one city C whose areas are A1 and A2.
     * An IOException, including malformed JSON, is printed and the entries built so far are
     * returned; if the asset cannot be opened the list is empty.
     */
    public static ArrayList<ProvinceBean> initJsonData() {
        ArrayList<ProvinceBean> provinceBeanArrayList = new ArrayList<>();
        InputStream stream = null;
        try {
            stream = AgileLinkApplication.getAppContext().getResources().getAssets().open("addr.json");
            Reader reader = new InputStreamReader(stream);

            JsonReader jsonReader = new JsonReader(reader);

            jsonReader.beginArray();
            while (jsonReader.hasNext()) {
                jsonReader.beginObject();

                ProvinceBean provinceBean = new ProvinceBean();
                // The province is added before its cities are read, so a failure partway through
                // leaves it in the result only partly filled.
                provinceBeanArrayList.add(provinceBean);
                List<CityBean> cityBeans = new ArrayList<>();
                // Only the first key of each object is read. A second key makes the matching
                // endObject throw IllegalStateException, which is not caught here.
                provinceBean.setName(jsonReader.nextName());
                provinceBean.setCityList(cityBeans);

                jsonReader.beginArray();
                while (jsonReader.hasNext()) {
                    jsonReader.beginObject();
                    CityBean cityBean = new CityBean();
                    cityBeans.add(cityBean);
                    cityBean.setName(jsonReader.nextName());

                    List<String> areaList = new ArrayList<>();
                    cityBean.setArea(areaList);
                    jsonReader.beginArray();
                    while (jsonReader.hasNext()) {
                        areaList.add(jsonReader.nextString());
                    }
                    jsonReader.endArray();
                    jsonReader.endObject();
                }
                jsonReader.endArray();
                jsonReader.endObject();
            }
            jsonReader.endArray();

        }catch (IOException e){
            e.printStackTrace();
        } finally {
            // stream is still null when open failed, so close runs only on a stream that was
            // actually opened.
            if (stream != null) {
                try {
                    stream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return provinceBeanArrayList;
    }
}

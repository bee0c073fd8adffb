/*
 * Provides a bottom popup with three linked wheel pickers for province, city and district, filled
 * from the shared lists in UserContact. Each province and city entry carries a "start,end" range
 * into the next level's flattened name list, and the popup slices that list to fill the picker
 * below it. onCreate finds the views and runs setCityData, which copies the names and calls
 * refreshCityData to preselect entries matching areaDetails; picker changes then cascade downward
 * through setCityIndex and setAreaIndex. Tapping OK, when a listener is set, joins the three
 * chosen names into one string, passes it to the listener and closes the popup.
 */
package com.telririx.brainidphoto.view;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.longtu.base.util.StringUtils;
import com.lxj.xpopup.core.BottomPopupView;
import com.telririx.brainidphoto.R;
import com.telririx.lib.bean.AreaBean;
import com.telririx.lib.utils.DisplayUtils;
import com.telririx.lib.utils.UserContact;
import com.telririx.lib.view.NumberPickerView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class CitySelecterView extends BottomPopupView implements NumberPickerView.OnValueChangeListener
        , View.OnClickListener {
    public interface OnCitySelectListener {
        void onSelectArea(String area);
    }

    public void setOnCitySelectListener(OnCitySelectListener onCitySelectListener) {
        this.onCitySelectListener = onCitySelectListener;
    }

    /**
     * Used only by the OK button; with no listener set, that tap neither reports a result nor
     * dismisses.
     */
    private OnCitySelectListener onCitySelectListener;
    private NumberPickerView npProvince, npCity, npArea;
    private TextView tvOk;
    private LinearLayout llArea;

    public CitySelecterView(Context context) {
        super(context);
    }

    @Override
    protected void onCreate() {
        super.onCreate();
        tvOk = findViewById(R.id.tvOk);
        npProvince = findViewById(R.id.npProvince);
        npCity = findViewById(R.id.npCity);
        npArea = findViewById(R.id.npArea);
        llArea = findViewById(R.id.llArea);
        initDatas();

        setCityData();
        npProvince.setOnValueChangedListener(this);
        npCity.setOnValueChangedListener(this);
        npArea.setOnValueChangedListener(this);
        tvOk.setOnClickListener(this);
    }

    /**
     * provinces, citys and areas hold every non-empty full name from UserContact in order; pCitys
     * is the slice of citys for the chosen province and cAreas the slice of areas for the chosen
     * city.
     */
    private List<String> provinces, citys, areas, pCitys, cAreas;
    private int provinceIndex = 0;
    /**
     * allCityIndex and allAreaIndex mark where the current slice starts in the full list, -1 when
     * no range was found; cityIndex and areaIndex are positions inside the slice.
     */
    private int allCityIndex = -1;
    private int cityIndex = -1;
    private int allAreaIndex = -1;
    private int areaIndex = -1;
    /**
     * Previously chosen address text, used to preselect the pickers and overwritten with the
     * joined result when OK is tapped.
     */
    private String areaDetails;

    /**
     * Takes effect only when setCityData next runs, for example from onCreate, because the
     * selections are computed there.
     */
    public void setAreaDetails(String areaDetails) {
        this.areaDetails = areaDetails;
    }

    /**
     * Rebuilds the three name lists from scratch on each call, skipping entries whose full name is
     * empty, then redraws the pickers; a null source list leaves its local list unchanged.
     */
    public void setCityData() {

        if (UserContact.listProvinces != null) {
            if (provinces == null) {
                provinces = new ArrayList<>();
            } else {
                provinces.clear();
            }

            int length = UserContact.listProvinces.size();
            for (int i = 0; i < length; i++) {
                if (!StringUtils.isEmpty(UserContact.listProvinces.get(i).getFullname())) {
                    provinces.add(UserContact.listProvinces.get(i).getFullname());
                }
            }
        }
        if (UserContact.listCitys != null) {
            if (citys == null) {
                citys = new ArrayList<>();
            } else {
                citys.clear();
            }

            int length = UserContact.listCitys.size();
            for (int i = 0; i < length; i++) {
                if (!StringUtils.isEmpty(UserContact.listCitys.get(i).getFullname())) {
                    citys.add(UserContact.listCitys.get(i).getFullname());
                }
            }
        }
        if (UserContact.listAreas != null) {
            if (areas == null) {
                areas = new ArrayList<>();
            } else {
                areas.clear();
            }

            int length = UserContact.listAreas.size();
            for (int i = 0; i < length; i++) {
                if (!StringUtils.isEmpty(UserContact.listAreas.get(i).getFullname())) {
                    areas.add(UserContact.listAreas.get(i).getFullname());
                }
            }
        }

        refreshCityData();
    }

    /**
     * Resets all indices, then fills the pickers top-down; the city step needs provinceIndex and
     * the district step needs allCityIndex and cityIndex from the step above, so the order
     * matters.
     */
    private void refreshCityData() {
        provinceIndex = 0;
        allCityIndex = -1;
        cityIndex = -1;
        allAreaIndex = -1;
        areaIndex = -1;
        if (npProvince != null && provinces != null && provinces.size() > 0) {
            String[] displayedValues = provinces.toArray(new String[provinces.size()]);
            if (displayedValues != null) {
                npProvince.refreshByNewDisplayedValues(displayedValues);
            }
            provinceIndex = 0;
            // Provinces are matched by prefix: the first name that areaDetails starts with wins,
            // otherwise the first province stays selected.
            if (!StringUtils.isEmpty(areaDetails)) {
                int length = provinces.size();
                for (int i = 0; i < length; i++) {
                    if (areaDetails.startsWith(provinces.get(i))) {
                        provinceIndex = i;
                        break;
                    }
                }
            }
            npProvince.setValue(provinceIndex);
        }
        if (npCity != null && citys != null && citys.size() > 0) {
            String[] cidx = null;
            if (UserContact.listProvinces != null && UserContact.listProvinces.size() > provinceIndex) {
                AreaBean provinceBean = UserContact.listProvinces.get(provinceIndex);
                String strCidx = provinceBean.getCidx();
                if (!StringUtils.isEmpty(strCidx)) {
                    cidx = strCidx.split(",");
                }
            }

            if (cidx != null && cidx.length == 2) {
                // The range is inclusive, e.g. cidx "3,7" gives subList(3, 8), five cities, and
                // allCityIndex becomes 3; both numbers must parse and lie inside citys, or an
                // exception is thrown.
                List<String> subList = citys.subList(Integer.valueOf(cidx[0]), Integer.valueOf(cidx[1]) + 1);
                pCitys = subList;
                String[] displayedValues = subList.toArray(new String[subList.size()]);
                if (displayedValues != null) {
                    npCity.refreshByNewDisplayedValues(displayedValues);
                }
                allCityIndex = Integer.valueOf(cidx[0]);
                cityIndex = 0;
                if (!StringUtils.isEmpty(areaDetails)) {
                    int length = displayedValues.length;
                    for (int i = 0; i < length; i++) {
                        // Cities and districts are matched by substring, so the first name found
                        // anywhere in areaDetails is picked.
                        if (areaDetails.indexOf(displayedValues[i]) > -1) {
                            cityIndex = i;
                            break;
                        }
                    }
                }
                npCity.setValue(cityIndex);
            } else {
                // Without a valid range, the city and district pickers each get one empty entry so
                // neither is left blank; allCityIndex stays -1, which makes the district block
                // below skip.
                String[] displayedValues = {""};
                List<String> strings = Arrays.asList(displayedValues);
                pCitys = strings;
                cityIndex = 0;
                cAreas = Arrays.asList(displayedValues);
                npCity.refreshByNewDisplayedValues(displayedValues);
                npArea.refreshByNewDisplayedValues(displayedValues);
            }
        }
        if (npArea != null && areas != null && areas.size() > 0 && allCityIndex > -1) {
            String[] cidx = null;
            // The city's position in listCitys is its slice start plus its offset, e.g.
            // allCityIndex 3 and cityIndex 2 read entry 5, whose cidx gives the district range.
            if (UserContact.listCitys != null && UserContact.listCitys.size() > allCityIndex + cityIndex) {
                AreaBean cityBean = UserContact.listCitys.get(allCityIndex + cityIndex);
                String strCidx = cityBean.getCidx();
                if (!StringUtils.isEmpty(strCidx)) {
                    cidx = strCidx.split(",");
                }
            }

            if (cidx != null && cidx.length == 2) {
                List<String> subList = areas.subList(Integer.valueOf(cidx[0]), Integer.valueOf(cidx[1]) + 1);
                cAreas = subList;
                String[] displayedValues = subList.toArray(new String[subList.size()]);
                if (displayedValues != null) {
                    npArea.refreshByNewDisplayedValues(displayedValues);
                }
                allAreaIndex = Integer.valueOf(cidx[0]);
                areaIndex = 0;
                if (!StringUtils.isEmpty(areaDetails)) {
                    int length = displayedValues.length;
                    for (int i = 0; i < length; i++) {
                        if (areaDetails.indexOf(displayedValues[i]) > -1) {
                            areaIndex = i;
                            break;
                        }
                    }
                }
                npArea.setValue(areaIndex);
            } else {
                String[] displayedValues = {""};
                List<String> strings = Arrays.asList(displayedValues);
                cAreas = strings;
                areaIndex = 0;
                npArea.refreshByNewDisplayedValues(displayedValues);
            }
        }
    }

    private void initDatas() {
        // Fixes the picker row at full width and 210 dp converted to pixels.
        float dp = DisplayUtils.dp2px(getContext(), 210);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) dp);

        llArea.setLayoutParams(layoutParams);
    }

    @Override
    public void onValueChange(NumberPickerView picker, int oldVal, int newVal) {
        // Province changes cascade to city and district, city changes cascade to district, and a
        // district change only records its position.
        if (picker != null) {
            if (picker.getId() == R.id.npProvince) {
                setCityIndex(newVal);
            } else if (picker.getId() == R.id.npCity) {
                setAreaIndex(newVal);
            } else if (picker.getId() == R.id.npArea) {
                areaIndex = newVal;
            }
        }
    }

    /**
     * Ignores out-of-range values; unlike refreshCityData there is no text matching, so the first
     * city is chosen and setAreaIndex(0) then refreshes the districts for it.
     */
    private void setCityIndex(int newVal) {
        if (newVal < 0 || provinces == null || newVal >= provinces.size()) {
            return;
        }

        provinceIndex = newVal;
        allCityIndex = -1;
        if (npCity != null && citys != null && citys.size() > 0) {
            String[] cidx = null;
            if (UserContact.listProvinces != null && UserContact.listProvinces.size() > provinceIndex) {
                AreaBean provinceBean = UserContact.listProvinces.get(provinceIndex);
                String strCidx = provinceBean.getCidx();
                if (!StringUtils.isEmpty(strCidx)) {
                    cidx = strCidx.split(",");
                }
            }

            if (cidx != null && cidx.length == 2) {
                List<String> subList = citys.subList(Integer.valueOf(cidx[0]), Integer.valueOf(cidx[1]) + 1);
                pCitys = subList;
                String[] displayedValues = subList.toArray(new String[subList.size()]);
                if (displayedValues != null) {
                    npCity.refreshByNewDisplayedValues(displayedValues);
                }
                allCityIndex = Integer.valueOf(cidx[0]);
                cityIndex = 0;
                npCity.setValue(cityIndex);
            } else {
                String[] displayedValues = {""};
                List<String> strings = Arrays.asList(displayedValues);
                pCitys = strings;
                cAreas = Arrays.asList(displayedValues);
                npCity.refreshByNewDisplayedValues(displayedValues);
                npArea.refreshByNewDisplayedValues(displayedValues);
            }
        }

        // Still runs when the city picker got the empty placeholder; allCityIndex is then -1, so
        // only cityIndex is updated.
        setAreaIndex(0);
    }

    /**
     * Rejects positions outside the current province's city slice, then slices areas with the
     * chosen city's cidx range, just as setCityIndex does for cities.
     */
    private void setAreaIndex(int newVal) {
        if (newVal < 0 || pCitys == null || newVal >= pCitys.size()) {
            return;
        }
        cityIndex = newVal;
        allAreaIndex = -1;
        if (npArea != null && areas != null && areas.size() > 0 && allCityIndex > -1) {
            String[] cidx = null;
            if (UserContact.listCitys != null && UserContact.listCitys.size() > allCityIndex + cityIndex) {
                AreaBean cityBean = UserContact.listCitys.get(allCityIndex + cityIndex);
                String strCidx = cityBean.getCidx();
                if (!StringUtils.isEmpty(strCidx)) {
                    cidx = strCidx.split(",");
                }
            }

            if (cidx != null && cidx.length == 2) {
                List<String> subList = areas.subList(Integer.valueOf(cidx[0]), Integer.valueOf(cidx[1]) + 1);
                cAreas = subList;
                String[] displayedValues = subList.toArray(new String[subList.size()]);
                if (displayedValues != null) {
                    npArea.refreshByNewDisplayedValues(displayedValues);
                }
                allAreaIndex = Integer.valueOf(cidx[0]);
                areaIndex = 0;
                npArea.setValue(areaIndex);
            } else {
                String[] displayedValues = {""};
                List<String> strings = Arrays.asList(displayedValues);
                cAreas = strings;
                npArea.refreshByNewDisplayedValues(displayedValues);
            }
        }
    }

    @Override
    public void onClick(View v) {
        if (onCitySelectListener == null) {
            return;
        }
        if (v.getId() == R.id.tvOk) {
            // If any step throws, the exception is swallowed and the listener still receives the
            // text built so far.
            try {
                // Province, city and district names are joined with no separator; an empty
                // placeholder adds nothing, so a province without cities yields just the province
                // name.
                areaDetails = "";
                if (provinces != null && provinces.size() > provinceIndex) {
                    areaDetails = provinces.get(provinceIndex);
                }
                if (pCitys != null && pCitys.size() > cityIndex) {
                    areaDetails = areaDetails + pCitys.get(cityIndex);
                }
                if (cAreas != null && cAreas.size() > areaIndex) {
                    areaDetails = areaDetails + cAreas.get(areaIndex);
                }
            } catch (Exception e) {
            }
            // areaDetails now holds the joined text, so a later setCityData call preselects this
            // choice.
            onCitySelectListener.onSelectArea(areaDetails);
        }
        dismiss();
    }

    @Override
    protected int getImplLayoutId() {
        return R.layout.city_selecter_view;
    }
}

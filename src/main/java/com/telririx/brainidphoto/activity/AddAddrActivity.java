/*
 * Lets the user enter a recipient name, mobile, city area and street detail with a live preview,
 * and saves them either as the default delivery address or as the address of a stored order.
 * initDatas looks up the order from the "orderId" extra and fills the city selector from static
 * lists, cached JSON or a server request. It then prefills the form from the order's first info
 * row or from the locally saved address. goSave validates the form, skips the request when nothing
 * changed, and picks one of several update calls. onSuccess wraps each response in a Message whose
 * what code routes it to handler, which caches city data, or shows the server message and closes
 * on state code 0.
 */
package com.telririx.brainidphoto.activity;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.longtu.base.util.StringUtils;
import com.longtu.base.util.ToastUtils;
import com.lxj.xpopup.XPopup;
import com.telririx.brainidphoto.R;
import com.telririx.brainidphoto.dao.DaoManager;
import com.telririx.brainidphoto.dao.IdphotoOrder;
import com.telririx.brainidphoto.dao.IdphotoOrderInfo;
import com.telririx.brainidphoto.view.CitySelecterView;
import com.telririx.lib.bean.AreaBean;
import com.telririx.lib.bean.CityListsBean;
import com.telririx.lib.bean.IdphotoUpdateAddrBean;
import com.telririx.lib.bean.TakeAddrBean;
import com.telririx.lib.bean.UpdateOrderAddrBean;
import com.telririx.lib.utils.SharedUtils;
import com.telririx.lib.utils.UserContact;
import com.telririx.lib.utils.ValidateUtils;
import com.telririx.lib.view.ClearEditText;

import java.util.HashMap;
import java.util.List;

import retrofit2.Response;

/**
 * 添加地址
 */
public class AddAddrActivity extends IdphotoBaseActivity implements CitySelecterView.OnCitySelectListener {

    /**
     * Cloud id of the order, read from the "orderId" extra with default 0; 0 skips the order
     * lookup, so the screen edits the saved default address instead.
     */
    private long orderId;
    private TextView tvAddPreviewName;
    private Button btnSave;
    private ClearEditText etName;
    private ClearEditText etMobile;
    private RelativeLayout rlSelectCity;
    private TextView tvCity;
    private ClearEditText etAddrDetails;
    private TextView tvName;
    private TextView tvMobile;
    private TextView tvAddrDetails;
    /**
     * Handler on the looper of the thread that builds the activity; onSuccess posts every response
     * here with what 1 for city lists, 2 for a default-address update and 3 for an order-address
     * update.
     */
    private Handler handler = new Handler(Looper.myLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    cityListsBean = (CityListsBean) msg.obj;
                    if (cityListsBean != null && cityListsBean.getStateCode() == 0) {
                        if (cityListsBean.getData() != null) {
                            // Caches the city lists as JSON, then re-runs setArea, which reads
                            // them back through SharedUtils.getCityData and fills the selector.
                            SharedUtils.setCityData(AddAddrActivity.this, new Gson().toJson(cityListsBean.getData()));
                            setArea();
                        }
                    }
                    break;
                case 2:
                    idphotoUpdateAddrBean = (IdphotoUpdateAddrBean) msg.obj;
                    if (idphotoUpdateAddrBean != null) {
                        ToastUtils.show(AddAddrActivity.this, idphotoUpdateAddrBean.getMsg());

                        // Only state code 0 closes the screen; with any other code the server
                        // message is shown and the form stays open for another try.
                        if (idphotoUpdateAddrBean.getStateCode() == 0) {
                            finish();
                        }
                    }
                    break;
                case 3:
                    updateOrderAddrBean = (UpdateOrderAddrBean) msg.obj;
                    if (updateOrderAddrBean != null) {
                        ToastUtils.show(AddAddrActivity.this, updateOrderAddrBean.getMsg());

                        if (updateOrderAddrBean.getStateCode() == 0) {
                            if (idphotoOrder != null && updateOrderAddrBean.getData() != null) {
                                // Copies the server-confirmed name, mobile and combined addr into
                                // the local info row of the order, keyed by its local id rather
                                // than the cloud id.
                                daoManager.updateIdphotoOrderInfo(idphotoOrder.getId(), updateOrderAddrBean.getData().getName(), updateOrderAddrBean.getData().getMobile(), updateOrderAddrBean.getData().getAddr());
                            }
                            finish();
                        }
                    }
                    break;
            }
        }
    };
    private CityListsBean cityListsBean;
    private IdphotoUpdateAddrBean idphotoUpdateAddrBean;
    private IdphotoOrder idphotoOrder;
    private Message msg;
    private DaoManager daoManager;
    private UpdateOrderAddrBean updateOrderAddrBean;
    private CitySelecterView citySelecterView;
    /**
     * Area text from the city selector or from saved data; joined to the street detail by the
     * "&039" separator when sent. It stays null until one of those sets it, and goSave rejects it
     * as empty.
     */
    private String area;
    /**
     * Default address parsed from shared preferences in setAddr and replaced on each save; goSave
     * compares the form against it to detect an unchanged address.
     */
    private TakeAddrBean takeAddrBean;
    /**
     * First info row of the loaded order; the comparison base for goSave when an order is being
     * edited.
     */
    private IdphotoOrderInfo idphotoOrderInfo;

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btnSave:
                goSave();
                break;
            case R.id.rlSelectCity:
                hideInput();
                // The 150 ms delay separates hiding the soft keyboard from showing the city popup.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        goSelectCity();
                    }
                }, 150);
                break;
        }
    }

    /**
     * Checks name, mobile, area and street detail in that order and stops at the first empty one
     * with a toast; the mobile format is checked only after all four are filled.
     */
    private void goSave() {
        String name = etName.getText().toString();
        if (StringUtils.isEmpty(name)) {
            ToastUtils.show(this, "请输入收件人姓名");
            return;
        }

        String mobile = etMobile.getText().toString();
        if (StringUtils.isEmpty(mobile)) {
            ToastUtils.show(this, "请输入收件人手机");
            return;
        }

        if (StringUtils.isEmpty(area)) {
            ToastUtils.show(this, "请选择城市地址");
            return;
        }

        String addrDetails = etAddrDetails.getText().toString();
        if (StringUtils.isEmpty(addrDetails)) {
            ToastUtils.show(this, "请输入详细地址");
            return;
        }

        if (!ValidateUtils.isMobile(mobile)) {
            ToastUtils.show(this, "手机号格式错误");
            return;
        }

        //计算详细地址位数
        int addrNum = area.length() + addrDetails.length() + 4;
        if (addrNum > 150) {
            ToastUtils.show(this, "详细地址限制" + (150 - area.length() - 4) + "字以内");
            return;
        }

        // An unchanged form closes without any network call. For an order the stored addr is
        // matched by prefix area plus separator and suffix separator plus detail, not by equality.
        if (idphotoOrder == null) {
            //上次保存的地址和编辑地址一样，直接跳转
            if (takeAddrBean != null && name.equals(takeAddrBean.getName()) &&
                    mobile.equals(takeAddrBean.getMobile()) &&
                    area.equals(takeAddrBean.getArea()) &&
                    addrDetails.equals(takeAddrBean.getAddr())) {
                finish();
                return;
            }
        } else {
            //当前订单地址和编辑地址一样，直接跳转
            if (idphotoOrderInfo != null && name.equals(idphotoOrderInfo.getName()) &&
                    mobile.equals(idphotoOrderInfo.getMobile()) && idphotoOrderInfo.getAddr() != null &&
                    (idphotoOrderInfo.getAddr().startsWith(area + "&039") && idphotoOrderInfo.getAddr().endsWith("&039" + addrDetails))) {
                finish();
                return;
            }
        }

        if (idphotoOrder == null) {
            // The default address is written to shared preferences before the request is sent, so
            // the next visit prefills it whatever the server answers.
            takeAddrBean = new TakeAddrBean();
            takeAddrBean.setAddr(addrDetails);
            takeAddrBean.setArea(area);
            takeAddrBean.setMobile(mobile);
            takeAddrBean.setName(name);
            SharedUtils.setTakeAddr(this, new Gson().toJson(takeAddrBean));

            params = new HashMap<>();
            params.put("name", name);
            params.put("mobile", mobile);
            params.put("addr", area + "&039" + addrDetails);

            // With no logged-in user the request goes out only if a photo id is stored; without
            // one nothing is sent and the screen stays open. Logged-in users use updateUserAddr.
            if (UserContact.userBean == null) {
                if (!StringUtils.isEmpty(SharedUtils.getPhotoID(this))) {
                    sendParams(apiAskService.idphotoUpdateAddr(params), 1);
                }
            } else {
                sendParams(apiAskService.updateUserAddr(params), 1);
            }
        } else {
            String orderNo = idphotoOrder.getNo();
            params = new HashMap<>();
            params.put("orderId", idphotoOrder.getCloudId() + "");
            params.put("name", name);
            params.put("mobile", mobile);
            params.put("addr", area + "&039" + addrDetails);
            // The endpoint depends on the order number's first letter: "T" uses updateOrderAddr,
            // "U" adds the number as "no" and uses updateUserOrderAddr, and any other prefix sends
            // nothing.
            if (orderNo.startsWith("T")) {
                sendParams(apiAskService.updateOrderAddr(params), 1);
            } else if (orderNo.startsWith("U")) {
                params.put("no", orderNo);
                sendParams(apiAskService.updateUserOrderAddr(params), 1);
            }
        }
    }

    private void goSelectCity() {
        // Hands the current area to the selector before showing it as an XPopup custom view.
        citySelecterView.setAreaDetails(area);
        new XPopup.Builder(this)
                .asCustom(citySelecterView)
                .show();
    }

    @Override
    public void setContentView() {
        setContentView(R.layout.activity_add_addr);
    }

    @Override
    public void initViews() {
        super.initViews();

        tvAddPreviewName = findViewById(R.id.tvAddPreviewName);
        btnSave = findViewById(R.id.btnSave);
        etName = findViewById(R.id.etName);
        etMobile = findViewById(R.id.etMobile);
        rlSelectCity = findViewById(R.id.rlSelectCity);
        tvCity = findViewById(R.id.tvCity);
        etAddrDetails = findViewById(R.id.etAddrDetails);
        tvName = findViewById(R.id.tvName);
        tvMobile = findViewById(R.id.tvMobile);
        tvAddrDetails = findViewById(R.id.tvAddrDetails);
        // setArea, goSelectCity and setListener all use this one selector instance.
        citySelecterView = new CitySelecterView(this);
    }

    @Override
    public void initDatas() {
        setTitle(getString(R.string.idphoto_addr));

        orderId = getIntent().getLongExtra("orderId", 0);

        daoManager = DaoManager.getInstance(this);
        // If the lookup yields null, the screen falls back to the saved default address.
        if (orderId > 0)
            idphotoOrder = daoManager.getIdphotoOrderByCloudID(orderId);

        // The city selector is prepared before the form is prefilled, so the area shown in tvCity
        // and the selector come from the same run.
        setArea();

        if (idphotoOrder == null) {
            setAddr();
        } else {
            setOrderAddr();
        }
    }

    /**
     * Only the first info row is used. Its addr must split on "&039" into exactly two parts, e.g.
     * "AreaX&039Street 5" gives area "AreaX" and detail "Street 5"; any other shape leaves area
     * and detail unset.
     */
    private void setOrderAddr() {
        List<IdphotoOrderInfo> idphotoOrderInfos = idphotoOrder.getOrderInfos();
        if (idphotoOrderInfos != null) {
            if (idphotoOrderInfos.size() > 0) {
                idphotoOrderInfo = idphotoOrderInfos.get(0);
                if (idphotoOrderInfo != null) {
                    if (!StringUtils.isEmpty(idphotoOrderInfo.getName())) {
                        etName.setText(idphotoOrderInfo.getName());
                        tvName.setText(idphotoOrderInfo.getName());
                    }

                    if (!StringUtils.isEmpty(idphotoOrderInfo.getMobile())) {
                        etMobile.setText(idphotoOrderInfo.getMobile());
                        tvMobile.setText(idphotoOrderInfo.getMobile());
                    }

                    if (!StringUtils.isEmpty(idphotoOrderInfo.getAddr())) {
                        String[] addrs = idphotoOrderInfo.getAddr().split("&039");
                        if (addrs != null && addrs.length == 2) {
                            if (!StringUtils.isEmpty(addrs[0])) {
                                area = addrs[0];
                                tvCity.setText(area);
                                tvAddrDetails.setText(area);
                            }

                            if (!StringUtils.isEmpty(addrs[1])) {
                                etAddrDetails.setText(addrs[1]);
                                tvAddrDetails.append(addrs[1]);
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Restores the last saved default address from its JSON; each field is applied only when
     * non-empty, so partial data leaves the other inputs blank.
     */
    private void setAddr() {
        String takeAddr = SharedUtils.getTakeAddr(this);
        if (!StringUtils.isEmpty(takeAddr)) {
            takeAddrBean = new Gson().fromJson(takeAddr, TakeAddrBean.class);
            if (takeAddrBean != null) {
                if (!StringUtils.isEmpty(takeAddrBean.getName())) {
                    etName.setText(takeAddrBean.getName());
                    tvName.setText(takeAddrBean.getName());
                }

                if (!StringUtils.isEmpty(takeAddrBean.getMobile())) {
                    etMobile.setText(takeAddrBean.getMobile());
                    tvMobile.setText(takeAddrBean.getMobile());
                }

                if (!StringUtils.isEmpty(takeAddrBean.getArea())) {
                    area = takeAddrBean.getArea();
                    tvCity.setText(area);
                    tvAddrDetails.setText(area);
                }

                if (!StringUtils.isEmpty(takeAddrBean.getAddr())) {
                    etAddrDetails.setText(takeAddrBean.getAddr());
                    tvAddrDetails.append(takeAddrBean.getAddr());
                }
            }
        }
    }

    /**
     * The province, city and area lists are static in UserContact and shared beyond this screen.
     * If any is empty, the cached list of lists is used, with index 0 as provinces, 1 as cities
     * and 2 as areas.
     */
    private void setArea() {
        if (UserContact.listProvinces == null || UserContact.listProvinces.size() == 0
                || UserContact.listCitys == null || UserContact.listCitys.size() == 0
                || UserContact.listAreas == null || UserContact.listAreas.size() == 0) {
            List<List<AreaBean>> infoListList = SharedUtils.getCityData(this);
            if (infoListList == null || infoListList.size() == 0) {
                // city data is requested from the server; the selector is filled once it arrives
                getCityData();
                return;
            } else {
                // A cache with fewer than three entries leaves the missing lists at their previous
                // values.
                if (infoListList.size() > 0) {
                    UserContact.listProvinces = infoListList.get(0);
                    if (infoListList.size() > 1) {
                        UserContact.listCitys = infoListList.get(1);
                        if (infoListList.size() > 2) {
                            UserContact.listAreas = infoListList.get(2);
                        }
                    }
                }
            }
        }

        // Reached only when the static lists were already set or just loaded from cache; the
        // request path returns before this.
        citySelecterView.setCityData();
    }

    private void getCityData() {
        // The response arrives in onSuccess and reaches handler as what 1.
        sendParams(apiAskService.cityLists(), 1);
    }

    @Override
    public void setDatas() {
        setFakeBoldText(tvAddPreviewName);
    }

    @Override
    public void setListener() {
        btnSave.setOnClickListener(this);
        citySelecterView.setOnCitySelectListener(this);
        rlSelectCity.setOnClickListener(this);

        // These watchers keep the preview texts in step with each input as it is typed.
        etName.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                if (!StringUtils.isEmpty(charSequence.toString())) {
                    tvName.setText(charSequence);
                } else {
                    tvName.setText("");
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        etMobile.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                if (!StringUtils.isEmpty(charSequence.toString())) {
                    tvMobile.setText(charSequence);
                } else {
                    tvMobile.setText("");
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        etAddrDetails.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // Replacing a null area with "" keeps the preview from showing the text "null",
                // which string concatenation would produce.
                if (StringUtils.isEmpty(area)) {
                    area = "";
                }
                if (!StringUtils.isEmpty(charSequence.toString())) {
                    tvAddrDetails.setText(area + " " + charSequence.toString());
                } else {
                    tvAddrDetails.setText(area);
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
    }

    @Override
    public void onSuccess(Response response, int loading) {
        super.onSuccess(response, loading);

        msg = new Message();
        // A body of any other type keeps what at 0, which the handler's switch ignores.
        if (response.body() instanceof CityListsBean) {
            msg.what = 1;
        } else if (response.body() instanceof IdphotoUpdateAddrBean) {
            msg.what = 2;
        } else if (response.body() instanceof UpdateOrderAddrBean) {
            msg.what = 3;
        }

        msg.obj = response.body();
        handler.sendMessage(msg);
    }

    @Override
    public void onSelectArea(String areaStr) {
        // An empty selection is stored as "", which goSave still rejects as a missing city.
        if (StringUtils.isEmpty(areaStr))
            areaStr = "";

        tvCity.setText(areaStr);
        if (!StringUtils.isEmpty(etAddrDetails.getText().toString())) {
            // Preview shows area and detail separated by one space when detail is present,
            // otherwise area alone.
            tvAddrDetails.setText(areaStr + " " + etAddrDetails.getText().toString());
        } else {
            tvAddrDetails.setText("" + areaStr);
        }

        area = areaStr;
    }
}

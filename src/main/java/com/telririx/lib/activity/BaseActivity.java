/*
 * Template base for screens: onCreate builds the API client, then calls the layout, view, data,
 * data-display and listener hooks in a fixed order. Network calls go through sendParams, whose
 * callbacks run on the main thread and route to onSuccess or onFailure, which subclasses extend. A
 * single non-cancelable progress dialog is shared by the loading helpers. Permission requests end
 * in onPermission only when every permission is granted.
 */
package com.telririx.lib.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import com.telririx.lib.api.ApiService;
import com.telririx.lib.bean.UserLoginBean;
import com.telririx.lib.utils.SharedUtils;
import com.telririx.lib.utils.UserUtils;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public abstract class BaseActivity extends Activity implements View.OnClickListener {
    private static final String DEFAULT_URL = "https://api.idphoto.example/"; //默认接口地址
    private static final int PERMISSION_CODE = 10001;

    protected Intent intent;
    protected Map<String, String> params = new HashMap<>();
    protected ApiService apiAskService;
    protected ApiService otherApiService;
    protected int permissionType;
    private ProgressDialog loadingDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String url = SharedUtils.getBaseUrl(this);
        // A saved base URL wins over the default one.
        apiAskService = createApi(url == null ? DEFAULT_URL : url);
        // Order matters: views must be found before initDatas and setDatas use them, and listeners
        // are attached last.
        setContentView();
        initViews();
        initDatas();
        setDatas();
        setListener();
    }

    @Override
    protected void onResume() {
        super.onResume();
        ResumeDatas();
    }

    @Override
    protected void onDestroy() {
        // Closes any dialog still showing so it does not outlive the window.
        titleDisMiss();
        super.onDestroy();
    }

    public abstract void setContentView();

    public abstract void initViews();

    public abstract void initDatas();

    public abstract void setDatas();

    public abstract void setListener();

    public void ResumeDatas() {
    }

    //切换API接口
    public void initOtherApi(String baseUrl) {
        otherApiService = createApi(baseUrl);
    }

    private ApiService createApi(String baseUrl) {
        // A system property named telririx.api.url overrides both the saved and the default base
        // URL.
        String testUrl = System.getProperty("telririx.api.url");
        final Context context = getApplicationContext();
        OkHttpClient client = new OkHttpClient.Builder().addInterceptor(new Interceptor() {
            @Override
            public okhttp3.Response intercept(Chain chain) throws IOException {
                // Headers are read for each request, so a token saved after the client was built
                // is still sent; a missing value goes out as an empty header.
                String photoId = SharedUtils.getPhotoID(context);
                Request request = chain.request().newBuilder()
                        .header("photoId", photoId == null ? "" : photoId)
                        .header("token", UserUtils.token == null ? "" : UserUtils.token)
                        .build();
                return chain.proceed(request);
            }
        }).build();
        return new Retrofit.Builder().baseUrl(testUrl != null ? testUrl : baseUrl).client(client)
                .callbackExecutor(new Handler(Looper.getMainLooper())::post) //主线程回调
                .addConverterFactory(GsonConverterFactory.create()).build().create(ApiService.class);
    }

    //发送请求, loading 1 显示加载框
    public void sendParams(Call call, final int loading) {
        if (loading == 1) {
            showLoadingTitle("");
        }
        call.enqueue(new Callback() {
            @Override
            public void onResponse(Call call, Response response) {
                if (response.isSuccessful()) {
                    onSuccess(response, loading);
                } else {
                    // A non-2xx reply is reported as code and message, e.g. "404 Not Found".
                    BaseActivity.this.onFailure(response.code() + " " + response.message(), loading);
                }
            }

            @Override
            public void onFailure(Call call, Throwable t) {
                // String.valueOf turns a null exception message into the text "null" rather than
                // failing.
                BaseActivity.this.onFailure(String.valueOf(t.getMessage()), loading);
            }
        });
    }

    public void onSuccess(Response response, int loading) {
        if (loading == 1) {
            titleDisMiss();
        }
        if (response.body() instanceof UserLoginBean) { //登录信息带token
            UserLoginBean bean = (UserLoginBean) response.body();
            // The token is stored only for a state code 0 reply with data; it is then added to
            // every later request by the interceptor.
            if (bean.getStateCode() == 0 && bean.getData() != null) {
                UserUtils.token = bean.getData().getToken();
            }
        }
    }

    public void onFailure(String error, int loading) {
        if (loading == 1) {
            titleDisMiss();
        }
    }

    public void Jump(Class<?> cls) {
        startActivity(new Intent(this, cls));
    }

    public void Jump(Intent intent) {
        startActivity(intent);
    }

    public void Jump(Intent intent, int requestCode) {
        startActivityForResult(intent, requestCode);
    }

    public void showLoadingTitle(String title) {
        // Created once and reused; setCancelable(false) keeps the user from dismissing it while
        // work runs.
        if (loadingDialog == null) {
            loadingDialog = new ProgressDialog(this);
            loadingDialog.setCancelable(false);
        }
        // A null or empty title shows the default loading text.
        loadingDialog.setMessage(title == null || title.isEmpty() ? "加载中..." : title);
        if (!loadingDialog.isShowing()) {
            loadingDialog.show();
        }
    }

    public void titleDisMiss() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    public void setFakeBoldText(TextView textView) {
        textView.getPaint().setFakeBoldText(true);
    }

    //状态栏高度
    public void setStatusHeight(View view) {
        int id = getResources().getIdentifier("status_bar_height", "dimen", "android");
        // Falls back to 0 when the platform has no status bar height resource.
        view.getLayoutParams().height = id > 0 ? getResources().getDimensionPixelSize(id) : 0;
        view.requestLayout();
    }

    public void hideInput() {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        View view = getCurrentFocus();
        if (imm != null && view != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    //申请权限, 已授权回调 onPermission
    public void initPermissions(String... permissions) {
        // At the first missing permission, all listed permissions are requested again and the
        // method returns; with none missing, or none given, onPermission runs at once.
        for (String permission : permissions) {
            if (checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                requestPermissions(permissions, PERMISSION_CODE);
                return;
            }
        }
        onPermission();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode != PERMISSION_CODE) return;
        // Any denied entry stops here, so onPermission runs only when no result is denied.
        for (int result : grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED) return;
        }
        onPermission();
    }

    protected void onPermission() {
    }
}

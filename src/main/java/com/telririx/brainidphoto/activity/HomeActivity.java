/*
 * Home screen that lists the common photo specs from the local database and sends each button to a
 * feature screen. The three photo features share one path. pickPhoto stores the target screen in
 * photoTarget and opens the gallery with request code 1. onActivityResult then copies the chosen
 * image into PathConfig.photoPath and opens that target with the copy's path. The colour list is
 * requested from the server only when the local colour table is empty, and onSuccess passes the
 * reply through handler, which saves it via DaoManager.
 */
package com.telririx.brainidphoto.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.longtu.base.util.FileUtils;
import com.longtu.base.util.ToastUtils;
import com.telririx.brainidphoto.R;
import com.telririx.brainidphoto.config.PathConfig;
import com.telririx.brainidphoto.dao.DaoManager;
import com.telririx.brainidphoto.dao.Idphoto;
import com.telririx.lib.bean.IdphotoColorListsBean;
import com.telririx.lib.utils.KeyUtils;
import com.telririx.lib.utils.UserContact;

import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.List;

import retrofit2.Response;

/**
 * 首页
 */
public class HomeActivity extends IdphotoBaseActivity {

    private TextView tvCrop, tvRefoot, tvMatting, tvOrder, tvAccount, tvSetting, tvCustomer;
    private RecyclerView rvIdphotos;
    /**
     * Common specs loaded in initDatas and read by the adapter; getItemCount treats a null list as
     * zero rows.
     */
    private List<Idphoto> listIdphotos;
    /**
     * 选择照片后要打开的页面
     */
    private Class<?> photoTarget;

    /**
     * Runs on the looper of the thread that creates the activity; messages with what 1 carry an
     * IdphotoColorListsBean from onSuccess, and any other what is ignored.
     */
    private Handler handler = new Handler(Looper.myLooper()) {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1) {//获取证件照颜色列表
                IdphotoColorListsBean bean = (IdphotoColorListsBean) msg.obj;
                // Only a reply with state code 0 and a data list is saved; setIdphotoColorData
                // inserts new colours and updates existing ones by cloud id.
                if (bean != null && bean.getStateCode() == 0 && bean.getData() != null) {
                    DaoManager.getInstance(HomeActivity.this).setIdphotoColorData(bean.getData());
                }
            }
        }
    };

    @Override
    public void setContentView() {
        setContentView(R.layout.activity_home);
    }

    @Override
    public void initViews() {
        super.initViews();
        findViewById(R.id.title_back).setVisibility(View.GONE);//首页不显示返回
        tvCrop = findViewById(R.id.tvCrop);
        tvRefoot = findViewById(R.id.tvRefoot);
        tvMatting = findViewById(R.id.tvMatting);
        tvOrder = findViewById(R.id.tvOrder);
        tvAccount = findViewById(R.id.tvAccount);
        tvSetting = findViewById(R.id.tvSetting);
        tvCustomer = findViewById(R.id.tvCustomer);
        rvIdphotos = findViewById(R.id.rvIdphotos);
    }

    @Override
    public void initDatas() {
        setTitle(getString(R.string.app_name));
        // true selects specs with a recommend time above zero, most recently recommended first,
        // without cloud id 1; null means no name filter.
        listIdphotos = DaoManager.getInstance(this).getIdphotoLists(true, null);
        // Once any colour row is stored, the request is not sent again from here.
        if (DaoManager.getInstance(this).getIdphotoColorLists(null).size() == 0) {//多底色套餐要用到颜色列表
            sendParams(apiAskService.idphotoColorLists(), 0);
        }
    }

    @Override
    public void setDatas() {
        rvIdphotos.setLayoutManager(new LinearLayoutManager(this));
        rvIdphotos.setAdapter(new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                return new RecyclerView.ViewHolder(LayoutInflater.from(HomeActivity.this).inflate(R.layout.home_item_idphoto, parent, false)) {
                };
            }

            @Override
            public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
                Idphoto idphoto = listIdphotos.get(position);
                ((TextView) holder.itemView.findViewById(R.id.tvName)).setText(idphoto.getName());
                ((TextView) holder.itemView.findViewById(R.id.tvDesc)).setText(idphoto.getMWidth() + "×" + idphoto.getMHeight() + "mm  "
                        + idphoto.getPWidth() + "×" + idphoto.getPHeight() + "px");
                // The local id tag is what the default branch of onClick reads when the row is
                // tapped.
                holder.itemView.setTag(idphoto.getId());
                holder.itemView.setOnClickListener(HomeActivity.this);
            }

            @Override
            public int getItemCount() {
                return listIdphotos == null ? 0 : listIdphotos.size();
            }
        });
    }

    @Override
    public void onSuccess(Response response, int loading) {
        super.onSuccess(response, loading);
        // Only colour-list replies are handled here; the body goes to handler, so the database
        // write happens on the handler's looper.
        if (response.body() instanceof IdphotoColorListsBean) {
            Message msg = new Message();
            msg.what = 1;
            msg.obj = response.body();
            handler.sendMessage(msg);
        }
    }

    @Override
    public void ResumeDatas() {
        // The label depends on whether UserContact.userBean is set, so it is chosen again here
        // rather than once at startup.
        tvAccount.setText(getString(UserContact.userBean != null ? R.string.my_account : R.string.user_login));
    }

    @Override
    public void setListener() {
        tvCrop.setOnClickListener(this);
        tvRefoot.setOnClickListener(this);
        tvMatting.setOnClickListener(this);
        tvOrder.setOnClickListener(this);
        tvAccount.setOnClickListener(this);
        tvSetting.setOnClickListener(this);
        tvCustomer.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tvCrop://证件照裁剪
                pickPhoto(IdphotoCropActivity.class);
                break;
            case R.id.tvRefoot://照片换底
                pickPhoto(IdphotoRefootActivity.class);
                break;
            case R.id.tvMatting://证件照抠图
                pickPhoto(IdphotoMattingActivity.class);
                break;
            case R.id.tvOrder://我的订单
                Jump(MyOrderActivity.class);
                break;
            case R.id.tvAccount://账号管理或登录
                // Logged-in users go to account management, others to login.
                Jump(UserContact.userBean != null ? AccoutManagerActivity.class : LoginActivity.class);
                break;
            case R.id.tvSetting://设置
                Jump(SettingActivity.class);
                break;
            case R.id.tvCustomer://联系客服
                Jump(CustomerActivity.class);
                break;
            // Any view not matched above is treated as a spec row, so its tag must be the Long id
            // set in onBindViewHolder.
            default://证件照尺寸
                intent = new Intent(this, IdphotoDetailsActivity.class);
                intent.putExtra("id", (Long) v.getTag());
                Jump(intent);
                break;
        }
    }

    private void pickPhoto(Class<?> target) {
        photoTarget = target;
        // Request code 1 is the only one onActivityResult accepts.
        startActivityForResult(pickIntent(), 1);
    }

    /**
     * 选择相册照片
     */
    static Intent pickIntent() {
        Intent intent = new Intent(Intent.ACTION_PICK);
        intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
        return intent;
    }

    /**
     * 把选择的照片复制到照片原图目录，返回文件路径，失败返回null
     */
    static String copyPhoto(Context context, Intent data) {
        // A cancelled or empty pick returns null without touching storage.
        if (data == null || data.getData() == null) {
            return null;
        }
        if (!FileUtils.isFolderExist(PathConfig.photoPath)) FileUtils.makeFolders(PathConfig.photoPath);
        // Each copy gets a new name from KeyUtils.getKey() with a .jpg suffix, whatever the source
        // format.
        String path = PathConfig.photoPath + KeyUtils.getKey() + ".jpg";
        // try-with-resources closes both streams whether the copy succeeds or throws.
        try (InputStream in = context.getContentResolver().openInputStream(data.getData());
             FileOutputStream out = new FileOutputStream(path)) {
            byte[] buffer = new byte[8192];
            int len;
            // read returns -1 at end of stream; copying in 8 KB chunks keeps memory use fixed for
            // large photos.
            while ((len = in.read(buffer)) > 0) {
                out.write(buffer, 0, len);
            }
            return path;
        } catch (Exception e) {
            ToastUtils.show(context, "照片读取失败");
            return null;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Ignores other request codes and cancelled picks.
        if (requestCode != 1 || resultCode != RESULT_OK) {
            return;
        }
        String path = copyPhoto(this, data);
        // A null path means copyPhoto already showed the failure toast, so nothing more is done.
        if (path != null) {
            intent = new Intent(this, photoTarget);
            intent.putExtra("photoPath", path);
            Jump(intent);
        }
    }
}

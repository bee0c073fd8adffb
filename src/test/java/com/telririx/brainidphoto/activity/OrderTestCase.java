package com.telririx.brainidphoto.activity;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.widget.TextView;

import com.telririx.brainidphoto.AppTestCase;
import com.telririx.brainidphoto.R;
import com.telririx.brainidphoto.config.PathConfig;
import com.telririx.brainidphoto.dao.DaoManager;
import com.telririx.brainidphoto.dao.IdphotoOrder;
import com.telririx.lib.utils.KeyUtils;
import com.telririx.lib.utils.SharedUtils;
import com.telririx.lib.utils.UserContact;
import com.telririx.photolib.utils.ImageUtils;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import com.telririx.lib.view.NumberPickerView;

/**
 * Shared steps of the order tests: the app started as a user starts it (Home fetches the colours), a spec chosen
 * (一寸, local id 2), the files an edit flow writes, then IdphotoSavePrintActivity opened with the extras the flow gives.
 */
public abstract class OrderTestCase extends AppTestCase {

    protected static final long SPEC_ID = 2; // 一寸: price 9.9, print sheet cloud id 1 (8 per sheet, ¥10)

    protected DaoManager dao() {
        return DaoManager.getInstance(app());
    }

    /** The database session behind DaoManager, for data the app keeps but has no call to remove. */
    protected com.telririx.brainidphoto.dao.DaoSession session() {
        // Reads the private field by its name; renaming that field in DaoManager breaks this.
        return ReflectionHelpers.getField(dao(), "daoSession");
    }

    /** Second launch through the start screen (app info stored), then Home (the colours stored). */
    protected void launch() {
        // The agreement is stored first, so the start screen behaves as on a second launch, with
        // no agreement popup.
        SharedUtils.setAgreement(app(), true);
        start(StartActivity.class);
        start(HomeActivity.class, awaitStarted(HomeActivity.class));
        // Home fetches three colours; later steps look them up by cloud id, so this waits until
        // all are stored.
        assertTrue(waitFor(() -> dao().getIdphotoColorLists(null).size() == 3));
        // Clears the dialogs from start-up, so getLatestDialog only sees dialogs from the test.
        ShadowDialog.reset();
    }

    /** Logs in with WeChat the way WXEntryActivity hands the code to LoginActivity. */
    protected void login() {
        // The code is handed over through UserContact.wxCode, as WXEntryActivity does;
        // LoginActivity picks it up when started.
        UserContact.wxCode = "jobs";
        start(LoginActivity.class);
        assertTrue(waitFor(() -> UserContact.userBean != null));
        // Drops the intent started after login, so later nextStarted and awaitStarted calls do not
        // see it.
        nextStarted();
    }

    /** Writes the clean and watermarked cut-outs an edit flow leaves, and opens the save/print screen. */
    protected IdphotoSavePrintActivity savePrint(String name) throws Exception {
        String photo = portrait(name, 1);
        Bitmap person = ImageUtils.loadBitmap(photo, 600, 800);
        // Trims 14 px from each side: 600 − 2 × 14 = 572 wide, at the full 800 height.
        Bitmap cut = Bitmap.createBitmap(person, 14, 0, 572, 800);
        // The clean cut-out, its watermarked copy and the uncropped original go to three separate
        // paths, as the edit flow leaves them.
        ImageUtils.writeFile(PathConfig.mattingPath + name + ".png", cut);
        ImageUtils.writeFile(PathConfig.mattingWatermarkPath + name + ".png", ImageUtils.toWatermark(cut, "证件照", 300));
        ImageUtils.writeFile(PathConfig.mattingOriginalPath + name + ".png", person);
        Intent intent = new Intent(app(), IdphotoSavePrintActivity.class).putExtra("id", SPEC_ID).putExtra("type", 0)
                .putExtra("photoPath", photo).putExtra("idphotoName", name)
                .putExtra("colorId", dao().getIdphotoColorByCloudID(2).getId());
        return start(IdphotoSavePrintActivity.class, intent);
    }

    /** From the save/print screen to IdphotoSaveActivity, then the order (with or without the multi-background option). */
    protected Intent ephotoOrder(boolean multi) throws Exception {
        // A fresh key for each order, so two orders never share files.
        IdphotoSavePrintActivity savePrint = savePrint(KeyUtils.getKey());
        click(savePrint, R.id.llSave);
        IdphotoSaveActivity save = start(IdphotoSaveActivity.class, awaitStarted(IdphotoSaveActivity.class));
        if (multi) {
            click(save, R.id.ivSelectMultiBg);
        }
        click(save, R.id.tvSave);
        return awaitStarted(OrderPayActivity.class);
    }

    /** A print order of one sheet to the stored take address, from the save/print screen. */
    protected Intent printOrder() throws Exception {
        com.telririx.lib.bean.TakeAddrBean addr = new com.telririx.lib.bean.TakeAddrBean();
        addr.setName("张三");
        addr.setMobile("13800138000");
        addr.setArea("北京市北京市东城区");
        addr.setAddr("长安街1号");
        // The take address is stored as JSON before the print screen opens, so the order goes to
        // it.
        SharedUtils.setTakeAddr(app(), new com.google.gson.Gson().toJson(addr));
        click(savePrint(KeyUtils.getKey()), R.id.llPrint);
        click(start(IdphotoPrintActivity.class, awaitStarted(IdphotoPrintActivity.class)), R.id.tvSubmitPrint);
        return awaitStarted(OrderPayActivity.class);
    }

    /** The row of the order list at this position. */
    protected static android.view.View row(MyOrderActivity orders, int position) {
        android.widget.ListView list = orders.findViewById(R.id.lvOrder);
        // The ListView lays out no children until populateItems runs. getChildAt counts on-screen
        // rows, so only visible positions work.
        shadowOf(list).populateItems();
        return list.getChildAt(position);
    }

    protected static void clickRow(MyOrderActivity orders, int position, int id) {
        row(orders, position).findViewById(id).performClick();
        // Runs the work posted by the click before returning.
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected IdphotoOrder order(Intent pay) {
        // With no orderId extra this looks up id 0.
        return dao().getIdphotoOrder(pay.getLongExtra("orderId", 0));
    }

    protected static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Turns a picker the way a swipe does: the value changes and its listener hears it. */
    protected static void pick(android.view.View popup, int pickerId, int value) {
        NumberPickerView picker = popup.findViewById(pickerId);
        // setValue would not tell the listener. setValueInternal with true both changes the value
        // and notifies the listener, as a swipe does. It is a private platform method, called by
        // name.
        ReflectionHelpers.callInstanceMethod(android.widget.NumberPicker.class, picker, "setValueInternal",
                ClassParameter.from(int.class, value), ClassParameter.from(boolean.class, true));
    }

    /** Fills the address screen: name, mobile, details, and 广东省 广州市 (second district) on the pickers. */
    protected void fillAddress(AddAddrActivity addr, String mobile) {
        // The pickers are filled from city data that is fetched asynchronously, so this waits
        // until it is stored.
        assertTrue(waitFor(() -> SharedUtils.getCityData(app()) != null));
        ((TextView) addr.findViewById(R.id.etName)).setText("张三");
        ((TextView) addr.findViewById(R.id.etMobile)).setText(mobile);
        ((TextView) addr.findViewById(R.id.etAddrDetails)).setText("天河路1号");
        click(addr, R.id.rlSelectCity);
        // The picker popup appears after a short delay.
        run(300);
        android.view.View popup = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        pick(popup, R.id.npProvince, 1);
        pick(popup, R.id.npArea, 1);
        clickText(addr, "确定");
    }

    protected <T extends Activity> org.robolectric.android.controller.ActivityController<T> build(Class<T> c, Intent intent) {
        // setup takes the activity through create, start and resume, so its views are ready.
        return Robolectric.buildActivity(c, intent).setup();
    }
}

/*
 * Creates every listed activity with one intent that carries all the extras these screens read,
 * then shows each listed popup. Reflection then collects each declared View field that is still
 * null. Fields whose type is a popup view, and the names in NOT_LOOKED_UP, are skipped. The test
 * passes only when nothing is collected, and a failure names each missing field as Class.field.
 */
package com.telririx.brainidphoto.activity;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.lxj.xpopup.core.BasePopupView;
import com.telririx.brainidphoto.dao.DaoManager;
import com.telririx.brainidphoto.dao.Idphoto;
import com.telririx.brainidphoto.view.AgreementView;
import com.telririx.brainidphoto.view.CitySelecterView;
import com.telririx.brainidphoto.view.MultiIdphotoView;
import com.telririx.brainidphoto.view.SavePhotoView;
import com.telririx.brainidphoto.view.UserAgreeView;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Every screen and popup inflates and finds all the views it declares. */
public class ScreensInflateTest extends JobsTestCase {

    /** Views not looked up: the selection markers later clicks set, and popups made when needed. */
    private static final List<String> NOT_LOOKED_UP = Arrays.asList("viewSelect", "ivColorSelect");

    /**
     * Only fields declared on c itself are checked, not inherited ones. setAccessible lets private
     * fields be read.
     */
    private static List<String> missingViews(Object owner, Class<?> c) throws Exception {
        List<String> missing = new ArrayList<>();
        for (Field f : c.getDeclaredFields()) {
            // A field is checked only if its type is a View, it is not a BasePopupView, and its
            // name is not in NOT_LOOKED_UP.
            if (View.class.isAssignableFrom(f.getType()) && !BasePopupView.class.isAssignableFrom(f.getType())
                    && !NOT_LOOKED_UP.contains(f.getName())) {
                f.setAccessible(true);
                if (f.get(owner) == null) {
                    missing.add(c.getSimpleName() + "." + f.getName());
                }
            }
        }
        return missing;
    }

    @Test
    public void everyScreenAndPopupFindsItsViews() throws Exception {
        Idphoto spec = DaoManager.getInstance(app()).getIdphotoLists(true, null).get(0);
        String photo = portrait("screen", 1);
        Class<?>[] screens = {StartActivity.class, HomeActivity.class, IdphotoCropActivity.class, IdphotoMattingActivity.class,
                IdphotoRefootActivity.class, IdphotoDetailsActivity.class, IdphotoEditActivity.class,
                IdphotoSavePrintActivity.class, IdphotoSaveActivity.class, IdphotoPrintActivity.class, AddAddrActivity.class,
                OrderPayActivity.class, WebPayActivity.class, OrderPhotoDetailsActivity.class, OrderPrintDetailsActivity.class,
                MyOrderActivity.class, LoginActivity.class, BindingActivity.class, AccoutManagerActivity.class,
                SettingActivity.class, CustomerActivity.class, WebBrowseActivity.class};
        List<String> missing = new ArrayList<>();
        for (Class<?> c : screens) {
            // One intent serves every screen. It carries a portrait path, the first common size's
            // id and name, colour id 1, type 1 and a payment status URL on the test server, so any
            // screen reading these gets usable values.
            Intent intent = new Intent(app(), c).putExtra("photoPath", photo).putExtra("id", spec.getId())
                    .putExtra("colorId", 1L).putExtra("idphotoName", spec.getName()).putExtra("type", 1)
                    .putExtra("url", SERVER.url() + "payStatus?no=0");
            // setup drives the activity through create, start and resume, so fields filled in any
            // of those steps are found.
            Activity a = Robolectric.buildActivity(c.asSubclass(Activity.class), intent).setup().get();
            missing.addAll(missingViews(a, c));
        }
        BasePopupView[] popups = {new AgreementView(app()), new UserAgreeView(app()), new CitySelecterView(app()),
                new MultiIdphotoView(app()), new SavePhotoView(app())};
        for (BasePopupView popup : popups) {
            // Popups are shown before the check, so views found while showing count.
            popup.show();
            missing.addAll(missingViews(popup, popup.getClass()));
        }
        // Comparing against an empty list makes a failure print every missing name at once.
        assertEquals(new ArrayList<String>(), missing);
    }
}

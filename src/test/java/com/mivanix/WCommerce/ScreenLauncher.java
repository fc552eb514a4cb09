package com.mivanix.WCommerce;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.FileOutputStream;
import com.bumptech.glide.request.Request;
import com.sun.net.httpserver.HttpServer;
import com.valreria.setting.api.ApiRequest;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Iterator;

import store.StoreServer;

/**
 * The host's part only: seeds the app's preferences from a settings JSON file, starts a screen
 * with the given intent, lets the store answer, clicks views by id name, then prints the shown
 * texts and writes a screenshot. Outside surefire's test pattern; run it as the README says.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h720dp")
public class ScreenLauncher {

    /**
     * Stores every setting as a string preference; objects and arrays as their JSON text.
     */
    static void seed(JSONObject settings) throws Exception {
        android.content.SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit();
        for (Iterator<String> keys = settings.keys(); keys.hasNext(); ) {
            String key = keys.next();
            editor.putString(key, String.valueOf(settings.get(key)));
        }
        editor.commit();
    }

    static String read(String path) throws Exception {
        return new String(Files.readAllBytes(Paths.get(path)), "UTF-8");
    }

    static final Path SAMPLE = Paths.get("stubs/store/data/store.json");
    static HttpServer store;
    /**
     * The last screen that open created, for a test that takes it on to its destruction.
     */
    static ActivityController<? extends Activity> opened;

    /**
     * For tests: starts the store stand-in on the data and gives the sample settings pointed at it.
     */
    static JSONObject startStore(Path data) throws Exception {
        store = StoreServer.start(0, data);
        return new JSONObject(read("stubs/store/data/settings.json")).put("base_url", "http://127.0.0.1:" + store.getAddress().getPort());
    }

    /**
     * Runs the main looper until no request to the store, nor any image that a shown view asked
     * it for, has been running for half a second (at most twenty seconds), so the store's answers
     * reach the screen.
     */
    static void settle() throws InterruptedException {
        for (int i = 0, quiet = 0; i < 200 && quiet < 5; i++) {
            shadowOf(getMainLooper()).idle();
            quiet++;
            for (Thread thread : Thread.getAllStackTraces().keySet())
                if (thread instanceof ApiRequest)
                    quiet = 0;
            for (View window : WindowManagerGlobal.getInstance().getWindowViews())
                if (loadingImage(window))
                    quiet = 0;
            Thread.sleep(100);
        }
    }

    static boolean loadingImage(View view) {
        if (view.isShown() && view.getTag() instanceof Request && ((Request) view.getTag()).isRunning())
            return true;
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                if (loadingImage(((ViewGroup) view).getChildAt(i)))
                    return true;
        return false;
    }

    /**
     * The dialog that the screen shows, or null.
     */
    static Dialog shownDialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog != null && dialog.isShowing() ? dialog : null;
    }

    /**
     * Seeds the settings, creates the screen with the intent, starts, resumes and shows it unless
     * it is finishing (as a device does), and lets the store answer.
     */
    static <T extends Activity> T open(Class<T> screen, JSONObject settings, Intent intent) throws Exception {
        seed(settings);
        ActivityController<T> controller = Robolectric.buildActivity(screen, intent.setClass(RuntimeEnvironment.getApplication(), screen)).create();
        opened = controller;
        if (!controller.get().isFinishing())
            controller.start().postCreate(null).resume().visible();
        settle();
        return controller.get();
    }

    static void printTexts(View view) {
        if (view instanceof TextView && view.isShown() && ((TextView) view).getText().length() > 0)
            System.out.println(((TextView) view).getText());
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                printTexts(((ViewGroup) view).getChildAt(i));
    }

    @Test
    @SuppressWarnings("unchecked")
    public void launch() throws Exception {
        Intent intent = new Intent();
        JSONObject extras = new JSONObject(System.getProperty("extras", "{}"));
        for (Iterator<String> keys = extras.keys(); keys.hasNext(); ) {
            String key = keys.next();
            Object value = extras.get(key);
            if (value instanceof Integer)
                intent.putExtra(key, (int) value);
            else if (value.toString().startsWith("@"))
                intent.putExtra(key, read(value.toString().substring(1)));
            else
                intent.putExtra(key, value.toString());
        }
        if (System.getProperty("data") != null)
            intent.setAction(Intent.ACTION_VIEW).setData(Uri.parse(System.getProperty("data")));
        Class<Activity> screen = (Class<Activity>) Class.forName("com.mivanix.WCommerce." + System.getProperty("screen"));
        Activity activity = open(screen, new JSONObject(read(System.getProperty("settings"))), intent);
        for (String name : System.getProperty("clicks", "").split(",")) {
            if (name.isEmpty())
                continue;
            int id = activity.getResources().getIdentifier(name, "id", activity.getPackageName());
            Dialog shown = shownDialog();
            View view = shown != null ? shown.findViewById(id) : null;
            (view != null ? view : activity.findViewById(id)).performClick();
            settle();
        }
        printTexts(activity.getWindow().getDecorView());
        Dialog dialog = shownDialog();
        if (dialog != null)
            printTexts(dialog.getWindow().getDecorView());
        if (ShadowToast.getTextOfLatestToast() != null)
            System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
        Intent started = shadowOf(activity).getNextStartedActivity();
        if (started != null)
            System.out.println("started: " + started + " " + started.getExtras());
        if (activity.isFinishing())
            System.out.println("finished");
        View decor = (dialog != null ? dialog.getWindow() : activity.getWindow()).getDecorView();
        if (decor.getWidth() == 0)
            return;
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(System.getProperty("shot", "screen.png"))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}

/*
 * The phone: a device stand-in that starts the backend stand-in, launches the app's launcher activity (or the one named
 * by -Dactivity=) under Robolectric, waits for the first answers and prints what the screen shows. No assertions.
 * Run: mvn -q test -Dtest=Phone [-Dactivity=sq.com.aizhuang.activity.LoginActivity] [-Duid=1] [-Dextra.NAME=text|int:N|bool:B]
 * -Duid= signs that stand-in user in (as the login screen does: prefs "uid" and "phone"); -Dextra.* are Intent extras.
 */
package backend;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class Phone {

    @Test
    public void run() throws Exception {
        Backend.start();
        String name = System.getProperty("activity");
        Intent intent;
        if (name == null || name.isEmpty()) {
            intent = RuntimeEnvironment.getApplication().getPackageManager()
                    .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
            name = intent.getComponent().getClassName();
        } else {
            intent = new Intent(RuntimeEnvironment.getApplication(), Class.forName(name));
        }
        String uid = System.getProperty("uid");
        if (uid != null && !uid.isEmpty()) {
            android.content.SharedPreferences.Editor prefs = RuntimeEnvironment.getApplication()
                    .getSharedPreferences("aizhuang", android.content.Context.MODE_PRIVATE).edit().putString("uid", uid);
            synchronized (Store.class) {
                java.util.Map<String, String> u = Store.user("id", uid);
                if (u != null) prefs.putString("phone", u.get("user_login"));
            }
            prefs.commit();
        }
        for (String key : System.getProperties().stringPropertyNames()) {
            if (!key.startsWith("extra.")) continue;
            String value = System.getProperty(key), extra = key.substring(6);
            if (value.startsWith("int:")) intent.putExtra(extra, Integer.parseInt(value.substring(4)));
            else if (value.startsWith("bool:")) intent.putExtra(extra, Boolean.parseBoolean(value.substring(5)));
            else intent.putExtra(extra, value);
        }
        @SuppressWarnings("unchecked")
        Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(name);
        Activity activity = Robolectric.buildActivity(cls, intent).setup().get();
        long end = System.currentTimeMillis() + 2000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        System.out.println("=== " + name + " ===");
        print(activity.findViewById(android.R.id.content), 0);
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            System.out.println("=== dialog ===");
            print(dialog.getWindow().getDecorView(), 0);
        }
        if (ShadowToast.getTextOfLatestToast() != null) {
            System.out.println("=== toast: " + ShadowToast.getTextOfLatestToast());
        }
    }

    private static void print(View view, int depth) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        StringBuilder line = new StringBuilder();
        for (int i = 0; i < depth; i++) {
            line.append("  ");
        }
        line.append(view.getClass().getSimpleName());
        if (view.getId() != View.NO_ID) {
            try {
                line.append(" #").append(view.getResources().getResourceEntryName(view.getId()));
            } catch (RuntimeException e) {
                line.append(" #").append(view.getId());
            }
        }
        if (view instanceof TextView) {
            TextView tv = (TextView) view;
            line.append(" \"").append(tv.getText()).append('"');
            if (view instanceof EditText && tv.getHint() != null) {
                line.append(" hint=\"").append(tv.getHint()).append('"');
            }
        }
        System.out.println(line);
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                print(group.getChildAt(i), depth + 1);
            }
        }
    }
}

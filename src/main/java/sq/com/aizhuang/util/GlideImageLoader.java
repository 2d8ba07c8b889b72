/*
 * Lets the Banner library load each slide with Glide, bound to the application context, so loads
 * are not tied to the calling Activity's lifecycle.
 */
package sq.com.aizhuang.util;

import android.content.Context;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.youth.banner.loader.ImageLoader;

public class GlideImageLoader extends ImageLoader {

    @Override
    public void displayImage(Context context, Object path, ImageView imageView) {
        Glide.with(context.getApplicationContext()).load(path).into(imageView);
    }
}

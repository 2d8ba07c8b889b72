/*
 * Builds a PopupWindow from a layout resource through a fluent Builder and dims the host
 * activity's window while the popup is shown through showAtLocation. The Builder only collects
 * settings; builder() passes it to the private constructor, which inflates the layout, creates the
 * PopupWindow and installs a dismiss listener that restores full window alpha. The context must be
 * an Activity, since both the dimming and showAtLocation cast it.
 */
package sq.com.aizhuang.util;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.PopupWindow;

/**
 * 通过 Builder 创建的底部/居中弹窗
 */
public class CustomPopupWindow {

    private final PopupWindow mPopupWindow;
    private final View contentView;
    private final Context mContext;
    private final float backgroundAlpha;

    private CustomPopupWindow(Builder builder) {
        mContext = builder.context;
        // Inflated with no parent, so the root's layout params in the XML are ignored and the size
        // comes from the Builder's width and height, WRAP_CONTENT unless set; fouse is passed as
        // the focusable argument.
        contentView = LayoutInflater.from(mContext).inflate(builder.contentViewId, null);
        mPopupWindow = new PopupWindow(contentView, builder.width, builder.height, builder.fouse);
        mPopupWindow.setOutsideTouchable(builder.outsideCancel);
        // PopupWindow needs a background drawable for outside touches to dismiss it on older
        // platform versions; a transparent one adds nothing visible.
        mPopupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        mPopupWindow.setAnimationStyle(builder.animStyle);
        backgroundAlpha = builder.backgroundAlpha;
        mPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                // Runs on every dismissal, whether from dismiss(), an outside touch or back, so
                // the dim applied when shown does not linger.
                setWindowAlpha(1f);
            }
        });
    }

    private void setWindowAlpha(float alpha) {
        // Sets the alpha of the whole activity window: 0.5 shows the activity at half opacity
        // behind the popup, 1 is fully opaque.
        Window window = ((Activity) mContext).getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.alpha = alpha;
        window.setAttributes(lp);
    }

    public View getItemView(int viewId) {
        return contentView.findViewById(viewId);
    }

    public PopupWindow getPopupWindow() {
        return mPopupWindow;
    }

    public void showAtLocation(int gravity, int x, int y) {
        // Dims before showing; anchoring to the decor view makes gravity and offsets relative to
        // the whole window.
        setWindowAlpha(backgroundAlpha);
        mPopupWindow.showAtLocation(((Activity) mContext).getWindow().getDecorView(), gravity, x, y);
    }

    public void dismiss() {
        mPopupWindow.dismiss();
    }

    public void showAsLaction(View anchor, int gravity, int x, int y) {
        // Leaves the window alpha unchanged, unlike showAtLocation, though the dismiss listener
        // still sets it to 1.
        mPopupWindow.showAtLocation(anchor, gravity, x, y);
    }

    public static class Builder {
        private final Context context;
        /**
         * Must be set before builder(); the default 0 is not a layout id, so inflation would fail.
         */
        private int contentViewId;
        private int width = ViewGroup.LayoutParams.WRAP_CONTENT;
        private int height = ViewGroup.LayoutParams.WRAP_CONTENT;
        private boolean fouse;
        private boolean outsideCancel;
        private int animStyle;
        private float backgroundAlpha = 1f;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setContentView(int contentViewId) {
            this.contentViewId = contentViewId;
            return this;
        }

        public Builder setwidth(int width) {
            this.width = width;
            return this;
        }

        public Builder setheight(int height) {
            this.height = height;
            return this;
        }

        public Builder setFouse(boolean fouse) {
            this.fouse = fouse;
            return this;
        }

        public Builder setOutSideCancel(boolean outsideCancel) {
            this.outsideCancel = outsideCancel;
            return this;
        }

        public Builder setBackgroundAlpha(float backgroundAlpha) {
            this.backgroundAlpha = backgroundAlpha;
            return this;
        }

        public Builder setAnimationStyle(int animStyle) {
            this.animStyle = animStyle;
            return this;
        }

        public CustomPopupWindow builder() {
            return new CustomPopupWindow(this);
        }
    }
}

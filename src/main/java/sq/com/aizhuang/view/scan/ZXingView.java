/*
 * Decodes barcodes from camera preview frames with ZXing. The constructor's hints ask for UTF-8
 * text and a slower, more thorough search, and processData returns the decoded text or null for
 * each frame.
 */
package sq.com.aizhuang.view.scan;

import android.content.Context;
import android.util.AttributeSet;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.common.HybridBinarizer;

import java.util.EnumMap;
import java.util.Map;

/**
 * 用 zxing 识别预览帧中的二维码/条码
 */
public class ZXingView extends QRCodeView {

    private final MultiFormatReader mReader = new MultiFormatReader();

    public ZXingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        Map<DecodeHintType, Object> hints = new EnumMap<>(DecodeHintType.class);
        hints.put(DecodeHintType.CHARACTER_SET, "utf-8");
        hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
        mReader.setHints(hints);
    }

    @Override
    protected String processData(byte[] data, int width, int height) {
        try {
            // Uses the whole frame and reads only its luminance plane from the raw YUV bytes of
            // width by height.
            PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, width, height, 0, 0, width, height, false);
            return mReader.decodeWithState(new BinaryBitmap(new HybridBinarizer(source))).getText();
        } catch (ReaderException e) {
            // A frame with no readable code returns null.
            return null;
        } finally {
            // The reader is reset after every attempt, found or not, so state from decodeWithState
            // does not carry into the next frame.
            mReader.reset();
        }
    }
}

// Stand-in for android-gif-drawable's GifImageView (a renderer): the served library can't decode
// under Robolectric, since it loads an Android-only native library. This one is a plain ImageView,
// so a GIF shows as its first frame.
package pl.droidsonroids.gif;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

public class GifImageView extends ImageView {

    public GifImageView(Context context) {
        super(context);
    }

    public GifImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}

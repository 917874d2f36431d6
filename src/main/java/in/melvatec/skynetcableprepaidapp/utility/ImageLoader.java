package in.melvatec.skynetcableprepaidapp.utility;

import android.content.Context;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

/**
 * Shows a placeholder in an ImageView, then the picture at a URL once Glide has loaded it.
 */
public class ImageLoader {

    private final Context context;

    public ImageLoader(Context context) {
        this.context = context;
    }

    public void DisplayImage(String url, int placeholder, ImageView imageView) {
        imageView.setImageResource(placeholder);
        Glide.with(context).load(url).placeholder(placeholder).into(imageView);
    }
}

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

    public void DisplayImage(String url, int loader, ImageView imageView) {
        imageView.setImageResource(loader);
        Glide.with(context).load(url).placeholder(loader).into(imageView);
    }
}

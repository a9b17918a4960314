/*
 * Builds map marker bitmaps and loads a driver's photo into an ImageView. Both getMapMarker
 * overloads render through an IconGenerator: one uses the drawable as the marker background, the
 * other inflates lay_marker, fills in its icon and number, and clears the background so only that
 * layout is drawn. loadImage reads the server base URL from the shared SessionHelper and fetches
 * the photo with Picasso, falling back to a placeholder built from the driver's first letter.
 */
package com.welratec.btrackdriver.extra;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v4.content.res.ResourcesCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.maps.android.ui.IconGenerator;
import com.squareup.picasso.Callback;
import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.NetworkPolicy;
import com.squareup.picasso.Picasso;
import com.welratec.btrackdriver.R;
import com.welratec.btrackdriver.extra.utility.Utility;

public class ImageHelper {

    public static Bitmap getMapMarker(Context context, int resourceId) {
        IconGenerator mIconGenerator = new IconGenerator(context);
        mIconGenerator.setBackground(ResourcesCompat.getDrawable(context.getResources(), resourceId, null));
        return mIconGenerator.makeIcon();
    }

    public static Bitmap getMapMarker(Context context, int resourceId, int index) {
        IconGenerator mIconGenerator = new IconGenerator(context);
        View mView = LayoutInflater.from(context).inflate(R.layout.lay_marker,
                null);
        ImageView ivMarkerIcon = mView.findViewById(R.id.iv_marker_icon);
        TextView tvMarkIndex = mView.findViewById(R.id.tv_marker_index);
        ivMarkerIcon.setImageResource(resourceId);
        tvMarkIndex.setText(String.valueOf(index));
        mIconGenerator.setContentView(mView);
        mIconGenerator.setBackground(null);
        return mIconGenerator.makeIcon();
    }

    public static void loadImage(Context context, ImageView imageView, String driverName, String imageId) {
        // imageId must be a decimal integer string: an id of 0 skips the download, and a
        // non-numeric id throws NumberFormatException before anything loads. driverName must not
        // be empty, because both branches take its first character for the placeholder.
        if (Integer.parseInt(imageId) != 0) {
            String baseUrl = SessionHelper.getInstance(context).getString(SessionConstant.BASE_URL);
            // Adds a slash only when one is missing: a base ending in "app" becomes "app/", while
            // a base ending in "/" stays as it is, so the path is always joined with exactly one
            // slash. An empty base URL throws here, because charAt(-1) is out of range.
            String endUrl = baseUrl.charAt(baseUrl.length() - 1) + "";
            if (!endUrl.equalsIgnoreCase("/")) {
                baseUrl = baseUrl + "/";
            }
            String imageUrl = baseUrl + "jsp/showimage.jsp?imageId=" + imageId;
            // Both Picasso's memory cache and HTTP caching are turned off, so each call downloads
            // the image again and a replaced photo shows up on the next load. The same letter
            // placeholder is shown while the image loads and if the load fails.
            Picasso.get()
                    .load(imageUrl)
                    .fit()
                    .placeholder(Utility.getPlaceHolderText("" + driverName.charAt(0), context, R.color.colorPrimary))
                    .centerCrop()
                    .networkPolicy(NetworkPolicy.NO_CACHE, NetworkPolicy.NO_STORE)
                    .memoryPolicy(MemoryPolicy.NO_CACHE, MemoryPolicy.NO_STORE)
                    .error(Utility.getPlaceHolderText("" + driverName.charAt(0), context, R.color.colorPrimary))
                    .into(imageView, new Callback() {
                        @Override
                        public void onSuccess() {

                        }

                        @Override
                        public void onError(Exception e) {

                        }
                    });
        } else {
            imageView.setImageDrawable(Utility.getPlaceHolderText("" + driverName.charAt(0), context, R.color.colorPrimary));
        }
    }

}

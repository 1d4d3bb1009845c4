/*
 * Shows one static screenshot from the app's guide, picked by a page index passed in through the
 * arguments. newInstance stores the index, onCreate reads it back, and onCreateView inflates the
 * layout and hands the matching drawable to loadImage. loadImage re-encodes the bitmap through PNG
 * before showing it in the ImageView.
 */
package com.mirotia.aermatic.fragments.Home;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;

import com.mirotia.aermatic.R;

import java.io.ByteArrayOutputStream;

public class AppDemoFragment extends Fragment {

    public static final String TAG = "AppDemoFragment";

    private int page;

    ImageView imgScreen;

    public AppDemoFragment() {
        super();
        this.page = 0;
    }

    /**
     * Page index maps by position into this array, so valid pages are 0 to 7. Any other index
     * throws when onCreateView indexes it.
     */
    int[] images = {
            R.drawable.login,
            R.drawable.register_new,
            R.drawable.new_device,
            R.drawable.device_found,
            R.drawable.device_list_new,
            R.drawable.control_my_device,
            R.drawable.reset,
            R.drawable.schedules_list
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Needs arguments to be set, as newInstance does. The default of 0 only covers a missing
        // key, not a missing bundle.
        page = getArguments().getInt("pageIndex", 0);
    }

    // Creates a fragment that shows the demo screen at the given page index
    public static AppDemoFragment newInstance(int page) {
        AppDemoFragment fragment = new AppDemoFragment();
        Bundle args = new Bundle();
        args.putInt("pageIndex", page);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_app_demo, container, false);
        imgScreen = view.findViewById(R.id.imgScreen);
        loadImage(images[page]);
        return view;
    }

    /**
     * Must run after imgScreen is found, and the resource must be a bitmap drawable or the cast
     * fails.
     */
    public void loadImage(int screenID) {
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        Bitmap image = ((BitmapDrawable) getResources().getDrawable(screenID)).getBitmap();
        Log.d(TAG, "image size " + image.getByteCount());
        // PNG is lossless, so the quality value of 50 has no effect. The decoded copy keeps the
        // original pixels and dimensions, and the two logs print the in-memory byte counts of both
        // bitmaps.
        image.compress(Bitmap.CompressFormat.PNG, 50, stream);
        byte[] b = stream.toByteArray();
        Bitmap compressedImage = BitmapFactory.decodeByteArray(b, 0, b.length);
        Log.d(TAG, "compressed image size " + compressedImage.getByteCount());
        imgScreen.setImageBitmap(compressedImage);
    }
}

package app.ui.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.mivanix.WCommerce.R;

import java.util.List;

/**
 * One page of the product image slider: loads an image URL into the given layout.
 */
public class ImageFragment extends Fragment {

    /**
     * Only title, imageUrl and layoutResId are used; the other parameters are accepted for the caller.
     */
    public static ImageFragment newInstance(String title, String imageUrl, int type, String link, List<String> imageUrls, int layoutResId, int position) {
        ImageFragment fragment = new ImageFragment();
        Bundle args = new Bundle();
        args.putString("title", title);
        args.putString("image_url", imageUrl);
        args.putInt("layout_res_id", layoutResId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Bundle args = getArguments();
        View view = inflater.inflate(args.getInt("layout_res_id"), container, false);
        ImageView imageView = (ImageView) view.findViewById(R.id.part_row_fragment_image_view);
        imageView.setContentDescription(args.getString("title"));
        Glide.with(this).load(args.getString("image_url")).into(imageView);
        return view;
    }
}

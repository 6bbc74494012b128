package cn.ixnetec.solar.zjn.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.ixnetec.solar.zjn.R;
import cn.ixnetec.solar.zjn.utils.CCUtils;

import org.xutils.image.ImageOptions;

import uk.co.senab.photoview.PhotoView;

/**
 * Pages through a set of images, each shown in a zoomable view.
 */
public class TouchImageActivity extends FragmentActivity {

    /**
     * The {@link android.support.v4.view.PagerAdapter} that will provide
     * fragments for each of the sections. We use a
     * {@link FragmentPagerAdapter} derivative, which will keep every
     * loaded fragment in memory. If this becomes too memory intensive, it
     * may be best to switch to a
     * {@link android.support.v4.app.FragmentStatePagerAdapter}.
     */
    private SectionsPagerAdapter mSectionsPagerAdapter;

    /**
     * The {@link ViewPager} that will host the section contents.
     */
    private ViewPager mViewPager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_touch_image);

        String[] imgUrls = getIntent().getStringArrayExtra("imgUrls");
        // "clickNumber" arrives as a string and becomes the zero-based starting page; a missing or
        // non-numeric value makes parseInt throw.
        int clickNumber = Integer.parseInt(getIntent().getStringExtra("clickNumber"));

        // Create the adapter that will return a fragment for each image.
        mSectionsPagerAdapter = new SectionsPagerAdapter(getSupportFragmentManager(), imgUrls);

        // Set up the ViewPager with the sections adapter.
        mViewPager = (ViewPager) findViewById(R.id.touch_image_viewpager);
        mViewPager.setAdapter(mSectionsPagerAdapter);
        // Opens on the tapped image, not the first.
        mViewPager.setCurrentItem(clickNumber);
    }


    /**
     * A {@link FragmentPagerAdapter} that returns a fragment corresponding to
     * one of the sections/tabs/pages.
     */
    public class SectionsPagerAdapter extends FragmentPagerAdapter {
        private String[] imgUrls;

        public SectionsPagerAdapter(FragmentManager fm, String[] imgUrls) {
            super(fm);
            this.imgUrls = imgUrls;
        }

        @Override
        public Fragment getItem(int position) {
            // getItem is called to instantiate the fragment for the given page.
            // Return a PlaceholderFragment (defined as a static inner class below).
            return PlaceholderFragment.newInstance(position, imgUrls);
        }

        @Override
        public int getCount() {
            // One page per image.
            return imgUrls.length;
        }
    }

    public static class PlaceholderFragment extends android.support.v4.app.Fragment {
        /**
         * The fragment argument representing the section number for a
         * fragment.
         */
        private static final String ARG_SECTION_NUMBER = "section_number";
        private static final String ARG_IMAGE_URLS = "image_urls";

        /**
         * Returns a new instance of this fragment for the given section
         * number.
         */
        public static PlaceholderFragment newInstance(int sectionNumber, String[] imgUrls) {
            // Each fragment receives its position and the whole URL array as arguments. The
            // framework restores arguments when it recreates a fragment, so these values survive
            // recreation where constructor fields would not.
            PlaceholderFragment fragment = new PlaceholderFragment();
            Bundle args = new Bundle();
            args.putInt(ARG_SECTION_NUMBER, sectionNumber);
            args.putStringArray(ARG_IMAGE_URLS, imgUrls);
            fragment.setArguments(args);
            return fragment;
        }

        /**
         * The framework re-creates fragments through this public no-argument constructor, so it
         * has to stay.
         */
        public PlaceholderFragment() {
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container,
                                 Bundle savedInstanceState) {
            View rootView = inflater.inflate(R.layout.fragment_touch_image, container, false);
            PhotoView photoView = (PhotoView) rootView.findViewById(R.id.photoView);
            TextView textView = (TextView) rootView.findViewById(R.id.textView);

            int position = getArguments().getInt(ARG_SECTION_NUMBER);
            String[] imgUrls = getArguments().getStringArray(ARG_IMAGE_URLS);
            // The counter is one-based: position 0 of 5 images shows "1/5".
            textView.setText((position + 1) + "/" + imgUrls.length);
            // The same placeholder is shown while loading and when loading fails; FIT_CENTER shows
            // the whole image at first, and it can then be zoomed.
            ImageOptions imageOptions = new ImageOptions.Builder()
                    .setImageScaleType(ImageView.ScaleType.FIT_CENTER)
                    .setLoadingDrawableId(R.drawable.common_view_circle_default)
                    .setFailureDrawableId(R.drawable.common_view_circle_default)
                    .build();
            CCUtils.imageBind(photoView, imgUrls[position], imageOptions);

            return rootView;
        }
    }
}

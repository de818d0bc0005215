/*
 * Builds a home screen on a StartHomeActivity that is passed in. restoreState sets the layout,
 * sizes the banner, background and feature row from the screen width, builds a three-slide pager
 * with a dot indicator, and sends the five feature buttons to the inherited navigation methods.
 * onAfterCreate shows an ad block configured from ads.json. A tap on any slide comes back through
 * ImageFragment.ClickListener and opens the slide at the pager's current item. Every lookup and
 * navigation goes through the activity field, so these methods need the constructor that takes an
 * activity.
 */
package app.image;

import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import ads.AdViewBuilder;

import app.ui.ImageFragment;

import com.tbuonomo.viewpagerdotsindicator.DotsIndicator;

import hairstyes.color.changer.R;

import hairstyle.changer.color.support.scope.builder.StartHomeActivity;

import java.util.ArrayList;
import java.util.List;

import pager.FragmentListAdapter;

public class HomePresenter extends StartHomeActivity implements ImageFragment.ClickListener {

    /**
     * All view lookups, resources and navigation calls go through this field, not through this
     * object's own activity methods.
     */
    public StartHomeActivity activity;
    public ViewPager viewPager;
    /**
     * Read in pixels from home3_pading_left; used as the outer padding when the pager sits on its
     * first or last slide.
     */
    public int sidePadding;
    /**
     * Screen width minus margin2_home3, in pixels; it sets the pager height and the per-slide
     * padding.
     */
    public float contentWidth;
    public DotsIndicator dotsIndicator;

    public HomePresenter(StartHomeActivity activity) {
        this.activity = activity;
    }

    public HomePresenter() {

    }

    private void onEditorClick(View v) {
        openEditor(activity);
    }


    private void onCameraClick(View v) {
        openCamera(activity);
    }

    private void onAlbumClick(View v) {
        openAlbum(activity);
    }

    private void onHaircolorClick(View v) {
        ensureStoragePermissions(104, activity);

    }

    private void onMoreClick(View v) {
        openMore(activity);

    }

    @Override
    public void onClick() {
        // Passes the pager's current item, 0 to 2, so the slide opened matches the one on screen.
        openSlide(activity, viewPager.getCurrentItem());
    }


    @Override
    public void onAfterCreate() {
        int layoutAds = R.layout.iads_home_3_fragment;
        int idAds = R.id.ads_home_fragment;
        int layoutAdsAdmob = R.layout.ilayout_admob_home_3;
        AdViewBuilder.show(AdViewBuilder.newInstance(layoutAds, "ads.json", layoutAdsAdmob, true), false, 16, idAds, 0, activity);
    }

    @Override
    public void restoreState(@Nullable Bundle savedInstanceState) {
        // The content view must be set first, because every findViewById below depends on it.
        activity.setContentView(R.layout.iactivity_home_3);
        DisplayMetrics displayMetrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        // getDimension already returns pixels; for example, a 1080 px wide screen with a 32 px
        // margin gives 1048.
        contentWidth = displayMetrics.widthPixels - activity.getResources().getDimension(R.dimen.margin2_home3);
        setupViewPager();
        // The ad card is resized only when the network is available; otherwise it keeps the height
        // from its layout. For example, with width 1080 and a 60 px margin_home3 it is (1020 / 3)
        // * 2.1 = 714 px.
        if (ImageUtils.isNetworkAvailable(activity)) {
            setViewHeight(activity.findViewById(R.id.cv_ads), (float) (((displayMetrics.widthPixels - activity.getResources().getDimension(R.dimen.margin_home3)) / 3f) * 2.1));
        }
        // The background is 85 percent of the screen width tall; a 1080 px screen gives 918 px.
        setViewHeight(activity.findViewById(R.id.imv_bg), (float) (displayMetrics.widthPixels * 0.85));
        // For example, with contentWidth 1048 this gives 1048 / 3 * 2.3, about 803 px.
        setViewHeight(activity.findViewById(R.id.ll_fun), (float) (((displayMetrics.widthPixels - activity.getResources().getDimension(R.dimen.margin2_home3)) / 3f) * 2.3));

        View editor = activity.findViewById(R.id.editor);
        View camera = activity.findViewById(R.id.camera);
        View album = activity.findViewById(R.id.album);
        View haircolor = activity.findViewById(R.id.haircolor);
        View more = activity.findViewById(R.id.more);
        editor.setOnClickListener(v -> onEditorClick(v));
        camera.setOnClickListener(v -> onCameraClick(v));
        album.setOnClickListener(v -> onAlbumClick(v));
        haircolor.setOnClickListener(v -> onHaircolorClick(v));
        more.setOnClickListener(v -> onMoreClick(v));

    }

    public final void setupViewPager() {
        viewPager = activity.findViewById(R.id.vpg_slider);
        // With clipping off, neighbouring slides draw into the padding and show at the edges.
        viewPager.setClipToPadding(false);
        sidePadding = (int) activity.getResources().getDimension(R.dimen.home3_pading_left);
        viewPager.setPadding(sidePadding, 0, sidePadding, 0);

        // The pager is three quarters of contentWidth tall; 1048 gives 786 px.
        float h = (float) (contentWidth * 0.75);
        setViewHeight(viewPager, h);
        dotsIndicator = activity.findViewById(R.id.wdi_slider);


        List<Fragment> fragments = new ArrayList<>();
        // All three slides share this presenter as their listener, so a tap on any of them lands
        // in onClick.
        ImageFragment imageFragment = ImageFragment.newInstance(0, 4);
        imageFragment.setListener(HomePresenter.this);
        imageFragment.setImageResId(R.drawable.b1);
        fragments.add(imageFragment);

        ImageFragment imageFragment2 = ImageFragment.newInstance(0, 4);
        imageFragment2.setListener(HomePresenter.this);
        imageFragment2.setImageResId(R.drawable.b2);
        fragments.add(imageFragment2);

        ImageFragment imageFragment3 = ImageFragment.newInstance(0, 4);
        imageFragment3.setListener(HomePresenter.this);
        imageFragment3.setImageResId(R.drawable.b3);
        fragments.add(imageFragment3);

        FragmentListAdapter adapter = new FragmentListAdapter(activity.getSupportFragmentManager());
        adapter.setFragments(fragments);

        viewPager.setAdapter(adapter);

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }

            @Override
            public void onPageSelected(int position) {
                // Shift the padding so the neighbouring slides peek in on the open side
                if (position == 0) {
                    // With contentWidth 1048: slide 0 gets a right padding of 349, slide 1 gets
                    // 174 on each side, and slide 2 gets a left padding of 349. Any other position
                    // leaves the padding unchanged.
                    viewPager.setPadding(sidePadding, 0, (int) (contentWidth / 3f), 0);
                } else if (position == 1) {
                    viewPager.setPadding((int) (contentWidth / 6f), 0, (int) (contentWidth / 6f), 0);

                } else if (position == 2) {
                    viewPager.setPadding((int) (contentWidth / 3f), 0, sidePadding, 0);
                }
            }
        });
        // Starts on the middle of the three slides.
        viewPager.setCurrentItem(1);

        dotsIndicator.setViewPager(viewPager);
    }

    /**
     * Also forces the width to MATCH_PARENT, and truncates the height to an int. Relies on the
     * view already having layout params, as views inflated into a parent do.
     */
    public final void setViewHeight(View view, float height) {
        ViewGroup.LayoutParams params = view.getLayoutParams();
        params.width = ViewGroup.LayoutParams.MATCH_PARENT;
        params.height = (int) height;
        view.setLayoutParams(params);
    }

}

/*
 * Shows the Tunis park home screen: onCreateView inflates the layout, wires the tiles and the
 * carousel to onClick, fills the carousel with local drawables, and starts two requests whose
 * callbacks update the view later. getImagesList appends slide URLs to mImageslist, the same list
 * object given to the pager adapter in setViewPager. Each slideshow tick calls
 * notifyDataSetChanged, so images that arrive after the pager is built still appear.
 * configurePublicMode rearranges the tiles from the connected-mode preference. The park,
 * restaurant, offers and plan tiles open their screens through goToPlan, which replaces the
 * flContent container and keeps this fragment on the back stack.
 */
package com.obverix.dotit.carthageland.fragments;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextSwitcher;
import android.widget.Toast;

import com.daimajia.slider.library.SliderLayout;
import com.daimajia.slider.library.SliderTypes.BaseSliderView;
import com.daimajia.slider.library.Tricks.ViewPagerEx;
import com.obverix.dotit.carthageland.R;
import com.obverix.dotit.carthageland.Utils.Constants;
import com.obverix.dotit.carthageland.activities.LoginActivity;
import com.obverix.dotit.carthageland.adapters.CarouselPagerAdapter;
import com.obverix.dotit.carthageland.adapters.CoverFlowAdapter;
import com.obverix.dotit.carthageland.adapters.GetImageAdapter;
import com.obverix.dotit.carthageland.adapters.ShopAdapter;
import com.obverix.dotit.carthageland.application.BaseApplication;
import com.obverix.dotit.carthageland.custom.CustomButton;
import com.obverix.dotit.carthageland.custom.CustomTextView;
import com.obverix.dotit.carthageland.global.APIClient;
import com.obverix.dotit.carthageland.global.APIInterface;
import com.obverix.dotit.carthageland.models.HomeTextResponse;
import com.obverix.dotit.carthageland.models.SliderPhotoResponse;
import com.yarolegovich.discretescrollview.DiscreteScrollView;
import com.yarolegovich.discretescrollview.InfiniteScrollAdapter;
import com.yarolegovich.discretescrollview.Orientation;
import com.yarolegovich.discretescrollview.transform.ScaleTransformer;

import it.moondroid.coverflow.components.ui.containers.FeatureCoverFlow;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Of the three listener interfaces, only View.OnClickListener does work: onClick dispatches on
 * view id, while the slider and page callbacks have empty bodies.
 */
public class ParcChoiceTunisFragment extends BaseFragment implements View.OnClickListener ,
        BaseSliderView.OnSliderClickListener, ViewPagerEx.OnPageChangeListener{

    View view;
    ViewPager viewPager;

    CarouselPagerAdapter myCustomPagerAdapter;
    int[] images=new int[]{
            R.drawable.carthage_land_1,R.drawable.carthage_land_2,R.drawable.carthage_land_3,R.drawable.carthage_land_4};
    Fragment fragment=null;

    HashMap<String, String> mUrlMaps = new HashMap<>();

    private DiscreteScrollView itemPicker;
    private CoverFlowAdapter mAdapter;
    private LinearLayout mFirstLayout,mNewsLayout,mSecondLayout,mParcslay,mSecondaryRestoLayout, mRestaurantsLay, mOffersLay, mOnlineLay,mPlanLay;
    private SliderLayout mDemoSlider;
    private FeatureCoverFlow mCoverFlow;

    private CustomButton mAccesAccountBtn;
    private CustomTextView mPlanIcon,mFirstText,mSecondText,mShowNewsTv;
    private ImageView mHideNewsTv;
    private TextSwitcher mTitle;
    BaseApplication myApp;

    private APIInterface mApiInerface;

    private InfiniteScrollAdapter infiniteAdapter;

    private ArrayList<String> mImageslist = new ArrayList<>();

    /**
     * Drawable ids for the Hammamet carousel, used when the carousel is tapped and the stored
     * location is "CLHammamet".
     */
    private int[] mDataHammamet = new int[]{
            R.drawable.carthage_land_1,R.drawable.carthage_land_2,R.drawable.carthage_land_3,R.drawable.carthage_land_4
    };

    /**
     * Drawable ids for the Tunis carousel; onCreateView always starts with these, whatever the
     * stored location.
     */
    private int[] mDataTunis = new int[]{
            R.drawable.cl_tunis1,R.drawable.cl_tunis2,R.drawable.cl_tunis3,R.drawable.cl_tunis4,
    };

    /**
     * Slideshow timer, created in setViewPager and cancelled in onDestroyView; each view rebuild
     * creates a fresh one.
     */
    Timer mTime;
    /**
     * Index of the next slideshow page; it lives on the fragment rather than the view, so a
     * rebuilt view continues from the old value until it passes the page count.
     */
    int mCurrentPage = 0;
    final long DELAY_MS = 500;//delay in milliseconds before task is to be executed
    final long PERIOD_MS = 3000; // time in milliseconds between successive task executions.


    public ParcChoiceTunisFragment() {
        // Required empty public constructor
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager attaches the returned view to the
        // container itself.
        view= inflater.inflate(R.layout.fragment_parc_choice_tunis, container, false);
        Log.e("mDataaa ==== ",getActivity().getTitle().toString());
        itemPicker=(DiscreteScrollView) view.findViewById(R.id.item_picker);
        itemPicker.setOnClickListener(this);
        itemPicker.setOrientation(Orientation.HORIZONTAL);
        mNewsLayout = (LinearLayout) view.findViewById(R.id.news_layout);
        mShowNewsTv = (CustomTextView) view.findViewById(R.id.show_text_tv);
        mHideNewsTv = (ImageView) view.findViewById(R.id.iv_close_subscribe);
        mPlanLay = (LinearLayout) view.findViewById(R.id.layout_plan);
        mFirstLayout = (LinearLayout) view.findViewById(R.id.first_main_lay);
        mSecondLayout = (LinearLayout) view.findViewById(R.id.second_main_lay);
        mSecondaryRestoLayout = (LinearLayout)view.findViewById(R.id.layout_restaurants_secondary);
        mRestaurantsLay = (LinearLayout) view.findViewById(R.id.layout_restaurants);
        mOffersLay = (LinearLayout) view.findViewById(R.id.layout_offers);
        mParcslay = (LinearLayout) view.findViewById(R.id.layout_parc);
        mOnlineLay = (LinearLayout) view.findViewById(R.id.layout_online);
        mPlanIcon = (CustomTextView) view.findViewById(R.id.txt_plan);
        mFirstText = (CustomTextView)view.findViewById(R.id.first_text);
        mSecondText = (CustomTextView)view.findViewById(R.id.second_text);
        mAccesAccountBtn = (CustomButton)view.findViewById(R.id.acces_acount_btn);
        itemPicker.setOnClickListener(this);
        mHideNewsTv.setOnClickListener(this);
        mShowNewsTv.setOnClickListener(this);
        mParcslay.setOnClickListener(this);
        mRestaurantsLay.setOnClickListener(this);
        mOffersLay.setOnClickListener(this);
        mOnlineLay.setOnClickListener(this);
        mPlanLay.setOnClickListener(this);
        mAccesAccountBtn.setOnClickListener(this);
        mSecondaryRestoLayout.setOnClickListener(this);

        // InfiniteScrollAdapter wraps ShopAdapter so the carousel scrolls past the last drawable
        // back to the first instead of stopping.
        infiniteAdapter = InfiniteScrollAdapter.wrap(new ShopAdapter(mDataTunis));
        itemPicker.setAdapter(infiniteAdapter);
        // Items away from the centre shrink, down to 70% of full size at the smallest.
        itemPicker.setItemTransformer(new ScaleTransformer.Builder()
                .setMinScale(0.7f)
                .build());

        mDemoSlider = (SliderLayout) view.findViewById(R.id.slider);
        // This only enqueues the request, so mImageslist is still empty when setViewPager builds
        // the pager on the next line; the list fills when the response arrives.
        getImagesList();
        setViewPager();

        // Must run after the findViewById calls above, since it changes the visibility and weights
        // of those layouts.
        configurePublicMode();

        myApp = (BaseApplication) getActivity().getApplication();
        Log.e("Plan__ ",getPreferences().getCarthageLandLocation());

        // The news request always uses the "Tunis" tag, independent of the stored location.
        getNewsText("Tunis");


        ((CustomTextView)view.findViewById(R.id.txt_plan)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                goToPlan(PlanFragment.class);
            }
        });

        // mPlanIcon is the same txt_plan view as above, so this listener replaces the previous
        // one; both open PlanFragment.
        mPlanIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                goToPlan(PlanFragment.class);
            }
        });
        ((CustomTextView)view.findViewById(R.id.offers_txt)).setOnClickListener(new View.OnClickListener() {
            // The offers text opens PromotionsFragment, the same screen as the layout_offers tile.
            @Override
            public void onClick(View view) {
                goToPlan(PromotionsFragment.class);
            }
        });
        return view;
    }

    //get slider images of the Tunis site from Api
    public void getImagesList() {
        mApiInerface = APIClient.getClient().create(APIInterface.class);
        mApiInerface.getSliders().enqueue(new Callback<SliderPhotoResponse>() {
            @Override
            public void onResponse(Call<SliderPhotoResponse> call, Response<SliderPhotoResponse> response) {
                // The callback can arrive after the fragment has left its activity; returning
                // early skips the getString and Toast calls, which need one.
                if (getActivity() == null) return;
                Log.d("__TAG__", "" + response);

                if (response.isSuccessful() && response.body() != null && response.body().getResponse() != null) {
                    // An empty list toasts error_empty_list and leaves mImageslist as it was, so
                    // the slideshow keeps any earlier images.
                    if (!response.body().getResponse().isEmpty()) {
                        mImageslist.clear();
                        for (int i = 0; i < response.body().getResponse().size(); i++) {
                            String name = null;
                            {
                                // Only entries whose site is exactly "Tunis" are kept. Each URL is
                                // baseImageUrl + webPath + "/" + filename, so webPath
                                // "uploads/slides" and filename "a.jpg" give baseImageUrl +
                                // "uploads/slides/a.jpg". Matches are appended to mImageslist,
                                // which is cleared before the loop.
                                if (response.body().getResponse().get(i).getSite().equals("Tunis")) {
                                    if (response.body() != null) {
                                        name = response.body().getResponse().get(i).getFilename();
                                    }

                                    Log.e("mUrlMaps", "photo"
                                            + i + " : " + Constants.baseImageUrl + response.body().getResponse().get(i).getWebPath() + "/" + name);

                                    mImageslist.add(Constants.baseImageUrl + response.body().getResponse().get(i).getWebPath() + "/" + name);
                                }
                            }
                        }

                    } else {
                        Toast.makeText(getActivity(), getString(R.string.error_empty_list), Toast.LENGTH_SHORT).show();
                    }
                } else {
                    // A failed HTTP status or a missing body toasts error_server and leaves
                    // mImageslist unchanged.
                    Toast.makeText(getActivity(), getString(R.string.error_server), Toast.LENGTH_SHORT).show();
                }

            }

            // A network failure only cancels the call: no message is shown, and the slideshow
            // keeps whatever images it already has, which is none on first load.
            @Override
            public void onFailure(Call<SliderPhotoResponse> call, Throwable t) {
                call.cancel();
            }
        });
    }

    private void setViewPager() {

        // Declared final so the runnable below can capture it.
        final ViewPager mViewPager = (ViewPager) view.findViewById(R.id.viewPageAndroid);

        mViewPager.setAdapter(new GetImageAdapter(getActivity(), mImageslist));

        // Auto slideshow: advance the pager periodically on the main thread

        final Handler handler = new Handler();
        // The Handler was created on the main thread during onCreateView, so this runnable runs
        // there even though the Timer fires on its own background thread; the ViewPager may only
        // be changed from the main thread.
        final Runnable update = new Runnable() {
            @Override
            public void run() {
                // mCurrentPage holds the next index to show, because it is post-incremented below.
                // Once it passes the last index it restarts at 0.
                if (mCurrentPage >= mViewPager.getAdapter().getCount())
                    mCurrentPage = 0;

                // Makes the pager pick up slide URLs added to mImageslist since the last tick.
                mViewPager.getAdapter().notifyDataSetChanged();
                // With 3 images, the ticks show pages 0, 1 and 2; then mCurrentPage is 3, resets
                // to 0, and page 0 shows again. With no images yet, the count is 0, so each tick
                // resets to 0, calls setCurrentItem(0) and leaves mCurrentPage at 1.
                mViewPager.setCurrentItem(mCurrentPage++, true);
            }
        };
        mTime = new Timer();
        // The first tick comes after DELAY_MS and the rest every PERIOD_MS: at 0.5 s, 3.5 s, 6.5 s
        // and so on, until cancel.
        mTime.schedule(new TimerTask()
        {
            @Override
            public void run()
            {
                handler.post(update);
            }
        }, DELAY_MS, PERIOD_MS);

    }

    @Override
    public void onDestroyView() {
        // The slideshow timer stops with the view; onCreateView starts a new one.
        if (mTime != null) mTime.cancel();
        super.onDestroyView();
    }

    /**
     * Any stored connected-mode value other than the exact string "false" takes the connected
     * branch.
     */
    private void configurePublicMode() {
        if (getPreferences().getConnectedMode().equals("false")) {
            // Public mode hides the offers tile but keeps its space, gives the first and second
            // rows a weight sum of 2, and shows the secondary restaurants tile in place of the
            // main one.
            mOffersLay.setVisibility(View.INVISIBLE);
            mFirstLayout.setWeightSum(2.0f);
            mSecondLayout.setWeightSum(2.0f);
            mRestaurantsLay.setVisibility(View.GONE);
            mSecondaryRestoLayout.setVisibility(View.VISIBLE);
            // This INVISIBLE overrides the GONE two lines up, so the main restaurants tile keeps
            // its space in the row while hidden.
            mRestaurantsLay.setVisibility(View.INVISIBLE);


        } else {
            // Connected mode hides the account button, shows the offers tile and the main
            // restaurants tile, and hides the secondary restaurants tile.
            mAccesAccountBtn.setVisibility(View.GONE);
            mOffersLay.setOnClickListener(this);
            mFirstLayout.setWeightSum(3.0f);
            // Replaces the second row's layout params: full width, wrap height and centred, with
            // margins of 30 px left and right and 5 px top; setMargins takes pixels, not dp.
            LinearLayout.LayoutParams linearParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            linearParams.gravity = Gravity.CENTER;
            linearParams.setMargins(30, 5, 30, 0);
            mSecondLayout.setLayoutParams(linearParams);
            mSecondLayout.setWeightSum(2.0f);
            mSecondaryRestoLayout.setVisibility(View.GONE);
            mOffersLay.setVisibility(View.VISIBLE);
            mRestaurantsLay.setVisibility(View.VISIBLE);
        }
    }

    //get news text from Api
    public void getNewsText(String tag) {
        mApiInerface = APIClient.getClient().create(APIInterface.class);
        // The request sends the stored token with the tag; the response's message fills the first
        // text and its site fills the second.
        mApiInerface.getNewsText(getPreferences().getToken(), tag).enqueue(new Callback<HomeTextResponse>() {
            @Override
            public void onResponse(Call<HomeTextResponse> call, Response<HomeTextResponse> response) {
                if (getActivity() == null) return;
                Log.d("TAG", "" + response);
                if (response.isSuccessful() && response.body() != null && response.body().getResponse() != null) {
                    mFirstText.setText(response.body().getResponse().getMessage());
                    mSecondText.setText(response.body().getResponse().getSite());
                } else {
                    Toast.makeText(getActivity(), getString(R.string.error_server), Toast.LENGTH_SHORT).show();
                }
            }

            // Unlike the slide request, a network failure here toasts error_server.
            @Override
            public void onFailure(Call<HomeTextResponse> call, Throwable t) {
                if (getActivity() == null) return;
                hideProgressBar();
                Toast.makeText(getActivity(), getString(R.string.error_server), Toast.LENGTH_SHORT).show();
                call.cancel();
            }
        });
    }

    /**
     * Creates the fragment by reflection, so toRedirectTo must be a Fragment subclass with a
     * public no-argument constructor. Any exception is printed and leaves fragment null, so no
     * transaction runs.
     */
    public void goToPlan(Class toRedirectTo) {

        Fragment fragment = null;
        try {
            fragment = (Fragment) toRedirectTo.newInstance();
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (fragment != null) {
            FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            // replace removes this fragment's view from flContent, and addToBackStack(null) lets
            // Back restore it.
            fragmentTransaction.replace(R.id.flContent, fragment);
            fragmentTransaction.addToBackStack(null);
            fragmentTransaction.commit();

        }
    }

    private void closeFragment() {
        getActivity().getSupportFragmentManager().beginTransaction().remove(this).addToBackStack(null).commit();
    }


    @Override
    public void onClick(View v) {
        // The carousel and the tiles all dispatch here by view id; ids not listed do nothing.
        switch (v.getId()) {
            case R.id.item_picker:
                // Tapping the carousel rebuilds it from the stored location: "CLTunis" uses the
                // Tunis drawables and "CLHammamet" the Hammamet ones; any other value leaves it
                // unchanged.
                if (getPreferences().getCarthageLandLocation().toString().equals("CLTunis")) {
                    infiniteAdapter = InfiniteScrollAdapter.wrap(new ShopAdapter(mDataTunis));
                    itemPicker.setAdapter(infiniteAdapter);
                    itemPicker.setItemTransformer(new ScaleTransformer.Builder()
                            .setMinScale(0.7f)
                            .build());
                } else if (getPreferences().getCarthageLandLocation().toString().equals("CLHammamet")) {
                    infiniteAdapter = InfiniteScrollAdapter.wrap(new ShopAdapter(mDataHammamet));
                    itemPicker.setAdapter(infiniteAdapter);
                    itemPicker.setItemTransformer(new ScaleTransformer.Builder()
                            .setMinScale(0.7f)
                            .build());
                }
                break;

            // Showing the news panel hides the show text, and closing the panel shows it again.
            case R.id.show_text_tv:
                mNewsLayout.setVisibility(View.VISIBLE);
                mShowNewsTv.setVisibility(View.GONE);
                break;

            case R.id.iv_close_subscribe:
                mNewsLayout.setVisibility(View.GONE);
                mShowNewsTv.setVisibility(View.VISIBLE);
                break;

            // Both restaurant tiles open RestaurantsFragment; configurePublicMode decides which of
            // the two is visible.
            case R.id.layout_restaurants_secondary:
                goToPlan(RestaurantsFragment.class);
                break;

            case R.id.layout_restaurants:
                goToPlan(RestaurantsFragment.class);
                break;

            case R.id.layout_parc:
                goToPlan(ParcsFragment.class);
                break;

            case R.id.layout_offers:
                goToPlan(PromotionsFragment.class);
                break;

            case R.id.layout_plan:
                goToPlan(PlanFragment.class);
                break;

            case R.id.layout_online:
                // Opens the site URL in an app that handles ACTION_VIEW for it.
                String url = Constants.cvTunisWebsiteUrl;
                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                startActivity(browserIntent);
                break;

            case R.id.acces_acount_btn:
                // finish ends the host activity, so Back from the login screen does not return
                // here.
                startActivity(new Intent(getActivity(), LoginActivity.class));
                getActivity().finish();
                break;
        }
    }

    /**
     * These slider and page-change callbacks have empty bodies and change no state.
     */
    @Override
    public void onSliderClick(BaseSliderView slider) {
    }

    @Override
    public void onPageSelected(int position) {
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }
}

/*
 * Builds the Hammamet park home screen. It inflates a layout, sends every tile and text button to
 * one click handler, and shows a horizontal, endlessly scrolling picker of four bundled images. It
 * also runs a timer-driven ViewPager slideshow whose URL list is filled later by a sliders API
 * call filtered to the "Hammamet" site. A second API call fills two text views with a news message
 * and its site. The stored connected-mode preference decides which tiles show, and clicks swap
 * other fragments into the content container, open a website or go to login.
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
import com.obverix.dotit.carthageland.models.SlidersListResponse;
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
 * Acts as the click, slider-click and page-change listener, but only onClick has a body; the shown
 * code never registers this fragment with mDemoSlider or any pager.
 */
public class ParcChoiceHmammametFragment extends BaseFragment implements  View.OnClickListener, BaseSliderView.OnSliderClickListener, ViewPagerEx.OnPageChangeListener {
    private FeatureCoverFlow mCoverFlow;
    private CoverFlowAdapter mAdapter;
    private TextSwitcher mTitle;
    private CustomButton mAccesAccountBtn;
    private ImageView mHideNewsTv;
    private LinearLayout mNewsLayout, mSecondaryRestoLayout;
    private CustomTextView mShowNewsTv, mPlanIcon;
    private LinearLayout mOnlineLay, mOffersLay, mRestaurantsLay, mPlanLay, mParcslay;
    private LinearLayout mFirstLayout, mSecondLayout;
    private CustomTextView mFirstText, mSecondText;
    private DiscreteScrollView itemPicker;
    private APIInterface mApiInerface;
    private InfiniteScrollAdapter infiniteAdapter;
    private SliderLayout mDemoSlider;
    CarouselPagerAdapter myCustomPagerAdapter;
    View view;
    ViewPager viewPager;
    /**
     * The four bundled drawables shown by the picker through ShopAdapter; they do not depend on
     * any network data.
     */
    int[] images= new int[]{R.drawable.carthage_land_1,R.drawable.carthage_land_2,R.drawable.carthage_land_3,R.drawable.carthage_land_4};
    HashMap<String, String> mUrlMaps = new HashMap<>();
    /**
     * Slideshow URLs. The list object is handed to the pager adapter in setViewPager while usually
     * still empty, because getImagesList only enqueues its request; the fetch fills it afterwards.
     */
    private ArrayList<String> mImageslist = new ArrayList<>();
    /**
     * Index of the next page the slideshow will select; it wraps to 0 once it reaches the adapter
     * count.
     */
    int mCurrentPage = 0;
    /**
     * The first slideshow tick comes 500 ms after scheduling, then one every 3000 ms.
     */
    final long DELAY_MS = 500;
    final long PERIOD_MS = 3000;
    Fragment fragment = null;
    BaseApplication myApp;
    CustomTextView btn_attr, btn_restau,btn_infos;
    /**
     * Slideshow timer, created in setViewPager and cancelled in onDestroyView so old timers do not
     * keep posting after the view is gone.
     */
    Timer mTime;

    /*******************************************************************************
     **************************************** View **********************************
     ***********************************************************************************/

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
        final Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_parc_choice, container, false);
        Log.e("mDataaa ==== ", getActivity().getTitle().toString());
        // Keeps this instance across configuration changes, so fields such as mCurrentPage survive
        // while the view itself is inflated again.
        setRetainInstance(true);
        itemPicker = (DiscreteScrollView) view.findViewById(R.id.item_picker);
        mNewsLayout = (LinearLayout) view.findViewById(R.id.news_layout);
        mShowNewsTv = (CustomTextView) view.findViewById(R.id.show_text_tv);
        mHideNewsTv = (ImageView) view.findViewById(R.id.iv_close_subscribe);
        mPlanLay = (LinearLayout) view.findViewById(R.id.layout_plan);
        mRestaurantsLay = (LinearLayout) view.findViewById(R.id.layout_restaurants);
        mOffersLay = (LinearLayout) view.findViewById(R.id.layout_of);
        mParcslay = (LinearLayout) view.findViewById(R.id.layout_parc);
        mOnlineLay = (LinearLayout) view.findViewById(R.id.layout_online);
        mFirstLayout = (LinearLayout) view.findViewById(R.id.first_main_lay);
        mSecondLayout = (LinearLayout) view.findViewById(R.id.second_main_lay);
        mSecondaryRestoLayout = (LinearLayout) view.findViewById(R.id.layout_restaurants_secondary);
        mPlanIcon = (CustomTextView) view.findViewById(R.id.txt_plan);
        mFirstText = (CustomTextView) view.findViewById(R.id.first_text);
        mSecondText = (CustomTextView) view.findViewById(R.id.second_text);
        mAccesAccountBtn = (CustomButton) view.findViewById(R.id.acces_acount_btn);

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
        mPlanIcon.setOnClickListener(this);
        itemPicker.setOrientation(Orientation.HORIZONTAL);
        // Wrapping ShopAdapter in InfiniteScrollAdapter lets the picker scroll past the fourth
        // image back to the first without an end.
        infiniteAdapter = InfiniteScrollAdapter.wrap(new ShopAdapter(images));
        itemPicker.setAdapter(infiniteAdapter);
        // Items away from the centre shrink down to 70% of full size, so the centred image stands
        // out.
        itemPicker.setItemTransformer(new ScaleTransformer.Builder()
                .setMinScale(0.7f)
                .build());
        mDemoSlider = (SliderLayout)view.findViewById(R.id.slider);
        // The request only starts here; setViewPager runs at once with the list still unfilled,
        // and the slideshow refreshes its adapter on each tick.
        getImagesList();
        setViewPager();
        // Must run after all views are found above, because it changes their visibility, weights
        // and layout params.
        configurePublicMode();
        getNewsText("Hammamet");
        myApp =(BaseApplication) getActivity().getApplication();
        Log.e("Plan__ ", getPreferences().getCarthageLandLocation());

        // These three text buttons are found after the API calls start, but they share the same
        // onClick switch as the tiles.
        btn_attr = (CustomTextView) view.findViewById(R.id.txt_attractions);
        btn_attr.setOnClickListener(this);
        btn_restau = (CustomTextView) view.findViewById(R.id.txt_restau);
        btn_restau.setOnClickListener(this);
        btn_infos = (CustomTextView) view.findViewById(R.id.offers_txt);
        btn_infos.setOnClickListener(this);
        return view;
    }


    /**
     * Fetches all sliders and keeps only entries whose site equals "Hammamet", building each full
     * image URL from baseImageUrl, webPath and filename.
     */
    public void getImagesList(){
        mApiInerface = APIClient.getClient().create(APIInterface.class);
        mApiInerface.getSliders().enqueue(new Callback<SliderPhotoResponse>() {
            @Override
            public void onResponse(Call<SliderPhotoResponse> call, Response<SliderPhotoResponse> response) {
                // A detached fragment has no activity, and getString or Toast would fail without
                // one, so late responses are dropped.
                if (getActivity() == null) return;
                Log.d("__TAG__", "" + response);
                if(response.isSuccessful() && response.body() != null && response.body().getResponse() != null){
                    // An empty server list shows a toast and leaves old URLs in place; a non-empty
                    // list with no Hammamet entries clears the URLs without any toast.
                    if(!response.body().getResponse().isEmpty()){
                       mImageslist.clear();
                       for (int i = 0; i < response.body().getResponse().size(); i++){
                           String mImgName = null;
                           if(response.body().getResponse().get(i).getSite().equals("Hammamet")) {
                               if (response.body() != null)
                                   mImgName = response.body().getResponse().get(i).getFilename();
                               Log.e("photo", "photo" + i +" : " + Constants.baseImageUrl + response.body().getResponse().get(i).getWebPath() + "/"+ mImgName);
                               // The URL is baseImageUrl + webPath + "/" + filename. For example,
                               // webPath "uploads" and filename "a.jpg" give baseImageUrl +
                               // "uploads/a.jpg". The list is cleared before each fill.
                               mImageslist.add(Constants.baseImageUrl+ response.body().getResponse().get(i).getWebPath() + "/" + mImgName);
                           }
                        }
                    } else{
                        Toast.makeText(getActivity(), getString(R.string.error_empty_list), Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(getActivity(), getString(R.string.error_server), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Call<SliderPhotoResponse> call, Throwable t) {
                // Failures show no message, so the slideshow keeps whatever URLs it already had,
                // or none.
                call.cancel();
            }
        });
    }

    /**
     * Starts the auto-advancing slideshow. A background Timer only posts to a Handler, so the page
     * changes run on the thread that called this method, here the UI thread from onCreateView.
     */
    private void setViewPager(){
        final ViewPager mViewPager  = (ViewPager) view.findViewById(R.id.viewPageAndroid);
        mViewPager.setAdapter(new GetImageAdapter(getActivity(), mImageslist));
        // Created on the calling thread, so posted runnables run there and not on the Timer's own
        // thread.
        final Handler handler = new Handler();
        final Runnable Update = new Runnable() {
            public void run() {
                // With 4 pages, the ticks select 0, 1, 2 and 3. When mCurrentPage reaches 4 (or
                // more), it wraps back to 0.
                if (mCurrentPage >= mViewPager.getAdapter().getCount()) {
                    mCurrentPage = 0;
                }
                // Refreshes the adapter each tick so URLs added by the slider fetch after setup
                // get shown.
                mViewPager.getAdapter().notifyDataSetChanged();
                // Post-increment selects the current index, then advances it. With an empty
                // adapter (count 0), each tick resets the index to 0, selects 0 and leaves it at
                // 1, which the next tick resets again.
                mViewPager.setCurrentItem(mCurrentPage++,  true);
            }
        };
        mTime = new Timer(); // This will create a new Thread
        // Fixed-period schedule: first run after DELAY_MS, then every PERIOD_MS until cancelled.
        mTime.schedule(new TimerTask() {
            @Override
            public void run() {
                handler.post(Update);
            }
        }, DELAY_MS, PERIOD_MS);
    }

    @Override
    public void onDestroyView() {
        // The slideshow timer stops with the view; onCreateView starts a new one.
        if (mTime != null) mTime.cancel();
        super.onDestroyView();
    }

    private void configurePublicMode(){
            // Only the exact string "false" selects public mode; any other stored value, including
            // "true", takes the connected branch.
            if(getPreferences().getConnectedMode().equals("false")){
                // Public mode: offers tile hidden but still taking space, and both rows get a
                // weight sum of 2.
                mOffersLay.setVisibility(View.INVISIBLE);

                mFirstLayout.setWeightSum(2);
                mSecondLayout.setWeightSum(2);
                mRestaurantsLay.setVisibility(View.GONE);
                mSecondaryRestoLayout.setVisibility(View.VISIBLE);
                // The later INVISIBLE call overrides the GONE above, so the main restaurants tile
                // stays hidden but keeps its space, while the secondary restaurants tile is shown
                // in its place.
                mRestaurantsLay.setVisibility(View.INVISIBLE);
            } else{
                // Connected mode: the account button is removed and the first row gets a weight
                // sum of 3.
                mAccesAccountBtn.setVisibility(View.GONE);
                mOffersLay.setOnClickListener(this);
                mFirstLayout.setWeightSum(3);
                // Replaces the second row's layout params: full width, wrap height, centred, with
                // margins of 30 px left and right and 5 px on top.
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                params.gravity = Gravity.CENTER;
                params.setMargins(30,5,30,0);
                mSecondLayout.setLayoutParams(params);
                mSecondLayout.setWeightSum(2);
                mSecondaryRestoLayout.setVisibility(View.GONE);
                mOffersLay.setVisibility(View.VISIBLE);
                mRestaurantsLay.setVisibility(View.VISIBLE);
            }
    }

    /**
     * Requests the news text for the given site, sending the stored token, and puts the message
     * into the first text view and the site name into the second.
     */
    public void getNewsText(String site){
        mApiInerface = APIClient.getClient().create(APIInterface.class);
        mApiInerface.getNewsText(getPreferences().getToken(), site).enqueue(new Callback<HomeTextResponse>() {
            @Override
            public void onResponse(Call<HomeTextResponse> call, Response<HomeTextResponse> response) {
                if (getActivity() == null) return;
                Log.d("TAG", "" + response);
                if(response.isSuccessful() && response.body() != null && response.body().getResponse() != null){
                    mFirstText.setText(response.body().getResponse().getMessage());
                    mSecondText.setText(response.body().getResponse().getSite());
                } else{
                    Toast.makeText(getActivity(), getString(R.string.error_server), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Call<HomeTextResponse> call, Throwable t) {
                // Same detached guard as onResponse. The progress bar is hidden only on failure;
                // onResponse does not hide it.
                if (getActivity() == null) return;
                hideProgressBar();
                Toast.makeText(getActivity(), getString(R.string.error_server), Toast.LENGTH_SHORT).show();
                call.cancel();
            }
        });
    }

    /**
     * Empty page-change callback, as are the two below.
     */
    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }


    /**
     * Empty; slider clicks are not handled.
     */
    @Override
    public void onSliderClick(BaseSliderView slider) {

    }

    /*******************************************************************************
     ******************************** Fragment ************************************
     ***********************************************************************************/


    public void fragmentreplace(Class fragmentName,String Tag) throws IllegalAccessException, java.lang.InstantiationException{
        // Builds the fragment by reflection, which needs a public no-argument constructor. Unlike
        // goToPlan, it passes instantiation errors to the caller, and it attaches the tag for
        // later lookup.
        FragmentManager manager = getFragmentManager();
        Fragment fragment = (Fragment) fragmentName.newInstance();
        FragmentTransaction trans = manager.beginTransaction();
        trans.replace(R.id.flContent,
                fragment , Tag);
        trans.addToBackStack(null);
        trans.commit();
    }

    /**
     * Replaces the activity's content container with a new instance of the given class and adds
     * the change to the back stack, so Back returns here.
     */
    public void goToPlan( Class fragmentName){
        Fragment fragment = null;
        try {
            // If instantiation fails, the stack trace is printed and fragment stays null, so the
            // click silently does nothing.
            fragment = (Fragment) fragmentName.newInstance();
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (fragment != null) {
            FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
            ft.replace(R.id.flContent, fragment);
            ft.addToBackStack(null);
            ft.commit();
        }
    }
    private void closeFragment() {
        // Removes this fragment without a back-stack entry, so Back cannot bring it back.
        getActivity().getSupportFragmentManager().beginTransaction().remove(this).commit();
    }

    /*******************************************************************************
     *********************************** Action ************************************
     *******************************************************************************/
    @Override
    public void onClick(View view) {
         // Several ids share one target: the parks tile and the attractions text open
         // ParcsFragment, two tiles and the restaurants text open RestaurantsFragment, and the
         // offers tile and text open PromotionsFragment.
         switch (view.getId()) {
            // Registered in onCreateView, but a picker click does nothing.
            case R.id.item_picker:
                break;
             // The close icon and the show text toggle each other: one hides the news panel and
             // reveals the show link, the other does the reverse.
             case R.id.iv_close_subscribe:
                 mNewsLayout.setVisibility(View.GONE);
                 mShowNewsTv.setVisibility(View.VISIBLE);
                 break;
             case R.id.show_text_tv:
                 mNewsLayout.setVisibility(View.VISIBLE);
                 mShowNewsTv.setVisibility(View.GONE);
                 break;
             case R.id.layout_parc:
                 goToPlan(ParcsFragment.class);
                 break;
             case R.id.layout_plan:
                 goToPlan(PlanFragment.class);
                 break;
             case  R.id.layout_restaurants:
                 goToPlan(RestaurantsFragment.class);
                 break;
             case  R.id.layout_restaurants_secondary:
                 goToPlan(RestaurantsFragment.class);
                 break;
             case R.id.layout_online:
                 String cvHammametXebsiteUrl = Constants.cvHammametXebsiteUrl;
                 // Opens the configured URL in any app that handles ACTION_VIEW; if none does,
                 // startActivity throws ActivityNotFoundException.
                 Intent i = new Intent(Intent.ACTION_VIEW);
                 i.setData(Uri.parse(cvHammametXebsiteUrl));
                 startActivity(i);
                 break;
             case R.id.layout_of:
                 goToPlan(PromotionsFragment.class);
                 break;
             case R.id.acces_acount_btn:
                 startActivity(new Intent(getActivity(), LoginActivity.class));
                 // Finishing the host activity means Back from login does not return to this
                 // screen.
                 getActivity().finish();
                 break;
             case R.id.txt_attractions:
                 goToPlan(ParcsFragment.class);
                 break;
             case R.id.txt_plan:
                 goToPlan(PlanFragment.class);
                 break;
             case R.id.txt_restau:
                 goToPlan(RestaurantsFragment.class);
                 break;
             case R.id.offers_txt:
                 goToPlan(PromotionsFragment.class);
                 break;
            default:
                break;
        }
    }


}

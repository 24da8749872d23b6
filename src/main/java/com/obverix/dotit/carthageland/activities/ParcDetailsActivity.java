/*
 * Shows one park's attractions. onCreate takes the park code and name from the static fields on a
 * first launch, or from the saved bundle on recreation, builds the toolbar and a hidden bottom
 * sheet, then calls getProductsList. That request's callback fills mUrlMaps, mImageslist and
 * mAttractionsList from the first response element, fills the title and description, and binds the
 * attraction recycler when more than one POI arrives. It then starts the image pager, which a
 * Timer advances by posting to a main-thread Handler. Tapping an attraction fills the bottom sheet
 * through setBottomSheetData, and onDestroy cancels the Timer.
 */
package com.obverix.dotit.carthageland.activities;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.design.widget.BottomSheetBehavior;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.Spannable;
import android.text.SpannableString;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.daimajia.slider.library.Animations.DescriptionAnimation;
import com.daimajia.slider.library.SliderLayout;
import com.daimajia.slider.library.SliderTypes.BaseSliderView;
import com.daimajia.slider.library.SliderTypes.TextSliderView;
import com.daimajia.slider.library.Tricks.ViewPagerEx;
import com.squareup.picasso.Picasso;
import com.obverix.dotit.carthageland.R;
import com.obverix.dotit.carthageland.Utils.Constants;
import com.obverix.dotit.carthageland.adapters.AttractionAdapter;
import com.obverix.dotit.carthageland.adapters.ImageAdapter;
import com.obverix.dotit.carthageland.adapters.TransformerAdapter;
import com.obverix.dotit.carthageland.custom.CustomTypefaceSpan;
import com.obverix.dotit.carthageland.global.APIClient;
import com.obverix.dotit.carthageland.global.APIInterface;
import com.obverix.dotit.carthageland.global.AppUtils;
import com.obverix.dotit.carthageland.global.AttractionItemClickListener;
import com.obverix.dotit.carthageland.models.POI;
import com.obverix.dotit.carthageland.models.ParcPhotoResponse;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ParcDetailsActivity extends BaseActivity implements

        BaseSliderView.OnSliderClickListener,
        AttractionItemClickListener,
        ViewPagerEx.OnPageChangeListener
{
    /**
     * Read in onCreate only when there is no saved state, and set to an empty string after a
     * successful non-empty load, together with SelectedParcCode.
     */
    public static String SelectedAttractionName;

    public Toolbar toolbar;
    /**
     * Client interface built in getProductsList each time it runs.
     */
    private APIInterface mApiInerface;
    private APIInterface mApiInterface;
    private BottomSheetBehavior mBottomSheetBehavior;
    TextView mDetails;
    private RecyclerView mAttractionRecycler;

    /**
     * Maps "photo0", "photo1", … to full image URLs, keyed by POI index, so a repeated index
     * overwrites its entry instead of adding one.
     */
    HashMap<String,String> mUrlMaps = new HashMap<>();
    private SliderLayout mDemoSlider;
    /**
     * Image URLs in POI order, handed to ImageAdapter in setViewPager; entries are only ever
     * appended.
     */
    private ArrayList<String> mImageslist = new ArrayList<String>();
    public static String SelectedParcCode;
    /**
     * This screen's park code and name, taken from the static fields above when it is first
     * created and from its saved state when it is recreated (the static fields are cleared by then).
     */
    private String mParcCode, mParcName;
    /**
     * Index of the next page the slideshow moves to, shared by every tick of the Runnable built in
     * setViewPager.
     */
    int mCurrentPage=0;
    /**
     * Milliseconds before the first slideshow tick.
     */
    final long DELAY_MS=500;

    /**
     * Milliseconds between slideshow ticks; also used as the slider duration in setImageSlider.
     */
    final long PERIOD_MS=3000;

    Timer mTime;
    LinearLayout mMainLayout;
    /**
     * Screen height in pixels, used to size the bottom sheet's peek height.
     */
    int height;
    int width;
    private ImageView mPoiImage;
    private TextView mPoiTitle;
    private TextView mPoiDescription;
    private static DrawerLayout mDrawer;
    /**
     * POIs in response order; the AttractionAdapter receives this same list, so items appended
     * later appear in it too.
     */
    private ArrayList<POI> mAttractionsList = new ArrayList<>();
    TextView mTitle;
    public ImageView mImageView;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The saved bundle takes precedence when present because getProductsList blanks the static
        // fields after a successful load.
        mParcCode = savedInstanceState == null ? SelectedParcCode : savedInstanceState.getString("SelectedParcCode");
        mParcName = savedInstanceState == null ? SelectedAttractionName : savedInstanceState.getString("SelectedAttractionName");
        setContentView(R.layout.activity_parc_detail);
        // The connected-mode flag is stored as text and compared with "true"; only then is a user
        // read and logged.
        if (getPreferences().getConnectedMode().equals("true")){
            Log.e("TAG","the client id is "+getPreferences().getUser().getId_client());
        }
        DisplayMetrics displaymetrics = getResources().getDisplayMetrics();
        width = displaymetrics.widthPixels;
        height = displaymetrics.heightPixels;
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // mTitle first points at the toolbar title to show the park name, and is reassigned below
        // to the page title view that the response fills.
        mTitle =((Toolbar) findViewById(R.id.toolbar)).findViewById(R.id.toolbar_title);
        mTitle.setText(mParcName);
        // Hides the default action bar title so only the custom toolbar_title view shows text.
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        toolbar.setNavigationIcon(R.drawable.back_arrow_ic);
        View bottomSheet = findViewById(R.id.bottom_sheet);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        toolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                return false;
            }
        });
        mTitle = findViewById(R.id.parc_title);
        mDetails = findViewById(R.id.parc_description);
        mMainLayout = findViewById(R.id.main_parc_layout);
        mAttractionRecycler = findViewById(R.id.attractions_recycler);
        // The request is asynchronous, so the views looked up below are assigned before its
        // callback runs on the main thread.
        getProductsList(mParcCode);
        mPoiImage = findViewById(R.id.poi_image_description);
        mPoiTitle = findViewById(R.id.poi_title);
        mPoiDescription = findViewById(R.id.poi_description);
        mDemoSlider =  findViewById(R.id.slider);

        // The sheet starts hidden and hideable, so nothing shows until setBottomSheetData
        // collapses it into view.
        mBottomSheetBehavior = BottomSheetBehavior.from(bottomSheet);
// change the state of the bottom sheet
        mBottomSheetBehavior.setHideable(true);
        mBottomSheetBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);
        mBottomSheetBehavior.setBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {
            @Override
            public void onStateChanged(@NonNull View bottomSheet, int newState) {
                if (newState == BottomSheetBehavior.STATE_COLLAPSED) {
                    // Peek height is the screen height minus the toolbar height minus 60 px; for
                    // example 1920 - (168 + 60) = 1692 px. It is recomputed only when the sheet
                    // enters the collapsed state.
                    mBottomSheetBehavior.setPeekHeight(height - (toolbar.getHeight() + 60));
                }
            }

            @Override
            public void onSlide(@NonNull View bottomSheet, float slideOffset) {

            }
        });
    }


    /**
     * Shows the tapped POI and collapses the sheet into view. The image is loaded only when the
     * POI has a filename; otherwise the placeholder replaces the previous POI's image.
     */
    private void setBottomSheetData(POI poi, int position) {
        String title = poi.getName();
        String description = poi.getDescription();
        mPoiTitle.setText(title);
        mPoiDescription.setText(description);
        mBottomSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
        if (poi.getFilename() != null) {
            String imageName = poi.getFilename();
            Picasso.with(this)
                    .load(Constants.poiImmagesUrl + imageName)
                    .placeholder(R.drawable.placeholder)
                    .centerInside()
                    .fit()
                    .into(mPoiImage);
        } else {
            // Cancelling any pending load keeps a slower earlier request from replacing the
            // placeholder with another POI's image.
            Picasso.with(this).cancelRequest(mPoiImage);
            mPoiImage.setImageResource(R.drawable.placeholder);
        }
    }


    /**
     * Builds one TextSliderView per mUrlMaps entry, with the key as caption and the URL as image.
     * Order follows HashMap iteration, not POI order.
     */
    private void setImageSlider() {
        for(String name : mUrlMaps.keySet()){
            TextSliderView textSliderView = new TextSliderView(this);
            textSliderView
                    .description(name)
                    .image(mUrlMaps.get(name))
                    .setScaleType(BaseSliderView.ScaleType.CenterCrop)
                    .setOnSliderClickListener(this);
            //add your extra information
            textSliderView.bundle(new Bundle());
            // The key is also stored under "extra" in the slide's bundle.
            textSliderView.getBundle()
                    .putString("extra",name);

            mDemoSlider.addSlider(textSliderView);
        }
        mDemoSlider.setPresetTransformer(SliderLayout.Transformer.Default);
        mDemoSlider.setPresetIndicator(SliderLayout.PresetIndicators.Center_Bottom);
        mDemoSlider.setCustomAnimation(new DescriptionAnimation());
        mDemoSlider.setDuration(PERIOD_MS);
        mDemoSlider.addOnPageChangeListener(this);
        // Tapping a row in the transformer list uses that row's text as the preset transformer
        // name and toasts it.
        ListView l = (ListView)findViewById(R.id.transformers);
        l.setAdapter(new TransformerAdapter(this));
        l.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                mDemoSlider.setPresetTransformer(((TextView) view).getText().toString());
                Toast.makeText(ParcDetailsActivity.this, ((TextView) view).getText().toString(), Toast.LENGTH_SHORT).show();
            }
        });
    }



    /**
     * Reloads the Montserrat typeface from assets on every call and spans it across the whole menu
     * title.
     */
    private void applyFontToMenuItem(MenuItem mi) {
        Typeface font = Typeface.createFromAsset(getAssets(), "fonts/Montserrat-Regular.ttf");
        SpannableString mNewTitle = new SpannableString(mi.getTitle());
        mNewTitle.setSpan(new CustomTypefaceSpan("" , font), 0 , mNewTitle.length(),  Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        mi.setTitle(mNewTitle);
    }


    /**
     * Requests the park's attraction POIs using the stored token, the given park code and the type
     * "ATTRACTION". Only the first element of the response list is read.
     */
    public void getProductsList(String code_parc) {
        mApiInerface = APIClient.getClient().create(APIInterface.class);
        showProgressBar();
        Call<ParcPhotoResponse> mOrderCall = mApiInerface.getParcPhotos( getPreferences().getToken(),code_parc,"ATTRACTION");
        mOrderCall.enqueue(new Callback<ParcPhotoResponse>() {
            @Override
            public void onResponse(@NonNull Call<ParcPhotoResponse> call, @NonNull Response<ParcPhotoResponse> response) {
                Log.d("TAG",response + "");
                if (response.isSuccessful() && response.body() != null && response.body().getResponse() != null ) {
                    if (!response.body().getResponse().isEmpty()) {
                        // Each pass adds one POI's URL to both image collections and the POI
                        // itself to mAttractionsList, then refreshes the title and description
                        // from the same element.
                        for (int i = 0; i < response.body().getResponse().get(0).getPois().size(); i++) {
                            String imageName = null;
                            if (response.body() != null) {
                                imageName = response.body().getResponse().get(0).getPois().get(i).getFilename();
                            }
                            Log.e("TAG",String.valueOf(imageName));
                            // A null filename is concatenated as the text "null", so the URL lists
                            // keep one entry per POI.
                            mUrlMaps.put("photo"+i, Constants.poiImmagesUrl+imageName);
                            mImageslist.add(Constants.poiImmagesUrl+imageName);
                            mAttractionsList.add(response.body().getResponse().get(0).getPois().get(i));
                            // The recycler is bound only if the element has a name and more than
                            // one POI. It is rebuilt on each pass, and the last binding holds
                            // every POI because the adapter shares mAttractionsList.
                            if (response.body().getResponse().get(0).getName() != null) {
                                mTitle.setText(response.body().getResponse().get(0).getName());
                                if (response.body().getResponse().get(0).getPois().size()>1)  {
                                    setAttractionsList();
                                }
                            }
                            if (response.body().getResponse().get(0).getDescription()!= null) {
                                mDetails.setText(response.body().getResponse().get(0).getDescription());
                                mDetails.setVisibility(View.VISIBLE);
                            }
                        }

                        // The pager starts only after the loop, so the ImageAdapter sees every URL
                        // collected.
                        hideProgressBar();
                        setViewPager();
                        // Clearing the statics means a later recreation must rely on the saved
                        // bundle written in onSaveInstanceState.
                        SelectedParcCode ="";
                        SelectedAttractionName = "";
                    }
                    else{
                        hideProgressBar();
                        Toast.makeText(ParcDetailsActivity.this,getString(R.string.error_empty_list),Toast.LENGTH_SHORT).show();
                    }
                }

                else {
                    Toast.makeText(ParcDetailsActivity.this,getString(R.string.error_server),Toast.LENGTH_SHORT).show();
                    hideProgressBar();
                }
            }
            @Override
            public void onFailure(@NonNull Call<ParcPhotoResponse> call, @NonNull Throwable t) {

                // A failed call removes the progress bar and shows the server error.
                hideProgressBar();
                Toast.makeText(ParcDetailsActivity.this,getString(R.string.error_server),Toast.LENGTH_SHORT).show();

                call.cancel();
            }
        });
    }

    @Override
    public void onSliderClick(BaseSliderView slider) {


    }
    /**
     * The activity's own listener callback fills the bottom sheet the same way as the recycler's
     * listener.
     */
    @Override
    public void onItemClicked(POI poi) {
        setBottomSheetData(poi, 0);
    }

    /**
     * Shows mAttractionsList in a vertical list whose item taps fill the bottom sheet.
     */
    private void setAttractionsList() {
        AttractionItemClickListener attractionItemClickListener = new AttractionItemClickListener() {
            @Override
            public void onItemClicked(POI poi) {
                setBottomSheetData(poi,0);
            }
        };
        mAttractionRecycler.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        mAttractionRecycler.setAdapter(new AttractionAdapter(mAttractionsList , this,attractionItemClickListener));
        mAttractionRecycler.setVisibility(View.VISIBLE);
    }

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
     * The Timer runs on its own thread. Posting through a Handler created on the main thread keeps
     * the page changes on the UI thread.
     */
    private void setViewPager() {
        final ViewPager mViewPager = (ViewPager) findViewById(R.id.viewPageAndroid);
        ImageAdapter adapter = new ImageAdapter(this,mImageslist);
        mViewPager.setAdapter(adapter);
        final Handler handler = new Handler();
        final Runnable Update = new Runnable() {
            public void run() {
                // The page counter goes back to the first page once it passes the last adapter
                // index.
                if (mCurrentPage >= mViewPager.getAdapter().getCount()) {
                    mCurrentPage = 0;
                }
                // Passes the value before incrementing; with 3 images the ticks show pages 0, 1,
                // 2, and then the counter reaches 3 and resets to 0.
                mViewPager.setCurrentItem(mCurrentPage++, true);
            }
        };

        // Each call creates a new Timer, and mTime keeps only the latest one for onDestroy to
        // cancel.
        mTime = new Timer(); // This will create a new Thread
        mTime .schedule(new TimerTask() { // task to be scheduled

            @Override
            public void run() {
                handler.post(Update);
            }
        }, DELAY_MS, PERIOD_MS);
    }


    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saved under the same keys that onCreate reads back.
        outState.putString("SelectedParcCode", mParcCode);
        outState.putString("SelectedAttractionName", mParcName);
    }

    @Override
    protected void onDestroy() {
        // The slideshow timer stops with the screen.
        if (mTime != null) mTime.cancel();
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        // Hides the soft keyboard before the screen leaves the foreground.
        hideKeyboard();
        super.onPause();
    }

    @Override
    public void hideKeyboard() {
        try {
            InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            // With no focused view, getCurrentFocus returns null, and the resulting exception is
            // caught and logged below.
            inputManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
        } catch (Exception e) {
            Log.d("TAG", "Could not hide keyboard, window unreachable. " + e.toString());
        }
    }
    @Override
    public boolean isNetworkAvailable() {
        // Delegates the connectivity check to AppUtils.
        return AppUtils.isNetworkAvailable(this);
    }





}

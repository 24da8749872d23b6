/*
 * Shows a protocol details screen. onCreate sets up the toolbar with a fixed title and calls
 * getProtocole. That method requests photos with an empty park code and type "ATTRACTION". On a
 * non-empty response it fills a fixed title and a description from a string resource, then
 * collects image URLs from the first element's POIs. setViewPager then starts an image pager that
 * a Timer advances by posting to a main-thread Handler, and onDestroy cancels that Timer.
 */
package com.obverix.dotit.carthageland.activities;

import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.daimajia.slider.library.Tricks.ViewPagerEx;
import com.obverix.dotit.carthageland.R;
import com.obverix.dotit.carthageland.Utils.Constants;
import com.obverix.dotit.carthageland.adapters.ImageAdapter;
import com.obverix.dotit.carthageland.global.APIClient;
import com.obverix.dotit.carthageland.global.APIInterface;
import com.obverix.dotit.carthageland.models.ParcPhotoResponse;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ProtocoleDetailsActivity extends BaseActivity implements

        ViewPagerEx.OnPageChangeListener
{
    public Toolbar toolbar;
    /**
     * Client interface built in getProtocole each time it runs.
     */
    private APIInterface mApiInerface;
    TextView mDetails;

    /**
     * Maps "photo0", "photo1", … to image URLs by POI index; a repeated index overwrites its
     * entry.
     */
    HashMap<String,String> mUrlMaps = new HashMap<>();
    /**
     * Image URLs in POI order, handed to ImageAdapter in setViewPager.
     */
    private ArrayList<String> mImageslist = new ArrayList<String>();
    /**
     * Index of the next page the slideshow moves to, shared by every tick of the Runnable.
     */
    int mCurrentPage=0;
    /**
     * Milliseconds before the first slideshow tick.
     */
    final long DELAY_MS=500;

    /**
     * Milliseconds between slideshow ticks.
     */
    final long PERIOD_MS=3000;

    Timer mTime;
    ImageView mImageProtocole;
    TextView mTitle;
    TextView mToolTitle;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_protocole_details);
        Log.d("TAG","ProtocoleDetailsActivity");
        // The connected-mode flag is stored as text and compared with "true"; only then is a user
        // read and logged.
        if (getPreferences().getConnectedMode().equals("true")){
            Log.e("TAG","the client id is "+getPreferences().getUser().getId_client());
        }
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        mTitle = findViewById(R.id.protocole_title);
        mDetails = findViewById(R.id.protocole_description);
        mImageProtocole = findViewById(R.id.protocole_image);
        setSupportActionBar(toolbar);
        mToolTitle =((Toolbar) findViewById(R.id.toolbar)).findViewById(R.id.toolbar_title);
        mToolTitle.setText("Protocole Details");
        // Hides the default action bar title so only the custom toolbar_title view shows text.
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        toolbar.setNavigationIcon(R.drawable.back_arrow_ic);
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


        getProtocole();



    }



    /**
     * Requests POIs with the stored token, an empty park code and the type "ATTRACTION". Errors
     * and empty lists end in a toast, with the progress bar removed.
     */
    public void getProtocole() {
        mApiInerface = APIClient.getClient().create(APIInterface.class);
        showProgressBar();
        Call<ParcPhotoResponse> mOrderCall = mApiInerface.getParcPhotos( getPreferences().getToken(),"","ATTRACTION");
        mOrderCall.enqueue(new Callback<ParcPhotoResponse>() {
            @Override
            public void onResponse(@NonNull Call<ParcPhotoResponse> call, @NonNull Response<ParcPhotoResponse> response) {
                if (response.isSuccessful() && response.body() != null && response.body().getResponse() != null ) {
                    if (!response.body().getResponse().isEmpty()) {
                        // Title and description come from fixed text and a string resource, not
                        // from the response; the response supplies only the images.
                        mTitle.setText("Protocole Title");
                        mDetails.setText(getResources().getString(R.string.protocol_description));
                        mImageProtocole.setVisibility(View.VISIBLE);
                        // Only the first response element's POIs are read. Their image URLs are
                        // appended to lists that are never cleared, then shown in the pager.
                        for (int i = 0; i < response.body().getResponse().get(0).getPois().size(); i++) {
                            String imageName = null;
                            if (response.body() != null) {
                                imageName = response.body().getResponse().get(0).getPois().get(i).getFilename();
                            }
                            Log.e("TAG",String.valueOf(imageName));
                            mUrlMaps.put("photo"+i, Constants.poiImmagesUrl+imageName);
                            mImageslist.add(Constants.poiImmagesUrl+imageName);
                          }

                        // The pager starts only after the loop, so the ImageAdapter sees every URL
                        // collected.
                        hideProgressBar();
                        setViewPager();
                    }
                    else{
                        hideProgressBar();
                        Toast.makeText(ProtocoleDetailsActivity.this,getString(R.string.error_empty_list),Toast.LENGTH_SHORT).show();
                    }
                }

                else {
                    Toast.makeText(ProtocoleDetailsActivity.this,getString(R.string.error_server),Toast.LENGTH_SHORT).show();
                    hideProgressBar();
                }
            }
            @Override
            public void onFailure(@NonNull Call<ParcPhotoResponse> call, @NonNull Throwable t) {

                // A failed call removes the progress bar and shows the server error.
                hideProgressBar();
                Toast.makeText(ProtocoleDetailsActivity.this,getString(R.string.error_server),Toast.LENGTH_SHORT).show();

                call.cancel();
            }
        });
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
     * Makes the pager visible, binds the collected URLs, and starts the slideshow. The Timer
     * thread posts each tick through a Handler created on the main thread, so page changes happen
     * on the UI thread.
     */
    private void setViewPager() {
        final ViewPager mViewPager = (ViewPager) findViewById(R.id.viewpager_protocole);
        ImageAdapter adapter = new ImageAdapter(this,mImageslist);
        mViewPager.setVisibility(View.VISIBLE);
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
    protected void onDestroy() {
        // The slideshow timer stops with the screen.
        if (mTime != null) mTime.cancel();
        super.onDestroy();
    }

}

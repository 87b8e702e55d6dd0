/*
 * Runs the launch screen: it animates the logo and then, depending on connectivity and on whether
 * this is a first launch, either registers a new installation id and fills the local database from
 * the server, or checks the server for an update and applies it, before opening
 * MainNavigationActivity. Each path is a chain of nested REST calls, RxJava consumers plus one
 * Retrofit callback, where each step starts the next only from its success handler. Database
 * writes run on plain worker threads and report progress back through update, which together with
 * showRequestFailed and the final screen switch goes through mHandler to reach the UI thread.
 * mProgressBar is the shared state: its max is set to an estimated row total and its progress
 * grows as writes report in. Request errors and error statuses end in showRequestFailed, whose
 * dialog offers Reload.
 */
package com.dalnonia.SMXL.ui.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dalnonia.SMXL.R;
import com.dalnonia.SMXL.data.BrandContract;
import com.dalnonia.SMXL.data.GarmentContract;
import com.dalnonia.SMXL.data.GarmentSizeContract;
import com.dalnonia.SMXL.data.GenderContract;
import com.dalnonia.SMXL.data.QuickSizeGuideContract;
import com.dalnonia.SMXL.data.SMXLContentProvider;
import com.dalnonia.SMXL.data.rest.RestClient;
import com.dalnonia.SMXL.data.rest.model.AvailabilityResponse;
import com.dalnonia.SMXL.data.rest.model.BaseBrandUpdateRequest;
import com.dalnonia.SMXL.data.rest.model.BaseBrandUpdateResponse;
import com.dalnonia.SMXL.data.rest.model.BaseInitRequest;
import com.dalnonia.SMXL.data.rest.model.BaseInitResponse;
import com.dalnonia.SMXL.data.rest.model.BaseUpdateRequest;
import com.dalnonia.SMXL.data.rest.model.TimeResponse;
import com.dalnonia.SMXL.data.rest.model.UpdateAvailabilityRequest;
import com.dalnonia.SMXL.data.rest.model.UpdateCompleteRequest;
import com.dalnonia.SMXL.utils.Installation;
import com.dalnonia.SMXL.utils.Utils;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

/**
 * The activity itself is passed as the listener to every bulk insert and update call below, so
 * those writes can advance the progress bar through update.
 */
public class IntroActivity extends AppCompatActivity implements SMXLContentProvider.InsertionUpdateListener {

    private static final String TAG = "IntroActivity";
    /**
     * Built while the activity object is constructed on the main thread, so the no-argument
     * Handler binds to the main Looper; runnables posted from worker threads or RxJava new-thread
     * schedulers therefore run on the UI thread.
     */
    private Handler mHandler = new Handler();
    /**
     * Shared between the write paths and update: the max is set to the estimated number of rows
     * before writing, and progress grows by each reported count. It is hidden whenever a dialog
     * replaces the loading state.
     */
    private ProgressBar mProgressBar;
    private TextView mTextView;
    private ImageView mImageView;


    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        setContentView(R.layout.activity_intro);
        // Views are looked up only after setContentView has inflated the layout; before that
        // findViewById would return null.
        mTextView = (TextView) findViewById(R.id.loading);
        mImageView = (ImageView) findViewById(R.id.activity_intro_image_view);
        mProgressBar = (ProgressBar) findViewById(R.id.progress_bar);

        //Animate
        AnimationSet zoomAnimation = new AnimationSet(true);
        // The set is built with shareInterpolator true, so the three zooms use the set's
        // interpolator; an AnimationSet plays its children together, so any sequencing between
        // them comes from the start offsets in their resources.
        zoomAnimation.addAnimation(AnimationUtils.loadAnimation(this, R.anim.zoom_0_85));
        zoomAnimation.addAnimation(AnimationUtils.loadAnimation(this, R.anim.zoom_85_75));
        zoomAnimation.addAnimation(AnimationUtils.loadAnimation(this, R.anim.zoom_75_100));
        mImageView.setAnimation(zoomAnimation);
        mImageView.startAnimation(zoomAnimation);

        // Test online connection
        if (!Utils.isOnline(this)) {
            // Offline, no loading will happen, so the bar is hidden before the dialog appears.
            mProgressBar.setVisibility(View.GONE);
            // On a first launch the dialog offers only Reload; later launches also offer the
            // quicksize screen. Both dialogs are not cancelable, so back or an outside tap cannot
            // dismiss them and the user must choose a button.
            if (Installation.isFirstLaunch(getApplicationContext())) {
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setMessage(R.string.no_internet_connection)
                        .setNeutralButton(R.string.reload, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Reload starts a fresh IntroActivity and finishes this one, so
                                // every check, connectivity included, runs again from onCreate.
                                startActivity(new Intent(getApplicationContext(), IntroActivity.class));
                                finish();
                            }
                        })
                        .setCancelable(false)
                        .show();
            } else {
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setMessage(R.string.no_internet_connection)
                        .setPositiveButton(R.string.reload, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                startActivity(new Intent(getApplicationContext(), IntroActivity.class));
                                finish();
                            }
                        })
                        .setNeutralButton(R.string.do_quicksize, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Finishing here removes the launch screen from the back stack, so
                                // pressing back from the quicksize screen does not return to it.
                                startActivity(new Intent(getApplicationContext(), QuicksizeActivty.class));
                                finish();
                            }
                        })
                        .setCancelable(false)
                        .show();
            }
        } else {
            // Verify for first and second launch
            if (Installation.isFirstLaunch(getApplicationContext())) {
                // First launch: the label shows the loading text while the id is checked and the
                // initial data is fetched and written.
                mTextView.setText(getString(R.string.loading));
                // One random UUID is first checked for availability on the server. The same
                // instance is then sent to base init and passed to createId once init succeeds, so
                // the id that gets registered is the one that was checked, and a failed init leaves
                // this a first launch for Reload.
                final UUID randomUUID = UUID.randomUUID();

                // Subscribed on a new thread for the network call and observed on the main thread,
                // so accept and the error consumer below run on the UI thread.
                RestClient.getInstance()
                        .getBaseService()
                        .getUidAvailability(randomUUID.toString())
                        .subscribeOn(Schedulers.newThread())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Consumer<AvailabilityResponse>() {
                            @Override
                            public void accept(AvailabilityResponse availabilityResponse) throws Exception {
                                // Base init is requested only when the server reports the id as
                                // available.
                                if (availabilityResponse.isResponseAvailable()) {
                                    // The request body carries the platform's http.agent system
                                    // property. Retrofit's enqueue performs the call in the
                                    // background and, on Android, delivers onResponse and
                                    // onFailure on the main thread.
                                    RestClient.getInstance().getBaseService().getBaseInit(
                                            randomUUID.toString(),
                                            new BaseInitRequest(System.getProperty("http.agent"))
                                    ).enqueue(new Callback<BaseInitResponse>() {
                                        @Override
                                        public void onResponse(Call<BaseInitResponse> call, final Response<BaseInitResponse> response) {
                                            // Only a successful response leads to saving data and
                                            // opening the main screen. Any other offers Reload.
                                            if (response.isSuccessful()) {
                                                // The id is stored before any row is written, right
                                                // after the server accepted the init.
                                                Installation.createId(getApplicationContext(), randomUUID);
                                                // onResponse runs on the main thread, so the bulk
                                                // inserts move to their own thread to keep the UI
                                                // responsive; the progress changes and the screen
                                                // switch come back through mHandler.
                                                new Thread(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        // Save all datas in local database
                                                        // We first update the progress bar
                                                        // Estimate the total amount to insert.
                                                        int count = 0;
                                                        // Each list adds its size and a null list adds zero.
                                                        // For example 2 genders, 10 garments, 5 brands, 30
                                                        // garment sizes and a null quicksize list give a max
                                                        // of 47.
                                                        count += (response.body().getAppGender() != null) ? response.body().getAppGender().size() : 0;
                                                        count += (response.body().getAppGarment() != null) ? response.body().getAppGarment().size() : 0;
                                                        count += (response.body().getAppBrand() != null) ? response.body().getAppBrand().size() : 0;
                                                        count += (response.body().getAppGarmentSize() != null) ? response.body().getAppGarmentSize().size() : 0;
                                                        count += (response.body().getAppQuicksize() != null) ? response.body().getAppQuicksize().size() : 0;
                                                        // The max is set before the first insert, so the
                                                        // counts reported through update are measured
                                                        // against the full estimate from the start.
                                                        mProgressBar.setMax(count);
                                                        // The five lists are written one after another on
                                                        // this thread, each call returning before the next
                                                        // starts, in the order gender, garment, brand,
                                                        // garment size, quicksize; a null list is skipped.
                                                        if (response.body().getAppGender() != null) {
                                                            GenderContract.GenderEntry.builkInsertInDatabase(response.body().getAppGender(), getApplicationContext(), IntroActivity.this);
                                                        }

                                                        if (response.body().getAppGarment() != null) {
                                                            GarmentContract.GarmentEntry.builkInsertInDatabase(response.body().getAppGarment(), getApplicationContext(), IntroActivity.this);
                                                        }

                                                        if (response.body().getAppBrand() != null) {
                                                            BrandContract.BrandEntry.builkInsertInDatabase(response.body().getAppBrand(), getApplicationContext(), IntroActivity.this);
                                                        }

                                                        if (response.body().getAppGarmentSize() != null) {
                                                            GarmentSizeContract.GarmentSizeEntry.builkInsertInDatabase(response.body().getAppGarmentSize(), getApplicationContext(), IntroActivity.this);
                                                        }

                                                        if (response.body().getAppQuicksize() != null) {
                                                            QuickSizeGuideContract.QuickSizeGuideEntry.builkInsertInDatabase(response.body().getAppQuicksize(), getApplicationContext(), IntroActivity.this);
                                                        }
                                                        // Reached only after all five inserts have returned;
                                                        // the switch to the main screen is posted because
                                                        // this thread cannot start activities through the
                                                        // UI.
                                                        mHandler.post(new Runnable() {
                                                            @Override
                                                            public void run() {
                                                                startActivity(new Intent(getApplicationContext(), MainNavigationActivity.class));
                                                                finish();
                                                            }
                                                        });
                                                    }
                                                }).start();
                                            } else {
                                                // A response with an error status reaches the same
                                                // dialog as a transport failure, and no id is stored
                                                // in that case.
                                                showRequestFailed();
                                            }
                                        }

                                        @Override
                                        public void onFailure(Call<BaseInitResponse> call, Throwable t) {
                                            // A failure is logged and offers Reload.
                                            Log.e(TAG, String.valueOf(t.getMessage()));
                                            showRequestFailed();
                                        }
                                    });
                                }
                            }
                        }, new Consumer<Throwable>() {
                            @Override
                            public void accept(Throwable throwable) throws Exception {
                                // Errors of the availability check are shown without being logged,
                                // unlike the other handlers here.
                                showRequestFailed();
                            }
                        });
            } else {
                // Later launch: the label shows the update text while the server is asked whether
                // the local data needs refreshing.
                mTextView.setText(getString(R.string.update));
                // Utils.getIdUser gives -1 for an unknown user, in which case no request is made
                // and the main screen opens at once.
                final int idUser = Utils.getIdUser(getApplicationContext());
                // Don't get update if user is unknown
                if (idUser != -1) {
                    // Get current server time
                    RestClient.getInstance()
                            .getTimeService()
                            .getTime()
                            .subscribeOn(Schedulers.newThread())
                            .observeOn(Schedulers.newThread())
                            .subscribe(new Consumer<TimeResponse>() {
                                @Override
                                public void accept(TimeResponse timeResponse) throws Exception {
                                    // The request combines the installation id, the user id, the
                                    // server time and the user agent. A false answer starts the
                                    // update chain below; a true answer opens the main screen
                                    // directly.
                                    RestClient.getInstance()
                                            .getBaseService()
                                            .getUpdateAvailability(
                                                    Installation.id(getApplicationContext()),
                                                    new UpdateAvailabilityRequest(idUser, timeResponse.getTime(), System.getProperty("http.agent")))
                                            .subscribeOn(Schedulers.newThread())
                                            .observeOn(Schedulers.newThread())
                                            .subscribe(new Consumer<AvailabilityResponse>() {
                                                @Override
                                                public void accept(AvailabilityResponse availabilityResponse) throws Exception {
                                                    if (!availabilityResponse.isResponseAvailable()) {
                                                        // The _id of every brand row stored locally is
                                                        // collected; with no rows moveToFirst is false and
                                                        // an empty list is sent. For example rows with ids 4
                                                        // and 9 give [4, 9].
                                                        List<Integer> ids = new ArrayList<Integer>();
                                                        Cursor brands = getContentResolver().query(BrandContract.BrandEntry.CONTENT_URI,
                                                                new String[]{"_id"}, null, null, null);

                                                        if (brands.moveToFirst()) {
                                                            do {
                                                                int id = brands.getInt(brands.getColumnIndex("_id"));
                                                                ids.add(id);
                                                            } while (brands.moveToNext());
                                                        }

                                                        // The brand update response list is not read here;
                                                        // only its success lets the chain go on to the base
                                                        // update, and its error ends it in the dialog.
                                                        RestClient.getInstance().getBaseService().getBaseBrandUpdate(
                                                                Installation.id(getApplicationContext()),
                                                                new BaseBrandUpdateRequest(Utils.getIdUser(getApplicationContext()), ids)
                                                        ).subscribeOn(Schedulers.newThread())
                                                                .observeOn(Schedulers.newThread())
                                                                .subscribe(new Consumer<List<BaseBrandUpdateResponse>>() {
                                                                    @Override
                                                                    public void accept(List<BaseBrandUpdateResponse> baseBrandUpdateResponses) throws Exception {
                                                                        // The base update answers with the same
                                                                        // BaseInitResponse type as the first-launch init, so
                                                                        // the same five lists are read from it.
                                                                        RestClient.getInstance().getBaseService().getBaseUpdate(
                                                                                Installation.id(getApplicationContext()),
                                                                                new BaseUpdateRequest(Utils.getIdUser(getApplicationContext()), System.getProperty("http.agent"))
                                                                        ).subscribeOn(Schedulers.newThread())
                                                                                .observeOn(Schedulers.newThread())
                                                                                .subscribe(new Consumer<BaseInitResponse>() {
                                                                                    @Override
                                                                                    public void accept(final BaseInitResponse baseInitResponse) throws Exception {
                                                                                        // The writes run on their own thread; the completion
                                                                                        // report below is sent from this thread only after
                                                                                        // all five update calls have returned.
                                                                                        new Thread(new Runnable() {
                                                                                            @Override
                                                                                            public void run() {
                                                                                                // Estimate the total amount to insert.
                                                                                                int count = 0;
                                                                                                count += (baseInitResponse.getAppGender() != null) ? baseInitResponse.getAppGender().size() : 0;
                                                                                                count += (baseInitResponse.getAppGarment() != null) ? baseInitResponse.getAppGarment().size() : 0;
                                                                                                count += (baseInitResponse.getAppBrand() != null) ? baseInitResponse.getAppBrand().size() : 0;
                                                                                                count += (baseInitResponse.getAppGarmentSize() != null) ? baseInitResponse.getAppGarmentSize().size() : 0;
                                                                                                count += (baseInitResponse.getAppQuicksize() != null) ? baseInitResponse.getAppQuicksize().size() : 0;
                                                                                                mProgressBar.setMax(count);

                                                                                                // The update path calls manageUpdateInDatabase
                                                                                                // rather than the first-launch bulk insert, in the
                                                                                                // same order of the five lists, each skipped when
                                                                                                // null.
                                                                                                if (baseInitResponse.getAppGender() != null) {
                                                                                                    GenderContract.GenderEntry.manageUpdateInDatabase(baseInitResponse.getAppGender(), getApplicationContext(), IntroActivity.this);
                                                                                                }

                                                                                                if (baseInitResponse.getAppGarment() != null) {
                                                                                                    GarmentContract.GarmentEntry.manageUpdateInDatabase(baseInitResponse.getAppGarment(), getApplicationContext(), IntroActivity.this);
                                                                                                }

                                                                                                if (baseInitResponse.getAppBrand() != null) {
                                                                                                    BrandContract.BrandEntry.manageUpdateInDatabase(baseInitResponse.getAppBrand(), getApplicationContext(), IntroActivity.this);
                                                                                                }

                                                                                                if (baseInitResponse.getAppGarmentSize() != null) {
                                                                                                    GarmentSizeContract.GarmentSizeEntry.manageUpdateInDatabase(baseInitResponse.getAppGarmentSize(), getApplicationContext(), IntroActivity.this);
                                                                                                }

                                                                                                if (baseInitResponse.getAppQuicksize() != null) {
                                                                                                    QuickSizeGuideContract.QuickSizeGuideEntry.manageUpdateInDatabase(baseInitResponse.getAppQuicksize(), getApplicationContext(), IntroActivity.this);
                                                                                                }

                                                                                                // The completion report is tagged "update" and
                                                                                                // observed on the main thread, so the brand query in
                                                                                                // its accept runs on the UI thread.
                                                                                                RestClient.getInstance().getBaseService().setCompleteUpdate(Installation.id(getApplicationContext()),
                                                                                                        new UpdateCompleteRequest(Utils.getIdUser(getApplicationContext()), "update", System.getProperty("http.agent")))
                                                                                                        .subscribeOn(Schedulers.newThread())
                                                                                                        .observeOn(AndroidSchedulers.mainThread())
                                                                                                        .subscribe(new Consumer<AvailabilityResponse>() {
                                                                                                            @Override
                                                                                                            public void accept(AvailabilityResponse availabilityResponse) throws Exception {
                                                                                                                // The brand ids are read again, now after the writes
                                                                                                                // above, so the list sent next reflects the brands
                                                                                                                // as they stand after the update.
                                                                                                                List<Integer> ids = new ArrayList<Integer>();
                                                                                                                Cursor brands = getContentResolver().query(BrandContract.BrandEntry.CONTENT_URI,
                                                                                                                        new String[]{"_id"}, null, null, null);

                                                                                                                if (brands.moveToFirst()) {
                                                                                                                    do {
                                                                                                                        int id = brands.getInt(brands.getColumnIndex("_id"));
                                                                                                                        ids.add(id);
                                                                                                                    } while (brands.moveToNext());
                                                                                                                }

                                                                                                                // Observed on a new thread, so opening the main
                                                                                                                // screen from its success handler has to go through
                                                                                                                // mHandler.
                                                                                                                RestClient.getInstance().getBaseService().getBaseBrandUpdate(
                                                                                                                        Installation.id(getApplicationContext()),
                                                                                                                        new BaseBrandUpdateRequest(Utils.getIdUser(getApplicationContext()), ids)
                                                                                                                ).subscribeOn(Schedulers.newThread())
                                                                                                                        .observeOn(Schedulers.newThread())
                                                                                                                        .subscribe(new Consumer<List<BaseBrandUpdateResponse>>() {
                                                                                                                            @Override
                                                                                                                            public void accept(List<BaseBrandUpdateResponse> baseBrandUpdateResponses) throws Exception {
                                                                                                                                // Posted because this consumer runs on an RxJava new
                                                                                                                                // thread rather than the main thread.
                                                                                                                                mHandler.post(new Runnable() {
                                                                                                                                    @Override
                                                                                                                                    public void run() {
                                                                                                                                        startActivity(new Intent(getApplicationContext(), MainNavigationActivity.class));
                                                                                                                                        finish();
                                                                                                                                    }
                                                                                                                                });
                                                                                                                            }
                                                                                                                        }, new Consumer<Throwable>() {
                                                                                                                            @Override
                                                                                                                            public void accept(Throwable throwable) throws Exception {
                                                                                                                                // A failure here is logged, and the main screen is
                                                                                                                                // not opened: Reload is offered.
                                                                                                                                Log.e(TAG, String.valueOf(throwable.getMessage()));
                                                                                                                                showRequestFailed();
                                                                                                                            }
                                                                                                                        });
                                                                                                            }
                                                                                                        }, new Consumer<Throwable>() {
                                                                                                            @Override
                                                                                                            public void accept(Throwable throwable) throws Exception {
                                                                                                                // A failed completion report stops the chain before
                                                                                                                // the second brand update, so the main screen is not
                                                                                                                // opened.
                                                                                                                Log.e(TAG, String.valueOf(throwable.getMessage()));
                                                                                                                showRequestFailed();
                                                                                                            }
                                                                                                        });
                                                                                            }
                                                                                        }).start();
                                                                                    }
                                                                                }, new Consumer<Throwable>() {
                                                                                    @Override
                                                                                    public void accept(Throwable throwable) throws Exception {
                                                                                        // A failed base update happens before any row is
                                                                                        // written, so the local data stays as it was.
                                                                                        Log.e(TAG, String.valueOf(throwable.getMessage()));
                                                                                        showRequestFailed();
                                                                                    }
                                                                                });
                                                                    }
                                                                }, new Consumer<Throwable>() {
                                                                    @Override
                                                                    public void accept(Throwable throwable) throws Exception {
                                                                        // A failed first brand update stops the chain before
                                                                        // the base update is requested.
                                                                        Log.e(TAG, String.valueOf(throwable.getMessage()));
                                                                        showRequestFailed();
                                                                    }
                                                                });
                                                    } else {
                                                        // The bar is filled to its current max before
                                                        // leaving, since no write happens on this path.
                                                        mProgressBar.setProgress(mProgressBar.getMax());
                                                        startActivity(new Intent(getApplicationContext(), MainNavigationActivity.class));
                                                        finish();
                                                    }
                                                }
                                            }, new Consumer<Throwable>() {
                                                @Override
                                                public void accept(Throwable throwable) throws Exception {
                                                    // A failed availability request ends the update path
                                                    // in the dialog instead of opening the main screen.
                                                    Log.e(TAG, String.valueOf(throwable.getMessage()));
                                                    showRequestFailed();
                                                }
                                            });
                                }
                            }, new Consumer<Throwable>() {
                                @Override
                                public void accept(Throwable throwable) throws Exception {
                                    // A failed time request ends the chain before any other update
                                    // request is made.
                                    Log.e(TAG, String.valueOf(throwable.getMessage()));
                                    showRequestFailed();
                                }
                            });

                } else {
                    // Unknown user: no server contact at all, the bar is filled and the main
                    // screen opens.
                    mProgressBar.setProgress(mProgressBar.getMax());
                    startActivity(new Intent(getApplicationContext(), MainNavigationActivity.class));
                    finish();
                }
            }
        }
    }

    /**
     * A launch request failed or was answered with an error status: the dialog of the offline
     * start, with the request's message. Reload starts the launch checks again; after a first
     * launch the quicksize screen is offered too. Posted, so worker threads may call it.
     */
    private void showRequestFailed() {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                // The posted runnable can run after the activity has started finishing, for
                // example after the main screen was opened; showing a dialog for a finishing
                // activity can fail because its window is going away, so nothing is shown then.
                if (isFinishing()) return;
                mProgressBar.setVisibility(View.GONE);
                // One listener serves as Reload in both button layouts; it restarts this activity
                // so the whole launch sequence runs again.
                DialogInterface.OnClickListener reload = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        startActivity(new Intent(getApplicationContext(), IntroActivity.class));
                        finish();
                    }
                };
                AlertDialog.Builder builder = new AlertDialog.Builder(IntroActivity.this);
                builder.setMessage(R.string.request_failed)
                        .setCancelable(false);
                // The first-launch check is made when the dialog is built, so a failure before an
                // id was stored offers only Reload, while a failure after it, or on a later
                // launch, also offers the quicksize screen, as in the offline dialog.
                if (Installation.isFirstLaunch(getApplicationContext())) {
                    builder.setNeutralButton(R.string.reload, reload);
                } else {
                    builder.setPositiveButton(R.string.reload, reload)
                            .setNeutralButton(R.string.do_quicksize, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    startActivity(new Intent(getApplicationContext(), QuicksizeActivty.class));
                                    finish();
                                }
                            });
                }
                builder.show();
            }
        });
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wrapping the base context with CalligraphyContextWrapper lets views inflated by this
        // activity pick up the library's font settings; attachBaseContext runs before onCreate, so
        // the wrap is in place before setContentView inflates the layout.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    @Override
    public void update(final int linesInsered) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                mProgressBar.setProgress(mProgressBar.getProgress() + linesInsered);
            }
        });
    }
}

/*
 * Runs a landscape photo-frame editor: a frame image fills previewImage, a cut-out photo returned
 * by EraseActivity sits in overlayImage, and stickers, earlier crops and text bitmaps are added as
 * StickerView children of canvasLayout. A camera or gallery photo is fetched behind a permission
 * check, decoded at reduced size into BitmapHolder.sourceBitmap, and EraseActivity is started with
 * request code 10; on return, BitmapHolder.resultBitmap becomes the overlay. Three side panels
 * (frames, stickers, history) each have a boolean flag, and each panel's toggle hides the other
 * two. The unlock button snapshots canvasLayout to a JPEG and opens ShareActivity, either at once
 * or after a rewarded interstitial ad when one is loaded.
 */
package com.evrorex.valentinesdayphotoframes.Activity;

import android.Manifest;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.activity.EdgeToEdge;
import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.evrorex.valentinesdayphotoframes.R;
import com.bumptech.glide.Glide;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.OnUserEarnedRewardListener;
import com.google.android.gms.ads.rewarded.RewardItem;
import com.google.android.gms.ads.rewardedinterstitial.RewardedInterstitialAd;
import com.google.android.gms.ads.rewardedinterstitial.RewardedInterstitialAdLoadCallback;

import dialog.AdDialogFragment;

import model.FrameItem;

import utils.BitmapHolder;
import utils.CanvasTouchListener;
import utils.StickerView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class CropLandscapeActivity
        extends AppCompatActivity implements View.OnClickListener, View.OnTouchListener {

    /**
     * Set from the display metrics in onCreate before any adapter is attached, and every cell,
     * sticker and dialog size below is a fraction of them; on a 2400 px wide screen a sticker cell
     * is 600 px and a new sticker is 1200 px square.
     */
    public static int screenWidth,screenHeight;

    /**
     * Static so that the static hideAllPanels can walk its children; it holds every StickerView
     * added on this screen and is the view captured by saveAndShare.
     */
    public static RelativeLayout canvasLayout;

    RelativeLayout sidebar,sidebarHalf;
    ImageView previewImage;
    /**
     * onClick tells these buttons apart by reference equality, so each must be the exact view
     * instance registered with this activity as its listener.
     */
    RelativeLayout addPhotoButton,frameToggleButton,textButton,stickerToggleButton,unlockButton,historyButton;

    // Panels
    public static RelativeLayout stickerPanel, framePanel,historyPanel;

    // Containers for panels
    RecyclerView stickerRecycler,frameRecycler,historyRecycler;

    // Adapters for panels
    ResourceAdapter stickerAdapter;
    FrameAdapter frameAdapter;
    FileAdapter historyAdapter;
    /**
     * Holds the camera output URI, and after a gallery pick the picked URI, until the next result
     * arrives. It is kept in the saved state, since Android may rebuild this screen while the
     * camera app is open.
     */
    private Uri cameraImageUri;


    // Overlay image on top of background
    ImageView overlayImage;

    // Files URI
    Uri frameFileUri;


    /* Adapter for stickerContainer */

    int[] stickerResIds = {
            R.drawable.thumb_s1, R.drawable.thumb_s2, R.drawable.thumb_s3,
            R.drawable.thumb_s4, R.drawable.thumb_s5, R.drawable.thumb_s6,
            R.drawable.thumb_s7, R.drawable.thumb_s8, R.drawable.thumb_s9,
            R.drawable.thumb_s10, R.drawable.thumb_s11, R.drawable.thumb_s12,
            R.drawable.thumb_s13, R.drawable.thumb_s14, R.drawable.thumb_s15,
            R.drawable.thumb_s16, R.drawable.thumb_s17, R.drawable.thumb_s18,
            R.drawable.thumb_s19, R.drawable.thumb_s20, R.drawable.thumb_s21,
            R.drawable.thumb_s22, R.drawable.thumb_s23, R.drawable.thumb_s24,
            R.drawable.thumb_s25, R.drawable.thumb_s26, R.drawable.thumb_s27,
            R.drawable.thumb_s28, R.drawable.thumb_s29, R.drawable.thumb_s30,
            R.drawable.thumb_s31, R.drawable.thumb_s32, R.drawable.thumb_s33,
            R.drawable.thumb_s34, R.drawable.thumb_s35, R.drawable.thumb_s36,
            R.drawable.thumb_s37, R.drawable.thumb_s38, R.drawable.thumb_s39,
            R.drawable.thumb_s40, R.drawable.thumb_s41, R.drawable.thumb_s42,
            R.drawable.thumb_s43, R.drawable.thumb_s44, R.drawable.thumb_s45,
            R.drawable.thumb_s46, R.drawable.thumb_s47, R.drawable.thumb_s48,
            R.drawable.thumb_s49, R.drawable.thumb_s50, R.drawable.thumb_s51,
            R.drawable.thumb_s52, R.drawable.thumb_s53, R.drawable.thumb_s54,
            R.drawable.thumb_s55, R.drawable.thumb_s56, R.drawable.thumb_s57,
            R.drawable.thumb_s58, R.drawable.thumb_s59
    };

    /**
     * Each sticker, history image or text view added to canvasLayout takes this value as its id
     * and then increments it, so ids start at 0 and grow by one per added view.
     */
    int nextViewId = 0;

    /**
     * Shows the drawable thumbnails from stickerResIds in the sticker grid; tapping one decodes
     * that same resource and places it on the canvas as a new StickerView.
     */
    public class ResourceAdapter extends RecyclerView.Adapter {

        Context context;
        int[] resIds;

        public ResourceAdapter(Context context, int[] resIds) {
            this.context = context;
            this.resIds = resIds;
        }

        @Override
        public ResourceViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

            View itemView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.grid_item, parent, false);

            return new ResourceViewHolder(itemView);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindResourceItem((ResourceViewHolder) holder,position);
        }

        public void bindResourceItem(ResourceViewHolder resourceViewHolder, final int position) {

            // Square cells a quarter of the screen width wide, laid out three per row by the
            // GridLayoutManager set up in onCreate.
            resourceViewHolder.container.getLayoutParams().width = screenWidth / 4;
            resourceViewHolder.container.getLayoutParams().height = screenWidth / 4;

            resourceViewHolder.image.setScaleType(ImageView.ScaleType.FIT_XY);

            Glide.with(getApplicationContext()).load(resIds[position])
                    .placeholder(R.mipmap.placeholder).error(R.mipmap.placeholder).into(resourceViewHolder.image);

            resourceViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Decodes the tapped resource at full size with no subsampling, unlike the
                    // history and camera paths that go through decodeScaledBitmap.
                    Bitmap bitmap = BitmapFactory.decodeResource(getResources(), resIds[position]);

                    hideAllPanels();
                    // The sticker is created half the screen width on each side, regardless of the
                    // bitmap's own dimensions.
                    View view = new StickerView(getApplicationContext(), bitmap, screenWidth / 2, screenWidth / 2);
                    canvasLayout.addView(view);
                    // The id is assigned after the view is attached; it comes from the shared
                    // nextViewId counter.
                    view.setId(nextViewId++);
                    view.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            hideAllPanels();
                        }
                    });
                    // Clearing the flag makes the next press of the sticker toggle open the panel
                    // again rather than treat it as still open.
                    stickerPanelOpen = false;
                    stickerPanel.setVisibility(View.GONE);
                    // Rebinds every cell; the backing array itself is unchanged by a tap.
                    ResourceAdapter.this.notifyDataSetChanged();
                }
            });
        }

        @Override
        public int getItemCount() {
            return resIds.length;
        }

        public class ResourceViewHolder extends RecyclerView.ViewHolder {
            RelativeLayout container;
            public ImageView image;

            public ResourceViewHolder(View view) {
                super(view);

                container = view.findViewById(R.id.container);
                image = view.findViewById(R.id.image);
            }
        }

    }


    // Hide All Panel which one is visible
    public static void hideAllPanels(){
        // Hides the three panels but leaves the frameListOpen, stickerPanelOpen and
        // historyPanelOpen flags as they are; the callers that need a flag reset do it themselves.
        framePanel.setVisibility(View.GONE);
        stickerPanel.setVisibility(View.GONE);
        historyPanel.setVisibility(View.GONE);
        // Only StickerView children get hideControls; any other child of canvasLayout is left
        // untouched.
        for (int j = 0; j < canvasLayout.getChildCount(); j++) {
            if (canvasLayout.getChildAt(j) instanceof StickerView) {
                ((StickerView)canvasLayout.getChildAt(j)).hideControls();
            }
        }
    }


    /* Adapter for frame container */

    List frameItems;

    /**
     * Builds the ten frame entries in display order; the position in this list is the position the
     * frame grid shows and the one FrameViewHolder.onClick reads back.
     */
    private List createFrameList(){

        List frameItems = new ArrayList();

        frameItems.add(new FrameItem(R.drawable.img_f1, 0));
        frameItems.add(new FrameItem(R.drawable.img_f2, 0));
        frameItems.add(new FrameItem(R.drawable.img_f3, 0));
        frameItems.add(new FrameItem(R.drawable.img_f4, 0));
        frameItems.add(new FrameItem(R.drawable.img_f5, 0));
        frameItems.add(new FrameItem(R.drawable.img_f6, 0));
        frameItems.add(new FrameItem(R.drawable.img_f7, 0));
        frameItems.add(new FrameItem(R.drawable.img_f8, 0));
        frameItems.add(new FrameItem(R.drawable.img_f9, 0));
        frameItems.add(new FrameItem(R.drawable.img_f10, 0));

        return frameItems;
    }

    public class FrameAdapter extends RecyclerView.Adapter {
        private List frames;
        Context context;

        public FrameAdapter(Context context, List frames) {
            this.context = context;
            this.frames = frames;
        }

        @Override
        public FrameViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

            View itemView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.grid_item, parent, false);

            return new FrameViewHolder(itemView);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindFrameItem((FrameViewHolder) holder,position);
        }

        public void bindFrameItem(FrameViewHolder frameViewHolder, int position) {

            // Frame cells are a third of the width by half the screen height, taller than they are
            // wide, two per row; e.g. on 2400x1080 each cell is 800x540.
            frameViewHolder.container.getLayoutParams().width = screenWidth / 3;
            frameViewHolder.container.getLayoutParams().height = screenHeight / 2;

            frameViewHolder.image.setScaleType(ImageView.ScaleType.FIT_XY);

            FrameItem frameItem = (FrameItem) frames.get(position);
            Glide.with(getApplicationContext()).load(frameItem.getResId())
                    .placeholder(R.mipmap.placeholder).error(R.mipmap.placeholder)
                    .into(frameViewHolder.image);
        }

        @Override
        public int getItemCount() {
            return frames.size();
        }

        public class FrameViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

            RelativeLayout container;
            public ImageView image;

            public FrameViewHolder(View view) {
                super(view);

                container = view.findViewById(R.id.container);
                image = view.findViewById(R.id.image);

                view.setOnClickListener(this);
            }

            @Override
            public void onClick(View view) {

                hideAllPanels();

                // Swaps the background frame for the tapped one, looking it up in the same list by
                // the holder's position.
                previewImage.setImageResource(((FrameItem) frames.get(getPosition())).getResId());
                frameListOpen = false;
                framePanel.setVisibility(View.GONE);
                FrameAdapter.this.notifyDataSetChanged();
            }
        }
    }


    /**
     * Shows a confirmation dialog carrying the ad's reward amount and type; only onAdStarted leads
     * on to showRewardedAd and so to saving, while onAdSkipped just logs and nothing is saved.
     */
    private void showRewardedInterstitial(int rewardAmount, String rewardType) {
        AdDialogFragment adDialogFragment = AdDialogFragment.newInstance(rewardAmount, rewardType);
        adDialogFragment.setListener(
                        new AdDialogFragment.Listener() {
                            @Override
                            public void onAdStarted() {
                                Log.d("CropLandscapeActivity", "The rewarded interstitial ad is starting.");
                                showRewardedAd();
                            }

                            @Override
                            public void onAdSkipped() {
                                Log.d(
                                        "CropLandscapeActivity",
                                        "The rewarded interstitial ad was skipped before it starts.");

                            }
                        });
        adDialogFragment.show(getSupportFragmentManager(), "AdDialogFragment");
    }


    /**
     * Null when ads are disabled, when loading failed or hasn't finished, or after an ad was shown
     * or failed to show; the unlock button uses null to mean save without an ad.
     */
    private RewardedInterstitialAd rewardedAd;

    /**
     * Loads a reward interstitial ad.
     */
    private void loadRewardedAd() {
        // A new load is requested only while no ad is held; once one arrives it is kept until
        // showRewardedAd clears it.
        if (rewardedAd == null) {
            AdRequest adRequest = new AdRequest.Builder().build();

            // The ad unit id comes from a string resource; the result arrives asynchronously
            // through the callback below.
            RewardedInterstitialAd.load(this, getString(R.string.bounty_platform_ad_metax),
                    adRequest, new RewardedInterstitialAdLoadCallback() {
                        @Override
                        public void onAdLoaded(RewardedInterstitialAd ad) {
                            Log.d("CropLandscapeActivity", "onAdLoaded");
                            rewardedAd =  ad;
                        }

                        @Override
                        public void onAdFailedToLoad(LoadAdError loadAdError) {
                            Log.d("CropLandscapeActivity", "onAdFailedToLoad: " + loadAdError.getMessage());
                            rewardedAd = null;
                        }
                    }
            );
        }
    }


    /* Adapter for history container */

    public class FileAdapter extends RecyclerView.Adapter {
        /**
         * Holds the File objects listed from the CropedImages folder in onCreate; the list is
         * filled once, so files written afterwards appear only when the activity is created again.
         */
        List files;
        Context context;

        public FileAdapter(Context context, List files) {
            this.context = context;
            this.files = files;
        }

        @Override
        public FileViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

            View itemView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.grid_item, parent, false);

            return new FileViewHolder(itemView);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindFileItem((FileViewHolder) holder,position);
        }

        public void bindFileItem(FileViewHolder fileViewHolder, final int position) {

            // History cells are square, half the screen width per side, two per row.
            fileViewHolder.container.getLayoutParams().width = screenWidth / 2;
            fileViewHolder.container.getLayoutParams().height = screenWidth / 2;

            Glide.with(getApplicationContext()).load(((File) files.get(position)).getAbsolutePath())
                    .placeholder(R.mipmap.placeholder)
                    .error(R.mipmap.placeholder)
                    .centerCrop()
                    .into(fileViewHolder.image);

            fileViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Bitmap bitmap = null;
                    try {
                        // Decodes the saved file at about half the screen width; if this throws,
                        // bitmap stays null, nothing is added, and the panel below is still
                        // closed.
                        bitmap = decodeScaledBitmap(Uri.fromFile((File) files.get(position)),screenWidth / 2,screenWidth / 2);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    if (bitmap != null) {

                        // Earlier crops are placed at the same half-width size as stickers from
                        // the sticker grid.
                        View stickerView = new StickerView(getApplicationContext(), bitmap, screenWidth / 2, screenWidth / 2);
                        canvasLayout.addView(stickerView);
                        stickerView.setId(nextViewId++);

                        stickerView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                hideAllPanels();
                            }
                        });

                        FileAdapter.this.notifyDataSetChanged();
                    }

                    // Runs whether or not a bitmap was decoded, so a tap always closes the history
                    // panel and resets its flag.
                    hideAllPanels();
                    historyPanelOpen = false;
                    historyPanel.setVisibility(View.GONE);
                }
            });
        }

        @Override
        public int getItemCount() {
            return files.size();
        }

        public class FileViewHolder extends RecyclerView.ViewHolder {
            RelativeLayout container;
            public ImageView image;

            public FileViewHolder(View view) {
                super(view);

                container = view.findViewById(R.id.container);
                image = view.findViewById(R.id.image);
            }
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Edge-to-edge is switched on before super.onCreate and setContentView, so the window is
        // set up before the content view exists.
        EdgeToEdge.enable(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_crop_landscape);
        // Restores the URI saved in onSaveInstanceState, so a result that arrives after the
        // activity was rebuilt during capture can still be decoded or deleted.
        if (savedInstanceState != null) {
            cameraImageUri = savedInstanceState.getParcelable("cameraImageUri");
        }

        /* Get Screen Width, Height */
        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        // These raw pixel sizes drive every later layout calculation; in landscape the width is
        // the larger of the two.
        screenWidth = displayMetrics.widthPixels;
        screenHeight = displayMetrics.heightPixels;

        // Ads are preloaded only when BitmapHolder.shouldLoadAds allows it; otherwise rewardedAd
        // stays null and the unlock button goes straight to saveAndShare.
        if (BitmapHolder.shouldLoadAds(this)) {
            loadRewardedAd();
        } else {
            rewardedAd = null;
        }


        /* Recycler View initial */
        frameItems = createFrameList();

        // Sidebar
        sidebar = findViewById(R.id.sidebar);
        // Both sidebars are an eighth of the width wide; the second is half the screen height
        // tall.
        sidebar.getLayoutParams().width = screenWidth / 8;
        sidebar.getLayoutParams().height = screenHeight;

        sidebarHalf = findViewById(R.id.sidebar_half);
        sidebarHalf.getLayoutParams().width = screenWidth / 8;
        sidebarHalf.getLayoutParams().height = screenHeight / 2;

        // Find views
        canvasLayout = findViewById(R.id.canvas_container);
        // Touches that reach the canvas itself come to onTouch, which closes any open panel.
        canvasLayout.setOnTouchListener(this);
        previewImage = findViewById(R.id.preview_image);

        // The first frame shown is the BitmapHolder.imageUrls entry at BitmapHolder.urlIndex, with
        // the placeholder used while loading or on error.
        Glide.with(getApplicationContext()).load(BitmapHolder.imageUrls[BitmapHolder.urlIndex])
                .placeholder(R.mipmap.placeholder).error(R.mipmap.placeholder)
                .into(previewImage);

        overlayImage = findViewById(R.id.overlay_image);
        overlayImage.setOnTouchListener(new CanvasTouchListener());

        addPhotoButton = findViewById(R.id.add_photo_button);
        addPhotoButton.setOnClickListener(this);
        frameToggleButton = findViewById(R.id.frame_toggle_button);
        frameToggleButton.setOnClickListener(this);
        textButton = findViewById(R.id.text_button);
        textButton.setOnClickListener(this);
        stickerToggleButton = findViewById(R.id.sticker_toggle_button);
        stickerToggleButton.setOnClickListener(this);
        unlockButton = findViewById(R.id.unlock_button);
        unlockButton.setOnClickListener(this);
        historyButton = findViewById(R.id.history_button);
        historyButton.setOnClickListener(this);


        // Find panels and containers
        stickerPanel = findViewById(R.id.sticker_panel);
        // The sticker and frame panels start hidden and their flags start false, matching the
        // state the toggles expect.
        stickerPanel.setVisibility(View.GONE);

        stickerRecycler = findViewById(R.id.sticker_container);
        // Three columns of quarter-width cells for the stickers.
        GridLayoutManager stickerLayoutManager = new GridLayoutManager(getApplicationContext(), 3);
        stickerLayoutManager.setOrientation(GridLayoutManager.VERTICAL);
        stickerRecycler.setLayoutManager(stickerLayoutManager);
        stickerRecycler.setItemAnimator(new DefaultItemAnimator());
        stickerAdapter = new ResourceAdapter(getApplicationContext(), stickerResIds);
        stickerRecycler.setAdapter(stickerAdapter);

        framePanel = findViewById(R.id.frame_panel);
        framePanel.setVisibility(View.GONE);

        frameRecycler = findViewById(R.id.frame_container);
        // Two columns for frames, each cell a third of the width.
        GridLayoutManager frameLayoutManager = new GridLayoutManager(getApplicationContext(), 2);
        frameLayoutManager.setOrientation(GridLayoutManager.VERTICAL);
        frameRecycler.setLayoutManager(frameLayoutManager);
        frameRecycler.setItemAnimator(new DefaultItemAnimator());
        frameAdapter = new FrameAdapter(getApplicationContext(), frameItems);
        frameRecycler.setAdapter(frameAdapter);

        // History Recycler View
        historyPanel = findViewById(R.id.history_panel);
        historyPanel.setOnClickListener(this);


        historyRecycler = findViewById(R.id.history_container);
        // Lists app-specific external storage under CropedImages; listFiles returns null if the
        // path is not a directory or can't be read, so that case adds nothing.
        File imageDirectory = new File(getExternalFilesDir("CropedImages"),"");
        if (imageDirectory.exists()) {
            File[] listFiles = imageDirectory.listFiles();
            if (listFiles != null) {
                // Files keep the order listFiles returns them in, which is not defined as sorted.
                historyFiles.addAll(Arrays.asList(listFiles));
            }
        }

        Log.d("itemList", "" + historyFiles.size());

        GridLayoutManager historyLayoutManager = new GridLayoutManager(getApplicationContext(), 2);
        historyLayoutManager.setOrientation(GridLayoutManager.VERTICAL);
        historyRecycler.setLayoutManager(historyLayoutManager);
        historyRecycler.setItemAnimator(new DefaultItemAnimator());
        historyAdapter = new FileAdapter(getApplicationContext(), historyFiles);
        historyRecycler.setAdapter(historyAdapter);

        /* create the directory and a content URI for the frame file */
        File frameDirectory = new File(getExternalFilesDir("GeeksForGeeks"),"");
        if (!frameDirectory.exists()) {
            frameDirectory.mkdirs();
        }

        File frameFile = new File(frameDirectory, "frame.jpg");
        // The authority must match a provider declared as the package name plus ".provider";
        // openCamera and saveAndShare build their URIs with the same authority.
        frameFileUri = FileProvider.getUriForFile(this, getPackageName() + ".provider", frameFile);

    }

    /**
     * Each flag records whether its panel was opened by its own toggle button; the toggle reads it
     * to decide between opening and closing.
     */
    boolean frameListOpen = false;
    boolean stickerPanelOpen = false;
    boolean historyPanelOpen = false;

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * Persists the pending camera or gallery URI so onCreate can restore it after the activity is
     * rebuilt.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelable("cameraImageUri", cameraImageUri);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    int boxWidth = 121,boxHeight = 212;

    /**
     * Field initializers run before onCreate, so this list already exists when onCreate adds the
     * history files to it.
     */
    private List historyFiles = new ArrayList();

    /**
     * Only canvasLayout is registered with this listener; returning true consumes the gesture, so
     * the rest of its events keep arriving here.
     */
    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        if (view == canvasLayout) {
            hideAllPanels();
        }
        return true;
    }

    /**
     * Dispatches on which sidebar button was pressed; the add-photo and text buttons close every
     * panel, while each toggle closes the other two and flips its own.
     */
    @Override
    public void onClick(View view) {
        if (view == addPhotoButton) {

            stickerPanelOpen = false;
            frameListOpen = false;
            historyPanelOpen = false;

            framePanel.setVisibility(View.GONE);
            stickerPanel.setVisibility(View.GONE);
            historyPanel.setVisibility(View.GONE);

            // The dialog can't be canceled with back or an outside tap, so it goes away only
            // through the close button or after a granted camera or gallery action.
            final Dialog d = new Dialog(CropLandscapeActivity.this);
            d.requestWindowFeature(Window.FEATURE_NO_TITLE);
            d.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            d.setCancelable(false);
            d.setContentView(R.layout.dialog_custom_update);

            RelativeLayout dialogLayout = d.findViewById(R.id.canvas_container);
            // Sizes are screen fractions; on 2400x1080 the dialog is 2000x540, the top row
            // 2000x108, the close button 90x90 and the button area 2000x432 (540 minus 108).
            dialogLayout.getLayoutParams().width = screenWidth - screenWidth / 6;
            dialogLayout.getLayoutParams().height = screenHeight / 2;

            RelativeLayout root = d.findViewById(R.id.update_root);
            root.getLayoutParams().width = screenWidth - screenWidth / 6;
            root.getLayoutParams().height = screenHeight / 10;

            RelativeLayout closeBtn = d.findViewById(R.id.update_close_button);
            closeBtn.getLayoutParams().width = screenHeight / 12;
            closeBtn.getLayoutParams().height = screenHeight / 12;
            closeBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    d.dismiss();
                }
            });

            RelativeLayout btnLayout = d.findViewById(R.id.update_button_container);
            btnLayout.getLayoutParams().width = screenWidth - screenWidth / 6;
            btnLayout.getLayoutParams().height = screenHeight / 2 - screenHeight / 10;

            // The dialog is dismissed only inside the granted action, so if permissions are
            // refused it stays open and the user can try again.
            d.findViewById(R.id.btn_camera).setOnClickListener(view1 -> withPermissions(() -> {
                d.dismiss();
                openCamera();
            }));
            d.findViewById(R.id.btn_gallery).setOnClickListener(view1 -> withPermissions(() -> {
                d.dismiss();
                openGallery();
            }));
            d.show();

        } else if (view == frameToggleButton) {

            stickerPanelOpen = false;
            stickerPanel.setVisibility(View.GONE);

            historyPanelOpen = false;
            historyPanel.setVisibility(View.GONE);

            if (frameListOpen) {
                framePanel.setVisibility(View.GONE);
                frameListOpen = false;
            } else {
                framePanel.setVisibility(View.VISIBLE);
                frameListOpen = true;
            }

        } else if (view == textButton) {

            stickerPanelOpen = false;
            frameListOpen = false;
            historyPanelOpen = false;

            framePanel.setVisibility(View.GONE);
            stickerPanel.setVisibility(View.GONE);
            historyPanel.setVisibility(View.GONE);

            // Request code 11 is matched in onActivityResult, which turns the returned text into a
            // sticker.
            startActivityForResult(new Intent(CropLandscapeActivity.this, TextActivity.class), 11);

        } else if (view == stickerToggleButton) {


            frameListOpen = false;
            framePanel.setVisibility(View.GONE);

            historyPanelOpen = false;
            historyPanel.setVisibility(View.GONE);

            if (stickerPanelOpen) {
                stickerPanel.setVisibility(View.GONE);
                stickerPanelOpen = false;
            } else {
                stickerPanel.setVisibility(View.VISIBLE);
                stickerPanelOpen = true;
            }
        } else if (view == unlockButton) {

            // No ad available, so the picture is saved and shared at once instead of being held
            // back.
            if (rewardedAd == null) {
                saveAndShare();
            } else {

                // The loaded ad's own reward amount and type are passed to the confirmation
                // dialog.
                RewardItem rewardItem = rewardedAd.getRewardItem();
                int rewardAmount = rewardItem.getAmount();
                String rewardType = rewardItem.getType();

                Log.d("CropLandscapeActivity", "The rewarded interstitial ad is ready.");
                showRewardedInterstitial(rewardAmount, rewardType);

            }

        } else if (view == historyButton) {

            frameListOpen = false;
            framePanel.setVisibility(View.GONE);

            stickerPanelOpen = false;
            stickerPanel.setVisibility(View.GONE);

            if (historyPanelOpen) {
                historyPanel.setVisibility(View.GONE);
                historyPanelOpen = false;
            } else {
                // The panel opens only if the CropedImages folder held files when onCreate ran;
                // otherwise a toast is shown and the flag stays false.
                if (!historyFiles.isEmpty()) {
                    historyPanel.setVisibility(View.VISIBLE);
                    historyPanelOpen = true;
                } else {
                    Toast.makeText(this, "No History Image", Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    @Override
    public void onBackPressed() {
        finish();
    }

    /**
     * Checks the camera permission again here, because a capture started without it would not be
     * granted the camera by the system.
     */
    private void openCamera() {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA)
                != PackageManager.PERMISSION_GRANTED) {
            Toast.makeText(this, "Camera permission is required", Toast.LENGTH_SHORT).show();
            return;
        }

        // From Android 10 the photo goes to a new MediaStore entry under Pictures/MyApp and the
        // camera writes to that content URI; on older versions it goes to a file in the app's
        // Captured folder shared through FileProvider.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            ContentValues values = new ContentValues();
            values.put(MediaStore.Images.Media.DISPLAY_NAME, "IMG_" + System.currentTimeMillis() + ".jpg");
            values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
            values.put(MediaStore.Images.Media.RELATIVE_PATH,
                    Environment.DIRECTORY_PICTURES + "/MyApp");

            cameraImageUri = getContentResolver().insert(
                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        } else {
            try {
                File file = createImageFile();
                cameraImageUri = FileProvider.getUriForFile(
                        this,
                        getPackageName() + ".provider",
                        file
                );
            } catch (IOException e) {
                e.printStackTrace();
                Toast.makeText(this, "Failed to create image file", Toast.LENGTH_SHORT).show();
                return;
            }
        }

        Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, cameraImageUri);
        // Grants the camera app read and write access to the output URI so it can store the photo
        // there.
        cameraIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        startActivityForResult(cameraIntent, CAMERA_REQUEST);
    }

    /**
     * The picked image's content URI comes back in the result intent's data and is read under
     * GALLERY_REQUEST.
     */
    private void openGallery() {
        Intent pickIntent = new Intent(Intent.ACTION_PICK,
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        startActivityForResult(pickIntent, GALLERY_REQUEST);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode,
                                    Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            try {
                // Both sources are decoded to about half the screen width, so large photos are
                // subsampled before EraseActivity reads BitmapHolder.sourceBitmap.
                if (requestCode == CAMERA_REQUEST) {
                    // Null if the MediaStore insert failed or no output file was set up, in which
                    // case there is nothing to decode.
                    if (cameraImageUri == null) {
                        Toast.makeText(this, "Image capture failed or canceled", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    BitmapHolder.sourceBitmap = decodeScaledBitmap(cameraImageUri,
                            screenWidth / 2, screenWidth / 2);
                } else if (requestCode == GALLERY_REQUEST) {
                    if (data == null || data.getData() == null) {
                        Toast.makeText(this, "No image selected", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    // The picked URI replaces the camera URI in the saved field, so it also
                    // survives the activity being rebuilt.
                    cameraImageUri = data.getData();
                    BitmapHolder.sourceBitmap = decodeScaledBitmap(cameraImageUri,
                            screenWidth / 2, screenWidth / 2);
                }

                // Both sources end here with request code 10; an IOException while decoding skips
                // the launch, so EraseActivity is never shown without a fresh source bitmap.
                startActivityForResult(new Intent(getApplicationContext(), EraseActivity.class), 10);
            } catch (IOException e) {
                e.printStackTrace();
            }
        } else if (requestCode == CAMERA_REQUEST && cameraImageUri != null) {
            // A canceled capture leaves the entry made in openCamera empty, so it is removed.
            getContentResolver().delete(cameraImageUri, null, null);
        }

        // Checked whatever the result code, so a cut-out left in BitmapHolder.resultBitmap is
        // shown as the overlay whenever EraseActivity returns.
        if (requestCode == 10) {
            if (BitmapHolder.resultBitmap != null) {
                hideAllPanels();
                overlayImage.setImageBitmap(BitmapHolder.resultBitmap);
            }
        }

        // Text comes back from TextActivity in the "TADA" extra; an empty string adds nothing, and
        // the color and typeface are read from BitmapHolder.
        if (requestCode == 11) {
            if (data != null && data.getExtras() != null
                    && !data.getExtras().getString("TADA").equalsIgnoreCase("")) {

                Bitmap bitmap = createTextBitmap(data.getExtras().getString("TADA"), BitmapHolder.textColor,BitmapHolder.typeface);

                hideAllPanels();
                // Text stickers start a third of the screen width on each side, smaller than image
                // stickers.
                View view = new StickerView(getApplicationContext(), bitmap, screenWidth / 3, screenWidth / 3);
                canvasLayout.addView(view);
                view.setId(nextViewId++);
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        hideAllPanels();
                    }
                });

            }
        }
    }

    /**
     * Kept apart from 10 (EraseActivity), 11 (TextActivity) and 100 (permissions) so each result
     * goes to the right branch.
     */
    private static final int CAMERA_REQUEST    = 1;
    private static final int GALLERY_REQUEST   = 2;

    /**
     * Returns the largest power of two that still keeps both halved sides at or above the request;
     * e.g. a 4000x3000 photo with 540x540 requested: halves 2000x1500, factor 2 gives 1000x750,
     * factor 4 gives 500x375, which is below 540, so the loop stops at 4 and the decode is
     * 1000x750. An image no larger than the request gets 1.
     */
    private int calculateInSampleSize(
            BitmapFactory.Options options, int reqWidth, int reqHeight) {
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;

        if (height > reqHeight || width > reqWidth) {
            final int halfHeight = height / 2;
            final int halfWidth = width / 2;
            while (
                        (halfHeight / inSampleSize) >= reqHeight
                            && (halfWidth / inSampleSize) >= reqWidth
                    ) {
                inSampleSize *= 2;
            }
        }
        return inSampleSize;
    }


    /**
     * Holds the action waiting on the permission dialog; a second request before the answer
     * replaces it, so only the latest action can run.
     */
    private Runnable pendingPermissionAction;

    private void withPermissions(Runnable onGranted) {
        // Below Android 6 permissions are granted at install time, so the action runs at once.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            onGranted.run();
            return;
        }

        List<String> perms = new ArrayList<>();
        perms.add(Manifest.permission.CAMERA);
        // Android 13 and later use READ_MEDIA_IMAGES for picture access instead of
        // READ_EXTERNAL_STORAGE; camera and gallery both ask for the same pair.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            perms.add(Manifest.permission.READ_MEDIA_IMAGES);
        } else {
            perms.add(Manifest.permission.READ_EXTERNAL_STORAGE);
        }

        List<String> need = new ArrayList<>();
        for (String p : perms) {
            if (ContextCompat.checkSelfPermission(this, p)
                    != PackageManager.PERMISSION_GRANTED) {
                need.add(p);
            }
        }

        if (!need.isEmpty()) {
            pendingPermissionAction = onGranted;
            // Only the missing permissions are requested, under code 100, and the action is
            // deferred until onRequestPermissionsResult sees every one granted.
            requestPermissions(need.toArray(new String[0]), 100);
        } else {
            onGranted.run();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 100) {
            boolean granted = true;
            // One refusal among the returned results is enough to withhold the pending action and
            // show the denial toast.
            for (int r : grantResults) {
                if (r != PackageManager.PERMISSION_GRANTED) {
                    granted = false;
                    break;
                }
            }
            if (granted && pendingPermissionAction != null) {
                pendingPermissionAction.run();
                // Cleared after running so a later result can't replay the same action.
                pendingPermissionAction = null;
            } else {
                Toast.makeText(this, "Permissions denied", Toast.LENGTH_SHORT).show();
            }
        }
    }


    /**
     * Names the file by the current time to the second inside the app's Captured folder, creating
     * the folder if needed; the file itself is left for the camera to write.
     */
    private File createImageFile() throws IOException {
        String timeStamp =
                new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault())
                        .format(new Date());
        String name = "IMG_" + timeStamp + ".jpg";
        File dir = new File(getExternalFilesDir("Captured"),"");
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return new File(dir, name);
    }

    /**
     * Decodes in two passes: the first reads only the dimensions into options, and the second
     * decodes with the sample size from calculateInSampleSize. The stream is opened twice because
     * the first pass consumes it, and the result can be null if the data can't be decoded as an
     * image.
     */
    private Bitmap decodeScaledBitmap(Uri uri, int reqWidth, int reqHeight)
            throws IOException {
        InputStream in1 = getContentResolver().openInputStream(uri);
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeStream(in1, null, options);
        in1.close();

        options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);
        options.inJustDecodeBounds = false;

        InputStream in2 = getContentResolver().openInputStream(uri);
        Bitmap bmp = BitmapFactory.decodeStream(in2, null, options);
        in2.close();
        return bmp;
    }


    /**
     * Renders one line of text at 80 px into a bitmap sized to fit it, for use as a text sticker.
     */
    public Bitmap createTextBitmap(String text, int textColor ,Typeface mTypeface) {
        Paint paint = new Paint();

        /* SETTINGS - change as you wish */
        int textSize = 80;

        int horizontalPadding = 25;
        int verticalPadding = 15;

        int shadowColor = Color.BLACK;
        int shadowLeft = 1;
        int shadowTop = 1;
        int shadowBlur = 0;

        /* PAINTING optional shadow + text to bitmap */
        paint.setTextSize(textSize);
        paint.setColor(textColor);
        paint.setTypeface(mTypeface);

        paint.setTextAlign(Paint.Align.LEFT);
        paint.setShadowLayer(shadowBlur, shadowLeft, shadowTop, shadowColor);
        paint.setAntiAlias(true);

        // ascent is negative, so this is the distance from the top of the bitmap to the baseline
        // when the text is drawn at y = baseline.
        float baseline = -paint.ascent(); // in pixels

        // Width is the measured text plus twice the horizontal padding; since drawText starts at x
        // = 0, all 50 extra pixels end up to the right of the text.
        int imageWidth = (int) (paint.measureText(text) + (2.0f * horizontalPadding));

        // Extra space around the measured text so it isn't cropped
        int imageHeight = (int) (baseline + paint.descent() + (2.0f * verticalPadding));

        Bitmap image = Bitmap.createBitmap(imageWidth, imageHeight, Bitmap.Config.ARGB_8888);

        Canvas canvas = new Canvas(image);

        // Draws the text with optional shadow (shadow depends on paint settings)
        canvas.drawText(text, 0, baseline, paint);
        return image;
    }


    /**
     * Snapshots canvasLayout as currently drawn, writes it as a full-quality JPEG to SavedImages
     * with a millisecond-based name, and opens ShareActivity with the file's content URI.
     * hideAllPanels runs first, so the panels are hidden and hideControls has been called on every
     * StickerView before the capture.
     */
    private void saveAndShare() {
            hideAllPanels();
            canvasLayout.setDrawingCacheEnabled(true);
            // The cache bitmap belongs to the view and is released when caching is turned off, so
            // it is copied into a mutable ARGB_8888 bitmap first.
            Bitmap previewCurrentBitmap = canvasLayout.getDrawingCache(true).copy(Bitmap.Config.ARGB_8888, true);
            canvasLayout.setDrawingCacheEnabled(false);
            if (previewCurrentBitmap != null) {

                File saveDirectory = new File(getExternalFilesDir("SavedImages"), "");
                if (!saveDirectory.exists()) {
                    saveDirectory.mkdirs();
                }

                // Save Bitmap in device
                String fileName = "IMG_" + System.currentTimeMillis() + ".jpg";
                File imageFile = new File(saveDirectory, fileName);

                try (FileOutputStream fileOut = new FileOutputStream(imageFile)) {
                    previewCurrentBitmap.compress(Bitmap.CompressFormat.JPEG, 100, fileOut);
                    fileOut.flush();

                    Uri uri = FileProvider.getUriForFile(CropLandscapeActivity.this, getPackageName() + ".provider", imageFile);
                    if (uri != null) {
                        Intent shareIntent = new Intent(CropLandscapeActivity.this, ShareActivity.class);
                        // ShareActivity gets the URI as a string under "imageUri", and the
                        // read-grant flag lets it open the file through the provider.
                        shareIntent.putExtra("imageUri", uri.toString());
                        shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        startActivity(shareIntent);
                    } else {
                        Toast.makeText(CropLandscapeActivity.this, "Failed to create image URI. Please check storage permissions.", Toast.LENGTH_SHORT).show();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
    }



    /**
     * Shows the loaded ad; saving follows if the ad fails to show, or if it is dismissed after the
     * reward was earned. A dismissal without the reward only loads a fresh ad, so nothing is
     * saved.
     */
    private void showRewardedAd() {

        if (rewardedAd == null) {
            Log.d("CropLandscapeActivity", "The rewarded interstitial ad wasn't ready yet.");
            saveAndShare();
            return;
        }

        rewardedAd.setFullScreenContentCallback(new FullScreenContentCallback() {
            @Override
            public void onAdShowedFullScreenContent() {
                // Called when ad is shown.
                Log.d("CropLandscapeActivity", "onAdShowedFullScreenContent");

            }

            @Override
            public void onAdFailedToShowFullScreenContent(AdError adError) {
                // Called when ad fails to show.
                Log.d("CropLandscapeActivity", "onAdFailedToShowFullScreenContent: " + adError.getMessage());
                // Once an ad has failed to show it is dropped and the picture is saved anyway.
                rewardedAd = null;
                saveAndShare();
            }

            @Override
            public void onAdDismissedFullScreenContent() {
                // Called when ad is dismissed.

                // Set the ad reference to null so you don't show the ad a second time.
                if (rewardEarned) {
                    rewardedAd = null;
                    Log.d("CropLandscapeActivity", "onAdDismissedFullScreenContent");
                    saveAndShare();
                } else {
                    rewardedAd = null;
                    // The user closed the ad early, so a new ad is requested for the next unlock
                    // press and no save takes place.
                    loadRewardedAd();
                }
            }
        });

        rewardedAd.show(this, new OnUserEarnedRewardListener() {
            @Override
            public void onUserEarnedReward(@NonNull RewardItem rewardItem) {
                Log.d("CropLandscapeActivity", "The user earned the reward." + rewardItem);
                // Set while the ad is on screen and read by onAdDismissedFullScreenContent to
                // decide whether to save.
                rewardEarned = true;
            }
        });
    }

    /**
     * Written only by the reward listener in showRewardedAd and read when the ad is dismissed.
     */
    boolean rewardEarned;


}

/*
 * Prepares a video card template for editing, shows its sample image, and hands the prepared
 * template to an editor screen. onCreate reads the intent extras. Offline and re-edit templates
 * arrive as JSON and are parsed at once; other templates are fetched from the server, with a guest
 * login whenever there is no session token or the server answers 400. verifyFontFamily then maps
 * each text item's font onto the font catalog and downloads any missing fonts; the font callback
 * runs it again afterwards. For server-fetched templates only, every image is downloaded into
 * cacheFolder, the template's paths are rewritten to local file URIs, and the images are
 * preloaded. Success and attempt counters for each stage choose between the ready state and the
 * retry state.
 */
package com.ui.activity;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.core.database.providers.BusinessCardContentProvider;
import com.digitalvideobusinesscardmakes.R;
import com.google.android.material.snackbar.Snackbar;
import com.google.gson.Gson;
import com.ui.BusinessCardApplication;
import com.ui.view.MaxHeightLinearLayout;
import com.ui.view.MyCardView;
import com.github.clans.fab.FloatingActionButton;
import com.github.clans.fab.FloatingActionMenu;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import unnamed.AdvertiseHandler;
import unnamed.ApiConfig;
import unnamed.ServerConfig;
import unnamed.ReEditDao;
import unnamed.DbUtils;
import unnamed.GuestLoginResponse;
import unnamed.ImageStickerJson;
import unnamed.TemplateJson;
import unnamed.CatalogSyncState;
import unnamed.DataResponse;
import unnamed.StickerJson;
import unnamed.TextJson;
import unnamed.SessionManager;
import com.downloader.Error;
import com.downloader.OnDownloadListener;
import com.downloader.OnProgressListener;
import com.downloader.PRDownloader;
import com.downloader.Progress;
import com.kbeanie.multipicker.api.VideoPicker;
import com.kbeanie.multipicker.api.callbacks.VideoPickerCallback;
import com.kbeanie.multipicker.api.entity.ChosenVideo;
import unnamed.ApiError;
import unnamed.GsonRequest;
import unnamed.VolleyQueue;
import unnamed.VolleyErrorHelper;
import unnamed.FontConfigManager;
import unnamed.Font;
import unnamed.FontFamilyResponse;
import unnamed.FontFamily;
import unnamed.FontListCallback;
import unnamed.GlideImageLoader;
import unnamed.ImageLoader;
import unnamed.FileStorage;
import unnamed.ConfirmDialog4;
import unnamed.DialogCallback;
import unnamed.FontConfig;
import unnamed.ImagePickerConfig;
import unnamed.AppUtils2;
import unnamed.FileUtils2;
import unnamed.DisplayUtils2;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import com.bumptech.glide.Priority;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.target.Target;
import com.bumptech.glide.request.transition.Transition;

/**
 * The activity is passed as the listener to the shared font manager's downloadFonts, so the
 * FontListCallback methods below are how font work started by verifyFontFamily reports back.
 */
public class EditActivity extends AppCompatActivity implements View.OnClickListener, FontListCallback
{
	//region ------------------- Declaration ----------------
	private float aspectRatio = 1.0f;

	/**
	 * Each stage keeps three counters: a total, a success count, and an attempt count that rises
	 * on success and on failure. When attempts reach the total but successes do not, the retry
	 * state is shown. For example, with 4 downloads of which 3 succeed, attempts end at 4 and
	 * successes at 3, so showRetry runs.
	 */
	private int cacheTotal = 0;
	private int downloadTotal = 0;
	private int cacheCompleted = 0;
	private int downloadCompleted = 0;
	private int downloadAttempts = 0;
	private int cacheAttempts = 0;

	/**
	 * Set in onCreate to the app files directory plus the application name. Downloaded files are
	 * saved here, and updateMainJson builds local file URIs from it.
	 */
	String cacheFolder = "";
	/**
	 * Shared by the download stage and the cache stage; each clears and refills it, so the stages
	 * must not build it at the same time.
	 */
	ArrayList<String> imageUrls = new ArrayList<>();

	private FileStorage fileHelper;

	/**
	 * Replaced by the server response for fresh cards. Font resolution and updateMainJson change
	 * it in place before it is passed to the editor.
	 */
	private TemplateJson cardJson; //to collect all data for json until save
	private int editMode = 1;      //1 = Sticker & Text, 2 = pick video.
	/**
	 * -1 marks a new card. Any other value identifies a saved card; it is copied into cardId and
	 * decides the share controls, what a tap on the card does, and whether resources are
	 * downloaded.
	 */
	private int reEditId;
	/**
	 * An empty string means there is no preview. The preview and share clicks check isEmpty() on
	 * it before using it as a file path.
	 */
	private String previewVideoPath = "";

	/**
	 * Created in startImagePicker; onActivityResult creates it again if it is null, so a returned
	 * pick can still be submitted.
	 */
	private VideoPicker imagePicker;

	private boolean isReady = false;
	/**
	 * Set in showReady from the template's width and height and passed to the full-screen preview.
	 * It holds 0 until showReady has run.
	 */
	private int orientation;

	//region Layouts
	private LinearLayout retryLayout;
	private LinearLayout editButton;
	private ProgressBar progressBar;
	private View disableView;
	private TextView proLabel;
	private TextView textShareButton;
	private ImageView closeButton;

	private ImageView frontCardImage; //shows the sample image
	private ImageView playVideoIcon;
	private MyCardView frontCardView;
	//endregion

	//region Intent Vars
	private ReEditDao cardStore;
	private DbUtils databaseHelper;

	private Gson gson;
	private int jsonId;
	private int isOffline;
	private int cardId;
	private String jsonObj;
	private String sampleImagePath;
	/**
	 * Taken from the intent with a default of 0; onCreate uses their ratio to size the card view.
	 */
	private float sampleWidth;
	private float sampleHeight;
	private MaxHeightLinearLayout clickView;
	private FrameLayout bannerAdContainer;
	private FloatingActionMenu shareMenu;
	private boolean fromNotification = false;
	private RelativeLayout previewFailedLayout;
	private ImageView previewFailedIcon;
	private TextView previewFailedText;
	private RelativeLayout previewNotGenerateLayout;
	//endregion
	private ImageLoader imageLoader;
	private  AdvertiseHandler advertiseHandler;

	//endregion

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		// These helpers are created before setContentView. cacheFolder depends on fileHelper, so
		// the helper has to exist first.
		cardStore = new ReEditDao(this);
		databaseHelper = new DbUtils(this);

		imageLoader = new GlideImageLoader(getApplicationContext());
		advertiseHandler = new AdvertiseHandler(this);
		fileHelper = new FileStorage(getApplicationContext());
		gson = new Gson();
		cacheFolder = fileHelper.getFilesDirPath() + "/" + BusinessCardApplication.appName;

		setContentView(R.layout.activity_aspect_edit_card);

		//region Layout Assignment
		disableView = findViewById(R.id.layDisableView);
		editButton = findViewById(R.id.btnEdit);
		proLabel = findViewById(R.id.proLabel);
		closeButton = findViewById(R.id.btnClose);
		progressBar = findViewById(R.id.progressBar);

		frontCardImage = findViewById(R.id.frontCard);
		frontCardView = findViewById(R.id.layoutFHostFront);
		playVideoIcon = findViewById(R.id.icPlayVideo);
		retryLayout = findViewById(R.id.btnReTry);
		textShareButton = findViewById(R.id.btnTextShare);
		bannerAdContainer = findViewById(R.id.bannerAdView);
		clickView = findViewById(R.id.clickView);
		previewFailedLayout = findViewById(R.id.imgPreviewFailed);
		previewNotGenerateLayout = findViewById(R.id.layPreviewNotGenerate);
		previewFailedIcon = findViewById(R.id.ic_preview_failed);
		previewFailedText = findViewById(R.id.txt_preview_failed);

		//fb & insta share
		shareMenu = findViewById(R.id.btnFabShare);
		FloatingActionButton fbBtn, instaBtn, wpBtn, shareBtn;
		fbBtn = findViewById(R.id.btnFB);
		wpBtn = findViewById(R.id.btnWP);
		instaBtn = findViewById(R.id.btnInsta);
		shareBtn = findViewById(R.id.btnShare);
		//endregion

		Intent intent = getIntent();
		if (intent != null)
		{
			Gson gs = new Gson();
			jsonObj = intent.getStringExtra("json_obj");
			aspectRatio = intent.getFloatExtra("aspec_ratio", 1.0f);
			jsonId = intent.getIntExtra("json_id", 0);
			isOffline = intent.getIntExtra("is_offline", 0);
			sampleImagePath = intent.getStringExtra("sample_img");
			sampleWidth = intent.getFloatExtra("sample_width", 0);
			sampleHeight = intent.getFloatExtra("sample_height", 0);
			// A missing extra means a new card. cardId keeps the same id so verifyFontFamily can
			// write the resolved JSON back to the saved row.
			reEditId = intent.getIntExtra("re_edit_id", -1);
			cardId = reEditId;
			fromNotification = intent.getBooleanExtra("notification_id", false);
			Log.i("EditActivity", "onCreate: =" + fromNotification);
			Log.e("EditActivity", "is_offline : " + isOffline);
			Log.e("EditActivity", "json_id : " + jsonId);
			Log.e("EditActivity", "jsonListObj : " + jsonObj);
			Log.e("EditActivity", "sample_img : " + sampleImagePath);
			Log.e("EditActivity", "sample_width : " + sampleWidth);
			Log.e("EditActivity", "sample_height : " + sampleHeight);


			Log.e("EditActivity", "sample_width : " + sampleWidth);
			Log.e("EditActivity", "sample_height : " + sampleHeight);

			//initialise layout height here
			clickView.setMaxHeightDp(DisplayUtils2.getScreenHeight(this), this);
			frontCardView.setAspectRatio(sampleWidth / sampleHeight, sampleWidth, sampleHeight);

			// The share controls appear only when a saved card is being re-edited; open(true)
			// expands the floating menu right away.
			if (reEditId == -1)
			{
				shareMenu.setVisibility(View.GONE);
				textShareButton.setVisibility(View.GONE);
			}
			else
			{
				shareMenu.setVisibility(View.VISIBLE);
				textShareButton.setVisibility(View.VISIBLE);
				shareMenu.open(true);
			}

			// Offline and re-edit templates are parsed from the passed JSON in the same way. For a
			// fresh online card cardJson stays null here and loadCard fetches it instead. A failed
			// parse that returns null also leaves it null, and loadCard then only logs.
			if (isOffline == 1)
			{
				TemplateJson tj = gs.fromJson(jsonObj, TemplateJson.class);
				if (tj != null)
				{
					cardJson = tj;
					Log.i("EditActivity", "Offline Json : " + tj.toString());
				}
			}
			else if (reEditId != -1)
			{
				TemplateJson tj = gs.fromJson(jsonObj, TemplateJson.class);
				if (tj != null)
				{
					cardJson = tj;
					Log.i("EditActivity", "Offline Json : " + tj.toString());
				}
			}

			// The sample image loads on its own track, alongside template preparation, whether or
			// not a template was parsed.
			loadSampleImage(sampleImagePath);
		}

		// The banner is loaded only without the ad-free purchase; onResume hides it if the
		// purchase happens later.
		if (!SessionManager.getInstance().isAdFreePurchased())
		{
			loadBannerAd();
		}

		// loadCard may only queue an asynchronous Volley request, so for fresh online cards
		// cardJson is still null when the checks below run. The preview-failed layout and
		// previewVideoPath are therefore set only from templates passed in through the intent.
		loadCard();
		if (cardJson != null)
		{
			// getPreviewOriginal returns a Boolean object, so it is null-checked before comparing,
			// to avoid unboxing null. Only an explicit false shows the failure layout.
			if (cardJson.getPreviewOriginal() != null && cardJson.getPreviewOriginal() == false)
			{
				previewFailedLayout.setVisibility(View.VISIBLE);
			}
			else
			{
				previewFailedLayout.setVisibility(View.GONE);
			}
		}
		// The template's sample field becomes the path used by the share and full-screen preview
		// actions; it falls back to an empty string when missing or blank.
		previewVideoPath = cardJson != null && cardJson.getSampleImg() != null && cardJson.getSampleImg().length() > 0 ? cardJson.getSampleImg() : "";
		//registering events
		editButton.setOnClickListener(this);
		closeButton.setOnClickListener(this);
		retryLayout.setOnClickListener(this);
		frontCardImage.setOnClickListener(this);

		instaBtn.setOnClickListener(this);
		wpBtn.setOnClickListener(this);
		fbBtn.setOnClickListener(this);
		shareBtn.setOnClickListener(this);

		textShareButton.setOnClickListener(this);
	}

	//region ------------------- Overrided Methods ------------------
	//region Intiailzing Data

	private void loadCard()
	{
		// The offline and re-edit branches behave the same: with a parsed template they go
		// straight to font verification, and without one they only log. All other cards are
		// fetched by jsonId. The retry button calls this again, so a retry starts over from the
		// first step for the current mode.
		if (isOfflineMode())
		{
			if (cardJson != null)
			{
				showLoading();
				verifyFontFamily(); //all fonts available in database or already cached then will set corresponding file path
			}
			else
			{
				Log.e("EditActivity", "mJsonListObj getting null.");
			}
		}
		else if (isReEditing())
		{
			if (cardJson != null)
			{
				showLoading();
				verifyFontFamily(); //all fonts available in database or already cached then will set corresponding file path
			}
			else
			{
				Log.e("EditActivity", "mJsonListObj getting null.");
			}
		}
		else
		{
			showLoading();
			loadCardFromServer(jsonId);
		}
	}

	private void loadBannerAd()
	{
		if (advertiseHandler != null)
		{
			Log.i("EditActivity", "onViewCreated: advertiseHandler ");

			// The banner goes into bannerAdContainer; the string resource holds the ad unit name
			// passed to the handler.
			advertiseHandler.loadBannerAd(bannerAdContainer, this, getString(R.string.banner_ad1), true, false, null);
		}
	}

	private void hideBannerAd()
	{
		if (bannerAdContainer != null)
		{
			// Called from onResume once the ad-free purchase is present; it only hides the
			// container and does not release the loaded ad.
			bannerAdContainer.setVisibility(View.GONE);
		}
	}

	private boolean isOfflineMode()
	{
		// Offline is checked before re-edit in loadCard, but both lead to the same path.
		return isOffline == 1;
	}

	private boolean isReEditing()
	{
		return reEditId != -1;
	}
	//endregion

	//----region Methods for releasing Resources --------
	private void releaseViews()
	{
		// Runs from onDestroy. It detaches click listeners and drops view references; the UI-state
		// methods null-check these fields, so callbacks that arrive after destroy fall through
		// without touching views.
		if (frontCardImage != null)
		{
			frontCardImage = null;
		}
		if (closeButton != null)
		{
			closeButton.setOnClickListener(null);
			closeButton = null;
		}
		if (frontCardView != null)
		{
			frontCardView = null;
		}
		if (retryLayout != null)
		{
			retryLayout.setOnClickListener(null);
			retryLayout = null;
		}
		if (textShareButton != null)
		{
			textShareButton.setOnClickListener(null);
			textShareButton = null;
		}

		if (editButton != null)
		{
			editButton.setOnClickListener(null);
			editButton = null;
		}
		if (disableView != null)
		{
			disableView = null;
		}
		if (progressBar != null)
		{
			progressBar = null;
		}

		if (previewFailedIcon != null)
		{
			previewFailedIcon = null;
		}
		if (previewNotGenerateLayout != null)
		{
			previewNotGenerateLayout = null;
		}
		if (previewFailedLayout != null)
		{
			previewFailedLayout = null;
		}
		if (previewFailedText != null)
		{
			previewFailedText = null;
		}
	}

	private void releaseResources()
	{
		if (advertiseHandler != null)
		{
			advertiseHandler = null;
		}

		if (imageLoader != null)
		{
			imageLoader = null;
		}

		if (gson != null)
		{
			gson = null;
		}
		if (fileHelper != null)
		{
			fileHelper = null;
		}
		// The font manager is a shared singleton that this screen gave its download listener to,
		// so it is reset when the screen is destroyed.
		FontConfigManager.getInstance().reset();
		if (jsonObj != null)
		{
			jsonObj = null;
		}
		if (previewVideoPath != null)
		{
			previewVideoPath = null;
		}
		if (cardJson != null)
		{
			cardJson = null;
		}

		if (jsonObj != null)
		{
			jsonObj = null;
		}

		if (cacheFolder != null)
		{
			cacheFolder = null;
		}
		// Nulled after clearing; downloadAllResources and cacheAllImages skip their work when the
		// list is null.
		if (imageUrls != null)
		{
			imageUrls.clear();
			imageUrls = null;
		}
	}
	//endregion

	private void showLoading()
	{
		Log.i("EditActivity", "startLiveConnection: ");
		// Views are null-checked because releaseViews may already have cleared them. The edit
		// button is disabled so editing cannot start on a half-prepared template.
		if (isActivityAlive())
		{
			if (progressBar != null && disableView != null && retryLayout != null && editButton != null)
			{
				progressBar.setVisibility(View.VISIBLE);
				disableView.setVisibility(View.VISIBLE);
				retryLayout.setVisibility(View.GONE);
				editButton.setEnabled(false);
			}
		}
	}

	private void showReady()
	{
		Log.i("EditActivity", "readyForEditing: ");
		if (isActivityAlive())
		{
			if (progressBar != null && disableView != null && retryLayout != null && editButton != null && frontCardImage != null)
			{
				// A card whose width does not exceed its height gets ApiConfig.defaultLayoutType,
				// and any other card gets the second constant. For example, 1080 by 1920 gives
				// -840, which is at most 0, so it takes the first constant.
				orientation = cardJson.getWidth() - cardJson.getHeight() <= 0.0f ? ApiConfig.defaultLayoutType : ApiConfig.defaultSortOrder;

				progressBar.setVisibility(View.GONE);
				disableView.setVisibility(View.GONE);
				retryLayout.setVisibility(View.GONE);
				editButton.setEnabled(true);
				frontCardImage.setEnabled(true);
				// Only re-edited cards show the play overlay, which matches onClick, where only
				// they open the preview.
				if (isReEditing())
				{
					playVideoIcon.setVisibility(View.VISIBLE);
				}
				else
				{
					playVideoIcon.setVisibility(View.GONE);
				}
			}
		}
	}

	private void showRetry()
	{
		Log.i("EditActivity", "showRetry: ");
		if (isActivityAlive())
		{
			// The disable overlay stays visible so the card cannot be used, while the retry layout
			// is offered on top.
			if (progressBar != null && disableView != null && retryLayout != null && editButton != null && frontCardImage != null)
			{
				progressBar.setVisibility(View.GONE);
				playVideoIcon.setVisibility(View.GONE);
				disableView.setVisibility(View.VISIBLE);
				retryLayout.setVisibility(View.VISIBLE);
				editButton.setEnabled(false);
				frontCardImage.setEnabled(false);
			}
		}
	}

	private void showAlert(String title, String desc)
	{
		try
		{
			// The callback does nothing, so the dialog is informational only. It is shown only
			// while the activity is alive, and any exception is swallowed so a failing dialog
			// cannot crash the screen.
			ConfirmDialog4 dialog = ConfirmDialog4.newInstance(title, desc, "Ok");
			dialog.setCallback(new DialogCallback()
			{
				@Override
				public void onAction(DialogInterface dialog, int action, Object extra)
				{

				}
			});

			if (AppUtils2.isContextAlive(EditActivity.this))
			{
				ConfirmDialog4.showDialog(dialog, this);
			}
		}
		catch (Throwable t)
		{
			t.printStackTrace();
		}
	}

	@Override
	public void onClick(View view)
	{
		switch (view.getId())
		{
			case R.id.btnClose:
				finish();
				break;

			// Restarts preparation through loadCard, which repeats the whole chain from the first
			// step for the current mode.
			case R.id.btnReTry:
				showLoading();
				loadCard();
				break;

			// The button is disabled for one second to absorb double taps. The delayed task checks
			// that the activity is alive and the button still exists, because launchEditor calls
			// finish() and releaseViews may have nulled the field.
			case R.id.btnEdit:
				customiseCard(cardJson);
				editButton.setEnabled(false);
				new Handler().postDelayed(new Runnable()
				{
					@Override
					public void run()
					{
						if (isActivityAlive() && editButton != null)
						{
							editButton.setEnabled(true);
						}
					}
				}, 1000);
				break;
			case R.id.frontCard:
				// For a new card a tap only re-enables the image. For a saved card it opens the
				// full-screen preview, or explains that no preview exists.
				if (reEditId == -1)
				{
					frontCardImage.setEnabled(true);
				}
				else
				{
					if (previewVideoPath.isEmpty())
					{
						showAlert("Preview unavailable!", "Video preview was not generated so you can't preview it.\nPlease save again to generate a new preview.");
					}
					else
					{
						Log.e("EditActivity", "Goto Preview Screen !");
						openFullScreenPreview();
					}
				}
				break;
			// Each targeted share button passes the preview as a file URI together with a fixed
			// app package; btnShare and btnTextShare pass an empty package for a general share.
			// All share buttons require a non-empty previewVideoPath.
			case R.id.btnFB:
				if (!previewVideoPath.isEmpty())
				{
					AppUtils2.shareMedia(this, FileUtils2.toFileUriString(previewVideoPath), "com.facebook.katana");
				}
				else
				{
					showAlert("Share unavailable!", "Video preview was not generated so you can't share it.\nPlease save again to generate a new preview.");
				}
				break;
			case R.id.btnInsta:
				if (!previewVideoPath.isEmpty())
				{
					AppUtils2.shareMedia(this, FileUtils2.toFileUriString(previewVideoPath), "com.instagram.android");
				}
				else
				{
					showAlert("Share unavailable!", "Video preview was not generated so you can't share it.\nPlease save again to generate a new preview.");
				}
				break;
			case R.id.btnWP:
				if (!previewVideoPath.isEmpty())
				{
					AppUtils2.shareMedia(this, FileUtils2.toFileUriString(previewVideoPath), "com.whatsapp");
				}
				else
				{
					showAlert("Share unavailable!", "Video preview was not generated so you can't share it.\nPlease save again to generate a new preview.");
				}
				break;
			case R.id.btnShare:
				Log.i("EditActivity", "onClick:btnTextShare ");
				if (!previewVideoPath.isEmpty())
				{
					AppUtils2.shareMedia(this, FileUtils2.toFileUriString(previewVideoPath), "");
				}
				else
				{
					showAlert("Share unavailable!", "Video preview was not generated so you can't share it.\nPlease save again to generate a new preview.");
				}
				break;

			case R.id.btnTextShare:
				Log.i("EditActivity", "onClick:btnTextShare ");
				if (!previewVideoPath.isEmpty())
				{
					AppUtils2.shareMedia(this, FileUtils2.toFileUriString(previewVideoPath), "");
				}
				else
				{
					showAlert("Share unavailable!", "Video preview was not generated so you can't share it.\nPlease save again to generate a new preview.");
				}
				break;

			default:
				break;
		}
	}

	private void loadSampleImage(String sampleImage)
	{
		// A null or empty path shows the "preview not generated" views; otherwise those views are
		// hidden and the image loads through the image loader.
		if (sampleImage != null && !sampleImage.equals(""))
		{
			previewNotGenerateLayout.setVisibility(View.GONE);
			previewFailedIcon.setVisibility(View.GONE);
			previewFailedText.setVisibility(View.GONE);
			imageLoader.loadInto(frontCardImage, sampleImage, new RequestListener<Drawable>()
			{
				@Override
				public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource)
				{

					// For a new card a failed load keeps the failure views hidden, since the log
					// treats it as a slow network; for a re-edited card the failure views are
					// shown. Returning false lets Glide continue its normal failure handling on
					// the target.
					if (isActivityAlive())
					{
						if (!isReEditing())
						{
							Log.i("EditActivity", "onLoadFailed: Internet is slow ...");
							previewNotGenerateLayout.setVisibility(View.GONE);
							previewFailedIcon.setVisibility(View.GONE);
							previewFailedText.setVisibility(View.GONE);
						}
						else
						{
							previewNotGenerateLayout.setVisibility(View.VISIBLE);
							previewFailedIcon.setVisibility(View.VISIBLE);
							previewFailedText.setVisibility(View.VISIBLE);
						}
					}
					return false;
				}

				@Override
				public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource)
				{
					return false;
				}
			});
		}
		else
		{
			previewNotGenerateLayout.setVisibility(View.VISIBLE);
			previewFailedIcon.setVisibility(View.VISIBLE);
			previewFailedText.setVisibility(View.VISIBLE);
			Log.e("EditActivity", "Sample Url Getting null or empty");
		}
	}

	/**
	 * @param tj Checking current sticker count , loading
	 */

	private void customiseCard(TemplateJson tj)
	{
		// Counts the non-null image stickers. The gallery or video picker route through
		// startEditByMode is taken only for a new card with at least one image sticker, so the
		// user can fill those slots. Every other template goes straight to the editor with no
		// selected video. Nothing happens when the template or its sticker list is null.
		int image = 0;

		if (tj != null && tj.getImageStickerJson() != null)
		{
			Log.i("EditActivity", "Image sticker: " + tj.getImageStickerJson());
			for (ImageStickerJson sjson : tj.getImageStickerJson())
			{
				if (sjson != null)
				{
					image++;
				}
			}

			if (image > 0 && tj.getImageStickerJson() != null && tj.getImageStickerJson().size() > 0 && reEditId == -1)
			{
				Log.e("EditActivity", "------------- initObGalleryLib() -------------- ");
				cardJson = tj;
				startEditByMode();
			}
			else
			{
				Log.e("EditActivity", "------------- customiseCard() -------------- ");
				launchEditor(tj, null);
			}
		}
	}

	/**
	 * @param card Fetch resource urls from json
	 */
	private void downloadAllResources(TemplateJson card)
	{
		// Resets the download counters and rebuilds the URL list. The background is prefixed with
		// the video bucket and the other images with the image bucket. Spaces become %20, and
		// downloadFile turns them back into spaces for the saved file name. For example, "a b.png"
		// is fetched as prefix plus "a%20b.png" and stored as "a b.png", which is the raw name
		// updateMainJson later joins to cacheFolder.
		if (imageUrls != null)
		{
			imageUrls.clear();
			downloadTotal = 0;
			downloadAttempts = 0;
			cacheAttempts = 0;
			downloadCompleted = 0;
			if (card != null)
			{

				//add background image url
				if (card.getBackgroundJson() != null && card.getBackgroundJson().getBackgroundImage() != null && !card.getBackgroundJson().getBackgroundImage().equals(""))
				{
					String bImageUrl = ServerConfig.videoBucketName + card.getBackgroundJson().getBackgroundImage();
					bImageUrl = bImageUrl.replace(" ", "%20");
					imageUrls.add(bImageUrl);
				}
				//add image sticker
				if (card.getImageStickerJson() != null)
				{
					for (ImageStickerJson subJson : card.getImageStickerJson())
					{
						String imageStickerUrl = ServerConfig.imageBucketName + subJson.getImageStickerImage();
						imageStickerUrl = imageStickerUrl.replace(" ", "%20");
						imageUrls.add(imageStickerUrl);
					}
				}
				//add sticker
				if (card.getStickerJson() != null)
				{
					for (StickerJson sjs : card.getStickerJson())
					{
						if (!sjs.getStickerImage().equals(""))
						{
							String stickerUrl = ServerConfig.imageBucketName + sjs.getStickerImage();
							stickerUrl = stickerUrl.replace(" ", "%20");
							imageUrls.add(stickerUrl);
						}
					}
				}
				//add frame image url
				if (card.getFrameJson() != null && card.getFrameJson().getFrameImage() != null && !card.getFrameJson().getFrameImage().equals(""))
				{
					String frameImageUrl = ServerConfig.imageBucketName + card.getFrameJson().getFrameImage();
					frameImageUrl = frameImageUrl.replace(" ", "%20");
					imageUrls.add(frameImageUrl);
				}
				if (card.getSampleImg() != null && card.getSampleImg() != null && !card.getSampleImg().equals(""))
				{
					String sampleImage = ServerConfig.imageBucketName + card.getSampleImg();
					sampleImage = sampleImage.replace(" ", "%20");
					imageUrls.add(sampleImage);
				}
			}

			// The total must be set before any download starts, because downloadFile reports files
			// that already exist synchronously and the counter compares against this total.
			downloadTotal = imageUrls.size();
			Log.i("EditActivity", "Total Download Cache Image : " + downloadTotal);
			// The loop walks a copy. A synchronous completion for an existing file can finish the
			// stage inside the loop, and updateMainJson then calls cacheAllImages, which clears
			// and refills imageUrls; iterating the live list would then throw
			// ConcurrentModificationException.
			for (String imagePath : new ArrayList<>(imageUrls))
			{ //start downloading
				downloadFile(imagePath);
			}
		}
	}

	/**
	 * @param card Fetch resource urls from json
	 */
	private void cacheAllImages(TemplateJson card)
	{
		// Runs after updateMainJson, so every entry is already a local file URI and not a server
		// URL. There is no separate background entry, but updateMainJson may have copied the
		// background's URI into the sample field, so the background can still be preloaded through
		// that field.
		if (imageUrls != null)
		{
			imageUrls.clear();
			cacheTotal = 0;
			downloadAttempts = 0;
			cacheAttempts = 0;
			cacheCompleted = 0;
			if (card != null)
			{
				//add image sticker
				if (card.getImageStickerJson() != null)
				{
					for (ImageStickerJson subJson : card.getImageStickerJson())
					{
						imageUrls.add(subJson.getImageStickerImage());
					}
				}
				//add sticker
				if (card.getStickerJson() != null)
				{
					for (StickerJson sjs : card.getStickerJson())
					{
						if (!sjs.getStickerImage().equals(""))
						{
							imageUrls.add(sjs.getStickerImage());
						}
					}
				}
				//add frame image url
				if (card.getFrameJson() != null && card.getFrameJson().getFrameImage() != null && !card.getFrameJson().getFrameImage().equals(""))
				{
					imageUrls.add(card.getFrameJson().getFrameImage());
				}
				if (card.getSampleImg() != null && card.getSampleImg() != null && !card.getSampleImg().equals(""))
				{
					imageUrls.add(card.getSampleImg());
				}
			}

			// The total is fixed before any preload starts, so updateCacheCounter compares against
			// the full count.
			cacheTotal = imageUrls.size();
			Log.i("EditActivity", "Total Cache Image : " + cacheTotal);
			for (String image : imageUrls)
			{ //start caching
				cacheImage(image);
			}
		}
	}

	private void downloadFile(String fileUrl)
	{
		if (fileHelper != null)
		{
			// The local name is the file name from the URL with %20 decoded back to spaces,
			// matching the raw names kept in the template.
			String fileName = AppUtils2.getFileName(fileUrl).replace("%20", " ");

			// The cache directory is created on every call, and the result is only logged.
			boolean isCreate = fileHelper.createDirectory(cacheFolder);
			boolean isExist = fileHelper.doesPathExist(cacheFolder + "/" + fileName);

			Log.e("EditActivity", "Image Cache Folder Path  : " + cacheFolder + " IS CREATE : " + isCreate);
			Log.e("EditActivity", "Image URL : " + fileUrl);
			Log.e("EditActivity", "Image File Name : " + fileName);
			Log.e("EditActivity", "Saved File Exist ? " + isExist);

			// A file already on disk skips the network and counts as a success immediately, on the
			// calling thread.
			if (!isExist)
			{
				PRDownloader.download(fileUrl, cacheFolder, fileName)
						.build()
						.setOnProgressListener(new OnProgressListener()
						{
							@Override
							public void onProgress(Progress progress)
							{
								Log.e("EditActivity", " PRDownloader onProgress " + progress);
							}
						})
						.start(new OnDownloadListener()
						{


							@Override
							public void onDownloadComplete()
							{
								// Both download callbacks check that the activity is alive, so
								// counters do not change after destroy. A failure counts as an
								// attempt, and the connection and server error types are only
								// logged.
								if (isActivityAlive())
								{
									Log.i("EditActivity", "Image saved at:" + FileUtils2.toFileUriString(cacheFolder + "/" + fileName));
									Log.e("EditActivity", "Saved File Exist ? " + fileHelper.doesPathExist(cacheFolder + "/" + fileName));
									updateDownloadCounter(true);
								}
							}

							@Override
							public void onError(Error error)
							{
								if (isActivityAlive())
								{
									updateDownloadCounter(false);
									if (error.isConnectionError())
									{
										Log.e("EditActivity", "No internet connection");

									}
									else if (error.isServerError())
									{
										Log.e("EditActivity", "We are unable to connect with server. Please try again !");
									}
								}
							}
						});
			}
			else
			{
				Log.e("EditActivity", " Image Already Exist " + FileUtils2.toFileUriString(cacheFolder + "/" + fileName));
				updateDownloadCounter(true);
			}

		}
	}

	private boolean isActivityAlive()
	{
		return AppUtils2.isContextAlive(this);
	}


	private void updateDownloadCounter(boolean isSuccess)
	{
		Log.e("EditActivity", "updateDownloadCounter: ");
		// Only successes raise downloadCompleted; every call raises downloadAttempts. For example,
		// with a total of 3 and results success, fail, success, the final state is 2 successes and
		// 3 attempts, so retry is shown. With three successes, updateMainJson runs on the third
		// and the retry check fails because successes equal the total.
		if (isSuccess)
		{
			downloadCompleted++;
			if (downloadTotal == downloadCompleted)
			{
				Log.i("EditActivity", "Resource Downloading Completed.");
				updateMainJson();
			}
		}
		downloadAttempts++;
		if (downloadAttempts == downloadTotal && downloadTotal != downloadCompleted)
		{
			showRetry();
		}
	}


	/**
	 * Made all image path pointing to cache folder to make them faster loading
	 */
	private void updateMainJson()
	{
		// Rewrites each non-empty resource name in the template to a file URI under cacheFolder.
		// The template keeps raw names without the bucket prefixes, so the same name that
		// downloadFile saved is joined directly.
		if (cardJson != null)
		{
			//background image
			if (cardJson.getBackgroundJson() != null && cardJson.getBackgroundJson().getBackgroundImage() != null && !cardJson.getBackgroundJson().getBackgroundImage().equals(""))
			{
				String fileName = cardJson.getBackgroundJson().getBackgroundImage();
				cardJson.getBackgroundJson().setBackgroundImage(FileUtils2.toFileUriString(cacheFolder + "/" + fileName));
			}
			//image sticker
			if (cardJson.getImageStickerJson() != null)
			{
				for (ImageStickerJson subJson : cardJson.getImageStickerJson())
				{
					if (subJson.getImageStickerImage() != null && !subJson.getImageStickerImage().equals(""))
					{
						String fileName = subJson.getImageStickerImage();
						subJson.setImageStickerImage(FileUtils2.toFileUriString(cacheFolder + "/" + fileName));
					}
				}
			}
			//sticker
			if (cardJson.getStickerJson() != null)
			{
				for (StickerJson sjs : cardJson.getStickerJson())
				{
					if (sjs.getStickerImage() != null && !sjs.getStickerImage().equals(""))
					{
						String fileName = sjs.getStickerImage();
						sjs.setStickerImage(FileUtils2.toFileUriString(cacheFolder + "/" + fileName));
					}
				}
			}
			//frame image
			if (cardJson.getFrameJson() != null && cardJson.getFrameJson().getFrameImage() != null && !cardJson.getFrameJson().getFrameImage().equals(""))
			{
				String fileName = cardJson.getFrameJson().getFrameImage();
				cardJson.getFrameJson().setFrameImage(FileUtils2.toFileUriString(cacheFolder + "/" + fileName));
			}
			if (cardJson.getSampleImg() != null && !cardJson.getSampleImg().equals(""))
			{

				Log.i("EditActivity", "updateMainJson: Sample Image 1 : " + cardJson.getSampleImg());
				String fileName = cardJson.getSampleImg();
				cardJson.setSampleImg(FileUtils2.toFileUriString(cacheFolder + "/" + fileName));
				Log.i("EditActivity", "updateMainJson: Sample Image 2 : " + cardJson.getSampleImg());
			}

			// This runs after the sample rewrite, so when a background exists the sample field
			// ends up holding the background's local URI instead of the sample's.
			if (cardJson.getBackgroundJson() != null && cardJson.getBackgroundJson().getBackgroundImage() != null && !cardJson.getBackgroundJson().getBackgroundImage().equals("") && cardJson.getSampleImg() != null)
			{
				String imgUrl = cardJson.getBackgroundJson().getBackgroundImage();
				cardJson.setSampleImg(imgUrl);
			}
			// The names are local files now, no longer relative to the server.
			cardJson.setIsOffline(1);

			// The template is marked offline because its paths now point to local files. The
			// preload stage starts from the rewritten template.
			cacheAllImages(cardJson);
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
	{
		// For request code 123, both storage permissions start out as granted in the map, so a
		// permission missing from the result arrays counts as granted; the actual results then
		// overwrite those entries.
		switch (requestCode)
		{
			case 123:
				Map<String, Integer> perms = new HashMap<>();
				// Initialize the map with both permissions
				perms.put(Manifest.permission.READ_EXTERNAL_STORAGE, PackageManager.PERMISSION_GRANTED);
				perms.put(Manifest.permission.WRITE_EXTERNAL_STORAGE, PackageManager.PERMISSION_GRANTED);

				Log.e("EditActivity", "total permission: " + permissions.length);
				// Fill with actual results from user
				for (int i = 0; i < permissions.length; i++)
				{
					perms.put(permissions[i], grantResults[i]);
				}
				// Check for storage read and write permissions
				if (perms.get(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED &&
						perms.get(Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED)
				{
					// All Permissions Granted
					Log.i("EditActivity", "Permission Granted");
					// After a 100 ms delay the edit flow runs again through customiseCard.
					new Handler().postDelayed(new Runnable()
					{
						@Override
						public void run()
						{
							customiseCard(cardJson);
						}
					}, 100);
				}
				else
				{
					Toast.makeText(getApplicationContext(), R.string.err_permission_denied, Toast.LENGTH_SHORT).show();
				}
				break;
			default:
				super.onRequestPermissionsResult(requestCode, permissions, grantResults);
				break;
		}
	}

	private void startEditByMode()
	{
		// Values other than 1 and 2 do nothing.
		switch (editMode)
		{
			case 1:
				initEditor(ApiConfig.maxRetryCount, cardJson);
				break;
			case 2:
				startImagePicker();
				break;
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode)
		{
			// 223 is the request code initEditor gives the gallery. The gallery returns the
			// updated template, serialized under "bg_image_res", and that template goes straight
			// to the editor.
			case 223: //continue for adding sticker
				if (resultCode == Activity.RESULT_OK && data != null && data.hasExtra("bg_image_res"))
				{
					Log.e("EditActivity", "------------- customiseCard() -------------- ");
					launchEditor((TemplateJson) data.getSerializableExtra("bg_image_res"), null);
				}
				break;
			case 5333: //video chosen from gallery
				if (resultCode == Activity.RESULT_OK)
				{
					if (imagePicker == null)
					{
						imagePicker = new VideoPicker(this);
						imagePicker.setVideoPickerCallback(imagesChosenListener);
					}
					imagePicker.submit(data);
				}
				break;
		}
	}

	/**
	 * @param imageUrl Caching requested image
	 */
	private void cacheImage(String imageUrl)
	{
		// The loader is created again if releaseResources has cleared it. Failures are reported
		// through the listener and successes through the SimpleTarget. The listener's
		// onResourceReady returns false, so the resource still reaches the target, which counts
		// the success.
		Log.e("EditActivity", "CacheImage() ");
		if (imageLoader == null)
		{
			imageLoader = new GlideImageLoader(this);
		}

		imageLoader.preload(imageUrl, new RequestListener<Drawable>()
		{
			@Override
			public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource)
			{
				Log.i("EditActivity", "onLoadFailed: ");

				if (isActivityAlive())
				{
					updateCacheCounter(false);
				}
				return false;
			}

			@Override
			public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource)
			{
				return false;
			}

		}, new SimpleTarget<Drawable>()
		{
			@Override
			public void onResourceReady(Drawable resource, Transition<? super Drawable> transition)
			{
				Log.i("EditActivity", "onResourceReady: 1");

				Log.i("EditActivity", "Cache Image Successfully.");
				if (isActivityAlive())
				{
					updateCacheCounter(true);
				}
			}
		}, false, Priority.IMMEDIATE);
	}

	private void updateCacheCounter(boolean isSuccess)
	{
		Log.e("EditActivity", "updateCacheCounter: ");
		// Same counting scheme as the download stage. When every preload succeeds the screen turns
		// ready; if any fail once all attempts are in, the retry state is shown.
		if (isSuccess)
		{
			cacheCompleted++;
			if (cacheTotal == cacheCompleted) //all image cached, go for editing
			{
				Log.i("EditActivity", "Cache Image Completed.");
				showReady();
			}
		}
		cacheAttempts++;
		if (cacheAttempts == cacheTotal && cacheTotal != cacheCompleted)
		{
			showRetry();
		}
	}

	@Override
	public void onResume()
	{
		super.onResume();
		// Hides the banner when the ad-free purchase exists on return to this screen, including a
		// purchase made after onCreate loaded it.
		if (SessionManager.getInstance().isAdFreePurchased())
		{
			hideBannerAd();
		}
	}

	//endregion --------------------------------------------------

	//region---------------------- Methods -------------------

	private void openFullScreenPreview()
	{
		try
		{
			if (cardJson != null)
			{
				// The full-screen screen receives the orientation from showReady, the preview
				// path, and the template's width and height for its aspect ratio.
				Intent intent = new Intent(this, FullScreenActivity.class);
				intent.putExtra("orientation", orientation);
				intent.putExtra("img_path", previewVideoPath);
				intent.putExtra("image_ratio_width", cardJson.getWidth());
				intent.putExtra("image_ratio_height", cardJson.getHeight());
				startActivity(intent);
			}
			else
			{
				Log.e("EditActivity", "mJsonListObj getting Null.");
			}
		}
		catch (Throwable t)
		{
			t.printStackTrace();
		}
	}

	private void startImagePicker()
	{
		// A new picker is made each time, sharing one callback, which hands the first chosen video
		// to onFilePicked.
		imagePicker = new VideoPicker(this);
		imagePicker.setVideoPickerCallback(imagesChosenListener);
		imagePicker.pickVideo();
	}

	VideoPickerCallback imagesChosenListener = new VideoPickerCallback()
	{
		@Override
		public void onVideosChosen(List<ChosenVideo> list)
		{
			try
			{
				// Here is your chosen file
				Log.i("EditActivity", "onImagesChosen() " + list.size());
				// Only the first chosen video is used. The work is posted to the UI thread before
				// it shows a snackbar or launches the editor.
				if (list.size() == 0)
				{
					Snackbar.make(editButton, R.string.err_failed_to_pick_img, Snackbar.LENGTH_LONG).show();
				}
				else
				{

					final ChosenVideo img = list.get(0);
					runOnUiThread(new Runnable()
					{
						@Override
						public void run()
						{
							if (img != null)
							{
								Log.i("EditActivity", "getOriginalPath Path:" + img.getOriginalPath());
								onFilePicked(img.getOriginalPath());
							}
							else
							{
								Snackbar.make(editButton, "Failed to choose image", Snackbar.LENGTH_LONG).show();
								Log.e("EditActivity", "Failed to choose image");
							}
						}
					});
				}
			}
			catch (Throwable t)
			{
				t.printStackTrace();
			}
		}

		@Override
		public void onError(String s)
		{
			Log.e("EditActivity", "onError: " + s);
			// Returns early after the activity is gone; the snackbar also needs editButton, which
			// releaseViews may have nulled.
			if (!AppUtils2.isContextAlive(EditActivity.this))
				return;
			runOnUiThread(new Runnable()
			{
				@Override
				public void run()
				{
					if (editButton != null)
						Snackbar.make(editButton, R.string.err_failed_to_pick_img, Snackbar.LENGTH_LONG).show();
				}
			});
		}
	};

	private void onFilePicked(String imagePath)
	{
		String ext = FileUtils2.getFileExtension(imagePath);
		Log.i("EditActivity", "EXT: " + ext);
		// The comparison is exact and case-sensitive, so "mp4" is accepted and "MP4" is rejected.
		// The path of an accepted video is passed to the editor with the current template.
		if (ext.equals("mp4"))
		{
			if (imagePath != null)
			{
				Log.e("EditActivity", "------------- customiseCard() -------------- ");
				launchEditor(cardJson, imagePath);
			}
			else
			{
				Toast.makeText(this, R.string.err_failed_to_pick_img, Toast.LENGTH_SHORT).show();
			}
		}
		else
		{
			Snackbar.make(editButton, "Please select valid file", Snackbar.LENGTH_LONG).show();
			Log.e("EditActivity", "Please select valid file");
		}
	}

	/**
	 * Launches the portrait or landscape editor for the given template.
	 */
	public void launchEditor(TemplateJson tj, String selectedImage)
	{
		if (tj != null)
		{
			//portrait when the width does not exceed the height
			int orientation = (tj.getWidth() - tj.getHeight() <= 0.0f) ? 1 : 0;
			Log.e("EditActivity", "Orientation : " + orientation);

			if (orientation == ApiConfig.defaultLayoutType)
			{
				Intent intent = new Intent(this, EditorActivity.class);

				Bundle bundle = new Bundle();
				bundle.putInt("orientation", orientation);
				bundle.putInt("re_edit_id", reEditId);
				bundle.putString("selected_video", selectedImage);
				bundle.putSerializable("json_obj", tj);
				intent.putExtra("bundle", bundle);
				startActivity(intent);
				finish();
			}
			else
			{
				Intent intent = new Intent(this, LandScapEditorActivity.class);
				Bundle bundle = new Bundle();
				bundle.putInt("orientation", orientation);
				bundle.putInt("re_edit_id", reEditId);
				bundle.putString("selected_video", selectedImage);
				bundle.putSerializable("json_obj", tj);
				intent.putExtra("bundle", bundle);
				startActivity(intent);
				finish();

			}
		}
	}
	//endregion -----------------------------------------------

	//region----- Volley API To LOAD CARD FROM SERVER  --------

	public void loadCardFromServer(final int requestedJsonId)
	{
		try
		{
			//region Session Token
			String token = SessionManager.getInstance().getSessionToken();
			// With no token, loginAsGuest gets one and then calls this method again with the same
			// id.
			if (token != null && token.length() != 0)
			{
				//region Create Request
				final String url = ApiConfig.jsonDataUrl;

				// The POST body is the JSON of a CatalogSyncState holding only the requested id;
				// the token goes into a Bearer authorization header.
				CatalogSyncState state = new CatalogSyncState();
				state.setJsonId(requestedJsonId);
				Gson gson = new Gson();
				final String request = gson.toJson(state, CatalogSyncState.class);
				//endregion

				Log.i("EditActivity", "TOKEN: <hidden>");

				Map<String, String> headers = new HashMap<>();
				headers.put("Authorization", "Bearer " + token);

				Log.i("EditActivity", "API_TO_CALL: " + url + "\tRequest: \n" + request);

				GsonRequest<DataResponse> myReq = new GsonRequest<>(Request.Method.POST, url, request, DataResponse.class, headers, new Response.Listener<DataResponse>()
				{
					@Override
					public void onResponse(DataResponse response)
					{
						if (EditActivity.this != null)
						{
							// The response template is marked as not offline, because its resource
							// names are still relative to the server buckets, and font
							// verification starts.
							if (response.getData() != null)
							{
								Log.i("EditActivity", "SuggestionResponse:" + response.getData());
								response.getData().setIsOffline(0);
								cardJson = response.getData(); //storing card for further use.
								verifyFontFamily(); //all fonts available in database or already cached then will set corresponding file path
							}
							else
							{
								Log.e("EditActivity", "Json data not found.");
							}
						}
					}
				}, new Response.ErrorListener()
				{
					@Override
					public void onErrorResponse(VolleyError error)
					{
						if (AppUtils2.isContextAlive(EditActivity.this))
						{
							if (error instanceof ApiError)
							{
								final ApiError e = (ApiError) error;
								Log.e("EditActivity", "Status Code: " + e.getCode());
								// For a 401 the error cause is treated as a refreshed token: it is
								// stored and the same request is sent again, but only if the cause
								// is non-empty. A 400 starts a guest login. Errors that are not
								// ApiError show their message in a snackbar. Every handled error
								// shows the retry state.
								switch (e.getCode())
								{
									case 401:
										String refToken = e.getErrCause();
										if (refToken != null && !refToken.isEmpty())
										{
											SessionManager.getInstance().setSessionToken(refToken);
											loadCardFromServer(requestedJsonId);
										}
										break;
									case 400:
										loginAsGuest(requestedJsonId);
										break;
								}
							}
							else
							{
								String errMsg = VolleyErrorHelper.getErrorMessage(error, EditActivity.this);
								Log.e("EditActivity", "getAllWallpaper Response:" + errMsg);
								Snackbar.make(findViewById(R.id.btnEdit), errMsg, Snackbar.LENGTH_LONG).show();
							}
							showRetry();
						}
					}
				});


				//------------- For Caching Purpose only ---------------
				myReq.addParam("api_name", ApiConfig.sampleDataWebpUrl);
				myReq.addParam("request_json", request);
				//---------------------------------------------------------------------

				myReq.setShouldCache(false);
				VolleyQueue.getInstance(this)
						.getRequestQueue()
						.getCache()
						.invalidate(myReq.getCacheKey(), false);

				// One retry is allowed, and backoff multiplier 1 doubles the timeout on that
				// retry. For example, a 10000 ms timeout becomes 20000 ms on the second try.
				myReq.setRetryPolicy(new DefaultRetryPolicy(ApiConfig.defaultTimeoutMs, 1, 1f));
				VolleyQueue.getInstance(this).addToRequestQueue(myReq);
			}
			else
			{
				//Get Guest Token
				loginAsGuest(requestedJsonId);
			}
		}
		catch (Throwable e)
		{
			e.printStackTrace();
		}
	}

	private void loginAsGuest(final int requestdJsonId)
	{
		try
		{
			final String url = ApiConfig.guestLoginUrl;
			// The guest login posts an empty JSON object with no headers.
			final String request = "{}";

			Log.i("EditActivity", "API_TO_CALL: " + url + "\nRequest:" + request);
			GsonRequest<GuestLoginResponse> myReq = new GsonRequest<>(Request.Method.POST, url, request, GuestLoginResponse.class, null,
					new Response.Listener<GuestLoginResponse>()
					{
						@Override
						public void onResponse(GuestLoginResponse response)
						{
							// A non-empty token is stored and the card request is sent again with
							// the same id; an empty or missing token shows the retry state.
							String authToken = response.getResponse().getSessionToken();
							Log.i("EditActivity", "doGuestLoginRequest Response Token received : " + (authToken != null && authToken.length() > 0));
							if (authToken != null && authToken.length() > 0)
							{
								SessionManager.getInstance().setSessionToken(response.getResponse().getSessionToken());

								loadCardFromServer(requestdJsonId);
							}
							else
							{
								showRetry();
							}
						}
					}, new Response.ErrorListener()
			{
				@Override
				public void onErrorResponse(VolleyError error)
				{
					Log.e("EditActivity", "doGuestLoginRequest Response:" + error.getMessage());
					if (EditActivity.this != null)
					{
						String errMsg = VolleyErrorHelper.getErrorMessage(error, EditActivity.this);
						showRetry();
					}
				}
			});

			myReq.setShouldCache(false);
			myReq.setRetryPolicy(new DefaultRetryPolicy(ApiConfig.defaultTimeoutMs, 1, 1f));
			VolleyQueue.getInstance(getApplicationContext()).addToRequestQueue(myReq);
		}
		catch (Throwable e)
		{
			e.printStackTrace();
		}
	}

	private void initEditor(int mode, TemplateJson tj)
	{
		try
		{
			// The font config is built and stored statically before the gallery is configured.
			FontConfig fontConfigBuilder = new FontConfig.Builder().setContext(this).setSource(new GlideImageLoader(this)).setBackIconResId(R.drawable.ic_editor_back_white).setToolbarTitleColor(ContextCompat.getColor(this, R.color.white)).build();
			ImagePickerConfig.setFontConfig(fontConfigBuilder);

			int stickerCount = 0;
			// Counts the non-null image stickers from cardJson, which startEditByMode also passes
			// as tj.
			for (ImageStickerJson sjson : cardJson.getImageStickerJson())
			{
				if (sjson != null)
				{
					stickerCount++;
				}
			}

			//region Setting up a gallery builder
			ImagePickerConfig.with(this).setLimit(-1).setImageCount(stickerCount).setColumnCount(ApiConfig.columnCount).setSelectionMode(1).setTemplate(tj).setReEditId(reEditId).setRequestCode(223);
			//endregion
		}
		catch (Throwable e)
		{
			e.printStackTrace();
		}
	}
	//endregion -----------------------------------------------

	//region Font Helper
	private void verifyFontFamily()
	{
		// Reads the font catalog from the shared manager. A missing or empty catalog leaves an
		// empty list, so every font falls into the download list.
		FontFamilyResponse fontFamilyResponse = FontConfigManager.getInstance().getFontCatalog();
		ArrayList<FontFamily> obFontFamilies = new ArrayList<>();
		if (fontFamilyResponse != null && fontFamilyResponse.getData() != null && fontFamilyResponse.getData().getFontFamily() != null && fontFamilyResponse.getData().getFontFamily().size() > 0)
		{
			obFontFamilies.addAll(fontFamilyResponse.getData().getFontFamily());
		}

		ArrayList<Font> listToDownloadFont = new ArrayList<>();
		if (cardJson != null)
		{
			ArrayList<TextJson> textJson = cardJson.getTextJson();
			if (textJson != null && textJson.size() > 0)
			{
				for (TextJson tj : textJson)
				{
					Log.i("EditActivity", "verifyFontFamily: textjson" + tj.toString());
					if (tj.getFontName() != null && !tj.getFontName().isEmpty())
					{
						// Normalizes the stored font name to its last path segment with a
						// lower-case extension. For example, "fonts/Roboto-Bold.TTF" becomes
						// "Roboto-Bold.ttf". A name without "/" is kept whole, because lastIndexOf
						// returns -1 and +1 gives 0.
						String fileName = tj.getFontName().substring(tj.getFontName().lastIndexOf("/") + 1);
						String ext = fileName.contains(".") ? fileName.substring(fileName.lastIndexOf(".") + 1) : "";
						String name = fileName.contains(".") ? fileName.substring(0,fileName.lastIndexOf(".")) : fileName;
						Log.i("EditActivity", "Name : " + name  +" Extention : "+ ext);
						if(ext != null && !ext.isEmpty() && name != null && !name.isEmpty())
						{
							fileName = name +"."+ext.toLowerCase();
						}
						Log.i("EditActivity", "verifyFontFamily: fileName : " +fileName +" original Name : " +tj.getFontName());
						Log.e("EditActivity", "start Searching for : " + fileName);
						boolean foundIt = false;

						// The catalog is searched family by family for an exact file-name match. A
						// match replaces the text item's font name with the catalog URL and stops
						// both loops.
						for (FontFamily fontFamily : obFontFamilies)
						{
							Log.i("EditActivity", "ObFontFamily : " + fontFamily.getName());
							for (Font obFont : fontFamily.getFontList())
							{
								if (obFont.getFontFile().equals(fileName))
								{
									Log.e("EditActivity", "search result Found !!  : " + obFont.getFontUrl());
									tj.setFontName(obFont.getFontUrl()); //update new font name
									foundIt = true;
									break;
								}
							}
							if (foundIt)
							{
								break;
							}
							else
							{
								Log.e("EditActivity", "Search in next family.");
							}
						}

						// Unmatched fonts are queued for download from the service's fonts path,
						// under the normalized file name.
						if (!foundIt)
						{
							Log.i("EditActivity", "add download list." + ServerConfig.serviceName + "media/fonts/");
							//add for download
							Font f = new Font();
							f.setFontUrl(ServerConfig.serviceName + "media/fonts/" + fileName);
							f.setFontFile(fileName);
							f.setFontName("Text");
							listToDownloadFont.add(f);
						}
					}
				}
			}

			// Missing fonts are downloaded after removing duplicate file names, and the callback's
			// onReset runs this method again. When nothing is missing, a saved card whose row
			// exists gets the resolved JSON written back, and preparation continues. A new card,
			// with cardId -1, skips the write.
			if (listToDownloadFont.size() > 0)
			{
				FontConfigManager.getInstance().downloadFonts(removeDuplicateFonts(listToDownloadFont), this);
			}
			else
			{
				//store the verified json back to the saved card
				if (databaseHelper != null && gson != null && cardId != -1)
				{
					if (databaseHelper.rowExists(BusinessCardContentProvider.CONTENT_URI_RE_EDIT, null, "id", Long.valueOf(cardId)))
					{
						String tem = gson.toJson(cardJson);
						cardStore.updateJsonDataChecked(tem, cardId);
					}
				}
				onFontsVerified();
			}
		}
		else
		{
			// With no template there is nothing to resolve, so the retry state is shown.
			showRetry();
		}
	}

	private ArrayList<Font> removeDuplicateFonts(ArrayList<Font> listToDownloadFont)
	{
		// Keeps the first font for each file name and preserves order. For example, a.ttf, b.ttf,
		// a.ttf gives a.ttf, b.ttf. The inner scan makes this quadratic, which is fine for the
		// handful of fonts in one template.
		ArrayList<Font> listToDownload = new ArrayList<>();
		for (Font objFont : listToDownloadFont)
		{
			String remoteName = objFont.getFontFile();

			boolean foundIt = false;
			for (Font obListFont : listToDownload)
			{
				if (obListFont != null && obListFont.getFontFile() != null && obListFont.getFontFile().equals(remoteName))
				{
					foundIt = true;
					break;
				}
			}
			if (!foundIt)
			{
				listToDownload.add(objFont);
			}
		}
		return listToDownload;
	}

	public void onFontsVerified()
	{
		Log.i("EditActivity", "fontVarifySucessfully: start Downloading");

		// Only fresh server-fetched cards go through the download and cache stages; offline and
		// re-edit templates become ready right away.
		if (!isOfflineMode() && !isReEditing())
		{
			downloadAllResources(cardJson);
		}
		else
		{
			showReady();
		}
	}

	@Override
	public void onReset()
	{
		// Re-runs font verification so fonts that just finished downloading are resolved on the
		// next pass; it does nothing after the activity is gone.
		Log.i("EditActivity", "onDownloadComplete: ");
		if (isActivityAlive())
		{
			verifyFontFamily(); //all fonts available in database or already cached then will set corresponding file path
		}
	}

	@Override
	public void onRetry()
	{
		Log.i("EditActivity", "onError: ");
	}

	@Override
	public void onFontSelected(String path)
	{
		// A non-empty path is logged and reported as an exception. Templates with jsonId 0 then
		// fall back to looser font matching; others show the retry state. An empty path also shows
		// retry.
		if (isActivityAlive())
		{
			if (!path.isEmpty())
			{
				Log.i("EditActivity", "Font Not Found : Json_id : " + jsonId + " URL : " + path);
				String errorLog = "Font Not Found : Json_id : " + jsonId + " URL : " + path;
				AppUtils2.logException(new Throwable(errorLog));
				if (jsonId == 0)
				{
					applyFallbackFonts();
				}
				else
				{
					if (isActivityAlive())
					{
						showRetry();
					}
				}
			}
			else
			{
				if (isActivityAlive())
				{
					showRetry();
				}
			}

		}
	}

	private void applyFallbackFonts()
	{
		// Resolves fonts more loosely than verifyFontFamily. A catalog file matches if it equals
		// or contains the normalized name, or contains it with "ttf" or "otf" written in upper
		// case. For example, "Roboto.ttf" matches a catalog file "Roboto.TTF".
		FontFamilyResponse fontFamilyResponse = FontConfigManager.getInstance().getFontCatalog();
		ArrayList<FontFamily> obFontFamilies = new ArrayList<>();
		if (fontFamilyResponse != null && fontFamilyResponse.getData() != null && fontFamilyResponse.getData().getFontFamily() != null && fontFamilyResponse.getData().getFontFamily().size() > 0)
		{
			obFontFamilies.addAll(fontFamilyResponse.getData().getFontFamily());
		}

		ArrayList<Font> listToDownloadFont = new ArrayList<>();
		if (cardJson != null)
		{
			ArrayList<TextJson> textJson = cardJson.getTextJson();
			if (textJson != null && textJson.size() > 0)
			{
				for (TextJson tj : textJson)
				{

					if (tj.getFontName() != null && !tj.getFontName().isEmpty())
					{
						String fileName = tj.getFontName().substring(tj.getFontName().lastIndexOf("/") + 1);
						String ext = fileName.substring(fileName.lastIndexOf(".") + 1);
						String name = fileName;
						if (fileName != null && fileName.length() > 0 && fileName.contains("."))
						{
							name = fileName.substring(0, fileName.lastIndexOf("."));

						}
						Log.i("EditActivity", "Name : " + name  +" Extention : "+ ext);
						if(ext != null && !ext.isEmpty() && name != null && !name.isEmpty())
						{
							fileName = name +"."+ext.toLowerCase();
						}
						Log.i("EditActivity", "verifyFontFamily: fileName : " +fileName +" original Name : " +tj.getFontName());
						Log.e("EditActivity", "start Searching for : " + fileName);
						boolean foundIt = false;

						for (FontFamily fontFamily : obFontFamilies)
						{
							Log.i("EditActivity", "ObFontFamily : " + fontFamily.getName());
							for (Font obFont : fontFamily.getFontList())
							{
								if (obFont.getFontFile().equals(fileName) || obFont.getFontFile().contains(fileName) || obFont.getFontFile().contains(fileName.replace("ttf","TTF")) || obFont.getFontFile().contains(fileName.replace("otf","OTF")) )
								{
									Log.e("EditActivity", "search result Found !!  : " + obFont.getFontUrl());
									tj.setFontName(obFont.getFontUrl()); //update new font name
									foundIt = true;
									break;
								}
							}
							if (foundIt)
							{
								break;
							}
							else
							{
								Log.e("EditActivity", "Search in next family.");
							}
						}

						// Text items that match nothing get the bundled font path, so every text
						// item still ends up with a usable font name.
						if (!foundIt)
						{
							Log.i("EditActivity", "add download list.");
							//fall back to the bundled font
							tj.setFontName("fonts/Chivo-Light.ttf");
						}
					}
				}
			}

			if (listToDownloadFont.size() > 0)
			{
				FontConfigManager.getInstance().downloadFonts(removeDuplicateFonts(listToDownloadFont), this);
			}
			else
			{
				onFontsVerified();
			}
		}
		else
		{
			showRetry();
		}
	}

	//endregion

	//endregion

	//region ------------------- Destructor & Helpers -----------
	@Override
	public void onDestroy()
	{
		// References are dropped after the framework's teardown; late callbacks check
		// isActivityAlive and the null fields before touching them.
		super.onDestroy();
		releaseViews();
		releaseResources();
	}
	//endregion --------------------------------------------------

}

/*
 * Shows the start screen: two horizontal shelves of cover thumbnails, plus buttons for settings,
 * the saved-image gallery and an about box, with an ad helper that receives the activity's
 * lifecycle calls. Tapping a cover opens InputChoiceDialog, and the chosen option either starts
 * the camera with an output file from getOutputMediaFile or starts a picture chooser. The tapped
 * cover id is kept in a field until onActivityResult maps it with getFrameCoverId and hands the
 * image and frame id to EditCover, then closes this screen. Once per process, loadNews fetches an
 * announcement and shows it when it targets this build's version range and has not been seen
 * before. onCreate must run first, because it sets the static context and gallery path that the
 * file helpers read.
 */
package com.garlerix.condombooth;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.DorlaLor.DorlaLor;
import com.DorlaLor.WarningDialog;
import com.garlerix.GalleryLib.GalleryLibActivity;
import com.garlerix.tattoocamNews.NetworkActivity;
import com.garlerix.tattoocamNews.TattooCamNewsParser;
import com.garlerix.tattoocamNews.TattooNewsDialog;
import com.ironsource.mobilcore.MobileCore;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

public class Home extends Activity
{
	//
	//***********************
	// MARK : Constants
	//***********************
	//
	
	private static final String LAST_NEWS_NUMBER = "LastCondomBoothNewsNo";
	
	//
	//***********************
	// MARK : Static members
	//***********************
	//

	public static final int MEDIA_TYPE_IMAGE = 1;
	
	public static final int MEDIA_TYPE_VIDEO = 2;
	
	/**
	 * DCIM/Camera path under public external storage, set in onCreate and used by
	 * getOutputMediaFile when the save-in-system-gallery preference is on.
	 */
	public static String sys_gallPath = null;
	
	/**
	 * Application context kept statically so the static file helpers can read preferences; it is
	 * set in onCreate and cleared in onDestroy, so those helpers depend on a live Home.
	 */
	private static Context _appContext = null;	//only from Home
	
	/**
	 * Static, so it survives recreation of the activity: the news check runs once per process
	 * rather than once per onCreate.
	 */
	private static boolean _hasCheckNews = false;
	
	//
	//***********************
	// MARK : Data members
	//***********************
	//
	
	private Gallery _galCover1 = null;
	
	private Gallery _galCover2 = null;
	
	private ImageView _settingButt = null;
	
	private ImageView _galButt = null;
	
	private ImageView _aboutButt = null;
	
	private RelativeLayout _2ndRowLO = null;
	
	//cover preindexed resource IDs
	private final int _coverList1[] = {
	        R.drawable.pre_monster, R.drawable.pre_atlas, R.drawable.pre_durex1, R.drawable.pre_trustex,
	        R.drawable.pre_nike, R.drawable.pre_kimono, R.drawable.pre_mf1, R.drawable.pre_durex2,
	        R.drawable.pre_playboy, R.drawable.pre_crown };
	/**
	 * Second shelf's thumbnails; getFrameCoverId has no case for pre_blank, so picking it passes 0
	 * as the frame id.
	 */
	private final int _coverList2[] = {
	        R.drawable.pre_003, R.drawable.pre_xbox, R.drawable.pre_sagami, R.drawable.pre_trojan,
	        R.drawable.pre_one, R.drawable.pre_nyc, R.drawable.pre_mf2, R.drawable.pre_lifestyles,
            R.drawable.pre_onetouch, R.drawable.pre_blank };

	/**
	 * Request codes that onActivityResult uses to tell a camera capture from a picked picture.
	 */
	final int SHOOT_CAM_REQ = 0;

	final int PICK_PIC_REQ = 1;

	/**
	 * Thumbnail resource id of the last tapped cover, stored because the capture or pick result
	 * arrives later in onActivityResult, which maps it to the full frame.
	 */
	int _pick_rId = 0;

	/**
	 * Target Uri handed to the camera; kept because the camera may return no data Intent when it
	 * writes to EXTRA_OUTPUT, so onActivityResult reads the file from here instead. It is null
	 * when the output file could not be made.
	 */
	private Uri _curShotPicPath = null;
	
	/**
	 * Last seen announcement version, read from preferences in loadNews and compared in the news
	 * callback.
	 */
	private String _lastNewsNo = null;
	
	/**
	 * Ad helper, null-checked in every lifecycle hook because onDestroy clears it.
	 */
	Advertise _adsTask = null;
	
	//
	//**************************
	// MARK : Activity behavers
	//**************************
	//
	
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // The no-title feature is requested before any content view is set, which the framework
        // requires.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        
        //
        //setup Slider
        //
        MobileCore.init(this, "YOUR_MOBILECORE_DEV_HASH", MobileCore.LOG_TYPE.DEBUG, MobileCore.AD_UNITS.OFFERWALL,
                MobileCore.AD_UNITS.SLIDER);
        // The content view is installed through the slider so the main layout sits inside its
        // menu; every findViewById below depends on this layout being set first.
        MobileCore.getSlider().setContentViewWithSlider(this, R.layout.main);
        // Unregistered in onDestroy; the pair must stay matched or the receiver outlives the
        // activity.
        registerReceiver(mSliderReceiver, new IntentFilter("com.ironsource.mcslidermenu.MCWidgetCallbackAction"));
        
        //
        //init resource
        //
        _appContext = getApplicationContext();
        _2ndRowLO = (RelativeLayout)findViewById(R.id.shelf2nd);
        _galCover1 = (Gallery)findViewById(R.id.gal1stRow);
        _galCover2 = (Gallery)findViewById(R.id.gal2ndRow);
        _settingButt = (ImageView)findViewById(R.id.mSettingButt);
        _galButt = (ImageView)findViewById(R.id.mGalButt);
        _aboutButt = (ImageView)findViewById(R.id.mAbtButt);
        
        // Each shelf gets its own adapter over its own id array, and the click handlers index the
        // same arrays by position.
        _galCover1.setAdapter(new CoverAdapter(this, _coverList1));
        _galCover2.setAdapter(new CoverAdapter(this, _coverList2));

        // Both shelf handlers are the same except for the array they read, so a change to one
        // should be mirrored in the other.
        _galCover1.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> root, View view, final int loc, long id)
            {
                InputChoiceDialog dg = new InputChoiceDialog(Home.this, _coverList1[loc],
                        new InputChoiceDialog.InputChoiceListener()
                        {
                            @Override
                            public void onSelect(int chc)
                            {
                                // Saved only once a source is chosen, so dismissing the dialog
                                // keeps the previous value.
                                _pick_rId = _coverList1[loc];
                                if (chc == 0)
                                {
                                    // capture a photo
                                    Intent intent = new Intent(android.provider.MediaStore.ACTION_IMAGE_CAPTURE);
                                    // A null Uri here (the directory could not be created) leaves
                                    // _curShotPicPath null, and onActivityResult then falls back
                                    // to the Uri in the returned Intent.
                                    Uri fileUri = getOutputMediaFileUri(Home.MEDIA_TYPE_IMAGE);
                                    intent.putExtra(MediaStore.EXTRA_OUTPUT, fileUri);
                                    _curShotPicPath = fileUri;
                                    startActivityForResult(intent, SHOOT_CAM_REQ);
                                } 
                                else if (chc == 1)
                                {
                                    // pick a photo
                                    Intent intent = new Intent();
                                    intent.setType("image/*");
                                    // The extra carries the app's capture folder under external
                                    // storage; whether a chooser target honours it depends on that
                                    // target.
                                    intent.putExtra("PATH",  Environment.getExternalStorageDirectory().getPath() + "/"
                                            + Prefs.getCamShotPath(Home.this));
                                    intent.setAction(Intent.ACTION_GET_CONTENT);
                                    // Wrapping the Intent in a chooser lets the user pick which
                                    // app supplies the image; the result comes back under
                                    // PICK_PIC_REQ.
                                    startActivityForResult(Intent.createChooser(intent, "Select picture to edit.."),
                                            PICK_PIC_REQ);
                                }
                            }
                        });
                dg.show();
            }

        });
        _galCover2.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, final int loc, long id)
            {
                InputChoiceDialog dg = new InputChoiceDialog(Home.this, _coverList2[loc],
                        new InputChoiceDialog.InputChoiceListener()
                        {
                            @Override
                            public void onSelect(int chc)
                            {
                                _pick_rId = _coverList2[loc];
                                if (chc == 0)
                                {
                                    // capture a photo
                                    Intent intent = new Intent(android.provider.MediaStore.ACTION_IMAGE_CAPTURE);
                                    Uri fileUri = getOutputMediaFileUri(Home.MEDIA_TYPE_IMAGE);
                                    intent.putExtra(MediaStore.EXTRA_OUTPUT, fileUri);
                                    _curShotPicPath = fileUri;
                                    startActivityForResult(intent, SHOOT_CAM_REQ);
                                } 
                                else if (chc == 1)
                                {
                                    // pick a photo
                                    Intent intent = new Intent();
                                    intent.setType("image/*");
                                    intent.putExtra("PATH", Environment.getExternalStorageDirectory().getPath() + "/"
                                            + Prefs.getCamShotPath(Home.this));
                                    intent.setAction(Intent.ACTION_GET_CONTENT);
                                    startActivityForResult(Intent.createChooser(intent, "Select picture to edit.."),
                                            PICK_PIC_REQ);
                                }
                            }
                        });
                dg.show();                
            }
        });
        
        // Zero spacing butts the thumbnails against each other on each shelf.
        _galCover1.setSpacing(0);
        _galCover2.setSpacing(0);
        
        //set button handler
        _settingButt.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
            	// Cleared before leaving for settings or the gallery and set again in onResume, so
            	// it is true while Home is in front.
            	PreHome.gb_lastActHome = false;
            	Intent i = new Intent(Home.this, Prefs.class);
				startActivity(i);
            }
        });
        _galButt.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
            	PreHome.gb_lastActHome = false;
				Intent i = new Intent(Home.this, GalleryLibActivity.class);
				// The gallery screen receives the app's save folder as its data Uri, built as the
				// external storage root + "/" + the saved-path preference.
				i.setData(Uri.parse(Environment.getExternalStorageDirectory() + "/"
						+ Prefs.getSavedPath(Home.this)));
				startActivity(i);
				// Home finishes here, so returning from the gallery does not come back to this
				// instance.
				finish();
            }
        });
        _aboutButt.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
            	About about = new About(Home.this);
            	about.show();
            }
        });
        
        // Set on every onCreate; getOutputMediaFile reads it only after a cover tap, so it is
        // always set before first use.
        sys_gallPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).getPath() + "/Camera";
        
        // Built after the layout is set so it can find its ad container view.
        _adsTask = new Advertise(this, findViewById(R.id.adcontent));
        
        //
        //ad blocking detection
        //
        final DorlaLor.Info adblockinfo = new DorlaLor.Info();
        DorlaLor adDetector = new DorlaLor(this);
        // When an ad blocker is reported, a warning dialog offers to uninstall the reported
        // package, and either answer closes this activity.
        if(adDetector.detectAdBlockers(adblockinfo))
        {
        	Log.w("ADBLOCK", "Ads blocked, method=" + adblockinfo.method + " details=" + adblockinfo.details1 + " : " + adblockinfo.details2);
        	
        	new WarningDialog(this, adblockinfo,
                    new WarningDialog.Callback()
                    {
                        @Override
                        public void onCallback(boolean isDelete)
                        {
                        	if( isDelete )
                        	{
	                            try
	                            {
	                                // details1 serves as the package name for the uninstall
	                                // request; a failure to start the uninstall screen is ignored
	                                // so that finish still runs.
	                                Intent intent = new Intent(Intent.ACTION_DELETE, Uri.fromParts("package", adblockinfo.details1, null));
	                                startActivity(intent);
	                            }
	                            catch (Exception e) {}
                        	}
                            finish();  // quit 'countercheck'
                        }
                    }).show();
        }
        
        //check news
        if(!_hasCheckNews)
        {
        	//this news message only checks 1 time per session
        	loadNews();
        	// Set once loadNews has started, not once it has finished, so a failed fetch is not
        	// retried in this process.
        	_hasCheckNews = true;
        }
        
        // FIRST_IN is read from the launching Intent, and the install wall ad is requested only
        // when it is true.
        boolean firstIn = getIntent().getBooleanExtra("FIRST_IN", false);
        if (firstIn)
        { 
            _adsTask.loadAppNextInstWall(); 
        }
    }

	@Override
	protected void onPause()
	{
		super.onPause();
		if (_adsTask != null)
			_adsTask.onPause();
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		// Marks Home as the last active screen each time it comes back to the front.
		PreHome.gb_lastActHome = true;
		if (_adsTask != null)
			_adsTask.onResume();
	}

	@Override
	protected void onStart()
	{
		super.onStart();
		if (_adsTask != null)
			_adsTask.onStart();
	}

	@Override
	protected void onStop()
	{
		super.onStop();
		if (_adsTask != null)
			_adsTask.onStop();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig)
	{
		super.onConfigurationChanged(newConfig);
		if (_adsTask != null)
			_adsTask.onConfigurationChanged();
	}
	
    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        // Matches the registerReceiver call in onCreate.
        unregisterReceiver(mSliderReceiver);
        // Detaches drawables from the whole view tree so they do not keep the destroyed activity's
        // views alive.
        unbindDrawables( findViewById(R.id.rootView) );
        _galCover1 = null;
        _galCover2 = null;
        // Clearing the static context means getOutputMediaFile must not run after this point.
        _appContext = null;
        _settingButt = null;
        _galButt = null;
        _aboutButt = null;
        if (_adsTask != null)
        	_adsTask.onDestroy();
        _adsTask = null;
        System.gc();
    }
    
    // hook up back button
	@Override
	public void onBackPressed()
	{
		// While the ad helper exists it takes over back presses completely and super is not
		// called; only without it does the default back handling run.
		if (_adsTask != null)
			_adsTask.onBackPressed(this);		
		else
			super.onBackPressed();
	}
	
	//
	//***********************
	// MARK : Data management
	//***********************
	//

	private void unbindDrawables(View view)
	{
		// Recurses depth first: each view's background callback is cleared, then its children are
		// visited, then the group is emptied.
		if (view.getBackground() != null)
		{
			view.getBackground().setCallback(null);
		}
		if (view instanceof ViewGroup)
		{
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				unbindDrawables(((ViewGroup) view).getChildAt(i));
			}
			// AdapterView subclasses such as Gallery throw UnsupportedOperationException from
			// removeAllViews; the catch lets the walk continue past them.
			try {
				((ViewGroup) view).removeAllViews();
			} catch (UnsupportedOperationException e) {
				e.getMessage();
			}
		}
	}
	
    //
    //***********************
    // MARK : Result handling
    //***********************
    //
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);

		switch (requestCode)
		{
			case SHOOT_CAM_REQ:
				if (resultCode == RESULT_OK)
				{
					File chkFile;
					try
					{
						// The Uri supplied to the camera is preferred; the returned Intent is read
						// only when that Uri is null, and a null Intent there throws and is
						// reported by the Toast.
						if (_curShotPicPath != null)
							chkFile = new File(_curShotPicPath.getPath());
						else
							chkFile = new File(data.getData().getPath());
					} catch (Exception e1)
					{
						Toast.makeText(this, "Error occurred! " + e1.getMessage(), Toast.LENGTH_SHORT).show();
						break;
					}
					// A missing or nearly empty file (under 10 bytes) means no usable photo, so
					// the editor is not opened.
					if (!chkFile.exists() || chkFile.length() < 10)
					{
						break;
					}
					//load editor
					if (chkFile.exists())
					{
						Intent i = new Intent(this, EditCover.class);
						i.setData(Uri.fromFile(chkFile));
						// The editor gets the full frame for the tapped thumbnail, e.g. pre_one
						// maps to one; an unmapped id gives 0.
						i.putExtra("R_ID", getFrameCoverId(_pick_rId));
						startActivity(i);
						// Home closes after starting the editor, on both the capture and the pick
						// path.
						finish();
					}
				}
				break;
			case PICK_PIC_REQ:
				if (resultCode == RESULT_OK)
				{
					Intent i = new Intent(this, EditCover.class);
					if (data != null)
					{
						// Media-store content Uris, whose path starts with the 17 characters
						// "/external/images/" (e.g. "/external/images/media/42"), are resolved to
						// a file path; any other Uri is passed on unchanged. With null data the
						// editor starts with no image Uri.
						if (data.getData().getPath().regionMatches(false, 0, "/external/images/", 0, 17))
						{
							String imgPath = getRealPathFromURI(data.getData());
							i.setData(Uri.parse(imgPath));
						} 
						else
							i.setData(data.getData());
					}
					i.putExtra("R_ID", getFrameCoverId(_pick_rId));
					startActivity(i);
					finish();
				}
				break;
		}
	}
	
	/**
	 * Queries the DATA column for a media-store Uri and returns the first row's file path;
	 * managedQuery ties the cursor to the activity.
	 */
	public String getRealPathFromURI(Uri contentUri)
	{
		String[] proj = { MediaStore.Images.Media.DATA };
		Cursor cursor = managedQuery(contentUri, proj, null, null, null);
		int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
		cursor.moveToFirst();
		return cursor.getString(column_index);
	}

	//
	//************************
	// MARK : Slider callback
	//************************
	//

	BroadcastReceiver mSliderReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// The slider callback id is only logged, and no other action is taken on it.
			String callbackId = intent.getStringExtra("callbackId");
			Log.d("ADS", "mobileCore cb_id = " + callbackId);
		}
	};
	
	//
	//***********************
	// MARK : Image setting
	//***********************
	//
	
	int getFrameCoverId(int pickID)
	{
		// Maps each thumbnail id from the shelves to its full-size frame drawable; ids without a
		// case, such as pre_blank, return 0.
		int ret = 0;

		switch (pickID)
		{
			case R.drawable.pre_003: {
				ret = R.drawable.okamoto003;
			}
			break;
			case R.drawable.pre_trustex: 
			{
				ret = R.drawable.trustex;
			}
			break;
			case R.drawable.pre_xbox: {
				ret = R.drawable.xbox;
			}
			break;
			case R.drawable.pre_monster: {
				ret = R.drawable.monster;
			}
			break;
			case R.drawable.pre_atlas: {
				ret = R.drawable.atlas;
			}
			break;
			case R.drawable.pre_one: {
				ret = R.drawable.one;
			}
			break;
			case R.drawable.pre_nike: {
				ret = R.drawable.nike;
			}
			break;
			case R.drawable.pre_durex1: {
				ret = R.drawable.durex1;
			}
			break;
			case R.drawable.pre_durex2: {
				ret = R.drawable.durex2;
			}
			break;
			case R.drawable.pre_trojan: {
				ret = R.drawable.trojan;
			}
			break;
			case R.drawable.pre_kimono: {
				ret = R.drawable.kimono;
			}
			break;
			case R.drawable.pre_mf1: {
				ret = R.drawable.mf1;
			}
			break;
			case R.drawable.pre_mf2: {
				ret = R.drawable.mf2;
			}
			break;
			case R.drawable.pre_playboy: {
				ret = R.drawable.playboy;
			}
			break;
			case R.drawable.pre_nyc: {
				ret = R.drawable.nyc;
			}
			break;
			case R.drawable.pre_lifestyles: {
				ret = R.drawable.lifestyles;
			}
			break;
			case R.drawable.pre_onetouch: {
			    ret = R.drawable.onetouch;
			}
			break;
			case R.drawable.pre_sagami: {
			    ret = R.drawable.sagami;
			}
			break;
			case R.drawable.pre_crown: {
			    ret = R.drawable.crown;
			}
			break;
		}
		return ret;
	}
	
	/**
	 * Shows one thumbnail per array entry; item and id are both the position, which the shelf
	 * click handlers use to index the same array.
	 */
	public class CoverAdapter extends BaseAdapter
	{
		int mGalleryItemBackground;
		private Context mContext = null;
		int lastPos = -1;

		private int _resList[] = null;

		/**
		 * Holds a reference to the caller's array, so the adapter shows whatever that array
		 * contains.
		 */
		public CoverAdapter(Context c, final int[] resSet)
		{
			_resList = resSet;
		}
		
		@Override
		protected void finalize() throws Throwable
		{
			super.finalize();
			mContext = null;
			mGalleryItemBackground = 0;
			_resList = null;
		}

		public int getCount() {
			// A null list yields an empty shelf.
			return _resList != null ? _resList.length : 0;
		}

		public Object getItem(int position) {
			return position;
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {

			ImageView i;
			// A recycled view only gets its image replaced; a new view scales its image to the end
			// edge and fills the shelf height.
			if (convertView == null)
			{
				i = new ImageView(getApplicationContext());
				i.setScaleType(ImageView.ScaleType.FIT_END);
				i.setLayoutParams(new Gallery.LayoutParams(Gallery.LayoutParams.WRAP_CONTENT,
						Gallery.LayoutParams.FILL_PARENT));
				// Nothing in this adapter assigns mGalleryItemBackground, so it stays 0, and
				// setBackgroundResource(0) sets no background.
				i.setBackgroundResource(mGalleryItemBackground);
			} 
			else
			{
				i = (ImageView) convertView;
			}
			i.setImageResource(_resList[position]);

			return i;
		}
	}

	//
	//***********************
	// MARK : Saving process
	//***********************
	//

	// Create a file Uri for saving an image or video
	private static Uri getOutputMediaFileUri(int type)
	{
		// A null from getOutputMediaFile (no directory or an unknown type) passes through as a
		// null Uri.
		File rf = getOutputMediaFile(type);
		return rf != null ? Uri.fromFile(rf) : null;
	}

	// Create a File for saving an image or video
	private static File getOutputMediaFile(int type)
	{
		// To be safe, you should check that the SDCard is mounted
		// using Environment.getExternalStorageState() before doing this.

		File mediaStorageDir;
		// The preference picks the folder: either the DCIM/Camera path set in onCreate or the
		// capture-path preference under the external storage root.
		if (Prefs.getIsSaveInSysGal(_appContext))
		{
			mediaStorageDir = new File(sys_gallPath);
		}
		else
		{
			mediaStorageDir = new File(Environment.getExternalStorageDirectory(), Prefs.getCamShotPath(_appContext));
		}
		
		// Create the storage directory if it does not exist
		if (!mediaStorageDir.exists())
		{
			// If mkdirs fails the whole call returns null, which callers read as having no output
			// file.
			if (!mediaStorageDir.mkdirs())
			{
				Log.d("MeeCover", "failed to create directory");
				return null;
			}
		}

		// Create a media file name
		File mediaFile = null;
		// Files are named to the second, as IMG_yyyyMMdd_HHmmss.jpg, so two captures in the same
		// second get the same name.
		String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
		if (type == MEDIA_TYPE_IMAGE)
		{
			mediaFile = new File(mediaStorageDir.getPath() + File.separator + "IMG_" + timeStamp + ".jpg");
		} 
		else if (type == MEDIA_TYPE_VIDEO)
		{
			mediaFile = new File(mediaStorageDir.getPath() + File.separator + "VID_" + timeStamp + ".mp4");
		}
		else
		{
			return null;
		}

		return mediaFile;
	}
	
	//
	//**************************
	// MARK : Newsline handling
	//**************************
	//
	
	void loadNews()
	{
		// Reads the last seen version, then NetworkActivity fetches the feed and calls
		// OnReceivedNews with the parsed entry, or with null.
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
		_lastNewsNo = prefs.getString(LAST_NEWS_NUMBER, null);
		NetworkActivity newsLoader = new NetworkActivity(this, new NetworkActivity.NetworkActivityCallback()
		{

			@Override
			public void OnReceivedNews(final TattooCamNewsParser.Entry newsEntry)
			{
				// A missing entry, or the same version as last time, shows nothing.
				if(newsEntry == null)
				{
					return;
				}
				else if( _lastNewsNo != null && _lastNewsNo.equals(newsEntry.version) )
				{
					return;
				}
				
				//check package names
				String pkgFx = trimHeadTail(newsEntry.effect, '\n');
				// Only entries whose effect field, with newlines trimmed, is ALL or FREE are meant
				// for this app; any other value only produces a Toast.
				if( !pkgFx.equals("ALL") && !pkgFx.equals("FREE") )
				{
					Toast.makeText(Home.this, "NONE TARGET PKG NEWS", Toast.LENGTH_SHORT).show();
					return;
				}

				//if that package version (FREE) is affected ?
				int curVer = 1;
				// Version bounds from the feed; if parsing throws in the try below, any bound not
				// yet parsed keeps its starting value.
				int maxV = 0;
				int minV = 0;
				try
                {
				    PackageManager manager = Home.this.getPackageManager();
				    PackageInfo info = manager.getPackageInfo(Home.this.getPackageName(), 0);
				    // The installed app's versionCode is compared against the feed's inclusive
				    // range.
				    curVer = info.versionCode;
				    if( newsEntry.maxver != "")
				    	maxV = Integer.parseInt(trimHeadTail(newsEntry.maxver, '\n'));
				    if( newsEntry.minver != "")
				    	minV = Integer.parseInt(trimHeadTail(newsEntry.minver, '\n'));
                } 
				catch (Exception e)
                {}
				
		        //save current news version to preference
				SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(Home.this);
		        // The version is stored before the range check, so an entry outside this build's
		        // range is also marked as seen and not checked again.
		        SharedPreferences.Editor editor = prefs.edit();
		        editor.putString(LAST_NEWS_NUMBER, newsEntry.version);
		        editor.commit();
		        
		        // The entry is shown only when minV <= curVer <= maxV; e.g. curVer 12 with minver
		        // "10" and maxver "15" passes, while curVer 16 is skipped.
		        if(curVer > maxV || curVer < minV)
		        {
		        	Log.d("NEWS", "Not an affected version.");
		        	return;
		        }
				
				TattooNewsDialog dg = new TattooNewsDialog(Home.this, newsEntry, new TattooNewsDialog.TattooNewsDialogCallback() {
					@Override
					public void onClickAction(final String url)
					{
						// The link is opened from a posted Runnable rather than inside the dialog
						// callback, and any failure to parse it or start a viewer is ignored.
						Handler handler = new Handler();
						handler.post(new Runnable(){

							@Override
							public void run()
                            {
								try
								{
									// The feed's URL may carry leading or trailing newlines, which
									// are stripped before parsing.
									String trimStr = Home.this.trimHeadTail(url, '\n');
									Uri uri = Uri.parse(trimStr);
									Intent intent = new Intent(Intent.ACTION_VIEW, uri);
									startActivity(intent);
								}
								catch(Exception e) {}								
                            }
						});
					}
				});
				dg.show();
			}
		}, "https://announce.example/condombooth_announce.xml");

		// Starts the fetch; the callback above runs when the result arrives.
		newsLoader.loadPage();
	}
	
	//
	//************************
	// MARK : String utilities
	//************************
	//
	
	String trimHeadTail(String org, char c) {
		// Strips runs of c from both ends, e.g. "\nALL\n" gives "ALL"; null, empty or all-c input
		// gives "".
		if (org == null)
			return new String();
		else if (org.length() == 0)
			return new String();
		else {
			String s = new String();
			int headlen = 0, i;
			// Counts the leading run of c, stopping at the first other character.
			for (i = 0; i < org.length(); i++) {
				if (org.charAt(i) == c)
					headlen++;
				else
					break;
			}
			int taillen = 0;
			for (i = org.length() - 1; i >= 0; i--) {
				if (org.charAt(i) == c)
					taillen++;
				else
					break;
			}
			// When every character is c the head count equals the length, and the substring is
			// skipped because its start index would pass its end index.
			if (headlen != org.length()) {
				s = org.substring(headlen, org.length() - taillen);
			}
			return s;
		}
	}
}

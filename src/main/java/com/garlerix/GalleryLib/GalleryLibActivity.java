/*
 * Shows the image files of one folder as a full-screen picture, with an auto-hiding strip of
 * thumbnails and share and delete buttons over it. loadPictureList fills _pictureList with file
 * paths, and the rest of the activity refers to pictures by index into that list: the adapter
 * decodes thumbnails on demand, setPictureImage decodes the large picture, and deletion removes
 * the same index from the list and from _bitmapGalList. A worker thread started in onResume posts
 * a tick to _threadHandler about once a second. The handler counts _timeout down, and every user
 * interaction resets it, so the strip and buttons hide after about ten idle ticks.
 */
package com.garlerix.GalleryLib;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import java.io.File;
import java.io.FilenameFilter;
import java.util.ArrayList;
import java.util.List;

public class GalleryLibActivity extends Activity implements Runnable 
{
    private ImageView _bgImage;
    
    /**
     * The worker thread currently allowed to run; run() exits when this no longer refers to it.
     */
    private volatile Thread _thread;
    /**
     * Volatile because the worker thread reads it while onPause and onResume write it on the main
     * thread.
     */
    private volatile boolean _isRunning;
    private Gallery _gallery;
    private ImageAdapter _imageAdapter;

    /**
     * One slot per entry of _pictureList at the same index, so deletions must remove from both
     * lists together.
     */
    private List<Bitmap> _bitmapGalList;
    private Bitmap _imageBitmap = null;
    private List<String> _pictureList = new ArrayList<String>();

    private final int GAL_GRID_TIMEOUT = 10;
    /**
     * Idle ticks left before the strip and menu are hidden; each handler tick takes one off, and
     * each interaction resets it to GAL_GRID_TIMEOUT.
     */
    private int _timeout = GAL_GRID_TIMEOUT;
    private LinearLayout _menuHolder;
    private ImageButton _shareMenu;
    private ImageButton _delMenu;

    private LayoutInflater layoutInflater = null;
    /**
     * Index into _pictureList of the picture shown full screen, used by share and delete.
     */
    private int _currPicIdx = 0;
    private final int DIALOG_DELETE_PIC = 0;
    private Uri _intentData;
    
    ApplicationInfo _appInfo = null;
    /**
     * Set only when the meta-data value VERSION equals "PRO"; while false, onCreate builds an
     * AdsTask.
     */
    private boolean _PRO_VERSION=false; 
	AdsTask _adsTask=null;
	String _MOBFOXID=null;
	String _ADMOBID=null;

	/** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) 
    {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        // flag this activity to display full screen
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, 
                             WindowManager.LayoutParams.FLAG_FULLSCREEN);
        
        setContentView(R.layout.gallery);
        
        getMemInfo();
        
        _appInfo =getApplicationInfo();
        // Manifest meta-data may be absent, in which case the flag stays false and both ad ids
        // stay null.
        Bundle appMetaDat = _appInfo.metaData; // get our embedded meta data
        if (appMetaDat!=null)
        {
        	if(appMetaDat.get("VERSION")!=null && appMetaDat.get("VERSION").equals("PRO"))
        	{
        		_PRO_VERSION=true;
        	}
        	
        	_MOBFOXID=(String)appMetaDat.get("MOBFOXID"); 
    		Log.d("DBG", "MOBFOXID="+_MOBFOXID);
    		
    		_ADMOBID=(String)appMetaDat.get("ADMOBID"); 
    		Log.d("DBG", "ADMOBID="+_ADMOBID);
        }
        
        this.layoutInflater = LayoutInflater.from(this.getBaseContext());
        // The menu layout is inflated and added over the existing content with fill-parent size,
        // so the buttons overlay the picture.
        View galMenu = this.layoutInflater.inflate(R.layout.gallery_menu, null);
        ViewGroup.LayoutParams layoutParamsControl = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT);
        this.addContentView(galMenu, layoutParamsControl);

        _shareMenu = (ImageButton)findViewById(R.id.galMenuShare);
        _delMenu = (ImageButton)findViewById(R.id.galMenuDel);
        _menuHolder = (LinearLayout) findViewById(R.id.galLOMenuHolder);

        _bgImage = (ImageView) findViewById(R.id.galleryBG);
        _gallery = (Gallery) findViewById(R.id.gallery);

        _delMenu.setOnClickListener(new View.OnClickListener() 
        {
        	public void onClick(View v) 
        	{
        		// Any button press counts as activity and restarts the hide countdown.
        		_timeout = GAL_GRID_TIMEOUT;
        		if (_pictureList.size()==0) return;
        		// The dialog is removed before showing so onCreateDialog builds it again with the
        		// current file name instead of reusing a cached one.
        		removeDialog(DIALOG_DELETE_PIC);
        		showDialog(DIALOG_DELETE_PIC);
        	}
        });

        _shareMenu.setOnClickListener(new View.OnClickListener() 
        {
        	public void onClick(View v) 
        	{
        		_timeout = GAL_GRID_TIMEOUT;
        		if (_pictureList.size()!=0) 
        		{
                    Intent share = new Intent(Intent.ACTION_SEND);
                    share.setType("image/jpeg");            
                    // The shared stream is a file URI for the current path, always sent as
                    // image/jpeg whatever the file's extension.
                    share.putExtra(Intent.EXTRA_STREAM, Uri.parse("file://" + _pictureList.get(_currPicIdx)));
                    startActivity(Intent.createChooser(share, "Share photo via"));        			
        		}
        	}
        });
        
        _intentData = getIntent().getData();
        
        loadPictureList();
        
        // Filled with nulls so the list has exactly one slot per picture; for 5 paths it holds 5
        // null entries.
        _bitmapGalList = new ArrayList<Bitmap>(_pictureList.size());
        int listsize = _pictureList.size();
        for (int i=0 ; i < listsize; i++) 
        {
        	_bitmapGalList.add(i, null);
        }
        
        _imageAdapter = new ImageAdapter(this);
        _gallery.setAdapter(_imageAdapter);

        _gallery.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView parent, View v, int position, long id) 
            {
                // The toast position is 1-based, so tapping the first of 12 thumbnails shows
                // "[1/12]".
                Toast.makeText(GalleryLibActivity.this, "[" + (position+1) + "/" + _pictureList.size()  + "]", Toast.LENGTH_SHORT).show();
                _currPicIdx = position;
                setPictureImage(position);
                _timeout = GAL_GRID_TIMEOUT;
            }
        });
        
        _gallery.setOnTouchListener(new View.OnTouchListener()
        {
            @Override
            public boolean onTouch(View view, MotionEvent event) 
            {
                _timeout = GAL_GRID_TIMEOUT;
            	// Returning false leaves the touch to the gallery, so scrolling still works while
            	// the countdown is reset.
            	return false;
            }
        });        
        
        // With an empty folder no picture is decoded, since setPictureImage would index into an
        // empty list.
        if (_pictureList.size()>0)
        {
            if (_intentData!=null)
            {
            	// A picture opened from another app is located in its folder's list by file name,
            	// so the full screen starts at that picture.
            	_currPicIdx = getFileIndex();
            	setPictureImage(_currPicIdx);
            }
            else
            {
                // set first picture from picture list
                setPictureImage(0);
                _currPicIdx = 0;
            }
        }

        // Onclick background image, show up gallery grid and thumb nail view
        _bgImage.setOnClickListener(new ImageView.OnClickListener()
        {
			@Override
			public void onClick(View view) 
			{
				// A tap only matters while the strip is hidden; it shows the strip and menu with
				// their layout animations and restarts the countdown.
				if (!_gallery.isShown())
				{
					_gallery.setVisibility(View.VISIBLE);
					_gallery.startLayoutAnimation();
					_menuHolder.setVisibility(View.VISIBLE);
					_menuHolder.startLayoutAnimation();
                    _timeout = GAL_GRID_TIMEOUT;
				}
			}
        });
        
        try 
        {
        	// The ad view is created only for non-PRO builds, and any exception from it is
        	// swallowed so the gallery still opens.
        	if (!_PRO_VERSION)
        	{
        		_adsTask=new AdsTask(this, findViewById(R.id.adcontent), null, _ADMOBID, _MOBFOXID);
        	}
		} 
        catch (Exception e) 
		{
		}        
    }

    private void getMemInfo() 
    {
	}

    /**
     * Returns the index of the list entry whose file name matches the intent's path, or 0 when
     * there is no intent data or no match.
     */
    private int getFileIndex() 
    {
        if (_intentData!=null) 
        {
            File file = new File(_intentData.getPath());
            int size = _pictureList.size();
            for (int i = 0 ; i < size ; i++) 
            {
            	// The match is by the whole file name.
            	if (new File(_pictureList.get(i)).getName().equals(file.getName())) 
            	{
                    return i;
                }
            }
            return 0;
        } 
        else 
        {
        	return 0;
        }
    }
    
	@Override
	protected void onPause() 
	{
		super.onPause();
		// Clearing the flag makes the worker's loop end on its next check, so no ticks arrive
		// while paused.
		_isRunning=false;
        if (_adsTask!=null)
          _adsTask.onPause();
	}
	
	@Override
	protected void onResume() 
	{
		super.onResume();
		_isRunning=true;
		// A new thread is made on each resume; storing it in _thread makes any older worker still
		// running see it is no longer current and stop.
		_thread=new Thread(this);
		if (!_thread.isAlive())
		{
		   _thread.start();
		}
        if (_adsTask!=null)
          _adsTask.onResume();
	}

	@Override
	protected void onDestroy() 
	{
		super.onDestroy();

		getMemInfo();
        
        if (_gallery!=null)
        {
	        // Each child of the gallery is a thumbnail ImageView made by the adapter, and each is
	        // unbound before the gallery's views are removed.
	        int cc = _gallery.getChildCount();
	    	for (int i=0; i<cc ; i++)
	    	{
	    		ImageView iv = (ImageView) _gallery.getChildAt(i);
	    		BitmapDrawable dw =  (BitmapDrawable)iv.getDrawable();
	    		if (dw!=null)
	    		{
	    			dw.getBitmap();
	    		}
	    		unbindDrawables(_gallery.getChildAt(i));
	    	}
	    	_gallery.removeAllViewsInLayout();
        }

        
        if (_imageBitmap!=null)
       	   _imageBitmap.recycle();
	    	 _imageBitmap = null;
    	 _bgImage.setImageBitmap(null);

    	// Any bitmaps held in the slot list are recycled; a recycle failure is caught so the rest
    	// of the teardown goes on.
    	int sizegal = _bitmapGalList.size();
    	for (int idx=0; idx<sizegal; idx++ )
    	{
    		Bitmap bm=_bitmapGalList.get(idx);
    		if (bm!=null)
    		{
    			try 
    			{
    				if (!bm.isRecycled())
    			       bm.recycle();
				} 
    			catch (Exception e) 
				{
					e.getMessage();
				}
    		}
    	}
    	_bitmapGalList.clear();
 	    _bitmapGalList = null;   	
 	    
    	 // Both root layouts are walked so every background drawable drops its callback to this
    	 // activity.
    	 unbindDrawables(findViewById(R.id.RootView));
    	 unbindDrawables(findViewById(R.id.RootViewGalMenu));
 
    	 _imageAdapter=null;
    	_bgImage = null;
    	_pictureList = null;
    	_thread = null;
    	_gallery = null;
    	layoutInflater = null;
    	_intentData = null;
    	unbindDrawables(_menuHolder);
    	_menuHolder = null;
    	unbindDrawables(_shareMenu);
    	_shareMenu = null;
    	unbindDrawables(_delMenu);
    	_delMenu = null;
        if (_adsTask!=null)
            _adsTask.onDestroy();
    	_adsTask = null;
	    System.gc();
	    getMemInfo();
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) 
	{
	    super.onConfigurationChanged(newConfig);
	}
	
    @Override
    protected Dialog onCreateDialog(int id) 
    {
    	Dialog dialog = null;
        // Only DIALOG_DELETE_PIC is handled; any other id, or an empty picture list, yields null.
        switch(id) 
        {
        case DIALOG_DELETE_PIC:
            if (_pictureList.size()==0) return dialog;
            String msg = "Are you sure want to delete " + _pictureList.get(_currPicIdx) + " ?";
            
            dialog = new AlertDialog.Builder(GalleryLibActivity.this)
                .setIcon(R.drawable.alert_dialog_icon)
                .setTitle("Confirm delete")
                .setMessage(msg)
                .setPositiveButton("Confirm", new DialogInterface.OnClickListener() 
                {
                    public void onClick(DialogInterface dialog, int whichButton) 
                    {
                    	// The list is checked again because it may have emptied between building
                    	// and confirming the dialog.
                    	if (_pictureList.size()==0) return;
                    	
                    	//delete current picture
                    	File file = new File(_pictureList.get(_currPicIdx));
                    	if(file.exists()) 
                            file.delete();
                    	
                    	// remove data from variable
                    	dialog.dismiss();
                    	// The same index is removed from both lists to keep them parallel before
                    	// the adapter is told the data changed.
                    	_pictureList.remove(_currPicIdx);
                    	_bitmapGalList.remove(_currPicIdx);
                    	_imageAdapter.notifyDataSetChanged();
                    	_gallery.invalidate();
                    	
                        if (_pictureList.size()>0)
                        {
                        	// Clamps the index after deleting the last entry: with 3 pictures and
                        	// index 2 deleted, size becomes 2, so the index becomes 1.
                        	if (_currPicIdx >= _pictureList.size())
                        	{
                        		_currPicIdx = _pictureList.size()-1;
                        	}
                            setPictureImage(_currPicIdx);
                        } 
                        else 
                        {
                        	// With no pictures left the activity closes, since there is nothing to
                        	// show.
                        	finish();
                        }
                    }
                })
                .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) 
                    {
                        dialog.dismiss();
                    }
                })
                .create();
            break;
        }
        return dialog;
    }

    /**
     * Recursively clears background drawable callbacks and empties view groups, so the drawables
     * no longer refer to the views.
     */
    private void unbindDrawables(View view) 
    {
        if (view.getBackground() != null) 
        {
        	view.getBackground().setCallback(null);
        }
        if (view instanceof ViewGroup) 
        {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) 
            {
                unbindDrawables(((ViewGroup) view).getChildAt(i));
            }
            // AdapterView subclasses such as Gallery throw UnsupportedOperationException from
            // removeAllViews, so that case is caught and ignored.
            try 
            {
                ((ViewGroup) view).removeAllViews();
            } 
            catch(UnsupportedOperationException uoe)
            {
                uoe.getMessage();
             }
        }
    }
    
    /**
     * Rebuilds _pictureList from one folder: the intent's folder, or the external storage root
     * when there is no intent data.
     */
    void loadPictureList() 
    {
        _pictureList.clear();
        File saveDir; 
        if (_intentData!=null) 
        {
            File argFName = new File(_intentData.getPath());
            // If the intent points at a file, its parent folder is listed; otherwise the path
            // itself is taken as the folder.
            if (argFName.isFile()) 
                saveDir = new File(argFName.getParent());
            else                   
                saveDir = argFName;
        } else 
        {
        	saveDir = new File(Environment.getExternalStorageDirectory(), "/");
        }
        // A missing folder is created, so listing it returns an empty array rather than failing.
        if (!saveDir.exists()) 
            saveDir.mkdirs();    	
        File[] files = saveDir.listFiles(new FilenameFilter() {
                public boolean accept(File dir, String filename) 
                {
                    boolean res = false;
                    // Only names longer than four characters are tested; each suffix check ignores
                    // case, so "A.JPG" and "b.Jpeg" are accepted.
                    if (filename.length() > 4) 
                    {
                        int len = filename.length();
                        res = (filename.regionMatches(true, len-4, ".jpg" , 0, 4))||
                              (filename.regionMatches(true, len-5, ".jpeg", 0, 5))||
                              (filename.regionMatches(true, len-4, ".png" , 0, 4))||
                              (filename.regionMatches(true, len-4, ".gif" , 0, 4))||
                              (filename.regionMatches(true, len-4, ".bmp" , 0, 4));
                    }
                    return res;
            }});        	
        // listFiles returns null when the path is not a readable folder, and the list then stays
        // empty.
        if (files!=null)
        {
           for(int i=0; i<files.length; i++) 
           {
              _pictureList.add(files[i].getPath());
           }
        }
        Toast.makeText(GalleryLibActivity.this, "Loaded pictures from " + saveDir, Toast.LENGTH_SHORT).show();
    }

    /**
     * Decodes the picture at position in two passes: the first reads only its size, the second
     * decodes it downsampled to fit the pixel budget.
     */
    void setPictureImage(int position) 
    {
        BitmapFactory.Options decodeOp = new BitmapFactory.Options();
        decodeOp.inJustDecodeBounds = true;
        
        BitmapFactory.decodeFile(_pictureList.get(position), decodeOp);
        
        int width_tmp = decodeOp.outWidth;
        int height_tmp = decodeOp.outHeight;
        // For a 2048x1536 picture: 3,145,728 > 409,920, then 1024x768 = 786,432 is still over,
        // then 512x384 = 196,608 fits, so scale ends at 4.
        int scale = 1;
        
        // halve the dimensions until the picture fits the pixel budget
        while (width_tmp*height_tmp>409920) 
        {
          width_tmp /= 2;
          height_tmp /= 2;
          scale *= 2;
        }

        decodeOp.inJustDecodeBounds = false;
        decodeOp.inSampleSize = scale;
        decodeOp.inPurgeable = true;
        
        // The previous full-screen bitmap is recycled before the new one replaces it, so only one
        // large bitmap is held at a time.
        if (_imageBitmap!=null)
           _imageBitmap.recycle();

        _imageBitmap = BitmapFactory.decodeFile(_pictureList.get(position),decodeOp);
        _bgImage.setImageBitmap(_imageBitmap);
	}
    
	/**
	 * Supplies the thumbnail views; its count and its decoding both read _pictureList directly, so
	 * it follows deletions after notifyDataSetChanged.
	 */
	public class ImageAdapter extends BaseAdapter 
    {
        private Context mContext = null;
        int mGalleryItemBackground;
        int lastPos = -1;
        
        public ImageAdapter(Context context) 
        {
        	// Reads the item background resource from the styleable attributes; 0 is the fallback
        	// if the attribute is not set.
        	TypedArray attributes = obtainStyledAttributes(R.styleable.HelloGallery);
        	mGalleryItemBackground = 
        		attributes.getResourceId(0, 0);
        	attributes.recycle();
        }
        
		@Override
		protected void finalize() throws Throwable 
		{
			super.finalize();
			mContext = null;
			mGalleryItemBackground=0;
		}

		@Override
        public int getCount() 
        {
            return _pictureList.size();
        }

        @Override
        public Object getItem(int position) 
        {
            return position;
        }

        @Override
        public long getItemId(int position) 
        {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) 
        {
        	
        	Bitmap picSlot = null;
            ImageView imageView;

            // A recycled view keeps its size and background, so only new views are configured; the
            // bitmap is replaced either way.
            if (convertView == null) 
            {
                imageView = new ImageView(getApplicationContext());
                imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
                final int GALITEM_WIDTH = 120;
                final int GALITEM_HEIGHT = 120;
                imageView.setLayoutParams(new Gallery.LayoutParams(GALITEM_WIDTH, GALITEM_HEIGHT));
                imageView.setBackgroundResource(mGalleryItemBackground);
            } 
            else 
            {
            	imageView = (ImageView) convertView;
            }
            
            BitmapFactory.Options decodeOp = new BitmapFactory.Options();
            decodeOp.inJustDecodeBounds = true;
            
            BitmapFactory.decodeFile(_pictureList.get(position), decodeOp);
            
            int width_tmp = decodeOp.outWidth;
            int height_tmp = decodeOp.outHeight;
            // With the 50,000 pixel budget, 2048x1536 halves three times to 256x192 = 49,152,
            // giving scale 8.
            int scale = 1;
          
            // halve the dimensions until the thumbnail fits the pixel budget
            while (width_tmp*height_tmp>50000) 
            {
              width_tmp /= 2;
              height_tmp /= 2;
              scale *= 2;
            }   
            
            decodeOp.inJustDecodeBounds = false;
            decodeOp.inSampleSize = scale;
            decodeOp.inPurgeable = true;
            decodeOp.inInputShareable = true;
            
            // When the decode runs out of memory, picSlot stays null and the view is shown without
            // an image.
            try 
            {
            	picSlot = BitmapFactory.decodeFile(_pictureList.get(position) ,decodeOp);
			} 
            catch (java.lang.OutOfMemoryError e) 
			{
			}
			catch (Exception e) 
			{
				return null;
			}

            imageView.setImageBitmap(picSlot);
            
            return imageView;
        }
    }

    /**
     * Built on the main thread as a field, so its messages are handled there and it may change
     * view visibility.
     */
    private Handler _threadHandler = new Handler() 
    {
            @Override
            public void handleMessage(Message msg) 
            {
            	// The countdown stops at 0; the strip and menu are hidden once it reaches 0, and
            	// again on each later tick until an interaction resets it.
            	if (_timeout>0)
            	  _timeout--;
            	if (_timeout==0)
            	{
            	   if (_gallery!=null) 
            	   {
            		   _gallery.setVisibility(View.GONE);
            	   }
            	   if (_menuHolder!=null)
            	   {
            	      _menuHolder.setVisibility(View.GONE);
            	   }
            	}
            }
    };
    

	@Override
	public void run() 
	{
        // Each pass sleeps 10 ms and i counts passes; when i reaches a multiple of 100 it is reset
        // to 1 and one tick is sent, so ticks come about once a second.
        int i = 0;
		// The loop ends when onPause clears _isRunning, or when a later onResume has started a
		// fresh thread in its place.
		while(_isRunning ==true && _thread == Thread.currentThread())
		{
			i++;
				try 
				{
					if(i%100 == 0) 
					{
						i = 1;
						this._threadHandler.sendEmptyMessage(0);
					}
					Thread.sleep( 10 );           			
				} 
				catch (InterruptedException e) 
				{
					e.printStackTrace();
			    }
		}
	}
}

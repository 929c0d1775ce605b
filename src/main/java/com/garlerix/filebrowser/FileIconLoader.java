/*
 * Runs as a background thread over a directory listing. For each entry typed PIC, it decodes a
 * downsampled thumbnail into the shared drawable array at the same index. It sets the matching
 * loaded flag on success and sends message 502 to the handler. The type, drawable and flag arrays
 * are shared with the caller and are indexed in step with the file list.
 */
package com.garlerix.filebrowser;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Message;

public class FileIconLoader extends Thread {

	private Handler _handler = null;
	private Context _context = null;
	private BitmapDrawable[] _drawableList = null;
	private boolean[] _isLoadedList = null;
	private FilebrowserActivity.FILETYPE[] _fileTypeList = null;
	private String[] _fileList = null;
	private String _curDir = null;

	/**
	 * volatile so a false set from another thread is seen by the loop, which stops before the next
	 * file.
	 */
	public volatile boolean _running = true;

	FileIconLoader(Context context, Handler handler, BitmapDrawable[] drawList, boolean[] isLoad, FilebrowserActivity.FILETYPE[] filesType, String[] fileList, String curDir) {
		super("Icon Loader");

		_context = context;
		_handler = handler;
		_drawableList = drawList;
		_isLoadedList = isLoad;
		_fileTypeList = filesType;
		_fileList = fileList;
		_curDir = curDir;
	}

	BitmapDrawable getDecodeIcon(String path) {

		BitmapDrawable drawable = null;
		Bitmap image = null;

		try
		{

			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(path, options);

			// halve the sample size until the height fits the 64px icon
			int myw = options.outWidth;
			int myh = options.outHeight;
			// Only the height sets the scale. Trace: height 300 becomes 150 (scale 2), then 75
			// (scale 4), then 37 (scale 8), and the loop stops. A file whose bounds can't be read
			// reports a negative height and keeps scale 1.
			int myScl = 1;
			while (true) {
				if (myh>64) {
					myw/=2;
					myh/=2;
					myScl*=2;
				}
				else
				{
					break;
				}
			}

			options.inJustDecodeBounds = false;
			options.inSampleSize=myScl;

			image = BitmapFactory.decodeFile(path, options);
			// decodeFile returns null when the file can't be decoded as an image.
			if (image == null) return null;

			drawable = new BitmapDrawable(image);
			// Bounds are fixed at 64x64 whatever the bitmap's aspect ratio.
			drawable.setBounds(0, 0, 64, 64);
		}
		catch (Exception e) {

			drawable = null;
		}

		return drawable;
	}

	@Override
	public void run() {

		int i=0;
		for(String file: _fileList) {

			if(!_running) {
				break;
			}
			
			// The index still advances for skipped entries so it stays aligned with the file list,
			// and no message is sent for them.
			if(_fileTypeList[i] != FilebrowserActivity.FILETYPE.PIC) {
				i++;
				continue;
			}

			_drawableList[i] = getDecodeIcon(_curDir+"/"+file);
			if(_drawableList[i] != null) {
				_isLoadedList[i] = true;
			}
			
			// Sent even when decoding returned null, so the receiver should check the loaded
			// flags.
			Message msg = _handler.obtainMessage(502);
			msg.sendToTarget();
			
			i++;
		}
	}
}

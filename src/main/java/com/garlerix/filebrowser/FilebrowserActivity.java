/*
 * Lets the user walk folders and pick a picture, returning its file Uri with RESULT_OK, or
 * RESULT_CANCELED on back. openDir rebuilds four parallel arrays that share indexes and are read
 * by FileAdapter. It also hands those arrays and the handler to a new FileIconLoader, whose
 * messages make the adapter redraw so thumbnails appear as they load. The start folder is the PATH
 * extra when that names a directory, and external storage otherwise. An AdsTask is attached when
 * it can be built and follows pause, resume and destroy.
 */
package com.garlerix.filebrowser;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * Answers a picture pick: browses folders from the PATH extra and returns the tapped picture.
 */
public class FilebrowserActivity extends Activity {

	/**
	 * DIR also covers the ".." row. A tap on a PIC row returns that picture, and a tap on a FILE
	 * row does nothing.
	 */
	public enum FILETYPE { DIR, PIC, FILE }

	/**
	 * The current folder's absolute path; names from _fileList are resolved against it on tap.
	 */
	private String _curDir = null;
	/**
	 * _fileList, _fileTypes, _drawList and _isLoad share indexes. openDir replaces all four
	 * together and never resizes them.
	 */
	private String[] _fileList = new String[0];
	private FILETYPE[] _fileTypes = new FILETYPE[0];
	private BitmapDrawable[] _drawList = new BitmapDrawable[0];
	private boolean[] _isLoad = new boolean[0];
	private FileAdapter _adapter = null;
	private FileIconLoader _loader = null;
	/**
	 * Stays null if the AdsTask constructor throws, which is why every lifecycle method checks it
	 * first.
	 */
	AdsTask _adsTask = null;

	/**
	 * Bound to the main looper, so notifyDataSetChanged runs on the UI thread whatever thread
	 * sends the message.
	 */
	private Handler _handler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			// 502 comes from FileIconLoader after each picture it decodes
			if (msg.what == 502 && _adapter != null) {
				_adapter.notifyDataSetChanged();
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.filebrowser);

		ListView list = (ListView) findViewById(R.id.fileList);
		_adapter = new FileAdapter();
		list.setAdapter(_adapter);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				String name = _fileList[position];
				if (_fileTypes[position] == FILETYPE.DIR) {
					// ".." is added only when the folder has a parent, so getParentFile here has a
					// folder to return.
					openDir(name.equals("..") ? new File(_curDir).getParentFile() : new File(_curDir, name));
				}
				else if (_fileTypes[position] == FILETYPE.PIC) {
					setResult(RESULT_OK, new Intent().setData(Uri.fromFile(new File(_curDir, name))));
					finish();
				}
			}
		});

		String path = getIntent().getStringExtra("PATH");
		File start = (path != null) ? new File(path) : null;
		// A missing extra, or a path that is not a directory, falls back to external storage.
		if (start == null || !start.isDirectory()) {
			start = Environment.getExternalStorageDirectory();
		}
		openDir(start);

		try {
			_adsTask = new AdsTask(this, findViewById(R.id.adcontent), null, null, null);
		}
		catch (Exception e) {
		}
	}

	/**
	 * Lists the folder: ".." first when it has a parent, then folders, then files, each sorted by
	 * name; then starts a new icon loader over the fresh arrays.
	 */
	void openDir(File dir) {
		if (_loader != null) {
			// Clears the old loader's _running flag before fresh arrays replace the ones it was
			// given.
			_loader._running = false;
		}

		_curDir = dir.getAbsolutePath();
		setTitle(_curDir);
		File[] files = dir.listFiles();
		// listFiles gives null for an unreadable path, which here becomes an empty listing, so
		// only ".." may show.
		if (files == null) {
			files = new File[0];
		}
		// File.compareTo orders by pathname, case-sensitively on Android, so "B.jpg" sorts before
		// "a.jpg".
		Arrays.sort(files);

		ArrayList<String> names = new ArrayList<String>();
		ArrayList<FILETYPE> types = new ArrayList<FILETYPE>();
		// The root "/" has no parent, so it gets no ".." row.
		if (new File(_curDir).getParent() != null) {
			names.add("..");
			types.add(FILETYPE.DIR);
		}
		for (File f : files) {
			if (f.isDirectory()) {
				names.add(f.getName());
				types.add(FILETYPE.DIR);
			}
		}
		for (File f : files) {
			if (!f.isDirectory()) {
				names.add(f.getName());
				types.add(isPicture(f.getName()) ? FILETYPE.PIC : FILETYPE.FILE);
			}
		}

		_fileList = names.toArray(new String[names.size()]);
		_fileTypes = types.toArray(new FILETYPE[types.size()]);
		_drawList = new BitmapDrawable[_fileList.length];
		// The fresh arrays start as null and false, so each picture shows the placeholder until
		// the loader fills its slot.
		_isLoad = new boolean[_fileList.length];
		_adapter.notifyDataSetChanged();

		// The loader is built after the new arrays exist, so it works on this folder's entries.
		_loader = new FileIconLoader(this, _handler, _drawList, _isLoad, _fileTypes, _fileList, _curDir);
		_loader.start();
	}

	// same extensions as the gallery's picture filter, any case
	static boolean isPicture(String filename) {
		int len = filename.length();
		// len > 4 rejects a bare ".jpg". For "a.JPEG" (length 6) the ".jpeg" test compares from
		// offset 1 and matches, since case is ignored.
		return len > 4 && (filename.regionMatches(true, len-4, ".jpg", 0, 4) ||
				filename.regionMatches(true, len-5, ".jpeg", 0, 5) ||
				filename.regionMatches(true, len-4, ".png", 0, 4) ||
				filename.regionMatches(true, len-4, ".gif", 0, 4) ||
				filename.regionMatches(true, len-4, ".bmp", 0, 4));
	}

	@Override
	public void onBackPressed() {
		setResult(RESULT_CANCELED);
		finish();
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (_adsTask != null) {
			_adsTask.onPause();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (_adsTask != null) {
			_adsTask.onResume();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops the current loader so it does not keep working after the activity is gone.
		if (_loader != null) {
			_loader._running = false;
		}
		if (_adsTask != null) {
			_adsTask.onDestroy();
		}
		_adsTask = null;
	}

	class FileAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return _fileList.length;
		}

		@Override
		public Object getItem(int position) {
			return _fileList[position];
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = getLayoutInflater().inflate(R.layout.filebrowser_row, parent, false);
			}

			ImageView icon = (ImageView) convertView.findViewById(R.id.fileIcon);
			// ".." is tested by name before type, so it gets the up icon rather than the folder
			// icon.
			if (_fileList[position].equals("..")) {
				icon.setImageResource(R.drawable.fb_up);
			}
			else if (_fileTypes[position] == FILETYPE.DIR) {
				icon.setImageResource(R.drawable.fb_dir);
			}
			else if (_fileTypes[position] == FILETYPE.PIC) {
				// A decoded thumbnail is used only once the loader has marked its slot loaded;
				// until then the generic picture icon shows.
				if (_isLoad[position]) {
					icon.setImageDrawable(_drawList[position]);
				}
				else {
					icon.setImageResource(R.drawable.fb_pic);
				}
			}
			else {
				icon.setImageResource(R.drawable.fb_file);
			}
			((TextView) convertView.findViewById(R.id.fileName)).setText(_fileList[position]);
			return convertView;
		}
	}
}

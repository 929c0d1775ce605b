/*
 * Loads a photo named by the launching intent's data URI and shows it under an editable frame
 * overlay. The user can pan, pinch-zoom, rotate and recolour the photo, erase parts of the frame
 * with a finger, and place text labels and prop images; the result is written as a 720-pixel-wide
 * JPEG. loadImage builds the working photo and frame bitmaps, the touch listeners and buttons
 * change _coverMatrix, _frameBM and the added item views, and saveCover maps all of them from
 * screen space into frame-bitmap space and then onto the output canvas. Added items live in two
 * parallel lists, _addTxtVList for views and _addTxtDataList for their settings, which every add
 * and remove changes together at the same index. The cover and prop touch listeners share one set
 * of gesture fields, and the prop listener also uses _propMatrix with its origin and pivot, so ok
 * and cancel detach the listener and reset that state before the next item.
 */
package com.garlerix.condombooth;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;
import android.graphics.Bitmap.Config;
import android.graphics.BitmapFactory;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.Toast;

import com.garlerix.GalleryLib.GalleryLibActivity;
import com.garlerix.ImageProcessing.BlendEffect;
import com.garlerix.ImageProcessing.ColorEffect;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Iterator;

public class EditCover extends Activity {


	/**
	 * Drawable IDs of the placeable props: addPropItem decodes PropArray[idx] for the index
	 * PropGridDialog reports, so index 0 is props1 and the last index, 340, is props341;
	 * inserting, removing or reordering entries changes which picture each index yields.
	 */
	static public int[] PropArray = {R.drawable.props1,
		R.drawable.props2,
		R.drawable.props3,
		R.drawable.props4,
		R.drawable.props5,
		R.drawable.props6,
		R.drawable.props7,
		R.drawable.props8,
		R.drawable.props9,
		R.drawable.props10,
		R.drawable.props11,
		R.drawable.props12,
		R.drawable.props13,
		R.drawable.props14,
		R.drawable.props15,
		R.drawable.props16,
		R.drawable.props17,
		R.drawable.props18,
		R.drawable.props19,
		R.drawable.props20,
		R.drawable.props21,
		R.drawable.props22,
		R.drawable.props23,
		R.drawable.props24,
		R.drawable.props25,
		R.drawable.props26,
		R.drawable.props27,
		R.drawable.props28,
		R.drawable.props29,
		R.drawable.props30,
		R.drawable.props31,
		R.drawable.props32,
		R.drawable.props33,
		R.drawable.props34,
		R.drawable.props35,
		R.drawable.props36,
		R.drawable.props37,
		R.drawable.props38,
		R.drawable.props39,
		R.drawable.props40,
		R.drawable.props41,
		R.drawable.props42,
		R.drawable.props43,
		R.drawable.props44,
		R.drawable.props45,
		R.drawable.props46,
		R.drawable.props47,
		R.drawable.props48,
		R.drawable.props49,
		R.drawable.props50,
		R.drawable.props51,
		R.drawable.props52,
		R.drawable.props53,
		R.drawable.props54,
		R.drawable.props55,
		R.drawable.props56,
		R.drawable.props57,
		R.drawable.props58,
		R.drawable.props59,
		R.drawable.props60,
		R.drawable.props61,
		R.drawable.props62,
		R.drawable.props63,
		R.drawable.props64,
		R.drawable.props65,
		R.drawable.props66,
		R.drawable.props67,
		R.drawable.props68,
		R.drawable.props69,
		R.drawable.props70,
		R.drawable.props71,
		R.drawable.props72,
		R.drawable.props73,
		R.drawable.props74,
		R.drawable.props75,
		R.drawable.props76,
		R.drawable.props77,
		R.drawable.props78,
		R.drawable.props79,
		R.drawable.props80,
		R.drawable.props81,
		R.drawable.props82,
		R.drawable.props83,
		R.drawable.props84,
		R.drawable.props85,
		R.drawable.props86,
		R.drawable.props87,
		R.drawable.props88,
		R.drawable.props89,
		R.drawable.props90,
		R.drawable.props91,
		R.drawable.props92,
		R.drawable.props93,
		R.drawable.props94,
		R.drawable.props95,
		R.drawable.props96,
		R.drawable.props97,
		R.drawable.props98,
		R.drawable.props99,
		R.drawable.props100,
		R.drawable.props101,
		R.drawable.props102,
		R.drawable.props103,
		R.drawable.props104,
		R.drawable.props105,
		R.drawable.props106,
		R.drawable.props107,
		R.drawable.props108,
		R.drawable.props109,
		R.drawable.props110,
		R.drawable.props111,
		R.drawable.props112,
		R.drawable.props113,
		R.drawable.props114,
		R.drawable.props115,
		R.drawable.props116,
		R.drawable.props117,
		R.drawable.props118,
		R.drawable.props119,
		R.drawable.props120,
		R.drawable.props121,
		R.drawable.props122,
		R.drawable.props123,
		R.drawable.props124,
		R.drawable.props125,
		R.drawable.props126,
		R.drawable.props127,
		R.drawable.props128,
		R.drawable.props129,
		R.drawable.props130,
		R.drawable.props131,
		R.drawable.props132,
		R.drawable.props133,
		R.drawable.props134,
		R.drawable.props135,
		R.drawable.props136,
		R.drawable.props137,
		R.drawable.props138,
		R.drawable.props139,
		R.drawable.props140,
		R.drawable.props141,
		R.drawable.props142,
		R.drawable.props143,
		R.drawable.props144,
		R.drawable.props145,
		R.drawable.props146,
		R.drawable.props147,
		R.drawable.props148,
		R.drawable.props149,
		R.drawable.props150,
		R.drawable.props151,
		R.drawable.props152,
		R.drawable.props153,
		R.drawable.props154,
		R.drawable.props155,
		R.drawable.props156,
		R.drawable.props157,
		R.drawable.props158,
		R.drawable.props159,
		R.drawable.props160,
		R.drawable.props161,
		R.drawable.props162,
		R.drawable.props163,
		R.drawable.props164,
		R.drawable.props165,
		R.drawable.props166,
		R.drawable.props167,
		R.drawable.props168,
		R.drawable.props169,
		R.drawable.props170,
		R.drawable.props171,
		R.drawable.props172,
		R.drawable.props173,
		R.drawable.props174,
		R.drawable.props175,
		R.drawable.props176,
		R.drawable.props177,
		R.drawable.props178,
		R.drawable.props179,
		R.drawable.props180,
		R.drawable.props181,
		R.drawable.props182,
		R.drawable.props183,
		R.drawable.props184,
		R.drawable.props185,
		R.drawable.props186,
		R.drawable.props187,
		R.drawable.props188,
		R.drawable.props189,
		R.drawable.props190,
		R.drawable.props191,
		R.drawable.props192,
		R.drawable.props193,
		R.drawable.props194,
		R.drawable.props195,
		R.drawable.props196,
		R.drawable.props197,
		R.drawable.props198,
		R.drawable.props199,
		R.drawable.props200,
		R.drawable.props201,
		R.drawable.props202,
		R.drawable.props203,
		R.drawable.props204,
		R.drawable.props205,
		R.drawable.props206,
		R.drawable.props207,
		R.drawable.props208,
		R.drawable.props209,
		R.drawable.props210,
		R.drawable.props211,
		R.drawable.props212,
		R.drawable.props213,
		R.drawable.props214,
		R.drawable.props215,
		R.drawable.props216,
		R.drawable.props217,
		R.drawable.props218,
		R.drawable.props219,
		R.drawable.props220,
		R.drawable.props221,
		R.drawable.props222,
		R.drawable.props223,
		R.drawable.props224,
		R.drawable.props225,
		R.drawable.props226,
		R.drawable.props227,
		R.drawable.props228,
		R.drawable.props229,
		R.drawable.props230,
		R.drawable.props231,
		R.drawable.props232,
		R.drawable.props233,
		R.drawable.props234,
		R.drawable.props235,
		R.drawable.props236,
		R.drawable.props237,
		R.drawable.props238,
		R.drawable.props239,
		R.drawable.props240,
		R.drawable.props241,
		R.drawable.props242,
		R.drawable.props243,
		R.drawable.props244,
		R.drawable.props245,
		R.drawable.props246,
		R.drawable.props247,
		R.drawable.props248,
		R.drawable.props249,
		R.drawable.props250,
		R.drawable.props251,
		R.drawable.props252,
		R.drawable.props253,
		R.drawable.props254,
		R.drawable.props255,
		R.drawable.props256,
		R.drawable.props257,
		R.drawable.props258,
		R.drawable.props259,
		R.drawable.props260,
		R.drawable.props261,
		R.drawable.props262,
		R.drawable.props263,
		R.drawable.props264,
		R.drawable.props265,
		R.drawable.props266,
		R.drawable.props267,
		R.drawable.props268,
		R.drawable.props269,
		R.drawable.props270,
		R.drawable.props271,
		R.drawable.props272,
		R.drawable.props273,
		R.drawable.props274,
		R.drawable.props275,
		R.drawable.props276,
		R.drawable.props277,
		R.drawable.props278,
		R.drawable.props279,
		R.drawable.props280,
		R.drawable.props281,
		R.drawable.props282,
		R.drawable.props283,
		R.drawable.props284,
		R.drawable.props285,
		R.drawable.props286,
		R.drawable.props287,
		R.drawable.props288,
		R.drawable.props289,
		R.drawable.props290,
		R.drawable.props291,
		R.drawable.props292,
		R.drawable.props293,
		R.drawable.props294,
		R.drawable.props295,
		R.drawable.props296,
		R.drawable.props297,
		R.drawable.props298,
		R.drawable.props299,
		R.drawable.props300,
		R.drawable.props301,
		R.drawable.props302,
		R.drawable.props303,
		R.drawable.props304,
		R.drawable.props305,
		R.drawable.props306,
		R.drawable.props307,
		R.drawable.props308,
		R.drawable.props309,
		R.drawable.props310,
		R.drawable.props311,
		R.drawable.props312,
		R.drawable.props313,
		R.drawable.props314,
		R.drawable.props315,
		R.drawable.props316,
		R.drawable.props317,
		R.drawable.props318,
		R.drawable.props319,
		R.drawable.props320,
		R.drawable.props321,
		R.drawable.props322,
		R.drawable.props323,
		R.drawable.props324,
		R.drawable.props325,
		R.drawable.props326,
		R.drawable.props327,
		R.drawable.props328,
		R.drawable.props329,
		R.drawable.props330,
		R.drawable.props331,
		R.drawable.props332,
		R.drawable.props333,
		R.drawable.props334,
		R.drawable.props335,
		R.drawable.props336,
		R.drawable.props337,
		R.drawable.props338,
		R.drawable.props339,
		R.drawable.props340,
		R.drawable.props341};
	
	
	/**
	 * Effect codes received from FxPickDialog and switched on in processCoverFx; the same numbers
	 * are passed on to ColorEffect.concatColorMatrix as its mode, so each value has to mean the
	 * same effect in both places.
	 */
	private static final int MODE_HUE_MSTR = 0;
	private static final int MODE_SATUATE = 1;
	private static final int MODE_MONO = 2;
	private static final int MODE_BnW = 3;
	private static final int MODE_CONSTRS = 4;
	private static final int MODE_BRIGHT = 5;
	private static final int MODE_SEPIA = 6;
	private static final int MODE_NEG = 7;
	private static final int MODE_POLD = 8;
	/**
	 * Minimum movement, in frame-bitmap pixels after rgX and rgY, along either axis before
	 * erase_move adds a new curve segment; smaller jitters only redraw the existing path.
	 */
	private static final float TOUCH_TOLERANCE = 4;
	/**
	 * Shows _frameBM above the photo; its image matrix is also the screen-to-frame-bitmap mapping
	 * that rgX, rgY and saveCover read.
	 */
	private ImageView _coverFrame = null;
	/**
	 * Shows _coverBM through _coverMatrix, which rotate, pan, zoom and save all work on.
	 */
	private ImageView _coverPic = null;
	private ImageButton _okButt = null;
	private ImageButton _cancelButt = null;
	private ImageButton _textButt = null;
	private ImageButton _effectButt = null;
	private ImageButton _rotateButt = null;
	private ImageButton _delFrameButt = null;
	private ImageButton _propButt = null;
	/**
	 * Mutable ARGB_8888 copy of the decoded photo; processCoverFx paints into it through
	 * _coverCanvas, so replacing it also needs a new canvas.
	 */
	private Bitmap _coverBM = null;
	/**
	 * Unfiltered pixels of _coverBM, captured on the first effect pick; every effect is drawn from
	 * this snapshot, so picking a second effect replaces the first instead of stacking on it.
	 */
	private int[] _coverPixel = null;
	/**
	 * Mutable copy of the chosen frame that the eraser clears through _frameCanvas.
	 */
	private Bitmap _frameBM = null;
	private Canvas _coverCanvas = null;
	private Canvas _frameCanvas = null;
	/**
	 * Size of the photo after subsampling, set by loadImage; it sizes _coverPixel and every
	 * processCoverFx draw.
	 */
	private int _imgH = 0;
	private int _imgW = 0;
	/**
	 * Source file name, reused as the output name in the saved-images folder and in the gallery
	 * URI opened after saving.
	 */
	private String _picNameStr = null;
	/**
	 * Full path of the source photo, deleted after a save or a confirmed cancel unless prefs keep
	 * camera shots; it stays null when loading failed, which skips those deletions.
	 */
	private String _picPathStr = null;
	/**
	 * Frame drawable ID from the "R_ID" extra; 0 selects a transparent frame with the size of the
	 * default frame drawable.
	 */
	private int _frameId = 0;
	/**
	 * Rotation applied so far, kept at 0, 90, 180 or 270; it picks which side length the rotate
	 * handler shifts by.
	 */
	private int _curDegree = 0;
	private ColorEffect _colorFx = new ColorEffect();
	/**
	 * Eraser switch toggled by _delFrameButt; the eraser listener checks it again on every event.
	 */
	private boolean _delFrameEnable = false;
	/**
	 * Last point the eraser path reached, in frame-bitmap coordinates; the next curve segment
	 * starts here.
	 */
	private float mX;
	private float mY;
	/**
	 * Views of added text and props, one per entry of _addTxtDataList at the same index; saveCover
	 * draws them in list order, so later items cover earlier ones.
	 */
	private ArrayList<View> _addTxtVList = new ArrayList<View>();
	private ArrayList<CustomText> _addTxtDataList = new ArrayList<CustomText>();
	/**
	 * OK/cancel bar shown while an added item is being placed or re-edited.
	 */
	private View _newTxtCmdLayout = null;
	/**
	 * The item the OK/cancel bar acts on.
	 */
	private ImageView _currEditNewTxtView = null;
	/**
	 * Position of the text being re-edited, stored before AddText is launched with REQ_EDIT_TEXT
	 * and read when its result arrives.
	 */
	private int _currEditTxtIdx = 0;
	private ImageButton _okNewTxt = null;
	private ImageButton _cclNewTxt = null;
	// Where a reopened text or prop stood before; null while the item under edit is new.
	private Matrix _undoMatrix = null;
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features have to be requested before setContentView, otherwise Android rejects
		// the request.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.edit_cover_0);
		
		// Each addContentView puts its layer on top of the earlier ones, so the photo lies under
		// the frame, the frame under the menu, and the command bar on top; text and prop views
		// added later land above all of these, which is why the bar is brought to front whenever
		// it is shown.
		LayoutInflater layoutInflater = LayoutInflater.from(getBaseContext());
		View coverlayer = layoutInflater.inflate(R.layout.edit_cover_1, null);
		ViewGroup.LayoutParams layoutParamsControl = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,ViewGroup.LayoutParams.FILL_PARENT);
		addContentView(coverlayer, layoutParamsControl);
		View condomFramelayer = layoutInflater.inflate(R.layout.edit_condomframe, null);
		addContentView(condomFramelayer, layoutParamsControl);
		View menulayer = layoutInflater.inflate(R.layout.edit_cover_2, null);
		addContentView(menulayer, layoutParamsControl);
		_newTxtCmdLayout = layoutInflater.inflate(R.layout.edit_text_cmd, null);
		_newTxtCmdLayout.setVisibility(View.GONE);
		addContentView(_newTxtCmdLayout, layoutParamsControl);
		
		_coverFrame = (ImageView)this.findViewById(R.id.editCover);
		_coverPic = (ImageView)this.findViewById(R.id.editImage);
		_okButt = (ImageButton)this.findViewById(R.id.edit_okButt);
		_cancelButt = (ImageButton)this.findViewById(R.id.edit_cancelButt);
		_textButt = (ImageButton)this.findViewById(R.id.edit_textButt);
		_effectButt = (ImageButton)this.findViewById(R.id.edit_effectButt);
		_rotateButt = (ImageButton)this.findViewById(R.id.edit_rotateButt);
		_delFrameButt = (ImageButton)this.findViewById(R.id.edit_delButt);
		_propButt = (ImageButton)this.findViewById(R.id.edit_propButt);
		_okNewTxt = (ImageButton)this.findViewById(R.id.edit_okNewTxtButt);
		_cclNewTxt = (ImageButton)this.findViewById(R.id.edit_cclNewTxtButt);
		
		// On failure the user is sent Home; on success the gallery opens on the new file, whose
		// path is built from external storage, Prefs.getSavedPath and _picNameStr the same way
		// saveCover builds it. The ad call after both branches still runs, since finish() only
		// schedules the close.
		_okButt.setOnClickListener(new OnClickListener() {
			
			public void onClick(View v) {
				if (!saveCover())
				{
					Toast.makeText(EditCover.this, "Error occurred! Failed to save image.", Toast.LENGTH_SHORT).show();
					Intent i = new Intent(EditCover.this, Home.class);
					startActivity(i);
					finish();
				}
				else
				{
					Intent i = new Intent(EditCover.this, GalleryLibActivity.class);
					i.setData(Uri.parse(Environment.getExternalStorageDirectory().getPath()+"/"+Prefs.getSavedPath(EditCover.this)+"/"+_picNameStr));
					startActivity(i);
					finish();
				}
				_adsTask.showCachedIntrAd(true);
			}
		});
		
		_cancelButt.setOnClickListener(new OnClickListener() {
			
			public void onClick(View v) {
				showDialog(DIAG_DISMISS_WORK);
			}
		});
		
		// Each tap rotates a further 90 degrees counterclockwise about the view's top-left corner,
		// which lifts the image above the top edge; shifting down by its new height brings it
		// back, and that height alternates between the bitmap's width and height. Example: for an
		// 800x600 bitmap the first tap puts the corners at y from -800 to 0 and the shift of 800
		// restores 0 to 800; the second tap shifts by 600. _curDegree wraps with % 360, so the
		// default case is never reached.
		_rotateButt.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
				if (_coverBM != null)
				{
					int w = _coverBM.getWidth();
					int h = _coverBM.getHeight();
					
					switch(_curDegree) {
					case 0:
						_coverMatrix.postRotate(-90);
						_coverMatrix.postTranslate(0, w);
						break;
					case 90:
						_coverMatrix.postRotate(-90);
						_coverMatrix.postTranslate(0, h);
						break;
					case 180:
						_coverMatrix.postRotate(-90);
						_coverMatrix.postTranslate(0, w);
						break;
					case 270:
						_coverMatrix.postRotate(-90);
						_coverMatrix.postTranslate(0, h);
						break;
					default:
						break;
					}
					_coverPic.setImageMatrix(_coverMatrix);
					_curDegree += 90;
					_curDegree = _curDegree % 360;
				}
			}
			
		});
		
		_effectButt.setOnClickListener(new OnClickListener() {
			
			public void onClick(View v) {
				FxPickDialog.FxPickListener fxListnr = new FxPickDialog.FxPickListener() {
					public void onSelect(int chc) {
						// The first pick copies _coverBM's pixels, with row stride _imgW, into
						// _coverPixel; later picks skip this so they still start from the loaded
						// photo.
						if (_coverPixel == null)
						{
							_coverPixel = new int[_imgH*_imgW];
					    	_coverBM.getPixels(_coverPixel, 0, _imgW, 0, 0, _imgW, _imgH);
						}
					    processCoverFx(chc);
					}
				};
				
				new FxPickDialog(EditCover.this, fxListnr, _picPathStr).show();
			}
		});
		
		_propButt.setOnClickListener(new OnClickListener() {			
			public void onClick(View v) {
				new PropGridDialog(EditCover.this, new PropGridDialog.OnPropPickedLstnr(){

					// The grid index goes to addPropItem, which ignores indexes at or past
					// PropArray.length.
					public void onPicked(int idx) {
						Toast.makeText(EditCover.this, "picked "+idx, Toast.LENGTH_SHORT).show();
						
						addPropItem(idx);
					}
					
				}).show();
			}
		});
		
		_delFrameButt.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// While ON, the eraser listener is attached to the frame view and consumes its
				// touches; turning it OFF detaches the listener.
				_delFrameEnable = !_delFrameEnable;
				Toast.makeText(EditCover.this, "Edit cover frame: "+((_delFrameEnable==true)? "ON":"OFF"), Toast.LENGTH_SHORT).show();
				_delFrameButt.setImageResource((_delFrameEnable==true)? R.drawable.edit_frame_on_icon : R.drawable.edit_frame_icon);
				_delFrameButt.invalidate();
				if (_delFrameEnable)
				{
					_coverFrame.setOnTouchListener(_touchDeleteHandler);
				}
				else
				{
					_coverFrame.setOnTouchListener(null);
				}
			}
		});
		
		_textButt.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// The list holds props as well as text, so the choice dialog appears once either
				// kind exists; with none, AddText opens directly.
				if (_addTxtVList.size() == 0)
				{
					Intent i = new Intent(EditCover.this, AddText.class);
					startActivityForResult(i, EditCover.this.REQ_ADD_NEW_TEXT);
				}
				else
				{
					new AddTextChoiceDialog(EditCover.this, _addTxtVList, new AddTextChoiceDialog.AddTextChoiceListener() {

						public void onChoice(int chc, View selView, int pos) {
							switch(chc)
							{
								case CHC_NEW_TEXT:
									Intent i = new Intent(EditCover.this, AddText.class);
									startActivityForResult(i, EditCover.this.REQ_ADD_NEW_TEXT);
									break;
								// Props are reopened for placement right here; text goes back
								// through AddText with its stored settings so onActivityResult can
								// rebuild its bitmap at _currEditTxtIdx. A view missing from the
								// list gives index -1, get throws, and the empty catch turns the
								// choice into a no-op.
								case CHC_EDIT_TEXT:
									if (selView != null)
									{
										try {
											Intent data = new Intent(EditCover.this, AddText.class);
											int idx = _addTxtVList.indexOf(selView);
											CustomText ct = _addTxtDataList.get(idx);
											if (ct != null)
											{
												if (!ct.isText)
												{
													editAddedProp(selView, idx);
												}
												else
												{
												data.putExtra("TEXT", ct.text);
												data.putExtra("FONT", ct.font);
												data.putExtra("COLOR", ct.color);
												data.putExtra("SIZE", ct.size);
												data.putExtra("FONTINDEX", ct.fontIndex);
												_currEditTxtIdx = idx;
												startActivityForResult(data, EditCover.this.REQ_EDIT_TEXT);
												}
											}
										}catch(Exception e){}
									}
									break;
								default:
									break;
							}
						}
						
					}).show();
				}
			}
		});
		
		// Accepting freezes the item by detaching its listener, drops the undo matrix, and resets
		// the shared prop state so the next prop begins with an identity matrix at the top-left.
		_okNewTxt.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				_newTxtCmdLayout.setVisibility(View.GONE);
				_currEditNewTxtView.setOnTouchListener(null);
				_undoMatrix = null;
				resetPropOrigin();
			}
		});
		
		// After a text re-edit, cancelling restores only the position; the new bitmap and settings
		// from AddText stay, because createAddedTextSample has already recycled the old bitmap.
		_cclNewTxt.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				_newTxtCmdLayout.setVisibility(View.GONE);
				_currEditNewTxtView.setOnTouchListener(null);
				// A new item is removed; a reopened one goes back to where it stood.
				if (_undoMatrix == null)
					removeAddedTextView(_currEditNewTxtView);
				else
					_currEditNewTxtView.setImageMatrix(_undoMatrix);
				_undoMatrix = null;
				resetPropOrigin();
			}
		});
		
		_coverPic.setOnTouchListener(_touchHandler);
		
		// Without data nothing is loaded and _coverBM and _picNameStr stay null, so saveCover
		// reports an internal error.
		Uri dataCover = getIntent().getData();
		if (dataCover == null)
		{
			Toast.makeText(this, "No data provided!", Toast.LENGTH_SHORT).show();
		}
		else
		{
			// Read before loadImage, which picks the frame from it.
			_frameId = getIntent().getIntExtra("R_ID", 0);
			if (!loadImage(dataCover.getPath()))
			{
				Toast.makeText(this, "Error occurred! Failed to load image: " + dataCover.getPath(), Toast.LENGTH_SHORT).show();
			}
			else
			{
				_picPathStr = dataCover.getPath();
				_picNameStr = new File(dataCover.getPath()).getName();
			}
		}
		
		// Created after all listeners; the lifecycle methods below check it for null.
		_adsTask = new Advertise(this, findViewById(R.id.adcontent));
	}

	/**
	 * Recycles the photo, frame and every added item's bitmap, then drops the references; the item
	 * lists themselves become null, so nothing may touch them after this.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		
		if ((_coverBM != null) && (!_coverBM.isRecycled()))
			_coverBM.recycle();
		_coverBM = null;
		
		if ((_frameBM != null) && (!_frameBM.isRecycled()))
			_frameBM.recycle();
		_frameBM = null;
		
		int addSize = _addTxtVList.size();
		for (int i=0; i<addSize; i++)
		{
			ImageView v = (ImageView)_addTxtVList.get(i);
			if (v != null)
			{
				BitmapDrawable bmd = (BitmapDrawable)v.getDrawable();
				if ((bmd != null) && (!bmd.getBitmap().isRecycled()))
				{
					bmd.getBitmap().recycle();
				}
			}
		}
		_addTxtVList.clear();
		_addTxtVList = null;
		
		_addTxtDataList.clear();
		_addTxtDataList = null;
		
		_newTxtCmdLayout = null;
		
		_coverPixel = null;
		_frameBM = null;
		_frameCanvas = null;
		
		_picNameStr = null;
		_okButt = null;
		_cancelButt = null;
		_textButt = null;
		_delFrameButt = null;
		_effectButt = null;
		_currEditNewTxtView = null;
		
		if (_adsTask != null) _adsTask.onDestroy();
		_adsTask = null;
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (_adsTask != null) _adsTask.onPause();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		PreHome.gb_lastActHome = false;
		if (_adsTask != null) _adsTask.onResume();
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		if (_adsTask != null) _adsTask.onStart();
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		if (_adsTask != null) _adsTask.onStop();
	}
	
	@Override
	public void onBackPressed() {
		showDialog(DIAG_DISMISS_WORK);
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		if (_adsTask != null) _adsTask.onConfigurationChanged();
	}

	final int DIAG_DISMISS_WORK = 0;
	/**
	 * With managed dialogs, showDialog calls this only the first time an id is used and reuses the
	 * built dialog later. "Yes" shows the ad, deletes the source photo unless prefs keep camera
	 * shots or nothing was loaded, and finishes.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog;
		switch(id) {
		case DIAG_DISMISS_WORK:
			dialog = new AlertDialog.Builder(this)
				.setTitle("Confirm cancel")
				.setMessage("Are you sure want to dismiss your work?")
				.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						_adsTask.showCachedIntrAd(true);
						if (!Prefs.getIsSaveCamShot(EditCover.this) && _picPathStr != null)
						{
							File delf = new File(_picPathStr);
							delf.delete();
						}
						finish();
						dismissDialog(DIAG_DISMISS_WORK);
					}
				})
				.setNegativeButton("No", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						dismissDialog(DIAG_DISMISS_WORK);
					}
				})
				.create();
			break;
			default:
				dialog = null;
				break;
		}
		
		return dialog;
	}

	final int REQ_ADD_NEW_TEXT = 10;
	final int REQ_EDIT_TEXT = 11;
	final private int CHC_NEW_TEXT = 0;
	final private int CHC_EDIT_TEXT = 1;
	/**
	 * Both request codes read the same extras with the same defaults (size 36, font index 0,
	 * opaque white); only the mode passed on differs. A cancelled result or missing data changes
	 * nothing, and for a re-edit the item stays as it was and no command bar appears.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		switch(requestCode) {
		case REQ_ADD_NEW_TEXT:
			if (resultCode == RESULT_OK && data != null)
			{
				String font = data.getStringExtra("FONT"); 
				String text = data.getStringExtra("TEXT");
				int fontsize = data.getIntExtra("SIZE", 36);
				int fontIdx = data.getIntExtra("FONTINDEX", 0);
				int color = data.getIntExtra("COLOR", 0xFFFFFFFF);
				
				createAddedTextSample(REQ_ADD_NEW_TEXT, text, font, fontIdx, fontsize, color);
			}
			break;
		case REQ_EDIT_TEXT:
			if (resultCode == RESULT_OK && data != null)
			{
				String font = data.getStringExtra("FONT"); 
				String text = data.getStringExtra("TEXT");
				int fontsize = data.getIntExtra("SIZE", 36);
				int fontIdx = data.getIntExtra("FONTINDEX", 0);
				int color = data.getIntExtra("COLOR", 0xFFFFFFFF);
				
				createAddedTextSample(REQ_EDIT_TEXT, text, font, fontIdx, fontsize, color);
			}
			break;
		}
	}
	
	
	/**
	 * Settings of one added item. Text items keep what AddText returned so it can be sent back for
	 * editing; props are stored with isText false and empty or zero fields, and only that flag is
	 * read for them.
	 */
	class CustomText {
		public String text;
		public String font;
		public int fontIndex;
		public int size;
		public int color;
		public boolean isText;
		
		CustomText(String t, String f, int fi, int s, int c, boolean istxt) {
			text = t;
			font = f;
			fontIndex = fi;
			size = s;
			color = c;
			isText = istxt;
		}
	}
	
	/**
	 * Renders the text into a fixed 355x70 ARGB_4444 bitmap with its baseline 52 px from the top,
	 * so text wider than 355 px or reaching below the bitmap is cut off. In add mode a new
	 * full-screen view scales the bitmap to the screen width and moves it 30 px down; on a 720-px
	 * screen the factor is 720/355, about 2.03, giving roughly 720x142. Any exception, such as a
	 * missing font asset, returns before the command bar is shown.
	 */
	void createAddedTextSample(int mode, String text, String font, int fontIdx, int fontsize, int color) {
		try{	
			Paint fpaint = new Paint(Paint.ANTI_ALIAS_FLAG);
			Typeface tface = Typeface.createFromAsset(getAssets(), font);
			fpaint.setTextSize(fontsize);
			fpaint.setTypeface(tface);
			fpaint.setColor(color);
			
			final int samplew = 355, sampleh = 70;
			Bitmap bm = Bitmap.createBitmap(samplew, sampleh, Bitmap.Config.ARGB_4444);
			Canvas txtCv = new Canvas(bm);  
			txtCv.drawText(text, 0, 52, fpaint);
			if (mode == REQ_ADD_NEW_TEXT)
			{
				final int scrW = getBaseContext().getResources().getDisplayMetrics().widthPixels;
				float scaleToW = scrW/(float)samplew;
				ImageView txtImgV = new ImageView(getApplicationContext());
				txtImgV.setScaleType(ScaleType.MATRIX);
				LayoutParams params = new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
				addContentView(txtImgV, params);
				txtImgV.setImageBitmap(bm);
				Matrix mtx = new Matrix();
				mtx.postScale(scaleToW, scaleToW);
				mtx.postTranslate(0, 30);
				txtImgV.setImageMatrix(mtx);
				txtImgV.setOnTouchListener(_touchAddedTxtHandler);
				_addTxtVList.add(txtImgV);
				// The view was just appended, so indexOf returns the last position and the insert
				// into _addTxtDataList also appends, keeping both lists aligned.
				int idx = _addTxtVList.indexOf(txtImgV);
				_addTxtDataList.add(idx, new CustomText(text, font, fontIdx, fontsize, color, true));
				_currEditNewTxtView = txtImgV;
				txtImgV.invalidate();
			}
			else
			{
				// Edit mode keeps the view and its placement: the old matrix is copied, remembered
				// in _undoMatrix for cancel, and set again after the bitmap is swapped.
				ImageView txtImgV = (ImageView)_addTxtVList.get(_currEditTxtIdx);
				Matrix mtx = new Matrix(txtImgV.getImageMatrix());
				_undoMatrix = new Matrix(mtx);
				if (txtImgV != null)
				{
					BitmapDrawable bmd = (BitmapDrawable)txtImgV.getDrawable();
					if (bmd != null && bmd.getBitmap() != null && !bmd.getBitmap().isRecycled())
					{
						bmd.getBitmap().recycle();
					}
				}
				// The setting is replaced at the same index so the data list stays aligned with
				// the view list.
				_addTxtDataList.remove(_currEditTxtIdx);
				_addTxtDataList.add(_currEditTxtIdx, new CustomText(text, font, fontIdx, fontsize, color, true));
				txtImgV.setImageBitmap(bm);
				txtImgV.setImageMatrix(mtx);
				_currEditNewTxtView = txtImgV;
				txtImgV.setOnTouchListener(_touchAddedTxtHandler);
				txtImgV.invalidate();
			}
		}catch(Exception e){
			return;
		}
		_newTxtCmdLayout.setVisibility(View.VISIBLE);
		_newTxtCmdLayout.bringToFront();
	}
	
	/***********************************************************************************************/
	/************************************PROPERTIES FUNCTIONS***************************************/
	/***********************************************************************************************/
	void addPropItem(int propIdx) {
		// Copies the decoded resource's pixels into a new ARGB_4444 bitmap, recycles the decoded
		// one, and shows the copy in a full-screen view on top with no image matrix set, so it
		// starts at the top-left. From its first touch its placement comes from _propMatrix
		// through _propTouchHandler, which is why ok and cancel reset that matrix to identity.
		if (propIdx < PropArray.length)
		{
			try {
				Bitmap propBm = BitmapFactory.decodeResource(getResources(), PropArray[propIdx]);
				int pixel[] = new int[propBm.getWidth()*propBm.getHeight()];
				propBm.getPixels(pixel, 0, propBm.getWidth(), 0, 0, propBm.getWidth(), propBm.getHeight());
				int bw = propBm.getWidth();
				int bh = propBm.getHeight();
				propBm.recycle();
				final Bitmap newBM = Bitmap.createBitmap(bw, bh, Bitmap.Config.ARGB_4444);
				newBM.setPixels(pixel, 0, bw, 0, 0, bw, bh);
				ImageView itemview = new ImageView(this);
				itemview.setScaleType(ScaleType.MATRIX);
				LayoutParams params = new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
				addContentView(itemview, params);
				itemview.setImageBitmap(newBM);
				itemview.setOnTouchListener(_propTouchHandler);
				_addTxtVList.add(itemview);
				int idx = _addTxtVList.indexOf(itemview);
				_addTxtDataList.add(idx, new CustomText("", "", 0, 0, 0, false));
				itemview.invalidate();
				_currEditNewTxtView = itemview;
				_newTxtCmdLayout.setVisibility(View.VISIBLE);
				_newTxtCmdLayout.bringToFront();
			}catch(Exception e){
				Log.e("MeeCover", e.getMessage());
			}
		}
	}
	
	/**
	 * Reopens a placed prop by loading its matrix into the shared prop state. The origin is the
	 * prop's mapped centre minus half its unscaled size, so the pivot, origin plus half size,
	 * lands on the centre even after earlier scaling or rotation. Example: a 100x60 prop with a
	 * pure translation of (50,20) has its centre (50,30) mapped to (100,50), giving origin (50,20)
	 * and pivot (100,50).
	 */
	void editAddedProp(View selView, int idx) {
		if (selView != null)
		{
			try {
				selView.setOnTouchListener(_propTouchHandler);
				_currEditNewTxtView = (ImageView)selView;
				// The shared prop state is taken from this prop: its matrix, and the origin that
				// puts the pivot on its centre.
				_propMatrix.set(_currEditNewTxtView.getImageMatrix());
				_undoMatrix = new Matrix(_propMatrix);
				Bitmap propBM = ((BitmapDrawable)_currEditNewTxtView.getDrawable()).getBitmap();
				float[] c = {propBM.getWidth()/2, propBM.getHeight()/2f};
				_propMatrix.mapPoints(c);
				_propOrigin.set(c[0]-(propBM.getWidth()/2), c[1]-(propBM.getHeight()/2f));
				findPropCenter(propBM.getWidth(), propBM.getHeight());
				_newTxtCmdLayout.setVisibility(View.VISIBLE);
				_newTxtCmdLayout.bringToFront();
			}catch(Exception e){}
		}
	}
	
	
	
	/***********************************************************************************************/
	/************************************FRAME GRAPHIC FUNCTIONS************************************/
	/***********************************************************************************************/
	boolean removeAddedTextView(View v) {
		// Hides the view rather than removing it from the layout, removes the entries at the same
		// index from both lists and recycles the bitmap. The view has to be in _addTxtVList, since
		// index -1 makes remove throw. Returns true only when the view had a drawable.
		boolean removed = false;
		if (v != null)
		{
			ImageView iv = (ImageView)v;
			iv.setVisibility(View.GONE);
			_currEditNewTxtView = null;
			int idx = _addTxtVList.indexOf(v);
			_addTxtVList.remove(idx);
			_addTxtDataList.remove(idx);
			BitmapDrawable bmd = (BitmapDrawable)iv.getDrawable();
			if (bmd != null)
			{
				if ((bmd.getBitmap() != null) && (!bmd.getBitmap().isRecycled()))
					bmd.getBitmap().recycle();
				removed = true;
			}
		}
		return removed;
	}
	
	/**
	 * Decodes only the bounds first, then halves the size until it is at most 800*1600 = 1,280,000
	 * pixels and uses the accumulated power of two as inSampleSize. Example: 3264x2448 (7,990,272
	 * px) halves to 1632x1224, still over, then to 816x612, giving scale 4. The decoded pixels are
	 * copied into a mutable ARGB_8888 bitmap so a canvas can draw on it. On failure it returns
	 * false after recycling any bitmap already made.
	 */
	private boolean loadImage(String path) {
		boolean ok = true;
		try
		{
			BitmapFactory.Options opts = new BitmapFactory.Options();
			opts.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(path, opts);
			int scale = 1;
			int iw = opts.outWidth;
			int ih = opts.outHeight;
			while ((iw*ih) > (800*1600))
			{
				iw /= 2;
				ih /= 2;
				scale *= 2;
			}
			opts.inJustDecodeBounds = false;
			opts.inSampleSize = scale;
			Bitmap imageBm = BitmapFactory.decodeFile(path, opts);
			
			// The sizes used from here on are those the full decode reports; a failed decode
			// reports -1.
			if ((opts.outWidth >= 0) && (opts.outHeight >= 0))
			{
				iw = opts.outWidth;
				ih = opts.outHeight;
				_imgH = ih;
				_imgW = iw;
				int pxl[] = new int[iw*ih];
				imageBm.getPixels(pxl, 0, iw, 0, 0, iw, ih);
				imageBm.recycle();
				_coverBM = Bitmap.createBitmap(iw, ih, Bitmap.Config.ARGB_8888);
				_coverBM.setPixels(pxl, 0, iw, 0, 0, iw, ih);
				_coverCanvas = new Canvas(_coverBM);
				_coverPic.setImageBitmap(_coverBM);

				int fh;
				int fw;
				// A nonzero id copies the frame's pixels. Zero decodes only the default frame's
				// bounds and keeps an array of zeros, which is a fully transparent frame of the
				// same size, so saveCover's output size and mapping work the same either way.
				if (_frameId != 0)
				{
					Bitmap frm = BitmapFactory.decodeResource(getResources(), _frameId);
					fh = frm.getHeight();
					fw = frm.getWidth();
					pxl = new int[fh*fw];
					frm.getPixels(pxl, 0, fw, 0, 0, fw, fh);
					frm.recycle();
				}
				else
				{
					BitmapFactory.Options op = new BitmapFactory.Options();
					op.inJustDecodeBounds = true;
					BitmapFactory.decodeResource(getResources(), R.drawable.durex1, op);
					fh = op.outHeight;
					fw = op.outWidth;
					pxl = new int[fh*fw];
				}
				_frameBM = Bitmap.createBitmap(fw, fh, Bitmap.Config.ARGB_8888);
				_frameBM.setPixels(pxl, 0, fw, 0, 0, fw, fh);
				_frameCanvas = new Canvas(_frameBM);
				_coverFrame.setImageBitmap(_frameBM);
			}
			else
			{
				ok = false;
			}
		}catch(Exception e){
			if ((_coverBM != null) && (!_coverBM.isRecycled()))
				_coverBM.recycle();
			_coverBM = null;
			if ((_frameBM != null) && (!_frameBM.isRecycled()))
				_frameBM.recycle();
			_frameBM = null;
			ok = false;
		}
		return ok;
	}
	
	/**
	 * Draws in order the photo, the frame bitmap, the stretched condom frame blend, the watermark
	 * and the added items, then writes a quality-100 JPEG under the source file name in the
	 * saved-images folder. The output is 720 wide and keeps the frame's aspect: a 480x800 frame
	 * gives saveScale 1.5 and a 720x1200 image. Returns false when no photo or name is loaded or
	 * any step throws; _coverMatrix is altered by the mapping.
	 */
	private boolean saveCover()
	{
		boolean ok = true;
				
		if (_picNameStr == null || _coverBM == null)
		{
			Toast.makeText(this, "Error occurred! Internal error.", Toast.LENGTH_SHORT).show();
			ok = false;
		}
		else
		{
			File dir = new File(Environment.getExternalStorageDirectory(), Prefs.getSavedPath(this));
			if (!dir.exists()) dir.mkdirs();
			File outFile = new File(dir, _picNameStr);
			Bitmap saveBM = null;
			
			try {
				BitmapDrawable bmd = (BitmapDrawable)_coverFrame.getDrawable();
				float mtrxVal[] = new float[9];
				float mtrxValPost[] = new float[9];
				
				final float saveScale = 720f/bmd.getBitmap().getWidth();
				final int saveH = (int)(bmd.getBitmap().getHeight() * saveScale);
				saveBM = Bitmap.createBitmap(720, saveH, Config.ARGB_8888);
				final Canvas saveCV = new Canvas(saveBM);
				final Matrix fm = _coverFrame.getImageMatrix();
				fm.getValues(mtrxVal);
				// The frame matrix maps a frame-bitmap point p to p*s + t. Post-scaling by 1/s
				// gives p + t/s, and subtracting t/s (read back into mtrxValPost) leaves p, so the
				// same steps turn the screen placement of the photo and of each item into
				// frame-bitmap placement; saveScale then maps that to output pixels. Example: s =
				// 1.5 and t = (0,60) turn 1.5p + 60 into p. Only MSCALE_X is read, as the scale on
				// both axes.
				fm.postScale(1f/mtrxVal[0], 1f/mtrxVal[0]);		
				_coverMatrix.postScale(1f/mtrxVal[0], 1f/mtrxVal[0]);
				fm.getValues(mtrxValPost);
				fm.postTranslate(-mtrxValPost[Matrix.MTRANS_X], -mtrxValPost[Matrix.MTRANS_Y]);
				_coverMatrix.postTranslate(-mtrxValPost[Matrix.MTRANS_X], -mtrxValPost[Matrix.MTRANS_Y]);
				fm.postScale(saveScale , saveScale);
				_coverMatrix.postScale(saveScale , saveScale);
				saveCV.drawBitmap(_coverBM, _coverMatrix, null);
				saveCV.drawBitmap(bmd.getBitmap(), fm, null);
				
				//apply condom frame
				Bitmap condomframebm = BitmapFactory.decodeResource(getResources(), R.drawable.condomframe);
				// Stretched to the full output size and combined through BlendEffect's HARDLIGHT
				// mode, with saveBM passed as both the second and the third argument.
				Bitmap scaledFrame = Bitmap.createScaledBitmap(condomframebm, saveBM.getWidth(), saveBM.getHeight(), false);
				BlendEffect blendfx = new BlendEffect();
				blendfx.BlendBitmaps(scaledFrame, saveBM, saveBM, BlendEffect.BlendModes.HARDLIGHT);
				if (condomframebm != null && !condomframebm.isRecycled()) condomframebm.recycle();
				if (scaledFrame != null && !scaledFrame.isRecycled()) scaledFrame.recycle();
				
				//apply watermask
				Paint p = new Paint();
				// Alpha 170 of 255, about two thirds opaque.
				p.setAlpha(170);
				Bitmap watermask = BitmapFactory.decodeResource(getResources(), R.drawable.watermask);
				// fm still carries the frame's save transform, which scales the watermark by
				// saveScale, so this moves the watermark's top down by saveH minus its scaled
				// height, putting its bottom on the image's bottom edge.
				fm.postTranslate(0f, saveH - watermask.getHeight() * saveScale);
				saveCV.drawBitmap(watermask, fm, p);
				if (watermask != null && !watermask.isRecycled()) watermask.recycle();

				ImageView v;
				// Each item matrix gets the same screen-to-frame-bitmap steps and the same
				// saveScale as the photo, so the items keep their on-screen place relative to the
				// frame.
				if (_addTxtVList.size() > 0)
				{
					Iterator<View> txtIter = _addTxtVList.iterator();
					v = (ImageView) txtIter.next();
					while (v != null)
					{
						Matrix mtx = v.getImageMatrix();
						mtx.postScale(1f/mtrxVal[0], 1f/mtrxVal[0]);
						mtx.postTranslate(-mtrxValPost[Matrix.MTRANS_X], -mtrxValPost[Matrix.MTRANS_Y]);
						mtx.postScale(saveScale , saveScale);
						BitmapDrawable bm = (BitmapDrawable) v.getDrawable();
						if (bm != null)
						{
							saveCV.drawBitmap(bm.getBitmap(), mtx, null);
							if (txtIter.hasNext())
							{
								v = (ImageView) txtIter.next();
							}
							else
							{
								v = null;
							}
						}
					}
				}
				
				// Try-with-resources closes the stream even when compress throws; ok takes
				// compress's result, so a false there also counts as a failed save.
				try (FileOutputStream outStream = new FileOutputStream(outFile)) {
					ok = saveBM.compress(CompressFormat.JPEG, 100, outStream);
				}
				
			}catch(Exception e){
				Toast.makeText(this, "Error occurred! "+e.getMessage(), Toast.LENGTH_SHORT).show();
				ok = false;
			}
			// Recycled on both success and failure paths.
			if (saveBM != null && !saveBM.isRecycled()) saveBM.recycle();
			
			// Runs only when the save worked, so a failed save keeps the source photo.
			if (ok && !Prefs.getIsSaveCamShot(this))
			{
				File delPic = new File(_picPathStr);
				delPic.delete();
			}
		}
		return ok;
	}
	
	/**
	 * Returns the shared prop state to identity and zero, so the next new prop starts at the
	 * top-left with no pending drag.
	 */
	void resetPropOrigin() {
		_propMatrix.reset();
		_propOrigin.set(0f, 0f);
		_propPivot.set(0f, 0f);
		_movedPropX = 0f;
		_movedPropY = 0f;
	}
	
	/**
	 * Positive degrees turn clockwise on screen about the pivot; the whole of _propMatrix is then
	 * set on the view, so it must already hold that view's current placement.
	 */
	private void rotateProp(float degrees, ImageView view)
    {
		if (view != null)
		{
			if (_propPivot == null) _propPivot = new PointF();
	        _propMatrix.postRotate(degrees, _propPivot.x, _propPivot.y);
	        view.setImageMatrix(_propMatrix);
		}
    }
	
	/**
	 * The else branch runs only when either field is null and starts a fresh origin at (0,0) with
	 * the pivot at the bitmap centre.
	 */
	void findPropCenter(int propW, float propH) {
		if ((_propPivot != null) && (_propOrigin != null))
		{
			// propW/2 is integer division, so an odd width loses half a pixel. The height is
			// halved in float.
			_propPivot.set(_propOrigin.x+(propW/2), (_propOrigin.y+(propH/2f)));
		}
		else
		{
			_propOrigin = new PointF();
			_propPivot = new PointF((propW/2f), (propH/2f));
		}
	}
	
	
	/***********************************************************************************************/
	/*************************************IMAGE FUNCTIONS*******************************************/
	/***********************************************************************************************/
	void processCoverFx(int mode) {
		// Every mode redraws the unfiltered pixels in _coverPixel over the whole of _coverBM
		// through a ColorMatrixColorFilter, so _coverPixel has to be filled first, which the
		// effect picker does. An unknown mode draws nothing but still refreshes the view.
		switch(mode) {
		case MODE_HUE_MSTR:
			{
			ColorMatrix cm = new ColorMatrix();
			Paint p = new Paint();
			// A hue step with argument 180 and a saturation step with argument 2 are concatenated
			// into one matrix.
			_colorFx.concatColorMatrix(MODE_HUE_MSTR, cm, 180);
			_colorFx.concatColorMatrix(MODE_SATUATE, cm, 2);
			p.setColorFilter(new ColorMatrixColorFilter(cm));
			_coverCanvas.drawBitmap(_coverPixel, 0, _imgW, 0, 0, _imgW, _imgH, false, p);
			}
			break;
		case MODE_SATUATE:
			{
			ColorMatrix cm = new ColorMatrix();
			_colorFx.concatColorMatrix(MODE_SATUATE, cm);
			Paint p = new Paint();
			p.setColorFilter(new ColorMatrixColorFilter(cm));
			_coverCanvas.drawBitmap(_coverPixel, 0, _imgW, 0, 0, _imgW, _imgH, false, p);
			}
			break;
		case MODE_MONO:
			{
			// monochrome is saturation reduced to zero
			ColorMatrix cm = new ColorMatrix();
			Paint p = new Paint();
			_colorFx.concatColorMatrix(MODE_SATUATE, cm, 0);
			p.setColorFilter(new ColorMatrixColorFilter(cm));
			_coverCanvas.drawBitmap(_coverPixel, 0, _imgW, 0, 0, _imgW, _imgH, false, p);
			}
			break;
		case MODE_BnW:
		case MODE_CONSTRS:
		case MODE_BRIGHT:
		case MODE_SEPIA:
		case MODE_NEG:
		case MODE_POLD:
			{
			ColorMatrix cm = new ColorMatrix();
			_colorFx.concatColorMatrix(mode, cm);
			Paint p = new Paint();
			p.setColorFilter(new ColorMatrixColorFilter(cm));
			_coverCanvas.drawBitmap(_coverPixel, 0, _imgW, 0, 0, _imgW, _imgH, false, p);
			}
			break;
		default:
			break;
		}
		
		_coverPic.setImageBitmap(_coverBM);
		_coverPic.invalidate();
	}
	
	
	/***********************************************************************************************/
	/****************************************TOUCH FUNCTIONS****************************************/
	/***********************************************************************************************/
	// These matrices will be used to scale points of the image
	Matrix _savedMatrix = new Matrix();
    /**
     * Screen placement of the photo; rotate, pan and zoom change it, and saveCover reuses it.
     */
    Matrix _coverMatrix = new Matrix();
    // The 3 states (events) which the user is trying to perform
    final private int NONE = 0;
    final private int DRAG = 1;
    final private int ZOOM = 2;
    /**
     * Shared by the cover and prop listeners; only one of them receives a gesture at a time.
     */
    int _touchMode = NONE;
    // these PointF objects are used to record the point(s) the user is touching
    PointF _start = new PointF();
    PointF _mid = new PointF();
    /**
     * Finger spacing when the zoom began; each zoom move scales by the current spacing divided by
     * this.
     */
    float _oldDist = 1f;
    /**
     * Finger angle when the second finger landed; the prop listener rotates by the difference from
     * it.
     */
    private double _oldDegree = 0d;
    private PointF _x0 = new PointF();
    private PointF _y0 = new PointF();
 
    /**
     * Distance between the first two pointers. With one pointer getX(1) throws and the result is
     * 0, which fails the callers' > 10 checks. Example: (100,100) and (130,140) give 50.
     */
    private float spacing(MotionEvent event) {
    	float dist = 0;
    	try{
	       float x = event.getX(0) - event.getX(1);
           float y = event.getY(0) - event.getY(1);
           dist = (float)Math.sqrt(x * x + y * y);
    	}catch(Exception e){}
    	return dist;
    }
    /** Calculate the mid point of the first two fingers */
    private void midPoint(PointF point, MotionEvent event) {
    	// With only one pointer the read of the second throws and the point falls back to the
    	// first pointer.
    	try{
	       float x = event.getX(0) + event.getX(1);
	       float y = event.getY(0) + event.getY(1);
	       point.set(x / 2, y / 2);
    	}catch(Exception e){
    		point.set(event.getX(0), event.getY(0));
    	}
    }
    
    /**
     * Angle of the line from the first to the second pointer, in degrees, with y flipped so upward
     * is positive; the 480 offset cancels in y1-y0. Multiplying by 180*7/22 converts radians using
     * 22/7 for pi. Example: (0,0) and (10,10) give slope -1 and about -44.98. atan keeps results
     * within about ±89.96, so a line and its reverse give the same angle, and equal x values give
     * an infinite slope. With one pointer it returns 0.
     */
    private double angleDegree(MotionEvent event) {
    	double degree = 0d;
    	try{
	       float x0 = event.getX(0);
	       float y0 = 480f-event.getY(0);
	       float x1 = event.getX(1);
           float y1 = 480f-event.getY(1);
           double val = (y1-y0)/(x1-x0);
           degree = Math.atan(val) * 180 * 7 / 22;
    	}catch(Exception e){}
    	return degree;
    }
    
    /**
     * Converts a view x into a frame-bitmap x by removing the frame's translation and dividing by
     * its scale; points left of the frame clamp to 0. Example: translation 40, scale 1.5, touch at
     * 190 gives 100; touch at 20 gives 0. Points past the right edge are not clamped.
     */
    private float rgX(float px) {
		float[] matrix = new float[9];
		_coverFrame.getImageMatrix().getValues(matrix);
		float rX = px - matrix[Matrix.MTRANS_X];
		if (rX < 0f) rX = 0f;
		return rX/matrix[Matrix.MSCALE_X];
	}

	/**
	 * Vertical counterpart of rgX, clamping points above the frame to 0.
	 */
	private float rgY(float py) {
		float[] matrix = new float[9];
		_coverFrame.getImageMatrix().getValues(matrix);
		float rY = py - matrix[Matrix.MTRANS_Y];
		if (rY < 0f) rY = 0f;
		return rY/matrix[Matrix.MSCALE_Y];
	}
	
	/**
	 * Current eraser stroke in frame-bitmap coordinates, reset at the start and end of each
	 * stroke.
	 */
	private Path gEraserPath = new Path();
	/**
	 * Reconfigured from scratch at the start of every stroke.
	 */
	private Paint mPaint = new Paint();
	Advertise _adsTask = null;
	
	/**
	 * One finger pans; a second finger more than 10 px from the first switches to a pinch zoom
	 * about their midpoint. Each move rebuilds _coverMatrix from _savedMatrix plus the total
	 * change since the gesture began, so small errors do not pile up. Example: fingers 100 px
	 * apart moving to 150 px scale the photo by 1.5. Lifting any finger ends the gesture; the
	 * remaining finger does nothing until a new ACTION_DOWN.
	 */
	OnTouchListener _touchHandler = new OnTouchListener() {
		
		public boolean onTouch(View v, MotionEvent event) {
			ImageView view = (ImageView) v;
            switch (event.getAction() & MotionEvent.ACTION_MASK) {

            case MotionEvent.ACTION_DOWN:
                    _savedMatrix.set(_coverMatrix);
                    _start.set(event.getX(), event.getY());
                    Log.d("DBG", "_touchMode=DRAG" );
                    _touchMode = DRAG;
                    break;
            case MotionEvent.ACTION_POINTER_DOWN:
                    _oldDist = spacing(event);
                    _oldDegree = angleDegree(event);
                    Log.d("DBG", "_oldDist=" + _oldDist);
                    // A spacing of 10 or less, including 0 from a failed read, keeps the previous
                    // mode.
                    if (_oldDist > 10f) {
                            _savedMatrix.set(_coverMatrix);
                            midPoint(_mid, event);
                            _touchMode = ZOOM;
                            Log.d("DBG", "_touchMode=ZOOM" );
                    }
                    break;
            case MotionEvent.ACTION_UP:
                    // falls through to reset the touch mode
            case MotionEvent.ACTION_POINTER_UP:
                    _touchMode = NONE;
                    Log.d("DBG", "_touchMode=NONE" );
                    break;
            case MotionEvent.ACTION_MOVE:
                    if (_touchMode == DRAG) {
                            Log.d("DBG", "_touchMode=DRAG" );
                            _coverMatrix.set(_savedMatrix);
                            _coverMatrix.postTranslate(event.getX() - _start.x, event.getY() - _start.y);
                            midPoint(_x0, event);
                            
                    } else if (_touchMode == ZOOM) { // pinch zooming
                        float newDist = spacing(event);
                        double newAng = angleDegree(event);
                        Log.d("DBG", "newDist=" + newDist+" angle "+_oldDegree+":"+newAng);
                        if (newDist > 10f ) {
                                _coverMatrix.set(_savedMatrix);
                                float scale = newDist / _oldDist;
                                _coverMatrix.postScale(scale, scale, _mid.x, _mid.y);
                        }
                    }
                    break;
            }
            view.setImageMatrix(_coverMatrix);
            return true; // indicate event was handled
		}
	};
	
	/**
	 * Each move shifts the matrix so its translation, the top-left corner of the drawn text
	 * bitmap, lands on the finger, keeping the scale. Example: translation (0,30) and a finger at
	 * (200,300) give a shift of (200,270). Only moves act, but returning true for ACTION_DOWN is
	 * what keeps the following moves coming to this view.
	 */
	OnTouchListener _touchAddedTxtHandler = new OnTouchListener() {
		
		public boolean onTouch(View v, MotionEvent event) {
			ImageView view = (ImageView) v;
            Matrix matrix = view.getImageMatrix();
            switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_MOVE:
                    try{
	                    float[] mtxv = new float[9];
	                    matrix.getValues(mtxv);
                        matrix.postTranslate(event.getX() - mtxv[Matrix.MTRANS_X], event.getY() - mtxv[Matrix.MTRANS_Y]);
                        view.setImageMatrix(matrix);
                        view.invalidate();
                    }catch(Exception e){}
                    break;
            }
            return true; // indicate event was handled
		}
	};
	
	/**
	 * Stroke coordinates are converted to frame-bitmap pixels inside erase_start and erase_move;
	 * the flag is checked again on each event.
	 */
	OnTouchListener _touchDeleteHandler = new OnTouchListener() {
		
		public boolean onTouch(View v, MotionEvent event) {
			ImageView view = (ImageView) v;
	    	
			switch (event.getAction() & MotionEvent.ACTION_MASK) {
    		case MotionEvent.ACTION_DOWN:
    			if (_delFrameEnable) erase_start(event.getX(), event.getY());
    			break;
    		case MotionEvent.ACTION_MOVE:
    			if (_delFrameEnable) erase_move(event.getX(), event.getY());
    			break;
    		case MotionEvent.ACTION_UP:
    			if (_delFrameEnable) erase_end();
    			break;
    		}
	    return true;
		}
	};
	
	/**
	 * The CLEAR transfer mode makes stroked pixels of _frameBM transparent, uncovering the photo
	 * beneath, and the blur softens the edges. The 12-px width is in frame-bitmap pixels, so its
	 * on-screen width follows the frame's scale.
	 */
	private void erase_start(float x, float y) {
    	mPaint.reset();
    	mPaint.setAntiAlias(true);
        mPaint.setDither(true);
        mPaint.setColor(0xFFFF0000);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeJoin(Paint.Join.ROUND);
        mPaint.setStrokeCap(Paint.Cap.ROUND);
        mPaint.setStrokeWidth(12);
        mPaint.setAlpha(0xFF);
        mPaint.setMaskFilter(new BlurMaskFilter(8, BlurMaskFilter.Blur.NORMAL));
        mPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        
        gEraserPath.reset();
        x = rgX(x);
        y = rgY(y);
        gEraserPath.moveTo(x, y);
        mX = x;
        mY = y;
    }

    /**
     * quadTo with the last point as control, ending halfway to the new point, smooths the stroke;
     * the whole path so far is drawn into _frameBM on every move.
     */
    private void erase_move(float px, float py) {
        float x = rgX(px);
        float y = rgY(py);
        float dx = Math.abs(x - mX);
        float dy = Math.abs(y - mY);
        if (dx >= TOUCH_TOLERANCE || dy >= TOUCH_TOLERANCE) {
            gEraserPath.quadTo(mX, mY, (x + mX)/2, (y + mY)/2);
            mX = x;
            mY = y;
        }
        _frameCanvas.drawPath(gEraserPath, mPaint);
        _coverFrame.invalidate();
    }

    /**
     * The closing line reaches the last point, which quadTo stopped halfway short of, so the
     * stroke's end is cleared too; the path then resets for the next stroke.
     */
    private void erase_end() {
        gEraserPath.lineTo(mX, mY);
        _frameCanvas.drawPath(gEraserPath, mPaint);
        _coverFrame.invalidate();
        gEraserPath.reset();
    }
	
	/**
	 * Placement of the prop under edit; the prop listener writes it to whichever view it is
	 * attached to.
	 */
	Matrix _propMatrix = new Matrix();
	/**
	 * Where the prop's top-left would sit without scale or rotation; the pivot is this plus half
	 * the unscaled size.
	 */
	PointF _propOrigin = new PointF();
	PointF _propPivot = new PointF();
	/**
	 * Drag offset of the current gesture that is not yet folded into _propOrigin.
	 */
	float _movedPropX = 0f;
	float _movedPropY = 0f;
	/**
	 * Drags and zooms like the cover listener but on _propMatrix, scaling and rotating about
	 * _propPivot. The pending drag is folded into the origin, and the pivot recomputed, when a
	 * second finger lands during a drag and when the finger lifts after a drag. Example: a 100x60
	 * prop at origin (0,0) dragged by (40,25) ends with origin (40,25) and pivot (90,55). A scale
	 * or rotation about the pivot leaves the pivot in place, so later drags only add their offset.
	 */
	OnTouchListener _propTouchHandler = new OnTouchListener() {
		
		public boolean onTouch(View v, MotionEvent event) {
			ImageView view = (ImageView) v;
			// Without a bitmap drawable there is no size for the pivot, so the event is refused.
			if (view == null) return false;
			BitmapDrawable bmd = (BitmapDrawable)view.getDrawable();
			if (bmd == null) return false;
			Bitmap propBM = bmd.getBitmap();
			if (propBM == null) return false;
            switch (event.getAction() & MotionEvent.ACTION_MASK) {

            case MotionEvent.ACTION_DOWN:
                    _savedMatrix.set(_propMatrix);
                    _start.set(event.getX(), event.getY());
                    Log.d("DBG", "_touchMode=DRAG" );
                    _touchMode = DRAG;
                    break;
            case MotionEvent.ACTION_POINTER_DOWN:
                    _oldDist = spacing(event);
                    _oldDegree = angleDegree(event);
                    
                    if (_touchMode == DRAG)
        			{
                    	if (_propOrigin != null)
                    		_propOrigin.set(_propOrigin.x+_movedPropX, _propOrigin.y+_movedPropY);
                    	findPropCenter(propBM.getWidth(), propBM.getHeight());
        			    _movedPropX = 0f;
        			    _movedPropY = 0f;
        			    if (_propOrigin != null)
        			    	Log.d("DBG", "origin="+_propOrigin.x+","+_propOrigin.y+" pos="+event.getX()+","+event.getY()+" delta="+_movedPropX+","+_movedPropY);
                    }
                    
                    Log.d("DBG", "_oldDist=" + _oldDist);
                    if (_oldDist > 10f) {
                            _savedMatrix.set(_propMatrix);
                            midPoint(_mid, event);
                            _touchMode = ZOOM;
                            Log.d("DBG", "_touchMode=ZOOM" );
                    }
                    break;
            case MotionEvent.ACTION_UP:
                    if (_touchMode == DRAG)
                    {
                    	if (_propOrigin != null)
                    		_propOrigin.set(_propOrigin.x+_movedPropX, _propOrigin.y+_movedPropY);
                    	findPropCenter(propBM.getWidth(), propBM.getHeight());
        			    _movedPropX = 0f;
        			    _movedPropY = 0f;
        			    if (_propOrigin != null)
        			    	Log.d("DBG", "origin="+_propOrigin.x+","+_propOrigin.y+" pos="+event.getX()+","+event.getY()+" delta="+_movedPropX+","+_movedPropY);
                    }
                    // falls through to reset the touch mode
            case MotionEvent.ACTION_POINTER_UP:
                    _touchMode = NONE;
                    Log.d("DBG", "_touchMode=NONE" );
                    break;
            case MotionEvent.ACTION_MOVE:
                    if (_touchMode == DRAG) {
                            Log.d("DBG", "_touchMode=DRAG" );
                            _propMatrix.set(_savedMatrix);
                            _propMatrix.postTranslate(event.getX() - _start.x, event.getY() - _start.y);
                            _movedPropX = event.getX() - _start.x;
                            _movedPropY = event.getY() - _start.y;
                            midPoint(_x0, event);
                            
                    } else if (_touchMode == ZOOM) { // pinch zooming
                        float newDist = spacing(event);
                        double newAng = angleDegree(event);
                        Log.d("DBG", "newDist=" + newDist+" angle "+_oldDegree+":"+newAng);
                        if (newDist > 10f ) {
                                _propMatrix.set(_savedMatrix);
                                float scale = newDist / _oldDist;
                                if (_propPivot != null)
                                {
                                	// Scale and then rotation both go around the prop center, not
                                	// around the fingers' midpoint. rotateProp adds to the
                                	// matrix that has just been scaled.
                                	_propMatrix.postScale(scale, scale, _propPivot.x, _propPivot.y);
                                    rotateProp((float)(_oldDegree - newAng), view);                                
                                }
                        }
                    }
                    break;
            }
            view.setImageMatrix(_propMatrix);
            return true; // indicate event was handled
		}
	};
	
	
}

/*
 * Lets the user type a line of text and pick its font, size and colour, previewing each change
 * live, then hands the choices back to the caller as a result intent. onCreate wires the spinners,
 * colour picker and text field to update the preview and the fields that hold the current choice;
 * the OK button copies those fields into extras named TEXT, FONT, FONTINDEX, COLOR and SIZE. The
 * same extras are read from the starting intent, so a text added earlier can be reopened with its
 * previous settings. Cancel just finishes, leaving the result unset.
 */
package com.garlerix.condombooth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.garlerix.ImageProcessing.ColorPickerDialog;

public class AddText extends Activity {

	/**
	 * _fontName and _fontIndex are set together by the font spinner: the path is returned to the
	 * caller and the index is used to reselect the spinner when editing.
	 */
	private String _fontName = null;	// asset path to font
	private int _fontIndex = 0;
	/**
	 * Size as passed to TextView.setTextSize, which by default reads it in scaled pixels; 36 is
	 * also the entry the size spinner is pointed at on start.
	 */
	private int _fontSize = 36;
	private int _fontColor = Color.WHITE;
	private Paint _fPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private Typeface _font = null;
	
	private TextView _previewTxt = null;
	private Spinner _fontSpinner = null;
	private Spinner _sizeSpinner = null;
	private EditText _inputText = null;
	private Button _prevButt = null;
	private Button _okButt = null;
	private Button _cclButt = null;
	private Button _colorButt = null;
	
	/** Called when the activity is first created. */
    @Override
    protected void onCreate(Bundle savedInstanceState) 
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.add_text);
        setTitle("Add new text..");
        
        _previewTxt = (TextView) findViewById(R.id.edit_textSample);
        _fontSpinner = (Spinner) findViewById(R.id.edit_txtFontSpnr);
        _sizeSpinner = (Spinner) findViewById(R.id.edit_txtSizeSpnr);
        _inputText = (EditText) findViewById(R.id.edit_txtInput);
        _okButt = (Button) findViewById(R.id.edit_txtOkButt);
        _cclButt = (Button) findViewById(R.id.edit_txtCclButt);
        _colorButt = (Button) findViewById(R.id.edit_txtColorButt);
        
        _okButt.setOnClickListener(new View.OnClickListener() 
        {	
			@Override
			public void onClick(View v) 
			{
				// Only the current field values are sent; the text comes straight from the input
				// box, so an empty string is returned as is if nothing was typed.
				Intent data = new Intent();
				data.putExtra("TEXT", _inputText.getText().toString());
				data.putExtra("FONT", _fontName);
				data.putExtra("FONTINDEX", _fontIndex);
				data.putExtra("COLOR", _fontColor);
				data.putExtra("SIZE", _fontSize);
				AddText.this.setResult(Activity.RESULT_OK, data);
				AddText.this.finish();
			}
		});
        _cclButt.setOnClickListener(new View.OnClickListener() 
        {	
			@Override
			public void onClick(View v) 
			{
				AddText.this.finish();
			}
		});
        _colorButt.setOnClickListener(new View.OnClickListener() 
        {
			@Override
			public void onClick(View v) 
			{
				// The picker starts at the current colour; each colour it reports is stored and
				// applied to the preview at once.
				new ColorPickerDialog(AddText.this, new ColorPickerDialog.OnColorChangedListener() 
				{  
				    public void colorChanged(int color) 
				    {
				    	_fontColor = color;
				    	_previewTxt.setTextColor(_fontColor);
				    }
				}, _fontColor).show();				
			}
		});
        
        // Adding items to font list
        ArrayAdapter<CharSequence> fontAdapter = ArrayAdapter.createFromResource(this, R.array.fonts_name, android.R.layout.simple_spinner_item);
        fontAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        _fontSpinner.setAdapter(fontAdapter);
        
        /*
         * When font selected change the text font
         */
        _fontSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
		{
			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1, int loc, long arg3) {
				// The spinner position is stored as the index handed back in FONTINDEX; each
				// position from 0 to 22 maps to one asset path, and the typeface and its path are
				// set together so the preview and the result stay in step. For example, picking
				// position 8 loads fonts/classica.ttf and sets _fontIndex to 8.
				_fontIndex = loc;
				switch(loc)
				{
					case 0:
						_font = Typeface.createFromAsset(getAssets(), "fonts/blk_bangli_kosana.ttf");
						_fontName = "fonts/blk_bangli_kosana.ttf";
						break;
					case 1:
						_font = Typeface.createFromAsset(getAssets(), "fonts/acknowledgement.otf");
						_fontName = "fonts/acknowledgement.otf";
						break;
					case 2:
						_font = Typeface.createFromAsset(getAssets(), "fonts/averiaserif_regular.ttf");
						_fontName = "fonts/averiaserif_regular.ttf";
						break;
					case 3:
						_font = Typeface.createFromAsset(getAssets(), "fonts/averiaserif_bold_italic.ttf");
						_fontName = "fonts/averiaserif_bold_italic.ttf";
						break;
					case 4:
						_font = Typeface.createFromAsset(getAssets(), "fonts/averiaserif_bold.ttf");
						_fontName = "fonts/averiaserif_bold.ttf";
						break;
					case 5:
						_font = Typeface.createFromAsset(getAssets(), "fonts/averiaserif_italic.ttf");
						_fontName = "fonts/averiaserif_italic.ttf";
						break;
					case 6:
						_font = Typeface.createFromAsset(getAssets(), "fonts/averiaserif_light_italic.ttf");
						_fontName = "fonts/averiaserif_light_italic.ttf";
						break;
					case 7:
						_font = Typeface.createFromAsset(getAssets(), "fonts/averiaserif_light.ttf");
						_fontName = "fonts/averiaserif_light.ttf";
						break;
					case 8:
						_font = Typeface.createFromAsset(getAssets(), "fonts/classica.ttf");
						_fontName = "fonts/classica.ttf";
						break;
					case 9:
						_font = Typeface.createFromAsset(getAssets(), "fonts/classica_bold.ttf");
						_fontName = "fonts/classica_bold.ttf";
						break;
					case 10:
						_font = Typeface.createFromAsset(getAssets(), "fonts/mo4v55.ttf");
						_fontName = "fonts/mo4v55.ttf";
						break;
					case 11:
						_font = Typeface.createFromAsset(getAssets(), "fonts/mo4v55i.ttf");
						_fontName = "fonts/mo4v55i.ttf";
						break;
					case 12:
						_font = Typeface.createFromAsset(getAssets(), "fonts/mo5v56.ttf");
						_fontName = "fonts/mo5v56.ttf";
						break;
					case 13:
						_font = Typeface.createFromAsset(getAssets(), "fonts/oldstandard_regular.ttf");
						_fontName = "fonts/oldstandard_regular.ttf";
						break;
					case 14:
						_font = Typeface.createFromAsset(getAssets(), "fonts/oldstandard_bold.ttf");
						_fontName = "fonts/oldstandard_bold.ttf";
						break;
					case 15:
						_font = Typeface.createFromAsset(getAssets(), "fonts/oldstandard_italic.ttf");
						_fontName = "fonts/oldstandard_italic.ttf";
						break;
					case 16:
						_font = Typeface.createFromAsset(getAssets(), "fonts/openbaskerville_0.0.53.otf");
						_fontName = "fonts/openbaskerville_0.0.53.otf";
						break;
					case 17:
						_font = Typeface.createFromAsset(getAssets(), "fonts/sansus_webissimo_regular.ttf");
						_fontName = "fonts/sansus_webissimo_regular.ttf";
						break;
					case 18:
						_font = Typeface.createFromAsset(getAssets(), "fonts/sansus_webissimo_italic.ttf");
						_fontName = "fonts/sansus_webissimo_italic.ttf";
						break;
					case 19:
						_font = Typeface.createFromAsset(getAssets(), "fonts/schoolcursive.ttf");
						_fontName = "fonts/schoolcursive.ttf";
						break;
					case 20:
						_font = Typeface.createFromAsset(getAssets(), "fonts/wirewyrm.otf");
						_fontName = "fonts/wirewyrm.otf";
						break;
					case 21:
						_font = Typeface.createFromAsset(getAssets(), "fonts/wirewyrm_medium.otf");
						_fontName = "fonts/wirewyrm_medium.otf";
						break;
					case 22:
						_font = Typeface.createFromAsset(getAssets(), "fonts/wirewyrm_italic.otf");
						_fontName = "fonts/wirewyrm_italic.otf";
						break;
					
					// Any position above 22 falls back to a fixed font and also overrides the
					// stored index.
					default:
						_font = Typeface.createFromAsset(getAssets(), "fonts/wirewyrm.otf");
						_fontName = "fonts/wirewyrm.otf";
						_fontIndex = 19;
				}
				// Typeface.createFromAsset reads the font file again on every selection; nothing
				// is cached between picks.
				_previewTxt.setTypeface(_font);
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
				
			}
		});
        
        ArrayAdapter<CharSequence> sizeAdapter = ArrayAdapter.createFromResource(this, R.array.font_size, android.R.layout.simple_spinner_item);
        sizeAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        _sizeSpinner.setAdapter(sizeAdapter);
        _sizeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
		{
			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1, int loc, long arg3) {
				// The size is parsed from the same string array that fills the spinner, so
				// position loc has a matching entry; each entry must be a whole number or parseInt
				// throws.
				String[] sizes = getResources().getStringArray(R.array.font_size);
				_fontSize = Integer.parseInt(sizes[loc]);
				_previewTxt.setTextSize(_fontSize);
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
				
			}
		});
        
        _inputText.addTextChangedListener(new TextWatcher() 
        {
			@Override
			public void afterTextChanged(Editable arg0) {
				
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,	int after) {
				
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Mirrors every keystroke into the preview, so it always shows the field's current
				// text.
				_previewTxt.setText(s);
			}
		});
        
        _inputText.setOnKeyListener(new View.OnKeyListener() 
        {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) 
			{
				boolean ret = false;
				// Enter is consumed rather than passed on, so it never inserts a line break; it
				// only closes the keyboard. Only the key-down half is handled; other keys return
				// false and reach the field normally.
				if(event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_ENTER)
				{
					ret = true;
					InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(_inputText.getWindowToken(), 0);
				}
				return ret;
			}
		});
        
        // Set current default item to text preview
        _font = Typeface.createFromAsset(getAssets(), "fonts/acknowledgement.otf");
		// Until the font spinner reports a selection, the preview uses this fixed font while
		// _fontName stays null.
		_previewTxt.setTypeface(_font);
		// getPosition looks the size up by its string form, so the value must be spelled exactly
		// as in the font_size array.
		int spinnerPosition = sizeAdapter.getPosition("36");
		_sizeSpinner.setSelection(spinnerPosition);
    
		// Set focus to edit text for IME
		_inputText.requestFocus();
		
		// check incoming data
		String pText = getIntent().getStringExtra("TEXT");
		// Incoming extras use the same keys as the result, with defaults matching the initial
		// field values: index 0, size 36, white.
		String pFont = getIntent().getStringExtra("FONT");
		int pFIdx = getIntent().getIntExtra("FONTINDEX", 0);
		int pSize = getIntent().getIntExtra("SIZE", 36);
		int pColor = getIntent().getIntExtra("COLOR", Color.WHITE);
		
		// TEXT decides edit mode: size and colour are restored only when a text is passed, while
		// the font is restored on its own whenever FONT is present.
		if(pText != null)
		{
			_fontColor = pColor;
			_fontSize = pSize;
			_inputText.setText(pText);
			_previewTxt.setText(pText);
			_previewTxt.setTextColor(this._fontColor);
			
			spinnerPosition = sizeAdapter.getPosition(Integer.toString(this._fontSize));
			_sizeSpinner.setSelection(spinnerPosition);
		}
		if(pFont != null)
		{
			_font = Typeface.createFromAsset(getAssets(), pFont);
			_previewTxt.setTypeface(_font);
			_fontName = pFont;
			// Selecting pFIdx lets the spinner listener load the font for that index again, so
			// FONTINDEX has to name the same font as FONT or the listener's choice can replace it.
			_fontSpinner.setSelection(pFIdx);
		}
		
		// show IME immediately 
		InputMethodManager imm = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
        // Forces the keyboard up so the focused input can be typed into straight away.
        imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
    }

	@Override
	protected void onDestroy() 
	{
		// Releases views and font objects held by the fields once the activity is gone.
		super.onDestroy();
		
		_fontName = null;
		_previewTxt = null;
		_fontSpinner = null;
		_sizeSpinner = null;
		_inputText = null;
		_prevButt = null;
		_okButt = null;
		_cclButt = null;
		_colorButt = null;
		_fPaint = null;
		_font = null;
	}

	@Override
	protected void onResume() 
	{
		super.onResume();
	}

	@Override
	protected void onStop() 
	{
		super.onStop();
	}
}

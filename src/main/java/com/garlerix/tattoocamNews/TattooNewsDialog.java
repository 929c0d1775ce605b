package com.garlerix.tattoocamNews;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.InputStream;
import java.net.URL;

/**
 * Shows one news entry: body text, an optional web page, an optional topic image, and an action
 * button that reports link or viewclickaction to the callback.
 */
public class TattooNewsDialog extends Dialog{
    Bitmap _topicIBM = null;
    
    public interface TattooNewsDialogCallback{
        public void onClickAction(String action);
    }
    
	Button _actionButt = null;
    Button _dismissButt = null;
    LinearLayout _newsHolder = null;
    TextView _newsBody = null;
    ImageView _topicImg = null;
    WebView _newsWebView = null;

    TattooNewsDialogCallback _callback = null;
	
    public TattooNewsDialog(Context context, final TattooCamNewsParser.Entry newsEntry, TattooNewsDialogCallback cb) {
        super(context);
        setContentView(R.layout.news_dialog);

        // initialize
        _callback = cb;
        // A null entry dismisses the dialog before any view is looked up. The object is still
        // constructed, and its view fields stay null.
        if(newsEntry == null){
    		dismiss();
    		return;
        }
        _actionButt = (Button)findViewById(R.id.takeActNewsButt);
        _dismissButt = (Button)findViewById(R.id.dismissNewsButt);
        _newsHolder = (LinearLayout)findViewById(R.id.newsHolder);
        _newsBody = (TextView)findViewById(R.id.newsBody);
        _newsWebView = (WebView)findViewById(R.id.webViewNews);
        _topicImg = (ImageView)findViewById(R.id.newsLogo);
        
        // The action button appears only when link or viewclickaction has data. When both are set,
        // link is used.
        if(checkNoData(newsEntry.link) == true
        		&& checkNoData(newsEntry.viewclickaction) == true
        		){
        	_actionButt.setVisibility(View.GONE);
        } // if action button would be not used hide
        
        _dismissButt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        _actionButt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	if (checkNoData(newsEntry.link) == false){
            		// if have link use link
            		_callback.onClickAction(newsEntry.link);
            	}
            	else {
            		// other use action
            		_callback.onClickAction(newsEntry.viewclickaction);
            	}
            	dismiss();
            }
        });

        // load WebView page if any given
        if(checkNoData(newsEntry.viewlink) == false){
        	try{
	        	// JavaScript is enabled for the feed's page. Setting a WebViewClient keeps link
	        	// navigation inside this WebView instead of opening a browser.
	        	_newsWebView.getSettings().setJavaScriptEnabled(true);
		    	_newsWebView.setWebViewClient(new WebViewClient() {
		    		// errors while loading the page are ignored
	    			@Override
	    			public void onReceivedError(WebView view
	    					, int errorCode, String description, String failingUrl
	    					) {
	    			}
		    	});
		    	_newsWebView.loadUrl(newsEntry.viewlink);
        	} catch (Exception mle) {
        		// errors are ignored, the dialog is shown without the page
			}
	    	
        } else {
        	// otherwise just hide view to take all space with scroll
            _newsWebView.setVisibility(View.GONE);
        } // if WebView page would be not used hide
        
        // load topic image if link for it given
        if(checkNoData(newsEntry.topicimg) == false)
        {
        	new DownloadImageTask(_topicImg).execute(newsEntry.topicimg);
        }
        
        // all dialog components are initialized so can display text
        String showText = new String(newsEntry.body);
        _newsBody.setText(showText);
    } // TattooNewsDialog()
    
    @Override
    protected void finalize() throws Throwable {
        super.finalize();
        if (_topicIBM != null && _topicIBM.isRecycled() == false)
        {
        	_topicIBM.recycle();
        }
        _topicIBM = null;
    }

    /**
     *  Downloads the topic image in the background and shows it in the given ImageView.
     */
    private class DownloadImageTask extends AsyncTask<String, Void, Bitmap> {
        ImageView bmImage;

        public DownloadImageTask(ImageView bmImage) {
            this.bmImage = bmImage;
        }

        /**
         * Any failure, such as a bad URL or data that cannot be decoded, returns null.
         * onPostExecute then clears the image but still makes the view visible.
         */
        protected Bitmap doInBackground(String... urls) {
            String urldisplay = urls[0];
            Bitmap topicBM = null;
            try (InputStream in = new URL(urldisplay).openStream()) {
                topicBM = BitmapFactory.decodeStream(in);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return topicBM;
        }

        protected void onPostExecute(Bitmap result) {
            bmImage.setImageBitmap(result);
            bmImage.setVisibility(View.VISIBLE);
            // Kept so that finalize() can recycle it.
            _topicIBM = result;
        }
    }
    // DownloadImageTask()


    boolean checkNoData(String chkStr) {
    	// Null, "" and a lone "\n" count as no data. For example, "\n\n" or " " count as data.
    	return ((chkStr == null) || (chkStr.length() == 0)
    			|| ((chkStr.length() == 1) && (chkStr.charAt(0) == '\n')));
    }
    
} // TattooNewsDialog

/*
 * Offers a choice between adding a new text and editing one of the texts already placed, reporting
 * the pick to the listener and closing. The list shows the drawable of each ImageView in the
 * passed list; as rows are drawn, the adapter records which source view each row shows, and a row
 * tap returns that recorded view with its position. The new-text button reports choice 0 with a
 * null source.
 */
package com.garlerix.condombooth;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.Iterator;

public class AddTextChoiceDialog extends Dialog 
{
	/**
	 * Choice codes passed as the first argument of onChoice.
	 */
	private final int CHC_NEW_TEXT = 0;
	private final int CHC_EDIT_TEXT = 1;
	
	private Button _newTxtButt = null;
	private ListView _txtListView = null;
	private AddTextChoiceDialog.AddTextChoiceListener _lstnr = null;
	private ArrayList<View> _addTxtVList = null;
	
	/**
	 * Maps row index to source view; filled in getView as rows are drawn and read by the row click
	 * handler.
	 */
	private ArrayList<View> _refSrcWithListIdx = new ArrayList<View>();
	
	public interface AddTextChoiceListener
	{
		public void onChoice(int choice, View source, int index);
	}
	
	public AddTextChoiceDialog(Context context, ArrayList<View> addTxtVList, AddTextChoiceListener lstnr) 
	{
		super(context);
		this.setContentView(R.layout.txt_choice);
		this.setTitle("Select method");
		
		this._lstnr = lstnr;
		this._addTxtVList = addTxtVList;
		
		this._newTxtButt = (Button) this.findViewById(R.id.txtChcAddNew);
		this._txtListView = (ListView) this.findViewById(R.id.txtChcList);
		
		this._txtListView.setAdapter(new AddtextAdapter(context));
		this._txtListView.setOnItemClickListener(new AdapterView.OnItemClickListener() 
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int loc, long id) 
			{
				_lstnr.onChoice(CHC_EDIT_TEXT, _refSrcWithListIdx.get(loc), loc);
				AddTextChoiceDialog.this.dismiss();
			}
		});
		this._newTxtButt.setOnClickListener(new View.OnClickListener() 
		{	
			@Override
			public void onClick(View v) 
			{
				_lstnr.onChoice(CHC_NEW_TEXT, null, 0);
				AddTextChoiceDialog.this.dismiss();
			}
		});
		
	}

	@Override
	protected void onStop() 
	{
		// Drops listener and list references when the dialog stops; the row map is emptied as
		// well.
		super.onStop();
		this._lstnr = null;
		this._addTxtVList = null;
		this._refSrcWithListIdx.clear();
		this._refSrcWithListIdx = null;
	}
	
	class AddtextAdapter extends BaseAdapter
	{
		private Context _context = null;
		public AddtextAdapter(Context context)
		{
			this._context = context;
		}
		
		@Override
		protected void finalize() throws Throwable 
		{
			super.finalize();
			_context = null;
		}

		@Override
		public int getCount() {
			// Row count follows the passed list's size, read at each call.
			return AddTextChoiceDialog.this._addTxtVList.size();
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) 
		{
			ImageView iv;
			if (convertView == null)
			{
				iv = new ImageView(_context);
				iv.setLayoutParams(new ListView.LayoutParams(
						ListView.LayoutParams.FILL_PARENT, // VIEW LAYOUT WIDTH
						ListView.LayoutParams.WRAP_CONTENT // VIEW LAYOUT HEIGHT
				));
	        }
			else
			{
	           iv = (ImageView) convertView;
	        }
			if(AddTextChoiceDialog.this._addTxtVList.size() == 0)
				return null;
			// Walks the list from its start to reach the item at position, since only an iterator
			// is used; for row 3 that is the first next() plus three more. Every entry must be an
			// ImageView or the cast fails. If the list ends early, shortData is set and the row is
			// left without a new image.
			Iterator<View> iter = _addTxtVList.iterator();
			
			boolean shortData = false;
			ImageView datView = (ImageView) iter.next();
			for(int i=0; i < position; i++)
			{
				if(iter.hasNext())
					datView = (ImageView) iter.next();
				else
					shortData = true;
			}
			if(shortData == false && datView != null)
			{
				// put this reference to reference list, replacing an entry already made for this row
				if(position < _refSrcWithListIdx.size())
					_refSrcWithListIdx.set(position, datView);
				else
					_refSrcWithListIdx.add(position, datView);
				iv.setImageDrawable(datView.getDrawable());
			}
			return iv;
		}
	}
}

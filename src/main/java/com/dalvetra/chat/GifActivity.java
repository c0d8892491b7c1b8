/*
 * Lets the user search Giphy and shows up to 15 matching GIFs in a grid. The giphyData list is
 * shared with GifAdapter, so each change to it is followed by notifyDataSetChanged. A search runs
 * once for "flirt" when the screen opens, then on each button press with the typed term. Volley
 * runs the GET request and returns the JSON text; Gson parses it into GiphyMain, whose data
 * replaces the list. The progress dialog is dismissed on both success and error.
 */
package com.dalvetra.chat;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.net.Uri;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.gson.Gson;
import com.dalvetra.iktus.R;
import com.dalvetra.pojos.GiphyData;
import com.dalvetra.pojos.GiphyMain;
import com.dalvetra.utility.Utility;

import java.util.ArrayList;

public class GifActivity extends Activity {

	private GridView gvGifGrid;
	private EditText etSearch;
	private Button btnSearch;
	private ProgressDialog mdialog;
	private ArrayList<GiphyData> giphyData=new ArrayList<GiphyData>();
	private GifAdapter gifAdapter;
	
	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.gifactivity);
		
		// The home button shows as an up arrow, handled in onOptionsItemSelected, and the icon is
		// made transparent.
		getActionBar().setDisplayShowTitleEnabled(true);
		getActionBar().setDisplayHomeAsUpEnabled(true);
		getActionBar().setDisplayUseLogoEnabled(false);
		getActionBar().setBackgroundDrawable(getResources().getDrawable(R.drawable.navigation_bar));
		getActionBar().setIcon(android.R.color.transparent);
		
		initialization();
	}
	
	private void initialization()
	{
		mdialog = Utility.getCustomProgressDialog(this, "Please wait...");
		
		btnSearch=(Button)findViewById(R.id.btnSearchImage_gifActivity);
		etSearch=(EditText)findViewById(R.id.etSearchBox_gifActivity);
		gvGifGrid=(GridView)findViewById(R.id.gvGifgrid_gifActivity);
		
		etSearch.setText("flirt");
		// Puts the cursor after the five letters of "flirt"; if the default text changes, this
		// index must not exceed its length, or setSelection throws.
		etSearch.setSelection(5);
		// The adapter holds the same list object that the handlers fill, so the field must not be
		// reassigned.
		gifAdapter=new GifAdapter(this, giphyData);
		gvGifGrid.setAdapter(gifAdapter);
		btnSearch.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				String term=etSearch.getText().toString();
				// Empty input shows a toast and sends no request; otherwise the grid is cleared at
				// once, so old results disappear while the new search loads.
				if(term!=null&&!"".equals(term))
				{
					mdialog.show();
					giphyData.clear();
					gifAdapter.notifyDataSetChanged();
					getGIF(term);
				}
				else
				{
					Toast.makeText(GifActivity.this, "Please Enter Keyword to search",Toast.LENGTH_LONG).show();
				}
			   }
		       });
		// This first search does not show the dialog, but the response handler still dismisses it.
		getGIF("flirt");
	}
	
	@Override
	protected void onResume()
	{
	   super.onResume();
	}
	
	/**
	 * Hides the keyboard, then queues the search. Uri.encode escapes the term, so "happy cat"
	 * becomes "happy%20cat", and limit=15 caps the results.
	 */
	private void getGIF(String term)
	{
		InputMethodManager imm = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(etSearch.getWindowToken(), 0);
		RequestQueue volleyRequest =Utility.getRequestQueue(this);

		  StringRequest myReq = new StringRequest(Request.Method.GET, "http://api.giphy.com/v1/gifs/search?q="+Uri.encode(term)+"&api_key=YOUR_GIPHY_API_KEY&limit=15",
		    createMyReqSuccessListener(), createMyReqErrorListener());
		  volleyRequest.add(myReq);
	}

	private Response.Listener<String> createMyReqSuccessListener()
	{
		return new Response.Listener<String>() {
		   @Override
		   public void onResponse(String response) {
		    	 Utility.printLog("Response For GIFS"+response);
		    	 getGif_handler(response);
	       }
	 };
	}
	
	private Response.ErrorListener createMyReqErrorListener()
	{
		return new Response.ErrorListener() {
		  @Override
		  public void onErrorResponse(VolleyError error)
		  {
			  // On error the dialog closes and the user is told; the grid stays empty.
			  mdialog.dismiss();
			  Toast.makeText(GifActivity.this, "Could not load GIFs, please try again",Toast.LENGTH_LONG).show();
		  }
		};
	}
	
	/**
	 * Volley calls this on the main thread. Clearing before refilling replaces earlier results
	 * instead of appending. A null response or parse result leaves the list unchanged and only
	 * closes the dialog.
	 */
	private void getGif_handler(String response) {
		
		if(response!=null){
			
			Gson gson = new Gson();
			GiphyMain giphymain = gson.fromJson(response, GiphyMain.class);
			if(giphymain!=null){
				giphyData.clear();
				gifAdapter.notifyDataSetChanged();
				giphyData.addAll(giphymain.getData());
				gifAdapter.notifyDataSetChanged();
			}
		}
		mdialog.dismiss();
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The up arrow finishes the activity; other items go to the default handling.
		boolean returnValue;
		switch (item.getItemId()) {
		case android.R.id.home:
			finish();
			returnValue = true;
			break;
		default:
			returnValue = super.onOptionsItemSelected(item);
			break;
		}
		return returnValue;
	}
}

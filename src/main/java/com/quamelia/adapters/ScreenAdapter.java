/*
 * Backs a list of ScreenElement rows, each showing a title, an optional network icon and an
 * optional count badge. Construction starts one background request per element that has a counter
 * URL, provided a username is stored. Each request sums the comma-separated integers it gets back,
 * stores the total in AppPreferences under that URL, and posts to a Handler that calls
 * notifyDataSetChanged. getView then reads the badge from the same preference key, so preferences
 * are the only link between the fetch threads and the rows.
 */
package com.quamelia.adapters;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.squareup.picasso.Picasso;
import com.quamelia.R;
import com.quamelia.entity.ScreenElement;
import com.quamelia.net.NetUtils;
import com.quamelia.storage.AppPreferences;
import com.quamelia.utils.ConversionUtils;
import com.quamelia.utils.StringUtils;

import java.io.File;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class ScreenAdapter extends BaseAdapter {

	private List<ScreenElement> screenElements;
	private Context context;
	private AppPreferences preferences;
	
	private static final String TAG = "ScreenAdapter";
	
	public ScreenAdapter(Context context, List<ScreenElement> screenElements) {
		super();
		
		this.preferences = new AppPreferences(context);
		
		this.context = context;
		this.screenElements = screenElements;
		
		// Fetches start only here, once per element, so counts refresh only when a new adapter is
		// built.
		for (ScreenElement screenElement : this.screenElements) {
			if (screenElement.getCounter() != null)
				setupCountFetch(screenElement.getCounter());
		}
	}

	@Override
	public int getCount() {
		return screenElements.size();
	}

	@Override
	public Object getItem(int position) {
		return screenElements.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ScreenElement element = (ScreenElement) getItem(position);
		
		ViewHolder holder;
		if (convertView == null) {
			LayoutInflater inflater = (LayoutInflater) this.context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(R.layout.adapter_screen, null);
			holder = new ViewHolder(convertView);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		holder.tvtitle.setText(element.getTitle());
		if (element.getCounter() != null) {
			
			// Badges need a stored username, the same condition setupCountFetch checks before
			// fetching.
			if (preferences.getUsername() != null) {
				// getValueForKey defaults to "0", so a count never fetched, or a fetch that
				// failed, hides the badge; a stored "3" shows 3.
				if (!preferences.getValueForKey(element.getCounter()).equals("0")) {
					holder.tvCount.setVisibility(View.VISIBLE);
					holder.tvCount.setText(preferences.getValueForKey(element.getCounter()));
				} else {
					holder.tvCount.setVisibility(View.GONE);
				}
			} else {
				holder.tvCount.setVisibility(View.GONE);
			}
		} else {
			holder.tvCount.setVisibility(View.GONE);
		}
		
		Picasso mPicasso = Picasso.with(context);
		mPicasso.setIndicatorsEnabled(false);
		
		if (element.getIcon() != null && !element.getIcon().isEmpty()) {
			NetUtils utils = new NetUtils();
	    	// With icon "a.png" this gives the base URL followed by clients/democlient1000/a.png.
	    	String imageURL = utils.getBaseURL()+"clients" + File.separator + "democlient1000" + File.separator + element.getIcon();
			mPicasso.load(imageURL)
					.placeholder(R.drawable.ic_loading)
					.into(holder.ivIcon);
			holder.ivIcon.setVisibility(View.VISIBLE);
		} else {
			// INVISIBLE keeps the icon's space in the row, unlike GONE.
			holder.ivIcon.setVisibility(View.INVISIBLE);
		}
		
		return convertView;
	}
	
	private void setupCountFetch(final String url) {
		if (preferences.getUsername() != null) {
			
			final String username = this.preferences.getUsername();
			final String password = this.preferences.getPassword();
			final String md5Password = StringUtils.getMD5(password);
			
			// Created on the constructor's thread, which must have a Looper; message 1 re-renders
			// rows from stored counts, message 0 is ignored.
			Handler handler = new Handler() {
				public void handleMessage(Message msg) {
					super.handleMessage(msg);
					if (msg.what == 1) {
						notifyDataSetChanged();
					}
				};
			};
			
			Thread thread = new Thread() {
				public void run() {
					super.run();
					
					// Parameters are appended with '&', so the counter URL must already carry a
					// query string.
					String authURL = url + "&action=applogin&username=" + Uri.encode(username) + "&password=" + md5Password;
					HttpGet httpGet = new HttpGet(authURL);
					HttpClient client = new DefaultHttpClient();
					try {
						HttpResponse response = client.execute(httpGet);
						String result = ConversionUtils.convertStreamToString(response.getEntity().getContent());
						// A body "2, 3,0" sums to 5; any non-integer piece throws, nothing is
						// stored and message 0 is sent.
						String[] splits = result.split(",");
						int count = 0;
						for (String string : splits) {
							count += Integer.parseInt(string.trim());
						}
						
						preferences.setKeyValue(url, ""+count);
						
						handler.sendEmptyMessage(1);
					} catch (Exception e) {
						handler.sendEmptyMessage(0);
						e.printStackTrace();
					} finally {
						// Runs on success and failure alike.
						client.getConnectionManager().shutdown();
					}
				};
			};
			thread.start();
		}
	}

	static class ViewHolder {
		@InjectView(R.id.tvTitle)
		TextView tvtitle;
		
		@InjectView(R.id.ivItem)
		ImageView ivIcon;
		
		@InjectView(R.id.tvCount)
		TextView tvCount;
		
		public ViewHolder(View view) {
			ButterKnife.inject(this, view);
		}
	}

}

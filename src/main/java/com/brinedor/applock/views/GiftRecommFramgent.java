/*
 * Lists recommended themes and opens a tapped theme's store URL in a web redirect activity. It
 * starts from ThemeManager's themes and adds entries merged from cached or downloaded JSON. The
 * loading flow matches the pattern theme fragment: cache first, then HTTP when online, else a
 * network banner and a connectivity receiver that retries. handleRecommResponse appends merged
 * entries rather than replacing them, and the list is never hidden. NetWorkReceiver also shows the
 * banner again when the connection drops. setupListAdapter must run before loadRecommendations so
 * headerSpacer and the adapter exist.
 */
package com.brinedor.applock.views;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

import cm.security.smart.applock.R;

import com.flurry.android.FlurryAgent;
import com.brinedor.applock.a.RecommThemeApi;
import com.brinedor.applock.activity.TWebRedirectViewActivity;
import com.brinedor.comlib.TCommUtil;
import com.brinedor.locker.Utils.DisplayUtils;
import com.brinedor.locker.Utils.Logger;
import com.brinedor.locker.config.AppConstants;
import com.brinedor.locker.config.AppPreferences;
import com.brinedor.locker.theme.ThemeAdapter;
import com.brinedor.locker.theme.ThemeManager;
import com.brinedor.locker.theme.views.model.ThemeInfo;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;

import java.lang.reflect.Field;
import java.util.ArrayList;

import cz.msebera.android.httpclient.Header;
import org.json.JSONObject;

public class GiftRecommFramgent extends Fragment
{

	private Context        context;
	private ViewGroup      rootView;
	private ListView       listView;
	private ThemeAdapter adapter;
	private LinearLayout   headerSpacer;

	private RelativeLayout networkLayout;

	private BroadcastReceiver  netWorkReceiver;
	private final String       logTag    = "GiftRecommFramgent";
	/**
	 * The list object held by the adapter; the seed copy and each merge result are appended to it.
	 */
	private ArrayList<ThemeInfo> themeList = new ArrayList<ThemeInfo>();

	/**
	 * Starts true and is set true again by the offline path; NetWorkReceiver reloads only while it
	 * is true and clears it on any connected broadcast.
	 */
	private boolean            needsRefresh = true;
	private AppPreferences     cacheManager;

	public GiftRecommFramgent()
	{

	}

	public static GiftRecommFramgent newInstance( Context context )
	{
		GiftRecommFramgent fragment = new GiftRecommFramgent();
		fragment.context = context;
		return fragment;
	}

	@Override
	public void onCreate( Bundle savedInstanceState )
	{
		super.onCreate( savedInstanceState );
		Logger.log( logTag, "GiftRecommFramgentonCreate" );
	}

	@Override
	public View onCreateView( LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState )
	{
		Logger.log( logTag, "GiftRecommFramgentonCreateView" );
		rootView = (ViewGroup) inflater.inflate( R.layout.fragment_app_lock_theme_lock,
		                                         container,
		                                         false );
		listView = (ListView) rootView.findViewById( R.id.theme_simple_list_view );
		networkLayout = (RelativeLayout) rootView.findViewById( R.id.network_layout );

		context = getActivity();
		cacheManager = AppPreferences.getInstance( context );

		if( netWorkReceiver == null )
		{
			netWorkReceiver = new NetWorkReceiver();
		}
		setupNetworkClick();
		setupListAdapter();
		loadRecommendations();
		return rootView;
	}

	private void setupNetworkClick()
	{
		networkLayout.setOnClickListener( new View.OnClickListener() {

			@Override
			public void onClick( View v )
			{
				Intent intent = new Intent( Settings.ACTION_SETTINGS );
				startActivity( intent );
				setNetworkLayoutVisible( networkLayout, false );
			}
		} );
	}

	private void setNetworkLayoutVisible( RelativeLayout layout, boolean visible )
	{
		if( visible )
		{
			layout.setVisibility( View.VISIBLE );

			AbsListView.LayoutParams alp = (AbsListView.LayoutParams) headerSpacer.getLayoutParams();
			alp.height = DisplayUtils.dip2px( context, 56 );
			headerSpacer.setLayoutParams( alp );

		}
		else
		{
			layout.setVisibility( View.GONE );

			// Every caller passes networkLayout itself, so hiding it always returns the spacer
			// height to 0.
			if( networkLayout.getVisibility() == View.GONE )
			{
				AbsListView.LayoutParams alp = (AbsListView.LayoutParams) headerSpacer.getLayoutParams();
				alp.height = 0;
				headerSpacer.setLayoutParams( alp );
			}
		}
	}

	private void loadRecommendations()
	{
		JSONObject jsonRes = cacheManager.getJson( AppConstants.cacheAppThemeLockerOnlineLibJsonTagOut );

		boolean hasError = true;
		if( jsonRes != null )
		{
			Logger.log( logTag, "GiftRecommFramgentget data from Cache" );
			// The cache counts only when the merge adds at least one theme; otherwise the network
			// or offline path runs.
			hasError = handleRecommResponse( jsonRes ) ? false : true;
		}

		if( hasError )
		{
			// With no connection, netWorkReceiver is registered so a returning connection calls
			// loadRecommendations again.
			if( !TCommUtil.checkNetWorkConnection( context ) )
			{
				// 本地文件获取失败 且 无可用网络：走网络恢复方案
				IntentFilter filter = new IntentFilter();
				filter.addAction( "android.net.wifi.WIFI_STATE_CHANGED" );
				filter.addAction( "android.net.wifi.STATE_CHANGE" );
				filter.addAction( "android.net.conn.CONNECTIVITY_CHANGE" );
				context.registerReceiver( netWorkReceiver, filter );

				setNetworkLayoutVisible( networkLayout, true );
				needsRefresh = true;
			}
			else
			{
				String urlString = RecommThemeApi.getUrl();

				AsyncHttpClient aClient = new AsyncHttpClient();
				aClient.setConnectTimeout( 20000 );
				aClient.get( urlString, null, new JsonHttpResponseHandler() {

					@Override
					public void onSuccess( int statusCode, Header[] headers, JSONObject response )
					{
						// A non-200 status or null body is dropped; the cache is not touched and
						// the receiver stays registered.
						if( statusCode != 200 || response == null )
							return;
						// 成功接收数据，无需监听网络状态变化
						if( handleRecommResponse( response ) )
						{
							try
							{
								// Inside try because the receiver is registered only on the
								// offline path, and unregistering an unregistered receiver throws
								// IllegalArgumentException.
								context.unregisterReceiver( netWorkReceiver );
							}
							catch( Exception e )
							{
								// ignore
							}

							// Only a response that added themes replaces the cached JSON.
							cacheManager.remove( AppConstants.cacheAppThemeLockerOnlineLibJsonTagOut );
							cacheManager.putJson( AppConstants.cacheAppThemeLockerOnlineLibJsonTagOut,
							                      response,
							                      600 );
						}
					}

					@Override
					public void onFailure( int statusCode,
					                       Header[] headers,
					                       Throwable throwable,
					                       JSONObject errorResponse )
					{
						// Failures are only logged, and only when a JSON error body exists; the
						// list and banner are not changed.
						if( errorResponse != null )
						{
							Logger.log( logTag, "GiftRecommFramgentonFailure errorResponse:"
							                  + errorResponse.toString() );
						}
					}
				} );

			}
		}

	}

	private void setupListAdapter()
	{
		// The adapter is made, and seeded, once per instance; each new list view gets its own
		// header and footer and that adapter.
		if( adapter == null )
		{

			// Copies ThemeManager's themes into themeList, so later appends here do not change
			// ThemeManager's list.
			ArrayList<ThemeInfo> recommList = ThemeManager.getInstance()
			                                                   .getThemes();
			if( recommList != null && recommList.size() > 0 )
			{
				themeList.addAll( recommList );
			}

			// The adapter is created even when the seed list is empty, and the list is never
			// hidden.
			adapter = new ThemeAdapter( context, themeList );
			// Each tap routes through createItemListener to openAppStoreUrl.
			adapter.setOnThemeItemClickListener( createItemListener() );
		}

		headerSpacer = new LinearLayout( context );
		AbsListView.LayoutParams alp = new AbsListView.LayoutParams( LayoutParams.MATCH_PARENT, 0 );
		headerSpacer.setLayoutParams( alp );
		headerSpacer.setEnabled( false );
		listView.addHeaderView( headerSpacer );

		LinearLayout footView = new LinearLayout( context );

		int footHeight = TCommUtil.dip2px( context, 10 );
		footView.setLayoutParams( new AbsListView.LayoutParams( LayoutParams.MATCH_PARENT,
		                                                       footHeight ) );
		footView.setEnabled( false );
		listView.addFooterView( footView, null, false );

		listView.setAdapter( adapter );
	}

	private boolean handleRecommResponse( JSONObject jsonData )
	{
		boolean receivedTheme = false;
		// The merge sees the current themeList; its result is appended, so a list holding 3
		// entries and a result of 2 gives 5.
		ArrayList<ThemeInfo> list = RecommThemeApi.mergeRecommThemes( themeList,
		                                                                        jsonData );
		if( list != null && list.size() > 0 )
		{
			themeList.addAll( list );

			// Reached only if this runs before setupListAdapter; in onCreateView the adapter
			// already exists by now.
			if( adapter == null )
			{
				adapter = new ThemeAdapter( context, themeList );
			}
			adapter.setThemeList( themeList );

			receivedTheme = true;
		}
		return receivedTheme;
	}

	private ThemeAdapter.OnThemeItemClickListener createItemListener()
	{
		return new ThemeAdapter.OnThemeItemClickListener() {

			@Override
			public void onThemeItemClick( ThemeInfo theme )
			{
				openAppStoreUrl( theme.appStoreUrl );
			}
		};
	}

	private void openAppStoreUrl( String url )
	{

		// A null or empty store URL does nothing.
		if( !TextUtils.isEmpty( url ) )
		{
			// The redirect activity receives the URL as the "webUriString" extra.
			Intent mIntent = new Intent( context, TWebRedirectViewActivity.class );
			mIntent.putExtra( "webUriString", url );
			try
			{
				// Logs an analytics event before starting the activity; any exception from either
				// call is printed and the tap is otherwise ignored.
				FlurryAgent.logEvent( "recomendOtherAppInThemeList_素材主题推荐点击" );
				getActivity().startActivity( mIntent );
			}
			catch( Exception e )

			{
				e.printStackTrace();
			}

		}

	}

	@Override
	public void onDetach()
	{
		Logger.log( logTag, "GiftRecommFramgentonDetach" );

		super.onDetach();

		// Clears the support Fragment's private child fragment manager through reflection
		try
		{
			// Sets the private child fragment manager field to null by name; any failure is
			// ignored.
			Field childFragmentManager = Fragment.class.getDeclaredField( "mChildFragmentManager" );
			childFragmentManager.setAccessible( true );
			childFragmentManager.set( this, null );

		}
		catch( NoSuchFieldException e )
		{
		}
		catch( IllegalAccessException e )
		{
		}
		catch( Exception e )
		{
		}

	}

	@Override
	public void onDestroy()
	{
		super.onDestroy();

		try
		{
			// Only netWorkReceiver is registered by this fragment; the exception from
			// unregistering it when it was never registered is swallowed.
			if( netWorkReceiver != null )
				context.unregisterReceiver( netWorkReceiver );
		}
		catch( Exception e )
		{
		}
	}

	/**
	 * Acts only on CONNECTIVITY_ACTION; the wifi actions match the outer check but do nothing.
	 */
	public class NetWorkReceiver extends BroadcastReceiver
	{
		@Override
		public void onReceive( Context context, Intent intent )
		{
			if( intent.getAction().equals( "android.net.wifi.WIFI_STATE_CHANGED" )
			    || intent.getAction()
			             .equals( "android.net.wifi.STATE_CHANGE" )
			    || intent.getAction()
			             .equals( ConnectivityManager.CONNECTIVITY_ACTION ) )
			{

				if( ConnectivityManager.CONNECTIVITY_ACTION.equals( intent.getAction() ) )
				{

					if( TCommUtil.checkNetWorkConnection( context ) )
					{
						Logger.log( logTag, "GiftRecommFramgent  有网络连接" );

						if( needsRefresh )
						{
							loadRecommendations();
							setNetworkLayoutVisible( networkLayout, false );
						}
						// Cleared on any connected broadcast, so later reconnects do not reload
						// unless the offline path sets it again.
						needsRefresh = false;
					}
					else
					{
						Logger.log( logTag, "GiftRecommFramgent  无网络连接" );
						// Unlike the pattern theme fragment, a lost connection shows the banner
						// and grows the header spacer again.
						setNetworkLayoutVisible( networkLayout, true );
					}
				}
			}

		}

	}
}

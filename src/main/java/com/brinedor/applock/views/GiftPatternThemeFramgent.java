/*
 * Shows a list of pattern lock themes and keeps it in step with the shared theme list. loadThemes
 * first tries cached JSON. If the cache is missing or yields no themes, it fetches over HTTP when
 * a network is up. Otherwise it shows a network banner and waits for a connectivity broadcast to
 * retry. handleThemeResponse merges a JSON response into themeList, copies the result into
 * ThemeManager's pattern list and the adapter, and reveals the list. Receiver patches entries when
 * a theme is applied or downloaded. onCreateView must build headerSpacer and the adapter before
 * loadThemes runs, since both are used there.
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
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

import cm.security.smart.applock.R;

import com.brinedor.applock.ThemeManager;
import com.brinedor.applock.a.GiftThemeApi;
import com.brinedor.applock.activity.GiftThemeDetailsActivity;
import com.brinedor.applock.model.AppLockPatternThemeInfo;
import com.brinedor.comlib.TCommUtil;
import com.brinedor.locker.Utils.DisplayUtils;
import com.brinedor.locker.config.AppConstants;
import com.brinedor.locker.config.AppPreferences;
import com.brinedor.locker.views.CustomStyleDialog;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;

import java.lang.reflect.Field;
import java.util.ArrayList;

import cz.msebera.android.httpclient.Header;
import org.json.JSONObject;

public class GiftPatternThemeFramgent extends Fragment
{

	/**
	 * Set by newInstance, then replaced by getActivity() on every onCreateView; receivers are
	 * registered and unregistered through whatever this holds at the time.
	 */
	private Context        context;
	private ViewGroup      rootView;
	private ListView       listView;
	private PatternThemeAdapter adapter;
	/**
	 * Zero-height first row of the list; setNetworkLayoutVisible grows it to 56dp while the
	 * network banner shows and shrinks it back to 0.
	 */
	private LinearLayout   headerSpacer;

	private RelativeLayout networkLayout;

	private BroadcastReceiver  netWorkReceiver;
	private BroadcastReceiver  receiver;
	private final String       logTag    = "GiftPatternThemeFramgent";
	/**
	 * The one list object handed to the adapter; it is cleared and refilled in place, or has
	 * entries replaced in place, so the adapter and ThemeManager copy can be refreshed from it.
	 */
	private ArrayList<AppLockPatternThemeInfo> themeList = new ArrayList<AppLockPatternThemeInfo>();

	/**
	 * Starts true and is set true again by the offline path in loadThemes; NetWorkReceiver reloads
	 * only while it is true and clears it on any connected broadcast, so a later reconnect does
	 * not reload.
	 */
	private boolean            needsRefresh = true;
	private AppPreferences     cacheManager;
	private CustomStyleDialog  dialog    = null;
	private PatternThemeAdapter.OnPatternItemClickListener itemClickListener;

	public GiftPatternThemeFramgent()
	{

	}

	public static GiftPatternThemeFramgent newInstance( Context context )
	{
		GiftPatternThemeFramgent fragment = new GiftPatternThemeFramgent();
		fragment.context = context;
		return fragment;
	}

	@Override
	public void onCreate( Bundle savedInstanceState )
	{
		super.onCreate( savedInstanceState );
	}

	@Override
	public View onCreateView( LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState )
	{
		// Inflated with attachToRoot false; the fragment framework adds the returned view to the
		// container.
		rootView = (ViewGroup) inflater.inflate( R.layout.fragment_app_lock_pattern_theme,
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
		// Receivers are registered on the activity context once, with the first view, and only
		// unregistered in onDestroy, not when the view is torn down.
		registerReceivers();
		setupNetworkClick();
		initListSpacers();
		loadThemes();
		return rootView;
	}

	private void initListSpacers()
	{

		// Each new list view gets its own spacers and the fragment's one adapter; the adapter is
		// made, and seeded from ThemeManager's list, only with the first view.
		if( context == null )
		{
			context = getActivity();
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

		if( adapter == null )
		{
			// Seeds themeList with a copy of the shared pattern list so something can show before
			// any JSON is merged; an empty or null shared list leaves it empty.
			ArrayList<AppLockPatternThemeInfo> pThemeList = ThemeManager.getInstance().getPatternThemeList();

			if( pThemeList != null && pThemeList.size() > 0 )
			{
				themeList.addAll( pThemeList );
			}

			adapter = new PatternThemeAdapter( context, themeList );
			createItemListener();
			adapter.setItemClickListener( itemClickListener );
		}
		listView.setAdapter( adapter );
		// The list stays hidden until handleThemeResponse merges data, or the request fails, and
		// makes it visible.
		listView.setVisibility( View.GONE );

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

			// The cast holds because initListSpacers gave headerSpacer AbsListView.LayoutParams;
			// calling this before initListSpacers would find headerSpacer null.
			AbsListView.LayoutParams alp = (AbsListView.LayoutParams) headerSpacer.getLayoutParams();
			alp.height = DisplayUtils.dip2px( context, 56 );
			headerSpacer.setLayoutParams( alp );

		}
		else
		{
			layout.setVisibility( View.GONE );

			// Every caller here passes networkLayout itself, so after hiding it this check passes
			// and the spacer height always returns to 0.
			if( networkLayout.getVisibility() == View.GONE )
			{
				AbsListView.LayoutParams alp = (AbsListView.LayoutParams) headerSpacer.getLayoutParams();
				alp.height = 0;
				headerSpacer.setLayoutParams( alp );
			}
		}
	}

	private void loadThemes()
	{
		// Reads the response that onSuccess stored under the same key.
		JSONObject jsonRes = cacheManager.getJson( AppConstants.cacheAppPatternThemeOnlineLibJsonTagOut );

		boolean hasError = true;
		if( jsonRes != null )
		{
			// Cached JSON counts as success only when the merge produces at least one theme;
			// otherwise the network or offline path runs as if nothing was cached.
			hasError = handleThemeResponse( jsonRes ) ? false : true;
		}

		if( hasError )
		{
			// With no connection, netWorkReceiver is registered for wifi and connectivity actions
			// so that NetWorkReceiver can call loadThemes again once a connection comes back.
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
				String urlString = GiftThemeApi.getUrl();

				AsyncHttpClient aClient = new AsyncHttpClient();
				// Connect timeout of 20000 ms, that is 20 seconds.
				aClient.setConnectTimeout( 20000 );
				aClient.get( urlString, null, new JsonHttpResponseHandler() {

					@Override
					public void onSuccess( int statusCode, Header[] headers, JSONObject response )
					{
						// A non-200 status or null body returns without showing the list or
						// touching the cache, so the list stays hidden.
						if( statusCode != 200 || response == null )
							return;
						// 成功接收数据，无需监听网络状态变化
						if( handleThemeResponse( response ) )
						{
							try
							{
								// Inside try because netWorkReceiver is registered only on the
								// offline path; Android throws IllegalArgumentException when
								// unregistering a receiver that is not registered.
								context.unregisterReceiver( netWorkReceiver );
							}
							catch( Exception e )
							{
								// ignore
							}

							// The cache is overwritten only with a response that produced themes,
							// so an empty response never replaces a good cached one.
							cacheManager.remove( AppConstants.cacheAppPatternThemeOnlineLibJsonTagOut );
							cacheManager.putJson( AppConstants.cacheAppPatternThemeOnlineLibJsonTagOut,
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
						// The themes held so far are shown.
						listView.setVisibility( View.VISIBLE );
					}

					// An error status whose body is empty or not JSON comes here.
					@Override
					public void onFailure( int statusCode,
					                       Header[] headers,
					                       String responseString,
					                       Throwable throwable )
					{
						listView.setVisibility( View.VISIBLE );
					}
				} );

			}
		}

	}

	private boolean handleThemeResponse( JSONObject jsonData )
	{
		boolean receivedTheme = false;
		// The merge receives the current themeList and the JSON; a null or empty result leaves
		// themeList, the shared list and the adapter untouched and returns false.
		ArrayList<AppLockPatternThemeInfo> receivedList = GiftThemeApi.mergePatternThemes( themeList,
		                                                                                   jsonData );
		if( receivedList != null && receivedList.size() > 0 )
		{
			themeList.clear();
			themeList.addAll( 0, receivedList );

			if( ThemeManager.getInstance().getPatternThemeList() != null )
			{
				// Cleared and refilled in place, not replaced, so other holders of ThemeManager's
				// list see the new contents.
				ThemeManager.getInstance().getPatternThemeList().clear();
				ThemeManager.getInstance().getPatternThemeList().addAll( themeList );
			}

			if( themeList.size() > 0 )
			{
				adapter.setThemeList( themeList );
				listView.setVisibility( View.VISIBLE );
				receivedTheme = true;
			}
		}
		return receivedTheme;
	}

	/**
	 * Item clicks open this activity class; a subclass can override it to open another.
	 */
	protected Class<?> detailsActivity()
	{
		return GiftThemeDetailsActivity.class;
	}

	private void createItemListener()
	{
		itemClickListener = new PatternThemeAdapter.OnPatternItemClickListener() {

			@Override
			public void onPatternItemClick( AppLockPatternThemeInfo theme, View view )
			{
				if( theme != null )
				{
					// The details activity receives type 1 and the theme's themeId as extras, and
					// opens with a fade-in animation.
					Intent intent = new Intent( context, detailsActivity() );
					intent.putExtra( "type", 1 );
					intent.putExtra( "themeId", theme.themeId );
					GiftPatternThemeFramgent.this.getActivity().startActivity( intent );
					getActivity().overridePendingTransition( R.anim.fade_in, R.anim.hold );
				}
			}
		};
	}

	/**
	 * Registered by registerReceivers for theme-applied and theme-downloaded broadcasts; a
	 * theme-applied broadcast only redraws the rows from their current data.
	 */
	public class Receiver extends BroadcastReceiver
	{
		@Override
		public void onReceive( Context context, Intent intent )
		{

			if( intent.getAction().equals( AppConstants.usePasswordThemeDone ) )
			{
				adapter.notifyDataSetChanged();

			}
			else if( intent.getAction().equals( AppConstants.passwordThemeDownloadDone ) )
			{
				// Defaults to -1 when the extra is missing, so only positive ids are handled.
				int downloadThemeId = intent.getIntExtra( "downloadThemeId", -1 );

				if( downloadThemeId > 0 )
				{
					AppLockPatternThemeInfo downloadTheme = ThemeManager.getInstance().getPatternThemeInfo( downloadThemeId );
					if( downloadTheme != null )
					{
						// Replaces the first entry whose themeId matches with ThemeManager's
						// object; with no match themeList is unchanged, yet the shared list is
						// still rewritten from themeList below.
						for( int i = 0; i < themeList.size(); i++ )
						{
							AppLockPatternThemeInfo theme = themeList.get( i );
							if( theme.themeId == downloadTheme.themeId )
							{
								themeList.set( i, downloadTheme );

								adapter.setThemeList( themeList );
								break;
							}

						}

						if( ThemeManager.getInstance().getPatternThemeList() != null )
						{
							ThemeManager.getInstance().getPatternThemeList().clear();
							ThemeManager.getInstance().getPatternThemeList().addAll( themeList );
						}
					}
				}
			}
		}

	}

	/**
	 * Only CONNECTIVITY_ACTION triggers work; the two wifi actions pass the outer check but fall
	 * through without effect.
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

						Log.v( logTag, "GiftPatternThemeFramgent  有网络连接" );
						if( needsRefresh )
						{
							// Runs the full cache-then-network load; it is connected here, so it
							// goes to the cache or the HTTP request rather than the offline
							// banner.
							loadThemes();
							setNetworkLayoutVisible( networkLayout, false );
						}
						// Cleared even when no reload ran, so later connectivity broadcasts do
						// nothing until the offline path sets it true again.
						needsRefresh = false;
					}
					else
					{
						Log.e( logTag, "GiftPatternThemeFramgent  无网络连接" );
					}
				}
			}

		}

	}

	/**
	 * The receiver != null guard stops a second onCreateView from registering again; if context is
	 * null the receiver is created but never registered, and the guard blocks later attempts.
	 */
	private void registerReceivers()
	{
		if( receiver != null )
		{
			return;
		}
		receiver = new Receiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction( AppConstants.usePasswordThemeDone );
		filter.addAction( AppConstants.passwordThemeDownloadDone );
		if( context != null )
		{
			context.registerReceiver( receiver, filter );
		}

	}

	@Override
	public void onActivityResult( int requestCode, int resultCode, Intent data )
	{
		super.onActivityResult( requestCode, resultCode, data );
	}

	@Override
	public void onDestroy()
	{
		super.onDestroy();
		try
		{
			// Exceptions from unregistering a receiver that was never registered are swallowed.
			context.unregisterReceiver( receiver );
			context.unregisterReceiver( netWorkReceiver );
		}
		catch( Exception e )
		{
		}
	}

	@Override
	public void onDetach()
	{
		super.onDetach();

		// Clears the support Fragment's private child fragment manager through reflection
		try
		{
			// Looks up the private field by name and sets it to null; if the field is missing or
			// not writable, the exception is ignored.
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
}

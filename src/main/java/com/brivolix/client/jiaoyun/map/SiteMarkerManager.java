/*
 * Places one map marker per site, gives each marker an icon that shows how full the site is, and
 * fits the camera to the sites. The constructor stores the map, the mode string and the site list.
 * addMarkers then creates the markers, styles them with setMarkerIcon, animates them, records them
 * for removeMarkers and finally calls fitCameraToSites. The icon choice reads the current tab from
 * HomeActivity's static state together with this manager's mode string, so the same site can show
 * a different icon after the tab changes. setPressedMarkerIcon applies the pressed variants of the
 * same scheme.
 */
package com.brivolix.client.jiaoyun.map;

import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.animation.Animation;
import com.amap.api.maps.model.animation.ScaleAnimation;
import com.brivolix.client.jiaoyun.R;
import com.brivolix.client.jiaoyun.activity.HomeActivity;
import com.brivolix.client.jiaoyun.bean.SiteBean;

import java.util.ArrayList;
import java.util.List;

public class SiteMarkerManager
{
	private AMap map;

	private LatLng pos;

	/**
	 * Mode string compared with "bike" and "car". When it matches the current tab, the percentage
	 * is taken from occupied stakes instead of free stakes.
	 */
	private String state;

	/**
	 * Starts as an empty list and is replaced only by a non-empty list, so the loops over it never
	 * see null.
	 */
	private List<SiteBean> sites = new ArrayList<SiteBean>();

	private Marker locationMarker;
	/**
	 * Markers created by addMarkers, kept so that removeMarkers can take them off the map.
	 */
	private ArrayList<Marker> sitemarkers = new ArrayList<Marker>();

	public SiteMarkerManager(AMap map, List<SiteBean> sites, LatLng center, String state)
	{
		this.map = map;
		pos = center;
		this.state = state;
		setSites(sites);
	}

	private void animateMarker(Marker marker)
	{
		if (marker != null)
		{
			// Scales from zero to full size on both axes, linearly over 1400 ms, so each new
			// marker grows in place.
			Animation animation = new ScaleAnimation(0f, 1, 0f, 1);
			Interpolator interpolator = new LinearInterpolator();
			animation.setInterpolator(interpolator);
			animation.setDuration(1400);
			marker.setAnimation(animation);
			marker.startAnimation();
		}
	}

	private void setSites(List<SiteBean> sites)
	{
		// A null or empty argument leaves the current list as it is.
		if (sites != null && sites.size() > 0)
		{
			this.sites = sites;
		}
	}

	/**
	 * Builds the bounds enclosing all given sites.
	 */
	private LatLngBounds buildBounds(List<SiteBean> siteList)
	{
		LatLngBounds.Builder builder = LatLngBounds.builder();
		for (int i = 0; i < siteList.size(); i++)
		{
			SiteBean siteBean = siteList.get(i);
			// Null entries are skipped, so they neither widen the bounds nor fail.
			if (siteBean != null)
			{
				builder.include(new LatLng(siteBean.getLatitude(), siteBean.getLongitude()));
			}
		}
		return builder.build();
	}

	public void addMarkers()
	{
		// Any failure while adding stops the loop. Markers already added stay on the map and in
		// the list, and the camera is not moved.
		try
		{
			if (sites != null && sites.size() > 0)
			{
				for (int i = 0; i < sites.size(); i++)
				{
					SiteBean siteBean = sites.get(i);
					if (siteBean != null)
					{
						Marker marker = map.addMarker(new MarkerOptions().position(new LatLng(siteBean.getLatitude(), siteBean
								.getLongitude())));
						// The SiteBean is attached to its marker, so the site can be read back
						// from the marker later.
						marker.setObject(siteBean);
						setMarkerIcon(siteBean, marker);
						animateMarker(marker);
						sitemarkers.add(marker);
					}
				}
				// Runs once, after every marker exists, so the view covers all sites.
				fitCameraToSites();
			}
		}
		catch (Throwable e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * Sets the icon of a selected site, chosen by the current tab and its occupancy.
	 */
	public void setPressedMarkerIcon(SiteBean bean, Marker marker)
	{
		if (bean != null && marker != null)
		{

			int resId = 0;
			float stakePercent = 0;
			// Pressed counterpart of setMarkerIcon: same tab and mode checks and the same
			// percentage bands, but with the press drawables.
			if (HomeActivity.TAB_BIKE.equals(HomeActivity.currentTab))
			{
				if ("bike".equals(state))
				{
					if (bean.getStakeTotalCounts() != 0)
					{
						stakePercent = (float) (bean.getStakeTotalCounts() - bean.getStakeFreeCounts()) / bean.getStakeTotalCounts() * 100;
					}
					if (stakePercent == 100)
					{
						resId = R.drawable.ic_map_bike_all_press;
					}
					else if (stakePercent < 100 && stakePercent >= 90)
					{
						resId = R.drawable.ic_map_bike_high_press;
					}
					else if (stakePercent < 90 && stakePercent > 10)
					{
						resId = R.drawable.ic_map_bike_middle_press;
					}
					else if (stakePercent <= 10 && stakePercent > 0)
					{
						resId = R.drawable.ic_map_bike_low_press;
					}
					else
					{
						resId = R.drawable.ic_map_bike_empty_press;
					}
				}
				else
				{
					if (bean.getStakeTotalCounts() != 0)
					{
						stakePercent = (float) bean.getStakeFreeCounts() / bean.getStakeTotalCounts() * 100;
					}
					if (stakePercent == 100)
					{
						resId = R.drawable.ic_map_stake_all_press;
					}
					else if (stakePercent < 100 && stakePercent >= 90)
					{
						resId = R.drawable.ic_map_stake_high_press;
					}
					else if (stakePercent < 90 && stakePercent > 10)
					{
						resId = R.drawable.ic_map_stake_middle_press;
					}
					else if (stakePercent <= 10 && stakePercent > 0)
					{
						resId = R.drawable.ic_map_stake_low_press;
					}
					else
					{
						resId = R.drawable.ic_map_stake_empty_press;
					}
				}
			}
			else if (HomeActivity.TAB_CAR.equals(HomeActivity.currentTab))
			{
				if ("car".equals(state))
				{
					if (bean.getStakeTotalCounts() != 0)
					{
						stakePercent = (float) (bean.getStakeTotalCounts() - bean.getStakeFreeCounts()) / bean.getStakeTotalCounts() * 100;
					}
					if (stakePercent == 100)
					{
						resId = R.drawable.ic_map_car_all_press;
					}
					else if (stakePercent < 100 && stakePercent >= 90)
					{
						resId = R.drawable.ic_map_car_high_press;
					}
					else if (stakePercent < 90 && stakePercent > 10)
					{
						resId = R.drawable.ic_map_car_middle_press;
					}
					else if (stakePercent <= 10 && stakePercent > 0)
					{
						resId = R.drawable.ic_map_car_low_press;
					}
					else
					{
						resId = R.drawable.ic_map_car_empty_press;
					}
				}
				else
				{
					if (bean.getStakeTotalCounts() != 0)
					{
						stakePercent = (float) bean.getStakeFreeCounts() / bean.getStakeTotalCounts() * 100;
					}
					if (stakePercent == 100)
					{
						resId = R.drawable.ic_map_p_all_press;
					}
					else if (stakePercent < 100 && stakePercent >= 90)
					{
						resId = R.drawable.ic_map_p_high_press;
					}
					else if (stakePercent < 90 && stakePercent > 10)
					{
						resId = R.drawable.ic_map_p_middle_press;
					}
					else if (stakePercent <= 10 && stakePercent > 0)
					{
						resId = R.drawable.ic_map_p_low_press;
					}
					else
					{
						resId = R.drawable.ic_map_p_empty_press;
					}
				}
			}
			marker.setIcon(BitmapDescriptorFactory.fromResource(resId));
		}
	}

	public void removeMarkers()
	{
		// Takes each marker off the map. The list keeps its entries, so a later addMarkers appends
		// to it.
		for (Marker marker : sitemarkers)
		{
			marker.remove();
		}
	}

	/**
	 * Sets the icon of a site, chosen by the current tab and its occupancy.
	 */
	public void setMarkerIcon(SiteBean bean, Marker marker)
	{
		if (bean != null && marker != null)
		{
			int resId = 0;
			float stakePercent = 0;
			if (HomeActivity.TAB_BIKE.equals(HomeActivity.currentTab))
			{
				if ("bike".equals(state))
				{
					// With a zero total the percentage stays 0, which avoids division by zero and
					// selects the empty icon.
					if (bean.getStakeTotalCounts() != 0)
					{
						// On the bike tab in bike mode the occupied share is used: 20 stakes with
						// 5 free gives (20 - 5) / 20 * 100 = 75.
						stakePercent = (float) (bean.getStakeTotalCounts() - bean.getStakeFreeCounts()) / bean.getStakeTotalCounts() * 100;
					}
					// Bands in order: exactly 100 is all, at least 90 is high, above 10 is middle,
					// above 0 is low, and anything else, including a negative share, is empty. So
					// 75 is middle and 5 is low.
					if (stakePercent == 100)
					{
						resId = R.drawable.ic_map_bike_all;
					}
					else if (stakePercent < 100 && stakePercent >= 90)
					{
						resId = R.drawable.ic_map_bike_high;
					}
					else if (stakePercent < 90 && stakePercent > 10)
					{
						resId = R.drawable.ic_map_bike_middle;
					}
					else if (stakePercent <= 10 && stakePercent > 0)
					{
						resId = R.drawable.ic_map_bike_low;
					}
					else
					{
						resId = R.drawable.ic_map_bike_empty;
					}
				}
				else
				{
					if (bean.getStakeTotalCounts() != 0)
					{
						// Outside bike mode the free share is used instead. 5 free of 20 gives 25,
						// the middle band; all 20 free gives exactly 100 because the float
						// division yields 1.0.
						stakePercent = (float) bean.getStakeFreeCounts() / bean.getStakeTotalCounts() * 100;
					}
					if (stakePercent == 100)
					{
						resId = R.drawable.ic_map_stake_all;
					}
					else if (stakePercent < 100 && stakePercent >= 90)
					{
						resId = R.drawable.ic_map_stake_high;
					}
					else if (stakePercent < 90 && stakePercent > 10)
					{
						resId = R.drawable.ic_map_stake_middle;
					}
					else if (stakePercent <= 10 && stakePercent > 0)
					{
						resId = R.drawable.ic_map_stake_low;
					}
					else
					{
						resId = R.drawable.ic_map_stake_empty;
					}
				}
			}
			else if (HomeActivity.TAB_CAR.equals(HomeActivity.currentTab))
			{
				// The car tab mirrors the bike tab: car mode uses the occupied share and other
				// modes use the free share, with the car and p drawables.
				if ("car".equals(state))
				{
					if (bean.getStakeTotalCounts() != 0)
					{
						stakePercent = (float) (bean.getStakeTotalCounts() - bean.getStakeFreeCounts()) / bean.getStakeTotalCounts() * 100;
					}
					if (stakePercent == 100)
					{
						resId = R.drawable.ic_map_car_all;
					}
					else if (stakePercent < 100 && stakePercent >= 90)
					{
						resId = R.drawable.ic_map_car_high;
					}
					else if (stakePercent < 90 && stakePercent > 10)
					{
						resId = R.drawable.ic_map_car_middle;
					}
					else if (stakePercent <= 10 && stakePercent > 0)
					{
						resId = R.drawable.ic_map_car_low;
					}
					else
					{
						resId = R.drawable.ic_map_car_empty;
					}
				}
				else
				{
					if (bean.getStakeTotalCounts() != 0)
					{
						stakePercent = (float) bean.getStakeFreeCounts() / bean.getStakeTotalCounts() * 100;
					}
					if (stakePercent == 100)
					{
						resId = R.drawable.ic_map_p_all;
					}
					else if (stakePercent < 100 && stakePercent >= 90)
					{
						resId = R.drawable.ic_map_p_high;
					}
					else if (stakePercent < 90 && stakePercent > 10)
					{
						resId = R.drawable.ic_map_p_middle;
					}
					else if (stakePercent <= 10 && stakePercent > 0)
					{
						resId = R.drawable.ic_map_p_low;
					}
					else
					{
						resId = R.drawable.ic_map_p_empty;
					}
				}
			}
			marker.setIcon(BitmapDescriptorFactory.fromResource(resId));
		}
	}

	/**
	 * Moves the camera so that all sites are visible.
	 */
	public void fitCameraToSites()
	{
		// Does nothing when there are no sites or no map.
		if (sites != null && sites.size() > 0)
		{
			if (map != null)
			{
				if (locationMarker != null)
				{
					locationMarker.setVisible(false);
				}
				LatLngBounds bounds = buildBounds(sites);
				// Moves the camera at once, without animation, to the bounds of all non-null sites
				// with a padding of 15.
				map.moveCamera(CameraUpdateFactory.newLatLngBounds(bounds, 15));
			}
		}
	}
}

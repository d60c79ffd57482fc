/*
 * Drawer toggle that also broadcasts drawer openings and closings on the default EventBus. Each
 * event is an FFTMDrawerEvent carrying this toggle and the event type, so subscribers can react
 * without a reference to the DrawerLayout.
 */
package com.bradero.connext.common.view;

import android.app.Activity;
import android.view.View;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;

import com.bradero.connext.app.model.event.FFTMDrawerEvent;

import org.greenrobot.eventbus.EventBus;

public class FFTMDrawerToggle extends ActionBarDrawerToggle
{
	public FFTMDrawerToggle(Activity activity,
                            DrawerLayout drawerLayout,
                            Toolbar toolbar, int openDrawerContentDescRes,
                            int closeDrawerContentDescRes)
	{
		super(activity, drawerLayout, toolbar, openDrawerContentDescRes,
							closeDrawerContentDescRes);
	}

	@Override
	public void onDrawerOpened(View drawerView)
	{
		// The base class updates the toggle's own state before subscribers are told about the
		// change.
		super.onDrawerOpened(drawerView);
		EventBus.getDefault().post(new FFTMDrawerEvent(this, FFTMDrawerEvent.DrawerEventType.DRAWER_EVENT_OPEN));
	}

	@Override
	public void onDrawerClosed(View drawerView)
	{
		super.onDrawerClosed(drawerView);
		EventBus.getDefault().post(new FFTMDrawerEvent(this, FFTMDrawerEvent.DrawerEventType.DRAWER_EVENT_CLOSED));
	}

}

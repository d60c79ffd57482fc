/*
 * Top bar of content review showing the patient name, with create and close buttons that send the
 * matching encounter actions to the hosting ContentReviewActivity. The activity is reached through
 * a weak reference, so a tap after it has been collected is ignored.
 */
package com.bradero.connext.review_content;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import app.auth.AppUtils;
import app.config.AppConstants;
import app.ui.binding.ContentReviewHeaderBinding;
import logging.Logger;

import java.lang.ref.WeakReference;

public class ContentReviewHeaderView extends LinearLayout
{

	private WeakReference activityReference;

	private ContentReviewHeaderBinding binding;
	public ContentReviewHeaderBinding getBinding(){return binding;}

	public ContentReviewHeaderView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		inflateLayout(context);
	}

	private void inflateLayout(Context context)
	{
		binding = ContentReviewHeaderBinding.inflate(
			LayoutInflater.from(context), this, true);
		// The context must be a ContentReviewActivity or this cast fails.
		activityReference = new WeakReference<>(((ContentReviewActivity) context));
		binding.createButton.setOnClickListener(this::onCreateClick);
		binding.closeButton.setOnClickListener(this::onCloseClick);
	}

	private void onCreateClick(View v)
	{
		Logger.info("Pressed content create button");
		AppUtils.ifNotNull(getContentReviewActivity(), (activity)->{
			activity.handleAction(AppConstants.EncounterAction.ACTION_CREATE_NEW_CONTENT);
		});
	}

	private ContentReviewActivity getContentReviewActivity(){
		if(activityReference!=null && activityReference.get()!=null)
			return ((ContentReviewActivity) activityReference.get());

		return null;
	}

	private void onCloseClick(View v)
	{
		Logger.info("Pressed content close review button");
		AppUtils.ifNotNull(getContentReviewActivity(), (activity)->{
			activity.handleAction(AppConstants.EncounterAction.ACTION_CLOSE_CONTENT_REVIEW);
		});
	}

	public void setPatientName(String patientName)
	{
		// A null name is shown as empty text.
		binding.patientNameText.setText(patientName != null ? patientName : "");
	}
}

/*
 * Shows the description, delete, edit and annotate controls beneath a reviewed content item and
 * forwards taps to the hosting ContentReviewActivity as encounter actions. setRealm must run
 * before the buttons do anything: it copies the item's originatedFromDevice flag, which both
 * enables the controls and gates each click handler, and picks white or muted icons and colours to
 * match. Edit and annotate are shown only for photo content. The activity is held weakly, so a tap
 * after it has been collected does nothing.
 */
package com.bradero.connext.review_content;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import com.bradero.connext.app.model.ContentType;
import com.bradero.connext.app.model.MimeType;
import com.bradero.connext.app.model.realm.NDObjectRealm;
import com.fujifilmusa.medical.connext.R;

import app.auth.AppUtils;
import app.auth.IconFactory;
import app.config.AppConstants;
import app.ui.binding.ContentReviewFooterBinding;
import app.util.UiUtils;
import logging.Logger;

import java.lang.ref.WeakReference;

public class ContentReviewFooterView extends LinearLayout
{
	/**
	 * Held weakly so the view does not keep a destroyed activity alive; getContentReviewActivity
	 * returns null once it is collected.
	 */
	private WeakReference activityReference;

	private ContentReviewFooterBinding binding;

	/**
	 * False until setRealm runs, so every click handler ignores taps before content is bound.
	 */
	private boolean originatedFromDevice = false;
	public ContentReviewFooterBinding getBinding(){return binding;}

	public ContentReviewFooterView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		inflateLayout(context);
	}

	private ContentReviewActivity getContentReviewActivity(){
		if(activityReference!=null && activityReference.get()!=null)
			return ((ContentReviewActivity) activityReference.get());

		return null;
	}

	private void inflateLayout(Context context)
	{
		// The view must be inflated with a ContentReviewActivity as its context; any other context
		// fails this cast.
		this.activityReference = new WeakReference<>(((ContentReviewActivity) context));
		binding = ContentReviewFooterBinding.inflate(
			LayoutInflater.from(context), this, true);

		binding.deleteButton.setOnClickListener(this::onDeleteClick);
		// Touch areas are widened beyond the drawn icons, by 10 dp for delete and 25 dp for edit
		// and the description row.
		UiUtils.expandTouchArea(binding.deleteButton, UiUtils.dpToPxApp(10));
		binding.editButton.setOnClickListener(this::onEditClick);
		UiUtils.expandTouchArea(binding.editButton, UiUtils.dpToPxApp(25));
		binding.descriptionLayout.setOnClickListener(this::onDescriptionClick);
		UiUtils.expandTouchArea(binding.descriptionLayout, UiUtils.dpToPxApp(25));
		binding.annotateImageButton.setOnClickListener(this::onAnnotateClick);
	}

	private void onDeleteClick(View v)
	{
		Logger.info("Pressed content delete button");
		// The flag is checked here as well as in setRealm's setEnabled calls, so the action is
		// refused even if the button is enabled elsewhere.
		if(originatedFromDevice)
		{
			Logger.info("Clicked on delete content");
			AppUtils.ifNotNull(getContentReviewActivity(), (activity)->{
				activity.handleAction(AppConstants.EncounterAction.ACTION_DELETE_CONTENT_ITEM);
			});
		}else{
			Logger.info("Clicked on delete content - Ignoring");
		}
	}

	private void onEditClick(View v)
	{
		Logger.info("Pressed content edit button");
		if(originatedFromDevice)
		{
			Logger.info("Clicked on edit content");
			AppUtils.ifNotNull(getContentReviewActivity(), (activity)->{
				activity.handleAction(AppConstants.EncounterAction.ACTION_EDIT_CONTENT_ITEM);
			});
		}else{
			Logger.info("Clicked on edit content - Ignoring");
		}
	}

	private void onDescriptionClick(View v){
		if(originatedFromDevice)
		{
			Logger.info("Clicked on content description");
			AppUtils.ifNotNull(getContentReviewActivity(), (activity)->{
				activity.handleAction(AppConstants.EncounterAction.ACTION_EDIT_CONTENT_ITEM_DESCRIPTION);
			});
		}else{
			Logger.info("Clicked on content description - Ignoring");
		}
	}

	private void onAnnotateClick(View v)
	{
		Logger.info("Pressed annotate image button");
		if(originatedFromDevice)
		{
			AppUtils.ifNotNull(getContentReviewActivity(), (activity)->{
				activity.handleAction(AppConstants.EncounterAction.ACTION_ANNOTATE_IMAGE);
			});
		}else{
			Logger.info("Clicked on annotate content - Ignoring did not originate on device");
		}
	}

	public LinearLayout getContentDescriptionLayout()
	{
		return binding.descriptionLayout;
	}

	public ImageButton getDeleteContentItemButton()
	{
		return binding.deleteButton;
	}

	public void setRealm(NDObjectRealm content)
	{
		// A null description is replaced by empty text.
		binding.descriptionText.setText(content.realmGet$ndObjectDescription() != null ? content.realmGet$ndObjectDescription() : "");
		originatedFromDevice = content.realmGet$originatedFromDevice();
		binding.descriptionLayout.setEnabled(originatedFromDevice);
		binding.deleteButton.setEnabled(originatedFromDevice);
		binding.editButton.setEnabled(originatedFromDevice);
		// Edit and annotate apply only to photos; for other types both buttons are set to GONE so
		// they take no space in the row.
		if(MimeType.getContentTypeFromMimeType(content.realmGet$mimeType()) == ContentType.CONTENT_TYPE_PHOTO)
		{
			binding.editButton.setVisibility(View.VISIBLE);
			binding.annotateImageButton.setVisibility(View.VISIBLE);
		}
		else
		{
			binding.editButton.setVisibility(View.GONE);
			binding.annotateImageButton.setVisibility(View.GONE);
		}

		binding.editDescriptionIcon.setVisibility(originatedFromDevice ? View.VISIBLE : View.GONE);
		// Annotate is enabled or disabled only in these branches, since the setEnabled calls above
		// cover description, delete and edit but not annotate.
		if(originatedFromDevice)
		{
			binding.descriptionText.setTextColor(AppUtils.getColor(R.color.fftmWhite));
			binding.deleteButton.setImageResource(R.drawable.ic_delete_white);
			binding.editButton.setImageResource(R.drawable.ic_crop_rotate_white);
			binding.annotateImageButton.setImageDrawable(IconFactory.createEditIcon(32, R.color.fftmWhite));
			binding.annotateImageButton.setEnabled(true);
			binding.editDescriptionIcon.setImageDrawable(IconFactory.createTextboxIcon(24, R.color.fftmWhite));
		}
		else
		{
			binding.descriptionText.setTextColor(AppUtils.getColor(R.color.fftmVeryLightGreen));
			binding.deleteButton.setImageResource(R.drawable.ic_delete_light_gray);
			binding.editButton.setImageResource(R.drawable.ic_crop_rotate_light_gray);
			binding.annotateImageButton.setImageDrawable(IconFactory.createEditIcon(32, R.color.fftmMaskWhite));
			binding.annotateImageButton.setEnabled(false);
			binding.editDescriptionIcon.setImageDrawable(IconFactory.createTextboxIcon(24, R.color.fftmMaskWhite));
		}
	}
}

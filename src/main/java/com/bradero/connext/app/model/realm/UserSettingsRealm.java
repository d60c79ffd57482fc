/*
 * Stores one user's worklist sort keys and per-organization settings in Realm, and lets the record
 * pass between Android components as a Parcelable. getRealmForUser loads the record by user id, or
 * builds one with default sort keys and persists it. getUserOrgSettings adds a missing
 * organization entry and then rewrites the whole record. writeToParcel and readFromParcel must
 * handle fields in the same order, and cascadingDelete removes child entries before the record
 * itself.
 */
package com.bradero.connext.app.model.realm;

import android.os.Parcel;
import android.os.Parcelable;

import app.auth.AppUtils;
import app.auth.EmptyCheck;

import io.realm.Realm;
import io.realm.RealmList;
import io.realm.RealmObject;
import io.realm.com_bradero_connext_app_model_realm_UserSettingsRealmRealmProxyInterface;
import io.realm.annotations.PrimaryKey;

import app.db.RealmOperation;

import logging.Logger;

import app.util.RealmUtils;

public class UserSettingsRealm extends RealmObject implements Parcelable, com_bradero_connext_app_model_realm_UserSettingsRealmRealmProxyInterface {

	/**
	 * Primary key, so copyToRealmOrUpdate replaces a stored record with the same user id rather
	 * than adding another.
	 */
	@PrimaryKey
	public String userId;

	public String worklistSortByPrimary;
	public String worklistSortBySecondary;

	public RealmList<UserOrgSettingsRealm> userOrgSettingsList;

	public UserSettingsRealm() {
		this.realmSet$userId("");
		this.realmSet$worklistSortByPrimary(null);
		this.realmSet$worklistSortBySecondary(null);
	}

	/**
	 * These realmGet$ and realmSet$ accessors read and write the public fields directly, and the
	 * rest of the class reaches the fields through them.
	 */
	@Override
	public String realmGet$userId() {
		return userId;
	}

	@Override
	public RealmList<UserOrgSettingsRealm> realmGet$userOrgSettingsList() {
		return userOrgSettingsList;
	}

	@Override
	public String realmGet$worklistSortByPrimary() {
		return worklistSortByPrimary;
	}

	@Override
	public String realmGet$worklistSortBySecondary() {
		return worklistSortBySecondary;
	}

	@Override
	public void realmSet$userId(String userId) {
		this.userId = userId;
	}

	@Override
	public void realmSet$userOrgSettingsList(RealmList<UserOrgSettingsRealm> userOrgSettingsList) {
		this.userOrgSettingsList = userOrgSettingsList;
	}

	@Override
	public void realmSet$worklistSortByPrimary(String worklistSortByPrimary) {
		this.worklistSortByPrimary = worklistSortByPrimary;
	}

	@Override
	public void realmSet$worklistSortBySecondary(String worklistSortBySecondary) {
		this.worklistSortBySecondary = worklistSortBySecondary;
	}

	protected UserSettingsRealm(Parcel in) {
		this.realmSet$userId("");
		this.realmSet$worklistSortByPrimary(null);
		this.realmSet$worklistSortBySecondary(null);
		readFromParcel(in);
	}

	/**
	 * Creating the realm in a new realm instance.
	 */
	private void createRealm() {
		// The managed copy returned by copyToRealmOrUpdate is discarded, so this object stays
		// unmanaged after the write.
		RealmUtils.executeTransaction(new RealmOperation() {
			@Override
			public void doOpWithRealm(Realm realm) {
				realm.copyToRealmOrUpdate(UserSettingsRealm.this);
			}
		});
	}

	/**
	 * A null or empty argument returns false, so it never counts as a change. Otherwise each key
	 * is compared ignoring case: stored "worklist_sort_option_patient_name" against
	 * "WORKLIST_SORT_OPTION_PATIENT_NAME" is no change.
	 */
	public boolean haveSortOptionsChanged(final String worklistSortByPrimary, final String worklistSortBySecondary) {
		if (EmptyCheck.isEmptyString(worklistSortByPrimary) || EmptyCheck.isEmptyString(worklistSortBySecondary)) {
			Logger.log("Ignoring invalid sort setting for worklist options");
			return false;
		}

		if (!this.realmGet$worklistSortByPrimary().equalsIgnoreCase(worklistSortByPrimary)) {
			return true;
		}

		return !this.realmGet$worklistSortBySecondary().equalsIgnoreCase(worklistSortBySecondary);
	}

	/**
	 * Used to create an instance of the class for a user if one does not already exist
	 */
	public static UserSettingsRealm getRealmForUser(String id) {
		//get the user if it already exists
		UserSettingsRealm user = RealmUtils.findByPrimaryKeyInNewRealm(UserSettingsRealm.class, id);
		// With no stored record, this builds one with the default sort keys and an empty list,
		// then persists it; the caller gets this unmanaged instance.
		if (user == null) {
			//if we could not find one in the realm, create a new one
			user = new UserSettingsRealm();
			user.realmSet$userId(id);
			user.realmSet$worklistSortByPrimary("worklist_sort_option_patient_name");
			user.realmSet$worklistSortBySecondary("worklist_sort_option_scheduled_time");
			user.realmSet$userOrgSettingsList(new RealmList<>());

			user.createRealm();
		}

		return user;
	}

	public UserOrgSettingsRealm getUserOrgSettings(final String orgName) {

		UserOrgSettingsRealm userOrgSetting = null;
		// Takes the first entry whose org name equals orgName ignoring case; a null or empty list
		// falls through to creation.
		if (null != this.realmGet$userOrgSettingsList() && this.realmGet$userOrgSettingsList().size() > 0) {
			userOrgSetting = this.realmGet$userOrgSettingsList().stream()
					.filter(userOrgSettings -> orgName.equalsIgnoreCase(userOrgSettings.realmGet$orgName())).findFirst()
					.orElse(null);
		}

		//if there is no setting for this user organization combination
		if (null == userOrgSetting) {
			// The new entry is appended and the whole record is written again, so the child is
			// stored through its parent.
			userOrgSetting = UserOrgSettingsRealm.createNewRealm(orgName);
			this.realmGet$userOrgSettingsList().add(userOrgSetting);
			RealmUtils.executeTransaction(new RealmOperation() {
				@Override
				public void doOpWithRealm(Realm realm) {
					realm.copyToRealmOrUpdate(UserSettingsRealm.this);
				}
			});
		}

		return userOrgSetting;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// This order is the parcel format; readFromParcel reads the same four values back in the
		// same sequence.
		dest.writeString(this.realmGet$userId());
		dest.writeString(this.realmGet$worklistSortByPrimary());
		dest.writeString(this.realmGet$worklistSortBySecondary());
		dest.writeTypedList(this.realmGet$userOrgSettingsList());
	}

	public void readFromParcel(Parcel source) {
		this.realmSet$userId(source.readString());
		this.realmSet$worklistSortByPrimary(source.readString());
		this.realmSet$worklistSortBySecondary(source.readString());
		// readTypedList fills the list it is given, so a new RealmList is set first.
		this.realmSet$userOrgSettingsList(new RealmList<>());
		source.readTypedList(this.realmGet$userOrgSettingsList(), UserOrgSettingsRealm.CREATOR);
	}

	public static final Creator<UserSettingsRealm> CREATOR = new Creator<UserSettingsRealm>() {
		@Override
		public UserSettingsRealm createFromParcel(Parcel source) {
			return new UserSettingsRealm(source);
		}

		@Override
		public UserSettingsRealm[] newArray(int size) {
			return new UserSettingsRealm[size];
		}
	};

	/**
	 * Realm deletes need an open write transaction. Children go first because after
	 * deleteFromRealm this object is invalid and its list can no longer be read.
	 */
	public void cascadingDelete() {
		//delete all child first
		if (null != this.realmGet$userOrgSettingsList()) {
			this.realmGet$userOrgSettingsList().deleteAllFromRealm();
		}
		deleteFromRealm();
	}

	@Override
	public String toString() {
		return AppUtils.getGson().toJson(this);
	}
}

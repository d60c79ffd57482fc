/*
 * Defines the schema migration for this app's Realm database, stepping an older file up to version
 * 9 one version at a time. The single migrate method fetches the editable schema once and runs a
 * chain of independent `if (oldVersion <= N)` blocks in ascending order, so a file at version 1
 * passes through every block while a file at version 8 only gets the last one. Later blocks depend
 * on types created by earlier ones, so the blocks must stay in this order. Each change to an
 * existing type is skipped when that type is not in the schema.
 */
package com.bradero.connext.app.model.realm;

import io.realm.DynamicRealm;
import io.realm.FieldAttribute;
import io.realm.RealmMigration;
import io.realm.RealmObjectSchema;
import io.realm.RealmSchema;

import java.util.Date;

/**
 * Migration hook handed to the Realm configuration; it only edits the schema and does not copy or
 * rewrite object data.
 */
public class ConnextRealmMigration implements RealmMigration {
	/**
	 * Runs every step whose threshold is at or above oldVersion; for example, oldVersion 6 fails
	 * the checks for versions 2 to 7 and runs only the version 7, 8 and 9 blocks.
	 */
	@Override
	public void migrate(final DynamicRealm realm, long oldVersion, long newVersion) {
		// DynamicRealm exposes an editable schema
		RealmSchema schema = realm.getSchema();

		// Migrate to version 2: Add AttributeConfigRealm, AttributeTypeDefaultCoordinateRealm,
		// AttributeImageRealm and MetadataRealm.
		if (oldVersion <= 1) {
			///////////////////////////////
			// Create the AttributeConfigRealm
			///////////////////////////////
			schema.create("AttributeConfigRealm")
					.addField("uuid", String.class, FieldAttribute.PRIMARY_KEY, FieldAttribute.REQUIRED)
					.addField("attributeUuid", String.class, FieldAttribute.REQUIRED)
					.addField("attributeName", String.class, FieldAttribute.REQUIRED)
					.addField("attributeConfigType", String.class, FieldAttribute.REQUIRED)
					.addField("attributeDescription", String.class)
					.addField("helpText", String.class)
					.addField("displayOrder", int.class)
					.addField("required", boolean.class)
					.addField("allowMultipleValues", boolean.class);

			///////////////////////////////
			// Create the AttributeTypeDefaultCoordinateRealm
			///////////////////////////////
			schema.create("AttributeTypeDefaultCoordinateRealm")
					.addField("uuid", String.class, FieldAttribute.PRIMARY_KEY, FieldAttribute.REQUIRED)
					.addField("attributeTypeDefaultUUID", String.class, FieldAttribute.REQUIRED)
					.addField("x", int.class)
					.addField("y", int.class);

			///////////////////////////////
			// Create the AttributeImageRealm
			///////////////////////////////

			// PREREQUISITE!!
			RealmObjectSchema attributeTypeDefaultCoordinateRealmSchema = schema.get("AttributeTypeDefaultCoordinateRealm");

			// only proceed if prereqs are met
			if (attributeTypeDefaultCoordinateRealmSchema != null) {
				// The coordinates list must point at an existing object schema, which is why
				// AttributeTypeDefaultCoordinateRealm is created just above and looked up first.
				schema.create("AttributeImageRealm")
						.addField("imageFile", String.class, FieldAttribute.PRIMARY_KEY, FieldAttribute.REQUIRED)
						.addField("imageDescription", String.class)
						.addField("attributeConfigType", String.class, FieldAttribute.REQUIRED)
						.addField("gender", String.class)
						.addField("instanceNumber", int.class)
						.addField("resolutionX", int.class)
						.addField("resolutionY", int.class)
						.addField("lastUpdated", Date.class)
						.addField("imageFileAvailable", boolean.class)
						.addRealmListField("coordinates", attributeTypeDefaultCoordinateRealmSchema);
			}

			///////////////////////////////
			// Create the MetadataRealm
			///////////////////////////////
			schema.create("MetadataRealm")
					.addField("uuid", String.class, FieldAttribute.PRIMARY_KEY, FieldAttribute.REQUIRED)
					.addField("attributeUuid", String.class, FieldAttribute.REQUIRED)
					.addField("attributeValue", String.class);

			///////////////////////////////
			// Modify the PatientRealm
			///////////////////////////////
			RealmObjectSchema patientRealmSchema = schema.get("PatientRealm");

			// An existing file without PatientRealm skips this change and the rest of the step
			// still runs.
			if (patientRealmSchema != null) {
				// Add gender field to patient.
				patientRealmSchema.addField("gender", String.class);
			}


			///////////////////////////////
			// Modify the OrganizationRealm
			///////////////////////////////
			RealmObjectSchema organizationRealmSchema = schema.get("OrganizationRealm");
			// AttributeConfigRealm was created earlier in this same block, so this lookup finds it
			// whenever that create call succeeded.
			RealmObjectSchema attributeConfigRealm = schema.get("AttributeConfigRealm");

			// Both types must be present, because the attributes list needs AttributeConfigRealm
			// as its element schema.
			if (organizationRealmSchema != null && attributeConfigRealm != null) {
				organizationRealmSchema.addRealmListField("attributes", attributeConfigRealm);
				// Dropping orgName removes that column together with any values stored in it.
				organizationRealmSchema.removeField("orgName");
			}

			// Looked up once and shared by the NDObjectRealm and FolderRealm steps below, which
			// both link their metadataEntries lists to it.
			RealmObjectSchema metadataRealm = schema.get("MetadataRealm");

			///////////////////////////////
			// Modify the NDObjectRealm
			///////////////////////////////
			RealmObjectSchema ndObjectRealmSchema = schema.get("NDObjectRealm");

			if (ndObjectRealmSchema != null && metadataRealm != null) {
				ndObjectRealmSchema.addRealmListField("metadataEntries", metadataRealm);
			}

			///////////////////////////////
			// Modify the FolderRealm
			///////////////////////////////
			RealmObjectSchema folderRealmSchema = schema.get("FolderRealm");

			if (folderRealmSchema != null && metadataRealm != null) {
				folderRealmSchema.addRealmListField("metadataEntries", metadataRealm);
			}
		}

		// Migrate to version 3: Add field AttributeConfigRealm.defaultValue
		if (oldVersion <= 2) {
			// A file that started at version 1 gets AttributeConfigRealm from the version 2 block
			// just above; a file that started at version 2 already has it.
			RealmObjectSchema attributeConfigRealmSchema = schema.get("AttributeConfigRealm");

			if (attributeConfigRealmSchema != null) {
				attributeConfigRealmSchema.addField("defaultValue", String.class);
			}
		}

		// Migrate to version 4: Add fields SessionRealm(manageRequired,
		// manageSensitive, orgRequired, orgSensitive), OrganizationRealm(required, sensitive),
		// PatientRealm(required, sensitive), FolderRealm(required, sensitive)
		if (oldVersion <= 3) {
			// Existing SessionRealm rows receive false in each of these new boolean columns.
			RealmObjectSchema sessionRealmSchema = schema.get("SessionRealm");
			if (sessionRealmSchema != null) {
				sessionRealmSchema.addField("manageRequired", boolean.class);
				sessionRealmSchema.addField("manageSensitive", boolean.class);
				sessionRealmSchema.addField("orgRequired", boolean.class);
				sessionRealmSchema.addField("orgSensitive", boolean.class);
			}
			// Reads the schema again rather than reusing the version 2 lookup, because this block
			// also runs alone for files that start at version 3.
			RealmObjectSchema organizationRealmSchema = schema.get("OrganizationRealm");
			if (organizationRealmSchema != null) {
				organizationRealmSchema.addField("required", boolean.class);
				organizationRealmSchema.addField("sensitive", boolean.class);
			}
			RealmObjectSchema patientRealmSchema = schema.get("PatientRealm");
			if (patientRealmSchema != null) {
				patientRealmSchema.addField("required", boolean.class);
				patientRealmSchema.addField("sensitive", boolean.class);
			}
			RealmObjectSchema folderRealmSchema = schema.get("FolderRealm");
			if (folderRealmSchema != null) {
				folderRealmSchema.addField("required", boolean.class);
				folderRealmSchema.addField("sensitive", boolean.class);
			}
		}

		// Migrate to version 5
		if (oldVersion <= 4) {
			// Version 5 adds one FolderRealm flag and one SessionRealm text field, each only if
			// its type exists.
			RealmObjectSchema folderRealmSchema = schema.get("FolderRealm");
			if (folderRealmSchema != null) {
				folderRealmSchema.addField("userSuppressedSensitiveWarning", boolean.class);
			}

			RealmObjectSchema sessionRealmSchema = schema.get("SessionRealm");
			if (sessionRealmSchema != null) {
				sessionRealmSchema.addField("vnaSensitiveContentMessage", String.class);
			}
		}

		// Migrate to version 6
		// Add UserSettingsRealm and extensions
		if (oldVersion <= 5) {
			// UserOrgSettingsRealm
			RealmObjectSchema userOrgSettingsRealmSchema = schema.create("UserOrgSettingsRealm")
					.addField("uuid", String.class, FieldAttribute.PRIMARY_KEY, FieldAttribute.REQUIRED)
					.addField("orgName", String.class, FieldAttribute.REQUIRED)
					.addField("filterByAttendingPhysician", String.class)
					.addField("filterByVisitReason", String.class);

			// UserSettingsRealm, includes UserOrgSettings on schema creation.
			schema.create("UserSettingsRealm")
					.addField("userId", String.class, FieldAttribute.PRIMARY_KEY, FieldAttribute.REQUIRED)
					.addField("worklistSortByPrimary", String.class)
					.addField("worklistSortBySecondary", String.class)
					.addRealmListField("userOrgSettingsList", userOrgSettingsRealmSchema);

			// EncounterRealm updates
			RealmObjectSchema encounterRealmSchema = schema.get("EncounterRealm");
			// Only the attendingPhysician column is added here; the two new types created above do
			// not depend on EncounterRealm.
			if (encounterRealmSchema != null) {
				encounterRealmSchema.addField("attendingPhysician", String.class);
			}

			// OrganizationRealm updates
			RealmObjectSchema organizationRealmSchema = schema.get("OrganizationRealm");
			// Three OrganizationRealm switches are added together and start as false on existing
			// rows.
			if (organizationRealmSchema != null) {
				organizationRealmSchema.addField("allowPatientSearch", boolean.class);
				organizationRealmSchema.addField("allowEncounterEntry", boolean.class);
				organizationRealmSchema.addField("autoGenEncounterNumber", boolean.class);
			}
		}

		// Migrate to version 7
		if (oldVersion <= 6) {
			// NDObjectRealm rows get the hasAnnotationData flag, starting as false.
			RealmObjectSchema ndObjectRealmSchema = schema.get("NDObjectRealm");
			if (ndObjectRealmSchema != null) {
				ndObjectRealmSchema.addField("hasAnnotationData", boolean.class);
			}
		}

		// Migrate to version 8
		if (oldVersion <= 7) {
			// Version 8 touches three types independently, and a missing one does not stop the
			// others.
			RealmObjectSchema organizationRealmSchema = schema.get("OrganizationRealm");
			if (organizationRealmSchema != null) {
				organizationRealmSchema.addField("alsoStoreOriginal", boolean.class);
			}

			// Matches the uploadSuccessOriginal, uploadSuccessFinal, _overlayEncounterNumber and
			// origFileLocation fields declared on ContentCacheObjectRealm.
			RealmObjectSchema contentCacheRealmSchema = schema.get("ContentCacheObjectRealm");
			if (contentCacheRealmSchema != null) {
				contentCacheRealmSchema.addField("uploadSuccessOriginal", boolean.class);
				contentCacheRealmSchema.addField("uploadSuccessFinal", boolean.class);
				contentCacheRealmSchema.addField("_overlayEncounterNumber", String.class);
				contentCacheRealmSchema.addField("origFileLocation", String.class);
			}

			// Add Encounter Number field to folder realm
			RealmObjectSchema folderRealmSchema = schema.get("FolderRealm");
			// Adds a nullable encounterNumber text column to folders.
			if (folderRealmSchema != null) {
				folderRealmSchema.addField("encounterNumber", String.class);
			}
		}

		// Migrate to version 9
		if (oldVersion <= 8) {
			// Adds a nullable procedureCode text column to encounters.
			RealmObjectSchema encounterRealmSchema = schema.get("EncounterRealm");
			if (encounterRealmSchema != null) {
				encounterRealmSchema.addField("procedureCode", String.class);
			}
			// StringRealm is a one-field object type, so OrganizationRealm can hold a list of text
			// values as a list of these objects; it has to be created before the procedures list
			// below refers to it.
			RealmObjectSchema stringRealmSchema = schema.create("StringRealm")
					.addField("value", String.class);
			RealmObjectSchema organizationRealmSchema = schema.get("OrganizationRealm");
			if (organizationRealmSchema != null) {
				// Links the procedures list to the StringRealm schema returned by create, which
				// avoids a second lookup.
				organizationRealmSchema.addRealmListField("procedures", stringRealmSchema);
			}
		}
	}
}

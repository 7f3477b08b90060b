/*
 * Holds the data for each row of the class detail list as an immutable item made of an icon and
 * two text lines. Subclasses mark special rows: title and grade rows carry extra meaning, while
 * map and email rows also act as click listeners that the adapter attaches to their views. A tap
 * on a map row looks up the building's coordinates in parallel resource arrays and opens a
 * location screen. A tap on an email row opens a mail chooser.
 */
package edu.sellania.its.gateway.portalview;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import com.orhanobut.logger.Logger;

import edu.sellania.api.client.user.model.MeetingPattern;
import edu.sellania.its.gateway.BaseActivity;
import edu.sellania.its.gateway.R;
import edu.sellania.its.gateway.events.EventsLocationFragment;

/**
 * The fields are public and final, and the adapter reads them directly when binding.
 */
public class ClassDetailListItem {
        public final String primaryLineText;
        public final String secondaryLineText;
        public final Drawable drawable;

        public ClassDetailListItem(Drawable drawable, String primaryLineText, String secondaryLineText) {
            this.drawable = drawable;
            this.primaryLineText = primaryLineText;
            this.secondaryLineText = secondaryLineText;
        }

        public static ClassDetailListItem createDivider() {
            // All three values are null; isDivider tests the primary text to recognise this item.
            return new ClassDetailListItem(null, null, null);
        }

        public boolean isDivider() {
            return primaryLineText == null;
        }

        public boolean isTitle() {
            return this instanceof TitleListItem;
        }

        public boolean isClickable() {
            return this instanceof ClickableListItem;
        }

        public boolean isGradeItem() {
            return this instanceof GradeListItem;
        }


        public static class TitleListItem extends ClassDetailListItem {

            public TitleListItem(String primaryLineText, String secondaryLineText) {
                // Title rows have no icon; the adapter shows the label and description in the
                // title layout.
                super(null, primaryLineText, secondaryLineText);
            }
        }

        public static class GradeListItem extends ClassDetailListItem {

            public final String grade;

            public GradeListItem(String grade) {
                // The primary line is the fixed label "Grade". The grade is stored twice: as the
                // secondary text and in the grade field, which the adapter writes to the badge.
                super(null, "Grade", grade);
                this.grade = grade;
            }
        }

        /**
         * Marks items that handle their own taps; the adapter tests for it with instanceof and
         * casts the item to it to use as the row's click listener.
         */
        public interface ClickableListItem extends View.OnClickListener {
        }

        public static class MapListItem extends ClassDetailListItem implements ClickableListItem {

            private final MeetingPattern meetingPattern;
            private final Context context;

            public MapListItem(Drawable drawable, MeetingPattern meetingPattern, Context context) {
                // Leading zeros are dropped from the room number text; for example, building "014"
                // and room "0203" give "14-203". The secondary line is the facility description
                // without its last word, followed by the room.
                super(drawable, ClassesData.makeFriendlyRoomNumber(meetingPattern), ClassesData
                        .makeFriendlyRoomName(meetingPattern));
                this.meetingPattern = meetingPattern;
                this.context = context;
            }

            @Override
            public void onClick(View clicked) {
                final String facilityBuildingCode = meetingPattern.getFacilityBuildingCode();
                // A pattern with no building code makes the tap do nothing.
                if (facilityBuildingCode != null) {
                    // Get the building coordinates from the resource arrays,
                    // find building number index
                    String[] buildingArray = context.getResources().getStringArray(R.array
                            .building_array);
                    // The three arrays are read as parallel: the index matched in the building
                    // names selects the latitude and longitude.
                    String[] buildingLatitudeArray = context.getResources().getStringArray(R
                            .array.latitude_array);
                    String[] buildingLongitudeArray = context.getResources().getStringArray(
                            R.array.longitude_array);
                    // The code must parse as an integer, or NumberFormatException is thrown.
                    // Parsing drops leading zeros, so "014" looks for an entry starting with "14 ".
                    int buildingNumber = Integer.parseInt(facilityBuildingCode);
                    // Find index for this building
                    int sharedIndex = -1;
                    int j = 0;
                    for (String building : buildingArray) {
                        // Matching the number plus a space keeps 14 from matching an entry for
                        // 140; the first match wins.
                        if (building.startsWith(buildingNumber + " ")) {
                            sharedIndex = j;
                            break;
                        }
                        j++;
                    }

                    Bundle args = new Bundle();
                    // Coordinates are added only when the building is listed; for example, a
                    // stored latitude of 12345678 becomes 12.345678.
                    if (sharedIndex >= 0) {
                        Logger.d("Getting coords for building: " + buildingNumber + " at index: " +
                                sharedIndex + "   resolved as lat: " + buildingLatitudeArray[sharedIndex]);

                        // Coordinates are stored multiplied by 1E6
                        args.putDouble("locationLatitude", Double.parseDouble
                                (buildingLatitudeArray[sharedIndex]) / 1E6);
                        args.putDouble("locationLongitude", Double.parseDouble
                                (buildingLongitudeArray[sharedIndex]) / 1E6);
                    }
                    // Without coordinates the map screen looks the building up by this code, and
                    // says when it is not a known one.
                    args.putString("location", facilityBuildingCode);
                    // The context must be a BaseActivity for the cast below, or a
                    // ClassCastException is thrown.
                    args.putString("locationName", meetingPattern.getFacilityDescription());

                    // Go to the Map fragment, and put the args in it
                    ((BaseActivity) context).getBackStack().add(new EventsLocationFragment
                            (), args, this);
                }
            }
        }

        public static class EmailListItem extends ClassDetailListItem implements ClickableListItem {

            private final String email;
            private final Context context;

            public EmailListItem(Drawable drawable, String name, String email, Context context) {
                // The row shows the instructor name above the address, and the address is kept for
                // the tap.
                super(drawable, name, email);
                this.email = email;
                this.context = context;
            }

            @Override
            public void onClick(View clicked) {
                // Uri.fromParts builds a mailto URI for the address, and the chooser lets the user
                // pick a mail app each time.
                Intent emailIntent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts("mailto",
                        email, null));
                context.startActivity(Intent.createChooser(emailIntent, "Send email..."));
            }
        }
    }

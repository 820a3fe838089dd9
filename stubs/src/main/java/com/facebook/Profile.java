// Stand-in for the Facebook SDK core (see FacebookSdk): the logged-in user's profile. Setting the
// current profile tells every ProfileTracker that tracks.
package com.facebook;

import android.net.Uri;

public final class Profile {
    private static volatile Profile current;

    private final String id;
    private final String firstName;
    private final String lastName;
    private final Uri pictureUri;

    public Profile(String id, String firstName, String lastName, Uri pictureUri) {
        this.id = id;
        this.firstName = firstName;
        this.lastName = lastName;
        this.pictureUri = pictureUri;
    }

    public static Profile getCurrentProfile() {
        return current;
    }

    public static void setCurrentProfile(Profile profile) {
        Profile old = current;
        current = profile;
        if (old != profile) {
            ProfileTracker.profileChanged(old, profile);
        }
    }

    public String getId() {
        return id;
    }

    public String getFirstName() {
        return firstName;
    }

    public String getLastName() {
        return lastName;
    }

    /**
     * The picture this profile was built with; the size is given as query parameters.
     */
    public Uri getProfilePictureUri(int width, int height) {
        if (pictureUri == null) {
            return null;
        }
        return pictureUri.buildUpon()
                .appendQueryParameter("width", String.valueOf(width))
                .appendQueryParameter("height", String.valueOf(height))
                .build();
    }

    @Override
    public String toString() {
        return "Profile[id=" + id + ", firstName=" + firstName + ", lastName=" + lastName + "]";
    }
}

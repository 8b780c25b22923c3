/* Stand-in for the SocialAuth library (not served by any registry): a signed-in user's profile. */
package org.brickred.socialauth;

import org.brickred.socialauth.util.BirthDate;

public class Profile {
    /**
     * Only these fields are kept. SocialAuth's Profile also carries first and last name, country,
     * language and location.
     */
    private String validatedId, email, displayName, fullName, profileImageURL, gender;
    private BirthDate dob;

    public String getValidatedId() { return validatedId; }
    public void setValidatedId(String validatedId) { this.validatedId = validatedId; }
    public String getEmail() { return email; }
    public void setEmail(String email) { this.email = email; }
    public String getDisplayName() { return displayName; }
    public void setDisplayName(String displayName) { this.displayName = displayName; }
    public String getFullName() { return fullName; }
    public void setFullName(String fullName) { this.fullName = fullName; }
    public String getProfileImageURL() { return profileImageURL; }
    public void setProfileImageURL(String profileImageURL) { this.profileImageURL = profileImageURL; }
    public BirthDate getDob() { return dob; }
    public void setDob(BirthDate dob) { this.dob = dob; }
    public String getGender() { return gender; }
    public void setGender(String gender) { this.gender = gender; }
}

// Stand-in for com.google.firebase.auth.UserProfileChangeRequest (Firebase Authentication), which
// no registry serves: a change of a user's display name, applied by FirebaseUser.updateProfile.
package com.google.firebase.auth;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public class UserProfileChangeRequest {
    final boolean displayNameSet;
    final String displayName;

    private UserProfileChangeRequest(boolean displayNameSet, String displayName) {
        this.displayNameSet = displayNameSet;
        this.displayName = displayName;
    }

    /**
     * Unlike the real builder, this one has no setPhotoUri; only the display name can be set.
     */
    public static class Builder {
        private boolean displayNameSet;
        private String displayName;

        @NonNull
        public Builder setDisplayName(@Nullable String displayName) {
            this.displayNameSet = true;
            this.displayName = displayName;
            return this;
        }

        @NonNull
        public UserProfileChangeRequest build() {
            return new UserProfileChangeRequest(displayNameSet, displayName);
        }
    }
}

package com.facebook.login;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

/** Stand-in for the login client's request and result types. */
public final class LoginClient {

    /** A login request: a = behaviour, b = permissions, c = audience, g = auth logger id. */
    public static final class Request implements Parcelable {
        public LoginBehavior a = LoginBehavior.NATIVE_WITH_FALLBACK;
        public final Set<String> b;
        public DefaultAudience c = DefaultAudience.FRIENDS;
        public final String applicationId;
        public final String g;
        public final String nonce;
        public final String codeVerifier;
        public final String codeChallenge;
        public final CodeChallengeMethod codeChallengeMethod;
        public boolean h;
        public String l;
        public boolean m;
        public LoginTargetApp n = LoginTargetApp.FACEBOOK;
        public boolean o;
        public boolean p;

        public Request(Set<String> permissions, String applicationId, String authId, String nonce, String codeVerifier,
                String codeChallenge, CodeChallengeMethod codeChallengeMethod, String sdkPrimary, String sdkSecondary) {
            this.b = permissions;
            this.applicationId = applicationId;
            this.g = authId;
            this.nonce = nonce;
            this.codeVerifier = codeVerifier;
            this.codeChallenge = codeChallenge;
            this.codeChallengeMethod = codeChallengeMethod;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // Only the permissions and the six strings after them are parceled; the other fields
            // come back as their defaults, while the real request parcels them all.
            dest.writeStringList(new ArrayList<>(b));
            dest.writeString(applicationId);
            dest.writeString(g);
            dest.writeString(nonce);
            dest.writeString(codeVerifier);
            dest.writeString(codeChallenge);
            dest.writeString(codeChallengeMethod.name());
        }

        public static final Creator<Request> CREATOR = new Creator<Request>() {
            @Override
            public Request createFromParcel(Parcel source) {
                ArrayList<String> permissions = new ArrayList<>();
                source.readStringList(permissions);
                return new Request(new HashSet<>(permissions), source.readString(), source.readString(), source.readString(),
                        source.readString(), source.readString(), CodeChallengeMethod.valueOf(source.readString()), "", "");
            }

            @Override
            public Request[] newArray(int size) {
                return new Request[size];
            }
        };
    }

    public static final class Result {
        public enum Code {
            SUCCESS,
            CANCEL,
            ERROR
        }
    }
}

// Stand-in for Firebase Dynamic Links' DynamicLink: a long link built locally from its parts.
package com.google.firebase.dynamiclinks;

import android.net.Uri;

import com.google.android.gms.tasks.Task;

public class DynamicLink {
    private final Uri uri;

    DynamicLink(Uri uri) {
        this.uri = uri;
    }

    public Uri getUri() {
        return uri;
    }

    /** Collects the parts of a link; every setter returns the same builder. */
    public static class Builder {
        private String domainUriPrefix;
        private Uri link;
        private Uri longLink;
        private SocialMetaTagParameters socialMetaTagParameters;
        private AndroidParameters androidParameters;

        Builder() {
        }

        public Builder setDomainUriPrefix(String domainUriPrefix) {
            this.domainUriPrefix = domainUriPrefix;
            return this;
        }

        public Builder setLink(Uri link) {
            this.link = link;
            return this;
        }

        public Builder setLongLink(Uri longLink) {
            this.longLink = longLink;
            return this;
        }

        public Builder setSocialMetaTagParameters(SocialMetaTagParameters socialMetaTagParameters) {
            this.socialMetaTagParameters = socialMetaTagParameters;
            return this;
        }

        public Builder setAndroidParameters(AndroidParameters androidParameters) {
            this.androidParameters = androidParameters;
            return this;
        }

        /**
         * The long link: the long link set with setLongLink as is, or else the prefix plus "/" with
         * link, amv (minimum version), st (title), sd (description) and si (image) as URL-encoded
         * query parameters, each only when it was set.
         */
        public DynamicLink buildDynamicLink() {
            if (longLink != null) {
                return new DynamicLink(longLink);
            }
            // A missing prefix gives "null/" here; the real builder throws
            // IllegalArgumentException.
            Uri.Builder uri = Uri.parse(domainUriPrefix + "/").buildUpon();
            if (link != null) {
                uri.appendQueryParameter("link", link.toString());
            }
            // Unlike the real builder, no apn (package name) parameter is added, only amv.
            if (androidParameters != null) {
                uri.appendQueryParameter("amv", String.valueOf(androidParameters.minimumVersion));
            }
            if (socialMetaTagParameters != null) {
                if (socialMetaTagParameters.title != null) {
                    uri.appendQueryParameter("st", socialMetaTagParameters.title);
                }
                if (socialMetaTagParameters.description != null) {
                    uri.appendQueryParameter("sd", socialMetaTagParameters.description);
                }
                if (socialMetaTagParameters.imageUrl != null) {
                    uri.appendQueryParameter("si", socialMetaTagParameters.imageUrl.toString());
                }
            }
            return new DynamicLink(uri.build());
        }

        /**
         * There is no link service: answers a successful task whose short link is the prefix, "/"
         * and a code made from the long link (base 36 of its string's hash). The suffix option is
         * not used.
         */
        public Task<ShortDynamicLink> buildShortDynamicLink(int suffix) {
            String longLinkText = buildDynamicLink().getUri().toString();
            // The mask reads the hash as unsigned: a hash of -1 gives 4294967295, code "1z141z3".
            // Unlike the real service, different long links can share a code, and nothing goes
            // over the network.
            String code = Long.toString(longLinkText.hashCode() & 0xffffffffL, 36);
            Uri shortLink = Uri.parse(domainUriPrefix + "/" + code);
            return new Task<ShortDynamicLink>(new ShortDynamicLink(shortLink), null);
        }
    }

    /** The social preview tags of a link: title, description and image. */
    public static class SocialMetaTagParameters {
        final String title;
        final String description;
        final Uri imageUrl;

        SocialMetaTagParameters(String title, String description, Uri imageUrl) {
            this.title = title;
            this.description = description;
            this.imageUrl = imageUrl;
        }

        public static class Builder {
            private String title;
            private String description;
            private Uri imageUrl;

            public Builder() {
            }

            public Builder setTitle(String title) {
                this.title = title;
                return this;
            }

            public Builder setDescription(String description) {
                this.description = description;
                return this;
            }

            public Builder setImageUrl(Uri imageUrl) {
                this.imageUrl = imageUrl;
                return this;
            }

            public SocialMetaTagParameters build() {
                return new SocialMetaTagParameters(title, description, imageUrl);
            }
        }
    }

    /** The Android part of a link: the lowest app version code it should open in. */
    public static class AndroidParameters {
        final int minimumVersion;

        AndroidParameters(int minimumVersion) {
            this.minimumVersion = minimumVersion;
        }

        public static class Builder {
            private int minimumVersion;

            public Builder() {
            }

            public Builder setMinimumVersion(int minimumVersion) {
                this.minimumVersion = minimumVersion;
                return this;
            }

            public AndroidParameters build() {
                return new AndroidParameters(minimumVersion);
            }
        }
    }
}

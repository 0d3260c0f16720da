package app.webview.feature;

import android.os.Build;

import org.chromium.support_lib_boundary.util.BoundaryInterfaceReflectionUtil;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * Flags declaring which Features are supported by this platform.
 *
 * Each flag declares whether the feature is supported on the running platform or by the WebView
 * library.
 */
public abstract class FeatureFlag implements Feature {
    // Every flag registers itself here when it is constructed.
    private static final Set<FeatureFlag> ALL_FEATURES = new HashSet<FeatureFlag>();

    /**
     * Public name returned by getFeatureName. Library support is looked up by internalName
     * instead, so the two names may differ.
     */
    private final String featureName;
    private final String internalName;

    /**
     * Adds this flag to ALL_FEATURES before any subclass constructor body runs. FeatureFlag and
     * the subclasses here don't override equals or hashCode, so two flags with identical names are
     * both kept.
     */
    FeatureFlag(String featureName, String internalName) {
        this.featureName = featureName;
        this.internalName = internalName;

        ALL_FEATURES.add(this);
    }

    /**
     * Get the set of all flags created so far.
     */
    public static Set<FeatureFlag> getAllFeatures() {
        // This is a read-only view, not a copy. Flags created after this call still show up in it,
        // and add or remove throws UnsupportedOperationException.
        return Collections.unmodifiableSet(ALL_FEATURES);
    }

    /**
     * Whether the Feature is supported on this platform.
     */
    public abstract boolean isPlatformSupported();

    /**
     * Whether the Feature is supported on this platform or by the WebView library.
     */
    @Override
    public boolean isSupported() {
        // The platform check runs first. The library list is only built, through FeatureNames,
        // when the platform answer is false.
        return isPlatformSupported() || isSupportedByLibrary();
    }

    /**
     * Whether the Feature is supported by the WebView library.
     */
    public boolean isSupportedByLibrary() {
        return BoundaryInterfaceReflectionUtil.containsFeature(FeatureNames.supportedFeatures, internalName);
    }

    /**
     * Get the name of a feature.
     */
    @Override
    public String getFeatureName() {
        return featureName;
    }

    /**
     * Lazily loaded set of the names of the features supported by the library.
     */
    private static class FeatureNames {
        /**
         * The JVM builds this once, under its own lock, when FeatureNames is first touched, and
         * the set never changes afterwards. If building it throws, later lookups fail too, because
         * a failed class initialization is not retried.
         */
        static final Set<String> supportedFeatures =
                new HashSet<>(
                        Arrays.asList(
                                (FeatureList.getFeature().getFeatureName())));
    }

    /** A flag indicating a feature that is not supported by the platform on any API level. */
    public static final class UnsupportedFlag extends FeatureFlag {
        UnsupportedFlag(String featureName, String internalName) {
            super(featureName, internalName);
        }

        @Override
        public boolean isPlatformSupported() {
            // Support for this flag then depends solely on the library list.
            return false;
        }
    }

    /** A flag indicating a feature that is new in API level 29. */
    public static final class Api29Flag extends FeatureFlag {
        Api29Flag(String featureName, String internalName) {
            super(featureName, internalName);
        }

        @Override
        public boolean isPlatformSupported() {
            // With >=, the feature counts as present on API 29 and on every later level; the other
            // Api flags follow the same rule.
            return Build.VERSION.SDK_INT >= 29;
        }
    }

    /** A flag indicating a feature that is new in API level 28. */
    public static final class Api28Flag extends FeatureFlag {
        Api28Flag(String featureName, String internalName) {
            super(featureName, internalName);
        }

        @Override
        public boolean isPlatformSupported() {
            return Build.VERSION.SDK_INT >= 28;
        }
    }

    /** A flag indicating a feature that is new in API level 27. */
    public static final class Api27Flag extends FeatureFlag {
        Api27Flag(String featureName, String internalName) {
            super(featureName, internalName);
        }

        @Override
        public boolean isPlatformSupported() {
            return Build.VERSION.SDK_INT >= 27;
        }
    }

    /** A flag indicating a feature that is new in API level 26. */
    public static final class Api26Flag extends FeatureFlag {
        Api26Flag(String featureName, String internalName) {
            super(featureName, internalName);
        }

        @Override
        public boolean isPlatformSupported() {
            return Build.VERSION.SDK_INT >= 26;
        }
    }

    /** A flag indicating a feature that is new in API level 24. */
    public static final class Api24Flag extends FeatureFlag {
        Api24Flag(String featureName, String internalName) {
            super(featureName, internalName);
        }

        @Override
        public boolean isPlatformSupported() {
            return Build.VERSION.SDK_INT >= 24;
        }
    }

    /** A flag indicating a feature that is new in API level 23. */
    public static final class Api23Flag extends FeatureFlag {
        Api23Flag(String featureName, String internalName) {
            super(featureName, internalName);
        }

        @Override
        public boolean isPlatformSupported() {
            return Build.VERSION.SDK_INT >= 23;
        }
    }

}

/*
 * Parses the java.version property once, when the instance is built, into a major version number
 * and answers "at least version N" questions. Old-style strings starting with "1." use the single
 * character after that prefix. Newer strings use the text before the first dot.
 */
package ZenvaRo.Utils;

public class JreVersionService {

    private static final String OLD_JAVA_VERSION_PREFIX = "1.";
    /**
     * The field initializer computes this during construction through the public
     * getJreVersionProperty, which is the only source of the raw string.
     */
    private final int version = initializeJreVersion();

    private int initializeJreVersion() {
        String jreVersion = getJreVersion();

        int version = 0;
        try {
            // If parsing fails, the error is printed and version stays 0, so every isRunningOnJre
            // check returns false.
            version = Integer.parseInt(jreVersion);
        } catch (NumberFormatException e) {
            System.err.println(e.getMessage());
        }

        return version;
    }

    private String getJreVersion() {
        String version = getJreVersionProperty();
        if (version.startsWith(OLD_JAVA_VERSION_PREFIX)) {
            return getOldJreVersion(version);
        } else {
            return getNewJreVersion(version);
        }
    }

    public String getJreVersionProperty() {
        return System.getProperty("java.version");
    }

    private String getOldJreVersion(String version) {
        // Exactly one character is taken after the prefix, for example "1.8.0_292" gives "8" and
        // "1.4.2" gives "4".
        return version.substring(OLD_JAVA_VERSION_PREFIX.length(), OLD_JAVA_VERSION_PREFIX.length() + 1);
    }

    private String getNewJreVersion(String version) {
        // For example, "17.0.2" gives "17", and "9", which has no dot, is returned whole.
        int dotIndex = version.indexOf(".");
        if (dotIndex == -1) {
            return version;
        } else {
            return version.substring(0, dotIndex);
        }
    }

    public int getVersion() {
        return version;
    }

    /**
     * Each check uses >=, so a later JRE satisfies every earlier check.
     */
    public boolean isRunningOnJre4() {
        return (version >= 4);
    }

    public boolean isRunningOnJre5() {
        return (version >= 5);
    }

    public boolean isRunningOnJre6() {
        return (version >= 6);
    }

    public boolean isRunningOnJre7() {
        return (version >= 7);
    }

    public boolean isRunningOnJre9() {
        return (version >= 9);
    }

    public boolean isRunningOnJre13() {
        return (version >= 13);
    }

    public boolean isRunningOnJre17() {
        return (version >= 17);
    }
}

/*
 * Stand-in for the maker's cloud library (org.wellador.cloud), which is not fetched: only the
 * members this project calls.
 */
package org.wellador.cloud.compute;

/**
 * The operating system family of a server; getUnixOs prints one of these names.
 */
public enum Platform {
    UNIX, DEBIAN, UBUNTU, RHEL, CENT_OS, WINDOWS;

    public boolean isWindows() {
        return equals(WINDOWS);
    }
}

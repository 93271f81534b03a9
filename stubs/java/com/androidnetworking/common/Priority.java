// Stand-in for Fast Android Networking (com.androidnetworking): request priorities. The stand-in runs every
// request as it comes, so the priority is only accepted.
package com.androidnetworking.common;

public enum Priority {
    MEDIUM,
    HIGH
}

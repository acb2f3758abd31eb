// Stand-in for com.androidnetworking.common.Priority (see AndroidNetworking.java).
package com.androidnetworking.common;

/**
 * Only LOW and HIGH here; the library also has MEDIUM and IMMEDIATE.
 */
public enum Priority { LOW, HIGH }

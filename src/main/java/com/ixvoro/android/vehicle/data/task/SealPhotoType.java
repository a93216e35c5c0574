/*
 * Lists the three kinds of SealPhoto entry, and both SealPhoto constructors start each instance at
 * SEAL.
 */
package com.ixvoro.android.vehicle.data.task;

public enum SealPhotoType {
    LOAD(),
    SEAL(),
    EXCEPTION()
}

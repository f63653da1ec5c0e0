package com.f.washcar.base

object Const {
    /** Device command prefix: STIME + N starts the timer for N tenths of a second, STIME + 0 stops it. */
    const val STIME = "stime="
    /** Short UUID of the device characteristic that commands are written to. */
    const val WRITE_UUID = "fff2"
    /** Short UUID of the device characteristic that answers are notified on. */
    const val NOTIFY_UUID = "fff1"
}

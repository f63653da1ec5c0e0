/*
 * Declares an empty singleton object with no members or behavior.
 */
package com.f.washcar.utils.view

object BlueUtil {
}

/*
 * An abstract activity type that adds no members to MyBaseActivity.
 */
package com.example.mask_talk.base

import com.f.washcar.base.MyBaseActivity

abstract class ShareActivity :MyBaseActivity(){
}
